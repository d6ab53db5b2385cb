/*
 * Opens the web page container from a paired instrument's device list and checks that each page
 * gets only its own route and initial data. The test taps side menu entries through tapEntry.
 * follow then starts the activity the screen asked for, either building a new MainBridgeActivity
 * or handing the intent to the one already shown. load registers the page's listeners on the
 * CMAPBridge plugin and returns the route and initial-data calls. The assertions count the results
 * that gather on those calls. The test assigns host itself and close dereferences it, so it must
 * be set before anything in the test can throw.
 */
package com.honeywell.his.ha.dc.app.setup.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeFragment;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.framework.view.residemenu.MenuEntry;
import com.honeywell.his.ha.dc.framework.view.residemenu.ResideMenuItem;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import bleinstrument.GasInstrument;
import bleinstrument.RaccoonProtocol;

/**
 * Each web page that the side menu opens gets its route and its initial data, and no other
 * page does.
 */
@RunWith(RobolectricTestRunner.class)
public class MainBridgeActivityTest {
    private InstrumentHost host;

    @After
    public void close() throws Exception {
        host.close();
    }

    /**
     * Reaches the Capacitor bridge through the BridgeFragment held in R.id.container; the casts
     * fail if the screen is not a FragmentActivity or holds another fragment there.
     */
    private static Bridge bridge(Activity screen) {
        return ((BridgeFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.container)).getBridge();
    }

    private static PluginCall listen(Activity screen, String event) {
        // Registers a listener the way the page's script would; the returned call is what the test
        // later reads results from, so it must be kept for as long as results are expected.
        return bridge(screen).callPluginMethod("CMAPBridge", "addListener", new JSObject().put("eventName", event));
    }

    /** A user's tap on the side menu's entry. */
    private static void tapEntry(Activity screen, MenuEntry entry) {
        List<View> items = new ArrayList<>();
        // Searches the whole window, so the entry is found only if its menu has been built; get(0)
        // throws when no item matches, and only the first match in tree order is tapped.
        collect(screen.getWindow().getDecorView(), entry, items);
        InstrumentHost.tap(items.get(0));
    }

    private static void collect(View view, MenuEntry entry, List<View> found) {
        // A matching item is not searched further; any other ViewGroup is walked depth first,
        // child by child.
        if (view instanceof ResideMenuItem && ((ResideMenuItem) view).getMenu() == entry) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), entry, found);
            }
        }
    }

    /** A page loads: it listens for its route and its data, then for the app's requests. */
    private static PluginCall[] load(Activity screen) {
        // The route and data listeners come first and the request listener last, matching a page's
        // load; run(100) then lets the app's replies reach the calls before they are read.
        PluginCall[] calls = {listen(screen, "sbc_router"), listen(screen, "sbc_initial_data")};
        listen(screen, "sbc_native_request");
        InstrumentHost.run(100);
        return calls;
    }

    /**
     * The phone's part, which Robolectric leaves out: the activity a screen starts comes up over
     * it, or, when the manifest keeps a single one, the one on top gets the intent.
     */
    @SuppressWarnings("unchecked")
    private ActivityController<MainBridgeActivity> follow(ActivityController<? extends Activity> from) throws Exception {
        // Reads the intent the screen started and looks up the target's declared launchMode in the
        // installed package.
        Intent next = shadowOf(from.get()).getNextStartedActivity();
        int mode = host.app.getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode;
        // Only an existing MainBridgeActivity with a non-standard mode gets the intent through
        // newIntent, and the same controller is returned, so callers can tell reuse by comparing
        // with ==.
        if (from.get() instanceof MainBridgeActivity && mode != ActivityInfo.LAUNCH_MULTIPLE) {
            from.newIntent(next);
            InstrumentHost.run(500);
            return (ActivityController<MainBridgeActivity>) from;
        }
        // Otherwise a fresh MainBridgeActivity is built from the intent, whatever class it names;
        // 500 ms lets the page settle in both cases.
        ActivityController<MainBridgeActivity> to = Robolectric.buildActivity(MainBridgeActivity.class, next).setup();
        InstrumentHost.run(500);
        return to;
    }

    @Test
    public void eachPageTheSideMenuOpensGetsItsRoute() throws Exception {
        host = new InstrumentHost(false, new GasInstrument("BW-Icon-B1234567", "00:1B:2C:3D:4E:63", "BW Icon", "1.00",
                "Contoso Safety Systems", new byte[]{0x19, 0x3A, 0x01, 0x0C}, new RaccoonProtocol("BW Icon", "B1234567", "1.00")));
        ActivityController<?> deviceList = host.pairFromDeviceList();
        // the device list's own page has loaded
        listen(deviceList.get(), "sbc_native_request");

        // The tap and the wait come before the entry lookup so that the menu item can be found and
        // tapped.
        InstrumentHost.tap(deviceList.get().findViewById(R.id.touchLayout));
        InstrumentHost.run(500);
        tapEntry(deviceList.get(), MenuEntry.DATALOG_H5);
        ActivityController<MainBridgeActivity> page = follow(deviceList);
        InstrumentHost.shown(page.get().findViewById(R.id.container));
        PluginCall[] first = load(page.get());
        PluginCall routes = first[0];
        // Exactly one route, /datalog, and one batch of initial data reach the first page.
        assertEquals(1, routes.getResults().size());
        assertEquals("/datalog", routes.getResults().get(0).getString("url"));
        assertEquals(1, first[1].getResults().size());

        // the page's menu button, then its side menu's "Event Log"
        bridge(page.get()).callPluginMethod("CMAPBridge", "sendCommand", new JSObject().put("cmd", "cmd_menu_toggle"));
        InstrumentHost.run(500);
        tapEntry(page.get(), MenuEntry.EVENT_LOG_H5);
        ActivityController<MainBridgeActivity> shown = follow(page);
        // A reused page keeps collecting on its first calls, so /eventlog is the latest route and
        // the data has come twice; a new page loads fresh listeners that each hold one result.
        PluginCall[] seen = shown == page ? first : load(shown.get());
        List<JSObject> seenRoutes = seen[0].getResults();
        assertEquals("/eventlog", seenRoutes.get(seenRoutes.size() - 1).getString("url"));
        assertEquals(shown == page ? 2 : 1, seen[1].getResults().size());
        // the earlier page got no other route, unless it is the page shown
        assertEquals(shown == page ? 2 : 1, routes.getResults().size());
        shown.pause().stop().destroy();
    }
}
