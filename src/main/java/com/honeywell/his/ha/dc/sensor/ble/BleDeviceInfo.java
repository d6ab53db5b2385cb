/*
 * Drives a BLE device from service discovery to ready through a chain of GATT callbacks. The chain
 * runs an MTU request, notification subscriptions stepped by readStep, then model, firmware and
 * manufacturer reads, then the data-characteristic read, the CsDeviceManager handshake, and
 * finally the instrument-id and security-key exchanges. The subscription steps and the model,
 * manufacturer and data reads arm 5-second RetryRunnables on uiHandler, which repeat or advance
 * the step unless the matching reply cancels them first. Outgoing frames store their command index
 * in commandQueue, and incoming frames are matched, decrypted when needed and dispatched against
 * it. resetFlags clears per-connection state and restarts the chain.
 */
package com.honeywell.his.ha.dc.sensor.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.ble.command.BaseBleCommander;
import com.honeywell.his.ha.dc.c.d.n.event.BooleanHolder;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceHolder;
import com.honeywell.his.ha.dc.c.d.n.event.ReadyDevice;
import com.honeywell.his.ha.dc.protocol.command.BleCommandSet;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.c.event.DeviceInitializer;
import com.honeywell.his.ha.dc.c.device.settings.InstrumentIdCommand;
import com.honeywell.his.ha.dc.c.device.settings.SecureLevelCommand;
import com.honeywell.his.ha.dc.ota.BleType;
import com.honeywell.his.ha.dc.cs.security.CsDeviceManager;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;

import java.util.UUID;

/**
 * Reads the device-information values in a fixed chain, then the data characteristic, then runs
 * the handshake, the instrument-id request and the security-key request. getSecurityMode holds
 * the mode: 3 means handshake, 2 means setup, and 1 means non-handshake frames are encrypted.
 */
public class BleDeviceInfo extends BaseBleCommander {

    /**
     * Guard flags make sure each device-info value is handled once per connection, even if a
     * retried read returns a duplicate; resetFlags clears them.
     */
    private boolean manufacturerNameRead;
    private boolean firmwareVersionRead;
    private boolean modelNumberRead;
    /**
     * Its read frame is sent once the handshake reports success, and its reply triggers the
     * security-key request built from the next field.
     */
    private InstrumentIdCommand instrumentIdCommand = new InstrumentIdCommand();
    private SecureLevelCommand securityKeyCommand = new SecureLevelCommand();

    /**
     * Each timeout re-runs or advances one step of the chain; initTasks creates them at the end of
     * the constructor.
     */
    private RetryRunnable modelNumberTimeout;
    private RetryRunnable firmwareVersionTimeout;
    private RetryRunnable manufacturerNameTimeout;
    private RetryRunnable readNextTimeout;
    private RetryRunnable deviceInfoTimeout;

    final void readManufacturerName() {
        if (manufacturerNameRead) {
            return;
        }
        // The retry is armed before the read is issued. The manufacturer branch of
        // handleCharacteristicRead cancels it; otherwise ModuleNameTimeoutTask calls this again
        // after 5 s.
        uiHandler.postDelayed(manufacturerNameTimeout, 5000L);
        readCharacteristic(((BleCommandSet) gattUuidProvider).getDeviceInfoServiceUuid(),
                ((BleCommandSet) gattUuidProvider).getManufacturerNameUuid());
    }

    /**
     * Starts the device-info reads and is reached when registerNotify runs out of subscription
     * steps; the model reply moves on to the firmware read.
     */
    final void readModelNumber2() {
        if (modelNumberRead) {
            return;
        }
        uiHandler.postDelayed(modelNumberTimeout, 5000L);
        readCharacteristic(((BleCommandSet) gattUuidProvider).getDeviceInfoServiceUuid(),
                ((BleCommandSet) gattUuidProvider).getModelNumberUuid());
    }

    @Override
    protected void onServicesDiscovered() {
        getLeService().requestMtu(device.getAddress());
    }

    @Override
    protected void onDeviceInfoComplete() {
        // Reached both after the manufacturer name arrives and from deviceInfoTimeout; readDone
        // stops further reads once the data characteristic has been parsed.
        if (readDone) {
            return;
        }

        uiHandler.postDelayed(deviceInfoTimeout, 5000L);
        readCharacteristic(gattUuidProvider.getMainServiceUuid(), gattUuidProvider.getDataCharacteristicUuid());
    }

    /**
     * Values 0 to 3 select the notification to enable next; any larger value ends subscriptions
     * and starts the model-number read.
     */
    private int readStep;

    /**
     * Advances to the next subscription when no descriptor-write callback arrived within 5 s, so a
     * missing characteristic doesn't stall the chain.
     */
    class ReadNextTask extends RetryRunnable {

