/*
 * Read-only per-sensor bump test entry: sensor names, serial number, bracketed unit, ID, result,
 * status and two request flags.
 */
package com.honeywell.his.ha.dc.framework.app;

public interface BumpTestInfo {
    String getmSensorDisplayName();

    String getmSerialNumber();

    String getUnitWithBracket();

    String getmSensorName();

    short getmSensorID();

    String getBumpResult();

    String getmStatus();

    boolean isRequestMatchPerformed();

    boolean isBumpRequestToPerform();
}
