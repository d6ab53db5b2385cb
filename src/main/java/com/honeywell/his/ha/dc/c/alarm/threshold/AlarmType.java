/*
 * Maps the integer alarm codes 0 to 3 to labels; getName returns the label passed to the
 * constructor, so Worker_Down yields "ManDown", which differs from the enum's own name().
 */
package com.honeywell.his.ha.dc.c.alarm.threshold;

public enum AlarmType {
    Normal("Normal", 0), Warning("Warning", 1), Worker_Down("ManDown", 2), Super_Alarm("SuperAlarm", 3);

    private String name;
    private int value;

    private AlarmType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Scans every constant; a code with no constant, such as 4 or -1, yields null.
     */
    public static AlarmType fromValue(int value) {
        for (AlarmType att : AlarmType.values()) {
            if (att.getValue() == value) {
                return att;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
