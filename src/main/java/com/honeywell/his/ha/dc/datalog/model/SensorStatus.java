/*
 * Maps the numeric status that SensorData reads from motion-sensor readings to a display name.
 * fromValue returns null for any value outside 0 to 3.
 */
package com.honeywell.his.ha.dc.datalog.model;

public enum SensorStatus {
    Normal("Normal",0),
    Warning("Warning",1),
    /**
     * Its display name "ManDown" differs from the constant name.
     */
    Worker_Down("ManDown",2),
    Super_Alarm("SuperAlarm",3);

    private String name;
    private int value;

    private SensorStatus(String name,int value){
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public static SensorStatus fromValue(int value) {
        for (final SensorStatus sensorStatus : SensorStatus.values()) {
            if (sensorStatus.getValue() == value) {
                return sensorStatus;
            }
        }
        return null;
	}
}
