package com.honeywell.his.ha.dc.c.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;

public class AddressDisplay {
    private BaseDevice device;

    /**
     * Instantiates a new Address display.
     *
     * @param device the device
     */
    public AddressDisplay(BaseDevice device) {
        this.device = device;
    }


    /**
     * Gets address.
     *
     * @return the address
     */
    public String getAddress() {
        // Returns an empty string for a null device, so callers need not check the device first.
        return device == null ? "" : device.getAddress();
    }
}
