/*
 * Tags each device command with the sensor slot it belongs to, so the same kind of setting can be
 * told apart across five sensor slots and the instrument-wide settings. Each constant wraps one
 * DeviceCommand and an optional zero-based slot index. Raw command strings are turned into
 * constants by fromCmd, and isSensorCmd then decides from the slot index whether a command targets
 * one sensor slot. The other accessors pass through to the wrapped DeviceCommand, so command
 * bytes, names, data types and writability all come from there.
 */
package com.honeywell.his.ha.dc.device.raccoon;

import com.honeywell.his.ha.dc.command.device.DeviceCommand;

/**
 * Declaration order matters to fromCmd: it returns the first constant whose command string
 * matches, so if two wrapped commands shared a string, the earlier constant here would always win.
 */
public enum SensorSlotCommand {
    // instr cmds
    UTC_OFFSET(DeviceCommand.UTC_OFFSET),
    UTC_DST_TIME(DeviceCommand.UTC_DST_TIME),
    USER_MODEL_NUMBER(DeviceCommand.USER_MODEL_NUMBER),
    USER_LATCHING_ALARM_ENABLE(DeviceCommand.USER_LATCHING_ALARM_ENABLE),
    USER_DATALOG_INTERVAL(DeviceCommand.USER_DATALOG_INTERVAL),
    USER_ASSIGN_NAME_ENABLE(DeviceCommand.USER_ASSIGN_NAME_ENABLE),
    USER_ASSIGN_NAME_INFO(DeviceCommand.USER_ASSIGN_NAME_INFO),
    USER_LOCATION_NAME_ENABLE(DeviceCommand.USER_LOCATION_NAME_ENABLE),
    USER_LOCATION_NAME_INFO(DeviceCommand.USER_LOCATION_NAME_INFO),
    USER_INTELLIFLASH_BUZZER_ENABLE(DeviceCommand.USER_INTELLIFLASH_BUZZER_ENABLE),
    USER_INTELLIFLASH_INTERVAL(DeviceCommand.USER_INTELLIFLASH_INTERVAL),
    USER_TIME_ZONE(DeviceCommand.USER_TIME_ZONE),
    USER_DATALOG_DOWNLOAD_SINCE_LAST_ENABLE(DeviceCommand.USER_DATALOG_DOWNLOAD_SINCE_LAST_ENABLE),
    USER_CAL_LOCK_ENABLE(DeviceCommand.USER_CAL_LOCK_ENABLE),
    USER_FORCE_BUMP_ENABLE(DeviceCommand.USER_FORCE_BUMP_ENABLE),
    USER_FORCE_CAL_ENABLE(DeviceCommand.USER_FORCE_CAL_ENABLE),
    USER_TWA_STEL_BACKUP_ENABLE(DeviceCommand.USER_TWA_STEL_BACKUP_ENABLE),
    USER_POWER_OFF_BUTTON_DISAB(DeviceCommand.USER_POWER_OFF_BUTTON_DISAB),
    USER_INSTR_SERIAL_NUMBER(DeviceCommand.USER_INSTR_SERIAL_NUMBER),
    USER_INSTR_FW_VERSION(DeviceCommand.USER_INSTR_FW_VERSION),
    USER_CHARGING_INTELLIFLASH_DISAB(DeviceCommand.USER_CHARGING_INTELLIFLASH_DISAB),
    PROFILE_MODE_ENABLE(DeviceCommand.PROFILE_MODE_ENABLE),
    // 1st slot
    USER_SENSOR_DISPLAY_UNIT1(DeviceCommand.USER_SENSOR_DISPLAY_UNIT1, 0),
    USER_CAL_INTERVAL1(DeviceCommand.USER_CAL_INTERVAL1, 0),
    USER_BUMP_INTERVAL1(DeviceCommand.USER_BUMP_INTERVAL1, 0),
    USER_BUMP_THRESHOLD1(DeviceCommand.USER_BUMP_THRESHOLD1, 0),
    USER_ALARM_LOW_NO_UNIT1(DeviceCommand.USER_ALARM_LOW_NO_UNIT1, 0),
    USER_ALARM_HIGH_NO_UNIT1(DeviceCommand.USER_ALARM_HIGH_NO_UNIT1, 0),
    USER_ALARM_TWA_NO_UNIT1(DeviceCommand.USER_ALARM_TWA_NO_UNIT1, 0),
    USER_ALARM_STEL_NO_UNIT1(DeviceCommand.USER_ALARM_STEL_NO_UNIT1, 0),
    USER_CAL_GAS_CANC_NO_UNIT1(DeviceCommand.USER_CAL_GAS_CANC_NO_UNIT1, 0),
    USER_STEL_INTERVAL1(DeviceCommand.USER_STEL_INTERVAL1, 0),
    USER_CAL_DUE_COUNTDOWN1(DeviceCommand.USER_CAL_DUE_COUNTDOWN1, 0),
    USER_BUMP_DUE_COUNTDOWN1(DeviceCommand.USER_BUMP_DUE_COUNTDOWN1, 0),
    SENSOR_ID1(DeviceCommand.SENSOR_ID1, 0),
    USER_DISPLAY_DECIMAL_ENABLE1(DeviceCommand.USER_DISPLAY_DECIMAL_ENABLE1, 0),
    USER_GAS_TYPE1(DeviceCommand.USER_GAS_TYPE1, 0),
    USER_LAST_CAL_DATE1(DeviceCommand.USER_LAST_CAL_DATE1, 0),
    USER_LAST_BUMP_DATE1(DeviceCommand.USER_LAST_BUMP_DATE1, 0),
    USER_CSA_OVER_SPAN_ENABLE1(DeviceCommand.USER_CSA_OVER_SPAN_ENABLE1, 0),
    USER_CONVERSION_FACTOR_LEL1(DeviceCommand.USER_CONVERSION_FACTOR_LEL1, 0),
    DEAD_BAND_ENABLE1(DeviceCommand.DEAD_BAND_ENABLE1, 0),

