/*
 * Wraps a one-byte calibration reference index as an IndexSetting tied to the CAL_REFERENCE_INDEX
 * get and set codes, decoding raw command bytes through CommandCode.fromValue.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.IndexSetting;

public class CalReferenceIndexSetting extends IndexSetting {
    public CalReferenceIndexSetting(byte value) {
        super(CommandCode.CAL_REFERENCE_INDEX_GET, CommandCode.CAL_REFERENCE_INDEX_SET, value);

    }

    @Override
    protected Command buildCommand(byte[] data, boolean isRespond) {
        return CommandCode.fromValue(data, isRespond);
    }
}
