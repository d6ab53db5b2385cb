/*
 * Each test connects a simulated instrument and opens one of the two bump pages. It reads the
 * events the page sent to the React side from the React context's recorded JS calls, then drives
 * the page through native methods or the back key and checks how the Android side answers.
 * lastEvent picks the newest event of a given name, so assertions see the state after the page's
 * latest update.
 */
package com.honeywell.his.ha.dc.app.cal_bump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReadableMap;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.cal_bump.bump.BumpActivity;
import com.honeywell.his.ha.dc.app.cal_bump.bump.NewBumpActivity;
import com.honeywell.his.ha.dc.framework.rn_module.RNManager;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * The bump pages, NewBumpActivity and BumpActivity (Kotlin), started by their intents, host
 * the React Native bump page (the React Native stand-in) for the connected instrument.
 */
@RunWith(RobolectricTestRunner.class)
public class BumpPagesJobTest {
    private InstrumentHost host;

    /**
     * RNManager and its static root view map are reset before every test, so the React instance is
     * rebuilt against this test's application.
     */
    @Before
    public void connect() throws Exception {
        // the React instance is a singleton made with the first test's application
        InstrumentHost.forget(RNManager.class);
        Field roots = RNManager.class.getDeclaredField("rootViews");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        host = new InstrumentHost(false);
        host.connect();
    }

    @After
    public void close() throws Exception {
        host.close();
    }

    @Test
    public void newBumpPageShowsTheDeviceAndFollowsThePagesRequests() {
        ActivityController<NewBumpActivity> controller = Robolectric.buildActivity(NewBumpActivity.class).setup();
        NewBumpActivity page = controller.get();
        ReactRootView root = (ReactRootView) ((FrameLayout) page.findViewById(R.id.container)).getChildAt(0);
        assertEquals("BumpTestPageName", root.getJSModuleName());
        ReactInstanceManager react = RNManager.getInstance().getReactInstanceManager();
        // The device state event must name the connected instrument's address and report it as
        // connected on the bump page.
        ReadableMap state = lastEvent(react, "DeviceStateChange");
        assertEquals(InstrumentHost.ADDRESS, state.getString("deviceID"));
        assertEquals("YES", state.getString("connectStatus"));
        assertEquals("DeviceBump", state.getString("currentPage"));

        // the page hides the bottom bar (its close), then takes the back key
        InstrumentHost.shown(page.findViewById(R.id.bump_bottom_bar));
        // The callback does nothing because only the bar's visibility is checked; run(100) then
        // lets the posted UI change take effect.
        react.callNativeMethod("RNBridge", "appNavigationShowOrHidden", false, (com.facebook.react.bridge.Callback) args -> { });
        InstrumentHost.run(100);
        assertEquals(View.GONE, page.findViewById(R.id.bump_bottom_bar).getVisibility());
        react.callNativeMethod("RNBridge", "enableAndroidBack", true);
        InstrumentHost.run(100);
        page.onBackPressed();
        // JS leaves it to the host: the first press only warns
        assertEquals("Press the back key again in 2 seconds to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        // Driving the controller through pause, stop and destroy tears the page down before the
        // next test resets the React singleton.
        controller.pause().stop().destroy();
    }

    @Test
    public void kotlinBumpPageTellsThePageWhichDeviceIsConnected() {
        ActivityController<BumpActivity> controller = Robolectric.buildActivity(BumpActivity.class).setup();
        BumpActivity page = controller.get();
        ReactRootView root = (ReactRootView) ((FrameLayout) page.findViewById(R.id.container)).getChildAt(0);
        assertEquals("BumpTestPageName", root.getJSModuleName());
        ReadableMap state = lastEvent(RNManager.getInstance().getReactInstanceManager(), "DeviceStateChange");
        assertEquals(InstrumentHost.ADDRESS, state.getString("deviceID"));
        assertTrue(state.getString("deviceName").length() > 0);
        // a back press the page does not take closes it
        page.onBackPressed();
        // This page never receives enableAndroidBack, so back finishes it at once.
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
    }

    /**
     * Walks the recorded JS calls from newest to oldest and returns the payload of the first emit
     * whose event name matches; each call is an array of method name, event name and payload. If
     * nothing matches, it fails with the number of calls scanned, e.g. "no DeviceStateChange event
     * in 0 JS calls".
     */
    private static ReadableMap lastEvent(ReactInstanceManager react, String name) {
        List<Object[]> calls = react.getCurrentReactContext().getJSCalls();
        for (int i = calls.size() - 1; i >= 0; i--) {
            Object[] call = calls.get(i);
            if ("emit".equals(call[0]) && name.equals(call[1])) {
                return (ReadableMap) call[2];
            }
        }
        throw new AssertionError("no " + name + " event in " + calls.size() + " JS calls");
    }
}
