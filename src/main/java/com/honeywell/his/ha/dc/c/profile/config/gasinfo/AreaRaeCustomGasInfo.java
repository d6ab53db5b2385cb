/*
 * Holds one user-defined gas entry and converts it to and from a fixed 140-byte little block of
 * fields. buildPayload lays the name, formula and number strings out at offsets 0, 48 and 64, then
 * nine floats from offset 80 and five ints from offset 116. toPacket splits that payload over two
 * 133-byte packets, and parseBytes reads fields back from the same offsets. The packedBytes field
 * carries the payload from the index-0 call of toPacket to the following call.
 */
package com.honeywell.his.ha.dc.c.profile.config.gasinfo;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;

/**
 * Custom gas entry of an AreaRAE device. The serialized entry is sent in two
 * 133-byte packets.
 */
public class AreaRaeCustomGasInfo {

    /**
     * Not part of the payload; toPacket writes it into byte 0 of every packet.
     */
    private byte gasIndex;
    
    private String gasName;
    private String formula;
    private String gasNumber;
    private float mw;
    private float cf98_7R;
    private float cf106_7R;
    private float cf117_7R;
    private float cf98_4R;
    private float cf106_4R;
    private float cf117_4R;
    private float cfLel;
    private float pvLel;
    private int highAlarm;
    private int lowAlarm;
    private int twaAlarm;
    private int stelAlarm;
    private int span;
    
    // payload
    byte[] packedBytes;
    
    /**
     * Allocates a zeroed array, so bytes past the end of each string stay zero up to the next
     * field. Each number takes 4 bytes: the floats sit at 80, 84, through 112, and the ints at 116
     * through 132. Bytes 136 to 139 are never written.
     */
    private void buildPayload() {
        packedBytes = new byte[140];
        // The copy length is the string's char count, which matches its byte count only when every
        // char encodes to one byte.
        System.arraycopy(gasName.getBytes(), 0, packedBytes, 0, gasName.length());
        System.arraycopy(formula.getBytes(), 0, packedBytes, 48, formula.length());
        System.arraycopy(gasNumber.getBytes(), 0, packedBytes, 64, gasNumber.length());
        System.arraycopy(ByteUtils.floatToBytes(mw), 0, packedBytes, 80, 4);
        System.arraycopy(ByteUtils.floatToBytes(cf98_7R), 0, packedBytes, 84, 4);
        System.arraycopy(ByteUtils.floatToBytes(cf106_7R), 0, packedBytes, 88, 4);
        System.arraycopy(ByteUtils.floatToBytes(cf117_7R), 0, packedBytes, 92, 4);
        System.arraycopy(ByteUtils.floatToBytes(cf98_4R), 0, packedBytes, 96, 4);
        System.arraycopy(ByteUtils.floatToBytes(cf106_4R), 0, packedBytes, 100, 4);
        System.arraycopy(ByteUtils.floatToBytes(cf117_4R), 0, packedBytes, 104, 4);
        System.arraycopy(ByteUtils.floatToBytes(cfLel), 0, packedBytes, 108, 4);
        System.arraycopy(ByteUtils.floatToBytes(pvLel), 0, packedBytes, 112, 4);
        // The ints pass the same true flag that parseBytes passes to bytesToInt, so both sides use
        // the same byte order.
        System.arraycopy(ByteUtils.intToBytes(highAlarm, true), 0, packedBytes, 116, 4);
        System.arraycopy(ByteUtils.intToBytes(lowAlarm, true), 0, packedBytes, 120, 4);
        System.arraycopy(ByteUtils.intToBytes(twaAlarm, true), 0, packedBytes, 124, 4);
        System.arraycopy(ByteUtils.intToBytes(stelAlarm, true), 0, packedBytes, 128, 4);
        System.arraycopy(ByteUtils.intToBytes(span, true), 0, packedBytes, 132, 4);
    }

    public void setGasIndex(byte gasIndex) {
        this.gasIndex = gasIndex;
    }

