/*
 * Maps a two-byte device identifier, a type byte plus an instrument-type byte, to an integer type
 * code through a fixed enum table. typeOf looks up the matching entry and returns its code; a pair
 * that matches no entry falls back to UNKNOWN, whose code is -1.
 */
package com.honeywell.his.ha.dc.ota;

/**
 * BLE TYPE
 *
 */
public class BleType {

    public static int typeOf(byte type, byte instType){
        return BleTypeEntry.fromValue(type, instType).getType();
    }

    public enum BleTypeEntry{
        RMBLE(0, new byte[]{0x19,0x3A}),
        RMBLE_B_AND_C(2, new byte[]{(byte)0xC3,0x26}),
        RMBLE_D_AND_E(0, new byte[]{(byte)0xC3,0x29}),
        BLE_TYPE_BW_CONNECT(0, new byte[]{(byte)0xC2,0x20}),
        BLE_TYPE_TOUCH_CONNECT(0, new byte[]{(byte)0xC2,0x21}),
        UNKNOWN(-1, new byte[]{(byte)0xFF,(byte)0xFF});

        private int mType;

        private byte[] mBytes;

        BleTypeEntry(int type, byte[] bytes){
            mType = type;
            mBytes = bytes;
        }


        /**
         * Scans values() in declaration order and returns the first entry whose two bytes equal
         * the arguments. For example, (0xC3, 0x26) gives RMBLE_B_AND_C and code 2.
         */
        public static BleTypeEntry fromValue(byte type, byte instType) {
            for (BleTypeEntry value : BleTypeEntry.values()) {
                if (value.getBytes()[0] == type && value.getBytes()[1] == instType) {
                    return value;
                }
            }
            return UNKNOWN;
        }


        public byte[] getBytes() {
            return mBytes;
        }

        public int getType() {
            return mType;
        }

        public void setBytes(byte[] bytes) {
            mBytes = bytes;
        }

        public void setType(int type) {
            mType = type;
        }
    }
}
