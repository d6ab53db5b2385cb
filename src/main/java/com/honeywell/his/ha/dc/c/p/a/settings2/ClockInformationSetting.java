/*
 * Clock setting that reuses the date-setting command with the clock set and get codes, finding a
 * reply's command from the whole response.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.DateSetting;

/**
 * 时钟设置
 *
 */
public class ClockInformationSetting extends DateSetting{

    public ClockInformationSetting() {
        super(CommandCode.CLOCK_INFORMATION_SET, CommandCode.CLOCK_INFORMATION_GET);
    }

    /**
     * The whole response, not a header slice as in the other settings, goes to
     * CommandCode.fromValue to identify the reply.
     */
    @Override
    public int parseCmdIndex(byte[] response){
        return CommandCode.fromValue(response, true).getCmdIndex();
    }
}
