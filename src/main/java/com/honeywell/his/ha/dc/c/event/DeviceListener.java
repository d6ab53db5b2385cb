package com.honeywell.his.ha.dc.c.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;

/**
 * The type Device listener.
 */
public class DeviceListener {
    /**
     * Instantiates a new Device listener.
     *
     * @param device the device
     */
    public DeviceListener(BaseDevice device) {
        // No fields are kept; instances carry only their type.
        super();
    }

}
