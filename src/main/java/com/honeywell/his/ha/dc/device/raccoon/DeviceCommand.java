/*
 * Defines the two-byte command codes sent to and received from the device, and gives each one a
 * sequential index. fromValue maps received bytes back to a constant, falling back to UNKNOWN, and
 * isSameCmdClass compares two commands by their second byte.
 */
package com.honeywell.his.ha.dc.device.raccoon;

import com.honeywell.his.ha.dc.command.Command;

import java.io.Serializable;

public enum DeviceCommand implements Serializable, Command {

    /**
     * Declaration order sets the index: DC_OPEN gets 0, FIRMWARE_VERSION gets 6 and UNKNOWN gets
     * 17, so reordering the constants shifts every later index.
     */
    DC_OPEN(new byte[]{0x24, (byte) 0xCE}),
    DC_CLOSE(new byte[]{0x24, (byte) 0xCF}),
    DOWNLOAD_DATA_LOG(new byte[]{0x24, (byte) 0xD0}),
    DOWNLOAD_EVENT_LOG(new byte[]{0x24, (byte) 0xD1}),
    CONFIG_TRANSFER(new byte[]{0x24, (byte) 0xD2}),
    FIRMWARE_TRANSFER(new byte[]{0x24, (byte) 0xD3}),
    FIRMWARE_VERSION(new byte[]{0x24, (byte) 0xD4}),
    FIRMWARE_INSTALL(new byte[]{0x24, (byte) 0xD5}),
    START_CALIBRATION(new byte[]{0x24, (byte) 0xD6}),
    ZERO_SENSOR_CONCENTRATION(new byte[]{0x24, (byte) 0xD7}),
    ZERO_SENSOR_SELECT(new byte[]{0x24, (byte) 0xD8}),
    CHECK_IF_EQUIP_GAS_BOTTLE_SLOT1(new byte[]{0x24, (byte) 0xD9}),
    CHECK_IF_EQUIP_GAS_BOTTLE_SLOT2(new byte[]{0x24, (byte) 0xDA}),
    CHECK_IF_EQUIP_GAS_BOTTLE_SLOT3(new byte[]{0x24, (byte) 0xDB}),
    CHECK_IF_EQUIP_GAS_BOTTLE_SLOT4(new byte[]{0x24, (byte) 0xDC}),
    CHECK_IF_EQUIP_GAS_BOTTLE_SLOT5(new byte[]{0x24, (byte) 0xDD}),
    QUICK_SETUP_LOG(new byte[]{0x24, (byte) 0xDE}),
    UNKNOWN(new byte[]{0x00, 0x00});

    private int mCmdIndex;

    private byte[] mCmdValue;

    DeviceCommand(byte[] value) {
        // each constant takes the next sequential index
        mCmdIndex = CmdIndexHolder.nextIndex;
        CmdIndexHolder.nextIndex = mCmdIndex + 1;
        mCmdValue = value;
    }

    public static DeviceCommand fromValue(byte[] value) {
        if (value != null) {
            for (DeviceCommand command : values()) {
                // The length check guards the two indexed reads, since every code is two bytes;
                // {0x24, 0xD4} stops at FIRMWARE_VERSION, while a null, one-byte or unmatched
                // array returns UNKNOWN.
                if (command.mCmdValue.length == value.length
                        && command.mCmdValue[0] == value[0] && command.mCmdValue[1] == value[1]) {
                    return command;
                }
            }
        }
        return UNKNOWN;
    }

    public static boolean isSameCmdClass(DeviceCommand command1, DeviceCommand command2) {
        // The second bytes differ across all constants, so this is true only for the same
        // constant, and false if either argument is null.
        return command1 != null && command2 != null
                && command1.getCmdValue()[1] == command2.getCmdValue()[1];
    }

    @Override
    public int getCmdIndex() {
        return mCmdIndex;
    }

    @Override
    public byte getCmdVer() {
        return 0;
    }

    @Override
    public byte[] getCmdValue() {
        return mCmdValue;
    }


    private static class CmdIndexHolder {
        private static int nextIndex;
    }

}
