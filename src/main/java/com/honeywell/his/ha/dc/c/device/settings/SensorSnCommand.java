/*
 * Reads, and edits locally, the serial number of the sensor at a given index. The constructor puts
 * the index in the get request. parseResponse stores the device serial in params and serialNumber,
 * and setSerialNumber compares a new edit against that stored value to set changed.
 * getChangedItems always returns one row pairing the edited and device serials, revertItem
 * restores the device serial, and buildFrame sends either the index request or the index plus the
 * serial bytes.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

import java.util.List;

public class SensorSnCommand extends AbstractCalCommand {

    /**
     *  Serial Number of the sensor
     */
    private String serialNumber;

    /**
     * the index pointed to the sensor that'll find SN for
     */
    private int index;

    public SensorSnCommand(int index) {
        super();
        writeCommand = DeviceCommand.SENSOR_SN_GET;
        // The get request payload is only the sensor index byte.
        this.requestBytes = new byte[]{(byte)index};
        this.index = index;
        // Set payload: the index byte followed by up to 12 serial bytes.
        this.payload = new byte[13];
    }

    @Override
    public CommandFrame buildFrame(boolean isGet) {
        if (isGet) {
            return new CommandFrame(this.writeCommand.getCmdValue(), this.requestBytes, this.writeCommand.getCmdVer());
        } else {
            payload[0] = (byte)index;
            // Copies serialNumber.length() bytes, which equals the encoded byte count only when
            // each character encodes as one byte.
            System.arraycopy(serialNumber.getBytes(), 0, payload, 1, serialNumber.length());
            return new CommandFrame(this.readCommand.getCmdValue(), this.payload, this.readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        CalParamItem item = new CalParamItem();
        item.setValue(serialNumber);
        item.setIndex(index);
        String sn = (String)params.get(0);
        // A null device serial shows as an empty unit.
        if (sn == null){
            sn = "";
        }
        item.setUnit(sn);
        items.add(item);
        return items;
    }

    @Override
    public SensorState parseResponse(byte[] receivedBytes) {
        DeviceCommand rspCmd = DeviceCommand.fromValue(ByteUtils.subBytes(receivedBytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (rspCmd.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // The serial byte count is the frame length field less 6, and the serial text starts
            // at TAIL_SIZE.
            int byteLen = ByteUtils.readLength(receivedBytes, CommandFrame.ADDRESS_SIZE, false) - 6;
            serialNumber = ByteUtils.bytesToString(ByteUtils.subBytes(receivedBytes, CommandFrame.TAIL_SIZE, byteLen));
            params.add(serialNumber);
            this.state = SensorState.GET_SUCCESS;
        } else{
            this.changed = false;
            this.params.clear();
            this.params.add(serialNumber);
            state = SensorState.SET_SUCCESS;
        }
        return this.state;
    }

    @Override
    public void revertItem(int position) {
        // position is ignored because there is only one row; the serial goes back to the device
        // value in params.
        String serialNumber = (String)params.get(0);
        setSerialNumber(serialNumber);
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        // An empty edit counts as unchanged; otherwise changed is true when there is no device
        // serial or the edit differs from it.
        if (StringUtil.isEmpty(this.serialNumber)){
            changed = false;
        }else {
            String deviceSerial = (String) this.params.get(0);
            if (deviceSerial == null) {
                changed = true;
            } else {
                if (!this.serialNumber.equals(deviceSerial)) {
                    changed = true;
                } else {
                    changed = false;
                }
            }
        }
    }
}
