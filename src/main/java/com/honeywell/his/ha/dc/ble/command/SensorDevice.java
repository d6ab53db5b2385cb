/*
 * Extends the base device with sensor data: runtime data, per-group parameter values, sensor
 * descriptions, a frame parser, a chemical summary, and the last calibration and bump dates and
 * results. Subclasses report the lamp value, current readings and specific-mode support.
 * Everything else is filled in through setters and read back through getters.
 */
package com.honeywell.his.ha.dc.ble.command;

import com.honeywell.his.ha.dc.ble.devices.command.sensor.SensorReading;
import com.honeywell.his.ha.dc.calibration.runtime.DeviceRuntimeBase;
import com.honeywell.his.ha.dc.gas.model.ChemicalInfo;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class SensorDevice extends BaseDevice {
    protected DeviceRuntimeBase mDeviceRuntimeData;

    /**
     * The outer key is a sensor group id and the inner map holds that group's values.
     * getParaValueMap(int) returns null for a group that was never set.
     */
    protected Map<Integer, Map<Integer, Float>> mParaValueMap = new HashMap<>();
    /**
     * This SensorInfo is the imported sensor.model type, which shadows the same-package SensorInfo
     * class. LinkedHashMap keeps entries in insertion order.
     */
    protected LinkedHashMap<Integer, SensorInfo> mSensorParaInfoMap = new LinkedHashMap<>();
    protected SensorFrameParser sensorInfoData;
    protected ChemicalInfo mSensorSummaryInfo;
    /**
     * Empty string and false until set, so they can be read before any calibration or bump result
     * arrives.
     */
    private String mCalDateStr = "";
    private String mBumpDateStr = "";
    private boolean mCalResult = false;
    private boolean mBumpResult = false;


    public SensorDevice(String name) {
        super(name);
    }

    public abstract String getLampValue();

    public abstract SensorReading[] getSensorMap();

    public abstract boolean ifSupportSpecificMode();

    public abstract boolean isSpecificModeSupportExpand();


    public String getBumpDateStr() {
        return mBumpDateStr;
    }

    public String getCalDateStr() {
        return mCalDateStr;
    }

    public DeviceRuntimeBase getDeviceRuntimeData() {
        return mDeviceRuntimeData;
    }

    /**
     * Returns the field itself, so changes made by callers alter the device's state.
     */
    public Map<Integer, Map<Integer, Float>> getParaValueMap() {
        return mParaValueMap;
    }

    public Map<Integer, Float> getParaValueMap(int sensorGroup) {
        return mParaValueMap.get(sensorGroup);
    }

    public SensorFrameParser getSensorInfoData() {
        return sensorInfoData;
    }

    public LinkedHashMap<Integer, SensorInfo> getSensorParaInfoMap() {
        return mSensorParaInfoMap;
    }

    public ChemicalInfo getSensorSummaryInfo() {
        return mSensorSummaryInfo;
    }

    public boolean isBumpResult() {
        return mBumpResult;
    }

    public boolean isCalResult() {
        return mCalResult;
    }


    public void setBumpDateStr(String bumpDateStr) {
        this.mBumpDateStr = bumpDateStr;
    }

    public void setBumpResult(boolean bumpResult) {
        this.mBumpResult = bumpResult;
    }

    public void setCalDateStr(String calDateStr) {
        this.mCalDateStr = calDateStr;
    }

    public void setCalResult(boolean calResult) {
        this.mCalResult = calResult;
    }

    public void setDeviceRuntimeData(DeviceRuntimeBase deviceRuntimeData) {
        this.mDeviceRuntimeData = deviceRuntimeData;
    }

    /**
     * Replaces the group's whole map rather than merging into it.
     */
    public void setParaValueMap(int groupID, Map<Integer, Float> map) {
        mParaValueMap.put(groupID, map);
    }

    public void setSensorInfoData(SensorFrameParser sensorInfoData) {
        this.sensorInfoData = sensorInfoData;
    }

    public void setSensorSummaryInfo(ChemicalInfo sensorInfo) {
        this.mSensorSummaryInfo = sensorInfo;
    }
}
