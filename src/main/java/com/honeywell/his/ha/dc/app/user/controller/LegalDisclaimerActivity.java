/*
 * Shows the bundled legal text in a WebView and records the user's acceptance. Two intent flags
 * choose the mode. With "first_start" or "show_legal", accepting stores the flag in AppPreferences
 * and opens the device list unless it is already on top. Otherwise AcceptLegalTask sends the
 * acceptance to the server, signInAgain logs in again on success, and handleSignInResponse routes
 * the reply by error code. onResume reloads the page, registers the role-permission receiver that
 * closes the screen and sets the header; onPause unregisters the receiver.
 */
package com.honeywell.his.ha.dc.app.user.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.honeywell.his.ha.dc.R;
import com.google.protobuf.InvalidProtocolBufferException;
import com.honeywell.his.ha.dc.ActivityTracker;
import com.honeywell.his.ha.dc.app.devicelist.controller.DeviceListActivity;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.util.SystemUtil;
import com.honeywell.his.ha.dc.util.TaskExecutor;
import com.honeywell.his.ha.dc.auth.controller.AuthManager;
import com.honeywell.his.ha.dc.data.store.AppPreferences;
import com.honeywell.his.ha.dc.framework.app.BaseActivity;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;
import com.honeywell.his.ha.dc.framework.webservice.ResponseException;
import com.honeywell.his.ha.dc.framework.webservice.RequestException;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceApi;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceClient;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceTask;
import com.honeywell.his.ha.dc.framework.app.AppManager;

import javax.net.ssl.SSLHandshakeException;

import message.common;
import message.operation.mobileappmng;

/**
 * Show legal content
 */
