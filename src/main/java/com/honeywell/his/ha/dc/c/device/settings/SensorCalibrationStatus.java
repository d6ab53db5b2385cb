/*
 * Reads one sensor's calibration status: an enabled flag, a sensor id and a five-byte timestamp.
 * Only the GET side is prepared here: buildFrame(true) sends the sensor index, and parseResponse
 * unpacks six bytes from TAIL_SIZE. formatTimestamp turns the stored fields into text. params
 * receives only enabled and sensorId, so the timestamp is kept in the fields alone.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

/**
 * Calibration Status
 */
public class SensorCalibrationStatus extends AbstractCalCommand
{
    private boolean enabled;
    private byte sensorId;
    private byte yearOffset;    //add 2000 to calculate year
    private byte month;
    private byte day;
    private byte hour;
    private byte minute;


    public SensorCalibrationStatus(int sensorIndex)
    {
        writeCommand = DeviceCommand.SENSOR_CALIBRATION_GET;
        requestBytes = new byte[]{(byte) sensorIndex};
    }

    @Override
    public CommandFrame buildFrame(boolean get)
    {
        if (get)
        {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }
        else
        {
            return new CommandFrame(readCommand.getCmdValue(), this.payload, readCommand.getCmdVer());
        }
    }

    @Override
    public SensorState parseResponse(byte[] returnPayLoad)
    {
        DeviceCommand dc = DeviceCommand.fromValue(ByteUtils.subBytes(returnPayLoad, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        // Only a reply to the GET command is unpacked; any other reply keeps every stored field.
        if (dc.getCmdIndex() == writeCommand.getCmdIndex())
        {
            params.clear();

            byte value = ByteUtils.getByte(returnPayLoad, CommandFrame.TAIL_SIZE);
            // Bit 7 of the first byte is the enabled flag and its low four bits are the sensor id;
            // for example, 0x83 gives enabled true and id 3. The byte widens with its sign, but &
            // 0x80 still yields 128 for such a value, so the test holds.
            enabled = ((value & 0x80) > 0);
            sensorId = (byte)(value & 0x0f);
            // The five timestamp bytes follow in order: year offset, month, day, hour, minute.
            yearOffset = ByteUtils.getByte(returnPayLoad, CommandFrame.TAIL_SIZE + 1);
            month = ByteUtils.getByte(returnPayLoad, CommandFrame.TAIL_SIZE + 2);
            day = ByteUtils.getByte(returnPayLoad, CommandFrame.TAIL_SIZE + 3);
            hour = ByteUtils.getByte(returnPayLoad, CommandFrame.TAIL_SIZE + 4);
            minute = ByteUtils.getByte(returnPayLoad, CommandFrame.TAIL_SIZE + 5);

            // add parameters
            params.add(enabled);
            params.add(sensorId);

            state = SensorState.GET_SUCCESS;
        }
        else
        {
            // The stored flag and id are posted back into params unchanged, and changed is
            // cleared.
            changed = false;
            params.clear();
            params.add(enabled);
            params.add(sensorId);
            state = SensorState.SET_SUCCESS;
        }
        return state;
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

    public String formatTimestamp()
    {
        // When all five fields equal 11, the text is "N/A".
        if(yearOffset == 11 && month == 11 && day == 11 && hour == 11 && minute == 11)
        {
            return "N/A";
        }
        // Fields print without padding: hour 9, minute 5, month 3, day 14 and offset 24 give "9:5
        // ", then the name DateUtils.getMonthName returns for 3, then " 14 2024". The fields are
        // signed bytes, so values above 127 print as negatives.
        return String.valueOf(getHour()) + ":" + String.valueOf(getMinute()) + " " + DateUtils.getMonthName(getMonth()) + " " + String.valueOf(getDay()) + " " + String.valueOf(getYearOffset() + 2000);
    }
}
