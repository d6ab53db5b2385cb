/*
 * Turns the raw items of one datalog event record into display strings. Each getter looks up an
 * item in the inherited mDatalogRecordItemMap by the short key of a DeviceCommand and reads its
 * data as an int from offset 0. One of three decoders then turns that int into text: a "yes" flag
 * for the five slot alarm starts and alarm end, an EventSource label for power on and off, and a
 * ChargerType label for every other event. getAllEventString calls all thirty-one public getters
 * in a fixed order and joins their results with "&".
 */
package com.honeywell.his.ha.dc.status;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.command.device.DeviceCommand;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.Map;

public class DatalogEventRecord extends Record {

	/**
	 * Fixed serial version for Java serialization; changing it makes instances written with the
	 * old value unreadable.
	 */
	private static final long serialVersionUID = 12345678997L;

	/**
	 * Maps the int stored in an event item to a label; code 0 and any code not listed resolve to
	 * UNKNOWN.
	 */
	public enum ChargerType{
		DOCK			(1, "Dock"),
		DC				(2, "DC"),
		SC				(3, "SC"),
		SSDC			(4, "SSDC"),
		MANUAL_OPERATION(5, "Manual operation"),
		UNKNOWN			(0, "invalid");

		private int mValue;
		private String mWhich;

		private ChargerType(int value, String which){
			mValue = value;
			mWhich = which;
		}

		/**
		 * Scans the constants in declaration order and returns the first whose code matches, e.g.
		 * 3 gives SC while 9 or 0 gives UNKNOWN.
		 */
		public static ChargerType fromValue(int value){
			ChargerType[] types = ChargerType.values();

			for (int i = 0; i < types.length; i++) {
				ChargerType type = types[i];

				if(type.getValue() == value){
					return type;
				}
			}

			return UNKNOWN;
		}
		public int getValue() {
			return mValue;
		}
		public String getWhich() {
			return mWhich;
		}
	}

	/**
	 * Codes read from power on and off items; 1 and 5 match ChargerType, 10 to 17 are extra, and 0
	 * is UNKNOWN.
	 */
	public enum EventSource{
		DOCK			(1, "Dock"),
		MANUAL_OPERATION(5, "Manual operation"),
		BATT_CRITICAL   (10, "Batt Critical"),
		TEMPERATURE_FAIL(11, "Temperature Fail"),
		RTC_FAIL        (12, "RTC Fail"),
		DATA_LASH_FAIL  (13, "Data flash fail"),
		SENSOR_FAIL     (14, "Sensor Fail"),
		FORCE_CALIBRATION(15, "Force Calibration"),
		FORCE_BUMP		(16, "Force Bump"),
		DEVICE_END_OF_LIFE(17, "Device End oOf Life"),
		UNKNOWN			(0, "invalid");

		private int mValue;
		private String mWhich;

		private EventSource(int value, String which){
			mValue = value;
			mWhich = which;
		}

		/**
		 * Linear scan as in ChargerType.fromValue; e.g. 2 has no constant here and so gives
		 * UNKNOWN.
		 */
		public static EventSource fromValue(int value){
			EventSource[] sources = EventSource.values();

			for (int i = 0; i < sources.length; i++) {
				EventSource source = sources[i];

				if(source.getValue() == value){
					return source;
				}
			}

			return UNKNOWN;
		}
		public int getValue() {
			return mValue;
		}
		public String getWhich() {
			return mWhich;
		}
	}

	/**
	 * The "&" is added whenever the builder already holds text, even if str is null or empty. A
	 * null or empty string at the very start adds nothing. For example, null, "Dock", "", "DC"
	 * builds "Dock&&DC".
	 */
	private void appendWithSeparator(StringBuilder builder, String str){
		if(builder.length() > 0){
			builder.append("&");
		}
		if(str != null){
			builder.append(str);
		}
	}

	/**
	 * Returns null when the record has no item for cmd, "" when the code matches no EventSource or
	 * is 0, and otherwise the label.
	 */
	private String getPowerEventString(DeviceCommand cmd){
		short key = DeviceCommand.getCmdShortValue(cmd);
		RecordItem item = mDatalogRecordItemMap.get(key);
		if(item == null){
			return null;
		} else {
			int source = ByteUtils.readInt(item.getData(), 0, false);
			EventSource eventSource = EventSource.fromValue(source);
			// UNKNOWN maps to "" rather than null, so null from this method always means the item
			// is absent.
			return (eventSource == EventSource.UNKNOWN) ? "" : eventSource.getWhich();
		}
	}

