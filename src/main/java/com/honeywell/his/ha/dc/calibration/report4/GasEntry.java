/*
 * Decodes one fixed 68-byte gas record from a byte buffer and turns some of its fields into
 * display values. parseData reads the buffer in a fixed order: a 48-byte name, a 4-byte
 * concentration, four single bytes, a 4-byte mV value, four more single bytes, then two 2-byte
 * times. It calls one setter per field, so setmGasName also decodes the name. getmConc unpacks the
 * divide factor and the decimal places from the data-format byte to scale and format the raw
 * concentration. getGasDisplayName maps the parsed name to a sensor name when the lookup
 * recognises it.
 */
package com.honeywell.his.ha.dc.calibration.report4;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.FormatUtil;
import com.honeywell.his.ha.dc.command2.GasSensor;
import com.honeywell.his.ha.dc.framework.app.ActivityHost;

import java.io.Serializable;
import java.util.Arrays;

public class GasEntry implements ActivityHost, Serializable {
  private static final long serialVersionUID = 1234567896L;

  private String mGasName;
  /**
   * Starts as four zero bytes, so getmConc and toString already give a value before parseData
   * runs; parseData replaces it with a new slice.
   */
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

  public String getGasDisplayName(){
    // Falls back to the raw parsed name when the lookup comes back with the same name as
    // GasSensor.UNKNOWN.
    GasSensor sen = GasSensor.fromPRGName(this.mGasName);
    String name = sen.getName();
    if(GasSensor.UNKNOWN.getName().equals(name)){
      return this.mGasName;
    }
    return name;
  }

  public String getmConc() {
    // Example: data format 0x24 gives divide factor 1 and 1 decimal place, so a raw value of 1234
    // becomes 1234/10+0.5 = 123.9, which truncates to 123, and then 123/10 is formatted as 12.3.
    double f = Math.pow(10, getmDevideFactor());
    int value = ByteUtils.bytesToInt(mConc, 0, true);
    // Adding 0.5 before the int cast rounds half up for non-negative values, because the cast
    // truncates toward zero.
    value = (int)(value / f + 0.5);
    double d = Math.pow(10, getmDecimalPoint());
    return FormatUtil.formatFloat((float)((value) / d), getmDecimalPoint());
  }

  public byte getmDataFmt() {
    return mDataFmt;
  }

  public int getmDecimalPoint() {
    // The & 0xFF stops the byte's sign extension from reaching the shift, so only bits 5 to 7
    // remain, giving a range of 0 to 7.
    return ((this.getmDataFmt() & 0xFF) >>> 5);
  }

  public int getmDevideFactor() {
    // Masks bits 2 to 4 and shifts them down, giving a power-of-ten divisor exponent from 0 to 7.
    return (this.getmDataFmt() & 0x1C) >>> 2;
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

  public void parseData(byte[] data, int start) {
    // The allocated arrays here only set each field's length; the slice returned by subBytes
    // replaces them.
    byte[] bs = new byte[48];
    bs = ByteUtils.subBytes(data, start, bs.length);
    this.setmGasName(bs);
    start += bs.length;

    bs = new byte[4];
    bs = ByteUtils.subBytes(data, start, bs.length);
    this.setmConc(bs);
    start += bs.length;

    // Single-byte fields are indexed directly, so a buffer shorter than start+68 throws
    // ArrayIndexOutOfBoundsException partway through the parse.
    this.setmUnitID(data[start]);
    start++;
    this.setmDataFmt(data[start]);
    start++;
    this.setmResInt(data[start]);
    start++;
    this.setmResExp(data[start]);
    start++;

    bs = new byte[4];
    bs = ByteUtils.subBytes(data, start, bs.length);
    this.setmMv(bs);
    start += bs.length;

    this.setmMvDataFmt(data[start]);
    start++;
    this.setmGasLib(data[start]);
    start++;
    this.setmGasIdx(data[start]);
    start++;
    this.setmSuppSensors(data[start]);
    start++;

    bs = new byte[2];
    bs = ByteUtils.subBytes(data, start, bs.length);
    this.setmPurgeTime(bs);
    start += bs.length;

    bs = new byte[2];
    bs = ByteUtils.subBytes(data, start, bs.length);
    // The last field ends at start+68, so start is not advanced here; GasReport.parseData skips
    // exactly 68 bytes after calling this method.
    this.setmSoakTime(bs);
  }

  public void setmConc(byte[] mConc) {
    // Stores the caller's array reference, and the getters hand out that same array, so outside
    // changes show up in getmConc.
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

  public void setmGasName(byte[] mGasName) {
    // The fixed 48-byte field is cut with trimAt at '\0' before it is turned into a string.
    byte[] bs = ByteUtils.trimAt(mGasName, '\0');
    this.mGasName = ByteUtils.bytesToString(bs);
  }

  public void setmMv(byte[] mv) {
    this.mMv = mv;
  }

  public void setmMvDataFmt(byte mvDataFmt) {
    this.mMvDataFmt = mvDataFmt;
  }

  public void setmPurgeTime(byte[] purgeTime) {
    this.mPurgeTime = purgeTime;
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
    // Shows the scaled, formatted concentration from getmConc rather than the raw four bytes.
    return "AreaRAEGas{" +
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
