package com.honeywell.his.ha.dc.c.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;

public class ReadyStateHolder {
    private BaseDevice device;
    /**
     * Instantiates a new Ready state holder and marks the device as not ready.
     *
     * @param device the device
     */
    public ReadyStateHolder(BaseDevice device) {
        this.device = device;
        // Creating a holder resets the device to not ready; a null device throws
        // NullPointerException here.
        this.device.setReady(false);
    }

    /**
     * Gets device.
     *
     * @return the device
     */
    public BaseDevice getDevice() {
        return device;
    }
}
