/*
 * Builds a glance-mode settings section from a master switch, an included list that can be
 * reordered by long-press drag, and an available list. refresh() reads the enabled flag and the
 * selected byte codes from the callback. It then reloads the device's SettingItem entries into
 * glanceInfos, turns the codes into names and splits all entries between the two adapters. Add and
 * remove clicks move a name from one adapter's list to the other. The end of a drag, or either
 * click, calls notifySelectionChanged, which maps the included names back to codes in display
 * order. An entry is identified only by its name in every one of these steps.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.app.common.view.LongClickMoveRecyclerView;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.c.history.view.DividerItemDecoration;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * glance模式设置的view
 * 按类型分为available和selected两类
 * 其中selected可长按拖拽调整顺序,即长按glanceInclude的item拖拽
 * 通过add,能将available选项加入selected中,通过remove能将selected选项移回available
 * 通过notifySelectionChanged把位于selected的item对应的编号以数组形式回调给UI界面处理
 * 布局包含 总switch button和两个带title的recyclerview
 */
public class GlanceModeView extends BaseLayout implements Refreshable {
    /**
     * Source of the SettingItem entries, read through getBleDevice().getEntries() on every
     * refresh.
     */
    private DeviceConfigController deviceController;
    /**
     * May be null. Every use is guarded, and with null refresh() leaves both lists and the switch
     * untouched.
     */
    private GlanceModeCallback listener;
    /** glance可选项的数据 */
    private ArrayList<SettingItem> glanceInfos = new ArrayList<>();

    /**
     * Titled container for the draggable included list and the separator under it.
     */
    private BaseLayout includeLayout;
    private BaseLayout availableLayout;
    private LongClickMoveRecyclerView includeRecyclerView;
    private RecyclerView availableRecyclerView;
    private AvailableAdapter availableAdapter;
    private SelectedAdapter selectedAdapter;
    /**
     * Built in setupDragHelper() and handed to includeRecyclerView, so it must exist before that
     * view is created in buildLayout().
     */
    private ItemTouchHelper touchHelper;
    private ItemTouchHelper.Callback dragCallback;

