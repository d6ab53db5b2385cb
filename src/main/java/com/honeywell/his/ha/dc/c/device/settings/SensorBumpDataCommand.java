/*
 * Requests one bump-data record by index and decodes its timestamp into year offset, month, day,
 * hour and minute bytes. buildFrame(true) sends writeCommand with the index as the single request
 * byte. A get reply fills the five fields, which formatDate turns into display text. Other replies
 * only clear changed and report SET_SUCCESS.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;

public class SensorBumpDataCommand extends AbstractCalCommand
{
    private byte yearOffset;
    private byte month;
    private byte day;
    private byte hour;
    private byte minute;

    public SensorBumpDataCommand(int index)
    {
        writeCommand = DeviceCommand.SENSOR_BUMP_DATA_GET;

        requestBytes = new byte[1];
        // The index is cut to one byte, so 300 is sent as 44.
        requestBytes[0] = (byte) index;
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
            // params is cleared and not refilled, so this command keeps no baseline.
            this.params.clear();

            // The first data byte is read and discarded; the timestamp starts one byte later.
            ByteUtils.byteAt(msg, CommandFrame.TAIL_SIZE);

            this.yearOffset = ByteUtils.byteAt(msg, CommandFrame.TAIL_SIZE + 1);
            this.month = ByteUtils.byteAt(msg, CommandFrame.TAIL_SIZE + 2);
            this.day = ByteUtils.byteAt(msg, CommandFrame.TAIL_SIZE + 3);
            this.hour = ByteUtils.byteAt(msg, CommandFrame.TAIL_SIZE + 4);
            this.minute = ByteUtils.byteAt(msg, CommandFrame.TAIL_SIZE + 5);

            this.state = SensorState.GET_SUCCESS;
        }
        else
        {
            this.changed = false;
            this.state = SensorState.SET_SUCCESS;
        }

        return this.state;
    }

    public byte getDay()
    {
        return day;
    }

    public byte getHour()
    {
        return hour;
    }

    public byte getMinute()
    {
        return minute;
    }

    public byte getMonth()
    {
        return month;
    }

    public byte getYearOffset()
    {
        return yearOffset;
    }

    /**
     * Before any reply, all fields are 0, which does not match the marker, so the zeros are
     * formatted like a real timestamp.
     */
    public String formatDate()
    {
        // all fields set to 11 mean no bump data
        if (this.yearOffset == 11 && this.month == 11 && this.day == 11 && this.hour == 11 && this.minute == 11)
        {
            return "N/A";
        }
        else
        {
            StringBuilder sb = new StringBuilder();

            // Fields print without zero padding, so hour 9 and minute 5 give "9:5", followed by
            // the month abbreviation, the day and the year.
            sb.append(String.valueOf(getHour()));
            sb.append(":");
            sb.append(String.valueOf(getMinute()));
            sb.append(" ");
            sb.append(DateUtils.getMonthAbbr(getMonth()));
            sb.append(" ");
            sb.append(String.valueOf(getDay()));
            sb.append(" ");
            // yearOffset is a signed byte, so raw values above 127 are negative before 2000 is
            // added.
            sb.append(String.valueOf(getYearOffset() + 2000));

            return sb.toString();
        }
    }
}
