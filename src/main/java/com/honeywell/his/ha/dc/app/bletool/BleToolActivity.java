/*
 * Shows a screen that scans for Bluetooth LE devices, lists what is found, connects to a tapped
 * device and opens a firmware upgrade screen for one that is already connected. onCreate binds the
 * views, sets up the shared BleDeviceManager and may start a scan at once. onResume creates the
 * list adapter and registers the listener whose callbacks update the list as devices are found,
 * connected, unpaired or dropped. One Handler runs two timers: a 12 s scan timeout and a 35 s
 * connect timeout, each cancelled through removeCallbacks. Scanning and connecting first need
 * location services on and the Bluetooth module ready; otherwise the system Bluetooth enable
 * request is launched.
 */
package com.honeywell.his.ha.dc.app.bletool;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;

import java.util.Locale;

public class BleToolActivity extends NavigationBarActivity {

    private Button discoverButton;
    private ImageView scanIndicator;
    private TextView hintText;
    private ListView deviceList;

    /**
     * True while a scan is treated as running. btnDiscover toggles it, initScan sets it, and the
     * scan timeout, an item tap or onDestroy clear it; updateScanUi chooses its branch from it.
     */
    private boolean scanning;

    private  boolean pendingEnableRequest;

    private Context appContext;
    public DeviceListAdapter deviceAdapter;
    private BleDeviceManager bleManager;
    private LoadingDialog connectingDialog;
    /**
     * Both timeout tasks are posted on this handler, so removeCallbacks on it is the only way they
     * are cancelled.
     */
    private Handler handler = new Handler();
    private Animation rotateAnimation;
    private int selectedPosition;
    private AlertDialog locationDialog;
    /**
     * Static, so the position of the last tapped row stays readable from outside this instance.
     */
    public static int lastClickedIndex;

    /**
     * Fires 35 s after showConnectingDialog when no connect or unpair callback has cancelled it.
     * It reads the selected device, which is set by selectDevice right after the dialog is shown.
     */
    Runnable connectTimeoutTask = new Runnable() {

        @Override
        public void run() {
            String reason = getString(R.string.connect_failed) + " " + bleManager.getSelectedDevice().getDeviceName();
            DialogUtils.showSimpleMessage(BleToolActivity.this, reason);
            dismissConnectingDialog();
        }
    };


    Runnable scanTimeoutTask = new Runnable() {

        @Override
        public void run() {
            // Stop scanning after a pre-defined scan period.
            bleManager.stopScan();
            scanIndicator.setVisibility(View.GONE);
            scanIndicator.clearAnimation();
            // Drops any further queued copy of this task, for example one from an earlier start,
            // so a later scan is not cut short by a stale timeout.
            handler.removeCallbacks(scanTimeoutTask);

            if (scanning) {
                scanning = false;
                discoverButton.setText(getString(R.string.discover));
            }
        }
    };

    /**
     * Brings the button, spinner and timeout in line with the scanning flag, so callers set the
     * flag first. Starting clears the list and arms the 12 s timeout; stopping cancels it.
     */
    private void updateScanUi() {
        if(!scanning){
            discoverButton.setText(getString(R.string.discover));

            handler.removeCallbacks(scanTimeoutTask);
            scanIndicator.setVisibility(View.GONE);
            scanIndicator.clearAnimation();
        }else{
            deviceAdapter.clearDevices();

            discoverButton.setText(getString(R.string.stop));
            scanIndicator.setVisibility(View.VISIBLE);
            scanIndicator.startAnimation(rotateAnimation);
            handler.postDelayed(scanTimeoutTask, 12000L);
        }

        deviceAdapter.notifyDataSetChanged();
    };

    /**
     * The connect timeout is removed together with the dismiss, so a dialog closed on success does
     * not later show a failure message. Nothing happens once the activity is finishing.
     */
    private void dismissConnectingDialog() {
        if (connectingDialog != null) {
            if(!isFinishing()){
                handler.removeCallbacks(connectTimeoutTask);
                connectingDialog.dismiss();
            }
        }
    }

