/*
 * Gets and sets a sensor unit held as a one-byte code. Code 15 maps to mg/m³ and code 49 to
 * umol/mol, and every other code maps to ppm; every other string maps to code 0. The constructor's
 * size byte goes first in both the get request and the set payload, and the set frame adds the
 * unit code after it. A parsed response keeps the code as params entry 0, which checkChanged,
 * getChangedItems and revertItem use as the baseline.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

/**
 * 命令(设置/获取)--传感器单位
 * code存储传感器单位标识, 根据Unit来实现参数传入与返回结果
 */

public class SensorUnitCommand extends AbstractCalCommand {
    private byte unitCode;

    public SensorUnitCommand(int size) {
        writeCommand = CommandCode.SENSOR_UNIT_GET;
        readCommand = CommandCode.SENSOR_UNIT_SET;
        byte[] receivedData = new byte[1];
        receivedData[0] = (byte) size;
        this.requestBytes = receivedData;
        this.payload = new byte[2];
        this.payload[0] = (byte) size;
    }

    /**
     * Raw codes are compared, not unit strings. For example, if the parsed code is 7,
     * setUnit("ppm") stores 0, and 0 != 7 makes changed true even though both show as ppm.
     */
    private void checkChanged() {
        byte code = (byte) params.get(0);
        if (unitCode != code) {
            changed = true;
        } else {
            changed = false;
        }
    }

    /**
     * Passes a code through its string so that setUnit normalises it and refreshes changed; an
     * unknown code ends up stored as 0.
     */
    private void setUnitByCode(byte code) {
        setUnit(codeToUnit(code));
    }
    @Override
    public CommandFrame buildFrame(boolean isGet) {
        if (isGet) {
            return new CommandFrame(this.writeCommand.getCmdValue(), this.requestBytes, this.writeCommand.getCmdVer());
        } else {//Set
            // Index 0 already holds the size byte from the constructor, so only the unit code
            // needs writing.
            this.payload[1] = unitCode;

            return new CommandFrame(this.readCommand.getCmdValue(), payload, this.readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        // Builds at most one disabled row, with the new unit as the value and the old unit in the
        // unit slot. No itemTags are added, because revertItem does not read them here.
        items.clear();
        itemTags.clear();

        byte oldCode = (byte) params.get(0);
        if (unitCode != oldCode) {
            CalParamItem nextItem = new CalParamItem();
            nextItem.setValue(getUnit());
            nextItem.setUnit(codeToUnit(oldCode));
            nextItem.setEnabled(false);
            nextItem.setText(MCSApplication.getInstance().getString(R.string.cal_param_sensn));//Sensor Unit

            items.add(nextItem);
        }

        return items;
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        byte[] cmdCode = ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode type = CommandCode.fromValue(cmdCode, true);

        if (type.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // The unit is a single raw byte at TAIL_SIZE, read without a ByteUtils helper.
            unitCode = data[CommandFrame.TAIL_SIZE];
            params.add(unitCode);//0--sensorUnit

            state = SensorState.GET_SUCCESS;
        } else {//Set
            changed = false;
            params.clear();
            params.add(unitCode);

            state = SensorState.SET_SUCCESS;
        }

        return state;
    }

    @Override
    public void revertItem(int id) {
        // id is ignored because there is only one item; the parsed code is restored through
        // setUnitByCode, which also recomputes changed.
        setUnitByCode((byte) params.get(0));
    }

    public String getUnit() {
        return codeToUnit(unitCode);
    }

    public void setUnit(String unit) {
        // Strings are matched exactly, so "ppm" and any unrecognised text, such as "PPM", store 0.
        switch (unit) {
            case "mg/m³":
                unitCode = 15;
                break;
            case "umol/mol":
                unitCode = 49;
                break;
            case "ppm":
            default:
                unitCode = 0;
                break;
        }

        checkChanged();
    }

    private String codeToUnit(byte code) {
        switch (code) {
            case 15:
                return "mg/m³";
            case 49:
                return "umol/mol";
            default:
                return "ppm";
        }
    }
}
