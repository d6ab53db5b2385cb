/*
 * Holds an on/off automatic timeout flag and sends it to the device as one byte, 1 for on and 0
 * for off. parseResponse stores the flag from a read reply, or the local flag after a write
 * acknowledgment, as a Boolean in params. setEnabled and setOptions compare against that entry to
 * set changed. Options travel as the strings "1" and "0".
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

public class TimeoutSetting extends AbstractCalCommand {
    
    private boolean enabled;

    public TimeoutSetting() {
        writeCommand = CommandCode.Time_OutSetting_GET;
        readCommand = CommandCode.Time_OutSetting_SET;
        payload = new byte[1];
    }

    @Override
    public CommandFrame buildFrame(boolean fromDevice) {
        if (fromDevice) {
            return new CommandFrame(writeCommand.getCmdValue(), this.requestBytes, writeCommand.getCmdVer());
        } else {
            payload[0] = enabled ? (byte) 0x01 : (byte) 0x00;
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();

        boolean currentValue = (Boolean) params.get(0);

        CalParamItem item = new CalParamItem();
        // Labels are fixed English text, not string resources, and the item is added whether or
        // not the flag changed.
        item.setValue(enabled ? "Enable" : "Disable");
        item.setUnit(currentValue ? "Enable" : "Disable");
        item.setText(MCSApplication.getInstance().getString(R.string.automatic_timeout_setting));
        item.setEnabled(false);
        items.add(item);

        return items;
    }

    @Override
    public String[] getOptions() {

        return new String[]{enabled ? "1" : "0"};
    }

    @Override
    public void revertItem(int index) {
        // Reapplies the device value, which clears changed.
        setEnabled((Boolean) params.get(0));
    }

    @Override
    public SensorState parseResponse(byte[] deviceBytes) {
        byte[] cmdBytes = ByteUtils.subBytes(deviceBytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode cmd = CommandCode.fromValue(cmdBytes, true);
        if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // Only a byte equal to 1 reads as enabled; any other value, such as 2, reads as
            // disabled.
            enabled = ByteUtils.byteValueAt(deviceBytes, CommandFrame.TAIL_SIZE) == 1;
            params.add(enabled);
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            params.clear();
            params.add(enabled);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void setOptions(String[] values) {
        try {
            // "1" enables and any other number disables. Any exception from non-numeric text or a
            // missing element is swallowed, leaving the state as it was.
            this.setEnabled(Byte.parseByte(values[0]) == 1);
        } catch (Exception e) {

        }
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        boolean currentValue = (Boolean) params.get(0);
        // changed is true only while the local flag differs from the last device value.
        if (this.enabled != currentValue) {
            this.changed = true;
        } else {
            this.changed = false;
        }
    }    
}
