/*
 * Single shared dialog click listener that passes each click's button view on to
 * RTMLegalDisclaimerActivity.DisclaimerCallback.handleAccept.
 */
package com.honeywell.his.ha.dc.app.user.controller;

import android.view.View;

import com.honeywell.his.ha.dc.framework.view.DialogUtils;

public final class AcceptClickListener implements DialogUtils.DialogClickListener {
	public static final AcceptClickListener INSTANCE = new AcceptClickListener();

	private AcceptClickListener() {}

	@Override
	public final void onClick(View button) {
		RTMLegalDisclaimerActivity.DisclaimerCallback.handleAccept(button);
	}
}
