/*
 * Maps a numeric status code to a constant carrying a display label; fromValue scans the constants
 * in declaration order and falls back to UNKNOWN.
 */
package com.honeywell.his.ha.dc.c.d.sensor;

import java.io.Serializable;

public enum SensorStatus implements Serializable {
    NO_ERROR("No Error", 0x00000000),

    CAL("", 0x00000001),
    CAL_DUE("", 0x00000002),
    BUMP("BUMP", 0x00000003),
    BUMP_DUE("", 0x00000004),

    LAMP("LAMP", 0x00000020),
    OFF("OFF", 0x00000021),
    SHORT("SHORT", 0x00000022),
    BROKEN("BROKEN", 0x00000023),

    FAIL("FAIL", 0x0000003F),
    MAX("MAX", 0x00000040),
    OVR("", 0x00000041),

    HIGH_HIGH("HIGH\r\nHIGH", 0x00000042),
    HIGH("HIGH", 0x00000043),
    LOW("", 0x00000044),
    LOW_LOW("", 0x00000045),

    STEL("STEL", 0x00000046),
    TWA("", 0x00000047),

    NEG("NEG", 0x00000048),
    DOSE("DOSE",0x00000049),

    ALARM("ALARM", 0x0000005F),

    /**
     * Shares code 0 with NO_ERROR, which is declared first, so fromValue(0) yields NO_ERROR and
     * UNKNOWN is returned only as the fallback.
     */
    UNKNOWN( "UNKNOWN", 0x00000000);

    private String mName;
    private int mValue;

    SensorStatus(String name, int value) {
        mName = name;
        mValue = value;
    }

    /**
     * A byte argument is sign-extended, so codes from 0x80 up arrive negative and map to UNKNOWN.
     */
    public static SensorStatus fromValue(int value) {
        for (SensorStatus type : SensorStatus.values()) {
            if (value == type.getValue()) {
                return type;
            }
        }

        return UNKNOWN;
    }

    public String getName() {
        return mName;
    }

    public int getValue(){
        return mValue;
    }
}
