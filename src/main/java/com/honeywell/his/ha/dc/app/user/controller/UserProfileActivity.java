/*
 * Shows the signed-in user's account details and permission labels. If AuthManager already holds
 * an account, onResume fills the fields straight away. Otherwise onResume posts a message to show
 * a progress dialog and requests the account from the web. On success the callback posts a
 * populate message through updateHandler; on error it dismisses progress and shows a failure
 * message directly. The screen closes itself when the user is not logged in on resume.
 */
package com.honeywell.his.ha.dc.app.user.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.getcapacitor.android.R;
import com.honeywell.his.ha.dc.auth.controller.AuthManager;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.BaseActivity;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceClient;

public class UserProfileActivity extends BaseActivity implements android.view.View.OnClickListener{
	private View changePasswordButton;
	private TextView employeeIdText;
	private TextView nameText;
	private TextView emailText;
	private TextView phoneText;
	private TextView permissionsText;
	private TextView departmentText;
	private TextView titleText;
	private TextView siteText;
	private TextView roleText;
	private AuthManager authManager;
	private LoadingDialog progressDialog;

	/**
	 * Removing message 1 first means a progress dialog still queued from onResume is not shown
	 * once the result has arrived.
	 */
	AuthManager.AccountCallback accountCallback = new AuthManager.AccountCallback() {
		@Override
		public void onError(Exception exception) {
			UserProfileActivity.this.updateHandler.removeMessages(1);
			UserProfileActivity.this.dismissProgress();
			UserProfileActivity.this.showLoadFailure();
		}

		@Override
		public void onSuccess() {
			UserProfileActivity.this.updateHandler.removeMessages(1);
			UserProfileActivity.this.updateHandler.sendEmptyMessage(0);
		}
	};
	/**
	 * Created without a Looper argument, so it runs on the thread that built the activity. Message
	 * 0 fills the screen, message 1 shows progress, and others are ignored.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				UserProfileActivity.this.dismissProgress();
				// Progress is dismissed first, so a successful fetch that left no account still
				// clears the dialog but fills nothing.
				if (UserProfileActivity.this.authManager.getUserAccount() == null) {
					return;
				}

				UserProfileActivity.this.populateProfile();
				UserProfileActivity.this.populatePermissions();
				return;
			case 1:
				UserProfileActivity.this.showProgress();
				return;
			default:
			}
		}
	};

	private void dismissProgress() {
		// Does nothing when no dialog was created, it is already hidden, or the activity is
		// finishing.
		if (this.progressDialog != null && this.progressDialog.isShowing() && !this.activity.isFinishing()) {
			this.progressDialog.dismiss();
		}

	}

	private void showLoadFailure() {
		this.showMessage(this.getString(R.string.str_load_user_error));
	}

	/**
	 * Creates the cancelable dialog once and reuses it. show is only called when it is hidden, so
	 * repeated requests do not stack dialogs.
	 */
	private void showProgress() {
		if (this.progressDialog == null) {
			this.progressDialog = LoadingDialog.showMessage(this, this.getString(R.string.str_tips_loading));
			this.progressDialog.setCancelable(true);
		}

		if (!this.progressDialog.isShowing()) {
			this.progressDialog.show();
		}

	}

	/**
	 * Runs only when logged in; title and role both show the settings label.
	 */
	private void populateProfile() {
		if (this.authManager.isLoggedIn()) {
			// ProductInfo holds the account as AuthManager.GetUserAccountTask fills it; the first role
			// is in the settings label.
			this.nameText.setText(this.authManager.getUserAccount().getDisplayName());
			this.emailText.setText(this.authManager.getUserAccount().getEmail());
			this.phoneText.setText(this.authManager.getUserAccount().getPhone());
			this.employeeIdText.setText(this.authManager.getUserAccount().getAccountName());
			this.departmentText.setText(this.authManager.getUserAccount().getDepartment());
			this.titleText.setText(this.authManager.getUserAccount().getSettings().getLabel());
			this.siteText.setText(this.authManager.getUserAccount().getCompany());
			this.roleText.setText(this.authManager.getUserAccount().getSettings().getLabel());
		}

	}

	/**
	 * With the enabled flag set, the text is the manager and member labels on two lines; otherwise
	 * it is "---".
	 */
	private void populatePermissions() {
		if (this.authManager.isLoggedIn()) {
			StringBuilder roles = new StringBuilder();
			// The settings' enabled flag is the account's data-load privilege.
			if (this.authManager.getUserAccount().getSettings().getEnabled()) {
				roles.append(this.getResources().getString(R.string.str_role_manager));
				roles.append("\n");
				roles.append(this.getResources().getString(R.string.str_role_member));
			}
			if(roles.length()==0){
				roles.append("---");
			}
			this.permissionsText.setText(roles.toString());
		}

	}

	@Override
	public void onClick(View v) {
		// Only the change password button is wired to this listener.
		if (v.getId() == R.id.btnChangePassword) {
			this.startActivity(new Intent(this, ChangePasswordActivity.class));
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_account);
		this.configureToolbar(this.getString(R.string.str_my_profile), this.getResources().getColor(R.color.accent), R.mipmap.ic_arrow_back_24px, R.string.str_nav_back);
		this.authManager = AppManager.getInstance(this.getApplicationContext()).getAuthManager();
		WebServiceClient.getInstance(this.getApplicationContext());
		this.changePasswordButton = this.findViewById(R.id.btnChangePassword);
		this.changePasswordButton.setOnClickListener(this);
		this.employeeIdText = (TextView) this.findViewById(R.id.accountId);
		this.nameText = (TextView) this.findViewById(R.id.accountName);
		this.emailText = (TextView) this.findViewById(R.id.accountEmail);
		this.phoneText = (TextView) this.findViewById(R.id.accountPhone);
		this.permissionsText = (TextView) this.findViewById(R.id.accountRole);
		this.departmentText = (TextView) this.findViewById(R.id.accountDepartment);
		this.titleText = (TextView) this.findViewById(R.id.accountTitle);
		this.titleText = (TextView) this.findViewById(R.id.accountTitle);
		this.siteText = (TextView) this.findViewById(R.id.accountSite);
		this.roleText = (TextView) this.findViewById(R.id.profile_role_text);
		TextView siteTextHolder = (TextView) this.findViewById(R.id.siteHolder);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A cached account avoids a web request on every resume; the web call is made only when
		// none is held.
		if (this.authManager.getUserAccount() != null) {
			this.populateProfile();
			this.populatePermissions();
		} else {
			this.updateHandler.sendEmptyMessage(1);
			this.authManager.getUserAccountFromWeb(this.accountCallback);
		}

		// Checked after loading starts, so a logged-out user leaves the screen even if a request
		// was just sent.
		if (!this.authManager.isLoggedIn()) {
			this.finish();
		}

	}
}
