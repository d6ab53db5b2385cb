/*
 * Names the bit positions of sensor status flags, each with a short name and a display alias, and
 * maps a bit number or short name back to its constant.
 */
package com.honeywell.his.ha.dc.c.c.d.rae;

import com.honeywell.his.ha.dc.c.c.datalog.BitField;

public enum SensorInfo implements BitField {
    Span(0,"Span","Span"),
    Low(1,"Low","Low Alarm"),
    High(2,"High","High Alarm"),
    Span2(3,"Span2","Span2"),
    OverRange(4,"OverRange","Over Range"),
    STEL(5,"STEL","STEL Alarm"),
    TWA(6,"TWA","TWA Alarm"),
    CF(7,"CF","Measurement Gas(CF)"),
    LowLow(8,"LowLow","Lowlow Alarm"),
    HighHigh(9,"HighHigh","Hihigh Alarm"),
    Drift(11,"Drift","Drift"),
    OverLoad(12,"OverLoad","OverLoad");

    SensorInfo(int bit, String name,String aliasName) {
        this.bit = bit;
        Name = name;
        mAliasName = aliasName;
    }

    /**
     * No constant uses bit 10 or any bit above 12, so those return null, as does any negative bit.
     */
    public static SensorInfo fromBit(int bit) {
        for (SensorInfo sensorInfo : values()) {
            if (sensorInfo.getBit() == bit) {
                return sensorInfo;
            }
        }
        return null;
    }

    public static SensorInfo fromName(String name) {
        for (SensorInfo sensorInfo : values()) {
            // Matches the short name only: "High" gives High, but the alias "High Alarm" returns
            // null.
            if (sensorInfo.getName().equals(name)) {
                return sensorInfo;
            }
        }
        return null;
    }

    public static boolean isParamCanBeChanged(int bit) {
        // Bits 7 and up give false, and so does bit 4 through OverRange. Every other bit below 7
        // gives true, including 0 to 3, 5, 6 and negative values.
        if (bit >= 7) {
            return false;
        } else if (SensorInfo.fromBit(bit) == OverRange) {
            return false;
        }

        return true;
    }

    @Override
    public String getAliasName(){
        return mAliasName;
    }

    @Override
    public int getBit() {
        return bit;
    }

    @Override
    public String getName() {
        return Name;
    }

    private int bit;
    private String Name;
    private String mAliasName;
}
