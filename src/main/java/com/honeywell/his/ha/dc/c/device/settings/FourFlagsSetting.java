package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

import java.util.List;

/**
 * The type Four flags setting.
 */
public class FourFlagsSetting extends AbstractCalCommand {

    /**
     * Local edits of the four low bits of the device byte, with flagN mapping to bit N. The byte
     * the device reports is kept as the baseline in params at index 0.
     */
    private boolean flag1;
    private boolean flag2;
    private boolean flag0;
    private boolean flag3;

    /**
     * Instantiates a new Four flags setting.
     */
    public FourFlagsSetting() {
        // writeCommand holds the GET command and readCommand the SET command. buildFrame and
        // parseResponse rely on this pairing.
        this.writeCommand = DeviceCommand.DATA_TYPE_GET;
        this.readCommand = DeviceCommand.DATA_TYPE_SET;
        this.payload = new byte[1];
    }

    /**
     * Marks the setting changed when any local flag differs from the matching bit of the baseline
     * byte. It needs parseResponse to have filled params first. Bits 4 to 7 of the baseline are
     * ignored.
     */
    private void updateDirtyState() {
        byte flags = (Byte) params.get(0);
        boolean bit0 = testBit(flags, 0);
        boolean bit1 = testBit(flags, 1);
        boolean bit2 = testBit(flags, 2);
        boolean bit3 = testBit(flags, 3);

        if (flag0 != bit0 || flag1 != bit1 || flag2 != bit2 || flag3 != bit3) {
            changed = true;
        } else {
            changed = false;
        }
    }

    // Packs the flags into one byte, flag0 as bit 0 up to flag3 as bit 3.
    private byte packFlags() {
        // For example, flag0 and flag2 set gives 0b0101, which is 5. Bits 4 to 7 are always zero.
        byte result = 0;
        if (getFlag0()) {
            result |= 1;
        }
        if (getFlag1()) {
            result |= 1 << 1;
        }
        if (getFlag2()) {
            result |= 1 << 2;
        }
        if (getFlag3()) {
            result |= 1 << 3;
        }
        return result;
    }

    /**
     * Sets flag1.
     *
     * @param flag1 the flag 1
     */
    public void setFlag1(boolean flag1) {
        this.flag1 = flag1;
        // Every setter stores the flag before recomputing, so changed reflects the new value.
        updateDirtyState();
    }

    /**
     * Sets flag2.
     *
     * @param flag2 the flag 2
     */
    public void setFlag2(boolean flag2) {
        this.flag2 = flag2;
        updateDirtyState();
    }

    /**
     * Sets flag0.
     *
     * @param flag0 the flag 0
     */
    public void setFlag0(boolean flag0) {
        this.flag0 = flag0;
        updateDirtyState();
    }

    /**
     * Sets flag3.
     *
     * @param flag3 the flag 3
     */
    public void setFlag3(boolean flag3) {
        this.flag3 = flag3;
        updateDirtyState();
    }

