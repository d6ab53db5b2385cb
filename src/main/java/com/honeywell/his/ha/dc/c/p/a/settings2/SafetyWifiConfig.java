/*
 * Binds the SAFETY_NEX_WIFI_CFG get and set command codes to CalParamCommand. It reads a reply's
 * command index by decoding the given bytes with CommandCode.fromValue.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.CalParamCommand;

public class SafetyWifiConfig extends CalParamCommand {
    public SafetyWifiConfig() {
        super(CommandCode.SAFETY_NEX_WIFI_CFG_GET, CommandCode.SAFETY_NEX_WIFI_CFG_SET);
    }

    @Override
    public int parseCmdIndex(byte[] bytes) {
        return CommandCode.fromValue(bytes, true).getCmdIndex();
    }
}
