/*
 * Shows the datalog files of one instrument, lets the user filter them by calendar days, sort and
 * select them, and then download file bodies, email a CSV export or upload the files to a web
 * service. In onResume, restoreDeviceFromIntent picks the device, either the current one or a
 * history device named in the "history_data" extra, and setDevice attaches a DeviceDataSource
 * loader for it. Loader callbacks and event-bus @Subscribe handlers call refreshItems, which runs
 * loadData, then filterDays, then refreshList to rebuild the list from allItems, selectedDays and
 * selectedItems. These filter and selection fields are saved to PageStateStore in onPause and
 * restored on the next resume. Uploads run one file at a time: each UploadDatalogTask reports to
 * messageHandler, which records the result and starts the next file in pendingUploads.
 */
package com.honeywell.his.ha.dc.app.datalog.controller;

import com.honeywell.his.ha.dc.R;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.honeywell.his.ha.dc.app.common.controller.DeviceInfoActivity;
import com.honeywell.his.ha.dc.app.devicelist.controller.DeviceListActivity;
import com.honeywell.his.ha.dc.app.user.controller.UserLoginActivity;
import com.honeywell.his.ha.dc.auth.controller.AuthManager;
import com.honeywell.his.ha.dc.auth.profile.ProductInfo;
import com.honeywell.his.ha.dc.sensor.model.LogType;
import com.honeywell.his.ha.dc.sensor.model.UploadedDeviceEvent;
import com.honeywell.his.ha.dc.files.EmailSender;
import com.honeywell.his.ha.dc.files.EventTypes;
import com.honeywell.his.ha.dc.device.data.adapter.RecordListAdapter;
import com.honeywell.his.ha.dc.device.data.factory.DeviceDataSource;
import com.honeywell.his.ha.dc.c.c.datalog.LogData;
import com.honeywell.his.ha.dc.c.c.datalog.LogFileInfo;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.core.device.DeviceFactory;
import com.honeywell.his.ha.dc.c.d.n.event.CommandContext;
import com.honeywell.his.ha.dc.c.d.n.event.CommandInfo;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceCommand;
import com.honeywell.his.ha.dc.c.d.n.event.CmdProgressEvent;
import com.honeywell.his.ha.dc.c.d.n.event.CmdTarget;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceHolder;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceReadyEvent;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.device.paired.PairedDevice;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;
import com.honeywell.his.ha.dc.framework.database.PairedDeviceDao;
import com.honeywell.his.ha.dc.framework.database.UploadedDeviceEventDao;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;
import com.honeywell.his.ha.dc.framework.view.MonthDateView.MonthDateView;
import com.honeywell.his.ha.dc.framework.view.ToastHelper;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;
import com.honeywell.his.ha.dc.framework.view.state.PageStateStore;
import com.honeywell.his.ha.dc.framework.webservice.RequestException;
import com.honeywell.his.ha.dc.framework.webservice.ResponseException;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceApi;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceClient;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceTask;
import com.honeywell.his.ha.dc.ActivityTracker;
import com.honeywell.his.ha.dc.util.ClickGuard;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.BitmapUtil;
import com.honeywell.his.ha.dc.util.NetworkUtils;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.util.SystemUtil;
import com.honeywell.his.ha.dc.util.TaskExecutor;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import message.common;
import message.operation.dcmng;

/**
 * Implements FinishParseListener so the loader can call onFinishParse when it has parsed its file
 * map, which reloads the list through refreshItems.
 */
public class DatalogActivity extends NavigationBarActivity implements DeviceDataSource.FinishParseListener {

    /**
     * The two uploadStep values. While uploadStep is UPLOAD_NONE, messageHandler ignores late
     * success and failure messages and continueUpload starts no further file; the dialog's cancel
     * button sets it to stop an upload chain.
     */
    private static final int UPLOAD_NONE = 7;
    private static final int ATTEMPTING_UPLOAD = 8;

    private ListView datalogListView;
    private RecordListAdapter listAdapter;
    private ImageView selectAllIcon;
    private ImageView downloadIcon;
    private ImageView emailIcon;
    /**
     * True from ACTION_DOWN until the first month change of a swipe, so one drag changes the month
     * at most once.
     */
    private boolean swipeTracking;
    private ImageView sortIcon;
    /**
     * Calendar year of the month on screen; month below is zero-based (0 to 11) as in
     * java.util.Calendar, and is shown as month + 1.
     */
    private int year;
    private RelativeLayout deviceInfoLayout;
    private int month;
    private RelativeLayout progressLayout;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    View.OnClickListener refreshListener;
    private TextView deviceSerialText;
    View.OnClickListener helpListener;
    private RelativeLayout overlayLayout;
    View.OnClickListener closeHelpListener;
    private ImageView progressSpinner;
    View.OnClickListener deviceInfoListener;
    private TextView progressText;
    View.OnClickListener selectAllListener;
    private TextView progressTitleText;
    View.OnClickListener downloadListener;
    private ImageView filterIcon;
    View.OnClickListener emailListener;
    private TextView selectDeviceText;
    View.OnClickListener sortListener;
    private RelativeLayout noDeviceLayout;
    View.OnClickListener filterListener;
    private TextView cancelText;
    View.OnClickListener cancelListener;
    private TextView clearText;
    View.OnClickListener clearListener;
    private TextView applyText;
    View.OnClickListener applyListener;
    private View cancelView;
    View.OnClickListener deviceListListener;
    View.OnClickListener uploadListener;
    private RelativeLayout prevMonthLayout;
    View.OnTouchListener consumeTouchListener;
    private RelativeLayout nextMonthLayout;
    View.OnTouchListener monthTouchListener;
    private MonthDateView currentMonthView;
    View.OnTouchListener hideHelpTouchListener;
    private MonthDateView nextMonthView;
    private TextView statusText;
    private LinearLayout filterPanel;
    private TextView dayCountText;
    private LinearLayout filterContainer;
    private View.OnClickListener prevMonthListener;
    private TextView monthYearText;
    private View.OnClickListener nextMonthListener;
    private TranslateAnimation filterShowAnimation;
    private TranslateAnimation filterHideAnimation;
    /**
     * successCount and failCount are reset by startUpload and bumped by messageHandler; the
     * summary dialog reports them once the queue is empty.
     */
    private int successCount;
    private TranslateAnimation slideInFromLeft;
    private int failCount;
    private Animation slideInFromRight;
    private UploadedDeviceEventDao uploadHistoryDb;
    private TranslateAnimation slideOutToRight;
    private LoadingDialog progressDialog;
    private TranslateAnimation slideOutToLeft;
    private BaseDevice device;
    private DeviceDataSource datalogLoader;
    private DeviceManager deviceManager;
    private CommunicationPreferences appSettings;
    private WebServiceApi webServiceApi;
    private RelativeLayout helpOverlay;
    private AuthManager authManager;
    private Button closeHelpButton;
    private Animation rotateAnimation;
    private ImageView deviceImage;
    private RelativeLayout headerLayout;
    private TextView selectAllText;
    /**
     * Set when startUpload opens the login screen. onResume then calls startUpload again, and if
     * the user is still not logged in that call clears the flag rather than reopening login, so
     * the user is not sent back to login in a loop.
     */
    private boolean loginPending;
    AlertDialog filterDialog;
    /**
     * True until the first header progress event of a download, which resets selection, sort and
     * day filter once; finish and stop events set it back to true.
     */
    private boolean firstProgress = true;
    /**
     * refreshPending marks a reload that was asked for while layoutPending was set; the list's
     * global layout listener clears layoutPending and runs the deferred reload.
     */
    private boolean refreshPending = false;
    private boolean layoutPending = false;
    private boolean firstResume = true;
    /**
     * Index of the last command event that triggered a reload; progress and change events reload
     * the list only when the index differs, and finish or stop resets it to -1.
     */
    private int lastStatus = -1;
    /**
     * allItems holds every event-log file name from the loader. visibleItems is the subset that
     * falls on the selected days, and its positions match the list rows. selectedItems is keyed by
     * file name, and only the presence of a key counts as selected.
     */
    private List<String> allItems = new ArrayList<>();
    private List<String> visibleItems = new ArrayList<>();
    private Map<String, Boolean> selectedItems = new HashMap<>();
    /**
     * Upload queue in list order; element 0 is the file currently being sent, and
     * recordUploadResult removes it after its result is stored.
     */
    private List<String> pendingUploads = new ArrayList<>();
    private List<String> pendingFileNames = new ArrayList<>();
    private boolean deviceConnected = false;
    /**
     * State of the two check boxes in the log-type dialog. Both start true and are set back to
     * true when the dialog closes; chooseCommandType turns them into commandType.
     */
    private boolean dataTypeChecked = true;
    private boolean eventTypeChecked = true;
    /**
     * Export type passed to exportCsv: 3, 4 or 5 as chosen by chooseCommandType, or 3 on the email
     * path; -1 when no export is pending.
     */
    private int commandType = -1;
    /**
     * Raw X of the ACTION_DOWN that began a calendar swipe; 0 means no swipe is being tracked.
     */
    float touchStartX = 0.0F;
    /**
     * Start-of-day timestamps in milliseconds of the days chosen on the calendar, shared by both
     * month views. savedSelectedDays is a copy taken when the filter panel opens, which cancel
     * restores.
     */
    private List<Long> selectedDays = new ArrayList<>();
    private List<Long> savedSelectedDays = new ArrayList<>();
    private boolean firstLoad = true;
    /**
     * True from a datalog start event until its finish or stop event; while set, the progress
     * dialog's cancel button stops the loader instead of the upload chain.
     */
    private boolean downloading = false;
    private int uploadStep = UPLOAD_NONE;
    /**
     * True when the shown device comes from the history extra and differs from the current device;
     * it selects the PageStateStore key set and the loader lookup that setDevice uses.
     */
    private boolean fromHistory = false;

