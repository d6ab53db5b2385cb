/*
 * Runs a bound Android service that opens GATT connections to BLE devices and keeps one
 * BluetoothGatt per device address in gattMap. Read, write, notification, MTU and discovery calls
 * are all looked up by that address. Callers bind through LocalBinder and call initialize before
 * connect, then discoverServices once the connected event arrives. Each GATT callback becomes a
 * package-scoped broadcast Intent and, through callbackHandler, calls on every registered
 * LeCallback. A receiver registered in onCreate follows bond state changes and uses isBonding to
 * tell a failed pairing attempt from an ordinary unpair.
 */
package com.honeywell.his.ha.dc.lib.ble;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.bletool.BleDeviceManager;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.core.device.DeviceFactory;
import com.honeywell.his.ha.dc.core.device.protocol.state.ProtocolState;
import com.honeywell.his.ha.dc.c.event.LabelHolder;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.util.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BluetoothLeService extends Service {
    private static final String TAG = BluetoothLeService.class.getSimpleName();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Address passed to the latest connect call that went past its early returns. A later connect
     * for the same address can then call connect() on the stored gatt instead of opening a new
     * one.
     */
    private String bluetoothDeviceAddress;
    /**
     * Live connections keyed by device address. Entries are put only by a successful connected
     * callback, so the address-keyed methods below return false or null until that callback has
     * fired.
     */
    private HashMap<String, BluetoothGatt> gattMap = new HashMap<>();
    /**
     * Runs work on the main thread: connectGatt on API 21+ and the delayed unpair handling.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean pendingReconnect;
    /**
     * Bound to the looper of the thread that constructs the service. Every LeCallback call is made
     * there, not on the thread that delivers the GATT callbacks.
     */
    private Handler callbackHandler = new Handler();
    /**
     * Changed under synchronized(this) in registerCallback and unregisterCallback, and walked on
     * callbackHandler's thread when events are sent out.
     */
    final List<LeCallback> callbacks = new ArrayList<>();
    /**
     * Set by bondDevice and cleared by the bond receiver. It lets a drop to BOND_NONE be reported
     * as a failed pairing.
     */
    private boolean isBonding = false;
    private LocalBinder binder = new LocalBinder();
    /**
     * One callback object is shared by every connectGatt call. Each method therefore takes the
     * device from its gatt argument, never from the fields.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.log(Log.Level.ERROR, TAG, "onConnectionStateChange status:" + status + " newState:" + newState);
            String deviceName = gatt.getDevice().getName();
            String deviceAddress = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // A link is accepted only if it succeeded and the device name passes DeviceType or
                // is any non-empty string. A nameless or failed link goes to the else branch
                // instead.
                if (status == BluetoothGatt.GATT_SUCCESS && (DeviceType.isValidDevice(deviceName) || (deviceName != null && deviceName.length() > 0))) {
                    Log.log(Log.Level.INFO, TAG, "Connected to GATT server." + deviceAddress);
                    pendingReconnect = false;
                    // Registering here is what makes the address usable by readCharacteristic,
                    // writeCharacteristic, discoverServices and the rest.
                    gattMap.put(deviceAddress, gatt);
                    try {
                        // Holds the callback thread for 100 ms before the connected event goes
                        // out. An interruption is ignored.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    broadcastUpdate("com.honeywell.his.ha.dc.lib.ble.ACTION_GATT_CONNECTED", deviceAddress, deviceName);
                } else {
                    // The rejected gatt was never put in gattMap, so connect normally opens a
                    // fresh connectGatt for the same address. Each rejected attempt starts another
                    // one.
                    if (gatt != null) {
                        gatt.disconnect();
                        gatt.close();
                        connect(deviceAddress);
                    }
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && (DeviceType.isValidDevice(deviceName) || (deviceName != null && deviceName.length() > 0))) {
                Log.log(Log.Level.ERROR, TAG, "Disconnected from GATT server." + deviceAddress + "--status: " + status + "--newState: " + newState);
                broadcastUpdate("com.honeywell.his.ha.dc.lib.ble.ACTION_GATT_DISCONNECTED", deviceAddress, deviceName);
                closeGatt(gatt);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.log(Log.Level.ERROR, TAG, "onServicesDiscovered");
            // Runs before the status check, so it is called after both successful and failed
            // discovery.
            onServicesReady();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // requestConnectionPriority exists only from API 21.
                if (Build.VERSION.SDK_INT >= 21) {
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                }
                broadcastUpdate("com.honeywell.his.ha.dc.lib.ble.ACTION_GATT_SERVICES_DISCOVERED", gatt.getDevice().getAddress(), gatt.getDevice().getName());
            } else {
                // Restart the adapter after a failed discovery
                bluetoothAdapter.disable();
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        bluetoothAdapter.enable();
                    }
                }, 2000);

                Log.log(Log.Level.WARN, TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.log(Log.Level.ERROR, TAG, "onCharacteristicRead: " + characteristic.getUuid());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only successful reads reach listeners, as ACTION_DATA_READ. Failures are only
                // logged.
                broadcastCharacteristic("com.honeywell.his.ha.dc.lib.ble.ACTION_DATA_READ", characteristic, gatt.getDevice().getAddress(), gatt.getDevice().getName());
            } else {
                Log.log(Log.Level.ERROR, "onCharacteristicRead", "error status: " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // writeCharacteristic clears this flag and every notification sets it. Protocol code
            // can read it to see whether a reply came after the last write.
            ProtocolState.responseReceived = true;
            Log.log(Log.Level.ERROR, TAG, "onCharacteristicChanged " + characteristic.getUuid() + "---" + ByteUtils.toHex(characteristic.getValue()) +
                    "---length: " + characteristic.getValue().length);
            // Values are read now rather than inside the posted Runnable, so listeners and the
            // Intent see the same payload and device.
            final byte[] data = characteristic.getValue();
            final String uuid = characteristic.getUuid().toString();
            final String address = gatt.getDevice().getAddress();
            final String name = gatt.getDevice().getName();
            // Notifications reach LeCallback through onDataChanged only. The Intent below is
            // broadcast but not passed to notifyCallbacks, so a listener gets one call per
            // notification.
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (LeCallback callback : callbacks) {
                        callback.onDataChanged(uuid, data, address, name);
                    }
                }
            });
            Intent intent = new Intent("com.honeywell.his.ha.dc.lib.ble.ACTION_DATA_AVAILABLE");
            intent.putExtra("com.honeywell.his.ha.dc.lib.ble.DEVICE_ADDRESS", address);
            intent.putExtra("com.honeywell.his.ha.dc.lib.ble.DEVICE_NAME", name);

            final byte[] value = characteristic.getValue();
            // Null or empty payloads leave EXTRA_DATA out, so receivers must handle a missing
            // extra.
            if (value != null && value.length > 0) {
                intent.putExtra("com.honeywell.his.ha.dc.lib.ble.EXTRA_DATA", value);
            }
            intent.putExtra("com.honeywell.his.ha.dc.lib.ble.DATA_UUID", uuid);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            Log.log(Log.Level.ERROR, TAG, "onCharacteristicWrite " + characteristic.getUuid() + "---" + ByteUtils.toHex(characteristic.getValue()) +
                    "--Length:" + characteristic.getValue().length);
            // The write status is not forwarded. Listeners learn only that a write finished on
            // that characteristic.
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (LeCallback callback : callbacks) {
                        callback.onWriteComplete(characteristic.getUuid().toString(), gatt.getDevice().getAddress(), gatt.getDevice().getName());
                    }
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            Log.log(Log.Level.DEBUG, TAG, "onMtuChanged " + mtu + ",Status " + status);
            Intent intent = new Intent("com.honeywell.his.ha.dc.lib.ble.ACTION_MTU_CHANGE");
            intent.putExtra("com.honeywell.his.ha.dc.lib.ble.DEVICE_ADDRESS", gatt.getDevice().getAddress());
            intent.putExtra("com.honeywell.his.ha.dc.lib.ble.DEVICE_NAME", gatt.getDevice().getName());
            // The MTU travels as an int under the same EXTRA_DATA key that carries byte arrays
            // elsewhere. Receivers must read it by action. The status is not included.
            intent.putExtra("com.honeywell.his.ha.dc.lib.ble.EXTRA_DATA", mtu);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            notifyCallbacks(intent);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Announces a successful descriptor write, such as the notification descriptor written
            // by setCharacteristicNotification.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate("com.honeywell.his.ha.dc.lib.ble.ACTION_DESCRIPTOR_WRITE", gatt.getDevice().getAddress(), gatt.getDevice().getName());
            }
        }
    };
    /**
     * Gatt from the most recent connect call. On API 21+ it is assigned later on the main thread,
     * so it is still the map value, possibly null, when connect returns.
     */
    BluetoothGatt bluetoothGatt;
    private BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Takes the current bond state from the device itself rather than from the
                // intent's state extra.
                final int bondState = device.getBondState();
                switch (bondState) {
                    case BluetoothDevice.BOND_BONDED:
                        // While scanning, any newly bonded device is announced. Otherwise only a
                        // device that passes DeviceType and matches DeviceManager's pending device
                        // is announced, and that pending device is then cleared so the event is
                        // sent once.
                        if (BleDeviceManager.getInstance().isScanning()) {
                            broadcastUpdate("com.honeywell.his.ha.dc.lib.ble.ACTION_DEVICE_PAIRED", device.getAddress(), device.getName());
                        } else {
                            if (DeviceType.isValidDevice(device.getName()) && DeviceManager.getInstance(context).getBluetoothDevice() != null && DeviceManager.getInstance(context).getBluetoothDevice().getAddress().equals(device.getAddress())) {
                                broadcastUpdate("com.honeywell.his.ha.dc.lib.ble.ACTION_DEVICE_PAIRED", device.getAddress(), device.getName());
                                DeviceManager.getInstance(context).setBluetoothDevice(null);
                            }
                        }
                        isBonding = false;
                        break;
                    case BluetoothDevice.BOND_NONE:
                        // Handled after 200 ms on the main thread. A device that DeviceManager
                        // reports as unbinding is skipped entirely: no event, no removal, and
                        // isBonding unchanged.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (DeviceManager.getInstance(MCSApplication.getInstance()).isUnbinding(device.getAddress())) {
                                    return;
                                }
                                if (BleDeviceManager.getInstance().isScanning()) {
                                    broadcastUpdate("com.honeywell.his.ha.dc.lib.ble.ACTION_DEVICE_UNPAIR", device.getAddress(), device.getName());
                                } else {
                                    if (DeviceType.isValidDevice(device.getName())) {
                                        broadcastUpdate("com.honeywell.his.ha.dc.lib.ble.ACTION_DEVICE_UNPAIR", device.getAddress(), device.getName());
                                        DeviceManager.getInstance(MCSApplication.getInstance()).removeConnection(device.getAddress());
                                    }
                                }
                                // Only a bond lost while bondDevice's attempt was pending shows
                                // the pairing-failed toast. An ordinary unpair shows nothing.
                                if (isBonding == true) {
                                    Toast.makeText(MCSApplication.getInstance(), getString(R.string.adapter_pairing_unable_to_pair, device.getName()),
                                            Toast.LENGTH_SHORT).show();
                                }
                                isBonding = false;
                            }
                        }, 200);
                    default:
                        break;
                }
            }
        }
    };

    {
        // Logout receiver; created here but never registered.
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("userLogout".equals(intent.getAction())) {
                    for (Map.Entry<String, BluetoothGatt> entry : gattMap.entrySet()) {
                        BluetoothGatt value = entry.getValue();
                        if (value != null) {
                            value.disconnect();
                            value.close();
                            Log.log(Log.Level.INFO, TAG, "bluetoothGatt disconnect:" + value.getDevice().getAddress());
                            AppManager.getInstance(MCSApplication.getInstance())
                                    .post(new ReadyStateHolder(DeviceFactory.create(value.getDevice().getName())));
                        }
                    }
                    gattMap.clear();
                    DeviceManager.getInstance(MCSApplication.getInstance()).clearDevices();
                }
            }
        };
    }

    /**
     * Caches the BluetoothManager but fetches the adapter again on each call. Returns false when
     * either is unavailable. connect, read, write, notification setup and disconnect all fail
     * while bluetoothAdapter is null.
     */
    public boolean initialize() {
        if (bluetoothManager == null) {
            bluetoothManager = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE));
            if (bluetoothManager == null) {
                Log.log(Log.Level.ERROR, TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.log(Log.Level.ERROR, TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    @TargetApi(21)
    public boolean connect(final String address) {
        if (bluetoothAdapter == null || address == null) {
            Log.log(Log.Level.WARN, TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // While scanning, any stored gatt for this address is closed and removed. This forces the
        // new-connection path below instead of reuse.
        if (BleDeviceManager.getInstance().isScanning()) {
            if (gattMap.get(address) != null) {
                gattMap.remove(address).close();
            }
        }
        bluetoothGatt = gattMap.get(address);
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.log(Log.Level.WARN, TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // Reuse path: the same address as the last new connection and a stored gatt. The boolean
        // from gatt.connect() is returned as is.
        if (bluetoothDeviceAddress != null && address.equals(bluetoothDeviceAddress) && bluetoothGatt != null) {
            Log.log(Log.Level.WARN, TAG, "Trying to use an existing mBluetoothGatt for connection.");
            if (bluetoothGatt.connect()) {
                return true;
            } else {
                return false;
            }
        }
        // On API 21+ connectGatt runs later on the main thread. True here means an attempt was
        // queued; the outcome comes through onConnectionStateChange. autoConnect is false, so the
        // device is contacted directly.
        if (Build.VERSION.SDK_INT >= 21) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.log(Log.Level.ERROR, "bond status", device.getBondState() + "");
                    bluetoothGatt = device.connectGatt(MCSApplication.getInstance(), false, gattCallback);
                }
            });
        } else {
            bluetoothGatt = device.connectGatt(this, false, gattCallback);
        }

        Log.log(Log.Level.DEBUG, TAG, "Trying to create a new connection.");
        // Recorded before the posted connectGatt has run. A second connect for the same address
        // still opens a new gatt until the first one reaches gattMap.
        bluetoothDeviceAddress = address;
        return true;
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic, String address) {
        // False when no connection is stored for the address. True only means the read was queued;
        // the value arrives as ACTION_DATA_READ.
        if (bluetoothAdapter == null || gattMap.get(address) == null) {
            Log.log(Log.Level.WARN, TAG, "BluetoothAdapter not initialized");
            return false;
        }
        Log.log(Log.Level.ERROR, TAG, "readCharacteristic: " + characteristic.getUuid().toString());
        return gattMap.get(address).readCharacteristic(characteristic);
    }

    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, String address, boolean enabled) {
        if (bluetoothAdapter == null || gattMap.get(address) == null) {
            Log.log(Log.Level.WARN, TAG, "BluetoothAdapter not initialized");
            return false;
        }
        Log.log(Log.Level.ERROR, TAG, "setCharacteristicNotification: " + characteristic.getUuid());
        // If the characteristic has the descriptor named by GattUuids.descriptorUuid, that
        // descriptor is written first and its result comes through onDescriptorWrite. The returned
        // value is only the local setCharacteristicNotification result.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(GattUuids.descriptorUuid));
        BluetoothGatt gatt = gattMap.get(address);
        if (descriptor != null && gatt != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        boolean result = false;
        if (gatt != null) {
            result = gatt.setCharacteristicNotification(characteristic, enabled);
        }
        return result;
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, String address, byte[] value) {
        // Cleared before the connection check, so even a rejected write leaves it false until the
        // next notification.
        ProtocolState.responseReceived = false;
        BluetoothGatt gatt = gattMap.get(address);
        if (bluetoothAdapter == null || gatt == null) {
            Log.log(Log.Level.WARN, TAG, "BluetoothAdapter not initialized");
            return false;
        }
        // True means the write was queued. Completion reaches listeners through onWriteComplete.
        characteristic.setValue(value);
        return gatt.writeCharacteristic(characteristic);
    }

    @TargetApi(21)
    public boolean requestMtu(String address) {
        Log.log(Log.Level.ERROR, TAG, "requestMTU");
        if (gattMap.get(address) == null) {
            return false;
        } else {
            // Asks for 512 bytes. The size actually agreed arrives as ACTION_MTU_CHANGE.
            return gattMap.get(address).requestMtu(512);
        }
    }

    public List<BluetoothGattService> getSupportedGattServices(String address) {
        // The lookup uses a shallow copy of the map. A null result means no connection; any
        // exception from getServices is logged and also gives null.
        Map<String, BluetoothGatt> temp = (HashMap) gattMap.clone();
        if (temp.get(address) == null) {
            return null;
        } else {
            try {
                return temp.get(address).getServices();
            } catch (Exception e) {
                Log.log(Log.Level.ERROR, TAG, "get supported gatt service exception :" + e.getMessage());

                return null;
            }
        }
    }

    public BluetoothGattService getService(String address, UUID uuid) {
        if (gattMap.get(address) == null) {
            return null;
        }
        // Also null when the connection has no service with that UUID, for example before
        // discovery has finished.
        return gattMap.get(address).getService(uuid);
    }

    public void unregisterCallback(LeCallback callback) {
        Log.log(Log.Level.ERROR, TAG, "registerCallback");
        synchronized (this) {
            // Null or unknown listeners are ignored.
            if (callback != null && callbacks.contains(callback)) {
                Log.log(Log.Level.ERROR, TAG, "unregisterCallback");
                callbacks.remove(callback);
            }
        }
    }

    public void registerCallback(LeCallback callback) {
        Log.log(Log.Level.ERROR, TAG, "registerCallback");
        synchronized (this) {
            // Duplicates are ignored, so a listener is called once per event.
            if (callback != null && !callbacks.contains(callback)) {
                Log.log(Log.Level.ERROR, TAG, "registerCallback added");
                callbacks.add(callback);
            }
        }
    }

    /**
     * Disconnects, then closeGatt closes the stored gatt and removes its map entry. An empty
     * address does nothing.
     */
    public void disconnectAndClose(String address) {
        if (StringUtil.isEmpty(address)) {
            return;
        }

        disconnect(address);
        closeGatt(gattMap.get(address));
    }

    public void disconnect(String address) {
        if (StringUtil.isEmpty(address)) {
            return;
        }

        if (bluetoothAdapter == null || gattMap.get(address) == null) {
            Log.log(Log.Level.WARN, TAG, "BluetoothAdapter not initialized");
            return;
        }
        try {
            gattMap.get(address).disconnect();
        } catch (Exception e) {
            // If disconnect throws, this falls back to disconnecting and closing bluetoothGatt,
            // the handle from the most recent connect, rather than the map entry.
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            }
        }
    }

    public void discoverServices(String address) {
        Log.log(Log.Level.ERROR, TAG, "discoverServices");
        if (gattMap.get(address) == null) {
            return;
        }
        // Results arrive through onServicesDiscovered, as ACTION_GATT_SERVICES_DISCOVERED.
        gattMap.get(address).discoverServices();
    }

    public void bondDevice(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        Log.log(Log.Level.DEBUG, TAG, "Trying to bondDevice " + device.getAddress());
        // isBonding is set once createBond has been called. The receiver can then report a drop to
        // BOND_NONE as a failed pairing.
        device.createBond();
        isBonding = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.log(Log.Level.ERROR, TAG, "BluetoothLeService onCreate");
        // Keeps the service running in the foreground with a notification.
        SystemUtil.startForegroundNotification(this);
        IntentFilter intentFilter = new IntentFilter();
        // Four actions are registered, but bondStateReceiver acts only on
        // ACTION_BOND_STATE_CHANGED.
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        try {
            // A registration failure is swallowed and the service keeps running.
            this.registerReceiver(bondStateReceiver, intentFilter);
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        Log.log(Log.Level.ERROR, TAG, "BluetoothLeService onDestroy");
        super.onDestroy();
        // The LabelHolder is posted after the receiver is unregistered.
        unregisterReceiver(bondStateReceiver);
        // Every stored connection is disconnected and closed before the map is emptied.
        for (BluetoothGatt gatt : new ArrayList<>(gattMap.values())) {
            gatt.disconnect();
            gatt.close();
        }
        gattMap.clear();
        AppManager.getInstance(this)
                .post(new LabelHolder(getClass().getSimpleName()));
    }

    /**
     * Sends a characteristic event as a package-scoped broadcast and also hands the same Intent to
     * each LeCallback.onBroadcast.
     */
    private void broadcastCharacteristic(String action, final BluetoothGattCharacteristic characteristic, String address, String name) {
        Intent intent = new Intent(action);
        intent.putExtra("com.honeywell.his.ha.dc.lib.ble.DEVICE_ADDRESS", address);
        intent.putExtra("com.honeywell.his.ha.dc.lib.ble.DEVICE_NAME", name);

        final byte[] value = characteristic.getValue();
        if (value != null && value.length > 0) {
            intent.putExtra("com.honeywell.his.ha.dc.lib.ble.EXTRA_DATA", value);
        }
        intent.putExtra("com.honeywell.his.ha.dc.lib.ble.DATA_UUID", characteristic.getUuid().toString());
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        notifyCallbacks(intent);
    }

    /**
     * setPackage limits delivery to this app. The same Intent also goes to every LeCallback
     * through notifyCallbacks.
     */
    private void broadcastUpdate(final String intentAction, String address, String name) {
        Intent intent = new Intent(intentAction);
        intent.putExtra("com.honeywell.his.ha.dc.lib.ble.DEVICE_ADDRESS", address);
        intent.putExtra("com.honeywell.his.ha.dc.lib.ble.DEVICE_NAME", name);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        notifyCallbacks(intent);
    }

    private void notifyCallbacks(final Intent intent) {
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on callbackHandler's thread. The size is read on each pass.
                for (int i = 0; i < callbacks.size(); i++) {
                    callbacks.get(i).onBroadcast(intent);
                }
            }
        });
    }

    /**
     * When gattMap holds a gatt for the device's address, that stored instance is closed and
     * removed, even if it is not the argument. Otherwise the argument is closed. If close throws,
     * the error is logged and the entry stays in the map.
     */
    private void closeGatt(BluetoothGatt gatt) {
        if (gatt == null) {
            return;
        }
        BluetoothGatt tempBluetoothGatt = gattMap.get(gatt.getDevice().getAddress());
        if (tempBluetoothGatt == null) {
            gatt.close();
        } else {
            try {
                tempBluetoothGatt.close();
                gattMap.remove(tempBluetoothGatt.getDevice().getAddress());
            } catch (Exception e) {
                Log.log(Log.Level.ERROR, "BluetoothLeService", "close gatt Exception: " + e);
            }
        }
    }

    /**
     * Empty hook called from onServicesDiscovered on every result. Subclasses may override it.
     */
    public void onServicesReady() {
    }

    /**
     * @className: LocalBinder
     */
    public class LocalBinder extends Binder {
        /**
         * Gives a caller bound in the same process direct access to the service's public methods.
         */
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }
}