    // 2nd slot
    USER_SENSOR_DISPLAY_UNIT2(DeviceCommand.USER_SENSOR_DISPLAY_UNIT2, 1),
    USER_CAL_INTERVAL2(DeviceCommand.USER_CAL_INTERVAL2, 1),
    USER_BUMP_INTERVAL2(DeviceCommand.USER_BUMP_INTERVAL2, 1),
    USER_BUMP_THRESHOLD2(DeviceCommand.USER_BUMP_THRESHOLD2, 1),
    USER_ALARM_LOW_NO_UNIT2(DeviceCommand.USER_ALARM_LOW_NO_UNIT2, 1),
    USER_ALARM_HIGH_NO_UNIT2(DeviceCommand.USER_ALARM_HIGH_NO_UNIT2, 1),
    USER_ALARM_TWA_NO_UNIT2(DeviceCommand.USER_ALARM_TWA_NO_UNIT2, 1),
    USER_ALARM_STEL_NO_UNIT2(DeviceCommand.USER_ALARM_STEL_NO_UNIT2, 1),
    USER_CAL_GAS_CANC_NO_UNIT2(DeviceCommand.USER_CAL_GAS_CANC_NO_UNIT2, 1),
    USER_STEL_INTERVAL2(DeviceCommand.USER_STEL_INTERVAL2, 1),
    USER_CAL_DUE_COUNTDOWN2(DeviceCommand.USER_CAL_DUE_COUNTDOWN2, 1),
    USER_BUMP_DUE_COUNTDOWN2(DeviceCommand.USER_BUMP_DUE_COUNTDOWN2, 1),
    SENSOR_ID2(DeviceCommand.SENSOR_ID2, 1),
    USER_DISPLAY_DECIMAL_ENABLE2(DeviceCommand.USER_DISPLAY_DECIMAL_ENABLE2, 1),
    USER_GAS_TYPE2(DeviceCommand.USER_GAS_TYPE2, 1),
    USER_LAST_CAL_DATE2(DeviceCommand.USER_LAST_CAL_DATE2, 1),
    USER_LAST_BUMP_DATE2(DeviceCommand.USER_LAST_BUMP_DATE2, 1),
    USER_CSA_OVER_SPAN_ENABLE2(DeviceCommand.USER_CSA_OVER_SPAN_ENABLE2, 1),
    USER_CONVERSION_FACTOR_LEL2(DeviceCommand.USER_CONVERSION_FACTOR_LEL2, 1),
    DEAD_BAND_ENABLE2(DeviceCommand.DEAD_BAND_ENABLE2, 1),

