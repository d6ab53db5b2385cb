/*
 * Builds a data log in memory, encodes it to bytes and reads it back through the app's own header
 * and body parsers. The parsed log is saved with DataLogFileManager, and then EventDataActivity is
 * opened with an intent that names the device and the session's local start time. The first test
 * checks the header tab, the record table and its linked sideways scrolling, and the chart tab.
 * The second test first connects an instrument through InstrumentHost and checks that the screen's
 * device info takes its model and firmware from that connection. Both tests end the activity
 * through pause, stop and destroy.
 */
package com.honeywell.his.ha.dc.app.datalog.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.eventlog.view.microrae.MicroRaeAlarmView;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.b.b.d.datalog.DataLogFileManager;
import com.honeywell.his.ha.dc.core.device.DeviceFactory;
import com.honeywell.his.ha.dc.datalog.model.EventLogHeadInfo;
import com.honeywell.his.ha.dc.datalog.model.LamEventLog;
import com.honeywell.his.ha.dc.datalog.model.MicroRaeEventHeadParser;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;

import bleinstrument.InstrumentLog;

/**
 * One saved MicroRAE session opens on its header, its table of records and its chart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventDataActivityTest {

    @Test
    public void sessionShowsItsHeaderTableAndChart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InstrumentLog log = new InstrumentLog("M01A00000123", false);
        // The deprecated Date constructor counts years from 1900 and months from zero, which is
        // why the start_time text asserted below comes out as it does.
        InstrumentLog.Session session = log.startSession(new Date(124, 2, 5, 8, 0, 0), 60,
                new InstrumentLog.Sensor(384, "CO0000000001", 1, 350, 700), new InstrumentLog.Sensor(384, "CO0000000002", 1, 350, 700),
                new InstrumentLog.Sensor(384, "CO0000000003", 1, 350, 700), new InstrumentLog.Sensor(384, "CO0000000004", 1, 350, 700),
                new InstrumentLog.Sensor(384, "CO0000000005", 1, 350, 700));
        // the sensors read between their low (35.0) and high (70.0) alarms: the charts show the warning icon
        session.record(400, 400, 400, 400, 400).record(456, 456, 456, 456, 456).record(500, 500, 500, 500, 500);
        // The encoded bytes take the same path a downloaded log would. buildHeadInfo takes the
        // parsed body, so it must run after parseEventData.
        byte[] data = log.encode(session);
        EventLogHeadInfo header = MicroRaeEventHeadParser.parseEventHeader(data, data.length);
        LamEventLog body = LamEventLog.parseEventData(header, data);
        header.buildHeadInfo(body);
        BaseDevice device = DeviceFactory.create("MicroRAE-M01A00000123");
        // The log must be on storage before the activity is built, because the intent only carries
        // the device name and the start time that it is looked up by.
        new DataLogFileManager(app, device, 0).writeDataLog(header, body);

        Intent intent = new Intent(app, EventDataActivity.class)
                .putExtra("deviceName", device.getModelName()).putExtra("event", header.getLocalStartTime());
        ActivityController<EventDataActivity> screen = Robolectric.buildActivity(EventDataActivity.class, intent).setup();
        EventDataActivity activity = screen.get();
        // Polls at most 20 times, each time sleeping 50 ms and idling the main looper 100 ms,
        // until a summary exists. After that the test goes on even if the summary is still null,
        // and the assertions below decide.
        for (int i = 0; i < 20 && activity.getEventSummary() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        TabLayout tabs = activity.findViewById(R.id.event_data_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("2024-03-05 08:00:00", InstrumentHost.shown((TextView) activity.findViewById(R.id.start_time)).getText().toString());

        InstrumentHost.tap(tabs.getTabAt(1).view);
        // Three record calls were made above, so the count text ends in 3.
        assertTrue(InstrumentHost.shown((TextView) activity.findViewById(R.id.event_count_text)).getText().toString().endsWith(" 3"));
        // a row scrolled sideways takes the header and the other rows with it
        ListView rows = activity.findViewById(R.id.sensor_list);
        // Only row 0 is scrolled, so the header and row 2 reaching the same offset of 100 shows
        // that the scroll is passed on to the other views.
        rows.getChildAt(0).findViewById(R.id.layout_dialog_preview_scroll_view).scrollTo(100, 0);
        assertEquals(100, activity.findViewById(R.id.event_header_scroll).getScrollX());
        assertEquals(100, rows.getChildAt(2).findViewById(R.id.layout_dialog_preview_scroll_view).getScrollX());

        InstrumentHost.tap(tabs.getTabAt(2).view);
        InstrumentHost.run(500);
        ViewGroup charts = activity.findViewById(R.id.chart_item_layout_group);
        // One chart child is expected for each of the five sensors given to startSession.
        assertEquals(5, charts.getChildCount());
        assertTrue(InstrumentHost.shown(((ViewGroup) charts.getChildAt(0)).getChildAt(0)) instanceof MicroRaeAlarmView);
        // drawn as the phone draws the screen
        InstrumentHost.draw(activity.getWindow().getDecorView());
        screen.pause().stop().destroy();
    }

    /** A session of the paired instrument: its device takes the model and firmware of the pairing. */
    @Test
    public void sessionOfThePairedInstrumentTakesItsModelAndFirmware() throws Exception {
        // The try/finally closes the host even when an assertion fails, so the connection does not
        // outlive the test.
        InstrumentHost host = new InstrumentHost(false);
        try {
            host.connect();
            // The log uses the connected instrument's SERIAL, and the file is stored under a
            // device made from its NAME. The session therefore belongs to the paired instrument.
            InstrumentLog log = new InstrumentLog(InstrumentHost.SERIAL, false);
            InstrumentLog.Session session = log.startSession(new Date(124, 2, 5, 8, 0, 0), 60,
                    new InstrumentLog.Sensor(384, "CO0000000001", 1, 350, 700)).record(400);
            byte[] data = log.encode(session);
            EventLogHeadInfo header = MicroRaeEventHeadParser.parseEventHeader(data, data.length);
            LamEventLog body = LamEventLog.parseEventData(header, data);
            header.buildHeadInfo(body);
            new DataLogFileManager(host.app, DeviceFactory.create(InstrumentHost.NAME), 0).writeDataLog(header, body);

            Intent intent = new Intent(host.app, EventDataActivity.class)
                    .putExtra("deviceName", InstrumentHost.NAME).putExtra("event", header.getLocalStartTime());
            ActivityController<EventDataActivity> screen = Robolectric.buildActivity(EventDataActivity.class, intent).setup();
            // MODEL and FIRMWARE are InstrumentHost's connection values and not anything
            // DeviceFactory sets, so a match shows that the screen read them from the connection.
            assertEquals(InstrumentHost.MODEL, screen.get().getDeviceInfo().getModelNumber());
            assertEquals(InstrumentHost.FIRMWARE, screen.get().getDeviceInfo().getFirmwareVersion());
            screen.pause().stop().destroy();
        } finally {
            host.close();
        }
    }
}
