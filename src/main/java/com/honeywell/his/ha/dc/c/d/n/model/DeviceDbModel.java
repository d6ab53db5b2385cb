/*
 * Holds one device record as a serializable bean and converts it to and from a HashMap keyed by
 * column name, using the same keys listed in columnNames. getHashMap writes every field under its
 * column name, and the HashMap constructor reads those keys back through the setters. Any change
 * to a column name has to be made in columnNames, getHashMap and the map constructor together.
 */
package com.honeywell.his.ha.dc.c.d.n.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * DeviceDBModel
 */
public class DeviceDbModel implements Serializable {

    /**
     * The column order matches the order of keys that getHashMap writes. The array is public,
     * static and not final, so any caller can replace it or edit its entries.
     */
    public static String[] columnNames = {"_id", "name", "is_default", "user_account",
            "host_ip", "device_name", "device_address", "create_time", "update_time"};
    /**
     * Starts at -1 and keeps that value until setID or the map constructor assigns one.
     */
    private int mID = -1;
    
    private String mName;
    
    private boolean mIsDefault;
    
    private String mUserAccount;
    
    private String mHostIp;
    
    private String mDeviceName;
    
    private String mDeviceAddress;
    
    private long mCreateTime;
    
    private long mUpdateTime;
    
    public DeviceDbModel() {
        
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public String getDeviceAddress() {
        return mDeviceAddress;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public HashMap<String, Object> getHashMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("_id", mID);
        map.put("name", mName);
        // The boolean is stored as an integer, with true as 1 and false as 0, which matches the >
        // 0 test in the map constructor.
        map.put("is_default", mIsDefault ? 1 : 0);
        map.put("user_account", mUserAccount);
        map.put("host_ip", mHostIp);
        map.put("device_name", mDeviceName);
        map.put("device_address", mDeviceAddress);
        map.put("create_time", mCreateTime);
        map.put("update_time", mUpdateTime);
        return map;
    }

    public String getHostIp() {
        return mHostIp;
    }
    
    public int getID() {
        return mID;
    }
    
    public String getName() {
        return mName;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public String getUserAccount() {
        return mUserAccount;
    }

    public boolean isDefault() {
        return mIsDefault;
    }

    public void setCreateTime(long createTime) {
        mCreateTime = createTime;
    }

    public void setDefault(boolean isDefault) {
        mIsDefault = isDefault;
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
    
    public void setID(int iD) {
        mID = iD;
    }
    
    public void setName(String name) {
        mName = name;
    }

    public void setUpdateTime(long updateTime) {
        mUpdateTime = updateTime;
    }

    public void setUserAccount(String userAccount) {
        mUserAccount = userAccount;
    }
    
    /**
     * _id and is_default must be Integer values, and a missing one throws NullPointerException
     * when it is unboxed. create_time and update_time must be decimal strings for Long.valueOf:
     * "42" parses to 42, while a Long stored under those keys throws ClassCastException. Any
     * positive is_default, such as 2, reads as true.
     */
    public DeviceDbModel(HashMap<String, Object> map) {
        setID((Integer) map.get("_id"));
        setName((String) map.get("name"));
        setDefault(((Integer) map.get("is_default")) > 0);
        setUserAccount((String) map.get("user_account"));
        setHostIp((String) map.get("host_ip"));
        setDeviceName((String) map.get("device_name"));
        setDeviceAddress((String) map.get("device_address"));
        setCreateTime(Long.valueOf((String) map.get("create_time")));
        setUpdateTime(Long.valueOf((String) map.get("update_time")));
    }
    
}
