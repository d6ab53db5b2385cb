/*
 * Runs a step-based polling exchange with a device session. start() registers this object as the
 * connector's data listener and moves it from STEP_STOP to STEP_START. Each onConnected call then
 * sends the request that belongs to the current step. Replies that reach onData are filtered by
 * the header bytes expected for that step. handleResponse then either stores the sensor-info
 * payload or turns a runtime payload into RaccoonRuntimeData, which goes to the RuntimeListener.
 * The step field is shared: handleResponse, the one-second timeout runnable and stop() all rewrite
 * it, while requests go out only through executeStep. stop() returns to STEP_STOP, unregisters the
 * listener and, when enabled, sends the session acknowledgement frame.
 */
package com.honeywell.his.ha.dc.raccoon.runtime;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.ble.command.SensorFrameParser;
import com.honeywell.his.ha.dc.device.raccoon.DcOpenCloseCommand;
import com.honeywell.his.ha.dc.device.raccoon.DeviceSession;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

/**
 *   Raccoon data communicate and transmit
 */
public class RaccoonRuntimeManager implements DeviceConnector.DataListener {

    /**
     * Callback target for start() when the manager is disabled, and for each new runtime record,
     * which comes with the sensor-info parser it was decoded against.
     */
    public interface RuntimeListener {
        void onUnavailable();
        void onRecord(RaccoonRuntimeData data, SensorFrameParser frameParser);
    }

    /**
     * Request prefixes share byte 0x40 and differ in the second byte; isValidResponse expects a
     * reply to carry the first byte plus one at offset 4 and the second byte unchanged at offset
     * 5.
     */
    private static final byte[] CMD_SESSION_PREFIX = new byte[]{0x40, (byte) 0xa2};
    private static final byte[] CMD_SENSOR_INFO_PREFIX = new byte[]{0x40, (byte) 0xa1};
    private static final byte[] CMD_RUNTIME_PREFIX = new byte[]{0x40, (byte) 0xa0};

    /**
     * Step codes consumed by advanceStep, executeStep, handleResponse and isExpectedResponse; only
     * STEP_STOP counts as not running.
     */
    private static final int STEP_STOP = 1;
    private static final int STEP_START = 4;
    private static final int STEP_GET_SESSION_CMD = 5;
    private static final int STEP_GET_SENSOR_INFO_CMD = 6;
    private static final int STEP_GET_RUNTIME_DATA_CMD = 7;
    private static final int STEP_END = 8;

    private DeviceSession device;
    private boolean enabledFlag;


    private int step = STEP_STOP;
    private int retryCount;
    private DcOpenCloseCommand frameBuilder = new DcOpenCloseCommand();

    /**
     * Last record-pattern timestamp reported to the listener; starts empty so the first valid
     * record is reported.
     */
    private String lastRecordTime = "";

    /**
     * Set by storeSensorInfo and needed before runtime payloads can be decoded; it stays null
     * until the first sensor-info reply is stored.
     */
    private SensorFrameParser sensorInfoData;
    private CommandFrame sessionCmd;
    private CommandFrame sessionAckCmd;
    private CommandFrame sensorInfoCmd;
    private CommandFrame runtimeCmd;
    private RuntimeListener listener;
    private Handler handler;
    private Runnable timeoutRunnable;

