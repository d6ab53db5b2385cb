/*
 * Reads and writes one sensor's calibration interval as a short. The constructor fixes the sensor
 * index, sends it alone as the GET request and reserves a three-byte SET payload. parseResponse
 * fills interval and params.get(0) from a GET reply, or takes any other reply as the SET
 * acknowledgement. setOptions, setInterval and revertItem change only the local interval and the
 * changed flag, and buildFrame(false) packs it. revertItem reads the tag list that getChangedItems
 * fills, so getChangedItems must run first.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import java.util.List;

/**
 * Device calibration parameter 'SENSOR_CALIBRATION_INTERVAL's available value command
 */
public class SensorCalibrationIntervalSetting extends AbstractCalCommand
{
    /**
     * Local value that a SET sends, while params.get(0) holds the device's value.
     */
    private short interval;
    private int sensorIndex;

    public SensorCalibrationIntervalSetting(int sensorIndex)
    {
        writeCommand = DeviceCommand.SENSOR_CALIBRATION_INTERVAL_GET;
        readCommand = DeviceCommand.SENSOR_CALIBRATION_INTERVAL_SET;
        requestBytes = new byte[]{(byte) sensorIndex};
        payload = new byte[3];
        this.sensorIndex = sensorIndex;
    }

    @Override
    public SensorState parseResponse(byte[] returnValue)
    {

        DeviceCommand dc = DeviceCommand.fromValue(ByteUtils.subBytes(returnValue, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        // Command indexes are compared, so only a reply to the GET command is read as data.
        if (dc.getCmdIndex() == writeCommand.getCmdIndex())
        {
            params.clear();
            // The short starts at TAIL_SIZE + 1, so one byte at TAIL_SIZE is skipped.
            interval = ByteUtils.bytesToShort(returnValue, CommandFrame.TAIL_SIZE + 1 , false);
            params.add(interval);
            state = SensorState.GET_SUCCESS;
        }
        else
        {
            // On acknowledgement the value just sent becomes the device value and changed is
            // cleared, so the next getChangedItems shows equal value and unit.
            changed = false;
            params.clear();
            params.add(interval);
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
            // The payload holds the sensor index in byte 0 and the two bytes of
            // ByteUtils.shortToBytes(interval) in bytes 1 and 2. For example, sensor 3 with
            // interval 90 puts 3 first and then those two bytes.
            payload[0] = (byte)sensorIndex;
            System.arraycopy(ByteUtils.shortToBytes(interval),0, payload, 1, 2);
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public void setOptions(String[] values)
    {
        try
        {
            // Only an array of exactly one value is used; null or other lengths are ignored. A
            // non-number or out-of-range text such as "40000" makes Short.parseShort throw, which
            // is swallowed, so interval keeps its old value.
            if (values != null && values.length == 1)
                setInterval(Short.parseShort(values[0]));
        }
        catch (Exception e)
        {
            // invalid input is ignored
        }

    }


    @Override
    public String[] getOptions()
    {
        // Returns the local interval, which may differ from the device value until a SET is
        // acknowledged.
        return new String[]{String.valueOf(interval)};
    }

    @Override
    public void revertItem(int index)
    {
        // Always restores the device value that getChangedItems tagged for its single item, whatever
        // index is passed.
        setInterval((short)itemTags.get(0)[0]);
    }

    @Override
    public List<CalParamItem> getChangedItems()
    {
        items.clear();
        itemTags.clear();
        CalParamItem item = new CalParamItem();
        item.setValue(String.valueOf(interval));
        // The device value goes into the unit field and into the tag that revertItem reads back.
        short oldValue = (short)params.get(0);
        item.setUnit(String.valueOf(oldValue));
        item.setIndex(sensorIndex);
        item.setText(MCSApplication.getInstance().getString(R.string.cal_interval));
        items.add(item);
        Object[] tags = {oldValue};
        itemTags.add(tags);
        return items;
    }

    public short getInterval()
    {
        return interval;
    }

    public void setInterval(short interval)
    {
        this.interval = interval;
        // For example, with a device value of 30, setInterval(60) sets changed and setInterval(30)
        // clears it again.
        short oldValue = (short)params.get(0);
        if(this.interval != oldValue)
            changed = true;
        else
            changed = false;
    }
}
