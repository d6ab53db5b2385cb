/*
 * Holds one on/off flag in enabled, with the value last read from the device kept in params[0] as
 * the baseline. parseResponse fills that baseline. setEnabled and setOptions edit the local flag
 * and set changed when it differs. getChangedItems shows the local value against the device value,
 * and the non-write frame sends the local flag as one byte. A reply must be parsed before
 * setEnabled, revertItem or getChangedItems, since each of them reads params.get(0).
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class GlanceModeSetting extends AbstractCalCommand {

    private boolean enabled;

    public GlanceModeSetting() {
        readCommand = CommandCode.GLANCE_MODE_SET;
        writeCommand = CommandCode.GLANCE_MODE_GET;
        payload = new byte[1];
    }

    @Override
    public CommandFrame buildFrame(boolean isWrite) {
        if (isWrite) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }
        // The one-byte payload from the constructor is reused; true is sent as 1 and false as 0.
        payload[0] = (byte) (enabled ? 1 : 0);
        return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        CommandCode commandCode = CommandCode.fromValue(ByteUtils.subBytes(bytes,
                CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (commandCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            enabled = ByteUtils.getByte(bytes, CommandFrame.TAIL_SIZE) == 1 ? true : false;
            params.add(enabled);
            state = SensorState.GET_SUCCESS;
        } else {
            // Any reply that does not match writeCommand makes the local flag the new baseline, so
            // later edits compare against what was just sent.
            changed = false;
            params.clear();
            params.add(enabled);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        boolean deviceEnabled = (boolean) params.get(0);
        CalParamItem calParamItem = new CalParamItem();
        calParamItem.setValue(enabled ? "On" : "Off");
        calParamItem.setUnit(deviceEnabled ? "On" : "Off");
        calParamItem.setEnabled(false);
        calParamItem.setText(MCSApplication.getInstance().getString(R.string.glance_mode));
        items.add(calParamItem);
        return items;
    }

    @Override
    public void revertItem(int index) {
        setEnabled((boolean) params.get(0));
    }

    @Override
    public String[] getOptions() {
        return new String[]{enabled ? "1" : "0"};
    }

    @Override
    public void setOptions(String[] options) {
        try {
            // Zero means off and any other byte value means on, so "2" gives true. A non-numeric
            // or missing option throws, the exception is swallowed, and the flag stays unchanged.
            setEnabled(Byte.parseByte(options[0]) == 0 ? false : true);
        } catch (Exception e) {

        }
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        boolean deviceEnabled = (boolean) params.get(0);
        if (this.enabled != deviceEnabled) {
            this.changed = true;
        } else {
            changed = false;
        }
    }


}
