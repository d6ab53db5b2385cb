/*
 * Downloads LAM event logs from a connected device through a small state machine, parses them on a
 * background executor and keeps a map and a sorted list of the saved events with their upload
 * status. A start method attaches this instance as a connector listener, sets state 1 and sends
 * the opening command; onData then routes each reply by state: an ack leads to an event count
 * request, the count picks header or body transfer, and chunks are gathered in eventBuffer per
 * eventIndex and subIndex. A finished event is copied and handed to eventParser, which saves it
 * through LogFileManager and updates eventMap, eventLogList and uploadStatusMap. After the last
 * event the opening command is sent again in state 3, and its ack returns the manager to idle.
 * Progress, results and errors reach AppManager as events posted through mainHandler.
 */
package com.honeywell.his.ha.dc.calibration.report;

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
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.d.n.event.CmdProgressEvent;
import com.honeywell.his.ha.dc.c.d.n.event.CmdTarget;
import com.honeywell.his.ha.dc.c.d.n.event.CommandContext;
import com.honeywell.his.ha.dc.c.d.n.event.CommandInfo;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.EventLogFileInfo;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.EventLogHeadParser;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.LamEventLogHeadInfo;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.sensor.model.LogType;
import com.honeywell.his.ha.dc.sensor.model.UploadedDeviceEvent;
import com.honeywell.his.ha.dc.logfile.LogFileManager;
import com.honeywell.his.ha.dc.c.n.c.report.ReportBodyData;
import com.honeywell.his.ha.dc.manager.RecordManager;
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

// Downloads, parses and manages the LAM report files of a device.
public class LamReportManager implements RecordManager, DeviceConnector.DataListener {

