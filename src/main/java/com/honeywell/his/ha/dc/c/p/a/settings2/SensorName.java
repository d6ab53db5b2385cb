/*
 * Requests the name of one sensor by its index; on a get reply it decodes the name text into
 * params index 0, and any other reply only marks a set as done.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

public class SensorName extends AbstractCalCommand {
    @Override
    public CommandFrame buildFrame(boolean isGet) {

        if (isGet) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    /**
     * The index is narrowed to a byte for the single request byte, so only its low eight bits are
     * sent; 258 goes out as 2.
     */
    public SensorName(int index) {
        writeCommand = CommandCode.SENSOR_NAME;
        requestBytes = new byte[]{(byte) index};
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        //从字节流取命令
        byte[] cmdNum = ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode code = CommandCode.fromValue(cmdNum, true);
        if (code.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            //长度字段减6
            int totalLength = ByteUtils.readShort(data, CommandFrame.ADDRESS_SIZE, false) - 6;
            byte[] nameBytes = ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE,totalLength );
            String name = ByteUtils.readString(nameBytes);
            params.add(name);
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }
}
