/*
 * Maps gas sensor alarm kinds to bit positions. fromValue looks up a single position, and
 * getSensorAlarmListFromOriginalValue expands a bitmask byte into every alarm whose bit is set.
 */
package com.honeywell.his.ha.dc.gas.alarm;

import java.util.ArrayList;
import java.util.List;

public enum SensorAlarm {
    OVER_RANGE("Over range", 0),
    HIGH_ALARM("High alarm", 1),
    LOW_LOW_ALARM("Lowlow alarm", 2),
    LOW_ALARM("Low alarm", 3),
    STEL("STEL", 4),
    TWA("TWA", 5),
    UNKNOWN("UNKNOWN", -1);

    private String mName;
    private int mValue;
    SensorAlarm(String name, Integer value) {
        this.mName = name;
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public String getName() {
        return mName;
    }

    public static SensorAlarm fromValue(int value) {
        final SensorAlarm[] alarms = SensorAlarm.values();
        for (SensorAlarm alarm : alarms) {
            if (value == alarm.mValue) {
                return alarm;
            }
        }
        return UNKNOWN;
    }

    /**
     * Tests bits 0 through TWA's value, 5. For 0x0A, bits 1 and 3 are set, so the list is
     * HIGH_ALARM then LOW_ALARM. Bits 6 and 7 are never read, and 0 gives an empty list.
     */
    public static List<SensorAlarm> getSensorAlarmListFromOriginalValue(byte originalValue) {
        List<SensorAlarm> list = new ArrayList<>();
        final SensorAlarm[] alarms = SensorAlarm.values();
        for (int i = 0; i <= SensorAlarm.TWA.getValue(); i++) {
            int c = 1 << i;
            int j = (int) originalValue & c;
            if ( j > 0 ) {
                // Indexing by i works because each alarm's value equals its declaration position;
                // reordering the constants would break this.
                list.add(alarms[i]);
            }
        }
        return list;
    }
}
