/*
 * Holds a 4-byte policy-check option block: a reserved byte, a bypass status byte, and separate
 * calibration and bump configuration bytes. parseData fills them in that order from startIndex.
 * The enable checks read only bit 0 of the two configuration bytes.
 */
package com.honeywell.his.ha.dc.bumpcalireport;

import java.io.Serializable;

public class PolicyCheckOption implements Serializable {
    private static final long serialVersionUID = 1234567893L;
    private byte mReserved;//byte 0
    private byte mByPassSta;//byte 1
    private byte mPCCalCfg;//byte 2
    private byte mPCBumpCfg;//byte 3

    public PolicyCheckOption() {

    }

    /**
     * Only bit 0 counts, so a value of 0x03 enables the check and 0x02 does not.
     */
    public boolean isCaliPolicyCheckEnable() {
        return (this.mPCCalCfg & 1) == 1;
    }

    public boolean isBumpPolicyCheckEnable() {
        return (this.mPCBumpCfg & 1) == 1;
    }

    /**
     * True when either calibration or bump policy checking is enabled.
     */
    public boolean isPolicyCheckEnable() {
        return isCaliPolicyCheckEnable() || isBumpPolicyCheckEnable();
    }

    public byte getmByPassSta() {
        return mByPassSta;
    }

    public void setmByPassSta(byte mByPassSta) {
        this.mByPassSta = mByPassSta;
    }

    public void setmReserved(byte mReserved) {
        this.mReserved = mReserved;
    }

    public byte getmPCCalCfg() {
        return mPCCalCfg;
    }

    public void setmPCCalCfg(byte mPCCalCfg) {
        this.mPCCalCfg = mPCCalCfg;
    }

    public byte getmPCBumpCfg() {
        return mPCBumpCfg;
    }

    public void setmPCBumpCfg(byte mPCBumpCfg) {
        this.mPCBumpCfg = mPCBumpCfg;
    }

    public byte getmReserved() {

        return mReserved;
    }

    /**
     * Reads exactly four consecutive bytes, so startIndex + 3 must be a valid index in data.
     */
    public void parseData(byte[] data, int startIndex) {
        int p = startIndex;
        setmReserved(data[p]);
        p += 1;
        setmByPassSta(data[p]);
        p += 1;
        setmPCCalCfg(data[p]);
        p += 1;
        setmPCBumpCfg(data[p]);
    }

    @Override
    public String toString() {
        return "PolicyChkOpt{" +
               "mReserved=" + mReserved +
               ", mByPassSta=" + mByPassSta +
               ", mPCCalCfg=" + mPCCalCfg +
               ", mPCBumpCfg=" + mPCBumpCfg +
               '}';
    }
}
