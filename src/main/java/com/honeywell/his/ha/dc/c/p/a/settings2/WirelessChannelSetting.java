/*
 * Reads and writes the wireless channel number. buildFrame sends a bare get frame, or a set frame
 * carrying the channel as one byte. parseResponse stores the channel from a get reply in params,
 * or treats any other reply as an acknowledged set and keeps the current channel as the reference.
 * setChannel and getChangedItems compare against params.get(0) to track and report a pending
 * change.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import java.util.List;

/**
 * 设置无线网络Channel
 *
 */
public class WirelessChannelSetting extends AbstractCalCommand {
    private int channel;

    public WirelessChannelSetting() {
        writeCommand = CommandCode.WIRELESS_CHANNEL_GET;
        readCommand = CommandCode.WIRELESS_CHANNEL_SET;
        payload = new byte[1];
    }

    @Override
    public CommandFrame buildFrame(boolean isGetter){
        if(isGetter){
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }
        // The cast keeps only the low 8 bits, so channel 300 goes out as 44. Values 0 to 255
        // round-trip with the unsigned read in parseResponse.
        payload[0] = (byte)channel;
        CommandFrame frame = new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());

        frame.getCMDByte();
        return frame;
    }
    @Override
    public List<CalParamItem> getChangedItems(){
        items.clear();
        itemTags.clear();
        int oldChannel = (int)params.get(0);
        // A row is produced only when the channel differs from the stored one, so an unchanged
        // channel yields an empty list.
        if(channel!=oldChannel){
            CalParamItem item = new CalParamItem();
            item.setValue(String.valueOf(channel));
            item.setUnit(String.valueOf(oldChannel));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.wirelessChannel));
            items.add(item);
        }
        return items;
    }
    @Override
    public SensorState parseResponse(byte[] response){
        // A reply carrying the get command index is a read; anything else is taken as the set's
        // acknowledgement.
        if(CommandCode.fromValue(ByteUtils.subBytes(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex() == writeCommand.getCmdIndex()){
            params.clear();
            // The byte is read unsigned, so a reply byte of 0xC8 reads back as channel 200.
            channel = response[CommandFrame.TAIL_SIZE] & 0xFF;
            params.add(channel);
            state = SensorState.GET_SUCCESS;
        }else{
            changed = false;
            params.clear();
            params.add(channel);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }
    @Override
    public void revertItem(int index){
        // The index is ignored because there is one value; restoring the stored channel also
        // clears changed.
        setChannel((int)params.get(0));
    }

    public int getChannel(){
        return channel;
    }
    public void setChannel(int value){
        channel = value;
        // Needs the stored channel at params index 0, which parseResponse puts there.
        int oldValue = (int)params.get(0);
        if(channel!=oldValue)changed = true;
        else changed = false;
    }
}
