/*
 * Runs the sign-in screen: it collects server address, port, username and password, validates
 * them, saves the connection and remember-me settings, and calls AuthManager.login. The login
 * callback decodes the Base64 protobuf reply and acts on its app error code. Depending on the code
 * it enters the signed-in state, moves to password change or the legal disclaimer, or shows a
 * message. A shared loading dialog is opened before each attempt and dismissed on every callback
 * path. While the activity is resumed, a broadcast receiver closes it when a role permission
 * change arrives.
 */
package com.honeywell.his.ha.dc.app.user.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.getcapacitor.android.R;
import com.google.protobuf.InvalidProtocolBufferException;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.NetworkUtils;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.util.SystemUtil;
import com.honeywell.his.ha.dc.auth.controller.AuthManager;
import com.honeywell.his.ha.dc.data.store.AppPreferences;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.data.store.UserPreferences;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.BaseActivity;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;
import com.honeywell.his.ha.dc.framework.view.StatusBarUtils;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import message.common;
import message.operation.mobileappmng;

public class UserLoginActivity extends BaseActivity {
	private EditText serverField;
	private EditText portField;
	private EditText usernameField;
	private EditText passwordField;
	private Drawable[] compoundDrawables;
	private ImageView backButton;
	private boolean passwordMasked = true;
	private int passwordIconWidth;
	private Drawable showPasswordIcon;
	private Drawable hidePasswordIcon;
	private UserPreferences savedUserStore;
	private AppPreferences loginPrefs;
	private CommunicationPreferences serverConfig;
	private AuthManager authManager;
	private CheckBox rememberPasswordBox;
	private InputMethodManager inputMethodManager;
	private String username;
	private String password;
	/**
	 * Registered in onResume and unregistered in onPause, so it only reacts while this screen is
	 * in the foreground.
	 */
	private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any other action delivered here is ignored.
			if ("rolePermissionChange".equals(action)) {
				if (UserLoginActivity.this.dialog != null && UserLoginActivity.this.dialog.isShowing()) {
					UserLoginActivity.this.dialog.dismiss();
					UserLoginActivity.this.dialog = null;
				}

				UserLoginActivity.this.finish();
			}

		}
	};
	/**
	 * Validation shows its own message on failure, so the loading dialog only opens for input that
	 * passed. doLogin dismisses it again if there is no network.
	 */
	public android.view.View.OnClickListener loginClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (UserLoginActivity.this.validateInput()) {
				UserLoginActivity.this.dialog = LoadingDialog.showMessage(UserLoginActivity.this,
						UserLoginActivity.this.getString(R.string.str_tips_logging));
				UserLoginActivity.this.submitLogin();
			}

		}
	};
	/**
	 * Both paths dismiss the loading dialog opened by the click or Enter handler before reporting
	 * anything.
	 */
	AuthManager.LoginCallback loginCallback = new AuthManager.LoginCallback() {
		@Override
		public void onSuccess(Object result) {
			if (UserLoginActivity.this.dialog != null && UserLoginActivity.this.dialog.isShowing()) {
				UserLoginActivity.this.dialog.dismiss();
				UserLoginActivity.this.dialog = null;
			}

			// The result is cast to String, and an empty reply is reported as a login result error
			// rather than parsed.
			String response = (String) result;
			if (StringUtil.isEmpty(response)) {
				UserLoginActivity.this.showMessageById(R.string.str_login_resut_err);
			} else {
				UserLoginActivity.this.handleLoginResponse(response);
			}

		}

		@Override
		public void onError(Exception exception) {
			Log.log(Log.LogLevel.ERROR, UserLoginActivity.this.tag, "onLoginFailed,exception:" + exception.toString());
			if (UserLoginActivity.this.dialog != null && UserLoginActivity.this.dialog.isShowing()) {
				UserLoginActivity.this.dialog.dismiss();
				UserLoginActivity.this.dialog = null;
			}
			String err_msg;
			// A missing or empty exception message is shown as no network. Otherwise the message
			// names the saved host and port so the user can check them.
			if(exception==null||StringUtil.isEmpty(exception.getMessage())){
				err_msg = UserLoginActivity.this.getResources().getString(R.string.str_no_network_connected);
			} else {
				err_msg = UserLoginActivity.this.getResources().getString(R.string.str_login_err_info, CommunicationPreferences.getInstance(UserLoginActivity.this.getApplicationContext()).getHostAddress(),CommunicationPreferences.getInstance(UserLoginActivity.this.getApplicationContext()).getActiveDataPort());
			}
			UserLoginActivity.this.showAlert(UserLoginActivity.this.getString(R.string.str_alert_title_error), err_msg);
		}
	};
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UserLoginActivity.this.finish();
		}
	};
	/**
	 * Focusing the username field clears the password, so a password typed for another username is
	 * not kept.
	 */
	View.OnFocusChangeListener clearPasswordOnFocus = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				UserLoginActivity.this.passwordField.setText("");
			}

		}
	};
	View.OnClickListener forgotPasswordListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserLoginActivity.this, ForgotPasswordActivity.class);
			UserLoginActivity.this.startActivity(intent);
		}
	};
	/**
	 * Submits on an Enter key down while the soft keyboard is active, the same way the login
	 * button does. It returns false on every path, so the field still receives the key.
	 */
	View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			try {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER
						&& UserLoginActivity.this.inputMethodManager.isActive()) {
					if (!UserLoginActivity.this.validateInput()) {
						return false;
					}

					UserLoginActivity.this.dialog = LoadingDialog.showMessage(UserLoginActivity.this,
							UserLoginActivity.this.getString(R.string.str_tips_logging));
					UserLoginActivity.this.submitLogin();
				}
			} catch (Exception e) {
				// Any exception during validation or submission is reduced to a generic error
				// dialog.
				DialogUtils.showSingleButtonDialog(UserLoginActivity.this, null, "error", null, null);
			}

			return false;
		}
	};
	View.OnTouchListener passwordToggleListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// The hit zone is the right drawable plus the field's right padding. With width
				// 600, icon 48 and padding 16, a release between x 536 and 600 toggles.
				float start = (float) (v.getWidth()
						- UserLoginActivity.this.passwordIconWidth - UserLoginActivity.this.passwordField.getPaddingRight());
				float end = (float) v.getWidth();
				float height = (float) v.getHeight();
				float x = event.getX();
				float y = event.getY();
				if (x < end && x > start && y > 0.0F && y < height) {
					// Flipping the flag swaps the right icon while keeping the left drawable, and
					// switches between masked and plain text.
					UserLoginActivity.this.passwordMasked = !UserLoginActivity.this.passwordMasked;
					if (UserLoginActivity.this.passwordMasked) {
						UserLoginActivity.this.passwordField.setCompoundDrawables(
								UserLoginActivity.this.compoundDrawables[0], (Drawable) null,
								UserLoginActivity.this.hidePasswordIcon, (Drawable) null);
						UserLoginActivity.this.passwordField
								.setTransformationMethod(PasswordTransformationMethod.getInstance());
					} else {
						UserLoginActivity.this.passwordField.setCompoundDrawables(
								UserLoginActivity.this.compoundDrawables[0], (Drawable) null,
								UserLoginActivity.this.showPasswordIcon, (Drawable) null);
						UserLoginActivity.this.passwordField
								.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					}

					// Puts the cursor back at the end of the text after the transformation
					// changes.
					Editable text = UserLoginActivity.this.passwordField.getText();
					if (text != null) {
						Selection.setSelection(text, text.length());
					}

					// Consuming the release stops a tap on the icon from also being handled as a
					// normal touch on the field.
					return true;
				}
			}

			return false;
		}
	};

	private void initViews() {
		this.serverField = (EditText) this.findViewById(R.id.etServerAddress);
		SystemUtil.disableTextSelection(this.serverField);
		this.portField = (EditText) this.findViewById(R.id.etServerPort);
		SystemUtil.disableTextSelection(this.portField);
		this.usernameField = (EditText) this.findViewById(R.id.login_username);
		this.usernameField.setOnFocusChangeListener(this.clearPasswordOnFocus);
		SystemUtil.disableTextSelection(this.usernameField);
		this.passwordField = (EditText) this.findViewById(R.id.login_password);
		this.passwordField.setOnKeyListener(this.enterKeyListener);
		this.passwordField.setOnTouchListener(this.passwordToggleListener);
		SystemUtil.disableTextSelection(this.passwordField);
		// Requires the layout to give the password field a right drawable. Its bounds set the tap
		// zone width and are copied to both toggle icons so they draw at the same size.
		this.compoundDrawables = this.passwordField.getCompoundDrawables();
		this.passwordIconWidth = this.compoundDrawables[2].getBounds().width();
		this.showPasswordIcon = this.getResources().getDrawable(R.mipmap.ic_password_hide_blue);
		this.showPasswordIcon.setBounds(this.compoundDrawables[2].getBounds());
		this.hidePasswordIcon = this.getResources().getDrawable(R.mipmap.ic_password_show_blue);
		this.hidePasswordIcon.setBounds(this.compoundDrawables[2].getBounds());
		this.backButton = (ImageView) this.findViewById(R.id.imgBack);
		this.backButton.setOnClickListener(this.backClickListener);
		// The Enter handler uses this to submit only while the keyboard is active.
		this.inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		Button forgotPassword = (Button) this.findViewById(R.id.forget_password);
		Button loginButton = (Button) this.findViewById(R.id.login_btn);
		this.rememberPasswordBox = (CheckBox) this.findViewById(R.id.cbRememberPwd);
		forgotPassword.setOnClickListener(this.forgotPasswordListener);
		loginButton.setOnClickListener(this.loginClickListener);
	}

	/**
	 * Checks that all four fields are filled, then that the server is a valid IPv4 address or a
	 * host name, then that the port is one to six digits. Each failure shows its own message.
	 */
	private boolean validateInput() {
		boolean valid = !StringUtil.isEmpty(this.usernameField.getText().toString())
				&& !StringUtil.isEmpty(this.passwordField.getText().toString())
				&& !StringUtil.isEmpty(this.serverField.getText().toString())
				&& !StringUtil.isEmpty(this.portField.getText().toString());
		if (!valid) {
			this.showMessageById(R.string.str_required);
			return false;
		} else {
			String server = this.serverField.getText().toString();
			// Each octet must be 0 to 255: one or two digits, or three digits starting with 1,
			// 2[0-4] or 25[0-5].
			Pattern host = Pattern.compile(
					"\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b");
			Pattern domain = Pattern
					.compile("((https):\\/\\/)*(\\w+(\\-\\w+)*)(\\.(\\w+(-\\w+)*))*(\\?\\S*)?");
			Pattern dottedQuad = Pattern.compile("\\d+\\.\\d+\\.\\d+\\.\\d+");
			server = server.toLowerCase().replace("https://", "");
			Matcher hostMatcher = host.matcher(server);
			Matcher domainMatcher = domain.matcher(server);
			if (dottedQuad.matcher(server).matches() && !hostMatcher.matches()) {
				this.showMessage(this.getString(R.string.str_server_illegal));
				valid = false;
			} else if (!hostMatcher.matches() && !domainMatcher.matches()) {
				this.showMessage(this.getString(R.string.str_server_illegal));
				valid = false;
			}

			if (!valid) {
				return false;
			} else if (!this.portField.getText().toString().matches("^\\d{1,6}$")) {
				this.showMessage(this.getString(R.string.str_port_illegal));
				return false;
			} else {
				return valid;
			}
		}
	}

	private void registerLogoutReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("rolePermissionChange");
		this.registerReceiver(this.logoutReceiver, filter);
	}

	/**
	 * Fills the form from saved preferences; the password field is left empty.
	 */
	private void restoreSavedValues() {
		this.serverField.setText(this.serverConfig.getHostAddress());
		this.portField.setText(String.valueOf(this.serverConfig.getActiveDataPort()));
		String savedUserName = this.savedUserStore.getUserName();
		if (savedUserName != null) {
			this.usernameField.setText(savedUserName);
		}

		// The checkbox shows the stored remember-user flag, which saveRememberState rewrites on
		// each submit.
		this.rememberPasswordBox.setChecked(this.loginPrefs.isRememberUser());
	}

	private void saveServerSettings() {
		String host = this.serverField.getText().toString();
		String port = this.portField.getText().toString();
		// Stores the host and port, with an empty string and zeros for the remaining connection
		// values.
		this.serverConfig.saveConnectionSettings(host, Integer.valueOf(port), "", 0, 0);
	}

	/**
	 * An unchecked box overwrites the saved username with an empty string.
	 */
	private void saveRememberState() {
		this.loginPrefs.setRememberUser(this.rememberPasswordBox.isChecked());
		if (this.rememberPasswordBox.isChecked()) {
			String username = this.usernameField.getText().toString();
			this.savedUserStore.setUserName(username);
		} else {
			this.savedUserStore.setUserName("");
		}

	}

	/**
	 * Reads the trimmed credentials into fields. Without a network it dismisses the loading dialog
	 * and shows an alert instead of calling AuthManager.
	 */
	private void doLogin() {
		this.username = this.usernameField.getText().toString().trim();
		this.password = this.passwordField.getText().toString().trim();
		if (!NetworkUtils.isNetworkAvailable(this)) {
			if (this.dialog != null && this.dialog.isShowing()) {
				this.dialog.dismiss();
				this.dialog = null;
			}

			this.showAlert(this.getString(R.string.str_alert_title_error),
					this.getString(R.string.str_no_network_connected));
		} else {
			this.authManager.login(this.username, this.password, this.loginCallback);
		}
	}

	private void showMessageById(int messageResId) {
		DialogUtils.showMessageRes(this, messageResId);
	}

	private void showMessageText(String text) {
		DialogUtils.showSimpleMessage(this, text);
	}

	private void showAlert(String title, String message) {
		DialogUtils.showTitledMessage(this, title, message);
	}

	private void unregisterLogoutReceiver() {
		this.unregisterReceiver(this.logoutReceiver);
	}

	/**
	 * Settings are saved before the request, so they are kept even when the login fails or there
	 * is no network.
	 */
	private void submitLogin() {
		this.saveServerSettings();
		this.saveRememberState();
		this.doLogin();
	}

	/**
	 * Decodes the Base64 reply, parses the outer PRGMessage, then parses its message data as an
	 * AppSignInResponse and branches on the app error code.
	 */
	private void handleLoginResponse(String response) {
		if (StringUtil.isEmpty(response)) {
			return;
		}
		byte[] buf = Base64.decode(response, Base64.NO_WRAP);

		try {
			common.PRGMessage loginResponse = common.PRGMessage.parseFrom(buf);
			mobileappmng.AppSignInResponse appResponse = mobileappmng.AppSignInResponse
					.parseFrom(loginResponse.getMessageContent().getMessageData());
			switch (appResponse.getAppErrorCode()) {
			// Codes 0 and 1 mark the user signed in, start fetching the account, store the session
			// token and show a loading dialog; the activity stays open.
			case 0:
			case 1:
				this.authManager.onStateChanged(true);
				this.authManager.fetchUserAccount();
				WebServiceClient.getInstance(this.getApplicationContext()).setSessionToken(appResponse.getSessionToken());
				this.dialog = LoadingDialog.showMessage(this, this.getString(R.string.str_tips_loading));
				return;
			// Code 4 keeps the session token, opens ChangePasswordActivity with sourcePage 1 and
			// closes this screen.
			case 4:
				WebServiceClient.getInstance(this.getApplicationContext()).setSessionToken(appResponse.getSessionToken());
				Intent changePassword = new Intent(this, ChangePasswordActivity.class);
				changePassword.putExtra("sourcePage", 1);
				this.startActivity(changePassword);
				this.finish();
				return;
			case 5:
				int triesLeft = appResponse.getTrypasswordFreecount();
				// Code 5 picks the singular text when exactly one try is left and the plural text
				// otherwise, for example for 3.
				if (triesLeft == 1) {
					this.showAlert(this.getString(R.string.str_warning_ch),
							this.getString(R.string.str_left_try_count_msg, triesLeft));
				} else {
					this.showAlert(this.getString(R.string.str_warning_ch),
							this.getString(R.string.str_left_try_counts_msg, triesLeft));
				}

				return;
			// Codes 6, 8 and 11 show the server's own error text.
			case 6:
			case 8:
			case 11:
				this.showMessageText(appResponse.getErrorDetails().getErrorMessage());
				return;
			case 7:
				this.showMessageById(R.string.login_password_expired);
				return;
			case 9:
				this.showMessageById(R.string.login_no_permission);
				return;
			case 12:
				this.showMessageById(R.string.login_account_not_activated);
				return;
			// Codes 10 and 14 keep the session token and hand over to LegalDisclaimerActivity.
			case 10:
			case 14:
				WebServiceClient.getInstance(this.getApplicationContext()).setSessionToken(appResponse.getSessionToken());
				Intent intent = new Intent(this, LegalDisclaimerActivity.class);
				this.startActivity(intent);
				this.finish();
				return;
			// Any other code ends with no message, as does a reply that fails to parse; the
			// loading dialog was already dismissed in the callback.
			default:
			}
		} catch (InvalidProtocolBufferException e) {
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_login);
		this.savedUserStore = UserPreferences.getInstance(this.getApplicationContext());
		this.loginPrefs = AppPreferences.getInstance(this.getApplicationContext());
		this.serverConfig = CommunicationPreferences.getInstance(this.getApplicationContext());
		// Preferences and AuthManager are fetched before restoreSavedValues reads them.
		this.authManager = AppManager.getInstance(this.getApplicationContext()).getAuthManager();
		this.initViews();
		this.restoreSavedValues();
		StatusBarUtils.setStatusBarColor(this, this.getResources().getColor(com.google.android.libraries.maps.R.color.dark_blue));
	}

	/**
	 * Only the first back press (repeat count 0) cancels a showing loading dialog and consumes the
	 * key. Every other key event is passed to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && this.dialog != null
				&& this.dialog.isShowing()) {
			this.dialog.cancel();
			this.dialog = null;
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with registration in onResume; each pause unregisters what the matching resume
		// registered.
		this.unregisterLogoutReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.registerLogoutReceiver();
	}
}
