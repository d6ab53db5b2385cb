/*
 * A tabbed measurement screen for one sensor device. A TabLayout header switches a content
 * FrameLayout among three pages: a snapshot page, a continuous-sampling page and, when the device
 * supports it and its tube is enabled, a specific-mode page. Each page is built on first use
 * through ViewFactory and then kept for reuse. Results from any page pass through
 * notifyMeasurementChanged, which feeds the metric source, stamps device and account fields onto
 * the MeasureTable and hands it to the MeasurementDetailListener. Device events arrive through
 * public methods that post work with runOnUiThread, and the tabCanClick flag locks tab switching
 * while a measurement runs.
 */
package com.honeywell.his.ha.dc.app.measurement.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.measurement.view.chart.ChartManager;
import com.honeywell.his.ha.dc.app.measurement.view.factory.ViewFactory;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.continuous_sampling.BaseContinuousSamplingView;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.continuous_sampling.ThreeGPIDContinuousSamplingView;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.BaseSnapShotView;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.specific_mode.BaseSpecificModeView;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;
import com.honeywell.his.ha.dc.ble.command.SensorDevice;
import com.honeywell.his.ha.dc.c.l.metric.MetricSource;
import com.honeywell.his.ha.dc.c.l.metric.MetricSourceFactory;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.database.MeasurementReportDao;
import com.honeywell.his.ha.dc.e.alert.AlertTimer;

public class MeasurementDetailView extends FrameLayout {

    /**
     * Titles are indexed by tab position: 0 is snapshot, 1 is continuous sampling and 2 is
     * specific mode. createTabView reads this array directly, so an index above 2 throws.
     */
    private static final Integer[] tabTitleResIds = new Integer[]{R.string.snap_shot, R.string
            .continuous_sampling, R.string.specific_mode};

    // Tab callbacks listeners
    private BaseSnapShotView.SnapShotCallback snapShotListener;
    private BaseSpecificModeView.ResultCallback specificModeListener;
    private BaseContinuousSamplingView.SamplingListener samplingListener;
    // Tab layout widget
    private FrameLayout contentContainer;
    private TabLayout tabLayout;
    // Tab page views
    private BaseContinuousSamplingView samplingView;
    private BaseSnapShotView snapShotView;
    private BaseSpecificModeView specificModeView;
    private MeasurementDetailListener listener;
    private TabLayout.OnTabSelectedListener tabListener;
    private MetricSource metricSource;
    /**
     * The touch listeners set in disableTabTouch read this flag. While it is false they consume
     * every touch on a tab item, so the user cannot change the selected tab by touch.
     */
    private boolean tabCanClick = true;
    private Context context;
    private SensorDevice deviceModel;

    /**
     * The order matters here. The listeners must exist before initTabs registers tabListener, and
     * the layout must be inflated before the tab strip and container lookups. The final
     * updateCurrentPage shows the snapshot page because tab 0 is added as the selected tab.
     */
    public MeasurementDetailView(Context context, MeasurementDetailListener listener, SensorDevice
            deviceModel) {
        super(context);
        this.listener = listener;
        this.context = context;
        this.deviceModel = deviceModel;
        this.metricSource = MetricSourceFactory.createSource(deviceModel);
        this.metricSource.setEnabled(true);
        initListeners();
        inflate(context, R.layout.view_tabs, this);
        this.tabLayout = (TabLayout) findViewById(R.id.header_tab_layout);
        this.contentContainer = (FrameLayout) findViewById(R.id.activity_main_content);
        initTabs();
        updateCurrentPage();
    }

    /**
     * Tabs 0 and 1 are always added, and tab 2 only when isSpecificModeSupported is true. Both
     * branches end in disableTabTouch, so every tab present gets the touch lock. The selection
     * listener is attached last, so selecting tab 0 while adding it does not trigger
     * updateCurrentPage from here.
     */
    private void initTabs() {
        TabLayout.Tab snapShotTab = tabLayout.newTab();
        tabLayout.addTab(snapShotTab, true);
        TabLayout.Tab samplingTab = tabLayout.newTab();
        tabLayout.addTab(samplingTab);
        tabLayout.getTabAt(0).setCustomView(createTabView(0));
        tabLayout.getTabAt(1).setCustomView(createTabView(1));
        if (isSpecificModeSupported()) {
            addSpecificModeTab();
        } else {
            disableTabTouch();
        }
        tabLayout.setOnTabSelectedListener(tabListener);
    }

