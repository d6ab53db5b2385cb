/*
 * Maps a numeric sign-mode code (0 to 3) or its text onto a constant, and returns null when
 * nothing matches.
 */
package com.honeywell.his.ha.dc.c.c.d.rae;

import java.io.Serializable;

public enum  SignMode implements Serializable {

    unsigned_0("unsigned", 0),
    signed_1("signed", 1),
    reserved_2("reserved", 2),
    reserved_3("reserved", 3),;

    private String status;
    private int value;

    SignMode(String status, int value) {
        this.status = status;
        this.value = value;
    }

    /**
     * Returns the first constant whose text matches exactly. "reserved" is shared, so it always
     * gives reserved_2, and a null argument gives null.
     */
    public static SignMode fromStatus(String status) {
        for(SignMode sign : values()) {
            if (sign.getStatus().equals(status)) {
                return sign;
            }
        }
        return null;
    }

    public static SignMode fromValue(int value) {
        for(SignMode sign : values()) {
            if (sign.getValue() == value) {
                return sign;
            }
        }
        return null;
    }

    /**
     * Returns false only for unsigned_0, so both reserved modes count as signed.
     */
    public boolean getSign(){
        if(this.status.equals("unsigned")){
            return false;
        } else {
            return true;
        }
    }

    public String getStatus() {
        return status;
    }

    public int getValue() {
        return value;
    }
}
