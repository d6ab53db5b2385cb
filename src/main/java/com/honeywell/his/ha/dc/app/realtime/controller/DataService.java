/*
 * Runs as a sticky foreground Android service that keeps the current Bluetooth device connected
 * and routes its Bluetooth events to per-device controllers. onCreate caches the device maps and
 * lists from DeviceManager and registers this object on the event bus. onStartCommand registers a
 * discovery receiver, binds BluetoothLeService and starts a background connection loop the first
 * time. The loop scans for the current device, collecting sightings into scannedDevices from
 * either the LE scan callback or the classic discovery receiver, and asks DeviceManager to connect
 * once the device has been seen. Events from BluetoothLeService arrive through bleCallback, which
 * resolves the address to a known or newly built device and then records a pairing, tears down an
 * unpaired or disconnected device, or forwards the event to the matching DeviceConnector.
 */
package com.honeywell.his.ha.dc.app.realtime.controller;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.honeywell.his.ha.dc.ActivityTracker;
import com.honeywell.his.ha.dc.StrongService;
import com.honeywell.his.ha.dc.app.bletool.BleDeviceManager;
import com.honeywell.his.ha.dc.app.devicelist.controller.DeviceListActivity;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.ProcessUtil;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.util.SystemUtil;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.core.device.DeviceFactory;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceReadyEvent;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceListChangedEvent;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.c.d.device.SensorSessionHandler;
import com.honeywell.his.ha.dc.device.paired.PairedDevice;
import com.honeywell.his.ha.dc.c.event.LabelHolder;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.data.store.AppPreferences;
import com.honeywell.his.ha.dc.data.store.UserPreferences;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.BluetoothServiceManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.database.PairedDeviceDao;
import com.honeywell.his.ha.dc.lib.ble.LeCallback;
import com.honeywell.his.ha.dc.lib.ble.BluetoothLeService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataService extends Service {
    private static final String logTag = DataService.class.getSimpleName();
    private FoundDeviceReceiver foundReceiver;
    private DeviceManager deviceManager;
    /**
     * Keyed the same way as deviceHandlers: bleCallback finds a device here by address and reuses
     * that entry's key to fetch the controller for it.
     */
    private HashMap<String, BaseDevice> knownDevices;
    private List<BaseDevice> devices;
    private List<BaseDevice> unpairedDevices;
    /**
     * Static and private; set to true only by startConnectionThread, and nothing in this class
     * sets it back to false, so every later caller that checks it skips starting another loop
     * thread.
     */
    private static boolean connectionStarted;
    private HashMap<String, DeviceConnector> deviceHandlers;
    /**
     * Process name checked by startGuardService; GuardService is started only when no process with
     * this name is running.
     */
    private static String processName = "com.honeywell.his.ha.dc:service2";
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner leScanner;
    private ScanCallback scanCallback;
    private BluetoothLeService leService;
    private BluetoothServiceManager bluetoothServiceManager;
    /**
     * Copied from bluetoothServiceManager.isServiceConnected() after each bind and cleared on
     * disconnect; the connection loop connects only while this is true.
     */
    private boolean bleServiceConnected = false;
    /**
     * Handler on the main looper; bleCallback removes any pending reconnectTask from its queue
     * when the current device reports GATT connected.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Clears the selected address and disconnects every device known to DeviceManager.
     */
    Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            deviceManager.selectAddress(null);
            deviceManager.disconnectAll();
        }
    };

    /**
     * Binder handed out by onBind; startPeerService starts GuardService and stopPeerService stops
     * it. startGuardService also calls it directly in this process.
     */
    private StrongService.Stub serviceCallback = new StrongService.Stub() {
        @Override
        public void basicTypes(int heartRate, long heartBeatInterval, boolean sensorContactDetected, float battery, double temperature, String subjectName) throws RemoteException {

        }

        @Override
        public void stopPeerService() throws RemoteException {
            Intent guardService = new Intent(getBaseContext(), GuardService.class);
            getBaseContext().stopService(guardService);
        }

        @Override
        public void startPeerService() throws RemoteException {
            SystemUtil.startServiceCompat(getBaseContext(), GuardService.class);
        }
    };

    /**
     * Connection to BluetoothLeService, opened by bindBleService and closed in onDestroy.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
            // The cast works only for the in-process LocalBinder that BluetoothLeService returns.
            leService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            // A failed callback registration is only logged; binding continues so
            // BluetoothServiceManager still gets the binder.
            try {
                Log.log(Log.LogLevel.ERROR, logTag, "registerCallback start");
                leService.registerCallback(bleCallback);
            }catch (Exception e){
                Log.log(Log.LogLevel.ERROR, logTag, "registerCallback catch Exception");
            }
            // BluetoothServiceManager receives the same binder, and its connection state, not the
            // bind itself, decides bleServiceConnected.
            bluetoothServiceManager.bindBleService(iBinder);
            if(!bluetoothServiceManager.isServiceConnected()){
                bleServiceConnected = false;
            } else {
                bleServiceConnected = true;
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
            // All three references are dropped so the loop stops connecting and onDestroy skips
            // unregisterCallback until the service is bound again.
            bluetoothServiceManager.clearBleService();
            bleServiceConnected = false;
            leService = null;
        }
    };

    /**
     * Address to device for the current scan round; written by the LE scan callback and by
     * FoundDeviceReceiver, and cleared and read by the connection thread.
     */
    private HashMap<String, BluetoothDevice> scannedDevices = new HashMap<>();

    /**
     * BIND_AUTO_CREATE creates BluetoothLeService if it is not running; called from onStartCommand
     * and again whenever the bus reports that BluetoothLeService closed.
     */
    private void bindBleService() {
        Intent bleIntent = new Intent(this, BluetoothLeService.class);
        bindService(bleIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Null is ignored; otherwise the device is passed to deviceManager.connectBle.
     */
    private void connectDevice(BaseDevice device) {
        if (device == null) {
            return;
        }
        deviceManager.connectBle(device);
    }

    /**
     * Returns DeviceManager's result; the unpair path refreshes the device list when this is
     * false.
     */
    private boolean disconnectDevice(BaseDevice device) {
        return deviceManager.disconnectDevice(device);
    }

    /**
     * Called only on Lollipop and later, where the LE scanner API exists; getBluetoothLeScanner
     * can return null while Bluetooth is off, so scanForDevices fetches it again when needed.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initScanner() {
        leScanner = bluetoothAdapter.getBluetoothLeScanner();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                // Only names accepted by DeviceType are kept; a later sighting of the same address
                // replaces the earlier entry.
                if (!DeviceType.isValidDevice(device.getName())) {
                    return;
                }

                scannedDevices.put(device.getAddress(), device);
            }
        };
    }

    /**
     * Classic discovery path, used by scanForDevices before Lollipop; registered for ACTION_FOUND
     * in onStartCommand and unregistered in onDestroy.
     */
    private class FoundDeviceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (!DeviceType.isValidDevice(device.getName())) {
                    return;
                }
                scannedDevices.put(device.getAddress(), device);
            }
        }
    }

    /**
     * Calls the stub directly in this process rather than through a binder; the RemoteException it
     * declares is ignored.
     */
    private void startGuardService() {
        if (!ProcessUtil.isProcessRunning(this, processName)) {
            try {
                serviceCallback.startPeerService();
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Bus subscriber; rebinds only when the closed service's label equals BluetoothLeService's
     * simple class name.
     */
    @com.squareup.otto.Subscribe
    public void onServiceCloseEventReceive(LabelHolder event) {
        Log.log(Log.LogLevel.ERROR, logTag, "收到 ServiceCloseEvent: " + event.getValue());
        if (event != null && BluetoothLeService.class.getSimpleName().equals(event.getValue())) {
            bindBleService();
        }
    }

    /**
     * bluetoothAdapter must be set before initScanner reads it, and the DeviceManager collections
     * fetched here are the ones bleCallback and the connection loop use later.
     */
    @Override
    public void onCreate() {
        Log.log(Log.LogLevel.ERROR, getClass().getSimpleName(), "Dataservice onCreate开始");
        startGuardService();
        bluetoothServiceManager = BluetoothServiceManager.getInstance(this);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initScanner();
        }
        deviceManager = DeviceManager.getInstance(this);
        deviceHandlers = deviceManager.getControllers();
        knownDevices = deviceManager.getDevicesByModel();
        devices = deviceManager.getDevices();
        unpairedDevices = deviceManager.getUnpairedDevices();
        Log.log(Log.LogLevel.ERROR, getClass().getSimpleName(), "Dataservice onCreate registerBus开始");
        // Registers this object for its @Subscribe methods, onServiceCloseEventReceive and
        // onBLEDisconnectedReceived.
        AppManager.getInstance(this).registerQuietly(this);
        SystemUtil.startForegroundNotification(this);
        Log.log(Log.LogLevel.ERROR, getClass().getSimpleName(), "Dataservice onCreate registerBus结束");
        Log.log(Log.LogLevel.ERROR, getClass().getSimpleName(), "Dataservice onCreate逻辑结束");
    }

    /**
     * Every trim level, whatever its value, triggers the GuardService check.
     */
    @Override
    public void onTrimMemory(final int level) {
        startGuardService();
    }

    /**
     * Bound clients get the stub that starts or stops GuardService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return serviceCallback;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.log(Log.LogLevel.ERROR, getClass().getSimpleName(), "Dataservice onStartCommand开始");
        Log.log(Log.LogLevel.ERROR, "test", "DataService onStartCommand registerCallback  ====" + bleCallback);
        // A new FoundDeviceReceiver is created and registered on every start command, and
        // foundReceiver keeps the latest one.
        foundReceiver = new FoundDeviceReceiver();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(foundReceiver, filter);
        deviceManager = DeviceManager.getInstance(this);
        deviceManager.refreshDevices();
        UserPreferences.getInstance(this);
        AppPreferences.getInstance(this);
        // Binds BluetoothLeService on each start command as well as on the bus close event.
        bindBleService();
        if (!connectionStarted) {
            startConnectionThread();
        }
        Log.log(Log.LogLevel.ERROR, getClass().getSimpleName(), "Dataservice onStartCommand逻辑结束");
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    // Endless loop: scans for the current device while it is not connected and connects when found.
    private void startConnectionThread() {
        connectionStarted = true;
        Log.log(Log.LogLevel.DEBUG, logTag, "startConnection");
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // While BleDeviceManager is scanning, the loop does not touch the devices and
                    // checks again immediately.
                    if (BleDeviceManager.getInstance().isScanning()) {
                        continue;
                    }
                    try {
                        BaseDevice device = deviceManager.getCurrentDevice();
                        if (device == null || deviceManager.isAddressConnected(device.getAddress())) {
                            Thread.sleep(5000);
                            continue;
                        }
                        // Blocks this thread for about 14 s when the adapter is on and about 1 s
                        // when it is off.
                        scanForDevices();
                        if (bleServiceConnected) {
                            // Connection happens only when the current device's address turned up
                            // in this round's results.
                            BluetoothDevice scannedDevice = scannedDevices.get(device.getAddress());
                            if (scannedDevice != null) {
                                connectDevice(device);
                                Thread.sleep(10000);
                                continue;
                            }
                        }

                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }

    /**
     * With the adapter on: a low-latency LE scan, or classic discovery before Lollipop, runs for
     * 12 s, is stopped, then a 2 s pause follows, so one call takes about 14 s; with the adapter
     * off it just waits 1 s. Exceptions are swallowed.
     */
    private void scanForDevices() {
        try {
            // Cleared first so a sighting from an earlier round cannot trigger a connection.
            scannedDevices.clear();
            if (bluetoothAdapter.isEnabled()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // No filters are passed to startScan, so every advertiser is reported and the
                    // name check in scanCallback does the filtering.
                    ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                    // Fetched again because initScanner may have got null while Bluetooth was off.
                    if (leScanner == null) {
                        leScanner = bluetoothAdapter.getBluetoothLeScanner();
                    }
                    // Enabled is checked again because the adapter can be switched off between the
                    // outer check and here.
                    if (bluetoothAdapter.isEnabled() && leScanner != null) {
                        leScanner.startScan(null, scanSettings, scanCallback);
                    }
                } else {
                    // Results arrive through FoundDeviceReceiver instead of scanCallback.
                    bluetoothAdapter.startDiscovery();
                }
                Thread.sleep(12000);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Stop is skipped when the adapter is off or no scanner was obtained.
                    if (bluetoothAdapter.isEnabled() && leScanner != null) {
                        leScanner.stopScan(scanCallback);
                    }
                } else {
                    bluetoothAdapter.cancelDiscovery();
                }
                Thread.sleep(2000);
            } else {
                Thread.sleep(1000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * ReadyStateHolder is posted by the GATT-disconnected handling below; the loop is started only
     * if it has not been started yet.
     */
    @com.squareup.otto.Subscribe
    public void onBLEDisconnectedReceived(ReadyStateHolder event) {
        if (!connectionStarted) {
            startConnectionThread();
        }
    }

    /**
     * Receives events from BluetoothLeService; all three methods ignore events while
     * BleDeviceManager is scanning.
     */
    protected LeCallback bleCallback = new LeCallback() {
        @Override
        public void onBroadcast(final Intent intent) {
            if (BleDeviceManager.getInstance().isScanning()) {
                return;
            }
            String action = intent.getAction();
            BaseDevice bluetoothDevice = null;
            String deviceKey = null;
            String address = intent.getStringExtra("com.honeywell.his.ha.dc.lib.ble.DEVICE_ADDRESS");
            String deviceName = intent.getStringExtra("com.honeywell.his.ha.dc.lib.ble.DEVICE_NAME");
            // Events without an address are dropped before any lookup.
            if (address == null) return;
            // Linear search by address; the first match supplies both the device and its key.
            for (Map.Entry<String, BaseDevice> entry : knownDevices.entrySet()) {
                BaseDevice knownDevice = entry.getValue();
                if (address.equals(knownDevice.getAddress())) {
                    bluetoothDevice = knownDevice;
                    deviceKey = entry.getKey();
                    break;
                }
            }
            // An unknown address with a name DeviceType accepts gets a fresh device from
            // DeviceFactory; it has no entry in knownDevices, so deviceKey stays null for the
            // controller lookups below.
            if (bluetoothDevice == null && !StringUtil.isEmpty(deviceName) && DeviceType.isValidDevice(deviceName)) {
                bluetoothDevice = DeviceFactory.create(deviceName);
                bluetoothDevice.setAddress(address);
            }
            // Neither known nor recognisable by name, so the event is ignored.
            if (bluetoothDevice == null) {
                return;
            }
            if ("com.honeywell.his.ha.dc.lib.ble.ACTION_DEVICE_PAIRED".equals(action)) {
                // The pairing is saved and announced here only when DeviceListActivity is not
                // tracked as open.
                if (!ActivityTracker.hasActivity(DeviceListActivity.class.getName())) {
                    // The paired record stores address, advertised name and the signed-in user's
                    // name.
                    PairedDevice pairedDevice = new PairedDevice(address, deviceName, AppManager.getInstance(DataService.this).getAuthManager().getUserName());
                    new PairedDeviceDao(DataService.this).save(pairedDevice);
                    DeviceManager.getInstance(DataService.this).refreshDevices();
                    AppManager.getInstance(DataService.this).post(new DeviceReadyEvent(bluetoothDevice, true));
                }
                if (!connectionStarted) {
                    startConnectionThread();
                }
            } else if ("com.honeywell.his.ha.dc.lib.ble.ACTION_DEVICE_UNPAIR".equals(action)) {
                PairedDeviceDao deviceDao = new PairedDeviceDao(DataService.this);
                deviceDao.deleteByAddress(address);
                AppManager.getInstance(DataService.this).post(new DeviceListChangedEvent());
                // A false result from disconnectDevice makes DeviceManager reload its device list.
                if (!disconnectDevice(bluetoothDevice)) {
                    deviceManager.refreshDevices();
                }
                // Controller and connection entries for the address are removed before listeners
                // are told the device is no longer ready.
                deviceManager.removeBleController(bluetoothDevice.getAddress());
                deviceManager.removeConnection(bluetoothDevice.getAddress());
                AppManager.getInstance(DataService.this).post(new DeviceReadyEvent(bluetoothDevice, false));
                // Looked up by the key found in knownDevices; the session is stopped, and a
                // SensorSessionHandler also has its session reset.
                DeviceConnector deviceController = deviceHandlers.get(deviceKey);
                if (deviceController != null) {
                    deviceController.stopSession();
                    if (deviceController instanceof SensorSessionHandler) {
                        ((SensorSessionHandler) deviceController).resetSession();
                    }
                }
            } else if ("com.honeywell.his.ha.dc.lib.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
                // Same session teardown as unpair, after which the device is marked disconnected
                // and a ReadyStateHolder is posted, which onBLEDisconnectedReceived handles.
                DeviceConnector deviceController = deviceHandlers.get(deviceKey);
                if (deviceController != null) {
                    deviceController.stopSession();
                    if (deviceController instanceof SensorSessionHandler) {
                        ((SensorSessionHandler) deviceController).resetSession();
                    }
                }
                bluetoothDevice.setDeviceConnected(false);
                disconnectDevice(bluetoothDevice);
                AppManager.getInstance(DataService.this).post(new ReadyStateHolder(bluetoothDevice));
            }
            else {
                // A connect event for the current device cancels any pending reconnectTask; events
                // for other devices leave it queued.
                if ("com.honeywell.his.ha.dc.lib.ble.ACTION_GATT_CONNECTED".equals(action)
                        && deviceManager.getCurrentDevice() != null
                        && address.equals(deviceManager.getCurrentDevice().getAddress())) {
                    mainHandler.removeCallbacks(reconnectTask);
                    StringUtil.isEmpty(deviceManager.getPassword(address));
                }
                DeviceConnector deviceController = deviceHandlers.get(deviceKey);
                // Forwarded only when the controller under this key belongs to the same address;
                // otherwise the event is logged and dropped.
                if (deviceController != null && deviceController.getDevice().getAddress().equals(bluetoothDevice.getAddress())) {
                    deviceController.sendIntent(intent, action);
                } else {
                    Log.log(Log.LogLevel.ERROR, logTag, "bluetoothDevice " + bluetoothDevice.getModelName() + " is invalid device");
                }
            }
        }

        // Uses the key supplied by the caller rather than an address search, and hands the raw
        // bytes to the controller only when its device address matches.
        @Override
        public void onDataChanged(final String label, final byte[] bytes, String deviceAddress, String key) {
            if (BleDeviceManager.getInstance().isScanning()) {
                return;
            }
            DeviceConnector deviceController = deviceHandlers.get(key);
            if (deviceController != null && deviceController.getDevice().getAddress().equals(deviceAddress)) {
                deviceController.receiveBytes(bytes);
            } else {
                Log.log(Log.LogLevel.ERROR, logTag, "bluetoothDevice " + deviceAddress + " is invalid device");
            }
        }

        // A completed write starts the session of the matching controller, with the same key and
        // address check as onDataChanged.
        @Override
        public void onWriteComplete(final String label, String deviceAddress, String key) {
            if (BleDeviceManager.getInstance().isScanning()) {
                return;
            }
            DeviceConnector deviceController = deviceHandlers.get(key);
            if (deviceController != null && deviceController.getDevice().getAddress().equals(deviceAddress)) {
                deviceController.startSession();
            } else {
                Log.log(Log.LogLevel.ERROR, logTag, "bluetoothDevice " + deviceAddress + " is invalid device");
            }
        }
    };


    /**
     * Same dispatch as bleCallback, except it has no scanning check, saves pairings even while
     * DeviceListActivity is open, does not stop controller sessions on unpair and does not cancel
     * reconnectTask.
     */
    private BroadcastReceiver deviceEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BaseDevice bluetoothDevice = null;
            String deviceKey = null;
            String address = intent.getStringExtra("com.honeywell.his.ha.dc.lib.ble.DEVICE_ADDRESS");
            String deviceName = intent.getStringExtra("com.honeywell.his.ha.dc.lib.ble.DEVICE_NAME");
            if (address == null) return;
            for (Map.Entry<String, BaseDevice> entry : knownDevices.entrySet()) {
                BaseDevice knownDevice = entry.getValue();
                if (address.equals(knownDevice.getAddress())) {
                    bluetoothDevice = knownDevice;
                    deviceKey = entry.getKey();
                    break;
                }
            }
            // Same fallback as in bleCallback: a device built from the name, with deviceKey left
            // null.
            if (bluetoothDevice == null && !StringUtil.isEmpty(deviceName) && DeviceType.isValidDevice(deviceName)) {
                bluetoothDevice = DeviceFactory.create(deviceName);
                bluetoothDevice.setAddress(address);
            }
            if (bluetoothDevice == null) {
                return;
            }

            if ("com.honeywell.his.ha.dc.lib.ble.ACTION_DEVICE_PAIRED".equals(action)) {
                PairedDevice pairedDevice = new PairedDevice(address, deviceName, AppManager.getInstance(DataService.this).getAuthManager().getUserName());
                new PairedDeviceDao(DataService.this).save(pairedDevice);
                DeviceManager.getInstance(DataService.this).refreshDevices();
                AppManager.getInstance(DataService.this).post(new DeviceReadyEvent(bluetoothDevice, true));
                if (!connectionStarted) {
                    startConnectionThread();
                }
            } else if ("com.honeywell.his.ha.dc.lib.ble.ACTION_DEVICE_UNPAIR".equals(action)) {
                PairedDeviceDao deviceDao = new PairedDeviceDao(DataService.this);
                deviceDao.deleteByAddress(address);
                AppManager.getInstance(DataService.this).post(new DeviceListChangedEvent());
                if (!disconnectDevice(bluetoothDevice)) {
                    deviceManager.refreshDevices();
                }
                deviceManager.removeBleController(bluetoothDevice.getAddress());
                deviceManager.removeConnection(bluetoothDevice.getAddress());
                AppManager.getInstance(DataService.this).post(new DeviceReadyEvent(bluetoothDevice, false));
            } else if ("com.honeywell.his.ha.dc.lib.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
                DeviceConnector deviceController = deviceHandlers.get(deviceKey);
                if (deviceController != null) {
                    deviceController.stopSession();
                    if (deviceController instanceof SensorSessionHandler) {
                        ((SensorSessionHandler) deviceController).resetSession();
                    }
                }
                bluetoothDevice.setDeviceConnected(false);
                disconnectDevice(bluetoothDevice);
                AppManager.getInstance(DataService.this).post(new ReadyStateHolder(bluetoothDevice));
            } else {
                DeviceConnector deviceController = deviceHandlers.get(deviceKey);
                if (deviceController != null && deviceController.getDevice().getAddress().equals(bluetoothDevice.getAddress())) {
                    deviceController.sendIntent(intent, action);
                } else {
                    Log.log(Log.LogLevel.ERROR, logTag, "bluetoothDevice " + bluetoothDevice.getModelName() + " is invalid device");
                }
            }
        }
    };

    /**
     * Tear-down order: LE callback first, then a bus announcement, then the discovery receiver,
     * then the bus registration, and the service is unbound last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.log(Log.LogLevel.ERROR, "test", "DataService onDestroy  ====");
        if (leService != null) {
            leService.unregisterCallback(bleCallback);
        }
        // Announces this service's closing on the bus with its simple class name, the same kind of
        // event onServiceCloseEventReceive reacts to when the name is BluetoothLeService's.
        AppManager.getInstance(this).post(new LabelHolder(getClass().getSimpleName()));
        Log.log(Log.LogLevel.ERROR, getClass().getSimpleName(), "Dataservice onDestroy开始");
        // Only the receiver held in foundReceiver is unregistered here.
        if (foundReceiver != null) {
            unregisterReceiver(foundReceiver);
        }
        Log.log(Log.LogLevel.ERROR, getClass().getSimpleName(), "Dataservice onDestroy unregisterBus开始");
        AppManager.getInstance(this).unregister(this);
        Log.log(Log.LogLevel.ERROR, getClass().getSimpleName(), "Dataservice onDestroy unregisterBus结束");
        Log.log(Log.LogLevel.ERROR, getClass().getSimpleName(), "Dataservice onDestroy逻辑结束");
        unbindService(serviceConnection);
    }
}
