/*
 * Ties a byte enum setting to the language index get and set command codes, and reads a response's
 * command index through CommandCode.fromValue.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.ByteEnumSetting;

public class LanguageIndexCommand extends ByteEnumSetting {

    public LanguageIndexCommand() {
        super(CommandCode.LANGUAGE_INDEX_GET, CommandCode.LANGUAGE_INDEX_SET);
    }

    @Override
    public int parseCmdIndex(byte[] data) {
        return CommandCode.fromValue(data, true).getCmdIndex();
    }

}
