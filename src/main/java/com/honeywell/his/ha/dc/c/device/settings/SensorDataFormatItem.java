/*
 * Reads the data format of one sensor. The constructor puts the sensor index into the request,
 * parseResponse unpacks the reply's bit fields and bytes into eight params, and buildDataFormat
 * copies those params into a SensorInfo.DataFormat.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.Log.LogLevel;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;

public class SensorDataFormatItem extends AbstractCalCommand {
    private SensorInfo.DataFormat dataFormat;

    /**
     * The index is cast to a byte, so it travels as a single request byte.
     */
    public SensorDataFormatItem(int sensorIndex) {
        super();
        this.dataFormat = new SensorInfo.DataFormat();
        this.writeCommand = DeviceCommand.SENSOR_DATA_FORMAT;
        this.requestBytes = new byte[]{(byte) sensorIndex};
    }


    @Override
    public CommandFrame buildFrame(boolean isRead) {
        CommandFrame frame = isRead ?
                new CommandFrame(this.writeCommand.getCmdValue(),
                        this.requestBytes,
                        this.writeCommand.getCmdVer()) :
                new CommandFrame(this.readCommand.getCmdValue(),
                        this.payload,
                        this.readCommand.getCmdVer());

        return frame;
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        byte[] cmdBytes = ByteUtils.subBytes(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        DeviceCommand dc = DeviceCommand.fromValue(cmdBytes, true);
        if (dc.getCmdIndex() == this.writeCommand.getCmdIndex()) {
            this.params.clear();
            byte formatByte = response[CommandFrame.TAIL_SIZE];

            // In byte 0, the low two bits give the data length as a power of two and the top two
            // bits give the range code. Example 0x42: 0x42 & 3 = 2 gives length 4, and (0x42 &
            // 0xFF) >>> 6 gives 1.
            int dataLen = (int) Math.pow(2, formatByte & 3);
            this.params.add(dataLen);
            int field = (formatByte & 0xFF) >>> 6;
            this.params.add(field);

            formatByte = response[CommandFrame.TAIL_SIZE + 1];
            // In byte 1, the top three bits give the decimal point and bits 2 to 4 the divide
            // factor. Example 0xB4: >>> 5 gives 5, and 0xB4 & 0x1C = 0x14, which shifted right by
            // 2 gives 5.
            field = (formatByte & 0xFF) >>> 5;

            this.params.add(field);
            // Masking first leaves a non-negative value from 0 to 28, so the shift yields 0 to 7
            // with no sign bits.
            formatByte &= 0x1C;
            field = formatByte >>> 2;

            this.params.add(field);

            // Bytes +2 and +3 are boxed as sign-extended Integer and byte +4 as Byte, matching the
            // casts in buildDataFormat; changing either side throws ClassCastException.
            byte value = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE + 2);
            this.params.add((int) value);

            value = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE + 3);
            this.params.add((int) value);

            value = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE + 4);
            this.params.add(value);

            // Byte +5 is skipped; the mask is read as a short from +6 and boxed as Short for
            // buildDataFormat.
            short paramMask = ByteUtils.toShort(response, CommandFrame.TAIL_SIZE + 6, false);
            this.params.add(paramMask);
            Log.d(LogLevel.ERROR, "kkkk", ("parseCMD: sensorIndex" + this.requestBytes[0] + " paraMask:" + paramMask));
            this.state = SensorState.GET_SUCCESS;
        } else {
            // Any other command counts as a write reply and leaves params as they were.
            this.changed = false;
            this.state = SensorState.SET_SUCCESS;
        }

        return this.state;
    }


    /**
     * Needs a prior read reply so that params holds all eight entries. The same DataFormat object
     * is filled and returned on every call.
     */
    public SensorInfo.DataFormat buildDataFormat() {
        this.dataFormat.setDataLen((int) ((Integer) this.params.get(0)));
        this.dataFormat.setDataRange((int) ((Integer) this.params.get(1)));
        this.dataFormat.setDecimalPoint((int) ((Integer) this.params.get(2)));
        this.dataFormat.setDevideFactor((int) ((Integer) this.params.get(3)));
        this.dataFormat.setExtraA((int) ((Integer) this.params.get(4)));
        this.dataFormat.setExtraB((int) ((Integer) this.params.get(5)));
        this.dataFormat.setDispUnitCode((byte) ((Byte) this.params.get(6)));

        //parammask
        this.dataFormat.setParamMask((short) (((Short) this.params.get(7))));
        return this.dataFormat;
    }
}
