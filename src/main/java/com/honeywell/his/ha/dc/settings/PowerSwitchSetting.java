/*
 * Edits the boot-up power button flag. Reads and writes share one command code, so parseResponse
 * tells them apart by the first reply byte: 0 marks a get reply whose next byte holds the flag,
 * and any other value marks a set acknowledgement. setEnabled compares the local flag with params
 * index 0 to update changed, so a get reply must be parsed first.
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

public class PowerSwitchSetting extends AbstractCalCommand {
    private boolean enabled;

    public PowerSwitchSetting() {
        readCommand = CommandCode.ZERO_CAL_GET_AND_SET;
        writeCommand = CommandCode.ZERO_CAL_GET_AND_SET;
        // The get request is the single byte 0x00; set frames start with 0x01 and carry the flag
        // in the second byte.
        requestBytes = new byte[]{0x00};
        payload = new byte[2];
        payload[0] = 0x01;
    }

    @Override
    public CommandFrame buildFrame(boolean read){
        if(read){
            return new CommandFrame(writeCommand.getCmdValue(),requestBytes,writeCommand.getCmdVer());
        }

        // The flag goes out as 1 for on and 0 for off.
        payload[1] = enabled?(byte)1:0;
        return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        boolean deviceEnabled = (Boolean) params.get(0);
        CalParamItem item = new CalParamItem();
        item.setValue(enabled?"On":"Off");
        item.setUnit(!deviceEnabled?"Off":"On");
        item.setText(MCSApplication.getInstance().getString(R.string.common_boot_up_power_button));
        item.setEnabled(false);

        items.add(item);

        return items;
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        byte status = ByteUtils.readByte(response, CommandFrame.TAIL_SIZE);
        if(status == 0){

            params.clear();
            // Only a byte equal to 1 counts as on; 0, 2 or any other value reads as off.
            enabled = ByteUtils.readByte(response, CommandFrame.TAIL_SIZE + 1) == 1;
            params.add(enabled);

            state = SensorState.GET_SUCCESS;
        }
        else{
            // A set acknowledgement makes the local flag the device value and clears changed.
            changed = false;
            params.clear();
            params.add(enabled);

            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int index) {
        // There is only one row, so the index is not needed.
        boolean deviceEnabled = (Boolean) params.get(0);
        this.setEnabled(deviceEnabled);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        boolean deviceEnabled = (boolean) params.get(0);
        if(this.enabled != deviceEnabled)
            changed = true;
        else
            changed = false;
    }

}
