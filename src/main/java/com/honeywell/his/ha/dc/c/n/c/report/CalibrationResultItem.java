package com.honeywell.his.ha.dc.c.n.c.report;

import com.honeywell.his.ha.dc.bumpcalireport.BumpResult;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationType;
import com.honeywell.his.ha.dc.framework.app.CalibrationInfo;
import com.honeywell.his.ha.dc.protocol.command.SensorType;
import com.honeywell.his.ha.dc.protocol.command.Unit2;

import java.io.Serializable;

public class CalibrationResultItem implements CalibrationInfo, Serializable {

    private String mCaliType;

    private String mUnitDspCode;

    private String mConc;

    private String mBeforeCal;

    private String mAfterCal;

    private String mResult;

    private String mGasName;

    private String mSensorName;
    private int mInlet;

    private GasInformation mBumpCaliGasInformation;

    private boolean mIsInletShow;

    private boolean mIsCalibrationRequstToPerform;
    private boolean mIsCalibrationPerformed;
    private BumpCaliReportData mBumpCaliReportData;

    private void updatePerformedState() {
        // Snapshot of whether this row's calibration type ran. mCaliType must already be set,
        // because it is resolved to a bit here.
        mIsCalibrationPerformed =
                mBumpCaliReportData.isSingleCalibrationPerformed(CalibrationType.fromName(mCaliType).getBit());
    }

    @Override
    public String getCalibrationResult() {
        // NA means the operation did not run. Otherwise the pass bit at the same position decides
        // between Pass and Fail.
        if (!mIsCalibrationPerformed) {
            return BumpResult.NA.getName();
        }
        if (mBumpCaliReportData.getCalibrationResult(CalibrationType.fromName(mCaliType).getBit())) {
            return BumpResult.Pass.getName();
        } else {
            return BumpResult.Fail.getName();
        }
    }

    public String getGasTitle(){
        // The title reflects only the flag passed to setmIsInetShow.
        if (mIsInletShow) {
            return "MicroRAEGas(Inlet)";
        }
        return "MicroRAEGas";
    }

    @Override
    public String getUnitWithBracket() {
        return "("+Unit2.fromValue(mBumpCaliReportData.getmSensor().getmDspUnitCode()).getName()+")";
    }

    @Override
    public String getmAfterCal() {
        if (!mIsCalibrationPerformed) {
            return BumpResult.NA.getName();
        }
        // Delegates the type-to-reading mapping to the report, so FreshAir and Zero rows show the
        // same zero reading.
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
        // Fresh-air rows have their own fallback, while every other type relies on the gas
        // information.
        if (CalibrationType.FreshAir.getName().equals(mCaliType)) {
            if(mBumpCaliGasInformation!=null) {
                // Supplied gas information always wins over the built-in defaults, even for fresh
                // air.
                return mBumpCaliGasInformation.getGasReport().getmGas().getmConc();
            }
            // Without gas information, an O2 sensor reports "20.9", an H2S_5 sensor "0.0" and any
            // other sensor "0", matched by the sensor's PRG value.
            if (SensorType.isO2Sensor(mBumpCaliReportData.getmSensor().getSensorPRGValue())) {
                return "20.9";
            } else if (mBumpCaliReportData.getmSensor().getSensorPRGValue() == SensorType.H2S_5.getPRGValue()) {
                return "0.0";
            } else {
                return "0";
            }
        } else{
            if(mBumpCaliGasInformation!=null) {
                return mBumpCaliGasInformation.getGasReport().getmGas().getmConc();
            }
            // A non-fresh-air row without gas information has no concentration, so it shows the NA
            // name.
            return BumpResult.NA.getName();
        }
    }

    @Override
    public String getmGasName() {
        if (!mIsCalibrationPerformed) {
            return BumpResult.NA.getName();
        }

        if (CalibrationType.FreshAir.getName().equals(mCaliType)) {
            // Fresh-air rows show the type name itself instead of a gas.
            return CalibrationType.FreshAir.getName();
        }else{
            if(mBumpCaliGasInformation!=null) {
                // Appends the gas report's inlet in parentheses. Example: a gas whose display name
                // is G with inlet 2 gives "G(2)".
                return mBumpCaliGasInformation.getGasReport().getmGas().getGasDisplayName()+"("+mBumpCaliGasInformation.getGasReport().getmInlet()+")";
            }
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
        // Looks up the sensor type by name, unlike BumpCaliReportData, which uses the ID and
        // sub-ID bytes.
        SensorType sensorType = SensorType.fromName(getmSensorName());
        return sensorType.isPhysicalSensor();
    }

    @Override
    public boolean isRequestMatchPerformed() {
        // True when both flags match, including when neither is set.
        return mIsCalibrationRequstToPerform == mIsCalibrationPerformed;
    }

    public boolean ismIsCalibrationPerformed() {
        return mIsCalibrationPerformed;
    }

    public void setmBumpCaliGasInformation(GasInformation bumpCaliGasInformation){
        mBumpCaliGasInformation=bumpCaliGasInformation;
    }

    public void setmBumpCaliReportData(BumpCaliReportData bumpCaliReportData) {
        // Recomputes the performed flag immediately, so setmCaliType has to be called first.
        this.mBumpCaliReportData = bumpCaliReportData;
        updatePerformedState();
    }

    public void setmCaliType(String caliType) {
        mCaliType = caliType;
    }

    public void setmIsCalibrationRequestToPerform(boolean request) {
        this.mIsCalibrationRequstToPerform = request;
    }

    public void setmIsInetShow(boolean isInletShow) {
        mIsInletShow = isInletShow;
    }

    @Override
    public String toString() {
        // Calls the live getters, so the report must be set before this is printed.
        return "MicroRAECalibrationResultItem{" +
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
