/*
 * Test helper with no instances that links the app's cloud code to a CloudStandIn under
 * Robolectric. start first resets the app's singletons for the current Application, then starts
 * the cloud. It registers a real MqttService binder for the service's bind intent and writes the
 * cloud's gateway into the RTM URL preference. send pushes page commands through CMAPBridge and
 * returns the PluginCall, so callers can read its results. login chains send, the legal-document
 * activity and waitFor. waitFor is the only clock here: it idles the main looper until a condition
 * holds or a wall-clock deadline passes.
 */
package com.honeywell.his.ha.dc.app.rtm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Button;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.honeywell.cmap.CMAPBridge;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.user.controller.RTMLegalDisclaimerActivity;

import com.honeywell.his.ha.dc.data.store.AppPreferences;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.framework.app.AppHolder;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceClient;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import rtmcloud.CloudStandIn;

/**
 * The phone's side of the cloud link under Robolectric: Paho's MQTT service binds as it does on a
 * phone, and the app's RTM URL setting points at the cloud stand-in.
 */
public final class CloudHost {

    private CloudHost() {
    }

    /**
     * The product ids go straight to startDemo.
     */
    public static CloudStandIn start(Application app, int... firmwareProductIds) throws Exception {
        // This must run first, so the RTM URL below lands in the preferences of this test's
        // Application.
        startAnew(app);
        CloudStandIn cloud = CloudStandIn.startDemo(firmwareProductIds);
        Intent bind = new Intent();
        bind.setClassName(app, MqttService.class.getName());
        MqttService service = Robolectric.setupService(MqttService.class);
        // The bind intent names only the class, so a bindService call by the app with the same
        // intent gets this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MqttService.class), service.onBind(bind));
        // The URL is written after the cloud starts because gatewayUrl comes from the running
        // cloud.
        CommunicationPreferences.getInstance(app).setRtmUrl(cloud.gatewayUrl());
        return cloud;
    }

    /**
     * The app's process-wide singletons keep the first Application they were given; Robolectric
     * makes a new one for each test, so they start anew with it.
     */
    static void startAnew(Application app) throws Exception {
        // Cached instances are dropped after init so the next getInstance builds against app.
        // MQTTMessage's static mCommunicateConfig is then pointed at the fresh preferences;
        // otherwise it would keep the object made for an earlier test.
        AppHolder.INSTANCE.init(app);
        InstrumentHost.forget(CommunicationPreferences.class, AppPreferences.class, WebServiceClient.class, AppManager.class);
        InstrumentHost.set(MQTTMessage.class, "mCommunicateConfig", CommunicationPreferences.getInstance(app));
    }

    /** The page's sendCommand({cmd, data}): CMAPBridge posts it, CMAPConnector hands it to its handler. */
    public static PluginCall send(String cmd, JSObject data) {
        // cmd and data are wrapped under the method name "sendCommand" as the bridge expects; the
        // call is returned so tests can wait on getResults.
        PluginCall call = new PluginCall("sendCommand", new JSObject().put("cmd", cmd).put("data", data));
        new CMAPBridge().sendCommand(call);
        return call;
    }

    /**
     * The way in: the page's login command for "demo", the cloud's legal pages shown and each
     * accepted, until the MQTT session is signed in.
     */
    public static void login(Application app, CloudStandIn cloud) throws InterruptedException {
        JSObject credentials = new JSObject();
        credentials.put("currentAccount", "demo");
        credentials.put("currentPassword", "Demo1234");
        send("cmd_user_login_click", credentials);
        // peek leaves the intent queued so the next line can take it.
        waitFor("the legal pages", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent pages = shadowOf(app).getNextStartedActivity();
        RTMLegalDisclaimerActivity activity = Robolectric.buildActivity(RTMLegalDisclaimerActivity.class, pages).setup().get();
        Button accept = activity.findViewById(R.id.btnAccept);
        // One accept per document: with two documents, the waits expect accepted sizes 1 and then
        // 2. page is copied into accepted because the lambda needs an effectively final value.
        for (int page = 1; page <= cloud.documents.size(); page++) {
            int accepted = page;
            InstrumentHost.tap(accept);
            // The dialog is captured just after the tap; the wait also needs it closed, so the
            // next tap does not land while the previous acceptance is still running.
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor("page " + page + " accepted", () -> cloud.account("demo").accepted.size() == accepted && !progress.isShowing());
        }
        waitFor("the MQTT session", () -> cloud.isSignedIn("demo"));
    }

    /** Runs the main looper until done holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // The deadline is 20000 ms of wall time. The condition is checked before each idle, so one
        // that already holds returns at once, and the 20 ms sleep gives background threads time to
        // post.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
