/*
 * Requests a gas table entry from the device and decodes the reply into name, symbol, unit and
 * threshold fields that the getters expose. buildFrame(true) sends writeCommand with the two zero
 * request bytes. parseResponse checks the reply's command index. A get reply is sliced at fixed
 * offsets past CommandFrame.TAIL_SIZE, and any other reply is taken as a set acknowledgement that
 * only clears changed. The getters return null or 0 until a get reply has been parsed.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;

public class GasTableInfoCommand extends AbstractCalCommand
{
    private String gasName;
    private int threshold;
    private String unit;
    private String gasSymbol;

    public GasTableInfoCommand()
    {
        this.writeCommand = DeviceCommand.GAS_TABLE_INFO_GET;
        this.requestBytes = new byte[2];
        this.requestBytes[0] = 0;
        this.requestBytes[1] = 0;
    }

    @Override
    public CommandFrame buildFrame(boolean readFlag)
    {
        if (readFlag)
        {
            return new CommandFrame(this.writeCommand.getCmdValue(), this.requestBytes, this.writeCommand.getCmdVer());
        }
        else
        {
            return new CommandFrame(this.readCommand.getCmdValue(), this.payload, this.readCommand.getCmdVer());
        }
    }

    @Override
    public SensorState parseResponse(byte[] msg)
    {
        // The command code sits right after the header, and comparing its index with
        // writeCommand's tells a get reply from any other reply.
        byte[] tmp = ByteUtils.subBytes(msg, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        DeviceCommand cmd = DeviceCommand.fromValue(tmp, true);

        if (cmd.getCmdIndex() == this.writeCommand.getCmdIndex())
        {
            // params is emptied and nothing is added back, so this command keeps no baseline for
            // change tracking.
            this.params.clear();

            // Name and symbol are two adjacent 12-byte fields, at TAIL_SIZE + 7 and TAIL_SIZE +
            // 19.
            this.gasName = ByteUtils.bytesToString(ByteUtils.subBytes(msg, CommandFrame.TAIL_SIZE + 7, 12));
            this.gasSymbol = ByteUtils.bytesToString(ByteUtils.subBytes(msg, CommandFrame.TAIL_SIZE + 19, 12));

            int dataIndex = CommandFrame.TAIL_SIZE;

            // The byte just before the data start picks the unit encoding: 0x01 means an int at
            // offset 35, rendered as decimal text; anything else means two bytes at offset 49.
            if (msg[dataIndex - 1] == 0x01)
            {
                this.unit = String.valueOf(ByteUtils.readInt(msg, dataIndex + 35, true));
            }
            else
            {
                // The two bytes are reversed below by an in-place XOR swap. For {0x12, 0x34}, the
                // first step gives 0x26, and the array ends as {0x34, 0x12}.
                byte[] bd = ByteUtils.subBytes(msg, dataIndex + 49, 2);

                // swap the two bytes
                bd[0] ^= bd[1];
                bd[1] ^= bd[0];
                bd[0] ^= bd[1];

                this.unit = ByteUtils.formatBytes(bd, "", true);
            }
            // The threshold is read from the same offset whichever unit encoding was used.
            this.threshold = ByteUtils.readInt(msg, CommandFrame.TAIL_SIZE + 37, true);

            this.state = SensorState.GET_SUCCESS;
        }
        else
        {
            this.changed = false;

            this.state = SensorState.SET_SUCCESS;
        }

        return this.state;
    }

    public String getGasName()
    {
        return this.gasName;
    }

    public int getThreshold()
    {
        return this.threshold;
    }

    public String getUnit()
    {
        return this.unit;
    }

    public String getGasSymbol()
    {
        return this.gasSymbol;
    }
}
