/*
 * Reads and writes the gas configuration of the one channel given at construction. A read request
 * sends the channel byte, and its response carries a type byte and a level index, which
 * loadGasInfo turns into the gasInfo snapshot. Edits go into gasInfoHelper through setGasInfo, and
 * changed tracks whether the helper differs from the snapshot. A write sends the channel, the
 * gasType field and the helper's table index, and its acknowledgement rebuilds the snapshot from
 * those values.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.core.config.model.sensor.GasInfo;
import com.honeywell.his.ha.dc.core.config.model.sensor.SensorType;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class GasSetting extends AbstractCalCommand {

    /**
     * Snapshot of the device state, rebuilt by loadGasInfo; it stays null until a response has
     * been parsed.
     */
    private GasInfo gasInfo;
    private byte channel;
    private byte gasType;
    private short gasLevel;

    /**
     * Pending edit, compared against gasInfo and reset from it by revertItem.
     */
    private GasInfo gasInfoHelper = new GasInfo();

    public GasSetting(byte channel) {
        this.channel = channel;
        writeCommand = CommandCode.MY_GAS_GET;
        readCommand = CommandCode.MY_GAS_SET;
        // The read request body is one byte, the channel, which buildFrame fills in.
        requestBytes = new byte[1];
        payload = new byte[4];
    }


    @Override
    public CommandFrame buildFrame(boolean isRead) {
        if (isRead) {
            requestBytes[0] = channel;
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }
        payload[0] = channel;
        // The type byte comes from the gasType field, while the level index comes from
        // gasInfoHelper.
        payload[1] = gasType;
        // The table index is narrowed to a short and sent as two bytes at positions 2 and 3.
        byte[] bytes = ByteUtils.shortToBytes((short) gasInfoHelper.getIndexInTable());
        System.arraycopy(bytes, 0, payload, 2, 2);
        return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        // GasInfo.addMenuItem builds the rows from the gasInfo snapshot, and itemTags stays empty.
        gasInfoHelper.addMenuItem(items, gasInfo);
        return items;
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        final CommandCode responseCode = CommandCode.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (responseCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            final byte typeIndex = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE);
            // The level index is read from the two bytes that follow the type byte.
            final short levelIndex = ByteUtils.getShort(data, CommandFrame.TAIL_SIZE + 1, false);
            gasType = typeIndex;
            gasLevel = levelIndex;
            changed = false;
            loadGasInfo();
            params.clear();
            params.add(gasInfo);
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            // On a write acknowledgement, gasInfo is rebuilt from the gasType field and the level
            // index that was written from gasInfoHelper.
            gasLevel = (short) gasInfoHelper.getIndexInTable();
            loadGasInfo();
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int index) {
        gasInfoHelper.copyFrom(gasInfo);
        changed = false;
    }

    public void loadGasInfo() {
        gasInfo = new GasInfo();
        gasInfo.setTypeNoop(channel);
        gasInfo.setIndexInTable(gasLevel);
        gasInfo.setTypeIndex(gasType);
        // The table name is looked up from the type through SensorType.getMode.
        gasInfo.setGasTable(SensorType.getMode(gasType).getTypeName());
    }

    public GasInfo getGasInfo() {
        return gasInfo;
    }

    /**
     * changed is recomputed only from gasInfoHelper and gasInfo, so this value on its own does not
     * alter it.
     */
    public void setGasType(int gasType) {
        this.gasType = (byte) gasType;
        updateDirty();
    }

    public void setGasLevel(int gasLevel) {
        this.gasLevel = (short) gasLevel;
        updateDirty();
    }
    public void setGasInfo(GasInfo info){
        gasInfoHelper.copyFrom(info);
        updateDirty();
    }

    private void updateDirty() {
        changed = gasInfoHelper.differsFrom(gasInfo);
    }
}
