/*
 * Keeps the list of paired devices in a content provider table keyed by address, and tracks which
 * device is selected through an isSelectedDevice flag of 1 or 0. Reads fill a map from
 * PairedDevice.keys by cursor position and build PairedDevice objects. getSelected and
 * selectByAddress work on the full list from getAll. Deletes, saves and updates post a
 * DeviceListChangedEvent through AppManager once the provider call returns.
 */
package com.honeywell.his.ha.dc.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.honeywell.his.ha.dc.device.paired.PairedDevice;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceListChangedEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class PairedDeviceDao extends BaseContentAccessor {

    public static Uri pairedDeviceUri = Uri
            .parse("content://com.honeywell.his.ha.dc.provider.dcContentProvider/paired_device");
    public PairedDeviceDao(Context context)
    {
        super(context);
    }

    /**
     * Deletes every row whose address matches, then posts the change event even when no row was
     * removed.
     */
    public void deleteByAddress(String pairedDeviceAddr)
    {
        appContext.getContentResolver().delete(pairedDeviceUri, "address=?", new String[]{pairedDeviceAddr});
        AppManager.getInstance(appContext).post(new DeviceListChangedEvent());
    }

    public ArrayList<PairedDevice> getAll() {
        ArrayList<PairedDevice> deviceList = new ArrayList<PairedDevice>();
        Cursor c = appContext.getContentResolver().query(pairedDeviceUri, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                HashMap<String, Object> values = new HashMap<String, Object>();

                // Relies on PairedDevice.keys listing the columns in the provider's order. Only
                // INTEGER and STRING cells go into the map; cells of any other type leave their
                // key out.
                for (int i = 0; i < PairedDevice.keys.length; i++) {
                    if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                        values.put(PairedDevice.keys[i], c.getInt(i));
                    } else if (c.getType(i) == Cursor.FIELD_TYPE_STRING) {
                        values.put(PairedDevice.keys[i], c.getString(i));
                    }
                }
                deviceList.add(new PairedDevice(values));
            }
            c.close();
        }
        return deviceList;
    }

    /**
     * If several rows share the address, the loop overwrites device on each row, so the last row
     * wins; no match returns null.
     */
    public PairedDevice getByAddress(String pairedDeviceAddr)
    {
        PairedDevice device = null;
        Cursor c = appContext.getContentResolver().query(pairedDeviceUri, null, "address=?", new String[]{pairedDeviceAddr},null);
        if (c != null) {
            while (c.moveToNext()) {
                HashMap<String, Object> values = new HashMap<String, Object>();
                for (int i = 0; i < PairedDevice.keys.length; i++) {
                    if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                        values.put(PairedDevice.keys[i], c.getInt(i));
                    } else if (c.getType(i) == Cursor.FIELD_TYPE_STRING) {
                        values.put(PairedDevice.keys[i], c.getString(i));
                    }
                }
                device = new PairedDevice(values);
            }
            c.close();
        }

        return device;
    }

    /**
     * Works like getByAddress but matches on name; the last matching row is returned, or null when
     * there is none.
     */
    public PairedDevice getByName(String pairedDeviceName)
    {
        PairedDevice device = null;
        Cursor c = appContext.getContentResolver().query(pairedDeviceUri, null, "name=?", new String[]{pairedDeviceName},null);
        if (c != null) {
            while (c.moveToNext()) {
                HashMap<String, Object> values = new HashMap<String, Object>();
                for (int i = 0; i < PairedDevice.keys.length; i++) {
                    if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                        values.put(PairedDevice.keys[i], c.getInt(i));
                    } else if (c.getType(i) == Cursor.FIELD_TYPE_STRING) {
                        values.put(PairedDevice.keys[i], c.getString(i));
                    }
                }
                device = new PairedDevice(values);
            }
            c.close();
        }

        return device;
    }

    /**
     * Returns the first device in getAll order whose flag is 1, or null when none is selected; if
     * several rows carry the flag, the later ones are ignored.
     */
    public PairedDevice getSelected()
    {
        ArrayList<PairedDevice> mList = getAll();
        for (PairedDevice d : mList) {
            if (d.isSelectedDevice() == 1) {
                return d;
            }
        }
        return null;
    }

    /**
     * Skips the insert only when address and name are both empty; either one alone is enough to
     * save. The selected flag is stored as given, so saving a device with flag 1 does not clear
     * the flag on other devices.
     */
    public void save(PairedDevice pairedDevice) {
        if (StringUtil.isEmpty(pairedDevice.getAddress())
                && StringUtil.isEmpty(pairedDevice.getName())) {
            return;
        }

        ContentValues pairedDeviceValues = new ContentValues();
        pairedDeviceValues.put("address", pairedDevice.getAddress());
        pairedDeviceValues.put("name", pairedDevice.getName());
        pairedDeviceValues.put("model_number", pairedDevice.getModelNumber());
        pairedDeviceValues.put("firmware_ver", pairedDevice.getFirmwareVer());
        pairedDeviceValues.put("userAccount", pairedDevice.getUserAccount());
        pairedDeviceValues.put("isSelectedDevice", pairedDevice.isSelectedDevice());

        insert(pairedDeviceUri, pairedDeviceValues);
        AppManager.getInstance(appContext).post(new DeviceListChangedEvent());
    }

    // Marks the device with the given address as selected and clears the flag on all others.
    public void selectByAddress(String deviceAddress) {
        ArrayList<PairedDevice> mPairedDeviceList = getAll();
        for (PairedDevice d : mPairedDeviceList) {

            // A null address clears the flag on every selected device, which leaves none selected.
            if (deviceAddress != null) {
                if (d.getAddress().equals(deviceAddress)) {
                    // If the target is already selected the method returns here. Devices later in
                    // the list are not checked, and the closing event is not posted.
                    if (d.isSelectedDevice() == 1) {
                        return;
                    }
                    d.setIsSelectedDevice(1);
                    // Each update call posts its own event, so one selection can raise several
                    // events plus the one at the end.
                    update(d);
                } else {
                    if (d.isSelectedDevice() == 1) {
                        d.setIsSelectedDevice(0);
                        update(d);
                    }
                }
            } else {
                if (d.isSelectedDevice() == 1) {
                    d.setIsSelectedDevice(0);
                    update(d);
                }
            }

        }

        AppManager.getInstance(appContext).post(new DeviceListChangedEvent());
    }

    /**
     * Ignores null and devices lacking both address and name. The inherited update is keyed on the
     * address column with this device's address, and all six stored fields are rewritten, not just
     * the one that changed.
     */
    public void update(PairedDevice pairedDevice) {
        if (pairedDevice == null
                || (StringUtil.isEmpty(pairedDevice.getAddress()) && StringUtil.isEmpty(pairedDevice.getName()))) {
            return;
        }

        ContentValues pairedDeviceValues = new ContentValues();
        pairedDeviceValues.put("address", pairedDevice.getAddress());
        pairedDeviceValues.put("name", pairedDevice.getName());
        pairedDeviceValues.put("model_number", pairedDevice.getModelNumber());
        pairedDeviceValues.put("firmware_ver", pairedDevice.getFirmwareVer());
        pairedDeviceValues.put("userAccount", pairedDevice.getUserAccount());
        pairedDeviceValues.put("isSelectedDevice", pairedDevice.isSelectedDevice());

        update(pairedDeviceUri, pairedDeviceValues, "address", pairedDevice.getAddress());
        AppManager.getInstance(appContext).post(new DeviceListChangedEvent());
    }
}
