/*
 * Runs the BLE session for a RaccoonDevice on top of BaseBleCommander. After service discovery,
 * descriptor writes or a 5 s RetryTask move registerNotify through four notification
 * characteristics, and the model number is then read. onDeviceInfoComplete reads the data
 * characteristic, with ResponseTimeoutTask repeating the read, and handleCharacteristicRead parses
 * IDs and firmware and posts the ready events. receiveFrame assembles incoming bytes into frames,
 * which are matched against the command index that sendRequest records. The RaccoonRuntimeManager
 * controller reports runtime records back through the listener set in the constructor.
 */
package com.honeywell.his.ha.dc.device.raccoon;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.ble.command.BaseBleCommander;
import com.honeywell.his.ha.dc.ble.command.SensorFrameParser;
import com.honeywell.his.ha.dc.checksum.DeviceCommand;
import com.honeywell.his.ha.dc.core.device.bwultra.CommandType;
import com.honeywell.his.ha.dc.c.d.n.event.ReadyDevice;
import com.honeywell.his.ha.dc.protocol.command.BleCommandSet;
import com.honeywell.his.ha.dc.c.event.SensorDataBinder;
import com.honeywell.his.ha.dc.raccoon.runtime.RaccoonRuntimeData;
import com.honeywell.his.ha.dc.raccoon.runtime.RaccoonRuntimeManager;
import com.honeywell.his.ha.dc.device.wrapper.DeviceWrapper;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.framework.app.AppManager;

import java.util.UUID;

public class DeviceSession extends BaseBleCommander {
    public static boolean DEBUG;
    private RaccoonRuntimeData runtimeData;
    private RaccoonRuntimeManager controller;
    /**
     * In state 0 frames are assembled here and must match the last request. In state 1, set by
     * startWaiting, assembly passes to the base class and any frame is accepted.
     */
    private volatile int state = 0;
    /**
     * Bound to the Looper of the constructing thread, so every delayed task runs there.
     */
    private Handler handler = new Handler();
    private RetryRunnable connectTimeoutTask;
    /**
     * Index of the next characteristic step in registerNotify, from 0 to 3; resetFlags sets it
     * back to 0.
     */
    private int retryStep;
    private RetryRunnable retryTask;
    private Runnable idleTask;

