/*
 * Asks the device for one gas channel's entry and turns the reply into a GasInfo. The constructor
 * keeps the channel, and buildFrame copies it into a one-byte request. parseResponse fills the
 * single gasInfo object that getGasInfo returns, so a caller holding it sees it updated in place
 * after each reply.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.core.config.model.sensor.GasInfo;
import com.honeywell.his.ha.dc.core.config.model.sensor.SensorType;
import com.honeywell.his.ha.dc.util.ByteUtils;

public class LastTenGasCommand extends AbstractCalCommand {
    /**
     * One instance for the life of the command; each successful reply overwrites its fields.
     */
    private GasInfo gasInfo = new GasInfo();
    private byte gasIndex;

    /**
     * Construction method of a LAST_TEN_GAS_GET command
     */
    public LastTenGasCommand(byte gasChannel) {
        gasIndex = gasChannel;
        writeCommand = CommandCode.LAST_TEN_GAS_GET;
        requestBytes = new byte[1];
    }

    @Override
    public CommandFrame buildFrame(boolean isGetMode) {
        // The channel is written on every build, so the request always names the channel given to
        // the constructor.
        requestBytes[0] = gasIndex;
        return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        CommandCode commandCode = CommandCode.fromValue(ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (commandCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            // After TAIL_SIZE the reply holds a type byte followed by a two-byte table index.
            byte type = ByteUtils.getByte(bytes, CommandFrame.TAIL_SIZE);
            short index = ByteUtils.getShort(bytes, CommandFrame.TAIL_SIZE + 1, false);
            gasInfo.setIndexInTable(index);
            // This stores the requested channel, not a byte from the reply.
            gasInfo.setTypeNoop(gasIndex);
            gasInfo.setTypeIndex(type);
            // The table name comes from the sensor type looked up by the reply's type byte.
            gasInfo.setGasTable(SensorType.getMode(type).getTypeName());
            state = SensorState.GET_SUCCESS;
        } else {
            // Any other reply code is reported as SET_SUCCESS without touching gasInfo.
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    public GasInfo getGasInfo() {
        return gasInfo;
    }
}
