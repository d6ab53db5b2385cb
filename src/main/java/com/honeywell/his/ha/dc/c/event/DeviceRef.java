package com.honeywell.his.ha.dc.c.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;

/**
 * The type Device ref.
 */
public class DeviceRef {
    private BaseDevice device;

    /**
     * Instantiates a new Device ref.
     *
     * @param device the device
     */
    public DeviceRef(BaseDevice device) {
        // Stores the device as given; null is accepted and returned by getDevice.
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
