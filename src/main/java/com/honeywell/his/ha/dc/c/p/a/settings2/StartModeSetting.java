/*
 * Reads and writes a one-byte startup mode. parseResponse stores the device value at params index
 * 0 as the baseline. setMode and setOptions update the pending mode and set changed by comparing
 * it with that baseline, and a successful set makes the pending mode the new baseline.
 * getChangedItems and revertItem both need the baseline, so a read must come first.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.c.j.settings.StartupMode;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class StartModeSetting extends AbstractCalCommand {

    /**
     * Held as an int but sent as one byte, so only the low eight bits reach the device.
     */
    private int mode;

    public StartModeSetting() {
        readCommand = CommandCode.START_MODE_SET;
        writeCommand = CommandCode.START_MODE_GET;
        payload = new byte[1];
    }

    @Override
    public CommandFrame buildFrame(boolean writeOrRead) {
        if (writeOrRead) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            // For example, mode 256 is sent as byte 0.
            payload[0] = (byte) mode;
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        int oldValue = (int) params.get(0);
        CalParamItem item = new CalParamItem();
        // Mode 0 shows as start on and any other value as start off; one item is returned even
        // when nothing changed.
        item.setValue(MCSApplication.getInstance().getString(mode == 0 ? R.string.start_on : R.string.start_off));
        item.setUnit(MCSApplication.getInstance().getString(oldValue == 0 ? R.string.start_on : R.string.start_off));
        item.setText(MCSApplication.getInstance().getString(R.string.start_label));
        item.setEnabled(false);
        items.add(item);
        return items;
    }

    @Override
    public String[] getOptions() {
        // Cast to byte before the lookup, matching the byte value setOptions feeds back.
        return new String[]{StartupMode.fromValue((byte) mode).getKey()};
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        byte[] address = ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode commandCode = CommandCode.fromValue(address, true);
        if (commandCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            // 获取
            params.clear();
            byte modeValue = ByteUtils.readByte(bytes, CommandFrame.TAIL_SIZE);
            // The byte is sign-extended, so a device value of 0xFF is stored as -1.
            mode = modeValue;
            params.add(mode);
            state = SensorState.GET_SUCCESS;
        } else {
            // 设置
            this.changed = false;
            this.params.clear();
            this.params.add(mode);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int index) {
        // index is ignored, as there is only one setting.
        setMode((int)params.get(0));
    }

    @Override
    public void setOptions(String[] options) {
        try {
            // A failed lookup or an empty array is swallowed, and the mode is left as it was.
            setMode(StartupMode.fromKey(options[0]).getByteValue().byteValue());
        } catch (Exception e) {

        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        int oldValue = (int) params.get(0);
        // changed follows only the difference, so setting the baseline value again clears it.
        if (this.mode != oldValue) {
            this.changed = true;
        } else {
            this.changed = false;
        }
    }
}
