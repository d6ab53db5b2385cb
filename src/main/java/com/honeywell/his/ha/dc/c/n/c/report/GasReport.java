package com.honeywell.his.ha.dc.c.n.c.report;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.framework.app.ActivityHost;
import com.honeywell.his.ha.dc.framework.app.FragmentHost;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

/**
 * Log entry GasReport.
 */
public class GasReport implements FragmentHost, Serializable {

    private static final long serialVersionUID = 1234567895L;

    /**
     * Gas lot No.
     */
    private String mLotNo;

    /**
     * Gas used.
     */
    private GasEntry mGas;

    /**
     * Sensor match gas map.
     */
    private byte[] mMatchSenMap = new byte[10];

    /**
     * Gas inlet.
     */
    private short mInlet;

    /**
     * Gas expire date.
     */
    private Date mExpDate;

    /**
     * Reserved field.
     */
    private byte[] mReserved0 = new byte[17];

    /**
     * Get id of bump test sensor match the gas.
     *
     * @return Return the match sensor index, or -1 if cannot find the match sensor.
     */
    public int getBumpTestMatchSensorIndex() {
        return getMatchSensorIndex(4);
    }

    /**
     * Get id of fresh air sensor match the gas.
     *
     * @return Return the match sensor index, or -1 if cannot find the match sensor.
     */
    public int getFreshAirMatchSensorIndex() {
        return getMatchSensorIndex(0);
    }

    /**
     * Get id of sensor match the gas.
     *
     * @param gasId int Index of the 2-byte entry in the match map.
     * @return Return the match sensor index, or -1 if cannot find the match sensor.
     */
    public int getMatchSensorIndex(int gasId) {
        // The map holds five 2-byte entries: 0 fresh air, 1 span, 2 zero, 3 span high, 4 bump
        // test. A gasId of 5 or more reads past the 10-byte map and throws. A shorter map passed
        // to setmMatchSenMap lowers that limit.
        byte[] mapBytes = new byte[2];
        mapBytes[0] = mMatchSenMap[2 * gasId];
        mapBytes[1] = mMatchSenMap[2 * gasId + 1];
        // Each entry is a 16-bit mask with one bit per sensor slot.
        int map = ByteUtils.readUnsignedShort(mapBytes, 0, true);
        // A zero mask means no sensor matches this gas.
        if (0 == map) {
            return -1;
        }
        // Only the lowest set bit is reported. For example, mask 0x0024 has bits 2 and 5 set and
        // returns 2.
        for (int i = 0; i < 16; ++i) {
            int mask = 0x01;
            if (1 == (mask & (map >>> i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Get id of span high sensor match the gas.
     *
     * @return Return the match sensor index, or -1 if cannot find the match sensor.
     */
    public int getSpanHMatchSensorIndex() {
        return getMatchSensorIndex(3);
    }

    /**
     * Get id of span sensor match the gas.
     *
     * @return Return the match sensor index, or -1 if cannot find the match sensor.
     */
    public int getSpanMatchSensorIndex() {
        return getMatchSensorIndex(1);
    }

    /**
     * Get id of zero sensor match the gas.
     *
     * @return Return the match sensor index, or -1 if cannot find the match sensor.
     */
    public int getZeroMatchSensorIndex() {
        return getMatchSensorIndex(2);
    }

    /**
     * Fields getter method.
     *
     * @return Return the value.
     */
    public Date getmExpDate() {
        return mExpDate;
    }

    /**
     * Fields getter method.
     *
     * @return Return the value.
     */
    public ActivityHost getmGas() {
        // Returns the same object as getGasEntry, typed as ActivityHost.
        return getGasEntry();
    }

    /**
     * Fields getter method.
     *
     * @return Return the value.
     */
    public short getmInlet() {
        return mInlet;
    }

    /**
     * Fields getter method.
     *
     * @return Return the value.
     */
    public String getmLotNo() {
        return mLotNo;
    }

    /**
     * Fields getter method.
     *
     * @return Return the value.
     */
    public byte[] getmMatchSenMap() {
        return mMatchSenMap;
    }

    /**
     * Fields getter method.
     *
     * @return Return the value.
     */
    public byte[] getmReserved0() {
        return mReserved0;
    }

    /**
     * A report is 120 bytes: 16 lot number, 68 gas record, 10 match map, 1 inlet, 8 expiry date,
     * 17 reserved. The offsets below must add up to this.
     */
    public void parseData(byte[] data, int start) {
        int currentBufferIndex = start;
        setmLotNo(ByteUtils.readBytes(data, currentBufferIndex, 16));
        currentBufferIndex += 16;
        // A fresh GasEntry is created on every parse, replacing any entry given through setmGas.
        mGas = new GasEntry();
        mGas.parseData(data, currentBufferIndex);
        // length of one gas entry record
        currentBufferIndex += 68;
        setmMatchSenMap(ByteUtils.readBytes(data, currentBufferIndex, 10));
        currentBufferIndex += 10;
        setmInlet(data[currentBufferIndex]);
        currentBufferIndex += 1;
        setmExpDate(ByteUtils.readBytes(data, currentBufferIndex, 8));
        currentBufferIndex += 8;
        setmReserved0(ByteUtils.readBytes(data, currentBufferIndex, 17));
    }

    /**
     * Fields setter method.
     *
     * @param expDateBytes byte[] Input value.
     */
    public void setmExpDate(byte[] expDateBytes) {
        // The 8 date bytes are interpreted entirely by DateUtils.parseDate.
        mExpDate = DateUtils.parseDate(expDateBytes);
    }

    /**
     * Fields setter method.
     *
     * @param gas GasEntry Input value.
     */
    public void setmGas(GasEntry gas) {
        this.mGas = gas;
    }

    /**
     * Fields setter method.
     *
     * @param inlet byte Input value.
     */
    public void setmInlet(byte inlet) {
        this.mInlet = (short) (0xFFFF & inlet);
    }

    /**
     * Fields setter method.
     *
     * @param mLotNoBytes byte[] Input value.
     */
    public void setmLotNo(byte[] mLotNoBytes) {
        this.mLotNo = ByteUtils.bytesToString(ByteUtils.cutAtChar(mLotNoBytes, (char) 0x00));
    }

    /**
     * Fields setter method.
     *
     * @param mMatchSenMap byte[] Input value.
     */
    public void setmMatchSenMap(byte[] mMatchSenMap) {
        this.mMatchSenMap = mMatchSenMap;
    }

    /**
     * Fields setter method.
     *
     * @param mReserved0 byte[] Input value.
     */
    public void setmReserved0(byte[] mReserved0) {
        this.mReserved0 = mReserved0;
    }

    @Override
    public String toString() {
        return "MicroRAEGasReport{" + "mLotNo=" + mLotNo + ", mGas=" + mGas + ", mMatchSenMap=" + Arrays.toString(mMatchSenMap)
                + ", mInlet=" + mInlet + ", mExpDate=" + mExpDate + ", mReserved0=" + Arrays.toString(mReserved0) + '}';
    }

    public GasEntry getGasEntry() {
        return mGas;
    }

}
