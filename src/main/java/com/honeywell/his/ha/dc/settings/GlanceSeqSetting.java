/*
 * Binds the glance sequence get and set command codes to ByteListSetting, which does the list
 * handling; parseCmdIndex maps raw reply bytes to a command index.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.ByteListSetting;

public class GlanceSeqSetting extends ByteListSetting {

    public GlanceSeqSetting() {
        super(CommandCode.GLANCE_SEQ_GET, CommandCode.GLANCE_SEQ_SET);
    }

    @Override
    public int parseCmdIndex(byte[] bytes) {
        return CommandCode.fromValue(bytes, true).getCmdIndex();
    }

}
