/*
 * Wraps one parsed BumpCaliReportData as a single calibration row for one operation, chosen by
 * type name. It supplies the gas, concentration, before and after readings, and pass or fail, all
 * as strings. As with the bump row, setmCaliType must come before setmBumpCaliReportData, which
 * caches whether that operation ran. Every value getter then returns the NA name when the
 * operation did not run. Gas name and concentration come from the optional BumpCaliGasInfo, with
 * fallbacks when it is absent.
 */
package com.honeywell.his.ha.dc.bumpcalireport;

import com.honeywell.his.ha.dc.framework.app.CalibrationInfo;
import com.honeywell.his.ha.dc.instrument.command.GasSensorType;
import com.honeywell.his.ha.dc.instrument.command.MeasureUnit;

import java.io.Serializable;

public class CalibrationResultItem implements CalibrationInfo,Serializable{
	private String mCaliType;
	private String mSensorName;
	private String mUnitDspCode;
	private boolean mIsInletShow;
	
	private String mGasName;
	private String mConc;
	
	private String mBeforeCal;
	private String mAfterCal;
	private String mResult;
	
	private boolean mIsCalibrationRequstToPerform;
	private boolean mIsCalibrationPerformed;
	
	private BumpCaliReportData mBumpCaliReportData;
	private BumpCaliGasInfo mBumpCaliGasInformation;
	private int mInlet;

	private void updateCalibrationPerformed(){
		mIsCalibrationPerformed=mBumpCaliReportData.isSingleCalibrationPerformed(CalibrationType.fromName(mCaliType).getBit());
	}
	
	public String getmCaliType() {
		return mCaliType;
	}

	public void setmCaliType(String mCaliType) {
		this.mCaliType = mCaliType;
	}
	
	public boolean ismIsCalibrationPerformed() {
		return mIsCalibrationPerformed;
	}
	
	public String getmSensorName() {
		return mBumpCaliReportData.getmSensor().getmName();
	}

	public String getmUnit() {
		return MeasureUnit.fromValue(mBumpCaliReportData.getmSensor().getmDspUnitCode()).getName();
	}

	public boolean isCalibrationRequestToPerform() {
		return mIsCalibrationRequstToPerform;
	}

	public void setmIsCalibrationRequestToPerform(boolean mIsCalibrationRequstToPerform) {
		this.mIsCalibrationRequstToPerform = mIsCalibrationRequstToPerform;
	}
	
	public void setmIsInetShow(boolean mIsInletShow) {
		this.mIsInletShow = mIsInletShow;
	}

	public String getGasTitle() {
		// Depends only on the flag set through setmIsInetShow.
		if (mIsInletShow) {
			return "MicroRAEGas(Inlet)";
		} else {
			return "MicroRAEGas";
		}
	}

	@Override
	public String getmGasName() {
		if (!mIsCalibrationPerformed) {
			return BumpResult.NA.getName();
		}
		
		// Fresh air names itself as the gas. Other types show the gas display name followed by its
		// inlet in parentheses, or NA when there is no gas info.
		if(CalibrationType.FreshAir.getName().equals(mCaliType)){
			return CalibrationType.FreshAir.getName();
		}else{
			if(mBumpCaliGasInformation != null){
				return mBumpCaliGasInformation.getmGasReport().getmGas().getGasDisplayName()+"("+mBumpCaliGasInformation.getmGasReport().getmInlet()+")";
			}else{
				return BumpResult.NA.getName();
			}
		}
	}

	@Override
	public String getmConc() {
		if (!mIsCalibrationPerformed) {
			return BumpResult.NA.getName();
		}
		if(CalibrationType.FreshAir.getName().equals(mCaliType)){
			if (mBumpCaliGasInformation != null) {
				return mBumpCaliGasInformation.getmGasReport().getmGas().getmConc();
			} else {
				// Without gas info, a fresh-air row falls back to a fixed concentration by sensor
				// program value: "20.9" for O2 sensors, "0.0" for the H2S_5 type and "0" for all
				// others.
				if (GasSensorType.isO2Sensor(mBumpCaliReportData.getmSensor().getSensorPRGValue())) {
					return "20.9";
				}else if(mBumpCaliReportData.getmSensor().getSensorPRGValue() == GasSensorType.H2S_5.getPRGValue()){
					return "0.0";
				}else{
					return "0";
				}
			}
		}else{
			if(mBumpCaliGasInformation != null){
				return mBumpCaliGasInformation.getmGasReport().getmGas().getmConc();
			}else{
				return BumpResult.NA.getName();
			}
		}
	}
	
	@Override
	public String getmBeforeCal() {
		if (!mIsCalibrationPerformed) {
			return BumpResult.NA.getName();
		}
		// Fresh air and zero both map to the zero readings inside getBcReading; the same holds for
		// getAcReading below.
		return mBumpCaliReportData.getBcReading(mCaliType);
	}

	@Override
	public String getmAfterCal() {
		if (!mIsCalibrationPerformed) {
			return BumpResult.NA.getName();
		}
		return mBumpCaliReportData.getAcReading(mCaliType);
	}

	@Override
	public String getCalibrationResult() {
		if(mIsCalibrationPerformed){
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
	public String getmSensorDisPlayName() {
		return mBumpCaliReportData.getmSensor().getDisPlayName();
	}

	@Override
	public boolean isPhysicalSensor() {
		// Looks the sensor type up by name, whereas BumpCaliReportData.isPhysicalSensorData looks
		// it up by ID bytes.
		return GasSensorType.fromName(getmSensorName()).isPhysicalSensor();
	}

	public void setmBumpCaliReportData(BumpCaliReportData mBumpCaliReportData) {
		this.mBumpCaliReportData = mBumpCaliReportData;
		updateCalibrationPerformed();
	}

	@Override
	public String getUnitWithBracket(){
		return  "(" + MeasureUnit.fromValue(mBumpCaliReportData.getmSensor().getmDspUnitCode()).getName() + ")" ;
	};

	public void setmBumpCaliGasInformation(BumpCaliGasInfo mBumpCaliGasInformation) {
		this.mBumpCaliGasInformation = mBumpCaliGasInformation;
	}

	@Override
	public boolean isRequestMatchPerformed(){
		// True when requested and performed agree, including when neither holds.
		return mIsCalibrationRequstToPerform == mIsCalibrationPerformed;
	}

	@Override
	public String toString() {
		// Calls every getter, so printing before the report data is set throws
		// NullPointerException.
		return "MicroRAECalibrationResultItem{" + "mCaliType='" + mCaliType + '\'' + ", mSensorName='" + getmSensorName() + '\'' + ", mUnitDspCode='" + getmUnit() + '\'' + ", GasTitle='" + getGasTitle() + '\'' + ", mGasName='" + getmGasName() + '\'' + ", mConc='" + getmConc() + '\'' + ", mBeforeCal='" + getmBeforeCal() + '\'' + ", mAfterCal='" + getmAfterCal() + '\'' + ", mResult='" + getCalibrationResult() + '\'' + '}';
	}
}
