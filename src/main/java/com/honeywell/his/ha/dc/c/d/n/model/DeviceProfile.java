package com.honeywell.his.ha.dc.c.d.n.model;

import java.io.Serializable;
import java.util.HashMap;

public class DeviceProfile implements Serializable {
  /**
   * Same keys, in the same order, as getHashMap writes; the first entry is the "_id" key from
   * getSiteId.
   */
  public static String[] columnNames = {
      getSiteId(), "name", "is_default", "user_account", "host_ip", "device_name",
      "device_address", "create_time", "update_time"
  };

  private long mCreateTime;
  private String mDeviceAddress;
  private String mDeviceName;
  private String mHostIp;
  /**
   * Stays -1 until setID or the map constructor assigns an ID.
   */
  private int mID = -1;
  private boolean mIsDefault;
  private String mName;
  private long mUpdateTime;
  private String mUserAccount;

  public DeviceProfile() {
    this.mIsDefault = false;
  }

  /**
   * "_id" and "is_default" must hold non-null Integers, or unboxing throws; create_time and
   * update_time must be decimal strings, or Long.valueOf throws NumberFormatException.
   */
  public DeviceProfile(HashMap<String, Object> paramHashMap) {
    setID( (Integer) paramHashMap.get(getSiteId()));
    setName((String) paramHashMap.get("name"));
    // Any positive value means default, so 2 counts as true and 0 or -1 as false.
    if ((Integer) paramHashMap.get("is_default") > 0) {
      setDefault(true);
    } else {
      setDefault(false);
    }
    setUserAccount((String) paramHashMap.get("user_account"));
    setHostIp((String) paramHashMap.get("host_ip"));
    setDeviceName((String) paramHashMap.get("device_name"));
    setDeviceAddress((String) paramHashMap.get("device_address"));
    setCreateTime(Long.valueOf((String) paramHashMap.get("create_time")).longValue());
    setUpdateTime(Long.valueOf((String) paramHashMap.get("update_time")).longValue());
  }

  public long getCreateTime() {
    return this.mCreateTime;
  }

  public String getDeviceAddress() {
    return this.mDeviceAddress;
  }

  public String getDeviceName() {
    return this.mDeviceName;
  }

  /**
   * Builds a new map on each call, with is_default as 1 or 0 and both times as Long values.
   */
  public HashMap<String, Object> getHashMap() {
    HashMap<String, Object> localHashMap = new HashMap<String, Object>();
    localHashMap.put(getSiteId(), Integer.valueOf(this.mID));
    localHashMap.put("name", this.mName);
    localHashMap.put("is_default", Integer.valueOf(this.mIsDefault ? 1 : 0));
    localHashMap.put("user_account", this.mUserAccount);
    localHashMap.put("host_ip", this.mHostIp);
    localHashMap.put("device_name", this.mDeviceName);
    localHashMap.put("device_address", this.mDeviceAddress);
    localHashMap.put("create_time", Long.valueOf(this.mCreateTime));
    localHashMap.put("update_time", Long.valueOf(this.mUpdateTime));
    return localHashMap;
  }

  public String getHostIp() {
    return this.mHostIp;
  }

  public int getID() {
    return this.mID;
  }

  public String getName() {
    return this.mName;
  }

  public long getUpdateTime() {
    return this.mUpdateTime;
  }

  public String getUserAccount() {
    return this.mUserAccount;
  }

  public boolean isDefault() {
    return this.mIsDefault;
  }

  public void setCreateTime(long paramLong) {
    this.mCreateTime = paramLong;
  }

  public void setDefault(boolean paramBoolean) {
    this.mIsDefault = paramBoolean;
  }

  public void setDeviceAddress(String paramString) {
    this.mDeviceAddress = paramString;
  }

  public void setDeviceName(String paramString) {
    this.mDeviceName = paramString;
  }

  public void setHostIp(String paramString) {
    this.mHostIp = paramString;
  }

  public void setID(int paramInt) {
    this.mID = paramInt;
  }

  public void setName(String paramString) {
    this.mName = paramString;
  }

  public void setUpdateTime(long paramLong) {
    this.mUpdateTime = paramLong;
  }

  public void setUserAccount(String paramString) {
    this.mUserAccount = paramString;
  }

  /**
   * Column key for the profile ID, shared by columnNames, the map constructor and getHashMap.
   */
  public static String getSiteId() {
    return "_id";
  }
}
