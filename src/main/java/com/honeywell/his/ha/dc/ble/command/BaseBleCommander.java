/*
 * Runs a command-and-response exchange with a Bluetooth LE device over GATT, leaving frame
 * checking and parsing to subclasses. Connection events arrive as intent actions in sendIntent: an
 * MTU change sets the payload size and turns on notifications, and the descriptor-write
 * confirmation starts a chain of reads (model number, then firmware revision, then manufacturer,
 * then a subclass-chosen data characteristic). Once the data characteristic has been read,
 * versionRead is set and a ready event is posted. Until then writeCommand refuses to send.
 * Commands are written in chunks to a vendor write characteristic, and notification bytes are
 * collected in receiveBuffer until the declared frame length is reached. A shared static Handler
 * runs the timeouts and retries, and errors reach registered listeners through notifyError.
 */
package com.honeywell.his.ha.dc.ble.command;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.Log.LogLevel;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.device.paired.PairedDevice;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.core.device.GattUuidProvider;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceHolder;
import com.honeywell.his.ha.dc.c.d.n.event.ReadyDevice;
import com.honeywell.his.ha.dc.device.raccoon.RaccoonDevice;
import com.honeywell.his.ha.dc.sensor.gas.BWSoloDevice;
import com.honeywell.his.ha.dc.core.device.bwultra.BwUltraDevice;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.c.event.DeviceHandle;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.ota.BleType;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.BluetoothServiceManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.database.PairedDeviceDao;
import com.honeywell.his.ha.dc.lib.ble.BluetoothLeService;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class for sending command to Bluetooth LE device.
 */
public abstract class BaseBleCommander implements DeviceConnector {

    /**
     * Usable payload bytes per write; starts at 20 and is set to the negotiated MTU minus 3 on
     * ACTION_MTU_CHANGE. getMaxLength returns it, and sendCommand caps chunkSize to it.
     */
    public int mtu = 20;

    /**
     * Holds a partly received frame across notifications; receiveFrame drops any chunk that would
     * bring the total to 512 bytes or more.
     */
    protected byte[] receiveBuffer = new byte[512];  //receive buffer

    /**
     * Number of valid bytes in receiveBuffer; reset after a handled frame, on overflow past the
     * declared size, before a timeout resend and by resetSendState.
     */
    protected int receiveLength = 0;  //receive length

    /**
     * Filled with ADDRESS_SIZE bytes taken from offset HEADER_SIZE of a completed frame.
     */
    protected byte[] frameHeader = new byte[2];

    /**
     * Set by each writeCommand call; decides whether the last chunk of a command arms timeoutTask.
     */
    protected boolean waitForResponse = false;  //write and wait for response

    /**
     * True until notification registration is tried; resetFlags sets it again on each GATT
     * connect, and writeCommand forces a reconnect while it is still set.
     */
    protected boolean notifyPending = true;

    /**
     * Set by disconnect and cleared by resetSendState when sendCommand starts a new command; while
     * set, incoming data is dropped and the final timeout error is not reported.
     */
    protected boolean userCancelled = false;

    /**
     * Static, so every commander shares one Handler, bound to the Looper of the thread that
     * initializes this class; removeCallbacks works per Runnable object, so one instance cannot
     * cancel another instance's tasks.
     */
    protected static Handler uiHandler = new Handler();

    protected Context context; //context

    /**
     * Supplies the current CommandFrame through getCommand() and the index compared in
     * receiveBytes; sendNextCommand and startSession read from it.
     */
    protected SensorGasInfo commandQueue; //command queue, in case there are multiple commands need to be sent to device

    protected BaseDevice device; //use to store device information

    protected BluetoothServiceManager bleManager;  //BluetoothServiceManager provider bts related operation

    protected GattUuidProvider gattUuidProvider;

    protected PairedDeviceDao deviceDatabase; //BlueToohDevice database manager

    /**
     * Counts resends after timeouts; cleared after a handled frame, after the final failed
     * attempt, by disconnect and by resetSendState.
     */
    protected int timeoutCount = 0;

    /**
     * Bytes of the current command already written; startSession continues from this offset after
     * each write confirmation.
     */
    protected int writeOffset = 0; //if the length of byte is over 20, need to write byte array by part

    /**
     * Gate for writeCommand; set once the data characteristic reply is handled and cleared by
     * stopSession.
     */
    protected boolean versionRead = false;

    /**
     * Copy-on-write, so notifyError can iterate while listeners are added or removed; changes are
     * also made under the instance lock.
     */
    protected List<DataListener> callbacks = new CopyOnWriteArrayList<DataListener>();

    /**
     * Makes the data characteristic reply count only once per connection; resetFlags clears it.
     */
    public boolean readDone;

    /**
     * Static switch shared by all instances; while true, receiveBytes discards every chunk.
     */
    public static boolean ignoreIncoming = false;

