/*
 * Holds an eight-bit mask read from the device and lets callers flip single bits, tracking whether
 * the mask differs from the last confirmed value. A get reply sets the mask and stores it as the
 * baseline at params index 0, and a set acknowledgement makes the current mask the new baseline.
 * setOptions and setBit edit bits and then compare with the baseline through updateChanged, which
 * needs params filled by an earlier parseResponse.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

/**
 * Sensor Log Mask设置
 */

public class SensorLogMask extends AbstractCalCommand {

    private byte bitmask;

    public SensorLogMask() {
        readCommand = CommandCode.SENSOR_LOGMAP_SET;
        writeCommand = CommandCode.SENSOR_LOGMAP_GET;
        payload = new byte[1];

    }

    private void updateChanged(){
        if ((byte) params.get(0) != bitmask) {
            changed = true;
        } else {
            changed = false;
        }
    }

    @Override
    public CommandFrame buildFrame(boolean isGet) {
        if(isGet)

        {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }else

        {
            payload[0] =bitmask;
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public String[] getOptions() {
        String[] options = new String[1];
        options[0] = String.valueOf(bitmask);
        return options;
    }

    @Override
    public SensorState parseResponse(byte[] dat) {
        //从字节流取命令
        byte[] cmdNum = ByteUtils.subBytes(dat, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode code = CommandCode.fromValue(cmdNum, true);
        if (code.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            bitmask = ByteUtils.getByte(dat, CommandFrame.TAIL_SIZE);
            params.add(bitmask);
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            params.clear();
            params.add(bitmask);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void setOptions(String[] options) {

        try {
            int index;
            boolean maskEnabled;
            // Options come in pairs of bit index and flag, where "1" sets the bit and any other
            // number clears it; for mask 0x01 and options {"2", "1"} the mask becomes 0x05. An odd
            // count or a bad number throws: bits already edited keep their new values, and
            // updateChanged is skipped.
            for (int i = 0; i < options.length; i += 2) {
                index = Integer.parseInt(options[i]);
                maskEnabled = Integer.parseInt(options[i + 1]) == 1;
                byte mask = (byte) (1 << index);
                int mainVal = bitmask & 0x00FF;
                if (maskEnabled) {
                    bitmask = (byte) (mainVal | mask);
                } else {
                    bitmask = (byte) ((~mask) & mainVal);
                }
            }
            updateChanged();
        }catch (Exception e){}

    }

    /**
     * 获取某一个掩码值
     */
    public boolean isBitSet(int index) {
        // Bit 7 works too: the byte widens with its sign, and 0xFFFFFF80 & 0x80 is 128, which is
        // positive.
        return (bitmask & (1 << index)) > 0;
    }

    /**
     * 设置某一个掩码值
     */
    public void setBit(int index, boolean value) {
        int iVal = value?1:0;
        // For index 3 the mask is 0xF7, so bit 3 is cleared and then the new value is shifted into
        // it.
        byte mask = getMaskExcept(index);
        bitmask = (byte) ((bitmask&mask)|(iVal<<index));
        updateChanged();
    }

    private byte getMaskExcept(int index) {
        byte except = 0;
        for (int i=0;i<8;i++) {
            if (i != index) {
                except |= (1 << i);
            }
        }
        return except;
    }

}
