/*
 * Checks that the boot-completed broadcast, delivered to the receiver declared in the manifest,
 * opens the splash screen. The plain Application keeps the app's own startup out of the test.
 */
package com.honeywell.his.ha.dc.framework.autostart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BootBroadcastReceiverTest {

    @Test
    public void bootCompletedStartsTheLauncherActivity() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast reaches the receiver only when the main looper runs; until then no
        // activity has been started.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.honeywell.his.ha.dc.app.splash.SplashActivity", started.getComponent().getClassName());
    }
}
