package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.core.state.result.CommandResult;
import com.honeywell.his.ha.dc.data.packet.Packet;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;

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
        receivedBytes = new byte[]{(byte) index};
    }

    @Override
    public Packet buildPacket(boolean isWriteCmd) {
        if (isWriteCmd) {
            return new Packet(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
        } else {
            return new Packet(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public CommandResult parseResponse(byte[] data) {
        int cmdValue = ByteUtils.toInt(data,
            Packet.CMD_OFFSET, Packet.CMD_LENGTH);
        CommandCode cmd = CommandCode.fromValue(cmdValue, true);

        if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
            // 收到读取命令的响应
            params.clear();
            ByteUtils.getByte(data, Packet.DATA_OFFSET);
            this.year = ByteUtils.getByte(data, Packet.DATA_OFFSET + 1);
            this.month = ByteUtils.getByte(data, Packet.DATA_OFFSET + 2);
            this.day = ByteUtils.getByte(data, Packet.DATA_OFFSET + 3);
            this.hour = ByteUtils.getByte(data, Packet.DATA_OFFSET + 4);
            this.minute = ByteUtils.getByte(data, Packet.DATA_OFFSET + 5);
            this.state = CommandResult.GET_SUCCESS;
        } else {
            // 收到写入命令的响应
            changed = false;
            this.state = CommandResult.SET_SUCCESS;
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
        return String.valueOf(getHour()) + ":" + String.valueOf(getMinute()) + " "
            + DateUtils.getMonthName(getMonth()) + " " + String.valueOf(getDay()) + " "
            + String.valueOf(2000 + getYear());

    }
}
