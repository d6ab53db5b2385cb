/*
 * Lists the four result outcomes, each with a numeric code and the display text used for
 * comparisons elsewhere. fromName maps text back to a constant by exact, case-sensitive match. It
 * returns null for unknown or null text, so "pass" and "PASS" differ.
 */
package com.honeywell.his.ha.dc.bumpcalireport;

/**
 * Bump test result
 */
public enum BumpResult {

    /**
     * Pass
     */
    Pass(0, "PASS"),

    /**
     * Passed with question mark
     */
    PassedWithQuestionMark(1, "PASS?"),

    /**
     * Fail
     */
    Fail(2, "FAIL"),

    /**
     * Not Applicable
     */
    NA(3, "N/A");

    private int bit;
    private String Name;

    BumpResult(int bit, String value) {
        this.bit = bit;
        Name = value;
    }

    public int getBit() {
        return bit;
    }

    public String getName() {
        return Name;
    }

    public static BumpResult fromName(String name) {
        for (BumpResult bumpResult : BumpResult.values()) {
            if (bumpResult.getName().equals(name)) {
                return bumpResult;
            }
        }

        return null;
    }
}
