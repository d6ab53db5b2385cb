/*
 * Drives the page's bridge commands under Robolectric, as the page would send them. Each test
 * opens MainBridgeActivity and takes the Bridge from the BridgeFragment in R.id.container. It then
 * calls the CMAPBridge plugin's sendCommand or addListener and checks what follows: the call's
 * results, files on disk, started intents, bus events or dialogs. The main looper is idled after
 * each call, so the plugin's main-thread work has run before anything is asserted. The find-device
 * tests close this page and instead drive DeviceListActivity's own bridge through an
 * InstrumentHost, which they close in finally.
 */
package com.honeywell.his.ha.dc.cmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeFragment;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.devicelist.controller.DeviceListActivity;
import com.honeywell.his.ha.dc.app.setup.controller.MainBridgeActivity;
import com.honeywell.his.ha.dc.c.event.SensorListResult;
import com.honeywell.his.ha.dc.data.store.AppPreferences;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.view.residemenu.MenuEntry;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import bleinstrument.GasInstrument;
import bleinstrument.RaccoonProtocol;

/** The page's commands, sent through the bridge that MainBridgeActivity hosts. */
@RunWith(RobolectricTestRunner.class)
public class CMAPHandlersTest {
    /**
     * The Robolectric application, whose files dir, started activities and content resolver the
     * tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set to null by the find-device tests once they have closed it, which the teardown checks.
     */
    private ActivityController<MainBridgeActivity> page;
    private Bridge bridge;

    @Before
    public void openBridgePage() {
        // setup() creates, starts and resumes the activity, so the fragment holding the bridge
        // exists before the lookup below.
        page = Robolectric.buildActivity(MainBridgeActivity.class).setup();
        // Lets work posted during start-up finish before the fragment and its bridge are read.
        shadowOf(Looper.getMainLooper()).idle();
        bridge = ((BridgeFragment) page.get().getSupportFragmentManager().findFragmentById(R.id.container)).getBridge();
    }

    @After
    public void closeBridgePage() {
        // bwIconHost has already torn the page down and nulled it, so this guard skips a second
        // pause/stop/destroy.
        if (page != null) {
            page.pause().stop().destroy();
        }
    }

    /** The page's sendCommand({cmd, data}). */
    private PluginCall send(String cmd, JSObject data) {
        // The command name and its payload go under the "cmd" and "data" keys, the shape the
        // page's sendCommand uses.
        PluginCall call = bridge.callPluginMethod("CMAPBridge", "sendCommand", new JSObject().put("cmd", cmd).put("data", data));
        // Runs what the plugin posted to the main thread, so its answers are in the call before
        // the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return call;
    }

    private JSObject fileAction(String action, String path, String content) {
        // Returns only the first answer; a null content is put as it is for the read, exists and
        // delete actions.
        return send("cmd_file_action", new JSObject().put("action", action).put("path", path).put("content", content)).getResults().get(0);
    }

    @Test
    public void fileActionsWorkInTheFilesDir() throws Exception {
        // Content travels as Base64 with no line breaks, so the read must return this exact
        // string.
        String hello = Base64.encodeToString("hello".getBytes(), Base64.NO_WRAP);
        fileAction("writeFile", "a.txt", hello);
        assertEquals(hello, fileAction("readFile", "a.txt", null).getString("content"));
        assertTrue(fileAction("exists", "a.txt", null).getBoolean("exists"));
        fileAction("deleteFile", "a.txt", null);
        // Deletion is checked on disk, not through the command's answer.
        assertFalse(new File(app.getFilesDir(), "a.txt").exists());
    }

    @Test
    public void fileActionOutsideTheFilesDirIsRefused() {
        // "../escape.txt" resolves to the parent of the files dir, one level outside it.
        JSObject answer = fileAction("writeFile", "../escape.txt", Base64.encodeToString("x".getBytes(), Base64.NO_WRAP));
        assertFalse(new File(app.getFilesDir().getParentFile(), "escape.txt").exists());
        // The refusal shows both on disk and as an answer with no filePath.
        assertNull(answer.getString("filePath"));
    }

