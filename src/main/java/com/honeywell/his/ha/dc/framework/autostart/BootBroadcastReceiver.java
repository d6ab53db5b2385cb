/*
 * Responds to the broadcast it is registered for by looking up this package's launch intent and
 * starting that activity, so the app's entry screen opens without any user action.
 */
package com.honeywell.his.ha.dc.framework.autostart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.honeywell.his.ha.dc.util.SystemUtil;

/**
 * Boot broadcast receiver.
 * 
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

	/**
	 * @see BroadcastReceiver#onReceive(Context, Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Start the app's launch activity
		PackageManager packageManager = context.getPackageManager();
		Intent launchIntent = packageManager.getLaunchIntentForPackage(SystemUtil.getInstance(context).getPackageName());
		context.startActivity(launchIntent);
	}

}
