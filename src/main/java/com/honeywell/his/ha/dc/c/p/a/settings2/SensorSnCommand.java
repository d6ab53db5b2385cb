/*
 * Reads and writes the serial number of one sensor, chosen by the index passed to the constructor.
 * The get request carries just that index, while the set payload is a fixed 13 bytes with the
 * index in byte 0 and the serial's bytes from byte 1. parseResponse stores the device serial at
 * params index 0 as the baseline, and setSerialNumber and revertItem compare against or restore
 * it.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

import java.util.List;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

public class SensorSnCommand extends AbstractCalCommand {
    private String serialNumber;
    private int sensorIndex;

    public SensorSnCommand(int sensorIndex) {
        writeCommand = CommandCode.SENSOR_SN_GET;
        readCommand = CommandCode.SENSOR_SN_SET;
        requestBytes = new byte[1];
        requestBytes[0] = (byte) sensorIndex;
        this.sensorIndex = sensorIndex;
        // Allocated once and refilled on each write frame, so a serial has to fit in the 12 bytes
        // after the index.
        payload = new byte[13];
    }

    @Override
    public CommandFrame buildFrame(boolean isReadMode) {
        Log.logDebug(Log.LogLevel.DEBUG, "MicroRAESetupCommand", "SensorSNCommandMode AssembleCMD");

        if (isReadMode) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }

        payload[0] = (byte) sensorIndex;
        // Copies serialNumber.length() bytes, which matches the encoded size only when each
        // character encodes to a single byte.
        System.arraycopy(serialNumber.getBytes(), 0, payload, 1, serialNumber.length());

        return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        // Returns exactly one item on every call: the pending serial as value, and as unit the
        // device serial, or an empty string when none was read.
        CalParamItem item = new CalParamItem();
        item.setValue(serialNumber);
        item.setIndex(sensorIndex);
        Object content = params.get(0);
        item.setUnit(content == null ? "" : (String)content);
        items.add(item);
        return items;
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        if (CommandCode.fromValue(ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE),
                true).getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            int dataLength = ByteUtils.readShort(bytes, CommandFrame.ADDRESS_SIZE, false) - 6;
            serialNumber = ByteUtils.bytesToString(ByteUtils.subBytes(bytes, CommandFrame.TAIL_SIZE, dataLength));
            params.add(serialNumber);
            state = SensorState.GET_SUCCESS;
        } else {
            // Any reply code other than the get code counts as a set acknowledgement, making the
            // pending serial the new baseline.
            changed = false;
            params.clear();
            params.add(serialNumber);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int tag) {
        setSerialNumber((String) params.get(0));
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        // A serial that StringUtil.isEmpty accepts clears changed; otherwise a missing or
        // different baseline sets it. Example: with baseline "A1", a new value of "A2" sets
        // changed and "A1" clears it.
        if (StringUtil.isEmpty(serialNumber)) {
            changed = false;
        } else {
            Object value = params.get(0);
            if (value == null) {
                changed = true;
            } else if (!this.serialNumber.equals((String) value)) {
                changed = true;
            } else {
                changed = false;
            }
        }
    }

}
