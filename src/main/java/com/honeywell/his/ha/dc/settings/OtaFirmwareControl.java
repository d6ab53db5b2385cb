/*
 * Sends a single OTA firmware control command, passed to ModeSetting, and reports every response
 * as a successful read without looking at its bytes.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.ModeSetting;

public class OtaFirmwareControl extends ModeSetting {

    public OtaFirmwareControl() {
        super(CommandCode.OTA_FW_CONTROL);
    }

    /**
     * Always sends the read command with requestBytes, whatever isRead is.
     */
    @Override
    public CommandFrame buildFrame(boolean isRead) {
        return new CommandFrame(readCommand.getCmdValue(), requestBytes, readCommand.getCmdVer());
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        state = SensorState.GET_SUCCESS;
        return state;
    }
}
