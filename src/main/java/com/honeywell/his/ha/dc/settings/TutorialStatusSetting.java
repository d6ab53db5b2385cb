/*
 * Keeps a single done flag for the device's tutorial and syncs it with the device. A get response
 * sets tutorialDone and stores it as a Boolean in params as the baseline. setTutorialDone,
 * setOptions and revertItem recompute changed against that baseline through updateChanged.
 * buildFrame sends the flag as one byte, and a set acknowledgement makes the sent flag the new
 * baseline.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

import java.util.List;

public class TutorialStatusSetting extends AbstractCalCommand {
    //是否完成引导流程
    private boolean tutorialDone;
    /**
     * Requires params.get(0) to be a Boolean left by a get response or set acknowledgement.
     */
    private void updateChanged() {
        boolean deviceDone = (boolean)params.get(0);
        if(tutorialDone != deviceDone) {
            changed = true;
        } else {
            changed = false;
        }
    }
    public TutorialStatusSetting() {
        writeCommand = CommandCode.TUTORIAL_STATUS_GET;
        readCommand = CommandCode.TUTORIAL_STATUS_SET;
        payload = new byte[1];
    }
    @Override
    public CommandFrame buildFrame(boolean getCommand) {
        if(getCommand) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            payload[0] = tutorialDone ? (byte)0x01 : 0x00;
            return new CommandFrame(readCommand.getCmdValue(),payload,readCommand.getCmdVer());
        }
    }

    /**
     * Always returns one item with the pending state as value and the device state as unit, even
     * when they match.
     */
    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        boolean deviceDone = (boolean)params.get(0);
        CalParamItem calParamItem = new CalParamItem();
        calParamItem.setValue(tutorialDone ? MCSApplication.getInstance().getString(R.string.done) :
                MCSApplication.getInstance().getString(R.string.text_na));
        calParamItem.setUnit(deviceDone ? MCSApplication.getInstance().getString(R.string.done) :
                MCSApplication.getInstance().getString(R.string.text_na));
        calParamItem.setText(MCSApplication.getInstance().getString(R.string.text_tutorial_status));
        calParamItem.setEnabled(false);
        items.add(calParamItem);
        return  items;
    }

    @Override
    public String[] getOptions() {
        String[] options = {tutorialDone ? "1" : "0"};
        return options;
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        byte[] header = ByteUtils.copyRange(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode code = CommandCode.fromValue(header,true);
        if(code.getCmdIndex() == writeCommand.getCmdIndex()) {
            // Only a byte equal to 1 means done; 0, 2 or any other value reads as not done, while
            // buildFrame writes only 1 or 0.
            tutorialDone = (0x01 == ByteUtils.readByte(response,CommandFrame.TAIL_SIZE));
            params.clear();
            params.add(tutorialDone);
            state = SensorState.GET_SUCCESS;
            return  state;
        } else {
            // Any command index other than the get command is taken as the set acknowledgement.
            changed = false;
            params.clear();
            params.add(tutorialDone);
            state = SensorState.SET_SUCCESS;
            return state;
        }
    }

    @Override
    public void revertItem(int index) {
        setTutorialDone((boolean)params.get(0));
    }

    @Override
    public void setOptions(String[] options) {
        try {
            // Any nonzero byte text means done. Text that is non-numeric or outside -128..127,
            // such as "256", throws and is swallowed, leaving the flag unchanged.
            setTutorialDone(Byte.parseByte(options[0]) != 0);
        } catch (Exception e) {

        }

    }

    public boolean isTutorialDone() {
        return tutorialDone;
    }

    public void setTutorialDone(boolean tutorialDone) {
        this.tutorialDone = tutorialDone;
        updateChanged();
    }
}
