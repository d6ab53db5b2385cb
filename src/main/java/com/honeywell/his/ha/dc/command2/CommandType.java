/*
 * Defines the device commands: each constant pairs a two-byte command code with a version byte and
 * gets a sequential index when it is built. The getters expose these three values through the
 * Command interface. fromValue turns a received code back into a constant by scanning all
 * constants in declaration order and returning the first whose two bytes match. It can first
 * subtract one from the leading byte when the code is marked as mixed, and it returns UNKNOWN when
 * nothing matches.
 */
package com.honeywell.his.ha.dc.command2;

import com.honeywell.his.ha.dc.command.Command;

import java.io.Serializable;

public enum CommandType implements Serializable, Command
{
    /**
     * DC_MODE and DC_MODE_V2 share the same two bytes, so fromValue, which returns the first match
     * in declaration order, always yields DC_MODE for that code and never DC_MODE_V2.
     */
    DC_MODE(new byte[]{0x40, (byte) 0xA2}, (byte) 1),
    DC_MODE_V2(new byte[]{0x40, (byte) 0xA2}, (byte) 2),
    CLOCK_INFORMATION_GET(new byte[]{32, 82}, (byte) 1),  //20 52
    CLOCK_INFORMATION_SET(new byte[]{34, 66}, (byte) 1),  //22 42
    DATE_FORMAT_GET(new byte[]{32, 117}, (byte) 1),   //20 75 u
    DATE_FORMAT_SET(new byte[]{34, 117}, (byte) 1),   //22 75 u
    TIME_FORMAT_GET(new byte[]{32, 118}, (byte) 1),   //20 76 v
    TIME_FORMAT_SET(new byte[]{34, 118}, (byte) 1),   //22 76 v
    LANGUAGE_LIST_GET(new byte[]{32, 95}, (byte) 1),  //20 5F
    LANGUAGE_INDEX_GET(new byte[]{32, 85}, (byte) 1),    //20 55
    LANGUAGE_INDEX_SET(new byte[]{34, 69}, (byte) 1), //22 45
    LCD_CONTRAST_GET(new byte[]{64, 119}, (byte) 1),  //40 77 @w
    LCD_CONTRAST_SET(new byte[]{66, 119}, (byte) 1),  //42 77 Bw
    ALARM_INFO_GET(new byte[]{32, 80}, (byte) 1),     //20 50
    ALARM_INFO_SET(new byte[]{34, 64}, (byte) 1),     //22 40
    COMFORT_BEEP_GET(new byte[]{32, 71}, (byte) 1),   //20 47 G
    COMFORT_BEEP_SET(new byte[]{34, 84}, (byte) 1),   //22 54 T
    START_MODE_GET(new byte[]{32, 113}, (byte) 1),    //20 71 q
    START_MODE_SET(new byte[]{34, 113}, (byte) 1),    //22 71 q
    USER_MODE_GET(new byte[]{0x20, (byte) 0x88}, (byte) 2),
    USER_MODE_SET(new byte[]{0x22, (byte) 0x88}, (byte) 2),
    SITE_USER_GET(new byte[]{32, 70}, (byte) 1),  //20 46
    SITE_USER_SET(new byte[]{34, 77}, (byte) 1),  //22 4D
    PASSWORD_GET(new byte[]{0x20, (byte) 0x4F}, (byte) 1),
    PASSWORD_SET(new byte[]{0x22, (byte) 0x4F}, (byte) 1),
    POLICY_GET(new byte[]{0x20, (byte) 0x5D}, (byte) 1),
    POLICY_SET(new byte[]{0x22, (byte) 0x5D}, (byte) 1),
    SECURE_IN_PLACE_GET(new byte[]{0x20, (byte) 0x86}, (byte) 1),
    SECURE_IN_PLACE_SET(new byte[]{0x22, (byte) 0x86}, (byte) 1),
    POWER_ZERO_GET(new byte[]{32, 72}, (byte) 1),  //20 48 H
    POWER_ZERO_SET(new byte[]{34, 81}, (byte) 1),  //22 51 Q
    AVERAGE_TYPE_GET(new byte[]{32, 68}, (byte) 1),   //20 44 D
    AVERAGE_TYPE_SET(new byte[]{34, 72}, (byte) 1),   //22 48 H
    RELAY_OPT_GET(new byte[]{0x20, (byte) 0x39}, (byte) 1),
    RELAY_OPT_SET(new byte[]{0x22, (byte) 0x39}, (byte) 1),
    GLANCE_MODE_GET(new byte[]{0x20, (byte) 0x60}, (byte) 1),
    GLANCE_MODE_SET(new byte[]{0x22, (byte) 0x60}, (byte) 1),
    GLANCE_SEQ_GET(new byte[]{0x20, (byte) 0x61}, (byte) 1),
    GLANCE_SEQ_SET(new byte[]{0x22, (byte) 0x61}, (byte) 1),
    GLANCE_ITEM_INFO_GET(new byte[]{0x20, (byte) 0x62}, (byte) 1),
    CAL_REFERENCE_GET(new byte[]{64, 125}, (byte) 1), //40 7D @}
    CAL_REFERENCE_INDEX_GET(new byte[]{64, 120}, (byte) 1), //40 78
    CAL_REFERENCE_INDEX_SET(new byte[]{66, 120}, (byte) 1), //42 78
    GET_SUB_MODULE_INFO(new byte[]{0x20, (byte) 0x7B}, (byte) 2),
    PRIMARY_MODEM_GET(new byte[]{0x20, (byte) 0x85}, (byte) 1),
    PRIMARY_MODEM_SET(new byte[]{0x22, (byte) 0x85}, (byte) 1),
    RADIO_POWER_GET(new byte[]{0x20, (byte) 0x65}, (byte) 2),
    RADIO_POWER_SET(new byte[]{0x22, (byte) 0x65}, (byte) 2),
    ISM_NETWORK_GET(new byte[]{0x20, (byte) 0x3D}, (byte) 1),
    ISM_NETWORK_SET(new byte[]{0x22, (byte) 0x3D}, (byte) 1),
    ISM_UNIT_GET(new byte[]{32, 84}, (byte) 1),  //20 54 T
    ISM_UNIT_SET(new byte[]{34, 68}, (byte) 1),   //22 44 D
    WIFI_MAC_GET(new byte[]{0x20, (byte) 0x69}, (byte) 1),
    WIFI_CFG_GET(new byte[]{0x20, (byte) 0x79}, (byte) 1),
    WIFI_CFG_SET(new byte[]{0x22, (byte) 0x79}, (byte) 1),
    MESH_REGION(new byte[]{0x20, (byte) 0x3B}, (byte) 1),
    MESH_PAN_ID_GET(new byte[]{0x20, (byte) 0x84}, (byte) 1),
    MESH_PAN_ID_SET(new byte[]{0x22, (byte) 0x84}, (byte) 1),
    MESH_CHANNEL_GET(new byte[]{0x20, (byte) 0x3F}, (byte) 1),
    MESH_CHANNEL_SET(new byte[]{0x22, (byte) 0x3F}, (byte) 1),
    BLE_PIN_GET(new byte[]{0x20, (byte) 0x66}, (byte) 1),
    BLE_PIN_SET(new byte[]{0x22, (byte) 0x66}, (byte) 1),
    BLE_MAC_GET(new byte[]{0x20, (byte) 0x67}, (byte) 1),
    REMOTE_MSG_COMMAND_GET(new byte[]{0x20, (byte) 0x40}, (byte) 1),
    CLEAR_REMOTE_MSG(new byte[]{0x22, (byte) 0x3B}, (byte) 1),
    FIRMWARE_CHECK(new byte[]{(byte) 0x60, (byte) 0x70}, (byte) 1),
    FIRMWARE_DOWNLOAD(new byte[]{(byte) 0x60, (byte) 0x71}, (byte) 1),
    FIRMWARE_VERIFY(new byte[]{(byte) 0x60, (byte) 0x72}, (byte) 1),
    FIRMWARE_GET_VERIFY(new byte[]{(byte) 0x60, (byte) 0x73}, (byte) 1),
    FIRMWARE_INSTALL(new byte[]{(byte) 0x60, (byte) 0x74}, (byte) 1),
    OTA_FW_CONTROL(new byte[]{0x60, (byte) 0x75}, (byte) 1),
    DATA_TYPE_GET(new byte[]{32, 67}, (byte) 1),  //20 43 C
    DATA_TYPE_SET(new byte[]{34, 114}, (byte) 1),   //22 72 r
    LOG_TYPE_GET(new byte[]{32, 99}, (byte) 1),   //20 63 c
    LOG_TYPE_SET(new byte[]{34, 99}, (byte) 1),   //22 63 c
    SENSOR_LOG_INTERVAL_GET(new byte[]{32, 100}, (byte) 1),   //20 64 d
    SENSOR_LOG_INTERVAL_SET(new byte[]{34, 100}, (byte) 1),   //22 64 d
    SENSOR_LOGMAP_GET(new byte[]{32, 60}, (byte) 2),  //20 3C
    SENSOR_LOGMAP_SET(new byte[]{34, 60}, (byte) 2),  //22 3C
    /**
     * The code array is empty, so getCmdValue returns a zero-length array here and fromValue's
     * length check skips this constant.
     */
    ALL_GAS_LIBRARY(new byte[]{}, (byte) 1),
    IGT_NUM_GET(new byte[]{64, 122}, (byte) 1),    //40 7A @z
    IGT_GAS_GET(new byte[]{64, 123}, (byte) 1),    //40 7B @{
    GAS_TABLE_INFO_GET(new byte[]{32, 125}, (byte) 2), //20 7D  }
    CUSTOM_GAS_GET(new byte[]{32, 111}, (byte) 1),    //20 6F
    CUSTOM_GAS_SET(new byte[]{34, 124}, (byte) 1),  //22 7C |
    MY_GAS_GET(new byte[]{64, 121}, (byte) 1),  //40 79 @y
    MY_GAS_SET(new byte[]{66, 121}, (byte) 1),  //42 79 By
    LAST_TEN_GAS_GET(new byte[]{64, 124}, (byte) 1),  //40 7C @|
    SENSOR_SUMMARY(new byte[]{64, 74}, (byte) 2),  //40 4A

