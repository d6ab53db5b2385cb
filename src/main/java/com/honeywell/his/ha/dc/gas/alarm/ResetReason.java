/*
 * Maps a numeric reset reason to a labelled constant and back. fromValue returns the matching
 * constant for 0 to 2, and UNKOWN otherwise.
 */
package com.honeywell.his.ha.dc.gas.alarm;

public enum ResetReason {
    // 0 - unknown
    //1 - watchdog reset
    //2 - request firmware upgrade
    RESET_REASON_UNKOWN("Unkown", 0),
    RESET_REASON_WATCHDOG_RESET("Watchdog Reset", 1),
    RESET_REASON_REQUEST_FIRMWARE_UPGRADE("Request irmware Upgrade", 2),
    /**
     * Fallback for codes outside the table, kept apart from RESET_REASON_UNKOWN, which is the
     * reported code 0.
     */
    UNKOWN("",-1);

    private String mResetReason;

    public String getResetReason() {
        return mResetReason;
    }

    public int getValue() {
        return mValue;
    }
    private int mValue;

    ResetReason(String operation,int value) {
        this.mResetReason = operation;
        this.mValue = value;
    }
    /**
     * For example, 1 yields RESET_REASON_WATCHDOG_RESET, and 4 yields UNKOWN.
     */
    public static ResetReason fromValue(int value) {
        final ResetReason[] reasons = ResetReason.values();
        for (ResetReason reason : reasons) {
            if (reason.getValue() == value) {
                return reason;
            }
        }
        return UNKOWN;
    }
}
