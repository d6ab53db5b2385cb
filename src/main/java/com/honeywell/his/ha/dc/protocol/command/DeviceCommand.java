/*
 * Defines the fixed catalogue of device protocol commands. Each enum constant carries a two-byte
 * command value, a version byte and a sequential index, all exposed through the Command interface.
 * Constants are built in declaration order, and a counter in a nested holder gives each one the
 * next index as it is created. fromValue works the other way: it scans the constants for the first
 * one whose two value bytes match a received pair, can lower the lead byte by one first, and falls
 * back to UNKNOWN. Bytes are compared literally, so a GET or SET suffix in a name plays no part in
 * the lookup.
 */
package com.honeywell.his.ha.dc.protocol.command;

import java.io.Serializable;
import com.honeywell.his.ha.dc.command.Command;

/**
 * Each constant's arguments are its two command value bytes and then its version byte. Declaration
 * order also fixes each constant's index, so inserting or reordering constants renumbers every
 * constant after that point.
 */
public enum DeviceCommand implements Serializable,Command{
    DC_MODE(new byte[]{0x40, (byte) 0xA2},(byte) 1),
    /**
     * Shares both value bytes with DC_MODE and differs only in version. fromValue reaches DC_MODE
     * first, so a lookup of {0x40, 0xA2} never returns this constant.
     */
    DC_MODE_V2(new byte[]{0x40, (byte) 0xA2},(byte) 2),
    CLOCK_INFORMATION_GET(new byte[]{(byte) 0x20, (byte) 0x52},(byte) 1),
    CLOCK_INFORMATION_SET(new byte[]{(byte) 0x22, (byte) 0x42},(byte) 1),
    DATE_FORMAT_GET(new byte[]{(byte) 0x20, (byte) 0x75},(byte) 1),
    DATE_FORMAT_SET(new byte[]{(byte) 0x22, (byte) 0x75},(byte) 1),
    TIME_FORMAT_GET(new byte[]{(byte) 0x20, (byte) 0x76},(byte) 1),
    TIME_FORMAT_SET(new byte[]{(byte) 0x22, (byte) 0x76},(byte) 1),
    LANGUAGE_LIST_GET(new byte[]{(byte) 0x20, (byte) 0x5F},(byte) 1),
    LANGUAGE_INDEX_GET(new byte[]{(byte) 0x20, (byte) 0x55},(byte) 1),
    LANGUAGE_INDEX_SET(new byte[]{(byte) 0x22, (byte) 0x45},(byte) 1),
    ALARM_INFO_GET(new byte[]{(byte) 0x20, 0x50},(byte) 2),
    ALARM_INFO_SET(new byte[]{(byte) 0x22, (byte) 0x40},(byte) 1),
    SECURE_BEEP_GET(new byte[]{(byte) 0x20, (byte) 0x47},(byte) 1),
    SECURE_BEEP_SET(new byte[]{(byte) 0x22, (byte) 0x54},(byte) 1),
    SITE_USER_GET(new byte[]{(byte) 0x20, (byte) 0x46},(byte) 1),
    SITE_USER_SET(new byte[]{(byte) 0x22, (byte) 0x4D},(byte) 1),
    BACK_LIGHT_GET(new byte[]{(byte) 0x20, (byte) 0x51},(byte) 1),
    BACK_LIGHT_SET(new byte[]{(byte) 0x22, (byte) 0x41},(byte) 1),
    CONFIDENCE_LED_GET(new byte[]{0x20, (byte) 0x5E},(byte) 2),
    CONFIDENCE_LED_SET(new byte[]{0x22, (byte) 0x5E},(byte) 2),
    WELCOME_MSG_GET(new byte[]{(byte) 0x20, (byte) 0x59},(byte) 1),
    WELCOME_MSG_SET(new byte[]{(byte) 0x22, (byte) 0x4B},(byte) 1),
    SECURE_LEVEL_GET(new byte[]{(byte) 0x20, (byte) 0x5A},(byte) 1),
    SECURE_LEVEL_SET(new byte[]{(byte) 0x22, (byte) 0x5A},(byte) 1),
    INERT_MODE_GET(new byte[]{0x20, (byte) 0x35},(byte) 1),
    INERT_MODE_SET(new byte[]{0x22, (byte) 0x35},(byte) 1),
    PUMP_SPEED_GET(new byte[]{(byte) 0x20, (byte) 0x58},(byte) 1),
    PUMP_SPEED_SET(new byte[]{(byte) 0x22, (byte) 0x4A},(byte) 1),
    PUMP_STALL_GET(new byte[]{0x20, (byte) 0x38},(byte) 1),
    PUMP_STALL_SET(new byte[]{0x22, (byte) 0x38},(byte) 1),
    POLICY_GET(new byte[]{0x20, (byte) 0x5D},(byte) 1),
    POLICY_SET(new byte[]{0x22, (byte) 0x5D},(byte) 1),
    POWER_ZERO_GET(new byte[]{(byte) 0x20, (byte) 0x48},(byte) 1),
    POWER_ZERO_SET(new byte[]{(byte) 0x22, (byte) 0x51},(byte) 1),
    AVERAGE_TYPE_GET(new byte[]{(byte) 0x20, 0x44},(byte) 1),
    AVERAGE_TYPE_SET(new byte[]{(byte) 0x22, (byte) 0x48},(byte) 1),
    MANUALLY_POWER_GET(new byte[]{0x20, (byte) 0x36},(byte) 1),
    MANUALLY_POWER_SET(new byte[]{0x22, (byte) 0x36},(byte) 1),
    /**
     * Carries the same bytes {0x20, 0x48} as POWER_ZERO_GET. fromValue returns POWER_ZERO_GET for
     * that pair because it is declared earlier.
     */
    REQ_POWER_GET(new byte[]{(byte) 0x20, (byte) 0x48},(byte) 1),
    REQ_POWER_SET(new byte[]{0x22, (byte) 0x3A},(byte) 1),
    GET_SUB_MODULE_INFO(new byte[]{0x20, (byte) 0x7B},(byte) 1),
    RADIO_POWER_GET(new byte[]{0x20, (byte) 0x65},(byte) 2),
    RADIO_POWER_SET(new byte[]{0x22, (byte) 0x65},(byte) 2),
    BLE_PIN_GET(new byte[]{0x20, (byte) 0x66},(byte) 1),
    BLE_PIN_SET(new byte[]{0x22, (byte) 0x66},(byte) 1),
    BLE_MAC_GET(new byte[]{0x20, (byte) 0x67},(byte) 1),
    WIRELESS_REGION(new byte[]{0x20, (byte) 0x6B},(byte) 1),
    WIRELESS_PAN_ID_GET(new byte[]{0x20, (byte) 0x6C},(byte) 1),
    WIRELESS_PAN_ID_SET(new byte[]{0x22, (byte) 0x6C},(byte) 1),
    WIRELESS_CHANNEL_GET(new byte[]{0x20, (byte) 0x73},(byte) 1),
    WIRELESS_CHANNEL_SET(new byte[]{0x22, (byte) 0x73},(byte) 1),
    WIRELESS_INTERVAL_GET(new byte[]{0x20, (byte) 0x74},(byte) 1),
    WIRELESS_INTERVAL_SET(new byte[]{0x22, (byte) 0x74},(byte) 1),
    WIRELESS_OFF_ALARM_GET(new byte[]{0x20, (byte) 0x77},(byte) 1),
    WIRELESS_OFF_ALARM_SET(new byte[]{0x22, (byte) 0x77},(byte) 1),
    NETWORK_MODE_GET(new byte[]{0x20, (byte) 0x37},(byte) 1),
    NETWORK_MODE_SET(new byte[]{0x22, (byte) 0x37},(byte) 1),
    DATA_TYPE_GET(new byte[]{(byte) 0x20, (byte) 0x43},(byte) 1),
    DATA_TYPE_SET(new byte[]{(byte) 0x22, (byte) 0x72},(byte) 1),
    LOG_TYPE_GET(new byte[]{(byte) 0x20, (byte) 0x63},(byte) 1),
    LOG_TYPE_SET(new byte[]{(byte) 0x22, (byte) 0x63},(byte) 1),
    SENSOR_LOG_INTERVAL_GET(new byte[]{(byte) 0x20, (byte) 0x64},(byte) 2),
    SENSOR_LOG_INTERVAL_SET(new byte[]{(byte) 0x22, (byte) 0x64},(byte) 2),
    SENSOR_LOGMAP_GET(new byte[]{(byte) 0x20, (byte) 0x3C},(byte) 2),
    SENSOR_LOGMAP_SET(new byte[]{(byte) 0x22, (byte) 0x3C},(byte) 2),
    RELAY_OPT_GET(new byte[]{0x20, (byte) 0x39},(byte) 1),
    RELAY_OPT_SET(new byte[]{0x22, (byte) 0x39},(byte) 1),
    CLEAR_DATALOG_SET(new byte[]{0x22, (byte) 0x31},(byte) 1),
    EVENT_LOG(new byte[]{(byte) 0x20, (byte) 0x8F},(byte) 1),
    HEAD_NUM(new byte[]{(byte) 0x20, (byte) 0x80},(byte) 1),
    EVENT_HEAD(new byte[]{(byte) 0x20, (byte) 0x81},(byte) 1),
    EVENT_SIZE(new byte[]{(byte) 0x20, (byte) 0x82},(byte) 1),
    EVENT(new byte[]{(byte) 0x20, (byte) 0x83},(byte) 1),
    SENSOR_SUMMARY(new byte[]{(byte) 0x40, (byte) 0x4A},(byte) 2),
    SENSOR_ENABLE_SET(new byte[]{(byte) 0x42, (byte) 0x4A},(byte) 2),
    SENSOR_ID(new byte[]{(byte) 0x40, (byte) 0x40},(byte) 2),
    SENSOR_NAME(new byte[]{(byte) 0x40, (byte) 0x41},(byte) 2),
    SENSOR_DATA_FORMAT(new byte[]{(byte) 0x40, (byte) 0x42},(byte) 4),
    SENSOR_UNIT_GET(new byte[]{(byte) 0x20, (byte) 0x6E},(byte) 2),
    SENSOR_UNIT_SET(new byte[]{(byte) 0x22, (byte) 0x32},(byte) 2),
    SENSOR_PARA_GET(new byte[]{(byte) 0x40, (byte) 0x43},(byte) 4),
    SENSOR_PARA_SET(new byte[]{(byte) 0x42, (byte) 0x43},(byte) 4),
    SENSOR_SN_GET(new byte[]{(byte) 0x40, (byte) 0x46},(byte) 3),
    SENSOR_SN_SET(new byte[]{(byte) 0x42, (byte) 0x46},(byte) 2),
    SENSOR_BUMP_INTERVAL_GET(new byte[]{0x24, (byte) 0x43},(byte) 2),
    SENSOR_BUMP_INTERVAL_SET(new byte[]{0x26, (byte) 0x43},(byte) 1),
    SENSOR_BUMP_DATA_GET(new byte[]{(byte) 0x40, (byte) 0x57},(byte) 1),
    SENSOR_CAL_TIME_TYPE(new byte[]{(byte) 0x40, (byte) 0x49},(byte) 2),
    SENSOR_CAL_TYPE_GET(new byte[]{(byte) 0x40, (byte) 0x54},(byte) 2),
    SENSOR_CAL_TYPE_SET(new byte[]{(byte) 0x42, (byte) 0x54},(byte) 2),
    SENSOR_READING(new byte[]{(byte) 0x40, (byte) 0x50},(byte) 3),
    REMOTE_CAL_TYPE_GET(new byte[]{(byte) 0x20, (byte) 0x6D},(byte) 1),
    SENSOR_CALIBRATION_INTERVAL_GET(new byte[]{0x24, (byte) 0x44},(byte) 2),
    SENSOR_CALIBRATION_INTERVAL_SET(new byte[]{0x26, (byte) 0x44},(byte) 1),
    SENSOR_CALIBRATION_GET(new byte[]{(byte) 0x40, (byte) 0x55},(byte) 1),
    SENSOR_MULTI_CALIBRATION_GET(new byte[]{(byte) 0x20, (byte) 0x68},(byte) 2),
    SENSOR_MULTI_CALIBRATION_SET(new byte[]{(byte) 0x22, (byte) 0x68},(byte) 2),
    AUTO_RANGE_GET(new byte[]{(byte) 0x40, (byte) 0x5B},(byte) 1),
    LAST_RUNTIME_GET(new byte[]{(byte) 0x20, (byte) 0x56},(byte) 1),
    LCD_CONTRAST_GET(new byte[]{(byte) 0x40, (byte) 0x77},(byte) 1),
    LCD_CONTRAST_SET(new byte[]{(byte) 0x42, (byte) 0x77},(byte) 1),
    START_MODE_GET(new byte[]{(byte) 0x20, (byte) 0x71},(byte) 1),
    START_MODE_SET(new byte[]{(byte) 0x22, (byte) 0x71},(byte) 1),
    USER_RIGHT_GET(new byte[]{(byte) 0x20, (byte) 0x4C},(byte) 1),
    USER_RIGHT_SET(new byte[]{(byte) 0x22, (byte) 0x4C},(byte) 1),
    ZERO_CAL_GET_AND_SET(new byte[]{(byte) 0x22, (byte) 0x7F},(byte) 1),
    BACKLIGHT_OPTION_GET(new byte[]{(byte) 0x20, (byte) 0x5C},(byte) 1),
    BACKLIGHT_OPTION_SET(new byte[]{(byte) 0x22, (byte) 0x4E},(byte) 1),
    WORKER_DOWN_GET(new byte[]{(byte) 0x20, (byte) 0x53},(byte) 3),
    WORKER_DOWN_SET(new byte[]{(byte) 0x22, (byte) 0x53},(byte) 3),
    GLANCE_ITEM_INFO_GET(new byte[]{0x20, (byte) 0x62},(byte) 1),
    GLANCE_MODE_GET(new byte[]{0x20, (byte) 0x60},(byte) 1),
    GLANCE_MODE_SET(new byte[]{0x22, (byte) 0x60},(byte) 1),
    GLANCE_SEQ_GET(new byte[]{0x20, (byte) 0x61},(byte) 1),
    GLANCE_SEQ_SET(new byte[]{0x22, (byte) 0x61},(byte) 1),
    GAS_TABLE_INFO_GET(new byte[]{(byte) 0x20, (byte) 0x7D},(byte) 2),
    CUSTOM_GAS_GET(new byte[]{(byte) 0x20, (byte) 0x7C},(byte) 1),
    CUSTOM_GAS_SET(new byte[]{(byte) 0x22, (byte) 0x7C},(byte) 1),
    WIFI_MAC_GET(new byte[]{0x20, (byte) 0x69},(byte) 1),
    CAL_MEAS_GAS_GET(new byte[]{(byte) 0x40, (byte) 0x7F},(byte) 1),
    CAL_MEAS_GAS_SET(new byte[]{(byte) 0x42, (byte) 0x7F},(byte) 1),
    SOCKET_INFO_GET(new byte[]{0x20, (byte) 0x30},(byte) 2),
    SOCKET_INFO_SET(new byte[]{(byte) 0x22, (byte) 0x30},(byte) 1),
    FIRMWARE_CHECK(new byte[]{(byte) 0x60, (byte) 0x70},(byte) 1),
    FIRMWARE_DOWNLOAD(new byte[]{(byte) 0x60, (byte) 0x71},(byte) 1),
    FIRMWARE_VERIFY(new byte[]{(byte) 0x60, (byte) 0x72},(byte) 1),
    FIRMWARE_GET_VERIFY(new byte[]{(byte) 0x60, (byte) 0x73},(byte) 1),
    FIRMWARE_INSTALL(new byte[]{(byte) 0x60, (byte) 0x74},(byte) 1),
    OTA_FW_CONTROL(new byte[]{0x60, (byte) 0x75},(byte) 1),
    GPS_DUTY_PERIOD_GET(new byte[]{(byte) 0x20, (byte) 0x6A},(byte) 1),
    GPS_DUTY_PERIOD_SET(new byte[]{(byte) 0x22, (byte) 0x6A},(byte) 1),
    SAFETY_NEX_WIFI_CFG_GET(new byte[]{0x20, (byte) 0x78},(byte) 1),
    SAFETY_NEX_WIFI_CFG_SET(new byte[]{0x22, (byte) 0x78},(byte) 1),
    WIFI_CFG_GET(new byte[]{0x20, (byte) 0x79},(byte) 1),
    WIFI_CFG_SET(new byte[]{0x22, (byte) 0x79},(byte) 1),
    MSG_COMMAND_SET(new byte[]{(byte) 0x22, (byte) 0x7A},(byte) 1),
    MSG_COMMAND_GET(new byte[]{(byte) 0x20, (byte) 0x7A},(byte) 1),
    SENSOR_CALIBRATION_START(new byte[]{0x20, (byte) 0x32},(byte) 1),
    CS_KEY_EXCHANGE(new byte[]{(byte) 0x27, (byte) 0x31},(byte) 1),
    CS_GET_DEVICE_CERTFILE(new byte[]{(byte) 0x27, (byte) 0x34},(byte) 1),
    CS_GET_RANDOM_SIGNATURE(new byte[]{(byte) 0x27, (byte) 0x32},(byte) 1),
    CS_SEND_CERTIFICATE(new byte[]{(byte) 0x27, (byte) 0x33},(byte) 1),
    CS_VERIFY_RESULT(new byte[]{(byte) 0x27, (byte) 0x35},(byte) 1),
    /**
     * Its empty value array means fromValue never returns it, so code can only reach it by naming
     * the constant directly.
     */
    CS_CMD(new byte[]{},(byte) 1),
    CS_GET_SEC_FLAG(new byte[]{(byte) 0x27, (byte) 0x3A},(byte) 1),
    SECURITY_FLAG_SET(new byte[]{(byte) 0x27, (byte) 0x39},(byte) 1),
    MESH_PRESHARED_KEY_GET(new byte[]{(byte) 0x27, (byte) 0x3D},(byte) 1),
    MESH_PRESHARED_KEY_SET(new byte[]{(byte) 0x27, (byte) 0x3C},(byte) 1),
    MESH_USER_KEY_GET(new byte[]{(byte) 0x27, (byte) 0x3F},(byte) 1),
    MESH_USER_KEY_SET(new byte[]{(byte) 0x27, (byte) 0x3E},(byte) 1),
    BACK_COLOR_GET(new byte[]{0x20, (byte) 0x34},(byte) 1),
    BACK_COLOR_SET(new byte[]{0x22, (byte) 0x34},(byte) 1),
    INSTRUMENT_ID_GET(new byte[]{(byte) 0x20, (byte) 0x21},(byte) 2),
    /**
     * Last constant and the fallback result of fromValue. Its own bytes {0xFF, 0xFF} are reached
     * only after every earlier constant fails to match.
     */
    UNKNOWN(new byte[]{(byte) 255, (byte) 255},(byte) 1);



