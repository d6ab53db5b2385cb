package com.honeywell.his.ha.dc.sensor.gas;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.honeywell.his.ha.dc.ble.command.SensorFrameParser;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.Log.LogLevel;

/**
 * Drives a polling sequence over the BLE link. stepCheckSession leads to stepGetSession, then
 * stepGetSensorInfo, then stepGetRuntimeData, which repeats. Each advanceIfAllowed call sends the
 * command for the current step. Each accepted response picks the step for the next call.
 */
public class BWSoloRuntimeDataManager implements DeviceConnector.DataListener {

    private static final byte[] sessionCmdBytes = {(byte) 0x40, (byte) 0xA2};
    private static final byte[] sensorInfoCmdBytes = {(byte) 0x40, (byte) 0xA1};
    private static final byte[] runtimeDataCmdBytes = {(byte) 0x40, (byte) 0xA0};
    private static final int stepStartDone = 1;
    private static final int stepCheckSession = 4;
    private static final int stepGetSession = 5;
    private static final int stepGetSensorInfo = 6;
    private static final int stepGetRuntimeData = 7;
    private static final int stepGetOdrCalDue = 8;
    private BWSoloController bleDevice;
    private int step = stepStartDone;
    private DcSwitchCommand commandFactory;
    private SensorFrameParser sensorInfo;
    private CommandFrame sessionCheckCommand;
    private CommandFrame sessionCommand;
    private CommandFrame sensorInfoCommand;
    private CommandFrame runtimeDataCommand;
    private RuntimeDataListener listener;
    private Handler mainHandler;
    private int retryCount;
    private DeviceManager deviceManager;
    private Runnable timeoutTask;

    public BWSoloRuntimeDataManager(DeviceConnector device, Context context) {
        commandFactory = new DcSwitchCommand();
        new Thread();
        mainHandler = new Handler(Looper.getMainLooper());
        this.timeoutTask = new Runnable() {
            @Override
            public void run() {
                setStep(stepGetSession);
            }
        };
        bleDevice = (BWSoloController) device;
        deviceManager = DeviceManager.getInstance(context);
    }

    /**
     * Requires at least 10 response bytes. Byte 4 must equal the first command byte plus one, and
     * byte 5 must equal the second. For example, a command starting 0x40 0xA1 matches a response
     * with 0x41 at index 4 and 0xA1 at index 5.
     */
    private boolean matchesHeader(byte[] sent, byte[] response) {
        boolean matches = false;
        if (!(sent == null || response == null || response.length < 10)) {
            if (sent[0] + 1 == response[4]) {
                if (sent[1] == response[5]) {
                    matches = true;
                }
            }
        }
        return matches;
    }


    // This method sends commands to the bleDevice based on the current value of `step`.
    private void runStep() {
        switch (step) {
            case stepCheckSession:
                bleDevice.startCommandWait();
                bleDevice.sendRequest(commandFactory.buildFrame(false), false);
                // If no check response cancels this within 1000 ms, the step moves to
                // stepGetSession, so the next runStep sends the session command.
                mainHandler.postDelayed(this.timeoutTask, 1000);
                break;
            case stepGetSession:
                Log.log(LogLevel.ERROR, "BWSoloRuntimeDataManager", " STEP_GET_SESSION_CMD");
                sendSessionCmd();
                break;

            case stepGetSensorInfo:
                Log.log(LogLevel.ERROR, "BWSoloRuntimeDataManager", " STEP_GET_SENSOR_INFO_CMD");
                sendSensorInfoCmd();
                break;

            case stepGetRuntimeData:
                Log.log(LogLevel.ERROR, "BWSoloRuntimeDataManager", " STEP_GET_RUNTIME_DATA_CMD");
                sendRuntimeDataCmd();
                break;
        }
    }

    // This method checks if the response from the bleDevice matches the expected response for the current step.
    private boolean acceptsResponse(byte[] response) {
        switch (step) {
            case stepGetSession:
                Log.log(LogLevel.INFO, "START_SESSION", String.valueOf(matchesHeader(sessionCmdBytes, response)));
                return matchesHeader(sessionCmdBytes, response);
            case stepGetSensorInfo:
                return matchesHeader(sensorInfoCmdBytes, response);
            case stepGetRuntimeData:
                return matchesHeader(runtimeDataCmdBytes, response);
        }
        // Responses arriving in any other step, including idle and stepCheckSession, are dropped
        // here and never reach handleResponse.
        return false;
    }

