/*
 * Decodes one sensor's calibration and bump-test record from a byte buffer and answers questions
 * about it from three packed fields. parseResultData fills the sensor, the two bit words, the fail
 * codes and the nested bump and calibration blocks at fixed offsets; the other methods only read
 * what it stored. The op-type word has one bit per step telling whether it ran, the result word
 * has the matching bit telling whether it passed, and the fail-code block holds one 16-bit word
 * per step. The per-step helpers all route through isSingleCalibrationPerformed,
 * getCalibrationResult and isCaliOrBumpFailedByReason.
 */
package com.honeywell.his.ha.dc.calibration.report5;

import com.honeywell.his.ha.dc.c.device.model.GasSensor;
import com.honeywell.his.ha.dc.bumpcalireport.BumpData;
import com.honeywell.his.ha.dc.bumpcalireport.BumpResult;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationType;
import com.honeywell.his.ha.dc.bumpcalireport.CaliData;
import com.honeywell.his.ha.dc.framework.app.SensorResultData;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.io.Serializable;
import java.util.Arrays;

public class CalibrationReportData implements SensorResultData, Serializable {


    private static final long serialVersionUID = 1234567897L;
    private int mFlag;
    private MultiRaeSensor mSensor;
    private byte[] mOpType = new byte[2];
    private byte[] mResult = new byte[2];
    private byte[] mFailCode = new byte[10];
    private byte mReserved0;
    private byte mChannelNbr;
    private BumpData mBumpData;
    private CaliData mCaliData;
    private byte[] mReserved4=new byte[4];

    /**
     * Maps a calibration type name to its after-calibration reading: FreshAir and Zero share the
     * zero slot, Span and SpanH each have their own, and any other name, including null, yields
     * the NA string rather than an exception.
     */
    public String getAcReading(String caliType){
        if (CalibrationType.FreshAir.getName().equals(caliType)
                || CalibrationType.Zero.getName().equals(caliType)){
            return getAcZeroReading();
        }else if (CalibrationType.Span.getName().equals(caliType)){
            return getAcSpanReading();
        }else if (CalibrationType.SpanH.getName().equals(caliType)){
            return getAcSpanHReading();
        }
        return BumpResult.NA.getName();
    }

    /**
     * Each reading is formatted through the sensor's data format, so mSensor and mCaliData must be
     * set, by parseResultData or the setters, before any of these are called.
     */
    public String getAcSpanHReading(){
        return mSensor.getFloatFromDataFmt(mCaliData.getmAcSpanHReading());
    }
    public String getAcSpanReading(){
        return mSensor.getFloatFromDataFmt(mCaliData.getmAcSpanReading());
    }
    public String getAcZeroReading(){
        return mSensor.getFloatFromDataFmt(mCaliData.getmAcZeroReading());
    }
    /**
     * Applies the same name-to-slot mapping as getAcReading to the before-calibration readings.
     */
    public String getBcReading(String caliType){
        if (CalibrationType.FreshAir.getName().equals(caliType)
                || CalibrationType.Zero.getName().equals(caliType)){
            return getBcZeroReading();
        }else if (CalibrationType.Span.getName().equals(caliType)){
            return getBcSpanReading();
        }else if (CalibrationType.SpanH.getName().equals(caliType)){
            return getBcSpanHReading();
        }
        return BumpResult.NA.getName();
    }

    public String getBcSpanHReading(){
        return mSensor.getFloatFromDataFmt(mCaliData.getmBcSpanHReading());
    }
    public String getBcSpanReading(){
        return mSensor.getFloatFromDataFmt(mCaliData.getmBcSpanReading());
    }
    public String getBcZeroReading(){
        return mSensor.getFloatFromDataFmt(mCaliData.getmBcZeroReading());
    }


    @Override
    public String getBumpReading() {
        return mSensor.getFloatFromDataFmt(mBumpData.getmBumpReading());
    }

