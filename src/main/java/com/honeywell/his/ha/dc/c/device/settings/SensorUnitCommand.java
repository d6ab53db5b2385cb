/*
 * Reads and sets the unit index of one sensor type. The type is the only byte of each get request
 * and the first byte of each set payload, and the local unitIndex is the second. A get reply
 * stores the unit in both unitIndex and params. setUnitIndex marks changed when the unit differs
 * from params, and a set acknowledgement copies unitIndex into params. getChangedItems turns a
 * difference into one item named with the units of SensorUnitType for that sensor type.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.c.profile.config.sensor.SensorUnitType;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

/**
 * Unit of one sensor type. params[0] holds the read unit index, and unitIndex holds the local
 * one.
 */
public class SensorUnitCommand extends AbstractCalCommand {

    private int unitIndex;
    private int sensorType;

    public SensorUnitCommand(int type) {
        writeCommand = DeviceCommand.SENSOR_UNIT_GET;
        readCommand = DeviceCommand.SENSOR_UNIT_SET;
        sensorType = type;
        requestBytes = new byte[1];
        requestBytes[0] = (byte) sensorType;
        payload = new byte[2];
        payload[0] = (byte) type;
    }

    private void updateUnitFlag() {
        // This needs a successful get first, since the read unit comes from params.
        int unit = (int) params.get(0);
        changed = unitIndex != unit;
    }

    @Override
    public CommandFrame buildFrame(boolean get) {
        if (get) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            // Only the low eight bits of unitIndex are sent.
            payload[1] = (byte) unitIndex;
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        int remote = (int) params.get(0);
        if (unitIndex != remote) {
            SensorUnitType type = SensorUnitType.fromSensorType(sensorType);
            CalParamItem item = new CalParamItem();
            // Both indexes are positions in the unit list: the value holds the local unit and the
            // unit holds the read one. An index outside the list makes get throw.
            item.setValue(type.getUnits().get(unitIndex));
            item.setUnit(type.getUnits().get(remote));
            item.setEnabled(false);
            item.setText(type.getName());
            items.add(item);
        }
        return items;
    }

    @Override
    public SensorState parseResponse(byte[] received) {
        DeviceCommand cmd = DeviceCommand.fromValue(ByteUtils.subBytes(received, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // The byte is widened with its sign, so a reply byte of 0x80 or more gives a negative
            // index.
            unitIndex = received[CommandFrame.TAIL_SIZE];
            params.add(unitIndex);
            state = SensorState.GET_SUCCESS;
        } else {
            // After a set, the local unit is taken as the device's, so changed is cleared.
            changed = false;
            params.clear();
            params.add(unitIndex);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int index) {
        // The index is ignored because there is one item. Restoring the read unit makes
        // updateUnitFlag set changed to false.
        setUnitIndex((int) params.get(0));
    }

    public int getUnitIndex() {
        return unitIndex;
    }

    public void setUnitIndex(int unitIndex) {
        this.unitIndex = unitIndex;
        updateUnitFlag();
    }
}
