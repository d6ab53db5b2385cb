/*
 * Reads one two-byte last-runtime value and presents it as a display-only item. parseResponse
 * keeps the value in the value field and at params index 0. setValue and revertItem compare
 * against that copy to set changed. getChangedItems always returns exactly one item, whether or
 * not the value differs, and it needs a parsed reply because it reads params index 0.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class RuntimeCommand extends AbstractCalCommand {
    private short value;

    /**
     * Construction method of a LAST_RUNTIME_GET command
     */
    public RuntimeCommand() {
        writeCommand = CommandCode.LAST_RUNTIME_GET;
    }

    @Override
    public CommandFrame buildFrame(boolean isGetMode) {
        if (isGetMode) return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        else return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        CalParamItem item = new CalParamItem();
        item.setValue(value + "");
        // The unit field shows the device value from params, so right after a read both fields
        // show the same number.
        item.setUnit(((Short) params.get(0)).shortValue() + "");
        item.setEnabled(false);
        item.setText(MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.text_last_runtime));
        items.add(item);
        return items;
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        CommandCode commandCode = CommandCode.fromValue(ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (commandCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // This local shadows the field; both end up holding the reply value.
            short value = ByteUtils.getShort(bytes, CommandFrame.TAIL_SIZE, false);
            params.add(value);
            this.value = value;
            state = SensorState.GET_SUCCESS;
        } else {
            // Any other reply code counts as a set reply, and the current value becomes the device
            // baseline.
            changed = false;
            params.clear();
            params.add(value);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int which) {
        // Setting the value back to params index 0 makes setValue leave changed false.
        Short deviceValue = (Short) params.get(0);
        setValue(deviceValue);
    }

    public short getValue() {
        return value;
    }

    public void setValue(short shValue) {
        this.value = shValue;
        // Unboxes the Short stored by parseResponse, so a read must come first.
        short deviceValue = (Short) params.get(0);
        if (value != deviceValue) changed = true;
        else changed = false;
    }
}
