/*
 * Drives one device's configuration transfer over its connection. The constructor builds the
 * command task, the review screen and the UI callback for the device. startDownloadConfiguration
 * and startUpload attach this object as the connection's data listener, prime the task's get or
 * set phase and send the first frame. Each response arrives in onData, which asks the task for the
 * next item and sends its frame, sometimes after that item's delay, until no items remain. Every
 * end path stops the task, reports to the Listener and detaches through a delayed handler message.
 * Each start call replaces the single Listener held.
 */
package com.honeywell.his.ha.dc.c.p.manager;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.ConfigTaskBase;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.c.event.DeviceError.ErrorCode;
import com.honeywell.his.ha.dc.c.p.device.DeviceFactory;
import com.honeywell.his.ha.dc.c.p.model.TransferResult;
import com.honeywell.his.ha.dc.configurator.BaseConfigurator;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *
 * 设备配置控制器
 *
 * DeviceConfigController
 *
 */
public class DeviceConfigController implements DeviceConnector.DataListener {

    /**
     * Produced by DeviceFactory for this device. It parses responses, tracks the current item and
     * builds each frame.
     */
    private ConfigTaskBase task;

    /**
     * Fetched again from DeviceManager on each start call, so a transfer uses the controller
     * current at that moment.
     */
    private DeviceConnector connection;

    private BaseDevice deviceInfo;

    protected SetupItem screen;

    protected BaseConfigurator uiCallback;

    //上下文
    private Context context;

    /**
     * Set to true by the success paths in onData and to false by the failure paths; isBusy only
     * reports it.
     */
    private boolean busy = false;

    /**
     * Everything the transfer needs is built up front. DeviceViewFactory throws for an UNKNOWN
     * device class, so construction fails for such devices.
     */
    public DeviceConfigController(Context context, BaseDevice deviceInfo) {
        this.context = context;
        this.deviceInfo = deviceInfo;
        new PendingQueue(context);
        task = DeviceFactory.createDevice(context, deviceInfo);
        screen = DeviceViewFactory.create(context, task, deviceInfo);
        connection = DeviceManager.getInstance(context).getController(deviceInfo);
        uiCallback = DeviceManager.getInstance(context).getDeviceController(this, deviceInfo);
    }

    private void attachToConnection() {
        connection.addListener(this);
    }

    /**
     * Receives the outcome of the current transfer. Each start call replaces it and close clears
     * it, so later callbacks reach no one.
     */
    private Listener listener;


    private void detachFromConnection() {
        connection.removeListener(this);
    }

    public void exportToFile(String fileName, boolean autoSend) {
        if (uiCallback != null) {
            uiCallback.exportToFile(fileName, autoSend);
        }

    }

    public BaseDevice getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Returns a new empty list rather than null when there is no task.
     */
    public List<AbstractCalCommand> getCommands() {
        return task != null ? task.collectEnabledItems() : new ArrayList<AbstractCalCommand>();
    }

    public ConfigTaskBase getBleDevice() {
        return task;
    }

