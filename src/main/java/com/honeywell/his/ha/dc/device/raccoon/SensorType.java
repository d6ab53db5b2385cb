/*
 * Maps gas sensor types to a numeric index and a name. The indices jump from 4 to 10, so lookups
 * search the constants instead of using ordinal order. Both lookups fall back to UNKNOWN with
 * index -1, and name matching is case-sensitive.
 */
package com.honeywell.his.ha.dc.device.raccoon;

public enum SensorType {
    CO(0, "CO"),
    H2S(1, "H2S"),
    O2(2, "O2"),
    LEL(3, "LEL"),
    SO2(4, "SO2"),
    CO2(10, "CO2"),

    UNKNOWN(-1, "unknown");

    private int mIndex;
    private String mSensorName;

    SensorType(int index, String name) {
        mIndex = index;
        mSensorName = name;
    }

    public static boolean isO2Sensor(short index) {
        return O2.getIndex() == index;
    }

    public static SensorType valueOfIndex(int index) {
        SensorType[] arrays = SensorType.values();
        for (int i = 0; i < arrays.length; i++) {
            SensorType type = arrays[i];
            if (type.getIndex() == index) {
                return type;
            }
        }

        return UNKNOWN;
    }

    public static SensorType valueOfName(String sensorName) {
        SensorType[] arrays = SensorType.values();
        for (int i = 0; i < arrays.length; i++) {
            SensorType type = arrays[i];
            if (type.getSensorName().equals(sensorName)) {
                return type;
            }
        }

        return UNKNOWN;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getSensorName() {
        return mSensorName;
    }

    /**
     * The setters change the shared enum constant, so the new value applies to every user and to
     * later lookups.
     */
    public void setIndex(int index) {
        mIndex = index;
    }

    public void setSensorName(String sensorName) {
        mSensorName = sensorName;
    }

}
