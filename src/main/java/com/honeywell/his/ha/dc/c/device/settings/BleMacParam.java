/*
 * Fetches a device's BLE address as text. parseResponse turns 12 reply bytes into a string that is
 * kept both in macAddress and in params. getMacAddress returns it, or null until a get reply has
 * been parsed.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import static com.honeywell.his.ha.dc.sensor.model.SensorState.GET_SUCCESS;
import static com.honeywell.his.ha.dc.sensor.model.SensorState.SET_SUCCESS;
import static com.honeywell.his.ha.dc.util.ByteUtils.subBytes;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;

/**
 * Only reads the address. buildFrame ignores its flag and always sends writeCommand.
 */
public class BleMacParam extends AbstractCalCommand {
	private String macAddress;

	public BleMacParam() {
		writeCommand = DeviceCommand.BLE_MAC_GET;
	}

	@Override
	public CommandFrame buildFrame(boolean readParam) {
		return new CommandFrame(writeCommand.getCmdValue(),requestBytes, writeCommand.getCmdVer());
	}

	@Override
	public SensorState parseResponse(byte[] data) {
		DeviceCommand cmd = DeviceCommand.fromValue(subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
		if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
			params.clear();
			// The 12 bytes from TAIL_SIZE are decoded with the platform default charset.
			byte[] readData = subBytes(data, CommandFrame.TAIL_SIZE, 12);
			// Two equal strings are built from the same bytes, one for params and one for the
			// field.
			params.add(new String(readData));
			macAddress = new String(readData);
			this.changed = false;
			this.state = GET_SUCCESS;
		} else {
			// For any other command, the stored address is copied into params. This needs an
			// earlier get reply, because new String on a null argument throws.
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
