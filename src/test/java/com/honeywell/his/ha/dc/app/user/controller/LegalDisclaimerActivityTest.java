/*
 * Checks the disclaimer screen that sign-in leads to when the account has no accepted disclaimer.
 * Accepting is refused while the server account is not activated. Once activated, accepting must
 * record the version on the server, leave a connected session and close the screen.
 */
package com.honeywell.his.ha.dc.app.user.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.framework.app.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import managementsvc.ManagementServer;

@RunWith(RobolectricTestRunner.class)
public class LegalDisclaimerActivityTest {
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
    public void acceptingTheDisclaimerAtSignInReachesTheServiceAndLogsIn() throws Exception {
        ManagementServer.Account demo = host.server.getAccount("demo");
        // Clearing the accepted version makes sign-in stop at the disclaimer, so following the
        // login activity yields the disclaimer screen.
        demo.acceptedDisclaimer = null;
        Activity legal = host.follow(host.signIn("demo", "Demo1234"));

        // refused while the account is not activated
        demo.activated = false;
        AccountHost.click(legal, R.id.accept_button);
        assertEquals(host.app.getString(R.string.error_account_not_activated), AccountHost.message());

        // The same screen is used again after reactivation; the accept button works without
        // reopening it.
        demo.activated = true;
        AccountHost.click(legal, R.id.accept_button);
        // Acceptance is stored on the server account as version 1.0.
        assertEquals("1.0", demo.acceptedDisclaimer);
        assertTrue(AppManager.getInstance(host.app).getAuthManager().isLoggedInConnected());
        assertTrue(legal.isFinishing());
    }
}
