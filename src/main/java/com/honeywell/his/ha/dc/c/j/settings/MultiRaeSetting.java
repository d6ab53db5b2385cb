/*
 * Enumerates instrument settings. Each constant holds a display name, a sensor index, the command
 * bytes from CommandCode, an array of default values as strings, and a text describing what each
 * value means. fromCmd matches by byte content and fromName by display name, each scanning in
 * declaration order and falling back to UNKNOWN. getCmdByName combines fromName and getCmd. All
 * fields are mutable through setters, so a change affects every later lookup.
 */
package com.honeywell.his.ha.dc.c.j.settings;

import java.util.Arrays;

import com.honeywell.his.ha.dc.c.device.model.CommandCode;

/**
 * Same layout and lookups as MonitorSetting, with extra display, unit, pump, language and mode
 * settings. Value[n] in each description is index n of the defaults.
 */
public enum MultiRaeSetting
{
	/**
	 * Read through the description, the defaults are alarm type 0 (Auto Reset) and
	 * buzzer-and-light 0 (All On).
	 */
	ALARM_INFO("Alarm Information", CommandCode.ALARM_INFO_GET.getCmdValue()
		, new String[] { "0", "0" }
			, "Value[0]-Alarm type: 0 means Auto Reset,1 means Latch"
				+ ", Value[1]-Buzzer And Light: 0 means All On, 1 means Light Only"
					+ ", 2 means Vibrator Only, 3 means Buzzer Only, 4 means Buzzer + Light"
						+ ", 5 means Buzzer + Vibrator, 6 means Vibrator + Light, 7 means All Off")
	,
	DATE_FORMAT("Date Format", CommandCode.DATE_FORMAT_GET.getCmdValue()
		, new String[] { "0" }
			, "0 means mm/dd/yyyy, 1 means dd/mm/yyyy, 2 means yyyy/mm/dd")
	,
	TIME_FORMAT("Time Format", CommandCode.TIME_FORMAT_GET.getCmdValue()
		, new String[] { "0" }
			, "0 means 12 Hours (with AM or PM),1 means 24 Hours")
	,
	/**
	 * A single integer default of 50, stored as a string like every other value.
	 */
	LCD_CONTRAST("LCD Contrast", CommandCode.LCD_CONTRAST_GET.getCmdValue()
		, new String[] { "50" }
			, "Integer:LCD Contrast")
	,
	LCD_FLIP("LCD Flip", CommandCode.LCD_LCDFLIP_GET.getCmdValue()
		, new String[] { "0" }
			, "0 means off,1 means on")
	,
	TEMPERATURE_UNIT("Temperature Unit", CommandCode.TEMPERATURE_UNIT_GET.getCmdValue()
		, new String[] { "0" }
			, "0 means Fahrenheit,1 means Celsius")
	,
	/**
	 * The strings "0" and "1" used here are the keys of StartupMode.NORMAL and StartupMode.FAST,
	 * so StartupMode.fromKey can map these values.
	 */
	STARTUP_MODE("Startup Mode", CommandCode.START_MODE_GET.getCmdValue()
		, new String[] { "0" }
			, "0 means Normal,1 means Fast")
	,
	/**
	 * The strings "0" and "1" used here are the keys of PumpOption.HIGH and PumpOption.LOW, so
	 * PumpOption.fromKey can map these values.
	 */
	PUMP_INFORMATION("Pump Information", CommandCode.PUMP_OPTION_GET.getCmdValue()
		, new String[] { "0" }
			, "0 means High,1 means Low")
	,
	/**
	 * Two string defaults, site ID first and user ID second.
	 */
	SITE_USER_ID("Site ID & User ID", CommandCode.SITE_USER_GET.getCmdValue()
		, new String[] { "SITE0000", "USER0000" }
			, "Value[0]-Site ID: String, Value[1]-User ID: String")
	,
	USER_MODE("User Mode", CommandCode.USER_RIGHT_GET.getCmdValue()
		, new String[] { "0" }
			, "0 means Advanced, 1 means basic")
	,
	/**
	 * The default is "0"; the description lists indices 0 through 18.
	 */
	LANGUAGE("Language", CommandCode.LANGUAGE_INDEX_GET.getCmdValue()
		, new String[] { "0" }
			, "0 means English, 1 means Spanish, 2 means French, 3 means German, 4 means Chinese"
				+ ", 5 means Italian, 6 means Russian, 7 means Portuguese, 8 means Korean, 9 means Dutch"
					+ ", 10 means Japanese, 11 means Arabic, 12 means Swedish,"
						+ " 13 means Norwegian, 14 means Danish, 15 means Indonesian, 16 means Polish,"
							+ " 17 means Czech, 18 means Turkish")
	,
	ZERO_AT_START("Zero At Start", CommandCode.POWER_ZERO_GET.getCmdValue()
		, new String[] { "0" }
			, "0 means DISABLED, 1 means Enabled")
	,
	/**
	 * Defaults are option 0 (Auto) and a trigger value of 2000.
	 */
	BACK_LIGHT("Back Light", CommandCode.BACKLIGHT_OPTION_GET.getCmdValue()
		, new String[] { "0", "2000" }
			, "Value[0]-Back Light Option: 0 means Auto, 1 means Manual, 2 means Off"
				+ ",Value[1]-Back Light Trigger Value: Integer")
	,
	/**
	 * Four defaults in order: switch 0 (Off), window 40, warning time 50 and sensitivity 0.
	 */
	MAN_DOWN("Man Down", CommandCode.WORKER_DOWN_GET.getCmdValue()
		, new String[] { "0", "40", "50", "0" }
			, "Value[0]-switch: 0 means Off, 1 means On"
				+ ", Value[1]-Window: Integer"
					+ ", Value[2]-Warning Time: Integer"
						+ ", Value[3]-Sensitivity: 0 means Low, 0 means Medium, 0 means High")
	,
	COMFORT_BEEP("Comfort Beep", CommandCode.SECURE_BEEP_GET.getCmdValue()
		, new String[] { "0" }
			, "0 means Off, 1 means On")
	,
	OPERATION_MODE("Operation Mode", CommandCode.RUNNING_MODEL_GET.getCmdValue()
		, new String[] { "0" }
			, "0 means Off, 1 means On")
	,
	/**
	 * All four defaults are 0: calibration enabled and not bypassable, bump enabled and not
	 * bypassable.
	 */
	POLICY_ENFORCEMENT("Policy Enforcement", CommandCode.POLICY_GET.getCmdValue()
		, new String[] { "0", "0", "0", "0" }
			, "Calibration switch: 0 means enabled, 1 means disabled" + ", "
				+ "Value[1]: 0 means Calibration can't Bypass, 1 means Calibration can Bypass" + ", "
					+ "Value[2]-Bump switch: 0 means enabled, 1 means disabled" + ",  "
						+ "Value[3]: 0 means Bump can't Bypass, 1 means Bump can Bypass")
	,
	GLANCE_MODE_SWITCH("Glance Mode Switch", CommandCode.GLANCE_MODE_GET.getCmdValue()
		, new String[] { "0" }
			, "0 means Off, 1 means On")
	,
	/**
	 * Unlike the numeric settings, the defaults are display strings, and the number of entries may
	 * vary.
	 */
	GLANCE_MODE_SEQ("Glance Mode Seq", CommandCode.GLANCE_SEQ_GET.getCmdValue()
		, new String[] { "Product Info", "Firmware Version", "Configuated sensors", "Wireless type" }
			, "Variable String arrays")
	,
	TOGGLE_DISPLAY("Toggle Display", CommandCode.TOGGLE_DISPLAY_GET.getCmdValue()
		, new String[] { "0" }
			, "0 means DISABLED, 1 means Enabled")
	,
	/**
	 * Four flags in the order Min, Average, Max, Real, all 0 (disabled) by default.
	 */
	DATA_SELECTION("Data Selection", CommandCode.DATA_TYPE_GET.getCmdValue()
		, new String[] { "0", "0", "0", "0" }
			, "Value[0]-Min,Value[1]-Average,Value[2]-Max,Value[3]-Real" + "," + "0 means DISABLED, 1 means Enabled")
	,
	/**
	 * Defaults are start type 0 (Auto) and memory-full action 0 (Stop).
	 */
	LOG_MODE("Log Mode", CommandCode.LOG_TYPE_GET.getCmdValue()
		, new String[] { "0", "0" }
			, "Value[0]-Log start type: 0 means Auto, 1 means Manual, 2 means Snapshot" + ", "
				+ "Value[1]-Memory Full Action:  0 means Stop, 1 means Wraparound")
	,
	TUTORIAL_STATUS("Tutorial Status", CommandCode.TUTORIAL_STATUS_GET.getCmdValue()
		, new String[] { "0" }
			, "Value[0]-Tutorial Status: 0 means disable, 1 means enable")
	,
	/**
	 * The default 0 is the benzene mode in the description.
	 */
	TUBE_MODE("Tube Mode", CommandCode.TUBE_MODE_GET.getCmdValue()
		, new String[] { "0" }
			, "Value[0]-Tube Mode: AA means disable, 0 means benzene")
	,
	/**
	 * Three defaults for three sensors. The description ties the real length to the sensor map of
	 * the sensor summary.
	 */
	ENABLED_SENSOR("Enabled Sensor", CommandCode.SENSOR_SUMMARY.getCmdValue(), new String[] { "0", "0", "0" }
		, "Value[0]-First sensor enable status,Value[0]-Second sensor enable status,"
			+ "Third sensor enable status, 0 means DISABLED, 1 means Enabled" + ", " + "Variable integer arrays, length depend on SENSOR_SUMMARY-Sensor Map")
	,
	/**
	 * Sensor index 1 makes isSensorConfig true here and for the next two constants; every other
	 * constant gets -1.
	 */
	SENSOR_CALIBRATION_INTERVAL("Sensor Calibration Interval", 1, CommandCode.SENSOR_CALIBRATION_INTERVAL_GET.getCmdValue(), new String[] { "1" }, "Sensor Calibration Interval")
	,

