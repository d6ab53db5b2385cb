/*
 * Keeps four on/off flags packed into bits 0 to 3 of one device byte and lets a user edit them
 * against the value last read from the device. parseResponse unpacks a read reply into the four
 * fields and stores the raw byte in params, which then serves as the baseline. Setters and
 * setOptions change the fields and call updateDirty to compare them with that baseline.
 * getChangedItems lists each differing flag with a tag that revertItem uses to restore the device
 * value, and buildFrame packs the fields back into the one-byte payload for a write.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;

import java.util.List;

public class BitFlagsSetting extends AbstractCalCommand {

    /**
     * Local, editable copy of each bit: flagOne is bit 0, flagTwo bit 1, flagThree bit 2 and
     * flagFour bit 3, whatever order the fields are declared in.
     */
    private boolean flagTwo;
    private boolean flagThree;
    private boolean flagOne;
    private boolean flagFour;

    public BitFlagsSetting() {
        // DATA_TYPE_SET is stored as readCommand and DATA_TYPE_GET as writeCommand. buildFrame and
        // parseResponse rely on this pairing, so polling sends DATA_TYPE_GET and writes send
        // DATA_TYPE_SET.
        readCommand = CommandCode.DATA_TYPE_SET;
        writeCommand = CommandCode.DATA_TYPE_GET;
        // One byte is enough because only bits 0 to 3 are used; encodeFlags fills it on each
        // write.
        payload = new byte[1];
    }

    @Override
    public CommandFrame buildFrame(boolean isPolling) {
        // A poll sends requestBytes unchanged. Otherwise the current fields are packed into
        // payload[0] just before the frame is built, so a write carries the edits made up to this
        // call.
        if (isPolling) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            payload[0] = encodeFlags();
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        // Both lists are rebuilt together so that itemTags[i] describes items[i]; revertItem
        // relies on that alignment.
        items.clear();
        itemTags.clear();
        // Needs params to hold the Byte stored by parseResponse at index 0. Widening it to int
        // keeps its sign, but bits 0 to 3 come out the same either way.
        int deviceFlags = (Byte) params.get(0);
        boolean deviceFlagOne = testBit(deviceFlags, 0);
        boolean deviceFlagTwo = testBit(deviceFlags, 1);
        boolean deviceFlagThree = testBit(deviceFlags, 2);
        boolean deviceFlagFour = testBit(deviceFlags, 3);
        // Each differing flag becomes one read-only item: unit shows the device state and value
        // shows the local edit. The tag stores the bit number and the device state, e.g. device
        // bit 0 set while flagOne is false gives tag {0, true}.
        if (deviceFlagOne != flagOne) {
            CalParamItem item = new CalParamItem();
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.flag_1));
            item.setUnit(MCSApplication.getInstance().getString(deviceFlagOne ? R.string.enabled : R.string.disabled));
            item.setValue(MCSApplication.getInstance().getString(flagOne ? R.string.enabled : R.string.disabled));
            items.add(item);
            Object[] entry = new Object[]{0, deviceFlagOne};
            itemTags.add(entry);
        }
        if (deviceFlagTwo != flagTwo) {
            CalParamItem item = new CalParamItem();
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.flag_2));
            item.setUnit(MCSApplication.getInstance().getString(deviceFlagTwo ? R.string.enabled : R.string.disabled));
            item.setValue(MCSApplication.getInstance().getString(flagTwo ? R.string.enabled : R.string.disabled));
            items.add(item);
            Object[] entry = new Object[]{1, deviceFlagTwo};
            itemTags.add(entry);
        }
        if (deviceFlagThree != flagThree) {
            CalParamItem item = new CalParamItem();
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.flag_3));
            item.setUnit(MCSApplication.getInstance().getString(deviceFlagThree ? R.string.enabled : R.string.disabled));
            item.setValue(MCSApplication.getInstance().getString(flagThree ? R.string.enabled : R.string.disabled));
            items.add(item);
            Object[] entry = new Object[]{2, deviceFlagThree};
            itemTags.add(entry);
        }
        if (deviceFlagFour != flagFour) {
            CalParamItem item = new CalParamItem();
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.flag_4));
            item.setUnit(MCSApplication.getInstance().getString(deviceFlagFour ? R.string.enabled : R.string.disabled));
            item.setValue(MCSApplication.getInstance().getString(flagFour ? R.string.enabled : R.string.disabled));
            items.add(item);
            Object[] entry = new Object[]{3, deviceFlagFour};
            itemTags.add(entry);
        }
        return items;
    }

    @Override
    public String[] getOptions() {
        // Order matches setOptions, index 0 to 3 for flags one to four; e.g. only flagThree set
        // gives {"0", "0", "1", "0"}.
        String[] options = new String[4];
        options[0] = flagOne ? "1" : "0";
        options[1] = flagTwo ? "1" : "0";
        options[2] = flagThree ? "1" : "0";
        options[3] = flagFour ? "1" : "0";
        return options;
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        // The command code read from the reply header picks the branch: a match with writeCommand
        // is a read reply, and any other code is taken as a write acknowledgement.
        if (CommandCode.fromValue(ByteUtils.subBytes(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // The flag byte sits at offset CommandFrame.TAIL_SIZE; e.g. 0x05 sets flagOne and
            // flagThree and clears the other two.
            byte flags = ByteUtils.readByte(response, CommandFrame.TAIL_SIZE);

            flagOne = testBit(flags, 0);
            flagTwo = testBit(flags, 1);
            flagThree = testBit(flags, 2);
            flagFour = testBit(flags, 3);
            // The raw byte becomes the baseline that updateDirty and getChangedItems compare
            // against.
            params.add(flags);
            state = SensorState.GET_SUCCESS;
        } else {
            // After a write the packed local flags become the new baseline, so nothing counts as
            // changed until the next edit.
            changed = false;
            params.clear();
            params.add(encodeFlags());
            state = SensorState.SET_SUCCESS;
        }

        return state;
    }

    @Override
    public void revertItem(int itemIndex) {
        // itemIndex is a position in the list last returned by getChangedItems; entry[0] is the
        // bit number and entry[1] the device state to restore. Going through the setters
        // recomputes changed.
        Object[] entry = itemTags.get(itemIndex);
        switch ((Integer) entry[0]) {
            case 0:
                setFlagOne((Boolean) entry[1]);
                break;
            case 1:
                setFlagTwo((Boolean) entry[1]);
                break;
            case 2:
                setFlagThree((Boolean) entry[1]);
                break;
            case 3:
                setFlagFour((Boolean) entry[1]);
                break;
            default:
                break;
        }
    }

    @Override
    public void setOptions(String[] options) {
        // options needs at least four entries. Any number other than 1 means false, so "2" clears a
        // flag. On a parse error the flags assigned before the bad entry keep their new values,
        // and changed is not recomputed.
        try {
            // Entries map to the flags in the same order getOptions writes them.
            flagOne = Integer.parseInt(options[0]) == 1;
            flagTwo = Integer.parseInt(options[1]) == 1;
            flagThree = Integer.parseInt(options[2]) == 1;
            flagFour = Integer.parseInt(options[3]) == 1;
            updateDirty();
        } catch (NumberFormatException nfe) {
            // malformed values are ignored
        }
    }

    /**
     * Packs the four fields into bits 0 to 3 and leaves bits 4 to 7 zero; e.g. flagOne and
     * flagFour set give 1 | 8 = 9.
     */
    private byte encodeFlags() {
        byte flags = (byte) 0;
        if (getFlagOne()) flags = (byte) (flags | (1 << 0));
        if (getFlagTwo()) flags = (byte) (flags | (1 << 1));
        if (getFlagThree()) flags = (byte) (flags | (1 << 2));
        if (getFlagFour()) flags = (byte) (flags | (1 << 3));
        return flags;
    }

    /**
     * Each setter updates one field and then recomputes changed against the device byte in params.
     */
    public void setFlagOne(boolean flag) {
        this.flagOne = flag;
        updateDirty();
    }

    public void setFlagTwo(boolean flag) {
        this.flagTwo = flag;
        updateDirty();
    }

    public void setFlagThree(boolean flag) {
        this.flagThree = flag;
        updateDirty();
    }

    public void setFlagFour(boolean flag) {
        this.flagFour = flag;
        updateDirty();
    }

    public boolean getFlagOne() {
        return flagOne;
    }

    public boolean getFlagTwo() {
        return flagTwo;
    }

    public boolean getFlagThree() {
        return flagThree;
    }

    public boolean getFlagFour() {
        return flagFour;
    }

    /**
     * True when the bit at shiftPosition is set; callers here pass 0 to 3.
     */
    private boolean testBit(final int allFlags, final int shiftPosition) {
        return (allFlags & (1 << shiftPosition)) > 0;
    }

    /**
     * changed is true when any of the four local flags differs from the matching bit of the
     * baseline byte in params, and false only when all four match.
     */
    private void updateDirty() {
        int deviceFlags = (Byte) params.get(0);
        boolean deviceFlagOne = testBit(deviceFlags, 0);
        boolean deviceFlagTwo = testBit(deviceFlags, 1);
        boolean deviceFlagThree = testBit(deviceFlags, 2);
        boolean deviceFlagFour = testBit(deviceFlags, 3);
        if (deviceFlagOne == flagOne &&
                deviceFlagTwo == flagTwo &&
                deviceFlagThree == flagThree &&
                deviceFlagFour == flagFour) {
            changed = false;
        } else {
            changed = true;
        }
    }
}
