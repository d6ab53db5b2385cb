/*
 * Reads and writes a single on/off setting and tracks whether the edited value differs from the
 * one last confirmed by the device. parseResponse stores the device value as the baseline at
 * params index 0 after a get, and refreshes it from the current value after a set. setEnabled,
 * setOptions and revertItem compare against that baseline to set the changed flag. Because they
 * read params.get(0), they need a parsed reply first. buildFrame encodes the current value as one
 * payload byte, 1 for on and 0 for off.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

import java.util.List;

public class GlanceMode extends AbstractCalCommand {

    private boolean enabled;

    public GlanceMode() {
        readCommand = CommandCode.GLANCE_MODE_SET;
        writeCommand = CommandCode.GLANCE_MODE_GET;
        payload = new byte[1];
    }

    @Override
    public CommandFrame buildFrame(boolean isGet) {
        if (isGet) {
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
        // Always one item, whether or not the value changed: the new state goes in the value and
        // the baseline state in the unit field, each as "On" or "Off".
        boolean oldEnabled = (boolean) params.get(0);
        CalParamItem item = new CalParamItem();
        item.setValue(enabled ? "On" : "Off");
        item.setUnit(oldEnabled ? "On" : "Off");
        item.setEnabled(false);
        item.setText(MCSApplication.getInstance().getString(R.string.calibration_glance_enable));
        items.add(item);
        return items;
    }

    @Override
    public String[] getOptions() {
        String[] options = new String[1];
        options[0] = enabled ? "1" : "0";
        return options;
    }

    @Override
    public SensorState parseResponse(byte[] dat) {
        //从字节流取命令
        byte[] cmdNum = ByteUtils.subBytes(dat, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode code = CommandCode.fromValue(cmdNum, true);
        if (code.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            enabled = ByteUtils.getByte(dat, CommandFrame.TAIL_SIZE) == 1;
            params.add(enabled);
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            params.clear();
            // After a set is acknowledged the current value becomes the new baseline, so a later
            // setEnabled with the same value reports no change.
            params.add(enabled);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int index) {
        setEnabled((boolean) params.get(0));
    }

    @Override
    public void setOptions(String[] options) {

        try {
            setEnabled(
                    Byte.parseByte(options[0]) != 0);
        } catch (Exception e) {
        }

    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        boolean oldEnabled = (boolean) params.get(0);
        if (this.enabled != oldEnabled){
            changed = true;
        }else {
            changed = false;
        }
    }
}
