/*
 * Exercises MeasurementActivity end to end. An InstrumentHost is paired from the device list, and
 * LiveReadings feeds gas readings over RaccoonProtocol, a SetupInstrument RAE setup or
 * RaeProtocol. Static helpers drive the screen: pass advances real time and the looper together,
 * shownText finds a visible label by its exact text, and back, pickNew and nameDialog perform the
 * tap sequences. measureABwIcon and startSampling are shared by the save and sampling tests. The
 * first test runs snapshot, save, sampling, history, report and PDF share in that order, each step
 * reading the state the previous one left. One test binds a BaseInforItemLayout directly without
 * any instrument.
 */
package com.honeywell.his.ha.dc.app.measurement.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.getcapacitor.JSObject;
import com.google.android.gms.maps.MapView;
import com.google.android.material.tabs.TabLayout;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.measurement.view.subview.BaseInforItemLayout;
import com.honeywell.his.ha.dc.app.setup.controller.WebBridgeFragment;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureDataInfo;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;
import com.honeywell.his.ha.dc.c.d.n.model.SensorBasicInformationItem;
import com.honeywell.his.ha.dc.c.d.n.model.SensorReading;
import com.honeywell.his.ha.dc.framework.database.MeasurementReportDao;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bleinstrument.GasInstrument;
import bleinstrument.LiveReadings;
import bleinstrument.RaccoonProtocol;
import bleinstrument.RaeProtocol;
import setupinstrument.SetupInstrument;

import static org.robolectric.Shadows.shadowOf;

