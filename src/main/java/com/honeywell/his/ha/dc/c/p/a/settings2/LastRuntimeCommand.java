/*
 * Reads a single short runtime value from the device and shows it as a settings item that is not
 * enabled. parseResponse stores the device value both in runtime and as the baseline at params
 * index 0. setRuntime and revertItem compare against or restore that baseline and keep changed in
 * step with it, so a get reply must be parsed before either is called.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

import java.util.List;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

public class LastRuntimeCommand extends AbstractCalCommand {
    private short runtime;

    public LastRuntimeCommand() {
        // Only writeCommand is set here, to the get code, and parseResponse matches reply codes
        // against it to recognise a get reply.
        writeCommand = CommandCode.LAST_RUNTIME_GET;
    }

    @Override
    public CommandFrame buildFrame(boolean isReadMode) {
        if (isReadMode) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }
        return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        CalParamItem item = new CalParamItem();
        item.setValue(String.valueOf(runtime));
        // The unit slot carries the device baseline from params index 0, while the value slot
        // carries the current runtime.
        item.setUnit(String.valueOf(((Short) params.get(0)).shortValue()));
        item.setEnabled(false);
        item.setText(MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.last_runtime));
        items.add(item);
        return items;
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        // A reply whose code matches the get code refreshes the baseline; any other code counts as
        // a set acknowledgement, which makes the current runtime the new baseline.
        if (CommandCode.fromValue(ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE),
                true).getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            short value = ByteUtils.readShort(bytes, CommandFrame.TAIL_SIZE, false);
            params.add(value);
            runtime = value;
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            params.clear();
            params.add(runtime);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int tag) {
        // The tag is ignored because there is only one item; restoring the baseline through
        // setRuntime also clears changed.
        setRuntime((short) params.get(0));
    }

    public short getRuntime() {
        return runtime;
    }

    public void setRuntime(short runtime) {
        this.runtime = runtime;
        if (runtime != (short) params.get(0)) {
            changed = true;
        } else {
            changed = false;
        }
    }

}
