/*
 * Requests reference gas data for one tube and gas index as a multi-packet read, using CommandCode
 * to turn each packet buffer into a command.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.device.command.MultiPacketSetting;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.command.Command;

public class CalReferenceGasSetting extends MultiPacketSetting {
    public CalReferenceGasSetting(byte tubeId, byte gasIndex) {
        super(CommandCode.CAL_REFERENCE_GET,tubeId,gasIndex);
    }
    @Override
    protected Command buildCommand(byte[] buffer,boolean isResponse) {
        return CommandCode.fromValue(buffer,isResponse);
    }
}
