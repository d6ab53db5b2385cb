/*
 * Runs remote calibrations against a LAM instrument through InstrumentHost and checks the stored
 * calibration record, the instrument's kept report and the screens' results. calibrate installs a
 * CalInstrument on the protocol, resets GasRepository to a single CO 50 bottle with the given
 * expiry year, and connects. It then answers the password prompt and steps the calibration screen
 * through project number, fresh air, span and result, waiting on status text with runUntil. The
 * later tests cover a refused password and opening the screen with nothing chosen. The host field
 * is shared between the helper and close, so each test's instrument is shut down afterwards.
 */
package com.honeywell.his.ha.dc.app.remote_cal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.devicelist.controller.DeviceListActivity;
import com.honeywell.his.ha.dc.app.remote_cal.controller.RemoteCalActivity;
import com.honeywell.his.ha.dc.app.remote_cal.controller.RemoteCalNavigationActivity;
import com.honeywell.his.ha.dc.app.remote_cal.view.RemoteResultSubView;
import com.honeywell.his.ha.dc.app.report.contoller.ReportDataActivity;
import com.honeywell.his.ha.dc.calibration.model.CalibrationRecord;
import com.honeywell.his.ha.dc.calibration.model.GasBottle;
import com.honeywell.his.ha.dc.calibration.model.GasConcentration;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.database.BottleInfoDao;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;
import com.honeywell.his.ha.dc.model.gas.GasRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import bleinstrument.GasInstrument;
import bleinstrument.RaeProtocol;
import calinstrument.CalInstrument;
import calinstrument.CalReports;
import setupinstrument.SetupInstrument;

