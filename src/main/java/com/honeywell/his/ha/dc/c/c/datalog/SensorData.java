/*
 * Declares one sensor's reading in an event, and getRealReading needs the LogHeader to produce its
 * value.
 */
package com.honeywell.his.ha.dc.c.c.datalog;

/**
 * SensorData interface
 */
public interface SensorData {

    short getID();

    boolean isWarningAlarm();

    boolean isCautionAlarm();

    boolean isGPSValid();

    Float getRealReading(LogHeader logHeader);

    String getValue(int meas_type);
}
