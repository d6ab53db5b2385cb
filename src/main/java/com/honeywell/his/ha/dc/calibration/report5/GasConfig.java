/*
 * Decodes one fixed 68-byte gas entry from a report byte array and exposes its fields, mostly as
 * raw bytes. parseData reads the fields in layout order through the setters and trims the gas name
 * at its first zero byte; the getters then return what was stored. getmConc turns the raw
 * concentration into text using two 3-bit fields packed into the data format byte, so mConc and
 * mDataFmt must both be set before it is called, as toString does. getGasDisplayName maps the raw
 * name to a known sensor name and keeps the raw name when no match is found.
 */
package com.honeywell.his.ha.dc.calibration.report5;

import com.honeywell.his.ha.dc.c.device.model.GasSensor;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.FormatUtil;
import com.honeywell.his.ha.dc.framework.app.ActivityHost;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Gas entry of a Multi RAE gas report, 68 bytes long. The offsets next to the
 * fields are relative to the start of the entry.
 */
public class GasConfig implements ActivityHost, Serializable {
	private static final long serialVersionUID = 1234567896L;
	private String mGasName;// 0;
	private byte[] mConc = new byte[4];// 48;
	private byte mUnitID;// 52;
	/**
	 * Packs the number of decimal places in bits 5 to 7 and the power-of-ten divisor in bits 2 to
	 * 4; getmDecimalPoint and getmDevideFactor extract them.
	 */
	private byte mDataFmt;// 53;
	private byte mResInt;// 54;
	private byte mResExp;// 55;
	private byte[] mMv = new byte[4];// 56;
	private byte mMvDataFmt;// 60;
	private byte mGasLib;// 61;
	private byte mGasIdx;// 62;
	private byte mSuppSensors;// 63;
	private byte[] mPurgeTime = new byte[2];// 64;
	private byte[] mSoakTime = new byte[2];// 66

	public String getGasDisplayName() {
		// A name that GasSensor resolves to UNKNOWN is shown as read from the device instead of
		// the generic unknown label.
		String gasDisplayName = GasSensor.fromPRGName(mGasName).getName();
		if (GasSensor.UNKNOWN.getName().equals(gasDisplayName)) {
			return mGasName;
		} else {
			return gasDisplayName;
		}
	}

	public String getmConc() {
		double devideFactor = Math.pow(10, getmDevideFactor());
		// Divides the unsigned raw value by 10^divisor and adds 0.5 before truncating, which
		// rounds to the nearest integer because the value is never negative; e.g. raw 12345 with
		// data format 0x44 (divisor 1, 2 decimals) gives 1234.5 + 0.5, truncated to 1235.
		int lValue = (int) ((double) ByteUtils.readUnsignedInt(mConc, 0, true) / devideFactor + 0.5D);
		double decimalPoint = Math.pow(10, getmDecimalPoint());
		// Moves the decimal point of the rounded integer, so 1235 becomes 12.35, which is then
		// formatted with 2 decimals.
		float fValue = (float) ((double) lValue / decimalPoint);
		return FormatUtil.formatFloat(fValue, getmDecimalPoint());
	}

	public byte getmDataFmt() {
		return mDataFmt;
	}

	public int getmDecimalPoint() {
		int dtFormat = (getmDataFmt()) & 0xFF;
		// The unsigned shift of the masked byte leaves only the top three bits, giving 0 to 7.
		return dtFormat >>> 5;
	}

	public int getmDevideFactor() {
		int dtFormat = (getmDataFmt()) & 0xFF;
		// Takes bits 2 to 4 of the format byte, giving 0 to 7.
		return (dtFormat) >>> 2 & 0x07;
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

	/**
	 * Returns the stored array itself, not a copy; the other array getters do the same, so changes
	 * by a caller alter this entry.
	 */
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
	 * Reads 68 bytes starting at startPos, so data must hold at least startPos + 68 bytes; each
	 * offset step must match the width of the field just read or every later field shifts.
	 */
	public void parseData(byte[] data, int startPos) {
		int offset = startPos;
		setmGasName(ByteUtils.copyBytes(data, offset, 48));
		offset += 48;
		setmConc(ByteUtils.copyBytes(data, offset, 4));
		offset += 4;
		setmUnitID(data[offset]);
		offset += 1;
		setmDataFmt(data[offset]);
		offset += 1;
		setmResInt(data[offset]);
		offset += 1;
		setmResExp(data[offset]);
		offset += 1;
		setmMv(ByteUtils.copyBytes(data, offset, 4));
		offset += 4;
		setmMvDataFmt(data[offset]);
		offset += 1;
		setmGasLib(data[offset]);
		offset += 1;
		setmGasIdx(data[offset]);
		offset += 1;
		setmSuppSensors(data[offset]);
		offset += 1;
		setmPurgeTime(ByteUtils.copyBytes(data, offset, 2));
		offset += 2;
		setmSoakTime(ByteUtils.copyBytes(data, offset, 2));
	}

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

	public void setmGasName(byte[] gasName) {
		// Drops everything from the first zero byte, so the padding of the 48-byte name field does
		// not end up in the string.
		gasName = ByteUtils.cutAtChar(gasName, (char) 0);
		mGasName = ByteUtils.bytesToString(gasName);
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
		// Shows the formatted concentration rather than the raw concentration bytes.
		return "MultiRAEGas{"
				+ "mGasName='" + mGasName + '\''
				+ ", mConc=" + getmConc()
				+ ", mUnitID=" + mUnitID
				+ ", mDataFmt=" + mDataFmt
				+ ", mResInt=" + mResInt
				+ ", mResExp=" + mResExp
				+ ", mMv=" + Arrays.toString(mMv)
				+ ", mMvDataFmt=" + mMvDataFmt
				+ ", mGasLib=" + mGasLib
				+ ", mGasIdx=" + mGasIdx
				+ ", mSuppSensors=" + mSuppSensors
				+ ", mPurgeTime=" + Arrays.toString(mPurgeTime)
				+ ", mSoakTime=" + Arrays.toString(mSoakTime)
				+ '}';
	}
}
