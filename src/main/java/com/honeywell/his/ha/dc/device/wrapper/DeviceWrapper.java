package com.honeywell.his.ha.dc.device.wrapper;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;

/// Holds a device reference; the device itself may be null.
public class DeviceWrapper {

    private BaseDevice device;

    /**
     * The device is stored as given; null is allowed and returned unchanged.
     */
    public DeviceWrapper(BaseDevice device) {
        this.device = device;
    }

    public BaseDevice getDevice() {
        return device;
    }
}
