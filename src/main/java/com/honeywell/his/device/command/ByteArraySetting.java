package com.honeywell.his.device.command;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;

/**
 * Base class for commands that parse received bytes from an ack.
 */
public abstract class ByteArraySetting extends CommandSetting {
    /** bytes received from the device */
    private byte[] data;

    /**
     * Constructs an instance of this class.
     */
    public ByteArraySetting(Command writeCommand){
        this.writeCommand = writeCommand;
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
        int ackIndex = this.parseCmdIndex(
                ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE));

        // check if ACK matches Get or Set
        if (ackIndex == this.writeCommand.getCmdIndex()){
            // reset the argument store
            params.clear();

            // find index for end-of-data
            int i, indexEnd = -1;

            // scan through the bytes for terminator
            for (i = 0; i < data.length; i++){
                // The scan starts at index 0, so the first '}' anywhere in the frame, header
                // included, ends the data. The copy length passed below is indexEnd - 9, e.g. '}'
                // at index 20 gives 11.
                if (data[i] == '}'){
                    indexEnd = i;
                    break;
                }
            }

            // copy data bytes from buffer
            this.data = ByteUtils.subBytes(data,
                    CommandFrame.TAIL_SIZE, indexEnd - 9);

            // save data to temp store
            params.add(this.data);

            // update state machine
            this.state = SensorState.GET_SUCCESS;
        }else{
            // SET acknowledged, nothing is pending any more
            this.changed = false;

            // Unlike the GET branch, a SET acknowledgement leaves ArgStore and data untouched.
            this.state = SensorState.SET_SUCCESS;
        }

        return this.state;
    }

    /**
     * Gets the data of this setting.
     * @return The data of this setting.
     */
    public byte[] getData(){
        return this.data;
    }

    /**
     * Checks if the data contains the given value.
     * @param value The value to be checked.
     * @return T if the data contains the given value. Otherwise F.
     */
    public boolean containsByte(byte value){
        // Requires a prior GET response, since data is only assigned in parseResponse.
        for (int i = 0; i < this.data.length; i++){
            if (this.data[i] == value)
                return true;
        }

        return false;
    }
}
