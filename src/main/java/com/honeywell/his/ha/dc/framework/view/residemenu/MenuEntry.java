/*
 * Lists the side-menu entries. Each one ties an Activity class to a title string resource, a group
 * number, an icon pair for the selected and unselected states, a show flag and a route-like tag.
 * Several entries share one Activity class, MainBridgeActivity above all, and only their tags tell
 * them apart. Lookups therefore go through getEnumByClassAndTagName, which scans the constants in
 * declaration order. LINE carries no data and is skipped by that lookup.
 */
package com.honeywell.his.ha.dc.framework.view.residemenu;

import com.honeywell.his.ha.dc.R;
import android.app.Activity;

import com.honeywell.his.ha.dc.app.UserManual.UserManualActivity;
import com.honeywell.his.ha.dc.app.about.AboutActivity;
import com.honeywell.his.ha.dc.app.bletool.BleToolActivity;
import com.honeywell.his.ha.dc.app.datalog.controller.DatalogActivity;
import com.honeywell.his.ha.dc.app.devicelist.controller.DeviceListActivity;
import com.honeywell.his.ha.dc.app.eventlog.controller.EventLogActivity;
import com.honeywell.his.ha.dc.app.firmware.controller.UpgradeActivity;
import com.honeywell.his.ha.dc.app.history.controller.HistoryActivity;
import com.honeywell.his.ha.dc.app.measurement.controller.MeasurementActivity;
import com.honeywell.his.ha.dc.app.measurement.controller.RealTimeReadingActivity;
import com.honeywell.his.ha.dc.app.remote_cal.controller.RemoteCalNavigationActivity;
import com.honeywell.his.ha.dc.app.report.contoller.ReportActivity;
import com.honeywell.his.ha.dc.app.setting.AppSettingActivity;
import com.honeywell.his.ha.dc.app.setup.controller.MainBridgeActivity;
import com.honeywell.his.ha.dc.app.setup.controller.SetupActivity;

public enum MenuEntry {
    /**
     * Constructor arguments in order: activity class, title string, group (1, 2 or 3 in these
     * entries), icon while selected, icon while not selected, show flag, tag.
     */
    DATALOG(DatalogActivity.class, R.string.menu_datalog, 1, R.mipmap.menu_datalog_active, R.mipmap.menu_datalog_inactive, true, "/datalog_rae"),

    DATALOG_H5(MainBridgeActivity.class, R.string.menu_datalog_web, 1, R.mipmap.menu_datalog_active, R.mipmap.menu_datalog_inactive, true, "/datalog"),

    EVENT_LOG(EventLogActivity.class, R.string.menu_event_log, 1, R.mipmap.menu_eventlog_active, R.mipmap.menu_eventlog_inactive, true, "/eventlog_rae"),

    EVENT_LOG_H5(MainBridgeActivity.class, R.string.menu_event_log, 1, R.mipmap.menu_eventlog_active, R.mipmap.menu_eventlog_inactive, true, "/eventlog"),

    SETUP_H5(MainBridgeActivity.class, R.string.menu_setup, 1, R.mipmap.menu_setup_active, R.mipmap.menu_setup_inactive, true, "/setup"),
    /**
     * SETUP has the same tag "/setup" as SETUP_H5, so only the activity class separates them and a
     * lookup needs both values.
     */
    SETUP    (SetupActivity.class, R.string.menu_setup, 1, R.mipmap.menu_setup_active, R.mipmap.menu_setup_inactive, true,"/setup"),
    REPORT   (ReportActivity.class, R.string.menu_report, 1,R.mipmap.menu_report_active, R.mipmap.menu_report_inactive, true, "/report"),
    /**
     * REAL_TIME is the only entry whose constructor call passes false for the show flag. LINE also
     * reads false, because its fields keep default values.
     */
    REAL_TIME(RealTimeReadingActivity.class, R.string.menu_real_time, 1, R.mipmap.measurement_active, R.mipmap.measurement_inactive, false, "/realtime"),
    REMOTE_CALIBRATION_H5(MainBridgeActivity.class, R.string.menu_remote_calibration, 1,R.mipmap.rem_cal_active, R.mipmap.rem_cal_inactive, true, "/remoteCalibration"),
    BUMP_TEST_H5(MainBridgeActivity.class, R.string.menu_bump_test, 1,R.mipmap.menu_diagnostic_active, R.mipmap.menu_diagnostic_inactive, true, "/bumpTest"),