/**
 * On the instrument stand-in: a BW Icon (Raccoon family) whose CO reading rises past its low
 * alarm while O2 stays at 20.9.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasurementActivityTest {

    /**
     * Both fields stay null in calibrationResultWithoutBumpTest, which is why close checks each
     * one.
     */
    private InstrumentHost host;
    private ActivityController<MeasurementActivity> screen;

    /**
     * The screen is left as the user leaves it (finish stops its reading source's poller) and
     * destroyed: its page's bridge plugin stays on the event bus while it lives. FileProvider keeps
     * the roots it resolved (this test's directories) in a static cache.
     */
    @After
    public void close() throws Exception {
        if (screen != null) {
            screen.get().finish();
            screen.pause().stop().destroy();
        }
        if (host != null) host.close();
        // This runs even when no screen was built, so share roots never carry over into the next
        // test.
        InstrumentHost.forgetSharePaths();
    }

    /** Runs the main looper while the instrument's threads answer. */
    static void pass(int tenths) throws InterruptedException {
        // Each step sleeps 100 ms of real time and then runs the looper for 100 ms. pass(100), for
        // example, spends about 10 s of each.
        for (int i = 0; i < tenths; i++) {
            Thread.sleep(100);
            InstrumentHost.run(100);
        }
    }

    static View shownText(View v, String text) {
        // Depth-first search that returns the first visible TextView whose text equals the given
        // string exactly. contentEquals also matches styled text, a hidden match is skipped, and
        // null means nothing was found.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return InstrumentHost.shown(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = shownText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private void back(Activity activity) {
        // Only a key-down event is delivered, and it goes straight to onKeyDown. The looper run
        // afterwards lets the screen change happen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        InstrumentHost.run(500);
    }

    /** Adds a name on the inspector or site list and picks it. */
    private void pickNew(Activity activity, int opener, String name) {
        // Opens the list, types a name, adds it and taps the first row's option. This relies on
        // the new name appearing at position 0, and back then returns to the form.
        InstrumentHost.tap(activity.findViewById(opener));
        InstrumentHost.run(500);
        ((EditText) InstrumentHost.shown(activity.findViewById(R.id.dc_et_item_name))).setText(name);
        InstrumentHost.tap(activity.findViewById(R.id.dc_btn_add_item));
        InstrumentHost.run(500);
        RecyclerView list = activity.findViewById(R.id.dc_view_recycler_view);
        InstrumentHost.tap(list.getChildAt(0).findViewById(R.id.option));
        back(activity);
    }

    private static Dialog nameDialog(String name) {
        // Takes the most recent dialog, so it must be called right after the action that opens the
        // name prompt.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) InstrumentHost.shown(dialog.findViewById(R.id.inputET))).setText(name);
        InstrumentHost.tap(dialog.findViewById(R.id.btnRight));
        InstrumentHost.run(500);
        return dialog;
    }

    /**
     * Pairs a BW Icon (CO 0 ppm, O2 20.9 %) from the device list and opens its measurement screen; the
     * measurement web page (not in the tree) answers the config request with the given limits.
     */
    private MeasurementActivity measureABwIcon(JSONArray limits) throws Exception {
        // The first Gas is CO and the second is O2, as the class comment states. The other
        // constructor arguments are taken by LiveReadings as they stand.
        LiveReadings live = new LiveReadings(new RaccoonProtocol("BW Icon", "B1234567", "1.00"), Arrays.asList(
                new LiveReadings.Gas(0x8001, 0, 0, 35, 200, false, 0, 60, 60000),
                new LiveReadings.Gas(0x8007, 40, 1, 19.5f, 23.5f, true, 20.9f, 20.9f, 0)));
        host = new InstrumentHost(false, new GasInstrument("BW-Icon-B1234567", "00:1B:2C:3D:4E:60", "BW Icon", "1.00",
                "Contoso Safety Systems", new byte[]{0x19, 0x3A, 0x01, 0x0C}, live));
        host.pairFromDeviceList();
        screen = Robolectric.buildActivity(MeasurementActivity.class,
                new Intent(host.app, MeasurementActivity.class).setData(Uri.parse("/measurement"))).setup();
        MeasurementActivity activity = screen.get();
        // Gives the connection and the page 16 s of looper time before the fragments are searched.
        InstrumentHost.run(16000);
        WebBridgeFragment page = null;
        // Keeps the last WebBridgeFragment found. The test needs at least one to be attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebBridgeFragment) page = (WebBridgeFragment) f;
        }
        // Sends cmd_measurement_response through the CMAPBridge plugin, the way the page answers
        // the config request, with the limits given as data.
        page.getBridge().callPluginMethod("CMAPBridge", "sendCommand", new JSObject().put("cmd", "cmd_measurement_response").put("data", limits));
        pass(100);
        return activity;
    }

    /** The continuous-sampling tab: start sampling, confirm, and let a minute of samples come in. */
    private static void startSampling(MeasurementActivity activity) throws InterruptedException {
        // Tab 1 is continuous sampling. btnToggle starts it, the dialog's right button confirms,
        // and pass(60) lets samples arrive.
        InstrumentHost.tap(((TabLayout) activity.findViewById(R.id.header_tab_layout)).getTabAt(1).view);
        pass(30);
        InstrumentHost.tap(activity.findViewById(R.id.btnToggle));
        InstrumentHost.run(300);
        InstrumentHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnRight));
        pass(60);
    }

    @Test
    public void liveReadingsAlarmSaveHistoryAndReport() throws Exception {
        // Every limit is sent as a string, and "N/A" marks the O2 exposure values that do not
        // apply.
        JSONArray sensors = new JSONArray()
                .put(new JSObject().put("sensorName", "CO").put("sensorUnit", "ppm").put("sensorIndex", "0").put("sensorLow", "35")
                        .put("sensorHigh", "200").put("sensorTwa", "25").put("sensorStel", "100").put("calibrationInterval", "180").put("bumpTestInterval", "30"))
                .put(new JSObject().put("sensorName", "O2").put("sensorUnit", "%VOL").put("sensorIndex", "1").put("sensorLow", "19.5")
                        .put("sensorHigh", "23.5").put("sensorTwa", "N/A").put("sensorStel", "N/A").put("calibrationInterval", "180").put("bumpTestInterval", "30"));
        MeasurementActivity activity = measureABwIcon(sensors);

        // snapshot: both readings, the alarm icon beside CO (its reading is past the low limit 35)
        View decor = activity.getWindow().getDecorView();
        assertNotNull(shownText(decor, "20.9"));
        View coRow = (View) shownText(decor, "CO").getParent();
        // The CO row is the parent of the "CO" label. Its alert image must be visible, since the
        // reading is past the low limit of 35.
        InstrumentHost.shown(coRow.findViewById(R.id.sys_alert_img));

        // save it with an inspector, a site and a photo from the gallery
        InstrumentHost.tap(activity.findViewById(R.id.deviceActionText));
        InstrumentHost.run(500);
        // deviceActionText opens the name prompt that names the saved measurement.
        nameDialog("Tank 3");
        // As the assertions below show, location_button fills the inspector name and share_button
        // fills the site id.
        pickNew(activity, R.id.location_button, "Inspector A");
        pickNew(activity, R.id.share_button, "Site 7");
        // A 40 by 30 JPEG is written to the cache directory so that the pick result can point at a
        // real file.
        File picture = new File(host.app.getCacheDir(), "site.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        InstrumentHost.tap(activity.findViewById(R.id.add_photo_button));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the ACTION_PICK intent with RESULT_OK and the file's Uri, as a gallery would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        InstrumentHost.run(500);
        InstrumentHost.tap(activity.findViewById(R.id.measurement_name_secondary_button));
        pass(80);
        MeasurementReportDao dao = new MeasurementReportDao(host.app);
        List<MeasureTable> saved = dao.getAllMeasurements();
        assertEquals(1, saved.size());
        MeasureDataInfo info = saved.get(0).getData().getMeasureDataInfo();
        assertEquals("Tank 3", saved.get(0).getName());
        assertEquals("Inspector A", info.getInspectorName());
        assertEquals("Site 7", info.getSiteId());
        assertEquals(1, info.getSitePicturePaths().size());
        // Two sensor readings are saved, matching the two gases that LiveReadings feeds.
        assertEquals(2, info.getSensorReadingItemDbModels().size());

        // "Continue": continuous sampling for a few seconds, saved with its chart
        InstrumentHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnRight));
        InstrumentHost.run(500);
        startSampling(activity);
        InstrumentHost.tap(activity.findViewById(R.id.btnToggle));
        InstrumentHost.run(500);
        nameDialog("Tank 3 sampling");
        InstrumentHost.tap(activity.findViewById(R.id.measurement_name_secondary_button));
        pass(80);
        saved = dao.getAllMeasurements();
        assertEquals(2, saved.size());
        // The list order is not relied on, so the sampling record is picked out by its name.
        MeasureTable sampling = saved.get(0).getName().equals("Tank 3 sampling") ? saved.get(0) : saved.get(1);
        SensorReading co = sampling.getData().getMeasureDataInfo().getSensorReadingItemDbModels().get(0);
        // At least three samples must have reached the CO chart during the sampling run.
        assertTrue(co.getLineChartData().getSamplings().size() >= 3);

        // "Done": the history (of the continuous mode); the record opens again with its map and readings
        InstrumentHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnLeft));
        InstrumentHost.run(500);
        RecyclerView history = activity.findViewById(R.id.measurement_list);
        assertTrue(history.getChildCount() > 0);
        InstrumentHost.tap(history.getChildAt(0).findViewById(R.id.editIcon));
        InstrumentHost.run(500);
        assertTrue(InstrumentHost.shown(((ViewGroup) activity.findViewById(R.id.map_container)).getChildAt(0)) instanceof MapView);
        assertNotNull(shownText(activity.getWindow().getDecorView(), "Tank 3 sampling"));
        assertNotNull(shownText(activity.getWindow().getDecorView(), "CO"));
        back(activity);

        // a report of it, written as a PDF and shared
        history = activity.findViewById(R.id.measurement_list);
        // Selects the first history row, creates a report, names it and confirms. Exactly one
        // report must then exist.
        InstrumentHost.tap(history.getChildAt(0).findViewById(R.id.checkOrderView));
        InstrumentHost.tap(activity.findViewById(R.id.create_report_button));
        InstrumentHost.run(500);
        nameDialog("Report 1");
        InstrumentHost.tap(activity.findViewById(R.id.confirm));
        InstrumentHost.run(500);
        assertEquals(1, dao.queryReports(null, null).size());
        RecyclerView reports = activity.findViewById(R.id.report_list);
        InstrumentHost.tap(reports.getChildAt(0).findViewById(R.id.checkOrderView));
        InstrumentHost.tap(activity.findViewById(R.id.report_save_button));
        Intent share = null;
        // Tries at most 100 single passes, about 10 s. Each round drains every started intent and
        // keeps the ACTION_SEND_MULTIPLE one.
        for (int i = 0; i < 100 && share == null; i++) {
            pass(1);
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (Intent.ACTION_SEND_MULTIPLE.equals(next.getAction())) share = next;
            }
        }
        assertNotNull(share);
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(streams.get(0).getPath().endsWith("Report 1.PDF"));
        byte[] head = new byte[4];
        // the provider's external_files path is the app's external files directory
        File pdf = new File(host.app.getExternalFilesDir(null), streams.get(0).getPath().substring("/external_files/".length()));
        try (InputStream in = new FileInputStream(pdf)) {
            assertEquals(4, in.read(head));
        }
        assertEquals("%PDF", new String(head, "US-ASCII"));
    }

    /**
     * A MultiRAE (the RAE binary family): its readings reach the snapshot, VOC past its high limit
     * alarms; its VOC being a PID sensor (id 88 00), the specific mode is offered and takes a tube
     * measurement's result.
     */
    @Test
    public void multiRaeReadingsAlarmAndSpecificMode() throws Exception {
        // The SENSOR_ID entry with bytes 88 00 makes the first gas the PID sensor that enables the
        // specific mode.
        LiveReadings live = new LiveReadings(SetupInstrument.multiRae().put("SENSOR_ID", new byte[]{0}, 0x88, 0x00).protocol(), Arrays.asList(
                new LiveReadings.Gas(0x0001, 0, 1, 50, 100, false, 110, 130, 60000),
                new LiveReadings.Gas(0x0101, 0, 0, 35, 200, false, 10, 10, 0)));
        GasInstrument instrument = new GasInstrument("MultiRAE Lite-M02A000456", "00:1B:2C:3D:4E:61", "MultiRAE Lite", "1.12",
                "Contoso Safety Systems", new byte[]{0x19, 0x3A, 0x01, 0x0C}, live);
        host = new InstrumentHost(false, instrument);
        host.pairFromDeviceList();
        screen = Robolectric.buildActivity(MeasurementActivity.class,
                new Intent(host.app, MeasurementActivity.class).setData(Uri.parse("/measurement"))).setup();
        pass(200);
        View decor = screen.get().getWindow().getDecorView();
        // "10" is the second gas's reading. The VOC row must show the alert image and the CO row
        // must not.
        assertNotNull(shownText(decor, "10"));
        InstrumentHost.shown(((View) shownText(decor, "VOC").getParent()).findViewById(R.id.sys_alert_img));
        assertNotEquals(View.VISIBLE, ((View) shownText(decor, "CO").getParent()).findViewById(R.id.sys_alert_img).getVisibility());
        // specific mode: a tube measurement run on the instrument gives a result, sent and saved
        InstrumentHost.tap(((TabLayout) screen.get().findViewById(R.id.header_tab_layout)).getTabAt(2).view);
        live.tube(0, 4);
        pass(100);
        RecyclerView results = screen.get().findViewById(R.id.recycler_view);
        // Scrolls to position 3 and taps the checkbox of the last row on screen.
        results.scrollToPosition(3);
        pass(2);
        InstrumentHost.tap(results.getChildAt(results.getChildCount() - 1).findViewById(R.id.sensor_select_box));
        InstrumentHost.tap(screen.get().findViewById(R.id.button_clear_selection));
        InstrumentHost.run(500);
        nameDialog("Tube 1");
        InstrumentHost.tap(screen.get().findViewById(R.id.measurement_name_secondary_button));
        pass(80);
        MeasureTable tube = new MeasurementReportDao(host.app).getAllMeasurements().get(0);
        assertEquals("Tube 1", tube.getName());
        // The tube measurement is saved with type 2, as the screen stores it.
        assertEquals(2, tube.getType());
    }

    /** A 3GPID (MiniRAE 3000) stays connected through its session and its reading reaches the snapshot. */
    @Test
    public void threeGpidReading() throws Exception {
        LiveReadings live = new LiveReadings(new RaeProtocol(), Arrays.asList(
                new LiveReadings.Gas(0x0001, 0, 1, 50, 100, false, 110, 130, 60000))).pid(0);
        host = new InstrumentHost(false, new GasInstrument("MiniRAE 3000-M03A000123", "00:1B:2C:3D:4E:62", "PGM-7320", "1.12",
                "RAE Systems", new byte[]{0x19, 0x3A, 0x01, 0x0C}, live));
        host.pairFromDeviceList();
        screen = Robolectric.buildActivity(MeasurementActivity.class,
                new Intent(host.app, MeasurementActivity.class).setData(Uri.parse("/measurement"))).setup();
        View decor = screen.get().getWindow().getDecorView();
        // Polls up to 400 single passes, about 40 s, until a "ppm" label is shown.
        for (int i = 0; i < 400 && shownText(decor, "ppm") == null; i++) {
            pass(1);
        }
        assertNotNull(shownText(decor, "Isobutylene"));
        assertNotNull(shownText(decor, "ppm"));
        // The instrument must still be connected after the whole session.
        assertTrue(host.instrument.isConnected());
    }

    /** A sensor row with a calibration result and no bump test result shows the calibration's result. */
    @Test
    public void calibrationResultWithoutBumpTest() {
        Context app = RuntimeEnvironment.getApplication();
        SensorBasicInformationItem item = new SensorBasicInformationItem();
        // Only calibration data is set, so the bump result field must show the null_data string.
        item.setCalibrationDate("2024-05-01");
        item.setCalibrationDateSuccess(true);
        BaseInforItemLayout row = new BaseInforItemLayout(app);
        row.bindInfo("BW Icon", item);
        assertEquals(app.getString(R.string.Success), ((TextView) row.findViewById(R.id.tv_sensor_calibrationNG)).getText().toString());
        assertEquals(app.getString(R.string.null_data), ((TextView) row.findViewById(R.id.tv_sensor_bumpNG)).getText().toString());
    }

    /** BW Icon continuous sampling: each sample's readings reach the rows of its reading table. */
    @Test
    public void raccoonSamplingTableShowsReadings() throws Exception {
        // the measurement page answers the config request (no limits set)
        MeasurementActivity activity = measureABwIcon(new JSONArray());
        startSampling(activity);
        // every row, not only those in alarm
        InstrumentHost.tap(activity.findViewById(R.id.toggle_icon));
        RecyclerView list = activity.findViewById(R.id.listContent);
        list.scrollToPosition(3);
        pass(2);
        // After scrolling to position 3, the last child on screen is the row whose reading table
        // must show O2's 20.9.
        View table = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.reading_value_container);
        assertNotNull(shownText(table, "20.9"));
    }
}
