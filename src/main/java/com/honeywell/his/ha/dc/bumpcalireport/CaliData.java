package com.honeywell.his.ha.dc.bumpcalireport;

import com.honeywell.his.ha.dc.util.ByteUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * CalData - This is to hold the calibration raw data.
 **/
public class CaliData implements Serializable {

    /**
     * Changing this value stops instances serialized earlier from deserializing.
     */
    private static final long serialVersionUID = 1234567880L;
    private CaliRaw mBeforeCaliRaw;
    private CaliRaw mAfterCaliRaw;

    /**
     * These 4-byte defaults remain until parseData or a setter replaces them. Setters accept
     * arrays of any length, and getters return the stored array itself, so a caller's writes
     * change this object.
     */
    private byte[] mBcZeroReading = new byte[4];
    private byte[] mBcSpanReading = new byte[4];
    private byte[] mBcSpanHReading = new byte[4];
    private byte[] mAcZeroReading = new byte[4];
    private byte[] mAcSpanReading = new byte[4];
    private byte[] mAcSpanHReading = new byte[4];

    /**
     * Gets mAcSpanHReading.
     *
     * @return Value of mAcSpanHReading.
     */
    public byte[] getmAcSpanHReading() {
        return mAcSpanHReading;
    }

    /**
     * Gets mAcSpanReading.
     *
     * @return Value of mAcSpanReading.
     */
    public byte[] getmAcSpanReading() {
        return mAcSpanReading;
    }

    /**
     * Gets mAcZeroReading.
     *
     * @return Value of mAcZeroReading.
     */
    public byte[] getmAcZeroReading() {
        return mAcZeroReading;
    }

    /**
     * Gets mAfterCaliRaw.
     *
     * @return Value of mAfterCaliRaw.
     */
    public CaliRaw getmAfterCaliRaw() {
        return mAfterCaliRaw;
    }

    /**
     * Gets mBcSpanHReading.
     *
     * @return Value of mBcSpanHReading.
     */
    public byte[] getmBcSpanHReading() {
        return mBcSpanHReading;
    }

    /**
     * Gets mBcSpanReading.
     *
     * @return Value of mBcSpanReading.
     */
    public byte[] getmBcSpanReading() {
        return mBcSpanReading;
    }

    /**
     * Gets mBcZeroReading.
     *
     * @return Value of mBcZeroReading.
     */
    public byte[] getmBcZeroReading() {
        return mBcZeroReading;
    }

    /**
     * Gets CaliRaw.
     *
     * @return Value of mBeforeCaliRaw.
     */
    public CaliRaw getmBeforeCaliRaw() {
        return mBeforeCaliRaw;
    }

    /**
     * parse the calibration result raw structure.
     *
     * @param vCalibrationData the input buffer.
     * @param vStart           the start byte.
     */
    public void parseData(byte[] vCalibrationData, int vStart) {
        // Layout from vStart: a 0x54-byte CaliRaw block (12 header bytes plus three 24-byte raw
        // sets), then six 4-byte readings at 0x54 to 0x6B, then a second CaliRaw block at 0x6C.
        // The buffer needs vStart + 0xC0 (192) bytes.
        mBeforeCaliRaw = new CaliRaw();
        mBeforeCaliRaw.parseData(vCalibrationData, vStart);
        setmBcZeroReading(ByteUtils.subBytes(vCalibrationData, vStart + 0x54, 4));
        setmBcSpanReading(ByteUtils.subBytes(vCalibrationData, vStart + 0x58, 4));
        setmBcSpanHReading(ByteUtils.subBytes(vCalibrationData, vStart + 0x5C, 4));
        setmAcZeroReading(ByteUtils.subBytes(vCalibrationData, vStart + 0x60, 4));
        setmAcSpanReading(ByteUtils.subBytes(vCalibrationData, vStart + 0x64, 4));
        setmAcSpanHReading(ByteUtils.subBytes(vCalibrationData, vStart + 0x68, 4));
        // Each call builds new CaliRaw objects, so references taken from earlier getters keep the
        // old values.
        mAfterCaliRaw = new CaliRaw();
        mAfterCaliRaw.parseData(vCalibrationData, vStart + 0x6C);
    }

    /**
     * Sets mAcSpanHReading.
     *
     * @param vAcSpanHReading The value.
     */
    public void setmAcSpanHReading(byte[] vAcSpanHReading) {
        mAcSpanHReading = vAcSpanHReading;
    }

    /**
     * Sets mAcSpanReading.
     *
     * @param vAcSpanReading The value.
     */
    public void setmAcSpanReading(byte[] vAcSpanReading) {
        mAcSpanReading = vAcSpanReading;
    }

    /**
     * Sets mAcZeroReading.
     *
     * @param vAcZeroReading The value.
     */
    public void setmAcZeroReading(byte[] vAcZeroReading) {
        mAcZeroReading = vAcZeroReading;
    }

    /**
     * Sets mAfterCaliRaw.
     *
     * @param vAfterCaliRaw The value.
     */
    public void setmAfterCaliRaw(CaliRaw vAfterCaliRaw) {
        mAfterCaliRaw = vAfterCaliRaw;
    }

    /**
     * Sets mBcSpanHReading.
     *
     * @param vBcSpanHReading The value.
     */
    public void setmBcSpanHReading(byte[] vBcSpanHReading) {
        mBcSpanHReading = vBcSpanHReading;
    }

    /**
     * Sets mBcSpanReading.
     *
     * @param vBcSpanReading The value.
     */
    public void setmBcSpanReading(byte[] vBcSpanReading) {
        mBcSpanReading = vBcSpanReading;
    }

    /**
     * Sets mBcZeroReading.
     *
     * @param vBcZeroReading The value.
     */
    public void setmBcZeroReading(byte[] vBcZeroReading) {
        mBcZeroReading = vBcZeroReading;
    }

    /**
     * Sets mBeforeCaliRaw.
     *
     * @param vBeforeCaliRaw The value.
     */
    public void setmBeforeCaliRaw(CaliRaw vBeforeCaliRaw) {
        mBeforeCaliRaw = vBeforeCaliRaw;
    }

    @Override
    public String toString() {
        // The two CaliRaw fields print as "null" until parseData has run.
        return "CaliData{"
                + "mBeforeCaliRaw=" + mBeforeCaliRaw
                + ", mBcZeroReading=" + Arrays.toString(mBcZeroReading)
                + ", mBcSpanReading=" + Arrays.toString(mBcSpanReading)
                + ", mBcSpanHReading=" + Arrays.toString(mBcSpanHReading)
                + ", mAcZeroReading=" + Arrays.toString(mAcZeroReading)
                + ", mAcSpanReading=" + Arrays.toString(mAcSpanReading)
                + ", mAcSpanHReading=" + Arrays.toString(mAcSpanHReading)
                + ", mAfterCaliRaw=" + mAfterCaliRaw
                + '}';
    }
}
