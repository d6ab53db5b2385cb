/*
 * Runs the host and port screen with a signed-in user. An address that is not valid is refused
 * with a message, and the stored host and session stay as they were. A valid host with a second
 * server's port is saved; saving logs the user out and opens the login screen with that port
 * filled in. Signing in with the second server's own password then proves that requests now go to
 * it. Both the AccountHost and the second ManagementServer are created before each test and
 * stopped after.
 */
package com.honeywell.his.ha.dc.app.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.user.controller.AccountHost;
import com.honeywell.his.ha.dc.app.user.controller.UserLoginActivity;
import com.honeywell.his.ha.dc.auth.controller.AuthManager;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.framework.app.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import managementsvc.ManagementServer;

@RunWith(RobolectricTestRunner.class)
public class HostIPAndPortActivityTest {
    private AccountHost host;
    /**
     * The second server's demo account gets a different password, so a successful sign-in with it
     * can only come from this server.
     */
    private ManagementServer other;

    @Before
    public void open() throws Exception {
        host = new AccountHost();
        other = ManagementServer.startDemo();
        other.getAccount("demo").password = "Other1234";
    }

    @After
    public void close() {
        other.stop();
        host.close();
    }

    @Test
    public void aNewHostAndPortAreSavedLogOutAndTakeTheNextRequest() throws Exception {
        host.signIn("demo", "Demo1234");
        AuthManager auth = AppManager.getInstance(host.app).getAuthManager();
        HostIPAndPortActivity screen = host.open(HostIPAndPortActivity.class);

        // 300 is above 255, so this address is refused.
        AccountHost.type(screen, R.id.hostIpAddress, "300.1.1.1");
        AccountHost.click(screen, R.id.btnSaveHost);
        assertEquals(host.app.getString(R.string.error_message_host_required), AccountHost.message());
        // The refused save leaves the stored host at "localhost" and the session still connected.
        assertEquals("localhost", CommunicationPreferences.getInstance(host.app).getHostAddress());
        assertTrue(auth.isLoggedInConnected());

        AccountHost.type(screen, R.id.hostIpAddress, "localhost");
        // Same host, but the port of the second server.
        AccountHost.type(screen, R.id.portAddress, String.valueOf(other.getPort()));
        AccountHost.click(screen, R.id.btnSaveHost);
        // A valid save ends the current session.
        assertFalse(auth.isLoggedInConnected());
        Activity login = host.follow(screen);
        assertEquals(UserLoginActivity.class, login.getClass());
        // The login screen starts with the newly saved port.
        assertEquals(String.valueOf(other.getPort()), AccountHost.text(login, R.id.etServerPort));

        // This password exists only on the second server, so success shows the next request went
        // to the saved port.
        host.signIn("demo", "Other1234");
        assertTrue(auth.isLoggedInConnected());
    }
}
