/*
 * Reads event logs from an instrument over a device connector and keeps an in-memory index of the
 * logs held by a local store. onData is the one entry point for replies: workState decides whether
 * a reply is a control status or a data response, each handler sets the next command, and
 * sendCurrentCommand builds and sends it, so each handled reply leads to the next request until
 * the closing control command returns the state to idle. Each finished header or body buffer is
 * copied and handed to a task executor, whose tasks parse and save it and update the shared
 * eventInfos map. Progress, completion and errors go to the app event bus through a handler, and a
 * background task fills sizes and alarm status from stored headers.
 */
package com.honeywell.his.ha.dc.c.c.c.decode;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.util.EventTask;
import com.honeywell.his.ha.dc.util.TaskExecutor;
import com.honeywell.his.ha.dc.util.TaskExecutorFactory;
import com.honeywell.his.ha.dc.util.AsyncTaskRunner;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.sensor.model.LogType;
import com.honeywell.his.ha.dc.sensor.model.UploadedDeviceEvent;
import com.honeywell.his.ha.dc.c.b.b.d.datalog.DataLogFileManager;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.c.d.n.event.CmdProgressEvent;
import com.honeywell.his.ha.dc.c.d.n.event.CmdTarget;
import com.honeywell.his.ha.dc.c.d.n.event.CommandContext;
import com.honeywell.his.ha.dc.c.d.n.event.CommandInfo;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceCommand;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.datalog.model.EventLogFileInfo;
import com.honeywell.his.ha.dc.datalog.model.EventLogHeadInfo;
import com.honeywell.his.ha.dc.datalog.model.LamEventLog;
import com.honeywell.his.ha.dc.datalog.model.MicroRaeEventHeadParser;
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
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads event datalogs from a device in two phases. startDownload reads the event count and every
 * header; startBodyDownload then reads the bodies of chosen events. Both phases open and close with the
 * control command and keep file infos keyed by the start-time file name.
 */
public class MicroRaeDatalogManager implements DeviceDataSource, DeviceConnector.DataListener {

    /**
     * Used for protocol lookups, string resources and the app event bus.
     */
    private Context context;
    private BaseDevice device;
    /**
     * Store for parsed headers, raw headers and bodies; its session list is what eventInfos and
     * eventNames are rebuilt from.
     */
    private DataLogFileManager dataLogStore;
    /**
     * Null in offline mode or when the device manager has no controller for this device; both
     * start methods check it before sending.
     */
    private DeviceConnector commandSender;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds this
     * object; postToListener depends on it.
     */
    private Handler handler = new Handler();
    /**
     * Told when the refresh task ends, whether it succeeded or failed.
     */
    private FinishParseListener finishListener;
    /**
     * Compared by identity with the protocol constants; it picks both the frame that buildCommand
     * sends and how dispatchResponse reads the next reply.
     */
    private Command command;
    // -1 sorts ascending, any other value descending.
    private int sortOrder = 1;

    /**
     * queued events to read: { event index, file name }
     */
    private List<Object[]> pendingEvents = new ArrayList<>();
    /**
     * log文件摘要
     */
    private Map<String, EventLogFileInfo> eventInfos = new ConcurrentHashMap<>();

    /**
     * sorted file names
     */
    private List<String> eventNames = new ArrayList<>();
    /**
     * Name of the event whose body is being read; it is captured when the last packet arrives so
     * the save task can compare it with the body it parsed.
     */
    private String currentFileName;
    /**
     * Holds the upload status records keyed by serial number, host address and file name.
     */
    private UploadedDeviceEventDao database;
    /**
     * Supplies the host address used in every upload status query and record.
     */
    private CommunicationPreferences recordStore;
    /**
     * Null when offline or without a connector; header and body parsing run on it, away from the
     * reply callback.
     */
    private TaskExecutor taskQueue;

    /**
     * Collects the payload of the current event across packets; 1 MiB, and a chunk that would not
     * fit is logged and not copied.
     */
    private byte[] dataBuffer = new byte[1024 * 1024];
    /**
     * Makes only the first getFileMap call load the index from the store.
     */
    private boolean initialized = false;
    /**
     * 0 for the header phase started by startDownload, 1 for the body phase started by
     * startBodyDownload; it picks the command after HEAD_NUM and the command code that onError
     * reports.
     */
    private int batchMode = 0;
    /**
     * Number of valid bytes in dataBuffer; set back to 0 after each finished event and in
     * resetIdle.
     */
    private int bufferLength = 0;
    // incoming event count.
    private int totalEvents = 0;
    /**
     * Packet number within the current event; it is sent in each request and must match the reply.
     */
    private short packetIndex = 0;
    // current event index.
    private short eventIndex = 0;
    /**
     * Sum of the head and event sizes of the bodies queued for reading; the divisor for body
     * progress.
     */
    private int totalSize = 0;
    /**
     * Bytes appended during the body phase; startBodyDownload sets it to 0.
     */
    private int receivedSize = 0;
    /* 0: idle, 1: opening control command sent, 2: transferring, 3: closing control command sent */
    private int workState = 0;
    /**
     * True while the refresh task runs, so startRefreshTask does not start a second one.
     */
    private boolean loading = false;
    /**
     * File name to upload status, as read from the database or set after a body is saved.
     */
    private HashMap<String, Integer> uploadStatuses = new HashMap<>();

