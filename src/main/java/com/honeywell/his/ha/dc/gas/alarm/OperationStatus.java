/*
 * Maps a numeric flag telling whether an operation ran to a labelled constant and back. fromValue
 * gives NOT_PERFORMED for 0, Performed for 1 and UNKOWN for any other value.
 */
package com.honeywell.his.ha.dc.gas.alarm;

public enum OperationStatus {
    NOT_PERFORMED("Skipped", 0),Performed("Performed", 1), UNKOWN("", -1);

    public String getOperation() {
        return mOperation;
    }

    public int getValue() {
        return mValue;
    }

    private String mOperation;
    private int mValue;

    OperationStatus(String operation,int value) {
        this.mOperation = operation;
        this.mValue = value;
    }
    /**
     * Scans values() in declaration order and returns the first match.
     */
    public static OperationStatus fromValue(int value) {
        final OperationStatus[] statuses = OperationStatus.values();
        for (OperationStatus status : statuses) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return UNKOWN;
    }
}
