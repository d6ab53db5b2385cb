/*
 * Runs the calibration and bump-test screen for the device currently selected in DeviceManager.
 * onCreate finds or creates the CalBumpSession for that device, binds the layout and listeners,
 * then asks the session to download. The type, sensor, bottle and gas panels are built only after
 * that download succeeds, and each panel writes the user's choices straight into the session's
 * command manager through the listeners created here. Pressing the start button runs
 * startCalBumpSet. Both operations share one loading dialog and a 60-second timeout message on
 * timeoutHandler, and session callbacks are moved onto the UI thread before they touch views.
 */
package com.honeywell.his.ha.dc.app.cal_bump.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.getcapacitor.android.R;
import com.honeywell.his.ha.dc.app.cal_bump.view.BottleToCalView;
import com.honeywell.his.ha.dc.app.cal_bump.view.CalBumpTypeView;
import com.honeywell.his.ha.dc.app.cal_bump.view.GasToCalView;
import com.honeywell.his.ha.dc.app.cal_bump.view.SensorToCalView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.DimensionCache;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.calibration.bump.CalBumpSession;
import com.honeywell.his.ha.dc.calibration.gas.CalBumpGas;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;
import com.honeywell.his.ha.dc.framework.view.ToastHelper;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;

import java.util.List;

public class CalBumpActivity extends NavigationBarActivity {
    private BaseDevice device;
    private DeviceManager deviceManager;
    private CalBumpSession calibrator;

    private LinearLayout typeContainer;
    private LinearLayout bottleContainer;
    private Button startButton;

    private CalBumpTypeView.TypeListener typeListener;
    private BottleToCalView.BottleListener bottleListener;
    private GasToCalView.GasListener gasListener;

    private LoadingDialog progressDialog;

    /**
     * The only what code timeoutHandler acts on; it is posted when a loading dialog is first
     * created and removed when that dialog is dismissed.
     */
    private static final int MSG_PROCESS_TIMEOUT = 1;

