/*
 * Keeps the shared state for a BLE firmware upgrader: a device with its cached address, a firmware
 * file path, a progress listener and a handler on the main looper. It also offers helpers that
 * take the file name from the path, turn an int into a 0x00/0xFF byte flag, and turn numeric
 * result codes into readable messages.
 */
package com.honeywell.his.ha.dc.c.h.a.ble.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;

import java.util.UUID;

public abstract class BaseBleUpgrader {
    protected Context context;
    /**
     * Bound to the main looper, so runnables posted through it always run on the UI thread,
     * whatever thread posts them.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        // Client characteristic configuration descriptor
        UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    }

    protected BaseDevice device;
    protected String address;

    /**
     * Callback for upgrade progress: onProgress gets the total file size and the current progress
     * value, and onFinished gets an int result code.
     */
    public interface ProgressListener{
        void onFinished(int error);
        void onProgress(int fileSize,int progress);
    }

    protected ProgressListener listener;
    protected String firmwarePath;

    /**
     * The address is read from the device here and again in setDevice, so the address always
     * belongs to the current device; a null device fails at getAddress.
     */
    public BaseBleUpgrader(Context context,BaseDevice device){
        this.context = context;
        this.device = device;
        this.address = device.getAddress();
    }

    /**
     * Returns the text after the last '/', e.g. "/sdcard/fw/a.bin" gives "a.bin"; a path with no
     * '/' makes lastIndexOf return -1, so the whole path comes back; an empty or null path gives
     * "".
     */
    protected String getFileName(){
        String name = "";
        if(!StringUtil.isEmpty(firmwarePath)){
            name = firmwarePath.substring(firmwarePath.lastIndexOf('/')+1);
        }
        return name;
    }

    public void setDevice(BaseDevice device) {
        this.device = device;
        this.address = device.getAddress();
    }

    public void setFirmwarePath(String firmwarePath){
        this.firmwarePath = firmwarePath;
    }

    /**
     * Any nonzero value gives 0xFF and only zero gives 0x00, e.g. 2 and -1 both give 0xFF.
     */
    protected int toByteValue(int value){
        if(value!=0){
            return 0xFF;
        }else {
            return 0x00;
        }
    }


    /**
     * Codes that are not listed, such as 1 or 4, fall to "Unknown reason.", so the result is never
     * null.
     */
    protected String getErrorMessage(int type){
        String msg = null;
        switch (type){
            case 0:
                msg = "BLE upgrade successful.";
                break;
            case 3:
                msg = "Verify error.";
                break;
            case 5:
                msg = "Image size error.";
                break;
            case 9:
                msg = "Instrument disconnected.";
                break;
            case 10:
                msg = "Download timeout.";
                break;
            case 11:
                msg = "Instrument addresss is invalid.";
                break;
            case 12:
                msg = "Image file path is invalid.";
                break;
            case 13:
                msg = "Read file error.";
                break;
            case 15:
                msg = "Send control command to firmware error.";
                break;
            case 133:
                msg = "User abort.";
                break;
            default:
                msg = "Unknown reason.";
                break;
        }
        return msg;
    }
}
