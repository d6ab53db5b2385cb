/*
 * Downloads event logs from a connected device over a request/response protocol and keeps a local,
 * time-sorted index of the log files. startDownload (headers) and startBodyDownload (bodies)
 * register this object as the connector's data listener and send a first request. Each onData
 * reply is routed by uploadFlag and commandType, which move from an initial command through a
 * header count to per-index header or body requests built by buildRequestCommand. Received chunks
 * collect in dataBuffer until the device flags the last one; a copy then goes to taskExecutor,
 * where handleEventHead or saveEventBody persist it and update eventMap. Results, progress and
 * errors reach the app through postToUi. eventMap, eventLogNames and latestUploadEvent are shared
 * by listener callbacks, executor tasks and SyncTask.
 */
package com.honeywell.his.ha.dc.c.c.c.sentinel;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.files.EventTypes;
import com.honeywell.his.ha.dc.logfile.LogFileManager;
import com.honeywell.his.ha.dc.sensor.model.LogType;
import com.honeywell.his.ha.dc.sensor.model.UploadedDeviceEvent;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.d.n.event.CmdProgressEvent;
import com.honeywell.his.ha.dc.c.d.n.event.CmdTarget;
import com.honeywell.his.ha.dc.c.d.n.event.CommandContext;
import com.honeywell.his.ha.dc.c.d.n.event.CommandInfo;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.c.c.datalog.LogData;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.device.data.datalog.lamlog.EventData;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.EventLogFileInfo;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.EventLogHeadParser;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.LamEventLogHeadInfo;
import com.honeywell.his.ha.dc.device.data.factory.DeviceDataSource;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.database.UploadedDeviceEventDao;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceTask;
import com.honeywell.his.ha.dc.util.AsyncTaskRunner;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.EventTask;
import com.honeywell.his.ha.dc.util.TaskExecutor;
import com.honeywell.his.ha.dc.util.TaskExecutorFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements DeviceDataSource for callers that list and read logs, and
 * DeviceConnector.DataListener so the connector delivers replies to onData and onError.
 */
public class RaccoonEventLogManager implements DeviceDataSource, DeviceConnector.DataListener {
    private BaseDevice device;
    private Context context;
    private DeviceDataSource.FinishParseListener parseFinishListener;
    /**
     * Starts at 1, so timeComparator orders names newest first until setSortOrder changes it.
     */
    private int sortOrder = 1;
    /**
     * Each element is {Short event index, String file name}, as built by getUnPersistedEvent;
     * handleEventData removes the head after each completed body.
     */
    private List<Object[]> pendingEvents = new ArrayList<>();
    /**
     * True for body downloads and false for the header sweep. It decides whether the HEAD_NUM
     * reply leads to EVENT_HEAD or EVENT requests, and whether refreshEventMap runs.
     */
    private boolean isReload;
    /**
     * Keyed by log file name, which is the start time formatted with DateUtils' default format. It
     * is read and written by executor tasks and SyncTask as well as by the listener callbacks.
     */
    private Map<String, EventLogFileInfo> eventMap = new ConcurrentHashMap<>();
    /**
     * Kept sorted by timeComparator through insertSortEventLog, which never adds a name that is
     * already present.
     */
    private List<String> eventLogNames = new ArrayList<>();
    /**
     * Collects the payload of the current multi-chunk reply. dataBufferLength is its fill level
     * and goes back to 0 once a complete header or body has been copied out.
     */
    private byte[] dataBuffer = new byte[1024 * 1024];
    private boolean isMapLoaded = false;
    private final int WEIGHT_DATA_BUFFER_SIZE = 1024 * 1024;
    private int dataBufferLength = 0;
    private DeviceCommand commandType;
    /**
     * Header count from the HEAD_NUM reply; it bounds both header indexes and the body index check
     * in buildRequestCommand.
     */
    private int eventTotal = 0;
    /**
     * Chunk number within the current header or body. It is sent in each request and must match
     * the echoed value in the reply.
     */
    private short curEventSubIndex = 0;
    private short curEventIndex = 0;
    /**
     * Byte totals used only for body-download progress: header plus event size of each pending
     * body, against payload bytes received.
     */
    private int totalEventSize = 0;
    private int loadedEventSize = 0;
    private LogFileManager fileManager;
    /**
     * 0 means no transfer is running, and only then do the start methods proceed. UPLOAD_START,
     * UPLOAD_ING and UPLOAD_IDLE select how onData handles the next reply.
     */
    private int uploadFlag = 0;
    private DeviceConnector dataFetcher;
    /**
     * Set while SyncTask runs, so getFileMap does not start a second one.
     */
    private boolean isSyncFlag = false;
    private UploadedDeviceEventDao eventLogDao;
    /**
     * File name to upload status, loaded from the DAO and updated by saveEventBody; names missing
     * here are treated as status 1.
     */
    private HashMap<String, Integer> latestUploadEvent = new HashMap<>();
    /**
     * Name of the body being downloaded; saveEventBody compares it with the parsed start time.
     */
    private String currentFileName;
    /**
     * Bound to the main looper so every app event is posted on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private TaskExecutor taskExecutor;
    private CommunicationPreferences userSettings;
    private static final int UPLOAD_START = 1;
    private static final int UPLOAD_ING = 2;
    private static final int UPLOAD_IDLE = 3;

    // The payload starts 5 bytes after the frame header; 15 bytes of each chunk are framing.
    private void appendChunk(byte[] rxBuffer, int chunkSize) {
        int len = chunkSize - 15;
        int srcPos = CommandFrame.TAIL_SIZE + 5;
        // Rejects a negative payload length (chunkSize 10 gives len -5) and payloads that would
        // read past rxBuffer. A rejected chunk is only logged; the caller still checks the
        // last-chunk flag afterwards.
        if (rxBuffer == null || len < 0 || srcPos < 0 || srcPos > rxBuffer.length - len) {
            Log.write(Log.LogLevel.ERROR, "RaccoonEventLogManager", "chunk size error");
            return;
        }
        // The limit counts the whole chunkSize rather than len, so after any accepted copy at
        // least 16 bytes of dataBuffer stay free.
        if (!(dataBufferLength + chunkSize < WEIGHT_DATA_BUFFER_SIZE)) {
            Log.write(Log.LogLevel.ERROR, "RaccoonEventLogManager", "memory size error");
            return;
        }
        System.arraycopy(rxBuffer, srcPos, dataBuffer, dataBufferLength, len);
        dataBufferLength += len;
        // Counts payload bytes only, matching the sizes summed in getUnPersistedEvent.
        loadedEventSize += len;
    }

    /**
     * Rebuilds latestUploadEvent from DAO rows for this device's serial number and the host
     * address in CommunicationPreferences; a later row with the same file name overwrites an
     * earlier one.
     */
    private void reloadUploadStatus() {
        latestUploadEvent.clear();

        List<UploadedDeviceEvent> listEvents = eventLogDao.queryUploadedEvents(device.getSerialNumber(), userSettings.getHostAddress(), String.valueOf(0));
        for (int i = 0; i < listEvents.size(); i++) {
                latestUploadEvent.put(listEvents.get(i).getFileName(), Integer.valueOf(listEvents.get(i).getUploadedStatus()));
        }
    }

