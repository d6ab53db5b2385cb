/*
 * Sends the DC_OPEN and DC_CLOSE actions and reads a one-byte status from the reply. buildFrame
 * chooses the command from isWriting, and parseResponse stores the status in statusCode and as the
 * only entry in params.
 */
package com.honeywell.his.ha.dc.device.raccoon;

import com.honeywell.his.ha.dc.checksum.DeviceCommand;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

/**
 * 开启/关闭DC命令类
 *
 */
public class DcOpenCloseCommand extends AbstractCalCommand {
    private int statusCode;

    public DcOpenCloseCommand() {
        //设置写命令为DC_OPEN
        writeCommand = com.honeywell.his.ha.dc.device.raccoon.DeviceCommand.DC_OPEN;
        //设置读命令为DC_CLOSE
        readCommand = com.honeywell.his.ha.dc.device.raccoon.DeviceCommand.DC_CLOSE;
        //设置接收byte数据长度为25
        requestBytes = new byte[25];
        fillDefaultPayload();
    }

    /**
     * 填充默认命令负载
     */
    private void fillDefaultPayload() {
        // The default payload is the ASCII text "12" followed by 23 ASCII '0' characters, which
        // fills all 25 bytes.
        requestBytes[0] = '1';
        requestBytes[1] = '2';
        for (int i = 2; i < 25; i++) {
            requestBytes[i] = '0';
        }
    }

    @Override
    public CommandFrame buildFrame(boolean isWriting) {

        if (isWriting) {
            DeviceCommand request = DeviceCommand.createActionRequestCMD(writeCommand.getCmdValue(), requestBytes);
            // The ASCII-transfer flag is off here, as it is for the close request.
            request.setParamShouldTransfer2AscBytes(false);
            return request;
        } else {
            DeviceCommand request = DeviceCommand.createActionRequestCMD(readCommand.getCmdValue(), "12".getBytes());
            request.setParamShouldTransfer2AscBytes(false);
            return request;
        }
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        // Byte 17 is sign-extended into the int, so 0xFF reads as -1; every reply is reported as
        // SET_SUCCESS whatever its value.
        statusCode = bytes[17];
        params.clear();
        params.add((byte) statusCode);
        return state = SensorState.SET_SUCCESS;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
