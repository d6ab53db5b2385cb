/*
 * Maps a status code from a sensor reading to a named status with a display label, and falls back
 * to UNKNOWN for codes that are not listed.
 */
package com.honeywell.his.ha.dc.core.device.bwultra;

import java.io.Serializable;

public enum SensorStatus implements Serializable {
    NO_ERROR("No Error", 0x00),
    CAL("", 0x01),
    CAL_DUE("", 0x02),
    BUMP("BUMP", 0x03),
    BUMP_DUE("", 0x04),

    LAMP("LAMP", 0x20),
    OFF("OFF", 0x21),
    SHORT("SHORT", 0x22),
    BROKEN("BROKEN", 0x23),

    FAIL("FAIL", 0x3F),

    MAX("MAX", 0x40),
    OVR("", 0x41),
    /**
     * This label spans two lines through its CR LF pair.
     */
    HIGH_HIGH("HIGH\r\nHIGH", 0x42),
    HIGH("HIGH", 0x43),
    LOW("", 0x44),
    LOW_LOW("", 0x45),
    STEL("STEL", 0x46),
    TWA("", 0x47),
    NEG("NEG", 0x48),
    DOSE("DOSE", 0x49),
    ALARM("ALARM", 0x5F),

    /**
     * UNKNOWN shares code 0 with NO_ERROR, which is declared first, so fromValue(0) returns
     * NO_ERROR and UNKNOWN comes only from the fallback.
     */
    UNKNOWN("UNKNOWN", 0);

    private String mName;
    private int mValue;

    private SensorStatus(final String name, final int value) {
        mName = name;
        mValue = value;
    }

    public static SensorStatus fromValue(int sensorStatusValue) {
        for (SensorStatus status: values()) {
            if (sensorStatusValue == status.mValue) {
                return status;
            }
        }
        return UNKNOWN;
    }

    public String getName() {
        return mName;
    }

    public int getValue() {
        return mValue;
    }
}
