package com.honeywell.his.ha.dc.c.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.SensorDevice;
import com.honeywell.his.ha.dc.ble.command.SensorFrameParser;
import com.honeywell.his.ha.dc.calibration.runtime.DeviceRuntimeBase;

/**
 * The type Sensor data binder.
 */
public class SensorDataBinder {

    /**
     * The Handle.
     */
    private SensorDevice handle;
    private SensorFrameParser sensorInfo;

    /**
     * Gets handle.
     *
     * @return the handle
     */
    public SensorDevice getHandle() {
        return handle;
    }

    /**
     * Gets changed.
     *
     * @return whether the data changed
     */
    public boolean isChanged() {
        return changed;
    }

    /**
     * Sets changed.
     *
     * @param changed the changed flag
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    private boolean changed;

    /**
     * Instantiates a new Data binder.
     *
     * @param device the device
     * @param data  the data
     * @param info  the sensor info
     */
    public SensorDataBinder(BaseDevice device, DeviceRuntimeBase data, SensorFrameParser info) {
        // device must be a SensorDevice, otherwise this cast throws ClassCastException.
        handle = (SensorDevice) device;
        sensorInfo = info;
        // The device receives both values before the null check, so it gets them even when data is
        // null.
        handle.setDeviceRuntimeData(data);
        handle.setSensorInfoData(sensorInfo);
        changed = false;
        // With null data, runtimeData stays null and combineSensorInfo is not called.
        if(data == null){
            return;
        }
        runtimeData = data;
        runtimeData.combineSensorInfo(sensorInfo);
    }

    private DeviceRuntimeBase runtimeData;
}
