/*
 * Keeps the Bluetooth tool's shared device state: the devices found in the current scan, the
 * paired and connected devices, the device the user selected, and a set of paired addresses saved
 * in shared preferences. init must run before any other method, because it creates the lists,
 * loads the saved addresses and any device that is already connected, then registers the broadcast
 * receivers and the service callback. startScan feeds addScannedDevice through either the LE scan
 * callback or the classic ACTION_FOUND receivers, and each new named device is reported to the
 * BleStateListener. Later broadcasts from the BLE service move the selected device between lists
 * as it pairs, connects, disconnects or unpairs. reconnectPairedDevices removes the receivers and
 * keeps only the last connected device among the saved addresses.
 */
package com.honeywell.his.ha.dc.app.bletool;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceHolder;
import com.honeywell.his.ha.dc.c.d.n.event.ReadyDevice;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.BluetoothServiceManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.lib.ble.LeCallback;
import com.honeywell.his.ha.dc.lib.ble.BluetoothLeService;
import com.honeywell.his.ha.dc.ota3.OtaFirmwareManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BleDeviceManager {

    /**
     * Created on the first getInstance call and then shared by all callers.
     */
    private static BleDeviceManager instance;

    private Context context;
    /**
     * Devices seen in the current scan, filled by addScannedDevice and cleared by startScan; an
     * entry moves to pairedDevices when a paired broadcast arrives for it.
     */
    private ArrayList<BleToolDevice> foundDevices;
    private ArrayList<BleToolDevice> pairedDevices;
    /**
     * Devices with a live GATT link, first seeded by loadLastConnectedDevice; the same object can
     * also sit in pairedDevices or foundDevices, so isAnyDeviceConnected checks all three lists.
     */
    private ArrayList<BleToolDevice> connectedDevices;

    private BluetoothServiceManager bluetoothServiceManager;
    private OtaFirmwareManager moduleManager;
    private BleConnectionManager connectionManager;
    private BluetoothLeService bleService;

    /**
     * The user selects in the device list device.
     */
    private BleToolDevice selectedDevice;

    /**
     * The device that was already connected when the list was loaded
     */
    private BleToolDevice lastConnectedDevice;
    /**
     * The Bluetooth device matching the selected device
     */
    private BluetoothDevice pendingBluetoothDevice;
    /**
     * Platform objects kept in step with foundDevices, since addScannedDevice adds to both lists
     * together; lookups by address here supply the object needed for bonding and connecting.
     */
    private ArrayList<BluetoothDevice> foundBluetoothDevices;

    public BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner leScanner;
    private ScanCallback leScanCallback;
    private ScanReceiver scanReceiver;

    private BleStateListener stateListener;
    private Handler handler = new Handler();
    /**
     * Lets reconnectPairedDevices unregister only when registration happened, since unregistering
     * a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean receiversRegistered;
    /**
     * Changed only through setScanning, and gates every service broadcast handled below.
     */
    private boolean scanning;
    /**
     * Gates ScanReceiver; set true by registerReceivers and startScan, false by stopScan.
     */
    private boolean discovering;

    /**
     * Mirrors the "Paired_DeviceList" preference; every change is written back through
     * savePairedAddresses.
     */
    private Set<String> pairedAddresses = new HashSet<>();

    /**
     * Registered with the BLE service by registerServiceCallback; each event is applied to
     * selectedDevice, and the intent's address is used only to connect after pairing.
     */
    public LeCallback serviceCallback =
            new LeCallback() {

    @Override
    public void onBroadcast(Intent intent) {

        if (!scanning) {
            return;
        }

        final String action = intent.getAction();

        final String address =
                intent.getStringExtra("com.honeywell.his.ha.dc.lib.ble.DEVICE_ADDRESS");
        final String deviceName =
                intent.getStringExtra("com.honeywell.his.ha.dc.lib.ble.DEVICE_NAME");

        // The name and address extras are both required, and so is a selection, because every
        // branch below reads or changes selectedDevice.
        if (address == null || deviceName == null || selectedDevice == null) {
            return;
        }

        if ("com.honeywell.his.ha.dc.lib.ble.ACTION_DEVICE_PAIRED".equals(action)) {
            // Connects only on the first paired event for this device, so a repeated paired
            // broadcast does not send a second connect.
            if (!selectedDevice.isPaired()) {
                bluetoothServiceManager.connectAddress(address);
            }
            selectedDevice.setPaired(true);

            // If the selected device is missing from the scan results, the lookup gives null and
            // containsDevice returns false, so the device is appended to pairedDevices again.
            BluetoothDevice thisBluetoothDevice = findSelectedBluetoothDevice();
            if (!containsDevice(thisBluetoothDevice, pairedDevices)) {
                pairedDevices.add(selectedDevice);
                foundDevices.remove(selectedDevice);
            }

            // Writes the preferences only when the set actually changes, so a repeated pairing
            // skips the commit.
            if (!pairedAddresses.contains(selectedDevice.getAddress())) {
                pairedAddresses.add(selectedDevice.getAddress());
                savePairedAddresses(pairedAddresses);
            }
        } else if ("com.honeywell.his.ha.dc.lib.ble.ACTION_DEVICE_UNPAIR".equals(action)) {
            // Only the flags and the saved address change here; the device stays in whichever
            // lists hold it.
            selectedDevice.setPaired(false);
            selectedDevice.setConnect(false);
            stateListener.onDeviceUnpaired(selectedDevice);
            if (pairedAddresses.contains(selectedDevice.getAddress())) {
                pairedAddresses.remove(selectedDevice.getAddress());
                savePairedAddresses(pairedAddresses);
            }
        } else if ("com.honeywell.his.ha.dc.lib.ble.ACTION_GATT_DISCONNECTED"
                .equals(action)) {

            // The device is removed from connectedDevices only if it is flagged as connected,
            // while the event post and listener call below happen in every case.
            if (selectedDevice.isConnect()) {
                connectedDevices.remove(selectedDevice);
                selectedDevice.setConnect(false);
            }
            AppManager.getInstance(MCSApplication.getInstance()).
                    post(new DeviceHolder(selectedDevice));
            stateListener.onDeviceDisconnected(selectedDevice);

        } else if ("com.honeywell.his.ha.dc.lib.ble.ACTION_GATT_CONNECTED".equals(
                action)) {
            BluetoothDevice thisDevice = findSelectedBluetoothDevice();
            // Deduplicated by address, so a second connected broadcast does not add the device
            // twice.
            if (!containsDevice(thisDevice, connectedDevices)) {
                connectedDevices.add(selectedDevice);
            }
            selectedDevice.setConnect(true);
            stateListener.onDeviceConnected(selectedDevice);
            // Hands the live link to the connection manager; on a data update it posts ReadyDevice
            // for whatever selectedDevice holds at that moment, not the callback's device
            // argument.
            connectionManager.attach(selectedDevice, bleService,
             new BleConnectionManager.ConnectionListener() {
             @Override
             public void onConnected(BleToolDevice device) {
             stateListener.onDeviceConnected(device);
             }
             @Override
             public void onDataUpdated(BleToolDevice device) {
             AppManager.getInstance(MCSApplication.getInstance()).
             post(new ReadyDevice(selectedDevice));
             }
             });

            // The connection manager also receives the connected broadcast after the attach, and
            // it receives every action not handled above.
            connectionManager.handleBroadcast(intent, action);
        } else {
            connectionManager.handleBroadcast(intent, action);
        }
    }

    // Characteristic data and write results are not handled by this manager.
    @Override
    public void onDataChanged(String uuid, byte[] value,
                  String address, String deviceName) {
    }

    @Override
    public void onWriteComplete(String uuid, String address, String deviceName) {
    }
};

/**
 * Posted by startScan to end the scan 12 seconds after it begins.
 */
Runnable stopScanRunnable = new Runnable() {
    @Override
    public void run() {
        stopScan();
    }
};
/**
 * Runs 500 ms into startScan, after the lists were cleared, and announces each already connected
 * device again so it reappears; selectedDevice is left as the last device in the loop.
 */
Runnable loadPairedRunnable = new Runnable() {
    @Override
    public void run() {
        for (BleToolDevice device : connectedDevices) {
            selectedDevice = device;
            stateListener.onDeviceFound(device);
            pairedDevices.add(device);
        }
    }
};


private void loadPairedAddresses() {
    SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
    // Copied into a new HashSet so that the later add and remove calls work on this manager's own
    // set and not on the instance the preferences returned.
    pairedAddresses = new HashSet<>(prefs.getStringSet("Paired_DeviceList", new HashSet<String>()));
}

/**
 * Searches pairedDevices first, so an address present in both lists returns the paired entry;
 * returns null if no list holds the address.
 */
private BleToolDevice findDeviceByAddress(String address) {
    for (BleToolDevice device : pairedDevices) {
        if (device.getAddress().equals(address)) {

            return device;
        }
    }
    for (BleToolDevice device : foundDevices) {
        if (device.getAddress().equals(address)) {
            return device;
        }
    }
    return null;
}


/**
 * Requires selectedDevice to be non-null, and returns null when that address was not seen in the
 * current scan.
 */
private BluetoothDevice findSelectedBluetoothDevice() {
    for (BluetoothDevice device : foundBluetoothDevices) {
        if (device.getAddress().equals(selectedDevice.getAddress())) {
            return device;
        }
    }
    return null;
}

/**
 * The scanner may be null while Bluetooth is off, which is why startScan fetches it again before
 * scanning.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
private void initLeScanner() {
    leScanner = bluetoothAdapter.getBluetoothLeScanner();
    leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            int rssi = result.getRssi();
            Log.log(Log.LogLevel.DEBUG, "scan Device", device.getAddress() + "getName ===   " + device.getName() + "BondState ===  " + device.getBondState());
            addScannedDevice(device, rssi);
        }
    };
}

/**
 * A null device is ignored, which covers lookups that found nothing.
 */
private void removeBond(BluetoothDevice thisDevice) {
    if (thisDevice == null) {
        return;
    }

    String methodName = "removeBond";

    // removeBond is not public API, so it is called by reflection
    try {
        // Any failure in the reflective lookup or call is swallowed, so the bond may still exist
        // afterwards.
        Class btDeviceInstance =
                Class.forName(BluetoothDevice.class.getCanonicalName());
        Method removeBondMethod = btDeviceInstance.getMethod(methodName);
        removeBondMethod.invoke(thisDevice);

    } catch (Throwable e) {
    }
}

private void savePairedAddresses(Set<String> pairedAddresses) {
    SharedPreferences.Editor pair = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
    pair.putStringSet("Paired_DeviceList", pairedAddresses);
    // commit writes synchronously before returning.
    pair.commit();
}

/**
 * Receives classic discovery results, but only while discovering is true.
 */
private class ScanReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (!discovering) {
            return;
        }
        if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {

            BluetoothDevice thisBluetoothDevice = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            Bundle b = intent.getExtras();
            // A missing RSSI extra reads as 0 from Bundle.getShort.
            short rssi = b.getShort(BluetoothDevice.EXTRA_RSSI);

            Log.log(Log.LogLevel.VERBOSE, "scanned device",
                    "name: "
                            + thisBluetoothDevice.getName()
                            + ", address: "
                            + thisBluetoothDevice.getAddress());
            addScannedDevice(thisBluetoothDevice, rssi);
        }
    }
}