    private static final String MODULE_ID = "LAMReportManager";
    /**
     * Message code that resetState queues on timeoutHandler; handling it removes this listener if
     * the state is still 0 by then.
     */
    private static final int CMD_TIMEOUT_MSG = 5;
    /**
     * Date pattern for the last part of the name built by getCurrentFile.
     */
    private static final String DATE_TIME_FORMAT = "MMM-dd-yyyy";
    private static final String DEBUG_TAG = "kkkk";
    private static final String PREFIX = "Report-";
    /**
     * sortOrder value that makes eventComparator put earlier times first; any other value puts the
     * newest first.
     */
    private static final int REVERSE = -1;
    /**
     * These two values serve as reportMode, as parseMode and as the parsedType argument of
     * parseEventTask.
     */
    private static final int NORMAL_MODE = 0;
    private static final int OFFLINE_MODE = 1;
    private LogFileManager fileManager;
    private Handler mainHandler = new Handler();
    private Command currentCommand;
    private DeviceConnector connector;
    /**
     * Each entry is {Short event index, String event key}; startBodyDownload and handleEventBody
     * take entries from the front.
     */
    private List<Object[]> pendingEvents = new ArrayList<>();
    /**
     * Keyed by the event start time formatted with DateUtils.getDateFormat(); parse tasks on
     * eventParser write to it as well as the calling thread.
     */
    private Map<String, EventLogFileInfo> eventMap = new ConcurrentHashMap<>();
    /**
     * Keys of eventMap in eventComparator order; insertSorted and sortEventLogList lock on this
     * list.
     */
    private List<String> eventLogList = new ArrayList<>();
    /**
     * Collects the data of every chunk of the current event; appendBody drops a chunk once
     * bufferLength + length would reach 10240.
     */
    private byte[] eventBuffer = new byte[10240];
    private RecordManager.OnFinishListener finishListener;
    private Context context;
    private UploadedDeviceEventDao uploadDao;
    private CommunicationPreferences configStore;
    /**
     * Created only when the constructor finds a connector; every download path submits its parse
     * tasks here.
     */
    private TaskExecutor eventParser;
    private BaseDevice deviceInfo;
    private boolean initialized = false;
    private String currentEventName;
    /**
     * NORMAL_MODE for header downloads, OFFLINE_MODE for body and latest-event downloads; it
     * decides the request after the event count and the command named in onError.
     */
    private int reportMode = NORMAL_MODE;
    /**
     * Number of valid bytes in eventBuffer; reset to 0 after each finished event and by
     * resetState.
     */
    private int bufferLength = 0;
    /**
     * Event count read from the HEAD_NUM reply; bounds eventIndex in buildCommand and
     * handleEventHead.
     */
    private int eventCount = 0;
    /**
     * Chunk number within the current event, sent in each request and matched against each reply;
     * back to 0 at every new event.
     */
    private short subIndex = 0;
    private short eventIndex = 0;
    /**
     * totalSize and receivedSize give the byte progress of body downloads; buildPendingList adds
     * to totalSize and appendBody to receivedSize.
     */
    private int totalSize = 0;
    private int receivedSize = 0;
    // 0 idle, 1 request pending, 2 data pending, 3 ack pending
    private int state = 0;
    /**
     * True while an EventRefreshTask runs, so runStatusTask starts no second one.
     */
    private boolean syncing = false;
    /**
     * Event name to upload status, filled from uploadDao by reloadUploadStatus.
     */
    private HashMap<String, Integer> uploadStatusMap = new HashMap<>();
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates this manager.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CMD_TIMEOUT_MSG)
                detachListenerIfIdle();
        }
    };
    private int sortOrder;
    private int parseMode;
    /**
     * Orders keys by the time they parse to. Example with sortOrder REVERSE: event1 earlier than
     * event2 gives time1 < time2, so -1 and event1 first; with any other sortOrder the same pair
     * gives 1.
     */
    Comparator<String> eventComparator = new Comparator<String>() {

        @Override
        public int compare(final String event1, final String event2) {
            // Both strings must be in the DateUtils.getDateFormat() format, as the keys from
            // listDeviceDirs and parseEventHeader are.
            Date date1 = DateUtils.parse(DateUtils.getDateFormat(), event1);
            Date date2 = DateUtils.parse(DateUtils.getDateFormat(), event2);
            long time2 = date2.getTime();
            long time1 = date1.getTime();
            if (sortOrder == REVERSE) {
                return time1 > time2 ? 1 : (time1 < time2) ? -1 : 0;
            } else {
                return time1 > time2 ? -1 : (time1 < time2) ? 1 : 0;
            }
        }
    };

    /**
     * With readSavedFiles true only stored files and upload status are loaded; no connector or
     * eventParser exists, so every start method returns false. Otherwise setup happens only if
     * DeviceManager returns a connector for the device; without one every field but context and
     * deviceInfo stays null.
     */
    public LamReportManager(Context context, BaseDevice deviceInfo,
                                  boolean readSavedFiles) {
        this.context = context;
        this.deviceInfo = deviceInfo;
        if (readSavedFiles) {
            this.fileManager = new LogFileManager(context, this.deviceInfo, 1);
            this.uploadDao = new UploadedDeviceEventDao(this.context);
            configStore = CommunicationPreferences.getInstance(this.context);
            reloadUploadStatus();
        } else {
            this.connector = DeviceManager.getInstance(context).getController(deviceInfo);
            if (null != connector) {
                this.fileManager = new LogFileManager(this.context, this.deviceInfo, 1);
                this.uploadDao = new UploadedDeviceEventDao(this.context);
                configStore = CommunicationPreferences.getInstance(this.context);
                eventParser = TaskExecutorFactory.create();
                reloadUploadStatus();
            }
        }
    }

    @Override
    public LogFileManager getFileManager() {
        return fileManager;
    }

    public void setCurrentCommand(Command currentCommand) {
        this.currentCommand = currentCommand;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public LamEventLogHeadInfo findCache(String localStartTime) {
        return (LamEventLogHeadInfo) fileManager.getLogHeader(localStartTime);
    }

    @Override
    public BaseDevice getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public String getCurrentEventName() {
        return currentEventName;
    }

    @Override
    public void unregisterOnFinishParseFileManager() {
        finishListener = null;
    }

    @Override
    public Map<String, EventLogFileInfo> getRecords() {
        return this.eventMap;
    }

    @Override
    public void refreshUploadStatus() {
        reloadUploadStatus();
        for (String key : eventMap.keySet()) {
            eventMap.get(key).setUploadStatus(1);
            if (uploadStatusMap.containsKey(key))
                eventMap.get(key)
                        .setUploadStatus(uploadStatusMap.get(key).intValue());
        }
    }

    @Override
    public List<String> getEventLogList() {
        return eventLogList;
    }

    @Override
    public void disconnect() {
        // State 0 makes onData ignore further replies and onError return at once.
        if (null != connector)
            connector.disconnect();
        setState(0);
    }

    @Override
    public boolean startHeaderDownload() {

        if (null != connector && state == 0) {
            attachListener();
            setState(1);
            Command request = ProtocolManager.getInstance(context)
                    .getCmdByIndex(1);
            setCurrentCommand(request);
            // NORMAL_MODE makes handleHeadSize choose EVENT_HEAD and dispatchResponse rebuild
            // eventMap from the saved folders.
            reportMode = NORMAL_MODE;
            eventIndex = 0;
            if (sendCurrentCommand()) {
                postEvent(new CmdTarget(this.deviceInfo, LogType.REPORT, DeviceCommand.EVENT_HEAD, eventIndex));
                return true;
            } else {
                setState(0);
                detachListenerIfIdle();
                return false;
            }
        }
        return false;
    }

    @Override
    public void sortEventLogList() {
        synchronized (eventLogList) {
            Collections.sort(eventLogList, eventComparator);
        }
    }

    @Override
    public String getCurrentFile() {
        String date = DateUtils.formatNow(DATE_TIME_FORMAT);
        return PREFIX
                + this.deviceInfo.getDeviceClass().getValue()
                + "-"
                + this.deviceInfo.getSerialNumber()
                + "-"
                + date;
    }

    @Override
    public void setSortOrder(int sort) {

        this.sortOrder = sort;

    }

    @Override
    public boolean startBodyDownload(List<String> fileLst) {
        if (null != connector && state == 0) {
            attachListener();
            reportMode = OFFLINE_MODE;
            parseMode = NORMAL_MODE;
            // Both counters must be zero first because buildPendingList adds to totalSize.
            receivedSize = 0;
            totalSize = 0;
            pendingEvents = buildPendingList(fileLst);
            if (pendingEvents.size() > 0) {
                Object[] pending = pendingEvents.get(0);
                currentEventName = (String) pending[1];
                // The first pending event's index is used as is; handleHeadSize keeps it because
                // parseMode is NORMAL_MODE.
                eventIndex = ((Short) pending[0]).shortValue();
                subIndex = 0;
                pendingEvents.remove(0);
                setState(1);
                Command request = ProtocolManager.getInstance(context)
                        .getCmdByIndex(1);
                setCurrentCommand(request);
                if (sendCurrentCommand()) {
                    postEvent(new CmdTarget(this.deviceInfo,
                            LogType.REPORT, DeviceCommand.EVENT, eventIndex));
                    return true;
                }
            }

            setState(0);
            this.detachListenerIfIdle();
        }

        return false;
    }

    // Collects index and name of the listed events that have no body yet and sums their sizes.
    private List<Object[]> buildPendingList(List<String> fileLst) {
        List<Object[]> pendingEvents = new ArrayList<>();
        for (String utcFile : fileLst) {
            EventLogFileInfo eventInfo = eventMap
                    .get(utcFile);
            if (eventInfo != null && !eventInfo.hasBody()) {
                pendingEvents.add(new Object[]{eventInfo.getmEventIndex(),
                        utcFile});
                // Example: two listed keys without a body, with event sizes 100 and 200 and head
                // sizes 20 and 30, give totalSize 350; a key that already has a body adds nothing.
                totalSize = totalSize + eventInfo.getmEventSize();
                totalSize = totalSize + eventInfo.getmHeadSize();
            }
        }

        return pendingEvents;

    }

    @Override
    public Map<String, EventLogFileInfo> getSensorMap() {
        if (initialized)
            refreshState();
        else {
            loadEventList();
            initialized = true;
        }
        runStatusTask();
        return eventMap;
    }


    @Override
    public void onData(byte[] value, int length) {
        switch (state) {
            case 1:
                handleAck(value);
                if (!sendCurrentCommand())
                    setState(0);
                break;
            case 2:
                dispatchResponse(value, length);
                if (!sendCurrentCommand())
                    setState(0);
                break;
            // After the closing command's ack, resetState idles the manager and queues the
            // listener removal.
            case 3:
                handleAck(value);
                resetState();
                break;
        }
    }

    @Override
    public void onError(DeviceError.ErrorCode reason) {
        if (state == 0)
            return;
        Log.log(Log.LogLevel.DEBUG, MODULE_ID, "onBLECmdFailed:" + reason.getReason());
        resetState();
        if (reportMode == NORMAL_MODE)
            postEvent(new DeviceError(this.deviceInfo, LogType.REPORT, DeviceCommand.EVENT_HEAD, eventIndex, reason));
        else
            postEvent(new DeviceError(this.deviceInfo, LogType.REPORT, DeviceCommand.EVENT, eventIndex, reason));
    }

    @Override
    public boolean startLatestEventDownload() {
        if (null != connector && state == 0) {
            attachListener();
            // parseMode selects the offline branch of handleEventBody here. startBodyDownload sets it back to
            // NORMAL_MODE for its body downloads.
            parseMode = OFFLINE_MODE;
            setState(1);
            Command request = ProtocolManager.getInstance(context).getCmdByIndex(1);

            setCurrentCommand(request);
            reportMode = OFFLINE_MODE;
            eventIndex = 0;
            if (sendCurrentCommand()) {
                postEvent(new CmdTarget(deviceInfo, LogType.REPORT, DeviceCommand.EVENT_HEAD, eventIndex));
                return true;
            } else {
                setState(0);
                detachListenerIfIdle();
                return false;
            }
        }
        return false;
    }

    @Override
    public void registerOnFinishParseFileManager(OnFinishListener l) {
        finishListener = l;
    }


    public void refreshState() {
    }

    private void appendBody(byte[] value, int length) {
        // Chunk layout, as handleEventHead reads it: event index at TAIL_SIZE, last-chunk flag at
        // TAIL_SIZE + 2, chunk index at TAIL_SIZE + 3, data from TAIL_SIZE + 5. The data length is
        // length minus 15, so a 115-byte reply adds 100 bytes.
        int size = length - 15;
        int dataOffset = CommandFrame.TAIL_SIZE + 5;
        // The buffer limit is checked against the whole reply length, not only the data size; a
        // rejected chunk is only logged and leaves bufferLength and receivedSize unchanged.
        if (size >= 0 && length <= value.length && dataOffset + size <= value.length
                && bufferLength + length < 10240) {
            System.arraycopy(value, dataOffset, eventBuffer, bufferLength, size);
            bufferLength = bufferLength + size;
            receivedSize = receivedSize + size;
        } else {
            Log.log(Log.LogLevel.ERROR, MODULE_ID, "memory size error");
        }
    }

    private void reloadUploadStatus() {
        // Rebuilt from scratch on each call, so statuses that uploadDao no longer returns are
        // dropped.
        uploadStatusMap.clear();
        // Rows are selected by device serial, the stored host address and the value "1"; each row
        // maps its file name to its status.
        ArrayList<UploadedDeviceEvent> list = uploadDao.queryUploadedEvents(
                this.deviceInfo.getSerialNumber(), configStore.getHostAddress(),
                String.valueOf(1));
        for (int i = 0; i < list.size(); i++)
            uploadStatusMap.put(list.get(i)
                    .getFileName(), Integer.valueOf(list.get(i).getUploadedStatus()));
    }

    private void runStatusTask() {
        // Upload status is refreshed on each call, even when a refresh task is already running.
        refreshUploadStatus();
        if (!syncing) {
            TaskExecutor.execute(new EventRefreshTask());
        }
    }

    private CommandFrame buildCommand() {

        ProtocolManager protocolManager = ProtocolManager.getInstance(context);
        CommandFrame command = null;
        // Compared by reference, so this branch is taken only if getCmdByIndex(1) returns the same
        // object that setCurrentCommand stored. This one command both opens and closes a session:
        // state 1 selects the DEFAULT_VERSION payload, and any other state (3 after the last
        // event) selects the flags payload.
        if (currentCommand == protocolManager.getCmdByIndex(1)) {
            if (state == 1) {
                command = new CommandFrame(protocolManager.getCmdValue(),
                        protocolManager.buildPayload(ProtocolManager.DEFAULT_VERSION),
                        protocolManager.getCmdVer());
            } else {
                command = new CommandFrame(protocolManager.getCmdValue(),
                        protocolManager.buildPayload(ProtocolManager.flags), protocolManager.getCmdVer());
            }
        } else if (currentCommand == DeviceCommand.HEAD_NUM) {
            // The event count request carries no payload.
            command = new CommandFrame(DeviceCommand.HEAD_NUM.getCmdValue(), null, DeviceCommand.HEAD_NUM.getCmdVer());
        } else if (currentCommand == DeviceCommand.EVENT_HEAD) {
            // Payload is four bytes: eventIndex in bytes 0-1, subIndex in bytes 2-3, both from
            // ByteUtils.shortToBytes.
            byte[] payload = new byte[4];
            System.arraycopy(ByteUtils.shortToBytes(eventIndex), 0, payload, 0, 2);
            System.arraycopy(ByteUtils.shortToBytes(subIndex), 0, payload, 2, 2);
            command = new CommandFrame(DeviceCommand.EVENT_HEAD.getCmdValue(), payload, DeviceCommand.EVENT_HEAD.getCmdVer());
        } else if (currentCommand == DeviceCommand.EVENT_SIZE) {
            byte[] payload = ByteUtils.shortToBytes(eventIndex);
            command = new CommandFrame(DeviceCommand.EVENT_SIZE.getCmdValue(), payload, DeviceCommand.EVENT_SIZE.getCmdVer());
        } else if (currentCommand == DeviceCommand.EVENT) {
            // Example: with eventCount 5 the valid indices are 0 to 4, so eventIndex 5 posts
            // HEADER_OLD_ERR and returns null.
            if (eventIndex >= eventCount) {
                Log.log(Log.LogLevel.ERROR, MODULE_ID,
                        "Event index is invalid");
                postEvent(new DeviceError(
                        this.deviceInfo,
                        LogType.REPORT,
                        DeviceCommand.EVENT,
                        eventIndex,
                        DeviceError.ErrorCode.HEADER_OLD_ERR));
                return command;
            }
            byte[] payload = new byte[4];
            System.arraycopy(ByteUtils.shortToBytes(eventIndex), 0, payload, 0, 2);
            System.arraycopy(ByteUtils.shortToBytes(subIndex), 0, payload, 2, 2);

            command = new CommandFrame(DeviceCommand.EVENT.getCmdValue(), payload, DeviceCommand.EVENT.getCmdVer());
        }
        return command;

    }

    /**
     * binarySearch needs eventLogList sorted by the current comparator, so sortEventLogList() must re-sort
     * after setSortOrder changes sortOrder. A name whose time compares equal to one already listed is
     * not added.
     */
    private void insertSorted(String key) {
        synchronized (eventLogList) {
            int idx = Collections.binarySearch(eventLogList, key, eventComparator);
            if (idx < 0) {
                // binarySearch returns -(insertion point) - 1 for a missing key, so -3 gives index
                // 2.
                int insertIdx = -idx - 1;
                eventLogList.add(insertIdx, key);
            }
        }
    }

    private void loadEventList() {

        eventMap.clear();
        eventLogList.clear();
        for (String key : fileManager.listDeviceDirs(true)) {
            EventLogFileInfo eventFile = new EventLogFileInfo(key, true);
            eventMap.put(key, eventFile);
            insertSorted(key);
        }
    }

    private void handleAck(byte[] value) {
        // The ack is the reply's first data byte (TAIL_SIZE, as the other managers read it).
        // 0x01 moves on to the event count request, 0x03 aborts with DEVICE_NOT_READY, and
        // anything else drops to idle.
        byte ackValue = value[CommandFrame.TAIL_SIZE];
        Log.log(Log.LogLevel.DEBUG, MODULE_ID, "ackValue:" + ackValue);
        if (ackValue == 0x01) {
            // Both modes ask for the event count next; the header download also calls refreshState
            // first.
            setState(2);
            if (reportMode == NORMAL_MODE) {
                refreshState();
                setCurrentCommand(DeviceCommand.HEAD_NUM);
            } else {
                this.setCurrentCommand(DeviceCommand.HEAD_NUM);
            }
        } else if (ackValue == 0x03) {
            // Busy status
            resetState();
            postEvent(new DeviceError(this.deviceInfo, LogType.REPORT, DeviceCommand.EVENT_HEAD, eventIndex, DeviceError.ErrorCode.DEVICE_NOT_READY));

        } else {
            setState(0);
        }
    }

    private void parseEventTask(byte[] headbuf, String utcfile, int index, int parsedType) {
        // Runs on eventParser with a copy of one whole event. A header that fails to parse posts
        // DATA_PARSE_ERR; an unknown start time in NORMAL_MODE or a header that is not Rev J posts
        // HEADER_OLD_ERR and disconnects. Otherwise the body is built from the same bytes, marked
        // uploaded with status 1 in memory and in uploadDao, and saved.
        Log.log(Log.LogLevel.ERROR, MODULE_ID, "parseEventTask:mEventIndex: " + eventIndex);
        LamEventLogHeadInfo headerInfo = EventLogHeadParser.parseEventLogHead(headbuf, headbuf.length);

        if (headerInfo == null) {
            postEvent(new DeviceError(this.deviceInfo, LogType.REPORT, DeviceCommand.EVENT, index, DeviceError.ErrorCode.DATA_PARSE_ERR));
        } else if (parsedType == NORMAL_MODE && eventMap.get(headerInfo.getLocalStartTime()) == null) {
            // every time we parse a header, we check that it is in our eventMap
            postEvent(new DeviceError(this.deviceInfo, LogType.REPORT, DeviceCommand.EVENT, index, DeviceError.ErrorCode.HEADER_OLD_ERR));
            disconnect();
        } else if (!EventLogHeadParser.isHeaderRevJ(headerInfo)) {
            postEvent(new DeviceError(this.deviceInfo, LogType.REPORT, DeviceCommand.EVENT, index, DeviceError.ErrorCode.HEADER_OLD_ERR));
            disconnect();
        } else {
            EventLogFileInfo eventFile;
            if (parsedType == NORMAL_MODE)
                eventFile = eventMap.get(headerInfo.getLocalStartTime());
            else
                eventFile = new EventLogFileInfo(headerInfo.getLocalStartTime(), true);

            eventFile.setmHasBody(true);
            eventFile.setmHasBody(true);
            ReportBodyData bodyData = ReportBodyData.parseReportBodyData(headerInfo, headbuf, headbuf.length);
            // The alert flag of the entry is taken from the analyzer's failure result.
            bodyData.setmHasFailedInCaliBump(bodyData.getReportAnalyzer().hasAnyFailure());

            bodyData.setmHasCalibrationPage(bodyData.getReportAnalyzer().hasCalibrationPerformed());
            bodyData.setmHasBumpPage(bodyData.getReportAnalyzer().hasBumpPerformed());
            bodyData.setmHasPolicyPage(bodyData.getReportAnalyzer().hasPolicyFailure());

            eventFile.setUploadStatus(1);
            eventFile.setmHasAlert(bodyData.hasFailedInCaliBump());
            // The status goes into uploadStatusMap under the header start time, while the stored
            // row uses the entry's file name.
            uploadStatusMap.put(String.valueOf(headerInfo.getLocalStartTime()), 1);
            uploadDao.insertUploadedEvent(new UploadedDeviceEvent(this.deviceInfo.getSerialNumber(), eventFile.getFileName(), String.valueOf(1), String.valueOf(1), configStore.getHostAddress()));

            if (fileManager.saveBody(headerInfo, bodyData)) {
                // In NORMAL_MODE the saved header time must equal the key that was requested;
                // otherwise HEADER_OLD_ERR is posted and the link is closed.
                if (parsedType == NORMAL_MODE && !utcfile.equals(headerInfo.getLocalStartTime())) {
                    //save file time and index not the same
                    postEvent(new DeviceError(this.deviceInfo, LogType.REPORT, DeviceCommand.EVENT, index, DeviceError.ErrorCode.HEADER_OLD_ERR));
                    disconnect();
                } else {

                    // State is read when the task runs: 2 means the transfer is still going and
                    // posts CommandContext; any other state posts CommandInfo with the start time.
                    if (state == 2) {
                        postEvent(new CommandContext(this.deviceInfo, LogType.REPORT, DeviceCommand.EVENT, index));
                    } else {
                        postEvent(new CommandInfo(this.deviceInfo, LogType.REPORT, DeviceCommand.EVENT, index, headerInfo.getLocalStartTime()));
                    }
                }
            } else {
                //post file save error
                postEvent(new DeviceError(this.deviceInfo, LogType.REPORT, DeviceCommand.EVENT, index, DeviceError.ErrorCode.FILE_SAVE_ERR));
            }
        }
    }

    private void parseEventHeader(int index, byte[] headBuf) {
        // Runs on eventParser for each downloaded header. A valid Rev J header is saved, then its
        // entry in eventMap is added, and inserted into eventLogList, or updated with size, index,
        // start time and body flag. Invalid headers are skipped, but the signal at the end is
        // still posted.
        LamEventLogHeadInfo eventLogHead = EventLogHeadParser.parseEventLogHead(headBuf, headBuf.length);

        if (eventLogHead != null && EventLogHeadParser.isHeaderRevJ(eventLogHead)) {
            eventLogHead.setIndex(index);

            if (fileManager.saveHeader(eventLogHead)) {

                Date date = eventLogHead.getStartTime();
                int headSize = eventLogHead.getHeaderSize();

                short headerIndex = (short) eventLogHead.getIndex();
                int eventSize = (int) eventLogHead.getDataSize();
                // The key uses the same date format eventComparator parses, so the new key sorts
                // correctly.
                String key = DateUtils.format(DateUtils.getDateFormat(), date);

                EventLogFileInfo eventFile = eventMap.get(key);
                boolean hasBody = fileManager.hasLogBody(key);
                // Upload status defaults to 1 when uploadStatusMap has no entry for the key.
                int uploaded = 1;
                if (uploadStatusMap.containsKey(key))
                    uploaded = uploadStatusMap.get(key).intValue();

                if (eventFile == null) {
                    eventMap.put(key, new EventLogFileInfo(key, hasBody,
                            uploaded, headSize, eventSize, headerIndex, date));
                    insertSorted(key);
                } else {
                    eventFile.setmHasBody(hasBody);
                    eventFile.setmHeadSize(headSize);
                    eventFile.setmEventSize(eventSize);
                    eventFile.setmEventIndex(headerIndex);
                    eventFile.setmStartTime(date);
                }
            }
        }

        // This task counts as active while it runs, so 1 means no other parse is pending.
        // CommandInfo is posted only when the download has also left state 2; otherwise
        // CommandContext tells listeners more is coming.
        int count = eventParser.getThreadPool().getActiveCount();
        if (count == 1) {// only this parse task is still running
            if (state == 2)
                postEvent(new CommandContext(this.deviceInfo,
                        LogType.REPORT, DeviceCommand.EVENT_HEAD, index));
            else
                postEvent(new CommandInfo(this.deviceInfo, LogType.REPORT,
                        DeviceCommand.EVENT_HEAD, index));
        } else {
            postEvent(new CommandContext(this.deviceInfo, LogType.REPORT,
                    DeviceCommand.EVENT_HEAD, index));
        }
    }

    private void handleEventHead(byte[] value, int length) {
        // A reply whose index or chunk index differs from the one requested changes nothing, so
        // onData sends the same request again.
        short index = ByteUtils.bytesToShort(value, CommandFrame.TAIL_SIZE, false);
        short sub = ByteUtils.bytesToShort(value, CommandFrame.TAIL_SIZE + 3, false);

        if (index == eventIndex && sub == subIndex) {
            appendBody(value, length);

            // Progress counts whole events: eventIndex 1 of eventCount 4 gives (1 + 1) / 4 * 100 =
            // 50.0.
            float progress = (float) (eventIndex + 1) / eventCount * 100;
            String template = context.getString(R.string.download_progress);
            String progressMsg = String.format(Locale.ENGLISH, template, progress);

            postEvent(new CmdProgressEvent(this.deviceInfo, LogType.REPORT,
                    DeviceCommand.EVENT_HEAD, eventIndex, progressMsg));

            int offset = CommandFrame.TAIL_SIZE + 2;

            // Flag 0x01 marks the last chunk of this event; any other value asks for the next
            // chunk.
            if (value[offset] == 0x01) {
                final short parsedIndex = eventIndex;

                // The buffer is copied because eventBuffer is reused for the next event before the
                // task runs.
                final byte eventBytes[] = new byte[bufferLength];
                System.arraycopy(eventBuffer, 0, eventBytes, 0, bufferLength);

                eventParser.submit(new EventTask(parsedIndex,
                        new EventTask.Task() {
                            @Override
                            public void execute() {
                                parseEventHeader(parsedIndex, eventBytes);
                            }
                        }));
                subIndex = 0;
                // Example: with eventCount 3, events 0 and 1 move on to the next index, and after
                // event 2 the session is closed.
                if (eventIndex < eventCount - 1) {
                    eventIndex = (short) (eventIndex + 1);
                } else {
                    int count = eventParser.getThreadPool()
                            .getActiveCount();
                    // If parses are still pending, the final CommandInfo comes from the last
                    // parseEventHeader call once the state is no longer 2.
                    if (count > 0) {
                        // parse tasks are still running
                        postEvent(new CommandContext(
                                this.deviceInfo, LogType.REPORT, DeviceCommand.EVENT_HEAD, eventIndex));

                    } else {
                        postEvent(new CommandInfo(this.deviceInfo,
                                LogType.REPORT,
                                DeviceCommand.EVENT_HEAD,
                                parsedIndex));
                    }

                    // The opening command in state 3 makes buildCommand produce the closing
                    // payload; onData sends it right away and its ack ends the session.
                    Command request = ProtocolManager.getInstance(context).getCmdByIndex(1);
                    setCurrentCommand(request);
                    setState(3);

                }
                bufferLength = 0;
            } else {
                subIndex = (short) (subIndex + 1);
            }
        }
    }

    private void handleEventBody(byte[] value, int length) {
        // Same reply layout and matching as handleEventHead; an unmatched reply leads to the same
        // request being sent again.
        short index = ByteUtils.bytesToShort(value, CommandFrame.TAIL_SIZE, false);
        short sub = ByteUtils.bytesToShort(value, CommandFrame.TAIL_SIZE + 3, false);

        if (index == eventIndex && sub == subIndex) {
            appendBody(value, length);
            // Progress counts bytes of all pending events: 60 of 120 bytes gives 50.0; the value
            // is capped at 100.
            float progress = (float) receivedSize / totalSize * 100;
            if (progress >= 100)
                progress = 100;

            String template = context.getString(R.string.download_progress);
            String progressMsg = String.format(Locale.ENGLISH, template, progress);

            postEvent(new CmdProgressEvent(this.deviceInfo, LogType.REPORT,
                    DeviceCommand.EVENT, eventIndex, progressMsg));

            int offset = CommandFrame.TAIL_SIZE + 2;

            if (value[offset] == 0x01) {
                final short parsedIndex = eventIndex;
                final String parsedFile = currentEventName;
                final byte eventBytes[] = new byte[bufferLength];
                System.arraycopy(eventBuffer, 0, eventBytes, 0, bufferLength);

                // OFFLINE_MODE checks the header before parsing: a valid report is parsed and the
                // session closed; otherwise eventIndex goes down by one and the previous event is
                // requested. Example: eventCount 10 starts at 9, and if event 9 is not a report,
                // event 8 is fetched next.
                if (parseMode == OFFLINE_MODE) {

                    LamEventLogHeadInfo info = EventLogHeadParser.parseEventLogHead(eventBytes, eventBytes.length);
                    if (info != null && EventLogHeadParser.isHeaderRevJ(info)) {

                        Log.log(Log.LogLevel.ERROR, MODULE_ID, "找到report: 下载成功： 开始解析 mEventIndex： " + parsedIndex);

                        eventParser.submit(new EventTask(parsedIndex, new EventTask.Task() {
                            @Override
                            public void execute() {
                                parseEventTask(eventBytes, parsedFile, parsedIndex, OFFLINE_MODE);
                            }
                        }));
                        Command request = ProtocolManager.getInstance(context).getCmdByIndex(1);
                        setCurrentCommand(request);
                        setState(3);
                    } else {
                        // not a report: step back to the previous event
                        eventIndex = (short) (eventIndex - 1);
                        Log.log(Log.LogLevel.ERROR, DEBUG_TAG, "不是report: 加完以后的index： " + eventIndex);
                    }

                    bufferLength = 0;
                    subIndex = 0;
                } else {
                    // NORMAL_MODE parses each finished event and moves to the next pending one, or
                    // closes the session when none are left.
                    eventParser.submit(new EventTask(parsedIndex,
                            new EventTask.Task() {
                                @Override
                                public void execute() {
                                    parseEventTask(eventBytes, parsedFile, parsedIndex,
                                            NORMAL_MODE);
                                }
                            }));
                    bufferLength = 0;
                    if (pendingEvents.size() > 0) {
                        Object[] pending = pendingEvents.get(0);
                        currentEventName = (String) pending[1];
                        eventIndex = ((Short) pending[0]).shortValue();
                        subIndex = 0;
                        pendingEvents.remove(0);
                    } else {
                        int count = eventParser.getThreadPool().getActiveCount();
                        // The final CommandInfo comes from parseEventTask once the state is no
                        // longer 2.
                        if (count > 0) postEvent(new CommandContext(
                                this.deviceInfo,
                                LogType.REPORT,
                                DeviceCommand.EVENT,
                                eventIndex));

                        Command request = ProtocolManager.getInstance(context).getCmdByIndex(1);
                        setCurrentCommand(request);
                        setState(3);
                    }
                }

            } else {    //sub increase
                subIndex = (short) (subIndex + 1);
            }
        }
    }

    private void handleHeadSize(byte[] value) {
        // The count is the short at TAIL_SIZE of the reply.
        eventCount = ByteUtils.bytesToShort(value, CommandFrame.TAIL_SIZE, false);
        Log.log(Log.LogLevel.DEBUG, MODULE_ID, "Head size:" + eventCount);
        setState(2);
        if (reportMode == NORMAL_MODE) {
            setCurrentCommand(DeviceCommand.EVENT_HEAD);
            subIndex = 0;
            eventIndex = 0;
        } else {
            this.setCurrentCommand(DeviceCommand.EVENT);
            // Only the offline parse moves to the last event. startBodyDownload keeps the eventIndex of its
            // first pending event.
            if (parseMode == OFFLINE_MODE && eventCount > 0)
                eventIndex = (short) (eventCount - 1);
        }
    }

    private void rebuildEventMap() {
        // Keeps only keys that are both a saved folder and already in eventMap, and rebuilds
        // eventLogList in comparator order; parseEventHeader adds the other events back as their
        // headers arrive.
        Map<String, EventLogFileInfo> keptEvents = new HashMap<>();
        ArrayList<String> dirList = this.fileManager.listDeviceDirs(true);

        eventLogList.clear();

        for (String dirname : dirList) {
            EventLogFileInfo fileInfo = eventMap.get(dirname);

            if (dirname != null && fileInfo != null) {
                keptEvents.put(dirname, fileInfo);
                insertSorted(dirname);
            }
        }

        eventMap.clear();
        eventMap.putAll(keptEvents);
    }

    private void dispatchResponse(byte[] value, int length) {
        // Which handler runs depends on the request last sent, not on any field of the reply.
        if (currentCommand == DeviceCommand.HEAD_NUM) {
            handleHeadSize(value);
            if (reportMode == NORMAL_MODE)
                rebuildEventMap(); // sync with the saved file names

        } else if (currentCommand == DeviceCommand.EVENT_HEAD) {
            handleEventHead(value, length);
        } else if (currentCommand == DeviceCommand.EVENT) {
            handleEventBody(value, length);
        }
    }

    private class EventRefreshTask extends WebServiceTask<Object, Object, String> {

        @Override
        protected void onPreExecute() {
            syncing = true;
        }

        @Override
        protected void onError(Exception ex) {
            syncing = false;
            if (finishListener != null) {
                finishListener.onFinish();
            }
        }

        @Override
        protected void onSuccess(String result) {
            syncing = false;
            if (finishListener != null) {
                finishListener.onFinish();
            }
        }

        @Override
        protected String request(Object... arg0) {

            // Entries without a cached header keep their values; the alert flag changes only when
            // a saved body exists.
            for (String key : eventMap.keySet()) {
                EventLogFileInfo eventInfo = eventMap
                        .get(key);
                LamEventLogHeadInfo head = findCache(key);
                ReportBodyData body = fileManager
                        .getReportBody(key);

                if (head != null) {

                    eventInfo.setmEventSize((int) head.getDataSize());
                    eventInfo.setmHeadSize(head.getHeaderSize());
                    eventInfo.setmEventIndex((short) head.getIndex());
                    eventInfo.setmStartTime(head.getStartTime());

                    if (null != body) {
                        eventInfo.setmHasAlert(body.hasFailedInCaliBump());
                    }
                }

            }

            return null;
        }
    }

    /**
     * Adds this instance to the connector's listeners while a transfer runs.
     * detachListenerIfIdle removes it once the state is 0 again.
     */
    private void attachListener() {
        connector.addListener(this);
    }

    private void resetState() {
        // Only state and chunk data are cleared; eventIndex, eventCount and pendingEvents keep
        // their values until the next start call.
        setState(0);
        bufferLength = 0;
        subIndex = 0;
        // Removing the listener goes through the handler's queue, so it happens after the current
        // onData call has returned.
        timeoutHandler.sendEmptyMessage(CMD_TIMEOUT_MSG);
    }

    private void postEvent(final Object event) {
        // Every event goes through mainHandler, so AppManager.post runs on that handler's thread
        // even when a parse task posts it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(context).post(event);
            }
        });
    }

    private void detachListenerIfIdle() {
        // The state is read when the message is handled; if a new download has started by then,
        // the listener stays attached.
        if (state == 0) {
            connector.removeListener(this);
        }
    }

    private boolean sendCurrentCommand() {
        // False when buildCommand gives no frame or when the connector does not accept the
        // request.
        CommandFrame command = buildCommand();
        if (command != null) {
            return connector.sendRequest(command, true);
        } else {
            return false;
        }
    }
}
