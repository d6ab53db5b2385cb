/*
 * Shows measurement tables wrapped in FileToggle entries; each row has a check icon, a star mark,
 * an edit icon, a detail area and a sent icon. Check taps change the toggle's selected flag in
 * place, are reported through CheckedListener, and keep a select-all box in step. Star taps write
 * the mark through MeasurementReportDao by name and time and also keep it in tappedMarks, because
 * the bound table object is left unchanged. Edit and detail taps both pass the table to the list
 * action listener, and disabled toggles are drawn gray with an inert check icon.
 */
package com.honeywell.his.ha.dc.c.l.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.measurement.view.MeasurementListView;
import com.honeywell.his.ha.dc.framework.database.MeasurementReportDao;
import com.honeywell.his.ha.dc.framework.view.MyCheckBox;
import com.honeywell.his.model.wrapper.FileToggle;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;
import com.honeywell.his.ha.dc.util.DateUtils;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/*
Measurement view Adapter
 */

public class MeasurementAdapter extends RecyclerView.Adapter {

    private Context context;
    private CheckedListener checkedListener;
    /**
     * Own list; setRecords copies the FileToggle references into it, so the toggles are shared
     * with the caller and changed in place.
     */
    private List<FileToggle> records = new ArrayList<>();
    private MeasurementListView.OnMeasurementListActionListener itemListener;
    private MyCheckBox selectAllBox;

    private final MeasurementReportDao database = new MeasurementReportDao(MCSApplication.getInstance());

    /**
     * Mark state last written by a star tap, per table object, so a rebind shows it.
     */
    private final Map<MeasureTable, Boolean> tappedMarks = new IdentityHashMap<>();

    /**
     * Set only in the constructor; it decides whether the edit icon is visible and whether star
     * taps do anything.
     */
    private boolean editable = true;

