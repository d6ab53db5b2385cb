package com.honeywell.his.ha.dc.app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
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
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import bleinstrument.GasInstrument;
import bleinstrument.RaeProtocol;
import calinstrument.CalInstrument;
import calinstrument.CalReports;
import message.operation.calbumpmng;
import setupinstrument.SetupInstrument;

/**
 * J21: the calibration / bump / policy reports of a LAM - downloaded in the report list, one
 * opened (calibration, bump and violation tabs), the selection's PDF built and shared, and the
 * reports uploaded to the management service after a login.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobTest {
    private InstrumentHost host;
    private AccountHost account;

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
        CalReports reports = new CalReports("LAM0001");
        // a passed span yesterday; a failed bump an hour ago, with the bump policy enforced
        reports.add(new CalReports.Report(new Date(System.currentTimeMillis() - 86400000L))
                .add(sensor().ran(CalReports.KIND_SPAN, true).readings(2, 50, 0)));
        reports.add(new CalReports.Report(new Date(System.currentTimeMillis() - 3600000L)).policy(false, true)
                .add(sensor().ran(CalReports.KIND_BUMP, false).readings(0, 0, 12)));
        RaeProtocol protocol = SetupInstrument.lam().protocol();
        CalInstrument cal = new CalInstrument(Calendar.getInstance()).reportTo(reports);
        cal.add(new CalInstrument.Sensor(0, 3, 1, "CO", 3, false, 50, 0));
        cal.install(protocol);
        host = new InstrumentHost(false, new GasInstrument("RigRat-LAM0001", "00:1B:2C:3D:4E:70", "RigRat", "2.0",
                "Contoso Safety Systems", new byte[]{0x19, 0x3A, 0x01, 0x0C}, protocol));
        host.connect();
        account.signIn("demo", "Demo1234");

        ReportActivity screen = Robolectric.buildActivity(ReportActivity.class).setup().get();
        drain(screen);
        // the headers, newest first
        screen.findViewById(R.id.actionLayout).findViewWithTag(R.drawable.ic_refresh).performClick();
        ListView list = screen.findViewById(R.id.report_list);
        for (int i = 0; i < 30 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            run(1);
        }
        layout(list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.iv_body).getVisibility());
        // the reports themselves
        screen.findViewById(R.id.report_select_all_image).performClick();
        screen.findViewById(R.id.report_download_image).performClick();
        for (int i = 0; i < 30 && layout(list).getChildAt(1).findViewById(R.id.iv_body).getVisibility() != View.VISIBLE; i++) {
            run(1);
        }
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_body).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_body).getVisibility());
        // the failed bump is flagged, the passed span is not
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_alert).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.iv_alert).getVisibility());

        // the bump report: bump and violation pages, no calibration page
        ReportDataActivity bump = open(screen, list, 0);
        String page = texts(bump.findViewById(R.id.content_fl));
        assertTrue(page, page.contains("Bump Test Certificate"));
        assertTrue(page, page.contains("FAIL"));
        TabLayout tabs = bump.findViewById(R.id.report_tab);
        tabs.getTabAt(2).select();
        run(1);
        assertTrue(texts(bump.findViewById(R.id.content_fl)).contains("Violation date"));
        // the span report: the calibration certificate
        ReportDataActivity span = open(screen, list, 1);
        page = texts(span.findViewById(R.id.content_fl));
        assertTrue(page, page.contains("Calibration Certificate"));
        assertTrue(page, page.contains("PASS"));

        // the selection's PDF, shared
        screen.findViewById(R.id.report_select_all_image).performClick();
        screen.findViewById(R.id.report_email_image).performClick();
        run(5);
        Intent share = started(screen, Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        File pdf = new File(screen.getExternalFilesDir(null), files.get(0).getPath().replace("/external_files/", ""));
        assertTrue(pdf.getPath(), pdf.isFile());
        PdfiumCore core = new PdfiumCore(screen);
        PdfDocument doc = core.newDocument(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY));
        // the span's calibration page, the bump's test and policy pages
        assertTrue(core.getPageCount(doc) >= 3);

        // the same selection, uploaded to the management service as the logged-in user
        screen.findViewById(R.id.actionLayout).findViewWithTag(R.drawable.cloud).performClick();
        run(5);
        List<ByteString> uploads = account.server.getAccount("demo").uploads;
        assertEquals(2, uploads.size());
        calbumpmng.UploadInstrumentCalBumpReport upload = calbumpmng.UploadInstrumentCalBumpReport.parseFrom(uploads.get(0));
        assertEquals("demo", upload.getUserAccount());
        assertEquals("LAM0001", upload.getInstrumentCalbumpReports().getInstrumentCommonInfo().getSerialNumber());
    }

    private static CalReports.SensorResult sensor() {
        return new CalReports.SensorResult(0, 3, 1, "CO", "SN0").limits(50, 10, 25);
    }

    private ReportDataActivity open(ReportActivity screen, ListView list, int row) throws Exception {
        drain(screen);
        list.getChildAt(row).findViewById(R.id.body_container).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReportDataActivity.class.getName(), intent.getComponent().getClassName());
        ReportDataActivity data = Robolectric.buildActivity(ReportDataActivity.class, intent).setup().get();
        run(3);
        return data;
    }

    private static Intent started(ReportActivity screen, String action) {
        Intent intent;
        while ((intent = shadowOf(screen).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("no " + action);
    }

    private static void drain(ReportActivity screen) {
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the permission requests of the start
        }
    }

    private static ListView layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Instrument time, the app's queued background tasks, and real time for the pool threads. */
    private static void run(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            InstrumentHost.run(1000);
            AccountHost.settle();
            Thread.sleep(30);
        }
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return v.isShown() ? "[" + ((TextView) v).getText() + "]" : "";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
