/*
 * Shows saved legacy measurement tables as rows wrapped in SectionToggle entries, tracks a per-row
 * selection and a select-all box, and turns row taps into calls on a HistoryHostListener. Each
 * HistoryViewHolder reports taps with the adapter position it was last bound to. The adapter keeps
 * the tapped position, and for edit taps the holder, in shared fields. duplicateSelected and
 * toggleMarked act on that stored position, so a row request must come before them, and
 * toggleMarked also needs the holder kept by an edit request. The star shows the table's canEdit
 * flag and is written through MeasurementReportDao by name and time.
 */
package com.honeywell.his.ha.dc.c.l.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.framework.database.MeasurementReportDao;
import com.honeywell.his.ha.dc.framework.view.MyCheckBox;
import com.honeywell.his.model.wrapper.SectionToggle;
import com.honeywell.his.ha.dc.c.d.n.model.LegacyMeasureTable;
import com.honeywell.his.ha.dc.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Legacy adapter to build and inflate the test history lists. It will
 * inflate rows that have a name (tappable), test time, send icon, select
 * icon and edit icon.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private Context context;
    private HistoryHostListener hostListener;
    /**
     * onEditRequest and onNameRequest write it, and duplicateSelected and toggleMarked read it; it
     * starts at 0, so with no earlier request those act on the first row.
     */
    private int position; // Position of the adapter record
    /**
     * Holder from the last accepted edit request; toggleMarked redraws the star icon of this
     * holder.
     */
    private HistoryViewHolder editHolder;
    /**
     * Set by bindSelectAll; while it is null, row check changes leave no box to update.
     */
    private MyCheckBox selectAllBox;

    /**
     * The adapter's own list: setRecords copies the entries into it, but the SectionToggle objects
     * are shared with the caller and their selected flags are changed in place.
     */
    private List<SectionToggle> records = new ArrayList<>();

    /**
     * Opened on the application instance rather than on the adapter's context.
     */
    private final MeasurementReportDao database = new MeasurementReportDao(MCSApplication.getInstance());

    private boolean selectable = true; // whether the edit icon of each row is shown
    private boolean copyable = true; // whether the name, edit and detail clicks of each row are handled

    public HistoryAdapter(Context context, HistoryHostListener hostListener, boolean selectable) {
        // Defaults copyable to true, so name, edit and detail clicks are handled.
        this(context, hostListener, selectable, true);
    }

    public HistoryAdapter(Context context, HistoryHostListener hostListener, boolean selectable, boolean copyable) {
        this.context = context;
        this.copyable = copyable;
        this.hostListener = hostListener;
        this.selectable = selectable;
    }

    /**
     * Calls the host's onEdit; duplicateSelected uses it after the copy has been inserted.
     */
    private void refreshHost() {
        if (null != hostListener) {
            hostListener.onEdit();
        }
    }

    /**
     * Counts selected toggles in one pass; row check changes compare the count with records.size()
     * to decide whether the select-all box is checked.
     */
    private int countSelected() {
        int count = 0;
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).isSelected()) {
                count ++;
            }
        }
        return count;
    }

    /**
     * Stops at the first selected toggle; false for an empty list.
     */
    private boolean hasSelected() {
        for (SectionToggle record : records) {
            if (record.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forwards to the host's onRefresh; only onEditRequest calls it, after storing the position
     * and the holder.
     */
    private void openEditor() {
        if (null != hostListener){
            hostListener.onRefresh();
        }
    }

    private void openDetail(LegacyMeasureTable record) {
        if (null != hostListener){
            hostListener.onDetail(record);
        }
    }

    /**
     * Sets the flag on every toggle and then redraws all rows, since onBindViewHolder rebuilds
     * each check icon and holder mark from that flag.
     */
    private void setAllSelected(boolean selected) {
        for (int i = 0; i < records.size(); i++) {
            records.get(i).setSelected(selected);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public void bindSelectAll(MyCheckBox selectAll) {
        this.selectAllBox = selectAll;
        // Replaces any click listener on the box. The box's checked state after the click is
        // applied to every row, and the host is then told whether any row is selected, which is
        // false for an empty list.
        this.selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAllSelected(selectAllBox.isChecked());
                if (hostListener != null) {
                    hostListener.onSelectionChanged(hasSelected());
                }
            }
        });
    }

    /**
     * Round-trips the entry at the stored position through Gson JSON to get a separate
     * LegacyMeasureTable, so the changes below leave the listed object untouched. The copy gets
     * the current time and an empty star, its sent flag is cleared, and its name gets a suffix,
     * e.g. "Test A" becomes "Test A (copy)". With an empty list the lookup throws
     * IndexOutOfBoundsException.
     */
    public void duplicateSelected()  //Copy the record at the current position
    {
        // Copy table
        LegacyMeasureTable record = new Gson().fromJson(new Gson().toJson(records.get(position).getSection()), LegacyMeasureTable.class);
        record.setTime(System.currentTimeMillis());
        String name = record.getName();
        name += " (copy)";
        record.setName(name);
        record.setCanEdit(false);
        record.setHasSent(false);
        // The copy is saved but not added to records, so it is shown only once the host passes a
        // new list to setRecords.
        database.insertReport(record);
        refreshHost();
    }

    /**
     * Returns the wrapped tables of the selected toggles in list order; the result is empty when
     * none are selected.
     */
    public List<LegacyMeasureTable> getSelectedRecords() {
        List<LegacyMeasureTable> selectedList = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            SectionToggle record = records.get(i);
            if (record.isSelected()) {
                selectedList.add(record.getSection());
            }
        }
        return selectedList;
    }

    /**
     * A null list just clears the rows; either way every row is redrawn.
     */
    public void setRecords(List<SectionToggle> list) {
        records.clear();
        if (list != null) {
            records.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Needs an earlier onEditRequest, since editHolder is null until then. Flips canEdit, redraws
     * the star in that holder and saves the flag by name and time.
     */
    public void toggleMarked() {
        // Can Edit in this view equivalent to star rating
        LegacyMeasureTable record = records.get(position).getSection();
        // Flips the flag on the listed object itself, so a later bind of that row draws the same
        // star that is saved.
        record.setCanEdit(!record.isCanEdit());
        int drawableId = (record.isCanEdit() ? R.drawable.ic_star_fill : R.drawable.ic_star_empty);
        editHolder.editIcon.setImageResource(drawableId);
        // The report is found by name and time, not by its position in the list.
        database.updateReportCanEdit(record.getName(), record.getTime(), record.isCanEdit());
    }

    @Override
    public void onBindViewHolder(HistoryAdapter.HistoryViewHolder holder, int position) {
        // Runs for each shown row on every rebind, including after notifyDataSetChanged, so all
        // row state comes from the toggle and its table.
        SectionToggle toggle = records.get(position);
        LegacyMeasureTable record = toggle.getSection();
        holder.nameView.setText(record.getName());
        holder.timeView.setText(DateUtils.format(DateUtils.getFormat(), record.getTime()));
        // Stored so the holder's click listeners can report which row was tapped; it changes
        // whenever the holder is reused for another row.
        holder.position = position;
        int drawableId = R.drawable.ic_star_empty;
        if (record.isCanEdit()) {
            drawableId = R.drawable.ic_star_fill;
        }
        holder.editIcon.setImageResource(drawableId);
        int visibility = record.isHasSent() ? View.VISIBLE : View.GONE;
        holder.sentIcon.setVisibility(visibility);
        // The icon and holder.marked are set together so the next check tap flips from the state
        // that is shown.
        drawableId = toggle.isSelected() ? R.drawable.checkbox_hl : R.drawable.checkbox;
        holder.markIcon.setImageResource(drawableId);
        holder.marked = toggle.isSelected();
    }

    @Override
    public HistoryAdapter.HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.cvl_item_history, parent, false);

        HistoryViewHolder holder = new HistoryViewHolder(itemView, copyable);

        // rowView is the view with id editIcon; when selectable is false it is hidden but still
        // takes its space.
        holder.rowView.setVisibility(selectable ? View.VISIBLE : View.INVISIBLE);

        holder.setRowActionListener(new HistoryViewHolder.RowActionListener() {
            @Override
            public void onCheckChanged(int position, boolean checked) {
                // The holder has already flipped its icon, so this only stores the new state on
                // the toggle.
                records.get(position).setSelected(checked);

                if (hostListener != null) {
                    hostListener.onSelectionChanged(hasSelected());
                }

                // A new selection checks the box only when every row is selected; for example,
                // with two of three rows selected, this tap gives 3 == 3. Clearing any row
                // unchecks the box.
                if (selectAllBox != null) {
                    if (records.get(position).isSelected()) {
                        if (countSelected() == records.size()) {
                            selectAllBox.setChecked(true);
                        }
                    } else {
                        selectAllBox.setChecked(false);
                    }
                }
            }

            @Override
            public void onEditRequest(int position, HistoryViewHolder holder) {
                // Rows whose canEdit flag is already set are ignored, so only an empty star
                // reaches the host.
                if (!records.get(position).getSection().isCanEdit()) {
                    HistoryAdapter.this.position = position;
                    editHolder = holder;
                    openEditor();
                }
            }

            @Override
            public void onNameRequest(int position) {
                // Stores the position, then asks the host to show the row's name followed by the
                // open string in brackets.
                HistoryAdapter.this.position = position;

                if (null != hostListener) {
                    LegacyMeasureTable record = records.get(HistoryAdapter.this.position).getSection();
                    hostListener.onTitle(record.getName() + " (" + context.getString(R.string.open) + ")");
                }
            }

            @Override
            public void onDetailRequest(int position) {
                // Passes the wrapped table directly; no position is stored for detail taps.
                openDetail(records.get(position).getSection());
            }
        });
        return holder;
    }

    /**
     * onRefresh follows an accepted edit request and onEdit follows a duplicate. onTitle follows a
     * tap on the delete icon, onDetail follows a tap on the name, time or rowView, and
     * onSelectionChanged follows any check change.
     */
    public interface HistoryHostListener {
        void onRefresh();
        void onDetail(LegacyMeasureTable record);
        void onSelectionChanged(boolean checked);
        void onEdit();
        void onTitle(String title);
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Copy of the toggle's selected flag, reset on each bind and flipped by the check
         * listener.
         */
        private boolean marked;
        private int position;
        private ImageView checkIcon;
        /**
         * Uses the same id as checkIcon, so both fields refer to one view and the check listener
         * redraws the icon that was tapped.
         */
        private ImageView markIcon;
        private ImageView editIcon;
        private ImageView deleteIcon;
        private ImageView sentIcon; // shown when the table has been sent
        private TextView nameView;
        private TextView timeView;
        /**
         * Holds the adapter's copyable flag; when it is false, the name, edit and detail listeners
         * stay null.
         */
        private boolean selectable;
        private ImageView rowView;

        private RowActionListener rowActionListener;
        private View.OnClickListener checkClickListener;
        private View.OnClickListener nameRequestListener;
        private View.OnClickListener editRequestListener;
        private View.OnClickListener detailClickListener;

        public HistoryViewHolder(View itemView, boolean selectable) {
            super(itemView);

            this.selectable = selectable;
            // The listeners must exist before findViews attaches them; in the other order every
            // setOnClickListener call would receive null.
            setupClickListeners();
            findViews();
        }

        private void findViews() {
            checkIcon = itemView.findViewById(R.id.checkOrderView);
            checkIcon.setOnClickListener(checkClickListener);
            markIcon = itemView.findViewById(R.id.checkOrderView);
            nameView = itemView.findViewById(R.id.nameText);
            nameView.setOnClickListener(detailClickListener);
            timeView = itemView.findViewById(R.id.timeOrderView);
            timeView.setOnClickListener(detailClickListener);

            deleteIcon = itemView.findViewById(R.id.deleteIcon);
            // A delete icon tap goes to onNameRequest, the star icon sends edit requests, and
            // rowView (id editIcon) opens the detail view.
            deleteIcon.setOnClickListener(nameRequestListener);
            editIcon = itemView.findViewById(R.id.starIcon);
            editIcon.setOnClickListener(editRequestListener);
            rowView = itemView.findViewById(R.id.editIcon);
            rowView.setOnClickListener(detailClickListener);

            // The sent icon has no listener; only onBindViewHolder changes its visibility.
            sentIcon = itemView.findViewById(R.id.sentFlagIcon);
        }

        private void setupClickListeners() {
            checkClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the local flag first, so onCheckChanged receives the new state.
                    marked = !marked;
                    markIcon.setImageResource((marked ? R.drawable.checkbox_hl : R.drawable.checkbox));
                    if (null != rowActionListener) {
                        rowActionListener.onCheckChanged(position, marked);
                    }
                }
            };

            // When this is false, the three listeners below stay null and findViews attaches null,
            // so those views trigger no row action.
            if (selectable) {
                nameRequestListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != rowActionListener) {
                            rowActionListener.onNameRequest(position);
                        }
                    }
                };
                editRequestListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != rowActionListener) {
                            rowActionListener.onEditRequest(position, HistoryViewHolder.this);
                        }
                    }
                };
                detailClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != rowActionListener) {
                            rowActionListener.onDetailRequest(position);
                        }
                    }
                };
            }
        }

        public void setRowActionListener(RowActionListener rowActionListener) {
            this.rowActionListener = rowActionListener;
        }

        interface RowActionListener {
            void onCheckChanged(int position, boolean checked);
            void onEditRequest(int position, HistoryViewHolder holder);
            void onNameRequest(int position);
            void onDetailRequest(int position);
        }
    }
}