    /**
     * This puts the specific-mode page into the container. It then resumes sampling and refreshes
     * the snapshot on whichever of those pages already exist. It is used whenever tab 2 becomes
     * current.
     */
    public void refreshAllViews() {
        showSpecificModeView();
        if (samplingView != null) {
            samplingView.resumeSampling();
        }
        if (snapShotView != null) {
            snapShotView.refresh();
        }
    }

    private void initListeners() {
        snapShotListener = new BaseSnapShotView.SnapShotCallback() {
            @Override
            public void onSnapShot(MeasureTable model) {
                notifyMeasurementChanged(model);
            }
        };
        samplingListener = new BaseContinuousSamplingView.SamplingListener() {
            @Override
            public void onToggled() {
                if (listener != null) {
                    listener.onSamplingPaused();
                }
                // When sampling is toggled, the host is told that sampling paused and the tabs are
                // locked. Tab 1 alone keeps the dark text color, which marks the sampling tab as
                // the active one.
                setTabCanClick(false);
                setTabTextColor(0, R.color.alpha_dark_black_1);
                setTabTextColor(1, R.color.alpha_dark_black_7);
                setTabTextColor(2, R.color.alpha_dark_black_1);
            }

            @Override
            public void onFinished(MeasureTable model) {
                notifyMeasurementChanged(model);
            }
        };
        specificModeListener = new BaseSpecificModeView.ResultCallback() {
            @Override
            public void onResult(MeasureTable model) {
                notifyMeasurementChanged(model);
            }
        };
        // Only selection matters here. Each new selection rebuilds the content through
        // updateCurrentPage.
        tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateCurrentPage();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        };
    }

    // Tabs swallow touches while tab switching is locked
    private void disableTabTouch() {
        // The TabLayout's first child is cast to the LinearLayout strip that holds one view per
        // tab. Each tab view gets a listener that returns !tabCanClick, so a touch is consumed
        // only while the tabs are locked. This method runs again after tab 2 is added, and the
        // earlier tabs then get a fresh listener.
        LinearLayout tabsParent = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < tabsParent.getChildCount(); i++) {
            tabsParent.getChildAt(i);
            tabsParent.getChildAt(i).setOnTouchListener(
                    new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return !tabCanClick;
                        }
                    });
        }
    }

    /**
     * An index past the tab count is ignored, so callers can color tab 2 even when only two tabs
     * exist. The tab must carry the custom view built by createTabView, since the text view is
     * looked up inside it.
     */
    private void setTabTextColor(int tabIndex, int colorRes) {
        if (tabIndex < tabLayout.getTabCount()) {
            TextView textView = (TextView) tabLayout.getTabAt(tabIndex)
                    .getCustomView().findViewById(R.id.tab_item_textview);
            textView.setTextColor(context.getResources().getColor(colorRes));
        }
    }

    // Switch the content view to match the selected tab
    private void updateCurrentPage() {
        // For position 0 the snapshot page is shown and an existing sampling view resumes. For
        // position 1 the sampling page is shown and an existing snapshot view refreshes. Position
        // 2 delegates to refreshAllViews, and no case matches position -1 (nothing selected).
        switch (tabLayout.getSelectedTabPosition()) {
            case 0:
                showSnapShotView();
                if (samplingView != null) {
                    samplingView.resumeSampling();
                }
                break;
            case 1:
                showSamplingView();
                if (snapShotView != null) {
                    snapShotView.refresh();
                }
                break;
            case 2:
                refreshAllViews();
                break;
        }
    }

    private void showSamplingView() {
        // The early return skips the swap when this page already fills the container, so repeated
        // calls don't detach and reattach it. Otherwise the cached view is created once and
        // becomes the container's only child.
        if (this.contentContainer.getChildCount() > 0 && this.contentContainer.getChildAt(0)
                instanceof ThreeGPIDContinuousSamplingView) {
            return;
        }
        if (this.samplingView == null) {
            this.samplingView = ViewFactory.createContinuousSamplingView(context, samplingListener
                    , deviceModel);
        }
        this.contentContainer.removeAllViews();
        this.contentContainer.addView(samplingView);
    }

    private void showSnapShotView() {
        if (this.contentContainer.getChildCount() > 0 && this.contentContainer.getChildAt(0)
                instanceof BaseSnapShotView) {
            return;
        }
        if (this.snapShotView == null) {
            this.snapShotView = ViewFactory.createSnapShotView(context, snapShotListener,
                    deviceModel);
        }
        this.contentContainer.removeAllViews();
        this.contentContainer.addView(snapShotView);
    }

    private void showSpecificModeView() {
        if (this.contentContainer.getChildCount() > 0 && this.contentContainer.getChildAt(0)
                instanceof BaseSpecificModeView) {
            return;
        }
        if (this.specificModeView == null) {
            this.specificModeView = ViewFactory.createSpecificModeView(context,
                    specificModeListener, deviceModel);
        }
        this.contentContainer.removeAllViews();
        this.contentContainer.addView(specificModeView);
        // The page's selection is cleared each time it is swapped into the container.
        specificModeView.clearSelection();
    }

    private void startAlertTimer() {
        AlertTimer.getInstance(context).startAlert();
    }

    private void stopAlertTimer() {
        AlertTimer.getInstance(context).stop();
    }

    /**
     * This changes and returns the same object. With a null deviceModel the object comes back
     * unchanged. The marked and created flags are reset to false, and the user name and host
     * address come from application-wide singletons.
     */
    private MeasureTable fillMeasurementInfo(MeasureTable measurement) {
        if (deviceModel != null) {
            measurement.setDeviceName(deviceModel.getModelName());
            measurement.setMarked(false);
            measurement.setCreated(false);
            measurement.setUserAccount(AppManager.getInstance(MCSApplication.getInstance()).getAuthManager().getUserName());
            measurement.setHostIp(CommunicationPreferences.getInstance(MCSApplication.getInstance
                    ()).getHostAddress());
            measurement.setDeviceAddress(deviceModel.getAddress());
        }
        return measurement;
    }

    /**
     * The tab view is inflated without a parent because the TabLayout attaches it through
     * setCustomView. tabIndex must be between 0 and 2.
     */
    public View createTabView(int tabIndex) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.tab_item, null);
        TextView textView = (TextView) tabView.findViewById(R.id.tab_item_textview);
        textView.setText(context.getResources().getString(tabTitleResIds[tabIndex]));
        return tabView;
    }

    private void addSpecificModeTab() {
        TabLayout.Tab specificModeTab = tabLayout.newTab();
        tabLayout.addTab(specificModeTab);
        tabLayout.getTabAt(2).setCustomView(createTabView(2));
        disableTabTouch();
    }


    /**
     * This does nothing unless sampling is running. Its caller checks that samplingView is not
     * null before calling.
     */
    private void saveSamplingResult() {
        if (samplingView.isRunning()) {
            final MeasureTable measure = samplingView.getCurrentMeasureTableDbModel();
            // The metric source receives type and data before device and account fields are filled in.
            this.metricSource.startMeasure(measure.getType(), measure.getData(), deviceModel);
            fillMeasurementInfo(measure);
            // The index query and the insert run on a new thread, keeping database work off the UI
            // thread. The next index is the highest stored index for this measurement type plus
            // one; for example, a stored maximum of 4 gives the name number 5 and a
            // defaultNameIndex of 5. resetSampling and setNeedShowDialog below run at once,
            // without waiting for the insert.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // query number everytime before update measurement table
                    int maxDefaultNameIndex = new MeasurementReportDao(MCSApplication
                            .getInstance()).queryMaxMeasurementIndex("type=? ", new String[]{String
                            .valueOf(measure.getType())});
                    measure.setName(context.getString(R.string.default_name_with_number,
                            String.valueOf(maxDefaultNameIndex + 1)));
                    long time = System.currentTimeMillis();
                    measure.setTime(time);
                    measure.setUpdateTime(time);
                    measure.setDefaultNameIndex(maxDefaultNameIndex + 1);
                    new MeasurementReportDao(MCSApplication.getInstance()).insertMeasurement
                            (measure);
                }
            }).start();
            samplingView.resetSampling();
            if (specificModeView != null) {
                specificModeView.setNeedShowDialog(true);
            }
        }
    }

    /**
     * This is true only when there is a device, the device reports specific-mode support and
     * DeviceManager reports its tube as enabled.
     */
    private boolean isSpecificModeSupported() {
        if (deviceModel != null && deviceModel.ifSupportSpecificMode() && DeviceManager
                .getInstance(context).isTubeEnabled(deviceModel)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any running sampling result is saved first. The tabs are then locked with only tab 2 kept
     * dark, since this runs when a specific-mode run takes over.
     */
    private void onSamplingFinished() {
        if (samplingView != null) {
            saveSamplingResult();
        }
        setTabCanClick(false);
        setTabTextColor(0, R.color.alpha_dark_black_1);
        setTabTextColor(1, R.color.alpha_dark_black_1);
        setTabTextColor(2, R.color.alpha_dark_black_7);
    }

    /**
     * Sampling is paused only when the sampling tab is the current one.
     */
    public void onSamplingTabPause() {
        if (tabLayout.getSelectedTabPosition() == 1) {
            if (samplingView != null) {
                samplingView.pauseSampling();
            }
        }
    }

    public void onPause() {
        if (snapShotView != null) {
            snapShotView.startMeasure();
        }
        if (samplingView != null) {
            samplingView.onDestroy();
        }
    }

    /**
     * The alert timer is stopped, and then only the page behind the selected tab is acted on.
     */
    public void onResume() {
        stopAlertTimer();
        switch (tabLayout.getSelectedTabPosition()) {
            case 0:
                if (snapShotView != null) {
                    snapShotView.stopMeasure();
                }
                break;
            case 1:
                if (samplingView != null) {
                    samplingView.onResume();
                }
                break;
            case 2:
                if (specificModeView != null) {
                    specificModeView.dismissDialog();
                }
                break;
        }
    }

    /**
     * The alert timer is started, open dialogs on the existing pages are dismissed and the tabs
     * are unlocked, which also resets all tab colors.
     */
    public void onStart() {
        startAlertTimer();
        if (snapShotView != null) {
            snapShotView.dismissDialog();
        }
        if (samplingView != null) {
            samplingView.onPause();
        }
        if (specificModeView != null) {
            specificModeView.dismissDialog();
        }
        setTabCanClick(true);
    }

    public void redrawAllCharts() {
        ChartManager.getInstance().redrawAll();
    }

    public void resumePendingDialogs() {
        if (snapShotView != null) {
            snapShotView.resumeDialog();
        }
        if (samplingView != null) {
            samplingView.onResume();
        }
        if (specificModeView != null) {
            snapShotView.resumeDialog();
        }
    }

    /**
     * The sampling is reset before its collected data is cleared.
     */
    public void restartSampling() {
        if (samplingView != null) {
            samplingView.resetSampling();
            samplingView.clearData();
        }
    }

    public void refreshSnapShot() {
        if (snapShotView != null) {
            snapShotView.reset();
        }
    }

    /**
     * This is the shared sink for snapshot, sampling-finished and specific-mode callbacks. The
     * metric source receives the type and data first. Device and account fields are then stamped
     * onto the same object before the listener sees it.
     */
    public void notifyMeasurementChanged(MeasureTable measure) {
        metricSource.startMeasure(measure.getType(), measure.getData(), deviceModel);
        fillMeasurementInfo(measure);
        if (listener != null) {
            listener.onMeasurementSelected(measure);
        }
    }

    public BaseSnapShotView getSnapShotView() {
        return snapShotView;
    }

    /**
     * Device data may arrive off the UI thread. The cast requires the context given to the
     * constructor to be an Activity.
     */
    public void updateSamplingMeasurement(final SensorDevice device) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (samplingView != null) {
                    samplingView.onDataReceived(device);
                }
            }
        });
    }

    public void showSpecificModeStarted() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tab 2 must already have been added. refreshAllViews swaps in the specific-mode
                // page before select fires updateCurrentPage, and that call then returns early on
                // the swap. After the page update, any running sampling is saved, the tabs are
                // locked and both other pages stop. The result and loading methods below follow
                // the same sequence.
                if (!tabLayout.getTabAt(2).isSelected()) {
                    refreshAllViews();
                    tabLayout.getTabAt(2).select();
                }
                if (specificModeView != null) {
                    specificModeView.release();
                }
                onSamplingFinished();
                stopSnapShotAndSampling();
            }
        });
    }

    public void showSpecificModeResult(final boolean success) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!tabLayout.getTabAt(2).isSelected()) {
                    refreshAllViews();
                    tabLayout.getTabAt(2).select();
                }
                if (specificModeView != null) {
                    specificModeView.startCapture(success);
                }
                onSamplingFinished();
                stopSnapShotAndSampling();
            }
        });
    }

    public void stopSnapShotAndSampling() {
        if (snapShotView != null) {
            snapShotView.stopMeasure();
        }
        if (samplingView != null) {
            samplingView.stopSampling();
        }
    }

    /**
     * The specific-mode page stops measuring, and unlocking the tabs also resets every tab color.
     */
    public void onSpecificModeFinished() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (specificModeView != null) {
                    specificModeView.stopMeasure();
                }
                setTabCanClick(true);
            }
        });
    }

    /**
     * The same device reading is pushed to both the snapshot page and the sampling page, wherever
     * they exist.
     */
    public void updateSnapShotAndSampling(final SensorDevice device) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (snapShotView != null) {
                    snapShotView.showResult(device);
                }
                if (samplingView != null) {
                    samplingView.onItemUpdated(device);
                }
            }
        });
    }

    public void updateSnapShotWithSave(final SensorDevice device) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (snapShotView != null) {
                    snapShotView.updateResult(device, true);
                }
                if (samplingView != null) {
                    samplingView.enableControls();
                }
            }
        });
    }

    /**
     * Unlocking gives every tab the same color. Locking leaves the colors alone, and the lock
     * callers set their own highlight after calling this.
     */
    public void setTabCanClick(boolean tabCanClick) {
        this.tabCanClick = tabCanClick;
        if (tabCanClick) {
            setTabTextColor(0, R.color.alpha_dark_black_7);
            setTabTextColor(1, R.color.alpha_dark_black_7);
            setTabTextColor(2, R.color.alpha_dark_black_7);
        }
    }

    public void showSpecificModeLoading() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!tabLayout.getTabAt(2).isSelected()) {
                    refreshAllViews();
                    tabLayout.getTabAt(2).select();
                }
                if (specificModeView != null) {
                    specificModeView.addMeasureItem();
                }

                onSamplingFinished();
                stopSnapShotAndSampling();
            }
        });
    }

    /**
     * If shouldSave is true and sampling is running, the sampling view saves and finishes.
     * Sampling is then started again whenever the sampling view exists, while the snapshot page is
     * hidden, the tabs are unlocked and all charts are reset through ChartManager.
     */
    public void finishMeasurement(boolean shouldSave) {
        if (samplingView != null) {
            if (shouldSave) {
                if (samplingView.isRunning()) {
                    samplingView.saveAndFinish();
                }
            }
            samplingView.startSampling();
        }
        if (snapShotView != null) {
            snapShotView.onHide();
        }
        setTabCanClick(true);
        ChartManager.getInstance().reset();
    }

    public void addSnapShotMeasurement(final SensorDevice model) {
        // The device may not have qualified for tab 2 at construction time, so support is checked
        // again here. The tab is added when the strip holds fewer than three tab views. This part
        // runs on the calling thread, before the page updates are posted to the UI thread.
        if (((ViewGroup) tabLayout.getChildAt(0)).getChildCount() < 3 && isSpecificModeSupported
                ()) {
            addSpecificModeTab();
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (snapShotView != null) {
                    snapShotView.initView();
                }
                if (samplingView != null) {
                    samplingView.onItemUpdated(model);
                }
            }
        });
    }

    /**
     * The host receives two callbacks: onSamplingPaused from the sampling toggle, and
     * onMeasurementSelected with the filled MeasureTable from notifyMeasurementChanged.
     */
    public interface MeasurementDetailListener {
        void onSamplingPaused();

        void onMeasurementSelected(MeasureTable measure);
    }

}
