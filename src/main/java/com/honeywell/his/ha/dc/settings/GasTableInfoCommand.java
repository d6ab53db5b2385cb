/*
 * Queries a device for its gas table information and decodes the reply into a part number, serial
 * number, table size and version string, which the getters return. buildFrame sends either the
 * write command with its two zero request bytes or the read command with the inherited payload.
 * parseResponse checks which command code the reply echoes, and it fills the fields only when that
 * code matches the write command.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.util.ByteUtils;

public class GasTableInfoCommand extends AbstractCalCommand {
    private String tableVersion;
    private int tableSize;
    private String partNumber;
    private String serialNumber;

    public GasTableInfoCommand() {
        // The query goes out as the write command, so parseResponse tells a table-info reply from
        // any other reply by comparing against this code.
        writeCommand = CommandCode.GAS_TABLE_INFO_GET;
        requestBytes = new byte[]{0, 0};
    }

    @Override
    public CommandFrame buildFrame(boolean isWrite) {
        if (isWrite) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }
        else {
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public SensorState parseResponse(byte[] buf) {
        // The echoed command code sits in the ADDRESS_SIZE bytes that follow the header.
        CommandCode cmd = CommandCode.fromValue(ByteUtils.subBytes(buf, CommandFrame.HEADER_SIZE,
                CommandFrame.ADDRESS_SIZE), true);
        if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // Offsets from TAIL_SIZE: part number 7 to 18, serial 19 to 30, size from 37,
            // version 49 to 50.
            partNumber = ByteUtils.bytesToString(ByteUtils.subBytes(buf, CommandFrame.TAIL_SIZE + 7, 12));
            serialNumber = ByteUtils.bytesToString(ByteUtils.subBytes(buf, CommandFrame.TAIL_SIZE + 19, 12));
            // The two version bytes are reversed before hex conversion, so a pair read as
            // 0x01,0x02 is rendered from 0x02,0x01.
            byte[] versionBuffer = ByteUtils.subBytes(buf, CommandFrame.TAIL_SIZE + 49, 2);
            // swap the two version bytes
            versionBuffer[0] ^= versionBuffer[1];
            versionBuffer[1] ^= versionBuffer[0];
            versionBuffer[0] ^= versionBuffer[1];
            String tableVersionStr = ByteUtils.bytesToHex(versionBuffer, "", true);
            tableVersion = tableVersionStr;
            Integer size = ByteUtils.bytesToInt(buf, CommandFrame.TAIL_SIZE + 37, true);
            tableSize = size.intValue();
            state = SensorState.GET_SUCCESS;
        }
        else {
            // Any reply carrying another command code counts as an acknowledged write: the
            // pending-change flag is cleared and no field is touched.
            changed = false;
            state = SensorState.SET_SUCCESS;
        }

        return state;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public int getTableSize() {
        return tableSize;
    }

    public String getTableVersion() {
        return tableVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
