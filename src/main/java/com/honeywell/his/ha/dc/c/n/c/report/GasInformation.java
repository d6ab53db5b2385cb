/*
 * Parses and holds the gas block that accompanies a calibration report: a 4-byte flag followed by
 * a GasReport parsed from four bytes later. Both report getters return the same object, one typed
 * as FragmentHost, and both give null until parseGasInfoData or setmGasReport has run.
 */
package com.honeywell.his.ha.dc.c.n.c.report;

import com.honeywell.his.ha.dc.framework.app.FragmentHost;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.io.Serializable;

public class GasInformation implements Serializable {

    private static final long serialVersionUID = 1234567894L;
    /**  4个字节 */
    private int mFlag;
    private GasReport mGasReport;

    public int getmFlag() {
        return mFlag;
    }

    public FragmentHost getmGasReport() {
        return getGasReport();
    }

    public void parseGasInfoData(byte[] data, int offset) {
        int index = 0;
        setmFlag(ByteUtils.readInt(data, offset + index, true));
        index += 4;

        // Each parse replaces the previous report with a new one.
        mGasReport = new GasReport();

        // Where the gas report ends is decided by GasReport, not here.
        mGasReport.parseData(data, offset + index);
    }

    public void setmFlag(int mFlag) {
        this.mFlag = mFlag;
    }

    public void setmGasReport(GasReport mGasReport) {
        this.mGasReport = mGasReport;
    }

    @Override
    public String toString() {
        return "MicroRAEBumpCaliGasInformation{" +
                "mFlag=" + mFlag +
                ", mGasReport=" + mGasReport +
                '}';
    }

    public GasReport getGasReport() {
        return mGasReport;
    }
}
