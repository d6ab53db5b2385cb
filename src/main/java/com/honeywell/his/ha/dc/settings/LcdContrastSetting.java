/*
 * Edits one contrast byte against the device value kept in params[0]. parseResponse stores the
 * value read in both contrast and params. setContrast and setOptions change the local byte and set
 * changed when it differs from params[0]. The non-write frame sends the local byte in a fresh
 * one-byte payload. getChangedItems and revertItem also read params.get(0), so a reply must be
 * parsed before any of them.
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

public class LcdContrastSetting extends AbstractCalCommand {

    private byte contrast = 0;

    public LcdContrastSetting() {
        readCommand = CommandCode.LCD_CONTRAST_SET;
        writeCommand = CommandCode.LCD_CONTRAST_GET;
    }

    @Override
    public CommandFrame buildFrame(boolean isWrite) {
        if (isWrite) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }
        payload = new byte[1];
        payload[0] = contrast;
        return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        CommandCode commandCode = CommandCode.fromValue(ByteUtils.subBytes(bytes,
                CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (commandCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            contrast = ByteUtils.getByte(bytes, CommandFrame.TAIL_SIZE);
            params.add(contrast);
            state = SensorState.GET_SUCCESS;
        } else {
            // Any reply that does not match writeCommand makes the local contrast the new baseline
            // and clears changed.
            changed = false;
            params.clear();
            params.add(contrast);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        CalParamItem calParamItem = new CalParamItem();
        calParamItem.setValue(String.valueOf(contrast));
        // The unit slot holds the device value, so the row shows the edited contrast against the
        // device one, both as signed decimal text.
        calParamItem.setUnit(String.valueOf(params.get(0)));
        calParamItem.setText(MCSApplication.getInstance().getString(R.string.lcd_contrast));
        calParamItem.setEnabled(false);
        items.add(calParamItem);
        return items;
    }

    @Override
    public void revertItem(int index) {
        setContrast((byte) params.get(0));
    }

    @Override
    public String[] getOptions() {
        return new String[]{String.valueOf(contrast)};
    }

    @Override
    public void setOptions(String[] options) {
        try {
            // Byte.parseByte accepts only -128 to 127. "200" or a non-number throws, the exception
            // is swallowed, and contrast stays unchanged.
            setContrast(Byte.parseByte(options[0]));
        } catch (Exception e) {

        }
    }

    public byte getContrast() {
        return contrast;
    }

    public void setContrast(byte contrast) {
        this.contrast = contrast;
        byte oldContrast = (byte) params.get(0);
        if (contrast != oldContrast) {
            this.changed = true;
        } else {
            changed = false;
        }
    }
}
