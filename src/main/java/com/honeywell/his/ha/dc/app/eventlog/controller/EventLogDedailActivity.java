/*
 * Shows the details of one logged event for a device. It reads the device name and event id from
 * the launching intent, fetches the event header right away and shows it in a header fragment.
 * When the event also has a body, a background task loads it while the tabs stay unclickable. A
 * main-thread handler shows a loading dialog only if loading is still running after 500 ms, and on
 * completion it closes the dialog and enables the tabs. Fragments are added once and later hidden
 * or shown, with currentFragment tracking the visible one.
 */
package com.honeywell.his.ha.dc.app.eventlog.controller;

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
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.TaskExecutor;
import com.honeywell.his.ha.dc.files.device.DeviceAccess;
import com.honeywell.his.ha.dc.files.device.DeviceAccessFactory;
import com.honeywell.his.ha.dc.core.device.DeviceFactory;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.c.datalog.LogData;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.app.alarm.chart.EventHeadFragment;
import com.honeywell.his.ha.dc.app.alarm.chart.EventLogListFragment;
import com.honeywell.his.ha.dc.framework.app.BaseActivity;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;

public class EventLogDedailActivity extends BaseActivity {
    /**
     * Event identifier from the intent, used as the key for getLogHeader, hasLogBody and
     * getLogBody.
     */
    private String eventId;

    private FragmentManager fragmentManager;
    /**
     * Fragment currently visible; showFragment and switchFragment both hide it before showing
     * another and then replace it.
     */
    private Fragment currentFragment;
    private EventHeadFragment headerFragment;
    private EventLogListFragment eventsFragment;
    private TabLayout tabLayout;

    private LogHeader eventHeader;
    /**
     * Written on the background thread by loadEventData and read by showEventsFragment, which can
     * only run after message 1 has enabled the tabs.
     */
    private LogData eventData;

    private LoadingDialog loadingDialog;

    private BaseDevice device;
    private DeviceAccess eventManager;

    /**
     * Message 0 shows the loading dialog and message 1 ends loading. Message 0 is posted with a
     * delay and removed on completion, so a fast load never shows the dialog: a load that ends at
     * 200 ms removes message 0 before it would fire at 500 ms.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //event data still loading after the delay
                    showLoadingDialog();
                    break;
                // Posted from onPostExecute; enabling the tabs here is what lets the user reach
                // the events tab, which needs eventData.
                case 1:
                    dismissLoadingDialog();
                    setTabsClickable(true);
                    break;
                default:
                    break;
            }
        }
    };

    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Position 0 is the header and 1 is the events list; any other position, such as the
            // chart tab, changes no fragment and only repaints the tab colors.
            if(tab.getPosition() == 0) {
                switchFragment(headerFragment);
                setActionContainerVisible(false);

            }else if (tab.getPosition() == 1){
                // Built on first selection, so its arguments carry the eventData loaded by then;
                // later selections only switch back to it.
                if (eventsFragment==null){
                    showEventsFragment();
                }else{
                    switchFragment(eventsFragment);
                }
                setActionContainerVisible(false);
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
        setContentView(R.layout.activity_event_log_detail);

        //Resolve the device from the intent
        Intent intent = getIntent();
        // Without this extra, device and eventManager stay unset.
        String deviceName = intent.getStringExtra("deviceName");
        if (deviceName != null) {
            device = DeviceFactory.create(deviceName);
            eventManager = DeviceAccessFactory.createDevice(activity, device, 2);
        }
        eventId = intent.getStringExtra("event");
        // The header is fetched on the main thread before the views are built, because
        // showHeaderFragment passes it to the header fragment.
        eventHeader = eventManager.getLogHeader(eventId);
        fragmentManager = getSupportFragmentManager();

        findViews();

        initTabs();

        showHeaderFragment();

        // Relies on tabLayout having been assigned in initTabs, and paints the initially selected
        // tab.
        updateTabColors();

        // Only events with a body start the load; otherwise the tab bar is hidden and no dialog is
        // scheduled.
        if(eventManager.hasLogBody(eventId)) {
            //Load event data
            TaskExecutor.execute(new LoadEventDataTask());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //region preload event data
    private class LoadEventDataTask extends AsyncTask<Object, Object, Integer> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work and schedules the delayed dialog
            // message.
            messageHandler.sendEmptyMessageDelayed(0,500);
        }

        @Override
        protected Integer doInBackground(Object... objects) {
            // The result value is unused; the task's effect is assigning eventData.
            loadEventData();
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Dropping the pending message 0 keeps the dialog from appearing after loading has
            // already finished.
            messageHandler.removeMessages(0);
            messageHandler.sendEmptyMessage(1);
        }
    }
    //endregion

    private void showFragment(Fragment fragment) {
        // Adds a new fragment to the content container above the hidden previous one; it is called
        // once per fragment, and later visits go through switchFragment so no fragment is added
        // twice.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        transaction.add(R.id.content, fragment);
        currentFragment = fragment;
        transaction.commit();
    }

    private void showEventsFragment() {
        if (eventsFragment==null){
            eventsFragment = new EventLogListFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("device", device);
            bundle.putSerializable("eventHeader", eventHeader);
            bundle.putSerializable("eventData", eventData);
            eventsFragment.setArguments(bundle);
            showFragment(eventsFragment);
        }
    }

    /**
     * On the first call the header is added and becomes current, and the following switch hides
     * and shows that same fragment, leaving it visible; later calls only switch back to it.
     */
    private void showHeaderFragment() {
        if (headerFragment==null){
            headerFragment = new EventHeadFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("baseDevice", device);
            bundle.putSerializable("headInfo", eventHeader);
            headerFragment.setArguments(bundle);
            showFragment(headerFragment);
        }
        switchFragment(headerFragment);
    }

