/*
 * Holds two alarm policies, each with an enabled flag and an allowed flag, and syncs them with the
 * device. A get response decodes one byte per policy into the four fields and into params in the
 * order firstEnabled, firstAllowed, secondEnabled, secondAllowed. Each setter and setOptions then
 * call updateChanged to compare the fields with that baseline. getChangedItems lists one item per
 * differing flag with tags that revertItem uses to restore it, and buildFrame encodes the fields
 * back into the two-byte set payload.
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

public class PolicySetting extends AbstractCalCommand {
    /**
     * The four fields match params indices 0 to 3, and that same order is used by getOptions, the
     * getChangedItems tags and the revertItem cases.
     */
    private boolean firstEnabled;
    private boolean firstAllowed;
    private boolean secondEnabled;
    private boolean secondAllowed;
    public PolicySetting() {
        readCommand = CommandCode.POLICY_SET;
        writeCommand = CommandCode.POLICY_GET;
        payload = new byte[2];
    }
    /**
     * Like every setter here, it stores the field first and then recomputes changed, which needs
     * params filled by a get response.
     */
    public void setFirstAllowed(boolean firstAllowed) {
        this.firstAllowed = firstAllowed;
        updateChanged();
    }

    public void setFirstEnabled(boolean firstEnabled) {
        this.firstEnabled = firstEnabled;
        updateChanged();
    }

    @Override
    public CommandFrame buildFrame(boolean checkPayload) {
        if(checkPayload) {
            return  new CommandFrame(writeCommand.getCmdValue(),requestBytes,writeCommand.getCmdVer());
        } else {
            // Each policy byte uses bit 0 for enabled and bit 1 for not allowed. Enabled and
            // allowed gives 1, enabled and not allowed gives 1 + 2 = 3, and disabled and not
            // allowed gives 2.
            byte first = (byte)(firstEnabled ? 1 : 0);
            if(!firstAllowed) {
                first += 2;
            }
            payload[0] = first;
            byte second = (byte)(secondEnabled ? 1 : 0);
            if(!secondAllowed) {
                second += 2;
            }
            payload[1] = second;
            return new CommandFrame(readCommand.getCmdValue(),payload,readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        // params must hold four Boolean values, so this needs a prior get response or set
        // acknowledgement.
        boolean deviceValue = (boolean)params.get(0);
        if(firstEnabled != deviceValue) {
            CalParamItem calParamItem = new CalParamItem();
            calParamItem.setValue(firstEnabled ? "Enable": "Disable");
            calParamItem.setUnit(deviceValue ? "Enable" : "Disable");
            calParamItem.setEnabled(false);
            calParamItem.setText(MCSApplication.getInstance().getString(R.string.text_first_policy_alarm_enabled));
            items.add(calParamItem);
            // Each tag pairs the params index with the device value and is added in step with the
            // item, so itemTags.get(i) belongs to items.get(i) when revertItem is called.
            Object[] entry = new Object[2];
            entry[0] = 0;
            entry[1] = deviceValue;
            itemTags.add(entry);
        }
        deviceValue = (boolean)params.get(1);
        if(firstAllowed != deviceValue) {
            CalParamItem calParamItem = new CalParamItem();
            calParamItem.setValue(firstAllowed ? MCSApplication.getInstance().getString(R.string.text_allowed) :
                    MCSApplication.getInstance().getString(R.string.text_not_allowed));
            calParamItem.setUnit(deviceValue ? MCSApplication.getInstance().getString(R.string.text_allowed) :
                    MCSApplication.getInstance().getString(R.string.text_not_allowed));
            calParamItem.setEnabled(false);
            calParamItem.setText(MCSApplication.getInstance().getString(R.string.text_first_policy_alarm_enabled));
            items.add(calParamItem);
            Object[] entry = new Object[2];
            entry[0] = 1;
            entry[1] = deviceValue;
            itemTags.add(entry);
        }
        deviceValue = (boolean)params.get(2);
        if(secondEnabled != deviceValue) {
            CalParamItem calParamItem = new CalParamItem();
            calParamItem.setValue(secondEnabled ? "Enable": "Disable");
            calParamItem.setUnit(deviceValue ? "Enable" : "Disable");
            calParamItem.setEnabled(false);
            calParamItem.setText(MCSApplication.getInstance().getString(R.string.text_second_policy_alarm_enabled));
            items.add(calParamItem);
            Object[] entry = new Object[2];
            entry[0] = 2;
            entry[1] = deviceValue;
            itemTags.add(entry);
        }
        deviceValue = (boolean)params.get(3);
        if(secondAllowed != deviceValue) {
            CalParamItem calParamItem = new CalParamItem();
            calParamItem.setValue(secondAllowed ? MCSApplication.getInstance().getString(R.string.text_allowed) :
                    MCSApplication.getInstance().getString(R.string.text_not_allowed));
            calParamItem.setUnit(deviceValue ? MCSApplication.getInstance().getString(R.string.text_allowed) :
                    MCSApplication.getInstance().getString(R.string.text_not_allowed));
            calParamItem.setEnabled(false);
            calParamItem.setText(MCSApplication.getInstance().getString(R.string.text_second_policy_alarm_enabled));
            items.add(calParamItem);
            Object[] entry = new Object[2];
            entry[0] = 3;
            entry[1] = deviceValue;
            itemTags.add(entry);
        }
        return  items;
    }

    @Override
    public String[] getOptions() {
        // Each flag becomes "1" or "0" in params order; setOptions reads this array back.
        String[] opts = new String[4];
        opts[0] = firstEnabled ? "1": "0";
        opts[1] = firstAllowed ? "1" : "0";
        opts[2] = secondEnabled ? "1" : "0";
        opts[3] = secondAllowed ? "1": "0";
        return opts;
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        byte[] header = ByteUtils.copyRange(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode code = CommandCode.fromValue(header,true);
        // Any other command index is treated as the set acknowledgement.
        if(code.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            byte data = ByteUtils.readByte(response,CommandFrame.TAIL_SIZE);
            // Decoding inverts the buildFrame encoding: bit 0 set means enabled and bit 1 clear
            // means allowed, so a byte of 3 reads as enabled but not allowed. Other bits are
            // ignored.
            boolean firstEnable = ((data & 0x01) > 0);
            boolean firstAllowed = ((data & 0x02) == 0);
            params.add(firstEnable);
            params.add(firstAllowed);
            this.firstEnabled = firstEnable;
            this.firstAllowed = firstAllowed;

            data = ByteUtils.readByte(response, CommandFrame.TAIL_SIZE + 1);
            boolean secondEnabled = ((data & 0x01) > 0);
            boolean secondAllowed = ((data & 0x02) == 0);
            params.add(secondEnabled);
            params.add(secondAllowed);
            this.secondEnabled = secondEnabled;
            this.secondAllowed = secondAllowed;

            data = ByteUtils.readByte(response, CommandFrame.TAIL_SIZE);
            state = SensorState.GET_SUCCESS;
            return state;
        } else {
            // The sent values become the new baseline in the same four-slot order as the get
            // branch, so later updateChanged calls compare against what was written.
            changed = false;
            params.clear();
            params.add(firstEnabled);
            params.add(firstAllowed);
            params.add(secondEnabled);
            params.add(secondAllowed);
            state = SensorState.SET_SUCCESS;
            return state;
        }
    }

    @Override
    public void revertItem(int index) {
        // index is a position in the item list from the last getChangedItems call. The device value
        // goes back through a setter so changed is recomputed.
        Object[] entry = itemTags.get(index);
        int tag = (int)entry[0];
        boolean deviceValue = (boolean)entry[1];
        // Tags 0 to 3 follow the params order; any other tag leaves every field untouched.
        switch (tag) {
            case 0:{
                setFirstEnabled(deviceValue);
                break;
            }
            case 1:{
                setFirstAllowed(deviceValue);
                break;
            }
            case 2:{
                setSecondEnabled(deviceValue);
                break;
            }
            case 3:{
                setSecondAllowed(deviceValue);
                break;
            }
        }
    }

    @Override
    public void setOptions(String[] options) {
        try {
            // Any nonzero number counts as true. If an entry is missing or is not a byte, the
            // exception is swallowed: fields assigned before it keep their new values and
            // updateChanged is skipped, so changed keeps its earlier value.
            firstEnabled = (Byte.parseByte(options[0]) != 0);
            firstAllowed = (Byte.parseByte(options[1]) != 0);
            secondEnabled = (Byte.parseByte(options[2])!= 0);
            secondAllowed = (Byte.parseByte(options[3]) != 0);
            updateChanged();
        }catch (Exception e) {

        }
    }

    /**
     * changed is false only when all four fields equal their params entries; a single mismatch
     * sets it true.
     */
    public void updateChanged() {
        if(firstEnabled ==(boolean)params.get(0) &&
           firstAllowed == (boolean)params.get(1) &&
           secondEnabled == (boolean)params.get(2) &&
           secondAllowed == (boolean)params.get(3)){
            changed = false;
        }else {
            changed = true;
        }
    }

    public boolean isSecondAllowed() {
        return secondAllowed;
    }

    public boolean isSecondEnabled() {
        return secondEnabled;
    }

    public boolean isFirstAllowed() {
        return firstAllowed;
    }

    public boolean isFirstEnabled() {
        return firstEnabled;
    }

    public void setSecondAllowed(boolean secondAllowed) {
        this.secondAllowed = secondAllowed;
        updateChanged();
    }

    public void setSecondEnabled(boolean secondEnabled) {
        this.secondEnabled = secondEnabled;
        updateChanged();
    }
}
