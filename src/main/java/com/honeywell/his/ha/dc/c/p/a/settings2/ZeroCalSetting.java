/*
 * Reads and toggles the zero-calibration on/off flag through one command code used for both
 * directions. parseResponse tells the two replies apart by the status byte at TAIL_SIZE and keeps
 * the device's value as the baseline in params[0]. setEnabled compares edits with that baseline to
 * maintain the changed flag, and revertItem restores it. A read reply must be parsed before
 * setEnabled, revertItem or getChangedItems, all of which read params[0].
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
 * 归零校准设置项
 * 
 * 
 */
public class ZeroCalSetting extends AbstractCalCommand {

    private boolean enabled;

    public ZeroCalSetting() {
        this.readCommand = this.writeCommand = CommandCode.ZERO_CAL_GET_AND_SET;
        this.requestBytes = new byte[]{0};
        // The first payload byte stays 1, and buildFrame overwrites the second with the current
        // flag before each send.
        this.payload = new byte[]{1, 0};
    }

    @Override
    public CommandFrame buildFrame(boolean isWriteCmd) {
        if (isWriteCmd) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            this.payload[1] = (enabled) ? (byte) 1 : (byte) 0;
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();

        boolean originalEnabled = (Boolean) params.get(0);
        CalParamItem item;
        item = new CalParamItem();
        item.setValue((enabled) ? "On" : "Off");
        item.setUnit((originalEnabled) ? "On" : "Off");
        item.setText(MCSApplication.getInstance().getString(
            R.string.sensor_profile_zero_calibration));
        // The item is marked not enabled and nothing is added to itemTags, so revert goes through
        // params rather than a tag.
        item.setEnabled(false);
        items.add(item);
        return items;
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        byte status = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE);
        if (status == 0) {
            // 收到读取命令的响应
            params.clear();
            // Only a byte of exactly 1 means on; 0, 2 or any other value reads as off.
            boolean enabledValue = ((ByteUtils.getByte(data, CommandFrame.TAIL_SIZE + 1) == 1) ? true : false);
            enabled = enabledValue;
            params.add(enabledValue);
            this.state = SensorState.GET_SUCCESS;
        } else {
            // 收到写入命令的响应
            changed = false;
            this.params.clear();
            params.add(enabled);
            this.state = SensorState.SET_SUCCESS;
        }
        return this.state;
    }

    @Override
    public void revertItem(int index) {
        // The index is ignored because this setting has a single item, and the value always comes
        // from the baseline.
        this.setEnabled((Boolean) params.get(0));
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        boolean originalEnabled = (Boolean) params.get(0);
        if (this.enabled != originalEnabled) {
            changed = true;
        } else {
            changed = false;
        }
    }
}