	/**
	 * Same null, "" and label outcomes as getPowerEventString but decoded as ChargerType, e.g. a
	 * stored 4 gives "SSDC".
	 */
	private String getChargerTypeString(DeviceCommand cmd) {
		short key = DeviceCommand.getCmdShortValue(cmd);
		RecordItem item = mDatalogRecordItemMap.get(key);
		if(item == null){
			return null;
		} else {
			int chargeType = ByteUtils.readInt(item.getData(), 0, false);
			ChargerType charger = ChargerType.fromValue(chargeType);
			return (charger == ChargerType.UNKNOWN) ? "" : charger.getWhich();
		}
	}

	/**
	 * Any nonzero int counts as set, so 1 and 255 both give the "yes" text; 0 gives "" and a
	 * missing item gives null.
	 */
	private String getFlagShowString(DeviceCommand cmd) {
		short key = DeviceCommand.getCmdShortValue(cmd);
		RecordItem item = mDatalogRecordItemMap.get(key);
		if(item == null){
			return null;
		} else if(ByteUtils.readInt(item.getData(), 0, false) != 0){
			// The text comes from string resources through the MCSApplication singleton, so the
			// application instance must exist when this runs.
			return MCSApplication.getInstance().getString(R.string.datalog_show_yes);
		} else {
			return "";
		}
	}

	@Override
	public Record copy() {
		// Builds a new record with the same record type and re-adds each key and item pair through
		// addOrSetRecordItem.
		DatalogEventRecord copied = new DatalogEventRecord();
		copied.setRecordType(this.getRecordType());

		for(Map.Entry<Short, RecordItem> entry : this.mDatalogRecordItemMap.entrySet()){
			RecordItem item = entry.getValue();
			copied.addOrSetRecordItem(entry.getKey(), item);
		}

		return copied;
	}

	/**
	 * Alarm end is decoded as a flag like the slot alarm starts, not as a charger type.
	 */
	public String getAlarmEndShowString() {
		return this.getFlagShowString(DeviceCommand.ALARM_END);
	}

	/**
	 * The order of these calls fixes the order of the parts in the joined result. Absent items
	 * (null) still add a separator once earlier text exists.
	 */
	public String getAllEventString() {
		StringBuilder builder = new StringBuilder();

		appendWithSeparator(builder, this.getSlot1AlarmStartShowString());
		appendWithSeparator(builder, this.getSlot2AlarmStartShowString());
		appendWithSeparator(builder, this.getSlot3AlarmStartShowString());
		appendWithSeparator(builder, this.getSlot4AlarmStartShowString());
		appendWithSeparator(builder, this.getSlot5AlarmStartShowString());
		appendWithSeparator(builder, this.getAlarmEndShowString());
		appendWithSeparator(builder, this.getBumpTestStartShowString());
		appendWithSeparator(builder, this.getBumpTestEndShowString());
		appendWithSeparator(builder, this.getZeroCalibrationStartShowString());
		appendWithSeparator(builder, this.getZeroCalibrationEndShowString());
		appendWithSeparator(builder, this.getSpanCalibrationStartShowString());
		appendWithSeparator(builder, this.getSpanCalibrationEndShowString());
		appendWithSeparator(builder, this.getBatteryLowShowString());
		appendWithSeparator(builder, this.getBatteryNormalShowString());
		appendWithSeparator(builder, this.getBatteryCriticalShowString());
		appendWithSeparator(builder, this.getChargeStartShowString());
		appendWithSeparator(builder, this.getChargeEndShowString());
		appendWithSeparator(builder, this.getAutoZeroStartShowString());
		appendWithSeparator(builder, this.getAutoZeroEndShowString());
		appendWithSeparator(builder, this.getDataLogUploadStartShowString());
		appendWithSeparator(builder, this.getDataLogUploadEndShowString());
		appendWithSeparator(builder, this.getEventUploadShowString());
		appendWithSeparator(builder, this.getConfigUpdateShowString());
		appendWithSeparator(builder, this.getDateTimeChangeShowString());
		appendWithSeparator(builder, this.getAvvBeepTestShowString());
		appendWithSeparator(builder, this.getAvvLedTestShowString());
		appendWithSeparator(builder, this.getAvvVibTestShowString());
		appendWithSeparator(builder, this.getSessionStartShowString());
		appendWithSeparator(builder, this.getSessionEndShowString());
		// Power on and off are the only parts decoded through EventSource.
		appendWithSeparator(builder, this.getPowerOnShowString());
		appendWithSeparator(builder, this.getPowerOffShowString());

		return builder.toString();
	}

