/*
 * Downloads event report headers and bodies from a connected device, saves them through a
 * DataLogFileManager and keeps an in-memory, time-sorted index of the events keyed by their
 * formatted start time. A start method attaches the manager as a connector listener, sends the
 * opening command and sets state to 1. From then on onData drives the exchange: it hands each
 * reply to a handler that updates the indices and picks the next command, which onData sends at
 * once. Complete headers and bodies are copied out of the shared reassembly buffer and parsed on
 * the task executor, and their results reach the app bus through postToUi. Upload status is read
 * from the database per serial number and host address and merged into the records.
 */
package com.honeywell.his.ha.dc.report;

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
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.sensor.model.LogType;
import com.honeywell.his.ha.dc.sensor.model.UploadedDeviceEvent;
import com.honeywell.his.ha.dc.datalog.file.DataLogFileManager;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.d.n.event.CmdProgressEvent;
import com.honeywell.his.ha.dc.c.d.n.event.CmdTarget;
import com.honeywell.his.ha.dc.c.d.n.event.CommandContext;
import com.honeywell.his.ha.dc.c.d.n.event.CommandInfo;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceCommand;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.c.c.d.rae.AreaRaeEventHeadParser;
import com.honeywell.his.ha.dc.c.c.d.rae.EventLogHeadInfo;
import com.honeywell.his.ha.dc.c.c.d.rae.LogFileInfoImpl;
import com.honeywell.his.ha.dc.calibration.report4.ReportBody;
import com.honeywell.his.ha.dc.manager.RecordManager;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.app.AppManager;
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

/**
 * Record manager for one device that also receives the device's replies as a connector data
 * listener; a header or body download can start only while state is 0, so one download runs at a
 * time.
 */
public class AreaRAEReportManager implements RecordManager, DeviceConnector.DataListener {

    private Context context = null;
    private DeviceConnector connector = null;
    private DataLogFileManager eventStore = null;

    private BaseDevice device = null;

    /**
     * Handles only message 5, which scheduleReset sends so the listener is detached after the
     * current callback has returned.
     */
    private Handler messageHandler = null;
    private int sortOrder = 0;

    private boolean taskRunning = false;

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs this manager; messageHandler is built the same way.
     */
    private Handler uiHandler = new Handler();
    /**
     * Events still to fetch in a body download; the first entry is removed as soon as its event
     * starts.
     */
    private List<Object[]> pendingEvents = new ArrayList<>();
    /**
     * Records keyed by formatted start time; a concurrent map because handleEventHeader and
     * parseEventBody update it from executor tasks.
     */
    private Map<String, LogFileInfoImpl> eventsByName = new ConcurrentHashMap<>();
    /**
     * Event names in timeComparator order; getEventLogList hands out this list itself, not a copy.
     */
    private List<String> eventNames = new ArrayList<>();
    /**
     * Reassembly buffer for the multi-block reply in progress; bufferLength is its fill level and
     * drops back to 0 after each complete header or body.
     */
    private byte[] dataBuffer = new byte[1024 * 1024];
    /**
     * Set once getSensorMap has loaded the records from the store.
     */
    private boolean initialized = false;
    /**
     * 0 for a header download, 1 for a body download; it decides what follows the ack and the
     * HEAD_NUM reply, and which command type an error carries.
     */
    private int mode = 0;
    private int bufferLength = 0;
    /**
     * Event count from the HEAD_NUM reply; header downloads stop after index eventCount - 1, and
     * EVENT requests at or beyond it are refused.
     */
    private int eventCount = 0;
    /**
     * Block and event index sent in EVENT_HEAD and EVENT requests; a reply is accepted only if it
     * echoes both.
     */
    private short blockIndex = 0;
    private short eventIndex = 0;
    /**
     * Bytes expected and received over a whole body download, used for the progress figure; both
     * are reset only in startBodyDownload, so progress covers all queued events together.
     */
    private int totalDataSize = 0;
    private int receivedSize = 0;
    private int state = 0;
    private CommunicationPreferences settings;
    /**
     * Upload status per file name, loaded from the database for this device and host address.
     */
    private HashMap<String,Integer> uploadStatusMap = new HashMap<>();
    private UploadedDeviceEventDao database = null;
    /**
     * Command that buildCommand encodes next; the handlers change it as the exchange advances.
     */
    private Command currentCmd;
    private OnFinishListener finishListener;
    /**
     * Name of the event whose body is being fetched; parseEventBody compares the parsed start time
     * with it.
     */
    private String currentEventName;
    private TaskExecutor taskExecutor = null;

