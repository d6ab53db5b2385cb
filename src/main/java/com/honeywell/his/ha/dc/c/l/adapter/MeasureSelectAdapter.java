/*
 * Lists ResultItem measurements as checkable rows and keeps a select-all checkbox in step with
 * them. Each row is wrapped in a SelectableItem that holds its checked flag. Row checkboxes report
 * through a holder listener to setItemChecked, and the select-all box calls setAllChecked, after
 * which SelectionListener learns whether any row is checked. Rows whose measurement sequence is 3
 * use a detailed six-text layout and the rest a name and value layout, while getCheckedItems and
 * getCheckedCount read the flags, not the views.
 */
package com.honeywell.his.ha.dc.c.l.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.framework.view.MyCheckBox;
import com.honeywell.his.model.ResultItem;

import java.util.ArrayList;
import java.util.List;

public class MeasureSelectAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Select-all checkbox supplied by the caller; its click listener is set in the constructor and
     * its state is also changed from setItemChecked.
     */
    private MyCheckBox selectAllBox;
    private MeasureSelectAdapter.SelectionListener selectionListener;
    private List<SelectableItem> items = new ArrayList<>();

    public MeasureSelectAdapter(Context context, MyCheckBox checkBox, MeasureSelectAdapter.SelectionListener listener) {
        this.context = context;
        this.selectAllBox = checkBox;
        this.selectionListener = listener;
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when the click arrives, so its new state is copied
                // to every item and the rows are rebound.
                setAllChecked(checkBox.isChecked());
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(getCheckedCount() != 0);
                }
            }
        });
    }

    /**
     * Checking the last unchecked item ticks select-all, as when three of three are checked;
     * unchecking any item clears it.
     */
    private void setItemChecked(int index, boolean check) {
        MeasureSelectAdapter.SelectableItem item = items.get(index);
        item.setChecked(check);

        if (check) {
            if (getCheckedCount() == items.size()) {
                if (selectAllBox != null) selectAllBox.setChecked(true);
            }
        } else {
            selectAllBox.setChecked(false);
        }
    }

    /**
     * Get data of checked items
     */
    public List<ResultItem> getCheckedItems() {
        List<ResultItem> list = new ArrayList<>();
        // Returns the wrapped measurements in list order, or an empty list when nothing is
        // checked.
        for (MeasureSelectAdapter.SelectableItem item : items) {
            if (item.isChecked()) {
                list.add(item.getMeasurement());
            }
        }
        return list;
    }

    /**
     * Get count of checked items
     */
    public int getCheckedCount() {
        // Counts by scanning all items, so each call is linear in the list size; it runs after
        // every checkbox change.
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).checked) {
                count++;
            }
        }
        return count;
    }

    /**
     * Copies the given wrappers into the adapter's own list, so later changes to the caller's list
     * are not seen; the wrappers themselves are shared.
     */
    public void setItems(List<MeasureSelectAdapter.SelectableItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Sequence 3 selects type 1, the detail layout; any other sequence gives type 2. These are
        // the only types onCreateViewHolder handles.
        return items.get(position).measurement.getSequence()==3?1:2;
    }

    /**
     * Set all checked
     */
    public void setAllChecked(boolean check) {
        // Only the flags change here; the checkboxes pick them up when notifyDataSetChanged
        // rebinds the rows.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setChecked(check);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MeasureSelectAdapter.SelectableItem item = items.get(position);
        if (getItemViewType(position) == 1) {
            MeasureSelectAdapter.DetailViewHolder detailViewHolder = (MeasureSelectAdapter.DetailViewHolder) holder;
            // Position is set before setChecked because setChecked fires the checkbox listener
            // when the state changes, and that listener reports the stored position; set later,
            // the callback would name the row this holder showed before.
            detailViewHolder.setPosition(position);
            detailViewHolder.checkBox.setChecked(item.checked);
            detailViewHolder.checkBox.setText(DateUtils.formatDate(DateUtils.getDateFormat(), item.measurement.getTimestamp()));
            // Each paired field falls back to "---": a flagged measurement hides the unit, a valid
            // one the result text and a confirmed one the label.
            String unit = item.measurement.isFlagged()?"---":item.measurement.getUnit();
            detailViewHolder.bottomLeftText.setText(unit);
            detailViewHolder.bottomRightText.setText(item.measurement.getComment());
            String result = item.measurement.isValid()?"---":item.measurement.getResultText();
            detailViewHolder.midLeftText.setText(result);
            detailViewHolder.midRightText.setText(item.measurement.getStatus());
            String clinicalConfirmation = item.measurement.isConfirmed()?"---":item.measurement.getLabel();
            detailViewHolder.topLeftText.setText(clinicalConfirmation);
            detailViewHolder.topRightText.setText(item.measurement.getNotes());
        } else {
            MeasureSelectAdapter.SimpleViewHolder simpleViewHolder = (MeasureSelectAdapter.SimpleViewHolder) holder;
            simpleViewHolder.setPosition(position);
            simpleViewHolder.checkBox.setChecked(item.checked);
            simpleViewHolder.checkBox.setText(DateUtils.formatDate(DateUtils.getDateFormat(), item.measurement.getTimestamp()));
            // Concatenation turns the title into a String whatever its type; a null title becomes
            // the text "null".
            simpleViewHolder.nameView.setText("" + item.measurement.getTitle());
            simpleViewHolder.valueView.setText(item.measurement.getDescription());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        switch (viewType) {
            case 1:
                v = LayoutInflater.from(context).inflate(R.layout.measurement_details_select_item, parent, false);
                // Both row types share the same check handling: update the flag and select-all
                // state, then report whether at least one row is checked.
                return new MeasureSelectAdapter.DetailViewHolder(v, new MeasureSelectAdapter.DetailViewHolder.DetailItemCheckListener() {
                    @Override
                    public void onItemChecked(CompoundButton buttonView, boolean isChecked, int position) {
                        setItemChecked(position, isChecked);
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged(getCheckedCount() > 0);
                        }
                    }
                });
            case 2:
                v = LayoutInflater.from(context).inflate(R.layout.measurement_select_item, parent, false);
                return new MeasureSelectAdapter.SimpleViewHolder(v, new MeasureSelectAdapter.SimpleViewHolder.SimpleItemCheckListener() {
                    @Override
                    public void onItemChecked(CompoundButton buttonView, boolean isChecked, int position) {
                        setItemChecked(position, isChecked);
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged(getCheckedCount() > 0);
                        }
                    }
                });
        }
        // Reached only for a view type other than 1 or 2, which getItemViewType never returns.
        return null;
    }

    /**
     * Receives true when at least one row is checked after a change, false when none are.
     */
    public interface SelectionListener {
        public void onSelectionChanged(boolean selected);
    }

    /**
     * Pairs a measurement with its checked flag, so the selection survives row recycling.
     */
    public static class SelectableItem {
        private ResultItem measurement;
        private boolean checked;

        public SelectableItem(ResultItem tableItem, boolean isChecked) {
            this.measurement = tableItem;
            this.checked = isChecked;
        }

        public ResultItem getMeasurement() {
            return measurement;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView nameView;
        private TextView valueView;

        /**
         * Index of the bound row, updated by setPosition on every bind and read by the checkbox
         * callback.
         */
        private int position;
        private MeasureSelectAdapter.SimpleViewHolder.SimpleItemCheckListener itemListener;

        public SimpleViewHolder(View itemView, MeasureSelectAdapter.SimpleViewHolder.SimpleItemCheckListener listener) {
            super(itemView);

            this.itemListener = listener;
            this.checkBox = (CheckBox)itemView.findViewById(R.id.checkbox);
            // Fires on both user taps and programmatic setChecked calls that change the state,
            // passing the stored position to the adapter.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (itemListener != null) {
                        itemListener.onItemChecked(buttonView, isChecked, position);
                    }
                }
            });
            this.nameView = (TextView)itemView.findViewById(R.id.name);
            this.valueView = (TextView)itemView.findViewById(R.id.value);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        interface SimpleItemCheckListener{
            void onItemChecked(CompoundButton buttonView, boolean isChecked, int position);
        }
    }

    public static class DetailViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView topLeftText;
        private TextView topRightText;
        private TextView midLeftText;
        private TextView midRightText;
        private TextView bottomLeftText;
        private TextView bottomRightText;

        /**
         * Row index for the checkbox callback; it must be current before the checkbox state is
         * set.
         */
        private int position;
        private DetailItemCheckListener itemListener;

        public DetailViewHolder(View itemView, DetailItemCheckListener listener) {
            super(itemView);

            this.itemListener = listener;

            this.checkBox = (CheckBox)itemView.findViewById(R.id.checkbox);
            // Reports every state change, checked or unchecked, with the stored position; the
            // adapter decides what it means.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (itemListener != null) {
                        itemListener.onItemChecked(buttonView, isChecked, position);
                    }
                }
            });

            this.topLeftText = (TextView)itemView.findViewById(R.id.top_text_left);
            this.topRightText= (TextView)itemView.findViewById(R.id.top_text_right);
            this.midLeftText= (TextView)itemView.findViewById(R.id.middle_text_left);
            this.midRightText= (TextView)itemView.findViewById(R.id.middle_text_right);
            this.bottomLeftText= (TextView)itemView.findViewById(R.id.bottom_text_left);
            this.bottomRightText= (TextView)itemView.findViewById(R.id.bottom_text_right);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        interface DetailItemCheckListener{
            void onItemChecked(CompoundButton buttonView, boolean isChecked, int position);
        }
    }
}
