package com.honeywell.his.ha.dc.c.device.settings;

import static com.honeywell.his.ha.dc.core.comm.result.CommandResult.GET_SUCCESS;
import static com.honeywell.his.ha.dc.core.comm.result.CommandResult.SET_SUCCESS;
import static com.honeywell.his.ha.dc.util.ByteUtils.subBytes;

import com.honeywell.his.ha.dc.core.comm.result.CommandResult;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.core.protocol.command.type.CommandType;
import com.honeywell.his.ha.dc.data.packet.CommandPacket;

/**
 * Reads the sensor ID. Only writeCommand is set here, and the request body is the single byte
 * built in the constructor.
 */
public class SensorIdParam extends AbstractCalCommand {
	public SensorIdParam(int sensorId) {
		writeCommand = CommandType.SENSOR_ID;
		// Only the low 8 bits of sensorId are sent, so 300 goes out as 44.
		receivedBytes = new byte[]{(byte) sensorId};
	}

	@Override
	public CommandPacket buildPacket(boolean read) {
		return read ? new CommandPacket(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer())
				: new CommandPacket(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
	}

	@Override
	public CommandResult parseResponse(byte[] bytes) {
		CommandType cmd = CommandType.fromValue(subBytes(bytes, CommandPacket.CMD_OFFSET, CommandPacket.CMD_LENGTH), true);
		// A reply carrying writeCommand is a read reply, and its two data bytes are stored raw in
		// params. Any other command counts as a write acknowledgement.
		if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
			params.clear();
			byte b1 = bytes[CommandPacket.DATA_OFFSET];
			byte b2 = bytes[CommandPacket.DATA_OFFSET + 1];
			params.add(b1);
			params.add(b2);
			this.state = GET_SUCCESS;
		} else {
			this.changed = false;
			this.state = SET_SUCCESS;
		}
		return this.state;
	}
}
