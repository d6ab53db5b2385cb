/*
 * Shows a list of Option rows in which at most one radio button is checked at a time, and each row
 * can be deleted. The adapter keeps the last checked Option in selectedRecord and the holder that
 * shows it in checkedHolder; binds use selectedRecord when it is set and otherwise each Option's
 * isSelected(). Taps reach the adapter through the holder's RadioRecordListener, which updates
 * those two fields, unchecks the previous holder and forwards onSelect or onDelete to the
 * RadioSelectListener. The button text switches between the enabled and disabled strings to match
 * its state.
 */
package com.honeywell.his.ha.dc.c.l.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.model.Option;

import java.util.ArrayList;
import java.util.List;

public class RadioSelectAdapter extends RecyclerView.Adapter<RadioSelectAdapter.RadioRecordHolder> {

    private Context context;

    private List<Option> records = new ArrayList<>();

    private RadioSelectListener listener;
    /**
     * The holder currently drawn as checked; a bind that draws it unchecked clears it, so a later
     * tap does not uncheck a reused row.
     */
    private RadioRecordHolder checkedHolder;
    /**
     * Null until a row becomes checked, and reset by setRecords.
     */
    private Option selectedRecord;

    public RadioSelectAdapter(Context context, RadioSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * The list must not be null, since addAll(null) throws NullPointerException; clearing
     * selectedRecord makes binds fall back to isSelected().
     */
    public void setRecords(List<Option> list) {
        records.clear();
        records.addAll(list);
        selectedRecord = null;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RadioSelectAdapter.RadioRecordHolder holder, int position) {
        Option record = records.get(position);
        // Set before setChecked below, because a state change fires the holder's change listener,
        // which reports this record.
        holder.record = record;
        holder.nameView.setText(record.getName());
        // The on-screen choice is rebuilt on every bind from the last tapped record, or from
        // isSelected() when no row has been tapped since the records were set.
        boolean isChecked = null != selectedRecord ? record.equals(selectedRecord) : record.isSelected();
        // Checking a button that was unchecked fires onChecked, so this bind also sets
        // selectedRecord to this record and calls onSelect.
        if (isChecked) {
            holder.radioButton.setChecked(true);
            this.checkedHolder = holder;
        } else {
            holder.radioButton.setChecked(false);
            if (checkedHolder == holder) {
                checkedHolder = null;
            }
        }
        holder.radioButton.setText(context.getString(isChecked ? R.string.enabled : R.string.disabled));
    }

    @Override
    public RadioSelectAdapter.RadioRecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.cvl_item_radio_record, parent, false);
        return new RadioRecordHolder(itemView, new RadioRecordHolder.RadioRecordListener() {
            @Override
            public void onDelete(Option record) {
                // Removes the first equal Option; selectedRecord is not cleared here.
                records.remove(record);
                notifyDataSetChanged();
                if (null != listener) {
                    listener.onDelete(record);
                }
            }

            @Override
            public void onChecked(RadioSelectAdapter.RadioRecordHolder holder, Option record) {
                selectedRecord = record;
                // Unchecking the previous holder fires its change listener with false, which only
                // resets its text.
                if (null != checkedHolder) {
                    checkedHolder.radioButton.setChecked(false);
                }
                checkedHolder = holder;
                checkedHolder.radioButton.setChecked(true);
                if (null != listener) {
                    listener.onSelect(record);
                }
            }
        });
    }

    public static class RadioRecordHolder extends RecyclerView.ViewHolder {
        private RadioRecordListener listener;
        private Option record;
        private TextView nameView;
        private RadioButton radioButton;
        private ImageView deleteButton;

        /**
         * The record field is replaced on each bind, so both listeners report the Option that is
         * currently shown.
         */
        public RadioRecordHolder(View itemView, RadioRecordListener listener) {
            super(itemView);
            this.listener = listener;

            nameView = itemView.findViewById(R.id.nameText);
            radioButton = itemView.findViewById(R.id.getEnabler);
            deleteButton = itemView.findViewById(R.id.button_delete);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onDelete(record);
                    }
                }
            });

            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    radioButton.setText(itemView.getContext().getString(isChecked ?
                            R.string.enabled : R.string.disabled));
                    // Only a change to checked is reported; unchecking just updates the text.
                    if (null != listener && isChecked) {
                        listener.onChecked(RadioRecordHolder.this, record);
                    }
                }
            });
        }

        public interface RadioRecordListener {
            void onDelete(Option record);

            void onChecked(RadioRecordHolder holder, Option record);
        }

    }

    /**
     * onDelete comes after the row is removed and redrawn; onSelect comes after a row becomes
     * checked, whether by a tap or by a bind.
     */
    public interface RadioSelectListener {
        void onDelete(Option record);

        void onSelect(Option record);
    }

}
