/*
 * Converts the reset-mode setting, auto reset or latch, between a string key, a localized display
 * name and a byte value, falling back to UNKNOWN. Both lookups walk values() in declaration order.
 */
package com.honeywell.his.ha.dc.c.j.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.StringUtil;

public enum ResetMode {
    /**
     * Display text is fetched from resources only when the enum class initializes and is not
     * refreshed afterwards.
     */
    AUTO_RESET("0", MCSApplication.getInstance().getString(R.string.common_auto_reset), (byte)0x00),
    LATCH("1", MCSApplication.getInstance().getString(R.string.common_latch), (byte)0x01),
    UNKNOWN("-1", "", (byte)0xFF);

    private String mKey;
    private String mDispName;
    private byte mValue;

    ResetMode(String key, String dispName, byte value){
        this.mKey = key;
        this.mDispName = dispName;
        this.mValue = value;
    }

    public static ResetMode fromKey(String key){
        // A null or empty key skips the scan; a key such as "2" that matches no constant also ends
        // at UNKNOWN.
        if(StringUtil.isEmpty(key)){
            return UNKNOWN;
        }
        for(ResetMode tu : ResetMode.values()){
            if(tu.getKey().equals(key)){
                return tu;
            }
        }
        return UNKNOWN;
    }

    public static ResetMode fromValue(byte value){
        for(ResetMode tu : ResetMode.values()){
            if(tu.getByteValue().byteValue() == value){
                return tu;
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
