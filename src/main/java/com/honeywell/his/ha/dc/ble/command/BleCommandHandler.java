/*
 * Sends text commands to one device through its DeviceManager connector and relays the replies as
 * notifications. The constructor registers this object as the connector's data listener, and close
 * removes it. Each reply reaches onData, which updates the timing counter and, if the latest
 * command asked for it, sends the bytes as hex under sbc_ble_responseCmd.
 */
package com.honeywell.his.ha.dc.ble.command;

import android.content.Context;

import com.getcapacitor.JSObject;
import com.honeywell.his.ha.dc.cmap.CMAPConnector;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.Date;

public class BleCommandHandler implements DeviceConnector.DataListener  {
    private Context context;
    private BaseDevice device;
    private DeviceConnector connection;
    /**
     * Each sendCommand call overwrites this flag, so it applies to every reply that arrives until
     * the next command.
     */
    private boolean notifyEnabled;
    public Date startTime;
    public int elapsedMillis;

    public BleCommandHandler(Context context, BaseDevice device) {
        this.context = context;
        this.device = device;
        connection = DeviceManager.getInstance(context).getController(device);
        register();
    }

    private void register() {
        connection.addListener(this);
    }

    private void unregister() {
       connection.removeListener(this);
    }

    public void close() {
        unregister();
    }

    public void sendCommand(String cmd, boolean notify ){
        notifyEnabled = notify;
        connection = DeviceManager.getInstance(context).getController(device);
        CalCommandBase command = new CalCommandBase(cmd);
        connection.sendRequest(command, false);
    }

    // Accumulates time since startTime and, if enabled, forwards the response as hex.
    @Override
    public void onData(byte[] data, int len) {
        if (startTime != null) {
            // startTime is never reset here, so replies 100 ms and 250 ms after it add 350 in
            // total.
            elapsedMillis += (new Date().getTime() - startTime.getTime());
        }
        // Only the first len bytes are kept, so a 20-byte buffer with len 5 encodes 5 bytes.
        byte[] realData = new byte[len];
        System.arraycopy(data,0,realData,0,len);
        if(notifyEnabled){
            JSObject responseOfNotify = new JSObject().put("response", ByteUtils.toHex(realData, false));
            CMAPConnector.getInstance().sendNotify("sbc_ble_responseCmd", responseOfNotify);
        }

    }

    @Override
    public void onError(DeviceError.ErrorCode errorCode) {

    }
}
