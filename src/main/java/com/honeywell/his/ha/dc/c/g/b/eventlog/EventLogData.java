/*
 * Holds one event log as a model name, a start time and an ordered list of EventRecord entries.
 * The LegacyRecordLog accessors work over that list, and Serializable lets the whole log be
 * written out together with its records.
 */
package com.honeywell.his.ha.dc.c.g.b.eventlog;

import com.honeywell.his.ha.dc.c.c.datalog.LegacyRecordLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventLogData implements LegacyRecordLog, Serializable {

	private static final long serialVersionUID = 12345678994L;
	
	private String              mModelName;
	private String              mStartTime;
	protected List<EventRecord> mEventLogRecords;
	
	public EventLogData() {
		mEventLogRecords = new ArrayList<EventRecord>();
	}

	public String getModelName() {
		return mModelName;
	}

	@Override
	public EventRecord getRecord(int pos) {
		// Returns null instead of reading past the end; e.g. with 3 records, getRecord(2) returns
		// the last one and getRecord(3) returns null.
		return mEventLogRecords.size() > pos ? mEventLogRecords.get(pos) : null;
	}
	
	@Override
	public int getRecordSize() {
		return mEventLogRecords.size();
	}

	@Override
	public String getStartTime() {
		return mStartTime;
	}

	@Override
	public void addRecord(EventRecord record) {
		this.mEventLogRecords.add(record);
	}

	@Override
	public void removeRecord(EventRecord record) {
		// List.remove(Object) drops only the first record equal to the argument.
		this.mEventLogRecords.remove(record);
	}

	public void setModelName(String mModelName) {
		this.mModelName = mModelName;
	}

	public void setStartTime(String startTime) {
		this.mStartTime = startTime;
	}
}
