/*
 * Reads and writes the radio power on/off flag for a given power level. The level set by
 * setPowerLevel is sent in both read and write frames, and a write also sends 1 or 0 for powerOn.
 * A GET reply stores the flag in powerOn and in params. setPowerOn compares against params to set
 * changed, and revertItem restores the device value.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

public class RadioPowerCommand extends AbstractCalCommand {
    /**
     * Level byte sent first in every frame; it does not affect changed.
     */
    protected byte powerLevel = 0x00;
    protected boolean powerOn;


    public RadioPowerCommand() {
        writeCommand = DeviceCommand.RADIO_POWER_GET;
        readCommand = DeviceCommand.RADIO_POWER_SET;
        requestBytes = new byte[1];
        payload = new byte[2];

    }

    //----------------------------------------------------------------------------

    @Override
    public CommandFrame buildFrame(boolean isRead) {
        CommandFrame frame;
        if (isRead) {
            requestBytes[0] = powerLevel;
            frame = new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            payload[0] = powerLevel;
            payload[1] = (byte) (powerOn ? 1 : 0);
            frame = new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
        return frame;
    }


    @Override
    public SensorState parseResponse(byte[] dataBytes) {
        byte[] commandBytes = ByteUtils.subBytes(dataBytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        DeviceCommand command = DeviceCommand.fromValue(commandBytes, true);
        if (command.getCmdIndex() == writeCommand.getCmdIndex()) {

            params.clear();

            // The byte is signed, so only values 1 to 127 count as on; 0 and bytes 0x80 to 0xFF
            // read as off.
            powerOn = ByteUtils.readByte(dataBytes, CommandFrame.TAIL_SIZE) > 0;
            params.add(powerOn);
            state = SensorState.GET_SUCCESS;

        } else {
            //设置命令
            changed = false;

            params.clear();

            // update command
            params.add(powerOn);

            state = SensorState.SET_SUCCESS;
        }

        return state;
    }


    @Override
    public void revertItem(int i) {


        // Ignores i; the single flag is reverted to the device value.
        boolean val = (boolean) params.get(0);
        setPowerOn(val);

    }

    //==============================================================================

    public boolean getPowerOn() {
        return powerOn;
    }

    /**
     * Set power level.
     */
    public void setPowerLevel(byte level) {
        this.powerLevel = level;
    }


    public void setPowerOn(boolean isOn) {
        this.powerOn = isOn;

        // Requires params to hold the device flag, which parseResponse adds as a Boolean on each
        // get or set reply.
        boolean old = (boolean) params.get(0);
        boolean isModified = this.powerOn != old;

        changed = isModified;
    }


}
