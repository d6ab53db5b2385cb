/*
 * Holds a measurement table record in an older layout, whose data is a MeasureTableList, and
 * rebuilds it from a HashMap keyed by column name. The map constructor parses the scalar columns
 * first and then decodes the data column in one of two formats, chosen by table_version. The
 * device name, device address, host and account fields have getters but no setters, and the map
 * constructor does not set them, so they stay null.
 */
package com.honeywell.his.ha.dc.c.d.n.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.honeywell.his.ha.dc.util.SerializeUtil;

import java.lang.reflect.Type;
import java.util.HashMap;

public class LegacyMeasureTable {
    private MeasureTableList data;
    private String name;
    /**
     * canEdit and hasSent start false, and the map constructor overwrites both from integer
     * columns in which any value above 0 means true.
     */
    private boolean canEdit = false;
    private boolean hasSent = false;
    private String deviceName;
    private String deviceAddress;
    private String hostIp;
    private String userAccount;
    private long time;
    private long updateTime;
    private int defaultNameIndex;
    /**
     * Defaults to 1, so a table built with the no-argument constructor is marked as the JSON
     * format that the map constructor picks for every non-zero version.
     */
    private int tableVersion = 1;

    public LegacyMeasureTable() {
    }

    public int getDefaultNameIndex() {
        return this.defaultNameIndex;
    }

    public String getHostIp() {
        return this.hostIp;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getDeviceAddress() {
        return this.deviceAddress;
    }

    public String getName() {
        return this.name;
    }

    public MeasureTableList getData() {
        return this.data;
    }

    // Falls back to the current time when no time has been set.
    public long getTime() {
        return this.time == 0L ? System.currentTimeMillis() : this.time;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public String getUserAccount() {
        return this.userAccount;
    }

    public int getTableVersion() {
        return this.tableVersion;
    }

    public boolean isHasSent() {
        return this.hasSent;
    }

    public boolean isCanEdit() {
        return this.canEdit;
    }

    public void setDefaultNameIndex(int defaultNameIndex) {
        this.defaultNameIndex = defaultNameIndex;
    }

    public void setHasSent(boolean hasSent) {
        this.hasSent = hasSent;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setData(MeasureTableList data) {
        this.data = data;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setTableVersion(int tableVersion) {
        this.tableVersion = tableVersion;
    }

    /**
     * time and update_time must be decimal strings for Long.valueOf, and can_edit, has_sent and
     * table_version must be Integer values. A missing one of these throws NumberFormatException
     * when parsed or NullPointerException when unboxed.
     */
    public LegacyMeasureTable(HashMap<String, Object> map) {
        this.setName((String) map.get("name"));
        this.setTime(Long.valueOf((String) map.get("time")));
        this.setUpdateTime(Long.valueOf((String) map.get("update_time")));
        this.setCanEdit((Integer) map.get("can_edit") > 0);
        this.setHasSent((Integer) map.get("has_sent") > 0);
        // default_name_index is the only optional column; when it is absent, the field keeps its
        // default of 0.
        Object index = map.get("default_name_index");
        if (index != null) {
            this.setDefaultNameIndex((Integer) index);
        }

        int tableVersion = (Integer) map.get("table_version");
        this.setTableVersion(tableVersion);
        // Version 0 stores a serialized object, later versions store JSON.
        if (tableVersion == 0) {
            this.setData((MeasureTableList) SerializeUtil.deserialize((String) map.get("data")));
        } else {
            // The TypeToken gives Gson MeasureTableList as the target type. Any non-zero version,
            // for example 2, takes this branch.
            Type type = new TypeToken<MeasureTableList>() {
            }.getType();
            this.setData((MeasureTableList) (new Gson()).fromJson((String) map.get("data"), type));
        }
    }

}
