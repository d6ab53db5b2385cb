/*
 * Decodes one 120-byte gas report entry: a 16-byte lot number, an embedded 68-byte GasConfig, a
 * ten-byte match sensor map, an inlet byte, an eight-byte expiry date and 17 reserved bytes.
 * parseData walks these fields in order and hands the gas block to a new GasConfig. The match
 * sensor map holds five 16-bit words, one per check type, and each named index getter picks one
 * word and reports its lowest set bit.
 */
package com.honeywell.his.ha.dc.calibration.report5;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.framework.app.ActivityHost;
import com.honeywell.his.ha.dc.framework.app.FragmentHost;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

/**
 * Gas report entry of a Multi RAE report. The offsets next to the fields are
 * relative to the start of the entry.
 */
public class GasReport implements FragmentHost, Serializable {
	private static final long serialVersionUID = 1234567895L;
	private String mLotNo;// 0;
	private GasConfig mGas;// 16;
	private byte[] mMatchSenMap = new byte[10];// 84;
	private short mInlet;// 94;
	private Date mExpDate;// 95;
	private byte[] mReserved0 = new byte[17];// 103;

	public int getBumpTestMatchSensorIndex() {
		return getMatchSensorIndex(4);
	}

	public int getFreshAirMatchSensorIndex() {
		return getMatchSensorIndex(0);
	}

	/**
	 * pos selects a 16-bit word (0 fresh air, 1 span, 2 zero, 3 span H, 4 bump test), so only 0 to
	 * 4 fit the ten-byte map. Returns -1 when no bit is set; a word of 0x000C (bits 2 and 3 set)
	 * returns 2.
	 */
	public int getMatchSensorIndex(int pos) {
		byte[] bytes = new byte[2];
		bytes[0] = mMatchSenMap[pos * 2];
		bytes[1] = mMatchSenMap[pos * 2 + 1];
		int matchSensorMap = ByteUtils.readUnsignedShort(bytes, 0, true);
		if (matchSensorMap == 0)
			return -1;
		// index of the lowest set bit
		for (int i = 0; i < 16; i++) {
			if ((matchSensorMap >>> i & 1) == 1)
				return i;
		}
		return -1;
	}

	public int getSpanHMatchSensorIndex() {
		return getMatchSensorIndex(3);
	}

	public int getSpanMatchSensorIndex() {
		return getMatchSensorIndex(1);
	}

	public int getZeroMatchSensorIndex() {
		return getMatchSensorIndex(2);
	}

	public Date getmExpDate() {
		return mExpDate;
	}

	/**
	 * Returns the same object as getmGasConfig, typed as ActivityHost.
	 */
	public ActivityHost getmGas() {
		return getmGasConfig();
	}

	public GasConfig getmGasConfig() {
		return mGas;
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

	public void parseData(byte[] data, int startPos) {
		int offset = startPos;
		setmLotNo(ByteUtils.copyBytes(data, offset, 16));
		offset += 16;
		// A new GasConfig is created on each parse, so any gas set earlier is replaced rather than
		// updated.
		mGas = new GasConfig();
		mGas.parseData(data, offset);
		// Skips the fixed 68 bytes that GasConfig.parseData consumes.
		offset += 68;
		setmMatchSenMap(ByteUtils.copyBytes(data, offset, 10));
		offset += 10;
		setmInlet(data[offset]);
		offset += 1;
		setmExpDate(ByteUtils.copyBytes(data, offset, 8));
		offset += 8;
		setmReserved0(ByteUtils.copyBytes(data, offset, 17));
	}

	public void setmExpDate(byte[] date) {
		mExpDate = DateUtils.parseDate(date);
	}

	public void setmGas(GasConfig mGas) {
		this.mGas = mGas;
	}

	public void setmInlet(byte inlet) {
		// The byte is sign-extended before masking, so 0xFF is stored as (short) -1, not 255;
		// bytes 0 to 0x7F are stored unchanged.
		mInlet = (short) (inlet & 0xffff);
	}

	public void setmLotNo(byte[] lotNo) {
		lotNo = ByteUtils.cutAtChar(lotNo, (char) 0);
		mLotNo = ByteUtils.bytesToString(lotNo);
	}

	public void setmMatchSenMap(byte[] mMatchSenMap) {
		this.mMatchSenMap = mMatchSenMap;
	}

	public void setmReserved0(byte[] mReserved0) {
		this.mReserved0 = mReserved0;
	}

	@Override
	public String toString() {
		return "MultiRAEGasReport{"
				+ "mLotNo=" + mLotNo
				+ ", mGas=" + mGas
				+ ", mMatchSenMap=" + Arrays.toString(mMatchSenMap)
				+ ", mInlet=" + mInlet
				+ ", mExpDate=" + mExpDate
				+ ", mReserved0=" + Arrays.toString(mReserved0)
				+ '}';
	}
}
