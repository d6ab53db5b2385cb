package com.honeywell.his.device.command;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;

/**
 * Base class for commands of type DateTime.
 */
public abstract class DateTimeSetting extends AbstractCalCommand {
    /** value of year, counted from 2000 */
    private byte year;

    /** value of month */
    private byte month;

    /** value of day */
    private byte day;

    /** value of hour */
    private byte hour;

    /** value of minute */
    private byte minute;

    /**
     * Constructs an instance of this class.
     */
    public DateTimeSetting(Command writeCommand, int index){
        this.writeCommand = writeCommand;
        // The index byte is the whole body of the frame built with writeCommand.
        this.requestBytes = new byte[]{(byte)index};
    }

    /**
     * Convert the datetime elements into a display-able format.
     * @return Datetime in display-able format.
     */
    public String formatDateTime(){
        // All fields 11 or all fields 0 both show as N/A; any other mix is formatted. Fields print
        // without zero padding and the year is offset by 2000, e.g. hour 9, minute 5 and day 7
        // give "9:5 <month name> 7 <year>".
        if (this.year == 11 && this.month == 11 && this.day == 11 && this.hour == 11 && this.minute == 11)
            return "N/A";
        else if (this.year == 0 && this.month == 0 && this.day == 0 && this.hour == 0 && this.minute == 0)
            return "N/A";
        else
            return this.getHour() + ":" + this.getMinute() + " " + DateUtils.monthName(this.getMonth()) + " " + this.getDay() + " " + (this.getYear() + 2000);
    }

    @Override
    public CommandFrame buildFrame(boolean isWriting) {
        CommandFrame frame;
        if (isWriting)
            frame = new CommandFrame(this.writeCommand.getCmdValue(),
                    this.requestBytes, this.writeCommand.getCmdVer());
        else
            frame = new CommandFrame(this.readCommand.getCmdValue(),
                    this.payload, this.readCommand.getCmdVer());
        return frame;
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        // parse the ACK and determine if this is a GET or SET response
        Command ackCmd = this.buildCommand(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);

        // check if ACK matches Get or Set
        if (ackCmd.getCmdIndex() == this.writeCommand.getCmdIndex()){
            // reset the argument store
            params.clear();

            // the first data byte is read but not used
            ByteUtils.readByte(data, CommandFrame.TAIL_SIZE);

            // capture values
            this.year = ByteUtils.readByte(data, CommandFrame.TAIL_SIZE + 1);
            // The year was read at TAIL_SIZE + 1; the remaining fields follow at +2 to +5 in this
            // order, after one unused leading byte.
            this.month = ByteUtils.readByte(data, CommandFrame.TAIL_SIZE + 2);
            this.day = ByteUtils.readByte(data, CommandFrame.TAIL_SIZE + 3);
            this.hour = ByteUtils.readByte(data, CommandFrame.TAIL_SIZE + 4);
            this.minute = ByteUtils.readByte(data, CommandFrame.TAIL_SIZE + 5);

            // This branch leaves ArgStore empty, so nothing is compared against these fields.
            this.state = SensorState.GET_SUCCESS;
        }else{
            // SET acknowledged, nothing is pending any more
            this.changed = false;

            // A SET acknowledgement does not change the stored date fields.
            this.state = SensorState.SET_SUCCESS;
        }

        return this.state;
    }

    /**
     * Gets the Day value of this setting.
     * @return The Day stored in this setting.
     */
    public byte getDay(){
        return this.day;
    }

    /**
     * Gets the Hour value of this setting.
     * @return The Hour stored in this setting.
     */
    public byte getHour(){
        return this.hour;
    }

    /**
     * Gets the Minute value of this setting.
     * @return The Minute stored in this setting.
     */
    public byte getMinute(){
        return this.minute;
    }

    /**
     * Gets the Month value of this setting.
     * @return The Month stored in this setting.
     */
    public byte getMonth(){
        return this.month;
    }

    /**
     * Gets the Year value of this setting.
     * @return The Year stored in this setting.
     */
    public byte getYear(){
        return this.year;
    }

    /**
     * Decodes the command that a response acknowledges.
     * @param data The command bytes of the response.
     * @param isLenType Flag passed on to the decoder.
     * @return The detected command.
     */
    protected abstract Command buildCommand(byte[] data, boolean isLenType);
}
