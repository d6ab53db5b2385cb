/*
 * Shows a session's event records in a list whose first row is a column-title row for device time,
 * event name and detail, followed by one row per record. Records are copied into the adapter's own
 * list, and row position n maps to list index n minus one. The title row and the record rows share
 * one layout, so each getView call rebinds both the text and the alignment.
 */
package com.honeywell.his.datalog.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.eventlog2.EventRecord;
import com.honeywell.his.ha.dc.gas.alarm.EventType;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;

import java.util.ArrayList;
import java.util.List;

public class SessionLogAdapter extends BaseAdapter {
    private Context context;
    private LogHeader session;
    private List<EventRecord> entries = new ArrayList<>();

    public SessionLogAdapter(Context context, LogHeader session, List<? extends EventRecord> entries) {
        this.context = context;
        this.session = session;
        setEntries(entries);
    }

    @Override
    public EventRecord getItem(int position) {
        // The title row has no record behind it, so this returns null.
        if (position == 0) return null;
        return entries.get(position - 1);
    }

    /**
     * Replaces the held records with a copy of the given list, so later changes to the caller's
     * list are not seen. It does not itself notify observers.
     */
    public void setEntries(List<? extends EventRecord> entries) {
        this.entries.clear();
        this.entries.addAll(entries);
    }

    @Override
    public int getCount() {
        // position 0 is the column title row
        return entries.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogRowViewHolder holder;
        View row = convertView;
        if (row == null) {
            holder = new LogRowViewHolder();
            row = View.inflate(context, R.layout.adapter_session_log_row, null);
            holder.timeText = (TextView) row.findViewById(R.id.session_log_time_tv);
            holder.nameText = (TextView) row.findViewById(R.id.event_name_tv);
            holder.detailText = (TextView) row.findViewById(R.id.event_detail_tv);
            row.setTag(holder);
        } else
            holder = (LogRowViewHolder) row.getTag();

        // Gravity is set on every bind because any row view may be recycled into any position, and
        // a left-aligned record row must not keep the title's centred detail, or the reverse.
        if (position == 0) {
            holder.timeText.setText(context.getString(R.string.device_time));
            holder.nameText.setText(context.getString(R.string.event_name));
            holder.detailText.setText(context.getString(R.string.detail));
            holder.detailText.setGravity(Gravity.CENTER);

            // The cast assumes the detail view's parent in the row layout is a LinearLayout.
            LinearLayout.LayoutParams textLayout = (LinearLayout.LayoutParams)holder.detailText.getLayoutParams();
            textLayout.gravity = Gravity.CENTER;
            holder.detailText.setLayoutParams(textLayout);
        } else {
            EventRecord entry = getItem(position);
            holder.timeText.setText(DateUtils.formatDate(DateUtils.getDefaultFormat(), entry.getDateTime()));
            // The event name comes from looking up the record's ID and SID in EventType.
            holder.nameText.setText(EventType.fromID(entry.getID(), entry.getSID()).getName());
            holder.detailText.setText(entry.getThingsToShow());
            holder.detailText.setGravity(Gravity.LEFT);

            LinearLayout.LayoutParams textLayout = (LinearLayout.LayoutParams)holder.detailText.getLayoutParams();
            textLayout.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            holder.detailText.setLayoutParams(textLayout);
        }
        return row;
    }

    class LogRowViewHolder {
        private TextView timeText;
        private TextView nameText;
        private TextView detailText;
    }
}
