/*
 * Reads and writes a one-byte time format on a device; formatName labels 0 with the 24-hour text
 * and 1 with the 12-hour text. parseResponse records a read's value in the field and in params as
 * the baseline, or makes the local value the baseline after a write acknowledgement. setFormat and
 * setOptions change the local value and recompute changed. getChangedItems shows one row when the
 * values differ, and revertItem restores the device value from that row's tag.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.c.j.settings.ResetMode;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class TimeFormatSetting extends AbstractCalCommand {
    private byte format;


    /**
     * The set code goes into readCommand and the get code into writeCommand, matching how
     * buildFrame and parseResponse use them.
     */
    public TimeFormatSetting() {
        readCommand = CommandCode.TIME_FORMAT_SET;
        writeCommand = CommandCode.TIME_FORMAT_GET;
        payload = new byte[1];
    }

    @Override
    public CommandFrame buildFrame(boolean isRead) {
        if (isRead) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }
        payload[0] = format;
        return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        // params must hold the device format as a Byte at position 0.
        byte deviceFormat = (Byte) params.get(0);
        if (format != deviceFormat) {
            final CalParamItem item = new CalParamItem();
            String text = formatName(format);
            String unit = formatName(deviceFormat);
            item.setValue(text);
            item.setUnit(unit);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.time_format));
            items.add(item);
            // The tag keeps only the device value; since there is at most one row, it is always at
            // position 0.
            itemTags.add(new Object[]{deviceFormat});
        }
        return items;
    }

    @Override
    public String[] getOptions() {
        // The format byte is mapped to an option key through ResetMode, and setOptions maps it
        // back the same way.
        return new String[]{ResetMode.fromValue(format).getKey()};
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        final CommandCode responseCode = CommandCode.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (responseCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            final byte deviceFormat = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE);
            params.add(deviceFormat);
            format = deviceFormat;
            state = SensorState.GET_SUCCESS;
        } else {
            // After a write acknowledgement, the local format becomes the baseline.
            changed = false;
            params.clear();
            params.add(format);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int index) {
        // index is ignored and itemTags position 0 is read, so getChangedItems must have produced
        // a row first.
        final byte deviceFormat = (Byte) itemTags.get(0)[0];
        setFormat(deviceFormat);
    }

    @Override
    public void setOptions(String[] options) {
        try {
            // Any exception, for example from a null or empty array, is swallowed, and format and
            // changed keep their previous values.
            format = ResetMode.fromKey(options[0]).getByteValue();
            updateDirty();
        } catch (Exception ex) {
        }
    }

    private void updateDirty() {
        final byte deviceFormat = (Byte) params.get(0);
        if (format != deviceFormat) {
            changed = true;
        } else
            changed = false;
    }

    private String formatName(byte value) {
        switch (value) {
            case 0:
                return MCSApplication.getInstance().getString(R.string.time_format_24);
            case 1:
                return MCSApplication.getInstance().getString(R.string.time_format_12);
            // Values other than 0 and 1 give null as the displayed text.
            default:
                return null;
        }
    }

    public byte getFormat() {
        return format;
    }


    public void setFormat(byte format) {
        this.format = format;
        updateDirty();
    }
}
