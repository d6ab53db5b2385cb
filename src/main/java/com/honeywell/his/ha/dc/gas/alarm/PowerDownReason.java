/*
 * Maps a numeric power-down reason to a constant holding a shared heading, a description and the
 * code, and maps codes back through fromValue. Codes 0 to 2 are declared, and anything else
 * resolves to UNKOWN.
 */
package com.honeywell.his.ha.dc.gas.alarm;

public enum PowerDownReason {
    /**
     * Code 0 is a declared reason, kept apart from UNKOWN, which only marks a code outside the
     * table.
     */
    POWER_OFF_UNKOWN("Power down reason", "Unkown", 0),
    POWER_OFF_NORMAL("Power down reason", "Normal power off", 1),
    POWER_OFF_LOW_BATTERY("Power down reason", "Low battery", 2),
    UNKOWN("Power down reason", "", -1);

    public String getName() {
        return mName;
    }

    public String getContent() {
        return mContent;
    }

    public int getValue() {
        return mValue;
    }

    private String mName;
    private String mContent;
    private int mValue;

    PowerDownReason(String name, String content, int value) {

        this.mName = name;
        this.mContent = content;
        this.mValue = value;
    }
    /**
     * For example, 2 yields POWER_OFF_LOW_BATTERY, and 5 yields UNKOWN with an empty description.
     */
    public static PowerDownReason fromValue(int v) {
        final PowerDownReason[] reasons = PowerDownReason.values();
        for (PowerDownReason reason : reasons) {
            if (reason.getValue() == v) {
                return reason;
            }
        }
        return UNKOWN;
    }
}
