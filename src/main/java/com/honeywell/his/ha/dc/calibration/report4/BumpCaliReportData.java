/*
 * Decodes one sensor's bump-test and calibration report from a byte buffer and answers questions
 * about it. The query methods only mean something after parseResultData or the setters have filled
 * the fields. Most queries rest on two 16-bit words. The op-type word says which operations ran
 * and the result word says which passed; in both, bit 0 is fresh air, 1 span, 2 zero, 3 SpanH and
 * 4 bump. The fail-code array adds failure reasons for each operation. Readings are returned as
 * text, formatted through the sensor block.
 */
package com.honeywell.his.ha.dc.calibration.report4;

import com.honeywell.his.ha.dc.bumpcalireport.BumpData;
import com.honeywell.his.ha.dc.bumpcalireport.BumpResult;
import com.honeywell.his.ha.dc.bumpcalireport.CaliData;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationType;
import com.honeywell.his.ha.dc.command2.GasSensor;
import com.honeywell.his.ha.dc.framework.app.SensorResultData;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.io.Serializable;
import java.util.Arrays;

public class BumpCaliReportData implements SensorResultData, Serializable {
    private static final long serialVersionUID = 1234567897l;
    private int mFlag;
    private AreaRAESensor mSensor;


    /**
     * Raw op-type word, decoded again on every getmOpType call. It starts as two zero bytes, so
     * before parsing no operation reports as performed.
     */
    private byte[] mOpType = new byte[2];

    private byte[] mResult = new byte[2];
    /**
     * Five 16-bit failure words, one per operation, indexed as in isCaliOrBumpFailedByReason: 0
     * fresh air, 1 span, 2 zero, 3 SpanH, 4 bump.
     */
    private byte[] mFailCode = new byte[10];
    private byte mReserved0;
    private byte mChannelNbr;


    private BumpData mBumpData;


    private CaliData mCaliData;

    private byte[] mReserved4 = new byte[4];


    /**
     * Picks the after-calibration reading for the type name. FreshAir and Zero share the zero
     * reading, Span and SpanH each have their own, and any other name, including null, yields the
     * NA text.
     */
    public String getAcReading(String calibrationType) {
        if (CalibrationType.FreshAir.getName().equals(calibrationType) ||CalibrationType.Zero.getName().equals(calibrationType)) {
            return getAcZeroReading();
        } else if (CalibrationType.Span.getName().equals(calibrationType)) {
            return getAcSpanReading();
        } else if (CalibrationType.SpanH.getName().equals(calibrationType)){
            return getAcSpanHReading();
        }else {
            return BumpResult.NA.getName();
        }
    }

    public String getAcSpanHReading() {
        return mSensor.getFloatFromDataFmt(mCaliData.getmAcSpanHReading());
    }

    public String getAcSpanReading() {
        return mSensor.getFloatFromDataFmt(mCaliData.getmAcSpanReading());
    }

    public String getAcZeroReading() {
        return mSensor.getFloatFromDataFmt(mCaliData.getmAcZeroReading());
    }

