/*
 * Runs the app settings screen for two stored values, the auto-purge period and auto refresh. Each
 * value is changed in its own child screen, which follow picks up from the started-activity queue.
 * The test taps a seekbar at set fractions of its width and saves through touchLayout. The list
 * screen's controller is then paused and resumed so it reads the stored values again; the second
 * test checks that picking 7 and then 31 days leaves 31 days saved. AccountHost is created before
 * and closed after each test.
 */
package com.honeywell.his.ha.dc.app.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.user.controller.AccountHost;
import com.honeywell.his.ha.dc.framework.view.residemenu.MenuEntry;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppSettingActivityTest {
    /**
     * A new AccountHost is made in open and closed in close, so each test starts from its own app
     * state.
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
    public void autoPurgeDaysAndAutoRefreshAreSavedAndReadBack() throws Exception {
        // The controller is kept so the test can pause and resume the same screen later.
        ActivityController<? extends Activity> list = Robolectric.buildActivity(MenuEntry.APP_SETTING.getActivityClass()).setup();
        Activity settings = list.get();
        // With nothing saved yet the period reads 31 days.
        assertEquals("31 Days", AccountHost.text(settings, R.id.purge_value_tv));

        AccountHost.click(settings, R.id.purge_ll);
        Activity purge = host.follow(settings);
        // The tap's x offset is 2.5/6 of the bar's width; for a 600 px bar that is 250 px, with y
        // at 1.
        View bar = purge.findViewById(R.id.purge_seekbar);
        // the second of the four marks: 7 days
        AccountHost.tap(bar, bar.getWidth() * 2.5f / 6, 1);
        // Tapping touchLayout saves the choice and finishes the child screen, which the next
        // assertion checks.
        InstrumentHost.tap(purge.findViewById(R.id.touchLayout));
        assertTrue(purge.isFinishing());

        AccountHost.click(settings, R.id.refresh_ll);
        Activity refresh = host.follow(settings);
        // A single toggle must read back as refresh on, so the stored state before this tap was
        // off.
        AccountHost.click(refresh, R.id.auto_refresh_switch);
        InstrumentHost.tap(refresh.findViewById(R.id.touchLayout));
        assertTrue(refresh.isFinishing());

        // Pause and resume make the list screen read the stored values again; without it the
        // labels would keep what was read at setup.
        list.pause().resume();
        assertEquals("7 Days", AccountHost.text(settings, R.id.purge_value_tv));
        assertEquals(host.app.getString(R.string.refresh_on), AccountHost.text(settings, R.id.refresh_value_tv));
    }

    /** A period picked and then taken back for the stored one leaves the stored one saved. */
    @Test
    public void aPurgePeriodTakenBackIsNotSaved() throws Exception {
        ActivityController<? extends Activity> list = Robolectric.buildActivity(MenuEntry.APP_SETTING.getActivityClass()).setup();
        Activity settings = list.get();
        AccountHost.click(settings, R.id.purge_ll);
        Activity purge = host.follow(settings);
        View bar = purge.findViewById(R.id.purge_seekbar);
        // 7 days, then the last of the four marks: 31 days, as stored
        AccountHost.tap(bar, bar.getWidth() * 2.5f / 6, 1);
        // 5.5/6 of the width is 550 px on a 600 px bar, on the last mark and back to the stored 31
        // days.
        AccountHost.tap(bar, bar.getWidth() * 5.5f / 6, 1);
        InstrumentHost.tap(purge.findViewById(R.id.touchLayout));

        list.pause().resume();
        // The label still shows the originally stored period.
        assertEquals("31 Days", AccountHost.text(settings, R.id.purge_value_tv));
    }
}
