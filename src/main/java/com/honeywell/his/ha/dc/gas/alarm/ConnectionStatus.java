/*
 * Maps a numeric connection state to a labelled constant and back. Only 0 and 2 are declared, so
 * fromValue turns 1 or any other unlisted value into UNKOWN.
 */
package com.honeywell.his.ha.dc.gas.alarm;

public enum ConnectionStatus {
    STATUS_NOT_CONNECTED("Not Connected", 0),
    STATUS_PAIRED("Paired", 2),
    UNKOWN("", -1);

    private String mStatus;

    public int getValue() {
        return mValue;
    }

    private int mValue;

    ConnectionStatus(String status,int value) {
        this.mStatus = status;
        this.mValue = value;
    }
    public String getStatus() {
        return mStatus;
    }
    /**
     * Scans values() in order and returns the first constant whose value equals the argument.
     */
    public static ConnectionStatus fromValue(int value) {
        final ConnectionStatus[] statuses = ConnectionStatus.values();
        for (ConnectionStatus status : statuses) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return UNKOWN;
    }
}