    // Bit indexes: 0 fresh air, 1 span, 2 zero, 3 span high, 4 bump test
    public boolean getBumpTestResult(){
        return getCalibrationResult(4);
    }

    /**
     * Tests one bit of the result word; the short is widened to int before the shift, and for
     * indexes 0 to 4 only the low bits matter. Example: a result word of 0x0012 gives true for
     * index 1 (span) and index 4 (bump test) and false for the others.
     */
    public boolean getCalibrationResult(int index){
        return ((getmResult() >>> index) & 0x1) == 1;
    }

    public boolean getFreshAirResult(){
        return getCalibrationResult(0);
    }

    public boolean getSpanHResult(){
        return getCalibrationResult(3);
    }

    public boolean getSpanResult(){
        return getCalibrationResult(1);
    }

    public boolean getZeroResult(){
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
     * Combines the two stored op-type bytes into the short whose bits mark which steps ran.
     */
    public short getmOpType() {
        return ByteUtils.toShort(mOpType, 0, true);
    }

    public byte getmReserved0() {
        return mReserved0;
    }


    public byte[] getmReserved4() {
        return mReserved4;
    }

    /**
     * Combines the two stored result bytes into the short whose bits mark which steps passed; the
     * item classes read a bit here only after the matching op-type bit is set.
     */
    public short getmResult() {
        return ByteUtils.toShort(mResult, 0, true);
    }

    /**
     * A step counts as failed only if it was performed and its fail-code word has either the abort
     * bit or the failed-by-pass bit set; the same shape repeats for fresh air, span, zero and span
     * high.
     */
    public boolean isBumpTestFailed(){
        return isBumpTestPerformed() && (isBumpTestFailedByAbort() || isBumpTestFailedByPass());
    }

    public boolean isBumpTestFailedByAbort(){
        return isCaliOrBumpFailedByReason(4, 2);
    }

    public boolean isBumpTestFailedByPass(){
        return isCaliOrBumpFailedByReason(4, 3);
    }

    public boolean isBumpTestPerformed(){
        return isSingleCalibrationPerformed(4);
    }
    // Each calibration step has a 16-bit fail code word; bit 2 = aborted, bit 3 = failed by pass
    public boolean isCaliOrBumpFailedByReason(int caliIndex, int reasonIndex){
        // Word caliIndex starts at byte caliIndex*2 of the 10-byte block, so indexes 0 to 4 fit;
        // index 4 reads bytes 8 and 9.
        short shortFailCode = ByteUtils.getShort(mFailCode, caliIndex*2, true);
        // Masking with 0xFFFF drops the short's sign extension before the shift. Example: a word
        // of 0x0008 gives true for reasonIndex 3 and false for reasonIndex 2.
        return ((shortFailCode & 0xFFFF) >>> reasonIndex & 0x1) == 1;
    }
    /**
     * Covers only the four calibration steps; a failed bump test does not make this true.
     */
    public boolean isCalibrationFailed(){
        return (isFreshAirFailed()||isSpanFailed()||isZeroFailed()||isSpanHFailed());
    }

    /**
     * Returns true on the first calibration type, other than one sharing BumpTest's bit, whose
     * op-type bit is set; a record in which only the bump test ran gives false.
     */
    public boolean isCalibrationPerformed(){
        for (CalibrationType type:CalibrationType.values()){
            if (CalibrationType.BumpTest.getBit() != type.getBit()){
                if (isSingleCalibrationPerformed(type.getBit())){
                    return true;
                }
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
        return isCaliOrBumpFailedByReason(0, 2);
    }

    public boolean isFreshFailedByPass(){
        return isCaliOrBumpFailedByReason(0, 3);
    }


    /**
     * Looks the sensor up by its ID and sub-ID bytes, whereas
     * CalibrationResultItem.isPhysicalSensor looks it up by name.
     */
    @Override
    public boolean isPhysicalSensorData(){
        return GasSensor.fromValue(
                new byte[]{mSensor.getmSenID(), mSensor.getmSubID()}
        ).isPhysicalSensor();
    }

    /**
     * Tests one bit of the op-type word; while mOpType still holds its initial zero bytes, every
     * step reads as not performed.
     */
    public boolean isSingleCalibrationPerformed(int index){
        return ((getmOpType() >>> index) & 0x1) == 1;
    }
    public boolean isSpanFailed(){
        return isSpanPerformed() && (isSpanFailedByAbort() || isSpanFailedByPass());
    }

    public boolean isSpanFailedByAbort(){
        return isCaliOrBumpFailedByReason(1, 2);
    }

    public boolean isSpanFailedByPass(){
        return isCaliOrBumpFailedByReason(1, 3);
    }

    public boolean isSpanHFailed(){
        return isSpanHPerformed() && (isSpanHFailedByAbort() || isSpanHFailedByPass());
    }

    public boolean isSpanHFailedByAbort(){
        return isCaliOrBumpFailedByReason(3, 2);
    }

    public boolean isSpanHFailedByPass(){
        return isCaliOrBumpFailedByReason(3, 3);
    }

    public boolean isSpanHPerformed(){
        return isSingleCalibrationPerformed(3);
    }

    public boolean isSpanPerformed(){
        return isSingleCalibrationPerformed(1);
    }

    public boolean isZeroFailed(){
        return isZeroPerformed() && (isZeroFailedByAbort() || isZeroFailedByPass());
    }

    public boolean isZeroFailedByAbort(){
        return isCaliOrBumpFailedByReason(2, 2);
    }

    public boolean isZeroFailedByPass(){
        return isCaliOrBumpFailedByReason(2, 3);
    }

    public boolean isZeroPerformed(){
        return isSingleCalibrationPerformed(2);
    }

    /**
     * Reads a fixed 380-byte record starting at offset: a 4-byte flag, a 128-byte sensor block, a
     * 2-byte op type, a 2-byte result, 10 bytes of fail codes, one reserved byte, one channel
     * byte, a 36-byte bump block, a 192-byte calibration block and 4 reserved bytes. Offsets
     * advance by these constants, not by what the nested parsers consume, so a size change in
     * MultiRaeSensor, BumpData or CaliData must be mirrored here. With offset 0, the op type sits
     * at 132, the fail codes at 136 and the calibration block at 184.
     */
    public void parseResultData(byte[] data, int offset){
        setmFlag(ByteUtils.toInt(data, offset, true)); offset += 4;
        MultiRaeSensor multiRaeSensor = new MultiRaeSensor();
        this.setmSensor(multiRaeSensor);
        multiRaeSensor.parseData(data, offset); offset += 128;
        this.setmOpType(ByteUtils.getBytes(data, offset, 2)); offset += 2;
        this.setmResult(ByteUtils.getBytes(data, offset, 2)); offset += 2;
        this.setmFailCode(ByteUtils.getBytes(data, offset, 10)); offset += 10;
        this.setmReserved0(data[offset]); offset += 1;
        this.setmChannelNbr(data[offset]); offset += 1;

        BumpData bumpData = new BumpData();
        this.setmBumpData(bumpData);
        bumpData.parseData(data, offset); offset += 36;
        CaliData caliData = new CaliData();
        this.setmCaliData(caliData);
        caliData.parseData(data, offset); offset += 192;
        this.setmReserved4(ByteUtils.getBytes(data, offset, 4));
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
        this.mFailCode = mFailCode;
    }

    public void setmFlag(int mFlag) {
        this.mFlag = mFlag;
    }

    public void setmOpType(byte[] mOpType) {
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

    @Override
    public MultiRaeSensor getmSensor() {
        return mSensor;
    }

    public void setmSensor(MultiRaeSensor mSensor) {
        this.mSensor = mSensor;
    }

    @Override
    public String toString() {
        return "MultiRAEBumpCaliReportData{" +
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
