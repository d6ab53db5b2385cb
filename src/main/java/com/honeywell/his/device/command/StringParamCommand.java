/*
 * Reads a 12-byte text value and keeps it both as text and as the snapshot in params[0]. A
 * response carrying writeCommand's index is decoded this way, and any other response counts as a
 * completed set, which clears changed and copies the text into params again.
 */
package com.honeywell.his.device.command;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

public abstract class StringParamCommand extends CommandSetting {
    private String text;

    public StringParamCommand(Command getCmd) {
        writeCommand = getCmd;
    }

    @Override
    public CommandFrame buildFrame(boolean forGet) {
        if (forGet) {
            // A get sends requestBytes with writeCommand, and a set sends payload with
            // readCommand.
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public SensorState parseResponse(byte[] sensorData) {
        byte[] addressBytes = ByteUtils.subBytes(sensorData,
                CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        int commandIndex = parseCmdIndex(addressBytes);

        if (commandIndex == writeCommand.getCmdIndex()) {
            params.clear();

            // All 12 bytes are decoded with the platform default charset and no trimming, so zero
            // padding remains as characters in the text.
            byte[] textBytes = ByteUtils.subBytes(sensorData, CommandFrame.TAIL_SIZE, 12);
            params.add(new String(textBytes));

            text = new String(textBytes);

            state = SensorState.GET_SUCCESS;
        } else {
            // Reports the text from an earlier read response, if one has arrived.
            changed = false;
            params.clear();
            if (text != null) {
                params.add(new String(text));
            }
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    public String getText() {
        return text;
    }
}
