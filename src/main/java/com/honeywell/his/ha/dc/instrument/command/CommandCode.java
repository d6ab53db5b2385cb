/*
 * Lists the instrument's commands, each as a two-byte code plus a version byte, and gives every
 * constant a sequential index. Sessions look a command up from the bytes of an outgoing request,
 * or from a reply header whose first byte is one higher, and compare the indexes to pair replies
 * with requests. fromValue scans the constants in declaration order, so where two constants share
 * the same bytes the earlier one wins.
 */
package com.honeywell.his.ha.dc.instrument.command;

import com.honeywell.his.ha.dc.command.Command;

import java.io.Serializable;

/**
 * command code definition
 */

public enum CommandCode implements Serializable, Command {

    /**
     * Indexes follow declaration order from 0, so DC_MODE is 0, DC_MODE_V2 is 1 and HEAD_NUM is 2.
     * Inserting or reordering constants shifts every index after that point.
     */
    DC_MODE(new byte[]{0x40, (byte) 0xA2}, (byte) 0x01),
    /**
     * Has the same two bytes as DC_MODE and differs only in version, so fromValue always returns
     * DC_MODE for these bytes and never this constant.
     */
    DC_MODE_V2(new byte[]{0x40, (byte) 0xA2}, (byte) 0x02),
    HEAD_NUM(new byte[]{(byte) 0x20, (byte) 0x80}, (byte) 0x01),
    EVENT_HEAD(new byte[]{(byte) 0x20, (byte) 0x81}, (byte) 0x01),
    EVENT_SIZE(new byte[]{(byte) 0x20, (byte) 0x82}, (byte) 0x01),
    EVENT(new byte[]{(byte) 0x20, (byte) 0x83}, (byte) 0x01),
    ALARM_INFO_GET(new byte[]{0x20, 0x50}, (byte) 0x01),
    /**
     * Read and write codes are matched only by their exact bytes. Here the second byte 0x40
     * differs from the read's 0x50, as it also does for SITE_USER, POWER_ZERO and others, so a
     * write code cannot be derived from its read code.
     */
    ALARM_INFO_SET(new byte[]{0x22, 0x40}, (byte) 0x01),


    SENSOR_SUMMARY(new byte[]{0x40, 0x4A}, (byte) 0x02),
    SENSOR_ENABLE_SET(new byte[]{0x42, 0x4A}, (byte) 0x01),

    SENSOR_ID(new byte[]{0x40, 0x40}, (byte) 0x02),
    SENSOR_NAME(new byte[]{0x40, 0x41}, (byte) 0x02),
    SENSOR_DATA_FORMAT(new byte[]{0x40, 0x42}, (byte) 0x04),
    SENSOR_UNIT_GET(new byte[]{0x20, 0x6E}, (byte) 0x01),
    SENSOR_UNIT_SET(new byte[]{0x22, 0x32}, (byte) 0x01),
    SENSOR_PARA_GET(new byte[]{0x40, 0x43}, (byte) 0x04),
    SENSOR_PARA_SET(new byte[]{0x42, 0x43}, (byte) 0x04),
    SENSOR_SN_GET(new byte[]{0x40, 0x46}, (byte) 0x03),
    SENSOR_SN_SET(new byte[]{0x42, 0x46}, (byte) 0x02),

    SENSOR_BUMP_INTERVAL_GET(new byte[]{0x24, (byte) 0x43}, (byte) 0x02),
    SENSOR_BUMP_INTERVAL_SET(new byte[]{0x26, 0x43}, (byte) 0x01),

    SENSOR_BUMP_DATA_GET(new byte[]{0x40, 0x57}, (byte) 0x01),

    SENSOR_CALIBRATION_INTERVAL_GET(new byte[]{0x24, (byte) 0x44}, (byte) 0x02),
    SENSOR_CALIBRATION_INTERVAL_SET(new byte[]{0x26, 0x44}, (byte) 0x01),

    SENSOR_CALIBRATION_GET(new byte[]{0x40, 0x55}, (byte) 0x01),
    SENSOR_MULTI_CALIBRATION_GET(new byte[]{0x20, 0x68}, (byte) 0x01),
    SENSOR_MULTI_CALIBRATION_SET(new byte[]{0x22, 0x68}, (byte) 0x01),

