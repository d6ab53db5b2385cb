/*
 * Shows the current device's firmware versions and lets the user start one of three upgrade flows,
 * then reacts to event-bus events while a flow runs. On resume it re-reads the device and its
 * upgrade controller and shows a checking dialog. For a logged-in user with a supported, connected
 * device it then asks the cloud for permission, syncs firmware metadata, and downloads the
 * firmware file when the stored checksum differs. Every path ends by asking the controller for
 * version info, which fills the version rows and enables the buttons. Button clicks set
 * isUpgradeMode, isPrimaryTarget and isInProgress before calling the controller, and the event
 * listener reads these flags later to choose which dialog or banner to show.
 */
package com.honeywell.his.ha.dc.app.firmware.controller;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.honeywell.cmap.CMAPBridge;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.rtm.MQTTRespMessage;
import com.honeywell.his.ha.dc.app.rtm.request.DMPermissionCheckMessage;
import com.honeywell.his.ha.dc.app.rtm.request.SyncFirmwareMessage;
import com.honeywell.his.ha.dc.app.setup.controller.WebBridgeFragment;
import com.honeywell.his.ha.dc.download.DownloadCallback;
import com.honeywell.his.ha.dc.download.FileDownloader;
import com.honeywell.his.ha.dc.util.FileUtil;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.NetworkUtils;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.auth.callback.ApiCallback;
import com.honeywell.his.ha.dc.auth.controller.AuthManager;
import com.honeywell.his.ha.dc.c.d.n.event.ReadyDevice;
import com.honeywell.his.ha.dc.c.d.n.event.TextHolder;
import com.honeywell.his.ha.dc.c.d.n.event.TextPair;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.event.DeviceListener;
import com.honeywell.his.ha.dc.c.event.DeviceMonitor;
import com.honeywell.his.ha.dc.c.event.IndexHolder;
import com.honeywell.his.ha.dc.c.event.ReadyState;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.ota.UpgradeController;
import com.honeywell.his.ha.dc.framework.app.AppHolder;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;
import com.honeywell.his.ha.dc.ActivityTracker;

import java.io.File;
import java.io.IOException;

/**
 * Relies on its superclass for the inherited activity reference and for setupResideMenu,
 * setTitleWithNavigation and showSimpleMessage. All view fields stay null until bindViews runs in
 * onCreate.
 */
public class UpgradeActivity extends NavigationBarActivity {

    private static final String TAG = "UpgradeActivity";

    /**
     * onResume shows this section only while the controller reports canUpgrade, and
     * optionalSection only while it reports isUpgradeSupported.
     */
    private RelativeLayout upgradeSection;
    private RelativeLayout optionalSection;

    /**
     * Shown by loadUpgradeStatus only when the controller's release note is not exactly the empty
     * string, and hidden at bind time.
     */
    private RelativeLayout extraSection;

    private View statusPanel;
    /**
     * The three status titles all use the upgrade_primary_title format with a version argument,
     * and start with an empty version until loadUpgradeStatus fills them.
     */
    private TextView primaryStatusText;
    private TextView secondaryStatusText;
    private TextView tertiaryStatusText;
    private ImageView deviceIcon;

    /**
     * These four rows are hidden at bind time and on BLE disconnect; updateButtons sets their
     * final visibility after each version load.
     */
    private View currentVersionRow;
    private View cloudVersionRow;
    private View deviceVersionRow;
    private View hardwareVersionRow;

    private TextView primaryVersionText;
    private TextView secondaryVersionText;
    private TextView releaseNoteText;
    /**
     * Each button is greyed and unclickable in disableUpgradeButtons; updateButtons re-enables a
     * button when its target reports an upgrade is needed.
     */
    private TextView primaryUpgradeButton;
    private TextView secondaryUpgradeButton;
    private TextView tertiaryUpgradeButton;
    private TextView optionalButton;

    /**
     * Holds upgrade results and pending states, and is hidden again by delayed posts after most
     * results.
     */
    private View messageBanner;
    private ImageView bannerIcon;
    private TextView bannerText;

    private View errorBanner;
    private TextView errorText;

    private RelativeLayout deviceCard;
    private TextView serialNumber;

    /**
     * Null until refreshDevice finds a current device. When the device later disappears,
     * refreshDevice returns early and this keeps the previous device's controller.
     */
    private UpgradeController upgradeManager;
    /**
     * Snapshot of the current device that updateDeviceCard and the card click listener read; it
     * changes only when refreshDevice runs.
     */
    private BaseDevice device;

    private DeviceManager deviceManager;
    private AuthManager authManager;

    /**
     * Wraps eventListener, so createEventListener must run before the receiver is built in
     * onCreate.
     */
    private EventReceiver eventReceiver;
    private EventReceiver.EventListener eventListener;

    /**
     * Each dialog is created lazily on first use and then reused: later calls show the same
     * instance again instead of building a new one.
     */
    private LoadingDialog progressDialog;
    private LoadingDialog checkingDialog;
    private LoadingDialog resultDialog;
    private AlertDialog permissionDialog;
    private AlertDialog missingVersionDialog;

    /**
     * True for the flows that call startUpgrade or reset, false for the flow that calls
     * queryBleUpgradeInfo; the cancel action and onUpgradeFinish branch on it.
     */
    private boolean isUpgradeMode = true;
    /**
     * Set true only by the tertiary reset flow. onOtaFinishWaiting and onDeviceReady use it to
     * tell that flow's reconnection apart, and onDeviceReady flips it back to false.
     */
    private boolean isPrimaryTarget = true;
    /**
     * Set true when the user confirms an upgrade. While it is false, progress and start events are
     * ignored; while it is true, onResume skips the status check so a running upgrade's dialogs
     * stay in place.
     */
    private boolean isInProgress = false;
    /**
     * Checked before the event-driven and delayed status reloads in onDeviceReady.
     */
    private boolean isStopped = false;

    private com.honeywell.his.ha.dc.app.setup.controller.WebBridgeFragment bridgeFragment;

    private FragmentManager fragmentManager;

    private FragmentTransaction fragmentTransaction;

    /**
     * Reads the device manager's current device into the field and takes the upgrade controller
     * from it; onResume and onDeviceReady call this before using upgradeManager.
     */
    private void refreshDevice() {
        device = deviceManager.getCurrentDevice();

        if (device == null) {
            return;
        }

        upgradeManager = device.getUpgradeManager();
    }

