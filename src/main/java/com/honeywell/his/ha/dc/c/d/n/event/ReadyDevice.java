package com.honeywell.his.ha.dc.c.d.n.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;

public class ReadyDevice {
    private BaseDevice mBaseDevice;

    /**
     * Instantiates a new Ready device and marks the device as ready.
     *
     * @param baseDevice the base device
     */
    public ReadyDevice(BaseDevice baseDevice) {
        this.mBaseDevice = baseDevice;
        // Changes the device itself, so a null device throws here.
        this.mBaseDevice.setReady(true);
    }

    /**
     * Gets base device.
     *
     * @return the base device
     */
    public BaseDevice getBaseDevice() {
        return mBaseDevice;
    }

    /**
     * Instantiates a new Ready device without changing the device's ready flag.
     *
     * @param baseDevice the base device
     * @param index      not stored
     */
    public ReadyDevice(BaseDevice baseDevice, int index) {
        this.mBaseDevice = baseDevice;
    }
}
