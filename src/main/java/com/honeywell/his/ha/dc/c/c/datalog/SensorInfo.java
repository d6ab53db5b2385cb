/*
 * Declares the description of one logged sensor: its name, unit, decimal places, ID and serial
 * number, and its alarm thresholds and statistics. It also has flags for which statistics its
 * measurement type carries.
 */
package com.honeywell.his.ha.dc.c.c.datalog;

import com.honeywell.his.ha.dc.core.device.Sensor;

import java.util.Date;
import java.util.HashMap;

/**
 * SensorInfo interface
 */
public interface SensorInfo {

    String getMeaGasName2Show();

    /**
     * Looks up a formatted reading keyed by a BitField.
     */
    String getSensorReadingMapVal(BitField bit);

    String getHighHighSensorReading();

    String getHighSensorReading();

    String getLowLowSensorReading();

    String getLowSensorReading();

    String getSTELSensorReading();

    String getTWASensorReading();

    boolean shouldBeShowingOnUI();

    String getOverRangeSensorReading();

    String getSpanSensorReading();

    String getSpan2SensorReading();

    String getSensorName();

    short getParaMask();

    String getMaxVal();

    String getMinVal();

    String getAvgVal();

    String getMeasTypeFromByte();

    String getSensorUnit();

    int getDecimalPoint();

    short getSensorID();

    String getSenSN();

    /**
     * Takes a short mask, the same width as the value getParaMask returns.
     */
    boolean isNeedDiscard(short mask);

    boolean isGPSSensor();

    boolean isMotionSensor();

    Date getCarlibTime();

    Date getBumpTime();

    boolean meaTypeHasMax();

    boolean meaTypeHasMin();

    boolean meaTypeHasAvg();

    boolean meaTypeHasReal();

    /**
     * Alarm thresholds are returned as a map from String to Float, the same shape that
     * LogData.getRangeMapAndAlarmStatus accepts.
     */
    HashMap<String, Float> getAlarmReadingMap();

    int getDispUnitCode();

    Sensor getSensorClass();
}
