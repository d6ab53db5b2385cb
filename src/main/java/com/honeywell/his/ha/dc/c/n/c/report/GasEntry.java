/*
 * Holds one gas record decoded from a fixed 68-byte slice of a report buffer and turns its raw
 * bytes into display values. parseData walks the slice in order: a 48-byte name, a 4-byte
 * concentration, four single-byte format fields, a 4-byte Mv, four more single bytes, then two
 * 2-byte times. The setters store the slices, and the name setter also trims the name at its first
 * NUL. getmConc then scales the stored concentration using the divide factor packed into the
 * data-format byte.
 */
package com.honeywell.his.ha.dc.c.n.c.report;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.FormatUtil;
import com.honeywell.his.ha.dc.protocol.command.SensorType;
import com.honeywell.his.ha.dc.framework.app.ActivityHost;

import java.io.Serializable;
import java.util.Arrays;

public class GasEntry implements ActivityHost, Serializable {

    private static final long serialVersionUID = 1234567896L;

    /**
     * Gas name.
     */
    private String mGasName;

    /**
     * Gas concentration.
     */
    private byte[] mConc = new byte[4];

    /**
     * Gas unit.
     */
    private byte mUnitID;

    /**
     * Gas data format.
     */
    private byte mDataFmt;

    /**
     * Gas resolution integer.
     */
    private byte mResInt;

    /**
     * Gas resolution exponent.
     */
    private byte mResExp;

    /**
     * Gas Mv.
     */
    private byte[] mMv = new byte[4];

    /**
     * Gas Mv data format.
     */
    private byte mMvDataFmt;

    /**
     * Gas library.
     */
    private byte mGasLib;

    /**
     * Gas index.
     */
    private byte mGasIdx;

    /**
     * Gas support sensors.
     */
    private byte mSuppSensors;

    /**
     * Gas purge time.
     */
    private byte[] mPurgeTime = new byte[2];

    /**
     * Gas soak time.
     */
    private byte[] mSoakTime = new byte[2];

    /**
     * Maps the parsed name through SensorType; when that lookup yields the UNKNOWN name, the raw
     * parsed name is shown instead, so unmapped gases still display something.
     */
    public String getGasDisplayName() {
        String name = SensorType.fromPRGName(mGasName).getName();
        if (SensorType.UNKNOWN.getName().equals(name)) {
            name = mGasName;
        }
        return name;
    }

    /**
     * Reads the four concentration bytes as an unsigned int, divides by 10 to the power of the
     * divide factor and formats with that many decimals; for example, raw 1234 with factor 2 gives
     * 12.34.
     */
    public String getmConc() {
        double devideFactor = Math.pow(10, getmDevideFactor());
        return FormatUtil.formatFloat((float) (ByteUtils.readUnsignedInt(mConc, 0, true) / devideFactor), getmDevideFactor());
    }

    public byte getmDataFmt() {
        return mDataFmt;
    }

    public int getmDecimalPoint() {
        // Masking with 0xFF first stops a negative byte from sign-extending, so the shift yields
        // only the top three bits, 0 to 7; format byte 0xA4 gives 5.
        return (0xFF & getmDataFmt()) >>> 5;
    }

    /**
     * With format byte 0xA4 (164), 164 >>> 2 is 41 and 41 & 7 is 1, so values are divided by 10.
     */
    public int getmDevideFactor() {
        // The factor takes bits 2 to 4 only, so the decimal-point bits in the top three do not
        // raise it.
        return ((0xFF & getmDataFmt()) >>> 2) & 0x07;
    }

    public byte getmGasIdx() {
        return mGasIdx;
    }

    public byte getmGasLib() {
        return mGasLib;
    }

    public String getmGasName() {
        return mGasName;
    }

    public byte[] getmMv() {
        return mMv;
    }

    public byte getmMvDataFmt() {
        return mMvDataFmt;
    }

    public byte[] getmPurgeTime() {
        return mPurgeTime;
    }

    public byte getmResExp() {
        return mResExp;
    }

    public byte getmResInt() {
        return mResInt;
    }

    public byte[] getmSoakTime() {
        return mSoakTime;
    }

    public byte getmSuppSensors() {
        return mSuppSensors;
    }

    public byte getmUnitID() {
        return mUnitID;
    }

