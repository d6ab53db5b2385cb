/*
 * Maps numeric alarm severities 0 to 3 to named levels whose display names can differ from the
 * constant names, such as Worker_Down shown as "ManDown".
 */
package com.honeywell.his.ha.dc.c.c.d.rae;

public enum AlarmLevel {

    Normal("Normal",0), Warning("Warning",1), Worker_Down("ManDown",2), Super_Alarm("SuperAlarm",3);
    private String name;

    private int value;

    AlarmLevel(String name, int value){
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans the four levels in turn; any value outside 0 to 3 returns null.
     */
    public static AlarmLevel fromValue(int value) {
        for(AlarmLevel val : AlarmLevel.values()) {
            if(val.getValue() == value)
                return val;
        }
        return null;
    }


}
