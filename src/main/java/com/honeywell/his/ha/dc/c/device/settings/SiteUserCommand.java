/*
 * Reads and writes a site user name and user id, each held in a fixed 8-byte field. A GET response
 * decodes both fields into strings and stores copies in a two-entry params baseline. The setters,
 * setOptions and revertItem update the strings and recompute changed through checkChanged, and
 * getChangedItems lists each field that differs with a tag for revertItem. Any response with
 * another command index counts as the write acknowledgement and makes the current strings the new
 * baseline.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

import java.util.Arrays;
import java.util.List;

public class SiteUserCommand extends AbstractCalCommand {

    private String userName;
    private String userId;

    public SiteUserCommand() {
        this.writeCommand = DeviceCommand.SITE_USER_GET;
        this.readCommand = DeviceCommand.SITE_USER_SET;

        // The 17 bytes hold the name in bytes 0 to 7 and the id in bytes 9 to 16; byte 8 is not
        // written here, so it stays zero.
        this.payload = new byte[17];
    }

    @Override
    public CommandFrame buildFrame(boolean isGetParamsReq) {
        CommandFrame frame;
        if (isGetParamsReq) {
            frame = new CommandFrame(this.writeCommand.getCmdValue(), this.requestBytes, this.writeCommand.getCmdVer());
        } else {
            // Each string is encoded in the default charset. Shorter values are padded with zero
            // bytes. Longer values are cut to 8 bytes.
            System.arraycopy(Arrays.copyOf(userName.getBytes(), 8), 0, payload, 0, 8);
            // For example, a 3-byte name fills bytes 0 to 2 and leaves bytes 3 to 7 zero; because
            // copyOf always yields 8 bytes, each field of the reused payload is fully rewritten on
            // every write.
            System.arraycopy(Arrays.copyOf(userId.getBytes(), 8), 0, payload, 9, 8);
            frame = new CommandFrame(this.readCommand.getCmdValue(), this.payload, this.readCommand.getCmdVer());
        }

        return frame;
    }

    @Override
    public SensorState parseResponse(byte[] data) {

        byte[] devCmd = ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        DeviceCommand command = DeviceCommand.fromValue(devCmd, true);
        if (command.getCmdIndex() == this.writeCommand.getCmdIndex()) {
            this.params.clear();

            // Both fields are read at the same offsets the write uses, relative to
            // CommandFrame.TAIL_SIZE, and ByteUtils.bytesToString decides how padding bytes appear
            // in the strings.
            String userName = ByteUtils.bytesToString(ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE, 8));
            String userId = ByteUtils.bytesToString(ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE + 9, 8));

            this.userName = userName;
            this.userId = userId;

            this.params.add(new String(userName));
            this.params.add(new String(userId));

            this.state = SensorState.GET_SUCCESS;
        } else {
            this.changed = false;

            this.params.clear();
            this.params.add(new String(this.userName));
            this.params.add(new String(this.userId));

            this.state = SensorState.SET_SUCCESS;
        }
        return this.state;
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        this.items.clear();
        this.itemTags.clear();
        // Needs a prior GET response, because params index 0 holds the old name and index 1 the
        // old id.
        String oldValue1 = (String) this.params.get(0);
        String oldValue2 = (String) this.params.get(1);

        if (!this.userName.equals(oldValue1)) {
            CalParamItem item = new CalParamItem();
            item.setValue(this.userName);
            item.setUnit(oldValue1);
            item.setText(MCSApplication.getInstance().getString(R.string.user_name));
            item.setEnabled(false);

            this.items.add(item);
            // Tag 0 marks the name and tag 1 the id, each paired with the old value for
            // revertItem.
            Object[] tag = {Integer.valueOf(0), oldValue1};
            this.itemTags.add(tag);
        }

        if (!this.userId.equals(oldValue2)) {
            CalParamItem item = new CalParamItem();
            item.setValue(this.userId);
            item.setUnit(oldValue2);
            item.setText(MCSApplication.getInstance().getString(R.string.user_id));
            item.setEnabled(false);

            this.items.add(item);
            Object[] tag = {Integer.valueOf(1), oldValue2};
            this.itemTags.add(tag);
        }

        return this.items;
    }

    @Override
    public String[] getOptions() {
        return new String[]{this.userName, this.userId};
    }

    @Override
    public void setOptions(String[] values) {
        try {
            // A one-entry array sets the name and then throws before the id and checkChanged, so
            // changed is not updated.
            this.userName = values[0];
            this.userId = values[1];
            checkChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public void revertItem(int index) {
        // index points into itemTags from the last getChangedItems call.
        Object[] tag = this.itemTags.get(index);
        int tagIndex = ((Integer) tag[0]).intValue();
        String oldValue = (String) tag[1];

        switch (tagIndex) {
            case 0:
                setUserName(oldValue);
                break;
            case 1:
                setUserId(oldValue);
                break;
        }
    }

    public void checkChanged() {
        String oldValue1 = (String) this.params.get(0);
        String oldValue2 = (String) this.params.get(1);
        // changed is true when either string differs from its baseline, compared with equals.
        changed = (!this.userName.equals(oldValue1)) || (!this.userId.equals(oldValue2));
        if (!this.userName.equals(oldValue1)) {
        }

        if (!this.userName.equals(oldValue1)) {
        }
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        checkChanged();
    }

    public void setUserId(String userId) {
        this.userId = userId;
        checkChanged();
    }
}
