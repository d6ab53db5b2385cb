/*
 * Serves as the base for the app's screens. It builds a custom toolbar with a touch area, title,
 * icon and action views, and it reacts to device events delivered over an Otto bus by showing or
 * dismissing password, loading and version dialogs. deviceListener is registered in onCreate and
 * unregistered in onDestroy, while upgradeReceiver is registered in onResume and unregistered in
 * onPause, so those calls must stay paired. The started flag, set between onStart and onStop,
 * decides whether an event may show a dialog now; otherwise the static showUpgradeOnResume defers
 * it to the next onResume. Subclasses must call configureToolbar or setupToolbar after their
 * layout holds R.id.toolbar and before adding actions.
 */
package com.honeywell.his.ha.dc.framework.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.libraries.maps.R;
import com.honeywell.his.ha.dc.util.FileUtil;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.auth.profile.ProductInfo;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.c.d.n.event.ReadyDevice;
import com.honeywell.his.ha.dc.c.event.DeviceHandle;
import com.honeywell.his.ha.dc.c.event.DeviceInitializer;
import com.honeywell.his.ha.dc.c.event.DeviceProbe;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.update.UpdatePaths;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;
import com.honeywell.his.ha.dc.framework.view.StatusBarUtils;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

public class BaseActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance: a password mismatch that arrives while no
     * activity is started sets it, and the next onResume of any subclass clears it and shows the
     * version dialog.
     */
    private static boolean showUpgradeOnResume;
    public Dialog dialog;
    protected String tag;
    /**
     * When true, onPause unregisters this activity from AppManager and onResume registers it
     * again; a subclass can set it false to stay registered while paused.
     */
    protected boolean disconnectOnPause = true;
    protected TextView title;
    protected TextView subtitle;
    protected ImageView icon;
    public Activity activity;
    protected Toolbar toolbar;
    /**
     * Routes the bus events forwarded by EventBridge to handlers that act on this activity's
     * dialogs.
     */
    protected EventBridge deviceListener = new EventBridge(new EventBridge.Callback() {
        public void onDeviceReady(ReadyDevice device) {
            Log.log(Log.LogLevel.ERROR, "haha", "onDeviceReadyEventReceived received");
            if (BaseActivity.this.progressDialog != null && BaseActivity.this.progressDialog.isShowing()) {
                BaseActivity.this.progressDialog.dismiss();
            }
        }

        public void onPasswordNotMatch(DeviceProbe device) {
            // A dialog cannot be shown while the activity is stopped, so the request is parked in
            // the static flag for onResume.
            if (BaseActivity.this.started) {
                BaseActivity.this.onPasswordMismatch();
            } else {
                BaseActivity.showUpgradeOnResume = true;
            }
        }

        public void onBleConnected(DeviceHandle device) {
            // Needs a started activity and a non-empty device address; otherwise the event is
            // dropped.
            if (BaseActivity.this.started && device != null && !StringUtil.isEmpty(device.getDevice().getAddress())) {
                String modelName = device.getDevice().getModelName();
                Dialog old = (Dialog) BaseActivity.this.dialogs.get(modelName);
                if (old != null) {
                    old.dismiss();
                }
                DeviceManager dm = DeviceManager.getInstance(BaseActivity.this.activity);
                BaseDevice current = dm.getCurrentDevice();
                if (current != null) {
                    if (dm.isDeviceActive(current)) {
                        // Asks for the password only when the current device is active, its model
                        // needs a password and no password is stored for its address; onResume
                        // runs the same check.
                        if (DeviceType.isDeviceNeedPassword(current.getModelName()) && StringUtil.isEmpty(dm.getPassword(current.getAddress()))) {
                            BaseActivity.this.showPasswordDialog();
                        }
                    }
                }
                BaseActivity.this.removeDialog(modelName);
            }
        }

        public void onStartCommand(DeviceInitializer deviceInitializer) {
            // Each start event stores a new loading dialog here; onDeviceReady or
            // onBleDisconnected dismisses the one last stored.
            BaseActivity.this.progressDialog = LoadingDialog.showMessage(BaseActivity.this, "");
        }

        public void onBleDisconnected() {
            if (BaseActivity.this.progressDialog != null && BaseActivity.this.progressDialog.isShowing()) {
                BaseActivity.this.progressDialog.dismiss();
            }
        }
    });
    private LinearLayout actionContainer;
    private AlertDialog passwordDialog;
    private AlertDialog upgradeDialog;
    private LoadingDialog progressDialog;
    /**
     * Dialogs keyed by device model name; onBleConnected dismisses and removes the entry for the
     * connected model.
     */
    private HashMap<String, AlertDialog> dialogs = new HashMap<>();

    public BaseActivity() {}

    private void ensureStorageDir() {
        File file = new File(UpdatePaths.getUpgradeDir());
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Returns true only when both location permissions are granted; otherwise it requests both
     * with request code 1 and returns false, and the answer comes back later through
     * onRequestPermissionsResult.
     */
    private boolean checkLocationPermission() {
        boolean granted = false;
        boolean coarseGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean fineGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (coarseGranted && fineGranted) {
            granted = true;
        }
        if (!granted) {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 1);
        }
        return granted;
    }

    /**
     * Requests READ_PHONE_STATE with request code 0 when it is missing.
     */
    private boolean checkPhoneStatePermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_PHONE_STATE"}, 0);
            return false;
        }
        return true;
    }

    /**
     * Uses request code 2, the one code that onRequestPermissionsResult acts on.
     */
    private boolean checkStoragePermission() {
        boolean canWrite = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean canRead = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean granted = true;
        if (!canWrite || !canRead) {
            granted = false;
        }
        if (!granted) {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 2);
        }
        return granted;
    }

    /**
     * Copies the "upgrade" asset folder into the directory given by UpdatePaths.getUpgradeDir.
     */
    private void copyUpgradeAssets() {
        copyAssetsTo(this.getApplicationContext(), "upgrade", UpdatePaths.getUpgradeDir());
    }

    private void removeDialog(String tag) {
        this.dialogs.remove(tag);
    }

    /**
     * Undoes dimIcon when a touch ends; subtitle stays null unless configureToolbar got a
     * description id, hence the null checks.
     */
    private void restoreIconAlpha() {
        if (icon != null) {
            icon.setAlpha(1);
        }
        if (subtitle != null) {
            subtitle.setAlpha(1);
        }
    }

    /**
     * Gives pressed feedback on the toolbar touch area by fading the icon and subtitle to 30%
     * opacity.
     */
    private void dimIcon() {
        if (icon != null) {
            icon.setAlpha(0.3f);
        }
        if (subtitle != null) {
            subtitle.setAlpha(0.3f);
        }
    }

    /**
     * Builds the version dialog on first use and then only shows it again, so one instance serves
     * all later calls.
     */
    private void showUpgradeDialog() {
        if (upgradeDialog == null) {
            upgradeDialog = DialogUtils.showMessageRes(activity, R.string.app_version_invalid);
        } else if (!upgradeDialog.isShowing()) {
            upgradeDialog.show();
        }
    }

    /**
     * Maps type to one settings flag of the logged-in account: TYPE_BASIC to getEnabled, TYPE_FULL
     * to isAvailable and TYPE_ADVANCED to isVisible. Any other type, a missing connection or a
     * null account gives false. A false result shows a prompt for TYPE_BASIC and TYPE_FULL but not
     * for TYPE_ADVANCED; for example, TYPE_BASIC while not logged in returns false and shows
     * prompt_no_function.
     */
    protected boolean checkCapability(int type) {
        boolean deviceConnected = AppManager.getInstance(getApplicationContext()).getAuthManager().isLoggedInConnected();
        boolean ret = false;
        if (deviceConnected) {
            ProductInfo productInfo = AppManager.getInstance(getApplicationContext()).getAuthManager().getUserAccount();
            if (productInfo != null) {
                if (type == ProductInfo.Settings2.TYPE_BASIC) {
                    ret = productInfo.getSettings().getEnabled();
                } else if (type == ProductInfo.Settings2.TYPE_FULL) {
                    ret = productInfo.getSettings().isAvailable();
                } else if (type == ProductInfo.Settings2.TYPE_ADVANCED) {
                    ret = productInfo.getSettings().isVisible();
                }
            }
        }
        if (!ret) {
            if (type == ProductInfo.Settings2.TYPE_BASIC) {
                showSimpleMessage(getString(R.string.prompt_no_function));
            } else if (type == ProductInfo.Settings2.TYPE_FULL) {
                showSimpleMessage(getString(R.string.prompt_basic_function));
            }
        }
        return ret;
    }

    /**
     * AssetManager.list returns no entries for a plain file, so a path with entries is handled as
     * a directory and recursed entry by entry, and any other path is copied byte for byte in 1 KB
     * chunks. Any exception, such as a missing asset, stops that copy and is ignored, so the
     * caller gets no signal.
     */
    public void copyAssetsTo(Context context, String oldPath, String newPath) {
        try {
            String[] fileNames = context.getAssets().list(oldPath);
            if (fileNames.length > 0) {
                File file = new File(newPath);
                if (!file.exists()) {
                    file.mkdirs();
                } else {
                    FileUtil.deleteRecursively(file);
                }

                for (String fileName : fileNames) {
                    copyAssetsTo(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                }
            } else {
                InputStream is = context.getAssets().open(oldPath);
                FileOutputStream fos = new FileOutputStream(new File(newPath));
                byte[] buffer = new byte[1024];
                int byteCount;
                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }
                fos.flush();
                is.close();
                fos.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hook for a password mismatch seen while the activity is started; by default it shows the
     * version dialog, and subclasses may override it.
     */
    protected void onPasswordMismatch() {
        showUpgradeDialog();
    }

    /**
     * icon is assigned in configureToolbar, so this must not run before the toolbar has been set
     * up.
     */
    public void setIconVisibility(int visibility) {
        icon.setVisibility(visibility);
    }

    protected void setToolbarColor(int color) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
            // A transparent toolbar would leave the status bar without a colour, so dark_blue is
            // used instead.
            if (color == Color.TRANSPARENT) {
                StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.dark_blue));
            } else {
                StatusBarUtils.setStatusBarColor(this, color);
            }
        }
    }

    /**
     * Same as configureToolbar with no subtitle.
     */
    protected void setupToolbar(String title, int bgColor, int iconDrawableId) {
        configureToolbar(title, bgColor, iconDrawableId, 0);
    }

    /**
     * The layout must contain R.id.toolbar with toolbarTitle, toolbarIcon and touchLayout inside
     * it, plus toolbar_subtitle when descriptionTextId is not 0. The title text is set only for a
     * non-empty titleText, and the icon view is looked up in both branches so that icon is never
     * left null after this call.
     */
    protected void configureToolbar(String titleText, int bgColor, int iconDrawableId, int descriptionTextId) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setBackgroundColor(bgColor);
        setSupportActionBar(toolbar);
        if (!StringUtil.isEmpty(titleText)) {
            title = toolbar.findViewById(R.id.toolbarTitle);
            title.setText(titleText);
        }
        if (iconDrawableId != 0) {
            icon = toolbar.findViewById(R.id.toolbarIcon);
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(iconDrawableId);
        } else {
            icon = toolbar.findViewById(R.id.toolbarIcon);
            icon.setVisibility(View.GONE);
        }

        if (descriptionTextId != 0) {
            subtitle = toolbar.findViewById(R.id.toolbar_subtitle);
            subtitle.setText(descriptionTextId);
            subtitle.setTextColor(getResources().getColor(R.color.greyish_brown_50));
        }

        View touchLayout = toolbar.findViewById(R.id.touchLayout);
        // The touch area drives both the pressed look and the navigation click through
        // touchListener.
        touchLayout.setOnTouchListener(touchListener);

        if (bgColor == Color.TRANSPARENT) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.dark_blue));
        } else {
            StatusBarUtils.setStatusBarColor(this, bgColor);
        }
    }

    protected void setToolbarTitleColor(int color) {
        if (toolbar != null) {
            // Looks the title view up again so that this works even when configureToolbar was
            // given an empty title and did not assign it.
            title = toolbar.findViewById(R.id.toolbarTitle);
            title.setTextColor(color);
        }
    }

    protected AlertDialog showSimpleMessage(String message) {
        return DialogUtils.showSimpleMessage(this, message);
    }

    protected void showError(String message) {
        showSimpleMessage(message);
    }

    protected void showMessage(String message) {
        showSimpleMessage(message);
    }

    protected void showInfoDialog(String name, String description) {
        DialogUtils.showTitledMessage(this, name, description);
    }

    protected void showPasswordDialog() {
        if (passwordDialog == null) {
            Resources res = getResources();
            String title = res.getString(R.string.change_sercret_code_title);
            String message = res.getString(R.string.enter_code_hint);
            String subTitle = res.getString(R.string.forget_secret_code);
            // The OK label comes from a different R class than the other strings.
            String ok = res.getString(com.getcapacitor.android.R.string.ok);
            // "Forgot code" releases the current device through resetDevice, and OK stores the
            // typed text as the device password.
            DialogUtils.DialogClickListener forgotCodeListener = new DialogUtils.DialogClickListener() {

                public void onClick(View v) {
                    resetDevice();
                }
            };
            DialogUtils.TextInputListener okListener = new DialogUtils.TextInputListener() {

                public void onConfirm(View target, String text) {
                    DeviceManager.getInstance(activity).setPassword(text);
                }
            };
            passwordDialog = DialogUtils.showTextInputDialog(activity, title, message, subTitle, forgotCodeListener, ok, okListener);
        } else if (!passwordDialog.isShowing()) {
            // The dialog is built once; later calls clear the previous input before showing it
            // again.
            TextView editText = passwordDialog.findViewById(R.id.inputET);
            editText.setText("");
            passwordDialog.show();
        }
    }

    protected void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Matches views by the Integer tag that addActionIcon sets to the drawable id; views added
     * through addActionView alone match only if the caller tagged them. Nothing happens before the
     * first action has been added, because actionContainer is assigned there.
     */
    protected void setActionVisible(int iconId, boolean visible) {
        if (actionContainer != null) {
            for (int i = 0; i < actionContainer.getChildCount(); i++) {
                View v = actionContainer.getChildAt(i);
                if (v.getTag() instanceof Integer) {
                    if (iconId == ((Integer) v.getTag())) {
                        v.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }
    }

    protected void setActionContainerVisible(boolean visible) {
        if (actionContainer != null) {
            actionContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each lookup applies a Configuration reset by setToDefaults, whose font scale is 1, before
     * returning the resources.
     */
    @Override
    public Resources getResources() {
        Resources result = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        result.updateConfiguration(config, result.getDisplayMetrics());
        return result;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // For example, a subclass named Foo gets the log tag "DCFoo".
        tag = "DC" + getClass().getSimpleName();
        // activity is set before the DeviceManager and AppManager calls and the helpers that use
        // it.
        activity = this;
        DeviceManager.getInstance(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Matched by unregister in onDestroy, so the listener stays on the bus for the activity's
        // whole life, including while it is paused or stopped.
        AppManager.getInstance(activity).registerQuietly(deviceListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance(activity).unregister(deviceListener);
        if (dialog != null) {
            dialog.dismiss();
        }
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }
    }


    @Override
    protected void onNewIntent(Intent i) {
        super.onNewIntent(i);
        Log.log(Log.LogLevel.DEBUG, tag, "Localytics.onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (disconnectOnPause) {
            AppManager.getInstance(activity).unregister(activity);
        }
        // Pairs with registerReceiver in onResume.
        this.unregisterReceiver(upgradeReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean hasPermission = (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        // Only the storage request (code 2) is acted on, and only WRITE_EXTERNAL_STORAGE is
        // checked before the upgrade directory is created and filled from assets.
        if (requestCode == 2 && hasPermission) {
            ensureStorageDir();
            copyUpgradeAssets();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each check returns false when it had to request a permission, so the next check waits
        // for a later onResume, which follows the closing of the system permission prompt; the
        // order is phone state, location, storage, camera.
        if (checkPhoneStatePermission()) {
            if (checkLocationPermission()) {
                if (checkStoragePermission()) {
                    checkCameraPermission();
                }
            }
        }
        if (disconnectOnPause) {
            AppManager.getInstance(activity).registerQuietly(activity);
        }
        IntentFilter intentFilter = new IntentFilter("android.bluetooth.device.action.PAIRING_REQUEST");
        // upgradeReceiver is registered for the dc_new_version_found action.
        intentFilter = new IntentFilter("dc_new_version_found");
        registerReceiver(this.upgradeReceiver, intentFilter);
        DeviceManager deviceManager = DeviceManager.getInstance(activity);
        BaseDevice device = deviceManager.getCurrentDevice();
        if (device != null) {
            boolean active = deviceManager.isDeviceActive(device);
            if (active) {
                if (DeviceType.isDeviceNeedPassword(device.getModelName())) {
                    String password = deviceManager.getPassword(device.getAddress());
                    if (StringUtil.isEmpty(password)) {
                        showPasswordDialog();
                    }
                }
            }
        }
        deviceManager.isDeviceActive(device);
        // Clears the flag before showing the dialog so that a deferred version dialog appears
        // once.
        if (showUpgradeOnResume) {
            showUpgradeOnResume = false;
            showUpgradeDialog();
        }
    }

    /**
     * Requests CAMERA with request code 3, the last step of the chain in onResume.
     */
    protected boolean checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 3);
            return false;
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Lets deviceListener know that dialogs may be shown now.
        started = true;
        AppHolder.INSTANCE.setCurrentActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
        AppHolder.INSTANCE.clearActivity(this);
    }

    private boolean started;
    /**
     * Shows a confirm dialog for a new version; its button opens this package's store page with
     * ACTION_VIEW.
     */
    private BroadcastReceiver upgradeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            DialogUtils.showConfirmDialog(activity, null, activity.getString(R.string.fota_dialog_title), activity.getString(R.string.fota_dialog_content), new DialogUtils.DialogClickListener() {
                public void onClick(View v) {
                    String appPackageName = activity.getPackageName();
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            }, activity.getString(R.string.fota_btn_label), null);
        }
    };

    protected void addActionIcon(final int icon, View.OnClickListener listener) {
        if (toolbar != null) {
            LinearLayout layout = toolbar.findViewById(R.id.actionLayout);
            actionContainer = layout;
            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(icon);
            // The drawable id doubles as the tag so that setActionVisible can find this view
            // later.
            imageView.setTag(icon);
            addActionView(imageView, listener);
        }
    }

    protected void addActionView(View view, View.OnClickListener listener) {
        if (toolbar != null) {
            LinearLayout layout = toolbar.findViewById(R.id.actionLayout);
            actionContainer = layout;
            view.setOnClickListener(listener);
            int dimen = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (view instanceof ImageView) {
                // Image actions get a fixed square size of base_spacing_small_half; other views
                // wrap their content.
                dimen = activity.getResources().getDimensionPixelOffset(R.dimen.base_spacing_small_half);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimen, dimen);
            params.gravity = Gravity.CENTER_VERTICAL;
            actionContainer.addView(view, params);
        }
    }

    protected void resetDevice() {
        DeviceManager deviceManager = DeviceManager.getInstance(activity);
        // The callback is cleared before the current device is released.
        deviceManager.setCallback(null);
        BaseDevice device = deviceManager.getCurrentDevice();
        deviceManager.releaseDevice(device);
    }

    /**
     * By default it runs the onNavigationClick hook and then finishes the activity; a listener
     * given to setNavigationOnClickListener replaces all of that.
     */
    public View.OnClickListener navigationClickListener = new View.OnClickListener() {

        public void onClick(View view) {
            BaseActivity.this.onNavigationClick();
            finish();
        }
    };

    public void onNavigationClick() {

    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        this.navigationClickListener = listener;
    }

    /**
     * A press dims the icon, and a release restores it. The release counts as a navigation click
     * only when it lands strictly inside the view: with a measured width of 120, a release at x =
     * 130 restores the icon but clicks nothing. Returning true consumes every event, so the touch
     * area never gets its own click handling.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    BaseActivity.this.dimIcon();
                    break;
                case MotionEvent.ACTION_UP: {
                    float touchX = event.getX();
                    float touchY = event.getY();

                    float width = v.getMeasuredWidth();
                    float height = v.getMeasuredHeight();
                    // only a release inside the view counts as a click
                    if (touchX > 0 && touchX < width) {
                        if (touchY > 0 && touchY < height) {
                            BaseActivity.this.navigationClickListener.onClick(v);
                        }
                    }
                }
                // falls through
                case MotionEvent.ACTION_CANCEL:
                    BaseActivity.this.restoreIconAlpha();
            }
            return true;
        }
    };

    public static class EventBridge {
        private Callback cb;

        public EventBridge(Callback callback) {
            this.cb = callback;
        }

        @Subscribe
        public void onBleDisconnection(ReadyStateHolder event) {
            if (event != null) {
                if (cb != null) {
                    cb.onBleDisconnected();
                }
            }
        }

        @Subscribe
        public void onPasswordNotMatchEventReceived(final DeviceProbe event) {
            if (event != null) {
                if (cb != null) {
                    cb.onPasswordNotMatch(event);
                }
            }
        }

        @Subscribe
        public void onDeviceReadyEventReceived(ReadyDevice event) {
            if (event != null) {
                if (cb != null) {
                    cb.onDeviceReady(event);
                }
            }
        }

        @Subscribe
        public void onStartCSCommand(DeviceInitializer command) {
            if (command != null) {
                if (cb != null) {
                    cb.onStartCommand(command);
                }
            }
        }

        @Subscribe
        public void onBLEConnectedReceived(DeviceHandle device) {
            if (device != null) {
                if (cb != null) {
                    cb.onBleConnected(device);
                }
            }
        }

        /**
         * Implemented by deviceListener; each method runs for the matching bus event.
         */
        static interface Callback {
            void onDeviceReady(ReadyDevice event);

            void onPasswordNotMatch(DeviceProbe event);

            void onBleConnected(DeviceHandle device);

            void onStartCommand(DeviceInitializer command);

            void onBleDisconnected();
        }
    }
}
