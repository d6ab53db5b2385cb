/*
 * Maps the numeric alarm codes 0 to 3 to alarm states, each with its own display name.
 */
package com.honeywell.his.ha.dc.core.datalog.sensor.lamlog;

public enum AlarmType {

    Normal("Normal", 0),
    Warning("Warning", 1),
    Worker_Down("ManDown", 2),
    Super_Alarm("SuperAlarm", 3);

    private String name;
    private int value;

    AlarmType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Searches linearly by code, so 2 gives Worker_Down; any code outside 0 to 3 gives null.
     */
    public static AlarmType fromValue(int value) {
        for (AlarmType type : AlarmType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }

}
