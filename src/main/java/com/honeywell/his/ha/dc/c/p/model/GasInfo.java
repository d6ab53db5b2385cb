/*
 * Describes one gas entry (name, formula, number, seven float factors and five integer alarm and
 * span values) and converts it to and from a fixed binary record. getPackageBytes writes a
 * 132-byte record that starts with a 4-byte header. parserData reads a record that starts directly
 * at the name, so each read offset is the matching write offset minus 4. parserData does not touch
 * mGasIndex, so the index must be set separately before packing.
 */
package com.honeywell.his.ha.dc.c.p.model;

import java.io.Serializable;

import com.honeywell.his.ha.dc.util.ByteUtils;

public class GasInfo implements Serializable {
    protected byte mGasIndex;
    protected String mGasName;
    protected String mFomula;
    protected String mGasNumber;
    protected float mMW; //4 bytes
    protected float mCF98;//4 bytes
    protected float mCF106;//4 bytes
    protected float mCF117;//4 bytes
    protected float mCFLEL;//4 bytes
    protected float mPVLEL;//4 bytes
    protected float mMinRAELEL;//4 bytes

    protected int mHighAlarm; //4bytes
    protected int mLowAlarm; //4bytes
    protected int mTWAAlarm; //4bytes
    protected int mSTELAlarm; //4bytes
    protected int mSpan; //4bytes

    public float getCF106() {
        return mCF106;
    }

    public float getCF117() {
        return mCF117;
    }

    public float getCF98() {
        return mCF98;
    }

    public float getCFLEL() {
        return mCFLEL;
    }

    public String getFomula() {
        return mFomula;
    }

    public byte getGasIndex() {
        return mGasIndex;
    }

    public String getGasName() {
        return mGasName;
    }

    public String getGasNumber() {
        return mGasNumber;
    }

    public int getHighAlarm() {
        return mHighAlarm;
    }

    public int getLowAlarm() {
        return mLowAlarm;
    }

    public float getMW() {
        return mMW;
    }

    public float getMinRAELEL() {
        return mMinRAELEL;
    }

    /**
     * Layout: byte 0 holds the gas index, byte 1 is 0x01 and bytes 2–3 are zero. The name follows
     * in 4–51 (48 bytes), the formula in 52–67 and the number in 68–83. Seven 4-byte floats start
     * at 84 and five 4-byte ints at 112. The last int, mSpan, fills 128–131 and ends exactly at
     * 132.
     */
    public byte[] getPackageBytes() {
        byte[] bytes = new byte[132];
        bytes[0] = mGasIndex;
        bytes[1] = (byte) 0x01;
        bytes[2] = (byte) 0x00;
        bytes[3] = (byte) 0x00;

        // Unused bytes in each text slot stay zero from the array's creation, padding shorter
        // strings. A null name, formula or number throws NullPointerException here.
        System.arraycopy(mGasName.getBytes(), 0, bytes, 4, mGasName.length());
        System.arraycopy(mFomula.getBytes(), 0, bytes, 52, mFomula.length());
        System.arraycopy(mGasNumber.getBytes(), 0, bytes, 68, mGasNumber.length());

        // Floats are packed in field order at 4-byte steps. For example, mCF117 is the fourth
        // float, at 84 + 3×4 = 96.
        System.arraycopy(ByteUtils.floatToBytes(mMW), 0, bytes, 84, 4);
        System.arraycopy(ByteUtils.floatToBytes(mCF98), 0, bytes, 88, 4);
        System.arraycopy(ByteUtils.floatToBytes(mCF106), 0, bytes, 92, 4);
        System.arraycopy(ByteUtils.floatToBytes(mCF117), 0, bytes, 96, 4);
        System.arraycopy(ByteUtils.floatToBytes(mCFLEL), 0, bytes, 100, 4);
        System.arraycopy(ByteUtils.floatToBytes(mPVLEL), 0, bytes, 104, 4);
        System.arraycopy(ByteUtils.floatToBytes(mMinRAELEL), 0, bytes, 108, 4);

        // The int values follow from 112 with the same 4-byte step. Each uses the same true flag
        // that parserData passes to bytesToInt, so writing and reading use matching conversions.
        System.arraycopy(ByteUtils.intToBytes(mHighAlarm, true), 0, bytes, 112, 4);
        System.arraycopy(ByteUtils.intToBytes(mLowAlarm, true), 0, bytes, 116, 4);
        System.arraycopy(ByteUtils.intToBytes(mTWAAlarm, true), 0, bytes, 120, 4);
        System.arraycopy(ByteUtils.intToBytes(mSTELAlarm, true), 0, bytes, 124, 4);
        System.arraycopy(ByteUtils.intToBytes(mSpan, true), 0, bytes, 128, 4);
        return bytes;
    }

