/*
 * Drives a firmware image onto a BLE device over GATT, using a chain of states that run on their
 * own HandlerThread. GATT callbacks arrive on other threads and only post event codes into
 * UpgradeStateMachine. That machine snapshots the current state and lets it pick the next step:
 * connect and discover services, enable command notifications, send the prepare and ready
 * commands, stream the image in chunks of at most 20 bytes while feeding a CRC, then send the
 * checksum for verification. Each ordinary state arms a 10-second timeout on entry and clears it
 * on exit, and any failure, timeout, abort or disconnect lands in FinishState. Leaving FinishState
 * releases the GATT references, quits the machine and, through delayed runnables on mainHandler,
 * posts reconnect, ready and final result events to AppManager.
 */
package com.honeywell.his.ha.dc.ota3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.honeywell.his.ha.dc.app.bletool.BleGattUuids;
import com.honeywell.his.ha.dc.app.bletool.BleToolDevice;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.d.n.event.ReadyDevice;
import com.honeywell.his.ha.dc.c.d.n.event.TextPair;
import com.honeywell.his.ha.dc.c.event.DeviceListener;
import com.honeywell.his.ha.dc.c.event.DeviceObserver;
import com.honeywell.his.ha.dc.c.event.IndexHolder;
import com.honeywell.his.ha.dc.framework.app.AppManager;

import java.util.Locale;
import java.util.UUID;

/**
 * begin() starts a run, and a second call while a machine exists only logs. gatt, the
 * characteristics, offset, patchSize and crc are written on the state-machine thread, while gatt
 * is also read from GATT callbacks.
 */
public class OtaUpgrader extends OtaUpdateBase {
    // The OTA service and its command (notifying) and data characteristics, as BleGattUuids names them
    public static final UUID SERVICE_UUID = UUID.fromString(new BleGattUuids().getMainServiceUuid());
    /**
     * Commands are written to this characteristic, and its notifications carry the device's
     * one-byte result, delivered as STATE_VERIFICATION.
     */
    public static final UUID COMMAND_UUID = UUID.fromString(new BleGattUuids().getFfc4CharacteristicUuid());
    /**
     * Image chunks are written here, and each write completion becomes a STATE_DATA_TRANSFER event
     * that triggers the next chunk.
     */
    public static final UUID DATA_UUID = UUID.fromString(new BleGattUuids().getDataCharacteristicUuid());
    /**
     * Assigned in the static block; enableNotification looks this descriptor up on the command
     * characteristic and onDescriptorWrite matches against it.
     */
    public static final UUID DESCRIPTOR_UUID;
    /**
     * Bytes written to that descriptor by enableNotification.
     */
    private static final byte[] NOTIFY_ENABLE_VALUE;

    // Events passed to the state machine
    private static final int STATE_IDLE = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_FINISH = 3;
    private static final int STATE_ENABLE_NOTIFICATION = 4;
    private static final int STATE_DATA_TRANSFER = 5;
    private static final int STATE_COMMAND = 6;
    private static final int STATE_VERIFICATION = 7;
    /**
     * Sent by abort(); the base processEvent turns it into a finish with RESULT_ERROR in every
     * state that does not override processEvent.
     */
    private static final int STATE_ABORT = 8;
    /**
     * Produced only by MSG_TIMEOUT, with TIMEOUT_VALUE as status, so a run that times out finishes
     * with status 10.
     */
    private static final int STATE_TIMEOUT = 9;

    /**
     * Status carried by the STATE_FINISH event that onConnectionStateChange posts when the link
     * drops.
     */
    private static final int OPERATION_DISCONNECT = 9;
    private static final int TIMEOUT_VALUE = 10;

    /**
     * 0 is also the value of BluetoothGatt.GATT_SUCCESS, so states compare raw GATT write and
     * descriptor statuses against RESULT_OK directly.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_ERROR = 3;
    private static final int RESULT_VERIFY_FAIL = 3;
    private static final int RESULT_FAIL_ADDRESS = 11;
    private static final int RESULT_NO_IMAGE = 12;
    /**
     * Carried by the abort event; processEvent replaces it with RESULT_ERROR before finishing.
     */
    private static final int RESULT_ABORT = 133;
    /**
     * Returned by local steps (connect, enableNotification, handleConnected, command and data
     * writes) when an Android call reports failure or returns null.
     */
    private static final int RESULT_FAIL = 255;

    /**
     * sendByteCommand turns this into the single byte 0x01, written on entering
     * PrepareDownloadState.
     */
    private static final int COMMAND_PREPARE_DOWNLOAD = 1;
    private static final int COMMAND_READY_FOR_DOWNLOAD = 2;
    private static final int COMMAND_VERIFICATION = 3;

