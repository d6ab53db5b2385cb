/*
 * Decodes one fixed-size binary record holding a single sensor's bump and calibration report, then
 * answers questions about each operation in it. parseResultData reads the fields from a start
 * offset in a set order: a flag, a 128-byte sensor block, the operation-type, result and fail-code
 * bit fields, a channel number, and then the bump and calibration sub-blocks. The performed,
 * result and failure queries come down to reading single bits of those fields, indexed by
 * operation bit 0 to 4. The reading getters format raw values from the sub-blocks through the
 * parsed sensor. Every query dereferences mSensor, mBumpData or mCaliData, so parseResultData or
 * the matching setters must run first.
 */
package com.honeywell.his.ha.dc.bumpcalireport;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.framework.app.SensorResultData;
import com.honeywell.his.ha.dc.instrument.command.GasSensorType;

import java.io.Serializable;
import java.util.Arrays;

public class BumpCaliReportData implements SensorResultData,Serializable {
	private static final long serialVersionUID = 1234567897L;
	private int mFlag;
	private MicroRaeSensor mSensor;
	private byte[] mOpType = new byte[2]; //bit 0 - Fresh Air, 1 - Span Calibration, 2 - Zero Calibration, 3 - SpanHigh Calibration, 4 - BumpTest
	private byte[] mResult = new byte[2]; //bit 0 - Fresh Air, 1 - Span Calibration, 2 - Zero Calibration, 3 - SpanHigh Calibration, 4 - Bump Test
	/**
	 * Operation bit n owns bytes 2n and 2n+1, so the bump test (bit 4) uses bytes 8 and 9.
	 */
	private byte[] mFailCode = new byte[10];//two bytes per operation bit (Bit 2 - Abort, Bit 3 - Failed)
	private byte mReserved0 ;
	private byte mChannelNbr ;
	private BumpData mBumpData ;
	private CaliData mCaliData ;
	private byte[] mReserved4 = new byte[4] ;
	
	/**
	 * Reads 4 flag, 128 sensor, 2 op-type, 2 result, 10 fail-code, 1 reserved, 1 channel, 36 bump,
	 * 192 calibration and 4 reserved bytes, 380 bytes in all, so data must hold at least offset +
	 * 380 bytes. The offset moves by these fixed sizes and not by anything the sub-parsers report,
	 * so a change to a block size must also be made here.
	 */
	public void parseResultData(byte[] data, int offset) {
		this.setmFlag(ByteUtils.toInt(data, offset, true));
		offset += 4 ;
		mSensor=new MicroRaeSensor();
		mSensor.parseData(data, offset);
		offset += 128;
		this.setmOpType(ByteUtils.subBytes(data, offset, 2));
		offset += 2;
		this.setmResult(ByteUtils.subBytes(data, offset, 2));
		offset += 2;
		this.setmFailCode(ByteUtils.subBytes(data, offset, 10));
		offset += 10;
		this.setmReserved0(data[offset]);
		offset += 1;
		this.setmChannelNbr(data[offset]);
		offset += 1;
		
		mBumpData = new BumpData();
		mBumpData.parseData(data, offset);
		offset += 36;
		
		mCaliData= new CaliData();
		mCaliData.parseData(data, offset);
		offset += 192;
		
		this.setmReserved4(ByteUtils.subBytes(data, offset, 4));
	}

	@Override
	public String toString() {
		return "MicroRAEBumpCaliReportData{" + "mFlag=" + mFlag + ", mSensor=" + mSensor + ", mOpType="
				+ Arrays.toString(mOpType) + ", mResult=" + Arrays.toString(mResult) + ", mFailCode="
				+ Arrays.toString(mFailCode) + ", mReserved0=" + mReserved0 + ", mChannelNbr=" + mChannelNbr
				+ ", mBumpData=" + mBumpData + ", mCaliData=" + mCaliData + ", mReserved4="
				+ Arrays.toString(mReserved4) + '}';
	}

	public byte[] getmReserved4() {
		return mReserved4;
	}
	
	public int getmFlag() {
		return mFlag;
	}

	public void setmFlag(int mFlag) {
		this.mFlag = mFlag;
	}
	
	public short getmOpType() {
		return ByteUtils.toShort(mOpType, 0, true);
	}

	/**
	 * Stores the given array itself rather than a copy, and getmOpType needs at least two bytes in
	 * it.
	 */
	public void setmOpType(byte[] mOpType) {
		this.mOpType = mOpType;
	}

	public short getmResult() {
		return ByteUtils.toShort(mResult, 0, true);
	}