    /**
     * Set from the data characteristic reply, either as a MAC-style string of six bytes or as
     * "major.minor" with an optional suffix character; returned by getBleVersion.
     */
    protected String deviceVersion;

    protected BluetoothLeService leService;

    /**
     * When false, timeoutTask returns at once, so there is no resend and no TIMEOUT error.
     */
    protected boolean retryEnabled = true;

    /**
     * Bytes per write; taken from mtu (20) when the object is built and set by sendCommand to the
     * smaller of maxLength and mtu.
     */
    protected int chunkSize = mtu;

    /**
     * Defaults to 5 and is replaced by BleType.typeOf of the first two ID bytes from the data
     * characteristic.
     */
    protected int protocolType = 5;

    protected int securityMode = 2;

    /**
     * Shared by all RetryRunnable instances of this commander; counts performRetry calls before
     * the fallback runs.
     */
    protected int retryCount;

    /**
     * True when the negotiated MTU leaves a 20-byte payload; it selects which reply layout
     * handleCharacteristicRead parses.
     */
    protected boolean usingDefaultMtu;

    /**
     * Built from the runtime class, so a subclass named Foo logs under "DCFoo".
     */
    public String logTag = "DC" + getClass().getSimpleName();

    /**
     * Posted 5000 ms after the final write of a command that awaits a response, and removed by
     * receiveBytes when any chunk arrives.
     */
    protected TimeoutRunnable timeoutTask = new TimeoutRunnable() {
        @Override
        public void run() {
            if (!retryEnabled) return;
            // With timeoutCount at 0, 1 and 2 the command is resent, giving three resends; the
            // fourth timeout resets the count and reports TIMEOUT.
            if (timeoutCount < 3) {
                // The buffer is cleared first so a partial earlier reply cannot merge with the
                // reply to the resend.
                receiveLength = 0;
                // Rewrites the current queued frame with waitResponse true; writeCommand re-arms
                // this task itself only for commands of at most 20 bytes.
                sendNextCommand();
                timeoutCount++;
            } else {
                timeoutCount = 0;
                Log.log(LogLevel.ERROR, logTag, "send cmd failed");
                if (!userCancelled)
                    notifyError(DeviceError.ErrorCode.TIMEOUT);
            }
        }
    };

    /**
     * Posted by startSession one second after a chunk that does not end an awaited command; if no
     * write confirmation removes it first, it arms timeoutTask 5000 ms later.
     */
    protected Runnable armTimeoutTask = new Runnable() {
        @Override
        public void run() {
            uiHandler.postDelayed(timeoutTask, 5000);
        }
    };

    /**
     * Subclasses supply performRetry; run calls it while retryCount is 0 to 3 (four attempts), and
     * the fifth run calls registerDeviceIfNew on the current device and starts the count over.
     */
    public abstract class RetryRunnable implements Runnable {

        protected RetryRunnable() {
        }

        @Override
        public void run() {
            if (retryCount < 4) {
                performRetry();
                retryCount++;
            } else {
                registerDeviceIfNew(device);
                retryCount = 0;
            }
        }

        protected abstract void performRetry();
    }

    /**
     * leService is not resolved here; getLeService looks it up on first use.
     */
    public BaseBleCommander(Context context, BaseDevice device, GattUuidProvider gattUuidProvider) {
        this.context = context;
        this.device = device;
        this.gattUuidProvider = gattUuidProvider;
        bleManager = BluetoothServiceManager.getInstance(context);
        deviceDatabase = new PairedDeviceDao(this.context);
        commandQueue = new SensorGasInfo();
    }

    /**
     * Adds the device to the DeviceManager singleton; called when a GATT connect matches a known
     * model.
     */
    private void registerDevice(BaseDevice device) {

        DeviceManager.getInstance(context).addDevice(device);
    }

    /**
     * Posts ReadyDevice on the calling thread, unlike postEvent, which goes through uiHandler.
     */
    protected void postDeviceEvent() {
        ReadyDevice event = new ReadyDevice(device);
        AppManager.getInstance(context).post(event);
    }

    /**
     * Appends one notification chunk and reports true when the buffer length equals the declared
     * data length plus CRC_SIZE. Example: with a declared length D and a CRC_SIZE such that D plus
     * CRC_SIZE is 34, chunks of 20 and 14 bytes return false and then true.
     */
    protected boolean receiveFrame(byte[] response) {
        // The chunk is dropped without copying, and the bytes already buffered are kept.
        if (receiveLength + response.length >= 512) {
            return false;
        }
        System.arraycopy(response, 0, receiveBuffer, receiveLength, response.length);
        receiveLength += response.length;
        // The two-byte length field sits right after CMD_SIZE, so it cannot be read until CMD_SIZE
        // + 2 bytes are buffered.
        if (receiveLength < CommandFrame.CMD_SIZE + 2) {
            Log.logInfo(logTag, "The received data is to small(%d) no enough space for " +
                    "indicate data length!", response.length);
            return false;
        }
        //The value is signed value.
        short dataLength = ByteUtils.toShort(receiveBuffer, CommandFrame.CMD_SIZE, false);
        // Complete frame: the address bytes are copied out for use by subclasses.
        if (receiveLength == dataLength + CommandFrame.CRC_SIZE) {  //receive the full data
            System.arraycopy(receiveBuffer, CommandFrame.HEADER_SIZE, frameHeader, 0, CommandFrame.ADDRESS_SIZE);
            return true;
        } else if (receiveLength > dataLength + CommandFrame.CRC_SIZE) {
            Log.logError(logTag, "The real received data size:%d more than specified " +
                            "size: %d, current data length: %d", receiveLength,
                    dataLength + CommandFrame.CRC_SIZE, response.length);
            receiveLength = 0;
            return false;
        }
        // Still partial; the buffered bytes wait for the next chunk.
        return false;
    }

