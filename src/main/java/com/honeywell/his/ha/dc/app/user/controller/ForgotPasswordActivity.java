/*
 * Lets a user request a password reset by account name and then leave the screen. A submit click
 * checks that the name is not empty, shows the loading dialog and calls AuthManager.fetchUserInfo,
 * with forgotPasswordCallback receiving the reply. The callback decodes a Base64 PRGMessage
 * wrapping a ForgetAppPasswordResponse and maps its error code to the result view or a message
 * dialog. After a success, the codeSent flag turns the same button into a plain close action.
 */
package com.honeywell.his.ha.dc.app.user.controller;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.libraries.maps.R;
import com.google.protobuf.InvalidProtocolBufferException;
import com.honeywell.his.ha.dc.auth.controller.AuthManager;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.BaseActivity;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;
import com.honeywell.his.ha.dc.framework.webservice.ResponseException;
import com.honeywell.his.ha.dc.framework.webservice.RequestException;

import message.common;
import message.operation.mobileappmng;

/**
 * Controller class for user forgot password form
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static and shared with the callback below, which dismisses it when the reply or the error
     * arrives.
     */
    private static LoadingDialog loadingDialog;

    private Button submitButton;
    private EditText accountInput;

    private TextView resultView;

    private String accountName;

    /**
     * Stays false until the server returns code 0; after that the submit button only finishes the
     * activity, so this instance cannot send a second request.
     */
    private boolean codeSent = false;

    private AuthManager authManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password_content);
        setupToolbar(getString(R.string.main_title_forgot_password), getResources().getColor(R.color.dark_blue), R.drawable.ic_menu_back);

        submitButton = findViewById(R.id.fg_pwd_commit_btn);
        accountInput = findViewById(R.id.accout_name_input);

        resultView = findViewById(R.id.response_message);

        submitButton.setOnClickListener(this);
        authManager = AppManager.getInstance(this).getAuthManager();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fg_pwd_commit_btn:
                // Once a reset has been requested, the relabelled button just closes the screen.
                if (codeSent) {
                    finish();

                } else if (validateAccount()) {
                    loadingDialog = LoadingDialog.showMessage(this, getString(R.string.dialog_request));
                    authManager.fetchUserInfo(accountName, forgotPasswordCallback);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Validate the account name
     */
    private boolean validateAccount() {
        accountName = accountInput.getText().toString();
        // Only emptiness is checked; a name of spaces passes and is sent as typed.
        if (accountName.length() == 0) {
            showError(getString(R.string.error_user_name_empty));
            return false;
        }
        return true;
    }

    AuthManager.StringCallback forgotPasswordCallback = new AuthManager.StringCallback() {
        @Override
        public void onSuccess(String response) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // Decoding happens outside the try, so the catch below only covers protobuf parse
            // errors.
            final byte[] result = Base64.decode(response, Base64.NO_WRAP);

            try {
                final mobileappmng.ForgetAppPasswordResponse forgetAppPasswordResponse = mobileappmng.ForgetAppPasswordResponse.parseFrom(
                        common.PRGMessage.parseFrom(result).getMessageContent().getMessageData());

                // Code 0 reveals the result view and relabels the button. Codes 1 and 9 share the
                // invalid-user-name message, and any other code shows a generic failure.
                switch (forgetAppPasswordResponse.getErrorCode()) {
                    case 0:
                        codeSent = true;
                        resultView.setVisibility(View.VISIBLE);
                        submitButton.setText(getResources().getString(R.string.continue_button));
                        break;
                    case 1:
                    case 9:
                        DialogUtils.showMessageRes(ForgotPasswordActivity.this, R.string.common_invalid_username);
                        break;
                    default:
                        DialogUtils.showMessageRes(ForgotPasswordActivity.this, R.string.forgot_password_failed);
                        break;
                }

            } catch (InvalidProtocolBufferException e) {
                // response data error
            }
        }

        @Override
        public void onError(Exception e) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            // Request or response exceptions sign the user out and open the login screen; other
            // failures show the network-error message and leave the form as it was.
            if (e instanceof RequestException || e instanceof ResponseException) {
                authManager.onStateChanged(false);
                Intent intent = new Intent(ForgotPasswordActivity.this, UserLoginActivity.class);
                startActivity(intent);
                return;
            }

            DialogUtils.showMessageRes(ForgotPasswordActivity.this, R.string.error_network_failure);
        }
    };

}
