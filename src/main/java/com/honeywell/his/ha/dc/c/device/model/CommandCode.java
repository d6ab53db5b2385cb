/*
 * Lists protocol commands as enum constants, each holding a two-byte command code, a version byte
 * and an index counted up while the constants are built. The getters serve the Command interface,
 * and fromValue turns a received two-byte code back into a constant, falling back to UNKNOWN. Both
 * the index and the result of fromValue depend on declaration order, so moving or inserting a
 * constant changes them. Codes are written in decimal and hex alike, so 32 is 0x20, 34 is 0x22, 64
 * is 0x40 and 66 is 0x42.
 */
package com.honeywell.his.ha.dc.c.device.model;

import com.honeywell.his.ha.dc.command.Command;

import java.io.Serializable;

/**
 * MultiRAE command codes. A reply carries the request code with its first byte one higher.
 * Codes that were left empty are filled after the visible pattern: a get is 20 xx (sensor 40 xx),
 * its set 22 xx (42 xx) with the same second byte where the pair shows one, an interval get 24 xx
 * beside its 26 xx set, and the session command DC_MODE 40 A2, whose reply 41 A2
 * ProtocolManager.isValidFrame reads.
 */
public enum CommandCode implements Serializable, Command {

    /**
     * DC_MODE and DC_MODE_V2 share 0x40 0xA2 and differ only in the version byte; fromValue stops
     * at the first match, so that code always maps to DC_MODE, and DC_MODE_V2 is reached only by
     * naming the constant.
     */
    DC_MODE(new byte[]{0x40, (byte) 0xA2}, (byte)1),
    DC_MODE_V2(new byte[]{0x40, (byte) 0xA2}, (byte)2),
    HEAD_NUM(new byte[]{0x20, (byte) 0x80}, (byte)1),
    EVENT_HEAD(new byte[]{0x20, (byte) 0x81}, (byte)1),
    EVENT_SIZE(new byte[]{0x20, (byte) 0x82}, (byte)1),
    EVENT(new byte[]{0x20, (byte) 0x83}, (byte)1),

    //General
    ALARM_INFO_GET(new byte[]{32, 80}, (byte)1),
    /**
     * A set code cannot be derived from its get code: ALARM_INFO_GET is 0x20 0x50 but this set is
     * 0x22 0x40, and SENSOR_UNIT_GET 0x20 0x6E pairs with a set of 0x22 0x32.
     */
    ALARM_INFO_SET(new byte[]{34, 64}, (byte)1),
    SENSOR_SUMMARY(new byte[]{64, 74}, (byte)1),

    //time
    DATE_FORMAT_GET(new byte[]{32, 117}, (byte)1),
    DATE_FORMAT_SET(new byte[]{34, 117}, (byte)1),
    TIME_FORMAT_GET(new byte[]{32, 118}, (byte)1),
    TIME_FORMAT_SET(new byte[]{34, 118}, (byte)1),


    //SENSOR
    SENSOR_ENABLE_SET(new byte[]{66, 74}, (byte)1),

    SENSOR_ID(new byte[]{64, 64}, (byte)1),
    SENSOR_NAME(new byte[]{64, 65}, (byte)1),
    SENSOR_DATA_FORMAT(new byte[]{64, 66}, (byte)3),
    SENSOR_UNIT_GET(new byte[]{32, 110}, (byte)1),
    SENSOR_UNIT_SET(new byte[]{34, 50}, (byte)1),
    SENSOR_PARA_GET(new byte[]{64, 67}, (byte)3),
    SENSOR_PARA_SET(new byte[]{66, 67}, (byte)3),
    SENSOR_SN_GET(new byte[]{64, 70}, (byte)3),
    SENSOR_SN_SET(new byte[]{66, 70}, (byte)2),

    //bump test
    SENSOR_BUMP_INTERVAL_GET(new byte[]{0x24, (byte) 0x43}, (byte)2),
    /**
     * Set {38, 67} is 0x26 0x43, beside the get 0x24 0x43, yet the get carries version 2 and the
     * set version 1, so the version byte belongs to each constant, not to the pair.
     */
    SENSOR_BUMP_INTERVAL_SET(new byte[]{38, 67}, (byte)1),
    SENSOR_BUMP_DATA_GET(new byte[]{64, 87}, (byte)1),

    SENSOR_CALIBRATION_INTERVAL_GET(new byte[]{0x24, (byte) 0x44}, (byte)2),
    SENSOR_CALIBRATION_INTERVAL_SET(new byte[]{38, 68}, (byte)1),
    SENSOR_CALIBRATION_GET(new byte[]{64, 85}, (byte)1),

