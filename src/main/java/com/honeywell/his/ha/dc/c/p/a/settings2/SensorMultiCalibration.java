/*
 * Manages a set of selected points, kept as a list of bit indices 0 to 7 and sent to the device as
 * one bitmask byte. An optional map limits which bits are considered: when it is null all eight
 * count, otherwise only indices that are keys in the map. A get reply fills the selection and
 * records its mask at params index 0 as the baseline. getChangedItems lists each bit that differs
 * from the baseline, and revertItem undoes one such entry through the matching tag. After each
 * edit the changed flag is recomputed by comparing the current mask with the baseline.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 多点校验
 */

public class SensorMultiCalibration extends AbstractCalCommand {

    private List<Integer> selectedIndices = new ArrayList<>();
    private Map<Integer,Boolean> calibrationMap;

    public SensorMultiCalibration() {
        readCommand = CommandCode.SENSOR_MULTI_CALIBRATION_SET;
        writeCommand = CommandCode.SENSOR_MULTI_CALIBRATION_GET;
    }

    private void updateChanged(){
        if ((byte) params.get(0) != getSelectedMask()) {
            changed = true;
        } else {
            changed = false;
        }
    }

    @Override
    public CommandFrame buildFrame(boolean isGet) {
        if (isGet) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            payload = new byte[]{getSelectedMask()};
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        byte maskVal = getSelectedMask();
        byte maskOld = (byte) params.get(0);
        for (int i = 0; i < 8; i++) {
            // For baseline 0x01 and selection [3], bits 0 and 3 differ, giving an item at index 0
            // going from "Enable" to "Disable" and one at index 3 going from "Disable" to
            // "Enable".
            if (calibrationMap == null || calibrationMap.get(i) != null) {
                byte mask = (byte) (1 << i);
                byte iMaskVal = (byte) (maskVal & mask);
                byte iMaskOld = (byte) (maskOld & mask);
                if (iMaskVal != iMaskOld) {
                    CalParamItem item = new CalParamItem();
                    item.setValue(iMaskVal != 0 ? "Enable" : "Disable");
                    item.setUnit(iMaskOld != 0 ? "Enable" : "Disable");
                    item.setIndex(i);
                    items.add(item);
                    // Each tag holds the bit index and its old state. revertItem looks tags up by
                    // item position, so items and itemTags must stay in step.
                    Object[] itemTag = new Object[]{i, iMaskOld != 0};
                    itemTags.add(itemTag);
                }
            }
        }
        return items;
    }

    @Override
    public String[] getOptions() {
        String[] options = new String[selectedIndices.size()];
        for (int i = 0; i < options.length; i++) {
            options[i] = String.valueOf(selectedIndices.get(i));
        }
        return options;
    }

    @Override
    public SensorState parseResponse(byte[] dat) {
        //从字节流取命令
        byte[] cmdNum = ByteUtils.subBytes(dat, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode code = CommandCode.fromValue(cmdNum, true);
        if (code.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            byte value = dat[CommandFrame.TAIL_SIZE];
            selectedIndices.clear();
            for (int i = 0; i < 8; i++) {
                // Bits outside the map are dropped here, so both the selection and the baseline
                // mask hold only allowed bits.
                if (calibrationMap == null || calibrationMap.get(i) != null) {
                    int mask = 1 << i;
                    if ((value & mask) > 0) {
                        selectedIndices.add(i);
                    }
                }
            }
            params.add(getSelectedMask());
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            params.clear();
            params.add(getSelectedMask());
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int index) {
        // The index is a position in the list last built by getChangedItems, not a bit number; the
        // tag supplies the bit and its old state.
        Object[] itemTag = itemTags.get(index);
        int bitIndex = (int) itemTag[0];
        boolean selected = (boolean) itemTag[1];
        setIndexSelected(bitIndex, selected);
    }

    @Override
    public void setOptions(String[] options) {
        selectedIndices.clear();
        for (int i=0;i<options.length;i++){
            // Entries are added as given, without range checks, and a repeated index is folded
            // into one bit by getSelectedMask; a non-number throws NumberFormatException to the
            // caller.
            selectedIndices.add(Integer.parseInt(options[i]));
        }
        updateChanged();
    }

    public byte getSelectedMask() {
        byte mask = 0;
        for (int i = 0; i < selectedIndices.size(); i++) {
            // Selection [0, 3] gives 0x01 | 0x08 = 0x09.
            mask |= (1 << selectedIndices.get(i));
        }
        return mask;
    }

    public List<Integer> getSelectedIndices() {
        return selectedIndices;
    }

    public void setCalibrationMap(Map<Integer, Boolean> calibrationMap) {
        this.calibrationMap = calibrationMap;
    }

    public void setIndexSelected(Integer index, boolean value) {
        // The contains check keeps each bit in the list at most once.
        if (value != selectedIndices.contains(index)) {
            if (value) {
                selectedIndices.add(index);
            } else {
                // The index is an Integer, so remove(Object) runs and removes that value, not the
                // element at that position.
                selectedIndices.remove(index);
            }
        }
        updateChanged();

    }

}
