/*
 * Passes the socket index and two command codes to the base constructor. parseCmdIndex hands the
 * whole frame to fromValue, whereas the other commands first cut out the command bytes.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.device.command.SocketInfoCommand;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;

public class MsgCommand extends SocketInfoCommand {
    public MsgCommand(byte socketIndex) {
        super(socketIndex, CommandCode.MSG_COMMAND_GET,//write
                CommandCode.MSG_COMMAND_SET);//read
    }

    @Override
    public int parseCmdIndex(byte[] data) {
        return CommandCode.fromValue(data, true).getCmdIndex();
    }
}
