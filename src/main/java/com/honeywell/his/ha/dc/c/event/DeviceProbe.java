package com.honeywell.his.ha.dc.c.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;

/**
 * The type Device probe.
 */
public class DeviceProbe {


    /**
     * Instantiates a new Device probe.
     *
     * @param device the device
     */
    public DeviceProbe(BaseDevice device) {
        // The class has no fields; construction only runs Object's constructor.
        super();
    }
}
