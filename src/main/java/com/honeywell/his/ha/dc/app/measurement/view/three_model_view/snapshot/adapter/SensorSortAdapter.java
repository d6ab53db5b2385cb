/*
 * Shows a checkable list of named items in a RecyclerView and keeps an optional select-all
 * checkbox in step with the row states. setItems stores clones of the incoming items, so toggles
 * change only the adapter's own copies, which getItems hands back. A row tap flips one item,
 * redraws its icon and reports through AdapterCallback whether any item is still checked. A tap on
 * the select-all box sets every item to the box's state and reports that state. Both the row tap
 * handler and onBindViewHolder check the box only once every item is checked, and clear it when
 * one is not.
 */
package com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.model.SnapshotItem;
import com.honeywell.his.ha.dc.framework.view.MyCheckBox;

import java.util.ArrayList;
import java.util.List;

public class SensorSortAdapter extends RecyclerView.Adapter<SensorSortAdapter.ItemViewHolder> {
    private Context context;
    private AdapterCallback callback;

    /**
     * Stays null until setCheckBox is called, and every sync step returns early while it is null.
     */
    private MyCheckBox checkBox;

    /**
     * Holds the adapter's own copies of the items given to setItems, so callers reading getItems
     * see the checked states toggled here.
     */
    private List<SnapshotItem> items = new ArrayList<>();

    public SensorSortAdapter(Context context, AdapterCallback callback){
        this.context = context;
        this.callback = callback;
    }

    public List<SnapshotItem> getItems(){
        return items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }


    /**
     * Clones each item, so toggling rows never alters the caller's list. A null list leaves the
     * adapter empty.
     */
    public void setItems(List<SnapshotItem> items) {
        this.items.clear();
        if(items != null) {
            for(SnapshotItem item : items) {
                this.items.add(item.clone());
            }
        }

        notifyDataSetChanged();
    }

    public boolean hasChecked(){
        for (SnapshotItem item : this.items){
            if (item.isChecked()){
                return true;
            }
        }
        return false;
    }

    public void setAllChecked(boolean checked){
        for(int i = 0; i < items.size(); i++) {
            items.get(i).setChecked(checked);
        }
        notifyDataSetChanged();
    }

    /**
     * The box drives the rows only after this call. Its click handler applies the box's new state
     * to every item, then passes that state to the callback. For example, unchecking the box
     * reports false even though the rows were only just cleared.
     */
    public void setCheckBox(MyCheckBox checkBox) {
        this.checkBox = checkBox;
        this.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAllChecked(SensorSortAdapter.this.checkBox.isChecked());
                if(callback != null) {
                    callback.onSelectionChanged(SensorSortAdapter.this.checkBox.isChecked());
                }
            }
        });

    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        SnapshotItem info = items.get(position);
        // Stores the bound position so that the click listener, created once in
        // onCreateViewHolder, knows which item to toggle.
        holder.position = position;
        holder.nameView.setText(info.getName());
        holder.icon.setImageResource(info.isChecked()?R.mipmap.checkbox_filled:R.mipmap.checkbox_blank);
        if(checkBox == null) {
            return;
        }

        // The box is checked only when the checked count equals the list size, for example 3 of 3.
        // Any unchecked row clears it.
        if(info.isChecked()) {
            if(countChecked() == items.size() && !checkBox.isChecked()) {
                checkBox.setChecked(true);
            }

        }else if(checkBox.isChecked()) {
            checkBox.setChecked(false);
        }

    }

    private int countChecked(){
        int i = 0;

        for (int index = 0; index < items.size(); index++) {
            if(items.get(index).isChecked()) {
                i++;
            }
        }

        return i;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_sensor_sort, viewGroup, false);
        ItemViewHolder holder = new ItemViewHolder(itemView);

        // The listener is attached once per holder and reads holder.position at click time, so it
        // follows whichever row the holder was last bound to.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SnapshotItem info = items.get(holder.position);

                info.setChecked(!info.isChecked());
                holder.icon.setImageResource(info.isChecked()?R.mipmap.checkbox_filled:R.mipmap.checkbox_blank);
                if(callback != null) {
                    // Reports whether any item is checked, not the tapped item's own new state.
                    callback.onSelectionChanged(hasChecked());
                }

                if(checkBox == null) {
                    return;
                }

                if(info.isChecked()) {
                    if(countChecked() == items.size()) {
                        checkBox.setChecked(true);
                    }

                }else {
                    checkBox.setChecked(false);
                }
            }
        });

        return holder;
    }

    public interface AdapterCallback {
        void onSelectionChanged(boolean hasChecked);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private int position;

        // container
        private View view;

        // icon
        private ImageView icon;

        // name
        private TextView nameView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            initViews();
        }

        private void initViews() {
            icon = itemView.findViewById(R.id.snapshot_sensor_selection_one_item_icon);

            nameView = itemView.findViewById(R.id.snapshot_sensor_name_view);
        }

    }

}
