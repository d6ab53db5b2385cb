/*
 * Enumerates the kinds of reading kept in SensorData's reading map. Each has a bit position, a
 * short name used for lookups and alarm-map keys, and an alias for display. fromBit and fromName
 * scan the constants and return null when nothing matches.
 */
package com.honeywell.his.ha.dc.datalog.model;

import com.honeywell.his.ha.dc.c.c.datalog.BitField;

public enum SensorReadingType implements BitField {

    /**
     * Bit 10 is not assigned, so fromBit(10) returns null.
     */
    Span(0, "Span", "Span"), Low(1, "Low", "Low Alarm"), High(2, "High", "High Alarm"), Span2(3, "Span2", "Span2"), OverRange(4, "OverRange", "Over Range"), STEL(5, "STEL",
            "STEL Alarm"), TWA(6, "TWA", "TWA Alarm"), CF(7, "CF", "Measurement Gas(CF)") ,
    LowLow(8,"LowLow","Lowlow Alarm"), HighHigh(9,"HighHigh","Hihigh Alarm"),
    Drift(11,"Drift","Drift"),
    OverLoad(12,"OverLoad","OverLoad");

    private String name;
    private int bit;
    private String mAliasName;

    SensorReadingType(final int bit, final String name,String aliasName) {
        this.bit = bit;
        this.name = name;
        this.mAliasName = aliasName;
    }

    @Override
    public int getBit() {
        return this.bit;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public static SensorReadingType fromBit(final int bit) {
        for (final SensorReadingType sensorReadingType : SensorReadingType.values()) {
            if (sensorReadingType.getBit() == bit) {
                return sensorReadingType;
            }
        }
        return null;
    }

    /**
     * Matches the short name exactly and case-sensitively, so an alias such as "Low Alarm" is not
     * found.
     */
    public static SensorReadingType fromName(final String name) {
        for (final SensorReadingType sensorReadingType : SensorReadingType.values()) {
            if (sensorReadingType.getName().equals(name)) {
                return sensorReadingType;
            }
        }
        return null;
    }

    /**
     * True for bits 0 to 6 except OverRange (bit 4), which leaves Span, Low, High, Span2, STEL and
     * TWA. CF and all higher bits are excluded.
     */
    public static boolean isParamCanBeChanged(final int bit) {
        return bit < 7 && fromBit(bit) != SensorReadingType.OverRange;
    }

    @Override
    public String getAliasName() {
        return mAliasName;
    }


}