    /**
     * stop() first resets every eventMap entry's upload status from the DAO. SyncTask then
     * refreshes sizes and indexes from saved headers, unless a sync is already running.
     */
    private void syncEventStatusAsync() {
        stop();
        if (!isSyncFlag) {
            AsyncTaskRunner.execute(new SyncTask());
        }
    }

    /**
     * Keeps only requested names that are in eventMap and have no body yet, returning {index,
     * name} pairs in request order; unknown names are skipped. It adds to totalEventSize, so
     * callers zero it first. For example, entries sized 100+1000 and 100+2000 give 3200.
     */
    private List<Object[]> getUnPersistedEvent(List<String> events) {
        List<Object[]> unPersisted = new ArrayList<>();
        for (String event : events) {
            EventLogFileInfo eventLogFileInfo = eventMap.get(event);
            if (eventLogFileInfo != null && !eventLogFileInfo.hasBody()) {
                Object[] pair = {eventLogFileInfo.getmEventIndex(), event};
                unPersisted.add(pair);
                totalEventSize = totalEventSize + eventLogFileInfo.getmEventSize() + eventLogFileInfo.getmHeadSize();
            }
        }
        return unPersisted;
    }

    /**
     * Maps commandType to a frame. The initial command (ProtocolManager index 1) carries a
     * state-dependent payload, HEAD_NUM carries none, EVENT_HEAD and EVENT carry index and
     * sub-index, and event-size carries the index alone. A null result, from no matching type or
     * an out-of-range body index, makes sendCommand return false.
     */
    private CommandFrame buildRequestCommand() {
        CommandFrame commandFrame = null;
        byte[] payload = null;

        if (commandType == ProtocolManager.getInstance(context).getCmdByIndex(1)) {
            // The UPLOAD_START request uses DEFAULT_VERSION. The closing request after the last
            // item, sent while uploadFlag is UPLOAD_IDLE, uses ProtocolManager.flags.
            if (uploadFlag == UPLOAD_START) {
                payload = ProtocolManager.getInstance(context).buildPayload(ProtocolManager.DEFAULT_VERSION);

            } else {
                payload = ProtocolManager.getInstance(context).buildPayload(ProtocolManager.flags);
            }

            commandFrame = new CommandFrame(
                    ProtocolManager.getInstance(context).getCmdValue(),
                    payload,
                    ProtocolManager.getInstance(context).getCmdVer());

            return commandFrame;
        } else if (commandType == DeviceCommand.HEAD_NUM) {

            commandFrame = new CommandFrame(
                    commandType.getCmdValue(),
                    null,
                    commandType.getCmdVer());
            return commandFrame;
        } else if (commandType == DeviceCommand.EVENT_HEAD) {
            // Payload bytes 0-1 hold curEventIndex and bytes 2-3 curEventSubIndex, each encoded by
            // ByteUtils.shortToBytes.
            payload = new byte[4];
            System.arraycopy(ByteUtils.shortToBytes(curEventIndex), 0, payload, 0, 2);
            System.arraycopy(ByteUtils.shortToBytes(curEventSubIndex), 0, payload, 2, 2);

            commandFrame = new CommandFrame(
                    commandType.getCmdValue(),
                    payload,
                    commandType.getCmdVer());
            return commandFrame;
        } else if (EventTypes.isEventSize(commandType)) {

            // Any command that EventTypes.isEventSize accepts is sent as EVENT_SIZE with only the
            // index; the frame is returned by the final return.
            payload = ByteUtils.shortToBytes(curEventIndex);

            commandFrame = new CommandFrame(
                    DeviceCommand.EVENT_SIZE.getCmdValue(),
                    payload,
                    DeviceCommand.EVENT_SIZE.getCmdVer());

        } else if (EventTypes.isEvent(commandType)) {

            // A body index outside the count from HEAD_NUM is refused with HEADER_OLD_ERR. With
            // eventTotal 5, index 5 fails and index 4 passes.
            if (curEventIndex >= eventTotal) {

                Log.write(Log.LogLevel.ERROR, "RaccoonEventLogManager", "Event index is invalid");
                postToUi(new DeviceError(device, LogType.DATALOG, DeviceCommand.EVENT, curEventIndex,
                        DeviceError.ErrorCode.HEADER_OLD_ERR));
                return null;
            }
            payload = new byte[4];
            System.arraycopy(ByteUtils.shortToBytes(curEventIndex), 0, payload, 0, 2);
            System.arraycopy(ByteUtils.shortToBytes(curEventSubIndex), 0, payload, 2, 2);
            commandFrame = new CommandFrame(
                    DeviceCommand.EVENT.getCmdValue(),
                    payload,
                    DeviceCommand.EVENT.getCmdVer());

        }
        return commandFrame;
    }

