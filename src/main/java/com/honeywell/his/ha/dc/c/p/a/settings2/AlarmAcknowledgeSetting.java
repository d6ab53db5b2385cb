/*
 * Holds one on/off alarm-acknowledge flag for a device. It reads the flag with a query frame and
 * writes it back as a one-byte payload. parseResponse fills params with the device's value as the
 * baseline. setAcknowledged and setOptions edit the pending flag and mark it changed when it
 * differs from that baseline, while getChangedItems and revertItem compare against or restore it.
 * A read must succeed before any setter, getChangedItems or revertItem, since each of them reads
 * params.get(0).
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class AlarmAcknowledgeSetting extends AbstractCalCommand {

    // 0 - Not acknowledged
    // 1 - Acknowledged
    private boolean acknowledged;

    public AlarmAcknowledgeSetting() {
        // writeCommand holds the GET code and is sent with requestBytes; readCommand holds the SET
        // code and carries payload, as buildFrame shows.
        writeCommand = CommandCode.Alarm_Acknowledge_GET;
        readCommand = CommandCode.Alarm_Acknowledge_SET;
        payload = new byte[1];
    }

    @Override
    public CommandFrame buildFrame(boolean writeOrRead) {
        // true sends the query with requestBytes. false encodes the pending flag as a single
        // payload byte, 1 or 0.
        if (writeOrRead) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            payload[0] = acknowledged ? (byte) 0x01 : (byte) 0x00;
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        boolean oldValue = (boolean) params.get(0);
        CalParamItem item = new CalParamItem();
        // One item is always returned, even when the flag is unchanged: value is the pending flag
        // and unit is the device baseline, so pending true over a stored false gives value
        // "Enable", unit "Disable".
        item.setValue(acknowledged ? "Enable" : "Disable");
        item.setUnit(oldValue ? "Enable" : "Disable");
        item.setText(MCSApplication.getInstance().getString(R.string.alarm_acknowledge_title));
        item.setEnabled(false);
        items.add(item);
        return items;
    }


    @Override
    public String[] getOptions() {
        // Returns "1" or "0", the same form setOptions parses.
        return new String[]{acknowledged?"1":"0"};
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        byte[] address = ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode commandCode = CommandCode.fromValue(address, true);
        // A reply whose command index matches the query code is a read; any other reply is treated
        // as a set acknowledgement.
        if (commandCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            // 获取
            params.clear();
            // Only a byte of exactly 1 counts as acknowledged, so 2 or 0xFF both read as false.
            byte type = ByteUtils.readByte(bytes, CommandFrame.TAIL_SIZE);
            acknowledged = type == 1;
            params.add(acknowledged);
            state = SensorState.GET_SUCCESS;
        } else {
            // 设置
            this.changed = false;
            params.clear();
            // After a successful set the pending flag becomes the new baseline, so changed stays
            // false until the next edit.
            params.add(acknowledged);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int index) {
        // index is ignored; the single item is reset to the baseline.
        setAcknowledged((boolean) params.get(0));
    }

    @Override
    public void setOptions(String[] options) {
        try {
            // "1" sets true and any other number false; a non-number or an empty array throws and
            // is swallowed, leaving the flag and changed as they were.
            setAcknowledged(Byte.parseByte(options[0]) == 1);
        } catch (Exception e) {

        }

    }

    public boolean getAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
        // changed tracks only the difference from the baseline, so setting the value back clears
        // it.
        boolean oldValue = (boolean) params.get(0);
        if (this.acknowledged != oldValue) {
            this.changed = true;
        } else {
            this.changed = false;
        }
    }
}
