/*
 * Reads and writes a one-byte startup mode. parseResponse keeps the device mode in mode and at
 * params index 0, and setMode, setOptions and revertItem compare against that copy to set changed.
 * getOptions and setOptions convert between the byte and a StartupMode key, so callers outside the
 * class exchange the mode as a key string. getChangedItems always returns one item that shows the
 * pending and device modes.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.c.j.settings.StartupMode;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class StartModeCommand extends AbstractCalCommand {
    private int mode;

    /**
     * Construction method of a START_MODE_GET/START_MODE_SET command
     */
    public StartModeCommand() {
        readCommand = CommandCode.START_MODE_SET;
        writeCommand = CommandCode.START_MODE_GET;
        // One byte, rewritten from mode on each set build.
        payload = new byte[1];
    }

    @Override
    public CommandFrame buildFrame(boolean isGetMode) {
        if (isGetMode)
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        else {
            // Only the low eight bits of mode are sent.
            payload[0] = (byte) mode;
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        int deviceMode = (int) params.get(0);
        CalParamItem item;
        item = new CalParamItem();
        // Mode 0 shows the menu text and every other value shows the pump text; the same rule
        // applies to the device mode below.
        item.setValue(MCSApplication.getInstance().getString(mode == 0 ? R.string.text_startup_mode_menu : R.string.text_startup_mode_pump));
        item.setUnit(MCSApplication.getInstance().getString(deviceMode == 0 ? R.string.text_startup_mode_menu : R.string.text_startup_mode_pump));
        item.setText(MCSApplication.getInstance().getString(R.string.text_startup_mode));
        item.setEnabled(false);
        items.add(item);
        return items;
    }

    @Override
    public String[] getOptions() {
        // Maps the current mode byte to its StartupMode so a key string can be returned.
        StartupMode startupMode = StartupMode.fromValue((byte) mode);
        return new String[]{startupMode.getKey()};
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        CommandCode commandCode = CommandCode.fromValue(ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (commandCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // The byte is widened to int for mode and boxed as an Integer in params, which the
            // (int) casts in setMode, revertItem and getChangedItems rely on.
            mode = ByteUtils.getByte(bytes, CommandFrame.TAIL_SIZE);
            params.add(mode);
            state = SensorState.GET_SUCCESS;
        } else {
            // Any other reply code is taken as the set reply; the written mode becomes the device
            // baseline.
            changed = false;
            params.clear();
            params.add(mode);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int which) {
        int deviceMode = (int) params.get(0);
        setMode(deviceMode);
    }

    @Override
    public void setOptions(String[] options) {
        try {
            // If the key lookup or the array access throws, the exception is ignored and mode
            // stays as it was.
            setMode(StartupMode.fromKey(options[0]).getByteValue().byteValue());
        } catch (Exception e) {

        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Needs a parsed read reply, since index 0 is read here.
        int deviceMode = (int) params.get(0);
        if (this.mode != deviceMode) changed = true;
        else changed = false;
    }
}
