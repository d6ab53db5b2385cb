/*
 * Drives a calibration run on a connected device as a numbered step machine: DC mode, start
 * calibration, zero level and channel, zero start and status polling, a gas check, span level and
 * channel, span start and status polling, then a finish command. Each step sends one frame and
 * arms a 5-second failure timeout on a main-looper Handler. onData matches each reply to the
 * current command; success calls nextStep, while in-progress replies resend or poll. Gas levels
 * and the slot configuration must be set first, because several steps build a channel-to-level map
 * from them. Progress and outcome are posted as messages, and failures also notify the abort
 * listener.
 */
package com.honeywell.his.ha.dc.calibration.control;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.core.config.model.table.ConfigTable;
import com.honeywell.his.ha.dc.core.config.model.table.SlotConfig;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.calibration.command.slot.CheckGasBottleEquippedCommand;
import com.honeywell.his.ha.dc.calibration.command.slot.GetCalStatusCommand;
import com.honeywell.his.ha.dc.calibration.command.slot.PerSlotActionCommand;
import com.honeywell.his.ha.dc.calibration.command.slot.SlotModeCalCommand;
import com.honeywell.his.ha.dc.calibration.command.slot.StartCalibrationCommand;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.device.raccoon.DcOpenCloseCommand;
import com.honeywell.his.ha.dc.device.raccoon.DeviceCommand;
import com.honeywell.his.ha.dc.device.raccoon.SensorType;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.model.calibration.CalibrationItem;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.Log;

import java.util.HashMap;
import java.util.Map;

public class RemoteCalibrationManager implements DeviceConnector.DataListener  {
    private DeviceConnector deviceLink;
    private Context context;

    /**
     * Current position in the sequence: -1 is idle, 0 through 10 are the working steps, and 11
     * means the finish command has been sent. nextStep switches on this value, so most send
     * methods set it before sending.
     */
    private int step = -1;
    private int attempts = 0;
    private AbstractCalCommand currentCommand;
    /**
     * Set by any failure path before finishCalibration runs, so the finish step reports failure
     * instead of success; resume clears it.
     */
    private boolean aborted = false;
    /**
     * Wall-clock limit for the gas check at step 6, set 60 s after zero calibration passes and
     * read each time applyGasTask runs.
     */
    private long deadline;
    private AbortListener listener;
    private CountDownTimer timeoutTimer;
    /**
     * All timeouts and polling tasks run on the main thread; abortCalibration clears every pending
     * callback on this handler at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // Aborts the calibration when no response arrives in time
    private Runnable failureTask = new Runnable() {
        @Override
        public void run() {
            abortCalibration();
        }
    };
    /**
     * One instance per command type is reused across steps; calibrationCommand serves four steps
     * with a different cal value each time.
     */
    private DcOpenCloseCommand dcModeCommand = new DcOpenCloseCommand();
    private StartCalibrationCommand calibrationCommand = new StartCalibrationCommand();
    private GetCalStatusCommand calStatusCommand = new GetCalStatusCommand();
    private CheckGasBottleEquippedCommand applyGasCommand = new CheckGasBottleEquippedCommand();
    private SlotModeCalCommand setLevelCommand = new SlotModeCalCommand();
    private PerSlotActionCommand setChannelCommand = new PerSlotActionCommand();
    private Map<String, Float> gasLevels = new HashMap<>();

