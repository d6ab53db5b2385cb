/*
 * Reads and writes a device's radio power switch. buildFrame turns the current state into a get or
 * a set frame. parseResponse decides from the reply's command index whether it answered the get or
 * the set, and refreshes the stored value in params. setRadioPower compares new values against
 * that stored value to keep the changed flag.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

/**
 * 无线网络电源开关设置
 *
 */
public class RadioPowerSetting extends AbstractCalCommand {
    protected boolean radioPower;
    /**
     * Extra byte placed first in both the get request and the set payload; it stays 0 unless
     * setPowerByte is called.
     */
    protected byte powerByte = 0;

    public RadioPowerSetting() {
        readCommand = CommandCode.RADIO_POWER_SET;
        writeCommand = CommandCode.RADIO_POWER_GET;
        requestBytes = new byte[1];
        payload = new byte[2];
    }

    @Override
    public CommandFrame buildFrame(boolean isGetter){
        if(isGetter){
            requestBytes[0] = powerByte;
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }
        // Set payload layout: the power byte, then 1 for on or 0 for off.
        payload[0] = powerByte;
        payload[1] = radioPower?(byte)1:(byte)0;
        return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    @Override
    public SensorState parseResponse(byte[] response){
        // Any reply whose index isn't the get code counts as an acknowledged set: the current
        // radioPower becomes the stored value and changed is cleared.
        if(CommandCode.fromValue(ByteUtils.subBytes(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex() == writeCommand.getCmdIndex()){
            params.clear();
            // Any positive byte reads as on; a negative byte such as 0x80 reads as off.
            radioPower = ByteUtils.byteAt(response, CommandFrame.TAIL_SIZE)>0;
            params.add(radioPower);
            state = SensorState.GET_SUCCESS;
        }else{
            changed = false;
            params.clear();
            params.add(radioPower);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int index){
        setRadioPower((boolean)params.get(0));
    }

    public boolean getRadioPower(){
        return radioPower;
    }
    public void setPowerByte(byte value){
        powerByte = value;
    }
    public void setRadioPower(boolean value){
        radioPower = value;
        // Needs params to hold the stored value at index 0, which parseResponse puts there.
        boolean oldValue = (boolean)params.get(0);
        if(radioPower!=oldValue)changed = true;
        else changed = false;
    }
}
