/*
 * Feeds a list view with the paired devices, keeping one item per device together with its last
 * signal strength. Connected or connecting devices are ordered first and the rest by descending
 * RSSI. The constructor and updateDevices diff an incoming list against the held items by name and
 * address, while updateRssi and setConnectedDevice each change one input to the order, re-sort and
 * refresh. getView binds each row's name, icon, connection label and signal bars, and shows a
 * single empty-state row when nothing is paired. The comparator reads deviceManager and
 * connectedDevice, so both shape the ordering as well as the rows.
 */
package com.honeywell.his.ha.dc.scan.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.device.paired.PairedDevice;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class PairedDeviceListAdapter extends BaseAdapter {
    private DeviceManager deviceManager;
    /**
     * Device marked by setConnectedDevice; while deviceManager does not yet report its address as
     * connected, its row still sorts first and shows the connecting label. Null means none.
     */
    private BaseDevice connectedDevice;

    // list of paired device items
    private List<PairedDeviceItem> devices;
    private Context context = null;

    // paired devices list may be updated, we need to get diff and update
    public void updateDevices(List<PairedDevice> pairedDevices) {
        int i;
        int j;

        for (i = 0; i < pairedDevices.size(); i++) {
            PairedDevice device = pairedDevices.get(i);
            boolean found = false;

            for (j = 0; j < devices.size(); j++) {
                PairedDevice known = devices.get(j).getDevice();

                if (known.getName().equals(device.getName()) && known.getAddress().equals(device.getAddress())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                PairedDeviceItem newDevice = new PairedDeviceItem();
                newDevice.setDevice(device);
                devices.add(newDevice);
            }
        }

        for (j = 0; j < devices.size(); j++) {
            PairedDeviceItem item = devices.get(j);
            PairedDevice device = item.getDevice();
            boolean found = false;

            for (i = 0; i < pairedDevices.size(); i++) {
                PairedDevice paired = pairedDevices.get(i);
                if (device.getName().equals(paired.getName()) && device.getAddress().equals(paired.getAddress())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                // PairedDeviceItem defines no equals, so remove matches this very instance.
                devices.remove(item);
                // the next item has moved into this index
                j--;
            }
        }

        this.sortDevices();
    }

    public interface DeviceInfoClickListener {
        void onDeviceInfoClick(View view, int position);
    }

    /**
     * Puts connected devices ahead of others; a device counts as connected if deviceManager
     * reports its address or it is connectedDevice. Otherwise higher RSSI goes first: lhs -40 and
     * rhs -70 give -70 - (-40) = -30, so lhs sorts first. The shorts widen to int, so the
     * difference cannot overflow, and the default -32768 lands after any higher reading.
     */
    Comparator<PairedDeviceItem> comparator = new Comparator<PairedDeviceItem>() {
        @Override
        public int compare(PairedDeviceItem lhs, PairedDeviceItem rhs) {
            // The lhs test runs first, so when both devices count as connected, lhs is placed
            // before rhs.
            if (deviceManager.isAddressConnected(lhs.getDevice().getAddress())
                    || (connectedDevice != null && connectedDevice.getAddress().equals(lhs.getDevice().getAddress()))) {
                return -1;
            } else if (deviceManager.isAddressConnected(rhs.getDevice().getAddress())
                    || (connectedDevice != null && connectedDevice.getAddress().equals(rhs.getDevice().getAddress()))) {
                return 1;
            } else {
                short lhsRssi = lhs.getRssi();
                short rhsRssi = rhs.getRssi();
                return rhsRssi - lhsRssi;
            }
        }
    };

    private void sortDevices() {
        Collections.sort(devices, comparator);
    }

    /**
     * deviceManager must be assigned before updateDevices, because that sort runs the
     * comparator, which queries it.
     */
    public PairedDeviceListAdapter(Context context, List<PairedDevice> deviceLists) {
        super();

        this.context = context;
        this.deviceManager = DeviceManager.getInstance(context);
        // The list must exist before updateDevices, which reads and appends to it.
        devices = new ArrayList<PairedDeviceItem>();
        this.updateDevices(deviceLists);
    }

    @Override
    public int getCount() {
        if (devices == null) {
            return 0;
        } else {
            // An empty list still reports one row so that getView can show the empty layout in it.
            return devices.size() == 0 ? 1 : devices.size();
        }
    }

    @Override
    public PairedDevice getItem(int position) {
        return devices == null ? null : devices.get(position).getDevice();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Matches by address and then by name, stores the reading, re-sorts and refreshes the list. A
     * null device, or one not held, changes nothing.
     */
    public void updateRssi(BluetoothDevice device, short rssi) {
        if (device != null) {
            Iterator<PairedDeviceItem> it = devices.iterator();
            while (it.hasNext()) {
                PairedDeviceItem item = it.next();
                if (item.getDevice().getAddress().equals(device.getAddress())) {
                    if (item.getDevice().getName().equals(device.getName())) {
                        item.setRssi(rssi);
                        this.sortDevices();
                        this.notifyDataSetChanged();

                        // Breaking right after the sort also stops use of the iterator over a list
                        // that sortDevices has just reordered.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Re-sorts because the comparator treats this device as connected; passing null clears the
     * connecting mark.
     */
    public void setConnectedDevice(BaseDevice device) {
        this.connectedDevice = device;
        this.sortDevices();
        this.notifyDataSetChanged();
    }

    private DeviceInfoClickListener deviceInfoListener;

    public void setDeviceInfoOnclickListener(DeviceInfoClickListener listener) {
        this.deviceInfoListener = listener;
    }

    private class PairedViewHolder {
        ImageView icon;
        TextView name;
        TextView status;
        ImageView infoButton;
        ImageView signal;
        int position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        PairedDeviceItem item;
        // This is the placeholder row from getCount; a fresh empty layout is inflated each time
        // and the recycled view is not reused.
        if (devices.size() == 0) {
            // there are no paired devices
            LayoutInflater layoutInflater = LayoutInflater.from(this.context);
            view = layoutInflater.inflate(R.layout.layout_empty, viewGroup, false);
        } else {
            PairedViewHolder holder;
            // Recycled rows carry their holder in the tag; this adapter never tags the empty
            // layout, so a view coming from it is replaced by a new device row.
            if (view != null && view.getTag() != null) {
                holder = (PairedViewHolder) view.getTag();
            } else {
                LayoutInflater layoutInflater = LayoutInflater.from(this.context);
                view = layoutInflater.inflate(R.layout.item_device_paired, viewGroup, false);

                holder = new PairedViewHolder();

                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.status = (TextView) view.findViewById(R.id.status);
                holder.infoButton = (ImageView) view.findViewById(R.id.theinfo);
                // The listener reads clickedHolder.position at click time, and each bind updates
                // that field, so a recycled row reports its current position rather than the one
                // it was created for.
                final PairedViewHolder clickedHolder = holder;
                holder.infoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (deviceInfoListener != null) {
                            deviceInfoListener.onDeviceInfoClick(clickedHolder.infoButton, clickedHolder.position);
                        }
                    }
                });
                holder.signal = (ImageView) view.findViewById(R.id.signalbar);

                view.setTag(holder);
            }

            item = this.devices.get(position);
            PairedDevice device = item.getDevice();
            String bleName = device.getName();
            holder.position = position;

            // Name, icon, status and signal are all bound only when the device has a name; with an
            // empty name the row is left as the view already was.
            if (!StringUtil.isEmpty(bleName)) {
                DeviceType type = DeviceType.fromValue(bleName);
                if (type != DeviceType.UNKNOWN) {
                    // split treats the separator as a regular expression; when the name splits
                    // into two or more parts only the second is shown, otherwise the full name is.
                    String[] name = bleName.split(type.getSeparateString());
                    if (name != null && name.length > 1) {
                        bleName = name[1];
                        holder.name.setText(bleName);
                    } else {
                        holder.name.setText(bleName);
                    }

                    holder.icon.setImageResource(type.getIconID());
                } else {
                    holder.name.setText(bleName);
                }

                // set connection status
                boolean isConnectedDevice = this.deviceManager.isAddressConnected(device.getAddress());
                Log.print(Log.LogLevel.DEBUG, "PairedDeviceListAdapter getView", "LiveModelManager.shareInstance(mContext)" +
                        ".isConnectedDevice(" + device.getAddress() + ")" + isConnectedDevice);
                // deviceManager's view of the connection takes precedence over connectedDevice. A
                // connected address that is not the current device leaves the row without a status
                // label and makes deviceManager.disconnectAll run during binding.
                if (isConnectedDevice) {
                    BaseDevice baseDevice = this.deviceManager.getCurrentDevice();

                    if (baseDevice != null && device.getAddress().equals(baseDevice.getAddress())) {
                        holder.status.setText(context.getString(R.string.device_list_connected));
                        holder.status.setVisibility(TextView.VISIBLE);
                        holder.signal.setVisibility(View.GONE);
                        holder.status.setTextColor(context.getResources().getColor(R.color.status_connected));
                    } else {
                        holder.status.setText("");
                        holder.status.setVisibility(TextView.GONE);
                        holder.signal.setVisibility(View.VISIBLE);

                        this.deviceManager.disconnectAll();
                    }
                } else {
                    // A device not yet connected but chosen through setConnectedDevice shows the
                    // connecting label in place of the signal bars.
                    if (connectedDevice != null && connectedDevice.getAddress().equals(device.getAddress())) {
                        holder.status.setText(context.getString(R.string.device_list_connecting));
                        holder.status.setVisibility(TextView.VISIBLE);
                        holder.signal.setVisibility(View.GONE);
                    } else {
                        holder.status.setText("");
                        holder.status.setVisibility(TextView.GONE);
                        holder.signal.setVisibility(View.VISIBLE);
                    }
                    holder.status.setTextColor(context.getResources().getColor(R.color.status_normal));
                }

                // set signal strength icon from RSSI
                short rssi = item.getRssi();
                // Picks a tier by RSSI: for example, -60 fails the -35 and -50 checks and meets >=
                // -70, so the 60 icon shows. A reading of 0 or above skips the first tier and
                // takes the 80 icon, while anything below -95, including the default -32768, hides
                // the bars.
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
        }
        return view;
    }

    public static class PairedDeviceItem {
        private PairedDevice device;
        /**
         * 0xFFFF8000 is the int -32768, which fits a short, so the field starts at
         * Short.MIN_VALUE; unmeasured items sort last and show no signal bars.
         */
        private short rssi = 0xFFFF8000;

        public PairedDevice getDevice() {
            return device;
        }

        public short getRssi() {
            return rssi;
        }

        public void setDevice(PairedDevice device) {
            this.device = device;
        }

        public void setRssi(short rssi) {
            this.rssi = rssi;
        }
    }
}
