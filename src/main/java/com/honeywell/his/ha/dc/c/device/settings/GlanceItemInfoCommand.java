package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;

public class GlanceItemInfoCommand extends AbstractCalCommand
{

    private byte itemIndex;
    private byte status;
    private boolean flag;
    private String itemName;

    public GlanceItemInfoCommand(byte index)
    {
        this.writeCommand = DeviceCommand.GLANCE_ITEM_INFO_GET;
        this.itemIndex = index;
        this.requestBytes = new byte[1];
        this.requestBytes[0] = itemIndex;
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
        byte[] tmp = ByteUtils.subBytes(msg, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        DeviceCommand cmd = DeviceCommand.fromValue(tmp, true);

        if (cmd.getCmdIndex() == this.writeCommand.getCmdIndex())
        {
            this.params.clear();

            this.status = ByteUtils.byteAt(msg, CommandFrame.TAIL_SIZE);
            this.params.add(this.status);

            if (this.status == 1)
            {
                this.flag = ByteUtils.byteAt(msg, CommandFrame.TAIL_SIZE + 1) == 1;

                byte[] nameData = ByteUtils.subBytes(msg, CommandFrame.TAIL_SIZE + 2, 40);
                int i, nameLength = nameData.length;

                // name length up to the first zero byte, the whole buffer if there is none
                for (i = 0; i < nameData.length; i++)
                {
                    if (nameData[i] == '\u0000')
                    {
                        nameLength = i;
                        break;
                    }
                }

                byte[] dstName = new byte[nameLength];

                System.arraycopy(nameData, 0, dstName, 0, nameLength);

                this.itemName = ByteUtils.bytesToString(dstName);

                this.params.add(this.flag);
                this.params.add(this.itemName);
            }

            this.state = SensorState.GET_SUCCESS;
        }
        else
        {
            this.changed = false;
            this.state = SensorState.SET_SUCCESS;
        }

        return this.state;
    }

    public byte getItemIndex()
    {
        return this.itemIndex;
    }

    public String getItemName()
    {
        return this.itemName;
    }

    public boolean getFlag()
    {
        return this.flag;
    }
}
