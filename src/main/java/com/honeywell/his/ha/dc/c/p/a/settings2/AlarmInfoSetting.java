/*
 * Reads and writes two alarm bytes, a type and a level, packed as a two-byte payload.
 * parseResponse stores the device values in params at index 0 and 1 as the baseline and copies
 * them into the pending fields. The setters and setOptions edit the pending fields and call
 * checkChanged. getChangedItems builds one display item per differing byte and records a tag for
 * each. revertItem reads those tags, so it must follow getChangedItems with an index into that
 * list. A setter or getChangedItems called before a successful read fails on params.get.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.c.j.settings.AlertMode;
import com.honeywell.his.ha.dc.c.j.settings.DateFormat;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class AlarmInfoSetting extends AbstractCalCommand {

    /**
     * Type 0 is shown as string mode and any other value as event mode.
     */
    private byte alarmType;

    /**
     * Level code from 0 to 7, turned into a label by describeAlarm.
     */
    private byte alarmLevel;

    public AlarmInfoSetting() {
        readCommand = CommandCode.ALARM_INFO_SET;
        writeCommand = CommandCode.ALARM_INFO_GET;
        payload = new byte[2];
    }

    /**
     * The casts expect Byte objects at params 0 and 1, as parseResponse stores them.
     */
    private void checkChanged() {
        byte oldType = (byte) params.get(0);
        byte oldLevel = (byte) params.get(1);
        // True when either byte differs from the baseline; for example, type 1 over a baseline of
        // 0 with equal levels gives true.
        this.changed = alarmType != oldType || alarmLevel != oldLevel;
    }

    @Override
    public CommandFrame buildFrame(boolean writeOrRead) {
        if (writeOrRead) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            // Byte order is type then level, the same order parseResponse reads them.
            payload[0] = alarmType;
            payload[1] = alarmLevel;
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();

        byte oldAlarmType = (byte) params.get(0);
        byte oldAlarmLevel = (byte) params.get(1);

        // 告警模式
        if (alarmType != oldAlarmType) {
            CalParamItem item = new CalParamItem();
            item.setValue(MCSApplication.getInstance().getString(alarmType == 0 ? R.string.string_mode : R.string.event_mode));
            item.setUnit(MCSApplication.getInstance().getString(oldAlarmType == 0 ? R.string.string_mode : R.string.event_mode));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.alarm_type_title));
            items.add(item);
            // Tag code 0 is the type and 1 the level, each paired with the old byte. revertItem
            // writes that byte back.
            Object[] itemTag = new Object[]{0, oldAlarmType};
            itemTags.add(itemTag);
        }

        if (alarmLevel != oldAlarmLevel) {
            CalParamItem item = new CalParamItem();
            String value = describeAlarm(alarmLevel);
            String unit = describeAlarm(oldAlarmLevel);
            item.setValue(value);
            item.setUnit(unit);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.alarm_level_title));
            items.add(item);
            Object[] itemTag = new Object[]{1, oldAlarmLevel};
            itemTags.add(itemTag);
        }
        return items;
    }


    /**
     * Any level outside 0 to 7 returns null, which then becomes the item's value or unit.
     */
    private String describeAlarm(byte alarmLevel) {
        String alarmValue = null;
        switch (alarmLevel) {
            case 0:
                alarmValue = MCSApplication.getInstance().getString(R.string.none_title);
                break;
            case 1:
                alarmValue = MCSApplication.getInstance().getString(R.string.hihi_label);
                break;
            case 2:
                alarmValue = MCSApplication.getInstance().getString(R.string.hi_label);
                break;
            case 3:
                alarmValue = MCSApplication.getInstance().getString(R.string.low_label);
                break;
            case 4:
                alarmValue = MCSApplication.getInstance().getString(R.string.lolo_label);
                break;
            case 5:
                alarmValue = MCSApplication.getInstance().getString(R.string.dev_label);
                break;
            case 6:
                alarmValue = MCSApplication.getInstance().getString(R.string.roc_label);
                break;
            case 7:
                alarmValue = MCSApplication.getInstance().getString(R.string.all_title);
                break;
        }
        return alarmValue;
    }


    @Override
    public String[] getOptions() {
        // Each byte becomes a string key through its enum's fromValue lookup; setOptions reverses
        // this with fromKey.
        String[] options = new String[]{DateFormat.fromValue(alarmType).getKey(), AlertMode.fromValue(alarmLevel).getKey()};
        return options;
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        byte[] address = ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode commandCode = CommandCode.fromValue(address, true);
        if (commandCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            // 获取
            params.clear();
            // Type sits at TAIL_SIZE and level at the byte after it.
            byte type = ByteUtils.readByte(bytes, CommandFrame.TAIL_SIZE);
            byte level = ByteUtils.readByte(bytes, CommandFrame.TAIL_SIZE + 1);
            params.add(type);
            params.add(level);
            alarmType = type;
            alarmLevel = level;

            state = SensorState.GET_SUCCESS;
        } else {
            // 设置
            this.changed = false;
            params.clear();
            // The pending values just written become the new baseline.
            params.add(alarmType);
            params.add(alarmLevel);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int index) {
        Object[] itemTag = this.itemTags.get(index);
        // Cast as byte because getChangedItems stored the old byte itself in slot 1.
        byte value = (byte) itemTag[1];
        // A code other than 0 or 1 does nothing.
        switch ((int) itemTag[0]) {
            case 0:
                setAlarmType(value);
                break;
            case 1:
                setAlarmLevel(value);
                break;
        }
    }

    @Override
    public void setOptions(String[] options) {
        try {
            // A null array or one whose length is not two is ignored without touching the fields.
            if (null == options || options.length != 2) return;
            DateFormat dateFormat = DateFormat.fromKey(options[0]);
            // Both fields are assigned directly and checkChanged runs once at the end; if an
            // exception comes from the second lookup, alarmType is already updated but changed is
            // not recomputed.
            alarmType = dateFormat.getByteValue();

            AlertMode alertMode = AlertMode.fromKey(options[1]);
            alarmLevel = alertMode.getByteValue();

            checkChanged();
        } catch (Exception e) {

        }
    }

    public byte getAlarmType() {
        return alarmType;
    }

    public byte getAlarmLevel() {
        return alarmLevel;
    }

    /**
     * Each setter recomputes changed against the baseline, so reverting through these clears
     * changed once both bytes match again.
     */
    public void setAlarmType(byte alarmType) {
        this.alarmType = alarmType;
        checkChanged();
    }

    public void setAlarmLevel(byte alarmLevel) {
        this.alarmLevel = alarmLevel;
        checkChanged();
    }
}
