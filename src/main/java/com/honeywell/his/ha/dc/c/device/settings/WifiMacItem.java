package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.device.command.StringParamCommand;

/**
 * The type Wifi mac item.
 */
public class WifiMacItem extends StringParamCommand {
    /**
     * Instantiates a new Wifi mac item.
     */
    public WifiMacItem() {
        super(DeviceCommand.WIFI_MAC_GET);
    }

    /**
     * Parse cmd index int.
     *
     * @param receivedBytes the received bytes
     *
     * @return the int
     */
    @Override
    public int parseCmdIndex(final byte[] receivedBytes) {
        return DeviceCommand.fromValue(receivedBytes, true).getCmdIndex();
    }
}
