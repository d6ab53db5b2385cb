/*
 * Catalogs the device settings the app can read, each pairing a display name, the command bytes
 * taken from DeviceCommand, default string values and a text description of how those values are
 * laid out. Callers look up a setting by its command array with fromCmd or by display name with
 * fromName, and both fall back to UNKNOWN when nothing matches. Each setting is an enum singleton
 * with public setters, so a change to its name, command, values, description or sensor index is
 * seen by every holder of that constant for the rest of the process.
 */
package com.honeywell.his.ha.dc.c.j.settings;

import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;

public enum DeviceSetting {
    /**
     * The default array holds one string per position the description names, here two: alarm type
     * first, then the buzzer and light mode.
     */
    ALARM_INFO("Alarm Information", DeviceCommand.ALARM_INFO_GET.getCmdValue(),
            new String[]{"0", "0"},
            "Value[0]-Alarm type: 0 means Auto Reset,1 means Latch, Value[1]-Buzzer And Light: 0 means All On, 1 means Light Only, 2 means Vibrator Only, 3 means Buzzer Only, 4 means Buzzer + Light, 5 means Buzzer + Vibrator, 6 means Vibrator + Light, 7 means All Off"),
    DATE_FORMAT("Date Format", DeviceCommand.DATE_FORMAT_GET.getCmdValue(), new String[]{"0"},
            "0 means mm/dd/yyyy, 1 means dd/mm/yyyy, 2 means yyyy/mm/dd"),
    TIME_FORMAT("Time Format", DeviceCommand.TIME_FORMAT_GET.getCmdValue(), new String[]{"0"},
            "0 means 12 Hours (with AM or PM),1 means 24 Hours"),
    LCD_CONTRAST("LCD Contrast", DeviceCommand.LCD_CONTRAST_GET.getCmdValue(), new String[]{"50"},
            "Integer:LCD Contrast"),
    STARTUP_MODE("Startup Mode", DeviceCommand.START_MODE_GET.getCmdValue(), new String[]{"0"},
            "0 means Normal,1 means Fast"),
    PUMP_OPTION("Pump Option", DeviceCommand.PUMP_SPEED_GET.getCmdValue(), new String[]{"0"},
            "0 means High,1 means Low"),
    SITE_USER_ID("Site ID & User ID", DeviceCommand.SITE_USER_GET.getCmdValue(),
            new String[]{"SITE0000", "USER0000"}, "Value[0]-Site ID: String, Value[1]-User ID: String"),
    LANGUAGE("Language", DeviceCommand.LANGUAGE_INDEX_GET.getCmdValue(), new String[]{"0"},
            "0 means English, 1 means Spanish, 2 means French, 3 means German, 4 means Chinese, 5 means Italian, 6 means Russian, 7 means Portuguese, 8 means Korean, 9 means Dutch, 10 means Japanese, 11 means Arabic, 12 means Swedish, 13 means Norwegian, 14 means Danish, 15 means Indonesian, 16 means Polish, 17 means Czech, 18 means Turkish"),
    ZERO_AT_START("Zero At Start", DeviceCommand.POWER_ZERO_GET.getCmdValue(), new String[]{"0"},
            "0 means DISABLED, 1 means Enabled"),
    POLICY_ENFORCEMENT("Policy Enforcement", DeviceCommand.POLICY_GET.getCmdValue(),
            new String[]{"0", "0", "0", "0"},
            "Calibration switch: 0 means enabled, 1 means disabled, Value[1]: 0 means Calibration can't Bypass, 1 means Calibration can Bypass, Value[2]-Bump switch: 0 means enabled, 1 means disabled,  Value[3]: 0 means Bump can't Bypass, 1 means Bump can Bypass"),
    GLANCE_MODE_SWITCH("Glance Mode Switch", DeviceCommand.GLANCE_MODE_GET.getCmdValue(),
            new String[]{"0"}, "0 means Off, 1 means On"),
    /**
     * Unlike the numeric codes elsewhere, these defaults are display labels, and the list may vary
     * in length.
     */
    GLANCE_MODE_SEQ("Glance Mode Seq", DeviceCommand.GLANCE_SEQ_GET.getCmdValue(),
            new String[]{"Product Info", "Firmware Version", "Configuated sensors", "Wireless type"},
            "Variable String arrays"),
    DATA_SELECTION("Data Selection", DeviceCommand.DATA_TYPE_GET.getCmdValue(),
            new String[]{"0", "0", "0", "0"},
            "Value[0]-Min,Value[1]-Average,Value[2]-Max,Value[3]-Real,0 means DISABLED, 1 means Enabled"),
    LOG_MODE("Log Mode", DeviceCommand.LOG_TYPE_GET.getCmdValue(), new String[]{"0", "0"},
            "Value[0]-Log start type: 0 means Auto, 1 means Manual, 2 means Snapshot, Value[1]-Memory Full Action:  0 means Stop, 1 means Wraparound"),
    CONFIDENCE_LED("Confidence LED", DeviceCommand.CONFIDENCE_LED_GET.getCmdValue(),
            new String[]{"0", "0", "0", "0"},
            "Value[0]- IsEnable: 0 means disable, 1 means enable, 2 means Interval, Value[2]-IsReverseEnable:0 means disable, 1 means enable,Value[3]- means Reverse Interval"),
    OXYGEN_MODE("Oxygen Mode", DeviceCommand.INERT_MODE_GET.getCmdValue(),
            new String[]{"0", "0", "0"}, ""),
    SECURITY_BEEP("Security Beep", DeviceCommand.SECURE_BEEP_GET.getCmdValue(), new String[]{"0"},
            ""),
    Welcome_Message("Welcome Message", DeviceCommand.WELCOME_MSG_GET.getCmdValue(), new String[]{"Acme"}, ""),
    AVERAGE_TYPE("Average Type", DeviceCommand.AVERAGE_TYPE_GET.getCmdValue(), new String[]{"0"}, ""),
    /**
     * The three defaults cover three sensors; the description ties the real length to the sensor
     * map from SENSOR_SUMMARY.
     */
    ENABLED_SENSOR("Enabled Sensor", DeviceCommand.SENSOR_SUMMARY.getCmdValue(),
            new String[]{"0", "0", "0"},
            "Value[0]-First sensor enable status,Value[0]-Second sensor enable status,Third sensor enable status, 0 means DISABLED, 1 means Enabled, Variable integer arrays, length depend on SENSOR_SUMMARY-Sensor Map"),
    /**
     * These three use the sensor-scoped constructor with index 1, so isSensorConfig reports true
     * for them and false for the rest until setSensorIndex changes that.
     */
    SENSOR_CALIBRATION_INTERVAL("Sensor Calibration Interval", 1, DeviceCommand.SENSOR_CALIBRATION_INTERVAL_GET.getCmdValue(), new String[]{"1"}, "Sensor Calibration Interval"),
    SENSOR_BUMP_TEST_INTERVAL("Sensor Bump Test Interval", 1, DeviceCommand.SENSOR_BUMP_INTERVAL_GET.getCmdValue(), new String[]{"1"}, "Sensor Bump Test Interval"),
    SENSOR_PARAM("Sensor Param", 1, DeviceCommand.SENSOR_PARA_GET.getCmdValue(), new String[]{"7", "1.1", "2.2", "3.3"}, "Value[0]-sensor paramask: short, Value[1]-Value[...]:sensor value,Variable float arrays,length depend on paramask"),
    Multi_CALIBRATION("Multi-calibration", DeviceCommand.SENSOR_MULTI_CALIBRATION_GET.getCmdValue(), new String[]{"0", "0", "0"}, "Variable int arrays,length depend on SENSOR_SUMMARY-Sensor Map, sensor enable status: 0 means DISABLED, 1 means Enabled"),
    SENSOR_DATA_LOG("Sensor Data Log", DeviceCommand.SENSOR_LOGMAP_GET.getCmdValue(), new String[]{"0", "0", "0"}, "Variable int arrays,length depend on SENSOR_SUMMARY-Sensor Map, sensor enable status: 0 means DISABLED, 1 means Enabled"),
    LCD_DISPLAY_MODE("LCD Display Mode", DeviceCommand.BACK_COLOR_GET.getCmdValue(), new String[]{"0"}, "0 means negative, 1 means positive"),
    /**
     * Fallback for failed lookups: its command is null and its value array is empty.
     */
    UNKNOWN("Unknown", null, new String[]{}, "");
    private String mName;
    private int mSensorIndex;
    /**
     * fromCmd compares this by reference, so replacing it through setCmd with an equal-content
     * copy stops lookups made with the old array from finding this setting.
     */
    private byte[] mCmd;
    /**
     * getValues returns this array itself, so writing into the returned array changes the defaults
     * every caller sees.
     */
    private String[] mValues;
    private String mDes;

