/*
 * Binds the shared Wi-Fi security configuration logic to this device's get and set command codes,
 * and reads a reply's command index through CommandCode.fromValue.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.WifiSecurityConfig;

public class WifiConfigCommand extends WifiSecurityConfig {
    public WifiConfigCommand() {
        super(CommandCode.WIFI_CFG_GET, CommandCode.WIFI_CFG_SET);
    }

    @Override
    public int parseCmdIndex(byte[] data) {
        return CommandCode.fromValue(data, true).getCmdIndex();
    }
}
