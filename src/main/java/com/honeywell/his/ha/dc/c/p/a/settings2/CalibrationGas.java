/*
 * Holds the calibration-gas settings for one gas type index: a mode byte plus two unit/value
 * pairs. The constructor puts the index in the one-byte request and in gasType. parseResponse
 * fills the fields and a five-entry baseline in params, in the order mode, first unit, first
 * value, second unit, second value. The setters and revertItem recompute changed against entries 1
 * to 4. getChangedItems turns each differing pair into a display item with a tag, and
 * buildFrame(false) packs gasType and both pairs into the seven-byte payload.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.core.config.model.gas.GasType;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class CalibrationGas extends AbstractCalCommand {
    private byte gasType;
    private byte mode;
    private byte firstUnit;
    private short firstValue;
    private byte secondUnit;
    private short secondValue;

    /**
     * gasTypeIndex is cast to a byte, so only its low eight bits are sent and stored; for example
     * 260 becomes 4.
     */
    public CalibrationGas(int gasTypeIndex) {
        writeCommand = CommandCode.CAL_MEAS_GAS_GET;
        readCommand = CommandCode.CAL_MEAS_GAS_SET;
        requestBytes = new byte[1];
        requestBytes[0] = (byte) gasTypeIndex;
        this.gasType = (byte) gasTypeIndex;
        payload = new byte[7];
    }

    /**
     * Mode at params index 0 is left out, so only the two unit/value pairs decide changed. A
     * baseline from a get reply must exist first, or the casts have nothing to read.
     */
    private void refreshChanged() {
        byte oldFirstUnit = (Byte) params.get(1);
        short oldFirstValue = (Short) params.get(2);
        byte oldSecondUnit = (Byte) params.get(3);
        short oldSecondValue = (Short) params.get(4);
        if (oldFirstValue == firstValue && oldFirstUnit == firstUnit && oldSecondValue == secondValue && oldSecondUnit == secondUnit) {
            changed = false;
        } else {
            changed = true;
        }
    }

    public void setSecondValue(short secondValue) {
        this.secondValue = secondValue;
        this.refreshChanged();
    }

    public void setSecondUnit(byte secondUnit) {
        this.secondUnit = secondUnit;
        this.refreshChanged();
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        CommandCode cmdCode = CommandCode.fromValue(
                ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (cmdCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            //1.clear cache
            params.clear();
            //2.store received data to cache
            mode = ByteUtils.getByte(bytes, CommandFrame.TAIL_SIZE);
            // Reply layout after TAIL_SIZE: mode at +0, first unit at +1, first value at +2 and
            // +3, second unit at +4, second value at +5 and +6. These are seven bytes, like the
            // send payload.
            firstUnit = ByteUtils.getByte(bytes, CommandFrame.TAIL_SIZE + 1);
            firstValue = ByteUtils.getShort(bytes, CommandFrame.TAIL_SIZE + 2, false);
            secondUnit = ByteUtils.getByte(bytes, CommandFrame.TAIL_SIZE + 4);
            secondValue = ByteUtils.getShort(bytes, CommandFrame.TAIL_SIZE + 5, false);
            params.add(mode);
            params.add(firstUnit);
            params.add(firstValue);
            params.add(secondUnit);
            params.add(secondValue);
            state = SensorState.GET_SUCCESS;
        } else {
            // On a set reply the sent pairs become the baseline. Mode keeps its value from the
            // last get reply, since nothing here edits it.
            changed = false;
            params.clear();

            params.add(mode);
            params.add(firstUnit);
            params.add(firstValue);
            params.add(secondUnit);
            params.add(secondValue);

            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public CommandFrame buildFrame(boolean b) {
        if (b) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            // Byte 0 carries gasType rather than mode, bytes 1 to 3 carry the first pair and bytes
            // 4 to 6 the second.
            payload[0] = gasType;
            payload[1] = firstUnit;
            System.arraycopy(ByteUtils.shortToBytes(firstValue), 0, payload, 2, 2);
            payload[4] = secondUnit;
            System.arraycopy(ByteUtils.shortToBytes(secondValue), 0, payload, 5, 2);

            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    /**
     * Builds at most two items, first pair before second, and adds one only when the unit or the
     * value differs. A change of unit alone with the same number still yields an item. Each tag is
     * added with its item, so tag positions match item positions.
     */
    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        byte oldFirstUnit = (Byte) params.get(1);
        short oldFirstValue = (Short) params.get(2);
        byte oldSecondUnit = (Byte) params.get(3);
        short oldSecondValue = (Short) params.get(4);
        if (firstUnit != oldFirstUnit || firstValue != oldFirstValue) {
            CalParamItem changedItem = new CalParamItem();
            // unit 3 means the value is an index into the gas table
            if (firstUnit == 3) {
                changedItem.setValue(GasType.getTables().get(firstValue));
            } else {
                changedItem.setValue(String.valueOf(firstValue));
            }
            if (oldFirstUnit == 3) {
                changedItem.setUnit(GasType.getTables().get(oldFirstValue));
            } else {
                changedItem.setUnit(String.valueOf(oldFirstValue));
            }
            // Every item carries the gas type index this command was built for.
            changedItem.setIndex(gasType);
            changedItem.setText(MCSApplication.getInstance().getString(R.string.cal_settings_current_test));
            items.add(changedItem);
            // Tag keeps the stored unit and value so revertItem can restore both together.
            Object[] tag = new Object[]{0, oldFirstUnit, oldFirstValue};
            itemTags.add(tag);
        }

        if (secondUnit != oldSecondUnit || secondValue != oldSecondValue) {
            CalParamItem changedItem = new CalParamItem();
            if (secondUnit == 3) {
                changedItem.setValue(GasType.getTables().get(secondValue));
            } else {
                changedItem.setValue(String.valueOf(secondValue));
            }
            if (oldSecondUnit == 3) {
                changedItem.setUnit(GasType.getTables().get(oldSecondValue));
            } else {
                changedItem.setUnit(String.valueOf(oldSecondValue));
            }
            changedItem.setIndex(gasType);
            changedItem.setText(MCSApplication.getInstance().getString(R.string.cal_settings_gas));
            items.add(changedItem);
            Object[] tag = new Object[]{1, oldSecondUnit, oldSecondValue};
            itemTags.add(tag);
        }
        return items;
    }

    @Override
    public void revertItem(int index) {
        // index is a position in the list from the last getChangedItems call. Tag id 0 restores
        // the first pair and id 1 the second, each unit before its value, and every setter
        // recomputes changed.
        Object[] tag = itemTags.get(index);
        int id = (Integer) tag[0];
        byte unit = (Byte) tag[1];
        short value = (Short) tag[2];
        switch (id) {
            case 0:
                setFirstUnit(unit);
                setFirstValue(value);
                break;
            case 1:
                this.setSecondUnit(unit);
                this.setSecondValue(value);
                break;
        }
    }

    public short getFirstValue() {
        return this.firstValue;
    }

    public byte getFirstUnit() {
        return this.firstUnit;
    }

    public short getSecondValue() {
        return this.secondValue;
    }

    public byte getSecondUnit() {
        return this.secondUnit;
    }

    public void setFirstValue(short firstValue) {
        this.firstValue = firstValue;
        refreshChanged();
    }

    public void setFirstUnit(byte firstUnit) {
        this.firstUnit = firstUnit;
        refreshChanged();
    }
}