    /**
     * The 35 s timeout armed here is cancelled by dismissConnectingDialog, the connect and unpair
     * callbacks, and onDestroy.
     */
    private void showConnectingDialog() {
        String content = getString(R.string.connecting);
        connectingDialog = LoadingDialog.showMessage(this, content);
        handler.postDelayed(connectTimeoutTask, 35000L);

    }

    /**
     * Callers set scanning to true first so that updateScanUi takes its start branch.
     */
    private void startScan() {
        updateScanUi();
        deviceAdapter.clearDevices();
        bleManager.startScan();        //start scan device
    }

    /**
     * Runs from onCreate, before onResume has created the adapter, which is why the adapter can
     * still be null here. It sets the scan UI directly, without updateScanUi.
     */
    private void initScan() {
        if (null != deviceAdapter) {
            deviceAdapter.clearDevices();
        }
        // If location is off, checkLocationEnabled has already shown its dialog, and the Bluetooth
        // enable request is launched as well.
        if (!checkLocationEnabled() || !bleManager.isModuleReady()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
            discoverButton.setText(R.string.discover);
            scanning = false;
        } else {
            discoverButton.setText(R.string.stop);
            scanIndicator.setVisibility(View.VISIBLE);
            scanIndicator.startAnimation(rotateAnimation);        //display scan animation effect
            handler.postDelayed(scanTimeoutTask, 12000L);
            scanning = true;
            bleManager.startScan();               //start scan devices.
        }
    }