private BroadcastReceiver unpairReceiver = new BroadcastReceiver() {
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("COM.CLICK.UNPAIRBLETOOL")) {
            Bundle bundle = intent.getExtras();
            boolean flag = bundle.getBoolean("jump to another");
        }

    }
};
/**
 * A second receiver for ACTION_FOUND with no discovering check, so classic results can reach
 * addScannedDevice twice; the address check there drops the repeat.
 */
private BroadcastReceiver pairedReceiver = new BroadcastReceiver() {
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle b = intent.getExtras();
        short rssi = b.getShort(BluetoothDevice.EXTRA_RSSI);
        if (action.equals(BluetoothDevice.ACTION_FOUND)) {
            BluetoothDevice device =
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            addScannedDevice(device, rssi);
        }
    }
};

private BroadcastReceiver unpairClickReceiver = new BroadcastReceiver() {
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("CLICK_UNPAIRED")) {
            Bundle b = intent.getExtras();
            boolean isClickToUnpair = b.getBoolean("isClickToUnpair");
        }
    }
};
private final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int bondstate = device.getBondState();
        }
    }
};


/**
 * The instance is usable only after init(Context) has been called on it.
 */
public static BleDeviceManager getInstance() {
    if (instance == null) {
        instance = new BleDeviceManager();
    }
    return instance;
}

