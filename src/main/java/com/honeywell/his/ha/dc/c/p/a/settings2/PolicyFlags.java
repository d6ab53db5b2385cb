/*
 * Holds four booleans decoded from two flag bytes, two per byte, and encodes them back the same
 * way. parseResponse reads both bytes into the fields and into a four-entry Boolean baseline in
 * params, ordered one to four. The setters, setOptions and revertItem recompute changed against
 * that baseline, getChangedItems lists only the options that differ, and buildFrame(false)
 * rebuilds the two-byte payload. The second and fourth options are true when their bit is clear,
 * so decoding and encoding must keep that mapping in step.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class PolicyFlags extends AbstractCalCommand {
    private boolean optionOne;
    private boolean optionTwo;
    private boolean optionThree;
    private boolean optionFour;

    public PolicyFlags() {
        readCommand = CommandCode.POLICY_SET;
        writeCommand = CommandCode.POLICY_GET;
        payload = new byte[2];
    }

    public void setOptionTwo(boolean optionTwo) {
        this.optionTwo = optionTwo;
        refreshChanged();
    }

    public void setOptionOne(boolean optionOne) {
        this.optionOne = optionOne;
        refreshChanged();
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        byte[] cmdIndexBuf = ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode cmdCode = CommandCode.fromValue(cmdIndexBuf, true);
        if (cmdCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();

            byte flags = ByteUtils.getByte(bytes, CommandFrame.TAIL_SIZE);
            // Example: a first byte of 0x01 gives optionOne true and, with bit 1 clear, optionTwo
            // true. 0x02 makes both false, and 0x03 gives optionOne true and optionTwo false.
            boolean firstOne = (flags & 1) > 0;
            boolean secondOne = (flags & 2) == 0;
            params.add(firstOne);
            params.add(secondOne);
            optionOne = firstOne;
            optionTwo = secondOne;
            // The second byte is decoded with the same bit rules into options three and four, and
            // they fill baseline entries 2 and 3.
            flags = ByteUtils.getByte(bytes, CommandFrame.TAIL_SIZE + 1);
            firstOne = (flags & 1) > 0;
            secondOne = (flags & 2) == 0;
            params.add(firstOne);
            params.add(secondOne);
            optionThree = firstOne;
            optionFour = secondOne;
            flags = ByteUtils.getByte(bytes, CommandFrame.TAIL_SIZE);
            state = SensorState.GET_SUCCESS;
        } else {
            // On a set reply the four values just sent become the baseline.
            changed = false;
            params.clear();

            params.add(optionOne);
            params.add(optionTwo);
            params.add(optionThree);
            params.add(optionFour);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public CommandFrame buildFrame(boolean b) {
        if (b) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            // bit 0 is set when the first option is on, bit 1 is set when the second option is off
            byte firstFlag = 0;
            byte secondFlag = 0;
            byte thirdFlag = 0;
            byte fourthFlag = 0;
            if (optionOne) {
                firstFlag += 1;
            }
            if (!optionTwo) {
                secondFlag += 1;
            }
            if (optionThree) {
                thirdFlag += 1;
            }
            if (!optionFour) {
                fourthFlag += 1;
            }
            // Each flag is 0 or 1, so the shift moves it to bit 1. For example, optionOne true and
            // optionTwo false give 1 + (1 << 1) = 3, which parseResponse decodes back to the same
            // pair. No bit above bit 1 is ever set.
            payload[0] = (byte) (firstFlag + (secondFlag << 1));
            // The second byte is packed from options three and four by the same rule.
            payload[1] = (byte) (thirdFlag + (fourthFlag << 1));
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    /**
     * Builds one item per option that differs from the baseline. Value shows the current setting
     * and unit shows the stored one. The tag keeps the option id and stored value so revertItem
     * can restore it.
     */
    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        boolean oldOptionOne = (Boolean) params.get(0);
        if (optionOne != oldOptionOne) {
            CalParamItem changedItem = new CalParamItem();
            changedItem.setValue(optionOne ? "Enable" : "Disable");
            changedItem.setUnit(!oldOptionOne ? "Disable" : "Enable");
            changedItem.setEnabled(false);
            changedItem.setText(MCSApplication.getInstance().getString(R.string.cal_settings_backlight_enable));
            items.add(changedItem);
            Object[] tag = new Object[]{0, oldOptionOne};
            itemTags.add(tag);
        }
        boolean oldOptionTwo = (Boolean) params.get(1);
        if (optionTwo != oldOptionTwo) {
            CalParamItem changedItem = new CalParamItem();
            // For options two and four a true value shows the not-Fahrenheit string and false the
            // Fahrenheit string. Options one and two share one label, and three and four share
            // another.
            changedItem.setValue(optionTwo ? MCSApplication.getInstance().getString(R.string.units_notfarenheit) : MCSApplication.getInstance().getString(R.string.units_farenheit));
            changedItem.setUnit(oldOptionTwo ? MCSApplication.getInstance().getString(R.string.units_notfarenheit) : MCSApplication.getInstance().getString(R.string.units_farenheit));
            changedItem.setEnabled(false);
            changedItem.setText(MCSApplication.getInstance().getString(R.string.cal_settings_backlight_enable));
            items.add(changedItem);
            Object[] tag = new Object[]{1, oldOptionTwo};
            itemTags.add(tag);
        }
        boolean oldOptionThree = (Boolean) params.get(2);
        if (optionThree != oldOptionThree) {
            CalParamItem changedItem = new CalParamItem();
            changedItem.setValue(optionThree ? "Enable" : "Disable");
            changedItem.setUnit(!oldOptionThree ? "Disable" : "Enable");
            changedItem.setEnabled(false);
            changedItem.setText(MCSApplication.getInstance().getString(R.string.cal_settings_backlight));
            items.add(changedItem);
            Object[] tag = new Object[]{2, oldOptionThree};
            itemTags.add(tag);
        }
        boolean oldOptionFour = (Boolean) params.get(3);
        if (optionFour != oldOptionFour) {
            CalParamItem changedItem = new CalParamItem();
            changedItem.setValue(optionFour ? MCSApplication.getInstance().getString(R.string.units_notfarenheit) : MCSApplication.getInstance().getString(R.string.units_farenheit));
            changedItem.setUnit(oldOptionFour ? MCSApplication.getInstance().getString(R.string.units_notfarenheit) : MCSApplication.getInstance().getString(R.string.units_farenheit));
            changedItem.setEnabled(false);
            changedItem.setText(MCSApplication.getInstance().getString(R.string.cal_settings_backlight));
            items.add(changedItem);
            Object[] tag = new Object[]{3, oldOptionFour};
            itemTags.add(tag);
        }

        return items;
    }

    @Override
    public String[] getOptions() {
        return new String[]{optionOne ? "1" : "0", optionTwo ? "1" : "0", optionThree ? "1" : "0", optionFour ? "1" : "0"};
    }

    @Override
    public void setOptions(String[] options) {
        try {
            // Any nonzero number counts as on, so "2" becomes true, and getOptions writes it back
            // as "1". A parse failure keeps the options assigned so far and skips refreshChanged.
            optionOne = Byte.parseByte(options[0]) != 0;
            optionTwo = Byte.parseByte(options[1]) != 0;
            optionThree = Byte.parseByte(options[2]) != 0;
            optionFour = Byte.parseByte(options[3]) != 0;
            refreshChanged();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void revertItem(int index) {
        Object[] tag = itemTags.get(index);
        int id = (Integer) tag[0];
        boolean value = (Boolean) tag[1];
        // Tag ids 0 to 3 follow the baseline order, so a reverted option equals its params entry
        // and stops counting as changed.
        switch (id) {
            case 0:
                setOptionOne(value);
                break;
            case 1:
                setOptionTwo(value);
                break;
            case 2:
                setOptionThree(value);
                break;
            case 3:
                setOptionFour(value);
                break;
        }
    }

    /**
     * Unboxes all four baseline entries, so params must hold four Booleans from a get reply before
     * any setter runs.
     */
    public void refreshChanged() {
        if (optionOne == (Boolean) params.get(0) && optionTwo == (Boolean) params.get(1)
                && optionThree == (Boolean) params.get(2) && optionFour == (Boolean) params.get(3)) {
            changed = false;
        } else {
            changed = true;
        }
    }

    public boolean getOptionFour() {
        return this.optionFour;
    }

    public boolean getOptionThree() {
        return this.optionThree;
    }

    public boolean getOptionTwo() {
        return this.optionTwo;
    }

    public boolean getOptionOne() {
        return this.optionOne;
    }

    public void setOptionFour(boolean optionFour) {
        this.optionFour = optionFour;
        this.refreshChanged();
    }

    public void setOptionThree(boolean optionThree) {
        this.optionThree = optionThree;
        this.refreshChanged();
    }
}
