/*
 * Converts the memory-full action, the second LOG_MODE value, between its string key, byte code
 * and English display name: 0 Stop, 1 Wraparound. fromKey and fromValue scan the constants in
 * declaration order and return UNKNOWN, coded -1, when nothing matches; fromKey also does so for a
 * null or empty key.
 */
package com.honeywell.his.ha.dc.c.j.settings;

import com.honeywell.his.ha.dc.util.StringUtil;

public enum MemoryFullAction {
    STOP("0", "Stop", (byte) 0),
    WRAPAROUND("1", "Wraparound", (byte) 1),
    UNKNOWN("-1", "", (byte) -1);


    private String mKey;
    private String mDispName;
    private byte mValue;

    MemoryFullAction(String key, String dispName, byte value) {
        mKey = key;
        mDispName = dispName;
        mValue = value;
    }

    public static MemoryFullAction fromKey(String key) {
        if (StringUtil.isEmpty(key)) {
            return UNKNOWN;
        }

        MemoryFullAction[] resArr = values();
        for (int i = 0; i < resArr.length; ++i) {
            if (resArr[i].getKey().equals(key)) {
                return resArr[i];
            }
        }

        return UNKNOWN;
    }

    public static MemoryFullAction fromValue(byte value) {
        MemoryFullAction[] resArr = values();
        for (int i = 0; i < resArr.length; ++i) {
            // The Byte is unboxed and compared numerically, so fromValue((byte) 2) returns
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
