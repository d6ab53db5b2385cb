/*
 * Edits a fixed set of eleven calibration parameters against the values last read from a device.
 * parseResponse handles two kinds of reply. A get reply is decoded into both the editable fields
 * and the params baseline. Any other reply copies the current fields into params as the new
 * baseline. Each setter updates one field and then recomputes changed by comparing all eleven
 * fields with params. getChangedItems lists the differing fields as display rows with matching
 * tags, and revertItem restores one of them from params. buildFrame either packs the fields into a
 * 15-byte set payload or wraps requestBytes for a get.
 */
package com.honeywell.his.device.command;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import java.util.List;

/**
 * params holds the stored values by position: 0 gasType, 1 gasIndex, 2 unitCode, 3 scale, 4
 * decimals, 5 offset, 6 range, 7 alarmLevel, 8 threshold, 9 limit, 10 mode. Every method here that
 * reads params relies on these indices.
 */
public abstract class CalParamCommand extends CommandSetting {

    private int mode;
    private int limit;
    private int alarmLevel;
    private int gasType;
    private int threshold;
    private int gasIndex;
    private int unitCode;
    private int scale;
    private int decimals;
    private int offset;
    private int range;

    /**
     * The payload is allocated once at 15 bytes, and each buildFrame(false) refills it in place,
     * so any earlier reference to it sees the later values.
     */
    public CalParamCommand(Command writeCmd, Command readCmd) {
        writeCommand = writeCmd;
        readCommand = readCmd;
        payload = new byte[15];
    }

    /**
     * Recomputes changed from scratch, so putting a field back to its stored value clears the flag
     * again if nothing else differs. Example: stored scale 10, setScale(12) makes it true, and
     * setScale(10) makes it false. params must already hold all eleven entries. If an entry is
     * missing, get returns null and the unboxing throws NullPointerException, so setters only work
     * after parseResponse has run.
     */
    private void refreshChangedFlag() {
        int gasType = (Integer) params.get(0);
        int gasIndex = (Integer) params.get(1);
        int unitCode = (Integer) params.get(2);
        int scale = (Integer) params.get(3);
        int decimals = (Integer) params.get(4);
        int offset = (Integer) params.get(5);
        int range = (Integer) params.get(6);
        int alarmLevel = (Integer) params.get(7);
        int threshold = (Integer) params.get(8);
        int limit = (Integer) params.get(9);
        int mode = (Integer) params.get(10);
        if (this.gasType != gasType
                || this.gasIndex != gasIndex
                || this.unitCode != unitCode
                || this.scale != scale
                || this.decimals != decimals
                || this.offset != offset
                || this.range != range
                || this.alarmLevel != alarmLevel
                || this.threshold != threshold
                || this.limit != limit
                || this.mode != mode) {
            changed = true;
        } else {
            changed = false;
        }

    }

    /**
     * Each setter stores the value and then refreshes changed. No setter checks ranges, so
     * out-of-range values are only cut down later when buildFrame casts them.
     */
    public void setScale(int scale) {
        this.scale = scale;
        refreshChangedFlag();
    }

    public void setLimit(int limit) {
        this.limit = limit;
        refreshChangedFlag();
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
        refreshChangedFlag();
    }

    public void setAlarmLevel(int alarmLevel) {
        this.alarmLevel = alarmLevel;
        refreshChangedFlag();
    }

    public void setMode(int newVal) {
        this.mode = newVal;
        refreshChangedFlag();
    }

    public void setOffset(int newVal) {
        this.offset = newVal;
        refreshChangedFlag();
    }

    public void setDecimals(int newVal) {
        this.decimals = newVal;
        refreshChangedFlag();
    }

    public void setRange(int val) {
        this.range = val;
        refreshChangedFlag();
    }

    public void setGasType(int gasType) {
        this.gasType = gasType;
        refreshChangedFlag();
    }

