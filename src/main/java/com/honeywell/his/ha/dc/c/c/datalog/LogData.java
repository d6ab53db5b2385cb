/*
 * Declares the body of a data log as a list of EventData entries with alarm queries.
 * rebuildEventData takes the LogHeader, and LogHeader.buildHeadInfo takes a LogData, so each side
 * fills itself from the other.
 */
package com.honeywell.his.ha.dc.c.c.datalog;

import com.honeywell.his.ha.dc.core.device.Sensor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * LogData interface
 */
public interface LogData extends Serializable {

    void rebuildEventData(LogHeader logHeader);

    int getVersion();

    ArrayList<? extends EventData> getEventDataList();

    boolean sensorHasAlarm(SensorInfo sensorInfo);

    int getAlarmStatus();

    /**
     * Returns an untyped array, so callers must cast its elements themselves.
     */
    Object[] getRangeMapAndAlarmStatus(HashMap<String, Float> map, Float minFloat, Float maxFloat, Sensor sensor);
}