    SENSOR_LOGMAP_GET(new byte[]{0x20, 0x3C}, (byte) 0x01),
    SENSOR_LOGMAP_SET(new byte[]{0x22, 0x3C}, (byte) 0x01),

    SENSOR_LOG_INTERVAL_GET(new byte[]{0x20, 0x64}, (byte) 0x01),
    SENSOR_LOG_INTERVAL_SET(new byte[]{0x22, 0x64}, (byte) 0x01),


    CLOCK_INFORMATION_GET(new byte[]{0x20, 0x52}, (byte) 0x01),
    CLOCK_INFORMATION_SET(new byte[]{0x22, 0x42}, (byte) 0x01),

    LAST_RUNTIME_GET(new byte[]{0x20, 0x56}, (byte) 0x01),

    LCD_CONTRAST_GET(new byte[]{0x40, 0x77}, (byte) 0x01),
    LCD_CONTRAST_SET(new byte[]{0x42, 0x77}, (byte) 0x01),

    START_MODE_GET(new byte[]{0x20, 0x71}, (byte) 0x01),
    START_MODE_SET(new byte[]{0x22, 0x71}, (byte) 0x01),

    SITE_USER_GET(new byte[]{0x20, 0x46}, (byte) 0x01),
    SITE_USER_SET(new byte[]{0x22, 0x4D}, (byte) 0x01),

    USER_RIGHT_GET(new byte[]{0x20, (byte) 0x4C}, (byte) 0x01),
    USER_RIGHT_SET(new byte[]{0x22, (byte) 0x4C}, (byte) 0x01),


    PASSWORD_GET(new byte[]{0x20, (byte) 0x4F}, (byte) 0x01),
    PASSWORD_SET(new byte[]{0x22, (byte) 0x4F}, (byte) 0x01),


    POWER_ZERO_GET(new byte[]{0x20, 0x48}, (byte) 0x01),
    POWER_ZERO_SET(new byte[]{0x22, 0x51}, (byte) 0x01),

    ZERO_CAL_GET_AND_SET(new byte[]{0x22, (byte) 0x7F}, (byte) 0x01),

    AVERAGE_TYPE_GET(new byte[]{0x20, 0x44}, (byte) 0x01),
    AVERAGE_TYPE_SET(new byte[]{0x22, 0x48}, (byte) 0x01),

    BACKLIGHT_OPTION_GET(new byte[]{0x20, 0x5C}, (byte) 0x01),
    BACKLIGHT_OPTION_SET(new byte[]{0x22, 0x4E}, (byte) 0x01),

    WORKER_DOWN_GET(new byte[]{0x20, (byte) 0x53}, (byte) 0x03),
    WORKER_DOWN_SET(new byte[]{0x22, (byte) 0x53}, (byte) 0x03),

    SECURE_BEEP_GET(new byte[]{0x20, 0x47}, (byte) 0x01),
    SECURE_BEEP_SET(new byte[]{0x22, 0x54}, (byte) 0x01),

    Time_OutSetting_GET(new byte[]{0x20, 0x2E}, (byte) 0x01),
    Time_OutSetting_SET(new byte[]{0x22, 0x2E}, (byte) 0x01),

    Alarm_Acknowledge_GET(new byte[]{0x20, 0x2D}, (byte) 0x01),
    Alarm_Acknowledge_SET(new byte[]{0x22, 0x2D}, (byte) 0x01),

    POLICY_GET(new byte[]{0x20, (byte) 0x5D}, (byte) 0x01),
    POLICY_SET(new byte[]{0x22, (byte) 0x5D}, (byte) 0x01),

    CONFIDENCE_LED_GET(new byte[]{0x20, (byte) 0x5E}, (byte) 0x01),
    CONFIDENCE_LED_SET(new byte[]{0x22, (byte) 0x5E}, (byte) 0x01),

