/*
 * Lets the user edit two lists of sensor labels: an ordered selected list and an alphabetically
 * kept available list, each in its own RecyclerView with its own adapter. Pressing a row's action
 * button moves that label to the other list, and long-press dragging reorders the selected list
 * through an ItemTouchHelper. Each move, and the end of each drag, passes the selected list to
 * SensorDataSource.onSelectionChanged, while refresh reloads both lists from the same data source.
 * The constructor must build the views before loadData, since refresh writes into the adapters.
 */
package com.honeywell.his.ha.dc.app.setup.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.common.view.LongClickMoveRecyclerView;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.c.history.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SensorDisplayView extends BaseLayout implements Refreshable {

    private BaseLayout selectedLayout;
    private BaseLayout availableLayout;
    /**
     * May be null; in that case nothing is loaded and no changes are reported.
     */
    private SensorDataSource listener;

    private LongClickMoveRecyclerView sortRecycler;
    private RecyclerView availableRecycler;
    private SelectedSensorAdapter selectedAdapter;
    private AvailableSensorAdapter availableAdapter;
    private ItemTouchHelper.Callback dragCallback;
    private ItemTouchHelper touchHelper;

    public SensorDisplayView(Context context, SensorDataSource listener, int color,
                             boolean checkable) {
        super(context, color, false, checkable);
        setSubTitleText(R.string.hi_measurement_sensors);
        this.listener = listener;

        initViews();
        loadData();
    }

    /**
     * Labels going back to the available list are inserted at their sorted place, while labels
     * going to the selected list are appended at its end.
     */
    private void addAvailable(String label) {
        availableAdapter.insertSorted(label);
    }

    private void addSelected(String label) {
        selectedAdapter.addItem(label);
    }

    // Labels are shown unchanged.
    private String normalizeName(String name) {
        // The click handlers match the shown text against stored labels with equals, so they only
        // find a label while this method returns it unchanged.
        return name;
    }

    private void initTouchHelper() {
        dragCallback = new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Drag is allowed in all four directions and the swipe flags are 0, so rows cannot
                // be swiped away and onSwiped has nothing to do.
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                LongClickMoveRecyclerView recyclerViewBase = (LongClickMoveRecyclerView) recyclerView;
                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // Adjacent swaps move the dragged label and shift the labels in between by one:
                // dragging position 1 to 3 in [A, B, C, D] swaps (1,2) then (2,3), giving [A, C,
                // D, B]. The swaps change the adapter's own list, since getItems returns it.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        List<String> list = selectedAdapter.getItems();
                        Collections.swap(list, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        List<String> list = selectedAdapter.getItems();
                        Collections.swap(list, i, i - 1);
                    }
                }
                selectedAdapter.notifyItemMoved(fromPosition, toPosition);
                // Returning true accepts each step. The listener is not told here; it is told
                // once, in clearView, when the drag ends.
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Clears the grey drag background set in onSelectedChanged, then reports the final
                // order.
                viewHolder.itemView.setBackgroundColor(0);
                reportSelection();
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

                // The check also covers the idle call, where ItemTouchHelper may pass a null
                // holder.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.hi_grey));
                }
                super.onSelectedChanged(viewHolder, actionState);
            }
        };
        touchHelper = new ItemTouchHelper(dragCallback);

    }

    private void initViews() {
        // The title text size dimension, in pixels, is reused as top padding for both list
        // sections.
        int paddingPx = context.getResources().getDimensionPixelOffset(R.dimen.title_text_size);

        selectedLayout = new BaseLayout(context, 0, false, checkable);
        selectedLayout.setPadding(0, paddingPx, 0, 0);

        selectedLayout.setSubTitleText(R.string.hi_sorted_measure_sensors);
        selectedLayout.setTitleColor(R.color.hi_dark_grey);

        View sortTitleView = View.inflate(context, R.layout.hi_sort_sensors_title_layout, null);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(marginStart, 0, marginStart, 0);

        // touchHelper must exist before the recycler is constructed, because it is passed to the
        // constructor.
        initTouchHelper();
        sortRecycler = new LongClickMoveRecyclerView(context, touchHelper);

        sortRecycler.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL,
                getResources().getDimension(R.dimen.divider_margin),getResources().getColor(R.color.hi_light_grey)));
        selectedAdapter = new SelectedSensorAdapter();
        sortRecycler.setAdapter(selectedAdapter);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        sortRecycler.setLayoutManager(manager);

        selectedLayout.addView(sortRecycler);
        selectedLayout.addView(sortTitleView, titleParams);

        availableLayout = new BaseLayout(context, 0, false, checkable);
        availableLayout.setPadding(0, paddingPx, 0, 0);

        availableLayout.setSubTitleText(R.string.hi_available_measure_sensors);
        availableLayout.setTitleColor(R.color.hi_dark_grey);
        // A plain RecyclerView with no touch helper attached, so available rows cannot be dragged.
        availableRecycler = new RecyclerView(context);
        availableRecycler.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL,
                getResources().getDimension(R.dimen.divider_margin),getResources().getColor(R.color.hi_light_grey)));
        availableAdapter = new AvailableSensorAdapter();

        LinearLayoutManager manager1 = new LinearLayoutManager(context);
        manager1.setOrientation(LinearLayoutManager.VERTICAL);
        availableRecycler.setLayoutManager(manager1);
        availableRecycler.setAdapter(availableAdapter);

        availableLayout.addView(availableRecycler);

        addView(selectedLayout);
        addView(availableLayout);
    }

    private void reportSelection() {
        // Passes the adapter's own list object, not a copy, so later moves also change the list
        // the receiver got.
        List<String> sensorsList = selectedAdapter.getItems();
        if (this.listener != null) {
            listener.onSelectionChanged(sensorsList);
        }
    }

    @Override
    public void refresh() {
        if (this.listener != null) {
            List<String> selectedSensors = this.listener.getSelectedSensors();
            List<String> availableSensors = this.listener.getAvailableSensors();

            // setItems copies the given lists into the adapters' existing lists and keeps their
            // order as given. insertSorted's binary search assumes the available list is in
            // ascending order, so getAvailableSensors needs to return it sorted.
            this.selectedAdapter.setItems(selectedSensors);
            this.selectedAdapter.notifyDataSetChanged();
            this.availableAdapter.setItems(availableSensors);
            this.availableAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCheckChanged(View checkBox, boolean checked) {
        // The sort list's enabled state follows the check before the base class handles it.
        sortRecycler.setEnabled(checked);
        super.onCheckChanged(checkBox, checked);
    }

    private void loadData() {
        refresh();
    }

    public LongClickMoveRecyclerView getSortSesnorsRecyclerView() {
        return sortRecycler;
    }

    public interface SensorDataSource {
        void onSelectionChanged(List<String> selectedSensors);

        List<String> getAvailableSensors();

        List<String> getSelectedSensors();
    }

    class SelectedSensorAdapter extends RecyclerView.Adapter<SelectedSensorAdapter.SelectedViewHolder> {
        private List<String> items;

        public SelectedSensorAdapter() {
            this.items = new ArrayList<String>();
        }

        class SelectedViewHolder extends RecyclerView.ViewHolder {
            private TextView label;

            public SelectedViewHolder(final View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.sortable_item_label);
                View actionButton = itemView.findViewById(R.id.sortable_item_action_btn);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs only when the view was built checkable. The label is read from the
                        // row at click time because holders are reused for other positions. Every
                        // equal entry is moved, each with its own report and redraw, and the
                        // iterator's remove keeps the loop valid while entries are removed.
                        if (SensorDisplayView.this.checkable) {
                            TextView labelText = (TextView) itemView.findViewById(R.id.sortable_item_label);
                            Iterator<String> iter = items.iterator();
                            while (iter.hasNext()) {
                                String enumeratedItem = iter.next();
                                String pressedItem = labelText.getText().toString();
                                if (enumeratedItem.equals(pressedItem)) {
                                    addAvailable(pressedItem);
                                    iter.remove();
                                    reportSelection();
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
            }

            public void setLabel(String label) {
                this.label.setText(label);
            }
        }

        @Override
        public SelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the inflater does not apply the item root's
            // layout_ attributes.
            View view = View.inflate(context, R.layout.hi_sortable_list_item, null);
            return new SelectedViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SelectedViewHolder holder, int position) {
            String label = items.get(position);
            label = normalizeName(label);
            holder.setLabel(label);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(List<String> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        /**
         * Appends at the end and redraws the whole list.
         */
        public void addItem(String item) {
            this.items.add(item);
            notifyDataSetChanged();
        }

        public List<String> getItems() {
            return this.items;
        }

    }

    class AvailableSensorAdapter extends RecyclerView.Adapter<AvailableSensorAdapter.AvailableViewHolder> {
        private List<String> items;
        private Comparator<String> comparator;

        public AvailableSensorAdapter() {
            this.items = new ArrayList<String>();
            comparator = new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    // Natural String order, which is case-sensitive: "CO" sorts before "H2S", and
                    // both sort before "co".
                    return a.compareTo(b);
                }
            };
        }

        class AvailableViewHolder extends RecyclerView.ViewHolder {
            private TextView label;

            public AvailableViewHolder(final View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.sortable_item_label);
                ImageView leftIcon = (ImageView) itemView.findViewById(R.id.sortable_item_left_icon);
                // Available rows hide the left icon and show a different image on the action
                // button. Pressing the button appends the label to the selected list, with the
                // same matching and reporting as the selected rows.
                leftIcon.setVisibility(View.GONE);

                ImageView actionButton = (ImageView) itemView.findViewById(R.id.sortable_item_action_btn);
                actionButton.setImageResource(R.drawable.hi_garbage);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (SensorDisplayView.this.checkable) {
                            TextView labelText = (TextView) itemView.findViewById(R.id.sortable_item_label);
                            Iterator<String> iter = items.iterator();
                            while (iter.hasNext()) {
                                String enumeratedItem = iter.next();
                                String pressedItem = labelText.getText().toString();
                                if (enumeratedItem.equals(pressedItem)) {
                                    addSelected(pressedItem);
                                    iter.remove();
                                    reportSelection();
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
            }

            public void setLabel(String label) {
                this.label.setText(label);
            }
        }


        @Override
        public AvailableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.hi_sortable_list_item, null);
            return new AvailableViewHolder(view);
        }


        @Override
        public void onBindViewHolder(AvailableViewHolder holder, int position) {
            String label = items.get(position);
            label = normalizeName(label);
            holder.setLabel(label);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(List<String> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        public void insertSorted(String item) {
            // For a missing label, binarySearch returns -(insertion point) - 1, and -idx - 1 turns
            // that back into the insertion point: inserting "LEL" into [CO, H2S, O2] gives -3, so
            // the label goes at position 2. The label must not already be present, because a found
            // index would give a negative position.
            int idx = Collections.binarySearch(items, item, comparator);
            items.add(- idx - 1, item);
            this.notifyDataSetChanged();
        }
    }
}
