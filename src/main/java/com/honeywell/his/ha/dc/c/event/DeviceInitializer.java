package com.honeywell.his.ha.dc.c.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;

/**
 * The type Device initializer.
 */
public class DeviceInitializer {

    /**
     * Instantiates a new Device initializer.
     *
     * @param device the device
     */
    public DeviceInitializer(BaseDevice device) {
    }
}
