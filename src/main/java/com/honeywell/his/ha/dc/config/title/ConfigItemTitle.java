/*
 * Lists the fixed set of titles a device log or configuration view shows, each pairing a display
 * string with the DeviceCommand that reads that value. Declaration order defines the index space:
 * 22 readings at indices 0 to 21, then 49 configuration items from index 22, 71 constants in all.
 * The static helpers turn that order into section start indices, a display name per position and
 * the total count, so callers can walk a range of positions without touching the constants.
 */
package com.honeywell.his.ha.dc.config.title;

import com.honeywell.his.ha.dc.command.device.DeviceCommand;

/**
 * Callers address titles by position in values(), so reordering, inserting or removing a constant
 * changes every index handed out and must be matched by the code that consumes those indices.
 */
public enum ConfigItemTitle {
    // The titles are listed in two parts:
    //  - the first part is the readings, ex: gas reading, TWA reading, ...
    //  - the second part is the configuration items.
    // The start indices returned by the following methods depend on this order:
    //   public static int getDataLogStartIndex()
    //   public static int getZeroDataLogStartIndex()
    //   public static int getConfigLogStartIndex()

    // Part 1: reading information
    GAS_READING_SLOT1("Gas Reading Slot1", DeviceCommand.GAS_READING_SLOT1),
    /**
     * Gas readings take indices 0 to 4, one per slot, followed by STEL readings at 5 to 9 and TWA
     * readings at 10 to 14.
     */
    GAS_READING_SLOT2("Gas Reading Slot2", DeviceCommand.GAS_READING_SLOT2),
    GAS_READING_SLOT3("Gas Reading Slot3", DeviceCommand.GAS_READING_SLOT3),
    GAS_READING_SLOT4("Gas Reading Slot4", DeviceCommand.GAS_READING_SLOT4),
    GAS_READING_SLOT5("Gas Reading Slot5", DeviceCommand.GAS_READING_SLOT5),
    STEL_READING_SLOT1("STEL Reading Slot1", DeviceCommand.STEL_READING_SLOT1),
    STEL_READING_SLOT2("STEL Reading Slot2", DeviceCommand.STEL_READING_SLOT2),
    STEL_READING_SLOT3("STEL Reading Slot3", DeviceCommand.STEL_READING_SLOT3),
    STEL_READING_SLOT4("STEL Reading Slot4", DeviceCommand.STEL_READING_SLOT4),
    STEL_READING_SLOT5("STEL Reading Slot5", DeviceCommand.STEL_READING_SLOT5),
    TWA_READING_SLOT1("TWA Reading Slot1", DeviceCommand.TWA_READING_SLOT1),
    TWA_READING_SLOT2("TWA Reading Slot2", DeviceCommand.TWA_READING_SLOT2),
    TWA_READING_SLOT3("TWA Reading Slot3", DeviceCommand.TWA_READING_SLOT3),
    TWA_READING_SLOT4("TWA Reading Slot4", DeviceCommand.TWA_READING_SLOT4),
    TWA_READING_SLOT5("TWA Reading Slot5", DeviceCommand.TWA_READING_SLOT5),
    // Instrument status
    INSTRUMENT_STATUS("Instrument Status", DeviceCommand.INSTRUMENT_STATUS),
    // Sensor status
    SENSOR_STATUS_SLOT1("Senor Status Slot1", DeviceCommand.SENSOR_STATUS_SLOT1),
    /**
     * Sensor status slots sit at indices 16 to 20, after INSTRUMENT_STATUS at 15, and TEMPERATURE
     * at 21 closes the readings; adding a reading anywhere above shifts both start indices
     * computed below.
     */
    SENSOR_STATUS_SLOT2("Senor Status Slot2", DeviceCommand.SENSOR_STATUS_SLOT2),
    SENSOR_STATUS_SLOT3("Senor Status Slot3", DeviceCommand.SENSOR_STATUS_SLOT3),
    SENSOR_STATUS_SLOT4("Senor Status Slot4", DeviceCommand.SENSOR_STATUS_SLOT4),
    SENSOR_STATUS_SLOT5("Senor Status Slot5", DeviceCommand.SENSOR_STATUS_SLOT5),
    // Temperature reading
    TEMPERATURE("Temperature", DeviceCommand.TEMPERATURE),

    // Part 2: configuration information
    // Datalog setting
    USER_DATALOG_INTERVAL("User Datalog Interval", DeviceCommand.USER_DATALOG_INTERVAL),
    /**
     * With USER_DATALOG_INTERVAL at 22, this entry sits at 23, the last position before the first
     * alarm item at 24.
     */
    ZERO_LOG_REPEAT("Zero Log Repeats", DeviceCommand.ZERO_LOG_REPEAT),

