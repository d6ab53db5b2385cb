/*
 * Lets a signed-in user change their password and then signs them in again with the new one.
 * onCreate wires up the form, and when it is launched with sourcePage 1 it hides the
 * current-password field and fills it from AuthManager. A submit click runs validateInput, then
 * ChangePasswordTask sends the old, new and confirm values through WebServiceApi. On error code 0
 * the new password is stored, and tapping the success dialog calls signInAgain, whose reply
 * handleSignInResponse decodes and routes by code. A role-permission broadcast, registered only
 * between onResume and onPause, closes the screen at any stage.
 */
package com.honeywell.his.ha.dc.app.user.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.libraries.maps.R;
import com.google.protobuf.InvalidProtocolBufferException;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.util.TaskExecutor;
import com.honeywell.his.ha.dc.auth.controller.AuthManager;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.BaseActivity;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;
import com.honeywell.his.ha.dc.framework.webservice.RequestException;
import com.honeywell.his.ha.dc.framework.webservice.ResponseException;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceApi;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceClient;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceTask;

import message.common;
import message.operation.mobileappmng;

/**
 * Controller class for user change password form
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so the receiver, the web task and the sign-in callback all reach whichever dialog
     * was shown last; each new request overwrites the reference.
     */
    private static LoadingDialog loadingDialog;

    private Button submitButton;

    private Button cancelButton;

    private EditText oldPasswordInput;

    private EditText newPasswordInput;

    private EditText confirmPasswordInput;

    private WebServiceApi apiService;

    private AuthManager authManager;

    /**
     * Launch mode read from the "sourcePage" extra: 1 means the current password comes from
     * AuthManager, and any other value means the user types it.
     */
    private int sourcePage;

    /**
     * These three are captured by validateInput and read later by ChangePasswordTask.request, so
     * the request carries the values that were checked at submit time.
     */
    private String oldPassword;

    private String newPassword;

    private String confirmPassword;

    /**
     * Hidden as a whole in sourcePage 1 mode, so neither the label nor the input shows.
     */
    private View oldPasswordContainer;

    /**
     * Get notified for role permission change and close the page
     */
    private final BroadcastReceiver rolePermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "rolePermissionChange" action matters; the dialog is dismissed first so it
            // is not left on a finishing window.
            if ("rolePermissionChange".equals(intent.getAction())) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password_content);
        setupToolbar(getString(R.string.main_title_reset_password), getResources().getColor(R.color.colorWhite), R.drawable.ic_menu_back);

        submitButton = findViewById(R.id.submit_button);
        cancelButton = findViewById(R.id.cancel_button);
        oldPasswordContainer = findViewById(R.id.user_account_container);
        oldPasswordInput = findViewById(R.id.user_account_input);
        newPasswordInput = findViewById(R.id.new_password_input);
        confirmPasswordInput = findViewById(R.id.confirm_password_input);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        apiService = WebServiceClient.getInstance(getApplicationContext());
        authManager = AppManager.getInstance(getApplicationContext()).getAuthManager();
        // Defaults to 0 when the caller passes no extra, which keeps the editable old-password
        // field.
        sourcePage = getIntent().getIntExtra("sourcePage", 0);

        if (sourcePage == 1) {
            // Forced reset: the current password is already known, hide its input
            oldPasswordContainer.setVisibility(View.GONE);
            // Filling the hidden input keeps validateInput uniform: it rereads the field, so the
            // stored password passes the non-empty check and is compared with the new password
            // like a typed one.
            oldPassword = authManager.getPassword();
            oldPasswordInput.setText(oldPassword);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the registration in onResume, so the receiver is active only while this
        // screen is in the foreground.
        unregisterRolePermissionReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerRolePermissionReceiver();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit_button:
                // A request starts only for a fully valid form; the loading dialog shown here is
                // dismissed in the task's onSuccess or onError.
                if (validateInput()) {
                    loadingDialog = LoadingDialog.showMessage(this, getString(R.string.dialog_request));
                    TaskExecutor.execute(new ChangePasswordTask());
                }
                break;
            case R.id.cancel_button:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Validate current and new password input
     */
    private boolean validateInput() {
        // Checks run in order and stop at the first failure, each with its own error: old password
        // present, new password strong enough, new password different from old, confirmation
        // matching; the field values are saved to members along the way.
        oldPassword = oldPasswordInput.getText().toString();
        if (StringUtil.isEmpty(oldPassword)) {
            showError(getString(R.string.error_user_account_empty));
            return false;
        }
        newPassword = newPasswordInput.getText().toString();
        // The lookaheads require at least one digit, one uppercase and one lowercase letter, and
        // the whole value must be 8 to 20 characters: "Passw0rd" passes, "password1" fails for
        // lack of an uppercase letter, and "Ab1" fails on length.
        if (!newPassword.matches("^(?=.*[0-9].*)(?=.*[A-Z].*)(?=.*[a-z].*).{8,20}$")) {
            showError(getString(R.string.error_password));
            return false;
        }
        if(newPassword.equals(oldPassword)){
            showError(getString(R.string.error_new_password_equal_to_account));
            return false;
        }
        confirmPassword = confirmPasswordInput.getText().toString();
        // Because the new password already passed the 8-character minimum, an empty confirmation
        // can never match it and lands in the same mismatch message.
        if (StringUtil.isEmpty(confirmPassword) || !confirmPassword.equals(newPassword)) {
            showError(getString(R.string.error_password_not_matched));
            return false;
        }
        return true;
    }

    /**
     * The async task for change password
     */
    public class ChangePasswordTask extends WebServiceTask<Object, Object, String> {

        @Override
        protected String request(Object... args) throws Exception {
            // The user name comes from AuthManager, not the form; both the new and the confirm
            // values are sent.
            String userName = authManager.getUserName();
            return apiService.modifyPassword(userName, oldPassword, newPassword, confirmPassword);
        }

        @Override
        protected void onSuccess(String response) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            try {
                // The reply is Base64 text of a PRGMessage whose content data is itself a
                // serialized ModifyPasswordResponse, so it is parsed twice.
                byte[] messageBytes = Base64.decode(response, Base64.NO_WRAP);
                mobileappmng.ModifyPasswordResponse modifyPasswordResponse = mobileappmng.ModifyPasswordResponse.parseFrom(common.PRGMessage.parseFrom(messageBytes).getMessageContent().getMessageData());
                // Zero means success. The new password replaces the stored one before the dialog
                // appears, because signInAgain reads the credentials back from AuthManager.
                if (modifyPasswordResponse.getErrorCode() == 0) {
                    authManager.setPassword(newPassword);
                    DialogUtils.showSingleButtonDialog(ChangePasswordActivity.this, getString(R.string.change_password_success), getString(R.string.common_ok), null, new DialogUtils.DialogClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A second loading dialog covers the re-login started by the OK tap;
                            // signInCallback dismisses it.
                            loadingDialog = LoadingDialog.showMessage(ChangePasswordActivity.this, getString(R.string.dialog_login));
                            signInAgain();
                        }
                    });
                } else if (modifyPasswordResponse.getErrorCode() == 10009) {
                    // Code 10009 gets a local old-password message; any other nonzero code shows
                    // the server's own error text.
                    showError(getString(R.string.error_old_password_is_not_correct));
                } else {
                    showError(modifyPasswordResponse.getErrorDetails().getErrorMessage());
                }
            } catch (InvalidProtocolBufferException e) {
                // invalid protocol buffer
                // show dialog to user
                showInfoDialog(getString(R.string.dialog_failure), getString(R.string.error_unknown));
            }
        }

        @Override
        protected void onError(Exception e) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            // Request or response exceptions mark the session signed out and open the login screen
            // with no message; any other exception only shows a network error and keeps the form.
            if (e instanceof RequestException || e instanceof ResponseException) {
                authManager.onStateChanged(false);
                Intent intent = new Intent(ChangePasswordActivity.this, UserLoginActivity.class);
                startActivity(intent);
                return;
            }

            showError(getString(R.string.error_network_failure));
        }
    }

    /**
     * Sign in again with the stored user name and password
     */
    private void signInAgain() {
        // Uses the credentials stored in AuthManager, which onSuccess has just updated to the new
        // password.
        authManager.login(authManager.getUserName(), authManager.getPassword(), signInCallback);
    }

    /**
     * Callback for the sign in after the password change
     */
    AuthManager.LoginCallback signInCallback = new AuthManager.LoginCallback() {
        @Override
        public void onSuccess(Object response) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // An empty reply is reported as wrong credentials instead of being parsed.
            String signInResponse = (String) response;
            if (StringUtil.isEmpty(signInResponse)) {
                showError(getString(R.string.error_account_password_mismatch));
                return;
            }

            handleSignInResponse(signInResponse);
        }

        @Override
        public void onError(Exception exception) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            showError(getResources().getString(R.string.error_network_failure));
        }
    };

    /**
     * Handle the Base64 encoded sign in response
     */
    private void handleSignInResponse(String messageBase64) {
        if (StringUtil.isEmpty(messageBase64)) {
            return;
        }

        // Decoded the same way as the password reply; a malformed message is dropped silently by
        // the catch below.
        byte[] messageBytes = Base64.decode(messageBase64, Base64.NO_WRAP);
        try {
            mobileappmng.AppSignInResponse signInResponse = mobileappmng.AppSignInResponse.parseFrom(common.PRGMessage.parseFrom(messageBytes).getMessageContent().getMessageData());
            // Codes 6 to 9 and 11 show the server text, and 5 and 12 show local messages. Codes 0
            // and 1 complete the sign-in, 10 and 14 move to the legal disclaimer, and any other
            // code does nothing.
            switch (signInResponse.getAppErrorCode()) {
                case 5:
                    showError(getString(R.string.error_access_denied));
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                    showError(signInResponse.getErrorDetails().getErrorMessage());
                    break;
                case 12:
                    showError(getString(R.string.error_account_not_activated));
                    break;
                case 0:
                case 1: {
                    // The state is marked signed in and the account fetch starts before the
                    // session token is stored; the new loading dialog then stays up during
                    // retrieval.
                    authManager.onStateChanged(true);
                    authManager.fetchUserAccount();

                    apiService.setSessionToken(signInResponse.getSessionToken());

                    loadingDialog = LoadingDialog.showMessage(ChangePasswordActivity.this, getString(R.string.dialog_retrieve_user));
                    break;
                }
                case 10:
                case 14: {
                    // The token is stored first so LegalDisclaimerActivity works under the new
                    // session, and this screen then finishes.
                    apiService.setSessionToken(signInResponse.getSessionToken());

                    Intent intent = new Intent(this, LegalDisclaimerActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                }
                default:
                    break;
            }
        } catch (InvalidProtocolBufferException e) {
            // do nothing
        }
    }

    /**
     * Register for role permission change
     */
    private void registerRolePermissionReceiver() {
        // The filter holds only the one action the receiver checks.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("rolePermissionChange");

        registerReceiver(rolePermissionReceiver, intentFilter);
    }

    /**
     * Unregister role permission change
     */
    private void unregisterRolePermissionReceiver() {
        unregisterReceiver(rolePermissionReceiver);
    }
}
