/*
 * Drives the forgot-password screen, reached from the login screen's link, with an unknown name
 * and then a known one. The known name must flag its server account for a password change. A
 * second press of the same button must close the screen.
 */
package com.honeywell.his.ha.dc.app.user.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {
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
    public void aKnownUserGetsANewPasswordAnUnknownOneIsRefused() throws Exception {
        UserLoginActivity login = host.open(UserLoginActivity.class);
        AccountHost.click(login, R.id.forget_password);
        // The forgot-password screen is the one the login link started, taken from the login
        // activity.
        Activity forgot = host.follow(login);

        AccountHost.type(forgot, R.id.accout_name_input, "nobody");
        AccountHost.click(forgot, R.id.fg_pwd_commit_btn);
        // An unknown name is refused with the common invalid-username text, and the screen stays
        // open for another try.
        assertEquals(host.app.getString(R.string.common_invalid_username), AccountHost.message());

        AccountHost.type(forgot, R.id.accout_name_input, "demo");
        AccountHost.click(forgot, R.id.fg_pwd_commit_btn);
        // Success shows as response_message coming into view, and the server account is then
        // flagged to change its password.
        InstrumentHost.shown(forgot.findViewById(R.id.response_message));
        assertTrue(host.server.getAccount("demo").mustChangePassword);
        // After success the same commit button closes the screen instead of sending again.
        AccountHost.click(forgot, R.id.fg_pwd_commit_btn);
        assertTrue(forgot.isFinishing());
    }
}
