/*
 * Reads and writes a gas measurement unit as a one-byte code, where 0x0f means mg/m³ and any other
 * code reads as ppm. parseResponse stores the device's code in unit and as the only element of
 * params. setUnit and revertItem then compare unit with that stored copy to set changed.
 * buildFrame sends requestBytes for a read, or payload for a write, with the mode byte at index 0
 * and the current unit at index 1. A read reply must be parsed before setUnit, revertItem or
 * getChangedItems, because each of them reads params.get(0).
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class GasUnitCommand extends AbstractCalCommand {
    /**
     * Current unit code: the device value after a read, or the user's choice after setUnit or
     * revertItem.
     */
    private byte unit;

    /**
     * Construction method of a SENSOR_UNIT_GET/SENSOR_UNIT_SET command
     */
    public GasUnitCommand(int mode) {
        // The get code goes in writeCommand and the set code in readCommand; parseResponse and
        // buildFrame rely on this pairing.
        writeCommand = CommandCode.SENSOR_UNIT_GET;
        readCommand = CommandCode.SENSOR_UNIT_SET;
        // The constructor's mode byte is the whole read request and also the first byte of every
        // write; buildFrame fills payload[1].
        requestBytes = new byte[]{(byte) mode};
        payload = new byte[2];
        payload[0] = (byte) mode;
    }

    /**
     * Sets changed by comparing the pending code with the device code kept at params index 0.
     */
    private void refreshChanged() {
        byte deviceUnit = (byte) params.get(0);
        if (unit != deviceUnit) changed = true;
        else changed = false;
    }

    private void applyUnitCode(byte unitCode) {
        setUnit(unitText(unitCode));
    }

    @Override
    public CommandFrame buildFrame(boolean isGetMode) {
        if (isGetMode) return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        else {
            // The unit is copied in at build time, so the frame carries the latest setUnit or
            // revertItem value.
            payload[1] = unit;
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        byte deviceUnit = (byte) params.get(0);
        // No tag is recorded, so revertItem ignores which and always restores the device unit.
        if (unit != deviceUnit) {
            CalParamItem item = new CalParamItem();
            // The value shows the pending unit and the unit field shows the device's unit. For
            // example, unit 0x0f against a device code of 0 shows mg/m³ against ppm.
            item.setValue(getUnit());
            item.setUnit(unitText(deviceUnit));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.text_changed_measurement_unit));
            items.add(item);
        }
        return items;
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        CommandCode commandCode = CommandCode.fromValue(ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (commandCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            unit = bytes[CommandFrame.TAIL_SIZE];
            params.add(unit);
            state = SensorState.GET_SUCCESS;
        } else {
            // Any other reply code is taken as the set reply. The written unit becomes the new
            // device baseline and changed is cleared.
            changed = false;
            params.clear();
            params.add(unit);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int which) {
        byte deviceUnit = (byte) params.get(0);
        // Goes through setUnit via the text form, so refreshChanged runs and changed ends up
        // false.
        applyUnitCode(deviceUnit);
    }

    public String getUnit() {
        return unitText(unit);
    }

    public void setUnit(String unit) {
        // A string that matches neither case keeps code 0, so it is stored as ppm.
        byte unitCode = 0;
        switch (unit) {
            case "mg/m\u00B3":
                unitCode = 0x0f;
                break;
            case "ppm":
                unitCode = 0;
                break;
        }
        this.unit = unitCode;
        refreshChanged();
    }

    private String unitText(byte unitCode) {
        // Defaults to ppm, so only 0x0f yields mg/m³; codes 0 and 0x05 both give ppm.
        String ret = "ppm";
        switch (unitCode) {
            case 0x0f:
                ret = "mg/m\u00B3";
                break;
            default:
                break;
        }
        return ret;
    }
}
