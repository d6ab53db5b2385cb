/*
 * Sends a sensor calibration request made of an operation byte, a device address and an optional
 * user name, and decodes the device's reply into timeout, state and pass fields. The constructor
 * builds the request body once, buildFrame sends it on every call, and parseResponse fills the
 * fields that the operation returns and logs them.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

/**
 * One-shot request: every frame uses writeCommand with requestBytes as the body. -1 in the fields
 * means the device has not reported them.
 */
public class SensorCalibrationStartCommand extends AbstractCalCommand {
    private short mPass;
    private short mTimeOut;
    private byte mState;
    private byte mOperation;

    public SensorCalibrationStartCommand(byte operation, byte[] address, byte[] username) {
        this.writeCommand = DeviceCommand.SENSOR_CALIBRATION_START;
        this.mTimeOut = (short)-1;
        this.mState = (byte)-1;
        this.mPass = (short)-1;
        this.mOperation = operation;
        if(username != null) {
            // With a user name, the body length is 1 plus the address and name lengths: the
            // operation byte, then the address from index 1, then the name copied from index 4
            // onward.
            this.requestBytes = new byte[1 + address.length + username.length];
            this.requestBytes[0] = operation;
            System.arraycopy(address, 0, this.requestBytes, 1, address.length);
            System.arraycopy(username, 0, this.requestBytes, 4, username.length);
        } else {
            // Without a user name, the body is just the operation byte followed by the address.
            this.requestBytes = new byte[1 + address.length];
            this.requestBytes[0] = operation;
            System.arraycopy(address, 0, this.requestBytes, 1, address.length);
        }

    }

    @Override
    public CommandFrame buildFrame(boolean isGetParamsReq) {
        // The isGetParamsReq flag is ignored, since only writeCommand is set.
        return new CommandFrame(this.writeCommand.getCmdValue(), this.requestBytes, this.writeCommand.getCmdVer());
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        byte[] devCmd = ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        DeviceCommand command = DeviceCommand.fromValue(devCmd, true);
        if(command.getCmdIndex() == this.writeCommand.getCmdIndex()) {
            this.params.clear();
            // Operations 0 and 3 answer with a timeout; the others with a state byte and a pass value.
            if(this.mOperation != 3 && this.mOperation != 0) {
                this.mState = data[CommandFrame.TAIL_SIZE];
                // The pass value is the two bytes after the state byte.
                this.mPass = ByteUtils.bytesToShort(data, CommandFrame.TAIL_SIZE+1, false);
            } else {
                this.mTimeOut = ByteUtils.bytesToShort(data, CommandFrame.TAIL_SIZE, false);
            }

            Log.print(Log.LogLevel.ERROR, "mtag", "parseCMD: mOperation = " + mOperation + " mTimeOut = " + mTimeOut + " mState = " + mState + " mPass = " + mPass);

            this.state = SensorState.GET_SUCCESS;
        } else {
            // Any other response command leaves the reported fields unchanged and only clears
            // params.
            this.changed = false;
            this.params.clear();

            this.state = SensorState.SET_SUCCESS;
        }

        return this.state;
    }

    public byte getOperation() {
        return mOperation;
    }

    public byte getState() {
        return mState;
    }

    public short getTimeOut() {
        return mTimeOut;
    }
}
