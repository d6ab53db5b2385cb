/*
 * Maps the two date orderings among a string key, a localized display name and a byte value, with
 * UNKNOWN as the fallback for lookups that match nothing. Display names are resolved once through
 * MCSApplication when the enum first loads.
 */
package com.honeywell.his.ha.dc.c.j.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.StringUtil;

public enum DateFormat {
    DATE_FORMAT_0("0", MCSApplication.getInstance().getString(R.string.format_d_m_y), (byte) 0),
    DATE_FORMAT_1("1", MCSApplication.getInstance().getString(R.string.format_m_d_y), (byte) 1),
    UNKNOWN("-1", "", (byte) -1);

    private String mKey;
    private String mDispName;
    private byte mValue;

    DateFormat(String key, String dispName, byte value) {
        this.mKey = key;
        this.mDispName = dispName;
        this.mValue = value;
    }

    public static DateFormat fromKey(String key) {
        DateFormat item = UNKNOWN;
        // An empty key returns UNKNOWN at once; any other key without a match, such as "2", also
        // ends as UNKNOWN after the scan.
        if (StringUtil.isEmpty(key)) {
            return item;
        }

        for (DateFormat e : DateFormat.values()) {
            if (e.getKey().equals(key)) {
                item = e;
                break;
            }
        }

        return item;
    }

    public static DateFormat fromValue(byte value) {
        DateFormat item = UNKNOWN;

        for (DateFormat i : DateFormat.values()) {
            // The boxed Byte unboxes for a numeric compare: (byte) 1 yields DATE_FORMAT_1, and
            // (byte) -1 yields UNKNOWN.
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