/**
 * The receivers are registered first and the LE scanner is prepared afterwards; discovering is set
 * true so classic results are accepted at once.
 */
private void registerReceivers() {
    IntentFilter pair_intent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
    IntentFilter clickIntent = new IntentFilter("CLICK_UNPAIRED");
    IntentFilter unpair_intent = new IntentFilter("COM.CLICK.UNPAIRBLETOOL");
    IntentFilter btIntent = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

    context.registerReceiver(bondStateReceiver, btIntent);
    context.registerReceiver(unpairReceiver, unpair_intent);
    context.registerReceiver(pairedReceiver, pair_intent);
    context.registerReceiver(unpairClickReceiver, clickIntent);

    initLeScanner();
    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
    scanReceiver = new ScanReceiver();
    context.registerReceiver(scanReceiver, filter);
    discovering = true;
    receiversRegistered = true;
}

/**
 * Disconnects by address, then removes the bond of the matching scanned device; when the address
 * was not scanned, the lookup returns null and removeBond does nothing.
 */
private void forgetDevice(String deviceAddress) {

    bluetoothServiceManager.disconnectAddressByName(deviceAddress);
    BluetoothDevice device = findBondedDeviceByAddress(deviceAddress);
    if (deviceAddress != null) {
        removeBond(device);
    }
}

