/*
 * Maps the numeric outcome of a command to a named result and back. fromValue returns the constant
 * whose value matches, or UNKNOWN when none does.
 */
package com.honeywell.his.ha.dc.gas.alarm;

public enum  CommandResult {
    TIMEOUT ("Timeout", 0),
    POWER_OFF ("Power off", 1),
    RETRY ("Retry", 2),
    ACCEPTED ("Accepted", 3),
    UNKNOWN("UNKNOWN", -1);
    private String mName;
    private int mValue;
    /**
     * The Integer parameter is unboxed to int when stored, so the literals above are passed as
     * boxed values.
     */
    CommandResult (String name, Integer value) {
        this.mName = name;
        this.mValue = value;
    }

    public String getName() {
        return mName;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * For example, 3 yields ACCEPTED, and 9 matches nothing and yields UNKNOWN.
     */
    public static CommandResult fromValue(int value) {
        final CommandResult[] results = CommandResult.values();
        for (CommandResult result : results) {
            if (value == result.mValue) {
                return result;
            }
        }
        return UNKNOWN;
    }
}
