/*
 * Holds one enabled flag, read from the first data byte of a get reply and sent back as a single 0
 * or 1 byte. params holds the baseline as one Boolean. setEnabled, setOptions and revertItem all
 * end by comparing against it to set changed, so a get reply must be parsed before any of them
 * runs. getChangedItems returns exactly one item on each call, showing the current and the stored
 * state.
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

public class EnableSetting extends AbstractCalCommand {
    private boolean enabled;

    public EnableSetting() {
        readCommand = CommandCode.POWER_ZERO_SET;
        writeCommand = CommandCode.POWER_ZERO_GET;
        payload = new byte[1];
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        byte[] cmdIndexBuf = ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode cmdCode = CommandCode.fromValue(cmdIndexBuf, true);
        if (cmdCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();

            // Only the byte value 1 reads as enabled; 0, 2 or any other value reads as disabled.
            enabled = ByteUtils.getByte(bytes, CommandFrame.TAIL_SIZE) == 1;
            params.add(enabled);

            ByteUtils.getByte(bytes, CommandFrame.TAIL_SIZE);
            state = SensorState.GET_SUCCESS;
        } else {
            // On a set reply the value just sent becomes the baseline.
            changed = false;
            params.clear();

            params.add(enabled);

            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public CommandFrame buildFrame(boolean b) {
        if (b) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            payload[0] = (byte) (enabled ? 1 : 0);

            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();

        // The item is built whether or not the value differs, and no tag is added, so revertItem
        // ignores its index and restores the baseline.
        CalParamItem changedItem = new CalParamItem();
        boolean oldEnabled = (Boolean) params.get(0);
        changedItem.setValue(enabled ? "Enable" : "Disable");
        changedItem.setUnit(!oldEnabled ? "Disable" : "Enable");
        changedItem.setEnabled(false);
        changedItem.setText(MCSApplication.getInstance().getResources().getString(R.string.cal_settings_policy));
        items.add(changedItem);
        return items;
    }

    @Override
    public String[] getOptions() {
        return new String[]{enabled ? "1" : "0"};
    }

    @Override
    public void setOptions(String[] options) {
        try {
            // "1" enables and any other integer disables. A non-numeric string is ignored and
            // leaves enabled as it was.
            setEnabled(Integer.parseInt(options[0]) == 1);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void revertItem(int index) {
        boolean policy = (Boolean) params.get(0);
        setEnabled(policy);
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    /**
     * Also serves revertItem and setOptions, so each path updates changed the same way.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        boolean oldEnabled = (Boolean) params.get(0);
        if (oldEnabled != this.enabled) {
            changed = true;
        } else {
            changed = false;
        }
    }

}
