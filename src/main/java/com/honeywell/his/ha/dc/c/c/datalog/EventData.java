/*
 * Declares one timestamped log entry whose per-sensor readings sit in a map keyed by short sensor
 * ID. Several queries take a SensorInfo to select which sensor's detection mode or formatted value
 * to return.
 */
package com.honeywell.his.ha.dc.c.c.datalog;

import java.util.Date;
import java.util.HashMap;

/**
 * EventData interface
 */
public interface EventData {

    Date getDateTime();

    HashMap<Short, ? extends SensorData> getSensorDataMap();

    boolean hasBatterySensor();

    SensorData getBatterySensor(String batterySensorName);

    int getDetectionMode(SensorInfo currentSensorInfo);

    String getDetailMeasTypeValue(SensorInfo currentSensorInfo, boolean limitUnitCast);

    boolean hasAlarm();

    String getRealValueForUpload2PRG(SensorInfo sensorInfo);
}
