/*
 * Presents one sensor's bump-test outcome for a report by reading bits from a shared
 * CalibrationReportData. setmCaliType must be called before setmBumpCaliReportData, because
 * attaching the report data at once looks up the type's bit to cache whether the step ran. The
 * result, unit, name and serial getters then read straight from the attached report and its
 * sensor, while the enabled and requested flags are plain values set by the caller.
 */
package com.honeywell.his.ha.dc.calibration.report5;

import com.honeywell.his.ha.dc.c.device.model.Unit2;
import com.honeywell.his.ha.dc.bumpcalireport.BumpResult;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationType;
import com.honeywell.his.ha.dc.framework.app.BumpTestInfo;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.io.Serializable;

public class BumpResultItem implements BumpTestInfo, Serializable {
    private CalibrationReportData mBumpCaliReportData;
    private String mCaliType;
    private boolean mIsBumpEnabled;
    private boolean mIsBumpPerformed;
    private boolean mIsBumpRequstToPerform;

    private String mResult;

    private String mSensorName;
    private String mStatus;
    private String mUnitDspCode;
    private String mSerialNumber;

    /**
     * Pass or Fail comes from this type's bit in the result word, but only when the op-type bit
     * showed the step ran; otherwise NA, so a clear result bit on a step that never ran is not
     * shown as Fail.
     */
    @Override
    public String getBumpResult() {
        if (mIsBumpPerformed) {
            return mBumpCaliReportData.getCalibrationResult(CalibrationType.fromName(mCaliType).getBit()) ?
                    BumpResult.Pass.getName() : BumpResult.Fail.getName();
        }
        return BumpResult.NA.getName();
    }

    @Override
    public String getUnitWithBracket() {
        return "(" + Unit2.fromValue(mBumpCaliReportData.getmSensor().getmDspUnitCode()).getName() + ")";
    }

    @Override
    public String getmSensorDisplayName() {
        return mBumpCaliReportData.getmSensor().getDisPlayName();
    }

    /**
     * Packs the sensor ID byte and the sub-ID byte, in that order, into one short with the same
     * ByteUtils.toShort call that CalibrationReportData uses for its op-type and result words.
     */
    @Override
    public short getmSensorID() {
        MultiRaeSensor dev = mBumpCaliReportData.getmSensor();
        byte[] senID = new byte[]{dev.getmSenID(),dev.getmSubID()};
        return ByteUtils.toShort(senID,0,true);
    }

    @Override
    public String getmSensorName() {
        return mBumpCaliReportData.getmSensor().getmName();
    }

    @Override
    public String getmSerialNumber() {
        // Prefixes the stored serial with S0, so a serial of 1234 is shown as S01234.
        return "S0" + mBumpCaliReportData.getmSensor().getmSerialNumber();
    }

    @Override
    public String getmStatus() {
        return mIsBumpEnabled ? "Enable" : "Disable";
    }

    public String getmUnit() {
        return Unit2.fromValue(mBumpCaliReportData.getmSensor().getmDspUnitCode()).getName();
    }

    @Override
    public boolean isBumpRequestToPerform() {
        return mIsBumpRequstToPerform;
    }

    /**
     * True when the request and the outcome agree in either direction, so a step that ran without
     * being requested also counts as a mismatch.
     */
    @Override
    public boolean isRequestMatchPerformed() {
        return mIsBumpRequstToPerform == mIsBumpPerformed;
    }

    public void setmBumpCaliReportData(CalibrationReportData mBumpCaliReportData) {
        this.mBumpCaliReportData = mBumpCaliReportData;
        updateBumpPerformed();
    }

    public void setmCaliType(String mCaliType) {
        this.mCaliType = mCaliType;
    }

    public void setmIsBumpEnabled(boolean mIsBumpEnabled) {
        this.mIsBumpEnabled = mIsBumpEnabled;
    }

    public void setmIsBumpRequstToPerform(boolean mIsBumpRequstToPerform) {
        this.mIsBumpRequstToPerform = mIsBumpRequstToPerform;
    }

    /**
     * The flag is cached once here and is not recomputed if setmCaliType is called again later.
     */
    private void updateBumpPerformed() {
        mIsBumpPerformed = mBumpCaliReportData.isSingleCalibrationPerformed(CalibrationType.fromName(mCaliType).getBit());
    }

    @Override
    public String toString() {
        return "MultiRAEBumpResultItem{" +
                "mCaliType='" + mCaliType + '\'' +
                ", mResult='" + getBumpResult() + '\'' +
                ", mStatus='" + getmStatus() + '\'' +
                ", mUnitDspCode='" + getmUnit() + '\'' +
                ", mSerialNumber='" + getmSerialNumber() + '\'' +
                ", mSensorName='" + getmSensorName() + '\'' +
                '}';
    }
}