    // This method advances the step to the next value based on the current value.
    private void advanceStep() {
        // advanceStep is called only from start, where step is stepStartDone, so in practice it
        // moves to stepCheckSession.
        switch (step) {
            case stepStartDone:
                setStep(stepCheckSession);
                return;
            case stepGetSession:
                if (retryCount > 8) {
                    setStep(stepGetSession);
                    return;
                } else {
                    setStep(stepGetSensorInfo);
                    return;
                }
            case stepGetSensorInfo:
                if (retryCount > 8) {
                    setStep(stepGetSession);
                    return;
                } else {
                    setStep(stepGetRuntimeData);
                    return;
                }
            case stepCheckSession:
                setStep(stepGetSession);
                return;
            case stepGetOdrCalDue:
                if (retryCount > 8) {
                    setStep(stepGetSession);
                } else {
                    setStep(stepGetOdrCalDue);
                }
            default:
                return;
        }
    }

    // This method handles the response from the bleDevice based on the current value of `step`.
    private SensorState handleResponse(byte[] response) {
        Log.log(LogLevel.ERROR, "BWSoloRuntimeDataManager", ByteUtils.toHexString(response));
        // Bytes 2-3 (big-endian) hold the length not counting the first four bytes. For example, a
        // value of 20 gives a responseLen of 24.
        int responseLen = ByteUtils.readUnsignedShort(response, 2, false) + 4;
        switch (step) {
            case stepCheckSession:
                mainHandler.removeCallbacks(timeoutTask);
                return SensorState.GET_SUCCESS;
            case stepGetSession:
                // The step always moves on to sensor info. Only the returned state reflects
                // whether the byte at TAIL_SIZE reported success (1).
                setStep(stepGetSensorInfo);
                if (response[CommandFrame.TAIL_SIZE] == 1) {
                    return SensorState.GET_SUCCESS;
                }
                return SensorState.GET_FAILED;
            case stepGetSensorInfo:
                // If parsing fails, the step stays on sensor info so the next poll asks again. The
                // result is GET_SUCCESS either way.
                if (parseSensorInfo(response, responseLen)) {
                    setStep(stepGetRuntimeData);
                } else {
                    setStep(stepGetSensorInfo);
                }
                return SensorState.GET_SUCCESS;
            case stepGetRuntimeData:
                // Runtime data is only decoded against parsed sensor info. Otherwise the sequence
                // falls back to re-reading sensor info.
                if (this.sensorInfo.isParsed()) {
                    handleRuntimeData(response, responseLen);
                    setStep(stepGetRuntimeData);
                } else {
                    setStep(stepGetSensorInfo);
                }
                return SensorState.GET_SUCCESS;
            case stepStartDone:
                return SensorState.GET_FAILED;
            default:
                return null;
        }
    }

    // This method parses the sensor information from the response.
    private boolean parseSensorInfo(byte[] response, int responseLen) {
        // The payload starts at index 7 and holds responseLen - 10 bytes, ending at index
        // responseLen - 4. For example, a responseLen of 24 copies 14 bytes from indices 7 to 20.
        // The length check keeps the copy inside the array.
        if (response != null && responseLen >= 10 && responseLen - 3 <= response.length) {
            byte[] sensorInfoData = new byte[(responseLen - 10)];
            System.arraycopy(response, 7, sensorInfoData, 0, sensorInfoData.length);
            if (sensorInfoData.length > 0) {
                this.sensorInfo = new SensorFrameParser(sensorInfoData, bleDevice.getDevice());
                return true;
            }
        }
        return false;
    }

    // This method sends the runtime data command to the bleDevice.
    private void sendRuntimeDataCmd() {
        if (this.runtimeDataCommand == null) {
            this.runtimeDataCommand = new CommandFrame(runtimeDataCmdBytes, null, (byte) 1);
        }
        bleDevice.startCommandWait();
        bleDevice.sendRequest(runtimeDataCommand, false);
    }

    // This method sends the sensor information command to the bleDevice.
    private void sendSensorInfoCmd() {
        if (this.sensorInfoCommand == null) {
            this.sensorInfoCommand = new CommandFrame(sensorInfoCmdBytes, null, (byte) 1);
        }
        bleDevice.startCommandWait();
        bleDevice.sendRequest(sensorInfoCommand, false);
    }