    /**
     * With noDevice set, only stored data is loaded and there is no connector or task executor, so
     * startHeaderDownload and startBodyDownload always return false. If no controller exists for the device, the store,
     * database and settings stay null too.
     */
    public AreaRAEReportManager(Context context, final BaseDevice device, boolean noDevice) {
        this.messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 5 comes only from scheduleReset.
                if (msg.what == 5) {
                    AreaRAEReportManager.this.detachListenerIfIdle();
                }
            }
        };
        this.context = context;
        this.device = device;
        if (noDevice) {
            this.eventStore = new DataLogFileManager(context, device, 1);
            this.database = new UploadedDeviceEventDao(this.context);
            this.settings =  CommunicationPreferences.getInstance(this.context);
            loadUploadStatus();
        } else {
            this.connector = DeviceManager.getInstance(context).getController(device);
            if (this.connector != null) {
                this.eventStore = new DataLogFileManager(this.context, this.device, 1);
                this.database = new UploadedDeviceEventDao(this.context);
                this.settings =  CommunicationPreferences.getInstance(this.context);
                // Parses headers and bodies off the data callback; it exists only when a connector
                // was found.
                this.taskExecutor = TaskExecutorFactory.create();
                loadUploadStatus();
            }
        }
    }

    /**
     * Copies the payload of one reply frame into dataBuffer. The payload starts 5 bytes after
     * CommandFrame.TAIL_SIZE, past the echoed event index, last-block flag and block index that
     * the handlers read, and runs for length minus 15 bytes. A 115-byte frame therefore adds 100
     * to both bufferLength and receivedSize. The bound check adds the whole frame length rather
     * than the payload length, and a frame that does not fit is logged and dropped.
     */
    private void appendPayload(byte[] bytes, int length) {
        int payloadLength = length - 15;
        if ((bufferLength + length) < (1024 * 1024)) {
            System.arraycopy(bytes, CommandFrame.TAIL_SIZE + 5, dataBuffer, bufferLength, payloadLength);
            bufferLength += payloadLength;
            receivedSize += payloadLength;
        } else {
            Log.log(Log.LogLevel.ERROR, "AreaRAEReportManager", "memory size error");
        }
    }

    /**
     * Rebuilds uploadStatusMap from scratch, so names that no longer have a database row disappear
     * from it; the query is keyed by serial number, the configured host address and the string
     * "1".
     */
    private void loadUploadStatus()
    {
        String serialNumber = device.getSerialNumber();
        uploadStatusMap.clear();
        ArrayList<UploadedDeviceEvent> uploadedEvents = database.queryUploadedEvents(serialNumber,this.settings.getHostAddress(),
                String.valueOf(1));
        for (int i = 0; i < uploadedEvents.size(); i++) {
            uploadStatusMap.put(uploadedEvents.get(i).getFileName(), Integer.valueOf(uploadedEvents.get(i).getUploadedStatus()));
        }
    }

    /**
     * Merges upload status at once, then starts a StatusRefreshTask unless one is already marked
     * as running.
     */
    private void startStatusTask() {
        refreshUploadStatus();
        if (!taskRunning) {
            TaskRunner.execute(new StatusRefreshTask());
        }
    }

    /**
     * Queues only events that have no body yet, as {event index, name}. Element 0 must unbox as
     * Short, because startBodyDownload and handleEventBody cast it so. Their head and event sizes add up to
     * totalDataSize for the progress figure.
     */
    private List<Object[]> buildPendingEvents(List<String> requestedNames) {
        List<Object[]> eventsWithoutBody = new ArrayList<>();
        for (String eventName : requestedNames) {
            LogFileInfoImpl eventLog = eventsByName.get(eventName);
            if (eventLog != null && !eventLog.hasBody()) {
                eventsWithoutBody.add(new Object[]{eventLog.getmEventIndex(), eventName});
                totalDataSize += eventLog.getmEventSize();
                totalDataSize += eventLog.getmHeadSize();
            }
        }
        return eventsWithoutBody;
    }

    /**
     * Encodes currentCmd as a frame. Command index 0 opens and closes a transfer: its payload
     * comes from DEFAULT_VERSION while state is 1 (opening) and from ProtocolManager.flags
     * otherwise, which means state 3 when closing. EVENT_HEAD and EVENT carry four bytes, event
     * index then block index; EVENT_SIZE carries only the event index; HEAD_NUM has no payload. A
     * null return makes sendCurrentCommand report failure.
     */
    private CommandFrame buildCommand() {
        ProtocolManager manager = ProtocolManager.getInstance(context);
        Command _cmd = this.currentCmd;
        CommandFrame cmdFrame = null;
        if (_cmd == manager.getCmdByIndex(0)) {
            if (state == 1) {
                cmdFrame = new CommandFrame(manager.getCmdValue(), manager.buildPayload(ProtocolManager.DEFAULT_VERSION), manager.getCmdVer());
            } else {
                cmdFrame = new CommandFrame(manager.getCmdValue(), manager.buildPayload(ProtocolManager.flags), manager.getCmdVer());
            }
        } else if (_cmd == CommandType.HEAD_NUM) {
            cmdFrame = new CommandFrame(CommandType.HEAD_NUM.getCmdValue(), null, CommandType.HEAD_NUM.getCmdVer());
        } else if (_cmd == CommandType.EVENT_HEAD) {
            byte[] data = new byte[4];
            System.arraycopy(ByteUtils.shortToBytes(eventIndex), 0, data, 0, 2);
            System.arraycopy(ByteUtils.shortToBytes(blockIndex), 0, data, 2, 2);
            cmdFrame = new CommandFrame(CommandType.EVENT_HEAD.getCmdValue(), data, CommandType.EVENT_HEAD.getCmdVer());
        } else if (_cmd == CommandType.EVENT_SIZE) {
            byte[] data = ByteUtils.shortToBytes(eventIndex);
            cmdFrame = new CommandFrame(CommandType.EVENT_SIZE.getCmdValue(), data, CommandType.EVENT_SIZE.getCmdVer());
        } else if (_cmd == CommandType.EVENT) {
            // An index at or past the HEAD_NUM count is reported as HEADER_OLD_ERR and no frame is
            // built, so onData drops to state 0.
            if (eventIndex >= eventCount) {
                Log.log(Log.LogLevel.ERROR, "AreaRAEReportManager", "Event index is invalid");
                postToUi(new DeviceError(device, LogType.REPORT, CommandType.EVENT, eventIndex, DeviceError.ErrorCode.HEADER_OLD_ERR));
                return null;
            } else {
                byte[] data = new byte[4];
                System.arraycopy(ByteUtils.shortToBytes(eventIndex), 0, data, 0, 2);
                System.arraycopy(ByteUtils.shortToBytes(blockIndex), 0, data, 2, 2);
                cmdFrame = new CommandFrame(CommandType.EVENT.getCmdValue(), data, CommandType.EVENT.getCmdVer());
            }
        }
        return cmdFrame;
    }

    /**
     * Binary-search insert keeps eventNames ordered by timeComparator. This holds only while the
     * list is sorted under the current sortOrder, which setSortOrder changes without re-sorting. A name
     * whose time compares equal to an existing one is not added.
     */
    private synchronized void addSortedName(String eventName) {
        int index = Collections.binarySearch(eventNames, eventName, timeComparator);
        if (index < 0) {
            eventNames.add(-index - 1, eventName);
        }
    }

    /**
     * Replaces records and names with one entry per datalog the store lists, inserted in sorted
     * order; StatusRefreshTask fills in the header details later.
     */
    private synchronized void loadEventsFromStore() {
        eventsByName.clear();
        eventNames.clear();
        for (String datalog : eventStore.listDatalogs(true)) {
            eventsByName.put(datalog, new LogFileInfoImpl(datalog, true));
            addSortedName(datalog);
        }
    }

    /**
     * Reads the status byte at CommandFrame.TAIL_SIZE. Status 1 moves to the transfer with
     * HEAD_NUM next; status 3 resets and reports DEVICE_NOT_READY; any other status sets state 0.
     * When this runs in state 3, onData calls scheduleReset right after, so the state set here
     * does not last.
     */
    private void handleAck(byte[] bytes) {
        byte frameStatus = bytes[CommandFrame.TAIL_SIZE];
        Log.log(Log.LogLevel.DEBUG, "AreaRAEReportManager", "ackValue:" + frameStatus);
        if (frameStatus == 1) {
            state = 2;
            if (mode == 0) {
                onReady();
                currentCmd = CommandType.HEAD_NUM;
            } else {
                currentCmd = CommandType.HEAD_NUM;
            }
        } else if (frameStatus == 3) {
            scheduleReset();
            postToUi(new DeviceError(device, LogType.REPORT, CommandType.EVENT_HEAD, eventIndex, DeviceError.ErrorCode.DEVICE_NOT_READY));
        } else {
            state = 0;
        }
    }

    /**
     * Accepts a body block only when the reply echoes the requested event and block index;
     * otherwise nothing changes and onData resends the same request. Progress is receivedSize over
     * totalDataSize, capped at 100: 3000 of 12000 bytes gives 25. A last-block flag of 1 at
     * TAIL_SIZE + 2 completes the body; otherwise blockIndex advances and the next block is
     * requested.
     */
    private void handleEventBody(byte[] bytes, int length) {
        short echoedEventIndex = ByteUtils.readShort(bytes, CommandFrame.TAIL_SIZE, false);
        short echoedBlockIndex = ByteUtils.readShort(bytes, CommandFrame.TAIL_SIZE + 3, false);
        if ((echoedEventIndex == eventIndex) && (echoedBlockIndex == blockIndex)) {
            appendPayload(bytes, length);
            float progress = ((float) receivedSize / totalDataSize) * 100;
            if (progress >= 100) {
                progress = 100;
            }
            String percentage = String.format(Locale.ENGLISH, context.getString(R.string.download_progress), progress);
            postToUi(new CmdProgressEvent(device, LogType.REPORT, CommandType.EVENT, eventIndex, percentage));
            if (bytes[CommandFrame.TAIL_SIZE + 2] == 1) {
                // Captured as finals so the task parses under this event's index and name even
                // after the fields have moved on to the next queued event.
                final short bodyEventIndex = eventIndex;
                final String eventName = currentEventName;
                // Copied because dataBuffer is reused for the next event while the executor parses
                // this one.
                final byte[] payload = new byte[bufferLength];
                System.arraycopy(dataBuffer, 0, payload, 0, bufferLength);
                taskExecutor.submit(new EventTask(bodyEventIndex, new EventTask.Task() {
                    @Override
                    public void execute() {
                        parseEventBody(payload, eventName, bodyEventIndex);
                    }
                }));
                bufferLength = 0;
                // The next queued event is fetched with the same EVENT command, starting again at
                // block 0.
                if (pendingEvents.size() > 0) {
                    Object[] nextEvent = pendingEvents.get(0);
                    currentEventName = (String) nextEvent[1];
                    eventIndex = (Short) nextEvent[0];
                    blockIndex = 0;
                    pendingEvents.remove(0);
                } else {
                    // With the queue empty, DeviceCommand is posted only while parse tasks are
                    // still active; the closing command goes out next, and state 3 waits for its
                    // ack.
                    if (taskExecutor.getThreadPool().getActiveCount() > 0)
                        postToUi(new DeviceCommand(device, LogType.REPORT, CommandType.EVENT, eventIndex));
                    currentCmd = ProtocolManager.getInstance(this.context).getCmdByIndex(0);
                    state = 3;
                }
            } else {
                blockIndex++;
            }
        }
    }


    /**
     * Runs on the task executor for each complete header. Only headers that parse and pass
     * isHeaderTypeB are stored. After a successful save, the record keyed by the formatted start
     * time is created or updated with head size, data size, index and whether the store has a
     * body. Upload status is 1 unless the map holds the name. In every case one event is posted
     * for the index: CommandInfo only when this is the sole active task and state is no longer 2,
     * CommandContext otherwise.
     */
    private void handleEventHeader(int index, byte[] payload) {
        EventLogHeadInfo parsedHeader = AreaRaeEventHeadParser.parseHeader(payload, payload.length);
        if ((parsedHeader != null) && AreaRaeEventHeadParser.isHeaderTypeB(parsedHeader)) {
            // Uses the index of the request, not one read from the header, and sets it before the
            // header is saved.
            parsedHeader.setIndex(index);
            if (eventStore.saveHeader(parsedHeader)) {
                Date startTime = parsedHeader.getStartTime();
                int headSize = parsedHeader.getHeaderSize();
                short parsedIndex = (short) parsedHeader.getIndex();
                int eventSize = (int) parsedHeader.getDataSize();
                String formattedTime = DateUtils.formatDate(DateUtils.getDefaultFormat(), startTime);
                LogFileInfoImpl eventLog = eventsByName.get(formattedTime);
                boolean hasReport = eventStore.hasLogBody(formattedTime);
                int uploadStatus = 1;
                if(uploadStatusMap.containsKey(formattedTime))
                {
                    uploadStatus  = uploadStatusMap.get(formattedTime);
                }

                if (eventLog == null) {
                    eventsByName.put(formattedTime, new LogFileInfoImpl(formattedTime, hasReport, uploadStatus, headSize, eventSize, parsedIndex, startTime));
                    addSortedName(formattedTime);
                } else {
                    eventLog.setmHasBody(hasReport);
                    eventLog.setmHeadSize(headSize);
                    eventLog.setmEventSize(eventSize);
                    eventLog.setmEventIndex(parsedIndex);
                    eventLog.setmStartTime(startTime);
                }
            }

        }
        if(taskExecutor.getThreadPool().getActiveCount() == 1)
        {
            if(state == 2)
            {
                postToUi(new CommandContext(device, LogType.REPORT, CommandType.EVENT_HEAD, index));
            }else {
                postToUi(new CommandInfo(device, LogType.REPORT, CommandType.EVENT_HEAD, index));
            }
        }else {
            postToUi(new CommandContext(device, LogType.REPORT, CommandType.EVENT_HEAD, index));
        }
    }

    /**
     * Reassembles blocks the same way as handleEventBody, but progress counts events: at event
     * index 4 of 10 it is (4 + 1) / 10 * 100 = 50. A mismatched echo is ignored, and onData then
     * resends the same request.
     */
    private void handleEventHeadPacket(byte[] bytes, int length) {
        short echoedEventIndex = ByteUtils.readShort(bytes, CommandFrame.TAIL_SIZE, false);
        short echoedBlockIndex = ByteUtils.readShort(bytes, CommandFrame.TAIL_SIZE + 3, false);
        if ((echoedEventIndex == eventIndex) && (echoedBlockIndex == blockIndex)) {
            appendPayload(bytes, length);

            float progress = (float) (eventIndex + 1) / eventCount * 100;
            String percentage = String.format(Locale.ENGLISH, context.getString(R.string.download_progress), progress);
            postToUi(new CmdProgressEvent(device, LogType.REPORT, CommandType.EVENT_HEAD, eventIndex, percentage));
            if (bytes[CommandFrame.TAIL_SIZE + 2] == 1) {
                // The copy lets dataBuffer be reused for the next header while the executor parses
                // this one.
                final short headerEventIndex = eventIndex;
                final byte[] eventHeader = new byte[bufferLength];
                System.arraycopy(dataBuffer, 0, eventHeader, 0, bufferLength);

                taskExecutor.submit(new EventTask(headerEventIndex,new EventTask.Task() {
                    @Override
                    public void execute() {
                        handleEventHeader(headerEventIndex, eventHeader);
                    }
                }));
                blockIndex = 0;
                // After the last header, DeviceCommand is posted while parse tasks are still
                // active, or CommandInfo if none are; the closing command follows in state 3.
                // Otherwise eventIndex advances, with blockIndex already back at 0.
                if (eventIndex >= eventCount - 1) {
                    if (taskExecutor.getThreadPool().getActiveCount() > 0)
                        postToUi(new DeviceCommand(device, LogType.REPORT, CommandType.EVENT_HEAD, eventIndex));
                    else
                        postToUi(new CommandInfo(device, LogType.REPORT, CommandType.EVENT_HEAD, headerEventIndex));
                    currentCmd = ProtocolManager.getInstance(this.context).getCmdByIndex(0);
                    state = 3;
                } else {
                    eventIndex++;
                }
                bufferLength = 0;
            } else {
                blockIndex++;
            }
        }
    }

	
    /**
     * Reads the number of events on the device. Mode 0 then fetches headers from event 0; mode 1
     * goes straight to the event body already chosen in startBodyDownload.
     */
    private void handleHeadPacket(byte [] bytes)
    {
        eventCount = ByteUtils.readShort(bytes, CommandFrame.TAIL_SIZE, false);
        Log.log(Log.LogLevel.DEBUG, "AreaRAEReportManager", "Head size:" + eventCount);

        state = 2;
        if (mode == 0) {
            currentCmd = CommandType.EVENT_HEAD;
            blockIndex = 0;
            eventIndex = 0;
        }else{
            currentCmd = CommandType.EVENT;
        }
    }

    /**
     * Runs on the task executor. The body payload is first parsed as a header. A payload that
     * fails to parse is reported; one whose start time matches no record, or that is not type B,
     * is reported and the connection is dropped. Otherwise the record gets a body flag, upload
     * status 1 and an alert flag from the analyzer, and a database row is inserted; only then is
     * the body saved, so FILE_SAVE_ERR is posted after those updates. A saved body whose start
     * time differs from the requested name is reported and disconnects.
     */
    private void parseEventBody(byte[] payload, String eventName, int index) {
        Log.log(Log.LogLevel.DEBUG, "AreaRAEReportManager", "parseEventTask:" + ByteUtils.toHexString(payload));
        EventLogHeadInfo parsedHeader = AreaRaeEventHeadParser.parseHeader(payload, payload.length);
        if (parsedHeader == null) {
            postToUi(new DeviceError(device, LogType.REPORT, CommandType.EVENT, index, DeviceError.ErrorCode.DATA_PARSE_ERR));
        } else if (eventsByName.get(parsedHeader.getLocalStartTime()) == null) {
            postToUi(new DeviceError(device, LogType.REPORT, CommandType.EVENT, index, DeviceError.ErrorCode.HEADER_OLD_ERR));
            disconnect();
        } else if (!AreaRaeEventHeadParser.isHeaderTypeB(parsedHeader)) {
            postToUi(new DeviceError(device, LogType.REPORT, CommandType.EVENT, index, DeviceError.ErrorCode.HEADER_OLD_ERR));
            disconnect();
        } else {
            eventsByName.get(parsedHeader.getLocalStartTime()).setmHasBody(true);
            ReportBody reportBody = ReportBody.parseReportBodyData(parsedHeader, payload, payload.length);
            reportBody.setmHasFailedInCaliBump(reportBody.getReportAnalyzer().needsAttention());
            reportBody.setmHasCalibrationPage(reportBody.getReportAnalyzer().hasCalibrationPerformed());
            reportBody.setmHasBumpPage(reportBody.getReportAnalyzer().hasBumpTestPerformed());
            reportBody.setmHasPolicyPage(reportBody.getReportAnalyzer().hasInstalledSensorFailure());
            eventsByName.get(parsedHeader.getLocalStartTime()).setUploadStatus(1);
            eventsByName.get(parsedHeader.getLocalStartTime()).setmHasAlert(reportBody.hasFailedInCaliBump());
            // handleEventHeader reads this map when it creates records, so it is kept in step with
            // the row inserted next.
            uploadStatusMap.put(String.valueOf(parsedHeader.getLocalStartTime()), 1);
            LogFileInfoImpl eventLog = eventsByName.get(parsedHeader.getLocalStartTime());
            database.insertUploadedEvent(new UploadedDeviceEvent(device.getSerialNumber(), eventLog.getFileName(),
                    String.valueOf(1), String.valueOf(1), settings.getHostAddress()));
            if (eventStore.saveReportBody(parsedHeader, reportBody)) {
                if (!eventName.equals(parsedHeader.getLocalStartTime())) {
                    postToUi(new DeviceError(device, LogType.REPORT, CommandType.EVENT, index, DeviceError.ErrorCode.HEADER_OLD_ERR));
                    disconnect();
                } else if (state == 2) {
                    postToUi(new CommandContext(device, LogType.REPORT, CommandType.EVENT, index));
                } else {
                    postToUi(new CommandInfo(device, LogType.REPORT, CommandType.EVENT, index));
                }
            } else {
                postToUi(new DeviceError(device, LogType.REPORT, CommandType.EVENT, index, DeviceError.ErrorCode.FILE_SAVE_ERR));
            }
        }
    }

    /**
     * Routes a transfer reply by the command it answers. In header mode the HEAD_NUM reply also
     * rebuilds the records from the store before any headers arrive.
     */
    private void dispatchResponse(byte[] bytes, int length) {
        Command _cmd =  this.currentCmd;
        if (_cmd == CommandType.HEAD_NUM) {
            handleHeadPacket(bytes);
            if (mode == 0) {
                rebuildEventMap();
            }
        } else if (_cmd == CommandType.EVENT_HEAD) {
            handleEventHeadPacket(bytes, length);
        } else if (_cmd == CommandType.EVENT) {
            handleEventBody(bytes, length);
        }
    }

    /**
     * Keeps existing records for datalogs the store still lists, adds bare ones for new names and
     * drops those the store no longer lists; the name list is rebuilt in sorted order.
     */
    private synchronized void rebuildEventMap() {
        Map<String, LogFileInfoImpl> updatedMap = new HashMap<>();
        List<String> dataLogs = eventStore.listDatalogs(true);
        eventNames.clear();
        for (String datalog : dataLogs) {
            LogFileInfoImpl existing = eventsByName.get(datalog);
            updatedMap.put(datalog, existing != null ? existing : new LogFileInfoImpl(datalog, true));
            addSortedName(datalog);
        }
        eventsByName.clear();
        eventsByName.putAll(updatedMap);
    }

    /**
     * Registers this manager as a data listener on the connector.
     */
    private void attachListener() {
        connector.addListener(this);
    }

    /**
     * The listener is removed through messageHandler, after the current callback returns rather
     * than inside it.
     */
    private void scheduleReset() {
        state = 0;
        bufferLength = 0;
        messageHandler.sendEmptyMessage(5);
    }

    /**
     * Publishes to the app bus from uiHandler's thread, so events raised on executor or callback
     * threads reach the bus from that one thread.
     */
    private void postToUi(final Object event) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(AreaRAEReportManager.this.context).post(event);
            }
        });
    }

    /**
     * Only detaches the listener when no new transfer has started since the reset was posted.
     */
    private void detachListenerIfIdle() {
        if (state == 0) {
            connector.removeListener(this);
        }
    }

    /**
     * Returns false when buildCommand yields no frame or when the connector's sendRequest returns
     * false.
     */
    private boolean sendCurrentCommand() {
        CommandFrame cmdFrame = buildCommand();
        if(cmdFrame != null) {
            return connector.sendRequest(cmdFrame,true);
        }
        return false;
    }


    @Override
    public DataLogFileManager getFileManager() {
        return eventStore;
    }

    @Override
    public EventLogHeadInfo findCache(String eventName) {
        return eventStore.getLogHeader(eventName);
    }

    @Override
    public BaseDevice getDeviceInfo() {
        return device;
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
    public Map<String, LogFileInfoImpl> getRecords() {
        return eventsByName;
    }

    /**
     * Reloads statuses from the database, then sets every record to 1 before applying a stored
     * value, so a record with no row reads as 1.
     */
    @Override
    public void refreshUploadStatus() {
        loadUploadStatus();
        for(String key:eventsByName.keySet())
        {
            eventsByName.get(key).setUploadStatus(1);
            if(uploadStatusMap.containsKey(key))
            {
                eventsByName.get(key).setUploadStatus(uploadStatusMap.get(key));
            }
        }
    }

    @Override
    public List<String> getEventLogList() {
        return eventNames;
    }

    @Override
    public void disconnect() {
        if (connector != null) {
            connector.disconnect();
        }
        state = 0;
    }

    /**
     * Starts a header download (mode 0) only when idle. Returns true once the first command is
     * sent; on failure it goes back to idle and detaches the listener.
     */
    @Override
    public boolean startHeaderDownload() {
        if ((connector != null) && (state == 0)) {
            attachListener();
            state = 1;
            // Index 0 is the opening command; with state 1, buildCommand gives it the
            // DEFAULT_VERSION payload.
            currentCmd = ProtocolManager.getInstance(context).getCmdByIndex(0);
            mode = 0;
            eventIndex = 0;
            if(sendCurrentCommand()) {
                postToUi(new CmdTarget(device, LogType.REPORT, CommandType.EVENT_HEAD, eventIndex));
                return true;
            }
            state = 0;
            detachListenerIfIdle();
        }
        return false;
    }

    @Override
    public synchronized void sortEventLogList() {
        // Must be called after setSortOrder changes sortOrder, because addSortedName relies on the list
        // being in that order.
        Collections.sort(eventNames, timeComparator);
    }

    @Override
    public String getCurrentFile() {
        // Joins "Report", the device class value, the serial number and today's date in
        // MMM-dd-yyyy format with hyphens.
        String today = DateUtils.formatNow("MMM-dd-yyyy");
        return "Report-" + device.getDeviceClass().getValue() + "-" + device.getSerialNumber() + "-" + today;
    }

    @Override
    public void setSortOrder(int i) {
        this.sortOrder = i;
    }

    @Override
    public boolean startBodyDownload(List<String> requestedNames) {
        if ((connector != null) && (state == 0)) {
            attachListener();
            mode = 1;
            receivedSize = 0;
            totalDataSize = 0;
            pendingEvents = buildPendingEvents(requestedNames);
            if (pendingEvents.size() > 0) {
                Object[] nextEvent = pendingEvents.get(0);
                currentEventName = (String) nextEvent[1];
                eventIndex = (Short) nextEvent[0];
                blockIndex = 0;
                pendingEvents.remove(0);
                state = 1;
                currentCmd = ProtocolManager.getInstance(context).getCmdByIndex(0);
                if(sendCurrentCommand()) {
                    postToUi(new CmdTarget(device, LogType.REPORT, CommandType.EVENT, eventIndex));
                    return true;
                }
            }
            state = 0;
            detachListenerIfIdle();
        }
        return false;
    }

    @Override
    public Map<String, LogFileInfoImpl> getSensorMap() {
        if (initialized) {
            onReady();
        } else {
            loadEventsFromStore();
            initialized = true;
        }
        startStatusTask();
        return eventsByName;
    }

    /**
     * State 1 awaits the ack of the opening command, state 2 is the transfer, and state 3 awaits
     * the ack of the closing command. In state 0 incoming data is ignored. A failed send drops to
     * state 0 without detaching the listener.
     */
    @Override
    public void onData(byte[] bytes, int length) {
        switch (this.state) {
            case 1:
                handleAck(bytes);
                if(!sendCurrentCommand())
                {
                    state = 0;
                }
                break;
            case 2:
                // The handler has already chosen the next command, so it is sent at once; after a
                // mismatched echo the indices are unchanged, so the same request is sent again.
                dispatchResponse(bytes,length);
                if(!sendCurrentCommand())
                {
                    state = 0;
                }
                break;
            case 3:
                handleAck(bytes);
                scheduleReset();
                break;
        }
    }

    @Override
    public void onError(DeviceError.ErrorCode errorCode) {
        if (state == 0) {
            return;
        }
        Log.log(Log.LogLevel.DEBUG, "AreaRAEReportManager", "onBLECmdFailed:" + errorCode.getReason());
        scheduleReset();
        if (mode == 0) {
            postToUi(new DeviceError(device, LogType.REPORT, CommandType.EVENT_HEAD, eventIndex, errorCode));
        } else {
            postToUi(new DeviceError(device, LogType.REPORT, CommandType.EVENT, eventIndex, errorCode));
        }
    }


    @Override
    public void registerOnFinishParseFileManager(OnFinishListener listener) {
        this.finishListener = listener;
    }

    /**
     * Hook called on the opening ack in header mode and on repeat getSensorMap calls; it does
     * nothing here.
     */
    public void onReady() {
    }

    @Override
    public boolean startLatestEventDownload() {
        return false;
    }

    /**
     * With sortOrder -1 the oldest comes first; any other value puts the newest first.
     */
    Comparator<String> timeComparator = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            // Names are parsed back with the default date format, the same one handleEventHeader
            // uses to build them.
            Date lhsDate = DateUtils.parseDate(DateUtils.getDefaultFormat(),lhs);
            Date rhsDate = DateUtils.parseDate(DateUtils.getDefaultFormat(),rhs);
            long rhsTime = rhsDate.getTime();
            long lhsTime = lhsDate.getTime();

            if(sortOrder == -1)
            {
                if (lhsTime > rhsTime) {
                    return 1;
                } else if (lhsTime < rhsTime) {
                    return -1;
                } else {
                    return 0;
                }
            }else {
                if (lhsTime > rhsTime) {
                    return -1;
                } else if (lhsTime < rhsTime) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    };

    /**
     * Fills each record with header details cached in the store and an alert flag from any stored
     * report body, then notifies finishListener on success or on error.
     */
    private class StatusRefreshTask extends WebServiceTask<Object, Object, String>
    {
        @Override
        protected void onPreExecute() {
            // Marks the task as running so startStatusTask does not start another.
            taskRunning = true;
        }

        @Override
        protected void onSuccess(String result) {
            taskRunning = false;
            if (AreaRAEReportManager.this.finishListener != null) {
                AreaRAEReportManager.this.finishListener.onFinish();
            }
        }

        @Override
        protected void onError(Exception e) {
            taskRunning = false;
            if (AreaRAEReportManager.this.finishListener != null) {
                AreaRAEReportManager.this.finishListener.onFinish();
            }
        }

        @Override
        protected String request(Object... params) {
            for (String key : eventsByName.keySet()) {
                LogFileInfoImpl item = eventsByName.get(key);
                EventLogHeadInfo eventLogHeadInfo = findCache(key);
                ReportBody reportBody = eventStore.getReportBody(key);
                // Records with no cached header are left unchanged, even when a report body
                // exists.
                if (eventLogHeadInfo != null)
                {
                    item.setmEventSize((int) eventLogHeadInfo.getDataSize());
                    item.setmHeadSize(eventLogHeadInfo.getHeaderSize());
                    item.setmEventIndex((short) eventLogHeadInfo.getIndex());
                    item.setmStartTime(eventLogHeadInfo.getStartTime());
                    if (reportBody != null) {
                        item.setmHasAlert(reportBody.hasFailedInCaliBump());
                    }
                }
            }
            return null;
        }
    }
}
