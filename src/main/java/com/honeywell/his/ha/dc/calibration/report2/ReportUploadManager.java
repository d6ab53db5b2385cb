/*
 * Downloads event headers and report bodies from a connected device over a request/response
 * protocol, stores them through a DataLogFileManager, and keeps an in-memory index of events keyed
 * by start-time string, along with their upload status. startHeaderDownload or startBodyDownload
 * registers this object as a DeviceConnector listener and sends a start frame. Every reply then
 * arrives in onData, which advances the state field, handles the packet and sends the next request
 * built from currentCommand, eventIndex and packetIndex. Completed events are copied out of one
 * shared reassembly buffer and parsed on the eventParser executor, so eventMap, eventLogList and
 * uploadStatusMap are changed from both the listener thread and worker threads. Progress, results
 * and errors reach the UI as events posted through AppManager, while getSensorMap and
 * FetchReportTask fill the index from files already on storage.
 */
package com.honeywell.his.ha.dc.calibration.report2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.EventTask;
import com.honeywell.his.ha.dc.util.TaskExecutor;
import com.honeywell.his.ha.dc.util.TaskExecutorFactory;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.datalog.model.EventLogFileInfo;
import com.honeywell.his.ha.dc.datalog.model.EventLogHeadInfo;
import com.honeywell.his.ha.dc.datalog.model.MicroRaeEventHeadParser;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.c.d.n.event.CmdProgressEvent;
import com.honeywell.his.ha.dc.c.d.n.event.CmdTarget;
import com.honeywell.his.ha.dc.c.d.n.event.CommandContext;
import com.honeywell.his.ha.dc.c.d.n.event.CommandInfo;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceCommand;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.c.b.b.d.datalog.DataLogFileManager;
import com.honeywell.his.ha.dc.sensor.model.LogType;
import com.honeywell.his.ha.dc.sensor.model.UploadedDeviceEvent;
import com.honeywell.his.ha.dc.bumpcalireport.ReportBody;
import com.honeywell.his.ha.dc.manager.RecordManager;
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
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportUploadManager implements RecordManager, DeviceConnector.DataListener {

    private Context context;

    private BaseDevice device;

    /**
     * Set only by the online constructor path when DeviceManager returns a controller; both
     * download entry points return false while it is null.
     */
    private DeviceConnector connection;

    private DataLogFileManager reportRepository;

    private UploadedDeviceEventDao uploadDao;

    /**
     * Read by the comparator, so after a change eventLogList keeps its old order until
     * sortEventLogList runs, and insertSortedEventLog assumes the list already matches the current
     * order.
     */
    private int sortOrder;

    /**
     * Decides both how buildNextCommand builds the next request and how dispatchResponse reads a
     * reply. It moves from the start command to HEAD_NUM, then to EVENT_HEAD or EVENT, then back
     * to the start command for the closing exchange.
     */
    private Command currentCommand;

    /**
     * Created only in the online constructor path; finished event buffers are parsed on it, and
     * its active thread count decides which completion event is posted.
     */
    private TaskExecutor eventParser;

    private Handler uiHandler = new Handler();

    private CommunicationPreferences configStore;

    /**
     * Each entry is {event index, event key}; entries are taken from the front as each body
     * finishes.
     */
    private List<Object[]> pendingEvents = new ArrayList<>();

    /**
     * Keyed by the event start time formatted with DateUtils.getDateFormat(); eventLogList and
     * uploadStatusMap use the same keys. Parse tasks and FetchReportTask update it off the
     * listener thread.
     */
    private Map<String, EventLogFileInfo> eventMap = new ConcurrentHashMap();
    /**
     * Kept in comparator order; both writers lock on the list itself.
     */
    private List<String> eventLogList = new CopyOnWriteArrayList<>();

    /**
     * Key of the event whose body is being received; parseEventTask checks it against the parsed
     * start time.
     */
    private String currentEventKey;

    /**
     * Reassembly buffer for one event: packet bodies are appended until the last-packet flag
     * arrives, then copied out, and bufferLength goes back to 0.
     */
    private byte[] dataBuffer = new byte[1024 * 1024];

    private boolean initialized = false;

    /**
     * 0 for a header sweep started by startHeaderDownload, 1 for a body download started by
     * startBodyDownload.
     */
    private int mode = 0;

    private int bufferLength = 0;

    /**
     * Event count from the HEAD_NUM reply; buildNextCommand refuses EVENT requests at or beyond
     * it.
     */
    private int totalEventCount = 0;

    private short packetIndex = 0;

    private short eventIndex = 0;

    /**
     * Sum of the head and event sizes of every event queued by buildPendingList; together with
     * receivedBytes it gives the body-download percentage.
     */
    private int totalEventLength = 0;

    private int receivedBytes = 0;

    // 0 idle, 1 awaiting start ack, 2 transferring, 3 awaiting final ack
    private int state = 0;

    /**
     * True while a FetchReportTask runs, so runFetchTask does not start a second one.
     */
    private boolean isFetching = false;

    /**
     * File name to stored upload status, loaded from the DAO and updated when a body is parsed.
     */
    private HashMap<String, Integer> uploadStatusMap = new HashMap();

    private RecordManager.OnFinishListener finishListener;

    /**
     * Handler() with no looper argument binds to the constructing thread's looper, so message 5 is
     * handled on that thread.
     */
    private Handler stateHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 5) {
                ReportUploadManager.this.notifyIdle();
            }
        }
    };

    /**
     * Offline, storage, DAO and preferences are set up without looking up a controller. Online,
     * they and the parse executor are created only when DeviceManager supplies a controller;
     * otherwise those fields stay null.
     */
    public ReportUploadManager(Context context, BaseDevice device, boolean offline) {
        this.context = context;
        this.device = device;
        if (offline) {
            this.reportRepository = new DataLogFileManager(context, this.device, 1);
            this.uploadDao = new UploadedDeviceEventDao(this.context);
            this.configStore = CommunicationPreferences.getInstance(this.context);
            this.reloadUploadStatus();
        } else {
            this.connection = DeviceManager.getInstance(context).getController(device);
            if (this.connection != null) {
                this.reportRepository = new DataLogFileManager(this.context, this.device, 1);
                this.uploadDao = new UploadedDeviceEventDao(this.context);
                this.configStore = CommunicationPreferences.getInstance(this.context);
                this.eventParser = TaskExecutorFactory.create();
                this.reloadUploadStatus();
            }
        }
    }

    @Override
    public boolean startLatestEventDownload() {
        return false;
    }

    @Override
    public DataLogFileManager getFileManager() {
        return reportRepository;
    }

    @Override
    public EventLogHeadInfo findCache(String filePath) {
        // Returns the header previously saved by writeHeader for this key; FetchReportTask calls
        // it with eventMap keys.
        return reportRepository.getLogHeader(filePath);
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
        return currentEventKey;
    }

    @Override
    public void unregisterOnFinishParseFileManager() {
        finishListener = null;
    }

    @Override
    public Map<String, EventLogFileInfo> getRecords() {
        return eventMap;
    }

    @Override
    public void refreshUploadStatus() {
        // Each entry is reset to status 1 first and then overwritten if its key is in the reloaded
        // map; e.g. with stored {A:2}, entries A and B end as 2 and 1.
        reloadUploadStatus();
        for (String key : eventMap.keySet()) {
            eventMap.get(key).setUploadStatus(1);
            if (uploadStatusMap.containsKey(key)) eventMap.get(key).setUploadStatus(uploadStatusMap.get(key));
        }
    }

    @Override
    public List<String> getEventLogList() {
        return eventLogList;
    }


    @Override
    public Map<String, EventLogFileInfo> getSensorMap() {
        // The first call rebuilds eventMap and eventLogList from stored sessions; later calls keep
        // the current map. Either way a background fetch then fills sizes, indexes and alert
        // flags, so the returned live map changes after return and finishListener signals
        // completion.
        if (this.initialized) {
            this.prepareReport();
        } else {
            this.loadEventLogs();
            this.initialized = true;
        }
        this.runFetchTask();
        return this.eventMap;
    }

    @Override
    public boolean startBodyDownload(List<String> eventList) {
        // Refused unless the manager is idle.
        if (this.connection == null || this.state != 0) {
            return false;
        }
        // The listener is attached before the start frame goes out so that the ack reaches onData.
        this.attachConnection();
        mode = 1;
        this.receivedBytes = 0;
        this.totalEventLength = 0;
        // receivedBytes and totalEventLength are reset before buildPendingList adds the sizes of
        // the queued events, so progress starts at 0.
        this.pendingEvents = this.buildPendingList(eventList);
        if (this.pendingEvents.size() > 0) {
            // The first queued event becomes current at once; handleEventPacket takes the rest
            // from pendingEvents as each body completes.
            Object[] item = this.pendingEvents.get(0);
            this.currentEventKey = (String) item[1];
            this.eventIndex = (short) item[0];
            this.packetIndex = 0;
            this.pendingEvents.remove(0);
            this.state = 1;
            // With state 1, buildNextCommand builds the start frame with the default version
            // payload.
            this.currentCommand = ProtocolManager.getInstance(context).getCmdByIndex(0);
            if (this.sendCommand()) {
                this.sendToUi(new CmdTarget(device, LogType.REPORT, CommandCode.EVENT, this.eventIndex));
                return true;
            }
        }
        // Reached when nothing is queued or the start frame could not be built or sent; state 0
        // lets notifyIdle detach the listener.
        this.state = 0;
        this.notifyIdle();
        return false;
    }

    @Override
    public boolean startHeaderDownload() {
        if (this.connection == null || this.state != 0) {
            return false;
        }
        this.attachConnection();
        // The sweep starts at event 0; handleHeadPacket sets eventIndex and packetIndex to 0 again
        // when the count arrives.
        this.state = 1;
        this.currentCommand = ProtocolManager.getInstance(context).getCmdByIndex(0);
        this.mode = 0;
        this.eventIndex = 0;
        if (this.sendCommand()) {
            this.sendToUi(new CmdTarget(device, LogType.REPORT, CommandCode.EVENT_HEAD, this.eventIndex));
            return true;
        }
        this.state = 0;
        this.notifyIdle();
        return false;
    }

    @Override
    public void disconnect() {
        if (this.connection != null) {
            // With state 0, onData ignores later replies and onError reports nothing.
            this.connection.disconnect();
        }
        this.state = 0;
    }

    @Override
    public void setSortOrder(int order) {
        this.sortOrder = order;
    }


    public void prepareReport() {
    }

    // Orders event keys by their start time; ascending when sortOrder is -1, otherwise descending
    Comparator<String> comparator = new Comparator<String>() {
        // Both keys are parsed with DateUtils.getDateFormat(), so every key in eventLogList must
        // use that format. With sortOrder 0 the later key compares lower, so the newest comes
        // first.
        @Override
        public int compare(String o1, String o2) {
            Date d1 = DateUtils.parseDate(DateUtils.getDateFormat(), o1);
            Date d2 = DateUtils.parseDate(DateUtils.getDateFormat(), o2);
            long r1 = d1.getTime();
            long r2 = d2.getTime();
            if (sortOrder == -1) {
                if (r1 > r2) return 1;
                else if (r1 < r2) return -1;
                else return 0;
            } else {
                if (r1 > r2) return -1;
                else if (r1 < r2) return 1;
                else return 0;
            }
        }
    };

    @Override
    public void sortEventLogList() {
        // Sorts a copy and refills the list inside the same lock as insertSortedEventLog, so an
        // insert cannot land in a half-rebuilt list; call this after setSortOrder.
        synchronized (eventLogList) {
            List<String> sorted = new ArrayList<>(eventLogList);
            Collections.sort(sorted, comparator);
            eventLogList.clear();
            eventLogList.addAll(sorted);
        }
    }

    @Override
    public String getCurrentFile() {
        // Result has the form Report-<device class value>-<serial number>-<today as MMM-dd-yyyy>.
        String timestamp = DateUtils.formatCurrentDate("MMM-dd-yyyy");
        return "Report-" + this.device.getDeviceClass().getValue() + "-" + this.device.getSerialNumber() + "-" + timestamp;
    }

    // Copies the packet body (without the frame header and trailer) into the receive buffer
    private void appendData(byte[] payload, int payloadLen) {
        // Skips the first 5 + TAIL_SIZE bytes and copies payloadLen - 15 bytes; e.g. payloadLen
        // 115 copies 100 bytes from offset 5 + TAIL_SIZE. A null, short or inconsistent payload is
        // logged and dropped, and both counters stay unchanged.
        int dataLen = payloadLen - 15;
        int dataOffset = 5 + CommandFrame.TAIL_SIZE;
        if (payload == null || dataLen < 0 || dataOffset + dataLen > payload.length) {
            Log.log(Log.LogLevel.ERROR, "MicroRAEReportManager", "packet size error");
            return;
        }
        // Keeps writes inside the 1 MiB buffer; a chunk past the limit is logged and not copied.
        if ((this.bufferLength + payloadLen) < 1024 * 1024) {
            System.arraycopy(payload, dataOffset, this.dataBuffer, this.bufferLength, dataLen);
            this.bufferLength += dataLen;
            this.receivedBytes += dataLen;
        } else {
            Log.log(Log.LogLevel.ERROR, "MicroRAEReportManager", "memory size error");
        }
    }

    private void reloadUploadStatus() {
        this.uploadStatusMap.clear();
        // Rows are looked up by device serial number, configured host address and the string "1".
        // The map is cleared first, so files that have no rows disappear from it.
        ArrayList<UploadedDeviceEvent> eventList = this.uploadDao.queryUploadedEvents(this.device.getSerialNumber(), this.configStore.getHostAddress(), String.valueOf(1));
        for (int i = 0; i < eventList.size(); i++) {
            this.uploadStatusMap.put(eventList.get(i).getFileName(), Integer.valueOf(eventList.get(i).getUploadedStatus()));
        }
    }

    private void runFetchTask() {
        // Statuses are refreshed on every call, even when a fetch is already running.
        this.refreshUploadStatus();
        if (!this.isFetching) {
            // FetchReportTask sets isFetching in onPreExecute and clears it when it finishes.
            com.honeywell.his.ha.dc.util.TaskExecutor.execute(new FetchReportTask());
        }
    }

    private List<Object[]> buildPendingList(List<String> eventList) {
        List<Object[]> pendingList = new ArrayList();
        for (String key : eventList) {
            EventLogFileInfo eventInfo = this.eventMap.get(key);
            if (eventInfo != null && !eventInfo.hasBody()) {
                // Keys missing from eventMap or already holding a body are skipped, so an
                // all-downloaded selection gives an empty list and startBodyDownload returns
                // false.
                pendingList.add(new Object[]{eventInfo.getmEventIndex(), key});
                this.totalEventLength += eventInfo.getmEventSize();
                this.totalEventLength += eventInfo.getmHeadSize();
            }
        }
        return pendingList;
    }

    private CommandFrame buildNextCommand() {
        CommandFrame cmdFrame = null;
        final ProtocolManager protocolManager = ProtocolManager.getInstance(context);
        byte[] payloadData;
        // The start command carries the default version payload in state 1 and
        // ProtocolManager.flags in any other state, which is state 3 when a transfer closes.
        if (this.currentCommand == protocolManager.getCmdByIndex(0)) {
            if (this.state == 1) {
                payloadData = protocolManager.buildPayload(ProtocolManager.DEFAULT_VERSION);
                cmdFrame = new CommandFrame(protocolManager.getCmdValue(), payloadData, protocolManager.getCmdVer());
            } else {
                cmdFrame = new CommandFrame(protocolManager.getCmdValue(), protocolManager.buildPayload(ProtocolManager.flags), protocolManager.getCmdVer());
            }
        } else if (this.currentCommand == CommandCode.HEAD_NUM) {
            // HEAD_NUM is sent with no payload.
            cmdFrame = new CommandFrame(CommandCode.HEAD_NUM.getCmdValue(), null, CommandCode.HEAD_NUM.getCmdVer());
        } else if (this.currentCommand == CommandCode.EVENT_HEAD) {
            // Four bytes: event index, then packet index, two bytes each; e.g. eventIndex 3 and
            // packetIndex 7 ask for packet 7 of event 3.
            payloadData = new byte[4];
            byte[] eventIndexBytes = ByteUtils.toBytes(this.eventIndex);
            System.arraycopy(eventIndexBytes, 0, payloadData, 0, 2);
            byte[] packetIndexBytes = ByteUtils.toBytes(this.packetIndex);
            System.arraycopy(packetIndexBytes, 0, payloadData, 2, 2);
            cmdFrame = new CommandFrame(CommandCode.EVENT_HEAD.getCmdValue(), payloadData, CommandCode.EVENT_HEAD.getCmdVer());
        } else if (this.currentCommand == CommandCode.EVENT_SIZE) {
            // Only the two-byte event index.
            payloadData = ByteUtils.toBytes(this.eventIndex);
            cmdFrame = new CommandFrame(CommandCode.EVENT_SIZE.getCmdValue(), payloadData, CommandCode.EVENT_SIZE.getCmdVer());
        } else if (this.currentCommand == CommandCode.EVENT && this.eventIndex < this.totalEventCount) {
            payloadData = new byte[4];
            byte[] eventIndexBytes = ByteUtils.toBytes(this.eventIndex);
            System.arraycopy(eventIndexBytes, 0, payloadData, 0, 2);
            byte[] packetIndexBytes = ByteUtils.toBytes(this.packetIndex);
            System.arraycopy(packetIndexBytes, 0, payloadData, 2, 2);
            cmdFrame = new CommandFrame(CommandCode.EVENT.getCmdValue(), payloadData, CommandCode.EVENT.getCmdVer());
        } else if (this.currentCommand == CommandCode.EVENT && this.eventIndex >= this.totalEventCount) {
            // No frame is built here, so sendCommand returns false and onData drops to state 0
            // after the UI gets HEADER_OLD_ERR.
            Log.log(Log.LogLevel.ERROR, "MicroRAEReportManager", "Event index is invalid");
            this.sendToUi(new DeviceError(device, LogType.REPORT, CommandCode.EVENT, this.eventIndex, DeviceError.ErrorCode.HEADER_OLD_ERR));

        }
        return cmdFrame;
    }

    private void insertSortedEventLog(String startTime) {
        synchronized (eventLogList) {
            // binarySearch returns -(insertion point) - 1 for an absent key, so -index - 1
            // recovers the slot; e.g. a key between the first and second of three gives -2 and is
            // inserted at 1. A key already present is not added again.
            int index = Collections.binarySearch(eventLogList, startTime, comparator);
            if (index < 0) {
                eventLogList.add(-index - 1, startTime);
            }
        }
    }

    private void loadEventLogs() {
        // Discards the in-memory index and creates one default entry per session returned by
        // listSessions(true).
        this.eventMap.clear();
        this.eventLogList.clear();
        for (String startTime : this.reportRepository.listSessions(true)) {
            this.eventMap.put(startTime, new EventLogFileInfo(startTime, true));
            this.insertSortedEventLog(startTime);
        }
    }

    private void handleAck(byte[] payload) {
        // Reads one byte at TAIL_SIZE. Value 1 moves to state 2 and requests HEAD_NUM next in both
        // modes; 3 resets and reports DEVICE_NOT_READY; any other value returns to idle.
        byte ackValue = payload[CommandFrame.TAIL_SIZE];
        Log.log(Log.LogLevel.DEBUG, "MicroRAEReportManager", "ackValue:" + ackValue);
        if (ackValue == 1) {
            this.state = 2;
            if (this.mode == 0) {
                this.prepareReport();
                this.currentCommand = CommandCode.HEAD_NUM;
            } else {
                this.currentCommand = CommandCode.HEAD_NUM;
            }
        } else if (ackValue == 3) {
            this.scheduleReset();
            this.sendToUi(new DeviceError(device, LogType.REPORT, CommandCode.EVENT_HEAD, (int) this.eventIndex, DeviceError.ErrorCode.DEVICE_NOT_READY));
        } else {
            this.state = 0;
        }
    }

    private void handleEventPacket(byte[] payload, int payloadLen) {
        // Ensures the five bytes read below exist before indexing into them.
        if (payload == null || payload.length < CommandFrame.TAIL_SIZE + 5) {
            Log.log(Log.LogLevel.ERROR, "MicroRAEReportManager", "packet size error");
            return;
        }
        // After TAIL_SIZE the layout is a two-byte event index, a one-byte last-packet flag at +2
        // and a two-byte packet number at +3.
        short packetEventIndex = ByteUtils.readShort(payload, CommandFrame.TAIL_SIZE, false);
        short packetNumber = ByteUtils.readShort(payload, CommandFrame.TAIL_SIZE + 3, false);
        // A packet for any other event or packet is ignored without advancing, so onData sends the
        // same EVENT request again and the expected packet is asked for once more.
        if (packetEventIndex == this.eventIndex && packetNumber == this.packetIndex) {
            this.appendData(payload, payloadLen);
            // E.g. 3000 of 12000 bytes gives 25.0; the cap keeps the message at 100 if more bytes
            // arrive than were queued.
            float progressValue = (float) this.receivedBytes / (float) this.totalEventLength * 100.0F;
            float cappedProgress = !(progressValue >= 100.0F) ? progressValue : 100.0F;
            String progressTemplate = this.context.getString(R.string.message_loading_progress);
            String progressMsg = String.format(Locale.ENGLISH, progressTemplate, cappedProgress);
            this.sendToUi(new CmdProgressEvent(device, LogType.REPORT, CommandCode.EVENT, this.eventIndex, progressMsg));
            if (payload[CommandFrame.TAIL_SIZE + 2] == 1) {
                final short index = this.eventIndex;
                final String key = this.currentEventKey;
                // The bytes are copied before the hand-off because bufferLength is reset and the
                // buffer refilled for the next event while the task runs.
                final byte[] copy = new byte[this.bufferLength];
                System.arraycopy(this.dataBuffer, 0, copy, 0, this.bufferLength);
                this.eventParser.execute(new EventTask(this.eventIndex, new EventTask.Task() {
                    @Override
                    public void execute() {
                        ReportUploadManager.this.parseEventTask(copy, key, index);
                    }
                }));
                this.bufferLength = 0;
                if (this.pendingEvents.size() > 0) {
                    Object[] item = this.pendingEvents.get(0);
                    this.currentEventKey = (String) item[1];
                    this.eventIndex = (short) item[0];
                    this.packetIndex = 0;
                    this.pendingEvents.remove(0);
                } else {
                    // With no events left, DeviceCommand is posted while parse tasks still run,
                    // the closing start command is requested next, and state 3 waits for its ack.
                    if (this.eventParser.getThreadPool().getActiveCount() > 0) {
                        this.sendToUi(new DeviceCommand(device, LogType.REPORT, CommandCode.EVENT, this.eventIndex));
                    }
                    this.currentCommand = ProtocolManager.getInstance(context).getCmdByIndex(0);
                    this.state = 3;
                }
            } else {
                // Not the last packet, so the next request asks for the following packet of the
                // same event.
                ++this.packetIndex;
            }
        }
    }

    private void parseEventData(int index, byte[] headData) {
        // Runs on the eventParser thread. A header that fails parsing, the revision check or the
        // save leaves the index unchanged but still posts a completion event below.
        EventLogHeadInfo head = MicroRaeEventHeadParser.parseEventHeader(headData, headData.length);
        if (head != null && MicroRaeEventHeadParser.isRevisionJOrL2(head)) {
            head.setIndex(index);
            if (this.reportRepository.writeHeader(head)) {
                Date startTime = head.getStartTime();
                int headSize = head.getHeaderSize();
                short eventIndex = (short) head.getIndex();
                int eventSize = (int) head.getDataSize();
                // The key comes from the parsed start time, not the device index, so reading a
                // known event again updates its entry in place.
                String fileName = DateUtils.formatDate(DateUtils.getDateFormat(), startTime);
                EventLogFileInfo fileInfo = this.eventMap.get(fileName);
                boolean hasBody = this.reportRepository.hasLogBody(fileName);
                int uploadStatus = 1;
                if (this.uploadStatusMap.containsKey(fileName)) {
                    uploadStatus = (int) this.uploadStatusMap.get(fileName);
                }
                if (fileInfo == null) {
                    this.eventMap.put(fileName, new EventLogFileInfo(fileName, hasBody, uploadStatus, headSize, eventSize, eventIndex, startTime));
                    this.insertSortedEventLog(fileName);
                } else {
                    fileInfo.setmHasBody(hasBody);
                    fileInfo.setmHeadSize(headSize);
                    fileInfo.setmEventSize(eventSize);
                    fileInfo.setmEventIndex(eventIndex);
                    fileInfo.setmStartTime(startTime);
                }
            }
        }

        // An active count of 1 means this is the only task running; if the transfer has also left
        // state 2, CommandInfo is posted as the closing notice, otherwise CommandContext.
        if (this.eventParser.getThreadPool().getActiveCount() == 1) {
            if (this.state == 2) {
                this.sendToUi(new CommandContext(device, LogType.REPORT, CommandCode.EVENT_HEAD, index));
            } else {
                this.sendToUi(new CommandInfo(device, LogType.REPORT, CommandCode.EVENT_HEAD, index));
            }
        } else {
            this.sendToUi(new CommandContext(device, LogType.REPORT, CommandCode.EVENT_HEAD, index));
        }

    }

    private void handleEventHeadPacket(byte[] payload, int payloadLen) {
        if (payload == null || payload.length < CommandFrame.TAIL_SIZE + 5) {
            Log.log(Log.LogLevel.ERROR, "MicroRAEReportManager", "packet size error");
            return;
        }
        // Same packet layout and matching rule as in handleEventPacket.
        short packetEventIndex = ByteUtils.readShort(payload, CommandFrame.TAIL_SIZE, false);
        short packetNumber = ByteUtils.readShort(payload, CommandFrame.TAIL_SIZE + 3, false);
        if (packetEventIndex == this.eventIndex && packetNumber == this.packetIndex) {
            this.appendData(payload, payloadLen);
            String progressTemplate = this.context.getString(R.string.message_loading_progress);
            // Progress here counts events, not bytes: eventIndex 4 of 10 gives 50.0.
            String progressMsg = String.format(Locale.ENGLISH, progressTemplate, (float) (this.eventIndex + 1) / (float) this.totalEventCount * 100.0F);
            this.sendToUi(new CmdProgressEvent(device, LogType.REPORT, CommandCode.EVENT_HEAD, this.eventIndex, progressMsg));
            if (payload[CommandFrame.TAIL_SIZE + 2] == 1) {
                final short index = this.eventIndex;
                final byte[] copy = new byte[this.bufferLength];
                System.arraycopy(this.dataBuffer, 0, copy, 0, this.bufferLength);
                this.eventParser.execute(new EventTask(this.eventIndex, new EventTask.Task() {
                    @Override
                    public void execute() {
                        ReportUploadManager.this.parseEventData(index, copy);
                    }
                }));
                this.packetIndex = 0;
                // Moves to the next event while eventIndex < count - 1. After the last one the
                // closing start command is requested and state 3 waits for its ack. If parse tasks
                // still run, DeviceCommand is posted and the last parseEventData posts
                // CommandInfo; otherwise CommandInfo is posted at once.
                if (this.eventIndex < this.totalEventCount - 1) {
                    ++this.eventIndex;
                } else {
                    if (this.eventParser.getThreadPool().getActiveCount() > 0) {
                        this.sendToUi(new DeviceCommand(device, LogType.REPORT, CommandCode.EVENT_HEAD, this.eventIndex));
                    } else {
                        this.sendToUi(new CommandInfo(device, LogType.REPORT, CommandCode.EVENT_HEAD, index));
                    }
                    this.currentCommand = ProtocolManager.getInstance(context).getCmdByIndex(0);
                    this.state = 3;
                }
                // Reset after the copy so the next event starts at buffer offset 0.
                this.bufferLength = 0;
            } else {
                ++this.packetIndex;
            }
        }
    }

    private void handleHeadPacket(byte[] payload) {
        // The event count is a short read at TAIL_SIZE. Mode 0 restarts the header sweep at event
        // 0. Mode 1 keeps the eventIndex and packetIndex already set by startBodyDownload.
        this.totalEventCount = ByteUtils.readShort(payload, CommandFrame.TAIL_SIZE, false);
        Log.log(Log.LogLevel.DEBUG, "MicroRAEReportManager", "Head size:" + this.totalEventCount);
        this.state = 2;
        if (this.mode == 0) {
            this.currentCommand = CommandCode.EVENT_HEAD;
            this.packetIndex = 0;
            this.eventIndex = 0;
        } else {
            this.currentCommand = CommandCode.EVENT;
        }
    }

    private void parseEventTask(byte[] data, String listKey, int eventIndex) {
        // Runs on the eventParser thread. An unparsable buffer gives DATA_PARSE_ERR; a start time
        // missing from eventMap, or a failed revision check, gives HEADER_OLD_ERR and disconnects.
        Log.log(Log.LogLevel.DEBUG, "MicroRAEReportManager", "parseEventTask:" + ByteUtils.toHexString(data));
        EventLogHeadInfo info = MicroRaeEventHeadParser.parseEventHeader(data, data.length);
        if (info == null) {
            this.sendToUi(new DeviceError(device, LogType.REPORT, CommandCode.EVENT, eventIndex, DeviceError.ErrorCode.DATA_PARSE_ERR));
        } else if (this.eventMap.get(info.getLocalStartTime()) == null) {
            this.sendToUi(new DeviceError(device, LogType.REPORT, CommandCode.EVENT, eventIndex, DeviceError.ErrorCode.HEADER_OLD_ERR));
            this.disconnect();
        } else if (!MicroRaeEventHeadParser.isRevisionJOrL2(info)) {
            this.sendToUi(new DeviceError(device, LogType.REPORT, CommandCode.EVENT, eventIndex, DeviceError.ErrorCode.HEADER_OLD_ERR));
            this.disconnect();
        } else {
            // Before the report is written, the entry is marked as having a body and gets upload
            // status 1 in memory, in uploadStatusMap and in the DAO.
            this.eventMap.get(info.getLocalStartTime()).setmHasBody(true);
            ReportBody body = ReportBody.parseReportBodyData(info, data, data.length);
            body.setmHasFailedInCaliBump(body.getReportAnalyzer().isOverallFailed());
            body.setmHasCalibrationPage(body.getReportAnalyzer().hasCalibrationPerformed());
            body.setmHasBumpPage(body.getReportAnalyzer().hasBumpTestPerformed());
            body.setmHasPolicyPage(body.getReportAnalyzer().isPolicyCheckFailed());
            this.eventMap.get((info.getLocalStartTime())).setUploadStatus(1);
            this.eventMap.get((info.getLocalStartTime())).setmHasAlert(body.hasFailedInCaliBump());
            this.uploadStatusMap.put(String.valueOf(info.getLocalStartTime()), 1);
            this.uploadDao.insertUploadedEvent(new UploadedDeviceEvent(this.device.getSerialNumber(), this.eventMap.get(info.getLocalStartTime()).getFileName(), String.valueOf(1), String.valueOf(1), this.configStore.getHostAddress()));
            if (this.reportRepository.writeReport(info, body)) {
                // The parsed start time must equal the key the event was requested for; a mismatch
                // ends the transfer with HEADER_OLD_ERR. Otherwise CommandContext is posted while
                // the transfer is still in state 2, and CommandInfo once it has left it.
                if (!listKey.equals(info.getLocalStartTime())) {
                    this.sendToUi(new DeviceError(device, LogType.REPORT, CommandCode.EVENT, eventIndex, DeviceError.ErrorCode.HEADER_OLD_ERR));
                    this.disconnect();
                } else if (this.state == 2) {
                    this.sendToUi(new CommandContext(device, LogType.REPORT, CommandCode.EVENT, eventIndex));
                } else {
                    this.sendToUi(new CommandInfo(device, LogType.REPORT, CommandCode.EVENT, eventIndex));
                }
            } else {
                this.sendToUi(new DeviceError(device, LogType.REPORT, CommandCode.EVENT, eventIndex, DeviceError.ErrorCode.FILE_SAVE_ERR));
            }
        }
    }

    private void dispatchResponse(byte[] payload, int payloadLen) {
        // The reply is read according to the command that was sent, not any field in the packet;
        // in header mode the count reply also brings eventMap in line with storage.
        if (this.currentCommand == CommandCode.HEAD_NUM) {
            this.handleHeadPacket(payload);
            if (this.mode == 0) {
                this.rebuildEventMap();
            }
        } else if (this.currentCommand == CommandCode.EVENT_HEAD) {
            this.handleEventHeadPacket(payload, payloadLen);
        } else if (this.currentCommand == CommandCode.EVENT) {
            this.handleEventPacket(payload, payloadLen);
        }
    }

    private void rebuildEventMap() {
        // Keeps existing info objects for sessions still on storage, adds defaults for new ones
        // and drops the rest; eventLogList is rebuilt in the same pass, and the new map is built
        // aside before the swap.
        Map<String, EventLogFileInfo> keptEvents = new HashMap();
        List<String> onLineStartTimes = this.reportRepository.listSessions(true);
        this.eventLogList.clear();
        for (String startTime : onLineStartTimes) {
            EventLogFileInfo info = this.eventMap.get(startTime);
            keptEvents.put(startTime, info != null ? info : new EventLogFileInfo(startTime, true));
            this.insertSortedEventLog(startTime);
        }
        this.eventMap.clear();
        this.eventMap.putAll(keptEvents);
    }

    private void attachConnection() {
        // This adds this manager as a data listener for the duration of a transfer. notifyIdle
        // removes it once state is 0.
        this.connection.addListener(this);
    }

    private void scheduleReset() {
        // State must be 0 before message 5 is handled, because notifyIdle removes the listener
        // only in that state. The actual removal is deferred to the stateHandler thread.
        this.state = 0;
        this.bufferLength = 0;
        this.stateHandler.sendEmptyMessage(5);
    }

    private void sendToUi(final Object event) {
        // Events are posted to AppManager on the uiHandler thread, never on the caller's
        // thread.
        this.uiHandler.post(new Runnable() {
            public void run() {
                AppManager.getInstance(context).post(event);
            }
        });
    }

    private void notifyIdle() {
        if (this.state == 0) {
            this.connection.removeListener(this);
        }
    }

    private boolean sendCommand() {
        CommandFrame cmdFrame = this.buildNextCommand();
        // Returns false without sending anything when buildNextCommand gives null.
        return cmdFrame != null ? this.connection.sendRequest(cmdFrame, true) : false;
    }

    @Override
    public void onData(byte[] payload, final int payloadLen) {
        // Idle ignores data. States 1 and 2 handle the reply and then send the next request,
        // falling back to idle if none can be sent. A reply in state 3 closes the transfer through
        // scheduleReset.
        switch (this.state) {
            case 0:
            default:
                break;
            case 1:
                this.handleAck(payload);
                if (!this.sendCommand()) {
                    this.state = 0;
                }
                break;
            case 2:
                this.dispatchResponse(payload, payloadLen);
                if (!this.sendCommand()) {
                    this.state = 0;
                }
                break;
            case 3:
                this.handleAck(payload);
                this.scheduleReset();
                break;
        }

    }

    @Override
    public void onError(DeviceError.ErrorCode error) {
        // Ignored while idle. Otherwise the transfer is reset, the listener is detached through
        // message 5, and the error is reported against EVENT_HEAD in header mode or EVENT in body
        // mode, with the current event index.
        if (this.state != 0) {
            Log.log(Log.LogLevel.DEBUG, "MicroRAEReportManager", "onBLECmdFailed:" + error.getReason());
            this.scheduleReset();
            if (this.mode == 0) {
                this.sendToUi(new DeviceError(device, LogType.REPORT, CommandCode.EVENT_HEAD, (int) this.eventIndex, error));
            } else {
                this.sendToUi(new DeviceError(device, LogType.REPORT, CommandCode.EVENT, (int) this.eventIndex, error));
            }

        }
    }

    @Override
    public void registerOnFinishParseFileManager(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * request copies size, index and start time from each stored header into its eventMap entry,
     * and the alert flag from the stored report body when there is one. Keys without a saved
     * header stay as they are, and null is returned.
     */
    private class FetchReportTask extends WebServiceTask<Object, Object, String> {
        @Override
        protected String request(Object... params) {
            for (String key : eventMap.keySet()) {
                EventLogFileInfo eventInfo = eventMap.get(key);
                EventLogHeadInfo head = findCache(key);
                ReportBody body = reportRepository.getReportBody(key);
                if (head != null) {
                    eventInfo.setmEventSize((int) head.getDataSize());
                    eventInfo.setmHeadSize(head.getHeaderSize());
                    eventInfo.setmEventIndex((short) head.getIndex());
                    eventInfo.setmStartTime(head.getStartTime());
                    if (body != null) {
                        eventInfo.setmHasAlert(body.hasFailedInCaliBump());
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            isFetching = true;
        }

        @Override
        protected void onSuccess(String response) {
            // Success and error both clear isFetching and notify finishListener, so a waiting
            // caller is released either way.
            isFetching = false;
            if (finishListener != null) {
                finishListener.onFinish();
            }
        }

        @Override
        protected void onError(Exception e) {
            isFetching = false;
            if (finishListener != null) {
                finishListener.onFinish();
            }
        }
    }

}