        @Override
        protected void performRetry() {
            BleDeviceInfo.this.registerNotify();
        }

    }

    class ReadModuleNameFallbackTask extends RetryRunnable {
        /**
         * Repeats the model-number read after 5 s without a reply.
         */
        @Override
        protected void performRetry() {
            Log.log(Log.LogLevel.ERROR, "kkkk", "2222 : readCharacteristic  readModuleName");
            BleDeviceInfo.this.readModelNumber2();
        }
    }

    class StepTimeoutTask extends RetryRunnable {
        /**
         * Repeats the firmware-revision read; handleCharacteristicRead cancels it when the
         * firmware value arrives.
         */
        @Override
        protected void performRetry() {
            BleDeviceInfo.this.readFirmwareRevision();
        }
    }

    class ModuleNameTimeoutTask extends RetryRunnable {
        /**
         * Repeats the manufacturer-name read.
         */
        @Override
        protected void performRetry() {
            BleDeviceInfo.this.readManufacturerName();
        }
    }

    @Override
    public void registerNotify() {
        // Cancels the pending step timeout so that a descriptor-write callback and the timeout
        // don't both advance readStep.
        uiHandler.removeCallbacks(readNextTimeout);
        retryCount = 0;

        String serviceUuid = null;
        String charUuid = null;

        switch (readStep) {
            case 0: {
                serviceUuid = gattUuidProvider.getCustomServiceUuid();
                charUuid = gattUuidProvider.getCustomNotifyCharacteristicUuid();
            }
            break;
            case 1: {
                serviceUuid = gattUuidProvider.getMainServiceUuid();
                charUuid = gattUuidProvider.getFfc1CharacteristicUuid();
            }
            break;
            case 2: {
                serviceUuid = gattUuidProvider.getMainServiceUuid();
                charUuid = gattUuidProvider.getFfc2CharacteristicUuid();
            }
            break;
            case 3: {
                serviceUuid = gattUuidProvider.getMainServiceUuid();
                charUuid = gattUuidProvider.getFfc4CharacteristicUuid();
            }
            break;
            default:
                // After step 3, clearing notifyPending sends this call into the else branch below.
                notifyPending = false;
                serviceUuid = null;
                charUuid = null;
                break;
        }

        // If notifyPending is already false on entry, the remaining subscriptions are skipped and
        // the model read starts at once.
        if (notifyPending) {
            if (null != serviceUuid && null != charUuid) {
                BluetoothGattService gattService = getLeService().getService(device.getAddress(), UUID.fromString(serviceUuid));
                if (null != gattService) {
                    BluetoothGattCharacteristic characteristic = gattService
                            .getCharacteristic(UUID.fromString(charUuid));
                    if (null != characteristic) {
                        getLeService().setCharacteristicNotification(characteristic, device.getAddress(), true);
                    }
                }
            }

            // readStep advances even when the service or characteristic is absent; then no
            // descriptor write follows, and only the 5 s timeout moves on to the next step.
            readStep++;
            uiHandler.postDelayed(readNextTimeout, 5000L);
        }
        else {
            Log.log(Log.LogLevel.ERROR, "kkkk", "1111 : readCharacteristic  readModuleName");
            readModelNumber2();
        }
    }

    @Override
    protected void resetRetryCount() {
        retryCount = 0;
    }

    public void startHandshake() {
        // Handshake replies reach commandProcessor through onFrameReceived while the mode stays 3.
        setSecurityMode(3);
        commandProcessor.restartHandshake();
    }

    public void switchToSetupMode() {
        setSecurityMode(2);
        commandProcessor.reset();
    }

    public BleDeviceInfo(Context context, BleDevice device) {
        // The provider is replaced by a BleCommandSet so that the casts in the read methods
        // succeed. Registering on the AppManager bus lets onCsResultEventReceived get events, and
        // initTasks must run before any read posts a timeout.
        super(context, device, new BleCommandSet());
        gattUuidProvider = new BleCommandSet();
        commandProcessor = new CsDeviceManager(this);
        AppManager.getInstance(this.context).registerQuietly(this);
        initTasks();
    }

    protected void initTasks() {
        readNextTimeout = new ReadNextTask();
        modelNumberTimeout = new ReadModuleNameFallbackTask();
        firmwareVersionTimeout = new StepTimeoutTask();
        manufacturerNameTimeout = new ModuleNameTimeoutTask();
        deviceInfoTimeout = new RetryRunnable() {
            @Override
            protected void performRetry() {
                BleDeviceInfo.this.onDeviceInfoComplete();
            }
        };
    }

    private CsDeviceManager commandProcessor;

