/*
 * Keeps a backlight mode byte and a timeout short in step with a device, reading them with a get
 * command and writing them with a set command. parseResponse stores a read's values in the fields
 * and in params as the baseline; on a write acknowledgement it makes the local values the baseline
 * instead. Setters and setOptions change the fields and recompute changed against params.
 * getChangedItems lists the differing fields for display, and revertItem puts both fields back to
 * the baseline.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.c.j.settings.RecordMode;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class BacklightSetting extends AbstractCalCommand {
    private byte mode;
    /**
     * Held as a signed short, so option text above 32767 cannot be parsed into it.
     */
    private short timeout;


    public BacklightSetting() {
        readCommand = CommandCode.BACKLIGHT_OPTION_SET;
        writeCommand = CommandCode.BACKLIGHT_OPTION_GET;
        // The write body is one mode byte followed by the two bytes of the timeout.
        payload = new byte[3];
    }

    @Override
    public CommandFrame buildFrame(boolean isRead) {
        if (isRead) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }
        payload[0] = mode;
        // The two bytes from shortToBytes go into positions 1 and 2.
        System.arraycopy(ByteUtils.shortToBytes(timeout), 0, payload, 1, 2);
        return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        // params must hold the device mode as a Byte at 0 and the timeout as a Short at 1, or
        // these casts fail.
        byte deviceMode = (Byte) params.get(0);
        short deviceTimeout = (Short) params.get(1);
        // No itemTags are recorded, because revertItem restores both fields whatever index it
        // gets.
        if (deviceMode != mode) {
            final CalParamItem item = new CalParamItem();
            final String text = modeName(mode);
            final String unit = modeName(deviceMode);
            item.setValue(text);
            item.setUnit(unit);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getResources().getString(R.string.setting_title_backlight_mode));
            items.add(item);

        }
        if (deviceTimeout != timeout) {
            final CalParamItem item = new CalParamItem();
            // The timeout is shown as a plain number; for example, local 30 against device 10
            // gives value "30" and unit "10".
            final String text = String.valueOf(timeout);
            final String unit = String.valueOf(deviceTimeout);
            item.setValue(text);
            item.setUnit(unit);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getResources().getString(R.string.backlight_duration));
            items.add(item);
        }
        return items;
    }

    @Override
    public String[] getOptions() {
        // The mode byte becomes an option key through RecordMode, and the timeout is given as
        // decimal text.
        return new String[]{RecordMode.fromValue(mode).getKey(), String.valueOf(timeout)};
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        final CommandCode responseCode = CommandCode.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (responseCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            final byte deviceMode = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE);
            mode = deviceMode;
            params.add(deviceMode);
            // The timeout is read from the two bytes right after the mode byte.
            final short deviceTimeout = ByteUtils.getShort(data, CommandFrame.TAIL_SIZE + 1, false);
            params.add(deviceTimeout);
            timeout = deviceTimeout;
            state = SensorState.GET_SUCCESS;
        } else {
            // After a write acknowledgement, the local values become the baseline and changed is
            // cleared.
            changed = false;
            params.clear();
            params.add(mode);
            params.add(timeout);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int index) {
        // index is ignored: both fields return to the device values, and the setters then
        // recompute changed, which ends up false.
        byte deviceMode = (byte) params.get(0);
        short deviceTimeout = (short) params.get(1);
        setMode(deviceMode);
        setTimeout(deviceTimeout);
    }

    @Override
    public void setOptions(String[] options) {
        try {
            // There is no null or length check, so a short array or a failed lookup throws and is
            // swallowed. If Short.parseShort fails, for example on "40000", mode is already
            // updated while timeout and changed keep their old values.
            mode = RecordMode.fromKey(options[0]).getByteValue();
            timeout = Short.parseShort(options[1]);
            updateDirty();
        } catch (Exception e) {
        }
    }

    /**
     * Any value other than 0, 1 and 2 falls back to the same name as 0.
     */
    private String modeName(byte value) {
        switch (value) {
            case 0:
                return MCSApplication.getInstance().getString(R.string.setting_select_backlight_auto);
            case 1:
                return MCSApplication.getInstance().getString(R.string.menu_action_LightON);
            case 2:
                return MCSApplication.getInstance().getString(R.string.backlight_always);
            default:
                return MCSApplication.getInstance().getString(R.string.setting_select_backlight_auto);
        }
    }


    public byte getMode() {
        return mode;
    }

    public short getTimeout() {
        return timeout;
    }

    public void setMode(byte mode) {
        this.mode = mode;
        updateDirty();
    }

    public void setTimeout(short timeout) {
        this.timeout = timeout;
        updateDirty();
    }

    private void updateDirty() {
        final byte deviceMode = (Byte) params.get(0);
        final short deviceTimeout = (Short) params.get(1);
        if (mode != deviceMode || timeout != deviceTimeout) {
            changed = true;

        } else
            changed = false;
    }

}
