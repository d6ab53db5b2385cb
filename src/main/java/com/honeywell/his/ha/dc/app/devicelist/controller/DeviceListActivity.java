/*
 * Lists the user's stored paired devices next to devices found by a live Bluetooth scan, and
 * drives connecting, disconnecting and unbonding through DeviceManager and
 * BluetoothServiceManager. onCreate builds the views, the paired-device store and the LE scanner
 * and registers receivers. onResume then fills both adapters and starts a 12-second scan whose
 * results, from the LE ScanCallback or the discovery receiver, go to the scan list or the paired
 * list, with each address kept once. Taps connect a scanned device, or connect or disconnect a
 * stored one under a 30-second timeout, and the shared selectedDevice field records which device
 * is chosen. Library broadcasts and bus events then update the store, the manager and both lists,
 * while the embedded web bridge carries find-device and quick-setup requests whose replies come
 * back through handleEventBus.
 */
package com.honeywell.his.ha.dc.app.devicelist.controller;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.getcapacitor.JSObject;
import com.honeywell.cmap.CMAPBridge;
import com.honeywell.his.ha.dc.d.eventbus.EventBusUtils;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setting.TimeZoneAndLangActivity;
import com.honeywell.his.ha.dc.app.setup.controller.WebBridgeFragment;
import com.honeywell.his.ha.dc.cmap.CMAPConnector;
import com.honeywell.his.ha.dc.util.ClickGuard;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.core.device.DeviceFactory;
import com.honeywell.his.ha.dc.c.d.n.event.BluetoothDeviceProvider;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceHolder;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceReadyEvent;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.BleCommandHandler;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.scan.adapter.PairedDeviceListAdapter;
import com.honeywell.his.ha.dc.scan.adapter.ScanResultAdapter;
import com.honeywell.his.ha.dc.device.wrapper.DeviceWrapper;
import com.honeywell.his.ha.dc.device.paired.PairedDevice;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.BluetoothServiceManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;
import com.honeywell.his.ha.dc.framework.database.PairedDeviceDao;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;
import com.honeywell.his.ha.dc.framework.view.ToastHelper;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;


import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener for the scan toggle and as the paired adapter's info-click
 * listener, so both adapters and the button route back into this activity.
 */
public class DeviceListActivity extends NavigationBarActivity implements View.OnClickListener, PairedDeviceListAdapter.DeviceInfoClickListener {

    /**
     * Application context set in initViews; the DAO and the adapters are built from it, so
     * initViews must run before deviceStore is created in onCreate.
     */
    private Context appContext;
    /**
     * Main-thread handler, also created in initViews, that runs every delayed task here: the scan
     * stop, the connect timeout, the find-device timeout and the quick-setup dialog dismissal.
     */
    private Handler handler;
    private Handler mainHandler = new Handler();

    private ListView deviceListView;
    private ListView scanResultListView;
    private ImageView scanIndicator;
    private TextView scanToggleButton;
    private TextView emptyHintView;

    private Animation scanAnimation;
    /**
     * Keeps startBleScan from launching the Bluetooth enable request more than once; onClick
     * resets it before each manual scan.
     */
    private boolean enableRequested = false;
    /**
     * Snapshot of the stored paired devices that containsPairedDevice checks; it is reloaded from
     * deviceStore by refreshPairedList and by the click and event handlers.
     */
    private ArrayList<PairedDevice> pairedDevices;
    /**
     * Assigned in onResume, so startBleScan, onClick and both list click handlers rely on onResume
     * having run first.
     */
    private BluetoothServiceManager bleManager;
    private BluetoothAdapter bluetoothAdapter;
    // Used when Android version < 5.0
    private BluetoothFoundReceiver foundReceiver;
    private PairedDeviceListAdapter pairedDeviceAdapter;
    private ScanResultAdapter scanResultAdapter;
    /**
     * This holds the addresses already listed during the current scan.
     */
    private Set<String> seenDeviceAddresses = new HashSet<>();

    private BluetoothLeScanner bleScanner;
    private ScanCallback scanCallback;

