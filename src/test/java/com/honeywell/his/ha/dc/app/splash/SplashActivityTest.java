/*
 * Checks which screen the launcher opens after its delay: the disclaimer on a first start or after
 * the stored app version changes, and the device list once the disclaimer has been accepted.
 * Preferences are a singleton tied to an application, so the @Before method drops the earlier
 * test's instance and points the update check at this machine. screenAfterSplash builds the
 * launcher, advances the main looper by one second, and reads the class of the next activity the
 * application started.
 */
package com.honeywell.his.ha.dc.app.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.devicelist.controller.DeviceListActivity;
import com.honeywell.his.ha.dc.app.user.controller.LegalDisclaimerActivity;
import com.honeywell.his.ha.dc.data.store.AppPreferences;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetEarlierTestsPreferences() throws Exception {
        // the singleton of an earlier test writes through an editor of that test's application
        InstrumentHost.forget(AppPreferences.class);
        // the update check's store listing: this machine, where none is served
        AppPreferences.getInstance(app).getPrefs().edit().putString("update_listing_url", "http://localhost:1/").commit();
    }

    /** Starts the launcher and returns the screen it opens after its one-second delay. */
    private String screenAfterSplash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advancing the paused main looper by one second fires the launcher's delayed start; with
        // less time no activity would have started and getNextStartedActivity would give null.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartShowsTheDisclaimerAndOnceAcceptedTheDeviceList() {
        assertEquals(LegalDisclaimerActivity.class.getName(), screenAfterSplash());
        // The disclaimer is opened as the launcher opens it on a first start, with the first_start
        // extra.
        Intent firstStart = new Intent(app, LegalDisclaimerActivity.class).putExtra("first_start", true);
        LegalDisclaimerActivity legal = Robolectric.buildActivity(LegalDisclaimerActivity.class, firstStart).setup().get();
        InstrumentHost.tap(legal.findViewById(R.id.accept_button));
        assertEquals(DeviceListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(legal.isFinishing());

        // A second launch skips the disclaimer, because the acceptance is now stored.
        assertEquals(DeviceListActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void aNewAppVersionAsksForTheDisclaimerAgain() {
        AppPreferences preferences = AppPreferences.getInstance(app);
        // Worked case: stored version 0.9 with acceptance true still leads to the disclaimer, and
        // the stored version is then updated to 1.0.
        preferences.setAppVersion("0.9");
        preferences.setStartLegalAccepted(true);
        assertEquals(LegalDisclaimerActivity.class.getName(), screenAfterSplash());
        assertEquals("1.0", preferences.getAppVersion());
    }
}