    @Override
    public CommandFrame buildFrame(boolean isGet) {
        // A get frame carries requestBytes as its data unchanged. Only a set frame packs the
        // fields into the 15-byte payload.
        if (isGet) {
            // requestBytes must be given beforehand through setRequestBytes, otherwise null is
            // passed as the frame data.
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            // The casts keep only the low 16 or 8 bits. For example, a scale of 300 goes out as
            // 44.
            System.arraycopy(ByteUtils.shortToBytes((short) gasType), 0, payload, 0, 2);
            System.arraycopy(ByteUtils.shortToBytes((short) gasIndex), 0, payload, 2, 2);
            // Set payload layout: 0-1 gasType, 2-3 gasIndex, 4 unitCode, 5 scale, 6 decimals, 7
            // offset, 8 range, 9-10 alarmLevel, 11 threshold, 12-13 limit, 14 mode. parseResponse
            // reads the same relative offsets after TAIL_SIZE, so both sides must change together.
            payload[4] = (byte) unitCode;
            payload[5] = (byte) scale;
            payload[6] = (byte) decimals;
            payload[7] = (byte) offset;
            payload[8] = (byte) range;
            System.arraycopy(ByteUtils.shortToBytes((short) gasIndex), 0, payload, 2, 2);
            System.arraycopy(ByteUtils.shortToBytes((short) alarmLevel), 0, payload, 9, 2);
            payload[11] = (byte) threshold;
            System.arraycopy(ByteUtils.shortToBytes((short) limit), 0, payload, 12, 2);
            payload[14] = (byte) mode;
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    /**
     * Rebuilds both lists on every call and returns the same list instance. Each entry in items
     * has an itemTags entry at the same position holding its params index, and revertItem depends
     * on that pairing. The result is empty when nothing differs.
     */
    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        int storedGasType = (Integer) params.get(0);
        int storedGasIndex = (Integer) params.get(1);
        int storedUnitCode = (Integer) params.get(2);
        int storedScale = (Integer) params.get(3);
        int storedDecimals = (Integer) params.get(4);
        int storedOffset = (Integer) params.get(5);
        int storedRange = (Integer) params.get(6);
        int storedAlarmLevel = (Integer) params.get(7);
        int storedThreshold = (Integer) params.get(8);
        int storedLimit = (Integer) params.get(9);
        int storedMode = (Integer) params.get(10);
        // The checks run in params index order, so the items come out in that order. For example,
        // with only scale and mode edited, items is [scale, mode] and itemTags is [{3}, {10}].
        if (gasType != storedGasType) {
            items.add(createItem(gasType, storedGasType, R.string.gas_type));
            itemTags.add(itemTag(0));
        }
        if (gasIndex != storedGasIndex) {
            items.add(createItem(gasIndex, storedGasIndex, R.string.gas_index));
            itemTags.add(itemTag(1));
        }
        if (unitCode != storedUnitCode) {
            items.add(createItem(unitCode, storedUnitCode, R.string.unit_code));
            itemTags.add(itemTag(2));
        }
        if (scale != storedScale) {
            items.add(createItem(scale, storedScale, R.string.scale));
            itemTags.add(itemTag(3));
        }
        if (decimals != storedDecimals) {
            items.add(createItem(decimals, storedDecimals, R.string.decimals));
            itemTags.add(itemTag(4));
        }
        if (offset != storedOffset) {
            items.add(createItem(offset, storedOffset, R.string.offset));
            itemTags.add(itemTag(5));
        }
        if (range != storedRange) {
            items.add(createItem(range, storedRange, R.string.range));
            itemTags.add(itemTag(6));
        }
        if (alarmLevel != storedAlarmLevel) {
            items.add(createItem(alarmLevel, storedAlarmLevel, R.string.alarm_level));
            itemTags.add(itemTag(7));
        }
        if (threshold != storedThreshold) {
            items.add(createItem(threshold, storedThreshold, R.string.threshold));
            itemTags.add(itemTag(8));
        }
        if (limit != storedLimit) {
            items.add(createItem(limit, storedLimit, R.string.limit));
            itemTags.add(itemTag(9));
        }
        if (mode != storedMode) {
            items.add(createItem(this.mode, storedMode, R.string.mode));
            itemTags.add(itemTag(10));
        }
        return items;
    }

    /**
     * A reply counts as a get reply when the command index taken from the ADDRESS_SIZE bytes after
     * the header matches the write command's index. Any other reply is handled as the
     * acknowledgement of a set.
     */
    @Override
    public SensorState parseResponse(byte[] readBytes) {
        if (parseCmdIndex(ByteUtils.subBytes(readBytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE))
                == writeCommand.getCmdIndex()) {
            // Clearing first means the eleven adds below leave params with exactly eleven entries
            // in index order.
            params.clear();
            // The fields sit at TAIL_SIZE plus the payload offsets, so readBytes must hold at
            // least TAIL_SIZE + 15 bytes. Unsigned reads mean a byte of 0xFF decodes as 255, not
            // -1.
            gasType = ByteUtils.bytesToUnsignedShort(readBytes, CommandFrame.TAIL_SIZE, false);
            gasIndex = ByteUtils.bytesToUnsignedShort(readBytes, CommandFrame.TAIL_SIZE + 2, false);
            unitCode = ByteUtils.bytesToUnsignedByte(readBytes, CommandFrame.TAIL_SIZE + 4);
            scale = ByteUtils.bytesToUnsignedByte(readBytes, CommandFrame.TAIL_SIZE + 5);
            decimals = ByteUtils.bytesToUnsignedByte(readBytes, CommandFrame.TAIL_SIZE + 6);
            offset = ByteUtils.bytesToUnsignedByte(readBytes, CommandFrame.TAIL_SIZE + 7);
            range = ByteUtils.bytesToUnsignedByte(readBytes, CommandFrame.TAIL_SIZE + 8);
            alarmLevel = ByteUtils.bytesToUnsignedShort(readBytes, CommandFrame.TAIL_SIZE + 9, false);
            threshold = ByteUtils.bytesToUnsignedByte(readBytes, CommandFrame.TAIL_SIZE + 11);
            limit = ByteUtils.bytesToUnsignedShort(readBytes, CommandFrame.TAIL_SIZE + 12, false);
            mode = ByteUtils.bytesToUnsignedByte(readBytes, CommandFrame.TAIL_SIZE + 14);
            // Must follow the same index order as the class comment, because refreshChangedFlag,
            // getChangedItems and revertItem read params by position.
            params.add(gasType);
            params.add(gasIndex);
            params.add(unitCode);
            params.add(scale);
            params.add(decimals);
            params.add(offset);
            params.add(range);
            params.add(alarmLevel);
            params.add(threshold);
            params.add(limit);
            params.add(mode);
            state = SensorState.GET_SUCCESS;
        } else {
            // The edited fields become the new baseline. changed is cleared and params is rebuilt
            // from the current fields, so getChangedItems then returns an empty list.
            changed = false;
            params.clear();
            params.add(gasType);
            params.add(gasIndex);
            params.add(unitCode);
            params.add(scale);
            params.add(decimals);
            params.add(offset);
            params.add(range);
            params.add(alarmLevel);
            params.add(threshold);
            params.add(limit);
            params.add(mode);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    /**
     * index is a position in the list from the latest getChangedItems call, not a params index;
     * the tag maps one to the other. Example: with items [scale, mode], revertItem(1) reads tag
     * {10} and calls setMode(params.get(10)). The setter refreshes changed, but items and itemTags
     * keep the reverted entry until getChangedItems runs again. An index outside itemTags throws
     * IndexOutOfBoundsException.
     */
    @Override
    public void revertItem(int index) {
        Object[] tag = itemTags.get(index);
        int paramIndex = (int) tag[0];
        switch (paramIndex) {
            case 0:
                setGasType((Integer) params.get(0));
                break;
            case 1:
                setGasIndex((Integer) params.get(1));
                break;
            case 2:
                setUnitCode((Integer) params.get(2));
                break;
            case 3:
                setScale((Integer) params.get(3));
                break;
            case 4:
                setDecimals((Integer) params.get(4));
                break;
            case 5:
                setOffset((Integer) params.get(5));
                break;
            case 6:
                setRange((Integer) params.get(6));
                break;
            case 7:
                setAlarmLevel((Integer) params.get(7));
                break;
            case 8:
                setThreshold((Integer) params.get(8));
                break;
            case 9:
                setLimit((Integer) params.get(9));
                break;
            case 10:
                setMode((Integer) params.get(10));
                break;
        }
    }

    /**
     * The edited value goes into value and the stored value into unit, both as decimal strings.
     * enabled is false so that getDisplayText returns the label as it is, without a sensor lookup.
     */
    protected CalParamItem createItem(int editedVal, int storedVal, int displayTextId) {
        CalParamItem item = new CalParamItem();
        item.setValue(String.valueOf(editedVal));
        item.setUnit(String.valueOf(storedVal));
        item.setEnabled(false);
        item.setText(MCSApplication.getInstance().getString(displayTextId));
        return item;
    }

    /**
     * A one-element array holding the params index, read back by revertItem as tag[0].
     */
    protected Object[] itemTag(int paramIndex) {
        return new Object[]{paramIndex};
    }

    public int getGasType() {
        return gasType;
    }

    public void setUnitCode(int unitCode) {
        this.unitCode = unitCode;
        refreshChangedFlag();
    }

    public void setGasIndex(int gasIndex) {
        this.gasIndex = gasIndex;
        refreshChangedFlag();
    }
}
