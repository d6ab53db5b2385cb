/*
 * Runs a remote calibration exchange with a device over a DeviceConnector and reports each step to
 * a Callback. Every send method stores a step number in currentCommand, builds a
 * GetRemoteCalTypeCommand into request and sends its frame. onData parses each matching reply into
 * that request, and processReply picks the next move from the step number. Steps that return a
 * duration start a CountDownTimer for the following step. Its ticks poll the device with a fresh
 * status request, so later replies are read under the timer's step. When the timer runs out,
 * onTimerFinished reports a pass or fail status.
 */
package com.honeywell.his.ha.dc.c.m.d.calibration;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.calibration.command.GetRemoteCalTypeCommand;

/**
 * This class tracks one step at a time in currentCommand. Every send arms a 5-second timeout. A
 * timeout, a connector error or a zero status reply ends the flow through finishWithTimeout, which
 * calls onFinished.
 */
public class RemoteCalibrationController implements DeviceConnector.DataListener {
    /**
     * Two-byte payloads for the GetRemoteCalTypeCommand(byte[]) constructor, as used by
     * sendGetProbeType and sendCommand.
     */
    public static final byte[] GET_PROBE_TYPE_COMMAND = new byte[]{0, 0};
    public static final byte[] SET_PROBE_TYPE_COMMAND = new byte[]{1, 1};
    public static final byte[] COMMAND_2_1 = new byte[]{2, 1};
    public static final byte[] COMMAND_3_1 = new byte[]{3, 1};
    public static final byte[] COMMAND_1_4 = new byte[]{1, 4};
    public static final byte[] COMMAND_2_4 = new byte[]{2, 4};
    public static final byte[] COMMAND_3_4 = new byte[]{3, 4};
    public static final byte[] COMMAND_1_2 = new byte[]{1, 2};
    public static final byte[] COMMAND_2_2 = new byte[]{2, 2};
    public static final byte[] COMMAND_3_2 = new byte[]{3, 2};

    /**
     * The request most recently sent or polled; onData parses replies into it, and processReply
     * and onTimerFinished read its first parameter, so each send or poll replaces what they see.
     */
    private GetRemoteCalTypeCommand request;
    // 回调接口，用于通知命令执行状态
    private RemoteCalibrationController.Callback callback;
    // 倒计时定时器
    private CountDownTimer timer;
    // 当前命令
    private int currentCommand = -1;
    // 定时器剩余时间
    private int remaining = 0;
    // 是否已恢复计时
    private boolean resumed = false;
    // 设备连接器，用于发送和接收设备数据
    private DeviceConnector transport;
    // 是否完成命令
    private boolean finished = false;
    /**
     * Runs timeoutRunnable on the main thread; every send posts the same Runnable instance, so one
     * removeCallbacks call clears all pending copies.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    // 命令超时
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Reached when 5 seconds pass after a send or poll without onData or finishWithTimeout
            // removing this callback.
            finishWithTimeout();
        }
    };
    // 命令倒计时时间
    private int durationSeconds = 0;

    /**
     * Registers as a listener at once; replies reach onData until unregister or onError detaches
     * it.
     */
    public RemoteCalibrationController(DeviceConnector controller, Context context, Callback callback) {
        this.transport = controller;
        this.callback = callback;
        controller.addListener(this);
        currentCommand = -1;
    }

    private void notifyValue(int commandId, Object value) {
        if (this.callback != null) {
            this.callback.onValue(commandId, value);
        }
    }

    private void notifyStatus(boolean status) {
        if (this.callback != null) {
            this.callback.onStatus(currentCommand, status);
        }
    }

    /**
     * The resumed field is passed as onProgress's running argument, and flag is passed through
     * unchanged.
     */
    private void notifyProgress(int secondsLeft, boolean flag) {
        if (this.callback != null) {
            this.callback.onProgress(currentCommand, secondsLeft, resumed, flag);
        }
    }