    /**
     * This initializer runs before the constructor body, so it reads the counter value left by the
     * previous constant. DC_MODE gets 0, DC_MODE_V2 gets 1, and so on, which makes the index equal
     * to the declaration position.
     */
    private int mCmdIndex = CmdIndexHolder.nextIndex;

    /**
     * Two bytes for every constant except CS_CMD. fromValue compares index 0 and index 1 of this
     * array with the received pair.
     */
    private byte[] mCmdValue;
    /**
     * Passed through unchanged to getCmdVer. Values in use range from 1 to 4, and it is the only
     * difference between DC_MODE and DC_MODE_V2.
     */
    private byte mCmdVer;

    /**
     * Constants are constructed one at a time during enum class initialization, which keeps the
     * read-then-advance sequence on the shared counter in step with declaration order.
     */
    DeviceCommand(byte[] cmdValue,byte cmdVer) {
        // Advances the counter only after the initializer has read it. For example, the first
        // constant reads 0 and leaves 1 for the second, so swapping these steps would shift or
        // repeat indices.
        CmdIndexHolder.nextIndex = mCmdIndex+1;
        mCmdValue = cmdValue;
        mCmdVer = cmdVer;
    }

    /**
     * Returns the declaration position fixed at construction, from 0 for DC_MODE up to the final
     * position for UNKNOWN.
     */
    @Override
    public int getCmdIndex() {
        return this.mCmdIndex;
    }

