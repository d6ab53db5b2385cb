/*
 * Wraps one parsed BumpCaliReportData as a single bump-test row, turning its bits and sensor block
 * into display strings for BumpTestInfo. setmCaliType must be called before
 * setmBumpCaliReportData, because the latter caches whether that operation's bit is set and later
 * type changes do not refresh the cache. Every sensor getter and toString reads through the report
 * data, so they fail until it is set.
 */
package com.honeywell.his.ha.dc.bumpcalireport;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.framework.app.BumpTestInfo;
import com.honeywell.his.ha.dc.instrument.command.MeasureUnit;

import java.io.Serializable;

public class BumpResultItem implements BumpTestInfo,Serializable{
	private String mCaliType;
	private String mResult;
	private String mStatus;
	private String mUnitDspCode;
	private String mSerialNumber;
	private String mSensorName;
	
	private boolean mIsBumpRequstToPerform;
	private boolean mIsBumpPerformed;
	private boolean mIsBumpEnabled;
	private BumpCaliReportData mBumpCaliReportData;

	@Override
	public String toString() {
		return "MicroRAEBumpResultItem{" + "mCaliType='" + mCaliType + '\'' + ", mResult='" + getBumpResult() + '\'' + ", mStatus='" + getmStatus() + '\'' + ", mUnitDspCode='" + getmUnit() + '\'' + ", mSerialNumber='" + getmSerialNumber() + '\'' + ", mSensorName='" + getmSensorName() + '\'' + '}';
	}

	private void updateBumpPerformed(){
		mIsBumpPerformed=mBumpCaliReportData.isSingleCalibrationPerformed(CalibrationType.fromName(mCaliType).getBit());
	}

	public void setmBumpCaliReportData(BumpCaliReportData mBumpCaliReportData) {
		this.mBumpCaliReportData = mBumpCaliReportData;
		updateBumpPerformed();
	}

	public void setmCaliType(String mCaliType) {
		this.mCaliType = mCaliType;
	}

	@Override
	public boolean isBumpRequestToPerform() {
		return mIsBumpRequstToPerform;
	}

	public void setmIsBumpRequstToPerform(boolean mIsBumpRequstToPerform) {
		this.mIsBumpRequstToPerform = mIsBumpRequstToPerform;
	}

	public void setmIsBumpEnabled(boolean mIsBumpEnabled) {
		this.mIsBumpEnabled = mIsBumpEnabled;
	}

	@Override
	public String getmSerialNumber() {
		// The serial number always carries an "S0" prefix in front of the sensor's own value.
		return "S0"+mBumpCaliReportData.getmSensor().getmSerialNumber();
	}

	@Override
	public String getmStatus() {
		if(mIsBumpEnabled)
			return "Enable";
		else
			return "Disable";
	}

	@Override
	public String getmSensorName() {
		return mBumpCaliReportData.getmSensor().getmName();
	}

	public String getmUnit() {
		return MeasureUnit.fromValue(mBumpCaliReportData.getmSensor().getmDspUnitCode()).getName();
	}

	@Override
	public short getmSensorID() {
		MicroRaeSensor sensor= mBumpCaliReportData.getmSensor();
		byte[] id=new byte[2];
		id[0]=sensor.getmSenID();
		id[1]=sensor.getmSubID();
		// Packs the sensor ID and sub-ID into one short, in the same byte order BumpCaliReportData
		// uses to look up the sensor type.
		return ByteUtils.toShort(id,0,true);
	}

	@Override
	public String getUnitWithBracket(){
		return  "(" + MeasureUnit.fromValue(mBumpCaliReportData.getmSensor().getmDspUnitCode()).getName() + ")" ;
	};

	@Override
	public boolean isRequestMatchPerformed(){
		// True when request and outcome agree, either both requested and performed or neither.
		return mIsBumpRequstToPerform == mIsBumpPerformed;
	}

	@Override
	public String getBumpResult() {
		// Returns NA unless the operation bit was set when the report was attached; otherwise the
		// result bit chooses Pass or Fail.
		if(mIsBumpPerformed){
			if(mBumpCaliReportData.getCalibrationResult(CalibrationType.fromName(mCaliType).getBit())){
				return BumpResult.Pass.getName();
			}else{
				return BumpResult.Fail.getName();
			}
		}else{
			return BumpResult.NA.getName();
		}
	}
	
	@Override
	public String getmSensorDisplayName(){
		return mBumpCaliReportData.getmSensor().getDisPlayName();
	}
}
