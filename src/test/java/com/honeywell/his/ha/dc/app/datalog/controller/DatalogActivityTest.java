/*
 * Builds an instrument log with two sessions, serves it over RaeProtocol and connects. It then
 * walks DatalogActivity through listing, filtering by day, download, a CSV share and a cloud
 * upload that first requires a login. Steps whose work runs off the main thread wait on a
 * condition rather than a fixed time.
 */
package com.honeywell.his.ha.dc.app.datalog.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.user.controller.UserLoginActivity;
import com.honeywell.his.ha.dc.c.c.datalog.LogFileInfo;
import com.honeywell.his.ha.dc.device.data.factory.DeviceDataSource;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import bleinstrument.GasInstrument;
import bleinstrument.InstrumentLog;
import bleinstrument.RaeProtocol;
import managementsvc.ManagementServer;

/**
 * On a MicroRAE stand-in: the session headers come in, a picked day shows its session, the
 * download saves its records, the export shares a CSV of them and the upload reaches the
 * management service.
 */
@RunWith(RobolectricTestRunner.class)
public class DatalogActivityTest {
    private InstrumentHost host;

    @After
    public void close() throws Exception {
        host.close();
        InstrumentHost.forgetSharePaths();
    }

    @Test
    public void pickedDayIsDownloadedExportedSharedAndUploaded() throws Exception {
        RaeProtocol protocol = new RaeProtocol();
        InstrumentLog log = new InstrumentLog("M05C007788", false);
        InstrumentLog.Sensor co = new InstrumentLog.Sensor(384, "CO0000000001", 1, 350, 700);
        // The deprecated Date constructor counts years from 1900 and months from 0, so (124, 2, 4,
        // 9, 0, 0) is 2024-03-04 09:00:00: the first session, with records 10 and 20.
        log.startSession(new Date(124, 2, 4, 9, 0, 0), 60, co).record(10).record(20);
        // This session starts at 2024-03-05 23:59:00; it is the one the day filter below must find
        // under March 5.
        log.startSession(new Date(124, 2, 5, 23, 59, 0), 60, co).record(123).record(456);
        // The log answers the datalog command codes on the protocol before the instrument is built
        // with it.
        log.serveDatalog(protocol, CommandCode.DC_MODE, CommandCode.HEAD_NUM, CommandCode.EVENT_HEAD, CommandCode.EVENT);
        host = new InstrumentHost(false, new GasInstrument("MicroRAE-M01A00000123", "00:1B:2C:3D:4E:5F",
                "PGM-2600", "1.12", "Contoso Safety Systems", new byte[]{0x19, 0x3A, 0x01, 0x0C}, protocol));
        host.connect();

        ActivityController<DatalogActivity> controller = Robolectric.buildActivity(DatalogActivity.class).setup();
        final DatalogActivity activity = controller.get();
        // the phone: shared storage mounted, and the user grants the storage permission the app asks for
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        InstrumentHost.forgetSharePaths();
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is recorded on the application first, and then the permission result goes to
        // the activity directly, as the dialog's answer would.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        View actions = activity.findViewById(R.id.actionLayout);
        // The refresh action is found by the tag holding its icon resource, not by an id.
        InstrumentHost.tap(actions.findViewWithTag(R.mipmap.refresh));
        final ListView list = activity.findViewById(R.id.datalog_list);
        // waitFor polls until both session headers have reached the list.
        InstrumentHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());

