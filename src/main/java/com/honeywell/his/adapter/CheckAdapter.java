/*
 * Shows gas bottle entries as checkable rows and keeps each row's checked mark as the flag on its
 * EntryState. Tapping a row icon flips that entry's flag, redraws only that icon, tells the
 * listener whether any entry is still checked, and keeps an optional select-all box in step.
 * Clicking the select-all box copies its state to every entry and redraws the whole list. Callers
 * fill the list with setItems, may attach the box with bindSelectAllBox, and read the outcome
 * through getSelectedBottles or hasCheckedItem.
 */
package com.honeywell.his.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.framework.view.MyCheckBox;
import com.honeywell.his.ha.dc.calibration.model.GasBottle;
import com.honeywell.his.ha.dc.calibration.callback.EntryState;

import java.util.ArrayList;
import java.util.List;

public class CheckAdapter extends RecyclerView.Adapter {
    private Context context;
    private MyCheckBox selectAllBox;
    private OnCheckedChangeListener listener;
    /**
     * The adapter's own list, whose contents setItems replaces; the EntryState objects in it are
     * the ones the caller passed, so flags changed here are also seen through the caller's
     * references.
     */
    private List<EntryState> items = new ArrayList();

    static class CheckViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView label;
        /**
         * Row index from the latest onBindViewHolder; the icon click handler uses it to find its
         * entry after the holder has been recycled.
         */
        private int position;

        public CheckViewHolder(View view) {
            super(view);
            bindViews();
        }

        private void bindViews() {
            this.icon = (ImageView) this.itemView.findViewById(R.id.check_image);
            this.label = (TextView) this.itemView.findViewById(R.id.compressed_air_label);
        }
    }

    /**
     * Receives true while at least one entry is checked, after each row tap and each select-all
     * click.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean hasChecked);
    }

    public CheckAdapter(Context context, OnCheckedChangeListener onCheckedChangeListener) {
        this.context = context;
        this.listener = onCheckedChangeListener;
    }

    /**
     * Counts flagged entries with a full scan; a row tap uses the count to decide whether every
     * entry is now checked.
     */
    private int countChecked() {
        int count = 0;
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).isFlagged()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Gives every entry the same flag and redraws all rows, since any of them may have changed.
     */
    private void setAllChecked(boolean checked) {
        for (int i = 0; i < this.items.size(); i++) {
            this.items.get(i).setFlagged(checked);
        }
        notifyDataSetChanged();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Builds a new list of the bottles whose entries are flagged, in list order; it is empty when
     * nothing is checked or the list is empty.
     */
    public List<GasBottle> getSelectedBottles() {
        ArrayList arrayList = new ArrayList();
        for (EntryState entryState : this.items) {
            if (entryState.isFlagged()) {
                arrayList.add(entryState.getItem());
            }
        }
        return arrayList;
    }

    /**
     * A null list leaves the adapter empty rather than failing.
     */
    public void setItems(List<EntryState> list) {
        this.items.clear();
        if (list != null) {
            this.items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Stops at the first flagged entry and returns false for an empty list.
     */
    public boolean hasCheckedItem() {
        for (EntryState entryState : this.items) {
            if (entryState.isFlagged()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the box so that row taps can update it, and makes its clicks drive every entry.
     */
    public void bindSelectAllBox(MyCheckBox myCheckBox) {
        this.selectAllBox = myCheckBox;
        myCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the box's isChecked at click time and applies it to all entries; with an
                // empty list the listener still gets false even when the box shows checked.
                CheckAdapter.this.setAllChecked(CheckAdapter.this.selectAllBox.isChecked());
                if (CheckAdapter.this.listener != null) {
                    CheckAdapter.this.listener.onCheckedChanged(CheckAdapter.this.hasCheckedItem());
                }
            }
        });
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EntryState entryState = this.items.get(position);
        GasBottle gasBottle = entryState.getItem();
        CheckViewHolder checkViewHolder = (CheckViewHolder) holder;
        checkViewHolder.position = position;
        checkViewHolder.label.setText(gasBottle.getBottleName());
        checkViewHolder.icon.setImageResource(entryState.isFlagged() ? R.drawable.checked2 : R.drawable.check_disable);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // One click handler is created per holder, and it looks up its entry through
        // holder.position at tap time, not through a position fixed here.
        final CheckViewHolder holder = new CheckViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_dc_compressed_air, viewGroup, false));
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EntryState entryState = CheckAdapter.this.items.get(holder.position);
                entryState.setFlagged(!entryState.isFlagged());
                // Only this holder's icon is redrawn; the other rows are not rebound.
                holder.icon.setImageResource(entryState.isFlagged() ? R.drawable.checked2 : R.drawable.check_disable);
                if (CheckAdapter.this.listener != null) {
                    CheckAdapter.this.listener.onCheckedChanged(CheckAdapter.this.hasCheckedItem());
                }
                // Keep the "select all" box in sync with the item states
                if (CheckAdapter.this.selectAllBox != null) {
                    // The box is checked only when this tap completes the set: with 3 entries and
                    // 2 already checked, checking the third makes countChecked 3 equal to size 3.
                    // Unchecking any entry clears the box.
                    if (entryState.isFlagged()) {
                        if (CheckAdapter.this.countChecked() == CheckAdapter.this.items.size()) {
                            CheckAdapter.this.selectAllBox.setChecked(true);
                        }
                    } else {
                        CheckAdapter.this.selectAllBox.setChecked(false);
                    }
                }
            }
        });
        return holder;
    }
}
