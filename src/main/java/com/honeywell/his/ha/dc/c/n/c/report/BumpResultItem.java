package com.honeywell.his.ha.dc.c.n.c.report;

import com.honeywell.his.ha.dc.bumpcalireport.BumpResult;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationType;
import com.honeywell.his.ha.dc.framework.app.BumpTestInfo;
import com.honeywell.his.ha.dc.protocol.command.Unit2;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.io.Serializable;

public class BumpResultItem implements BumpTestInfo, Serializable {

    private String mCaliType;
    private String mResult;
    private String mStatus;

    private String mUnitDspCode;
    private String mSensorName;
    private String mSerialNumber;

    private boolean mIsBumpEnabled;
    private boolean mIsBumpRequstToPerform;
    private boolean mIsBumpPerformed;
    private BumpCaliReportData mBumpCaliReportData;

    private void updatePerformedState() {
        // Stores a snapshot of whether this row's calibration type ran. mCaliType must already be
        // set, because it is resolved to a bit right here.
        mIsBumpPerformed = mBumpCaliReportData.isSingleCalibrationPerformed(CalibrationType.fromName(mCaliType).getBit());
    }

    @Override
    public String getBumpResult() {
        // An operation that did not run reports NA even if its pass bit happens to be set.
        if (!mIsBumpPerformed) {
            return BumpResult.NA.getName();
        }
        // Reads the pass bit at the same position that decided the performed flag.
        if (mBumpCaliReportData.getCalibrationResult(CalibrationType.fromName(mCaliType).getBit())) {
            return BumpResult.Pass.getName();
        } else {
            return BumpResult.Fail.getName();
        }
    }

    @Override
    public String getUnitWithBracket() {
        // Resolves the sensor's display unit code through Unit2 and wraps its name in parentheses.
        return "("+Unit2.fromValue(mBumpCaliReportData.getmSensor().getmDspUnitCode()).getName()+")";
    }

    @Override
    public String getmSensorDisplayName() {
        return mBumpCaliReportData.getmSensor().getDisPlayName();
    }

    @Override
    public short getmSensorID() {
        LamSensor sensor = mBumpCaliReportData.getmSensor();
        // Packs sensor ID then sub ID into two bytes and reads them as one short, the same pair
        // BumpCaliReportData uses to look up the sensor type.
        return ByteUtils.readShort(new byte[]{sensor.getmSenID(), sensor.getmSubID()}, 0, true);
    }

    @Override
    public String getmSensorName() {
        return mBumpCaliReportData.getmSensor().getmName();
    }

    @Override
    public String getmSerialNumber() {
        // The serial number is prefixed with "SC" on every read.
        return "SC" + mBumpCaliReportData.getmSensor().getmSerialNumber();
    }

    @Override
    public String getmStatus() {
        // Reflects only the flag given to setmIsBumpEnabled, not anything in the report.
        if (mIsBumpEnabled) {
            return "Enable";
        }
        return "Disable";
    }

    public String getmUnit() {
        return Unit2.fromValue(mBumpCaliReportData.getmSensor().getmDspUnitCode()).getName();
    }

    @Override
    public boolean isBumpRequestToPerform() {
        return mIsBumpRequstToPerform;
    }

    @Override
    public boolean isRequestMatchPerformed() {
        // Also true when the operation was neither requested nor performed; false only when the
        // two flags differ.
        return mIsBumpRequstToPerform == mIsBumpPerformed;
    }

    public void setmBumpCaliReportData(BumpCaliReportData bumpCaliReportData) {
        // Recomputes the performed flag at once, so call setmCaliType before this. Changing the
        // type later leaves the flag stale.
        this.mBumpCaliReportData = bumpCaliReportData;
        updatePerformedState();
    }

    public void setmCaliType(String caliType) {
        mCaliType = caliType;
    }

    public void setmIsBumpEnabled(boolean isEnable) {
        this.mIsBumpEnabled = isEnable;
    }

    public void setmIsBumpRequstToPerform(boolean isRequestToPerform) {
        this.mIsBumpRequstToPerform = isRequestToPerform;
    }

    @Override
    public String toString() {
        // Builds the text from the live getters, which dereference the report, so it fails if no
        // report has been set.
        return "MicroRAEBumpResultItem{" +
                "mCaliType='" + mCaliType + '\'' +
                ", mResult='" + getBumpResult() + '\'' +
                ", mStatus='" + getmStatus() + '\'' +
                ", mUnitDspCode='" + getmUnit() + '\'' +
                ", mSerialNumber='" + getmSerialNumber() + '\'' +
                ", mSensorName='" + getmSensorName() + '\'' +
                '}';
    }
}
