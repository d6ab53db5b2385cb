/*
 * Keeps one running-or-idle flag that is read from and written to the device in one-byte command
 * frames, and shows it as one settings row. parseResponse stores the value last read or written in
 * params.get(0). setRunning compares the edited flag with that value to set changed, so a response
 * must be parsed before setRunning, revertItem or getChangedItems is called. The wire value is
 * inverted: a byte of 0 means running and any other byte means idle, and the option strings use
 * the same mapping.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import java.util.List;

public class RunningMode extends AbstractCalCommand {

    /**
     * The edited flag that buildFrame writes; it is only compared with params.get(0), never with
     * the device directly.
     */
    private boolean running;

    public RunningMode() {
        readCommand = CommandCode.RUNNING_MODEL_SET;
        writeCommand = CommandCode.RUNNING_MODEL_GET;
        payload = new byte[1];
    }

    @Override
    public CommandFrame buildFrame(boolean isReadCommand) {
        if (isReadCommand) {
            // A read request sends the code held in writeCommand with requestBytes as its body.
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            // Encodes running as 0 and idle as 1, the mapping that parseResponse reads back.
            payload[0] = running ? (byte) 0 : 1;
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        boolean deviceRunning = (boolean) params.get(0);
        CalParamItem item = new CalParamItem();
        // The row's value slot shows the edited flag and its unit slot shows the device flag, so
        // one row pairs the new state with the old.
        item.setValue(running ? MCSApplication.getInstance().getString(R.string.running) :
                MCSApplication.getInstance().getString(R.string.idle));
        item.setUnit(deviceRunning ? MCSApplication.getInstance().getString(R.string.running) :
                MCSApplication.getInstance().getString(R.string.idle));
        item.setText(MCSApplication.getInstance().getString(R.string.state));
        item.setEnabled(false);
        items.add(item);
        return items;
    }

    @Override
    public SensorState parseResponse(byte[] recvBytes) {
        byte[] cmdValue;
        cmdValue = ByteUtils.subBytes(recvBytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        // Compares the code at HEADER_SIZE, ADDRESS_SIZE bytes long, with writeCommand; any other
        // code is handled as a write acknowledgement.
        if (CommandCode.fromValue(cmdValue, true).getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // Only a data byte of exactly 0 at offset TAIL_SIZE reads as running; 1 or any other
            // value reads as idle.
            running = ByteUtils.byteAt(recvBytes, CommandFrame.TAIL_SIZE) == 0;
            params.add(running);
            state = SensorState.GET_SUCCESS;
        } else {
            // After a write is acknowledged, the local flag becomes the new reference value, so a
            // later setRunning compares against what was written.
            changed = false;
            params.clear();
            params.add(running);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    /**
     * 将参数恢复为params中保存的读取值
     *
     * @param index 需要恢复的项目的index（只有一个项目）
     */
    @Override
    public void revertItem(int index) {
        setRunning((Boolean) params.get(0));
    }

    public boolean getRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
        boolean deviceRunning = (boolean) params.get(0);
        // changed is true only while the edited flag differs from the reference, so setting it
        // back to the read value clears it.
        changed = this.running != deviceRunning;
    }

    @Override
    public String[] getOptions() {
        // Gives "0" for running and "1" for idle, matching the mapping in setOptions.
        return new String[]{running ? "0" : "1"};
    }

    @Override
    public void setOptions(String[] params) {
        try {
            // For example "0" selects running, while "1" or "7" selects idle; a missing, null or
            // non-numeric first entry throws, and the exception is swallowed, which leaves the
            // flag and changed as they were.
            byte option = Byte.parseByte(params[0]);
            this.setRunning(option == 0);
        } catch (Exception e) {
        }
    }
}
