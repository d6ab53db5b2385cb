package com.honeywell.his.ha.dc.app.setup.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.common.controller.DeviceInfoActivity;
import com.honeywell.his.ha.dc.app.devicelist.controller.DeviceListActivity;
import com.honeywell.his.ha.dc.app.setup.adapter.SetupListViewAdapter;
import com.honeywell.his.ha.dc.app.setup.adapter.SetupListViewAdapterFactory;
import com.honeywell.his.ha.dc.app.setup.view.microrae.DimensionCache;
import com.honeywell.his.ha.dc.util.BitmapUtil;
import com.honeywell.his.ha.dc.util.ClickGuard;
import com.honeywell.his.ha.dc.util.DensityUtil;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.sensor.ble.BleDeviceInfo;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceHolder;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.c.j.settings.SettingItem;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.c.p.model.TransferResult;
import com.honeywell.his.ha.dc.data.store.AppPreferences;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;
import com.honeywell.his.ha.dc.framework.view.MyScrollView;
import com.honeywell.his.ha.dc.framework.view.ToastHelper;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;

import com.squareup.otto.Subscribe;

/**
 * Also serves as the click listener for the download, upload and collapse layouts; bindViews
 * registers `this` on them, and onClick(View) dispatches by view id.
 */
public class SetupActivity extends NavigationBarActivity implements View.OnClickListener {

    /**
     * Stays null in iCap mode because initDeviceManager is never called there; onResume uses that
     * null to skip all refreshing.
     */
    private DeviceManager deviceManager;
    /**
     * Snapshot of DeviceManager's current device, compared by reference in refreshDevice to detect
     * a switch.
     */
    private BaseDevice device;
    /**
     * Controller for the current device, taken from DeviceManager's cache when present; it is only
     * assigned while device is non-null.
     */
    private DeviceConfigController setupManager;

    private RelativeLayout layoutRoot;
    private RelativeLayout helpLayout;
    private RelativeLayout mainLayout;
    private RelativeLayout deviceBackground;
    private ImageView deviceIcon;
    private TextView serialText, statusText;
    private Button helpButton;
    private TextView deviceListButton;
    private LinearLayout downloadLayout, uploadLayout, collapseLayout, editLayout, importLayout, exportLayout;
    private ImageView downloadIcon, uploadIcon, collapseIcon, editIcon, importIcon, exportIcon;
    private TextView downloadText, uploadText, collapseText, editText, importText, exportText;
    private ImageView scrollTopButton;
    private MyScrollView scrollView;
    private RotateAnimation loadingAnimation;
    /**
     * Non-null only from the first showProgressDialog until dismissTimeoutDialog clears it, so a
     * null value means the next call creates a dialog and arms the timeout again.
     */
    private LoadingDialog progressDialog;
    /**
     * Shown after the review screen returns a loading time and dismissed by resultHandler once
     * that delay has passed.
     */
    private LoadingDialog loadingDialog;
    private SetupListViewAdapter listAdapter;
    /**
     * Last scroll state reported by the scroll view, kept so the keyboard is hidden only when the
     * state actually changes.
     */
    private MyScrollView.ScrollState scrollState = MyScrollView.ScrollState.IDLE;
    /**
     * Firmware version captured when each download starts; initDeviceManager replaces the cached
     * controller when it differs from the device's current version.
     */
    private String firmwareVersion;
    private ImportExportReceiver importExportReceiver;

    private View.OnClickListener helpShowListener, helpHideListener, deviceListListener, scrollTopListener;
    private View.OnTouchListener helpTouchListener;
    private View.OnClickListener deviceInfoListener;
    private ImportExportReceiver.ImportExportCallback importExportCallback;
    /**
     * Written by keyboardLayoutListener on every global layout pass.
     */
    private boolean keyboardVisible;
    /**
     * Checkbox value from the export dialog; reset to false each time the dialog opens and passed
     * to exportToFile on confirm.
     */
    private boolean exportFlag;

    /**
     * Bus subscriber that forwards each SettingItem event to a callback. Being static, it holds
     * the activity only through that callback, and onCreate registers it with AppManager while
     * onDestroy unregisters it.
     */
    public static class ImportExportReceiver {

        private ImportExportCallback callback;

        public ImportExportReceiver(ImportExportCallback callback) {
            this.callback = callback;
        }

        interface ImportExportCallback {
            void onImportExportResult(SettingItem event);
        }

