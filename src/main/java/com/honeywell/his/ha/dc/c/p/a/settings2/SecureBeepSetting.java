/*
 * Reads and writes the secure beep flag. A get reply sets secureBeep from one byte and stores it
 * in params as the reference value. Any other reply is taken as a successful set and makes the
 * current value the new reference. setSecureBeep, setOptions and revertItem all pass through the
 * comparison with params.get(0) that drives the changed flag.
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
 * 设置蜂鸣是否安全(使用与否)
 *
 */
public class SecureBeepSetting extends AbstractCalCommand {
    private boolean secureBeep;

    public SecureBeepSetting() {
        readCommand = CommandCode.SECURE_BEEP_SET;
        writeCommand = CommandCode.SECURE_BEEP_GET;
        payload = new byte[1];
    }

    @Override
    public CommandFrame buildFrame(boolean isGetter){
        if(isGetter){
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }
        // The flag goes out as a single byte, 1 for on and 0 for off.
        payload[0] = secureBeep?(byte)1:(byte)0;
        return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }
    @Override
    public List<CalParamItem> getChangedItems(){
        items.clear();
        itemTags.clear();
        // A row is always returned, changed or not, with the stored value placed in the unit
        // field.
        boolean oldValue = (boolean)params.get(0);
        CalParamItem item = new CalParamItem();
        item.setValue(this.secureBeep?"On":"Off");
        item.setUnit(oldValue?"On":"Off");
        item.setText(MCSApplication.getInstance().getString(R.string.secureBeep));
        item.setEnabled(false);
        items.add(item);
        return items;
    }

    @Override
    public String[] getOptions(){
        // Encodes the flag as the single option string "1" or "0", the form setOptions reads back.
        return new String[]{this.secureBeep?"1":"0"};
    }
    @Override
    public SensorState parseResponse(byte[] response){
        if(CommandCode.fromValue(ByteUtils.subBytes(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex() == writeCommand.getCmdIndex()){
            params.clear();
            // Only a byte of exactly 1 means on; for example, 2 reads as off.
            this.secureBeep = ByteUtils.byteAt(response, CommandFrame.TAIL_SIZE)==1;
            params.add(this.secureBeep);
            state = SensorState.GET_SUCCESS;
        }else{
            changed = false;
            params.clear();
            params.add(this.secureBeep);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }
    @Override
    public void revertItem(int index){
        setSecureBeep((boolean)params.get(0));
    }

    @Override
    public void setOptions(String[] options){
        // An unparsable option such as "x" is swallowed and leaves the flag unchanged; a number
        // other than 1, such as "2", parses and turns the flag off.
        try{
            this.setSecureBeep(Byte.parseByte(options[0])==1);
        }catch (Exception ex){}
    }

    public boolean isSecureBeep(){
        return secureBeep;
    }
    public void setSecureBeep(boolean value){
        this.secureBeep = value;
        // Needs the reference value at params index 0, which parseResponse puts there.
        boolean oldValue = (boolean)params.get(0);
        if(this.secureBeep!=oldValue)changed = true;
        else changed = false;
    }
}