    /**
     * Taps on the current month's days toggle the day in place. Taps on the spill-over days of the
     * adjacent month first move year and month, which loads nextMonthView, then toggle the day,
     * then slide the views so the new month becomes current.
     */
    MonthDateView.DateClickListener dateClickListener = new MonthDateView.DateClickListener() {
        @Override
        public void onCurMonthDateClick(Long date) {
            DatalogActivity.this.toggleDay(date);
            DatalogActivity.this.currentMonthView.setSelDayList(DatalogActivity.this.selectedDays);
            DatalogActivity.this.currentMonthView.invalidate();
        }

        @Override
        public void onNextMonthDateClick(Long date) {
            DatalogActivity.this.incrementMonth();
            DatalogActivity.this.toggleDay(date);
            DatalogActivity.this.animateMonthChange(1);
        }

        @Override
        public void onPreMonthDateClick(Long date) {
            DatalogActivity.this.decrementMonth();
            DatalogActivity.this.toggleDay(date);
            DatalogActivity.this.animateMonthChange(-1);
        }
    };

    /**
     * Row callbacks from the adapter, where position indexes visibleItems.
     */
    RecordListAdapter.ItemActionListener itemActionListener = new RecordListAdapter.ItemActionListener() {
        @Override
        public void onItemClick(int position) {
            String fileName = DatalogActivity.this.visibleItems.get(position);
            // A second tap removes the key, so a row's selection flips each time it is tapped; the
            // select-all box is then recomputed from the counts.
            if (DatalogActivity.this.selectedItems.get(fileName) != null) {
                DatalogActivity.this.selectedItems.remove(fileName);
            } else {
                DatalogActivity.this.selectedItems.put(fileName, Boolean.TRUE);
            }
            DatalogActivity.this.setSelectAllIcon(DatalogActivity.this.allItemsSelected());
            DatalogActivity.this.refreshList();
            DatalogActivity.this.updateSelectionIcons();
        }

        @Override
        public void onItemAction(int position) {
            // getFile may return null for a name the loader has no header for; in that case a
            // toast is shown instead of opening EventDataActivity.
            LogHeader logHeader = DatalogActivity.this.datalogLoader.getFile(DatalogActivity.this.visibleItems.get(position));
            if (logHeader != null) {
                Intent intent = new Intent(DatalogActivity.this.activity, EventDataActivity.class);
                intent.putExtra("deviceName", DatalogActivity.this.device.getModelName());
                intent.putExtra("event", logHeader.getLocalStartTime());
                DatalogActivity.this.startActivity(intent);
            } else {
                DatalogActivity.this.showToast(DatalogActivity.this.getString(R.string.no_datalog_selected));
            }
        }
    };

