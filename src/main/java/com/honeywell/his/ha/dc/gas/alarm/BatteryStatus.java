/*
 * Maps a numeric battery state to a constant carrying a display label and back. fromValue scans
 * the constants in declaration order and returns the first one whose value matches, falling back
 * to UNKOWN.
 */
package com.honeywell.his.ha.dc.gas.alarm;

//电池状态

public enum  BatteryStatus {
    BATTERYSTATUS_DISCHARGING("Discharging",0),
    BATTERYSTATUS_CHARGING("Charging", 1),
    BATTERYSTATUS_FULL("Full", 2),
    BATTERYSTATUS_FAULT("Fault", 2),
    UNKOWN("", -1);

    public int getValue() {
        return mValue;
    }

    private int mValue;
    private String mStatus;
    BatteryStatus(String status,int value ) {
        this.mStatus = status;
        this.mValue  = value;
    }
    public String getStatus() {
        return mStatus;
    }

    /**
     * Linear scan over values(). For example, 1 yields BATTERYSTATUS_CHARGING, and a value that no
     * constant declares, such as 7, yields UNKOWN.
     */
    public static BatteryStatus fromValue(int value) {
        final BatteryStatus[] batteryStatuss = BatteryStatus.values();
        for (BatteryStatus ta : batteryStatuss) {
            if (ta.getValue() == value) {
                return ta;
            }
        }
        return UNKOWN;
    }

    @Override
    public String toString() {
        return "BatteryStatus{" +
                "mStatus='" + mStatus + '\'' +
                ", mValue=" + mValue +
                '}';
    }
}
