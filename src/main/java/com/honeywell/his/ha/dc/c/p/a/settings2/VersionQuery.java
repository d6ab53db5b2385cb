package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.core.state.result.CommandResult;
import com.honeywell.his.ha.dc.data.packet.Packet;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;

/**
 * 协议中索引为 0 的命令（命令由协议管理器动态获取）
 * 
 * 
 */
public class VersionQuery extends AbstractCalCommand {

    @Override
    public Packet buildPacket(boolean isWriteCmd) {
        this.readCommand = ProtocolManager.getInstance(MCSApplication.getInstance())
            .getCmdByIndex(0);
        return new Packet(readCommand.getCmdValue(), payload,
            readCommand.getCmdVer());
    }

    @Override
    public CommandResult parseResponse(byte[] data) {
        byte version = data[Packet.DATA_OFFSET];
        params.clear();
        params.add(version);
        this.state = CommandResult.SET_SUCCESS;
        return this.state;
    }
}