	public void setmResult(byte[] mResult) {
		this.mResult = mResult;
	}

	public byte[] getmFailCode() {
		return mFailCode;
	}

	public void setmFailCode(byte[] mFailCode) {
		this.mFailCode = mFailCode;
	}

	public byte getmReserved0() {
		return mReserved0;
	}

	public void setmReserved0(byte mReserved0) {
		this.mReserved0 = mReserved0;
	}

	public byte getmChannelNbr() {
		return mChannelNbr;
	}

	public void setmChannelNbr(byte mChannelNbr) {
		this.mChannelNbr = mChannelNbr;
	}

	public void setmReserved4(byte[] mReserved4) {
		this.mReserved4 = mReserved4;
	}

	public void setmSensor(MicroRaeSensor mSensor) {
		this.mSensor = mSensor;
	}

	/**
	 * Rebuilds the two-byte sensor ID as sensor ID followed by sub-ID and looks up its
	 * GasSensorType. Throws NullPointerException if mSensor has not been parsed or set.
	 */
	@Override
	public boolean isPhysicalSensorData(){
		byte[] sensorID=new byte[2];
		sensorID[0]=mSensor.getmSenID();
		sensorID[1]=mSensor.getmSubID();
		return GasSensorType.fromValue(sensorID).isPhysicalSensor();
	};
	
	@Override
	public MicroRaeSensor getmSensor() {
		return mSensor;
	}
	
	@Override
	public BumpData getmBumpData() {
		return mBumpData;
	}

	public void setmBumpData(BumpData mBumpData) {
		this.mBumpData = mBumpData;
	}

	@Override
	public CaliData getmCaliData() {
		return mCaliData;
	}
	
	public void setmCaliData(CaliData mCaliData) {
		this.mCaliData = mCaliData;
	}
	
	public boolean isBumpTestPerformed(){
		return isSingleCalibrationPerformed(4);
	}
	
