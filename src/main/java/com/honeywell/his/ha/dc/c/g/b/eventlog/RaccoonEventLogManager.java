/*
 * Runs an event-log download as a state machine on mode. startDownload registers this object as
 * the connector's data listener and sends the open frame. Each reply that reaches onData moves
 * mode forward and sends the next frame from buildCommand, and the close reply or an error returns
 * to idle. Read replies go to dataReader until it reports GET_SUCCESS; the assembled bytes are
 * then parsed, saved, exported as CSV and mailed by EventLogUploadTask. Events go to AppManager
 * through postToMainThread, and stateHandler releases the listener once mode is 0 again.
 */
package com.honeywell.his.ha.dc.c.g.b.eventlog;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.device.raccoon.DcOpenCloseCommand;
import com.honeywell.his.ha.dc.device.raccoon.EventLogDownloader;
import com.honeywell.his.ha.dc.device.raccoon.DeviceCommand;
import com.honeywell.his.ha.dc.c.d.n.event.CommandInfo;
import com.honeywell.his.ha.dc.c.d.n.event.CmdProgressEvent;
import com.honeywell.his.ha.dc.c.d.n.event.CmdTarget;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.eventlog2.EventLog;
import com.honeywell.his.ha.dc.eventlog2.EventLogManager;
import com.honeywell.his.ha.dc.files.EmailSender;
import com.honeywell.his.ha.dc.config.title.LogFileManager;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.sensor.model.LogType;
import com.honeywell.his.ha.dc.sensor.model.UploadedDeviceEvent;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.database.UploadedDeviceEventDao;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceTask;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.TaskRunner;
import com.honeywell.his.ha.dc.util.TaskExecutorFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class RaccoonEventLogManager implements EventLogManager, DeviceConnector.DataListener {
    private Context                 context;
    private DeviceConnector connector;
    private BaseDevice             device;
    private LogFileManager logFileManager;
    private CommunicationPreferences config;
    /**
     * Bound to the main looper, so postToMainThread delivers events on the UI thread whichever
     * thread calls it.
     */
    private Handler                 handler = new Handler(Looper.getMainLooper());

    private UploadedDeviceEventDao     database;
    private int                        state = 1;
    private DcOpenCloseCommand openCloseCommand = new DcOpenCloseCommand();
    private EventLogDownloader dataReader = new EventLogDownloader();
    // 0 idle, 1 open, 3 download, 4 close
    private int                      mode;

    /**
     * Maps an uploaded file name to its upload status; loadRecordIds fills it.
     */
    private HashMap<String, Integer> recordIds = new HashMap<String, Integer>();

    /**
     * Parsing mode skips the controller lookup; without a controller every collaborator stays null
     * and startDownload returns false.
     */
    public RaccoonEventLogManager(Context context, BaseDevice device, boolean parsingMode) {
        new ArrayList<>();
        new ArrayList<>();
        mode = 0;
        this.context = context;
        this.device = device;
        if (parsingMode) {
            logFileManager = new LogFileManager(context, device, 2);
            database = new UploadedDeviceEventDao(this.context);
            config = CommunicationPreferences.getInstance(this.context);
            loadRecordIds();
        } else {
            connector = DeviceManager.getInstance(context).getController(device);
            if (connector != null) {
                logFileManager = new LogFileManager(this.context, this.device, 2);
                database = new UploadedDeviceEventDao(this.context);
                config = CommunicationPreferences.getInstance(this.context);
                TaskExecutorFactory.getExecutor();
                loadRecordIds();
            }
        }
    }

    /**
     * Rebuilds recordIds from database rows matching this device's serial number, the configured
     * host address and type value 3. If a file name appears twice, the later row's status wins. It
     * needs database and config, so both constructor branches set those first.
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
     * Maps mode to the next frame: 1 builds the open frame, 3 asks dataReader for the next read
     * frame and 4 builds the close frame. Mode 0 or any other value gives null, which sendCommand
     * reports as false.
     */
    private CommandFrame buildCommand() {
        CommandFrame result = null;
        switch (mode) {
            case 1:
                result = openCloseCommand.buildFrame(true);
                break;
            case 3:
                result = dataReader.buildFrame(true);
                break;
            case 4:
                result = openCloseCommand.buildFrame(false);
                break;
        }
        return result;
    }

    private void handleStatus(int status) {
        // the status code is an ASCII digit
        char code = (char) status;
        // '1' means ready: switch to download and reset dataReader so the new transfer starts
        // fresh.
        if (code == '1') {
            mode = 3;
            dataReader.reset();
        } else if (code == '3') {
            resetState();
            DeviceError e = new DeviceError(device, LogType.DATALOG, DeviceCommand.DC_OPEN, 0, DeviceError.ErrorCode.DEVICE_NOT_READY);
            postToMainThread(e);
        } else {
            // Any other code only sets idle, so the caller's sendCommand finds no frame.
            mode = 0;
        }
    }

    /**
     * Feeds each read reply to dataReader. On GET_SUCCESS, mode 4 makes the caller's next
     * sendCommand send the close frame while the upload task starts separately. Otherwise a
     * progress string is posted and the next read is requested.
     */
    private void handleDownloadData(byte[] data) {
        if (dataReader.parseResponse(data) == SensorState.GET_SUCCESS) {
            mode = 4;
            postToMainThread(new com.honeywell.his.ha.dc.c.d.n.event.DeviceCommand(device, LogType.DATALOG, com.honeywell.his.ha.dc.protocol.command.DeviceCommand.EVENT, 0));
            TaskRunner.execute(new EventLogUploadTask());
        } else {
            float progress = dataReader.getProgress();
            // Locale.ENGLISH keeps a dot as the decimal separator; e.g. progress 0.4567 becomes
            // "45.67%".
            String strProgress = String.format(Locale.ENGLISH, "%.2f", Float.valueOf(progress * 100.0F)) + "%";
            postToMainThread(new CmdProgressEvent(device, LogType.DATALOG, DeviceCommand.DOWNLOAD_DATA_LOG, 0, strProgress));
        }
    }

    private EventLogData parseEventData(byte[] data) {
        return EventLogParser.Companion.parse(data, device.getModelName());
    }

    /**
     * Turns the finished download into stored files: it parses the reader's bytes, replaces and
     * saves the log, exports a CSV and mails it.
     */
    private class EventLogUploadTask extends WebServiceTask<Object, Object, String> {
        @Override
        protected String request(Object... params) {
            byte[] payload = dataReader.getData();

            EventLogData eventLogs = parseEventData(payload);

                // The && means saveEventLog runs only if replaceEventLog succeeded. If either
                // fails, onError is called with the localized read-failure message and nothing is
                // exported.
                if (logFileManager.replaceEventLog(eventLogs) && logFileManager.saveEventLog(eventLogs)) {
                    // Exporting comes first so findExportedCsvPath has a CSV to return for the
                    // mail.
                    logFileManager.exportEventLogs();
                    EmailSender.sendFileWithTitle(context, logFileManager.findExportedCsvPath(), buildFileName());
                    postToMainThread(new CommandInfo(device, LogType.EVENT_LOG, DeviceCommand.DOWNLOAD_EVENT_LOG, 0));
                } else {
                    this.onError(new RuntimeException(context.getString(R.string.event_log_read_failed)));
                }

            // The result is always null; the outcome is reported only through the posted events.
            return null;
        }

        /**
         * The time part includes seconds, so two downloads a second apart get different titles.
         */
        private String buildFileName() {
            String time = DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
            // format : Event-Log - deviceClass - serialNumber - time
            return "Event-Log-" + device.getDeviceClass().getValue() + "-" + device.getSerialNumber() + "-" + time;
        }

        @Override
        protected void onSuccess(String result) {
            CommandInfo event = new CommandInfo(device, LogType.DATALOG, DeviceCommand.DOWNLOAD_DATA_LOG, 0);
            AppManager.getInstance(context).post(event);
        }

        @Override
        protected void onError(Exception e) {
            // Posts through AppManager directly, not postToMainThread, so it runs on whichever
            // thread calls it, including request's.
            DeviceError error = new DeviceError(device, LogType.DATALOG, DeviceCommand.DOWNLOAD_DATA_LOG, 0, DeviceError.ErrorCode.DATA_PARSE_ERR);
            AppManager.getInstance(context).post(error);
        }
    }

    private void registerListener() {
        this.connector.addListener(this);
    }

    /**
     * Sets idle at once but queues listener removal on stateHandler instead of removing it here.
     */
    private void resetState() {
        Log.print(Log.LogLevel.DEBUG, "RaccoonEventLogManager", "resetIdle");
        mode = 0;
        stateHandler.sendEmptyMessage(5);
    }

    private void postToMainThread(final Object event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(context).post(event);
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the manager; only
     * message 5 is acted on.
     */
    private Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 5)
                releaseListenerIfIdle();
        }
    };

    /**
     * Rechecks mode when the message arrives, so a download started after resetState keeps its
     * listener.
     */
    private void releaseListenerIfIdle() {
        if (mode == 0) {
            this.connector.removeListener(this);
        }
    }

    /**
     * Returns false both when mode has no frame and when the connector refuses the request;
     * callers treat either case as the end of the exchange.
     */
    private boolean sendCommand() {
        CommandFrame currentCmd = buildCommand();
        if (currentCmd != null) {
            return this.connector.sendRequest(currentCmd, true);
        }
        return false;
    }

    @Override
    public BaseDevice getDevice() {
        return this.device;
    }

    @Override
    public boolean startDownload() {
        // Returns false with no side effects if a download is already running or no connector was
        // found.
        if (this.connector != null && mode == 0) {
            registerListener();
            mode = 1;
            if (sendCommand()) {
                postToMainThread(new CmdTarget(device, LogType.EVENT_LOG, DeviceCommand.DOWNLOAD_EVENT_LOG, 0));
                return true;
            } else {
                // A refused open frame undoes the registration so no listener is left behind.
                mode = 0;
                releaseListenerIfIdle();
            }
        }
        return false;
    }

    @Override
    public EventLog getEventLog() {
        return logFileManager.getSession();
    }

    @Override
    public void onData(byte[] data, int length) {
        // Replies in modes 1 and 4 carry an open/close status, and replies in mode 3 carry log
        // data. In modes 1 and 3 the next frame goes out at once. A failed send there sets mode 0
        // directly, without resetState.
        switch (mode) {
            case 1:
                openCloseCommand.parseResponse(data);
                handleStatus(openCloseCommand.getStatusCode());
                if (!sendCommand()) {
                    mode = 0;
                }
                break;
            case 3:
                handleDownloadData(data);
                if (!sendCommand()) {
                    mode = 0;
                }
                break;
            case 4:
                openCloseCommand.parseResponse(data);
                handleStatus(openCloseCommand.getStatusCode());
                // resetState runs whatever the close status was, so even a '1' that set mode 3
                // ends at idle.
                resetState();
                break;
        }
    }

    @Override
    public void onError(DeviceError.ErrorCode code) {
        Log.print(Log.LogLevel.DEBUG, "RaccoonEventLogManager", "onBLECmdFailed");
        // Errors while idle are only logged. During a download they reset the state and are
        // forwarded as a DeviceError.
        if (mode != 0) {
            Log.print(Log.LogLevel.DEBUG, "RaccoonEventLogManager", "onBLECmdFailed:" + code.getReason());
            resetState();
            DeviceError e = new DeviceError(device, LogType.EVENT_LOG,
                    DeviceCommand.DOWNLOAD_EVENT_LOG, 0, code);
            postToMainThread(e);
        }
    }

    @Override
    public void registerOnFinishParseFileManager(EventLogManager.FinishParseListener freeMemoryListener) {

    }
}
