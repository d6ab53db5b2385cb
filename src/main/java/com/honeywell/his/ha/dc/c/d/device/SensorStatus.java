/*
 * Maps status codes from a reading frame to constants with a display label, several of which are
 * empty. fromValue scans in declaration order and falls back to UNKNOWN.
 */
package com.honeywell.his.ha.dc.c.d.device;

import java.io.Serializable;

/**
 * Define sensor status.
 */
public enum SensorStatus implements Serializable {
    // General
    NO_ERROR("No Error", 0),
    CAL("", 1),
    CAL_DUE("", 2),
    BUMP("BUMP", 3),
    BUMP_DUE("", 4),
    // Lamp
    LAMP("LAMP", 32),
    OFF("OFF", 33),
    // Circuit
    SHORT("SHORT", 34),
    BROKEN("BROKEN", 35),
    // Error
    FAIL("FAIL", 63),
    // Reading
    MAX("MAX", 64),
    OVR("", 65),
    /**
     * The label spans two lines through the embedded CR LF.
     */
    HIGH_HIGH("HIGH\r\nHIGH", 66),
    HIGH("HIGH", 67),
    LOW("", 68),
    LOW_LOW("", 69),
    STEL("STEL", 70),
    TWA("", 71),
    NEG("NEG", 72),
    DOSE("DOSE", 73),
    ALARM("ALARM", 95),
    // Unknown state
    UNKNOWN("UNKNOWN", 0x00);

    private String mName;
    private int mValue;

    SensorStatus(String name, int value) {
        mName = name;
        mValue = value;
    }

    /**
     * NO_ERROR and UNKNOWN both hold 0 and NO_ERROR comes first, so 0 yields NO_ERROR. UNKNOWN is
     * returned only for unmatched codes such as 5 or 96.
     */
    public static SensorStatus fromValue(int value) {
        for (SensorStatus status : SensorStatus.values()) {
            if (value == status.getValue()) {
                return status;
            }
        }
        return SensorStatus.UNKNOWN;
    }

    public String getName() {
        return mName;
    }

    public int getValue() {
        return mValue;
    }
}
