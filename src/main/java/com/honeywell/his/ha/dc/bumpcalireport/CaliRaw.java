package com.honeywell.his.ha.dc.bumpcalireport;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

/**
 * CaliRaw - This is to hold the calibration time, temperatures and raw readings.
 **/
public class CaliRaw implements Serializable {

    /**
     * Changing this value stops instances serialized earlier from deserializing.
     */
    private static final long serialVersionUID = 1234567870L;
    private Date mCaliTime;
    private byte mZeroTemp;
    private byte mSpanTemp;
    private byte mSpanHTemp;
    private byte mReserved0;
    /**
     * Each raw array holds six 4-byte values, which getRawString reads.
     */
    private byte[] mZeroRaw = new byte[0x18];
    private byte[] mSpanRaw = new byte[0x18];
    private byte[] mSpanHRaw = new byte[0x18];

    /**
     * This reads indexes 1 and 2, so the array needs at least three bytes. Only these two bytes
     * are checked.
     */
    private boolean isValidTimestamp(byte[] vTimeStamp) {
        return vTimeStamp[1] != 0 && vTimeStamp[2] != 0;
    }

    /**
     * Get raw data reading for sensor.
     *
     * @param vCalType calibration type name
     * @return raw data
     */
    public String getRawReading(String vCalType) {
        // FreshAir and Zero both show the zero raw set. Any other name, including null, gives the
        // NA text instead of numbers.
        String rawData;
        if (CalibrationType.FreshAir.getName().equals(vCalType)
                || (CalibrationType.Zero.getName().equals(vCalType))) {
            rawData = getRawString(mZeroRaw);
        } else if (CalibrationType.Span.getName().equals(vCalType)) {
            rawData = getRawString(mSpanRaw);
        } else if (CalibrationType.SpanH.getName().equals(vCalType)) {
            rawData = getRawString(mSpanHRaw);
        } else {
            rawData = BumpResult.NA.getName();
        }
        return rawData;
    }

    /**
     * Parse data.
     *
     * @param vRawBuf raw data.
     * @return raw data, for example: 86,86,86,86,86,86
     */
    public String getRawString(byte[] vRawBuf) {
        StringBuilder notSignedInt = new StringBuilder();
        // A long keeps each value unsigned, so 0xFFFFFFFF prints as 4294967295, not -1. The input
        // needs at least 24 bytes.
        long[] i32Buf = new long[6];
        for (int i = 0; i < 6; i++) {
            i32Buf[i] = ByteUtils.readUnsignedInt(vRawBuf, 4 * i, true);
        }
        for (int i = 0; i < 6; i++) {
            notSignedInt.append(i32Buf[i]);
            notSignedInt.append(",");
        }
        // This drops the trailing comma. The loop always appends six values, so the builder is
        // never empty here.
        notSignedInt.deleteCharAt(notSignedInt.length() - 1);
        return notSignedInt.toString();
    }

    /**
     * Gets cali time.
     *
     * @return Value of mCaliTime.
     */
    public Date getmCaliTime() {
        return mCaliTime;
    }


    /**
     * Gets Reserved0.
     *
     * @return Value of mReserved0.
     */
    public byte getmReserved0() {
        return mReserved0;
    }

    /**
     * Gets raw span h data.
     *
     * @return Value of mSpanHRaw.
     */
    public byte[] getmSpanHRaw() {
        return mSpanHRaw;
    }

    /**
     * Gets SpanH Temp.
     *
     * @return Value of mSpanHTemp.
     */
    public byte getmSpanHTemp() {
        return mSpanHTemp;
    }

    /**
     * Gets raw span data.
     *
     * @return Value of mSpanRaw.
     */
    public byte[] getmSpanRaw() {
        return mSpanRaw;
    }

    /**
     * Gets span temperature.
     *
     * @return Value of mSpanTemp.
     */
    public byte getmSpanTemp() {
        return mSpanTemp;
    }

