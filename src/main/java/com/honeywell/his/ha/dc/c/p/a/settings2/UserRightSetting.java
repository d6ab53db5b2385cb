/*
 * Holds a user level, 0 for administrative and 1 for technician, and sends it to the device as one
 * byte. On the wire, 0 is sent as 0x00 and 1 as 0x80, while any nonzero byte in a read reply maps
 * back to 1. getOptions and setOptions convert between the level and a ComplexityLevel key.
 * setUserRight compares against the device value kept in params to set changed.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.c.j.settings.ComplexityLevel;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class UserRightSetting extends AbstractCalCommand {

    private int userRight;

    public UserRightSetting() {
        readCommand = CommandCode.USER_RIGHT_SET;
        writeCommand = CommandCode.USER_RIGHT_GET;
        payload = new byte[1];
    }

    @Override
    public CommandFrame buildFrame(boolean fromDevice) {
        if (fromDevice) {
            return new CommandFrame(writeCommand.getCmdValue(), this.requestBytes, writeCommand.getCmdVer());
        } else {
            // Levels other than 0 and 1 write nothing here, so the payload keeps the byte from an
            // earlier build, initially 0x00.
            if (userRight == 0) {
                payload[0] = (byte) 0x00;
            } else if (userRight == 1) {
                payload[0] = (byte) 0x80;
            }
            
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();

        int currentValue = (Integer) params.get(0);

        CalParamItem item = new CalParamItem();

        // Any nonzero level shows as technician, matching how parseResponse collapses nonzero
        // bytes to 1.
        item.setValue(MCSApplication.getInstance().getString(userRight == 0 ? R.string.administrative : R.string.technician));
        item.setUnit(MCSApplication.getInstance().getString(currentValue == 0 ? R.string.administrative : R.string.technician));
        item.setEnabled(false);
        item.setText(MCSApplication.getInstance().getString(R.string.user_level));
        items.add(item);

        return items;
    }

    @Override
    public void revertItem(int index) {
        // Restores the device level, which also clears changed.
        setUserRight((Integer) params.get(0));
    }

    @Override
    public SensorState parseResponse(byte[] deviceBytes) {
        byte[] cmdBytes = ByteUtils.subBytes(deviceBytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode cmd = CommandCode.fromValue(cmdBytes, true);

        if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // Collapses the raw byte to 0 or 1, so a reply of 0x80 becomes 1.
            userRight = ByteUtils.byteValueAt(deviceBytes, CommandFrame.TAIL_SIZE) == 0 ? 0 : 1;
            params.add(userRight);
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            params.clear();
            params.add(userRight);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public String[] getOptions() {
        // The level is cast to a byte before the ComplexityLevel lookup.
        return new String[]{ComplexityLevel.fromValue((byte) userRight).getKey()};
    }

    @Override
    public void setOptions(String[] values) {
        try {
            // Any exception from the key lookup or an empty array is swallowed, leaving the level
            // and changed flag as they were.
            this.setUserRight(ComplexityLevel.fromKey(values[0]).getByteValue().byteValue());
        } catch (Exception e) {

        }
    }

    public int getUserRight() {
        return userRight;
    }

    public void setUserRight(int userRight) {
        this.userRight = userRight;
        int currentValue = (Integer) params.get(0);
        // changed tracks whether the pending level differs from the device value.
        if (this.userRight != currentValue) {
            this.changed = true;
        } else {
            this.changed = false;
        }
    }
}
