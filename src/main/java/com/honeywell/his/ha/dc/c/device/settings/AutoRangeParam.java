/*
 * Reads a sensor's auto-range setting. The constructor puts the sensor id into requestBytes,
 * buildFrame(true) sends it under writeCommand, and parseResponse keeps one byte of the reply.
 * isAutoRangeOn and getStatusText then report from the top bit of that byte.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import static com.honeywell.his.ha.dc.sensor.model.SensorState.SET_SUCCESS;
import static com.honeywell.his.ha.dc.util.ByteUtils.getByte;
import static com.honeywell.his.ha.dc.util.ByteUtils.subBytes;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;

public class AutoRangeParam extends AbstractCalCommand {
	private byte autoRangeValue;

	/**
	 * The cast keeps only the low 8 bits of sensorId, so 300 is sent as 44.
	 */
	public AutoRangeParam(int sensorId) {
		writeCommand = DeviceCommand.AUTO_RANGE_GET;
		requestBytes = new byte[]{(byte) sensorId};
	}

	@Override
	public CommandFrame buildFrame(boolean packCmd) {
		// true selects writeCommand with requestBytes; false selects readCommand with payload.
		return packCmd ? new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer())
				: new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
	}

	@Override
	public SensorState parseResponse(byte[] bytes) {
		// The command id is read from the address bytes right after the header. A match with
		// writeCommand's index is treated as a get reply, and any other command as a set
		// acknowledgement.
		DeviceCommand cmd = DeviceCommand.fromValue(subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
		if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
			// params is cleared and nothing is added, so no baseline is kept there.
			params.clear();
			// Only the byte at TAIL_SIZE + 1 is kept, and its top bit carries the auto-range
			// flag.
			autoRangeValue = getByte(bytes, CommandFrame.TAIL_SIZE + 1);
			getByte(bytes, CommandFrame.TAIL_SIZE + 3);
			getByte(bytes, CommandFrame.TAIL_SIZE + 4);
			state = SensorState.GET_SUCCESS;
		} else {
			// A set acknowledgement clears changed and leaves autoRangeValue as it was.
			changed = false;
			state = SET_SUCCESS;
		}
		return state;
	}

	public String getStatusText() {
		// Returns "N/A" when the flag is off and an empty string when it is on.
		if (!isAutoRangeOn()) {
			return "N/A";
		}
		return "";
	}

	public boolean isAutoRangeOn() {
		// Tests bit 7 only: a stored 0x85 gives true, 0x05 gives false.
		return (autoRangeValue & 0x80) == 0x80;
	}
}
