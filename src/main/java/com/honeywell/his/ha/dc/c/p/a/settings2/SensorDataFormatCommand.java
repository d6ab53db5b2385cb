/*
 * Queries one sensor's data format by sending the sensor index. parseResponse decodes the reply's
 * bit fields and id bytes into params in a fixed order: buffer size, zero, precision, trail,
 * vendor id, type id, pre gas name id and post gas name id. Callers read them by position, and the
 * element types differ: six Integers, then a Byte and a Short.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;

public class SensorDataFormatCommand extends AbstractCalCommand {
    public SensorDataFormatCommand(int sensorIndex) {
        writeCommand = CommandCode.SENSOR_DATA_FORMAT;
        requestBytes = new byte[]{(byte) sensorIndex};
    }

    @Override
    public CommandFrame buildFrame(boolean get) {
        if(get){
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes,
                    writeCommand.getCmdVer());

        }
        return new CommandFrame(readCommand.getCmdValue(), payload,
                readCommand.getCmdVer());
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        int cmdIndex = CommandCode.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE,
                CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
        if(cmdIndex == writeCommand.getCmdIndex()){
            params.clear();
            // buffer size (0,1)
            int offset = CommandFrame.TAIL_SIZE;
            byte buffer = data[offset];
            // The low two bits give the exponent. Buffer byte 0x43 has low bits 3, so the size is
            // 8, and its top two bits give zero = 1.
            int bufferSize = (int) Math.pow(2,(buffer & 0x03));
            params.add(bufferSize);
            // zero
            int zero = (buffer & 0xff) >>> 6;
            params.add(zero);
            // precision
            byte precision = data[offset + 1];
            // Precision comes from bits 5 to 7 and trail from bits 2 to 4 of the second byte; 0xA8
            // yields precision 5 and trail 2.
            int precisionValue = (precision & 0xff) >>> 5;
            params.add(precisionValue);
            // trail
            int trail = (precision & 0x1c) >>> 2;
            params.add(trail);
            // sensor vendor id
            byte vendorId = ByteUtils.getByte(data, offset + 2);
            params.add((int) vendorId);
            // sensor main type id
            byte typeId = ByteUtils.getByte(data, offset + 3);
            params.add((int) typeId);
            // pre gas name id
            byte preNameId = ByteUtils.getByte(data, offset + 4);
            // This one is added as a Byte, not as an Integer like the two ids before it.
            params.add(preNameId);
            // post gas name id
            short postNameId = ByteUtils.bytesToShort(data, offset + 6, false);
            params.add(postNameId);

            state = SensorState.GET_SUCCESS;
        } else {

            // A non-query response only clears changed; params keeps the last decoded values.
            changed = false;
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }
}
