/*
 * Shows the GPS and BLE sections only when the device reports a "gps" or "ble" setting, and logs a
 * debug line for each one that is missing. refresh repeats the same setting checks, so it touches
 * only sections that were built.
 */
package com.honeywell.his.ha.dc.app.setup.view.arearae;

import com.honeywell.his.ha.dc.R;
import android.app.Activity;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.util.Log;

public class OtherModuleView extends BaseLayout implements Refreshable {

	private DeviceConfigController deviceConfig;
	private AreaGPSView gpsView;
	private AreaGPSView.GpsListener gpsListener;
	private AreaBLEView bleView;
	private AreaBLEView.BleListener bleListener;
	/**
	 * Kept because the BLE section is created with the Activity.
	 */
	private Activity activity;

	public OtherModuleView(Activity context, DeviceConfigController deviceConfig,
			AreaGPSView.GpsListener gpsListener,
			AreaBLEView.BleListener bleListener, int color, boolean isCheck) {
		super(context, color, false, isCheck);
		activity = context;
		this.deviceConfig = deviceConfig;
		this.gpsListener = gpsListener;
		this.bleListener = bleListener;
		setSubTitleText(R.string.other_modules);
		buildChildViews(color);
		loadData();
	}
	
	private void buildChildViews(final int color) {
		// A null setting means the module is absent, and gpsView then stays null.
		if(deviceConfig.getBleDevice().getSetting("gps")!=null) {
			gpsView = new AreaGPSView(context, gpsListener, color, enabled);
			gpsView.setTitleColor(R.color.text_dark);
			addView(gpsView);			
		}else {
			Log.log(Log.LogLevel.DEBUG,"OtherModuleView","GPS did not exist!");
		}
		
		if(deviceConfig.getBleDevice().getSetting("ble")!=null) {
			// The BLE view is built with the Activity rather than context.
			bleView = new AreaBLEView(activity,bleListener, color, enabled);
			bleView.setTitleColor(R.color.text_dark);
			addView(bleView);
		}else {
			Log.log(Log.LogLevel.DEBUG,"OtherModuleView","BLE did not exist!");
		}
	}

	private void loadData() {
		refresh();
	}

	@Override
	public void refresh() {
		// This is the same setting check buildChildViews used, so gpsView is non-null here as long
		// as the setting's presence has not changed since construction; the same holds for bleView
		// below.
		if(deviceConfig.getBleDevice().getSetting("gps")!=null) {
			gpsView.refresh();
		}
		if(deviceConfig.getBleDevice().getSetting("ble")!=null) {
			bleView.refresh();
		}
	}
}