	/**
	 * Built with the five-argument constructor and sensor index 1, so isSensorConfig is true.
	 */
	SENSOR_BUMP_TEST_INTERVAL("Sensor Bump Test Interval", 1, CommandCode.SENSOR_BUMP_INTERVAL_GET.getCmdValue(), new String[] { "1" }, "Sensor Bump Test Interval")
	,

	/**
	 * In the default, paramask 7 (binary 111) is followed by three values.
	 */
	SENSOR_PARAM("Sensor Param", 1, CommandCode.SENSOR_PARA_GET.getCmdValue(), new String[] { "7", "1.1", "2.2", "3.3" }
		, "Value[0]-sensor paramask: short, Value[1]-Value[...]:sensor value,Variable float arrays,length depend on paramask")
	,
	/**
	 * Built with the four-argument constructor, so its sensor index is -1 and isSensorConfig is
	 * false, even though its values are per sensor.
	 */
	Multi_CALIBRATION("Multi-calibration", CommandCode.SENSOR_MULTI_CALIBRATION_GET.getCmdValue(), new String[] { "0", "0", "0" }
		, "Variable int arrays,length depend on SENSOR_SUMMARY-Sensor Map, sensor enable status: 0 means DISABLED, 1 means Enabled")
	,

	/**
	 * Like Multi_CALIBRATION: one value per sensor, but sensor index -1.
	 */
	SENSOR_DATA_LOG("Sensor Data Log", CommandCode.SENSOR_LOGMAP_GET.getCmdValue(), new String[] { "0", "0", "0" }
		, "Variable int arrays,length depend on SENSOR_SUMMARY-Sensor Map, sensor enable status: 0 means DISABLED, 1 means Enabled"),

