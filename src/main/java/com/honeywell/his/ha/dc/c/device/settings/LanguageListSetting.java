package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.device.command.ByteArraySetting;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;

/**
 * Device calibration parameter 'LANGUAGE_LIST's available value command
 */
public class LanguageListSetting extends ByteArraySetting
{


    public LanguageListSetting()
    {
        super(DeviceCommand.LANGUAGE_LIST_GET);
    }


    @Override
    public int parseCmdIndex(byte[] returnData)
    {
        // The whole returnData is resolved to a command, not a slice taken at HEADER_SIZE.
        DeviceCommand dc = DeviceCommand.fromValue(returnData, true);
        return dc.getCmdIndex();
    }
}