    public void setGasName(String gasName) {
        this.gasName = gasName;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public void setGasNumber(String gasNumber) {
        this.gasNumber = gasNumber;
    }

    public void setMw(float mw) {
        this.mw = mw;
    }

    public void setCf98_7R(float cf98_7R) {
        this.cf98_7R = cf98_7R;
    }

    public void setCf106_7R(float cf106_7R) {
        this.cf106_7R = cf106_7R;
    }

    public void setCf117_7R(float cf117_7R) {
        this.cf117_7R = cf117_7R;
    }

    public void setCf98_4R(float cf98_4R) {
        this.cf98_4R = cf98_4R;
    }

    public void setCf106_4R(float cf106_4R) {
        this.cf106_4R = cf106_4R;
    }

    public void setCf117_4R(float cf117_4R) {
        this.cf117_4R = cf117_4R;
    }

    public void setCfLel(float cfLel) {
        this.cfLel = cfLel;
    }

    public void setHighAlarm(int highAlarm) {
        this.highAlarm = highAlarm;
    }

    public void setLowAlarm(int lowAlarm) {
        this.lowAlarm = lowAlarm;
    }

    public void setTwaAlarm(int twaAlarm) {
        this.twaAlarm = twaAlarm;
    }

    public void setStelAlarm(int stelAlarm) {
        this.stelAlarm = stelAlarm;
    }

    public void setSpan(int span) {
        this.span = span;
    }

    public float getCf106_4R() {
        return cf106_4R;
    }

    public float getCf106_7R() {
        return cf106_7R;
    }

    public float getCf117_4R() {
        return cf117_4R;
    }

    public float getCf117_7R() {
        return cf117_7R;
    }

    public float getCf98_4R() {
        return cf98_4R;
    }

    public float getCf98_7R() {
        return cf98_7R;
    }

    public float getCfLel() {
        return cfLel;
    }

    public String getFormula() {
        return formula;
    }

    public byte getGasIndex() {
        return gasIndex;
    }

    public String getGasName() {
        return gasName;
    }

    public String getGasNumber() {
        return gasNumber;
    }

    public int getHighAlarm() {
        return highAlarm;
    }

    public int getLowAlarm() {
        return lowAlarm;
    }

    public float getMw() {
        return mw;
    }

    /**
     * Returns the same field as getCfLel.
     */
    public float getCfLelAgain() {
        return cfLel;
    }

    // Packet 0 carries the first 128 payload bytes and builds the payload; any other index carries the rest.
    public byte[] toPacket(short splitIndex) {
        // Both packets share a 4-byte header. Byte 0 holds gasIndex, byte 1 holds 0x00 or 0x01,
        // and bytes 2 and 3 hold splitIndex as a short. The payload data starts at offset 4.
        byte[] packageBytes = null;
        if (splitIndex == 0) {
            // The payload is rebuilt here from the current field values, so setters called before
            // this point are reflected in both packets.
            buildPayload();
            packageBytes = new byte[133];
            packageBytes[1] = 0x00;
            // Packet 0 gets payload bytes 0 to 127 at packet offsets 4 to 131; packet byte 132
            // stays zero.
            System.arraycopy(packedBytes, 0, packageBytes, 4, 128);
        } else {
            packageBytes = new byte[133];
            packageBytes[1] = 0x01;
            // Copies 140 - 128 = 12 bytes, payload offsets 128 to 139, so stelAlarm, span and four
            // zero bytes land at packet offsets 4 to 15.
            System.arraycopy(packedBytes, 128, packageBytes, 4, packedBytes.length - 128);
            // Clears the payload after the second packet, so the next transfer has to start again
            // with index 0.
            packedBytes = null;
        }
        packageBytes[0] = gasIndex;
        System.arraycopy(ByteUtils.shortToBytes(splitIndex), 0, packageBytes, 2, 2);
        

        Log.log(Log.LogLevel.DEBUG, "AreaRAECustomGasInfo", "packageBytes:" + ByteUtils.bytesToHexString(packageBytes));
        
        return packageBytes;
    }

    public int getStelAlarm() {
        return stelAlarm;
    }

    public int getSpan() {
        return span;
    }

    public int getTwaAlarm() {
        return twaAlarm;
    }

    @Override
    public String toString() {
        return "AreaRAECustomGasInfo{" +
                "mGasIndex=" + gasIndex +
                ", mGasName='" + gasName + '\'' +
                ", mFomula='" + formula + '\'' +
                ", mGasNumber='" + gasNumber + '\'' +
                ", mMW=" + mw +
                ", mCF98_7R=" + cf98_7R +
                ", mCF106_7R=" + cf106_7R +
                ", mCF117_7R=" + cf117_7R +
                ", mCF98_4R=" + cf98_4R +
                ", mCF106_4R=" + cf106_4R +
                ", mCF117_4R=" + cf117_4R +
                ", mCFLEL=" + cfLel +
                ", mPVLEL=" + pvLel +
                ", mHighAlarm=" + highAlarm +
                ", mLowAlarm=" + lowAlarm +
                ", mTWAAlarm=" + twaAlarm +
                ", mSTELAlarm=" + stelAlarm +
                ", mSpan=" + span +
                '}';
    }
    
    /**
     * Expects the bare payload layout, with no 4-byte packet header in front. Input that is null
     * or shorter than 136 bytes leaves every field unchanged. gasIndex is never read from the
     * bytes.
     */
    public void parseBytes(byte[] packageBytes) {
        if (packageBytes != null && packageBytes.length >= 136) {
            gasName = ByteUtils.bytesToString(ByteUtils.subBytes(packageBytes,0,48));
            formula = ByteUtils.bytesToString(ByteUtils.subBytes(packageBytes,48,16));
            gasNumber = ByteUtils.bytesToString(ByteUtils.subBytes(packageBytes,64,16));
            // Floats are read without a byte-order flag, matching floatToBytes in buildPayload,
            // which also takes none.
            mw = ByteUtils.bytesToFloat(packageBytes,80);
            cf98_7R = ByteUtils.bytesToFloat(packageBytes,84);
            cf106_7R = ByteUtils.bytesToFloat(packageBytes,88);
            cf117_7R = ByteUtils.bytesToFloat(packageBytes,92);
            cf98_4R = ByteUtils.bytesToFloat(packageBytes,96);
            cf106_4R = ByteUtils.bytesToFloat(packageBytes,100);
            cf117_4R = ByteUtils.bytesToFloat(packageBytes,104);
            cfLel = ByteUtils.bytesToFloat(packageBytes,108);
            pvLel = ByteUtils.bytesToFloat(packageBytes,112);
            highAlarm = ByteUtils.bytesToInt(packageBytes, 116, true);
            lowAlarm = ByteUtils.bytesToInt(packageBytes, 120, true);
            twaAlarm = ByteUtils.bytesToInt(packageBytes, 124, true);
            stelAlarm = ByteUtils.bytesToInt(packageBytes, 128, true);
            span = ByteUtils.bytesToInt(packageBytes, 132, true);
        }


    }
}
