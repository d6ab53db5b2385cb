/*
 * Holds one sensor channel's bump-test interval, fetching it, letting the UI edit it and writing
 * it back. parseResponse stores the fetched value both as the current interval and as the baseline
 * in params[0]. setInterval and setOptions compare edits against that baseline to set the changed
 * flag, and getChangedItems reports the pending edit alongside it. A read reply must be parsed
 * before any setter or getChangedItems is called, since they all read params[0].
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

/**
 * 传感器冲击测试间隔设置项
 * 
 * 
 */
public class BumpIntervalSetting extends AbstractCalCommand {

    private short interval;

    private int channel;

    public BumpIntervalSetting(int channel) {
        this.readCommand = CommandCode.SENSOR_BUMP_INTERVAL_SET;
        this.writeCommand = CommandCode.SENSOR_BUMP_INTERVAL_GET;
        this.requestBytes = new byte[]{(byte) channel};
        this.channel = channel;
        payload = new byte[3];
    }

    @Override
    public CommandFrame buildFrame(boolean isWriteCmd) {
        // With true, the frame carries only the channel byte under writeCommand, the get code.
        // With false, buildFrame fills payload with the channel followed by the two-byte interval
        // and sends it under readCommand, the set code.
        if (isWriteCmd) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            payload[0] = (byte) channel;

            byte[] bytes = ByteUtils.toBytes(interval);
            System.arraycopy(bytes, 0, payload, 1, 2);

            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {

        items.clear();

        itemTags.clear();

        CalParamItem item;

        item = new CalParamItem();
        item.setValue(String.valueOf(interval));
        short originalInterval = (Short) params.get(0);
        // The unit field carries the baseline interval rather than a unit, so the item shows the
        // old and new values side by side.
        item.setUnit(String.valueOf(originalInterval));
        item.setIndex(channel);
        item.setText(MCSApplication.getInstance().getString(
            R.string.sensor_profile_bump_interval));
        items.add(item);

        // The baseline is kept in itemTags at the same position as its item, so revertItem can
        // restore it by index.
        Object tag[] = {originalInterval};
        itemTags.add(tag);

        return items;
    }

    @Override
    public String[] getOptions() {
        return new String[]{String.valueOf(interval)};
    }

    @Override
    public SensorState parseResponse(byte[] data) {

        byte[] cmdValue = ByteUtils.subBytes(data,
            CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode cmd = CommandCode.fromValue(cmdValue, true);

        if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
            // 收到读取命令的响应
            params.clear();
            interval = ByteUtils.toShort(data, CommandFrame.TAIL_SIZE + 1, false);
            params.add(interval);
            this.state = SensorState.GET_SUCCESS;
        } else {
            // 收到写入命令的响应
            changed = false;
            // After a write is acknowledged, the written interval becomes the new baseline, so a
            // later edit back to the old value counts as a change.
            this.params.clear();
            params.add(interval);
            this.state = SensorState.SET_SUCCESS;
        }

        return this.state;
    }

    @Override
    public void revertItem(int index) {
        this.setInterval((Short) itemTags.get(index)[0]);
    }

    @Override
    public void setOptions(String[] options) {
        try {
            // Only a single-element array is applied. A non-numeric or out-of-range string such as
            // "abc" or "70000" throws inside parseShort and is ignored, leaving the interval as it
            // was.
            if (options != null && options.length == 1) {
                this.setInterval(Short.parseShort(options[0]));
            }
        } catch (Exception e) {
        }
    }

    public short getInterval() {
        return interval;
    }

    public void setInterval(short interval) {
        this.interval = interval;
        if ((Short) params.get(0) != this.interval) {
            changed = true;
        } else {
            changed = false;
        }

    }
}
