/*
 * Reads one short runtime value from the device and shows it as a single read-only calibration
 * item. buildFrame(true) sends the GET command held in writeCommand. parseResponse then either
 * stores the returned short as both the device value in params and the local runtime, or treats
 * any other reply as an acknowledgement. setRuntime, revertItem and getChangedItems all read
 * params.get(0), so a reply must be parsed before they are called.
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
 * Device calibration parameter 'LAST_RUNTIME's available value command
 */
public class LastRuntimeSetting extends AbstractCalCommand
{

    /**
     * Local copy of the value, while params.get(0) keeps the one last confirmed by the device.
     */
    private short runtime;

    public LastRuntimeSetting()
    {
        writeCommand = DeviceCommand.LAST_RUNTIME_GET;
    }


    @Override
    public SensorState parseResponse(byte[] returnValue)
    {
        DeviceCommand dc = DeviceCommand.fromValue(ByteUtils.subBytes(returnValue, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        // Command indexes are compared, so only a reply to the GET command is read as data and
        // every other reply takes the acknowledgement branch.
        if (dc.getCmdIndex() == writeCommand.getCmdIndex())
        {
            params.clear();
            // The short is read from offset TAIL_SIZE itself.
            short value = ByteUtils.bytesToShort(returnValue, CommandFrame.TAIL_SIZE, false);
            params.add(value);

            runtime = value;
            state = SensorState.GET_SUCCESS;
        }
        else
        {
            // On acknowledgement the local runtime becomes the device value and changed is
            // cleared, so getChangedItems then shows an equal value and unit.
            changed = false;
            params.clear();
            params.add(runtime);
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
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }


    @Override
    public void revertItem(int index)
    {
        // The index is ignored; setting runtime back to the device value makes setRuntime clear
        // changed.
        setRuntime((short) params.get(0));
    }

    @Override
    public List<CalParamItem> getChangedItems()
    {
        items.clear();
        itemTags.clear();
        // One item is returned whether or not the value changed; it is disabled, its value is the
        // local runtime and its unit field carries the device value.
        CalParamItem item = new CalParamItem();
        item.setValue(String.valueOf(runtime));

        short value = (short)params.get(0);
        item.setUnit(String.valueOf(value));

        item.setEnabled(false);
        item.setText(MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.last_runtime));
        items.add(item);

        return items;
    }

    public short getRuntime()
    {
        return runtime;
    }

    public void setRuntime(short runtime)
    {
        this.runtime = runtime;
        // For example, with a device value of 120, setRuntime(150) sets changed and
        // setRuntime(120) clears it again.
        short oldValue = (short)params.get(0);
        if(runtime != oldValue)
            changed = true;
        else
            changed = false;
    }
}
