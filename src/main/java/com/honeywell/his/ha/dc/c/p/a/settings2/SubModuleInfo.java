/*
 * Queries one sub-module value, chosen by the type byte given at construction and sent as the
 * request body. The reply is decoded according to that type: type 0 yields one byte and any other
 * type a four-byte integer. params ends up holding the value followed by the type.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;

public class SubModuleInfo extends AbstractCalCommand {

    private int intValue;
    private byte byteValue;

    private byte type;

    public SubModuleInfo(byte type) {
        writeCommand = CommandCode.GET_SUB_MODULE_INFO;
        // requestBytes is fixed here, so every query from this instance asks for the same type.
        requestBytes = new byte[]{type};
        this.type = type;
    }

    @Override
    public CommandFrame buildFrame(boolean writeOrRead) {
        if (writeOrRead){
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        byte[] address = ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode commandCode = CommandCode.fromValue(address, true);
        if (commandCode.getCmdIndex() == writeCommand.getCmdIndex()){
            // 获取
            params.clear();
            // Type 0 reads the single byte at TAIL_SIZE.
            if (this.type == 0) {
                this.byteValue = ByteUtils.readByte(bytes, CommandFrame.TAIL_SIZE);
                params.add(this.byteValue);
                // params index 0 holds a Byte or an Integer depending on type, so readers must
                // cast according to type.
                params.add(type);
            } else {
                // Other types read the int starting two bytes past TAIL_SIZE, skipping the first
                // two reply bytes.
                this.intValue = ByteUtils.readInt(bytes, CommandFrame.TAIL_SIZE + 2, false);
                params.add(this.intValue);
                params.add(type);
            }

            state = SensorState.GET_SUCCESS;
        } else {
            this.changed = false;
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }
}
