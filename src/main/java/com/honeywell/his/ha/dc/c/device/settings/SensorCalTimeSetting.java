/*
 * Requests the calibration times of one sensor for a given calibration type. It only reads, so
 * buildFrame sends the same GET frame whatever get is. parseResponse turns the reply into a list
 * of shorts that getValues returns.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import java.util.ArrayList;
import java.util.List;

/**
 * Device calibration parameter 'SENSOR_CAL_TIME_TYPE's available value command
 * <p/>
 * Request to get the sensor calibration time
 */
public class SensorCalTimeSetting extends AbstractCalCommand
{
    /**
     * Cleared and refilled on each matching reply; getValues hands out this same list rather than
     * a copy.
     */
    List<Short> values = new ArrayList<>();

    public SensorCalTimeSetting(int sensorIndex, byte calType)
    {
        writeCommand = DeviceCommand.SENSOR_CAL_TIME_TYPE;
        requestBytes = new byte[]{(byte) sensorIndex, calType};
    }

    @Override
    public SensorState parseResponse(byte[] returnValue)
    {
        DeviceCommand dc = DeviceCommand.fromValue(ByteUtils.subBytes(returnValue, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (dc.getCmdIndex() == writeCommand.getCmdIndex())
        {
            params.clear();
            values.clear();

            // The short read at ADDRESS_SIZE, less 6, gives the number of bytes taken from
            // TAIL_SIZE onward.
            int returnPayLoadLength = ByteUtils.bytesToShort(returnValue, CommandFrame.ADDRESS_SIZE, false) - 6;
            byte[] timesBytes = ByteUtils.subBytes(returnValue, CommandFrame.TAIL_SIZE, returnPayLoadLength);

            // Each two bytes give one value, so 10 bytes yield 5 values, an odd last byte is
            // dropped, and a read length of 6 yields none.
            for(int i = 0; i < returnPayLoadLength/2; i++)
            {
                values.add(ByteUtils.bytesToShort(timesBytes, i*2, false));
            }

            state = SensorState.GET_SUCCESS;
        }

        // A reply to another command changes nothing and returns the state left from before.
        return state;
    }

    @Override
    public CommandFrame buildFrame(boolean get)
    {
        return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
    }

    public List<Short> getValues()
    {
        return values;
    }


}
