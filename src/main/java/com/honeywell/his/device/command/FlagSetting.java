/*
 * Sends a one-byte flag under writeCommand and reads a status byte from the matching reply.
 * isHighBitSet and getStatusText interpret bit 7 of that byte. readCommand and payload are not
 * assigned in this class.
 */
package com.honeywell.his.device.command;

import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;

public abstract class FlagSetting extends AbstractCalCommand {
	private byte status;

	public FlagSetting(Command writeCommand, int flag) {
		this.writeCommand = writeCommand;
		requestBytes = new byte[1];
		// Only the low 8 bits of flag are kept.
		requestBytes[0] = (byte) flag;
	}

	@Override
	public CommandFrame buildFrame(boolean write) {
		if (write) {
			return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
		}
		return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
	}

	@Override
	public SensorState parseResponse(byte[] receivedData) {
		byte[] headerArr = ByteUtils.subBytes(receivedData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
		// The subclass maps the header to a Command, which is matched by index only.
		Command commandByHead = buildCommand(headerArr, true);
		if (commandByHead.getCmdIndex() == writeCommand.getCmdIndex()) {
			params.clear();
			// The status byte sits one byte past TAIL_SIZE.
			status = ByteUtils.byteAt(receivedData, CommandFrame.TAIL_SIZE + 1);
			ByteUtils.byteAt(receivedData, CommandFrame.TAIL_SIZE + 3);
			ByteUtils.byteAt(receivedData, CommandFrame.TAIL_SIZE + 4);
			state = SensorState.GET_SUCCESS;
		} else {
			changed = false;
			state = SensorState.SET_SUCCESS;
		}
		return state;
	}

	protected abstract Command buildCommand(byte[] header, boolean flag);

	/**
	 * Is the most significant bit of the status byte set.
	 */
	public boolean isHighBitSet() {
		// Masking with 0x80 ignores sign extension: status 0x85 gives true, and 0x7F gives false.
		return (status & 0x80) == 0x80;
	}

	public String getStatusText() {
		if (isHighBitSet()) {
			return "";
		}
		return "N/A";
	}
}
