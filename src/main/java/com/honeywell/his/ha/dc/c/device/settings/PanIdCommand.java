/*
 * Reads and writes a two-byte PAN id setting on a device. A GET response fills panId and stores it
 * in params as the baseline. setPanId and revertItem compare edits against that baseline to set
 * changed, getChangedItems reports the pending edit, and buildFrame sends it as a two-byte write.
 * A response whose command index differs from the GET command is taken as the write
 * acknowledgement and makes the current value the new baseline.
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

import java.util.List;

public class PanIdCommand extends AbstractCalCommand {

    private int panId;

    public PanIdCommand() {
        this.writeCommand = DeviceCommand.WIRELESS_PAN_ID_GET;
        this.readCommand = DeviceCommand.WIRELESS_PAN_ID_SET;
        this.payload = new byte[2];
    }

    @Override
    public CommandFrame buildFrame(boolean isGetParamsReq) {
        CommandFrame frame;
        if (isGetParamsReq) {
            // writeCommand holds the GET command, so read requests go out under it and send
            // requestBytes as the body.
            frame = new CommandFrame(this.writeCommand.getCmdValue(), this.requestBytes, this.writeCommand.getCmdVer());
        } else {
            // The cast keeps only the low 16 bits, so 70000 is sent as 4464;
            // ByteUtils.shortToBytes decides the byte order.
            byte[] shortBytes = ByteUtils.shortToBytes((short) this.panId);
            System.arraycopy(shortBytes, 0, this.payload, 0, 2);
            frame = new CommandFrame(this.readCommand.getCmdValue(), this.payload, this.readCommand.getCmdVer());
        }

        return frame;
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        this.items.clear();
        this.itemTags.clear();
        // Needs a prior GET response, since the baseline is read from params index 0; the item
        // carries the new value as its value and the old value in its unit field.
        int oldValue = (Integer) this.params.get(0);
        if (this.panId != oldValue) {
            CalParamItem item = new CalParamItem();
            item.setValue(String.valueOf(this.panId));
            item.setUnit(String.valueOf(oldValue));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.pan_id));
            this.items.add(item);
        }
        return this.items;
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        byte[] devCmd = ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        DeviceCommand command = DeviceCommand.fromValue(devCmd, true);
        if (command.getCmdIndex() == this.writeCommand.getCmdIndex()) {
            this.params.clear();

            // The value is read starting at offset CommandFrame.TAIL_SIZE of the full frame.
            this.panId = ByteUtils.bytesToInt(data, CommandFrame.TAIL_SIZE, false);
            this.params.add(this.panId);

            this.state = SensorState.GET_SUCCESS;
        } else {
            this.changed = false;
            this.params.clear();
            this.params.add(this.panId);
            this.state = SensorState.SET_SUCCESS;
        }
        return this.state;
    }

    @Override
    public void revertItem(int index) {
        int oldValue = (Integer) this.params.get(0);
        setPanId(oldValue);
    }


    public int getPanId() {
        return panId;
    }

    public void setPanId(int panId) {
        this.panId = panId;
        int oldValue = (Integer) this.params.get(0);

        if (this.panId != oldValue) {
            changed = true;
        } else {
            changed = false;
        }
    }
}
