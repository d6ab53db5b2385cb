/*
 * Read-only view of one sensor: serial number, names, last bump and calibration dates, due dates
 * as strings and Dates, readings per BitField, decimal point, unit code and parameter mask.
 */
package com.honeywell.his.ha.dc.framework.app;

import com.honeywell.his.ha.dc.c.c.datalog.BitField;

import java.util.Date;

public interface SensorInfo {
    String getmSerialNumber();
    String getDisPlayName();
    Date getmLastBump();
    Date getmLastCali();
    String getNextCaliDueOnString();
    String getBumpTestDueOnString();
    Date getNextCaliDueOnDate();
    Date getBumpTestDueOnDate();
    Date getWarrantyExpiresOnDate();
    String getSensorReadingMapVal(BitField fd);
    int getmDecimalPoint();
    String getmName();
    byte getmDspUnitCode();
    int getmParaMask();
}
