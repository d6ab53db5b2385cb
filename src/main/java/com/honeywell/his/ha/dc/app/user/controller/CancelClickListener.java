/*
 * Single shared click listener that passes each click's button view on to
 * RTMLegalDisclaimerActivity.handleCancel.
 */
package com.honeywell.his.ha.dc.app.user.controller;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
	public static final CancelClickListener INSTANCE = new CancelClickListener();

	private CancelClickListener() {}

	@Override
	public final void onClick(View button) {
		RTMLegalDisclaimerActivity.handleCancel(button);
	}
}
