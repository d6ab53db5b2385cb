/*
 * Implements a single-selection drop-down list as a vertical LinearLayout whose last child is
 * always a clickable header, with option rows inserted above it. setOptions turns a title list
 * into options. setItems then moves the current rows into a recycle pool, clears the layout,
 * re-adds the header and calls addItem for each option, and addItem reuses pooled rows before
 * creating new ones. A row click goes through updateSelection, which keeps one selected row,
 * restyles it and reports index changes to the callback before onItemChosen fires. A header click
 * fires onHeaderClicked.
 */
package com.honeywell.his.ha.dc.app.measurement.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;

import java.util.ArrayList;
import java.util.List;

public class DropDownBoxView extends LinearLayout {

    /**
     * A title plus its initial selected flag; setOptions builds these and addItem reads them once.
     */
    public static class DropDownBoxOption {
        private String title;
        private boolean selected;

        public DropDownBoxOption(String title, boolean selected) {
            this.title = title;
            this.selected = selected;
        }

        public String getTitle() {
            return title;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    public interface DropDownBoxViewCallback {
        void onHeaderClicked();

        void onItemChosen();

        void onPositionChanged(int oldPositionInChild, int newPositionInChild);
    }

    private View.OnClickListener headerClickListener;
    private DropDownBoxViewCallback callback;
    /**
     * The only row drawn as selected; it is null before any row is checked and again after
     * setItems starts.
     */
    private DropDownBoxViewItem selectedItem;
    private TextView headerView;
    private Context context;
    private LayoutParams headerLayoutParams;
    private DropDownBoxViewItem.ItemSelectListener itemClickListener;
    /**
     * Rows detached by setItems wait here for reuse. addItem takes from the end of the list, and
     * surplus rows stay pooled for later calls.
     */
    private List<DropDownBoxViewItem> recycledItems = new ArrayList<>();

    /**
     * One option row. The enclosing view reads and styles its titleView and checkView directly,
     * and a click hands the row itself to the select listener.
     */
    public static class DropDownBoxViewItem extends FrameLayout {

        public interface ItemSelectListener {
            void onItemSelected(DropDownBoxViewItem item);
        }

        private Context context;
        private ImageView checkView;
        private TextView titleView;
        private DropDownBoxViewItem.ItemSelectListener selectListener;

        public DropDownBoxViewItem(Context context, DropDownBoxViewItem.ItemSelectListener selectListener) {
            super(context);

            this.context = context;
            this.selectListener = selectListener;
            initClickListener();
            initViews();
        }

        private void initViews() {
            View.inflate(this.context, R.layout.drop_down_box_items, this);
            setBackgroundColor(context.getResources().getColor(R.color.header_bg_drop));
            this.titleView = findViewById(R.id.title);
            this.checkView = findViewById(R.id.checked);
        }

        private void initClickListener() {
            this.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (selectListener != null) {
                        selectListener.onItemSelected(DropDownBoxViewItem.this);
                    }
                }
            });
        }
    }

    public DropDownBoxView(Context context) {
        super(context);
        init(context);
    }

    public DropDownBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DropDownBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void addHeader() {
        if (headerView == null) {
            headerView = new TextView(context);
            headerView.setBackgroundColor(context.getResources().getColor(R.color.bg_dropbox));
        }
        if (headerLayoutParams == null) {
            // Zero height with weight 1 makes the header take all the vertical space the rows
            // leave over.
            headerLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            headerLayoutParams.weight = 1;
        }
        // The header is appended, so it is the last child. addItem relies on this by inserting
        // rows at getChildCount() - 1.
        this.addView(headerView, headerLayoutParams);
        headerView.setOnClickListener(headerClickListener);
    }

    private void init(Context context) {
        this.context = context;
        this.setOrientation(VERTICAL);
        initListeners();
        addHeader();
    }

    /**
     * Checking a row first resets the previous selection's check mark and background and reports
     * the move, then marks the new row. Unchecking only restores the text colour and hides the
     * mark. Indices are child positions, which equal option positions because the header comes
     * last: with rows A, B and C at 0, 1 and 2, moving from A to C reports (0, 2). Clicking the
     * row that is already selected reports two equal indices.
     */
    private synchronized void updateSelection(DropDownBoxViewItem item, boolean checked) {
        if (checked) {
            if (selectedItem != null) {
                selectedItem.checkView.setVisibility(INVISIBLE);
                selectedItem.setBackgroundColor(context.getResources().getColor(R.color.header_bg_drop));
                if (callback != null) {
                    callback.onPositionChanged(indexOfChild(selectedItem), indexOfChild(item));
                }
            }
            item.checkView.setVisibility(VISIBLE);
            item.titleView.setTextColor(context.getResources().getColor(R.color.blue));
            item.setBackgroundColor(context.getResources().getColor(R.color.dark_bg_drop));
            selectedItem = item;
        } else {
            item.titleView.setTextColor(context.getResources().getColor(R.color.item_text_tint));
            item.checkView.setVisibility(INVISIBLE);
        }
    }

    private void initListeners() {
        this.itemClickListener = new DropDownBoxViewItem.ItemSelectListener() {
            public void onItemSelected(final DropDownBoxViewItem item) {
                DropDownBoxView.this.updateSelection(item, true);
                if (DropDownBoxView.this.callback != null) {
                    DropDownBoxView.this.callback.onItemChosen();
                }
            }
        };
        this.headerClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DropDownBoxView.this.callback != null) {
                    DropDownBoxView.this.callback.onHeaderClicked();
                }
            }
        };
    }

    private void setItems(final List<DropDownBoxOption> options) {
        // Stops one short of the child count, so the header, which is the last child, is never
        // pooled.
        for (int i = 0; i < getChildCount() - 1; i++) {
            recycledItems.add((DropDownBoxViewItem) getChildAt(i));
        }
        // The unchecked branch of updateSelection does not reset the background, so without this
        // step the old selection's dark background would carry into its reused row. Clearing
        // selectedItem also keeps the first checked new row from reporting a position change
        // against the old list.
        if (selectedItem != null) {
            selectedItem.setBackgroundColor(context.getResources().getColor(R.color.header_bg_drop));
            selectedItem = null;
        }
        this.removeAllViews();
        addHeader();
        for (int i = 0; i < options.size(); i++) {
            addItem(options.get(i));
        }
    }

    /**
     * A direct call appends one row just above the header. The title, check mark and text colour
     * are set anew, so a reused row keeps none of these from its previous option.
     */
    public void addItem(final DropDownBoxOption option) {
        DropDownBoxViewItem itemView;
        if (recycledItems.size() > 0) {
            itemView = recycledItems.remove(recycledItems.size() - 1);
        } else {
            itemView = new DropDownBoxViewItem(context, this.itemClickListener);
        }
        itemView.titleView.setText(option.getTitle());
        this.addView(itemView, this.getChildCount() - 1);
        updateSelection(itemView, option.isSelected());
    }

    /**
     * Only the option at initialItem starts selected, and an index outside the list, such as -1,
     * leaves none selected. For titles [A, B, C] and initialItem 1, B is checked.
     */
    public void setOptions(final List<String> titles, final int initialItem) {
        final List<DropDownBoxOption> options = new ArrayList<DropDownBoxOption>();
        for (int i = 0; i < titles.size(); ++i) {
            options.add(new DropDownBoxOption(titles.get(i), initialItem == i));
        }
        this.setItems(options);
    }

    /**
     * A null callback is allowed, since every call site checks for it.
     */
    public void setDropDownBoxViewCallBack(final DropDownBoxViewCallback callback) {
        this.callback = callback;
    }
}