    @Test
    public void uploadOfAMissingLogIsAnsweredWithFailure() {
        // The path is built but the file is never created, so the upload has nothing to send.
        String gone = new File(app.getFilesDir(), "uploaded-before.csv").getPath();
        PluginCall call = send("cmd_device_sendDataLogList", new JSObject().put("response", gone).put("type", "DataLog"));
        // A missing file still gets exactly one answer, with result false, not an error.
        assertEquals(1, call.getResults().size());
        assertFalse(call.getResults().get(0).getBool("result"));
    }

    @Test
    public void unknownCommandIsNotAnswered() {
        PluginCall call = send("cmd_no_such_command", new JSObject());
        // No result and no error message: the call is left without any reply.
        assertTrue(call.getResults().isEmpty());
        assertNull(call.getErrorMessage());
    }

    @Test
    public void settingsAndDeviceInfoAreAnswered() throws Exception {
        // Stored by one command, then read back through another.
        send("cmd_device_sendHostSettingInfo", new JSObject().put("hostAddress", "https://127.0.0.1").put("connectionPort", 8883));
        assertEquals("https://127.0.0.1", send("cmd_device_getHostSettingList", new JSObject()).getResults().get(0).getString("hostAddress"));

        // commit() writes synchronously, so the getAppConfig call below sees 7.
        AppPreferences.getInstance(app).getPrefs().edit().putInt("auto_purge_timeout", 7).commit();
        assertEquals(7, (int) send("cmd_device_getAppConfig", new JSObject()).getResults().get(0).getInteger("autoPurgeTimeout"));

        JSObject device = send("cmd_device_getInfo", new JSObject()).getResults().get(0);
        // A fresh app reports no login and no connected device.
        assertFalse(device.getBoolean("hasLogin"));
        assertFalse(device.getBoolean("isConnect"));
    }

    /**
     * Collects every SensorListResult posted on the app's Otto bus while registered.
     */
    public static class HistoryListener {
        final List<SensorListResult> results = new ArrayList<>();

        @Subscribe
        public void onHistory(SensorListResult result) {
            results.add(result);
        }
    }

