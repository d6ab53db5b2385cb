/*
 * Builds the history device list by merging a device list from the web bridge with a scan of local
 * history folders, then shows it or an empty view. onCreate queues a loading dialog and adds a
 * WebBridgeFragment with the CMAPBridge plugin. On a cmd_register_finish request it asks the web
 * layer for devices and starts a 5 s timeout. The first "h5" result or that timeout sets
 * h5Received and schedules a background scan of the datalog, report and eventlog folders, plus a
 * second 5 s timeout. Scan success, scan error or that timeout sends the done message, which hides
 * the dialog and fills the list; historyItems is the list shared by every stage.
 */
package com.honeywell.his.ha.dc.app.history.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getcapacitor.JSObject;
import com.getcapacitor.android.R;
import com.google.gson.JsonObject;
import com.honeywell.cmap.CMAPBridge;
import com.honeywell.his.ha.dc.app.setup.controller.MainBridgeActivity;
import com.honeywell.his.ha.dc.app.setup.controller.WebBridgeFragment;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceHolder;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.c.event.SensorListResult;
import com.honeywell.his.ha.dc.c.history.adapter.DeviceListAdapter;
import com.honeywell.his.ha.dc.c.history.model.DeviceInfo;
import com.honeywell.his.ha.dc.c.history.view.DividerItemDecoration;
import com.honeywell.his.ha.dc.cmap.CMAPConnector;
import com.honeywell.his.ha.dc.d.eventbus.EventBusUtils;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceTask;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryActivity extends NavigationBarActivity {

    private static String TAG = "Debug History";
    private RecyclerView recyclerView;
    private DeviceListAdapter adapter;
    /**
     * The adapter receives this same list; it is filled from the h5 result first and then extended
     * or flagged by the folder scans.
     */
    private List<DeviceInfo> historyItems = new ArrayList<>();
    private TextView emptyView;
    private LoadingDialog loadingDialog;
    private WebBridgeFragment bridgeFragment;

    // History
    private Runnable h5TimeoutTask;
    /**
     * Ends the wait 5 s after a scan is scheduled, even if the scan has not yet reported.
     */
    private Runnable localTimeoutTask;
    /**
     * Set once, by the first h5 result or the h5 timeout; it gates scheduleParseTasks and makes
     * later h5 results be ignored.
     */
    private boolean h5Received;
    private RnHistoryEventReceiver eventBusReceiver;
    private Runnable parseFilesTask;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    /**
     * position indexes historyItems; the item's device JSON is appended as the state parameter of
     * the history route opened in the bridge activity.
     */
    DeviceListAdapter.OnItemClickListener itemClickListener = new DeviceListAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(int position) {
            DeviceInfo item = historyItems.get(position);
            Intent intent = new Intent(HistoryActivity.this, MainBridgeActivity.class);
            intent.setData(Uri.parse("/history" + "&state=" + item.getDeviceInfo()));
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setupResideMenu();
        setTitleWithNavigation(getString(R.string.title_screen_history), getResources().getColor(R.color.tab_text_work));

        initViews();
        adapter = new DeviceListAdapter(HistoryActivity.this, itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The receiver is a separate subscriber object, so SensorListResult events reach
        // onH5HistoryReceived through it; onDestroy unregisters it.
        eventBusReceiver = new RnHistoryEventReceiver(this);
        AppManager.getInstance(activity).registerQuietly(eventBusReceiver);

        // Hands the folder scan to TaskExecutor so the file work runs through ParseFileTask
        // instead of directly in the handler.
        parseFilesTask = new Runnable() {

            @Override
            public void run() {
                TaskExecutor.execute(new ParseFileTask());
            }
        };
        // A missing h5 reply is treated as received with no items, so the local scan still runs.
        h5TimeoutTask = new Runnable() {

            @Override
            public void run() {
                Log.log(Log.LogLevel.INFO, TAG, "mGetH5HistoryTimeoutRunnable");
                h5Received = true;
                scheduleParseTasks();
            }
        };
        // Removes a still-pending show message first, so the dialog cannot open after the done
        // message has hidden it.
        localTimeoutTask = new Runnable() {

            @Override
            public void run() {
                Log.log(Log.LogLevel.INFO, TAG, "mGetLocalHistoryTimeoutRunnable");
                handler.removeMessages(MESSAGE_GET_HISTORY_ON_FRAGMENT_START);
                handler.sendEmptyMessage(MESSAGE_GET_HISTORY_DONE);
            }
        };

        // A zero delay still queues the message, so the loading dialog opens after onCreate has
        // finished rather than inside it.
        handler.sendEmptyMessageDelayed(MESSAGE_GET_HISTORY_ON_FRAGMENT_START, 0);
        // Registers with EventBus so CMAPRequest events reach handleEventBus.
        EventBusUtils.registerIfAbsent(this);
        initBridgeFragment();
    }

    /**
     * Unregisters the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance(activity).unregister(eventBusReceiver);
    }

    /**
     * Gives the adapter the current list again when a holder with a device arrives, so rows can
     * redraw.
     */
    @com.squareup.otto.Subscribe
    public void onDeviceConnectedEventReceived(DeviceHolder deviceHolder) {
        if (deviceHolder != null && deviceHolder.getBaseDevice() != null) {
            adapter.setItems(historyItems);
        }
    }

    @com.squareup.otto.Subscribe
    public void onBLEDisconnectedReceived(ReadyStateHolder readyState) {
        // Same refresh as on connect, here only when the ready-state carries a device.
        if (readyState != null && readyState.getDevice() != null) {
            adapter.setItems(historyItems);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps a reference to the activity and forwards each SensorListResult to it.
     */
    public static class RnHistoryEventReceiver {
        private HistoryActivity activity;

        public RnHistoryEventReceiver(HistoryActivity activity) {
            this.activity = activity;
        }

        @com.squareup.otto.Subscribe
        public void onRnHistoryModuleGotEventReceived(SensorListResult calibrationEvent) {
            activity.onH5HistoryReceived(calibrationEvent);
        }

    }

    private void onH5HistoryReceived(SensorListResult result) {
        // A null result or a null item list is ignored, so neither h5Received nor the timeout
        // changes.
        if (result == null || result.getItems() == null) {

            return;
        }

        Log.log(Log.LogLevel.ERROR, TAG, "onRnHistoryModuleGotEventReceived:" + result.getLabel());
        if (result.getLabel().equals("h5")) {
            // Only the first "h5" result adds items; after it, or after the timeout, later results
            // are dropped.
            if (!h5Received) {
                h5Received = true;
                // Cancels the h5 timeout so scheduleParseTasks is not triggered a second time.
                handler.removeCallbacks(h5TimeoutTask);

                historyItems.addAll(result.getItems());
                scheduleParseTasks();
            }
        }
    }

    /**
     * POSTING runs this on the thread that posted the event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleEventBus(CMAPBridge.CMAPRequest event) {
        Log.log(Log.LogLevel.ERROR, TAG, "handleEventBus:" + event.type + "," + event.data.toString());
        String cmd = event.cmd;
        String type = event.type;
        // A history response is only logged; the device list arrives instead as a
        // SensorListResult.
        if (cmd.equals("cmd_history_response")) {
            Log.log(Log.LogLevel.ERROR, TAG, "cmd_history_response:" + event.data);
        } else if (cmd.equals("cmd_register_finish")) {
            Log.log(Log.LogLevel.ERROR, TAG, "cmd_register_finish");
            // Queues the request on the handler's thread, the one that built this activity, rather
            // than running it on the poster's thread.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    requestHistoryDevices();
                }
            }, 0);

        }
    }

    /**
     * Each subfolder of filesDir/datalog is one device, keyed by folder name; with
     * datalog/D1/s1/body present, an existing D1 entry gets its datalog flag, and if there is none
     * a new D1 entry is added.
     */
    private void loadDatalogs() {
        String path = this.getFilesDir() + "/datalog";
        File parent = new File(path);
        // Creates the folder when absent so the listing below reads an existing directory.
        if (!parent.exists()) {
            parent.mkdirs();
        }
        File[] deviceFiles = parent.listFiles();
        for (File deviceFile : deviceFiles) {
            if (hasBodyFile(deviceFile)) {
                boolean exists = false;
                for (int i = 0; i < historyItems.size(); i++) {
                    DeviceInfo existing = historyItems.get(i);
                    if (deviceFile.getName().equals(existing.getFileName())) {
                        exists = true;
                        existing.setHasDatalog(true);
                        break;
                    }
                }
                if (!exists) {
                    DeviceInfo item = new DeviceInfo(deviceFile.getName());
                    item.setHasDatalog(true);
                    historyItems.add(item);
                }
            }
        }
    }

    /**
     * Same merge as loadDatalogs, applied to filesDir/report and setting the report flag.
     */
    private void loadReports() {
        String path = this.getFilesDir() + "/report";
        File parent = new File(path);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        File[] deviceFiles = parent.listFiles();
        for (File deviceFile : deviceFiles) {
            if (hasBodyFile(deviceFile)) {
                boolean exists = false;
                for (int i = 0; i < historyItems.size(); i++) {
                    DeviceInfo existing = historyItems.get(i);
                    if (deviceFile.getName().equals(existing.getFileName())) {
                        exists = true;
                        existing.setHasReport(true);
                        break;
                    }
                }
                if (!exists) {
                    DeviceInfo item = new DeviceInfo(deviceFile.getName());
                    item.setHasReport(true);
                    historyItems.add(item);
                }
            }
        }
    }

    /**
     * True when any direct subdirectory of the given folder holds an entry named body; a plain
     * file (null listing) or no match gives false.
     */
    private boolean hasBodyFile(File file) {
        File[] deviceFiles = file.listFiles();
        if (deviceFiles != null) {
            for (File deviceFile : deviceFiles) {
                if (deviceFile.isDirectory()) {
                    File dataFile = new File(deviceFile, "body");
                    if (dataFile.exists()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unlike the other scans, this checks for an entry named body directly inside the device
     * folder rather than inside a subfolder, then merges by folder name and sets the event-log
     * flag.
     */
    private void loadEventLogs() {
        String path = this.getFilesDir() + "/eventlog";
        File parent = new File(path);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        File[] deviceFiles = parent.listFiles();
        for (File deviceFile : deviceFiles) {
            boolean hasBody = false;
            File[] bodyFiles = deviceFile.listFiles();
            if (bodyFiles != null) {
                for (File bodyFile : bodyFiles) {
                    if (bodyFile.getName().equals("body")) {
                        hasBody = true;
                        break;
                    }
                }
            }
            if (hasBody) {
                boolean exists = false;
                for (int i = 0; i < historyItems.size(); i++) {
                    DeviceInfo existing = historyItems.get(i);
                    if (deviceFile.getName().equals(existing.getFileName())) {
                        exists = true;
                        existing.setHasEventLog(true);
                        break;
                    }
                }
                if (!exists) {
                    DeviceInfo item = new DeviceInfo(deviceFile.getName());
                    item.setHasEventLog(true);
                    historyItems.add(item);
                }
            }
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rn_history_recycler_view);
        emptyView = (TextView) findViewById(R.id.empty_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1,
                getResources().getDimension(R.dimen.divider_height), getResources().getColor(R.color.divider_line)));
    }

    /**
     * The CMAPBridge plugin is added to the fragment before the transaction that places it in
     * R.id.container is committed.
     */
    private void initBridgeFragment() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        bridgeFragment = WebBridgeFragment.newInstance();
        bridgeFragment.addPlugin(CMAPBridge.class);
        fragmentTransaction.add(R.id.container,  bridgeFragment);
        fragmentTransaction.commit();
    }

    private void requestHistoryDevices() {
        JSObject jsObject = new JSObject();
        jsObject.put("cmd", "cmd_history_getDevices");

        CMAPConnector.getInstance().sendNotify("sbc_native_request", jsObject);
        Log.log(Log.LogLevel.INFO, TAG, "sendRequestToGetHistoryDevices");
        // Each call posts its own 5 s timeout; an h5 result removes it.
        handler.postDelayed(h5TimeoutTask, 5000L);
    }

    private void showLoadingDialog() {
        loadingDialog = LoadingDialog.showMessage(activity, getString(R.string.msg_loading));
    }

    private void dismissLoadingDialog() {
        // Skips dismissal when no dialog was shown, it is already hidden, or the activity is
        // finishing.
        if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Runs only after h5Received is set, and then posts both the scan and its 5 s timeout; it is
     * reached from the h5 result and from the h5 timeout.
     */
    private synchronized void scheduleParseTasks() {
        if (h5Received) {
            handler.post(parseFilesTask);

            handler.postDelayed(localTimeoutTask, 5000L);
        }
    }

    private static final int MESSAGE_GET_HISTORY_ON_FRAGMENT_START = 2;
    private static final int MESSAGE_GET_HISTORY_DONE = 1;
    /**
     * Created with the activity, so its messages and runnables run on the thread that built the
     * activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Hides the dialog, shows the empty view when there are no items and the list
                // otherwise, then gives the list to the adapter.
                case MESSAGE_GET_HISTORY_DONE:
                    dismissLoadingDialog();

                    if (historyItems.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                    }
                    adapter.setItems(historyItems);
                    break;
                case MESSAGE_GET_HISTORY_ON_FRAGMENT_START:
                    showLoadingDialog();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * request runs the datalog, report and eventlog scans in that order and returns nothing; the
     * success and error callbacks both end in the done message.
     */
    private class ParseFileTask extends WebServiceTask<Object, Object, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String request(Object... arg0) {
            loadDatalogs();
            loadReports();
            loadEventLogs();
            return null;
        }

        @Override
        protected void onError(Exception e) {
            // Removes the pending local timeout so it does not send the done message a second
            // time.
            handler.removeCallbacks(localTimeoutTask);
            Log.log(Log.LogLevel.ERROR, TAG, "ParseFileAsyncTask onFailure");
            handler.removeMessages(MESSAGE_GET_HISTORY_ON_FRAGMENT_START);
            handler.sendEmptyMessage(MESSAGE_GET_HISTORY_DONE);
        }

        @Override
        protected void onSuccess(String arg0) {
            handler.removeCallbacks(localTimeoutTask);
            Log.log(Log.LogLevel.ERROR, TAG, "ParseFileAsyncTask onSuccess");

            // Items that already hold device info are left as they are; the rest get device JSON
            // built from their folder name.
            for (DeviceInfo item : historyItems) {
                if (item.getDeviceInfo() == null) {
                    String deviceId = item.getFileName();

                    // The device type in the id sets the capabilities: LAM devices get remote
                    // calibration only, the listed gas monitor types get measurement only, and all
                    // others get neither.
                    if (DeviceType.isLAM(deviceId)) {
                        item.setHasRemoteCalibration(true);
                        item.setHasMeasurement(false);
                    } else if (DeviceType.isRaccoon(deviceId) || DeviceType.is3GPID(deviceId) || DeviceType.isMultiRAE(deviceId) || DeviceType.isBWUltra(deviceId) || DeviceType.isBWSolo(deviceId)) {
                        item.setHasRemoteCalibration(false);
                        item.setHasMeasurement(true);
                    } else {
                        item.setHasRemoteCalibration(false);
                        item.setHasMeasurement(false);
                    }

                    // Bit flags: datalog 1, event log 2, report 4, measurement 8, remote
                    // calibration 16, bump test 32; for example, a MultiRAE folder with a datalog
                    // and a report gives 1 + 4 + 8 = 13.
                    Integer historyFlags = 0;
                    if (item.hasDatalog()) {
                        historyFlags = historyFlags + 1;
                    }
                    if (item.hasEventLog()) {
                        historyFlags = historyFlags + 1 * 2;
                    }
                    if (item.hasReport()) {
                        historyFlags = historyFlags + 1 * 4;
                    }
                    if (item.hasMeasurement()) {
                        historyFlags = historyFlags + 1 * 8;
                    }
                    if (item.hasRemoteCalibration()) {
                        historyFlags = historyFlags + 1 * 16;
                    }
                    if (item.hasBumpTest()) {
                        historyFlags = historyFlags + 1 * 32;
                    }

                    JsonObject deviceJson = new JsonObject();
                    DeviceType type = DeviceType.fromValue(deviceId);
                    if (type != DeviceType.UNKNOWN) {
                        // For an id of the form type, separator, serial, paras[0] is the type and
                        // paras[1] the serial, and String.split reads the separator as a regular
                        // expression; with no separator found, the whole id becomes the serial.
                        // UNKNOWN ids get none of these three fields.
                        String paras[] = deviceId.split(type.getSeparateString());
                        if (paras.length > 1) {
                            deviceJson.addProperty("serialNumber", paras[1]);
                            deviceJson.addProperty("deviceType", paras[0]);
                            deviceJson.addProperty("deviceName", deviceId);
                        } else {
                            deviceJson.addProperty("serialNumber", deviceId);
                            deviceJson.addProperty("deviceType", "");
                            deviceJson.addProperty("deviceName", deviceId);
                        }
                    }

                    // Values the folder scan cannot supply are sent as empty strings, and the
                    // entry is marked connected and ready.
                    deviceJson.addProperty("firmwareVersion", "");
                    deviceJson.addProperty("deviceID", "");
                    deviceJson.addProperty("modelNumber", "");
                    deviceJson.addProperty("manufacturer", "");
                    deviceJson.addProperty("hasHistory", historyFlags);
                    deviceJson.addProperty("isConnect", true);
                    deviceJson.addProperty("isReady", true);

                    // The stored JSON is what a click passes on, and it makes later passes skip
                    // this item.
                    item.setDeviceInfo(deviceJson.toString());
                }
            }
            // Drops a still-pending show message before signalling done, so the dialog is not
            // opened after the list appears.
            handler.removeMessages(MESSAGE_GET_HISTORY_ON_FRAGMENT_START);
            handler.sendEmptyMessage(MESSAGE_GET_HISTORY_DONE);
        }
    }
}
