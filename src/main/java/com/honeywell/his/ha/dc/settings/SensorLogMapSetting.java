/*
 * Edits an eight-bit mask, one enable flag per bit, against the device mask kept in params[0].
 * parseResponse loads both from the reply. setBit and setOptions change the local mask and call
 * updateChangedFlag. getChangedItems lists one row per differing bit, and the non-write frame
 * sends the mask as one byte. Every path that compares reads params.get(0), so a reply must be
 * parsed first.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class SensorLogMapSetting extends AbstractCalCommand {

    private byte mask;

    public SensorLogMapSetting() {
        readCommand = CommandCode.SENSOR_LOGMAP_SET;
        writeCommand = CommandCode.SENSOR_LOGMAP_GET;
        payload = new byte[1];
    }

    private void updateChangedFlag() {
        byte oldMask = (Byte) params.get(0);
        if (oldMask != mask) {
            changed = true;
        } else {
            changed = false;
        }
    }

    @Override
    public CommandFrame buildFrame(boolean isWrite) {
        if (isWrite) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes,
                    writeCommand.getCmdVer());
        }
        payload[0] = mask;
        return new CommandFrame(readCommand.getCmdValue(), payload,
                readCommand.getCmdVer());
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        CommandCode commandCode = CommandCode.fromValue(ByteUtils.subBytes(bytes,
                CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (commandCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            mask = ByteUtils.getByte(bytes, CommandFrame.TAIL_SIZE);
            params.add(mask);
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            params.clear();
            // A reply that does not match writeCommand makes the local mask the new baseline.
            params.add(mask);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        byte oldMask = (Byte) params.get(0);
        if (mask != oldMask) {
            // A device mask of 0b0101 and a local mask of 0b0011 differ in bits 1 and 2, giving
            // two rows whose tags hold 1 and 2.
            for (int i = 0; i < 8; ++i) {
                int editedBit = mask & (1 << i);
                int deviceBit = oldMask & (1 << i);
                if (editedBit != deviceBit) {
                    CalParamItem calParamItem = new CalParamItem();
                    calParamItem.setEnabled(true);
                    calParamItem.setIndex(i);
                    calParamItem.setValue(MCSApplication.getInstance().getString(0 == editedBit ? R.string.disable : R.string.enable));
                    calParamItem.setUnit(MCSApplication.getInstance().getString(0 == deviceBit ? R.string.disable : R.string.enable));
                    items.add(calParamItem);
                    itemTags.add(new Object[]{i});
                }
            }
        }
        return items;
    }

    @Override
    public void revertItem(int index) {
        // Each listed bit differs from the device, so flipping it restores the device value for
        // that bit.
        int bit = (int) itemTags.get(index)[0];
        setBit(bit, !isBitSet(bit));
    }

    @Override
    public String[] getOptions() {
        // The mask is written as signed decimal, so a mask with only bit 7 set gives "-128".
        return new String[]{String.valueOf(mask)};
    }

    @Override
    public void setOptions(String[] options) {
        try {
            // Options come in pairs of bit index and flag: ["2","1","5","0"] sets bit 2 and clears
            // bit 5. An odd count throws on the last pair after the earlier pairs are applied, and
            // the exception skips updateChangedFlag.
            for (int i = 0; i < options.length; i = i + 2) {
                int index = Integer.parseInt(options[i]);
                boolean enabled = Integer.parseInt(options[i + 1]) == 1 ? true : false;
                byte bit = (byte) (1 << index);
                // Masking with 0xFF drops the sign extension of a negative byte before the OR or
                // AND.
                int v= mask&0xFF;
                if (enabled) {
                    mask = (byte) (v | bit);
                } else {
                    mask = (byte) (v & ~bit);
                }
            }
            updateChangedFlag();
        } catch (Exception e) {

        }
    }

    public boolean isBitSet(int bit) {
        return (mask & (1 << bit)) > 0;
    }

    public void setBit(int bit, boolean set) {
        // For bit 3 the mask is ANDed with 0b11110111, which clears that bit, then ORed with 1 <<
        // 3 only if set is true.
        mask = (byte) ((mask & bitsExcept(bit)) | ((set ? 1 : 0) << bit));
        updateChangedFlag();
    }

    // all eight bits set except the given one
    private byte bitsExcept(int bit) {
        byte v = 0;
        for (int i = 0; i < 8; ++i) {
            if (i != bit) {
                v = (byte) (v | (1 << i));
            }
        }
        return v;
    }
}