    // This method sends the session command to the bleDevice.
    private void sendSessionCmd() {
        Log.log(LogLevel.INFO, "START_SESSION", "start session cmd");
        if (this.sessionCommand == null) {
            this.sessionCommand = new CommandFrame(sessionCmdBytes, new byte[]{(byte) 1, (byte) 1}, (byte) 2);
        }
        bleDevice.startCommandWait();
        bleDevice.sendRequest(sessionCommand, false);
    }


    // This method sends the session command with the payload {0, 1}.
    private void sendSessionCheckCmd() {
        if (this.sessionCheckCommand == null) {
            this.sessionCheckCommand = new CommandFrame(sessionCmdBytes, new byte[]{(byte) 0, (byte) 1}, (byte) 2);
        }
        bleDevice.sendRequest(sessionCheckCommand, false);
    }


    public boolean isBusy() {
        return this.step != stepStartDone;
    }

    // The `handleRuntimeData` method is responsible for handling the runtime data received from the BLE device.
    protected void handleRuntimeData(byte[] response, int responseLen) {
        // Check if the response and response length are valid.
        if (response == null || responseLen < 10 || responseLen - 3 > response.length) {
            return;
        }

        // Extract the runtime data from the response.
        byte[] runtimeData = new byte[(responseLen - 10)];
        System.arraycopy(response, 7, runtimeData, 0, runtimeData.length);

        // Check if the runtime data is valid.
        if (runtimeData.length > 0) {
            // The listener receives the same parser that the runtime data was decoded with, and
            // only when the data is valid, the parser is non-null and a listener is set.
            SensorFrameParser sensorInfo = this.sensorInfo;
            BWSoloRuntimeData stats = new BWSoloRuntimeData(bleDevice.getDevice(), runtimeData, this.sensorInfo);
            if (stats.isDataValid() && sensorInfo != null && this.listener != null) {
                this.listener.onRuntimeData(stats, sensorInfo);
            }
        }
    }

    // The `advanceIfAllowed` method runs the command for the current step.
    public void advanceIfAllowed(boolean allowed) {
        // If not allowed and the current step is `stepGetRuntimeData`, then do nothing.
        if (!allowed && this.step == stepGetRuntimeData) {
            return;
        }
        // Otherwise, run the current step.
        runStep();
    }

    // The `setStep` method updates the step in the process of handling runtime data.
    public void setStep(int step) {
        this.step = step;

        Log.log(LogLevel.INFO, "START_SESSION", String.valueOf(step));
    }

    // This method handles the response from the BLE device.
    @Override
    public void onData(byte[] data, int len) {
        Log.log(LogLevel.ERROR, "BWSoloRuntimeDataManager", "onBleCmdResponseData: ");
        if (acceptsResponse(data)) {
            handleResponse(data);
        }
    }

    // This method sets the listener for runtime data.
    public void setListener(RuntimeDataListener listener) {
        this.listener = listener;
    }

    // This method starts the process of handling runtime data.
    public boolean start() {
        // Start only succeeds from idle.
        if (this.step != stepStartDone) {
            return false;
        }
        retryCount = 0;
        // This manager is added to the device's listeners here and removed again in stop.
        bleDevice.addListener(this);
        advanceStep();
        reset();
        return true;
    }

    private void reset() {
    }

    public interface RuntimeDataListener {
        void onRuntimeData(BWSoloRuntimeData bWSoloRuntimeData, SensorFrameParser sensorFrameParser);
    }


    /**
     * Returns false if already idle. Otherwise it resets the device's command state, unregisters
     * the listener and, if the current device is not ready, sends a session check.
     */
    public boolean stop() {
        if (this.step != stepStartDone) {
            mainHandler.removeCallbacks(timeoutTask);
            setStep(stepStartDone);
            bleDevice.resetCommandState();

            // Remove the BLE device listener.
            bleDevice.removeListener(this);
            if (deviceManager.getCurrentDevice() != null) {
                if (!deviceManager.getCurrentDevice().isReady()) {
                    // Sent without startCommandWait, unlike the other commands.
                    sendSessionCheckCmd();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onError(DeviceError.ErrorCode error) {
    }

    public void onConnectionChanged(boolean newConnectionState) {
    }

    public void onDisconnected() {
    }

}