    /**
     * Builds the command frame.
     *
     * @param isToRead the to read
     *
     * @return the command frame
     */
    @Override
    public CommandFrame buildFrame(boolean isToRead) {
        // A read frame carries the GET command with requestBytes as payload. A write frame
        // carries the SET command with the packed flags.
        if (isToRead) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes,
                    writeCommand.getCmdVer());
        } else {
            payload[0] = packFlags();
            return new CommandFrame(readCommand.getCmdValue(), payload,
                    readCommand.getCmdVer());
        }
    }

    /**
     * Gets the changed items.
     *
     * @return the list
     */
    @Override
    public List<CalParamItem> getChangedItems() {
        // Rebuilds items and itemTags from scratch, one entry per flag that differs from the
        // baseline. Both lists share the same order, so revertItem can index itemTags by item
        // position.
        items.clear();
        itemTags.clear();
        byte flags = (Byte) params.get(0);
        boolean bit0 = testBit(flags, 0);
        boolean bit1 = testBit(flags, 1);
        boolean bit2 = testBit(flags, 2);
        boolean bit3 = testBit(flags, 3);

        if (bit0 != flag0) {
            CalParamItem item = new CalParamItem();
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.minimum));
            // Unit shows the device's value and value shows the local edit.
            item.setUnit(MCSApplication.getInstance().getString(bit0 ? R.string.Cal_Text_ON : R.string.Cal_Text_OFF));
            item.setValue(MCSApplication.getInstance().getString(flag0 ? R.string.Cal_Text_ON : R.string.Cal_Text_OFF));
            items.add(item);
            // The tag records the bit index and the device's value, so applying it restores that
            // flag to what the device reports.
            Object[] objs = new Object[]{0, bit0};
            itemTags.add(objs);
        }
        if (bit1 != flag1) {
            CalParamItem item = new CalParamItem();
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.data_average));
            item.setUnit(MCSApplication.getInstance().getString(bit1 ? R.string.Cal_Text_ON : R.string.Cal_Text_OFF));
            item.setValue(MCSApplication.getInstance().getString(flag1 ? R.string.Cal_Text_ON : R.string.Cal_Text_OFF));
            items.add(item);
            Object[] objs = new Object[]{1, bit1};
            itemTags.add(objs);
        }
        if (bit2 != flag2) {
            CalParamItem item = new CalParamItem();
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.maximum));
            item.setUnit(
                    MCSApplication.getInstance().getString(bit2 ? R.string.Cal_Text_ON : R.string.Cal_Text_OFF));
            item.setValue(MCSApplication.getInstance().getString(flag2 ? R.string.Cal_Text_ON : R.string.Cal_Text_OFF));
            items.add(item);
            Object[] objs = new Object[]{2, bit2};
            itemTags.add(objs);
        }
        if (bit3 != flag3) {
            CalParamItem item = new CalParamItem();
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.data_real_time));
            item.setUnit(
                    MCSApplication.getInstance().getString(bit3 ? R.string.Cal_Text_ON : R.string.Cal_Text_OFF));
            item.setValue(MCSApplication.getInstance().getString(flag3 ? R.string.Cal_Text_ON : R.string.Cal_Text_OFF));
            items.add(item);
            Object[] objs = new Object[]{3, bit3};
            itemTags.add(objs);
        }
        return items;
    }

    /**
     * Gets options.
     *
     * @return the options
     */
    @Override
    public String[] getOptions() {
        // Order is flag0 to flag3, each as "1" or "0", the same order setOptions reads.
        return new String[]{flag0 ? "1" : "0", flag1 ? "1" : "0", flag2 ? "1" : "0", flag3 ? "1" : "0"};
    }

    /**
     * Parses the response.
     *
     * @param receivedBytes the received bytes
     *
     * @return the sensor state
     */
    @Override
    public SensorState parseResponse(final byte[] receivedBytes) {
        // Any reply whose command index is not the GET index is taken as a successful SET.
        int cmdIndex = DeviceCommand.fromValue(ByteUtils.subBytes(receivedBytes, CommandFrame.HEADER_SIZE,
                CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
        if (cmdIndex == writeCommand.getCmdIndex()) {
            params.clear();

            // The flag byte sits at offset CommandFrame.TAIL_SIZE of the received array.
            byte flags = ByteUtils.byteAt(receivedBytes, CommandFrame.TAIL_SIZE);
            flag0 = testBit(flags, 0);
            flag1 = testBit(flags, 1);
            flag2 = testBit(flags, 2);
            flag3 = testBit(flags, 3);
            // The raw byte becomes the baseline, so right after a GET nothing is changed.
            changed = false;
            params.add(flags);
            state = SensorState.GET_SUCCESS;
        } else {
            // After a SET the local flags become the new baseline, so changed is cleared.
            changed = false;
            params.clear();
            params.add(packFlags());
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    /**
     * Applies the change at the given index.
     *
     * @param index the index
     */
    @Override
    public void revertItem(final int index) {
        // index is a position in the list from getChangedItems. Tag types outside 0 to 3 are
        // ignored.
        Object[] objs = itemTags.get(index);
        int type = (int) objs[0];
        switch (type) {
            case 0:
                setFlag0((boolean) objs[1]);
                break;
            case 1:
                setFlag1((boolean) objs[1]);
                break;
            case 2:
                setFlag2((boolean) objs[1]);
                break;
            case 3:
                setFlag3((boolean) objs[1]);
                break;
        }
    }

    /**
     * Sets options.
     *
     * @param options the options
     */
    @Override
    public void setOptions(String[] options) {
        try {
            // Needs four entries, and any number other than 1 means false. A non-numeric entry
            // stops here, with earlier flags already assigned and the dirty state not recomputed.
            // A shorter array is not caught.
            flag0 = Integer.parseInt(options[0]) == 1;
            flag1 = Integer.parseInt(options[1]) == 1;
            flag2 = Integer.parseInt(options[2]) == 1;
            flag3 = Integer.parseInt(options[3]) == 1;

            updateDirtyState();
        } catch (NumberFormatException e) {
            //nothing to do
        }
    }

    /**
     * Gets flag 1.
     *
     * @return the flag 1
     */
    public boolean getFlag1() {
        return flag1;
    }

    /**
     * Gets flag 2.
     *
     * @return the flag 2
     */
    public boolean getFlag2() {
        return flag2;
    }

    /**
     * Gets flag 0.
     *
     * @return the flag 0
     */
    public boolean getFlag0() {
        return flag0;
    }

    /**
     * Gets flag 3.
     *
     * @return the flag 3
     */
    public boolean getFlag3() {
        return flag3;
    }

    private boolean testBit(byte flags, int index) {
        // Only indexes 0 to 3 are used, so the mask is at most 8 and the result is positive
        // exactly when the bit is set.
        return (flags & (1 << index)) > 0;
    }
}