    /**
     * Returns false for null UUID strings or a missing service or characteristic; otherwise it
     * returns whether the read request was issued, and the value later arrives through
     * ACTION_DATA_READ. UUID.fromString throws IllegalArgumentException on a malformed string.
     */
    protected boolean readCharacteristic(String serviceUUID, String characteristicUUID) {
        if (serviceUUID == null || characteristicUUID == null) {
            return false;
        }
        Log.log(LogLevel.DEBUG, logTag, String.format("serviceUUID：%s characteristicUUID: %s",
                serviceUUID, characteristicUUID));
        BluetoothGattService gattService = getLeService().getService(device.getAddress()
                , UUID.fromString(serviceUUID));
        if (gattService == null) return false;
        BluetoothGattCharacteristic gattChar = gattService.getCharacteristic(
                UUID.fromString(characteristicUUID));

        if (gattChar != null) {
            return getLeService().readCharacteristic(gattChar, device.getAddress());
        }
        return false;
    }

    /**
     * Reads the standard Firmware Revision String (0x2A26) from the Device Information service
     * (0x180A); the reply is handled in handleCharacteristicRead, which then calls
     * readManufacturer.
     */
    public void readFirmwareRevision() {

        BluetoothLeService leService = getLeService();
        // getLeService caches into the leService field, so this.leService below is the same object
        // that was just checked.
        if (leService != null) {
            BluetoothGattService gattService = this.leService.getService(device.getAddress()
                    , UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"));
            if (gattService == null) return;
            BluetoothGattCharacteristic gattChar = gattService.getCharacteristic(
                    UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb"));

            if (gattChar != null) {
                getLeService().readCharacteristic(gattChar, device.getAddress());
            }
        }
    }

    /**
     * Reads the standard Manufacturer Name String (0x2A29); its reply ends the device-information
     * chain.
     */
    protected void readManufacturer() {
        BluetoothLeService leService = getLeService();
        if (leService != null) {
            BluetoothGattService gattService = this.leService.getService(device.getAddress()
                    , UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"));
            if (gattService == null) return;
            BluetoothGattCharacteristic gattChar = gattService.getCharacteristic(
                    UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb"));

            if (gattChar != null) {
                getLeService().readCharacteristic(gattChar, device.getAddress());
            }
        }
    }

    /**
     * Reads the standard Model Number String (0x2A24) and re-arms readModelTask, so the read
     * repeats every 5000 ms until handleCharacteristicRead sees the model reply and removes the
     * task.
     */
    protected void readModelNumber() {
        BluetoothLeService leService = getLeService();
        if (leService != null) {
            BluetoothGattService gattService = this.leService.getService(device.getAddress()
                    , UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"));
            if (gattService == null) return;
            BluetoothGattCharacteristic gattChar = gattService.getCharacteristic(
                    UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb"));

            if (gattChar != null) {
                getLeService().readCharacteristic(gattChar, device.getAddress());
                uiHandler.postDelayed(readModelTask, 5000);
            }
        }
    }

    protected Runnable readModelTask = new Runnable() {
        @Override
        public void run() {
            readModelNumber();
        }
    };


    /**
     * Synchronized on this, the same lock used by the listener methods. With no discovered
     * services it posts ReadyStateHolder through uiHandler and leaves notifyPending unchanged.
     * Otherwise it enables notifications on the vendor notify characteristic the first time it is
     * called after resetFlags.
     */
    protected synchronized void registerNotify() {

        BluetoothLeService leService = getLeService();
        if (leService == null ||
                this.leService.getSupportedGattServices(device.getAddress()) == null
                || this.leService.getSupportedGattServices(device.getAddress()).size() == 0) {
            Log.log(LogLevel.ERROR, logTag, "registerNotifyCharacteristic failed");
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ReadyStateHolder event = new ReadyStateHolder(device);
                    AppManager.getInstance(context).post(event);
                }
            });
            return;
        }

        if (notifyPending) {

            BluetoothGattService gattService = this.leService.getService(device.getAddress()
                    , UUID.fromString("fc247940-6e08-11e4-80fc-0002a5d5c51b"));
            if (gattService != null) {
                BluetoothGattCharacteristic gattChar = gattService.getCharacteristic(
                        UUID.fromString("f833d6c0-6e0b-11e4-9136-0002a5d5c51b"));

                if (gattChar != null) {
                    getLeService().setCharacteristicNotification(gattChar, device.getAddress(), true);
                }
            }
            // Cleared even when the service or characteristic was not found, so a later call will
            // not try again.
            notifyPending = false;
        } else {
            Log.log(LogLevel.ERROR, logTag, "no need to registerNotifyCharacteristic");
        }

    }


    /**
     * Arms connectionCheckTask before asking for an MTU change; the ACTION_MTU_CHANGE handler
     * removes it, so the request repeats every 5000 ms until the MTU reply arrives.
     */
    protected boolean requestMtuAndScheduleCheck() {
        uiHandler.postDelayed(connectionCheckTask, 5000);
        return getLeService().requestMtu(device.getAddress());
    }

    protected Runnable connectionCheckTask = new Runnable() {
        @Override
        public void run() {
            if (!requestMtuAndScheduleCheck()) {
                // A refused request removes the check that requestMtuAndScheduleCheck just posted,
                // which ends the loop.
                uiHandler.removeCallbacks(connectionCheckTask);
            }
        }
    };

    protected void resetRetryCount() {
        retryCount = 0;
    }


    /**
     * Rewrites the frame commandQueue currently returns, waiting for a response; returns false
     * when the queue has no frame.
     */
    protected boolean sendNextCommand() {
        CommandFrame commandFrame = commandQueue.getCommand();
        if (commandFrame != null) {
            return writeCommand(commandFrame.getSendCmd(), true);
        } else {
            return false;
        }
    }

    /**
     * Delivers the event on the uiHandler thread, using the application instance as context.
     */
    protected void postEvent(final Object event) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(MCSApplication.getInstance()).post(event);
            }
        });
    }

    public void setSecurityMode(int securityMode) {
        this.securityMode = securityMode;
    }

    /**
     * Blocks the calling thread; an interrupt ends the sleep early without raising an exception.
     */
    protected void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Copies model number and firmware version from the live device onto the stored record for the
     * same address, then writes it back.
     */
    protected void saveModelAndFirmware() {
        PairedDevice pairedDevice = deviceDatabase.getByAddress(device.getAddress());
        if (pairedDevice != null) {
            pairedDevice.setModelNumber(device.getModelNumber());
            pairedDevice.setFirmwareVer(device.getFirmwareVersion());
        }
        deviceDatabase.update(pairedDevice);
    }

    //send specific data to remote Bluetooth LE GATT connected device.
    protected boolean writeCommand(byte[] cmd, boolean waitResponse) {
        waitForResponse = waitResponse;
        boolean ready = true;

        if (!versionRead) {
            Log.log(LogLevel.DEBUG, logTag, "Have not get back model name and firmware version!");
            ready = false;
        }
        if (getLeService() == null) {
            Log.log(LogLevel.DEBUG, logTag, "getBluetoothLeService == null");
            ready = false;
        }
        // An empty service list means discovery has not finished, so the link is rebuilt to run
        // discovery again.
        if (ready && (leService.getSupportedGattServices(device.getAddress()) == null ||
                leService.getSupportedGattServices(device.getAddress()).size() == 0)) {
            leService.disconnectAndClose(device.getAddress());
            leService.connect(device.getAddress());
            ready = false;
        }
        // The flag is cleared here so that the next attempt after the reconnect does not reconnect
        // again.
        if (ready && notifyPending) {
            leService.disconnectAndClose(device.getAddress());
            leService.connect(device.getAddress());
            Log.log(LogLevel.DEBUG, logTag, "Need notify registered");
            notifyPending = false;
            ready = false;
        }
        if (ready && !bleManager.isBluetoothEnabled()) {
            Log.log(LogLevel.DEBUG, logTag, "mBleManager.isEnableBluetoothAdapter false");
        }
        if (!ready) {
            notifyError(DeviceError.ErrorCode.DEVICE_NOT_READY);
            return false;
        }
        if (userCancelled) {
            notifyError(DeviceError.ErrorCode.USER_CANCELLED);
        }

        // Same vendor service as registerNotify, but writes go to a separate characteristic from
        // the one that notifies.
        BluetoothGattService gattService = this.leService.getService(device.getAddress()
                , UUID.fromString("fc247940-6e08-11e4-80fc-0002a5d5c51b"));

        if (gattService != null) {

            BluetoothGattCharacteristic gattChar = gattService.getCharacteristic(
                    UUID.fromString("3d115840-6e0b-11e4-b24f-0002a5d5c51b"));

            if (gattChar == null) {
                return false;
            }

            byte[] chunk = null;
            // Writes are sent without a response.
            gattChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            // Each command starts from offset zero; startSession continues from whatever offset
            // this call leaves.
            writeOffset = 0; //reset the flag

            if (cmd != null) {
                //send cmd by multiple part if the length of cmd > 20.


                if (cmd.length > 20) {
                    // The current device type picks the chunking: these three classes get every
                    // chunk here in a loop, and any other device gets only the first chunk, with
                    // the rest sent by startSession on each write confirmation.
                    BaseDevice currentDevice = DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentDevice();
                    if (currentDevice instanceof RaccoonDevice || (currentDevice instanceof BwUltraDevice) || (currentDevice instanceof BWSoloDevice)) {
                        int length = 0;
                        // Example with a 50-byte command and chunkSize 20: chunks of 20, 20 and 10
                        // bytes move the offset to 20, 40 and 50, with a 50 ms pause after each of
                        // the first two.
                        while (writeOffset < cmd.length) {
                            if ((writeOffset + chunkSize) > (cmd.length)) {
                                length = cmd.length - writeOffset;
                            } else {
                                length = chunkSize;
                            }
                            chunk = ByteUtils.subBytes(cmd, writeOffset, length);
                            //now the offset is real send data length
                            writeOffset = writeOffset + length;
                            Log.log(LogLevel.DEBUG, logTag, "begin write cmd==== " + ByteUtils.toText(chunk));
                            leService.writeCharacteristic(gattChar, device.getAddress(), chunk);

                            //if not last byte and continue loop, then sleep for new packet
                            if (writeOffset != cmd.length) {
                                // The pause runs on the calling thread and spaces out the packets
                                // while more chunks remain.
                                sleepQuietly(50);
                            } else {
                                return true;
                            }
                        }
                    } else {
                        // No timeout is armed here; startSession arms it once the last chunk is
                        // out.
                        int length = 0;
                        if ((writeOffset + chunkSize) > (cmd.length)) {
                            length = cmd.length - writeOffset;
                        } else {
                            length = chunkSize;
                        }
                        chunk = ByteUtils.subBytes(cmd, writeOffset, length);
                        //now the offset is real send data length
                        writeOffset = writeOffset + length;
                        leService.writeCharacteristic(gattChar, device.getAddress(), chunk);
                        return true;
                    }
                    return true;

                } else {
                    // Moving the offset to the full length makes the check in startSession skip
                    // further writes for a short command.
                    writeOffset = writeOffset + cmd.length;
                    leService.writeCharacteristic(gattChar, device.getAddress(), cmd);

                    //set timeout
                    if (waitForResponse)
                        uiHandler.postDelayed(timeoutTask, 5000);
                }
                // A short command is sent as one write, and timeoutTask is armed only when a
                // response is awaited.
                return true;
            }
        } else {
            // A missing service returns false without notifying listeners, unlike the readiness
            // failures above.
            Log.log(LogLevel.ERROR, logTag, "bluetoothGattService is null");
            return false;
        }
        // Reached when cmd is null.
        return false;
    }

    /**
     * timeout handling
     *
     */
    public static abstract class TimeoutRunnable implements Runnable {

    }

    @Override
    public BaseDevice getDevice() {
        return device;
    }

    /**
     * Uses the current mtu as the limit, so each chunk fills a whole payload.
     */
    @Override
    public boolean sendRequest(CommandFrame commandFrame, boolean continueSend) {
        return sendCommand(commandFrame, mtu, continueSend);
    }

    /**
     * Dispatches GATT event broadcasts by action string; a null intent or an unknown action does
     * nothing.
     */
    @Override
    public void sendIntent(Intent intent, String action) {
        if (intent == null) return;

        if ("com.honeywell.his.ha.dc.lib.ble.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            Log.log(LogLevel.DEBUG, logTag, "GATT_SERVICES_DISCOVERED");
            onServicesDiscovered();
        } else if ("com.honeywell.his.ha.dc.lib.ble.ACTION_DATA_AVAILABLE".equals(action)) {//receive data from device
            byte[] value = intent.getByteArrayExtra("com.honeywell.his.ha.dc.lib.ble.EXTRA_DATA");
            receiveBytes(value);
        } else if ("com.honeywell.his.ha.dc.lib.ble.ACTION_DATA_READ".equals(action)) {
            String uuid = intent.getStringExtra("com.honeywell.his.ha.dc.lib.ble.DATA_UUID");
            byte[] bytes = intent.getByteArrayExtra("com.honeywell.his.ha.dc.lib.ble.EXTRA_DATA");
            handleCharacteristicRead(uuid, bytes);
        } else if ("com.honeywell.his.ha.dc.lib.ble.ACTION_DESCRIPTOR_WRITE".equals(action)) {
            onDescriptorWritten();
        } else if ("com.honeywell.his.ha.dc.lib.ble.ACTION_CHARACTERISTIC_WRITE".equals(action)) {
            // Each write confirmation moves a multi-chunk command forward by one chunk.
            startSession();
        } else if ("com.honeywell.his.ha.dc.lib.ble.ACTION_MTU_CHANGE".equals(action)) {
            // The default of 23 yields a 20-byte payload when the extra is absent.
            int mtu = intent.getIntExtra("com.honeywell.his.ha.dc.lib.ble.EXTRA_DATA", 23);
            // minus the operation code and attribute handle (3 bytes)
            this.mtu = mtu - 3;
            // The MTU reply ends the connectionCheckTask request loop.
            uiHandler.removeCallbacks(connectionCheckTask);
            // Example: 23 gives 20, which selects the short data-characteristic layout; any other
            // value leaves the flag as resetFlags set it.
            if (this.mtu == 20) {
                usingDefaultMtu = true;
            }
            // Notifications are registered only after the MTU is settled.
            registerNotify();
        } else if ("com.honeywell.his.ha.dc.lib.ble.ACTION_GATT_CONNECTED".equals(action)) {
            // The advertised name is looked up as a model; on a match the device is registered,
            // DeviceHandle is posted, the device is marked connected and the per-connection flags
            // are reset.
            Log.log(LogLevel.ERROR, logTag, "ACTION_GATT_CONNECTED");
            String name = intent.getStringExtra("com.honeywell.his.ha.dc.lib.ble.DEVICE_NAME");
            BaseDevice found = DeviceManager.getInstance(context).getDeviceByModel(name);
            if (found != null) {
                registerDevice(found);
                DeviceHandle event = new DeviceHandle(found);
                AppManager.getInstance(context).post(event);
                found.setDeviceConnected(true);
                resetFlags();
            }
        }
    }

    /**
     * Subclass hook run when the service-discovery broadcast arrives.
     */
    protected abstract void onServicesDiscovered();

    /**
     * Reports USER_CANCELLED, marks the session cancelled and drops any pending timeout. The flag
     * stays set until the next sendCommand calls resetSendState.
     */
    @Override
    public void disconnect() {
        notifyError(DeviceError.ErrorCode.USER_CANCELLED);
        userCancelled = true;
        uiHandler.removeCallbacks(timeoutTask);
        timeoutCount = 0;
    }

    /**
     * Unregister data listener callback, which should be registered through
     * {@link BaseBleCommander#addListener(DataListener)}
     *
     * @param listener the listener to unregister
     */
    @Override
    public void removeListener(DataListener listener) {
        // Uses the same lock as addListener and notifyError.
        synchronized (this) {
            Log.log(LogLevel.DEBUG, logTag, "unregisterCallback:" + this.callbacks.remove(listener));
        }
    }

    /**
     * Writes the next chunk of the current command from writeOffset. Example with a 50-byte
     * command, chunkSize 20 and a device outside the loop branch: writeCommand sends bytes 0 to
     * 20, then confirmations send 20 to 40 (arming armTimeoutTask) and 40 to 50 (arming
     * timeoutTask when a reply is awaited). Later confirmations do nothing.
     */
    @Override
    public void startSession() {
        if (commandQueue.getCommand() != null) {
            // A confirmation shows the link is moving, so the pending one-second arm is cancelled.
            uiHandler.removeCallbacks(armTimeoutTask);
            byte[] cmd = commandQueue.getCommand().getSendCmd();
            if (writeOffset < cmd.length) {
                BluetoothGattService gattService = leService.getService(device.getAddress()
                        , UUID.fromString("fc247940-6e08-11e4-80fc-0002a5d5c51b"));

                if (gattService != null) {

                    BluetoothGattCharacteristic gattChar = gattService.getCharacteristic(
                            UUID.fromString("3d115840-6e0b-11e4-b24f-0002a5d5c51b"));

                    if (gattChar == null) {
                        notifyError(DeviceError.ErrorCode.DEVICE_NOT_READY);
                        return;
                    }

                    gattChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    int length = 0;
                    if ((writeOffset + chunkSize) > (cmd.length)) {
                        length = cmd.length - writeOffset;
                    } else {
                        length = chunkSize;
                    }
                    byte[] chunk = ByteUtils.subBytes(cmd, writeOffset,
                            length);
                    writeOffset = writeOffset + length;
                    leService.writeCharacteristic(gattChar, device.getAddress(), chunk);

                    // Only the last chunk of an awaited command arms the 5000 ms timeout directly;
                    // a middle chunk, or a last chunk when no reply is awaited, posts
                    // armTimeoutTask.
                    if (waitForResponse && writeOffset == cmd.length) {
                        uiHandler.postDelayed(timeoutTask, 5000);
                    } else
                        uiHandler.postDelayed(armTimeoutTask, 1000);

                } else {
                    notifyError(DeviceError.ErrorCode.DEVICE_NOT_READY);
                }
            }
        }
    }


    /**
     * Clearing versionRead makes writeCommand refuse until the data characteristic is handled
     * again.
     */
    @Override
    public void stopSession() {
        versionRead = false;
    }

    /**
     * Null and duplicate listeners are ignored.
     */
    @Override
    public void addListener(DataListener listener) {
        Log.log(LogLevel.DEBUG, logTag, "registerCallback");
        synchronized (this) {
            if (listener != null && !this.callbacks.contains(listener)) {
                this.callbacks.add(listener);
            }
        }
    }

    @Override
    public String getBleVersion() {
        return deviceVersion;
    }

    //callback data
    @Override
    public final void receiveBytes(byte[] data) {
        // Final, so subclasses act through isFrameComplete and onFrameReceived; the static
        // ignoreIncoming switch is checked before anything else.
        if (ignoreIncoming) return;
        if (data == null) return;

        // While cancelled, each incoming chunk reports USER_CANCELLED again and is dropped.
        if (userCancelled) {
            notifyError(DeviceError.ErrorCode.USER_CANCELLED);
            return;
        }
        // For a chunk the protocol manager accepts as a frame, byte index 6 is stored as the
        // session version.
        if (ProtocolManager.getInstance(context).isValidFrame(data)) {
            device.setBleSessionVersion(data[6]);
        }
        // Any chunk, even part of a frame, cancels the pending response timeout.
        uiHandler.removeCallbacks(timeoutTask);

        HashMap<String, String> macParam = new HashMap<String, String>();
        String responseHex = ByteUtils.toHexString(data, false);
        Log.logDebug(logTag, "response hex: %s", responseHex);
        macParam.put("response", responseHex);

        if (receiveFrame(data)) { //receive all byte array
            // When the queue's index matches the protocol's command index, this thread waits one
            // second before handling the frame.
            if (commandQueue.getIndex() == ProtocolManager.getInstance(context).getCmdIndex()) {
                sleepQuietly(1000);
            }
            Log.logDebug(logTag, "parseData true");
            // Counters are cleared only when the subclass accepts the frame; otherwise
            // receiveLength stays at the full frame size.
            if (isFrameComplete()) {
                onFrameReceived();
                //if received correct data, reset default timeout count
                timeoutCount = 0;
                receiveLength = 0;
            }
        }
    }

    /**
     * Subclass check on a buffer that has reached its declared length.
     */
    protected abstract boolean isFrameComplete();

    /**
     * Subclass handling of a frame that has been accepted.
     */
    protected abstract void onFrameReceived();

    /**
     * Called after the manufacturer reply, the last step of the device-information chain.
     */
    protected abstract void onDeviceInfoComplete();

    @Override
    public int getMaxLength() {
        return mtu;
    }

    @Override
    public int getProtocolType() {
        return protocolType;
    }

    /**
     * Clears cancel, buffer and timeout state, then caps chunkSize at mtu. Example: maxLength 244
     * with mtu 182 gives 182, and maxLength 20 gives 20. continueSend becomes the waitResponse
     * flag.
     */
    @Override
    public boolean sendCommand(final CommandFrame command, int maxLength, boolean continueSend) {
        resetSendState();
        chunkSize = maxLength > mtu ? mtu : maxLength;
        return writeCommand(command.getSendCmd(), continueSend);
    }

    /**
     * Delegates to the DeviceManager singleton's forgetModel for this name.
     */
    public void updateDeviceName(String name) {
        DeviceManager.getInstance(context).forgetModel(name);
    }

    /**
     * Acts only when the device is already paired and connected: drops the device info held for
     * this.device, posts ReadyStateHolder for the argument and forgets its model.
     */
    public void registerDeviceIfNew(BaseDevice device) {
        if (DeviceManager.getInstance(context).isPairedAndConnected(device.getModelName(), device.getAddress())) {
            bleManager.disconnectDeviceInfo(this.device);
            ReadyStateHolder event = new ReadyStateHolder(device);
            AppManager.getInstance(context).post(event);
            updateDeviceName(device.getModelName());
        }
    }

    /**
     * Lazy lookup; if the manager has no service yet the field stays null and the lookup is tried
     * again on the next call.
     */
    protected BluetoothLeService getLeService() {
        if (leService == null) {
            leService = BluetoothServiceManager.getInstance(context).getBleService();
        }
        return leService;
    }

    public int getSecurityMode() {
        return securityMode;
    }

    /**
     * Run by sendCommand before each new command.
     */
    protected void resetSendState() {
        userCancelled = false;
        receiveLength = 0;
        timeoutCount = 0;
    }

    /**
     * Listeners are called on the caller's thread while the instance lock is held.
     */
    protected void notifyError(DeviceError.ErrorCode code) {
        synchronized (this) {
            for (DataListener listener : callbacks) {
                listener.onError(code);
            }
        }
    }

    /**
     * Routes read replies by UUID: a model reply leads to the firmware read, firmware leads to
     * manufacturer, manufacturer ends the chain, and the data characteristic unlocks writing. An
     * empty UUID is ignored.
     */
    protected void handleCharacteristicRead(String uuid, byte[] bytes) {
        if (StringUtil.isEmpty(uuid)) return;
        if (uuid.equals("00002a24-0000-1000-8000-00805f9b34fb")) {
            // Stops the five-second model re-read loop.
            uiHandler.removeCallbacks(readModelTask);
            if (bytes != null && bytes.length != 0) {
                String model = ByteUtils.toText(bytes);
                device.setModelNumber(model);
            }
            Log.log(LogLevel.ERROR, logTag, "发出 DeviceConnectedEvent: ");
            // DeviceHolder is posted even when the model reply was empty.
            DeviceHolder event = new DeviceHolder(device);
            AppManager.getInstance(context).post(event);
            // get firmware version
            readFirmwareRevision();
        } else if (uuid.equals("00002a26-0000-1000-8000-00805f9b34fb")) {
            // Cuts the value at its first zero byte; for example, text followed by trailing zeros
            // keeps only the text.
            int firstZero = ByteUtils.indexOf(bytes, (byte) 0);
            if (firstZero != -1) {
                bytes = ByteUtils.subBytes(bytes, 0, firstZero);
            }
            if (bytes != null && bytes.length != 0) {
                String firmware = ByteUtils.toText(bytes);
                device.setFirmwareVersion(firmware);
            }
            // The same trimmed text also goes to ProtocolManager.updateMode before the record is
            // saved.
            String modeNumber = ByteUtils.toText(bytes);
            ProtocolManager.getInstance(context).updateMode(modeNumber, device);
            saveModelAndFirmware();
            readManufacturer();
        } else if (uuid.equals("00002a29-0000-1000-8000-00805f9b34fb")) {

            // The manufacturer name is chosen from the device class prefix "BW", not from the
            // bytes that were read.
            if (device.getDeviceClass().getValue().startsWith("BW")) {
                device.setManufacturerName("Northwind Detection");
            } else {
                device.setManufacturerName("Contoso Safety Systems");
            }
            // A ready event is posted, and then the subclass is told the device information is
            // complete.
            postDeviceEvent();
            onDeviceInfoComplete();
        } else if (isDataCharacteristic(uuid)) {
            // Handled once per connection; later replies are ignored until resetFlags runs.
            if (!readDone) {
                readDone = true;
                // Larger-MTU layout of 10 or 11 bytes: bytes 0 to 3 are the module ID (as hex),
                // bytes 4 to 9 are formatted as a MAC into deviceVersion, and the first two bytes
                // give the protocol type.
                if (!usingDefaultMtu && (bytes.length == 11 || bytes.length == 10)) {
                    byte[] instruIDBytes = new byte[4];
                    System.arraycopy(bytes, 0, instruIDBytes, 0, 4);
                    device.setBleModuleID(ByteUtils.toHexString(instruIDBytes, false));
                    Log.log(LogLevel.ERROR, "kkkk", "onCharacteristicRead instruIDBytes: " + ByteUtils.toDebugString(instruIDBytes));
                    byte[] macAddressBytes = new byte[6];
                    System.arraycopy(bytes, 4, macAddressBytes, 0, 6);
                    deviceVersion = ByteUtils.toMacAddress(macAddressBytes);
                    protocolType = BleType.typeOf(instruIDBytes[0], instruIDBytes[1]);
                    device.setBleModuleID(ByteUtils.toHexString(instruIDBytes, false));
                } else if (usingDefaultMtu && (bytes.length == 4 || bytes.length == 5)) {
                    protocolType = BleType.typeOf(bytes[0], bytes[1]);
                    String version1 = String.valueOf(bytes[2]);
                    String version2 = String.valueOf(bytes[3]);
                    int lenV2 = String.valueOf(bytes[3]).length();
                    version2 = lenV2 == 2 ? String.valueOf(bytes[3]) : "0"
                            + (int) bytes[3];
                    deviceVersion = version1 + "." + version2;
                    device.setBleModuleID("RMBLE");
                    if (bytes.length == 5) {
                        deviceVersion += (char) bytes[4];
                    }
                }

                // Set even when the length fits neither layout, which unlocks writeCommand.
                versionRead = true;
                Log.log(LogLevel.ERROR, "RAEDeviceDataManager", "发出DeviceReadyEvent: ");
                // ReadyDevice is posted through uiHandler.
                this.postEvent(new ReadyDevice(device));
            }
        }
    }

    /**
     * Subclass decides which UUID is its data characteristic.
     */
    protected abstract boolean isDataCharacteristic(String uuid);

    /**
     * The descriptor write that enables notifications starts the device-information read chain.
     */
    protected void onDescriptorWritten() {
        readModelNumber();
    }

    /**
     * Called on each GATT connect so notifications are registered again and the data
     * characteristic is parsed again.
     */
    protected void resetFlags() {
        readDone = false;
        usingDefaultMtu = false;
        notifyPending = true;
    }

}
