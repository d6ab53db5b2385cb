/*
 * Describes one sensor row: its name, bump test and calibration dates with success flags, CF
 * value, measured gas and unit. Two extra flags record whether a bump test or calibration result
 * was ever set.
 */
package com.honeywell.his.ha.dc.c.d.n.model;

import java.io.Serializable;

/**
 * SensorBasicInformationItem
 */
public class SensorBasicInformationItem implements Serializable {

    private String mSensorName = "";

    private String mBumpTestDate;

    private String mCalibrationDate;

    /**
     * The CF value and measured gas read "N/A" until they are set, and the sensor name reads as an
     * empty string.
     */
    private String mCFValue = "N/A";

    private String mMeasureGas = "N/A";

    private boolean isBumpTestDateSuccess;

    private boolean isCalibrationDateSuccess;

    private String mUnit;

    /**
     * Only setBumpTestDateSuccess sets this to true, and it is never reset, so it tells an
     * explicit false result apart from no result at all.
     */
    private boolean hasBumpTestResult;

    /**
     * Follows the same rule as hasBumpTestResult, driven by setCalibrationDateSuccess.
     */
    private boolean hasCalibrationResult;

    public String getBumpTestDate() {
        return mBumpTestDate;
    }

    public String getCFValue() {
        return mCFValue;
    }

    public String getCalibrationDate() {
        return mCalibrationDate;
    }

    public String getMeasureGas() {
        return mMeasureGas;
    }

    public String getSensorName() {
        return mSensorName;
    }

    public String getUnit() {
        return mUnit;
    }

    public boolean isBumpTestDateSuccess() {
        return isBumpTestDateSuccess;
    }

    public boolean isCalibrationDateSuccess() {
        return isCalibrationDateSuccess;
    }

    public boolean isHasBumpTestResult() {
        return hasBumpTestResult;
    }

    public boolean isHasCalibrationResult() {
        return hasCalibrationResult;
    }

    public void setBumpTestDate(String bumpTestDate) {
        mBumpTestDate = bumpTestDate;
    }

    public void setBumpTestDateSuccess(boolean isBumpTestSuccess) {
        this.isBumpTestDateSuccess = isBumpTestSuccess;
        hasBumpTestResult = true;
    }

    public void setCFValue(String CFValue) {
        mCFValue = CFValue;
    }

    public void setCalibrationDate(String calibrationDate) {
        mCalibrationDate = calibrationDate;
    }

    public void setCalibrationDateSuccess(boolean isCalibrationSuccess) {
        this.isCalibrationDateSuccess = isCalibrationSuccess;
        hasCalibrationResult = true;
    }

    public void setMeasureGas(String measureGas) {
        mMeasureGas = measureGas;
    }

    public void setSensorName(String sensorName) {
        mSensorName = sensorName;
    }

    public void setUnit(String unit) {
        mUnit = unit;
    }

    /**
     * Returns the constant 1. The class declares no serialVersionUID field, so this value plays no
     * part in Java serialization.
     */
    public static int getSerialVersionUID() {
        return 1;
    }
}