    /**
     * Reads the current device afresh instead of using the device field. Returns true only when a
     * device exists and its address is reported as connected, so a known but disconnected device
     * gives false.
     */
    private boolean hasConnectedDevice() {
        BaseDevice device = deviceManager.getCurrentDevice();

        if (device == null) {
            return false;
        }
        if (!deviceManager.isAddressConnected(device.getAddress())) {
            return false;
        }

        return true;
    }

    /**
     * Does nothing when the dialog was never created, is already hidden, or the activity is
     * finishing.
     */
    private void dismissCheckingDialog() {
        if (checkingDialog == null) {
            return;
        }
        if (checkingDialog.isShowing() && !activity.isFinishing()) {
            checkingDialog.dismiss();
        }
    }

    /**
     * Also dismisses the result dialog, so a single call clears both the progress and the
     * completion dialogs.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
        dismissResultDialog();
    }

    private void dismissResultDialog() {
        if (resultDialog == null) {
            return;
        }
        if (resultDialog.isShowing() && !activity.isFinishing()) {
            resultDialog.dismiss();
        }
    }

    private void hideErrorBanner() {
        errorBanner.setVisibility(View.GONE);
    }

    private void hideMessageBanner() {
        messageBanner.setVisibility(View.GONE);
    }

    /**
     * Used on BLE disconnect so that no stale version rows stay visible for a device that is gone.
     */
    private void hideVersionRows() {
        currentVersionRow.setVisibility(View.GONE);
        deviceVersionRow.setVisibility(View.GONE);
        cloudVersionRow.setVisibility(View.GONE);
        hardwareVersionRow.setVisibility(View.GONE);
    }