    /**
     * binarySearch returns -(insertion point) - 1 for an absent name, so -index - 1 recovers the
     * slot: -3 inserts at 2. This relies on the list already being sorted by the current
     * comparator.
     */
    private void insertSortEventLog(String logInfo) {
        int index = Collections.binarySearch(eventLogNames, logInfo, timeComparator);
        if (index < 0) {
            eventLogNames.add(-index - 1, logInfo);
        }
    }

    /**
     * Builds eventMap and eventLogNames from scratch from fileManager's device directories, with
     * each entry created as EventLogFileInfo(name, true). It holds the instance lock so it cannot
     * interleave with refreshEventMap or handleEventHead's inserts.
     */
    private void loadEventLogs() {
        synchronized (this) {
            eventMap.clear();
            eventLogNames.clear();
            List<String> fileNames = fileManager.listDeviceDirs(true);
            for (String fileName : fileNames) {
                EventLogFileInfo eventLogFileInfo = new EventLogFileInfo(fileName, true);
                eventMap.put(fileName, eventLogFileInfo);

                insertSortEventLog(fileName);
            }
        }

    }

    private void handleIdleResponse(byte[] data) {
        // status 1 continues with the header count, 3 means the device is not ready
        byte status = data[CommandFrame.TAIL_SIZE];
        if (status == 1) {
            uploadFlag = UPLOAD_ING;
            commandType = DeviceCommand.HEAD_NUM;
        } else if (status == 3) {
            resetIdle();
            postToUi(new DeviceError(device, LogType.DATALOG, DeviceCommand.EVENT_HEAD, curEventIndex,
                    DeviceError.ErrorCode.DEVICE_NOT_READY));
        } else {
            // With uploadFlag 0, onData ignores any further replies.
            uploadFlag = 0;
        }
    }

