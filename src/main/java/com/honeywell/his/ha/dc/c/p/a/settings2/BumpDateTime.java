/*
 * Reads one sensor's bump-test date and time from the device and turns it into display text. The
 * constructor stores the sensor index as the request body, and buildFrame with true sends it under
 * the get command. parseResponse then copies five byte fields out of the matching reply, so
 * formatDateTime reflects device values only after a successful parse.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

/**
 * 传感器冲击测试的日期和时间
 * 
 * 
 */
public class BumpDateTime extends AbstractCalCommand {

    private byte year;

    private byte month;

    private byte day;

    private byte hour;

    private byte minute;

    public BumpDateTime(int index) {
        this.writeCommand = CommandCode.SENSOR_BUMP_DATA_GET;
        // The index is narrowed to one byte, so values above 255 wrap; for example, 256 becomes 0.
        requestBytes = new byte[]{(byte) index};
    }

    @Override
    public CommandFrame buildFrame(boolean isWriteCmd) {
        if (isWriteCmd) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        byte[] cmdValue = ByteUtils.subBytes(data,
            CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode cmd = CommandCode.fromValue(cmdValue, true);

        // Replies are routed by command index: only one carrying the get command's index fills the
        // fields, and any other frame is treated as a write acknowledgement.
        if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
            // 收到读取命令的响应
            params.clear();
            ByteUtils.getByte(data, CommandFrame.TAIL_SIZE);
            // The date fields start one byte past TAIL_SIZE, in the order year, month, day, hour,
            // minute.
            this.year = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE + 1);
            this.month = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE + 2);
            this.day = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE + 3);
            this.hour = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE + 4);
            this.minute = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE + 5);
            this.state = SensorState.GET_SUCCESS;
        } else {
            // 收到写入命令的响应
            changed = false;
            this.state = SensorState.SET_SUCCESS;
        }

        return this.state;
    }

    public byte getDay() {
        return day;
    }

    public byte getHour() {
        return hour;
    }

    public byte getMinute() {
        return minute;
    }

    public byte getMonth() {
        return month;
    }

    public byte getYear() {
        return year;
    }

    public String formatDateTime() {
        // 各字段均为 0x0b 时视为无有效日期
        if (year == 0x0b && month == 0x0b && day == 0x0b && hour == 0x0b && minute == 0x0b) {
            return "N/A";
        }
        // For year 24, month 3, day 5, hour 9 and minute 7, this yields "9:7 ", then the month
        // name for 3, then " 5 2024". Hour and minute are not zero-padded, and the year is stored
        // as an offset from 2000.
        return String.valueOf(getHour()) + ":" + String.valueOf(getMinute()) + " "
            + DateUtils.getMonthName(getMonth()) + " " + String.valueOf(getDay()) + " "
            + String.valueOf(2000 + getYear());

    }
}
