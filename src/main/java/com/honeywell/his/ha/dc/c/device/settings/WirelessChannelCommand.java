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
 * mParameters[0] holds the channel last read, and channel holds the local one.
 */
public class WirelessChannelCommand extends AbstractCalCommand {

    private int channel;

    public WirelessChannelCommand() {
        mWriteCmd = DeviceCommand.WIRELESS_CHANNEL_GET;
        mReadCmd = DeviceCommand.WIRELESS_CHANNEL_SET;
        mPayload = new byte[1];
    }

    @Override
    public CommandFrame buildCommand(boolean get) {
        if (get) {
            return new CommandFrame(mWriteCmd.getCmdValue(), mReceived, mWriteCmd.getCmdVer());
        } else {
            // Only the low 8 bits are sent, so channel 300 goes out as 44.
            mPayload[0] = (byte) channel;
            return new CommandFrame(mReadCmd.getCmdValue(), mPayload, mReadCmd.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        mCalParamItems.clear();
        mTags.clear();
        int remote = (int) mParameters.get(0);
        if (channel != remote) {
            CalParamItem item = new CalParamItem();
            item.setValue(String.valueOf(channel));
            item.setUnit(String.valueOf(remote));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.parameter_wireless_channel));
            mCalParamItems.add(item);
        }
        return mCalParamItems;
    }

    @Override
    public SensorState parseResponse(byte[] received) {
        DeviceCommand cmd = DeviceCommand.fromValue(ByteUtils.subBytes(received, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (cmd.getCmdIndex() == mWriteCmd.getCmdIndex()) {
            mParameters.clear();
            // The byte is sign-extended, so 200 on the wire reads as -56.
            channel = received[CommandFrame.TAIL_SIZE];
            mParameters.add(channel);
            mState = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            mParameters.clear();
            // After a set, the local channel becomes the new baseline.
            mParameters.add(channel);
            mState = SensorState.SET_SUCCESS;
        }
        return mState;
    }

    @Override
    public void restore(int index) {
        // index is ignored, and the read channel is put back.
        setChannel((int) mParameters.get(0));
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
        // This needs a successful get first, since the read channel comes from mParameters.
        int remote = (int) mParameters.get(0);
        if (this.channel != remote) {
            changed = true;
        } else {
            changed = false;
        }
    }
}