    /**
     * True only while a step is active and the pending request's command index equals
     * REMOTE_CAL_TYPE_GET's; any other reply is ignored by onData and leaves the timeout armed.
     */
    private boolean isWaitingForReply() {
        return (currentCommand == -1 || request.getWriteCommand().getCmdIndex() != DeviceCommand.REMOTE_CAL_TYPE_GET.getCmdIndex()) ? false : true;
    }

    /**
     * Reports a timed step's outcome, then drops the timer. Step 1 passes when the last reply's
     * first parameter is 1 and step 3 when it is 0. Steps 5, 10 and 15 always report false, and
     * steps 8 and 13 report true unless the countdown was restarted. Other steps report nothing
     * but still cancel the timer, and nothing runs once finished is set.
     */
    private void onTimerFinished() {
        if (!this.finished && this.request.getParams() != null) {
            switch (this.currentCommand) {
                case 1:
                    notifyStatus(((Integer) this.request.getParams().get(0)).intValue() == 1);
                    break;
                case 3:
                    notifyStatus(((Integer) this.request.getParams().get(0)).intValue() == 0);
                    break;
                case 5:
                case 10:
                case 15:
                    notifyStatus(false);
                    break;
                case 8:
                case 13:
                    notifyStatus(!this.resumed);
                    break;
            }
            cancelTimer();
        }
    }

    private void processReply() {
        switch (this.currentCommand) {
            case 0:
            case 2:
            case 4:
            case 7:
            case 9:
            case 12:
            case 14:
                // Duration steps begin a new countdown, so the restart mark from an earlier step
                // is cleared.
                this.resumed = false;
                if (this.request.getParams().get(0) != null && this.request.isValid()) {
                    int result = (Integer) this.request.getParams().get(0);
                    // Kept for the timer started below and for later restarts by resumeTimer or a
                    // reply of 3.
                    this.durationSeconds = result;
                    if (this.currentCommand == 7 || this.currentCommand == 12) {
                        // Steps 7 and 12 report 300 to the callback while the timer still runs for
                        // the device's value.
                        result = 300;
                    }
                    notifyValue(this.currentCommand, Integer.valueOf(result));
                    int commandId = this.currentCommand;
                    // Example: step 0 with reply 30 starts step 1 for 34 seconds, polling each
                    // second without progress reports. Step 4 with reply 60 starts step 5 for 60
                    // seconds with no polling, so it ends in onTimerFinished with status false.
                    // Step 2 starts step 3 with polling and progress.
                    startTimer(this.currentCommand + 1, this.currentCommand == 0 ? this.durationSeconds + 4 : this.durationSeconds, (commandId == 4 || commandId == 9 || commandId == 14) ? false : true, this.currentCommand != 0, false);
                    return;
                }
                return;
            case 1:
                // Poll replies for step 1 arrive here; a first parameter of 2 while the timer
                // exists ends the step early through onTimerFinished, which compares that same
                // parameter with 1.
                if (this.request.getParams().get(0) == null || ((Integer) this.request.getParams().get(0)).intValue() != 2 || this.timer == null) {
                    return;
                }
                onTimerFinished();
                return;
            case 3:
            case 8:
            case 13:
                if (this.request.getParams().get(0) == null) {
                    return;
                }
                // Reply 0 ends the whole flow. Reply 3 restarts the current step's countdown with
                // the full duration and flag true, at most once, since resumed blocks a second
                // restart. Any other value keeps the polling going.
                if (((Integer) this.request.getParams().get(0)).intValue() != 0) {
                    if (((Integer) this.request.getParams().get(0)).intValue() == 3 && this.timer != null && !this.resumed) {
                        this.resumed = true;
                        startTimer(this.currentCommand, this.durationSeconds, true, true, true);
                        return;
                    }
                    return;
                }
                finishWithTimeout();
                return;
            case 6:
            case 11:
            case 16:
                // Steps 6, 11 and 16 forward their first parameter to onValue and start no timer.
                if (this.request.getParams().get(0) != null) {
                    notifyValue(this.currentCommand, (Integer) this.request.getParams().get(0));
                    return;
                }
                return;
            case 20:
                // Step 20 is set by sendSetProbeType; any successful reply is reported as value 0.
                notifyValue(this.currentCommand, (Object) 0);
                return;
            // Includes step 21 from sendCancel, whose reply only removes the timeout in onData.
            default:
                return;
        }
    }