    public DeviceSession(Context context, RaccoonDevice device) {
        super(context, device, new BleCommandSet());
        // The tasks are created before anything can schedule them.
        initTasks();
        controller = new RaccoonRuntimeManager(DeviceSession.this, this.context);
        controller.setListener(new RaccoonRuntimeManager.RuntimeListener() {
            @Override
            public void onRecord(RaccoonRuntimeData data, SensorFrameParser parser) {
                // Each record is cached for getRuntimeData, stored on the device and posted as a
                // SensorDataBinder through AppManager.
                runtimeData = data;
                ((RaccoonDevice) DeviceSession.this.device).setDeviceRuntimeData(data);
                SensorDataBinder binder = new SensorDataBinder(DeviceSession.this.device, data, parser);
                AppManager.getInstance(MCSApplication.getInstance()).post(binder);
            }

            @Override
            public void onUnavailable() {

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
        // Runtime traffic starts only once the device is announced ready; stopSession turns it off
        // again.
        controller.setEnabledFlag(true);
    }

    /**
     * Collects incoming bytes until a whole frame (payload length plus 17 framing bytes) has arrived.
     */
    @Override
    protected boolean receiveFrame(byte[] buffer) {
        int offset;
        if (state == 0) {
            // A chunk that would bring the total to 512 bytes or more is dropped without being
            // copied, and the frame stays incomplete.
            if (receiveLength + buffer.length >= 512) {
                return false;
            }

            System.arraycopy(buffer, 0, receiveBuffer, receiveLength, buffer.length);
            receiveLength += buffer.length;
            // At least 0x0c bytes are needed before the length field is parsed.
            if (receiveLength >= 0x0c) {
                int packetLength = DeviceCommand.parseLength(receiveBuffer);
                offset = 17;
                // Only an exact match completes a frame: a payload length of 8 completes at 25
                // bytes. A buffer that overshoots never matches until sendRequest clears
                // receiveLength.
                if (receiveLength == packetLength + offset) {
                    frameHeader = DeviceCommand.getCmd(receiveBuffer);
                    return true;
                }
            }
            return false;
        } else {
            return super.receiveFrame(buffer);
        }
    }

    @Override
    protected void onDeviceInfoComplete() {
        if (!readDone) {
            // Arms ResponseTimeoutTask, which repeats this read every 5 s until
            // handleCharacteristicRead sets readDone.
            handler.postDelayed(connectTimeoutTask, 5000);
            readCharacteristic(gattUuidProvider.getMainServiceUuid(), gattUuidProvider.getDataCharacteristicUuid());
        }
    }

    /**
     * Enables notification on one characteristic per step; the next step runs after a 5 s delay.
     */
    @Override
    synchronized protected void registerNotify() {
        // Cancels any pending retry so that a descriptor write and the 5 s timer cannot both
        // advance the step.
        handler.removeCallbacks(retryTask);
        retryCount = 0;
        String serviceUuid = null, characteristicUuid = null;
        // Steps 0 to 3 pick the custom notify characteristic, then the FFC1, FFC2 and FFC4
        // characteristics of the main service; any later step ends setup.
        switch (retryStep) {
            case 0:
                serviceUuid = gattUuidProvider.getCustomServiceUuid();
                characteristicUuid = gattUuidProvider.getCustomNotifyCharacteristicUuid();
                break;
            case 1:
                serviceUuid = gattUuidProvider.getMainServiceUuid();
                characteristicUuid = gattUuidProvider.getFfc1CharacteristicUuid();
                break;
            case 2:
                serviceUuid = gattUuidProvider.getMainServiceUuid();
                characteristicUuid = gattUuidProvider.getFfc2CharacteristicUuid();
                break;
            case 3:
                serviceUuid = gattUuidProvider.getMainServiceUuid();
                characteristicUuid = gattUuidProvider.getFfc4CharacteristicUuid();
                break;
            default:
                notifyPending = false;
                break;
        }

        if (notifyPending) {
            if (serviceUuid != null && characteristicUuid != null) {
                BluetoothGattService service = getLeService().getService(device.getAddress(),
                        UUID.fromString(serviceUuid));
                if (service != null) {
                    BluetoothGattCharacteristic characteristic = service
                            .getCharacteristic(UUID.fromString(characteristicUuid));
                    if (characteristic != null) {
                        getLeService().setCharacteristicNotification(characteristic, device.getAddress(), true);
                    }
                }
            }
            // The step advances even when the service or characteristic is missing, so one absent
            // characteristic does not stall setup.
            ++retryStep;
            // If no descriptor write arrives within 5 s, RetryTask calls this method again for the
            // next step.
            handler.postDelayed(retryTask, 5000);
        } else {
            // After the last step, setup continues by reading the model number.
            readModelNumber();
        }


    }

    protected void disconnectDevice() {
        getLeService().disconnect(device.getAddress());
    }


    public void cancelOperation() {
        controller.stop();
    }

    public RaccoonRuntimeData getRuntimeData() {
        return runtimeData;
    }

    public RaccoonRuntimeManager getController() {
        return controller;
    }


    protected void initTasks() {
        idleTask = new Runnable() {
            @Override
            public void run() {
                // Puts the session back in state 0 once the 10 s window from startWaiting ends.
                setState(0);
            }
        };

        retryTask = new RetryTask(this);
        connectTimeoutTask = new ResponseTimeoutTask(this);
    }

    public void abortTransfer() {
        controller.release();
    }

    @Override
    public boolean sendRequest(CommandFrame request, boolean recordLog) {
        // Clears the assembly buffer so bytes from an earlier reply cannot merge into the reply to
        // this request.
        receiveLength = 0;
        // Records the command index of the request; isFrameComplete compares it with the command
        // of each incoming frame.
        commandQueue.setCommandAndIndex(request, com.honeywell.his.ha.dc.device.raccoon.DeviceCommand.fromValue(request.getCmd())
                .getCmdIndex());
        return super.sendRequest(request, recordLog);
    }

    public void setLockState(boolean locked) {
        // A running controller receives the lock flag; otherwise the controller is only started
        // and locked is not used.
        if (controller.isRunning()) {
            controller.onConnected(locked);
        } else {
            controller.start();
        }
    }

    public void setState(int state) {
        this.state = state;
    }


    public void resetState() {
        setState(0);
        handler.removeCallbacks(idleTask);
    }

    /**
     * Accepts any frame for 10 s before idleTask restores state 0, and calling again restarts the
     * 10 s.
     */
    public void startWaiting() {
        setState(1);
        handler.removeCallbacks(idleTask);
        handler.postDelayed(idleTask, 10 * 1000);

    }

    public void disconnectLink(){
        disconnectDevice();
    }

    @Override
    public void stopSession() {
        controller.setEnabledFlag(false);
        versionRead = false;
    }

    @Override
    protected boolean isDataCharacteristic(String uuid) {
        return gattUuidProvider.getDataCharacteristicUuid().equals(uuid);
    }

    @Override
    protected boolean isFrameComplete() {
        Log.log(Log.LogLevel.ERROR, "isValidCommand", ByteUtils.formatHex(frameHeader, false) + "   " + CommandType.fromValue(frameHeader).getCmdIndex() + "   " + commandQueue.getIndex());
        // In state 1 every frame is accepted; otherwise the frame's command index must equal the
        // one recorded by the last sendRequest.
        return state == 1 || com.honeywell.his.ha.dc.device.raccoon.DeviceCommand.fromValue(frameHeader).getCmdIndex() == commandQueue.getIndex();
    }

    @Override
    public void handleCharacteristicRead(String characteristicUuid, byte[] value) {
        if (StringUtil.isEmpty(characteristicUuid))
            return;

        // This is the read that onDeviceInfoComplete starts; it stops the timeout loop whatever
        // the value holds.
        if (characteristicUuid.equals(gattUuidProvider.getDataCharacteristicUuid())) {
            readDone = true;
            handler.removeCallbacks(connectTimeoutTask);
            // For 10- or 11-byte values, bytes 0..3 give both the hex module ID and the instrument
            // ID, and bytes 4..9 give the firmware version. Other lengths leave these unset, but
            // the device is still marked ready.
            if (value.length == 11 || value.length == 10) {

                byte[] moduleID = new byte[4];
                System.arraycopy(value, 0, moduleID, 0, 4);
                device.setBleModuleID(ByteUtils.formatHex(moduleID, false));
                byte[] fwVersion = new byte[6];
                System.arraycopy(value, 4, fwVersion, 0, 6);
                String firmwareVersion = ByteUtils.toAddressString(fwVersion);
                byte[] instrument = new byte[4];
                System.arraycopy(value, 0, instrument, 0, 4);
                String instrumentId = ByteUtils.toIdString(instrument, "", true);
                ((RaccoonDevice) device).setBLEInstruID(instrumentId);
                deviceVersion = firmwareVersion;
            }

            // The whole value, read as ASCII, goes to ProtocolManager to set the device's mode.
            ProtocolManager.getInstance(context).updateMode(ByteUtils.toAsciiString(value), device);
            saveModelAndFirmware();
            postDeviceEvent();
            versionRead = true;

            Log.log(Log.LogLevel.ERROR, "RaccoonDataManager", "\u53d1\u51faDeviceReadyEvent: ");
            postEvent(new ReadyDevice(device));
            postEvent(new DeviceWrapper(device));
        } else {
            super.handleCharacteristicRead(characteristicUuid, value);
        }

    }

    @Override
    protected void onFrameReceived() {
        synchronized (this) {
            // Every listener gets the same receiveBuffer together with the byte count of this
            // frame.
            for (DeviceConnector.DataListener callback : callbacks) {
                callback.onData(receiveBuffer, receiveLength);
            }
            return;
        }
    }


    @Override
    protected void onDescriptorWritten() {
        // Each completed descriptor write moves notification setup to its next step without
        // waiting for RetryTask.
        registerNotify();
    }

    @Override
    protected void resetFlags() {
        super.resetFlags();
        // Restarts notification setup from step 0 before services are discovered again.
        retryStep = 0;
        notifyPending = true;
        getLeService().discoverServices(device.getAddress());

    }

}
