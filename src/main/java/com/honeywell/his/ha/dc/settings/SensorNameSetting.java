/*
 * Reads the name of one sensor. The isWrite frame sends writeCommand with the sensor index as its
 * body, and a reply whose command index matches writeCommand is decoded into a string stored as
 * params[0].
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;

public class SensorNameSetting extends AbstractCalCommand {


    /**
     * Only the low eight bits of the index are kept.
     */
    public SensorNameSetting(int index) {
        writeCommand = CommandCode.SENSOR_NAME;
        requestBytes = new byte[]{(byte) index};
    }

    @Override
    public CommandFrame buildFrame(boolean isWrite) {
        if (isWrite) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }
        return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        CommandCode commandCode = CommandCode.fromValue(ByteUtils.subBytes(bytes,
                CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (commandCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();

            // The name length is the length field read at ADDRESS_SIZE minus 6, so a field of 16
            // yields 10 name bytes starting at TAIL_SIZE.
            int len = ByteUtils.readLength(bytes, CommandFrame.ADDRESS_SIZE, false) - 6;
            String name = ByteUtils.decodeString(ByteUtils.subBytes(bytes, CommandFrame.TAIL_SIZE, len));

            params.add(name);
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }
}
