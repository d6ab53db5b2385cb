/*
 * Holds one gas-information record decoded from a byte buffer: a 4-byte flag followed by a gas
 * report. CalibrationResultItem reads the gas name, inlet and concentration from that report.
 */
package com.honeywell.his.ha.dc.calibration.report4;

import com.honeywell.his.ha.dc.framework.app.FragmentHost;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.io.Serializable;

public class BumpCaliGasInformation implements Serializable {
    private static final long serialVersionUID = 1234567894l;


    private int mFlag;
    private GasReport mGasReport;

    public int getmFlag() {
        return mFlag;
    }

    public FragmentHost getmGasReport() {
        return getGasReport();
    }

    /**
     * Fills this record in place from buf, starting at offset. Each call replaces the gas report
     * with a new one instead of updating the old one.
     */
    public void parseGasInfoData(byte[] buf,int offset){
        setmFlag(ByteUtils.readInt(buf,offset,true));
        mGasReport = new GasReport();
        // the gas report follows the 4-byte flag
        mGasReport.parseData(buf,offset + 4);
    }

    public void setmFlag(int mFlag) {
        this.mFlag = mFlag;
    }

    public void setmGasReport(GasReport gasReport) {
        mGasReport = gasReport;
    }

    @Override
    public String toString() {
        return "AreaRAEBumpCaliGasInformation{" +
                "mFlag=" + mFlag +
                ", mGasReport=" + mGasReport +
                '}';
    }

    public GasReport getGasReport() {
        return mGasReport;
    }
}
