/*
 * Describes each sensor slot by a position, a type code, a display name and its selectable unit
 * strings. Lookups by position or type return UNKNOWN when nothing matches. getUnitItems builds
 * name and units pairs for every known sensor. The setters change the enum constant itself, so a
 * change is seen by every user of that constant for the rest of the process.
 */
package com.honeywell.his.ha.dc.c.profile.config.sensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum SensorUnitType {
    VOC(0, 1, "VOC", Arrays.asList("ppm", "mg/m3", "umol/mol")),
    EC(1, 2, "EC", Arrays.asList("ppm", "mg/m3", "umol/mol")),
    CO2(2, 5, "CO2", Arrays.asList("ppm", "%", "Auto")),
    TEMPERATURE(3, 6, "Temperature", Arrays.asList("\u00B0C", "\u00B0F")),
    SPEED(4, 7, "Speed", Arrays.asList("m/s", "mph")),
    CURRENT(5, 8, "Current", Arrays.asList("mA", "%", "ppm")),
    /**
     * Fallback for failed lookups. Its units list is null, so callers must check for UNKNOWN
     * before reading its units.
     */
    UNKNOWN(-1, -1, "", null);

    private int mSensorPosition;
    private int mType;
    private String mName;
    private List<String> mUnits;

    SensorUnitType(int position, int type, String name, List<String> units) {
        this.mSensorPosition = position;
        this.mType = type;
        this.mName = name;
        this.mUnits = units;
    }

    /**
     * Positions run 0 to 5, so 2 gives CO2; passing -1 matches UNKNOWN itself.
     */
    public static SensorUnitType fromSensorPosition(int position) {
        for (SensorUnitType type : values()) {
            if (type.getPosition() == position) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Type codes are not contiguous (1, 2, 5, 6, 7, 8), so 5 gives CO2 while 3 or 4 gives UNKNOWN.
     */
    public static SensorUnitType fromSensorType(int type) {
        for (SensorUnitType unitType : values()) {
            if (unitType.getType() == type) {
                return unitType;
            }
        }
        return UNKNOWN;
    }

    /**
     * Produces six items in declaration order. Each item holds the constant's own units list, not
     * a copy, and the lists from Arrays.asList cannot grow or shrink.
     */
    public static List<UnitItem> getUnitItems() {
        List<SensorUnitType.UnitItem> units = new ArrayList<>();

        SensorUnitType[] arr = SensorUnitType.values();
        for (SensorUnitType unitType : arr) {
            if (unitType == UNKNOWN) {
                continue;
            }
            UnitItem item = new UnitItem(unitType.getName(), unitType.getUnits());
            units.add(item);
        }
        return units;
    }

    public String getName() {
        return mName;
    }

    public int getPosition() {
        return mSensorPosition;
    }

    public int getType() {
        return mType;
    }

    public List<String> getUnits() {
        return mUnits;
    }

    /**
     * Renaming a constant also changes which display name later getUnitItems calls report.
     */
    public void setName(String mName) {
        this.mName = mName;
    }

    public void setPosition(int mSensorPosition) {
        this.mSensorPosition = mSensorPosition;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public void setUnits(List<String> mUnits) {
        this.mUnits = mUnits;
    }

    /**
     * Pairs a sensor name with its unit choices, keeping both references exactly as passed in.
     */
    public static class UnitItem {
        private String name;
        private List<String> units;

        public UnitItem(String name, List<String> units) {
            this.name = name;
            this.units = units;
        }

        public String getName() {
            return name;
        }

        public List<String> getUnits() {
            return units;
        }
    }
}
