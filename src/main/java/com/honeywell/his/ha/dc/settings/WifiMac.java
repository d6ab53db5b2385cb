/*
 * Reads the WiFi MAC text from the device. It only sets a get command code. parseResponse decodes
 * a GET reply into both params and the macAddress cache. Any other reply is answered from that
 * cache.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

public class WifiMac extends AbstractCalCommand {
    private String macAddress;

    public WifiMac() {
        writeCommand = CommandCode.WIFI_MAC_GET;
    }

    @Override
    public CommandFrame buildFrame(boolean isReadCommand) {
        if (isReadCommand) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public SensorState parseResponse(byte[] recvBytes) {
        byte[] cmdValue;
        cmdValue = ByteUtils.subBytes(recvBytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        if (CommandCode.fromValue(cmdValue, true).getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // Takes 12 bytes starting at offset TAIL_SIZE and turns them into a String with the
            // platform default charset.
            byte[] macArray = ByteUtils.subBytes(recvBytes, CommandFrame.TAIL_SIZE, 12);
            params.add(new String(macArray));
            macAddress = new String(macArray);
            state = SensorState.GET_SUCCESS;
        } else {
            // This branch reports the MAC from an earlier GET response, if one has arrived.
            changed = false;
            params.clear();
            if (macAddress != null) {
                // If no GET reply has arrived yet, macAddress is still null and params is left
                // empty.
                params.add(new String(macAddress));
            }
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }
}
