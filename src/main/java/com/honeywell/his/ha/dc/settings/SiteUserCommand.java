/*
 * Reads and writes a site user name and password, each sent as a fixed eight-byte field. The reply
 * and the write payload share one layout: name in bytes 0 to 7, one byte at index 8, password in
 * bytes 9 to 16. parseResponse keeps the device values at params index 0 and 1. The setters,
 * setOptions and revertItem all go through refreshChanged, which clears changed only when both
 * fields match. getChangedItems emits one tagged item per differing field, and revertItem uses the
 * tag type (0 for name, 1 for password) to restore that field.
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

import java.util.Arrays;
import java.util.List;

public class SiteUserCommand extends AbstractCalCommand {
    private String userName;
    private String password;

    /**
     * Construction method of a SITE_USER_GET/SITE_USER_SET command
     */
    public SiteUserCommand() {
        readCommand = CommandCode.SITE_USER_SET;
        writeCommand = CommandCode.SITE_USER_GET;
        // 17 bytes: 8 name bytes, one byte at index 8 copied from the last read reply, then 8
        // password bytes.
        payload = new byte[17];
    }

    @Override
    public CommandFrame buildFrame(boolean isGetMode) {
        if (isGetMode) return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        else {
            // Exactly 8 bytes are copied: shorter values are padded with zero bytes, and anything
            // past 8 bytes is dropped.
            System.arraycopy(Arrays.copyOf(userName.getBytes(), 8), 0, payload, 0, 8);
            // The password starts at index 9, leaving payload[8] as parseResponse set it. getBytes
            // uses the platform default charset, so a non-ASCII character can take more than one
            // of the 8 bytes.
            System.arraycopy(Arrays.copyOf(password.getBytes(), 8), 0, payload, 9, 8);
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        String deviceName, devicePass;
        deviceName = (String) params.get(0);
        devicePass = (String) params.get(1);
        Object[] tag;
        // Items and tags are added in the same order, so a list position identifies both. When
        // both fields differ, position 0 is the name and position 1 the password.
        if (!userName.equals(deviceName)) {
            CalParamItem item = new CalParamItem();
            item.setValue(userName);
            item.setUnit(deviceName);
            item.setText(MCSApplication.getInstance().getString(R.string.text_user_name));
            item.setEnabled(false);
            items.add(item);
            tag = new Object[]{0, deviceName};
            itemTags.add(tag);
        }

        if (!password.equals(devicePass)) {
            CalParamItem item = new CalParamItem();
            item.setValue(password);
            item.setUnit(devicePass);
            item.setText(MCSApplication.getInstance().getString(R.string.text_password));
            item.setEnabled(false);
            items.add(item);
            tag = new Object[]{1, devicePass};
            itemTags.add(tag);
        }
        return items;
    }

    @Override
    public String[] getOptions() {
        // Returns the pending values, which after a read are the device's.
        return new String[]{userName, password};
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        CommandCode commandCode = CommandCode.fromValue(ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (commandCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            byte[] nameBytes = ByteUtils.subBytes(bytes, CommandFrame.TAIL_SIZE, 8);
            userName = ByteUtils.bytesToString(nameBytes);
            // The password field starts at TAIL_SIZE + 9, skipping the byte at TAIL_SIZE + 8.
            byte[] passBytes = ByteUtils.subBytes(bytes, CommandFrame.TAIL_SIZE + 9, 8);
            password = ByteUtils.bytesToString(passBytes);
            params.add(new String(userName));
            params.add(new String(password));
            // Byte 8 of the reply is kept, so the next write sends it back in the same slot.
            payload[8] = bytes[CommandFrame.TAIL_SIZE + 8];
            state = SensorState.GET_SUCCESS;
        } else {
            // Any other reply code is taken as the set reply; the written name and password become
            // the device baseline.
            changed = false;
            params.clear();
            params.add(new String(userName));
            params.add(new String(password));
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int which) {
        Object[] tag = itemTags.get(which);
        int type = (int) tag[0];
        // The tag holds the device value captured when getChangedItems ran.
        String deviceValue = (String) tag[1];
        switch (type) {
            case 0:
                setUserName(deviceValue);
                break;
            case 1:
                setPassword(deviceValue);
                break;
        }
    }

    @Override
    public void setOptions(String[] options) {
        // Any exception is swallowed. With a one-element array, userName is replaced but password
        // and changed stay as they were; with a null array nothing changes.
        try {
            userName = options[0];
            password = options[1];
            refreshChanged();
        } catch (Exception e) {

        }
    }

    public void refreshChanged() {
        String deviceName, devicePass;
        deviceName = (String) params.get(0);
        devicePass = (String) params.get(1);
        // Both fields must equal the device copies for changed to be false; one differing field is
        // enough to set it.
        if (userName.equals(deviceName) && password.equals(devicePass)) changed = false;
        else changed = true;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        refreshChanged();
    }

    public void setPassword(String password) {
        this.password = password;
        refreshChanged();
    }
}
