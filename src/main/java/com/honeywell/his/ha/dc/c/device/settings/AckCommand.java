/*
 * Sends the protocol command at index 1 with the inherited payload and, on reply, stores the byte
 * at TAIL_SIZE as the only param.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

public class AckCommand extends AbstractCalCommand {


    @Override
    public CommandFrame buildFrame(boolean isRead) {
        // Looked up on each build, whatever isRead is.
        readCommand = ProtocolManager.getInstance(MCSApplication.getInstance()).getCmdByIndex(1);
        return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    @Override
    public SensorState parseResponse(byte[] dataBytes) {
        byte result = dataBytes[CommandFrame.TAIL_SIZE];
        params.clear();
        params.add(result);
        // Reported whatever value the result byte holds.
        state = SensorState.SET_SUCCESS;

        return state;
    }

}
