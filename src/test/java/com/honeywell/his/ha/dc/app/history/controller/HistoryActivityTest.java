/*
 * Checks that HistoryActivity lists the instruments whose logs are saved. A data log is written
 * through DataLogFileManager for one device, and an empty EventLogData is saved through
 * LogFileManager for another; DeviceFactory builds both devices from their names. After setup, the
 * Capacitor Bridge is taken from the BridgeFragment in the container and sent a register-finish
 * command. The main looper is then driven past the five-second fallback. The list must hold two
 * items, and tapping the first must start an activity whose data is a history route for that
 * device.
 */
package com.honeywell.his.ha.dc.app.history.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeFragment;
import com.getcapacitor.JSObject;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.c.b.b.d.datalog.DataLogFileManager;
import com.honeywell.his.ha.dc.core.device.DeviceFactory;
import com.honeywell.his.ha.dc.datalog.model.EventLogHeadInfo;
import com.honeywell.his.ha.dc.datalog.model.LamEventLog;
import com.honeywell.his.ha.dc.datalog.model.MicroRaeEventHeadParser;
import com.honeywell.his.ha.dc.eventlog2.EventLogData;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;
import com.honeywell.his.ha.dc.logfile.LogFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Date;

import bleinstrument.InstrumentLog;

/**
 * The history lists the instruments whose data log or event log is saved on the phone, once
 * the web page has registered and given its own list (here none, after its five seconds).
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Test
    public void savedLogsAreListedByInstrument() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InstrumentLog log = new InstrumentLog("M01A00000123", false);
        InstrumentLog.Session session = log.startSession(new Date(124, 2, 5, 8, 0, 0), 60,
                new InstrumentLog.Sensor(384, "CO0000000001", 1, 350, 700));
        // A single record is enough for the data log to be written.
        session.record(123);
        byte[] data = log.encode(session);
        // The same bytes are parsed twice: once for the header, and once, with that header, for
        // the records that writeDataLog receives.
        EventLogHeadInfo header = MicroRaeEventHeadParser.parseEventHeader(data, data.length);
        new DataLogFileManager(app, DeviceFactory.create("MicroRAE-M01A00000123"), 0)
                .writeDataLog(header, LamEventLog.parseEventData(header, data));
        // The event log is saved empty, yet its device must still count as the second listed
        // instrument.
        new LogFileManager(app, DeviceFactory.create("RigRat-LAM000000123"), 2).saveEventLog(new EventLogData());

        ActivityController<HistoryActivity> screen = Robolectric.buildActivity(HistoryActivity.class).setup();
        HistoryActivity activity = screen.get();
        // The first idle lets the fragment and its bridge come up before the bridge is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Bridge bridge = ((BridgeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).getBridge();
        // callPluginMethod delivers the command as if the page had sent it.
        bridge.callPluginMethod("CMAPBridge", "sendCommand", new JSObject().put("cmd", "cmd_register_finish"));
        // the page gives no list of its own: after five seconds the saved files are read
        for (int i = 0; i < 40; i++) {
            // 40 rounds of 250 ms of looper time give ten seconds, twice the five-second wait, and
            // the short real sleeps let work off the main thread finish.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }

        RecyclerView list = activity.findViewById(R.id.rn_history_recycler_view);
        // Two items, one for each device saved above.
        assertEquals(2, list.getAdapter().getItemCount());
        // the data log's instrument, shown by its serial, opens the page's history of it
        assertEquals("M01A00000123", InstrumentHost.shown((TextView) list.getChildAt(0).findViewById(R.id.device_tag)).getText().toString());
        // The second item must also be shown, but only the first is tapped.
        InstrumentHost.shown(list.getChildAt(1));
        InstrumentHost.tap(list.getChildAt(0));
        // The route is the data string of the started Intent; it must begin with the history path,
        // name the data log's device and carry hasHistory 1.
        String route = shadowOf(app).getNextStartedActivity().getData().toString();
        assertTrue(route, route.startsWith("/history&state=") && route.contains("\"deviceName\":\"MicroRAE-M01A00000123\"")
                && route.contains("\"hasHistory\":1,"));
        screen.pause().stop().destroy();
    }
}
