/*
 * Gets and sets a 16-bit sensor log interval. Set frames pack the interval into a two-byte payload
 * with ByteUtils.shortToBytes. Get responses decode it from offset TAIL_SIZE and keep it as params
 * entry 0, and setInterval compares against that entry to set changed.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

/**
 * 命令(设置/获取)--传感器日志间隔
 */

public class SensorLogIntervalCommand extends AbstractCalCommand {
    private short interval;    //传感器日志间隔

    public SensorLogIntervalCommand() {
        this.readCommand = CommandCode.SENSOR_LOG_INTERVAL_SET;
        this.writeCommand = CommandCode.SENSOR_LOG_INTERVAL_GET;
        this.payload = new byte[2];
    }

    @Override
    public CommandFrame buildFrame(boolean isGet) {
        if (isGet) {
            return new CommandFrame(this.writeCommand.getCmdValue(), this.requestBytes, this.writeCommand.getCmdVer());
        } else {//Set
            //serializable
            System.arraycopy(ByteUtils.shortToBytes(interval), 0, payload, 0, 2);//pack--payload

            return new CommandFrame(this.readCommand.getCmdValue(), payload, this.readCommand.getCmdVer());
        }
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        byte[] cmdCode = ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode type = CommandCode.fromValue(cmdCode, true);

        // A matching get code means the frame holds the current interval. Any other code is
        // treated as a set acknowledgement, and the interval last sent becomes the baseline.
        if (type.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();

            //deserialize
            interval = ByteUtils.bytesToShort(data, CommandFrame.TAIL_SIZE, false);
            params.add(interval);//0--interval
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            params.clear();
            params.add(interval);//0--interval

            state = SensorState.SET_SUCCESS;
        }

        return state;
    }

    public short getInterval() {
        return interval;
    }

    public void setInterval(short interval) {
        this.interval = interval;

        // Entry 0 must already exist, so a response has to be parsed first. For example, after a
        // parsed 60, setInterval(60) leaves changed false and setInterval(30) makes it true.
        short lastInterval = (short) params.get(0);
        if (lastInterval != interval) {
            changed = true;
        } else {
            changed = false;
        }
    }
}
