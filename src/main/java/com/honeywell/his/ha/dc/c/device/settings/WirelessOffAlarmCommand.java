/*
 * Reads and sets one on/off alarm flag on a device. In a get reply, a byte of 1 means off and any
 * other byte means on; the set payload is 1 for off and 0 for on. The flag lives in alarmOff for
 * local edits and in params after a get. setAlarmOff recomputes changed against params, and a set
 * acknowledgement copies the local flag into params. alarmMode is only stored and returned and
 * plays no part in frames or parsing.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

/**
 * Holds one on/off flag. params[0] holds the value last read, and alarmOff holds the local
 * one.
 */
public class WirelessOffAlarmCommand extends AbstractCalCommand {

    private boolean alarmOff;
    /**
     * Set by the constructor and read only through getAlarmMode.
     */
    private int alarmMode = 0;

    public WirelessOffAlarmCommand(int alarmMode) {
        writeCommand = DeviceCommand.WIRELESS_OFF_ALARM_GET;
        readCommand = DeviceCommand.WIRELESS_OFF_ALARM_SET;
        payload = new byte[1];
        this.alarmMode = alarmMode;
    }

    @Override
    public CommandFrame buildFrame(boolean get) {
        if (get) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            // true is sent as 1 and false as 0, matching how parseResponse reads the flag back.
            payload[0] = (byte) (alarmOff ? 1 : 0);
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        // The value and unit hold the local and the read flag, each as a turn-off or turn-on alarm
        // text, with the wireless off-alarm label as text.
        boolean remote = (boolean) params.get(0);
        if (alarmOff != remote) {
            CalParamItem item = new CalParamItem();
            item.setValue(MCSApplication.getInstance().getString(alarmOff ? R.string.turn_off_alarm : R.string.turn_on_alarm));
            item.setUnit(MCSApplication.getInstance().getString(remote ? R.string.turn_off_alarm : R.string.turn_on_alarm));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.parameter_wireless_off_alarm));
            items.add(item);
        }
        return items;
    }

    @Override
    public SensorState parseResponse(byte[] received) {
        DeviceCommand cmd = DeviceCommand.fromValue(ByteUtils.subBytes(received, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // Only a byte equal to 1 reads as off, so 0, 2 or any other byte gives false.
            alarmOff = received[CommandFrame.TAIL_SIZE] != 1 ? false : true;
            params.add(alarmOff);
            state = SensorState.GET_SUCCESS;
        } else {
            // After a set, the local flag is taken as the device's, so changed is cleared.
            changed = false;
            params.clear();
            params.add(alarmOff);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int index) {
        // The index is ignored because there is one item. Restoring the read flag makes
        // setAlarmOff clear changed.
        setAlarmOff((Boolean) params.get(0));
    }

    public int getAlarmMode() {
        return alarmMode;
    }

    public boolean isAlarmOff() {
        return alarmOff;
    }

    public void setAlarmOff(boolean alarmOff) {
        this.alarmOff = alarmOff;
        // This needs a successful get first, since the read value is taken from params.
        boolean remote = (Boolean) params.get(0);
        if (this.alarmOff != remote) {
            changed = true;
        } else {
            changed = false;
        }
    }
}
