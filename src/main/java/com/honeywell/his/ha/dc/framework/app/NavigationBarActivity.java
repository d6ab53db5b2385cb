/*
 * Activity base that lays a ResideMenu over the window's content frame and routes push messages to
 * device screens. setupResideMenu builds items from MenuEntry, filters them with isMenuItemVisible
 * against the current device, and attaches the menu. From onCreate to onDestroy it listens for
 * DeviceSelectedEvent on the AppManager bus, rebuilding the menu on each one, and for login,
 * logout and permission broadcasts that refresh it. setToolbarTitle wires the toolbar's navigation
 * click to the menu.
 */
package com.honeywell.his.ha.dc.framework.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.getcapacitor.JSObject;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.cal_bump.controller.CalBumpActivity;
import com.honeywell.his.ha.dc.app.datalog.controller.DatalogActivity;
import com.honeywell.his.ha.dc.app.eventlog.controller.EventLogActivity;
import com.honeywell.his.ha.dc.app.measurement.controller.MeasurementActivity;
import com.honeywell.his.ha.dc.app.remote_cal.controller.RemoteCalRecordsListActivity;
import com.honeywell.his.ha.dc.app.report.contoller.ReportActivity;
import com.honeywell.his.ha.dc.app.user.controller.UserLoginActivity;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceSelectedEvent;
import com.honeywell.his.ha.dc.framework.view.residemenu.MenuEntry;
import com.honeywell.his.ha.dc.framework.view.residemenu.ResideMenu;
import com.honeywell.his.ha.dc.framework.view.residemenu.ResideMenuItem;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class NavigationBarActivity extends BaseActivity {

    /**
     * Null until setupResideMenu first runs, and replaced on every rebuild.
     */
    protected ResideMenu resideMenu;
    /**
     * When true, the first onResume that finds a menu closes it once and then clears this flag.
     */
    private boolean showDisappearAnimation;
    protected AppManager appManager;
    private DeviceChangeListener deviceChangeListener;

    /**
     * history_data always carries deviceName. The detail extras are added only for a non-empty
     * deviceID, and two are renamed: firmwareVersion becomes firmwareRevision and manufacturer
     * becomes manufacturerName.
     */
    private void startDeviceActivity(JSObject device,Class targetActivity){
        Intent intent=new Intent(this, targetActivity);
        intent.putExtra("history_data",device.getString("deviceName"));
        if(!StringUtil.isEmpty(device.getString("deviceID"))){
            intent.putExtra("deviceID",device.getString("deviceID"));
            intent.putExtra("deviceName",device.getString("deviceName"));
            intent.putExtra("modelNumber",device.getString("modelNumber"));
            intent.putExtra("firmwareRevision",device.getString("firmwareVersion"));
            intent.putExtra("manufacturerName",device.getString("manufacturer"));
        }
        startActivity(intent);
    }
    /**
     * Acts only when data.params exists and actionType is push. historyModel.contentInfo picks the
     * screen, which receives model.deviceInfo; any contentInfo outside the five labels opens
     * nothing.
     */
    protected void handlePushMessage(JSObject msgData) {
            if (msgData.has("data")) {
                if (msgData.getJSObject("data").has("params")) {
                    JSObject params = msgData.getJSObject("data").getJSObject("params");
                    String actionType = params.getString("actionType");
                    if (actionType.equals("push")) {
                        JSObject historyModel = params.getJSObject("historyModel");
                        String contentInfo = historyModel.getString("contentInfo");
                        JSObject model = params.getJSObject("model");
                        JSObject device = model.getJSObject("deviceInfo");
                        switch (contentInfo){
                            case "Measurement":
                                openMeasurement(device);
                                break;
                            case "Data Log":
                                openDataLog(device);
                                break;
                            case "Remote Calibration":
                                openCalibration(device);
                                break;
                            case "Event Log":
                                openEventLog(device);
                                break;
                            case "Report":
                                openReport(device);
                                break;
                        }
                    }
                }
            }
    }
    public void openDataLog(JSObject device) {
        startDeviceActivity(device, DatalogActivity.class);
    }

    public void openEventLog(JSObject device) {
        startDeviceActivity(device, EventLogActivity.class);
    }

    /**
     * Unlike the other openers, no device extras are added; only FromSource is set.
     */
    public void openMeasurement(JSObject device) {
        Intent intent=new Intent(this, MeasurementActivity.class);
        intent.putExtra("FromSource", "Measurement");
        startActivity(intent);
    }
    public void openCalibration(JSObject device) {
        // The pushed deviceName decides: names DeviceType.isRaccoon accepts open CalBumpActivity,
        // and all others open the remote calibration list.
        if(DeviceType.isRaccoon(device.getString("deviceName"))){
            startDeviceActivity(device, CalBumpActivity.class);
        }else{
            startDeviceActivity(device, RemoteCalRecordsListActivity.class);
        }
    }
    public void openReport(JSObject device) {
        startDeviceActivity(device, ReportActivity.class);
    }
    private void refreshResideMenu(){
        if (resideMenu != null) {
            resideMenu.refreshUserInfo();
        }
    }
    public ViewGroup getContentView() {
        ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
        FrameLayout contentView = (FrameLayout) viewGroup.findViewById(android.R.id.content);
        return contentView;
    }

    /**
     * On close, a logged-in user is logged out; otherwise the login screen opens.
     */
    ResideMenu.MenuCloseListener menuCloseListener=new ResideMenu.MenuCloseListener() {
        @Override
        public void onClose() {
            if(appManager.getAuthManager().isLoggedIn()){
                appManager.getAuthManager().logout();
            }else{
                startActivity(new Intent(NavigationBarActivity.this, UserLoginActivity.class));
            }
        }
    };
    /**
     * Login and logout only refresh user info, while a permission change calls updateItems on the
     * existing menu rather than rebuilding it.
     */
    private final BroadcastReceiver roleChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("userLogout".equals(action)||"userLogin".equals(action)) {
                resideMenu.refreshUserInfo();
            } else if ("rolePermissionChange".equals(action)) {
                resideMenu.updateItems();
            }
        }
    };

    /**
     * The model tests run in order and the first match decides, so a model accepted by two tests
     * follows the earlier branch. A model matching none shows every entry.
     */
    protected boolean isMenuItemVisible(MenuEntry entry) {
        BaseDevice device = DeviceManager.getInstance(activity).getCurrentDevice();
        if (device == null) {
            switch (entry) {
                case REPORT:
                case SETUP:
                case SETUP_H5:
                case EVENT_LOG:
                case EVENT_LOG_H5:
                case DATALOG:
                case DATALOG_H5:
                case REMOTE_CALIBRATION_H5:
                case BUMP_TEST_H5:
                case FIRMWARE:
                case REMOTE_CAL:
                    return false;
                default:
                    return true;
            }
        } else if (DeviceType.isThreeGPIDDevice(device.getModelName())) {
            switch (entry){
                case DEVICE_LIST:
                case ABOUT:
                case MEASUREMENT:
                case APP_SETTING:
                case BLETOOL:
                case USER_MANUAL:
                    return true;
                default:
                    return false;
            }
        } else if (DeviceType.isMicroRAE(device.getModelName())) {
            // cases are ordinal positions in MenuEntry
            switch (entry.ordinal()){
                // These numbers follow declaration order, so inserting or moving a MenuEntry
                // constant changes what is hidden here; name-based cases are unaffected.
                case 1:
                case 2:
                case 3:
                case 4:
                case 8:
                case 9:
                case 10:
                case 11:
                    return false;
                default:
                    return true;
            }
        } else if (DeviceType.isLAM(device.getModelName())) {
            switch (entry){
                case DATALOG_H5:
                case EVENT_LOG_H5:
                case REMOTE_CALIBRATION_H5:
                case BUMP_TEST_H5:
                case SETUP_H5:
                case MEASUREMENT:
                    return false;
                default:
                    return true;
            }
        } else if (DeviceType.isMultiRAE(device.getModelName())) {
            // cases are ordinal positions in MenuEntry
            switch (entry.ordinal()){
                case 1:
                case 2:
                case 3:
                case 4:
                // This is the MicroRAE list without ordinal 11, which stays visible here.
                case 8:
                case 9:
                case 10:
                    return false;
                default:
                    return true;
            }
        } else if (DeviceType.isAreaRAE(device.getModelName())) {
            // cases are ordinal positions in MenuEntry
            switch (entry.ordinal()){
                case 1:
                case 2:
                case 3:
                case 4:
                case 8:
                case 9:
                case 10:
                case 11:
                    return false;
                default:
                    return true;
            }
        } else if (DeviceType.isRaccoon(device.getModelName())) {
            // cases are ordinal positions in MenuEntry
            switch (entry.ordinal()) {
                case 0:
                case 2:
                case 5:
                case 6:
                case 10:
                    return false;
                default:
                    return true;
            }
        } else if (DeviceType.isBWUltra(device.getModelName())) {
            // Compared with the no-device list, only DATALOG_H5 and SETUP_H5 become visible.
            switch (entry) {
                case REPORT:
                case SETUP:
                case REMOTE_CAL:
                case REMOTE_CALIBRATION_H5:
                case BUMP_TEST_H5:
                case EVENT_LOG:
                case EVENT_LOG_H5:
                case DATALOG:
                case FIRMWARE:
                    return false;
                default:
                    return true;
            }

        } else if (DeviceType.isBWSolo(device.getModelName())) {
            // cases are ordinal positions in MenuEntry
            switch (entry.ordinal()) {
                // Like Raccoon, this hides ordinals 0, 2, 5, 6 and 10, and additionally hides 8
                // and 9.
                case 0:
                case 2:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                    return false;
                default:
                    return true;
            }

        }else {
            return true;
        }
    }

    /**
     * Each call creates a new menu and adds it to the content view, so a rebuild must first remove
     * the old one, as onDeviceChanged does.
     */
    protected void setupResideMenu() {
        List<ResideMenuItem> items = new ArrayList<>();
        MenuEntry[] menuEntries = MenuEntry.values();
        int previousGroup = -1;
        // The bound stops one short, so the last MenuEntry constant never becomes an item.
        for (int i = 0; i < menuEntries.length - 1; i++) {
            // The separator depends only on group order, not visibility. Nothing is added before
            // the first item. Example: with groups 0, 0 and 1 and the first entry hidden, the list
            // is item, separator, item.
            if (previousGroup != menuEntries[i].getGroup() && items.size() > 0) {
                ResideMenuItem separator = new ResideMenuItem(activity, MenuEntry.LINE);
                items.add(separator);
            }
            previousGroup = menuEntries[i].getGroup();
            if (menuEntries[i].ifShowInCurVersion() && menuEntries[i] != MenuEntry.LINE) {
                if(isMenuItemVisible(menuEntries[i])){
                    ResideMenuItem item = new ResideMenuItem(this, menuEntries[i], menuEntries[i].getResID(), menuEntries[i].getActiveIcon(), menuEntries[i].getInactiveIcon());
                    items.add(item);
                }
            }
        }

        resideMenu = new ResideMenu(activity,menuCloseListener,items);

        // The current menu entry is keyed by this class and the intent data cut at its first
        // ampersand. For example, abc&def gives abc, data without an ampersand stays whole, and no
        // data gives an empty string.
        String extras="";
        if(getIntent().getData()!=null){
            extras = getIntent().getData().toString();
        }
        int andIndex = extras.indexOf("&");
        if (andIndex==-1){
            andIndex=extras.length();
        }
        extras = extras.substring(0,andIndex);
        resideMenu.setCurrentMenu(this.getClass(), extras);
        getContentView().addView(resideMenu);
        // Runs after attachment, on the first setup and on every rebuild.
        onMenuReady();
    }

    protected void onMenuReady() {

    }

    /**
     * A null toolbar layout selects the default menu icon.
     */
    protected void setTitleWithNavigation(String title, int layoutId) {
        setToolbarTitle(title, layoutId, null);
    }

    /**
     * A null toolbarLayoutId selects the menu icon as the navigation icon. In both cases the
     * navigation click only opens or closes the menu and hides the keyboard.
     */
    protected void setToolbarTitle(String title, int layoutId, Integer toolbarLayoutId) {
        if (toolbarLayoutId == null) {
            //use the default navigation icon: the menu icon.
            super.setupToolbar(title, layoutId, R.mipmap.menu_black);
        } else {
            super.setupToolbar(title, layoutId, toolbarLayoutId);
        }

        setNavigationOnClickListener(menuNavigationClickListener);
    }

    /**
     * Forwards each DeviceSelectedEvent to its callback and drops events while the callback is
     * null; the private constructor limits creation to the enclosing class.
     */
    public static class DeviceChangeListener {
        private DeviceChangeCallback callback;

        private DeviceChangeListener(DeviceChangeCallback callback) {
            this.callback = callback;
        }

        @Subscribe
        public void onSelectedDeviceChangeEventReceived(
                DeviceSelectedEvent selectedDeviceChangeEvent) {
            Log.logError(Log.LogLevel.ERROR, "kkkkll", "onSelectedDeviceChangeEventReceived: ");
            if (callback != null) {
                callback.onDeviceChanged();
            }
        }

        interface DeviceChangeCallback {
            void onDeviceChanged();
        }
    }

    protected View.OnClickListener menuNavigationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hideMenuAndKeyboard();
        }
    };

    /**
     * With no menu, nothing happens, keyboard included. Otherwise the menu's state is updated, and
     * any focused view is cleared and its window's soft keyboard hidden.
     */
    protected void hideMenuAndKeyboard() {
        if (resideMenu != null) {
            resideMenu.updateMenuState();
            View view = getWindow().getDecorView().findFocus();
            if (view != null) {
                view.clearFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The application context is passed, so if this call creates the singleton, it holds that
        // context rather than the activity.
        appManager = AppManager.getInstance(getApplicationContext());
        showDisappearAnimation = intent.getBooleanExtra("ifShowDisappearAnimation", false);
        // The old view is removed first; otherwise each rebuild would leave another menu stacked
        // in the content view.
        deviceChangeListener = new DeviceChangeListener(new DeviceChangeListener.DeviceChangeCallback() {
            @Override
            public void onDeviceChanged() {
                if (resideMenu != null) {
                    getContentView().removeView(resideMenu);
                }
                setupResideMenu();
            }
        });

        // Kept registered until onDestroy, so device changes rebuild the menu even while the
        // activity is paused.
        AppManager.getInstance(activity).registerQuietly(deviceChangeListener);

        IntentFilter filter=new IntentFilter();
        filter.addAction("userLogin");
        filter.addAction("userLogout");
        filter.addAction("rolePermissionChange");

        this.registerReceiver(roleChangeReceiver,filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance(activity).unregister(deviceChangeListener);
        this.unregisterReceiver(roleChangeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The intent extras are removed and the flag is reset, so this path closes the menu at
        // most once.
        if (resideMenu != null && showDisappearAnimation) {
            getIntent().removeExtra("ifShowDisappearAnimation");
            getIntent().removeExtra("ifShowDisappearAnimation11");
            showDisappearAnimation = false;
            resideMenu.closeMenu();
        }
        refreshResideMenu();
    }
}