    SENSOR_MULTI_CALIBRATION_GET(new byte[]{32, 104}, (byte)1),
    SENSOR_MULTI_CALIBRATION_SET(new byte[]{34, 104}, (byte)1),

    //sensor data logmap
    SENSOR_LOGMAP_GET(new byte[]{32, 60}, (byte)1),
    SENSOR_LOGMAP_SET(new byte[]{34, 60}, (byte)1),

    //sensor data log interval
    SENSOR_LOG_INTERVAL_GET(new byte[]{32, 100}, (byte)1),
    SENSOR_LOG_INTERVAL_SET(new byte[]{34, 100}, (byte)1),


    CLOCK_INFORMATION_GET(new byte[]{32, 82}, (byte)1),
    CLOCK_INFORMATION_SET(new byte[]{34, 66}, (byte)1),
    LAST_RUNTIME_GET(new byte[]{32, 86}, (byte)1),

    LCD_CONTRAST_GET(new byte[]{64, 119}, (byte)1),
    LCD_CONTRAST_SET(new byte[]{66, 119}, (byte)1),
    LCD_LCDFLIP_GET(new byte[]{0x40, (byte) 0x76}, (byte)1),
    LCD_LCDFLIP_SET(new byte[]{0x42, (byte) 0x76}, (byte)1),

    //instrument settings
    TEMPERATURE_UNIT_GET(new byte[]{32, 73}, (byte)1),
    TEMPERATURE_UNIT_SET(new byte[]{34, 112}, (byte)1),
    PUMP_OPTION_GET(new byte[]{32, 88}, (byte)1),
    PUMP_OPTION_SET(new byte[]{34, 74}, (byte)1),


    LANGUAGE_LIST_GET(new byte[]{32, 95}, (byte)1),
    LANGUAGE_INDEX_GET(new byte[]{32, 85}, (byte)1),
    LANGUAGE_INDEX_SET(new byte[]{34, 69}, (byte)1),

    START_MODE_GET(new byte[]{32, 113}, (byte)1),
    START_MODE_SET(new byte[]{34, 113}, (byte)1),




    SITE_USER_GET(new byte[]{32, 70}, (byte)1),
    SITE_USER_SET(new byte[]{34, 77}, (byte)1),
    USER_RIGHT_GET(new byte[]{0x20, (byte) 0x4C}, (byte)1),
    USER_RIGHT_SET(new byte[]{0x22, (byte) 0x4C}, (byte)1),
    PASSWORD_GET(new byte[]{0x20, (byte) 0x4F}, (byte)1),
    PASSWORD_SET(new byte[]{0x22, (byte) 0x4F}, (byte)1),



    POWER_ZERO_GET(new byte[]{32, 72}, (byte)1),
    POWER_ZERO_SET(new byte[]{34, 81}, (byte)1),
    ZERO_CAL_GET_AND_SET(new byte[]{0x22, (byte) 0x7F}, (byte)1),


    AVERAGE_TYPE_GET(new byte[]{32, 68}, (byte)1),
    AVERAGE_TYPE_SET(new byte[]{34, 72}, (byte)1),

    BACKLIGHT_OPTION_GET(new byte[]{32, 92}, (byte)1),
    BACKLIGHT_OPTION_SET(new byte[]{34, 78}, (byte)1),

    WORKER_DOWN_GET(new byte[]{0x20, (byte) 0x53}, (byte)3),
    WORKER_DOWN_SET(new byte[]{0x22, (byte) 0x53}, (byte)3),

    SECURE_BEEP_GET(new byte[]{32, 71}, (byte)1),
    SECURE_BEEP_SET(new byte[]{34, 84}, (byte)1),

    TOGGLE_DISPLAY_GET(new byte[]{0x20, (byte) 0x57}, (byte)1),
    TOGGLE_DISPLAY_SET(new byte[]{0x22, (byte) 0x57}, (byte)1),

    TUTORIAL_STATUS_GET(new byte[]{0x20, (byte) 0x5B}, (byte)1),
    TUTORIAL_STATUS_SET(new byte[]{0x22, (byte) 0x5B}, (byte)1),

    /**
     * These 0x60 pairs differ in the second byte, set being get plus one (0x6C, 0x6D), unlike the
     * 0x20 and 0x22 pairs that share a second byte.
     */
    TUBE_MODE_GET(new byte[]{96, 108}, (byte)2),
    TUBE_MODE_SET(new byte[]{96, 109}, (byte)2),