    /**
     * Reply layout as read here: index short at TAIL_SIZE, last-chunk flag at TAIL_SIZE+2,
     * sub-index short at TAIL_SIZE+3, payload from TAIL_SIZE+5. A reply for another index or
     * sub-index is dropped without advancing, so onData's following sendCommand repeats the same
     * request.
     */
    private void handleEventData(byte[] rxBuffer, int chunkSize) {
        int index = ByteUtils.bytesToShort(rxBuffer, CommandFrame.TAIL_SIZE, false);

        short eventSubIndex = ByteUtils.bytesToShort(rxBuffer, CommandFrame.TAIL_SIZE + 3, false);

        if (index != curEventIndex || eventSubIndex != curEventSubIndex) {
            return;
        }
        appendChunk(rxBuffer, chunkSize);

        float progress = 0;
        // Loaded 1600 of a 3200 total gives 50.0, and the value is capped at 100.
        progress = ((float) loadedEventSize / (float) totalEventSize) * 100F;
        if (progress >= 100F) {
            progress = 100F;
        }
        String notice = context.getString(R.string.download_progress);
        notice = String.format(Locale.ENGLISH, notice, progress);

        postToUi(new CmdProgressEvent(device, LogType.DATALOG, DeviceCommand.EVENT, curEventIndex,
                notice));
        // On the last chunk the buffer is copied, and the index and file name are captured in
        // finals. The executor task then keeps its own data while dataBuffer and the fields move
        // on to the next pending body.
        if (rxBuffer[CommandFrame.TAIL_SIZE + 2] == 1) {
            final short eventId = curEventIndex;
            final byte[] body = new byte[dataBufferLength];
            final String fileName = currentFileName;
            System.arraycopy(dataBuffer, 0, body, 0, body.length);
            taskExecutor.submit(new EventTask(eventId, new EventTask.Task() {
                @Override
                public void execute() {
                    saveEventBody(body, fileName, eventId);
                }
            }));
            dataBufferLength = 0;
            //Upload next event
            if (pendingEvents.size() > 0) {
                currentFileName = (String) pendingEvents.get(0)[1];
                curEventIndex = ((Short) pendingEvents.get(0)[0]).shortValue();
                curEventSubIndex = 0;
                pendingEvents.remove(0);

            } else {
                // With nothing left, commandType goes back to the initial command and uploadFlag
                // to UPLOAD_IDLE, so the next reply ends the transfer through resetIdle.
                // DeviceCommand is posted only if the pool reports active threads.
                if (taskExecutor.getThreadPool().getActiveCount() > 0) {
                   postToUi(new com.honeywell.his.ha.dc.c.d.n.event.DeviceCommand(device, LogType.DATALOG, DeviceCommand.EVENT, curEventIndex));
                }
                commandType = (DeviceCommand) ProtocolManager.getInstance(context).getCmdByIndex(1);
                uploadFlag = UPLOAD_IDLE;
            }

                                  } else {
            // Not the last chunk, so the next request asks for the following sub-index of the same
            // event.
            curEventSubIndex++;
        }
    }

    /**
     * Runs on an executor thread. Only headers that parse and pass isHeaderRevH are stored, after
     * being merged with any saved header for the same local start time. Both the parsed header and
     * the raw bytes must save before the eventMap entry is created or updated. New entries are
     * inserted sorted and take their upload status from latestUploadEvent, defaulting to 1.
     */
    private void handleEventHead(int index, byte[] body) {
        LamEventLogHeadInfo eventLogHeadInfo = EventLogHeadParser.parseEventLogHead(body, body.length);
        if (eventLogHeadInfo != null && EventLogHeadParser.isHeaderRevH(eventLogHeadInfo)) {
            eventLogHeadInfo.setIndex(index);
            eventLogHeadInfo.setModelNumber(device.getModelNumber());
            LamEventLogHeadInfo savedHeadInfo = (LamEventLogHeadInfo) fileManager.getLogHeader(eventLogHeadInfo.getLocalStartTime());
            if (savedHeadInfo != null) {
                eventLogHeadInfo.buildHeadInfo(savedHeadInfo);
            }
            if (fileManager.saveHeader(eventLogHeadInfo) && fileManager.saveHeaderRaw(eventLogHeadInfo, body)) {
                Date startTime = eventLogHeadInfo.getStartTime();
                int headSize = eventLogHeadInfo.getHeaderSize();
                int eventSize = (int) eventLogHeadInfo.getDataSize();
                int eventIdx = eventLogHeadInfo.getIndex();
                String fileName = DateUtils.format(DateUtils.getDefaultFormat(), startTime);
                EventLogFileInfo fileInfo = eventMap.get(fileName);
                boolean hasBody = fileManager.hasLogBody(fileName);
                int latestStatus = 1;
                if (latestUploadEvent.containsKey(fileName)) {
                    latestStatus = latestUploadEvent.get(fileName);

                }
                if (fileInfo == null) {
                    synchronized (this) {
                        fileInfo = new EventLogFileInfo(fileName, hasBody, latestStatus, headSize, eventSize,
                                (short) eventIdx, startTime);
                        eventMap.put(fileName, fileInfo);

                        insertSortEventLog(fileName);
                    }
                } else {
                    fileInfo.setmHasBody(hasBody);
                    fileInfo.setmHeadSize(headSize);
                    fileInfo.setmEventSize(eventSize);
                    fileInfo.setmEventIndex((short) eventIdx);
                    fileInfo.setmStartTime(startTime);
                }

            }

        }
        // CommandInfo is posted only when the pool reports exactly one active thread and
        // uploadFlag is not UPLOAD_ING; every other case posts CommandContext.
        if (taskExecutor.getThreadPool().getActiveCount() == 1) {
            if (uploadFlag == UPLOAD_ING) {
                postToUi(new CommandContext(device, LogType.DATALOG, DeviceCommand.EVENT_HEAD, index));
            } else {

                postToUi(new CommandInfo(device, LogType.DATALOG, DeviceCommand.EVENT_HEAD, index));
            }
        } else {
            postToUi(new CommandContext(device, LogType.DATALOG, DeviceCommand.EVENT_HEAD, index));
        }
    }

