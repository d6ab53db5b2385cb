/*
 * Maps a numeric power-on mode to a constant holding the shared "Power Mode" heading, a
 * description and the code. fromValue converts a code back to its constant, and a code outside 0
 * to 4 becomes UNKOWN.
 */
package com.honeywell.his.ha.dc.gas.alarm;

public enum PowerOnMode {
    /**
     * Code 0 is a reported mode meaning power-on failed; it is not the fallback.
     */
    POWER_ON_FAILED("Power Mode", "Failed to power on", 0),
    POWER_ON_NORMAL("Power Mode", "Normal power on", 1),
    POWER_ON_TO_DIAGNOSTIC_MODE("Power Mode", "Power on to diagnostic mode", 2),
    POWER_ON_BY_AC_CHARGER("Power Mode", "Power on by AC charger", 3),
    POWER_ON_TO_GLANCE_MODE("Power Mode", "Power on to glance mode", 4),
    UNKOWN("Power Mode", "", -1);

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

    PowerOnMode(String name, String content, int value) {

        this.mName = name;
        this.mContent = content;
        this.mValue = value;
    }
    /**
     * For example, 3 yields POWER_ON_BY_AC_CHARGER, while -1 or any unlisted code yields UNKOWN,
     * whose content is empty.
     */
    public static PowerOnMode fromValue(int v) {
        final PowerOnMode[] modes = PowerOnMode.values();
        for (PowerOnMode mode : modes) {
            if (mode.getValue() == v) {
                return mode;
            }
        }
        return UNKOWN;
    }
}
