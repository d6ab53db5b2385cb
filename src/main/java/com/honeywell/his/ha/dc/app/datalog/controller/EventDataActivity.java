/*
 * Shows one logged event of a device whose name and event key arrive as intent extras. There is a
 * summary tab, a datalog tab and, if the device supports charts, a chart tab. Each fragment is
 * created the first time its tab is chosen and from then on is only hidden or shown. If the event
 * has a log body, an AsyncTask loads it off the main thread while the tabs stay unclickable.
 * Main-thread handler messages show a loading dialog after 500 ms and then hide it and enable the
 * tabs. Public getters expose the device, the header and the loaded body.
 */
package com.honeywell.his.ha.dc.app.datalog.controller;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.libraries.maps.R;
import com.google.android.material.tabs.TabLayout;
import com.honeywell.his.ha.dc.util.ClickGuard;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.TaskExecutor;
import com.honeywell.his.ha.dc.core.device.DeviceFactory;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.c.datalog.LogData;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.files.device.DeviceAccess;
import com.honeywell.his.ha.dc.files.device.DeviceAccessFactory;
import com.honeywell.his.ha.dc.app.alarm.chart.ChartFragment;
import com.honeywell.his.ha.dc.app.alarm.chart.EventDataListFragment;
import com.honeywell.his.ha.dc.app.alarm.chart.EventHeaderFragment;
import com.honeywell.his.ha.dc.framework.app.BaseActivity;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;

