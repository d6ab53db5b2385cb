/*
 * Reads and writes a single on/off display flag on a device. A read response sets the flag and
 * stores it in params as the baseline, and a write acknowledgement makes the local flag the
 * baseline instead. setOptions and revertItem both go through setEnabled, which recomputes changed
 * against params, so a read response must be parsed first.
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

public class ToggleDisplaySetting extends AbstractCalCommand {
    private boolean enabled;


    public ToggleDisplaySetting() {
        readCommand = CommandCode.TOGGLE_DISPLAY_SET;
        writeCommand = CommandCode.TOGGLE_DISPLAY_GET;
        payload = new byte[1];
    }

    @Override
    public CommandFrame buildFrame(boolean isRead) {
        if (isRead) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }
        // Written as 1 for enabled and 0 for disabled.
        payload[0] = enabled ? (byte) 1 : (byte) 0;
        return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        // Always returns one row, even when the flags match, and records no itemTags.
        boolean deviceEnabled = (Boolean) params.get(0);
        CalParamItem item = new CalParamItem();
        String text = enabled ? MCSApplication.getInstance().getString(R.string.menu_t_Enable) : MCSApplication.getInstance().getString(R.string.menu_t_Disable);
        String unit = deviceEnabled ? MCSApplication.getInstance().getString(R.string.menu_t_Enable) : MCSApplication.getInstance().getString(R.string.menu_t_Disable);
        item.setValue(text);
        item.setUnit(unit);
        item.setText(MCSApplication.getInstance().getString(R.string.my_display));
        item.setEnabled(false);
        items.add(item);
        return items;
    }

    @Override
    public String[] getOptions() {
        // Uses the same "1"/"0" text that setOptions parses back.
        return new String[]{enabled ? "1" : "0"};
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        final CommandCode responseCode = CommandCode.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (responseCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            int flag = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE);
            // Only a byte of exactly 1 counts as enabled; 0, 2 or any other value reads as
            // disabled.
            boolean deviceEnabled = flag == 1;
            enabled = deviceEnabled;
            params.add(deviceEnabled);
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
    public void revertItem(int index) {
        // index is ignored, and the flag returns to the device value, which clears changed.
        setEnabled((Boolean) params.get(0));
    }

    @Override
    public void setOptions(String[] options) {
        try {
            // Any non-zero number counts as enabled, so "2" gives true; text that is not a byte,
            // such as "on", throws and is ignored.
            setEnabled(Byte.parseByte(options[0]) != 0);
        } catch (Exception ex) {
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        Boolean deviceEnabled = (Boolean) params.get(0);
        changed = enabled != deviceEnabled;
    }
}
