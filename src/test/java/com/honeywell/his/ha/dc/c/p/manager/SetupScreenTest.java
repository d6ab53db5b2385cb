package com.honeywell.his.ha.dc.c.p.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.multirae.MultiRAESensorTableView;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.ota.UpgradeController;
import com.honeywell.his.ha.dc.settings.SensorParamCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import setupinstrument.SetupInstrument;

/**
 * J13/J14 on a MultiRAE (the other families share the path): the setup screen reads the
 * configuration from the instrument stand-in and shows it, a value is edited, the review lists
 * the edits, writing them changes the instrument, and an alarm beyond the sensor's over-range is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MCSApplication.class)
public class SetupScreenTest {

    /** DeviceManager keeps one configurator per model name, so each test has its own instrument. */
    private static int serial;
    private final SetupInstrument instrument = SetupInstrument.multiRae();
    private Activity activity;
    private DeviceConfigController controller;
    private MultiRAESensorTableView sensors;

    @Before
    public void readTheInstrument() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseDevice multiRae = new BaseDevice("MultiRAE Lite-M0" + (++serial)) {
            @Override
            protected UpgradeController buildUpgradeManager() {
                return null;
            }

            @Override
            public int getProductId() {
                return 0;
            }

            @Override
            public boolean supportChart() {
                return false;
            }
        };
        DeviceManager.getInstance(activity).getControllers().put(multiRae.getModelName(), instrument.directLink(multiRae));
        controller = new DeviceConfigController(activity, multiRae);
        final boolean[] done = {false};
        controller.startDownloadConfiguration(new DeviceConfigController.Listener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(String message) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done[0]);
        sensors = new MultiRAESensorTableView(activity, controller, 10, false);
        activity.setContentView(sensors);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText field(int label) {
        return (EditText) sensors.findViewWithTag(activity.getString(label));
    }

    private SensorParamCommand vocParams() {
        return (SensorParamCommand) controller.getBleDevice().createItem(CommandCode.SENSOR_PARA_GET.getCmdIndex(), (byte) 0);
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

    @Test
    public void showsTheConfigurationAndTakesAnEdit() {
        List<String> shown = new ArrayList<>();
        texts(sensors, shown);
        assertTrue(shown.contains("SCMR0001"));
        assertEquals("50.0", field(R.string.LowAlarm).getText().toString());

        field(R.string.LowAlarm).setText("60");
        assertEquals(60f, vocParams().getParam(1), 0f);
        assertTrue(controller.getBleDevice().isFinished());
    }

    @Test
    public void theReviewListsTheEditsAndWritingThemChangesTheInstrument() {
        field(R.string.LowAlarm).setText("2000");
        assertNotNull(field(R.string.LowAlarm).getError());
        assertEquals(50f, vocParams().getParam(1), 0f);

        field(R.string.LowAlarm).setText("60");
        assertNull(field(R.string.LowAlarm).getError());
        List<String> review = new ArrayList<>();
        texts(controller.getScreen().getView(), review);
        assertTrue(review.contains("60") && review.contains("50"));

        controller.startUpload(new DeviceConfigController.Listener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String message) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, instrument.stored("SENSOR_PARA_GET", (byte) 0, (byte) 0, (byte) 0x17)[3]);
        assertFalse(controller.getBleDevice().isFinished());
    }
}