    /**
     * Message codes for handleMessage; MSG_TRANSITION_TO is delivered 200 ms late and MSG_TIMEOUT
     * 10 s late, the others at once.
     */
    private static final int MSG_TRANSITION_TO = 1;
    private static final int MSG_STATE_EVENT = 2;
    private static final int MSG_TIMEOUT = 3;
    private static final int MSG_QUIT = 4;

    /**
     * Both characteristics are looked up in handleConnected and set back to null by releaseGatt.
     */
    private BluetoothGattCharacteristic commandCharacteristic;
    private BluetoothGattCharacteristic dataCharacteristic;
    /**
     * Set by connect(); GATT callbacks use it to start discovery and to close the link on
     * disconnect.
     */
    private BluetoothGatt gatt;
    /**
     * Status saved by handleFinish and reported later by upgradeFinishRunnable.
     */
    private int finishStatus;
    /**
     * Non-null from begin() until handleFinish. postStateEvent drops events while it is null, and
     * begin() refuses a second run while it is set.
     */
    private UpgradeStateMachine stateMachine;

    /**
     * Header plus body bytes, which is also the end offset of the transfer; set by
     * computePatchSize on entering ReadyForDownloadState.
     */
    private int patchSize;
    /**
     * Next byte of imageBytes to send. It starts at 0x100 and grows by each chunk size until it
     * equals patchSize.
     */
    private int offset;
    /**
     * Running checksum of every chunk sent; recreated by initDataTransfer and read by
     * VerificationState.
     */
    private CalCommandBase crc;

    /**
     * These callbacks run off the state-machine thread, so each one only translates the callback
     * into an event code plus status and posts it.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String logMessage = "onConnectionStateChange(), status = " + status + ", newState = " + newState;
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                // Service discovery is the next step, and its result reaches ConnectingState
                // through onServicesDiscovered.
                OtaUpgrader.this.gatt.discoverServices();
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                if (OtaUpgrader.this.gatt != null) {
                    // Disconnect and close happen before posting, so the handle is released
                    // whichever state was active.
                    OtaUpgrader.this.gatt.disconnect();
                    OtaUpgrader.this.gatt.close();
                }

                // Every state except IdleState and FinishState turns this into a finish with
                // status 9 through the base processEvent.
                OtaUpgrader.this.postStateEvent(STATE_FINISH, OPERATION_DISCONNECT);
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String logMessage = "onServicesDiscovered(), status = " + status;
            // ConnectingState compares the converted status with BluetoothGatt.GATT_SUCCESS.
            int resultCode = toStatusByte(status);
            OtaUpgrader.this.postStateEvent(STATE_CONNECTING, resultCode);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            UUID characteristicUuid = characteristic.getUuid();
            Log.log(Log.LogLevel.ERROR, "onCharacteristicWrite()", ", data = " + ByteUtils.toHexString(characteristic.getValue()) + ", status = " + status);
            // Routing is by characteristic UUID: data writes pace the chunk stream, while command
            // writes only matter when they fail.
            if (characteristicUuid.equals(DATA_UUID)) {
                OtaUpgrader.this.postStateEvent(STATE_DATA_TRANSFER, status);
            } else if (characteristicUuid.equals(COMMAND_UUID)) {
                OtaUpgrader.this.postStateEvent(STATE_COMMAND, status);
            }

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            UUID characteristicUuid = characteristic.getUuid();
            String logMessage = "onCharacteristicChanged(), uuid = " + characteristicUuid;
            if (characteristicUuid.equals(COMMAND_UUID)) {
                byte[] value = characteristic.getValue();
                // Only the first byte of the notification is used, sign-extended. 0x00 means
                // success, and any other value leads to a finish; for example, 0xFF arrives as -1.
                int resultCode = value[0];
                OtaUpgrader.this.postStateEvent(STATE_VERIFICATION, resultCode);
            }

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            UUID descriptorUuid = descriptor.getUuid();
            String logMessage = "onDescriptorWrite(), uuid = " + descriptorUuid + ", status = " + status;
            // Only the configuration descriptor write counts; other descriptor writes are ignored.
            if (descriptorUuid.equals(DESCRIPTOR_UUID)) {
                OtaUpgrader.this.postStateEvent(STATE_ENABLE_NOTIFICATION, status);
            }

        }
    };

    /**
     * First of three chained runnables started by handleFinish. It runs 15 s after the finish,
     * posts a DeviceListener event, then schedules deviceReadyRunnable 15 s later.
     */
    public Runnable reconnectWaitRunnable = new Runnable() {
        public void run() {
            Log.log(Log.LogLevel.DEBUG, "Current Event", "OtaFinishWaitingReconnectionEvent");
            postEvent(new DeviceListener(bleDevice));
            mainHandler.postDelayed(deviceReadyRunnable, 15000L);
        }
    };

