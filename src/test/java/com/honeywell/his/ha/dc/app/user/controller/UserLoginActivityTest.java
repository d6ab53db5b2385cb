/*
 * Covers sign-in on the login screen against the server account "demo". It checks the tries-left
 * message, a kept session, logout from the side menu footer, and the hand-off to the
 * change-password screen. A second test walks each refusal the service can give, one server-side
 * flag at a time, and the two cases that lead to the disclaimer.
 */
package com.honeywell.his.ha.dc.app.user.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.auth.controller.AuthManager;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.view.residemenu.MenuEntry;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import managementsvc.ManagementServer;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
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
    public void logInKeepsTheSessionAWrongPasswordShowsTheTriesLeftAndLogOutEndsIt() {
        // The first wrong password leaves 4 tries, shown through str_left_try_counts_msg with 4 as
        // its argument.
        host.signIn("demo", "wrong");
        assertEquals(host.app.getString(R.string.str_left_try_counts_msg, 4), AccountHost.message());

        // signIn returns the login activity, which must finish once the session is connected.
        UserLoginActivity login = host.signIn("demo", "Demo1234");
        AuthManager auth = AppManager.getInstance(host.app).getAuthManager();
        assertTrue(auth.isLoggedInConnected());
        assertEquals("demo", auth.getUserAccount().getAccountName());
        assertTrue(login.isFinishing());

        // the side menu's footer logs out
        Activity about = host.open(MenuEntry.ABOUT.getActivityClass());
        // Tapping touchLayout on the About screen makes the footer's refreshButton the logout
        // button, which is checked by its text before it is clicked.
        InstrumentHost.tap(about.findViewById(R.id.touchLayout));
        assertEquals(host.app.getString(R.string.logout), AccountHost.text(about, R.id.refreshButton));
        AccountHost.click(about, R.id.refreshButton);
        assertFalse(auth.isLoggedInConnected());

        // a password the service wants changed leads to the change-password screen
        host.server.getAccount("demo").mustChangePassword = true;
        // With the flag set, a correct sign-in starts ChangePasswordActivity with sourcePage 1;
        // the 0 default makes a missing extra fail the check.
        Intent next = shadowOf(host.signIn("demo", "Demo1234")).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("sourcePage", 0));
    }

    @Test
    public void eachRefusedSignInShowsItsTextOrLeadsToTheDisclaimer() {
        ManagementServer.Account demo = host.server.getAccount("demo");
        // Each case changes one field on the server account and restores it before the next. The
        // unknown and locked cases show the service's own English text, not a string resource.
        host.signIn("nobody", "Demo1234");
        assertEquals("Unknown user account.", AccountHost.message());
        demo.passwordExpired = true;
        host.signIn("demo", "Demo1234");
        assertEquals(host.app.getString(R.string.login_password_expired), AccountHost.message());
        demo.passwordExpired = false;
        demo.activated = false;
        host.signIn("demo", "Demo1234");
        assertEquals(host.app.getString(R.string.login_account_not_activated), AccountHost.message());
        demo.activated = true;
        demo.roles.clear();
        host.signIn("demo", "Demo1234");
        assertEquals(host.app.getString(R.string.login_no_permission), AccountHost.message());
        // Setting failedTries to PASSWORD_TRIES locks the account even though the password is
        // right.
        demo.failedTries = ManagementServer.PASSWORD_TRIES;
        host.signIn("demo", "Demo1234");
        assertEquals("The account is locked.", AccountHost.message());

        // With the account restored and a role given back, both a disclaimer never accepted (null)
        // and an older accepted version (0.9) must lead to LegalDisclaimerActivity.
        demo.failedTries = 0;
        demo.roles.add("Inspector");
        for (String accepted : new String[]{null, "0.9"}) {
            demo.acceptedDisclaimer = accepted;
            Intent next = shadowOf(host.signIn("demo", "Demo1234")).getNextStartedActivity();
            assertEquals(LegalDisclaimerActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
