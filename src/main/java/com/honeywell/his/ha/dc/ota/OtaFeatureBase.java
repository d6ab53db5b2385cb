/*
 * Runs a firmware update of one BLE device in two phases that share the image state. The check
 * phase is driven by runStateMachine and jobStep. It confirms the device is connected and ready,
 * loads the image from a raw resource, splits it at the parsed header length, verifies its
 * trailing checksum and reports an RfpFileInfo. The update phase is driven by proceed, which calls
 * advanceStatus and then doNextUpdateJob, moving updateStatus from 0 through 12. It sends control
 * frames, then header packages and body packages with per-package confirmation, then status polls,
 * and reports a VersionInfo. Device replies arrive through bleReceiver into receiveBuffer. Handler
 * runnables bound each wait and route failures to reportError. startUpdate relies on firmwareData
 * and headerLength set by the check phase.
 */
package com.honeywell.his.ha.dc.ota;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.ChecksumUtils;
import com.honeywell.his.ha.dc.util.IoUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.TaskExecutor;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.core.device.GattUuidProvider;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.core.device.model.UpdateFlags;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceReadyEvent;
import com.honeywell.his.ha.dc.c.d.n.event.ReadyDevice;
import com.honeywell.his.ha.dc.c.d.n.event.TextHolder;
import com.honeywell.his.ha.dc.c.d.n.event.TextPair;
import com.honeywell.his.ha.dc.c.event.AddressLabel;
import com.honeywell.his.ha.dc.c.event.DeviceListener;
import com.honeywell.his.ha.dc.c.event.DeviceMonitor;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.lam.upgrade.ResultCallback;
import com.honeywell.his.ha.dc.upgrade.ble.handler.RfpFileInfo;
import com.honeywell.his.ha.dc.upgrade.ble.handler.VersionInfo;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.ModeSetting;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.BluetoothServiceManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceTask;
import com.honeywell.his.ha.dc.lib.ble.BluetoothLeService;

import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;

/**
 * Subclasses supply the image resource, the target version, the first packet size and the two
 * command objects, and decide which two-byte response codes are head or body responses.
 * createCommand and createCommandBuilder run from field initializers, and getBleMtu runs from this
 * constructor. All three execute before any subclass constructor body, so they must not read
 * subclass fields.
 */
public abstract class OtaFeatureBase {

    /**
     * Written to the Ffc4 characteristic by sendPollCommand; each Ffc4 reply is read as a
     * three-byte status.
     */
    private static final byte[] CMD_ACK_ONE = {0x20, 0x01};

    /**
     * Written to Ffc4 by beginSendingBody in state 6, guarded by readyTimeoutTask.
     */
    private static final byte[] CMD_ACK_TWO = {0x20, 0x02};

    /**
     * Written to Ffc4 by beginSendingHead in state 9, after the device reports ready again.
     */
    private static final byte[] CMD_ACK_THREE = {0x20, 0x03};

    /**
     * Written to Ffc4 by sendAckRequest in state 8, guarded by completeTimeoutTask.
     */
    private static final byte[] CMD_ACK_FOUR = {-0x80, 0x01};

    /**
     * sendNextPackage compares its argument against these two values. RESEND_PACKAGE is 1 and
     * resends the current packageIndex.
     */
    private static int RESEND_PACKAGE = 0x0001;
    /**
     * NEXT_PACKAGE is never assigned, so it holds the int default 0. Passing it makes
     * sendNextPackage increment packageIndex before sending.
     */
    private static int NEXT_PACKAGE;

    static {
        // OTA control frames, modes 1, 2 and 4
        new CommandFrame(DeviceCommand.OTA_FW_CONTROL.getCmdValue(), new byte[]{1}, (byte) 1);
        new CommandFrame(DeviceCommand.OTA_FW_CONTROL.getCmdValue(), new byte[]{2}, (byte) 1);
        new CommandFrame(DeviceCommand.OTA_FW_CONTROL.getCmdValue(), new byte[]{4}, (byte) 1);
    }

    /**
     * Supplies every service and characteristic UUID string used both for writes and for routing
     * incoming notifications in bleReceiver.
     */
    private GattUuidProvider gattUuidProvider;
    protected BaseDevice device;

    /**
     * Application context, used to register and unregister bleReceiver and to read error strings.
     */
    protected Context context = MCSApplication.getInstance();

    /**
     * response receive buffer
     */
    private byte[] receiveBuffer = new byte[10240];

    /**
     * Builds the head request frame in sendHeadRequest from the protocol payload.
     */
    protected AbstractCalCommand packetSender = createCommand();
    /**
     * Shared builder for mode frames: setMode must precede buildFrame. The modes used are 1 for
     * init, 2 for reset, 4 for end and 5 for abort.
     */
    protected ModeSetting commandBuilder = createCommandBuilder();

    /**
     * Receives the check-phase result from finishCheck; it stays null unless resumeUpdate set it.
     */
    private ResultCallback<RfpFileInfo> resultCallback;
    /**
     * Receives the update result from finish; set by startUpdate.
     */
    private ResultCallback<VersionInfo> completeCallback;

    /**
     * Holds the success flag of the last check. Once true, resumeUpdate replays the cached result
     * instead of checking again; a failed check leaves it false so it can be rerun.
     */
    private boolean finished = false;

    // OTA status flags
    protected int jobStep = 0;
    /**
     * Update-phase state. 0 is idle and -1 is error. 1 sends the head request, 2 init, 3 header
     * packages, 4 status poll, 5 body packages, 6 ready ack, 7 reset, 8 final ack, 9 waits for the
     * device to return, 10 end, 11 waits again, and 12 finishes.
     */
    protected int updateStatus = 0;
    /**
     * Only a request flag. It is acted on at the next proceed, the next package send, state 3, the
     * next check step or the next startUpdate.
     */
    protected boolean cancelRequested = false;
    private boolean waitingForDevice;

    /**
     * Cached check result, replayed by resumeUpdate after a successful check.
     */
    private RfpFileInfo result;
    /**
     * Shared by retryDataTask, which allows up to 4 resends, and retryStatusTask, which allows up
     * to 5 re-polls. It is reset on each confirmed package, by resetState and before the first
     * poll in state 4.
     */
    protected int retryCount = 0;