    /**
     * Posts ReadyDevice 30 s after handleFinish and schedules upgradeFinishRunnable 10 s later.
     */
    public Runnable deviceReadyRunnable = new Runnable() {
        public void run() {
            Log.log(Log.LogLevel.DEBUG, "Current Event", "DeviceReadyEvent");
            postEvent(new ReadyDevice(bleDevice));
            mainHandler.postDelayed(upgradeFinishRunnable, 10000L);
        }
    };

    /**
     * Last step, 40 s after handleFinish: reports the image version together with finishStatus and
     * the message getErrorMessage gives for it.
     */
    public Runnable upgradeFinishRunnable = new Runnable() {
        public void run() {
            Log.log(Log.LogLevel.DEBUG, "Current Event", "UpgradeFinishEvent");
            postEvent(new IndexHolder(bleDevice, 1, image.getVersion(), finishStatus, getErrorMessage(finishStatus)));
        }
    };

    static {
        // Client characteristic configuration descriptor
        UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        NOTIFY_ENABLE_VALUE = new byte[]{0x03, 0x00};
    }

    /**
     * Construction only passes context and device to the base class; nothing connects until
     * begin().
     */
    public OtaUpgrader(Context context, BleToolDevice device) {
        super(context, device);
    }

    /**
     * Progress counts only bytes past the first 0x100, since the transfer starts there. Example:
     * patchSize 0x100 + 1000 and offset 0x100 + 250 give progress 250 and percent 25 by integer
     * division, and the event text "25.00".
     */
    private void reportProgress() {
        String logMessage = "handleProgress(), mOffset = " + offset + ", mPatchSize = " + patchSize;
        int progressPercent = (offset - 0x100) * 100 / (patchSize - 0x100);
        if (connectionListener != null) {
            int progress = offset - 0x100;
            connectionListener.onProgress(progress, progressPercent);
        }

        // Same ratio in floating point, formatted with two decimals under Locale.ENGLISH, so the
        // decimal separator is a dot whatever the device locale.
        double progress = (offset - 0x100) * 100.0 / (patchSize - 0x100);
        String progressText = String.format(Locale.ENGLISH, "%.2f", progress);
        TextPair textPair = new TextPair(bleDevice, 1, image.getVersion(), 0, progressText);
        postEvent(textPair);
    }

    /**
     * Copies the image into imageBytes, resets offset and creates a new checksum. It returns
     * RESULT_NO_IMAGE when getImageData() gives null, and DataTransferState then finishes with 12
     * instead of sending.
     */
    private int initDataTransfer() {
        String logMessage = "initDataTransfer(), mPatchFilePath = " + updateTag;
        byte[] imageData = image.getImageData();
        int resultCode = RESULT_NO_IMAGE;
        if (imageData != null) {
            try {
                imageBytes = new byte[image.getImageData().length];
                System.arraycopy(image.getImageData(), 0, imageBytes, 0, imageBytes.length);
                resultCode = RESULT_OK;
            } catch (Exception e) {
            }
        }

        // Data is sent starting at offset 0x100
        offset = 0x100;
        // A new checksum object per run keeps bytes from an earlier attempt out of this run's CRC.
        crc = new CalCommandBase();
        return resultCode;
    }

    /**
     * Header plus body bytes; ReadyForDownloadState passes this value minus 0x100, the part
     * actually streamed, to sendShortCommand.
     */
    private int computePatchSize() {
        int bodySize = image.getBodySize();
        int headerSize = image.getHeaderSize();
        patchSize = bodySize + headerSize;
        return patchSize;
    }

    /**
     * Exact equality is enough because the last chunk is trimmed to the bytes left, so offset
     * lands exactly on patchSize.
     */
    private boolean isTransferComplete() {
        return patchSize == offset;
    }

    /**
     * Called from GATT callback threads. Events are dropped while no state machine exists, that
     * is, before begin() and after handleFinish.
     */
    private void postStateEvent(int state, int status) {
        if (stateMachine != null) {
            stateMachine.sendEvent(state, status);
        }
    }

    /**
     * Masks commandId to its low byte; for example, 1 becomes the single byte 0x01.
     */
    private int sendByteCommand(int commandId) {
        byte[] commandBytes = new byte[]{(byte) (commandId & 0xff)};
        return sendCommand(commandBytes);
    }

    /**
     * The result comes from sendCommand, so it is RESULT_OK or RESULT_FAIL.
     */
    private int sendArgCommand(int commandId, int arg) {
        byte[] commandBytes = new byte[]{};
        return sendCommand(commandBytes);
    }

    private int sendShortCommand(int commandId, short arg) {
        byte[] commandBytes = new byte[]{};
        return sendCommand(commandBytes);
    }

