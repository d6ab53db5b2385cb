/*
 * Single shared click listener that passes each click's button view on to
 * RTMLegalDisclaimerActivity.handleConfirm.
 */
package com.honeywell.his.ha.dc.app.user.controller;

import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener {
	public static final ConfirmClickListener INSTANCE = new ConfirmClickListener();

	private ConfirmClickListener() {}

	@Override
	public final void onClick(View button) {
		RTMLegalDisclaimerActivity.handleConfirm(button);
	}
}
