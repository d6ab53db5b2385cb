/*
 * Base for OTA updaters. It keeps the target device, its address and the image, and shares status
 * codes, timing constants and a status-to-message mapping with subclasses. Subclasses implement
 * begin() to start an update and onUpdateError() to abort one.
 */
package com.honeywell.his.ha.dc.ota3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.honeywell.his.ha.dc.app.bletool.BleToolDevice;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.h.a.ble.upgrade.BaseBleUpgrader;

import java.util.UUID;

public abstract class OtaUpdateBase {
    /**
     * In milliseconds, like the durations below. BleOtaUpdater waits this long before the abort
     * command.
     */
    protected static final int INTERVAL = 500;

    protected static final int UPDATE_STATUS_IDLE = 0;
    /**
     * SEND_HEAD is the entry state set by begin(). IDLE is where BleOtaUpdater rests after
     * success, error or stop.
     */
    protected static final int UPDATE_STATUS_SEND_HEAD = 3;
    protected static final int UPDATE_STATUS_PROGRESS = 4;
    protected static final int UPDATE_STATUS_SEND_BODY = 5;
    protected static final int UPDATE_STATUS_VERIFY = 6;
    protected static final int UPDATE_STATUS_ABORTING = 8;
    protected static final int UPDATE_STATUS_FAILED = 9;
    protected static final int UPDATE_STATUS_SUCCESS = 12;
    protected static final int UPDATE_STATUS_ERROR = -1;

    protected Context context;
    protected BleToolDevice bleDevice;
    protected OtaImage image;

    protected String deviceAddress;
    protected String updateTag;

    protected byte[] imageBytes;

    /**
     * Nonzero, so passing it as sendNextPackage's offset resends the current package instead of
     * advancing.
     */
    protected static final int START_UPDATE_JOB = 1;

    /**
     * Delays in milliseconds. 3000 ms delays the end command after the last body package. 4000 ms
     * is each write's acknowledgement timeout and the pause before body sending.
     */
    protected static final int OTA_WRITE_COMMAND_DURATION_LONGER = 3000;
    protected static final int OTA_WRITE_COMMAND_DURATION = 4000;

    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    protected BaseBleUpgrader.ProgressListener connectionListener;

    /**
     * Standard Bluetooth Client Characteristic Configuration descriptor UUID, 0x2902.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public OtaUpdateBase(Context context, BleToolDevice device) {
        this.context = context;
        bleDevice = device;
        // Captured once, so later reassignments of bleDevice do not change it.
        deviceAddress = device.getAddress();
    }

    /**
     * Any nonzero value maps to 255 and zero maps to 0; for example, 7 gives 255.
     */
    protected int toStatusByte(int value) {
        return value != 0 ? 255 : 0;
    }

    public abstract void begin(OtaImage image, BaseDevice device);

    /**
     * Maps a status code to a fixed English message. Code 0 is the success text that BleOtaUpdater
     * posts, and any unlisted code yields Unknown reason.
     */
    protected String getErrorMessage(int status) {
        String message;

        switch (status) {
            case 0:
                message = "BLE upgrade successful.";
                break;

            case 13:
                message = "Read file error.";
                break;

            case 12:
                message = "Image file path is invalid.";
                break;

            case 11:
                message = "Instrument addresss is invalid.";
                break;

            case 9:
                message = "Instrument disconnected.";
                break;

            case 15:
                message = "Send control command to firmware error.";
                break;

            case 133:
                message = "User abort.";
                break;

            case 5:
                message = "Image size error.";
                break;

            case 3:
                message = "Verify error.";
                break;

            case 10:
                message = "Download timeout.";
                break;

            default:
                message = "Unknown reason.";
                break;
        }

        return message;
    }

    /**
     * Aborts a running update. BleOtaUpdater marks itself failed and reports an error.
     */
    public abstract void onUpdateError();
}
