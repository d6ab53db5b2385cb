package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

/**
 * Reads one sensor value chosen by a selector byte. The value's position and size are given by a
 * format byte in the reply.
 */
public class SensorReadingCommand extends AbstractCalCommand {

    /**
     * Use data to write down receive data
     */
    private byte[] data;

    /**
     * Use value to specify which sensor data need to get
     */
    private int value;

    public SensorReadingCommand(int value) {
        super();
        this.writeCommand = DeviceCommand.SENSOR_READING;
        this.value = value;
        // The selector is kept in requestBytes because buildFrame sends that array as the request
        // payload.
        this.requestBytes = new byte[]{(byte)value};
    }

    @Override
    public CommandFrame buildFrame(boolean isGet) {
        return new CommandFrame(this.writeCommand.getCmdValue(), this.requestBytes, this.writeCommand.getCmdVer());
    }

    @Override
    public SensorState parseResponse(byte[] receivedBytes) {
        // Only a reply whose command index matches writeCommand is parsed. Any other reply returns
        // the current state unchanged.
        DeviceCommand rspCmd = DeviceCommand.fromValue(ByteUtils.subBytes(receivedBytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (rspCmd.getCmdIndex() == this.writeCommand.getCmdIndex()){
            // If the reply is too short to hold the format byte, state and params are left
            // unchanged.
            int fmtPos = CommandFrame.TAIL_SIZE+8;
            if (fmtPos >= receivedBytes.length) {
                return this.state;
            }
            byte fmt = receivedBytes[fmtPos];
            // bits 3-4 give the value size as a power of two, bits 0-2 select its position
            int size = (int) Math.pow(2, ((fmt>>3)&3));
            // Example: fmt 0x0B gives size 2^1 = 2 and offset fmtPos + 3*2 + 1 = fmtPos + 7.
            int offset = fmtPos+((fmt&7)*2)+1;
            // This check keeps arraycopy within the reply. A truncated value leaves params
            // unchanged.
            if (offset + size > receivedBytes.length) {
                return this.state;
            }
            this.params.clear();
            this.data = new byte[size];
            System.arraycopy(receivedBytes, offset, data, 0, this.data.length);
            this.params.add(this.data);
            this.state = SensorState.GET_SUCCESS;
        }
        return this.state;
    }

    public int getValue() {
        return value;
    }
}
