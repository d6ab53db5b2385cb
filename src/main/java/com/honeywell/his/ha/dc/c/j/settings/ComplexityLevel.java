/*
 * Converts the complexity setting between a string key, a localized display name and a byte value,
 * with UNKNOWN as the fallback. Both lookups scan values() in declaration order and return the
 * first match.
 */
package com.honeywell.his.ha.dc.c.j.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.StringUtil;

public enum ComplexityLevel {
    /**
     * Display names are read from string resources once, when the enum initializes, so the
     * application instance must exist by first use.
     */
    ADVANCED("0", MCSApplication.getInstance().getString(R.string.common_advanced), (byte) 0x00),
    BASIC("1", MCSApplication.getInstance().getString(R.string.common_basic), (byte)0x01),
    UNKNOWN("-1", "", (byte)0xFF);

    private String mKey;
    private String mDispName;
    private byte mValue;

    ComplexityLevel(String key, String dispName, byte value){
        this.mKey = key;
        this.mDispName = dispName;
        this.mValue = value;
    }

    public static ComplexityLevel fromKey(String key){
        if(StringUtil.isEmpty(key)){
            return UNKNOWN;
        }
        for(ComplexityLevel tu : ComplexityLevel.values()){
            if(tu.getKey().equals(key)){
                return tu;
            }
        }
        return UNKNOWN;
    }

    public static ComplexityLevel fromValue(byte value){
        for(ComplexityLevel tu : ComplexityLevel.values()){
            // The (byte)0xFF of UNKNOWN compares as -1, so any byte without a match, including
            // 0xFF, yields UNKNOWN.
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
