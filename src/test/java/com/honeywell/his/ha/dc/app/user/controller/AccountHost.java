/*
 * Shared by the account tests: the constructor clears the app's singletons, starts the management
 * server, saves its port as the app's connection and sends the app's AsyncTask work to a static
 * queue instead of running it. Screens are built with Robolectric and driven with type and click.
 * click and tap call settle, which idles the main looper and runs queued tasks on the test thread
 * by turns until both are empty, so that replies posted back by a task and any tasks they queue
 * are all processed. signIn puts these together into a login, and close stops the server.
 */
package com.honeywell.his.ha.dc.app.user.controller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.data.store.AppPreferences;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.data.store.UserPreferences;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.database.DatabaseHelper;
import com.honeywell.his.ha.dc.framework.webservice.LiveRequestExecutor;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceClient;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayDeque;
import java.util.Queue;

import managementsvc.ManagementServer;

/**
 * Test host for the account jobs: the management service stand-in on this machine, which the app
 * reaches through its saved host and port, and the screens driven as a user drives them. The
 * app's background tasks wait in a queue and run, on the test's thread, once the main thread is idle.
 */
public class AccountHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ManagementServer server;
    /**
     * Static, and reached by the executor override through background::add; each constructor
     * clears it, so tasks left by an earlier test never run.
     */
    private static final Queue<Runnable> background = new ArrayDeque<>();

    public AccountHost() throws Exception {
        // singletons outlive a test's application: each test starts without them
        InstrumentHost.forget(AppPreferences.class, CommunicationPreferences.class, UserPreferences.class,
                AppManager.class, WebServiceClient.class, LiveRequestExecutor.class, DatabaseHelper.class);
        server = ManagementServer.startDemo();
        // Saved only after the preferences singleton is forgotten, so the new instance is the one
        // that holds the server's port.
        CommunicationPreferences.getInstance(app).saveConnectionSettings("localhost", server.getPort(), "", 0, 0);
        background.clear();
        // Every AsyncTask the app starts is added to the queue instead of running; nothing in it
        // runs until settle.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    public <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app, screen));
    }

    public <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen that the given one started last. */
    public Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The next screen is built from the class named in the started intent, and the intent is
        // passed on so that its extras arrive; if nothing was started, this throws.
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) InstrumentHost.shown(screen.findViewById(id))).setText(text);
    }

    /** Taps the view and lets the app's replies run. */
    public static void click(Activity screen, int id) {
        InstrumentHost.tap(screen.findViewById(id));
        settle();
    }

    /** Runs the main thread and the background tasks until neither has work left. */
    public static void settle() {
        // Idling first lets the tap's posted work queue its tasks; after each task the looper is
        // idled again, because a task's result is posted back to the main thread and may queue
        // more tasks.
        shadowOf(Looper.getMainLooper()).idle();
        Runnable task;
        while ((task = background.poll()) != null) {
            task.run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A finger's tap at x, y inside the shown view, then the app's replies run. */
    public static void tap(View view, float x, float y) {
        InstrumentHost.tap(view, x, y);
        settle();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) InstrumentHost.shown(screen.findViewById(id))).getText().toString();
    }

    /** The text of the message dialog shown last. */
    public static String message() {
        // Reads R.id.message from the latest dialog; this throws if no dialog has been shown.
        return ((TextView) InstrumentHost.shown(ShadowDialog.getLatestDialog().findViewById(R.id.message))).getText().toString();
    }

    /** The way in: the login screen, at the saved host and port. */
    public UserLoginActivity signIn(String user, String password) {
        UserLoginActivity login = open(UserLoginActivity.class);
        type(login, R.id.login_username, user);
        type(login, R.id.login_password, password);
        // click settles, so the login request and its reply have been processed by the time this
        // returns.
        click(login, R.id.login_btn);
        return login;
    }

    public void close() {
        // Only the server is stopped; the executor override and the singletons are reset by the
        // next constructor.
        server.stop();
    }
}
