/*
 * Keeps one beep on/off flag that is read from and written to the device in one-byte command
 * frames, and shows it as one settings row with fixed "On"/"Off" text. parseResponse stores the
 * value last read or written in params.get(0). setBeep compares the edited flag with that value to
 * set changed, so a response must be parsed before setBeep, revertItem or getChangedItems runs. A
 * byte of 1 means on and any other byte means off.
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

public class SecureBeep extends AbstractCalCommand {

    /**
     * The edited flag that buildFrame writes; it is compared only with params.get(0).
     */
    private boolean beep;

    public SecureBeep() {
        readCommand = CommandCode.SECURE_BEEP_SET;
        writeCommand = CommandCode.SECURE_BEEP_GET;
        payload = new byte[1];
    }

    @Override
    public CommandFrame buildFrame(boolean isReadCommand) {
        if (isReadCommand) {
            // A read request sends the code held in writeCommand with requestBytes as its body.
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            // On is sent as 1 and off as 0, which parseResponse reads back the same way.
            payload[0] = beep ? (byte) 1 : (byte) 0;
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        boolean deviceBeep = (boolean) params.get(0);
        CalParamItem item = new CalParamItem();
        // The value slot shows the edited flag and the unit slot shows the device flag.
        item.setValue(beep ? "On" : "Off");
        item.setUnit(deviceBeep ? "On" : "Off");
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
            // Only a data byte of exactly 1 at offset TAIL_SIZE reads as on; 0, 2 or any other
            // value reads as off.
            beep = ByteUtils.byteAt(recvBytes, CommandFrame.TAIL_SIZE) == 1;
            params.add(beep);
            state = SensorState.GET_SUCCESS;
        } else {
            // After a write is acknowledged, the local flag becomes the new reference value and
            // the dirty flag is cleared.
            changed = false;
            params.clear();
            params.add(beep);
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
        setBeep((Boolean) params.get(0));
    }

    public boolean getBeep() {
        return beep;
    }

    public void setBeep(boolean beep) {
        this.beep = beep;
        boolean deviceBeep = (boolean) params.get(0);
        // changed is true only while the edited flag differs from the reference value.
        changed = this.beep != deviceBeep;
    }

    @Override
    public String[] getOptions() {
        return new String[]{beep ? "1" : "0"};
    }

    @Override
    public void setOptions(String[] params) {
        try {
            // "1" turns the beep on, while "0" or any other number turns it off; unparsable or
            // missing input is swallowed and nothing changes.
            byte option = Byte.parseByte(params[0]);
            this.setBeep(option == 1);
        } catch (Exception e) {
        }
    }
}