/**
 * Unregisters the same five receivers that registerReceivers added.
 */
private void unregisterReceivers() {
    context.unregisterReceiver(bondStateReceiver);
    context.unregisterReceiver(unpairReceiver);
    context.unregisterReceiver(pairedReceiver);
    context.unregisterReceiver(unpairClickReceiver);

    context.unregisterReceiver(scanReceiver);
    receiversRegistered = false;
}

/**
 * Unnamed devices are dropped. A bonded device counts as paired only above -100 dBm, so a bonded
 * device at -101 is listed as unpaired. The MTU starts at 20, and an address already in
 * foundDevices is ignored.
 */
private void addScannedDevice(BluetoothDevice bluetoothDevice,
                              int rssi) {

    boolean isPaired = false;
    if (bluetoothDevice.getName() != null) {

        if (((bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED)
                && (rssi > -100))
                ) {
            isPaired = true;
        }
        if (!containsDevice(bluetoothDevice, foundDevices)) {
            BleToolDevice device = new BleToolDevice("");
            device.setPaired(isPaired);
            device.setDeviceName(bluetoothDevice.getName());
            device.setAddress(bluetoothDevice.getAddress());
            device.setmRSSI((short) rssi);
            device.setConnect(false);
            device.setMtuSize(20);

            foundDevices.add(device);
            foundBluetoothDevices.add(bluetoothDevice);
            BleStateListener listener = stateListener;
            if (listener != null) {
                listener.onDeviceFound(device);
            }
        }
    }
}

/**
 * Returns false for a null device, so callers that pass a failed lookup always take the not-found
 * path.
 */
private boolean containsDevice(BluetoothDevice newDevice, ArrayList<BleToolDevice> listDevice) {
    if (newDevice != null) {
        String newAddress = newDevice.getAddress();
        for (BleToolDevice device : listDevice) {
            if (device.getAddress().equals(newAddress)) {
                return true;
            }
        }
    }
    return false;
}

/**
 * Searches the scan results, not the adapter's bonded set, and returns null when the address was
 * not seen.
 */
private BluetoothDevice findBondedDeviceByAddress(String deviceAddress) {
    for (BluetoothDevice bluetoothDevice : foundBluetoothDevices) {
        if (bluetoothDevice.getAddress().equals(deviceAddress)) {
            return bluetoothDevice;
        }
    }
    return null;
}

public String getModuleName() {
    return moduleManager.getFirstVersion(selectedDevice.getBleModuleId());
}

public BleToolDevice getSelectedDevice() {
    return selectedDevice;
}

/**
 * Checks the connect flag in all three lists, because a connected device may live in any of them.
 */
public boolean isAnyDeviceConnected() {
    for (BleToolDevice device : connectedDevices) {
        if (device.isConnect()) {
            return true;
        }
    }
    for (BleToolDevice device : pairedDevices) {
        if (device.isConnect()) {
            return true;
        }
    }
    for (BleToolDevice device : foundDevices) {
        if (device.isConnect()) {
            return true;
        }
    }
    return false;
}

