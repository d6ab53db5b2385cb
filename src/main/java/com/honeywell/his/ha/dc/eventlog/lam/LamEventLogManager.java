/*
 * Downloads a device event log packet by packet into a 1 MiB buffer, stepping through requests on
 * mode. Each data request carries packetCount. A reply without the final status advances the
 * count, and the final reply copies out the buffered bytes, switches to the close command and
 * submits parsing and saving to the shared task executor. Events go to AppManager through the
 * main-thread handler. resetState clears the buffer counters and queues listener removal on
 * stateHandler.
 */
package com.honeywell.his.ha.dc.eventlog.lam;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.c.d.n.event.CommandInfo;
import com.honeywell.his.ha.dc.c.d.n.event.CmdTarget;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.eventlog2.EventLogData;
import com.honeywell.his.ha.dc.eventlog2.EventLog;
import com.honeywell.his.ha.dc.eventlog2.EventLogManager;
import com.honeywell.his.ha.dc.logfile.LogFileManager;
import com.honeywell.his.ha.dc.sensor.model.LogType;
import com.honeywell.his.ha.dc.sensor.model.UploadedDeviceEvent;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.database.UploadedDeviceEventDao;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.EventTask;
import com.honeywell.his.ha.dc.util.TaskExecutor;
import com.honeywell.his.ha.dc.util.TaskExecutorFactory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs the event-log download as a state machine on mode. startDownload sends the open request (1), a
 * ready status moves to data transfer (3), the final packet moves to closing (4), and the close
 * reply returns to idle (0). Each reply through onData triggers the next request.
 */
public class LamEventLogManager implements EventLogManager, DeviceConnector.DataListener {
    private Context                 context;          //上下文
    private DeviceConnector deviceManager;    //BLE发送管理类
    private BaseDevice             device;           //设备绑定信息
     private CommunicationPreferences config;           //本地配置信息
     private Handler                 mainHandler = new Handler(Looper.getMainLooper()); //UI线程 handler

    private LogFileManager logFileManager;
    private UploadedDeviceEventDao  database;
    private TaskExecutor            taskQueue;

    /**
     * Selects the frame in buildCommand: the protocol command at index 1 for open and close,
     * EVENT_LOG for data packets.
     */
    private DeviceCommand logType;             //命令类型

    /**
     * Index of the next data packet to request; buildCommand sends it as the payload.
     */
    private short         packetCount;
    private int           bufferLength;     //已经读取的数据总长度L1, retry Count
    /**
     * Reused across downloads; a packet that would not fit is logged and dropped.
     */
    private byte[]        dataBuffer;

    //拉姆日志状态集合: 0 idle, 1 status query, 3 data transfer, 4 closing
    private int mode = 0;

    private HashMap<String, Integer> recordIds = new HashMap<String, Integer>();
    private int                      totalLength;    //数据段总长度

    private int state = 1;

    /**
     * Parsing mode skips the controller lookup. Otherwise, without a controller every collaborator
     * stays null and startDownload returns false.
     */
    public LamEventLogManager(Context context, BaseDevice device, boolean parsingMode) {
        new ArrayList<>();
        new ArrayList<>();
        this.dataBuffer = new byte[1024 * 1024];
        bufferLength = 0;    //写指针从0开始
        packetCount = 0;

        totalLength = 0;
        this.context = context;
        this.device = device;

        if (parsingMode) {
            logFileManager = new LogFileManager(context, device, 2);
            database = new UploadedDeviceEventDao(this.context);
            config = CommunicationPreferences.getInstance(this.context);
            loadRecordIds();
        } else {
            deviceManager = DeviceManager.getInstance(context).getController(device);
            if (deviceManager != null) {
                logFileManager = new LogFileManager(this.context, this.device, 2);
                database = new UploadedDeviceEventDao(this.context);
                config = CommunicationPreferences.getInstance(this.context);
                taskQueue = TaskExecutorFactory.getExecutor();
                loadRecordIds();
            }
        }
    }



