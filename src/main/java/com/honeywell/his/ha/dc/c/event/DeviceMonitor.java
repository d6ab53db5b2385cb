package com.honeywell.his.ha.dc.c.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;

/**
 * The type Device monitor.
 */
public class DeviceMonitor {
    /**
     * Instantiates a new Device monitor.
     *
     * @param device the device
     */
    public DeviceMonitor(BaseDevice device) {
    }
}
