/*
 * Drives a polling exchange with a BW Ultra connector: a start-session request, a sensor info
 * request, then repeated runtime-data requests whose payloads become BWUltraRuntimeData and go to
 * the Listener. The int field step holds the current stage. advanceStep and handleResponse pick
 * the next stage, and executeStep sends the frame for whatever stage is current when
 * onSessionReady is called. onData passes a frame on only when its command bytes answer the
 * current step's request. start() registers the manager with the connector and requires autoRetry;
 * stop() returns to STEP_IDLE, unregisters and, with autoRetry, sends the end-session frame.
 */
package com.honeywell.his.ha.dc.bwultra.runtime;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.core.device.bwultra.BwUltraConnector;
import com.honeywell.his.ha.dc.ble.command.SensorFrameParser;
import com.honeywell.his.ha.dc.device.raccoon.DcOpenCloseCommand;
import com.honeywell.his.ha.dc.c.event.DeviceError.ErrorCode;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;

public class BWUltraRuntimeDataManager implements DeviceConnector.DataListener {
    private boolean autoRetry;
    private BwUltraConnector connection;
    private int retryCount;
    /**
     * Each command is two bytes; a response carries the first byte plus one and the same second
     * byte at frame indices 4 and 5.
     */
    private static final byte[] SESSION_CMD = {64, -94};
    private static final byte[] SENSOR_INFO_CMD = {64, -95};
    private static final byte[] RUNTIME_DATA_CMD = {64, -96};


    private CommandFrame sessionCommand;
    private CommandFrame sensorInfoCommand;
    private CommandFrame runtimeDataCommand;

    /**
     * Starts at STEP_IDLE; isActive() and start() treat any other value as a running exchange.
     */
    private int step = STEP_IDLE;
    /**
     * Replaced on each successful sensor info response and passed into every BWUltraRuntimeData,
     * which reads its sensor info entries.
     */
    private SensorFrameParser sensorInfoData;
    private Listener listener;
    private Handler handler;
    private DcOpenCloseCommand openCloseCommand;
    private CommandFrame endSessionCommand;

