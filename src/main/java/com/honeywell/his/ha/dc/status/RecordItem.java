/*
 * Holds one decoded datalog value: a command code, its data type and the raw value bytes. copy and
 * inflate duplicate the byte array, while the constructor and setData keep the array they are
 * given.
 */
package com.honeywell.his.ha.dc.status;

import java.io.Serializable;

public class RecordItem implements Serializable{
	private static final long serialVersionUID = 12345678994L;
	private short mCmd;// 2 bytes
	private int mType;
	private byte[] mData;// length depends on type

	public RecordItem(short mCmd, int mType, byte[] mData) {
		this.mCmd = mCmd;
		this.mType = mType;
		this.mData = mData;
	}


	/**
	 * Returns null for null data, or else a separate array with the same bytes.
	 */
	private byte[] copyData(){
		byte[] newData = null;
		if (mData != null) {
			newData = new byte[mData.length];
			System.arraycopy(mData, 0, newData, 0, mData.length);
		}
		return newData;
	}

	public RecordItem copy() {

		byte[] newData = copyData();
		return new RecordItem(mCmd, mType, newData);

	}

	public short getCmd() {
		return mCmd;
	}

	public byte[] getData() {
		return mData;
	}


	public int getType() {
		return mType;
	}

	/**
	 * Overwrites this item with the argument's cmd, type and a copy of its data; a null argument
	 * is ignored.
	 */
	public void inflate(RecordItem old) {

		if(old != null){
			this.setCmd(old.getCmd());
			this.setType(old.getType());
			byte[] oldData = old.copyData();
			this.setData(oldData);
		}
	}

	public void setCmd(short cmd) {
		this.mCmd = cmd;
	}

	public void setData(byte[] data) {
		mData = data;
	}


	public void setType(int type) {
		this.mType = type;
	}




}
