/*
 * Holds one bump sample decoded from 36 bytes: an 8-byte time, 24 bytes of raw data and a 4-byte
 * reading. parseData reads these in that order. The time is stored as null when its validity check
 * fails. getmBumpRawForPRG renders the raw block as six comma-separated numbers.
 */
package com.honeywell.his.ha.dc.bumpcalireport;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

public class BumpData implements Serializable {

    private Date mBumpTime;
    /**
     * 报警测试过程中的 sensor raw data (6 个 4 字节值)
     */
    private byte[] mBumpRaw = new byte[24];
    /**
     * sensor reading value
     */
    private byte[] mBumpReading = new byte[4];

    private static final long serialVersionUID = 1234567899L;

    public byte[] getmBumpRaw() {
        return mBumpRaw;
    }

    /**
     * Return string for PRG special file
     * @return String for PRG
     */
    public String getmBumpRawForPRG() {
        // Reads six 4-byte groups at offsets 0, 4, 8, 12, 16 and 20 of the 24-byte raw array. Six
        // values are always appended, so removing the last character drops only the trailing
        // comma.
        StringBuilder stringBuilder = new StringBuilder();
        long[] longs = new long[6];
        for (int i = 0; i < 6; i++) {
            longs[i] = ByteUtils.bytesToLong(mBumpRaw, i * 4, true);
        }

        for (long l : longs) {
            stringBuilder.append(l).append(",");
        }

        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        return stringBuilder.toString();
    }

    public byte[] getmBumpReading() {
        return mBumpReading;
    }

    public Date getmBumpTime() {
        return mBumpTime;
    }

    /**
     * The offset parameter is advanced locally, so the caller's value is unchanged; the buffer
     * must hold offset + 36 bytes.
     */
    public void parseData(byte[] data, int offset) {
        setmBumpTime(ByteUtils.subBytes(data, offset, 8));
        offset = 8 + offset;

        setmBumpRaw(ByteUtils.subBytes(data, offset, 24));
        offset = 24 + offset;

        setmBumpReading(ByteUtils.subBytes(data, offset, 4));
    }

    public void setmBumpRaw(byte[] mBumpRaw) {
        this.mBumpRaw = mBumpRaw;
    }

    public void setmBumpReading(byte[] mBumpReading) {
        this.mBumpReading = mBumpReading;
    }

    public void setmBumpTime(byte[] data) {
        if (isValidTime(data)) {
            mBumpTime = DateUtils.bytesToDate(data);
        } else {
            mBumpTime = null;
        }
    }

    /**
     * Uses the same rule as the report header: a zero at byte index 1 or 2 means no time, which
     * leaves mBumpTime null.
     */
    private boolean isValidTime(byte[] bytes) {
        if (bytes[1] == 0 || bytes[2] == 0) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "BumpData{" + "mBumpTime=" + mBumpTime + ", mBumpRaw=" + Arrays.toString(mBumpRaw) + ", mBumpReading="
                + Arrays.toString(mBumpReading) + '}';
    }
}