    GLANCE_ITEM_INFO_GET(new byte[]{0x20, (byte) 0x62}, (byte) 0x01),
    GLANCE_MODE_GET(new byte[]{0x20, (byte) 0x60}, (byte) 0x01),
    GLANCE_MODE_SET(new byte[]{0x22, (byte) 0x60}, (byte) 0x01),
    GLANCE_SEQ_GET(new byte[]{0x20, (byte) 0x61}, (byte) 0x01),
    GLANCE_SEQ_SET(new byte[]{0x22, (byte) 0x61}, (byte) 0x01),

    RADIO_POWER_GET(new byte[]{0x20, (byte) 0x65}, (byte) 0x02),
    RADIO_POWER_SET(new byte[]{0x22, (byte) 0x65}, (byte) 0x02),

    BLE_PIN_GET(new byte[]{0x20, (byte) 0x66}, (byte) 0x01),
    BLE_PIN_SET(new byte[]{0x22, (byte) 0x66}, (byte) 0x01),

    DATA_TYPE_GET(new byte[]{0x20, 0x43}, (byte) 0x01),
    DATA_TYPE_SET(new byte[]{0x22, 0x72}, (byte) 0x01),

    LOG_TYPE_GET(new byte[]{0x20, 0x63}, (byte) 0x01),
    LOG_TYPE_SET(new byte[]{0x22, 0x63}, (byte) 0x01),

    GAS_TABLE_INFO_GET(new byte[]{0x20, 0x7D}, (byte) 0x02),

    CUSTOM_GAS_GET(new byte[]{0x20, 0x7C}, (byte) 0x01),
    CUSTOM_GAS_SET(new byte[]{0x22, 0x7C}, (byte) 0x01),

    BLE_MAC_GET(new byte[]{0x20, (byte) 0x67}, (byte) 0x01),
    WIFI_MAC_GET(new byte[]{0x20, (byte) 0x69}, (byte) 0x01),

    CAL_MEAS_GAS_GET(new byte[]{0x40, 0x7F}, (byte) 0x01),
    CAL_MEAS_GAS_SET(new byte[]{0x42, 0x7F}, (byte) 0x01),
    SOCKET_INFO_GET(new byte[]{0x20, (byte) 0x30}, (byte) 0x02),
    SOCKET_INFO_SET(new byte[]{0x22, 0x30}, (byte) 0x01),
    /**
     * for the instrument upgrading
     */
    FIRMWARE_CHECK(new byte[]{(byte) 0x60, (byte) 0x70}, (byte) 0x01),
    FIRMWARE_DOWNLOAD(new byte[]{(byte) 0x60, (byte) 0x71}, (byte) 0x01),
    FIRMWARE_VERIFY(new byte[]{(byte) 0x60, (byte) 0x72}, (byte) 0x01),
    FIRMWARE_GET_VERIFY(new byte[]{(byte) 0x60, (byte) 0x73}, (byte) 0x01),
    FIRMWARE_INSTALL(new byte[]{(byte) 0x60, (byte) 0x74}, (byte) 0x01),
    GET_SUB_MODULE_INFO(new byte[]{0x20, (byte) 0x7B}, (byte) 0x01),
    OTA_FW_CONTROL(new byte[]{(byte) 0x60, (byte) 0x75}, (byte) 0x01),

    GPS_DUTY_PERIOD_GET(new byte[]{0x20, (byte) 0x6A}, (byte) 0x01),
    GPS_DUTY_PERIOD_SET(new byte[]{0x22, (byte) 0x6A}, (byte) 0x01),

    //Wireless
    WIRELESS_REGION(new byte[]{0x20, (byte) 0x6B}, (byte) 0x01),
    WIRELESS_PAN_ID_GET(new byte[]{0x20, (byte) 0x6C}, (byte) 0x01),
    WIRELESS_PAN_ID_SET(new byte[]{0x22, (byte) 0x6C}, (byte) 0x01),
    WIRELESS_ROAMING_GET(new byte[]{0x20, (byte) 0x6D}, (byte) 0x01),
    WIRELESS_ROAMING_SET(new byte[]{0x22, (byte) 0x6D}, (byte) 0x01),
    WIRELESS_CHANNEL_GET(new byte[]{0x20, (byte) 0x73}, (byte) 0x01),
    WIRELESS_CHANNEL_SET(new byte[]{0x22, (byte) 0x73}, (byte) 0x01),
    WIRELESS_INTERVAL_GET(new byte[]{0x20, (byte) 0x74}, (byte) 0x01),
    WIRELESS_INTERVAL_SET(new byte[]{0x22, (byte) 0x74}, (byte) 0x01),
    WIRELESS_OFF_ALARM_GET(new byte[]{0x20, (byte) 0x77}, (byte) 0x01),
    WIRELESS_OFF_ALARM_SET(new byte[]{0x22, (byte) 0x77}, (byte) 0x01),


