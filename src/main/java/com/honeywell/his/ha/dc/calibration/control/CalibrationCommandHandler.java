package com.honeywell.his.ha.dc.calibration.control;

import android.content.Context;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.core.config.model.table.ConfigTable;
import com.honeywell.his.ha.dc.device.raccoon.ConfigDownloader;
import com.honeywell.his.ha.dc.device.raccoon.DcOpenCloseCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

/**
 * Handles a sequence of commands over an existing device connection:
 * a DC mode command followed by a configuration download.
 */
public class CalibrationCommandHandler implements DeviceConnector.DataListener {
    private AbstractCalCommand command;
    private Callback callback;
    private DeviceConnector deviceLink;
    /**
     * Sequence state: 0 is idle, 1 waits on the DC mode command, 2 waits on the configuration
     * download. Any nonzero value counts as running.
     */
    private int state = 0;

    /**
     * Callback for the result of the sequence.
     */
    public interface Callback {
        /**
         * Called when the sequence succeeds, with the downloaded configuration.
         */
        void onSuccess(ConfigTable result);

        /**
         * Called when the sequence fails.
         */
        void onFailure();
    }

    /**
     * @param deviceLink the connection used to exchange command frames.
     * @param context not used by this handler.
     */
    public CalibrationCommandHandler(DeviceConnector deviceLink, Context context) {
        this.deviceLink = deviceLink;
    }

    private void notifyResult(ConfigTable result) {
        this.state = 0;
        this.deviceLink.removeListener(this);
        Callback callback = this.callback;
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    private AbstractCalCommand createCommand() {
        return new DcOpenCloseCommand();
    }

    private boolean isRunning() {
        return this.state != 0;
    }

    /**
     * GETTING and SETTING resend the same command, as a read frame or a write frame, so the device
     * is polled until it reports success or failure. Success moves from state 1 to state 2, and
     * from state 2 delivers the result. Any other state ends the sequence as a failure.
     */
    private SensorState handleResponse(byte[] data) {
        SensorState state = this.command.parseResponse(data);
        if (state == SensorState.GETTING) {
            this.deviceLink.sendRequest(this.command.buildFrame(true), true);
        } else if (state == SensorState.SETTING) {
            this.deviceLink.sendRequest(this.command.buildFrame(false), true);
        } else if (state == SensorState.GET_SUCCESS || state == SensorState.SET_SUCCESS) {
            int step = this.state;
            // State 0 cannot reach here because onData only forwards responses while running.
            if (step != 1) {
                if (step == 2) {
                    AbstractCalCommand currentCommand = this.command;
                    if (currentCommand instanceof ConfigDownloader) {
                        notifyResult(((ConfigDownloader) currentCommand).getConfig());
                    } else {
                        this.state = 0;
                        notifyFailure();
                    }
                }
            } else {
                // First step done: download the configuration next
                this.state = 2;
                this.command = new ConfigDownloader();
                this.deviceLink.sendRequest(this.command.buildFrame(true), true);
            }
        } else {
            this.state = 0;
            notifyFailure();
        }
        return state;
    }

    private void notifyFailure() {
        this.state = 0;
        Callback callback = this.callback;
        if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * Sets the callback to receive the final result.
     *
     * @param callback callback instance; can be null.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Starts the sequence asynchronously.
     * <p>
     * Has no effect if the handler is already running.
     * </p>
     */
    public void start() {
        // Calling start again while running would replace the in-flight command, so it is ignored.
        if (this.state == 0) {
            this.deviceLink.addListener(this);
            this.state = 1;
            this.command = createCommand();
            this.deviceLink.sendRequest(this.command.buildFrame(true), true);
        }
    }

    /**
     * Unregisters this handler as a listener of the underlying {@link DeviceConnector}.
     */
    public void unregister() {
        this.deviceLink.removeListener(this);
    }

    /**
     * Called by {@link DeviceConnector} when new data arrives.
     *
     * @param data raw payload received.
     * @param length payload length (as provided by the connector).
     */
    @Override
    public void onData(byte[] data, int length) {
        // Frames that arrive while idle, such as late replies after a result, are dropped.
        if (isRunning()) {
            handleResponse(data);
        }
    }

    /**
     * Called by {@link DeviceConnector} when a connection/communication error occurs.
     *
     * @param errorCode error code reported by the connector.
     */
    @Override
    public void onError(DeviceError.ErrorCode errorCode) {
        unregister();
        // notifyFailure resets the state to 0, so start can be called again.
        notifyFailure();
    }
}
