/*
 * Drives a data-log download from a connected device as a small state machine kept in state.
 * startDownload moves to PARSING and sends the open frame. Each reply reaching onData is parsed
 * for the current state and answered with the frame selectFrame picks for the next state; onError
 * or a failed send drops back to IDLE. After the downloader reports GET_SUCCESS, a DownloadTask
 * run by TaskExecutor parses the collected bytes, exports them as CSV through a fresh
 * LogFileManager and emails the file. Progress, completion and errors reach the app as events
 * posted on the main thread.
 */
package com.honeywell.his.ha.dc.c.c.c.eventlog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.util.TaskExecutorFactory;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.TaskExecutor;
import com.honeywell.his.ha.dc.files.EmailSender;
import com.honeywell.his.ha.dc.files.device.DeviceAccess;
import com.honeywell.his.ha.dc.config.title.LogFileManager;
import com.honeywell.his.ha.dc.sensor.model.LogType;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.sensor.model.UploadedDeviceEvent;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.c.d.n.event.CmdProgressEvent;
import com.honeywell.his.ha.dc.c.d.n.event.CmdTarget;
import com.honeywell.his.ha.dc.c.d.n.event.CommandInfo;
import com.honeywell.his.ha.dc.device.raccoon.DcOpenCloseCommand;
import com.honeywell.his.ha.dc.device.raccoon.DeviceCommand;
import com.honeywell.his.ha.dc.device.raccoon.LogDataDownloader;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.c.c.datalog.LogFileInfo;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.status.DatalogFile;
import com.honeywell.his.ha.dc.status.RecordParser;
import com.honeywell.his.ha.dc.device.data.factory.DeviceDataSource;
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

/**
 * Runs one log session over connector. startDownload sends the open frame, and a status '1' reply
 * starts the chunked download. GET_SUCCESS hands the bytes to DownloadTask and sends the close
 * frame. Each reply in onData triggers the next frame.
 */
public class RaccoonEventLogManager implements DeviceDataSource, DeviceConnector.DataListener {
    /**
     * Collects the chunked log bytes. It is reset when the open reply reports '1' and is read by
     * DownloadTask after GET_SUCCESS.
     */
    private LogDataDownloader fileDownloader = new LogDataDownloader();
    private DcOpenCloseCommand openCloseCommand = new DcOpenCloseCommand();
    private Context context;

    /**
     * Holds one of the STATE_ constants. Every reply handler branches on it, so it must be set
     * before the frame for that state is sent.
     */
    private int state = 0;

    private String deviceLogName;

    private List<String> eventLogList = new ArrayList<String>();
    /**
     * This stays 0 in this class; it only tags the error and completion events.
     */
    private short logIndex = 0;
    private BaseDevice device;
    private static final int STATE_IDLE = 0;

    private static final int STATE_PARSING = 1;
    private static final int STATE_DOWNLOADING = 2;
    private static final int STATE_DOWNLOADED = 3;

    private DeviceConnector connector;
    private UploadedDeviceEventDao logDatabase;
    private CommunicationPreferences dataStore;
    /**
     * Maps each file name to its uploaded status and is filled by loadEventLogIndex; a later
     * duplicate name overwrites an earlier one.
     */
    private HashMap<String, Integer> eventLogIndexMap = new HashMap<String, Integer>();
    /**
     * This handler is bound to the main looper, so postEvent delivers events on the UI thread
     * whatever thread onData runs on.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    // 1 sorts newest first, -1 oldest first
    private int sortOrder = 1;
    private long sessionToken;

    /**
     * logDatabase and dataStore are created only when isBind is set or a controller exists;
     * otherwise both stay null. connector stays null whenever isBind is set.
     */
    public RaccoonEventLogManager(Context context, BaseDevice device, boolean isBind) {
        new ArrayList<String>();
        this.context = context;
        this.device = device;
        if (isBind) {
            logDatabase = new UploadedDeviceEventDao(context);
            dataStore = CommunicationPreferences.getInstance(context);
            loadEventLogIndex();
        } else {
            // A null controller leaves connector, logDatabase and dataStore null and skips loading
            // the index.
            connector = DeviceManager.getInstance(context).getController(device);
            if (connector != null) {
                logDatabase = new UploadedDeviceEventDao(context);
                dataStore = CommunicationPreferences.getInstance(context);
                TaskExecutorFactory.init();
                loadEventLogIndex();
            }
        }
        getFileMap();

    }

    @Override
    public BaseDevice getDeviceInfo() {
        return device;
    }

    /**
     * Maps the current state to the next frame: the open frame in PARSING, the next download
     * request in DOWNLOADING and the close frame in DOWNLOADED. In IDLE it returns null, which
     * makes trySendCommand return false.
     */
    private CommandFrame selectFrame() {
        CommandFrame frame = null;
        switch (state) {
            case STATE_PARSING:
                frame = openCloseCommand.buildFrame(true);
                break;
            case STATE_DOWNLOADING:
                return fileDownloader.buildFrame(true);
            case STATE_DOWNLOADED:
                return openCloseCommand.buildFrame(false);
        }
        return frame;
    }