    // header package total count
    private int headPackageTotal;

    // body package total count
    private int bodyPackageTotal;

    /**
     * Built once in initRunnables. Because the same instances are posted each time,
     * removeCallbacks cancels exactly the pending wait. reportError removes all seven.
     */
    protected Runnable startTimeoutTask;
    protected Runnable retryStatusTask;
    protected Runnable statusTimeoutTask;
    protected Runnable readyTimeoutTask;
    protected Runnable completeTimeoutTask;
    protected Runnable updateErrorTask;
    protected Runnable retryDataTask;

    // current image name
    private String imageName = "";

    // current data will be sent
    protected byte[] firmwareData;

    /**
     * Connector for this device, looked up once in the constructor; it sends the mode frames built
     * by commandBuilder.
     */
    protected DeviceConnector deviceConnector;

    /**
     * Bound to the main looper, so timeouts, delayed steps and posted events run on the main
     * thread.
     */
    protected Handler handler;

    /**
     * Copied into RfpFileInfo by finishCheck and into the VersionInfo label by finish; resetState
     * sets it to "".
     */
    protected String errorMessage;
    /**
     * Filled by CheckBinTask from the parsed header and reported as the BLE version of the image.
     */
    private String imageVersion;
    /**
     * Read from the device connector in check step 4; empty when no connector is found.
     */
    private String deviceVersion;
    /**
     * Taken from getTargetVersion in check step 4.
     */
    private String targetVersion;

    // buffer of a package that is not the last one
    private byte[] headerBuffer;
    /**
     * Copy of firmwareData up to headerLength, made by CheckBinTask.request.
     */
    private byte[] headerData;
    /**
     * Copy of firmwareData after headerLength. sendNextPackage uses only its length, to size the
     * last body package.
     */
    private byte[] bodyData;

    /**
     * Fetched lazily by getBleService and then reused.
     */
    private BluetoothLeService bleService;

    // current sending data package index
    private int packageIndex;

    // header data total size
    private int headerLength;

    // max package size
    private int packetSize;

    // current offset of received bytes
    private int receivedOffset = 0;

    /**
     * Kept in a field so the receiver's reference stays tied to this feature.
     */
    private final EventReceiver.EventListener listener;
    /**
     * Registered on the application bus in startUpdate and unregistered in finish.
     */
    protected final EventReceiver eventReceiver;

    /**
     * Read in check step 4 and reported as the target version.
     */
    protected abstract String getTargetVersion();

    /**
     * get sending image file
     */
    protected abstract String getImageName();

    /**
     * Raw resource id of the image that CheckBinTask reads.
     */
    protected abstract int getResourceId();

    /**
     * Receives the two bytes after CommandFrame.HEADER_SIZE of a complete frame; a match only
     * counts while updateStatus is 1.
     */
    protected abstract boolean isHeadResponse(byte[] data);

    /**
     * Receives the same two bytes. A match counts only in states 2, 7 and 10; in other states the
     * frame is dropped.
     */
    protected abstract boolean isBodyResponse(byte[] data);

    /**
     * Initial packetSize. Each package carries packetSize - 5 payload bytes, so the value must
     * exceed 5; for example 20 gives 15 bytes per package.
     */
    protected abstract int getBleMtu();

    protected abstract AbstractCalCommand createCommand();

    protected abstract ModeSetting createCommandBuilder();

    /**
     * Sets up the connector, handler, runnables, packet buffer and bus listener. No transfer
     * starts until resumeUpdate or startUpdate is called.
     */
    public OtaFeatureBase(BaseDevice device, GattUuidProvider gattUuidProvider) {
        this.device = device;
        this.gattUuidProvider = gattUuidProvider;

        deviceConnector = DeviceManager.getInstance(MCSApplication.
                getInstance()).getController(device);

        handler = new Handler(Looper.getMainLooper());

        // declare timer tasks to trigger actions
        initRunnables();

        // default value for the max package size
        setPacketSize(getBleMtu());

        // forward events of the event receiver to this feature
        listener = new EventReceiver.EventListener() {
            @Override
            public void onDeviceReady(ReadyDevice event) {
                Log.log(Log.LogLevel.ERROR, "kkkk", "收到DeviceReadyEvent: ");
                // only handle the event in the finishing stages
                if (updateStatus != 9 && updateStatus != 11) {
                    return;
                }
                // cancel update error task
                handler.removeCallbacks(updateErrorTask);
                // In state 9 the device has come back after the final ack: beginSendingHead writes
                // CMD_ACK_THREE, and a status reply of 1 moves to 10. In state 11 proceed moves to
                // 12, which finishes with success.
                if (updateStatus == 9) {
                    AppManager.getInstance(context).post(new DeviceListener(device));
                    beginSendingHead();
                } else {
                    proceed();
                }
            }

            @Override
            public void onBleDisconnected(ReadyStateHolder event) {
                // disconnected
                waitingForDevice = false;
            }

            @Override
            public void onDeviceChanged(DeviceReadyEvent event) {
                // device changed
                waitingForDevice = false;
            }
        };
        // create an event receiver and deliver events to related listener
        eventReceiver = new EventReceiver(listener);
    }

