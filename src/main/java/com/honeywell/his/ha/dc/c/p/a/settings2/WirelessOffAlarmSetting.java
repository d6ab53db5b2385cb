/*
 * Holds an on/off wireless-off alarm flag and sends it to the device as one byte, 1 for on and 0
 * for off. parseResponse records the flag from a read reply, or the local flag after a write
 * acknowledgment, as a Boolean in params. setAlarmOn compares against that entry to set changed.
 * getChangedItems lists an item only when the local flag differs from the device value.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class WirelessOffAlarmSetting extends AbstractCalCommand {
    
    private boolean alarmOn;

    public WirelessOffAlarmSetting() {
        writeCommand = CommandCode.WIRELESS_OFF_ALARM_GET;
        readCommand = CommandCode.WIRELESS_OFF_ALARM_SET;
        payload = new byte[1];
    }

    @Override
    public CommandFrame buildFrame(boolean fromDevice) {
        if (fromDevice) {
            return new CommandFrame(writeCommand.getCmdValue(), this.requestBytes, writeCommand.getCmdVer());
        } else {
            payload[0] = alarmOn ? (byte) 0x01 : (byte) 0x00;
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();

        boolean currentValue = (Boolean) params.get(0);
        // When the flags match, the list comes back empty.
        if (alarmOn != currentValue) {
            CalParamItem item = new CalParamItem();
            item.setValue(MCSApplication.getInstance().getString(alarmOn ? R.string.enable : R.string.disable));
            item.setUnit(MCSApplication.getInstance().getString(currentValue ? R.string.enable : R.string.disable));

            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.wireless_off_alarm));
            items.add(item);
        }
        return items;
    }

    @Override
    public void revertItem(int index) {
        // Reapplies the device value, which clears changed.
        setAlarmOn((Boolean) params.get(0));
    }

    @Override
    public SensorState parseResponse(byte[] deviceBytes) {
        byte[] cmdBytes = ByteUtils.subBytes(deviceBytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode cmd = CommandCode.fromValue(cmdBytes, true);
        if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // Reads the byte directly at index TAIL_SIZE; only the value 1 counts as on.
            alarmOn = deviceBytes[CommandFrame.TAIL_SIZE] == 1;
            params.add(alarmOn);
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            params.clear();
            // After a write the local flag becomes the recorded device value.
            params.add(alarmOn);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    public boolean getAlarmOn() {
        return alarmOn;
    }

    public void setAlarmOn(boolean alarmOn) {
        this.alarmOn = alarmOn;
        boolean currentValue = (Boolean) params.get(0);
        // changed is true only while the local flag differs from the device value.
        if (this.alarmOn != currentValue) {
            this.changed = true;
        } else {
            this.changed = false;
        }
    }    
}
