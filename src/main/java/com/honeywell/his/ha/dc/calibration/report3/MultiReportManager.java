/*
 * Downloads event reports from a connected device through a request and reply state machine, and
 * keeps a map and a sorted list of the report records saved on disk. A start method attaches the
 * manager as the connector's data listener and sends the opening command. Each reply to onData
 * moves stateCode from 1 (ack) to 2 (data) to 3 (closing ack), and the next request is built from
 * currentCommand, eventIndex and packetIndex. The packets of one event collect in a shared buffer;
 * a copy is then parsed and written through the LogFileManager on the task executor. Progress,
 * results and errors go to AppManager through the handler, and a background sync task fills in
 * record details from saved files and upload rows.
 */
package com.honeywell.his.ha.dc.calibration.report3;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.honeywell.his.ha.dc.util.EventTask;
import com.honeywell.his.ha.dc.util.TaskExecutor;
import com.honeywell.his.ha.dc.util.TaskExecutorFactory;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.TaskRunner;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.c.d.n.event.CmdProgressEvent;
import com.honeywell.his.ha.dc.c.d.n.event.CmdTarget;
import com.honeywell.his.ha.dc.c.d.n.event.CommandContext;
import com.honeywell.his.ha.dc.c.d.n.event.CommandInfo;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceCommand;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.c.alarm.threshold.EventLogFileInfo;
import com.honeywell.his.ha.dc.c.alarm.threshold.LogHeadInfo;
import com.honeywell.his.ha.dc.c.alarm.threshold.MultiRaeEventHeadParser;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.core.files.device.log.multi.LogFileManager;
import com.honeywell.his.ha.dc.sensor.model.LogType;
import com.honeywell.his.ha.dc.sensor.model.UploadedDeviceEvent;
import com.honeywell.his.ha.dc.manager.RecordManager;
import com.honeywell.his.ha.dc.calibration.report5.ReportBodyData;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.database.UploadedDeviceEventDao;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MultiReportManager implements RecordManager, DeviceConnector.DataListener {

    private RecordManager.OnFinishListener finishListener;
    private Context context;
    private LogFileManager fileManager;
    private BaseDevice deviceInfo;
    private DeviceConnector connector;
    private CommunicationPreferences configStore;
    private UploadedDeviceEventDao uploadDao;
    private TaskExecutor taskExecutor;
    /**
     * Bound to the looper of the thread that constructs the manager, so events posted from
     * executor threads are delivered on that thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * A value of -1 sorts eventLogList oldest first; any other value, including the default 0,
     * sorts newest first.
     */
    private int sortOrder;
    private String currentFileName;
    /**
     * These name the packet asked for by the next EVENT_HEAD or EVENT request. A reply is accepted
     * only when both indexes match, and packetIndex goes back to 0 at the start of each event.
     */
    private short eventIndex;
    private short packetIndex;
    private Command currentCommand;
    /**
     * Also bound to the constructing thread's looper, so detachListenerIfIdle runs there; only
     * what value 5 is acted on.
     */
    private Handler stateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    detachListenerIfIdle();
                    break;

                default:
                    break;
            }
        }
    };
    /* Transfer state: 0 idle, 1 waiting for the start ack, 2 receiving data, 3 waiting for the final ack */
    private int stateCode;

    /* 0 reads event headers, 1 reads event bodies */
    private int mode;
    /**
     * Keyed by file name, which is a start time formatted with DateUtils.getDateFormat(). Executor
     * tasks and the sync task read and write it while onData rebuilds it, hence the
     * ConcurrentHashMap.
     */
    private Map<String, EventLogFileInfo> reportMap;
    /**
     * File names are kept in eventLogComparator order so that addRecord can binary-search them;
     * loadEventLogs and rebuildReportMap clear and refill it.
     */
    private List<String> eventLogList;

    /**
     * One event's packets are appended here until the last-packet flag arrives. bufferLength then
     * returns to 0 and the next event reuses the array, which is why each completed event is
     * copied before it goes to the executor.
     */
    private byte[] dataBuffer = new byte[1024 * 1024];
    private int bufferLength;

    /**
     * Each entry is { event index as Short, file name }, queued by startBodyDownload and taken from the front
     * one at a time.
     */
    private List<Object[]> pendingEvents = new ArrayList<>();
    /**
     * Maps a file name to its stored upload status; loadUploadStatus fills it and parseEventTask
     * updates it. Records without an entry get status 1.
     */
    private HashMap<String, Integer> uploadStatusMap;

    /**
     * Read from the HEAD_NUM reply. Header downloads stop after index eventCount - 1, and
     * buildRequest refuses EVENT indexes at or beyond it.
     */
    private int eventCount;
    /**
     * totalSize is the sum of head and event sizes that buildPendingEvents adds up; receivedSize
     * counts appended payload bytes. Their ratio drives body progress.
     */
    private int totalSize;
    private int receivedSize;
    private boolean syncRunning;
    private boolean initialized = false;
    /* 1 reads only the latest event, 0 reads the selected events */
    private int reportType = 0;

    /**
     * Fills in each record's sizes, index, start time and alert flag from the header and body
     * saved on disk. finishListener is called after success or error, and syncRunning stops
     * startSyncTask from starting a second run while one is marked running.
     */
    private class SyncTask extends WebServiceTask<Object, Object, String> {

        @Override
        protected void onPreExecute() {
            syncRunning = true;
        }

        @Override
        protected void onError(Exception e) {
            syncRunning = false;
            if (finishListener != null) {
                finishListener.onFinish();
            }
        }

        @Override
        protected void onSuccess(String result) {
            syncRunning = false;
            if (finishListener != null) {
                finishListener.onFinish();
            }
        }

        @Override
        protected String request(Object... params) {
            // fill in record details from the saved headers and bodies
            for (String fileName : reportMap.keySet()) {
                // Iterating a ConcurrentHashMap key set does not throw if download tasks add
                // records meanwhile; a record added during the loop may or may not be visited.
                EventLogFileInfo record = reportMap.get(fileName);
                LogHeadInfo headInfo = findCache(fileName);
                ReportBodyData bodyData = fileManager.getReportBody(fileName);
                // A record without a saved header keeps its values, and the alert flag is read
                // from the body only when a header exists too.
                if (headInfo != null) {
                    record.setmEventSize((int) headInfo.getDataSize());
                    record.setmHeadSize(headInfo.getHeaderSize());
                    record.setmEventIndex((short) headInfo.getIndex());
                    record.setmStartTime(headInfo.getStartTime());
                    if (bodyData != null) {
                        record.setmHasAlert(bodyData.hasFailedInCaliBump());
                    }
                }
            }
            return null;
        }
    }

    /**
     * With readSavedFiles true, no controller or task executor is set up, so only local records can be
     * read and the transfer methods return false. Without a controller for the device, no file
     * manager, database helper or executor is created either.
     */
    public MultiReportManager(Context context, BaseDevice deviceInfo, boolean readSavedFiles) {
        this.context = context;
        this.deviceInfo = deviceInfo;
        this.reportMap = new ConcurrentHashMap<>();
        this.uploadStatusMap = new HashMap<>();
        this.eventLogList = new ArrayList<>();
        if (readSavedFiles) {
            this.fileManager = new LogFileManager(context, this.deviceInfo, 1);
            this.uploadDao = new UploadedDeviceEventDao(context);
            this.configStore = CommunicationPreferences.getInstance(context);
            loadUploadStatus();
        } else {
            this.connector = DeviceManager.getInstance(context).getController(deviceInfo);
            if (this.connector != null) {
                this.fileManager = new LogFileManager(context, this.deviceInfo, 1);
                this.uploadDao = new UploadedDeviceEventDao(context);
                this.configStore = CommunicationPreferences.getInstance(context);
                this.taskExecutor = TaskExecutorFactory.create();
                loadUploadStatus();
            }
        }
    }

    @Override
    public BaseDevice getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public LogFileManager getFileManager() {
        return fileManager;
    }

    public void setCurrentCommand(Command currentCommand) {
        this.currentCommand = currentCommand;
    }

    /**
     * Routes a data response to the handler of the current command.
     */
    private void dispatchResponse(byte[] frameData, int length) {
        // In header mode, a HEAD_NUM reply also rebuilds the record map from disk before the first
        // header is requested. Replies that arrive while any other command is current are ignored
        // here.
        if (currentCommand == CommandCode.HEAD_NUM) {
            handleHeadSize(frameData);
            if (mode == 0) {
                rebuildReportMap();
            }
        } else if (currentCommand == CommandCode.EVENT_HEAD) {
            handleEventHead(frameData, length);
        } else if (currentCommand == CommandCode.EVENT) {
            handleEventBody(frameData, length);
        }
    }

    /**
     * Replaces the map with the rows stored for this serial number and host address; if two rows
     * share a file name, the later one in the result wins.
     */
    private void loadUploadStatus() {
        uploadStatusMap.clear();
        ArrayList<UploadedDeviceEvent> events = uploadDao.queryUploadedEvents(
                deviceInfo.getSerialNumber(), configStore.getHostAddress(), String.valueOf(1));
        for (int i = 0; i < events.size(); i++) {
            uploadStatusMap.put(events.get(i).getFileName(), Integer.valueOf(events.get(i).getUploadedStatus()));
        }
    }

    public void reloadReports() {
    }

    /**
     * Refreshes the upload states, then fills in the record details in the background.
     */
    private void startSyncTask() {
        // Upload states are refreshed at once; the header and body details are filled in later by
        // SyncTask, which is skipped while one is still marked running.
        refreshUploadStatus();
        if (!syncRunning) {
            TaskRunner.execute(new SyncTask());
        }
    }

    /**
     * Each directory name from listLogDirs(true) becomes a new record built with true as its
     * second argument and is inserted into the sorted list. This replaces whatever both
     * collections held.
     */
    private void loadEventLogs() {
        reportMap.clear();
        eventLogList.clear();
        List<String> eventLogs = fileManager.listLogDirs(true);
        for (String eventLog : eventLogs) {
            /* Add all record */
            reportMap.put(eventLog, new EventLogFileInfo(eventLog, true));
            addRecord(eventLog);
        }
    }

    /**
     * Both names are parsed with DateUtils.getDateFormat(), so a file name must be a date in that
     * format. Names with the same instant compare as equal.
     */
    Comparator<String> eventLogComparator = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            Date lhsDate = DateUtils.parseDate(DateUtils.getDateFormat(), lhs);
            Date rhsDate = DateUtils.parseDate(DateUtils.getDateFormat(), rhs);
            // -1 sorts the oldest first
            if (sortOrder == -1) {
                if (lhsDate.getTime() > rhsDate.getTime()) {
                    return 1;
                } else if (lhsDate.getTime() < rhsDate.getTime()) {
                    return -1;
                }
                return 0;
            }
            if (lhsDate.getTime() > rhsDate.getTime()) {
                return -1;
            } else if (lhsDate.getTime() < rhsDate.getTime()) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * binarySearch needs eventLogList sorted by this comparator under the current sortOrder, so
     * after setSortOrder the list must be resorted with sortEventLogList. A negative result
     * encodes the insertion point, for example -3 means index 2. A name whose date is already
     * present gives a non-negative position and is not added.
     */
    private void addRecord(String timestamp) {
        int position = Collections.binarySearch(eventLogList, timestamp, eventLogComparator);
        if (position < 0) {
            eventLogList.add(-position - 1, timestamp);
        }
    }

    @Override
    public List<String> getEventLogList() {
        return eventLogList;
    }

    @Override
    public Map<String, EventLogFileInfo> getRecords() {
        return reportMap;
    }

    @Override
    public void onData(byte[] packet, int length) {
        // In state 0 replies are ignored, so data that arrives after a reset has no effect.
        switch (stateCode) {
            case 1:
                handleAck(packet);
                // If handleAck already reset the state, a failed send needs no second reset; with
                // the ack accepted, a failed HEAD_NUM send ends the transfer.
                if (!sendNextCommand() && stateCode != 0) {
                    resetState();
                }
                break;

            case 2:
                dispatchResponse(packet, length);
                // A null request (an out-of-range EVENT index) or a failed send ends the transfer.
                // When the reply moved the state to 3, the request sent here is the protocol
                // index-2 command.
                if (!sendNextCommand()) {
                    resetState();
                }
                break;

            case 3:
                // After the closing reply is logged, the transfer is reset whatever the flag,
                // including a flag of 1 that handleAck treats as accepted.
                handleAck(packet);
                resetState();
                break;

            default:
                break;
        }
    }

    private void handleAck(byte[] packet) {
        // The ack flag is the first byte after CommandFrame.TAIL_SIZE. A value of 1 moves to the
        // data state with HEAD_NUM next in either mode. A value of 3 resets and posts
        // DEVICE_NOT_READY. Any other value resets without an error event.
        byte packetFlag = packet[CommandFrame.TAIL_SIZE];
        Log.log(Log.LogLevel.DEBUG, "MultiRAEReportManager", "ackValue:" + packetFlag);
        if (packetFlag == 1) {
            stateCode = 2;
            if (mode == 0) {
                reloadReports();
                setCurrentCommand(CommandCode.HEAD_NUM);
            } else {
                setCurrentCommand(CommandCode.HEAD_NUM);
            }
        } else if (packetFlag == 3) {
            resetState();
            postToUi(new DeviceError(deviceInfo, LogType.REPORT, CommandCode.EVENT_HEAD,
                    eventIndex, DeviceError.ErrorCode.DEVICE_NOT_READY));
        } else {
            resetState();
        }
    }

    /**
     * Returns false when buildRequest gives null or the connector reports the send as failed;
     * callers then reset the transfer.
     */
    private boolean sendNextCommand() {
        CommandFrame request = buildRequest();
        return request != null && connector.sendRequest(request, true);
    }

    /**
     * Reads the number of events on the device and picks the next command.
     */
    private void handleHeadSize(byte[] packet) {
        // The count is a short at the start of the payload. In header mode the download restarts
        // at event 0, packet 0; in body mode the event index set by startBodyDownload is kept.
        eventCount = ByteUtils.readShort(packet, CommandFrame.TAIL_SIZE, false);
        Log.log(Log.LogLevel.DEBUG, "MultiRAEReportManager", "Head size:" + eventCount);

        stateCode = 2;
        if (mode == 0) {
            setCurrentCommand(CommandCode.EVENT_HEAD);
            packetIndex = 0;
            eventIndex = 0;
        } else {
            setCurrentCommand(CommandCode.EVENT);
            // For the latest-event download, the search starts at the last event: with eventCount
            // 5 that is index 4. With eventCount 0 the index stays 0, and buildRequest then
            // rejects it with HEADER_OLD_ERR.
            if (reportType == 1 && eventCount > 0) {
                eventIndex = (short)(eventCount-1);
            }
        }
    }

    private void handleEventHead(byte[] packet, int length) {
        // The payload holds the event index (2 bytes) at TAIL_SIZE, the last-packet flag at
        // TAIL_SIZE + 2 and the packet index (2 bytes) at TAIL_SIZE + 3. The data starts at
        // TAIL_SIZE + 5.
        short eventIndex = ByteUtils.readShort(packet, CommandFrame.TAIL_SIZE, false);
        short packetIndex = ByteUtils.readShort(packet, CommandFrame.TAIL_SIZE + 3, false);
        // A reply for another packet is dropped without moving the indexes, so the next request
        // asks for the same packet again.
        if (eventIndex != this.eventIndex || packetIndex != this.packetIndex) {
            return;
        }
        appendBody(packet, length);

        // Progress counts events, not bytes: event index 4 of 10 gives (4 + 1) / 10 * 100 = 50.
        float percent = (eventIndex + 1) / (float) eventCount * 100;
        String message = String.format(Locale.ENGLISH, context.getString(R.string.download_progress),
                percent);
        postToUi(new CmdProgressEvent(deviceInfo, LogType.REPORT, CommandCode.EVENT_HEAD,
                this.eventIndex, message));

        // More packets follow until the flag byte is 1, so only packetIndex advances and the
        // buffer keeps growing.
        if (packet[CommandFrame.TAIL_SIZE + 2] != 1) {
            this.packetIndex++;
            return;
        }
        // The completed header is copied because dataBuffer is reused for the next event while
        // this copy is parsed on the executor.
        byte[] bufBody = new byte[bufferLength];
        System.arraycopy(dataBuffer, 0, bufBody, 0, bufBody.length);

        final short index = eventIndex;
        final byte[] body = bufBody;
        taskExecutor.execute(new EventTask(index, new EventTask.Task() {
            @Override
            public void execute() {
                handleEventHeader(index, body);
            }
        }));
        this.packetIndex = 0;

        /* Move to the next event, or finish after the last one */
        if (this.eventIndex < (this.eventCount - 1)) {
            this.eventIndex++;
        } else {
            if (taskExecutor.getThreadPool().getActiveCount() > 0) {
                postToUi(new DeviceCommand(deviceInfo, LogType.REPORT, CommandCode.EVENT_HEAD,
                        this.eventIndex));
            } else {
                postToUi(new CommandInfo(deviceInfo, LogType.REPORT, CommandCode.EVENT_HEAD,
                        eventIndex));
            }
            setCurrentCommand(ProtocolManager.getInstance(context).getCmdByIndex(2));
            stateCode = 3;
        }
        bufferLength = 0;
    }

    private void appendBody(byte[] packet, int length) {
        // Each frame carries 15 bytes besides its data, so a 115-byte frame adds 100 bytes at
        // bufferLength. The size check uses the whole frame length, and a packet that does not fit
        // is logged and not stored.
        int len = length - 15;
        if (bufferLength + length < 1024 * 1024) {
            System.arraycopy(packet, CommandFrame.TAIL_SIZE + 5, dataBuffer, bufferLength, len);
            bufferLength += len;
            receivedSize += len;
        } else {
            Log.log(Log.LogLevel.ERROR, "MultiRAEReportManager", "memory size error");
        }
    }

    /**
     * Parses a received event header, saves it and updates the record list.
     */
    private void handleEventHeader(int eventIndex, byte[] buf) {
        // Runs on an executor thread. A header that is not in format B, or that the file manager
        // fails to write, leaves the record map unchanged, but a notification is still posted
        // below.
        LogHeadInfo headInfo = MultiRaeEventHeadParser.parse(buf, buf.length);
        if (headInfo != null && MultiRaeEventHeadParser.hasFormatB(headInfo)) {
            headInfo.setIndex(eventIndex);
            // save the header
            if (fileManager.writeHeader(headInfo)) {
                Date date = headInfo.getStartTime();
                int size = headInfo.getHeaderSize();
                short index = (short) headInfo.getIndex();
                int eventSize = (int) headInfo.getDataSize();
                String timestamp = DateUtils.formatDate(DateUtils.getDateFormat(), date);
                EventLogFileInfo record = reportMap.get(timestamp);
                boolean hasBody = fileManager.hasLogBody(timestamp);
                // A file name without a stored upload row gets status 1.
                int uploadStatus = uploadStatusMap.containsKey(timestamp) ? uploadStatusMap.get(timestamp)
                        : 1;
                if (record == null) {
                    reportMap.put(timestamp,
                            new EventLogFileInfo(timestamp, hasBody, uploadStatus, size, eventSize, index,
                                    date));
                    final String name = timestamp;
                    // Only the map insert happens on this thread; the sorted list is updated
                    // through mainHandler on that handler's thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            addRecord(name);
                        }
                    });
                } else {
                    record.setmHasBody(hasBody);
                    record.setmHeadSize(size);
                    record.setmEventSize(eventSize);
                    record.setmEventIndex(index);
                    record.setmStartTime(date);
                }
            }
        }

        // notify listeners of the parsed header
        if(taskExecutor.getThreadPool().getActiveCount() == 1){
            if(stateCode == 2){
                postToUi(new CommandContext(deviceInfo, LogType.REPORT,
                        CommandCode.EVENT_HEAD, eventIndex));
            }else{
                postToUi(new CommandInfo(deviceInfo, LogType.REPORT, CommandCode.EVENT_HEAD,
                        eventIndex));
            }
        } else{
            postToUi(new CommandContext(deviceInfo, LogType.REPORT, CommandCode.EVENT_HEAD,
                    eventIndex));
        }
    }

    /**
     * Body packets use the same payload layout and index check as headers.
     */
    private void handleEventBody(byte[] packet, int length) {
        short eventIndex = ByteUtils.readShort(packet, CommandFrame.TAIL_SIZE, false);
        short packetIndex = ByteUtils.readShort(packet, CommandFrame.TAIL_SIZE + 3, false);
        if (eventIndex != this.eventIndex || packetIndex != this.packetIndex) {
            return;
        }
        appendBody(packet, length);
        // With 500 of 2000 bytes received the progress is 25; the cap keeps the display from
        // passing 100.
        float percent = (float) receivedSize / totalSize * 100;
        if(percent>=100){
            percent=100;
        }
        String message = String.format(Locale.ENGLISH, context.getString(R.string.download_progress),
                percent);
        postToUi(new CmdProgressEvent(deviceInfo, LogType.REPORT, CommandCode.EVENT, eventIndex,
                message));

        if (packet[CommandFrame.TAIL_SIZE + 2] != 1) {
            this.packetIndex++;
            return;
        }

        if (reportType == 1) { // only the latest event
            // The buffer must parse as a format B header for this event to be accepted. The parse
            // task gets flag 1 because the record may not be in the map.
            byte[] buf = new byte[bufferLength];
            System.arraycopy(dataBuffer, 0, buf, 0, buf.length);
            LogHeadInfo headInfo = MultiRaeEventHeadParser.parse(buf, bufferLength);
            if (headInfo != null && MultiRaeEventHeadParser.hasFormatB(headInfo)) {
                final short idx = this.eventIndex;
                final byte[] content = buf;
                final String filePath = this.currentFileName;
                taskExecutor.execute(new EventTask(idx, new EventTask.Task() {
                    @Override
                    public void execute() {
                        parseEventTask(content, filePath, idx, 1);
                    }
                }));

                setCurrentCommand(ProtocolManager.getInstance(context).getCmdByIndex(2));
                stateCode = 3;
            } else if (this.eventIndex > 0) {
                this.eventIndex--;
                this.packetIndex = 0;
            } else {
                postToUi(new DeviceError(deviceInfo, LogType.REPORT, CommandCode.EVENT, eventIndex,
                        DeviceError.ErrorCode.HEADER_OLD_ERR));
                setCurrentCommand(ProtocolManager.getInstance(context).getCmdByIndex(2));
                stateCode = 3;
            }
            bufferLength = 0;
        } else {
            // after last body data is received, start analyse body
            byte[] buf = new byte[bufferLength];
            System.arraycopy(dataBuffer, 0, buf, 0, buf.length);
            final short idx = this.eventIndex;
            final byte[] content = buf;
            final String filePath = this.currentFileName;
            taskExecutor.execute(new EventTask(idx, new EventTask.Task() {
                @Override
                public void execute() {
                    parseEventTask(content, filePath, idx, 0);
                }
            }));
            bufferLength = 0;
            // if pendingEvents length > 0,record event main index and main packet index, pop pendingEvents
            if (pendingEvents.size() > 0 && reportType == 0) {
                // get
                Object[] pair = pendingEvents.get(0);
                // Taking the next queued entry only changes the indexes, so the next EVENT request
                // asks for packet 0 of that event without another HEAD_NUM exchange.
                currentFileName = (String) pair[1];
                this.eventIndex = (short) pair[0];
                this.packetIndex = 0;
                // pop
                pendingEvents.remove(0);
            }
            // otherwise, finish the transfer
            else {
                // DeviceCommand is posted only while parse tasks are active; the last
                // parseEventTask then posts CommandInfo once the state has left 2.
                if(taskExecutor.getThreadPool().getActiveCount()>0){
                    postToUi(new DeviceCommand(deviceInfo, LogType.REPORT, CommandCode.EVENT,
                            this.eventIndex));
                }
                setCurrentCommand(ProtocolManager.getInstance(context).getCmdByIndex(2));
                stateCode = 3;
            }
        }
    }

    /*
     * Parses a complete event body, saves it and reports the result.
     * flag 1 means the record is not in the list yet.
     */
    private void parseEventTask(byte[] eventBytes, String filePath, int parsedIndex, int flag) {
        Log.log(Log.LogLevel.DEBUG, "MultiRAEReportManager", "parseEventTask:" + ByteUtils.toHexString(eventBytes));
        // The record is looked up by the header's local start time. For a selected download (flag
        // 0) that time must match a listed record.
        LogHeadInfo headInfo = MultiRaeEventHeadParser.parse(eventBytes, eventBytes.length);
        ReportBodyData bodyData;
        // Runs on an executor thread. Every failure is reported against the index passed in as
        // parsedIndex.
        if (headInfo == null) {
            postToUi(new DeviceError(deviceInfo, LogType.REPORT, CommandCode.EVENT, parsedIndex,
                    DeviceError.ErrorCode.DATA_PARSE_ERR));
            return;
        }
        EventLogFileInfo record;
        // A selected download whose header names no listed record reports HEADER_OLD_ERR and
        // disconnects, which also returns the state to 0.
        if (reportMap.get(headInfo.getLocalStartTime()) == null && flag == 0) {
            postToUi(new DeviceError(deviceInfo, LogType.REPORT, CommandCode.EVENT, parsedIndex,
                    DeviceError.ErrorCode.HEADER_OLD_ERR));
            disconnect();
            return;
        }
        if (!MultiRaeEventHeadParser.hasFormatB(headInfo)) {
            postToUi(new DeviceError(deviceInfo, LogType.REPORT, CommandCode.EVENT, parsedIndex,
                    DeviceError.ErrorCode.HEADER_OLD_ERR));
            disconnect();
            return;
        }
        if (flag == 0) {
            record = reportMap.get(headInfo.getLocalStartTime());
        } else {
            // For flag 1 the record is created only to carry the upload and alert values; it is
            // not put into reportMap.
            record = new EventLogFileInfo(headInfo.getLocalStartTime(), true);
        }
        record.setmHasBody(true);
        bodyData = ReportBodyData.parseReportBodyData(headInfo, eventBytes,
                eventBytes.length);
        bodyData.setmHasFailedInCaliBump(bodyData.getReportAnalyzer().isFailedOverall());
        bodyData.setmHasCalibrationPage(bodyData.getReportAnalyzer().isAnyCalibrationPerformed());
        bodyData.setmHasBumpPage(bodyData.getReportAnalyzer().isAnyBumpTestPerformed());
        bodyData.setmHasPolicyPage(bodyData.getReportAnalyzer().hasAnyFailedSensor());
        // The record is marked status 1 in memory, in uploadStatusMap and in a new database row
        // before the body is written, so these stay set even if writing the body fails.
        record.setUploadStatus(1);
        record.setmHasAlert(bodyData.hasFailedInCaliBump());
        uploadStatusMap.put(String.valueOf(headInfo.getLocalStartTime()), 1);
        uploadDao.insertUploadedEvent(new UploadedDeviceEvent(deviceInfo.getSerialNumber(), record.getFileName(),
                String.valueOf(1), String.valueOf(1), configStore.getHostAddress()));

        if (fileManager.writeLegacyBody(headInfo, bodyData)) {
            // For a selected download the saved body must belong to the requested file name. When
            // a mismatch is reported, the body is already on disk.
            if (flag == 0 && !filePath.equals(headInfo.getLocalStartTime())) {
                postToUi(new DeviceError(deviceInfo, LogType.REPORT, CommandCode.EVENT, parsedIndex,
                        DeviceError.ErrorCode.HEADER_OLD_ERR));
                disconnect();
                return;
            }
            // State 2 means data is still being fetched, so an intermediate CommandContext is
            // posted; otherwise CommandInfo carries the start time of the saved report.
            if(this.stateCode == 2){
                postToUi(new CommandContext(deviceInfo, LogType.REPORT, CommandCode.EVENT,
                        parsedIndex));
            }else{
                postToUi(new CommandInfo(deviceInfo, LogType.REPORT, CommandCode.EVENT, parsedIndex, headInfo.getLocalStartTime()));
            }

        } else {
            // saving the body failed
            postToUi(new DeviceError(deviceInfo, LogType.REPORT, CommandCode.EVENT, parsedIndex,
                    DeviceError.ErrorCode.FILE_SAVE_ERR));
        }
    }

    /**
     * Keeps the existing record object for each directory still on disk and creates one for each
     * new directory. Records whose directories are gone are dropped, and eventLogList is rebuilt
     * in comparator order.
     */
    private void rebuildReportMap() {
        // clone existing data
        Map<String, EventLogFileInfo> keptRecords = new HashMap<>();
        List<String> eventLogs = fileManager.listLogDirs(true);
        eventLogList.clear();
        for (String eventLog : eventLogs) {
            EventLogFileInfo record = reportMap.get(eventLog);
            keptRecords.put(eventLog, record != null ? record : new EventLogFileInfo(eventLog, true));
            addRecord(eventLog);
        }
        // The same map object is kept because getRecords and getSensorMap hand out this reference;
        // only its contents are replaced.
        reportMap.clear();
        reportMap.putAll(keptRecords);
    }

    /**
     * The manager is attached to the connector while a transfer runs. detachListenerIfIdle detaches
     * it again.
     */
    private void attachListener() {
        connector.addListener(this);
    }

    /**
     * Returns to idle and clears the buffer and packet index. eventIndex, mode, reportType and the
     * pending events are kept until the next start method sets them.
     */
    private void resetState() {
        stateCode = 0;
        bufferLength = 0;
        packetIndex = 0;
        // Message 5 goes through the handler, so the listener is detached only once the
        // handler's looper handles it, never inside the current callback.
        stateHandler.sendEmptyMessage(5);
    }

    @Override
    public void onError(DeviceError.ErrorCode code) {
        // Errors are reported only during a transfer. They are tagged EVENT_HEAD in header mode
        // and EVENT in body mode, with the event index reached.
        if (stateCode != 0) {
            Log.log(Log.LogLevel.DEBUG, "MultiRAEReportManager", "onBLECmdFailed:" + code.getReason());
            resetState();
            if (mode == 0) {
                postToUi(new DeviceError(deviceInfo, LogType.REPORT, CommandCode.EVENT_HEAD, eventIndex,
                        code));
            } else {
                postToUi(new DeviceError(deviceInfo, LogType.REPORT, CommandCode.EVENT, eventIndex,
                        code));
            }
        }
    }

    private CommandFrame buildRequest() {
        ProtocolManager protocolManager = ProtocolManager.getInstance(context);
        CommandFrame request = null;
        // The command at protocol index 2 opens a transfer with the DEFAULT_VERSION payload in
        // state 1 and closes it with the flags payload in any other state.
        if (currentCommand == protocolManager.getCmdByIndex(2)) {
            if (stateCode == 1) {
                request = new CommandFrame(protocolManager.getCmdValue(),
                        protocolManager.buildPayload(ProtocolManager.DEFAULT_VERSION), protocolManager.getCmdVer());
            } else {
                request = new CommandFrame(protocolManager.getCmdValue(),
                        protocolManager.buildPayload(ProtocolManager.flags), protocolManager.getCmdVer());
            }
        } else if (currentCommand == CommandCode.HEAD_NUM) {
            request = new CommandFrame(CommandCode.HEAD_NUM.getCmdValue(), null,
                    CommandCode.HEAD_NUM.getCmdVer());
        } else if (currentCommand == CommandCode.EVENT_HEAD) {
            // Index requests carry a 4-byte payload: the event index in bytes 0-1 and the packet
            // index in bytes 2-3, each from ByteUtils.shortToBytes.
            byte[] eventIndexByte = ByteUtils.shortToBytes(eventIndex);
            byte[] packetIndexByte = ByteUtils.shortToBytes(packetIndex);
            byte[] payload = new byte[4];
            System.arraycopy(eventIndexByte, 0, payload, 0, 2);
            System.arraycopy(packetIndexByte, 0, payload, 2, 2);
            request = new CommandFrame(CommandCode.EVENT_HEAD.getCmdValue(), payload,
                    CommandCode.EVENT_HEAD.getCmdVer());
        } else if (currentCommand == CommandCode.EVENT_SIZE) {
            byte[] indexData = ByteUtils.shortToBytes(this.eventIndex);
            request = new CommandFrame(CommandCode.EVENT_SIZE.getCmdValue(), indexData,
                    CommandCode.EVENT_SIZE.getCmdVer());
        } else if (currentCommand == CommandCode.EVENT) {
            // With eventCount 3, an index of 3 or more is rejected: the error is posted and null
            // is returned, so sendNextCommand fails and the caller resets.
            if (eventIndex >= eventCount) {
                Log.log(Log.LogLevel.ERROR, "MultiRAEReportManager", "Event index is invalid");
                postToUi(new DeviceError(deviceInfo, LogType.REPORT, CommandCode.EVENT, eventIndex,
                        DeviceError.ErrorCode.HEADER_OLD_ERR));
                return null;
            }
            byte[] eventIndexByte = ByteUtils.shortToBytes(eventIndex);
            byte[] packetIndexByte = ByteUtils.shortToBytes(packetIndex);
            byte[] payload = new byte[4];
            System.arraycopy(eventIndexByte, 0, payload, 0, 2);
            System.arraycopy(packetIndexByte, 0, payload, 2, 2);
            request = new CommandFrame(CommandCode.EVENT.getCmdValue(), payload, CommandCode.EVENT.getCmdVer());
        }
        // Any command not matched above leaves the request null.
        return request;
    }

    @Override
    public LogHeadInfo findCache(String timestamp) {
        return fileManager.getLogHeader(timestamp);
    }

    /**
     * Sets the listener called when the background sync ends.
     */
    @Override
    public void registerOnFinishParseFileManager(OnFinishListener listener) {
        this.finishListener = listener;
    }

    @Override
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int getSortOrder() {
        // Returns the sort order set by setSortOrder.
        return sortOrder;
    }

    @Override
    public String getCurrentEventName() {
        return currentFileName;
    }

    @Override
    public void unregisterOnFinishParseFileManager() {
        finishListener = null;
    }

    @Override
    public void refreshUploadStatus() {
        // Every record is first set to status 1 and then given its stored status if one exists, so
        // a record whose row is gone goes back to 1.
        loadUploadStatus();
        for (String reportKey : reportMap.keySet()) {
            reportMap.get(reportKey).setUploadStatus(1);
            if (uploadStatusMap.containsKey(reportKey)) {
                reportMap.get(reportKey).setUploadStatus(uploadStatusMap.get(reportKey));
            }
        }
    }

    @Override
    public void sortEventLogList() {
        // Needed after setSortOrder so that later binary-search inserts in addRecord see a list
        // sorted under the new order.
        Collections.sort(eventLogList, eventLogComparator);
    }

    @Override
    public void disconnect() {
        // Also called from parse tasks on the executor thread. It sets the state to 0 but leaves
        // the listener attached and sends no message 5.
        if (connector != null) {
            connector.disconnect();
        }
        stateCode = 0;
    }

    /**
     * Loads the records on first use and starts a background refresh.
     *
     * @return the records by file name
     */
    @Override
    public Map<String, EventLogFileInfo> getSensorMap() {
        // Only the first call scans the log directories. Each call starts the sync, which finishes
        // after this returns, so the returned map may still change.
        if (initialized) {
            reloadReports();
        } else {
            loadEventLogs();
            initialized = true;
        }
        startSyncTask();
        return reportMap;
    }

    private void postToUi(final Object event) {
        // Events built on any thread reach AppManager on mainHandler's thread, in the order they
        // were posted.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                AppManager.getInstance(context).post(event);
            }
        });
    }

    /**
     * Starts reading all event headers from the device.
     */
    @Override
    public boolean startHeaderDownload() {
        // Refuses without a connector or while a transfer is running. The listener is attached
        // before the first send so the ack reaches onData.
        if (connector != null) {
            if (stateCode == 0) {
                attachListener();
                stateCode = 1;
            } else {
                return false;
            }
        } else {
            return false;
        }

        /* build and send */
        setCurrentCommand(ProtocolManager.getInstance(context).getCmdByIndex(2));
        mode = 0;
        eventIndex = 0;
        if (sendNextCommand()) {
            postToUi(new CmdTarget(deviceInfo, LogType.REPORT, CommandCode.EVENT_HEAD, eventIndex));
            return true;
        } else {
            // After a failed first send the state is cleared at once and the listener is detached
            // directly, not through message 5.
            stateCode = 0;
            detachListenerIfIdle();
        }

        return false;
    }

    /**
     * Detaches the listener only if no new transfer has started meanwhile.
     */
    private void detachListenerIfIdle() {
        // Message 5 is handled later, so a start method may have set stateCode again by then; this
        // check keeps the new transfer's listener attached.
        if (stateCode == 0) {
            connector.removeListener(this);
        }
    }

    @Override
    public boolean startLatestEventDownload() {
        if (connector != null) {
            if (stateCode == 0) {
                attachListener();
                // reportType stays 1 after this transfer until startBodyDownload sets it back to
                // 0.
                reportType = 1;
                stateCode = 1;
            } else {
                return false;
            }
        } else {
            return false;
        }
        setCurrentCommand(ProtocolManager.getInstance(context).getCmdByIndex(2));
        mode = 1;
        eventIndex = 0;
        if (sendNextCommand()) {
            postToUi(new CmdTarget(deviceInfo, LogType.REPORT, CommandCode.EVENT_HEAD, eventIndex));
            return true;
        } else {
            stateCode = 0;
            detachListenerIfIdle();
        }
        return false;
    }

    /**
     * Starts downloading the bodies of the given records that have none yet.
     */
    @Override
    public boolean startBodyDownload(List<String> files) {
        if (connector != null) {
            if (stateCode == 0) {
                reportType = 0;
                attachListener();
                mode = 1;
                receivedSize = 0;
                totalSize = 0;
                // totalSize was zeroed just above, so buildPendingEvents sums only this request's
                // records.
                pendingEvents = buildPendingEvents(files);
                if (pendingEvents.size() > 0) {
                    Object[] pair = pendingEvents.get(0);
                    currentFileName = (String) pair[1];
                    eventIndex = (Short) pair[0];
                    packetIndex = 0;
                    // pop
                    pendingEvents.remove(0);
                    stateCode = 1;
                    setCurrentCommand(ProtocolManager.getInstance(context).getCmdByIndex(2));

                    /* Sending command immediately */
                    if (sendNextCommand()) {
                        postToUi(new CmdTarget(deviceInfo, LogType.REPORT, CommandCode.EVENT, eventIndex));
                        return true;
                    }
                }
                // Reached when no listed record lacks a body or when the first send fails; both
                // return false with the listener detached.
                stateCode = 0;
                detachListenerIfIdle();
            }
        }
        return false;
    }

    /**
     * Collects index and file name of each listed record without a body and adds up their sizes.
     */
    private List<Object[]> buildPendingEvents(List<String> files) {
        // Names missing from the map or already holding a body are skipped, and the list keeps the
        // order of files. For example, one selected record with a 100-byte head, a 900-byte event
        // and no body adds one entry and 1000 to totalSize.
        List<Object[]> events = new ArrayList<>();
        for (String fileName : files) {
            // retrieve event from map
            EventLogFileInfo eventLog = reportMap.get(fileName);
            if (eventLog != null && !eventLog.hasBody()) {
                events.add(new Object[] { eventLog.getmEventIndex(), fileName });
                totalSize += eventLog.getmEventSize();
                totalSize += eventLog.getmHeadSize();
            }
        }
        return events;
    }

    @Override
    public String getCurrentFile() {
        // Builds Report-<device class value>-<serial number>-<today as MMM-dd-yyyy>, so names for
        // the same device repeat within one day.
        String currentTimestamp = DateUtils.currentDateString("MMM-dd-yyyy");
        return "Report" + '-' + deviceInfo.getDeviceClass().getValue() + '-'
                + deviceInfo.getSerialNumber()+ '-' + currentTimestamp;
    }
}