        /**
         * Otto invokes this for every SettingItem posted on a bus the receiver is registered with.
         */
        @Subscribe
        public void onImportExportEventReceived(SettingItem event) {
            // Reads the field once into a local, so the null check and the call see the same
            // reference.
            ImportExportCallback current = callback;
            if (current != null) {
                current.onImportExportResult(event);
            }
        }
    }

    // 计时器无响应
    private Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // what == 1 is the timeout posted by showProgressDialog 60 s after it creates a
            // dialog. dismissTimeoutDialog removes that message, so it only fires if no download
            // callback closed the dialog first.
            if (msg.what == 1) {
                Toast.makeText(activity, "Timeout!", Toast.LENGTH_SHORT).show();
                dismissTimeoutDialog();
            }
            return true;
        }
    });

    /**
     * Estimates whether the soft keyboard is open by subtracting the visible window frame and both
     * system bar heights from the root view height.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int soft_bar_height = 0;
            // Platform dimensions are looked up by name. getIdentifier returns 0 when the name is
            // missing, and the bar height then stays 0.
            int resourceId = getResources().getIdentifier("navigation_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                soft_bar_height = getResources().getDimensionPixelSize(resourceId);
            }
            int resourceId_status = getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            int status_bar_height = 0;
            if (resourceId_status > 0) {
                status_bar_height = getResources().getDimensionPixelSize(resourceId_status);
            }

            Rect r = new Rect();

            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

            int screenHeight = layoutRoot.getRootView().getHeight();

            // Example: root 2000 px, status bar 60, navigation bar 120, visible frame 1820 gives
            // offset 0, so the keyboard counts as hidden. A visible frame of 1000 gives 820, which
            // exceeds 50 dp (150 px at density 3), so it counts as shown.
            int offsetHeight = screenHeight - (status_bar_height + soft_bar_height + r.height());
            if (offsetHeight >= DensityUtil.dpToPx(activity, 50f)) {
                keyboardVisible = true;
            } else {
                keyboardVisible = false;
            }
        }
    };

    /**
     * Toggles edit mode and then detaches itself from the clicked view. showListView re-attaches
     * it on each global layout of the list view, so the button responds again after the next
     * layout pass.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ClickGuard keys are per action, so a fast repeat on Edit is dropped without blocking
            // other buttons.
            if (ClickGuard.isFastClick("Setup_Edit")) {
                return;
            }
            updateEditLabel();
            v.setOnClickListener(null);
        }
    };

    private View.OnClickListener importClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickGuard.isFastClick("Setup_Import")) {
                return;
            }
            // Unsaved edits on the device model trigger a warning dialog, and its OK button opens
            // the picker; with no changes the picker opens directly.
            if (setupManager.getBleDevice().hasChanges()) {
                DialogUtils.showConfirmDialog(activity, getString(R.string.warning), getString(R.string.setup_import_warning),
                        getString(R.string.cancel), null, getString(com.getcapacitor.android.R.string.ok), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFilePicker();
                    }
                });
            } else {
                openFilePicker();
            }
        }
    };

    /**
     * Asks for a file name with a batch-programming checkbox. On confirm, ".dcc" is appended to
     * the name, so "site1" becomes "site1.dcc", and the name is passed with exportFlag to the
     * controller.
     */
    private View.OnClickListener exportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickGuard.isFastClick("Setup_Export")) {
                return;
            }
            // Cleared before the dialog opens so an earlier dialog's checkbox state does not carry
            // into this export.
            exportFlag = false;
            DialogUtils.showInputDialogWithCheckBox(activity, "Notice", getString(R.string.setup_export_input), activity.getString(R.string.cancel), null,
                    activity.getString(com.getcapacitor.android.R.string.ok), new DialogUtils.TextInputListener() {
                        @Override
                        public void onConfirm(View view, String input) {
                            if (setupManager!=null){
                                setupManager.exportToFile(input+".dcc",exportFlag);
                            }
                        }
                    }, "123", true, activity.getString(R.string.batch_programming),new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            exportFlag = b;
                        }
                    });
        }
    };

    /**
     * Each case first consults ClickGuard with its own key and returns early on a fast repeat
     * click.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_setup_download:
                if (ClickGuard.isFastClick("Setup_Download")) {
                    return;
                }
                if (setupManager != null) {
                    // When there are unsaved edits, the user must confirm before downloading,
                    // because a successful download calls listAdapter.refresh and reshows the
                    // list.
                    if (setupManager.getBleDevice().hasChanges()) {
                        DialogUtils.showConfirmDialog(activity, getString(R.string.warning), getString(R.string.setup_download_warning),
                                getString(R.string.cancel), null, getString(com.getcapacitor.android.R.string.ok), new DialogUtils.DialogClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadSetup();
                            }
                        });
                    } else {
                        downloadSetup();
                    }
                } else {
                    // With no controller the click is only logged.
                    Log.d(Log.LogLevel.DEBUG, "Download onclick", "mSetupManager == null");
                }
                break;
            case R.id.layout_setup_upload:
                if (ClickGuard.isFastClick("Setup_Upload")) {
                    return;
                }
                // Hides the soft keyboard and clears focus before the input validity and change
                // checks in uploadSetup run.
                if (getCurrentFocus() != null) {
                    InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    getCurrentFocus().clearFocus();
                }
                uploadSetup();
                break;
            case R.id.layout_setup_collapse:
                if (ClickGuard.isFastClick("Setup_Collapse")) {
                    return;
                }
                // Moves focus to the device icon first, so no field inside the list keeps focus
                // while it collapses or expands.
                focusDeviceIcon();
                collapseList();
                break;
        }
    }

    /**
     * toggleEnabled returns the new edit state, so the label reads Cancel while editing is on and
     * Edit while it is off.
     */
    private void updateEditLabel() {
        if (listAdapter != null) {
            boolean enabled = listAdapter.toggleEnabled();
            editText.setText(enabled ? R.string.cancel : R.string.edit);
        }
    }

    /**
     * Press feedback for the action layouts: the view dims on down and its alpha is restored on up
     * or cancel. It returns true to consume every event, so the click comes only from the
     * performClick call on up.
     */
    View.OnTouchListener actionTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dimView(view);
                    break;
                case MotionEvent.ACTION_UP:
                    float x, y, w, h;
                    x = event.getX();
                    y = event.getY();
                    w = view.getMeasuredWidth();
                    h = view.getMeasuredHeight();
                    // The click fires only when the finger lifts strictly inside the measured
                    // bounds. For a 200x100 view, lifting at (150, 50) clicks, while (210, 50) or
                    // an edge value of 0 only restores alpha.
                    if (x > 0 && x < w && y > 0 && y < h) {
                        view.performClick();
                    }
                    resetAlpha(view);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    resetAlpha(view);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    private void resetAlpha(View view) {
        view.setAlpha(1.0f);
    }

    private void dimView(View view) {
        view.setAlpha(0.3f);
    }

    /**
     * Builds the listener fields that setupTitleBar and bindViews attach, so it must run before
     * them; otherwise null would be passed to the setters.
     */
    private void initListeners() {
        helpShowListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isFastViewClick(view.getId(), "Help")) {
                    return;
                }
                helpLayout.setVisibility(View.VISIBLE);
            }
        };

        helpHideListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isFastViewClick(view.getId(), "Help")) {
                    return;
                }
                helpLayout.setVisibility(View.GONE);
            }
        };
        // Any touch on the help overlay hides it and consumes the event, so touches do not reach
        // the views underneath.
        helpTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                helpLayout.setVisibility(View.GONE);
                return true;
            }
        };
        // Finishes this screen after starting the device list, so Back does not return here.
        deviceListListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, DeviceListActivity.class);
                startActivity(intent);
                finish();
            }
        };
        scrollTopListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scrollView != null) {
                    scrollView.smoothScrollTo(0, 0);
                }
            }
        };
        deviceInfoListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isFastViewClick(view.getId(), "Setup_DeviceInfo")) {
                    return;
                }
                // Device info opens only when a device is selected.
                if (device != null) {
                    Intent intent = new Intent(activity, DeviceInfoActivity.class);
                    startActivity(intent);
                }
            }
        };
        importExportCallback = new ImportExportReceiver.ImportExportCallback() {
            @Override
            public void onImportExportResult(SettingItem event) {
                // Import and export outcomes are shown using the label of the SettingItem event.
                if (event != null) {
                    showSimpleMessage(event.getLabel());
                }
            }
        };
    }

    /**
     * Depends on helpShowListener, which initListeners must already have created.
     */
    private void setupTitleBar() {
        setupToolbar(getResources().getString(R.string.setup), 0, R.drawable.menu_selector);
        addActionIcon(R.drawable.ic_help_selector, helpShowListener);
        setActionContainerVisible(true);
        setToolbarTitleColor(getResources().getColor(R.color.text_off_white));
    }

    /**
     * Looks up every view and attaches the listeners built in initListeners. The six action
     * layouts also get actionTouchListener for press dimming.
     */
    private void bindViews() {
        layoutRoot = (RelativeLayout) findViewById(R.id.widget_root_layout);
        layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        deviceBackground = (RelativeLayout) findViewById(R.id.layout_device);
        deviceIcon = (ImageView) findViewById(R.id.iv_device_icon);

        deviceBackground.setOnClickListener(deviceInfoListener);

        serialText = (TextView) findViewById(R.id.tv_do_fn);
        statusText = (TextView) findViewById(R.id.tv_do_fn_status);

        helpLayout = (RelativeLayout) findViewById(R.id.layout_help_content);
        BitmapUtil.setScaledBackground(activity, helpLayout, R.drawable.setup_help);

        helpButton = (Button) findViewById(R.id.button_help_hide);

        helpLayout.setOnTouchListener(helpTouchListener);
        helpButton.setOnClickListener(helpHideListener);
        mainLayout = (RelativeLayout) findViewById(R.id.layout_main);
        deviceListButton = (TextView) findViewById(R.id.btn_device_list);
        deviceListButton.setOnClickListener(deviceListListener);
        downloadLayout = (LinearLayout) findViewById(R.id.layout_setup_download);
        downloadIcon = (ImageView) findViewById(R.id.iv_setup_download);
        downloadText = (TextView) findViewById(R.id.tv_setup_download);
        downloadLayout.setOnClickListener(this);
        downloadLayout.setOnTouchListener(actionTouchListener);
        uploadLayout = (LinearLayout) findViewById(R.id.layout_setup_upload);
        uploadIcon = (ImageView) findViewById(R.id.iv_setup_upload);
        uploadText = (TextView) findViewById(R.id.tv_setup_upload);
        uploadLayout.setOnClickListener(this);
        uploadLayout.setOnTouchListener(actionTouchListener);
        collapseLayout = (LinearLayout) findViewById(R.id.layout_setup_collapse);
        collapseText = (TextView) findViewById(R.id.tv_setup_collapse);
        collapseIcon = (ImageView) findViewById(R.id.iv_setup_collapse);
        collapseLayout.setOnClickListener(this);
        collapseLayout.setOnTouchListener(actionTouchListener);
        editLayout = (LinearLayout) findViewById(R.id.layout_setup_edit);
        editText = (TextView) findViewById(R.id.tv_setup_edit);
        editIcon = (ImageView) findViewById(R.id.iv_setup_edit);
        editLayout.setOnClickListener(editClickListener);
        editLayout.setOnTouchListener(actionTouchListener);
        importLayout = (LinearLayout) findViewById(R.id.layout_setup_import);
        importText = (TextView) findViewById(R.id.tv_setup_import);
        importIcon = (ImageView) findViewById(R.id.iv_setup_import);
        importLayout.setOnClickListener(importClickListener);
        importLayout.setOnTouchListener(actionTouchListener);
        exportLayout = (LinearLayout) findViewById(R.id.layout_setup_export);
        exportText = (TextView) findViewById(R.id.tv_setup_export);
        exportIcon = (ImageView) findViewById(R.id.iv_setup_export);
        exportLayout.setOnClickListener(exportClickListener);
        exportLayout.setOnTouchListener(actionTouchListener);
        scrollView = (MyScrollView) findViewById(R.id.scroll_setup);
        scrollTopButton = (ImageView) findViewById(R.id.iv_scroll_to_top);
        scrollTopButton.setOnClickListener(scrollTopListener);
    }

    /**
     * Reads the current device from DeviceManager directly, not from the device field, because
     * onCreate calls this before initDeviceManager has set that field.
     */
    private boolean isIcapMode() {
        DeviceManager deviceManager = DeviceManager.getInstance(getApplicationContext());
        BaseDevice baseDevice = deviceManager.getCurrentDevice();
        if (baseDevice != null && (baseDevice.getDeviceClass().isIcapDevice())) {
            return true;
        }
        return false;
    }

    private void refreshList() {
        // Data is reset only while the controller reports idle, and only once showListView has
        // created the adapter.
        if (listAdapter != null && setupManager.isIdle()) {
            listAdapter.resetData();
        }
    }

    /**
     * Makes the icon focusable in touch mode and requests focus, which pulls focus away from any
     * input inside the list.
     */
    private void focusDeviceIcon() {
        if (deviceIcon != null) {
            deviceIcon.setFocusableInTouchMode(true);
            deviceIcon.setFocusable(true);
            deviceIcon.requestFocus();
        }
    }

    /**
     * Toggles the list. When expanded, it collapses every group and hides the keyboard; otherwise
     * it expands every group and jumps to the top. Either way the collapse button's label and icon
     * are then recomputed.
     */
    private void collapseList() {
        if (listAdapter != null) {
            if (listAdapter.isExpanded()) {
                listAdapter.collapseAll();
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            } else {
                listAdapter.expandAll();
                scrollView.scrollTo(0, 0);
            }
            updateCollapseState();
        }
    }

    /**
     * Hides the keyboard, shows the progress dialog and starts the download. The controller's
     * callbacks are marshalled onto the UI thread with runOnUiThread before they touch views.
     */
    private void downloadSetup() {
        if (setupManager != null) {
            if (getCurrentFocus() != null) {
                InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                getCurrentFocus().clearFocus();
            }
            showProgressDialog(activity.getString(R.string.setup_refreshing_title), activity.getString(R.string.setup_refreshing_msg));
            // Uses device without a check; setupManager is only ever assigned while device is
            // non-null.
            firmwareVersion = device.getFirmwareVersion();
            setupManager.startDownloadConfiguration(new DeviceConfigController.Listener() {
                @Override
                public void onSuccess() {
                    SetupActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listAdapter != null) {
                                listAdapter.refresh();
                            }
                            dismissTimeoutDialog();
                            // showListView makes the scroll view visible before refreshButtons
                            // reads that visibility, so upload, edit, import, export and collapse
                            // become enabled.
                            showListView();
                            refreshButtons();
                            ToastHelper.show(activity, getString(R.string.complete_refreshing));
                        }
                    });
                }

                @Override
                public void onFailure(final String message) {
                    SetupActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (!StringUtil.isEmpty(message)) {
                                showToast(message);
                            }
                            // Hiding the list before refreshButtons makes every list-dependent
                            // button fall back to disabled.
                            hideScrollView();
                            dismissTimeoutDialog();
                            refreshButtons();
                        }
                    });
                }
            });
        } else {
            // With no controller there is nothing to download, so any open dialog is closed and a
            // no-response message is shown.
            dismissTimeoutDialog();
            showToast(getString(R.string.read_no_response));
        }
    }

    /**
     * On the first call, creates the list view from the factory, adds it to the scroll view and
     * wires its expand and scroll listeners. Later calls only reset its data. If the factory
     * returns null, the method returns and the scroll view stays as it was.
     */
    private void showListView() {
        if (listAdapter == null) {
            listAdapter = SetupListViewAdapterFactory.create(activity, setupManager);
            if (listAdapter == null)
                return;
            scrollView.addView(listAdapter);
            // The scroll view takes focus before its children, so scrolling does not hand focus to
            // a field inside the list.
            scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            listAdapter.setListener(new SetupListViewAdapter.ExpandListener() {
                @Override
                public void onExpandChanged(boolean allExpanded, boolean all) {
                    updateCollapseState();
                }

                @Override
                public void onContentChanged() {
                    focusDeviceIcon();
                }
            });
            scrollView.setListener(new MyScrollView.OnScrollStateListener() {
                @Override
                public void onScrollStateChanged(MyScrollView.ScrollState state) {
                    // The keyboard is hidden and focus cleared only when the scroll state changes,
                    // not on every callback within one state.
                    if (scrollState != state) {
                        InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        if (getCurrentFocus() != null) {
                            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                            getCurrentFocus().clearFocus();
                        }
                        scrollState = state;
                    }
                    // The scroll-to-top button shows whenever the view is scrolled away from the
                    // top.
                    if (scrollView.getScrollY() == 0){
                        scrollTopButton.setVisibility(View.GONE);
                    }else {
                        scrollTopButton.setVisibility(View.VISIBLE);
                    }
                    MyScrollView.ScrollState idleState = MyScrollView.ScrollState.IDLE;
                }
            });
        } else {
            listAdapter.resetData();
        }
        scrollView.setVisibility(View.VISIBLE);
        // Each call registers another global layout listener on the list view; on every layout it
        // re-attaches the edit listener that editClickListener removes after a click.
        listAdapter.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                editLayout.setOnClickListener(editClickListener);
            }
        });
    }

    private void hideScrollView() {
        scrollView.setVisibility(View.GONE);
    }

    /**
     * The 60 000 ms timeout is armed only when a new dialog is created. Reusing an existing dialog
     * updates its text and shows it again without re-arming.
     */
    private void showProgressDialog(String title, String message) {
        // 超时无响应计时器
        if (progressDialog == null) {
            progressDialog = LoadingDialog.showTitled(this, title, message);
            timeoutHandler.sendEmptyMessageDelayed(1, 60 * 1000);
        } else {
            progressDialog.setTitle(title);
            progressDialog.setMessageText(message);
            progressDialog.show();
        }

    }

    /**
     * Invalid input takes precedence. The review screen opens only when the device model has
     * changes; otherwise the no-value-changed reason is shown.
     */
    private void uploadSetup() {
        if (listAdapter != null && listAdapter.hasInvalidInput()) {
            showToast(getString(R.string.invalid_input_tips));
        } else {
            if (setupManager != null && setupManager.getBleDevice().hasChanges()) {

                openReview();
            } else {
                showToast(TransferResult.NO_VALUE_CHANGED.getReason());
            }
        }
    }

    private void openReview() {
        Intent intent = new Intent(activity, SetupReviewActivity.class);
        // Request code 1 is matched in onActivityResult against the review screen's result.
        startActivityForResult(intent, 1);
    }

    /**
     * Accepts any MIME type but only openable documents, so the returned Uri can be read as a
     * stream by importConfig; request code 3 routes the result.
     */
    private void openFilePicker() {

        Intent pickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickerIntent.setType("*/*");
        pickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(pickerIntent, 3);
    }

    /**
     * Styles the header for a connected or disconnected device. With no device, each view is
     * null-checked because this can run before bindViews has assigned them.
     */
    private void updateDeviceInfo() {
        if (device != null) {
            serialText.setText(device.getSerialNumber());
            deviceIcon.setImageResource(device.getDeviceClass().getIconID());
            if (deviceManager.isAddressConnected(device.getAddress())) {
                serialText.setTextColor(activity.getResources().getColor(R.color.text_B));
                statusText.setVisibility(View.INVISIBLE);
                deviceBackground.setBackgroundResource(R.drawable.icon_bg_connected);
            } else {
                serialText.setTextColor(activity.getResources().getColor(R.color.text_C));
                deviceIcon.setImageResource(device.getDeviceClass().getIconID());
                statusText.setVisibility(View.VISIBLE);
                deviceBackground.setBackgroundResource(R.drawable.icon_item_background);
            }
        } else {
            if (serialText != null) {
                serialText.setTextColor(activity.getResources().getColor(R.color.text_C));
            }
            if (deviceIcon != null) {
                deviceIcon.setImageResource(R.drawable.default_device_selected);
            }
            if (deviceBackground != null) {
                deviceBackground.setBackgroundResource(R.drawable.icon_item_background);
            }
            if (statusText != null) {
                statusText.setVisibility(View.GONE);
            }
        }
    }

    private void refreshButtons() {
        // Download needs only a connected device; the other buttons also need the list to exist
        // and be visible.
        if (device != null && deviceManager.isAddressConnected(device.getAddress())) {
            downloadIcon.setImageResource(R.drawable.setup_download_selected);
            downloadText.setTextColor(getResources().getColor(R.color.text_B));
            downloadLayout.setEnabled(true);
            downloadLayout.setClickable(true);
        } else {
            downloadText.setTextColor(getResources().getColor(R.color.text_NM));
            downloadIcon.setImageResource(R.drawable.setup_download_unselected);
            downloadLayout.setEnabled(false);
            downloadLayout.setClickable(false);
        }
        // Upload needs a connected device, an adapter and a visible list; import and export use
        // the same rule in their own methods.
        if (device != null && deviceManager.isAddressConnected(device.getAddress()) && listAdapter != null && scrollView.getVisibility() == View.VISIBLE) {
            uploadIcon.setImageResource(R.drawable.setup_upload_selected);
            uploadText.setTextColor(getResources().getColor(R.color.text_B));
            uploadLayout.setEnabled(true);
            uploadLayout.setClickable(true);
        } else {
            uploadText.setTextColor(getResources().getColor(R.color.text_NM));
            uploadIcon.setImageResource(R.drawable.setup_upload_unselected);
            uploadLayout.setEnabled(false);
            uploadLayout.setClickable(false);
        }
        updateCollapseState();
        // Edit, like collapse, does not require a connection, only a device, an adapter and a
        // visible list.
        if (device != null && listAdapter != null && scrollView.getVisibility() == View.VISIBLE) {
            editIcon.setImageResource(R.drawable.setup_edit_selected);
            editText.setTextColor(getResources().getColor(R.color.text_B));
            editLayout.setEnabled(true);
            editLayout.setClickable(true);
        } else {
            editText.setTextColor(getResources().getColor(R.color.text_NM));
            editIcon.setImageResource(R.drawable.setup_edit_unselected);
            editLayout.setEnabled(false);
            editLayout.setClickable(false);
        }
        updateImportState();
        updateExportState();
    }

    private void updateImportState() {
        if (device != null && deviceManager.isAddressConnected(device.getAddress()) && listAdapter != null && scrollView.getVisibility() == View.VISIBLE) {
            importIcon.setImageResource(R.drawable.setup_import_selected);
            importText.setTextColor(getResources().getColor(R.color.text_B));
            importLayout.setEnabled(true);
            importLayout.setClickable(true);
        } else {
            importText.setTextColor(getResources().getColor(R.color.text_NM));
            importIcon.setImageResource(R.drawable.setup_import_unselected);
            importLayout.setEnabled(false);
            importLayout.setClickable(false);
        }
    }

    private void updateExportState() {
        if (device != null && deviceManager.isAddressConnected(device.getAddress()) && listAdapter != null && scrollView.getVisibility() == View.VISIBLE) {
            exportIcon.setImageResource(R.drawable.setup_export_selected);
            exportText.setTextColor(getResources().getColor(R.color.text_B));
            exportLayout.setEnabled(true);
            exportLayout.setClickable(true);
        } else {
            exportText.setTextColor(getResources().getColor(R.color.text_NM));
            exportIcon.setImageResource(R.drawable.setup_export_unselected);
            exportLayout.setEnabled(false);
            exportLayout.setClickable(false);
        }
    }

    /**
     * When enabled, the label offers the opposite action: Collapse all while expanded, Expand all
     * otherwise. When disabled, it always shows Expand all.
     */
    private void updateCollapseState() {
        if (device != null && listAdapter != null && scrollView.getVisibility() == View.VISIBLE) {
            if (listAdapter.isExpanded()) {
                collapseIcon.setImageResource(R.drawable.setup_collapse_selected);
                collapseText.setText(getString(R.string.collapse_all));
            } else {
                collapseIcon.setImageResource(R.drawable.setup_expand_selected);
                collapseText.setText(getString(R.string.expand_all));
            }
            collapseText.setTextColor(getResources().getColor(R.color.text_B));
            collapseLayout.setEnabled(true);
            collapseLayout.setClickable(true);
        } else {
            collapseIcon.setImageResource(R.drawable.setup_expand_unselected);
            collapseText.setText(getString(R.string.expand_all));
            collapseText.setTextColor(getResources().getColor(R.color.text_NM));
            collapseLayout.setEnabled(false);
            collapseLayout.setClickable(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // From the review screen with result code 1, a non-zero loading_time shows a loading
        // dialog and delays message 0 by that many milliseconds; for example, 3000 starts the
        // handshake after 3 s. Otherwise the "If Download Again" flag triggers a fresh download.
        if (requestCode == 1 && resultCode == 1) {
            if (data.getLongExtra("loading_time", 0) != 0) {
                loadingDialog = LoadingDialog.showMessage(activity, "");
                Message msg = Message.obtain();
                msg.what = 0;
                resultHandler.sendMessageDelayed(msg, data.getLongExtra("loading_time", 0));
            } else if (data.getBooleanExtra("If Download Again", false)) {
                downloadSetup();
            }
        } else if (requestCode == 3 && resultCode == RESULT_OK && setupManager != null) {
            Uri uri = data.getData();
            setupManager.importConfig(uri);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Bound to the main looper, so the handshake start and the dialog dismissal run on the UI
     * thread.
     */
    private Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // The handshake starts only when DeviceManager's controller for this device is a
                // BleDeviceInfo; the loading dialog is dismissed either way.
                if (DeviceManager.getInstance(activity).getController(device) instanceof BleDeviceInfo) {
                    String message = "onActivityResult ===EnableCsProcess== " + Thread.currentThread().getId();
                    ((BleDeviceInfo) DeviceManager.getInstance(activity).getController(device)).startHandshake();
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        }
    };

    /**
     * Rotation about the view's centre from 0 to 360 degrees every 1000 ms at constant speed; a
     * repeat count of -1 is Animation.INFINITE.
     */
    private void createRotateAnimation() {
        loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setDuration(1000);
        loadingAnimation.setRepeatCount(-1);
        loadingAnimation.setInterpolator(new LinearInterpolator());
    }

    private void initDeviceManager() {
        deviceManager = DeviceManager.getInstance(getApplicationContext());
        device = deviceManager.getCurrentDevice();
        // The assignment inside the condition takes the cached controller. A new one is created
        // and cached when none is cached, or when a recorded firmwareVersion differs from the
        // device's current one. With no device, setupManager stays null.
        if (device != null && ((setupManager = deviceManager.activatePairingController(device)) == null
                || (firmwareVersion != null && !firmwareVersion.equals(device.getFirmwareVersion())))) {
            setupManager = new DeviceConfigController(this, device);
            deviceManager.cachePairingController(device, setupManager);
        }
    }

    @Subscribe
    public void onBLEDisconnectedReceived(ReadyStateHolder readyStateHolder) {
        // On a disconnect event for a device, the header and the buttons are re-evaluated against
        // the connection state.
        if (readyStateHolder != null && readyStateHolder.getDevice() != null) {
            updateDeviceInfo();
            refreshButtons();
        }
    }

    @Subscribe
    public void onDeviceConnectedEventReceived(DeviceHolder deviceHolder) {
        // Mirrors the disconnect handler for connect events, so the buttons re-enable once the
        // device reports connected.
        if (deviceHolder != null && deviceHolder.getBaseDevice() != null) {
            updateDeviceInfo();
            refreshButtons();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The iCap path only sets its layout, animation and menu; deviceManager stays null and no
     * receiver is registered. On the other path, initListeners must precede setupTitleBar and
     * bindViews, and bindViews must precede any download or list display.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isIcapMode()) {
            setContentView(R.layout.activity_setup_icap);
            createRotateAnimation();
            setupResideMenu();
        }else {
            setContentView(R.layout.activity_setup);
            DimensionCache.refreshLayoutWidth();
            initDeviceManager();
            setupResideMenu();
            initListeners();
            setupTitleBar();
            bindViews();
            createRotateAnimation();
            if (device != null) {
                // The main layout is hidden whenever a device is present.
                mainLayout.setVisibility(View.GONE);
                if (AppPreferences.getInstance(activity).isAutoRefreshSetUp()) {
                    downloadSetup();
                } else if (!(setupManager == null || !(setupManager.isBusy() && setupManager.isIdle()))) {
                    showListView();
                    refreshButtons();
                }
            }
            // Registered here and unregistered in onDestroy.
            importExportReceiver = new ImportExportReceiver(importExportCallback);
            AppManager.getInstance(this).registerQuietly(importExportReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions from unregistering are caught and printed, which covers the iCap path where
        // importExportReceiver was never created.
        try {
            AppManager.getInstance(this).unregister(importExportReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes the controller that initDeviceManager or refreshDevice obtained for this screen.
        if (setupManager != null) {
            setupManager.close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // A null deviceManager marks the iCap path, which skips all refreshing. Otherwise the
        // device is re-resolved first so the header, the buttons and the list reflect the current
        // device.
        super.onResume();
        if (deviceManager == null) {
            return;
        }
        refreshDevice();
        updateDeviceInfo();
        refreshButtons();
        refreshList();
    }

    /**
     * Compares by reference. When DeviceManager now reports a different device, its cached
     * controller is reused or a new one is created and cached. Unlike initDeviceManager, no
     * firmware version check is made here.
     */
    private void refreshDevice() {
        if (device != deviceManager.getCurrentDevice()) {
            Log.d(Log.LogLevel.DEBUG, tag, "current device changed");
            device = deviceManager.getCurrentDevice();
            if (device != null && (setupManager = deviceManager.activatePairingController(device)) == null) {
                setupManager = new DeviceConfigController(this, device);
                deviceManager.cachePairingController(device, setupManager);
            }
        }
    }

    /**
     * All three steps run only when the dialog exists, is showing and the activity is not
     * finishing. Nulling the field lets the next showProgressDialog create a fresh dialog and arm
     * a new timeout.
     */
    private void dismissTimeoutDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
            timeoutHandler.removeMessages(1);
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