    // 3rd slot
    USER_SENSOR_DISPLAY_UNIT3(DeviceCommand.USER_SENSOR_DISPLAY_UNIT3, 2),
    USER_CAL_INTERVAL3(DeviceCommand.USER_CAL_INTERVAL3, 2),
    USER_BUMP_INTERVAL3(DeviceCommand.USER_BUMP_INTERVAL3, 2),
    USER_BUMP_THRESHOLD3(DeviceCommand.USER_BUMP_THRESHOLD3, 2),
    USER_ALARM_LOW_NO_UNIT3(DeviceCommand.USER_ALARM_LOW_NO_UNIT3, 2),
    USER_ALARM_HIGH_NO_UNIT3(DeviceCommand.USER_ALARM_HIGH_NO_UNIT3, 2),
    USER_ALARM_TWA_NO_UNIT3(DeviceCommand.USER_ALARM_TWA_NO_UNIT3, 2),
    USER_ALARM_STEL_NO_UNIT3(DeviceCommand.USER_ALARM_STEL_NO_UNIT3, 2),
    USER_CAL_GAS_CANC_NO_UNIT3(DeviceCommand.USER_CAL_GAS_CANC_NO_UNIT3, 2),
    USER_STEL_INTERVAL3(DeviceCommand.USER_STEL_INTERVAL3, 2),
    USER_CAL_DUE_COUNTDOWN3(DeviceCommand.USER_CAL_DUE_COUNTDOWN3, 2),
    USER_BUMP_DUE_COUNTDOWN3(DeviceCommand.USER_BUMP_DUE_COUNTDOWN3, 2),
    SENSOR_ID3(DeviceCommand.SENSOR_ID3, 2),
    USER_DISPLAY_DECIMAL_ENABLE3(DeviceCommand.USER_DISPLAY_DECIMAL_ENABLE3, 2),
    USER_GAS_TYPE3(DeviceCommand.USER_GAS_TYPE3, 2),
    USER_LAST_CAL_DATE3(DeviceCommand.USER_LAST_CAL_DATE3, 2),
    USER_LAST_BUMP_DATE3(DeviceCommand.USER_LAST_BUMP_DATE3, 2),
    USER_CSA_OVER_SPAN_ENABLE3(DeviceCommand.USER_CSA_OVER_SPAN_ENABLE3, 2),
    USER_CONVERSION_FACTOR_LEL3(DeviceCommand.USER_CONVERSION_FACTOR_LEL3, 2),
    DEAD_BAND_ENABLE3(DeviceCommand.DEAD_BAND_ENABLE3, 2),

    // 4th slot
    USER_SENSOR_DISPLAY_UNIT4(DeviceCommand.USER_SENSOR_DISPLAY_UNIT4, 3),
    USER_CAL_INTERVAL4(DeviceCommand.USER_CAL_INTERVAL4, 3),
    USER_BUMP_INTERVAL4(DeviceCommand.USER_BUMP_INTERVAL4, 3),
    USER_BUMP_THRESHOLD4(DeviceCommand.USER_BUMP_THRESHOLD4, 3),
    USER_ALARM_LOW_NO_UNIT4(DeviceCommand.USER_ALARM_LOW_NO_UNIT4, 3),
    USER_ALARM_HIGH_NO_UNIT4(DeviceCommand.USER_ALARM_HIGH_NO_UNIT4, 3),
    USER_ALARM_TWA_NO_UNIT4(DeviceCommand.USER_ALARM_TWA_NO_UNIT4, 3),
    USER_ALARM_STEL_NO_UNIT4(DeviceCommand.USER_ALARM_STEL_NO_UNIT4, 3),
    USER_CAL_GAS_CANC_NO_UNIT4(DeviceCommand.USER_CAL_GAS_CANC_NO_UNIT4, 3),
    USER_STEL_INTERVAL4(DeviceCommand.USER_STEL_INTERVAL4, 3),
    USER_CAL_DUE_COUNTDOWN4(DeviceCommand.USER_CAL_DUE_COUNTDOWN4, 3),
    USER_BUMP_DUE_COUNTDOWN4(DeviceCommand.USER_BUMP_DUE_COUNTDOWN4, 3),
    SENSOR_ID4(DeviceCommand.SENSOR_ID4, 3),
    USER_DISPLAY_DECIMAL_ENABLE4(DeviceCommand.USER_DISPLAY_DECIMAL_ENABLE4, 3),
    USER_GAS_TYPE4(DeviceCommand.USER_GAS_TYPE4, 3),
    USER_LAST_CAL_DATE4(DeviceCommand.USER_LAST_CAL_DATE4, 3),
    USER_LAST_BUMP_DATE4(DeviceCommand.USER_LAST_BUMP_DATE4, 3),
    USER_CSA_OVER_SPAN_ENABLE4(DeviceCommand.USER_CSA_OVER_SPAN_ENABLE4, 3),
    USER_CONVERSION_FACTOR_LEL4(DeviceCommand.USER_CONVERSION_FACTOR_LEL4, 3),
    DEAD_BAND_ENABLE4(DeviceCommand.DEAD_BAND_ENABLE4, 3),

