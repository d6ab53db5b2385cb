/*
 * Turns a parsed report, plus optional gas information, into one calibration row for display
 * through CalibrationInfo. The caller sets the type name, the request and inlet flags and the gas
 * information, then attaches the report, which fixes whether that operation ran. If it did not
 * run, the result, reading, gas-name and concentration getters return the NA text. Otherwise the
 * before and after readings come from the report for the same type, and the gas name and
 * concentration come from the gas information, with fixed fresh-air defaults when none is given.
 * The row also reports whether the requested and performed states agree.
 */
package com.honeywell.his.ha.dc.calibration.report4;

import com.honeywell.his.ha.dc.bumpcalireport.BumpResult;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationType;
import com.honeywell.his.ha.dc.command2.GasSensor;
import com.honeywell.his.ha.dc.c.c.d.j.measure.Unit2;
import com.honeywell.his.ha.dc.framework.app.CalibrationInfo;

import java.io.Serializable;

public class CalibrationResultItem implements CalibrationInfo, Serializable {
    private String mAfterCal;

    private BumpCaliGasInformation mBumpCaliGasInformation;

    private BumpCaliReportData mBumpCaliReportData;

    private String mBeforeCal;
    private String mCaliType;
    private String mConc;
    private String mGasName;
    private boolean mIsCalibrationPerformed;
    private boolean mIsCalibrationRequstToPerform;
    private String mResult;
    private String mSensorName;


    private String mUnitDspCode;
    private boolean mIsInletShow;
    private int mInlet;

    /**
     * Derived once from the op-type bit of mCaliType. setmCaliType does not refresh it, so the
     * type must be set before the report is attached.
     */
    private void refreshCalibrationPerformed() {
        mIsCalibrationPerformed = mBumpCaliReportData.isSingleCalibrationPerformed(CalibrationType.fromName(mCaliType).getBit());
    }

    @Override
    public String getCalibrationResult() {
        if (!mIsCalibrationPerformed) {
            return BumpResult.NA.getName();
        } else {
            if (mBumpCaliReportData.getCalibrationResult(CalibrationType.fromName(mCaliType).getBit())) {
                return BumpResult.Pass.getName();
            } else {
                return BumpResult.Fail.getName();
            }
        }
    }

    public String getGasTitle() {
        // The title depends only on the flag set through setmIsInetShow.
        if (mIsInletShow) {
            return "AreaRAEGas(Inlet)";
        } else {
            return "AreaRAEGas";
        }
    }

    @Override
    public String getUnitWithBracket() {
        return "(" + Unit2.fromValue(mBumpCaliReportData.getmSensor().getmDspUnitCode()).getName() + ")";
    }

    @Override
    public String getmAfterCal() {
        if (!mIsCalibrationPerformed) {
            return BumpResult.NA.getName();
        }
        // For FreshAir and Zero this is the zero reading; for Span and SpanH it is the matching
        // span reading.
        return mBumpCaliReportData.getAcReading(mCaliType);
    }

    @Override
    public String getmBeforeCal() {
        if (!mIsCalibrationPerformed) {
            return BumpResult.NA.getName();
        }
        return mBumpCaliReportData.getBcReading(mCaliType);
    }

    public String getmCaliType() {
        return mCaliType;
    }

    @Override
    public String getmConc() {
        if (!mIsCalibrationPerformed) {
            return BumpResult.NA.getName();
        }
        if (CalibrationType.FreshAir.getName().equals(mCaliType)) {
            if (mBumpCaliGasInformation != null) {
                return mBumpCaliGasInformation.getGasReport().getmGas().getmConc();
            }

            if (GasSensor.isO2Sensor(mBumpCaliReportData.getmSensor().getSensorPRGValue())) {
                return "20.9";
            }

            // The match is on the PRG value, so only that exact sensor gets the one-decimal zero.
            if (mBumpCaliReportData.getmSensor().getSensorPRGValue() == GasSensor.H2S_5.getPRGValue()) {
                return "0.0";
            } else {
                return "0";
            }

        } else {
            if (mBumpCaliGasInformation != null) {
                return mBumpCaliGasInformation.getGasReport().getmGas().getmConc();
            } else {
                return BumpResult.NA.getName();
            }
        }
    }

    @Override
    public String getmGasName() {
        if (!mIsCalibrationPerformed){
            return BumpResult.NA.getName();
        }
        if (CalibrationType.FreshAir.getName().equals(mCaliType)){
            return CalibrationType.FreshAir.getName();
        }
        if (mBumpCaliGasInformation != null) {
            return mBumpCaliGasInformation.getGasReport().getmGas().getGasDisplayName() + "(" + mBumpCaliGasInformation.getGasReport().getmInlet() + ")";
        } else {
            return BumpResult.NA.getName();
        }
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
        return mBumpCaliReportData.isPhysicalSensor();
    }

    /**
     * request same as performed.
     */
    @Override
    public boolean isRequestMatchPerformed() {
        return mIsCalibrationRequstToPerform == mIsCalibrationPerformed;
    }

    public boolean ismIsCalibrationPerformed() {
        return mIsCalibrationPerformed;
    }

    /**
     * May be left null; the gas getters then fall back to their defaults or the NA text.
     */
    public void setmBumpCaliGasInformation(BumpCaliGasInformation bumpCaliGasInformation) {
        mBumpCaliGasInformation = bumpCaliGasInformation;
    }

    public void setmBumpCaliReportData(BumpCaliReportData bumpCaliReportData) {
        mBumpCaliReportData = bumpCaliReportData;
        refreshCalibrationPerformed();
    }

    public void setmCaliType(String caliType) {
        mCaliType = caliType;
    }

    public void setmIsCalibrationRequestToPerform(boolean isCalibrationRequestToPerform) {
        mIsCalibrationRequstToPerform = isCalibrationRequestToPerform;
    }

    public void setmIsInetShow(boolean isInletShow) {
        mIsInletShow = isInletShow;
    }

    @Override
    public String toString() {
        // Calls the live getters, so it needs the report attached.
        return "AreaRAECalibrationResultItem{" +
                "mCaliType='" + mCaliType + '\'' +
                ", mSensorName='" + getmSensorName() + '\'' +
                ", mUnitDspCode='" + getmUnit() + '\'' +
                ", GasTitle='" + getGasTitle() + '\'' +
                ", mGasName='" + getmGasName() + '\'' +
                ", mConc='" + getmConc() + '\'' +
                ", mBeforeCal='" + getmBeforeCal() + '\'' +
                ", mAfterCal='" + getmAfterCal()  + '\'' +
                ", mResult='" + getCalibrationResult() + '\'' +
                '}';
    }


}