    /**
     * Copies length - 13 bytes from offset TAIL_SIZE + 3 of the reply to dataBuffer at
     * bufferLength. E.g. length 113 appends 100 bytes and adds 100 to both counters. A reply with
     * no payload, or one whose full length would reach the buffer's end, is logged and skipped
     * with both counters unchanged.
     */
    private void appendData(byte[] buffer, int length) {
        // payload length without the frame overhead
        int dataLen = length - 13;
        if (dataLen > 0 && bufferLength + length < dataBuffer.length) {
            System.arraycopy(buffer, CommandFrame.TAIL_SIZE + 3, dataBuffer, bufferLength, dataLen);
            bufferLength += dataLen;
            totalLength += dataLen;
        } else {
            Log.print(Log.LogLevel.ERROR, "RaccoonEventLogManager", "memory size error");
        }
    }

    /**
     * Rebuilds recordIds from rows for this serial number, host address and type 3; a repeated
     * file name keeps the later row's status.
     */
    private void loadRecordIds() {
        recordIds.clear();
        ArrayList<UploadedDeviceEvent> uploaded = database.queryUploadedEvents(device.getSerialNumber(),
                config.getHostAddress(), String.valueOf(3));
        for (int i = 0; i < uploaded.size(); i++) {
            recordIds.put(uploaded.get(i).getFileName(), Integer.valueOf(uploaded.get(i).getUploadedStatus()));
        }
    }

    /**
     * The index-1 command serves both status phases: in mode 1 its payload is built from
     * DEFAULT_VERSION (open), in any other mode from flags (close). EVENT_LOG frames carry
     * packetCount converted by shortToBytes. A null logType or any other command gives null.
     */
    private CommandFrame buildCommand() {
        CommandFrame command = null;
        if (this.logType == ProtocolManager.getInstance(context).getCmdByIndex(1)) {
            ProtocolManager pm = ProtocolManager.getInstance(context);
            if(mode==1){
                command=new CommandFrame(pm.getCmdValue(), pm.buildPayload(ProtocolManager.DEFAULT_VERSION), pm.getCmdVer());
            }else {
                command=new CommandFrame(pm.getCmdValue(), pm.buildPayload(ProtocolManager.flags), pm.getCmdVer());
            }

        } else if (this.logType == DeviceCommand.EVENT_LOG) {
            byte[] payloadBytes = ByteUtils.shortToBytes(packetCount);
            command = new CommandFrame(DeviceCommand.EVENT_LOG.getCmdValue(),
                    payloadBytes, DeviceCommand.EVENT_LOG.getCmdVer());
        }
        return command;
    }



    /**
     * Reads the status byte at TAIL_SIZE. 1 switches to data transfer with EVENT_LOG frames, 3
     * ends with DEVICE_NOT_READY, and any other value only sets idle.
     */
    private void handleStatus(byte[] data) {
        byte status = data[CommandFrame.TAIL_SIZE];
        if (status == 1) {
            mode = 3;
            logType = DeviceCommand.EVENT_LOG;
        } else if (status == 3) {
            resetState();
            DeviceError e = new DeviceError(device, LogType.EVENT_LOG, DeviceCommand.EVENT_HEAD, 0, DeviceError.ErrorCode.DEVICE_NOT_READY);
            postToMainThread(e);
        } else {
            mode = 0;
        }
    }

    /**
     * Frames shorter than 10 bytes are ignored without changing packetCount, so the caller's next
     * sendCommand requests the same packet again. The payload is appended before the status check
     * so that the final packet's data is part of the log.
     */
    private void handleDataPacket(byte[] data, int length) {
        if (data == null || data.length < 10)
            return;
        byte status = data[CommandFrame.TAIL_SIZE];
        appendData(data, length);
        // Status 1 marks the last packet. The buffered bytes are copied out so the queued parse
        // keeps its own array while dataBuffer is reused. Then the close command takes over and
        // packetCount restarts at 0.
        if (status == 1) {
            final byte[] payload = new byte[bufferLength];
            this.logType = (DeviceCommand) ProtocolManager.getInstance(context).getCmdByIndex(1);
            mode = 4;
            packetCount = 0;
            System.arraycopy(dataBuffer, 0, payload, 0, bufferLength);
            taskQueue.submit(new EventTask(1L, new EventTask.Task() {
                @Override
                public void execute() {
                    parseEventLog(payload);
                }
            }));
        } else {
            // E.g. after packets 0 and 1 arrive with other statuses, the next request asks for
            // packet 2.
            packetCount++;
        }
    }

