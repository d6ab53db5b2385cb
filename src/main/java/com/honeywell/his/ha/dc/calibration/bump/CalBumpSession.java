/*
 * Runs one calibration read or write exchange with a device over its DeviceConnector, with
 * CalBumpCommandManager choosing each command. A start method registers this object as a data
 * listener, starts the manager and sends the first frame. Each onData reply is parsed by the
 * manager and the next selected command is sent, until none remains (success) or a reply or
 * connection error causes a failure. Either way the manager is stopped, the CalBumpListener is
 * told, and the data listener is removed 100 ms later through messageHandler.
 */
package com.honeywell.his.ha.dc.calibration.bump;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.c.p.model.TransferResult;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.Log;

/**
 * CalBump loaded and uploaded management
 *
 */
public class CalBumpSession implements DeviceConnector.DataListener {

    /**
     * Device used to look up the connection through DeviceManager.
     */
    private BaseDevice sensorInfo;
    private CalBumpCommandManager commandManager;
    private DeviceConnector bleConnection;
    private CalBumpListener listener;
    private Context context;

    /**
     * Message 1 removes this object as a data listener; posted 100 ms after each exchange ends.
     */
    private Handler messageHandler = new Handler() {
        // A Handler built with no looper is bound to the looper of the thread that creates this
        // session, so the removal runs on that thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    unregisterListener();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @Description  loaded / upload of callbacks
     */
    public interface CalBumpListener {
        void onSuccess();

        void onError(String error);
    }

    /**
     * @param context  context
     * @param sensorInfo sensorInfo
     */
    public CalBumpSession(Context context, BaseDevice sensorInfo) {
        this.context = context;
        this.sensorInfo = sensorInfo;

        commandManager = new CalBumpCommandManager(context);
        // The connection is looked up here and again at each start, so a start uses the device's
        // current connection.
        bleConnection = DeviceManager.getInstance(context).getController(sensorInfo);
    }

    private void registerListener() {
        bleConnection.addListener(this);
    }

    private void unregisterListener() {
        bleConnection.removeListener(this);
    }

    public CalBumpCommandManager getCommandManager() {
        return commandManager;
    }

    /**
     * @Description  loaded CalBump configuration
     */
    public boolean startDownload(CalBumpListener listener) {
        return startDownloadCalBump(listener, false);
    }

    /**
     * @Description loaded CalBump configuration
     */
    public boolean startDownloadCalBump(CalBumpListener listener, boolean all) {

        this.listener = listener;

        bleConnection = DeviceManager.getInstance(context).getController(sensorInfo);
        Log.log(Log.LogLevel.ERROR, "mtag", "startDownloadCalBump: " + bleConnection);
        if (bleConnection != null) {
            // The listener is added before the first request is sent.
            registerListener();

            // Does nothing if the manager is still busy; the command selected next is then the one
            // from the running exchange.
            commandManager.startGetConfig();

            AbstractCalCommand command = commandManager.selectCurrentCommand();

            if (command != null) {
                // The first frame is always built with true, while later frames pass true only in
                // a read run.
                if (bleConnection.sendRequest(command.buildFrame(true), true)) {
                    return true;
                }

            }
        }

        // Reached only when nothing was sent, so the listener added above is removed at once and
        // false is returned.
        if (bleConnection != null) {
            unregisterListener();
        }


        return false;
    }

    /**
     * @Description upload CalBump configuration
     */
    public boolean startCalBumpSet(CalBumpListener listener) {
        this.listener = listener;

        bleConnection = DeviceManager.getInstance(context).getController(sensorInfo);

        if (bleConnection != null) {
            registerListener();
            // Builds the whole configuration before the first frame, so the manager's setters must
            // be called through getCommandManager beforehand.
            commandManager.startSetConfig();

            AbstractCalCommand command = commandManager.selectCurrentCommand();
            if (command != null) {
                if (bleConnection.sendRequest(command.buildFrame(true), true)) {
                    return true;
                }

            }
        }

        if (bleConnection != null) {
            unregisterListener();
        }

        // Returns false when no request was sent.
        return false;
    }

    /*** Callback interface ********/
    @Override
    public void onData(byte[] message, int length) {

        SensorState result = commandManager.parseResponse(message);
        // GETTING and SETTING count as progress, the same as the two success results.
        if (result == SensorState.GET_SUCCESS || result == SensorState.SET_SUCCESS || result == SensorState.GETTING || result == SensorState.SETTING) {
            if (commandManager.selectCurrentCommand() != null) {
                // Selecting a second time gives the same command object, because nothing changes
                // the state between the two calls.
                AbstractCalCommand command = commandManager.selectCurrentCommand();
                bleConnection.sendRequest(command.buildFrame(commandManager.getMode() == CalBumpCommandManager.TYPE_GET), true);


            } else {
                // Success path: stop the manager, call onFinish, tell the listener, then remove
                // this data listener 100 ms later instead of inside this callback.
                commandManager.stopConfiguration();
                onFinish(true);
                if (listener != null) {
                    listener.onSuccess();
                }
                messageHandler.sendEmptyMessageDelayed(1, 100);

            }
        } else {
            // Any other result ends the run and is reported as a data transfer error.
            Log.log(Log.LogLevel.ERROR, "mtag", "onBleCmdResponseData: 555555");

            commandManager.stopConfiguration();
            onFinish(false);
            if (listener != null) {
                listener.onError(TransferResult.DATA_TRANSFER_ERROR.getReason());
            }
            messageHandler.sendEmptyMessageDelayed(1, 100);
        }

    }

    @Override
    public void onError(DeviceError.ErrorCode errorCode) {

        // Connection errors end the run in the same way, passing the error's reason to the
        // listener.
        commandManager.stopConfiguration();
        onFinish(false);
        if (listener != null) {
            listener.onError(errorCode.getReason());
        }
        messageHandler.sendEmptyMessageDelayed(1, 100);
    }

    /**
     * @Description Open the connection ends, such as logout
     */
    public void onFinish(boolean isSuccess) {

    }

}
