/*
 * Shows one stored device report as up to three tabbed pages: calibration, bump test and policy
 * violations. onCreate resolves the device and the report from the intent extras. When the report
 * has a body, it starts LoadTabDataTask, which reads the report pages and builds one JSON string
 * per page off the main thread. Completion goes through the handler on the main thread, which
 * dismisses the loading dialog, builds the tabs, greys out and blocks tabs whose page is missing,
 * creates the fragments and recolours the tabs, in that order. Tab indices 0, 1 and 2 stand for
 * calibration, bump and policy throughout, and fragments are swapped by show and hide inside one
 * container.
 */
package com.honeywell.his.ha.dc.app.report.contoller;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ReportJsonBuilder;
import com.honeywell.his.ha.dc.util.TaskExecutor;
import com.honeywell.his.ha.dc.framework.app.BaseActivity;
import com.honeywell.his.ha.dc.framework.app.BaseFragment;
import com.honeywell.his.ha.dc.framework.app.ReportData;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;
import com.honeywell.his.ha.dc.core.device.DeviceFactory;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.files.device.DeviceAccess;
import com.honeywell.his.ha.dc.files.device.DeviceAccessFactory;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.module.report.view.BumpTestFragment;
import com.honeywell.his.ha.dc.module.report.view.CalibrationFragment;
import com.honeywell.his.ha.dc.module.report.view.ViolationFragment;

import java.util.HashMap;

public class ReportDataActivity extends BaseActivity
{
    private TabLayout tabLayout;
    /**
     * The fragment now visible in content_fl; showFragment hides it when a different fragment is
     * shown.
     */
    private Fragment currentFragment;
    private CalibrationFragment calibrationFragment;
    private BumpTestFragment bumpFragment;
    private ViolationFragment violationFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private String report;
    private DeviceAccess reportManager;
    private BaseDevice device;
    private ReportData reportPages;
    private LogHeader reportRecord;
    /**
     * Keys are "calibration", "bump" and "violation", filled by createFragments only for pages
     * that exist, so a lookup for a missing page returns null.
     */
    private HashMap<String, BaseFragment> fragmentsByKey = new HashMap<String, BaseFragment>();
    /**
     * Filled on the background thread under the keys "calibration", "bumptest" and "policy", which
     * differ from the fragment keys; each value becomes the "json" argument of its fragment.
     */
    private HashMap<String, String> jsonByKey = new HashMap<String, String>();
    private LoadingDialog loadingDialog;
    /**
     * Handler message codes: SHOW raises the loading dialog, and DISSMISS closes it and then
     * builds the tabs and fragments.
     */
    private static final int MESSAGE_LOADING_SHOW = 0;
    private static final int MESSAGE_LOADING_DISSMISS = 1;


    /**
     * A position maps to its fragment only when that page exists, so selecting a missing page
     * leaves the fragment unchanged but still recolours the tabs.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (tab.getPosition() == 0 && reportPages.hasCalibrationPage()) {
                showFragment(fragmentsByKey.get("calibration"));
            } else if (tab.getPosition() == 1 && reportPages.hasBumpPage()) {
                showFragment(fragmentsByKey.get("bump"));
            } else if (tab.getPosition() == 2 && reportPages.hasPolicyPage()) {
                showFragment(fragmentsByKey.get("violation"));
            }
            // Runs after every selection because the selected tab takes dark blue and the others
            // grey.
            updateTabColors();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab)
        {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab)
        {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_data);

        setupTitleBar();
        Intent intent = getIntent();
        String deviceName = intent.getStringExtra("device_Name");
        if (deviceName != null)
        {
            this.device = DeviceFactory.create(deviceName);
            reportManager = DeviceAccessFactory.createDevice(activity, device, 1);
        }
        report = intent.getStringExtra("report");
        // reportRecord stays null when no device name was passed.
        if (reportManager != null) reportRecord = reportManager.getLogHeader(report);
        fragmentManager = getSupportFragmentManager();
        // Without a device name or permission no loading task runs, so the tabs and fragments are
        // never built.
        if (reportManager != null && reportManager.hasLogBody(report))
        {
           // When this task does not run, reportPages stays null; every method that reads it is
           // reached only from the handler after this task.
           TaskExecutor.execute(new LoadTabDataTask());
        }
        initLayout();
    }

    /**
     * onPreExecute schedules the dialog, doInBackground loads the data, and onPostExecute cancels
     * or closes the dialog and hands tab building to the handler.
     */
    private class LoadTabDataTask extends AsyncTask<Object, Object, Integer>
    {
        @Override
        protected Integer doInBackground(Object... integers) {
            // Must come first, since each JSON getter reads reportPages.
            loadReportPages();
            jsonByKey.put("calibration", getCalibrationJson());
            jsonByKey.put("bumptest", getBumpTestJson());
            jsonByKey.put("policy", getPolicyJson());
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer)
        {
            // Removing the pending show message means a fast load never displays the dialog; for
            // example, a 300 ms load cancels it, while a 900 ms load shows it at 500 ms and closes
            // it here.
            ReportDataActivity.this.handler.removeMessages(MESSAGE_LOADING_SHOW);
            ReportDataActivity.this.handler.sendEmptyMessage(MESSAGE_LOADING_DISSMISS);
        }

