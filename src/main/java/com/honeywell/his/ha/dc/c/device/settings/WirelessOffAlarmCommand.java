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
 * Holds one on/off flag. mParameters[0] holds the value last read, and alarmOff holds the local
 * one.
 */
public class WirelessOffAlarmCommand extends AbstractCalCommand {

    private boolean alarmOff;
    private int alarmMode = 0;

    public WirelessOffAlarmCommand(int alarmMode) {
        mWriteCmd = DeviceCommand.WIRELESS_OFF_ALARM_GET;
        mReadCmd = DeviceCommand.WIRELESS_OFF_ALARM_SET;
        mPayload = new byte[1];
        // alarmMode is only kept for getAlarmMode and is never sent.
        this.alarmMode = alarmMode;
    }

    @Override
    public CommandFrame buildCommand(boolean get) {
        if (get) {
            return new CommandFrame(mWriteCmd.getCmdValue(), mReceived, mWriteCmd.getCmdVer());
        } else {
            mPayload[0] = (byte) (alarmOff ? 1 : 0);
            return new CommandFrame(mReadCmd.getCmdValue(), mPayload, mReadCmd.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        mCalParamItems.clear();
        mTags.clear();
        boolean remote = (boolean) mParameters.get(0);
        if (alarmOff != remote) {
            CalParamItem item = new CalParamItem();
            item.setValue(MCSApplication.getInstance().getString(alarmOff ? R.string.turn_off_alarm : R.string.turn_on_alarm));
            item.setUnit(MCSApplication.getInstance().getString(remote ? R.string.turn_off_alarm : R.string.turn_on_alarm));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.parameter_wireless_off_alarm));
            mCalParamItems.add(item);
        }
        return mCalParamItems;
    }

    @Override
    public SensorState parseResponse(byte[] received) {
        DeviceCommand cmd = DeviceCommand.fromValue(ByteUtils.subBytes(received, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (cmd.getCmdIndex() == mWriteCmd.getCmdIndex()) {
            mParameters.clear();
            // Only a byte of 1 means off. Every other value reads as on.
            alarmOff = received[CommandFrame.TAIL_SIZE] != 1 ? false : true;
            mParameters.add(alarmOff);
            mState = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            // After a set, the local value becomes the new baseline.
            mParameters.clear();
            mParameters.add(alarmOff);
            mState = SensorState.SET_SUCCESS;
        }
        return mState;
    }

    @Override
    public void restore(int index) {
        // index is ignored, and the read value is put back.
        setAlarmOff((Boolean) mParameters.get(0));
    }

    public int getAlarmMode() {
        return alarmMode;
    }

    public boolean isAlarmOff() {
        return alarmOff;
    }

    public void setAlarmOff(boolean alarmOff) {
        this.alarmOff = alarmOff;
        // This needs a successful get first, since the read value is taken from mParameters.
        boolean remote = (Boolean) mParameters.get(0);
        if (this.alarmOff != remote) {
            changed = true;
        } else {
            changed = false;
        }
    }
}