    public int getSTELAlarm() {
        return mSTELAlarm;
    }

    public int getSpan() {
        return mSpan;
    }

    public int getTWAAlarm() {
        return mTWAAlarm;
    }

    /**
     * Expects at least 128 bytes starting at the name, with no header. For example, mMW is read at
     * 80 here and written at 84 by getPackageBytes.
     */
    public void parserData(byte[] data) {
        mGasName = ByteUtils.bytesToString(ByteUtils.subBytes(data, 0, 48));
        mFomula = ByteUtils.bytesToString(ByteUtils.subBytes(data, 48, 16));
        mGasNumber = ByteUtils.bytesToString(ByteUtils.subBytes(data, 64, 16));

        mMW = ByteUtils.bytesToFloat(data, 80);
        mCF98 = ByteUtils.bytesToFloat(data, 84);
        mCF106 = ByteUtils.bytesToFloat(data, 88);
        mCF117 = ByteUtils.bytesToFloat(data, 92);
        mCFLEL = ByteUtils.bytesToFloat(data, 96);
        mPVLEL = ByteUtils.bytesToFloat(data, 100);
        mMinRAELEL = ByteUtils.bytesToFloat(data, 104);

        mHighAlarm = ByteUtils.bytesToInt(data, 108, true);
        mLowAlarm = ByteUtils.bytesToInt(data, 112, true);
        mTWAAlarm = ByteUtils.bytesToInt(data, 116, true);
        mSTELAlarm = ByteUtils.bytesToInt(data, 120, true);
        mSpan = ByteUtils.bytesToInt(data, 124, true);
    }

    public void setCF106(float mCF106) {
        this.mCF106 = mCF106;
    }

    public void setCF117(float mCF117) {
        this.mCF117 = mCF117;
    }

    public void setCF98(float mCF98) {
        this.mCF98 = mCF98;
    }

    public void setCFLel(float mCFLEL) {
        this.mCFLEL = mCFLEL;
    }

    public void setFomula(String mFomula) {
        this.mFomula = mFomula;
    }

    public void setGasIndex(byte mGasIndex) {
        this.mGasIndex = mGasIndex;
    }

    public void setGasName(String mGasName) {
        this.mGasName = mGasName;
    }

    public void setGasNumber(String mGasNumber) {
        this.mGasNumber = mGasNumber;
    }

    public void setHighAlarm(int mHighAlarm) {
        this.mHighAlarm = mHighAlarm;
    }

    public void setLowAlarm(int mLowAlarm) {
        this.mLowAlarm = mLowAlarm;
    }

    public void setMW(float mMW) {
        this.mMW = mMW;
    }

    public void setMinRAELEL(float mMinRAELEL) {
        this.mMinRAELEL = mMinRAELEL;
    }

    public void setSTELAlarm(int mSTELAlarm) {
        this.mSTELAlarm = mSTELAlarm;
    }

    public void setSpan(int mSpan) {
        this.mSpan = mSpan;
    }

    public void setTWAAlarm(int mTWAAlarm) {
        this.mTWAAlarm = mTWAAlarm;
    }
}