    private DeviceSetting(String name,
                          byte[] cmd, String[] values, String des) {
        this.mName = name;
        // Every setting built with this constructor starts as device-wide.
        this.mSensorIndex = -1;
        this.mCmd = cmd;
        this.mValues = values;
        this.mDes = des;
    }

    /**
     * Matches by array identity, not by array content.
     */
    public static DeviceSetting fromCmd(byte[] cmd) {
        // A null argument matches UNKNOWN, whose command is null, unless an earlier entry's
        // command has been set to null.
        DeviceSetting[] settings = values();
        for (int i = 0; i < settings.length; ++i) {
            if (settings[i].getCmd() == cmd) {

                return settings[i];
            }
        }
        return UNKNOWN;
    }

    /**
     * Matching is case-sensitive. A null name matches nothing, because equals(null) is false, and
     * so yields UNKNOWN. If two settings share a name, the one declared first wins.
     */
    public static DeviceSetting fromName(String name) {
        DeviceSetting[] settings = values();
        for (int i = 0; i < settings.length; ++i) {
            if (settings[i].getName().equals(name)) {
                return settings[i];
            }
        }
        return UNKNOWN;
    }

    /**
     * For a name that matches nothing this returns null, the command of UNKNOWN.
     */
    public static byte[] getCmdByName(String name) {
        return fromName(name).getCmd();
    }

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

    public String[] getValues() {
        return mValues;
    }

    /**
     * A sensor index of -1 marks a device-wide setting.
     */
    public boolean isSensorConfig() {
        return getSensorIndex() != -1;
    }

    public void setCmd(byte[] cmd) {
        mCmd = cmd;
    }

    public void setDes(String des) {
        mDes = des;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setSensorIndex(int sensorIndex) {
        mSensorIndex = sensorIndex;
    }

    public void setValues(String[] values) {
        mValues = values;
    }

    /**
     * Used for per-sensor settings; the index stored here is what isSensorConfig tests.
     */
    private DeviceSetting(String name, int sensorIndex, byte[] cmd, String[] values, String des) {
        this.mName = name;
        this.mSensorIndex = sensorIndex;
        this.mCmd = cmd;
        this.mValues = values;
        this.mDes = des;
    }
}