    /**
     * Replaces any running timer and makes commandId the current step. poll makes each one-second
     * tick send a status request and arm the 5-second timeout. running adds a progress report with
     * the whole seconds left, and flag goes to onProgress.
     */
    private void startTimer(final int commandId, int seconds, final boolean poll, final boolean running, final boolean flag) {
        cancelTimer();
        this.currentCommand = commandId;
        this.timer = new CountDownTimer(seconds * 1000, 1000L) {
            @Override
            public void onFinish() {
                onTimerFinished();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (poll) {
                    if (running) {
                        // Example: 12400 ms left gives 12.
                        remaining = (int) millisUntilFinished / 1000;
                        notifyProgress(remaining, flag);
                    }
                    // The poll replaces request, so the reply parsed in onData fills this new
                    // command and processReply reads its status under the timer's step.
                    RemoteCalibrationController.this.request = new GetRemoteCalTypeCommand((byte) 4);
                    handler.postDelayed(timeoutRunnable, 5000);
                    transport.sendRequest(RemoteCalibrationController.this.request.buildFrame(true), true);
                }
            }
        };
        this.timer.start();
    }

    /**
     * This also cancels the timer. finished is never cleared in this class, so later timer
     * expiries report no status for the lifetime of this instance.
     */
    private void finishWithTimeout() {
        cancelTimer();
        // With -1, isWaitingForReply is false, so late replies are ignored.
        this.currentCommand = -1;
        this.finished = true;
        if (this.callback != null) {
            this.callback.onFinished();
        }
        // Removes any queued timeout so onFinished is not called a second time.
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Only detaches from the connector; a running timer keeps ticking and sending polls until
     * cancelTimer.
     */
    public void unregister() {
        this.transport.removeListener(this);
    }

    public void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Step 21 has no branch in processReply; a reply just removes the timeout, while no reply
     * within 5 seconds ends the flow.
     */
    public void sendCancel() {
        currentCommand = 21;
        request = new GetRemoteCalTypeCommand((byte) 6);
        this.handler.postDelayed(timeoutRunnable, 5000);
        this.transport.sendRequest(request.buildFrame(true), true);
    }

    /**
     * 发送远程校准请求
     *
     * @param funcIdx 功能模块索引
     * @param cmdIdx  命令索引
     * @param data    命令参数
     */
    public void sendRequest(short funcIdx, int cmdIdx, byte[] data) {
        // 设置当前命令索引
        this.currentCommand = cmdIdx;

        // 创建并初始化远程校准类型命令
        this.request = new GetRemoteCalTypeCommand(funcIdx, data);

        // 设置超时处理
        this.handler.postDelayed(this.timeoutRunnable, 5000);

        // 发送请求到设备
        this.transport.sendRequest(this.request.buildFrame(true), true);
    }

    /**
     * A matching reply cancels the timeout before parsing, so a failed parse does not end the
     * flow; only GET_SUCCESS or SET_SUCCESS lead on to processReply.
     */
    @Override
    public void onData(byte[] data, int length) {
        if (isWaitingForReply()) {
            this.handler.removeCallbacks(this.timeoutRunnable);
            SensorState result = this.request.parseResponse(data);
            if (result == SensorState.GET_SUCCESS || result == SensorState.SET_SUCCESS) {
                processReply();
            }
        }
    }

    /**
     * Detaches before finishing, so no reply after a connector error reaches this controller.
     */
    @Override
    public void onError(DeviceError.ErrorCode error) {
        this.transport.removeListener(this);
        finishWithTimeout();
    }

    /**
     * 重新启动计时器
     */
    public void resumeTimer() {

        // 设置标志，表示计时器已恢复
        this.resumed = true;

        // 以当前命令和持续时间重新启动计时器
        startTimer(this.currentCommand, this.durationSeconds, true, true, false);
    }

    /**
     * 向远程校准系统发送设置探测器类型的命令
     *
     * @param settingsType 设置类型标识
     * @param probeType    探测器类型值
     */
    public void sendSetProbeType(short settingsType, byte probeType) {
        // 设置当前命令
        this.currentCommand = 20;

        // 创建新的远程校准类型命令对象，包含设置类型和探测器类型
        this.request = new GetRemoteCalTypeCommand(settingsType, new byte[]{5, probeType});

        // 设置请求处理超时时间为5秒
        this.handler.postDelayed(this.timeoutRunnable, 5000);

        // 发送请求
        this.transport.sendRequest(this.request.buildFrame(true), true);
    }

    /**
     * Step 0; its reply carries the duration that starts step 1 in processReply.
     */
    public void sendGetProbeType() {
        currentCommand = 0;
        request = new GetRemoteCalTypeCommand(GET_PROBE_TYPE_COMMAND);
        this.handler.postDelayed(this.timeoutRunnable, 5000);
        this.transport.sendRequest(this.request.buildFrame(true), true);
    }

    /**
     * Passes settingsType to the command constructor, unlike sendCommand.
     */
    public void sendSetCommand(short settingsType, int cmdType, byte[] data) {
        this.currentCommand = cmdType;
        this.request = new GetRemoteCalTypeCommand(settingsType, data);
        this.handler.postDelayed(this.timeoutRunnable, 5000);
        this.transport.sendRequest(this.request.buildFrame(true), true);
    }

    /**
     * Uses the byte[]-only constructor, as sendGetProbeType does.
     */
    public void sendCommand(int cmdType, byte[] data) {
        this.currentCommand = cmdType;
        this.request = new GetRemoteCalTypeCommand(data);
        this.handler.postDelayed(this.timeoutRunnable, 5000);
        this.transport.sendRequest(this.request.buildFrame(true), true);
    }

    /**
     * 发送远程校准命令
     *
     * @param settingsType 设置参数类型标识
     * @param cmdType      命令类型标识
     * @param data         命令相关的字节数据
     */
    public void sendGetCommand(short settingsType, int cmdType, byte[] data) {
        // 设置当前命令类型
        this.currentCommand = cmdType;

        // 构造远程校准类型命令请求
        this.request = new GetRemoteCalTypeCommand(settingsType, data);

        // 设置超时处理，5秒后执行超时处理
        this.handler.postDelayed(this.timeoutRunnable, 5000);

        // 通过传输接口发送请求
        this.transport.sendRequest(this.request.buildFrame(true), true);
    }

    /**
     * 远程校准类型命令的回调接口，定义命令执行过程中的各个阶段回调
     */
    public interface Callback {
        /**
         * 流程结束或请求超时时调用
         */
        void onFinished();

        /**
         * 接收到数据时调用
         *
         * @param dataType 数据类型标识
         * @param data     校准数据对象
         */
        void onValue(int dataType, Object data);

        /**
         * 计时结束时通知状态
         *
         * @param requestType 请求类型标识
         * @param status      校准状态标识
         */
        void onStatus(int requestType, boolean status);

        /**
         * 校准进度更新时调用
         *
         * @param requestType 请求类型标识
         * @param progress    剩余秒数
         * @param running     是否已恢复计时
         * @param completed   附加标志
         */
        void onProgress(int requestType, int progress, boolean running, boolean completed);
    }
}
