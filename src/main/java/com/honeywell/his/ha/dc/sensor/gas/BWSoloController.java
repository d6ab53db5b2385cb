/*
 * Runs one BLE gas detector connection on top of BaseBleCommander. After services are discovered
 * it enables notifications on four characteristics, one step at a time, then reads the data
 * characteristic to get the module ID and firmware and posts a ReadyDevice event. Notification
 * chunks are collected into receiveBuffer until a whole frame has arrived, and the frame is then
 * passed to every registered DataListener. commandState decides whether frames are assembled here
 * or by the base class; startCommandWait sets it and a 10-second idle task clears it. Runtime
 * readings from BWSoloRuntimeDataManager are stored on the device and posted as SensorDataBinder
 * events.
 */
package com.honeywell.his.ha.dc.sensor.gas;

import com.honeywell.his.ha.dc.protocol.command.BleCommandSet;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.ble.command.BaseBleCommander;
import com.honeywell.his.ha.dc.ble.command.SensorFrameParser;
import com.honeywell.his.ha.dc.c.d.n.event.ReadyDevice;
import com.honeywell.his.ha.dc.c.event.SensorDataBinder;
import com.honeywell.his.ha.dc.framework.app.AppManager;

import java.util.UUID;

public class BWSoloController extends BaseBleCommander {
    private Handler handler;
    /**
     * Position in the notification sequence in registerNotify: 0 to 3 pick a characteristic, and
     * any larger value ends the sequence; resetFlags sets it back to 0.
     */
    private int notifyStep;
    private BWSoloRuntimeData runtimeData;
    private BWSoloRuntimeDataManager sessionManager;
    // 0: frames are assembled here; any other value defers to the base commander
    private volatile int commandState = 0;
    private RetryRunnable enableNotifyTask;
    private RetryRunnable connectRetryTask;
    private Runnable idleTimeoutTask;

    public BWSoloController(Context context, BWSoloDevice bleSensor) {
        super(context, bleSensor,new BleCommandSet());
        // A Handler made without a Looper binds to the constructing thread's looper, so every
        // retry and timeout task below runs on that thread.
        handler = new Handler();
        // The tasks must exist before registerNotify or onDeviceInfoComplete post them, so this
        // runs before the session manager is set up.
        initTasks();
        sessionManager = new BWSoloRuntimeDataManager(this, this.context);
        sessionManager.setListener(new BWSoloRuntimeDataManager.RuntimeDataListener() {
            @Override
            public void onRuntimeData(BWSoloRuntimeData runtimeData, SensorFrameParser sensorFrameParser) {
                // Keeps the latest runtime snapshot so that getRuntimeData returns it.
                BWSoloController.this.runtimeData = runtimeData;
                ((BWSoloDevice) device).setDeviceRuntimeData(runtimeData);
                SensorDataBinder event = new SensorDataBinder(device, runtimeData, sensorFrameParser);
                AppManager.getInstance(MCSApplication.getInstance()).post(event);
            }
        });
    }

    @Override
    protected void onServicesDiscovered() {
        requestMtuAndScheduleCheck();
    }

    @Override
    protected void postDeviceEvent() {
        AppManager.getInstance(context).post(new ReadyDevice(device));
        // The session manager is told the link is up only after ReadyDevice has been posted.
        sessionManager.onConnectionChanged(true);
    }

    private boolean hasPendingWork() {
        // This always returns false, so onFrameReceived always hands frames to the listeners.
        return false;
    }

    @Override
    public boolean sendRequest(CommandFrame commandFrame, boolean isPermissionRequest) {
        // Each request starts a fresh 512-byte buffer at offset 0, so a reply is never appended to
        // an earlier one. The command's index is stored in commandQueue so that isFrameComplete
        // can match the reply; an unrecognised command maps to UNKNOWN, which has index 2.
        receiveLength = 0;
        receiveBuffer = new byte[512];
        commandQueue.setCommandAndIndex(commandFrame, DeviceCommand.fromValue(commandFrame.getCmd()).getCmdIndex());
        return super.sendRequest(commandFrame, isPermissionRequest);
    }

    @Override
    protected boolean isDataCharacteristic(String uuid) {
        return gattUuidProvider.getDataCharacteristicUuid().equals(uuid);
    }

