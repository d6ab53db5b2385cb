package com.honeywell.his.ha.dc.c.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;

public class DeviceHandle {
    private BaseDevice device;

    /**
     * Instantiates a new Device handle.
     *
     * @param device the device
     */
    public DeviceHandle(BaseDevice device) {
        // The device is stored as given, and null passes through to getDevice.
        this.device = device;
    }

    /**
     * Gets device.
     *
     * @return the device
     */
    public BaseDevice getDevice(){
        return device;
    }
}