	/**
	 * Like the other getters here that call getChargerTypeString, returns null with no item, ""
	 * for an unmatched code, or the ChargerType label.
	 */
	public String getAutoZeroEndShowString() {
		return this.getChargerTypeString(DeviceCommand.AUTO_ZERO_END);
	}

	public String getAutoZeroStartShowString() {
		return this.getChargerTypeString(DeviceCommand.AUTO_ZERO_START);
	}

	public String getAvvBeepTestShowString() {
		return this.getChargerTypeString(DeviceCommand.AVV_BEEP_TEST);
	}

	public String getAvvLedTestShowString() {
		return this.getChargerTypeString(DeviceCommand.AVV_LED_TEST);
	}

	public String getAvvVibTestShowString() {
		return this.getChargerTypeString(DeviceCommand.AVV_VIB_TEST);
	}

	public String getBatteryCriticalShowString() {
		return this.getChargerTypeString(DeviceCommand.BATTERY_CRITICAL_START);
	}

	public String getBatteryLowShowString() {
		return this.getChargerTypeString(DeviceCommand.BATTERY_LOW_START);
	}

	public String getBatteryNormalShowString() {
		return this.getChargerTypeString(DeviceCommand.BATTERY_NORMAL_START);
	}

	public String getBumpTestEndShowString() {
		return this.getChargerTypeString(DeviceCommand.BUMP_TEST_END);
	}

	public String getBumpTestStartShowString() {
		return this.getChargerTypeString(DeviceCommand.BUMP_TEST_START);
	}

	public String getChargeEndShowString() {
		return this.getChargerTypeString(DeviceCommand.CHARGE_END);
	}

	public String getChargeStartShowString() {
		return this.getChargerTypeString(DeviceCommand.CHARGE_START);
	}

	public String getConfigUpdateShowString() {
		return this.getChargerTypeString(DeviceCommand.CONFIG_UPDATE);
	}

	public String getDataLogUploadEndShowString() {
		return this.getChargerTypeString(DeviceCommand.DATALOG_UPLOAD_END);
	}

	public String getDataLogUploadStartShowString() {
		return this.getChargerTypeString(DeviceCommand.DATALOG_UPLOAD_START);
	}

	public String getDateTimeChangeShowString() {
		return this.getChargerTypeString(DeviceCommand.DATE_TIME_CHANGE);
	}

	public String getEventUploadShowString() {
		return this.getChargerTypeString(DeviceCommand.EVENT_UPLOAD);
	}

	/**
	 * Decoded through EventSource, so codes 10 to 17 give labels that ChargerType getters would
	 * turn into "".
	 */
	public String getPowerOffShowString() {
		return this.getPowerEventString(DeviceCommand.POW_OFF);
	}

	public String getPowerOnShowString() {
		return this.getPowerEventString(DeviceCommand.POW_ON);
	}

	public String getSessionEndShowString() {
		return this.getChargerTypeString(DeviceCommand.SESSION_END);
	}

	public String getSessionStartShowString() {
		return this.getChargerTypeString(DeviceCommand.SESSION_START);
	}

	/**
	 * Slot alarm starts 1 to 5 each use getFlagShowString with their own SLOTn_ALARM_START key.
	 */
	public String getSlot1AlarmStartShowString() {
		return this.getFlagShowString(DeviceCommand.SLOT1_ALARM_START);
	}

	public String getSlot2AlarmStartShowString() {
		return this.getFlagShowString(DeviceCommand.SLOT2_ALARM_START);
	}

	public String getSlot3AlarmStartShowString() {
		return this.getFlagShowString(DeviceCommand.SLOT3_ALARM_START );
	}

	public String getSlot4AlarmStartShowString() {
		return this.getFlagShowString(DeviceCommand.SLOT4_ALARM_START);
	}

	public String getSlot5AlarmStartShowString() {
		return this.getFlagShowString(DeviceCommand.SLOT5_ALARM_START );
	}

	public String getSpanCalibrationEndShowString() {
		return this.getChargerTypeString(DeviceCommand.SPAN_CALIBRATION_END);
	}

	public String getSpanCalibrationStartShowString() {
		return this.getChargerTypeString(DeviceCommand.SPAN_CALIBRATION_START);
	}

	public String getZeroCalibrationEndShowString() {
		return this.getChargerTypeString(DeviceCommand.ZERO_CALIBRATION_END);
	}

	public String getZeroCalibrationStartShowString() {
		return this.getChargerTypeString(DeviceCommand.ZERO_CALIBRATION_START);
	}
}
