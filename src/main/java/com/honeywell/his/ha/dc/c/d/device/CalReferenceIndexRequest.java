/*
 * Reads a single gas index from the device by sending a one-byte zero payload and taking the byte
 * at TAIL_SIZE from a reply that must be exactly 11 bytes long; any other length gives GET_FAILED.
 */
package com.honeywell.his.ha.dc.c.d.device;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

public class CalReferenceIndexRequest extends AbstractCalCommand {
    private byte gasIndex;

    public CalReferenceIndexRequest() {
        super();
        this.writeCommand = CommandType.CAL_REFERENCE_INDEX_GET;
        requestBytes = new byte[]{0};
    }

    @Override
    public CommandFrame buildFrame(boolean write) {
        // The write flag is ignored; the frame is the same every time.
        return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        if (response == null || response.length != 11) {
            return SensorState.GET_FAILED;
        }
        gasIndex = response[CommandFrame.TAIL_SIZE];
        return SensorState.GET_SUCCESS;
    }

    public byte getGasIndex() {
        return gasIndex;
    }
}