    /**
     * Uses the same reply layout and index check as handleEventData. Progress follows the header
     * index: index 4 of 10 gives 50.0. After the last chunk, a copy goes to handleEventHead and
     * the next index is requested from sub-index 0. Once index eventTotal-1 is done, the flow
     * returns to the initial command with UPLOAD_IDLE.
     */
    private void handleEventHeadChunk(byte[] rxBuffer, int chunkSize) {
        int index = ByteUtils.bytesToShort(rxBuffer, CommandFrame.TAIL_SIZE, false);
        short eventSubIndex = ByteUtils.bytesToShort(rxBuffer, CommandFrame.TAIL_SIZE + 3, false);
        if (index != curEventIndex || eventSubIndex != curEventSubIndex) {
            return;
        }
        appendChunk(rxBuffer, chunkSize);

        float progress = 0;
        progress = ((float) (curEventIndex + 1) / (float) (eventTotal)) * 100F;

        String notice = context.getString(R.string.download_progress);
        notice = String.format(Locale.ENGLISH, notice, progress);

        postToUi(new CmdProgressEvent(device, LogType.DATALOG, DeviceCommand.EVENT, curEventIndex,
                notice));
        if (rxBuffer[CommandFrame.TAIL_SIZE + 2] == 1) {
            final short eventId = curEventIndex;
            final byte[] body = new byte[dataBufferLength];
            System.arraycopy(dataBuffer, 0, body, 0, body.length);
            taskExecutor.submit(new EventTask(eventId, new EventTask.Task() {
                @Override
                public void execute() {
                    handleEventHead(eventId, body);
                }
            }));

            curEventSubIndex = 0;
            if (curEventIndex < eventTotal - 1) {
                curEventIndex++;
            } else {
                // DeviceCommand is posted while the pool reports active threads, otherwise
                // CommandInfo for the final index.
                if(taskExecutor.getThreadPool().getActiveCount() > 0) {
                   postToUi(new com.honeywell.his.ha.dc.c.d.n.event.DeviceCommand(device,
                            LogType.DATALOG, DeviceCommand.EVENT_HEAD, curEventIndex));
                } else {
                    postToUi(new CommandInfo(device, LogType.DATALOG, DeviceCommand.EVENT_HEAD, eventId));
                }

                commandType = (DeviceCommand) ProtocolManager.getInstance(context).getCmdByIndex(1);
                uploadFlag = UPLOAD_IDLE;
            }
            dataBufferLength = 0;
        } else {
            curEventSubIndex++;
        }
    }

    /**
     * The count is read as a signed short at the frame header. A header sweep restarts at index 0,
     * while a reload keeps the index that startBodyDownload already set.
     */
    private void handleHeadNumResponse(byte[] data) {
        eventTotal = ByteUtils.bytesToShort(data, CommandFrame.TAIL_SIZE, false);
        uploadFlag = UPLOAD_ING;
        if (!isReload) {
            commandType = DeviceCommand.EVENT_HEAD;
            curEventSubIndex = 0;
            curEventIndex = 0;
        } else {
            commandType = DeviceCommand.EVENT;
        }
    }

    /**
     * Runs on an executor thread. Before anything is written, the body must parse, its start time
     * must already be in eventMap, and its header must pass isHeaderRevH; otherwise an error is
     * posted and disconnect() drops the connection.
     */
    private void saveEventBody(byte[] body, String fileName, int eventIndex) {
        EventData eventData = null;
        LamEventLogHeadInfo headInfo = EventLogHeadParser.parseEventLogHead(body, body.length);
        if(null == headInfo) {
            postToUi(new DeviceError(device, LogType.DATALOG, DeviceCommand.EVENT, eventIndex,
                    DeviceError.ErrorCode.DATA_PARSE_ERR));
            return;
        } else {
            if (null == eventMap.get(headInfo.getLocalStartTime())) {
                postToUi(new DeviceError(device, LogType.DATALOG, DeviceCommand.EVENT, eventIndex,
                        DeviceError.ErrorCode.HEADER_OLD_ERR));
                disconnect();
                return;
            }
        }
        if(!EventLogHeadParser.isHeaderRevH(headInfo)) {
            postToUi(new DeviceError(device, LogType.DATALOG, DeviceCommand.EVENT, eventIndex,
                    DeviceError.ErrorCode.HEADER_OLD_ERR));
            disconnect();
            return;

           }

        // Marks the entry as having a body, stores the alarm status parsed from the data and sets
        // upload status 1 in memory. It also records 1 in latestUploadEvent and inserts a DAO row
        // under the entry's file name.
        String headTime = headInfo.getLocalStartTime();
        eventMap.get(headTime).setmHasBody(true);
        eventData = EventData.parseEventData(headInfo, body);
        eventData.parseEventAlarmStatus(headInfo);
        eventMap.get(headTime).setmAlarmStatus(eventData.getAlarmStatus());
        eventMap.get(headTime).setUploadStatus(1);
        latestUploadEvent.put(String.valueOf(headTime), 1);
        EventLogFileInfo fileInfo = eventMap.get(headTime);
        String fileId = fileInfo.getFileName();
        eventLogDao.insertUploadedEvent(new UploadedDeviceEvent(device.getSerialNumber(), fileId, String.valueOf(1), String.valueOf(0), userSettings.getHostAddress()));
        headInfo.setModelNumber(device.getModelNumber());
        headInfo.buildHeadInfo(eventData);
        // The requested file name is compared with the parsed start time only after the body has
        // been saved; a mismatch still posts HEADER_OLD_ERR and disconnects.
        if (fileManager.saveBody(headInfo, eventData)) {

            if(!fileName.equals(headInfo.getLocalStartTime())){
                postToUi(new DeviceError(device, LogType.DATALOG, DeviceCommand.EVENT, eventIndex,
                        DeviceError.ErrorCode.HEADER_OLD_ERR));
                disconnect();
                return;
            }
            // Same choice as in handleEventHead: CommandContext while the transfer is running,
            // CommandInfo after it has moved on.
            if (uploadFlag == UPLOAD_ING) {

                postToUi(new CommandContext(device, LogType.DATALOG, DeviceCommand.EVENT, eventIndex));
            } else {

                postToUi(new CommandInfo(device, LogType.DATALOG, DeviceCommand.EVENT, eventIndex));
            }
        } else {

            postToUi(new DeviceError(device, LogType.DATALOG, DeviceCommand.EVENT, eventIndex,
                    DeviceError.ErrorCode.FILE_SAVE_ERR));
        }
    }