/**
 * The lists must exist before loadLastConnectedDevice fills connectedDevices, and context must be
 * set before the receivers are registered.
 */
public void init(Context context) {
    this.context = context;
    AppManager appManager = AppManager.getInstance(context);
    appManager.registerQuietly(this);
    moduleManager = OtaFirmwareManager.getInstance();
    connectionManager = BleConnectionManager.getInstance();
    bluetoothServiceManager = BluetoothServiceManager.getInstance(context);
    bleService = bluetoothServiceManager.getBleService();
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    foundDevices = new ArrayList<>();
    foundBluetoothDevices = new ArrayList<>();
    pairedDevices = new ArrayList<>();
    connectedDevices = new ArrayList<>();
    loadPairedAddresses();
    loadLastConnectedDevice();
    receiversRegistered = false;
    registerReceivers();
    registerServiceCallback();
}

public void requestEnable() {
    if (! bluetoothAdapter.isEnabled()) {
        Intent bleIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    }
}

/**
 * True only when the version still has characters after its spaces are removed, so " " gives false
 * and "1.2" gives true.
 */
public boolean hasBleVersion() {
    if (selectedDevice == null) {
        return false;
    }
    if (selectedDevice.getBleVersion() == null) {
        return false;
    }

    String version = selectedDevice.getBleVersion().replace(" ", "");
    if (version.length() == 0) {
        return false;
    }
    return true;
}

public boolean isScanning() {
    return scanning;
}

public boolean isModuleReady() {
    return bluetoothServiceManager.isServiceConnected();
}

public boolean isVersionSupported() {
    return moduleManager.isVersionAtLeast(selectedDevice.getBleVersion(),
            selectedDevice.getBleModuleId());
}


public void setStateListener(BleStateListener stateListener) {
    this.stateListener = stateListener;
}

/**
 * Does nothing when the service was not available at init, so no broadcasts reach serviceCallback
 * in that case.
 */
public void registerServiceCallback() {
    if (bleService == null) {
        return;
    }
    bleService.registerCallback(serviceCallback);
}

public void setScanning(boolean scanning) {
    this.scanning = scanning;
}

/**
 * Requires a selected device.
 */
public void setConnected(boolean connected) {
    selectedDevice.setConnect(connected);
}

public void updateMtu() {
    moduleManager.startUpdate(selectedDevice.getBleModuleId(),
            selectedDevice.getMtuSize(),
            selectedDevice);
}

/**
 * Clears the found, paired and raw lists but not connectedDevices. Re-announcing connected devices
 * is queued at 500 ms and the scan starts at 1000 ms; it uses LE scanning with no filter on API 21
 * and later, otherwise classic discovery.
 */
@SuppressWarnings("deprecation")
public void startScan() {
    foundDevices.clear();
    pairedDevices.clear();
    foundBluetoothDevices.clear();

    discovering = true;

    handler.postDelayed(loadPairedRunnable, 500);
    final long delay = 1000;
    handler.postDelayed(new Runnable() {
        @Override
        public void run() {
            // Scan for twelve seconds, then stop.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ScanSettings settings = new ScanSettings.Builder()
                                            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                                            .build();
                if (leScanner == null) {
                    leScanner = bluetoothAdapter.getBluetoothLeScanner();
                }
                if (leScanner != null) {
                    leScanner.startScan(null,
                                    settings,
                                    leScanCallback);
                }
            }
            else {
                bluetoothAdapter.startDiscovery();
            }
            // Measured from the scan start, so the scan ends about 13 seconds after startScan is
            // called.
            int interval = 12000;
            handler.postDelayed(stopScanRunnable, interval);
        }
    }, delay);
}

public void resetModule() {
    moduleManager.release();
}

/**
 * Clearing discovering stops ScanReceiver at once; the LE scan is stopped only while the adapter
 * is enabled and a scanner exists.
 */
public void stopScan() {
    discovering = false;
    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        if (bluetoothAdapter.isEnabled() && leScanner != null) {
            leScanner.stopScan(leScanCallback);
        }
    } else {
        bluetoothAdapter.cancelDiscovery();
    }
}

/**
 * With no last connected device, every saved address is forgotten. Otherwise, for each saved
 * address found in the lists, a connected device other than the last one is forgotten, the last
 * one is reselected if it is not connected, and other unconnected devices are forgotten. A
 * connected last device is left as it is, and saved addresses missing from every list are skipped.
 */