    @Override
    protected boolean receiveFrame(byte[] chunk) {
        if (commandState == 0) {
            // A chunk is copied only if the total stays below 512 bytes; a chunk that would reach
            // 512 is dropped and the method returns false.
            if (receiveLength + chunk.length < 512) {
                System.arraycopy(chunk, 0, receiveBuffer, receiveLength, chunk.length);
                receiveLength += chunk.length;
                Log.d(Log.LogLevel.ERROR, "DebugConfig", "" + receiveLength + "" + chunk.length + "" + ByteUtils.toHexString(receiveBuffer) + "" + ByteUtils.toHexString(chunk));

                // The length field is parsed only once at least 12 bytes are buffered.
                if (receiveLength >= 12) {
                    int packetLength = com.honeywell.his.ha.dc.checksum.DeviceCommand.parseLength(receiveBuffer);
                    Log.d(Log.LogLevel.ERROR, "DebugConfig parseLength", "" + packetLength);

                    // the frame is complete once the payload plus 17 framing bytes has arrived
                    if (receiveLength == packetLength + 17) {
                        // The command bytes are saved so that isFrameComplete can check them
                        // against the pending request.
                        frameHeader = com.honeywell.his.ha.dc.checksum.DeviceCommand.getCmd(receiveBuffer);
                        return true;
                    }
                }
            } else {
                return false;
            }
        } else {
            // Any non-zero commandState hands the chunk to the base commander's own assembly.
            return super.receiveFrame(chunk);
        }
        return false;
    }

