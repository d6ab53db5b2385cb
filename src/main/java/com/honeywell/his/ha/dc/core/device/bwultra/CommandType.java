package com.honeywell.his.ha.dc.core.device.bwultra;

import com.honeywell.his.ha.dc.command.Command;

import java.io.Serializable;

public enum CommandType implements Serializable, Command {
    DC_OPEN(new byte[]{}),
    DC_CLOSE(new byte[]{}),
    DOWNLOAD_DATA_LOG(new byte[]{}),
    DOWNLOAD_EVENT_LOG(new byte[]{}),

    CONFIG_TRANSFER(new byte[]{}),
    FIRMWARE_TRANSFER(new byte[]{}),

    FIRMWARE_VERSION(new byte[]{}),
    FIRMWARE_INSTALL(new byte[]{}),
    START_CALIBRATION(new byte[]{}),
    ZERO_SENSOR_CONCENTRATION(new byte[]{}),
    ZERO_SENSOR_SELECT(new byte[]{}),
    CHECK_IF_EQUIP_GAS_BOTTLE_SLOT1(new byte[]{}),
    CHECK_IF_EQUIP_GAS_BOTTLE_SLOT2(new byte[]{}),
    CHECK_IF_EQUIP_GAS_BOTTLE_SLOT3(new byte[]{}),
    CHECK_IF_EQUIP_GAS_BOTTLE_SLOT4(new byte[]{}),
    CHECK_IF_EQUIP_GAS_BOTTLE_SLOT5(new byte[]{}),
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
        private static int commandIndex = 0;
    }

    public static CommandType fromValue(byte[] data) {
        if (data != null) {
        	CommandType[] types = values();
            for (int i = 0; i < types.length; i++) {
            	CommandType type = types[i];
            	byte[] cmd = type.mCmdValue;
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
