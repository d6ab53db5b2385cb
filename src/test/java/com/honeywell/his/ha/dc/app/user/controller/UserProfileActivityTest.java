/*
 * Checks the profile screen. Opened without a sign-in, it finishes at once. Signed in, it shows
 * the account name, email, department and first role from the server. It still shows the account
 * after a re-read that returns the account with no roles.
 */
package com.honeywell.his.ha.dc.app.user.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.framework.app.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {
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
    public void theProfileShowsTheAccountAndRoleFromTheServiceAndClosesWhenLoggedOut() {
        // Nobody is signed in yet, so the profile closes itself as soon as it opens.
        assertTrue(host.open(UserProfileActivity.class).isFinishing());

        // The role shown is the first in the server account's list, so it is replaced before
        // sign-in to prove it is read from the service.
        host.server.getAccount("demo").roles.set(0, "Supervisor");
        host.signIn("demo", "Demo1234");
        UserProfileActivity profile = host.open(UserProfileActivity.class);
        assertEquals("demo", AccountHost.text(profile, R.id.accountId));
        assertEquals("demo@example.com", AccountHost.text(profile, R.id.accountEmail));
        assertEquals("Safety", AccountHost.text(profile, R.id.accountDepartment));
        assertEquals("Supervisor", AccountHost.text(profile, R.id.profile_role_text));
    }

    /** The signed-in account, read again once the service lists it without a role, still shows. */
    @Test
    public void anAccountReadWithoutARoleStillShows() {
        host.signIn("demo", "Demo1234");
        // The roles are cleared only after sign-in, so the session exists and just the re-read
        // sees an account without a role.
        host.server.getAccount("demo").roles.clear();
        AppManager.getInstance(host.app).getAuthManager().fetchUserAccount();
        // settle lets the fetch started by fetchUserAccount complete before the profile is opened.
        AccountHost.settle();
        assertEquals("demo", AccountHost.text(host.open(UserProfileActivity.class), R.id.accountId));
    }
}