    // Alarm setting
    USER_ALARM_HIGH_NO_UNIT1("User Alarm High No Unit1", DeviceCommand.USER_ALARM_HIGH_NO_UNIT1),
    /**
     * The 20 alarm items are grouped by kind (high, low, TWA, STEL) and then by slot 1 to 5, so
     * the slot number changes fastest in this block.
     */
    USER_ALARM_HIGH_NO_UNIT2("User Alarm High No Unit2", DeviceCommand.USER_ALARM_HIGH_NO_UNIT2),
    USER_ALARM_HIGH_NO_UNIT3("User Alarm High No Unit3", DeviceCommand.USER_ALARM_HIGH_NO_UNIT3),
    USER_ALARM_HIGH_NO_UNIT4("User Alarm High No Unit4", DeviceCommand.USER_ALARM_HIGH_NO_UNIT4),
    USER_ALARM_HIGH_NO_UNIT5("User Alarm High No Unit5", DeviceCommand.USER_ALARM_HIGH_NO_UNIT5),
    USER_ALARM_LOW_NO_UNIT1("User Alarm LOW No Unit1", DeviceCommand.USER_ALARM_LOW_NO_UNIT1),
    USER_ALARM_LOW_NO_UNIT2("User Alarm LOW No Unit2", DeviceCommand.USER_ALARM_LOW_NO_UNIT2),
    USER_ALARM_LOW_NO_UNIT3("User Alarm LOW No Unit3", DeviceCommand.USER_ALARM_LOW_NO_UNIT3),
    USER_ALARM_LOW_NO_UNIT4("User Alarm LOW No Unit4", DeviceCommand.USER_ALARM_LOW_NO_UNIT4),
    USER_ALARM_LOW_NO_UNIT5("User Alarm LOW No Unit5", DeviceCommand.USER_ALARM_LOW_NO_UNIT5),

    USER_ALARM_TWA_NO_UNIT1("User Alarm TWA No Unit1", DeviceCommand.USER_ALARM_TWA_NO_UNIT1),
    USER_ALARM_TWA_NO_UNIT2("User Alarm TWA No Unit2", DeviceCommand.USER_ALARM_TWA_NO_UNIT2),
    USER_ALARM_TWA_NO_UNIT3("User Alarm TWA No Unit3", DeviceCommand.USER_ALARM_TWA_NO_UNIT3),
    USER_ALARM_TWA_NO_UNIT4("User Alarm TWA No Unit4", DeviceCommand.USER_ALARM_TWA_NO_UNIT4),
    USER_ALARM_TWA_NO_UNIT5("User Alarm TWA No Unit5", DeviceCommand.USER_ALARM_TWA_NO_UNIT5),

    USER_ALARM_STEL_NO_UNIT1("User Alarm STEL No Unit1", DeviceCommand.USER_ALARM_STEL_NO_UNIT1),
    USER_ALARM_STEL_NO_UNIT2("User Alarm STEL No Unit2", DeviceCommand.USER_ALARM_STEL_NO_UNIT2),
    USER_ALARM_STEL_NO_UNIT3("User Alarm STEL No Unit3", DeviceCommand.USER_ALARM_STEL_NO_UNIT3),
    USER_ALARM_STEL_NO_UNIT4("User Alarm STEL No Unit4", DeviceCommand.USER_ALARM_STEL_NO_UNIT4),
    USER_ALARM_STEL_NO_UNIT5("User Alarm STEL No Unit5", DeviceCommand.USER_ALARM_STEL_NO_UNIT5),

    // Calibration, bump and STEL intervals
    USER_CAL_DUE_INTERVAL_SLOT1("User Cal Due Interval Slot1", DeviceCommand.USER_CAL_INTERVAL1),
    USER_CAL_DUE_INTERVAL_SLOT2("User Cal Due Interval Slot2", DeviceCommand.USER_CAL_INTERVAL2),
    USER_CAL_DUE_INTERVAL_SLOT3("User Cal Due Interval Slot3", DeviceCommand.USER_CAL_INTERVAL3),
    USER_CAL_DUE_INTERVAL_SLOT4("User Cal Due Interval Slot4", DeviceCommand.USER_CAL_INTERVAL4),
    USER_CAL_DUE_INTERVAL_SLOT5("User Cal Due Interval Slot5", DeviceCommand.USER_CAL_INTERVAL5),

    USER_BUMP_DUE_INTERVAL_SLOT1("User Bump Due Interval Slot1", DeviceCommand.USER_BUMP_INTERVAL1),
    USER_BUMP_DUE_INTERVAL_SLOT2("User Bump Due Interval Slot2", DeviceCommand.USER_BUMP_INTERVAL2),
    USER_BUMP_DUE_INTERVAL_SLOT3("User Bump Due Interval Slot3", DeviceCommand.USER_BUMP_INTERVAL3),
    USER_BUMP_DUE_INTERVAL_SLOT4("User Bump Due Interval Slot4", DeviceCommand.USER_BUMP_INTERVAL4),
    USER_BUMP_DUE_INTERVAL_SLOT5("User Bump Due Interval Slot5", DeviceCommand.USER_BUMP_INTERVAL5),

