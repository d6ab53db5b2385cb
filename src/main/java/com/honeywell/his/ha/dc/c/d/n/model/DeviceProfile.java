/*
 * Describes a saved device profile and converts it to and from a string-keyed map whose keys match
 * columnNames. The map constructor reads and casts each key, and getHashMap writes the same keys
 * back. The id key comes from getSiteId, so the column list and both conversions share one source
 * for it.
 */
package com.honeywell.his.ha.dc.c.d.n.model;

import java.io.Serializable;
import java.util.HashMap;

public class DeviceProfile implements Serializable {
  /**
   * These names follow getHashMap's put order, and the first entry is computed by getSiteId when
   * the class loads.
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
   * The id stays -1 until setID or the map constructor assigns one.
   */
  private int mID = -1;
  private boolean mIsDefault;
  private String mName;
  private long mUpdateTime;
  private String mUserAccount;

  public DeviceProfile() {
    this.mIsDefault = false;
  }

  public DeviceProfile(HashMap<String, Object> map) {
    // The unboxing cast throws NullPointerException if the id key is absent and ClassCastException
    // if its value is not an Integer.
    setID( (Integer) map.get(getSiteId()));
    setName((String) map.get("name"));
    // Any positive Integer means default, so 1 or 5 give true while 0 or -1 give false.
    if ((Integer) map.get("is_default") > 0) {
      setDefault(true);
    } else {
      setDefault(false);
    }
    setUserAccount((String) map.get("user_account"));
    setHostIp((String) map.get("host_ip"));
    setDeviceName((String) map.get("device_name"));
    setDeviceAddress((String) map.get("device_address"));
    // Each time must arrive as a decimal string, e.g. "1500" becomes 1500L, and non-numeric text
    // makes Long.valueOf throw NumberFormatException.
    setCreateTime(Long.valueOf((String) map.get("create_time")).longValue());
    setUpdateTime(Long.valueOf((String) map.get("update_time")).longValue());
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

  public HashMap<String, Object> getHashMap() {
    HashMap<String, Object> map = new HashMap<String, Object>();
    map.put(getSiteId(), Integer.valueOf(this.mID));
    map.put("name", this.mName);
    // The flag is stored as 1 or 0, which the map constructor's positive check reads back as true
    // or false.
    map.put("is_default", Integer.valueOf(this.mIsDefault ? 1 : 0));
    map.put("user_account", this.mUserAccount);
    map.put("host_ip", this.mHostIp);
    map.put("device_name", this.mDeviceName);
    map.put("device_address", this.mDeviceAddress);
    map.put("create_time", Long.valueOf(this.mCreateTime));
    map.put("update_time", Long.valueOf(this.mUpdateTime));
    return map;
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

  public void setCreateTime(long createTime) {
    this.mCreateTime = createTime;
  }

  public void setDefault(boolean isDefault) {
    this.mIsDefault = isDefault;
  }

  public void setDeviceAddress(String deviceAddress) {
    this.mDeviceAddress = deviceAddress;
  }

  public void setDeviceName(String deviceName) {
    this.mDeviceName = deviceName;
  }

  public void setHostIp(String hostIp) {
    this.mHostIp = hostIp;
  }

  public void setID(int id) {
    this.mID = id;
  }

  public void setName(String name) {
    this.mName = name;
  }

  public void setUpdateTime(long updateTime) {
    this.mUpdateTime = updateTime;
  }

  public void setUserAccount(String userAccount) {
    this.mUserAccount = userAccount;
  }

  public static String getSiteId() {
    return "_id";
  }
}
