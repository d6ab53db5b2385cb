/*
 * Reads and writes one sensor's bump interval value as a short, keyed by the interval byte given
 * at construction. buildFrame(true) requests the value with the GET code, and buildFrame(false)
 * sends it with the SET code. parseResponse tells the two replies apart by command index and keeps
 * the device value as the single entry of params. That entry is the baseline that setValue,
 * getChangedItems and revertItem compare against or restore, so a response must be parsed before
 * they run.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class BumpIntervalCommand extends AbstractCalCommand {
    private int bumpInterval;
    private short value;

    public BumpIntervalCommand(int interval) {
        super();
        // readCommand holds the SET code and writeCommand the GET code, and buildFrame and
        // parseResponse use them in that sense.
        this.readCommand = CommandCode.SENSOR_BUMP_INTERVAL_SET;
        this.writeCommand = CommandCode.SENSOR_BUMP_INTERVAL_GET;
        this.requestBytes = new byte[]{(byte) interval};
        this.bumpInterval = interval;
        this.payload = new byte[3];
    }

    @Override
    public CommandFrame buildFrame(boolean flag) {
        if (flag) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            // The set payload is three bytes: the interval key in byte 0, then the two bytes
            // ByteUtils.shortToBytes gives for value.
            payload[0] = (byte) bumpInterval;
            System.arraycopy(ByteUtils.shortToBytes(value), 0, payload, 1, 2);
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }

    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        CalParamItem bumpIntervalItem = new CalParamItem();
        bumpIntervalItem.setValue(String.valueOf(value));

        // The unit slot shows the device baseline next to the edited value, and the same baseline
        // goes into itemTags so revertItem can restore it.
        short cachedValue = (short) params.get(0);
        bumpIntervalItem.setUnit(String.valueOf(cachedValue));

        bumpIntervalItem.setIndex(bumpInterval);
        bumpIntervalItem.setText(MCSApplication.getInstance().getString(
                R.string.command_setting_bump_interval));
        items.add(bumpIntervalItem);
        Object[] tagArr = {cachedValue};
        itemTags.add(tagArr);
        return items;
    }

    @Override
    public String[] getOptions() {
        return new String[]{String.valueOf(value)};
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        CommandCode cmdCode = CommandCode.fromValue(ByteUtils.subBytes(response,
                CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (cmdCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            value = ByteUtils.toShort(response, CommandFrame.TAIL_SIZE + 1, false);
            params.add(value);
            state = SensorState.GET_SUCCESS;
        } else {
            // Any other reply is taken as a confirmed set, so the sent value becomes the new
            // baseline and nothing is left changed.
            changed = false;
            params.clear();
            params.add(value);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int watingModifyIndex) {
        Object[] tagArr = itemTags.get(watingModifyIndex);
        short cacheValue = (short) tagArr[0];
        setValue(cacheValue);
    }

    @Override
    public void setOptions(String[] options) {

        // Only a single-element array is used; null input, or text that Short.parseShort rejects,
        // leaves value as it was.
        try {
            if (options != null && options.length == 1)
                setValue(Short.parseShort(options[0]));
        } catch (Exception e) {
        }
    }

    public short getValue() {
        return value;
    }

    public void setValue(short value) {
        this.value = value;
        // changed holds only while value differs from the baseline: with baseline 30, setting 45
        // sets it and setting 30 again clears it.
        if ((short) params.get(0) != this.value)
            changed = true;
        else
            changed = false;
    }
}
