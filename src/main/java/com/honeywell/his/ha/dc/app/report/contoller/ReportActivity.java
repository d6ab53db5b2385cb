/*
 * Lists the report logs of the current device, or of a device opened from history, and lets the
 * user filter them by calendar days, sort, select, download their bodies, export the selected
 * bodies to a PDF sent by email, and upload them to a cloud service. A RecordManager from
 * DeviceManager owns the event log list and the parsed records. Event-bus subscriptions for a
 * read's start, progress, parsing, finish and stop drive a progress dialog and call refreshData,
 * which reloads at once or waits for the list's next global layout. filterDays derives serialList
 * from eventLogList and selectedDays; the adapter shows serialList and marks the names present in
 * selectedItems. Uploads take uploadQueue one entry at a time, each task posting a handler message
 * that records the result and starts the next; filter, sort and selection state go to
 * PageStateStore in onPause and come back in onResume.
 */
package com.honeywell.his.ha.dc.app.report.contoller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.pdf.PdfDocument;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.common.controller.DeviceInfoActivity;
import com.honeywell.his.ha.dc.app.devicelist.controller.DeviceListActivity;
import com.honeywell.his.ha.dc.app.user.controller.UserLoginActivity;
import com.honeywell.his.ha.dc.util.BitmapUtil;
import com.honeywell.his.ha.dc.util.ClickGuard;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.NetworkUtils;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.util.SystemUtil;
import com.honeywell.his.ha.dc.util.TaskExecutor;
import com.honeywell.his.ha.dc.auth.controller.AuthManager;
import com.honeywell.his.ha.dc.auth.profile.ProductInfo;
import com.honeywell.his.ha.dc.core.device.DeviceFactory;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.c.d.n.event.CmdProgressEvent;
import com.honeywell.his.ha.dc.c.d.n.event.CmdTarget;
import com.honeywell.his.ha.dc.c.d.n.event.CommandContext;
import com.honeywell.his.ha.dc.c.d.n.event.CommandInfo;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceCommand;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceHolder;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceReadyEvent;
import com.honeywell.his.ha.dc.device.paired.PairedDevice;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.c.c.datalog.LogFileInfo;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.files.EmailSender;
import com.honeywell.his.ha.dc.files.EventTypes;
import com.honeywell.his.ha.dc.files.device.DeviceAccess;
import com.honeywell.his.ha.dc.sensor.model.UploadedDeviceEvent;
import com.honeywell.his.ha.dc.sensor.model.LogType;
import com.honeywell.his.ha.dc.ui.adapter.DeviceListAdapter;
import com.honeywell.his.ha.dc.manager.RecordManager;
import com.honeywell.his.ha.dc.report.pdf2.ReportPdfBuilder;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;
import com.honeywell.his.ha.dc.framework.app.ReportData;
import com.honeywell.his.ha.dc.framework.database.PairedDeviceDao;
import com.honeywell.his.ha.dc.framework.database.UploadedDeviceEventDao;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;
import com.honeywell.his.ha.dc.framework.view.MonthDateView.MonthDateView;
import com.honeywell.his.ha.dc.framework.view.ToastHelper;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;
import com.honeywell.his.ha.dc.framework.view.state.PageStateStore;
import com.honeywell.his.ha.dc.framework.webservice.RequestException;
import com.honeywell.his.ha.dc.framework.webservice.ResponseException;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceClient;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceTask;
import com.honeywell.his.ha.dc.ActivityTracker;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import message.common;
import message.operation.dcmng;

/**
 * Registered with the record manager in applyDevice and openReport as its parse-finished listener,
 * so onFinish refreshes the list once the manager has parsed a file; onDestroy unregisters it.
 */
