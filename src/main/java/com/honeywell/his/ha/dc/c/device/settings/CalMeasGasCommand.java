/*
 * Keeps one gas setting in step with a device, keyed by the command byte given to the constructor.
 * A get reply fills the fields and params with the same five values. validateGas and applySetGas
 * then edit the fields and recompute changed against params. validateGas asks DefaultLamGasManager
 * to check the new gas pair, and when that check fails it copies the same mode and value into the
 * set pair. buildFrame(false) packs both pairs into the payload, and getChangedItems reports them
 * when they differ from the read values. The edit paths and getChangedItems read params, so a get
 * must succeed first.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.app.setup.manager.review.DefaultLamGasManager;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

/**
 * params holds the last read as [gasIndex, gasType, gasValue, setGasType, setGasValue]. The
 * fields hold the local edits that are compared against it.
 */
public class CalMeasGasCommand extends AbstractCalCommand {

    private short gasValue;
    private byte gasType;
    private short setGasValue;
    private byte setGasType;
    private byte commandByte;
    private byte gasIndex;
    /**
     * typeChanged covers the gas pair and setGasChanged the set pair; changed is true when either
     * is.
     */
    private boolean typeChanged;
    private boolean setGasChanged;
    private boolean gasCheckOk;

    /**
     * The command byte is both the only byte of each get request and the first byte of each set
     * payload. The seven-byte payload is the command byte, gas type, two-byte gas value, set gas
     * type and two-byte set gas value.
     */
    public CalMeasGasCommand(int commandByte) {
        writeCommand = DeviceCommand.CAL_MEAS_GAS_GET;
        readCommand = DeviceCommand.CAL_MEAS_GAS_SET;
        requestBytes = new byte[1];
        requestBytes[0] = (byte) commandByte;
        this.commandByte = (byte) commandByte;
        payload = new byte[7];
    }

    private void updateChangeFlags() {
        // Compares against params positions 1 to 4, so it fails if no get has filled params. The
        // casts rely on the Byte and Short objects that parseResponse adds.
        typeChanged = (short) params.get(2) != gasValue || (byte) params.get(1) != gasType;
        setGasChanged = (short) params.get(4) != setGasValue || (byte) params.get(3) != setGasType;
        changed = typeChanged || setGasChanged;
    }

    /**
     * True when the set pair's type equals the read gas index, which is what mode 0 in applySetGas
     * produces.
     */
    public boolean isTypeMatched() {
        return gasIndex == setGasType;
    }

    public boolean validateGas(int mode, short value) {
        // Mode 0 takes the read gas index as the type, and any other mode uses type 4.
        if (mode == 0) {
            gasType = gasIndex;
        } else {
            gasType = 4;
        }
        gasValue = value;
        gasCheckOk = DefaultLamGasManager.getInstance().checkGas(gasIndex, gasType, gasValue);
        // On a failed check the set pair receives the same mode and value, and applySetGas
        // recomputes the flags. For example, mode 1 and value 50 give gasType 4, gasValue 50,
        // setGasType 4 and setGasValue 50. On success only the flags are recomputed.
        if(!gasCheckOk){
            applySetGas(mode, value);
        }else {
            updateChangeFlags();
        }
        return gasCheckOk;
    }

    public void applySetGas(int mode, short value) {
        if (mode == 0) {
            setGasType = gasIndex;
        } else {
            setGasType = 4;
        }
        setGasValue = value;
        updateChangeFlags();
    }

    @Override
    public CommandFrame buildFrame(boolean get) {
        if (get) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            payload[0] = commandByte;
            payload[1] = gasType;
            // The two bytes of the gas value go to payload positions 2 and 3, and those of the set
            // value go to positions 5 and 6.
            System.arraycopy(ByteUtils.shortToBytes(gasValue), 0, payload, 2, 2);
            payload[4] = setGasType;
            System.arraycopy(ByteUtils.shortToBytes(setGasValue), 0, payload, 5, 2);
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        byte readGasType = (byte) params.get(1);
        short readGasValue = (short) params.get(2);
        byte readSetGasType = (byte) params.get(3);
        short readSetGasValue = (short) params.get(4);
        // Any difference yields a single item. Its extra array holds the four local values
        // followed by the four read ones, widened to int, and its index is the command byte.
        // itemTags stays empty.
        if (gasType != readGasType || gasValue != readGasValue || setGasType != readSetGasType || setGasValue != readSetGasValue) {
            CalParamItem item = new CalParamItem();
            item.setEnabled(true);
            item.setExtra(new int[]{gasType, gasValue, setGasType, setGasValue, readGasType, readGasValue, readSetGasType, readSetGasValue});
            item.setIndex(commandByte);
            items.add(item);
        }
        return items;
    }

    @Override
    public SensorState parseResponse(byte[] received) {
        DeviceCommand cmd = DeviceCommand.fromValue(ByteUtils.subBytes(received, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        // A reply whose command index matches writeCommand is a get reply, and any other reply is
        // handled as a set acknowledgement.
        if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // The data start at TAIL_SIZE: index at +0, type at +1, value at +2 and +3, set type
            // at +4, and set value at +5 and +6.
            gasIndex = ByteUtils.toByte(received, CommandFrame.TAIL_SIZE);
            gasType = ByteUtils.toByte(received, CommandFrame.TAIL_SIZE + 1);
            gasValue = ByteUtils.toShort(received, CommandFrame.TAIL_SIZE + 2, false);
            setGasType = ByteUtils.toByte(received, CommandFrame.TAIL_SIZE + 4);
            setGasValue = ByteUtils.toShort(received, CommandFrame.TAIL_SIZE + 5, false);
            params.add(gasIndex);
            params.add(gasType);
            params.add(gasValue);
            params.add(setGasType);
            params.add(setGasValue);
            state = SensorState.GET_SUCCESS;
        } else {
            // After a set, params takes the local values, so the device is treated as holding them
            // and changed is cleared.
            changed = false;
            params.clear();
            params.add(gasIndex);
            params.add(gasType);
            params.add(gasValue);
            params.add(setGasType);
            params.add(setGasValue);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int index) {
        // Restores all four editable values from params whatever the index, and leaves gasIndex as
        // it is.
        gasType = (byte) params.get(1);
        gasValue = (short) params.get(2);
        setGasType = (byte) params.get(3);
        setGasValue = (short) params.get(4);
        changed = false;
    }

    public short getGasValue() {
        return gasValue;
    }

    public byte getGasType() {
        return gasType;
    }

    public short getSetGasValue() {
        return setGasValue;
    }

    public byte getSetGasType() {
        return setGasType;
    }

    public byte getGasIndex() {
        return gasIndex;
    }

    /**
     * Same test as isTypeMatched, but applied to the gas pair instead of the set pair.
     */
    public boolean isGetTypeMatched() {
        return gasIndex == gasType;
    }
}
