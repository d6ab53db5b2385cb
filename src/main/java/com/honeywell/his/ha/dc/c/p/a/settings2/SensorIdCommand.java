/*
 * Queries the identity of one sensor, sending its index as the single request byte. It stores the
 * reply's first two bytes in params as Bytes, type id first and format number second. No fields
 * hold them, so callers read params by position, and a non-query response only clears changed.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;

public class SensorIdCommand extends AbstractCalCommand {
    public SensorIdCommand(int sensorIndex) {
        writeCommand = CommandCode.SENSOR_ID;
        requestBytes = new byte[]{(byte)sensorIndex};
    }

    @Override
    public CommandFrame buildFrame(boolean get) {
        if(get){
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes,
                    writeCommand.getCmdVer());
        }
        return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }


    @Override
    public SensorState parseResponse(byte[] data) {
        int cmdIndex = CommandCode.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE,
                CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
        if(cmdIndex == writeCommand.getCmdIndex()){
            params.clear();
            // Both bytes are read directly from the array at TAIL_SIZE and TAIL_SIZE + 1, not
            // through ByteUtils.
            byte typeId = data[CommandFrame.TAIL_SIZE];
            byte formatNumber = data[CommandFrame.TAIL_SIZE + 1];
            params.add(typeId);
            params.add(formatNumber);
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }
}
