/*
 * Enumerates the two-byte command codes and gives each a sequential index. The index is used to
 * match a response to the request waiting in the command queue, and fromValue turns received bytes
 * back into a constant, falling back to UNKNOWN.
 */
package com.honeywell.his.ha.dc.core.device.bwultra;

import com.honeywell.his.ha.dc.command.Command;

import java.io.Serializable;

public enum CommandType implements Serializable, Command {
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
    UNKNOWN(new byte[]{0, 0x00});

    private byte[] mCmdValue;
    //TODO: To make the mCmdIndex always different, now let it be the command initializing sequence.
    private int mCmdIndex = CommandIndexHolder.commandIndex;
    CommandType(byte[] value) {
        CommandIndexHolder.commandIndex += 1;
        this.mCmdValue = value;
    }

    /* holds the running command index while the constants are initialized */
    private static class CommandIndexHolder{
        /**
         * A nested class is needed because an enum constructor may not read the enum's own static
         * fields. This one is initialized on first use, before the first constant is built.
         */
        private static int commandIndex = 0;
    }

    public static CommandType fromValue(byte[] data) {
        if (data != null) {
        	CommandType[] types = values();
            for (int i = 0; i < types.length; i++) {
            	CommandType type = types[i];
            	byte[] cmd = type.mCmdValue;
                // Every code is two bytes, so only a two-byte input can match. Null or no match
                // yields UNKNOWN, and {0, 0} matches UNKNOWN itself.
                if (cmd.length == data.length && cmd[0] == data[0]
                        && cmd[1] == data[1]) {
                    return type;
                }
            }
        }

        return UNKNOWN;
    }

    public static boolean isSameCmdClass (CommandType cmd1, CommandType cmd2)
    {
        // Compares only the second byte. With the shown codes each second byte differs, so this is
        // true only for the same constant.
        return cmd1!=null && cmd2 != null && cmd1.getCmdValue()[1] == cmd2.getCmdValue()[1];
    }

    @Override
    public int getCmdIndex() {
        return mCmdIndex;
    }

    @Override
    public byte[] getCmdValue() {
        return mCmdValue;
    }

    @Override
    public byte getCmdVer() {
        return 0;
    }
}
