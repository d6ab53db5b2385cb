/*
 * Enumerates reading types by numeric code, short name and longer alias, with lookups by code or
 * by name. Code 0xA has no constant, so fromBit(0xA) returns null.
 */
package com.honeywell.his.ha.dc.c.alarm.threshold;

import com.honeywell.his.ha.dc.c.c.datalog.BitField;

public enum SensorReadingType implements BitField {


    Span(0x0, "Span", "Span"),
    Low(0x1, "Low", "Low Alarm"),
    High(0x2, "High", "High Alarm"),
    Span2(0x3, "Span2", "Span2"),
    OverRange(0x4, "OverRange", "Over Alarm"),
    STEL(0x5, "STEL", "STEL Alarm"),
    TWA(0x6, "TWA", "TWA Alarm"),
    CF(0x7, "CF", "Measurement Gas(CF)"),
    LowLow(0x8, "LowLow", "Lowlow Alarm"),
    HighHigh(0x9, "HighHigh", "Hihigh Alarm"),
    Drift(0xB, "Drift", "Drift"),
    OverLoad(0xC, "OverLoad", "OverLoad");

    private int bit;
    private String name;
    private String mAliasName;

    SensorReadingType(int bit, String name, String aliasName) {
        this.bit = bit;
        this.name = name;
        mAliasName = aliasName;
    }

    public static SensorReadingType fromBit(int bit) {
        for (SensorReadingType reading : SensorReadingType.values()) {
            if (reading.getBit() == bit) {
                return reading;
            }
        }
        return null;
    }

    /**
     * Matches the short name exactly and case-sensitively, not the alias: "High" finds High, while
     * "High Alarm" or null yields null.
     */
    public static SensorReadingType fromName(String name) {
        for (SensorReadingType reading : SensorReadingType.values()) {
            if (reading.getName().equals(name)) {
                return reading;
            }
        }
        return null;
    }

    /**
     * True for any code below 7 except OverRange's 4, which covers Span, Low, High, Span2, STEL
     * and TWA; CF (7) and every later code return false.
     */
    public static boolean isParamCanBeChanged(int readingType) {
        if (readingType < 7 && SensorReadingType.fromBit(readingType) != OverRange) {
            return true;
        }
        return false;
    }

    @Override
    public String getAliasName() {
        return mAliasName;
    }

    @Override
    public int getBit() {
        return bit;
    }

    @Override
    public String getName() {
        return name;
    }

}
