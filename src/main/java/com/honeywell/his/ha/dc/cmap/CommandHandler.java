/*
 * A single-method contract; a false result reports that the request was not handled.
 */
package com.honeywell.his.ha.dc.cmap;

import com.honeywell.cmap.CMAPBridge;

/**
 * Handles one H5 command; CMAPHandlerRegistry maps each command name to its handler. Returns
 * whether the request was handled.
 */
public interface CommandHandler {
    boolean handle(CMAPBridge.CMAPRequest request);
}
