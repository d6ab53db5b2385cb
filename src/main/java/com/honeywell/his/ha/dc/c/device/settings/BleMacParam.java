package com.honeywell.his.ha.dc.c.device.settings;

import static com.honeywell.his.ha.dc.core.comm.result.CommandResult.GET_SUCCESS;
import static com.honeywell.his.ha.dc.core.comm.result.CommandResult.SET_SUCCESS;
import static com.honeywell.his.ha.dc.util.ByteUtils.subBytes;

import com.honeywell.his.ha.dc.core.comm.result.CommandResult;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.core.protocol.command.type.CommandType;
import com.honeywell.his.ha.dc.data.packet.CommandPacket;

/**
 * Only reads the address. buildPacket ignores its flag and always sends writeCommand.
 */
public class BleMacParam extends AbstractCalCommand {
	private String macAddress;

	public BleMacParam() {
		writeCommand = CommandType.BLE_MAC_GET;
	}

	@Override
	public CommandPacket buildPacket(boolean readParam) {
		return new CommandPacket(writeCommand.getCmdValue(),receivedBytes, writeCommand.getCmdVer());
	}

	@Override
	public CommandResult parseResponse(byte[] data) {
		CommandType cmd = CommandType.fromValue(subBytes(data, CommandPacket.CMD_OFFSET, CommandPacket.CMD_LENGTH), true);
		if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
			params.clear();
			// The 12 bytes after DATA_OFFSET are decoded with the platform default charset.
			byte[] readData = subBytes(data, CommandPacket.DATA_OFFSET, 12);
			params.add(new String(readData));
			macAddress = new String(readData);
			this.changed = false;
			this.state = GET_SUCCESS;
		} else {
			// The last read address is kept as the baseline, so this path needs a prior read
			// reply.
			this.changed = false;
			params.clear();
			params.add(new String(macAddress));
			this.state = SET_SUCCESS;
		}
		return this.state;
	}

	public String getMacAddress() {
		return macAddress;
	}
}
