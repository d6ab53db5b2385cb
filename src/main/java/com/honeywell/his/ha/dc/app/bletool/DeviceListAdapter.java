/*
 * Backs a list view of BleToolDevice rows and keeps at most one row per address. addDevice keeps
 * the rows sorted with the strongest RSSI first and then moves the first connected device to the
 * top. getView gives a connected row a tappable paired icon that sets the static clicked flag and
 * notifies the OnDeviceClickListener, and gives other rows a signal icon chosen by RSSI band.
 */
package com.honeywell.his.ha.dc.app.bletool;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class DeviceListAdapter extends BaseAdapter {

    private ArrayList<BleToolDevice> devices;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Static, so it is shared by every adapter; it is set on a paired-icon tap and never cleared
     * in this class.
     */
    public static boolean clicked = false;

    public DeviceListAdapter(Activity activity) {
        super();
        this.activity = activity;
        this.devices = new ArrayList<BleToolDevice>();
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * newDevice must be non-null, since its address is read before the loop.
     */
    private boolean containsDevice(BleToolDevice newDevice,
                                   ArrayList<BleToolDevice> listDevice) {
        String newAddress = newDevice.getAddress();
        for (BleToolDevice device : listDevice) {
            if (device.getAddress().equals(newAddress)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts by descending RSSI: for lhs -40 and rhs -80, the result is -80 - (-40) = -40, so -40
     * comes first; the shorts are promoted to int, so the subtraction cannot overflow.
     */
    Comparator<BleToolDevice> rssiComparator = new
            Comparator<BleToolDevice>() {
        @Override
        public int compare(BleToolDevice lhs, BleToolDevice rhs) {
            short now = 0;
            short then = 0;

            now = lhs.getmRSSI();

            then = rhs.getmRSSI();
            return then - now;
        }
    };

    /**
     * Null entries are removed first because the comparator calls methods on both elements.
     */
    private void sortDevices() {
        if (devices != null) {
            Iterator<BleToolDevice> iterator = devices.iterator();
            while (iterator.hasNext()) {
                if (iterator.next() == null) {
                    iterator.remove();
                }
            }
            Collections.sort(devices, rssiComparator);
        }
    }

    /**
     * Duplicate addresses are ignored; after sorting, only the first connected device is moved to
     * the top.
     */
    public void addDevice(BleToolDevice newDevice) {
        if (!containsDevice(newDevice, devices)) {
            devices.add(newDevice);
            sortDevices();
            BleToolDevice connectedDevice = getConnectedDevice();
            if (connectedDevice != null) {
                moveToTop(connectedDevice);
            }
        }
    }

    public void clearDevices() {
        devices.clear();
    }

    public void setClickListener(OnDeviceClickListener listener) {
        this.clickListener = listener;
    }

    public OnDeviceClickListener clickListener;

    public BleToolDevice getConnectedDevice() {
        for (BleToolDevice device : devices) {
            if (device.isConnect()) {
                return device;
            }
        }
        return null;
    }

    @Override
    public BleToolDevice getItem(int position) {
        // The position must be between 0 and getCount() - 1, because any other value makes get
        // throw.
        return devices.size() >= 0 ? devices.get(position) : null;
    }

    /**
     * Matches by equals, and does nothing when the device is absent.
     */
    public void moveToTop(BleToolDevice device) {
        int index = devices.indexOf(device);
        if (index == -1) {
            return;
        }
        devices.remove(device);
        devices.add(0, device);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;
        // Reuses the holder stored in a recycled row's tag; otherwise it inflates a new row and
        // stores a fresh holder.
        if (convertView != null && convertView.getTag() != null) {
            holder = (DeviceViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.devices_listview, null);
            holder = new DeviceViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.deviceIcon);
            TextView typeTextView = (TextView) convertView
                    .findViewById(R.id.txtDeviceType);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.txtDeviceName);
            holder.signalView = (ImageView) convertView
                    .findViewById(R.id.signalIcon);
            convertView.setTag(holder);
        }
        // An empty list returns the row unchanged, without binding any data.
        if (this.devices.size() == 0) {
            return convertView;
        }
        final BleToolDevice device = this.devices.get(position);
        final String deviceName = device.getDeviceName();
        holder.nameView.setText(deviceName);
        holder.icon.setImageResource(device.getDeviceIcon());

        if (device.isConnect()) {
            holder.signalView.setImageResource(R.drawable.mobilecom_pairedc);
            holder.signalView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(activity.getResources().getColor(R.color.darkmc_black));
            // Set on every bind because rows are recycled, and the other branch clears it so an
            // unconnected row cannot report clicks.
            holder.signalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked = true;
                    if (clickListener != null) {
                        clickListener.onDeviceClick(device);
                    }
                }
            });
        } else {
            short signalValue = device.getmRSSI();
            holder.signalView.setOnClickListener(null);
            holder.signalView.setClickable(false);
            holder.nameView.setTextColor(activity.getResources().getColor(R.color.mc_deactive_text));
            holder.signalView.setVisibility(View.VISIBLE);
            // Bands are checked from strongest to weakest: -60 fails the first two tests and
            // matches -70, giving the health icon. A value of 0 or more fails the first test and
            // matches -50, giving good, and anything below -95 hides the icon.
            if (signalValue < 0 && signalValue >= -35) {
                holder.signalView.setImageResource(R.drawable.ic_signal_wifi_strong);
            } else if (signalValue >= -50) {
                holder.signalView.setImageResource(R.drawable.ic_signal_wifi_good);
            } else if (signalValue >= -70) {
                holder.signalView.setImageResource(R.drawable.ic_signal_wifi_health);
            } else if (signalValue >= -85) {
                holder.signalView.setImageResource(R.drawable.ic_signal_wifi_weak);
            } else if (signalValue >= -95) {
                holder.signalView.setImageResource(R.drawable.ic_signal_wifi_worst);
            } else if (signalValue < -95) {
                holder.signalView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Only re-sorts the rows; it does not move the connected device to the top or notify the view.
     */
    public void refresh() {
        sortDevices();
    }

    static class DeviceViewHolder {
        ImageView icon;
        TextView nameView;
        ImageView signalView;
    }

    public interface OnDeviceClickListener {
        void onDeviceClick(BleToolDevice device);
    }

}