    SENSOR_ENABLE_SET(new byte[]{66, 74}, (byte) 2),  //42 4A  v2

    SENSOR_ID(new byte[]{64, 64}, (byte) 2),  //40 40
    SENSOR_NAME(new byte[]{64, 65}, (byte) 2),  //40 41
    SENSOR_DATA_FORMAT(new byte[]{64, 66}, (byte) 3),  //40 42
    SENSOR_SN_GET(new byte[]{64, 70}, (byte) 2),  //40 46 @F

    SENSOR_CALIBRATION_GET(new byte[]{64, 85}, (byte) 1),  //40 55
    SENSOR_CALIBRATION_INTERVAL_GET(new byte[]{0x24, (byte) 0x44}, (byte) 2),
    SENSOR_CALIBRATION_INTERVAL_SET(new byte[]{38, 68}, (byte) 1),   //26 44 D
    SENSOR_BUMP_DATA_GET(new byte[]{64, 87}, (byte) 1),
    SENSOR_BUMP_INTERVAL_GET(new byte[]{0x24, (byte) 0x43}, (byte) 2),
    SENSOR_BUMP_INTERVAL_SET(new byte[]{38, 67}, (byte) 1),  //26 43 C
    SENSOR_PARA_GET(new byte[]{64, 67}, (byte) 4), //@C
    SENSOR_PARA_SET(new byte[]{66, 67}, (byte) 4), //BC
    SENSOR_MULTI_CALIBRATION_GET(new byte[]{32, 104}, (byte) 2),  //20 68
    SENSOR_MULTI_CALIBRATION_SET(new byte[]{34, 104}, (byte) 2),  //22 68
    SENSOR_DISPLAY_GET(new byte[]{0x20, (byte) 0x87}, (byte) 1),
    SENSOR_DISPLAY_SET(new byte[]{0x22, (byte) 0x87}, (byte) 1),
    HEAD_NUM(new byte[]{(byte) 0x20, (byte) 0x80}, (byte) 1),
    EVENT_HEAD(new byte[]{(byte) 0x20, (byte) 0x81}, (byte) 1),
    EVENT_SIZE(new byte[]{(byte) 0x20, (byte) 0x82}, (byte) 1),
    EVENT(new byte[]{(byte) 0x20, (byte) 0x83}, (byte) 1),
    CAL_MEAS_GAS_GET(new byte[]{64, 127}, (byte) 1), //40 7F @
    CAL_MEAS_GAS_SET(new byte[]{66, 127}, (byte) 1), //42 7F B
    AUTO_RANGE_GET(new byte[]{64, 91}, (byte) 1), //40 5B  @[
    ISM_WORKING_TYPE_GET(new byte[]{0x20, (byte) 0x3E}, (byte) 1),
    ISM_WORKING_TYPE_SET(new byte[]{0x22, (byte) 0x3E}, (byte) 1),
    SENSOR_CROSS_CALIBRATION_INFORMATION_GET(new byte[]{38, 38}, (byte) 2),  //26 26
    SENSOR_CROSS_CALIBRATION_INFORMATION_SET(new byte[]{38, 70}, (byte) 2),  //26 46
    SENSOR_CAL_TYPE_FOR_3_POINT_GET(new byte[]{64, 84}, (byte) 1),    //40 54
    SENSOR_CAL_TYPE_FOR_3_POINT_SET(new byte[]{66, 84}, (byte) 1),    //42 54
    WIRELESS_INTERVAL_GET(new byte[]{0x20, (byte) 0x74}, (byte) 1),
    WIRELESS_INTERVAL_SET(new byte[]{0x22, (byte) 0x74}, (byte) 1),
    WIRELESS_RADIO_ALARM_GET(new byte[]{0x20, (byte) 0x8A}, (byte) 1),
    WIRELESS_RADIO_ALARM_SET(new byte[]{0x22, (byte) 0x8A}, (byte) 1),
    WIRELESS_REGION_GET(new byte[]{0x20, (byte) 0x6B}, (byte) 1),
    WIRELESS_REGION_SET(new byte[]{0x22, (byte) 0x6B}, (byte) 1),
    WIRELESS_DEVICE_TYPE_GET(new byte[]{0x20, (byte) 0x89}, (byte) 2),
    WIRELESS_DEVICE_TYPE_SET(new byte[]{0x22, (byte) 0x89}, (byte) 2),
    /**
     * fromValue returns this constant when no code matches. Because its own bytes are compared
     * too, an input of 0xFF 0xFF also maps here.
     */
    UNKNOWN(new byte[]{-1, -1}, (byte) 1);