	/**
	 * Returns true at the first non-bump type whose op-type bit is set. A record where only the
	 * bump test ran therefore yields false.
	 */
	public boolean isCalibrationPerformed(){
		for(CalibrationType calType:CalibrationType.values()){
			if(CalibrationType.BumpTest.getBit()==calType.getBit()){
				continue;
			}
			
			if(isSingleCalibrationPerformed(calType.getBit())){
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isZeroPerformed(){
		return isSingleCalibrationPerformed(2);
	}
	
	public boolean isSpanPerformed() {
		return isSingleCalibrationPerformed(1);
	}
	
	public boolean isSpanHPerformed() {
		return isSingleCalibrationPerformed(3);
	}
	
	public boolean isFreshAirPerformed() {
		return isSingleCalibrationPerformed(0);
	}
	
	public boolean getZeroResult() {
		return getCalibrationResult(2);
	}
	
	public boolean getSpanResult() {
		return getCalibrationResult(1);
	}
	
	public boolean getSpanHResult() {
		return getCalibrationResult(3);
	}
	
	public boolean getFreshAirResult() {
		return getCalibrationResult(0);
	}
	
	public boolean getBumpTestResult() {
		return getCalibrationResult(4);
	}
	
	/**
	 * A failure counts only when the operation was performed and its fail-code word carries the
	 * abort bit (2) or the failed bit (3). The result bit is not consulted.
	 */
	public boolean isZeroFailed(){
	   return isZeroPerformed() && (isZeroFailedByAbort() || isZeroFailedByPass());	
	}
	
	public boolean isSpanFailed(){
		return isSpanPerformed() && (isSpanFailedByAbort() || isSpanFailedByPass());
	}
	
	public boolean isSpanHFailed(){
		return isSpanHPerformed() && (isSpanHFailedByAbort() || isSpanHFailedByPass());
	}
	
	public boolean isFreshAirFailed(){
		return isFreshAirPerformed() && (isFreshFailedByAbort() || isFreshFailedByPass());
	}
	
	public boolean isBumpTestFailed(){
		return isBumpTestPerformed() && (isBumpTestFailedByAbort() || isBumpTestFailedByPass());
	}
	
	public boolean isSpanHFailedByAbort(){
		return isCaliOrBumpFailedByReason(3, 2);
	}
	
	public boolean isZeroFailedByAbort(){
		return isCaliOrBumpFailedByReason(2, 2);
	}
	
	public boolean isSpanFailedByAbort(){
		return isCaliOrBumpFailedByReason(1, 2);
	}
	
	public boolean isFreshFailedByAbort(){
		return isCaliOrBumpFailedByReason(0, 2);
	}
	
	public boolean isBumpTestFailedByAbort(){
		return isCaliOrBumpFailedByReason(4, 2);
	}
	
	public boolean isSpanHFailedByPass(){
		return isCaliOrBumpFailedByReason(3, 3);
	}
	
	public boolean isZeroFailedByPass(){
		return isCaliOrBumpFailedByReason(2, 3);
	}
	
	public boolean isSpanFailedByPass(){
		return isCaliOrBumpFailedByReason(1, 3);
	}
	
	public boolean isFreshFailedByPass(){
		return isCaliOrBumpFailedByReason(0, 3);
	}
	
	public boolean isBumpTestFailedByPass(){
		return isCaliOrBumpFailedByReason(4, 3);
	}
	
	/**
	 * Shifts the decoded op-type word right by the operation bit and keeps the lowest bit. For
	 * example, op type 0x0014 has bits 2 and 4 set, so zero calibration and the bump test read as
	 * performed.
	 */
	public boolean isSingleCalibrationPerformed(int bit){
		return ((getmOpType() >>> bit) & 0x01)==1;
	}
	
	/**
	 * A clear result bit reads as false whether the operation failed or never ran, so callers
	 * check the op-type bit first.
	 */
	public boolean getCalibrationResult(int bit){
		return ((getmResult() >>> bit) & 0x01)==1;
	}
	
	/**
	 * Reads the two fail-code bytes at index bit*2 as a short and tests reasonBit; masking with
	 * 0xFFFF stops the sign from spreading into the shifted value. For example, bit 1 reads bytes
	 * 2 and 3, and a word of 0x0008 sets only reason bit 3. bit must be 0 to 4 to stay inside the
	 * 10-byte array.
	 */
	public boolean isCaliOrBumpFailedByReason(int bit,int reasonBit){
		short failCode=ByteUtils.readShort(mFailCode, bit*2, true);
		return ((failCode & 0xFFFF)>>> reasonBit &0x01)==1;
	}
	
	/**
	 * Covers fresh air, span, zero and span-high only; a bump test failure is reported separately
	 * by isBumpTestFailed.
	 */
	public boolean isCalibrationFailed(){
		return isFreshAirFailed() || isSpanFailed() || isZeroFailed() || isSpanHFailed();
	}
	
	/**
	 * Converts the raw calibration-block value to text using the sensor's data format, so both
	 * mSensor and mCaliData must be set.
	 */
	public String getAcZeroReading() {
		return mSensor.getFloatFromDataFmt(mCaliData.getmAcZeroReading());
	}
	
	public String getAcSpanReading() {
		return mSensor.getFloatFromDataFmt(mCaliData.getmAcSpanReading());
	}
	
	public String getAcSpanHReading() {
		return mSensor.getFloatFromDataFmt(mCaliData.getmAcSpanHReading());
	}
	
	/**
	 * Fresh air shares the zero reading. Any other name, including null, returns the NA name
	 * instead of a reading.
	 */
	public String getAcReading(String calType){
		if(CalibrationType.FreshAir.getName().equals(calType) || CalibrationType.Zero.getName().equals(calType)){
			return getAcZeroReading();
		}else if(CalibrationType.Span.getName().equals(calType)){
			return getAcSpanReading();
		}else if(CalibrationType.SpanH.getName().equals(calType)){
			return getAcSpanHReading();
		}else{
			return BumpResult.NA.getName();
		}
	}
	
	public String getBcZeroReading() {
		return mSensor.getFloatFromDataFmt(mCaliData.getmBcZeroReading());
	}
	
	public String getBcSpanReading() {
		return mSensor.getFloatFromDataFmt(mCaliData.getmBcSpanReading());
	}
	
	public String getBcSpanHReading() {
		return mSensor.getFloatFromDataFmt(mCaliData.getmBcSpanHReading());
	}
	
	public String getBcReading(String calType){
		if(CalibrationType.FreshAir.getName().equals(calType) || CalibrationType.Zero.getName().equals(calType)){
			return getBcZeroReading();
		}else if(CalibrationType.Span.getName().equals(calType)){
			return getBcSpanReading();
		}else if(CalibrationType.SpanH.getName().equals(calType)){
			return getBcSpanHReading();
		}else{
			return BumpResult.NA.getName();
		}
	}
	
	/**
	 * Formats the bump block's raw reading with the same sensor data format used for the
	 * calibration readings.
	 */
	@Override
	public String getBumpReading(){
		return mSensor.getFloatFromDataFmt(mBumpData.getmBumpReading());
	}
}