    /**
     * Message 5, sent by resetIdle, runs checkIdle later on the main looper.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage( Message msg ) {
            switch ( msg.what ) {
                case 5:
                    checkIdle();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Parses both names with the DateUtils format and compares their times. With the default
     * sortOrder 1, a name dated 10:00 sorts before one dated 09:00 (newest first). insertSorted
     * and sortEventLogs both use it, so every entry of eventNames must be a name in that format.
     */
    Comparator<String> timeComparator = new Comparator<String>() {
        @Override
        public int compare( String x, String y ) {
            Date dx = DateUtils.parse(DateUtils.getFormat(), x);
            Date dy = DateUtils.parse(DateUtils.getFormat(), y);
            long tx = dx.getTime();
            long ty = dy.getTime();
            if ( sortOrder == -1 ) {
                if ( tx > ty ) {
                    return 1;
                } else if ( tx < ty ) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                if ( tx > ty ) {
                    return -1;
                } else if ( tx < ty ) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    };

    /**
     * With isOffline true no connector or task queue is set up. Only stored logs are served, and
     * startDownload and startBodyDownload return false.
     */
    public MicroRaeDatalogManager( Context context, final BaseDevice device,
            boolean isOffline ) {
        this.context = context;
        this.device = device;
        // Both branches set up the same store, database and preferences; only the online branch
        // looks up the connector.
        if ( isOffline ) {
            this.dataLogStore = new DataLogFileManager(this.context, device, 0);
            this.database = new UploadedDeviceEventDao(this.context);
            this.recordStore = CommunicationPreferences.getInstance(this.context);
            loadUploadStatuses();
        } else {
            // The controller may be null; then no task queue is made and both start methods return
            // false.
            this.commandSender = DeviceManager.getInstance(this.context).getController(this.device);
            this.dataLogStore = new DataLogFileManager(this.context, this.device, 0);
            this.database = new UploadedDeviceEventDao(this.context);
            this.recordStore = CommunicationPreferences.getInstance(this.context);
            if ( this.commandSender != null ) {
                this.taskQueue = TaskExecutorFactory.create();
            }
            loadUploadStatuses();
        }
        // On this first call the index is loaded from the store and a refresh task is started.
        getFileMap();
    }

    private void loadUploadStatuses() {
        // Rebuilt from scratch; if two records share a file name, the later one's status wins.
        uploadStatuses.clear();
        // Query key is this serial number, the stored host address and the string "0".
        ArrayList<UploadedDeviceEvent> infos = database.queryUploadedEvents(
                this.device.getSerialNumber(), this.recordStore.getHostAddress(),
                String.valueOf(0));
        for ( int i = 0; i < infos.size(); i++ ) {
            uploadStatuses.put(infos.get(i).getFileName(), Integer.valueOf(infos.get(i).getUploadedStatus()));
        }
    }

    private void startRefreshTask() {
        // stop first reloads the statuses and resets each file info's upload status; the refresh
        // then runs only if none is loading.
        stop();
        if ( !loading ) {
            AsyncTaskRunner.execute(new RefreshUploadTask());
        }
    }

    // Queues the events whose body has not been read yet and sums their sizes.
    private List<Object[]> collectPendingEvents( List<String> fileNames ) {
        // Names missing from eventInfos are skipped as well. totalSize is added to here, not
        // reset, so startBodyDownload zeroes it first; for example two events with heads of 64 and
        // bodies of 1000 and 2000 give a totalSize of 3128.
        List<Object[]> deltaEvents = new ArrayList<Object[]>();
        { // 获得实际上要求读的文件表
            for ( String fileName : fileNames ) {
                EventLogFileInfo info = eventInfos.get(fileName);
                if ( info == null || info.hasBody() ) {
                    continue;
                }
                // Each entry holds the event index first and the file name second; the readers
                // cast them back in that order.
                deltaEvents.add(new Object[] { info.getmEventIndex(), fileName });
                totalSize += info.getmEventSize();
                totalSize += info.getmHeadSize();
            }
        }
        return deltaEvents;
    }

    /**
     * Builds the frame for the current command from the current indexes. It returns null for an
     * unrecognised command or for an EVENT index at or beyond totalEvents, and sendCurrentCommand
     * treats that as a failed send.
     */
    private CommandFrame buildCommand() {
        CommandFrame frame = null;
        // The control command is protocol command 0. Its payload depends on workState:
        // DEFAULT_VERSION while opening (state 1), the flags otherwise, as when closing in state
        // 3.
        if ( this.command == ProtocolManager.getInstance(this.context).getCmdByIndex(0) ) {
            ProtocolManager protocolManager = ProtocolManager.getInstance(this.context);
            if ( workState == 1 ) {
                frame = new CommandFrame(protocolManager.getCmdValue(),
                        protocolManager.buildPayload(ProtocolManager.DEFAULT_VERSION),
                        protocolManager.getCmdVer());
            } else {
                frame = new CommandFrame(protocolManager.getCmdValue(),
                        protocolManager.buildPayload(ProtocolManager.flags),
                        protocolManager.getCmdVer());
            }
        } else if ( this.command == CommandCode.HEAD_NUM ) {
            // HEAD_NUM takes no payload; its reply carries the event count.
            frame = new CommandFrame(CommandCode.HEAD_NUM.getCmdValue(), null,
                    CommandCode.HEAD_NUM.getCmdVer());
        } else if ( this.command == CommandCode.EVENT_HEAD ) {
            // Four-byte payload: the event index, then the packet index, each as the two bytes
            // from ByteUtils.shortToBytes; EVENT uses the same layout below.
            byte[] payload = new byte[4];
            System.arraycopy(ByteUtils.shortToBytes(this.eventIndex), 0, payload, 0, 2);
            System.arraycopy(ByteUtils.shortToBytes(this.packetIndex), 0, payload, 2, 2);
            frame = new CommandFrame(CommandCode.EVENT_HEAD.getCmdValue(), payload,
                    CommandCode.EVENT_HEAD.getCmdVer());
        } else if ( this.command == CommandCode.EVENT_SIZE ) {
            // Only the event index is sent.
            byte[] payload = ByteUtils.shortToBytes(this.eventIndex);
            frame = new CommandFrame(CommandCode.EVENT_SIZE.getCmdValue(), payload,
                    CommandCode.EVENT_SIZE.getCmdVer());
        } else if ( this.command == CommandCode.EVENT ) {
            // totalEvents comes from the HEAD_NUM reply of the same session, so a body request is
            // checked against the count read just before it.
            if ( this.eventIndex >= totalEvents ) {
                Log.log(Log.LogLevel.ERROR, "MicroRAEDatalogManager",
                        "Event index is invalid");
                postToListener(new DeviceError(device, LogType.DATALOG, CommandCode.EVENT,
                        this.eventIndex, DeviceError.ErrorCode.HEADER_OLD_ERR));
                return null;
            }
            byte[] payload = new byte[4];
            System.arraycopy(ByteUtils.shortToBytes(this.eventIndex), 0, payload, 0, 2);
            System.arraycopy(ByteUtils.shortToBytes(this.packetIndex), 0, payload, 2, 2);
            frame = new CommandFrame(CommandCode.EVENT.getCmdValue(), payload,
                    CommandCode.EVENT.getCmdVer());
        }
        return frame;
    }

    private void insertSorted(String fileName) {
        // binarySearch needs eventNames already ordered by the same comparator. A name already
        // present, or any name with an equal time, gives a non-negative position and is not added
        // again. A result of -3 inserts at index 2.
        int position = Collections.binarySearch(eventNames, fileName, timeComparator);
        if ( position < 0 ) {
            eventNames.add(-position - 1, fileName);
        }
    }

    private void loadEventsFromStore() {
        // Replaces the whole index with the stored sessions, passing true as the second
        // constructor argument where rebuildEventMap passes hasLogBody.
        synchronized ( this ) {
            eventInfos.clear();
            eventNames.clear();
            List<String> fileNames = dataLogStore.listSessions(true);
            for ( String fileName : fileNames ) {
                EventLogFileInfo info = new EventLogFileInfo(fileName, true);
                eventInfos.put(fileName, info);
                insertSorted(fileName);
            }
        }
    }

    private void appendChunk( byte[] data, int length ) {
        // Copies length - 15 bytes starting at TAIL_SIZE + 5 of the packet; a 115-byte packet adds
        // 100 bytes. The fit check uses the full packet length, and a rejected chunk changes
        // neither bufferLength nor receivedSize.
        int blockLength = length - 15;
        if ( bufferLength + length < dataBuffer.length ) {
            System.arraycopy(data, CommandFrame.TAIL_SIZE + 5, dataBuffer, bufferLength,
                    blockLength);
            bufferLength += blockLength;
            // progress statistics.
            receivedSize += blockLength;
        } else {
            Log.log(Log.LogLevel.ERROR, "MicroRAEDatalogManager", "memory size error");
        }
    }

    private void handleStatusPacket( byte[] data ) {
        // The status byte sits at TAIL_SIZE in a control-command reply. Status 1 moves to transfer
        // state with HEAD_NUM next, 3 goes idle and posts a not-ready error, and any other value
        // sets idle.
        int statusByte = data[CommandFrame.TAIL_SIZE];
        switch ( statusByte ) {
            case 1: {
                workState = 2;
                if ( batchMode == 0 ) {
                    // In the header phase it first waits for this object's monitor, so an index
                    // change already under way in another thread finishes before the transfer
                    // starts.
                    syncBarrier();
                    command = CommandCode.HEAD_NUM;
                } else {
                    command = CommandCode.HEAD_NUM;
                }
                // next to phase 2
            }
            break;
            case 3: {
                resetIdle();
                // device is busy.
                postToListener(new DeviceError(device, LogType.DATALOG, CommandCode.EVENT_HEAD,
                        eventIndex, DeviceError.ErrorCode.DEVICE_NOT_READY));
            }
            break;
            default: {
                workState = 0;
            }
            break;
        }
    }

    private void handleEventData( byte[] data, int length ) {
        // Indexes are read at TAIL_SIZE and TAIL_SIZE + 3 with the false flag. A packet that
        // matches neither index leaves all state alone, and onData then sends the same request
        // again.
        short receivedEventIndex = ByteUtils.readShort(data, CommandFrame.TAIL_SIZE, false);
        short receivedPacketIndex = ByteUtils.readShort(data, CommandFrame.TAIL_SIZE + 3, false);
        // ignore packets that are not the expected event and packet
        if ( receivedEventIndex == eventIndex && receivedPacketIndex == packetIndex ) {
            appendChunk(data, length);
            // ui notify
            float percentage = ( ( float ) ( receivedSize ) / totalSize ) * 100;
            if ( percentage >= 100 ) {
                percentage = 100;
            }
            // R.string.download_progress: progress format string
            String progress = String.format(Locale.ENGLISH,
                    context.getString(R.string.download_progress), percentage);
            postToListener(new CmdProgressEvent(device, LogType.DATALOG, CommandCode.EVENT,
                    eventIndex, progress));
            // last packet of this event
            if ( data[CommandFrame.TAIL_SIZE + 2] == 1 ) {
                final short index = eventIndex;
                final String fileName = currentFileName;
                // 因为我们要清空bufferLength 这里对其进行快照
                final byte[] copy = new byte[bufferLength];
                System.arraycopy(dataBuffer, 0, copy, 0, bufferLength);
                // Parsing and saving run on the executor, so the reply loop can request the next
                // event while this body is being saved.
                taskQueue.submit(new EventTask(index, new EventTask.Task() {
                    @Override
                    public void execute() {
                        saveEventData(copy, fileName, index);
                    }
                }));
                bufferLength = 0;
                // The next queued event starts at packet 0; its request goes out when onData calls
                // sendCurrentCommand after this returns.
                if ( pendingEvents.size() > 0 ) {
                    // next pending event.
                    Object[] info = pendingEvents.get(0);
                    this.currentFileName = ( String ) info[1];
                    this.eventIndex = ( short ) info[0];
                    this.packetIndex = 0;
                    pendingEvents.remove(0);
                } else {
                    // While save tasks are still running a DeviceCommand is posted; each save
                    // later posts its own completion.
                    if ( taskQueue.getThreadPool().getActiveCount() > 0 ) {
                        postToListener(new DeviceCommand(device, LogType.DATALOG,
                                CommandCode.EVENT, eventIndex));
                    }
                    // send the closing control command.
                    command = ProtocolManager.getInstance(this.context).getCmdByIndex(0);
                    // In state 3 the next reply goes to handleStatusPacket and then resetIdle.
                    workState = 3;
                }
            } else {
                packetIndex++;
            }
        }
    }

    private void handleEventHead( final int index, byte[] data ) {
        // Runs on the executor with a copied buffer. A header that fails to parse, fails the
        // revision check or is in diagnostic mode is not stored, but completion is still posted
        // for its index below.
        EventLogHeadInfo headInfo = MicroRaeEventHeadParser.parseEventHeader(data, data.length);
        if ( headInfo != null && MicroRaeEventHeadParser.isRevisionHOrL13(headInfo)
                && !MicroRaeEventHeadParser.isDiagnosticMode(headInfo) ) {
            headInfo.setIndex(index);
            headInfo.setModelNumber(device.getModelNumber());
            // A header saved earlier under the same local start time is merged into the new one
            // before both writes.
            EventLogHeadInfo savedHeadInfo = dataLogStore.getLogHeader(headInfo.getLocalStartTime());
            if ( savedHeadInfo != null ) {
                headInfo.buildHeadInfo(savedHeadInfo);
            }
            if ( dataLogStore.writeHeader(headInfo) ) {
                if ( dataLogStore.writeHeaderRaw(headInfo, data) ) {
                    Date startTime = headInfo.getStartTime();
                    int headSize = headInfo.getHeaderSize();
                    short eventIndex = ( short ) headInfo.getIndex();
                    int eventSize = ( int ) headInfo.getDataSize();
                    // The formatted start time is the key shared by eventInfos, eventNames and the
                    // store's session names.
                    String fileName = DateUtils.format(DateUtils.getFormat(), startTime);
                    EventLogFileInfo info = eventInfos.get(fileName);
                    boolean hasBody = dataLogStore.hasLogBody(fileName);
                    // Defaults to 1 when the database has no record for this name.
                    int uploadedStatus = 1;
                    { // resume server uploaded status.
                        if ( uploadStatuses.containsKey(fileName) ) {
                            uploadedStatus = uploadStatuses.get(fileName);
                        }
                    }
                    // new file info.
                    if ( info == null ) {
                        // Locked because eventNames is a plain list that insertSorted changes and
                        // that rebuildEventMap also rewrites under this lock.
                        synchronized ( this ) {
                            eventInfos.put(fileName, new EventLogFileInfo(fileName, hasBody,
                                    uploadedStatus, headSize, eventSize, eventIndex, startTime));
                            insertSorted(fileName);
                        }

                    } else {
                        info.setmHasBody(hasBody);
                        info.setmHeadSize(headSize);
                        info.setmEventSize(eventSize);
                        info.setmEventIndex(eventIndex);
                        info.setmStartTime(startTime);
                    }
                }
            }
        }
        // the last running task reports completion
        if ( taskQueue.getThreadPool().getActiveCount() == 1 ) {
            if ( workState == 2 ) {
                postToListener(new CommandContext(device, LogType.DATALOG, CommandCode.EVENT_HEAD,
                        index));
            } else {
                postToListener(new CommandInfo(device, LogType.DATALOG, CommandCode.EVENT_HEAD,
                        index));
            }
        } else {
            postToListener(new CommandContext(device, LogType.DATALOG, CommandCode.EVENT_HEAD,
                    index));
        }
    }

    private void handleEventHeadData( final byte[] data, int length ) {
        // Puts header packets together with the same index checks as handleEventData. Progress is
        // the share of events reached: event 4 of 10 reports 50%.
        short receivedEventIndex = ByteUtils.readShort(data, CommandFrame.TAIL_SIZE, false);
        short receivedPacketIndex = ByteUtils.readShort(data, CommandFrame.TAIL_SIZE + 3, false);
        if ( receivedEventIndex == eventIndex && receivedPacketIndex == packetIndex ) {
            appendChunk(data, length);
            // ui notify.
            String progress = String.format(Locale.ENGLISH,
                    context.getString(R.string.download_progress),
                    ( ( float ) ( eventIndex + 1 ) / totalEvents) * 100);
            postToListener(new CmdProgressEvent(device, LogType.DATALOG, CommandCode.EVENT_HEAD,
                    eventIndex, progress));
            // package complete.
            if ( data[CommandFrame.TAIL_SIZE + 2] == 1 ) {
                final short index = eventIndex;
                final byte[] copy = new byte[bufferLength];
                System.arraycopy(dataBuffer, 0, copy, 0, bufferLength);
                // The header is parsed and stored on the executor from a snapshot, so the buffer
                // can be reused for the next event at once.
                taskQueue.submit(new EventTask(eventIndex, new EventTask.Task() {
                    @Override
                    public void execute() {
                        handleEventHead(index, copy);
                    }
                }));
                // reset the packets count.
                this.packetIndex = 0;
                // index increase.
                if ( eventIndex < totalEvents - 1 ) {
                    eventIndex++;
                } else {
                    // DeviceCommand while header tasks still run; otherwise CommandInfo is posted
                    // at once for the last index.
                    if ( taskQueue.getThreadPool().getActiveCount() > 0 ) {
                        postToListener(new DeviceCommand(device, LogType.DATALOG,
                                CommandCode.EVENT_HEAD, eventIndex));
                    } else {
                        postToListener(new CommandInfo(device, LogType.DATALOG,
                                CommandCode.EVENT_HEAD, index));
                    }
                    // send the closing control command.
                    command = ProtocolManager.getInstance(this.context).getCmdByIndex(0);
                    workState = 3;
                }
                bufferLength = 0;
            } else {
                packetIndex++;
            }
        }
    }



    private void handleHeadNum( byte[] data ) {
        // number of events on the device.
        totalEvents = ByteUtils.readShort(data, CommandFrame.TAIL_SIZE, false);
        // The state stays 2 in both phases; the command chosen here is what onData sends right
        // after.
        workState = 2;
        // The header phase starts from event 0. The batch phase keeps the event and packet indexes
        // set by startBodyDownload.
        if ( batchMode == 0 ) {
            command = CommandCode.EVENT_HEAD;
            packetIndex = 0;
            eventIndex = 0;
        } else {
            command = CommandCode.EVENT;
        }
    }

    /**
     * 保存数据
     *
     * @param data
     * @param fileName
     */
    private void saveEventData( final byte[] data, String fileName, int eventIndex ) {
        // Runs on the executor. The body's own header decides which file info it belongs to, by
        // local start time. When it is found and the revision passes, the info is marked as having
        // a body, its alarm status is set from the parsed log, upload status 1 is recorded, and
        // the log is written.
        EventLogHeadInfo headFileInfo = MicroRaeEventHeadParser.parseEventHeader(data, data.length);
        if ( headFileInfo == null ) {
            postToListener(new DeviceError(device, LogType.DATALOG, CommandCode.EVENT, eventIndex,
                    DeviceError.ErrorCode.DATA_PARSE_ERR));
        } else {
            // The header's local start time is used as the file-name key, so a body naming no
            // known event is rejected and the session is dropped via disconnect().
            EventLogFileInfo info = eventInfos.get(headFileInfo.getLocalStartTime());
            if ( info == null ) {
                postToListener(new DeviceError(device, LogType.DATALOG, CommandCode.EVENT,
                        eventIndex, DeviceError.ErrorCode.HEADER_OLD_ERR));
                disconnect();
            } else if ( !MicroRaeEventHeadParser.isRevisionHOrL13(headFileInfo) ) {
                postToListener(new DeviceError(device, LogType.DATALOG, CommandCode.EVENT,
                        eventIndex, DeviceError.ErrorCode.HEADER_OLD_ERR));
                disconnect();
            } else {
                info.setmHasBody(true);
                LamEventLog eventLog = LamEventLog.parseEventData(headFileInfo, data);
                eventLog.parseEventAlarmStatus(headFileInfo);
                info.setmAlarmStatus(eventLog.getAlarmStatus());
                // Status 1 is set on the info, in uploadStatuses and in a new database record for
                // this serial number and host, so a later stop keeps it.
                info.setUploadStatus(1);
                uploadStatuses.put(String.valueOf(headFileInfo.getLocalStartTime()), 1);
                EventLogFileInfo eventLogFileInfo = eventInfos.get(headFileInfo
                        .getLocalStartTime());
                UploadedDeviceEvent deviceEvent = new UploadedDeviceEvent(
                        device.getSerialNumber(), eventLogFileInfo.getFileName(), String.valueOf(1),
                        String.valueOf(0), recordStore.getHostAddress());
                database.insertUploadedEvent(deviceEvent);
                headFileInfo.setModelNumber(device.getModelNumber());
                // The parsed log is merged into the header before both are written together.
                headFileInfo.buildHeadInfo(eventLog);
                if ( dataLogStore.writeDataLog(headFileInfo, eventLog) ) {
                    // the saved event must be the one that was requested
                    if ( !fileName.equals(headFileInfo.getLocalStartTime()) ) {
                        postToListener(new DeviceError(device, LogType.DATALOG,
                                CommandCode.EVENT, eventIndex, DeviceError.ErrorCode.HEADER_OLD_ERR));
                        disconnect();
                    } else {
                        // workState is read when the task runs, so a save that finishes after the
                        // closing reply posts CommandInfo rather than CommandContext.
                        if ( workState == 2 ) {
                            postToListener(new CommandContext(device, LogType.DATALOG,
                                    CommandCode.EVENT, eventIndex));
                        } else {
                            postToListener(new CommandInfo(device, LogType.DATALOG,
                                    CommandCode.EVENT, eventIndex));
                        }
                    }
                } else {
                    postToListener(new DeviceError(device, LogType.DATALOG, CommandCode.EVENT,
                            eventIndex, DeviceError.ErrorCode.FILE_SAVE_ERR));
                }
            }
        }
    }

    private void dispatchResponse( byte[] data, int length ) {
        // Routes a transfer-state reply by the command that was sent. After HEAD_NUM in the header
        // phase the index is rebuilt from the store before header requests begin.
        if ( this.command == CommandCode.HEAD_NUM ) {
            handleHeadNum(data);
            if ( batchMode == 0 ) {
                rebuildEventMap();
            }
        } else if ( this.command == CommandCode.EVENT_HEAD ) {
            handleEventHeadData(data, length);
        } else if ( this.command == CommandCode.EVENT ) {
            handleEventData(data, length);
        }
    }

    /**
     * 重建文件索引
     */
    private void rebuildEventMap() {
        // File infos already known are kept for names still in the store, new names get an info
        // with their body flag from the store, and names no longer stored are dropped. Readers
        // without the lock can see eventInfos between the clear and the putAll.
        synchronized ( this ) {
            HashMap<String, EventLogFileInfo> views = new HashMap<>();
            List<String> fileNames = dataLogStore.listSessions(true);
            eventNames.clear();
            for ( String fileName : fileNames ) {
                EventLogFileInfo info = eventInfos.get(fileName);
                if ( info == null ) {
                    info = new EventLogFileInfo(fileName, dataLogStore.hasLogBody(fileName));
                }
                views.put(fileName, info);
                insertSorted(fileName);
            }
            eventInfos.clear();
            eventInfos.putAll(views);
        }
    }

    private void attach() {
        // The registration stays until checkIdle finds the state idle.
        commandSender.addListener(MicroRaeDatalogManager.this);
    }

    private void resetIdle() {
        // Drops any partial event; the listener is removed later by checkIdle, and only if the
        // state is still 0 by then.
        Log.log(Log.LogLevel.DEBUG, "MicroRAEDatalogManager", "resetIdle");
        workState = 0;
        bufferLength = 0;
        mainThreadHandler.sendEmptyMessage(5);
    }

    private void postToListener( final Object event ) {
        // Events raised from executor tasks and from replies reach the app event bus on this
        // handler's looper, in the order they were posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(context).post(event);
            }
        });
    }


    private void checkIdle() {
        // commandSender must be set here; every path that reaches it starts from a method that
        // checked it.
        if ( workState == 0 ) {
            commandSender.removeListener(this);
        }
    }

    private boolean sendCurrentCommand() {
        // False both when no frame can be built and when sendRequest fails.
        CommandFrame frame = buildCommand();
        if ( frame != null ) {
            return commandSender.sendRequest(frame, true);
        }
        return false;
    }

    @Override
    public Map<String, EventLogFileInfo> getDataMap() {
        return eventInfos;
    }

    @Override
    public EventLogHeadInfo getFile( String fileName ) {
        return dataLogStore.getLogHeader(fileName);
    }

    @Override
    public void unregisterOnFinishParseFileManager() {
        this.finishListener = null;
    }

    @Override
    public void stop() {
        loadUploadStatuses();
        for ( String key : eventInfos.keySet() ) {
            // set default status.
            eventInfos.get(key).setUploadStatus(1);
            if ( uploadStatuses.containsKey(key) ) {
                eventInfos.get(key).setUploadStatus(uploadStatuses.get(key));
            }
        }
    }

    @Override
    public BaseDevice getDeviceInfo() {
        return this.device;
    }

    @Override
    public List<String> getEventLogList() {
        return eventNames;
    }

    /**
     * Because it is synchronized on this, it blocks the caller until rebuildEventMap,
     * loadEventsFromStore or a header insertion holding the lock has finished.
     */
    public void syncBarrier() {
        synchronized ( this ) {
            // only waits until no other thread holds this lock
        }
    }

    @Override
    public void setSortOrder( int order ) {
        this.sortOrder = order;
    }

    @Override
    public void disconnect() {
        if ( this.commandSender != null ) {
            this.commandSender.disconnect();
        }
        workState = 0;
    }

    @Override
    public boolean startDownload() {
        // Starts only from idle with a connector. The opening control command is sent; its status
        // reply leads to HEAD_NUM, then headers from event 0, then the closing command.
        if ( this.commandSender != null && workState == 0 ) {
            attach();
            workState = workState + 1;
            command = ProtocolManager.getInstance(this.context).getCmdByIndex(0);
            batchMode = 0;
            eventIndex = 0;
            if ( sendCurrentCommand() ) {
                postToListener(new CmdTarget(device, LogType.DATALOG, CommandCode.EVENT_HEAD,
                        eventIndex));
                return true;
            } else {
                // A failed send goes back to idle and removes the listener at once.
                workState = 0;
                checkIdle();
            }
        }
        return false;
    }

    @Override
    public void sortEventLogs() {
        // Reorders the whole list after a change of sortOrder.
        Collections.sort(eventNames, timeComparator);
    }

    @Override
    public String getFileName() {
        // The date part uses the pattern MMM-dd-yyyy, joined to the device class value and serial
        // number with hyphens.
        String date = DateUtils.formatNow("MMM-dd-yyyy");
        return "Data-Log" + "-" + this.device.getDeviceClass().getValue() + "-"
                + this.device.getSerialNumber() + "-" + date;

    }

    @Override
    public boolean startBodyDownload( List<String> totalFiles ) {
        // Queues the bodies still missing for the given names, makes the first one current and
        // sends the opening command; after its status reply, HEAD_NUM and then EVENT requests
        // start at that event.
        if ( commandSender != null && workState == 0 ) {
            attach();
            // batch phase.
            batchMode = 1;
            // clear the states for progress.
            receivedSize = 0;
            totalSize = 0;
            this.pendingEvents = collectPendingEvents(totalFiles);
            if ( pendingEvents.size() > 0 ) {
                Object[] info = pendingEvents.get(0);
                currentFileName = ( String ) info[1];
                eventIndex = ( short ) info[0];
                packetIndex = 0;
                pendingEvents.remove(0);
                workState = 1;
                command = ProtocolManager.getInstance(this.context).getCmdByIndex(0);
                if ( sendCurrentCommand() ) {
                    postToListener(new CmdTarget(device, LogType.DATALOG, CommandCode.EVENT,
                            eventIndex));
                    return true;
                }
            }
            // Reached when nothing needs reading or the send failed; either way the manager goes
            // idle and returns false.
            workState = 0;
            checkIdle();
        }
        return false;
    }

    @Override
    public Map<String, EventLogFileInfo> getFileMap() {
        // Loads from the store only on the first call; later calls just wait for the lock. Each
        // call starts a refresh if none is loading and returns the live map before that refresh
        // has finished.
        synchronized ( this ) {
            if ( initialized ) {
                syncBarrier();
            } else {
                loadEventsFromStore();
                initialized = true;
            }
            startRefreshTask();
            return eventInfos;
        }
    }

    @Override
    public void onData( byte[] data, int length ) {
        // State 1 reads the opening status, then sends the next command; 2 handles a data reply,
        // then sends the next request; 3 reads the closing status; 0 ignores the reply.
        switch ( workState ) {
            case 0:
                break;
            case 1: {
                handleStatusPacket(data);
                // When the status is not 1 the command is still the control command, so it is sent
                // again with the flags payload while workState is 0, and any reply to it is
                // ignored.
                if ( !sendCurrentCommand() ) {
                    workState = 0;
                }
            }
            break;
            case 2: {
                dispatchResponse(data, length);
                if ( !sendCurrentCommand() ) {
                    // resetIdle here goes through the main-looper message, so the listener is
                    // removed after the state is 0.
                    resetIdle();
                }
            }
            break;
            case 3: {
                handleStatusPacket(data);
                // A status of 1 here sets state 2 and HEAD_NUM, but resetIdle right after returns
                // to idle whatever the status was.
                resetIdle();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onError( DeviceError.ErrorCode reason ) {
        Log.log(Log.LogLevel.DEBUG, "MicroRAEDatalogManager", "onBLECmdFailed");
        // Ignored when idle. Otherwise the manager goes idle and reports against EVENT_HEAD or
        // EVENT by phase, with the event index current at the failure.
        if ( workState != 0 ) {
            Log.log(Log.LogLevel.DEBUG, "MicroRAEDatalogManager",
                    "onBLECmdFailed:" + reason.getReason());
            resetIdle();
            if ( batchMode == 0 ) {
                postToListener(new DeviceError(this.device, LogType.DATALOG,
                        CommandCode.EVENT_HEAD, eventIndex, reason));
            } else {
                postToListener(new DeviceError(this.device, LogType.DATALOG, CommandCode.EVENT,
                        eventIndex, reason));
            }
        }
    }


    /**
     * Refreshes the cached file infos from the stored headers.
     */
    private class RefreshUploadTask extends WebServiceTask<Object, Object, String> {

        @Override
        protected void onError( Exception e ) {
            // Both outcomes clear loading and notify the listener in the same way.
            loading = false;
            if ( finishListener != null ) {
                finishListener.onFinishParse();
            }
        }

        @Override
        protected void onSuccess( String message ) {
            loading = false;
            if ( finishListener != null ) {
                finishListener.onFinishParse();
            }
        }

        @Override
        protected void onPreExecute() {
            // Set before request runs, so startRefreshTask skips while this is in progress.
            loading = true;
        }

        @Override
        protected String request( Object... params ) {
            // Walks the concurrent map, so entries added or removed meanwhile do not stop the
            // loop. Names without a stored header keep their values, and alarm status is set only
            // when a body is stored.
            for ( String key : eventInfos.keySet() ) {
                EventLogFileInfo fileInfo = eventInfos.get(key);
                EventLogHeadInfo headInfo = getFile(key);
                LamEventLog eventLog = dataLogStore.getLogBody(key);
                if ( headInfo != null ) {
                    fileInfo.setmEventSize(( int ) headInfo.getDataSize());
                    fileInfo.setmHeadSize(headInfo.getHeaderSize());
                    fileInfo.setmEventIndex(( short ) headInfo.getIndex());
                    fileInfo.setmStartTime(headInfo.getStartTime());
                    if ( eventLog != null ){
                        fileInfo.setmAlarmStatus(eventLog.getAlarmStatus());
                    }
                }
            }
            return null;
        }

    }

    @Override
    public byte[] readFile( String key ) {
        // Returns the raw header bytes stored for the file name.
        return dataLogStore.readHeaderRaw(key);
    }

    @Override
    public DataLogFileManager getFileManager() {
        return dataLogStore;
    }

    @Override
    public void registerOnFinishParseFileManager( FinishParseListener listener ) {
        // Only one listener is held; a new one replaces the old.
        finishListener = listener;
    }

    @Override
    public int getSortOrder() {
        return this.sortOrder;
    }

    @Override
    public String getCurrentFileName() {
        // The event whose body is being read or was last requested; null before any body download.
        return currentFileName;
    }
}
