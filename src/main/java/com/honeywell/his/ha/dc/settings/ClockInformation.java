/*
 * Ties the clock-information set and get command codes to the inherited DateSetting behaviour, and
 * finds a reply's command index by looking up a command code from the received bytes.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.DateSetting;

public class ClockInformation extends DateSetting {
    public ClockInformation() {
        super(CommandCode.CLOCK_INFORMATION_SET, CommandCode.CLOCK_INFORMATION_GET);
    }

    @Override
    public int parseCmdIndex(byte[] recvBytes) {
        return CommandCode.fromValue(recvBytes, true).getCmdIndex();
    }
}
