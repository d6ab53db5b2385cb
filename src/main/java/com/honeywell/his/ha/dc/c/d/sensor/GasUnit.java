/*
 * Maps gas measurement units to a display name and a numeric code, with lookup by either key that
 * falls back to UNKNOWN. Both lookups scan in declaration order and return the first match, so a
 * repeated name or code resolves to the earlier constant. getUnits lists every name in declaration
 * order, repeats and "Unknown" included.
 */
package com.honeywell.his.ha.dc.c.d.sensor;

import com.honeywell.his.ha.dc.core.device.ModelType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public enum GasUnit implements ModelType, Serializable {
    PPM("ppm", 0),
    MG_M3("mg/m³", 1),
    UMOL_MOL("\u00b5mol/mol", 2),
    _VOL("%VOL", 3),
    _LEL("%LEL", 4),
    PER_LEL("%LEL", 39),
    PER_VOL("%VOL", 40),
    UMOL_MOL_2("\u00b5mol/mol", 49),
    /**
     * UNKNOWN shares code 0 with PPM, so fromValue(0) returns PPM; in the same way
     * fromName("%LEL") returns _LEL, never PER_LEL.
     */
    UNKNOWN("Unknown", 0);

    private String mName;
    private int mValue;

    GasUnit(String name, int value) {
        mName = name;
        mValue = value;
    }

    public static GasUnit fromName(String name) {
        for (GasUnit item : values()) {
            // equals is called on the argument, so a null name throws NullPointerException.
            if (name.equals(item.mName)) {
                return item;
            }
        }
        return UNKNOWN;
    }

    public static GasUnit fromValue(int value) {
        for (GasUnit item : values()) {
            if (value == item.mValue) {
                return item;
            }
        }
        return UNKNOWN;
    }

    public static List<String> getUnits() {
        ArrayList<String> units = new ArrayList<String>();
        GasUnit[] items = values();
        for (GasUnit item : items) {
            units.add(item.getName());
        }
        return units;
    }

    @Override
    public String getName() {
        return mName;
    }

    public int getValue() {
        return mValue;
    }
}
