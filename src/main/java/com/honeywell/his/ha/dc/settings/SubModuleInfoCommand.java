/*
 * Sends a sub-module info get and decodes the reply into params as the value followed by the
 * sub-module number. The type of the stored value depends on the sub-module, so code reading
 * params must handle both a Byte and an Integer.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;

/**
 * Read-only query. requestBytes carries the sub-module number as the one-byte get request.
 */
public class SubModuleInfoCommand extends AbstractCalCommand {

    private byte subModule;
    private byte byteValue;
    private int intValue;

    /**
     * The sub-module number is kept because parseResponse chooses the reply layout from it.
     */
    public SubModuleInfoCommand(byte subModule){
        writeCommand = CommandCode.GET_SUB_MODULE_INFO;
        requestBytes = new byte[1];
        requestBytes[0] = subModule;
        this.subModule = subModule;
    }

    @Override
    public CommandFrame buildFrame(boolean isGet) {
        if(isGet){
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }else{
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        int cmdIndex = CommandCode.fromValue(ByteUtils.subBytes(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex();

        // A reply that is not the get command only clears changed and leaves params as they were.
        if(cmdIndex != writeCommand.getCmdIndex()){
            changed = false;
            state = SensorState.SET_SUCCESS;
        }else{
            params.clear();
            // Sub-module 0 yields one byte at TAIL_SIZE, stored as a Byte. Any other sub-module
            // yields a four-byte int from TAIL_SIZE + 2, read with the false flag and stored as an
            // Integer.
            if(subModule == 0){
                byteValue = ByteUtils.readByte(response, CommandFrame.TAIL_SIZE);
                params.add(byteValue);
                params.add(subModule);
            }else{
                intValue = ByteUtils.readInt(response, CommandFrame.TAIL_SIZE+2, false);
                params.add(intValue);
                params.add(subModule);
            }
            state = SensorState.GET_SUCCESS;
        }
        return state;
    }
}
