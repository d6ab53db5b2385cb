package com.honeywell.his.ha.dc.c.device.settings;

import static com.honeywell.his.ha.dc.core.comm.result.CommandResult.SET_SUCCESS;
import static com.honeywell.his.ha.dc.util.ByteUtils.getByte;
import static com.honeywell.his.ha.dc.util.ByteUtils.subBytes;

import com.honeywell.his.ha.dc.core.comm.result.CommandResult;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.core.protocol.command.type.CommandType;
import com.honeywell.his.ha.dc.data.packet.CommandPacket;

public class AutoRangeParam extends AbstractCalCommand {
	private byte autoRangeValue;

	public AutoRangeParam(int sensorId) {
		writeCommand = CommandType.AUTO_RANGE_GET;
		// The request body is the sensor ID cut to its low 8 bits, so 300 is sent as 44.
		receivedBytes = new byte[]{(byte) sensorId};
	}

	@Override
	public CommandPacket buildPacket(boolean packCmd) {
		return packCmd ? new CommandPacket(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer())
				: new CommandPacket(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
	}

	@Override
	public CommandResult parseResponse(byte[] bytes) {
		CommandType cmd = CommandType.fromValue(subBytes(bytes, CommandPacket.CMD_OFFSET, CommandPacket.CMD_LENGTH), true);
		if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
			params.clear();
			// Only the byte at DATA_OFFSET + 1 is kept, and its top bit carries the auto-range
			// flag.
			autoRangeValue = getByte(bytes, CommandPacket.DATA_OFFSET + 1);
			getByte(bytes, CommandPacket.DATA_OFFSET + 3);
			getByte(bytes, CommandPacket.DATA_OFFSET + 4);
		}
		// This always returns SET_SUCCESS, whatever command the reply carries, and state is left
		// untouched.
		return SET_SUCCESS;
	}

	public String getStatusText() {
		if (!isAutoRangeOn()) {
			return "N/A";
		}
		return "";
	}

	public boolean isAutoRangeOn() {
		// Only bit 7 is tested, so 0x85 reads as on and 0x05 as off.
		return (autoRangeValue & 0x80) == 0x80;
	}
}
