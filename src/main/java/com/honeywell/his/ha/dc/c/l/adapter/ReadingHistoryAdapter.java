/*
 * Lists sensor readings for a RecyclerView, newest at the end of the list shown first. Each bind
 * maps the position to a reversed list index, writes the formatted time and the unit, divides the
 * value by 1000 for units containing ppm, and colours the value by the reading's alarm status. The
 * list is held by reference: setRecords swaps it and clearRecords empties the caller's own list,
 * each followed by a full rebind.
 */
package com.honeywell.his.ha.dc.c.l.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.sensor.reading.SensorReading;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the list in reverse, so the last reading in the list is at the top.
 */
public class ReadingHistoryAdapter extends RecyclerView.Adapter<ReadingHistoryAdapter.HistoryViewHolder> {

    private List<SensorReading> records = new ArrayList<>();
    private Context context;
    /**
     * Rewritten on every bind before use, so the starting value of 1 is never read.
     */
    private int divisor = 1;

    /**
     * Looks up the three text views once per inflated row, so binds do not search the view tree
     * again.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView timeView;
        private TextView valueView;
        private TextView unitView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.timeView);
            valueView = (TextView) itemView.findViewById(R.id.valueView);
            unitView = (TextView) itemView.findViewById(R.id.unitView);
        }
    }

    /**
     * Keeps the caller's list itself, not a copy. clearRecords empties that same list, and records
     * must not be null.
     */
    public ReadingHistoryAdapter(Context context, List<SensorReading> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public ReadingHistoryAdapter.HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_recent30_history_record,
                parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        // With 5 records, position 0 reads index 4 and position 4 reads index 0.
        int reversePosition = records.size() - position - 1;

        SensorReading reading = records.get(reversePosition);
        // A null entry still takes a position but binds nothing, so a recycled row keeps the texts
        // and colour it had last.
        if (reading != null) {
            holder.timeView.setText(DateUtils.format(DateUtils.getDefaultFormat(), reading.getCurrrentMilSecond()));
            holder.unitView.setText(reading.getUnit());

            // getUnit() must not be null here. A unit containing "ppm" divides the value by 1000.
            // divisor is a field, so every bind sets it again.
            if(reading.getUnit().contains("ppm")) {
                divisor = 1000;
            }
            else {
                divisor = 1;
            }

            // For example, a reading of 25000 with a ppm unit is shown as 25, while the same
            // reading with any other unit is shown as 25000.
            holder.valueView.setText(FormatUtil.formatWithGrouping(reading.getY() / divisor));
            // Statuses 1 and 2 get their own colours. Any other value, including 0, shows the
            // normal colour.
            if (reading.getAlarmStatus() == 1) {
                holder.valueView
                        .setTextColor(context.getResources().getColor(R.color.alarm_exceed_color));
            } else if (reading.getAlarmStatus() == 2) {
                holder.valueView
                        .setTextColor(context.getResources().getColor(R.color.alarm_stel_color));
            } else {
                holder.valueView
                        .setTextColor(context.getResources().getColor(R.color.alarm_normal_color));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Includes null entries, which occupy a row.
        return records.size();
    }

    /**
     * Stores the given list by reference, like the constructor.
     */
    public void setRecords(List<SensorReading> records) {
        this.records = records;
        // A full rebind, because the new list may differ anywhere.
        notifyDataSetChanged();
    }

    public void clearRecords() {
        // The list is the one the caller passed in. For SpecificModeAdapter this is its allItems
        // or alarmItems, so clearing here empties that history for every row that shares it.
        records.clear();
        notifyDataSetChanged();
    }
}
