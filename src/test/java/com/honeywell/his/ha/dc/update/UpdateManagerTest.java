/*
 * Checks that UpdateManager broadcasts dc_new_version_found only for a version string newer than
 * the manifest's 1.0, using Robolectric's record of sent broadcasts.
 */
package com.honeywell.his.ha.dc.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateManagerTest {

    @Test
    public void onlyANewerListedVersionIsAnnounced() {
        Application app = RuntimeEnvironment.getApplication();
        UpdateManager updateManager = new UpdateManager(app);
        // the manifest's version is 1.0
        updateManager.checkVersion("1.0");
        // Neither the equal 1.0 nor the older 0.9.9 sends a broadcast; 1.0.1 then makes the first
        // one recorded.
        updateManager.checkVersion("0.9.9");
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());
        updateManager.checkVersion("1.0.1");
        assertEquals("dc_new_version_found", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
