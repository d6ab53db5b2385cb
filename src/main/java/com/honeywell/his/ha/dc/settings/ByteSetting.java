/*
 * Sends the protocol command found at index 2 and stores the single byte returned in the reply.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;

public class ByteSetting extends AbstractCalCommand {

    public ByteSetting() {
        // buildFrame looks the command up again, so each frame uses what the protocol manager
        // holds at send time.
        readCommand = ProtocolManager.getInstance(MCSApplication.getInstance()).getCmdByIndex(2);
    }

    @Override
    public CommandFrame buildFrame(boolean isPolling) {
        // isPolling is ignored; every frame carries the same command and the inherited payload.
        readCommand = ProtocolManager.getInstance(MCSApplication.getInstance()).getCmdByIndex(2);
        return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        // Whatever command the reply carries, its byte at offset CommandFrame.TAIL_SIZE replaces
        // params and the result is SET_SUCCESS.
        int pos = CommandFrame.TAIL_SIZE;
        byte currentByte = response[pos];
        params.clear();
        params.add(currentByte);
        state = SensorState.SET_SUCCESS;

        return state;
    }
}