    @Override
    protected boolean isFrameComplete() {
        // In state 0 any assembled frame counts as complete. Otherwise the header's command index
        // must equal the one stored by sendRequest; for example, a DC_CLOSE header (index 1)
        // completes only a pending DC_CLOSE.
        if (commandState == 0
                || DeviceCommand.fromValue(frameHeader).getCmdIndex() == commandQueue.getIndex()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onFrameReceived() {
        // Holding the controller lock keeps listener delivery from interleaving with
        // registerNotify, which is synchronized on the same object.
        synchronized (this) {
            if (!hasPendingWork()) {
                for (DeviceConnector.DataListener callback : callbacks) {
                    callback.onData(receiveBuffer, receiveLength);
                }
            }
        }
    }

    @Override
    protected void onDeviceInfoComplete() {
        if (!readDone) {
            // connectRetryTask calls this method again after 5 seconds for as long as readDone is
            // false, so the read repeats until handleCharacteristicRead succeeds.
            handler.postDelayed(connectRetryTask, 5000);
            readCharacteristic(gattUuidProvider.getMainServiceUuid(), gattUuidProvider.getDataCharacteristicUuid());
        }
        // versionRead is set whether or not a read was issued.
        versionRead = true;
    }

    @Override
    public void handleCharacteristicRead(String characteristicUuid, byte[] value) {
        if (StringUtil.isEmpty(characteristicUuid)) {
            return;
        }

        if (characteristicUuid.equals(gattUuidProvider.getDataCharacteristicUuid())) {
            readDone = true;

            // A 10- or 11-byte value holds a 4-byte module ID in bytes 0 to 3 and a 6-byte
            // firmware field in bytes 4 to 9; both are stored as hex strings, and the module ID is
            // also read as an int to become the instrument ID.
            if (value.length == 11 || value.length == 10) {
                byte[] modelBytes = new byte[4];
                System.arraycopy(value, 0, modelBytes, 0, 4);
                device.setBleModuleID(ByteUtils.bytesToHex(modelBytes, false));

                byte[] versionBytes = new byte[6];
                System.arraycopy(value, 4, versionBytes, 0, 6);
                String firmwareVersion = ByteUtils.toHexString(versionBytes);

                device.setInstrumentID(ByteUtils.toInt(modelBytes, 0, true));
                this.deviceVersion = firmwareVersion;
            }

            // Values of any other length skip that parsing but still update the mode, save, and
            // mark the device ready.
            versionRead = true;
            ProtocolManager.getInstance(context).updateMode(ByteUtils.bytesToString(value), device);
            saveModelAndFirmware();

            postDeviceEvent();
        } else {
            super.handleCharacteristicRead(characteristicUuid, value);
        }
    }

    @Override
    protected synchronized void registerNotify() {
        // Cancels the timeout for the previous step, so only one enableNotifyTask is ever pending.
        handler.removeCallbacks(enableNotifyTask);
        retryCount = 0;

        String serviceUuid = null;
        String charUuid = null;

        // Step 0 uses the custom service's notify characteristic; steps 1 to 3 use the FFC1, FFC2
        // and FFC4 characteristics of the main service.
        switch (notifyStep) {
            case 0:
                serviceUuid = gattUuidProvider.getCustomServiceUuid();
                charUuid = gattUuidProvider.getCustomNotifyCharacteristicUuid();
                break;
            case 1:
                serviceUuid = gattUuidProvider.getMainServiceUuid();
                charUuid = gattUuidProvider.getFfc1CharacteristicUuid();
                break;
            case 2:
                serviceUuid = gattUuidProvider.getMainServiceUuid();
                charUuid = gattUuidProvider.getFfc2CharacteristicUuid();
                break;
            case 3:
                serviceUuid = gattUuidProvider.getMainServiceUuid();
                charUuid = gattUuidProvider.getFfc4CharacteristicUuid();
                break;
            default:
                // Once notifyStep passes 3, clearing notifyPending ends the sequence and moves on
                // to reading the model number.
                notifyPending = false;
                break;
        }

        if (notifyPending) {
            // A missing service or characteristic is skipped quietly, but the step still advances.
            if (serviceUuid != null && charUuid != null) {
                BluetoothGattService service = getLeService().getService(device.getAddress(), UUID.fromString(serviceUuid));
                if (service != null) {
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(charUuid));
                    if (characteristic != null) {
                        getLeService().setCharacteristicNotification(characteristic, device.getAddress(), true);
                    }
                }
            }
            notifyStep++;
            // The next step is reached either by onDescriptorWritten or, if no descriptor callback
            // arrives, by this 5-second task.
            handler.postDelayed(enableNotifyTask, 5000);
        } else {
            readModelNumber();
        }

    }

    @Override
    public void stopSession() {
        sessionManager.onConnectionChanged(false);
        versionRead = false;
        device.setReady(false);
    }

    @Override
    protected void resetFlags() {
        super.resetFlags();
        notifyStep = 0;
        // Restarts the notification sequence from step 0 and asks for service discovery again.
        notifyPending = true;
        getLeService().discoverServices(device.getAddress());
    }

    protected void disconnectLe() {
        getLeService().disconnect(device.getAddress());
    }

    public void stopRuntimeData() {
        sessionManager.stop();
    }

    public void notifyDisconnected() {
        sessionManager.onDisconnected();
    }

    public void setSyncEnabled(boolean enabled) {
        // While the manager is busy, the flag is passed to advanceIfAllowed. When it is idle, true
        // starts a session and false does nothing.
        if (sessionManager.isBusy()) {
            sessionManager.advanceIfAllowed(enabled);
        } else if (enabled) {
            sessionManager.start();
        }
    }

    public void setCommandState(int value) {
        commandState = value;
    }

    public void resetCommandState() {
        setCommandState(0);
        // Cancels the pending idle timeout so it cannot fire later and reset a state set after
        // this call.
        handler.removeCallbacks(idleTimeoutTask);
    }

    public void startCommandWait() {
        setCommandState(1);
        handler.removeCallbacks(idleTimeoutTask);
        // Calling this again restarts the 10-second window; when the window ends, commandState
        // returns to 0.
        handler.postDelayed(idleTimeoutTask, 10000L);
    }

    protected void initTasks() {
        idleTimeoutTask = new Runnable() {
            @Override
            public void run() {
                setCommandState(0);
            }
        };
        enableNotifyTask = new EnableNotifyTask(this);
        connectRetryTask = new RetryTask(this);
    }

    public BWSoloRuntimeData getRuntimeData() {
        return runtimeData;
    }

    public void requestDisconnect() {
        disconnectLe();
    }

    @Override
    protected void onDescriptorWritten() {
        // Each completed descriptor write moves straight on to the next notification step, without
        // waiting for the 5-second retry.
        registerNotify();
    }
}
