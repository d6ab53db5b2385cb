package com.honeywell.his.device.command;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

/**
 * Base class to issue device mode commands.
 */
public abstract class ModeSetting extends AbstractCalCommand {
    /**
     * Constructs an instance of this class.
     * it takes the command as the params
     */
    public ModeSetting(Command command){
        this.writeCommand = command;
        this.requestBytes = new byte[1];
        // A mode command is always pending, so it is sent without any comparison against the
        // device.
        this.changed = true;
    }


    @Override
    public CommandFrame buildFrame(boolean isWriting) {
        CommandFrame frame;

        // the same frame is used in both directions
        frame = new CommandFrame(this.writeCommand.getCmdValue(),
                this.requestBytes, this.writeCommand.getCmdVer());
        return frame;
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        // Any response counts as success; its contents are not checked.
        this.state = SensorState.GET_SUCCESS;
        return this.state;
    }

    public void setMode(int mode){
        // Only modes 1, 2, 4 and 5 are written; any other value keeps the previous byte, which is
        // initially 0.
        if (mode == 1)
            this.requestBytes[0] = 1;
        else if (mode == 2)
            this.requestBytes[0] = 2;
        else if (mode == 4)
            this.requestBytes[0] = 4;
        else if (mode == 5)
            this.requestBytes[0] = 5;
    }
}