    public BWUltraRuntimeDataManager(DeviceConnector connector, Context context) {
        new Thread();
        // Bound to the main looper, so the timeout runnable runs on the main thread.
        handler = new Handler(Looper.getMainLooper());
        openCloseCommand = new DcOpenCloseCommand();
        // Posted after the open/close frame; if not removed within one second, it moves the
        // exchange to the start-session step, which the next onSessionReady then sends.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                setStep(STEP_SEND_START_SESSION_CMD);
            }
        };
        // The cast throws ClassCastException for any connector that is not a BwUltraConnector.
        connection = (BwUltraConnector) connector;
    }

    private Runnable timeoutRunnable;


    /**
     * Frames shorter than 10 bytes never match. Example: for SESSION_CMD {64, -94}, a response
     * matches when byte 4 is 65 and byte 5 is -94.
     */
    private boolean isResponseMatch(byte[] responseInfo, byte[] receivedData) {
        if (responseInfo != null && receivedData != null && receivedData.length >= 10) {
            if (responseInfo[0] + 1 == receivedData[4] && responseInfo[1] == receivedData[5]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only sends; it never changes step, so calling it again without a new step resends the same
     * request.
     */
    private void executeStep() {
        switch (step) {

            case STEP_SEND_GET_RUNTIME_DATA:
                Log.d(Log.LogLevel.ERROR, "BWUltraRuntimeDataManager", " STEP_GET_RUNTIME_DATA_CMD");
                sendRuntimeDataCommand();
                break;

            case STEP_SEND_GET_SENSOR_INFO_CMD:
                Log.d(Log.LogLevel.ERROR, "BWUltraRuntimeDataManager", " STEP_GET_SENSOR_INFO_CMD");
                sendSensorInfoCommand();
                break;
            case STEP_SEND_START_SESSION_CMD:
                Log.d(Log.LogLevel.ERROR, "BWUltraRuntimeDataManager", " STEP_GET_SESSION_CMD");
                sendSessionCommand();
                break;
            case STEP_SEND_END_SESSION_CMD:
                // Unlike the other steps, this sends the frame from DcOpenCloseCommand rather than
                // a CommandFrame, and arms the one-second timeout.
                connection.startWaitState();
                connection.sendRequest(openCloseCommand.buildFrame(false), false);
                handler.postDelayed(timeoutRunnable, 1000L);
                break;
        }
    }


    /**
     * The end-session and idle steps accept no response, so onData drops every frame while in
     * them.
     */
    private boolean isExpectedResponse(byte[] data) {
        switch (step) {
            case STEP_SEND_START_SESSION_CMD:
                return isResponseMatch(SESSION_CMD, data);
            case STEP_SEND_GET_SENSOR_INFO_CMD:
                return isResponseMatch(SENSOR_INFO_CMD, data);
            case STEP_SEND_GET_RUNTIME_DATA:
                return isResponseMatch(RUNTIME_DATA_CMD, data);
            case STEP_SEND_END_SESSION_CMD:
            default:
                return false;

        }
    }

    /**
     * start() calls this while step is STEP_IDLE, so the first stage entered is
     * STEP_SEND_END_SESSION_CMD. Once retryCount exceeds 8, the session and sensor info steps fall
     * back to the start-session step.
     */
    private void advanceStep() {

        switch (step) {

            case STEP_IDLE:
                setStep(STEP_SEND_END_SESSION_CMD);
                break;
            case 8:
                if (retryCount > 8) {
                    setStep(STEP_SEND_START_SESSION_CMD);
                } else {
                    setStep(8);
                }
                break;
            case STEP_SEND_GET_SENSOR_INFO_CMD:
                if (retryCount > 8) {
                    setStep(STEP_SEND_START_SESSION_CMD);
                } else {
                    setStep(STEP_SEND_GET_RUNTIME_DATA);
                }
                break;

            case STEP_SEND_START_SESSION_CMD:
                if (retryCount > 8) {
                    setStep(STEP_SEND_START_SESSION_CMD);
                } else {
                    setStep(STEP_SEND_GET_SENSOR_INFO_CMD);
                }
                break;

            case STEP_SEND_END_SESSION_CMD:
                setStep(STEP_SEND_START_SESSION_CMD);
                break;
        }
    }

    private SensorState handleResponse(byte[] result) {

        Log.d(Log.LogLevel.ERROR, "BWUltraRuntimeDataManager", ByteUtils.toHexString(result));

        // Bytes 2-3 (big-endian) plus 4 are the frame length. Example: 20 gives 24, so the payload
        // is 24 - 10 = 14 bytes starting at index 7.
        int length = ByteUtils.readUnsignedShort(result, 2, false) + 4;
        SensorState latestState = null;

        switch (step) {
            case STEP_IDLE:
                latestState = SensorState.GET_FAILED;
                break;

            case STEP_SEND_START_SESSION_CMD:
                // Moves on to the sensor info request whatever the reply says; the byte at index
                // CommandFrame.TAIL_SIZE only decides the returned state, with 0x01 giving
                // GET_SUCCESS.
                setStep(STEP_SEND_GET_SENSOR_INFO_CMD);
                if (result[CommandFrame.TAIL_SIZE] == 0x01) {
                    latestState = SensorState.GET_SUCCESS;
                } else {
                    latestState = SensorState.GET_FAILED;
                }

                break;

            case STEP_SEND_GET_SENSOR_INFO_CMD:
                if (parseSensorInfo(result, length)) {
                    //when sensor info data parse success, request runtime data next
                    setStep(STEP_SEND_GET_RUNTIME_DATA);
                } else {
                    //when sensor info data parse failed,retry get sensor info
                    setStep(STEP_SEND_GET_SENSOR_INFO_CMD);
                }

                latestState = SensorState.GET_SUCCESS;
                break;

            case STEP_SEND_GET_RUNTIME_DATA:

                // sensorInfoData comes from an earlier sensor info response; isParsed() decides
                // whether this runtime payload is decoded against it or the sensor info is
                // requested again.
                if (sensorInfoData.isParsed()) {
                    parseRuntimeData(result, length);

                    //while sensor info is parsed, keep requesting runtime data
                    setStep(STEP_SEND_GET_RUNTIME_DATA);
                } else {
                    //when sensor info is not parsed, retry get sensor info
                    setStep(STEP_SEND_GET_SENSOR_INFO_CMD);
                }

                latestState = SensorState.GET_SUCCESS;
                break;
            case STEP_SEND_END_SESSION_CMD:
                handler.removeCallbacks(timeoutRunnable);

                latestState = SensorState.GET_SUCCESS;
                break;
            default:
                break;
        }


        return latestState;
    }

    /**
     * The payload sits at index 7 and is length - 10 bytes long. Example: length 24 needs at least
     * 21 bytes in data and copies indices 7 to 20. A zero-length payload returns false and leaves
     * the previous sensorInfoData in place.
     */
    private boolean parseSensorInfo(byte[] data, int length) {
        boolean resolved = false;

        if (data != null && length >= 10 && 7 + (length - 10) <= data.length) {
            int tmpLength = length - 10;
            byte[] sensorInfoHex = new byte[tmpLength];
            System.arraycopy(data, 7, sensorInfoHex, 0, tmpLength);

            if (tmpLength > 0) {
                sensorInfoData =
                        new SensorFrameParser(sensorInfoHex, connection.getDevice());
                resolved = true;
            }
        }
        return resolved;
    }

    /**
     * Each send method builds its frame once and reuses it on later calls, and puts the connector
     * into its wait state before sending.
     */
    private void sendRuntimeDataCommand() {
        if (runtimeDataCommand == null) {
            runtimeDataCommand = new CommandFrame(RUNTIME_DATA_CMD,
                    null, (byte) 1);
        }

        connection.startWaitState();
        connection.sendRequest(runtimeDataCommand, false);
    }

    private void sendSensorInfoCommand() {
        if (sensorInfoCommand == null) {
            sensorInfoCommand = new CommandFrame(SENSOR_INFO_CMD, null, (byte) 1);
        }

        connection.startWaitState();
        connection.sendRequest(sensorInfoCommand, false);
    }

    private void sendSessionCommand() {
        if (sessionCommand == null) {
            sessionCommand = new CommandFrame(SESSION_CMD,
                    new byte[]{0x01, 0x01}, (byte) 1);
        }

        connection.startWaitState();
        connection.sendRequest(sessionCommand, false);
    }

    /**
     * The end-session frame reuses SESSION_CMD and differs from the start frame only in its first
     * payload byte, 0x00 instead of 0x01; it is sent without entering the wait state.
     */
    private void sendEndSessionCommand() {
        if (endSessionCommand == null) {
            endSessionCommand = new CommandFrame(SESSION_CMD,
                    new byte[]{0x00, 0x01}, (byte) 1);
        }

        connection.sendRequest(endSessionCommand, false);
    }


    public boolean isActive() {
        return this.step != STEP_IDLE;
    }

    /**
     * Uses the same index-7, length-minus-10 slicing as parseSensorInfo. A payload that
     * BWUltraRuntimeData marks invalid is dropped silently, so the listener only receives data
     * whose parse completed.
     */
    protected void parseRuntimeData(byte[] data, int length) {
        if (data != null && length >= 10 && 7 + (length - 10) <= data.length) {
            int tmpLength = length - 10;
            byte[] payloadHex = new byte[tmpLength];
            System.arraycopy(data, 7, payloadHex, 0, tmpLength);

            if (tmpLength > 0) {
                BWUltraRuntimeData runtimeData = new BWUltraRuntimeData(
                        connection.getDevice(), payloadHex, sensorInfoData);
                if (!runtimeData.isDataValid()) {
                    return;
                }

                if (sensorInfoData == null) {
                    return;
                }

                if (listener != null) {
                    listener.onRuntimeData(runtimeData, sensorInfoData);
                }


            }
        }
    }

    @Override
    public void onError(ErrorCode errorCode) {

    }

    /**
     * When the session is not ready, only the runtime-data step is held back; any other step is
     * still executed.
     */
    public void onSessionReady(boolean ready) {
        if (!ready && step == STEP_SEND_GET_RUNTIME_DATA) {
            return;
        }

        executeStep();
    }

    /**
     * Only records the step; nothing is sent until executeStep runs.
     */
    public void setStep(int step) {
        this.step = step;
    }


    @Override
    public void onData(byte[] data, int length) {
        Log.d(Log.LogLevel.ERROR, "BWUltraRuntimeDataManager", "onBleCmdResponseData: ");

        // Frames that do not answer the current step's command are ignored, including every frame
        // during the idle and end-session steps.
        boolean expected = isExpectedResponse(data);
        //judge the response if corresponding data send by request
        if (!expected) {
            return;
        }

        handleResponse(data);

    }


    public void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * With autoRetry off, start never begins the exchange and reports onStartFailed when a
     * listener is set; with it on, a second call while running returns false.
     */
    public boolean start() {
        if (autoRetry) {
            if (step != STEP_IDLE) {
                return false;
            } else {
                retryCount = 0;
                connection.addListener(this);
                advanceStep();
                onStarted();
                return true;
            }
        } else {
            if (listener != null) {
                listener.onStartFailed();
            }
            return false;
        }
    }

    /**
     * Sets STEP_IDLE first, so any later frame is rejected by isExpectedResponse; returns false
     * when already idle.
     */
    public boolean stop() {
        if (step != STEP_IDLE) {
            setStep(STEP_IDLE);
            connection.resetState();
            connection.removeListener(this);
            if (autoRetry) {
                sendEndSessionCommand();
            }

            return true;
        } else {
            return false;
        }
    }

    public void reset() {

    }

    private void onStarted() {
    }

    /**
     * Step codes are plain ints stored in step; their numeric order means nothing, since the
     * sequence is set by advanceStep and handleResponse.
     */
    private static final int STEP_IDLE = 1;
    private static final int STEP_SEND_START_SESSION_CMD = 5;
    private static final int STEP_SEND_GET_SENSOR_INFO_CMD = 6;
    private static final int STEP_SEND_GET_RUNTIME_DATA = 7;
    private static final int STEP_SEND_END_SESSION_CMD = 4;

    /**
     * Callbacks are invoked directly on the thread that calls onData or start, not through the
     * handler.
     */
    public interface Listener {
        /**
         * Notify runtime data received.
         *
         * @param data           Runtime data instance.
         * @param sensorInfoData Description data
         */
        void onRuntimeData(BWUltraRuntimeData data, SensorFrameParser sensorInfoData);

        /**
         * Notify failed to start.
         */
        void onStartFailed();


    }


}
