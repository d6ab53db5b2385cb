/*
 * Reads and writes the inspector table through the content provider. Each row is turned into a
 * DeviceDbModel via a map from column name to value. Reads walk DeviceDbModel.columnNames by index
 * over an all-columns cursor, so that array's order must match the table's column order. save goes
 * through BaseContentAccessor.insert, which the provider turns into a replace.
 */
package com.honeywell.his.ha.dc.framework.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.honeywell.his.ha.dc.c.d.n.model.DeviceDbModel;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Access to the inspector table.
 */
public class InspectorDao extends BaseContentAccessor {

    /**
     * A plain table URI, which the provider matches as code 1, so every query here covers the
     * whole table.
     */
    public static Uri contentUri = Uri.parse("content://com.honeywell.his.ha.dc.provider.dcContentProvider/inspector_table");

    public InspectorDao(Context context) {
        super(context);
    }

    public synchronized List<DeviceDbModel> getAll() {
        List<DeviceDbModel> list = new ArrayList<DeviceDbModel>();
        ContentResolver contentResolver = appContext.getContentResolver();
        String sql = null;
        String[] selectionArgs = null;
        // With no selection, every row is returned in table order.
        Cursor cursor = contentResolver.query(contentUri, null, sql, selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                // Only INTEGER and TEXT values are copied. NULL or other column types are left out
                // of the map entirely.
                for (int columnIndex = 0; columnIndex < DeviceDbModel.columnNames.length; columnIndex++) {
                    if (cursor.getType(columnIndex) == Cursor.FIELD_TYPE_INTEGER) {
                        map.put(DeviceDbModel.columnNames[columnIndex], cursor.getInt(columnIndex));
                    } else if (cursor.getType(columnIndex) == Cursor.FIELD_TYPE_STRING) {
                        map.put(DeviceDbModel.columnNames[columnIndex], cursor.getString(columnIndex));
                    }
                }
                list.add(new DeviceDbModel(map));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    public synchronized String getDefaultName() {
        // Returns "--" when no row has is_default equal to 1; when several do, the first row the
        // cursor yields wins.
        String defaultName = "--";
        ContentResolver contentResolver = appContext.getContentResolver();
        String[] columns = new String[]{"name"};
        String selection = "is_default=? ";
        String[] selectionArgs = new String[]{"1"};
        Cursor cursor = contentResolver.query(contentUri, columns, selection, selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                defaultName = cursor.getString(0);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return defaultName;
    }

    public DeviceDbModel getById(int id) {
        DeviceDbModel model = null;
        ContentResolver contentResolver = appContext.getContentResolver();
        String selection = "_id=?";
        String[] selectionArgs = new String[]{"" + id};
        // Looks the row up by an _id selection on the table URI rather than a row URI; returns
        // null when no row matches.
        Cursor cursor = contentResolver.query(contentUri, null, selection, selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                for (int i = 0; i < DeviceDbModel.columnNames.length; i++) {
                    if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                        map.put(DeviceDbModel.columnNames[i], cursor.getInt(i));
                    } else if (cursor.getType(i) == Cursor.FIELD_TYPE_STRING) {
                        map.put(DeviceDbModel.columnNames[i], cursor.getString(i));
                    }
                }

                model = new DeviceDbModel(map);

            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return model;
    }

    public DeviceDbModel getByName(String name) {
        DeviceDbModel model = null;
        ContentResolver contentResolver = appContext.getContentResolver();
        String selection = "name=?";
        String[] selectionArgs = new String[]{name};
        // A null name makes the provider see a null selection argument and return null, so this
        // method then returns null.
        Cursor cursor = contentResolver.query(contentUri, null, selection, selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                for (int i = 0; i < DeviceDbModel.columnNames.length; i++) {
                    if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                        map.put(DeviceDbModel.columnNames[i], cursor.getInt(i));
                    } else if (cursor.getType(i) == Cursor.FIELD_TYPE_STRING) {
                        map.put(DeviceDbModel.columnNames[i], cursor.getString(i));
                    }
                }

                model = new DeviceDbModel(map);

            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return model;
    }


    public synchronized void save(DeviceDbModel model) {
        // Models with an empty name are skipped without error.
        if (StringUtil.isEmpty(model.getName())) {
            return;
        }
        ContentValues values = new ContentValues();
        // An ID of -1 leaves _id out so that AUTOINCREMENT assigns one; any other ID makes the
        // provider's replace overwrite the row with that _id.
        if (model.getID() != -1) {
            values.put("_id", Integer.valueOf(model.getID()));
        }
        values.put("name", model.getName());
        // SQLite binds the Boolean as 1 or 0, which getDefaultName's is_default match on "1"
        // relies on.
        values.put("is_default", Boolean.valueOf(model.isDefault()));
        values.put("user_account", model.getUserAccount());
        values.put("host_ip", model.getHostIp());
        values.put("device_name", model.getDeviceName());
        values.put("device_address", model.getDeviceAddress());
        // Times go in as longs, but the columns are TEXT, so SQLite stores them as decimal text.
        values.put("create_time", Long.valueOf(model.getCreateTime()));
        values.put("update_time", Long.valueOf(model.getUpdateTime()));
        this.insert(contentUri, values);
    }

    public synchronized void deleteById(int id) {
        ContentResolver contentResolver = appContext.getContentResolver();
        String selection = "_id=?";
        String[] selectionArgs = new String[]{"" + id};
        // Deleting an _id that matches no row is not an error; nothing is returned to the caller.
        contentResolver.delete(contentUri, selection, selectionArgs);
    }

}