    /**
     * True between startBleScan and stopBleScan; both scan paths drop any result that arrives
     * while it is false.
     */
    private boolean scanning;
    /**
     * Time in epoch milliseconds of the last back press that showed the exit toast; 0 means none
     * yet.
     */
    long lastBackPressTime = 0L;
    /**
     * Posted 12 seconds after a scan starts so that it ends on its own; stopBleScan removes it
     * when the scan is stopped sooner.
     */
    Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            stopBleScan();
        }
    };
    private PairedDeviceDao deviceStore;
    /**
     * Connect timeout in milliseconds (30 s), used both when a paired item is tapped and when a
     * newly paired device is connected automatically.
     */
    private int connectTimeoutMs = 30000;


    /**
     * Runs when no GATT-connected broadcast for the selected device cancels it within
     * connectTimeoutMs; it clears the selection and disconnects everything, and does nothing if
     * the selection is already cleared.
     */
    Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (selectedDevice != null) {
                Toast.makeText(activity, "Time out!", Toast.LENGTH_SHORT).show();
                setSelectedDevice(null);
                deviceManager.selectAddress(null);
                deviceManager.disconnectAll();
            }
        }
    };
    /**
     * Device the user has chosen to connect or use; setSelectedDevice keeps it in step with the
     * paired adapter's highlighted device.
     */
    private BaseDevice selectedDevice;
    private DeviceManager deviceManager;

    /**
     * Location prompt, created once in checkLocationEnabled and reused on later checks; onDestroy
     * dismisses it and clears it.
     */
    private AlertDialog locationDialog;
    private EventBusSubscriber eventSubscriber;
    /**
     * Scanned device being bonded and connected, taken from the scan adapter on tap.
     */
    private BluetoothDevice pairingDevice;
    private PopupWindow popupMenu;
    /**
     * Device the popup menu acts on; it is replaced on each showDevicePopupMenu, so the menu's
     * listeners, which are created only once, always use the latest device.
     */
    private PairedDevice popupDevice;

    /**
     * Scan device listener
     */
    private AdapterView.OnItemClickListener scanItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Reloads the stored pairs before handling a tap on a scan result.
            pairedDevices = deviceStore.getAll();
            ScanResultAdapter.ScanResult2 result = scanResultAdapter.getItem(position);
            if (result == null) {
                return;
            }
            BluetoothDevice device = result.getDevice();
            if (device == null) {
                return;
            }
            // The toggle reads as the stop label only while a scan is running, so this ends the
            // scan before connecting.
            if (getText(R.string.stop).equals(scanToggleButton.getText())) {
                stopBleScan();
            }
            // The scan item's device goes to DeviceManager, while pairingDevice below is read
            // through the adapter's getDevice at the same position.
            deviceManager.setBluetoothDevice(device);
            pairingDevice = scanResultAdapter.getDevice(position);
            if (pairingDevice == null || StringUtil.isEmpty(pairingDevice.getAddress())) {
                return;
            }
            String address = pairingDevice.getAddress();
            List<BluetoothDevice> pairedDevices = null;
            // A device already bonded at the system level has that bond removed first, so the
            // connect below begins from an unbonded state; this local list hides the field of the
            // same name.
            Set<BluetoothDevice> pairedDevicesSet = bluetoothAdapter.getBondedDevices();
            if (pairedDevicesSet != null && pairedDevicesSet.size() > 0) {
                pairedDevices = new ArrayList<>(pairedDevicesSet);
            }
            if (pairedDevices != null && pairedDevices.size() > 0) {
                for (BluetoothDevice bTd : pairedDevices) {
                    if (StringUtil.isEmpty(bTd.getAddress())) {
                        continue;
                    }
                    if (bTd.getAddress().equals(address)) {
                        removeBond(pairingDevice);
                    }
                }
            }
            if (!StringUtil.isEmpty(address)) {
                // BluetoothServiceManager starts the connection; a successful pairing is reported
                // back through the paired broadcast handled by bleEventReceiver.
                bleManager.connectDevice(pairingDevice);
            }
        }
    };

    /**
     * Dismisses only a dialog that exists and is showing while the activity is not finishing, so a
     * null dialog or a finishing activity is ignored.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && !activity.isFinishing() && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Closes the quick-setup progress dialog when the bridge has not answered within the delay set
     * by dismissDialogDelayed; a quickSetUp reply removes this task.
     */
    Runnable dismissDialogTask = new Runnable() {
        @Override
        public void run() {
            quickSetupDialog.dismiss();
        }
    };

    /**
     * Schedules dismissDialogTask on the main handler after delay milliseconds.
     */
    private void dismissDialogDelayed(long delay) {
        handler.postDelayed(dismissDialogTask, delay);
    }

    /**
     * Paired device click listener
     */
    private AdapterView.OnItemClickListener pairedItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // With Bluetooth off the tap only requests that it be enabled; the paired logic runs
            // only when the adapter is on.
            if (bleManager.isBluetoothEnabled()) {
                // ClickGuard with this key blocks repeated taps, so a burst of clicks cannot start
                // several connects.
                if (ClickGuard.isBlocked("DeviceList_Pair")) {
                    return;
                }
                // Uses the field's size, which can differ from the adapter's when the store
                // changed since the last refresh.
                if (pairedDevices.size() == 0) {
                    return;
                }

                PairedDevice pairedDevice = pairedDeviceAdapter.getItem(position);

                if (pairedDevice == null) {
                    return;
                }
                // While a device is selected no other one can be connected: tapping the same
                // address asks to release it, and any other address only shows a toast.
                if (selectedDevice != null) {
                    // A fresh BaseDevice is built from the selected device's model name and
                    // address, so the release acts on the address alone.
                    final BaseDevice baseDevice = DeviceFactory.create(selectedDevice.getModelName());
                    baseDevice.setAddress(selectedDevice.getAddress());
                    final String currentAddress = baseDevice.getAddress();
                    if (pairedDevice.getAddress().equals(currentAddress)) {
                        DialogUtils.showConfirmDialog(activity, getString(R.string.caution), getString(R.string.this_operation), "Cancel", null, "OK", new DialogUtils.DialogClickListener() {
                            @Override
                            public void onClick(View v) {
                                // On confirm, the device is released only if still connected, then
                                // the selection, the manager's address and every connection are
                                // cleared, its stored password is removed and the pending connect
                                // timeout is cancelled.
                                if (deviceManager.isAddressConnected(baseDevice.getAddress())) {
                                    deviceManager.releaseDevice(baseDevice);
                                }
                                setSelectedDevice(null);
                                deviceManager.selectAddress(null);
                                deviceManager.disconnectAll();
                                deviceManager.removePassword(currentAddress);
                                handler.removeCallbacks(connectTimeoutTask);
                            }
                        });
                    } else {
                        ToastHelper.show(activity, getString(R.string.connect_connected_device));
                    }
                    return;
                }
                // Here nothing is selected; the device object comes from DeviceFactory using the
                // stored name, with the stored address.
                final String address = pairedDevice.getAddress();
                final BaseDevice baseDevice = DeviceFactory.create(pairedDevice.getName());

                baseDevice.setAddress(address);
                // An address the manager already reports as connected is offered for disconnect
                // rather than connected again.
                if (deviceManager.isAddressConnected(address)) {
                    // Disconnect the selected device from BLE
                    DialogUtils.showConfirmDialog(activity, "Notice", "Are you sure you want to disconnect this device?", "Cancel", null, "Ok", new DialogUtils.DialogClickListener() {
                        @Override
                        public void onClick(View v) {
                            deviceManager.releaseDevice(baseDevice);
                            setSelectedDevice(null);
                            deviceManager.selectAddress(null);
                            deviceManager.disconnectAll();
                        }
                    });
                } else if (selectedDevice != null && deviceManager.getDevices().size() > 0 && deviceManager.isAddressConnected(address)) {
                    Toast.makeText(activity, R.string.connect_connected_device, Toast.LENGTH_SHORT).show();
                } else {
                    // Connect to the selected device
                    setSelectedDevice(baseDevice);
                    // The selection is set first, then the connect starts and the address is
                    // selected; the 30-second timeout undoes all of this unless a GATT-connected
                    // broadcast for this address cancels it.
                    deviceManager.connectBle(baseDevice);
                    deviceManager.selectAddress(address);
                    handler.postDelayed(connectTimeoutTask, connectTimeoutMs);
                }
            } else {
                // Bluetooth is not enabled, enable it
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 1 is used for this enable request and for the one in startBleScan.
                startActivityForResult(enableBtIntent, 1);
            }
        }
    };

    /**
     * Built in initTasks; posted for 5 seconds after a find-device request, it closes the progress
     * dialog and reports a timeout unless a findDevice reply cancels it.
     */
    private Runnable findDeviceTimeoutTask;
    private Dialog findDeviceDialog;
    private Dialog quickSetupDialog;

    private boolean waitingForFind;

    private FragmentManager fragmentManager;
    private WebBridgeFragment bridgeFragment;
    private FragmentTransaction fragmentTransaction;

    /**
     * Must run before any find-device request, because showFindDeviceDialog posts
     * findDeviceTimeoutTask and would post null otherwise; onCreate calls it first.
     */
    private void initTasks() {
        findDeviceTimeoutTask = new Runnable() {
            @Override
            public void run() {
                dismissDialog(findDeviceDialog);
                showFindDeviceTimeout();
            }
        };
    }

    /**
     * Looks up the list, button, indicator and hint views, creates the main handler, loads the
     * spinning scan animation and attaches the click listeners.
     */
    private void initViews() {
        appContext = MCSApplication.getInstance().getApplicationContext();
        handler = new Handler();
        deviceListView = (ListView) findViewById(R.id.device_list);
        scanResultListView = (ListView) findViewById(R.id.scan_result_lv);
        scanToggleButton = (TextView) findViewById(R.id.scan_toggle);
        scanIndicator = (ImageView) findViewById(R.id.scan_indicator);
        emptyHintView = (TextView) findViewById(R.id.empty_hint);
        scanAnimation = AnimationUtils.loadAnimation(appContext, R.anim.rotate_refresh);

        scanResultListView.setOnItemClickListener(scanItemClickListener);
        deviceListView.setOnItemClickListener(pairedItemClickListener);
        scanToggleButton.setOnClickListener(this);
    }

    /**
     * Only called on Lollipop or newer, since BluetoothLeScanner and ScanCallback exist from that
     * level on.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initBleScanner() {
        bleScanner = bluetoothAdapter.getBluetoothLeScanner();
        // The callback is created once and reused by each startScan and stopScan, because stopScan
        // must get the same callback object.
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                // Results that arrive after stopBleScan cleared the flag are ignored.
                if (scanning) {
                    final BluetoothDevice device = result.getDevice();
                    // DeviceType.isValidDevice filters by advertised name, because the scan itself
                    // starts with no filters and reports every advertiser nearby.
                    if (DeviceType.isValidDevice(device.getName())) {
                        // Don't show paired devices

                        // Discard duplicated devices
                        if (!seenDeviceAddresses.add(device.getAddress())) {
                            return;
                        }
                        // Scan callbacks are not delivered on the main thread, so adapter updates
                        // are moved onto the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int rssi = result.getRssi();
                                // A stored paired device only gets its RSSI updated in the paired
                                // list; any other device is added as a new scan row.
                                if (containsPairedDevice(device)) {
                                    pairedDeviceAdapter.updateRssi(device, (short) rssi);
                                } else {
                                    scanResultAdapter.addDevice(new ScanResultAdapter.ScanResult2(device, rssi));
                                    scanResultAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            }


        };
    }

    /**
     * Linear match of the device's address against the cached pairedDevices list; an empty list
     * gives false.
     */
    private boolean containsPairedDevice(BluetoothDevice device) {
        for (PairedDevice pairedDevice : pairedDevices) {
            if (device.getAddress().equals(pairedDevice.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the web bridge fragment to the Capacitor container view, with CMAPBridge registered as
     * a plugin; its replies return through handleEventBus.
     */
    private void initFragment() {
        this.fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        bridgeFragment = WebBridgeFragment.newInstance();
        bridgeFragment.addPlugin(CMAPBridge.class);
        fragmentTransaction.add(com.getcapacitor.android.R.id.container, bridgeFragment);
        fragmentTransaction.commit();
    }

    /**
     * Broadcast receiver for bluetooth events
     */
    private final BroadcastReceiver bleEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Address and name come as string extras, and the name picks the device class through
            // DeviceFactory.
            final String action = intent.getAction();
            final String deviceAddress = intent.getStringExtra("com.honeywell.his.ha.dc.lib.ble.DEVICE_ADDRESS");
            final String deviceName = intent.getStringExtra("com.honeywell.his.ha.dc.lib.ble.DEVICE_NAME");

            // A name DeviceFactory cannot map gives null, and the broadcast is then ignored for
            // every action.
            final BaseDevice baseDevice = DeviceFactory.create(deviceName);
            if (baseDevice == null) {
                return;
            }
            baseDevice.setAddress(deviceAddress);
            // Paired: announces the ready device, stores it (addPairedDevice may also auto-connect
            // it) and refreshes both lists.
            if ("com.honeywell.his.ha.dc.lib.ble.ACTION_DEVICE_PAIRED".equals(action)) {
                AppManager.getInstance(activity).post(new DeviceReadyEvent(baseDevice, true));
                addPairedDevice(deviceAddress, deviceName);
                scanResultAdapter.notifyDataSetChanged();
                refreshPairedList();
            } else if ("com.honeywell.his.ha.dc.lib.ble.ACTION_DEVICE_UNPAIR".equals(action)) {
                // Unpaired: deletes the store row, clears the selection if it was this address,
                // then posts a not-ready event.
                deviceStore.deleteByAddress(deviceAddress);
                if (selectedDevice != null && selectedDevice.getAddress().equals(deviceAddress)) {
                    setSelectedDevice(null);
                    deviceManager.selectAddress(null);
                    deviceManager.disconnectAll();
                }
                AppManager.getInstance(activity).post(new DeviceReadyEvent(baseDevice, false));

            } else if ("com.honeywell.his.ha.dc.lib.ble.ACTION_GATT_CONNECTED".equals(action)) {
                // Connected: cancels the connect timeout only for the selected address, then
                // registers the device and its BleCommandHandler with the manager.
                if (selectedDevice != null && selectedDevice.getAddress().equals(deviceAddress)) {
                    handler.removeCallbacks(connectTimeoutTask);
                }
                deviceManager.addDevice(baseDevice);
                deviceManager.setCallback(new BleCommandHandler(MCSApplication.getInstance(), baseDevice));
                refreshPairedList();
            } else if ("com.honeywell.his.ha.dc.lib.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
                // Disconnected: the manager drops the device and the paired list is redrawn to
                // show it.
                deviceManager.disconnectDevice(baseDevice);
                refreshPairedList();
            }
        }
    };

    /**
     * After the base class handles a password mismatch, the selection is cleared so the list no
     * longer marks a device as chosen.
     */
    @Override
    protected void onPasswordMismatch() {
        super.onPasswordMismatch();
        setSelectedDevice(null);
    }

    /**
     * Reloads the stored pairs, pushes them into the adapter, redraws it and updates the hint; it
     * relies on the adapter built in onResume.
     */
    private void refreshPairedList() {
        Log.print(Log.LogLevel.DEBUG, "refreshPairedList", "refreshPairedList");
        pairedDevices = deviceStore.getAll();
        pairedDeviceAdapter.updateDevices(pairedDevices);
        pairedDeviceAdapter.notifyDataSetChanged();
        updateEmptyHint();
    }

    /**
     * Show the hint when more than one device is paired or the only paired device is not in use
     */
    private void updateEmptyHint() {
        // Example: two stored pairs show the hint; one pair shows it when no current device exists
        // or the current device is inactive; one pair with an active current device, or no pairs,
        // hides it.
        int count = deviceStore.getAll().size();
        BaseDevice selectedDevice = deviceManager.getCurrentDevice();
        boolean showHint = false;
        if (count > 1 || (count == 1 && selectedDevice != null && !deviceManager.isDeviceActive(selectedDevice)) || (count == 1 && selectedDevice == null)) {
            showHint = true;
        }
        emptyHintView.setVisibility(showHint ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns true when location services are on; otherwise shows the prompt to open location
     * settings and returns false, which stops startBleScan.
     */
    public boolean checkLocationEnabled() {
        int locationMode = 0;
        boolean locationEnabled = true;
        String locationProviders;
        // Location enabling check for Android versions >= Kitkat
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // A missing setting leaves locationMode at 0, which is LOCATION_MODE_OFF, so it
                // counts as disabled.
                locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
            }

            // Any mode other than off, such as sensors only or high accuracy, counts as enabled.
            locationEnabled = (locationMode != Settings.Secure.LOCATION_MODE_OFF);
        }
        // Location enabling check for Android versions < Kitkat
        else {
            // Before KitKat, location counts as on when the allowed-providers list is not empty.
            locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            locationEnabled = !(TextUtils.isEmpty(locationProviders));
        }
        if (!locationEnabled) {

            String template = activity.getResources().getString(R.string.location_hint);
            String appName = activity.getString(R.string.app_name);
            String location_hint = String.format(Locale.ENGLISH, template, appName);

            // Locking on the activity makes the check-and-create run once even if two callers
            // arrive together; the later call only shows the existing dialog again.
            synchronized (this) {
                if (locationDialog == null) {
                    locationDialog = DialogUtils.showConfirmDialog(this, null, location_hint, activity.getResources().getString(R.string.cancel), null, activity.getResources().getString(com.getcapacitor.android.R.string.ok), new DialogUtils.DialogClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    });
                }
                if (!locationDialog.isShowing()) {
                    locationDialog.show();
                }

            }
            // False here tells startBleScan to skip the scan.
            return false;
        }
        return true;
    }

    /**
     * Add paired device
     */
    public void addPairedDevice(String deviceAddress, String deviceName) {
        // Stores the pairing under the logged-in user's name, then refreshes the manager's device
        // list.
        final BaseDevice baseDevice = DeviceFactory.create(deviceName);
        baseDevice.setAddress(deviceAddress);
        PairedDevice pairedDevice = new PairedDevice(deviceAddress, deviceName, AppManager.getInstance(activity).getAuthManager().getUserName());
        deviceStore.save(pairedDevice);

        DeviceManager.getInstance(activity).refreshDevices();
        // Since && binds tighter than ||, this connects when the manager has no current device, or
        // when it has no devices and nothing is selected; the same 30-second timeout as a manual
        // connect is then posted.
        if ((deviceManager.getDevices().size() == 0) && (selectedDevice == null) || deviceManager.getCurrentDevice() == null) {
            // Connect to the selected device
            setSelectedDevice(baseDevice);
            deviceManager.selectAddress(deviceAddress);
            deviceManager.connectBle(baseDevice);
            handler.postDelayed(connectTimeoutTask, connectTimeoutMs);
        }

    }

    /**
     * Handle device info clicked
     */
    @Override
    public void onDeviceInfoClick(View view, final int position) {
        // Rows without a name or address are ignored, as both are needed to choose between the
        // popup and the detail screen.
        final PairedDevice pairedDevice = pairedDeviceAdapter.getItem(position);
        if (pairedDevice == null) {
            return;
        }
        if (StringUtil.isEmpty(pairedDevice.getName()) || StringUtil.isEmpty(pairedDevice.getAddress())) {
            return;
        }

        // A connected device of the ICAP type gets the popup with find-device and detail options;
        // any other device opens the detail screen directly.
        if (DeviceType.isIcapDevice(pairedDevice.getName()) && deviceManager.isAddressConnected(pairedDevice.getAddress())) {
            showDevicePopupMenu(pairedDevice, view);
        } else {
            openDeviceActivity(pairedDevice);
        }
    }

    /**
     * DeviceActionActivity receives the address and name as DEVICE_ADDRESS and DEVICE_NAME extras.
     */
    private void openDeviceActivity(PairedDevice pairedDevice) {
        Intent intent = new Intent(activity, DeviceActionActivity.class);
        intent.putExtra("DEVICE_ADDRESS", pairedDevice.getAddress());
        intent.putExtra("DEVICE_NAME", pairedDevice.getName());
        startActivity(intent);

    }

    /**
     * Called by EventBus on the posting thread for each bridge request; the reply's type picks the
     * branch, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleEventBus(CMAPBridge.CMAPRequest cmapRequest) {
        String cmd = cmapRequest.cmd;
        JSObject data = cmapRequest.data;
        // Only result and type are read from the data; cmd is fetched but not used.
        String result = data.getString("result");
        String type = data.getString("type");

        // A findDevice reply cancels the 5 s timeout and closes the progress dialog; a reply
        // without a result (as TimeZoneAndLangActivity reads the same request's reply) shows the
        // not-found message.
        if ("findDevice".equals(type)) {
            handler.removeCallbacks(findDeviceTimeoutTask);
            dismissDialog(findDeviceDialog);
            if (StringUtil.isEmpty(result)) {
                showDeviceNotFound();
            }
        } else if ("quickSetUp".equals(type)) {
            // For a quickSetUp reply the progress dialog closes and the 15-second fallback
            // dismissal is cancelled, then the current device's model decides the follow-up.
            final BaseDevice selectedDevice = DeviceManager.getInstance(activity).getCurrentDevice();
            quickSetupDialog.dismiss();
            handler.removeCallbacks(dismissDialogTask);
            // A Flex model with result 00A5 is offered the time zone screen; an Icon model with
            // result 0000 is offered the same screen for a result; any other combination shows
            // nothing more.
            if (DeviceType.isRaccoonFlex(selectedDevice.getModelName()) && "00A5".equals(result)) {
                DialogUtils.showConfirmDialog(activity, activity.getString(R.string.tips), activity.getString(R.string.time_zone_hint), activity.getString(R.string.cancel), null, activity.getString(com.getcapacitor.android.R.string.ok), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DeviceListActivity.this, TimeZoneAndLangActivity.class);
                        activity.startActivity(intent);
                    }
                });
            } else if (DeviceType.isRaccoonIcon(selectedDevice.getModelName()) && "0000".equals(result)) {
                DialogUtils.showConfirmDialog(activity, activity.getString(R.string.tips), activity.getString(R.string.sensor_report_hint), activity.getString(R.string.cancel), null, activity.getString(com.getcapacitor.android.R.string.ok), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DeviceListActivity.this, TimeZoneAndLangActivity.class);
                        // Request code 666 links this launch to the result check in
                        // onActivityResult.
                        startActivityForResult(intent, 666);
                    }
                });
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the time zone screen started with code 666 returns 2000, the current device is
        // released and every connection is dropped, if it is still connected.
        if (requestCode == 666 && resultCode == 2000) {
            //disconnect the current device
            BaseDevice currentDevice = DeviceManager.getInstance(activity).getCurrentDevice();
            if (deviceManager.isAddressConnected(currentDevice.getAddress())) {
                deviceManager.releaseDevice(currentDevice);
                setSelectedDevice(null);
                deviceManager.selectAddress(null);
                deviceManager.disconnectAll();
            }
        }
    }

    /**
     * Shows a small menu at the tapped info view, offering to turn on the device light or open the
     * device screen.
     */
    private void showDevicePopupMenu(final PairedDevice pairedDevice, View anchor) {
        popupDevice = pairedDevice;
        // The popup and its listeners are built only on first use and reused after that.
        if (popupMenu == null) {
            View customView = View.inflate(activity, R.layout.popupwindow_paried_device_more, null);
            customView.findViewById(R.id.tv_find_device).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFindDeviceDialog(popupDevice);
                    popupMenu.dismiss();
                }
            });
            customView.findViewById(R.id.element_device).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupMenu.dismiss();
                    openDeviceActivity(popupDevice);
                    popupMenu.dismiss();
                }
            });

            Resources referenceResources = activity.getResources();
            popupMenu = new PopupWindow(customView, referenceResources.getDimensionPixelOffset(R.dimen.width_device_info_popup), ViewGroup.LayoutParams.WRAP_CONTENT);

            // A background drawable is set with setOutsideTouchable so that a touch outside the
            // popup closes it.
            popupMenu.setBackgroundDrawable(new BitmapDrawable());
            popupMenu.setOutsideTouchable(true);
        }
        // A popup that is still open is closed before it is shown again at the new anchor.
        if (popupMenu.isShowing()) {
            popupMenu.dismiss();
        }

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // Example: an anchor at screen x 600 that is 80 px wide puts the popup's left edge at 560,
        // half the width to the left, level with the anchor's top.
        int popupWindowX = location[0] - anchor.getMeasuredWidth() / 2;
        int popupWindowY = location[1];

        popupMenu.showAtLocation(getContentView(), Gravity.NO_GRAVITY, popupWindowX, popupWindowY);
    }

    /**
     * After the user confirms, shows progress, sends cmd_device_findDevice over the bridge and
     * arms a 5-second timeout.
     */
    private void showFindDeviceDialog(final PairedDevice pairedDevice) {
        DialogUtils.showConfirmDialogWithOption(activity, "", activity.getString(R.string.turn_on_device_light_common), activity.getString(R.string.cancel), null, activity.getString(R.string.turn_on), new DialogUtils.DialogClickListener() {
            @Override
            public void onClick(View v) {
                showFindDeviceProgress();
                JSObject data = new JSObject();
                data.put("cmd", "cmd_device_findDevice");
                // The deviceType sent is taken from the manager's current device class.
                data.put("deviceType", deviceManager.getCurrentDevice().getDeviceClass().getCommonTitle());
                CMAPConnector.getInstance().sendNotify("sbc_native_request", data);
                waitingForFind = true;
                // The reply to this request cancels the timeout in handleEventBus; otherwise
                // findDeviceTimeoutTask closes the progress dialog and reports a timeout.
                handler.postDelayed(findDeviceTimeoutTask, 5000);
            }
        }, false);
    }

    private void showFindDeviceTimeout() {
        DialogUtils.showSimpleMessage(activity, activity.getString(R.string.time_out_common));
    }

    private void showDeviceNotFound() {
        DialogUtils.showSimpleMessage(activity, activity.getString(R.string.device_not_found));
    }

    private void showFindDeviceProgress() {
        findDeviceDialog = LoadingDialog.showMessage(activity, activity.getString(R.string.turning_on));
    }


    /**
     * The dialog stays open until a quickSetUp reply, or the 15-second fallback, dismisses it.
     */
    private void showQuickSetupProgress() {
        quickSetupDialog = LoadingDialog.showMessage(activity, activity.getString(R.string.sync_with_SBC) + "...");
    }

    /**
     * Redraws the paired list when a ready-state holder with a device arrives; null holders or
     * devices are ignored.
     */
    @com.squareup.otto.Subscribe
    public void onBLEDisconnectedReceived(ReadyStateHolder readyStateHolder) {
        if (readyStateHolder != null && readyStateHolder.getDevice() != null) {
            pairedDeviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads the paired list when a connected-device holder with a device arrives.
     */
    @com.squareup.otto.Subscribe
    public void onDeviceConnectedEventReceived(DeviceHolder deviceHolder) {
        if (deviceHolder != null && deviceHolder.getBaseDevice() != null) {
            refreshPairedList();
        }
    }

    /**
     * Starts quick setup for a device wrapper that carries a device: refreshes the list, shows
     * progress, sends cmd_device_quickSetUp with the current device class, and arms a 15-second
     * fallback dismissal.
     */
    @com.squareup.otto.Subscribe
    public void onBWFlexDeviceQuickSetupEventReceived(DeviceWrapper deviceWrapper) {
        if (deviceWrapper != null && deviceWrapper.getDevice() != null) {
            refreshPairedList();
            showQuickSetupProgress();
            BaseDevice currentDevice = DeviceManager.getInstance(activity).getCurrentDevice();
            JSObject data = new JSObject();
            data.put("cmd", "cmd_device_quickSetUp");
            data.put("deviceType", currentDevice.getDeviceClass().getCommonTitle());
            CMAPConnector.getInstance().sendNotify("sbc_native_request", data);
            dismissDialogDelayed(15000);
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10 000 ms after one at 7 000 ms (3 000 apart) shows the toast again;
        // a press at 11 500 ms after one at 10 000 ms exits.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, "Press the back key again in 2 seconds to exit", Toast.LENGTH_SHORT).show();
        } else {
            // A second press within 2 seconds ends the whole process rather than only finishing
            // this activity.
            System.exit(0);
        }
    }

    /**
     * The scan toggle starts a fresh scan when idle and stops the running scan otherwise.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.scan_toggle) {
            if (!scanning) {
                // Starting a manual scan clears the earlier results and allows one more Bluetooth
                // enable request.
                scanResultAdapter.clear();
                scanResultAdapter.notifyDataSetChanged();
                enableRequested = false;
                startBleScan();
            } else {
                stopBleScan();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_device_list);

        // Timeout tasks are created first so later calls can post them.
        initTasks();
        deviceManager = DeviceManager.getInstance(activity);

        setupResideMenu();

        setTitleWithNavigation(getString(R.string.connected_device), getResources()
                .getColor(R.color.common_text_color_white));
        // initViews sets appContext, so it runs before the DAO is created from that context.
        initViews();

        eventSubscriber = new EventBusSubscriber(this);

        deviceStore = new PairedDeviceDao(appContext);
        // The default adapter must be set before initBleScanner reads its LE scanner.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initBleScanner();
        }

        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this receiver, so the
        // connect and pairing actions come from inside the app.
        activity.registerReceiver(bleEventReceiver, createBleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        AppManager.getInstance(activity).registerQuietly(eventSubscriber);
        // handleEventBus takes the bridge page's findDevice and quickSetUp answers from EventBus.
        EventBusUtils.registerIfAbsent(this);

        // The bridge fragment is added last, after the EventBus registration above, so its replies
        // can reach handleEventBus.
        initFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters what onCreate registered: the library broadcast receiver, the location
        // dialog, the subscriber and the EventBus entry.
        unregisterReceiver(bleEventReceiver);

        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
            locationDialog = null;
        }
        AppManager.getInstance(activity).unregister(eventSubscriber);
        EventBusUtils.unregister(this);
    }

    /**
     * Start bluetooth discovery and scan
     */
    private void startBleScan() {
        // The scan runs only when location services and Bluetooth are both on; when either check
        // fails, the enable request is launched instead.
        if (checkLocationEnabled() && bleManager.isBluetoothEnabled()) {

            // Starting a new scan forgets the addresses seen before, so devices seen earlier can
            // be listed again.
            seenDeviceAddresses.clear();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Low-latency mode scans most often, for the 12-second scan.
                ScanSettings scanSettings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

                if (bleScanner == null) {
                    bleScanner = bluetoothAdapter.getBluetoothLeScanner();
                }
                if (bleScanner != null) {
                    // With null filters every advertiser is reported, and ScanCallback filters
                    // them by name.
                    bleScanner.startScan(null, scanSettings, scanCallback);
                }
            } else {
                // Before Lollipop, classic discovery runs and its results come through
                // BluetoothFoundReceiver.
                bluetoothAdapter.startDiscovery();
            }
            // Scanning ends on its own after 12 seconds unless stopBleScan runs first and removes
            // this task.
            handler.postDelayed(stopScanTask, 12000L);  // 12s to stop scan
            scanning = true;
            scanToggleButton.setText(getText(R.string.stop));
            scanIndicator.setVisibility(View.VISIBLE);
            scanIndicator.startAnimation(scanAnimation);
        } else if (!enableRequested) {
            // The enable request is sent once until onClick resets enableRequested.
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 1);
            enableRequested = true;
        }
    }

    /**
     * Stop bluetooth discovery and scan
     */
    private void stopBleScan() {
        // Clears the seen addresses and the pending stop task so that a later scan starts from
        // scratch.
        seenDeviceAddresses.clear();
        handler.removeCallbacks(stopScanTask);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // stopScan is skipped when the adapter is off or the scanner was never obtained; the
            // flag and the UI are reset in both cases.
            if (bluetoothAdapter.isEnabled() && bleScanner != null) {
                bleScanner.stopScan(scanCallback);
            }
        } else {
            bluetoothAdapter.cancelDiscovery();
        }
        scanning = false;
        scanToggleButton.setText(getText(R.string.refresh));
        scanIndicator.setVisibility(View.GONE);
        scanIndicator.clearAnimation();
    }

    /**
     * Remove the bonded Bluetooth device
     */
    private void removeBond(BluetoothDevice btDevice) {
        // Calls the non-public BluetoothDevice.removeBond through reflection; a null device is
        // ignored and any failure is swallowed, so the caller goes on to connect either way.
        if (btDevice == null)
            return;

        try {
            Class btClass = Class.forName(BluetoothDevice.class.getCanonicalName());
            Method removeBondMethod = btClass.getMethod("removeBond");
            removeBondMethod.invoke(btDevice);
        } catch (Throwable t) {
        }
    }

    /**
     * Scanning stops on every pause and the discovery receiver registered in onResume is
     * unregistered, so each resume registers a new one.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopBleScan();
        unregisterReceiver(foundReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Discovery mode broadcast receiver
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // A new discovery receiver is made on each resume to pair with the unregister in onPause.
        foundReceiver = new BluetoothFoundReceiver();

        activity.registerReceiver(foundReceiver, filter);

        // The service manager is fetched here before any scan or tap handler uses it.
        bleManager = BluetoothServiceManager.getInstance(appContext);
        bleManager.isServiceConnected();

        updateEmptyHint();
        // The adapters are created on the first resume; on later resumes the scan list is cleared
        // and the paired list reloaded.
        if (scanResultAdapter == null) {
            scanResultAdapter = new ScanResultAdapter(activity);

            scanResultListView.setAdapter(scanResultAdapter);
        } else {
            scanResultAdapter.clear();
            scanResultAdapter.notifyDataSetChanged();
        }

        if (pairedDeviceAdapter == null) {
            pairedDevices = deviceStore.getAll();
            pairedDeviceAdapter = new PairedDeviceListAdapter(appContext, pairedDevices);
            pairedDeviceAdapter.setDeviceInfoOnclickListener(this);
            // On the first resume the selection is taken from the manager's current device.
            setSelectedDevice(deviceManager.getCurrentDevice());
            deviceListView.setAdapter(pairedDeviceAdapter);
        } else {
            refreshPairedList();
        }

        // Each resume starts a scan automatically, which may prompt for location or Bluetooth.
        startBleScan();
    }

    //Control and view shared variable currentDevice
    public void setSelectedDevice(BaseDevice selectedDevice) {
        // The adapter is null until the first onResume builds it, so an earlier call only sets the
        // field.
        this.selectedDevice = selectedDevice;
        if (pairedDeviceAdapter != null) {
            pairedDeviceAdapter.setConnectedDevice(selectedDevice);
        }
    }

    /**
     * The bluetooth device found broadcast receiver
     */
    private class BluetoothFoundReceiver extends BroadcastReceiver {
        /**
         * Receives pre-Lollipop discovery results, with the same scanning check and address
         * de-duplication as the BLE callback.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // Drops discovery results that arrive after stopBleScan.
            if (!scanning) {
                return;
            }
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.print(Log.LogLevel.VERBOSE, "scanned device", "name: " + device.getName() + ", address: " + device.getAddress());
                if (DeviceType.isValidDevice(device.getName())) {
                    // Discard duplicated devices
                    if (!seenDeviceAddresses.add(device.getAddress())) {
                        return;
                    }

                    // RSSI comes from the EXTRA_RSSI short extra, which reads as 0 when absent.
                    short rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);

                    // As in the LE callback, a stored pair only updates its RSSI, while others
                    // become new scan rows.
                    if (containsPairedDevice(device)) {
                        pairedDeviceAdapter.updateRssi(device, rssi);
                    } else {
                        scanResultAdapter.addDevice(new ScanResultAdapter.ScanResult2(device, rssi));
                        scanResultAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Instance passed to AppManager's register and unregister in onCreate and onDestroy; it holds
     * no state.
     */
    public static class EventBusSubscriber {
        public EventBusSubscriber(DeviceListActivity deviceListActivity) {
        }
    }

    @com.squareup.otto.Subscribe
    public void onPairingEvent(BluetoothDeviceProvider event) {
        if (pairingDevice != null) {
            pairingDevice.getAddress();
            event.getBluetoothDevice();
            throw new NullPointerException();
        }
    }

    /**
     * On a ready or not-ready event with a device, reloads the paired list; a not-ready event
     * clears the selection when its serial number matches the selected device.
     */
    @com.squareup.otto.Subscribe
    public void onDevicePairedStatusChangeEventReceived(DeviceReadyEvent deviceReadyEvent) {
        Log.print(Log.LogLevel.ERROR, "haha", "===DeviceListActivity==onDevicePairedStatusChangeEventReceived======");
        BaseDevice readyDevice = deviceReadyEvent.getBaseDevice();
        if (readyDevice != null) {
            // The cached list is refilled in place, then refreshPairedList reloads the store again
            // and updates the adapter.
            pairedDevices.clear();
            pairedDevices.addAll(deviceStore.getAll());
            refreshPairedList();
            if (selectedDevice != null) {
                if (deviceReadyEvent.isReady() == false) {
                    if (selectedDevice.getSerialNumber().equals(readyDevice.getSerialNumber())) {
                        setSelectedDevice(null);
                    }
                }
            }

            // A device that became ready is removed from the scan results, and the list is redrawn
            // only if a row was removed.
            if (deviceReadyEvent.isReady() == true) {
                if (scanResultAdapter.removeDevice(readyDevice.getAddress())) {
                    scanResultAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The four library actions listed here are the ones bleEventReceiver branches on.
     */
    private static IntentFilter createBleIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.honeywell.his.ha.dc.lib.ble.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.honeywell.his.ha.dc.lib.ble.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.honeywell.his.ha.dc.lib.ble.ACTION_DEVICE_PAIRED");
        intentFilter.addAction("com.honeywell.his.ha.dc.lib.ble.ACTION_DEVICE_UNPAIR");

        return intentFilter;
    }

    /**
     * After the base reset, the selection is cleared so the list matches the reset device state.
     */
    @Override
    protected void resetDevice() {
        super.resetDevice();
        setSelectedDevice(null);
    }
}