    public MeasurementAdapter(Context context, MeasurementListView.OnMeasurementListActionListener itemListener, CheckedListener checkedListener, boolean editable) {
        this.context = context;
        this.itemListener = itemListener;
        this.checkedListener = checkedListener;
        this.editable = editable;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Returns at the first selected toggle; false for an empty list.
     */
    private boolean hasChecked() {
        for (FileToggle record : records) {
            if (record.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compared with records.size() so that the select-all box is checked only when every row is
     * selected.
     */
    private int countChecked() {
        int count = 0;
        for (int i = 0; i < records.size(); i++) {
            FileToggle toggle = records.get(i);
            if (toggle.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Tables of selected toggles in list order, including disabled toggles that were selected,
     * e.g. by select-all.
     */
    public List<MeasureTable> getCheckedItems() {
        List<MeasureTable> checkedItems = new ArrayList<>();
        for (FileToggle record : records) {
            if (record.isSelected()) {
                checkedItems.add(record.getFile());
            }
        }
        return checkedItems;
    }

    /**
     * A null list just clears the rows. tappedMarks is kept, but since it is keyed by identity,
     * only the same table objects find their entries.
     */
    public void setRecords(List<FileToggle> list) {
        records.clear();
        if (list != null) {
            records.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileToggle toggle = records.get(position);
        MeasureTable table = toggle.getFile();
        MeasurementViewHolder viewHolder = (MeasurementViewHolder) holder;
        viewHolder.position = position;
        viewHolder.nameView.setText(table.getName());
        viewHolder.timeView.setText(DateUtils.format(DateUtils.getFormat(), table.getTime()));
        // The holder keeps its own mark flag, seeded here from the last star tap on the table, or
        // else from the table. Star taps flip this copy
        // and persist it; the table object itself is not changed.
        Boolean tapped = tappedMarks.get(table);
        // The lookup is by identity, so a new table object that equals an earlier one misses and
        // falls back to isMarked().
        viewHolder.marked = tapped != null ? tapped : table.isMarked();
        viewHolder.markIcon.setImageResource((viewHolder.marked ? R.drawable.star_hl : R.drawable.star));
        // For a disabled toggle the check icon cannot be clicked and is always drawn empty, even
        // when the toggle is selected.
        viewHolder.checkIcon.setEnabled(toggle.isEnabled());
        viewHolder.checkIcon.setClickable(toggle.isEnabled());
        viewHolder.rowView.setBackgroundColor(context.getResources().getColor(toggle.isEnabled() ? R.color.white : R.color.gray));
        if (toggle.isEnabled()) {
            viewHolder.checkIcon.setImageResource(toggle.isSelected() ? R.drawable.checkbox_hl : R.drawable.checkbox);
        } else {
            viewHolder.checkIcon.setImageResource(R.drawable.checkbox);
        }
        // findViews hides the send icon at first; it is shown only for tables whose isCreated() is
        // true.
        int visibility = table.isCreated() ? View.VISIBLE : View.GONE;
        viewHolder.sendIcon.setVisibility(visibility);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.cvl_item_measurement, parent, false);

        MeasurementViewHolder holder = new MeasurementViewHolder(itemView);

        // Always show the detail to check the table data, but enable user edit the table or not
        holder.editIcon.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);

        // Reads holder.position at tap time, so a reused holder acts on the row it was last bound
        // to.
        holder.markIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editable) {
                    holder.marked = !holder.marked;
                    holder.markIcon.setImageResource((holder.marked ? R.drawable.star_hl : R.drawable.star));
                    // Persists the mark by name and time, then keeps the value for this table
                    // object so that a later rebind does not fall back to isMarked().
                    database.updateMeasurementMarked(records.get(holder.position).getFile().getName(), records.get(holder.position).getFile().getTime(), holder.marked);
                    tappedMarks.put(records.get(holder.position).getFile(), holder.marked);
                }
            }
        });

        // Does the same as the detail view tap, although this icon is hidden when editing is off.
        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemListener) {
                    itemListener.onMeasureSelected(records.get(holder.position).getFile());
                }
            }
        });

        holder.detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemListener) {
                    itemListener.onMeasureSelected(records.get(holder.position).getFile());
                }
            }
        });

        // Flips the toggle and redraws only this icon, without a rebind.
        holder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileToggle toggle = records.get(holder.position);
                toggle.setSelected(!toggle.isSelected());
                holder.checkIcon.setImageResource(toggle.isSelected() ? R.drawable.checkbox_hl : R.drawable.checkbox);
                if (null != checkedListener) {
                    checkedListener.onCheckedChanged(hasChecked());
                }

                // For example, with three rows and two selected, selecting the third gives 3 == 3
                // and checks the box; clearing any row unchecks it.
                if (null != selectAllBox) {
                    if (toggle.isSelected()) {
                        if (countChecked() == records.size()) {
                            selectAllBox.setChecked(true);
                        }
                    } else {
                        selectAllBox.setChecked(false);
                    }
                }
            }
        });
        return holder;
    }

    /**
     * Replaces any click listener on the box; the box's state after the click is applied to every
     * toggle.
     */
    public void bindSelectAll(MyCheckBox selectAll) {
        this.selectAllBox = selectAll;
        this.selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAllChecked(selectAllBox.isChecked());
            }
        });
    }

    /**
     * Applies to every toggle, enabled or not, then rebinds all rows and reports whether any row
     * is selected, which is false for an empty list even when the box is checked.
     */
    private void setAllChecked(boolean checked) {
        for (int i = 0; i < records.size(); i++) {
            records.get(i).setSelected(checked);
        }
        notifyDataSetChanged();
        if (null != checkedListener) {
            checkedListener.onCheckedChanged(hasChecked());
        }
    }

    static class MeasurementViewHolder extends RecyclerView.ViewHolder {
        /**
         * Written on bind and read by the click listeners to find the row.
         */
        private int position;
        /**
         * The holder's own copy of the mark, flipped by star taps.
         */
        private boolean marked;
        private TextView nameView, timeView;
        private ImageView checkIcon, markIcon, editIcon, sendIcon;
        private View detailView, rowView;

        public MeasurementViewHolder(View itemView) {
            super(itemView);
            // rowView is the whole item view; its background is white for enabled rows and gray
            // for disabled ones.
            this.rowView = itemView;
            findViews();
        }

        private void findViews() {
            checkIcon = itemView.findViewById(R.id.checkOrderView);
            nameView = itemView.findViewById(R.id.orderNameView);
            timeView = itemView.findViewById(R.id.timeView);
            markIcon = itemView.findViewById(R.id.markIcon);
            editIcon = itemView.findViewById(R.id.editIcon);

            sendIcon = itemView.findViewById(R.id.sendIcon);
            sendIcon.setVisibility(View.GONE);

            detailView = itemView.findViewById(R.id.button_view);
        }
    }

    /**
     * Called with whether at least one toggle is selected, after each check tap or select-all
     * change.
     */
    public interface CheckedListener {
        void onCheckedChanged(boolean hasChecked);
    }
}
