/*
 * Holds one device setting, an average type numbered 0 to 2, and moves it between a one-byte
 * payload and a display item. parseResponse fills params with the device's value after a read
 * reply, or with the local value after a write acknowledgment, so params.get(0) is the last known
 * device value. setAverageType and setOptions compare against that entry to set changed, so params
 * must already hold a value from an earlier response.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class AverageTypeSetting extends AbstractCalCommand {

    /**
     * Local value; 0, 1 and 2 map to the fast, medium and slow labels in getChangedItems.
     */
    private int averageType;

    public AverageTypeSetting() {
        readCommand = CommandCode.AVERAGE_TYPE_SET;
        writeCommand = CommandCode.AVERAGE_TYPE_GET;
        payload = new byte[1];
    }

    @Override
    public CommandFrame buildFrame(boolean fromDevice) {
        // true builds a get request from writeCommand and requestBytes; false sends the local
        // value as a one-byte payload through readCommand.
        if (fromDevice) {
            return new CommandFrame(writeCommand.getCmdValue(), this.requestBytes, writeCommand.getCmdVer());
        } else {
            // The cast keeps only the low 8 bits, so value 2 goes out as byte 0x02.
            payload[0] = (byte) averageType;
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();

        // The device value from the last parseResponse, shown as the unit beside the pending
        // value.
        int currentValue = (Integer) params.get(0);

        CalParamItem item = new CalParamItem();
        // set value
        switch (averageType) {
            case 0:
                item.setValue(MCSApplication.getInstance().getString(R.string.fast));
                break;
            case 1:
                item.setValue(MCSApplication.getInstance().getString(R.string.medium));
                break;
            case 2:
                item.setValue(MCSApplication.getInstance().getString(R.string.slow));
                break;
        }

        // set unit
        switch (currentValue) {
            case 0:
                item.setUnit(MCSApplication.getInstance().getString(R.string.fast));
                break;
            case 1:
                item.setUnit(MCSApplication.getInstance().getString(R.string.medium));
                break;
            case 2:
                item.setUnit(MCSApplication.getInstance().getString(R.string.slow));
                break;
        }

        // The item is added even when both values match; a value outside 0 to 2 leaves the value
        // or the unit unset.
        item.setEnabled(false);

        item.setText(MCSApplication.getInstance().getString(R.string.average_type));
        items.add(item);

        return items;
    }

    @Override
    public String[] getOptions() {
        // Sends the value as decimal text, e.g. 1 becomes "1", the form setOptions parses back.
        return new String[]{String.valueOf(averageType)};
    }

    @Override
    public void revertItem(int index) {
        setAverageType((Integer) params.get(0));
    }

    @Override
    public SensorState parseResponse(byte[] deviceBytes) {
        byte[] cmdBytes = ByteUtils.subBytes(deviceBytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode cmd = CommandCode.fromValue(cmdBytes, true);
        if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            averageType = ByteUtils.byteValueAt(deviceBytes, CommandFrame.TAIL_SIZE);
            // Casting through byte makes a raw byte above 127 negative, e.g. 0xFF is stored as -1.
            params.add((int) (byte) averageType);
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            params.clear();
            params.add(averageType);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void setOptions(String[] values) {
        try {
            // Any exception from a missing element or non-numeric text is swallowed, leaving the
            // value and changed flag as they were.
            this.setAverageType(Integer.parseInt(values[0]));
        } catch (Exception e) {

        }
    }

    public int getAverageType() {
        return averageType;
    }

    public void setAverageType(int averageType) {
        this.averageType = averageType;
        int currentValue = (Integer) params.get(0);
        // changed is true only while the pending value differs from the last device value.
        if (this.averageType != currentValue) {
            this.changed = true;
        } else {
            this.changed = false;
        }
    }
}
