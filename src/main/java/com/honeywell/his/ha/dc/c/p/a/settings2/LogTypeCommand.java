/*
 * Reads and writes two one-byte device settings: a log start type and the action taken when memory
 * fills. Get frames carry the writeCommand code with requestBytes, and set frames carry the
 * readCommand code with the two bytes as payload. parseResponse stores the decoded or just-sent
 * bytes in params at indexes 0 and 1. checkChanged compares the current fields with those entries,
 * so a response must have been parsed before setOptions or either setter runs.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.c.j.settings.LogStartType;
import com.honeywell.his.ha.dc.c.j.settings.MemoryFullAction;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

/**
 * 命令(设置/获取)--日志类型(触发/定时)
 */

public class LogTypeCommand extends AbstractCalCommand {
    private byte primaryCode;//日志类型
    private byte secondaryCode;//存储满了之后的动作

    public LogTypeCommand() {
        this.readCommand = CommandCode.LOG_TYPE_SET;
        this.writeCommand = CommandCode.LOG_TYPE_GET;
        this.payload = new byte[2];
    }

    /**
     * changed is true when either byte differs from its parsed baseline, so setting a byte back to
     * its original value clears changed again.
     */
    private void checkChanged() {
        byte oldPrimaryCode = (byte) params.get(0);
        byte oldSecondaryCode = (byte) params.get(1);
        if (oldPrimaryCode == primaryCode && oldSecondaryCode == secondaryCode) {
            changed = false;
        } else {
            changed = true;
        }
    }

    @Override
    public CommandFrame buildFrame(boolean isGet) {
        if (isGet) {
            return new CommandFrame(this.writeCommand.getCmdValue(), this.requestBytes, this.writeCommand.getCmdVer());
        } else {//Set
            //serializable
            payload[0] = primaryCode;//pack--payload
            payload[1] = secondaryCode;//pack--payload

            return new CommandFrame(this.readCommand.getCmdValue(), payload, this.readCommand.getCmdVer());
        }
    }

    @Override
    public String[] getOptions() {
        //供日志类型修改碎片界面显示
        String[] texts = new String[2];
        // getOptions and setOptions use these enum keys in the same order, start type first and
        // full action second, so the UI can pass back what it was given.
        texts[0] = LogStartType.fromValue(primaryCode).getKey();//StartType
        texts[1] = MemoryFullAction.fromValue(secondaryCode).getKey();//FullAction

        return texts;
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        byte[] cmdCode = ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode type = CommandCode.fromValue(cmdCode, true);

        // A response whose command index matches the get code carries the device's values; any
        // other index is handled as the acknowledgement of a set.
        if (type.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            //deserialize
            int offset = CommandFrame.TAIL_SIZE;
            primaryCode = ByteUtils.getByte(data, offset);
            secondaryCode = ByteUtils.getByte(data, offset + 1);
            params.add(primaryCode);//0--startType
            params.add(secondaryCode);//1--fullAction
            state = SensorState.GET_SUCCESS;
        } else {
            // After a set, the bytes just sent become the new baseline in params, so changed stays
            // false until a field differs again.
            changed = false;
            params.clear();
            params.add(primaryCode);//0--startType
            params.add(secondaryCode);//1--fullAction
            state = SensorState.SET_SUCCESS;
        }

        return state;
    }

    @Override
    public void setOptions(String[] txts) {
        try {
            int i = 0;
            // If a NumberFormatException is thrown, any code already assigned keeps its new value
            // and checkChanged is skipped.
            primaryCode = LogStartType.fromKey(txts[i++]).getByteValue();
            secondaryCode = MemoryFullAction.fromKey(txts[i]).getByteValue();

            checkChanged();
        } catch (NumberFormatException e) {
        }
    }

    public byte getPrimaryCode() {
        return primaryCode;
    }

    public byte getSecondaryCode() {
        return secondaryCode;
    }

    public void setPrimaryCode(byte value) {
        primaryCode = value;
        checkChanged();
    }

    public void setSecondaryCode(byte value) {
        secondaryCode = value;
        checkChanged();
    }
}
