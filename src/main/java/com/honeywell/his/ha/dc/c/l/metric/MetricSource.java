/*
 * Contract that each device family's reading source implements: measuring, saving and updating
 * data, loading from JSON, and per-slot label, unit, status and labelled values. Methods that take
 * an int index address one slot of the device, while the two stored-value getters take a key.
 */
package com.honeywell.his.ha.dc.c.l.metric;

import com.honeywell.his.ha.dc.ble.command.SensorDevice;
import com.honeywell.his.ha.dc.c.d.n.model.SensorData;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public interface MetricSource {

    void startMeasure(int deviceType, SensorData data, SensorDevice info);

    void saveData(SensorDevice device);

    void update(SensorDevice device);

    void fromJson(JSONObject obj) throws JSONException;

    void clear();

    void refresh();

    String getLabel(SensorDevice info, int i);

    int getCount(SensorDevice info);

    float getFirstStoredValue(String key);

    float getSecondStoredValue(String key);

    /**
     * Also takes a device id, which AbstractMetricSource uses to store the readings per device.
     */
    LinkedHashMap<String, Float> buildLabeledValues(String deviceId, SensorDevice info, int i);

    LinkedHashMap<String, Float> getValues(SensorDevice info, int i);

    String getUnitText(SensorDevice info, int i);

    int getStatus(SensorDevice info, int i);

    void setEnabled(boolean value);

    void release();

}
