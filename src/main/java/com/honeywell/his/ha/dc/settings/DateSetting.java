/*
 * Requests a stored date from the device and turns the reply into a display string plus a validity
 * flag in params. The constructor chooses between two date commands and fixes a one-byte request;
 * buildFrame always sends that request, and parseResponse decodes only replies whose command
 * matches.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

public class DateSetting extends AbstractCalCommand {

    /**
     * isLocal true selects CAL_DATE and false selects BUMP_DATE; the cast keeps only the low 8
     * bits of statusByte.
     */
    public DateSetting(int statusByte, boolean isLocal) {
        if (isLocal) {
            writeCommand = CommandCode.CAL_DATE;
        } else {
            writeCommand = CommandCode.BUMP_DATE;
        }
        requestBytes = new byte[]{(byte) statusByte};
    }

    /**
     * Pads values below 10 with one leading zero, e.g. 7 gives "07" while 12 stays "12".
     */
    private String formatTwoDigits(int val) {
        String numStr;
        if (val < 10) {
            numStr = "0" + val;
        } else {
            numStr = String.valueOf(val);
        }
        return numStr;
    }

    @Override
    public CommandFrame buildFrame(boolean isPolling) {
        return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
    }

    @Override
    public SensorState parseResponse(byte[] response) {

        int addr;
        String formattedDateTime;
        boolean dateValid;

        byte[] cmdArr = ByteUtils.subBytes(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        boolean addressMatched = CommandCode.fromValue(cmdArr, true).getCmdIndex() == this.writeCommand.getCmdIndex();

        if (addressMatched) {
            params.clear();
            addr = CommandFrame.TAIL_SIZE;
            // The byte at TAIL_SIZE itself is skipped; year, month, day, hour and minute follow in
            // the next five bytes, each read as a signed byte.
            int year = response[addr + 1];
            byte month = response[addr + 2];
            int day = response[addr + 3];
            int hour = response[addr + 4];
            int min = response[addr + 5];

            // A zero month or day yields "N/A". Otherwise, e.g. hour 9, minute 5, month 3, day 7
            // and year 24 give "09:05 ", then DateUtils.monthName(3), then " 07 2024".
            if (month == 0 || day == 0) {
                formattedDateTime = "N/A";
            } else {
                String hourStr = formatTwoDigits(hour);
                String minStr = formatTwoDigits(min);
                String monthStr = DateUtils.monthName(month);
                String dayStr = formatTwoDigits(day);
                String yearStr = String.valueOf(year + 2000);
                String dateStr = hourStr + ":" + minStr + " " + monthStr + " " + dayStr + " " + yearStr;
                formattedDateTime = dateStr;
            }
            params.add(formattedDateTime);

            // dataLen is the length field read at ADDRESS_SIZE minus 6, and the status is the byte
            // at TAIL_SIZE + dataLen - 1; e.g. length 14 gives dataLen 8 and the status at
            // TAIL_SIZE + 7. Only status 0 counts as valid.
            int dataLen = ByteUtils.readLength(response, CommandFrame.ADDRESS_SIZE, false) - (2 + 4);
            int status = response[addr + dataLen - 1];
            if (status != 0) {
                dateValid = false;
            } else {
                dateValid = true;
            }
            // params ends as [date string, Boolean valid].
            params.add(dateValid);
            state = SensorState.GET_SUCCESS;

        } else {
            // Any other command code counts as a write acknowledgement and leaves params as they
            // were.
            changed = false;
            state = SensorState.SET_SUCCESS;
        }

        return state;
    }
}
