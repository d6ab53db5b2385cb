/*
 * Requests the sensor data format for the index given at construction and unpacks the reply into
 * eight params entries; the set branch only clears changed.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

public class SensorDataFormatSetting extends AbstractCalCommand {
    public SensorDataFormatSetting(int cmdIndex) {
        this.writeCommand = CommandCode.SENSOR_DATA_FORMAT;
        requestBytes = new byte[]{(byte) cmdIndex};
    }

    @Override
    public CommandFrame buildFrame(boolean isGet){
        if(isGet){
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes,writeCommand.getCmdVer());
        }
        else{
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        CommandCode code = CommandCode.fromValue(ByteUtils.subBytes(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE),true);
        if(code.getCmdIndex() == writeCommand.getCmdIndex()){

            params.clear();

            // the first two bytes pack several bit fields
            int offset = 0;
            byte val0 = response[CommandFrame.TAIL_SIZE + offset];
            // The low two bits select a power of two: 0 gives 1, 1 gives 2, 2 gives 4 and 3 gives
            // 8.
            int precision = (int) (Math.pow(0x02,val0&0x03));
            params.add(precision);
            // Masking with 0xff before the shift stops sign extension, so the top two bits give 0
            // to 3; for example, 0xC2 gives a precision of 4 and 3 here.
            params.add((val0&0xff)>>>6);

            byte val1 = response[CommandFrame.TAIL_SIZE + (offset=1)];
            // val1 holds one 3-bit field in bits 5 to 7 and another in bits 2 to 4, so 0xB4 gives
            // 5 and 5.
            params.add((val1&0xff)>>>5);
            params.add((val1&0x1c)>>>2);
            params.add((int) ByteUtils.readByte(response, CommandFrame.TAIL_SIZE + (offset += 1)));
            params.add((int) ByteUtils.readByte(response, CommandFrame.TAIL_SIZE + (offset += 1)));
            // Unlike the two entries before it, this byte is stored as a Byte, not an Integer.
            params.add(ByteUtils.readByte(response, CommandFrame.TAIL_SIZE + (offset += 1)));

            // The single bytes are read at offsets 2, 3 and 4 and this short at offset 6, so the
            // byte at offset 5 is not read.
            short align = ByteUtils.readShort(response, CommandFrame.TAIL_SIZE + (offset += 2),false);
            params.add(align);


            state = SensorState.GET_SUCCESS;
        }
        else{
            changed = false;

            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

}
