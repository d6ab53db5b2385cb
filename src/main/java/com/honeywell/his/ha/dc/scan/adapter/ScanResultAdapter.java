/*
 * Backs the scan results list, where each entry pairs a discovered Bluetooth device with its RSSI.
 * The list is kept in descending RSSI order after every add. addDevice, removeDevice and clear
 * only change the list and none of them calls notifyDataSetChanged, so refreshing the view is left
 * to the caller. getView shows one empty-layout row when nothing has been found, and otherwise the
 * device name, type icon and a signal-strength bar.
 */
package com.honeywell.his.ha.dc.scan.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class ScanResultAdapter extends BaseAdapter  {
	
    private ArrayList<ScanResult2> devices;
    private Activity activity;
    private LayoutInflater inflater;

    /**
     * Strongest first: o1 at -40 and o2 at -80 give -80 - (-40) = -40, so o1 comes first.
     */
    Comparator<ScanResult2> deviceComparator = new Comparator<ScanResult2>() {
        @Override
        public int compare(ScanResult2 o1, ScanResult2 o2) {

            int o1Rssi = o1.getRssi();
            int o2Rssi = o2.getRssi();
            return o2Rssi - o1Rssi;
        }
    };

    public ScanResultAdapter(Activity activity) {
        super();
        this.activity = activity;
        devices = new ArrayList<ScanResult2>();
        inflater = this.activity.getLayoutInflater();
    }

    /**
     * Null entries are dropped first because the comparator calls getRssi on both of its arguments
     * and would fail on null.
     */
    private void sortDevices() {
        if (devices != null) {
            Iterator<ScanResult2> it = devices.iterator();
            while (it.hasNext()) {
                ScanResult2 next = it.next();
                if (next == null) {
                    it.remove();
                }
            }

            Collections.sort(devices, deviceComparator);
        }
    }

    /**
     * There is no duplicate check: adding the same device twice gives two rows, and removeDevice
     * drops only the first one whose address matches.
     */
    public void addDevice(ScanResult2 result) {
        devices.add(result);
        sortDevices();
    }

    public void clear() {
        devices.clear();
    }

    public BluetoothDevice getDevice(int position) {
        return devices.get(position).getDevice();
    }

    /**
     * Returns null past the end of the list, which covers the placeholder row when the list is
     * empty.
     */
    @Override
    public ScanResult2 getItem(int position) {
        ScanResult2 device = null;
        if (devices.size() >= position + 1) {
            device = devices.get(position);
        }
        return device;
    }

    /**
     * Matches on address only, removes at most one entry and returns whether one was removed.
     * Removal keeps the remaining order, so no re-sort is needed.
     */
    public boolean removeDevice(String address) {
        if (devices == null) {
            devices = new ArrayList<ScanResult2>();
        }
        boolean ret = false;
        ScanResult2 found = null;
        
        Iterator<ScanResult2> it = devices.iterator();
        while (it.hasNext()) {
            ScanResult2 device = it.next();
            if (device.getDevice().getAddress().equals(address)) {
                found = device;
                break;
            }
        }
        if (found != null) {
            devices.remove(found);
            ret = true;
        }
        return ret;
    }

    @Override
    public int getCount() {
        // we need return 1 for no devices,
        // so we can inflate empty layout
        return devices.size() == 0 ? 1 : devices.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View vi = view;
        ScanViewHolder holder;

        // This is the placeholder row; the empty layout is inflated fresh each time.
        if (devices.size() == 0) {
            // no scanned devices
            LayoutInflater layoutInflater = LayoutInflater.from(this.activity);
            vi = layoutInflater.inflate(R.layout.layout_empty, viewGroup, false);
        } else {
            if (view != null && view.getTag() != null) {
                vi = view;
                holder = (ScanViewHolder) vi.getTag();
            } else {
                // Inflated with no parent, so layout parameters on the item layout's root are not
                // resolved against viewGroup.
                vi = inflater.inflate(R.layout.item_device_scan, null);
                holder = new ScanViewHolder();

                holder.icon = (ImageView) vi.findViewById(R.id.icon);
                holder.name = (TextView) vi.findViewById(R.id.name);
                holder.signal = (ImageView) vi.findViewById(R.id.signalbar);

                vi.setTag(holder);
            }


            ScanResult2 device = devices.get(position);
            String bleName = device.getDevice().getName();
            // An empty name clears both the text and the icon, so a recycled row does not keep
            // showing the previous device.
            if (StringUtil.isEmpty(bleName)) {
                holder.name.setText("");
                holder.icon.setImageDrawable(null);
            } else {
                DeviceType type = DeviceType.fromValue(bleName);
                if (type != DeviceType.UNKNOWN) {
                    // The separator is used as a regular expression; when there are two or more
                    // parts only the second is shown.
                    String[] name = bleName.split(type.getSeparateString());
                    if (name.length > 1) {
                        bleName = name[1];
                        holder.name.setText(bleName);
                    } else {
                        holder.name.setText(bleName);
                    }

                    holder.icon.setImageResource(type.getIconID());
                } else {
                    holder.name.setText(bleName);
                    holder.icon.setImageDrawable(null);
                }
            }

                // set signal strength icon from RSSI
                int rssi = device.getRssi();
                // Visibility is reset first because a recycled row may have had its bars hidden by
                // the below -95 case.
                holder.signal.setVisibility(View.VISIBLE);
                // Example: -90 fails every check down to >= -95 and takes the 20 icon, while a
                // reading of 0 or above skips the first check and takes the 80 icon.
                if (rssi < 0 && rssi >= -35) {
                    holder.signal.setImageResource(R.drawable.ic_notify_signal_strength_100);
                } else if (rssi >= -50) {
                    holder.signal.setImageResource(R.drawable.ic_notify_signal_strength_80);
                } else if (rssi >= -70) {
                    holder.signal.setImageResource(R.drawable.ic_notify_signal_strength_60);
                } else if (rssi >= -85) {
                    holder.signal.setImageResource(R.drawable.ic_notify_signal_strength_40);
                } else if (rssi >= -95) {
                    holder.signal.setImageResource(R.drawable.ic_notify_signal_strength_20);
                } else if (rssi < -95) {
                    holder.signal.setVisibility(View.GONE);
                }
        }
        return vi;
    }

    static class ScanViewHolder {
        ImageView icon;
        TextView name;
        ImageView signal;
    }

	/**
	 * Holds a device and an RSSI fixed at construction; a new reading for the same device needs a
	 * new instance.
	 */
	public static class ScanResult2 {
		private BluetoothDevice device;
		private int rssi;
		
		public ScanResult2(BluetoothDevice device, int rssi) {
			this.device = device;
			this.rssi = rssi;
		}

        public BluetoothDevice getDevice() {
            return device;
        }

        public int getRssi() {
            return rssi;
        }

	}
}
