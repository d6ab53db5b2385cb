/*
 * Downloads event-log headers and bodies from a connected device and keeps an index of the logs
 * stored locally. startDownload and startBodyDownload register this object as the dispatcher's
 * data listener and send a status command. Each onData reply is then routed by phase: 1 checks the
 * status, 2 passes HEAD_NUM, EVENT_HEAD or EVENT replies to handlers that rebuild multi-packet
 * payloads in eventBuffer and give finished payloads to taskExecutor for parsing and saving
 * through fileStore, and 3 takes the closing status and goes idle. entries and the sorted
 * eventLogList are shared with those executor tasks and with FetchTask, and upload status comes
 * from datalogDao. Progress, results and errors are posted as bus events through mainHandler.
 */
package com.honeywell.his.ha.dc.c.c.c.trailer;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.honeywell.his.ha.dc.util.EventTask;
import com.honeywell.his.ha.dc.util.TaskExecutor;
import com.honeywell.his.ha.dc.util.TaskExecutorFactory;
import com.honeywell.his.ha.dc.util.AsyncTaskRunner;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.sensor.model.LogType;
import com.honeywell.his.ha.dc.sensor.model.UploadedDeviceEvent;
import com.honeywell.his.ha.dc.core.files.device.log.multi.LogFileManager;
import com.honeywell.his.ha.dc.device.data.factory.DeviceDataSource;
import com.honeywell.his.ha.dc.c.alarm.threshold.EventLogFileInfo;
import com.honeywell.his.ha.dc.c.alarm.threshold.LAMEventLogBody;
import com.honeywell.his.ha.dc.c.alarm.threshold.LogHeadInfo;
import com.honeywell.his.ha.dc.c.alarm.threshold.MultiRaeEventHeadParser;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.d.n.event.CmdProgressEvent;
import com.honeywell.his.ha.dc.c.d.n.event.CmdTarget;
import com.honeywell.his.ha.dc.c.d.n.event.CommandContext;
import com.honeywell.his.ha.dc.c.d.n.event.CommandInfo;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceCommand;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.database.UploadedDeviceEventDao;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MultiRaeDatalogManager implements DeviceDataSource, DeviceConnector.DataListener {
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, and
     * postToBus posts every bus event through it.
     */
    private Handler mainHandler = new Handler();

    // 1 = newest first, -1 = oldest first
    private int sortOrder = 1;

    /**
     * Body-download queue of {Short event index, String file name} pairs; the head is removed as
     * each body download begins.
     */
    private List<Object[]> pendingEvents = new ArrayList<Object[]>();

    /**
     * Keyed by log name, which is the log's start time formatted with DateUtils' default format.
     * Executor tasks and FetchTask read and change it alongside the data callbacks, and getDataMap
     * returns this same map.
     */
    private Map<String, EventLogFileInfo> entries = new ConcurrentHashMap<String, EventLogFileInfo>();
    /**
     * Holds the same names as entries, kept in timeComparator order so that insertEventLogSorted
     * can binary-search it; getEventLogList returns this live list.
     */
    private List<String> eventLogList = new ArrayList<String>();

    private Context context;

    /**
     * 1 MiB buffer that rebuilds one header or body from its packets; bufferLength is how much of
     * it is filled.
     */
    private byte[] eventBuffer = new byte[1048576];

    private BaseDevice deviceInfo;

    private DeviceConnector commandDispatcher;

    /**
     * Set by the first getFileMap call, so local logs are loaded from disk only once.
     */
    private boolean initialized = false;

    // 0 = downloading event headers, 1 = downloading event bodies
    private int batchMode = 0;

    /**
     * Goes back to 0 once a complete header or body is copied out, and on resetIdle.
     */
    private int bufferLength = 0;

    /**
     * Name of the body being downloaded; saveEventFile compares it with the start time parsed from
     * the body.
     */
    private String currentFileName;

    /**
     * Command in progress: buildCommand builds its frame and dispatchResponse routes replies by
     * it. The status command is recognised by identity with getCmdByIndex(0).
     */
    private Command command;

    /**
     * Event count from the HEAD_NUM reply; headers are fetched for indices 0 to eventCount - 1,
     * and EVENT requests need eventIndex below it.
     */
    private int eventCount = 0;

    /**
     * Packet number inside the current header or body. A reply must echo it together with
     * eventIndex, or it is ignored.
     */
    private short eventPacketIndex = 0;

    private short eventIndex = 0;

    /**
     * Header plus body size of all queued bodies; it is the denominator of body-download progress.
     */
    private int totalEventSize = 0;

    /**
     * Body bytes copied so far. It is reset only by startBodyDownload, so progress keeps adding up
     * across queued bodies.
     */
    private int receivedBytes = 0;

    // 0 = idle, 1 = awaiting status, 2 = transferring, 3 = awaiting final status
    private int phase = 0;

    private LogFileManager fileStore;

    private UploadedDeviceEventDao datalogDao;

    private CommunicationPreferences accountProvider;

    private DeviceDataSource.FinishParseListener finishListener;

    /**
     * Created only when a dispatcher is found. The download handlers use it without a null check,
     * and both start methods refuse to run without a dispatcher.
     */
    private TaskExecutor taskExecutor;

    /**
     * True from FetchTask.onPreExecute until it finishes; startUploadTask does not start a second
     * one meanwhile.
     */
    private boolean fetchRunning = false;

    /**
     * File name to upload status, loaded from datalogDao. handleEventHeader and stop treat a name
     * missing from it as status 1.
     */
    private HashMap<String, Integer> uploadStatusMap = new HashMap<String, Integer>();
    /**
     * Message 5 is sent only by resetIdle. Handling it on the main looper removes the listener
     * after the phase has already gone back to 0.
     */
    private Handler idleHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    notifyIdleIfReady();
                    break;
            }
        }
    };

    /**
     * Parses both names as dates. With sortOrder -1 the order is oldest first; any other value
     * gives newest first. Changing sortOrder leaves eventLogList out of order until sortEventLogs()
     * re-sorts it.
     */
    Comparator<String> timeComparator = new Comparator<String>() {
        public int compare(String a, String b) {
            Date dateA = DateUtils.parse(DateUtils.getDefaultFormat(), a);
            long timeB = DateUtils.parse(DateUtils.getDefaultFormat(), b).getTime();
            long timeA = dateA.getTime();
            // Example: if a is one hour later than b, sortOrder 1 returns -1, so a sorts first;
            // sortOrder -1 returns 1.
            if (sortOrder == -1) {
                if (timeA > timeB) {
                    return 1;
                } else if (timeA < timeB) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                if (timeA > timeB) {
                    return -1;
                } else if (timeA < timeB) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    };

    /**
     * An offline instance never looks up a dispatcher, so commandDispatcher and taskExecutor stay
     * null and both start methods return false. Either way, upload statuses are loaded and
     * getFileMap reads the local logs and starts a FetchTask.
     */
    public MultiRaeDatalogManager(Context context, BaseDevice deviceInfo,
                                  boolean isOffline) {
        this.context = context;
        this.deviceInfo = deviceInfo;

        if (isOffline) {
            fileStore = new LogFileManager(context, deviceInfo, 0);
            datalogDao = new UploadedDeviceEventDao(
                    this.context);
            accountProvider = CommunicationPreferences
                    .getInstance(this.context);
            loadUploadStatus();
        } else {
            commandDispatcher = DeviceManager.getInstance(context)
                    .getController(deviceInfo);
            fileStore = new LogFileManager(this.context, this.deviceInfo, 0);
            datalogDao = new UploadedDeviceEventDao(
                    this.context);
            accountProvider = CommunicationPreferences
                    .getInstance(this.context);
            if (commandDispatcher != null) {
                taskExecutor = TaskExecutorFactory.create();
            }
            loadUploadStatus();
        }

        // Loads entries and eventLogList from disk on this first call and refreshes upload
        // statuses.
        getFileMap();
    }

    /**
     * Appends one packet's payload to eventBuffer. For example, a 115-byte packet adds 100 bytes
     * copied from CommandFrame.TAIL_SIZE + 5. A packet that is too short or too long for data is
     * logged and skipped. A packet that would fill the buffer is also logged and skipped, and
     * bufferLength and receivedBytes stay unchanged.
     */
    private void copyPacketData(byte[] data, int length) {
        // payload starts five bytes after the frame offset; 15 bytes of each packet are framing
        int copyLen = length - 15;
        // Rejects any payload range that falls outside data, for example a length of 10, which
        // gives copyLen -5.
        if (copyLen < 0 || length > data.length
                || CommandFrame.TAIL_SIZE + 5 + copyLen > data.length) {
            Log.log(Log.LogLevel.ERROR, "MultiRAEDatalogManager", "packet size error");
            return;
        }
        // The limit is tested with the full packet length, not copyLen, so a packet is refused
        // once bufferLength is within length bytes of 1048576.
        if (length + bufferLength < 1048576) {
            System.arraycopy(data, CommandFrame.TAIL_SIZE + 5,
                    eventBuffer, bufferLength, copyLen);
            bufferLength += copyLen;
            receivedBytes += copyLen;
        } else {
            Log.log(Log.LogLevel.ERROR, "MultiRAEDatalogManager", "memory size error");
        }
    }

    /**
     * Rebuilds uploadStatusMap from the DAO rows for this device's serial and the current host
     * address. The "0" filter matches the fourth value that saveEventFile inserts. If one name has
     * several rows, the last one read wins.
     */
    private void loadUploadStatus() {
        uploadStatusMap.clear();
        ArrayList<UploadedDeviceEvent> eventList = datalogDao
                .queryUploadedEvents(deviceInfo.getSerialNumber(),
                        accountProvider.getHostAddress(),
                        String.valueOf(0));
        for (int i = 0; i < eventList.size(); i++) {
            uploadStatusMap.put(eventList.get(i).getFileName(),
                    Integer.valueOf(eventList.get(i).getUploadedStatus()));
        }
    }

    /**
     * stop() first copies the current DAO statuses onto entries; the background refresh then runs
     * unless one is already running.
     */
    private void startUploadTask() {
        stop();

        if (!fetchRunning) {
            AsyncTaskRunner.execute(new FetchTask());
        }
    }

    /**
     * Background task that fills each entry's sizes, index, start time and alarm status from the
     * stored header and body. It calls finishListener both on success and on error.
     */
    private class FetchTask extends WebServiceTask<Object, Object, String> {
        @Override
        protected void onError(Exception e) {
            fetchRunning = false;
            if (finishListener != null) {
                finishListener.onFinishParse();
            }
        }

        @Override
        protected void onSuccess(String result) {
            fetchRunning = false;
            if (finishListener != null) {
                finishListener.onFinishParse();
            }
        }

        @Override
        protected String request(Object... params) {
            // Iterating a ConcurrentHashMap key view does not throw if handlers add or replace
            // entries during the loop.
            Iterator<String> it = entries.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                EventLogFileInfo eventFile = entries.get(key);

                // Entries with no stored header keep their earlier values. Alarm status is copied
                // only when a body is also stored.
                LogHeadInfo logFile = getFile(key);
                LAMEventLogBody logBody = fileStore.getLogBody(key);
                if (logFile != null) {
                    eventFile.setmEventSize((int) logFile.getDataSize());
                    eventFile.setmHeadSize(logFile.getHeaderSize());
                    eventFile.setmEventIndex((short) logFile.getIndex());
                    eventFile.setmStartTime(logFile.getStartTime());
                    if (logBody != null) {
                        eventFile.setmAlarmStatus(logBody.getAlarmStatus());
                    }
                }
            }

            // The result is not used; onSuccess only clears fetchRunning and notifies the
            // listener.
            return null;
        }

        @Override
        protected void onPreExecute() {
            fetchRunning = true;
        }
    }

    /**
     * Skips names that are not in entries or whose body is already stored, and adds each remaining
     * event's header and body size to totalEventSize. Example: queued files of 40+1000 and 40+2000
     * bytes give 3080. A name listed twice is queued twice.
     */
    private List<Object[]> collectPendingEvents(List<String> fileNames) {
        List<Object[]> events = new ArrayList<Object[]>();

        for (String fileName : fileNames) {
            EventLogFileInfo fileInfo = entries.get(fileName);
            if (fileInfo == null || fileInfo.hasBody()) {
                continue;
            }
            Object[] pair = new Object[2];
            pair[0] = fileInfo.getmEventIndex();
            pair[1] = fileName;
            events.add(pair);

            totalEventSize += fileInfo.getmEventSize() + fileInfo.getmHeadSize();
        }

        return events;
    }

    /**
     * Returns null for an out-of-range EVENT index or for a command not listed here, and
     * sendCurrentCommand then reports failure.
     */
    private CommandFrame buildCommand() {
        CommandFrame commandFrame = null;

        if (command == ProtocolManager.getInstance(context).getCmdByIndex(0)) {
            ProtocolManager bleProtocolManager = ProtocolManager
                    .getInstance(context);
            // Phase 1 is the opening status request, which carries DEFAULT_VERSION. The closing
            // status sent in phase 3 carries ProtocolManager.flags instead.
            if (phase == 1) {
                commandFrame = new CommandFrame(
                        bleProtocolManager.getCmdValue(),
                        bleProtocolManager
                                .buildPayload(ProtocolManager.DEFAULT_VERSION),
                        bleProtocolManager.getCmdVer());
            } else {
                commandFrame = new CommandFrame(
                        bleProtocolManager.getCmdValue(),
                        bleProtocolManager
                                .buildPayload(ProtocolManager.flags),
                        bleProtocolManager.getCmdVer());
            }
        } else if (command == CommandCode.HEAD_NUM) {
            commandFrame = new CommandFrame(CommandCode.HEAD_NUM.getCmdValue(),
                    null, CommandCode.HEAD_NUM.getCmdVer());
        } else if (command == CommandCode.EVENT_HEAD) {
            // Four-byte request: event index in bytes 0-1 and packet index in bytes 2-3, each as
            // ByteUtils.toBytes encodes a short.
            byte[] data = new byte[4];
            System.arraycopy(ByteUtils.toBytes(eventIndex), 0,
                    data, 0, 2);
            System.arraycopy(ByteUtils.toBytes(eventPacketIndex), 0,
                    data, 2, 2);
            commandFrame = new CommandFrame(CommandCode.EVENT_HEAD.getCmdValue(),
                    data, CommandCode.EVENT_HEAD.getCmdVer());
        } else if (command == CommandCode.EVENT_SIZE) {
            byte[] data = ByteUtils.toBytes(eventIndex);
            commandFrame = new CommandFrame(CommandCode.EVENT_SIZE.getCmdValue(),
                    data, CommandCode.EVENT_SIZE.getCmdVer());
        } else if (command == CommandCode.EVENT) {
            // Example: with eventCount 5, a queued body index of 7 is refused with HEADER_OLD_ERR
            // and nothing is sent.
            if (eventIndex >= eventCount) {
                Log.log(Log.LogLevel.ERROR, "MultiRAEDatalogManager", "Event index is invalid");
                postToBus(new DeviceError(deviceInfo,
                        LogType.DATALOG, CommandCode.EVENT, eventIndex,
                        DeviceError.ErrorCode.HEADER_OLD_ERR));
                return null;
            }
            byte[] data = new byte[4];
            System.arraycopy(ByteUtils.toBytes(eventIndex), 0,
                    data, 0, 2);
            System.arraycopy(ByteUtils.toBytes(eventPacketIndex), 0,
                    data, 2, 2);
            commandFrame = new CommandFrame(CommandCode.EVENT.getCmdValue(), data,
                    CommandCode.EVENT.getCmdVer());
        }

        return commandFrame;
    }

    /**
     * binarySearch is valid only while eventLogList is sorted by this comparator. A name already
     * present, or one with an equal time, gives a non-negative result and is not added again.
     * Example: newest-first [t3, t1] plus t2 returns -2, so t2 goes in at index 1.
     */
    private void insertEventLogSorted(String name) {
        int index = Collections.binarySearch(eventLogList, name, timeComparator);
        if (index < 0) {
            eventLogList.add(-index - 1, name);
        }
    }

    /**
     * Holds the lock so that executor inserts cannot interleave with the clear-and-reload.
     */
    private void loadEventLogs() {
        synchronized (MultiRaeDatalogManager.this) {
            entries.clear();
            eventLogList.clear();
            ArrayList<String> files = fileStore.listLogDirs(true);
            for (String name : files) {
                entries.put(name, new EventLogFileInfo(name, true));
                insertEventLogSorted(name);
            }
        }
    }

    /**
     * The status byte at TAIL_SIZE decides the next step: 1 moves on to the HEAD_NUM request, 3
     * reports DEVICE_NOT_READY and goes idle, and any other value returns to phase 0.
     */
    private void handleStatusPacket(byte[] data) {
        if (data[CommandFrame.TAIL_SIZE] == 1) {
            phase = 2;

            if (batchMode == 0) {
                // Waits until any thread holding this object's lock, such as one loading logs, has
                // let it go before headers are requested.
                synchronizeSelf();
                command = CommandCode.HEAD_NUM;
            } else {
                command = CommandCode.HEAD_NUM;
            }
        } else if (data[CommandFrame.TAIL_SIZE] == 3) {
            resetIdle();
            postToBus(new DeviceError(deviceInfo,
                    LogType.DATALOG, CommandCode.EVENT_HEAD, eventIndex,
                    DeviceError.ErrorCode.DEVICE_NOT_READY));
        } else {
            phase = 0;
        }
    }

    /**
     * Reply layout: event index as a short at TAIL_SIZE, last-packet flag at TAIL_SIZE + 2, packet
     * index at TAIL_SIZE + 3. A reply that does not match leaves the indices unchanged, so onData
     * sends the same request again.
     */
    private void handleEventData(final byte[] data, int length) {
        short dataIndex = ByteUtils.readShort(data,
                CommandFrame.TAIL_SIZE, false);
        short packetIndex = ByteUtils.readShort(data,
                CommandFrame.TAIL_SIZE + 3, false);
        if (dataIndex == eventIndex && packetIndex == eventPacketIndex) {
            copyPacketData(data, length);
            // Example: 1540 of 3080 bytes gives 50.0. The cap at 100 covers a total that is
            // smaller than the bytes received.
            float progress = (((float) receivedBytes / (float) totalEventSize) * 100);
            if (progress >= 100) {
                progress = 100;
            }
            // download progress message format
            String tip = context.getString(R.string.download_progress);
            // Locale.ENGLISH fixes the decimal separator in the progress text.
            String tipPost = String.format(Locale.ENGLISH, tip, progress);
            LogType dataType = LogType.DATALOG;
            postToBus(new CmdProgressEvent(deviceInfo, dataType,
                    CommandCode.EVENT, eventIndex, tipPost));
            if (data[CommandFrame.TAIL_SIZE + 2] == 1) {
                final short index = eventIndex;
                final String fileName = currentFileName;
                int dataLength = bufferLength;
                // Copied out because eventBuffer is reused for the next body while the save task
                // runs.
                final byte[] body = new byte[dataLength];
                System.arraycopy(eventBuffer, 0, body, 0, dataLength);
                taskExecutor
                        .submit(new EventTask(index,
                                new EventTask.Task() {
                                    @Override
                                    public void execute() {
                                        saveEventFile(body, fileName, index);
                                    }
                                }));

                bufferLength = 0;

                // Moves to the next queued body at packet 0. The next onData sends its EVENT
                // request without another status round.
                if (pendingEvents.size() > 0) {
                    Object[] temp = pendingEvents.get(0);
                    currentFileName = (String) temp[1];
                    eventIndex = (Short) temp[0];
                    eventPacketIndex = 0;
                    pendingEvents.remove(0);
                } else {
                    // DeviceCommand is posted only while save tasks are still running; each
                    // finished task reports its own result.
                    int num = taskExecutor.getThreadPool()
                            .getActiveCount();
                    if (num > 0) {
                        postToBus(new DeviceCommand(deviceInfo, dataType,
                                CommandCode.EVENT, eventIndex));
                    }
                    // Sends the closing status; its reply in phase 3 ends the transfer with
                    // resetIdle.
                    command = ProtocolManager.getInstance(context)
                            .getCmdByIndex(0);
                    phase = 3;
                }
            } else {
                eventPacketIndex++;
            }
        }
    }

    /**
     * Runs on the executor. Only headers that parse, have format A and are not in diagnostic mode
     * are stored, merged with any saved header that has the same local start time. The raw bytes
     * are written only after the parsed header is written. The closing bus event is posted in
     * every case.
     */
    private void handleEventHeader(final int index, final byte[] data) {
        LogHeadInfo logFile = MultiRaeEventHeadParser.parse(data, data.length);

        if (logFile != null) {
            if (MultiRaeEventHeadParser.hasFormatA(logFile)
                    && !MultiRaeEventHeadParser
                    .isDiagnosticMode(logFile)) {
                logFile.setIndex(index);
                logFile.setModelNumber(deviceInfo.getModelNumber());
                LogHeadInfo savedHeadInfo = fileStore
                        .getLogHeader(logFile.getLocalStartTime());
                if (savedHeadInfo != null) {
                    logFile.buildHeadInfo(savedHeadInfo);
                }
                boolean bRet = fileStore.writeHeader(logFile);
                if (bRet) {
                    bRet = fileStore.writeHeaderRaw(logFile, data);
                    if (bRet) {
                        Date startTime = logFile.getStartTime();
                        int headerLen = logFile.getHeaderSize();
                        int eventIndex = logFile.getIndex();
                        int bodyLen = (int) logFile.getDataSize();
                        String eventName = DateUtils.format(
                                DateUtils.getDefaultFormat(), startTime);
                        EventLogFileInfo fileInfo = entries.get(eventName);
                        boolean hasBody = fileStore.hasLogBody(eventName);
                        // A name with no DAO row starts with upload status 1.
                        int uploaded = uploadStatusMap.containsKey(eventName)
                                ? uploadStatusMap.get(eventName).intValue() : 1;

                        if (fileInfo == null) {
                            // Same lock as refreshEventLogList and loadEventLogs, so the map
                            // insert and the sorted insert happen together.
                            synchronized (MultiRaeDatalogManager.this) {
                                entries.put(eventName,
                                        new EventLogFileInfo(eventName,
                                                hasBody, uploaded, headerLen, bodyLen,
                                                (short) eventIndex, startTime));
                                insertEventLogSorted(eventName);
                            }
                        } else {
                            fileInfo.setmHasBody(hasBody);
                            fileInfo.setmHeadSize(headerLen);
                            fileInfo.setmEventSize(bodyLen);
                            fileInfo.setmEventIndex((short) eventIndex);
                            fileInfo.setmStartTime(startTime);
                        }
                    }
                }
            }
        }

        // A count of 1 means only this task is running. In that case the event depends on whether
        // headers are still being fetched (phase 2); while other tasks run, CommandContext is
        // posted.
        int num = taskExecutor.getThreadPool().getActiveCount();
        if (num == 1) {
            if (phase == 2) {
                postToBus(new CommandContext(deviceInfo, LogType.DATALOG,
                        CommandCode.EVENT_HEAD, index));
            } else {
                postToBus(new CommandInfo(deviceInfo, LogType.DATALOG,
                        CommandCode.EVENT_HEAD, index));
            }
        } else {
            postToBus(new CommandContext(deviceInfo, LogType.DATALOG,
                    CommandCode.EVENT_HEAD, index));
        }
    }

    /**
     * Uses the same reply layout and matching as handleEventData, but fills one header per event
     * index in turn.
     */
    private void handleEventHeaderResponse(final byte[] data, int length) {
        short headIndex = ByteUtils.readShort(data,
                CommandFrame.TAIL_SIZE, false);
        short headPacketIndex = ByteUtils.readShort(data,
                CommandFrame.TAIL_SIZE + 3, false);
        if (headIndex == eventIndex && headPacketIndex == eventPacketIndex) {
            copyPacketData(data, length);

            // download progress message format
            String tip = context.getString(R.string.download_progress);
            // Progress counts headers, not bytes: index 2 of 5 gives 60.0.
            float progress = (((float) (eventIndex + 1) / (float) eventCount) * 100);

            String tipPost = String.format(Locale.ENGLISH, tip, progress);
            LogType dataType = LogType.DATALOG;
            postToBus(new CmdProgressEvent(deviceInfo, dataType,
                    CommandCode.EVENT_HEAD, eventIndex, tipPost));
            if (data[CommandFrame.TAIL_SIZE + 2] == 1) {
                final short index = eventIndex;
                int dataLength = bufferLength;
                final byte[] body = new byte[dataLength];
                System.arraycopy(eventBuffer, 0, body, 0, dataLength);
                taskExecutor.submit(new EventTask(index, new EventTask.Task() {
                    @Override
                    public void execute() {
                        handleEventHeader(index, body);
                    }
                }));

                eventPacketIndex = 0;
                // Example: with eventCount 5, finishing index 4 switches to the closing status
                // instead of requesting index 5.
                if (eventIndex < eventCount - 1) {
                    eventIndex++;
                } else {
                    int num = taskExecutor.getThreadPool()
                            .getActiveCount();
                    // Tasks still running get DeviceCommand; otherwise CommandInfo reports the
                    // last index.
                    if (num > 0) {
                        postToBus(new DeviceCommand(deviceInfo, dataType,
                                CommandCode.EVENT_HEAD, eventIndex));
                    } else {
                        postToBus(new CommandInfo(deviceInfo, dataType,
                                CommandCode.EVENT_HEAD, index));
                    }

                    command = ProtocolManager.getInstance(context)
                            .getCmdByIndex(0);
                    phase = 3;
                }
                bufferLength = 0;
            } else {
                eventPacketIndex++;
            }
        }
    }

    /**
     * The count is read as a signed short. In body mode, eventIndex and eventPacketIndex stay as
     * startBodyDownload set them.
     */
    private void handleHeadNumResponse(byte[] data) {
        // Header mode restarts at index 0 and packet 0, since the count is only known now.
        eventCount = ByteUtils.readShort(data,
                CommandFrame.TAIL_SIZE, false);
        phase = 2;
        if (batchMode == 0) {
            command = CommandCode.EVENT_HEAD;
            eventPacketIndex = 0;
            eventIndex = 0;
        } else {
            command = CommandCode.EVENT;
        }
    }

    /**
     * Runs on the executor. A body with no matching entry, or without format A, reports
     * HEADER_OLD_ERR and calls disconnect().
     */
    private void saveEventFile(byte[] data, String name, int index) {
        LogHeadInfo headInfo = MultiRaeEventHeadParser.parse(data,
                data.length);
        // A body that cannot be parsed reports DATA_PARSE_ERR and is not saved, but the transfer
        // goes on.
        if (headInfo == null) {
            postToBus(new DeviceError(deviceInfo,
                    LogType.DATALOG, CommandCode.EVENT, index,
                    DeviceError.ErrorCode.DATA_PARSE_ERR));
        } else if (entries.get(headInfo.getLocalStartTime()) == null) {
            postToBus(new DeviceError(deviceInfo,
                    LogType.DATALOG, CommandCode.EVENT, index,
                    DeviceError.ErrorCode.HEADER_OLD_ERR));
            disconnect();
        } else {
            if (!MultiRaeEventHeadParser.hasFormatA(headInfo)) {
                postToBus(new DeviceError(deviceInfo,
                        LogType.DATALOG, CommandCode.EVENT, index,
                        DeviceError.ErrorCode.HEADER_OLD_ERR));
                disconnect();
                return;
            }
            // The entry is marked as having a body and as upload status 1 in memory, in
            // uploadStatusMap and as a new DAO row before the file is written.
            entries.get(headInfo.getLocalStartTime()).setmHasBody(true);

            LAMEventLogBody logBody = LAMEventLogBody.parseEventData(headInfo,
                    data);
            logBody.parseEventAlarmStatus(headInfo);
            entries.get(headInfo.getLocalStartTime()).setmAlarmStatus(
                    logBody.getAlarmStatus());
            entries.get(headInfo.getLocalStartTime()).setUploadStatus(1);
            uploadStatusMap.put(
                    String.valueOf(headInfo.getLocalStartTime()), 1);
            EventLogFileInfo eventLogFile = entries.get(headInfo
                    .getLocalStartTime());
            datalogDao.insertUploadedEvent(new UploadedDeviceEvent(
                    deviceInfo.getSerialNumber(), eventLogFile.getFileName(),
                    String.valueOf(1), String.valueOf(0),
                    accountProvider.getHostAddress()));

            headInfo.setModelNumber(deviceInfo.getModelNumber());
            // Merges the body's details into the header before both are written together.
            headInfo.buildHeadInfo(logBody);

            boolean bRet = fileStore.writeBody(headInfo, logBody);
            if (bRet) {
                // The body is already written when its start time is compared with the requested
                // name; a mismatch reports HEADER_OLD_ERR and disconnects.
                if (!name.equals(headInfo.getLocalStartTime())) {
                    postToBus(new DeviceError(deviceInfo,
                            LogType.DATALOG, CommandCode.EVENT, index,
                            DeviceError.ErrorCode.HEADER_OLD_ERR));
                    disconnect();
                } else {
                    // Phase 2 means more bodies are still being fetched, so CommandContext is
                    // posted; after the closing status, CommandInfo is posted.
                    if (phase == 2) {
                        postToBus(new CommandContext(deviceInfo,
                                LogType.DATALOG, CommandCode.EVENT,
                                index));
                    } else {
                        postToBus(new CommandInfo(deviceInfo,
                                LogType.DATALOG, CommandCode.EVENT,
                                index));
                    }
                }
            } else {
                postToBus(new DeviceError(deviceInfo,
                        LogType.DATALOG, CommandCode.EVENT, index,
                        DeviceError.ErrorCode.FILE_SAVE_ERR));
            }
        }
    }

    /**
     * After HEAD_NUM in header mode, the list is rebuilt from disk before any header arrives.
     */
    private void dispatchResponse(byte[] data, int length) {
        if (command == CommandCode.HEAD_NUM) {
            handleHeadNumResponse(data);

            if (batchMode == 0) {
                refreshEventLogList();
            }
        } else if (command == CommandCode.EVENT_HEAD) {
            handleEventHeaderResponse(data, length);
        } else if (command == CommandCode.EVENT) {
            handleEventData(data, length);
        }
    }

    /**
     * Rebuilds from the directories on disk. Entry objects are kept for names still present and
     * new ones are made for the rest, while names no longer on disk drop out of both collections.
     */
    private void refreshEventLogList() {
        synchronized (MultiRaeDatalogManager.this) {
            HashMap<String, EventLogFileInfo> eventLogMap = new HashMap<String, EventLogFileInfo>();
            ArrayList<String> names = fileStore.listLogDirs(true);
            eventLogList.clear();
            for (String name : names) {
                EventLogFileInfo entry = entries.get(name);
                eventLogMap.put(name, entry != null ? entry : new EventLogFileInfo(name, true));
                insertEventLogSorted(name);
            }

            entries.clear();
            entries.putAll(eventLogMap);
        }
    }

    /**
     * Adds this object to the dispatcher's listeners. notifyIdleIfReady removes it once
     * idle.
     */
    private void registerAsListener() {
        commandDispatcher.addListener(this);
    }

    /**
     * Sends message 5, so removing the listener happens on the main looper.
     */
    private void resetIdle() {
        Log.log(Log.LogLevel.DEBUG, "MultiRAEDatalogManager", "resetIdle");
        phase = 0;
        bufferLength = 0;
        idleHandler.sendEmptyMessage(5);
    }

    /**
     * Every bus post goes through mainHandler, so events reach AppManager on that handler's
     * thread, even from executor tasks.
     */
    private void postToBus(final Object event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(context)
                        .post(event);
            }
        });
    }

    /**
     * The listener is removed only if the phase is still 0 when this runs. A download started
     * between resetIdle and the message keeps its listener.
     */
    private void notifyIdleIfReady() {
        if (phase == 0) {
            commandDispatcher.removeListener(this);
        }
    }

    /**
     * A null frame counts as a failed send and is never passed to the dispatcher.
     */
    private boolean sendCurrentCommand() {
        CommandFrame commandFrame = buildCommand();
        if (commandFrame != null) {
            return commandDispatcher.sendRequest(commandFrame, true);
        }
        return false;
    }

    @Override
    public LogFileManager getFileManager() {
        return fileStore;
    }

    /**
     * The empty block returns once this object's lock is free, so the caller waits out any running
     * locked section.
     */
    public void synchronizeSelf() {
        synchronized (MultiRaeDatalogManager.this) {
        }
    }

    @Override
    public LogHeadInfo getFile(String name) {
        return fileStore.getLogHeader(name);
    }

    @Override
    public BaseDevice getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Returns the sort order set by setSortOrder.
     */
    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public String getCurrentFileName() {
        return currentFileName;
    }

    @Override
    public void unregisterOnFinishParseFileManager() {
        finishListener = null;
    }

    @Override
    public Map<String, EventLogFileInfo> getDataMap() {
        return entries;
    }

    /**
     * Ends no transfer. It reloads DAO statuses, sets every entry to 1, then applies the stored
     * status for each name found in uploadStatusMap.
     */
    @Override
    public void stop() {
        loadUploadStatus();
        Iterator<String> iter = entries.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            entries.get(key).setUploadStatus(1);
            if (uploadStatusMap.containsKey(key)) {
                entries.get(key).setUploadStatus(uploadStatusMap.get(key).intValue());
            }
        }
    }

    @Override
    public List<String> getEventLogList() {
        // Live list that download handlers change, not a copy.
        return eventLogList;
    }

    /**
     * Disconnects and goes idle, but does not remove the listener.
     */
    @Override
    public void disconnect() {
        if (commandDispatcher != null) {
            commandDispatcher.disconnect();
        }
        phase = 0;
    }

    /**
     * Starts a header download. Returns false if there is no dispatcher or a transfer is under
     * way. If the first send fails, it goes back to idle and removes the listener.
     */
    @Override
    public boolean startDownload() {
        if (commandDispatcher == null || phase != 0) {
            return false;
        }

        registerAsListener();

        phase = 1;
        command = ProtocolManager.getInstance(context).getCmdByIndex(0);
        batchMode = 0;
        eventIndex = 0;

        if (sendCurrentCommand()) {
            postToBus(new CmdTarget(deviceInfo, LogType.DATALOG,
                    CommandCode.EVENT_HEAD, eventIndex));
            return true;
        } else {
            phase = 0;
            notifyIdleIfReady();
            return false;
        }
    }

    /**
     * Re-sorts after setSortOrder so the binary search in insertEventLogSorted stays valid.
     */
    @Override
    public void sortEventLogs() {
        Collections.sort(eventLogList, timeComparator);
    }

    @Override
    public String getFileName() {
        // Built from the device class value, the serial number and today's date in MMM-dd-yyyy
        // form.
        String date = DateUtils.formatCurrent("MMM-dd-yyyy");
        return "Data-Log-" + deviceInfo.getDeviceClass().getValue() + "-"
                + deviceInfo.getSerialNumber() + "-" + date;
    }

    @Override
    public void setSortOrder(int order) {
        sortOrder = order;
    }

    /**
     * Returns false without registering when there is no dispatcher or a transfer is running.
     * After registering, it also returns false when every name already has a body or is unknown,
     * or when the first send fails; it then returns to idle and removes the listener at once.
     */
    @Override
    public boolean startBodyDownload(List<String> fileNames) {
        if (commandDispatcher == null || phase != 0) {
            return false;
        }

        registerAsListener();
        // Set before the pending check and left at 1 even when nothing is queued.
        batchMode = 1;

        receivedBytes = 0;
        totalEventSize = 0;
        pendingEvents = collectPendingEvents(fileNames);

        if (pendingEvents.size() > 0) {
            Object[] temp = pendingEvents.get(0);
            currentFileName = (String) temp[1];
            eventIndex = (Short) temp[0];
            eventPacketIndex = 0;
            pendingEvents.remove(0);
            phase = 1;
            command = ProtocolManager.getInstance(context).getCmdByIndex(0);

            if (sendCurrentCommand()) {
                postToBus(new CmdTarget(deviceInfo,
                        LogType.DATALOG, CommandCode.EVENT, eventIndex));
                return true;
            }
        }

        phase = 0;
        notifyIdleIfReady();
        return false;
    }

    /**
     * Only the first call loads from disk; every call refreshes upload statuses, starts a
     * FetchTask unless one is running, and returns the live map.
     */
    @Override
    public Map<String, EventLogFileInfo> getFileMap() {
        synchronized (MultiRaeDatalogManager.this) {
            if (initialized) {
                synchronizeSelf();
            } else {
                loadEventLogs();
                initialized = true;
            }

            startUploadTask();

            return entries;
        }
    }

    @Override
    public void onData(byte[] data, int length) {
        // Phase 0 ignores replies. In phases 1 and 2, each reply is followed by the next request,
        // built from the state the handlers have just set.
        switch (phase) {
            case 1: {
                handleStatusPacket(data);
                // A failed send in phase 1 goes straight back to phase 0 without queuing listener
                // removal.
                if (!sendCurrentCommand()) {
                    phase = 0;
                }
                break;
            }

            case 2: {
                dispatchResponse(data, length);
                if (!sendCurrentCommand()) {
                    // In phase 2, a failed or refused send ends the transfer through resetIdle.
                    resetIdle();
                }
                break;
            }

            case 3: {
                // handleStatusPacket may move the phase to 2 here, but resetIdle then sets it to
                // 0.
                handleStatusPacket(data);
                resetIdle();
            }
            break;
        }
    }

    @Override
    public void onError(DeviceError.ErrorCode ec) {
        Log.log(Log.LogLevel.DEBUG, "MultiRAEDatalogManager", "onBLECmdFailed");
        // Errors while idle are ignored. Otherwise the error is reported under EVENT_HEAD for
        // header downloads or EVENT for body downloads.
        if (phase == 0) {
            return;
        }
        Log.log(Log.LogLevel.DEBUG, "MultiRAEDatalogManager", "onBLECmdFailed:" + ec.getReason());
        resetIdle();

        if (batchMode == 0) {
            postToBus(new DeviceError(deviceInfo,
                    LogType.DATALOG, CommandCode.EVENT_HEAD,
                    eventIndex, ec));
        } else {
            postToBus(new DeviceError(deviceInfo,
                    LogType.DATALOG, CommandCode.EVENT, eventIndex,
                    ec));
        }
    }

    @Override
    public byte[] readFile(String name) {
        // Returns the raw header bytes that handleEventHeader stored with writeHeaderRaw.
        return fileStore.readHeaderRaw(name);
    }

    @Override
    public void registerOnFinishParseFileManager(FinishParseListener listener) {
        finishListener = listener;
    }
}
