/*
 * Holds one measurement table record whose payload is a SensorData, along with a name, times, a
 * type, marked and created flags, device details and a format version. The HashMap constructor
 * rebuilds a record from a map keyed by column name: it parses the scalar columns and then decodes
 * the data column with either SerializeUtil or Gson, depending on table_version. MeasureTableList
 * keeps these records in its list.
 */
package com.honeywell.his.ha.dc.c.d.n.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.honeywell.his.ha.dc.util.SerializeUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * MeasureTable
 */
public class MeasureTable implements Serializable {

    /**
     * A fixed serialVersionUID stops Java serialization from computing one from the shape of the
     * class, so editing the class does not by itself change the value.
     */
    private static final long serialVersionUID = -7725517906276596605L;

    private String mName;

    private long mTime;

    private long mUpdateTime;

    private int mType;

    private boolean isMarked;

    private boolean isCreated;

    /**
     * This should be SensorData, not MeasureTableList
     */
    private SensorData mData;

    private String mDeviceName;

    private int mDefaultNameIndex;

    private String mUserAccount;

    private String mHostIp;

    private String mDeviceAddress;

    /**
     * Defaults to 1, which the map constructor treats as JSON; only 0 selects the serialized
     * format.
     */
    private int mTableVersion = 1;

    public MeasureTable() {
    }

    public SensorData getData() {
        return mData;
    }

    public int getDefaultNameIndex() {
        return mDefaultNameIndex;
    }

    public String getDeviceAddress() {
        return mDeviceAddress;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getHostIp() {
        return mHostIp;
    }

    public String getName() {
        return mName;
    }

    public int getTableVersion() {
        return mTableVersion;
    }

    public long getTime() {
        return mTime;
    }

    public int getType() {
        return mType;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public String getUserAccount() {
        return mUserAccount;
    }

    public boolean isCreated() {
        return isCreated;
    }

    public boolean isMarked() {
        return isMarked;
    }

    public void setCreated(boolean isCreated) {
        this.isCreated = isCreated;
    }

    public void setData(SensorData data) {
        mData = data;
    }

    public void setDefaultNameIndex(int defaultNameIndex) {
        mDefaultNameIndex = defaultNameIndex;
    }

    public void setDeviceAddress(String deviceAddress) {
        mDeviceAddress = deviceAddress;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public void setHostIp(String hostIp) {
        mHostIp = hostIp;
    }

    public void setMarked(boolean isMarked) {
        this.isMarked = isMarked;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setTableVersion(int tableVersion) {
        mTableVersion = tableVersion;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setUpdateTime(long updateTime) {
        mUpdateTime = updateTime;
    }

    public void setUserAccount(String userAccount) {
        mUserAccount = userAccount;
    }

    /**
     * Reads create_time, not time, into mTime, and both time columns must be decimal strings.
     * type, isMarked, isCreated, default_name_index and table_version must all be Integer values;
     * unlike in LegacyMeasureTable, a missing default_name_index throws NullPointerException here.
     * user_account, host_ip and device_address are not read, so those fields stay null.
     */
    public MeasureTable(HashMap<String, Object> map) {
        setName((String) map.get("name"));
        setTime(Long.valueOf((String) map.get("create_time")));
        setUpdateTime(Long.valueOf((String) map.get("update_time")));
        setType((Integer) map.get("type"));
        // Any positive value marks the table: 1 gives true and 0 gives false.
        setMarked((Integer) map.get("isMarked") > 0);
        setCreated((Integer) map.get("isCreated") > 0);
        setDeviceName((String) map.get("device_name"));
        setDefaultNameIndex((Integer) map.get("default_name_index"));
        int tableVersion = (Integer) map.get("table_version");
        setTableVersion(tableVersion);
        // Version 0 stores a serialized object, later versions store JSON.
        if (tableVersion == 0) {
            setData((SensorData) SerializeUtil.deserialize((String) map
                    .get("data")));
        } else {
            // The TypeToken gives Gson SensorData as the target type, and the explicit type
            // argument on fromJson returns the result as a SensorData without a cast.
            Type type = new TypeToken<SensorData>() {
            }.getType();
            setData((new Gson()).<SensorData>fromJson((String) map
                    .get("data"), type));
        }
    }
}
