/*
 * Reads or writes one custom gas definition, with a GasConfig as the working copy. A read sends a
 * gas index and a page number and repeats until a reply flags the last page, then parses the data
 * into gasConfig and a snapshot in params. A write sends 133 packed bytes of gasConfig, and the
 * acknowledgement replaces the snapshot. getChangedItems compares gasConfig with that snapshot, so
 * a read must finish before it is called.
 */
package com.honeywell.his.ha.dc.c.d.device;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.c.p.model.GasInfo;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import java.util.List;

public class GasCustomRequest extends AbstractCalCommand {


    private byte gasIndex;
    private short nextIndex = 0;
    /**
     * Holds the edited values; params.get(0) holds the device values from the last completed read
     * or write.
     */
    private GasConfig gasConfig = new GasConfig();

    public GasCustomRequest() {
        super();
        this.readCommand = CommandType.CUSTOM_GAS_SET;
        this.writeCommand = CommandType.CUSTOM_GAS_GET;
        requestBytes = new byte[3];
        payload = new byte[133];
    }

    @Override
    public CommandFrame buildFrame(boolean write) {
        // The write flag selects the paged index request sent with writeCommand, and false selects
        // the 133-byte package sent with readCommand.
        if (write) {
            requestBytes[0] = gasIndex;
            System.arraycopy(ByteUtils.shortToByteArray(nextIndex), 0, requestBytes, 1, 2);
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            // getPackageBytes must return at least 133 bytes, or arraycopy throws.
            System.arraycopy(gasConfig.getPackageBytes(), 0, payload, 0, 133);
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        // Requires params to be non-empty with a GasConfig first; both parseResponse branches
        // store a GasConfig there.
        gasConfig.getChanges(items, (GasConfig) params.get(0));
        for (int i = 0; i < items.size(); i++) {
            Object[] objects = {items.get(i).getTag()};
            itemTags.add(objects);
        }
        return items;
    }

    @Override
    public SensorState parseResponse(byte[] response) {

        // The command decoded from the reply decides the branch: a match with writeCommand is a
        // paged read reply, and anything else is taken as the acknowledgement of a package send.
        if (CommandType.fromValue(ByteUtils.subBytes(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex() == writeCommand.getCmdIndex()) {
            int size = ByteUtils.readShort(response, CommandFrame.CMD_SIZE, false) - 10;
            // A flag of 1 marks the last page; the data starts four bytes after TAIL_SIZE and runs
            // for the frame length minus 10.
            if (ByteUtils.readByte(response, CommandFrame.TAIL_SIZE + 1) == 1) {
                params.clear();
                GasConfig dev = new GasConfig();
                dev.setGasIndex(gasIndex);
                // The same bytes are parsed twice so that the baseline in params and the editable
                // gasConfig are separate objects.
                dev.parserData(ByteUtils.subBytes(response, CommandFrame.TAIL_SIZE + 4, size));
                params.add(dev);
                gasConfig.parserData(ByteUtils.subBytes(response, CommandFrame.TAIL_SIZE + 4, size));
                gasConfig.setGasIndex(gasIndex);
                state = SensorState.GET_SUCCESS;
                nextIndex = 0;
            } else {
                nextIndex++;
                state = SensorState.GETTING;
            }
        } else {
            // After a set, params becomes a copy of the values just sent, so later getChangedItems
            // calls report only edits made after it.
            changed = false;
            params.clear();
            GasInfo dev = new GasConfig();
            dev.setGasName(gasConfig.getGasName());
            dev.setFomula(gasConfig.getFomula());
            dev.setGasNumber(gasConfig.getGasNumber());
            dev.setMW(gasConfig.getMW());
            dev.setCF98(gasConfig.getCF98());
            dev.setCF106(gasConfig.getCF106());
            dev.setCF117(gasConfig.getCF117());
            dev.setCFLel(gasConfig.getCFLEL());
            dev.setMinRAELEL(gasConfig.getMinRAELEL());
            dev.setHighAlarm(gasConfig.getHighAlarm());
            dev.setLowAlarm(gasConfig.getLowAlarm());
            dev.setTWAAlarm(gasConfig.getTWAAlarm());
            dev.setSTELAlarm(gasConfig.getSTELAlarm());
            dev.setSpan(gasConfig.getSpan());
            params.add(dev);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    public GasConfig getGasConfig() {
        return gasConfig;
    }

    public void setGasIndex(byte gasIndex) {
        this.gasIndex = gasIndex;
    }
}
