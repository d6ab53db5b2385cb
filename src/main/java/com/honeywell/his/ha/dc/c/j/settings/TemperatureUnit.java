/*
 * Converts the temperature-unit setting, Fahrenheit or Celsius, between a string key, a localized
 * display name and a byte value, with UNKNOWN for unmatched input. Lookups walk values() in
 * declaration order and stop at the first match.
 */
package com.honeywell.his.ha.dc.c.j.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.StringUtil;

public enum TemperatureUnit {
    /**
     * Resource strings are resolved once while the enum initializes, which requires the
     * application instance at that point.
     */
    FAHRENHEIT("0", MCSApplication.getInstance().getString(R.string.common_fahrenheit), (byte)0x00),
    CELSIUS("1", MCSApplication.getInstance().getString(R.string.common_celsius), (byte)0x01),
    UNKNOWN("-1", "", (byte)0xFF);

    private String mKey;
    private String mDispName;
    private byte mValue;

    TemperatureUnit(String key, String dispName, byte value){
        this.mKey = key;
        this.mDispName = dispName;
        this.mValue = value;
    }

    public static TemperatureUnit fromKey(String key){
        if(StringUtil.isEmpty(key)){
            return UNKNOWN;
        }
        for(TemperatureUnit tu : TemperatureUnit.values()){
            if(tu.getKey().equals(key)){
                return tu;
            }
        }
        return UNKNOWN;
    }

    public static TemperatureUnit fromValue(byte value){
        for(TemperatureUnit tu : TemperatureUnit.values()){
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

    /**
     * Returns the byte boxed as a Byte: CELSIUS gives 1 and UNKNOWN gives -1.
     */
    public Object getValue() {
        return getByteValue();
    }

    public Byte getByteValue() {
        return mValue;
    }
}
