/*
 * Extends the base sensor model with calibration and bump results and dates, CF value strings,
 * calibration and measurement gas indexes and types, and display names. Every string starts
 * non-null: the CF value and the names start empty, while the LEL and VOC CF values start as
 * "N/A". Gas indexes, types and ids keep their zero defaults until their setters run. getShowName
 * is the only accessor with logic, falling back to the inherited name.
 */
package com.honeywell.his.ha.dc.c.d.sensor;

import com.honeywell.his.ha.dc.device.raccoon.SensorType;
import com.honeywell.his.ha.dc.util.StringUtil;

public class SensorInfo extends com.honeywell.his.ha.dc.sensor.model.SensorInfo {

    private String mCFValue;
    private String mLELCFValue;
    private String mVOCCFValue;
    private String mCalDateStr;
    private String mBumpDateStr;

    private short mCalGasIndex;
    private byte mCalGasType;
    private byte mMeasGasType;
    private short mMeasGasIndex;
    private int mSensorIdMainPart = 0;
    private int mSensorIndex = 0;
    private byte mSupportedIGT;
    private int mSubSensorId;

    /**
     * Both start false, so isCalResult and isBumpResult return false until setCalResult or
     * setBumpResult is called.
     */
    private boolean mCalResult;
    private boolean mBumpResult;

    private boolean isIsobutylene = false;

    private String mMeaGasName;
    private String mMeaGasTypeName;
    private String mShowName;
    private String mSensorUnitName;

    public SensorInfo() {
        mSensorIdMainPart = 0;
        mSensorIndex = 0;
        mCalDateStr = "";
        mBumpDateStr = "";
        mCalResult = false;
        mBumpResult = false;
        isIsobutylene = false;
        mCFValue = "";
        mLELCFValue = "N/A";
        mVOCCFValue = "N/A";

        mMeaGasName = "";
        mMeaGasTypeName = "";
        mShowName = "";
        mSensorUnitName = "";
    }

    public String getBumpDateStr() {
        return mBumpDateStr;
    }

    public String getCFValue() {
        return mCFValue;
    }

    public String getCalDateStr() {
        return mCalDateStr;
    }

    public short getCalGasIndex() {
        return mCalGasIndex;
    }

    public byte getCalGasType() {
        return mCalGasType;
    }

    public String getMeaGasName() {
        return mMeaGasName;
    }

    public short getMeasGasIndex() {
        return mMeasGasIndex;
    }

    public byte getMeasGasType() {
        return mMeasGasType;
    }

    public int getSensorIdMainPart() {
        return mSensorIdMainPart;
    }

    public String getSensorUnitName() {
        return mSensorUnitName;
    }

    public String getShowName() {
        // Falls back to the sensor name when no display name is set
        if (StringUtil.isEmpty(mShowName)) {
            mShowName = mName;
        }
        return mShowName;
    }

    public int getSubSensorId() {
        return mSubSensorId;
    }

    public byte getSupportedIGT() {
        return mSupportedIGT;
    }

    public boolean isBumpResult() {
        return mBumpResult;
    }

    public boolean isCalResult() {
        return mCalResult;
    }

    public boolean isIsobutylene() {
        return isIsobutylene;
    }

    public boolean isOXY() {
        return SensorType.isO2Sensor((short) mID);
    }

    public void setBumpDateStr(String bumpDateStr) {
        mBumpDateStr = bumpDateStr;
    }

    public void setBumpResult(boolean bumpResult) {
        mBumpResult = bumpResult;
    }

    public void setCalDateStr(String calDateStr) {
        mCalDateStr = calDateStr;
    }

    public void setCalGasIndex(short calGasIndex) {
        mCalGasIndex = calGasIndex;
    }

    public void setCalGasType(byte calGasType) {
        mCalGasType = calGasType;
    }

    public void setCalResult(boolean calResult) {
        mCalResult = calResult;
    }

    public void setIsobutylene(boolean isobutylene) {
        isIsobutylene = isobutylene;
    }

    public void setMeasGasIndex(short measGasIndex) {
        mMeasGasIndex = measGasIndex;
    }

    public void setMeasGasType(byte measGasType) {
        mMeasGasType = measGasType;
    }

    public void setSensorIdMainPart(int sensorIdMainPart) {
        mSensorIdMainPart = sensorIdMainPart;
    }

    public void setSensorUnitName(String sensorUnitName) {
        mSensorUnitName = sensorUnitName;
    }

    public void setSubSensorId(int subSensorId) {
        mSubSensorId = subSensorId;
    }

    public void setSupportedIGT(byte supportedIGT) {
        mSupportedIGT = supportedIGT;
    }

    public boolean supportSpecificMode() {
        // Always false here; SensorDevice in this package reports specific-mode support
        // separately, through ifSupportSpecificMode and the model name.
        return false;
    }

    public String getLELCFValue() {
        return mLELCFValue;
    }

    public String getVOCCFValue() {
        return mVOCCFValue;
    }

    public void setLELCFValue(String cFValue) {
        // Replaces the initial "N/A" with the value as given, so passing null makes getLELCFValue
        // return null.
        this.mLELCFValue = cFValue;
    }

    public void setVOCCFValue(String cFValue) {
        this.mVOCCFValue = cFValue;
    }
}