	/* For default */
	UNKNOWN("Unknown", null, new String[] {}, "");

	/**
	 * Every field has a setter and each constant is a single shared instance, so changes through
	 * setters are visible to all callers while the class stays loaded.
	 */
	private String mName;
	/**
	 * -1 for settings that apply to the whole instrument. As declared, only the three sensor
	 * interval and parameter constants hold 1.
	 */
	private int mSensorIndex;
	/**
	 * Compared by content in fromCmd. As declared, only UNKNOWN holds null.
	 */
	private byte[] mCmd;
	/**
	 * Defaults in the order the description numbers them: index n is Value[n].
	 */
	private String[] mValues;
	/**
	 * Free text for display. Nothing here parses it.
	 */
	private String mDes;

	/* Methods */

	MultiRaeSetting(String name, byte[] cmd, String[] values, String des) {
		// Sensor index -1 marks a setting that is not per-sensor; isSensorConfig relies on it.
		this(name, -1, cmd, values, des);
	}

	/**
	 * The arrays are stored as given, so the constant and whoever built the array share them.
	 */
	MultiRaeSetting(String name, int sensorIndex, byte[] cmd, String[] values, String des) {
		this.mName = name;
		this.mSensorIndex = sensorIndex;
		this.mCmd = cmd;
		this.mValues = values;
		this.mDes = des;
	}

