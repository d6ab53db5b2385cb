/*
 * Drives the report screens under Robolectric against a simulated LAM and a simulated account
 * server. The main test seeds two reports into the instrument, fetches them into the list, opens
 * each one, shares the selection as a PDF and uploads it. The instrument host and account host are
 * shared fields that close() shuts down after each test. Time only moves through run(), and each
 * wait polls run(1) up to 30 times. Two smaller tests check the empty report screen and, by
 * reflection, one PDF drawing routine.
 */
package com.honeywell.his.ha.dc.app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.protobuf.ByteString;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.report.contoller.ReportActivity;
import com.honeywell.his.ha.dc.app.report.contoller.ReportDataActivity;
import com.honeywell.his.ha.dc.app.user.controller.AccountHost;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;
import com.honeywell.his.ha.dc.report.pdf2.ReportPdfBuilder;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.IntStream;

import bleinstrument.GasInstrument;
import bleinstrument.RaeProtocol;
import calinstrument.CalInstrument;
import calinstrument.CalReports;
import message.operation.calbumpmng;
import setupinstrument.SetupInstrument;

/**
 * The calibration / bump / policy reports of a LAM - downloaded in the report list, one
 * opened (calibration, bump and violation tabs), the selection's PDF built and shared, and the
 * reports uploaded to the management service after a login.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobTest {
    /**
     * Stays null in tests that never connect an instrument, which is why close() checks it before
     * closing.
     */
    private InstrumentHost host;
    private AccountHost account;

    /**
     * Runs after every test, even a failing one, so a connection or server left open by one test
     * cannot leak into the next.
     */
    @After
    public void close() throws Exception {
        if (host != null) {
            host.close();
        }
        if (account != null) {
            account.close();
        }
    }

    @Test
    public void downloadOpenPdfShareAndUploadTheReports() throws Exception {
        account = new AccountHost();
        // The serial given here is the one the upload assertion at the end expects back in the
        // uploaded report.
        CalReports reports = new CalReports("LAM0001");
        // a passed span yesterday; a failed bump an hour ago, with the bump policy enforced
        reports.add(new CalReports.Report(new Date(System.currentTimeMillis() - 86400000L))
                .add(sensor().ran(CalReports.KIND_SPAN, true).readings(2, 50, 0)));
        reports.add(new CalReports.Report(new Date(System.currentTimeMillis() - 3600000L)).policy(false, true)
                .add(sensor().ran(CalReports.KIND_BUMP, false).readings(0, 0, 12)));
        // The calibration instrument installs itself on the same protocol object the GasInstrument
        // answers with, so report requests sent over the link reach the seeded reports.
        RaeProtocol protocol = SetupInstrument.lam().protocol();
        CalInstrument cal = new CalInstrument(Calendar.getInstance()).reportTo(reports);
        cal.add(new CalInstrument.Sensor(0, 3, 1, "CO", 3, false, 50, 0));
        cal.install(protocol);
        host = new InstrumentHost(false, new GasInstrument("RigRat-LAM0001", "00:1B:2C:3D:4E:70", "RigRat", "2.0",
                "Contoso Safety Systems", new byte[]{0x19, 0x3A, 0x01, 0x0C}, protocol));
        // The link is connected before sign-in, and the later upload depends on the "demo" account
        // being signed in.
        host.connect();
        account.signIn("demo", "Demo1234");

        // drain removes the intents the screen starts while it is set up, so later queue reads see
        // only intents caused by the test's taps.
        ReportActivity screen = Robolectric.buildActivity(ReportActivity.class).setup().get();
        drain(screen);
        // the headers, newest first
        InstrumentHost.tap(screen.findViewById(R.id.actionLayout).findViewWithTag(R.drawable.ic_refresh));
        ListView list = screen.findViewById(R.id.report_list);
        // Waits up to 30 simulated seconds and stops as soon as both headers are listed; if they
        // never appear, the next assertion fails.
        for (int i = 0; i < 30 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            run(1);
        }
        assertEquals(2, list.getAdapter().getCount());
        // Only the headers have been fetched so far, so the first row's body indicator is still
        // hidden.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.iv_body).getVisibility());
        // the reports themselves
        InstrumentHost.tap(screen.findViewById(R.id.report_select_all_image));
        InstrumentHost.tap(screen.findViewById(R.id.report_download_image));
        // Polls on the second row's body; both rows are then asserted shown.
        for (int i = 0; i < 30 && list.getChildAt(1).findViewById(R.id.iv_body).getVisibility() != View.VISIBLE; i++) {
            run(1);
        }
        InstrumentHost.shown(list.getChildAt(0).findViewById(R.id.iv_body));
        InstrumentHost.shown(list.getChildAt(1).findViewById(R.id.iv_body));
        // the failed bump is flagged, the passed span is not
        InstrumentHost.shown(list.getChildAt(0).findViewById(R.id.iv_alert));
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.iv_alert).getVisibility());

        // the bump report: bump and violation pages, no calibration page
        ReportDataActivity bump = open(screen, list, 0);
        shown(bump.findViewById(R.id.content_fl), "Bump Test Certificate");
        shown(bump.findViewById(R.id.content_fl), "FAIL");
        TabLayout tabs = bump.findViewById(R.id.report_tab);
        // Tab index 2 is the violation page; run(1) lets the page switch before its text is
        // searched.
        InstrumentHost.tap(tabs.getTabAt(2).view);
        run(1);
        shown(bump.findViewById(R.id.content_fl), "Violation date");
        // the span report: the calibration certificate
        ReportDataActivity span = open(screen, list, 1);
        shown(span.findViewById(R.id.content_fl), "Calibration Certificate");
        shown(span.findViewById(R.id.content_fl), "PASS");

        // the selection's PDF (both reports are still selected), shared
        InstrumentHost.tap(screen.findViewById(R.id.report_email_image));
        // Five simulated seconds give the background PDF build time to finish before the share
        // intent is looked up.
        run(5);
        Intent share = started(screen, Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // A single file holds both selected reports.
        assertEquals(1, files.size());
        // The share URI's path begins with "/external_files/". Stripping that prefix and resolving
        // the rest against the external files directory gives the file on disk, so
        // "/external_files/r.pdf" becomes <externalFilesDir>/r.pdf.
        File pdf = new File(screen.getExternalFilesDir(null), files.get(0).getPath().replace("/external_files/", ""));
        assertTrue(pdf.getPath(), pdf.isFile());
        PdfiumCore core = new PdfiumCore(screen);
        PdfDocument doc = core.newDocument(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY));
        // the span's calibration page, the bump's test and policy pages
        assertTrue(core.getPageCount(doc) >= 3);

        // the same selection, uploaded to the management service as the logged-in user
        InstrumentHost.tap(screen.findViewById(R.id.actionLayout).findViewWithTag(R.drawable.cloud));
        run(5);
        // The server keeps each upload as raw protobuf bytes, one per selected report, so two are
        // expected.
        List<ByteString> uploads = account.server.getAccount("demo").uploads;
        assertEquals(2, uploads.size());
        // Only the first upload is decoded; it must carry the signed-in user and the instrument's
        // serial.
        calbumpmng.UploadInstrumentCalBumpReport upload = calbumpmng.UploadInstrumentCalBumpReport.parseFrom(uploads.get(0));
        assertEquals("demo", upload.getUserAccount());
        assertEquals("LAM0001", upload.getInstrumentCalbumpReports().getInstrumentCommonInfo().getSerialNumber());
    }

    /** A report opened without a device name shows the empty report screen. */
    @Test
    public void aReportWithoutItsDeviceOpensEmpty() {
        // The intent carries only a "report" extra and no device name; zero tabs shows that no
        // report pages were built.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportDataActivity.class).putExtra("report", "2024-03-05 08:00:00");
        ReportDataActivity data = Robolectric.buildActivity(ReportDataActivity.class, intent).setup().get();
        assertEquals(0, ((TabLayout) data.findViewById(R.id.report_tab)).getTabCount());
    }

    /** A key-value table of the PDF's summaries (keys, values under them) shows its text on its background. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aKeyValueTableShowsItsTextOnItsBackground() throws Exception {
        // A 600 by 40 page gives room for one key row and one value row.
        Bitmap page = Bitmap.createBitmap(600, 40, Bitmap.Config.ARGB_8888);
        // The routine is private and static, so it is reached through getDeclaredMethod and
        // setAccessible and invoked with a null target.
        Method draw = ReportPdfBuilder.class.getDeclaredMethod("drawKeyValueTable", Context.class, List.class, List.class,
                float.class, float.class, Paint.class, TextPaint.class, Canvas.class, int.class, int.class);
        draw.setAccessible(true);
        // One key-value pair with a weight of 1f is drawn at the origin on a green background.
        draw.invoke(null, RuntimeEnvironment.getApplication(), Collections.singletonList(new String[]{"Model", "LAM"}),
                Collections.singletonList(1f), 0f, 0f, new Paint(), new TextPaint(), new Canvas(page), Color.GREEN, -1);
        // the value line runs from about 12 to 21
        assertTrue(IntStream.range(40, 560).anyMatch(x -> page.getPixel(x, 16) != Color.GREEN));
    }

    /**
     * Both seeded reports use this same sensor identity and limits, with only the test kind, the
     * outcome and the readings differing.
     */
    private static CalReports.SensorResult sensor() {
        return new CalReports.SensorResult(0, 3, 1, "CO", "SN0").limits(50, 10, 25);
    }

    /**
     * Drains the queue first so the next queued intent is the one from this tap. The data screen
     * is then built by hand from that intent, because Robolectric only records the start, and
     * run(3) lets the report load.
     */
    private ReportDataActivity open(ReportActivity screen, ListView list, int row) throws Exception {
        drain(screen);
        InstrumentHost.tap(list.getChildAt(row).findViewById(R.id.body_container));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReportDataActivity.class.getName(), intent.getComponent().getClassName());
        ReportDataActivity data = Robolectric.buildActivity(ReportDataActivity.class, intent).setup().get();
        run(3);
        return data;
    }

    /**
     * Pops queued intents in start order and discards any that do not match. It throws once the
     * queue is empty, so a missing share fails the test with the action's name.
     */
    private static Intent started(ReportActivity screen, String action) {
        Intent intent;
        while ((intent = shadowOf(screen).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("no " + action);
    }

    /**
     * The loop body is empty: each condition check pops one intent until none remain.
     */
    private static void drain(ReportActivity screen) {
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the permission requests of the start
        }
    }

    /** Instrument time, the app's queued background tasks, and real time for the pool threads. */
    private static void run(int seconds) throws Exception {
        // Each pass is one simulated second: 1000 ms of instrument time, a settle of the account
        // host's queued work, then 30 ms of real sleep for pool threads.
        for (int i = 0; i < seconds; i++) {
            InstrumentHost.run(1000);
            AccountHost.settle();
            Thread.sleep(30);
        }
    }

    /** The page's text view that reads text, as the user sees it. */
    private static void shown(View v, String text) {
        // The first lookup gives the failure a message naming the missing text; the second passes
        // the view on to the shared visibility check.
        assertNotNull(text, find(v, text));
        InstrumentHost.shown(find(v, text));
    }

    private static TextView find(View v, String text) {
        // A match needs isShown(), so text on hidden tabs is skipped, and it uses contains, so
        // "FAIL" also matches inside a longer label.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return (TextView) v;
        }
        // Depth-first and first match wins; for a plain view the loop runs zero times, giving
        // null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
