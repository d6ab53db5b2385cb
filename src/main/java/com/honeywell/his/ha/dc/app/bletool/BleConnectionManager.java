/*
 * Walks one attached BLE device from connection to a full info read: handleBroadcast receives
 * BluetoothLeService action strings and chains service discovery, an MTU request, four
 * notification-enable steps and then the read chain of model number, firmware revision,
 * manufacturer name and version data. Progress lives in the shared step, retryCount and
 * negotiating fields plus a timeout task on a static Handler, so each step advances either on a
 * descriptor-write broadcast or after 5 s. attach must run before any broadcast, since every
 * handler uses the device and service it stores.
 */
package com.honeywell.his.ha.dc.app.bletool;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.lib.ble.BluetoothLeService;

import java.util.UUID;

public class BleConnectionManager {

    private static BleConnectionManager instance;
    /**
     * Created with the no-argument constructor when the class loads, so its tasks run on that
     * thread's Looper.
     */
    private static android.os.Handler handler = new Handler();

    private BleToolDevice device;
    private BluetoothLeService bleService;
    private BleConnectionManager.ConnectionListener listener;
    private BleGattUuids uuids = new BleGattUuids();
    private boolean negotiating;
    /**
     * Index of the next notification step; reset to 0 on each MTU change and incremented after
     * each attempt.
     */
    private int step;
    /**
     * Copy of step taken when a step starts; RetryTask reports onConnected once it reaches 4.
     */
    private int retryCount;
    RetryTask retryTask = new StepRetryTask(this);

    public interface ConnectionListener {
        void onDataUpdated(BleToolDevice device);
        void onConnected(BleToolDevice device);
    }

    /**
     * Each finished Device Information read starts the next one: model number, firmware revision,
     * manufacturer name, then version info, whose value is parsed. The values of the first three
     * are discarded, and an empty or unrelated uuid ends the chain.
     */
    private void handleReadData(String uuid, byte[] value) {
        if (StringUtil.isEmpty(uuid)) {
            return;
        }
        if (uuid.equals(BleGattUuids.getModelNumberUuid())) {
            readFirmwareRevision();
        } else if (uuid.equals(BleGattUuids.getFirmwareRevisionUuid())) {
            readManufacturerName();
        } else if (uuid.equals(BleGattUuids.getManufacturerNameUuid())) {
            readVersionInfo();
        } else if (uuid.equals(uuids.getVendorCharacteristicUuid()) || uuid.equals(uuids.getDataCharacteristicUuid())) {
            parseDeviceInfo(uuid, value);

        }
    }

    private void onDataAvailable(byte[] value) {
        // Notified data is not processed by this manager
    }

    /**
     * A finished descriptor write means a notification enable completed, so the next step runs now
     * instead of after the 5 s timeout.
     */
    private void onDescriptorWritten() {
        advanceSequence();
    }

    private void onCharacteristicWritten() {}

    private void onServicesDiscovered() {
        bleService.requestMtu(device.getAddress());

    }

    /**
     * Vendor layout: byte 2 is major and byte 3 is minor padded to two digits, so bytes 2 and 3
     * holding 1 and 5 give 1.05, and 1 and 12 give 1.12; a fifth byte is appended as a character
     * only when the value is exactly 5 bytes long, and the module id is fixed to RMBLE. Data
     * layout: bytes 0 to 3 give the hex module id and bytes 4 to 9 the version, so it needs 10
     * bytes or System.arraycopy throws IndexOutOfBoundsException.
     */
    private void parseDeviceInfo(String uuid, byte[] value) {
        if (uuid.equals(uuids.getVendorCharacteristicUuid())) {
            String major = String.valueOf(value[2]);
            int minorInt = value[3];
            String versionStr = major + "." + (String.valueOf(minorInt).length() == 2 ? String.valueOf(minorInt) : "0"+minorInt);
            device.setBleModuleId("RMBLE");
            if (value.length == 5) {
                versionStr += (char) value[4];
            }
            device.setBleVersion(versionStr);

            if (listener != null) {
                listener.onDataUpdated(device);
            }
        } else {
            byte[] idBs = new byte[4];
            System.arraycopy(value, 0, idBs, 0, 4);
            device.setBleModuleId(ByteUtils.toHexString(idBs, false));

            byte[] verData = new byte[6];
            System.arraycopy(value, 4, verData, 0, 6);
            String version = ByteUtils.toVersionString(verData);
            device.setBleVersion(version);
            if (listener != null) {
                listener.onDataUpdated(device);
            }
        }
    }

