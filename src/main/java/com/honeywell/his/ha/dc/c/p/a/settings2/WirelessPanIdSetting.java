/*
 * Holds a wireless PAN ID and sends it to the device as two bytes. A read reply sets both panId
 * and the device value kept in params. A write acknowledgment copies panId into params. setPanId
 * compares against that value to set changed. getChangedItems lists an item only when the two
 * differ, showing the pending value beside the device value.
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

public class WirelessPanIdSetting extends AbstractCalCommand {
    
    private int panId;

    public WirelessPanIdSetting() {
        writeCommand = CommandCode.WIRELESS_PAN_ID_GET;
        readCommand = CommandCode.WIRELESS_PAN_ID_SET;
        payload = new byte[2];
    }

    @Override
    public CommandFrame buildFrame(boolean fromDevice) {
        if (fromDevice) {
            return new CommandFrame(writeCommand.getCmdValue(), this.requestBytes, writeCommand.getCmdVer());
        } else {
            // The cast to short keeps the low 16 bits, so only IDs that fit in 16 bits are sent as
            // given, e.g. 65536 is sent as 0.
            System.arraycopy(ByteUtils.shortToBytes((short) this.panId), 0,
                    payload, 0, 2);
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();

        int currentValue = (Integer) params.get(0);
        // Equal values give an empty list.
        if (panId != currentValue) {
            CalParamItem item = new CalParamItem();
            item.setValue(String.valueOf(panId));
            item.setUnit(String.valueOf(currentValue));

            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.wireless_pan_id));
            items.add(item);
        }
        return items;
    }

    @Override
    public SensorState parseResponse(byte[] deviceBytes) {
        byte[] cmdBytes = ByteUtils.subBytes(deviceBytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode cmd = CommandCode.fromValue(cmdBytes, true);
        if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // The same int that was read goes into params, so setPanId compares against exactly
            // the value the device reported.
            panId = ByteUtils.bytesToInt(deviceBytes, CommandFrame.TAIL_SIZE, false);
            params.add(panId);
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            params.clear();
            // After a write the pending ID becomes the recorded device value.
            params.add(panId);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int index) {
        // Reapplies the device value and clears changed.
        this.setPanId((Integer) params.get(0));
    }

    public int getPanId() {
        return panId;
    }

    public void setPanId(int panId) {
        this.panId = panId;
        int currentValue = (Integer) params.get(0);
        // changed stays true only while the pending ID differs from the device value.
        if (this.panId != currentValue) {
            this.changed = true;
        } else {
            this.changed = false;
        }
    }
}
