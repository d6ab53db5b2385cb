/*
 * Converts the log start type, the first LOG_MODE value, between its string key, byte code and
 * English display name: 0 Auto, 1 Manual, 2 Snapshot. fromKey and fromValue scan the constants in
 * declaration order and return UNKNOWN, coded -1, when nothing matches; fromKey also does so for a
 * null or empty key.
 */
package com.honeywell.his.ha.dc.c.j.settings;

import com.honeywell.his.ha.dc.util.StringUtil;

public enum LogStartType {
    AUTO("0", "Auto", (byte) 0),
    MANUAL("1", "Manual", (byte) 1),
    SNAPSHOT("2", "Snapshot", (byte) 2),
    UNKNOWN("-1", "", (byte) -1);


    private String mKey;
    private String mDispName;
    private byte mValue;

    LogStartType(String key, String dispName, byte value) {
        mKey = key;
        mDispName = dispName;
        mValue = value;
    }

    public static LogStartType fromKey(String key) {
        if (StringUtil.isEmpty(key)) {
            return UNKNOWN;
        }

        LogStartType[] resArr = values();
        for (int i = 0; i < resArr.length; ++i) {
            if (resArr[i].getKey().equals(key)) {
                return resArr[i];
            }
        }

        return UNKNOWN;
    }

    public static LogStartType fromValue(byte value) {
        LogStartType[] resArr = values();
        for (int i = 0; i < resArr.length; ++i) {
            // The Byte is unboxed and compared numerically, so fromValue((byte) 5) returns
            // UNKNOWN.
            if (resArr[i].getByteValue() == value) {
                return resArr[i];
            }
        }

        return UNKNOWN;
    }

    public String getDispName() {
        return mDispName;
    }

    public String getKey() {
        return mKey;
    }

    public Object getValue() {
        return getByteValue();
    }

    public Byte getByteValue() {
        return mValue;
    }
}
