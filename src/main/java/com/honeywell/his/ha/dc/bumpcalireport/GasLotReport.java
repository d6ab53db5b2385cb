/*
 * Decodes one 120-byte gas-lot record from a raw byte buffer and exposes its fields. parseData
 * walks the buffer with a running offset. It reads a 16-byte lot number, a 68-byte block handed to
 * GasRecord.parseData, a 10-byte sensor-match map, one inlet byte, an 8-byte expiry date and 17
 * reserved bytes. The match map holds five 2-byte bit masks, and each typed getter picks one slot
 * and reports that slot's lowest set bit as a sensor index.
 */
package com.honeywell.his.ha.dc.bumpcalireport;

import com.honeywell.his.ha.dc.framework.app.ActivityHost;
import com.honeywell.his.ha.dc.framework.app.FragmentHost;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

public class GasLotReport implements FragmentHost, Serializable {

    private static final long serialVersionUID = 1234567895L;
    private GasRecord mGas;
    private String mLotNo;
    /**
     * Ten bytes hold five 16-bit masks, with slot n at bytes 2n and 2n+1; parseData replaces this
     * array with the bytes it copies from the buffer.
     */
    private byte[] mMatchSenMap = new byte[10];
    private short mInlet;
    private Date mExpDate;
    private byte[] mReserved0 = new byte[17];

    public GasLotReport() {
    }

    /**
     * zero calibration match sensor index
     *
     * @return int
     */
    public int getZeroMatchSensorIndex() {
        return getMatchSensorIndex(2);
    }

    /**
     * span calibration match sensor index
     *
     * @return int
     */
    public int getSpanMatchSensorIndex() {
        return getMatchSensorIndex(1);
    }

    /**
     * bump test match sensor index
     *
     * @return int
     */
    public int getBumpTestMatchSensorIndex() {
        return getMatchSensorIndex(4);
    }

    /**
     * high span calibration match sensor index
     *
     * @return int
     */
    public int getSpanHMatchSensorIndex() {
        return getMatchSensorIndex(3);
    }

    /**
     * fresh air match sensor index
     *
     * @return int
     */
    public int getFreshAirMatchSensorIndex() {
        return getMatchSensorIndex(0);
    }

    /**
     * Valid slots are 0 to 4, the values the five getters above pass; a larger slot reads past the
     * 10-byte map. The two bytes are joined by ByteUtils.bytesToShort and the scan returns the
     * position of the lowest set bit, so a mask of 0x0006 gives 1 and an all-clear mask gives -1.
     */
    public int getMatchSensorIndex(int type) {
        byte[] bs = new byte[]{mMatchSenMap[2 * type], mMatchSenMap[2 * type + 1]};
        int value = ByteUtils.bytesToShort(bs, 0, true);
        if (0 == value) {
            return -1;
        }
        for (int i = 0; i < 16; i++) {
            if (((value >>> i) & 1) == 1) {
                return i;
            }
        }
        return -1;
    }

    public String getmLotNo() {
        return mLotNo;
    }

    /**
     * The lot number is cut at the first NUL byte before conversion, so any padding after it is
     * dropped.
     */
    public void setmLotNo(byte[] data) {
        this.mLotNo = ByteUtils.bytesToString(ByteUtils.cutAt(data, '\0'));
    }

    public void setmGas(GasRecord mGas) {
        this.mGas = mGas;
    }

    public byte[] getmMatchSenMap() {
        return mMatchSenMap;
    }

    public void setmMatchSenMap(byte[] mMatchSenMap) {
        this.mMatchSenMap = mMatchSenMap;
    }

    public short getmInlet() {
        return mInlet;
    }

    public void setmInlet(byte data) {
        this.mInlet = (short) (data & 0xFFFF);
    }

    public Date getmExpDate() {
        return mExpDate;
    }

    public void setmExpDate(byte[] data) {
        this.mExpDate = DateUtils.bytesToDate(data);
    }

    public byte[] getmReserved0() {
        return mReserved0;
    }

    public void setmReserved0(byte[] mReserved0) {
        this.mReserved0 = mReserved0;
    }

    @Override
    public String toString() {
        return "MicroRAEGasReport{" +
               "mLotNo=" + mLotNo +
               ", mGas=" + mGas +
               ", mMatchSenMap=" + Arrays.toString(mMatchSenMap) +
               ", mInlet=" + mInlet +
               ", mExpDate=" + mExpDate +
               ", mReserved0=" + Arrays.toString(mReserved0) +
               '}';
    }

    /**
     * Offsets must stay in step with GasRecord.parseData, which reads exactly 68 bytes; changing
     * either layout shifts every later field. From startIndex 0 the map starts at 84, the inlet at
     * 94, the date at 95 and the reserved block at 103, ending at 120.
     */
    public void parseData(byte[] data, int startIndex) {
        int p = startIndex;
        setmLotNo(ByteUtils.subBytes(data, p, 16));
        p += 16;
        // A fresh GasRecord is created on each parse, so a reused report never keeps gas fields
        // from an earlier buffer.
        mGas = new GasRecord();
        mGas.parseData(data, p);
        p += 68;
        setmMatchSenMap(ByteUtils.subBytes(data, p, 10));
        p += 10;
        setmInlet(data[p]);
        p += 1;
        setmExpDate(ByteUtils.subBytes(data, p, 8));
        p += 8;
        setmReserved0(ByteUtils.subBytes(data, p, 17));
    }

    /**
     * Returns the same object as getGasRecord, typed as ActivityHost.
     */
    public ActivityHost getmGas() {
        return getGasRecord();
    }

    public GasRecord getGasRecord() {
        return mGas;
    }
}
