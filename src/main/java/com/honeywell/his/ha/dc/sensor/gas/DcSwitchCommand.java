/*
 * Builds a 25-byte request holding a fixed two-byte prefix, this device's id and the app version
 * name, and reads a one-byte result from the reply. The constructor fills the payload once, so
 * later changes to the device id or version name do not reach it. buildFrame sends either the
 * write command with that payload or the read command with a single "1" byte, turning off ASCII
 * conversion of the parameter in both cases. parseResponse stores byte 17 of the reply in params
 * and sets the state to SET_SUCCESS.
 */
package com.honeywell.his.ha.dc.sensor.gas;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.SystemUtil;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;

public class DcSwitchCommand extends AbstractCalCommand {


    public DcSwitchCommand() {
        super();
        this.writeCommand = DeviceCommand.DC_OPEN;
        this.readCommand = DeviceCommand.DC_CLOSE;
        // Layout: bytes 0-1 prefix, 2-12 device id, 13-19 version name, 20-24 left zero, since a
        // new byte array starts zeroed.
        this.requestBytes = new byte[25];
        fillPayload();
    }

    private void fillPayload() {


        this.requestBytes[0] = '1';
        this.requestBytes[1] = '2';

        // A null device id leaves bytes 2-12 zero; getBytes uses the platform default charset.
        String deviceId = SystemUtil.getInstance(MCSApplication.getInstance()).getDeviceId();
        if (deviceId != null) {
            byte[] deviceIdbytes = deviceId.getBytes();
            // Longer ids are cut to 11 bytes. For example, a 15-byte id keeps only its first 11
            // bytes, while a 6-byte id fills bytes 2-7 and leaves 8-12 zero.
            if (deviceIdbytes.length >= 11) {
                System.arraycopy(deviceIdbytes, 0, this.requestBytes, 2, 11);
            } else {
                System.arraycopy(deviceIdbytes, 0, this.requestBytes, 2, deviceIdbytes.length);
            }
        }

        String phoneVersion = SystemUtil.getInstance(MCSApplication.getInstance()).getVersionName();
        // Unlike the device id, the version name has no null check.
        byte[] phoneVersionBytes = phoneVersion.getBytes();
        if (phoneVersionBytes.length >= 7) {
            System.arraycopy(phoneVersionBytes, 0, this.requestBytes, 13, 7);
        } else {
            System.arraycopy(phoneVersionBytes, 0, this.requestBytes, 13, phoneVersionBytes.length);
        }

        this.requestBytes[24] = '\0';

    }

    @Override
    public CommandFrame buildFrame(boolean write) {
        if (write) {
            com.honeywell.his.ha.dc.checksum.DeviceCommand deviceCommand = com.honeywell.his.ha.dc.checksum.DeviceCommand.createActionRequestCMD(writeCommand.getCmdValue(), this.requestBytes);
            deviceCommand.setParamShouldTransfer2AscBytes(false);
            return deviceCommand;
        } else {
            com.honeywell.his.ha.dc.checksum.DeviceCommand deviceCommand = com.honeywell.his.ha.dc.checksum.DeviceCommand.createActionRequestCMD(readCommand.getCmdValue(), "1".getBytes());
            deviceCommand.setParamShouldTransfer2AscBytes(false);
            return deviceCommand;
        }
    }

    @Override
    public SensorState parseResponse(byte[] receiveBytes) {
        // Only index 17 is read, so a reply shorter than 18 bytes throws
        // ArrayIndexOutOfBoundsException. The state becomes SET_SUCCESS whatever the byte holds.
        byte resu = receiveBytes[17];
        params.clear();
        params.add(resu);
        return  this.state = SensorState.SET_SUCCESS;
    }
}
