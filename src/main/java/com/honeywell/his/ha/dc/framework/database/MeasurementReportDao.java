/*
 * Reads and writes two content-provider tables, one of measurements and one of reports, through
 * the app's content resolver. Each query turns a cursor row into a map keyed by the static
 * column-name arrays, builds a MeasureTable or LegacyMeasureTable from it, and calls
 * fillSensorData for rows whose table_version is 0. Batch deletes and flag updates go through
 * applyBatch with every exception swallowed. Measurement rows are matched by name plus create_time
 * and report rows by name plus time, the same values the insert methods write from getName and
 * getTime.
 */
package com.honeywell.his.ha.dc.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.honeywell.his.ha.dc.c.d.n.model.LegacyMeasureTable;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeasurementReportDao extends BaseContentAccessor {
    public static Uri measurementUri = Uri.parse("content://com.honeywell.his.ha.dc.provider.dcContentProvider/measurement_table");
    /**
     * Queries pass a null projection and map cursor column i to entry i here, so this order must
     * match the table's own column order; a moved column would land under the wrong key.
     */
    public static String[] measurementColumnNames = {
            "name",
            "create_time",
            "update_time",
            "type",
            "data",
            "isMarked",
            "isCreated",
            "user_account",
            "host_ip",
            "device_name",
            "device_address",
            "default_name_index",
            "table_version"
    };


    public static Uri reportUri = Uri.parse("content://com.honeywell.his.ha.dc.provider.dcContentProvider/report_table");
    /**
     * Mapped by position in queryReports exactly like measurementColumnNames, so it must follow
     * the report table's column order.
     */
    public static String[] reportColumnNames = {
            "name",
            "time",
            "update_time",
            "data",
            "can_edit",
            "has_sent",
            "user_account",
            "host_ip",
            "device_name",
            "device_address",
            "default_name_index",
            "table_version"
    };

    public MeasurementReportDao(Context mContext){
        super(mContext);
    }

    /**
     * Removes rows of both tables whose update_time is below the cutoff, with the cutoff bound as
     * its decimal text, so 1000 becomes "1000". The two deletes run as separate batches, so a
     * failure in the measurement batch is swallowed and the report delete still runs.
     */
    public void deleteOlderThan(long time){
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(measurementUri)
                .withSelection("update_time <?", new String[] {time+""}).build());
        try {
            appContext.getContentResolver().applyBatch("com.honeywell.his.ha.dc.provider.dcContentProvider", operations);
        }
        catch (Exception ex){
            // swallow
        }

        // Clearing the shared list keeps the measurement delete from being sent again with the
        // report delete.
        operations.clear();
        operations.add(ContentProviderOperation.newDelete(reportUri)
                .withSelection("update_time <?", new String[] {time+""}).build());
        try {
            appContext.getContentResolver().applyBatch("com.honeywell.his.ha.dc.provider.dcContentProvider", operations);
        }
        catch (Exception ex){
            // swallow
        }
    }

    /**
     * Builds one delete per item and sends them as a single batch. Failures are swallowed, so the
     * caller cannot tell whether any rows went. A null list throws NullPointerException in the
     * loop.
     */
    public synchronized void deleteMeasurements(List<MeasureTable> measurementTableList){
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        for(MeasureTable item: measurementTableList){
            // getTime is matched against create_time because insertMeasurement stores getTime in
            // that column.
            operations.add(ContentProviderOperation.newDelete(measurementUri)
                    .withSelection("name =?  AND create_time = ?",
                            new String[] {item.getName(), String.valueOf(item.getTime())}).build());
        }

        try {
            appContext.getContentResolver().applyBatch("com.honeywell.his.ha.dc.provider.dcContentProvider", operations);
        }
        catch (Exception ex){
            // swallow
        }
    }

    /**
     * Same as deleteMeasurements, but matches report rows on name and the time column.
     */
    public synchronized void deleteReports(List<LegacyMeasureTable> reportTableList){
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for(LegacyMeasureTable item: reportTableList){
            operations.add(ContentProviderOperation.newDelete(reportUri)
                    .withSelection("name =?  AND time = ?",
                            new String[] {item.getName(), String.valueOf(item.getTime())}).build());
        }

        try {
            appContext.getContentResolver().applyBatch("com.honeywell.his.ha.dc.provider.dcContentProvider", operations);
        }
        catch (Exception ex){
            // swallow
        }

    }


    /**
     * Null selection and arguments match every row, which comes back newest create_time first.
     */
    public List<MeasureTable> getAllMeasurements(){
        return queryMeasurements(null, null);
    }


    /**
     * Returns reports newest time first, or an empty list when the resolver gives no cursor.
     */
    public List<LegacyMeasureTable> queryReports(String selection, String[] selectionArgs){
        List<LegacyMeasureTable> result = new ArrayList<LegacyMeasureTable>();
        Cursor cursor = appContext.getContentResolver().query(reportUri, null, selection,
                selectionArgs, "time DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                HashMap<String, Object> columnMap = new HashMap<>();
                for (int i = 0; i < reportColumnNames.length; i++) {
                    // Only integer and string columns enter the map. A null, float or blob column
                    // leaves its key absent, and LegacyMeasureTable has to cope with that.
                    if(cursor.getType(i) == cursor.FIELD_TYPE_INTEGER) {
                        columnMap.put(reportColumnNames[i], cursor.getInt(i));
                    }
                    else if(cursor.getType(i) == cursor.FIELD_TYPE_STRING) {
                        columnMap.put(reportColumnNames[i], cursor.getString(i));
                    }
                }
                LegacyMeasureTable item = new LegacyMeasureTable(columnMap);
                // Version 0 reports hold nested measure tables, and each of them gets its sensor
                // lists filled the same way queryMeasurements fills a version 0 measurement.
                if(item.getTableVersion() == 0 && item.getData().getMeasureTableData() != null) {
                    for (MeasureTable measurementTable : item.getData().getMeasureTableData()) {
                        fillSensorData(measurementTable);
                    }
                }
                result.add(item);
            }
            cursor.close();
        }
        return result;
    }
    /**
     * Returns matching measurements newest create_time first, or an empty list when the resolver
     * gives no cursor.
     */
    public List<MeasureTable> queryMeasurements(String selection, String[] selectionArgs){
        List<MeasureTable> result = new ArrayList<>();
        Cursor cursor = appContext.getContentResolver().query(measurementUri, null, selection,
                selectionArgs, "create_time DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                HashMap<String, Object> columnMap = new HashMap<>();
                for (int i = 0; i < measurementColumnNames.length; i++) {
                    if(cursor.getType(i) == cursor.FIELD_TYPE_INTEGER) {
                        columnMap.put(measurementColumnNames[i], cursor.getInt(i));
                    }
                    else if(cursor.getType(i) == cursor.FIELD_TYPE_STRING) {
                        columnMap.put(measurementColumnNames[i], cursor.getString(i));
                    }
                }
                MeasureTable item = new MeasureTable(columnMap);
                // Only version 0 rows get the sensor-list conversion. Rows with any other version
                // are returned as the constructor built them.
                if(item.getTableVersion() == 0) {
                    fillSensorData(item);
                }
                result.add(item);
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Does nothing when the item, its data or its measure data info is null. Otherwise it turns
     * the basic information and the readings into their database-model lists on the objects
     * themselves, so the caller's item is changed in place.
     */
    private void fillSensorData(MeasureTable item){
        if(item == null || item.getData() == null || item.getData().getMeasureDataInfo() == null){
            return;
        }

        // fill the db model lists
        item.getData().getBasicInformation().changeToSensorBasicInformationItemList();
        item.getData().getMeasureDataInfo().changeToSensorReadingItemDbModelList();
    }

    /**
     * Sorts by default_name_index descending and reads only the first row, so rows with indexes 3,
     * 7 and 5 give 7. No matching rows or no cursor gives 0.
     */
    public int queryMaxMeasurementIndex(String selection, String[] selectionArgs){
        Cursor cursor = appContext.getContentResolver().query(measurementUri,
                new String[] { "default_name_index"}, selection,
                selectionArgs, "default_name_index DESC");
        int maxIndex = 0;
        if (cursor != null) {
            if(cursor.moveToNext()) {
                maxIndex = cursor.getInt(0);
            }
            cursor.close();
        }
        return maxIndex;
    }

    /**
     * Same as queryMaxMeasurementIndex but over the whole report table, with no filter.
     */
    public int queryMaxReportIndex(){
        Cursor cursor = appContext.getContentResolver().query(reportUri,
                new String[] { "default_name_index"}, null, null,
                "default_name_index DESC");
        int maxIndex = 0;
        if (cursor != null) {
            if(cursor.moveToNext()) {
                maxIndex = cursor.getInt(0);
            }
            cursor.close();
        }
        return maxIndex;
    }


    /**
     * A null item is ignored. Both times are written as decimal strings, and create_time takes
     * getTime, the value later deletes and updates match on.
     */
    public synchronized void insertMeasurement(MeasureTable item){
        if(item == null){
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("name", item.getName());
        cv.put("create_time", String.valueOf(item.getTime()));
        cv.put("update_time", String.valueOf(item.getUpdateTime()));
        cv.put("type", item.getType());
        // The data object is stored as a JSON string, with a new Gson built on each call.
        cv.put("data", new Gson().toJson(item.getData()));
        cv.put("isMarked", item.isMarked());
        cv.put("isCreated", item.isCreated());
        cv.put("user_account", item.getUserAccount());
        cv.put("host_ip", item.getHostIp());
        cv.put("device_name", item.getDeviceName());
        cv.put("device_address", item.getDeviceAddress());
        cv.put("default_name_index", item.getDefaultNameIndex());
        cv.put("table_version", item.getTableVersion());

        insert(measurementUri, cv);
    }

    /**
     * A null item is ignored. It writes getTime into the time column that deleteReports,
     * updateReportCanEdit and markReportsSent match on, and stores data as Gson JSON.
     */
    public synchronized void insertReport(LegacyMeasureTable item){
        if(item == null){
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("name", item.getName());
        cv.put("time", String.valueOf(item.getTime()));
        cv.put("update_time", String.valueOf(item.getUpdateTime()));
        cv.put("data", new Gson().toJson(item.getData()));
        cv.put("can_edit", item.isCanEdit());
        cv.put("has_sent", item.isHasSent());
        cv.put("user_account", item.getUserAccount());
        cv.put("host_ip", item.getHostIp());
        cv.put("device_name", item.getDeviceName());
        cv.put("device_address", item.getDeviceAddress());
        cv.put("default_name_index", item.getDefaultNameIndex());
        cv.put("table_version", item.getTableVersion());

        insert(reportUri, cv);
    }

    /**
     * Besides setting the flag, this moves update_time to now, so the row survives a
     * deleteOlderThan cutoff taken before this call.
     */
    public void updateMeasurementMarked(String name, long time, boolean isMarked){
        ContentValues cv = new ContentValues();
        cv.put("isMarked", isMarked);
        cv.put("update_time", String.valueOf(System.currentTimeMillis()));
        appContext.getContentResolver().update(measurementUri, cv,
                "name=? AND create_time=? ",
                new String[]{name, String.valueOf(time)});
    }

    /**
     * Sets isCreated to 1 for each listed row in one batch. Unlike updateMeasurementMarked it
     * leaves update_time unchanged, so deleteOlderThan ages these rows from their earlier
     * timestamp.
     */
    public synchronized void markMeasurementsCreated(List<MeasureTable> measurementTableList){
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for(MeasureTable item: measurementTableList){
            operations.add(ContentProviderOperation.newUpdate(measurementUri)
                    .withSelection("name =?  AND create_time = ?",
                            new String[] {item.getName(), String.valueOf(item.getTime())})
                    .withValue("isCreated", 1)
                    .build());
        }

        try {
            appContext.getContentResolver().applyBatch("com.honeywell.his.ha.dc.provider.dcContentProvider", operations);
        }
        catch (Exception ex){
            // swallow
        }
    }


    /**
     * Like updateMeasurementMarked, this also resets update_time to the current time for the
     * matched report.
     */
    public void updateReportCanEdit(String name, long time, boolean isCanEdit){
        ContentValues cv = new ContentValues();
        cv.put("can_edit", isCanEdit);
        cv.put("update_time", String.valueOf(System.currentTimeMillis()));
        appContext.getContentResolver().update(reportUri, cv,
                "name=? AND time=? ",
                new String[]{name, String.valueOf(time)});
    }

    /**
     * Sets has_sent to 1 for each listed report in one swallowed-failure batch, without touching
     * update_time.
     */
    public void markReportsSent(List<LegacyMeasureTable> reportTableList){
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for(LegacyMeasureTable item: reportTableList){
            operations.add(ContentProviderOperation.newUpdate(reportUri)
                    .withSelection("name =?  AND time = ?",
                            new String[] {item.getName(), String.valueOf(item.getTime())})
                    .withValue("has_sent", 1)
                    .build());
        }

        try {
            appContext.getContentResolver().applyBatch("com.honeywell.his.ha.dc.provider.dcContentProvider", operations);
        }
        catch (Exception ex){
            // swallow
        }
    }
}