    /**
     * Returns whether location services are on and shows a prompt when they are not. Scans and
     * connects are gated on this.
     */
    public boolean checkLocationEnabled() {
        boolean enable = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                // If the setting cannot be read, the mode stays at 0, which equals
                // LOCATION_MODE_OFF, so it counts as disabled.
                locationMode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
            }
            enable = locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Before KitKat, any non-empty list of allowed providers counts as enabled.
            enable = !TextUtils.isEmpty(locationProviders);
        }

        if (!enable) {
            // Ask the user to turn on location services
            String message = activity.getResources().getString(R.string.turn_on_gps_tips);
            String errMsg = String.format(Locale.ENGLISH, message, activity.getString(R.string.app_name));
            // A single dialog is created lazily and reused, so repeated checks show the same
            // dialog again instead of stacking new ones.
            synchronized (this) {
                if (locationDialog == null) {
                    locationDialog = DialogUtils.showConfirmDialog(BleToolActivity.this, null, errMsg, activity.getResources().getString(R.string.btn_cancel),
                            null, activity.getResources().getString(com.getcapacitor.android.R.string.ok),
                            new DialogUtils.DialogClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // OK opens the system location settings. Cancel passes no
                                    // listener.
                                    activity.startActivity(intent);
                                }
                            });
                }
                if (!locationDialog.isShowing()) {
                    locationDialog.show();
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Toggles between starting and stopping a scan. When either check fails, the Bluetooth enable
     * request (code 1) is launched and the scanning flag is left unchanged.
     */
    public void btnDiscover(View view) {

        if (checkLocationEnabled() && bleManager.isModuleReady()) {

            scanning = !scanning;
            if (scanning) {
                startScan();
            }else{
                // The flag is already false here, so updateScanUi takes its stop branch and
                // cancels the scan timeout.
                updateScanUi();
                bleManager.stopScan();
            }
        }else{
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = MCSApplication.getInstance().getApplicationContext();

        setContentView(R.layout.activity_ble_tool);
        setToolbarTitle(getString(R.string.bluetooth_dongle), getResources().getColor(R.color.yellow), null);
        setupResideMenu();

        deviceList = (ListView)findViewById(R.id.deviceList);
        scanIndicator = (ImageView)findViewById(R.id.scanIndicator);
        hintText = (TextView)findViewById(R.id.hintText);
        discoverButton = (Button)findViewById(R.id.discoverButton);

        rotateAnimation = AnimationUtils.loadAnimation(appContext, R.anim.rotate_360_scan);
        deviceList.setOnItemClickListener(itemClickListener);

        bleManager = BleDeviceManager.getInstance();
        bleManager.init(activity);
        // Paired with setScanning(false) in onDestroy.
        bleManager.setScanning(true);

        hintText.setText(R.string.discover_hint);

        initScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so the failure message cannot fire against a destroyed activity.
        handler.removeCallbacks(connectTimeoutTask);
        if (connectingDialog != null) {
            connectingDialog.dismiss();
        }
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
            // Cleared so a new instance of the check would build a fresh dialog.
            locationDialog = null;
        }
        if(scanning){
            scanning = false;
            bleManager.stopScan();
            updateScanUi();
        }
        // Undoes setScanning(true) from onCreate before paired devices are reconnected.
        bleManager.setScanning(false);
        bleManager.reconnectPairedDevices();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Asks the manager to enable Bluetooth on every resume, not only the first.
        bleManager.requestEnable();

        // The adapter is created once and kept across resumes; later resumes only refresh it.
        if (deviceAdapter == null) {
            deviceAdapter = new DeviceListAdapter(activity);
            deviceList.setAdapter(deviceAdapter);
        } else {
            deviceAdapter.notifyDataSetChanged();
        }

        // Replaces the listener on each resume. All four callbacks change the adapter's data and
        // then redraw the list.
        bleManager.setStateListener(new BleDeviceManager.BleStateListener() {
            @Override
            public void onDeviceConnected(BleToolDevice device) {
                handler.removeCallbacks(connectTimeoutTask);
                dismissConnectingDialog();
                // A newly connected device is moved to the top of the list.
                deviceAdapter.moveToTop(device);
                deviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDeviceUnpaired(BleToolDevice device) {
                handler.removeCallbacks(connectTimeoutTask);
                dismissConnectingDialog();
                deviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDeviceDisconnected(BleToolDevice device) {
                deviceAdapter.refresh();
                deviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDeviceFound(BleToolDevice device) {
                deviceAdapter.addDevice(device);
                deviceAdapter.notifyDataSetChanged();
            }
        });

        deviceAdapter.setClickListener( new DeviceListAdapter.OnDeviceClickListener() {
            @Override
            public void onDeviceClick(final BleToolDevice device) {
                DialogUtils.showConfirmDialog(activity,
                        getString(R.string.reset), getString(R.string.reset_desc),
                        getString(R.string.btn_cancel), null,
                        getString(com.getcapacitor.android.R.string.ok), new DialogUtils.DialogClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Confirming the reset forgets the selected device and marks the
                                // manager as not connected, then redraws the list.
                                bleManager.forgetSelectedDevice();
                                bleManager.setConnected(false);
                                deviceAdapter.notifyDataSetChanged();
                            }
                        });
            }
        });
    }

    /**
     * Any tap first stops scanning, so a connect or screen change never runs alongside a scan.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedPosition = position;

            scanning = false;
            bleManager.stopScan();
            updateScanUi();
            lastClickedIndex = deviceList.getPositionForView(view);

            final BleToolDevice device = deviceAdapter.getItem(position);
            if (device == null)
                return;

            // A connected device opens the firmware upgrade screen instead of reconnecting.
            if(device.isConnect()){

                Intent intent = new Intent(BleToolActivity.this,BleFirmWareUpgradeActivity.class);
                startActivity(intent);

            } else{
                if (checkLocationEnabled() && bleManager.isModuleReady()) {

                        // Only one device may be connected at a time; a second connect is refused
                        // with a toast.
                        if (bleManager.isAnyDeviceConnected()) {
                            Toast.makeText(activity, R.string.error_one_device_connected, Toast.LENGTH_SHORT).show();
                        }else {
                        // The dialog, and with it the 35 s timeout, is set up before selectDevice,
                        // so a fast connect callback finds both in place to cancel.
                        showConnectingDialog();
                        bleManager.selectDevice(device);   //connect a device
                    }

                }else{
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent,1);
                    // Records that a tap triggered the enable request.
                    pendingEnableRequest = true;
                }
            }
        }
    };
}
