/*
 * Holds one parsed bump/calibration report record for a single sensor and answers questions about
 * it. parseResultData fills every field from one fixed-width byte block. The accessors read three
 * things from it: the operation-type word, which says what ran; the result word, which holds the
 * pass bits; and the fail-code words, which give per-operation failure reasons. All three use the
 * same bit positions: 0 fresh air, 1 span, 2 zero, 3 span H, 4 bump. Readings come from the nested
 * calibration and bump blocks and are formatted through the parsed sensor. So mSensor, mCaliData
 * and mBumpData must be set, by parsing or by setters, before any reading or sensor query is made.
 */
package com.honeywell.his.ha.dc.c.n.c.report;

import com.honeywell.his.ha.dc.bumpcalireport.BumpData;
import com.honeywell.his.ha.dc.bumpcalireport.CaliData;
import com.honeywell.his.ha.dc.bumpcalireport.BumpResult;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationType;
import com.honeywell.his.ha.dc.framework.app.SensorResultData;
import com.honeywell.his.ha.dc.protocol.command.SensorType;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.io.Serializable;
import java.util.Arrays;

public class BumpCaliReportData implements SensorResultData, Serializable {

    private static final long serialVersionUID = 1234567897L;
    /**  4个字节 */
    private int mFlag;
    /**  128个字节 */
    private LamSensor mSensor;
    /**  2个字节 */
    private byte[] mOpType = new byte[2];
    /**  2个字节 */
    private byte[] mResult = new byte[2];
    /**  10个字节 */
    private byte[] mFailCode = new byte[10];
    /**  1个字节 */
    private byte mReserved0;
    /**  1个字节 */
    private byte mChannelNbr;
    /**  36个字节 */
    private BumpData mBumpData;
    /**  192个字节 */
    private CaliData mCaliData;
    /**  4个字节 */
    private byte[] mReserved4 = new byte[4];

    /**
     * Picks the after-calibration reading for a calibration type name. FreshAir and Zero share the
     * zero reading, so both return the same value for the same record.
     */
    public String getAcReading(String type) {
        if (CalibrationType.FreshAir.getName().equals(type)) {
            return getAcZeroReading();
        } else if (CalibrationType.Zero.getName().equals(type)) {
            return getAcZeroReading();
        } else if (CalibrationType.Span.getName().equals(type)) {
            return getAcSpanReading();
        } else if (CalibrationType.SpanH.getName().equals(type)) {
            return getAcSpanHReading();
        }
        // An unknown or null type falls through to the NA name. equals is called on the constant's
        // name, so a null type is no problem here.
        return BumpResult.NA.getName();
    }

    public String getAcSpanHReading() {
        // Takes the raw reading from the calibration block and formats it through the sensor's
        // data format, so it depends on both mSensor and mCaliData being set.
        return mSensor.getFloatFromDataFmt(mCaliData.getmAcSpanHReading());
    }

    public String getAcSpanReading() {
        return mSensor.getFloatFromDataFmt(mCaliData.getmAcSpanReading());
    }

    public String getAcZeroReading() {
        return mSensor.getFloatFromDataFmt(mCaliData.getmAcZeroReading());
    }

    /**
     * Same mapping as getAcReading, but for the before-calibration readings: FreshAir and Zero
     * both give the zero reading, and unknown types give the NA name.
     */
    public String getBcReading(String type) {
        if (CalibrationType.FreshAir.getName().equals(type)) {
            return getBcZeroReading();
        } else if (CalibrationType.Zero.getName().equals(type)) {
            return getBcZeroReading();
        } else if (CalibrationType.Span.getName().equals(type)) {
            return getBcSpanReading();
        } else if (CalibrationType.SpanH.getName().equals(type)) {
            return getBcSpanHReading();
        }
        return BumpResult.NA.getName();
    }

    public String getBcSpanHReading() {
        return mSensor.getFloatFromDataFmt(mCaliData.getmBcSpanHReading());
    }
    public String getBcSpanReading() {
        return mSensor.getFloatFromDataFmt(mCaliData.getmBcSpanReading());
    }
    public String getBcZeroReading() {
        return mSensor.getFloatFromDataFmt(mCaliData.getmBcZeroReading());
    }
    @Override
    public String getBumpReading() {
        // Formats the bump block's reading through the same sensor format that the calibration
        // readings use.
        return mSensor.getFloatFromDataFmt(mBumpData.getmBumpReading());
    }

    /**
     * Bit 4 of the result word is the bump test, matching the layout documented on getmResult.
     */
    public boolean getBumpTestResult() {
        return getCalibrationResult(4);
    }

    /**
     * Shifts the result word right by the bit position and tests the low bit. Example: result
     * 0x0012 gives true for bit 1 (span) and bit 4 (bump), and false for bit 0 (fresh air).
     */
    public boolean getCalibrationResult(int bit) {
        return ((getmResult() >>> bit) & 0x01) == 0x01;
    }

    public boolean getFreshAirResult() {
        return getCalibrationResult(0);
    }

