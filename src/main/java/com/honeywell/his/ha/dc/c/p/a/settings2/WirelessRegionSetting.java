/*
 * Fetches the wireless region as text. buildFrame sends the same get frame whatever isGetter is,
 * and parseResponse pulls the region string out of the reply and keeps it in params.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

/**
 * 读取地区信息
 *
 */
public class WirelessRegionSetting extends AbstractCalCommand {
    private String region;

    /**
     * Only writeCommand is assigned; no set command or payload is prepared.
     */
    public WirelessRegionSetting() {
        writeCommand = CommandCode.WIRELESS_REGION;
    }
    @Override
    public CommandFrame buildFrame(boolean isGetter){
        return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
    }
    @Override
    public SensorState parseResponse(byte[] response){
        if(CommandCode.fromValue(ByteUtils.subBytes(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // Takes 10 bytes starting 6 past the CommandFrame.TAIL_SIZE offset and trims them, so
            // padding spaces around the name are dropped.
            region = ByteUtils.bytesToString(ByteUtils.subBytes(response, CommandFrame.TAIL_SIZE + 6, 10)).trim();
            params.add(region);
            state = SensorState.GET_SUCCESS;
        }else{
            changed = false;
            params.clear();
            params.add(region);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    public String getRegion(){
        return region;
    }
}
