/*
 * Drives a Bluetooth LE firmware update as a numbered state machine. begin registers for GATT
 * broadcasts and bus events, and then proceedNextStep calls advanceStatus to pick the next status
 * and runCurrentStatusJob to act on it, again and again. The image header, and then the body, are
 * cut into packets sized from the MTU and written one at a time; the next packet goes out only
 * after the device echoes the current index. Between stages, short commands go to the status
 * characteristic, and one result byte in the reply decides whether to advance or fail. Every wait
 * is a delayed task on the main-looper handler: replies cancel their timeout, while timeouts retry
 * or end in updateError.
 */
package com.honeywell.his.ha.dc.ota3;

import com.honeywell.his.ha.dc.R;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.app.bletool.BleToolDevice;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.core.device.GattUuidProvider;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceHolder;
import com.honeywell.his.ha.dc.c.d.n.event.TextPair;
import com.honeywell.his.ha.dc.c.d.n.event.ReadyDevice;
import com.honeywell.his.ha.dc.protocol.command.BleCommandSet;
import com.honeywell.his.ha.dc.c.event.AddressDisplay;
import com.honeywell.his.ha.dc.c.event.AddressLabel;
import com.honeywell.his.ha.dc.c.event.DeviceListener;
import com.honeywell.his.ha.dc.c.event.DeviceMonitor;
import com.honeywell.his.ha.dc.c.event.IndexHolder;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.BluetoothServiceManager;
import com.honeywell.his.ha.dc.lib.ble.BluetoothLeService;

import com.squareup.otto.Subscribe;

import java.util.Locale;
import java.util.UUID;

//基于状态机的蓝牙 OTA 升级
public class OtaUpdater extends OtaUpdateBase {
    /**
     * Passed to sendPackage. SEND_NEXT moves currentPackageIndex forward before writing.
     * SEND_RETRY rewrites the packet at the current index, which is also how the first packet of
     * each stage (index 0) goes out.
     */
    private static int SEND_NEXT = 0;
    private static int SEND_RETRY = 1;
    /**
     * Two-byte commands written to the Ffc4 characteristic by sendQueryStatus, sendStartHead,
     * sendInfoRequest and sendResetCommand; each reply is handled by the Ffc4 branch of
     * statusReceiver.
     */
    private static final byte[] CMD_QUERY_STATUS = new byte[]{0x20, 0x01};
    private static final byte[] CMD_START_HEAD = new byte[]{0x20, 0x02};
    private static final byte[] CMD_REQUEST_INFO = new byte[]{0x20, 0x03};
    private static final byte[] CMD_RESET_DEVICE = new byte[]{(byte) 0x80, 0x01};
    /**
     * Current step: 0 idle, 3 header packets, 4 status query, 5 body packets, 6 start command, 7
     * and 8 short pauses leading to the reset command, 9 a 15 s wait, 10 waiting for the device to
     * come back, 12 success report, -1 error. advanceStatus defines the order.
     */
    protected int updateStatus = 0;
    /**
     * Set by onUpdateError and checked before each step and each packet; when set, failUpdate
     * reports the failure and clears the flag again.
     */
    protected boolean cancelled = false;