    View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.log(Log.LogLevel.ERROR, "mtag", "onClick: \u5f00\u59cbcalibration");
            startBumpTest();
        }
    };

    /**
     * Created as a field during activity construction, so it runs on the main thread. When the
     * timeout fires it shows a toast and closes the dialog; any other what value is ignored but
     * still reported as handled by returning true.
     */
    private Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_PROCESS_TIMEOUT) {
                Toast.makeText(activity, "Timeout!", Toast.LENGTH_SHORT).show();
                dismissProgress();
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calbump);

        DimensionCache.refreshLayoutWidth();

        // initController must run first, because it sets device and calibrator, which the later
        // steps and every listener read.
        initController();
        setTitleWithNavigation(getString(R.string.cali_and_bump),
                getResources().getColor(com.google.android.libraries.maps.R.color.dark_blue));
        setupResideMenu();
        bindViews();
        // The listeners must exist before populateViews runs, because the panels receive them in
        // their constructors; populateViews is reached only from the download callback, so this
        // order holds.
        initListeners();
        if (device != null) {
            startCalibration();
        }
    }

    /**
     * Rebuilds both containers from scratch, and removeAllViews first keeps a repeated successful
     * download from stacking duplicate panels. SensorToCalView reads the session's sensor configs
     * in its constructor, so it is built only after the download has reported success.
     */
    private void populateViews() {
        typeContainer.removeAllViews();
        CalBumpTypeView typeView = new CalBumpTypeView(this, typeListener);
        typeContainer.addView(typeView);
        SensorToCalView sensorToCalView = new SensorToCalView(this, calibrator);
        typeContainer.addView(sensorToCalView);

        bottleContainer.removeAllViews();
        BottleToCalView bottleToCalView = new BottleToCalView(this, bottleListener);
        bottleContainer.addView(bottleToCalView);
        GasToCalView gasToCalView = new GasToCalView(this, gasListener);
        bottleContainer.addView(gasToCalView);
    }

    /**
     * Creates the dialog and arms the 60 000 ms timeout only when no dialog exists. If one is
     * still open, its title and message are replaced and it is shown again without re-arming the
     * timeout, so the original deadline still applies.
     */
    private void showProgress(String title, String message) {
        if (progressDialog == null) {
            progressDialog = LoadingDialog.showTitled(this, title, message);
            timeoutHandler.sendEmptyMessageDelayed(MSG_PROCESS_TIMEOUT, 60 * 1000);
        } else {
            progressDialog.setTitle(title);
            progressDialog.setMessageText(message);
            progressDialog.show();
        }
    }

    /**
     * Download callbacks may arrive off the main thread, so every view change is posted with
     * runOnUiThread. On error the message is shown only when it is non-empty, but the dialog is
     * closed either way.
     */
    private void startCalibration() {
        if (null != calibrator) {
            showProgress(activity.getString(R.string.cal_title),activity.getString(R.string.cal_loading));
            calibrator.startDownload(new CalBumpSession.CalBumpListener() {
                @Override
                public void onSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            populateViews();
                            dismissProgress();
                            ToastHelper.show(activity, getString(R.string.cali_success_toast));
                        }
                    });
                }

                @Override
                public void onError(final String errorMsg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!StringUtil.isEmpty(errorMsg)) {
                                showError(errorMsg);
                            }
                            dismissProgress();
                        }
                    });
                }
            });
        } else {
            // Reports a missing device; calling dismissProgress first does no harm because it
            // checks for an open dialog.
            dismissProgress();
            showError(getString(R.string.cali_nodev));
        }
    }

    /**
     * Starts the session's cal/bump run with whatever the panels have written into its command
     * manager. When calibrator is null the click is ignored silently.
     */
    private void startBumpTest() {
        if (null != calibrator) {
            showProgress(getString(R.string.bump), getString(R.string.bump_process));

            calibrator.startCalBumpSet(new CalBumpSession.CalBumpListener() {
                @Override
                public void onSuccess() {
                    dismissProgress();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showSingleButtonDialog(activity,
                                    getString(R.string.label_warning),
                                    getString(R.string.bump_success),
                                    getString(R.string.ok),
                                    null);
                        }
                    });
                }

                @Override
                public void onError(final String errorMsg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            if (!StringUtil.isEmpty(errorMsg)) {
                                showError(errorMsg);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Does nothing if no dialog is showing or the activity is finishing. Otherwise it cancels the
     * pending timeout and clears progressDialog, so the next showProgress builds a fresh dialog
     * and arms a new timeout.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!activity.isFinishing()) {
                timeoutHandler.removeMessages(MSG_PROCESS_TIMEOUT);
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Uses the session that activateSessionController returns for the device. When it returns
     * null, a new CalBumpSession is created and cached in the DeviceManager under that device, so
     * calibrator is non-null whenever device is.
     */
    private void initController() {
        deviceManager = DeviceManager.getInstance(getApplicationContext());
        device = deviceManager.getCurrentDevice();
        if (device != null) {
            calibrator = deviceManager.activateSessionController(device);
            if (calibrator == null) {
                calibrator = new CalBumpSession(this, device);
                deviceManager.cacheSessionController(device, calibrator);
            }
        }
    }

    /**
     * Each listener writes one panel's input into the session's command manager: the selected type
     * becomes the header, the bottle number goes to setDeviceName, the expiry date to setCalCode
     * and the whole gas list to setGases. They use calibrator without a null check, which holds
     * because the panels exist only after a session was found.
     */
    private void initListeners() {
        typeListener = new CalBumpTypeView.TypeListener() {
            @Override
            public void onTypeSelected(byte type) {
                calibrator.getCommandManager().setHeader(type);
            }
        };
        bottleListener = new BottleToCalView.BottleListener() {
            @Override
            public void setBottleNumber(String bottleNumber) {
                calibrator.getCommandManager().setDeviceName(bottleNumber);
            }

            @Override
            public void setExpDate(String expDate) {
                calibrator.getCommandManager().setCalCode(expDate);
            }
        };
        gasListener = new GasToCalView.GasListener() {
            @Override
            public void onGasListChanged(List<CalBumpGas> gasList) {
                calibrator.getCommandManager().setGases(gasList);
            }
        };
    }

    /**
     * Only the start button gets a listener here; the containers stay empty until populateViews
     * fills them.
     */
    private void bindViews() {
        typeContainer = findViewById(R.id.type_container);
        bottleContainer = findViewById(R.id.bottle_container);
        startButton = findViewById(R.id.start_btn);
        startButton.setOnClickListener(startClickListener);
    }
}
