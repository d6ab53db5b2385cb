/*
 * Checks that the real-time readings screen shows an instrument's live gas readings and stops
 * updating them on request. The test builds an instrument with two gases, pairs it through
 * InstrumentHost's device list, and opens the screen with its "/realtime" intent. It then taps the
 * first nav bar action and polls until reading rows appear. It checks the rows' alias, unit and
 * value text, and lets simulated time pass until the first value changes. After the second action
 * it confirms that value holds while the same time passes again. The screen controller and the
 * host are fields so that close can tear them down after each test, screen first.
 */
package com.honeywell.his.ha.dc.app.measurement.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

import bleinstrument.GasInstrument;
import bleinstrument.LiveReadings;
import bleinstrument.RaccoonProtocol;

/** A BW Flex's real-time readings, the screen opened by the intent of its (hidden) menu entry. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeReadingActivityTest {

    /**
     * Set inside the test and closed in close; the null checks there cover a test that failed
     * before creating it.
     */
    private InstrumentHost host;
    private ActivityController<RealTimeReadingActivity> screen;

    /** The screen is destroyed (it stops the stream and its poller). */
    @After
    public void close() throws Exception {
        if (screen != null) screen.pause().stop().destroy();
        if (host != null) host.close();
    }

    /**
     * Returns the text of the view with the given id inside the row at index row, passed through
     * InstrumentHost.shown first; a missing row or a view that is not a TextView throws instead of
     * returning.
     */
    private static String cell(LinearLayout rows, int row, int id) {
        return ((TextView) InstrumentHost.shown(rows.getChildAt(row).findViewById(id))).getText().toString();
    }

    @Test
    public void raccoonReadingsArriveLive() throws Exception {
        LiveReadings live = new LiveReadings(new RaccoonProtocol("BW Flex", "B1234567", "1.00"), Arrays.asList(
                new LiveReadings.Gas(0x8001, 0, 0, 35, 200, false, 0, 60, 60000),
                new LiveReadings.Gas(0x8007, 40, 1, 19.5f, 23.5f, true, 20.9f, 20.9f, 0)));
        GasInstrument instrument = new GasInstrument("BW-Flex-B1234567", "00:1B:2C:3D:4E:60", "BW Flex", "1.00",
                "Contoso Safety Systems", new byte[]{0x19, 0x3A, 0x01, 0x0C}, live);
        host = new InstrumentHost(false, instrument);
        // Pairing happens before the screen is built, so the screen opens with the instrument
        // already chosen.
        host.pairFromDeviceList();

        screen = Robolectric.buildActivity(RealTimeReadingActivity.class,
                new Intent(host.app, RealTimeReadingActivity.class).setData(Uri.parse("/realtime"))).setup();
        InstrumentHost.tap(screen.get().findViewById(R.id.navBar_action0));
        LinearLayout rows = screen.get().findViewById(R.id.reading_container);
        // Runs at most 150 single passes and stops as soon as any row exists; if none ever
        // appears, the count assertion below fails with 0.
        for (int i = 0; i < 150 && rows.getChildCount() == 0; i++) {
            MeasurementActivityTest.pass(1);
        }
        assertEquals(2, rows.getChildCount());
        assertEquals("CO", cell(rows, 0, R.id.reading_alias));
        assertEquals("ppm", cell(rows, 0, R.id.reading_unit));
        assertEquals("O2", cell(rows, 1, R.id.reading_alias));
        assertEquals("20.9", cell(rows, 1, R.id.reading_value));
        // Kept to compare against the value read after the clock has moved.
        String first = cell(rows, 0, R.id.reading_value);

        // the stand-in's CO rises over the next seconds
        MeasurementActivityTest.pass(60);
        // Moving the simulated clock 15 seconds between the two rounds of passes lets time-based
        // updates fire.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        MeasurementActivityTest.pass(40);
        String risen = cell(rows, 0, R.id.reading_value);
        assertNotEquals(first, risen);

        // Stop ends the stream: the CO reading stays where it was
        InstrumentHost.tap(screen.get().findViewById(R.id.navBar_action1));
        MeasurementActivityTest.pass(40);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        MeasurementActivityTest.pass(40);
        // The same pass and clock steps as before the stop, so an unchanged value shows the row no
        // longer updates.
        assertEquals(risen, cell(rows, 0, R.id.reading_value));
    }
}