    /**
     * Packet counts computed by prepareBlocks. Indices run from 0 to count-1, and the packet at
     * count-1 is the short last one.
     */
    private int headPackageCount;
    private int bodyPackageCount;
    private int currentPackageIndex;
    /**
     * Shared by retryDataTask and queryRetryTask. It is cleared on every accepted packet ack and
     * before the first status query.
     */
    protected int retryCount = 0;
    /**
     * Collects notification bytes since the last write. Replies are always parsed from index 0
     * because writeCharacteristic clears receivedOffset before each write.
     */
    private byte[] receivedBuffer = new byte[10 * 1024]; //接收数据缓存
    private int receivedOffset = 0;
    private BluetoothLeService bleService;
    private final DeviceEventHandler.DeviceEventListener listener;
    /**
     * The callback runnable of retry
     */
    protected Runnable retryDataTask;
    /**
     * Timeout tasks for the start, query, info and reset commands. Each is queued by the method
     * that writes its command and removed by the matching status reply in statusReceiver or by
     * updateError.
     */
    protected Runnable startHeadTimeoutTask;
    protected Runnable queryRetryTask;
    protected Runnable infoTimeoutTask;
    protected Runnable resetTimeoutTask;
    /**
     * Removed when a framed notification is accepted on the custom notify characteristic, and in
     * updateError.
     */
    protected Runnable updateErrorTask;
    protected final DeviceEventHandler eventHandler;
    /**
     * All delayed steps and timeouts run through this main-looper handler, so removeCallbacks on
     * it is what cancels a pending timeout.
     */
    protected Handler mainHandler2;
    protected String errorMessage;
    protected Context appContext = MCSApplication.getInstance();
    private GattUuidProvider uuidProvider;
    /**
     * Handles BLE broadcasts on the main thread. MTU changes resize packets. Notification data is
     * appended to receivedBuffer and then routed by characteristic UUID to the frame, header-ack,
     * body-ack or status-reply handling, each of which returns once done.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String gattUuid = intent.getStringExtra("com.honeywell.his.ha.dc.lib.ble.DATA_UUID");
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.honeywell.his.ha.dc.lib.ble.ACTION_MTU_CHANGE":
                    // The broadcast MTU minus 3 becomes the packet size. With the default of 23
                    // that gives 20 bytes, which leaves 15 bytes of image data after the 5-byte
                    // prefix.
                    int mtu = intent.getIntExtra("com.honeywell.his.ha.dc.lib.ble.EXTRA_DATA", 23) - 3;
                    Log.log(Log.LogLevel.DEBUG, "OTA Feature", "setBlock:" + mtu);
                    allocateBlockBuffer(mtu);
                    break;
                case "com.honeywell.his.ha.dc.lib.ble.ACTION_DATA_READ":
                    if (gattUuid.equals(uuidProvider.getDataCharacteristicUuid())) {

                    } else if (gattUuid.equals(uuidProvider.getFfc3CharacteristicUuid())) {

                    }
                    break;
                case "com.honeywell.his.ha.dc.lib.ble.ACTION_DATA_AVAILABLE":
                    final byte[] dataBytes = intent.getByteArrayExtra("com.honeywell.his.ha.dc.lib.ble.EXTRA_DATA");
                    if (gattUuid == null || dataBytes == null) {
                        return;
                    }
                    // On overflow the chunk is dropped and collection restarts at 0, so a reply
                    // split across the overflow is lost and only its timeout can move the update
                    // on.
                    if (dataBytes.length > receivedBuffer.length - receivedOffset) {
                        Log.log(Log.LogLevel.ERROR, "kkkk", "received data exceeds buffer, length: " + dataBytes.length + "---mReceivedBytesOffset:" + receivedOffset);
                        receivedOffset = 0;
                        return;
                    }
                    System.arraycopy(dataBytes, 0, receivedBuffer, receivedOffset, dataBytes.length);//本次接收数据缓存
                    Log.log(Log.LogLevel.ERROR, "kkkk", "arraycopy: data: " + ByteUtils.toHexString(dataBytes) + "---mReceivedBytesOffset:" + receivedOffset);
                    receivedOffset = receivedOffset + dataBytes.length;   //记录缓存中数据长度
                    //通用帧处理函数
                    if (uuidProvider.getCustomNotifyCharacteristicUuid().equals(gattUuid)) {
                        if (isValidFrame(receivedBuffer, receivedOffset)) {
                            ByteUtils.printBytes(receivedBuffer, CommandFrame.HEADER_SIZE, 2);
                            // Only statuses 2, 7 and 10 accept a frame. The step runs 10 ms later
                            // on the handler instead of inside onReceive.
                            if (updateStatus == 2
                                    || updateStatus == 7
                                    || updateStatus == 10) {
                                mainHandler2.removeCallbacks(updateErrorTask);
                                mainHandler2.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        proceedNextStep();
                                    }
                                }, 10);
                            } else {
                                Log.log(Log.LogLevel.ERROR, "kkkk", "在接受40 a4 response时状态机状态异常,mCurrentUpdateStatus: " + updateStatus);
                            }
                        }
                        return;
                    }


                    //head 包的应答
                    if (gattUuid.equals(uuidProvider.getFfc1CharacteristicUuid())) {
                        Log.log(Log.LogLevel.ERROR, "kkkk", "ImageIdentify:" + "mCurrentPackageIndex: " + currentPackageIndex + "  ---mHeadPackageTotal: " + headPackageCount + "--hash: " + this.hashCode());
                        try {
                            int resultIndex = ByteUtils.bytesToInt(receivedBuffer, 0, false);
                            if (resultIndex == currentPackageIndex) {
                                resetRetryCount();
                                mainHandler2.removeCallbacks(retryDataTask);

                                TextPair deviceChangedEvent = new TextPair(bleDevice, 2, image.getVersion(), 0, getProgressPercent());
                                postToBus(deviceChangedEvent);

                                if (currentPackageIndex == headPackageCount - 1) {//进入head循环下一个状态
                                    proceedNextStep();
                                } else {
                                    sendPackage(SEND_NEXT);//发 下一个包
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while parsing the reply ends the update instead of
                            // waiting for a retry.
                            updateError("Receive wrong format response.");
                        }
                        return;
                    }

                    //body 包的应答
                    if (gattUuid.equals(uuidProvider.getFfc2CharacteristicUuid())) {
                        // Body acks are parsed only once exactly 4 bytes have been collected since
                        // the last write. Other lengths are ignored and left to the retry timer.
                        if (receivedOffset == 4) {
                            Log.log(Log.LogLevel.ERROR, "kkkk", "ImageIdentify:" + "mCurrentPackageIndex: " + currentPackageIndex + "  ---mBodyPackageTotal: " + bodyPackageCount);
                            try {
                                int resultIndex = ByteUtils.bytesToInt(receivedBuffer, 0, false);
                                if (resultIndex == currentPackageIndex) {
                                    resetRetryCount();
                                    mainHandler2.removeCallbacks(retryDataTask);

                                    TextPair deviceChangedEvent = new TextPair(bleDevice, 2, image.getVersion(), 0, getProgressPercent());
                                    postToBus(deviceChangedEvent);

                                    // After the last body ack, a DeviceMonitor event is posted
                                    // directly on the bus; then the status moves from 5 to 6,
                                    // which writes the start command.
                                    if (currentPackageIndex == bodyPackageCount - 1) {//进入body循环下一个状态

                                        DeviceMonitor deviceChangedEvent1 = new DeviceMonitor(bleDevice);

                                        AppManager.getInstance(appContext).post(deviceChangedEvent1);

                                        proceedNextStep();
                                    } else {
                                        sendPackage(SEND_NEXT);
                                    }
                                }
                            } catch (Exception e) {
                                updateError("Receive wrong format response.");
                            }
                        }
                        return;
                    }

                    //状态命令的应答
                    if (gattUuid.equals(uuidProvider.getFfc4CharacteristicUuid())) {
                        Log.log(Log.LogLevel.ERROR, "kkkk", "onReceive: " + "OtaImageStatus");

                        // A status reply is exactly 3 bytes, and byte 2 carries the result.
                        if (receivedOffset != 3) {
                            return;
                        }
                        // Cancels the command timeout that belongs to the current status before
                        // the result is judged, so neither outcome can be followed by a stale
                        // timeout error.
                        switch (updateStatus) {
                            case 4:
                                mainHandler2.removeCallbacks(queryRetryTask);
                                break;
                            case 6:
                                mainHandler2.removeCallbacks(startHeadTimeoutTask);
                                break;
                            case 8:
                                mainHandler2.removeCallbacks(resetTimeoutTask);
                                break;
                            case 10:
                                mainHandler2.removeCallbacks(infoTimeoutTask);
                                break;
                        }

                        // A result of 0x01 advances the state machine; any other value ends the
                        // update through updateError.
                        if ((receivedBuffer[0x02] & 0xFF) == 0x01) { //支持升级
                            proceedNextStep();
                        } else {
                            updateError("Wrong status: " + receivedBuffer[0x02]);
                        }
                        return;
                    }

                    break;
            }
        }
    };
    /**
     * Packet size, set from the MTU broadcast or from image.getMtu() in begin. The first 5 bytes
     * of each packet are the index and the last-packet flag, so blockSize - 5 bytes of image data
     * fit. blockBuffer holds full packets and is reused for every packet except the last.
     */
    private int blockSize;
    private byte[] blockBuffer;
    private boolean waitingAck;


