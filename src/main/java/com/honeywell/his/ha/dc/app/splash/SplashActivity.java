/*
 * Shows the splash layout for one second, then routes the user. On create it starts the update
 * task; if the stored app version differs from the installed version name, it clears the
 * legal-disclaimer acceptance and stores the new version. After the delay, an unaccepted
 * disclaimer opens LegalDisclaimerActivity with first_start set, and otherwise the home screen
 * starts unless it is already on top. Each onStart wakes the screen if it is off.
 */
package com.honeywell.his.ha.dc.app.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;

import com.honeywell.his.ha.dc.ActivityTracker;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.devicelist.controller.DeviceListActivity;
import com.honeywell.his.ha.dc.app.user.controller.LegalDisclaimerActivity;
import com.honeywell.his.ha.dc.util.SystemUtil;
import com.honeywell.his.ha.dc.data.store.AppPreferences;
import com.honeywell.his.ha.dc.update.UpdateManager;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.database.PairedDeviceDao;

public class SplashActivity extends Activity {

    private AppManager appManager;

    private Class<? extends Activity> getHomeActivityClass() {
        new PairedDeviceDao(this);
        return DeviceListActivity.class;
    }

    private void acquireWakeLock() {
        @SuppressWarnings("static-access") PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        boolean screenOn = pm.isScreenOn();
        if (!screenOn) {
            // The lock is held only long enough for the ACQUIRE_CAUSES_WAKEUP flag to turn the
            // screen on, then it is released straight away.
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "REDKEYAPP");
            wakeLock.acquire();
            wakeLock.release();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity_layout);

        appManager = AppManager.getInstance(this);
        appManager.getAuthManager();

        UpdateManager updateManager = new UpdateManager(this.getApplication().getApplicationContext());
        updateManager.runUpdateTask();

        // A new app version requires the legal disclaimer to be accepted again
        if (!AppPreferences.getInstance(getApplicationContext())
                .getAppVersion()
                .equals(SystemUtil.getInstance(getApplicationContext()).getVersionName())) {
            // Example: if the stored version differs from the installed version name, acceptance
            // becomes false here. The delayed check below then sends the user to the disclaimer.
            // Storing the new version means the next launch skips this reset.
            AppPreferences.getInstance(getApplicationContext()).setStartLegalAccepted(false);
            AppPreferences.getInstance(getApplicationContext()).setAppVersion(SystemUtil.getInstance(getApplicationContext()).getVersionName());
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                if (!AppPreferences.getInstance(getApplicationContext()).isStartLegalAccepted()) {

                    final Intent launchIntent = new Intent(SplashActivity.this, LegalDisclaimerActivity.class);
                    launchIntent.putExtra("first_start", true);
                    startActivity(launchIntent);
                    finish();
                } else {
                    Class<? extends Activity> activityClass = getHomeActivityClass();

                    Activity topActivity = ActivityTracker.getTopActivity();
                    // If the tracked top activity is already the home class, nothing new is
                    // started. Any other top activity is finished first, so the home screen
                    // replaces it.
                    if (null == topActivity || topActivity.getClass() != activityClass) {
                        if (topActivity != null) {
                            topActivity.finish();
                        }
                        startActivity(new Intent(SplashActivity.this, activityClass));
                    }

                    // The splash finishes on both branches, so it is not left on the back stack.
                    finish();
                }

            }
        }, 1000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent delivered to an existing splash instance opens the device list after the
        // same one-second delay, without the disclaimer check and without finishing the splash.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, DeviceListActivity.class));
            }
        }, 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        acquireWakeLock();
    }

}
