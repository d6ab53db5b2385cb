/*
 * Ties a byte array setting to the language list get code only, reading a response's command index
 * the same way as the language index setting.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.ByteArraySetting;

public class LanguageListCommand extends ByteArraySetting {

    public LanguageListCommand() {
        super(CommandCode.LANGUAGE_LIST_GET);
    }

    @Override
    public int parseCmdIndex(byte[] data) {
        return CommandCode.fromValue(data, true).getCmdIndex();
    }

}
