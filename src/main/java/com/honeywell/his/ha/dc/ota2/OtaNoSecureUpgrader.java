/*
 * Runs a firmware upgrade over Bluetooth LE for one device as a chain of states driven by a
 * Handler on its own HandlerThread. GATT callbacks, transport acknowledgements, device-ready bus
 * events and start/stop calls become numbered events through postEvent, and the current state
 * decides the next transition. The upgrade goes through connection, service discovery and a
 * control handshake on the transport, then enables notifications. After a prepare command, the
 * file after its 256-byte header goes out in writes of at most 20 bytes while a CRC-32 is kept,
 * and the upgrade ends with verification and install waits. Every run ends in FinishState, which
 * reports the status and tears the machine down so start() can begin again.
 */
package com.honeywell.his.ha.dc.ota2;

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

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.c.d.n.event.ReadyDevice;
import com.honeywell.his.ha.dc.c.d.n.event.TextPair;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.ha.dc.protocol.command.BleCommandSet;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.c.event.DeviceListener;
import com.honeywell.his.ha.dc.c.event.DeviceMonitor;
import com.honeywell.his.ha.dc.c.event.IndexHolder;
import com.honeywell.his.ha.dc.c.h.a.ble.upgrade.BaseBleUpgrader;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;

import com.squareup.otto.Subscribe;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

import static com.honeywell.his.ha.dc.util.Log.LogLevel.DEBUG;
import static com.honeywell.his.ha.dc.util.Log.LogLevel.ERROR;
import static com.honeywell.his.ha.dc.util.Log.LogLevel.INFO;
import static com.honeywell.his.ha.dc.util.Log.log;

public class OtaNoSecureUpgrader extends BaseBleUpgrader {

    // The OTA service and its command (notifying) and data characteristics, as BleCommandSet names them
    public static final UUID NOTIFY_CHARACTERISTIC_UUID=
            UUID.fromString(new BleCommandSet().getFfc4CharacteristicUuid());
    public static final UUID WRITE_CHARACTERISTIC_UUID=
            UUID.fromString(new BleCommandSet().getDataCharacteristicUuid());

    public static final UUID OTA_SERVICE_UUID =
            UUID.fromString(new BleCommandSet().getMainServiceUuid());

    static {
        // result is not used; client characteristic configuration descriptor
        UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    }

    public static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    /**
     * Standard reflected CRC-32 computed bit by bit with polynomial 0x04C11DB7, initial value
     * 0xFFFFFFFF, reversed input bytes, reversed output and a final inversion. For the ASCII text
     * 123456789 it yields 0xCBF43926. The value carries over from one update call to the next, so
     * one instance covers the whole payload.
     */
    private final class Crc32 {
        private int crcValue;

        public Crc32() {
            crcValue = 0xFFFFFFFF;
        }

        /**
         * Only the low 8 bits are read, so a sign-extended negative byte is handled like its
         * unsigned value.
         */
        private int reverse8(int x) {
            return reverseBits(x, 8);
        }

        private int reverse32(int x) {
            return reverseBits(x, 32);
        }

        /**
         * Mirrors the low n bits of x. For example, reverseBits(0x0D, 8) turns 00001101 into
         * 10110000, giving 0xB0. Bits above n are shifted out and ignored.
         */
        private int reverseBits(int x, int n) {
            int b = 0;
            for (int i = 0; i < n; ++i) {
                if ((x & 0x01) == 0x01) {
                    b |= (0x01 << (n - 1 - i));
                }
                x >>= 1;
            }
            return b;
        }

        /**
         * Reversing the MSB-first register and then inverting it gives the final CRC-32 result,
         * which is the form VerificationState passes on.
         */
        public int getValue() {
            return ~reverse32(crcValue);
        }

        /**
         * Each byte is mirrored into the top 8 bits of the register, and then eight shifts run in
         * turn. A shift XORs in the polynomial only when the bit leaving the top was set. Only the
         * first length bytes of the array are used.
         */
        public void update(byte[] bytes, int length) {
            int crc;
            for (int i = 0; i < length; ++i) {
                crcValue ^= reverse8(bytes[i]) << 24;
                for (int j = 0; j < 8; ++j) {
                    crc = crcValue;
                    if ((crc & 0x80000000) == 0) {
                        crcValue = crc << 1;
                    } else {
                        crcValue = (crc << 1) ^ 0x04c11db7;
                    }
                }
            }
        }
    }

    /**
     * Written little-endian to the configuration descriptor, 0x0003 sets bit 0 (notifications) and
     * bit 1 (indications).
     */
    private final static byte[] ENABLE_NOTIFY_VALUE = {0x03, 0x00};

