/*
 * Feeds a RecyclerView with rows built from a list of DeviceInfo entries. Each row shows a serial
 * number and a type icon, both derived from the entry's file name. setItems replaces the list,
 * then swaps the entry whose file name equals the connected device's model name into position 0,
 * then redraws every row. A click on a row reports the row's position to the listener given at
 * construction.
 */
package com.honeywell.his.ha.dc.c.history.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.c.history.model.DeviceInfo;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 until setItems is called. setItems stores the caller's
     * list itself, so the swap in moveCurrentToTop reorders that same list object.
     */
    private List<DeviceInfo> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    private DeviceManager deviceManager;
    private OnItemClickListener listener;


    public DeviceListAdapter(Context context, OnItemClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        deviceManager = DeviceManager.getInstance(context);
        this.listener = listener;
    }


    // Moves the entry of the currently connected device to the first position.
    private void moveCurrentToTop() {
        // Lists of zero or one entry are left as they are.
        if (items.size() > 1) {
            // Only the first match moves, and the old first entry takes its slot. For example, [A,
            // B, C] with C connected becomes [C, B, A]. If no device is connected, or none
            // matches, the order is unchanged.
            for (int i = 0; i < items.size(); i++) {
                DeviceInfo deviceInfo = items.get(i);
                BaseDevice bleDevice = deviceManager.getCurrentDevice();
                if (bleDevice != null && bleDevice.getModelName().equals(deviceInfo.getFileName())) {
                    Collections.swap(items, 0, i);
                    break;
                }
            }
        }
    }


    @Override
    public DeviceListAdapter.DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.item_device, viewGroup, false);
        return new DeviceViewHolder(view);
    }


    @Override
    public void onBindViewHolder(DeviceListAdapter.DeviceViewHolder holder, final int position) {
        // The file name serves as the model name, and DeviceType derives the displayed serial
        // number from it.
        String modelName = items.get(position).getFileName();
        String serialNum = DeviceType.getSerialNum(modelName);
        holder.label.setText(serialNum);

        deviceManager.getCurrentDevice();

        DeviceType deviceType = DeviceType.fromValue(modelName);
        // Only recognised device types set an icon in this call.
        if (deviceType != DeviceType.UNKNOWN) {
            holder.icon.setImageResource(deviceType.getIconID());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time and indexes the list in its reordered
                // state, so the current device is at 0.
                listener.onItemClick(position);
            }
        });
    }


    public void setItems(List<DeviceInfo> items) {
        this.items = items;
        // Reordering happens before the change notification, so the first redraw already shows the
        // connected device on top.
        moveCurrentToTop();
        this.notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Looks up the icon and label views once per inflated row, so rebinding does not search the
     * layout again.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView label;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.device_logo);
            label = (TextView) itemView.findViewById(R.id.device_tag);

        }
    }


    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

}