    public GlanceModeView(Context context, DeviceConfigController deviceController,
            GlanceModeCallback listener, int color, boolean checkable) {
        super(context, color, true, checkable);
        setSubTitleText(R.string.glance_mode);
        this.deviceController = deviceController;
        this.listener = listener;
        // Forwards every switch change to the listener. CompoundButton.setChecked also fires this
        // listener when the state actually changes, so refresh() setting a new value echoes it
        // back through onEnabledChanged.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (GlanceModeView.this.listener != null) {
                    GlanceModeView.this.listener.onEnabledChanged(isChecked);
                }
            }
        });

        // buildLayout() must run first, because initData() calls refresh(), which writes into the
        // adapters created there.
        buildLayout();
        initData();
    }

    private void reloadGlanceInfoList() {
        // Clearing before addAll keeps repeated refreshes from stacking duplicate entries.
        glanceInfos.clear();
        glanceInfos.addAll(deviceController.getBleDevice().getEntries());
    }

    private void addAvailable(String item) {
        // Appends to the end of the available list and redraws it; called when a row is removed
        // from the included list.
        availableAdapter.addItem(item);
    }

    private void addSelected(String item) {
        selectedAdapter.addItem(item);
    }

    private void setupDragHelper() {
        // Drags reorder only the included list, because this callback always edits
        // selectedAdapter's list whatever recycler it is given.
        dragCallback = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // All four drag directions are allowed and the swipe flags are 0, so swiping never
                // happens and onSwiped stays empty.
                return ItemTouchHelper.Callback.makeMovementFlags(
                        ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                LongClickMoveRecyclerView movedView = (LongClickMoveRecyclerView) recyclerView;
                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // Adjacent swaps shift the items between the two positions, which matches what
                // notifyItemMoved expects. Example: [A,B,C,D] moved from 0 to 3 swaps (0,1),
                // (1,2), (2,3) and gives [B,C,D,A].
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(selectedAdapter.getItems(), i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(selectedAdapter.getItems(), i, i - 1);
                    }
                }
                selectedAdapter.notifyItemMoved(fromPosition, toPosition);
                // Returning true tells ItemTouchHelper the move was applied, so dragging continues
                // from the new position.
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Only non-idle states tint the held row. In the idle state ItemTouchHelper passes
                // a null holder, so this check also keeps that holder from being touched.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(
                            context.getResources().getColor(R.color.text_gray));
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Color 0 is fully transparent, which undoes the drag tint. The new order is
                // reported once here, when the drag ends, rather than on every onMove step.
                viewHolder.itemView.setBackgroundColor(0);
                notifySelectionChanged();
            }
        };
        touchHelper = new ItemTouchHelper(dragCallback);
    }


    private void buildLayout() {
        // The same top padding is applied to both titled sub-sections.
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.space_margin);
        includeLayout = new BaseLayout(context, Color.TRANSPARENT, false, checkable);
        includeLayout.setPadding(0, margin, 0, 0);
        includeLayout.setSubTitleText(R.string.glance_included);
        includeLayout.setTitleColor(R.color.text_dark);
        View sepView = View.inflate(context, R.layout.view_separator, null);
        LinearLayout.LayoutParams sepParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The separator is inset horizontally by marginStart on both sides.
        sepParams.setMargins(marginStart, 0, marginStart, 0);

        // Must come before the LongClickMoveRecyclerView constructor below, which takes
        // touchHelper.
        setupDragHelper();
        includeRecyclerView = new LongClickMoveRecyclerView(context, touchHelper);
        includeRecyclerView.addItemDecoration(
                new DividerItemDecoration(context, 1, getResources().getDimension(R.dimen.list_divider_height),
                        getResources().getColor(R.color.disabled_gray)));
        selectedAdapter = new SelectedAdapter();
        includeRecyclerView.setAdapter(selectedAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        includeRecyclerView.setLayoutManager(layoutManager);

        includeLayout.addView(includeRecyclerView);
        // Added after the recycler so the separator sits below the included rows.
        includeLayout.addView(sepView, sepParams);

        availableLayout = new BaseLayout(context, Color.TRANSPARENT, false, checkable);
        availableLayout.setPadding(0, margin, 0, 0);
        availableLayout.setSubTitleText(R.string.available_items);
        availableLayout.setTitleColor(R.color.text_dark);
        availableRecyclerView = new RecyclerView(context);
        availableRecyclerView.addItemDecoration(
                new DividerItemDecoration(
                        context, 1, getResources().getDimension(R.dimen.list_divider_height),
                        getResources().getColor(R.color.disabled_gray)));
        availableAdapter = new AvailableAdapter();
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        availableRecyclerView.setLayoutManager(layoutManager);
        availableRecyclerView.setAdapter(availableAdapter);
        availableLayout.addView(availableRecyclerView);

        addView(includeLayout);
        addView(availableLayout);
    }

    // 通知底层数据以改变
    private void notifySelectionChanged() {
        // Maps each shown name, in display order, to the index of every glanceInfos entry with
        // that name. A name that matches no entry adds nothing, and a name that matches two
        // entries adds both. Example: shown [E,B] with entries B→2 and E→5 reports [5,2].
        List<String> showedArray = selectedAdapter.getItems();
        List<Byte> selectedCodeArray = new ArrayList<>();
        for (int i = 0; i < showedArray.size(); i++) {
            String selectedName = showedArray.get(i);
            for (int j = 0; j < glanceInfos.size(); j++) {
                SettingItem item = glanceInfos.get(j);
                if (item.getName().equals(selectedName)) {
                    selectedCodeArray.add(item.getIndex());
                }
            }
        }
        if (listener != null) {
            listener.onSelectionChanged(selectedCodeArray);
        }
    }

    @Override
    public void refresh() {
        // Without a listener there is no source for the selection, so nothing is refreshed.
        if (listener != null) {
            boolean checked = listener.isGlanceEnabled();
            switchButton.setChecked(checked);

            // Reloaded before matching so the codes are looked up against the device's current
            // entries.
            reloadGlanceInfoList();
            List<Byte> selectedIdArray = listener.getSelectedBytes();
            List<String> selectedLabelArray = new ArrayList<>();
            List<String> availableLabelArray = new ArrayList<>();

            // find matching labels from codes
            for (int i = 0; i < selectedIdArray.size(); i++) {
                // Codes keep their callback order, and a code with no matching entry is dropped.
                // Example: codes [5,2] with entries 2→B, 5→E, 7→G give selected [E,B].
                byte selectedCode = selectedIdArray.get(i);
                for (int j = 0; j < glanceInfos.size(); j++) {
                    SettingItem item = glanceInfos.get(j);
                    if (item.getIndex() == selectedCode) {
                        selectedLabelArray.add(item.getName());
                    }
                }
            }

            // split selected and available array by selected data
            for (int i = 0; i < glanceInfos.size(); i++) {
                // Every entry whose name is not selected goes to the available list in glanceInfos
                // order; continuing the example, available is [G].
                SettingItem item = glanceInfos.get(i);
                boolean isSelected = false;
                for (int j = 0; j < selectedLabelArray.size(); j++) {
                    String selectedItemLabel = selectedLabelArray.get(j);
                    if (item.getName().equals(selectedItemLabel)) {
                        isSelected = true;
                        break;
                    }
                }
                if (!isSelected) {
                    availableLabelArray.add(item.getName());
                }
            }

            // setItems and replaceItems only copy the lists, so each one is followed by a full
            // redraw.
            selectedAdapter.setItems(selectedLabelArray);
            selectedAdapter.notifyDataSetChanged();
            availableAdapter.replaceItems(availableLabelArray);
            availableAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Exposes the draggable included list to callers.
     */
    public LongClickMoveRecyclerView getGlanceIncludeRecyclerView() {
        return includeRecyclerView;
    }

    private void initData() {
        refresh();
    }

    private String passThrough(String label) {
        return label;
    }

    // 用于选中的项
    class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.SelectedViewHolder> {
        /**
         * The live backing list. getItems() returns it directly, so the swaps in onMove and the
         * reads in notifySelectionChanged work on exactly what is shown.
         */
        private List<String> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public SelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = View.inflate(context, R.layout.item_glance_mode_selected, null);
            return new SelectedViewHolder(root);
        }

        @Override
        public void onBindViewHolder(SelectedViewHolder holder, int position) {
            String label = items.get(position);
            label = passThrough(label);
            holder.bind(label);
        }

        public void setItems(List<String> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        public void addItem(String item) {
            items.add(item);
            notifyDataSetChanged();
        }

        public List<String> getItems() {
            return items;
        }

        class SelectedViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;

            public SelectedViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_items_title);
                View clearIcon = itemView.findViewById(R.id.iv_items_delete);
                // The row is found by its displayed title, not by its adapter position, and every
                // item equal to that title moves to the available list. Removing through the
                // iterator avoids a ConcurrentModificationException inside the loop.
                clearIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView titleView = itemView.findViewById(R.id.tv_items_title);
                        Iterator<String> it = items.iterator();
                        while (it.hasNext()) {
                            String item = it.next();
                            String title = titleView.getText().toString();
                            if (item.equals(title)) {
                                addAvailable(title);
                                it.remove();
                                notifySelectionChanged();
                                notifyDataSetChanged();
                            }
                        }
                    }
                });

                // Set after the listener because setOnClickListener marks the view clickable; with
                // checkable false the icon then ignores taps.
                clearIcon.setClickable(checkable);
            }

            public void bind(String label) {
                titleView.setText(label);
            }
        }
    }

    // 用于可选的项
    class AvailableAdapter extends RecyclerView.Adapter<AvailableAdapter.AvailableViewHolder> {
        private List<String> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public AvailableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Reuses the selected-row layout; the holder below hides its sort icon and turns the
            // delete icon into an add icon.
            View root = View.inflate(context, R.layout.item_glance_mode_selected, null);
            return new AvailableViewHolder(root);
        }

        @Override
        public void onBindViewHolder(AvailableViewHolder holder, int position) {
            String label = items.get(position);
            label = passThrough(label);
            holder.bind(label);
        }

        public void replaceItems(List<String> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        public void addItem(String item) {
            this.items.add(item);
            notifyDataSetChanged();
        }

        class AvailableViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;

            public AvailableViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_items_title);
                ImageView sortIcon = itemView.findViewById(R.id.iv_items_iceonsort);
                sortIcon.setVisibility(View.GONE);
                ImageView addIcon = itemView.findViewById(R.id.iv_items_delete);
                addIcon.setImageResource(R.mipmap.add_icon);
                // Mirror of the remove click: it matches by displayed title, moves each equal item
                // to the end of the included list, then reports the selection and redraws.
                addIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView titleView = itemView.findViewById(R.id.tv_items_title);
                        Iterator<String> it = items.iterator();
                        while (it.hasNext()) {
                            String item = it.next();
                            String title = titleView.getText().toString();
                            if (item.equals(title)) {
                                addSelected(title);
                                it.remove();
                                notifySelectionChanged();
                                notifyDataSetChanged();
                            }
                        }
                    }
                });

                // Same ordering rule as the remove icon: clickability is set after the listener.
                addIcon.setClickable(checkable);
            }

            public void bind(String label) {
                titleView.setText(label);
            }
        }
    }

    /**
     * The view reads state through isGlanceEnabled and getSelectedBytes in refresh(), and reports
     * user changes through the other two methods. Codes are compared with SettingItem.getIndex().
     */
    public interface GlanceModeCallback {
        boolean isGlanceEnabled();

        void onEnabledChanged(boolean isEnabled);

        void onSelectionChanged(List<Byte> selectedCodeArray);

        List<Byte> getSelectedBytes();
    }
}