    /**
     * The connector must be a DeviceSession, otherwise the cast throws ClassCastException.
     */
    public RaccoonRuntimeManager(DeviceConnector deviceConnector, Context context) {
        Thread thread = new Thread();
        // Timeout callbacks are posted to the main looper, so they run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        // After the STEP_START frame, this moves to the session step if no reply cancels it within
        // the delay. It only changes the step; the session request goes out on the next
        // executeStep.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                setStep(STEP_GET_SESSION_CMD);
            }
        };
        device = (DeviceSession)deviceConnector;
    }

    /**
     * Chooses the next step from the current one; from STEP_STOP it gives STEP_START, and from
     * STEP_START it gives the session step. For the later steps, a retryCount above 8 sends the
     * sequence back to the session step; STEP_GET_RUNTIME_DATA_CMD stays where it is.
     */
    private void advanceStep() {
        switch (step) {
            case STEP_STOP:
                setStep(STEP_START);
                break;
            case STEP_END:
                if (retryCount > 8) {
                    setStep(STEP_GET_SESSION_CMD);
                } else {
                    setStep(STEP_END);
                }
                break;
            case STEP_START:
                setStep(STEP_GET_SESSION_CMD);
                break;
            case STEP_GET_SESSION_CMD:
                if (retryCount > 8) {
                    setStep(STEP_GET_SESSION_CMD);
                }else{
                    setStep(STEP_GET_SENSOR_INFO_CMD);
                }
                break;
            case STEP_GET_SENSOR_INFO_CMD:
                if (retryCount > 8) {
                    setStep(STEP_GET_SESSION_CMD);
                }else{
                    setStep(STEP_GET_RUNTIME_DATA_CMD);
                }
                break;
            case STEP_GET_RUNTIME_DATA_CMD:
                break;
        }
    }

    /**
     * Sends the request for the current step; STEP_STOP and STEP_END send nothing.
     */
    private void executeStep() {
        switch (step) {
            case STEP_START:
                device.startWaiting();
                device.sendRequest(frameBuilder.buildFrame(false), false);
                // Arms the one-second fallback to the session step; handleResponse removes it when
                // a STEP_START reply is handled.
                handler.postDelayed(timeoutRunnable, 1000L);
                break;
            case STEP_GET_SESSION_CMD:
                Log.d(Log.LogLevel.ERROR, RaccoonRuntimeManager.class.getSimpleName()," STEP_GET_SESSION_CMD");
                sendSessionCommand();
                break;
            case STEP_GET_SENSOR_INFO_CMD:
                Log.d(Log.LogLevel.ERROR, RaccoonRuntimeManager.class.getSimpleName()," STEP_GET_SENSOR_INFO_CMD");
                sendSensorInfoCommand();
                break;
            case STEP_GET_RUNTIME_DATA_CMD:
                Log.d(Log.LogLevel.ERROR, RaccoonRuntimeManager.class.getSimpleName()," STEP_GET_RUNTIME_DATA_CMD");
                sendRuntimeCommand();
                break;
        }
    }

    /**
     * Moves the step on according to the reply and returns a SensorState, or null for STEP_END.
     */
    private SensorState handleResponse(byte[] response) {
        Log.d(Log.LogLevel.ERROR, RaccoonRuntimeManager.class.getSimpleName(),ByteUtils.bytesToHex(response));
        // Total frame length is the 16-bit header value at offsets 2–3 plus 4; a header value of
        // 20 gives len 24.
        int len = ByteUtils.readUnsignedShort(response, 2, false) + 4;


        switch (step) {
            case STEP_STOP:
                return SensorState.GET_FAILED;
            case STEP_END:
                break;
            case STEP_START:
                handler.removeCallbacks(timeoutRunnable);
                return SensorState.GET_SUCCESS;
            case STEP_GET_SESSION_CMD:
                setStep(STEP_GET_SENSOR_INFO_CMD);
                // The step has already advanced to sensor info, so a failed session status still
                // moves on.
                if (response[CommandFrame.TAIL_SIZE] == 1) {
                    return SensorState.GET_SUCCESS;
                } else {
                    return SensorState.GET_FAILED;
                }
            case STEP_GET_SENSOR_INFO_CMD:
                if(storeSensorInfo(response,len)){
                    setStep(STEP_GET_RUNTIME_DATA_CMD);
                }else{
                    setStep(STEP_GET_SENSOR_INFO_CMD);
                }
                return SensorState.GET_SUCCESS;
            case STEP_GET_RUNTIME_DATA_CMD:
                // The step stays on runtime data after a record so that later polls keep fetching
                // runtime data; if the sensor info is not parsed, the next request asks for it
                // again.
                if (sensorInfoData.isParsed()) {
                    String currentRecordTime = DateUtils.formatTime(DateUtils.getLogPattern(), System.currentTimeMillis());
                    Log.d(Log.LogLevel.DEBUG, "Current Record Time 1111 =====  ", currentRecordTime);
                    parseRuntimeRecord(response,len);
                    setStep(STEP_GET_RUNTIME_DATA_CMD);
                } else {
                    setStep(STEP_GET_SENSOR_INFO_CMD);
                }
                return SensorState.GET_SUCCESS;
        }
        return null;
    }

    /**
     * Only the three request steps accept replies; in every other step, incoming data is ignored.
     */
    private boolean isExpectedResponse(byte[] response) {
        switch (step) {
            case STEP_GET_SESSION_CMD:
                return isValidResponse(CMD_SESSION_PREFIX, response);
            case STEP_GET_SENSOR_INFO_CMD:
                return isValidResponse(CMD_SENSOR_INFO_PREFIX, response);
            case STEP_GET_RUNTIME_DATA_CMD:
                return isValidResponse(CMD_RUNTIME_PREFIX, response);
        }
        return false;
    }

    /**
     * Needs at least 10 bytes. For the sensor-info prefix, byte 4 must be 0x41 and byte 5 must
     * equal (byte) 0xa1.
     */
    private boolean isValidResponse(byte[] prefix, byte[] bytes) {
        return prefix!=null && bytes != null && bytes.length >= 10 && prefix[0] + 1 == bytes[4] && prefix[1] == bytes[5];
    }


    /**
     * The payload is len − 10 bytes, starting at index 7. With len 24, bytes 7 to 20 are copied,
     * so the array needs at least 21 bytes, which is the len − 3 bound. A len of exactly 10 gives
     * an empty payload and returns false.
     */
    private boolean storeSensorInfo(byte[] bytes, int length) {
        if (bytes == null || length < 10 || length - 3 > bytes.length) {
            return false;
        }
        byte[] bytesSensorInfo = new byte[length - 10];
        System.arraycopy(bytes, 7, bytesSensorInfo, 0, bytesSensorInfo.length);
        if (bytesSensorInfo.length <= 0) {
            return false;
        }
        sensorInfoData = new SensorFrameParser(bytesSensorInfo, device.getDevice());
        return true;
    }

    private void sendRuntimeCommand() {
        if (runtimeCmd == null) {
            runtimeCmd = new CommandFrame(RaccoonRuntimeManager.CMD_RUNTIME_PREFIX, null, (byte) 0x01);
        }
        device.startWaiting();
        device.sendRequest(runtimeCmd, false);
    }

    private void sendSensorInfoCommand() {
        if (sensorInfoCmd == null) {
            sensorInfoCmd = new CommandFrame(RaccoonRuntimeManager.CMD_SENSOR_INFO_PREFIX, null, (byte) 0x01);
        }
        device.startWaiting();
        device.sendRequest(sensorInfoCmd, false);
    }

    /**
     * Same prefix as the session request but with a different payload; it is sent without
     * startWaiting, so no reply is awaited.
     */
    private void sendSessionAck(){
        if (sessionAckCmd == null) {
            sessionAckCmd = new CommandFrame(RaccoonRuntimeManager.CMD_SESSION_PREFIX, new byte[]{0x00, 0x01}, (byte) 0x01);
        }
        device.sendRequest(sessionAckCmd, false);
    }

    private void sendSessionCommand() {
        if (sessionCmd == null) {
            sessionCmd = new CommandFrame(RaccoonRuntimeManager.CMD_SESSION_PREFIX, new byte[]{0x01, 0x01}, (byte) 0x01);
        }
        device.startWaiting();
        device.sendRequest(sessionCmd, false);
    }

    public boolean isRunning() {
        return step != STEP_STOP;
    }

    /**
     * Slices the payload the same way as storeSensorInfo, then drops records that fail validation
     * or arrive before sensor info exists. Nothing is reported while no listener is set.
     */
    protected void parseRuntimeRecord(byte[] bytes, int length) {
        if (bytes == null || length < 10 || length - 3 > bytes.length) {
            return;
        }
        byte[] bytesRuntimeData = new byte[length - 10];
        System.arraycopy(bytes, 7, bytesRuntimeData, 0, bytesRuntimeData.length);


        if (bytesRuntimeData.length <= 0) {
            return;
        }
        RaccoonRuntimeData runtimeData = new RaccoonRuntimeData(device.getDevice(), bytesRuntimeData,sensorInfoData);
        if (!runtimeData.isDataValid()) {
            return;
        }
        if (sensorInfoData == null){
            return;
        }
        if (listener != null) {
            String currentRecordTime = DateUtils.formatTime(DateUtils.getLogPattern(), System.currentTimeMillis());
            Log.d(Log.LogLevel.DEBUG, "Current Record Time 0000 =====  ", currentRecordTime);
            String recTime = DateUtils.formatTime(DateUtils.getRecordPattern(), System.currentTimeMillis());
            // Report at most one record per distinct record-time value
            if (!recTime.equals(lastRecordTime)) {
                listener.onRecord(runtimeData,sensorInfoData);
                lastRecordTime = recTime;
            }
            return;
        }


    }

    /**
     * Each call sends the current step's request again. A disconnect during runtime polling is the
     * only case that sends nothing.
     */
    public void onConnected(boolean connected) {
        if (!connected && step==STEP_GET_RUNTIME_DATA_CMD) {
            return;
        }
        executeStep();
    }

    /**
     * Replies that do not match the current step's prefix are dropped before any state changes.
     */
    @Override public void onData(byte[] bytes, int length) {
        Log.d(Log.LogLevel.ERROR, RaccoonRuntimeManager.class.getSimpleName(), "onBleCmdResponseData: ");
        if (!isExpectedResponse(bytes)) {
            return;
        }
        SensorState sensorState = handleResponse(bytes);
    }

    @Override
    public void onError(DeviceError.ErrorCode error) {
    }

    public void setEnabledFlag(boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    public void setListener(RuntimeListener listener) {
        this.listener = listener;
    }

    /**
     * Changes only the step; nothing is sent until executeStep runs.
     */
    public void setStep(int step) {
        this.step = step;
    }

    /**
     * Fails when disabled, telling the listener it is unavailable. It also fails when already
     * running, so a second start cannot register this manager twice.
     */
    public boolean start() {
        if (!enabledFlag) {
            if (listener != null) {
                listener.onUnavailable();
            }
            return false;
        }
        if (step != STEP_STOP) {
            return false;
        }
        retryCount = 0;
        device.addListener(this);
        // Moves STEP_STOP to STEP_START; the first frame is sent on the next onConnected.
        advanceStep();
        resetState();
        return true;
    }

    /**
     * Returns false when already stopped; otherwise it resets the session and unregisters before
     * sending the acknowledgement.
     */
    public boolean stop() {
        if (step == STEP_STOP) {
            return false;
        }
        setStep(STEP_STOP);
        device.resetState();
        device.removeListener(this);
        if (enabledFlag) {
            sendSessionAck();
        }
        return true;
    }

    public void release(){
    }

    private void resetState() {
    }

}
