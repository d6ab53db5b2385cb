/*
 * Holds one sensor's basic details (model, serial number, bump test and calibration dates with
 * their outcomes, CF value, measured gas and unit) together with a list of
 * SensorBasicInformationItem objects. changeToSensorBasicInformationItemList folds the scalar
 * fields into a single item and makes that item the whole list, while
 * addBasicInformationItemToList appends further items. Of the scalar fields, only the model name
 * and serial number have getters.
 */
package com.honeywell.his.ha.dc.c.d.n.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Sensor's Base Information
 */
public class SensorBasicInformation implements Serializable {

    private String mModelName;

    private String mSerialNumber;

    private String mBumpTestDate;

    private String mCalibrationDate;

    private String mCFValue;

    private String mMeasureGas;

    private boolean isBumpTestDateSuccess;

    private boolean isCalibrationDateSuccess;

    private String mUnit;

    /**
     * Starts empty, and both list methods recreate it if it is null.
     */
    private List<SensorBasicInformationItem> mSensorBasicInformationItemList = new ArrayList<SensorBasicInformationItem>();

    public void addBasicInformationItemToList(SensorBasicInformationItem item) {
        if (mSensorBasicInformationItemList == null) {
            mSensorBasicInformationItemList = new ArrayList<SensorBasicInformationItem>();
        }
        mSensorBasicInformationItemList.add(item);
    }

    /**
     * This function is used to change SensorBasicInformation to
     * SensorBasicInformationItemList.
     */
    public void changeToSensorBasicInformationItemList() {
        if (mSensorBasicInformationItemList == null) {
            mSensorBasicInformationItemList = new ArrayList<SensorBasicInformationItem>();
        }
        // Clearing first drops any items added earlier, so the list ends with exactly one item.
        mSensorBasicInformationItemList.clear();

        // The model name and serial number are not copied, and the item keeps its default empty
        // sensor name.
        SensorBasicInformationItem sensorBasicInformationItem = new SensorBasicInformationItem();

        sensorBasicInformationItem.setMeasureGas(mMeasureGas);
        sensorBasicInformationItem.setBumpTestDate(mBumpTestDate);
        sensorBasicInformationItem.setCFValue(mCFValue);
        // The item's success setters also set its hasBumpTestResult and hasCalibrationResult flags
        // to true, so the item reports a result even when both success flags here are still false.
        sensorBasicInformationItem.setBumpTestDateSuccess(isBumpTestDateSuccess);
        sensorBasicInformationItem.setCalibrationDate(mCalibrationDate);
        sensorBasicInformationItem.setCalibrationDateSuccess(isCalibrationDateSuccess);
        sensorBasicInformationItem.setUnit(mUnit);

        //Add one item to the list.
        mSensorBasicInformationItemList.add(sensorBasicInformationItem);
    }

    public String getModelName() {
        return mModelName;
    }

    public List<SensorBasicInformationItem> getSensorBasicInformationItemList() {
        return mSensorBasicInformationItemList;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setBumpTestDate(String bumpTestDate) {
        mBumpTestDate = bumpTestDate;
    }

    public void setBumpTestDateSuccess(boolean isBumpTestDateSuccess) {
        this.isBumpTestDateSuccess = isBumpTestDateSuccess;
    }

    public void setCFValue(String CFValue) {
        mCFValue = CFValue;
    }

    public void setCalibrationDate(String calibrationDate) {
        mCalibrationDate = calibrationDate;
    }

    public void setCalibrationDateSuccess(boolean isCalibrationDateSuccess) {
        this.isCalibrationDateSuccess = isCalibrationDateSuccess;
    }

    public void setMeasureGas(String measureGas) {
        mMeasureGas = measureGas;
    }

    public void setModelName(String modelName) {
        mModelName = modelName;
    }

    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    public void setUnit(String unit) {
        mUnit = unit;
    }
}
