package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.device.command.ByteEnumSetting;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;

/**
 * Device calibration parameter 'LANGUAGE_INDEX's command
 */
public class LanguageIndexSetting extends ByteEnumSetting
{


    public LanguageIndexSetting()
    {
        super(DeviceCommand.LANGUAGE_INDEX_GET, DeviceCommand.LANGUAGE_INDEX_SET);
    }


    @Override
    public int parseCmdIndex(byte[] returnData)
    {
        // returnData holds only the command bytes: ByteEnumSetting.parseResponse cuts them out at
        // HEADER_SIZE and ADDRESS_SIZE first.
        DeviceCommand dc = DeviceCommand.fromValue(returnData, true);
        return dc.getCmdIndex();
    }
}
