/*
 * Reads and writes a two-byte sensor logging interval. parseResponse stores the device interval in
 * interval and at params index 0, and setInterval compares against that copy to set changed.
 * getChangedItems builds one item, tagged {0, device interval}, only when the two differ.
 * revertItem finds that tag by position to restore the device value, so it works only after
 * getChangedItems has filled the tags.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class SensorLogIntervalCommand extends AbstractCalCommand {
    private short interval;

    /**
     * Construction method of a SENSOR_LOG_INTERVAL_GET/SENSOR_LOG_INTERVAL_SET command
     */
    public SensorLogIntervalCommand() {
        readCommand = CommandCode.SENSOR_LOG_INTERVAL_SET;
        writeCommand = CommandCode.SENSOR_LOG_INTERVAL_GET;
        // Two bytes, filled in full from the interval each time a set frame is built.
        payload = new byte[2];
    }

    @Override
    public CommandFrame buildFrame(boolean isGetMode) {
        if (isGetMode)
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        else {
            // ByteUtils.shortToBytes supplies both payload bytes, so nothing from an earlier build
            // is left over.
            byte[] bytes = ByteUtils.shortToBytes(interval);
            System.arraycopy(bytes, 0, payload, 0, 2);
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        short deviceInterval = (short) params.get(0);
        if (deviceInterval != interval) {
            CalParamItem item = new CalParamItem();
            item.setText(MCSApplication.getInstance().getString(R.string.text_sensor_logging_interval));
            item.setEnabled(false);
            // The value is the pending interval and the unit field is the device's; for example,
            // 60 against 30 when only the pending value changed.
            item.setValue(String.valueOf(interval));
            item.setUnit(String.valueOf(deviceInterval));
            items.add(item);
            // The tag {0, device interval} lets revertItem restore the device value.
            Object[] tag = new Object[]{0, deviceInterval};
            itemTags.add(tag);
        }
        return items;
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        CommandCode commandCode = CommandCode.fromValue(ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (commandCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // The reply carries the interval as two bytes right after TAIL_SIZE.
            interval = ByteUtils.getShort(bytes, CommandFrame.TAIL_SIZE, false);
            params.add(interval);
            state = SensorState.GET_SUCCESS;
        } else {
            // Any other reply code is taken as the set reply; the written interval becomes the new
            // baseline.
            changed = false;
            params.clear();
            params.add(interval);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int which) {
        // which is a position in the list last returned by getChangedItems, since items and
        // itemTags are filled together.
        Object[] tag = itemTags.get(which);
        int type = (int) tag[0];
        short deviceInterval = (short) tag[1];
        // Only tag type 0 exists here, and any other type does nothing.
        switch (type) {
            case 0:
                setInterval(deviceInterval);
                break;
        }
    }

    public short getInterval() {
        return interval;
    }

    public void setInterval(short interval) {
        this.interval = interval;
        // The cast unboxes the Short that parseResponse stored at index 0.
        short deviceInterval = (short) params.get(0);
        if (deviceInterval != interval) changed = true;
        else changed = false;
    }
}
