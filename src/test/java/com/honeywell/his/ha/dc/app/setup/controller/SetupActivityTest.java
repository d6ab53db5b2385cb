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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.configurator.BaseConfigurator;
import com.honeywell.his.ha.dc.data.store.AppPreferences;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;
import com.honeywell.his.ha.dc.multirae.sensor.DeviceInfo;
import com.honeywell.his.ha.dc.util.ClickGuard;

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
import java.util.Arrays;
import java.util.Map;
import java.util.function.Predicate;

import bleinstrument.GasInstrument;
import setupinstrument.SetupInstrument;

/**
 * On a MicroRAE stand-in reached over the BLE link as the device list connects it: the
 * setup screen reads and shows the configuration, a value is edited, exported to a .dcc file and
 * imported back; a limit out of its range is refused, the review lists the edit, and writing it
 * changes the instrument. A MultiRAE's and a LAM's setup screens load over the link the same way;
 * each read configuration shows its values with none out of its range. An AreaRAE's is drawn and
 * its edit written the same way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MCSApplication.class)
public class SetupActivityTest {

    private SetupInstrument setup = SetupInstrument.microRae();
    /** The tag of the sensor page's low alarm field. */
    private int lowAlarm = R.string.title_parent_alarm_low;
    private InstrumentHost host;
    private ActivityController<SetupActivity> screenController;
    private SetupActivity screen;

    @Before
    public void openTheSetupScreen() throws Exception {
        openTheSetupScreen(setup.installedIn(new GasInstrument(InstrumentHost.NAME, InstrumentHost.ADDRESS,
                InstrumentHost.MODEL, InstrumentHost.FIRMWARE, "Contoso Safety Systems", new byte[]{0x19, 0x3A, 0x01, 0x0C},
                setup.protocol())));
    }

    private void openTheSetupScreen(GasInstrument instrument) throws Exception {
        openTheSetupScreen(instrument, null);
    }

    /**
     * An instrument that asks for its password (a LAM) gets it on the screen, which then reads it
     * on Download; the others are read as the screen opens.
     */
    private void openTheSetupScreen(GasInstrument instrument, String password) throws Exception {
        host = new InstrumentHost(false, instrument);
        host.connect();
        AppPreferences.getInstance(host.app).setAutoRefreshSetUp(password == null);
        screenController = Robolectric.buildActivity(SetupActivity.class).setup();
        screen = screenController.get();
        // the actions' guard drops a second tap within a second of the phone's real clock, which
        // the earlier test's tap may have been
        Field taps = ClickGuard.class.getDeclaredField("lastClickTimes");
        taps.setAccessible(true);
        ((Map<?, ?>) taps.get(null)).clear();
        if (password != null) {
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.inputET)).setText(password);
            press(R.id.btnRight);
            InstrumentHost.tap(screen.findViewById(R.id.layout_setup_download));
        }
        InstrumentHost.run(10000);
        // the sections open collapsed: "expand all"
        InstrumentHost.tap(screen.findViewById(R.id.layout_setup_collapse));
        InstrumentHost.run(1000);
    }

    @After
    public void close() throws Exception {
        host.close();
    }

    /** The CO sensor's low alarm on the sensor page. */
    private EditText coLowAlarm() {
        return (EditText) screen.getWindow().getDecorView().findViewWithTag(screen.getString(lowAlarm));
    }

    /** The text view under v that reads text, as the user sees it. */
    private static TextView shown(View v, String text) {
        TextView found = first(v, t -> t.getText().toString().equals(text));
        return found == null ? null : InstrumentHost.shown(found);
    }

    /** A field under v that shows an error (its value out of its range), or null. */
    private static TextView inError(View v) {
        return first(v, t -> t.getError() != null);
    }

    /** The first text view under v, in the view tree's order, that matches, or null. */
    private static TextView first(View v, Predicate<TextView> matches) {
        if (v instanceof TextView && matches.test((TextView) v)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = first(((ViewGroup) v).getChildAt(i), matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void press(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        InstrumentHost.tap(dialog.findViewById(button));
        InstrumentHost.run(1000);
    }

    @Test
    public void showsTheConfigurationAndRoundTripsAnEditThroughADccFile() throws Exception {
        assertNotNull(shown(screen.getWindow().getDecorView(), "MC0002"));
        assertNull(inError(screen.getWindow().getDecorView()));
        assertEquals("35", InstrumentHost.shown(coLowAlarm()).getText().toString());

        coLowAlarm().setText("40");
        InstrumentHost.tap(screen.findViewById(R.id.layout_setup_export));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.inputET)).setText("site");
        press(R.id.btnRight);
        Field root = BaseConfigurator.class.getDeclaredField("LOG_ROOT");
        root.setAccessible(true);
        File dcc = new File(root.get(null) + "/DeviceConfigurator/LogUtil/site.dcc");
        assertTrue(dcc.exists());

        coLowAlarm().setText("45");
        InstrumentHost.tap(screen.findViewById(R.id.layout_setup_import));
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
        assertEquals("40", InstrumentHost.shown(coLowAlarm()).getText().toString());
    }

    /**
     * A MultiRAE connects the same way (its session opens) and its setup screen reads its sensors
     * and its glance items, which can be edited; a policy, once enforced, takes No or Yes, which
     * the review lists and writing sends to the instrument.
     */
    @Test
    public void aMultiRaeConnectsAndItsSetupScreenShowsItsSensors() throws Exception {
        screenController.pause().stop().destroy();
        host.close();
        setup = SetupInstrument.multiRae();
        openTheSetupScreen(new GasInstrument("MRP-M02A000123", "00:1B:2C:3D:4E:70", "PGM-6248", "1.12", "Contoso Safety Systems",
                new byte[]{0x19, 0x3A, 0x01, 0x0C}, setup.protocol()));
        assertTrue(DeviceManager.getInstance(host.app).getCurrentDevice() instanceof DeviceInfo);
        assertNotNull(shown(screen.getWindow().getDecorView(), "SCMR0001"));
        assertNull(inError(screen.getWindow().getDecorView()));
        // edited, an included glance item is removed: it goes back among the available ones
        InstrumentHost.tap(screen.findViewById(R.id.layout_setup_edit));
        View battery = (View) shown(screen.getWindow().getDecorView(), "Battery").getParent();
        InstrumentHost.tap(battery.findViewById(R.id.iv_items_delete));
        assertNull(shown((View) battery.getParent(), "Battery"));
        // the bump test policy (off, bypass allowed: Yes) is enforced, then No is chosen in place
        // of Yes
        View policy = (View) shown(screen.getWindow().getDecorView(), screen.getString(R.string.policy_bump_due)).getParent();
        InstrumentHost.tap(policy.findViewById(R.id.alarm_bump_test_check_box));
        InstrumentHost.tap(policy.findViewById(R.id.alarm_bump_test_no));
        assertFalse(((RadioButton) policy.findViewById(R.id.alarm_bump_test_yes)).isChecked());
        InstrumentHost.tap(screen.findViewById(R.id.layout_setup_upload));
        Intent review = shadowOf(screen).getNextStartedActivityForResult().intent;
        SetupReviewActivity reviewScreen = Robolectric.buildActivity(SetupReviewActivity.class, review).setup().get();
        assertNotNull(shown(reviewScreen.findViewById(R.id.container), screen.getString(R.string.text_not_allowed)));
        InstrumentHost.tap(reviewScreen.findViewById(R.id.btn_setup_confirmPWD));
        press(R.id.btnLeft);
        InstrumentHost.run(5000);
        // enforced (bit 0), bypass not allowed (bit 1)
        assertEquals(3, setup.stored("POLICY_GET")[0]);
    }

    /** A MicroRAE's CO2 sensor (program code 0x81C0, past a short's range) is offered for the data log. */
    @Test
    public void aMicroRaesCo2SensorIsOfferedForTheDataLog() throws Exception {
        screenController.pause().stop().destroy();
        host.close();
        setup = SetupInstrument.microRae().put("SENSOR_ID", new byte[]{3}, 0xC0, 0x81).put("SENSOR_NAME", new byte[]{3}, 'C', 'O', '2');
        openTheSetupScreen();
        View dataLog = (View) shown(screen.getWindow().getDecorView(), screen.getString(R.string.configure_sensors_align_sd_des)).getParent();
        assertNotNull(first(dataLog, t -> t instanceof CheckBox && t.getText().toString().startsWith("CO2")));
    }

    /** A LAM's setup screen (once given its password) shows its radio among its connectivity settings. */
    @Test
    public void aLamsSetupScreenShowsItsRadio() throws Exception {
        screenController.pause().stop().destroy();
        host.close();
        setup = SetupInstrument.lam();
        openTheSetupScreen(setup.installedIn(new GasInstrument("RigRat-LAM0001", "00:1B:2C:3D:4E:71", "RigRat", "2.0",
                "Contoso Safety Systems", new byte[]{0x19, 0x3A, 0x01, 0x0C}, setup.protocol())), "0000");
        assertNotNull(shown(screen.getWindow().getDecorView(), "LM0002"));
        assertNotNull(shown(screen.getWindow().getDecorView(), screen.getString(R.string.config_bluetooth)));
        assertNotNull(shown(screen.getWindow().getDecorView(), "00.1B.2C.3D.4E.71"));
        assertNull(inError(screen.getWindow().getDecorView()));
    }

    /** A LAM whose user ID was never set (blank) writes an edited site ID. */
    @Test
    public void aLamWithABlankUserIdWritesAnEditedSiteId() throws Exception {
        screenController.pause().stop().destroy();
        host.close();
        setup = SetupInstrument.lam();
        Arrays.fill(setup.stored("SITE_USER_GET"), 9, 17, (byte) 0);
        openTheSetupScreen(setup.installedIn(new GasInstrument("RigRat-LAM0001", "00:1B:2C:3D:4E:71", "RigRat", "2.0",
                "Contoso Safety Systems", new byte[]{0x19, 0x3A, 0x01, 0x0C}, setup.protocol())), "0000");
        shown(screen.getWindow().getDecorView(), "SITE0001").setText("SITE0002");
        InstrumentHost.tap(screen.findViewById(R.id.layout_setup_upload));
        Intent review = shadowOf(screen).getNextStartedActivityForResult().intent;
        SetupReviewActivity reviewScreen = Robolectric.buildActivity(SetupReviewActivity.class, review).setup().get();
        InstrumentHost.tap(reviewScreen.findViewById(R.id.btn_setup_confirmPWD));
        InstrumentHost.run(5000);
        assertEquals("SITE0002", new String(setup.stored("SITE_USER_GET"), 0, 8, "US-ASCII"));
    }

    /** A LAM's backlight time row shows its timeout (30 s) and an edit there is written as the timeout. */
    @Test
    public void aLamsBacklightTimeRowShowsAndWritesTheTimeout() throws Exception {
        screenController.pause().stop().destroy();
        host.close();
        setup = SetupInstrument.lam();
        openTheSetupScreen(setup.installedIn(new GasInstrument("RigRat-LAM0001", "00:1B:2C:3D:4E:71", "RigRat", "2.0",
                "Contoso Safety Systems", new byte[]{0x19, 0x3A, 0x01, 0x0C}, setup.protocol())), "0000");
        View timeRow = (View) shown(screen.getWindow().getDecorView(), screen.getString(R.string.lam_backlight_time)).getParent();
        TextView time = first(timeRow, t -> t instanceof EditText);
        assertEquals("30", time.getText().toString());
        time.setText("60");
        writeTheEdits();
        assertArrayEquals(new byte[]{0, 50, 60}, setup.stored("BACK_LIGHT_GET"));
    }

    /** An AreaRAE's alarm type (latched) is written as its type; its alert mode (buzzer only) stays. */
    @Test
    public void anAreaRaesAlarmTypeIsWrittenAsItsType() throws Exception {
        assertArrayEquals(new byte[]{0, 2}, chooseTheLatchedAlarm(SetupInstrument.areaRae(), 2,
                "AreaRAE Pro-M03A000123", "00:1B:2C:3D:4E:71", "PGM-2601"));
    }

    /** A MultiRAE's alarm type is written as its type; its alarm level (6) stays. */
    @Test
    public void aMultiRaesAlarmTypeIsWrittenAndItsLevelKept() throws Exception {
        assertArrayEquals(new byte[]{0, 6}, chooseTheLatchedAlarm(SetupInstrument.multiRae(), 6,
                "MRP-M02A000123", "00:1B:2C:3D:4E:70", "PGM-6248"));
    }

    /** Opens the setup of an instrument whose alarm is type 1 at the given level, chooses the latched type and writes it. */
    private byte[] chooseTheLatchedAlarm(SetupInstrument instrument, int level, String name, String address, String model) throws Exception {
        screenController.pause().stop().destroy();
        host.close();
        setup = instrument;
        setup.put("ALARM_INFO_GET", null, 1, level);
        openTheSetupScreen(new GasInstrument(name, address, model, "1.12", "Contoso Safety Systems",
                new byte[]{0x19, 0x3A, 0x01, 0x0C}, setup.protocol()));
        InstrumentHost.tap(screen.findViewById(R.id.layout_setup_edit));
        InstrumentHost.tap(shown(screen.getWindow().getDecorView(), screen.getString(R.string.bp_alarm)));
        writeTheEdits();
        return setup.stored("ALARM_INFO_GET");
    }

    /** Upload, then confirm the review: the edits are written to the instrument. */
    private void writeTheEdits() {
        InstrumentHost.tap(screen.findViewById(R.id.layout_setup_upload));
        Intent review = shadowOf(screen).getNextStartedActivityForResult().intent;
        SetupReviewActivity reviewScreen = Robolectric.buildActivity(SetupReviewActivity.class, review).setup().get();
        InstrumentHost.tap(reviewScreen.findViewById(R.id.btn_setup_confirmPWD));
        InstrumentHost.run(5000);
    }

    @Test
    public void theReviewListsTheEditAndWritingItChangesTheInstrument() {
        coLowAlarm().setText("2000");
        assertNotNull(coLowAlarm().getError());
        coLowAlarm().setText("40");
        assertNull(coLowAlarm().getError());

        InstrumentHost.tap(screen.findViewById(R.id.layout_setup_upload));
        Intent review = shadowOf(screen).getNextStartedActivityForResult().intent;
        SetupReviewActivity reviewScreen = Robolectric.buildActivity(SetupReviewActivity.class, review).setup().get();
        assertNotNull(shown(reviewScreen.findViewById(R.id.container), "40"));
        assertNotNull(shown(reviewScreen.findViewById(R.id.container), "35"));

        InstrumentHost.tap(reviewScreen.findViewById(R.id.btn_setup_confirmPWD));
        InstrumentHost.run(5000);
        byte[] coParams = setup.stored("SENSOR_PARA_GET", (byte) 2, (byte) 0, (byte) 0x17);
        assertArrayEquals(new byte[]{0, 40}, new byte[]{coParams[2], coParams[3]});
        assertFalse(setup.sets().isEmpty());
    }

    /**
     * An AreaRAE's setup screen reads all its settings (its gas library's custom and "my" gases
     * too) and is drawn as the phone draws it; its edit is reviewed and written the same way.
     */
    @Test
    public void anAreaRaeShowsItsSettingsAndWritesAnEdit() throws Exception {
        screenController.pause().stop().destroy();
        host.close();
        setup = SetupInstrument.areaRae();
        lowAlarm = R.string.lowAlarmAlarmUnits;
        openTheSetupScreen(new GasInstrument("AreaRAE Pro-M03A000123", "00:1B:2C:3D:4E:71", "PGM-2601", "1.12", "Contoso Safety Systems",
                new byte[]{0x19, 0x3A, 0x01, 0x0C}, setup.protocol()));
        View root = screen.getWindow().getDecorView();
        InstrumentHost.draw(root);
        assertNotNull(shown(root, "AR0002"));
        assertNull(inError(root));
        // the instrument bar shows the serial of the advertised name
        assertNotNull(shown(root, "M03A000123"));
        theReviewListsTheEditAndWritingItChangesTheInstrument();
    }
}
