/*
 * Enumerates five sensor kinds, each with a byte index 0 to 4 and a display name, and resolves a
 * kind from either value. Both getMode lookups return null rather than a default when nothing
 * matches, so callers must check the result.
 */
package com.honeywell.his.ha.dc.core.config.model.sensor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public enum SensorType implements Serializable {
    PID106(0, "PID106"),
    PID98(1, "PID98"),
    PID117(2, "PID117"),
    LEL(3, "LEL"),
    CUSTOM(4, "CUSTOM");

    private byte mIndex;
    private String mTypeName;

    SensorType(int index, String typeName) {
        mIndex = (byte)index;
        mTypeName = typeName;
    }

    /**
     * The int argument is compared with the widened byte index, so only 0 through 4 match; 5 or -1
     * gives null.
     */
    public static SensorType getMode(int index) {
        for (SensorType type : SensorType.values()) {
            if (type.mIndex == index) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns the names in declaration order, CUSTOM included, in a new list on each call.
     */
    public static List<String> getTypeNames() {
        List<String> names = new ArrayList<>();
        for (SensorType type : SensorType.values()) {
            names.add(type.mTypeName);
        }
        return names;
    }

    public byte getIndex() {
        return mIndex;
    }

    public String getTypeName() {
        return mTypeName;
    }

    /**
     * Exact, case-sensitive match, so "pid106" or null gives null.
     */
    public static SensorType getMode(String typeName) {
        for (SensorType type : SensorType.values()) {
            if (type.mTypeName.equals(typeName)) {
                return type;
            }
        }
        return null;
    }

    public static int getTotalCount() {
        return SensorType.values().length;
    }

}
