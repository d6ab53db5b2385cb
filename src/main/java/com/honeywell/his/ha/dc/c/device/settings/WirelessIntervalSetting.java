/*
 * Reads and writes the device's wireless interval, which is kept as an int here but sent as two
 * bytes. parseResponse fills interval and params.get(0) from a GET reply, or treats any other
 * reply as the SET acknowledgement. setInterval and revertItem change only the local value and the
 * changed flag, and buildFrame(false) packs that value into the two-byte payload.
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
 * Device calibration parameter 'WIRELESS_INTERVAL's available value command
 */
public class WirelessIntervalSetting extends AbstractCalCommand
{

    /**
     * Local value that a SET sends, while params.get(0) holds the device's value as an Integer.
     */
    private int interval;

    public WirelessIntervalSetting()
    {
        writeCommand = DeviceCommand.WIRELESS_INTERVAL_GET;
        readCommand = DeviceCommand.WIRELESS_INTERVAL_SET;
        payload = new byte[2];
    }

    @Override
    public SensorState parseResponse(byte[] returnValue)
    {

        DeviceCommand dc = DeviceCommand.fromValue(ByteUtils.subBytes(returnValue, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (dc.getCmdIndex() == writeCommand.getCmdIndex())
        {
            params.clear();
            // Read with bytesToInt from TAIL_SIZE, while a SET writes only two bytes.
            interval = ByteUtils.bytesToInt(returnValue, CommandFrame.TAIL_SIZE, false);
            params.add(interval);
            state = SensorState.GET_SUCCESS;
        }
        else
        {
            // On acknowledgement the sent value becomes the device value and changed is cleared,
            // so getChangedItems then returns an empty list.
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
            // Only the low 16 bits are sent, so the cast wraps values above 32767; for example,
            // 70000 becomes 4464.
            System.arraycopy(ByteUtils.shortToBytes((short)interval),0, payload, 0, 2);
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public void revertItem(int index)
    {
        // The index is ignored; restoring params.get(0) through setInterval clears changed.
        setInterval((int)params.get(0));
    }

    @Override
    public List<CalParamItem> getChangedItems()
    {
        items.clear();
        itemTags.clear();
        int oldValue = (int)params.get(0);
        // An item is listed only when the local and device values differ, so an unchanged setting
        // returns an empty list.
        if (interval != oldValue)
        {
            CalParamItem item = new CalParamItem();
            item.setValue(String.valueOf(interval));
            item.setUnit(String.valueOf(oldValue));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.wireless_interval));
            items.add(item);
        }

        return items;
    }

    public int getInterval()
    {
        return interval;
    }

    public void setInterval(int interval)
    {
        this.interval = interval;
        int oldValue = (int)params.get(0);
        // For example, with a device value of 5, setInterval(10) sets changed and setInterval(5)
        // clears it.
        if (this.interval != oldValue)
            changed = true;
        else
            changed = false;
    }
}
