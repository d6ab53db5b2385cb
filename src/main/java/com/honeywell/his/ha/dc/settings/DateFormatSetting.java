/*
 * Holds one pending date format byte for a device and compares it with the value last read back.
 * parseResponse stores the device byte in params index 0 and also in value. setValue or setOptions
 * then change value, and refreshChanged sets changed when the two differ. getChangedItems turns a
 * difference into one display row whose tag keeps the device byte for revertItem. buildFrame
 * either asks for the current value or sends the pending one in a one-byte payload.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.c.j.settings.DateFormatPattern;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import java.util.List;

public class DateFormatSetting extends AbstractCalCommand {

    /**
     * Pending format byte; only 0, 1 and 2 have display strings in getModeString.
     */
    private byte value;


    public DateFormatSetting() {
        this.readCommand = CommandCode.DATE_FORMAT_SET;
        this.writeCommand = CommandCode.DATE_FORMAT_GET;
        payload = new byte[1];
    }

    /**
     * Reads params index 0, so it relies on a prior parseResponse having stored the device byte.
     */
    private void refreshChanged() {
        byte deviceValue = (byte) params.get(0);
        if (value != deviceValue) {
            changed = true;
        } else {
            changed = false;
        }

    }

    private String getModeString(byte mode) {
        switch ((int) mode) {
            case 0:
                return MCSApplication.getInstance().getString(R.string.yyyy_mm_dd);
            case 1:
                return MCSApplication.getInstance().getString(R.string.yyyy_dd_mm);
            case 2:
                return MCSApplication.getInstance().getString(R.string.mm_dd_yyyy);
            // Any other byte yields null, which getChangedItems puts into the row as it is.
            default:
                return null;
        }
    }

    @Override
    public CommandFrame buildFrame(boolean rawBytes) {
        // true sends writeCommand with requestBytes, the frame whose reply parseResponse stores as
        // the device value; false copies value into the one-byte payload and sends it with
        // readCommand.
        if (rawBytes) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            payload[0] = value;
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        byte deviceValue = (byte) params.get(0);
        // At most one row is ever produced, which is why revertItem reads itemTags index 0
        // whatever position it is given.
        if (value != deviceValue) {
            CalParamItem item = new CalParamItem();
            String pendingText = getModeString(value);
            String deviceText = getModeString(deviceValue);
            item.setValue(pendingText);
            item.setUnit(deviceText);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.date_format_mode));
            items.add(item);
            Object[] tag = new Object[]{deviceValue};
            itemTags.add(tag);
        }
        return items;

    }

    @Override
    public String[] getOptions() {
        return new String[]{DateFormatPattern.fromValue(value).getKey()};
    }

    @Override
    public SensorState parseResponse(byte[] rawBytes) {
        // The reply command comes from the bytes after the header; a match with writeCommand means
        // a read reply, and anything else is handled as the acknowledgement of a sent value.
        CommandCode commandCode = CommandCode.fromValue(ByteUtils.subBytes(rawBytes,
                CommandFrame.HEADER_SIZE,
                CommandFrame.ADDRESS_SIZE), true);
        if (commandCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // The device byte sits at offset TAIL_SIZE; storing it in both params and value makes
            // the pending value equal the device one right after a read.
            byte deviceValue = ByteUtils.readByte(rawBytes, CommandFrame.TAIL_SIZE);
            params.add(deviceValue);
            value = deviceValue;
            state = SensorState.GET_SUCCESS;
        } else {
            // After a set, the pending byte is taken as the device value and changed is cleared.
            changed = false;
            params.clear();
            params.add(value);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int position) {
        Object tag[] = itemTags.get(0);
        setValue((byte) tag[0]);
    }

    @Override
    public void setOptions(String[] params) {
        try {
            // If fromKey fails, value keeps its old content; any exception, including one from
            // refreshChanged, is caught and ignored.
            value = DateFormatPattern.fromKey(params[0]).getByteValue();
            refreshChanged();
        } catch (Exception ex) {
        }
    }

    public byte getValue() {
        return value;
    }

    public void setValue(byte value) {
        this.value = value;
        refreshChanged();
    }
}