        // the calendar opens on this month
        InstrumentHost.tap(activity.findViewById(R.id.datalog_filter_icon));
        // The expected title is built from today's date, so the check holds in whatever month the
        // test runs.
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(new Date()),
                InstrumentHost.shown((TextView) activity.findViewById(R.id.datalog_month_year_text)).getText().toString());
        // the day the second session began (a day of the shown calendar): it is listed there,
        // though its records run past midnight
        InstrumentHost.shown(activity.findViewById(R.id.datalog_current_month));
        // The day is chosen by calling the listener directly with midnight of 2024-03-05 in
        // milliseconds; apply then filters the list to that day.
        activity.dateClickListener.onCurMonthDateClick(new Date(124, 2, 5).getTime());
        InstrumentHost.tap(activity.findViewById(R.id.datalog_filter_apply_text));
        InstrumentHost.run(1000);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("2024-03-05 23:59:00", list.getAdapter().getItem(0));
        assertEquals("2024-03-05 23:59:00", ((TextView) InstrumentHost.shown(list.getChildAt(0).findViewById(R.id.tv_list_item))).getText().toString());

        InstrumentHost.tap(activity.findViewById(R.id.datalog_select_all_icon));
        InstrumentHost.tap(activity.findViewById(R.id.datalog_download_icon));
        final DeviceDataSource loader = DeviceManager.getInstance(host.app).getLeController(DeviceManager.getInstance(host.app).getCurrentDevice());
        // The loader's data map is keyed by the same start time string the list shows.
        final LogFileInfo session = (LogFileInfo) loader.getDataMap().get("2024-03-05 23:59:00");
        InstrumentHost.waitFor(session::hasBody);
        assertTrue(session.hasBody());
        // the downloaded session opens
        InstrumentHost.tap(list.getChildAt(0).findViewById(R.id.layout_log_item_data));
        // Tapping the downloaded entry starts EventDataActivity; the test reads that intent from
        // the recorded ones without running the screen.
        assertEquals(EventDataActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());

        InstrumentHost.tap(activity.findViewById(R.id.datalog_email_icon));
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        InstrumentHost.tap(types.findViewById(R.id.datalog_filter_apply));
        final Intent[] share = new Intent[1];
        // The loop drains recorded intents until the multi-file share appears; the one-element
        // array carries the intent out of the lambda, which cannot assign a local.
        InstrumentHost.waitFor(() -> {
            Intent started = shadowOf(host.app).getNextStartedActivity();
            if (started != null && Intent.ACTION_SEND_MULTIPLE.equals(started.getAction())) {
                share[0] = started;
            }
            return share[0] != null;
        });
        ArrayList<Uri> files = share[0].getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        File csv = new File(loader.getFileManager().findExportedCsvPath());
        // The first shared file must be the CSV the file manager reports as exported.
        assertEquals(csv.getName(), files.get(0).getLastPathSegment());
        String text = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
        // 456 was recorded in the picked session and shows as 45.6, so the export holds that
        // session's readings with one decimal place.
        assertTrue(text, text.contains("45.6"));

        // the upload needs a login: the login screen opens, and the upload runs when it returns
        ManagementServer server = ManagementServer.startDemo();
        // The account must list the instrument's serial, the same one the log was built with.
        server.getAccount("demo").instruments.add("M05C007788");
        InstrumentHost.tap(actions.findViewWithTag(R.drawable.cloud));
        Intent login = shadowOf(host.app).getNextStartedActivity();
        ActivityController<UserLoginActivity> loginController = Robolectric.buildActivity(UserLoginActivity.class, login).setup();
        UserLoginActivity loginScreen = loginController.get();
        ((EditText) loginScreen.findViewById(R.id.etServerAddress)).setText("localhost");
        ((EditText) loginScreen.findViewById(R.id.etServerPort)).setText(String.valueOf(server.getPort()));
        ((EditText) loginScreen.findViewById(R.id.login_username)).setText("demo");
        ((EditText) loginScreen.findViewById(R.id.login_password)).setText("Demo1234");
        InstrumentHost.tap(loginScreen.findViewById(R.id.login_btn));
        InstrumentHost.waitFor(loginScreen::isFinishing);
        // Pausing and resuming the datalog screen brings it back from login, the return the upload
        // waits for.
        controller.pause().resume();
        InstrumentHost.waitFor(() -> server.getAccount("demo").uploads.size() == 1);
        assertEquals(1, server.getAccount("demo").uploads.size());
        // the screens leave (ActivityTracker keeps the open ones for later tests)
        controller.pause().stop().destroy();
        loginController.pause().stop().destroy();
    }
}