    // 1: export finished, 2: upload succeeded, 3: upload failed, 4: idle check after resume
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    DatalogActivity.this.dismissProgressDialog();
                    DatalogActivity.this.shareLogFile();
                    DatalogActivity.this.commandType = -1;
                    break;
                case 2:
                    // An upload result that arrives after the user cancelled (uploadStep is
                    // UPLOAD_NONE) is dropped, so nothing is counted and no next file is started.
                    if (DatalogActivity.this.uploadStep == UPLOAD_NONE) {
                        return;
                    }
                    DatalogActivity.this.successCount++;
                    // Removes the pending idle check so it cannot close the dialog while the
                    // upload chain is still running.
                    DatalogActivity.this.messageHandler.removeMessages(4);
                    if (DatalogActivity.this.pendingUploads.size() > 0) {
                        // Status 0 is stored for a success and 2 for a failure; recordUploadResult
                        // also drops the head of the queue, so onUploadsDone sees the remaining
                        // files.
                        DatalogActivity.this.recordUploadResult(0);
                    }
                    DatalogActivity.this.onUploadsDone();
                    break;
                case 3:
                    if (DatalogActivity.this.uploadStep == UPLOAD_NONE) {
                        return;
                    }
                    DatalogActivity.this.failCount++;
                    DatalogActivity.this.messageHandler.removeMessages(4);
                    if (DatalogActivity.this.pendingUploads.size() > 0) {
                        DatalogActivity.this.recordUploadResult(2);
                    }
                    DatalogActivity.this.onUploadsDone();
                    break;
                case 4:
                    // Posted one second after each resume. It closes any leftover progress UI only
                    // when no upload is running, and start, progress and parsing events remove it
                    // before it fires.
                    if (DatalogActivity.this.uploadStep == UPLOAD_NONE) {
                        DatalogActivity.this.dismissProgressDialog();
                    }
                    break;
            }
        }
    };

    /**
     * Stops the loader when the IP address of this device changes.
     */
    private final BroadcastReceiver ipChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DatalogActivity.this.datalogLoader != null) {
                DatalogActivity.this.datalogLoader.stop();
            }
        }
    };

    /**
     * Shows the check state by swapping the background drawable only; filterDialog must be the
     * open log-type dialog, or findViewById cannot be called on it.
     */
    private void setCheckBoxChecked(int viewId, boolean isChecked) {
        CheckBox checkBox = (CheckBox) filterDialog.findViewById(viewId);
        if (isChecked) {
            checkBox.setBackgroundResource(R.drawable.checkbox_checked);
        } else {
            checkBox.setBackgroundResource(R.drawable.checkbox_unchecked);
        }
    }

    /**
     * Header for a history device that is not the current one: it shows the unsupported-device
     * text in white, hides the download icon, paints toolbar and header gray, hides refresh, and
     * makes the back button finish the activity.
     */
    private void setupHistoryHeader() {
        statusText.setVisibility(View.VISIBLE);
        statusText.setTextColor(getResources().getColor(R.color.plain_white));
        statusText.setText(R.string.unsupported_device);
        downloadIcon.setVisibility(View.GONE);
        configureToolbar(getString(R.string.datalog), getResources().getColor(R.color.text_gray), R.mipmap.back, R.string.back);
        headerLayout.setBackgroundResource(R.color.text_gray);
        setActionVisible(R.mipmap.refresh, false);
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatalogActivity.this.finish();
            }
        });
    }

    /**
     * Both types gives 5, data only gives 3, event only gives 4. With neither box checked
     * commandType is left as it was, but updateApplyButton disables the confirm button in that
     * state.
     */
    private void chooseCommandType() {
        if (dataTypeChecked && eventTypeChecked) {
            commandType = 5;
        } else if (dataTypeChecked) {
            commandType = 3;
        } else if (eventTypeChecked) {
            commandType = 4;
        }
    }

    /**
     * Takes a copy of selectedDays on opening, so cancelListener can restore the days the user had
     * before editing.
     */
    private void showFilterPanel() {
        filterContainer.setVisibility(View.VISIBLE);
        filterPanel.startAnimation(filterShowAnimation);
        savedSelectedDays.clear();
        savedSelectedDays.addAll(selectedDays);
    }

    /**
     * Greys out and disables the dialog's apply button while both log types are unchecked, so an
     * export always has at least one type.
     */
    private void updateApplyButton() {
        TextView view = (TextView) filterDialog.findViewById(R.id.datalog_filter_apply);
        if (!dataTypeChecked && !eventTypeChecked) {
            view.setTextColor(getResources().getColor(R.color.disabled_gray));
            view.setEnabled(false);
        } else {
            view.setTextColor(getResources().getColor(R.color.accent_blue));
            view.setEnabled(true);
        }
    }

    /**
     * Starts the spinner only when the overlay is hidden, so a repeated call does not restart the
     * rotation.
     */
    private void showProgressOverlay() {
        if (progressLayout.getVisibility() == View.GONE) {
            progressSpinner.startAnimation(rotateAnimation);
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on both dialog buttons; it puts both types back to checked and drops the dialog
     * reference, so the next dialog starts from defaults.
     */
    private void resetFilterOptions() {
        dataTypeChecked = true;
        eventTypeChecked = true;
        filterDialog = null;
    }

    private void clearSelectedDays() {
        selectedDays.clear();
        refreshDaySelection();
    }

    /**
     * Refreshes the day count and month views first, then opens or closes the panel depending on
     * whether the container is currently GONE.
     */
    private void toggleFilterPanel() {
        refreshDaySelection();
        if (filterContainer.getVisibility() == View.GONE) {
            showFilterPanel();
        } else {
            hideFilterPanel();
        }
    }

    /**
     * The callbacks, in order, are cancel, confirm, data-type toggle and event-type toggle.
     * Confirm sets commandType before ReadSelectedLogsTask runs, because the task's request reads
     * that field, and only then resets the check boxes.
     */
    private void showFilterDialog() {
        filterDialog = DialogUtils.showLogTypeDialog(activity, new DialogUtils.DialogClickListener() {
            @Override
            public void onClick(View view) {
                DatalogActivity.this.resetFilterOptions();
            }
        }, new DialogUtils.DialogClickListener() {
            @Override
            public void onClick(View view) {
                DatalogActivity.this.chooseCommandType();
                DatalogActivity.this.showDownloadProgress();
                TaskExecutor.execute(new ReadSelectedLogsTask());
                DatalogActivity.this.resetFilterOptions();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatalogActivity.this.dataTypeChecked = !DatalogActivity.this.dataTypeChecked;
                DatalogActivity.this.setCheckBoxChecked(R.id.datalog_filter_data_check, DatalogActivity.this.dataTypeChecked);
                DatalogActivity.this.updateApplyButton();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatalogActivity.this.eventTypeChecked = !DatalogActivity.this.eventTypeChecked;
                DatalogActivity.this.setCheckBoxChecked(R.id.datalog_filter_event_check, DatalogActivity.this.eventTypeChecked);
                DatalogActivity.this.updateApplyButton();
            }
        });
    }

    /**
     * Overlay form of progress used while an export is prepared: it shows the title and hides the
     * percentage text.
     */
    private void showDownloadProgress() {
        showProgressOverlay();
        progressTitleText.setVisibility(View.VISIBLE);
        progressTitleText.setText(activity.getString(R.string.preparing_download));
        progressText.setVisibility(View.GONE);
    }

    /**
     * Closes both progress indicators, the inline overlay and the LoadingDialog; either may
     * already be hidden.
     */
    private void dismissProgressDialog() {
        if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
            progressSpinner.clearAnimation();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the LoadingDialog once and reuses it afterwards, re-showing it if hidden unless the
     * activity is finishing. Its cancel button stops the loader during a download; otherwise it
     * sets uploadStep to UPLOAD_NONE, which lets the file in flight finish but stops the chain.
     */
    private void showProgressDialog(String title, String message, String details) {
        if (progressDialog == null) {
            progressDialog = LoadingDialog.showAction(this, title, getString(R.string.cancel_button), message,
                    new LoadingDialog.ButtonListener() {
                        @Override
                        public void onAction(View view) {
                            if (DatalogActivity.this.downloading) {
                                DatalogActivity.this.datalogLoader.stop();
                            } else {
                                DatalogActivity.this.uploadStep = UPLOAD_NONE;
                            }
                        }
                    });
        } else {
            if (!progressDialog.isShowing() && !isFinishing()) {
                progressDialog.show();
            }
            progressDialog.setTitle(title);
            setDialogMessage(message);
        }
        // Applied on both paths, so a new dialog also gets its detail text, for example "0.0%".
        setDialogProgress(details);
    }

    private void applySort() {
        if (datalogLoader != null) {
            datalogLoader.sortEventLogs();
        }
    }

    /**
     * Asks DeviceManager for the device's controller. When one exists, the device is replaced by
     * the loader's own device info, this activity registers for the parse callback, and getFileMap
     * is called to load the file list. A null device leaves no loader.
     */
    private void loadDeviceData() {
        if (device != null) {
            DeviceDataSource loader = deviceManager.getLeController(device);
            datalogLoader = loader;
            if (loader == null) {
                return;
            }
            device = loader.getDeviceInfo();
            datalogLoader.registerOnFinishParseFileManager(this);
            datalogLoader.getFileMap();
            return;
        }
        datalogLoader = null;
    }

    private void goToPreviousMonth() {
        decrementMonth();
        animateMonthChange(-1);
    }

    /**
     * Label example: 1 day gives "1 Day", 3 days give "3 Days", and 0 hides the label. Both month
     * views get the same list, so the view that slides in shows the same selection.
     */
    private void refreshDaySelection() {
        int daysSelected = selectedDays.size();
        if (daysSelected == 0) {
            dayCountText.setVisibility(View.GONE);
        } else if (daysSelected == 1) {
            dayCountText.setVisibility(View.VISIBLE);
            dayCountText.setText(daysSelected + " Day");
        } else {
            dayCountText.setVisibility(View.VISIBLE);
            dayCountText.setText(daysSelected + " Days");
        }
        if (currentMonthView != null && nextMonthView != null) {
            currentMonthView.setSelDayList(selectedDays);
            nextMonthView.setSelDayList(selectedDays);
        }
    }

    private void goToNextMonth() {
        incrementMonth();
        animateMonthChange(1);
    }

    /**
     * Stores the status on the loader's LogFileInfo and writes a history row with serial, file
     * name, status, a fixed "0" and the configured host address. The queue head is removed last,
     * so pendingUploads must be non-empty on entry.
     */
    private void recordUploadResult(int status) {
        if (datalogLoader == null) {
            return;
        }
        String fileName = pendingUploads.get(0);
        ((LogFileInfo) datalogLoader.getDataMap().get(fileName)).setUploadStatus(status);
        LogFileInfo file = (LogFileInfo) datalogLoader.getDataMap().get(fileName);
        uploadHistoryDb.insertUploadedEvent(new UploadedDeviceEvent(device.getSerialNumber(), file.getFileName(),
                String.valueOf(status), String.valueOf(0), appSettings.getHostAddress()));
        listAdapter.notifyDataSetChanged();
        pendingUploads.remove(0);
    }

    private boolean isLoggedIn() {
        return authManager.isLoggedInConnected();
    }

    /**
     * With an empty queue, uploading ends and after a one-second delay the dialog closes. Any
     * failure shows a dialog with both counts, for example 3 succeeded and 1 failed; otherwise a
     * success toast is shown. A non-empty queue moves on to the next file.
     */
    private void onUploadsDone() {
        if (pendingUploads.size() == 0) {
            uploadStep = UPLOAD_NONE;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DatalogActivity.this.dismissProgressDialog();
                    if (DatalogActivity.this.failCount > 0) {
                        DialogUtils.showSingleButtonDialog(DatalogActivity.this,
                                DatalogActivity.this.getString(R.string.upload),
                                DatalogActivity.this.getString(R.string.upload_result,
                                        Integer.valueOf(DatalogActivity.this.successCount),
                                        Integer.valueOf(DatalogActivity.this.failCount)),
                                DatalogActivity.this.getString(com.getcapacitor.android.R.string.ok), null);
                    } else {
                        ToastHelper.show(DatalogActivity.this, DatalogActivity.this.getString(R.string.upload_succeeded));
                    }
                }
            }, 1000L);
        } else {
            continueUpload();
        }
    }

    private void hideFilterPanel() {
        filterHideAnimation.setAnimationListener(new HideOnAnimationEnd(filterContainer));
        filterPanel.startAnimation(filterHideAnimation);
    }

    /**
     * Only starts the next file while uploadStep is still ATTEMPTING_UPLOAD, so a cancel from the
     * dialog takes effect between files.
     */
    private void continueUpload() {
        if (uploadStep == ATTEMPTING_UPLOAD) {
            TaskExecutor.execute(new UploadDatalogTask(pendingUploads.get(0)));
        }
    }

    /**
     * The spinner turns 360 degrees about its centre once a second and repeats without end (repeat
     * count -1). Each slide moves by a full width or height of its own view in 300 ms and plays
     * once.
     */
    private void initAnimations() {
        rotateAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setDuration(1000L);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // Month view slides in from the right
        slideInFromRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F);
        slideInFromRight.setDuration(300L);
        slideInFromRight.setRepeatCount(0);

        // Month view slides out to the right
        slideOutToRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F);
        slideOutToRight.setDuration(300L);
        slideOutToRight.setRepeatCount(0);

        // Filter panel slides up
        filterShowAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.0F);
        filterShowAnimation.setDuration(300L);
        filterShowAnimation.setRepeatCount(0);

        // Filter panel slides down
        filterHideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 1.0F);
        filterHideAnimation.setDuration(300L);
        filterHideAnimation.setRepeatCount(0);

        // Month view slides in from the left
        slideInFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F);
        slideInFromLeft.setDuration(300L);
        slideInFromLeft.setRepeatCount(0);

        // Month view slides out to the left
        slideOutToLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, -1.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F);
        slideOutToLeft.setDuration(300L);
        slideOutToLeft.setRepeatCount(0);
    }

    /**
     * The checks run in order: login, then the basic product capability, then the network. A
     * failed capability check does nothing visible, and with an empty queue nothing is started.
     * When login is missing, the first call opens the login screen and sets loginPending; the
     * retry from onResume clears it.
     */
    private void startUpload() {
        pendingUploads.size();
        successCount = 0;
        failCount = 0;
        if (isLoggedIn()) {
            loginPending = false;
            if (checkCapability(ProductInfo.Settings2.TYPE_BASIC)) {
                if (isNetworkAvailable()) {
                    if (uploadHistoryDb == null) {
                        uploadHistoryDb = new UploadedDeviceEventDao(this);
                    }
                    if (pendingUploads.size() > 0) {
                        // The dialog is shown before uploadStep is set, and continueUpload sends
                        // only the queue head; later files are sent from messageHandler.
                        showProgressDialog(getString(R.string.uploading), getString(R.string.uploading_message), "");
                        uploadStep = ATTEMPTING_UPLOAD;
                        continueUpload();
                    }
                } else {
                    showInfoDialog(getString(R.string.no_pending_upload_title), getString(R.string.no_pending_upload_message));
                }
            }
        } else if (!loginPending) {
            loginPending = true;
            startActivity(new Intent(this, UserLoginActivity.class));
        } else {
            loginPending = false;
        }
    }

    /**
     * Starts the calendar header at today's month, for example Calendar.MONTH 0 with year 2024 is
     * shown as month name 1 plus " 2024".
     */
    private void initDateHeader() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        monthYearText.setText(DateUtils.getMonthName(month + 1) + " " + year);
    }

    /**
     * Uses refreshListener, helpListener and uploadListener, so createListeners must have run
     * first, as it does in onCreate.
     */
    private void initToolbar() {
        setTitleWithNavigation(getString(R.string.datalog),
                getResources().getColor(com.google.android.libraries.maps.R.color.dark_blue));
        addActionIcon(R.mipmap.refresh, refreshListener);
        addActionIcon(R.mipmap.help, helpListener);
        addActionIcon(com.honeywell.his.ha.dc.R.drawable.cloud, uploadListener);
        setActionContainerVisible(true);
    }

    /**
     * Finds every view and attaches the listeners built by createListeners, so it must run after
     * that method.
     */
    private void bindViews() {
        dayCountText = (TextView) findViewById(R.id.datalog_day_count);
        currentMonthView = (MonthDateView) findViewById(R.id.datalog_current_month);
        nextMonthView = (MonthDateView) findViewById(R.id.datalog_next_month);
        filterContainer = (LinearLayout) findViewById(R.id.datalog_filter_container);
        filterPanel = (LinearLayout) findViewById(R.id.datalog_filter_panel);
        cancelText = (TextView) findViewById(R.id.datalog_filter_cancel);
        clearText = (TextView) findViewById(R.id.datalog_filter_clear);
        applyText = (TextView) findViewById(R.id.datalog_filter_apply_text);
        monthYearText = (TextView) findViewById(R.id.datalog_month_year_text);
        cancelView = findViewById(R.id.datalog_filter_cancel_view);
        prevMonthLayout = (RelativeLayout) findViewById(R.id.datalog_prev_month_layout);
        nextMonthLayout = (RelativeLayout) findViewById(R.id.datalog_next_month_layout);
        deviceInfoLayout = (RelativeLayout) findViewById(R.id.datalog_device_info_layout);
        headerLayout = (RelativeLayout) findViewById(R.id.datalog_header_layout);
        deviceImage = (ImageView) findViewById(R.id.datalog_device_image);
        progressLayout = (RelativeLayout) findViewById(R.id.datalog_progress_layout);
        emptyLayout = (RelativeLayout) findViewById(R.id.datalog_empty_layout);
        emptyText = (TextView) findViewById(R.id.datalog_empty_text);
        deviceSerialText = (TextView) findViewById(R.id.datalog_device_serial);
        statusText = (TextView) findViewById(R.id.datalog_status_text);
        overlayLayout = (RelativeLayout) findViewById(R.id.datalog_overlay_layout);
        datalogListView = (ListView) findViewById(R.id.datalog_list);
        // Each layout pass of the list clears layoutPending and runs any reload that refreshItems
        // deferred meanwhile.
        datalogListView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        DatalogActivity.this.layoutPending = false;
                        if (DatalogActivity.this.refreshPending) {
                            DatalogActivity.this.refreshItems(false);
                        }
                    }
                });
        selectAllIcon = (ImageView) findViewById(R.id.datalog_select_all_icon);
        selectAllText = (TextView) findViewById(R.id.datalog_select_all_text);
        downloadIcon = (ImageView) findViewById(R.id.datalog_download_icon);
        emailIcon = (ImageView) findViewById(R.id.datalog_email_icon);
        sortIcon = (ImageView) findViewById(R.id.datalog_sort_icon);
        progressSpinner = (ImageView) findViewById(R.id.datalog_progress_spinner);
        progressText = (TextView) findViewById(R.id.datalog_progress_text);
        progressTitleText = (TextView) findViewById(R.id.datalog_progress_title);
        filterIcon = (ImageView) findViewById(R.id.datalog_filter_icon);
        selectDeviceText = (TextView) findViewById(R.id.datalog_select_device_text);
        noDeviceLayout = (RelativeLayout) findViewById(R.id.datalog_no_device_layout);
        BitmapFactory.decodeResource(getResources(), R.mipmap.help);
        helpOverlay = (RelativeLayout) findViewById(R.id.datalog_help_overlay);
        BitmapUtil.setScaledBackground(activity, helpOverlay, R.mipmap.help_datalog);
        closeHelpButton = (Button) findViewById(R.id.datalog_close_help_button);

        deviceInfoLayout.setOnClickListener(deviceInfoListener);
        selectAllIcon.setOnClickListener(selectAllListener);
        emailIcon.setOnClickListener(emailListener);
        sortIcon.setOnClickListener(sortListener);
        filterIcon.setOnClickListener(filterListener);
        downloadIcon.setOnClickListener(downloadListener);
        // The overlays consume every touch so the list and buttons underneath cannot be used while
        // they are shown.
        progressLayout.setOnTouchListener(consumeTouchListener);
        overlayLayout.setOnTouchListener(consumeTouchListener);
        helpOverlay.setOnTouchListener(hideHelpTouchListener);
        closeHelpButton.setOnClickListener(closeHelpListener);
        cancelText.setOnClickListener(cancelListener);
        clearText.setOnClickListener(clearListener);
        applyText.setOnClickListener(applyListener);
        cancelView.setOnClickListener(cancelListener);
        filterPanel.setOnTouchListener(consumeTouchListener);
        currentMonthView.setOnTouchListener(monthTouchListener);
        nextMonthView.setOnTouchListener(monthTouchListener);
        currentMonthView.setDateClick(dateClickListener);
        nextMonthView.setDateClick(dateClickListener);
        prevMonthLayout.setOnClickListener(prevMonthListener);
        nextMonthLayout.setOnClickListener(nextMonthListener);
        selectDeviceText.setOnClickListener(deviceListListener);
    }

    /**
     * Compares counts only, for example 4 visible rows and 4 selected names give true; no loader
     * or no visible rows give false.
     */
    private boolean allItemsSelected() {
        if (datalogLoader == null) {
            return false;
        }
        return visibleItems.size() > 0 && selectedItems.size() == visibleItems.size();
    }

    private boolean hasSelection() {
        return selectedItems.size() > 0;
    }

    private boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(getApplicationContext());
    }

    /**
     * With the history extra, the result comes from that name's device type; without it, from the
     * current device's class. No extra and no current device give false.
     */
    private boolean isIcapHistory() {
        String historyData = getIntent().getStringExtra("history_data");
        BaseDevice currentDevice = deviceManager.getCurrentDevice();
        boolean icapDevice = DeviceType.fromValue(historyData).isIcapDevice();
        if (!StringUtil.isEmpty(historyData)) {
            return icapDevice;
        }
        return currentDevice != null && currentDevice.getDeviceClass().isIcapDevice();
    }

    /**
     * Tells whether the day filter differs from the snapshot taken when the panel opened. Example:
     * saved [d1, d2] and current [d1, d3] have equal sizes, but d2 is missing, so the result is
     * true.
     */
    private boolean selectionChanged() {
        if (selectedDays.size() != savedSelectedDays.size()) {
            return true;
        }
        for (Long savedDay : savedSelectedDays) {
            long day = savedDay;
            if (!selectedDays.contains(day)) {
                return true;
            }
        }
        return false;
    }

    private void setProgressText(String text) {
        progressText.setText(text);
    }

    /**
     * A value of 0 stands for a cell with no date, so only a redraw happens; otherwise the day is
     * added or removed, so a day is never listed twice.
     */
    private void toggleDay(Long selectedDay) {
        if (selectedDay.longValue() == 0L) {
            currentMonthView.invalidate();
            return;
        }
        if (selectedDays.contains(selectedDay)) {
            selectedDays.remove(selectedDay);
        } else {
            selectedDays.add(selectedDay);
        }
        refreshDaySelection();
    }

    /**
     * Asks DeviceManager whether the device address is connected and caches the answer; connected
     * shows blue colours and hides the status text, disconnected shows gray and the status text.
     */
    private void updateDeviceHeader() {
        boolean connected = deviceConnected = deviceManager.isAddressConnected(device.getAddress());
        statusText.setVisibility(connected ? View.INVISIBLE : View.VISIBLE);
        deviceInfoLayout.setBackgroundResource(deviceConnected ? R.mipmap.device_connect_background : R.mipmap.device_disconnect_background);
        headerLayout.setBackgroundResource(deviceConnected ? com.google.android.libraries.maps.R.color.dark_blue : R.color.disabled_gray);
        setToolbarColor(getResources().getColor(!deviceConnected ? R.color.disabled_gray : com.google.android.libraries.maps.R.color.dark_blue));
    }

    /**
     * Without a loader, the adapter is emptied. Otherwise the adapter is created on first use and
     * refreshed afterwards with the shared lists and the loader's data map. The empty-result text
     * appears only when files exist but none fall on the selected days.
     */
    private void refreshList() {
        if (datalogLoader == null) {
            if (listAdapter != null) {
                listAdapter.clearAll();
                listAdapter.notifyDataSetChanged();
            }
            emptyText.setVisibility(View.GONE);
        } else {
            if (listAdapter == null) {
                listAdapter = new RecordListAdapter(activity, visibleItems, selectedItems,
                        datalogLoader.getDataMap(), itemActionListener);
                datalogListView.setAdapter(listAdapter);
            } else {
                listAdapter.refresh(visibleItems, selectedItems, datalogLoader.getDataMap());
                listAdapter.notifyDataSetChanged();
            }
            // Files exist but none match the selected days
            emptyText.setVisibility(datalogLoader.getDataMap() != null && datalogLoader.getDataMap().size() > 0
                    && visibleItems.size() == 0 ? View.VISIBLE : View.GONE);
            updateToolIcons();
            selectAllText.setTextColor(getResources().getColor(
                    datalogLoader.getDataMap() != null && datalogLoader.getDataMap().size() > 0 ? R.color.title_text_dark : R.color.disabled_gray));
        }
    }

    /**
     * Reloads the list first. With no device, the whole page is reset: header gray, day filter and
     * selections cleared, stored page state dropped, and the no-device panel shown. With a device,
     * its icon, serial and connection state are shown.
     */
    private void updateHeaderForDevice() {
        refreshItems(false);
        if (device == null) {
            setActionVisible(R.mipmap.refresh, false);
            deviceInfoLayout.setBackgroundResource(R.mipmap.device_disconnect_background);
            headerLayout.setBackgroundResource(R.color.disabled_gray);
            setToolbarColor(getResources().getColor(R.color.disabled_gray));
            deviceSerialText.setText(R.string.no_device_selected);
            deviceImage.setImageResource(R.mipmap.no_device_pair);
            emptyLayout.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            updateSelectionIcons();
            dismissProgressDialog();
            PageStateStore.getInstance(activity).clearKeys(false);
            clearSelectedDays();
            updateFilterIcon();
            visibleItems.clear();
            selectedItems.clear();
            setSortType(1);
            noDeviceLayout.setVisibility(View.VISIBLE);
        } else {
            updateFilterIcon();
            setActionVisible(R.mipmap.refresh, true);
            deviceImage.setImageResource(DeviceType.fromValue(device.getModelName()).getIconID());
            statusText.setVisibility(View.VISIBLE);
            deviceSerialText.setText(device.getSerialNumber());
            updateDeviceHeader();
            noDeviceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears refreshPending and sets layoutPending, so reloads asked for before the next layout
     * pass are merged into one deferred reload. It then rebuilds allItems from the loader,
     * filters, refreshes the list and updates the select-all and action icons.
     */
    private void loadData() {
        refreshPending = false;
        layoutPending = true;
        if (datalogLoader == null) {
            refreshList();
            updateSelectionIcons();
            return;
        }
        allItems.clear();
        allItems.addAll(datalogLoader.getEventLogList());
        filterDays();
        updateSortIcon();
        refreshList();
        setSelectAllIcon(allItemsSelected());
        updateSelectionIcons();
        // firstLoad is cleared by the first header progress event, so the empty-device image can
        // appear only before any download has started.
        if (firstLoad) {
            // Show the empty image only while the first list is still empty
            if (datalogLoader != null && datalogLoader.getDataMap().size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                firstLoad = true;
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The selection is cleared at once even when the reload itself is deferred to the next layout
     * pass.
     */
    private synchronized void refreshItems(boolean clearSelected) {
        if (clearSelected) {
            selectedItems.clear();
        }
        // Defer the reload until the list has been laid out
        if (layoutPending) {
            refreshPending = true;
        } else {
            loadData();
        }
    }

    /**
     * A history device is built from the extra's name and gets its address from the paired-device
     * table when a match exists. It is used only if its serial differs from the current device's,
     * and stored history state from another serial is cleared. Saved filters are read before
     * setDevice, which then refreshes the page.
     */
    private void restoreDeviceFromIntent() {
        String historyData = getIntent().getStringExtra("history_data");
        BaseDevice historyDevice;
        if (!StringUtil.isEmpty(historyData)) {
            historyDevice = DeviceFactory.create(historyData);
            PairedDevice pairedDevice = new PairedDeviceDao(activity).getByName(historyData);
            if (pairedDevice != null) {
                historyDevice.setAddress(pairedDevice.getAddress());
            }
        } else {
            historyDevice = null;
        }
        BaseDevice currentDevice = DeviceManager.getInstance(activity).getCurrentDevice();
        if (historyDevice != null && (currentDevice == null
                || !historyDevice.getSerialNumber().equals(currentDevice.getSerialNumber()))) {
            fromHistory = true;
            PageStateStore store = PageStateStore.getInstance(activity);
            if (store.hasKey("historyDatalogSN")) {
                String serialNumber = store.getStringValue("historyDatalogSN");
                if (!StringUtil.isEmpty(serialNumber) && !serialNumber.equals(historyDevice.getSerialNumber())) {
                    store.clearKeys(true);
                }
            }
            restoreSavedFilters();
            setDevice(historyDevice);
            setupHistoryHeader();
        } else {
            fromHistory = false;
            restoreSavedFilters();
            setDevice(currentDevice);
        }
    }

    /**
     * Reads day list, sort order and item selection from the key set for history or for the
     * current device. selectedItems is replaced with the map returned by the store, and if no day
     * list is stored nothing is changed.
     */
    private void restoreSavedFilters() {
        PageStateStore store = PageStateStore.getInstance(activity);
        if (fromHistory) {
            if (store.hasKey("historyDatalogSelectDayList")) {
                setSelectedDays(store.getLongList("historyDatalogSelectDayList"));
                setSortType(store.getIntValue("historyDatalogSortType"));
                selectedItems = store.getBooleanMap("historyDatalogSelectItemsMap");
            }
        } else if (store.hasKey("dataLogSelectDayList")) {
            setSelectedDays(store.getLongList("dataLogSelectDayList"));
            setSortType(store.getIntValue("dataLogSortType"));
            selectedItems = store.getBooleanMap("dataLogSelectItemsMap");
        }
    }

    /**
     * nextMonthView already holds the target month from setMonth. Direction -1 slides the old
     * month out to the right and the new one in from the left; direction 1 does the reverse. The
     * references are then swapped, so currentMonthView always names the visible view.
     */
    private void animateMonthChange(int direction) {
        if (direction == -1) {
            slideOutToRight.setAnimationListener(new HideOnAnimationEnd(currentMonthView));
            currentMonthView.startAnimation(slideOutToRight);
            nextMonthView.setVisibility(View.VISIBLE);
            nextMonthView.startAnimation(slideInFromLeft);
        } else if (direction == 1) {
            slideOutToLeft.setAnimationListener(new HideOnAnimationEnd(currentMonthView));
            currentMonthView.startAnimation(slideOutToLeft);
            nextMonthView.setVisibility(View.VISIBLE);
            nextMonthView.startAnimation(slideInFromRight);
        }
        MonthDateView tempMonthView = currentMonthView;
        currentMonthView = nextMonthView;
        nextMonthView = tempMonthView;
        monthYearText.setText(DateUtils.getMonthName(month + 1) + " " + year);
    }

    /**
     * Shares the most recently exported file.
     *
     * @return true if there was an exported file to share
     */
    private boolean shareLogFile() {
        // A null path means no exported CSV was found, so no email is started and false is
        // returned.
        String fileName = datalogLoader.getFileManager().findExportedCsvPath();
        boolean success;
        if (fileName != null) {
            EmailSender.sendFileWithTitle(activity, fileName, datalogLoader.getFileName());
            success = true;
        } else {
            success = false;
        }
        return success;
    }

    /**
     * True when any selected file already has a downloaded body; the email button uses this to
     * choose between a direct data export and the type dialog.
     */
    private boolean hasBodySelection() {
        for (String name : selectedItems.keySet()) {
            if (((LogFileInfo) datalogLoader.getDataMap().get(name)).hasBody()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Filter and sort are usable only when the loader has at least one event log. Sort order -1
     * picks the ascending icon and any other value the descending one, each in a gray form when
     * disabled.
     */
    private boolean updateToolIcons() {
        boolean enabled;
        if (datalogLoader != null && datalogLoader.getEventLogList().size() > 0) {
            enabled = true;
        } else {
            enabled = false;
        }
        filterIcon.setClickable(enabled);
        sortIcon.setClickable(enabled);
        updateFilterIcon();
        int sortType = getSortType();
        if (enabled) {
            sortIcon.setImageResource(sortType == -1 ? R.drawable.sort_ascending : R.drawable.sort_descending);
        } else {
            filterIcon.setImageResource(R.drawable.filter_disabled);
            sortIcon.setImageResource(sortType == -1 ? R.drawable.sort_disabled_ascending : R.drawable.sort_disabled_descending);
        }
        return enabled;
    }

    /**
     * January wraps to December of the year before, for example year 2024 with month 0 becomes
     * 2023 with month 11.
     */
    private void decrementMonth() {
        int newYear = year;
        int newMonth = month;
        if (newMonth == 0) {
            newYear--;
            newMonth = 11;
        } else {
            newMonth--;
        }
        setMonth(newYear, newMonth);
    }

    /**
     * December wraps to January of the next year, for example year 2024 with month 11 becomes 2025
     * with month 0.
     */
    private void incrementMonth() {
        int newYear = year;
        int newMonth = month;
        if (newMonth == 11) {
            newYear++;
            newMonth = 0;
        } else {
            newMonth++;
        }
        setMonth(newYear, newMonth);
    }

    /**
     * Only nextMonthView is loaded with the new month, because animateMonthChange slides that view
     * in and then swaps it to current.
     */
    private void setMonth(int year, int month) {
        this.year = year;
        this.month = month;
        nextMonthView.setYearMonth(year, month);
    }

    private void updateSelectionIcons() {
        boolean hasSelect = hasSelection();
        downloadIcon.setImageResource(hasSelect ? R.drawable.download_enabled : R.drawable.download_disabled);
        downloadIcon.setClickable(hasSelect);
        emailIcon.setImageResource(hasSelect ? R.drawable.email_enabled : R.drawable.email_disabled);
        emailIcon.setClickable(hasSelect);
    }

    /**
     * The filter icon shows active whenever at least one day is selected, and disabled when no
     * device is set.
     */
    private void updateFilterIcon() {
        if (device == null) {
            filterIcon.setImageResource(R.drawable.filter_disabled);
        } else {
            filterIcon.setImageResource(selectedDays.size() > 0 ? R.drawable.filter_active : R.drawable.filter_inactive);
        }
    }

    /**
     * Builds every click and touch handler; most click handlers first ask ClickGuard whether the
     * tap repeats the same id and tag, and if so ignore it.
     */
    private void createListeners() {
        emailListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isDoubleClick(view.getId(), "Datalog_Email")) {
                    return;
                }
                DatalogActivity.this.onActionStarted();
                // With no downloaded body among the selected files, only data type 3 is exported
                // without asking; otherwise the user picks the types in the dialog.
                if (!DatalogActivity.this.hasBodySelection()) {
                    DatalogActivity.this.commandType = 3;
                    DatalogActivity.this.showDownloadProgress();
                    TaskExecutor.execute(new ReadSelectedLogsTask());
                } else {
                    DatalogActivity.this.showFilterDialog();
                }
            }
        };
        sortListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isDoubleClick(view.getId(), "Datalog_Sort")) {
                    return;
                }
                // Flips between -1 and 1, has the loader re-sort its event logs, then reloads the
                // visible list without clearing the selection.
                DatalogActivity.this.setSortType(DatalogActivity.this.getSortType() == -1 ? 1 : -1);
                DatalogActivity.this.applySort();
                DatalogActivity.this.updateSortIcon();
                DatalogActivity.this.refreshItems(false);
            }
        };
        selectAllListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DatalogActivity.this.device != null
                        && !ClickGuard.isDoubleClick(view.getId(), "Datalog_SelectAll")
                        && DatalogActivity.this.visibleItems.size() != 0) {
                    // allItemsSelected decides the direction, so a tap when every visible row is
                    // selected clears the selection and any other tap selects every visible row.
                    DatalogActivity.this.selectAll(!DatalogActivity.this.allItemsSelected());
                    DatalogActivity.this.refreshList();
                    DatalogActivity.this.updateSelectionIcons();
                }
            }
        };
        downloadListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isDoubleClick(view.getId(), "Datalog_Download")) {
                    return;
                }
                DatalogActivity.this.onActionStarted();
                // Only selected rows that are currently visible are passed, in list order, to the
                // loader for a body download.
                List<String> fileNames = new ArrayList<>();
                for (String fileName : DatalogActivity.this.visibleItems) {
                    if (DatalogActivity.this.selectedItems.get(fileName) != null) {
                        fileNames.add(fileName);
                    }
                }
                DatalogActivity.this.datalogLoader.startBodyDownload(fileNames);
            }
        };
        filterListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isDoubleClick(view.getId(), "Datalog_Filter")) {
                    return;
                }
                DatalogActivity.this.toggleFilterPanel();
            }
        };
        deviceInfoListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isDoubleClick(view.getId(), "Datalog_DeviceInfo")) {
                    return;
                }
                // Device details are opened only while the device address is connected.
                if (DatalogActivity.this.device != null
                        && DatalogActivity.this.deviceManager.isAddressConnected(DatalogActivity.this.device.getAddress())) {
                    Intent intent = new Intent(DatalogActivity.this.activity, DeviceInfoActivity.class);
                    DatalogActivity.this.startActivity(intent);
                }
            }
        };
        refreshListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isDoubleClick(view.getId(), "Datalog_Refresh")) {
                    return;
                }
                if (DatalogActivity.this.device == null) {
                    return;
                }
                if (DatalogActivity.this.datalogLoader == null) {
                    return;
                }
                // Starts a new download from the device; the resulting start, progress and finish
                // events drive the dialog and list.
                DatalogActivity.this.datalogLoader.startDownload();
            }
        };
        helpListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isDoubleClick(view.getId(), "Datalog_Help")) {
                    return;
                }
                DatalogActivity.this.helpOverlay.setVisibility(View.VISIBLE);
            }
        };
        closeHelpListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same guard tag as the help button, so a close tapped right after
                // opening the help can be treated as a repeated tap and ignored.
                if (ClickGuard.isDoubleClick(view.getId(), "Datalog_Help")) {
                    return;
                }
                DatalogActivity.this.helpOverlay.setVisibility(View.GONE);
            }
        };
        consumeTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        };
        hideHelpTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                DatalogActivity.this.helpOverlay.setVisibility(View.GONE);
                return true;
            }
        };
        clearListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatalogActivity.this.clearSelectedDays();
            }
        };
        applyListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A changed day filter calls clearFilter, which drops the item selection,
                // refilters the rows and resets the sort; in both cases the snapshot is discarded.
                DatalogActivity.this.hideFilterPanel();
                if (DatalogActivity.this.selectionChanged()) {
                    DatalogActivity.this.clearFilter();
                }
                DatalogActivity.this.savedSelectedDays.clear();
            }
        };
        cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isDoubleClick(view.getId(), "Datalog_Cancel")) {
                    return;
                }
                DatalogActivity.this.hideFilterPanel();
                // Puts back the days saved when the panel opened, then refreshes the label, month
                // views and tool icons.
                DatalogActivity.this.selectedDays.clear();
                DatalogActivity.this.selectedDays.addAll(DatalogActivity.this.savedSelectedDays);
                DatalogActivity.this.refreshDaySelection();
                DatalogActivity.this.updateToolIcons();
            }
        };
        prevMonthListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatalogActivity.this.goToPreviousMonth();
            }
        };
        nextMonthListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatalogActivity.this.goToNextMonth();
            }
        };
        consumeTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        };
        // Horizontal swipe over a fifth of the calendar width changes the month
        monthTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action == MotionEvent.ACTION_MOVE && DatalogActivity.this.swipeTracking
                                && DatalogActivity.this.touchStartX != 0.0F) {
                            if (event.getRawX() - DatalogActivity.this.touchStartX
                                    >= DatalogActivity.this.currentMonthView.getMeasuredWidth() / 5) {
                                DatalogActivity.this.goToPreviousMonth();
                                DatalogActivity.this.swipeTracking = false;
                            } else if (event.getRawX() - DatalogActivity.this.touchStartX
                                    <= -DatalogActivity.this.currentMonthView.getMeasuredWidth() / 5) {
                                DatalogActivity.this.goToNextMonth();
                                DatalogActivity.this.swipeTracking = false;
                            }
                        }
                    } else {
                        DatalogActivity.this.touchStartX = 0.0F;
                        DatalogActivity.this.swipeTracking = false;
                    }
                } else {
                    DatalogActivity.this.touchStartX = event.getRawX();
                    DatalogActivity.this.swipeTracking = true;
                }
                return false;
            }
        };
        uploadListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isDoubleClick(view.getId(), "Datalog_Upload")
                        || DatalogActivity.this.datalogLoader == null) {
                    return;
                }
                // The selected files that have been downloaded go to the cloud, in list order.
                DatalogActivity.this.pendingUploads.clear();
                for (String fileName : DatalogActivity.this.visibleItems) {
                    LogFileInfo file = (LogFileInfo) DatalogActivity.this.datalogLoader.getDataMap().get(fileName);
                    // Files with no LogFileInfo entry or no downloaded body are skipped, so only
                    // files whose body is on the phone are uploaded.
                    if (DatalogActivity.this.selectedItems.get(fileName) != null && file != null && file.hasBody()) {
                        DatalogActivity.this.pendingUploads.add(fileName);
                    }
                }
                DatalogActivity.this.startUpload();
            }
        };
        deviceListListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the device list also finishes this page, so returning from the list
                // starts a fresh datalog page.
                Intent intent = new Intent(DatalogActivity.this.activity, DeviceListActivity.class);
                DatalogActivity.this.startActivity(intent);
                DatalogActivity.this.finish();
            }
        };
    }

    /**
     * With no visible rows, nothing changes, including the icon. Otherwise the selection is
     * cleared and, when selected is true, every visible row is added.
     */
    private void selectAll(boolean selected) {
        if (visibleItems.size() == 0) {
            return;
        }
        selectedItems.clear();
        if (selected) {
            for (String fileName : visibleItems) {
                selectedItems.put(fileName, Boolean.TRUE);
            }
        }
        setSelectAllIcon(selected);
    }

    private void setSelectAllIcon(boolean selected) {
        selectAllIcon.setImageResource(selected ? R.mipmap.checkbox_filled : R.mipmap.checkbox_blank);
    }

    /**
     * Each file name is parsed as a date in the default pattern and kept when it falls in a
     * selected day's window from day start to day start plus 86400000 ms, so one whole day. With
     * no selected days every file is kept, and the order follows allItems.
     */
    private void filterDays() {
        visibleItems.clear();
        if (selectedDays.size() == 0) {
            visibleItems.addAll(allItems);
        } else {
            for (String fileName : allItems) {
                long fileTime = DateUtils.parse(DateUtils.getDefaultPattern(), fileName).getTime();
                for (Long day : selectedDays) {
                    long selectedDay = day;
                    if (fileTime >= selectedDay && fileTime < selectedDay + 86400000L) {
                        visibleItems.add(fileName);
                    }
                }
            }
        }
    }

    private void updateSortIcon() {
        sortIcon.setImageResource(getSortType() == -1 ? R.drawable.sort_ascending : R.drawable.sort_descending);
    }

    /**
     * Ignored when there is no loader; getSortType then reports 1.
     */
    protected void setSortType(int type) {
        if (datalogLoader != null) {
            datalogLoader.setSortOrder(type);
        }
    }

    /**
     * True while the inline progress overlay or the progress dialog is shown; onBackPressed uses
     * it to keep the page open during long operations.
     */
    public boolean isOverlayShowing() {
        if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Runs the full reset used after the day filter changes: clear the selection, refilter, set
     * sort order 1, re-sort, and refresh the list and icons.
     */
    public void clearFilter() {
        selectAll(false);
        filterDays();
        setSortType(1);
        updateSortIcon();
        applySort();
        refreshList();
        updateSelectionIcons();
        updateFilterIcon();
    }

    /**
     * Parses text with the default date pattern and formats it back with the same pattern inside
     * double quotes, for the dialog's current-file line; empty or null text gives "".
     */
    public String formatQuotedDate(String text) {
        if (StringUtil.isEmpty(text)) {
            return "";
        }
        Date date = DateUtils.parse(DateUtils.getDefaultPattern(), text);
        return "\"" + DateUtils.format(DateUtils.getDefaultPattern(), date) + "\"";
    }

    /**
     * progressDialog must already exist; callers either check it first or call this after
     * showProgressDialog has created it.
     */
    public void setDialogMessage(String message) {
        progressDialog.setMessageText(message);
    }

    protected int getSortType() {
        return datalogLoader != null ? datalogLoader.getSortOrder() : 1;
    }

    public void setDialogProgress(String progress) {
        // Only the exact string "100.0%" is replaced by an empty detail; any other text is shown
        // as given.
        if (progress.equals("100.0%")) {
            progress = "";
        }
        if (progressDialog != null) {
            progressDialog.setDetailText(progress);
        }
    }

    @Override
    public void onFinishParse() {
        refreshItems(false);
    }

    /**
     * A page opened with a history extra just closes on back navigation; otherwise the base class
     * handles it.
     */
    @Override
    public void onNavigationClick() {
        if (getIntent().getStringExtra("history_data") != null) {
            finish();
        } else {
            super.onNavigationClick();
        }
    }

    /**
     * History state also stores the device serial, so restoreDeviceFromIntent can clear it when
     * another history device is opened later.
     */
    public void saveFilterState() {
        PageStateStore store = PageStateStore.getInstance(activity);
        if (fromHistory) {
            store.putLongList("historyDatalogSelectDayList", selectedDays);
            store.putBooleanMap("historyDatalogSelectItemsMap", selectedItems);
            store.putIntValue("historyDatalogSortType", getSortType());
            store.putStringValue("historyDatalogSN", device.getSerialNumber());
        } else {
            store.putLongList("dataLogSelectDayList", selectedDays);
            store.putBooleanMap("dataLogSelectItemsMap", selectedItems);
            store.putIntValue("dataLogSortType", getSortType());
        }
    }

    @Subscribe
    public void onBLECMDEventChanged(CommandContext event) {
        // Only datalog events whose device serial matches the loader's device are handled. Header
        // commands clear the selection, and the list is reloaded once per new index.
        if (datalogLoader != null && event != null && event.getLogType() == LogType.DATALOG
                && event.getBaseDevice().getSerialNumber().equals(datalogLoader.getDeviceInfo().getSerialNumber())) {
            boolean isHeader = EventTypes.isEventHead(event.getCmdClass());
            boolean clearSelected = false;
            if (isHeader) {
                clearSelected = true;
            } else {
                EventTypes.isEvent(event.getCmdClass());
            }
            if (event.getIndex() != lastStatus) {
                lastStatus = event.getIndex();
                refreshItems(clearSelected);
            }
        }
    }

    @Subscribe
    public void onBLECMDFinishEventReceived(CommandInfo event) {
        if (datalogLoader != null && event != null && event.getLogType() == LogType.DATALOG
                && event.getBaseDevice().getSerialNumber().equals(datalogLoader.getDeviceInfo().getSerialNumber())) {
            // Resets download state, so the next download's first header progress event again
            // resets selection, sort and day filter.
            downloading = false;
            firstProgress = true;
            lastStatus = -1;
            // Header downloads clear the selection because the file list may have changed; body
            // downloads keep it.
            if (EventTypes.isEventHead(event.getCmdClass())) {
                refreshItems(true);
            } else if (EventTypes.isEvent(event.getCmdClass())) {
                refreshItems(false);
            }
            setProgressText("0.0");
            setDialogProgress("100.00%");
            // The dialog stays up one more second after completion before it is closed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DatalogActivity.this.dismissProgressDialog();
                    DatalogActivity.this.setProgressText("0.0");
                }
            }, 1000L);
        }
    }

    @Subscribe
    public void onBLECMDParsingEvent(DeviceCommand parsingEvent) {
        BaseDevice eventDevice = parsingEvent.getBaseDevice();
        if (device != null && eventDevice != null && parsingEvent.getLogType() == LogType.DATALOG
                && eventDevice.getSerialNumber().equals(device.getSerialNumber())) {
            // Parsing activity cancels the pending idle check and switches the dialog, if one
            // exists, to its preparing text with an empty detail line.
            messageHandler.removeMessages(4);
            if (progressDialog != null) {
                progressDialog.setTitle(getString(R.string.preparing_download));
                setDialogProgress("");
            }
        }
    }

    @Subscribe
    public void onBLECMDProgressEventReceived(CmdProgressEvent progressEvent) {
        if (datalogLoader != null && progressEvent != null && progressEvent.getLogType() == LogType.DATALOG
                && progressEvent.getBaseDevice().getSerialNumber().equals(datalogLoader.getDeviceInfo().getSerialNumber())) {
            messageHandler.removeMessages(4);
            boolean isHeader = EventTypes.isEventHead(progressEvent.getCmdClass());
            boolean clearSelected = true;
            if (isHeader) {
                // Only the first header progress event of a download resets selection, sort order
                // and day filter; later ones just update progress.
                if (firstProgress) {
                    firstProgress = false;
                    firstLoad = false;
                    selectedItems.clear();
                    setSortType(1);
                    clearSelectedDays();
                    updateFilterIcon();
                }
            } else {
                // During a body download the dialog message follows the file currently being read,
                // shown as a quoted date.
                if (EventTypes.isEvent(progressEvent.getCmdClass()) && progressDialog != null) {
                    setDialogMessage(formatQuotedDate(datalogLoader.getCurrentFileName()));
                }
                clearSelected = false;
            }
            setDialogProgress(progressEvent.getProgress());
            // Unlike header events, body progress keeps the selection, and the list reloads only
            // when the event index changes.
            if (progressEvent.getIndex() != lastStatus) {
                lastStatus = progressEvent.getIndex();
                refreshItems(clearSelected);
            }
        }
    }

    @Subscribe
    public void onBLECMDStartEventReceived(CmdTarget startEvent) {
        if (datalogLoader != null && startEvent != null && startEvent.getLogType() == LogType.DATALOG
                && startEvent.getBaseDevice().getSerialNumber().equals(datalogLoader.getDeviceInfo().getSerialNumber())) {
            // Marks a download as running, which changes what the dialog's cancel button does, and
            // shows a dialog titled for either headers or file data at 0.0%.
            downloading = true;
            messageHandler.removeMessages(4);
            if (EventTypes.isEventHead(startEvent.getCmdClass())) {
                showProgressDialog(getString(R.string.downloading_headers), "", "0.0%");
            } else if (EventTypes.isEvent(startEvent.getCmdClass())) {
                showProgressDialog(getString(R.string.downloading_data), formatQuotedDate(datalogLoader.getCurrentFileName()), "0.0%");
            }
            setProgressText("0.0");
        }
    }

    @Subscribe
    public void onBLECMDStopEventReceived(DeviceError stopEvent) {
        if (datalogLoader != null && stopEvent != null && stopEvent.getLogType() == LogType.DATALOG
                && stopEvent.getDevice().getSerialNumber().equals(datalogLoader.getDeviceInfo().getSerialNumber())) {
            // Resets the same download state as a normal finish and closes the progress UI.
            // HEADER_OLD_ERR gets its own message, a user cancel shows nothing, and any other
            // error shows the generic failure message.
            downloading = false;
            lastStatus = -1;
            firstProgress = true;
            setProgressText("0.0");
            dismissProgressDialog();
            if (stopEvent.getErrorCode().equals(DeviceError.ErrorCode.HEADER_OLD_ERR)) {
                DialogUtils.showTitledMessage(activity, getString(R.string.download_error_title), getString(R.string.download_header_old));
            } else if (!stopEvent.getErrorCode().equals(DeviceError.ErrorCode.USER_CANCELLED)) {
                DialogUtils.showTitledMessage(activity, getString(R.string.download_error_title), getString(R.string.download_failed));
            }
        }
    }

    @Subscribe
    public void onBLEDisConnectedEventReceived(ReadyStateHolder event) {
        BaseDevice eventDevice = event.getDevice();
        if (device != null && eventDevice != null && eventDevice.getSerialNumber().equals(device.getSerialNumber())) {
            // Recomputes the connection-dependent colours when the shown device's serial matches
            // the event's device.
            updateDeviceHeader();
        }
    }

    @Override
    public void onBackPressed() {
        // While not finishing, back is ignored as long as a progress overlay or dialog is shown.
        if (!activity.isFinishing()) {
            if (!isOverlayShowing()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceManager = DeviceManager.getInstance(activity);
        // ICAP history devices get an unavailable layout, and none of the datalog views, services
        // or the receiver are set up.
        if (isIcapHistory()) {
            setContentView(R.layout.activity_icap_unavailable);
            initAnimations();
            setupResideMenu();
        } else {
            setContentView(R.layout.activity_datalog);
            webServiceApi = WebServiceClient.getInstance(activity);
            authManager = AppManager.getInstance(activity).getAuthManager();
            uploadHistoryDb = new UploadedDeviceEventDao(this);
            appSettings = CommunicationPreferences.getInstance(getApplicationContext());
            initAnimations();
            setupResideMenu();
            createListeners();
            initToolbar();
            bindViews();
            initDateHeader();
            IntentFilter filter = new IntentFilter();
            // Registers the IP-change receiver that stops the loader; onDestroy unregisters it.
            filter.addAction("ip_address_has_changed");
            registerReceiver(ipChangeReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (datalogLoader != null) {
            datalogLoader.unregisterOnFinishParseFileManager();
        }
        // The receiver is never registered on the ICAP path, and unregistering a receiver that is
        // not registered throws IllegalArgumentException, so the call is wrapped.
        try {
            unregisterReceiver(ipChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onDeviceConnectedEventReceived(DeviceHolder event) {
        BaseDevice eventDevice = event.getBaseDevice();
        if (device != null && eventDevice != null && eventDevice.getSerialNumber().equals(device.getSerialNumber())) {
            // Copies model number and firmware version from the connection event onto the shown
            // device before refreshing its header.
            device.setModelNumber(eventDevice.getModelNumber());
            device.setFirmwareVersion(eventDevice.getFirmwareVersion());
            updateDeviceHeader();
        }
    }

    @Subscribe
    public void onDevicePairedStatusChangeEventReceived(DeviceReadyEvent event) {
        BaseDevice eventDevice = event.getBaseDevice();
        // When a device with the shown device's address becomes unready, the page falls back to
        // the no-device state.
        if (device != null && eventDevice != null && !event.isReady()
                && device.getAddress().equals(eventDevice.getAddress())) {
            setDevice(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.setActive(this, false);
        // Saved on each pause, so returning to the page restores the same days, selection and sort
        // order.
        saveFilterState();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.setActive(this, true);
        // The device and saved filters are re-read on every resume, so a change of current device
        // made on another page shows up here.
        restoreDeviceFromIntent();
        if (firstResume) {
            if (datalogLoader != null && datalogLoader.getDataMap().size() > 0) {
                onRestoreComplete();
            }
            firstResume = false;
        }
        // Schedules idle check message 4 one second later.
        messageHandler.sendEmptyMessageDelayed(4, 1000L);
        currentMonthView.refreshToday();
        nextMonthView.refreshToday();
        // Resumes an upload that was interrupted for login; if login still failed, startUpload
        // clears the flag.
        if (loginPending) {
            startUpload();
        }
    }

    /**
     * Sets the instrument whose datalog is shown.
     *
     * @param device the new device, or null when none is selected
     */
    public void setDevice(BaseDevice device) {
        // The loader is swapped only when the serial changes, or when one side is null and the
        // other is not. A device with the same serial leaves the loader, and therefore the list,
        // as it was, but the header is still refreshed.
        if ((device == null || this.device == null || !this.device.getSerialNumber().equals(device.getSerialNumber()))
                && (device != null || this.device != null)) {
            visibleItems.clear();
            this.device = device;
            if (device != null) {
                deviceConnected = deviceManager.isAddressConnected(device.getAddress());
            }
            selectAllIcon.setImageResource(R.mipmap.checkbox_blank);
            if (fromHistory) {
                // History devices get their loader from getLeConnection with true, and the file
                // map is loaded right away; current devices go through loadDeviceData.
                datalogLoader = deviceManager.getLeConnection(this.device, true);
                datalogLoader.registerOnFinishParseFileManager(this);
                datalogLoader.getFileMap();
            } else {
                loadDeviceData();
            }
        }
        updateHeaderForDevice();
    }

    /**
     * Replaces the day filter with a copy of the given list and refreshes the label and both month
     * views.
     */
    public void setSelectedDays(List<Long> days) {
        selectedDays.clear();
        selectedDays.addAll(days);
        refreshDaySelection();
    }

    private void onRestoreComplete() {}

    private void onActionStarted() {}

    /**
     * Sends one queued file; its result comes back to messageHandler as message 2 for a success or
     * 3 for a failure.
     */
    public class UploadDatalogTask extends WebServiceTask<Object, Object, String> {
        private String fileName;

        public UploadDatalogTask(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected void onError(Exception ex) {
            // A RequestException or ResponseException ends the upload chain, marks the session as
            // logged out and opens login; any other error counts as one failed file.
            if (!(ex instanceof RequestException) && !(ex instanceof ResponseException)) {
                DatalogActivity.this.messageHandler.sendEmptyMessage(3);
            } else {
                DatalogActivity.this.uploadStep = UPLOAD_NONE;
                DatalogActivity.this.dismissProgressDialog();
                DatalogActivity.this.authManager.onStateChanged(false);
                Intent intent = new Intent(DatalogActivity.this, UserLoginActivity.class);
                DatalogActivity.this.startActivity(intent);
            }
        }

        @Override
        protected void onSuccess(String result) {
            // An empty reply counts as a failed file.
            if (StringUtil.isEmpty(result)) {
                DatalogActivity.this.messageHandler.sendEmptyMessage(3);
                return;
            }
            // The reply is Base64 text of a PRGMessage protobuf whose content data is the upload
            // response; an unparsable payload counts as a failure.
            byte[] data = Base64.decode(result, Base64.NO_WRAP);
            try {
                dcmng.UploadInstrumentDatalogResponse response = dcmng.UploadInstrumentDatalogResponse.parseFrom(
                        common.PRGMessage.parseFrom(data).getMessageContent().getMessageData());
                if (response.getErrorCode() == 0) {
                    DatalogActivity.this.messageHandler.sendEmptyMessage(2);
                } else if (response.getErrorCode() == 11002) {
                    DatalogActivity.this.dismissProgressDialog();
                    DialogUtils.showSingleButtonDialog(DatalogActivity.this, DatalogActivity.this.getString(R.string.upload),
                            DatalogActivity.this.getString(R.string.upload_finished_message),
                            DatalogActivity.this.getString(com.getcapacitor.android.R.string.ok), null);
                } else {
                    DatalogActivity.this.messageHandler.sendEmptyMessage(3);
                }
            } catch (InvalidProtocolBufferException e) {
                DatalogActivity.this.messageHandler.sendEmptyMessage(3);
            }
        }

        @Override
        protected String request(Object... params) throws Exception {
            // Collects the file's header, its raw bytes and its parsed body, then sends them with
            // the user name, phone id and device to the web service.
            LogHeader file = DatalogActivity.this.datalogLoader.getFile(fileName);
            byte[] data = DatalogActivity.this.datalogLoader.readFile(fileName);
            LogData logData = DatalogActivity.this.datalogLoader.getFileManager().getLogBody(file.getLocalStartTime());
            return DatalogActivity.this.webServiceApi.uploadData(DatalogActivity.this.authManager.getUserName(),
                    SystemUtil.getInstance(DatalogActivity.this.activity).getDeviceId(),
                    DatalogActivity.this.device, file, logData, data);
        }
    }

    /**
     * Hides its view when a slide-out animation ends; used for the filter panel and the month view
     * that leaves the screen.
     */
    class HideOnAnimationEnd implements Animation.AnimationListener {
        private View view;

        public HideOnAnimationEnd(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationStart(Animation animation) {}
    }

    /**
     * Exports the selected files as CSV. Both success and error post message 1, so the progress UI
     * always closes and sharing is always attempted.
     */
    private class ReadSelectedLogsTask extends WebServiceTask<Object, Object, String> {
        @Override
        protected void onError(Exception e) {
            DatalogActivity.this.messageHandler.sendEmptyMessage(1);
        }

        @Override
        protected void onSuccess(String result) {
            DatalogActivity.this.messageHandler.sendEmptyMessage(1);
        }

        @Override
        protected String request(Object... params) {
            // Collects every selected name, including names not visible under the current day
            // filter, and passes them with commandType to exportCsv.
            List fileNames = new ArrayList<>();
            for (String fileName : DatalogActivity.this.selectedItems.keySet()) {
                if (DatalogActivity.this.selectedItems.get(fileName) != null) {
                    fileNames.add(fileName);
                }
            }
            DatalogActivity.this.datalogLoader.getFileManager().exportCsv(
                    (String[]) fileNames.toArray(new String[fileNames.size()]), DatalogActivity.this.commandType);
            return null;
        }
    }
}
