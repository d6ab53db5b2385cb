/*
 * Queries the calibration record of one sensor, whose index is the single request byte, and keeps
 * its date and time fields for display. parseResponse splits the first body byte into a top bit
 * and a low nibble. It then reads year offset, month, day, hour and minute from the next five
 * bytes. Only the bit and the nibble go into params, and toDisplayString formats the stored fields
 * after a query has been parsed.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;

public class CalibrationDateCommand extends AbstractCalCommand {
    private boolean highBit;
    private byte lowNibble;
    private byte yearOffset;
    private byte month;
    private byte day;
    private byte hour;
    private byte minute;

    public CalibrationDateCommand(int sensorIndex) {
        writeCommand = CommandCode.SENSOR_CALIBRATION_GET;
        requestBytes = new byte[]{(byte) sensorIndex};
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
            byte firstByte = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE);
            // Only bit 7 and bits 0 to 3 of this byte are kept; bits 4 to 6 are not stored.
            highBit = (firstByte & 0x80) > 0;
            lowNibble = (byte)(0x0f & firstByte);
            yearOffset = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE + 1);
            month = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE + 2);
            day = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE + 3);
            hour = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE + 4);
            minute = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE + 5);
            
            // params holds a Boolean followed by a Byte, and nothing else.
            params.add(highBit);
            params.add(lowNibble);
            // FIXME: consider if need more params to be stored.
            state = SensorState.GET_SUCCESS;
        } else {
            // A non-query response re-adds the last parsed bit and nibble unchanged.
            changed = false;
            params.clear();
            params.add(highBit);
            params.add(lowNibble);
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

    public byte getYearOffset() {
        return yearOffset;
    }

    public String toDisplayString(){
        // When all five fields equal 11, the record is shown as N/A instead of a date.
        if(yearOffset == 11 && month == 11 && day == 11 && hour == 11 && minute == 11){
            return "N/A";
        }
        // Example: year offset 23, month 5, day 7, hour 9 and minute 30 give "9:30 ", then the
        // month name, then " 7 2023". Minutes are not zero-padded, so 9:05 shows as "9:5".
        return getHour() + // hour
                ":" + getMinute() + // minute
                " " + DateUtils.getMonthName(getMonth()) + // month
                " " + getDay() + // date
                " " + (2000 + getYearOffset()); // year
    }
}
