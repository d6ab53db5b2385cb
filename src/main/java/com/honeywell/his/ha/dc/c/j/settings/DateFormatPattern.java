/*
 * Maps three date-pattern orderings among a string key, a fixed pattern name and a byte value.
 * Unlike the resource-backed enums in this package, the names are plain literals, so no
 * application context is needed to load it.
 */
package com.honeywell.his.ha.dc.c.j.settings;

import com.honeywell.his.ha.dc.util.StringUtil;

public enum DateFormatPattern {
    /**
     * Key "0" here means month first, while key "0" in DateFormat means day first, so keys cannot
     * be swapped between the two enums.
     */
    DATE_FORMAT_MM_DD_YYYY("0", "mm_dd_yyyy", (byte) 0),
    DATE_FORMAT_DD_MM_YYYY("1", "dd_mm_yyyy", (byte) 1),
    DATE_FORMAT_YYYY_MM_DD("2", "yyyy_mm_dd", (byte) 2),
    UNKNOWN("-1", "", (byte) -1);

    private String mKey;
    private String mDispName;
    private byte mValue;

    DateFormatPattern(String key, String dispName, byte value) {
        this.mKey = key;
        this.mDispName = dispName;
        this.mValue = value;
    }

    public static DateFormatPattern fromKey(String key) {
        DateFormatPattern item = UNKNOWN;
        if (StringUtil.isEmpty(key)) {
            return item;
        }

        for (DateFormatPattern e : DateFormatPattern.values()) {
            if (e.getKey().equals(key)) {
                item = e;
                break;
            }
        }

        return item;
    }

    public static DateFormatPattern fromValue(byte value) {
        DateFormatPattern item = UNKNOWN;

        for (DateFormatPattern i : DateFormatPattern.values()) {
            // Numeric compare after unboxing; (byte) 2 yields DATE_FORMAT_YYYY_MM_DD, and any
            // unlisted byte yields UNKNOWN.
            if (i.getByteValue() == value) {
                item = i;
                break;
            }
        }

        return item;
    }

    public String getDispName() {
        return mDispName;
    }

    public String getKey() {
        return this.mKey;
    }

    public Object getValue() {
        return getByteValue();
    }

    public Byte getByteValue() {
        return this.mValue;
    }
}