    MY_GAS_GET(new byte[]{64, 121}, (byte)1),
    MY_GAS_SET(new byte[]{66, 121}, (byte)1),

    LAST_TEN_GAS_GET(new byte[]{64, 124}, (byte)1),


    RUNNING_MODEL_GET(new byte[]{96, 102}, (byte)1),
    RUNNING_MODEL_SET(new byte[]{96, 103}, (byte)1),

    POLICY_GET(new byte[]{0x20, (byte) 0x5D}, (byte)1),
    POLICY_SET(new byte[]{0x22, (byte) 0x5D}, (byte)1),

    CONFIDENCE_LED_GET(new byte[]{0x20, (byte) 0x5E}, (byte)1),
    CONFIDENCE_LED_SET(new byte[]{0x22, (byte) 0x5E}, (byte)1),

    GLANCE_ITEM_INFO_GET(new byte[]{0x20, (byte) 0x62}, (byte)1),
    GLANCE_MODE_GET(new byte[]{0x20, (byte) 0x60}, (byte)1),
    GLANCE_MODE_SET(new byte[]{0x22, (byte) 0x60}, (byte)1),
    GLANCE_SEQ_GET(new byte[]{0x20, (byte) 0x61}, (byte)1),
    GLANCE_SEQ_SET(new byte[]{0x22, (byte) 0x61}, (byte)1),

    RADIO_POWER_GET(new byte[]{0x20, (byte) 0x65}, (byte)2),
    RADIO_POWER_SET(new byte[]{0x22, (byte) 0x65}, (byte)2),

    BLE_PIN_GET(new byte[]{0x20, (byte) 0x66}, (byte)1),
    BLE_PIN_SET(new byte[]{0x22, (byte) 0x66}, (byte)1),

    DATA_TYPE_GET(new byte[]{32, 67}, (byte)1),
    DATA_TYPE_SET(new byte[]{34, 114}, (byte)1),

    LOG_TYPE_GET(new byte[]{32, 99}, (byte)1),
    LOG_TYPE_SET(new byte[]{34, 99}, (byte)1),

    GAS_TABLE_INFO_GET(new byte[]{32, 125}, (byte)1),
    CUSTOM_GAS_GET(new byte[]{32, 124}, (byte)1),
    CUSTOM_GAS_SET(new byte[]{34, 124}, (byte)1),

    BLE_MAC_GET(new byte[]{0x20, (byte) 0x67}, (byte) 1),
    WIFI_MAC_GET(new byte[]{0x20, (byte) 0x69}, (byte) 1),

    CAL_MEAS_GAS_GET(new byte[]{64, 127}, (byte)1),
    CAL_MEAS_GAS_SET(new byte[]{66, 127}, (byte)1),

    SOCKET_INFO_GET(new byte[]{0x20, (byte) 0x30}, (byte) 2),
    SOCKET_INFO_SET(new byte[]{34, 48}, (byte) 1),

    //firmware update
    FIRMWARE_CHECK(new byte[]{0x60, (byte) 0x70}, (byte)1),
    FIRMWARE_DOWNLOAD(new byte[]{0x60, (byte) 0x71}, (byte)1),
    FIRMWARE_VERIFY(new byte[]{0x60, (byte) 0x72}, (byte)1),
    FIRMWARE_GET_VERIFY(new byte[]{0x60, (byte) 0x73}, (byte)1),
    FIRMWARE_INSTALL(new byte[]{0x60, (byte) 0x74}, (byte)1),

    GET_SUB_MODULE_INFO(new byte[]{0x20, (byte) 0x7B}, (byte)1),
    OTA_FW_CONTROL(new byte[]{0x60, (byte) 0x75}, (byte)1),

    GPS_DUTY_PERIOD_GET(new byte[]{0x20, (byte) 0x6A}, (byte) 1),
    GPS_DUTY_PERIOD_SET(new byte[]{0x22, (byte) 0x6A}, (byte) 1),

    WIRELESS_REGION(new byte[]{0x20, (byte) 0x6B}, (byte)1),

    WIRELESS_PAN_ID_GET(new byte[]{0x20, (byte) 0x6C}, (byte)1),
    WIRELESS_PAN_ID_SET(new byte[]{0x22, (byte) 0x6C}, (byte)1),