    /**
     * Each poll cancels the pending timeout before sending a fresh status request, and that
     * request arms a new 5-second timeout.
     */
    private Runnable zeroCalibrationTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(failureTask);
            sendZeroCalibrating();
        }
    };
    private Runnable spanCalibrationTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(failureTask);
            sendSpanCalibrating();
        }
    };


    private Runnable applyGasTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(failureTask);
            // The deadline is only checked when the task runs, so the gas check may continue until
            // the next poll after 60 s. On expiry the run is marked aborted but still sends the
            // finish command.
            if (System.currentTimeMillis() >= deadline) {
                aborted = true;
                finishCalibration();
            } else {
                sendApplyGas();
            }
        }
    };

    /**
     * Registers for device data at once, so replies can arrive before resume;
     * matchesCurrentCommand drops them while no command is current.
     */
    public RemoteCalibrationManager(DeviceConnector deviceLink, Context context, AbortListener listener) {
        this.deviceLink = deviceLink;
        this.context = context;
        this.listener = listener;
        this.deviceLink.addListener(this);
        setStep(-1);
    }

    /**
     * Also reachable through nextStep from step -1; the step is set to 0 here too, so the reply
     * advances to step 1.
     */
    public void sendStartDcMode() {
        setStep(0);
        currentCommand = dcModeCommand;
        handler.postDelayed(failureTask, 5000L);
        deviceLink.sendRequest(currentCommand.buildFrame(true), true);
    }

    /**
     * Mode 1 selects span levels here; sendGasLevelCommand uses mode 0 for the zero levels. The
     * step is not changed here, because nextStep has already set it to 7.
     */
    public void sendSpanLevel() {
        setLevelCommand.setMode(1);
        Map<Integer, Integer> levelsByChannel = buildLevelMap();
        setLevelCommand.setSlotMap(levelsByChannel);
        currentCommand = setLevelCommand;
        handler.postDelayed(failureTask, 5000);
        deviceLink.sendRequest(currentCommand.buildFrame(true), true);
    }

    public void sendStartZero() {
        setStep(4);
        currentCommand = calibrationCommand;
        handler.postDelayed(failureTask, 5000L);
        // Cal value 2 on the shared command; the start call uses 1, span start uses 3 and finish
        // uses 5.
        calibrationCommand.setCalValue(2);
        deviceLink.sendRequest(currentCommand.buildFrame(true), true);
    }

    /**
     * Copies the entries, so later changes to the caller's map do not affect a running sequence.
     * Keys are sensor type names resolved with SensorType.valueOfName.
     */
    public void setGasLevels(Map<String, Float> gasLevels) {
        this.gasLevels.clear();
        this.gasLevels.putAll(gasLevels);
    }

    private ConfigTable deviceSession;
    /**
     * The same table feeds the three slot commands here and the channel lookup in getChannelIndex,
     * so this must be called before the level step or buildLevelMap will dereference a null table.
     */
    public void setDeviceSession(ConfigTable deviceSession) {
        this.deviceSession = deviceSession;
        calStatusCommand.setSlotSource(deviceSession);
        applyGasCommand.setSlotSource(this.deviceSession);
        setLevelCommand.setSlotSource(this.deviceSession);

    }

    /**
     * Only starts a new run from idle; calls during a run are ignored. Clearing aborted here keeps
     * an earlier failure from marking the new run as failed.
     */
    public void  resume () {
        if (step == -1) {
            aborted = false;
            nextStep();
        }
    }

    public void postApplyGas() {
        handler.post(applyGasTask);
    }

    public void postSpanCalibrating() {
        handler.post(spanCalibrationTask);
    }

    public void postZeroCalibrating() {
        handler.post(zeroCalibrationTask);
    }

    /**
     * Cancels and clears the timer, so a second call does nothing.
     */
    public void cancelTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    private void logOperationFinished() {
        Log.LogLevel logLevel = Log.LogLevel.ERROR;
        Log.log(logLevel, "RaccoonRemoteCal"," Operation finished!");
    }

    /**
     * Returns the slot index of the first slot config whose type index matches, or -1 when none
     * does.
     */
    private int getChannelIndex(int sensorTypeIndex) {

        for (SlotConfig slot : deviceSession.getSlotConfigs()) {
            if (slot.getIndex() == sensorTypeIndex) {
                return slot.getSlotIndex();
            }
        }
        return -1;
    }

    // Maps each configured gas level to its channel, in tenths
    private Map<Integer, Integer> buildLevelMap () {
        Map<Integer, Integer> map = new HashMap<>();
        for (Map.Entry<String, Float> entry : gasLevels.entrySet()) {
            String name = entry.getKey();
            Float value = entry.getValue();
            if (value != null) {
                SensorType type = SensorType.valueOfName(name);
                int typeIndex = type.getIndex();
                int channel = getChannelIndex(typeIndex);
                if (channel != -1) {
                    // Levels are sent in tenths and the cast truncates, e.g. 2.57f gives 25.7 and
                    // then 25. Names with no configured slot are skipped, and if two names resolve
                    // to one channel, the entry the HashMap visits last wins.
                    map.put(channel, (int) (value * 10));
                }
            }
        }
        return map;
    }

    /**
     * Compares command classes, not exact bytes, so a reply of the same class as the current
     * command is accepted. Replies of any other class are ignored, and the pending failureTask is
     * left to fire.
     */
    private boolean matchesCurrentCommand (byte[] bytes) {
        if (currentCommand == null) {
            return false;
        }
        DeviceCommand expectedCommand = DeviceCommand.fromValue(this.currentCommand.getCommandBytes());
        DeviceCommand incomingCommand = DeviceCommand.fromValue(com.honeywell.his.ha.dc.checksum.DeviceCommand.getCmd(bytes));
        return DeviceCommand.isSameCmdClass(expectedCommand, incomingCommand);
    }

    // Advances the calibration sequence by one step
    private void nextStep() {
        Log.LogLevel logLevel = Log.LogLevel.ERROR;
        Log.log(logLevel, "RaccoonRemoteCalGetStatusCommandManager", "nextStep1 mCurrentStep: " + step);
        BaseDevice device = deviceLink.getDevice();
        // Each case sets the next step before sending, so the reply to that command lands in the
        // following case. For example, step 4 moves to 5 and polls zero status, and a GET_SUCCESS
        // reply there runs case 5.
        switch (step) {
            case -1:
            setStep(0);
            postMessage(new CalibrationItem(device.getModelName(), device.getAddress(),"Sending start DC mode cmd", ""));
            sendStartDcMode();
            break;
            case 0:
                setStep(1);
                postMessage(new CalibrationItem(device.getModelName(), device.getAddress(), "Sending start calibration cmd", ""));
                sendStartCalibration();
                break;
            case 1:
                setStep(2);
                // Set here because sendGasLevelCommand only sends when the current command is the
                // level command.
                currentCommand = setLevelCommand;
                postMessage(new CalibrationItem(device.getModelName(), device.getAddress(),"Sending set calibration gas level cmd", ""));
                sendGasLevelCommand();
                break;
            case 2:
                setStep(3);
                postMessage(new CalibrationItem(device.getModelName(), device.getAddress(),"Sending set zero calibration channel cmd", ""));
                sendZeroChannel();
                break;
            case 3:
                setStep(4);
                postMessage(new CalibrationItem(device.getModelName(), device.getAddress(),"Sending start zero calibration cmd", ""));
                sendStartZero();
                break;
            case 4:
                setStep(5);
                postMessage(new CalibrationItem(device.getModelName(), device.getAddress(),"Zero Calibrating", ""));
                postZeroCalibrating();
                break;
            case 5:
                setStep(6);
                postMessage(new CalibrationItem(device.getModelName(), device.getAddress(),"Zero Pass", ""));
                // No command is pending during this 2-second pause, so no failure timeout is armed
                // until sendApplyGas runs.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deadline = System.currentTimeMillis() + 60000L;
                        postApplyGas();
                        postMessage(new CalibrationItem(device.getModelName(), device.getAddress(),"Apply Gas", ""));

                    }
                }, 2000L);

                break;

            case 6:
                setStep(7);
                postMessage(new CalibrationItem(device.getModelName(), device.getAddress(), "Sending set span calibration level cmd", ""));
                sendSpanLevel();
                break;
            case 7:
                setStep(8);
                postMessage(new CalibrationItem(device.getModelName(), device.getAddress(), "Sending set span calibration channel cmd", ""));
                sendSpanChannel();
                break;
            case 8:
                setStep(9);
                postMessage(new CalibrationItem(device.getModelName(), device.getAddress(), "Sending start span calibration cmd", ""));
                sendStartSpan();
                break;
            case 9:
                setStep(10);
                postMessage(new CalibrationItem(device.getModelName(), device.getAddress(), "Span Calibrating", ""));
                postSpanCalibrating();
                break;
            case 10:
                setStep(11);
                finishCalibration();
                break;
            case 11:
                setStep(-1);
                // Reached after the finish reply on both paths, so a failed run still sends the
                // finish command before reporting failure.
                if (aborted) {
                    abortCalibration();
                } else {
                    postMessage(new CalibrationItem(device.getModelName(), device.getAddress(), "Operation successfully!", "", true));
                    logOperationFinished();
                }
                break;
        }
        Log.LogLevel logLevel1 = Log.LogLevel.ERROR;
        Log.log(logLevel1, "RaccoonRemoteCalGetStatusCommandManager","nextStep2 mCurrentStep: " + step);
    }

    /**
     * Only acts at step 6, so a late gas-check reply after the step has moved on is ignored.
     * GETTING replaces any queued poll with one 500 ms later, keeping a single poll pending.
     */
    private void handleApplyGasStatus(SensorState sensorState) {
        if (step == 6) {
            if (sensorState == SensorState.GET_SUCCESS) {
                handler.removeCallbacks(failureTask);
                nextStep();
            } else if (sensorState == SensorState.GETTING) {
                handler.removeCallbacks(failureTask);
                handler.removeCallbacks(applyGasTask);
                handler.postDelayed(applyGasTask, 500L);
            } else {
                handler.removeCallbacks(failureTask);
                handler.removeCallbacks(applyGasTask);
                abortCalibration();
            }
        }
    }

    /**
     * Handles status polls for zero (step 5) and span (step 10) with the same rules; the step
     * decides which polling task to cancel or repost.
     */
    private void handleCalibrationStatus(SensorState sensorState) {
        int currentStep = step;
        if (currentStep == 5 || currentStep == 10) {
            if (sensorState == SensorState.GET_SUCCESS) {
                handler.removeCallbacks(failureTask);
                if (step == 5) {
                    handler.removeCallbacks(zeroCalibrationTask);
                } else {
                    handler.removeCallbacks(spanCalibrationTask);
                }
                Log.LogLevel logLevel = Log.LogLevel.ERROR;
                Log.log(logLevel, "RaccoonRemoteCalGetStatusCommandManager","parseGetCalStatusCommand nextStep");
                nextStep();
            } else if (sensorState == SensorState.GETTING) {
                // The pending failureTask is left in place here; the reposted task removes it
                // before sending the next poll.
                if (currentStep == 5) {
                    handler.removeCallbacks(zeroCalibrationTask);
                    handler.postDelayed(zeroCalibrationTask, 500L);
                } else {
                    handler.removeCallbacks(spanCalibrationTask);
                    handler.postDelayed(spanCalibrationTask, 500L);
                }
            } else {
                handler.removeCallbacks(failureTask);
                handler.removeCallbacks(zeroCalibrationTask);
                handler.removeCallbacks(spanCalibrationTask);
                // A failed status ends the run through the finish command rather than an immediate
                // abort, so the device still receives cal value 5.
                aborted = true;
                finishCalibration();
            }
        }
    }

    private void sendSpanChannel() {
        currentCommand = setChannelCommand;
        Map<Integer, Integer> levelsByChannel = buildLevelMap();
        setChannelCommand.setSlotMap(levelsByChannel);
        CommandFrame commandFrame = currentCommand.buildFrame(true);
        // A null frame aborts at once without a timeout, since there is nothing to wait for.
        if (commandFrame != null) {
            handler.postDelayed(failureTask, 5000);
            deviceLink.sendRequest(commandFrame, true);
        } else {
            abortCalibration();
        }
    }

    /**
     * Builds the same channel map as sendSpanChannel; only the step it runs in differs.
     */
    private void sendZeroChannel() {
        currentCommand = setChannelCommand;
        Map<Integer, Integer> levelsByChannel = buildLevelMap();
        setChannelCommand.setSlotMap(levelsByChannel);
        CommandFrame commandFrame = currentCommand.buildFrame(true);
        if (commandFrame != null) {
            handler.postDelayed(failureTask, 5000);
            deviceLink.sendRequest(commandFrame, true);
        } else {
            abortCalibration();
        }
    }

    private void postMessage(Object msg) {
        AppManager.getInstance(context).post(msg);
    }

    @Override
    public void onData(byte[] data, int length) {
        // Status and gas-check replies go to their own handlers, which manage polling and
        // timeouts; all other commands share the generic rules below.
        if (matchesCurrentCommand(data)) {
            SensorState sensorState = currentCommand.parseResponse(data);
            if (currentCommand instanceof GetCalStatusCommand) {
                handleCalibrationStatus(sensorState);
                return;
            } else if (currentCommand instanceof CheckGasBottleEquippedCommand) {
                handleApplyGasStatus(sensorState);
                return;
            } else {
                // Cleared before every branch, so each resend below arms exactly one new timeout.
                handler.removeCallbacks(failureTask);
                if (sensorState == SensorState.GET_FAILED || sensorState == SensorState.SET_FAILED) {
                    aborted = true;
                    finishCalibration();
                } else if (sensorState == SensorState.GETTING) {
                    handler.postDelayed(failureTask, 5000L);
                    deviceLink.sendRequest(currentCommand.buildFrame(true), true);
                } else if (sensorState == SensorState.SETTING) {
                    handler.postDelayed(failureTask, 5000L);
                    deviceLink.sendRequest(currentCommand.buildFrame(false), true);
                } else {
                    // Any other state counts as success and advances the sequence.
                    nextStep();
                }
            }
        }
    }

    public void onLegacyEvent(short code, byte param3) {

    }

    @Override
    public void onError(DeviceError.ErrorCode errorCode) {
        // Stops listening first, so no further replies reach this instance after the abort.
        deviceLink.removeListener(this);
        abortCalibration();
    }

    private void prepareRetry(int step, int attempts, boolean incrementAttempts, boolean shouldRetry, boolean abort) {

    }

    public void retry() {
        prepareRetry(step, attempts, true, true, false);
    }

    public void onIdle() {

    }

    private void setStep(int step) {
        this.step = step;
    }

    private void sendGasLevelCommand() {
        setLevelCommand.setMode(0);
        // The timeout is armed before the frame is built, so a frame that is not sent still ends
        // in abortCalibration after 5 s.
        handler.postDelayed(failureTask, 5000L);
        Map<Integer, Integer> levelsByChannel = buildLevelMap();
        setLevelCommand.setSlotMap(levelsByChannel);
        AbstractCalCommand command = currentCommand;
        if (command instanceof SlotModeCalCommand) {
            deviceLink.sendRequest(command.buildFrame(true), true);
        }
    }

    /**
     * Cal value 1 on the shared command; the reply advances from step 1 to the level step.
     */
    public void sendStartCalibration() {
        setStep(1);
        currentCommand = calibrationCommand;
        handler.postDelayed(failureTask, 5000);
        calibrationCommand.setCalValue(1);
        deviceLink.sendRequest(currentCommand.buildFrame(true), true);
    }

    public void sendApplyGas() {
        CheckGasBottleEquippedCommand command = applyGasCommand;
        currentCommand = command;
        // The filter is rebuilt on every poll, so it follows the current gas levels and slot
        // table.
        command.setSlotFilter(buildLevelMap());
        handler.postDelayed(failureTask, 5000L);
        deviceLink.sendRequest(currentCommand.buildFrame(true), true);
    }

    public void sendStartSpan() {
        setStep(9);
        currentCommand = calibrationCommand;
        handler.postDelayed(failureTask, 5000L);
        calibrationCommand.setCalValue(3);
        deviceLink.sendRequest(currentCommand.buildFrame(true), true);
    }

    /**
     * Resets to idle so resume can start again, then removes every pending callback and message on
     * the handler, stopping timeouts and polls. The failure message is posted only when a device
     * is available.
     */
    private void abortCalibration() {
        setStep(-1);
        aborted = true;
        if (listener != null) {
            listener.onAbort();
        }
        handler.removeCallbacksAndMessages(null);
        BaseDevice device = null;
        if (deviceLink != null) {
            device = deviceLink.getDevice();
        }
        if (device != null) {
            postMessage(new CalibrationItem(device.getModelName(), device.getAddress(), "Calibration failed!", "", true));
        }

    }

    /**
     * Public and usable from any step: it jumps to step 11 and sends cal value 5, so its reply
     * runs case 11, which reports success or failure from the aborted flag.
     */
    public void finishCalibration() {
        BaseDevice device = null;
        if (deviceLink != null) {
            device = deviceLink.getDevice();
        }
        if (device != null) {
            postMessage(new CalibrationItem(device.getModelName(), device.getAddress(),"Sending finish calibration cmd", ""));
        }
        setStep(11);
        currentCommand = calibrationCommand;
        handler.postDelayed(failureTask, 5000L);
        calibrationCommand.setCalValue(5);
        deviceLink.sendRequest(currentCommand.buildFrame(true), true);
    }

    /**
     * No slot filter is set here, so the status command keeps the filter set during the zero poll.
     */
    public void sendSpanCalibrating() {
        setStep(10);
        currentCommand = calStatusCommand;
        handler.postDelayed(failureTask, 5000L);
        deviceLink.sendRequest(currentCommand.buildFrame(true), true);
    }

    public void sendZeroCalibrating() {
        setStep(5);
        GetCalStatusCommand command = calStatusCommand;
        currentCommand = command;
        command.setSlotFilter(buildLevelMap());
        handler.postDelayed(failureTask, 5000L);
        deviceLink.sendRequest(currentCommand.buildFrame(true), true);
    }

    /**
     * Unregisters from the connector; commands already sent are not cancelled and handler tasks
     * keep running.
     */
    public void removeListener() {
        deviceLink.removeListener(this);
    }

    /**
     * Called from abortCalibration before the handler is cleared and the failure message is
     * posted.
     */
    public interface AbortListener {
        void onAbort();
    }
}