    /**
     * Controller for the device from DeviceManager, fetched in the constructor and again in
     * start(). It carries the control frames and sends their acks to transportListener.
     */
    private DeviceConnector transport;
    private BluetoothGatt gatt;
    private Crc32 crc;
    /**
     * Position in the patch file, header included. It starts at 256 after the header is skipped
     * and reaches patchSize when the last block has been read.
     */
    private int offset;
    /**
     * Whole file length in bytes, including the 256-byte header, set when ReadyForDownloadState is
     * entered.
     */
    private int patchSize;
    private BluetoothGattCharacteristic dataCharacteristic;
    private BluetoothGattCharacteristic commandCharacteristic;
    private BufferedInputStream patchStream;
    /**
     * Not null only while a run is active. It is created in start() and cleared in handleFinish(),
     * so postEvent drops any callback that arrives after a run has ended.
     */
    private StateMachine stateMachine;

    /**
     * GATT callbacks come in on a Bluetooth binder thread. Each one only turns the result into an
     * event for the state machine, so all state changes happen on the machine's own thread.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            UUID uuid = characteristic.getUuid();
            if (uuid.equals(NOTIFY_CHARACTERISTIC_UUID)) {
                byte[] bytes = characteristic.getValue();
                // The first byte of the notification is the device's result code. It is
                // sign-extended, so 0x00 gives status 0, which the waiting states take as success,
                // and 0xFF gives -1, which they treat as failure.
                int mode = bytes[0];
                postEvent(7, mode);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            UUID uuid = characteristic.getUuid();
            // Writes to the data characteristic become event 5, which drives DataTransferState.
            // Writes to the command characteristic become event 6, which the command states use to
            // catch a failed write.
            log(ERROR,"onCharacteristicWrite()"," uuid = " + uuid + ", data = " + ByteUtils.toHexString(characteristic.getValue()) + ", status = " + status);
            if(uuid.equals(WRITE_CHARACTERISTIC_UUID)){
                postEvent(5,status);
            }else if(uuid.equals(NOTIFY_CHARACTERISTIC_UUID)){
                postEvent(6,status);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Service discovery starts right after connection, and its result comes back as event
            // 2 for ConnectingState.
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                OtaNoSecureUpgrader.this.gatt.discoverServices();
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                if (OtaNoSecureUpgrader.this.gatt != null) {
                    OtaNoSecureUpgrader.this.gatt.disconnect();
                    OtaNoSecureUpgrader.this.gatt.close();
                }
                // Status 9 marks a dropped link. The base dispatch turns event 3 into a move to
                // FinishState from any state, but sendEvent discards it while WaitingInstallState
                // is current, so the device can drop the link while installing without ending the
                // run.
                postEvent(3, 9);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            UUID uuid = descriptor.getUuid();
            // Only the configuration descriptor write counts here, as event 4 for
            // EnableNotificationState.
            if (uuid.equals(CLIENT_CONFIG_DESCRIPTOR_UUID)) {
                postEvent(4, status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            postEvent(2, toByteValue(status));
        }
    };


    /**
     * Returns 0 once a GATT connection has been requested, with the outcome reported later through
     * gattCallback. Any other value becomes the FinishState status in ConnectingState: 255 when
     * the Bluetooth manager, adapter or GATT object is missing, and 11 when there is no address or
     * no device for it.
     */
    private int connect() {
        BluetoothManager bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            log(ERROR,"OtaNoSecureUpgrader","connect(), bluetoothManager = null");
            return 255;
        }
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            log(INFO,"OtaNoSecureUpgrader","connect(), bluetoothAdapter = null");
            return 255;
        }
        if (address == null) {

            return 11;
        }
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            log(ERROR,"OtaNoSecureUpgrader","connect(), device = null");
            return 11;
        }

        // autoConnect is false, so a direct connection is attempted now, and gatt is set before
        // any callback uses it.
        gatt = device.connectGatt(context, false, gattCallback);
        if (gatt == null) {
            log(INFO,"OtaNoSecureUpgrader","connect(), mBluetoothGatt = null");
            return 255;
        }
        return 0;
    }

    /**
     * The stream is set to null even if close throws, so a later run always opens a new stream in
     * initDataTransfer.
     */
    private void closePatchStream() {
        try {
            if (patchStream != null) {
                patchStream.close();
            }
        } catch (IOException e) {
            // ignore
        } finally {
            patchStream = null;
        }
    }

    /**
     * Drops the GATT reference and both characteristic references at the end of a run. After this,
     * enableNotification, sendCommand and sendUpgradeData need a new connection before they can be
     * used again.
     */
    private void resetGatt() {
        if (gatt != null) {
            gatt = null;
        }
        commandCharacteristic = null;
        dataCharacteristic = null;
    }

    /**
     * Notifications need both the local flag and the remote descriptor write. A return of 0 means
     * only that the write was queued, and EnableNotificationState waits for event 4 to learn the
     * result.
     */
    private int enableNotification() {
        if (gatt.setCharacteristicNotification(commandCharacteristic, true)) {
            BluetoothGattDescriptor descriptor = commandCharacteristic.getDescriptor(CLIENT_CONFIG_DESCRIPTOR_UUID);
            if (descriptor != null && descriptor.setValue(ENABLE_NOTIFY_VALUE) && gatt.writeDescriptor(descriptor)) {
                return 0;
            }
        }
        return 255;
    }

    /**
     * Caches the two OTA characteristics that every later command and data write uses. It returns
     * 255 if the service or either characteristic is missing, and that value becomes the finish
     * status.
     */
    private int handleServicesDiscovered() {
        BluetoothGattService gattService = gatt.getService(OTA_SERVICE_UUID);
        if (gattService == null) {
            log(ERROR,"OtaNoSecureUpgrader","handleConnected(), gattService = null");
            return 255;
        }
        // High connection priority shortens the connection interval on API 21 and later, which
        // speeds up the many small data writes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
        }
        commandCharacteristic = gattService.getCharacteristic(NOTIFY_CHARACTERISTIC_UUID);
        dataCharacteristic = gattService.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
        if (commandCharacteristic == null || dataCharacteristic == null) {
            return 255;
        }
        return 0;
    }

    /**
     * Runs from FinishState.exit on the state machine thread. It tells the listener, posts the
     * final IndexHolder with the status and its message to the UI thread, and then quits the
     * looper. Clearing stateMachine lets start() build a new machine and makes later postEvent
     * calls do nothing.
     */
    private void handleFinish(int status) {
        resetGatt();
        if (listener != null) {
            listener.onFinished(status);
        }
        postUiMessage(new IndexHolder(device, 2, getFileName(), status, getErrorMessage(status)));
        stateMachine.finish();
        stateMachine=null;
    }

    /**
     * Progress counts only payload bytes. For example, with patchSize 1256 and offset 276, it
     * reports 20 bytes and (20 * 100) / 1000 = 2 percent. When the last block is acknowledged,
     * offset equals patchSize and the value is 100.
     */
    private void handleProgress() {
        // the first 256 bytes of the patch file are not transferred
        int value = (offset - 256) * 100 / (patchSize - 256);
        if (listener != null) {
            listener.onProgress(offset - 256, value);
        }
        postUiMessage(new TextPair(device, 2, getFileName(), 0, String.valueOf(value)));
    }

    /**
     * Opens the patch file and skips its 256-byte header. It returns 0 on success, 12 when there
     * is no path or the file cannot be opened, and 13 when the header read fails. The offset and a
     * new CRC are set in every case, so the checksum covers only the payload.
     */
    private int initDataTransfer() {
        int result = 12;

        if (firmwarePath != null) {
            try {
                File patchFile = new File(firmwarePath);
                FileInputStream stream = new FileInputStream(patchFile);
                patchStream = new BufferedInputStream(stream);
                result = 0;
            } catch (Exception ex) {
                // no patch file, result stays 12
            }

        }

        if (patchStream != null) {
            try {
                // skip the 256-byte header
                byte[] buffer = new byte[256];
                patchStream.read(buffer, 0, buffer.length);
            } catch (IOException e) {
                result = 13;
            }
        }

        // The header is counted in the offset, so transferDataBlock and isTransferComplete work
        // from file positions.
        offset = 256;
        crc = new Crc32();
        return result;
    }

    private int loadPatchSize() {
        // Save patch file size
        patchSize = getPatchSize();
        return patchSize;
    }

    /**
     * Equality is enough because transferDataBlock never moves offset past patchSize.
     */
    private boolean isTransferComplete() {
        return patchSize == offset;
    }

    /**
     * Events: 1 start, 2 services discovered, 3 disconnected, 4 descriptor written,
     * 5 data written, 6 command written, 7 notification, 8 abort, 9 timeout,
     * 10 OTA control ack, 11 protocol ack, 13 device ready.
     */
    private void postEvent(int event, int status) {
        // Callers run on binder, transport and main threads. The Handler queues the event for the
        // machine's own thread.
        if (stateMachine != null) {
            stateMachine.sendEvent(event, status);
        }
    }

    private int sendByteCommand(int value) {
        // Only the low 8 bits of value are sent, as a single byte on the command characteristic.
        byte[] bytes = {(byte)(value & 0xFF)};
        return sendCommand(bytes);
    }

    private int sendVerify(int value, int crc) {
        byte[] bytes = {};
        return sendCommand(bytes);
    }

    private int sendReadyForDownload(int value, short size) {
        byte[] bytes = {};
        return sendCommand(bytes);
    }


    /**
     * Returns 255 if either the local set or queueing the write fails. Success here means only
     * that the write was queued, and the result comes back later as event 6.
     */
    private int sendCommand(byte[] bytes) {
        if (commandCharacteristic.setValue(bytes) && gatt.writeCharacteristic(commandCharacteristic)) {
            return 0;
        }
        return 255;
    }

    /**
     * AppManager.post runs on the main thread through mainHandler, whatever thread the caller is
     * on.
     */
    private void postUiMessage(final Object message) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                AppManager.getInstance(context).post(message);
            }
        });
    }

    /**
     * Same contract as sendCommand, but on the data characteristic, with the result coming back as
     * event 5.
     */
    private int sendUpgradeData(byte[] bytes) {
        if (dataCharacteristic.setValue(bytes) && gatt.writeCharacteristic(dataCharacteristic)) {
            return 0;
        }
        return 255;
    }

    /**
     * Sends the next block: the CRC is updated and offset is moved before the write is queued.
     * Returns 0, 255 if the write cannot be queued, or 13 if reading fails.
     */
    private int transferDataBlock() {
        int result;
        try {
            // The last block may be shorter. For example, with 1265 bytes in the file, 1009
            // payload bytes go out as 50 blocks of 20 and one block of 9.
            int length = patchSize - offset;
            // at most 20 bytes per write
            if (length > 20) {
                length = 20;
            }
            byte[] bytes = new byte[length];
            patchStream.read(bytes, 0, bytes.length);
            crc.update(bytes, length);
            offset += length;
            result = sendUpgradeData(bytes);
        } catch (IOException e) {
            result = 13;
        }
        return result;
    }

    /**
     * Handler on the upgrade HandlerThread's looper. Message 1 applies a transition, 2 delivers an
     * event, 3 is a state timeout and 4 quits the looper. currentState is shared with the threads
     * that call sendEvent, so it is read and written under lock.
     */
    private final class StateMachine extends Handler {
        private final State idleState = new IdleState();
        private final State connectingState = new ConnectingState();
        private final State startControlState = new StartControlState();
        private final State enableNotificationState = new EnableNotificationState();
        private final State prepareDownloadState = new PrepareDownloadState();
        private final State readyForDownloadState = new ReadyForDownloadState();
        private final State dataTransferState = new DataTransferState();
        private final State notifyTransferEndState = new NotifyTransferEndState();
        private final State verificationState = new VerificationState();
        private final State endControlState = new EndControlState();
        private final State waitingInstallState = new WaitingInstallState();
        private final State sendFinishRcsState = new SendFinishRcsState();
        private final State secondWaitingState = new SecondWaitingState();
        private final State finishState = new FinishState();
        /**
         * The latest transition requested but perhaps not yet applied. It acts as the guard for
         * both pending transitions and event delivery.
         */
        private State destState;
        private State currentState = idleState;
        private Object lock = new Object();

        public StateMachine(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleTransitionTo((State)msg.obj, msg.arg1);
                    break;
                case 3:
                    // timeout
                    handlePostEvent(currentState, 9, 10);
                    break;
                case 2:
                    handlePostEvent((State)msg.obj, msg.arg1, msg.arg2);
                    break;
                case 4:
                    quitLooper();
                    break;
                default:
                    break;
            }
        }

        /**
         * Records the state that is current when the event is raised, so the event can be
         * discarded later if the machine has moved on. Events with status 9 are dropped during
         * WaitingInstallState.
         */
        public void sendEvent(int event, int status) {
            State state;
            synchronized (lock) {
                state = currentState;
            }
            if (!(state instanceof WaitingInstallState) || status != 9) {
                Message msg = obtainMessage(2);
                msg.obj = state;
                msg.arg1 = event;
                msg.arg2 = status;
                sendMessage(msg);
            }
        }

        /**
         * The transition is applied 200 ms later, but destState changes now. If transitionTo runs
         * again in the meantime, the earlier message no longer matches destState and is skipped,
         * so the last request wins.
         */
        private void transitionTo(State state, int status) {
            destState = state;
            Message message = obtainMessage(1);
            message.obj = state;
            message.arg1 = status;
            sendMessageDelayed(message, 200);
        }

        /**
         * The most recently requested destination is passed as sourceState. A state therefore
         * handles ordinary events only when it is both the state that was current when the event
         * was raised and the latest requested target.
         */
        private void handlePostEvent(State eventState, int event, int status) {
            eventState.dispatchEvent(destState, event, status);
        }

        private void quitLooper() {
            getLooper().quit();
        }

        /**
         * Exit runs before the status is set and enter is called, so the old state's timeout is
         * removed before the new one starts. currentState is published only after enter() returns.
         */
        private void handleTransitionTo(State destState, int status) {
            if (destState == this.destState) {
                State srcState;
                synchronized (lock) {
                    srcState = currentState;
                }
                srcState.exit();
                destState.setStatus(status);
                destState.enter();
                synchronized (lock) {
                    currentState = destState;
                }
            }
        }


        public void finish() {
            sendMessage(obtainMessage(4));
        }

        public void start() {
            sendEvent(1, 0);
        }

        /**
         * Status 133 is only carried along. The base dispatchEvent sends any event 8 to
         * EndControlState with status 3.
         */
        public void abort() {
            sendEvent(8, 133);
        }

        /**
         * The timeout message fires 10000 ms later. When it arrives it is handled as event 9 with
         * status 10 on whatever state is then current.
         */
        void startTimeout(State state, double delay) {
            Message msg = obtainMessage(3, state);
            msg.arg2 = (int)(delay * 1000);
            this.sendMessageDelayed(msg, 10000);

        }

        /**
         * Removes every pending timeout message, whichever state scheduled it.
         */
        void removeTimeout() {
            removeMessages(3);
        }

        void startTimeoutDelayed(State state, long delayMillis) {
            this.sendMessageDelayed(obtainMessage(3, state), delayMillis);
        }

        /**
         * Base state with a 10-second timeout set on enter and cleared on exit. Event 8 (abort)
         * and event 3 (disconnect) are acted on in every state that does not override
         * dispatchEvent, even while a transition is pending. Other events reach handleEvent only
         * if this state is the latest destination. A timeout that handleEvent does not consume
         * ends the run with its status.
         */
        private class State {
            private int status;

            public void enter() {
                double delay = Math.random();
                startTimeout(this, delay);
            }

            public void exit() {
                removeTimeout();
            }

            public void setStatus(final int status) {
                this.status = status;
            }

            public int getStatus() {
                return status;
            }

            public void dispatchEvent(State sourceState, int event, int status) {
                switch (event) {
                    case 8:
                        // abort
                        transitionTo(endControlState, 3);
                        break;
                    case 3:
                        // disconnected
                        transitionTo(finishState, status);
                        break;
                    default:
                        if (this == sourceState) {
                            if (!handleEvent(event, status)) {
                                if (event == 9) {
                                    transitionTo(finishState, status);
                                }
                            }
                        }
                        break;
                }

            }

            /**
             * Subclasses return true when they consume the event. Returning false for event 9 lets
             * the timeout end the run.
             */
            public boolean handleEvent(int event, int status) {
                return false;
            }
        }

        /**
         * The exit point of every run. On enter it moves straight to IdleState, and on leaving it
         * calls handleFinish with the status it was entered with. The empty dispatchEvent ignores
         * all events, including further disconnects and aborts, once finishing has begun.
         */
        private final class FinishState extends State {

            @Override
            public void enter() {
                log(ERROR,"kkkk", "enter: FinishState");
                transitionTo(idleState, 0);
            }

            @Override
            public void dispatchEvent(State sourceState, int event, int status) {

            }

            @Override
            public void exit() {
                handleFinish(getStatus());
            }

            @Override
            public String toString() {
                return "FinishState";
            }
        }

        /**
         * Sends OTA_FW_CONTROL with payload 0x03 and waits for the ack. The run always ends with
         * status 3, whether the ack reports success or failure, and with 15 if the request cannot
         * be sent. An abort here re-enters this state and sends the command again.
         */
        private final class EndControlState extends State {

            @Override
            public void enter() {
                super.enter();
                log(ERROR, "kkkk", "enter: EndControlState");
                transport.addListener(transportListener);
                CommandFrame commandFrame = new CommandFrame(CommandType.OTA_FW_CONTROL.getCmdValue(),new byte[]{0x03},CommandType.OTA_FW_CONTROL.getCmdVer());
                boolean ret = transport.sendRequest(commandFrame,true);
                if (!ret) {
                    transport.removeListener(transportListener);
                    transitionTo(finishState, 15);
                }
            }

            @Override
            public boolean handleEvent(int event, int status) {
                switch (event) {

                    case 10:

                        if(status == 0) {
                            transitionTo(finishState,3);
                        }else{
                            transitionTo(finishState, 3);
                        }
                        transport.removeListener(transportListener);
                        return true;
                    default:
                        break;
                }
                return false;
            }

            @Override
            public String toString() {
                return "EndControlState";
            }
        }

        /**
         * Waits up to 180 seconds, with no base 10-second timeout, for a second device-ready
         * event. A ready event with status 0 ends the run with status 0. If the wait runs out, the
         * default timeout handling ends the run with status 10.
         */
        private final class SecondWaitingState extends State {

            @Override
            public void enter() {
                log(ERROR, "kkkk", "enter: SecondTimeWaitingInstallAndReconnectState");
                startTimeoutDelayed(this, 180000);
            }

            @Override
            public void exit() {
                removeTimeout();
            }

            @Override
            public boolean handleEvent(int event, int status) {
                switch (event) {

                    case 13:

                        if(status != 0) {
                            transitionTo(endControlState,status);
                        }else{
                            transitionTo(finishState, status);
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }
        }

        /**
         * Sends OTA_FW_CONTROL with payload 0x04. A successful ack leads to the second install
         * wait, and a failure leads to EndControlState.
         */
        private final class SendFinishRcsState extends State {

            @Override
            public void enter() {
                super.enter();
                log(ERROR, "kkkk", "enter: SendFinishRcsState");
                transport.addListener(transportListener);
                CommandFrame commandFrame = new CommandFrame(CommandType.OTA_FW_CONTROL.getCmdValue(),new byte[]{0x04},CommandType.OTA_FW_CONTROL.getCmdVer());
                boolean ret = transport.sendRequest(commandFrame,true);
                if (!ret) {
                    transport.removeListener(transportListener);
                    transitionTo(finishState, 15);
                }
            }

            @Override
            public boolean handleEvent(int event, int status) {
                switch (event) {

                    case 10:

                        if(status != 0) {
                            transitionTo(endControlState,status);
                        }else{
                            transitionTo(secondWaitingState, status);
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }


        }

        /**
         * Allows 180 seconds for the device to install and come back, in place of the base
         * 10-second timeout. It posts a DeviceListener event for the device through AppManager,
         * and the device-ready event (13) moves the run on to SendFinishRcsState.
         */
        private final class WaitingInstallState extends State {

            @Override
            public void enter() {
                log(ERROR, "kkkk", "enter: WaitingInstallAndReconnectState");
                startTimeoutDelayed(this, 180000);
                AppManager.getInstance(context).post(new DeviceListener(device));
            }

            @Override
            public void exit() {
                removeTimeout();
            }

            @Override
            public boolean handleEvent(int event, int status) {
                switch (event) {

                    case 13:

                        if(status != 0) {
                            transitionTo(endControlState,status);
                        }else{
                            transitionTo(sendFinishRcsState, status);
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }


        }

        /**
         * Starts the GATT connection. A synchronous failure ends the run with the code from
         * connect(). The connection callback then triggers discovery, and its result arrives as
         * event 2.
         */
        private final class ConnectingState extends State {

            @Override
            public void enter() {
                super.enter();
                log(ERROR, "kkkk", "enter: ConnectingState");
                int result = connect();
                if (result != 0) {
                    transitionTo(finishState, result);
                }
            }

            @Override
            public boolean handleEvent(int event, int status) {
                switch (event) {
                    case 2:
                        int result;
                        if (status == 0) {
                            result = handleServicesDiscovered();
                        } else {
                            result = status;
                            // If discovery fails, the link is closed here. The discovery status
                            // then becomes the finish status.
                            if (gatt != null) {
                                gatt.disconnect();
                                gatt.close();
                            }
                        }
                        if (result == 0) {
                            transitionTo(startControlState, result);
                        } else {
                            transitionTo(finishState, result);
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }

            @Override
            public String toString() {
                return "ConnectingState";
            }
        }

        /**
         * Resting state with no timeout. Only the start event (1) leaves it, so aborts and
         * disconnects before start, or after a run, are ignored.
         */
        private final class IdleState extends State {

            @Override
            public void enter() {
            }

            @Override
            public void exit() {
            }

            @Override
            public void dispatchEvent(State sourceState, int event, int status) {
                switch (event) {
                    case 1:
                        transitionTo(connectingState, 0);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public String toString() {
                return "IdleState";
            }
        }

        /**
         * Handshake over the transport. It sends a ProtocolManager frame first, and a successful
         * protocol ack (event 11) makes it send OTA_FW_CONTROL with payload 0x01. A successful
         * control ack (event 10) then moves on to enabling notifications. The transport listener
         * stays registered on success so that later control acks are received.
         */
        private final class StartControlState extends State {

            @Override
            public void enter() {
                super.enter();
                log(ERROR,"kkkk","enter: StartControlState");
                transport.addListener(transportListener);

                ProtocolManager protocolManager = ProtocolManager.getInstance(MCSApplication.getInstance().getApplicationContext());
                CommandFrame commandFrame = new CommandFrame(
                        ProtocolManager.getInstance(context).getCmdValue(),
                        protocolManager.buildPayload(ProtocolManager.DEFAULT_VERSION),
                        ProtocolManager.getInstance(context).getCmdVer());
                boolean ret = transport.sendRequest(commandFrame, true);
                if (!ret) {
                    transitionTo(finishState, 15);
                    transport.removeListener(transportListener);
                }
            }

            @Override
            public boolean handleEvent(int event, int status) {
                switch (event) {

                    case 10:
                        log(ERROR,"OtaNoSecureUpgrader","start processEvent:" + status);
                        if(status == 0) {

                            transitionTo(enableNotificationState, status);
                        }else{
                            transitionTo(finishState, status);
                            transport.removeListener(transportListener);
                        }
                        return true;
                    case 11:

                        if(status == 0) {
                            CommandFrame instance = null;
                                instance = new CommandFrame(CommandType.OTA_FW_CONTROL.getCmdValue(), new byte[]{0x01}, CommandType.OTA_FW_CONTROL.getCmdVer());

                            transport.sendRequest(instance,true);
                        }else{
                            transitionTo(finishState, status);
                            transport.removeListener(transportListener);
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }


            @Override
            public String toString() {
                return "StartControlState";
            }
        }

        /**
         * Enables notifications on the command characteristic and waits for the descriptor write
         * (event 4). Status 0 leads to PrepareDownloadState, and any other status ends the run
         * with that status.
         */
        private final class EnableNotificationState extends State {

            @Override
            public void enter() {
                super.enter();
                log(ERROR, "kkkk", "enter: EnableNotificationState");
                int result = enableNotification();
                if (result != 0) {
                    transitionTo(finishState, result);
                }
            }

            @Override
            public boolean handleEvent(int event, int status) {
                switch (event) {
                    case 4:
                        if (status == 0) {
                            transitionTo(prepareDownloadState, status);
                        } else {
                            transitionTo(finishState, status);
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }

            @Override
            public String toString() {
                return "EnableNotificationState";
            }
        }

        /**
         * Writes the single byte 0x01 to the command characteristic. A failed write (event 6) ends
         * the run. Otherwise the run waits for the device's notification (event 7), where result 0
         * leads to ReadyForDownloadState.
         */
        private final class PrepareDownloadState extends State {

            @Override
            public void enter() {
                super.enter();
                log(ERROR, "kkkk", "enter: PrepareDownloadState");
                int result = sendByteCommand(1);
                if (result != 0) {
                    transitionTo(finishState, result);
                }
            }

            @Override
            public boolean handleEvent(int event, int status) {
                switch (event) {
                    // A successful write is consumed without changing state, so the notification
                    // alone decides the next step.
                    case 6:
                        if (status != 0) {
                            transitionTo(finishState, status);
                        }
                        return true;
                    case 7:
                        if (status == 0) {
                            transitionTo(readyForDownloadState, status);
                        } else {
                            transitionTo(finishState, status);
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }

            @Override
            public String toString() {
                return "PrepareDownloadState";
            }
        }

        /**
         * Reads the file size and sends the ready-for-download command. As in
         * PrepareDownloadState, only a failed write or a non-zero notification ends the run, and
         * notification 0 starts the data transfer.
         */
        private final class ReadyForDownloadState extends State {

            @Override
            public void enter() {
                super.enter();
                log(ERROR,"kkkk","enter: ReadyForDownloadState");
                short size = (short)(loadPatchSize() -256);
                int result = sendReadyForDownload(2, size);
                if (result != 0) {
                    transitionTo(finishState, result);
                }
            }

            @Override
            public boolean handleEvent(int event, int status) {
                switch (event) {
                    case 6:
                        if (status != 0) {
                            transitionTo(finishState, status);
                        }
                        return true;
                    case 7:
                        if (status == 0) {
                            transitionTo(dataTransferState, status);
                        } else {
                            transitionTo(finishState, status);
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }

            @Override
            public String toString() {
                return "ReadyForDownloadState";
            }
        }

        /**
         * Opens the file and sends the first block on enter. Each later block is sent only after
         * the previous write is acknowledged, so only one data write is in flight at a time.
         * Leaving the state, for any reason, closes the file.
         */
        private final class DataTransferState extends State {

            @Override
            public void enter() {
                super.enter();
                log(ERROR, "kkkk", "enter: DataTransferState");
                int result = initDataTransfer();
                if (result == 0) {
                    result = transferDataBlock();
                }
                if (result != 0) {
                    transitionTo(finishState, result);
                }
            }

            @Override
            public void exit() {
                super.exit();
                closePatchStream();
            }

            @Override
            public boolean handleEvent(int event, int status) {
                switch (event) {
                    // On a successful write, progress is reported before the completion check, so
                    // the last block reports 100 percent. The timeout restarts for each block, so
                    // the whole transfer has no overall limit, only a 10-second limit per write.
                    case 5:
                        if (status == 0) {
                            handleProgress();
                            if (isTransferComplete()) {
                                transitionTo(notifyTransferEndState, status);
                            } else {
                                removeTimeout();
                                double delay = Math.random();
                                startTimeout(this, delay);
                                status = transferDataBlock();
                            }
                        }
                        if (status != 0) {
                            transitionTo(finishState, status);
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }

            @Override
            public String toString() {
                return "DataTransferState";
            }


        }

        /**
         * Tells the device over the transport that the transfer is complete, using OTA_FW_CONTROL
         * with payload 0x02. A successful ack leads to verification. When the state is left, a
         * DeviceMonitor event for the device is posted through AppManager.
         */
        private final class NotifyTransferEndState extends State {

            @Override
            public void enter() {
                super.enter();
                log(ERROR,"kkkk","enter: NotifyTransferEndState");
                transport.addListener(transportListener);
                CommandFrame commandFrame = new CommandFrame(CommandType.OTA_FW_CONTROL.getCmdValue(),new byte[]{0x02},CommandType.OTA_FW_CONTROL.getCmdVer());
                boolean ret = transport.sendRequest(commandFrame,true);
                if (!ret) {
                    transport.removeListener(transportListener);
                    transitionTo(finishState, 15);
                }
            }

            @Override
            public void exit() {
                super.exit();
                AppManager.getInstance(context).post(new DeviceMonitor(device));
            }

            @Override
            public boolean handleEvent(int event, int status) {
                switch (event) {

                    case 10:

                        if(status == 0) {
                            transitionTo(verificationState, status);
                        }else{
                            transitionTo(finishState, status);
                            transport.removeListener(transportListener);
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }

            @Override
            public String toString() {
                return "NotifyTransferEndState";
            }
        }

        /**
         * Sends the verify command after the CRC of the payload has been computed. From here on,
         * failed writes or non-zero notifications go to EndControlState rather than straight to
         * FinishState. A notification of 0 starts the install wait.
         */
        private final class VerificationState extends State {
            @Override
            public void enter() {
                super.enter();
                log(ERROR,"kkkk","enter: VerificationState");

                int result = sendVerify(3, crc.getValue());
                if (result != 0) {
                    transitionTo(finishState, result);
                }
            }

            @Override
            public boolean handleEvent(int event, int status) {
                switch (event) {
                    case 6:
                        if (status != 0) {
                            transitionTo(endControlState, status);
                        }
                        return true;
                    case 7:
                        if (status == 0) {
                            transitionTo(waitingInstallState, status);
                        } else {
                            transitionTo(endControlState, status);
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }

            @Override
            public String toString() {
                return "VerificationState";
            }
        }

    }

    /**
     * Turns transport responses into state machine events. An ack byte of 1 maps to status 0 and
     * any other value to 15. OTA_FW_CONTROL responses become event 10, and responses to the
     * ProtocolManager command become event 11. A transport error is reported as a failed control
     * ack.
     */
    DeviceConnector.DataListener transportListener = new DeviceConnector.DataListener() {
        @Override
        public void onData(byte[] data, int length) {
            // Maps a slice of the received frame to a CommandType index, which picks the event
            // number.
            byte[] bytesForResponseCmd = ByteUtils.slice(data,CommandFrame.HEADER_SIZE,CommandFrame.ADDRESS_SIZE);
            int cmdType = CommandType.fromValue(bytesForResponseCmd,true).getCmdIndex();
            if(cmdType == CommandType.OTA_FW_CONTROL.getCmdIndex()){
                int ackValue = data[CommandFrame.TAIL_SIZE];
                Log.log(DEBUG, "OtaNoSecureUpgrader", "onBleCmdResponseData ackValue:" + ackValue);
                if(ackValue == 1){
                    postEvent(10,0);
                }else{
                    postEvent(10,15);
                }
            } else if (cmdType == ProtocolManager.getInstance(context).getCmdIndex()) {
                int ackValue = data[CommandFrame.TAIL_SIZE];
                if(ackValue == 1){
                    postEvent(11,0);
                }else{
                    postEvent(11,15);
                }
            }
        }

        @Override
        public void onError(DeviceError.ErrorCode error) {
            postEvent(10,15);
        }
    };

    /**
     * The upgrade needs a transport controller for the device before any state can send control
     * frames.
     */
    public OtaNoSecureUpgrader(Context context, BaseDevice device) {
        super(context, device);
        transport = DeviceManager.getInstance(context).getController(device);
    }

    /**
     * The length of the file at firmwarePath, narrowed to int. It is 0 when no path is set, and
     * also when the file does not exist, because File.length returns 0 then.
     */
    public int getPatchSize() {
        int result = 0;
        if (firmwarePath != null) {
            File patchFile = new File(firmwarePath);
            log(INFO,"OtaNoSecureUpgrader","getPatchSize: " + firmwarePath + " patchFile = " + patchFile);
            result = (int)patchFile.length();
        }
        return result;
    }

    /**
     * Registers for bus events so that device-ready events reach onDeviceReadyEventReceived. It
     * starts a new machine only when none is running, so a second call during an upgrade only
     * logs. stateMachine.start() queues the start event that takes IdleState to ConnectingState,
     * and the UI gets an initial 0 percent progress message.
     */
    public void start() {
        try {
            AppManager.getInstance(context).registerQuietly(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        transport = DeviceManager.getInstance(context).getController(device);
        if (stateMachine == null) {
            HandlerThread handlerThread = new HandlerThread("OtaNoSecureUpgrader");
            handlerThread.start();
            Looper looper = handlerThread.getLooper();
            stateMachine = new StateMachine(looper);
            stateMachine.start();
            postUiMessage(new TextPair(device, 2, getFileName(), 0, "0"));
        } else {
            log(ERROR, "OtaNoSecureUpgrader","OTA upgrade is upgrading now!");
        }
    }

    /**
     * Queues an abort, which moves the run to EndControlState. It does nothing if no upgrade is
     * running.
     */
    public void stop() {
        if (stateMachine != null) {
            stateMachine.abort();
        }
    }

    /**
     * Any ReadyDevice event posts event 13 with status 0, whatever the event holds. Only the two
     * install-wait states act on it.
     */
    @Subscribe
    public void onDeviceReadyEventReceived(ReadyDevice event) {
        postEvent(13, 0);
    }

}