        @Override
        protected void onPreExecute()
        {
            // Delayed by 500 ms so that short loads skip the dialog.
            ReportDataActivity.this.handler.sendEmptyMessageDelayed(MESSAGE_LOADING_SHOW, 500);
        }
    }


    /**
     * All three JSON getters take the builder from ReportJsonBuilder.getInstance and set the
     * report data before converting; they differ only in the output method called.
     */
    private String getBumpTestJson()
    {
        ReportJsonBuilder builder = ReportJsonBuilder.getInstance();
        return builder.withReportData(reportPages).toJson();
    }

    private String getCalibrationJson()
    {
        ReportJsonBuilder builder = ReportJsonBuilder.getInstance();
        // The flag comes from the device's model name; device is always set when this runs,
        // because the task needs reportManager, which is only created after a device.
        return builder.withReportData(reportPages).toCalibrationJson(DeviceType.isLAM(device.getModelName()));
    }

    private String getPolicyJson()
    {
        ReportJsonBuilder builder = ReportJsonBuilder.getInstance();
        return builder.withReportData(reportPages).toReportJson();
    }


    private void dismissLoadingDialog()
    {
        // loadingDialog is null when the show message was removed before it fired; dismissal is
        // also skipped while the activity is finishing.
        if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing())
        {
            loadingDialog.dismiss();
        }
    }

    /**
     * Creates each fragment once, and only for pages that exist. It selects the first present tab
     * in the order calibration, bump, policy; noTabChosen stays true until a tab has been chosen.
     */
    private void createFragments()
    {
        if (reportManager.hasLogBody(report))
        {
            boolean noTabChosen = true;
            if (calibrationFragment == null && reportPages.hasCalibrationPage())
            {
                calibrationFragment =  new CalibrationFragment();
                Bundle bundle = new Bundle();
                bundle.putString("json", jsonByKey.get("calibration"));
                calibrationFragment.setArguments(bundle);
                fragmentsByKey.put("calibration", calibrationFragment);
            }
            if (reportPages.hasCalibrationPage())
            {
                // Calibration is shown directly instead of through the listener, since selecting a
                // tab that is already selected reaches onTabReselected, which does nothing.
                showFragment(fragmentsByKey.get("calibration"));
                noTabChosen = false;
                tabLayout.getTabAt(0).select();
            }
            if (bumpFragment == null && reportPages.hasBumpPage())
            {
                bumpFragment = new BumpTestFragment();
                Bundle bundle = new Bundle();
                bundle.putString("json", jsonByKey.get("bumptest"));
                bumpFragment.setArguments(bundle);
                fragmentsByKey.put("bump", bumpFragment);
            }
            // The bump and policy fragments are shown only by the listener reacting to select().
            if (noTabChosen && reportPages.hasBumpPage())
            {
                noTabChosen = false;
                tabLayout.getTabAt(1).select();
            }
            if (violationFragment == null && reportPages.hasPolicyPage())
            {
                violationFragment = new ViolationFragment();
                Bundle bundle = new Bundle();
                bundle.putString("json", jsonByKey.get("policy"));
                violationFragment.setArguments(bundle);
                fragmentsByKey.put("violation", violationFragment);
            }
            if (noTabChosen && reportPages.hasPolicyPage())
            {
                tabLayout.getTabAt(2).select();
            }
        }
    }

    private void setupTabs()
    {
        // This title order fixes the meaning of indices 0 to 2 used by the listener,
        // disableMissingTabs, createFragments and updateTabColors.
        final int[] mTabTitles = {R.string.report_calibration, R.string.report_bumptest, R.string.po_violation};
        boolean[] mTabState = { reportPages.hasCalibrationPage(), reportPages.hasBumpPage(), reportPages.hasPolicyPage()};
        tabLayout = findViewById(R.id.report_tab);
        tabLayout.setSelectedTabIndicatorColor(activity.getResources().getColor(R.color.dark_blue));
        tabLayout.setTabTextColors(activity.getResources().getColor(R.color.dim_gray), activity.getResources().getColor(R.color.dark_blue));
        if (reportManager.hasLogBody(report))
        {
            for (int i = 0; i < mTabTitles.length; i++)
            {
                View customView = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
                TextView textView = customView.findViewById(R.id.tab_title_tv);
                textView.setText(mTabTitles[i]);
                TabLayout.Tab tab = tabLayout.newTab().setCustomView(customView);
                // Tabs for missing pages are still added, so the indices stay fixed, but they are
                // added unselected; disableMissingTabs then blocks them.
                if (mTabState[i])
                {
                    tabLayout.addTab(tab);
                } else
                {
                    tabLayout.addTab(tab, false);
                }
            }
        } else
        {
            tabLayout.setVisibility(View.GONE);
        }
        // The listener is attached only after all tabs exist, so selections made while adding them
        // trigger no fragment change.
        tabLayout.setOnTabSelectedListener(tabSelectedListener);
    }

    private void setupTitleBar()
    {
        configureToolbar(getString(R.string.title_report), getResources().getColor(R.color.dark_blue), R.drawable.icon_back_white, R.string.global_back);
    }

    private void initLayout()
    {
        FrameLayout content = findViewById(R.id.content_fl);
    }

    private void loadReportPages()
    {
        // Without an access object, reportPages stays null.
        if (reportManager != null)
        {
            this.reportPages = reportManager.getReportBody(report);
        }
    }

    /**
     * A depth-first walk that recolours every TextView under the group, including those in nested
     * groups.
     */
    private void setTextColorRecursive(ViewGroup viewGroup, int color) {
        for (int i = 0; i < viewGroup.getChildCount(); i++)
        {
            View childView = viewGroup.getChildAt(i);
            if (childView instanceof ViewGroup)
            {
                setTextColorRecursive((ViewGroup) childView, color);
            } else if (childView instanceof TextView)
            {
                ((TextView) childView).setTextColor(color);
            }
        }
    }

    private void disableTabTouch(int tabIndex)
    {
        // Treats the TabLayout's first child as the strip holding one view per tab, in tab index
        // order.
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
        TextView tabTitle = tab.getCustomView().findViewById(R.id.tab_title_tv);
        tabTitle.setTextColor(getResources().getColor(R.color.tab_disabled_text));
        // Consume all touches so the tab cannot be selected
        tabStrip.getChildAt(tabIndex).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                return true;
            }
        });
    }

    private void disableMissingTabs()
    {
        if (!reportPages.hasCalibrationPage()) {
            disableTabTouch(0);
        }
        if (!reportPages.hasBumpPage()) {
            disableTabTouch(1);
        }
        if (!reportPages.hasPolicyPage()) {
            disableTabTouch(2);
        }
    }

    private void showLoadingDialog()
    {
        loadingDialog = LoadingDialog.showMessage(this, getString(R.string.message_loading));
    }

    private void showFragment(Fragment fragment)
    {
        // Adds the fragment on first use, then shows it and hides the previous one in the same
        // transaction, so earlier pages keep their views instead of being rebuilt.
        fragmentTransaction = fragmentManager.beginTransaction();
        if (!fragment.isAdded()) {
            fragmentTransaction.add(R.id.content_fl, fragment);
        }
        if (currentFragment != null && currentFragment != fragment) {
            fragmentTransaction.show(fragment);
            fragmentTransaction.hide(currentFragment);
        } else {
            fragmentTransaction.show(fragment);
        }
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved.
        fragmentTransaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    protected void updateTabColors() {

        try {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                // Colours the parent of the custom view so that every TextView in the whole tab is
                // reached.
                ViewGroup tabView = (ViewGroup) tabLayout.getTabAt(i).getCustomView().getParent();
                // Tabs for missing pages keep the disabled colour even when selected.
                if (i == 0 && !reportPages.hasCalibrationPage()) {
                    setTextColorRecursive(tabView, getResources().getColor(R.color.tab_disabled_text));
                } else if (i == 1 && !reportPages.hasBumpPage()) {
                    setTextColorRecursive(tabView, getResources().getColor(R.color.tab_disabled_text));
                } else if (i == 2 && !reportPages.hasPolicyPage()) {
                    setTextColorRecursive(tabView, getResources().getColor(R.color.tab_disabled_text));
                } else {
                    if (i == tabLayout.getSelectedTabPosition()) {
                        // Selected tab colors
                        setTextColorRecursive(tabView, getResources().getColor(R.color.dark_blue));
                    } else {
                        // Unselected tab colors
                        setTextColorRecursive(tabView, getResources().getColor(R.color.gray));
                    }
                }
            }
        } catch (Resources.NotFoundException x){
            // A missing color resource leaves the tab colors unchanged
        }
    }


    /**
     * Created with the no-argument constructor while the activity is built, so messages are
     * handled on the main thread, where views may be changed.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MESSAGE_LOADING_SHOW:
                    showLoadingDialog();
                    break;
                case MESSAGE_LOADING_DISSMISS:
                    dismissLoadingDialog();
                    // setupTabs must come first because it assigns tabLayout, which
                    // disableMissingTabs, createFragments and updateTabColors all use.
                    setupTabs();
                    disableMissingTabs();
                    createFragments();
                    updateTabColors();
                    break;
            }
        }
    };

}
