/*
 * Maps the two-byte markers that open each datalog record to record kinds. mTypeValue is the same
 * marker read big-endian, so 0x43, 0x21 gives 0x4321, which is 17185. The fromValue lookups scan
 * values() in declaration order and return the first match, falling back to UNKNOWN; UNKNOWN
 * itself matches 0xff 0xff.
 */
package com.honeywell.his.ha.dc.status;

public enum RecordType {

    SYNCHRONIZATION_RECORD(0x5321, new byte[]{0x53, 0x21}, "Syn Reacord"),
    CONFIGURATION_RECORD(17185, new byte[]{0x43, 0x21}, "Configuration Record"),
    DELTA_RECORD(0x4421, new byte[]{0x44, 0x21}, "Delta record"),
    EVENT_RECORD(0x4521, new byte[]{0x45, 0x21}, "Event record"),
    ZERO_RECORD(0x5A21,new byte[]{0x5A, 0x21},"Zero Record"),
    EVENT_LOG_RECORD(0x5821, new byte[]{0x58, 0x21}, "Event Log Record"),

    UNKNOWN(0xffff, new byte[]{(byte) 0xff, (byte) 0xff}, "Unknown");

    private int mTypeValue;
    /**
     * getTypeBytes returns this array directly, so callers share the enum's array.
     */
    private byte[] mTypeBytes;
    private String mTypeName;

    RecordType(int value, byte[] bytes, String name) {
        mTypeValue = value;
        mTypeBytes = bytes;
        mTypeName = name;
    }


    public static RecordType fromValue(int value) {
        RecordType[] types = RecordType.values();

        for (int i = 0; i < types.length; i++) {
            RecordType type = types[i];
            if (type.getTypeValue() == value) {
                return type;
            }
        }
        return UNKNOWN;
    }


    public byte[] getTypeBytes() {
        return mTypeBytes;
    }

    public String getTypeName() {
        return mTypeName;
    }

    public int getTypeValue() {
        return mTypeValue;
    }

    /**
     * Compares only the first two bytes, so the array needs at least two.
     */
    public static RecordType fromValue(byte[] bytes) {
        RecordType[] types = RecordType.values();
        for (int i = 0; i < types.length; i++) {
            RecordType type = types[i];
            byte[] typeBytes = type.getTypeBytes();
            if(typeBytes[0] == bytes[0] && typeBytes[1] == bytes[1]){
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Reads bytes[start] and bytes[start + 1], so start + 1 must be a valid index; RecordParser
     * checks this before calling.
     */
    public static RecordType fromValue(byte[] bytes, int start) {
        RecordType[] types = RecordType.values();
        for (int i = 0; i < types.length; i++) {
            RecordType type = types[i];
            byte[] typeBytes = type.getTypeBytes();
            if(typeBytes[0] == bytes[start] && typeBytes[1] == bytes[start+1]){
                return type;
            }
        }
        return UNKNOWN;
    }
}
