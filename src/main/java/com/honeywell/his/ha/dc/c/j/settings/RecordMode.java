/*
 * Maps the auto, manual and off recording modes among a string key, a localized display name and a
 * byte value, where each key is the decimal text of its byte. Lookups by key or by byte scan in
 * declaration order and return UNKNOWN when nothing matches.
 */
package com.honeywell.his.ha.dc.c.j.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.StringUtil;

public enum RecordMode {
    /**
     * Display names come from MCSApplication string resources when the enum first loads and keep
     * that locale afterwards.
     */
    AUTO("0", MCSApplication.getInstance().getString(R.string.auto), (byte) 0),
    MANUAL("1", MCSApplication.getInstance().getString(R.string.manual), (byte) 1),
    OFF("2", MCSApplication.getInstance().getString(R.string.off), (byte) 2),
    UNKNOWN("-1", "", (byte) -1);

    private String mKey;
    private String mDispName;
    private byte mValue;

    RecordMode(String key, String dispName, byte value) {
        this.mKey = key;
        this.mDispName = dispName;
        this.mValue = value;
    }

    public static RecordMode fromKey(String key) {
        RecordMode item = UNKNOWN;
        if (StringUtil.isEmpty(key)) {
            return item;
        }

        for (RecordMode e : RecordMode.values()) {
            if (e.getKey().equals(key)) {
                item = e;
                break;
            }
        }

        return item;
    }

    public static RecordMode fromValue(byte value) {
        RecordMode item = UNKNOWN;

        for (RecordMode i : RecordMode.values()) {
            // Numeric compare after unboxing; for example (byte) 2 yields OFF.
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
