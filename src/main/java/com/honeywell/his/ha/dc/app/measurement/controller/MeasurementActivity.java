/*
 * Runs the live measurement screen for the current sensor device, the saved-measurement history
 * and the report, inspector and site-ID screens, swapping views inside one content container and
 * keeping the toolbar in step through the mode field. Device events arrive through the nested Otto
 * receiver, and CMAP bridge replies arrive through a greenrobot EventBus handler; both feed the
 * per-device metric source from MetricSourceFactory, which the activity also switches on and off,
 * saves, clears and releases. Delayed runnables on a main-looper handler request the measurement
 * config, time out the loading dialog and time out a pending PDF preview. Photos from the camera
 * or the picker are rotated by their EXIF tag and rewritten before the name screen shows them.
 * Rotating to landscape on the live screen moves the line chart into a separate value layout.
 */
package com.honeywell.his.ha.dc.app.measurement.controller;

import com.honeywell.his.ha.dc.R;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.getcapacitor.JSObject;
import com.github.barteksc.pdfviewer.PDFView;
import com.honeywell.cmap.CMAPBridge;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.app.measurement.view.EditReportView;
import com.honeywell.his.ha.dc.app.measurement.view.InspectorSideIdEditView;
import com.honeywell.his.ha.dc.app.measurement.view.InspectorSideIdSelectView;
import com.honeywell.his.ha.dc.app.measurement.view.MeasurementDetailView;
import com.honeywell.his.ha.dc.app.measurement.view.MeasurementHistoryView;
import com.honeywell.his.ha.dc.app.measurement.view.MeasurementListView;
import com.honeywell.his.ha.dc.app.measurement.view.MeasurementNameView;
import com.honeywell.his.ha.dc.app.measurement.view.MeasurementReportView;
import com.honeywell.his.ha.dc.app.measurement.view.chart.ChartManager;
import com.honeywell.his.ha.dc.app.measurement.view.chart.LineChartView;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.ThreeGPIDSnapShotView;
import com.honeywell.his.ha.dc.app.setup.controller.WebBridgeFragment;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.DensityUtil;
import com.honeywell.his.ha.dc.util.FileUtil;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.util.SystemUtil;
import com.honeywell.his.ha.dc.sensor.gas.BWSoloDevice;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.ble.command.SensorDevice;
import com.honeywell.his.ha.dc.sensor.reading.SensorReading;
import com.honeywell.his.ha.dc.device.raccoon.RaccoonDevice;
import com.honeywell.his.ha.dc.c.d.n.model.DeviceDbModel;
import com.honeywell.his.ha.dc.c.d.n.model.DeviceProfile;
import com.honeywell.his.ha.dc.c.d.n.model.LegacyMeasureTable;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;
import com.honeywell.his.ha.dc.c.d.n.event.CodeValue;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceHolder;
import com.honeywell.his.ha.dc.c.d.n.event.ReadyDevice;
import com.honeywell.his.ha.dc.c.d.n.event.SensorParameterEvent;
import com.honeywell.his.ha.dc.c.d.n.event.StelEstablishedEvent;
import com.honeywell.his.ha.dc.c.d.n.event.TubeModeExitEvent;
import com.honeywell.his.ha.dc.core.device.bwultra.BwUltraDevice;
import com.honeywell.his.ha.dc.multirae.sensor.DeviceInfo;
import com.honeywell.his.ha.dc.core.event.BwUltraThresholdEvent;
import com.honeywell.his.ha.dc.c.event.DeviceHandle;
import com.honeywell.his.ha.dc.c.event.FlagHolder;
import com.honeywell.his.ha.dc.c.event.IdleState;
import com.honeywell.his.ha.dc.c.event.DeviceRef;
import com.honeywell.his.ha.dc.c.event.PendingState;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.c.event.RetryCounter;
import com.honeywell.his.ha.dc.c.event.SensorDataBinder;
import com.honeywell.his.ha.dc.c.l.adapter.SpecificModeAdapter;
import com.honeywell.his.model.Option;
import com.honeywell.his.ha.dc.report.pdf.PdfReportBuilder;
import com.honeywell.his.ha.dc.c.l.metric.MetricSource;
import com.honeywell.his.ha.dc.c.l.metric.MetricSourceFactory;
import com.honeywell.his.ha.dc.c.l.metric.StoragePaths;
import com.honeywell.his.ha.dc.sensor.runtime.SensorChartHelper;
import com.honeywell.his.ha.dc.gasdisplay.GasDisplayManager;
import com.honeywell.his.ha.dc.raccoon.runtime.RaccoonDataProcessor;
import com.honeywell.his.ha.dc.sensor.calibration.view.SensorStatusTracker;
import com.honeywell.his.ha.dc.bwultra.runtime.BwUltraDataManager;
import com.honeywell.his.ha.dc.files.EmailSender;
import com.honeywell.his.ha.dc.cmap.CMAPConnector;
import com.honeywell.his.ha.dc.d.eventbus.EventBusUtils;
import com.honeywell.his.ha.dc.data.store.AppPreferences;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;
import com.honeywell.his.ha.dc.framework.database.InspectorDao;
import com.honeywell.his.ha.dc.framework.database.MeasurementReportDao;
import com.honeywell.his.ha.dc.framework.database.SiteIdDao;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;
import com.honeywell.his.ha.dc.framework.view.residemenu.ResideMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * Every screen change follows the same steps: fill or layer contentContainer, call setMode, then
 * call updateModeViews so the toolbar matches. The mode value also drives the navigation button,
 * the toolbar action text, the pen button and the back key. A new screen therefore needs a case in
 * each of those switches, or its buttons will do nothing.
 */
public class MeasurementActivity extends NavigationBarActivity {
    /**
     * Registered with AppManager in onCreate and unregistered in finish(); every Otto event it
     * receives is passed to a method of this activity.
     */
    private BusEventReceiver busListener;

    private LinearLayout createReportLayout;
    /**
     * Added only on the live-device path of onCreate, together with the CMAPBridge plugin that
     * carries config requests and replies.
     */
    private WebBridgeFragment webFragment;
    private LinearLayout createMeasurementLayout;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    
    // Screen currently shown; see updateModeViews() for the values.
    private int mode = 1;
    
    private RelativeLayout headerLayout;
    private RelativeLayout footerLayout;
    private FrameLayout contentContainer;
    
    private View.OnClickListener createReportListener;
    private View.OnClickListener createMeasurementListener;
    private View.OnClickListener penButtonListener;
    private View.OnClickListener actionListener;
    
    private ImageView penIcon;
    private TextView actionText;
    
    private MeasurementDetailView detailView;
    private MeasurementNameView nameView;
    private EditReportView reportView;
    private InspectorSideIdSelectView selectView;
    private InspectorSideIdEditView editView;
    private MeasurementHistoryView historyView;
    private PDFView pdfView;
    
    /**
     * How long, in milliseconds, the first loading dialog may stay up before dismissRunnable shows
     * the failure notice. The runnable is posted once, when showLoading creates the dialog.
     */
    private long timeoutMillis = 40000;
    
    /**
     * Created only once by showLoading and never set back to null. Later showLoading calls
     * therefore do nothing, and dismissLoading only hides this same instance.
     */
    private AlertDialog loadingDialog;
    private AlertDialog confirmDialog;
    private AlertDialog logoutDialog;
    private AlertDialog tipDialog;
    private Dialog errorDialog;
    
    /**
     * Each showProgress call replaces this reference with a new dialog, so dismissProgress can
     * close only the most recent one.
     */
    private LoadingDialog progressDialog;
    
    /**
     * Bound to the main looper, so every delayed runnable posted here runs on the UI thread: the
     * loading timeout, the config requests and the report timeout.
     */
    private Handler handler;

    /**
     * Set once the first usable runtime event has arrived. The landscape confirm button starts
     * enabled only when this is true and the device is active.
     */
    private boolean viewsReady = false;
    /**
     * True from onResume until onStop or finish(). While it is false, the disconnect dialog and
     * the save dialog are deferred through pendingResumeDialog and pendingPhotoSave.
     */
    private boolean isVisible = false;
    /**
     * Ensures onDeviceReady posts only one delayed config request per connection. A disconnect
     * event clears it so that the next ready event can post again.
     */
    private boolean readyPosted = false;
    /**
     * Content URI handed to the camera app. When result 102 comes back, its last path segment is
     * taken as the file name inside the photos directory.
     */
    private Uri photoUri;

    /**
     * Runs timeoutMillis after showLoading unless dismissLoading removes it first, which happens
     * when onRuntimeGet receives valid data. It shows the failure notice, and OK closes the
     * loading dialog.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            DialogUtils.showSingleButtonDialog(activity, activity.getString(R.string.notice), activity.getString(R.string.measurement_failed_message), activity.getString(com.getcapacitor.android.R.string.ok), new DialogUtils.DialogClickListener() {
                @Override
                public void onClick(View view) {
                    dismissLoading();
                }
            });
        }
    };

    /**
     * Posted 5000 ms after the first ready event, 5000 ms after each resume with a ready BW Solo
     * controller, and 15000 ms after onCreate for a connected RaccoonDevice.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            requestMeasurementConfig();
        }
    };
    /**
     * Written by setMode before the mode changes. showDetailView reads it to decide whether to
     * restart sampling, and the back key in mode 2 reads it to choose between history and the live
     * screen.
     */
    private int previousMode;

    /**
     * Remembers whether the previous runtime event carried tube-mode data, so that the first event
     * without it can trigger a full view refresh.
     */
    private boolean hasTubeMode = false;

