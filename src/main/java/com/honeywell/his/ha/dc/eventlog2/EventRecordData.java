/*
 * Holds one decoded 16-byte event record: four packed time bytes, two event-ID bytes and ten data
 * bytes, all set by the event-log parser. getDateTime unpacks the time bytes on demand.
 * getThingsToShow picks an EventType from ID and SID, then reads the data bytes with a layout
 * chosen per type and builds multi-line text joined by CRLF. Enum lookups such as
 * PowerOnMode.fromValue turn single bytes into labels, and two join helpers flatten alarm and
 * error lists. A separate map of sensors by integer key can be filled and copied out.
 */
package com.honeywell.his.ha.dc.eventlog2;

import com.honeywell.his.ha.dc.core.device.Sensor;
import com.honeywell.his.ha.dc.gas.alarm.BatteryStatus;
import com.honeywell.his.ha.dc.gas.alarm.CalibrationUtils;
import com.honeywell.his.ha.dc.gas.alarm.CommandResult;
import com.honeywell.his.ha.dc.gas.alarm.ConnectionStatus;
import com.honeywell.his.ha.dc.gas.alarm.DiagnosticStatus;
import com.honeywell.his.ha.dc.gas.alarm.EventType;
import com.honeywell.his.ha.dc.gas.alarm.OperationStatus;
import com.honeywell.his.ha.dc.gas.alarm.PowerDownReason;
import com.honeywell.his.ha.dc.gas.alarm.PowerOnMode;
import com.honeywell.his.ha.dc.gas.alarm.ResetReason;
import com.honeywell.his.ha.dc.gas.alarm.SensorAlarm;
import com.honeywell.his.ha.dc.gas.alarm.SensorError;
import com.honeywell.his.ha.dc.protocol.command.SensorType;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventRecordData implements Serializable, EventRecord {
	private static final long serialVersionUID = 287648765490L;
	/**
	 * The four raw packed time bytes, decoded only in getDateTime.
	 */
	private byte[] mDateTime;
	private short mEventID;
	private byte mID;
	private byte mSID;
	private byte[] mBytes;
	/**
	 * Sensors keyed by integer ID; filled only through addSensorClassMap.
	 */
	private Map<Integer, Sensor> mSensorClassMap = new HashMap();

	public EventRecordData() {
	}

	@Override
	public byte getID() {
		return this.mID;
	}

	public void setID(byte id) {
		this.mID = id;
	}

	@Override
	public byte getSID() {
		return this.mSID;
	}

	public void setSID(byte SID) {
		this.mSID = SID;
	}

	public void setOriginalDateTime(byte[] dateTime) {
		this.mDateTime = dateTime;
	}

	public short getEventID() {
		return this.mEventID;
	}

	public void setEventID(short eventID) {
		this.mEventID = eventID;
	}

	public byte[] getBytes() {
		return this.mBytes;
	}

	/**
	 * Returns -1 when there are no data bytes or the index is past the end. A negative index
	 * passes the length check and throws.
	 */
	public byte getDataByIndex(int index) {
		if (this.mBytes != null && this.mBytes.length > index) {
			return this.mBytes[index];
		} else {
			return -1;
		}
	}

	public void setBytes(byte[] bytes) {
		this.mBytes = bytes;
	}

	@Override
	public Date getDateTime() {
		// Returns null unless the data bytes exist and hold at least four entries. The time itself
		// comes from the separate time bytes, with bits 26-31 as the year offset, 22-25 month,
		// 17-21 day, 12-16 hour, 6-11 minute and 0-5 second.
		if (this.mBytes != null && this.mBytes.length >= 4) {
			int origin = ByteUtils.readInt(this.mDateTime, 0, true);
			int d = origin >>> 17 & 31;
			// Logs the raw bits and the day field at error level on every call.
			Log.log(Log.LogLevel.ERROR, "month", "getDateTime: " + Integer.toBinaryString(origin) + "--" + d);
			// Packed time fields: years since 2000, month, day, hour, minute, second
			return new Date((origin >>> 26 & 63) + 100, (origin >>> 22 & 15) - 1, d,
					origin >>> 12 & 31, origin >>> 6 & 63, origin & 63);
		} else {
			return null;
		}
	}

	@Override
	public String getThingsToShow() {
		// ID and SID select the event type; each case below reads the ten data bytes with its own
		// layout.
		EventType eventType = EventType.fromID(this.mID, this.mSID);
		PowerOnMode eventPowerOnMode;
		PowerDownReason eventPowerDown;
		BatteryStatus eventBatteryStatus;
		ResetReason eventReset;
		DiagnosticStatus eventDiagnostic;
		OperationStatus eventOS;
		ConnectionStatus eventConnectionStatus;
		SensorType eventSensorType;
		List sensorAlarmList;
		List sensorErrorList;
		CommandResult eventCommandResult;
		switch (eventType) {
			case POWER_UP:
				eventPowerOnMode = PowerOnMode.fromValue(this.getDataByIndex(0));
				return eventPowerOnMode.getContent();
			case POWER_DOWN:
				eventPowerDown = PowerDownReason.fromValue(this.getDataByIndex(0));
				return eventPowerDown.getContent();
			// Byte 0 is the battery status, byte 1 the percentage printed as a signed byte value,
			// and bytes 2-3 the voltage read as a short.
			case BATTERY:
				eventBatteryStatus = BatteryStatus.fromValue(this.getDataByIndex(0));
				return "Status: " + eventBatteryStatus.getStatus() + "\r\nPercentage: "
						+ this.getDataByIndex(1) + "\r\nVoltage: "
						+ ByteUtils.readShort(this.getBytes(), 2, true);
			case NORMAL:
				return "Reserve!";
			case SYSTEM_RESET:
				eventReset = ResetReason.fromValue(this.getDataByIndex(0));
				return eventReset.getResetReason();
			case SELF_TEST_START:
			case SELF_TEST_END:
				return "Reserve!";
			case STARTUP_AUTO_ZERO:
				eventDiagnostic = DiagnosticStatus.fromValue(this.getDataByIndex(0));
				return eventDiagnostic.getOperation();
			case STARTUP_FORCED_CAL:
				eventOS = OperationStatus.fromValue(this.getDataByIndex(0));
				return eventOS.getOperation();
			// Byte 0 is the connection status; bytes 1-6 print as a hex address.
			case BLE:
				eventConnectionStatus = ConnectionStatus.fromValue(this.getDataByIndex(0));
				return "Status: " + eventConnectionStatus.getStatus() + "\r\nMAC: "
						+ ByteUtils.toHexString(ByteUtils.subBytes(this.getBytes(), 1, 6));
			// Bytes 0-1 give the sensor type, byte 2 an alarm value expanded to a list, and bytes
			// 3-4 an error value expanded to a list.
			case SENSOR_ALARM:
				eventSensorType = SensorType.fromPRGValue(ByteUtils.readShort(this.getBytes(), 0, true));
				sensorAlarmList = SensorAlarm.getSensorAlarmListFromOriginalValue(this.getDataByIndex(2));
				sensorErrorList = SensorError.getSensorErrorListFromOriginalValue(ByteUtils.readShort(this.getBytes(), 3, true));
				return "SensorName: " + eventSensorType.getName() + "\r\nSensorAlarm: "
						+ this.joinSensorNames(sensorAlarmList) + "\r\nSensorError: "
						+ this.joinSensorErrors(sensorErrorList);
			// Bytes 0-1 give the sensor type; bytes 2-5 are described in turn as operation, pass,
			// fail and abort calibration types. These read mBytes directly, so a record with fewer
			// than six data bytes throws.
			case CAL_BUMP:
				return "SensorName: " + SensorType.fromPRGValue(ByteUtils.readShort(this.getBytes(), 0, true)).getName()
						+ "\r\nOperation: "
						+ CalibrationUtils.describeCalibrationTypes(this.mBytes[2]) + "\r\nPass: "
						+ CalibrationUtils.describeCalibrationTypes(this.mBytes[3]) + "\r\nFail: "
						+ CalibrationUtils.describeCalibrationTypes(this.mBytes[4]) + "\r\nAbort: "
						+ CalibrationUtils.describeCalibrationTypes(this.mBytes[5]);
			// Bytes 0-1 are the error code and byte 2 the command result; byte 2 is also read
			// directly, without the -1 fallback.
			case UNIT_ERROR:
				eventCommandResult = CommandResult
						.fromValue(this.getBytes()[2]);
				return "Error Code: " + ByteUtils.readShort(this.mBytes, 0, true) + "\r\nAction: "
						+ eventCommandResult.getName();
			// Only the first two data bytes are shown, as hex.
			case PUMP_ERROR:
				return "Error Code: " + ByteUtils.toHexString(ByteUtils.subBytes(this.mBytes, 0, 2));
			case UNKOWN:
				return "UNKOWN";
			default:
				return "";
		}
	}

	/**
	 * Puts "&" plus CRLF between names and nothing after the last one: names A and B give
	 * "A&\r\nB", and an empty list gives an empty string.
	 */
	private String joinSensorNames(List<SensorAlarm> sensorAlarms) {
		StringBuilder stringBuilder = new StringBuilder();

		for (int i = 0; i < sensorAlarms.size(); ++i) {
			stringBuilder.append(sensorAlarms.get(i).getName());
			if (i != sensorAlarms.size() - 1) {
				stringBuilder.append("&");
				stringBuilder.append("\r\n");
			}
		}

		return stringBuilder.toString();
	}

	/**
	 * Same joining rule as joinSensorNames, applied to error texts.
	 */
	private String joinSensorErrors(List<SensorError> sensorErrors) {
		StringBuilder stringBuilder = new StringBuilder();

		for (int i = 0; i < sensorErrors.size(); ++i) {
			stringBuilder.append(sensorErrors.get(i).getError());
			if (i != sensorErrors.size() - 1) {
				stringBuilder.append("&");
				stringBuilder.append("\r\n");
			}
		}

		return stringBuilder.toString();
	}

	/**
	 * A repeated id replaces the sensor stored earlier under it.
	 */
	public void addSensorClassMap(int id, Sensor sensorInfo) {
		this.mSensorClassMap.put(id, sensorInfo);
	}

	public Map<Integer, Sensor> getSensorClassMap() {
		// Returns a new map on each call, so changing it leaves the record's map as is; the Sensor
		// objects themselves are shared.
		return new HashMap(this.mSensorClassMap);
	}

	/**
	 * True only for 1.
	 */
	public static boolean isLittleEndian(int x) {
		return x == 1;
	}

	/**
	 * Returns the same number as the serialVersionUID field.
	 */
	public static long getSerialVersionUID() {
		return 287648765490L;
	}

	@Override
	public String toString() {
		// Data bytes are printed as hex.
		return "LAMEventLogRecordInfo{mDateTime=" + this.mDateTime + ", mEventID=" + this.mEventID
				+ ", mBytes=" + ByteUtils.toHexString(this.mBytes) + '}';
	}
}
