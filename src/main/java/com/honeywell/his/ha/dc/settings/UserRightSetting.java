/*
 * Holds a user right level as 0 or 1 and keeps it in step with the device. parseResponse
 * normalises the device byte to 0 or 1 and stores it in params[0]. setRight, setOptions and
 * revertItem compare against or restore that baseline, setting changed. buildFrame encodes the
 * right into a one-byte payload, and getChangedItems shows the edited and device levels as
 * complexity labels.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.c.j.settings.ComplexityLevel;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;

import java.util.List;

public class UserRightSetting extends AbstractCalCommand {
    private int right;

    public UserRightSetting() {
        this.readCommand = CommandCode.USER_RIGHT_SET;
        this.writeCommand = CommandCode.USER_RIGHT_GET;
        // Only payload is allocated here; the respond branch of buildFrame passes requestBytes as
        // the base class holds it.
        payload = new byte[1];
    }

    @Override
    public CommandFrame buildFrame(boolean isRespond) {
        CommandFrame commandFrame;
        if(isRespond) {
            commandFrame = new CommandFrame(writeCommand.getCmdValue(),
                    requestBytes, writeCommand.getCmdVer());
        } else {
            // right 1 is sent as the high bit of the payload byte
            if (this.right == 0) {
                // A right other than 0 or 1 leaves payload[0] as the previous build set it, e.g.
                // right 2 resends the last encoded byte.
                payload[0] = 0;
            } else if (this.right == 1) {
                payload[0] = (byte) 0x80;
            }
            commandFrame = new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
        return commandFrame;
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();

        int deviceRight = (int)params.get(0);

        CalParamItem calParamItem = new CalParamItem();
        // 0 is labelled high complexity and any other value low; value shows the edited right and
        // unit the device's, e.g. right 1 against device 0 gives low for value and high for unit.
        calParamItem.setValue(MCSApplication.getInstance().getString(this.right == 0 ? R.string.common_complexity_high : R.string.common_complexity_low));
        calParamItem.setUnit(MCSApplication.getInstance().getString(deviceRight == 0 ? R.string.common_complexity_high : R.string.common_complexity_low));
        calParamItem.setText(MCSApplication.getInstance().getString(R.string.D_USER_RIGHT));
        calParamItem.setEnabled(false);

        items.add(calParamItem);
        return items;
    }

    @Override
    public String[] getOptions() {
        // After normalisation right is 0 or 1, and that byte is passed to ComplexityLevel to get
        // its key.
        return new String[]{ComplexityLevel.fromValue((byte)right).getKey()};
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        int cmdIndex = CommandCode.fromValue(ByteUtils.subBytes(response, CommandFrame.HEADER_SIZE,
                CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
        if (cmdIndex == writeCommand.getCmdIndex()) {
            params.clear();
            int right =  ByteUtils.byteAt(response, CommandFrame.TAIL_SIZE);
            // Any non-zero byte maps to 1, so the 0x80 that buildFrame sends for right 1 reads
            // back as 1.
            this.right = (right == 0 ? 0 : 1);
            params.add(this.right);
            state = SensorState.GET_SUCCESS;
        } else {
            // Any other code confirms a set, so the edited right becomes the baseline and changed
            // clears.
            changed = false;
            params.clear();
            params.add(this.right);
            state = SensorState.SET_SUCCESS;
        }

        return state;
    }

    @Override
    public void revertItem(int index) {
        setRight((int)params.get(0));
    }

    @Override
    public void setOptions(String[] options) {
        try {
            // getByteValue returns a boxed value, which is unwrapped with byteValue and widened to
            // int; an exception from the lookup is discarded, leaving the right unchanged.
            setRight(ComplexityLevel.fromKey(options[0]).getByteValue().byteValue());
        } catch (Exception e) {
        }
    }


    public int getRight() { return right; }


    /**
     * changed is set when right differs from the device baseline in params[0], which must already
     * be present.
     */
    public void setRight(int right) { this.right = right;
        int deviceRight = (int)params.get(0);
        if (this.right != deviceRight) {
            changed = true;
        } else {
            changed = false;
        }
    }
}
