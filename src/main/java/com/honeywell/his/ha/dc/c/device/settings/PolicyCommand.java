/*
 * Reads and writes two on/off policy flags, kept in enabledA and enabledC, each carried as one
 * payload byte. A GET response decodes the two bytes into the flags and a two-entry params
 * baseline. The setters and setOptions recompute changed through checkChanged, getChangedItems
 * lists the flags that differ with a tag for revertItem, and buildFrame encodes them back. Any
 * response with another command index counts as the write acknowledgement and makes the current
 * flags the new baseline. enabledB and enabledD travel only through getOptions, setOptions and
 * their setters.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

import java.util.List;

public class PolicyCommand extends AbstractCalCommand {
    private boolean enabledA;
    private boolean enabledB;
    private boolean enabledC;
    private boolean enabledD;

    public PolicyCommand() {
        this.writeCommand = DeviceCommand.POLICY_GET;
        this.readCommand = DeviceCommand.POLICY_SET;
        this.payload = new byte[2];
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        byte[] devCmd = ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        if (DeviceCommand.fromValue(devCmd, true).getCmdIndex() == this.writeCommand.getCmdIndex()) {
            this.params.clear();

            boolean flagC = true;
            // A flag is on when either of the low two bits is set: 0x02 & 3 = 2 gives true, and
            // 0x04 & 3 = 0 gives false.
            this.enabledA = (ByteUtils.getByte(data, CommandFrame.TAIL_SIZE) & 3) > 0;
            this.params.add(this.enabledA);
            // The second byte sets enabledC by the same rule, so params holds A at index 0 and C
            // at index 1.
            if ((ByteUtils.getByte(data, CommandFrame.TAIL_SIZE + 1) & 3) <= 0) {
                flagC = false;
            }
            this.enabledC = flagC;
            this.params.add(this.enabledC);
            ByteUtils.getByte(data, CommandFrame.TAIL_SIZE);


            this.state = SensorState.GET_SUCCESS;
        } else {
            this.changed = false;

            this.params.clear();
            this.params.add(this.enabledA);
            this.params.add(this.enabledC);

            this.state = SensorState.SET_SUCCESS;
        }
        return this.state;
    }

    @Override
    public CommandFrame buildFrame(boolean isGetParamsReq) {
        CommandFrame frame;
        if (isGetParamsReq) {
            frame = new CommandFrame(this.writeCommand.getCmdValue(), this.requestBytes, this.writeCommand.getCmdVer());
        } else {
            // On is written as 3 and off as 0, and the read side decodes these back to the same
            // flags.
            this.payload[0] = this.enabledA ? (byte) 3 : (byte) 0;
            this.payload[1] = this.enabledC ? (byte) 3 : (byte) 0;
            frame = new CommandFrame(this.readCommand.getCmdValue(), this.payload, this.readCommand.getCmdVer());
        }

        return frame;
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        this.items.clear();
        this.itemTags.clear();

        // Needs a prior GET response, because params index 0 holds the old A and index 1 the old
        // C.
        boolean oldValue1 = ((Boolean) this.params.get(0)).booleanValue();
        if (this.enabledA != oldValue1) {
            CalParamItem item = new CalParamItem();
            item.setValue(this.enabledA ? "Enable" : "Disable");
            item.setUnit(oldValue1 ? "Enable" : "Disable");
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.upload_pairing));
            this.items.add(item);
            // The tag pairs the flag number that revertItem switches on with the old value; A is 0
            // and C is 2.
            Object[] tag = new Object[]{Integer.valueOf(0), Boolean.valueOf(oldValue1)};
            this.itemTags.add(tag);
        }

        boolean oldValue3 = ((Boolean) this.params.get(1)).booleanValue();
        if (this.enabledC != oldValue3) {
            CalParamItem item = new CalParamItem();
            item.setValue(this.enabledC ? "Enable" : "Disable");
            item.setUnit(oldValue3 ? "Enable" : "Disable");
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.check_updates));
            this.items.add(item);
            Object[] tag = new Object[]{Integer.valueOf(2), Boolean.valueOf(oldValue3)};
            this.itemTags.add(tag);
        }

        return this.items;
    }

    @Override
    public String[] getOptions() {
        // The result is always four strings in A, B, C, D order, with "1" for on and "0" for off.
        return new String[]{this.enabledA ? "1" : "0", this.enabledB ? "1" : "0", this.enabledC ? "1" : "0", this.enabledD ? "1" : "0"};
    }

    @Override
    public void setOptions(String[] options) {
        try {
            // Any nonzero number counts as on. A parse failure or an array with fewer than four
            // entries stops at that entry, keeps the earlier assignments and skips checkChanged.
            this.enabledA = Byte.parseByte(options[0]) != (byte) 0;
            this.enabledB = Byte.parseByte(options[1]) != (byte) 0;
            this.enabledC = Byte.parseByte(options[2]) != (byte) 0;
            this.enabledD = Byte.parseByte(options[3]) != (byte) 0;

            checkChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public void revertItem(int index) {
        // index points into itemTags as built by the last getChangedItems call; it is not a flag
        // number.
        Object[] tag = this.itemTags.get(index);
        int tagIndex = ((Integer) tag[0]).intValue();
        boolean oldValue = ((Boolean) tag[1]).booleanValue();

        switch (tagIndex) {
            case 0:
                setEnabledA(oldValue);
                break;
            case 1:
                setEnabledB(oldValue);
                break;
            case 2:
                setEnabledC(oldValue);
                break;
            case 3:
                setEnabledD(oldValue);
                break;
        }
    }

    public void checkChanged() {
        boolean oldValue1 = ((Boolean) this.params.get(0)).booleanValue();
        boolean oldValue3 = ((Boolean) this.params.get(1)).booleanValue();
        // Only A and C are compared with the baseline, so setting B or D still leaves changed
        // decided by A and C.
        if (this.enabledA == oldValue1 && this.enabledC == oldValue3) {
            this.changed = false;
        } else {
            this.changed = true;
        }
    }

    public boolean isEnabledC() {
        return this.enabledC;
    }

    public boolean isEnabledA() {
        return this.enabledA;
    }

    public void setEnabledD(boolean enabledD) {
        this.enabledD = enabledD;
        checkChanged();
    }

    public void setEnabledC(boolean enabledC) {
        this.enabledC = enabledC;
        checkChanged();
    }

    public void setEnabledB(boolean enabledB) {
        this.enabledB = enabledB;
        checkChanged();
    }

    public void setEnabledA(boolean enabledA) {
        this.enabledA = enabledA;
        checkChanged();
    }
}
