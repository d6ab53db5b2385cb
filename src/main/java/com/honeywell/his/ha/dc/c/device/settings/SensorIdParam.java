/*
 * Requests data for a single sensor id. It keeps the first two bytes after TAIL_SIZE of a get
 * reply in params as Byte values. No other field is updated.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import static com.honeywell.his.ha.dc.sensor.model.SensorState.GET_SUCCESS;
import static com.honeywell.his.ha.dc.sensor.model.SensorState.SET_SUCCESS;
import static com.honeywell.his.ha.dc.util.ByteUtils.subBytes;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;

public class SensorIdParam extends AbstractCalCommand {
	public SensorIdParam(int sensorId) {
		writeCommand = DeviceCommand.SENSOR_ID;
		// Only the low 8 bits of sensorId are sent.
		requestBytes = new byte[]{(byte) sensorId};
	}

	@Override
	public CommandFrame buildFrame(boolean read) {
		// true selects writeCommand with requestBytes; false selects readCommand with payload.
		return read ? new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer())
				: new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
	}

	@Override
	public SensorState parseResponse(byte[] bytes) {
		DeviceCommand cmd = DeviceCommand.fromValue(subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
		if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
			params.clear();
			// Indexes the array directly, so the reply must be at least TAIL_SIZE + 2 bytes long
			// or an ArrayIndexOutOfBoundsException is thrown.
			byte b1 = bytes[CommandFrame.TAIL_SIZE];
			byte b2 = bytes[CommandFrame.TAIL_SIZE + 1];
			// The bytes are autoboxed to Byte, so readers of params must cast them to Byte.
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
