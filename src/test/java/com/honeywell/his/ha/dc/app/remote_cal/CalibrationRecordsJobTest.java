/*
 * Walks a stored remote calibration record through the list screen, its summary and a report link,
 * then builds a PDF and opens it in the review screen. One record is saved through BottleInfoDao
 * before any screen is built. Each following screen is built from the intent its predecessor
 * started, because Robolectric only records started activities and does not launch them. The PDF
 * is produced by an asynchronous callback, so waitFor polls the main looper until the path arrives
 * and again until the viewer has pages. The fixed screen qualifiers keep layouts the same between
 * runs.
 */
package com.honeywell.his.ha.dc.app.remote_cal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.getcapacitor.JSObject;
import com.github.barteksc.pdfviewer.PDFView;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.remote_cal.controller.PdfReviewActivity;
import com.honeywell.his.ha.dc.app.remote_cal.controller.RemoteCalRecordsListActivity;
import com.honeywell.his.ha.dc.app.remote_cal.controller.RemoteCalRecordsSummaryActivity;
import com.honeywell.his.ha.dc.app.remote_cal.view.RemoteResultSubView;
import com.honeywell.his.ha.dc.app.report.contoller.ReportDataActivity;
import com.honeywell.his.ha.dc.calibration.model.CalGasModel;
import com.honeywell.his.ha.dc.calibration.model.CalTypeItem;
import com.honeywell.his.ha.dc.calibration.model.CalibrationRecord;
import com.honeywell.his.ha.dc.core.pdf.PdfGenerator;
import com.honeywell.his.ha.dc.core.pdf.PdfTask;
import com.honeywell.his.ha.dc.framework.database.BottleInfoDao;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

/** Calibration records - list, summary, PDF review. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MCSApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class CalibrationRecordsJobTest {

    @Test
    public void listSummaryAndPdfReview() throws Exception {
        // Saved first, so the list screen loads this one record when it is set up.
        new BottleInfoDao(RuntimeEnvironment.getApplication()).saveRemoteCalResult(record());

        RemoteCalRecordsListActivity list = Robolectric.buildActivity(RemoteCalRecordsListActivity.class).setup().get();
        // With a record stored, the empty-state view must be gone.
        assertEquals(View.GONE, list.findViewById(R.id.ll_remote_cal_none).getVisibility());
        RecyclerView rows = list.findViewById(R.id.rv_remote_cal_records_list);
        // Lets queued work run so the RecyclerView adapter and its child rows are populated before
        // counting and tapping.
        InstrumentHost.run(100);
        assertEquals(1, rows.getAdapter().getItemCount());
        // Tapping the only row should start the summary screen; the started intent is read back
        // rather than launched.
        InstrumentHost.tap(rows.getChildAt(0));
        Intent toSummary = shadowOf(list).getNextStartedActivity();
        assertEquals(RemoteCalRecordsSummaryActivity.class.getName(), toSummary.getComponent().getClassName());

        // Building from the captured intent gives the summary the same extras the list sent.
        RemoteCalRecordsSummaryActivity summary = Robolectric.buildActivity(RemoteCalRecordsSummaryActivity.class, toSummary).setup().get();
        assertEquals("MicroRAE", InstrumentHost.shown((TextView) summary.findViewById(R.id.tv_device_type)).getText().toString());
        assertEquals("M01-000017", InstrumentHost.shown((TextView) summary.findViewById(R.id.tv_device_serial_number)).getText().toString());
        // not connected now: the hint shows
        InstrumentHost.shown(summary.findViewById(R.id.tv_connected_state));
        ViewGroup content = summary.findViewById(R.id.contentView);
        // The result sub view is expected to be the last child added to contentView.
        RemoteResultSubView result = (RemoteResultSubView) content.getChildAt(content.getChildCount() - 1);
        // The record's final result of 2 is expected to show as the good_adj text.
        assertEquals(summary.getString(R.string.good_adj), InstrumentHost.shown((TextView) result.findViewById(R.id.tv_step_txt)).getText().toString());
        TextView reportButton = summary.findViewById(R.id.view_report_btn);
        assertTrue(reportButton.isEnabled());
        InstrumentHost.tap(reportButton);
        Intent toReport = shadowOf(summary).getNextStartedActivity();
        assertEquals(ReportDataActivity.class.getName(), toReport.getComponent().getClassName());
        // The report extra carries the record's report time string exactly as record() sets it.
        assertEquals("1734200000000", toReport.getStringExtra("report"));

        // the calibration PDF (as a web page asks for it), then its review
        final String[] path = new String[1];
        JSObject data = new JSObject();
        data.put("Instrument", new JSObject().put("Model", "MicroRAE").put("Serial", "M01-000017"));
        data.put("Sensors", new JSONArray().put(new JSObject().put("Gas", "CO").put("Span", "50 ppm").put("Result", "Pass")));
        new PdfGenerator(RuntimeEnvironment.getApplication()).generate(data, new PdfTask.Callback() {
            @Override public void onSuccess(JSObject obj) { path[0] = obj.getString("path"); }
            @Override public void onError(String msg) { path[0] = "error: " + msg; }
        });
        waitFor(() -> path[0] != null);
        // The path doubles as the failure message, so an "error: " value is shown if the file
        // check fails.
        assertTrue(path[0], new File(path[0]).length() > 0);

        Intent review = new Intent(RuntimeEnvironment.getApplication(), PdfReviewActivity.class).putExtra("PDF_FILEPATH", path[0]);
        ActivityController<PdfReviewActivity> controller = Robolectric.buildActivity(PdfReviewActivity.class, review).setup();
        PDFView pdfView = controller.get().findViewById(R.id.pdfView);
        // Page loading is asynchronous too, so the count is polled before it is asserted.
        waitFor(() -> pdfView.getPageCount() > 0);
        assertEquals(1, pdfView.getPageCount());
        // back (the toolbar's navigation) closes the review with its result
        InstrumentHost.tap(controller.get().findViewById(R.id.touchLayout));
        // The review is expected to set result code 20000 and finish when the navigation view is
        // tapped.
        assertEquals(20000, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());
    }

    /**
     * Builds a record with one span step holding one CO gas. The device serial and model are what
     * the summary assertions read back.
     */
    private static CalibrationRecord record() {
        CalibrationRecord record = new CalibrationRecord();
        record.setDeviceAddress("00:11:22:33:44:55");
        record.setDeviceModelNumber("MicroRAE");
        record.setDeviceSn("M01-000017");
        record.setDeviceName("MicroRAE 17");
        record.setFinalResult(2);
        record.setFinalTime(1734200000000L);
        // Report time is the final time written as a string, which is the extra the summary's
        // report button must pass on.
        record.setReportTime("1734200000000");
        CalTypeItem span = new CalTypeItem();
        span.setCalFlag(4);
        span.setCalProcessStep(2);
        CalGasModel co = new CalGasModel();
        co.setGasName("CO");
        co.setSpanValue("50");
        co.setUnit("ppm");
        co.setCalReading("49.5");
        co.setCalStatus(1);
        span.addGasModelToList(co);
        ArrayList<CalTypeItem> types = new ArrayList<>();
        types.add(span);
        record.setCalTypeList(types);
        return record;
    }

    interface Condition { boolean met(); }

    /**
     * Polls up to 200 rounds, idling the main looper and then sleeping 25 ms each, so about 5
     * seconds of real time. A last idle runs before the final check, so a condition met on the
     * last idle still passes.
     */
    static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.met());
    }
}
