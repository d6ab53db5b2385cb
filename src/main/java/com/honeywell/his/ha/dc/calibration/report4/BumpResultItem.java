/*
 * Turns a parsed bump/calibration report into one bump-test row for display through BumpTestInfo.
 * The caller sets the operation type name and the enabled and requested flags, then attaches the
 * report. Attaching computes whether the operation ran. The result, unit, sensor name and serial
 * number are read live from the report's sensor block on each call. The row also compares the
 * requested flag with the performed flag so mismatches can be shown.
 */
package com.honeywell.his.ha.dc.calibration.report4;

import com.honeywell.his.ha.dc.bumpcalireport.BumpResult;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationType;
import com.honeywell.his.ha.dc.c.c.d.j.measure.Unit2;
import com.honeywell.his.ha.dc.framework.app.BumpTestInfo;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.io.Serializable;

public class BumpResultItem implements BumpTestInfo, Serializable {

    private BumpCaliReportData mBumpCaliReportData;

    private String mCaliType;
    private boolean mIsBumpEnabled;
    private boolean mIsBumpPerformed;
    private boolean mIsBumpRequstToPerform;
    private String mResult;
    private String mStatus;
    private String mUnitDspCode;
    private String mSerialNumber;
    private String mSensorName;


    /**
     * Caches whether the op-type bit for mCaliType is set. It is computed only here, so changing
     * the type afterwards leaves this flag stale.
     */
    private void refreshBumpPerformed() {
        mIsBumpPerformed = mBumpCaliReportData.isSingleCalibrationPerformed(CalibrationType.fromName(mCaliType).getBit());
    }


    @Override
    public String getBumpResult() {
        if (!mIsBumpPerformed) {
            return BumpResult.NA.getName();
        } else {
            if (mBumpCaliReportData.getCalibrationResult(CalibrationType.fromName(mCaliType).getBit())) {
                return BumpResult.Pass.getName();
            } else {
                return BumpResult.Fail.getName();
            }
        }
    }

    @Override
    public String getUnitWithBracket() {
        return "(" + Unit2.fromValue(mBumpCaliReportData.getmSensor().getmDspUnitCode()).getName() + ")";
    }

    @Override
    public String getmSensorDisplayName() {
        return mBumpCaliReportData.getmSensor().getDisPlayName();
    }

    @Override
    public short getmSensorID(){
        AreaRAESensor areaRAESensor = mBumpCaliReportData.getmSensor();
        // Packs the sensor ID and sub-ID bytes into one short, using the same byte-order flag as
        // the report's other reads.
        return  ByteUtils.readShort(new byte[]{areaRAESensor.getmSenID(),areaRAESensor.getmSubID()},0,true);
    }

    @Override
    public String getmSensorName() {
        return mBumpCaliReportData.getmSensor().getmName();
    }

    @Override
    public String getmSerialNumber() {
        return "S0"+mBumpCaliReportData.getmSensor().getmSerialNumber();
    }

    @Override
    public String getmStatus(){
        // Status comes only from the flag set through setmIsBumpEnabled; the report plays no part
        // in it.
        if (mIsBumpEnabled){
            return "Enable";
        }else{
            return "Disable";
        }
    }
    public String getmUnit() {
        return Unit2.fromValue(mBumpCaliReportData.getmSensor().getmDspUnitCode()).getName();
    }

    @Override
    public boolean isBumpRequestToPerform() {
        return mIsBumpRequstToPerform;
    }


    /**
     * request same as performed.
     */
    @Override
    public boolean isRequestMatchPerformed(){
        return mIsBumpRequstToPerform == mIsBumpPerformed;
    }

    /**
     * Call setmCaliType first, because attaching the report immediately derives the performed flag
     * from the current type name.
     */
    public void setmBumpCaliReportData(BumpCaliReportData bumpCaliReportData) {
        mBumpCaliReportData = bumpCaliReportData;
        refreshBumpPerformed();
    }

    public void setmCaliType(String caliType) {
        mCaliType = caliType;
    }

    public void setmIsBumpEnabled(boolean isBumpEnabled) {
        mIsBumpEnabled = isBumpEnabled;
    }

    @Override
    public String toString() {
        // Built from the live getters, so it needs the report attached.
        return "AreaRAEBumpResultItem{" +
                "mCaliType='" + mCaliType + '\'' +
                ", mResult='" + getBumpResult() + '\'' +
                ", mStatus='" + getmStatus() + '\'' +
                ", mUnitDspCode='" + getmUnit() + '\'' +
                ", mSerialNumber='" + getmSerialNumber() + '\'' +
                ", mSensorName='" + getmSensorName() + '\'' +
                '}';
    }

    public void setmIsBumpRequstToPerform(boolean mIsBumpRequstToPerform) {
        this.mIsBumpRequstToPerform = mIsBumpRequstToPerform;
    }
}