    public static BleConnectionManager getInstance() {
        if (instance == null) {
            instance = new BleConnectionManager();
        }
        return instance;
    }

    /**
     * Expected action order is connected, services discovered, MTU change, then descriptor writes
     * and reads; a null intent or an unmatched action does nothing.
     */
    public void handleBroadcast(Intent intent, String action) {
        if (intent == null) return;
        if ("com.honeywell.his.ha.dc.lib.ble.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            onServicesDiscovered();
        } else if ("com.honeywell.his.ha.dc.lib.ble.ACTION_DATA_AVAILABLE".equals(action)) {
            byte[] value = intent.getByteArrayExtra("com.honeywell.his.ha.dc.lib.ble.EXTRA_DATA");
            onDataAvailable(value);
        } else if ("com.honeywell.his.ha.dc.lib.ble.ACTION_DATA_READ".equals(action)) {
            String uuid = intent.getStringExtra("com.honeywell.his.ha.dc.lib.ble.DATA_UUID");
            byte[] value = intent.getByteArrayExtra("com.honeywell.his.ha.dc.lib.ble.EXTRA_DATA");
            handleReadData(uuid, value);
        } else if ("com.honeywell.his.ha.dc.lib.ble.ACTION_DESCRIPTOR_WRITE".equals(action)) {
            onDescriptorWritten();
        } else if ("com.honeywell.his.ha.dc.lib.ble.ACTION_CHARACTERISTIC_WRITE".equals(action)) {
            onCharacteristicWritten();
        } else if ("com.honeywell.his.ha.dc.lib.ble.ACTION_MTU_CHANGE".equals(action)) {
            // The extra is the negotiated ATT MTU, 23 if absent; minus the 3-byte ATT header that
            // leaves 20 usable bytes, or 244 for an MTU of 247. Each MTU change restarts the
            // notification steps from 0.
            int mtu = intent.getIntExtra("com.honeywell.his.ha.dc.lib.ble.EXTRA_DATA", 23) - 3;
            device.setMtuSize(mtu);
            negotiating = true;
            step = 0;
            advanceSequence();
        } else if ("com.honeywell.his.ha.dc.lib.ble.ACTION_GATT_CONNECTED".equals(action)) {
            bleService.discoverServices(device.getAddress());
        }
    }

    public void attach(BleToolDevice bleDevice, BluetoothLeService bleService, BleConnectionManager.ConnectionListener listener) {
        this.device = bleDevice;
        this.bleService = bleService;
        this.listener = listener;
    }

    /**
     * Reads the data characteristic when the main service exists and falls back to the vendor
     * characteristic only when it does not; a missing characteristic means no read and so no
     * onDataUpdated.
     */
    public void readVersionInfo() {
        BluetoothGattService versionService = null;
        BluetoothGattService bleToolService = null;
        if (bleService != null) {
            versionService = bleService.getService(device.getAddress(), UUID.fromString(uuids.getMainServiceUuid()));
            bleToolService = bleService.getService(device.getAddress(), UUID.fromString(uuids.getVendorServiceUuid()));
        } else {
            return;
        }
        BluetoothGattCharacteristic characteristic = null;
        if (versionService != null) {
            characteristic = versionService.getCharacteristic(UUID.fromString(uuids.getDataCharacteristicUuid()));
            if (characteristic != null) {
                bleService.readCharacteristic(characteristic, device.getAddress());
            }
        } else if (bleToolService != null) {
            characteristic = bleToolService.getCharacteristic(UUID.fromString(uuids.getVendorCharacteristicUuid()));
            if (characteristic != null) {
                bleService.readCharacteristic(characteristic, device.getAddress());
            }
        }
    }

