/*
 * Reads and sets a device's wireless channel. A get frame sends requestBytes, which this class
 * never sets, and the reply's channel byte goes into both channel and params. A set frame sends
 * the local channel as its only payload byte. setChannel marks changed against params and needs a
 * prior get, and a set acknowledgement copies the local channel into params and clears changed.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

/**
 * params[0] holds the channel last read, and channel holds the local one.
 */
public class WirelessChannelCommand extends AbstractCalCommand {

    private int channel;

    public WirelessChannelCommand() {
        writeCommand = DeviceCommand.WIRELESS_CHANNEL_GET;
        readCommand = DeviceCommand.WIRELESS_CHANNEL_SET;
        payload = new byte[1];
    }

    @Override
    public CommandFrame buildFrame(boolean get) {
        if (get) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            // Only the low eight bits of channel are sent.
            payload[0] = (byte) channel;
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        int remote = (int) params.get(0);
        if (channel != remote) {
            CalParamItem item = new CalParamItem();
            // The value shows the local channel and the unit shows the one read from the device.
            item.setValue(String.valueOf(channel));
            item.setUnit(String.valueOf(remote));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.parameter_wireless_channel));
            items.add(item);
        }
        return items;
    }

    @Override
    public SensorState parseResponse(byte[] received) {
        DeviceCommand cmd = DeviceCommand.fromValue(ByteUtils.subBytes(received, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // The byte is widened with its sign, so a reply byte of 0x80 or more gives a negative
            // channel.
            channel = received[CommandFrame.TAIL_SIZE];
            params.add(channel);
            state = SensorState.GET_SUCCESS;
        } else {
            // After a set, the local channel is taken as the device's, so changed is cleared.
            changed = false;
            params.clear();
            params.add(channel);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int index) {
        // The index is ignored because there is one item. Setting the read channel makes
        // setChannel clear changed.
        setChannel((int) params.get(0));
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
        // This needs a successful get first, since the read channel comes from params.
        int remote = (int) params.get(0);
        if (this.channel != remote) {
            changed = true;
        } else {
            changed = false;
        }
    }
}
