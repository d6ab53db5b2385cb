/*
 * Decodes a 120-byte gas report record made of a 16-byte lot number, an embedded 68-byte GasEntry,
 * a 10-byte match-sensor map, a one-byte inlet, an 8-byte expiry date and 17 reserved bytes.
 * parseData fills these fields in that order and hands the gas part to GasEntry.parseData. The
 * match-sensor map holds five two-byte entries. The per-test getters each choose one entry and get
 * its lowest set bit through getMatchSensorIndex.
 */
package com.honeywell.his.ha.dc.calibration.report4;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.framework.app.ActivityHost;
import com.honeywell.his.ha.dc.framework.app.FragmentHost;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

public class GasReport implements FragmentHost, Serializable {
  private static final long serialVersionUID = 1234567895L;

  private String mLotNo;
  private GasEntry mGas;
  /**
   * Five two-byte entries; ids 0 to 4 index them as fresh air, span, zero, span H and bump test.
   */
  private byte[] mMatchSenMap = new byte[10];
  private short mInlet;
  private Date mExpDate;
  private byte[] mReserved0 = new byte[17];

  public int getBumpTestMatchSensorIndex(){
    return this.getMatchSensorIndex(4);
  }

  public int getFreshAirMatchSensorIndex(){
    return this.getMatchSensorIndex(0);
  }

  /**
   * Returns the lowest set bit of the two-byte sensor map entry, or -1 if none is set.
   */
  public int getMatchSensorIndex(int id){
    byte[] sensorIDs = new byte[2];
    // Entry id uses bytes 2*id and 2*id+1, so any id above 4 runs past the 10-byte map and throws.
    sensorIDs[0] = mMatchSenMap[2 * id];
    sensorIDs[1] = mMatchSenMap[2 * id + 1];
    int matchMap = ByteUtils.bytesToShort(sensorIDs, 0, true);
    // An all-zero entry means no sensor matches, so -1 is returned without scanning.
    if(matchMap == 0){
      return -1;
    }
    int num = 16;
    // Scans bits from low to high, so a map of 0x0006 returns 1. Only 16 bits are tested, so sign
    // extension from the short conversion does not affect the result.
    for(int i = 0; i < num; i++){
      if((matchMap >>> i & 1) == 1){
        return i;
      }
    }
    return -1;
  }

  public int getSpanHMatchSensorIndex(){
    return this.getMatchSensorIndex(3);
  }

  public int getSpanMatchSensorIndex(){
    return this.getMatchSensorIndex(1);
  }

  public int getZeroMatchSensorIndex(){
    return this.getMatchSensorIndex(2);
  }

  public Date getmExpDate() {
    return mExpDate;
  }

  /**
   * Returns the same object as getGasEntry, typed as ActivityHost.
   */
  public ActivityHost getmGas() {
    return getGasEntry();
  }

  public short getmInlet() {
    return mInlet;
  }

  public String getmLotNo() {
    return mLotNo;
  }

  public byte[] getmMatchSenMap() {
    return mMatchSenMap;
  }

  public byte[] getmReserved0() {
    return mReserved0;
  }

  public void parseData(byte[] data, int start) {
    byte[] bs = new byte[16];
    bs = ByteUtils.subBytes(data, start, bs.length);
    this.setmLotNo(bs);
    start += bs.length;

    mGas = new GasEntry();
    mGas.parseData(data, start);
    // The 68 must equal the total length GasEntry.parseData reads; if the two differ, every later
    // field is read from the wrong offset.
    start += 68;

    bs = new byte[10];
    bs = ByteUtils.subBytes(data, start, bs.length);
    this.setmMatchSenMap(bs);
    start += bs.length;

    byte b = data[start];
    this.setmInlet(b);
    start++;

    bs = new byte[8];
    bs = ByteUtils.subBytes(data, start, bs.length);
    // The 8 bytes are turned into a Date by DateUtils.bytesToDate.
    this.setmExpDate(bs);
    start += bs.length;

    bs = new byte[17];
    bs = ByteUtils.subBytes(data, start, bs.length);
    this.setmReserved0(bs);
  }

  public void setmExpDate(byte[] expDate) {
    this.mExpDate = DateUtils.bytesToDate(expDate);
  }

  public void setmGas(GasEntry gas) {
    this.mGas = gas;
  }

  public void setmInlet(byte inlet) {
    // The byte is sign-extended before the mask, so 0x00 to 0x7F stay 0 to 127 while 0x80 to 0xFF
    // come out as -128 to -1.
    this.mInlet = (short)(inlet & 0xFFFF);
  }

  public void setmLotNo(byte[] lotNo) {
    byte[] bs = ByteUtils.trimAt(lotNo, '\0');
    this.mLotNo = ByteUtils.bytesToString(bs);
  }

  public void setmMatchSenMap(byte[] matchSenMap) {
    this.mMatchSenMap = matchSenMap;
  }

  public void setmReserved0(byte[] reserved0) {
    this.mReserved0 = reserved0;
  }

  @Override
  public String toString() {
    return "AreaRAEGasReport{" +
        "mLotNo=" + mLotNo +
        ", mGas=" + mGas +
        ", mMatchSenMap=" + Arrays.toString(mMatchSenMap) +
        ", mInlet=" + mInlet +
        ", mExpDate=" + mExpDate +
        ", mReserved0=" + Arrays.toString(mReserved0) +
        '}';
  }

  public GasEntry getGasEntry() {
    return mGas;
  }
}
