/*
 * Shows one switch row for GPS that mirrors a GpsListener: refresh passes isGpsEnabled to
 * setChecked, and each change of the switch is sent to setGpsEnabled. The constructor stores the
 * listener and wires the switch before the first refresh.
 */
package com.honeywell.his.ha.dc.app.setup.view.arearae;

import android.content.Context;
import android.widget.CompoundButton;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;

public class AreaGPSView extends BaseLayout implements Refreshable
{

	private GpsListener listener;

	public static interface GpsListener
	{
		public boolean isGpsEnabled();

		public void setGpsEnabled(boolean enabled);
	}

	public AreaGPSView(Context ctx, GpsListener listener, int color, boolean enabled)
	{
		super(ctx, color, true, enabled);
		// The listener is stored before the switch callback is attached, since that callback reads
		// this field.
		this.listener = listener;
		this.setSubTitleText(R.string.arearae_gps);
		this.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				AreaGPSView.this.listener.setGpsEnabled(isChecked);
			}

		});
		initViews();
		loadData();
	}

	private void initViews()
	{
	}

	private void loadData()
	{
		refresh();
	}

	@Override
	public void refresh()
	{
		setChecked(listener.isGpsEnabled());
	}

}