public void reconnectPairedDevices() {
    if (receiversRegistered) {
        unregisterReceivers();
        unregisterServiceCallback();
    }

    if (pairedAddresses.size() == 0) {
        return;
    }

    if (lastConnectedDevice == null) {
        for (String key : pairedAddresses) {
            forgetDevice(key);
        }
        return;
    }

    for (String key : pairedAddresses) {
        BleToolDevice device = findDeviceByAddress(key);
        if (device != null) {
            if (device.isConnect()) {
                if (!device.getAddress().equals(
                        lastConnectedDevice.getAddress())) {
                    forgetDevice(device.getAddress());
                }
            } else if (device.getAddress().equals(
                    lastConnectedDevice.getAddress())) {
                selectDevice(device);
            } else {
                forgetDevice(device.getAddress());
            }
        }
    }
}

public void unregisterServiceCallback() {
    if (bleService == null) {
        return;
    }
    bleService.unregisterCallback(serviceCallback);
}

/**
 * Builds two objects from the current device. The full one goes into connectedDevices, and
 * lastConnectedDevice carries only the address for comparisons in reconnectPairedDevices. Its RSSI
 * is fixed at -60, which affects only its sort order in the list.
 */
public void loadLastConnectedDevice() {
    connectedDevices.clear();
    lastConnectedDevice = null;

    BaseDevice baseDevice = DeviceManager.getInstance(context).getCurrentDevice();
    if (baseDevice != null && DeviceManager.getInstance(context).isAddressConnected(baseDevice.getAddress())) {
        DeviceConnector btDevice =
                DeviceManager.getInstance(context).getController(baseDevice);
        BleToolDevice device = new BleToolDevice("");
        BleToolDevice lastConnectedDevice = new BleToolDevice("");
        device.setDeviceName(baseDevice.getModelName());
        device.setAddress(baseDevice.getAddress());
        lastConnectedDevice.setAddress(baseDevice.getAddress());
        device.setmRSSI((short) -60);
        device.setConnect(true);
        device.setMtuSize(btDevice.getMaxLength());
        device.setBleModuleId(DeviceManager.getInstance(context).getController(baseDevice).getDevice().getBleModuleID());
        device.setBleVersion(DeviceManager.getInstance(context).getController(baseDevice).getBleVersion());
        device.setPaired(true);
        this.lastConnectedDevice = lastConnectedDevice;
        connectedDevices.add(device);
    }
}

/**
 * A paired device is connected by address. Otherwise the scanned platform device is looked up, its
 * bond is removed if the adapter still lists the address as bonded, and that object, which may be
 * null, is connected.
 */
public void selectDevice(BleToolDevice device) {
    selectedDevice = device;
    if (device.isPaired()) {
        bluetoothServiceManager.connectAddress(device.getAddress());
    } else {
        String btAddress = device.getAddress();
        pendingBluetoothDevice = findSelectedBluetoothDevice();
        Set<BluetoothDevice> bondedDevices =
                bluetoothAdapter.getBondedDevices();
        List<BluetoothDevice> devices = null;
        if (bondedDevices != null && bondedDevices.size() > 0) {
            devices = new ArrayList<BluetoothDevice>(bondedDevices);
        }
        if (devices != null && devices.size() > 0) {
            for (BluetoothDevice dv : devices) {
                if (StringUtil.isEmpty(dv.getAddress())) {
                    continue;
                }
                if (dv.getAddress().equals(btAddress)) {
                    removeBond(pendingBluetoothDevice);
                }
            }
        }
        bluetoothServiceManager.connectDevice(pendingBluetoothDevice);
    }
}

/**
 * Only disconnects; the bond, the lists and the saved addresses stay unchanged.
 */
public void forgetSelectedDevice() {
    bluetoothServiceManager.disconnectAddress(
            selectedDevice.getAddress());
}

/**
 * The service broadcast handler calls this listener without a null check, so it must be set before
 * scanning is enabled; addScannedDevice does check it for null.
 */
public interface BleStateListener {
    void onDeviceFound(BleToolDevice device);

    void onDeviceConnected(BleToolDevice device);

    void onDeviceDisconnected(BleToolDevice selectedDevice);

    void onDeviceUnpaired(BleToolDevice device);
}

}
