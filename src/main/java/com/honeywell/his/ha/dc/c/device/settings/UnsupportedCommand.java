/*
 * Abstract base that adds only an empty notSupported hook to AbstractCalCommand.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.device.command.AbstractCalCommand;

public abstract class UnsupportedCommand extends AbstractCalCommand {

    public UnsupportedCommand() {
    }

    public void notSupported(boolean getCmd) {
    }
}