    @Override
    public boolean sendRequest(CommandFrame cmd, boolean force) {
        // In mode 1 every non-handshake frame is replaced by its encrypted form. The encrypted
        // frame's command index is the one recorded, because replies are matched against it.
        if ((getSecurityMode() == 1)
                && !commandProcessor.isHandshakeCommand(DeviceCommand.fromValue(cmd.getCMDByte(), false)
                .getCmdIndex())) {
            CommandFrame newCmd = commandProcessor.buildEncryptedCommand(cmd.getCmd(), cmd.getData(), cmd.getVER());

            Log.log(Log.LogLevel.ERROR, "kkkk", "writeDeviceBLECmd: parsed data"
                    + ByteUtils.toHexString(cmd.getSendCmd()));
            int currentCmdIndex = DeviceCommand.fromValue(newCmd.getCMDByte(), false).getCmdIndex();
            commandQueue.setCommandAndIndex(newCmd, currentCmdIndex);
            return super.sendRequest(newCmd, force);
        }
        int currentCmdIndex = DeviceCommand.fromValue(cmd.getCMDByte(), false).getCmdIndex();
        // The index must be stored before sending, so that isFrameComplete and onFrameReceived can
        // match the reply.
        commandQueue.setCommandAndIndex(cmd, currentCmdIndex);
        return super.sendRequest(cmd, force);
    }

    @Override
    protected boolean isDataCharacteristic(String uuid) {
        return gattUuidProvider.getDataCharacteristicUuid().equals(uuid);
    }

    @Override
    protected boolean isFrameComplete() {
        // A frame counts as complete only when its header's command index equals the one stored by
        // the last sendRequest; a reply to an earlier command returns false.
        int index = DeviceCommand.fromValue(frameHeader, true).getCmdIndex();
        return index == commandQueue.getIndex();
    }

    @Override
    protected void resetSendState() {
        super.resetSendState();
    }

    @Override
    public void handleCharacteristicRead(String uuid, byte[] data) {
        if (StringUtil.isEmpty(uuid) || null == data) {
            return;
        }
        if (data.length == 0) {
            return;
        }

        // Strings end at the first zero byte: bytes 'A','B',0,0 give AB, and with no zero the
        // whole array is used.
        int point = ByteUtils.indexOf(data, (byte) 0x0);
        byte[] newData = data;
        if (point != -1) {
            newData = ByteUtils.subBytes(data, 0, point);
        }
        BleCommandSet commandSet = new BleCommandSet();
        // Order runs model, firmware, manufacturer, then data characteristic, and each branch
        // starts the next read. Each branch also checks its flag, so a duplicate reply from a
        // retry is ignored.
        if (uuid.equals(commandSet.getModelNumberUuid()) && !modelNumberRead) {
            uiHandler.removeCallbacks(modelNumberTimeout);
            device.setModelNumber(ByteUtils.bytesToString(newData));
            resetRetryCount();
            modelNumberRead = true;
            readFirmwareRevision();
            AppManager.getInstance(context).post(new DeviceHolder(device));
        }
        else if (uuid.equals(commandSet.getFirmwareRevisionUuid()) && !firmwareVersionRead) {
            uiHandler.removeCallbacks(firmwareVersionTimeout);
            device.setFirmwareVersion(ByteUtils.bytesToString(newData));
            ProtocolManager protocolManager = ProtocolManager.getInstance(context);
            // The firmware string is passed with the device to ProtocolManager.updateMode before
            // saveModelAndFirmware runs.
            protocolManager.updateMode(ByteUtils.bytesToString(newData), device);
            resetRetryCount();
            saveModelAndFirmware();
            firmwareVersionRead = true;
            readManufacturerName();
        }
        else if (uuid.equals(commandSet.getManufacturerNameUuid()) && !manufacturerNameRead) {
            uiHandler.removeCallbacks(manufacturerNameTimeout);
            device.setManufacturerName(new String(newData));
            resetRetryCount();
            manufacturerNameRead = true;
            onDeviceInfoComplete();
        }
        else if (uuid.equals(commandSet.getDataCharacteristicUuid()) && !readDone) {
            // Parses the raw data, not the trimmed copy, so zero bytes inside the id or version
            // are kept.
            uiHandler.removeCallbacks(deviceInfoTimeout);
            resetRetryCount();
            readDone = true;
            // first 4 bytes: module id, next 6 bytes: BLE version
            if (data.length == 11 || data.length == 10) {
                byte[] id = new byte[4];
                System.arraycopy(data, 0, id, 0, id.length);
                ((BleDevice) device).setBLEInstruID(ByteUtils.toHexString(id, "", true));

                byte[] version = new byte[6];
                System.arraycopy(data, 4, version, 0, version.length);
                String ver = ByteUtils.bytesToVersion(version);
                ((BleDevice) device).setBLEVersion(ver);
                ((BleDevice) device).setBleModuleID(ByteUtils.bytesToModuleId(id, false));
                deviceVersion = ver;
                // The protocol type comes from the first two id bytes alone.
                protocolType = BleType.typeOf(id[0], id[1]);
            }

            versionRead = true;
            Log.log(Log.LogLevel.ERROR, "LAMDeviceDataManager", "发出DeviceReadyEvent: ");
            // DeviceInitializer is posted before the handshake starts, ahead of any ReadyDevice
            // event.
            postEvent(new DeviceInitializer(device));
            startHandshake();
        }
    }

