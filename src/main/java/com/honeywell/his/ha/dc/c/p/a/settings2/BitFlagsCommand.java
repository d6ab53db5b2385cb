/*
 * Reads and writes four on/off flags that the instrument packs into the low four bits of one byte.
 * buildFrame(true) builds a query frame that carries requestBytes. parseResponse unpacks the
 * answer into the four fields and stores the raw byte in params as the baseline. The flag setters
 * and setOptions recompute changed against that baseline, so a query must have been parsed before
 * any of them runs. buildFrame(false) packs the fields into the single payload byte, and a
 * non-query response makes the packed value the new baseline.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;

public class BitFlagsCommand extends AbstractCalCommand {
    private boolean flag0;
    private boolean flag1;
    private boolean flag2;
    private boolean flag3;

    public BitFlagsCommand() {
        readCommand = CommandCode.DATA_TYPE_SET;
        writeCommand = CommandCode.DATA_TYPE_GET;
        payload = new byte[1];
    }

    /**
     * Compares the current fields with the bits of the stored baseline byte. params.get(0) must be
     * a Byte, which both branches of parseResponse leave there.
     */
    private void checkChanged(){
        byte values = (byte) params.get(0);
        boolean flag0 = ((values & 0x1) > 0);
        boolean flag1 = ((values & 0x2) > 0);
        boolean flag2 = ((values & 0x4) > 0);
        boolean flag3 = ((values & 0x8) > 0);
        if(this.flag0 == flag0 && this.flag1 == flag1 && this.flag2 == flag2 && this.flag3 == flag3){
            changed = false;
        } else {
            changed = true;
        }
    }

    /**
     * Bit i holds flag i. For example, flags 0, 2 and 3 set with flag 1 clear give 0x1 | 0x4 | 0x8
     * = 0x0D.
     */
    private byte packFlags(){
        byte values = 0x0;
        if(getFlag0()){
            values |= 0x1;
        }
        if(getFlag1()){
            values |= 0x2;
        }
        if(getFlag2()){
            values |= 0x4;
        }
        if(getFlag3()){
            values |= 0x8;
        }
        return values;
    }

    @Override
    public CommandFrame buildFrame(boolean get) {
        if (get) {
            // A query sends requestBytes as its body; only the write frame carries the packed
            // flags.
            return new CommandFrame(writeCommand.getCmdValue(),
                    requestBytes, writeCommand.getCmdVer());
        }

        // The payload byte is repacked from the fields on every write, so it reflects edits made
        // by the setters and setOptions.
        payload[0] = packFlags();

        return new CommandFrame(readCommand.getCmdValue(),
                payload, readCommand.getCmdVer());

    }

    @Override
    public String[] getOptions() {
        // The entries run from flag0 to flag3, the same order setOptions reads them in.
        return new String[]{
                flag0 ? "1" : "0",
                flag1 ? "1" : "0",
                flag2 ? "1" : "0",
                flag3 ? "1" : "0",
        };
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        // The command code sits in the ADDRESS_SIZE bytes after the header. Its index decides
        // whether this is a query answer or a write acknowledgment.
        int cmdIndex = CommandCode.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE,
                CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
        if(cmdIndex == writeCommand.getCmdIndex()){
            params.clear();
            byte values = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE);
            flag0 = bitAt(values, 0);
            flag1 = bitAt(values, 1);
            flag2 = bitAt(values, 2);
            flag3 = bitAt(values, 3);
            params.add(values);
            state = SensorState.GET_SUCCESS;
        } else {
            // Any other command index is taken as the write acknowledgment. The packed fields
            // become the new baseline, so later checks compare against what was written.
            changed = false;
            params.clear();
            params.add(packFlags());
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    private boolean bitAt(byte values, int i){
        return (values & (0x1 << i)) > 0;
    }

    @Override
    public void setOptions(String[] params) {
        try{
            // Only the value 1 sets a flag, and any other integer clears it. A non-numeric entry
            // stops the sequence here, keeping the flags already assigned and skipping
            // checkChanged.
            flag0 = Integer.parseInt(params[0]) == 1;
            flag1 = Integer.parseInt(params[1]) == 1;
            flag2 = Integer.parseInt(params[2]) == 1;
            flag3 = Integer.parseInt(params[3]) == 1;
            checkChanged();
        }catch (NumberFormatException e){
            // ignore the error
        }
    }

    public boolean getFlag1() {
        return flag1;
    }

    public boolean getFlag2() {
        return flag2;
    }

    public boolean getFlag0() {
        return flag0;
    }

    public boolean getFlag3() {
        return flag3;
    }

    public void setFlag1(boolean flag1) {
        this.flag1 = flag1;
        checkChanged();
    }

    public void setFlag2(boolean flag2) {
        this.flag2 = flag2;
        checkChanged();
    }

    public void setFlag0(boolean flag0) {
        this.flag0 = flag0;
        checkChanged();
    }

    public void setFlag3(boolean flag3) {
        this.flag3 = flag3;
        checkChanged();
    }
}
