/*
 * Catalogues device configuration items, each pairing a display name with command bytes from
 * CommandType, a default string value array and a text describing what each array slot means.
 * Entries built with an index are per-sensor items, and the rest carry -1. fromName and fromCmd
 * find an entry by scanning in declaration order and return UNKNOWN on no match, and getCmdByName
 * chains fromName to the command. The setters change the shared enum constants, so any change is
 * seen by every user of that constant for the rest of the process.
 */
package com.honeywell.his.ha.dc.c.j.settings;

import com.honeywell.his.ha.dc.command2.CommandType;

public enum ConfigItem {
    /**
     * The defaults {"0","0"} mean Auto Reset with All On; the slot-1 codes use the same 0 to 7
     * numbering as the byte values in AlertMode.
     */
    ALARM_INFO("Alarm Information", CommandType.ALARM_INFO_GET.getCmdValue(),
            new String[]{"0", "0"},
            "Value[0]-Alarm type: " + "0 means Auto Reset," +
                    "1 means Latch" +
                    ", Value[1]-Buzzer And Light: 0 means All On," +
                    " 1 means Light Only" +
                    ", 2 means Vibrator Only" +
                    ", 3 means Buzzer Only" +
                    ", 4 means Buzzer + Light" +
                    ", 5 means Buzzer + Vibrator" +
                    ", 6 means Vibrator + Light" +
                    ", 7 means All Off"), // 0 - All On, 1- Light Only, 2- Vibrator Only, 3- Buzzer Only ,4- Light + Buzzer , 5- Vibrator + Buzzer , 6- Light + Vibrator , 7- All Off


    LCD_CONTRAST("LCD Contrast", CommandType.LCD_CONTRAST_GET.getCmdValue(),
            new String[]{"50"} , "Integer:LCD Contrast"),


    STARTUP_MODE("Startup Mode", CommandType.START_MODE_GET.getCmdValue(),
            new String[]{"0"}, "0 means Normal,1 means Fast"), // 0 -Normal, 1- Fast


    SITE_USER_ID("Site ID & User ID", CommandType.SITE_USER_GET.getCmdValue(),
            new String[]{"SITE0000", "USER0000"}
            , "Value[0]-Site ID: String, Value[1]-User ID: String"),

    ZERO_AT_START("Zero At Start", CommandType.POWER_ZERO_GET.getCmdValue(),
            new String[]{"0"}, "0 means DISABLED, 1 means Enabled"), // 0 - Disabled, 1- Enabled

    POLICY_ENFORCEMENT("Policy Enforcement", CommandType.POLICY_GET.getCmdValue(),
            new String[]{"0", "0", "0", "0"},
            "Calibration switch: 0 means enabled, 1 means disabled, " +
                    "Value[1]: 0 means Calibration can't Bypass, 1 means Calibration can Bypass," +
                    " Value[2]-Bump switch: 0 means enabled, 1 means disabled, " +
                    " Value[3]: 0 means Bump can't Bypass, 1 means Bump can Bypass"),

    GLANCE_MODE_SWITCH("Glance Mode Switch", CommandType.GLANCE_MODE_GET.getCmdValue(),
            new String[]{"0"}, "0 means Off, 1 means On"), // 0 -Off, 1- On

    GLANCE_MODE_SEQ("Glance Mode Seq", CommandType.GLANCE_SEQ_GET.getCmdValue(),
            new String[]{"Product Info", "Firmware Version", "Configuated sensors", "Wireless type" }
            , "Variable String arrays"),

    DATA_SELECTION("Data Selection", CommandType.DATA_TYPE_GET.getCmdValue(),
            new String[]{"0", "0", "0", "0"}
            , "Value[0]-Min,Value[1]-Average,Value[2]-Max,Value[3]-Real,0 means DISABLED, 1 means Enabled"), // Min, Avg, Max, Real

    LOG_MODE("Log Mode", CommandType.LOG_TYPE_GET.getCmdValue(),
            new String[]{"0", "0"}
            , "Value[0]-Log start type: " + "0 means Auto" +
                    ", 1 means Manual" +
                    ", 2 means Snapshot" +
                    ", Value[1]-Memory Full Action: " + " 0 means Stop" +
                    ", 1 means Wraparound"), // Auto, Man, Snapshot; Stop, Wraparound


    AVERAGE_TYPE("Average Type", CommandType.AVERAGE_TYPE_GET.getCmdValue(),
            new String[]{"0"}, ""),

    ENABLED_SENSOR("Enabled Sensor", CommandType.SENSOR_SUMMARY.getCmdValue(),
            new String[]{"0", "0", "0"},
            "Value[0]-First sensor enable status,Value[0]-Second sensor enable status,Third sensor enable status, 0 means DISABLED, 1 means Enabled, " +
                    "Variable integer arrays, length depend on SENSOR_SUMMARY-Sensor Map"), // depend on SENSOR_SUMMARY