    @Test
    public void historyDevicesAreHandedToTheApp() throws Exception {
        HistoryListener listener = new HistoryListener();
        // Registered on AppManager so the event raised by the save reaches this listener.
        AppManager.getInstance(app).registerQuietly(listener);
        JSObject info = new JSObject().put("deviceName", "BW Icon 1").put("hasHistory", 3).put("isConnect", true)
                .put("deviceID", "AA:BB").put("modelNumber", "M1").put("firmwareVersion", "1.0").put("manufacturer", "maker");
        // Unlike send(), the devices array sits beside cmd at the top level, not under data.
        PluginCall call = bridge.callPluginMethod("CMAPBridge", "sendCommand", new JSObject().put("cmd", "cmd_historyDevices_save")
                .put("devices", new JSONArray().put(new JSObject().put("deviceInfo", info))));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, call.getResults().size());
        // Takes the last result posted, so earlier posts on the bus do not matter.
        SensorListResult result = listener.results.get(listener.results.size() - 1);
        assertEquals("h5", result.getLabel());
        assertTrue(result.getItems().get(0).hasDatalog() && result.getItems().get(0).hasEventLog());
    }

    @Test
    public void filesAreSharedThroughTheFileProvider() throws Exception {
        File report = new File(app.getFilesDir(), "report.csv");
        try (FileOutputStream out = new FileOutputStream(report)) {
            out.write("a,b".getBytes());
        }
        // The param array is the subject followed by an array of file paths.
        send("cmd_email_send", new JSObject().put("param", new JSONArray().put("Report").put(new JSONArray().put(report.getPath()))));

        // The share goes out as a started activity, which the shadow records.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        Uri uri = sent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // The files-dir path is mapped to the provider's "files" segment under its authority.
        assertEquals("content://com.honeywell.dc.GenericFileProvider/files/report.csv", uri.toString());
        // Querying SIZE through the content resolver shows the provider serves the file: "a,b" is
        // 3 bytes.
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(3, cursor.getLong(0));
        }
    }

    @Test
    public void aMenuRouteReachesThePage() {
        // The listener must be registered before the intent arrives, or the route event is not
        // collected.
        PluginCall routes = bridge.callPluginMethod("CMAPBridge", "addListener", new JSObject().put("eventName", "sbc_router"));
        // The menu entry's tag name is delivered as the intent's data; the page turns it into a
        // route.
        page.newIntent(new Intent(app, MainBridgeActivity.class).setData(Uri.parse(MenuEntry.DATALOG_H5.getTagName())));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/datalog", routes.getResults().get(routes.getResults().size() - 1).getString("url"));
    }

    /** Pairs a BW Icon from the device list, taps its "find device" and confirms; returns the page once it holds the request. */
    private Bridge askTheListPageToFindTheInstrument(InstrumentHost host) throws Exception {
        // pairFromDeviceList yields a controller whose get() gives the running activity.
        DeviceListActivity deviceList = host.pairFromDeviceList().get();
        Bridge listPage = ((BridgeFragment) deviceList.getSupportFragmentManager().findFragmentById(R.id.container)).getBridge();
        // Listens on the list's own page, the one that receives the native request.
        PluginCall requests = listPage.callPluginMethod("CMAPBridge", "addListener", new JSObject().put("eventName", "sbc_native_request"));
        ListView paired = deviceList.findViewById(R.id.device_list);
        // getView(0) builds the first row; clicking its info view opens the popup menu.
        paired.getAdapter().getView(0, null, paired).findViewById(R.id.theinfo).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_find_device).performClick();
        // Confirms the find-device dialog through its right button, which sends the request to the
        // page.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        // The last request the page received must be findDevice.
        assertEquals("cmd_device_findDevice", requests.getResults().get(requests.getResults().size() - 1).getString("cmd"));
        return listPage;
    }

    /** Closes the bridge page (the device list hosts its own) and starts a BW Icon nearby. */
    private InstrumentHost bwIconHost() throws Exception {
        // Only one bridge page is driven at a time, so the main page is closed before the device
        // list opens its own.
        closeBridgePage();
        // Nulled so the @After teardown skips the closed page.
        page = null;
        return new InstrumentHost(false, new GasInstrument("BW-Icon-B1234567", "00:1B:2C:3D:4E:62", "BW Icon", "1.00",
                "Contoso Safety Systems", new byte[]{0x19, 0x3A, 0x01, 0x0C}, new RaccoonProtocol("BW Icon", "B1234567", "1.00")));
    }

    @Test
    public void theDeviceListAsksItsPageToFindTheInstrument() throws Exception {
        InstrumentHost host = bwIconHost();
        try {
            Bridge listPage = askTheListPageToFindTheInstrument(host);
            // The page answers the request without a result field.
            listPage.callPluginMethod("CMAPBridge", "sendCommand", new JSObject().put("cmd", "cmd_device_findDevice").put("type", "findDevice"));
            // Lets the host run before the dialog is checked.
            InstrumentHost.run(100);
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
            // An answer with no result is shown to the user as device_not_found.
            assertEquals(app.getString(R.string.device_not_found), message.getText().toString());
        } finally {
            // Closed in finally so a failed assertion does not leave the host running for later
            // tests.
            host.close();
        }
    }

    @Test
    public void aFoundInstrumentIsNotReportedAsNotFound() throws Exception {
        InstrumentHost host = bwIconHost();
        try {
            Bridge listPage = askTheListPageToFindTheInstrument(host);
            // the page answers with a result, as it answers TimeZoneAndLangActivity's request
            listPage.callPluginMethod("CMAPBridge", "sendCommand", new JSObject().put("cmd", "cmd_device_findDevice").put("type", "findDevice").put("result", "1"));
            InstrumentHost.run(100);
            // With a result, the latest dialog is no longer showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            host.close();
        }
    }
}
