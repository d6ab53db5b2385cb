/*
 * Maps a numeric alarm status code to a constant carrying display text, which is empty for several
 * constants and holds a line break for HIGH_HIGH; fromValue is the lookup, and the getters read
 * the stored pair.
 */
package com.honeywell.his.ha.dc.c.device.model;

import java.io.Serializable;

public enum AlarmStatus implements Serializable
{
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
    HIGH_HIGH("HIGH\r\nHIGH", 0x42),
    HIGH("HIGH", 0x43),
    LOW("", 0x44),
    LOW_LOW("", 0x45),
    STEL("STEL", 0x46),
    TWA("", 0x47),
    NEG("NEG", 0x48),
    DOSE("DOSE", 0x49),
    ALARM("ALARM", 0x5F),
    UNKNOWN("UNKNOWN", 0x00);

    private String mName;
    private int mValue;
    private AlarmStatus(String name, int value)
    {
        this.mName = name;
        this.mValue = value;
    }

    /**
     * Scans constants in declaration order and returns the first match, so 0x00 yields NO_ERROR
     * rather than UNKNOWN, and a code with no constant, such as 0x05, also yields UNKNOWN.
     */
    public static AlarmStatus fromValue(int value)
    {
        for (AlarmStatus item : values())
        {
            if (value == item.mValue)
            {
                return item;
            }
        }
        return UNKNOWN;
    }

    public String getName()
    {
        return mName;
    }

    public int getValue()
    {
        return mValue;
    }

}