    USER_STEL_INTERVAL_SLOT1("User STEL Interval Slot1", DeviceCommand.USER_STEL_INTERVAL1),
    USER_STEL_INTERVAL_SLOT2("User STEL Interval Slot2", DeviceCommand.USER_STEL_INTERVAL2),
    USER_STEL_INTERVAL_SLOT3("User STEL Interval Slot3", DeviceCommand.USER_STEL_INTERVAL3),
    USER_STEL_INTERVAL_SLOT4("User STEL Interval Slot4", DeviceCommand.USER_STEL_INTERVAL4),
    USER_STEL_INTERVAL_SLOT5("User STEL Interval Slot5", DeviceCommand.USER_STEL_INTERVAL5),

    // TWA period
    TWA_PERIOD_SLOT1("TWA Period Slot1", DeviceCommand.TWA_PERIOD_SLOT1),
    TWA_PERIOD_SLOT2("TWA Period Slot2", DeviceCommand.TWA_PERIOD_SLOT2),
    TWA_PERIOD_SLOT3("TWA Period Slot3", DeviceCommand.TWA_PERIOD_SLOT3),
    TWA_PERIOD_SLOT4("TWA Period Slot4", DeviceCommand.TWA_PERIOD_SLOT4),
    TWA_PERIOD_SLOT5("TWA Period Slot5", DeviceCommand.TWA_PERIOD_SLOT5),

    // Datalog interval and option flags
    DATA_LOG_INTERVAL("Data Log Interval", DeviceCommand.USER_DATALOG_INTERVAL),
    INSTRUMENT_OPTIONS("Instrument Options", DeviceCommand.INSTRUMENT_OPTIONS),
    SENSOR_OPTION_FLAGS_SLOT1("Sensor Option Flags Slot1", DeviceCommand.SENSOR_OPTION_FLAGS_SLOT1),
    SENSOR_OPTION_FLAGS_SLOT2("Sensor Option Flags Slot2", DeviceCommand.SENSOR_OPTION_FLAGS_SLOT2),
    SENSOR_OPTION_FLAGS_SLOT3("Sensor Option Flags Slot3", DeviceCommand.SENSOR_OPTION_FLAGS_SLOT3),
    SENSOR_OPTION_FLAGS_SLOT4("Sensor Option Flags Slot4", DeviceCommand.SENSOR_OPTION_FLAGS_SLOT4),
    SENSOR_OPTION_FLAGS_SLOT5("Sensor Option Flags Slot5", DeviceCommand.SENSOR_OPTION_FLAGS_SLOT5),
    /**
     * The lone semicolon ends the constant list, so a constant can be appended above it without
     * editing the preceding line.
     */
    ;

    /**
     * Set once in the constructor and never reassigned, so every constant keeps its display string
     * and command for the life of the program.
     */
    private String mTitleName;
    private DeviceCommand mCmdEnum;

    /**
     * Each constant passes its display string and command in declaration order; neither argument
     * is checked.
     */
    ConfigItemTitle(String name, DeviceCommand cmdEnum) {
        mTitleName = name;
        mCmdEnum = cmdEnum;
    }

    public String getTitleName() {
        return mTitleName;
    }

    public DeviceCommand getCmdEnum() {
        return mCmdEnum;
    }

    /**
     * To get the index of specific title
     *
     * @param title
     * @return index of specific title, -1 means failed
     */
    private static int indexOf(ConfigItemTitle title) {
        // values() builds a fresh array on each call, so this linear scan costs one allocation and
        // up to 71 comparisons per lookup.
        ConfigItemTitle[] titles = ConfigItemTitle.values();
        for (int i = 0; i < titles.length; i++) {
            if (titles[i] == title) {
                return i;
            }
        }
        // Reached only when title is null, since every non-null constant appears in values(); for
        // any constant the loop returns the same number as ordinal().
        return -1;
    }

    public static int getDataLogStartIndex() {
        // Readings start the declaration order, so the data log range always begins at position 0.
        return 0;
    }

    public static int getZeroDataLogStartIndex() {
        // Returns 22 with the current order, marking the end of the readings and the start of the
        // datalog interval and zero log repeat items.
        return indexOf(USER_DATALOG_INTERVAL);
    }

    public static int getConfigLogStartIndex() {
        // Returns 24 with the current order, so the zero data log range covers positions 22 and 23
        // and the configuration range runs from 24 to 70.
        return indexOf(USER_ALARM_HIGH_NO_UNIT1);
    }

    /**
     * To get the title name based on index.
     *
     * @param index the index in the ConfigItemTitle, based on the ConfigItemTitle.values()
     * @return string for title name
     */
    public static String getTitleName(int index) {
        // Valid indices are 0 up to getTitleCount() minus 1; a negative or larger value throws
        // ArrayIndexOutOfBoundsException rather than returning a default name.
        return ConfigItemTitle.values()[index].getTitleName();
    }

    public static int getTitleCount() {
        // Returns 71 with the current constants, the exclusive upper bound for the index passed to
        // getTitleName(int).
        return ConfigItemTitle.values().length;
    }
}
