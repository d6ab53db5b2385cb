/*
 * Binds the shared string-parameter command to the Wi-Fi MAC get code, and reads a reply's command
 * index through CommandCode.fromValue.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.StringParamCommand;

public class WifiMacCommand extends StringParamCommand {
    public WifiMacCommand() {
        super(CommandCode.WIFI_MAC_GET);
    }

    @Override
    public int parseCmdIndex(byte[] data) {
        return CommandCode.fromValue(data, true).getCmdIndex();
    }
}