    private boolean pendingResumeDialog = false;
    private boolean pendingPhotoSave = false;
    private boolean isForeground = false;
    /**
     * Saves the activity's device into its metric source and then clears that source; none of the
     * event's fields are read.
     */
    private void refreshUltraThreshold(BwUltraThresholdEvent event) {
        MetricSource metricSource = MetricSourceFactory.createSource(device);
        metricSource.saveData(device);
        metricSource.clear();
    }
    /**
     * Wrapped in runOnUiThread so the view changes run on the main thread whatever thread
     * delivered the event. valueText and unitText exist only after the landscape layout is built,
     * so the value, confirm button and status icon refresh only there.
     */
    private void showReadyState() {
        Runnable enableViews = new Runnable() {
            @Override
            public void run() {
                viewsReady = true;
                if (valueText != null && unitText != null) {
                    updateSensorValue();
                    confirmButton.setClickable(true);
                    updateStatusIcon();
                }
            }
        };
        runOnUiThread(enableViews);
    }

    /**
     * Sets the toolbar for the current mode. Mode 1 is the live screen with the menu icon and a
     * History action. Mode 2 is the name screen with a pen and the measurement name as title. Mode
     * 4 is the report editor with Preview, mode 5 is history with Manage, modes 6 and 8 are
     * inspector and site-ID lists with a pen, modes 7 and 9 are their edit lists, and mode 10 is
     * the PDF preview. Any other value leaves the toolbar as it was.
     */
    private void updateModeViews() {
        switch (mode) {
            case 1:
                icon.setImageResource(R.mipmap.menu_black);
                icon.setVisibility(View.VISIBLE);
                title.setText(R.string.measurement);
                penIcon.setVisibility(View.GONE);
                actionText.setText(R.string.history);
                actionText.setVisibility(View.VISIBLE);
                break;
            case 2:
                icon.setVisibility(View.GONE);
                penIcon.setVisibility(View.VISIBLE);
                // measurementName must already be set, which is why showNameView and the rename
                // dialog assign it before calling this method.
                title.setText(measurementName);
                actionText.setVisibility(View.GONE);
                break;
            case 4:
                if (reportView.isNewReport()) {
                    title.setText(R.string.edit_report);
                } else {
                    title.setText(R.string.create_report);
                }
                penIcon.setVisibility(View.GONE);
                actionText.setText(R.string.preview);
                actionText.setVisibility(View.VISIBLE);
                break;
            case 5:
                icon.setImageResource(R.mipmap.back_gray);
                icon.setVisibility(View.VISIBLE);
                title.setText(R.string.measurement_history);
                penIcon.setVisibility(View.GONE);
                actionText.setText(R.string.manage);
                actionText.setVisibility(View.VISIBLE);
                break;
            case 6:
                icon.setImageResource(R.mipmap.back_gray);
                icon.setVisibility(View.VISIBLE);
                title.setText(R.string.items_select);
                penIcon.setVisibility(View.VISIBLE);
                actionText.setVisibility(View.GONE);
                break;

            case 7:
                icon.setImageResource(R.mipmap.back_gray);
                icon.setVisibility(View.VISIBLE);
                title.setText(R.string.items_edit);
                penIcon.setVisibility(View.GONE);
                actionText.setVisibility(View.GONE);
                break;

            case 8:
                icon.setImageResource(R.mipmap.back_gray);
                icon.setVisibility(View.VISIBLE);
                title.setText(R.string.site_id);
                penIcon.setVisibility(View.VISIBLE);
                actionText.setVisibility(View.GONE);
                break;
            case 9:
                icon.setImageResource(R.mipmap.back_gray);
                icon.setVisibility(View.VISIBLE);
                title.setText(R.string.site_id_edit);
                penIcon.setVisibility(View.GONE);
                actionText.setVisibility(View.GONE);
                break;

            case 10:
                icon.setImageResource(R.mipmap.back_gray);
                icon.setVisibility(View.VISIBLE);
                title.setText(R.string.report_preview);
                penIcon.setVisibility(View.GONE);
                actionText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Re-encodes the bitmap as a JPEG at quality 100, overwriting filePath. It returns false for
     * null arguments, when compress fails or when any exception is thrown; the stream is closed in
     * finally whatever happens.
     */
    public static boolean saveBitmap(Bitmap bm, String filePath) {
        if (bm == null || filePath == null) {
            return false;
        }

        // 创建文件对象
        File file = new File(filePath);
        FileOutputStream fos = null;
        boolean success = false;

        try {
            // 创建输出流
            fos = new FileOutputStream(file);
            // 压缩位图并写入文件
            success = bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Result code 103 is handled in onActivityResult. On API 19 and later the picker lists
     * external images through ACTION_PICK; older versions use GET_CONTENT filtered to image MIME
     * types.
     */
    private void pickImage() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*"); //限制为image类型的数据
        }
        startActivityForResult(intent, 103);
    }

    /**
     * Sends the config request to the web side with the device's common title as deviceType. The
     * reply comes back through handleEventBus as cmd_measurement_response. device must be non-null
     * here, because its class is read for both the request and the log line.
     */
    private void requestMeasurementConfig() {
        JSObject jsObject = new JSObject();
        jsObject.put("cmd", "cmd_measurement_getConfig");
        jsObject.put("deviceType", device.getDeviceClass().getCommonTitle());
        CMAPConnector.getInstance().sendNotify("sbc_native_request", jsObject);
        Log.d(Log.LogLevel.INFO, "sendRequest", "sent +" + device.getDeviceClass().getCommonTitle());

    }

    /**
     * Always records the mode being left, so calling setMode(1) while already in mode 1 makes
     * previousMode 1.
     */
    private void setMode(int mode) {
        this.previousMode = this.mode;
        this.mode = mode;
    }

    /**
     * The value is scaled by its unit name and then compared with the two stored "3gpid"
     * thresholds. With a first threshold of 50 and a second of 100, a value of 75 shows the low
     * alarm, 120 shows the high alarm and 30 hides the icon. Nothing changes when there is no
     * device or no runtime data.
     */
    private void updateStatusIcon() {
        if (device != null && device.getDeviceRuntimeData() != null) {
            // This assumes sensor slot 0 holds a com.honeywell.his.ha.dc.c.d.device.SensorReading; any other sensor type throws
            // ClassCastException.
            float value = MetricSourceFactory.scaleValue(((com.honeywell.his.ha.dc.c.d.device.SensorReading) device.getSensorMap()[0]).getSensorUnit().getName(), ((com.honeywell.his.ha.dc.c.d.device.SensorReading) device.getSensorMap()[0]).getValue());
            if (value >= MetricSourceFactory.createSource(device).getFirstStoredValue("3gpid") && value < MetricSourceFactory.createSource(device).getSecondStoredValue("3gpid")) {
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.mipmap.icon_lo_alarm);
            } else if (value >= MetricSourceFactory.createSource(device).getSecondStoredValue("3gpid")) {
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.mipmap.icon_hi_alarm);
            } else {
                statusIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns a copy rotated clockwise by degree around the origin, using bilinear filtering; the
     * width and height swap for 90 or 270 degrees.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Reads sensor slot 0 for the label and unit text, then lets SensorStatusTracker colour the
     * value from its unit and reading. It is called only once valueText and unitText point at
     * landscape views.
     */
    private void updateSensorValue() {
        valueText.setText(((com.honeywell.his.ha.dc.c.d.device.SensorReading) device.getSensorMap()[0]).getLabel());
        unitText.setText(((com.honeywell.his.ha.dc.c.d.device.SensorReading) device.getSensorMap()[0]).getSensorUnit().getName());
        SensorStatusTracker.getInstance().setValueColor(((com.honeywell.his.ha.dc.c.d.device.SensorReading) device.getSensorMap()[0]).getSensorUnit().getName(), ((com.honeywell.his.ha.dc.c.d.device.SensorReading) device.getSensorMap()[0]).getValue(), valueText);
        unitText.setVisibility(View.VISIBLE);
    }

    private void updateSummary() {
        // device must be a com.honeywell.his.ha.dc.c.d.device.SensorDevice here. The lamp text keeps its previous value when the lamp
        // value is empty.
        if (summaryText != null && device != null && ((com.honeywell.his.ha.dc.c.d.device.SensorDevice) device).getSensorSummaryInfo() != null) {
            summaryText.setText(((com.honeywell.his.ha.dc.c.d.device.SensorDevice) device).getSensorSummaryInfo().getName());
            String lampValue = ((com.honeywell.his.ha.dc.c.d.device.SensorDevice) device).getLampValue();
            if (!StringUtil.isEmpty(lampValue)) {
                lampValueText.setText(getResources().getString(R.string.lamp_value, lampValue));
            }

        }
    }

    /**
     * Builds every listener and callback object. It must run before initNavigation and
     * findLayoutViews, which attach the pen, action and create listeners by reference, and before
     * the lazily built views take theirs. The portrait branch of onConfigurationChanged runs it
     * again.
     */
    private void initListeners() {

        // In mode 2 it opens the rename dialog pre-filled with the stored name. In mode 6 it opens
        // the inspector edit list, and in mode 8 the site-ID edit list, each built from the select
        // view's current items.
        penButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(Log.LogLevel.ERROR, tag, "mPenButtonOnclick: ");

                switch (mode) {
                    case 2: {


                        DialogUtils.showInputDialog(activity, activity.getString(R.string.measurement_name), activity.getString(R.string.enter_name_hint), activity.getString(R.string.cancel_button), null, activity.getString(com.getcapacitor.android.R.string.ok), new DialogUtils.TextInputListener() {
                            @Override
                            public void onConfirm(View view, String text) {
                                measurementName = text;
                                nameView.setMeasurementName(text);
                                updateModeViews();
                            }
                        }, nameView.getMeasureTableDbModelName());

                        break;
                    }
                    case 6:

                        showInspectorEdit(selectView.getNameInfos());

                        break;
                    case 8:

                        showSideIdEdit(selectView.getNameInfos());

                        break;
                }
            }
        };

        createReportListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(Log.LogLevel.ERROR, tag, "mCreateNewReportLayoutOnclick: ");
            }
        };

        createMeasurementListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d(Log.LogLevel.ERROR, tag, "mCreateNewMeasurementLayoutOnclick: ");

                showDetailView();
            }
        };

        // In mode 1 it leaves for history, asking first if the device is still active. In mode 4
        // it builds the PDF preview, and in mode 5 it opens the history view's bottom dialog.
        actionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (mode) {
                    case 1:

                        if (connectionManager.isDeviceActive(connectionManager.getCurrentDevice())) {
                            // The confirm dialog is built only once; later clicks reuse it and
                            // show it again only if it is hidden. Confirming opens history and
                            // refreshes the current page.
                            if (confirmDialog == null) {
                                confirmDialog = DialogUtils.showConfirmDialog(activity, null, getResources().getString(R.string.leave_measurement_message), activity.getString(R.string.stop_and_leave), new DialogUtils.DialogClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showHistoryView();
                                        historyView.refreshCurrentPage();
                                    }
                                }, activity.getString(R.string.no_button), null);
                            } else {
                                if (!confirmDialog.isShowing()) {
                                    confirmDialog.show();
                                }
                            }
                        } else {
                            showHistoryView();
                        }


                        break;
                    case 4: {

                        if (reportView != null) {
                            LegacyMeasureTable report = reportView.getReportDataModel();
                            // Setting awaitingReport makes the next CodeValue result open the
                            // preview instead of emailing. If no result arrives within 20000 ms,
                            // the flag clears and a later result takes the email or toast path.
                            showProcessingDialog();
                            PdfReportBuilder.generatePdf(activity, report);
                            awaitingReport = true;
                            handler.postDelayed(reportTimeoutRunnable, 20000);
                        }
                        break;
                    }

                    case 5:
                        historyView.showBottomDialog();
                        break;
                }
            }
        };

        detailListener = new MeasurementDetailView.MeasurementDetailListener() {
            @Override
            public void onMeasurementSelected(MeasureTable measurement) {
                // Default names count per type group: types 0 and 1 are each counted on their own,
                // 2 and 4 share one count, and 3 and 5 share another. If the highest stored index
                // for group 2/4 is 3, the name is built with "4" and the index becomes 4. Any
                // other type keeps index 0 and an empty name, so its index becomes 1.
                int index = 0;
                String name = "";
                switch (measurement.getType()) {
                    case 0:
                    case 1:
                        index = new MeasurementReportDao(MCSApplication.getInstance()).queryMaxMeasurementIndex("type=? ", new String[]{String.valueOf(measurement.getType())});
                        name = getString(measurement.getType() == 1 ? R.string.default_snapshot_name : R.string.default_continuous_name, String.valueOf(index + 1));
                        break;
                    case 2:
                    case 4:
                        index = new MeasurementReportDao(MCSApplication.getInstance()).queryMaxMeasurementIndex("type=? OR type =? ", new String[]{String.valueOf(2), String.valueOf(4)});
                        name = getString(R.string.default_bump_name, String.valueOf(index + 1));
                        break;
                    case 3:
                    case 5:
                        index = new MeasurementReportDao(MCSApplication.getInstance()).queryMaxMeasurementIndex("type=? OR type =? ", new String[]{String.valueOf(3), String.valueOf(5)});
                        name = getString(R.string.default_calibration_name, String.valueOf(index + 1));
                        break;
                }
                measurement.setDefaultNameIndex(index + 1);
                measurement.setTime(System.currentTimeMillis());
                pendingRecord = measurement;
                pendingName = name;
                pendingPhotoSave = !isVisible; // 记下是否在后台，onResume弹出
                if (isVisible) {
                    showSaveRecordDialog();
                }
            }

            @Override
            public void onSamplingPaused() {
            }
        };

        // Photo, inspector and site-ID actions come from the name screen. Taking a photo first
        // needs checkCameraPermission to pass.
        nameListener = new MeasurementNameView.OnMeasurementNameActionListener() {

            @Override
            public void onPickPhoto() {
                pickImage();
            }

            @Override
            public void onSelectInspector() {
                showInspectorSelector();
            }

            @Override
            public void onTakePhoto() {
                if (checkCameraPermission()) {
                    takePhoto();
                }

            }

            @Override
            public void onSelectSiteId() {
                showSideIdSelector();
            }

            @Override
            public void onEditModeChanged(boolean isEditMode) {
                // While editing, leaving asks first. "No" does nothing, and "yes" drops the name
                // view and opens the first history page; outside edit mode it leaves straight
                // away.
                if (isEditMode) {
                    DialogUtils.showConfirmDialog(activity, "", MeasurementActivity.this.getResources().getString(R.string.discard_edit_message), MeasurementActivity.this.activity.getString(R.string.no_button), new DialogUtils.DialogClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }, MeasurementActivity.this.activity.getString(R.string.yes_button), new DialogUtils.DialogClickListener() {
                        @Override
                        public void onClick(View view) {
                            clearNameAndShowHistory();
                        }
                    });
                } else {
                    clearNameAndShowHistory();
                }
            }

            @Override
            public void onPhotoRequested() {
                showProcessingDialog();
            }

            @Override
            public void onSaved(final boolean autoSaved) {
                // Runs on the UI thread because it touches dialogs and views. An auto-save goes
                // straight to the first history page. Otherwise a dialog quotes the auto-purge
                // timeout: Done opens history and Continue returns to the live screen. Every path
                // pauses and drops nameView, so the next showMeasurementName builds a fresh one.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        if (autoSaved) {
                            if (nameView != null) {
                                nameView.onPause();
                                nameView = null;

                            }
                            showHistoryFirstPage();

                        } else {
                            DialogUtils.showConfirmDialog(activity, MeasurementActivity.this.getResources().getString(R.string.saved_title), MeasurementActivity.this.getResources().getString(R.string.saved_message, AppPreferences.getInstance(MCSApplication.getInstance()).getAutoPurgeTimeout()), activity.getString(R.string.done), new DialogUtils.DialogClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (nameView != null) {
                                        nameView.onPause();
                                        nameView = null;

                                    }
                                    showHistoryFirstPage();
                                }
                            }, activity.getString(R.string.continue_button), new DialogUtils.DialogClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (nameView != null) {
                                        nameView.onPause();
                                        nameView = null;

                                    }
                                    showDetailView();
                                }
                            });
                        }
                    }
                });

            }
        };

        // Selecting a saved measurement opens the name screen in editable mode.
        historyListener = new MeasurementListView.OnMeasurementListActionListener() {
            @Override
            public void onMeasureSelected(MeasureTable measureDbModel) {
                showMeasurementName(measureDbModel, true);
            }

            @Override
            public void onReportCreated(final LegacyMeasureTable report) {

                // The default report name uses the highest stored report index plus one; with a
                // highest index of 2 the dialog suggests a name built with "3". On confirm, the
                // typed text, that index and the current time go onto the report, and the editor
                // opens with isEditable false.
                final int count = new MeasurementReportDao(MCSApplication.getInstance()).queryMaxReportIndex();
                final String defaultName = getString(R.string.default_report_name, String.valueOf(count + 1));
                DialogUtils.showInputDialog(activity, getString(R.string.report_name), getString(R.string.enter_name_hint), "", null, "", new DialogUtils.TextInputListener() {
                    @Override
                    public void onConfirm(View view, String text) {
                        report.setDefaultNameIndex(count + 1);
                        report.setName(text);
                        report.setTime(System.currentTimeMillis());
                        showReportEditor(report, false);
                    }
                }, defaultName);


            }
        };

        // onAdd and a confirmed new report both return to history page 1, while confirming an
        // existing report returns to page 0. onCancel only opens the processing dialog.
        reportEditCallback = new EditReportView.EditReportViewCallback() {
            @Override
            public void onAdd() {
                dismissProgress();
                showHistorySecondPage();
            }

            @Override
            public void onConfirm(boolean isNew) {
                if (isNew) {
                    showHistorySecondPage();
                } else {
                    showHistoryFirstPage();
                }
            }

            @Override
            public void onCancel() {
                showProcessingDialog();
            }
        };

        // Saving several reports shows a saving dialog and queues their PDFs. Each result reaches
        // onPdfBuilt with awaitingReport false, so a successful one is emailed and a failed one
        // shows a toast.
        reportHistoryListener = new MeasurementReportView.OnMeasurementReportActionListener() {
            @Override
            public void onReportSelected(LegacyMeasureTable report) {
                showReportEditor(report, true);
            }

            @Override
            public void onReportsSaved(List<LegacyMeasureTable> reports) {
                showProgress(getString(R.string.saving_reports));
                PdfReportBuilder.enqueueReports(activity, reports);
            }
        };

        selectListener = new InspectorSideIdSelectView.NameInfoListener() {
            @Override
            public void onNameInfoChanged(Option oldInfo, Option currentInfo) {
                Integer oldId = null;
                if (oldInfo != null) {
                    oldId = oldInfo.getIndex();
                }
                Integer currentId = currentInfo.getIndex();
                if (mode == 7) {
                    InspectorDao dao = new InspectorDao(activity);
                    if (oldId != null) {
                        DeviceDbModel oldInspector = dao.getById(oldId);
                        if (oldInspector != null) {
                            oldInspector.setDefault(false);
                            dao.save(oldInspector);
                        }
                    }

                    if (currentId != null) {
                        DeviceDbModel currentInspector = dao.getById(currentId);
                        if (currentInspector != null) {
                            currentInspector.setDefault(true);
                            dao.save(currentInspector);
                        }
                    }
                } else if (mode == 9) {
                    SiteIdDao dao = new SiteIdDao(activity);
                    if (oldId != null) {
                        DeviceProfile oldSiteId = dao.getSiteIdById(oldId);
                        if (oldSiteId != null) {
                            oldSiteId.setDefault(false);
                            dao.saveSiteId(oldSiteId);
                        }
                    }
                    if (currentId != null) {
                        DeviceProfile currentSiteId = dao.getSiteIdById(currentId);
                        if (currentSiteId != null) {
                            currentSiteId.setDefault(true);
                            dao.saveSiteId(currentSiteId);
                        }
                    }
                }

            }

            @Override
            public void onNameInfoChecked(Option info) {
                if (mode == 6) {
                    nameView.setInspector(info.getName());
                } else if (mode == 8) {
                    nameView.setSideId(info.getName());
                }
            }

            @Override
            public void onNameInfoAdded(Option info) {
                String userName = AppManager.getInstance(activity).getAuthManager().getUserName();
                String hostIp = CommunicationPreferences.getInstance(activity).getIpAddress();
                long currentTime = System.currentTimeMillis();
                if (mode == 6) {
                    InspectorDao dao = new InspectorDao(activity);
                    DeviceDbModel inspector = new DeviceDbModel();
                    inspector.setName(info.getName());
                    inspector.setDefault(info.isSelected());
                    inspector.setUserAccount(userName == null ? "" : userName);
                    inspector.setHostIp(hostIp);
                    inspector.setDeviceName(device == null ? "" : device.getShowModelName());
                    inspector.setDeviceAddress(device == null ? "" : device.getAddress());
                    inspector.setCreateTime(currentTime);
                    inspector.setUpdateTime(currentTime);
                    dao.save(inspector);
                    DeviceDbModel savedInspector = dao.getByName(info.getName());
                    if (savedInspector != null) {
                        selectView.setSelectedNameInfo(toInspectorItem(savedInspector, false));
                    }
                } else if (mode == 8) {
                    SiteIdDao dao = new SiteIdDao(activity);
                    DeviceProfile siteid = new DeviceProfile();
                    siteid.setName(info.getName());
                    siteid.setDefault(info.isSelected());
                    siteid.setUserAccount(userName == null ? "" : userName);
                    siteid.setHostIp(hostIp);
                    siteid.setDeviceName(device == null ? "" : device.getShowModelName());
                    siteid.setDeviceAddress(device == null ? "" : device.getAddress());
                    siteid.setCreateTime(currentTime);
                    siteid.setUpdateTime(currentTime);
                    dao.saveSiteId(siteid);
                    DeviceProfile savedSiteId = dao.getSiteIdByName(info.getName());
                    if (savedSiteId != null) {
                        selectView.setSelectedNameInfo(toSideIdItem(savedSiteId, false));
                    }
                }
            }
        };

        editListener = new InspectorSideIdEditView.SideIdEditListener() {
            @Override
            public void onDelete(Option info) {
                if (info != null) {
                    if (mode == 7) {
                        InspectorDao dao = new InspectorDao(activity);
                        dao.deleteById(info.getIndex());
                        if (info.isEnabled()) {
                            nameView.setInspector("");
                        }
                    } else if (mode == 9) {
                        SiteIdDao dao = new SiteIdDao(activity);
                        dao.deleteSiteId(info.getIndex());
                        if (info.isEnabled()) {
                            nameView.setSideId("");
                        }
                    }
                    selectView.removeNameInfo(info);
                }
            }

            @Override
            public void onSelect(Option info) {
                selectView.setDefaultNameInfo(info);
            }
        };

        // Only clears awaitingReport; the processing dialog stays up until dismissProgress runs.
        reportTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                awaitingReport = false;
            }
        };
    }


    private MeasurementDetailView.MeasurementDetailListener detailListener;
    private MeasurementNameView.OnMeasurementNameActionListener nameListener;
    private MeasurementListView.OnMeasurementListActionListener historyListener;
    private EditReportView.EditReportViewCallback reportEditCallback;
    private MeasurementReportView.OnMeasurementReportActionListener reportHistoryListener;
    private InspectorSideIdSelectView.NameInfoListener selectListener;
    private InspectorSideIdEditView.SideIdEditListener editListener;

    /**
     * Builds a list item from the record's ID, name and default flag, with selected passed as the
     * last argument.
     */
    private Option toInspectorItem(DeviceDbModel item, boolean selected) {
        return new Option(item.getID(), item.getName(), item.isDefault(), selected);
    }

    /**
     * A null list gives an empty result. An item is selected when its name equals selected
     * exactly, so every record with that name is marked, and each record's name must be non-null.
     */
    private List<Option> toInspectorItems(List<DeviceDbModel> items, String selected) {
        List<Option> infos = new ArrayList<>();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                DeviceDbModel current = items.get(i);
                infos.add(toInspectorItem(current, current.getName().equals(selected)));
            }
        }
        return infos;
    }

    /**
     * Title shown in mode 2; it is kept in step with the name view on rename and when a record or
     * report is shown.
     */
    private String measurementName;

    /**
     * Replaces the container's content with the name view. measurementName is assigned after
     * setMode but before updateModeViews, which reads it for the mode 2 title.
     */
    private void showNameView(String name, int type) {
        nameView.setMeasurementName(name);
        contentContainer.removeAllViews();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentContainer.addView(nameView, layoutParams);
        contentContainer.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.GONE);
        headerLayout.setBackground(null);
        setMode(2);
        measurementName = name;
        updateModeViews();
    }

    /**
     * Built once and kept. OK only hides it, and dismissAllDialogs drops it. It is shown only when
     * the activity is not finishing and the dialog is not already up; onDeviceBusy and a deferred
     * onResume both call it.
     */
    private void showDisconnectDialog() {
        if (errorDialog == null) {
            errorDialog = DialogUtils.showSingleButtonDialog(activity, activity.getString(R.string.notice), activity.getString(R.string.device_error_message), activity.getString(com.getcapacitor.android.R.string.ok), new DialogUtils.DialogClickListener() {
                @Override
                public void onClick(View view) {
                    errorDialog.dismiss();
                }
            });
        }
        if (!activity.isFinishing() && !errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    /**
     * The editor view is created once, with the first report, and rebound to each later one.
     * bindReportData gets the caller's editable flag and the report's own canEdit flag.
     */
    private void showReportEditor(LegacyMeasureTable measurement, boolean isEditable) {
        if (reportView == null) {
            reportView = new EditReportView(activity, reportEditCallback, measurement);
        }
        reportView.bindReportData(measurement, isEditable, measurement.isCanEdit());
        contentContainer.removeAllViews();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentContainer.addView(reportView, layoutParams);
        contentContainer.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.GONE);
        headerLayout.setBackground(null);
        setMode(4);
        measurementName = measurement.getName();
        updateModeViews();
    }

    /**
     * Does nothing once loadingDialog exists, so the failure timeout is posted only for the first
     * loading dialog.
     */
    private void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.showMessage(this, msg);
            handler.postDelayed(dismissRunnable, timeoutMillis);
        }
    }

    /**
     * Marks the stored inspector whose name matches the one on the name screen, then opens the
     * list in mode 6.
     */
    private void showInspectorSelector() {
        List<Option> infos = toInspectorItems(new InspectorDao(activity).getAll(), nameView.getInspector());
        showSelectView(infos, 6);
    }

    private void showInspectorEdit(List<Option> nameInfos) {
        showInspectorEditView(nameInfos, 7);
    }

    /**
     * Lays the list over the name view, which is only made invisible, so going back shows it again
     * with its state intact. The list is first detached from any previous parent, because adding a
     * view that already has a parent throws IllegalStateException.
     */
    private void showSelectView(List<Option> infos, int mode) {
        if (selectView == null) {
            selectView = new InspectorSideIdSelectView(activity, selectListener);
        }
        selectView.setNameInfos(infos);
        nameView.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if(selectView.getParent() != null){
            ((ViewGroup) selectView.getParent()).removeView(selectView);
        }
        contentContainer.addView(selectView, layoutParams);
        contentContainer.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.GONE);
        headerLayout.setBackground(null);
        setMode(mode);
        updateModeViews();
    }


    /**
     * Confirming clears the shared chart list in SpecificModeAdapter and then completes the
     * side-menu navigation that was held back.
     */
    private AlertDialog createLogoutDialog() {
        return DialogUtils.showConfirmDialog(activity, null, getResources().getString(R.string.leave_measurement_message), activity.getString(R.string.stop_and_leave), new DialogUtils.DialogClickListener() {
            @Override
            public void onClick(View view) {
                SpecificModeAdapter.chartViews.clear();
                resideMenu.commitPendingItem();
            }
        }, activity.getString(R.string.no_button), null);
    }

    /**
     * Switches the device's metric source on. setMode(1) runs before the check, so previousMode
     * holds the screen being left. At startup mode is already 1, so previousMode becomes 1 and
     * sampling is not restarted; coming from history (5) restarts sampling, refreshes the snapshot
     * and re-enables the tabs.
     */
    private void showDetailView() {
        if (detailView == null) {
            detailView = new MeasurementDetailView(activity, detailListener, device);
        }

        MetricSourceFactory.createSource(device).setEnabled(true);
        setMode(1);
        if (previousMode != 1) {
            detailView.restartSampling();
            detailView.refreshSnapShot();
            detailView.setTabCanClick(true);
        }

        contentContainer.removeAllViews();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentContainer.addView(detailView, layoutParams);
        contentContainer.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.GONE);
        headerLayout.setBackground(null);
        updateModeViews();

    }

    /**
     * Switches the device's metric source off while history is shown; showDetailView switches it
     * back on.
     */
    private void showHistoryView() {
        if (historyView == null) {
            historyView = new MeasurementHistoryView(activity, historyListener, reportHistoryListener);
        }

        MetricSourceFactory.createSource(device).setEnabled(false);
        contentContainer.removeAllViews();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentContainer.addView(historyView, layoutParams);
        contentContainer.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.GONE);
        headerLayout.setBackground(null);
        setMode(5);
        updateModeViews();
    }

    /**
     * Returns from the PDF preview by putting the report editor back as the only child. With no
     * editor, nothing changes and the mode stays 10.
     */
    private void restoreReportView() {
        if (reportView != null) {
            contentContainer.removeAllViews();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            contentContainer.addView(reportView, layoutParams);
            contentContainer.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.GONE);
            headerLayout.setBackground(null);
            setMode(4);
            updateModeViews();
        }
    }

    /**
     * Used after a measurement is saved or discarded and after an existing report is confirmed.
     */
    private void showHistoryFirstPage() {
        showHistoryView();
        historyView.setShowingPage(0);
    }

    /**
     * Removes the edit list and shows the select list again in mode 6 or 8. The select list is not
     * reloaded, because deletions and default changes were already applied to it through the edit
     * listener.
     */
    private void backFromEditView(int mode) {
        contentContainer.removeView(editView);
        selectView.setVisibility(View.VISIBLE);
        setMode(mode);
        updateModeViews();
    }

    /**
     * Held from the moment a measurement is chosen on the live screen until the save dialog
     * confirms it, even across a pause while the activity is not visible.
     */
    private MeasureTable pendingRecord;
    private String pendingName;

    /**
     * An existing name view is reused, and its onResume() runs before it is shown and bound to
     * the new measurement.
     */
    private void showMeasurementName(MeasureTable measurement, boolean isEditable) {
        if (nameView == null) {
            nameView = new MeasurementNameView(activity, nameListener, measurement);
        } else {
            nameView.onResume();
        }
        showNameView(measurement.getName(), measurement.getType());
        nameView.bindMeasurement(measurement, isEditable);
    }

    /**
     * Removes the inspector list, refreshes the name screen so it shows the checked inspector, and
     * returns to mode 2.
     */
    private void backFromInspectorSelect() {
        contentContainer.removeView(selectView);
        nameView.refresh();
        nameView.setVisibility(View.VISIBLE);
        setMode(2);
        updateModeViews();
    }

    /**
     * Used after a report is added and after a new report is confirmed.
     */
    private void showHistorySecondPage() {
        showHistoryView();
        historyView.setShowingPage(1);
    }

    /**
     * Same as backFromInspectorSelect, for the site-ID list.
     */
    private void backFromSideIdSelect() {
        contentContainer.removeView(selectView);
        nameView.refresh();
        nameView.setVisibility(View.VISIBLE);
        setMode(2);
        updateModeViews();
    }

    /**
     * Lays the edit list over the select list, which is only made invisible, and enters mode 7 for
     * inspectors or 9 for site IDs.
     */
    private void showInspectorEditView(List<Option> nameInfos, int mode) {
        if (editView == null) {
            editView = new InspectorSideIdEditView(activity, editListener);
        }
        editView.setSideIds(nameInfos);
        selectView.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentContainer.addView(editView, layoutParams);
        contentContainer.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.GONE);
        headerLayout.setBackground(null);
        setMode(mode);
        updateModeViews();
    }

    /**
     * Drops the name view without pausing it, so the next showMeasurementName creates a new one.
     */
    private void clearNameAndShowHistory() {
        if (nameView != null) {
            nameView = null;
        }
        showHistoryFirstPage();
    }

    /**
     * pdfPath is treated as a directory. The PDF loads only when it holds exactly one file, and it
     * is added on top of the report editor without removing it, so restoreReportView clears both.
     * In any other case nothing is added, but the mode still becomes 10.
     */
    private void showPdfReport(String pdfPath) {
        if (pdfView == null) {
            pdfView = new PDFView(activity, null);
            int padding = DensityUtil.dpToPx(activity, 10);
            pdfView.setPadding(padding, 0, padding, 0);
            pdfView.setBackgroundColor(activity.getResources().getColor(R.color.plain_white));
        }
        File file = new File(pdfPath);
        if (file.isDirectory() && file.listFiles().length == 1) {
            pdfView.fromFile(file.listFiles()[0]).load();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            contentContainer.addView(pdfView, layoutParams);
        }
        contentContainer.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.GONE);
        headerLayout.setBackground(null);
        setMode(10);
        updateModeViews();
    }

    private String copyImageToStorage(Uri sourceUri) {

        // The file name is the current time formatted with the shared file-name pattern, so two
        // copies made within the same time unit would share a name.
        String fileName = DateUtils.format(DateUtils.getFileNamePattern(), System.currentTimeMillis());
        String path = StoragePaths.getPhotosDirectory() + File.separator + fileName;
        String directoryPath = StoragePaths.getPhotosDirectory();
        File dir = new File(directoryPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File f = new File(directoryPath, path);

        if (f.exists()) {
            f.delete();
        }
        try {
            f.createNewFile();
        } catch (IOException e) {

        }

        // The copy goes to path, the photos directory joined with the timestamp name, and that
        // same string is returned for EXIF reading and decoding.
        FileUtil.copyUriToFile(this, sourceUri, path);

        return path;
    }

    /**
     * The dialog is pre-filled with pendingName, and cancelling pauses the sampling tab.
     * Confirming applies the typed name, sets time and update time to the same millisecond, opens
     * the name screen with isEditable false and re-enables the tabs. pendingRecord and detailView
     * must both be set.
     */
    private void showSaveRecordDialog() {
        DialogUtils.showInputDialog(activity, getString(R.string.measurement_name), getString(R.string.enter_name_hint), "", new DialogUtils.DialogClickListener() {
            @Override
            public void onClick(View view) {
                if (detailView != null) {
                    detailView.onSamplingTabPause();
                }

            }
        }, "", new DialogUtils.TextInputListener() {
            @Override
            public void onConfirm(View view, String text) {
                pendingRecord.setName(text);
                long time = System.currentTimeMillis();
                pendingRecord.setTime(time);
                pendingRecord.setUpdateTime(time);
                showMeasurementName(pendingRecord, false);
                detailView.setTabCanClick(true);
            }
        }, pendingName);
    }

    /**
     * Site-ID counterpart of toInspectorItems, with the same null and exact-match rules.
     */
    private List<Option> toSideIdItems(List<DeviceProfile> items, String selected) {
        List<Option> infos = new ArrayList<>();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                DeviceProfile current = items.get(i);
                infos.add(toSideIdItem(current, current.getName().equals(selected)));
            }
        }
        return infos;
    }

    private Option toSideIdItem(DeviceProfile item, boolean selected) {
        return new Option(item.getID(), item.getName(), item.isDefault(), selected);
    }

    /**
     * Marks the stored site ID matching the name screen's current one, then opens the list in mode
     * 8.
     */
    private void showSideIdSelector() {
        List<Option> infos = toSideIdItems(new SiteIdDao(activity).getAllSiteIds(), nameView.getSideId());
        showSelectView(infos, 8);
    }

    private void showSideIdEdit(List<Option> nameInfos) {
        showInspectorEditView(nameInfos, 9);
    }

    /**
     * Must run after setContentView of the portrait layout and after initListeners, because both
     * create layouts receive their listeners here.
     */
    private void findLayoutViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.measurement_header_layout);
        footerLayout = (RelativeLayout) findViewById(R.id.measurement_footer_layout);
        contentContainer = (FrameLayout) findViewById(R.id.measurement_content_container);

        createReportLayout = (LinearLayout) findViewById(R.id.create_report_layout);
        createReportLayout.setOnClickListener(createReportListener);

        createMeasurementLayout = (LinearLayout) findViewById(R.id.create_measurement_layout);
        createMeasurementLayout.setOnClickListener(createMeasurementListener);
    }

    /**
     * Adds the web bridge fragment to the Capacitor container view, with CMAPBridge registered so
     * the web side can answer config requests.
     */
    private void initWebFragment() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        webFragment  = WebBridgeFragment.newInstance();
        webFragment.addPlugin(CMAPBridge.class);
        fragmentTransaction.add(com.getcapacitor.android.R.id.container, webFragment);
        fragmentTransaction.commit();
    }

    /**
     * Cancels the failure timeout only when the dialog is actually showing, and keeps the
     * instance, so showLoading will not open it again.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            if (dismissRunnable != null) {
                handler.removeCallbacks(dismissRunnable);
            }
        }
    }

    /**
     * True from a preview request until its PDF result arrives or reportTimeoutRunnable fires.
     */
    private boolean awaitingReport;

    private Runnable reportTimeoutRunnable;


    /**
     * Creates an empty file with a timestamp name in the photos directory, deleting any file of
     * the same name. The file is exposed through the FileProvider authority, and the camera writes
     * the full image into it. Result code 102 is handled in onActivityResult.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String directoryPath = StoragePaths.getPhotosDirectory();
        File dir = new File(directoryPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = DateUtils.format(DateUtils.getFileNamePattern(), System.currentTimeMillis());

        File f = new File(directoryPath, fileName);
        if (f.exists()) {
            f.delete();
        }
        try {
            f.createNewFile();
        } catch (IOException e) {

        }
        photoUri = FileProvider.getUriForFile(MeasurementActivity.this, "com.honeywell.dc.GenericFileProvider", f);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 102);
    }

    /**
     * Runs on the UI thread. The metric source is updated from the activity's device, while the
     * detail view gets the event's device. Tube-mode events set hasTubeMode. A following event
     * without tube data refreshes every view once and unpauses the chart: for events with, with,
     * without, without, only the third refreshes.
     */
    private void handleRuntimeUpdate(SensorDataBinder runtimeEvent) {
        Runnable updateRuntime = new Runnable() {
            @Override
            public void run() {
                MetricSourceFactory.createSource(device).update(device);
                if (detailView != null) {
                    detailView.updateSamplingMeasurement(runtimeEvent.getHandle());
                }

                if (runtimeEvent.getHandle().getDeviceRuntimeData().getTubeModeData() != null) {

                    hasTubeMode = true;
                } else {
                    if (hasTubeMode) {
                        if (detailView != null) {
                            detailView.refreshAllViews();
                        }

                    }
                    if (ChartManager.getInstance().isPaused()) {
                        ChartManager.getInstance().setPaused(false);
                    }
                    hasTubeMode = false;

                }


            }
        };
        runOnUiThread(updateRuntime);
    }

    /**
     * Static holder for the Otto subscriptions; each handler forwards its event unchanged to the
     * matching method of the activity passed in.
     */
    public static class BusEventReceiver {
        private MeasurementActivity activity;

        public BusEventReceiver(MeasurementActivity activity) {
            this.activity = activity;
        }

        @com.squareup.otto.Subscribe
        public void OnDeviceBusyEventReceived(PendingState event) {
            activity.onDeviceBusy(event);
        }

        @com.squareup.otto.Subscribe
        public void onBLEConnectedEventReceived(DeviceHandle event) {
            activity.onBleConnected(event);
        }

        @com.squareup.otto.Subscribe
        public void onBLEDisConnectedEventReceived(ReadyStateHolder event) {
            activity.onBLEDisConnectedEventReceived(event);
        }

        @com.squareup.otto.Subscribe
        public void onBWUltraThresholdGotEventReceived(BwUltraThresholdEvent event) {
            activity.refreshUltraThreshold(event);

        }

        @com.squareup.otto.Subscribe
        public void onDeviceConnected(DeviceHolder event) {
            activity.onDeviceConnected(event);
        }

        @com.squareup.otto.Subscribe
        public void onDeviceReadyEventReceived(ReadyDevice event) {
            activity.onDeviceReady(event);
        }

        @com.squareup.otto.Subscribe
        public void onEstablishStelEvent(StelEstablishedEvent event) {
            activity.onStelEstablished(event);
        }

        @com.squareup.otto.Subscribe
        public void onExitTubeModeEvent(TubeModeExitEvent event) {
            activity.onTubeModeExit(event);
        }

        @com.squareup.otto.Subscribe
        public void onGetLampEvent(DeviceRef event) {
            activity.onLampEvent(event);
        }

        @com.squareup.otto.Subscribe
        public void onGetSensorParameterEvent(SensorParameterEvent event) {
            activity.onSensorParameter(event);
        }

        @com.squareup.otto.Subscribe
        public void onMeasurementReportPDFBuildResultEventReceived(CodeValue event) {
            activity.onPdfBuilt(event);
        }

        @com.squareup.otto.Subscribe
        public void onRaccoonThresholdGotEventReceived(IdleState event) {
            activity.onRaccoonThreshold(event);
        }

        @com.squareup.otto.Subscribe
        public void onRuntimeGetEvent(SensorDataBinder event) {
            activity.onRuntimeGet(event);

        }

        @com.squareup.otto.Subscribe
        public void onSamplingCountDownEvent(RetryCounter event) {
            activity.onSamplingCountDown(event);
        }

        @com.squareup.otto.Subscribe
        public void onTubeReadingEvent(FlagHolder event) {
            activity.onTubeReading(event);
        }
    }

    /**
     * Set on the live path of onCreate by casting the current controller. It stays null when the
     * activity opens straight into history.
     */
    private SensorDevice device;

    /**
     * These widgets exist only in the landscape value layout. The portrait branch of
     * onConfigurationChanged sets the first three back to null, and the methods that use them
     * check for null first.
     */
    private TextView valueText;
    private TextView unitText;
    private TextView summaryText;
    private TextView lampValueText;
    private ImageView statusIcon;


    /**
     * When the special menu item opens while the device is active, the user must confirm leaving.
     * The first time, the dialog is built by createLogoutDialog; later it is shown again if
     * hidden. With no active device, the menu navigation goes ahead at once.
     */
    private void initSideMenu() {
        resideMenu.setOpenSpecialResideMenu(new ResideMenu.SpecialMenuListener() {
            @Override
            public void onOpen() {
                DeviceManager mgr = DeviceManager.getInstance(activity);

                if (mgr.isDeviceActive(mgr.getCurrentDevice())) {
                    if (logoutDialog == null) {
                        logoutDialog = createLogoutDialog();

                    } else {
                        if (!logoutDialog.isShowing()) {
                            logoutDialog.show();
                        }
                    }
                } else {

                    resideMenu.commitPendingItem();

                }
            }
        });
    }



    /**
     * The navigation button acts per mode. Mode 1 opens the side menu. Modes 2 and 5 finish when
     * launched from Measurement and otherwise return to the live screen; in mode 2 this differs
     * from the back key, which uses previousMode. The pen and the action text are added to the
     * toolbar here, and the text stays hidden until updateModeViews shows it.
     */
    private void initNavigation() {
        setToolbarTitle(getString(R.string.measurement), getResources().getColor(R.color.plain_white), R.mipmap.menu_black);
        title.setTextColor(activity.getResources().getColor(R.color.title_text_dark));
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mode) {
                    case 1:
                        menuNavigationClickListener.onClick(v);
                        break;

                    case 2:
                    case 5:
                        if (fromMeasurement) {
                            finish();
                        } else {
                            showDetailView();
                        }
                        break;

                    case 4:
                        if (reportView.isNewReport()) {
                            showHistorySecondPage();
                        } else {
                            showHistoryFirstPage();
                        }
                        break;


                    case 6:
                        backFromInspectorSelect();
                        break;

                    case 7:
                        backFromEditView(6);
                        break;

                    case 8:
                        backFromSideIdSelect();
                        break;

                    case 9:
                        backFromEditView(8);

                        break;
                    case 10:
                        restoreReportView();
                        break;

                }
            }
        });
        Resources res = activity.getResources();
        penIcon = new ImageView(activity);
        penIcon.setImageResource(R.drawable.edit_pen);
        addActionView(penIcon, penButtonListener);

        actionText = new TextView(activity);
        actionText.setTextColor(res.getColor(R.color.accent_blue));
        actionText.setText(R.string.manage);
        int padding = (int) activity.getResources().getDimension(R.dimen.padding_medium);
        actionText.setPadding(padding, padding, padding, padding);
        addActionView(actionText, actionListener);
        actionText.setVisibility(View.GONE);
        setActionContainerVisible(true);
    }



    /**
     * The side-menu hook is installed only once the base class reports the menu is ready.
     */
    @Override
    protected void onMenuReady() {
        super.onMenuReady();
        initSideMenu();
    }

    /**
     * A reconnect of the activity's own device, matched by address, resumes the detail view, but
     * only while the live screen is shown.
     */
    public void onBleConnected(DeviceHandle event) {
        BaseDevice controller = event.getDevice();
        if (device != null && controller.getAddress().equals(device.getAddress())) {
            if (mode == 1) {
                detailView.onResume();
            }
        }
    }

    /**
     * Ends the current measurement, telling the detail view whether it is on screen. The
     * disconnect dialog shows now or, if the activity is not visible, on the next onResume.
     */
    public void onDeviceBusy(PendingState event) {
        if (detailView != null) {
            detailView.finishMeasurement(mode == 1);
        }
        pendingResumeDialog = !isVisible;
        if (isVisible) {
            showDisconnectDialog();
        }
    }

    public void onDeviceConnected(DeviceHolder event) {
        if (!(event.getBaseDevice() instanceof DeviceInfo)
                && !(event.getBaseDevice() instanceof com.honeywell.his.ha.dc.c.d.device.SensorDevice)
                && !(event.getBaseDevice() instanceof RaccoonDevice)) {
            if (!(event.getBaseDevice() instanceof BWSoloDevice)) {
                return;
            }
            // A BWSoloDevice connection counts only for this activity's device and only while
            // isForeground is set. DeviceInfo, the 3GPID SensorDevice and RaccoonDevice always clear the
            // source, and other device types are ignored.
            if (device == null || !device.getAddress().equals(event.getBaseDevice().getAddress()) || !isForeground) {
                return;
            }
        }
        MetricSourceFactory.createSource(device).clear();
    }

    /**
     * Posts one config request 5000 ms after the first ready event; later ready events do nothing
     * until a disconnect clears readyPosted.
     */
    public void onDeviceReady(ReadyDevice event) {
        Log.d(Log.LogLevel.INFO, "init", "Device is ready");
        if (!readyPosted && device != null) {
            readyPosted = true;
            handler.postDelayed(refreshRunnable, 5000);
        }

    }

    public void onStelEstablished(StelEstablishedEvent event) {
        if (detailView != null) {
            detailView.showSpecificModeStarted();
        }

    }

    public void onTubeModeExit(TubeModeExitEvent event) {
        if (detailView != null) {
            detailView.onSpecificModeFinished();
        }

    }

    /**
     * The event's device is cast to the sensor SensorDevice class before the snapshot and sampling
     * views are refreshed; the summary then reloads from the activity's device.
     */
    public void onLampEvent(DeviceRef event) {
        if (event.getDevice() != null && detailView != null) {
            detailView.updateSnapShotAndSampling((com.honeywell.his.ha.dc.c.d.device.SensorDevice) event.getDevice());
            updateSummary();
        }
    }

    /**
     * Saves and snapshots the activity's device, not the event's, and does so only once the detail
     * view exists.
     */
    public void onSensorParameter(SensorParameterEvent event) {
        if (detailView != null) {
            MetricSourceFactory.createSource(device).saveData(device);
            detailView.addSnapShotMeasurement(device);
        }
    }

    /**
     * A pending preview opens whatever path the result carries, without checking its code, and
     * runs on the UI thread because it adds views. Otherwise, code 0 emails the file with a fixed
     * subject and any other code shows the failure toast. The progress dialog is dismissed first
     * in every case.
     */
    public void onPdfBuilt(final CodeValue event) {
        dismissProgress();
        if (awaitingReport) {
            handler.removeCallbacks(reportTimeoutRunnable);
            awaitingReport = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPdfReport(event.getText());
                }
            });
        } else if (event.getCode() == 0) {
            EmailSender.sendFileWithSubject(activity, event.getText(), 2, "Measurement Report");
        } else {
            showToast(activity.getString(R.string.photo_failed));
        }
    }

    private void onRaccoonThreshold(IdleState event) {
    }

    /**
     * Drops events with no device, no runtime data or no first sensor before the type check.
     * Passing events mark the views ready, save a snapshot, apply the runtime update and close the
     * loading dialog, which also cancels its failure timeout.
     */
    public void onRuntimeGet(SensorDataBinder event) {
        if (event.getHandle() == null) {
            return;
        }
        SensorDevice eventDevice = event.getHandle();
        if (event.getHandle() == null
                || eventDevice.getDeviceRuntimeData() == null
                || eventDevice.getSensorMap() == null || eventDevice.getSensorMap().length <= 0
                || eventDevice.getSensorMap()[0] == null) {
            return;
        }
        // DeviceInfo counts only for live, non-cached data. The 3GPID SensorDevice, RaccoonDevice,
        // BWSoloDevice and BwUltraDevice pass whether the data is cached or not. Any other
        // type stops here.
        if (!(!event.isChanged() && eventDevice instanceof DeviceInfo) && !(eventDevice instanceof com.honeywell.his.ha.dc.c.d.device.SensorDevice)
                && !(eventDevice instanceof RaccoonDevice) && !(eventDevice instanceof BWSoloDevice)
                && !(eventDevice instanceof BwUltraDevice)) {
            return;
        }
        showReadyState();
        if (detailView != null) {
            detailView.updateSnapShotWithSave(device);
        }
        handleRuntimeUpdate(event);
        dismissLoading();
    }

    /**
     * The chart stays paused during the sampling countdown; onTubeReading or a runtime event
     * without tube data unpauses it.
     */
    public void onSamplingCountDown(RetryCounter event) {
        ChartManager.getInstance().setPaused(true);

        if (detailView != null) {
            detailView.showSpecificModeLoading();
        }

    }

    /**
     * Unpauses the chart and shows the tube reading outcome carried by the event's flag.
     */
    public void onTubeReading(FlagHolder event) {
        ChartManager.getInstance().setPaused(false);
        if (detailView != null) {
            detailView.showSpecificModeResult(event.isFlag());
        }
    }

    public void showProcessingDialog() {
        showProgress(getString(R.string.processing));
    }

    /**
     * Only RESULT_OK results are handled. Both photo paths read the EXIF angle, decode the file,
     * rotate it and overwrite it before the name screen gets its URI. A ROTATE_90 tag yields a
     * copy turned 90 degrees clockwise. The new file comes from Bitmap.compress, which writes no
     * EXIF orientation, so it is not rotated again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 102: {

                    // The camera result is found by taking the URI's last path segment as the file
                    // name inside the photos directory, the same place where takePhoto created it.
                    String image_name = photoUri.getPath().substring(photoUri.getPath().lastIndexOf("/") + 1);
                    String imagePath = StoragePaths.getPhotosDirectory() + "/" + image_name;
                    int rotateAngle = readExifRotation(imagePath);
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    if (bitmap != null) {
                        Bitmap newBitmap = rotateBitmap(bitmap, rotateAngle);
                        saveBitmap(newBitmap, imagePath);
                        newBitmap.recycle();
                    }
                    nameView.setPhoto(photoUri);

                    break;
                }
                case 103: {
                    // The picked image is first copied into app storage, so the rotation and the
                    // FileProvider URI work on a local file.
                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        String path = copyImageToStorage(imageUri);
                        int angle = readExifRotation(path);
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        if (bitmap != null) {
                            Bitmap newBitmap = rotateBitmap(bitmap, angle);
                            saveBitmap(newBitmap, path);
                            newBitmap.recycle();
                        }
                        Uri newUri = FileProvider.getUriForFile(MeasurementActivity.this, "com.honeywell.dc.GenericFileProvider", new File(path));
                        nameView.setPhoto(newUri);
                    }
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);

            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * readyPosted always clears. The caches and sampling are stopped only when the disconnected
     * address matches the activity's device, the live screen is shown and the manager no longer
     * reports it active. The landscape confirm button is disabled only if the user has not moved
     * the chart value.
     */
    public void onBLEDisConnectedEventReceived(ReadyStateHolder event) {
        readyPosted = false;
        BaseDevice controller = event.getDevice();
        if (device != null && controller.getAddress().equals(device.getAddress()) && mode == 1
                && !DeviceManager.getInstance(activity).isDeviceActive(device)) {
            GasDisplayManager.getInstance().clearAllValues();
            SensorChartHelper.getInstance().clearCaches();
            RaccoonDataProcessor.getInstance().clearAllMaps();
            BwUltraDataManager.getInstance().clearCaches();
            detailView.stopSnapShotAndSampling();
            if (confirmButton != null && !valueChanged && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                confirmButton.setEnabled(false);
            }
            detailView.stopSnapShotAndSampling();
        }
    }

    /**
     * super.finish() runs first, then the metric source is refreshed and released, the chart
     * manager is reset, and the Otto receiver is unregistered, with any exception printed. Views
     * and open dialogs are closed last. The EventBus subscription is removed later, in onDestroy.
     */
    @Override
    public void finish() {
        super.finish();

        isVisible = false;
        if (device != null) {
            MetricSourceFactory.createSource(device).refresh();
            MetricSourceFactory.createSource(device).release();
        }
        ChartManager.getInstance().reset();
        try {
            AppManager.getInstance(MCSApplication.getInstance()).unregister(busListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (nameView != null) {
            nameView.onDestroy();
        }
        if (detailView != null) {
            detailView.onPause();
        }
        if (reportView != null) {
            reportView.dismissAlertDialog();
        }
        if (historyView != null) {
            historyView.dismissReport();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    /**
     * Always creates a new dialog, even if an earlier one is still open.
     */
    public void showProgress(String message) {
        progressDialog = LoadingDialog.showMessage(this, message);
    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. Flip, transpose, transverse, a
     * missing tag and any IOException all give 0.
     */
    private int readExifRotation(String imagePath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }


    /**
     * POSTING mode runs the handler on whichever thread posted the request. Only
     * cmd_measurement_response is acted on, and its data is loaded into the device's metric
     * source.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleEventBus(CMAPBridge.CMAPRequest r) throws JSONException {

        Log.d(Log.LogLevel.ERROR, tag, "handleEventBus:" + r.type + "," + r.data.toString());

        if (r.cmd.equals("cmd_measurement_response")) {
            Log.d(Log.LogLevel.ERROR, tag, "cmd_measurement_response:" + r.data);
            MetricSourceFactory.createSource(device).fromJson(r.data);
        }

    }


    /**
     * Acts only on the live screen. Landscape builds the value layout, moves the line chart out of
     * the snapshot view into chart_container and wires the confirm button and status icon.
     * Portrait drops the landscape references, rebuilds the portrait layout, listeners and
     * toolbar, shows the detail view and puts the chart back.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mode == 1) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                valueChanged = false;
                setContentView(R.layout.activity_measurement_value);
                chartContainer = (LinearLayout) findViewById(R.id.chart_container);
                valueText = (TextView) findViewById(R.id.measurement_detail_value) ;
                unitText = (TextView) findViewById(R.id.measurement_detail_unit) ;

                if (device != null && device.getDeviceRuntimeData() != null) {
                    updateSensorValue();
                }


                // The chart view is detached from whatever parent holds it, because adding a view
                // that still has a parent throws IllegalStateException.
                lineChartView = ((ThreeGPIDSnapShotView) detailView.getSnapShotView()).getLineChartView();
                if (lineChartView.getParent() != null) {
                    ((ViewGroup) lineChartView.getParent()).removeView(lineChartView);
                }
                ((ThreeGPIDSnapShotView) detailView.getSnapShotView()).getLineChartParentView().removeView(lineChartView);
                chartContainer.addView(lineChartView);

                View details = findViewById(R.id.measurement_detail_details);
                details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                });

                ((LineChartView) lineChartView).setValueChangeCallback(new LineChartView.ValueChangeListener() {
                    // Picking a point on the chart stores it as intersectionPoint, enables the
                    // confirm button, relabels it and sets valueChanged, so a later disconnect
                    // leaves the button enabled.
                    @Override
                    public void onValueChanged(SensorReading value, String label) {
                            intersectionPoint = value;
                            confirmButton.setClickable(true);
                            confirmButton.setEnabled(true);
                            valueChanged = true;
                            confirmButton.setText(getResources().getString(R.string.confirm_changes));
                    }
                });

                confirmButton = (TextView) findViewById(R.id.measurement_detail_confirm);
                summaryText = (TextView) findViewById(R.id.item_subtitle_text);
                lampValueText = (TextView) findViewById(R.id.item_footer_text);
                updateSummary();

                // The button starts enabled only after runtime data has arrived and while the
                // device is active.
                boolean canConfirm = viewsReady && DeviceManager.getInstance(activity).isDeviceActive(device);
                confirmButton.setClickable(canConfirm);
                confirmButton.setEnabled(canConfirm);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirming returns to portrait and submits the picked point through the
                        // snapshot view.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        ((ThreeGPIDSnapShotView) detailView.getSnapShotView()).setIntersectionPoint(intersectionPoint);
                        ((ThreeGPIDSnapShotView) detailView.getSnapShotView()).submitMeasurement();

                    }
                });
                statusIcon = (ImageView) findViewById(R.id.measurement_status_icon);
                updateStatusIcon();
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (chartContainer != null) {
                    chartContainer.removeAllViews();
                }
                contentContainer.removeAllViews();
                valueText = null;
                unitText = null;
                confirmButton = null;
                summaryText = null;
                setContentView(R.layout.activity_measurement_detail);
                setupResideMenu();
                initListeners();
                initNavigation();
                findLayoutViews();
                showDetailView();
                // Puts the chart back into its snapshot parent and re-registers the snapshot
                // view's value callback, which the landscape branch replaced with its own.
                if(lineChartView != null) {
                    ((ThreeGPIDSnapShotView) detailView.getSnapShotView()).getLineChartParentView().addView(lineChartView);
                    ((ThreeGPIDSnapShotView) detailView.getSnapShotView()).registerValueCallback();
                }
            }
        }
    }

    /**
     * valueChanged records whether the chart value was moved in landscape; lineChartView is the
     * chart moved between the two layouts.
     */
    private boolean valueChanged;
    private View lineChartView;
    private LinearLayout chartContainer;
    private TextView confirmButton;
    private SensorReading intersectionPoint;
    private String fromSource;

    /**
     * The order matters. The handler is created before anything posts to it, the listeners are
     * created before the toolbar and layouts use them, and the buses are registered before the
     * first screen shows. FromSource "Measurement" opens history only, with no device. Any other
     * launch adds the web bridge, takes the current controller as device, saves its data and opens
     * the live screen with a loading dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent.hasExtra("FromSource")) {
            fromSource = intent.getStringExtra("FromSource");
        }
        fromMeasurement = (fromSource != null) && fromSource.equals("Measurement");
        connectionManager = DeviceManager.getInstance(MCSApplication.getInstance());
        disconnectOnPause = false;
        setContentView(R.layout.activity_measurement_detail);
        handler = new Handler(Looper.getMainLooper());
        setupResideMenu();
        initListeners();
        initNavigation();
        findLayoutViews();
        busListener = new BusEventReceiver(this);
        AppManager.getInstance(MCSApplication.getInstance()).registerQuietly(busListener);
        EventBusUtils.registerIfAbsent(this);
        if ("Measurement".equals(fromSource)) {
            showHistoryFirstPage();
        } else {
            Log.d(Log.LogLevel.INFO, "initH5", "InitH5Listener");
            initWebFragment();
            device = (SensorDevice) DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentController();
            MetricSource metricSource = MetricSourceFactory.createSource(device);
            metricSource.saveData(device);
            // A DeviceInfo, or a connected 3GPID SensorDevice, starts with a cleared metric source. A
            // connected RaccoonDevice instead requests config after 15000 ms. For other devices,
            // config is requested from onDeviceReady or onResume.
            if (device instanceof DeviceInfo || (device instanceof com.honeywell.his.ha.dc.c.d.device.SensorDevice && DeviceManager.getInstance(activity).isAddressConnected(device.getAddress()))) {
                metricSource.clear();
            } else if (device instanceof RaccoonDevice && DeviceManager.getInstance(activity).isAddressConnected(device.getAddress())) {
                handler.postDelayed(refreshRunnable, 15000);
            }
            if (device instanceof BWSoloDevice) {
                DeviceManager.getInstance(activity).isAddressConnected(device.getAddress());
            }

            showDetailView();

            if (device != null) {
                showLoading(activity.getString(R.string.loading));
            }
        }
    }

    /**
     * Cancels the loading timeout, closes the loading dialog and every cached dialog, and removes
     * the EventBus subscription.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(dismissRunnable);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        dismissAllDialogs();
        EventBusUtils.unregister(this);
        isForeground = false;
    }

    /**
     * The back key acts per mode and is always consumed, even in a mode without a case; other keys
     * return false without reaching super. In mode 2, back goes to history when the previous mode
     * was 5 and to the live screen otherwise.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (mode) {
                case 2:
                    if (nameView != null) {
                        nameView.onPause();
                    }
                    if (previousMode == 5) {
                        showHistoryFirstPage();
                    } else {
                        showDetailView();
                    }

                    break;
                case 4:
                    if (reportView.isNewReport()) {
                        showHistorySecondPage();
                    } else {
                        showHistoryFirstPage();
                    }
                    break;

                case 6:
                    backFromInspectorSelect();
                    break;

                case 7:
                    backFromEditView(6);
                    break;

                case 8:
                    backFromSideIdSelect();
                    break;

                case 9:
                    backFromEditView(8);

                    break;
                case 10:
                    restoreReportView();
                    break;

                case 5:
                    if (fromMeasurement) {
                        finish();
                    } else {
                        showDetailView();
                    }
                    break;
                case 1:
                    handleBackPress();
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Time of the last back press on the live screen; it starts at 0, so the first press always
     * shows the toast.
     */
    long lastBackPress = 0;

    /**
     * Two presses within 2000 ms end the app. A press at t=0 shows the toast and a press at t=1500
     * kills all processes. A press at t=2500 would instead show the toast again and restart the
     * window.
     */
    public void handleBackPress() {
        if (System.currentTimeMillis() - lastBackPress > 2000) {
            lastBackPress = System.currentTimeMillis();
            Toast.makeText(this, "Press the back key again in 2 seconds to exit", Toast.LENGTH_SHORT).show();
        } else {
            SystemUtil.killAllProcesses();
        }

    }

    /**
     * Pauses the name view, redraws the detail charts and clears isForeground, which
     * onDeviceConnected checks for BW Solo devices.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (nameView != null) {
            nameView.onPause();
        }
        if (detailView != null) {
            detailView.redrawAllCharts();
        }
        isForeground = false;
    }

    private boolean fromMeasurement;
    private DeviceManager connectionManager;
    /**
     * Fetches the manager again, marks the activity visible and replays any disconnect dialog or
     * save dialog deferred while it was hidden. On the live path, each resume with a ready BW Solo
     * controller posts another config request in 5000 ms.
     */
    @Override
    protected void onResume() {
        super.onResume();

        connectionManager = DeviceManager.getInstance(MCSApplication.getInstance());
        isVisible = true;
        if (nameView != null) {
            nameView.onResume();
        }
        if (detailView != null) {
            detailView.resumePendingDialogs();
        }
        if (pendingResumeDialog) {
            pendingResumeDialog = false;
            showDisconnectDialog();
        }

        if (pendingPhotoSave) {
            pendingPhotoSave = false;
            showSaveRecordDialog();
        }

        if (!fromMeasurement) {
            if (connectionManager.getCurrentDevice() != null) {
                BaseDevice device = connectionManager.getController(connectionManager.getCurrentDevice()).getDevice();
                if (device.isReady() && DeviceType.isBWSolo(device.getModelName())) {
                    handler.postDelayed(refreshRunnable, 5000);
                }
            }
        }
    }

    /**
     * Passes the outgoing bundle to the name view's restoreState so it can write its fields there.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (nameView != null) {
            nameView.restoreState(outState);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }

    /**
     * Dismisses and drops every cached dialog, so the next use builds a new one. The loading
     * dialog is handled separately in onDestroy.
     */
    public void dismissAllDialogs() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        if (logoutDialog != null) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Closes only the latest progress dialog and keeps the reference.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reports the visibility flag, which is true between onResume and onStop.
     */
    public boolean isActive() {
        return isVisible;
    }
}
