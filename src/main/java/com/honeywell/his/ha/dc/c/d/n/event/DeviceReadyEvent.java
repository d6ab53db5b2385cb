/*
 * Pairs a device with a ready flag, both given at construction. With no setters, neither can
 * change afterwards.
 */
package com.honeywell.his.ha.dc.c.d.n.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;

public class DeviceReadyEvent{
    private boolean ready;

    public BaseDevice getBaseDevice() {
        return baseDevice;
    }

    private BaseDevice baseDevice;
    public boolean isReady( ){
        return ready;
    }

    public DeviceReadyEvent(BaseDevice baseDevice, boolean isReady) {
        this.baseDevice=baseDevice;
        this.ready=isReady;
    }
}