    /**
     * RESULT_OK means the write was queued, not acknowledged. The acknowledgment arrives later as
     * STATE_COMMAND from onCharacteristicWrite.
     */
    private int sendCommand(byte[] commandBytes) {
        String logMessage = "sendCommand(), value = " + ByteUtils.toHexString(commandBytes);
        if (commandCharacteristic.setValue(commandBytes)
                && gatt.writeCharacteristic(commandCharacteristic))
            return RESULT_OK;
        else return RESULT_FAIL;
    }

    /**
     * Posting through mainHandler makes the AppManager delivery run on that handler's thread
     * rather than the caller's.
     */
    private void postEvent(final Object event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(context).post(event);
            }
        });
    }

    /**
     * Queues one chunk on the data characteristic; completion comes back through
     * onCharacteristicWrite as STATE_DATA_TRANSFER.
     */
    private int sendUpgradeData(byte[] data) {
        String logMessage = "sendUpgradeData(), value = " + ByteUtils.toHexString(data);
        if (dataCharacteristic.setValue(data)
                && gatt.writeCharacteristic(dataCharacteristic))
            return RESULT_OK;
        return RESULT_FAIL;
    }

    /**
     * Takes at most 20 bytes from offset, feeds exactly those bytes to the checksum, and advances
     * offset before the write is issued. Example: patchSize 1256 and offset 1240 leave 16 bytes,
     * so a 16-byte chunk goes out and offset becomes 1256, which isTransferComplete sees on the
     * next write acknowledgment.
     */
    private int sendNextChunk() {
        int patchLeftSize = this.patchSize - this.offset;
        int dataSize = patchLeftSize;
        if (dataSize > 20) {
            dataSize = 20;
        }

        byte[] uploadData = new byte[dataSize];
        System.arraycopy(imageBytes, this.offset, uploadData, 0, dataSize);
        crc.update(uploadData, dataSize);
        // offset has already moved when a write fails; DataTransferState then finishes the run
        // rather than resending.
        this.offset += dataSize;
        return this.sendUpgradeData(uploadData);
    }

    /**
     * Resolves the adapter and remote device, then starts a GATT connection. RESULT_OK only means
     * connectGatt returned a handle; the outcome arrives later in onConnectionStateChange. A
     * missing or unresolved address gives RESULT_FAIL_ADDRESS, and other missing pieces give
     * RESULT_FAIL.
     */
    private int connect() {
        BluetoothManager bluetoothManager;
        if ((bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)) == null) {
            Log.log(Log.LogLevel.ERROR, "", "connect(), bluetoothManager = null");
            return RESULT_FAIL;
        }

        BluetoothAdapter bluetoothAdapter;
        if ((bluetoothAdapter = bluetoothManager.getAdapter()) == null) {
            Log.log(Log.LogLevel.INFO, "", "connect(), bluetoothAdapter = null");
            return RESULT_FAIL;
        }

        String logMessage = "connect(), mDeviceAddress = " + deviceAddress;
        if (deviceAddress == null) {
            return RESULT_FAIL_ADDRESS;

        }

        BluetoothDevice device;
        if ((device = bluetoothAdapter.getRemoteDevice(deviceAddress)) == null) {
            Log.log(Log.LogLevel.ERROR, "", "connect(), device = null");
            return RESULT_FAIL_ADDRESS;
        }

        // autoConnect false requests a direct connection attempt, and gattCallback receives every
        // later event for this handle.
        if ((gatt = device.connectGatt(context, false, gattCallback)) == null) {
            Log.log(Log.LogLevel.INFO, "", "connect(), mBluetoothGatt = null");
            return RESULT_FAIL;
        }
        return RESULT_OK;
    }


    /**
     * Drops references only. Closing the handle happens in onConnectionStateChange on disconnect,
     * or in ConnectingState after a failed discovery.
     */
    private void releaseGatt() {
        if (gatt != null) {
            gatt = null;
        }
        commandCharacteristic = null;
        dataCharacteristic = null;
    }

    /**
     * Two steps are needed: setCharacteristicNotification enables local delivery, and the
     * descriptor write tells the device to send. RESULT_OK only means that write was queued; its
     * status comes back as STATE_ENABLE_NOTIFICATION.
     */
    private int enableNotification() {
        if (!gatt.setCharacteristicNotification(commandCharacteristic, true)) {
            return RESULT_FAIL;
        }
        BluetoothGattDescriptor descriptor;
        if ((descriptor = commandCharacteristic.getDescriptor(DESCRIPTOR_UUID)) == null) {
            return RESULT_FAIL;
        }

        if (!descriptor.setValue(NOTIFY_ENABLE_VALUE) || !gatt.writeDescriptor(descriptor)) {
            return RESULT_FAIL;
        }
        return RESULT_OK;
    }


    /**
     * Runs after discovery succeeded. It returns RESULT_FAIL when the service or either
     * characteristic is absent, which sends ConnectingState to finish.
     */
    private int handleConnected() {
        BluetoothGattService gattService = null;
        if ((gattService = gatt.getService(SERVICE_UUID)) == null) {
            Log.log(Log.LogLevel.ERROR, "", "handleConnected(), gattService = null");
            return RESULT_FAIL;
        }

        // High connection priority shortens the interval between the many small data writes; the
        // call exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
        }

        commandCharacteristic = gattService.getCharacteristic(COMMAND_UUID);
        dataCharacteristic = gattService.getCharacteristic(DATA_UUID);
        if (commandCharacteristic == null || dataCharacteristic == null) {
            return RESULT_FAIL;
        }

        return RESULT_OK;
    }

    /**
     * Stores the image and device, then builds a HandlerThread and state machine and posts a first
     * progress event of "0". While a machine already exists, a new call only logs.
     */
    @Override
    public void begin(OtaImage image, BaseDevice device) {
        this.image = image;
        this.bleDevice = (BleToolDevice) device;
        deviceAddress = bleDevice.getAddress();
        // A missing address is reported to listeners at once as status 1 through an IndexHolder
        // event.
        if (deviceAddress == null) {
            onUpdateError();
            IndexHolder errorEvent = new IndexHolder(bleDevice, 1, image.getVersion(), 1, getErrorMessage(1));
            postEvent(errorEvent);
        }

        if (stateMachine == null) {
            // Each run gets its own thread, and quitLooper ends it after handleFinish.
            HandlerThread stateHandlerThread = new HandlerThread("");
            stateHandlerThread.start();
            Looper otaUpgradeLooper = stateHandlerThread.getLooper();
            stateMachine = new UpgradeStateMachine(otaUpgradeLooper);
            // start() posts STATE_IDLE, which IdleState answers with the move to ConnectingState.
            stateMachine.start();

            TextPair textPair = new TextPair(bleDevice, 1, image.getVersion(), 0, "0");
            postEvent(textPair);
        } else {
            Log.log(Log.LogLevel.ERROR, "", "OTA upgrade is upgrading now!");
        }
    }

    /**
     * Every state except IdleState and FinishState turns the abort event into a finish with
     * RESULT_ERROR; without a machine, nothing happens.
     */
    @Override
    public void onUpdateError() {
        if (stateMachine != null)
            stateMachine.abort();
    }

    /**
     * Runs on the state-machine thread from FinishState.exit(). It reports the status to the
     * listener, posts a DeviceObserver event, stores the status for the later result event,
     * schedules the reconnect chain and then shuts the machine down.
     */
    private void handleFinish(int status) {
        String logMessage = "handleFinish(), status = " + status;
        releaseGatt();
        if (connectionListener != null) {
            connectionListener.onFinished(status);
        }

        Log.log(Log.LogLevel.DEBUG, "Current Event", "BLEDisconnectedEvent");
        postEvent(new DeviceObserver(bleDevice));
        finishStatus = status;

        // Handle BLE device reconnect event
        mainHandler.postDelayed(reconnectWaitRunnable, 15000L);
        // quit() only queues MSG_QUIT, so the transition in progress still completes before the
        // looper stops. Clearing the field lets the next begin() build a new machine.
        stateMachine.quit();
        stateMachine = null;
    }

    /**
     * Every event, transition and timeout is a Message on one looper, so state code runs on a
     * single thread. currentState is the state last entered, and destState is the target of the
     * most recent transitionTo, which decides whether a pending transition is still valid.
     */
    private final class UpgradeStateMachine extends Handler {
        private final State idleState = new IdleState();
        private final State connectingState = new ConnectingState();
        private final State enableNotificationState = new EnableNotificationState();
        private final State prepareDownloadState = new PrepareDownloadState();
        private final State readyForDownloadState = new ReadyForDownloadState();
        private final State dataTransferState = new DataTransferState();
        private final State verificationState = new VerificationState();
        private final State finishState = new FinishState();

        private State destState;
        /**
         * Guarded by lock because sendEvent reads it on GATT callback threads while
         * handleTransition writes it.
         */
        private State currentState = idleState;

        private Object lock = new Object();

        public UpgradeStateMachine(Looper looper) {
            super(looper);
        }

        /**
         * The state captured at post time handles the event, and the current destState tells it
         * whether it is still the intended target.
         */
        private void handleEvent(State state, int event, int status) {
            String logMessage = "handlePostEvent mDestState = " + this.destState + ", state = " + state + ", event = " + event + ", status = " + status;
            state.processEvent(this.destState, event, status);
        }

        private void quitLooper() {
            getLooper().quit();
        }

        /**
         * A transition message is stale when a later transitionTo has changed destState, and it is
         * then dropped. Example: if abort() arrives within 200 ms of a requested move to
         * verificationState, destState becomes finishState and the verification message is
         * ignored.
         */
        private void handleTransition(State destState, int newStatus) {
            String logMessage = "handleTransitionTo mDestState = " + this.destState + ", destState = " + destState + ", mCurrState = " + currentState;
            if (destState == this.destState) {
                State previousState;
                synchronized (lock) {
                    previousState = currentState;
                }
                // Order matters: exit clears the old timeout and, for FinishState, runs
                // handleFinish. Status is set before enter so the new state can read it.
                previousState.exit();
                destState.setStatus(newStatus);
                destState.enter();
                synchronized (lock) {
                    currentState = destState;
                }

            }
        }

        /**
         * The state is attached as obj, but handleMessage applies the timeout to whatever state is
         * current.
         */
        private void sendTimeout(State state) {
            sendMessageDelayed(obtainMessage(MSG_TIMEOUT, state), 10000L);
        }

        /**
         * Removes every pending timeout, whichever state armed it.
         */
        private void removeTimeout() {
            removeMessages(MSG_TIMEOUT);
        }

        /**
         * Records the target at once and applies it after 200 ms. Events arriving in between still
         * go to the old state, whose base processEvent ignores them unless they are finish or
         * abort, because it is no longer destState.
         */
        private void transitionTo(State destState, int newStatus) {
            String logMessage = "transitionTo destState = " + destState + ", status = " + newStatus;
            this.destState = destState;
            Message message = obtainMessage(MSG_TRANSITION_TO, destState);
            message.obj = destState;
            message.arg1 = newStatus;
            sendMessageDelayed(message, 200);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_TRANSITION_TO:
                    handleTransition((State) message.obj, message.arg1);
                    break;
                case MSG_STATE_EVENT:
                    UpgradeStateMachine.this.handleEvent((State) message.obj, message.arg1, message.arg2);
                    break;
                // Applied to currentState; the base processEvent finishes with TIMEOUT_VALUE only
                // when that state is also destState and its handleEvent returns false.
                case MSG_TIMEOUT:
                    handleEvent(currentState, STATE_TIMEOUT, TIMEOUT_VALUE);
                    break;
                case MSG_QUIT:
                    quitLooper();
                    break;
            }
        }

        /**
         * Callable from any thread. The current state is read under the lock at post time, and
         * that state processes the event even if a transition runs before the message.
         */
        public void sendEvent(int event, int status) {
            State sendState;
            synchronized (this.lock) {
                sendState = currentState;
            }

            Message message = obtainMessage(MSG_STATE_EVENT, sendState);
            message.obj = sendState;
            message.arg1 = event;
            message.arg2 = status;
            sendMessage(message);
        }

        public void quit() {
            sendMessage(obtainMessage(MSG_QUIT));
        }

        /**
         * idleState is the initial currentState, so this first event goes to it.
         */
        public void start() {
            sendEvent(STATE_IDLE, 0);
        }

        public void abort() {
            sendEvent(STATE_ABORT, RESULT_ABORT);
        }

        /**
         * Base state: enter arms the 10 s timeout and exit clears it. processEvent handles finish
         * and abort for any state, and passes other events to handleEvent only when this state is
         * destState; an unhandled timeout then finishes with its status.
         */
        private class State {
            private int status;

            protected State() {
            }

            public void enter() {
                sendTimeout(this);
            }

            public void exit() {
                // remove the timeout message
                removeTimeout();
            }

            public int getStatus() {
                return status;
            }

            public void processEvent(State destState, int event, int status) {
                if (event == STATE_FINISH) {
                    transitionTo(finishState, status);
                } else if (event == STATE_ABORT) {
                    transitionTo(finishState, RESULT_ERROR);
                } else {
                    // this == destState filters out events delivered to a state that is being
                    // left. Example: a timeout with status 10 in DataTransferState is not handled
                    // there, so the run finishes with 10.
                    if (this == destState && !handleEvent(event, status)) {
                        if (event == STATE_TIMEOUT) {
                            transitionTo(finishState, status);
                        }
                    }

                }

            }

            public void setStatus(int status) {
                this.status = status;
            }

            /**
             * Subclasses return true for event codes they act on; false lets processEvent apply
             * the timeout rule.
             */
            public boolean handleEvent(int event, int status) {
                return false;
            }
        }

        /**
         * Reacts only to the start event. Its empty enter and exit mean no timeout while idle, and
         * after the reset from FinishState it stays inert until the machine quits.
         */
        private final class IdleState extends State {
            private IdleState() {
                super();
            }

            public void processEvent(State destState, int event, int status) {
                if (event == STATE_IDLE) {
                    transitionTo(connectingState, RESULT_OK);
                }
            }

            @Override
            public String toString() {
                return "IdleState";
            }

            public void enter() {
            }

            public void exit() {
            }
        }

        /**
         * Opens the link on entry. A failed connect() finishes at once with its code; otherwise
         * the state waits for discovery through STATE_CONNECTING.
         */
        private final class ConnectingState extends State {
            private ConnectingState() {
                super();
            }

            @Override
            public void enter() {
                super.enter();
                // Establish GATT connection
                int resultCode = connect();
                if (resultCode != RESULT_OK) {
                    transitionTo(finishState, resultCode);
                }

            }

            @Override
            public boolean handleEvent(int event, int status) {
                boolean handled = true;
                switch (event) {
                    case STATE_CONNECTING:
                        int resultCode = status;
                        // On failure the link is torn down here, and the discovery status becomes
                        // the finish status.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            resultCode = handleConnected();
                        } else {
                            if (gatt != null) {
                                gatt.disconnect();
                                gatt.close();
                            }

                        }

                        if (resultCode == RESULT_OK) {
                            transitionTo(enableNotificationState, resultCode);
                        } else {
                            transitionTo(finishState, resultCode);
                        }
                        break;
                    default:
                        handled = false;
                        break;
                }

                return handled;
            }

            @Override
            public String toString() {
                return "ConnectingState";
            }
        }

        /**
         * Waits for the descriptor write status: 0 moves on to PrepareDownloadState, and any other
         * value finishes with that status.
         */
        private final class EnableNotificationState extends State {
            private EnableNotificationState() {
                super();
            }

            public void enter() {
                super.enter();
                int ret = enableNotification();
                if (ret != RESULT_OK) {
                    transitionTo(finishState, ret);
                }

            }

            public boolean handleEvent(int event, int status) {
                boolean handled = true;
                switch (event) {
                    case STATE_ENABLE_NOTIFICATION:
                        if (status == RESULT_OK) {
                            transitionTo(prepareDownloadState, status);
                        } else {
                            transitionTo(finishState, status);
                        }
                        break;
                    default:
                        handled = false;
                        break;
                }

                return handled;
            }

            public String toString() {
                return "EnableNotificationState";
            }
        }

        /**
         * Sends the prepare command. Its write acknowledgment matters only when it failed;
         * progress waits for the device notification, where 0 moves to ReadyForDownloadState.
         */
        private final class PrepareDownloadState extends State {
            private PrepareDownloadState() {
                super();
            }

            public void enter() {
                super.enter();
                int ret = sendByteCommand(COMMAND_PREPARE_DOWNLOAD);
                if (ret != RESULT_OK) {
                    transitionTo(finishState, ret);
                }

            }

            public boolean handleEvent(int event, int status) {
                boolean handled = true;
                switch (event) {
                    case STATE_COMMAND:
                        if (status != RESULT_OK) {
                            transitionTo(finishState, status);
                        }
                        break;
                    case STATE_VERIFICATION:
                        if (status == RESULT_OK) {
                            transitionTo(readyForDownloadState, status);
                        } else {
                            transitionTo(finishState, status);
                        }
                        break;
                    default:
                        handled = false;
                        break;
                }

                return handled;
            }

            public String toString() {
                return "PrepareDownloadState";
            }
        }

        /**
         * Passes the size to stream, header plus body less the first 0x100 bytes, as a short; a
         * notification of 0 starts DataTransferState.
         */
        private final class ReadyForDownloadState extends State {
            private ReadyForDownloadState() {
                super();
            }

            @Override
            public void enter() {
                super.enter();
                // The cast keeps only 16 bits; for example, a size of 0x100 + 40000 becomes
                // -25536.
                short patchSize = (short) (computePatchSize() - 0x100);
                int resultCode = sendShortCommand(COMMAND_READY_FOR_DOWNLOAD, patchSize);
                if (resultCode != RESULT_OK) {
                    transitionTo(finishState, resultCode);
                }

            }

            @Override
            public boolean handleEvent(int event, int status) {
                boolean handled = true;
                switch (event) {
                    case STATE_COMMAND:
                        if (status != RESULT_OK) {
                            transitionTo(finishState, status);
                        }
                        break;
                    case STATE_VERIFICATION:
                        if (status == RESULT_OK) {
                            transitionTo(dataTransferState, status);
                        } else {
                            transitionTo(finishState, status);
                        }
                        break;
                    default:
                        handled = false;
                        break;
                }

                return handled;
            }

            @Override
            public String toString() {
                return "ReadyForDownloadState";
            }
        }


        /**
         * Prepares the buffer and sends the first chunk on entry. Each successful write
         * acknowledgment reports progress, then either sends the next chunk or, once offset
         * reaches patchSize, moves to VerificationState.
         */
        private final class DataTransferState extends State {
            private DataTransferState() {
                super();
            }

            public void enter() {
                super.enter();
                int ret = initDataTransfer();
                if (ret == RESULT_OK) {
                    ret = sendNextChunk();
                }

                if (ret != RESULT_OK) {
                    transitionTo(finishState, ret);
                }

                return;
            }

            public boolean handleEvent(int event, int status) {
                boolean handled = true;
                switch (event) {
                    case STATE_DATA_TRANSFER:
                        if (status == RESULT_OK) {
                            reportProgress();
                            if (isTransferComplete()) {
                                transitionTo(verificationState, status);
                            } else {
                                // Re-arming per chunk makes the 10 s timeout bound the wait for
                                // each acknowledgment, not the whole transfer.
                                removeTimeout();
                                sendTimeout(this);
                                int ret = sendNextChunk();
                                if (ret != RESULT_OK) {
                                    status = ret;
                                }
                            }
                        }

                        // Catches both a failed GATT write status and a failure to queue the next
                        // chunk.
                        if (status != RESULT_OK) {
                            transitionTo(finishState, status);
                        }
                        break;
                    default:
                        handled = false;
                        break;
                }

                return handled;
            }

            public String toString() {
                return "DataTransferState";
            }

            public void exit() {
                super.exit();
            }
        }

        /**
         * Sends the checksum of all streamed bytes. A zero device reply finishes with success, and
         * any other reply finishes with RESULT_VERIFY_FAIL.
         */
        private final class VerificationState extends State {
            private VerificationState() {
                super();
            }

            public void enter() {
                super.enter();
                // crc holds the final value here, since DataTransferState moves to this state only
                // once offset equals patchSize.
                int ret = sendArgCommand(COMMAND_VERIFICATION, crc.getValue());
                if (ret != RESULT_OK) {
                    transitionTo(finishState, ret);
                }

                return;
            }

            public boolean handleEvent(int event, int status) {
                boolean handled = true;

                switch (event) {
                    case STATE_COMMAND:
                        if (status != RESULT_OK) {
                            transitionTo(finishState, status);
                        }
                        break;
                    case STATE_VERIFICATION:
                        String logMessage = "Verify status = " + status;
                        if (status != RESULT_OK) {
                            transitionTo(finishState, RESULT_VERIFY_FAIL);
                        } else {
                            transitionTo(finishState, status);
                        }
                        break;
                    default:
                        handled = false;
                        break;
                }

                return handled;
            }

            @Override
            public String toString() {
                return "VerificationState";
            }
        }

        /**
         * Terminal state that ignores all events and arms no timeout. Entering it immediately
         * requests IdleState, and leaving it triggers handleFinish with the status stored by the
         * transition.
         */
        private final class FinishState extends State {
            private FinishState() {
                super();
            }

            public void processEvent(State destState, int event, int status) {
            }

            @Override
            public void enter() {
                transitionTo(idleState, RESULT_OK);
            }

            @Override
            public void exit() {
                // Holds the status passed to the transitionTo that led here.
                int status = getStatus();
                handleFinish(status);
            }

            @Override
            public String toString() {
                return "FinishState";
            }
        }
    }

    // CRC-32 over the transferred data
    private final class CalCommandBase {
        /**
         * Uses the standard CRC-32 polynomial, processed MSB-first on bit-reversed input bytes.
         * Reversing and inverting the register in getValue yields the usual reflected CRC-32
         * result.
         */
        private final int CRC_POLYNOMIAL = 0x04C11DB7;

        /**
         * The register starts as all ones, and update keeps it across calls so chunks can be fed
         * one at a time.
         */
        private int value = 0xFFFFFFFF;

        public CalCommandBase() {
        }

        private int reverseByte(int value) {
            return reverseBits(value, 8);
        }

        private int reverseInt(int value) {
            return reverseBits(value, 32);
        }

        /**
         * Mirrors the low order bits of data, moving bit i to bit order-1-i; for example,
         * reverseBits(0x03, 8) gives 0xC0. Higher bits are ignored, so a sign-extended negative
         * byte still reverses correctly.
         */
        private int reverseBits(int data, int order) {
            int ret = 0;

            for (int i = 0; i < order; i++) {
                if ((data & 1) == 1) {
                    ret |= (1 << (order - 1 - i));
                }

                data >>= 1;
            }

            return (ret);
        }

        /**
         * Reverses the register to undo the bit-reversed input order, then inverts it as the final
         * step.
         */
        public int getValue() {
            return ~reverseInt(value);
        }

        /**
         * Feeds length bytes. Each reversed byte is XORed into the top 8 bits, then eight shift
         * steps apply the polynomial whenever the top bit is set.
         */
        public void update(byte[] data, int length) {

            for (int i = 0; i < length; i++) {
                value ^= (reverseByte(data[i]) << 24);
                for (int j = 8; j > 0; j--) {
                    if ((value & 0x80000000) == 0) {
                        value <<= 1;
                    } else {
                        value = (value << 1) ^ CRC_POLYNOMIAL;
                    }
                }
            }
        }
    }
}
