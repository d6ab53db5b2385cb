/*
 * Reads one calibration record from a device, addressed by the index given to the constructor, and
 * decodes a flag byte plus six date-time bytes from the reply. parseResponse keeps the enabled bit
 * and record number in params and the date-time parts in fields. formatDateTime renders those
 * fields as text, or N/A when any part is out of range. The constructor fills requestBytes and
 * writeCommand, which buildFrame(true) uses for the query.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

public class SensorCalibrationSetting extends AbstractCalCommand {


    private boolean valid; //valid启用标志位
    private byte index; // 校准的序号
    /**
     * Stored as an offset from 2000; formatDateTime adds 2000 and rejects negative bytes, so shown
     * years run from 2000 to 2127.
     */
    private byte year; //年
    private byte month; // 月
    private byte day; //日
    private byte hour;  // 时
    private byte minute; // 分
    private byte second; //秒


    public SensorCalibrationSetting(int index) {
        this.writeCommand = CommandCode.SENSOR_CALIBRATION_GET;
        // The record number goes out as a single byte; the index field is set only from the
        // reply's flag byte.
        requestBytes = new byte[]{(byte) index};
    }

    private String normalizeTime(String str) {
        if (StringUtil.isEmpty(str)) {
            return "";
        }
        // Pads one-digit values, so "7" becomes "07"; formatDateTime passes only range-checked
        // parts of at most two digits.
        if (str.length() != 2) {
            str = "0" + str;
        }
        return str;
    }

    public String formatDateTime() {
        // Accepted ranges: year byte not negative, month 1 to 12, day 1 to 31, hour 0 to 24,
        // minute and second 0 to 59; anything else gives N/A.
        if (year < 0 || month < 1 || month > 12 || day < 1 || day > 31 || hour < 0 || hour > 24 || minute < 0 || minute > 59 || second < 0 || second > 59) {
            return "N/A";
        }
        // Example: year 24, month 3, day 7, hour 9, minute 5, second 30 gives "09:05:30 ", then
        // the month text from DateUtils.formatMonth, then " 07 2024".
        return normalizeTime(String.valueOf(getHour())) + ":"
                + normalizeTime(String.valueOf(getMinute())) + ":"
                + normalizeTime(String.valueOf(getSecond())) + " "
                + DateUtils.formatMonth(getMonth()) + " "
                + normalizeTime(String.valueOf(getDay())) + " "
                + String.valueOf(getYear() + 2000);
    }

    @Override
    public CommandFrame buildFrame(boolean rawBytes) {
        if (rawBytes) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public SensorState parseResponse(byte[] rawBytes) {
        CommandCode commandCode = CommandCode.fromValue(ByteUtils.subBytes(rawBytes,
                CommandFrame.HEADER_SIZE,
                CommandFrame.ADDRESS_SIZE), true);
        if (commandCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            byte flag = ByteUtils.readByte(rawBytes, CommandFrame.TAIL_SIZE);
            // Bit 7 of the flag is the enabled flag and the low four bits the record number, so
            // 0x83 gives valid true and index 3; masking keeps only bit 7 after the byte is
            // sign-extended, so negative bytes test correctly.
            valid = (flag & 0x80) > 0;
            index = (byte) (flag & 0x0F);
            // The six bytes after the flag hold year, month, day, hour, minute and second, in that
            // order.
            byte year = ByteUtils.readByte(rawBytes, CommandFrame.TAIL_SIZE + 1);
            byte month = ByteUtils.readByte(rawBytes, CommandFrame.TAIL_SIZE + 2);
            byte day = ByteUtils.readByte(rawBytes, CommandFrame.TAIL_SIZE + 3);
            byte hour = ByteUtils.readByte(rawBytes, CommandFrame.TAIL_SIZE + 4);
            byte minute = ByteUtils.readByte(rawBytes, CommandFrame.TAIL_SIZE + 5);
            byte second = ByteUtils.readByte(rawBytes, CommandFrame.TAIL_SIZE + 6);
            this.year = year;
            this.month = month;
            this.day = day;
            this.hour = hour;
            this.minute = minute;
            this.second = second;
            params.add(valid);
            params.add(index);
            state = SensorState.GET_SUCCESS;
        } else {
            // Any other reply command is taken as a set acknowledgement, and the last decoded flag
            // values are reported again.
            changed = false;
            params.clear();
            params.add(valid);
            params.add(index);
            state = SensorState.SET_SUCCESS;
        }
        return state;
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

    public byte getSecond() {
        return second;
    }

    public byte getYear() {
        return year;
    }
}
