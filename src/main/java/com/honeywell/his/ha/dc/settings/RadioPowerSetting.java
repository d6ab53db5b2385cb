/*
 * Tracks a radio power byte and an on/off flag for the device. parseResponse records the device's
 * enabled flag in params[0]. setEnabled compares edits against that flag to set changed, and
 * revertItem restores it. A request frame sends power and the flag as two bytes, and a respond
 * frame sends power alone. power is set only through setPower and does not affect changed.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;

public class RadioPowerSetting extends AbstractCalCommand {
    protected byte power = 0;
    protected boolean enabled;

    public RadioPowerSetting() {
        this.readCommand = CommandCode.RADIO_POWER_SET;
        this.writeCommand = CommandCode.RADIO_POWER_GET;
        // requestBytes is sized here because the respond branch of buildFrame writes into it.
        requestBytes = new byte[1];
        payload = new byte[2];
    }

    @Override
    public CommandFrame buildFrame(boolean isRespond) {
        CommandFrame commandFrame;
        if(isRespond) {
            // A response body is the single power byte, overwriting whatever requestBytes held.
            requestBytes[0] = power;
            commandFrame = new CommandFrame(writeCommand.getCmdValue(),
                   requestBytes, writeCommand.getCmdVer());
        } else {
            payload[0] = power;
            // The flag goes out as 1 or 0 after the power byte, e.g. power 5 with enabled true
            // gives {5, 1}.
            payload[1] = enabled?(byte)1:(byte)0;
            commandFrame = new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
        return commandFrame;
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        int cmdIndex = CommandCode.fromValue(ByteUtils.subBytes(response, CommandFrame.HEADER_SIZE,
                CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
        if (cmdIndex == writeCommand.getCmdIndex()) {
            params.clear();
            // Only a value above zero at offset TAIL_SIZE counts as enabled.
            enabled = ByteUtils.byteAt(response, CommandFrame.TAIL_SIZE) > 0;
            params.add(enabled);
            state = SensorState.GET_SUCCESS;
        } else {
            // Any other code is a set acknowledgement, so the current flag becomes the device
            // baseline.
            changed = false;
            params.clear();
            params.add(enabled);
            state = SensorState.SET_SUCCESS;
        }

        return state;
    }

    @Override
    public void revertItem(int index) {
        this.setEnabled((boolean)params.get(0));
    }

    public void setPower(byte value) { this.power = value;}

    /**
     * changed follows whether the flag differs from params[0], which must already hold a Boolean.
     */
    public void setEnabled(boolean enabled) { this.enabled = enabled;
        boolean deviceEnabled = (boolean)params.get(0);
        if ( this.enabled != deviceEnabled) {
            changed = true;
        } else {
            changed = false;
        }

    }
}
