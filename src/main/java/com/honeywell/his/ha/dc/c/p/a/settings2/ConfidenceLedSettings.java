/*
 * Holds a confidence LED on/off flag and a level byte and compares them against a snapshot in
 * params, with the flag at index 0 and the level at index 1. parseResponse refreshes that snapshot
 * after a read or a set. buildFrame(true) sends the GET code with requestBytes, and
 * buildFrame(false) sends the two-byte payload with the SET code. The setters recompute changed
 * through updateDirty, which needs params filled first.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.c.j.settings.StartupMode;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;

public class ConfidenceLedSettings extends AbstractCalCommand {
    private boolean enabled = false;
    /**
     * level is a byte, so its boxed snapshot entry is a Byte, which updateDirty casts back.
     */
    private byte    level   = 0;

    public ConfidenceLedSettings() {
        readCommand     = CommandCode.CONFIDENCE_LED_SET;
        writeCommand    = CommandCode.CONFIDENCE_LED_GET;
        payload         = new byte[2];
    }

    private void updateDirty() {
        boolean oldEnabled = (Boolean)params.get(0);
        byte    oldLevel   = (Byte)params.get(1);

        changed = !(enabled == oldEnabled && level == oldLevel);
    }

    @Override
    public CommandFrame buildFrame(boolean isSet) {
        if (isSet) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }
        else {
            payload[0] = (byte) (enabled ? 1 : 0);
            payload[1] = level;

            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public String[] getOptions() {
        return new String[] {
                        enabled ? "1" : "0",
                        String.valueOf(level)};
    }

    @Override
    public SensorState parseResponse(byte [] data) {
        boolean isSuccess;
        int     commandIndex            = CommandCode.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
        int     getCommandIndex         = writeCommand.getCmdIndex();

        isSuccess = commandIndex == getCommandIndex;

        if (isSuccess) {
            params.clear();

            // Only a byte of exactly 1 counts as enabled; any other value reads as off.
            enabled = ByteUtils.readByte(data, CommandFrame.TAIL_SIZE) == 1;
            params.add(enabled);

            level = ByteUtils.readByte(data, CommandFrame.TAIL_SIZE + 1);
            params.add(level);

            state   = SensorState.GET_SUCCESS;
        }
        else {
            // A reply with any other command is taken as the acknowledgment of a set, so the
            // current values become the snapshot.
            changed = false;

            params.clear();
            params.add(enabled);
            params.add(level);

            state   = SensorState.SET_SUCCESS;
        }

        return state;
    }

    @Override
    public void setOptions(String[] options) {
        // setLevel runs updateDirty before enabled and level are overwritten from options, and the
        // startup-mode level is replaced once options[1] parses. If that parse fails, the
        // exception is swallowed, leaving the startup-mode level and the new flag in place without
        // a final updateDirty.
        try {
            // level from the startup mode key
            setLevel(StartupMode.fromKey(options[0]).getByteValue());

            // set enabled value
            enabled = options[0].equals("1");

            // set up level
            level = Byte.parseByte(options[1]);

            updateDirty();
        } catch(Exception ignore) {
        }
    }

    public byte getLevel() {
        return level;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLevel(byte level) {
        this.level = level;
        updateDirty();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateDirty();
    }
}
