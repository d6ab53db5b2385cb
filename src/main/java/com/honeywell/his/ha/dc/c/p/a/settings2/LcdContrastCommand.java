/*
 * Reads and writes a one-byte LCD contrast setting. readCommand holds the set code and
 * writeCommand the get code. buildFrame sends the get code for a read and a one-byte payload under
 * the set code otherwise, and parseResponse uses the get code to tell a get reply from a set
 * acknowledgement. The device value is kept at params index 0 as the baseline that setContrast
 * compares against.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

public class LcdContrastCommand extends AbstractCalCommand {
    private byte contrast = 0;

    public LcdContrastCommand() {
        readCommand = CommandCode.LCD_CONTRAST_SET;
        writeCommand = CommandCode.LCD_CONTRAST_GET;
    }

    @Override
    public CommandFrame buildFrame(boolean isReadMode) {
        if (isReadMode) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }
        // The payload is rebuilt from the current contrast on every write frame.
        payload = new byte[1];
        payload[0] = contrast;
        return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    @Override
    public String[] getOptions() {
        String[] options = new String[1];
        options[0] = String.valueOf(contrast);
        return options;
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        if (CommandCode.fromValue(ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE),
                true).getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            contrast = ByteUtils.readByte(bytes, CommandFrame.TAIL_SIZE);
            params.add(contrast);
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            params.clear();
            params.add(contrast);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void setOptions(String[] options) {
        try {
            // Byte.parseByte rejects text outside -128 to 127, so an option such as "200", or a
            // missing element, is dropped without touching contrast or changed.
            setContrast(Byte.parseByte(options[0]));
        } catch (Exception e) {
            // ignore
        }
    }

    public byte getContrast() {
        return contrast;
    }

    public void setContrast(byte contrast) {
        this.contrast = contrast;
        if (contrast != (byte) params.get(0)) {
            changed = true;
        } else {
            changed = false;
        }
    }

}
