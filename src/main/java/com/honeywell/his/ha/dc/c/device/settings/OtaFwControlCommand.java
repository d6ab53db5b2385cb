/*
 * Binds the OTA firmware control device command to ModeSetting and adds no behaviour of its own.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.device.command.ModeSetting;

public class OtaFwControlCommand extends ModeSetting {

    public OtaFwControlCommand() {
        super(DeviceCommand.OTA_FW_CONTROL);
    }
}
