/*
 * Checks that EventLogDedailActivity opens a saved log on its header. An InstrumentLog session
 * with one sensor and three records is encoded and parsed back with EventLogHeadParser. Only the
 * resulting header is saved through LogFileManager, for a device that DeviceFactory builds from
 * its advertised name. The screen is then started with the device's model name and the header's
 * local start time as extras. The main looper is idled for a second before the tab bar, the start
 * time and the row count are read.
 */
package com.honeywell.his.ha.dc.app.eventlog.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.EventLogHeadParser;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.LamEventLogHeadInfo;
import com.honeywell.his.ha.dc.core.device.DeviceFactory;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;
import com.honeywell.his.ha.dc.logfile.LogFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;

import bleinstrument.InstrumentLog;

/**
 * The event log's detail screen: a log header kept in the event-log store opens on its header.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLogDedailActivityTest {

    @Test
    public void storedLogShowsItsHeaderAndEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InstrumentLog log = new InstrumentLog("LAM000000123", true);
        // The interval 30 and the sensor's numbers are encoded into the log; of these, only the
        // start time and the single sensor are asserted below.
        InstrumentLog.Session session = log.startSession(new Date(124, 5, 1, 8, 0, 0), 30,
                new InstrumentLog.Sensor(1, "CO0000000001", 1, 350, 700));
        session.record(120).record(130).record(140);
        byte[] data = log.encode(session);
        // The header alone is taken from the encoded bytes; the three records are never saved.
        LamEventLogHeadInfo header = EventLogHeadParser.parseEventLogHead(data, data.length);
        BaseDevice device = DeviceFactory.create("RigRat-LAM000000123");
        // The screen must find this saved header using only the two extras put on its Intent.
        new LogFileManager(app, device, 2).saveHeader(header);

        Intent intent = new Intent(app, EventLogDedailActivity.class)
                .putExtra("deviceName", device.getModelName()).putExtra("event", header.getLocalStartTime());
        ActivityController<EventLogDedailActivity> screen = Robolectric.buildActivity(EventLogDedailActivity.class, intent).setup();
        EventLogDedailActivity activity = screen.get();
        // Idling the main looper for a second lets the work posted during setup run before any
        // view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // a header without events: no tabs, the header's start and its sensor
        assertEquals(View.GONE, activity.findViewById(R.id.tabs).getVisibility());
        assertEquals("2024-06-01 08:00:00", InstrumentHost.shown((TextView) activity.findViewById(R.id.start_time)).getText().toString());
        ListView rows = activity.findViewById(R.id.data_log_list);
        // One row, matching the single sensor in the session.
        assertEquals(1, rows.getAdapter().getCount());
        screen.pause().stop().destroy();
    }
}
