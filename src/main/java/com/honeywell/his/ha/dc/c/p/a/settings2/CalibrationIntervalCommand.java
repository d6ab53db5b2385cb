/*
 * Reads and writes the calibration interval of one sensor as a 16-bit value. The query sends the
 * sensor index, and parseResponse stores the returned interval in params as the original.
 * setIntervalValue and setOptions set changed by comparing with that original, so they need a
 * parsed query first. getChangedItems reports one item that pairs the new and original values, and
 * revertItem restores the original. buildFrame(false) sends the index plus the interval, and a
 * non-query response makes the current value the new original.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class CalibrationIntervalCommand extends AbstractCalCommand {
    private short intervalValue;
    private int sensorIndex;
    public CalibrationIntervalCommand(int sensorIndex) {
        readCommand = CommandCode.SENSOR_CALIBRATION_INTERVAL_SET;
        writeCommand = CommandCode.SENSOR_CALIBRATION_INTERVAL_GET;
        requestBytes = new byte[]{(byte)sensorIndex};
        payload = new byte[3];
        this.sensorIndex = sensorIndex;
    }

    @Override
    public CommandFrame buildFrame(boolean get) {
        if(get){
            return new CommandFrame(
                    writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }
        // Payload layout: byte 0 is the sensor index, and bytes 1 and 2 are the two bytes returned
        // by shortToBytes.
        payload[0] = (byte)sensorIndex;
        System.arraycopy(ByteUtils.shortToBytes(intervalValue),0, payload, 1, 2);
        return new CommandFrame(
                readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        // The single item is built even when the value is unchanged. Its unit slot carries the
        // original interval as text, and the matching tag keeps it as a Short for revertItem.
        items.clear();
        itemTags.clear();
        CalParamItem item = new CalParamItem();
        item.setValue(String.valueOf(intervalValue));
        short origInterval = (short)params.get(0);
        item.setUnit(String.valueOf(origInterval));
        item.setIndex(sensorIndex);
        item.setText(MCSApplication.getInstance().getString(R.string.calibration_interval));
        items.add(item);
        Object[] tags = new Object[1];
        tags[0] = origInterval;
        itemTags.add(tags);
        return items;
    }

    @Override
    public String[] getOptions() {
        return new String[]{String.valueOf(intervalValue)};
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        int cmdIndex = CommandCode.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE,
                CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
        if(cmdIndex == writeCommand.getCmdIndex()){
            params.clear();
            // get interval value
            intervalValue = ByteUtils.bytesToShort(data, CommandFrame.TAIL_SIZE + 1, false);
            params.add(intervalValue);
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            params.clear();
            params.add(intervalValue);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int tag) {
        // there is only one item, so the first tag is always used
        short interval = (short)itemTags.get(0)[0];
        // Going through setIntervalValue recomputes changed, which becomes false once the original
        // is back.
        setIntervalValue(interval);
    }

    @Override
    public void setOptions(String[] params) {
        try {
            // Exactly one entry is needed, and other lengths change nothing. Text outside the
            // short range, such as 40000, throws and is swallowed, leaving the value as it was.
            if(params != null && params.length == 1){
                setIntervalValue(Short.parseShort(params[0]));
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public short getIntervalValue() {
        return intervalValue;
    }

    public void setIntervalValue(short intervalValue) {
        this.intervalValue = intervalValue;
        // params.get(0) must be a Short, left there by a parsed query or a set acknowledgment.
        if((short)params.get(0) != this.intervalValue){
            changed = true;
        } else {
            changed = false;
        }
    }
}
