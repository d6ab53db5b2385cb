package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.device.command.WifiSecurityConfig;

/**
 * The type Wifi config item.
 */
public class WifiConfigItem extends WifiSecurityConfig {
    /**
     * Instantiates a new Wifi config item.
     */
    public WifiConfigItem() {
        // Passes the GET command first and the SET command second.
        super(DeviceCommand.WIFI_CFG_GET, DeviceCommand.WIFI_CFG_SET);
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
        // The whole received array goes to fromValue, not a sub-range at CommandFrame.HEADER_SIZE
        // as in the AbstractCalCommand settings.
        return DeviceCommand.fromValue(receivedBytes, true).getCmdIndex();
    }
}
