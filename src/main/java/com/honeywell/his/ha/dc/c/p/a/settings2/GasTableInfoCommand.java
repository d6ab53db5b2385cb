/*
 * Queries the gas table entry with a two-byte zero request and extracts two 12-byte names, a gas
 * name and a gas id from fixed offsets of the response. How the gas name is read depends on the
 * byte just before TAIL_SIZE. A value of 1 selects a two-byte number rendered in decimal; anything
 * else selects two bytes rendered by formatBytes after swapping them. Results are kept only in
 * fields, never in params.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;

public class GasTableInfoCommand extends AbstractCalCommand {
    private String gasName;
    private String firstName;
    private String secondName;
    private int gasId;

    public GasTableInfoCommand() {
        writeCommand = CommandCode.GAS_TABLE_INFO_GET;
        requestBytes = new byte[]{0,0};
    }

    @Override
    public CommandFrame buildFrame(boolean get) {
        if(get){
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes,
                    writeCommand.getCmdVer());
        }
        return new CommandFrame(readCommand.getCmdValue(), payload,
                readCommand.getCmdVer());
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        int cmdIndex = CommandCode.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE,
                CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
        if(cmdIndex == writeCommand.getCmdIndex()){
            params.clear();
            // gas name
            byte[] firstName = ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE + 7, 12);
            this.firstName = ByteUtils.bytesToString(firstName);
            byte[] secondName = ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE + 19, 12);
            this.secondName = ByteUtils.bytesToString(secondName);
            int offset = CommandFrame.TAIL_SIZE;
            // A value of 1 reads the short at TAIL_SIZE + 35; otherwise the two bytes at TAIL_SIZE
            // + 49 are used.
            if(data[offset - 1] == 1){
                offset += 35;
                gasName = String.valueOf(ByteUtils.bytesToShort(data, offset, true));
            } else {
                offset += 49;
                byte[] shortName = ByteUtils.subBytes(data, offset, 2);
                // swap the two bytes
                shortName[0] = (byte)(shortName[0] ^ shortName[1]);
                shortName[1] = (byte)(shortName[0] ^ shortName[1]);
                shortName[0] = (byte)(shortName[0] ^ shortName[1]);
                gasName = ByteUtils.formatBytes(shortName, "", true);
            }
            // gas id
            gasId = ByteUtils.bytesToShort(data, CommandFrame.TAIL_SIZE + 37, true);
            state = SensorState.GET_SUCCESS;
        } else {
            // A non-query response only clears changed; no fields are touched.
            changed = false;
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    public int getGasId() {
        return gasId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getSecondName() {
        return secondName;
    }

    public String getGasName() {
        return gasName;
    }
}