    /**
     * Both modes create the file manager, DAO and preferences and load upload status. Only the
     * non-bind mode looks up a connector and executor.
     */
    public RaccoonEventLogManager(Context context, BaseDevice device, boolean isBind) {
        this.context = context;
        this.device = device;
        // In this mode there is no dataFetcher or taskExecutor, so startDownload and startBodyDownload
        // always return false.
        if (isBind) {

            fileManager = new LogFileManager(context, device, 0);
            eventLogDao = new UploadedDeviceEventDao(this.context);
            userSettings = CommunicationPreferences.getInstance(this.context);
            reloadUploadStatus();
        } else {

            // The lookup may return null; then taskExecutor is never set and both start methods
            // return false.
            dataFetcher = DeviceManager.getInstance(context).getController(
                    device);

            fileManager = new LogFileManager(this.context, this.device, 0);
            eventLogDao = new UploadedDeviceEventDao(this.context);
            userSettings = CommunicationPreferences.getInstance(this.context);
            if (dataFetcher != null) {
                taskExecutor = TaskExecutorFactory.getInstance();
            }

            reloadUploadStatus();
        }
        // Loads eventMap from disk and starts the status sync, so the map is filled before the
        // constructor returns; sync results arrive later.
        getFileMap();
    }

    /**
     * Routes an in-progress reply by commandType. After a header-mode HEAD_NUM reply,
     * refreshEventMap re-reads the directories so eventMap mirrors the disk before headers arrive.
     */
    private void dispatchResponse(byte[] rxBuffer, int chunkSize) {
        if (commandType == DeviceCommand.HEAD_NUM) {
            handleHeadNumResponse(rxBuffer);

            if (!isReload) {
                refreshEventMap();
            }
        } else if (commandType == DeviceCommand.EVENT_HEAD) {
            handleEventHeadChunk(rxBuffer, chunkSize);
        } else if (commandType == DeviceCommand.EVENT) {
            handleEventData(rxBuffer, chunkSize);
        }
    }

    /**
     * Rebuilds the map from the directory list, reusing existing EventLogFileInfo objects for
     * names still present and dropping entries whose names are gone from disk.
     */
    private void refreshEventMap() {
        synchronized (this) {
            Map<String, EventLogFileInfo> temp = new HashMap<>();
            List<String> fileNames = fileManager.listDeviceDirs(true);
            eventLogNames.clear();
            for (String file : fileNames) {
                EventLogFileInfo info = eventMap.get(file);
                if (info == null) {
                    info = new EventLogFileInfo(file, true);
                }
                temp.put(file, info);
                insertSortEventLog(file);
            }
            eventMap.clear();
            eventMap.putAll(temp);
        }
    }

    /**
     * Needs a non-null dataFetcher; both callers check it first.
     */
    private void registerListener() {
        dataFetcher.addListener(this);
    }

    /**
     * The listener is not removed here; message 5 asks idleHandler to call notifyIdle on its
     * own thread.
     */
    private void resetIdle() {
        Log.write(Log.LogLevel.DEBUG, "RaccoonEventLogManager", "resetIdle");
        uploadFlag = 0;
        dataBufferLength = 0;
        idleHandler.sendEmptyMessage(5);

    }