	// Matches by array content, not by identity.
	public static MultiRaeSetting fromCmd(byte[] cmd) {
		// values() returns a fresh copy of the constants on each call, so the scan cannot disturb
		// the enum itself.
		MultiRaeSetting[] values = MultiRaeSetting.values();
		for (int i = 0; i < values.length; i++) {
			MultiRaeSetting item = values[i];
			// A null argument matches the first constant whose command is null, which, as
			// declared, is only UNKNOWN.
			if (Arrays.equals(item.getCmd(), cmd)) {
				// Constants are tried in declaration order, so if two constants hold equal
				// commands, the earlier one is returned.
				return item;
			}
		}
		// UNKNOWN carries a null command, no values and sensor index -1.
		return UNKNOWN;
	}

	/**
	 * Exact, case-sensitive match on the display name. The first declared match wins, and a null
	 * name returns UNKNOWN.
	 */
	public static MultiRaeSetting fromName(String name) {
		MultiRaeSetting[] values = MultiRaeSetting.values();
		for (int i = 0; i < values.length; i++) {
			MultiRaeSetting item = values[i];
			// equals is called on each constant's own name, so every constant's name must be
			// non-null for this scan to finish.
			if (item.getName().equals(name)) {
				return item;
			}
		}
		return UNKNOWN;
	}

	public static byte[] getCmdByName(String key) {
		// An unrecognised name yields UNKNOWN's command, which is null unless setCmd changed it,
		// so callers must check for null.
		return fromName(key).getCmd();
	}

	/**
	 * Returns the stored array itself. Changing its bytes changes what fromCmd will match for this
	 * constant.
	 */
	public byte[] getCmd() {
		return mCmd;
	}

	public String getDes() {
		return mDes;
	}

	public String getName() {
		return mName;
	}

	public int getSensorIndex() {
		return mSensorIndex;
	}

	/**
	 * Returns the stored array itself, so writing into it changes the defaults for every caller.
	 */
	public String[] getValues() {
		return mValues;
	}

	public boolean isSensorConfig() {
		// Decided only by the sensor index, so setSensorIndex can change the result.
		return getSensorIndex() != -1;
	}

	public void setCmd(byte[] cmd) {
		// The new command changes which byte sequences fromCmd maps to this constant, and
		// getCmdByName returns it.
		this.mCmd = cmd;
	}

	public void setDes(String des) {
		this.mDes = des;
	}

	public void setName(String name) {
		// Renaming changes what fromName matches: the old display name no longer finds this
		// constant.
		this.mName = name;
	}

	public void setSensorIndex(int sensorIndex) {
		this.mSensorIndex = sensorIndex;
	}

	public void setValues(String[] values) {
		// Replaces the defaults array that getValues hands out.
		this.mValues = values;
	}

}
