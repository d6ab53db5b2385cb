package com.honeywell.his.ha.dc.bumpcalireport;

import com.honeywell.his.ha.dc.framework.app.FragmentHost;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.io.Serializable;

/**
 * MicroRAEBumpCaliGasInfo - This is to hold the gas Info data.
 **/
public class BumpCaliGasInfo implements Serializable {

    /**
     * Changing this value stops instances serialized earlier from deserializing.
     */
    private static final long serialVersionUID = 1234567894L;
    private int mFlag;
    private GasLotReport mGasReport;

    /**
     * Gets mFlag.
     *
     * @return Value of mFlag.
     */
    public int getmFlag() {
        return mFlag;
    }

    /**
     * Gets mGasReport.
     *
     * @return Value of mGasReport.
     */
    public FragmentHost getmGasReport() {
        // Returns the same object as getGasLotReport, typed as FragmentHost. It is null until
        // parseGasInfoData or setmGasReport has run.
        return getGasLotReport();
    }

    /**
     * parse the device info structure.
     *
     * @param vGoBumpCaliGasInfo the input byte array.
     * @param vStart             the start position.
     */
    public void parseGasInfoData(byte[] vGoBumpCaliGasInfo, int vStart) {
        // Layout: a 4-byte flag at vStart, then the gas lot report from vStart + 4. Each call
        // replaces the report with a new object.
        setmFlag(ByteUtils.readInt32(vGoBumpCaliGasInfo, vStart, true));
        mGasReport = new GasLotReport();
        mGasReport.parseData(vGoBumpCaliGasInfo, vStart + 4);
    }

    /**
     * Sets mFlag.
     *
     * @param vFlag The value.
     */
    public void setmFlag(int vFlag) {
        mFlag = vFlag;
    }

    /**
     * Sets mGasReport.
     *
     * @param vGasReport The value.
     */
    public void setmGasReport(GasLotReport vGasReport) {
        mGasReport = vGasReport;
    }

    @Override
    public String toString() {
        return "MicroRAEBumpCaliGasInformation{"
                + "mFlag=" + mFlag
                + ", mGasReport=" + mGasReport
                + '}';
    }

    /**
     * Gets mGasReport with its concrete type.
     *
     * @return Value of mGasReport.
     */
    public GasLotReport getGasLotReport() {
        return mGasReport;
    }
}
