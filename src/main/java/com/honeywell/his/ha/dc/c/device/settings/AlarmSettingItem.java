/*
 * Holds an alarm type byte and an alarm level byte and keeps them in step with the last values the
 * device reported. parseResponse on a read reply copies the two data bytes into the fields and
 * into params. The setters and setOptions change the fields and recompute changed against params.
 * buildFrame sends either a plain read request or a write carrying both bytes. getChangedItems
 * lists each field that differs from the device with a tag, and revertItem uses that tag to take
 * the device value back.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.c.j.settings.AlertMode;
import com.honeywell.his.ha.dc.c.j.settings.DateFormat;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;

import java.util.List;

public class AlarmSettingItem extends AbstractCalCommand {


    private byte alarmLevel;
    private byte alarmType;

    /**
     * writeCommand holds the GET command and readCommand the SET command; buildFrame uses the
     * first for reads and the second for writes, reusing this two-byte payload each time.
     */
    public AlarmSettingItem() {
        this.writeCommand = DeviceCommand.ALARM_INFO_GET;
        this.readCommand = DeviceCommand.ALARM_INFO_SET;
        this.payload = new byte[2];
    }

    /**
     * params must already hold the two Bytes from parseResponse. They are the last device values
     * that the local fields are compared against.
     */
    private void updateChanged() {
        Byte receivedType = (Byte) this.params.get(0);
        Byte receivedLevel = (Byte) this.params.get(1);

        // The Byte operands are unboxed, so the comparison is by value.
        if (this.alarmType == receivedType && this.alarmLevel == receivedLevel) {
            this.changed = false;
        } else {
            this.changed = true;
        }
    }

    @Override
    public CommandFrame buildFrame(boolean isRead) {
        if (isRead) {
            return new CommandFrame(this.writeCommand.getCmdValue(),
                    this.requestBytes,
                    this.writeCommand.getCmdVer());
        }
        // Type goes in byte 0 and level in byte 1, the order parseResponse reads them back.
        this.payload[0] = this.alarmType;
        this.payload[1] = this.alarmLevel;

        return new CommandFrame(this.readCommand.getCmdValue(),
                this.payload,
                this.readCommand.getCmdVer());
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        // items and itemTags are rebuilt together so an index into one is valid in the other, as
        // revertItem relies on.
        this.items.clear();
        this.itemTags.clear();

        Byte deviceType = (Byte) this.params.get(0);
        Byte deviceLevel = (Byte) this.params.get(1);
        while (true) {
            // The loop body always leaves on its first pass; it serves only as a block to break
            // out of.
            if (this.alarmType == deviceType) {
                break;
            } else {
                CalParamItem typeItem = new CalParamItem();
                // Type 0 is shown as auto reset and any other value as latched, on both the local
                // and the device side.
                String currentText = this.alarmType == 0 ? MCSApplication.getInstance()
                        .getString(R.string.alarm_auto_reset) : MCSApplication.getInstance()
                        .getString(R.string.alarm_latched);
                String deviceText = deviceType == 0 ? MCSApplication.getInstance()
                        .getString(R.string.alarm_auto_reset) : MCSApplication.getInstance()
                        .getString(R.string.alarm_latched);
                // Value carries the local choice and unit carries the device's.
                typeItem.setValue(currentText);
                typeItem.setUnit(deviceText);
                typeItem.setEnabled(false);
                typeItem.setText(MCSApplication.getInstance().getString(R.string.alarm_type));
                this.items.add(typeItem);


                // The tag keeps the field (0 = type) and the device value, so revertItem adopts
                // the device value.
                this.itemTags.add(new Object[]{0, deviceType});
                break;
            }
        }

        while (true) {
            if (this.alarmLevel == deviceLevel) {
                break;
            } else {
                CalParamItem levelItem = new CalParamItem();
                // getModeText maps 0 to 3 to alert-mode texts and returns null for any other
                // value.
                String currentText = this.getModeText(this.alarmLevel);
                String deviceText = this.getModeText(deviceLevel);
                levelItem.setValue(currentText);
                levelItem.setUnit(deviceText);
                levelItem.setEnabled(false);
                levelItem.setText(
                        MCSApplication.getInstance().getString(R.string.buzzer_and_light));
                this.items.add(levelItem);


                this.itemTags.add(new Object[]{1, deviceLevel});
                break;
            }
        }
        return this.items;
    }

    @Override
    public String[] getOptions() {
        // Keys are returned type first and level second, the order setOptions reads them in.
        DateFormat typeOption = DateFormat.fromValue(this.alarmType);
        AlertMode alertMode = AlertMode.fromValue(this.alarmLevel);
        return new String[]{typeOption.getKey(), alertMode.getKey()};
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        // The command is decoded from the bytes after the header. A match with writeCommand's
        // index means a read reply; anything else is taken as the acknowledgement of a write.
        byte[] cmdBytes = ByteUtils.subBytes(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        DeviceCommand command = DeviceCommand.fromValue(cmdBytes, true);
        if (command.getCmdIndex() == this.writeCommand.getCmdIndex()) {
            this.params.clear();

            // Type and level are the first two data bytes. Storing them in both params and the
            // fields keeps updateChanged reporting no change until a setter runs.
            byte typeValue = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE);
            byte levelValue = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE + 1);
            this.params.add(Byte.valueOf(typeValue));
            this.params.add(Byte.valueOf(levelValue));
            this.alarmType = typeValue;
            this.alarmLevel = levelValue;
            this.state = SensorState.GET_SUCCESS;
        } else {
            // After a write the local values become the new device baseline in params, so
            // updateChanged reports no change until a field is edited again.
            this.changed = false;
            this.params.clear();
            this.params.add(Byte.valueOf(this.alarmType));
            this.params.add(Byte.valueOf(this.alarmLevel));
            this.state = SensorState.SET_SUCCESS;
        }

        return this.state;
    }

    private String getModeText(byte mode) {
        switch(mode) {
            case 0: {
                return MCSApplication.getInstance().getString(R.string.alert_mode_all_on);
            }
            case 1: {
                return MCSApplication.getInstance().getString(R.string.alert_mode_light_only);
            }
            case 2: {
                return MCSApplication.getInstance().getString(R.string.alert_mode_buzzer_only);
            }
            case 3: {
                return MCSApplication.getInstance().getString(R.string.alert_mode_all_off);
            }
        }

        return null;
    }

    @Override
    public void revertItem(int index) {
        Object[] tag = this.itemTags.get(index);
        int tagType = (int) ((Integer) tag[0]);
        // The tag holds an Integer field code and a Byte device value, as stored by
        // getChangedItems. Example: with device type 1 and local type 0, reverting the type entry
        // sets type 1, and the setter's updateChanged clears changed if the level already matches.
        byte value = (byte) ((Byte) tag[1]);
        switch(tagType) {
            case 0: {
                this.setAlarmType(value);
                break;
            }
            case 1: {
                this.setAlarmLevel(value);
                break;
            }
        }
    }


    @Override
    public void setOptions(String[] options) {
        try {
            // Exactly two options are required; any other count leaves the fields untouched. Any
            // exception from the key lookups is swallowed, and changed is recomputed only when
            // both lookups succeed.
            if ((options != null) && (options.length == 2)) {
                this.alarmType = DateFormat.fromKey(options[0]).getByteValue();
                this.alarmLevel = AlertMode.fromKey(options[1]).getByteValue();

                this.updateChanged();
            }
        } catch (Exception ignored) {
        }
    }


    public byte getAlarmLevel() {
        return this.alarmLevel;
    }

    public byte getAlarmType() {
        return this.alarmType;
    }

    /**
     * Each setter recomputes changed, so params must already hold the device values.
     */
    public void setAlarmLevel(byte alarmLevel) {
        this.alarmLevel=alarmLevel;
        this.updateChanged();
    }

    public void setAlarmType(byte alarmType) {
        this.alarmType=alarmType;
        this.updateChanged();
    }
}
