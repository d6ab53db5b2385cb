/*
 * Maps each of five slots, plus an UNKNOWN fallback, to a zero-based index, a string command
 * prefix, a setup byte and a calibration byte. The three static lookups scan the constants in
 * declaration order and return the first match, or UNKNOWN, so a slot can be resolved from a text
 * reply, a setup byte or an index.
 */
package com.honeywell.his.ha.dc.device.raccoon;

public enum SlotId {
    SLOT1(0, "67", (byte) 0x67, (byte) 0x2A),
    SLOT2(1, "68", (byte) 0x68, (byte) 0x29),
    SLOT3(2, "69", (byte) 0x69, (byte) 0x28),
    SLOT4(3, "6A", (byte) 0x6A, (byte) 0x27),
    SLOT5(4, "6B", (byte) 0x6B, (byte) 0x26),
    UNKNOWN(-1, "", (byte) 0xFF, (byte) 0xFF);

    private int mSlotIndex;
    private String mStringCmd;
    private byte mSetupByteCmd;
    private byte mCalByteCmd;

    SlotId(int index, String stringCmd, byte setupByteCmd, byte calByteCmd) {
        mSlotIndex = index;
        mStringCmd = stringCmd;
        mSetupByteCmd = setupByteCmd;
        mCalByteCmd = calByteCmd;
    }

    /**
     * Matching is by prefix, so a reply carrying extra data after the slot code still resolves; a
     * null input returns UNKNOWN.
     */
    public static SlotId fromCmd(String stringCmd) {
        if (null != stringCmd) {
            for (SlotId it : SlotId.values()) {
                if (stringCmd.startsWith(it.getStringCmd())) {
                    return it;
                }
            }
        }
        return UNKNOWN;
    }

    /**
     * Only the setup byte is compared; the calibration byte has no reverse lookup.
     */
    public static SlotId fromCmd(byte cmd) {
        for (SlotId it : SlotId.values()) {
            if (cmd == it.getSetupByteCmd()) {
                return it;
            }
        }
        return UNKNOWN;
    }

    public static SlotId fromSlotIndex(int slotIndex) {
        for (SlotId it : SlotId.values()) {
            if (slotIndex == it.getSlotIndex()) {
                return it;
            }
        }
        return UNKNOWN;
    }


    public byte getCalByteCmd() {
        return mCalByteCmd;
    }


    public byte getSetupByteCmd() {
        return mSetupByteCmd;
    }

    public int getSlotIndex() {
        return mSlotIndex;
    }

    public String getStringCmd() {
        return mStringCmd;
    }

    /**
     * Enum constants are single shared instances, so these setters change the value every caller
     * and every later lookup sees for that slot.
     */
    public void setSetupByteCmd(byte setupByteCmd) {
        mSetupByteCmd = setupByteCmd;
    }

    public void setSlotIndex(int slotIndex) {
        mSlotIndex = slotIndex;
    }

    public void setStringCmd(String stringCmd) {
        mStringCmd = stringCmd;
    }
}
