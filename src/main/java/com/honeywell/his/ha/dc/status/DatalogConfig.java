/*
 * Holds a datalog interval and a repeat count as shorts. The constructor fills them through
 * inflate from a Record, and the setters can change them afterward.
 */
package com.honeywell.his.ha.dc.status;

public class DatalogConfig extends SynchronizationRecord {
	private static final long serialVersionUID = 12345678998L;
	private short mDatalogInterval;
	private short mDatalogRepeat;
	
	public DatalogConfig (Record record) {
		inflate (record);
	}
	public short getDatalogInterval() {
		return mDatalogInterval;
	}
	public short getDatalogRepeat() {
		return mDatalogRepeat;
	}
	public void setDatalogInterval(short datalogInterval) {
		mDatalogInterval = datalogInterval;
	}
	public void setDatalogRepeat(short datalogRepeat) {
		mDatalogRepeat = datalogRepeat;
	}
}
