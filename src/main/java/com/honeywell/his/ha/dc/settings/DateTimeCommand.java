/*
 * Fetches a stored date and time record for an index from the sensor and formats it for display.
 * buildFrame(true) sends the GET code with the index byte. parseResponse unpacks six byte fields
 * from a GET reply, and toDisplayString turns them into text.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

public class DateTimeCommand extends AbstractCalCommand {
    private byte year, month, day, hour, minute, second;

    public DateTimeCommand(int index) {
        super();
        writeCommand = CommandCode.SENSOR_BUMP_DATA_GET;
        this.requestBytes = new byte[]{(byte) index};
    }

    /**
     * Empty input gives an empty string, and any length other than two gets one leading zero, so
     * "7" becomes "07".
     */
    private String padTwoDigits(String digits) {
        if (StringUtil.isEmpty(digits))
            return "";
        if (digits.length() != 2) {
            return "0" + digits;
        }
        return digits;
    }

    public String toDisplayString() {
        // Fields are signed bytes, so a raw device byte of 128 or more reads as negative and, like
        // any other field outside these ranges, yields "N/A".
        if (year < 0 || month < 1 || month > 12 || day < 1 || day > 31 || hour < 0
                || hour > 24 || minute < 0 || minute > 59 || second < 0 || second > 59) {
            return "N/A";
        }
        // Example: year 23, month 5, day 7 and 9:05:00 give "09:05:00", then the month name from
        // DateUtils, "07" and "2023".
        String timeStr = padTwoDigits(String.valueOf(getHour())) + ":"
                + padTwoDigits(String.valueOf(getMinute())) + ":"
                + padTwoDigits(String.valueOf(getSecond()));
        // The year is stored as an offset from 2000
        String dateStr = DateUtils.getMonthName(getMonth()) + " "
                + padTwoDigits(String.valueOf(getDay())) + " "
                + String.valueOf(getYear() + 2000);
        return timeStr + " " + dateStr;
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        CommandCode cmdCode = CommandCode.fromValue(ByteUtils.subBytes(response,
                CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (cmdCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // The byte at TAIL_SIZE is read but not kept; the six fields follow in year, month,
            // day, hour, minute, second order.
            ByteUtils.getByte(response, CommandFrame.TAIL_SIZE);
            year = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE + 1);
            month = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE + 2);
            day = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE + 3);
            hour = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE + 4);
            minute = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE + 5);
            second = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE + 6);

            state = SensorState.GET_SUCCESS;

        } else {
            // Any other reply is treated as a confirmed set, and the stored fields stay as they
            // were.
            changed = false;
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

    @Override
    public CommandFrame buildFrame(boolean isGetOrSet) {
        if (isGetOrSet) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

}
