/*
 * Identifies a logged event by a pair of bytes: a group id (0x10, 0x20 or 0x30) and a sub id
 * within that group. fromID matches both bytes to find the constant, so a sub id means something
 * only together with its group. Pairs that are not declared resolve to UNKOWN.
 */
package com.honeywell.his.ha.dc.gas.alarm;

public enum EventType {
    POWER_UP("Power Up", 0x10, 0x01),
    POWER_DOWN("Power Down", 0x10, 0x02),
    BATTERY("Battery", 0x10, 0x03),
    NORMAL("Normal", 0x10, 0x04),
    SYSTEM_RESET("System Reset", 0x10, 0x06),
    SELF_TEST_START("Selftest Start", 0x10, 0x07),
    SELF_TEST_END("Selftest End", 0x10, 0x08),
    STARTUP_AUTO_ZERO("Startup Auto Zero", 0x10, 0x09),
    STARTUP_FORCED_CAL("Startup Forced Cal", 0x10, 0x0A),
    BLE("BLE", 0x10, 0x0B),
    SENSOR_ALARM("Sensor Alarm", 0x20, 0x01),
    CAL_BUMP("Cal & Bump", 0x20, 0x04),
    ZERO_CAL("Zero Cal", 0x20, 0x05),
    SPAN_CAL("SPAN Cal", 0x20, 0x06),
    SPAN2_CAL("SPAN2 Cal", 0x20, 0x07),
    BUMP_TEST("Bump Test", 0x20, 0x08),
    UNIT_ERROR("Unit Error", 0x30, 0x01),
    PUMP_ERROR("Pump Error", 0x30, 0x02),
    /**
     * (byte) 0xFF is -1, which widens to the long parameter as -1 and narrows back to the byte
     * 0xFF in the constructor.
     */
    UNKOWN("Unknown", (byte) 0xFF, (byte) 0xFF);
    private String mName;
    private byte mID;
    private byte mSID;
    /**
     * The ids arrive as long and are narrowed to byte, so only the low eight bits are kept.
     */
    EventType(String name, long id, long sid) {
        this.mName  = name;
        this.mID    = (byte)id;
        this.mSID   = (byte)sid;
    }

    public byte getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }

    /**
     * For id 0x20 and sid 0x05 the scan finds ZERO_CAL. The pair 0x10 and 0x05 is not declared, so
     * it yields UNKOWN.
     */
    public static EventType fromID(byte id, byte sid) {
        final EventType[] types = EventType.values();
        for (EventType type : types) {
            if (type.getID() == id && type.getSID() == sid) {
                return type;
            }
        }
        return UNKOWN;
    }

    public byte getSID() {
        return mSID;
    }
}
