/*
 * Edits a device's worker-down settings, which the device reports in one of two layouts: a short
 * one with enable, timeout, delay and second mode and value, and a full one that adds a two-byte
 * threshold and a first mode and value. parseResponse decodes a read reply into the fields and
 * mirrors them into params in a fixed order of eight: enabled, threshold, first mode, first value,
 * timeout, second mode, second value, delay. Setters and setOptions change the pending fields and
 * call refreshChanged against that mirror. getChangedItems lists the differences with tags that
 * revertItem uses, and buildFrame encodes the pending fields in the layout held in mode.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import java.util.List;

public class WorkerDownSetting extends AbstractCalCommand {
    /**
     * Values of the layout byte in a read reply; mode stays 0 while no layout is known.
     */
    private static int SHORT_MODE = 2;
    private static int FULL_MODE = 3;
    private boolean enabled;

    private int mode;
    private int timeout;

    /**
     * -1 marks a value not received; the short layout never carries threshold or the first mode
     * and value, so they stay -1 unless setOptions supplies them, and getChangedItems skips their
     * rows while they are -1.
     */
    private int threshold = -1;
    private int secondMode;
    private int secondValue;
    private int delay;
    private int firstMode = -1;
    private int firstValue = -1;

    public int getTimeout() {
        return timeout;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Restores the first value from params index 3, the device copy stored by parseResponse.
     */
    public void resetFirstValue() {
        setFirstValue((int) params.get(3));
        refreshChanged();
    }

    /**
     * Restores the second value from params index 6, the device copy.
     */
    public void resetSecondValue() {
        setSecondValue((int) params.get(6));
        refreshChanged();
    }

    /**
     * Every setter calls refreshChanged, which reads params indices 0 to 7, so each relies on a
     * prior parseResponse.
     */
    public void setFirstMode(int firstMode) {
        this.firstMode = firstMode;
        refreshChanged();
    }

    public void setFirstModeAndValue(int firstMode, int firstValue) {
        this.firstMode = firstMode;
        this.firstValue = firstValue;
        refreshChanged();
    }

    public void setFirstValue(int firstValue) {
        this.firstValue = firstValue;
        refreshChanged();
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
        refreshChanged();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        refreshChanged();
    }

    public void setSecondMode(int secondMode) {
        this.secondMode = secondMode;
        refreshChanged();
    }

    public void setSecondModeAndValue(int secondMode, int secondValue) {
        this.secondMode = secondMode;
        this.secondValue = secondValue;
        refreshChanged();
    }

    public void setSecondValue(int secondValue) {
        this.secondValue = secondValue;
        refreshChanged();
    }

    public void setDelay(int delay) {
        this.delay = delay;
        refreshChanged();
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
        refreshChanged();
    }

    @Override
    public CommandFrame buildFrame(boolean rawBytes) {
        if (rawBytes) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            // Any mode other than SHORT_MODE, including 0 before a read, builds the nine-byte full
            // layout.
            if (mode == SHORT_MODE) {
                // Short layout order is enable, timeout, delay, second mode, second value,
                // matching the offsets TAIL_SIZE to TAIL_SIZE+4 read by parseResponse; casts keep
                // only the low eight bits, so a timeout of 300 is sent as 44.
                payload = new byte[5];
                payload[0] = enabled ? (byte) 1 : 0;
                payload[1] = (byte) timeout;
                payload[2] = (byte) delay;
                payload[3] = (byte) secondMode;
                payload[4] = (byte) secondValue;
            } else {
                payload = new byte[9];
                payload[0] = enabled ? (byte) 1 : 0;
                // Threshold takes two bytes from ByteUtils.shortToBytes; the remaining bytes
                // follow the offsets parseResponse reads for the full layout.
                System.arraycopy(ByteUtils.shortToBytes((short) threshold), 0, payload, 1, 2);
                payload[3] = (byte) firstMode;
                payload[4] = (byte) firstValue;
                payload[5] = (byte) timeout;
                payload[6] = (byte) secondMode;
                payload[7] = (byte) secondValue;
                payload[8] = (byte) delay;
            }
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        // params holds the device values in the order parseResponse stores them; each row's tag
        // starts with that index so revertItem knows which field to restore.
        boolean deviceEnabled = (boolean) params.get(0);
        int deviceThreshold = (int) params.get(1);
        int deviceFirstMode = (int) params.get(2);
        int deviceFirstValue = (int) params.get(3);
        int deviceTimeout = (int) params.get(4);
        int deviceSecondMode = (int) params.get(5);
        int deviceSecondValue = (int) params.get(6);
        int deviceDelay = (int) params.get(7);
        // Enabled uses literal On and Off text; in every row the value shows the pending setting
        // and the unit the device one.
        if (enabled != deviceEnabled) {
            CalParamItem item = new CalParamItem();
            item.setValue(enabled ? "On" : "Off");
            item.setUnit(deviceEnabled ? "On" : "Off");
            item.setText(MCSApplication.getInstance().getString(R.string.worker_down_setting_enable));
            item.setEnabled(false);
            items.add(item);
            Object[] tag = new Object[]{0, deviceEnabled};
            itemTags.add(tag);
        }
        // Skipped while threshold is -1, that is, never received from the device or supplied by
        // setOptions.
        if (threshold != -1 && threshold != deviceThreshold) {
            CalParamItem item = new CalParamItem();
            item.setValue(String.valueOf(threshold));
            item.setUnit(String.valueOf(deviceThreshold));
            item.setText(MCSApplication.getInstance().getString(R.string.threshold));
            item.setEnabled(false);
            items.add(item);
            Object[] tag = new Object[]{1, deviceThreshold};
            itemTags.add(tag);
        }
        // Both first mode and first value must be known; unlike the second mode, the first value
        // is compared whatever the mode.
        if (firstMode != -1 && firstValue != -1) {
            if (firstMode != deviceFirstMode || firstValue != deviceFirstValue) {
                CalParamItem item = new CalParamItem();
                // Only mode 3 appends the numeric value; a mode outside 0 to 3 leaves the text
                // unset.
                if (firstMode == 0) {
                    item.setValue(String.valueOf(MCSApplication.getInstance().getString(R.string.off)));
                } else if (firstMode == 1) {
                    item.setValue(String.valueOf(MCSApplication.getInstance().getString(R.string.reset_timer)));
                } else if (firstMode == 2) {
                    item.setValue(String.valueOf(MCSApplication.getInstance().getString(R.string.alarm)));
                } else if (firstMode == 3) {
                    item.setValue(MCSApplication.getInstance().getString(R.string.user_defined_fault) + ": " + String.valueOf(firstValue));
                }
                if (deviceFirstMode == 0) {
                    item.setUnit(String.valueOf(MCSApplication.getInstance().getString(R.string.off)));
                } else if (deviceFirstMode == 1) {
                    item.setUnit(String.valueOf(MCSApplication.getInstance().getString(R.string.reset_timer)));
                } else if (deviceFirstMode == 2) {
                    item.setUnit(String.valueOf(MCSApplication.getInstance().getString(R.string.alarm)));
                } else if (deviceFirstMode == 3) {
                    item.setUnit(MCSApplication.getInstance().getString(R.string.user_defined_fault) + ": " + String.valueOf(deviceFirstValue));
                }
                item.setText(MCSApplication.getInstance().getString(R.string.first_mode));
                item.setEnabled(false);
                items.add(item);
                // The tag carries both the device mode and value so revertItem can restore them
                // together.
                Object[] tag = new Object[]{2, deviceFirstMode, deviceFirstValue};
                itemTags.add(tag);
            }
        }

        if (timeout != deviceTimeout) {
            CalParamItem item = new CalParamItem();
            item.setValue(String.valueOf(timeout));
            item.setUnit(String.valueOf(deviceTimeout));
            item.setText(MCSApplication.getInstance().getString(R.string.timeout_seconds));
            item.setEnabled(false);
            items.add(item);
            Object[] tag = new Object[]{4, deviceTimeout};
            itemTags.add(tag);
        }
        // The second value counts only in mode 3: mode 1 with value 5 against device mode 1 with
        // value 9 yields no row, the same rule refreshChanged uses.
        if (secondMode != deviceSecondMode || (secondMode == 3 && secondValue != deviceSecondValue)) {
            CalParamItem item = new CalParamItem();
            if (secondMode == 0) {
                item.setValue(String.valueOf(MCSApplication.getInstance().getString(R.string.auto)));
            } else if (secondMode == 1) {
                item.setValue(String.valueOf(MCSApplication.getInstance().getString(R.string.manual)));
            } else if (secondMode == 2) {
                item.setValue(String.valueOf(MCSApplication.getInstance().getString(R.string.locked)));
            } else if (secondMode == 3) {
                item.setValue(MCSApplication.getInstance().getString(R.string.user_defined_fault) + ": " + String.valueOf(secondValue));
            }

            if (deviceSecondMode == 0) {
                item.setUnit(String.valueOf(MCSApplication.getInstance().getString(R.string.auto)));
            } else if (deviceSecondMode == 1) {
                item.setUnit(String.valueOf(MCSApplication.getInstance().getString(R.string.manual)));
            } else if (deviceSecondMode == 2) {
                item.setUnit(String.valueOf(MCSApplication.getInstance().getString(R.string.locked)));
            } else if (deviceSecondMode == 3) {
                item.setUnit(MCSApplication.getInstance().getString(R.string.user_defined_fault) + ": " + String.valueOf(deviceSecondValue));
            }
            item.setText(MCSApplication.getInstance().getString(R.string.second_mode));
            item.setEnabled(false);
            items.add(item);
            Object[] tag = new Object[]{5, deviceSecondMode, deviceSecondValue};
            itemTags.add(tag);
        }
        if (delay != deviceDelay) {
            CalParamItem item = new CalParamItem();
            item.setValue(String.valueOf(delay));
            item.setUnit(String.valueOf(deviceDelay));
            item.setText(MCSApplication.getInstance().getString(R.string.delay));
            item.setEnabled(false);
            items.add(item);
            Object[] tag = new Object[]{7, deviceDelay};
            itemTags.add(tag);
        }
        return items;
    }

    @Override
    public String[] getOptions() {
        // Both layouts return the same nine entries, starting with mode, in the order setOptions
        // parses them; null means no layout is known yet.
        if (mode == SHORT_MODE) {
            return new String[]{String.valueOf(mode), !enabled ? "0" : "1", String.valueOf(threshold),
                    String.valueOf(firstMode), String.valueOf(firstValue), String.valueOf(timeout),
                    String.valueOf(secondMode), String.valueOf(secondValue), String.valueOf(delay)};
        } else if (mode == FULL_MODE) {
            return new String[]{String.valueOf(mode), !enabled ? "0" : "1", String.valueOf(threshold),
                    String.valueOf(firstMode), String.valueOf(firstValue), String.valueOf(timeout),
                    String.valueOf(secondMode), String.valueOf(secondValue), String.valueOf(delay)};
        } else {
            return null;
        }
    }

    @Override
    public SensorState parseResponse(byte[] rawBytes) {
        CommandCode commandCode = CommandCode.fromValue(ByteUtils.subBytes(rawBytes,
                CommandFrame.HEADER_SIZE,
                CommandFrame.ADDRESS_SIZE), true);
        if (commandCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // The byte just before TAIL_SIZE selects the layout; any value other than 2 or 3
            // leaves the fields as they were, but they are still copied into params and reported
            // as GET_SUCCESS.
            if (rawBytes[CommandFrame.TAIL_SIZE - 1] == 2) {
                mode = SHORT_MODE;
                enabled = ByteUtils.readUnsignedByte(rawBytes, CommandFrame.TAIL_SIZE) > 0;
                // A zero timeout byte is shown as 30, so 0 becomes 30 and 45 stays 45; delay
                // follows the same rule.
                timeout = ByteUtils.readUnsignedByte(rawBytes, CommandFrame.TAIL_SIZE + 1) == 00 ? 30 : ByteUtils.readUnsignedByte(rawBytes, CommandFrame.TAIL_SIZE + 1);
                delay = ByteUtils.readUnsignedByte(rawBytes, CommandFrame.TAIL_SIZE + 2) == 0 ? 30 : ByteUtils.readUnsignedByte(rawBytes, CommandFrame.TAIL_SIZE + 2);
                secondMode = ByteUtils.readUnsignedByte(rawBytes, CommandFrame.TAIL_SIZE + 3);
                secondValue = ByteUtils.readUnsignedByte(rawBytes, CommandFrame.TAIL_SIZE + 4);
            } else if (rawBytes[CommandFrame.TAIL_SIZE - 1] == 3) {
                mode = FULL_MODE;
                enabled = ByteUtils.readUnsignedByte(rawBytes, CommandFrame.TAIL_SIZE) > 0;
                // Only the full layout carries the threshold and the first mode and value; the
                // offsets match the nine-byte payload buildFrame writes.
                threshold = ByteUtils.readUnsignedShort(rawBytes, CommandFrame.TAIL_SIZE + 1, false);
                firstMode = ByteUtils.readUnsignedByte(rawBytes, CommandFrame.TAIL_SIZE + 3);
                firstValue = ByteUtils.readUnsignedByte(rawBytes, CommandFrame.TAIL_SIZE + 4);
                timeout = ByteUtils.readUnsignedByte(rawBytes, CommandFrame.TAIL_SIZE + 5) == 00 ? 30 : ByteUtils.readUnsignedByte(rawBytes, CommandFrame.TAIL_SIZE + 5);
                secondMode = ByteUtils.readUnsignedByte(rawBytes, CommandFrame.TAIL_SIZE + 6);
                secondValue = ByteUtils.readUnsignedByte(rawBytes, CommandFrame.TAIL_SIZE + 7);
                delay = ByteUtils.readUnsignedByte(rawBytes, CommandFrame.TAIL_SIZE + 8) == 0 ? 30 : ByteUtils.readUnsignedByte(rawBytes, CommandFrame.TAIL_SIZE + 8);
            }
            // This order is the index scheme used by refreshChanged, getChangedItems, the reset
            // methods and revertItem.
            params.add(enabled);
            params.add(threshold);
            params.add(firstMode);
            params.add(firstValue);
            params.add(timeout);
            params.add(secondMode);
            params.add(secondValue);
            params.add(delay);
            state = SensorState.GET_SUCCESS;
        } else {
            // A reply that is not a read is taken as a set acknowledgement: the pending values
            // become the device copy and changed is cleared.
            changed = false;
            params.clear();
            params.add(enabled);
            params.add(threshold);
            params.add(firstMode);
            params.add(firstValue);
            params.add(timeout);
            params.add(secondMode);
            params.add(secondValue);
            params.add(delay);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    /**
     * Applies the change recorded at the given position.
     */
    @Override
    public void revertItem(int position) {
        // tag[0] is the field's params index. Indices 3 and 6 never occur, because those values
        // travel inside tags 2 and 5.
        Object tag[] = itemTags.get(position);
        // Each case goes through a setter, so changed is recomputed after the restore; a tag of
        // {5, 3, 12} sets second mode 3 and second value 12.
        switch ((int) tag[0]) {
            case 0:
                setEnabled((boolean) tag[1]);
                break;
            case 1:
                setThreshold((int) tag[1]);
                break;
            case 2:
                setFirstModeAndValue((int) tag[1], (int) tag[2]);
                break;
            case 4:
                setTimeout((int) tag[1]);
                break;
            case 5:
                setSecondModeAndValue((int) tag[1], (int) tag[2]);
                break;
            case 7:
                setDelay((int) tag[1]);
                break;
            default:
                break;
        }
    }

    @Override
    public void setOptions(String[] params) {
        try {
            int savedMode = Integer.parseInt(params[0]);
            // Before any read the saved layout is taken; a layout read from the device is kept.
            if (mode == 0) {
                mode = savedMode;
            }
            // Values are parsed by the saved layout even when mode came from the device; the full
            // layout reads indices 1 to 8, so {"3","1","500",...} gives enabled true and threshold
            // 500.
            if (savedMode == FULL_MODE) {
                enabled = Integer.parseInt(params[1]) == 1;
                threshold = Integer.parseInt(params[2]);
                firstMode = Integer.parseInt(params[3]);
                firstValue = Integer.parseInt(params[4]);
                timeout = Integer.parseInt(params[5]);
                secondMode = Integer.parseInt(params[6]);
                secondValue = Integer.parseInt(params[7]);
                delay = Integer.parseInt(params[8]);
            } else if (savedMode == SHORT_MODE) {
                enabled = Integer.parseInt(params[1]) == 1;
                threshold = Integer.parseInt(params[2]);
                firstMode = Integer.parseInt(params[3]);
                firstValue = Integer.parseInt(params[4]);
                timeout = Integer.parseInt(params[5]);
                // Short entries of nine or more also set second mode, second value and delay;
                // shorter ones keep the current values.
                if (params.length > 8) {
                    secondMode = Integer.parseInt(params[6]);
                    secondValue = Integer.parseInt(params[7]);
                    delay = Integer.parseInt(params[8]);
                }
            }
            // A parse failure or missing index throws before this call: fields assigned before it
            // keep their new values, later ones keep the old, and changed is not recomputed.
            refreshChanged();
        } catch (Exception ex) {
        }
    }

    public void refreshChanged() {
        // Needs the eight device values that parseResponse places in params.
        boolean deviceEnabled = (boolean) params.get(0);
        int deviceThreshold = (int) params.get(1);
        int deviceFirstMode = (int) params.get(2);
        int deviceFirstValue = (int) params.get(3);
        int deviceTimeout = (int) params.get(4);
        int deviceSecondMode = (int) params.get(5);
        int deviceSecondValue = (int) params.get(6);
        int deviceDelay = (int) params.get(7);
        // Threshold and the first mode and value are compared here even at -1, while
        // getChangedItems skips them at -1; the second value counts only in mode 3.
        if (enabled == deviceEnabled && threshold == deviceThreshold && firstMode == deviceFirstMode &&
                firstValue == deviceFirstValue && timeout == deviceTimeout
                && secondMode == deviceSecondMode && (secondMode != 3 || secondValue == deviceSecondValue)
                && delay == deviceDelay) {
            changed = false;
        } else {
            changed = true;
        }
    }

    public int getFirstMode() {
        return firstMode;
    }

    public int getFirstValue() {
        return firstValue;
    }

    public int getThreshold() {
        return threshold;
    }

    public int getSecondMode() {
        return secondMode;
    }

    public int getSecondValue() {
        return secondValue;
    }

    public int getDelay() {
        return delay;
    }

    public WorkerDownSetting() {
        // writeCommand is the command buildFrame(true) sends and parseResponse matches as a read
        // reply; readCommand carries the encoded payload.
        this.readCommand = CommandCode.WORKER_DOWN_SET;
        this.writeCommand = CommandCode.WORKER_DOWN_GET;
    }
}
