/*
 * Keeps one shared store of alarm limits in two maps keyed by sensor name, both guarded by the
 * instance's lock.
 */
package com.honeywell.his.ha.dc.core.config.store.sensor;

import java.util.HashMap;

/**
 * The low and high alarm thresholds of each sensor, by sensor name, as the React Native page
 * reports them for the connected Raccoon.
 */
public class SensorConfigStore {
    private static SensorConfigStore instance;
    /**
     * Setting the same sensor name again replaces the earlier value; names are compared with
     * equals, so case counts.
     */
    private final HashMap<String, Float> lowAlarms = new HashMap<>();
    private final HashMap<String, Float> highAlarms = new HashMap<>();

    public static synchronized SensorConfigStore getInstance() {
        if (instance == null) {
            instance = new SensorConfigStore();
        }
        return instance;
    }

    public synchronized void setLowAlarm(String sensorName, float lowAlarm) {
        lowAlarms.put(sensorName, lowAlarm);
    }

    public synchronized void setHighAlarm(String sensorName, float highAlarm) {
        highAlarms.put(sensorName, highAlarm);
    }
}