    /**
     * REMOTE_CAL has the same tag as REMOTE_CALIBRATION_H5 and differs from it only by activity
     * class.
     */
    REMOTE_CAL(RemoteCalNavigationActivity.class, R.string.menu_remote_calibration, 1,R.mipmap.rem_cal_active, R.mipmap.rem_cal_inactive, true, "/remoteCalibration"),
    MEASUREMENT(MeasurementActivity.class, R.string.measurement,1,R.mipmap.measurement_active, R.mipmap.measurement_inactive, true, "/measurement"),


    BLETOOL     (BleToolActivity.class,      R.string.menu_ble_tool, 1, R.mipmap.bletool_activity, R.mipmap.bletool_normal,         true,"/bleTool"),


    FIRMWARE(UpgradeActivity.class, R.string.menu_firmware,2,R.mipmap.menu_firmware_active, R.mipmap.menu_firmware_inactive, true, "/firmware"),
    HISTORY(HistoryActivity.class, R.string.menu_history, 2, R.mipmap.menu_history_active, R.mipmap.menu_history_inactive, true, "/history"),
    DEVICE_LIST(DeviceListActivity.class, R.string.menu_device_list, 2, R.mipmap.menu_devicelist_active, R.mipmap.menu_devicelist_inactive, true, "/deviceList"),


    APP_SETTING(AppSettingActivity.class, R.string.menu_app_setting,3,R.mipmap.menu_device_setup_active, R.mipmap.menu_device_setup_inactive,true, "/appSetting"),
    USER_MANUAL(UserManualActivity.class, R.string.menu_user_manual,3,R.mipmap.usermanual_activity, R.mipmap.usermanual_normal,true, "/userManual"),
    ABOUT(AboutActivity.class, R.string.menu_about,3,R.mipmap.menu_about_active, R.mipmap.menu_about_inactive,true, "/about"),

    /**
     * LINE uses the no-argument constructor, so its class and tag stay null, its ints stay 0 and
     * its flag stays false.
     */
    LINE;



    /**
     * Returns the first constant in declaration order that matches. With a non-empty tag, both
     * class and tag must match; with an empty tag, only the class is compared. For example,
     * (MainBridgeActivity.class, "") yields DATALOG_H5, the first MainBridgeActivity entry, while
     * (MainBridgeActivity.class, "/setup") yields SETUP_H5. tagName must not be null, and the
     * result is null when nothing matches. Reordering the constants changes the class-only
     * results.
     */
    public static MenuEntry getEnumByClassAndTagName(Class<? extends Activity> cls,String tagName) {
        for (MenuEntry item : MenuEntry.values()) {
            // The null-class check comes before the tag comparison, so LINE is rejected before its
            // null tag is ever dereferenced.
            if (!tagName.isEmpty() && item.mActivityClass != null && item.mActivityClass.equals(cls) && item.mTagName.equals(tagName)) {
                return item;
            }
            if (tagName.isEmpty() && item.mActivityClass != null && item.mActivityClass.equals(cls)) {
                return item;
            }
        }
        return null;
    }

    private Class<? extends Activity> mActivityClass;
    private int mActiveIcon;
    private int mGroup;
    private int mInactiveIcon;
    private int mResID;
    private boolean mIfShowInCurVersion;
    private String mTagName; // to support more than one item under one activity


    /**
     * Only LINE is built with this constructor.
     */
    MenuEntry() {
    }

    MenuEntry(Class<? extends Activity> cls, int resID, int group, int activeIcon, int inactiveIcon, boolean ifShowInCurVersion, String tagName) {
        mActivityClass = cls;
        mResID = resID;
        mGroup = group;
        mInactiveIcon = inactiveIcon;
        mActiveIcon = activeIcon;
        mIfShowInCurVersion = ifShowInCurVersion;
        mTagName = tagName;
    }

    public int getActiveIcon() {
        return mActiveIcon;
    }

    public Class<? extends Activity> getActivityClass() { return mActivityClass; }

    public int getGroup() {
        return mGroup;
    }

    public int getInactiveIcon() {
        return mInactiveIcon;
    }

    public int getResID() {
        return mResID;
    }

    public String getTagName() {
        return mTagName;
    }

    public boolean ifShowInCurVersion() {return mIfShowInCurVersion;}

}
