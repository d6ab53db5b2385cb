/*
 * Downloads event-log headers and bodies from a connected device over a DeviceConnector session,
 * and keeps a local, time-sorted index of the logs stored on disk. The mstate field drives a
 * request/reply loop. startDownload (header mode, mmode 0) or startBodyDownload (body mode, mmode
 * 1) registers this object as the session listener and sends a status command. Each onData reply
 * is handled for the current state and answered with the next frame from getHexRequestCmd, until
 * the headers are walked or the queued bodies are done; a final status check then returns to idle.
 * Each completed header or body is copied out of a shared 1048576-byte buffer and parsed on an
 * executor, which saves it through DataLogFileManager, updates eventMap and eventLogList, and
 * posts results to AppManager through the UI handler. Upload status from UploadedDeviceEventDao is
 * merged into eventMap by stop().
 */
package com.honeywell.his.ha.dc.areadatalog;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.core.device.DeviceConnector.DataListener;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.d.n.event.CmdProgressEvent;
import com.honeywell.his.ha.dc.c.d.n.event.CmdTarget;
import com.honeywell.his.ha.dc.c.d.n.event.CommandContext;
import com.honeywell.his.ha.dc.c.d.n.event.CommandInfo;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceCommand;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.c.event.DeviceError.ErrorCode;
import com.honeywell.his.ha.dc.c.c.d.rae.AreaEventData;
import com.honeywell.his.ha.dc.c.c.d.rae.AreaRaeEventHeadParser;
import com.honeywell.his.ha.dc.c.c.d.rae.EventLogHeadInfo;
import com.honeywell.his.ha.dc.c.c.d.rae.LogFileInfoImpl;
import com.honeywell.his.ha.dc.device.data.factory.DeviceDataSource;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.sensor.model.LogType;
import com.honeywell.his.ha.dc.sensor.model.UploadedDeviceEvent;
import com.honeywell.his.ha.dc.datalog.file.DataLogFileManager;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.database.UploadedDeviceEventDao;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceTask;
import com.honeywell.his.ha.dc.util.EventTask;
import com.honeywell.his.ha.dc.util.EventTask.Task;
import com.honeywell.his.ha.dc.util.TaskExecutor;
import com.honeywell.his.ha.dc.util.TaskExecutorFactory;
import com.honeywell.his.ha.dc.util.AsyncTaskRunner;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.Log.LogLevel;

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

public class AreaDatalogManager implements DeviceDataSource, DataListener {
    private Context context;
    /**
     * Compared by identity with ProtocolManager's command at index 0 and with the CommandType
     * constants. This decides both the next request frame and how handleEvent reads a reply.
     */
    private Command currentCommand;
    /**
     * Id (formatted start time) of the body being downloaded. parseEventData checks the parsed
     * body's start time against it.
     */
    private String currentFileName;
    private BaseDevice device;
    /**
     * Queue of {Short device index, String id} pairs still to fetch in body mode. The head entry
     * is removed as each file becomes current.
     */
    private List<Object[]> eventList;
    /**
     * Ids kept in timeComparator order. Inserts go through insertEventLogWithOrder, which depends
     * on that order.
     */
    private List<String> eventLogList;
    /**
     * Id to log info. Entries are added and changed both on the caller's thread and by executor
     * tasks in handleEventHead and parseEventData.
     */
    private Map<String, LogFileInfoImpl> eventMap;
    /**
     * File name to upload status, as read from the database. It is replaced entirely by
     * updateLocalEventUploadStatusMap.
     */
    private HashMap<String, Integer> eventUploadStatusMap;
    private DataLogFileManager fileManager;
    private DeviceDataSource.FinishParseListener finishParseListener;
    /**
     * Lets getFileMap read the datalog directory only on its first call.
     */
    private boolean isFileMapLoaded;
    private Handler mHandler;
    private CommunicationPreferences mSettings;
    private DeviceConnector mSession;
    private TaskExecutor mThreadPoolHolder;
    /**
     * Reused receive buffer for the packets of one header or body. Only the first
     * mcurrentEventSize bytes are valid, and the size returns to 0 after each completed item and
     * in resetIdle.
     */
    private byte[] mcurrentEventData;
    private int mcurrentEventSize;
    /**
     * Device-side index of the header or event being requested. packetSeq is the expected packet
     * number within it, starting at 0.
     */
    private short eventIndex;
    /**
     * Header count from the HEAD_NUM reply. It bounds eventIndex in both modes.
     */
    private int mheadCount;
    /**
     * True while a ParseFilesTask is running, so updateEventInfoAndUploadStatus does not start a
     * second one.
     */
    private boolean misParsing;
    private int mmode;
    private int morder;
    private short packetSeq;
    /**
     * Body-mode progress: payload bytes received so far, measured against mtotalSize.
     */
    private int mreceivedSize;
    // 0 idle, 1 checking device status, 2 transferring, 3 finishing
    private int mstate;
    private UploadedDeviceEventDao mthorEventLogDb;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the manager. Every
     * notifyUiThread post runs there.
     */
    private Handler mtoUiHandler;
    /**
     * Sum of header and event sizes of the files queued by getFileList. It is the denominator of
     * the body progress.
     */
    private int mtotalSize;
    Comparator<String> timeComparator;