    /**
     * Every app event goes through the main looper, so callbacks and executor threads deliver to
     * AppManager on the UI thread in the order they were posted.
     */
    private void postToUi(final Object event) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(context).post(event);
            }
        });
    }

    /**
     * Removes the listener only if no transfer has started since resetIdle queued the message, so
     * a new start keeps its registration.
     */
    private void notifyIdle() {
        if (uploadFlag == 0) {
            dataFetcher.removeListener(this);
        }
    }

    /**
     * Returns false when no frame could be built or when the connector's sendRequest returns
     * false.
     */
    private boolean sendCommand() {
        CommandFrame request = buildRequestCommand();
        if (request != null) {
            return dataFetcher.sendRequest(request, true);
        } else {
            return false;
        }
    }

    @Override
    public LogFileManager getFileManager() {
        return fileManager;
    }

    /**
     * The empty synchronized block returns only once no other thread holds this instance's lock;
     * from getFileMap, which already holds it, it returns at once.
     */
    public void syncLock() {
        synchronized (this) {
        }
    }

    @Override
    public BaseDevice getDeviceInfo() {
        return device;
    }

    @Override
    public LogHeader getFile(String fileName) {
        return fileManager.getLogHeader(fileName);
    }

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
        parseFinishListener = null;
    }

    @Override
    public Map<String, EventLogFileInfo> getDataMap() {

        // The live map is returned, so callers see later updates from downloads and SyncTask.
        return eventMap;
    }

    /**
     * Does not stop a transfer. It resets every entry's upload status to 1, then overrides it with
     * the value reloaded from the DAO where one exists.
     */
    @Override
    public void stop() {

        reloadUploadStatus();
        for (Object event : eventMap.keySet()) {
            eventMap.get(event).setUploadStatus(1);

            if (latestUploadEvent.containsKey(event)) {

                eventMap.get(event).setUploadStatus(latestUploadEvent.get(event));

            }
        }
    }

    @Override
    public List<String> getEventLogList() {

        // The live sorted list, changed in place by inserts, refreshes and sortEventLogs.
        return eventLogNames;
    }

    /**
     * Resets uploadFlag so a new start is accepted; the listener stays registered.
     */
    @Override
    public void disconnect() {
        if (dataFetcher != null) {
            dataFetcher.disconnect();
        }

        uploadFlag = 0;

    }

    /**
     * Starts the header sweep only when a connector exists and no transfer is running. The
     * listener is registered before sending so the first reply is not missed. If sending fails,
     * the flag is cleared and notifyIdle removes the listener.
     */
    @Override
    public boolean startDownload() {

        if (dataFetcher != null && uploadFlag == 0) {
            registerListener();
            uploadFlag = UPLOAD_START;
            commandType = (DeviceCommand) ProtocolManager.getInstance(context).getCmdByIndex(1);
            isReload = false;
            curEventIndex = 0;
            if (sendCommand()) {

                postToUi(new CmdTarget(device, LogType.DATALOG, DeviceCommand.EVENT_HEAD, curEventIndex));

                return true;
            }
            uploadFlag = 0;
            notifyIdle();
        }
        return false;
    }

    @Override
    public void sortEventLogs() {
        // Re-sorts after setSortOrder changes sortOrder, because insertSortEventLog depends on the list
        // order matching the comparator.
        Collections.sort(eventLogNames, timeComparator);
    }

    /**
     * Combines the device class value, serial number and today's date formatted as MMM-dd-yyyy.
     */
    @Override
    public String getFileName() {
        String currentDate = DateUtils.getCurrentDate("MMM-dd-yyyy");
        return "Data-Log-" + device.getDeviceClass().getValue() + "-" + device.getSerialNumber() + "-" + currentDate;
    }

    /**
     * Does not re-sort; callers follow with sortEventLogs so insertSortEventLog keeps working.
     */
    @Override
    public void setSortOrder(int order) {
        this.sortOrder = order;
    }

    /**
     * Starts a body download for the given names, resetting the progress counters and queuing
     * those that still lack a body. The first pair becomes current and the initial command is
     * sent. If no name qualifies or sending fails, the flag is cleared, the listener removed, and
     * false returned.
     */
    @Override
    public boolean startBodyDownload(List<String> events) {
        if (dataFetcher != null && uploadFlag == 0) {
            registerListener();
            isReload = true;
            loadedEventSize = 0;
            totalEventSize = 0;
            pendingEvents = getUnPersistedEvent(events);
            if (pendingEvents.size() > 0) {
                currentFileName = (String) pendingEvents.get(0)[1];
                curEventIndex = ((Short) pendingEvents.get(0)[0]).shortValue();
                curEventSubIndex = 0;
                pendingEvents.remove(0);
                uploadFlag = UPLOAD_START;
                commandType = (DeviceCommand) ProtocolManager.getInstance(context).getCmdByIndex(1);
                if (sendCommand()) {

                    postToUi(new CmdTarget(device, LogType.DATALOG, DeviceCommand.EVENT, curEventIndex));

                    return true;
                }
            }
            uploadFlag = 0;
            notifyIdle();
        }
        return false;
    }

    /**
     * The first call loads the map from disk; later calls pass through syncLock. Every call runs
     * syncEventStatusAsync, which resets upload statuses and may start SyncTask, then returns the
     * live map.
     */
    @Override
    public Map<String, EventLogFileInfo> getFileMap() {
        synchronized (this) {
            if (isMapLoaded) {
                syncLock();
            } else {
                loadEventLogs();
                isMapLoaded = true;

            }
            syncEventStatusAsync();
            return eventMap;
        }
    }

    /**
     * UPLOAD_START handles the reply to the initial command and requests the next step. A send
     * failure only sets uploadFlag to 0, without queuing message 5. UPLOAD_ING feeds the reply to
     * dispatchResponse and ends the transfer if the next request cannot be sent. UPLOAD_IDLE ends
     * it after the closing reply. Replies with uploadFlag 0 are ignored.
     */
    @Override
    public void onData(byte[] data, int length) {

        switch (uploadFlag) {
            case UPLOAD_START:

                handleIdleResponse(data);
                if (!sendCommand()) {
                    uploadFlag = 0;
                }
                break;
            case UPLOAD_ING:
                dispatchResponse(data, length);
                if (!sendCommand()) {
                    resetIdle();
                }
                break;
            case UPLOAD_IDLE:
                handleIdleResponse(data);
                resetIdle();
                break;
        }
    }

    @Override
    public void onError(DeviceError.ErrorCode errorCode) {
        Log.write(Log.LogLevel.DEBUG, "RaccoonEventLogManager", "onBLECmdFailed");
        if (uploadFlag !=0 ) {
            Log.write(Log.LogLevel.DEBUG, "RaccoonEventLogManager" , "onBLECmdFailed:"+errorCode.getReason());
            resetIdle();
            if (!isReload) {
                postToUi(new DeviceError(device, LogType.DATALOG, DeviceCommand.EVENT_HEAD,
                        curEventIndex, errorCode));
            } else {
                postToUi(new DeviceError(device, LogType.DATALOG, DeviceCommand.EVENT_HEAD,
                        curEventIndex, errorCode));
            }
        }
    }

    @Override
    public byte[] readFile(String name) {
        return fileManager.readHeaderRaw(name);
    }

    @Override
    public void registerOnFinishParseFileManager(DeviceDataSource.FinishParseListener listener) {
        this.parseFinishListener = listener;
    }

    /**
     * onPreExecute sets isSyncFlag. request copies sizes, index and start time from each saved
     * header, and alarm status from any saved body, into the matching eventMap entry. Success and
     * error both clear the flag and notify parseFinishListener.
     */
    private class SyncTask extends WebServiceTask<Object, Object, String> {

        @Override
        protected void onError(Exception e) {
            isSyncFlag = false;

            if (null != parseFinishListener) {

                parseFinishListener.onFinishParse();
            }
        }

        @Override
        protected void onSuccess(String result) {

            isSyncFlag = false;
            if (null != parseFinishListener) {

                parseFinishListener.onFinishParse();
            }
        }

        @Override
        protected String request(Object... params) {
            for (String key : eventMap.keySet()) {

                EventLogFileInfo fileInfo = eventMap.get(key);
                LamEventLogHeadInfo eventHeadInfo = (LamEventLogHeadInfo) getFile(key);
                LogData logBody = fileManager.getLogBody(key);
                // Entries with no saved header are left unchanged, and alarm status is copied only
                // when a body exists.
                if (eventHeadInfo != null) {
                    fileInfo.setmEventSize((int) eventHeadInfo.getDataSize());
                    fileInfo.setmHeadSize(eventHeadInfo.getHeaderSize());
                    fileInfo.setmEventIndex((short) eventHeadInfo.getIndex());
                    fileInfo.setmStartTime(eventHeadInfo.getStartTime());
                    if (null != logBody) {
                        fileInfo.setmAlarmStatus(logBody.getAlarmStatus());
                    }

                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            isSyncFlag = true;
        }

    }

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that constructed this object; message 5 calls notifyIdle.
     */
    private Handler idleHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    notifyIdle();
                    break;
            }
        }
    };

    // A sort order of -1 lists the oldest log first, any other value the newest first.
    Comparator<String> timeComparator = new Comparator<String>() {
        @Override
        public int compare(String s, String other) {
            Date date1 = DateUtils.parse(DateUtils.getDefaultFormat(), s);
            Date date2 = DateUtils.parse(DateUtils.getDefaultFormat(), other);
            // In the default order, when s is older than other, diff is positive and 1 is
            // returned, so s sorts after other. Only the sign of the long differences is used.
            long diff = date2.getTime() - date1.getTime();
            long diff1 = date1.getTime() - date2.getTime();
            if (sortOrder == -1) {
                if (diff1 > 0) {
                    return 1;
                } else if (diff1 < 0) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                if (diff > 0) {
                    return 1;
                } else if (diff < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    };

}
