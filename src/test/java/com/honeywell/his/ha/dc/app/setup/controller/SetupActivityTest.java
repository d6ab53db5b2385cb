package com.honeywell.his.ha.dc.app.setup.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.adapter.SetupListViewAdapter;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.configurator.BaseConfigurator;
import com.honeywell.his.ha.dc.data.store.AppPreferences;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;
import com.honeywell.his.ha.dc.multirae.sensor.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import bleinstrument.GasInstrument;
import setupinstrument.SetupInstrument;

/**
 * J13/J14 on a MicroRAE stand-in reached over the BLE link as the device list connects it: the
 * setup screen reads and shows the configuration, a value is edited, exported to a .dcc file and
 * imported back; a limit out of its range is refused, the review lists the edit, and writing it
 * changes the instrument. A MultiRAE's setup screen loads over the link the same way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MCSApplication.class)
public class SetupActivityTest {

    private final SetupInstrument setup = SetupInstrument.microRae();
    private InstrumentHost host;
    private ActivityController<SetupActivity> screenController;
    private SetupActivity screen;

    @Before
    public void openTheSetupScreen() throws Exception {
        openTheSetupScreen(new GasInstrument(InstrumentHost.NAME, InstrumentHost.ADDRESS,
                InstrumentHost.MODEL, InstrumentHost.FIRMWARE, "Contoso Safety Systems", new byte[]{0x19, 0x3A, 0x01, 0x0C},
                setup.protocol()));
    }

    private void openTheSetupScreen(GasInstrument instrument) throws Exception {
        host = new InstrumentHost(false, instrument);
        host.connect();
        AppPreferences.getInstance(host.app).setAutoRefreshSetUp(true);
        screenController = Robolectric.buildActivity(SetupActivity.class).setup();
        screen = screenController.get();
        InstrumentHost.run(10000);
        // the sections open collapsed: "expand all" (its button guards against taps within a second)
        expandAll(screen.getWindow().getDecorView());
        InstrumentHost.run(1000);
    }

    private static void expandAll(View v) {
        if (v instanceof SetupListViewAdapter) {
            ((SetupListViewAdapter) v).expandAll();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                expandAll(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    @After
    public void close() throws Exception {
        host.close();
    }

    /** The CO sensor's low alarm on the sensor page. */
    private EditText coLowAlarm() {
        return (EditText) screen.getWindow().getDecorView().findViewWithTag(screen.getString(R.string.title_parent_alarm_low));
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void press(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        InstrumentHost.run(1000);
    }

    @Test
    public void showsTheConfigurationAndRoundTripsAnEditThroughADccFile() throws Exception {
        List<String> shown = new ArrayList<>();
        texts(screen.getWindow().getDecorView(), shown);
        assertTrue(shown.contains("MC0003"));
        assertEquals("35", coLowAlarm().getText().toString());

        coLowAlarm().setText("40");
        screen.findViewById(R.id.layout_setup_export).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.inputET)).setText("site");
        press(R.id.btnRight);
        Field root = BaseConfigurator.class.getDeclaredField("LOG_ROOT");
        root.setAccessible(true);
        File dcc = new File(root.get(null) + "/DeviceConfigurator/LogUtil/site.dcc");
        assertTrue(dcc.exists());

        coLowAlarm().setText("45");
        screen.findViewById(R.id.layout_setup_import).performClick();
        press(R.id.btnRight);
        // the file picker covers the screen until the file is picked
        ShadowActivity shadow = shadowOf(screen);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        screenController.pause();
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(dcc)));
        screenController.resume();
        InstrumentHost.run(1000);
        // the screen shows the imported value again
        assertEquals("40", coLowAlarm().getText().toString());
    }

    /** A MultiRAE connects the same way (its session opens) and its setup screen reads its sensors. */
    @Test
    public void aMultiRaeConnectsAndItsSetupScreenShowsItsSensors() throws Exception {
        screenController.pause().stop().destroy();
        host.close();
        openTheSetupScreen(new GasInstrument("MRP-M02A000123", "00:1B:2C:3D:4E:70", "PGM-6248", "1.12", "Contoso Safety Systems",
                new byte[]{0x19, 0x3A, 0x01, 0x0C}, SetupInstrument.multiRae().protocol()));
        assertTrue(DeviceManager.getInstance(host.app).getCurrentDevice() instanceof DeviceInfo);
        List<String> shown = new ArrayList<>();
        texts(screen.getWindow().getDecorView(), shown);
        assertTrue(shown.contains("SCMR0002"));
    }

    @Test
    public void theReviewListsTheEditAndWritingItChangesTheInstrument() {
        coLowAlarm().setText("2000");
        assertNotNull(coLowAlarm().getError());
        coLowAlarm().setText("40");
        assertNull(coLowAlarm().getError());

        screen.findViewById(R.id.layout_setup_upload).performClick();
        Intent review = shadowOf(screen).getNextStartedActivityForResult().intent;
        SetupReviewActivity reviewScreen = Robolectric.buildActivity(SetupReviewActivity.class, review).setup().get();
        List<String> listed = new ArrayList<>();
        texts(reviewScreen.findViewById(R.id.container), listed);
        assertTrue(listed.contains("40") && listed.contains("35"));

        reviewScreen.findViewById(R.id.btn_setup_confirmPWD).performClick();
        InstrumentHost.run(5000);
        byte[] coParams = setup.stored("SENSOR_PARA_GET", (byte) 2, (byte) 0, (byte) 0x17);
        assertArrayEquals(new byte[]{0, 40}, new byte[]{coParams[2], coParams[3]});
        assertFalse(setup.sets().isEmpty());
    }
}
