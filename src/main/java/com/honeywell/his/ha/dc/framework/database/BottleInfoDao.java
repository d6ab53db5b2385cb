/*
 * Stores gas bottle records and remote calibration results in two tables behind one content
 * provider, and reads them back as GasBottle and CalibrationRecord objects. Writes build
 * ContentValues from the model's getters, turn list fields into JSON text with Gson, and pass them
 * to the inherited insert. Reads query every column and fill a map keyed by the matching
 * column-name array, which the model's map constructor then takes. The column arrays must list
 * columns in the same order the provider returns them, since values are matched by position.
 */
package com.honeywell.his.ha.dc.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.honeywell.his.ha.dc.calibration.model.CalibrationRecord;
import com.honeywell.his.ha.dc.calibration.model.GasBottle;
import com.honeywell.his.ha.dc.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BottleInfoDao extends BaseContentAccessor {

    public static Uri bottleInfoUri = Uri
            .parse("content://com.honeywell.his.ha.dc.provider.dcContentProvider/bottle_info_table");

    public static Uri remoteCalResultUri = Uri
            .parse("content://com.honeywell.his.ha.dc.provider.dcContentProvider/remote_cal_result_table");

    /**
     * Position i names the column at cursor index i when the whole table is queried, so reordering
     * either side shifts every value onto the wrong key.
     */
    public static String[] bottleInfoColumns = new String[]{"bottle_index", "name",
            "due_date", "gas_data", "due_date_year", "due_date_month",
            "due_date_day"};

    public static String[] remoteCalResultColumns = new String[]{"result_time", "record_result",
            "data", "report_time", "device_address",
            "device_model_number", "device_sn", "device_name"};

    public BottleInfoDao(Context context) {
        super(context);
    }

    /**
     * Builds one delete per bottle, matched on bottle_index, and applies them all in a single
     * batch; an empty list gives an empty batch. A failure is logged at ERROR level and not
     * rethrown, and the method returns true in every case.
     */
    public synchronized boolean deleteBottleInfos(List<GasBottle> bottleInfoList) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        for (GasBottle bottleInfo : bottleInfoList) {
            operations.add(ContentProviderOperation
                    .newDelete(bottleInfoUri)
                    .withSelection("bottle_index =? ",
                            new String[]{bottleInfo.getIndex()}).build());
        }
        try {
            appContext.getContentResolver().applyBatch(
                    "com.honeywell.his.ha.dc.provider.dcContentProvider",
                    operations);
        } catch (Exception e) {
            Log.d(Log.LogLevel.ERROR, "BottleInfo", "deleteBottleInfoTableData exception = " + e.toString());
        }
        return true;
    }

    /**
     * A null bottle is ignored. The gas list is stored as one JSON string in gas_data, and the due
     * date is kept both whole and split into year, month and day columns.
     */
    public synchronized void saveBottleInfo(GasBottle bottleInfo) {
        if (bottleInfo == null) {
            return;
        } else {
            ContentValues values = new ContentValues();
            values.put("bottle_index", bottleInfo.getIndex());
            values.put("name", bottleInfo.getBottleName());
            values.put("due_date", bottleInfo.getDueData());
            Gson gson = new Gson();
            values.put("gas_data", gson.toJson(bottleInfo.getGasList()));
            values.put("due_date_year", bottleInfo.getYear());
            values.put("due_date_month", bottleInfo.getMonth());
            values.put("due_date_day", bottleInfo.getDay());

            insert(bottleInfoUri, values);
        }
    }

    public List<GasBottle> getBottleInfos()
    {
        List<GasBottle> BottleInfoList = new ArrayList<>();

        Cursor c = appContext.getContentResolver().query(bottleInfoUri, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                HashMap<String, Object> values = new HashMap<>();

                // Only INTEGER and STRING cells are copied, so a NULL or otherwise typed cell
                // leaves its key out of the map. Integers are read with getInt, so a stored value
                // beyond int range would be truncated.
                for (int i = 0; i < bottleInfoColumns.length; i++) {
                    if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                        values.put(bottleInfoColumns[i], c.getInt(i));
                    } else if (c.getType(i) == Cursor.FIELD_TYPE_STRING) {
                        values.put(bottleInfoColumns[i], c.getString(i));
                    }
                }
                BottleInfoList.add(new GasBottle(values));
            }

            // The cursor is closed only after every row is read; if the query returns null, an
            // empty list comes back.
            c.close();
        }

        return BottleInfoList;
    }

    /**
     * Ignores null. The final time is stored in its String form and the calibration type list as a
     * JSON string in data, the same way bottle gas lists are stored.
     */
    public synchronized void saveRemoteCalResult(CalibrationRecord record) {
        if (record == null) {
            return;
        } else {
            ContentValues values = new ContentValues();
            values.put("result_time", String.valueOf(record.getFinalTime()));
            values.put("record_result", record.getFinalResult());

            Gson gson = new Gson();
            String calTypeList = gson.toJson(record.getCalTypeList());
            values.put("data", calTypeList);

            values.put("report_time", record.getReportTime());
            values.put("device_address", record.getDeviceAddress());
            values.put("device_model_number", record.getDeviceModelNumber());
            values.put("device_sn", record.getDeviceSn());
            values.put("device_name", record.getDeviceName());

            insert(remoteCalResultUri, values);
        }
    }

    public List<CalibrationRecord> getRemoteCalResults()
    {
        List<CalibrationRecord> remoteCalResultList = new ArrayList<>();

        Cursor c = appContext.getContentResolver().query(remoteCalResultUri, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                HashMap<String, Object> values = new HashMap<>();

                // Uses the same positional mapping as for bottles, here against
                // remoteCalResultColumns.
                for (int i = 0; i < remoteCalResultColumns.length; i++) {
                    if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                        values.put(remoteCalResultColumns[i], c.getInt(i));
                    } else if (c.getType(i) == Cursor.FIELD_TYPE_STRING) {
                        values.put(remoteCalResultColumns[i], c.getString(i));
                    }
                }
                remoteCalResultList.add(new CalibrationRecord(values));
            }

            c.close();
        }

        return remoteCalResultList;
    }
}
