/*
 * Persists site profiles, each a DeviceProfile, in a content provider table with an _id key and an
 * is_default flag. saveSiteId writes a profile through the inherited insert. The query methods
 * read rows back by position into a map keyed by DeviceProfile.columnNames. Lookups by id or name
 * return the first matching row, getAllSiteIds returns every row, and getDefaultSiteName reads
 * only the name column of a default row.
 */
package com.honeywell.his.ha.dc.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.honeywell.his.ha.dc.c.d.n.model.DeviceProfile;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SiteIdDao extends BaseContentAccessor {

    public static Uri siteIdUri = Uri
            .parse("content://com.honeywell.his.ha.dc.provider.dcContentProvider/site_id_table");


    public SiteIdDao(Context context) {
        super(context);
    }


    /**
     * The int id is turned into a string for the selection argument; if no row matches, nothing is
     * deleted.
     */
    public synchronized void deleteSiteId(int siteId) {
        appContext.getContentResolver().delete(siteIdUri, "_id=?",
                new String[]{siteId + ""});
    }

    public synchronized void saveSiteId(DeviceProfile siteIdObj) {
        // A profile with an empty name is not saved.
        if (StringUtil.isEmpty(siteIdObj.getName())) {
            return;
        } else {
            ContentValues siteIdValues = new ContentValues();

            int id = siteIdObj.getID();
            // An id of -1 leaves _id out of the values, so the row is inserted without an explicit
            // key; any other id is written as given.
            if (id != -1) {
                siteIdValues.put("_id", id);
            }
            siteIdValues.put("name", siteIdObj.getName());
            siteIdValues.put("is_default", siteIdObj.isDefault());
            siteIdValues.put("user_account", siteIdObj.getUserAccount());
            siteIdValues.put("host_ip", siteIdObj.getHostIp());
            siteIdValues.put("device_name",siteIdObj.getDeviceName());
            siteIdValues.put("device_address",siteIdObj.getDeviceAddress());
            siteIdValues.put("create_time", siteIdObj.getCreateTime());
            siteIdValues.put("update_time",siteIdObj.getUpdateTime());

            insert(siteIdUri, siteIdValues);
        }
    }

    public List<DeviceProfile> getAllSiteIds() {
        List<DeviceProfile> siteIdList = new ArrayList<>();

        Cursor c = appContext.getContentResolver().query(siteIdUri, null, null,
                null, null);
        if (c != null) {
            while (c.moveToNext()) {
                HashMap<String, Object> values = new HashMap<String, Object>();

                // Values are taken by cursor position, so DeviceProfile.columnNames must follow
                // the table's column order. Cells that are neither INTEGER nor STRING are left out
                // of the map.
                for (int i = 0; i < DeviceProfile.columnNames.length; i++) {
                    if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                        values.put(DeviceProfile.columnNames[i], c.getInt(i));
                    } else if (c.getType(i) == Cursor.FIELD_TYPE_STRING) {
                        values.put(DeviceProfile.columnNames[i], c.getString(i));
                    }
                }
                siteIdList.add(new DeviceProfile(values));
            }

            c.close();
        }

        return siteIdList;
    }

    /**
     * Falls back to "--" when no row has is_default equal to 1 or the query returns null. When
     * several rows are marked default, the first one returned wins.
     */
    public synchronized String getDefaultSiteName() {
        String defaultSitename = "--";
        Cursor c = appContext
                .getContentResolver()
                .query(siteIdUri, new String[]{"name"}, "is_default=? ",
                        new String[]{"1"}, null);
        if (c != null) {
            if (c.moveToNext()) {
                defaultSitename = c.getString(0);
            }
            c.close();
        }
        return defaultSitename;
    }

    public DeviceProfile getSiteIdById(int siteId) {
        DeviceProfile siteIdObj = null;

        Cursor c = appContext.getContentResolver().query(siteIdUri, null,
                "_id=?", new String[]{siteId + ""}, null);
        if (c != null) {
            // Only the first matching row is read; no match returns null.
            if (c.moveToNext()) {
                HashMap<String, Object> values = new HashMap<String, Object>();

                for (int i = 0; i < DeviceProfile.columnNames.length; i++) {
                    if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                        values.put(DeviceProfile.columnNames[i], c.getInt(i));
                    } else if (c.getType(i) == Cursor.FIELD_TYPE_STRING) {
                        values.put(DeviceProfile.columnNames[i], c.getString(i));
                    }
                }

                siteIdObj = new DeviceProfile(values);
            }

            c.close();
        }
        return siteIdObj;
    }

    public DeviceProfile getSiteIdByName(String siteName) {
        DeviceProfile siteIdObj = null;

        Cursor c = appContext.getContentResolver().query(siteIdUri, null, "name=?", new String[]{siteName}, null);
        if (c != null) {
            // When several rows share the name, only the first one returned is read; no match
            // returns null.
            if (c.moveToNext()) {
                HashMap<String, Object> values = new HashMap<String, Object>();

                for (int i = 0; i < DeviceProfile.columnNames.length; i++) {
                    if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                        values.put(DeviceProfile.columnNames[i], c.getInt(i));
                    } else if (c.getType(i) == Cursor.FIELD_TYPE_STRING) {
                        values.put(DeviceProfile.columnNames[i], c.getString(i));
                    }
                }

                siteIdObj = new DeviceProfile(values);
            }

            c.close();
        }
        return siteIdObj;
    }

}
