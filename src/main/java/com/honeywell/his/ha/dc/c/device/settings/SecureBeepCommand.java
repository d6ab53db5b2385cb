/*
 * Reads and writes a single on/off beep setting sent as one byte. A GET response sets beepEnabled
 * and stores it in params as the baseline. setBeepEnabled, setOptions and revertItem update it and
 * recompute changed, and buildFrame writes 1 for on and 0 for off. Any response with another
 * command index counts as the write acknowledgement and makes the current value the baseline.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

import java.util.List;

public class SecureBeepCommand extends AbstractCalCommand {
    private boolean beepEnabled;

    public SecureBeepCommand() {
        this.writeCommand = DeviceCommand.SECURE_BEEP_GET;
        this.readCommand = DeviceCommand.SECURE_BEEP_SET;
        this.payload = new byte[1];
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        byte[] devCmd = ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        DeviceCommand command = DeviceCommand.fromValue(devCmd, true);
        if(command.getCmdIndex() == this.writeCommand.getCmdIndex()) {
            this.params.clear();

            // Only the value 1 means on; 0, 2 or any other byte reads as off.
            this.beepEnabled = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE) == 1;
            this.params.add(this.beepEnabled);

            this.state = SensorState.GET_SUCCESS;
        } else {
            this.changed = false;
            this.params.clear();
            this.params.add(this.beepEnabled);
            this.state = SensorState.SET_SUCCESS;
        }

        return this.state;
    }

    @Override
    public CommandFrame buildFrame(boolean isGetParamsReq) {
        CommandFrame frame;
        if(isGetParamsReq) {
            frame = new CommandFrame(this.writeCommand.getCmdValue(), this.requestBytes, this.writeCommand.getCmdVer());
        } else {
            this.payload[0] = this.beepEnabled ? (byte)1 : (byte)0;
            frame = new CommandFrame(this.readCommand.getCmdValue(), this.payload, this.readCommand.getCmdVer());
        }

        return frame;
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        this.items.clear();
        this.itemTags.clear();
        // One item is always returned, even when the value matches the baseline, and it needs a
        // prior GET response for params index 0.
        boolean oldValue = (Boolean) this.params.get(0);
        CalParamItem item = new CalParamItem();
        item.setValue(this.beepEnabled ? "On" : "Off");
        item.setUnit(oldValue ? "On" : "Off");
        item.setText(MCSApplication.getInstance().getString(R.string.pump_beep_command));
        item.setEnabled(false);
        this.items.add(item);
        return this.items;
    }

    @Override
    public String[] getOptions() {
        return new String[]{this.beepEnabled ? "1" : "0"};
    }

    @Override
    public void setOptions(String[] values) {
        try {
            // Only "1" turns the beep on, so "0" or "2" turn it off; text that does not parse, or
            // an empty array, is ignored and leaves the value as it was.
            this.setBeepEnabled(Byte.parseByte(values[0]) == 1);
        } catch (Exception e) {
        }

    }

    @Override
    public void revertItem(int index) {
        // With a single item, index is ignored.
        boolean oldValue = (Boolean) this.params.get(0);
        this.setBeepEnabled(oldValue);
    }

    public boolean isBeepEnabled() {
        return this.beepEnabled;
    }

    public void setBeepEnabled(boolean beepEnabled) {
        this.beepEnabled = beepEnabled;
        // changed is true only while the value differs from the last value read or written.
        boolean oldValue = (Boolean) this.params.get(0);
        this.changed = this.beepEnabled != oldValue;
    }
}
