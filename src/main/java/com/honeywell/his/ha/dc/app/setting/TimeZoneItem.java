/*
 * Pairs a time zone name with its encoded offset string for sorting; the constructor's boolean
 * argument is accepted but not stored.
 */
package com.honeywell.his.ha.dc.app.setting;

public class TimeZoneItem {
    private String offset;
    private String timeZoneName;;

   public TimeZoneItem(String timeZoneName, String offset, boolean idDst) {
        this.offset = offset;
        this.timeZoneName =timeZoneName;
    }

    public String getOffset() {
        return offset;
    }

    public String getTimeZoneName() {
        return timeZoneName;
    }
}
