package com.honeywell.his.ha.dc.c.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;

/**
 * The type Address label.
 */
public class AddressLabel {
    private BaseDevice device;

    /**
     * Instantiates a new Address label.
     *
     * @param device the device
     */
    public AddressLabel(BaseDevice device) {
        this.device = device;
    }

    /**
     * Gets address.
     *
     * @return the address
     */
    public String getAddress() {
        // A null device gives an empty string rather than throwing; otherwise the device's address
        // is returned.
        return device == null ? "" : device.getAddress();
    }
}
