/*
 * Reads a two-byte value for one sensor. The isWrite frame sends writeCommand with the sensor id
 * as its only body byte, and a matching reply stores the bytes at TAIL_SIZE and TAIL_SIZE + 1 in
 * params.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;

public class SensorIdSetting extends AbstractCalCommand {

    public SensorIdSetting(int id) {
        writeCommand = CommandCode.SENSOR_ID;
        // Only the low eight bits of id are kept, so 300 is sent as 44.
        requestBytes = new byte[]{(byte) id};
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
            // These are plain array reads, so they throw if the reply ends before these two bytes.
            byte v1 = bytes[CommandFrame.TAIL_SIZE];
            byte v2 = bytes[CommandFrame.TAIL_SIZE + 1];

            params.add(v1);
            params.add(v2);
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }
}