public class EventDataActivity extends BaseActivity {
    // 0 - loading
    // 1 - finish
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showLoading();
                    break;
                case 1:
                    hideLoading();
                    // The tabs were made unclickable in setupTabs and become usable only once the
                    // background load has finished.
                    setTabsClickable(true);
                    break;
                default:
                    break;
            }
        }
    };
    private TabLayout tabLayout;
    private EventHeaderFragment listFragment;
    private EventDataListFragment tableFragment;
    private ChartFragment chartFragment;
    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    private BaseDevice deviceInfo;
    private LoadingDialog loadingDialog;
    private DeviceAccess deviceAccess;
    private String eventName;
    private LogData eventSummary;
    private LogHeader eventRecord;
    /**
     * Allows one chart screenshot per click until the next onResume resets it.
     */
    private boolean emailEnabled = true;
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Tab positions follow the order of addTab in setupTabs: 0 is the summary, 1 the
            // datalog, 2 the chart, which exists only when the device supports charts.
            if (tab.getPosition() == 0) {
                showFragment(listFragment);
                setActionContainerVisible(false);
            } else if (tab.getPosition() == 1) {
                if (tableFragment == null) {
                    showTableFragment();
                } else {
                    showFragment(tableFragment);
                }
                setActionContainerVisible(false);
            } else if (tab.getPosition() == 2) {
                if (chartFragment == null) {
                    showChartFragment();
                } else {
                    showFragment(chartFragment);
                    // Chart data is set again on every later selection, because eventSummary may
                    // have been filled in by the background load after the chart was created.
                    chartFragment.setData(deviceInfo, deviceAccess.getLogHeader(eventName), eventSummary);
                }
                // The action icon (chart email) is visible only while the chart tab is selected.
                setActionContainerVisible(true);
            }
            updateTabColors();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_data);

        setupToolbar();

        Intent intent = getIntent();
        // Without a deviceName extra, deviceInfo, deviceAccess and eventRecord stay null: no task
        // runs and setupTabs hides the tab bar and shows the no-permission title.
        String deviceName = intent.getStringExtra("deviceName");
        if (deviceName != null) {
            deviceInfo = DeviceFactory.create(deviceName);
            deviceAccess = DeviceAccessFactory.createDevice(activity, deviceInfo, 0);
        }
        eventName = intent.getStringExtra("event");
        if (deviceAccess != null) {
            eventRecord = deviceAccess.getLogHeader(eventName);
        }

        fragmentManager = getSupportFragmentManager();

        bindViews();
        setupTabs();
        showListFragment();
        updateTabColors();

        // The background load starts only when a log body exists for this event; otherwise the
        // loading dialog is never scheduled.
        if (deviceAccess != null && deviceAccess.hasLogBody(eventName)) {
            TaskExecutor.execute(new LoadEventDataTask());
        }
    }

    private void setupTabs() {
        tabLayout = (TabLayout) findViewById(R.id.event_data_tabs);
        tabLayout.setSelectedTabIndicatorColor(activity.getResources().getColor(R.color.dark_blue));
        tabLayout.setTabTextColors(activity.getResources().getColor(R.color.title_text_dark),
                activity.getResources().getColor(R.color.dark_blue));

        if (deviceAccess != null && deviceAccess.hasLogBody(eventName)) {
            // This overrides the title set in setupToolbar; the title depends on whether the event
            // has a log body.
            configureToolbar(getString(R.string.event_data), getResources().getColor(R.color.dark_blue),
                    R.mipmap.back, R.string.back);

            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.tab_event_data).setText(R.string.summary));
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.tab_event_data).setText(R.string.datalog));
            if (deviceInfo.supportChart()) {
                tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.tab_event_data).setText(R.string.chart));
            }
        } else {
            configureToolbar(getString(R.string.event_data_no_permission), getResources().getColor(R.color.dark_blue),
                    R.mipmap.back, R.string.back);
            tabLayout.setVisibility(View.GONE);
        }

        tabLayout.setOnTabSelectedListener(tabSelectedListener);
        // Clicks stay disabled until handler message 1 arrives after the load.
        setTabsClickable(false);
    }

    private void setupToolbar() {
        configureToolbar(getString(R.string.event_data), getResources().getColor(R.color.dark_blue),
                R.mipmap.back, R.string.back);

        addActionIcon(R.mipmap.chart_email, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickGuard filters rapid repeat taps keyed by view id and tag, and emailEnabled
                // then limits it to one screenshot until the next resume.
                if (ClickGuard.isRepeatedClick(v.getId(), "EventData_ChartEmail")) {
                    return;
                }

                if (emailEnabled) {
                    emailEnabled = false;
                    chartFragment.saveScreenshot();
                }
            }
        });
        setActionContainerVisible(false);
    }

    private void bindViews() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.event_data_fragment_container);
    }

    private void showListFragment() {
        if (listFragment == null) {
            listFragment = new EventHeaderFragment();
            // The summary fragment is added at startup, so currentFragment is set before any tab
            // switch hides it.
            addFragment(listFragment);
        }
        showFragment(listFragment);
    }

    private void showChartFragment() {
        // The chart fragment is created only for devices that support charts, then given the
        // device, the header and the current summary.
        if (deviceInfo.supportChart() && chartFragment == null) {
            chartFragment = new ChartFragment();
            addFragment(chartFragment);
        }
        chartFragment.setData(deviceInfo, deviceAccess.getLogHeader(eventName), eventSummary);
    }

    private void showTableFragment() {
        if (tableFragment == null) {
            tableFragment = new EventDataListFragment();
            addFragment(tableFragment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        emailEnabled = true;
    }

    public BaseDevice getDeviceInfo() {
        return deviceInfo;
    }

    public LogData getEventSummary() {
        return eventSummary;
    }

    public LogHeader getEventRecord() {
        return eventRecord;
    }

    /**
     * Walks the view tree depth first and recolors every TextView, including those nested inside
     * child ViewGroups.
     */
    private void tintTextViews(final ViewGroup viewGroup, int color) {
        for (int idx = 0; idx < viewGroup.getChildCount(); ++idx) {
            View view = viewGroup.getChildAt(idx);
            if (view instanceof ViewGroup) {
                tintTextViews((ViewGroup) view, color);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            }
        }
    }

    private void setTabsClickable(boolean flag) {
        try {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                // The clickable flag goes on the parent of each custom view, the tab view itself.
                // Any exception, such as a tab without a custom view, is logged at debug level and
                // stops the loop.
                View tabView = (View) tabLayout.getTabAt(i).getCustomView().getParent();
                if (tabView != null) {
                    tabView.setClickable(flag);
                }
            }
        } catch (Exception e) {
            Log.write(Log.LogLevel.DEBUG, "setTableLayoutClickable", e.toString());
        }
    }

    private void showLoading() {
        loadingDialog = LoadingDialog.showMessage(this, getString(R.string.loading));
    }

    private void showFragment(Fragment fragment) {
        // Hides the current fragment and shows the target in one transaction.
        // commitAllowingStateLoss lets this run even after the state has been saved. With a null
        // target nothing is committed, but currentFragment still becomes null.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }

        if (fragment != null) {
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }

        currentFragment = fragment;
    }

    private void updateTabColors() {
        try {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                // The selected tab's text is tinted dark blue and all other tabs title_text_dark;
                // a missing color resource is silently ignored.
                ViewGroup tabView = (ViewGroup) tabLayout.getTabAt(i).getCustomView().getParent();
                // update tab text colors
                if (i == tabLayout.getSelectedTabPosition()) {
                    tintTextViews(tabView, getResources().getColor(R.color.dark_blue));
                } else {
                    tintTextViews(tabView, getResources().getColor(R.color.title_text_dark));
                }
            }
        } catch (Resources.NotFoundException ex) {

        }
    }

    private void addFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }

        // A newly added fragment is visible without a show call, so adding it also makes it the
        // current fragment.
        transaction.add(R.id.event_data_fragment_container, fragment);
        currentFragment = fragment;
        transaction.commitAllowingStateLoss();
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // The dismiss is skipped while the activity is finishing.
            if (!activity.isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }

    private class LoadEventDataTask extends AsyncTask<Object, Object, Integer> {

        @Override
        protected Integer doInBackground(Object... params) {
            // Runs off the main thread and writes eventSummary, which the chart and
            // getEventSummary read later; the returned 0 is not used.
            loadEventSummary();
            return 0;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is delayed by 500 ms: a load taking 200 ms removes the pending message in
            // onPostExecute and no dialog appears, while an 800 ms load shows it at 500 ms and
            // hides it at 800 ms.
            uiHandler.sendEmptyMessageDelayed(0, 500);
        }

        @Override
        protected void onPostExecute(Integer result) {
            uiHandler.removeMessages(0);
            // Message 1 is always sent; hideLoading copes with a dialog that was never shown
            // because it checks for null and isShowing.
            uiHandler.sendEmptyMessage(1);
        }
    }

    private void loadEventSummary() {
        if (deviceAccess != null) {
            eventSummary = deviceAccess.getLogBody(eventName);
        }
    }
}