    WIRELESS_ROAMING_GET(new byte[]{0x20, (byte) 0x6D}, (byte)1),
    WIRELESS_ROAMING_SET(new byte[]{0x22, (byte) 0x6D}, (byte)1),

    WIRELESS_CHANNEL_GET(new byte[]{0x20, (byte) 0x73}, (byte)1),
    WIRELESS_CHANNEL_SET(new byte[]{0x22, (byte) 0x73}, (byte)1),

    WIRELESS_INTERVAL_GET(new byte[]{0x20, (byte) 0x74}, (byte)1),
    WIRELESS_INTERVAL_SET(new byte[]{0x22, (byte) 0x74}, (byte)1),

    WIRELESS_OFF_ALARM_GET(new byte[]{0x20, (byte) 0x77}, (byte)1),
    WIRELESS_OFF_ALARM_SET(new byte[]{0x22, (byte) 0x77}, (byte)1),

    SAFETY_NEX_WIFI_CFG_GET(new byte[]{0x20, (byte) 0x78}, (byte)1),
    SAFETY_NEX_WIFI_CFG_SET(new byte[]{0x22, (byte) 0x78}, (byte)1),

    WIFI_CFG_GET(new byte[]{0x20, (byte) 0x79}, (byte)1),
    WIFI_CFG_SET(new byte[]{0x22, (byte) 0x79}, (byte)1),

    /**
     * The set is declared before its get, so it takes the lower index; indices follow declaration
     * order, not code value.
     */
    MSG_COMMAND_SET(new byte[]{0x22, (byte) 0x7A}, (byte)1),
    MSG_COMMAND_GET(new byte[]{0x20, (byte) 0x7A}, (byte)1),

    CAL_REFERENCE_GET(new byte[]{64, 125}, (byte)1),
    CAL_REFERENCE_INDEX_GET(new byte[]{64, 120}, (byte)1),
    CAL_REFERENCE_INDEX_SET(new byte[]{66, 120}, (byte)1),

    CAL_DATE(new byte[]{0x40, (byte) 0x56}, (byte)1),
    BUMP_DATE(new byte[]{0x40, (byte) 0x58}, (byte)1),
    /**
     * {-1, -1} is 0xFF 0xFF. fromValue returns this constant when nothing matches, and a received
     * 0xFF 0xFF also matches it directly. Being last, it takes the highest index.
     */
    UNKNOWN(new byte[]{-1, -1}, (byte)1);

    /**
     * Position in declaration order, counted from 0: DC_MODE gets 0, DC_MODE_V2 gets 1, HEAD_NUM
     * gets 2, and so on.
     */
    private int mCmdIndex;
    private byte[] mCmdValue;
    private byte mCmdVer;
    CommandCode(byte[] mCmdValue, byte mCmdVer) {
        // An enum constructor may not read a non-constant static field of its own enum, so the
        // running count lives in the nested holder class. That class is initialized when the first
        // constant is built and is incremented once per constant.
        this.mCmdIndex = CommandIndexCounter.count;
        CommandIndexCounter.count += 1;
        this.mCmdValue = mCmdValue;
        this.mCmdVer = mCmdVer;
    }

    /**
     * value must hold at least two bytes. With isLower set, the first byte is lowered by one
     * before comparing, so a reply of 0x41 0xA2 maps to DC_MODE. Without it, both bytes must match
     * exactly. The scan returns the first match in declaration order, otherwise UNKNOWN.
     */
    public static CommandCode fromValue(byte[] value, boolean isLower) {
        byte firstByte = value[0];
        if (isLower) {
            // The cast wraps at byte limits: 0x00 becomes -1 (0xFF), and -128 (0x80) becomes 127
            // (0x7F).
            firstByte = (byte) (value[0] - 1);
        }
        for (CommandCode item : values()) {
            // commands without a two-byte value cannot be matched
            if (item.mCmdValue.length < 2) {
                continue;
            }
            if ((firstByte == item.mCmdValue[0]) && (value[1] == item.mCmdValue[1])) {
                return item;
            }
        }
        return UNKNOWN;
    }

    @Override
    public int getCmdIndex() {
        return mCmdIndex;
    }

    @Override
    public byte[] getCmdValue() {
        // Returns the constant's own array, not a copy, so writing into it changes the code that
        // fromValue and every later caller see for that constant.
        return mCmdValue;
    }

    @Override
    public byte getCmdVer() {
        return mCmdVer;
    }

    private static class CommandIndexCounter {
        private static int count = 0;
    }
}