    public SetupItem getScreen() {
        return screen;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Connection state comes from the task, not from the connection field.
     */
    public boolean isConnected() {
        return task.isReady();
    }

    public void importConfig(Uri uri) {
        if (uiCallback != null) {
            uiCallback.importConfig(uri);
        }
    }

    public boolean isIdle() {
        return task.isIdle();
    }

    /**
     * Detaches only when a connection was obtained. Because the listener is dropped, results from
     * a still-pending delayed send or extra task are not reported.
     */
    public void close() {
        if (connection != null) {
            detachFromConnection();
        }
        listener = null;
    }

    @Override
    public void onData(byte[] data, int size) {
        // Any state other than the four success or in-progress states counts as a failure and
        // takes the final else branch.
        SensorState cmdState = task.parseResponse(data);
        if (cmdState == SensorState.GET_SUCCESS
                || cmdState == SensorState.SET_SUCCESS
                || cmdState == SensorState.GETTING
                || cmdState == SensorState.SETTING) {
            if (task.findCurrentItem() != null) {
                final AbstractCalCommand command = task.findCurrentItem();
                // A count of zero is treated as the get phase: the frame is built with isGet true
                // and the item's start time is the delay. Otherwise the end time is used and isGet
                // is false. For example, a start time of 500 in the get phase posts the send 500
                // ms later, while 0 sends it at once.
                final boolean isGet = task.getCount() == 0;
                long wait = isGet ? command.getStartTime() : command.getEndTime();
                if (wait > 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connection.sendRequest(command.buildFrame(isGet), true);
                        }
                    }, wait);
                } else {
                    connection.sendRequest(command.buildFrame(isGet), true);
                }
            } else if (task.hasActiveIds()) {
                // no command left; finish once the extra task is done
                task.startDoExtraTask(new ConfigTaskBase.ExtraTaskCallback() {
                    @Override
                    public void onFinished() {
                        task.stopConfiguration();
                        setBusy(true);
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        // Message 1 makes handleMessage detach this controller from the connection
                        // about 100 ms later. The other end paths send the same message.
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                });
            } else {
                Log.log(Log.LogLevel.ERROR, "mtag", "onBleCmdResponseData: 4444444");
                task.stopConfiguration();
                setBusy(true);
                if (listener != null) {
                    listener.onSuccess();
                }
                handler.sendEmptyMessageDelayed(1, 100);
            }
        } else {
            // Failure reports the DATA_TRANSFER_ERROR text and clears busy.
            Log.log(Log.LogLevel.ERROR, "mtag", "onBleCmdResponseData: 555555");
            task.stopConfiguration();
            setBusy(false);
            if (listener != null) {
                listener.onFailure(TransferResult.DATA_TRANSFER_ERROR.getReason());
            }
            handler.sendEmptyMessageDelayed(1, 100);
        }

    }

    @Override
    public void onError(ErrorCode errorCode) {
        // Connection-level errors end the transfer the same way as a bad response, but report the
        // error code's own reason.
        task.stopConfiguration();
        setBusy(false);
        if (listener != null) {
            listener.onFailure(errorCode.getReason());
        }
        handler.sendEmptyMessageDelayed(1, 100);
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * creates the controller. Both the delayed sends and the detaching run on that thread.
     */
    private Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                detachFromConnection();
            }

        }
    };

    public boolean startDownloadConfiguration(Listener listener) {
        return startDownloadConfiguration(listener, false);
    }


    /**
     * Returns true only when the first get frame was handed to the connection. If no item exists
     * or the send fails, the listener gets measurement_failed_message and the controller detaches.
     * With no connection it returns false without calling the listener.
     */
    public boolean startDownloadConfiguration(Listener listener, boolean isRetry) {
        this.listener = listener;
        connection = DeviceManager.getInstance(context).getController(deviceInfo);
        Log.log(Log.LogLevel.ERROR, "mtag", "startDownloadConfiguration: " + connection);
        if (connection != null) {
            attachToConnection();
            // beginGetPhase must run before findCurrentItem so that the first item is chosen for
            // reading.
            task.beginGetPhase();
            final AbstractCalCommand command = task.findCurrentItem();
            if (command != null) {
                if (connection.sendRequest(command.buildFrame(true), true)) {
                    return true;
                }
            }
            if (this.listener != null) {
                this.listener.onFailure(context.getString(R.string.measurement_failed_message));
            }
        }
        if (connection != null) {
            detachFromConnection();
        }
        return false;
    }

    /**
     * Writes only when the task reports changes. Otherwise the listener gets NO_VALUE_CHANGED,
     * nothing is sent, and true is returned.
     */
    public boolean startUpload(Listener listener) {
        this.listener = listener;
        if (task.hasChanges()) {
            connection = DeviceManager.getInstance(context).getController(deviceInfo);
            if (connection != null) {
                attachToConnection();
                // Unlike the download path, a failed first send here returns false without
                // notifying the listener.
                task.beginSetPhase();
                final AbstractCalCommand command = task.findCurrentItem();
                if (command != null) {
                    if (connection.sendRequest(command.buildFrame(true), true)) {
                        return true;
                    }
                }
            }
            if (connection != null) {
                detachFromConnection();
            }
            return false;
        } else {
            if (this.listener != null) {
                this.listener.onFailure(TransferResult.NO_VALUE_CHANGED.getReason());
            }
        }
        return true;

    }

    /**
     * Callbacks for one transfer. onSuccess comes after the last item and any extra task.
     * onFailure carries a readable reason for an error, for no changes, or for a failed start.
     */
    public interface Listener {
        /**
         * Success.
         */
        void onSuccess();

        /**
         * Failure.
         *
         * @param message the message
         */
        void onFailure(String message);


    }
}