    // the receiver to receive response from the device
    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        // Routes broadcasts from the BLE service. An MTU change resizes packages. A data
        // notification is appended to receiveBuffer and then handled according to the
        // characteristic it came from.
        @Override
        public void onReceive(Context context, Intent intent) {

            final String characteristicUuid = intent.getStringExtra("com.honeywell.his.ha.dc.lib.ble.DATA_UUID");
            final String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "com.honeywell.his.ha.dc.lib.ble.ACTION_MTU_CHANGE":
                        // Falls back to 0x17 when the extra is absent, which gives a packetSize of
                        // 20.
                        int mtu =
                                intent.getIntExtra("com.honeywell.his.ha.dc.lib.ble.EXTRA_DATA", 0x17);

                        // Subtracts the 3-byte ATT header from the MTU; for example, an MTU of 247
                        // gives packages of 244 bytes with 239 payload bytes.
                        packetSize = mtu - 3;
                        Log.log(Log.LogLevel.DEBUG, "OTA Feature", "setBlock:" + packetSize);

                        // Also reallocates headerBuffer to the new size.
                        setPacketSize(packetSize);

                        break;
                    case "com.honeywell.his.ha.dc.lib.ble.ACTION_DATA_READ":
                        // read results are not handled
                        if (characteristicUuid.equals(gattUuidProvider.getDataCharacteristicUuid())) {
                        } else if(characteristicUuid.equals(gattUuidProvider.getFfc3CharacteristicUuid())) {

                        }

                        break;
                    case "com.honeywell.his.ha.dc.lib.ble.ACTION_DATA_AVAILABLE":
                        final byte[] data =
                                intent.getByteArrayExtra("com.honeywell.his.ha.dc.lib.ble.EXTRA_DATA");
                        // Both the UUID and the bytes are needed; a notification missing either is
                        // ignored.
                        if (characteristicUuid != null && data != null) {

                            // Drops the chunk and restarts at offset 0 when it would overflow the
                            // 10240-byte buffer; for example, offset 10200 plus a 50-byte chunk
                            // exceeds the 40 free bytes.
                            if (data.length > receiveBuffer.length - receivedOffset) {
                                Log.log(Log.LogLevel.ERROR, "kkkk", "response exceeds receive buffer, length: " +
                                        data.length + "---mReceivedBytesOffset:" + receivedOffset);
                                receivedOffset = 0;
                                break;
                            }
                            // Chunks accumulate because one reply can span several notifications.
                            // Each write through writeCharacteristic or a mode sender resets
                            // receivedOffset, so every reply is assembled from index 0.
                            System.arraycopy(data, 0, receiveBuffer, receivedOffset, data.length);
                            Log.log(Log.LogLevel.ERROR, "kkkk", "arraycopy: data: " + ByteUtils.bytesToHex(data) +
                                    "---mReceivedBytesOffset:" + receivedOffset);
                            receivedOffset += data.length;

                            // Framed replies come on the custom notify characteristic; until
                            // isFrameComplete sees both delimiters the bytes wait for more chunks.
                            if (gattUuidProvider.getCustomNotifyCharacteristicUuid().equals(characteristicUuid)) {
                                if (isFrameComplete(receiveBuffer, receivedOffset)) {

                                    // check device response
                                    final byte[] responseCommand =
                                            ByteUtils.
                                                    subBytes(receiveBuffer,
                                                            CommandFrame.HEADER_SIZE, 2);
                                    // a head response is only handled in the sending start state,
                                    // otherwise it is checked as a body response
                                    if (isHeadResponse(responseCommand) && updateStatus == 1) {
                                        // The head response settles the start timeout. The result
                                        // byte at index CommandFrame.TAIL_SIZE must be 1 to move
                                        // to state 2; any other value reports an error.
                                        handler.removeCallbacks(startTimeoutTask);
                                        // success
                                        if (receiveBuffer[CommandFrame.TAIL_SIZE] == 0x01) {
                                            // proceed after 10ms
                                            handler.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        proceed();
                                                                    }
                                                                },
                                                    10
                                            );
                                        } else {
                                            reportError("");
                                        }
                                    } else if (isBodyResponse(responseCommand)) {
                                        // a body response in another state is a wrong response
                                        // from the device.
                                        if (updateStatus != 2 &&
                                                updateStatus != 7 &&
                                                updateStatus != 10) {
                                            // A body response outside states 2, 7 and 10 is logged
                                            // and dropped, and the method returns.
                                            Log.log(Log.LogLevel.ERROR,"kkkk",
                                                    "在接受40 a4 response时状态机状态异常,mCurrentUpdateStatus: " +
                                                            updateStatus);
                                            return;
                                        }
                                        // Cancels the reset guard posted in state 7. The delayed
                                        // proceed then moves 2 to 3, 7 to 8 or 10 to 11.
                                        handler.removeCallbacks(
                                                updateErrorTask);
                                        // proceed after 10ms
                                        handler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    proceed();
                                                                }
                                                            },
                                                10
                                        );
                                    }
                                }
                            } else if (characteristicUuid.equals(gattUuidProvider.getFfc1CharacteristicUuid())) {
                                // Header package confirmations come on Ffc1. The first four bytes,
                                // read as an int with readInt's false flag, must equal
                                // packageIndex. Any other value is ignored, and retryDataTask then
                                // resends the package.
                                Log.log(Log.LogLevel.ERROR, "kkkk", "ImageIdentify:mCurrentPackageIndex: " + packageIndex +
                                        "  ---mHeadPackageTotal: " + headPackageTotal +
                                        "--hash: " + this.hashCode());
                                try {
                                    if (ByteUtils.readInt(receiveBuffer, 0,
                                            false) == packageIndex) {
                                        resetRetryCount();
                                        handler.removeCallbacks(retryDataTask);

                                        // post an event to update current sending progress
                                        postEvent(new TextPair(device,
                                                2,
                                                imageName, 0, getProgressText()));

                                        // The last header index moves to state 4; otherwise the
                                        // next header package is sent.
                                        if (packageIndex == headPackageTotal - 1) {
                                            proceed();
                                        } else {
                                            sendNextPackage(NEXT_PACKAGE);
                                        }
                                    }
                                } catch (Exception e) {
                                    reportError("Receive wrong format response.");
                                }
                            } else if (characteristicUuid.equals(gattUuidProvider.getFfc2CharacteristicUuid())) {
                                // Body confirmations are handled only once exactly four bytes have
                                // accumulated; shorter partial replies wait for the rest.
                                if (receivedOffset == 4) {
                                    Log.log(Log.LogLevel.ERROR, "kkkk", "ImageIdentify:mCurrentPackageIndex: " + packageIndex +
                                            "  ---mBodyPackageTotal: " + bodyPackageTotal);
                                    try {
                                        if (ByteUtils.readInt(receiveBuffer, 0,
                                                false) == packageIndex) {
                                            resetRetryCount();
                                            handler.removeCallbacks(retryDataTask);
                                            // post an event to update current sending progress
                                            postEvent(new TextPair(device,
                                                    2,
                                                    imageName, 0, getProgressText()));
                                            // After the last body package, a DeviceMonitor event
                                            // is posted and state 5 advances to 6.
                                            if (packageIndex == bodyPackageTotal - 1) {
                                                AppManager.getInstance(OtaFeatureBase.this.context).post(new DeviceMonitor(device));
                                                proceed();
                                            } else {
                                                sendNextPackage(NEXT_PACKAGE);
                                            }
                                        }
                                    } catch (Exception e) {
                                        reportError("Receive wrong format response.");
                                    }
                                }
                            } else if (characteristicUuid.equals(gattUuidProvider.getFfc4CharacteristicUuid())) {
                                // Status replies on Ffc4 are handled only at exactly three bytes.
                                // The pending guard for the current state is cancelled: the poll
                                // retry in 4, the ready timeout in 6, the ack timeout in 8 and the
                                // status timeout in 9.
                                Log.log(Log.LogLevel.ERROR, "kkkk", "onReceive: OtaImageStatus");
                                if (receivedOffset == 3) {
                                    // remove check task
                                    switch (updateStatus) {
                                        case 4:
                                            handler.removeCallbacks(retryStatusTask);
                                            break;
                                        case 6:
                                            handler.removeCallbacks(readyTimeoutTask);
                                            break;
                                        case 8:
                                            handler.removeCallbacks(completeTimeoutTask);
                                            break;
                                        case 9:
                                            handler.removeCallbacks(statusTimeoutTask);
                                            break;
                                        default:
                                            break;
                                    }

                                    // Byte 2 equal to 1 advances the state; for example, a reply
                                    // in state 4 leads to 5 and the body transfer starts.
                                    if (receiveBuffer[2] == 1) {
                                        proceed();
                                    } else {
                                        reportError("Wrong status: " + (int) receiveBuffer[2]);
                                    }
                                }
                            }
                        }

                        break;
                    default:
                        break;
                }
            }

        }
    };

    /**
     * Stops every guarded wait, marks the error state and runs the -1 branch of doNextUpdateJob.
     * That branch replaces errorMessage with the connection-lost string, so completeCallback
     * receives that string, then finishes with failure and returns to idle.
     */
    private void reportError(String errorMessage) {
        this.errorMessage = errorMessage;

        Log.log(Log.LogLevel.ERROR, "kkkk", "updateError mCurrentUpdateStatus: " +
                updateStatus + "----errorMessage: " + errorMessage);

        handler.removeCallbacks(retryDataTask);
        handler.removeCallbacks(startTimeoutTask);
        handler.removeCallbacks(retryStatusTask);
        handler.removeCallbacks(readyTimeoutTask);
        handler.removeCallbacks(statusTimeoutTask);
        handler.removeCallbacks(completeTimeoutTask);
        handler.removeCallbacks(updateErrorTask);
        setStatus(-1);
        doNextUpdateJob();
    }

    /**
     * Returns false without writing when the service or characteristic is not found; callers do
     * not check the result. It returns true once the write has been handed to the BLE service, not
     * when the write completes.
     */
    private boolean writeCharacteristic(String serviceUuid,String characteristicUuid,byte[] data) {
        BluetoothGattService service = getBleService().getService(device.getAddress(), UUID.fromString(serviceUuid));
        if (service == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characteristicUuid));
        if (characteristic == null) {
            return false;
        }
        // reset offset for BLE Service receiving data
        receivedOffset = 0;
        getBleService().writeCharacteristic(characteristic, device.getAddress(), data);
        return true;
    }

    /**
     * Header packages are counted before body packages. For example, with 4 header and 16 body
     * packages, in state 5 at packageIndex 3 the result is 100 * (3 + 1 + 4) / 20 = 40.00; in
     * state 3 at the same index it is 20.00. Locale.ENGLISH keeps a dot as the decimal separator.
     */
    private String getProgressText() {
        double percent = 100.0 * (packageIndex + 1 +
                (updateStatus == 5 ? headPackageTotal : 0)) /
                        (headPackageTotal + bodyPackageTotal);
        return String.format(Locale.ENGLISH, "%.2f", percent);
    }

    /**
     * send a package with package header to the device
     *
     * @param sendType NEXT_PACKAGE to move to the next package, RESEND_PACKAGE to send the current one
     */
    private void sendNextPackage(int sendType) {
        // A pending cancel aborts here, so a retry or a confirmation stops the transfer. After any
        // send, retryDataTask is posted for 4s and removed when the matching confirmation arrives.
        if (cancelRequested) {
            abort();
            return;
        }

        int offset;
        String serviceUuid = gattUuidProvider.getMainServiceUuid();
        String characteristicUuid;
        // State 3 sends header packages on Ffc1 from firmware offset 0; any other state sends body
        // packages on Ffc2 from offset headerLength.
        if (updateStatus == 3) {
            characteristicUuid = gattUuidProvider.getFfc1CharacteristicUuid();
            offset = 0;
        } else {
            characteristicUuid = gattUuidProvider.getFfc2CharacteristicUuid();
            offset = headerLength;
        }

        if (sendType == NEXT_PACKAGE) {
            packageIndex++;
        }

        // A full package is packetSize bytes: a 4-byte index, a flag of 0 and packetSize - 5 image
        // bytes. For example, with packetSize 20, header package 2 carries firmwareData[30..44].
        if ((updateStatus == 3
                && packageIndex < headPackageTotal - 1)
                || (updateStatus == 5
                && packageIndex < bodyPackageTotal - 1)) {

            // write four-byte int to the buffer from position 0
            System.arraycopy(ByteUtils.intToBytes(packageIndex, false),
                    0, headerBuffer, 0, 4);
            // not the last package
            headerBuffer[4] = 0;
            // + 5 in order to skip four-byte index and one-byte flag
            System.arraycopy(firmwareData, offset + packageIndex * (packetSize - 5),
                    headerBuffer, 5,
                    packetSize - 5);
            writeCharacteristic(serviceUuid,characteristicUuid, headerBuffer);
        } else if ((updateStatus == 3
                && packageIndex == headPackageTotal - 1)
                || (updateStatus == 5
                && packageIndex == bodyPackageTotal - 1)) {
            byte data[];
            if (updateStatus == 3) {
                // The last package holds only the remaining bytes plus the 5-byte prefix. For
                // example, with headerLength 40 and packetSize 20, index 2 gives 40 - 30 + 5 = 15
                // bytes. For a 100-byte body, index 6 gives 100 - 90 + 5 = 15 bytes.
                data = new byte[headerLength - (packetSize - 5) * packageIndex + 5];
            } else {
                data = new byte[bodyData.length -
                        (packetSize - 5) * packageIndex + 5];
            }

            System.arraycopy(ByteUtils.intToBytes(packageIndex, false),
                    0, data, 0, 4);
            // the last package
            data[4] = 1;

            System.arraycopy(firmwareData, offset + packageIndex * (packetSize - 5),
                    data, 5,
                    data.length - 5);

            Log.log(Log.LogLevel.ERROR, "hahaha", "writeDataToCharacteristic: mCurrentPackageIndex: " +
                    packageIndex + "--mPackageTotal: " + (updateStatus == 3 ?
                    headPackageTotal : bodyPackageTotal));
            writeCharacteristic(serviceUuid,characteristicUuid, data);
        }

        // retry if the device doesn't confirm the package
        handler.postDelayed(retryDataTask, 4000); // 4s

    }

    /**
     * Sets imageName, which progress events use later. The task runs asynchronously, and its
     * callbacks resume runStateMachine at jobStep 3 or fail the check.
     */
    private void startCheckBinTask() {
        CheckBinTask task = new CheckBinTask();
        task.setResourceId(getResourceId());
        imageName = getImageName();
        TaskExecutor.execute(task);
    }

    // a complete frame starts with '{' and ends with '}'
    private boolean isFrameComplete(byte[] buffer, int length) {
        return buffer.length >= 10 && length > 0 && length <= buffer.length
                && buffer[0] == 123 && buffer[length - 1] == 125;
    }

    /**
     * Check phase. Step 0 resets state and checks the device, which synchronously continues
     * through step 1 to step 2 when the device is ready. Step 2 starts CheckBinTask and returns.
     * The task re-enters at step 3, which chains through step 4 to step 5, and step 5 reports
     * success. Step -1, set by fail, reports failure. Both ends return jobStep to 0.
     */
    private void runStateMachine() {
        // A pending cancel ends the check with failure and is cleared, so it does not also cancel
        // a later update.
        if (cancelRequested) {
            finishCheck(false);
            jobStep = 0;
            cancelRequested = false;
            return;
        }
        switch (jobStep) {
            case -1:
                finishCheck(false);
                jobStep = 0;
                break;
            case 0:
                resetState();
                jobStep = 1;
                checkDeviceReady();
                break;
            case 1:
                jobStep = 2;
                runStateMachine();
                break;
            case 2:
                jobStep = 3;
                startCheckBinTask();
                break;
            case 3:
                jobStep = 4;
                runStateMachine();
                break;
            case 4:
                jobStep = 5;
                // Both versions are read just before the result is built in step 5.
                targetVersion = getTargetVersion();
                deviceVersion = getFirmwareVersion();
                runStateMachine();
                break;
            case 5:
                finishCheck(true);
                jobStep = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Fetched once from the service manager and then reused for every write.
     */
    private BluetoothLeService getBleService() {
        if (bleService == null) {
            bleService = BluetoothServiceManager.getInstance(MCSApplication.getInstance()).getBleService();
        }
        return bleService;
    }

    /**
     * Requires the device, by model and address, to be paired and connected. It then requires the
     * manager's current device to exist and be ready. Either failure ends the check through fail
     * with a matching message.
     */
    private void checkDeviceReady() {
        if (!DeviceManager.getInstance(context).isPairedAndConnected(device.getModelName(), device.getAddress())) {
            fail(context.getString(R.string.device_not_connected));
            return;
        }
        BaseDevice current = DeviceManager.getInstance(context).getCurrentDevice();
        if (current == null || !current.isReady()) {
            fail(context.getString(R.string.device_not_ready));
            return;
        }
        runStateMachine();
    }

    private void initRunnables() {
        // Resends the current package while retryCount is below 4. A package therefore gets one
        // send plus up to four resends, about 20s in all, before the update fails.
        retryDataTask = new Runnable() {
            @Override
            public void run() {
                if (retryCount < 4) {
                    sendNextPackage(RESEND_PACKAGE);
                    retryCount++;
                    Log.log(Log.LogLevel.ERROR, "hahaha", "mRetryDataRunnable  mRetryCnt = " + retryCount);
                } else {
                    retryCount = 0;
                    Log.log(Log.LogLevel.ERROR, "hahaha BaseNewOTAFeatureImp", "send cmd failed");
                    reportError(context.getString(R.string.ota_send_failed));
                }
            }
        };
        startTimeoutTask = new Runnable() {
            @Override
            public void run() {
                reportError(context.getString(R.string.ota_start_timeout));
            }
        };
        // Re-polls while retryCount is below 5. retryCount is incremented before each poll, and
        // each poll reposts this task for 4s.
        retryStatusTask = new Runnable() {
            @Override
            public void run() {
                if (retryCount < 5) {
                    retryCount++;
                    sendPollCommand();
                } else {
                    reportError(context.getString(R.string.ota_status_failed));
                }
            }
        };
        readyTimeoutTask = new Runnable() {
            @Override
            public void run() {
                reportError(context.getString(R.string.ota_ready_timeout));
            }
        };
        statusTimeoutTask = new Runnable() {
            @Override
            public void run() {
                reportError(context.getString(R.string.ota_status_timeout));
            }
        };
        // Besides failing, this also posts a DeviceListener event for the device.
        completeTimeoutTask = new Runnable() {
            @Override
            public void run() {
                reportError(context.getString(R.string.ota_complete_timeout));
                AppManager.getInstance(context).post(new DeviceListener(device));
            }
        };
        // Guards the reset in state 7 for 5s and the wait for the device in state 9 for 120s.
        updateErrorTask = new Runnable() {
            @Override
            public void run() {
                reportError("Update error.");
            }
        };
    }

    /**
     * Matches the actions that bleReceiver switches on.
     */
    private IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.honeywell.his.ha.dc.lib.ble.ACTION_MTU_CHANGE");
        filter.addAction("com.honeywell.his.ha.dc.lib.ble.ACTION_DATA_READ");
        filter.addAction("com.honeywell.his.ha.dc.lib.ble.ACTION_DATA_AVAILABLE");
        return filter;
    }

    /**
     * Used only in the check phase: it stores the message and ends the check through step -1.
     */
    private void fail(String errorMessage) {
        this.errorMessage = errorMessage;
        jobStep = -1;
        runStateMachine();
    }

    private void resetPackageIndex() {
        packageIndex = 0;
    }

    private void clearErrorMessage() {
        errorMessage = "";
    }

    /**
     * headerLength -1 matches the parse-failure value; firmwareData stays null until CheckBinTask
     * loads the image.
     */
    private void resetState() {
        clearErrorMessage();
        deviceVersion = "";
        targetVersion = "";
        headerLength = -1;
        resetRetryCount();
        firmwareData = null;
    }

    private void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * Mode frames go through the connector rather than writeCharacteristic, so each mode sender
     * clears receivedOffset itself.
     */
    private void sendAbortCommand() {
        receivedOffset = 0;
        commandBuilder.setMode(5);
        deviceConnector.sendRequest(commandBuilder.buildFrame(true), false);
    }

    private void sendHeadRequest() {
        // The start timeout is cancelled only by a head response while in state 1.
        handler.postDelayed(startTimeoutTask, 4000);
        byte[] command = ProtocolManager.getInstance(context).buildPayload(ProtocolManager.DEFAULT_VERSION);
        packetSender.setPayload(command);
        writeCharacteristic(gattUuidProvider.getCustomServiceUuid(),
                gattUuidProvider.getCustomCharacteristicUuid(),
                packetSender.buildFrame(true).getSendCmd());
    }

    /**
     * Defers posting to the main looper, so bus subscribers receive the event on the main thread
     * even if it is raised elsewhere.
     */
    private void postEvent(final Object event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(MCSApplication.getInstance()).post(event);
            }
        });
    }

    /**
     * Called from state 9 once the device is ready again; its status reply advances to 10.
     */
    private void beginSendingHead() {
        // set 4s timeout task
        handler.postDelayed(statusTimeoutTask, 4000);
        writeCharacteristic(gattUuidProvider.getMainServiceUuid(),
                gattUuidProvider.getFfc4CharacteristicUuid(),
                CMD_ACK_THREE);
    }

    /**
     * Mode 4, sent in state 10 after a 300ms delay; the device's body response moves the update to
     * 11.
     */
    protected void sendEndCommand() {
        receivedOffset = 0;
        commandBuilder.setMode(4);
        deviceConnector.sendRequest(commandBuilder.buildFrame(true), false);
    }

    /**
     * Mode 1, sent in state 2; the device's body response moves the update to 3.
     */
    private void sendInitCommand() {
        receivedOffset = 0;
        commandBuilder.setMode(1);
        deviceConnector.sendRequest(commandBuilder.buildFrame(true), false);
    }

    /**
     * headerBuffer is sized to exactly one full package; a negative size leaves it null.
     */
    private void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
        headerBuffer = packetSize >= 0 ? new byte[packetSize] : null;
    }

    /**
     * Starts at index 0 and uses RESEND_PACKAGE, so package 0 is sent without first incrementing
     * the index.
     */
    private void startSending() {
        resetPackageIndex();
        Log.log(Log.LogLevel.ERROR, "hahaha", "startSendPackage");
        sendNextPackage(RESEND_PACKAGE);
    }

    /**
     * Builds and delivers a result only when a result callback is set. Unregistering is wrapped
     * because the receiver may not be registered, for which Android throws
     * IllegalArgumentException.
     */
    private void finishCheck(boolean success) {
        if (resultCallback != null) {
            result = new RfpFileInfo();
            result.setErrorMessage(errorMessage);
            result.setValid(success);
            result.setFirmwareVersion(deviceVersion);
            result.setBleVersion(imageVersion);
            result.setTargetVersion(targetVersion);
            resultCallback.onResult(result);
        }
        finished = success;
        try {
            context.unregisterReceiver(bleReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Start state machine to update the bluetooth RFP file.
     *
     * @param callback triggered with the update result.
     */
    public void startUpdate(ResultCallback<VersionInfo> callback) {
        // A pending cancel is cleared first, and both state machines are put back to idle.
        if (cancelRequested) {
            // don`t cancel again
            cancelRequested = false;
            // reset to check bin
            jobStep = 0;
            updateStatus = 0;
        }
        // Starts only when both phases are idle, so calling it again during a transfer does
        // nothing. proceed then moves to state 1 and sends the head request.
        if (jobStep == 0 && updateStatus == 0) {
            // register BLE receiver
            context.registerReceiver(bleReceiver, createIntentFilter());
            // assign the complete callback to report update result
            setCompleteCallback(callback);
            // Marks an update in progress; finish clears the flag.
            UpdateFlags.updating = true;
            try {
                AppManager.getInstance(context).registerQuietly(eventReceiver);
            } catch (Exception e) {
            }
            proceed();
        }
    }

    /**
     * Runs the check from the current jobStep, normally 0. If the last check succeeded, the
     * callback instead receives the cached result, which may be null if no callback was set at
     * that time.
     */
    public synchronized void resumeUpdate(ResultCallback<RfpFileInfo> callback) {
        if (!finished) {
            // register sending receiver
            context.registerReceiver(bleReceiver, createIntentFilter());
            // set result callback
            setResultCallback(callback);
            // proceed in step
            runStateMachine();
        } else if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Rounds both counts up. For example, with packetSize 20 (15 payload bytes), headerLength 40
     * gives 3 header packages, and a 140-byte image leaves a 100-byte body, which gives 7 body
     * packages.
     */
    protected void calculatePackageCounts() {
        int payloadSize = packetSize - 5;
        int headLength = headerLength;
        headPackageTotal = headLength % payloadSize == 0
                ? headLength / payloadSize
                : headLength / payloadSize + 1;
        int bodyLength = firmwareData.length - headLength;
        int remainder = bodyLength % payloadSize;
        bodyPackageTotal = remainder != 0
                ? bodyLength / payloadSize + 1
                : bodyLength / payloadSize;
    }

    /**
     * Reports an abort message, tells the device to abort with mode 5, finishes with failure,
     * returns to idle and clears the cancel flag.
     */
    protected void abort() {
        errorMessage = MCSApplication.getInstance().getString(R.string.update_abort);
        sendAbortCommand();
        finish(false);
        setStatus(0);
        cancelRequested = false;
    }

    /**
     * Performs the action for the state just entered. Most branches send something and arm a
     * guard; the reply or the guard then calls proceed or reportError.
     */
    protected void doNextUpdateJob() {
        switch (updateStatus) {
            case 1:
                // clear text message
                AppManager.getInstance(context).post(new TextHolder(device, imageName));
                sendHeadRequest();
                break;
            case 2:
                sendInitCommand();
                break;
            // Counts are computed from the loaded image before the first header package;
            // beginSendingHeadStep keeps the state at 3.
            case 3:
                if (cancelRequested) {
                    abort();
                    break;
                }
                calculatePackageCounts();
                beginSendingHeadStep();
                break;
            case 4:
                // Waits 6s before the first poll, resetting retryCount so the full five re-polls
                // are available.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // reset retry count
                        retryCount = 0;
                        sendPollCommand();
                    }
                }, 6000);
                break;
            case 5:
                beginSendingBodyStep();
                break;
            case 6:
                beginSendingBody();
                break;
            case 7:
                // The 5s guard is cancelled by the body response to the reset.
                handler.postDelayed(updateErrorTask, 5000); // 5s
                sendResetCommand();
                break;
            case 8:
                AppManager.getInstance(context).post(new AddressLabel(device));
                // wait a short time before sending the ack command
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendAckRequest();
                    }
                }, 300);
                break;
            case 9:
                // Waits up to 120s for a device-ready event; the listener cancels this guard.
                handler.postDelayed(updateErrorTask, 120000); // 120S
                break;
            case 10:
                AppManager.getInstance(context).post(new AddressLabel(device));
                // wait a short time before sending the end command
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendEndCommand();
                    }
                }, 300);
                break;
            case 11:
                // If no device-ready event arrives within 120s, this returns updateStatus to 0
                // without calling finish.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setStatus(0);
                    }
                }, 120000); // 120s
                break;
            case 12:
                // Success path: the complete callback receives an empty label unless an earlier
                // message remains.
                finish(true);
                setStatus(0);
                break;
            case -1:
                Log.log(Log.LogLevel.ERROR, "hahaha", "doNextUpdateJob  UPDATE_STATUS_ERROR");
                errorMessage = MCSApplication.getInstance().getString(R.string.update_connection_lost);
                finish(false);
                setStatus(0);
                break;
            default:
                break;
        }
    }

    /**
     * Every forward step goes through here; a pending cancel aborts instead of advancing.
     */
    protected void proceed() {
        Log.log(Log.LogLevel.ERROR, "hahaha", "doNextUpdateJob, mCurrentUpdateStatus = " + updateStatus
                + "---this:" + this.hashCode());
        if (cancelRequested) {
            abort();
            return;
        }
        advanceStatus();
        doNextUpdateJob();
    }

    /**
     * Looks up the connector again for each call and returns "" when there is no device or no
     * connector.
     */
    protected String getFirmwareVersion() {
        if (device != null) {
            DeviceConnector connector = DeviceManager.getInstance(context)
                    .getController(device);
            if (connector != null) {
                return connector.getBleVersion();
            }
        }
        return "";
    }

    /**
     * Steps are linear, and 12 wraps to 0. Entering with -1 finishes with the connection-lost
     * message, as doNextUpdateJob does.
     */
    protected void advanceStatus() {
        switch (updateStatus) {
            case 0:
                setStatus(1);
                break;
            case 1:
                setStatus(2);
                break;
            case 2:
                setStatus(3);
                break;
            case 3:
                Log.log(Log.LogLevel.ERROR, "hahaha", "doNextUpdateJob  UPDATE_STATUS_SENDING_HEAD");
                setStatus(4);
                break;
            case 4:
                setStatus(5);
                break;
            case 5:
                setStatus(6);
                break;
            case 6:
                setStatus(7);
                break;
            case 7:
                setStatus(8);
                break;
            case 8:
                setStatus(9);
                break;
            case 9:
                setStatus(10);
                break;
            case 10:
                setStatus(11);
                break;
            case 11:
                setStatus(12);
                break;
            case 12:
                setStatus(0);
                break;
            case -1:
                Log.log(Log.LogLevel.ERROR, "hahaha", "doNextUpdateJob  UPDATE_STATUS_ERROR");
                errorMessage = MCSApplication.getInstance().getString(R.string.update_connection_lost);
                finish(false);
                setStatus(0);
                break;
            default:
                break;
        }
    }

    /**
     * State 6: the status reply cancels readyTimeoutTask and advances to 7.
     */
    protected void beginSendingBody() {
        // set 4s timeout task
        handler.postDelayed(readyTimeoutTask, 4000);
        writeCharacteristic(gattUuidProvider.getMainServiceUuid(),
                            gattUuidProvider.getFfc4CharacteristicUuid(),
                            CMD_ACK_TWO);
    }


    /**
     * Send polling command
     */
    protected void sendPollCommand() {
        // set 4s retry task
        handler.postDelayed(retryStatusTask, 4000); // 4s
        // The retry is armed before the write; a status reply in state 4 cancels it.
        writeCharacteristic(gattUuidProvider.getMainServiceUuid(),
                            gattUuidProvider.getFfc4CharacteristicUuid(),
                            CMD_ACK_ONE);
    }


    /**
     * this function is called for send ack
     */
    protected void sendAckRequest() {
        // A status reply in state 8 cancels this guard and advances to 9.
        handler.postDelayed(completeTimeoutTask, 4000); // 4s
        writeCharacteristic(gattUuidProvider.getMainServiceUuid(),
                            gattUuidProvider.getFfc4CharacteristicUuid(),
                            CMD_ACK_FOUR);
    }

    /**
     * Mode 2, sent in state 7; the device's body response moves the update to 8.
     */
    protected void sendResetCommand() {
        receivedOffset = 0;
        commandBuilder.setMode(2);
        deviceConnector.sendRequest(commandBuilder.buildFrame(true), false);
    }

    /**
     * Assigns the state without running any action; callers decide whether doNextUpdateJob
     * follows.
     */
    protected void setStatus(int status) {
        updateStatus = status;
    }

    public void setResultCallback(ResultCallback<RfpFileInfo> resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setCompleteCallback(ResultCallback<VersionInfo>
                                        completeCallback) {
        this.completeCallback = completeCallback;
    }

    /**
     * Only sets the flag; the transfer stops at the next point that checks it.
     */
    public void requestCancel() {
        cancelRequested = true;
    }

    /**
     * Moves to body sending and restarts the package index at 0.
     */
    protected void beginSendingBodyStep() {
        setStatus(5);
        startSending();
    }

    /**
     * Moves to header sending and restarts the package index at 0.
     */
    protected void beginSendingHeadStep() {
        setStatus(3);
        startSending();
    }

    public void cancel() {
        requestCancel();
    }

    /**
     * The bus listener is unregistered only when a complete callback exists. The broadcast
     * receiver is always unregistered, with errors ignored.
     */
    protected void finish(boolean success) {
        UpdateFlags.updating = false;
        if (completeCallback != null) {
            VersionInfo info = new VersionInfo();
            // the label carries the error: empty after a successful update
            info.setLabel(errorMessage);
            info.setEnabled(success);
            try {
                AppManager.getInstance(context).unregister(eventReceiver);
            } catch (Exception e) {
            }
            completeCallback.onResult(info);
        }
        try {
            context.unregisterReceiver(bleReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Receives bus events and forwards them to the listener.
     */
    public static class EventReceiver {
        private EventListener listener;

        public EventReceiver(EventListener listener) {
            this.listener = listener;
        }

        /**
         * Each handler reads the listener into a local before the null check, then forwards the
         * event.
         */
        @Subscribe
        public void onBLEDisconnectedEventReceived(ReadyStateHolder event) {
            EventListener current = listener;
            if (current != null) {
                current.onBleDisconnected(event);
            }
        }

        @Subscribe
        public void onDeviceChangedEventReceived(DeviceReadyEvent event) {
            EventListener current = listener;
            if (current != null) {
                current.onDeviceChanged(event);
            }
        }

        @Subscribe
        public void onDeviceReadyEventReceived(ReadyDevice event) {
            Log.log(Log.LogLevel.ERROR, "kkkk", "收到DeviceReadyEvent: ");
            EventListener current = listener;
            if (current != null) {
                current.onDeviceReady(event);
            }
        }

        /**
         * Implemented in the feature's constructor: ready events drive states 9 and 11, and the
         * other two events clear waitingForDevice.
         */
        interface EventListener {
            void onDeviceReady(ReadyDevice event);

            void onBleDisconnected(ReadyStateHolder event);

            void onDeviceChanged(DeviceReadyEvent event);
        }
    }

    /**
     * The checking bin file task.
     */
    private class CheckBinTask
        extends WebServiceTask<Object, Object, Boolean> {

        /**
         * Stays -1 until startCheckBinTask sets it from getResourceId.
         */
        private int resourceId = -1;

        /**
         * Check the RFP file is valid.
         *
         * @param data the bytes of the file
         * @return return true if successing
         */
        private boolean verifyChecksum(final byte[] data) {
            // The last two bytes hold the check code, read with readIntFrom and the false flag.
            // The checksum covers all bytes before them, and the two values must be equal.
            boolean success = false;

            if (data == null) return false;

            byte[] bytes = new byte[data.length - 2];
            // get checksum bytes without check code bytes,
            // two is the check code bytes count
            System.arraycopy(data, 0, bytes, 0, data.length - 2);

            int checksum = ChecksumUtils.checksum(bytes);
            int checkCode =
                    ByteUtils.readIntFrom(data, data.length - 2, false);
            if (checksum == checkCode) {
                success = true;
            }
            return success;
        }

        /**
         * Load the image file to get the image data.
         *
         * @return an available image file data
         */
        private byte[] loadImageBytes() {
            // Reads the resource in 256-byte chunks until read returns no data, and stores the
            // result in firmwareData as a side effect. After an IOException, firmwareData keeps
            // its earlier value, which is null after resetState.
            ByteArrayOutputStream outputStream = null;
            InputStream inputStream = null;
            try {
                inputStream = context.getResources()
                    .openRawResource(resourceId);
                int count = 0;
                byte[] bytes = new byte[256];
                outputStream = new ByteArrayOutputStream();
                while ((count = inputStream.read(bytes, 0, bytes.length)) > 0) {
                    outputStream.write(bytes, 0, count);
                }
                firmwareData = outputStream.toByteArray();
            } catch (IOException e) {
                Log.log(Log.LogLevel.ERROR, "BaseNewOTAFeatureImp",
                        "loadImage  " + e.getMessage());
            } finally {
                IoUtils.closeQuietly(inputStream);
                IoUtils.closeQuietly(outputStream);
            }
            return firmwareData;
        }

        @Override
        protected void onError(final Exception e) {
            // Any exception from request ends the check with its text as the error message.
            fail("CheckBinTask: " + e.toString());
        }

        /**
         * Continue the next step after checking the bin file.
         *
         * @param isValid set it true if the file is valid
         */
        @Override
        protected void onSuccess(final Boolean isValid) {
            // An invalid checksum ends the check with the load-failure message; a valid one
            // resumes the check at step 3.
            if (!isValid) {
                fail(context.getString(
                    R.string.update_load_fail));
            } else {
                // proceed in the step
                runStateMachine();
            }
        }

        public void setResourceId(int resourceId) {
            this.resourceId = resourceId;
        }

        /**
         * Check the resource bin file.
         *
         * @param params optional parameters
         */
        @Override
        protected Boolean request(final Object... params) {
            // The image is loaded first because the header parser reads firmwareData.
            byte[] data = loadImageBytes();
            // parse the header of the RFP file
            OtaHeadInfo head =
                new OtaHeadInfo(firmwareData);
            // parseHeader returns -1 when the header cannot be parsed, which ends the check
            // through an exception.
            headerLength = head.parseHeader();
            imageVersion = head.formatVersion();

            if (headerLength == -1) {
                throw new RuntimeException(context.getString(
                        R.string.update_verify_fail));
            }

            // For example, a 140-byte image with headerLength 40 gives a 40-byte headerData and a
            // 100-byte bodyData.
            headerData = new byte[headerLength];
            System.arraycopy(firmwareData, 0, headerData, 0, headerLength);
            bodyData = new byte[firmwareData.length - headerLength];
            System.arraycopy(firmwareData, headerLength, bodyData, 0,
                    firmwareData.length - headerLength);

            // verify the checksum of the loaded image
            return verifyChecksum(data);
        }
    }
}