    public boolean getSpanHResult() {
        return getCalibrationResult(3);
    }

    public boolean getSpanResult() {
        return getCalibrationResult(1);
    }

    public boolean getZeroResult() {
        return getCalibrationResult(2);
    }

    @Override
    public BumpData getmBumpData() {
        return mBumpData;
    }
    @Override
    public CaliData getmCaliData() {
        return mCaliData;
    }
    public byte getmChannelNbr() {
        return mChannelNbr;
    }
    public byte[] getmFailCode() {
        return mFailCode;
    }
    public int getmFlag() {
        return mFlag;
    }
    /**
     * 获取： 每个bit所占含义如下;
     *         bit0: Fresh Air cal ;
     *         bit1: Span cal ;
     *         bit2: Zero cal ;
     *         bit3: SpanH cal ;
     *         bit4: Bump test ;
     */
    public short getmOpType() {
        // Reads the two stored bytes as one short, with the same ByteUtils flag used by every
        // multi-byte read in this class.
        return ByteUtils.readShort(mOpType, 0, true);
    }
    public byte getmReserved0() {
        return mReserved0;
    }
    public byte[] getmReserved4() {
        return mReserved4;
    }
    /**
     * 获取： 每个bit所占含义如下;
     *         bit0: Fresh Air cal ;
     *         bit1: Span cal ;
     *         bit2: Zero cal ;
     *         bit3: SpanH cal ;
     *         bit4: Bump test ;
     */
    public short getmResult() {
        // The pass bits tested by getCalibrationResult come from this short, so the array must
        // hold at least two bytes.
        return ByteUtils.readShort(mResult, 0, true);
    }
    public boolean isBumpTestFailed() {
        // A failure counts only when the bump operation bit is set, so reason bits on an operation
        // that did not run are ignored.
        return isBumpTestPerformed() && (isBumpTestFailedByAbort() || isBumpTestFailedByPass());
    }

    public boolean isBumpTestFailedByAbort() {
        return isCaliOrBumpFailedByReason(4, 2);
    }

    public boolean isBumpTestFailedByPass() {
        return isCaliOrBumpFailedByReason(4, 3);
    }

    public boolean isBumpTestPerformed() {
        return isSingleCalibrationPerformed(4);
    }

    /** mFailCode 中每项操作占2个字节，reason_bit 为该项的失败原因位 */
    public boolean isCaliOrBumpFailedByReason(int calIndex, int reason_bit) {
        // Each operation owns one 2-byte word, at byte offset calIndex*2. Index 4 (bump) reads
        // bytes 8 and 9, which is why the array is 10 bytes. The mask drops sign extension before
        // the shift. Example: calIndex 1 with word 0x0008 has bit 3 set, so isSpanFailedByPass is
        // true.
        return (((ByteUtils.readWord(mFailCode, calIndex * 2, true))
              &0xFFFF) >>> reason_bit & 0x1) == 1;
    }

    public boolean isCalibrationFailed() {
        // The bump test is left out here; it is checked separately by isBumpTestFailed.
        return isFreshAirFailed() || isSpanFailed() || isZeroFailed() || isSpanHFailed();
    }

    public boolean isCalibrationPerformed() {
        for (CalibrationType calibrationType : CalibrationType.values()) {
            // The bump type is skipped by comparing bits, so only calibration operations decide
            // the answer.
            if (CalibrationType.BumpTest.getBit() == calibrationType.getBit()) {
                continue;
            }
            // Returns at the first calibration type whose operation bit is set, and false if no
            // non-bump bit is set.
            if (isSingleCalibrationPerformed(calibrationType.getBit())) {
                return true;
            }
        }
        return false;
    }

    public boolean isFreshAirFailed() {
        return isFreshAirPerformed() && (isFreshFailedByAbort() || isFreshFailedByPass());
    }

    public boolean isFreshAirPerformed() {
        return isSingleCalibrationPerformed(0);
    }

    public boolean isFreshFailedByAbort() {
        return isCaliOrBumpFailedByReason(0, 2);
    }

    public boolean isFreshFailedByPass() {
        return isCaliOrBumpFailedByReason(0, 3);
    }
    @Override
    public boolean isPhysicalSensorData() {
        // Sensor ID goes first and sub ID second in the two-byte key passed to
        // SensorType.fromValue.
        SensorType sensorType = SensorType.fromValue(new byte[] {mSensor.getmSenID(), mSensor.getmSubID()});
        return sensorType.isPhysicalSensor();
    }

    public boolean isSingleCalibrationPerformed(int bit) {
        // Uses the same shift-and-test as getCalibrationResult, but on the operation-type word: a
        // set bit means the operation ran, whatever its result.
        return ((getmOpType() >>> bit) & 0x01) == 0x01;
    }

    public boolean isSpanFailed() {
        return isSpanPerformed() && (isSpanFailedByAbort() || isSpanFailedByPass());
    }

