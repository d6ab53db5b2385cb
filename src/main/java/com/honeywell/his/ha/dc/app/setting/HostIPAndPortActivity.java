/*
 * Lets the user edit the server host and port, check them, store them in CommunicationPreferences
 * and close the screen. onCreate gets the preference and auth singletons, then initViews fills the
 * fields from the store and enables them. A Save tap runs validateAndSave. It checks the host,
 * then the port, and compares the entries with the stored values before overwriting them. After
 * saving, it logs out and opens the login screen if a logged-in user changed either value. On
 * success the form is locked, reloaded from the store, and the activity finishes two seconds
 * later.
 */
package com.honeywell.his.ha.dc.app.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.user.controller.UserLoginActivity;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.auth.controller.AuthManager;
import com.honeywell.his.ha.dc.data.store.AppPreferences;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.BaseActivity;
import com.honeywell.his.ha.dc.framework.view.ToastHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostIPAndPortActivity extends BaseActivity {

    private EditText hostEditText, portEditText;
    private CommunicationPreferences settings;

    private AuthManager authManager;

    private TextView saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_host_ip_and_port);

        // Called only for its side effect; the returned instance is not kept.
        AppPreferences.getInstance(getApplicationContext());
        settings = CommunicationPreferences.getInstance(getApplicationContext());
        authManager = AppManager.getInstance(getApplicationContext()).getAuthManager();

        configureToolbar(
                getString(R.string.title_host_ip_and_port),
                getResources().getColor(R.color.black),
                R.mipmap.ic_back,
                R.string.screen_reader_back);

        initViews();
    }

    private boolean validateHost() {
        boolean isHostValid = !StringUtil.isEmpty(hostEditText.getText().toString());

        if (!isHostValid) {
            showError(getString(R.string.error_message_host_required));
            return false;
        }

        String hostName = hostEditText.getText().toString();

        // Matches four dot-separated parts, each 0 to 255. The lookahead limits the first branch
        // to one or two digits, and the other branches cover 100–199, 200–249 and 250–255.
        Pattern ipPattern = Pattern.compile("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b");
        // Matches word-character labels joined by dots, with hyphens allowed inside a label, plus
        // an optional query starting with "?". A colon, as in "host:8080", does not match.
        Pattern hostPattern = Pattern.compile("((https):\\/\\/)*(\\w+(\\-\\w+)*)(\\.(\\w+(-\\w+)*))*(\\?\\S*)?");
        Pattern ipWrongPattern = Pattern.compile("\\d+\\.\\d+\\.\\d+\\.\\d+");   // please add a double slash \\ when edit the regex

        String lowerCaseStr = hostName.toLowerCase().replace("https://", "");

        Matcher ipMatcher = ipPattern.matcher(lowerCaseStr);
        Matcher hostMatcher = hostPattern.matcher(lowerCaseStr);

        if (ipWrongPattern.matcher(lowerCaseStr).matches() && !ipMatcher.matches()) {
            showError(getString(R.string.error_message_host_required));
            isHostValid = false;
        } else {
            if (!ipMatcher.matches() && !hostMatcher.matches()) {
                showError(getString(R.string.error_message_host_required));
                isHostValid = false;
            }
        }

        if (!isHostValid) {
            return false;
        }

        return isHostValid;
    }

    /**
     * Accepts one to six digits, so "8080" passes while "80a" or "1234567" fails. The six-digit
     * limit keeps Integer.valueOf in saveSettings within int range.
     */
    private boolean validatePort() {

        boolean isPortValid = !StringUtil.isEmpty(portEditText.getText().toString());

        if (!isPortValid) {
            showError(getString(R.string.error_message_port_required));
            return false;
        }

        String portNumber = portEditText.getText().toString();
        if (!portNumber.matches("^\\d{1,6}$")) {
            showError(getString(R.string.error_message_port_required));
            isPortValid = false;
        }

        return isPortValid;
    }

    private void initViews() {

        hostEditText = findViewById(R.id.hostIpAddress);
        portEditText = findViewById(R.id.portAddress);

        saveButton = findViewById(R.id.btnSaveHost);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateAndSave()) {

                    // Disable the form inputs control
                    setFormEnabled(false);

                    // Refresh UI with the latest saved values
                    loadFormValues();

                    // Alert that the host and port settings were saved
                    ToastHelper.show(HostIPAndPortActivity.this, getString(R.string.alert_host_and_port_setting_saved));

                    // Delayed continue finish this activity
                    new Handler().postDelayed(new Runnable() {
                        // Runs 2000 ms after the save, so the toast and the disabled form stay on
                        // screen until then. If validateAndSave started the login screen, this
                        // closes the settings screen behind it.
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }
            }
        });

        // Load and fill the form
        loadFormValues();

        // Enable the form control
        setFormEnabled(true);
    }

    private void saveSettings() {
        String hostAddress = hostEditText.getText().toString();
        String port = portEditText.getText().toString();

        // The port text already passed validatePort, so Integer.valueOf gets one to six digits and
        // cannot throw here.
        settings.saveConnectionSettings(hostAddress, Integer.valueOf(port), "", 0, 0);
    }

    private boolean validateAndSave() {

        boolean shouldForceLogout = false;
        boolean isFormValid = true;

        // The || short-circuits, so an invalid host skips validatePort and only the host error is
        // shown.
        if (!validateHost() || !validatePort()) {
            isFormValid = false;
        }

        // Check whether the host or port changed while a logout is required
        if (isFormValid && authManager.isLoggedIn()) {
            // Compared before saveSettings overwrites the stored values. The port is compared as
            // text, so "08080" against a stored 8080 still counts as a change.
            if (!hostEditText.getText().toString().equals(settings.getHostAddress())
                    || !portEditText.getText().toString().equals(String.valueOf(settings.getActiveDataPort()))) {
                shouldForceLogout = true;
            }
        }

        // Save settings if the form is valid
        if (isFormValid) {
            saveSettings();
        }

        // Force a logout if required and show the login page
        if (shouldForceLogout) {
            // Runs after the save, so the login screen starts with the new host and port already
            // stored.
            authManager.logout();
            Intent logoutIntent = new Intent(this, UserLoginActivity.class);
            startActivity(logoutIntent);
        }

        return isFormValid;
    }

    /**
     * Enables/disables the host and port form
     *
     * @param enabled - true to enable form; otherwise, false to disable.
     */
    private void setFormEnabled(boolean enabled) {
        hostEditText.setEnabled(enabled);
        portEditText.setEnabled(enabled);

        // Called after loadFormValues in initViews, so the cursor lands after the freshly set
        // text.
        if (enabled) {

            // Force the cursor go to end after setting the text / string
            moveCursorToEnd(hostEditText);
            moveCursorToEnd(portEditText);

            hostEditText.setTextColor(getResources().getColor(R.color.black));
            portEditText.setTextColor(getResources().getColor(R.color.black));
        } else {
            hostEditText.setTextColor(getResources().getColor(R.color.grey_dark_3));
            portEditText.setTextColor(getResources().getColor(R.color.grey_dark_3));
        }
    }

    private void moveCursorToEnd(EditText editText) {
        Editable editable = editText.getText();
        if (editable != null) {
            Selection.setSelection(editable, editable.length());
        }
    }

    /**
     * Load and fill the form with the latest stored values
     */
    private void loadFormValues() {
        hostEditText.setText(settings.getHostAddress());
        portEditText.setText(String.valueOf(settings.getActiveDataPort()));
    }
}
