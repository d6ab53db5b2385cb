/*
 * Pairs each sensor error state with a display label and an integer code, and turns a received
 * code back into a state through fromValue.
 */
package com.honeywell.his.ha.dc.sensor.gas;

import java.io.Serializable;

public enum SensorErrorCode implements Serializable {
    NO_ERROR("No Error", 0),
    CAL("CAL", 1),
    /**
     * The CR LF inside a label puts its two words on separate lines.
     */
    CAL_DUE("CAL\r\nDUE", 2),
    BUMP("BUMP", 3),
    BUMP_DUE("BUMP\r\nDUE", 4),
    LAMP("LAMP", 32),
    OFF("OFF", 33),
    SHORT("SHORT", 34),
    BROKEN("BROKEN", 35),
    FAIL("FAIL", 63),
    MAX("MAX", 64),
    OVR("OVR", 65),
    HIGH_HIGH("HIGH\r\nHIGH", 66),
    HIGH("HIGH", 67),
    LOW("LOW", 68),
    LOW_LOW("LOW\r\nLOW", 69),
    STEL("STEL", 70),
    TWA("TWA", 71),
    NEG("NEG", 72),
    DOSE("DOSE", 73),
    ALARM("ALARM", 95),
    /**
     * UNKNOWN shares code 0 with NO_ERROR, so fromValue never returns it for 0.
     */
    UNKNOWN("UNKNOWN", 0);

    private String mName;
    private int mValue;

    private SensorErrorCode(String name, int value) {
        this.mName = name;
        this.mValue = value;
    }

    public String getName() {
        return this.mName;
    }

    public int getValue() {
        return this.mValue;
    }

    /**
     * Scans values() in declaration order and returns the first match. For example, 67 gives HIGH,
     * while any code not listed, such as 5, gives UNKNOWN.
     */
    public static SensorErrorCode fromValue(int value) {
        SensorErrorCode[] sensorErrors = SensorErrorCode.values();
        for (SensorErrorCode se : sensorErrors) {
            if (value == se.getValue()) {
                return se;
            }
        }
        return UNKNOWN;
    }
}
