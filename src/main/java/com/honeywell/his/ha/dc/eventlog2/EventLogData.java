/*
 * Decodes a raw event-log byte array into a list of fixed 16-byte records, and keeps log-wide
 * state alongside that list. parseEventData creates an empty log and hands it to parseRecords.
 * parseRecords splits the bytes, decodes each record's packed time and event fields into an
 * EventRecordData, and appends it through addRecord; the first record's time becomes the log's
 * date. parseEventAlarmStatus separately folds per-sensor statuses from a header into one alarm
 * level. Records are read back through getRecord and getEventLogList.
 */
package com.honeywell.his.ha.dc.eventlog2;

import com.honeywell.his.ha.dc.core.datalog.sensor.lamlog.SensorInfo;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.ArrayList;
import java.util.Date;

public class EventLogData implements EventLog {
	private static final long serialVersionUID = 9876543210L;
	private int mWholeOffset = 0;
	private ArrayList<EventRecordData> mEventDataList = new ArrayList();
	private Date mDateTime;
	private int mAlarmStatus;
	/**
	 * Fixed at 1; no setter changes it, and getVersion only reads it.
	 */
	private int mVersion = 1;

	public EventLogData() {
	}

	private static EventLogData parseInto(EventLogData eventLog, byte[] array) {
		return parseRecords(eventLog, array);
	}

	/**
	 * Returns null and adds nothing when the length is not a multiple of 16; an empty array passes
	 * and yields no records. offset advances 4 + 2 + 10 per record, so it stays equal to i * 16 at
	 * the top of each pass.
	 */
	private static EventLogData parseRecords(EventLogData eventLog, byte[] array) {
		int offset = 0;
		if (array.length % 16 != 0) {
			return null;
		} else {
			// Each record is 16 bytes: 4 bytes packed time, 2 bytes event ID (SID, ID), 10 bytes data
			for (int i = 0; i < array.length / 16; ++i) {
				EventRecordData eventRecord = new EventRecordData();
				// Date counts years from 1900 and months from 0, so a 6-bit year field n becomes n
				// + 100 (the year 2000 + n), and the 4-bit month field is reduced by one.
				int packedTime = ByteUtils.readInt(array, offset, true);
				// Packed time fields: years since 2000, month, day, hour, minute, second
				Date date = new Date((packedTime >>> 26 & 63) + 100, (packedTime >>> 22 & 15) - 1,
						packedTime >>> 17 & 31, packedTime >>> 12 & 31, packedTime >>> 6 & 63, packedTime & 63);
				// Only the record at offset 0 sets the log's date.
				if (i == 0) {
					eventLog.setDateTime(date);
				}

				eventRecord.setOriginalDateTime(ByteUtils.subBytes(array, offset, 4));
				offset += 4;
				eventRecord.setEventID(ByteUtils.readShort(array, offset, true));
				// The two event-ID bytes are also stored apart: the first as SID and the second as
				// ID, which EventType.fromID later uses to choose the event type.
				eventRecord.setID(array[offset + 1]);
				eventRecord.setSID(array[offset]);
				offset += 2;
				eventRecord.setBytes(ByteUtils.subBytes(array, offset, 10));
				eventRecord.setBytes(ByteUtils.subBytes(array, offset, 10));
				offset += 10;
				eventLog.addRecord(eventRecord);
			}

			return eventLog;
		}
	}

	/**
	 * Divides by 10^firstLevel, rounds by adding 0.5 and truncating to int, then divides by
	 * 10^secondLevel. For example, 12345 with levels 1 and 2 gives 1234.5, then 1235, then 12.35.
	 */
	public static float calculateSensorValue(float bytes, int firstLevel, int secondLevel) {
		return (float) ((int) (bytes / Math.pow(10.0D, (double) firstLevel) + 0.5D)
				/ Math.pow(10.0D, (double) secondLevel));
	}

	/**
	 * Always returns a log object; if the length is not a multiple of 16, the log is simply empty
	 * and has no date.
	 */
	public static EventLogData parseEventData(byte[] array) {
		EventLogData eventInfo = new EventLogData();
		parseInto(eventInfo, array);
		return eventInfo;
	}

	public static boolean isLittleEndian(int x) {
		return x == 1;
	}

	public int getSensorAlarmStatus(short sid) {
		return 0;
	}

	public boolean sensorHasAlarm(short sid) {
		return false;
	}

	/**
	 * Walks the header's sensors and skips ID 291. A status of 2 stops the scan and sets level 2;
	 * otherwise any status of 1 sets level 1, and else the level is 0. An empty sensor list yields
	 * 0.
	 */
	public void parseEventAlarmStatus(LamEventLogHeader header) {
		byte isAlarm = 0;
		int isWarning = 0;

		int nAlarm;
		for (nAlarm = 0; nAlarm < header.getSensorInfos().size(); ++nAlarm) {
			SensorInfo info = header.getSensorInfos().get(nAlarm);
			if (info.getSensorID() != 291) {
				int sensorAlarmStatus = this.getSensorAlarmStatus(info.getSensorID());
				if (sensorAlarmStatus == 2) {
					isAlarm = 1;
					break;
				}

				if (sensorAlarmStatus == 1) {
					++isWarning;
				}
			}
		}

		if (isAlarm > 0) {
			this.mAlarmStatus = 2;
		} else if (isWarning > 0) {
			this.mAlarmStatus = 1;
		} else {
			this.mAlarmStatus = 0;
		}

	}

	@Override
	public void addRecord(EventRecord record) {
		// Only EventRecordData is accepted; any other EventRecord implementation throws
		// ClassCastException here.
		this.mEventDataList.add((EventRecordData) record);
	}

	@Override
	public EventRecord getRecord(int index) {
		// Out-of-range indexes, negatives included, give null rather than an exception.
		return index >= 0 && index < this.mEventDataList.size()
				? (EventRecord) this.mEventDataList.get(index) : null;
	}

	@Override
	public ArrayList<? extends EventRecord> getEventLogList() {
		// Returns the backing list itself, so a caller that changes it changes the log.
		return this.mEventDataList;
	}

	public Date getDateTime() {
		return this.mDateTime;
	}

	public void setDateTime(Date dateTime) {
		this.mDateTime = dateTime;
	}

	public int getAlarmStatus() {
		return this.mAlarmStatus;
	}

	public void setAlarmStatus(int alarmStatus) {
		this.mAlarmStatus = alarmStatus;
	}

	public int getVersion() {
		return this.mVersion;
	}
}
