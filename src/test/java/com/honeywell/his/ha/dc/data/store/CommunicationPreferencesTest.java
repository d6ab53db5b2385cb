package com.honeywell.his.ha.dc.data.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommunicationPreferencesTest {

    @Test
    public void savedHostAndPortAreTheOnesTheNextRequestReads() {
        CommunicationPreferences prefs = CommunicationPreferences.getInstance(RuntimeEnvironment.getApplication());
        // A fresh install is in device (RTM) mode.
        assertEquals(51883, prefs.getActiveDataPort());
        // As the login, host-and-port and setup screens save them.
        assertTrue(prefs.saveConnectionSettings("localhost", 9443, "", 0, 0));
        assertEquals("localhost", prefs.getHostAddress());
        assertEquals(9443, prefs.getActiveDataPort());
    }
}
