/*
 * Connects to the BLE device selected in the shared BleDeviceManager, shows its icon, name and
 * version, and runs a firmware upgrade behind a progress dialog that can be cancelled. onResume
 * reads the selected device and decides which of the connect and upgrade buttons are active.
 * startConnect selects the device and shows a connecting dialog with a ten-second timeout. Results
 * arrive as Otto bus events: UpgradeEventSubscriber is registered in onCreate and unregistered in
 * onDestroy, and it forwards each event to the listener built in createUpgradeListener. The
 * connecting and upgradeCancelled flags let those callbacks ignore events that no longer apply.
 */
package com.honeywell.his.ha.dc.app.bletool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceHolder;
import com.honeywell.his.ha.dc.c.d.n.event.ReadyDevice;
import com.honeywell.his.ha.dc.c.d.n.event.TextHolder;
import com.honeywell.his.ha.dc.c.d.n.event.TextPair;
import com.honeywell.his.ha.dc.c.event.DeviceListener;
import com.honeywell.his.ha.dc.c.event.DeviceObserver;
import com.honeywell.his.ha.dc.c.event.IndexHolder;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;
import com.honeywell.his.ha.dc.framework.view.ToastHelper;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class BleFirmWareUpgradeActivity extends NavigationBarActivity {
    /**
     * Public static flag; this class only ever sets it to false, when the navigation button
     * finishes the screen.
     */
    public static boolean sFinishRequested = false;
    /**
     * Set to this in onCreate; the listener callbacks use it for finishing checks and toasts.
     */
    private Activity hostActivity;
    private AlertDialog locationDialog;
    private TextView deviceNameView;
    private ImageView iconView;
    private TextView versionView;
    private Button connectButton;
    private Button upgradeButton;
    private TextView statusView;
    private LoadingDialog progressDialog;
    private BleToolDevice device;
    private BleDeviceManager bleManager;
    /**
     * True from startConnect until onDeviceReady sees a connected device; onResume also clears it.
     * onDeviceReady ignores events while it is false.
     */
    private boolean connecting;
    /**
     * True while showUpgradeProgress has the progress dialog on screen; onUpgradeFinish dismisses
     * the dialog only when it is set.
     */
    private boolean upgradeProgressShown = false;
    private UpgradeEventSubscriber eventSubscriber;
    private UpgradeEventSubscriber.UpgradeListener upgradeListener;
    /**
     * Module name saved by showDeviceInfo; shown as the current version after a successful
     * upgrade.
     */
    private String firmwareVersion;
    /**
     * Created during field initialisation, so it uses the looper of the thread that builds the
     * activity; it carries the connect timeout and the delayed toasts.
     */
    private UpgradeHandler handler = new UpgradeHandler(this);
    /**
     * Set when the user cancels from the progress dialog, and cleared in onCreate and on each
     * upgrade tap with a connected device. While it is set, most listener callbacks return early,
     * so late events leave the UI alone.
     */
    private boolean upgradeCancelled;

    /**
     * Posted by showConnectingDialog with a 10000 ms delay. If dismissConnectingDialog has not
     * removed it by then, it reports the connect failure and closes the dialog.
     */
    Runnable connectTimeoutTask = new Runnable()
    {

        @Override
        public void run()
        {
            DialogUtils.showSimpleMessage(BleFirmWareUpgradeActivity.this, getString(R.string.connect_fail));
            dismissConnectingDialog();
        }
    };

    private void dismissConnectingDialog()
    {
        // The timeout is removed only inside this check, so onDestroy removes it again by itself.
        if (dialog != null && !isFinishing())
        {
            handler.removeCallbacks(connectTimeoutTask);
            dialog.dismiss();
        }
    }


    /**
     * The flag enables or disables the dialog's action button through
     * LoadingDialog.setActionEnabled. Nothing happens unless the dialog exists and is showing.
     */
    private void setProgressDialogVisible(boolean isVisible)
    {
        if (this.progressDialog != null && progressDialog.isShowing()) {
            LoadingDialog.setActionEnabled(this.progressDialog, isVisible);
        }
    }

    private void initBleManager() {
        bleManager = BleDeviceManager.getInstance();
    }


    /**
     * The dialog object is kept after dismissal, so the next showUpgradeProgress call shows the
     * same instance again instead of building a new one.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing() && !hostActivity.isFinishing()) {
                this.upgradeProgressShown = false;
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Most callbacks that touch views move to the UI thread with runOnUiThread and return early
     * when the screen is finishing or the upgrade was cancelled.
     */
    private void createUpgradeListener() {

        upgradeListener = new UpgradeEventSubscriber.UpgradeListener() {
            @Override
            public void onDeviceReady(final ReadyDevice readyDevice) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ready events that come outside a connect attempt, or that carry no
                        // device, are dropped.
                        if (!connecting || readyDevice == null) {
                            return;
                        }
                        if (isFinishing())
                        {
                            return;
                        }

                        // The event's base device replaces the stored device; the cast requires it
                        // to be a BleToolDevice.
                        device = (BleToolDevice) readyDevice.getBaseDevice();

                        // Only a connected device ends the attempt; otherwise the dialog and the
                        // pending timeout stay, and the timeout can still fire.
                        if (device.isConnect()) {
                            dismissConnectingDialog();
                            connecting = false;
                            connectButton.setVisibility(View.GONE);
                            showDeviceInfo();
                        }
                    }
                });
            }

            @Override
            public void onBleDisconnected(ReadyStateHolder readyStateHolder) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (upgradeCancelled || isFinishing()) {
                            return;
                        }
                        // The toast waits 1000 ms after the dialog is dismissed and is skipped if
                        // the screen is finishing by then.
                        dismissProgressDialog();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!hostActivity.isFinishing()) {
                                    ToastHelper.show(hostActivity, getString(R.string.connection_failed));
                                }
                            }
                        }, 1000);
                    }
                });

            }

            @Override
            public void onUpgradeProgress(TextPair progress) {

                // Not wrapped in runOnUiThread, so showUpgradeProgress runs on the thread that
                // posted the event. The pair's first value is passed as the type and its second as
                // the percent text.
                if (!hostActivity.isFinishing() && !upgradeCancelled) {
                    showUpgradeProgress(progress.getFirst(), progress.getSecond());
                }
            }

            @Override
            public void onUpgradeFinish(final IndexHolder indexHolder) {
                if (indexHolder != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is dismissed before the cancel check, so a cancelled or
                            // finishing screen does not leave it open.
                            if (upgradeProgressShown) {
                                dismissProgressDialog();
                            }
                            if (upgradeCancelled || isFinishing()) {
                                return;
                            }
                            // Index 0 is treated as success: the button stops taking clicks and
                            // the version line shows the module name saved by showDeviceInfo. Any
                            // other index shows the connection failure toast.
                            if (indexHolder.getIndex() == 0) {
                                if (!hostActivity.isFinishing()) {
                                    ToastHelper.show(hostActivity, getString(R.string.upgrade_success));
                                }
                                upgradeButton.setClickable(false);
                                versionView.setText(getString(R.string.current_version, firmwareVersion));
                                upgradeButton.setBackgroundColor(
                                        getResources().getColor(R.color.tech_blue));
                            } else if (!upgradeCancelled && !hostActivity.isFinishing()) {
                                ToastHelper.show(hostActivity, getString(R.string.connection_failed));
                            }
                            // Message 1 is queued on the handler 4000 ms later for both outcomes.
                            handler.sendEmptyMessageDelayed(1, 4000L);
                        }
                    });
                }
            }

            @Override
            public void onOtaWaitingReconnection(DeviceListener device) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (upgradeCancelled || isFinishing()) {
                            return;
                        }
                        // Selects the stored device again, the same call startConnect uses to
                        // connect, then retitles the dialog to tell the user to hold the device.
                        bleManager.selectDevice(BleFirmWareUpgradeActivity.this.device);

                        if (progressDialog != null) {
                            progressDialog.setTitle(getString(R.string.waiting_reconnection));
                            progressDialog.setMessageText(getString(R.string.hold_device_till_upgrade_finish));
                        }
                    }
                });

            }

            @Override
            public void onUpgradeStart(TextHolder type) {
                if (!hostActivity.isFinishing()) {
                    // Starts the dialog at 0.0 percent for the announced type; the first call to
                    // showUpgradeProgress creates the dialog. Unlike the other callbacks, this one
                    // does not check upgradeCancelled.
                    showUpgradeProgress(type.getText(), "0.0");
                }
            }

            @Override
            public void onBleInstall(DeviceObserver device)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (upgradeCancelled || isFinishing())
                        {
                            return;
                        }
                        // The install phase marks the stored device disconnected and disables the
                        // dialog's cancel action, so the user cannot cancel once installing
                        // begins.
                        BleFirmWareUpgradeActivity.this.device.setConnect(false);

                        setProgressDialogVisible(false);
                        if (progressDialog != null)
                        {
                            progressDialog.setMessageText(getString(R.string.installing));
                        }
                    }
                });
            }

            @Override
            public void onDeviceStatusChange(DeviceHolder device)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Only the stored device's connect flag is checked, not the device in the
                        // event; a disconnected device makes the upgrade button stop taking
                        // clicks.
                        if (BleFirmWareUpgradeActivity.this.device != null
                                && !BleFirmWareUpgradeActivity.this.device.isConnect())
                        {
                            upgradeButton.setClickable(false);
                            upgradeButton.setBackgroundColor(
                                    getResources().getColor(R.color.tech_blue));
                        }
                    }
                });
            }
        };
    }


    /**
     * Initial look before any device data is known; onResume and showDeviceInfo later override the
     * button colour and clickability.
     */
    private void showUpgradeReady() {
        iconView.setImageResource(R.drawable.ic_firmware_ready);
        statusView.setText(R.string.upgrade_desc2);
        upgradeButton.setVisibility(View.VISIBLE);
        upgradeButton.setBackgroundColor(getResources().getColor(R.color.tech_blue));
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUpgradeClicked();
            }
        });
    }


    /**
     * A null BLE version is shown as an empty version string. The button's colour and clickability
     * both follow isVersionSupported: false gives red and clickable, true gives tech blue and not
     * clickable.
     */
    private void showDeviceInfo() {
        Log.print(Log.LogLevel.DEBUG, "Device Info ", device.toString());

        iconView.setImageResource(device.getDeviceIcon());
        deviceNameView.setText(device.getDeviceName());
        if (device.getBleVersion() == null) {
            versionView.setText(getString(R.string.current_version, ""));
        } else {
            versionView.setText(getString(R.string.current_version, device.getBleVersion()));
        }
        String firmwareversion = bleManager.getModuleName();
        statusView.setText(getString(R.string.upgrade_desc3, firmwareversion));
        if (!bleManager.isVersionSupported()) {
            upgradeButton.setBackgroundColor(
                    getResources().getColor(R.color.common_red));
        } else {
            upgradeButton.setBackgroundColor(
                    getResources().getColor(R.color.tech_blue));
        }
        upgradeButton.setClickable(!bleManager.isVersionSupported());
        this.firmwareVersion = firmwareversion;
    }


    /**
     * With no selected device this does nothing: no dialog and no timeout.
     */
    private void startConnect() {

        if (device != null) {

            showConnectingDialog();
            connecting = true;
            bleManager.selectDevice(device);
        }
    }


    /**
     * Stores the dialog in the dialog field that dismissConnectingDialog closes, then schedules
     * the 10000 ms timeout.
     */
    private void showConnectingDialog() {
        this.dialog = LoadingDialog.showMessage(this, getString(R.string.connecting));
        handler.postDelayed(connectTimeoutTask, 10000L);
    }


    /**
     * The message is the quoted type followed by the percent, so type "main" with progress "42.5"
     * gives "main" 42.5%. The first call builds and shows the dialog with a cancel action; later
     * calls show it again if it was dismissed and replace its message.
     */
    private void showUpgradeProgress(final String type, String progress) {
        if (progressDialog == null) {
            upgradeProgressShown = true;
            this.progressDialog = LoadingDialog.showAction(this,
                    getString(R.string.upgrading_dots), getString(R.string.cancel),
                    "\"" + type + "\" " + progress + "%", new LoadingDialog.ButtonListener() {
                @Override
                public void onAction(View view) {
                    // Cancel dismisses the dialog, sets upgradeCancelled before resetting the
                    // module so later events are ignored, and shows a toast after 1000 ms.
                    dismissProgressDialog();
                    upgradeCancelled = true;
                    bleManager.resetModule();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!hostActivity.isFinishing()) {
                                ToastHelper.show(hostActivity, getString(R.string.upgrade_cancel) + "\n" + getString(R.string.check_device_status));
                            }
                        }
                    }, 1000);
                }

            });
            progressDialog.show();
            setProgressDialogVisible(true);
        } else {
            if (!progressDialog.isShowing() && !isFinishing()) {
                progressDialog.show();
                upgradeProgressShown = true;
                setProgressDialogVisible(true);
            }
            if (Double.valueOf(progress) > 100.00f) {

            }
            // The text is updated even when the dialog was not shown again because the screen is
            // finishing.
            progressDialog.setMessageText("\"" + type + "\" " + progress + "%");
        }
    }


    /**
     * Location must be on and the module ready. Otherwise the system Bluetooth enable request
     * starts, including right after checkLocationEnabled has shown its location dialog.
     */
    private void onUpgradeClicked() {
        if (checkLocationEnabled() && bleManager.isModuleReady()) {
            // A connected device clears upgradeCancelled, so the listener callbacks act again, and
            // then updateMtu is called on the manager. A disconnected device gets the download
            // failure toast.
            if (device.isConnect()) {
                upgradeCancelled = false;
                bleManager.updateMtu();
            } else {
                ToastHelper.show(hostActivity, getString(R.string.download_fail));
            }
        } else {
            Intent mEnableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(mEnableBtIntent, 1);
        }
    }


    /**
     * check whether location service was enabled
     *
     */
    public boolean checkLocationEnabled() {

        // On KitKat and later the LOCATION_MODE setting is read; if the setting is missing,
        // locationMode stays 0, which equals LOCATION_MODE_OFF, so location counts as off.
        boolean enabled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;

            try {
                locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
            }
            enabled = (locationMode != Settings.Secure.LOCATION_MODE_OFF);

        } else {
            // Older versions treat a null or empty list of allowed providers as off.
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            enabled = !TextUtils.isEmpty(locationProviders);
        }

        // When location is off, the confirm dialog is built once and kept in locationDialog, then
        // shown if it is not already visible; its OK button opens the system location settings.
        // The method returns false in this case.
        if (!enabled) {
            String format = hostActivity.getResources().getString(R.string.open_location_instruction);
            // The instruction string is formatted with the app name as its argument, using the
            // English locale.
            String message = String.format(Locale.ENGLISH, format, hostActivity.getString(R.string.app_name));
            synchronized (this) {
                if (locationDialog == null) {
                    locationDialog = DialogUtils.showConfirmDialog(
                            this,
                            null,
                            message,
                            hostActivity.getResources().getString(R.string.cancel),
                            null,
                            hostActivity.getResources().getString(com.getcapacitor.android.R.string.ok),
                            new DialogUtils.DialogClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    hostActivity.startActivity(intent);
                                }
                            });
                }
                if (!locationDialog.isShowing()) {
                    locationDialog.show();
                }
                return false;
            }
        }
        return true;

    }

    /**
     * After the base toolbar setup, the navigation button is set to clear sFinishRequested and
     * finish the activity.
     */
    @Override
    protected void setToolbarTitle(String title, int color, Integer iconRes) {
        super.setToolbarTitle(title, color, iconRes);
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                sFinishRequested = false;
                finish();
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hostActivity is assigned first because the listener callbacks read it.
        this.hostActivity = this;
        setupResideMenu();
        setContentView(R.layout.activity_ble_firmware_upgrade);
        setToolbarTitle(getString(R.string.title_bledevice_firmware_upgrade),
                getResources().getColor(R.color.navigation_title_color),
                R.drawable.msg_icon);
        deviceNameView = (TextView) findViewById(R.id.firm_bleDeviceName);
        iconView = (ImageView) findViewById(R.id.ivDeviceIcon);
        versionView = (TextView) findViewById(R.id.firm_bleDeviceVersion);
        connectButton = (Button) findViewById(R.id.btnConnect);
        upgradeButton = (Button) findViewById(R.id.btnUpgrade);
        statusView = (TextView) findViewById(R.id.tvUpgradeStatus);
        upgradeCancelled = false;
        // The listener must exist before the subscriber is built: the subscriber keeps the
        // reference passed to its constructor and drops events while that reference is null.
        createUpgradeListener();
        eventSubscriber = new UpgradeEventSubscriber(upgradeListener);
        AppManager.getInstance(this).registerQuietly(eventSubscriber);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startConnect();
            }
        });
        // showUpgradeReady only sets up the click; bleManager, assigned just after, is first used
        // on a tap or in onResume.
        showUpgradeReady();
        initBleManager();
    }


    @Override
    protected void onDestroy() {
        // Removes the pending connect timeout so it cannot show a dialog after destruction, and
        // unregisters the subscriber added in onCreate.
        upgradeProgressShown = false;
        handler.removeCallbacks(connectTimeoutTask);
        super.onDestroy();
        AppManager.getInstance(this).unregister(eventSubscriber);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts with no connect attempt and reads the selected device from the
        // manager again.
        connecting = false;
        upgradeButton.setBackgroundColor(getResources().getColor(R.color.common_red));
        device = bleManager.getSelectedDevice();
        if (device != null) {
            deviceNameView.setText(device.getDeviceName());
            iconView.setImageResource(device.getDeviceIcon());
        }
        // No device or no BLE version offers connect and blocks upgrade. A connected device with a
        // version hides connect and shows its info, and showDeviceInfo then resets clickability
        // from the version check. Every other case matches the first branch.
        if (device == null || !bleManager.hasBleVersion()) {
            connectButton.setVisibility(View.VISIBLE);
            upgradeButton.setClickable(false);
            upgradeButton.setBackgroundColor(getResources().getColor(R.color.tech_blue));
            connectButton.setClickable(true);

        } else if (device.isConnect() && bleManager.hasBleVersion()) {
            connectButton.setVisibility(View.GONE);
            upgradeButton.setClickable(true);
            showDeviceInfo();

        } else {
            connectButton.setVisibility(View.VISIBLE);
            upgradeButton.setClickable(false);
            upgradeButton.setBackgroundColor(getResources().getColor(R.color.tech_blue));
            connectButton.setClickable(true);
        }

    }

    public static class UpgradeEventSubscriber {

        /**
         * One callback per event type; Otto calls them on the thread that posted the event.
         */
        interface UpgradeListener {
            void onDeviceReady(ReadyDevice readyDevice);

            void onBleDisconnected(ReadyStateHolder readyStateHolder);

            void onUpgradeProgress(TextPair progress);

            void onUpgradeFinish(IndexHolder errorCode);

            void onOtaWaitingReconnection(DeviceListener device);

            void onUpgradeStart(TextHolder type);

            void onBleInstall(DeviceObserver device);

            void onDeviceStatusChange(DeviceHolder device);
        }

        private UpgradeListener listener;

        public UpgradeEventSubscriber(UpgradeListener listener) {
            this.listener = listener;
        }

        @com.squareup.otto.Subscribe
        public void onDeviceReadyEventReceived(ReadyDevice readyDevice) {
            if (listener != null) {
                listener.onDeviceReady(readyDevice);
            }
        }

        @com.squareup.otto.Subscribe
        public void onBLEDisconnectedEventReceived(ReadyStateHolder readyStateHolder) {
            if (listener != null) {
                listener.onBleDisconnected(readyStateHolder);
            }
        }

        @com.squareup.otto.Subscribe
        public void onUpgradeProgressEventReceived(TextPair progress) {
            if (listener != null) {
                listener.onUpgradeProgress(progress);
            }
        }

        @com.squareup.otto.Subscribe
        public void onUpgradeFinishEventReceived(IndexHolder errorCode) {
            if (listener != null) {
                listener.onUpgradeFinish(errorCode);
            }
        }

        @com.squareup.otto.Subscribe
        public void onOtaFinishWaitingReconnectionEventReceived(DeviceListener device) {
            if (listener != null) {
                listener.onOtaWaitingReconnection(device);
            }
        }

        @com.squareup.otto.Subscribe
        public void onUpgradeStartEventReceived(TextHolder type) {
            if (listener != null) {
                listener.onUpgradeStart(type);
            }
        }

        @com.squareup.otto.Subscribe
        public void onBLEInstallEventReceived(DeviceObserver device) {
            if (listener != null) {
                listener.onBleInstall(device);
            }
        }

        @com.squareup.otto.Subscribe
        public void onDeviceStatusChangeReceived(DeviceHolder device) {
            if (listener != null) {
                listener.onDeviceStatusChange(device);
            }
        }
    }

    /**
     * Receives the connect timeout and delayed toast runnables, plus message 1 sent after an
     * upgrade finishes.
     */
    static class UpgradeHandler extends Handler {

        UpgradeHandler(BleFirmWareUpgradeActivity activity) {
            new WeakReference<BleFirmWareUpgradeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            int messageId = msg.what;
        }
    }


}
