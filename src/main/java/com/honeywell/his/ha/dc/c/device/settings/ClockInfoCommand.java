/*
 * Clock settings command that reuses DateSetting with the clock-information SET and GET commands
 * and resolves response command indexes from raw frames.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.device.command.DateSetting;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;

public class ClockInfoCommand extends DateSetting {
    public ClockInfoCommand() {
        super(DeviceCommand.CLOCK_INFORMATION_SET, DeviceCommand.CLOCK_INFORMATION_GET);
    }

    @Override
    public int parseCmdIndex(byte[] data) {
        return DeviceCommand.fromValue(data, true).getCmdIndex();
    }
}
