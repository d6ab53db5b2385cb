package com.honeywell.his.ha.dc.framework.app;

import com.honeywell.his.ha.dc.bumpcalireport.BumpData;
import com.honeywell.his.ha.dc.bumpcalireport.CaliData;

/**
 * Ties one SensorInfo to its bump reading, calibration and bump data, and a physical-sensor flag.
 */
public interface SensorResultData {

    SensorInfo getmSensor();

    String getBumpReading();

    boolean isPhysicalSensorData();

    CaliData getmCaliData();

    BumpData getmBumpData();
}
