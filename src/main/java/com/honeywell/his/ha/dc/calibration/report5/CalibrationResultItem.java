/*
 * Presents one sensor's result for one calibration step, such as fresh air, zero, span or span
 * high, for a report. It combines the shared CalibrationReportData, which supplies the performed
 * and pass bits and the before and after readings, with an optional GasCalibrationInfo that
 * supplies the gas name and concentration. setmCaliType must be called before
 * setmBumpCaliReportData, because attaching the report data caches whether the step ran. Every
 * reading, gas and result getter returns NA when the step did not run.
 */
package com.honeywell.his.ha.dc.calibration.report5;

import com.honeywell.his.ha.dc.c.device.model.GasSensor;
import com.honeywell.his.ha.dc.c.device.model.Unit2;
import com.honeywell.his.ha.dc.bumpcalireport.BumpResult;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationType;
import com.honeywell.his.ha.dc.framework.app.CalibrationInfo;

import java.io.Serializable;

public class CalibrationResultItem implements CalibrationInfo, Serializable {
    private String mAfterCal;
    private String mBeforeCal;

    private GasCalibrationInfo mBumpCaliGasInformation;
    private CalibrationReportData mBumpCaliReportData;

    private String mCaliType;
    private String mConc;


    private String mGasName;
    private int mInlet;
    private boolean mIsCalibrationPerformed;
    private boolean mIsCalibrationRequstToPerform;
    private boolean mIsInletShow;

    private String mResult;
    private String mSensorName;
    private String mUnitDspCode;

    /**
     * Pass or Fail is read from this step's result bit only after the cached op-type bit showed it
     * ran; otherwise NA.
     */
    @Override
    public String getCalibrationResult() {
        if (mIsCalibrationPerformed) {
            return mBumpCaliReportData.getCalibrationResult(CalibrationType.fromName(mCaliType).getBit()) ?
                    BumpResult.Pass.getName() : BumpResult.Fail.getName();
        }
        return BumpResult.NA.getName();
    }

    /**
     * The title depends only on the inlet-display flag set through setmIsInetShow.
     */
    public String getGasTitle() {
        if (mIsInletShow) {
            return "MultiRAEGas(Inlet)";
        }
        return "MultiRAEGas";
    }

    @Override
    public String getUnitWithBracket() {
        return "(" + Unit2.fromValue(mBumpCaliReportData.getmSensor().getmDspUnitCode()).getName() + ")";
    }

    /**
     * The after reading is chosen by step name through getAcReading, so fresh air and zero both
     * report the zero slot.
     */
    @Override
    public String getmAfterCal() {
        if (mIsCalibrationPerformed){
            return mBumpCaliReportData.getAcReading(mCaliType);
        }
        return BumpResult.NA.getName();
    }

    @Override
    public String getmBeforeCal() {
        if (mIsCalibrationPerformed){
            return mBumpCaliReportData.getBcReading(mCaliType);
        }else {
            return BumpResult.NA.getName();
        }
    }

    public String getmCaliType() {
        return mCaliType;
    }

    /**
     * For fresh air with no gas info attached, a fixed value is returned: 20.9 for an oxygen
     * sensor, 0.0 for a sensor whose PRG value equals H2S_5's, and 0 for any other. Other steps
     * have no fallback and give NA without gas info.
     */
    @Override
    public String getmConc() {
        if (!mIsCalibrationPerformed){return BumpResult.NA.getName();}
        if (CalibrationType.FreshAir.getName().equals(mCaliType)){
            if (mBumpCaliGasInformation != null) {
                return mBumpCaliGasInformation.getGasReport().getmGas().getmConc();
            }else if (GasSensor.isO2Sensor(mBumpCaliReportData.getmSensor().getSensorPRGValue())) {
                return "20.9";
            }else if (mBumpCaliReportData.getmSensor().getSensorPRGValue() == GasSensor.H2S_5.getPRGValue()) {
                return "0.0";
            }
            return "0";
        }else {
            if (mBumpCaliGasInformation != null) {
                return mBumpCaliGasInformation.getGasReport().getmGas().getmConc();
            }
            return BumpResult.NA.getName();
        }
    }

    /**
     * Fresh air is labelled with its own type name; other steps show the gas display name followed
     * by the inlet in brackets, so inlet 2 gives a name ending in (2), or NA when no gas info is
     * attached.
     */
    @Override
    public String getmGasName() {
        if (!mIsCalibrationPerformed) { return BumpResult.NA.getName(); }
        if (CalibrationType.FreshAir.getName().equals(mCaliType)){
            return CalibrationType.FreshAir.getName();
        }else {
            if (mBumpCaliGasInformation != null) {
                return mBumpCaliGasInformation.getGasReport().getmGas().getGasDisplayName() + "("+mBumpCaliGasInformation.getGasReport().getmInlet()+")";
            }
        }
        return BumpResult.NA.getName();
    }

    @Override
    public String getmSensorDisPlayName() {
        return mBumpCaliReportData.getmSensor().getDisPlayName();
    }

    public String getmSensorName() {
        return mBumpCaliReportData.getmSensor().getmName();
    }


    public String getmUnit() {
        return Unit2.fromValue(mBumpCaliReportData.getmSensor().getmDspUnitCode()).getName();
    }

    public boolean isCalibrationRequestToPerform() {
        return mIsCalibrationRequstToPerform;
    }

    @Override
    public boolean isPhysicalSensor() {
        return GasSensor.fromName(getmSensorName()).isPhysicalSensor();
    }

    /**
     * True when the request flag and the cached performed flag agree in either direction.
     */
    @Override
    public boolean isRequestMatchPerformed() {
        return mIsCalibrationRequstToPerform == mIsCalibrationPerformed;
    }

    public boolean ismIsCalibrationPerformed() {
        return mIsCalibrationPerformed;
    }

    public void setmBumpCaliGasInformation(GasCalibrationInfo mBumpCaliGasInformation) {
        this.mBumpCaliGasInformation = mBumpCaliGasInformation;
    }

    public void setmBumpCaliReportData(CalibrationReportData mBumpCaliReportData) {
        this.mBumpCaliReportData = mBumpCaliReportData;
        updateCalibrationPerformed();
    }

    public void setmCaliType(String mCaliType) {
        this.mCaliType = mCaliType;
    }

    public void setmIsCalibrationRequestToPerform(boolean mIsCalibrationRequstToPerform) {
        this.mIsCalibrationRequstToPerform = mIsCalibrationRequstToPerform;
    }

    public void setmIsInetShow(boolean mIsInletShow) {
        this.mIsInletShow = mIsInletShow;
    }

    /**
     * The cached flag is not refreshed if the type changes later, so setting the type again after
     * the report data leaves it out of step with mCaliType.
     */
    private void updateCalibrationPerformed() {
        mIsCalibrationPerformed = mBumpCaliReportData.isSingleCalibrationPerformed(CalibrationType.fromName(mCaliType).getBit());
    }

    @Override
    public String toString() {
        return "MultiRAECalibrationResultItem{" +
                "mCaliType='" + mCaliType + '\'' +
                ", mSensorName='" + getmSensorName() + '\'' +
                ", mUnitDspCode='" + getmUnit() + '\'' +
                ", GasTitle='" + getGasTitle() + '\'' +
                ", mGasName='" + getmGasName() + '\'' +
                ", mConc='" + getmConc() + '\'' +
                ", mBeforeCal='" + getmBeforeCal() + '\'' +
                ", mAfterCal='" + getmAfterCal() + '\'' +
                ", mResult='" + getCalibrationResult() + '\'' +
                '}';
    }
}
