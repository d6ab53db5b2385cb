/*
 * Gets and sets a 16-bit value for one socket, addressed by an index and a port. Get frames send
 * both bytes as requestBytes, and set frames send the index followed by the value, low byte first.
 * parseResponse keeps mode, value count, the decoded value list and a single value in params at
 * indexes 0 to 3. setValue, revertItem and resetValue all work on entry 3.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;

import java.util.ArrayList;
import java.util.List;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

public class SocketInfoCommand extends AbstractCalCommand {
    private byte socketIndex;//作为requestBytes[0]
    private byte socketPort;//作为requestBytes[1]

    private byte mode;
    private byte valueCount;
    private List<Short> values = new ArrayList<>();
    private short value;

    public SocketInfoCommand(byte socketIndex, byte socketPort) {
        writeCommand = CommandCode.SOCKET_INFO_GET;
        readCommand = CommandCode.SOCKET_INFO_SET;
        byte[] receivedData = new byte[2];
        this.requestBytes = receivedData;
        receivedData[0] = socketIndex;
        receivedData[1] = socketPort;
        this.socketIndex = socketIndex;
        this.socketPort = socketPort;
        this.payload = new byte[3];
    }


    //用于serialize
    @Override
    public CommandFrame buildFrame(boolean isGet) {
        Log.d(Log.LogLevel.DEBUG, "MicroRAESetupCommand", "SocketInfoCommandMode AssembleCMD");
        //serializable
        if (isGet) {//Get
            return new CommandFrame(this.writeCommand.getCmdValue(), this.requestBytes, this.writeCommand.getCmdVer());
        } else {//Set
            payload[0] = socketIndex;
            // Example: value 0x1234 gives the payload {socketIndex, 0x34, 0x12}. For -1, masking
            // with 0xff00 before the shift keeps only bits 8–15, so the high byte is 0xFF.
            payload[1] = (byte) ((value) & 0X00ff);
            payload[2] = (byte) ((value & 0xff00) >> 8);

            return new CommandFrame(this.readCommand.getCmdValue(), payload, this.readCommand.getCmdVer());
        }
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        byte[] cmdCode = ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode type = CommandCode.fromValue(cmdCode, true);

        if (type.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            values.clear();
            //deserialize
            byte[] simpleHeader = ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE, 4);
            mode = simpleHeader[0];
            params.add(mode);//0--mode
            valueCount = simpleHeader[1];
            params.add(valueCount);//1--valueCount

            byte[] content = data;
            // The single value uses the same two bytes, at TAIL_SIZE + 2, as the first list entry,
            // decoded with the same true flag.
            value = ByteUtils.bytesToShort(content, CommandFrame.TAIL_SIZE + 2, true);
            // This local shadows the field, so the loop below leaves this.value untouched.
            short value;
            List<Short> shorts = new ArrayList<>();
            // valueCount is a signed byte, so a count above 127 is negative and the loop runs zero
            // times. A count of 3 reads shorts at offsets TAIL_SIZE+2, +4 and +6.
            int contentSize = valueCount;
            int contentOffset = CommandFrame.TAIL_SIZE + 2;
            for (int i = 0; i < contentSize; i++) {
                value = ByteUtils.bytesToShort(content, contentOffset + i * 2, true);
                shorts.add(value);//values
            }
            values.addAll(shorts);//values

            // params keeps the shorts list object itself, while values receives its own copy
            // through addAll.
            params.add(shorts);//2--valueList
            params.add(this.value);//3--value

            state = SensorState.GET_SUCCESS;
        } else {
            // A set acknowledgement rebuilds params in the same four-entry layout, and entry 3
            // becomes the new baseline for setValue.
            changed = false;
            params.clear();
            values.clear();
            params.add(mode);//0--mode
            params.add(valueCount);//1--valueCount
            params.add(new ArrayList<>(values));//2--valueList
            params.add(value);//3--value

            state = SensorState.SET_SUCCESS;
        }

        return state;
    }

    @Override
    public void revertItem(int id) {
        // id is ignored; restoring entry 3 through setValue always leaves changed false.
        setValue((short) params.get(3));
    }

    /**
     * Zeroes both the field and the baseline without touching changed, so a later setValue(0)
     * counts as unchanged.
     */
    public void resetValue() {
        params.set(3, (short) 0);
        value = 0;
    }

    public byte getSocketIndex() {
        return socketIndex;
    }

    public byte getSocketPort() {
        return socketPort;
    }

    public short getValue() {
        return value;
    }

    public void setValue(short v) {
        value = v;
        // Entry 3 must already exist, so a response has to be parsed before the first setValue.
        short oldValue = (short) params.get(3);
        if (oldValue == value) {
            changed = false;
        } else {
            changed = true;
        }
    }
}
