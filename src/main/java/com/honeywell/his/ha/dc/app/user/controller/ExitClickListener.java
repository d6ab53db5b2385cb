/*
 * Single shared dialog click listener that passes each click's button view on to
 * RTMLegalDisclaimerActivity.handleExit.
 */
package com.honeywell.his.ha.dc.app.user.controller;

import android.view.View;

import com.honeywell.his.ha.dc.framework.view.DialogUtils;

public final class ExitClickListener implements DialogUtils.DialogClickListener {
	public static final ExitClickListener INSTANCE = new ExitClickListener();

	private ExitClickListener() {}

	@Override
	public final void onClick(View button) {
		RTMLegalDisclaimerActivity.handleExit(button);
	}
}
