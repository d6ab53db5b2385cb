/*
 * Keeps the device's tube mode as an int and syncs it with the device. A get response stores the
 * unsigned byte in tubeMode and as an Integer in params. setTubeMode, setOptions and revertItem go
 * through updateChanged to compare with that baseline, buildFrame writes the low byte, and a set
 * acknowledgement records the sent value as the new baseline.
 */
package com.honeywell.his.ha.dc.settings;

import android.app.Application;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

import java.util.List;

public class TubeModeSetting extends AbstractCalCommand {
    private int tubeMode;
    /**
     * params.get(0) must be an Integer left by a get response or set acknowledgement, or the cast
     * fails.
     */
    private void updateChanged() {
        int deviceMode = (int)params.get(0);
        if(tubeMode != deviceMode) {
            changed = true;
        }else {
            changed = false;
        }
    }

    public  TubeModeSetting() {
        writeCommand = CommandCode.TUBE_MODE_GET;
        readCommand = CommandCode.TUBE_MODE_SET;
        payload = new byte[1];
    }
    @Override
    public  CommandFrame buildFrame(boolean getCommand){
        if(getCommand) {
            return new CommandFrame(writeCommand.getCmdValue(),requestBytes,writeCommand.getCmdVer());
        } else {
            // Only the low eight bits are sent: 170 goes out as 0xAA, and 256 would go out as 0.
            payload[0] = (byte)tubeMode;
            return new CommandFrame(readCommand.getCmdValue(),payload,readCommand.getCmdVer());
        }
    }

    /**
     * Always returns one item showing the pending mode name as value and the device mode name as
     * unit, whether or not they differ.
     */
    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        int deviceMode = (int)params.get(0);
        CalParamItem calParamItem = new CalParamItem();
        calParamItem.setValue(getModeName(tubeMode));
        calParamItem.setUnit(getModeName(deviceMode));
        calParamItem.setText(MCSApplication.getInstance().getString(R.string.text_tube_mode));
        calParamItem.setEnabled(false);
        items.add(calParamItem);
        return items;
    }

    @Override
    public String[] getOptions() {
        return new String[]{String.valueOf(tubeMode & 0xFF)};
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        byte[] header = ByteUtils.copyRange(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode code = CommandCode.fromValue(header,true);
        if(code.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // readByte gives a signed byte, so masking with 0xFF maps it to 0..255: a raw 0xAA
            // reads as -86 and becomes 170.
            int mode = ByteUtils.readByte(response,CommandFrame.TAIL_SIZE);
            mode &= 0xFF;
            tubeMode = mode;
            params.add(mode);
            state = SensorState.GET_SUCCESS;
            return state;
        } else {
            changed = false;
            params.clear();
            params.add(tubeMode);
            state = SensorState.SET_SUCCESS;
            return state;
        }
    }

    @Override
    public void revertItem(int index) {
        setTubeMode((int)params.get(0));
    }

    @Override
    public void setOptions(String[] options) {
        try {
            // Text that is not a base-10 int, or a missing entry, throws and is swallowed, leaving
            // the mode and changed as they were.
            int mode = Integer.parseInt(options[0],10);
            setTubeMode(mode);
        } catch (Exception e) {

        }
    }

    public int getTubeMode(){
        return tubeMode;
    }

    public String getModeName(int mode) {
        String name = "";
        Application application = MCSApplication.getInstance();
        // Only 0 and 1 have names; every other mode, including 170, shows the N/A string.
        switch (mode) {
            case 0:{
                name = application.getString(R.string.mode_normal);
                break;
            }
            case 1: {
                name = application.getString(R.string.text_parameter_tube);
                break;
            }
            default:{
                name = application.getString(R.string.text_na);
            }
        }
        return  name;
    }

    public boolean isNotDefault() {
        return 170 != tubeMode;
    }
    public void setTubeMode(int mode) {
        tubeMode = mode;
        updateChanged();
    }

}