    /**
     * Like the other two Device Information readers, returns quietly when the service or
     * characteristic is absent, which ends the read chain.
     */
    public void readFirmwareRevision() {
        if (bleService == null) return;
        BluetoothGattService gattService = bleService.getService(device.getAddress(),
                UUID.fromString(BleGattUuids.getDeviceInfoServiceUuid()));
        if (gattService == null) return;

        BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(
                UUID.fromString(BleGattUuids.getFirmwareRevisionUuid()));
        if (characteristic != null) {
            bleService.readCharacteristic(characteristic, device.getAddress());
        }
    }

    public void readManufacturerName() {
        if (bleService == null) return;
        BluetoothGattService gattService = bleService.getService(device.getAddress(),
                UUID.fromString(BleGattUuids.getDeviceInfoServiceUuid()));
        if (gattService == null) return;

        BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(
                UUID.fromString(BleGattUuids.getManufacturerNameUuid()));
        if (characteristic != null) {
            bleService.readCharacteristic(characteristic, device.getAddress());
        }
    }

    protected void readModelNumber() {
        if (bleService == null) return;
        BluetoothGattService gattService = bleService.getService(device.getAddress(),
                UUID.fromString(BleGattUuids.getDeviceInfoServiceUuid()));
        if (gattService == null) return;

        BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(
                UUID.fromString(BleGattUuids.getModelNumberUuid()));
        if (characteristic != null) {
            bleService.readCharacteristic(characteristic, device.getAddress());
        }
    }

    /**
     * Trace: an MTU change runs step 0, the custom notify characteristic, then steps 1 to 3 enable
     * main-service ffc1, ffc2 and ffc4, each started by a descriptor write or the 5 s timeout. The
     * call at step 4 sets retryCount to 4, clears negotiating, reads the model number and posts
     * retryTask at once, which calls onConnected. A timeout does not repeat a step, since step was
     * already incremented.
     */
    public void advanceSequenceStep() {
        // Cancels the pending timeout so one step is not advanced twice.
        handler.removeCallbacks(retryTask);
        retryCount = step;

        String service = null, characteristic = null;
        switch (this.step) {
            case 0:
                service = uuids.getCustomServiceUuid();
                characteristic = uuids.getCustomNotifyCharacteristicUuid();
                break;
            case 1:
                service = uuids.getMainServiceUuid();
                characteristic = uuids.getFfc1CharacteristicUuid();
                break;
            case 2:
                service = uuids.getMainServiceUuid();
                characteristic = uuids.getFfc2CharacteristicUuid();
                break;
            case 3:
                service = uuids.getMainServiceUuid();
                characteristic = uuids.getFfc4CharacteristicUuid();
                break;
            default:
                negotiating = false;
        }

        // A missing characteristic starts a model number read instead, and a missing service sends
        // nothing; either way the step counts and only the timeout moves on.
        if (negotiating) {
            if (service != null && characteristic != null) {
                BluetoothGattService gattService = bleService.getService(device.getAddress(), UUID.fromString(service));
                if (gattService != null) {
                    BluetoothGattCharacteristic chara = gattService.getCharacteristic(UUID.fromString(characteristic));
                    if (chara != null) {
                        bleService.setCharacteristicNotification(chara, device.getAddress(), true);
                    } else {
                        readModelNumber();
                    }
                }
            }
            step++;
            handler.postDelayed(retryTask, 5000);
        } else {
            readModelNumber();
            handler.post(retryTask);
        }
    }

    private void advanceSequence() {
        advanceSequenceStep();
    }

    private class IdleTask implements Runnable {
        @Override
        public void run() {
        }
    }

    /**
     * While retryCount is below 4 this advances the sequence; otherwise it reports onConnected,
     * which needs a non-null listener, and resets retryCount.
     */
    abstract class RetryTask implements Runnable {
        @Override
        public void run() {
            if (retryCount < 4) {
                runStep();
            } else {
                listener.onConnected(device);
                retryCount = 0;
            }
        }

        protected abstract void runStep();
    }

    class StepRetryTask extends RetryTask {
        final BleConnectionManager outer;

        StepRetryTask(BleConnectionManager outer) {
            this.outer = outer;
        }

        @Override
        protected void runStep() {
            outer.advanceSequenceStep();
        }
    }
}
