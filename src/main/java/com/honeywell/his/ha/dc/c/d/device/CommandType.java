/*
 * Gives every device command a fixed two-byte code and a version byte, and exposes them through
 * the Command interface. The constants are built in declaration order, and each constructor takes
 * the next number from a counter in a nested holder class, so every constant gets a sequential
 * index. fromValue goes the other way: it scans all constants for a received two-byte code,
 * optionally with its first byte shifted down by one, and falls back to UNKNOWN when nothing
 * matches.
 */
package com.honeywell.his.ha.dc.c.d.device;

import com.honeywell.his.ha.dc.command.Command;
import java.io.Serializable;

public enum CommandType
        implements Serializable, Command {

    /**
     * DC_MODE and DC_MODE_V2 share the same two-byte code and differ only in version, and
     * fromValue returns the first match in declaration order, so that code always maps to DC_MODE.
     */
    DC_MODE(new byte[]{0x40, (byte) 0xA2}, (byte) 1),
    DC_MODE_V2(new byte[]{0x40, (byte) 0xA2}, (byte) 2),

    CLOCK_INFORMATION_GET(new byte[]{32, 82}, (byte) 1),
    CLOCK_INFORMATION_SET(new byte[]{34, 66}, (byte) 1),
    DATE_FORMAT_GET(new byte[]{32, 117}, (byte) 1),
    DATE_FORMAT_SET(new byte[]{34, 117}, (byte) 1),
    TIME_FORMAT_GET(new byte[]{32, 118}, (byte) 1),
    TIME_FORMAT_SET(new byte[]{34, 118}, (byte) 1),

    LANGUAGE_LIST_GET(new byte[]{32, 95}, (byte) 1),
    LANGUAGE_INDEX_GET(new byte[]{32, 85}, (byte) 1),
    LANGUAGE_INDEX_SET(new byte[]{34, 69}, (byte) 1),

    ALARM_INFO_GET(new byte[]{32, 80}, (byte) 2),
    ALARM_INFO_SET(new byte[]{34, 64}, (byte) 1),
    SECURE_BEEP_GET(new byte[]{32, 71}, (byte) 1),
    SECURE_BEEP_SET(new byte[]{34, 84}, (byte) 1),
    SITE_USER_GET(new byte[]{32, 70}, (byte) 1),
    SITE_USER_SET(new byte[]{34, 77}, (byte) 1),
    BACK_LIGHT_GET(new byte[]{32, 81}, (byte) 1),
    BACK_LIGHT_SET(new byte[]{34, 65}, (byte) 1),
    CONFIDENCE_LED_GET(new byte[]{(byte) 0x20, (byte) 0x5E}, (byte) 2),
    CONFIDENCE_LED_SET(new byte[]{(byte) 0x22, (byte) 0x5E}, (byte) 2),
    WELCOME_MSG_GET(new byte[]{32, 89}, (byte) 1),
    WELCOME_MSG_SET(new byte[]{34, 75}, (byte) 1),
    SECURE_LEVEL_GET(new byte[]{32, 90}, (byte) 1),
    SECURE_LEVEL_SET(new byte[]{34, 90}, (byte) 1),
    INERT_MODE_GET(new byte[]{(byte) 0x20, (byte) 0x35}, (byte) 1),
    INERT_MODE_SET(new byte[]{(byte) 0x22, (byte) 0x35}, (byte) 1),
    PUMP_SPEED_GET(new byte[]{32, 88}, (byte) 1),
    PUMP_SPEED_SET(new byte[]{34, 74}, (byte) 1),
    PUMP_STALL_GET(new byte[]{(byte) 0x20, (byte) 0x38}, (byte) 1),
    PUMP_STALL_SET(new byte[]{(byte) 0x22, (byte) 0x38}, (byte) 1),
    POLICY_GET(new byte[]{(byte) 0x20, (byte) 0x5D}, (byte) 1),
    POLICY_SET(new byte[]{(byte) 0x22, (byte) 0x5D}, (byte) 1),
    POWER_ZERO_GET(new byte[]{32, 72}, (byte) 1),
    POWER_ZERO_SET(new byte[]{34, 81}, (byte) 1),
    AVERAGE_TYPE_GET(new byte[]{32, 68}, (byte) 1),
    AVERAGE_TYPE_SET(new byte[]{34, 72}, (byte) 1),
    GET_SUB_MODULE_INFO(new byte[]{(byte) 0x20, (byte) 0x7B}, (byte) 1),
    RADIO_POWER_GET(new byte[]{(byte) 0x20, (byte) 0x65}, (byte) 2),
    RADIO_POWER_SET(new byte[]{(byte) 0x22, (byte) 0x65}, (byte) 2),
    BLE_PIN_GET(new byte[]{(byte) 0x20, (byte) 0x66}, (byte) 1),
    BLE_PIN_SET(new byte[]{(byte) 0x22, (byte) 0x66}, (byte) 1),
    BLE_MAC_GET(new byte[]{(byte) 0x20, (byte) 0x67}, (byte) 1),
    WIRELESS_REGION(new byte[]{(byte) 0x20, (byte) 0x6B}, (byte) 1),
    WIRELESS_PAN_ID_GET(new byte[]{(byte) 0x20, (byte) 0x6C}, (byte) 1),
    WIRELESS_PAN_ID_SET(new byte[]{(byte) 0x22, (byte) 0x6C}, (byte) 1),
    WIRELESS_CHANNEL_GET(new byte[]{(byte) 0x20, (byte) 0x73}, (byte) 1),
    WIRELESS_CHANNEL_SET(new byte[]{(byte) 0x22, (byte) 0x73}, (byte) 1),
    WIRELESS_INTERVAL_GET(new byte[]{(byte) 0x20, (byte) 0x74}, (byte) 1),
    WIRELESS_INTERVAL_SET(new byte[]{(byte) 0x22, (byte) 0x74}, (byte) 1),
    WIRELESS_OFF_ALARM_GET(new byte[]{(byte) 0x20, (byte) 0x77}, (byte) 1),
    WIRELESS_OFF_ALARM_SET(new byte[]{(byte) 0x22, (byte) 0x77}, (byte) 1),
    DATA_TYPE_GET(new byte[]{32, 67}, (byte) 1),
    DATA_TYPE_SET(new byte[]{34, 114}, (byte) 1),
    LOG_TYPE_GET(new byte[]{32, 99}, (byte) 1),
    LOG_TYPE_SET(new byte[]{34, 99}, (byte) 1),
    SENSOR_LOG_INTERVAL_GET(new byte[]{32, 100}, (byte) 2),
    SENSOR_LOG_INTERVAL_SET(new byte[]{34, 100}, (byte) 2),
    SENSOR_LOGMAP_GET(new byte[]{32, 60}, (byte) 2),
    SENSOR_LOGMAP_SET(new byte[]{34, 60}, (byte) 2),
    RELAY_OPT_GET(new byte[]{(byte) 0x20, (byte) 0x39}, (byte) 1),
    RELAY_OPT_SET(new byte[]{(byte) 0x22, (byte) 0x39}, (byte) 1),
    CLEAR_DATALOG_SET(new byte[]{(byte) 0x22, (byte) 0x31}, (byte) 1),
    EVENT_LOG(new byte[]{(byte) 0x20, (byte) 0x8F}, (byte) 1),
    HEAD_NUM(new byte[]{(byte) 0x20, (byte) 0x80}, (byte) 1),
    EVENT_HEAD(new byte[]{(byte) 0x20, (byte) 0x81}, (byte) 1),
    EVENT_SIZE(new byte[]{(byte) 0x20, (byte) 0x82}, (byte) 1),
    EVENT(new byte[]{(byte) 0x20, (byte) 0x83}, (byte) 1),
    SENSOR_SUMMARY(new byte[]{64, 74}, (byte) 2),
    SENSOR_ENABLE_SET(new byte[]{66, 74}, (byte) 2),
    SENSOR_ID(new byte[]{64, 64}, (byte) 2),
    SENSOR_NAME(new byte[]{64, 65}, (byte) 2),
    SENSOR_DATA_FORMAT(new byte[]{64, 66}, (byte) 4),
    SENSOR_UNIT_GET(new byte[]{32, 110}, (byte) 1),
    SENSOR_UNIT_SET(new byte[]{34, 50}, (byte) 1),
    SENSOR_PARA_GET(new byte[]{64, 67}, (byte) 4),
    SENSOR_PARA_SET(new byte[]{66, 67}, (byte) 4),
    SENSOR_SN_GET(new byte[]{64, 70}, (byte) 3),
    SENSOR_SN_SET(new byte[]{66, 70}, (byte) 2),
    SENSOR_BUMP_INTERVAL_GET(new byte[]{(byte) 0x24, (byte) 0x43}, (byte) 2),
    SENSOR_BUMP_INTERVAL_SET(new byte[]{38, 67}, (byte) 1),
    SENSOR_BUMP_DATA_GET(new byte[]{64, 87}, (byte) 1),
    SENSOR_CAL_TYPE_GET(new byte[]{64, 84}, (byte) 2),
    SENSOR_CAL_TYPE_SET(new byte[]{66, 84}, (byte) 1),
    SENSOR_CALIBRATION_INTERVAL_GET(new byte[]{(byte) 0x24, (byte) 0x44}, (byte) 2),
    SENSOR_CALIBRATION_INTERVAL_SET(new byte[]{38, 68}, (byte) 1),
    SENSOR_CALIBRATION_GET(new byte[]{64, 85}, (byte) 1),
    SENSOR_MULTI_CALIBRATION_GET(new byte[]{32, 104}, (byte) 2),
    SENSOR_MULTI_CALIBRATION_SET(new byte[]{34, 104}, (byte) 2),
    LAST_RUNTIME_GET(new byte[]{32, 86}, (byte) 1),
    LCD_CONTRAST_GET(new byte[]{64, 119}, (byte) 1),
    LCD_CONTRAST_SET(new byte[]{66, 119}, (byte) 1),
    START_MODE_GET(new byte[]{32, 113}, (byte) 1),
    START_MODE_SET(new byte[]{34, 113}, (byte) 1),
    USER_RIGHT_GET(new byte[]{(byte) 0x20, (byte) 0x4C}, (byte) 1),
    USER_RIGHT_SET(new byte[]{(byte) 0x22, (byte) 0x4C}, (byte) 1),
    ZERO_CAL_GET_AND_SET(new byte[]{(byte) 0x22, (byte) 0x7F}, (byte) 1),
    BACKLIGHT_OPTION_GET(new byte[]{32, 92}, (byte) 1),
    BACKLIGHT_OPTION_SET(new byte[]{34, 78}, (byte) 1),
    WORKER_DOWN_GET(new byte[]{(byte) 0x20, (byte) 0x53}, (byte) 3),
    WORKER_DOWN_SET(new byte[]{(byte) 0x22, (byte) 0x53}, (byte) 3),
    GLANCE_ITEM_INFO_GET(new byte[]{(byte) 0x20, (byte) 0x62}, (byte) 1),
    GLANCE_MODE_GET(new byte[]{(byte) 0x20, (byte) 0x60}, (byte) 1),
    GLANCE_MODE_SET(new byte[]{(byte) 0x22, (byte) 0x60}, (byte) 1),
    GLANCE_SEQ_GET(new byte[]{(byte) 0x20, (byte) 0x61}, (byte) 1),
    GLANCE_SEQ_SET(new byte[]{(byte) 0x22, (byte) 0x61}, (byte) 1),
    GAS_TABLE_INFO_GET(new byte[]{32, 125}, (byte) 2),
    CUSTOM_GAS_GET(new byte[]{32, 124}, (byte) 1),
    CUSTOM_GAS_SET(new byte[]{34, 124}, (byte) 1),
    CAL_REFERENCE_INDEX_GET(new byte[]{64, 120}, (byte) 1),
    CAL_REFERENCE_GET(new byte[]{32, 126}, (byte) 1),
    WIFI_MAC_GET(new byte[]{(byte) 0x20, (byte) 0x69}, (byte) 1),
    CAL_MEAS_GAS_GET(new byte[]{64, 127}, (byte) 1),
    CAL_MEAS_GAS_SET(new byte[]{66, 127}, (byte) 1),
    SOCKET_INFO_GET(new byte[]{(byte) 0x20, (byte) 0x30}, (byte) 2),
    SOCKET_INFO_SET(new byte[]{34, 48}, (byte) 1),
    FIRMWARE_CHECK(new byte[]{(byte) 0x60, (byte) 0x70}, (byte) 1),
    FIRMWARE_DOWNLOAD(new byte[]{(byte) 0x60, (byte) 0x71}, (byte) 1),
    FIRMWARE_VERIFY(new byte[]{(byte) 0x60, (byte) 0x72}, (byte) 1),
    FIRMWARE_GET_VERIFY(new byte[]{(byte) 0x60, (byte) 0x73}, (byte) 1),
    FIRMWARE_INSTALL(new byte[]{(byte) 0x60, (byte) 0x74}, (byte) 1),
    OTA_FW_CONTROL(new byte[]{(byte) 0x60, (byte) 0x75}, (byte) 1),
    GPS_DUTY_PERIOD_GET(new byte[]{(byte) 0x20, (byte) 0x6A}, (byte) 1),
    GPS_DUTY_PERIOD_SET(new byte[]{(byte) 0x22, (byte) 0x6A}, (byte) 1),
    SAFETY_NEX_WIFI_CFG_GET(new byte[]{(byte) 0x20, (byte) 0x78}, (byte) 1),
    SAFETY_NEX_WIFI_CFG_SET(new byte[]{(byte) 0x22, (byte) 0x78}, (byte) 1),
    WIFI_CFG_GET(new byte[]{(byte) 0x20, (byte) 0x79}, (byte) 1),
    WIFI_CFG_SET(new byte[]{(byte) 0x22, (byte) 0x79}, (byte) 1),
    MSG_COMMAND_SET(new byte[]{(byte) 0x22, (byte) 0x7A}, (byte) 1),
    MSG_COMMAND_GET(new byte[]{(byte) 0x20, (byte) 0x7A}, (byte) 1),
    FIRMWARE_VERSION_GET(new byte[]{32, 35}, (byte) 1),
    SENSOR_CALIBRATION_START(new byte[]{(byte) 0x20, (byte) 0x32}, (byte) 1),
    /**
     * UNKNOWN is the fallback result of fromValue and is declared last, so its code {-1, -1} is
     * compared only after every other constant has been tried, and it also gets the highest index.
     */
    UNKNOWN(new byte[]{-1, -1}, (byte) 1);

    /**
     * Sequential index taken from CommandCounter at construction; the counter starts at 0 and
     * rises once per constant in declaration order, so this equals ordinal().
     */
    private int mCmdIndex;
    /**
     * Two-byte command code; fromValue compares only its first two elements.
     */
    private byte[] mCmdValue;
    /**
     * Version byte reported by getCmdVer; the values in this table range from 1 to 4.
     */
    private byte mCmdVer;

    private CommandType(byte[] cmdValue, byte cmdVer) {
        // Reading the counter before incrementing it gives DC_MODE index 0, DC_MODE_V2 index 1,
        // and so on down to UNKNOWN.
        mCmdIndex = CommandCounter.count;
        ++CommandCounter.count;
        mCmdValue = cmdValue;
        mCmdVer = cmdVer;
    }

    /**
     * cmdValue must hold at least two bytes, or indexing throws ArrayIndexOutOfBoundsException,
     * and a null array throws NullPointerException; only the first two bytes are examined, so a
     * longer array matches on its prefix.
     */
    public static CommandType fromValue(byte[] cmdValue, boolean offsetFirstByte) {
        byte b = cmdValue[0];
        // When requested, the first byte is matched one lower than received
        if (offsetFirstByte) {
            // Adding 255 to the widened byte and narrowing back wraps around to subtracting one: a
            // received 0x21 (33) becomes 288, which casts to 32 (0x20), so {0x21, 82} resolves to
            // CLOCK_INFORMATION_GET; a received 0x00 becomes 255, which casts to -1. The second
            // byte is never shifted.
            b = (byte) (cmdValue[0] + 255);
        }
        // Linear scan in declaration order that returns on the first hit, so the earlier constant
        // wins when codes repeat.
        for (CommandType commandType : values()) {
            // The length guard keeps a shorter code array from being indexed out of range; every
            // constant here has exactly two bytes, so it never rejects one.
            if ((commandType.mCmdValue.length > 1) && (b == commandType.mCmdValue[0])
                    && (cmdValue[1] == commandType.mCmdValue[1])) {
                return commandType;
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
        // Returns the constant's own array rather than a copy, so callers must treat it as
        // read-only; changing it would change the code that fromValue matches for this constant
        // everywhere.
        return mCmdValue;
    }

    @Override
    public byte getCmdVer() {
        return mCmdVer;
    }

    // Hands out sequential indexes to the constants in declaration order
    private static class CommandCounter {
        /**
         * Kept in a nested class because Java does not let an enum constructor refer to the enum's
         * own non-constant static fields; it starts at 0 and only the CommandType constructor
         * changes it.
         */
        private static int count;
    }
}