    public boolean isSpanFailedByAbort() {
        return isCaliOrBumpFailedByReason(1, 2);
    }

    public boolean isSpanFailedByPass() {
        return isCaliOrBumpFailedByReason(1, 3);
    }

    public boolean isSpanHFailed() {
        return isSpanHPerformed() && (isSpanHFailedByAbort() || isSpanHFailedByPass());
    }

    public boolean isSpanHFailedByAbort() {
        return isCaliOrBumpFailedByReason(3, 2);
    }

    public boolean isSpanHFailedByPass() {
        return isCaliOrBumpFailedByReason(3, 3);
    }

    public boolean isSpanHPerformed() {
        return isSingleCalibrationPerformed(3);
    }

    public boolean isSpanPerformed() {
        return isSingleCalibrationPerformed(1);
    }

    public boolean isZeroFailed() {
        return isZeroPerformed() && (isZeroFailedByAbort() || isZeroFailedByPass());
    }

    public boolean isZeroFailedByAbort() {
        return isCaliOrBumpFailedByReason(2, 2);
    }

    public boolean isZeroFailedByPass() {
        return isCaliOrBumpFailedByReason(2, 3);
    }

    public boolean isZeroPerformed() {
        return isSingleCalibrationPerformed(2);
    }

    public void parseResultData(byte[] data, int offset) {
        // Expects at least offset+380 bytes: 4 flag, 128 sensor, 2 op type, 2 result, 10 fail
        // code, 1 reserved, 1 channel, 36 bump, 192 calibration and 4 reserved. index is kept
        // relative to offset.
        int index = 0;
        setmFlag(ByteUtils.readInt(data, offset + index, true));
        index += 4;

        // Each parse builds a fresh sensor, bump and calibration object, replacing whatever an
        // earlier parse or setter stored.
        mSensor = new LamSensor();

        mSensor.parseData(data, offset + index);

        // The index moves by a fixed width rather than by what the sub-parser read, so the
        // following offsets hold only if the sensor block really is 128 bytes.
        index += 128;

        // The op type lands at offset+132, the result at +134 and the fail code at +136.
        setmOpType(ByteUtils.readBytes(data, offset + index, 2));
        index += 2;
        setmResult(ByteUtils.readBytes(data, offset + index, 2));
        index += 2;
        setmFailCode(ByteUtils.readBytes(data, offset + index, 10));
        index += 10;
        // These single bytes are read by direct indexing, so a buffer shorter than offset+148
        // throws ArrayIndexOutOfBoundsException here.
        setmReserved0(data[offset + index]);
        index += 1;
        setmChannelNbr(data[offset + index]);
        index += 1;

        mBumpData = new BumpData();

        // The bump block starts at offset+148 and the calibration block at offset+184.
        mBumpData.parseData(data, offset + index);

        index += 36;

        mCaliData = new CaliData();

        mCaliData.parseData(data, offset + index);

        index += 192;

        // The last 4 bytes start at offset+376, which ends the 380-byte record.
        setmReserved4(ByteUtils.readBytes(data, offset + index, 4));
    }
    public void setmBumpData(BumpData mBumpData) {
        this.mBumpData = mBumpData;
    }
    public void setmCaliData(CaliData mCaliData) {
        this.mCaliData = mCaliData;
    }
    public void setmChannelNbr(byte mChannelNbr) {
        this.mChannelNbr = mChannelNbr;
    }
    public void setmFailCode(byte[] mFailCode) {
        // Stores the caller's array as is. Reading the bump reason bits needs at least 10 bytes.
        this.mFailCode = mFailCode;
    }
    public void setmFlag(int mFlag) {
        this.mFlag = mFlag;
    }
    public void setmOpType(byte[] mOpType) {
        // Stores the caller's array as is; only its first two bytes are read by getmOpType.
        this.mOpType = mOpType;
    }
    public void setmReserved0(byte mReserved0) {
        this.mReserved0 = mReserved0;
    }
    public void setmReserved4(byte[] mReserved4) {
        this.mReserved4 = mReserved4;
    }
    public void setmResult(byte[] mResult) {
        this.mResult = mResult;
    }
    public void setmSensor(LamSensor mSensor) {
        this.mSensor = mSensor;
    }
    @Override
    public String toString() {
        // Byte arrays are printed element by element, and nested objects through their own
        // toString.
        return "MicroRAEBumpCaliReportData{" +
                "mFlag=" + mFlag +
                ", mSensor=" + mSensor +
                ", mOpType=" + Arrays.toString(mOpType) +
                ", mResult=" + Arrays.toString(mResult) +
                ", mFailCode=" + Arrays.toString(mFailCode) +
                ", mReserved0=" + mReserved0 +
                ", mChannelNbr=" + mChannelNbr +
                ", mBumpData=" + mBumpData +
                ", mCaliData=" + mCaliData +
                ", mReserved4=" + Arrays.toString(mReserved4) +
                '}';
    }

    @Override
    public LamSensor getmSensor() {
        return mSensor;
    }
}
