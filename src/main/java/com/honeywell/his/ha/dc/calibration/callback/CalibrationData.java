/*
 * Mutable holder for one sensor's calibration details, extending SensorInfo with calibration
 * times, calibration type, reading, span, sub-sensor and main-part identifiers, and a multi-span
 * capability flag. Each value is read and written only through plain getters and setters, with no
 * validation and no derived values.
 */
package com.honeywell.his.ha.dc.calibration.callback;

import com.honeywell.his.ha.dc.sensor.model.SensorInfo;

import java.util.ArrayList;
import java.util.List;

public class CalibrationData extends SensorInfo {
    /**
     * Starts as an empty list, so getSensorCalTime returns null only if the setter was given null.
     * setSensorCalTime stores the caller's list reference, so later changes made by either side
     * are shared.
     */
    private List<Short> mSensorCalTime = new ArrayList<>();
    private float mReadingValue;
    private byte mSensorCalType;
    private float mSpanValue;
    private int mSubSensorId;

    /**
     * sensor 支持多点标定
     */
    private boolean isCanMultiSpan = false;
    /**
     * Stays 0 until setSensorIdMainPart is called.
     */
    private int mSensorIdMainPart = 0;

    public List<Short> getSensorCalTime() {
        return this.mSensorCalTime;
    }

    public byte getSensorCalType() {
        return this.mSensorCalType;
    }

    public int getSensorIdMainPart() {
        return this.mSensorIdMainPart;
    }

    public void setSensorCalType(byte sensorCalType) {
        this.mSensorCalType = sensorCalType;
    }

    public void setSensorIdMainPart(int sensorIdMainPart) {
        this.mSensorIdMainPart = sensorIdMainPart;
    }

    public void setSensorCalTime(List<Short> sensorCalTime) {
        this.mSensorCalTime = sensorCalTime;
    }

    public int getSubSensorId() {
        return this.mSubSensorId;
    }

    public void setSubSensorId(int subSensorId) {
        this.mSubSensorId = subSensorId;
    }

    public float getReadingValue() {
        return this.mReadingValue;
    }

    public void setReadingValue(float readingValue) {
        this.mReadingValue = readingValue;
    }

    public float getSpanValue() {
        return this.mSpanValue;
    }

    public void setSpanValue(float spanValue) {
        this.mSpanValue = spanValue;
    }

    public boolean isCanMultiSpan() {
        return isCanMultiSpan;
    }

    public void setCanMultiSpan(boolean canMultiSpan) {
        isCanMultiSpan = canMultiSpan;
    }
}