    /**
     * Returns the constant's own array, not a copy. Writing into it changes what fromValue
     * compares against on every later call.
     */
    @Override
    public byte[] getCmdValue() {
        return mCmdValue;
    }

    /**
     * Returns the version byte given in the constant's declaration, unchanged.
     */
    @Override
    public byte getCmdVer() {
        return mCmdVer;
    }

    /**
     * Reads only temp[0] and temp[1]. A null array or one shorter than two bytes throws before any
     * matching happens, while extra trailing bytes are ignored.
     */
    public static DeviceCommand fromValue(byte[] temp,boolean isSetCmd) {
        byte leadByte = temp[0];
        // With isSetCmd the lead byte is reduced by one before matching. For example, {0x23, 0x42}
        // becomes 0x22, 0x42 and matches CLOCK_INFORMATION_SET. The narrowing cast wraps 0x00 to
        // 0xFF.
        if (isSetCmd) leadByte = (byte) (temp[0]-1);

        // Scans in declaration order and returns on the first hit. Where constants share bytes,
        // the earlier one always wins.
        int len = values().length;
        for (int n = 0 ; n < len ; n ++) {
            DeviceCommand command = values()[n];
            // commands without a two-byte value cannot be matched
            if (command.mCmdValue.length < 2) continue;
            // Both sides are signed Java bytes, and the constants were cast with (byte), so values
            // such as 0xA2 compare equal to the raw received byte without any masking.
            if ((leadByte == command.mCmdValue[0]) &&
                    (temp[1] == command.mCmdValue[1])) {
                return command;
            }
        }
        // Reached when no constant with a two-byte value matches the pair. Callers get UNKNOWN
        // rather than null.
        return UNKNOWN;
    }

    // Enum constants cannot read their own static fields during construction, so the running index lives here.
    private static  class CmdIndexHolder {
       private static int nextIndex = 0;
    }
}
