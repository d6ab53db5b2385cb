/*
 * Shows StatusInfo entries as a single-choice list of radio buttons and uses each entry's valid
 * flag as its selected mark. updateItems replaces the list and marks the entries whose label
 * equals the given name. A click on an unmarked row marks it, clears the others and redraws the
 * list, and binding a marked row records its label in selectedName, which getSelectedName returns.
 * Clicking a row that is already marked does nothing.
 */
package com.honeywell.his.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.calibration.callback.StatusInfo;

import java.util.ArrayList;
import java.util.List;

public class RadioAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Starts empty. updateItems and onBindViewHolder overwrite it with a marked label; when no
     * label matches, it keeps its previous value.
     */
    private String selectedName = "";
    private List<StatusInfo> items = new ArrayList();

    class RadioViewHolder extends RecyclerView.ViewHolder {
        private View.OnClickListener clickListener;
        private OnRadioClickListener listener;
        /**
         * Row index from the latest bind, read by the click handler.
         */
        private int position;
        private RadioButton radioButton;

        public RadioViewHolder(View view) {
            super(view);
            this.radioButton = (RadioButton) view.findViewById(R.id.radio_button);
            // Row and radio button share one handler, so a tap on either goes through the same
            // check.
            this.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    // A marked row returns early, so clicking the current choice again neither
                    // calls the listener nor redraws.
                    if (RadioAdapter.this.items.get(RadioViewHolder.this.position).isValid()) {
                        return;
                    }
                    RadioViewHolder.this.listener.onItemSelected(RadioViewHolder.this.position);
                }
            };
            view.setOnClickListener(this.clickListener);
            this.radioButton.setOnClickListener(this.clickListener);
        }
    }

    public interface OnRadioClickListener {
        void onItemSelected(int position);
    }

    public String getSelectedName() {
        return this.selectedName;
    }

    public RadioAdapter(Context context) {
        this.context = context;
    }

    public void updateItems(List<StatusInfo> list, String name) {
        this.items.clear();
        if (list != null) {
            this.items.addAll(list);
        }
        for (StatusInfo statusInfo : this.items) {
            // equals is called on each label, so a label must not be null; a null name marks
            // nothing. If two labels match, both are marked.
            statusInfo.setValid(statusInfo.getLabel().equals(name));
            if (statusInfo.getLabel().equals(name)) {
                this.selectedName = statusInfo.getLabel();
            }
        }
        notifyDataSetChanged();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.items.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StatusInfo statusInfo = this.items.get(position);
        RadioViewHolder radioViewHolder = (RadioViewHolder) holder;
        radioViewHolder.position = position;
        radioViewHolder.radioButton.setText(statusInfo.getLabel());
        radioViewHolder.radioButton.setChecked(statusInfo.isValid());
        // The click handler does not set selectedName itself; the name moves to the new choice
        // only when the redraw binds the newly marked row.
        if (statusInfo.isValid()) {
            this.selectedName = statusInfo.getLabel();
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RadioViewHolder radioViewHolder = new RadioViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_dc_radio_button, viewGroup, false));
        // The listener is installed right after the holder is built, before any click can reach
        // the holder's handler.
        radioViewHolder.listener = new OnRadioClickListener() {
            @Override
            public void onItemSelected(int selectedPosition) {
                // Select the clicked item and clear every other one
                RadioAdapter.this.items.get(selectedPosition).setValid(true);
                // For example, clicking row 2 of 4 marks row 2 and clears rows 0, 1 and 3, and the
                // full redraw then updates every button.
                for (int i = 0; i < RadioAdapter.this.items.size(); i++) {
                    if (i != selectedPosition) {
                        RadioAdapter.this.items.get(i).setValid(false);
                    }
                }
                RadioAdapter.this.notifyDataSetChanged();
            }
        };
        return radioViewHolder;
    }
}