    /**
     * Builds the handler, the timeout tasks and the bus listener but registers nothing;
     * registration and the first step happen in begin.
     */
    public OtaUpdater(Context context, BleToolDevice device) {
        super(context, device);
        this.bleDevice = device;
        uuidProvider = new BleCommandSet();
        mainHandler2 = new Handler(Looper.getMainLooper());
        initTasks();

        listener = new DeviceEventHandler.DeviceEventListener() {
            @Override
            public void onDeviceReady(ReadyDevice event) {
                // Acts only while waiting in status 10: it sends the info request and schedules a
                // fallback advance 6 s later if the status is still 10. If no reply arrives, the 4
                // s infoTimeoutTask fires first and moves the status to -1 and then 0, so the
                // fallback returns without acting.
                if (updateStatus == 10) {
                    sendInfoRequest();
                    mainHandler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (updateStatus != 10) {
                                return;
                            }
                            proceedNextStep();
                        }
                    }, 6000);
                }
            }

            @Override
            public void onBleDisconnected(ReadyStateHolder event) {
                // Disconnect and device-change events only clear waitingAck; they neither stop nor
                // fail the update.
                waitingAck = false;
            }

            @Override
            public void onDeviceChanged(DeviceHolder event) {
                waitingAck = false;
            }
        };

        eventHandler = new DeviceEventHandler(listener);
    }

    /**
     * Fetched lazily from BluetoothServiceManager on first use and cached afterwards.
     */
    private BluetoothLeService getBleService() {
        if (bleService == null) {
            bleService = BluetoothServiceManager.getInstance(MCSApplication.getInstance()).getBleService();
        }
        return bleService;
    }

    private void initTasks() {
        // Every sendPackage call queues this task again, so it fires every 4 s until an ack
        // removes it. While retryCount is 0 to 3 it rewrites the same packet and counts up; on the
        // fifth firing, about 20 s after the first write, it resets the counter and fails the
        // update.
        retryDataTask = new Runnable() {
            @Override
            public void run() {
                if (retryCount < 4) {
                    sendPackage(OtaUpdater.SEND_RETRY);
                    retryCount++;
                    Log.log(Log.LogLevel.ERROR, "hahaha", "mRetryDataRunnable  mRetryCnt = " + retryCount);
                } else {
                    retryCount = 0;
                    //send cmd failed
                    Log.log(Log.LogLevel.ERROR, "hahaha HWOTABLE_DE_Manager", "send cmd failed");
                    updateError(appContext.getString(R.string.ota_send_failed));
                }
            }
        };
        // Each firing resends the query, which queues this task again, and it fails once
        // retryCount reaches 5. Starting from 0 in status 4, that means 5 resends, then an error
        // about 24 s after the first query.
        queryRetryTask = new Runnable() {
            @Override
            public void run() {
                if (retryCount < 5) {
                    retryCount++;
                    sendQueryStatus();
                } else {
                    updateError(appContext.getString(R.string.ota_status_failed));
                }
            }
        };

        startHeadTimeoutTask = new Runnable() {
            @Override
            public void run() {
                updateError(appContext.getString(R.string.ota_ready_timeout));
            }
        };
        infoTimeoutTask = new Runnable() {
            @Override
            public void run() {
                updateError(appContext.getString(R.string.ota_status_timeout));
            }
        };
        resetTimeoutTask = new Runnable() {
            @Override
            public void run() {
                // On this timeout, an AddressDisplay event for the device is also posted after the
                // error report.
                updateError(appContext.getString(R.string.ota_complete_timeout));

                AddressDisplay event = new AddressDisplay(bleDevice);
                AppManager.getInstance(appContext).post(event);
            }
        };
        updateErrorTask = new Runnable() {
            @Override
            public void run() {
                updateError("Update error.");
            }
        };
    }

    /**
     * Exactly the three actions that statusReceiver handles.
     */
    private IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.honeywell.his.ha.dc.lib.ble.ACTION_MTU_CHANGE");
        filter.addAction("com.honeywell.his.ha.dc.lib.ble.ACTION_DATA_READ");
        filter.addAction("com.honeywell.his.ha.dc.lib.ble.ACTION_DATA_AVAILABLE");
        return filter;
    }

    private void resetPackageIndex() {
        currentPackageIndex = 0;
    }

    private void resetRetryCount() {
        retryCount = 0;
    }

    private void postToBus(final Object event) {
        // Defers the bus post to the main looper, so the event is delivered after the current
        // handler callback returns.
        mainHandler2.post(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(MCSApplication.getInstance()).post(event);
            }
        });
    }

    private void sendInfoRequest() {
        // The 4 s timeout is queued before the write, so any reply handled afterwards can cancel
        // it.
        mainHandler2.postDelayed(infoTimeoutTask, 4000);
        writeCharacteristic(uuidProvider.getMainServiceUuid(),
                uuidProvider.getFfc4CharacteristicUuid(), CMD_REQUEST_INFO);
    }

    private void allocateBlockBuffer(int mtu) {
        blockSize = mtu;
        // A negative size leaves blockBuffer null, and zero gives an empty buffer.
        blockBuffer = mtu >= 0 ? new byte[blockSize] : null;
    }

    /**
     * Starts the stage that the status names (3 header, 5 body) from index 0. SEND_RETRY is used
     * so that index 0 is not skipped.
     */
    private void startBodySending() {
        resetPackageIndex();
        Log.log(Log.LogLevel.ERROR, "hahaha", "startSendPackage");
        sendPackage(SEND_RETRY);
    }

    /**
     * Cancels every named timeout and retry task, then runs the -1 job, which posts the failure
     * event and returns to status 0. That job replaces errorMessage with the ota_update_error
     * string, so the text passed here only reaches the log.
     */
    private void updateError(String errorMessage) {
        this.errorMessage = errorMessage;
        Log.log(Log.LogLevel.ERROR, "kkkk", "updateError" + " mCurrentUpdateStatus: " + updateStatus + "----errorMessage: " + errorMessage);
        mainHandler2.removeCallbacks(retryDataTask);
        mainHandler2.removeCallbacks(queryRetryTask);
        mainHandler2.removeCallbacks(startHeadTimeoutTask);
        mainHandler2.removeCallbacks(infoTimeoutTask);
        mainHandler2.removeCallbacks(resetTimeoutTask);
        mainHandler2.removeCallbacks(updateErrorTask);
        setStatus(-1);
        runCurrentStatusJob();
    }

    /**
     * Returns false without writing when the device lacks the service or characteristic. Callers
     * here ignore the result, so that case shows up only through their timeout task.
     */
    private boolean writeCharacteristic(String serviceUuid, String characteristicUuid, byte[] data) {
        BluetoothGattService gattService = getBleService().getService(bleDevice.getAddress(),
                UUID.fromString(serviceUuid));
        if (gattService == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = gattService
                .getCharacteristic(UUID.fromString(characteristicUuid));
        if (characteristic == null) {
            return false;
        }

        // Cleared before each write so that the reply to this write is collected from index 0.
        receivedOffset = 0;
        getBleService().writeCharacteristic(characteristic,bleDevice.getAddress(),data);

        return true;
    }

    /**
     * Writes one packet of the stage given by the status. Header packets go to Ffc1 starting at
     * image offset 0, and body packets go to Ffc2 starting after the header. A packet is the
     * 4-byte index from ByteUtils.intToBytes, a flag byte (1 only for the last packet), and up to
     * blockSize - 5 data bytes.
     */
    private void sendPackage(int command) {
        if (cancelled) {
            failUpdate();
            return;
        }
        String serviceUuid = uuidProvider.getMainServiceUuid();
        String characteristicUuid;
        int offset;
        if (updateStatus == 3) {
            offset = 0;
            characteristicUuid = uuidProvider.getFfc1CharacteristicUuid();
        } else {
            offset = image.getHeaderSize();
            characteristicUuid = uuidProvider.getFfc2CharacteristicUuid();
        }
        if (command == SEND_NEXT) {
            currentPackageIndex++;
        }
        // Full packet, with data taken from offset + index * (blockSize - 5). With blockSize 20
        // and a 100-byte header, packets 0 to 5 carry bytes 0 to 89.
        if ((updateStatus == 3 && currentPackageIndex < headPackageCount - 1)
                || (updateStatus == 5 && currentPackageIndex < bodyPackageCount - 1)) {

            System.arraycopy(ByteUtils.intToBytes(currentPackageIndex, false), 0, blockBuffer, 0, 4);
            blockBuffer[4] = 0;
            System.arraycopy(imageBytes, offset + (currentPackageIndex * (blockSize - 5)), blockBuffer, 5, blockSize - 5);

            writeCharacteristic(serviceUuid, characteristicUuid, blockBuffer);
        } else if ((updateStatus == 3 && currentPackageIndex == headPackageCount - 1)
                || (updateStatus == 5 && currentPackageIndex == bodyPackageCount - 1)) {

            byte[] blockBuffer;

            if (updateStatus == 3) {
                // The last packet is sized to what remains. In the 100-byte header example, index
                // 6 gets 100 - 6*15 = 10 data bytes plus the 5-byte prefix, 15 bytes in all.
                blockBuffer = new byte[image.getHeaderSize() - currentPackageIndex * (blockSize - 5) + 5];
            } else {
                blockBuffer = new byte[image.getBodySize() - currentPackageIndex * (blockSize - 5) + 5];
            }

            //前 4 字节为包序号，第 5 字节标记最后一包
            System.arraycopy(ByteUtils.intToBytes(currentPackageIndex, false), 0, blockBuffer, 0, 4);
            blockBuffer[4] = 1;
            System.arraycopy(imageBytes, offset + (currentPackageIndex * (blockSize - 5)), blockBuffer, 5, blockBuffer.length - 5);
            Log.log(Log.LogLevel.ERROR, "hahaha", "writeDataToCharacteristic: " + "mCurrentPackageIndex: " + currentPackageIndex + "--mPackageTotal: " + (updateStatus == 3 ? headPackageCount : bodyPackageCount));
            writeCharacteristic(serviceUuid, characteristicUuid, blockBuffer);
        }
        // Queued after every call, retries included, so each packet gets its own 4 s ack window.
        // The ack handler removes the pending one before sending the next packet.
        mainHandler2.postDelayed(retryDataTask, 4000);
    }

    /**
     * Counts finished packets including the current one, and adds all header packets during the
     * body stage. With 7 header and 60 body packets, body index 29 gives (30 + 7) * 100 / 67 =
     * 55.22.
     */
    private String getProgressPercent() {
        double progress = ((double) (currentPackageIndex + 1 + (updateStatus == 5 ? headPackageCount : 0)) * 100) / (headPackageCount + bodyPackageCount);
        return String.format(Locale.ENGLISH, "%.2f", progress);
    }

    /**
     * data.length is the 10 KB receivedBuffer here, so the size check always passes. The real test
     * is that the collected bytes start with 0x7B and end with 0x7D, where offset marks the end.
     */
    private boolean isValidFrame(byte[] data, int offset) {
        if (data.length >= 10
                && offset > 0
                && offset <= data.length
                && (data[0x00] & 0xFF) == 0x7B
                && (data[offset - 1] & 0xFF) == 0x7D) {
            return true;
        }
        return false;
    }

    /**
     * Performs the action for the status just set. Many cases only schedule the next step, so the
     * machine advances through handler callbacks and receiver replies rather than in one call.
     * Statuses with no case, such as 0, do nothing.
     */
    protected void runCurrentStatusJob() {
        switch (updateStatus) {
            case -1:
                // -1 reports failure with the generic ota_update_error text and returns to idle.
                Log.log(Log.LogLevel.ERROR, "hahaha", "doNextUpdateJob  UPDATE_STATUS_ERROR");
                errorMessage = MCSApplication.getInstance().getString(R.string.ota_update_error);
                IndexHolder event = new IndexHolder(bleDevice, 1,
                        image.getVersion(), 1,
                        errorMessage);
                postToBus(event);
                setStatus(0);
                break;
            case 12:
                // 12 is the success path: the result event carries 0 where failures carry 1.
                event = new IndexHolder(bleDevice, 1,
                        image.getVersion(), 0,
                        getErrorMessage(0));
                postToBus(event);
                setStatus(0);
                break;
            case 3:

                // 3 copies the image and computes the packet counts before the first header
                // packet, unless the update was cancelled.
                if (cancelled) {
                    failUpdate();
                    return;
                }
                prepareBlocks();
                startHeadStage();
                break;
            case 4:
                // Waits 6 s after the last header ack before the first status query, and resets
                // retryCount for queryRetryTask.
                mainHandler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryCount = 0;
                        sendQueryStatus();
                    }
                }, 6000);
                break;
            case 5:
                startHeadSending();
                break;
            case 6:
                sendStartHead();
                break;
            case 7:
                // 7 moves on to 8 after 300 ms without writing anything; 8 then writes the reset
                // command after another 300 ms.
                mainHandler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        proceedNextStep();
                    }
                }, 300);
                break;
            case 8:
                mainHandler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendResetCommand();
                    }
                }, 300);
                break;
            case 9:
                // 9 announces the device through AddressLabel and advances to 10 after a fixed 15
                // s, with no reply needed.
                AddressLabel event1 = new AddressLabel(bleDevice);
                AppManager.getInstance(appContext).post(event1);

                mainHandler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        proceedNextStep();
                    }
                }, 15 * 1000);
                break;

            case 10:
                // 10 only posts DeviceListener. The next action comes from onDeviceReady or from a
                // framed notification.
                AppManager.getInstance(appContext).post(new DeviceListener(bleDevice));
                break;
        }
    }

    //转移到 下一个任务模式 公用代码
    protected void proceedNextStep() {
        // Common path to advance. A cancelled update is reported through failUpdate instead.
        // advanceStatus must run before runCurrentStatusJob so that the job matches the new
        // status.
        Log.log(Log.LogLevel.ERROR, "hahaha", "doNextUpdateJob, mCurrentUpdateStatus = " + updateStatus + "---this:" + this.hashCode());

        if (cancelled) {
            failUpdate();
            return;
        }
        advanceStatus();
        runCurrentStatusJob();
    }

    /**
     * Maps each status to the next one, and both 12 and -1 end at 0. Its -1 case repeats the error
     * report that runCurrentStatusJob makes.
     */
    protected void advanceStatus() {
        switch (updateStatus) {
            case 0:
                //开始升级 但是还没有 真正发送 固件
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
                setStatus(12);
                break;
            case 12:
                setStatus(0);
                break;
            case -1:
                Log.log(Log.LogLevel.ERROR, "hahaha", "doNextUpdateJob  UPDATE_STATUS_ERROR");
                errorMessage = MCSApplication.getInstance().getString(R.string.ota_update_error);
                IndexHolder event = new IndexHolder(bleDevice, 1,
                        image.getVersion(), 1,
                        errorMessage);
                postToBus(event);
                setStatus(0);
                break;
        }
    }

    public void unregister() {
        // Detaches the statusReceiver registered in begin; Android throws IllegalArgumentException
        // if the receiver is not registered.
        appContext.unregisterReceiver(statusReceiver);
    }

    /**
     * Switches to status 5 and sends body packet 0, taken from image offset getHeaderSize().
     */
    protected void startHeadSending() {
        setStatus(5);
        startBodySending();
    }

    /**
     * Otto subscriber registered on the app bus in begin. It forwards the three device events to
     * the listener and drops them when the listener is null.
     */
    public static class DeviceEventHandler {
        private DeviceEventListener listener;

        public DeviceEventHandler(DeviceEventListener listener) {
            this.listener = listener;
        }

        @Subscribe
        public void onDeviceReadyEventReceived(ReadyDevice event) {
            Log.log(Log.LogLevel.ERROR, "kkkk", "收到DeviceReadyEvent: ");
            if (listener != null) {
                listener.onDeviceReady(event);
            }
        }

        @Subscribe
        public void onBLEDisconnectedEventReceived(ReadyStateHolder event) {
            if (listener != null) {
                listener.onBleDisconnected(event);
            }
        }

        @Subscribe
        public void onDeviceChangedEventReceived(DeviceHolder event) {
            if (listener != null) {
                listener.onDeviceChanged(event);
            }
        }

        interface DeviceEventListener {
            void onDeviceReady(ReadyDevice event);

            void onBleDisconnected(ReadyStateHolder event);

            void onDeviceChanged(DeviceHolder event);
        }
    }

    /**
     * Single setter for updateStatus; it does no checks and runs no job.
     */
    protected void setStatus(int newStatus) {
        updateStatus = newStatus;
    }

    @Override
    public void begin(OtaImage image, BaseDevice bleToolDevice) {
        this.image = image;
        bleDevice = (BleToolDevice) bleToolDevice;
        cancelled = false;
        updateStatus = 0;
        allocateBlockBuffer(image.getMtu());
        appContext.registerReceiver(statusReceiver, createIntentFilter());
        try {
            // Any exception from bus registration is swallowed, so the update still starts.
            AppManager.getInstance(appContext).registerQuietly(eventHandler);
        } catch (Exception ignored) {
        }
        proceedNextStep();
    }

    @Override
    public void onUpdateError() {
        // Marks the update cancelled and fails it at once. Steps still pending later see the flag
        // and call failUpdate.
        cancelled = true;
        updateError("Update error.");
    }

    /**
     * Copies the image data and rounds up the packet counts for header and body. Example:
     * blockSize 20 gives 15 data bytes, so a 100-byte header needs 7 packets (6 full and one of 10
     * bytes) and a 900-byte body exactly 60.
     */
    protected void prepareBlocks() {
        int blockDataSize = blockSize - 5;
        int headerSize = image.getHeaderSize();
        imageBytes = new byte[image.getImageData().length];
        System.arraycopy(image.getImageData(), 0, imageBytes, 0, imageBytes.length);
        headPackageCount = headerSize % blockDataSize == 0 ? headerSize / blockDataSize : headerSize / blockDataSize + 1;
        int bodydataLength = imageBytes.length - headerSize;
        bodyPackageCount = bodydataLength % blockDataSize == 0 ? bodydataLength / blockDataSize : bodydataLength / blockDataSize + 1;
    }

    protected void sendStartHead() {
        // Status 6: a reply with result 0x01 within 4 s advances to 7.
        mainHandler2.postDelayed(startHeadTimeoutTask, 4000);
        writeCharacteristic(uuidProvider.getMainServiceUuid(),
                uuidProvider.getFfc4CharacteristicUuid(), CMD_START_HEAD);
    }

    protected void failUpdate() {
        // Reports ota_failed, returns to idle and clears cancelled, so the next begin starts
        // clean.
        errorMessage = MCSApplication.getInstance().getString(R.string.ota_failed);
        IndexHolder event = new IndexHolder(bleDevice, 1,
                image.getVersion(), 1,
                errorMessage);
        postToBus(event);
        setStatus(0);
        cancelled = false;
    }

    protected void sendQueryStatus() {
        // Each call queues a fresh queryRetryTask before writing; the reply in status 4 removes
        // it.
        mainHandler2.postDelayed(queryRetryTask, 4000);
        writeCharacteristic(uuidProvider.getMainServiceUuid(),
                uuidProvider.getFfc4CharacteristicUuid(), CMD_QUERY_STATUS);
    }

    protected void sendResetCommand() {
        // Status 8: a successful reply advances to 9; without one, resetTimeoutTask reports the
        // timeout after 4 s.
        mainHandler2.postDelayed(resetTimeoutTask, 4000);
        writeCharacteristic(uuidProvider.getMainServiceUuid(),
                uuidProvider.getFfc4CharacteristicUuid(), CMD_RESET_DEVICE);
    }

    /**
     * Switches to status 3 and sends header packet 0 to Ffc1.
     */
    protected void startHeadStage() {
        setStatus(3);
        startBodySending();
    }
}
