/*
 * Carries what a line chart needs: a maximum value, a list of sensor readings, and low and high
 * alarm values, each with its own unit string. All of these are set at construction and can be
 * changed through the setters.
 */
package com.honeywell.his.ha.dc.c.d.n.model;

import com.honeywell.his.ha.dc.sensor.reading.SensorReading;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LineChartData implements Serializable {

    private float mMaxValue;

    /**
     * Created empty so that setSamplings can append to it; the list object itself is never
     * replaced.
     */
    private List<SensorReading> mSamplings = new ArrayList<>();

    private String mHighAlarm;

    private String mHighAlarmUnit;

    private String mLowAlarm;

    private String mLowAlarmUnit;

    public LineChartData(float maxValue, List<SensorReading> samplings, String lowAlarm,
                         String lowAlarmUnit,
                         String highAlarm, String highAlarmUnit) {
        setMaxValue(maxValue);
        setSamplings(samplings);
        setLowAlarm(lowAlarm);
        setLowAlarmUnit(lowAlarmUnit);
        setHighAlarm(highAlarm);
        setHighAlarmUnit(highAlarmUnit);
    }

    public String getHighAlarm() {
        return mHighAlarm;
    }

    public String getHighAlarmUnit() {
        return mHighAlarmUnit;
    }

    public String getLowAlarm() {
        return mLowAlarm;
    }

    public String getLowAlarmUnit() {
        return mLowAlarmUnit;
    }

    public float getMaxValue() {
        return mMaxValue;
    }

    /**
     * Returns the internal list itself, so any change the caller makes shows up in this object.
     */
    public List<SensorReading> getSamplings() {
        return mSamplings;
    }

    public void setHighAlarm(String highAlarm) {
        mHighAlarm = highAlarm;
    }

    public void setHighAlarmUnit(String highAlarmUnit) {
        mHighAlarmUnit = highAlarmUnit;
    }

    public void setLowAlarm(String lowAlarm) {
        mLowAlarm = lowAlarm;
    }

    public void setLowAlarmUnit(String lowAlarmUnit) {
        mLowAlarmUnit = lowAlarmUnit;
    }

    public void setMaxValue(float maxValue) {
        mMaxValue = maxValue;
    }

    /**
     * Appends rather than replaces: calling it with two readings and then with three leaves five
     * in the list. A null argument throws NullPointerException.
     */
    public void setSamplings(List<SensorReading> samplings) {
        mSamplings.addAll(samplings);
    }

}
