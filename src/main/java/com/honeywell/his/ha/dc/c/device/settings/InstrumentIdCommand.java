/*
 * Reads the device's instrument id as a single int from the start of the reply data and keeps it
 * for getInstrumentId.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;

/**
 * Read only: readCommand is also the get command, and buildFrame always sends a read frame
 * whatever readFlag says.
 */
public class InstrumentIdCommand extends AbstractCalCommand
{

    public InstrumentIdCommand()
    {
        this.writeCommand = DeviceCommand.INSTRUMENT_ID_GET;
        this.readCommand = DeviceCommand.INSTRUMENT_ID_GET;
    }

    @Override
    public CommandFrame buildFrame(boolean readFlag)
    {
        return new CommandFrame(this.writeCommand.getCmdValue(), this.requestBytes, this.writeCommand.getCmdVer());
    }

    /**
     * Stays 0 until a get reply is parsed; a non-get reply republishes whatever value is held.
     */
    private int instrumentId;

    @Override
    public SensorState parseResponse(byte[] msg)
    {
        byte[] tmp = ByteUtils.subBytes(msg, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        DeviceCommand cmd = DeviceCommand.fromValue(tmp, true);

        if (cmd.getCmdIndex() == this.writeCommand.getCmdIndex())
        {
            this.params.clear();

            // The id is decoded from TAIL_SIZE by bytesToInt with the flag false, and params stays
            // empty after a get reply.
            this.instrumentId = ByteUtils.bytesToInt(msg, CommandFrame.TAIL_SIZE, false);

            this.state = SensorState.GET_SUCCESS;
        }
        else
        {
            this.changed = false;

            // Any reply whose command index differs from INSTRUMENT_ID_GET lands here and
            // republishes the held id as params[0].
            this.params.clear();
            this.params.add(this.instrumentId);

            this.state = SensorState.SET_SUCCESS;
        }

        return this.state;
    }

    public int getInstrumentId()
    {
        return this.instrumentId;
    }
}
