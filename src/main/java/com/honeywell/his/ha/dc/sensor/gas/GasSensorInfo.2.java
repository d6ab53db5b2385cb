package com.honeywell.his.ha.dc.sensor.gas;

import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.core.base.model.SensorInfo;
import com.honeywell.his.ha.dc.device.raccoon.SensorType;

/**
 * Gas-specific sensor details layered on SensorInfo. The three CF strings start as "N/A" rather
 * than null, so callers can print them before any value is set.
 */
public class GasSensorInfo extends SensorInfo {
    private short mCalGasIndex;
    private byte mCalGasType;
    private short mMeasGasIndex;
    private byte mMeasGasType;
    private String mCFValue;
    private String mLELCFValue;
    private String mVOCCFValue;
    private int mSensorIdMainPart = 0;
    private int mSensorIndex = 0;
    private boolean isIsobutylene;
    private String mCalDateStr = "";
    private String mBumpDateStr = "";
    private boolean mCalResult = false;
    private boolean mBumpResult = false;
    private String mMeaGasName = "N/A";
    private String mMeaGasTypeName = "";
    private String mShowName = "";
    private byte mSupportedIGT;
    private String mSensorUnitName = "";
    private int mSubSensorId;

    public GasSensorInfo() {
        isIsobutylene = false;
        mCFValue = "N/A";
        mLELCFValue = "N/A";
        mVOCCFValue = "N/A";
    }

    public String getBumpDateStr() {
        return mBumpDateStr;
    }

    public void setBumpDateStr(String bumpDateStr) {
        this.mBumpDateStr = bumpDateStr;
    }

    public String getCFValue() {
        return mCFValue;
    }

    public String getCalDateStr() {
        return mCalDateStr;
    }

    public void setCalDateStr(String calDateStr) {
        this.mCalDateStr = calDateStr;
    }

    public short getCalGasIndex() {
        return mCalGasIndex;
    }

    public void setCalGasIndex(short calGasIndex) {
        this.mCalGasIndex = calGasIndex;
    }

    public byte getCalGasType() {
        return mCalGasType;
    }

    public void setCalGasType(byte calGasType) {
        this.mCalGasType = calGasType;
    }

    public String getLELCFValue() {
        return mLELCFValue;
    }

    public String getMeaGasName() {
        return mMeaGasName;
    }

    public short getMeasGasIndex() {
        return mMeasGasIndex;
    }

    public void setMeasGasIndex(short measGasIndex) {
        this.mMeasGasIndex = measGasIndex;
    }

    public byte getMeasGasType() {
        return mMeasGasType;
    }

    public void setMeasGasType(byte measGasType) {
        this.mMeasGasType = measGasType;
    }

    public int getSensorIdMainPart() {
        return mSensorIdMainPart;
    }

    public String getSensorUnitName() {
        return mSensorUnitName;
    }

    /**
     * Falls back to mName only while mShowName is empty. Once copied, later changes to mName are
     * no longer reflected here. If mName is itself empty, the check repeats on every call.
     */
    public String getShowName() {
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

    public String getVOCCFValue() {
        return mVOCCFValue;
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

    /**
     * mID is narrowed to short before the lookup, so any bits above 16 are dropped.
     */
    public boolean isOXY() {
        return SensorType.isO2Sensor((short) mID);
    }

    /**
     * Always false for this class.
     */
    public boolean supportSpecificMode() {
        return false;
    }

    public void setBumpResult(boolean bumpResult) {
        this.mBumpResult = bumpResult;
    }

    public void setCalResult(boolean calResult) {
        this.mCalResult = calResult;
    }

    public void setIsobutylene(boolean isIsobutylene) {
        this.isIsobutylene = isIsobutylene;
    }

    public void setLELCFValue(String cFValue) {
        this.mLELCFValue = cFValue;
    }

    public void setSensorIdMainPart(int mSensorIdMainPart) {
        this.mSensorIdMainPart = mSensorIdMainPart;
    }

    public void setSensorUnitName(String sensorUnitName) {
        this.mSensorUnitName = sensorUnitName;
    }

    public void setSubSensorId(int mSubSensorId) {
        this.mSubSensorId = mSubSensorId;
    }

    public void setSupportedIGT(byte supportedIGT) {
        this.mSupportedIGT = supportedIGT;
    }

    public void setVOCCFValue(String cFValue) {
        this.mVOCCFValue = cFValue;
    }

}
