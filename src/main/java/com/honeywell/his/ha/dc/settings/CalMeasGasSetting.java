/*
 * Mirrors one gas entry, chosen by the index given to the constructor, between the device and the
 * app. A get response fills the local fields and records them in the inherited params list as the
 * device baseline. getChangedItems compares the fields with that baseline, buildFrame packs them
 * into the seven-byte set payload, and a set acknowledgement copies them back into params. A get
 * response must be parsed before getChangedItems or revertItem run, since both index into params.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

import java.util.List;

public class CalMeasGasSetting extends AbstractCalCommand {
    private byte gasIndex;//气体索引值
    private byte gasTypeA;
    private byte gasLevelByte;
    private short gasLevelShort;
    private byte gasTypeB;
    private  short gasValueShort;
    public CalMeasGasSetting(int index) {
        writeCommand = CommandCode.CAL_MEAS_GAS_GET;
        readCommand = CommandCode.CAL_MEAS_GAS_SET;
        requestBytes = new byte[]{(byte)index};
        this.gasIndex = (byte)index;
        payload = new byte[7];
    }
    @Override
    public CommandFrame buildFrame(boolean checkPayload) {
        if(checkPayload) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            payload[0] = gasIndex;
            payload[1] = gasLevelByte;
            System.arraycopy(ByteUtils.shortToBytes(gasLevelShort),0,payload,2,2);
            payload[4] = gasTypeB;
            System.arraycopy(ByteUtils.shortToBytes(gasValueShort),0,payload,5,2);
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        // params indices 1 to 4 hold levelByte, levelShort, typeB and valueShort as boxed Byte and
        // Short; index 0 holds typeA and is not compared.
        byte deviceLevelByte = (byte)params.get(1);
        short deviceLevelShort = (short)params.get(2);
        byte deviceTypeB = (byte)params.get(3);
        short deviceValueShort = (short)params.get(4);
        // All four differences fold into a single item. extra holds the four local values followed
        // by the four device values, so extra[i] and extra[i+4] are the pair for one field.
        if(gasLevelByte != deviceLevelByte || gasLevelShort != deviceLevelShort || gasTypeB != deviceTypeB || gasValueShort != deviceValueShort) {
            CalParamItem calParamItem = new CalParamItem();
            calParamItem.setEnabled(true);
            calParamItem.setExtra(new int []{gasLevelByte,gasLevelShort,gasTypeB,gasValueShort,
                    deviceLevelByte, deviceLevelShort, deviceTypeB,deviceValueShort});
            calParamItem.setIndex(gasIndex);
            items.add(calParamItem);
        }
        return  items;
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        // Response data is read from CommandFrame.TAIL_SIZE onward; offset advances by one per
        // byte and by two per short, covering six bytes.
        int offset = CommandFrame.TAIL_SIZE;
        byte[] header = ByteUtils.copyRange(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode code = CommandCode.fromValue(header, true);
        // Any response whose command index differs from the get command is taken as the set
        // acknowledgement.
        if (code.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            gasTypeA = ByteUtils.readByte(response,offset++);
            gasLevelByte = ByteUtils.readByte(response,offset++);
            gasLevelShort = ByteUtils.readShort(response,offset,false);
            offset += 2;
            gasTypeB = ByteUtils.readByte(response,offset++);
            gasValueShort = ByteUtils.readShort(response,offset,false);
            params.add(gasTypeA);
            params.add(gasLevelByte);
            params.add(gasLevelShort);
            params.add(gasTypeB);
            params.add(gasValueShort);
            state = SensorState.GET_SUCCESS;
            return state;
        } else {
            // The values just sent become the new device baseline, in the same five-slot order as
            // the get branch.
            changed = false;
            params.clear();
            params.add(gasTypeA);
            params.add(gasLevelByte);
            params.add(gasLevelShort);
            params.add(gasTypeB);
            params.add(gasValueShort);
            state = SensorState.SET_SUCCESS;
            return state;
        }
    }

    @Override
    public void revertItem(int index) {
        gasLevelByte = (byte)params.get(1);
        gasLevelShort = (short)params.get(2);
        gasTypeB = (byte)params.get(3);
        gasValueShort = (short)params.get(4);
        changed = false;
    }

    public short getLevelShort() {
        return gasLevelShort;
    }

    public byte getLevelByte() {
        return gasLevelByte;
    }

    public short getValueShort() {
        return gasValueShort;
    }

    public byte getTypeB() {
        return gasTypeB;
    }

    public byte getTypeA() {
        return gasTypeA;
    }

    public boolean isTypeAEqualLevel() {
        return gasTypeA == gasLevelByte;
    }

    public boolean isTypeAEqualTypeB() {
        return gasTypeA == gasTypeB;
    }
}
