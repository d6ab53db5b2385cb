package com.honeywell.his.ha.dc.files;

import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.core.device.classic.command.CommandCode;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.ha.dc.core.device.model.command.ModelCommand;
import com.honeywell.his.ha.dc.core.device.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.core.device.raccoon.command.RaccoonCommand;

/**
 * Each protocol family has its own constants, and all of them are checked by reference.
 */
public class EventTypes {
	static public boolean isEvent(Command command) {
		// A data log download from RaccoonCommand counts as an event; the size and head checks
		// have no Raccoon entry.
		return CommandCode.EVENT == command || 
				DeviceCommand.EVENT == command || 
				ModelCommand.EVENT == command ||
				CommandType.EVENT == command ||
				RaccoonCommand.DOWNLOAD_DATA_LOG == command;
	}
	static public boolean isEventSize(Command command) {
		return CommandCode.EVENT_SIZE == command || 
				DeviceCommand.EVENT_SIZE == command ||
				ModelCommand.EVENT_SIZE == command ||
				CommandType.EVENT_SIZE == command;
	}

	static public boolean isEventHead(Command command) {
		return CommandCode.EVENT_HEAD == command ||
				DeviceCommand.EVENT_HEAD == command || 
				ModelCommand.EVENT_HEAD == command ||
				CommandType.EVENT_HEAD == command;
	}
}