public class ReportActivity extends NavigationBarActivity implements RecordManager.OnFinishListener
{
    private MonthDateView currentMonthView;
    private MonthDateView nextMonthView;
    private LinearLayout filterPanel;
    private LinearLayout calendarPanel;
    private TextView selectedDaysText;
    private TextView clearSelectionText;
    private TextView cancelText;
    private TextView confirmText;
    private View cancelView;
    private TextView monthLabel;
    private RelativeLayout prevMonthLayout;
    private RelativeLayout nextMonthLayout;
    private RelativeLayout deviceInfoBar;
    private RelativeLayout deviceInfoLayout;
    private ListView reportList;
    private DeviceListAdapter reportAdapter;
    private ImageView refreshIcon;
    private Button helpButton;
    private RelativeLayout helpLayout;
    private RelativeLayout progressLayout;
    private TextView progressText;
    private ImageView selectAllIcon;
    private TextView deviceListText;
    private RelativeLayout noDeviceLayout;
    private ImageView sortButton;
    private ImageView filterButton;
    private ImageView emailButton;
    private ImageView downloadButton;
    private TextView serialNumberText;
    private TextView serialHint;
    private ImageView deviceIcon;
    private TextView statusText;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    /**
     * Set by the finish and stop events; the first header progress event after that clears the
     * item selection, day filter and sort once, then sets this back to false.
     */
    private boolean resetPending = true;
    /**
     * Cleared at the end of the first onResume, so that block runs only once per activity
     * instance.
     */
    private boolean firstResume = true;
    /**
     * Index of the last progress or command event that triggered a refresh; a refresh runs only
     * when the index changes. Reset to -1 on finish and stop so that the first event of the next
     * read always refreshes.
     */
    private int lastProgressStatus = -1;
    /**
     * Unfiltered copy of the manager's event log list, taken in reloadData; filterDays reads from
     * it.
     */
    private List<String> eventLogList = new ArrayList<>();
    /**
     * Names actually shown in the list after the day filter, in the manager's order; the adapter,
     * the item click positions and the select-all logic all index into this list.
     */
    private List<String> serialList = new ArrayList<>();
    /**
     * An item counts as selected when its name has any entry here; removing the entry deselects
     * it, and only presence is tested, never the Boolean value.
     */
    private Map<String, Boolean> selectedItems = new HashMap<>();
    /**
     * Filled by collectUnuploaded with the selected names whose record already has a body;
     * PdfExportTask receives this same list object.
     */
    private ArrayList<String> selectedItemNames = new ArrayList<>();
    /**
     * Number of selected records whose body has not been downloaded yet, as counted by
     * collectUnuploaded; shown in the confirmation dialog before a PDF export.
     */
    private int unuploadedCount;
    private int currentYear;
    /**
     * Zero-based month as used by Calendar, so 0 is January and 11 is December.
     */
    private int currentMonth;
    /**
     * The head entry is the one being uploaded; recordUploadResult writes its outcome and removes
     * it, and checkUploadQueue then starts the next or finishes.
     */
    private List<String> uploadQueue = new ArrayList<>();
    private List<String> extraFileList = new ArrayList<>();
    private RecordManager reportManager;
    private DeviceManager deviceManager;
    private BaseDevice currentDevice;
    private WebServiceClient webService;
    /**
     * Counters reset by startUploadFlow and reported by checkUploadQueue when the queue empties.
     */
    private int successCount;
    private int failCount;
    /**
     * True when the screen shows a history device other than the current one; selects the
     * connection type in applyDevice and the PageStateStore key set.
     */
    private boolean isHistoryView = false;
    private AuthManager authManager;
    private TranslateAnimation panelSlideIn;
    private TranslateAnimation panelSlideOut;
    /**
     * Decides whether the progress dialog's button disconnects the read or cancels the upload.
     */
    private boolean isReading = false;
    /**
     * UPLOAD_PROCESS while the queue is being worked; any switch to UPLOAD_IDLE stops startUpload
     * from taking further entries and makes late success or failure messages be ignored.
     */
    private int uploadState = UPLOAD_IDLE;
    private LoadingDialog loadingDialog;
    private boolean isConnected = false;
    private CommunicationPreferences communicationPreferences;
    private UploadedDeviceEventDao uploadedEventDao;
    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * creates the activity; the background tasks post here and all list, dialog and counter
     * updates then happen on that thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_PROGRESS:
                    hideProgress();
                    break;
                case MSG_UPLOAD_SUCCESS:
                    // Idle means the upload was cancelled or ended, so a late result is dropped
                    // without counting it or touching the queue.
                    if (uploadState == UPLOAD_IDLE)
                    {
                        return;
                    }
                    successCount++;
                    handler.removeMessages(MSG_TIMEOUT);
                    // Status 0 is written for a success and 2 for a failure on the queue head; the
                    // size check keeps get(0) from throwing if the queue was emptied meanwhile.
                    if (uploadQueue.size() > 0)
                    {
                        recordUploadResult(0);
                    }
                    // Either uploads the next head or, on an empty queue, shows the summary.
                    checkUploadQueue();
                    break;
                case MSG_UPLOAD_FAILED:
                    if (uploadState == UPLOAD_IDLE)
                    {
                        return;
                    }
                    failCount++;
                    handler.removeMessages(MSG_TIMEOUT);
                    if (uploadQueue.size() > 0)
                    {
                        recordUploadResult(2);
                    }
                    checkUploadQueue();
                    break;
                // Posted one second after each resume; any start, progress or parsing event for
                // the device removes it first, so it only fires when no read began, and then hides
                // the progress unless an upload is running.
                case MSG_TIMEOUT:
                    if (uploadState == UPLOAD_IDLE)
                    {
                        hideProgress();
                    }
                    break;
                // The PDF was written; its path is looked up again from the file manager and
                // handed to the email sender.
                case MSG_PDF_SUCCESS:
                    hideLoadingDialog();
                    EmailSender.sendFile(activity, reportManager.getFileManager().findExportedPdfPath());
                    break;
                case MSG_PDF_FAILED:
                    hideLoadingDialog();
                    ToastHelper.show(activity, activity.getString(R.string.x_data_log_export_failed));
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };
    /**
     * Message codes only need to differ from one another; the two upload states below likewise
     * only need to differ.
     */
    private static final int MSG_TIMEOUT = 4;
    private static final int MSG_UPLOAD_SUCCESS = 2;
    private static final int MSG_UPLOAD_FAILED = 3;
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_PDF_SUCCESS = 5;
    private static final int MSG_PDF_FAILED = 6;
    static final int UPLOAD_IDLE = 7;
    static final int UPLOAD_PROCESS = 8;
    /**
     * Divisor of the calendar width: with a 1000 px wide month view a swipe of 200 px or more
     * changes the month.
     */
    private static final int SWIPE_DISTANCE = 5;
    /**
     * Each value comes from a calendar cell click and is taken by filterDays as the start of a
     * one-day window of 86,400,000 ms.
     */
    private List<Long> selectedDays = new ArrayList<>();
    /**
     * Copy of selectedDays taken when the calendar panel opens; cancel restores it and confirm
     * compares against it to see whether the filter changed.
     */
    private List<Long> savedSelectedDays = new ArrayList<>();
    /**
     * dataPending records that a refresh was asked for while layoutPending was true; the list's
     * global layout listener then performs it.
     */
    private boolean dataPending = false;
    /**
     * True after this screen launched the login screen for an upload; onResume retries the upload
     * once, and a second failed check turns it back off.
     */
    private boolean pendingLogin;
    private Animation monthEnterFromRight;
    private TranslateAnimation monthEnterFromLeft;
    private Animation spinAnimation;
    private boolean layoutPending = false;
    private LoadingDialog progressDialog;
    /**
     * While true, reloadData shows the empty layout when the manager has no records; the first
     * header progress event of a read sets it false.
     */
    private boolean isFirstLoad = true;
    /**
     * Raw X of the last ACTION_DOWN on a month view; 0 means no tracked touch.
     */
    float touchStartX = 0.0F;
    private boolean isDragging;
    View.OnClickListener refreshClickListener;
    View.OnClickListener uploadClickListener;
    View.OnClickListener helpClickListener;
    View.OnClickListener emailClickListener;
    View.OnClickListener sortClickListener;
    View.OnClickListener selectAllClickListener;
    View.OnClickListener downloadClickListener;
    View.OnClickListener filterClickListener;
    View.OnClickListener deviceInfoClickListener;
    View.OnTouchListener consumeTouchListener;
    View.OnTouchListener helpTouchListener;
    View.OnClickListener closeHelpClickListener;
    View.OnClickListener clearClickListener;
    View.OnClickListener confirmClickListener;
    View.OnClickListener cancelClickListener;
    private View.OnClickListener prevMonthClickListener;
    private View.OnClickListener nextMonthClickListener;
    View.OnTouchListener calendarTouchListener;
    View.OnClickListener deviceListClickListener;
    private TranslateAnimation monthExitToLeft;
    private TranslateAnimation monthExitToRight;
    MonthDateView.DateClickListener dateClickListener = new MonthDateView.DateClickListener()
    {
        @Override
        public void onCurMonthDateClick(Long time)
        {
            // The cell's time is toggled in or out of the filter and the visible month redrawn
            // with the new selection.
            toggleDay(time);
            currentMonthView.setSelDayList(selectedDays);
            currentMonthView.invalidate();
        }

        @Override
        public void onNextMonthDateClick(Long time)
        {
            // A cell from the following month moves the calendar there first: showNextMonthData
            // sets the hidden view to the new month, the day is toggled, then switchMonth slides
            // the views.
            showNextMonthData();
            toggleDay(time);
            switchMonth(1);
        }

        @Override
        public void onPreMonthDateClick(Long time)
        {
            // Same as above for a cell of the previous month, sliding the other way.
            showPreviousMonthData();
            toggleDay(time);
            switchMonth(-1);
        }
    };

    DeviceListAdapter.OnItemActionListener itemClickListener = new DeviceListAdapter.OnItemActionListener()
    {
        @Override
        public void onItemClick(int position)
        {
            // position indexes the filtered serialList, the same list the adapter was given.
            String name = serialList.get(position);
            if (selectedItems.get(name) != null)
            {
                selectedItems.remove(name);
            }
            else
            {
                selectedItems.put(name, Boolean.TRUE);
            }
            // The select-all icon, list checkmarks and download and email buttons all follow the
            // new selection.
            updateSelectAllIcon(isAllSelected());
            refreshList();
            updateButtonStates();
        }

        @Override
        public void onBodyClick(int position)
        {
            // Opens the detail screen only for a record whose header is cached, passing the device
            // model name and the header's local start time; otherwise the data is still being read
            // and a toast says so.
            LogHeader header = reportManager.findCache(serialList.get(position));
            if (header != null)
            {
                Intent detailIntent = new Intent(activity, ReportDataActivity.class);
                detailIntent.putExtra("device_Name", currentDevice.getModelName());
                detailIntent.putExtra("report", header.getLocalStartTime());
                startActivity(detailIntent);
            }
            else
            {
                showToast(getString(R.string.x_data_refreshing_));
            }
        }
    };

    private void showCalendarPanel()
    {
        // The outer panel becomes visible before the inner one slides up, and the current day
        // selection is kept so cancel can restore it.
        filterPanel.setVisibility(View.VISIBLE);
        calendarPanel.startAnimation(panelSlideIn);
        savedSelectedDays.clear();
        savedSelectedDays.addAll(selectedDays);
    }

    private void hideCalendarPanel()
    {
        // The outer panel goes GONE only when the slide-out ends; the listener is set again on
        // each call because the animation object is shared.
        panelSlideOut.setAnimationListener(new HideOnAnimationEnd(filterPanel));
        calendarPanel.startAnimation(panelSlideOut);
    }

    private void switchMonth(int direction)
    {
        // The two month views swap roles. The one on screen slides out and hides at the end of its
        // animation, while the other, already set to the new month by setMonth, is made visible
        // and slides in from the side the user moved toward.
        if (direction == -1)
        {
            monthExitToRight.setAnimationListener(new HideOnAnimationEnd(currentMonthView));
            currentMonthView.startAnimation(monthExitToRight);
            nextMonthView.setVisibility(View.VISIBLE);
            nextMonthView.startAnimation(monthEnterFromLeft);
        }
        else if (direction == 1)
        {
            monthExitToLeft.setAnimationListener(new HideOnAnimationEnd(currentMonthView));
            currentMonthView.startAnimation(monthExitToLeft);
            nextMonthView.setVisibility(View.VISIBLE);
            nextMonthView.startAnimation(monthEnterFromRight);
        }
        // After the swap currentMonthView always refers to the view now on screen, which date
        // clicks and swipes measure and redraw.
        MonthDateView temp = currentMonthView;
        currentMonthView = nextMonthView;
        nextMonthView = temp;
        // currentYear and currentMonth were already advanced by showNextMonthData or
        // showPreviousMonthData, so the label shows the new month.
        monthLabel.setText(DateUtils.getMonthName(currentMonth) + " " + currentYear);
    }

    private void updateFilterIcon()
    {
        // Three states: off without a device, on while any day is selected, and the plain icon
        // with a device but no day filter.
        if (currentDevice == null)
        {
            filterButton.setImageResource(R.drawable.filter_off);
        }
        else
        {
            filterButton.setImageResource(selectedDays.size() > 0 ? R.drawable.filter_on : R.drawable.filter_pressed);
        }
    }

    private void clearPending()
    {
    }

    private void showProgressDialog(String title, String defaultMsg, String detail)
    {
        // The dialog is created once and reused; later calls reshow it unless the activity is
        // finishing, then replace the title and message.
        if (progressDialog == null)
        {
            progressDialog = LoadingDialog.showAction(
                this, title,
                getString(R.string.x_cancel),
                defaultMsg,
                new LoadingDialog.ButtonListener()
                {
                    @Override
                    public void onAction(View view)
                    {
                        // The dialog button has two meanings. During a device read, which runs
                        // from the start event until the finish or stop event, it disconnects, ending the
                        // read. Otherwise it stops the cloud upload by going idle, and pending
                        // results are then ignored.
                        if (isReading)
                        {
                            reportManager.disconnect();
                        }
                        else
                        {
                            uploadState = UPLOAD_IDLE;
                        }
                    }
                });
        }
        else
        {
            if (!progressDialog.isShowing() && !isFinishing())
            {
                progressDialog.show();
            }
            progressDialog.setTitle(title);
            updateDialogMessage(defaultMsg);
        }
        // The detail line goes through updateProgress, which blanks a value of "100.0%".
        updateProgress(detail);
    }

    private void hideProgress()
    {
        // Clears the inline progress layout and its spinning refresh icon as well as the dialog,
        // so either kind of progress is hidden by one call.
        if (progressLayout.getVisibility() == View.VISIBLE)
        {
            progressLayout.setVisibility(View.GONE);
            refreshIcon.clearAnimation();
        }
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    private void setProgressText(String text)
    {
        progressText.setText(text);
    }

    private void showHistoryHeader()
    {
        // A history device keeps the "record history" hint visible, has no download button and no
        // refresh action, and its back navigation simply closes the screen.
        serialHint.setVisibility(View.VISIBLE);
        serialHint.setTextColor(getResources().getColor(R.color.text_black));
        serialHint.setText(R.string.x_data_record_history);
        downloadButton.setVisibility(View.GONE);
        configureToolbar(getString(R.string.x_data_report_title),
                         getResources().getColor(R.color.white),
                         R.drawable.navbar_back,
                         R.string.x_back);
        deviceInfoBar.setBackgroundResource(R.color.white);
        setActionVisible(R.drawable.ic_refresh, false);
        setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    private void toggleDay(Long time)
    {
        // A time of 0 selects no day and only redraws the month view.
        if (time == 0L)
        {
            currentMonthView.invalidate();
        }
        else
        {
            // time is a boxed Long, so List.remove(Object) is chosen and the value is removed, not
            // the element at an index.
            if (selectedDays.contains(time))
            {
                selectedDays.remove(time);
            }
            else
            {
                selectedDays.add(time);
            }
            updateSelectedDaysText();
        }
    }

    private void exportPdf()
    {
        // Old exports are deleted before the task writes a new file; the task reports back through
        // MSG_PDF_SUCCESS or MSG_PDF_FAILED, which close this loading dialog.
        showLoading(getString(R.string.x_device_loading));
        DeviceAccess fileManager = reportManager.getFileManager();
        fileManager.deletePdfExports();
        TaskExecutor.execute(new PdfExportTask(selectedItemNames));
    }

    private void sortEventLogs()
    {
        if (reportManager != null)
        {
            reportManager.sortEventLogList();
        }
    }

    private void loadHistoryOrCurrent()
    {
        // The "history_data" extra names a device; when it is absent or empty the screen shows the
        // current device.
        String historyDeviceName = getIntent().getStringExtra("history_data");
        BaseDevice historyDevice = null;
        if (!StringUtil.isEmpty(historyDeviceName))
        {
            historyDevice = DeviceFactory.create(historyDeviceName);
        }

        DeviceManager deviceManager = DeviceManager.getInstance(activity);
        BaseDevice currentDevice = deviceManager.getCurrentDevice();
        // A history request for the same serial as the connected current device is treated as the
        // normal view, so both share one set of saved keys.
        if (historyDevice == null || (currentDevice != null && historyDevice.getSerialNumber().equals(currentDevice.getSerialNumber())))
        {
            isHistoryView = false;
            restoreFilterState();
            applyDevice(currentDevice);
        }
        else
        {
            isHistoryView = true;
            PageStateStore stateStore = PageStateStore.getInstance(activity);
            // The saved history state belongs to one serial; opening a different history device
            // clears the stored keys so its filter does not carry over.
            if (stateStore.hasKey("historyReportSN"))
            {
                String savedSn = stateStore.getStringValue("historyReportSN");
                if (!StringUtil.isEmpty(savedSn) && !savedSn.equals(historyDevice.getSerialNumber()))
                {
                    stateStore.clearKeys(true);
                }
            }

            PairedDeviceDao dao = new PairedDeviceDao(activity);
            // The device built from its name has no address, so it is taken from the paired-device
            // record when one exists.
            PairedDevice paired = dao.getByName(historyDeviceName);
            if (paired != null)
            {
                historyDevice.setAddress(paired.getAddress());
            }

            restoreFilterState();
            applyDevice(historyDevice);
            showHistoryHeader();
        }
    }

    /**
     * Restores days, sort and item selection from the key set of the current mode; nothing is
     * restored when no day list was saved for that mode.
     */
    private void restoreFilterState()
    {
        PageStateStore stateStore = PageStateStore.getInstance(activity);
        if (isHistoryView)
        {
            if (stateStore.hasKey("historyReportSelectDayList"))
            {
                List<Long> days = stateStore.getLongList("historyReportSelectDayList");
                restoreSelectedDays(days);
                setSortType(stateStore.getIntValue("historyReportSortType"));
                // The map from the store replaces selectedItems as a whole, so the adapter
                // receives the new object in the next refreshList.
                selectedItems = stateStore.getBooleanMap("historyReportSelectItemsMap");
            }
        }
        else if (stateStore.hasKey("reportSelectDayList"))
        {
            List<Long> days = stateStore.getLongList("reportSelectDayList");
            restoreSelectedDays(days);
            setSortType(stateStore.getIntValue("reportSortType"));
            selectedItems = stateStore.getBooleanMap("reportSelectItemsMap");
        }
    }

    private void nextMonth()
    {
        // Moves the model to the next month before the views are swapped, as switchMonth expects.
        showNextMonthData();
        switchMonth(1);
    }

    private void recordUploadResult(int result)
    {
        // The result always belongs to the head of the queue, the entry startUpload handed to the
        // task.
        String key = uploadQueue.get(0);
        ((LogFileInfo) reportManager.getRecords().get(key)).setUploadStatus(result);
        LogFileInfo info = (LogFileInfo) reportManager.getRecords().get(key);
        // The stored event records the device serial, the file name, the result code as text, the
        // constant "1" and the configured host address.
        UploadedDeviceEvent eventInfo = new UploadedDeviceEvent(
            currentDevice.getSerialNumber(),
            info.getFileName(),
            String.valueOf(result),
            String.valueOf(1),
            communicationPreferences.getHostAddress());
        uploadedEventDao.insertUploadedEvent(eventInfo);
        reportAdapter.notifyDataSetChanged();
        // Removing the head lets checkUploadQueue move to the next entry.
        uploadQueue.remove(0);
    }

    private boolean isLoggedIn()
    {
        return authManager.isLoggedInConnected();
    }

    private void checkUploadQueue()
    {
        // With the queue empty the run ends: the state goes idle at once, and after one second the
        // progress is hidden and a summary shown. For 3 queued reports with 2 successes and 1
        // failure, the result dialog shows 2 and 1; with no failure only a success toast appears.
        if (uploadQueue.size() == 0)
        {
            uploadState = UPLOAD_IDLE;
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    hideProgress();
                    if (failCount > 0)
                    {
                        DialogUtils.showSingleButtonDialog(ReportActivity.this,
                                                            getString(R.string.x_datalog_export_result_title),
                                                            getString(R.string.x_datalog_export_result_content, successCount, failCount),
                                                            getString(com.getcapacitor.android.R.string.ok), null);
                    }
                    else
                    {
                        ToastHelper.show(ReportActivity.this, getString(R.string.x_export_datalog_success));
                    }
                }
            }, 1000L);
        }
        else
        {
            startUpload();
        }
    }

    private void startUpload()
    {
        // Only a running upload takes the next entry; a cancel has set the state to idle, so the
        // chain stops after the current task.
        if (uploadState == UPLOAD_PROCESS)
        {
            String key = uploadQueue.get(0);
            UploadDatalogTask task = new UploadDatalogTask(key);
            TaskExecutor.execute(task);
        }
    }

    private void startUploadFlow()
    {
        uploadQueue.size();
        // Counters restart for each upload run, since checkUploadQueue reports them when the queue
        // empties.
        successCount = 0;
        failCount = 0;

        if (isLoggedIn())
        {
            pendingLogin = false;
            // The upload needs a logged-in user, the basic capability and a network; without
            // network an information dialog explains why nothing happens.
            if (checkCapability(ProductInfo.Settings2.TYPE_BASIC))
            {
                if (isNetworkAvailable())
                {
                    if (uploadedEventDao == null)
                    {
                        uploadedEventDao = new UploadedDeviceEventDao(this);
                    }
                    // Nothing is shown or started when no selected report has a downloaded body.
                    if (uploadQueue.size() > 0)
                    {
                        showProgressDialog(getString(R.string.x_report_upload_information_to_cloud), getString(R.string.x_report_uploading_process), "");
                        uploadState = UPLOAD_PROCESS;
                        startUpload();
                    }
                }
                else
                {
                    showInfoDialog(getString(R.string.x_report_no_internet_title), getString(R.string.x_report_no_internet_content));
                }
            }
        }
        else if (!pendingLogin)
        {
            pendingLogin = true;
            Intent loginIntent = new Intent(this, UserLoginActivity.class);
            startActivity(loginIntent);
        }
        else
        {
            pendingLogin = false;
        }
    }

    private void updateSelectedDaysText()
    {
        int count = selectedDays.size();
        // Shows "1 Day" or "N Days", or hides the counter when no day is selected.
        if (count == 0)
        {
            selectedDaysText.setVisibility(View.GONE);
        }
        else if (count == 1)
        {
            selectedDaysText.setVisibility(View.VISIBLE);
            selectedDaysText.setText(count + " Day");
        }
        else
        {
            selectedDaysText.setVisibility(View.VISIBLE);
            selectedDaysText.setText(count + " Days");
        }
        // Both month views get the list, so the hidden one draws the selection correctly when it
        // slides in.
        if (currentMonthView != null && nextMonthView != null)
        {
            currentMonthView.setSelDayList(selectedDays);
            nextMonthView.setSelDayList(selectedDays);
        }
    }

    private boolean isNetworkAvailable()
    {
        Context context = getApplicationContext();
        return NetworkUtils.isNetworkAvailable(context);
    }

    private void clearFlags()
    {
    }

    private void initAnimations()
    {
        // Rotation about the view's own centre, since both pivots are half of its width and
        // height.
        spinAnimation = new RotateAnimation(0, 360,
            Animation.RELATIVE_TO_SELF, 0.5F,
            Animation.RELATIVE_TO_SELF, 0.5F);
        spinAnimation.setDuration(1000L);
        // One full turn per second around the centre, repeated indefinitely.
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setInterpolator(new LinearInterpolator());

        // RELATIVE_TO_SELF 1.0 is one full width of the view, so this enters from just off the
        // right edge to its place in 300 ms; the exit and left-side animations below mirror it.
        monthEnterFromRight = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F,
            Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        monthEnterFromRight.setDuration(300L);
        monthEnterFromRight.setRepeatCount(0);

        monthExitToRight = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F,
            Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        monthExitToRight.setDuration(300L);
        monthExitToRight.setRepeatCount(0);

        // Vertical slide by one full height of the panel, up into place for slide-in and down out
        // of sight for slide-out.
        panelSlideIn = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
            Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        panelSlideIn.setDuration(300L);
        panelSlideIn.setRepeatCount(0);

        panelSlideOut = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
            Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
        panelSlideOut.setDuration(300L);
        panelSlideOut.setRepeatCount(0);

        monthEnterFromLeft = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F,
            Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        monthEnterFromLeft.setDuration(300L);
        monthEnterFromLeft.setRepeatCount(0);

        monthExitToLeft = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F,
            Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        monthExitToLeft.setDuration(300L);
        monthExitToLeft.setRepeatCount(0);
    }

    private void initMonthLabel()
    {
        // The calendar starts on the month of the device clock.
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        monthLabel.setText(DateUtils.getMonthName(currentMonth) + " " + currentYear);
    }

    private void initActionBar()
    {
        // initListeners must have run before this, because the listener fields are read and passed
        // here.
        setTitleWithNavigation(getString(R.string.x_data_report_title),
            getResources().getColor(com.google.android.libraries.maps.R.color.dark_blue));
        addActionIcon(R.drawable.ic_refresh, refreshClickListener);
        addActionIcon(R.drawable.help, helpClickListener);
        // The cloud action, as DatalogActivity has it: nothing else fills the upload queue.
        addActionIcon(R.drawable.cloud, uploadClickListener);
        setActionContainerVisible(true);
    }

    private void bindViews()
    {
        selectedDaysText = (TextView) findViewById(R.id.calendar_selected_days);
        currentMonthView = (MonthDateView) findViewById(R.id.monthDateView);
        nextMonthView = (MonthDateView) findViewById(R.id.monthDateView2);
        filterPanel = (LinearLayout) findViewById(R.id.calendar_parent_layout);
        calendarPanel = (LinearLayout) findViewById(R.id.calendar_child_layout);
        cancelText = (TextView) findViewById(R.id.calendar_cancel);
        clearSelectionText = (TextView) findViewById(R.id.calendar_clear_selection);
        confirmText = (TextView) findViewById(R.id.calendar_confirm);
        monthLabel = (TextView) findViewById(R.id.month_label_text_view);
        cancelView = findViewById(R.id.calendar_parent_cancel);
        prevMonthLayout = (RelativeLayout) findViewById(R.id.left_button_layout);
        nextMonthLayout = (RelativeLayout) findViewById(R.id.right_button_layout);
        deviceInfoLayout = (RelativeLayout) findViewById(R.id.report_status_layout);
        deviceInfoBar = (RelativeLayout) findViewById(R.id.report_status_bar_layout);
        deviceIcon = (ImageView) findViewById(R.id.report_type_icon);
        progressLayout = (RelativeLayout) findViewById(R.id.report_progress_layout);
        emptyLayout = (RelativeLayout) findViewById(R.id.report_error_layout);
        emptyText = (TextView) findViewById(R.id.report_error_text);
        serialNumberText = (TextView) findViewById(R.id.report_serial_number);
        serialHint = (TextView) findViewById(R.id.report_serial_number_sub_text);
        reportList = (ListView) findViewById(R.id.report_list);
        // Fires after every layout pass of the list. reloadData sets layoutPending, so each reload
        // waits for the following layout before another runs, and any refresh requests in between
        // collapse into the one deferred refreshData here.
        ViewTreeObserver observer = reportList.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                layoutPending = false;
                if (dataPending)
                {
                    refreshData(false);
                }
            }
        });
        selectAllIcon = (ImageView) findViewById(R.id.report_select_all_image);
        statusText = (TextView) findViewById(R.id.report_status_minus_text);
        downloadButton = (ImageView) findViewById(R.id.report_download_image);
        emailButton = (ImageView) findViewById(R.id.report_email_image);
        sortButton = (ImageView) findViewById(R.id.report_sort_image);
        refreshIcon = (ImageView) findViewById(R.id.report_refresh_image);
        progressText = (TextView) findViewById(R.id.progress_text);
        TextView hintMinus = (TextView) findViewById(R.id.report_status_hint_minus_text);
        filterButton = (ImageView) findViewById(R.id.report_filter_image);
        BitmapFactory.decodeResource(getResources(), R.drawable.help);
        helpLayout = (RelativeLayout) findViewById(R.id.report_help_layout);
        BitmapUtil.setScaledBackground(activity, helpLayout, R.drawable.help_bg);
        helpButton = (Button) findViewById(R.id.report_help_send_button);
        deviceListText = (TextView) findViewById(R.id.report_device_list_button_text);
        noDeviceLayout = (RelativeLayout) findViewById(R.id.report_no_device_layout);
        // Every listener field was created by initListeners, which onCreate calls before this
        // method.
        deviceInfoLayout.setOnClickListener(deviceInfoClickListener);
        selectAllIcon.setOnClickListener(selectAllClickListener);
        emailButton.setOnClickListener(emailClickListener);
        sortButton.setOnClickListener(sortClickListener);
        filterButton.setOnClickListener(filterClickListener);
        downloadButton.setOnClickListener(downloadClickListener);
        // A visible progress layout swallows touches so the list underneath cannot be used during
        // a read.
        progressLayout.setOnTouchListener(consumeTouchListener);
        helpLayout.setOnTouchListener(helpTouchListener);
        helpButton.setOnClickListener(closeHelpClickListener);
        cancelText.setOnClickListener(cancelClickListener);
        clearSelectionText.setOnClickListener(clearClickListener);
        confirmText.setOnClickListener(confirmClickListener);
        cancelView.setOnClickListener(cancelClickListener);
        calendarPanel.setOnTouchListener(consumeTouchListener);
        currentMonthView.setOnTouchListener(calendarTouchListener);
        nextMonthView.setOnTouchListener(calendarTouchListener);
        currentMonthView.setDateClick(dateClickListener);
        nextMonthView.setDateClick(dateClickListener);
        prevMonthLayout.setOnClickListener(prevMonthClickListener);
        nextMonthLayout.setOnClickListener(nextMonthClickListener);
        deviceListText.setOnClickListener(deviceListClickListener);
    }

    private void initListeners()
    {
        emailClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each button uses its own ClickGuard key, so rapid repeats of the same button are
                // dropped.
                if (ClickGuard.isRapidClick(v.getId(), "Report_Email"))
                {
                    return;
                }
                clearFlags();
                // Splits the selected, listed records into those with a body, which can be
                // exported, and a count of those without.
                collectUnuploaded();
                // With every selected record downloaded, export at once; otherwise confirm first,
                // naming the count that will be left out.
                if (unuploadedCount == 0)
                {
                    exportPdf();
                }
                else
                {
                    showConfirmDialog(new DialogUtils.DialogClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // After confirming, only records with a body go into the PDF; with
                            // none there is nothing to export.
                            if (selectedItemNames.size() > 0)
                            {
                                exportPdf();
                            }
                        }
                    });
                }
            }
        };
        sortClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ClickGuard.isRapidClick(v.getId(), "Report_Sort"))
                {
                    return;
                }
                // Toggles between -1 and 1; any other stored value becomes -1.
                setSortType(getSortType() == -1 ? 1 : -1);
                sortEventLogs();
                updateSortIcon();
                refreshData(false);
            }
        };
        selectAllClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Needs a device and a non-empty list; the click then selects all when not
                // everything is selected, or clears all.
                if (currentDevice == null)
                {
                    return;
                }
                if (ClickGuard.isRapidClick(v.getId(), "Report_SelectAll"))
                {
                    return;
                }
                if (serialList.size() == 0)
                {
                    return;
                }
                selectAll(!isAllSelected());
                refreshList();
                updateButtonStates();
            }
        };
        downloadClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ClickGuard.isRapidClick(v.getId(), "Report_Download"))
                {
                    return;
                }
                clearFlags();
                // Only names still in the filtered list are downloaded, in list order; selected
                // items hidden by the day filter are left out.
                List<String> files = new ArrayList<>();
                for (String name : serialList)
                {
                    if (selectedItems.get(name) != null)
                    {
                        files.add(name);
                    }
                }
                reportManager.startBodyDownload(files);
            }
        };
        filterClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ClickGuard.isRapidClick(v.getId(), "Report_Filter"))
                {
                    return;
                }
                toggleFilterPanel();
            }
        };
        deviceInfoClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ClickGuard.isRapidClick(v.getId(), "Report_DeviceInfo"))
                {
                    return;
                }
                // The device information screen opens only for a connected device.
                if (currentDevice == null || !deviceManager.isAddressConnected(currentDevice.getAddress()))
                {
                    return;
                }
                Intent deviceInfoIntent = new Intent(activity, DeviceInfoActivity.class);
                startActivity(deviceInfoIntent);
            }
        };
        uploadClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ClickGuard.isRapidClick(v.getId(), "Report_Upload") || reportManager == null)
                {
                    return;
                }
                // The selected reports that have been downloaded go to the management service, in
                // list order (startUploadFlow asks for a login first when needed).
                uploadQueue.clear();
                for (String name : serialList)
                {
                    LogFileInfo file = (LogFileInfo) reportManager.getRecords().get(name);
                    if (selectedItems.get(name) != null && file != null && file.hasBody())
                    {
                        uploadQueue.add(name);
                    }
                }
                startUploadFlow();
            }
        };
        refreshClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ClickGuard.isRapidClick(v.getId(), "Datalog_Refresh"))
                {
                    return;
                }
                if (currentDevice == null)
                {
                    return;
                }
                if (reportManager == null)
                {
                    return;
                }
                // Starts a new read of the report headers; its events then drive the progress
                // dialog and list refreshes.
                reportManager.startHeaderDownload();
            }
        };
        helpClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ClickGuard.isRapidClick(v.getId(), "Datalog_Help"))
                {
                    return;
                }
                helpLayout.setVisibility(View.VISIBLE);
            }
        };
        closeHelpClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ClickGuard.isRapidClick(v.getId(), "Datalog_Help"))
                {
                    return;
                }
                helpLayout.setVisibility(View.GONE);
            }
        };
        // Returns true so every touch stops here and never reaches the views beneath.
        consumeTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        };
        helpTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Any touch on the help overlay closes it and is consumed.
                helpLayout.setVisibility(View.GONE);
                return true;
            }
        };
        clearClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clears only the working selection; nothing is applied until confirm, and cancel
                // would restore the snapshot.
                clearSelectedDays();
            }
        };
        confirmClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideCalendarPanel();
                // Only a changed day selection resets the item selection and the sort, and sorts
                // the event logs again.
                if (selectedDaysChanged())
                {
                    resetSelection();
                }
                // The snapshot is no longer needed once the panel closes.
                savedSelectedDays.clear();
            }
        };
        cancelClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ClickGuard.isRapidClick(v.getId(), "Report_Cancel"))
                {
                    return;
                }
                // Cancel puts back the days that were selected when the panel opened, discarding
                // the clicks made meanwhile.
                hideCalendarPanel();
                selectedDays.clear();
                selectedDays.addAll(savedSelectedDays);
                updateSelectedDaysText();
                updateActionIcons();
            }
        };
        prevMonthClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                previousMonth();
            }
        };
        nextMonthClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                nextMonth();
            }
        };
        // Assigned a second listener of the same behaviour; bindViews uses whichever object the
        // field holds when it runs.
        consumeTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        };
        calendarTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning false at the end lets the month view also handle the touch, so cell
                // clicks still work alongside the swipe.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = event.getRawX();
                        isDragging = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        touchStartX = 0.0F;
                        isDragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A horizontal swipe of a fifth of the calendar width changes the month
                        if (isDragging && touchStartX != 0.0F)
                        {
                            // A rightward swipe (positive dx) goes to the previous month and a
                            // leftward one to the next; width/5 is integer division, so a 1003 px
                            // view needs 200 px.
                            float dx = event.getRawX() - touchStartX;
                            if (dx >= currentMonthView.getMeasuredWidth() / SWIPE_DISTANCE)
                            {
                                previousMonth();
                                // Dragging stops after one change, so one swipe moves at most one
                                // month until the next ACTION_DOWN.
                                isDragging = false;
                            }
                            else
                            {
                                dx = event.getRawX() - touchStartX;
                                if (dx <= -currentMonthView.getMeasuredWidth() / SWIPE_DISTANCE)
                                {
                                    nextMonth();
                                    isDragging = false;
                                }
                            }
                        }
                        break;
                }
                return false;
            }
        };
        deviceListClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent deviceListIntent = new Intent(activity, DeviceListActivity.class);
                startActivity(deviceListIntent);
                // This screen closes after opening the device list.
                finish();
            }
        };
    }

    private boolean isAllSelected()
    {
        if (reportManager == null)
        {
            return false;
        }
        // Compares counts only: true when the map holds as many entries as the filtered list has
        // names, and false for an empty list.
        return serialList.size() > 0 && selectedItems.size() == serialList.size();
    }

    private boolean hasSelection()
    {
        return selectedItems.size() > 0;
    }

    private void collectUnuploaded()
    {
        // Both results are rebuilt from scratch on each call. For example, 4 selected names of
        // which 3 have a body give 3 export names and a count of 1; selected names outside the
        // filtered list or without a record are ignored.
        selectedItemNames.clear();
        unuploadedCount = 0;
        for (String name : serialList)
        {
            if (selectedItems.get(name) != null && reportManager.getRecords().get(name) != null)
            {
                if (((LogFileInfo) reportManager.getRecords().get(name)).hasBody())
                {
                    selectedItemNames.add(name);
                }
                else
                {
                    unuploadedCount++;
                }
            }
        }
    }

    private void selectAll(boolean select)
    {
        if (serialList.size() == 0)
        {
            return;
        }
        // Clearing first means select-all leaves exactly the listed names selected, and deselect
        // leaves nothing selected, including names hidden by the filter.
        selectedItems.clear();
        if (select)
        {
            for (String name : serialList)
            {
                selectedItems.put(name, Boolean.TRUE);
            }
        }
        updateSelectAllIcon(select);
    }

    private void updateSelectAllIcon(boolean selected)
    {
        selectAllIcon.setImageResource(selected ? R.drawable.ic_checked : R.drawable.ic_unchecked);
    }

    private void updateDeviceState()
    {
        // Needs a non-null currentDevice. A connected device hides the hint and colours the status
        // bar and toolbar light blue; a disconnected one shows the hint on white.
        isConnected = deviceManager.isAddressConnected(currentDevice.getAddress());
        serialHint.setVisibility(isConnected ? View.INVISIBLE : View.VISIBLE);
        deviceInfoLayout.setBackgroundResource(isConnected ? R.drawable.status_connected : R.drawable.status_disconnected);
        deviceInfoBar.setBackgroundResource(isConnected ? R.color.light_blue : R.color.white);
        setToolbarColor(getResources().getColor(isConnected ? R.color.light_blue : R.color.white));
    }

    private void refreshList()
    {
        if (reportManager == null)
        {
            // Without a manager the list is emptied and no empty-filter text is shown.
            if (reportAdapter != null)
            {
                reportAdapter.clear();
                reportAdapter.notifyDataSetChanged();
            }
            emptyText.setVisibility(View.GONE);
        }
        else
        {
            // The adapter is created once with the list and selection objects, then given the
            // current ones on each later refresh, as restoreFilterState may have replaced
            // selectedItems.
            if (reportAdapter == null)
            {
                reportAdapter = new DeviceListAdapter(activity, serialList, selectedItems, reportManager.getRecords(), itemClickListener);
                reportList.setAdapter(reportAdapter);
            }
            else
            {
                reportAdapter.replaceData(serialList, selectedItems, reportManager.getRecords());
                reportAdapter.notifyDataSetChanged();
            }
            // The "no match" text appears only when records exist but the day filter leaves none
            // in the list.
            boolean showEmpty = reportManager.getRecords().size() > 0 && serialList.size() == 0;
            emptyText.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
            updateActionIcons();
            statusText.setTextColor(getResources().getColor(reportManager.getRecords().size() > 0 ? R.color.list_item_p : R.color.white));
        }
    }

    private void updateSortIcon()
    {
        int sortType = getSortType();
        sortButton.setImageResource(sortType == -1 ? R.drawable.sort_item : R.drawable.sort_item_pressed);
    }

    private boolean updateActionIcons()
    {
        // Filter and sort are usable only when the manager has event logs; otherwise they are not
        // clickable and shown in their inactive icons.
        boolean hasData = reportManager != null && reportManager.getEventLogList().size() > 0;
        filterButton.setClickable(hasData);
        sortButton.setClickable(hasData);
        int sortType = getSortType();
        if (hasData)
        {
            updateFilterIcon();
            sortButton.setImageResource(sortType == -1 ? R.drawable.sort_item : R.drawable.sort_item_pressed);
        }
        else
        {
            filterButton.setImageResource(R.drawable.filter_off);
            sortButton.setImageResource(sortType == -1 ? R.drawable.sort_lamp_pressed : R.drawable.sort_lamp_off);
        }
        return hasData;
    }

    private void showConfirmDialog(DialogUtils.DialogClickListener onConfirm)
    {
        DialogUtils.showConfirmDialog(
            this,
            getString(R.string.x_device_info_warning),
            getString(R.string.x_data_log_verify_backup_content, unuploadedCount),
            getString(R.string.x_cancel),
            null,
            getString(com.getcapacitor.android.R.string.ok),
            onConfirm);
    }

    private void showLoading(String message)
    {
        loadingDialog = LoadingDialog.showMessage(this, message);
    }

    private void toggleFilterPanel()
    {
        updateSelectedDaysText();
        // The same filter button opens the panel when hidden and closes it when shown; it does not
        // apply or undo any change.
        if (filterPanel.getVisibility() == View.GONE)
        {
            showCalendarPanel();
        }
        else
        {
            hideCalendarPanel();
        }
    }

    private void previousMonth()
    {
        showPreviousMonthData();
        switchMonth(-1);
    }

    private void hideLoadingDialog()
    {
        // Skipped while the activity is finishing.
        if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing())
        {
            loadingDialog.dismiss();
        }
    }

    public boolean hasOpenPanel()
    {
        // Either inline progress or a showing progress dialog counts as open, which blocks the
        // back key.
        return progressLayout.getVisibility() == View.VISIBLE
            || (progressDialog != null && progressDialog.isShowing());
    }

    private boolean shareReport()
    {
        // Returns false when no exported PDF is found, so nothing is sent.
        String path = reportManager.getFileManager().findExportedPdfPath();
        if (path != null)
        {
            EmailSender.sendFileWithTitle(activity, path, reportManager.getCurrentFile());
            return true;
        }
        return false;
    }

    public void restoreSelectedDays(List<Long> days)
    {
        selectedDays.clear();
        // Replaces the contents rather than the list object, so both month views keep the list
        // they were given.
        selectedDays.addAll(days);
        updateSelectedDaysText();
    }

    private void updateButtonStates()
    {
        boolean hasSelection = hasSelection();
        // Download and email are clickable only with at least one item selected.
        downloadButton.setImageResource(hasSelection ? R.drawable.download_item : R.drawable.download_item_pressed);
        downloadButton.setClickable(hasSelection);
        emailButton.setImageResource(hasSelection ? R.drawable.email_item : R.drawable.email_item_pressed);
        emailButton.setClickable(hasSelection);
        if (hasSelection)
        {
            if (currentDevice != null)
            {
                DeviceType.supportUploadDatalog(currentDevice.getModelName());
            }
        }
    }

    protected int getSortType()
    {
        // Without a manager the sort reads as 1, the same value reset paths set.
        return reportManager != null ? reportManager.getSortOrder() : 1;
    }

    protected void setSortType(int sortType)
    {
        if (reportManager != null)
        {
            reportManager.setSortOrder(sortType);
        }
    }

    private void filterDays()
    {
        serialList.clear();
        // With no day selected, every event log name is shown.
        if (selectedDays.size() == 0)
        {
            serialList.addAll(eventLogList);
        }
        else
        {
            for (String id : eventLogList)
            {
                // Each name is parsed with the shared date format and kept when its time falls in
                // a selected day's window. For a day value D, a name at D plus one hour is kept,
                // and a name at D + 86,400,000 belongs to the next day and is not.
                Date date = DateUtils.parseDate(DateUtils.getDateFormat(), id);
                long time = date.getTime();
                for (Long day : selectedDays)
                {
                    if (time >= day && time < day + 86400000L)
                    {
                        serialList.add(id);
                    }
                }
            }
        }
    }

    private void clearSelectedDays()
    {
        selectedDays.clear();
        updateSelectedDaysText();
    }

    private boolean selectedDaysChanged()
    {
        // Order does not matter: [a, b] and [b, a] count as unchanged, while any difference in
        // size or content counts as a change.
        if (selectedDays.size() != savedSelectedDays.size())
        {
            return true;
        }
        for (Long d : savedSelectedDays)
        {
            if (!selectedDays.contains(d))
            {
                return true;
            }
        }
        return false;
    }

    private void reloadData()
    {
        // Marks the layout as pending so the next refresh request waits for the list's next global
        // layout.
        dataPending = false;
        layoutPending = true;
        if (reportManager == null)
        {
            refreshList();
            updateButtonStates();
            return;
        }
        eventLogList.clear();
        // Copies the manager's current, already sorted list, then derives the filtered serialList
        // from it.
        eventLogList.addAll(reportManager.getEventLogList());
        filterDays();
        updateSortIcon();
        refreshList();
        updateSelectAllIcon(isAllSelected());
        updateButtonStates();
        // On the first load an empty manager shows the empty layout; after any header read has
        // started, the empty layout stays hidden.
        if (isFirstLoad)
        {
            if (reportManager != null && reportManager.getRecords().size() == 0)
            {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                isFirstLoad = true;
                emptyLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public void updateDialogMessage(String text)
    {
        // Requires progressDialog to exist; callers create it first with showProgressDialog or
        // check it for null.
        progressDialog.setMessageText(text);
    }

    public void updateProgress(String progress)
    {
        // A finished percentage is blanked so a completed read shows no detail text.
        if (progress.equals("100.0%"))
        {
            progress = "";
        }
        if (progressDialog != null)
        {
            progressDialog.setDetailText(progress);
        }
    }

    public String formatTime(String key)
    {
        // Empty or null input gives an empty string; otherwise the name is parsed and written back
        // with the same date format and wrapped in double quotes.
        if (StringUtil.isEmpty(key))
        {
            return "";
        }
        Date date = DateUtils.parseDate(DateUtils.getDateFormat(), key);
        key = DateUtils.formatDate(DateUtils.getDateFormat(), date);
        return "\"" + key + "\"";
    }

    public void applyDevice(BaseDevice deviceInfo)
    {
        if ((deviceInfo != null && this.currentDevice != null)
            && (deviceInfo.getSerialNumber().equals(this.currentDevice.getSerialNumber())))
        {
            // Same device
        }
        else if ((deviceInfo != null) || (this.currentDevice != null))
        {
            // Different device
            serialList.clear();
            this.currentDevice = deviceInfo;
            if (deviceInfo != null)
            {
                // Connection state is read only for a new, non-null device.
                isConnected = deviceManager.isAddressConnected(deviceInfo.getAddress());
            }
            selectAllIcon.setImageResource(R.drawable.ic_unchecked);
            // A history device gets a connection from getConnection with true; the current device
            // goes through openReport. Both register this screen for parse-finished callbacks and
            // request the sensor map.
            if (isHistoryView)
            {
                reportManager = deviceManager.getConnection(currentDevice, true);
                reportManager.registerOnFinishParseFileManager(this);
                reportManager.getSensorMap();
            }
            else
            {
                openReport();
            }
        }
        // Runs in all three cases, so the header and list match the device even when it did not
        // change.
        refreshHeader();
    }

    private void openReport()
    {
        if (currentDevice != null)
        {
            // The manager's device info replaces currentDevice, so later serial checks compare
            // against the same object the manager reports.
            reportManager = deviceManager.getSecureConnection(currentDevice);
            currentDevice = reportManager.getDeviceInfo();
            reportManager.registerOnFinishParseFileManager(this);
            reportManager.getSensorMap();
        }
        else
        {
            // No device means no manager; refreshList and updateActionIcons then show an empty,
            // inactive list.
            reportManager = null;
        }
    }

    /**
     * Clears the item selection, reapplies the day filter, goes back to sort 1, sorts the event
     * logs again and redraws the list and buttons.
     */
    public void resetSelection()
    {
        selectAll(false);
        filterDays();
        setSortType(1);
        updateSortIcon();
        sortEventLogs();
        refreshList();
        updateButtonStates();
        updateFilterIcon();
    }

    private void setMonth(int year, int month)
    {
        // Only nextMonthView is set, because it is the one about to slide in; switchMonth then
        // swaps the two views.
        currentYear = year;
        currentMonth = month;
        nextMonthView.setYearMonth(year, month);
    }

    private void showNextMonthData()
    {
        int nextYear = currentYear;
        int nextMonth = currentMonth;
        // December rolls over: currentMonth 11 becomes 0 and the year rises by one.
        if (currentMonth == 11)
        {
            nextYear = currentYear + 1;
            nextMonth = 0;
        }
        else
        {
            nextMonth = currentMonth + 1;
        }
        setMonth(nextYear, nextMonth);
    }

    private void showPreviousMonthData()
    {
        int prevYear = currentYear;
        int prevMonth = currentMonth;
        // January rolls back: currentMonth 0 becomes 11 and the year falls by one.
        if (currentMonth == 0)
        {
            prevYear = currentYear - 1;
            prevMonth = 11;
        }
        else
        {
            prevMonth = currentMonth - 1;
        }
        setMonth(prevYear, prevMonth);
    }

    public class PdfExportTask extends WebServiceTask<Object, Object, File>
    {
        /**
         * The list passed in is the activity's selectedItemNames object, so the task reads it as
         * it stands while the PDF is built.
         */
        private ArrayList<String> selectedKeys;

        public PdfExportTask(ArrayList<String> keys)
        {
            selectedKeys = keys;
        }

        @Override
        protected void onSuccess(File result)
        {
            handler.sendEmptyMessage(MSG_PDF_SUCCESS);
        }

        @Override
        protected void onError(Exception e)
        {
            handler.sendEmptyMessage(MSG_PDF_FAILED);
        }

        @Override
        protected File request(Object... args)
        {
            DeviceAccess fileManager = reportManager.getFileManager();
            PdfDocument pdfDoc = new PdfDocument();
            // The builder's scale is set to 3 for this document and resetDimensions restores its
            // sizes after the pages are drawn.
            ReportPdfBuilder.scale(3);
            // The page count is threaded through the builder starting at -1; each draw call
            // returns the new count, and -1 from any call ends the build with an exception.
            int pageCount = -1;
            for (int i = 0; i < selectedKeys.size(); i++)
            {
                // For each selected report the calibration, bump test and policy pages are drawn,
                // each only when the body has one, in that order.
                ReportData data = fileManager.getReportBody(selectedKeys.get(i));
                if (data.hasCalibrationPage())
                {
                    pageCount = ReportPdfBuilder.drawCalibrationPage(pdfDoc, data, pageCount);
                    if (pageCount == -1)
                    {
                        throw new RuntimeException("Build failed!");
                    }
                }
                if (data.hasBumpPage())
                {
                    pageCount = ReportPdfBuilder.drawBumpTestPage(pdfDoc, data, pageCount);
                    if (pageCount == -1)
                    {
                        throw new RuntimeException("Build failed!");
                    }
                }
                if (data.hasPolicyPage())
                {
                    pageCount = ReportPdfBuilder.drawPolicyPage(pdfDoc, data, pageCount);
                    if (pageCount == -1)
                    {
                        throw new RuntimeException("Build failed!");
                    }
                }
            }
            ReportPdfBuilder.resetDimensions();
            // The file is written to a newly built export path, and the returned File uses the
            // path the file manager finds afterwards.
            ReportPdfBuilder.writePdfToFile(pdfDoc, fileManager.buildPdfExportPath());
            pdfDoc.close();
            return new File(fileManager.findExportedPdfPath());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters here: animations and listeners must exist before the action bar and views
        // are wired to them, and the month label needs bindViews to have found its view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_layout);
        deviceManager = DeviceManager.getInstance(activity);
        webService = WebServiceClient.getInstance(activity);
        authManager = AppManager.getInstance(activity).getAuthManager();
        uploadedEventDao = new UploadedDeviceEventDao(this);
        communicationPreferences = CommunicationPreferences.getInstance(getApplicationContext());
        initAnimations();
        setupResideMenu();
        initListeners();
        initActionBar();
        bindViews();
        initMonthLabel();
        IntentFilter ipFilter = new IntentFilter();
        ipFilter.addAction("ip_address_has_changed");
        // Registered here and unregistered in onDestroy, so IP changes are heard for the whole
        // life of the activity.
        registerReceiver(ipChangeReceiver, ipFilter);
    }

    private final BroadcastReceiver ipChangeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (reportManager != null)
            {
                // A change of IP address makes the manager re-read the stored upload statuses.
                reportManager.refreshUploadStatus();
            }
        }
    };

    @Override
    public void onBackPressed()
    {
        // While not finishing, back only works when no progress is open, so a running read or
        // upload cannot be left this way.
        if (!activity.isFinishing())
        {
            if (!hasOpenPanel())
            {
                super.onBackPressed();
            }
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (reportManager != null)
        {
            // Stops the manager from calling onFinish on a destroyed activity.
            reportManager.unregisterOnFinishParseFileManager();
        }
        unregisterReceiver(ipChangeReceiver);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The filter is saved under the key set of the current mode each time the screen is left.
        saveFilterState();
        ActivityTracker.setActive(this, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ActivityTracker.setActive(this, true);
        // The device, filter state and list are set up again on every resume, so a device change
        // made on another screen shows here.
        loadHistoryOrCurrent();
        if (firstResume)
        {
            if (reportManager != null && reportManager.getRecords().size() > 0)
            {
                clearPending();
            }
            firstResume = false;
        }
        // If no read event arrives within one second, MSG_TIMEOUT hides any progress still shown.
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 1000L);
        currentMonthView.refreshToday();
        nextMonthView.refreshToday();
        // Back from the login screen opened for an upload, the upload is tried again.
        if (pendingLogin)
        {
            startUploadFlow();
        }
    }

    public void saveFilterState()
    {
        PageStateStore stateStore = PageStateStore.getInstance(activity);
        if (isHistoryView)
        {
            stateStore.putLongList("historyReportSelectDayList", selectedDays);
            stateStore.putBooleanMap("historyReportSelectItemsMap", selectedItems);
            stateStore.putIntValue("historyReportSortType", getSortType());
            // Requires a non-null currentDevice in history mode; the stored serial lets
            // loadHistoryOrCurrent drop this state when another history device is opened.
            stateStore.putStringValue("historyReportSN", currentDevice.getSerialNumber());
        }
        else
        {
            stateStore.putLongList("reportSelectDayList", selectedDays);
            stateStore.putBooleanMap("reportSelectItemsMap", selectedItems);
            stateStore.putIntValue("reportSortType", getSortType());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 37 from a started screen triggers sending the exported PDF.
        if (resultCode == 37)
        {
            shareReport();
        }
    }

    @Override
    public void onFinish()
    {
        // Called by the record manager after it parses a file.
        refreshData(false);
    }

    private void refreshHeader()
    {
        // The list is refreshed before the header is redrawn.
        refreshData(false);
        if (currentDevice == null)
        {
            // With no device, every filter, selection and sort setting is cleared, the stored keys
            // are cleared, and the no-device layout is shown in place of the list.
            setActionVisible(R.drawable.ic_refresh, false);
            deviceInfoLayout.setBackgroundResource(R.drawable.status_disconnected);
            deviceInfoBar.setBackgroundResource(R.color.white);
            setToolbarColor(getResources().getColor(R.color.white));
            serialNumberText.setText(R.string.x_device_empty_desc);
            deviceIcon.setImageResource(R.drawable.ic_dashboard_off);
            emptyLayout.setVisibility(View.GONE);
            serialHint.setVisibility(View.GONE);
            updateButtonStates();
            hideProgress();
            PageStateStore stateStore = PageStateStore.getInstance(activity);
            stateStore.clearKeys(false);
            clearSelectedDays();
            updateFilterIcon();
            serialList.clear();
            selectedItems.clear();
            setSortType(1);
            noDeviceLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            updateFilterIcon();
            serialHint.setVisibility(View.VISIBLE);
            setActionVisible(R.drawable.ic_refresh, true);
            // The icon comes from the device type matched by the model name.
            DeviceType deviceType = DeviceType.fromValue(currentDevice.getModelName());
            deviceIcon.setImageResource(deviceType.getIconID());
            serialNumberText.setText(currentDevice.getSerialNumber());
            updateDeviceState();
            noDeviceLayout.setVisibility(View.GONE);
        }
    }

    private void refreshData(boolean pending)
    {
        // Guarded by the activity's monitor so the pending flags and selection are changed by one
        // caller at a time.
        synchronized (this)
        {
            if (pending)
            {
                // pending is true for header events: a new header list makes old selections
                // meaningless, so they are dropped.
                selectedItems.clear();
            }
            if (layoutPending)
            {
                dataPending = true;
            }
            else
            {
                reloadData();
            }
        }
    }

    @Subscribe
    public void onBLECMDEventChanged(CommandContext cmdEvent)
    {
        if (reportManager != null && cmdEvent != null)
        {
            // Only report reads of the device the manager is attached to are handled; other log
            // types and serials are ignored.
            if (cmdEvent.getLogType() == LogType.REPORT)
            {
                String sn = cmdEvent.getBaseDevice().getSerialNumber();
                if (sn.equals(reportManager.getDeviceInfo().getSerialNumber()))
                {
                    boolean pending;
                    // Header commands clear the selection on refresh; other commands keep it.
                    if (EventTypes.isEventHead(cmdEvent.getCmdClass()))
                    {
                        pending = true;
                    }
                    else
                    {
                        EventTypes.isEvent(cmdEvent.getCmdClass());
                        pending = false;
                    }
                    if (cmdEvent.getIndex() != lastProgressStatus)
                    {
                        lastProgressStatus = cmdEvent.getIndex();
                        refreshData(pending);
                    }
                }
            }
        }
    }

    @Subscribe
    public void onBLECMDFinishEventReceived(CommandInfo cmdInfo)
    {
        if (reportManager != null && cmdInfo != null)
        {
            if (cmdInfo.getLogType() == LogType.REPORT)
            {
                String sn = cmdInfo.getBaseDevice().getSerialNumber();
                if (sn.equals(reportManager.getDeviceInfo().getSerialNumber()))
                {
                    // The read ended, so the next header progress event may reset the filters
                    // again, the next event index always refreshes, and the dialog button goes
                    // back to cancelling uploads.
                    resetPending = true;
                    lastProgressStatus = -1;
                    isReading = false;
                    // After a header read the selection is cleared with the refresh; after an
                    // event read it is kept.
                    if (EventTypes.isEventHead(cmdInfo.getCmdClass()))
                    {
                        refreshData(true);
                    }
                    else if (EventTypes.isEvent(cmdInfo.getCmdClass()))
                    {
                        refreshData(false);
                    }
                    // Progress stays visible one more second before it is hidden and the inline
                    // text reset.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            hideProgress();
                            setProgressText("0.0");
                        }
                    }, 1000L);
                }
            }
        }
    }

    @Subscribe
    public void onBLECMDParsingEvent(DeviceCommand cmdTarget)
    {
        BaseDevice target = cmdTarget.getBaseDevice();
        if (currentDevice != null && target != null)
        {
            if (cmdTarget.getLogType() == LogType.REPORT)
            {
                if (target.getSerialNumber().equals(currentDevice.getSerialNumber()))
                {
                    // Parsing has begun, so the resume timeout must not hide the progress.
                    handler.removeMessages(MSG_TIMEOUT);
                    if (progressDialog != null)
                    {
                        progressDialog.setTitle(getString(R.string.x_datalog_read_processing_content));
                        updateProgress("");
                    }
                }
            }
        }
    }

    @Subscribe
    public void onBLECMDProgressEventReceived(CmdProgressEvent cmdEvent)
    {
        if (reportManager != null && cmdEvent != null)
        {
            if (cmdEvent.getLogType() == LogType.REPORT)
            {
                String sn = cmdEvent.getBaseDevice().getSerialNumber();
                if (sn.equals(reportManager.getDeviceInfo().getSerialNumber()))
                {
                    handler.removeMessages(MSG_TIMEOUT);
                    boolean pending = false;
                    if (EventTypes.isEventHead(cmdEvent.getCmdClass()))
                    {
                        pending = true;
                        // Only the first header progress of each read resets selection, sort, days
                        // and the filter icon, since resetPending stays false until the next
                        // finish or stop.
                        if (resetPending)
                        {
                            resetPending = false;
                            isFirstLoad = false;
                            selectedItems.clear();
                            setSortType(1);
                            clearSelectedDays();
                            updateFilterIcon();
                        }
                    }
                    else if (EventTypes.isEvent(cmdEvent.getCmdClass()))
                    {
                        pending = false;
                        if (progressDialog != null)
                        {
                            // During an event read the dialog message shows the quoted name of the
                            // event being read.
                            updateDialogMessage(formatTime(reportManager.getCurrentEventName()));
                        }
                    }
                    updateProgress(cmdEvent.getProgress());
                    // Several progress events with the same index cause at most one refresh.
                    if (cmdEvent.getIndex() != lastProgressStatus)
                    {
                        lastProgressStatus = cmdEvent.getIndex();
                        refreshData(pending);
                    }
                }
            }
        }
    }

    @Subscribe
    public void onBLECMDStartEventReceived(CmdTarget cmdTarget)
    {
        if (reportManager != null && cmdTarget != null)
        {
            if (cmdTarget.getLogType() == LogType.REPORT)
            {
                String sn = cmdTarget.getBaseDevice().getSerialNumber();
                if (sn.equals(reportManager.getDeviceInfo().getSerialNumber()))
                {
                    // isReading stays true from this start event until the finish or stop event.
                    isReading = true;
                    handler.removeMessages(MSG_TIMEOUT);
                    // A header read and an event read open the dialog with different titles; an
                    // event read also shows the quoted name of the current event.
                    if (EventTypes.isEventHead(cmdTarget.getCmdClass()))
                    {
                        showProgressDialog(
                            getString(R.string.x_datalog_read_list_preparing_content),
                            "",
                            "0.0%");
                    }
                    else if (EventTypes.isEvent(cmdTarget.getCmdClass()))
                    {
                        showProgressDialog(
                            getString(R.string.x_datalog_read_preparing_content),
                            formatTime(reportManager.getCurrentEventName()),
                            "0.0%");
                    }
                    setProgressText("0.0");
                }
            }
        }
    }

    @Subscribe
    public void onBLECMDStopEventReceived(DeviceError error)
    {
        if (reportManager != null && error != null && error.getLogType() == LogType.REPORT)
        {
            String sn = error.getDevice().getSerialNumber();
            if (sn.equals(reportManager.getDeviceInfo().getSerialNumber()))
            {
                // Same reset as the finish event, except that the progress is hidden at once
                // rather than after a delay.
                lastProgressStatus = -1;
                resetPending = true;
                isReading = false;
                setProgressText("0.0");
                hideProgress();
                DeviceError.ErrorCode code = error.getErrorCode();
                // An old-header error and any other error get different messages under the same
                // title; a user cancel shows nothing.
                if (code.equals(DeviceError.ErrorCode.HEADER_OLD_ERR))
                {
                    DialogUtils.showTitledMessage(activity, getString(R.string.x_datalog_header_invalid_title),
                        getString(R.string.x_datalog_header_invalid_content));
                }
                else if (!code.equals(DeviceError.ErrorCode.USER_CANCELLED))
                {
                    DialogUtils.showTitledMessage(activity, getString(R.string.x_datalog_header_invalid_title),
                        getString(R.string.x_datalog_read_failed_content));
                }
            }
        }
    }

    @Subscribe
    public void onBLEDisConnectedEventReceived(ReadyStateHolder readyState)
    {
        BaseDevice target = readyState.getDevice();
        if (currentDevice != null && target != null)
        {
            // Only the shown device's connection change updates the header colours and hint.
            if (target.getSerialNumber().equals(currentDevice.getSerialNumber()))
            {
                updateDeviceState();
            }
        }
    }

    @Subscribe
    public void onDevicePairedStatusChangeEventReceived(DeviceReadyEvent readyEvent)
    {
        BaseDevice target = readyEvent.getBaseDevice();
        if (currentDevice != null && target != null)
        {
            // A device that is no longer ready and has the shown device's address clears the
            // screen to the no-device state.
            if (!readyEvent.isReady())
            {
                String targetAddr = target.getAddress();
                String currentAddr = currentDevice.getAddress();
                if (currentAddr.equals(targetAddr))
                {
                    applyDevice(null);
                }
            }
        }
    }

    @Subscribe
    public void onDeviceConnectedEventReceived(DeviceHolder deviceHolder)
    {
        BaseDevice target = deviceHolder.getBaseDevice();
        if (currentDevice != null && target != null)
        {
            if (target.getSerialNumber().equals(currentDevice.getSerialNumber()))
            {
                // Firmware and model numbers are copied from the newly connected device object
                // onto the shown one before the header is redrawn.
                currentDevice.setFirmwareVersion(target.getFirmwareVersion());
                currentDevice.setModelNumber(target.getModelNumber());
                updateDeviceState();
            }
        }
    }

    /**
     * Hides the given view when an animation ends; used for both the calendar panel and the
     * outgoing month view.
     */
    class HideOnAnimationEnd implements Animation.AnimationListener
    {
        private View view;

        public HideOnAnimationEnd(View v)
        {
            view = v;
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            view.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
        }
    }

    public class UploadDatalogTask extends WebServiceTask<Object, Object, String>
    {
        private String fileKey;

        public UploadDatalogTask(String key)
        {
            fileKey = key;
        }

        @Override
        protected void onSuccess(String result)
        {
            // An empty response counts as a failed upload.
            if (StringUtil.isEmpty(result))
            {
                handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                return;
            }
            // The decoded bytes are a PRGMessage whose content holds a serialized
            // UploadInstrumentDatalogResponse.
            byte[] data = Base64.decode(result, Base64.NO_WRAP);
            try
            {
                common.PRGMessage message = common.PRGMessage.parseFrom(data);
                dcmng.UploadInstrumentDatalogResponse response = dcmng.UploadInstrumentDatalogResponse.parseFrom(message.getMessageContent().getMessageData());
                // Error code 0 counts as success. Code 11002 hides the progress and shows a dialog
                // but posts no message, so the counters and queue do not advance; any other code
                // counts as a failure.
                if (response.getErrorCode() == 0)
                {
                    handler.sendEmptyMessage(MSG_UPLOAD_SUCCESS);
                }
                else if (response.getErrorCode() == 11002)
                {
                    hideProgress();
                    DialogUtils.showSingleButtonDialog(ReportActivity.this,
                        getString(R.string.x_datalog_export_result_title),
                        getString(R.string.x_device_not_associated),
                        getString(com.getcapacitor.android.R.string.ok), null);
                }
                else
                {
                    handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                }
            }
            catch (InvalidProtocolBufferException e)
            {
                // Ignore parse error
            }
        }

        @Override
        protected void onError(Exception e)
        {
            // Request and response exceptions end the upload run, mark the user as logged out and
            // open the login screen; any other exception counts only as a failure of this entry.
            if (e instanceof RequestException || e instanceof ResponseException)
            {
                uploadState = UPLOAD_IDLE;
                hideProgress();
                authManager.onStateChanged(false);
                Intent loginIntent = new Intent(ReportActivity.this, UserLoginActivity.class);
                startActivity(loginIntent);
            }
            else
            {
                handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
            }
        }

        @Override
        protected String request(Object... params) throws Exception
        {
            // The body is found from the cached header's local start time and sent together with
            // the header, the user name and the phone's device id.
            LogHeader header = reportManager.findCache(fileKey);
            ReportData data = reportManager.getFileManager().getReportBody(header.getLocalStartTime());
            return webService.uploadCalBumpReport(
                authManager.getUserName(),
                SystemUtil.getInstance(activity).getDeviceId(),
                header,
                data);
        }
    }
}