    // 5th slot
    USER_SENSOR_DISPLAY_UNIT5(DeviceCommand.USER_SENSOR_DISPLAY_UNIT5, 4),
    USER_CAL_INTERVAL5(DeviceCommand.USER_CAL_INTERVAL5, 4),
    USER_BUMP_INTERVAL5(DeviceCommand.USER_BUMP_INTERVAL5, 4),
    USER_BUMP_THRESHOLD5(DeviceCommand.USER_BUMP_THRESHOLD5, 4),
    USER_ALARM_LOW_NO_UNIT5(DeviceCommand.USER_ALARM_LOW_NO_UNIT5, 4),
    USER_ALARM_HIGH_NO_UNIT5(DeviceCommand.USER_ALARM_HIGH_NO_UNIT5, 4),
    USER_ALARM_TWA_NO_UNIT5(DeviceCommand.USER_ALARM_TWA_NO_UNIT5, 4),
    USER_ALARM_STEL_NO_UNIT5(DeviceCommand.USER_ALARM_STEL_NO_UNIT5, 4),
    USER_CAL_GAS_CANC_NO_UNIT5(DeviceCommand.USER_CAL_GAS_CANC_NO_UNIT5, 4),
    USER_STEL_INTERVAL5(DeviceCommand.USER_STEL_INTERVAL5, 4),
    USER_CAL_DUE_COUNTDOWN5(DeviceCommand.USER_CAL_DUE_COUNTDOWN5, 4),
    USER_BUMP_DUE_COUNTDOWN5(DeviceCommand.USER_BUMP_DUE_COUNTDOWN5, 4),
    SENSOR_ID5(DeviceCommand.SENSOR_ID5, 4),
    USER_DISPLAY_DECIMAL_ENABLE5(DeviceCommand.USER_DISPLAY_DECIMAL_ENABLE5, 4),
    USER_GAS_TYPE5(DeviceCommand.USER_GAS_TYPE5, 4),
    USER_LAST_CAL_DATE5(DeviceCommand.USER_LAST_CAL_DATE5, 4),
    USER_LAST_BUMP_DATE5(DeviceCommand.USER_LAST_BUMP_DATE5, 4),
    USER_CSA_OVER_SPAN_ENABLE5(DeviceCommand.USER_CSA_OVER_SPAN_ENABLE5, 4),
    USER_CONVERSION_FACTOR_LEL5(DeviceCommand.USER_CONVERSION_FACTOR_LEL5, 4),
    DEAD_BAND_ENABLE5(DeviceCommand.DEAD_BAND_ENABLE5, 4),

    /**
     * Fallback that fromCmd returns when no constant matches; its explicit -1 index makes
     * isSensorCmd false for unrecognised strings.
     */
    UNKNOWN(DeviceCommand.UNKNOWN, -1);

    /**
     * Every accessor except getSlotIndex reads through this wrapped command; it is assigned only
     * in the constructors.
     */
    private DeviceCommand mRaccoonCmdEnum;
    /**
     * The -1 initializer runs before either constructor body, so the one-argument constructor
     * leaves it as -1, marking a command that belongs to no sensor slot.
     */
    private int mSlotIndex = -1;

