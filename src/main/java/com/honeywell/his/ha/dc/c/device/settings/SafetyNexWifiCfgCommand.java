/*
 * Hands the SAFETY_NEX_WIFI_CFG get and set commands to CalParamCommand and finds a command index
 * by passing the given bytes straight to DeviceCommand.fromValue, with no header slicing.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.device.command.CalParamCommand;

public class SafetyNexWifiCfgCommand extends CalParamCommand
{
    public SafetyNexWifiCfgCommand()
    {
        super(DeviceCommand.SAFETY_NEX_WIFI_CFG_GET, DeviceCommand.SAFETY_NEX_WIFI_CFG_SET);
    }

    @Override
    public int parseCmdIndex(byte[] frame)
    {
        DeviceCommand cmd = DeviceCommand.fromValue(frame, true);

        return cmd.getCmdIndex();
    }
}