    /**
     * 解析下载的数据保存成日志文件
     */
    private void parseEventLog(byte[] data) {
        // Runs on taskQueue; only a successful save posts an event, and a failed save posts
        // nothing.
        EventLogData eventLog = EventLogData.parseEventData(data);
        if (logFileManager.saveEventLog(eventLog))
            postToMainThread(new CommandInfo(device, LogType.EVENT_LOG, DeviceCommand.EVENT, 0));
    }

    private void handleData(byte[] data, int length) {

        // Only replies received while EVENT_LOG is the active command are buffered.
        if(this.logType == DeviceCommand.EVENT_LOG) {
            handleDataPacket(data, length);
        }
    }

    private void registerListener() {
        this.deviceManager.addListener(this);
    }

    /**
     * Besides setting idle, zeroes the write position and the packet counters so the next download
     * starts at the buffer's beginning. Listener removal is queued on stateHandler and rechecked
     * when the message is handled.
     */
    private void resetState() {
        Log.print(Log.LogLevel.DEBUG, "RaccoonEventLogManager", "resetIdle");
        mode = 0;
        bufferLength = 0;
        packetCount = 0;
        totalLength = 0;
        stateHandler.sendEmptyMessage(5);
    }

    private void postToMainThread(final Object event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(context).post(event);
            }
        });
    }
    /**
     * The no-argument Handler binds to the constructing thread's looper; only message 5 is
     * handled.
     */
    private Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 5)
                releaseListenerIfIdle();
        }
    };

    /**
     * Rechecks idle when the message arrives, so a download started in between keeps its listener.
     */
    private void releaseListenerIfIdle() {
        if (this.mode == 0) {
            this.deviceManager.removeListener(this);
        }
    }

    /**
     * False means either no frame for the current logType or a refused request.
     */
    private boolean sendCommand() {
        CommandFrame currentCmd = buildCommand();
        if (currentCmd != null) {
            return this.deviceManager.sendRequest(currentCmd, true);
        }
        return false;
    }

    @Override
    public BaseDevice getDevice() {
        return this.device;
    }

    @Override
    public boolean startDownload() {
        // Returns false without side effects when a download is running or no controller was
        // found.
        if (this.deviceManager != null && this.mode == 0) {
            registerListener();
            this.mode = 1;
            // The open request uses protocol command index 1; on success, the CmdTarget event
            // announces EVENT_HEAD.
            this.logType = (DeviceCommand) ProtocolManager.getInstance(context).getCmdByIndex(1);
            if (sendCommand()) {
                postToMainThread(new CmdTarget(device, LogType.EVENT_LOG, DeviceCommand.EVENT_HEAD, 0));
                return true;
            } else {
                this.mode = 0;
                releaseListenerIfIdle();
            }
        }
        return false;
    }

    @Override
    public EventLog getEventLog() {
        return logFileManager.readEventLog();
    }

    /**
     * A failed send after the status reply sets idle without removing the listener.
     */
    @Override
    public void onData(byte[] data, int length) {
        switch (this.mode) {
            case 1: //ready get sequence
                handleStatus(data);
                if (!sendCommand()) {
                    this.mode = 0;
                }
                break;
            case 3: //transfer data & over
                handleData(data, length);
                // A failed data request ends with a full resetState, which discards the partial
                // buffer.
                if (!sendCommand()) {
                    resetState();
                }
                break;
            case 4:
                handleStatus(data);
                // The close reply's status is read, then resetState forces idle whatever that
                // status was.
                resetState();
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(DeviceError.ErrorCode code) {
        Log.print(Log.LogLevel.DEBUG, "RaccoonEventLogManager", "onBLECmdFailed");
        // Errors while idle are only logged. During a download they clear the state and are posted
        // with EVENT_LOG as the command.
        if (this.mode != 0) {
            Log.print(Log.LogLevel.DEBUG, "RaccoonEventLogManager", "onBLECmdFailed:" + code.getReason());
            resetState();
            DeviceError e = new DeviceError(device, LogType.EVENT_LOG,
                    DeviceCommand.EVENT_LOG, 0, code);
            postToMainThread(e);
        }
    }

    @Override
    public void registerOnFinishParseFileManager(EventLogManager.FinishParseListener freeMemoryListener) {

    }
}