public class LegalDisclaimerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * First start flag
     */
    private boolean firstStart = false;

    /**
     * Show legal flag
     */
    private boolean showLegal = false;

    /**
     * Loading dialog
     */
    private LoadingDialog loadingDialog;

    /**
     * WebView container.
     */
    private WebView webView;

    /**
     * Accept button
     */
    private Button acceptButton;

    /**
     * Close button
     */
    private Button closeButton;

    /**
     * Footer view
     */
    private View footerView;

    /**
     * Web service API
     */
    private WebServiceApi apiService;

    /**
     * User session information
     */
    private AuthManager authManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_legal_disclaimer_content);

        // Both flags default to false, which selects the server-acceptance path when accept is
        // tapped.
        firstStart = getIntent().getBooleanExtra("first_start", false);
        showLegal = getIntent().getBooleanExtra("show_legal", false);
        webView = findViewById(R.id.webview_container);
        acceptButton = findViewById(R.id.accept_button);
        closeButton = findViewById(R.id.cancel_button);
        footerView = findViewById(R.id.footer_view);

        acceptButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        apiService = WebServiceClient.getInstance(getApplicationContext());
        authManager = AppManager.getInstance(getApplicationContext()).getAuthManager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Covers dialogs still showing when the activity goes away, such as the retrieving dialog
        // shown after a successful sign-in.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterRolePermissionReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The asset page is loaded again on every resume, not only on create.
        webView.loadUrl("file:///android_asset/legal_en.html");
        registerRolePermissionReceiver();

        // The header depends on showLegal, which onCreate has already read by the time this runs.
        updateHeader();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.accept_button: {
                // In the local modes the acceptance is stored only on the device, and no request
                // is sent.
                if (firstStart || showLegal) {
                    Class<? extends Activity> clazz = getHomeActivityClass();
                    AppPreferences.getInstance(getApplicationContext()).setStartLegalAccepted(true);
                    // The check compares the exact class of the top activity; a home screen
                    // already on top is reused, and otherwise a new one is started before this
                    // screen finishes.
                    Activity activity = ActivityTracker.getTopActivity();
                    if (activity == null || activity.getClass() != clazz) {
                        Intent intent = new Intent(this, clazz);
                        startActivity(intent);
                    }
                    finish();
                } else {
                    // In server mode the return keeps the dialog and the screen in place until the
                    // task reports back.
                    loadingDialog = LoadingDialog.showMessage(LegalDisclaimerActivity.this, getString(R.string.dialog_request));
                    TaskExecutor.execute(new AcceptLegalTask());
                    return;
                }
            }
            case R.id.cancel_button: {
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Get home activity class
     */
    private Class<? extends Activity> getHomeActivityClass() {
        return DeviceListActivity.class;
    }

    /**
     * The async task for accepting the legal disclaimer
     */
    class AcceptLegalTask extends WebServiceTask<Object, Object, String> {

        @Override
        protected String request(Object[] args) throws Exception {
            String userName = authManager.getUserName();
            // Sends the user name, an accepted flag, the fixed version string "1.0" and the device
            // id from SystemUtil.
            return apiService.acceptDisclaimer(userName, true, "1.0", SystemUtil.getInstance(activity).getDeviceId());
        }

        @Override
        protected void onSuccess(String response) {
            try {
                byte[] messageBytes = Base64.decode(response, Base64.NO_WRAP);
                // Unlike the sign-in reply, the acceptance reply wraps a CommonResponse inside the
                // PRGMessage.
                common.CommonResponse acceptResponse = common.CommonResponse.parseFrom(common.PRGMessage.parseFrom(messageBytes).getMessageContent().getMessageData());
                if (acceptResponse.getErrorCode() == 0) {
                    // On success the loading dialog is left showing through the follow-up sign-in;
                    // signInCallback dismisses it.
                    signInAgain();
                } else {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // Code 12 gets the not-activated message; any other nonzero code gets the same
                    // invalid-response text as a parse failure.
                    if (acceptResponse.getErrorCode() == 12) {
                        showErrorMessage(getString(R.string.error_account_not_activated));
                    } else {
                        showSimpleMessage(getString(R.string.error_invalid_legal_response));
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // invalid protocol buffer
                // show dialog to user
                showSimpleMessage(getString(R.string.error_invalid_legal_response));
            }
        }

        @Override
        protected void onError(Exception e) {
            if (loadingDialog != null && !activity.isFinishing()) {
                loadingDialog.dismiss();
            }

            // Request or response exceptions sign the user out and open the login screen, SSL
            // handshake failures end silently, and all other failures show a titled network error.
            if (e instanceof RequestException || e instanceof ResponseException) {
                authManager.onStateChanged(false);
                Intent intent = new Intent(LegalDisclaimerActivity.this, UserLoginActivity.class);
                startActivity(intent);
                return;
            }

            if (e instanceof SSLHandshakeException) {
                // no message for SSL handshake failures
                return;
            }

            DialogUtils.showTitledMessage(LegalDisclaimerActivity.this, getString(R.string.error_title), getString(R.string.error_network_failure));
        }
    }

    /**
     * Sign in again after the legal acceptance
     */
    private void signInAgain() {
        // Reuses the credentials already stored in AuthManager; nothing is read from this screen.
        authManager.login(authManager.getUserName(), authManager.getPassword(), signInCallback);
    }

    /**
     * Callback for the sign in after the legal acceptance
     */
    AuthManager.LoginCallback signInCallback = new AuthManager.LoginCallback() {
        @Override
        public void onSuccess(Object response) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            String signInResponse = (String) response;
            if (StringUtil.isEmpty(signInResponse)) {
                showSimpleMessage(getString(R.string.error_account_password_mismatch));
                return;
            }

            handleSignInResponse(signInResponse);
        }

        @Override
        public void onError(Exception exception) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            String message = getString(R.string.error_network_failure);
            // The exception's own message is used when it has one; a null exception or an empty
            // message falls back to the generic network text.
            if (exception != null && !StringUtil.isEmpty(exception.getMessage())) {
                message = exception.getMessage();
            }
            showSimpleMessage(message);
        }
    };

    /**
     * Handle sign in response
     */
    private void handleSignInResponse(String messageBase64) {
        if (StringUtil.isEmpty(messageBase64)) {
            return;
        }

        byte[] messageBytes = Base64.decode(messageBase64, Base64.NO_WRAP);
        try {
            mobileappmng.AppSignInResponse signInResponse = mobileappmng.AppSignInResponse.parseFrom(common.PRGMessage.parseFrom(messageBytes).getMessageContent().getMessageData());
            // Code 4 forwards to ChangePasswordActivity. Codes 5 and 9 both show access denied,
            // through different dialog helpers. Codes 6, 7, 8 and 11 show the server text, 0 and 1
            // finish the sign-in, and 12 shows not activated. Codes 10 and 14 show a fixed
            // message, and any other code is ignored.
            switch (signInResponse.getAppErrorCode()) {
                case 4: {
                    // user need to change password
                    Intent intent = new Intent(LegalDisclaimerActivity.this, ChangePasswordActivity.class);
                    // With sourcePage 1, the next screen hides the current-password field and
                    // takes the value from AuthManager.
                    intent.putExtra("sourcePage", 1);
                    startActivity(intent);

                    finish();
                    break;
                }
                case 5:
                    showErrorMessage(getString(R.string.error_access_denied));
                    break;
                case 6:
                case 7:
                case 8:
                case 11:
                    showErrorMessage(signInResponse.getErrorDetails().getErrorMessage());
                    break;
                case 9:
                    showSimpleMessage(getString(R.string.error_access_denied));
                    break;
                case 10:
                case 14: {
                    showSimpleMessage("Need accept legal???");
                    break;
                }
                case 0:
                case 1: {
                    // Marks the session signed in, starts the account fetch and stores the token,
                    // then shows a retrieving dialog that onDestroy or the receiver dismisses.
                    authManager.onStateChanged(true);
                    authManager.fetchUserAccount();

                    apiService.setSessionToken(signInResponse.getSessionToken());

                    loadingDialog = LoadingDialog.showMessage(LegalDisclaimerActivity.this, getString(R.string.dialog_retrieve_user));
                    break;
                }
                case 12: {
                    showErrorMessage(getString(R.string.error_account_not_activated));
                    break;
                }
                default:
                    break;
            }
        } catch (InvalidProtocolBufferException e) {
            // malformed response is ignored
        }
    }

    /**
     * Show an error message dialog
     */
    private void showErrorMessage(final String content) {
        // Routes error text to DialogUtils.showSimpleMessage with this activity as the host.
        DialogUtils.showSimpleMessage(this, content);
    }

    /**
     * Get notified for role permission change and close the page
     */
    private final BroadcastReceiver rolePermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "rolePermissionChange" action closes the screen, and any loading dialog is
            // dismissed first.
            if ("rolePermissionChange".equals(intent.getAction())) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                finish();
            }
        }
    };

    /**
     * Register for role permission change
     */
    private void registerRolePermissionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("rolePermissionChange");

        // Registered in onResume and removed in onPause, so the receiver can only close the screen
        // while it is in the foreground.
        registerReceiver(rolePermissionReceiver, intentFilter);
    }

    /**
     * Unregister role permission change
     */
    private void unregisterRolePermissionReceiver() {
        unregisterReceiver(rolePermissionReceiver);
    }

    /**
     * Update header
     */
    private void updateHeader() {
        // Hide the button footer when only showing the legal text
        if (showLegal) {
            // Read-only mode hides the accept and close footer, and the toolbar gets a back icon
            // and label.
            footerView.setVisibility(View.GONE);
            configureToolbar(getString(R.string.main_title_legal_disclaimer), getResources().getColor(R.color.dark_blue), R.drawable.ic_menu_back, R.string.back);
        } else {
            footerView.setVisibility(View.VISIBLE);
            // Acceptance mode shows the footer and passes 0 as the toolbar icon.
            setupToolbar(getString(R.string.main_title_legal_disclaimer), getResources().getColor(R.color.dark_blue), 0);
        }
    }
}