    /**
     * Only '1' advances to DOWNLOADING and clears the downloader, so the transfer starts from the
     * beginning; '3' and every other status leave the state IDLE.
     */
    private void handleStatusChar(int code) {
        switch ((char) code) {
            case '1':
                state = STATE_DOWNLOADING;
                fileDownloader.reset();
                break;
            case '3':
                // The listener is not removed here: removal happens later, when idleHandler's
                // looper processes the queued message.
                resetIdle();
                postEvent(new DeviceError(device, LogType.DATALOG, DeviceCommand.DC_OPEN, logIndex, DeviceError.ErrorCode.DEVICE_NOT_READY));

                return;
            default:
                state = STATE_IDLE;
                break;
        }
    }

    @Override
    public void onData(byte[] data, int length) {
        switch (state) {
            case STATE_PARSING:
                openCloseCommand.parseResponse(data);
                handleStatusChar(openCloseCommand.getStatusCode());
                // This runs after handleStatusChar so that the frame matches the new state. After
                // any status other than '1' no frame exists and SEND_CMD_ERROR is posted.
                if (trySendCommand()) {
                    postEvent(new CmdTarget(device, LogType.DATALOG, DeviceCommand.DOWNLOAD_DATA_LOG, 0));
                } else {
                    postEvent(new DeviceError(device, LogType.DATALOG, DeviceCommand.DOWNLOAD_DATA_LOG, 0,
                            DeviceError.ErrorCode.SEND_CMD_ERROR));
                }
                break;
            case STATE_DOWNLOADING:
                // Each download reply either completes the file or only reports progress; both
                // paths then ask for the next frame at the end of this case.
                if (fileDownloader.parseResponse(data) == SensorState.GET_SUCCESS) {
                    // The state is switched before the trySendCommand call below so that the close
                    // frame is sent instead of another download request.
                    state = STATE_DOWNLOADED;
                    postEvent(new com.honeywell.his.ha.dc.c.d.n.event.DeviceCommand(
                            device, LogType.DATALOG, DeviceCommand.DOWNLOAD_DATA_LOG, logIndex));

                    sessionToken = (long) Math.random();
                    // Parsing and export of the downloaded bytes are handed to the task while the
                    // close exchange continues here.
                    TaskExecutor.execute(new DownloadTask());

                } else {
                    // Progress is a fraction, so 0.4567 formats as "45.67%"; Locale.ENGLISH keeps
                    // the decimal point the same whatever the device language.
                    float progress = fileDownloader.getProgress();
                    String value = String.format(Locale.ENGLISH,
                            "%.2f", progress * 100) + "%";
                    postEvent(new CmdProgressEvent(device, LogType.DATALOG, DeviceCommand.DOWNLOAD_DATA_LOG, 0,
                            value));
                }
                trySendCommand();
                break;
            case STATE_DOWNLOADED:
                // This branch handles the reply to the close frame.
                notifyIdle();
                break;

        }
    }

    @Override
    public LogHeader getFile(String deviceModel) {
        return null;
    }

    /**
     * Removes the listener only while IDLE; registerListener adds it when a session starts.
     */
    private void notifyIdle() {
        // Because of this guard, a call while a session is active does nothing; the listener stays
        // registered until the state is IDLE.
        if (state == STATE_IDLE) {

            connector.removeListener(this);
        }
    }

    private void registerListener() {
        connector.addListener(this);
    }

    /**
     * Returns false both when there is no frame to send and when the connector rejects the
     * request.
     */
    private boolean trySendCommand() {
        CommandFrame frame = selectFrame();
        if (frame != null) {
            return connector.sendRequest(frame, true);
        }
        return false;
    }

    /**
     * Only the data and the device model feed the parser.
     */
    private DatalogFile buildLogData(byte[] data, long current) {

        return RecordParser.parseRecords(data,device.getModelName());
    }

    private void resetIdle() {
        Log.log(Log.LogLevel.DEBUG, "RaccoonEventLogManager","resetIdle");
        state = STATE_IDLE;
        // The message reaches idleHandler, which calls notifyIdle when its looper gets to it.
        idleHandler.sendEmptyMessage(STEP_IDLE);
    }

