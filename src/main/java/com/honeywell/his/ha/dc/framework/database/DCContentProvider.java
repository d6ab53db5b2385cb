/*
 * Exposes the app's SQLite tables through one content provider authority. For each table, the
 * plain path matches code 1 (whole table) and the /# path matches code 2 (single row). The table
 * itself is taken from the first path segment, not from the match code. Query, update and delete
 * add a rowid condition for code 2 and AND it with any caller selection, while insert always
 * performs a replace. The DatabaseHelper fetched in onCreate serves every operation.
 */
package com.honeywell.his.ha.dc.framework.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.honeywell.his.ha.dc.util.StringUtil;

/**
 * Content provider over the app database. Match code 1 addresses a whole table, 2 a single row by rowid.
 */
public class DCContentProvider extends ContentProvider {

    /**
     * All tables share the two codes, so the matcher only tells a table from a row. Adding a table
     * means registering both its plain and its /# path here.
     */
    public static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.honeywell.his.ha.dc.provider.dcContentProvider", "runtime_data_table", 1);
        uriMatcher.addURI("com.honeywell.his.ha.dc.provider.dcContentProvider", "runtime_data_table/#", 2);
        uriMatcher.addURI("com.honeywell.his.ha.dc.provider.dcContentProvider", "user", 1);
        uriMatcher.addURI("com.honeywell.his.ha.dc.provider.dcContentProvider", "user/#", 2);
        uriMatcher.addURI("com.honeywell.his.ha.dc.provider.dcContentProvider", "paired_device", 1);
        uriMatcher.addURI("com.honeywell.his.ha.dc.provider.dcContentProvider", "paired_device/#", 2);
        uriMatcher.addURI("com.honeywell.his.ha.dc.provider.dcContentProvider", "user_profile_info", 1);
        uriMatcher.addURI("com.honeywell.his.ha.dc.provider.dcContentProvider", "user_profile_info/#", 2);
        uriMatcher.addURI("com.honeywell.his.ha.dc.provider.dcContentProvider", "uploaded_device_event", 1);
        uriMatcher.addURI("com.honeywell.his.ha.dc.provider.dcContentProvider", "uploaded_device_event/#", 2);
        uriMatcher.addURI("com.honeywell.his.ha.dc.provider.dcContentProvider", "measurement_table", 1);
        uriMatcher.addURI("com.honeywell.his.ha.dc.provider.dcContentProvider", "measurement_table/#", 2);
        uriMatcher.addURI("com.honeywell.his.ha.dc.provider.dcContentProvider", "report_table", 1);
        uriMatcher.addURI("com.honeywell.his.ha.dc.provider.dcContentProvider", "report_table/#", 2);
        uriMatcher.addURI("com.honeywell.his.ha.dc.provider.dcContentProvider", "inspector_table", 1);
        uriMatcher.addURI("com.honeywell.his.ha.dc.provider.dcContentProvider", "inspector_table/#", 2);
        uriMatcher.addURI("com.honeywell.his.ha.dc.provider.dcContentProvider", "site_id_table", 1);
        uriMatcher.addURI("com.honeywell.his.ha.dc.provider.dcContentProvider", "site_id_table/#", 2);
        uriMatcher.addURI("com.honeywell.his.ha.dc.provider.dcContentProvider", "bottle_info_table", 1);
        uriMatcher.addURI("com.honeywell.his.ha.dc.provider.dcContentProvider", "bottle_info_table/#", 2);
        uriMatcher.addURI("com.honeywell.his.ha.dc.provider.dcContentProvider", "remote_cal_result_table", 1);
        uriMatcher.addURI("com.honeywell.his.ha.dc.provider.dcContentProvider", "remote_cal_result_table/#", 2);
        uriMatcher.addURI("com.honeywell.his.ha.dc.provider.dcContentProvider", "RTM_History_Data", 1);
        uriMatcher.addURI("com.honeywell.his.ha.dc.provider.dcContentProvider", "RTM_History_Data/#", 2);
    }

    // The table name is the URI's first path segment, for a table URI and a table/# row URI alike
    private String getTableName(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /**
     * Null until onCreate runs; every operation dereferences it.
     */
    private DatabaseHelper dbHelper = null;


    public DCContentProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleteCount = 0;
        // A null entry in selectionArgs makes delete return -1 without touching the database,
        // which differs from 0 rows deleted. The check runs before URI matching, so an unknown URI
        // with a null argument returns -1 instead of throwing.
        if (selectionArgs != null) {
            for (String ele : selectionArgs) {
                if (ele == null) {
                    return -1;
                }
            }
        }
        String tableName = getTableName(uri);
        switch (uriMatcher.match(uri)) {
            case 1:
                deleteCount = db.delete(tableName, selection, selectionArgs);
                break;
            case 2:
                // get id from uri
                long id = ContentUris.parseId(uri);
                // For .../user/5 with selection "userName=?", the where clause becomes rowid=5 and
                // (userName=?). The parentheses stop an OR in the caller's selection from escaping
                // the rowid condition.
                String where = "rowid=" + id;
                // if where is not null
                if (!StringUtil.isEmpty(selection)) {
                    where = where + " and " + "(" + selection + ")";
                }
                deleteCount = db.delete(tableName, where, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return deleteCount;
    }

    @Override
    public String getType(Uri uri) {
        // Only separates directory from item; every table shares the same MIME subtype.
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/com.honeywell.his.ha.dc";
            case 2:
                return "vnd.android.cursor.item/com.honeywell.his.ha.dc";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // record the ID of the row in the function insert
        String tableName = getTableName(uri);
        switch (uriMatcher.match(uri)) {
            case 1:
                // replace inserts the row, or first deletes any row that conflicts on a primary or
                // unique key. It returns -1 on error, and that value is appended to the URI as it
                // is.
                long id = db.replace(tableName, null, values);
                return ContentUris.withAppendedId(uri, id);
            case 2:
                // For a row URI, the id in the path plays no part in the write; only the values
                // decide the row. The last segment is then swapped for the new rowid, so
                // .../user/5 becomes .../user/12 when replace returns 12.
                long id2 = db.replace(tableName, null, values);
                String baseUri = uri.toString();
                return Uri.parse(baseUri.substring(0, baseUri.lastIndexOf("/") + 1) + id2);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        // create an instance of the database
        dbHelper = DatabaseHelper.getInstance(getContext());
        // Returning true reports the provider as loaded; the database file opens only on the first
        // getWritableDatabase or getReadableDatabase call.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String tableName = getTableName(uri);
        // Unlike delete and update, a null selection argument makes query return null instead of a
        // cursor, so callers must null-check the result.
        if (selectionArgs != null) {
            for (String ele : selectionArgs) {
                if (ele == null) {
                    return null;
                }
            }
        }
        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                // The caller owns the returned cursor and must close it.
                cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 2:
                // Get row ID
                long id = ContentUris.parseId(uri);
                // Same rowid and selection combination as in delete; for example,
                // .../report_table/3 reads only the row with rowid 3.
                String where = "rowid=" + id;
                if (!StringUtil.isEmpty(selection)) {
                    where = where + " and " + "(" + selection + ")";
                }
                cursor = db.query(tableName, projection, where, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updateCount = 0;
        // Same null-argument rule as delete: -1 means no update was attempted.
        if (selectionArgs != null) {
            for (String ele : selectionArgs) {
                if (ele == null) {
                    return -1;
                }
            }
        }
        String tableName = getTableName(uri);
        switch (uriMatcher.match(uri)) {
            case 1:
                // Returns the number of rows changed; for code 2 this is at most 1, since rowid is
                // unique.
                updateCount = db.update(tableName, values, selection, selectionArgs);
                break;
            case 2:
                // Get rows in the ID
                long id = ContentUris.parseId(uri);
                String where = "rowid=" + id;
                // if where is not null
                if (!StringUtil.isEmpty(selection)) {
                    where = where + " and " + "(" + selection + ")";
                }
                updateCount = db.update(tableName, values, where, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return updateCount;
    }
}
