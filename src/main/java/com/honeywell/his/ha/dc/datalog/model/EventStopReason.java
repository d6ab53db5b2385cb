/*
 * Enumerates why an event log stopped, pairing each display text with a numeric code from 0 to 15.
 * It looks constants up by either the text or the code with a linear scan, and returns null when
 * nothing matches.
 */
package com.honeywell.his.ha.dc.datalog.model;

import java.io.Serializable;

public enum EventStopReason implements Serializable {
    /**
     * Each code currently equals its constant's position in declaration order. The lookups still
     * go by the stored value, not by ordinal(), so codes may be reordered freely.
     */
    Unknown("Unknown",0),//未知
    MemoryFull("Memory Full",1),
    SensorFail("Sensor Fail",2),
    BatteryLow("Battery Low",3),
    StopByUser("Stop By User",4),
    PauseInMenuMode("Pause In Menu Mode",5),
    /**
     * The display text omits "Pc", so fromReason only finds this constant by the exact text given
     * here.
     */
    PauseInPcCommunicationMode("Pause In Communication Mode",6),
    PowerDown("Power Down",7),
    ScheduleStop("Schedule Stop",8),
    EventFullReachEventMaxDataPoint("Event Full Reach Event Max Data Point",9),
    EventTimeout("Event Timeout",10),
    PauseInDiagnosticMode("Pause In Diagnostic Mode",11),
    ChangeMeasureGas("Change Measure Gas",12),
    StopDueToPolicyEnforcementCheck("Stop Due To Policy Enforcement Check",13),
    StopInAutoRae2CommunicationMode("Stop In AutoRae To Communication Mode",14),
    PauseInDcMode("Pause In DC Mode",15);

    private EventStopReason(String reason, int value){
        this.reason = reason;
        this.value = value;
    }

    /**
     * Compares the text exactly, including case, and returns null for unknown text or a null
     * argument.
     */
    public static EventStopReason fromReason(String value){
        EventStopReason result = null;
        for(EventStopReason temp : EventStopReason.values()){
            if(temp.getReason().equals(value)){
                result = temp;
                break;
            }
        }
        return result;
    }

    /**
     * Returns null rather than Unknown for any code outside 0 to 15, so callers must handle null
     * themselves.
     */
    public static EventStopReason fromValue(int value){
        EventStopReason result = null;
        for(EventStopReason temp : EventStopReason.values()){
            if(temp.getValue() == value){
                result = temp;
                break;
            }
        }
        return result;
    }

    public String getReason(){
        return reason;
    }

    public int getValue(){
        return value;
    }

    private String reason;
    private int value;
}
