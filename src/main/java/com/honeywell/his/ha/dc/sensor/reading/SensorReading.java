/*
 * Holds one sensor data point: an x/y pair, a millisecond timestamp, a unit label, a decimal count
 * and an alarm level. The alarm level is either set directly or derived by the four-argument setY,
 * which compares y against low and high thresholds and stores it. getFormatedPointValue divides
 * the stored y by 1000 when the unit label contains "ppm".
 */
package com.honeywell.his.ha.dc.sensor.reading;

import java.io.Serializable;

public class SensorReading implements Serializable {
    private long mCurrrentMilSecond;
    private int mAlarmStatus = 0;// 0: none, 1: low; 2: high
    private int mDecimalNumber;
    private String mUnit;
    private float mX;
    private float mY;

    public SensorReading() {

    }

    public SensorReading(float xAxisValue, float yAxisValue) {
        this.mX = xAxisValue;
        this.mY = yAxisValue;
    }

    public int getAlarmStatus() {
        return mAlarmStatus;
    }

    public long getCurrrentMilSecond() {
        return mCurrrentMilSecond;
    }

    public int getDecimalNumber() {
        return mDecimalNumber;
    }

    /**
     * ppm: 12->0.012
     */
    public float getFormatedPointValue() {
        // Any label containing "ppm" is scaled, so y 12 gives 0.012; other units return y
        // unchanged. The unit starts null, so calling this before setUnit throws
        // NullPointerException.
        float scale = this.getUnit().contains("ppm") ? 1000.0f : 1.0f;
        return this.getY() / scale;
    }

    public String getUnit() {
        return mUnit;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public void setAlarmStatus(int alarmStatus) {
        this.mAlarmStatus = alarmStatus;
    }

    public void setCurrrentMilSecond(long currrentMilSecond) {
        this.mCurrrentMilSecond = currrentMilSecond;
    }

    public void setDecimalNumber(int decimalNumber) {
        this.mDecimalNumber = decimalNumber;
    }

    public void setUnit(String unit) {
        this.mUnit = unit;
    }

    public void setX(float x) {
        this.mX = x;
    }

    /**
     * do alarmstatus justment
     */
    public void setY(float y, float lowAlarm, float highAlarm, boolean isBuz) {
        this.mY = y;
        // Cleared first so every path that sets no level leaves 0.
        this.mAlarmStatus = 0;

        // Buzzer mode uses inclusive bounds and tests low before high; a threshold at or below
        // zero disables its check. With low 10 and high 50: y 10 gives 1, y 50 gives 2, y 30 gives
        // 0.
        if (isBuz) {
            if (y <= 0) {
                this.mAlarmStatus = 0;
            } else if (y <= lowAlarm && lowAlarm > 0) {
                this.mAlarmStatus = 1;
            } else if (y >= highAlarm && highAlarm > 0) {
                this.mAlarmStatus = 2;
            }
        } else {
            // Non-buzzer mode treats y below low as 0, y at or above high as 2, and y in between
            // as 1. With low 10 and high 50: y 5 gives 0, y 10 gives 1, y 50 gives 2.
            if (y < 0) {
                this.mAlarmStatus = 0;
            } else if (y < lowAlarm && lowAlarm > 0) {
                this.mAlarmStatus = 0;
            } else if (lowAlarm == -1 && -1 == highAlarm) {
                this.mAlarmStatus = 0;
            } else if (y >= highAlarm && highAlarm > 0) {
                this.mAlarmStatus = 2;
            } else if (y >= lowAlarm && lowAlarm > 0) {
                this.mAlarmStatus = 1;
            } else {
                this.mAlarmStatus = 0;
            }
        }
    }

}
