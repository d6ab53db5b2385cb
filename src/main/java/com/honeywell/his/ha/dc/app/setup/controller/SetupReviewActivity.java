/*
 * Shows the pending configuration of the current device for review and uploads it to the device on
 * confirmation. onCreate takes the current device from DeviceManager. If there is one, it
 * activates that device's pairing controller, moves the controller's SetupItem view into the
 * content container and binds the buttons. If there is none, it shows a dialog that closes the
 * screen. The confirm button leads to startUpload, which shows a progress dialog guarded by a
 * 40-second timeout and waits for the controller's success or failure callback. On success the
 * screen returns result code 1 with the setup item's selection flag and id.
 */
package com.honeywell.his.ha.dc.app.setup.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.microrae.DimensionCache;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.c.p.manager.SetupItem;
import com.honeywell.his.ha.dc.util.ScreenUtil;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.framework.app.BaseActivity;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;
import com.honeywell.his.ha.dc.framework.view.StatusBarUtils;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class SetupReviewActivity extends BaseActivity {
    /**
     * Controller for the current device, returned by activatePairingController; it can be null, so
     * every use checks it first.
     */
    private DeviceConfigController reviewLoader;
    private BaseDevice deviceModel;

    private ImageView backButton;
    private TextView modelNameText;
    private Button confirmButton;
    private Button cancelButton;
    private LinearLayout contentLayout;
    private LoadingDialog progressDialog;

    private RelativeLayout headerLayout;
    private LinearLayout bottomLayout;
    private RelativeLayout rootLayout;
    private TextView infoText;
    private TextView noteText;
    private ScrollView scrollView;
    private ImageView scrollToTopButton;
    private boolean scrollRequested;
    private int contentHeight;

    private List<Object> listItem = new ArrayList<>();
    private List<Object> listFaultCode = new ArrayList<>();
    /**
     * Only when this is true does a DEVICE_NOT_READY failure get the disconnected dialog that
     * closes the screen; it starts false.
     */
    private boolean retryOnNotReady = false;

    /**
     * Bound to the main looper, so the timeout runs on the UI thread whatever thread posted it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Fires 40 s after the latest showProgressDialog unless a result callback removes it first. It
     * acts only while the dialog is still showing, and it changes only the dialog, not the upload.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                DialogUtils.showMessageRes(activity, R.string.alert_message_timeout);
            }
        }
    };
    private View.OnClickListener scrollToTopListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_review);
        deviceModel = DeviceManager.getInstance(getApplicationContext()).getCurrentDevice();
        // A null device sends the activity to the else branch, which builds no views and leaves
        // reviewLoader null.
        if (deviceModel != null) {
            reviewLoader = DeviceManager.getInstance(getApplicationContext()).activatePairingController(deviceModel);
            DimensionCache.refreshLayoutWidth();
            // This must run before bindViews, which attaches scrollToTopListener to the button; in
            // the other order the button would get a null listener.
            initScrollToTopListener();
            bindViews();

            if(reviewLoader != null){
                SetupItem setupItem = reviewLoader.getScreen();
                View view = setupItem != null ? setupItem.getView() : null;
                if (view != null) {
                    // A view can have only one parent. The controller's view may still be attached
                    // to an earlier container, and addView would throw unless it is detached
                    // first.
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    contentLayout.addView(view);
                }
            }

            StatusBarUtils.setStatusBarColor(SetupReviewActivity.this, getResources().getColor(R.color.dark_blue));
        } else {
            // With no current device, the single button of this dialog finishes the activity.
            DialogUtils.showSingleButtonDialog(activity, null, activity.getString(R.string.retry_edit_device), null, new DialogUtils.DialogClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the controller-owned view so that a later screen can attach it again;
        // contentLayout is null when no device was found.
        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }
    }

    private void dismissDialog() {
        // Dismisses only a dialog that is showing, and only while the activity is not finishing.
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!activity.isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void bindViews() {
        modelNameText = (TextView) findViewById(R.id.text_model_name);
        if (deviceModel != null) modelNameText.setText(deviceModel.getModelName());

        backButton = (ImageView) findViewById(R.id.image_back);
        backButton.setOnClickListener(closeListener);
        confirmButton = (Button) findViewById(R.id.btn_setup_confirmPWD);
        confirmButton.setOnClickListener(confirmListener);
        cancelButton = (Button) findViewById(R.id.btn_setup_cancelPWD);
        cancelButton.setOnClickListener(cancelListener);

        contentLayout = (LinearLayout) findViewById(R.id.container);
        bottomLayout = (LinearLayout) findViewById(R.id.layout_parent);
        scrollToTopButton = (ImageView) findViewById(R.id.image_scroll_to_top);
        scrollToTopButton.setOnClickListener(scrollToTopListener);
        scrollView = (ScrollView) findViewById(R.id.scroll_bottom);
        headerLayout = (RelativeLayout) findViewById(R.id.layout_tips);
        infoText = (TextView) findViewById(R.id.text_setup_note1);
        noteText = (TextView) findViewById(R.id.text_setup_note);
        rootLayout = (RelativeLayout) findViewById(R.id.layout_setup_password);
        // Runs on every layout pass. It adds the measured heights of the six sections and shows
        // the scroll-to-top button when the total reaches the screen height. For example, sections
        // totalling 2000 px on a 1920 px screen show it, and 1500 px hide it. Each pass also hides
        // the soft keyboard.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int screenHeight = ScreenUtil.getScreenHeight(activity);
                contentHeight = headerLayout.getMeasuredHeight() +
                        infoText.getMeasuredHeight() +
                        modelNameText.getMeasuredHeight() +
                        noteText.getMeasuredHeight() +
                        contentLayout.getMeasuredHeight() +
                        bottomLayout.getMeasuredHeight();
                if (contentHeight >= screenHeight) {
                    scrollToTopButton.setVisibility(View.VISIBLE);
                } else {
                    scrollToTopButton.setVisibility(View.GONE);
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            }
        });
    }

    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private void initScrollToTopListener() {
        scrollToTopListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollRequested = true;
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        };
    }

    public View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A null controller counts as not connected, so startUpload runs at once, and it does
            // nothing without a controller.
            boolean isConnected = reviewLoader != null && reviewLoader.isConnected();
            // With a connected device the user must confirm first, and the upload starts only on
            // OK. Otherwise it starts at once.
            if (isConnected) {
                DialogUtils.showConfirmDialog(SetupReviewActivity.this.activity, SetupReviewActivity.this.activity.getString(R.string.loading_dlg_alert), SetupReviewActivity.this.activity.getString(R.string.rel_m3), SetupReviewActivity.this.activity.getString(R.string.ok), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClick(View view) {
                        startUpload();
                    }
                }, SetupReviewActivity.this.activity.getString(R.string.cancel), null);
            } else {
                startUpload();
            }

        }

    };

    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SetupReviewActivity.this.finish();
        }
    };

    private void showProgressDialog(String title, String message) {
        // The dialog is created on first use. Later calls reuse it, show it again if it is hidden
        // and the activity is not finishing, and replace its title and message.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.showTitled(this, title, message);
            progressDialog.setMessageGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        } else {
            if (!progressDialog.isShowing() && !SetupReviewActivity.this.isFinishing()) {
                progressDialog.show();
            }
            progressDialog.setTitle(title);
            progressDialog.setMessageText(message);
        }

        // Removing before posting leaves only one pending timeout, so each call restarts the 40 ×
        // 1000 = 40000 ms countdown.
        mainHandler.removeCallbacks(timeoutTask);
        mainHandler.postDelayed(timeoutTask, 40 * 1000);
    }

    private void startUpload() {
        if (reviewLoader != null) {
            showProgressDialog(getString(R.string.dlg_write_rel_loading), getString(R.string.dlg_write_rel_wait));
            // Both callbacks cancel the timeout and dismiss the progress dialog before anything
            // else; the dialogs that follow are posted to the UI thread.
            reviewLoader.startUpload(new DeviceConfigController.Listener() {
                @Override
                public void onSuccess() {
                    mainHandler.removeCallbacks(timeoutTask);
                    dismissDialog();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The success text depends on whether DeviceType.isLAM accepts the
                            // device's model name.
                            String msg = getString(DeviceType.isLAM(deviceModel.getModelName()) ? R.string.rel_m1 : R.string.rel_m);
                            DialogUtils.showSingleButtonDialog(activity, getString(R.string.tips), msg, getString(R.string.ok), new DialogUtils.DialogClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    SetupItem setupItem = reviewLoader.getScreen();
                                    // The result reports the setup item's selection flag, false
                                    // when there is no item, and its id under "loading_time", 0
                                    // when there is no item; result code 1 is then returned to the
                                    // caller.
                                    intent.putExtra("If Download Again", setupItem != null && setupItem.isSelected());
                                    intent.putExtra("loading_time", setupItem == null ? 0L : setupItem.getItemId());
                                    SetupReviewActivity.this.setResult(1, intent);
                                    finish();
                                }
                            });
                        }
                    });

                }

                @Override
                public void onFailure(final String msg) {
                    mainHandler.removeCallbacks(timeoutTask);
                    dismissDialog();
                    // A DEVICE_NOT_READY failure with retryOnNotReady set ends in a dialog that
                    // closes the screen. Any other non-empty message is shown, and the screen
                    // stays open. An empty message shows nothing.
                    if (retryOnNotReady && msg.equals(DeviceError.ErrorCode.DEVICE_NOT_READY.getReason())) {
                        SetupReviewActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showSingleButtonDialog(activity, getString(R.string.disconnected), getString(R.string.rel_m2), getString(R.string.ok), new DialogUtils.DialogClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                            }
                        });
                    } else {
                        if (!StringUtil.isEmpty(msg)) {
                            showSimpleMessage(msg);
                        }
                    }
                }
            });
        }
    }

    @Subscribe
    public void onBLEDisconnectedReceived(ReadyStateHolder e) {
        if (e != null) {
            if (e.getDevice() == null) {
            }
        }
    }

}
