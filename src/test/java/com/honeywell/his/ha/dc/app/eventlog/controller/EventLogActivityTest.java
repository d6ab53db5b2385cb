/*
 * Checks refresh and CSV export in EventLogActivity for an instrument speaking RaeProtocol. An
 * InstrumentLog with two events is handed to the protocol through serveEventLog for the DC_MODE
 * and EVENT_LOG commands, and the host connects. A password, mounted storage and storage
 * permissions are set before the screen starts. Tapping the action tagged with the reset drawable
 * fills the list. Tapping the one tagged with the download drawable must start an
 * ACTION_SEND_MULTIPLE intent whose first stream names a CSV in the app's external files
 * directory.
 */
package com.honeywell.his.ha.dc.app.eventlog.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;

import bleinstrument.GasInstrument;
import bleinstrument.InstrumentLog;
import bleinstrument.RaeProtocol;

/**
 * On a LAM stand-in: a refresh reads the instrument's event log into the list, newest first,
 * and the export shares it as a CSV.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLogActivityTest {
    private InstrumentHost host;

    @After
    public void close() throws Exception {
        host.close();
        // This runs after every test as well as before the screen starts, so share paths resolved
        // by one test do not carry into the next.
        InstrumentHost.forgetSharePaths();
    }

    @Test
    public void refreshedEventLogIsListedExportedAndShared() throws Exception {
        RaeProtocol protocol = new RaeProtocol();
        // a LAM that does not encrypt its link
        protocol.on(DeviceCommand.CS_GET_SEC_FLAG, data -> new byte[]{0x00});
        // The serial given here matches the one in the advertised name below.
        InstrumentLog log = new InstrumentLog("LAM000000123", true);
        // The two events differ in their second argument (0x01, then 0x02); the later one, 0x02,
        // is expected at list position 1.
        log.logEvent(new Date(124, 2, 5, 7, 30, 15), 0x01, 0x10, (byte) 1);
        log.logEvent(new Date(124, 2, 5, 18, 0, 0), 0x02, 0x10, (byte) 0);
        log.serveEventLog(protocol, DeviceCommand.DC_MODE, DeviceCommand.EVENT_LOG);
        host = new InstrumentHost(false, new GasInstrument("RigRat-LAM000000123", "00:1B:2C:3D:4E:60",
                "LAM", "1.12", "Contoso Safety Systems", new byte[]{0x19, 0x3A, 0x01, 0x0C}, protocol));
        host.connect();
        // the user has entered the password a LAM asks for; the phone's storage is mounted and granted
        DeviceManager.getInstance(host.app).setPassword("1234");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        InstrumentHost.forgetSharePaths();
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        ActivityController<EventLogActivity> screen = Robolectric.buildActivity(EventLogActivity.class).setup();
        EventLogActivity activity = screen.get();
        // The permission callback is invoked by hand with request code 2, because granting on the
        // shadow does not call the activity's callback.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        View actions = activity.findViewById(R.id.actionLayout);
        // Action buttons are found by the drawable id set as their tag, so changing an icon
        // changes what these lookups find.
        InstrumentHost.tap(actions.findViewWithTag(R.drawable.reset));
        final ListView list = activity.findViewById(R.id.eventListView);
        // waitFor keeps checking until the adapter exists and holds three rows: a header and the
        // two events.
        InstrumentHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // a header row, then the newest event first
        assertEquals(3, list.getAdapter().getCount());
        // getItem(1) is the first event row, and its SID 0x02 belongs to the later event, which
        // shows the newest-first order.
        assertEquals((byte) 0x02, ((com.honeywell.his.ha.dc.eventlog2.EventRecord) list.getAdapter().getItem(1)).getSID());
        InstrumentHost.run(500);
        // Half a second of run lets the rows be laid out before child 1's name is read.
        assertEquals("Power Down", InstrumentHost.shown((TextView) list.getChildAt(1).findViewById(R.id.eventName)).getText().toString());

        InstrumentHost.tap(actions.findViewWithTag(R.drawable.download));
        final Intent[] share = new Intent[1];
        // Each check takes the next started activity off the app's queue and keeps the first one
        // whose action is ACTION_SEND_MULTIPLE; other started intents are discarded.
        InstrumentHost.waitFor(() -> {
            Intent started = shadowOf(host.app).getNextStartedActivity();
            if (started != null && Intent.ACTION_SEND_MULTIPLE.equals(started.getAction())) {
                share[0] = started;
            }
            return share[0] != null;
        });
        ArrayList<Uri> files = share[0].getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Only the last path segment of the shared URI is used, and the file is looked up under
        // the DeviceConfigurator folder of the external files directory.
        File csv = new File(host.app.getExternalFilesDir(null), "DeviceConfigurator/" + files.get(0).getLastPathSegment());
        String text = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
        // Both event names must appear in the CSV, and the whole text is the failure message.
        assertTrue(text, text.contains("Power Up") && text.contains("Power Down"));
        // the screen leaves (ActivityTracker keeps the open ones for later tests)
        screen.pause().stop().destroy();
    }
}
