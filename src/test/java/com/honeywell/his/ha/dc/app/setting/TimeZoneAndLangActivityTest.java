/*
 * Runs the device list's quick set-up of a Raccoon instrument, the time zone screen and the
 * Capacitor bridge page as one flow. The page's part is played by calling CMAPBridge plugin
 * methods directly. Two addListener calls collect what the app sends to the page: native requests
 * and BLE replies. The flow is that the device list asks the page for a quick set-up, the time
 * zone screen sends the chosen zone, and the test writes that zone to the instrument as a property
 * frame through cmd_ble_sendCmd. The page then confirms the save and the device list drops the
 * connection. InstrumentHost.run advances instrument time between steps.
 */
package com.honeywell.his.ha.dc.app.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeFragment;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.devicelist.controller.DeviceListActivity;
import com.honeywell.his.ha.dc.app.setup.controller.MainBridgeActivity;
import com.honeywell.his.ha.dc.checksum.DeviceCommand;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;
import com.honeywell.his.ha.dc.util.ByteUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import bleinstrument.GasInstrument;
import bleinstrument.RaccoonProtocol;

/**
 * The device list's quick set-up of a Raccoon opens the screen; its time zone goes to the bridge page, which
 * sets it on the instrument through the app and answers.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeZoneAndLangActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private InstrumentHost host;

    @After
    public void close() throws Exception {
        // The host exists only once the test has built it; close assumes the test got that far.
        host.close();
    }

    @Test
    public void quickSetupOpensItAndSaveSetsTheTimeZoneOnTheInstrumentThroughThePage() throws Exception {
        // The protocol keeps the instrument's properties, so the written time zone can be read
        // back from it.
        RaccoonProtocol raccoon = new RaccoonProtocol("BW Icon", "B1234567", "1.00");
        host = new InstrumentHost(false, new GasInstrument("BW-Icon-B1234567", "00:1B:2C:3D:4E:61", "BW Icon", "1.00",
                "Contoso Safety Systems", new byte[]{0x19, 0x3A, 0x01, 0x0C}, raccoon));
        // The bridge page is set up before the device list connects, so the listeners below are in
        // place for its first request.
        ActivityController<MainBridgeActivity> page = Robolectric.buildActivity(MainBridgeActivity.class).setup();
        InstrumentHost.run(500);
        Bridge bridge = ((BridgeFragment) page.get().getSupportFragmentManager().findFragmentById(R.id.container)).getBridge();
        // A listener call's getResults grows with each event of that name, so the latest request
        // is always the last element.
        PluginCall requests = bridge.callPluginMethod("CMAPBridge", "addListener", new JSObject().put("eventName", "sbc_native_request"));
        PluginCall replies = bridge.callPluginMethod("CMAPBridge", "addListener", new JSObject().put("eventName", "sbc_ble_responseCmd"));

        // the device list connects the Raccoon and asks the page for its quick set-up, which answers "0000"
        DeviceListActivity deviceList = host.pairFromDeviceList().get();
        assertEquals("cmd_device_quickSetUp", requests.getResults().get(requests.getResults().size() - 1).getString("cmd"));
        // The page answers the quick set-up with "0000"; the dialog's right button then lets the
        // device list go on.
        bridge.callPluginMethod("CMAPBridge", "sendCommand", new JSObject().put("cmd", "cmd_device_quickSetUp").put("type", "quickSetUp").put("result", "0000"));
        InstrumentHost.run(500);
        InstrumentHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnRight));
        // The intent is kept because it is handed back with the result to the device list at the
        // end.
        Intent opened = shadowOf(deviceList).getNextStartedActivityForResult().intent;
        ActivityController<TimeZoneAndLangActivity> screen = Robolectric.buildActivity(TimeZoneAndLangActivity.class, opened).setup();
        InstrumentHost.run(500);
        InstrumentHost.tap(screen.get().findViewById(R.id.btnSave));
        InstrumentHost.run(500);
        // Saving the screen sends one more request; its requestData carries the chosen zone as a
        // decimal string.
        JSObject request = requests.getResults().get(requests.getResults().size() - 1);
        assertEquals("BW-Icon", request.getString("deviceType"));
        int zone = Integer.parseInt(request.getJSObject("requestData").getString("selectTimeZone"));

        // the page writes the time zone property to the instrument and reads its answer
        byte[] frame = DeviceCommand.createPropertyRequestCMD(new byte[]{0x63, 0x35}, ByteUtils.shortToBytes(zone)).getSendCmd();
        bridge.callPluginMethod("CMAPBridge", "sendCommand", new JSObject().put("cmd", "cmd_ble_sendCmd")
                .put("param", new JSObject().put("command", ByteUtils.toHex(frame, false))));
        // Polls up to 20 times, each with 100 ms of real sleep and 100 ms of instrument time, so
        // about two seconds at most.
        for (int i = 0; i < 20 && replies.getResults().isEmpty(); i++) {
            Thread.sleep(100);
            InstrumentHost.run(100);
        }
        // The value the instrument now holds must equal the zone's two bytes.
        assertArrayEquals(ByteUtils.shortToBytes(zone), raccoon.getProperty(com.honeywell.his.ha.dc.command.device.DeviceCommand.USER_TIME_ZONE));
        // The reply is hex, so it is turned into bytes and read as text.
        String answer = new String(ByteUtils.toBytes(replies.getResults().get(0).getString("response")));
        // Hex 02BC is 700 in decimal, the same number saved to preferences below.
        assertTrue(answer, answer.contains("6335=02BC"));

        bridge.callPluginMethod("CMAPBridge", "sendCommand", new JSObject().put("cmd", "cmd_device_timeZoneAndLanguage").put("result", "1"));
        InstrumentHost.run(100);
        // The page reports success with result "1"; the positive button of the alert then confirms
        // the save.
        InstrumentHost.tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        InstrumentHost.run(100);

        // The zone is stored in the "data" preferences under "timeZoneVale" as the string "700".
        assertEquals("700", app.getSharedPreferences("data", 0).getString("timeZoneVale", null));
        assertTrue(screen.get().isFinishing());
        assertEquals(2000, shadowOf(screen.get()).getResultCode());
        // back on the device list, the instrument is let go to restart with its new settings
        shadowOf(deviceList).receiveResult(opened, 2000, null);
        InstrumentHost.run(1000);
        // After the result and one second of instrument time, the device list has dropped the
        // instrument's connection.
        assertFalse(host.instrument.isConnected());
        // The screen and the bridge page are taken down so they do not outlive the test.
        screen.destroy();
        page.pause().stop().destroy();
    }
}
