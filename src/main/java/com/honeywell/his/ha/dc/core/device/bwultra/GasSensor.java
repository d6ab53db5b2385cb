/*
 * Holds the per-sensor state of a gas sensor on top of SensorInfo: sub-sensor and main ID parts,
 * calibration and bump dates and results, measured and calibration gas type and index, the
 * supported IGT byte, CF strings and display names. Callers fill it through the setters, and most
 * getters return the stored value unchanged. getShowName falls back to the inherited name, and
 * isOXY asks SensorType about the inherited ID.
 */
package com.honeywell.his.ha.dc.core.device.bwultra;

import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.device.raccoon.SensorType;

public class GasSensor extends com.honeywell.his.ha.dc.sensor.model.SensorInfo{
	private int mSubSensorId = 0;
	private int mSensorIdMainPart = 0;
	private int mSensorIndex = 0;
	private String mCalDateStr = "";
	private String mBumpDateStr = "";
	private boolean mCalResult = false;
	private boolean mBumpResult = false;

	private boolean isIsobutylene = false;

	private byte mMeasGasType;
	private short mMeasGasIndex;
	private byte mCalGasType;
	private short mCalGasIndex;
	private byte mSupportedIGT;
	/**
	 * The CF, LEL CF and VOC CF strings and the gas name start as "N/A", so a sensor whose setters
	 * were never called still shows a placeholder rather than null.
	 */
	private String mCFValue = "N/A";
	private String mLELCFValue = "N/A";
	private String mVOCCFValue = "N/A";
	private String mMeaGasName = "N/A";
	private String mMeaGasTypeName = "";
	private String mShowName = "";
	private String mSensorUnitName = "";

	public String getBumpDateStr() {
		return this.mBumpDateStr;
	}

	public String getCFValue() {
		return this.mCFValue;
	}

	public String getCalDateStr() {
		return this.mCalDateStr;
	}

	public short getCalGasIndex() {
		return this.mCalGasIndex;
	}

	public byte getCalGasType() {
		return this.mCalGasType;
	}

	public String getLELCFValue() {
		return this.mLELCFValue;
	}

	public String getMeaGasName() {
		return this.mMeaGasName;
	}

	public short getMeasGasIndex() {
		return this.mMeasGasIndex;
	}

	public byte getMeasGasType() {
		return this.mMeasGasType;
	}

	public int getSensorIdMainPart() {
		return this.mSensorIdMainPart;
	}

	public String getSensorUnitName() {
		return this.mSensorUnitName;
	}

	public String getShowName() {
		// The fallback is stored, so once mShowName takes mName's value, later changes to mName no
		// longer appear here; while the stored name stays empty, the fallback is retried on every
		// call.
		if (StringUtil.isEmpty(this.mShowName)) {
			this.mShowName = mName;
		}
		return this.mShowName;
	}

	public int getSubSensorId() {
		return this.mSubSensorId;
	}

	public byte getSupportedIGT() {
		return this.mSupportedIGT;
	}

	public String getVOCCFValue() {
		return this.mVOCCFValue;
	}

	public boolean isBumpResult() {
		return this.mBumpResult;
	}

	public boolean isCalResult() {
		return this.mCalResult;
	}

	public boolean isIsobutylene() {
		return this.isIsobutylene;
	}

	public boolean isOXY() {
		// The int ID is narrowed to short, so only its low 16 bits are checked; for example, 65537
		// is passed as 1.
		return SensorType.isO2Sensor((short) mID);
	}

	public void setBumpDateStr(String bumpDate) {
		this.mBumpDateStr = bumpDate;
	}

	public void setBumpResult(boolean bumpResult) {
		this.mBumpResult = bumpResult;
	}

	public void setCalDateStr(String calDate) {
		this.mCalDateStr = calDate;
	}

	public void setCalGasIndex(short calGasIndex) {
		this.mCalGasIndex = calGasIndex;
	}

	public void setCalGasType(byte calGasType) {
		this.mCalGasType = calGasType;
	}

	public void setCalResult(boolean calResult) {
		this.mCalResult = calResult;
	}

	public void setIsobutylene(boolean isIsobutylene) {
		this.isIsobutylene = isIsobutylene;
	}

	public void setLELCFValue(String mLELCFValue) {
		this.mLELCFValue = mLELCFValue;
	}

	public void setMeasGasIndex(short measGasIndex) {
		this.mMeasGasIndex = measGasIndex;
	}

	public void setMeasGasType(byte measGasType) {
		this.mMeasGasType = measGasType;
	}

	public void setSensorIdMainPart(int sensorIdMainPart) {
		this.mSensorIdMainPart = sensorIdMainPart;
	}

	public void setSensorUnitName(String sensorUnitName) {
		this.mSensorUnitName = sensorUnitName;
	}

	public void setSubSensorId(int subSensorId) {
		this.mSubSensorId = subSensorId;
	}

	public void setSupportedIGT(byte mSupportedIGT) {
		this.mSupportedIGT = mSupportedIGT;
	}

	public void setVOCCFValue(String mVOCCFValue) {
		this.mVOCCFValue = mVOCCFValue;
	}

	/**
	 * This type always reports false.
	 */
	public boolean supportSpecificMode() {
		return false;
	}
}
