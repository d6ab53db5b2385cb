/*
 * Wraps one mesh section under a secondary modem subtitle. The callback is stored before
 * buildChildViews creates the section with it, and refresh simply forwards to that section.
 */
package com.honeywell.his.ha.dc.app.setup.view.arearae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;

public class SecondaryModemView extends BaseLayout implements Refreshable {

	private MeshView meshView;
	private MeshView.MeshCallback callback;
	public SecondaryModemView(Context context, MeshView.MeshCallback back, int color, boolean isCheck) {
		super(context, color, false, isCheck);
		this.callback = back;
		setSubTitleText(R.string.secondary_modem);
		buildChildViews(color);
		refreshOnCreate();
	}

	private void buildChildViews(final int color) {
		meshView = new MeshView(context, callback, color, enabled);
		meshView.setTitleColor(R.color.text_dark);
		addView(meshView);
	}
	
	private void refreshOnCreate() {
		refresh();
	}
	
	@Override
	public void refresh() {
		// meshView is assigned in buildChildViews before the constructor's first refresh.
		meshView.refresh();
	}
}
