/*
 * Maps a numeric diagnostic flag to a constant with an operation label and back. fromValue gives
 * SKIPPED for 0, PERFORMED for 1 and UNKOWN for anything else.
 */
package com.honeywell.his.ha.dc.gas.alarm;

public enum DiagnosticStatus {
    SKIPPED("Skipped", 0),PERFORMED("Performed", 1), UNKOWN("", -1);

    public int getValue() {
        return mValue;
    }

    private int mValue;

    DiagnosticStatus(String operation,int value) {
        this.mOperation = operation;
        this.mValue = value;
    }
    public String getOperation() {
        return mOperation;
    }

    public static DiagnosticStatus fromValue(int value) {
        final DiagnosticStatus[] statuses = DiagnosticStatus.values();
        for (DiagnosticStatus status : statuses) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return UNKOWN;
    }

    /**
     * Label set by the constructor and read through getOperation.
     */
    private String mOperation;
}
