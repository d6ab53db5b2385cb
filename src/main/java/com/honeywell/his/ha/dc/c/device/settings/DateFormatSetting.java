/*
 * Holds a device date-format setting as one byte and tracks whether a locally chosen value differs
 * from the one last read from the device. parseResponse fills params with the device byte and
 * copies it into format. setFormat and setOptions change format and recompute changed against that
 * baseline. getChangedItems describes the difference, revertItem restores it, and buildFrame sends
 * either a request or the chosen byte. A read reply must fill params before any setter runs,
 * because the dirty check reads params.get(0).
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.c.j.settings.DateFormatPattern;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

import java.util.List;

/**
 * The type Date format setting.
 */
public class DateFormatSetting extends AbstractCalCommand {
    /**
     * Locally chosen format code, while params.get(0) holds the code last reported by the device.
     */
    private byte format;

    /**
     * Instantiates a new Date format setting.
     */
    public DateFormatSetting() {
        // Read frames are built from writeCommand, which holds the GET command, and write frames
        // from readCommand, which holds the SET command.
        this.writeCommand = DeviceCommand.DATE_FORMAT_GET;
        this.readCommand = DeviceCommand.DATE_FORMAT_SET;
        this.payload = new byte[1];
    }

    private void updateDirtyState() {
        byte val = (byte) params.get(0);
        // changed is true only while format differs from the device byte, so setting the value
        // back to the device's code clears it again.
        if (format != val) {
            changed = true;
        } else {
            changed = false;
        }
    }

    private String formatName(byte value) {
        switch (value) {
            case 0:
                return MCSApplication.getInstance().getString(R.string.One_MMDDYYYY);
            case 1:
                return MCSApplication.getInstance().getString(R.string.One_DDMMYYYY);
            case 2:
                return MCSApplication.getInstance().getString(R.string.One_YYYYMMDD);
        }
        // Codes other than 0, 1 and 2 have no label and yield null.
        return null;
    }

    /**
     * Builds the command frame.
     *
     * @param isToRead the to read
     *
     * @return the command frame
     */
    @Override
    public CommandFrame buildFrame(boolean isToRead) {
        if (isToRead) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            // The one-byte payload array is reused, so each write frame overwrites its single byte
            // with the current format.
            payload[0] = format;
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    /**
     * Gets the changed items.
     *
     * @return the list
     */
    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        byte deviceFormat =  Byte.valueOf((byte) params.get(0));


        // Yields at most one item. For example, device byte 0 and local format 2 give a value from
        // the YYYYMMDD label and a unit from the MMDDYYYY label, with tag {0} recording the device
        // code.
        if (format != deviceFormat) {
            final CalParamItem item = new CalParamItem();
            String value = formatName(format);
            String unit = formatName(deviceFormat);
            item.setValue(value);
            item.setUnit(unit);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.Cal_Option_SetDateFormats));
            items.add(item);
            Object[] objs = new Object[]{deviceFormat};
            itemTags.add(objs);
        }

        return items;
    }

    /**
     * Get options string [ ].
     *
     * @return the string [ ]
     */
    @Override
    public String[] getOptions() {
        // Returns a single-element array holding the pattern key for the current format code.
        final DateFormatPattern pattern = DateFormatPattern.fromValue(format);
        return new String[]{pattern.getKey()};
    }

    /**
     * Parses the response.
     *
     * @param receivedBytes the received bytes
     *
     * @return the sensor state
     */
    @Override
    public SensorState parseResponse(final byte[] receivedBytes) {
        int cmdIndex = DeviceCommand.fromValue(ByteUtils.subBytes(receivedBytes, CommandFrame.HEADER_SIZE,
                CommandFrame.ADDRESS_SIZE), true).getCmdIndex();

        // A reply whose command index matches the GET command carries the format at offset
        // TAIL_SIZE, which becomes both the baseline and the local value. Any other reply is taken
        // as a SET acknowledgement, so the local format becomes the new baseline.
        if (cmdIndex == writeCommand.getCmdIndex()) {
            params.clear();
            byte valueByte = ByteUtils.byteAt(receivedBytes, CommandFrame.TAIL_SIZE);
            params.add(valueByte);
            format = valueByte;
            state = SensorState.GET_SUCCESS;

        } else {
            changed = false;
            params.clear();
            params.add(format);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    /**
     * Applies the change at the given index.
     *
     * @param index the index
     */
    @Override
    public void revertItem(final int index) {
        // The index is not used, because the single tag at position 0 holds the device code.
        // getChangedItems must have produced an item first, or get(0) throws.
        Object[] objs = itemTags.get(0);
        byte value = (byte) objs[0];
        setFormat(value);
    }

    /**
     * Sets options.
     *
     * @param options the options
     */
    @Override
    public void setOptions(String[] options) {
        // If options is empty or the pattern lookup throws before the assignment, the exception is
        // swallowed and format is left as it was.
        try {
            final String option = options[0];
            final DateFormatPattern pattern = DateFormatPattern.fromKey(option);
            format = pattern.getByteValue();
            updateDirtyState();
        } catch (Exception e) {
            //nothing to do
        }
    }

    /**
     * Gets format.
     *
     * @return the format
     */
    public byte getFormat() {
        return this.format;
    }

    /**
     * Sets format.
     *
     * @param format the format
     */
    public void setFormat(byte format) {
        this.format = format;
        updateDirtyState();
    }
}