    /**
     * Gets zero raw data.
     *
     * @return Value of mZeroRaw.
     */
    public byte[] getmZeroRaw() {
        return mZeroRaw;
    }

    /**
     * Gets zero temperature.
     *
     * @return Value of mZeroTemp.
     */
    public byte getmZeroTemp() {
        return mZeroTemp;
    }

    /**
     * Parse the raw structure.
     *
     * @param vData  The input byte array.
     * @param vStart The start position.
     */
    public void parseData(byte[] vData, int vStart) {
        // Layout from vStart: an 8-byte time, three temperature bytes, one reserved byte, then
        // three 24-byte raw sets at 12, 36 and 60. That is 84 (0x54) bytes in all, and CaliData's
        // offsets depend on it. Direct indexing throws ArrayIndexOutOfBoundsException when the
        // buffer is short.
        setmCaliTime(ByteUtils.subBytes(vData, vStart, 8));
        // Temperatures are kept as signed Java bytes, in the range -128 to 127.
        setmZeroTemp(vData[8 + vStart]);
        setmSpanTemp(vData[9 + vStart]);
        setmSpanHTemp(vData[10 + vStart]);
        setmReserved0(vData[11 + vStart]);
        setmZeroRaw(ByteUtils.subBytes(vData, vStart + 12, 24));
        setmSpanRaw(ByteUtils.subBytes(vData, vStart + 36, 24));
        setmSpanHRaw(ByteUtils.subBytes(vData, vStart + 60, 24));
    }

    /**
     * Sets cali time.
     *
     * @param vCaliTime The value.
     */
    public void setmCaliTime(byte[] vCaliTime) {
        // A time whose second or third byte is zero is stored as null rather than converted, so
        // callers of getmCaliTime must handle null.
        if (isValidTimestamp(vCaliTime)) {
            mCaliTime = DateUtils.toDate(vCaliTime);
        } else {
            mCaliTime = null;
        }
    }

    /**
     * Sets Reserved0.
     *
     * @param vReserved0 The value.
     */
    public void setmReserved0(byte vReserved0) {
        mReserved0 = vReserved0;
    }

    /**
     * Sets raw Span H data.
     *
     * @param vSpanHRaw The value.
     */
    public void setmSpanHRaw(byte[] vSpanHRaw) {
        mSpanHRaw = vSpanHRaw;
    }

    /**
     * Sets SpanH Temp.
     *
     * @param vSpanHTemp The value.
     */
    public void setmSpanHTemp(byte vSpanHTemp) {
        mSpanHTemp = vSpanHTemp;
    }

    /**
     * Sets span raw data.
     *
     * @param vSpanRaw The value.
     */
    public void setmSpanRaw(byte[] vSpanRaw) {
        mSpanRaw = vSpanRaw;
    }

    /**
     * Sets span Temp.
     *
     * @param vSpanTemp The value.
     */
    public void setmSpanTemp(byte vSpanTemp) {
        mSpanTemp = vSpanTemp;
    }

    /**
     * Sets raw zero data.
     *
     * @param vZeroRaw The value.
     */
    public void setmZeroRaw(byte[] vZeroRaw) {
        mZeroRaw = vZeroRaw;
    }

    /**
     * Sets zero temperature.
     *
     * @param vZeroTemp The value.
     */
    public void setmZeroTemp(byte vZeroTemp) {
        mZeroTemp = vZeroTemp;
    }

    @Override
    public String toString() {
        return "CaliRaw{"
                + "mCaliTime=" + mCaliTime
                + ", mZeroTemp=" + mZeroTemp
                + ", mSpanTemp=" + mSpanTemp
                + ", mSpanHTemp=" + mSpanHTemp
                + ", mReserved0=" + mReserved0
                + ", mZeroRaw=" + Arrays.toString(mZeroRaw)
                + ", mSpanRaw=" + Arrays.toString(mSpanRaw)
                + ", mSpanHRaw=" + Arrays.toString(mSpanHRaw) + '}';
    }
}
