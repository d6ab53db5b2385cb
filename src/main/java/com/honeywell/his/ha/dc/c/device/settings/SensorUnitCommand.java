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
 * Unit of one sensor type. mParameters[0] holds the read unit index, and unitIndex holds the local
 * one.
 */
public class SensorUnitCommand extends AbstractCalCommand {

    private int unitIndex;
    private int sensorType;

    public SensorUnitCommand(int type) {
        mWriteCmd = DeviceCommand.SENSOR_UNIT_GET;
        mReadCmd = DeviceCommand.SENSOR_UNIT_SET;
        // The sensor type is the whole get payload and byte 0 of the set payload. Byte 1 carries
        // the unit.
        sensorType = type;
        mReceived = new byte[1];
        mReceived[0] = (byte) sensorType;
        mPayload = new byte[2];
        mPayload[0] = (byte) type;
    }

    private void updateUnitFlag() {
        // This needs a successful get first, since the read unit comes from mParameters.
        int unit = (int) mParameters.get(0);
        changed = unitIndex != unit;
    }

    @Override
    public CommandFrame buildCommand(boolean get) {
        if (get) {
            return new CommandFrame(mWriteCmd.getCmdValue(), mReceived, mWriteCmd.getCmdVer());
        } else {
            mPayload[1] = (byte) unitIndex;
            return new CommandFrame(mReadCmd.getCmdValue(), mPayload, mReadCmd.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        mCalParamItems.clear();
        mTags.clear();
        int remote = (int) mParameters.get(0);
        if (unitIndex != remote) {
            SensorUnitType type = SensorUnitType.fromSensorType(sensorType);
            CalParamItem item = new CalParamItem();
            // Both indices select from this sensor type's unit list, so they must lie within it.
            item.setValue((String) type.getUnits().get(unitIndex));
            item.setUnit((String) type.getUnits().get(remote));
            item.setEnabled(false);
            item.setText(type.getName());
            mCalParamItems.add(item);
        }
        return mCalParamItems;
    }

    @Override
    public SensorState parseResponse(byte[] received) {
        DeviceCommand cmd = DeviceCommand.fromValue(ByteUtils.subBytes(received, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (cmd.getCmdIndex() == mWriteCmd.getCmdIndex()) {
            mParameters.clear();
            // The byte is sign-extended, so a value above 127 becomes negative.
            unitIndex = received[CommandFrame.TAIL_SIZE];
            mParameters.add(unitIndex);
            mState = SensorState.GET_SUCCESS;
        } else {
            // After a set, the local index becomes the new baseline.
            changed = false;
            mParameters.clear();
            mParameters.add(unitIndex);
            mState = SensorState.SET_SUCCESS;
        }
        return mState;
    }

    @Override
    public void restore(int index) {
        // index is ignored, and the read unit is put back.
        setUnitIndex((int) mParameters.get(0));
    }

    public int getUnitIndex() {
        return unitIndex;
    }

    public void setUnitIndex(int unitIndex) {
        this.unitIndex = unitIndex;
        updateUnitFlag();
    }
}