    /**
     * Bound to the main looper. Executor threads and the session callback thread therefore reach
     * releaseIfIdle on a single thread.
     */
    class MainHandler extends Handler {
        MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 5 comes only from resetIdle. The listener is removed only if mstate is still
            // 0 when the message runs, so a download started in between keeps its listener.
            if (msg.what == 5) {
                AreaDatalogManager.this.releaseIfIdle();
            }
        }
    }

    /**
     * Parses both strings with the DateUtils date-time pattern and compares the instants. With
     * morder == -1, older entries sort first; any other value (default 1) puts newer entries
     * first. Equal instants compare as 0.
     */
    class TimeComparator implements Comparator<String> {
        TimeComparator() {
        }

        @Override
        public int compare(String lhs, String rhs) {
            Date dateL = DateUtils.parseDate(DateUtils.getDateTimePattern(), lhs);
            Date dateR = DateUtils.parseDate(DateUtils.getDateTimePattern(), rhs);
            long rhsTime = dateR.getTime();
            long lhsTime = dateL.getTime();
            // Example: lhs at 10:00 and rhs at 11:00. With morder -1 the result is -1, so lhs
            // sorts first; with morder 1 the result is 1, so the 11:00 entry sorts first.
            if (AreaDatalogManager.this.morder == -1) {
                if (lhsTime > rhsTime) {
                    return 1;
                }
                return lhsTime < rhsTime ? -1 : 0;
            } else if (lhsTime > rhsTime) {
                return -1;
            } else {
                return lhsTime < rhsTime ? 1 : 0;
            }
        }
    }

    /**
     * Carries one result or error object to AppManager.post. It runs on mtoUiHandler's thread.
     */
    class NotifyTask implements Runnable {
        private final Object info;

        NotifyTask(Object obj) {
            this.info = obj;
        }

        @Override
        public void run() {
            AppManager.getInstance(AreaDatalogManager.this.context).post(this.info);
        }
    }

    /**
     * Fills each eventMap entry's sizes, index, start time and alarm status from the header and
     * body stored on disk.
     */
    private class ParseFilesTask extends WebServiceTask<Object, Object, String> {
        private ParseFilesTask() {
        }

        @Override
        protected String request(Object... params) {
            for (String key : AreaDatalogManager.this.eventMap.keySet()) {
                LogFileInfoImpl tmpInfo = AreaDatalogManager.this.eventMap.get(key);
                EventLogHeadInfo tmpHead = AreaDatalogManager.this.getFile(key);
                AreaEventData tmpBody = AreaDatalogManager.this.fileManager.getLogBody(key);
                // An entry with no stored header keeps its current values. Alarm status is set
                // only when a body is also stored.
                if (tmpHead != null) {
                    tmpInfo.setmEventSize((int) tmpHead.getDataSize());
                    tmpInfo.setmHeadSize(tmpHead.getHeaderSize());
                    tmpInfo.setmEventIndex((short) tmpHead.getIndex());
                    tmpInfo.setmStartTime(tmpHead.getStartTime());
                    if (tmpBody != null) {
                        tmpInfo.setmAlarmStatus(tmpBody.getAlarmStatus());
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Set before the work begins, so that getFileMap calls arriving meanwhile skip
            // starting another parse.
            AreaDatalogManager.this.misParsing = true;
        }

        @Override
        protected void onSuccess(String result) {
            AreaDatalogManager.this.misParsing = false;
            // Success and error both clear the flag and notify the listener. A waiting screen is
            // told parsing ended either way.
            if (AreaDatalogManager.this.finishParseListener != null) {
                AreaDatalogManager.this.finishParseListener.onFinishParse();
            }
        }

        @Override
        protected void onError(Exception e) {
            AreaDatalogManager.this.misParsing = false;
            if (AreaDatalogManager.this.finishParseListener != null) {
                AreaDatalogManager.this.finishParseListener.onFinishParse();
            }
        }
    }

    /**
     * Only a non-local manager with a controller gets a session and an executor. Without them,
     * startDownload and startBodyDownload always return false.
     */
    public AreaDatalogManager(Context context, BaseDevice device, boolean localManager) {
        this.mtoUiHandler = new Handler();
        this.eventMap = new ConcurrentHashMap();
        this.eventLogList = new ArrayList();
        this.eventList = new ArrayList();
        this.eventUploadStatusMap = new HashMap();
        this.mHandler = new MainHandler();
        this.timeComparator = new TimeComparator();
        this.isFileMapLoaded = false;
        this.mstate = 0;
        this.morder = 1;
        this.packetSeq = 0;
        this.eventIndex = 0;
        this.mmode = 0;
        // Allocated once per manager and shared by every header and body. appendPacket refuses
        // packets that would pass its end.
        this.mcurrentEventData = new byte[1048576];
        this.misParsing = false;
        this.context = context;
        this.device = device;
        // A local manager only reads stored logs and the database. It never gets a session or an
        // executor.
        if (localManager) {
            this.fileManager = new DataLogFileManager(context, device, 0);
            this.mthorEventLogDb = new UploadedDeviceEventDao(this.context);
            this.mSettings = CommunicationPreferences.getInstance(this.context);
            updateLocalEventUploadStatusMap();
        } else {
            // The controller can be null. In that case the file manager, DAO, settings and
            // executor are not created here.
            this.mSession = DeviceManager.getInstance(context).getController(device);
            if (this.mSession != null) {
                this.fileManager = new DataLogFileManager(this.context, this.device, 0);
                this.mthorEventLogDb = new UploadedDeviceEventDao(this.context);
                this.mSettings = CommunicationPreferences.getInstance(this.context);
                this.mThreadPoolHolder = TaskExecutorFactory.getExecutor();
                updateLocalEventUploadStatusMap();
            }
        }
        // Loads eventMap and eventLogList from disk on construction, and starts the background
        // detail parse.
        getFileMap();
    }

    @Override
    public DataLogFileManager getFileManager() {
        return this.fileManager;
    }

    /**
     * The empty synchronized block waits until no other thread holds this manager's monitor, then
     * releases it at once. It acts as a barrier behind map rebuilds and inserts. Called from
     * getFileMap, which already holds the monitor, it returns immediately because the lock is
     * reentrant.
     */
    public void awaitLock() {
        synchronized (this) {
        }
    }

    @Override
    public EventLogHeadInfo getFile(String id) {
        return this.fileManager.getLogHeader(id);
    }

    @Override
    public BaseDevice getDeviceInfo() {
        return this.device;
    }

    @Override
    public int getSortOrder() {
        return this.morder;
    }

    @Override
    public String getCurrentFileName() {
        return this.currentFileName;
    }

    @Override
    public void unregisterOnFinishParseFileManager() {
        this.finishParseListener = null;
    }

    @Override
    public Map<String, LogFileInfoImpl> getDataMap() {
        return this.eventMap;
    }

    /**
     * Reloads statuses from the database, then gives every entry status 1 unless the database has
     * a recorded value for that id. For example, an id recorded as 2 gets 2, and an unrecorded id
     * gets 1.
     */
    @Override
    public void stop() {
        updateLocalEventUploadStatusMap();
        Iterator iterator = this.eventMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            this.eventMap.get(key).setUploadStatus(1);
            if (this.eventUploadStatusMap.containsKey(key)) {
                this.eventMap.get(key).setUploadStatus(this.eventUploadStatusMap.get(key).intValue());
            }
        }
    }

    @Override
    public List<String> getEventLogList() {
        return this.eventLogList;
    }

    @Override
    public void disconnect() {
        // Also called from parseEventData on an executor thread. It only resets the state; the
        // listener is not removed here.
        if (this.mSession != null) {
            this.mSession.disconnect();
        }
        this.mstate = 0;
    }

    @Override
    public boolean startDownload() {
        // Refuses without a session and while any transfer or final check is running (mstate 1 to
        // 3).
        if (this.mSession == null || this.mstate != 0) {
            return false;
        }
        // The listener must be registered before the first request is sent, so that the status
        // reply reaches onData.
        connectSession();
        this.mstate = 1;
        // The index-0 command is the status check. Because mstate is 1 here, getHexRequestCmd
        // builds it with the DEFAULT_VERSION payload.
        this.currentCommand = ProtocolManager.getInstance(this.context).getCmdByIndex(0);
        this.mmode = 0;
        this.eventIndex = 0;
        if (sendCommand()) {
            notifyUiThread(new CmdTarget(this.device, LogType.DATALOG, CommandType.EVENT_HEAD, this.eventIndex));
            return true;
        }
        // On send failure, the state drops to 0 and releaseIfIdle removes the listener that was
        // just added.
        this.mstate = 0;
        releaseIfIdle();
        return false;
    }

    @Override
    public void sortEventLogs() {
        Collections.sort(this.eventLogList, this.timeComparator);
    }

    @Override
    public String getFileName() {
        String time = DateUtils.formatNow("MMM-dd-yyyy");
        // Built from the device class value, the serial number and the current date in MMM-dd-yyyy
        // form.
        return "Data-Log-" + this.device.getDeviceClass().getValue() + "-" + this.device.getSerialNumber() + "-" + time;
    }

    @Override
    public void setSortOrder(int mode) {
        this.morder = mode;
    }

    /**
     * Starts body download for the ids in fileNames that are known and have no body yet.
     * mtotalSize must be zeroed before getFileList, which adds to it. The first file becomes
     * current and the rest stay queued. An empty selection leaves the manager idle and returns
     * false.
     */
    @Override
    public boolean startBodyDownload(List<String> fileNames) {
        if (this.mSession == null || this.mstate != 0) {
            return false;
        }
        connectSession();
        this.mmode = 1;
        this.mreceivedSize = 0;
        this.mtotalSize = 0;
        this.eventList = getFileList(fileNames);
        if (this.eventList.size() > 0) {
            Object[] currentEvent = this.eventList.get(0);
            this.currentFileName = (String) currentEvent[1];
            // The first file's device index and sequence 0 stay set through the status and
            // HEAD_NUM steps. handleEventCount keeps them in mode 1.
            this.eventIndex = ((Short) currentEvent[0]).shortValue();
            this.packetSeq = 0;
            this.eventList.remove(0);
            this.mstate = 1;
            this.currentCommand = ProtocolManager.getInstance(this.context).getCmdByIndex(0);
            if (sendCommand()) {
                notifyUiThread(new CmdTarget(this.device, LogType.DATALOG, CommandType.EVENT, this.eventIndex));
                return true;
            }
        }
        // Reached both for an empty selection and for a failed first send.
        this.mstate = 0;
        releaseIfIdle();
        return false;
    }

    @Override
    public Map<String, LogFileInfoImpl> getFileMap() {
        // The whole load-and-refresh runs under the manager's monitor. Map rebuilds and
        // handleEventHead inserts therefore cannot interleave with it.
        synchronized (this) {
            if (this.isFileMapLoaded) {
                awaitLock();
            } else {
                updateLocalEventLogMap();
                this.isFileMapLoaded = true;
            }
            // Runs on every call: statuses are reapplied and a detail parse starts unless one is
            // already running. The live map is returned, not a copy.
            updateEventInfoAndUploadStatus();
        }
        return this.eventMap;
    }

    @Override
    public void onData(byte[] data, int dataLen) {
        switch (this.mstate) {
            case 1:
                // If the status is ready, handleCheckStatus moves to state 2 with HEAD_NUM, so the
                // following sendCommand asks for the header count.
                handleCheckStatus(data);
                if (!sendCommand()) {
                    this.mstate = 0;
                }
                break;
            case 2:
                // After each reply the next frame goes out at once. A packet whose index or
                // sequence did not match leaves both unchanged, so the same packet is requested
                // again.
                handleEvent(data, dataLen);
                // A null frame from getHexRequestCmd or a failed send sets the state to 0
                // directly, without resetIdle.
                if (!sendCommand()) {
                    this.mstate = 0;
                }
                break;
            case 3:
                // Final check after the last item. Whatever status handleCheckStatus reads,
                // resetIdle then forces idle and schedules listener removal.
                handleCheckStatus(data);
                resetIdle();
                break;
            default:
        }
    }

    @Override
    public void onError(ErrorCode error) {
        Log.log(LogLevel.DEBUG, "AreaRAEDatalogManager", "onBLECmdFailed");
        // Errors arriving while idle are only logged. Otherwise the transfer is reset and one
        // DeviceError is posted, tagged EVENT_HEAD in header mode or EVENT in body mode.
        if (this.mstate != 0) {
            Log.log(LogLevel.DEBUG, "AreaRAEDatalogManager", "onBLECmdFailed:" + error.getReason());
            resetIdle();
            if (this.mmode == 0) {
                notifyUiThread(new DeviceError(this.device, LogType.DATALOG, CommandType.EVENT_HEAD, this.eventIndex, error));
            } else {
                notifyUiThread(new DeviceError(this.device, LogType.DATALOG, CommandType.EVENT, this.eventIndex, error));
            }
        }
    }

    @Override
    public byte[] readFile(String localStartTime) {
        return this.fileManager.readHeaderRaw(localStartTime);
    }

    /**
     * Payload bytes start at TAIL_SIZE + 5, after the 2-byte index, the 1-byte last flag and the
     * 2-byte sequence. Each packet carries 15 non-payload bytes: dataLen 115 appends 100 bytes.
     * The bound check uses the full dataLen, not length.
     */
    private void appendPacket(byte[] data, int dataLen) {
        int length = dataLen - 15;
        if (this.mcurrentEventSize + dataLen < 1048576) {
            System.arraycopy(data, CommandFrame.TAIL_SIZE + 5, this.mcurrentEventData, this.mcurrentEventSize, length);
            this.mcurrentEventSize += length;
            this.mreceivedSize += length;
            return;
        }
        Log.log(LogLevel.ERROR, "AreaRAEDatalogManager", "memory size error");
    }

    private void updateLocalEventUploadStatusMap() {
        // The map is cleared first, so a status removed from the database does not linger. If a
        // file name appears twice in the query result, its last row wins.
        this.eventUploadStatusMap.clear();
        // Only rows for this device's serial number, the configured host address and the value "0"
        // are loaded.
        ArrayList<UploadedDeviceEvent> allUploadedEventList = this.mthorEventLogDb.queryUploadedEvents(this.device.getSerialNumber(), this.mSettings.getHostAddress(), String.valueOf(0));
        for (int i = 0; i < allUploadedEventList.size(); i++) {
            this.eventUploadStatusMap.put(allUploadedEventList.get(i).getFileName(), Integer.valueOf(allUploadedEventList.get(i).getUploadedStatus()));
        }
    }

    private void updateEventInfoAndUploadStatus() {
        // Statuses are applied synchronously. Sizes, index, start time and alarm status arrive
        // later from the task and are signalled through finishParseListener.
        stop();
        if (!this.misParsing) {
            AsyncTaskRunner.execute(new ParseFilesTask());
        }
    }

    private List<Object[]> getFileList(List<String> fileNames) {
        List<Object[]> eventList = new ArrayList();
        // Unknown ids and ids that already have a body are skipped. Example: two selected files
        // with head 200 and event sizes 1000 and 500 add 1900 to mtotalSize. A repeated id is
        // queued and counted twice.
        for (String id : fileNames) {
            LogFileInfoImpl info = this.eventMap.get(id);
            if (info != null && !info.hasBody()) {
                eventList.add(new Object[]{Short.valueOf(info.getmEventIndex()), id});
                this.mtotalSize += info.getmEventSize() + info.getmHeadSize();
            }
        }
        return eventList;
    }

    private CommandFrame getHexRequestCmd() {
        if (this.currentCommand == ProtocolManager.getInstance(this.context).getCmdByIndex(0)) {
            ProtocolManager protocolManager = ProtocolManager.getInstance(this.context);
            // State 1 is the opening status check and uses the DEFAULT_VERSION payload. In any
            // other state, such as the state-3 final check, the flags payload is used.
            if (this.mstate == 1) {
                return new CommandFrame(protocolManager.getCmdValue(), protocolManager.buildPayload(ProtocolManager.DEFAULT_VERSION), protocolManager.getCmdVer());
            }
            return new CommandFrame(protocolManager.getCmdValue(), protocolManager.buildPayload(ProtocolManager.flags), protocolManager.getCmdVer());
        } else if (this.currentCommand == CommandType.HEAD_NUM) {
            return new CommandFrame(CommandType.HEAD_NUM.getCmdValue(), null, CommandType.HEAD_NUM.getCmdVer());
        } else {
            // Payload is 4 bytes: the event index (eventIndex) followed by the packet sequence
            // (packetSeq), each 2 bytes from shortToBytes.
            if (this.currentCommand == CommandType.EVENT_HEAD) {
                byte[] payload = new byte[4];
                System.arraycopy(ByteUtils.shortToBytes(this.eventIndex), 0, payload, 0, 2);
                System.arraycopy(ByteUtils.shortToBytes(this.packetSeq), 0, payload, 2, 2);
                return new CommandFrame(CommandType.EVENT_HEAD.getCmdValue(), payload, CommandType.EVENT_HEAD.getCmdVer());
            } else if (this.currentCommand == CommandType.EVENT_SIZE) {
                return new CommandFrame(CommandType.EVENT_SIZE.getCmdValue(), ByteUtils.shortToBytes(this.eventIndex), CommandType.EVENT_SIZE.getCmdVer());
            } else if (this.currentCommand != CommandType.EVENT) {
                // Any other command yields null. sendCommand then returns false and onData drops
                // to state 0.
                return null;
            } else {
                // Body requests are checked against the count from the latest HEAD_NUM reply.
                // Example: with mheadCount 5, index 5 is refused with HEADER_OLD_ERR and nothing
                // is sent.
                if (this.eventIndex >= this.mheadCount) {
                    Log.log(LogLevel.ERROR, "AreaRAEDatalogManager", "Event index is invalid");
                    notifyUiThread(new DeviceError(this.device, LogType.DATALOG, CommandType.EVENT, this.eventIndex, ErrorCode.HEADER_OLD_ERR));
                    return null;
                }
                byte[] payload = new byte[4];
                System.arraycopy(ByteUtils.shortToBytes(this.eventIndex), 0, payload, 0, 2);
                System.arraycopy(ByteUtils.shortToBytes(this.packetSeq), 0, payload, 2, 2);
                return new CommandFrame(CommandType.EVENT.getCmdValue(), payload, CommandType.EVENT.getCmdVer());
            }
        }
    }

    /**
     * Requires eventLogList to be sorted by timeComparator already. For a missing id, binarySearch
     * returns -(insertion point) - 1; for example, rtn -3 inserts at 2. An id whose time equals an
     * existing entry's is not added. After setSortOrder, sortEventLogs() re-sorts the list.
     */
    private void insertEventLogWithOrder(String id) {
        int rtn = Collections.binarySearch(this.eventLogList, id, this.timeComparator);
        if (rtn < 0) {
            this.eventLogList.add((-rtn) - 1, id);
        }
    }

    private void updateLocalEventLogMap() {
        // Held so that awaitLock and getFileMap wait for the complete rebuild. New entries carry
        // only the id and a flag; ParseFilesTask fills in the rest later.
        synchronized (this) {
            this.eventMap.clear();
            this.eventLogList.clear();
            ArrayList<String> tempEvents = this.fileManager.listDatalogs(true);
            Iterator<String> iterator = tempEvents.iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                this.eventMap.put(id, new LogFileInfoImpl(id, true));
                insertEventLogWithOrder(id);
            }
        }
    }

    private void connectSession() {
        // Adds this object as the session listener. releaseIfIdle removes it again, but only once
        // the state is 0.
        this.mSession.addListener(this);
    }

    /**
     * The status byte at TAIL_SIZE decides the path. Status 1 is ready: go to state 2 and ask
     * for HEAD_NUM next. Status 3 reports DEVICE_NOT_READY and goes idle. Any other value goes
     * idle silently.
     */
    private void handleCheckStatus(byte[] data) {
        byte status = data[CommandFrame.TAIL_SIZE];
        if (status == (byte) 1) {
            this.mstate = 2;
            if (this.mmode == 0) {
                // In header mode, waits for any thread holding the manager's monitor to finish
                // before the header walk begins.
                awaitLock();
                this.currentCommand = CommandType.HEAD_NUM;
                return;
            }
            this.currentCommand = CommandType.HEAD_NUM;
        } else if (status == (byte) 3) {
            resetIdle();
            // The error is tagged EVENT_HEAD in both modes.
            notifyUiThread(new DeviceError(this.device, LogType.DATALOG, CommandType.EVENT_HEAD, this.eventIndex, ErrorCode.DEVICE_NOT_READY));
        } else {
            this.mstate = 0;
        }
    }

    private void handleEventBodyPacket(byte[] data, int dataLen) {
        // The 2-byte index at TAIL_SIZE and the 2-byte sequence at TAIL_SIZE + 3 must both match
        // what was requested. A packet that does not match is ignored entirely.
        if (ByteUtils.bytesToShort(data, CommandFrame.TAIL_SIZE, false) == this.eventIndex && ByteUtils.bytesToShort(data, CommandFrame.TAIL_SIZE + 3, false) == this.packetSeq) {
            appendPacket(data, dataLen);
            // Example: 950 of 1900 bytes gives 50.0. The value is capped at 100.
            float percent = (((float) this.mreceivedSize) / ((float) this.mtotalSize)) * 100.0f;
            if (percent >= 100.0f) {
                percent = 100.0f;
            }
            String progress = String.format(Locale.ENGLISH, this.context.getString(R.string.download_progress), new Object[]{Float.valueOf(percent)});
            notifyUiThread(new CmdProgressEvent(this.device, LogType.DATALOG, CommandType.EVENT, this.eventIndex, progress));
            // The byte at TAIL_SIZE + 2 equal to 1 marks the last packet of this event.
            if (data[CommandFrame.TAIL_SIZE + 2] == (byte) 1) {
                final short index = this.eventIndex;
                final String fileName = this.currentFileName;
                // Copied so the shared buffer can be refilled for the next file while the executor
                // parses this one.
                final byte[] tEventData = new byte[this.mcurrentEventSize];
                System.arraycopy(this.mcurrentEventData, 0, tEventData, 0, this.mcurrentEventSize);
                this.mThreadPoolHolder.submit(new EventTask(index, new Task() {
                    @Override
                    public void execute() {
                        AreaDatalogManager.this.parseEventData(tEventData, fileName, index);
                    }
                }));
                this.mcurrentEventSize = 0;
                // More files remain: the next one becomes current at sequence 0 with the state
                // still 2, so onData's send asks for its first packet.
                if (this.eventList.size() > 0) {
                    Object[] currentEvent = this.eventList.get(0);
                    this.currentFileName = (String) currentEvent[1];
                    this.eventIndex = ((Short) currentEvent[0]).shortValue();
                    this.packetSeq = 0;
                    this.eventList.remove(0);
                    return;
                } else if (this.mThreadPoolHolder.getThreadPool().getActiveCount() > 0) {
                    notifyUiThread(new DeviceCommand(this.device, LogType.DATALOG, CommandType.EVENT, this.eventIndex));
                    this.currentCommand = ProtocolManager.getInstance(this.context).getCmdByIndex(0);
                    this.mstate = 3;
                    return;
                } else {
                    this.currentCommand = ProtocolManager.getInstance(this.context).getCmdByIndex(0);
                    this.mstate = 3;
                    return;
                }
            }
            // The sequence advances only for an accepted packet that is not the last one.
            this.packetSeq++;
        }
    }

    private void handleEventHead(int index, byte[] data) {
        // Runs on an executor thread. Only headers that parse and pass isHeaderTypeA are stored;
        // the progress notice at the end is posted in every case.
        EventLogHeadInfo eventLogHeadInfo = AreaRaeEventHeadParser.parseHeader(data, data.length);
        if (eventLogHeadInfo != null && AreaRaeEventHeadParser.isHeaderTypeA(eventLogHeadInfo)) {
            eventLogHeadInfo.setIndex(index);
            eventLogHeadInfo.setModelNumber(this.device.getModelNumber());
            // A header already stored for the same local start time is merged into the new one
            // before both the parsed and raw forms are saved.
            EventLogHeadInfo localEvent = this.fileManager.getLogHeader(eventLogHeadInfo.getLocalStartTime());
            if (localEvent != null) {
                eventLogHeadInfo.buildHeadInfo(localEvent);
            }
            if (this.fileManager.saveHeader(eventLogHeadInfo) && this.fileManager.saveHeaderRaw(eventLogHeadInfo, data)) {
                Date currentEventStartTime = eventLogHeadInfo.getStartTime();
                int tempHeadSize = eventLogHeadInfo.getHeaderSize();
                short temEventIndex = (short) eventLogHeadInfo.getIndex();
                int tempEventSize = (int) eventLogHeadInfo.getDataSize();
                String localTime = DateUtils.formatDate(DateUtils.getDateTimePattern(), currentEventStartTime);
                LogFileInfoImpl tempLogFileInfo = this.eventMap.get(localTime);
                boolean tempHasBody = this.fileManager.hasLogBody(localTime);
                // The entry key is the start time formatted with the DateUtils pattern. The status
                // defaults to 1 when the database has no record for that key.
                int uploadStatus = 1;
                if (this.eventUploadStatusMap.containsKey(localTime)) {
                    uploadStatus = this.eventUploadStatusMap.get(localTime).intValue();
                }
                if (tempLogFileInfo == null) {
                    // The new entry and its sorted list position are added under the manager's
                    // monitor, together with the other map rebuilds.
                    synchronized (this) {
                        this.eventMap.put(localTime, new LogFileInfoImpl(localTime, tempHasBody, uploadStatus, tempHeadSize, tempEventSize, temEventIndex, currentEventStartTime));
                        insertEventLogWithOrder(localTime);
                    }
                } else {
                    tempLogFileInfo.setmHasBody(tempHasBody);
                    tempLogFileInfo.setmHeadSize(tempHeadSize);
                    tempLogFileInfo.setmEventSize(tempEventSize);
                    tempLogFileInfo.setmStartTime(currentEventStartTime);
                    tempLogFileInfo.setmEventIndex(temEventIndex);
                }
            }
        }
        // CommandInfo is posted only when this task is the only active executor thread and the
        // state is no longer 2. In every other case CommandContext is posted.
        if (this.mThreadPoolHolder.getThreadPool().getActiveCount() == 1) {
            if (this.mstate == 2) {
                notifyUiThread(new CommandContext(this.device, LogType.DATALOG, CommandType.EVENT_HEAD, index));
            } else {
                notifyUiThread(new CommandInfo(this.device, LogType.DATALOG, CommandType.EVENT_HEAD, index));
            }
        } else {
            notifyUiThread(new CommandContext(this.device, LogType.DATALOG, CommandType.EVENT_HEAD, index));
        }
    }

    private void handleEventHeadPacket(byte[] data, int dataLen) {
        if (ByteUtils.bytesToShort(data, CommandFrame.TAIL_SIZE, false) == this.eventIndex && ByteUtils.bytesToShort(data, CommandFrame.TAIL_SIZE + 3, false) == this.packetSeq) {
            appendPacket(data, dataLen);
            // Progress counts headers, not bytes. Example: eventIndex 4 of mheadCount 10 gives
            // 50.0.
            String progress = String.format(Locale.ENGLISH, this.context.getString(R.string.download_progress), new Object[]{Float.valueOf((((float) (this.eventIndex + 1)) / this.mheadCount) * 100.0f)});
            notifyUiThread(new CmdProgressEvent(this.device, LogType.DATALOG, CommandType.EVENT_HEAD, this.eventIndex, progress));
            if (data[CommandFrame.TAIL_SIZE + 2] == (byte) 1) {
                final short headIndex = this.eventIndex;
                final byte[] tEventData = new byte[this.mcurrentEventSize];
                System.arraycopy(this.mcurrentEventData, 0, tEventData, 0, this.mcurrentEventSize);
                this.mThreadPoolHolder.submit(new EventTask(headIndex, new Task() {
                    @Override
                    public void execute() {
                        AreaDatalogManager.this.handleEventHead(headIndex, tEventData);
                    }
                }));
                this.packetSeq = 0;
                // Moves on to the next header. After the last header (index mheadCount - 1), the
                // final status check follows with state 3.
                if (this.eventIndex < this.mheadCount - 1) {
                    this.eventIndex++;
                } else if (this.mThreadPoolHolder.getThreadPool().getActiveCount() > 0) {
                    notifyUiThread(new DeviceCommand(this.device, LogType.DATALOG, CommandType.EVENT_HEAD, this.eventIndex));
                    this.currentCommand = ProtocolManager.getInstance(this.context).getCmdByIndex(0);
                    this.mstate = 3;
                } else {
                    notifyUiThread(new CommandInfo(this.device, LogType.DATALOG, CommandType.EVENT_HEAD, headIndex));
                    this.currentCommand = ProtocolManager.getInstance(this.context).getCmdByIndex(0);
                    this.mstate = 3;
                }
                // Cleared only after a header completes. Partial packets of the current header
                // stay in the buffer.
                this.mcurrentEventSize = 0;
                return;
            }
            this.packetSeq++;
        }
    }

    /**
     * The header count is the 2-byte value at TAIL_SIZE. Mode 0 restarts at header 0. Mode 1
     * keeps the index and sequence that startBodyDownload set for the first queued file.
     */
    private void handleEventCount(byte[] data) {
        // A count of 0 still starts the walk at index 0 in header mode.
        this.mheadCount = ByteUtils.bytesToShort(data, CommandFrame.TAIL_SIZE, false);
        this.mstate = 2;
        if (this.mmode == 0) {
            this.currentCommand = CommandType.EVENT_HEAD;
            this.packetSeq = 0;
            this.eventIndex = 0;
            return;
        }
        this.currentCommand = CommandType.EVENT;
    }

    /**
     * Runs on an executor thread. An unparsable body gives DATA_PARSE_ERR. An unknown or invalid
     * start time gives HEADER_OLD_ERR and disconnect(). Success marks the body
     * present and records upload status 1 in the map, the status map and the database.
     */
    private void parseEventData(byte[] eventData, String fileName, int index) {
        EventLogHeadInfo eventLogHeadInfo = AreaRaeEventHeadParser.parseHeader(eventData, eventData.length);
        // Every outcome posts exactly one notice. Only the unknown-key, wrong-type and
        // name-mismatch branches also call disconnect.
        if (eventLogHeadInfo == null) {
            notifyUiThread(new DeviceError(this.device, LogType.DATALOG, CommandType.EVENT, index, ErrorCode.DATA_PARSE_ERR));
        } else if (this.eventMap.get(eventLogHeadInfo.getLocalStartTime()) == null) {
            notifyUiThread(new DeviceError(this.device, LogType.DATALOG, CommandType.EVENT, index, ErrorCode.HEADER_OLD_ERR));
            disconnect();
        } else if (AreaRaeEventHeadParser.isHeaderTypeA(eventLogHeadInfo)) {
            // The entry is found by the start time parsed from the body itself, which may differ
            // from the requested file name.
            this.eventMap.get(eventLogHeadInfo.getLocalStartTime()).setmHasBody(true);
            AreaEventData eventBody = AreaEventData.parseEventData(eventLogHeadInfo, eventData);
            eventBody.parseEventAlarmStatus(eventLogHeadInfo);
            this.eventMap.get(eventLogHeadInfo.getLocalStartTime()).setmAlarmStatus(eventBody.getAlarmStatus());
            this.eventMap.get(eventLogHeadInfo.getLocalStartTime()).setUploadStatus(1);
            this.eventUploadStatusMap.put(String.valueOf(eventLogHeadInfo.getLocalStartTime()), Integer.valueOf(1));
            LogFileInfoImpl logFileUpStatus = this.eventMap.get(eventLogHeadInfo.getLocalStartTime());
            // The stored row uses the entry's file name, status "1", the value "0" and the
            // configured host address.
            this.mthorEventLogDb.insertUploadedEvent(new UploadedDeviceEvent(this.device.getSerialNumber(), logFileUpStatus.getFileName(), String.valueOf(1), String.valueOf(0), this.mSettings.getHostAddress()));
            eventLogHeadInfo.setModelNumber(this.device.getModelNumber());
            eventLogHeadInfo.buildHeadInfo(eventBody);
            if (this.fileManager.saveBody(eventLogHeadInfo, eventBody)) {
                // The map, status map and database are already updated by this point. A start time
                // that differs from the requested name then only changes the notice and
                // disconnects.
                if (!fileName.equals(eventLogHeadInfo.getLocalStartTime())) {
                    notifyUiThread(new DeviceError(this.device, LogType.DATALOG, CommandType.EVENT, index, ErrorCode.HEADER_OLD_ERR));
                    disconnect();
                } else if (this.mstate == 2) {
                    notifyUiThread(new CommandContext(this.device, LogType.DATALOG, CommandType.EVENT, index));
                } else {
                    notifyUiThread(new CommandInfo(this.device, LogType.DATALOG, CommandType.EVENT, index));
                }
            } else {
                notifyUiThread(new DeviceError(this.device, LogType.DATALOG, CommandType.EVENT, index, ErrorCode.FILE_SAVE_ERR));
            }
        } else {
            notifyUiThread(new DeviceError(this.device, LogType.DATALOG, CommandType.EVENT, index, ErrorCode.HEADER_OLD_ERR));
            disconnect();
        }
    }

    private void handleEvent(byte[] data, int dataLen) {
        // The reply is read according to the command that was last sent, not according to its
        // content.
        if (this.currentCommand == CommandType.HEAD_NUM) {
            handleEventCount(data);
            if (this.mmode == 0) {
                // In header mode, the index is refreshed from disk right after the count arrives,
                // before any header packet.
                refreshLocalEventLogMap();
            }
        } else if (this.currentCommand == CommandType.EVENT_HEAD) {
            handleEventHeadPacket(data, dataLen);
        } else if (this.currentCommand == CommandType.EVENT) {
            handleEventBodyPacket(data, dataLen);
        }
    }

    private void refreshLocalEventLogMap() {
        synchronized (this) {
            // Existing info objects are reused, so details already parsed survive the refresh. Ids
            // no longer on disk are dropped.
            Map tempEventMap = new HashMap();
            ArrayList<String> tempEvents = this.fileManager.listDatalogs(true);
            this.eventLogList.clear();
            Iterator<String> iterator = tempEvents.iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                LogFileInfoImpl info = this.eventMap.get(id);
                tempEventMap.put(id, info != null ? info : new LogFileInfoImpl(id, true));
                insertEventLogWithOrder(id);
            }
            // The map is swapped in place, so references handed out by getDataMap and getFileMap
            // see the new contents.
            this.eventMap.clear();
            this.eventMap.putAll(tempEventMap);
        }
    }

    private void resetIdle() {
        Log.log(LogLevel.DEBUG, "AreaRAEDatalogManager", "resetIdle");
        // The listener is not removed here. The message to MainHandler does that later on the main
        // thread.
        this.mstate = 0;
        this.mcurrentEventSize = 0;
        this.mHandler.sendEmptyMessage(5);
    }

    private void notifyUiThread(Object info) {
        // Posts rather than calls directly, so AppManager always receives results on the handler's
        // thread, whether they come from the session callback or from executor threads.
        this.mtoUiHandler.post(new NotifyTask(info));
    }

    private void releaseIfIdle() {
        // Keeps the listener while any transfer state is active.
        if (this.mstate == 0) {
            this.mSession.removeListener(this);
        }
    }

    private boolean sendCommand() {
        // A null frame returns false without touching the session. Otherwise the session's send
        // result is returned.
        CommandFrame commandPacket = getHexRequestCmd();
        if (commandPacket == null) {
            return false;
        }
        return this.mSession.sendRequest(commandPacket, true);
    }

    @Override
    public void registerOnFinishParseFileManager(DeviceDataSource.FinishParseListener listener) {
        // unregisterOnFinishParseFileManager() clears this listener again.
        this.finishParseListener = listener;
    }
}