    /**
     * getCmdValue returns this array itself, not a copy, so every caller shares the constant's own
     * bytes.
     */
    private byte[] mCmdValue;
    private byte mCmdVer;
    /**
     * Zero-based position in declaration order: DC_MODE gets 0, DC_MODE_V2 gets 1, and UNKNOWN
     * gets the highest index.
     */
    private int mCmdIndex;

    /**
     * Java does not let an enum constructor read the enum's own non-constant static fields, so the
     * running count lives in the nested IndexCounter class instead.
     */
    private CommandType(byte[] value, byte ver)
    {
        // The count is read before it is incremented, which makes the first constant's index 0
        // rather than 1.
        mCmdIndex = IndexCounter.count;
        IndexCounter.count++;
        mCmdValue = value;
        mCmdVer = ver;
    }

    @Override
    public byte[] getCmdValue()
    {
        return mCmdValue;
    }
    @Override
    public byte getCmdVer() {return mCmdVer;}

    @Override
    public int getCmdIndex(){return mCmdIndex;}

    /**
     * value must be non-null and hold at least two bytes, otherwise the indexing below throws. Any
     * bytes after the first two are ignored. The scan is linear over values(), which returns a
     * fresh array on each call.
     */
    public static CommandType fromValue(byte[] value, boolean isMixedCommandCode)
    {
        // subVal is a local copy, so the decrement below never changes the caller's array.
        byte subVal = value[0];
        if (isMixedCommandCode) {
            // if the mix command code, transform it back to the origin
            subVal -= 1;
        }
        for(CommandType cmd : CommandType.values())
        {
            // commands without a two-byte code cannot be matched
            if (cmd.getCmdValue().length < 2)
            {
                continue;
            }
            // Both sides are signed bytes, so a code written as (byte) 0xA2 matches a received
            // 0xA2 without masking.
            if(subVal == cmd.getCmdValue()[0] && value[1] == cmd.getCmdValue()[1])
            {
                return cmd;
            }
        }

            // No match yields UNKNOWN rather than null, so callers need not null-check the result.
            return UNKNOWN;
    }

    /**
     * The class is initialized on the first constructor call, and after all constants are built
     * its count equals the number of constants.
     */
    final private static class IndexCounter
    {
        /**
         * Starts at 0 and only moves upward, once per constructed constant.
         */
        private static int count = 0;
    }
}
