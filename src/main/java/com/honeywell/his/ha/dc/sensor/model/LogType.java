/*
 * Lists the log kinds, each with a numeric bit and a display name.
 */
package com.honeywell.his.ha.dc.sensor.model;

import com.honeywell.his.ha.dc.bumpcalireport.BumpResult;

public enum LogType {
    DATALOG(0,"datalog"),
    REPORT(1, "report"),
    EVENT_LOG(2, "event log"),
    DIAGNOSTIC(3, "diagnostic");
    private int bit;
    private String Name;
    LogType(int bit, String name) {
        this.bit = bit;
        this.Name = name;
    }
    /**
     * Searches BumpResult values, not LogType ones, and returns the first whose getName equals the
     * given name, or null when none does.
     */
    public static BumpResult fromName(String name) {
        for (BumpResult status : BumpResult.values()) {
            if (status.getName().equals(name)) {
                return status;
            }
        }
        return null;
    }
    public int getBit () {
        return bit;
    }
    public String getName() {return Name;}
}
