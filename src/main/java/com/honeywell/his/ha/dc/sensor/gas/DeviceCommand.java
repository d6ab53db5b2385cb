/*
 * Lists the two-byte commands this device understands, gives each a sequential index as the
 * constants are created, and uses UNKNOWN as the fallback for unrecognised bytes.
 */
package com.honeywell.his.ha.dc.sensor.gas;

import com.honeywell.his.ha.dc.command.Command;

import java.io.Serializable;

public enum DeviceCommand implements Serializable, Command {

    DC_OPEN(new byte[] {0x24, (byte) 0xCE}),
    DC_CLOSE(new byte[] {0x24, (byte) 0xCF}),
    UNKNOWN(new byte[]{0x00, 0x00});

    /**
     * The field initialiser reads the counter before the constructor body bumps it, so DC_OPEN,
     * DC_CLOSE and UNKNOWN get indices 0, 1 and 2. Reordering the constants changes the indices
     * that BWSoloController compares.
     */
    private int mCmdIndex = CmdIndexHolder.nextIndex;
    private byte[] mCmdValue;

    /**
     * The counter lives in a nested class because an enum constructor may not refer to the enum's
     * own non-constant static fields.
     */
    private static class CmdIndexHolder {
        private static int nextIndex = 0;
    }

    DeviceCommand(byte[] cmdValue) {
        CmdIndexHolder.nextIndex = mCmdIndex + 1;
        mCmdValue = cmdValue;
    }

    public static DeviceCommand fromValue(byte[] value) {
        if (value != null) {
            for (DeviceCommand cmd : values()) {
                byte[] cmdValue = cmd.mCmdValue;
                // Only the length and the first two bytes are compared; UNKNOWN itself matches
                // {0x00, 0x00}.
                if (cmdValue.length == value.length && cmdValue[0] == value[0] && cmdValue[1] == value[1])
                    return cmd;
            }
        }
        return UNKNOWN;
    }

    /**
     * 判断两个命令是否属于同一命令类别
     */
    public static boolean isSameCmdClass(DeviceCommand a, DeviceCommand b) {
        // Compares only the second command byte: DC_OPEN (0xCE) and DC_CLOSE (0xCF) are therefore
        // different classes, and null gives false.
        return a != null && b != null && a.getCmdValue()[1] == b.getCmdValue()[1];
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
        return 0x00;
    }

}
