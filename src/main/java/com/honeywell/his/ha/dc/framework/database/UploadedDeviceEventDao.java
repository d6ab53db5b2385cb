/*
 * Records and looks up upload events in the uploaded_device_event table. queryUploadedEvents
 * returns the rows that match a serial number, host IP and upload type together, mapping each
 * column by position onto UploadedDeviceEvent.columnNames. insertUploadedEvent writes one row, but
 * only when both the serial number and the file name are present.
 */
package com.honeywell.his.ha.dc.framework.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.sensor.model.UploadedDeviceEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class UploadedDeviceEventDao extends BaseContentAccessor {
    public static Uri uploadedEventUri = Uri.parse("content://com.honeywell.his.ha.dc.provider.dcContentProvider/uploaded_device_event");

    public UploadedDeviceEventDao(Context mContext){
        super(mContext);
    }

    /**
     * All three values must match, and the cursor is read in the provider's default order because
     * no sort is given. No cursor gives an empty list.
     */
    public ArrayList<UploadedDeviceEvent> queryUploadedEvents(String serialNumber, String hostIp, String uploadedType){
        ContentResolver contentResolver = appContext.getContentResolver();
        Cursor cursor = contentResolver.query(uploadedEventUri, null,
                "serial_number=? AND host_ip=? AND uploaded_type=? ",
                new String[]{serialNumber, hostIp, uploadedType}, null);
        ArrayList<UploadedDeviceEvent> result = new ArrayList<UploadedDeviceEvent>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                HashMap<String, Object> deviceColumnMap = new HashMap<>();
                // With a null projection, column i is stored under
                // UploadedDeviceEvent.columnNames[i], so that array must follow the table's column
                // order. Columns that are neither integer nor string are left out.
                for (int i = 0; i < UploadedDeviceEvent.columnNames.length; i++) {
                    if(cursor.getType(i) == cursor.FIELD_TYPE_INTEGER) {
                        deviceColumnMap.put(UploadedDeviceEvent.columnNames[i], cursor.getInt(i));
                    }
                    else if(cursor.getType(i) == cursor.FIELD_TYPE_STRING) {
                        deviceColumnMap.put(UploadedDeviceEvent.columnNames[i], cursor.getString(i));
                    }
                }
                UploadedDeviceEvent device = new UploadedDeviceEvent(deviceColumnMap);
                result.add(device);
            }
            cursor.close();
        }
        return result;
    }

    public synchronized void insertUploadedEvent(UploadedDeviceEvent event){
        // Events for which StringUtil.isEmpty reports an empty serial number or file name are
        // dropped without a row. A null event throws NullPointerException here.
        if(StringUtil.isEmpty(event.getSerialNumber()) || StringUtil.isEmpty(event.getFileName())){
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("serial_number", event.getSerialNumber());
        cv.put("file_name", event.getFileName());
        cv.put("uploaded_status", event.getUploadedStatus());
        cv.put("uploaded_type", event.getUploadedType());
        cv.put("host_ip", event.getHostIp());

        insert(uploadedEventUri, cv);
    }
}
