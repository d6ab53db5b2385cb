/*
 * Lists why logging stopped or paused, pairing each constant with display text and a numeric code,
 * and resolves either one back to a constant by linear search.
 */
package com.honeywell.his.ha.dc.c.alarm.threshold;

import java.io.Serializable;

public enum StopReason implements Serializable {
    Unknown_0("Unknown", 0),
    MemoryFull_1("Memory Full", 1),
    SensorFail_2("Sensor Fail", 2),
    BatteryLow_3("Battery Low", 3),
    StopByUser_4("Stop By User", 4),
    PauseInMenuMode_5("Pause In Menu Mode", 5),
    PauseInPCCommunicationMode_6("Pause In Communication Mode", 6),
    PowerDown_7("Power Down", 7),
    SchedualStop_8("Schedule Stop", 8),
    EventFull_ReachEventMaxDataPoint_9("Event Full Reach Event Max Data Point", 9),
    EventTimeout_10("Event Timeout", 10),
    PauseInDiagnosticMode_11("Pause In Diagnostic Mode", 11),
    ChangeMeasureGas_12("Change Measure Gas", 12),
    StopDueToPolicyEnforcementCheck_13("Stop Due To Policy Enforcement Check", 13),
    StopInAutoRae2CommunicationMode_14("Stop In AutoRae To Communication Mode", 14),
    Pause_In_DC_Mode_15("Pause In DC Mode", 15);

    private String reason;
    private int value;

    StopReason(String reason, int value) {
        this.reason = reason;
        this.value = value;
    }

    /**
     * Matches the display text exactly and case-sensitively, not the constant name, so "Schedule
     * Stop" finds SchedualStop_8; any other text, including null, returns null.
     */
    public static StopReason fromReason(String reason) {
        for(StopReason one : StopReason.values()) {
            if(one.getReason().equals(reason)) {
                return one;
            }
        }
        
        return null;
    }

    /**
     * Compares against the stored code rather than the ordinal, so fromValue(7) gives PowerDown_7
     * and any code outside 0–15 gives null.
     */
    public static StopReason fromValue(int value) {
        for(StopReason one : StopReason.values()) {
            if(one.getValue() == value) {
                return one;
            }
        }
        
        return null;
    }

    public String getReason() {
        return reason;
    }

    public int getValue() {
        return value;
    }
}
