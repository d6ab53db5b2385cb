/*
 * Lists the reasons a data log stopped or paused, each pairing display text with an integer code.
 * fromValue decodes a code and falls back to UNKNOWN, while fromReason decodes display text and
 * returns null when nothing matches.
 */
package com.honeywell.his.ha.dc.c.c.d.k.lamlog;

import java.io.Serializable;

public enum StopReason implements Serializable {
    /**
     * Code 0 is distinct from UNKNOWN (0xFF, i.e. 255). Because the scan runs in declaration
     * order, fromValue(0) returns this constant.
     */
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
    Pause_In_DC_Mode_15("Pause In DC Mode", 15),
    UNKNOWN("N/A", 0xFF);

    private String reason;
    private int value;

    StopReason(String reason, int value) {
        this.reason = reason;
        this.value = value;
    }

    /**
     * Case-sensitive match on the display text; null when nothing matches, unlike fromValue.
     */
    public static StopReason fromReason(String reason) {
        StopReason[] stopReasons = StopReason.values();
        for (StopReason stopReason : stopReasons) {
            if (stopReason.getReason().equals(reason)) {
                return stopReason;
            }
        }
        return null;
    }

    /**
     * Never returns null: an unmatched code such as 16 gives UNKNOWN, whose text is "N/A".
     */
    public static StopReason fromValue(int value) {
        StopReason[] reasons = StopReason.values();
        for (StopReason reason : reasons) {
            if (reason.getValue() == value) {
                return reason;
            }
        }
        return UNKNOWN;
    }

    public String getReason() {
        return reason;
    }

    public int getValue() {
        return value;
    }
}