    /**
     * The buffer must hold at least start + 68 bytes, or the reads run past its end. Each offset
     * depends on the fields read before it, so the order of reads must follow the record layout,
     * and GasReport skips exactly 68 bytes after calling this.
     */
    public void parseData(byte[] data, int start) {
        int currentBufferIndex = start;
        // The name field is a fixed 48 bytes, and setmGasName trims it at the first NUL.
        setmGasName(ByteUtils.readBytes(data, currentBufferIndex, 48));
        currentBufferIndex += 48;
        setmConc(ByteUtils.readBytes(data, currentBufferIndex, 4));
        currentBufferIndex += 4;
        setmUnitID(data[currentBufferIndex]);
        currentBufferIndex += 1;
        setmDataFmt(data[currentBufferIndex]);
        currentBufferIndex += 1;
        setmResInt(data[currentBufferIndex]);
        currentBufferIndex += 1;
        setmResExp(data[currentBufferIndex]);
        currentBufferIndex += 1;
        setmMv(ByteUtils.readBytes(data, currentBufferIndex, 4));
        currentBufferIndex += 4;
        setmMvDataFmt(data[currentBufferIndex]);
        currentBufferIndex += 1;
        setmGasLib(data[currentBufferIndex]);
        currentBufferIndex += 1;
        setmGasIdx(data[currentBufferIndex]);
        currentBufferIndex += 1;
        setmSuppSensors(data[currentBufferIndex]);
        currentBufferIndex += 1;
        setmPurgeTime(ByteUtils.readBytes(data, currentBufferIndex, 2));
        currentBufferIndex += 2;
        // This is the last field, so the index is not advanced past it.
        setmSoakTime(ByteUtils.readBytes(data, currentBufferIndex, 2));
    }

    /**
     * These byte-array setters keep the array they are given rather than a copy, and the getters
     * return the same array, so changes made through either are seen by this entry.
     */
    public void setmConc(byte[] mConc) {
        this.mConc = mConc;
    }

    public void setmDataFmt(byte mDataFmt) {
        this.mDataFmt = mDataFmt;
    }

    public void setmGasIdx(byte mGasIdx) {
        this.mGasIdx = mGasIdx;
    }

    public void setmGasLib(byte mGasLib) {
        this.mGasLib = mGasLib;
    }

    /**
     * Cutting at the first 0x00 drops the zero padding that fills the rest of the fixed-width name
     * field.
     */
    public void setmGasName(byte[] mGasName) {
        this.mGasName = ByteUtils.bytesToString(ByteUtils.cutAtChar(mGasName, (char) 0x00));
    }

    public void setmMv(byte[] mMv) {
        this.mMv = mMv;
    }

    public void setmMvDataFmt(byte mMvDataFmt) {
        this.mMvDataFmt = mMvDataFmt;
    }

    public void setmPurgeTime(byte[] mPurgeTime) {
        this.mPurgeTime = mPurgeTime;
    }

    public void setmResExp(byte mResExp) {
        this.mResExp = mResExp;
    }

    public void setmResInt(byte mResInt) {
        this.mResInt = mResInt;
    }

    public void setmSoakTime(byte[] mSoakTime) {
        this.mSoakTime = mSoakTime;
    }

    public void setmSuppSensors(byte mSuppSensors) {
        this.mSuppSensors = mSuppSensors;
    }

    public void setmUnitID(byte mUnitID) {
        this.mUnitID = mUnitID;
    }

    @Override
    public String toString() {
        // Uses getmConc so the concentration prints as a scaled decimal, while the Mv and time
        // fields print as raw byte arrays.
        return "LAMGas{" + "mGasName='" + mGasName + '\'' + ", mConc=" + getmConc() + ", mUnitID=" + mUnitID + ", mDataFmt="
                + mDataFmt + ", mResInt=" + mResInt + ", mResExp=" + mResExp + ", mMv=" + Arrays.toString(mMv) + ", mMvDataFmt="
                + mMvDataFmt + ", mGasLib=" + mGasLib + ", mGasIdx=" + mGasIdx + ", mSuppSensors=" + mSuppSensors + ", mPurgeTime="
                + Arrays.toString(mPurgeTime) + ", mSoakTime=" + Arrays.toString(mSoakTime) + '}';
    }
}
