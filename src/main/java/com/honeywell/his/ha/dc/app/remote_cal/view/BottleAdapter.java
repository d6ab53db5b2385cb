/*
 * Lists gas-bottle entries in a RecyclerView, shows each entry's bottle name, and opens the
 * hosting activity's editor for the tapped entry. setBottles replaces the adapter's list and
 * redraws every row. onCreateViewHolder attaches one click listener per holder, and that listener
 * reads whichever entry onBindViewHolder last stored in the holder. The context given to the
 * constructor is cast to BottleInformationActivity on every click, so it must be that activity.
 */
package com.honeywell.his.ha.dc.app.remote_cal.view;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.app.remote_cal.controller.BottleInformationActivity;
import com.honeywell.his.ha.dc.calibration.callback.EntryState;

import java.util.ArrayList;
import java.util.List;

public class BottleAdapter extends RecyclerView.Adapter {

    /**
     * The adapter keeps its own list; setBottles copies the elements into it, so later changes to
     * the caller's list do not reach the adapter.
     */
    private List<EntryState> bottles = new ArrayList<>();
    private Context context;

    public BottleAdapter(Context context) {
        this.context = context;
    }

    public void setBottles(List<EntryState> bottles) {
        this.bottles.clear();
        this.bottles.addAll(bottles);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return bottles.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The entry is stored on the holder because holders are recycled and the click listener is
        // created only once per holder; the listener must read the entry that is bound now.
        EntryState bottle = bottles.get(position);
        ((BottleViewHolder) holder).bottle = bottle;
        ((BottleViewHolder) holder).nameTextView.setText(bottle.getItem().getBottleName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Passing false for attachToRoot leaves adding the view to the RecyclerView itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_bottle_layout, parent, false);
        final BottleViewHolder holder = new BottleViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BottleInformationActivity) context).openEditor(true, holder.bottle.getItem());
            }
        });
        return holder;
    }

    public static class BottleViewHolder extends RecyclerView.ViewHolder {

        private TextView nameTextView;
        private EntryState bottle;

        public BottleViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.item_bottle_name);
        }
    }
}