    // SafetyNex Wi-Fi config
    SAFETY_NEX_WIFI_CFG_GET(new byte[]{0x20, (byte) 0x78}, (byte) 0x01),
    SAFETY_NEX_WIFI_CFG_SET(new byte[]{0x22, (byte) 0x78}, (byte) 0x01),
    WIFI_CFG_GET(new byte[]{0x20, (byte) 0x79}, (byte) 0x01),
    WIFI_CFG_SET(new byte[]{0x22, (byte) 0x79}, (byte) 0x01),


    MSG_COMMAND_SET(new byte[]{0x22, (byte) 0x7A}, (byte) 0x01),
    MSG_COMMAND_GET(new byte[]{0x20, (byte) 0x7A}, (byte) 0x01),
    // NB-IoT device commands
    NBIOT_BASIC_INFO_GET(new byte[]{0x20, (byte) 0x31}, (byte) 0x01),
    NBIOT_CONFIG_INFO_GET(new byte[]{0x20, (byte) 0x33}, (byte) 0x01),
    NBIOT_CONFIG_INFO_SET(new byte[]{0x22, (byte) 0x33}, (byte) 0x01),

    /**
     * Fallback that fromValue returns when no other constant matches. It takes an index like any
     * other constant (the last one), so a reply that maps to UNKNOWN completes only a request that
     * itself mapped to UNKNOWN.
     */
    UNKNOWN(new byte[]{(byte) 0xFF, (byte) 0xFF}, (byte) 0x01);

    /**
     * Shared with every caller through getCmdValue, which hands out this array itself rather than
     * a copy.
     */
    private byte[] mCmdValue;
    private int mCmdIndex;
    private byte mCmdVer;

    CommandCode(byte[] value, byte ver) {
        // Enum constants are built in declaration order during class initialisation, so the
        // counter yields 0, 1, 2 and so on, each value once.
        this.mCmdIndex = CommandIndexCounter.nextIndex++;
        this.mCmdValue = value;
        this.mCmdVer = ver;
    }

    /**
     * cmdValue must be non-null; an empty array fails at cmdValue[0], and it needs a second byte
     * whenever its first byte matches a constant. Pass remove=true for a reply header and false
     * for a request's own code.
     */
    public static CommandCode fromValue(byte[] cmdValue, boolean remove) {
        // the response command code alignment by 1
        byte cmd0 = cmdValue[0];
        if (remove) {
            // Example: reply header 0x21 0x81 becomes 0x20 0x81 and resolves to EVENT_HEAD. Byte
            // arithmetic wraps, so a first byte 0x00 becomes 0xFF.
            cmd0 = (byte) (cmdValue[0] - 0x01);
        }
        for (CommandCode code : CommandCode.values()) {
            if (code.mCmdValue.length > 1 && cmd0 == code.mCmdValue[0] && cmdValue[1] == code.mCmdValue[1]) {
                return code;
            }
        }
        return UNKNOWN;
    }

    @Override
    public int getCmdIndex() {
        // Unique per constant within a run; the session compares it with the index stored in its
        // command queue to pair a reply with its request.
        return mCmdIndex;
    }

    @Override
    public byte[] getCmdValue() {
        return mCmdValue;
    }

    @Override
    public byte getCmdVer() {
        // Carried per constant, for example 0x04 for SENSOR_DATA_FORMAT; both bytes must match in
        // lookup, while this version plays no part there.
        return mCmdVer;
    }


    /**
     * Holds the counter outside the enum because an enum constructor may not read the enum's own
     * non-constant static fields. This nested class is initialised on first use by the first
     * constructor call, so nextIndex starts at 0.
     */
    private static class CommandIndexCounter {
        private static int nextIndex;
    }
}
