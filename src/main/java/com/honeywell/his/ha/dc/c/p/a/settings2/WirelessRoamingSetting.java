/*
 * Reads and writes the wireless roaming switch, shown to users as roaming or standard radio mode.
 * buildFrame issues the get frame at once but holds the calling thread for a second before
 * producing the set frame. parseResponse treats a reply carrying the get index as a read and any
 * other reply as an acknowledged set. Either way, params.get(0) becomes the reference that
 * setRoaming and getChangedItems compare against.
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
 * 设置无线漫游开关
 *
 */
public class WirelessRoamingSetting extends AbstractCalCommand {
    private boolean roaming;

    public WirelessRoamingSetting() {
        writeCommand = CommandCode.WIRELESS_ROAMING_GET;
        readCommand = CommandCode.WIRELESS_ROAMING_SET;
        payload = new byte[1];
    }

    @Override
    public CommandFrame buildFrame(boolean isGetter){
        if(isGetter){
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }
        // wait one second before building the set command
        try{
            // The sleep blocks whichever thread calls buildFrame; an interrupt cuts it short, the
            // exception is caught, and the set frame is still built.
            Thread.sleep(1000);
        }catch (InterruptedException ie){
        }

        // The payload is one byte: 1 for roaming, 0 for standard.
        payload[0] = (byte) (roaming?1:0);
        return new CommandFrame(this.readCommand.getCmdValue(), payload, this.readCommand.getCmdVer());
    }
    @Override
    public List<CalParamItem> getChangedItems(){
        items.clear();
        itemTags.clear();
        boolean oldValue = (boolean) params.get(0);
        // A row appears only when the mode differs from the stored one, with the old mode shown in
        // the unit field and both modes as localized names.
        if(roaming!=oldValue) {
            CalParamItem item = new CalParamItem();
            item.setValue(MCSApplication.getInstance().getString(roaming? R.string.radiomode_roaming : R.string.radiomode_standard));
            item.setUnit(MCSApplication.getInstance().getString(oldValue? R.string.radiomode_roaming : R.string.radiomode_standard));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.roaming));
            items.add(item);
        }
        return items;
    }
    @Override
    public SensorState parseResponse(byte[] response){
        if(CommandCode.fromValue(ByteUtils.subBytes(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex() == writeCommand.getCmdIndex()){
            params.clear();
            // Only a byte of exactly 1 means roaming; any other value, such as 2, reads as
            // standard.
            roaming = response[CommandFrame.TAIL_SIZE]==1;
            params.add(roaming);
            state = SensorState.GET_SUCCESS;
        }else{
            changed = false;
            params.clear();
            params.add(roaming);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }
    @Override
    public void revertItem(int index){
        // The index is ignored; restoring the stored mode also clears changed.
        setRoaming((boolean)params.get(0));
    }

    public boolean isRoaming(){
        return roaming;
    }
    public void setRoaming(boolean value){
        roaming = value;
        // Needs the stored mode at params index 0, which parseResponse puts there.
        boolean oldValue = (boolean)params.get(0);
        if(roaming!=oldValue)changed = true;
        else changed = false;
    }
}
