/*
 * Holds a two-byte alarm setting, a sound byte and an alarm-type byte, that is read from and
 * written to a device through command frames. When parseResponse handles a read response, it
 * stores the device values in the local fields and in params, and params then serves as the
 * baseline. Setters and setOptions edit the local fields and recompute changed against that
 * baseline. getChangedItems turns each field that differs into a display row, and revertItem uses
 * the matching itemTags entry to restore that field. A read response must be parsed before any
 * setter is called, because every setter reads params.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.c.j.settings.AlertMode;
import com.honeywell.his.ha.dc.c.j.settings.DateFormat;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class AlarmInfoSetting extends AbstractCalCommand {

    /**
     * Local, possibly edited sound flag; 0 is shown as disabled and any other value as enabled.
     */
    private byte sound;
    /**
     * Local alarm type; only values 0 to 7 have display names in alarmTypeName.
     */
    private byte alarmType;

    /**
     * The set code goes into readCommand and the get code into writeCommand, and buildFrame and
     * parseResponse rely on this pairing.
     */
    public AlarmInfoSetting() {
        readCommand = CommandCode.ALARM_INFO_SET;
        writeCommand = CommandCode.ALARM_INFO_GET;
        // The write body is always two bytes: sound, then alarm type.
        payload = new byte[2];
    }

    @Override
    public CommandFrame buildFrame(boolean isRead) {
        // A read request sends requestBytes as its body; only a write fills the payload.
        if (isRead) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }
        // The payload is refilled on every write call, so the frame carries the current local
        // values.
        payload[0] = sound;
        payload[1] = alarmType;
        return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        // Expects params to hold the device sound and alarm type, in that order, as Byte objects
        // stored by parseResponse.
        byte deviceSound = (Byte) params.get(0);
        byte deviceAlarmType = (Byte) params.get(1);
        if (sound != deviceSound) {
            final CalParamItem item = new CalParamItem();
            // The value shows the local pending setting and the unit shows the device setting; for
            // example, local sound 1 against device 0 gives value enable and unit disable.
            String text = MCSApplication.getInstance().getString(sound == 0 ? R.string.menu_t_disable : R.string.menu_t_enable);
            String unit = MCSApplication.getInstance().getString(deviceSound == 0 ? R.string.menu_t_disable : R.string.menu_t_enable);
            item.setValue(text);
            item.setUnit(unit);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.cal_item_sound));
            items.add(item);
            // The tag records which field changed (0 for sound) and the device value to restore;
            // its position matches the item's position in items.
            itemTags.add(new Object[]{0, deviceSound});
        }
        if (alarmType != deviceAlarmType) {
            final CalParamItem item = new CalParamItem();
            String text = alarmTypeName(alarmType);
            String unit = alarmTypeName(deviceAlarmType);
            item.setValue(text);
            item.setUnit(unit);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.cal_item_alert));
            items.add(item);
            // If only the alarm type differs, this is the only tag and sits at position 0, so
            // revertItem(0) restores the alarm type.
            itemTags.add(new Object[]{1, deviceAlarmType});

        }
        return items;
    }

    @Override
    public String[] getOptions() {
        // The sound byte is mapped through DateFormat and the alarm type through AlertMode to
        // option keys; setOptions maps them back with fromKey.
        return new String[]{DateFormat.fromValue(sound).getKey(), AlertMode.fromValue(alarmType).getKey()};
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        // The command code comes from the bytes after the frame header; a match with the get
        // command means the frame carries device values, and anything else is treated as a write
        // acknowledgement.
        final CommandCode responseCode = CommandCode.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (responseCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // The two device values are read at offsets TAIL_SIZE and TAIL_SIZE + 1.
            final byte deviceSound = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE);
            final byte deviceAlarmType = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE + 1);
            params.add(deviceSound);
            params.add(deviceAlarmType);
            sound = deviceSound;
            alarmType = deviceAlarmType;
            state = SensorState.GET_SUCCESS;
        } else {
            // Once a write is acknowledged, the local values become the new baseline, so nothing
            // counts as changed.
            changed = false;
            params.clear();
            params.add(sound);
            params.add(alarmType);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int index) {
        // index is a position in itemTags as built by the last getChangedItems call, not a field
        // number; tag[0] says which field it refers to.
        final Object[] tag = itemTags.get(index);
        final int itemIndex = (int) tag[0];
        final byte value = (Byte) tag[1];
        switch (itemIndex) {
            case 0:
                setSound(value);
                break;
            case 1:
                setAlarmType(value);
                break;
        }
    }

    @Override
    public void setOptions(String[] options) {
        try {
            // A null array or any length other than 2 is ignored and leaves the fields untouched.
            if (options == null || options.length != 2)
                return;
            // An exception from either lookup is swallowed; if the second lookup throws, sound is
            // already updated but changed is not recomputed.
            sound = DateFormat.fromKey(options[0]).getByteValue();
            alarmType = AlertMode.fromKey((options[1])).getByteValue();
            updateDirty();
        } catch (Exception ignored) {
        }
    }

    private void updateDirty() {
        final byte deviceSound = (Byte) params.get(0);
        final byte deviceAlarmType = (Byte) params.get(1);
        if (sound != deviceSound || alarmType != deviceAlarmType) {
            changed = true;
        } else
            changed = false;
    }

    private String alarmTypeName(byte value) {
        switch (value) {
            case 0:
                return MCSApplication.getInstance().getString(R.string.setting_select_alarm_none);
            case 1:
                return MCSApplication.getInstance().getString(R.string.setting_select_alarm_visual);
            case 2:
                return MCSApplication.getInstance().getString(R.string.setting_select_alarm_vibration);
            case 3:
                return MCSApplication.getInstance().getString(R.string.setting_select_alarm_audio_visual);
            case 4:
                return MCSApplication.getInstance().getString(R.string.setting_select_alarm_audio_vibration);
            case 5:
                return MCSApplication.getInstance().getString(R.string.setting_select_alarm_visual_vibration);
            case 6:
                return MCSApplication.getInstance().getString(R.string.setting_select_alarm_all);
            case 7:
                return MCSApplication.getInstance().getString(R.string.setting_select_alarm_audio);
            // Values outside 0 to 7 give null, which getChangedItems passes on as the item text.
            default:
                return null;
        }
    }


    public byte getSound() {
        return sound;
    }

    public byte getAlarmType() {
        return alarmType;
    }

    /**
     * Each setter recomputes changed, so params must already hold the values from a read response.
     */
    public void setSound(byte sound) {
        this.sound = sound;
        updateDirty();
    }

    public void setAlarmType(byte alarmType) {
        this.alarmType = alarmType;
        updateDirty();
    }
}
