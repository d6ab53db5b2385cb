/*
 * Runs a BLE firmware update as a state machine held in updateStatus. begin() registers a
 * broadcast receiver and calls continueUpdate(), which hands each state to dispatchStatus(). The
 * header goes out as numbered packages on Ffc1, then a start command on Ffc4, then the body on
 * Ffc2. Each package is acknowledged by a 4-byte notification echoing its index, and that
 * acknowledgement triggers the next send. End, abort and verify commands on Ffc4 each get a 3-byte
 * acknowledgement, with timed events between abort and verify. Every write arms a mainHandler3
 * timer that resends or reports an error, and its acknowledgement cancels it.
 */
package com.honeywell.his.ha.dc.ota3;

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
import com.honeywell.his.ha.dc.app.bletool.BleDeviceManager;
import com.honeywell.his.ha.dc.app.bletool.BleToolDevice;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.core.device.GattUuidProvider;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.protocol.command.BleCommandSet;
import com.honeywell.his.ha.dc.c.d.n.event.ReadyDevice;
import com.honeywell.his.ha.dc.c.d.n.event.TextHolder;
import com.honeywell.his.ha.dc.c.d.n.event.TextPair;
import com.honeywell.his.ha.dc.c.event.DeviceMonitor;
import com.honeywell.his.ha.dc.c.event.IndexHolder;
import com.honeywell.his.ha.dc.c.event.DeviceObserver;
import com.honeywell.his.ha.dc.c.event.DeviceListener;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.BluetoothServiceManager;
import com.honeywell.his.ha.dc.lib.ble.BluetoothLeService;

import java.util.Locale;
import java.util.UUID;

public class BleOtaUpdater extends OtaUpdateBase {

    /**
     * Never reassigned here, so it stays START_UPDATE_JOB (1). As a nonzero offset to
     * sendNextPackage, it resends the current packageIndex instead of advancing it.
     */
    private static int retryStep = START_UPDATE_JOB;
    /**
     * Never assigned in this class, so it stays 0. Passed to sendNextPackage, it advances
     * packageIndex by one before sending.
     */
    private static int nextStep;

    /**
     * Two-byte commands written to the Ffc4 characteristic. The device answers each with a 3-byte
     * notification, whose third byte must be 1 for the update to continue.
     */
    private static final byte[] startCommand = {0x20, 0x01};
    private static final byte[] endCommand = {0x20, 0x02};
    private static final byte[] verifyCommand = {0x20, 0x03};
    private static final byte[] abortCommand = {(byte) 0x80, 0x01};

    private BluetoothLeService bleService;
    protected Context appContext;
    protected Handler mainHandler3;
    /**
     * Set once the final IndexHolder is posted. It keeps later timers and failures from reporting
     * again until begin() clears it.
     */
    private boolean errorNotified = false;
    /**
     * Package counts for header and body, set by computePackageCounts from blockSize.
     */
    private int headPackageCount;
    private int bodyPackageCount;
    protected int retryCount = 0;
    private GattUuidProvider gattProfile;
    /**
     * Reused for every full package: blockSize bytes, of which the first 5 are the index header
     * and the last-package flag.
     */
    private byte[] blockBuffer;
    /**
     * Bytes per written package, including the 5-byte prefix. It starts at the image's MTU and is
     * replaced on an MTU-change broadcast.
     */
    private int blockSize;
    /**
     * Zero-based index of the package in flight within the current stage. It is reset to 0 when
     * the header or body stage starts.
     */
    private int packageIndex;
    /**
     * Collects notification bytes since the last write. Each write resets receivedBytes to 0, so
     * every acknowledgement is matched by its length counted from byte 0.
     */
    private byte[] receiveBuffer = new byte[10240];
    private int receivedBytes = 0;

    /**
     * Current stage, changed through setUpdateStatus and read by dispatchStatus and by the
     * receiver to interpret acknowledgements.
     */
    protected int updateStatus = UPDATE_STATUS_IDLE;
    /**
     * Once true, package sends and continueUpdate end in stopUpdate instead of writing. Only
     * begin() clears it.
     */
    protected boolean failed = false;
    protected String errorMessage;

