/*
 * Sends the protocol's command at index 0, which is looked up from ProtocolManager on every
 * buildFrame call, and stores the single byte at TAIL_SIZE of the reply in params[0].
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

/**
 * 协议中索引为 0 的命令（命令由协议管理器动态获取）
 * 
 * 
 */
public class VersionQuery extends AbstractCalCommand {

    @Override
    public CommandFrame buildFrame(boolean isWriteCmd) {
        // isWriteCmd is ignored, so read and write requests build the same frame with the shared
        // payload.
        this.readCommand = ProtocolManager.getInstance(MCSApplication.getInstance())
            .getCmdByIndex(0);
        return new CommandFrame(readCommand.getCmdValue(), payload,
            readCommand.getCmdVer());
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        byte version = data[CommandFrame.TAIL_SIZE];
        params.clear();
        params.add(version);
        this.state = SensorState.SET_SUCCESS;
        return this.state;
    }
}
