package com.honeywell.his.ha.dc.c.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;

public class DeviceHolder {
    private BaseDevice device;
    /**
     * Instantiates a new Device holder.
     *
     * @param device the device
     */
    public DeviceHolder(BaseDevice device) {
        // The reference is kept as given; null passes through to getDevice unchanged.
        this.device = device;
    }

    /**
     * Gets the device.
     *
     * @return the device
     */
    public BaseDevice getDevice(){
        return device;
    }
}
