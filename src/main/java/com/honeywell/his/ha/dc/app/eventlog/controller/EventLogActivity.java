/*
 * Shows the event log of one device as a list with a header row. It also lets the user refresh the
 * log from the device or export it as a CSV file sent by email. The device is the DeviceManager's
 * current device, or, when the screen is opened with a "history_data" extra, a device built from
 * that name with its address taken from the paired-device table. onResume resolves the device, a
 * DeviceAccess for it and its EventLogManager session, then redraws the list, the header and the
 * connection colours. Bus events reach the screen through BleEventDispatcher and the Otto
 * subscriber methods here: command start and finish events for EVENT_LOG toggle the loading dialog
 * and list, and connect or disconnect events recolour the header. Export runs EventLogGenerateTask
 * and matches the result it posts against a random requestId.
 */
package com.honeywell.his.ha.dc.app.eventlog.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.common.controller.DeviceInfoActivity;
import com.honeywell.his.ha.dc.c.event.DeviceHandle;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.sensor.model.LogType;
import com.honeywell.his.ha.dc.files.EmailSender;
import com.honeywell.his.ha.dc.files.device.DeviceAccess;
import com.honeywell.his.ha.dc.files.device.DeviceAccessFactory;
import com.honeywell.his.ha.dc.core.device.DeviceFactory;
import com.honeywell.his.ha.dc.c.d.n.event.CmdTarget;
import com.honeywell.his.ha.dc.c.d.n.event.CommandInfo;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.eventlog2.EventLog;
import com.honeywell.his.ha.dc.eventlog2.EventLogManager;
import com.honeywell.his.ha.dc.eventlog2.EventRecord;
import com.honeywell.his.ha.dc.gas.alarm.EventType;
import com.honeywell.his.ha.dc.device.paired.PairedDevice;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;
import com.honeywell.his.ha.dc.framework.database.PairedDeviceDao;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;
import com.honeywell.his.ha.dc.framework.view.state.PageStateStore;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceTask;
import com.honeywell.his.ha.dc.util.ClickGuard;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.util.TaskExecutor;

import java.util.ArrayList;

public class EventLogActivity extends NavigationBarActivity {

    private RelativeLayout infoLayout;
    private RelativeLayout statusLayout;
    private ImageView deviceIcon;

    private DeviceManager deviceManager;
    private EventLogManager eventLogSession;

    private ListView eventListView;
    private EventLogAdapter eventLogAdapter;
    private TextView emptyHintView;
    private TextView serialNumberView;
    /**
     * Set when a non-empty history_data extra is present; then onResume keeps the fixed device and
     * the toolbar shows a back arrow instead of refresh and export.
     */
    private boolean fromHistory;

    /**
     * Set to true by the refresh click and set back to false only by refreshTimeout;
     * onBLECMDFinishEventReceived ignores finish events while it is false.
     */
    private boolean refreshing = false;
    private Handler handler = new Handler();
    /**
     * Posted 30000 ms after a refresh click; a matching finish event or onDestroy removes it
     * first, otherwise it drops the loading dialog and shows the failure dialog.
     */
    private Runnable refreshTimeout = new Runnable() {
        @Override
        public void run() {
            dismissLoadingDialog();
            showFailureDialog();
            refreshing = false;
        }
    };

    private BaseDevice selectedDevice;

    private boolean connected;