    private static final int STEP_IDLE = 5;

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs this
     * manager, so construction needs a thread that has a Looper.
     */
    private Handler idleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == STEP_IDLE) {
                notifyIdle();
            }
        }
    };

    private void postEvent(final Object event) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                AppManager.getInstance(context).post(event);
            }
        });
    }

    @Override
    public Map<String, ? extends LogFileInfo> getDataMap() {
        // Returns a new empty map on each call.
        return new HashMap<>();
    }

    @Override
    public void registerOnFinishParseFileManager(DeviceDataSource.FinishParseListener finishParseListener) {

    }

    @Override
    public void onError(DeviceError.ErrorCode errorCode) {
        Log.log(Log.LogLevel.DEBUG, "RaccoonEventLogManager","onBLECmdFailed");
        // Errors that arrive while IDLE are ignored, so a failure after a session has ended posts
        // nothing.
        if (state != STATE_IDLE) {
            Log.log(Log.LogLevel.DEBUG, "RaccoonEventLogManager","onBLECmdFailed:" + errorCode.getReason());
            resetIdle();
            postEvent(new DeviceError(device, LogType.DATALOG, DeviceCommand.DOWNLOAD_DATA_LOG, logIndex, errorCode));
        }
    }

    private void loadEventLogIndex() {
        eventLogIndexMap.clear();
        // Only rows matching this device's serial number and the stored host address are loaded.
        ArrayList<UploadedDeviceEvent> eventList = logDatabase.queryUploadedEvents(device.getSerialNumber(),
                dataStore.getHostAddress(), String.valueOf(0));
        for (int i = 0; i < eventList.size(); i++) {
            eventLogIndexMap.put(eventList.get(i).getFileName(), Integer.valueOf(eventList.get(i).getUploadedStatus()));
        }
    }

    /**
     * The callbacks post their events directly rather than through postEvent, so they run on
     * whatever thread WebServiceTask invokes them.
     */
    private class DownloadTask extends WebServiceTask<Object, Object, String> {

        @Override
        protected void onSuccess(String result) {
            CommandInfo cmdInfo = new CommandInfo(device, LogType.DATALOG, DeviceCommand.DOWNLOAD_DATA_LOG, 0);
            AppManager.getInstance(context).post(cmdInfo);
        }

        @Override
        protected void onError(Exception e) {
            DeviceError cmdErr = new DeviceError(device, LogType.DATALOG, DeviceCommand.DOWNLOAD_DATA_LOG,
                    0, DeviceError.ErrorCode.DATA_PARSE_ERR);
            AppManager.getInstance(context).post(cmdErr);
        }

        @Override
        protected String request(Object... args) {
            // Runs inside the task: the downloaded bytes are parsed into records, placed into a
            // new manager, exported, and emailed under the name getFileName builds at that moment.
            DatalogFile result = buildLogData(fileDownloader.getData(), sessionToken);
            // getFileManager always returns a new LogFileManager, so this cast holds and each run
            // gets its own instance.
            LogFileManager manager = (LogFileManager) getFileManager();

            manager.replaceDataLog(result);
            manager.exportCsv(null, 5);
            EmailSender.sendFileWithTitle(context, manager.findExportedCsvPath(), getFileName());
            return null;
        }
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public String getCurrentFileName() {
        return deviceLogName;
    }

    @Override
    public List<String> getEventLogList() {
        return eventLogList;
    }

    @Override
    public void disconnect() {
        // connector is null when isBind is set or no controller was found, which is why it is
        // checked here.
        if (connector != null) {
            connector.disconnect();
        }
        state = STATE_IDLE;
    }

    @Override
    public DeviceAccess getFileManager() {
        return new LogFileManager(context, device, 0);
    }

    @Override
    public Map<String, ? extends LogFileInfo> getFileMap() {
        return new HashMap<>();
    }

    @Override
    public boolean startBodyDownload(List<String> list) {
        return false;
    }

    @Override
    public byte[] readFile(String str) {
        return null;
    }

    @Override
    public void unregisterOnFinishParseFileManager() {

    }

    @Override
    public boolean startDownload() {
        // The state must be PARSING and the listener registered before the open frame goes out;
        // otherwise the first reply would be handled as IDLE or missed.
        state = STATE_PARSING;
        registerListener();
        boolean status = trySendCommand();
        if (!status) {
            // resetIdle only queues a removal, but the notifyIdle call right after removes the
            // listener at once because the state is already IDLE.
            resetIdle();
            notifyIdle();
        }
        return status;

    }

    @Override
    public void setSortOrder(int i) {
        sortOrder = i;
    }

    @Override
    public void stop() {


    }

    @Override
    public void sortEventLogs() {

        // Sorts the list in place; every entry must parse with the comparator's pattern.
        Collections.sort(eventLogList, timestampComparator);

    }

    Comparator<String> timestampComparator = new Comparator<String>() {
        @Override
        public int compare(String ts1, String ts2) {
            // A sortOrder of -1 gives oldest first; any other value, not only 1, gives newest
            // first. Example: with 1, a later time1 returns -1, so it sorts ahead.
            Date date1 = DateUtils.parse("HH:mm:ss MMM dd yyyy", ts1);
            long time2 = DateUtils.parse("HH:mm:ss MMM dd yyyy", ts2).getTime();
            long time1 = date1.getTime();
            if (sortOrder == -1) {
                if (time1 > time2) {
                    return 1;
                } else if (time1 < time2) {
                    return -1;
                }
                return 0;
            } else {
                if (time1 > time2) {
                    return -1;
                } else if (time1 < time2) {
                    return 1;
                }
                return 0;
            }
        }
    };

    @Override
    public String getFileName() {
        String currentTime = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
        // Yields Data-Log-<class value>-<serial>-<yyyy-MM-dd HH:mm:ss>, so each call reflects the
        // current time.
        return "Data-Log-" + device.getDeviceClass().getValue() + "-" + device.getSerialNumber() + "-" + currentTime;
    }
}
