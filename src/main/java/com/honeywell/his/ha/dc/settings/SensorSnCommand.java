/*
 * Reads and writes one sensor's serial number. The constructor stores the sensor index as the
 * query body, and a get reply is decoded into serialNumber and kept as the snapshot params[0].
 * setSerialNumber edits the value and compares it against that snapshot. buildFrame(false) sends
 * the index plus the serial bytes, and a set acknowledgement copies serialNumber into the
 * snapshot. A get reply must come first, because the edit and list paths read params.get(0).
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;

import java.util.List;

public class SensorSnCommand extends AbstractCalCommand {
    private String serialNumber;
    private int sensorIndex;

    public SensorSnCommand(int index) {
        super();
        writeCommand = CommandCode.SENSOR_SN_GET;
        // readCommand holds the SET code and writeCommand the GET code, matching how buildFrame
        // and parseResponse use them.
        readCommand = CommandCode.SENSOR_SN_SET;
        requestBytes = new byte[]{(byte) index};
        sensorIndex = index;
        // Index byte plus up to 12 serial bytes; the buffer is allocated once and reused by each
        // set frame.
        payload = new byte[13];
    }

    @Override
    public CommandFrame buildFrame(boolean writeRequest) {
        Log.log(Log.LogLevel.DEBUG, "MultiRAESetupCommand", "SensorSNCommandMode AssembleCMD");
        if (writeRequest) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }

        payload[0] = (byte) sensorIndex;
        // The copy count is the character length, while the bytes come from getBytes in the
        // platform charset; a serial longer than 12 characters makes arraycopy throw.
        System.arraycopy(serialNumber.getBytes(), 0, payload, 1, serialNumber.length());
        return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();

        CalParamItem item = new CalParamItem();
        // Always one item: the value is the edited serial, the unit the device serial or empty.
        item.setValue(serialNumber);
        item.setIndex(sensorIndex);
        Object oldSN = params.get(0);
        item.setUnit(oldSN == null ? "" : (String) oldSN);
        items.add(item);

        return items;
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        int cmdIndex = CommandCode.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE,
                CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
        if (cmdIndex == writeCommand.getCmdIndex()) {
            params.clear();

            short length = ByteUtils.bytesToShort(data, CommandFrame.ADDRESS_SIZE, false);
            // The length field minus 6 is the serial byte count, read from TAIL_SIZE, as in the
            // other sensor settings.
            length -= 6;
            byte[] serialBytes = ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE, length);
            serialNumber = ByteUtils.bytesToString(serialBytes);
            params.add(serialNumber);
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;

            params.clear();
            params.add(serialNumber);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int index) {
        setSerialNumber((String) params.get(0));
    }

    public void setSerialNumber(String serialNo) {
        this.serialNumber = serialNo;
        // An empty edit never counts as a change; a missing snapshot makes any non-empty edit a
        // change.
        if (StringUtil.isEmpty(serialNumber)) {
            changed = false;
        } else {
            Object oldSN = params.get(0);
            if (oldSN == null) {
                changed = true;
            } else if (!this.serialNumber.equals(oldSN)) {
                changed = true;
            } else {
                changed = false;
            }
        }
    }
}
