/*
 * Maps a sensor's two-bit data range code to whether its readings are signed: only UNSIGNED counts
 * as unsigned, so both reserved codes read as signed. Lookups by code or by status text return
 * null when nothing matches.
 */
package com.honeywell.his.ha.dc.c.c.d.k.lamlog;

import java.io.Serializable;

public enum DataRange implements Serializable {
    UNSIGNED("unsigned", 0),
    SIGNED("signed", 1),
    RESERVED_A("reserved", 2),
    RESERVED_B("reserved", 3);

    private String status;

    private int value;

    DataRange(String status, int value) {
        this.status = status;
        this.value = value;
    }

    public boolean getSign() {
        return !status.equals("unsigned");
    }

    public String getStatus() {
        return status;
    }

    public int getValue() {
        return value;
    }

    /**
     * Both reserved constants share one status text, so a lookup by that text always yields
     * RESERVED_A, the first one declared.
     */
    public static DataRange fromStatus(String status) {
        for (DataRange type : DataRange.values()) {
            if (type.getStatus().equals(status)) {
                return type;
            }
        }

        return null;
    }

    public static DataRange fromValue(int value) {
        for (DataRange type : DataRange.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }
}
