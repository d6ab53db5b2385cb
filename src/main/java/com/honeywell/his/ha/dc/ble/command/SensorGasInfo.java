/*
 * Pairs a CommandFrame with an index. The index stays -1 until setCommandAndIndex sets both values
 * together.
 */
package com.honeywell.his.ha.dc.ble.command;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

public class SensorGasInfo {
    private CommandFrame command;
    private int index = -1;

    public CommandFrame getCommand() {
        return command;
    }

    public int getIndex() {
        return index;
    }

    public void setCommandAndIndex(CommandFrame command, int index) {
        this.command = command;
        this.index = index;
    }
}
