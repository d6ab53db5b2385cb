/*
 * Maps a sign flag between its text label, its numeric code 0–3 and a boolean, looking constants
 * up by label or by code.
 */
package com.honeywell.his.ha.dc.c.alarm.threshold;

import java.io.Serializable;

public enum SignStatus implements Serializable {
    unsigned_0("unsigned", 0),//无符号
    signed_1("signed", 1),//有符号
    reserved_2("reserved", 2),//保留
    reserved_3("reserved", 3);//保留
    private String status;
    private int value;

    SignStatus(String status, int value) {
        this.status = status;
        this.value = value;
    }

    /**
     * Returns the first declared match, so "reserved" always yields reserved_2; an unknown or null
     * label returns null.
     */
    public static SignStatus fromStatus(String status) {
        for(SignStatus one : SignStatus.values()) {
            if(one.getStatus().equals(status)) {
                return one;
            }
        }

        return null;
    }

    public static SignStatus fromValue(int value) {
        for(SignStatus one : SignStatus.values()) {
            if(one.getValue() == value) {
                return one;
            }
        }

        return null;
    }

    /**
     * True for signed and both reserved codes, since only the "unsigned" label counts as unsigned.
     */
    public boolean getSign() {
        return !status.equals("unsigned");
    }

    public String getStatus() {
        return status;
    }

    public int getValue() {
        return value;
    }
}