    @Override
    protected void onFrameReceived() {
        // Handshake replies in mode 3 go only to commandProcessor and never reach the data
        // listeners.
        if ((getSecurityMode() == 3) && commandProcessor.isHandshakeCommand(commandQueue.getIndex())) {
            commandProcessor.handleResponseData(receiveBuffer, receiveLength, commandQueue.getIndex());
        }
        else {
            if ((getSecurityMode() == 1) && commandProcessor.isEncryptedCommand(commandQueue.getIndex())) {
                CommandFrame deviceCmd = commandProcessor.parseEncryptedResponse(receiveBuffer, receiveLength);
                // The decrypted frame overwrites the encrypted one in receiveBuffer. For example,
                // 6 data bytes give receiveLength 16, and a null payload gives 10.
                receiveLength = (deviceCmd.getData() == null ? 0 : deviceCmd.getData().length) + 10;
                System.arraycopy(deviceCmd.getSendCmd(), 0, receiveBuffer, 0, receiveLength);
            }

            byte[] header = ByteUtils.subBytes(receiveBuffer, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            // The command index read from the bytes after the frame header decides which exchange
            // this reply belongs to.
            int index = DeviceCommand.fromValue(header, true).getCmdIndex();
            // The instrument-id reply is consumed here and at once chains the security-key
            // request; listeners don't see it.
            if (index == instrumentIdCommand.getReadCommand().getCmdIndex()) {
                instrumentIdCommand.parseResponse(receiveBuffer);
                device.setInstrumentID(instrumentIdCommand.getInstrumentId());
                sendRequest(securityKeyCommand.buildFrame(true), true);
                return;
            }
            else if (index == securityKeyCommand.getWriteCommand().getCmdIndex()) {
                // Checks the stored password for this address before the new key is parsed. When
                // none is stored, the device is announced and the frame isn't forwarded; otherwise
                // the key is saved, ReadyDevice is posted and the frame falls through to the
                // listeners.
                boolean secureEmpty = StringUtil.isEmpty(DeviceManager.getInstance(context).getPassword(
                        device.getAddress()));
                securityKeyCommand.parseResponse(receiveBuffer);
                device.setSecurityKey(securityKeyCommand.getCode());
                if (secureEmpty) {
                    postEvent(new com.honeywell.his.ha.dc.c.event.DeviceHolder(device));
                    postEvent(new ReadyDevice(device));
                    return;
                }
                else {
                    DeviceManager.getInstance(context).setPassword(securityKeyCommand.getCode());
                    postEvent(new ReadyDevice(device));
                }
            }

            // Every frame not consumed above, including decrypted ones, goes to each registered
            // listener while this object's lock is held.
            synchronized (this) {
                for (DeviceConnector.DataListener client : callbacks) {
                    client.onData(receiveBuffer, receiveLength);
                }
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onCsResultEventReceived(BooleanHolder booleanHolder) {
        // Handles the handshake result from the event bus: false posts ReadyDevice with 1 and
        // stops, and true starts the instrument-id read.
        if (null == booleanHolder) {
            return;
        }
        if (!booleanHolder.isFlag()) {
            // failed
            postEvent(new ReadyDevice(device, 1));
            return;
        }
        else {
            sendRequest(instrumentIdCommand.buildFrame(true), true);
        }
    }

    @Override
    protected void onDescriptorWritten() {
        // Each completed descriptor write moves the subscription chain to its next step.
        registerNotify();
    }

    @Override
    protected void resetFlags() {
        // Clears per-connection progress and rediscovers services, which restarts the whole chain
        // from readStep 0.
        super.resetFlags();
        manufacturerNameRead = false;
        readDone = false;
        firmwareVersionRead = false;
        modelNumberRead = false;
        readStep = 0;
        getLeService().discoverServices(device.getAddress());
    }

    @Override
    public String getBleVersion() {
        // Set by the data-characteristic parse in handleCharacteristicRead.
        return deviceVersion;
    }

}
