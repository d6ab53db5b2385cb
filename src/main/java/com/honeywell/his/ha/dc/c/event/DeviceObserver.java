package com.honeywell.his.ha.dc.c.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;

/**
 * The type Device observer.
 */
public class DeviceObserver {
    /**
     * Instantiates a new Device observer.
     *
     * @param device the device
     */
    public DeviceObserver(BaseDevice device) {
    }
}
