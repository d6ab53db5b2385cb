/*
 * Runs the cloud flows the page starts through CMAPBridge against a fresh CloudStandIn per test.
 * The flows covered are an expired document token, a wrong password heard by an EventBus
 * subscriber, and a full login seen through the About screen's side menu. After a login the test
 * uploads a data log and asks for permissions. Each test waits on results with CloudHost.waitFor;
 * tearDown stops the cloud and drops the singletons the signed-in session leaves behind.
 */
package com.honeywell.his.ha.dc.app.rtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.honeywell.cmap.CMAPBridge;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.user.controller.RTMLegalDisclaimerActivity;
import com.honeywell.his.ha.dc.data.store.AppPreferences;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.database.DatabaseHelper;
import com.honeywell.his.ha.dc.framework.view.residemenu.MenuEntry;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import rtmcloud.CloudStandIn;

/**
 * Cloud login from the page's login command, the cloud's documents accepted, MQTT signed in
 * and the side menu showing the user, a data-log upload acknowledged and a permission check answered.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudLinkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        // No firmware product ids are given, so the cloud starts with none.
        cloud = CloudHost.start(app);
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
        // the session signed in here (its state, its stored user) ends with the test
        InstrumentHost.forget(AppManager.class, AppPreferences.class, DatabaseHelper.class);
    }

    @Test
    public void documentsWhoseTokenExpiredEndInTheExpiryNotice() throws Exception {
        // A lifetime of -1 ms means each document token has already expired when the app fetches
        // it.
        cloud.documentTokenMillis = -1;
        JSObject credentials = new JSObject();
        credentials.put("currentAccount", "demo");
        credentials.put("currentPassword", "Demo1234");
        CloudHost.send("cmd_user_login_click", credentials);
        CloudHost.waitFor("the legal pages", () -> shadowOf(app).peekNextStartedActivity() != null);
        // Setup alone is enough: with expired tokens the screen shows the expiry alert instead of
        // the pages, so nothing is tapped.
        Robolectric.buildActivity(RTMLegalDisclaimerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message);
        assertEquals(app.getString(R.string.str_legal_disclaimer_expired), InstrumentHost.shown(message).getText().toString());
        // The alert path must not record any acceptance on the cloud.
        assertTrue(cloud.account("demo").accepted.isEmpty());
    }

    /** The page's side: the login statuses it hears. */
    public static class LoginStatuses {
        /**
         * Statuses are kept in arrival order, so index 0 is the first answer to the login.
         */
        final List<Integer> heard = new ArrayList<>();

        @Subscribe
        public void onNotice(CMAPBridge.CMAPResponse response) {
            // Responses with no result or with any other cmd are ignored, so only login status
            // callbacks are counted.
            if (response.result != null && "cmd_user_loginStatusCallBack".equals(response.result.getString("cmd"))) {
                heard.add(response.result.getInteger("loginStatus"));
            }
        }
    }

    /** A wrong password: the page hears that the login failed. */
    @Test
    public void aWrongPasswordIsReportedToThePage() throws Exception {
        LoginStatuses page = new LoginStatuses();
        EventBus.getDefault().register(page);
        try {
            EventBus.getDefault().post(new CMAPBridge.CMAPOnLoad(true)); // the page listens
            JSObject credentials = new JSObject();
            credentials.put("currentAccount", "demo");
            credentials.put("currentPassword", "Wrong1234");
            CloudHost.send("cmd_user_login_click", credentials);
            CloudHost.waitFor("the login status", () -> !page.heard.isEmpty());
            // Status 0 is the value the page gets for the rejected password.
            assertEquals(Integer.valueOf(0), page.heard.get(0));
        } finally {
            // Unregistering in finally keeps the default EventBus from holding this subscriber
            // into later tests, even when an assertion fails.
            EventBus.getDefault().unregister(page);
        }
    }

    @Test
    public void loginUploadAndPermissionCheck() throws Exception {
        // The About screen is opened and its side menu brought up before login, so the same footer
        // can be read before and after.
        Activity about = Robolectric.buildActivity(MenuEntry.ABOUT.getActivityClass()).setup().get();
        InstrumentHost.tap(about.findViewById(R.id.touchLayout));
        TextView footer = about.findViewById(R.id.refreshButton);
        assertEquals(app.getString(R.string.login), InstrumentHost.shown(footer).getText().toString());
        // Clearing the queue means login's wait for a started activity sees only the legal pages.
        shadowOf(app).clearNextStartedActivities(); // the screen's permission request

        CloudHost.login(app, cloud);
        // Two acceptances match the loop in CloudHost.login, which taps once per cloud document.
        assertEquals(2, cloud.account("demo").accepted.size());
        // The auth manager's state must read 6 once the login has finished.
        assertEquals(6, AppManager.getInstance(app).getAuthManager().getLoginState());
        // the open side menu hears of the login: the user's name, and "Logout" in place of "Login"
        assertEquals(app.getString(R.string.logout), InstrumentHost.shown(footer).getText().toString());
        assertEquals("demo", InstrumentHost.shown((TextView) about.findViewById(R.id.name)).getText().toString());

        File log = new File(app.getFilesDir(), "datalog.csv");
        // A three-line CSV is written, and its path goes to the app as "response" with type
        // "DataLog".
        Files.write(log.toPath(), "time,CO\n1,0\n2,35\n".getBytes(StandardCharsets.UTF_8));
        PluginCall upload = CloudHost.send("cmd_device_sendDataLogList", new JSObject().put("response", log.getPath()).put("type", "DataLog"));
        CloudHost.waitFor("the upload's answer", () -> !upload.getResults().isEmpty());
        assertTrue(upload.getResults().get(0).getBool("result"));
        // The cloud must receive the file byte for byte.
        assertEquals("time,CO\n1,0\n2,35\n", new String(cloud.uploads.get(0).content, StandardCharsets.UTF_8));
        // The app removes the local file once the upload has been acknowledged.
        assertFalse(log.exists());

        // no instrument is selected, so the cloud allows none: "5"
        PluginCall check = CloudHost.send("cmd_device_check_permissions", new JSObject());
        CloudHost.waitFor("the permission answer", () -> !check.getResults().isEmpty());
        assertEquals("5", check.getResults().get(0).getString("result"));
    }
}