    private DeviceAccess deviceAccess;
    /**
     * A Math.random value in [0, 1) stamped on each export, so a result from an earlier export
     * does not trigger the email for the latest one.
     */
    private double requestId;
    private AlertDialog failureDialog;
    private LoadingDialog loadingDialog;
    /**
     * A separate bus subscriber that forwards three event types to this activity through its
     * Listener. It is registered in onCreate and unregistered in onDestroy.
     */
    private BleEventDispatcher bleEventDispatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_log);
        setupResideMenu();

        // The extra carries a device name; an empty or absent value leaves fromHistory false and
        // selectedDevice unset until onResume.
        if (!StringUtil.isEmpty(getIntent().getStringExtra("history_data"))) {
            fromHistory = true;
            String deviceName = getIntent().getStringExtra("history_data");

            if (!StringUtil.isEmpty(deviceName)) {
                // The factory picks the device type from the name. The address comes from the
                // stored paired device with that name and stays unset if no row is found.
                selectedDevice = DeviceFactory.create(deviceName);
                PairedDeviceDao pairedDeviceDao = new PairedDeviceDao(activity);
                PairedDevice pairedDevice = pairedDeviceDao.getByName(deviceName);
                if (pairedDevice != null) {
                    selectedDevice.setAddress(pairedDevice.getAddress());
                }
            }
        }

        deviceManager = DeviceManager.getInstance(activity);

        findViews();
        createClickListeners();
        setupButtons();

        // Finish events go through the refresh checks in onBLECMDFinishEventReceived, while both
        // connect and disconnect just recompute the header colours.
        bleEventDispatcher = new BleEventDispatcher(new BleEventDispatcher.Listener() {
            @Override
            public void onEventLogFinished(CommandInfo commandInfo) {
                onBLECMDFinishEventReceived(commandInfo);
            }

            @Override
            public void onDeviceDisconnected(ReadyStateHolder readyStateHolder) {
                updateConnectionState();
            }

            @Override
            public void onDeviceConnected(DeviceHandle deviceHandle) {
                updateConnectionState();
            }
        });
        AppManager.getInstance(activity).registerQuietly(bleEventDispatcher);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending timeout keeps it from showing a dialog after the screen is gone.
        handler.removeCallbacks(refreshTimeout);
        dismissLoadingDialog();
        dismissFailureDialog();
        AppManager.getInstance(activity).unregister(bleEventDispatcher);
    }

    /**
     * Dismisses only a dialog that is showing, and only while the activity is not finishing.
     */
    private void dismissFailureDialog() {
        if (failureDialog != null)
            if (failureDialog.isShowing())
                if (!activity.isFinishing())
                    failureDialog.dismiss();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds the adapter the first time a session exists, and afterwards swaps in the session's
     * current log and redraws. Without a session it does nothing.
     */
    private void refreshEventList() {
        if (eventLogSession != null) {
            if (eventLogAdapter == null) {
                eventLogAdapter = new EventLogAdapter(activity, eventLogSession.getEventLog());
                eventListView.setAdapter(eventLogAdapter);
            } else {
                eventLogAdapter.setEventLog(eventLogSession.getEventLog());
                eventLogAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Gets the session for the selected device from DeviceManager and adopts the session's own
     * device object, so later serial-number checks compare against the session's device. No device
     * clears the session.
     */
    private void loadEventLog() {
        if (selectedDevice != null) {
            eventLogSession = deviceManager.getEventLogManager(selectedDevice);
            if (eventLogSession != null) {
                selectedDevice = eventLogSession.getDevice();
            }
        } else {
            eventLogSession = null;
        }
    }

    /**
     * The normal entry gets a navigation title plus refresh and export icons; the history entry
     * gets only a title with a back arrow.
     */
    private void setupButtons() {
        if (!fromHistory) {
            setTitleWithNavigation(getString(R.string.titleActivityEventLog), getResources().getColor(R.color.dark_blue));

            addActionIcon(R.drawable.reset, refreshClickListener);
            addActionIcon(R.drawable.download, exportClickListener);
            setActionContainerVisible(true);
        } else {
            setToolbarTitle(getString(R.string.titleActivityEventLog), getResources().getColor(R.color.dark_blue), R.drawable.titleleftarrow);
        }
    }

    private void findViews() {
        infoLayout = findViewById(R.id.infoLayout);
        statusLayout = findViewById(R.id.statusLayout);
        deviceIcon = findViewById(R.id.deviceIcon);
        eventListView = findViewById(R.id.eventListView);
        emptyHintView = findViewById(R.id.emptyHintView);
        serialNumberView = findViewById(R.id.serialNumberView);
        infoLayout.setOnClickListener(infoClickListener);
    }

    /**
     * Connected means a device is selected and DeviceManager reports its address as connected. The
     * hint, the header backgrounds and the toolbar colour all switch on that one flag.
     */
    private void updateConnectionState() {
        connected = selectedDevice != null && deviceManager
                .isAddressConnected(selectedDevice.getAddress());
        emptyHintView.setVisibility(connected ? View.INVISIBLE : View.VISIBLE);

        infoLayout
                .setBackgroundResource(connected ? R.drawable.top_navigator_back_new : R.drawable.top_navigator_back_new_grey);
        statusLayout
                .setBackgroundResource(connected ? R.color.dark_blue : R.color.disconnectedStatusBackGround);
        setToolbarColor(getResources().getColor(connected ? R.color.dark_blue : R.color.disconnectedStatusBackGround));
    }

    /**
     * With no device, the serial line shows a no-device message, the refresh and export icons are
     * hidden, the header turns grey and the stored page-state keys are cleared. With a device, it
     * shows the serial number and the icon for its model.
     */
    private void updateDeviceInfo() {
        if (null == selectedDevice) {
            serialNumberView.setText(R.string.WifiConnectFailDesc_no_device);
            setActionVisible(R.drawable.reset, false);
            setActionVisible(R.drawable.download, false);
            infoLayout.setBackgroundResource(R.drawable.top_navigator_back_new_grey);
            statusLayout.setBackgroundResource(R.color.disconnectedStatusBackGround);
            setToolbarColor(getResources().getColor(R.color.disconnectedStatusBackGround));
            deviceIcon.setImageResource(R.drawable.demo_gasdetector);
            PageStateStore.getInstance(activity).clearKeys(false);
        } else {
            serialNumberView.setText(selectedDevice.getSerialNumber());
            setActionVisible(R.drawable.reset, true);
            setActionVisible(R.drawable.download, true);
            // The icon comes from mapping the device's model name through DeviceType.fromValue.
            deviceIcon.setImageResource(DeviceType.fromValue(selectedDevice.getModelName()).getIconID());
        }
    }

    View.OnClickListener infoClickListener;

    /**
     * ClickGuard drops a repeated tap on the same view. Device info opens only while the selected
     * device is connected, and the device is passed along as the "baseDevice" extra.
     */
    private void createClickListeners() {
        infoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isRepeatedClick(v.getId(), "Datalog_DeviceInfo")) {
                    return;
                }

                if (selectedDevice != null && deviceManager.isAddressConnected(selectedDevice.getAddress())) {
                    Intent i = new Intent(activity, DeviceInfoActivity.class);
                    i.putExtra("baseDevice", selectedDevice);
                    startActivity(i);
                }
            }
        };
    }

    /**
     * Refresh needs both a device and a session. It arms the 30 s timeout before starting the
     * download so a download that never reports back still ends in the failure dialog.
     */
    View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickGuard.isRepeatedClick(v.getId(), "Event_Log_Refresh")) {
                return;
            }

            if (selectedDevice == null) {
                return;
            }

            if (eventLogSession == null) {
                return;
            }

            refreshing = true;
            handler.postDelayed(refreshTimeout, 30000);
            eventLogSession.startDownload();
        }
    };

    /**
     * Export runs only when a session with a non-null log exists. It shows the loading dialog,
     * stamps a new requestId and hands the log to EventLogGenerateTask through TaskExecutor.
     */
    View.OnClickListener exportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (eventLogSession != null) {
                EventLog eventLog = eventLogSession.getEventLog();
                if (eventLog != null) {
                    showLoadingDialog();
                    requestId = Math.random();
                    // The task keeps the deviceAccess and requestId values from this moment, so a
                    // later onResume that replaces deviceAccess does not change this export.
                    EventLogGenerateTask exportTask = new EventLogGenerateTask(deviceAccess, eventLog, requestId);
                    TaskExecutor.execute(exportTask);
                }
            }
        }
    };

    private void showFailureDialog() {
        failureDialog = DialogUtils.showMessageRes(activity, R.string.dialog_触发报警_CommandFailed_Detail_ResetDone_Failed);
    }

    /**
     * Reuses the one loading dialog: it is created on first use and shown again later only if it
     * is not already showing.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.showMessage(activity, "Loading");
        } else if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    /**
     * On the history entry any non-null history_data, even an empty one, makes this action close
     * the screen instead of hiding the menu.
     */
    @Override
    protected void hideMenuAndKeyboard() {
        if (getIntent().getStringExtra("history_data") != null) finish();
        else super.hideMenuAndKeyboard();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    /**
     * Acts only while a refresh is pending and a session exists, and only for a non-null EVENT_LOG
     * finish event whose device serial number equals the session device's serial. Then it cancels
     * the timeout, drops the loading dialog, reloads the list and shows it.
     */
    public void onBLECMDFinishEventReceived(CommandInfo info) {
        if (refreshing && eventLogSession != null) {
            if (info != null) {
                if (info.getLogType() == LogType.EVENT_LOG) {
                    if (info.getBaseDevice().getSerialNumber().equals(eventLogSession.getDevice().getSerialNumber())) {
                        handler.removeCallbacks(refreshTimeout);
                        dismissLoadingDialog();
                        refreshEventList();
                        eventListView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * For an EVENT_LOG start event on the session's device (matched by serial number), it shows
     * the loading dialog and hides the list until the finish event. The refreshing flag is not
     * checked here.
     */
    @com.squareup.otto.Subscribe
    public void onBLECMDStartEventReceived(CmdTarget info) {
        if (eventLogSession != null) {
            if (info != null) {
                if (info.getLogType() == LogType.EVENT_LOG) {
                    if (info.getBaseDevice().getSerialNumber().equals(eventLogSession.getDevice().getSerialNumber())) {
                        showLoadingDialog();
                        eventListView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Handles only the result whose requestId equals the latest export's. Success emails the CSV
     * at deviceAccess.getLastCsvPath() with the event log title, and failure shows a toast.
     */
    @com.squareup.otto.Subscribe
    public void onEventLogGenerateFinishEventReceived(EventLogGenerateResult result) {
        if (result != null && result.getRequestId() == requestId) {
            dismissLoadingDialog();
            if (!result.isSuccess()) {
                showToast(activity.getString(R.string.data_export_failed));
            } else {
                EmailSender.sendFileWithTitle(MCSApplication.getInstance(), deviceAccess.getLastCsvPath(), activity.getString(R.string.titleActivityEventLog));
            }
        }
    }

    /**
     * On the normal entry the device is re-read from DeviceManager each time, so the screen
     * follows the current device. The steps then run in this order: DeviceAccess, session, list,
     * header, connection colours.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!fromHistory) {
            selectedDevice = deviceManager.getCurrentDevice();
        }

        if (selectedDevice != null) {
            deviceAccess = DeviceAccessFactory.createDevice(MCSApplication.getInstance(), selectedDevice, 2);
        }

        // This must run before refreshEventList, which reads the session it sets.
        loadEventLog();
        if (selectedDevice != null) {
            refreshEventList();
            eventListView.setVisibility(View.VISIBLE);
        } else {
            eventListView.setVisibility(View.GONE);
        }
        updateDeviceInfo();
        updateConnectionState();
        // Runs after updateConnectionState, so the hint ends up hidden on resume even when the
        // device is disconnected.
        emptyHintView.setVisibility(View.GONE);

    }

    /**
     * Row 0 is a fixed header and rows 1 to n are the records of the current EventLog.
     */
    class EventLogAdapter extends BaseAdapter {
        private EventLog eventLog;
        private Context context;

        public EventLogAdapter(Context context, EventLog eventLog) {
            this.context = context;
            setEventLog(eventLog);
        }

        // Row 0 is the header; records are listed newest first
        @Override
        public EventRecord getItem(int position) {
            // With 3 records, position 1 reads record 3 - 1 = 2 and position 3 reads record 0.
            // getView calls this only for positions from 1 up.
            ArrayList<? extends EventRecord> eventLogList = eventLog.getEventLogList();
            if (eventLogList == null) {
                return null;
            }
            return eventLog.getRecord(eventLogList.size() - position);
        }


        public void setEventLog(EventLog eventLog) {
            this.eventLog = eventLog;
        }

        /**
         * Count is the record count plus one for the header, so 3 records give 4 rows; no log or a
         * null list gives 0 rows and no header.
         */
        @Override
        public int getCount() {
            if (eventLog != null) {
                if (eventLog.getEventLogList() == null) {
                    return 0;
                }
                return eventLog.getEventLogList().size() + 1;
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row inflates the layout and caches its three text views in a ViewHolder tag; a
            // recycled row reuses the cached views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_eventlog_list, null);
                holder.timeView = convertView.findViewById(R.id.event_log_time);
                holder.eventNameView = convertView.findViewById(R.id.eventName);
                holder.eventContentView = convertView.findViewById(R.id.eventContent);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The header labels are fixed English strings rather than resources.
            if (position == 0) {
                holder.timeView.setText("Time");
                holder.eventNameView.setText("Event name");
                holder.eventContentView.setText("Event content");
            } else {
                EventRecord record = getItem(position);

                holder.timeView.setText(DateUtils.format("MM/dd/yy HH:mm:ss", record.getDateTime()));
                // The event name comes from the record's ID and SID pair through EventType.fromID.
                holder.eventNameView.setText(EventType.fromID(record.getID(), record.getSID()).getName());
                holder.eventContentView.setText(record.getThingsToShow());
            }


            return convertView;
        }


        class ViewHolder {

            private TextView timeView;
            private TextView eventNameView;
            private TextView eventContentView;

        }

    }

    /**
     * Static, so it holds only the Listener and not the activity itself. Each subscriber method
     * does nothing when the listener is null.
     */
    private static class BleEventDispatcher {
        private Listener listener;

        private BleEventDispatcher(Listener listener) {
            this.listener = listener;
        }

        @com.squareup.otto.Subscribe
        public void onBLECMDFinishEventReceived(CommandInfo info) {
            if (listener != null) {
                listener.onEventLogFinished(info);
            }
        }

        @com.squareup.otto.Subscribe
        public void onBLEDisconnectedEventReceived(ReadyStateHolder readyStateHolder) {
            if (listener != null) {
                listener.onDeviceDisconnected(readyStateHolder);
            }
        }

        @com.squareup.otto.Subscribe
        public void onBLEConnectedEventReceived(DeviceHandle deviceHandle) {
            if (listener != null) {
                listener.onDeviceConnected(deviceHandle);
            }
        }

        interface Listener {
            void onEventLogFinished(CommandInfo commandInfo);

            void onDeviceDisconnected(ReadyStateHolder readyStateHolder);

            void onDeviceConnected(DeviceHandle deviceHandle);
        }
    }

    /**
     * request exports the log through the given DeviceAccess, or skips the export when that is
     * null, and returns null. Both outcomes post an EventLogGenerateResult carrying the export's
     * requestId through the application-level AppManager.
     */
    private static class EventLogGenerateTask extends WebServiceTask<Object, Object, String> {
        private EventLog eventLog;
        private DeviceAccess deviceAccess;
        private double requestId;

        public EventLogGenerateTask(DeviceAccess deviceAccess, EventLog eventLog, double requestId) {
            this.deviceAccess = deviceAccess;
            this.eventLog = eventLog;
            this.requestId = requestId;
        }

        @Override
        protected void onSuccess(String s) {
            EventLogGenerateResult result = new EventLogGenerateResult(requestId, true);
            AppManager.getInstance(MCSApplication.getInstance()).post(result);
        }

        @Override
        protected String request(Object... params) {
            if (deviceAccess != null) {
                deviceAccess.exportEventLogCsv(eventLog);
            }
            return null;
        }

        @Override
        protected void onError(Exception e) {
            EventLogGenerateResult result = new EventLogGenerateResult(requestId, false);
            AppManager.getInstance(MCSApplication.getInstance()).post(result);
        }
    }

    /**
     * Bus message pairing an export's requestId with whether it succeeded;
     * onEventLogGenerateFinishEventReceived matches it to the latest export.
     */
    private static class EventLogGenerateResult {
        private double requestId;
        private boolean success;

        public EventLogGenerateResult(double requestId, boolean success) {
            this.requestId = requestId;
            this.success = success;
        }

        public double getRequestId() {
            return requestId;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
