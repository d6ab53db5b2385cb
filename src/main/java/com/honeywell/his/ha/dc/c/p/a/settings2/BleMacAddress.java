/*
 * Reads the device's Bluetooth MAC address as text and has no write path of its own. parseResponse
 * stores the reply's 12-byte field as both macAddress and the params entry. requestRefresh marks
 * the command changed and makes later buildFrame calls wait two seconds before building the same
 * get request.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;

public class BleMacAddress extends AbstractCalCommand {

    private String macAddress;

    /**
     * Nothing in this class resets it, so once requestRefresh runs, every later buildFrame call
     * pauses.
     */
    private boolean refreshRequested;

    public BleMacAddress() {
        refreshRequested = false;
        writeCommand = CommandCode.BLE_MAC_GET;
    }

    @Override
    public CommandFrame buildFrame(boolean fromDevice) {

        if (refreshRequested) {
            try {
                // Blocks the calling thread for 2000 ms; an interrupt ends the wait early and the
                // frame is still built.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
        }
        return new CommandFrame(writeCommand.getCmdValue(), this.requestBytes, writeCommand.getCmdVer());
    }

    @Override
    public SensorState parseResponse(byte[] deviceBytes) {
        byte[] cmdBytes = ByteUtils.subBytes(deviceBytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode cmd = CommandCode.fromValue(cmdBytes, true);
        if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // Takes 12 bytes starting at TAIL_SIZE and decodes them with the platform default
            // charset.
            byte[] macBytes = ByteUtils.subBytes(deviceBytes, CommandFrame.TAIL_SIZE, 12);
            params.add(new String(macBytes));
            macAddress = new String(macBytes);
            this.changed = false;
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            params.clear();
            // Relies on macAddress having been set by an earlier read reply.
            params.add(new String(macAddress));
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void requestRefresh() {
        refreshRequested = true;
        this.changed = true;
    }
}
