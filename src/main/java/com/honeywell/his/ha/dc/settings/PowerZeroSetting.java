/*
 * Edits the base zero point enable flag. The local flag is compared with the device value at
 * params index 0 to keep changed current, and it is exposed as a single option string, "1" or "0".
 * buildFrame sends either a get with requestBytes or a set whose one payload byte is 1 or 0.
 * parseResponse tells a get report from a set acknowledgement by whether the reply's command index
 * matches writeCommand. A get reply has to be parsed before setEnabled, getChangedItems or
 * revertItem, since each reads params index 0.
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

public class PowerZeroSetting extends AbstractCalCommand {

    private boolean enabled;

    public PowerZeroSetting() {
        readCommand = CommandCode.POWER_ZERO_SET;
        writeCommand = CommandCode.POWER_ZERO_GET;

        payload = new byte[1];
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        boolean deviceEnabled = (boolean) params.get(0);
        // params index 0 must hold a Boolean; for example, a local true against a device false
        // leaves changed true.
        changed = this.enabled != deviceEnabled;
    }

    @Override
    public CommandFrame buildFrame(boolean isGet){
        if(isGet){
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes,writeCommand.getCmdVer());
        }
        else{
            payload[0] = enabled?(byte)1:0;
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        CalParamItem item = new CalParamItem();
        // A row is always produced, with no tag. revertItem ignores its index for this reason.
        boolean deviceEnabled = (boolean) params.get(0);
        item.setValue(enabled?"Enable":"Disable");
        item.setUnit(!deviceEnabled?"Disable":"Enable");
        item.setEnabled(false);
        item.setText(MCSApplication.getInstance().getResources()
                .getString(R.string.common_base_zero_point));

        items.add(item);

        return items;
    }

    @Override
    public String[] getOptions() {
        String[] options = new String[1];
        // The flag is encoded as text so that setOptions can parse it back.
        options[0] = enabled?"1":"0";

        return options;
    }

    @Override
    public void setOptions(String[] options){
        try{
            // Only "1" enables, while "0" or "2" disable. Non-numeric text or an empty array
            // throws, the exception is ignored, and the flag and changed stay as they were.
            setEnabled(Integer.parseInt(options[0]) == 1);
        }
        catch(Exception e){
        }
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        CommandCode code = CommandCode.fromValue(ByteUtils.subBytes(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE),true);
        if(code.getCmdIndex() == writeCommand.getCmdIndex()){
            params.clear();
            // Any byte other than 1 reads as disabled.
            enabled = ByteUtils.readByte(response, CommandFrame.TAIL_SIZE) == 1;
            params.add(enabled);

            ByteUtils.readByte(response, CommandFrame.TAIL_SIZE);
            state = SensorState.GET_SUCCESS;
        }
        else{
            // After a set, the local flag becomes the device value, so changed is cleared.
            changed = false;
            params.clear();
            params.add(enabled);

            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int index) {
        boolean deviceEnabled = (boolean) params.get(0);
        this.setEnabled(deviceEnabled);
    }

}
