/*
 * Reads and writes one sensor's calibration type as a single byte. The GET request is the sensor
 * index followed by 1, and parseResponse stores the byte at TAIL_SIZE both as calType and as the
 * device value in params. A SET sends the sensor index and the local calType. Any reply not to the
 * GET command confirms it by copying calType into params and clearing changed.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import java.util.List;

/**
 * Device calibration parameter 'SENSOR_CAL_TYPE's available value command
 */
public class SensorCalTypeSetting extends AbstractCalCommand
{

    /**
     * Local value that a SET sends, while params.get(0) holds the device's value.
     */
    private byte calType;
    private int sensorIndex;

    public SensorCalTypeSetting(int sensorIndex)
    {
        writeCommand = DeviceCommand.SENSOR_CAL_TYPE_GET;
        readCommand = DeviceCommand.SENSOR_CAL_TYPE_SET;
        requestBytes = new byte[]{(byte) sensorIndex, 1};
        this.sensorIndex = sensorIndex;
        payload = new byte[2];
    }
    

    @Override
    public SensorState parseResponse(byte[] returnValue)
    {
        DeviceCommand dc = DeviceCommand.fromValue(ByteUtils.subBytes(returnValue, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (dc.getCmdIndex() == writeCommand.getCmdIndex())
        {
            params.clear();
            // A single byte is read at TAIL_SIZE, with no offset as in the interval settings.
            calType = returnValue[CommandFrame.TAIL_SIZE];
            params.add(calType);

            state = SensorState.GET_SUCCESS;
        }
        else
        {
            changed = false;
            params.clear();
            params.add(calType);
            state = SensorState.SET_SUCCESS;
        }
        return state;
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
            payload[0] = (byte)sensorIndex;
            // For example, sensor 1 with calType 4 gives the payload bytes 1, 4.
            payload[1] = calType;
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public void revertItem(int index)
    {
        // Assigns the device value back directly, so changed is left untouched.
        calType = (Byte) params.get(0);
    }

    @Override
    public List<CalParamItem> getChangedItems()
    {
        items.clear();
        itemTags.clear();
        CalParamItem item = new CalParamItem();
        item.setValue(String.valueOf(calType));

        item.setIndex(sensorIndex);

        Object currentValue = params.get(0);
        // A null device value shows as an empty unit; the item gets no text and no tag, and is
        // listed even when nothing changed.
        item.setUnit(currentValue == null ? "" : String.valueOf(currentValue));
        items.add(item);

        return items;
    }
}