/**
 * LAM remote calibration from the navigation screen, step by step - fresh air, then span with
 * a gas bottle - to its result, the report the instrument keeps, and the record on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteCalibrationJobTest {
    /**
     * Assigned by calibrate or by a test directly; close shuts it down after each test.
     */
    private InstrumentHost host;

    @After
    public void close() throws Exception {
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void freshAirThenSpanToResultReportAndRecord() throws Exception {
        CalReports reports = new CalReports("LAM0001");
        // An expiry year of 2030 keeps the bottle in date, so the run should succeed.
        RemoteCalActivity screen = calibrate(reports, 2030);

        CalibrationRecord record = lastRecord();
        // A final result of 1 here, against 3 for the expired-bottle run below.
        assertEquals(1, record.getFinalResult());
        assertEquals("LAM0001", record.getDeviceSn());
        // the instrument kept the run's report and the phone downloaded it: the record names it
        assertEquals(1, reports.getReports().size());
        assertNotNull(record.getReportTime());
        assertTrue(record.getReportTime().length() > 0);
        TextView submit = screen.findViewById(R.id.tv_status);
        // After the run the status view reads calibration_submit, and tapping it opens the report
        // screen for the record's report time.
        assertEquals(screen.getString(R.string.calibration_submit), submit.getText().toString());
        InstrumentHost.tap(submit);
        Intent toReport = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReportDataActivity.class.getName(), toReport.getComponent().getClassName());
        assertEquals(record.getReportTime(), toReport.getStringExtra("report"));
    }

    @Test
    public void aBottlePastItsExpiryDateFailsTheSpan() throws Exception {
        CalReports reports = new CalReports("LAM0001");
        // An expiry year of 2020 is already past, so the span is expected to fail.
        RemoteCalActivity screen = calibrate(reports, 2020);

        assertEquals(3, lastRecord().getFinalResult());
        ViewGroup items = screen.findViewById(R.id.layout_content);
        RemoteResultSubView result = (RemoteResultSubView) items.getChildAt(items.getChildCount() - 1);
        // The last child of layout_content is expected to be the result view, showing the failed
        // text.
        assertEquals(screen.getString(R.string.failed), ((TextView) result.findViewById(R.id.tv_step_txt)).getText().toString());
    }

    /**
     * With the LAM: paired from the device list, it asks for the instrument's password once; a
     * password other than the instrument's security key ("0000") is refused and the LAM let go.
     */
    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        host = new InstrumentHost(false, new GasInstrument("RigRat-LAM0001", "00:1B:2C:3D:4E:70", "RigRat", "2.0",
                "Contoso Safety Systems", new byte[]{0x19, 0x3A, 0x01, 0x0C}, SetupInstrument.lam().protocol()));
        // Pairing alone makes the LAM the current device, and its password prompt shows before any
        // mismatch dialog.
        DeviceListActivity list = host.pairFromDeviceList().get();
        DeviceManager devices = DeviceManager.getInstance(host.app);
        assertEquals("00:1B:2C:3D:4E:70", devices.getCurrentDevice().getAddress());
        assertEquals(0, mismatchShown(list));
        answerPassword("1234");
        // After the refused password nothing is stored for the address, the current device is
        // cleared and exactly one mismatch dialog shows.
        assertNull(devices.getPassword("00:1B:2C:3D:4E:70"));
        assertNull(devices.getCurrentDevice());
        assertEquals(1, mismatchShown(list));
    }

    /** Opened with no instrument chosen, the screen only offers to close. */
    @Test
    public void withNoInstrumentTheScreenOffersToClose() throws Exception {
        // A host with no instrument, so the screen opens with no device chosen.
        host = new InstrumentHost(false);
        RemoteCalActivity screen = Robolectric.buildActivity(RemoteCalActivity.class).setup().get();
        // The newest dialog's message is expected to be the reconnect title, the only action the
        // screen then offers.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(screen.getString(R.string.checkdevice_reconnect_detection_title), message.getText().toString());
    }

    /** How many shown dialogs tell that the password does not match (BaseActivity's message). */
    private static int mismatchShown(DeviceListActivity list) {
        // Counts only dialogs still showing that have a message view, so dismissed or unrelated
        // dialogs are ignored.
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(R.id.message);
            if (d.isShowing() && message != null
                    && message.getText().toString().equals(list.getString(R.string.app_version_invalid))) {
                n++;
            }
        }
        return n;
    }

    /** The whole run with a CO 50 ppm bottle that expires at the end of that year. */
    private RemoteCalActivity calibrate(CalReports reports, int bottleExpiryYear) throws Exception {
        // the bottles' repository is a singleton holding the first test's database
        java.lang.reflect.Constructor<GasRepository> fresh = GasRepository.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        RaeProtocol protocol = SetupInstrument.lam().protocol();
        // The calibration behaviour is installed on the protocol before the GasInstrument wraps
        // it, so the instrument answers calibration requests from the start.
        CalInstrument cal = new CalInstrument(Calendar.getInstance()).reportTo(reports);
        cal.add(new CalInstrument.Sensor(0, 3, 1, "CO", 3, false, 50, 0));
        cal.setDuration(2);
        cal.install(protocol);
        host = new InstrumentHost(false, new GasInstrument("RigRat-LAM0001", "00:1B:2C:3D:4E:70", "RigRat", "2.0",
                "Contoso Safety Systems", new byte[]{0x19, 0x3A, 0x01, 0x0C}, protocol));
        // Placed into GasRepository's sInstance through InstrumentHost.set, so the getInstance
        // calls below use the new repository.
        InstrumentHost.set(GasRepository.class, "sInstance", fresh.newInstance());
        // the provider's database outlives a test: start from no bottles and note the records
        GasRepository.getInstance().deleteGases(GasRepository.getInstance().getGasList());
        GasRepository.getInstance().saveGas(bottle("CO 50", bottleExpiryYear));
        // Counted before connecting, so the wait near the end can tell this run's record from
        // older ones.
        final int recordsBefore = new BottleInfoDao(host.app).getRemoteCalResults().size();
        // Connected before the navigation screen is built, so that screen's password prompt is for
        // this instrument.
        host.connect();

        RemoteCalNavigationActivity navigation = Robolectric.buildActivity(RemoteCalNavigationActivity.class).setup().get();
        answerPassword("0000");
        InstrumentHost.tap(navigation.findViewById(R.id.ll_start_test));
        Intent start = shadowOf(navigation).getNextStartedActivity();
        assertEquals(RemoteCalActivity.class.getName(), start.getComponent().getClassName());
        RemoteCalActivity screen = Robolectric.buildActivity(RemoteCalActivity.class, start).setup().get();

        // the project number, then the instrument prepares and runs fresh air
        Dialog project = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
        ((EditText) project.findViewById(R.id.inputET)).setText("P123");
        InstrumentHost.tap(project.findViewById(R.id.btnConfirm));
        TextView status = screen.findViewById(R.id.tv_status);
        // Fresh air is done when the status shows calibration_status_btn1, waited for up to 30
        // rounds.
        runUntil(() -> status.getText().toString().equals(screen.getString(R.string.calibration_status_btn1)), 30);

        // continue: span - the sensor, then the bottle
        InstrumentHost.tap(status);
        InstrumentHost.run(1000);
        Dialog span = ShadowDialog.getLatestDialog();
        InstrumentHost.tap(span.findViewById(R.id.span_cal_point_radio_btn));
        InstrumentHost.tap(span.findViewById(R.id.span_cal_confirm));
        InstrumentHost.run(1000);
        Dialog bottles = ShadowDialog.getLatestDialog();
        // Confirms the bottle dialog, which uses the one bottle saved above.
        InstrumentHost.tap(bottles.findViewById(R.id.text_confirm));
        runUntil(() -> status.getText().toString().equals(screen.getString(R.string.calibration_status_btn1)), 30);

        // continue: the result, and the report is fetched
        InstrumentHost.tap(status);
        runUntil(() -> status.getText().toString().equals(screen.getString(R.string.calibration_submit)), 30);
        // the record is stored once the instrument's report has come in
        runUntil(() -> new BottleInfoDao(host.app).getRemoteCalResults().size() > recordsBefore, 30);
        // Per the assertions, the bytes the instrument received for the bottle hold its name in
        // bytes 4 to 19, space padded, and the year minus 2000 in byte 20, so 2030 gives 30.
        byte[] bottle = cal.getLastBottle();
        assertEquals("CO 50", new String(bottle, 4, 16).trim());
        assertEquals(bottleExpiryYear - 2000, bottle[20]);
        return screen;
    }

    /** The instrument's password prompt shows once, and is answered with the password. */
    private void answerPassword(String password) {
        // Collects the dialogs that are showing and have a btnRight. There must be exactly one, so
        // a duplicate prompt fails the test.
        List<Dialog> prompts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.btnRight) != null) {
                prompts.add(d);
            }
        }
        assertEquals(1, prompts.size());
        ((EditText) prompts.get(0).findViewById(R.id.inputET)).setText(password);
        InstrumentHost.tap(prompts.get(0).findViewById(R.id.btnRight));
        // Gives the instrument time to answer the password before the caller checks the outcome.
        InstrumentHost.run(500);
    }

    /** The newest record (by the time its run ended). */
    private CalibrationRecord lastRecord() {
        CalibrationRecord newest = null;
        for (CalibrationRecord r : new BottleInfoDao(host.app).getRemoteCalResults()) {
            // With >=, a tie on final time goes to the record later in the list.
            if (newest == null || r.getFinalTime() >= newest.getFinalTime()) {
                newest = r;
            }
        }
        assertNotNull(newest);
        return newest;
    }

    private static GasBottle bottle(String name, int expiryYear) {
        GasBottle b = new GasBottle();
        // The index is the expiry year as text, so each bottle from this helper is keyed by its
        // year.
        b.setIndex(String.valueOf(expiryYear));
        b.setBottleName(name);
        b.setDueData("Dec 31 " + expiryYear);
        b.setYear(expiryYear);
        // Month 11 and day 31 go with the "Dec 31" due text.
        b.setMonth(11);
        b.setDay(31);
        GasConcentration co = new GasConcentration();
        co.setGasName("CO");
        co.setConcentration("50");
        co.setUnit("ppm");
        ArrayList<GasConcentration> gases = new ArrayList<>();
        gases.add(co);
        b.setGasList(gases);
        return b;
    }

    interface Condition {
        boolean met();
    }

    /** Instrument time, and real time for the report's parse, which runs on a pool thread. */
    private static void runUntil(Condition condition, int seconds) throws InterruptedException {
        // Each round advances InstrumentHost by 1000 and sleeps 20 ms of real time, so seconds
        // bounds the rounds: 30 allows 30 advances and about 0.6 s of real sleep before the
        // timeout assertion.
        for (int i = 0; i < seconds && !condition.met(); i++) {
            InstrumentHost.run(1000);
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.met());
    }
}
