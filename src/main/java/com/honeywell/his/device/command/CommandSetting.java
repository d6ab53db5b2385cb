/*
 * A base for settings that decode a command index from a reply header.
 */
package com.honeywell.his.device.command;

public abstract class CommandSetting extends AbstractCalCommand {
	public abstract int parseCmdIndex(byte[] bytes);
}
