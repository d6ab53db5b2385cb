/*
 * Lists measurement and alarm kinds, each tied to a bit index, a short name and a longer display
 * alias exposed through BitField. Static lookups find a constant by bit or by short name, and
 * isParamCanBeChanged decides from a bit index alone whether that kind's parameter may be edited.
 */
package com.honeywell.his.ha.dc.c.c.d.k.lamlog;

import com.honeywell.his.ha.dc.c.c.datalog.BitField;

public enum MeasurementType implements BitField {

    Span(0, "Span", "Span"),
    Low(1, "Low", "Low Alarm"),
    High(2, "High", "High Alarm"),
    Span2(3, "Span2", "Span2"),
    OverRange(4, "OverRange", "Over Range"),
    STEL(5, "STEL", "STEL Alarm"),
    TWA(6, "TWA", "TWA Alarm"),
    CF(7, "CF", "Measurement Gas(CF)"),
    LowLow(8, "LowLow", "Lowlow Alarm"),
    HighHigh(9, "HighHigh", "Hihigh Alarm"),
    /**
     * Bit 10 (0xA) has no constant, so fromBit(10) returns null.
     */
    Drift(0xB, "Drift", "Drift"),
    OverLoad(0xC, "OverLoad", "OverLoad");

    private String mAliasName;
    private int bit;
    private String Name;

    MeasurementType(int index, String name,String aliasName) {
        this.bit = index;
        this.Name = name;
        this.mAliasName = aliasName;
    }

    public static MeasurementType fromBit(int index) {
        MeasurementType[] types = MeasurementType.values();
        for (MeasurementType type : types) {
            if (type.getBit() == index) {
                return type;
            }
        }
        return null;
    }

    /**
     * Matches the short name, not the alias, case-sensitively; null when nothing matches.
     */
    public static MeasurementType fromName(String name) {
        MeasurementType[] types = MeasurementType.values();
        for (MeasurementType type : types) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Any index of 7 or more is refused; below that, only OverRange (4) is refused. For example 3
     * gives true, 4 false and 9 false. A negative index finds no constant, so it is not OverRange
     * and gives true.
     */
    public static boolean isParamCanBeChanged(int index) {
        if (index >= 7) {
            return false;
        } else if(MeasurementType.fromBit(index) == MeasurementType.OverRange) {
            return false;
        } else {
            return true;
        }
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
        return Name;
    }

}
