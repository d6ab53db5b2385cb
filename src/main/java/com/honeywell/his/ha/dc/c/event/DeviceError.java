package com.honeywell.his.ha.dc.c.event;

import java.io.Serializable;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.sensor.model.LogType;

/**
 * Holds a device, a log type and an error code.
 */
public class DeviceError {


    private BaseDevice device;
    private ErrorCode errorCode;
    private LogType logType;

    /**
     * Instantiates a new Device error.
     *
     * @param device the device
     * @param logType the log type
     * @param command the command
     * @param eventIndex the event index
     * @param errorCode the error code
     */
    public DeviceError(BaseDevice device, LogType logType, Command command, int eventIndex,  ErrorCode errorCode) {
        this.device = device;
        this.errorCode = errorCode;
        this.logType = logType;
    }

    /**
     * Gets device.
     *
     * @return the device
     */
    public BaseDevice getDevice(){
        return device;
    }

    /**
     * Gets error code.
     *
     * @return the error code
     */
    public ErrorCode getErrorCode(){
        return errorCode;
    }

    /**
     * Gets log type.
     *
     * @return the log type
     */
    public LogType getLogType(){
        return logType;
    }

    /**
     * The enum Error code.
     */
    public enum ErrorCode implements Serializable{
        /**
         * Reasons are fixed English strings, not localized resources.
         */
        DEVICE_NOT_READY (0,"The device is not ready. Please check your device and then retry."),
        TIMEOUT (1,"Receive data timeout"),
        FILE_SAVE_ERR (2,"Can not save file to storage"),
        DATA_PARSE_ERR (3,"Failed to parse data"),
        HEADER_OLD_ERR (4,"Header is too old"),
        USER_CANCELLED (5,"User cancelled"),
        SEND_CMD_ERROR (6,"Send cmd error");

        private int mValue;
        private String mReason;

        /**
         * Arguments are only stored; nothing checks that values are unique.
         */
        ErrorCode(int value,  String reason) {
            mReason = reason;
            mValue = value;
        }

        /**
         * Gets reason.
         *
         * @return the reason
         */
        public String getReason() {
            return mReason;
        }

        /**
         * Gets value.
         *
         * @return the value
         */
        public int getValue() {
            return mValue;
        }
    }
}