    /**
     * Builds the single listener the EventReceiver forwards bus events to. The callbacks share the
     * three flags with the click listeners, which is how an event knows which flow it belongs to.
     */
    private void createEventListener() {
        eventListener = new EventReceiver.EventListener() {

            @Override
            public void onOtaFinishWaiting(DeviceListener event) {
                // Moves the view work onto the UI thread, since the event may be delivered from
                // another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Tertiary reset flow: close progress and show the completion dialog. Any
                        // other flow keeps the progress dialog open and rewrites its title and
                        // message to the manual-resume pending text.
                        if (isPrimaryTarget) {
                            dismissProgressDialog();
                            showResultDialog(Boolean.TRUE);
                        } else {
                            showBanner(R.color.hw_red, R.drawable.ic_help_green,
                                    R.string.upgrade_message_pending_for_manual_resume_ota);
                            progressDialog.setTitle(R.string.update_secondary_item_title);
                            progressDialog.setMessageText(activity.getString(R.string.upgrade_message_pending_for_manual_resume_ota)
                                    + "\n" + activity.getString(R.string.update_secondary_item_message));
                        }
                    }
                });
            }

            @Override
            public void onFwFinishWaiting(ReadyState event) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showResultDialog(Boolean.FALSE);
                    }
                });
            }

            @Override
            public void onUpgradeProgress(TextPair event) {
                // Drops late progress events once the user has cancelled (the cancel action clears
                // isInProgress), so the progress dialog is not reopened after a cancel.
                if (activity.isFinishing() || !isInProgress) {
                    return;
                }

                showProgressDialog(event.getFirst(), event.getSecond());
            }

            @Override
            public void onUpgradeStart(TextHolder event) {
                if (activity.isFinishing() || !isInProgress) {
                    return;
                }

                // A start event opens or reuses the progress dialog at "0.0" percent.
                showProgressDialog(event.getText(), "0.0");
            }

            @Override
            public void onUpgradeFinish(IndexHolder event) {
                // An index of 0 counts as success in every branch below; any other value shows a
                // failure banner. For example, with isUpgradeMode true, isPrimaryTarget false and
                // index 0, the result is the success banner, disabled buttons, the permission
                // dialog and isInProgress cleared.
                if (event == null) {
                    return;
                }

                // Dismiss "Updating" dialog
                dismissProgressDialog();

                if (isUpgradeMode) {
                    // In the tertiary reset flow isInProgress is left true here, because
                    // onDeviceReady depends on it to recognise the reconnection that follows.
                    if (isPrimaryTarget) {
                        if (event.getIndex() == 0) {
                            disableUpgradeButtons();
                        } else {
                            showBanner(R.color.banner_error, R.drawable.ic_help_red, R.string.update_primary_status_failed);
                        }
                    } else {
                        if (event.getIndex() == 0) {
                            showBanner(R.color.hw_red, R.drawable.ic_help_green,
                                    R.string.upgrade_message_success_for_manual_resume_ota);
                            disableUpgradeButtons();

                            showPermissionDialog();
                        } else {
                            showBanner(R.color.banner_error, R.drawable.ic_help_red, R.string.upgrade_message_failed_for_manual_resume_ota);
                        }

                        isInProgress = false;
                    }
                } else {
                    if (event.getIndex() == 0) {
                        disableUpgradeButtons();
                    } else {
                        showBanner(R.color.banner_error, R.drawable.ic_help_red, R.string.upgrade_message_failed);
                    }

                    isInProgress = false;
                }

                // Hides the message banner 4000 ms later, so result banners disappear by
                // themselves.
                AppHolder.INSTANCE.postDelayed(()-> hideMessage(), 4000L);
            }

            @Override
            public void onOtaImageTransferFinish(DeviceMonitor event) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgressDialogCancelable(false);
                    }
                });
            }

            @Override
            public void onDeviceReady(ReadyDevice event) {
                // Refreshes the current controller before refreshDevice may swap it for the
                // controller of the device that has just become ready.
                if (upgradeManager != null) {
                    upgradeManager.refreshDevice();
                }

                hideMessageBanner();
                refreshDevice();
                updateDeviceCard();
                refreshConnectionState();

                // Reached after the tertiary reset flow reconnects. It shows the pending banner,
                // closes the result dialog, clears both flags so this branch runs only once, and
                // reloads the status after 3000 ms. Every other ready event reloads immediately.
                if (isPrimaryTarget && isInProgress) {
                    showBanner(R.color.hw_red, R.drawable.ic_help_green,
                            R.string.upgrade_message_pending_for_manual_resume_fw);
                    dismissResultDialog();
                    isPrimaryTarget = !isPrimaryTarget;
                    isInProgress = false;

                    // The no-argument Handler binds to the looper of the thread that delivers the
                    // event.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideMessage();

                            if (!isStopped) {
                                loadUpgradeStatus();
                            }
                        }
                    }, 3000L);

                } else {
                    if (!isStopped) {
                        loadUpgradeStatus();
                    }
                }
            }

            @Override
            public void onBleDisconnected(ReadyStateHolder event) {
                updateDeviceCard();
                hideMessageBanner();
                hideVersionRows();
            }

            private void hideMessage() {
                hideMessageBanner();
            }
        };
    }

    /**
     * Must run after setContentView and before any event or status callback touches views.
     * deviceCardListener and the upgrade listeners are instance field initializers, so they
     * already exist when this runs during onCreate.
     */
    private void bindViews() {
        statusPanel = findViewById(R.id.statusPanel);
        RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);

        deviceCard = (RelativeLayout) findViewById(R.id.deviceCard);
        deviceCard.setOnClickListener(deviceCardListener);
        deviceIcon = (ImageView) findViewById(R.id.deviceIcon);

        upgradeSection = (RelativeLayout) findViewById(R.id.upgradeSection);
        optionalSection = (RelativeLayout) findViewById(R.id.OptionalSection);

        extraSection = (RelativeLayout) findViewById(R.id.extraSection);

        serialNumber = (TextView) findViewById(R.id.serialNumber);

        primaryVersionText = (TextView) findViewById(R.id.primary_versionText);
        secondaryVersionText = (TextView) findViewById(R.id.secondary_versionText);
        releaseNoteText = (TextView) findViewById(R.id.tertiary_versionText);

        TextView primaryItemTitle = (TextView) findViewById(R.id.primary_item_title);
        TextView secondaryItemTitle = (TextView) findViewById(R.id.secondary_item_title);
        TextView tertiaryItemTitle = (TextView) findViewById(R.id.tertiary_item_title);

        // The extra section, the version rows, the optional button and both banners start hidden;
        // loadUpgradeStatus and updateButtons decide what to show once versions arrive.
        extraSection.setVisibility(View.GONE);

        currentVersionRow = findViewById(R.id.currentVersionRow);
        currentVersionRow.setVisibility(View.GONE);
        cloudVersionRow = findViewById(R.id.cloudVersionRow);
        cloudVersionRow.setVisibility(View.GONE);

        primaryStatusText = (TextView) findViewById(R.id.primary_versionTitle);
        primaryStatusText.setText(getString(R.string.upgrade_primary_title, ""));

        primaryUpgradeButton = (TextView) findViewById(R.id.primary_upgrade);
        primaryUpgradeButton.setOnClickListener(primaryUpgradeListener);

        deviceVersionRow = findViewById(R.id.deviceVersionRow);
        deviceVersionRow.setVisibility(View.GONE);
        secondaryStatusText = (TextView) findViewById(R.id.secondary_versionTitle);
        secondaryStatusText.setText(getString(R.string.upgrade_primary_title, ""));

        secondaryUpgradeButton = (TextView) findViewById(R.id.secondary_upgrade);
        secondaryUpgradeButton.setOnClickListener(secondaryUpgradeListener);

        hardwareVersionRow = findViewById(R.id.hardwareVersionRow);
        hardwareVersionRow.setVisibility(View.GONE);
        tertiaryStatusText = (TextView) findViewById(R.id.tertiary_versionTitle);
        tertiaryStatusText.setText(getString(R.string.upgrade_primary_title, ""));
        tertiaryUpgradeButton = (TextView) findViewById(R.id.tertiary_upgrade);
        optionalButton = (TextView) findViewById(R.id.optional_upgrade);
        tertiaryUpgradeButton.setOnClickListener(tertiaryUpgradeListener);
        optionalButton.setVisibility(View.GONE);

        // Message banner: shows upgrade results and pending states
        messageBanner = findViewById(R.id.messageBanner);
        messageBanner.setVisibility(View.GONE);
        bannerIcon = (ImageView) findViewById(R.id.bannerIcon);
        bannerText = (TextView) findViewById(R.id.bannerText);

        // Error banner: only shown when error occurred
        errorBanner = findViewById(R.id.errorBanner);
        errorText = (TextView) findViewById(R.id.errorText);
        errorBanner.setVisibility(View.GONE);
    }

    /**
     * Greys out and locks all three buttons after a successful upgrade or reset; the next
     * updateButtons run may unlock them.
     */
    private void disableUpgradeButtons() {
        primaryUpgradeButton.setClickable(false);
        primaryUpgradeButton.setBackgroundColor(getResources().getColor(R.color.first_time));

        secondaryUpgradeButton.setClickable(false);
        secondaryUpgradeButton.setBackgroundColor(getResources().getColor(R.color.first_time));

        tertiaryUpgradeButton.setClickable(false);
        tertiaryUpgradeButton.setBackgroundColor(getResources().getColor(R.color.first_time));
    }

    /**
     * Adds a web bridge fragment with the CMAPBridge plugin into the container view. commit
     * schedules the transaction rather than running it at once.
     */
    private void setupBridgeFragment() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        bridgeFragment = WebBridgeFragment.newInstance();
        bridgeFragment.addPlugin(CMAPBridge.class);

        fragmentTransaction.add(com.getcapacitor.android.R.id.container, bridgeFragment);
        fragmentTransaction.commit();
    }

    /**
     * The firmware's checksum is kept in a fixed metadata.info file inside the controller's local
     * firmware directory. Returns null when the controller has no such directory; requires a
     * non-null upgradeManager.
     */
    private File getMetadataFile() {
        File fileDir = upgradeManager.getLocalFirmwareDir();

        if (fileDir == null) {
            return null;
        }

        final String INFO_FILE_NAME = "metadata.info";

        return new File(fileDir, INFO_FILE_NAME);
    }

    /**
     * An empty checksum is not written, so isFirmwareDownloaded keeps returning false and the next
     * sync downloads the file again.
     */
    private void saveChecksum(String checksum) {
        if (TextUtils.isEmpty(checksum)) {
            return;
        }

        File fileInfo = getMetadataFile();
        FileUtil.writeText(fileInfo, checksum);
    }

    /**
     * Builds the target path from the firmware name in the cloud response and rejects it when it
     * resolves outside the firmware directory, for example a name such as "../x.bin". Null tells
     * downloadFirmware to skip the download.
     */
    private File getFirmwareFile(SyncFirmwareMessage.FirmwareResponse response) {
        File fileDir = upgradeManager.getLocalFirmwareDir();

        if (fileDir == null) {
            return null;
        }
        File file = new File(fileDir, response.firmwareName());
        if (!isInsideDirectory(fileDir, file)) {
            return null;
        }
        return file;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. A separator is appended to
     * the base so that "/data/fw" does not accept "/data/fw2/a", and the directory itself
     * ("/data/fw") is rejected too. Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /** Display the "loading" dialog to notify that it's in searching progress */
    private void showCheckingDialog() {
        // The first call creates and shows the dialog; later calls only show the stored instance
        // again.
        if (checkingDialog == null) {
            checkingDialog = LoadingDialog.showMessage(this, getString(R.string.upgrade_message_checking));
        } else {
            checkingDialog.show();
        }
    }

    /**
     * Shown after a successful secondary upgrade. The single OK button has a null listener and the
     * dialog is created only once.
     */
    private void showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = DialogUtils.showSingleButtonDialog(activity,
                    activity.getString(R.string.upgrade_message_permission_title),
                    activity.getString(R.string.upgrade_message_permission_message),
                    activity.getString(com.getcapacitor.android.R.string.ok),
                    null);
        }

        if (!permissionDialog.isShowing()) {
            permissionDialog.show();
        }
    }

    /** Update the progress in the dialog during the upgrade process */
    private void showProgressDialog(String name, String progress) {
        // Message format is the quoted name, a space, the progress and "%"; for example name "Hub"
        // and progress "42.5" give "\"Hub\" 42.5%". The cancel action clears isInProgress first,
        // then stops through stopUpgrade in upgrade mode or cancelBleUpgrade in BLE mode.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.showAction(this, getString(R.string.upgrade_dialog_title),
                    getString(R.string.menu_cancel), "\"" + name + "\" " + progress + "%",
                    new LoadingDialog.ButtonListener() {
                        @Override
                        public void onAction(View view) {
                            isInProgress = false;
                            if (isUpgradeMode) {
                                if (isPrimaryTarget) {
                                    upgradeManager.stopUpgrade();
                                } else {
                                    upgradeManager.stopUpgrade();
                                }
                            } else {
                                upgradeManager.cancelBleUpgrade();
                            }
                        }
                    });
        } else {
            // Cancel is re-enabled only when a hidden dialog is shown again, since
            // onOtaImageTransferFinish disables it on the showing dialog.
            if (!progressDialog.isShowing() && !isFinishing()) {
                progressDialog.show();
                setProgressDialogCancelable(true);
            }

            progressDialog.setMessageText("\"" + name + "\" " + progress + "%");
        }
    }

    /**
     * Does nothing unless the progress dialog exists and is showing.
     */
    private void setProgressDialogCancelable(boolean cancelable) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            return;
        }

        LoadingDialog.setActionEnabled(progressDialog, cancelable);
    }

    /**
     * Which text appears is chosen only when the dialog is first created; later calls show that
     * same dialog whatever isPrimary is.
     */
    private void showResultDialog(Boolean isPrimary) {
        if (resultDialog == null) {
            if (isPrimary) {
                resultDialog = LoadingDialog.showTitled(this,
                        getString(R.string.confirm_dialog_title_complete),
                        getString(R.string.upgrade_message_success_for_manual_resume_fw));
            } else {
                resultDialog = LoadingDialog.showTitled(this,
                        getString(R.string.confirm_dialog_title_complete),
                        getString(R.string.upgrade_message_complete_ota));
            }
        } else {
            resultDialog.show();
        }
    }

    /** Show error message when update failed */
    private void showErrorMessage(String errorMessage) {
        errorBanner.setVisibility(View.VISIBLE);
        errorText.setText(errorMessage);
    }

    /**
     * Takes resource ids for the background colour, icon and text, and makes the banner visible.
     */
    private void showBanner(int backgroundColorID, int drableID, int stringID) {
        messageBanner.setVisibility(View.VISIBLE);
        messageBanner.setBackgroundColor(getResources().getColor(backgroundColorID));
        bannerIcon.setImageResource(drableID);
        bannerText.setText(getString(stringID));
    }

    /**
     * Prior to sync firmware versions from cloud, need to check if has permission
     * */
    private void checkPermissionAndSync() {
        if (authManager == null) {
            return;
        }

        if (!authManager.isLoggedIn()) {
            authManager.navigateToLogin(this);
            return;
        }

        DMPermissionCheckMessage checkMessage = new DMPermissionCheckMessage();
        checkMessage.sendToCloud(new ApiCallback<MQTTRespMessage>() {
            @Override public void onSuccess(MQTTRespMessage value) {
                requestFirmwareSync();
            }

            @Override public void onFailure(int code, String reason, Throwable tr) {
                Log.logInfo(TAG, "No permission to sync firmware! (%s, error:%s)",
                        reason, tr != null ? tr.getMessage() : "Unknown");

                showErrorMessage("No permission to update firmware");
                dismissCheckingDialog();
                loadUpgradeStatus();
            }
        });
    }

    /**
     * Three cases. If a BLE upgrade is needed, the row is shown, red when flagged and
     * ready-coloured otherwise. An empty version hides the row. Any other version shows it in red.
     * With a null controller the first case is skipped.
     */
    private void updateDeviceVersion(String version) {
        secondaryStatusText.setText(getString(R.string.upgrade_primary_title, version));

        if (upgradeManager != null && upgradeManager.isBleUpgradeNeeded()) {
            deviceVersionRow.setVisibility(View.VISIBLE);

            if (upgradeManager.isBleUpgradeFlagged()) {
                secondaryVersionText.setTextColor(getResources().getColor(R.color.hw_red));
            } else {
                secondaryVersionText.setTextColor(getResources().getColor(R.color.ready));
            }
        } else if (StringUtil.isEmpty(version)) {
            deviceVersionRow.setVisibility(View.GONE);
            secondaryVersionText.setTextColor(getResources().getColor(R.color.hw_red));
        } else {
            deviceVersionRow.setVisibility(View.VISIBLE);
            secondaryVersionText.setTextColor(getResources().getColor(R.color.hw_red));
        }
    }

    /**
     * Uses the device field, not a fresh lookup. A connected device gets the connected card; a
     * disconnected one gets the plain card but keeps its icon and serial. No device at all shows
     * the placeholder icon and the uninitialized label.
     */
    private void updateDeviceCard() {
        // Need to check whether the device is connected or not, update the visibility accordingly
        if(device != null && !deviceManager.isAddressConnected(device.getAddress())) {
            deviceCard.setBackgroundResource(R.drawable.no_micky);
            deviceIcon.setImageResource(device.getDeviceClass().getIconID());
            serialNumber.setText(device.getSerialNumber());
        }else if (device != null && deviceManager.isAddressConnected(device.getAddress())){
            deviceCard.setBackgroundResource(R.drawable.connected_micky);
            deviceIcon.setImageResource(device.getDeviceClass().getIconID());
            serialNumber.setText(device.getSerialNumber());
        }else{
            deviceCard.setBackgroundResource(R.drawable.no_micky);
            deviceIcon.setImageResource(R.drawable.ic_treva_out);
            serialNumber.setText(getString(R.string.settings_label_uninitialized));
        }
    }

    /**
     * Called only from loadUpgradeStatus after its null check, because upgradeManager is used here
     * without one. Row visibility set here is later replaced by updateButtons.
     */
    private void updatePrimaryVersion(String version) {
        primaryStatusText.setText(getString(R.string.upgrade_primary_title, version));

        if (upgradeManager.canUpgrade()) {
            if (upgradeManager.isLamUpgradeNeeded()) {
                cloudVersionRow.setVisibility(View.VISIBLE);

                if (upgradeManager.isLamUpgradeFlagged()) {
                    primaryVersionText.setTextColor(getResources().getColor(R.color.hw_red));
                } else {
                    primaryVersionText.setTextColor(getResources().getColor(R.color.ready));
                }
            } else {
                if (StringUtil.isEmpty(version)) {
                    cloudVersionRow.setVisibility(View.GONE);
                    primaryVersionText.setTextColor(getResources().getColor(R.color.hw_red));
                } else {
                    cloudVersionRow.setVisibility(View.VISIBLE);

                    primaryStatusText.setText(getString(R.string.upgrade_primary_title, version));
                }
            }
        }else{
            cloudVersionRow.setVisibility(View.GONE);
        }
    }

    /**
     * When auto-upgrade is enabled the row is shown even with an empty version; otherwise it is
     * shown only when the version is non-empty.
     */
    private void updateHardwareVersion(String version, int progress) {
        // The progress value selects the hardware model prefix shown before the version
        if (progress == 1){
            String prefixedVersion = "RM900A_"+ version;
            tertiaryStatusText.setText(getString(R.string.upgrade_primary_title, prefixedVersion));

        } else if (progress == 2){
            String prefixedVersion = "RM2400_"+ version;
            tertiaryStatusText.setText(getString(R.string.upgrade_primary_title, prefixedVersion));
        }
        if(upgradeManager !=null &&upgradeManager.isAutoUpgradeEnabled()){
            hardwareVersionRow.setVisibility(View.VISIBLE);
        }else{
            if (StringUtil.isEmpty(version)) {
                hardwareVersionRow.setVisibility(View.GONE);
            } else {
                hardwareVersionRow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With a null controller nothing changes. Otherwise the error banner is cleared, row
     * visibility is recomputed, and each button is updated only when its own capability check
     * passes.
     */
    private void updateButtons() {
        if(upgradeManager != null){
            hideErrorBanner();

            if(StringUtil.isEmpty(upgradeManager.getBleVersionOfCloud())
                    && StringUtil.isEmpty(upgradeManager.getLamVersionOfCloud())){
                currentVersionRow.setVisibility(View.GONE);
            }else{
                currentVersionRow.setVisibility(View.VISIBLE);
            }

            // All three rows are forced visible first and then at most one is hidden by the chain
            // below. For example, an empty BLE cloud version hides only the device row, even when
            // the LAM cloud version is empty as well.
            deviceVersionRow.setVisibility(View.VISIBLE);
            cloudVersionRow.setVisibility(View.VISIBLE);
            hardwareVersionRow.setVisibility(View.VISIBLE);

            // Hide the row whose cloud version information is missing
            if(StringUtil.isEmpty(upgradeManager.getBleVersionOfCloud())){
                deviceVersionRow.setVisibility(View.GONE);
            }else if(StringUtil.isEmpty(upgradeManager.getDownloadUrl())){
                hardwareVersionRow.setVisibility(View.GONE);
            }else{
                if(StringUtil.isEmpty(upgradeManager.getLamVersionOfCloud())){
                    cloudVersionRow.setVisibility(View.GONE);
                }
            }

            // When upgrades are not supported, the secondary button keeps whatever state it
            // already had.
            if (upgradeManager.isUpgradeSupported()){
                if (upgradeManager.isBleUpgradeNeeded()) {
                    secondaryUpgradeButton.setClickable(true);
                    secondaryUpgradeButton.setBackgroundColor(getResources().getColor(com.google.android.libraries.maps.R.color.dark_blue));

                    if (upgradeManager.isBleUpgradeFlagged()) {
                        secondaryUpgradeButton.setText(R.string.upgrade_button_title_update);
                    } else {
                        secondaryUpgradeButton.setText(R.string.upgrade_button_title_optional);
                    }
                } else {
                    secondaryUpgradeButton.setText(R.string.upgrade_button_title_optional);
                    secondaryUpgradeButton.setClickable(false);
                    secondaryUpgradeButton.setBackgroundColor(getResources().getColor(R.color.first_time));
                }
            }

            if (upgradeManager.canUpgrade()) {
                if (upgradeManager.isLamUpgradeNeeded()) {
                    primaryUpgradeButton.setClickable(true);
                    primaryUpgradeButton.setBackgroundColor(getResources().getColor(com.google.android.libraries.maps.R.color.dark_blue));

                    if (upgradeManager.isLamUpgradeFlagged()) {
                        primaryUpgradeButton.setText(R.string.upgrade_button_title_update);
                    } else {
                        primaryUpgradeButton.setText(R.string.upgrade_button_title_optional);
                    }
                } else {
                    primaryUpgradeButton.setText(R.string.upgrade_button_title_optional);
                    primaryUpgradeButton.setClickable(false);
                    primaryUpgradeButton.setBackgroundColor(getResources().getColor(R.color.first_time));

                }
            }

            // The tertiary button is unlocked only while a BLE upgrade is running with
            // auto-upgrade enabled and the upgrade skipped; its text depends on whether a LAM
            // upgrade is also running.
            if (upgradeManager.isBleUpgrading()) {
                if (upgradeManager.isAutoUpgradeEnabled() && upgradeManager.isUpgradeSkipped()) {
                    tertiaryUpgradeButton.setClickable(true);
                    tertiaryUpgradeButton.setBackgroundColor(getResources().getColor(com.google.android.libraries.maps.R.color.dark_blue));

                    if (upgradeManager.isLamUpgrading()) {
                        tertiaryUpgradeButton.setText(R.string.upgrade_button_title_update);
                    } else {
                        tertiaryUpgradeButton.setText(R.string.upgrade_button_title_optional);
                    }
                } else {
                    tertiaryUpgradeButton.setText(R.string.upgrade_button_title_optional);
                    tertiaryUpgradeButton.setClickable(false);
                    tertiaryUpgradeButton.setBackgroundColor(getResources().getColor(R.color.first_time));
                }
            }
        }
    }

    /**
     * The checking dialog goes up first and is dismissed later by loadUpgradeStatus or by the
     * permission-failure path. Cloud sync is attempted only for a logged-in user with a supported,
     * connected device.
     */
    private void startUpgradeCheck() {
        showCheckingDialog();

        if (authManager.isLoggedIn() && isSupportedDeviceClass()) {
            checkPermissionAndSync();
        } else {
            loadUpgradeStatus();
        }
    }

    /**
     * Compares the checksum stored by saveChecksum with the one in the cloud response. A missing
     * controller, a missing directory or an empty file all return false, which makes
     * requestFirmwareSync download the firmware.
     */
    private boolean isFirmwareDownloaded(SyncFirmwareMessage.FirmwareResponse event) {
        if (upgradeManager == null) {
            return false;
        }

        File infoFile = getMetadataFile();
        if (infoFile == null) {
            return false;
        }

        String checksum = FileUtil.readFileText(infoFile);
        if (TextUtils.isEmpty(checksum)) {
            return false;
        }

        return TextUtils.equals(checksum, event.checkSum());
    }

    /**
     * False without a connected device; otherwise true only for the four device classes listed,
     * and false for any other class.
     */
    private boolean isSupportedDeviceClass() {
        if (!hasConnectedDevice()) {
            return false;
        }

        switch (deviceManager.getCurrentDevice().getDeviceClass()) {
            case BW_SOLO:
            case BW_Ultra:
            case RACCOON_ICON:
            case RACCOON_FLEX:
                return true;
        }

        return false;
    }

    /**
     * Sync firmware versions from cloud
     * */
    private void requestFirmwareSync() {
        SyncFirmwareMessage syncFwMessage = new SyncFirmwareMessage();
        syncFwMessage.sendToCloud(new ApiCallback<MQTTRespMessage>() {
            @Override
            public void onSuccess(MQTTRespMessage respMessage) {
                SyncFirmwareMessage.FirmwareResponse event = respMessage.responseData(SyncFirmwareMessage.FirmwareResponse.class);

                if (event == null || !respMessage.isSuccess()) {
                    loadUpgradeStatus();
                    return;
                }

                // Download firmware file if not yet
                if (!isFirmwareDownloaded(event)) {
                    downloadFirmware(event);
                } else {
                    loadUpgradeStatus();
                }
            }

            @Override public void onFailure(int code, String reason, Throwable tr) {
                Log.logInfo(TAG, "Failed to check Firmware version! (%d:%s, error:%s)",
                        code, reason, tr != null ? tr.getMessage() : "Unknown");
                loadUpgradeStatus();
            }
        });
    }

    /**
     * A missing download URI or an unsafe target path skips the download. The checksum is written
     * only after a successful download, so a failed or interrupted download is retried on the next
     * sync. Progress callbacks are ignored.
     */
    private void downloadFirmware(SyncFirmwareMessage.FirmwareResponse event) {
        if (event == null) {
            return;
        }

        Uri uri = event.firmwareDownloadUri();

        if (uri == null) {
            loadUpgradeStatus();
            return;
        }
        File file = getFirmwareFile(event);
        if (file == null) {
            loadUpgradeStatus();
            return;
        }

        FileDownloader downloader = FileDownloader.INSTANCE;
        downloader.downloadUri(uri, file, new DownloadCallback() {
            @Override
            public void onComplete() {
                saveChecksum(event.checkSum());

                loadUpgradeStatus();
            }

            @Override
            public void onError(Throwable e) {
                Log.logInfo(TAG, "Failed to download firmware from %s, error:$s", uri, e.getMessage());
                loadUpgradeStatus();
            }

            @Override
            public void onProgress(long progress, long max) { }
        });
    }

    /**
     * Request the version info of the connected device and update the version rows and buttons
     * */
    private void loadUpgradeStatus() {
        if (!hasConnectedDevice() || (upgradeManager == null)) {
            dismissCheckingDialog();
            return;
        }

        upgradeManager.requestVersionInfo(new UpgradeController.VersionListener() {
            @Override
            public void onVersionInfo(String blePrimaryVersion, String beaconSecondaryVersion, String beaconPrimaryVersion, String secondaryVersion) {
                dismissCheckingDialog();

                // The controller reports four strings: the first is shown as the primary version,
                // the second as the device version, the third is the primary cloud version and the
                // fourth the secondary cloud version.
                updatePrimaryVersion(blePrimaryVersion);

                updateDeviceVersion(beaconSecondaryVersion);
                String releaseNote = upgradeManager.getReleaseNote();

                boolean isOptional = upgradeManager.isUpgradeSkipped();

                int eventData = upgradeManager.getProgress();

                // Only an exactly empty string hides the section; a null note is not equal to ""
                // and shows it.
                if ("".equals(releaseNote)) {
                    extraSection.setVisibility(View.GONE);
                } else {
                    extraSection.setVisibility(View.VISIBLE);
                }

                // The optional button is visible only when the controller does not report the
                // upgrade as skipped.
                optionalButton.setVisibility(!isOptional?View.VISIBLE:View.GONE);

                updateHardwareVersion(upgradeManager.getDownloadUrl(), eventData);

                // Check whether the cloud version is got
                boolean notReady = (upgradeManager.isUpgradeSupported() && StringUtil.isEmpty(secondaryVersion));
                // A target that supports upgrades but has an empty cloud version marks the data as
                // unsynced. The unsync dialog is built once through showSimpleMessage and then
                // reshown, or dismissed once both versions are present.
                notReady = notReady || (upgradeManager.canUpgrade() && StringUtil.isEmpty(beaconPrimaryVersion));
                if (notReady) {
                    if (missingVersionDialog == null) {
                        missingVersionDialog =
                                showSimpleMessage(getString(R.string.upgrade_message_unsync));
                    } else if (!missingVersionDialog.isShowing()) {
                        missingVersionDialog.show();
                    }
                } else if (missingVersionDialog != null) {
                    missingVersionDialog.dismiss();
                }

                // The cloud version turns ready-coloured only when an upgrade is needed and not
                // flagged; in every other case where the target can be upgraded it is red.
                primaryVersionText.setText(getString(R.string.version_text_cloud, beaconPrimaryVersion));
                if (upgradeManager.canUpgrade()) {
                    if (upgradeManager.isLamUpgradeNeeded() && !upgradeManager.isLamUpgradeFlagged()) {
                        primaryVersionText.setTextColor(getResources().getColor(R.color.ready));
                    } else {
                        primaryVersionText.setTextColor(getResources().getColor(R.color.hw_red));
                    }
                }

                secondaryVersionText.setText(getString(R.string.version_text_secondary, secondaryVersion));
                if (upgradeManager.isUpgradeSupported()) {
                    if (upgradeManager.isBleUpgradeNeeded() && !upgradeManager.isBleUpgradeFlagged()) {
                        secondaryVersionText.setTextColor(getResources().getColor(R.color.ready));
                    } else {
                        secondaryVersionText.setTextColor(getResources().getColor(R.color.hw_red));
                    }
                }

                // Release-note colour follows the same rule, keyed on a running BLE upgrade with
                // auto-upgrade enabled and no LAM upgrade running.
                releaseNoteText.setText(getString(R.string.version_text_release,releaseNote));
                if (upgradeManager.isBleUpgrading()) {
                    if (upgradeManager.isAutoUpgradeEnabled() && !upgradeManager.isLamUpgrading()) {
                        releaseNoteText.setTextColor(getResources().getColor(R.color.ready));
                    } else {
                        releaseNoteText.setTextColor(getResources().getColor(R.color.hw_red));
                    }
                }

                // Runs last, so the row visibility it sets replaces whatever updatePrimaryVersion,
                // updateDeviceVersion and updateHardwareVersion set above.
                updateButtons();
            }

        });
    }

    /**
     * Only forwards to the superclass; this screen handles no result codes itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Order matters: setContentView comes before bindViews, and createEventListener comes before
     * the EventReceiver that stores the listener. The receiver is registered last, once the views
     * exist, because its events update views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_mobile);

        deviceManager = DeviceManager.getInstance(getApplicationContext());
        authManager = AppManager.getInstance(getApplicationContext()).getAuthManager();

        setupResideMenu();
        setupBridgeFragment();

        // Set navigation bar and title bar
        setTitleWithNavigation(getString(R.string.settings_label_upgrade), getResources().getColor(R.color.app_bar_bg));

        createEventListener();

        bindViews();

        eventReceiver = new EventReceiver(eventListener);
        AppManager.getInstance(this).registerQuietly(eventReceiver);
    }

    /**
     * Dismisses the two alert dialogs that may still be showing and unregisters the receiver
     * registered in onCreate, so its callbacks no longer reach this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (missingVersionDialog != null && missingVersionDialog.isShowing()) {
            missingVersionDialog.dismiss();
        }

        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }

        AppManager.getInstance(this).unregister(eventReceiver);
    }

    /**
     * Clears the tracked activity so that nothing treats this paused screen as current.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.setCurrentActivity(null);
    }


    /**
     * Re-reads the device and controller first, since the device may have changed while paused.
     * The sections and the card are updated every time, but the full check runs only when no
     * upgrade is in progress.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.setCurrentActivity(this);
        refreshDevice();

        if (upgradeManager != null) {
            upgradeSection.setVisibility(upgradeManager.canUpgrade() ? View.VISIBLE : View.GONE);
            optionalSection.setVisibility(upgradeManager.isUpgradeSupported() ? View.VISIBLE : View.GONE);
        }

        // Update device card to show correct connection status
        updateDeviceCard();

        if (!isInProgress) {
            hideMessageBanner();
            startUpgradeCheck();
            refreshConnectionState();
        }
    }

    /**
     * Tapping the card reloads versions only for a known device that is still connected; otherwise
     * the tap is ignored.
     */
    View.OnClickListener deviceCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (device == null || !deviceManager.isAddressConnected(device.getAddress())) {
                return;
            }
            loadUpgradeStatus();
        }
    };

    /**
     * Requires a ready device. A flagged BLE upgrade asks for two confirmations (resume, then
     * reset); otherwise one. Confirming sets BLE mode with isPrimaryTarget false and asks the
     * controller for BLE upgrade info; progress then arrives as bus events.
     */
    View.OnClickListener secondaryUpgradeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideErrorBanner();

            if (upgradeManager == null || !upgradeManager.isDeviceReady()) {
                return;
            }

            if (upgradeManager.isBleUpgradeFlagged()) {
                DialogUtils.showConfirmDialog(activity,
                        getString(R.string.confirm_dialog_title),
                        getString(R.string.reset_upgrade_message),
                        getString(R.string.menu_cancel),
                        null,
                        getString(R.string.resume),
                        new DialogUtils.DialogClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtils.showConfirmDialog(activity,
                                        getString(R.string.confirm_dialog_title),
                                        getString(R.string.update_upgrade_message_confirm),
                                        getString(R.string.menu_reset),
                                        null,
                                        getString(R.string.cancel),
                                        new DialogUtils.DialogClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                isUpgradeMode = false;
                                                isPrimaryTarget = false;
                                                isInProgress = true;

                                                upgradeManager.queryBleUpgradeInfo();
                                            }
                                        });
                            }
                        });
            } else {
                DialogUtils.showConfirmDialog(activity,
                        getString(R.string.confirm_dialog_title),
                        getString(R.string.update_upgrade_message_confirm),
                        getString(R.string.menu_reset),
                        null,
                        getString(R.string.cancel),
                        new DialogUtils.DialogClickListener() {
                            @Override
                            public void onClick(View v) {
                                isUpgradeMode = false;
                                isPrimaryTarget = false;
                                isInProgress = true;

                                upgradeManager.queryBleUpgradeInfo();
                            }
                        });
            }
        }};

    /**
     * Same gate and confirmation pattern as the secondary button, keyed on the LAM flag.
     * Confirming sets upgrade mode with isPrimaryTarget false and calls startUpgrade.
     */
    View.OnClickListener primaryUpgradeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideErrorBanner();

            if (upgradeManager == null || !upgradeManager.isDeviceReady()) {
                return;
            }

            if (upgradeManager.isLamUpgradeFlagged()) {
                DialogUtils.showConfirmDialog(activity,
                        getString(R.string.confirm_dialog_title),
                        getString(R.string.reset_upgrade_message),
                        getString(R.string.menu_cancel),
                        null,
                        getString(R.string.resume),
                        new DialogUtils.DialogClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtils.showConfirmDialog(activity,
                                        getString(R.string.confirm_dialog_title),
                                        getString(R.string.reset_upgrade_message_confirm),
                                        getString(R.string.menu_reset),
                                        null,
                                        getString(R.string.cancel),
                                        new DialogUtils.DialogClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                isUpgradeMode = true;
                                                isPrimaryTarget = false;
                                                isInProgress = true;

                                                upgradeManager.startUpgrade();
                                            }
                                        });
                            }
                        });
            } else {
                DialogUtils.showConfirmDialog(activity,
                        getString(R.string.confirm_dialog_title),
                        getString(R.string.reset_upgrade_message_confirm),
                        getString(R.string.menu_reset),
                        null,
                        getString(R.string.cancel),
                        new DialogUtils.DialogClickListener() {
                            @Override
                            public void onClick(View v) {
                                isUpgradeMode = true;
                                isPrimaryTarget = false;
                                isInProgress = true;

                                upgradeManager.startUpgrade();
                            }
                        });
            }
        }
    };

    /**
     * Acts only while a BLE upgrade is running, with a second confirmation when a LAM upgrade is
     * also running. Confirming is the only path that sets isPrimaryTarget true before calling
     * reset, which onOtaFinishWaiting and onDeviceReady rely on.
     */
    View.OnClickListener tertiaryUpgradeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideErrorBanner();

            if (upgradeManager.isBleUpgrading()) {
                if (upgradeManager.isLamUpgrading()) {
                    DialogUtils.showConfirmDialog(activity,
                            getString(R.string.confirm_dialog_title),
                            getString(R.string.reset_upgrade_message),
                            getString(R.string.menu_cancel),
                            null,
                            getString(R.string.resume),
                            new DialogUtils.DialogClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogUtils.showConfirmDialog(activity,
                                            getString(R.string.confirm_dialog_title),
                                            getString(R.string.reset_upgrade_message_ota_confirm),
                                            getString(R.string.menu_reset),
                                            null,
                                            getString(R.string.cancel),
                                            new DialogUtils.DialogClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    isUpgradeMode = true;
                                                    isPrimaryTarget = true;
                                                    isInProgress = true;

                                                    upgradeManager.reset();
                                                }
                                            });
                                }
                            });
                } else {
                    DialogUtils.showConfirmDialog(activity,
                            getString(R.string.confirm_dialog_title),
                            getString(R.string.reset_upgrade_message_ota_confirm),
                            getString(R.string.menu_reset),
                            null,
                            getString(R.string.cancel),
                            new DialogUtils.DialogClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isUpgradeMode = true;
                                    isPrimaryTarget = true;
                                    isInProgress = true;

                                    upgradeManager.reset();
                                }
                            });
                }
            }
        }
    };

    private void refreshConnectionState() {
        // Network and connection state are only queried here; no view is updated
        if ((!NetworkUtils.isNetworkAvailable(getApplicationContext()) || !hasConnectedDevice())
                && !NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            hasConnectedDevice();
        }
    }



    public static class EventReceiver {

        private EventListener listener;

        public EventReceiver(EventListener listener) {
            this.listener = listener;
        }

        @com.squareup.otto.Subscribe
        public void onBLEDisconnectedEventReceived(ReadyStateHolder event) {
            if (listener != null) {
                listener.onBleDisconnected(event);
            }
        }

        @com.squareup.otto.Subscribe
        public void onDeviceReadyEventReceived(ReadyDevice event) {
            if (listener != null) {
                listener.onDeviceReady(event);
            }
        }

        @com.squareup.otto.Subscribe
        public void onUpgradeProgressEventReceived(TextPair event) {
            if (listener != null) {
                listener.onUpgradeProgress(event);
            }
        }

        @com.squareup.otto.Subscribe
        public void onUpgradeFinishEventReceived(IndexHolder event) {
            if (listener != null) {
                listener.onUpgradeFinish(event);
            }
        }

        @com.squareup.otto.Subscribe
        public void onOtaFinishWaitingReconnectionEventReceived(DeviceListener event) {
            if (listener != null) {
                listener.onOtaFinishWaiting(event);
            }
        }

        @com.squareup.otto.Subscribe
        public void onFWFinishWaitingReconnectionEventReceived(ReadyState event) {
            if (listener != null) {
                listener.onFwFinishWaiting(event);
            }
        }

        @com.squareup.otto.Subscribe
        public void onOtaImageTransferFinishEventReceived(DeviceMonitor event) {
            if (listener != null) {
                listener.onOtaImageTransferFinish(event);
            }
        }

        @com.squareup.otto.Subscribe
        public void onUpgradeStartEventReceived(TextHolder event) {
            if (listener != null) {
                listener.onUpgradeStart(event);
            }
        }

        /**
         * One method per bus event type; the only implementation is the anonymous listener built
         * in createEventListener.
         */
        interface EventListener {
            void onDeviceReady(ReadyDevice event);
            void onBleDisconnected(ReadyStateHolder event);
            void onOtaFinishWaiting(DeviceListener event);
            void onFwFinishWaiting(ReadyState event);
            void onOtaImageTransferFinish(DeviceMonitor event);
            void onUpgradeProgress(TextPair event);
            void onUpgradeFinish(IndexHolder event);
            void onUpgradeStart(TextHolder event);
        }
    }
}