    /**
     * Same mapping as getAcReading, but over the before-calibration readings.
     */
    public String getBcReading(String calibrationType) {
        if (CalibrationType.FreshAir.getName().equals(calibrationType) ||CalibrationType.Zero.getName().equals(calibrationType)) {
            return getBcZeroReading();
        } else if (CalibrationType.Span.getName().equals(calibrationType)) {
            return getBcSpanReading();
        } else if (CalibrationType.SpanH.getName().equals(calibrationType)){
            return getBcSpanHReading();
        }else {
            return BumpResult.NA.getName();
        }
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
    public String getBumpReading(){
        return mSensor.getFloatFromDataFmt(mBumpData.getmBumpReading());
    }

    public boolean getBumpTestResult() {
        // Bump uses bit 4 of the result word; the fresh air, span, zero and SpanH getters below
        // use bits 0 to 3.
        return getCalibrationResult(4);
    }

    /**
     * bitIndex is a bit position (0 to 15) in the result word. For example, result 0x0012 sets bits
     * 1 and 4, so span and bump passed.
     */
    public boolean getCalibrationResult(int bitIndex){
        // getmResult returns a signed short, but widening it and then shifting still isolates the
        // requested bit for any position from 0 to 15.
        return ((getmResult() >>> bitIndex) & 0x01) == 1;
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

    public short getmOpType() {
        return ByteUtils.readShort(mOpType,0,true);
    }

    public byte getmReserved0() {
        return mReserved0;
    }

    public byte[] getmReserved4() {
        return mReserved4;
    }

    public short getmResult() {
        return ByteUtils.readShort(mResult,0,true);
    }

    /**
     * A bump counts as failed only when its op-type bit is set and fail word 4 has reason bit 2 or
     * 3 set. The result word is not consulted here.
     */
    public boolean isBumpTestFailed(){
        return isBumpTestPerformed() && (isBumpTestFailedByAbort() || isBumpTestFailedByPass());
    }

    public boolean isBumpTestFailedByAbort(){
        return isCaliOrBumpFailedByReason(4,2);
    }

    public boolean isBumpTestFailedByPass(){
        return isCaliOrBumpFailedByReason(4,3);
    }

    public boolean isBumpTestPerformed() {
        return isSingleCalibrationPerformed(4);
    }

    /**
     * calibrationOrBumpOffset picks a 16-bit word in mFailCode at byte offset index*2, so indexes
     * 0 to 4 fit the 10-byte array. reasonFlag then picks a bit in that word. For example, index 4
     * reads bytes 8 and 9, and a word of 0x0008 makes reason 3 true. The 0xffff mask keeps only
     * the low 16 bits.
     */
    public boolean isCaliOrBumpFailedByReason(int calibrationOrBumpOffset,int reasonFlag){
        return (((0xffff & ByteUtils.readUnsignedShort(mFailCode,calibrationOrBumpOffset * 2,true)) >>> reasonFlag) & 0x01) == 1;
    }

    /**
     * True if any of the four calibration operations both ran and has a failure reason set; a bump
     * failure is not counted.
     */
    public boolean isCalibrationFailed() {
        return isFreshAirFailed() || isSpanFailed() || isZeroFailed() || isSpanHFailed();
    }

    /**
     * Scans every CalibrationType except those that share the bump bit and returns on the first
     * whose op-type bit is set. A report in which only a bump ran therefore gives false.
     */
    public boolean isCalibrationPerformed() {
        for (CalibrationType calibrationType:CalibrationType.values()){
            if (CalibrationType.BumpTest.getBit() == calibrationType.getBit()){
                continue;
            }
            if (isSingleCalibrationPerformed(calibrationType.getBit())){
                return true;
            }
        }
        return false;
    }

    public boolean isFreshAirFailed(){
        return isFreshAirPerformed() && (isFreshFailedByAbort() || isFreshFailedByPass());
    }

    public boolean isFreshAirPerformed(){
        return isSingleCalibrationPerformed(0);
    }

    public boolean isFreshFailedByAbort(){
        return isCaliOrBumpFailedByReason(0,2);
    }

    public boolean isFreshFailedByPass(){
        return isCaliOrBumpFailedByReason(0,3);
    }

    public boolean isPhysicalSensor() {
        // The sensor ID and sub-ID bytes form the two-byte key used to look up the GasSensor
        // entry.
        return GasSensor.fromValue(new byte[]{mSensor.getmSenID(),mSensor.getmSubID()}).isPhysicalSensor();
    }

    @Override
    public boolean isPhysicalSensorData() {
        return GasSensor.fromValue(new byte[]{mSensor.getmSenID(),mSensor.getmSubID()}).isPhysicalSensor();
    }

    /**
     * bitIndex is a bit position in the op type word and matches CalibrationType bits.
     */
    public boolean isSingleCalibrationPerformed(int bitIndex) {
        return ((getmOpType() >>> bitIndex) & 0x01) == 1;
    }

    public boolean isSpanFailed(){
        return isSpanPerformed() && (isSpanFailedByAbort() || isSpanFailedByPass());
    }

    public boolean isSpanFailedByAbort(){
        return isCaliOrBumpFailedByReason(1,2);
    }

    public boolean isSpanFailedByPass(){
        return isCaliOrBumpFailedByReason(1,3);
    }

    public boolean isSpanHFailed(){
        return isSpanHPerformed() && (isSpanHFailedByAbort() || isSpanHFailedByPass());
    }

    public boolean isSpanHFailedByAbort(){
        return isCaliOrBumpFailedByReason(3,2);
    }

    public boolean isSpanHFailedByPass(){
        return isCaliOrBumpFailedByReason(3,3);
    }

    public boolean isSpanHPerformed() {
        return isSingleCalibrationPerformed(3);
    }

    public boolean isSpanPerformed() {
        return isSingleCalibrationPerformed(1);
    }

    public boolean isZeroFailed(){
        return isZeroPerformed() && (isZeroFailedByAbort() || isZeroFailedByPass());
    }

    public boolean isZeroFailedByAbort(){
        return isCaliOrBumpFailedByReason(2,2);
    }

    public boolean isZeroFailedByPass(){
        return isCaliOrBumpFailedByReason(2,3);
    }

    public boolean isZeroPerformed() {
        return isSingleCalibrationPerformed(2);
    }

    /**
     * Reads one report starting at offset, moving tempOffset past each block. The flag is at +0,
     * sensor +4, op type +132, result +134, fail codes +136, reserved byte +146, channel +147,
     * bump data +148, calibration data +184 and the last four reserved bytes +376. A report thus
     * spans 380 bytes, and buf must hold at least offset + 380 bytes.
     */
    public void parseResultData(byte[] buf, int offset) {
        int tempOffset;
        setmFlag(ByteUtils.readInt(buf,offset,true));
        tempOffset = offset + 4;

        mSensor = new AreaRAESensor();
        mSensor.parseData(buf,tempOffset);

        // sensor block is 128 bytes
        tempOffset += 128;



        // Op type, result and fail codes are stored as raw bytes and decoded only when queried.
        setmOpType(ByteUtils.readBytes(buf,tempOffset,2));

        tempOffset += 2;

        setmResult(ByteUtils.readBytes(buf,tempOffset,2));

        tempOffset += 2;

        setmFailCode(ByteUtils.readBytes(buf,tempOffset,10));

        tempOffset += 10;

        setmReserved0(buf[tempOffset]);

        tempOffset += 1;

        setmChannelNbr(buf[tempOffset]);

        tempOffset += 1;

        // The bump and calibration blocks are parsed by their own types from the shared buffer at
        // the current offset.
        mBumpData = new BumpData();
        mBumpData.parseData(buf,tempOffset);

        // bump data block is 36 bytes
        tempOffset += 36;

        mCaliData = new CaliData();
        mCaliData.parseData(buf,tempOffset);

        // calibration data block is 192 bytes
        tempOffset += 192;

        setmReserved4(ByteUtils.readBytes(buf,tempOffset,4));

    }

    public void setmBumpData(BumpData bumpData) {
        mBumpData = bumpData;
    }

    public void setmCaliData(CaliData caliData) {
        mCaliData = caliData;
    }

    public void setmChannelNbr(byte channelNbr) {
        mChannelNbr = channelNbr;
    }

    public void setmFailCode(byte[] failCode) {
        mFailCode = failCode;
    }

    public void setmFlag(int flag) {
        mFlag = flag;
    }

    public void setmOpType(byte[] opType) {
        mOpType = opType;
    }

    public void setmReserved0(byte reserved0) {
        mReserved0 = reserved0;
    }

    public void setmReserved4(byte[] reserved4) {
        mReserved4 = reserved4;
    }

    public void setmResult(byte[] result) {
        mResult = result;
    }

    @Override
    public AreaRAESensor getmSensor() {
        return mSensor;
    }

    public void setmSensor(AreaRAESensor sensor) {
        mSensor = sensor;
    }

    @Override
    public String toString() {
        return "AreaRAEBumpCaliReportData{" +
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
}
