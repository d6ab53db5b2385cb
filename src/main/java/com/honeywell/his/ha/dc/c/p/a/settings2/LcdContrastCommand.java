package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.core.model.sensor.CommandResult;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

/**
 * Holds one contrast byte. params.get(0) is the value last read from or set on the device.
 */
public class LcdContrastCommand extends AbstractCalCommand {
    private byte contrast = 0;

    public LcdContrastCommand() {
        readCommand = CommandCode.LCD_CONTRAST_SET;
        writeCommand = CommandCode.LCD_CONTRAST_GET;
    }

    @Override
    public CommandFrame assembleCommand(boolean isReadMode) {
        if (isReadMode) {
            return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
        }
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
    public CommandResult parseResponse(byte[] bytes) {
        if (CommandCode.fromValue(ByteUtils.subBytes(bytes, CommandFrame.CMD_OFFSET, CommandFrame.CMD_LENGTH),
                true).getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // The contrast is the single byte at the data offset.
            contrast = ByteUtils.readByte(bytes, CommandFrame.DATA_OFFSET);
            params.add(contrast);
            result = CommandResult.GET_SUCCESS;
        } else {
            changed = false;
            params.clear();
            params.add(contrast);
            result = CommandResult.SET_SUCCESS;
        }
        return result;
    }

    @Override
    public void setOptions(String[] options) {
        // A missing or unparsable option leaves the contrast unchanged.
        try {
            setContrast(Byte.parseByte(options[0]));
        } catch (Exception e) {
            // ignore
        }
    }

    public byte getContrast() {
        return contrast;
    }

    /**
     * params.get(0) must already exist, so a parseResponse call has to come first.
     */
    public void setContrast(byte contrast) {
        this.contrast = contrast;
        if (contrast != (byte) params.get(0)) {
            changed = true;
        } else {
            changed = false;
        }
    }

}
