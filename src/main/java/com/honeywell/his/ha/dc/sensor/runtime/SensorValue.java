/*
 * Holds one runtime sensor's text, which SensorChartHelper reads through getValue as that sensor's
 * name.
 */
package com.honeywell.his.ha.dc.sensor.runtime;

public class SensorValue {
    private String value;

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void onValueUpdated(String sensorValue) {
    }

    public void onValueCleared(String sensorValue) {
    }
}