    protected Runnable retryRunnable;
    protected Runnable emptyRunnable;
    protected Runnable startTimeoutRunnable;
    protected Runnable finishTimeoutRunnable;
    protected Runnable abortTimeoutRunnable;

    public BleOtaUpdater(Context context, BleToolDevice device) {
        super(context, device);
        appContext = MCSApplication.getInstance();
        gattProfile = new BleCommandSet();
        // Timers run on the main thread, which is also where the receiver's onReceive runs when it
        // is registered without a handler, so timers and responses never interleave.
        mainHandler3 = new Handler(Looper.getMainLooper());
        initRunnables();
    }

    /**
     * Fetched lazily and cached for the life of this updater.
     */
    private BluetoothLeService getBleService() {
        if (bleService == null) {
            bleService = BluetoothServiceManager.getInstance(MCSApplication.getInstance()).getBleService();
        }
        return bleService;
    }

    private void initRunnables() {
        // Armed for OTA_WRITE_COMMAND_DURATION after each package write. With 4000 ms, a package
        // still unacknowledged at 4 s is resent (retryCount 1), and again at 8 s (retryCount 2).
        // At 12 s the count is reset and an error is reported. Because retryStep is nonzero,
        // resends never advance the index.
        retryRunnable = new Runnable() {
            @Override
            public void run() {
                if (retryCount < 2) {
                    sendNextPackage(retryStep);
                    retryCount++;
                    Log.log(Log.LogLevel.ERROR, "hahaha", "mRetryDataRunnable  mRetryCnt = " + retryCount);
                } else {
                    retryCount = 0;
                    Log.log(Log.LogLevel.ERROR, "hahaha HWOTABLE_DE_Manager", "send cmd failed");
                    if (!errorNotified) {
                        reportError(appContext.getString(R.string.data_len_not_match));
                    }
                }
            }
        };

        // Holds the timer slot after the start command. It does nothing when it fires, so a
        // missing start acknowledgement raises no error.
        emptyRunnable = new Runnable() {
            @Override
            public void run() {
            }
        };

        // Armed by sendEndCommand and removed when the end command is acknowledged in VERIFY.
        startTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (!errorNotified) {
                    reportError(appContext.getString(R.string.enter_ota_timeout));
                }
            }
        };

        // Armed by sendVerifyCommand and removed when the verify command is acknowledged.
        finishTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (!errorNotified) {
                    reportError(appContext.getString(R.string.verifySegmentFail));
                }
            }
        };

        // Armed by sendAbortCommand and removed when the abort command is acknowledged.
        abortTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (!errorNotified) {
                    reportError(appContext.getString(R.string.abortedSegmentFail));
                }
            }
        };
    }

    /**
     * onReceive switches on exactly these three actions, so other broadcasts never reach it.
     */
    private IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.honeywell.his.ha.dc.lib.ble.ACTION_MTU_CHANGE");
        intentFilter.addAction("com.honeywell.his.ha.dc.lib.ble.ACTION_DATA_READ");
        intentFilter.addAction("com.honeywell.his.ha.dc.lib.ble.ACTION_DATA_AVAILABLE");

        return intentFilter;
    }

    private void resetPackageIndex() {
        packageIndex = 0;
    }

    private void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * Events are posted from the main looper whatever thread calls this.
     */
    private void postEvent(final Object event) {
        mainHandler3.post(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(MCSApplication.getInstance()).post(event);
            }
        });
    }

    private void sendVerifyCommand() {
        // writeCharacteristic's result is ignored, so this timer is what turns a missing service
        // or characteristic into an error.
        mainHandler3.postDelayed(finishTimeoutRunnable, OTA_WRITE_COMMAND_DURATION);
        writeCharacteristic(gattProfile.getMainServiceUuid(), gattProfile.getFfc4CharacteristicUuid(), verifyCommand);
    }

    private void setBlockSize(int size) {
        blockSize = size;
        // A size above 5 is needed, because computePackageCounts divides by the size minus 5.
        blockBuffer = size >= 0 ? new byte[size] : null;
    }

    /**
     * Call when the updater is discarded. It is harmless even if an ERROR or SUCCESS dispatch
     * already unregistered the receiver.
     */
    public void release() {
        unregisterResponseReceiver();
    }

    private void startSending() {
        resetPackageIndex();
        Log.log(Log.LogLevel.ERROR, "hahaha", "startSendPackage");
        // retryStep leaves packageIndex at 0, so the first package sent is index 0.
        sendNextPackage(retryStep);
    }

    private void unregisterResponseReceiver() {
        // Context.unregisterReceiver throws if the receiver is not registered. Absorbing the
        // exception lets the ERROR, SUCCESS and release paths each call this.
        try {
            appContext.unregisterReceiver(responseReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Goes straight to ERROR and dispatches it, where the errorNotified guard limits repeated
     * errors to one notification.
     */
    private void reportError(String message) {
        errorMessage = message;
        Log.log(Log.LogLevel.ERROR, "kkkk", "updateError mCurrentUpdateStatus: " + updateStatus + "----errorMessage: " + message);
        setUpdateStatus(UPDATE_STATUS_ERROR);
        dispatchStatus();
    }

    protected void sendEndCommand() {
        // The end command is timed by startTimeoutRunnable, which the VERIFY-state acknowledgement
        // removes.
        mainHandler3.postDelayed(startTimeoutRunnable, OTA_WRITE_COMMAND_DURATION);
        writeCharacteristic(gattProfile.getMainServiceUuid(), gattProfile.getFfc4CharacteristicUuid(), endCommand);
    }

    protected void sendStartCommand() {
        mainHandler3.postDelayed(emptyRunnable, OTA_WRITE_COMMAND_DURATION);
        writeCharacteristic(gattProfile.getMainServiceUuid(), gattProfile.getFfc4CharacteristicUuid(), startCommand);
    }

    protected void sendAbortCommand() {
        mainHandler3.postDelayed(abortTimeoutRunnable, OTA_WRITE_COMMAND_DURATION);
        writeCharacteristic(gattProfile.getMainServiceUuid(), gattProfile.getFfc4CharacteristicUuid(), abortCommand);
    }

    protected void setUpdateStatus(int status) {
        updateStatus = status;
    }

    protected void restartSending() {
        // Called through the SEND_BODY dispatch after the start acknowledgement, so the body is
        // sent from package 0.
        startSending();
    }

    protected void startUpdate() {
        // Posted on the main looper before header package 0 is written.
        postEvent(new TextHolder(bleDevice, bleDevice.getDeviceName()));
        startSending();
    }

    @Override
    public void begin(OtaImage image, BaseDevice device) {
        // Sets status to SEND_HEAD before continueUpdate, so dispatchStatus counts packages and
        // sends header package 0. It also clears failed and errorNotified, so the same instance
        // can run again after an earlier error.
        this.image = image;
        failed = false;
        bleDevice = (BleToolDevice) device;
        this.setUpdateStatus(UPDATE_STATUS_SEND_HEAD);
        errorNotified = false;
        setBlockSize(image.getMtu());
        appContext.registerReceiver(responseReceiver, createIntentFilter());
        continueUpdate();
    }


    @Override
    public void onUpdateError() {
        // failed is set first, so any later package send or continueUpdate stops through
        // stopUpdate instead of writing.
        failed = true;
        reportError("Update error.");
    }

    private boolean writeCharacteristic(String serviceUuid, String characteristicUuid, byte[] data) {
        // Looks up the service on bleDevice's current address. A missing service or characteristic
        // returns false without writing.
        BluetoothGattService service = this.getBleService().getService(bleDevice.getAddress(), UUID.fromString(serviceUuid));

        if (service == null) {
            return false;
        } else {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characteristicUuid));
            if (characteristic == null) {
                return false;
            } else {
                // Cleared before the write so the acknowledgement to this write is collected from
                // byte 0.
                receivedBytes = 0;
                this.getBleService().writeCharacteristic(characteristic, bleDevice.getAddress(), data);
                return true;
            }
        }
    }

    /**
     * Ceiling division of header and body lengths by the payload size, blockSize minus 5. Example:
     * blockSize 20 gives 15-byte payloads, so a 40-byte header needs 3 packages and a 100-byte
     * body needs 7. The body length comes from the copied data minus the header size, not from
     * getBodySize().
     */
    protected void computePackageCounts() {
        int payloadSize = blockSize - 5;
        int headerSize = image.getHeaderSize();
        imageBytes = new byte[image.getImageData().length];
        System.arraycopy(image.getImageData(), 0, imageBytes, 0, imageBytes.length);
        headPackageCount = headerSize % payloadSize == 0 ? headerSize / payloadSize : headerSize / payloadSize + 1;
        int bodyLength = imageBytes.length - headerSize;
        bodyPackageCount = bodyLength % payloadSize == 0 ? bodyLength / payloadSize : bodyLength / payloadSize + 1;
    }

    /**
     * Ends without an event: status goes to IDLE and failed is set, while the receiver stays
     * registered.
     */
    protected void stopUpdate() {
        errorMessage = MCSApplication.getInstance().getString(R.string.firmware_pro_not_found);
        setUpdateStatus(UPDATE_STATUS_IDLE);
        failed = true;
    }

    /**
     * Sends one package of the current stage and arms retryRunnable. A package is a 4-byte index
     * header from ByteUtils.toPackageHeader, a flag byte (1 on the stage's last package, otherwise
     * 0), then payload read from imageBytes at the stage offset plus index times (blockSize minus
     * 5). Outside SEND_HEAD and SEND_BODY it returns at once, so a late retry writes nothing
     * during command states.
     */
    private void sendNextPackage(int offset) {
        if (failed) {
            stopUpdate();
        } else if (updateStatus != UPDATE_STATUS_SEND_HEAD && updateStatus != UPDATE_STATUS_SEND_BODY) {
            return;
        } else {
            String serviceUuid = gattProfile.getMainServiceUuid();
            String uuid;
            int pageOffset;

            if (updateStatus == UPDATE_STATUS_SEND_HEAD) {
                uuid = gattProfile.getFfc1CharacteristicUuid();
                pageOffset = 0;
            } else {
                uuid = gattProfile.getFfc2CharacteristicUuid();
                // Body bytes follow the header in imageBytes.
                pageOffset = image.getHeaderSize();
            }

            // Zero advances to the next package; any other value resends the current one.
            if (offset == 0) {
                packageIndex++;
            } else {
                packageIndex = packageIndex;
            }

            Log.log(Log.LogLevel.DEBUG, "send pack index ", String.valueOf(packageIndex));

            // True only at or past the stage's last index. Earlier indexes take the full-block
            // branch below.
            if ((updateStatus != UPDATE_STATUS_SEND_HEAD || packageIndex >= headPackageCount - 1)
                    && (updateStatus != UPDATE_STATUS_SEND_BODY || packageIndex >= bodyPackageCount - 1)) {
                if ((updateStatus == UPDATE_STATUS_SEND_HEAD && packageIndex == headPackageCount - 1)
                        || (updateStatus == UPDATE_STATUS_SEND_BODY && packageIndex == bodyPackageCount - 1)) {

                    byte[] buffer;
                    if (updateStatus == UPDATE_STATUS_SEND_HEAD) {
                        // The last package carries only the remainder. Example: header 40,
                        // blockSize 20, index 2 gives 40 minus 30 plus 5, a 15-byte buffer holding
                        // 10 payload bytes. The body case uses getBodySize(), which must equal the
                        // data length minus the header size to fit the counted packages.
                        buffer = new byte[image.getHeaderSize() - packageIndex * (blockSize - 5) + 5];
                    } else {
                        buffer = new byte[image.getBodySize() - packageIndex * (blockSize - 5) + 5];
                    }

                    System.arraycopy(ByteUtils.toPackageHeader(packageIndex, false), 0, buffer, 0, 4);
                    buffer[4] = 1;
                    System.arraycopy(imageBytes, pageOffset + packageIndex * (blockSize - 5), buffer, 5, buffer.length - 5);
                    Log.log(Log.LogLevel.ERROR, "hahaha", "writeDataToCharacteristic: mCurrentPackageIndex: " + packageIndex + "--mPackageTotal: " + (updateStatus == UPDATE_STATUS_SEND_HEAD ? headPackageCount : bodyPackageCount));
                    writeCharacteristic(serviceUuid, uuid, buffer);
                }
            } else {
                System.arraycopy(ByteUtils.toPackageHeader(packageIndex, false), 0, blockBuffer, 0, 4);
                blockBuffer[4] = 0;
                System.arraycopy(imageBytes, pageOffset + packageIndex * (blockSize - 5), blockBuffer, 5, blockSize - 5);
                writeCharacteristic(serviceUuid, uuid, blockBuffer);
            }

            Log.log(Log.LogLevel.DEBUG, "add Call Back for pack index ====    ", String.valueOf(packageIndex) + "current status === " + String.valueOf(updateStatus));
            // Armed after every write, first sends and resends alike. A matching acknowledgement
            // removes it.
            mainHandler3.postDelayed(retryRunnable, OTA_WRITE_COMMAND_DURATION);
        }
    }

    /**
     * Percent of all packages acknowledged, counting every header package as done once in
     * SEND_BODY. Example: 3 header and 7 body packages with body index 4 acknowledged gives (3 + 4
     * + 1) times 100 over 10, which is 80.00. Locale.ENGLISH keeps a dot as the decimal separator.
     */
    private String formatProgress() {
        double progress = ((updateStatus == UPDATE_STATUS_SEND_BODY ? headPackageCount : 0) + packageIndex + 1) * 100.0 / (headPackageCount + bodyPackageCount);
        return String.format(Locale.ENGLISH, "%.2f", progress);
    }

    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int offset;
            byte[] data;
            int mtu;
            String uuid = intent.getStringExtra("com.honeywell.his.ha.dc.lib.ble.DATA_UUID");
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            switch (action) {
                case "com.honeywell.his.ha.dc.lib.ble.ACTION_MTU_CHANGE":
                    // The reported MTU minus the 3 bytes of ATT write overhead becomes the block
                    // size. The fallback 23 is the default BLE MTU, which gives 20.
                    mtu = intent.getIntExtra("com.honeywell.his.ha.dc.lib.ble.EXTRA_DATA", 23);
                    mtu -= 3;
                    Log.log(Log.LogLevel.DEBUG, "OTA Feature", "setBlock:" + mtu);
                    setBlockSize(mtu);
                    break;
                case "com.honeywell.his.ha.dc.lib.ble.ACTION_DATA_READ":
                    if (!uuid.equals(gattProfile.getDataCharacteristicUuid())) uuid.equals(gattProfile.getFfc3CharacteristicUuid());
                    break;
                case "com.honeywell.his.ha.dc.lib.ble.ACTION_DATA_AVAILABLE":
                    data = intent.getByteArrayExtra("com.honeywell.his.ha.dc.lib.ble.EXTRA_DATA");

                    Log.log(Log.LogLevel.ERROR, "response data === ", "arraycopy: data: " + ByteUtils.toHex(data) + "---mReceivedBytesOffset:" + receivedBytes);

                    // Chunks are appended until the expected length is reached. A null uuid or
                    // data, or a chunk that would overflow the 10240-byte buffer, is dropped, and
                    // the pending retry timer takes over.
                    if (uuid != null && data != null && data.length <= receiveBuffer.length - receivedBytes) {
                        System.arraycopy(data, 0, receiveBuffer, receivedBytes, data.length);
                        receivedBytes += data.length;

                        // Header acknowledgement: the 4 bytes are read as an int and compared with
                        // packageIndex. A mismatching index is ignored, which leaves retryRunnable
                        // to resend.
                        if (uuid.equals(gattProfile.getFfc1CharacteristicUuid())) {
                            if (receivedBytes == 4) {
                                Log.log(Log.LogLevel.ERROR, "kkkk", "ImageIdentify:mCurrentPackageIndex: " + packageIndex + "  ---mHeadPackageTotal: " + headPackageCount + "--hash: " + hashCode());
                                try {
                                    // These two fixed 4-byte values are treated as rejections and
                                    // end the update with an error.
                                    if (!ByteUtils.toHexString(data, false).equals("E0000001") && !ByteUtils.toHexString(data, false).equals("E0000002")) {
                                        offset = ByteUtils.readInt(receiveBuffer, 0, false);
                                        if (offset == packageIndex) {
                                            Log.log(Log.LogLevel.DEBUG, "remove Call Back for pack index ====    ", String.valueOf(packageIndex) + "current status === " + String.valueOf(updateStatus));
                                            mainHandler3.removeCallbacks(retryRunnable);
                                            resetRetryCount();
                                            // Progress is posted only after the retry is
                                            // cancelled, using the index just acknowledged.
                                            postEvent(new TextPair(bleDevice, 2, image.getVersion(), 0, formatProgress()));
                                            // The last acknowledged head package moves on to the
                                            // start command, chosen by dispatchStatus.
                                            if (packageIndex == headPackageCount - 1) {
                                                setUpdateStatus(UPDATE_STATUS_PROGRESS);
                                                continueUpdate();
                                            } else {
                                                sendNextPackage(nextStep);
                                            }
                                        }
                                    } else {
                                        reportError("Receive wrong format response.");
                                    }
                                } catch (Exception e) {
                                    reportError("Receive wrong format response.");
                                }
                            }
                        } else if (uuid.equals(gattProfile.getFfc2CharacteristicUuid())) {
                            if (receivedBytes == 4) {
                                Log.log(Log.LogLevel.DEBUG, "remove Call Back for pack index ====    ", String.valueOf(packageIndex) + "current status === " + String.valueOf(updateStatus));
                                Log.log(Log.LogLevel.ERROR, "kkkk", "ImageIdentify:mCurrentPackageIndex: " + packageIndex + "  ---mBodyPackageTotal: " + bodyPackageCount);
                                try {
                                    if (!ByteUtils.toHexString(data, false).equals("E0000001") && !ByteUtils.toHexString(data, false).equals("E0000002")) {
                                        offset = ByteUtils.readInt(receiveBuffer, 0, false);
                                        if (offset == packageIndex) {
                                            mainHandler3.removeCallbacks(retryRunnable);
                                            resetRetryCount();

                                            postEvent(new TextPair(bleDevice, 2, image.getVersion(), 0, formatProgress()));

                                            if (packageIndex == bodyPackageCount - 1) {
                                                setUpdateStatus(UPDATE_STATUS_VERIFY);
                                                AppManager.getInstance(appContext).post(new DeviceMonitor(bleDevice));
                                                continueUpdate();
                                            } else {
                                                setUpdateStatus(UPDATE_STATUS_SEND_BODY);
                                                sendNextPackage(nextStep);
                                            }
                                        }
                                    } else {
                                        reportError("Receive wrong format response.");
                                    }
                                } catch (Exception e) {
                                    reportError("Receive wrong format response.");
                                }
                            }
                        } else if (uuid.equals(gattProfile.getFfc4CharacteristicUuid())) {
                            Log.log(Log.LogLevel.ERROR, "kkkk", "onReceive: OtaImageStatus");
                            if (receivedBytes == 3) {
                                switch (updateStatus) {
                                    case UPDATE_STATUS_PROGRESS:
                                        setUpdateStatus(UPDATE_STATUS_SEND_BODY);
                                        mainHandler3.removeCallbacks(emptyRunnable);
                                        break;
                                    case UPDATE_STATUS_VERIFY:
                                        setUpdateStatus(UPDATE_STATUS_ABORTING);
                                        mainHandler3.removeCallbacks(startTimeoutRunnable);
                                        break;
                                    case UPDATE_STATUS_ABORTING:
                                        setUpdateStatus(UPDATE_STATUS_FAILED);
                                        mainHandler3.removeCallbacks(abortTimeoutRunnable);
                                        break;
                                    case UPDATE_STATUS_FAILED:
                                        setUpdateStatus(UPDATE_STATUS_SUCCESS);
                                        mainHandler3.removeCallbacks(finishTimeoutRunnable);
                                        break;
                                }

                                if (receiveBuffer[2] == 1) {
                                    continueUpdate();
                                } else if (!errorNotified) {
                                    reportError("Wrong status: " + receiveBuffer[2]);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 15 s after DeviceObserver, this posts DeviceListener and schedules deviceReadyRunnable
     * another 15 s later.
     */
    public Runnable waitReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            Log.log(Log.LogLevel.DEBUG, "Current Event", "OtaFinishWaitingReconnectionEvent");
            postEvent(new DeviceListener(bleDevice));
            mainHandler3.postDelayed(deviceReadyRunnable, 15000L);
        }
    };

    /**
     * Posts ReadyDevice and schedules upgradeFinishRunnable 10 s later.
     */
    public Runnable deviceReadyRunnable = new Runnable() {
        @Override
        public void run() {
            Log.log(Log.LogLevel.DEBUG, "Current Event", "DeviceReadyEvent");
            postEvent(new ReadyDevice(bleDevice));
            mainHandler3.postDelayed(upgradeFinishRunnable, 10000L);
        }
    };

    /**
     * Last step, 40 s after FAILED was dispatched. bleDevice is replaced by the device now
     * selected in BleDeviceManager, so the verify command and every later write use that device's
     * address.
     */
    public Runnable upgradeFinishRunnable = new Runnable() {
        @Override
        public void run() {
            Log.log(Log.LogLevel.DEBUG, "Current Event", "UpgradeFinishEvent");
            bleDevice = BleDeviceManager.getInstance().getSelectedDevice();
            sendVerifyCommand();
        }
    };

    /**
     * Runs the action for the current state. ERROR and SUCCESS each post at most one IndexHolder
     * per begin(), guarded by errorNotified. Both unregister the receiver and return to IDLE.
     */
    protected void dispatchStatus() {
        switch (updateStatus) {
            case UPDATE_STATUS_ERROR:
                Log.log(Log.LogLevel.ERROR, "hahaha", "doNextUpdateJob  UPDATE_STATUS_ERROR");
                errorMessage = MCSApplication.getInstance().getString(R.string.reading_file_failed);
                if (!errorNotified) {
                    errorNotified = true;
                    unregisterResponseReceiver();
                    postEvent(new IndexHolder(bleDevice, 1, image.getVersion(), 1, errorMessage));
                }

                setUpdateStatus(UPDATE_STATUS_IDLE);
                break;
            case UPDATE_STATUS_SUCCESS:
                if (!errorNotified) {
                    unregisterResponseReceiver();
                    postEvent(new IndexHolder(bleDevice, 1, image.getVersion(), 0, getErrorMessage(0)));
                    errorNotified = true;
                }

                setUpdateStatus(UPDATE_STATUS_IDLE);
                break;
            // Entry state from begin(): counts packages, then starts header package 0.
            case UPDATE_STATUS_SEND_HEAD:
                if (failed) {
                    stopUpdate();
                } else {
                    computePackageCounts();
                    startUpdate();
                }
                break;
            // Reached after the last body acknowledgement. The end command follows after
            // OTA_WRITE_COMMAND_DURATION_LONGER, 3000 ms.
            case UPDATE_STATUS_VERIFY:
                mainHandler3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryCount = 0;
                        sendEndCommand();
                    }
                }, OTA_WRITE_COMMAND_DURATION_LONGER);
                break;
            // Reached after the start acknowledgement. Body sending restarts at index 0 after 4000
            // ms.
            case UPDATE_STATUS_SEND_BODY:
                mainHandler3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryCount = 0;
                        restartSending();
                    }
                }, OTA_WRITE_COMMAND_DURATION);
                break;
            case UPDATE_STATUS_PROGRESS:
                sendStartCommand();
                break;
            // Reached after the end acknowledgement. The abort command follows INTERVAL, 500 ms,
            // later.
            case UPDATE_STATUS_ABORTING:
                mainHandler3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendAbortCommand();
                    }
                }, INTERVAL);
                break;
            // Reached after the abort acknowledgement. It starts the 15 s, 15 s, 10 s chain of
            // events that ends with the verify command.
            case UPDATE_STATUS_FAILED:
                postEvent(new DeviceObserver(bleDevice));
                mainHandler3.postDelayed(waitReconnectRunnable, 15000L);
                break;
        }
    }

    /**
     * Single entry into the state machine for begin() and the acknowledgement handlers. A set
     * failed flag diverts it to stopUpdate.
     */
    protected void continueUpdate() {
        Log.log(Log.LogLevel.ERROR, "hahaha", "doNextUpdateJob, mCurrentUpdateStatus = " + updateStatus + "---this:" + hashCode());

        if (failed) {
            stopUpdate();
        } else {
            dispatchStatus();
        }
    }
}