    /**
     * Does nothing when the dialog was never shown, as with a load under 500 ms, or when the
     * activity is finishing.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if(!activity.isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * With a body there are Header and Events tabs, plus Chart if the device supports charts;
     * without one the tab bar is hidden and the toolbar uses a different title.
     */
    private void initTabs() {

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setSelectedTabIndicatorColor(activity.getResources().getColor(R.color.dark_blue));
        tabLayout.setTabTextColors(activity.getResources().getColor(R.color.dark_grey), activity.getResources().getColor(R.color.dark_blue));

        // Tabs are only shown when the event can be loaded
        if(eventManager.hasLogBody(eventId)) {
            configureToolbar(getString(R.string.Event_details), getResources().getColor(R.color.dark_blue), R.drawable.ic_chevron_left_black_24dp, R.string.Back);

            tabLayout.addTab(tabLayout.newTab()
                    .setCustomView(R.layout.tab_dark_layout)
                    .setText(R.string.Header));

            tabLayout.addTab(tabLayout.newTab()
                    .setCustomView(R.layout.tab_dark_layout)
                    .setText(R.string.Events));

            if(device.supportChart()) {
                tabLayout.addTab(tabLayout.newTab()
                        .setCustomView(R.layout.tab_dark_layout)
                        .setText(R.string.Chart));
            }
        }
        else {
            configureToolbar(getString(R.string.Event), getResources().getColor(R.color.dark_blue), R.drawable.ic_chevron_left_black_24dp, R.string.Back);
            tabLayout.setVisibility(View.GONE);
        }

        // The listener is attached after the tabs are added, so the automatic selection of the
        // first added tab does not run a fragment switch during setup.
        tabLayout.setOnTabSelectedListener(tabSelectedListener);
        // Tabs start unclickable until message 1 arrives after the event data has loaded.
        setTabsClickable(false);

    }

    private void findViews() {
        FrameLayout content = findViewById(R.id.content);
    }

    /**
     * Load the event data of the current event
     */
    private void loadEventData() {
        // Runs on the background thread; without an eventManager, eventData stays null.
        if (eventManager != null) {
            eventData = eventManager.getLogBody(eventId);
        }
    }

    /**
     *  Set the text color for all text of a view, recursively
     *
     * @param viewTree : Root view
     * @param color : Color to apply
     */
    private void setTextColorRecursive(ViewGroup viewTree, int color) {
        // Descends into every nested ViewGroup and colors each TextView found at any depth; other
        // views are left unchanged.
        for (int i = 0, n = viewTree.getChildCount(); i < n; i++) {
            View view = viewTree.getChildAt(i);
            if (view instanceof ViewGroup) {
                setTextColorRecursive((ViewGroup)view, color);
            } else if (view instanceof TextView) {
                ((TextView)view).setTextColor(color);
            }
        }
    }

    private void setTabsClickable(boolean clickable) {
        try {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                // The clickable tab view is the parent of the custom view; an exception, such as a
                // tab without a custom view, is logged at debug level and stops the remaining
                // tabs.
                View tabView = (View) tab.getCustomView().getParent();
                if (tabView != null) {
                    tabView.setClickable(clickable);
                }
            }
        }catch (Exception ex){
            Log.log(Log.Level.DEBUG, "setTableLayoutClickable", ex.toString());
        }
    }

    private void showLoadingDialog() {
        loadingDialog = LoadingDialog.showMessage(this, getString(R.string.msg_load_event));
    }

    /**
     * Hides the current fragment and shows the given one without adding it, so the fragment must
     * already have been added by showFragment.
     */
    private void switchFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (fragment != null) {
            transaction.show(fragment);
            transaction.commit();
        }
        currentFragment = fragment;
    }

    /**
     * Paints the selected tab dark blue and the others dark grey; with three tabs and position 1
     * selected, tab 1 turns blue and tabs 0 and 2 turn grey. A missing color resource ends the
     * loop quietly, leaving later tabs unpainted.
     */
    private void updateTabColors() {
        try {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                ViewGroup customTab = (ViewGroup) tab.getCustomView().getParent();
                if(i == tabLayout.getSelectedTabPosition()) {
                    setTextColorRecursive(customTab, getResources().getColor(R.color.dark_blue));
                }
                else{
                    setTextColorRecursive(customTab, getResources().getColor(R.color.dark_grey));
                }
            }
        }
        catch(Resources.NotFoundException nfe) {
        }

    }

}
