package com.honeywell.his.ha.dc.app.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeFragment;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.controller.MainBridgeActivity;
import com.honeywell.his.ha.dc.device.paired.PairedDevice;
import com.honeywell.his.ha.dc.framework.database.PairedDeviceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J12: a Raccoon's time zone and language go to the bridge page, and its answer saves them. */
@RunWith(RobolectricTestRunner.class)
public class TimeZoneAndLangActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void saveSendsTheChoiceToThePageAndItsAnswerKeepsIt() {
        new PairedDeviceDao(app).save(new PairedDevice("00:11:22:33:44:55", "BW-Icon-0001", "", "1.0", "", 1));
        ActivityController<MainBridgeActivity> page = Robolectric.buildActivity(MainBridgeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Bridge bridge = ((BridgeFragment) page.get().getSupportFragmentManager().findFragmentById(R.id.container)).getBridge();
        PluginCall requests = bridge.callPluginMethod("CMAPBridge", "addListener", new JSObject().put("eventName", "sbc_native_request"));

        ActivityController<TimeZoneAndLangActivity> screen = Robolectric.buildActivity(TimeZoneAndLangActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        screen.get().findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        JSObject request = requests.getResults().get(requests.getResults().size() - 1);
        assertEquals("BW-Icon", request.getString("deviceType"));
        assertEquals("700", request.getJSObject("requestData").getString("selectTimeZone"));

        // the page has set the instrument and answers
        bridge.callPluginMethod("CMAPBridge", "sendCommand", new JSObject().put("cmd", "cmd_device_timeZoneAndLanguage").put("result", "1"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog saved = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("700", app.getSharedPreferences("data", 0).getString("timeZoneVale", null));
        assertTrue(screen.get().isFinishing());
        assertEquals(2000, shadowOf(screen.get()).getResultCode());
        screen.destroy();
        page.pause().stop().destroy();
    }
}
