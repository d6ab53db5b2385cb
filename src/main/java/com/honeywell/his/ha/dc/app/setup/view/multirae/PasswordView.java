/*
 * Builds a vertical panel with a subtitle row above a PasswordAccessView, both given the same
 * background color. The PasswordCallback is handed to the access view and is also read here.
 * refresh fills the subtitle and passes the access view three texts in order: the password label,
 * the current password and the protection-enable label.
 */
package com.honeywell.his.ha.dc.app.setup.view.multirae;

import android.content.Context;
import android.widget.LinearLayout;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.PasswordAccessView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ViewEnableLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PasswordView extends ViewEnableLinearLayout implements Refreshable {

	private PasswordAccessView.PasswordCallback passwordSource;
	private PasswordAccessView passwordAccess;
	protected BaseLayout subTitleLayout;
	
	public PasswordView(Context context, PasswordAccessView.PasswordCallback passwordSource, int bgColor, boolean isEnable) {
		super(context, isEnable);
		setBackgroundColor(bgColor);
		setOrientation(LinearLayout.VERTICAL);
		this.passwordSource = passwordSource;
		// passwordSource must be assigned before setupViews, which passes it to PasswordAccessView
		// and then calls refresh to read the current password.
		setupViews(bgColor);
	}

	@Override
	public void refresh() {
		subTitleLayout.setSubTitleText(context.getString(R.string.password_settings_title));
		List<String> texts = new ArrayList<String>();
		texts.add(getContext().getString(R.string.access_password));
		// Without a password source the password slot holds an empty string, which keeps the list
		// at three entries in the same order.
		texts.add(passwordSource == null ? "" : passwordSource.getPassword());
		texts.add(getContext().getString(R.string.access_protection_enable));
		passwordAccess.setTexts(texts);
	}

	public void setupViews(int bgColor) {
		subTitleLayout = new BaseLayout(context, bgColor, false, enabled);
		addView(subTitleLayout);
		passwordAccess = new PasswordAccessView(context, passwordSource,
				bgColor, enabled);
		passwordAccess.setTitleColor(R.color.CFFFFFF);
		addView(passwordAccess);
		refreshContent();
	}

	protected void refreshContent() {
		refresh();
	}
}
