/*
 * Contract for a device command: an index, a raw byte payload and a version byte.
 */
package com.honeywell.his.ha.dc.command;

public interface Command {
    int getCmdIndex();

    byte[] getCmdValue();

    byte getCmdVer();
}
