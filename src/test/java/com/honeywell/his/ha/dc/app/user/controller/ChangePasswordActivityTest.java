/*
 * Drives the change-password screen under Robolectric through AccountHost. After signing in, the
 * test opens the profile, follows its change-password button to the screen it started, and submits
 * twice. A wrong current password must be refused with the matching error. The right one must then
 * reach the server, the AuthManager and a fresh connected session.
 */
package com.honeywell.his.ha.dc.app.user.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.auth.controller.AuthManager;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    /**
     * A new AccountHost is built before each test and closed after it, so every test starts from
     * its own account data.
     */
    private AccountHost host;

    @Before
    public void open() throws Exception {
        host = new AccountHost();
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void aChangedPasswordLogsInAgainAWrongOldOneIsRefused() throws Exception {
        host.signIn("demo", "Demo1234");
        UserProfileActivity profile = host.open(UserProfileActivity.class);
        AccountHost.click(profile, R.id.btnChangePassword);
        // follow hands back the screen that the profile's button led to, and all typing below goes
        // into that screen.
        Activity change = host.follow(profile);

        // The refusal checked below names the old password, so user_account_input is the field
        // that takes it on this screen.
        AccountHost.type(change, R.id.user_account_input, "Wrong1234");
        AccountHost.type(change, R.id.new_password_input, "Newpass123");
        AccountHost.type(change, R.id.confirm_password_input, "Newpass123");
        AccountHost.click(change, R.id.submit_button);
        assertEquals(host.app.getString(R.string.error_old_password_is_not_correct), AccountHost.message());

        // Only the old password is retyped; the new and confirm fields still hold Newpass123 from
        // the refused attempt.
        AccountHost.type(change, R.id.user_account_input, "Demo1234");
        AccountHost.click(change, R.id.submit_button);
        // The single button of the success dialog is tapped, and settle lets queued work run,
        // before anything is checked.
        InstrumentHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnSingle));
        AccountHost.settle();
        // The server's record and the AuthManager must both hold Newpass123, and the session must
        // be connected again, so the screen both stored the password and logged in with it.
        assertEquals("Newpass123", host.server.getAccount("demo").password);
        AuthManager auth = AppManager.getInstance(host.app).getAuthManager();
        assertEquals("Newpass123", auth.getPassword());
        assertTrue(auth.isLoggedInConnected());
        assertTrue(change.isFinishing());
    }
}
