/*
 * Holds a numeric Bluetooth PIN, sends it to the device as three bytes and shows it as a six-digit
 * string. A read reply sets both blePin and the device value kept in params. A write
 * acknowledgment copies blePin into params. setBlePin compares against that stored value to set
 * changed, so a response must have been parsed before it is called.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;
import java.util.Locale;

public class BlePinSetting extends AbstractCalCommand {
    
    private int blePin;

    public BlePinSetting() {
        readCommand = CommandCode.BLE_PIN_SET;
        writeCommand = CommandCode.BLE_PIN_GET;
        payload = new byte[3];
    }

    @Override
    public CommandFrame buildFrame(boolean fromDevice) {
        if (fromDevice) {
            return new CommandFrame(writeCommand.getCmdValue(), this.requestBytes, writeCommand.getCmdVer());
        } else {
            // Skips the first of the four bytes produced for blePin and copies the other three
            // into the payload.
            System.arraycopy(ByteUtils.intToBytes(blePin), 1, payload, 0, 3);
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();

        int currentValue = (Integer) params.get(0);

        CalParamItem item = new CalParamItem();
        // Zero-pads to six digits, e.g. 4321 shows as 004321; longer values print in full.
        item.setValue(String.format(Locale.ENGLISH, "%06d", blePin));
        item.setUnit(String.format(Locale.ENGLISH, "%06d", currentValue));
        item.setEnabled(false);
        item.setText(MCSApplication.getInstance().getString(R.string.ble_pin));
        items.add(item);

        return items;
    }

    @Override
    public void revertItem(int index) {
        // Resets the pending PIN to the device value, which also clears changed.
        setBlePin((Integer) params.get(0));
    }

    @Override
    public SensorState parseResponse(byte[] deviceBytes) {
        byte[] cmdBytes = ByteUtils.subBytes(deviceBytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode cmd = CommandCode.fromValue(cmdBytes, true);
        if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            byte[] pinBytes = ByteUtils.subBytes(deviceBytes, CommandFrame.TAIL_SIZE, 3);
            // Three bytes hold at most 24 bits, so casting the long result to int loses nothing.
            int value = (int) ByteUtils.bytesToLong(
                    pinBytes, 0, 3, false);
            params.add(value);
            blePin = value;
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            params.clear();
            // After a write the pending PIN becomes the recorded device value.
            params.add(blePin);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    public int getBlePin() {
        return blePin;
    }

    public void setBlePin(int blePin) {
        this.blePin = blePin;
        int currentValue = (Integer) params.get(0);
        // changed is true only while the pending PIN differs from the device value.
        if (this.blePin != currentValue) {
            this.changed = true;
        } else {
            this.changed = false;
        }
    }
}
