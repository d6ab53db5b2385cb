/*
 * Classifies a Command by reference identity against the EVENT, EVENT_SIZE and EVENT_HEAD
 * constants of several command sets, so one check covers the equivalent commands of each set. The
 * comparison uses ==, so only those exact constant instances match.
 */
package com.honeywell.his.ha.dc.files;

import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;

public class EventTypes {
	/**
	 * isEvent also accepts the raccoon DOWNLOAD_DATA_LOG command, which has no size or head
	 * counterpart here.
	 */
	static public boolean isEvent(Command command) {
		return CommandCode.EVENT == command || 
				DeviceCommand.EVENT == command || 
				com.honeywell.his.ha.dc.c.device.model.CommandCode.EVENT == command ||
				CommandType.EVENT == command ||
				com.honeywell.his.ha.dc.device.raccoon.DeviceCommand.DOWNLOAD_DATA_LOG == command;
	}
	static public boolean isEventSize(Command command) {
		return CommandCode.EVENT_SIZE == command || 
				DeviceCommand.EVENT_SIZE == command ||
				com.honeywell.his.ha.dc.c.device.model.CommandCode.EVENT_SIZE == command ||
				CommandType.EVENT_SIZE == command;
	}

	static public boolean isEventHead(Command command) {
		return CommandCode.EVENT_HEAD == command ||
				DeviceCommand.EVENT_HEAD == command || 
				com.honeywell.his.ha.dc.c.device.model.CommandCode.EVENT_HEAD == command ||
				CommandType.EVENT_HEAD == command;
	}
}