    /**
     * Uses the five-argument constructor with sensor index 1, which makes isSensorConfig() true;
     * only this entry, SENSOR_BUMP_TEST_INTERVAL and SENSOR_PARAM are built this way.
     */
    SENSOR_CALIBRATION_INTERVAL("Sensor Calibration Interval", 1, CommandType.SENSOR_CALIBRATION_INTERVAL_GET.getCmdValue(),
            new String[]{"1"}, "Sensor Calibration Interval"), // sensor1 value


    SENSOR_BUMP_TEST_INTERVAL("Sensor Bump Test Interval", 1, CommandType.SENSOR_BUMP_INTERVAL_GET.getCmdValue(),
            new String[]{"1"}, "Sensor Bump Test Interval"),  // sensor1 value


    SENSOR_PARAM("Sensor Param", 1, CommandType.SENSOR_PARA_GET.getCmdValue(),
            new String[]{"7", "1.1", "2.2", "3.3"}, "Value[0]-sensor paramask: short" +
            ", Value[1]-Value[...]:sensor value,Variable float arrays,length depend on paramask"), // sensor1 value

    Multi_CALIBRATION("Multi-calibration", CommandType.SENSOR_MULTI_CALIBRATION_GET.getCmdValue(),
            new String[]{"0", "0", "0"}, "Variable int arrays,length depend on SENSOR_SUMMARY-Sensor Map, sensor enable status: 0 means DISABLED, 1 means Enabled" ), // depend on SENSOR_SUMMARY

    SENSOR_DATA_LOG("Sensor Data Log", CommandType.SENSOR_LOGMAP_GET.getCmdValue(),
            new String[]{"0", "0", "0"}, "Variable int arrays,length depend on SENSOR_SUMMARY-Sensor Map, sensor enable status: 0 means DISABLED, 1 means Enabled"), // depend on SENSOR_SUMMARY

    /**
     * Fallback for both lookups; its command is null, so getCmdByName returns null for a name that
     * matches nothing.
     */
    UNKNOWN("Unknown", null, new String[0], "");

    private String mName;
    private int mSensorIndex;
    /**
     * Command bytes taken from CommandType when the enum loads; fromCmd matches against this exact
     * array object.
     */
    private byte[] mCmd;
    /**
     * Default values, indexed as the description string explains; getValues() hands out this same
     * array, so writing into it changes the defaults for every caller.
     */
    private String[] mValues;
    private String mDes;

    ConfigItem(String name, byte[] cmd, String[] values, String des) {
        // Non-sensor items store -1 as the index, which is the value isSensorConfig() tests for.
        this(name, -1, cmd, values, des);
    }

    ConfigItem(String name, int index, byte[] cmd, String[] values, String des) {
        this.mName = name;
        this.mSensorIndex = index;
        this.mCmd = cmd;
        this.mValues = values;
        this.mDes = des;
    }

    public static ConfigItem fromCmd(byte[] cmd) {
        ConfigItem item = UNKNOWN;
        for (ConfigItem e : ConfigItem.values()) {
            // Compares array references with ==, not their contents, so only the very array held
            // by an entry (for example one taken from getCmd()) matches; a separately built array
            // with the same bytes ends as UNKNOWN.
            if (e.getCmd() == cmd) {
                item = e;
                break;
            }
        }

        return item;
    }

    public static ConfigItem fromName(String name) {
        ConfigItem item = UNKNOWN;
        for (ConfigItem e : ConfigItem.values()) {
            // The match is case-sensitive on the display name, e.g. "LCD Contrast" finds
            // LCD_CONTRAST; a null name equals no entry and yields UNKNOWN. Since setName rewrites
            // mName, a renamed constant is found only by its new name.
            if (e.getName().equals(name)) {
                item = e;
                break;
            }
        }

        return item;
    }

    public static byte[] getCmdByName(String name) {
        // fromName never returns null because of the UNKNOWN fallback, but the array returned here
        // is null when the name matches nothing.
        return ConfigItem.fromName(name).getCmd();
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

    public boolean isSensorConfig() {
        // True only when an index other than -1 was given at construction or set later through
        // setSensorIndex.
        return (getSensorIndex() != -1);
    }

    public void setCmd(byte[] cmd) {
        this.mCmd = cmd;
    }

    public void setDes(String des) {
        this.mDes = des;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setSensorIndex(int sensorIndex) {
        this.mSensorIndex = sensorIndex;
    }

    public void setValues(String[] values) {
        this.mValues = values;
    }


}
