/*
 * Read-only view of one sensor reading: validity, value, sensor id, unit (as a ModelType) and
 * label.
 */
package com.honeywell.his.ha.dc.ble.devices.command.sensor;

import com.honeywell.his.ha.dc.core.device.ModelType;

public interface SensorReading {
	boolean isInvalid();
	float getValue();
	int getSensorID();
    ModelType getSensorUnit();
    String getLabel();
}
