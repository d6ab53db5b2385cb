/*
 * Holds the gas used for a calibration, parsed from a byte buffer as a 4-byte flag followed by a
 * GasReport that starts 4 bytes later. CalibrationResultItem reads the gas name, concentration and
 * inlet through getGasReport.
 */
package com.honeywell.his.ha.dc.calibration.report5;

import com.honeywell.his.ha.dc.framework.app.FragmentHost;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.io.Serializable;

public class GasCalibrationInfo implements Serializable {

    private static final long serialVersionUID = 1234567894L;
    private int mFlag;
    private GasReport mGasReport;
    

    /**
     * Returns the same GasReport object as getGasReport, typed as FragmentHost.
     */
    public FragmentHost getmGasReport() {
        return getGasReport();
    }

    public void setmGasReport(GasReport mGasReport) {
        this.mGasReport = mGasReport;
    }

    @Override
    public String toString() {
        return "MultiRAEBumpCaliGasInformation{" +
                "mFlag=" + mFlag +
                ", mGasReport=" + mGasReport +
                '}';
    }

    public void parseGasInfoData(byte[] data, int offset) {
        setmFlag(ByteUtils.toInt(data, offset, true)); offset += 4;
        GasReport gasReport = new GasReport();
        this.setmGasReport(gasReport);
        gasReport.parseData(data, offset);
    }

    public GasReport getGasReport() {
        return mGasReport;
    }

    public int getmFlag() {
        return mFlag;
    }

    public void setmFlag(int mFlag) {
        this.mFlag = mFlag;
    }
}