    /**
     * Used for instrument-wide commands; the slot index stays at its -1 default.
     */
    SensorSlotCommand(DeviceCommand cmdEnum) {
        this.mRaccoonCmdEnum = cmdEnum;
    }

    /**
     * Used for per-slot commands, with slotIndex 0 to 4 for the five slots (UNKNOWN passes -1
     * explicitly).
     */
    SensorSlotCommand(DeviceCommand cmdEnum, int slotIndex) {
        this.mRaccoonCmdEnum = cmdEnum;
        this.mSlotIndex = slotIndex;
    }


    /**
     * Scans values() in declaration order, comparing each wrapped command string with equals, and
     * stops at the first match. When nothing matches it returns UNKNOWN rather than null, so
     * callers can chain getSlotIndex or other accessors without a null check. Each call is a
     * linear scan over all constants.
     */
    public static SensorSlotCommand fromCmd(final String cmdString) {
        SensorSlotCommand ret = SensorSlotCommand.UNKNOWN;

        for (SensorSlotCommand c : values()) {
            if (c.getCmd().equals(cmdString)) {
                ret = c;
                break;
            }
        }

        return ret;
    }

    /**
     * Traced examples: the command string of USER_CAL_INTERVAL3 resolves to that constant, whose
     * slot index is 2, so the result is true. The string of UTC_OFFSET resolves to a constant with
     * index -1, and a string matching nothing resolves to UNKNOWN with index -1, so both give
     * false.
     */
    public static boolean isSensorCmd(final String cmdString) {
        return isSensorCmd(SensorSlotCommand.fromCmd(cmdString));
    }


    /**
     * Returns whatever byte form the wrapped DeviceCommand supplies; this enum does no encoding of
     * its own.
     */
    public byte[] getByteCmd() {
        return this.mRaccoonCmdEnum.getCmdBytes();
    }

    /**
     * This string is the key that fromCmd matches against.
     */
    public String getCmd() {
        return this.mRaccoonCmdEnum.getCmdString();
    }

    public String getCmdName() {
        return this.mRaccoonCmdEnum.getCmdName();
    }

    /**
     * The data type is taken from the wrapped DeviceCommand; this enum does not interpret the
     * value.
     */
    public int getDataType() {
        return this.mRaccoonCmdEnum.getDataType();
    }

    /**
     * Returns 0 to 4 for per-slot commands and -1 for instrument-wide commands and UNKNOWN.
     */
    public int getSlotIndex() {
        return this.mSlotIndex;
    }

    /**
     * Enum constants are singletons, so identity comparison is enough. Only the five gas-type
     * entries, one per slot, return true; the slot they apply to comes from getSlotIndex.
     */
    public boolean isSensorNameCMD() {
        return (this == USER_GAS_TYPE1 ||
                this == USER_GAS_TYPE2 ||
                this == USER_GAS_TYPE3 ||
                this == USER_GAS_TYPE4 ||
                this == USER_GAS_TYPE5);
    }

    /**
     * True only for the five display-unit entries, one per slot; it is checked the same way as
     * isSensorNameCMD.
     */
    public boolean isSensorUnitCMD() {
        return (this == USER_SENSOR_DISPLAY_UNIT1 ||
                this == USER_SENSOR_DISPLAY_UNIT2 ||
                this == USER_SENSOR_DISPLAY_UNIT3 ||
                this == USER_SENSOR_DISPLAY_UNIT4 ||
                this == USER_SENSOR_DISPLAY_UNIT5);
    }

    /**
     * Writability is decided entirely by the wrapped DeviceCommand, so per-slot copies of a
     * setting follow whatever their DeviceCommand entries declare.
     */
    public boolean isWritable() {
        return this.mRaccoonCmdEnum.isWritable();
    }


    /**
     * The argument must not be null, because getSlotIndex is called on it directly. Any
     * non-negative index counts as a sensor command, so a constant added with slot index 0 or
     * higher is treated as per-slot with no other change.
     */
    public static boolean isSensorCmd(SensorSlotCommand slotCommand) {
        return slotCommand.getSlotIndex() >= 0;
    }
}
