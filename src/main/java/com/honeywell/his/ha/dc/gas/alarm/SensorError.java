/*
 * Maps each sensor fault to a bit position in a 16-bit error word. getSensorErrorFromBit looks up
 * one position, and getSensorErrorListFromOriginalValue expands the word into every fault whose
 * bit is set. Bits 12 to 15 have no constant and are ignored.
 */
package com.honeywell.his.ha.dc.gas.alarm;

import java.util.ArrayList;
import java.util.List;

public enum SensorError {
    FAIL(0, "generic sensor fail"),
    SHORT (1, "LEL short"),
    BROKEN (2, "LEL broken"),
    DRIFT (3, "sensor reading drift"),
    COMMUNICATION_ERROR (4, "EEPROM/UART/I2C"),
    WARM_UP (5, "sensor in warm up"),
    LAMP_OFF (6, "PID lamp off"),
    CAL_FAIL (7, "sensor cal fail"),
    BUMP_FAIL (8, "sensor bump fail"),
    CAL_DUE (9, "sensor cal due"),
    BUMP_DUE (10, "sensor bump due"),
    EXPIRED (11, "sensor expired"),
    UNKNOWN(-1, "Unkown");

    private int mBit;
    private String error;
    SensorError(int bit, String error) {
        this.mBit = bit;
        this.error = error;
    }
    public int getBit(){
        return mBit;
    }

    public String getError() {
        return error;
    }

    /**
     * For example, bit 9 yields CAL_DUE, and a position with no constant, such as 13, yields
     * UNKNOWN.
     */
    public static SensorError getSensorErrorFromBit(int bit) {
        final SensorError[] errors = SensorError.values();
        for (SensorError error : errors) {
            if (error.getBit() == bit) {
                return error;
            }
        }
        return UNKNOWN;
    }
    
    /**
     * Tests bits 0 through EXPIRED's bit, 11. For 0x0201, bits 0 and 9 are set, so the list is
     * FAIL then CAL_DUE; 0 gives an empty list.
     */
    public static List<SensorError> getSensorErrorListFromOriginalValue(short originalValue) {
        List<SensorError> list = new ArrayList<>();
        final SensorError[] sensorErrors = SensorError.values();
        for (int i = 0; i <= EXPIRED.getBit(); i++) {
            int c = 1 << i;
            int j = originalValue & c;
            if (j > 0) {
                // The array index stands in for the bit, which holds because each constant's bit
                // equals its declaration position.
                list.add(sensorErrors[i]);
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return "SensorError{" +
                "mBit=" + mBit +
                ", error='" + error + '\'' +
                '}';
    }
}
