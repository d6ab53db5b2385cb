/*
 * Decodes a 68-byte gas block (name, concentration, format bytes, millivolt value, library and
 * index, purge and soak times) and turns the raw concentration into display text. parseData reads
 * the fields in fixed order with a running offset. getmConc then scales the 4-byte concentration
 * using two bit fields of the data-format byte, and getGasDisplayName maps the stored name through
 * GasSensorType. toString calls getmConc, so its output depends on both mConc and mDataFmt.
 */
package com.honeywell.his.ha.dc.bumpcalireport;

import com.honeywell.his.ha.dc.framework.app.ActivityHost;
import com.honeywell.his.ha.dc.instrument.command.GasSensorType;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.FormatUtil;
import java.io.Serializable;
import java.util.Arrays;

public class GasRecord implements ActivityHost, Serializable {
    private static final long serialVersionUID = 1234567896L;

    private String mGasName;

    private byte[] mConc = new byte[4];

    private byte mUnitID;

    private byte mDataFmt;

    private byte mResInt;

    private byte mResExp;

    private byte[] mMv = new byte[4];

    private byte mMvDataFmt;

    private byte mGasLib;

    private byte mGasIdx;

    private byte mSuppSensors;

    private byte[] mPurgeTime = new byte[2];

    private byte[] mSoakTime = new byte[2];

    public GasRecord() {
    }

    /**
     * When GasSensorType resolves the name to its UNKNOWN entry, the raw name from the buffer is
     * returned instead of the generic unknown name.
     */
    public String getGasDisplayName() {
        String result = GasSensorType.fromPRGName(mGasName).getName();
        if (GasSensorType.UNKNOWN.getName().equals(result)) {
            return mGasName;
        } else {
            return result;
        }
    }

    /**
     * Worked example: raw value 12345 with format byte 0x24 gives a divide factor of 1 and one
     * decimal place, so r = (int)(1234.5 + 0.5) = 1235 and the text is formatted from 123.5 with
     * one decimal. Adding 0.5 before the int cast rounds halves up for non-negative values.
     */
    public String getmConc() {
        double d = Math.pow(10, getmDevideFactor());
        double df = Math.pow(10, getmDecimalPoint());
        int r = (int) (ByteUtils.bytesToInt(mConc, 0, true) / d + 0.5);
        return FormatUtil.formatFloat((float) (r / df), getmDecimalPoint());
    }

    public byte getmUnitID() {
        return mUnitID;
    }

    public void setmUnitID(byte mUnitID) {
        this.mUnitID = mUnitID;
    }

    public byte getmDataFmt() {
        return mDataFmt;
    }

    /**
     * Top three bits of the format byte, giving 0 to 7 decimal places; masking with 0xFF first
     * stops the byte's sign extension from filling the shifted result.
     */
    public int getmDecimalPoint() {
        return (getmDataFmt() & 0xFF) >>> 5;
    }

    /**
     * Bits 2 to 4 of the format byte, 0 to 7, used as a power of ten that divides the raw
     * concentration before rounding.
     */
    public int getmDevideFactor() {
        return (getmDataFmt() & 0x1C) >>> 2;
    }

    public void setmDataFmt(byte mDataFmt) {
        this.mDataFmt = mDataFmt;
    }

    public byte getmResInt() {
        return mResInt;
    }

    public void setmResInt(byte mResInt) {
        this.mResInt = mResInt;
    }

    public byte getmResExp() {
        return mResExp;
    }

    public void setmResExp(byte mResExp) {
        this.mResExp = mResExp;
    }

    public byte[] getmMv() {
        return mMv;
    }

    public void setmMv(byte[] mMv) {
        this.mMv = mMv;
    }

    public byte getmMvDataFmt() {
        return mMvDataFmt;
    }

    public void setmMvDataFmt(byte mMvDataFmt) {
        this.mMvDataFmt = mMvDataFmt;
    }

    public byte getmGasLib() {
        return mGasLib;
    }

    public void setmGasLib(byte mGasLib) {
        this.mGasLib = mGasLib;
    }

    public byte getmGasIdx() {
        return mGasIdx;
    }

    public void setmGasIdx(byte mGasIdx) {
        this.mGasIdx = mGasIdx;
    }

    public byte getmSuppSensors() {
        return mSuppSensors;
    }

    public void setmSuppSensors(byte mSuppSensors) {
        this.mSuppSensors = mSuppSensors;
    }

    public byte[] getmPurgeTime() {
        return mPurgeTime;
    }

    public void setmPurgeTime(byte[] mPurgeTime) {
        this.mPurgeTime = mPurgeTime;
    }

    public byte[] getmSoakTime() {
        return mSoakTime;
    }

    public void setmSoakTime(byte[] mSoakTime) {
        this.mSoakTime = mSoakTime;
    }

    public String getmGasName() {
        return mGasName;
    }

    /**
     * The name is cut at the first NUL byte, so the unused tail of the 48-byte field is dropped.
     */
    public void setmGasName(byte[] data) {
        this.mGasName = ByteUtils.bytesToString(ByteUtils.cutAt(data, '\0'));
    }

    public void setmConc(byte[] mConc) {
        this.mConc = mConc;
    }

    /**
     * Reads 68 bytes from startIndex: a 48-byte name, 4 concentration bytes, four single bytes, 4
     * millivolt bytes, four more single bytes, then 2 purge and 2 soak bytes.
     * GasLotReport.parseData skips exactly 68 bytes past this block, so both layouts must change
     * together.
     */
    public void parseData(byte[] data, int startIndex) {
        int p = startIndex;
        setmGasName(ByteUtils.subBytes(data, p, 48));
        p += 48;
        setmConc(ByteUtils.subBytes(data, p, 4));
        p += 4;
        setmUnitID(data[p]);
        p++;
        setmDataFmt(data[p]);
        p++;
        setmResInt(data[p]);
        p++;
        setmResExp(data[p]);
        p++;
        setmMv(ByteUtils.subBytes(data, p, 4));
        p += 4;
        setmMvDataFmt(data[p]);
        p++;
        setmGasLib(data[p]);
        p++;
        setmGasIdx(data[p]);
        p++;
        setmSuppSensors(data[p]);
        p++;
        setmPurgeTime(ByteUtils.subBytes(data, p, 2));
        p += 2;
        setmSoakTime(ByteUtils.subBytes(data, p, 2));
    }

    @Override
    public String toString() {
        return "MicroRAEGas{" +
               "mGasName='" + mGasName + '\'' +
               ", mConc=" + getmConc() +
               ", mUnitID=" + mUnitID +
               ", mDataFmt=" + mDataFmt +
               ", mResInt=" + mResInt +
               ", mResExp=" + mResExp +
               ", mMv=" + Arrays.toString(mMv) +
               ", mMvDataFmt=" + mMvDataFmt +
               ", mGasLib=" + mGasLib +
               ", mGasIdx=" + mGasIdx +
               ", mSuppSensors=" + mSuppSensors +
               ", mPurgeTime=" + Arrays.toString(mPurgeTime) +
               ", mSoakTime=" + Arrays.toString(mSoakTime) +
               '}';
    }
}
