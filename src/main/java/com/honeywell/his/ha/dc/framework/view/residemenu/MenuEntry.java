package com.honeywell.his.ha.dc.framework.view.residemenu;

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

/**
 * Each entry holds: activity, title string resource, group (1 to 3), active icon, inactive icon,
 * show flag and tag.
 */
public enum MenuEntry {
    DATALOG(DatalogActivity.class, 2131755739, 1, 2131558534, 2131558535, true, "/datalog_rae"),

    /**
     * Several entries share MainBridgeActivity and differ only by tag. SETUP/SETUP_H5 and
     * REMOTE_CAL/REMOTE_CALIBRATION_H5 share a tag but differ in activity.
     */
    DATALOG_H5(MainBridgeActivity.class, 2131755740, 1, 2131558534, 2131558535, true, "/datalog"),

    EVENT_LOG(EventLogActivity.class, 2131755743, 1, 2131558542, 2131558543, true, "/eventlog_rae"),

    EVENT_LOG_H5(MainBridgeActivity.class, 2131755743, 1, 2131558542, 2131558543, true, "/eventlog"),

    SETUP_H5(MainBridgeActivity.class, 2131755748, 1, 2131558551, 2131558552, true, "/setup"),
    SETUP    (SetupActivity.class, 2131755748, 1, 2131558551, 2131558552, true,"/setup"),
    REPORT   (ReportActivity.class, 2131755747, 1,2131558549, 2131558550, true, "/report"),
    /**
     * REAL_TIME is the only entry whose show flag is false.
     */
    REAL_TIME(RealTimeReadingActivity.class, 2131755991, 1, 2131558524, 2131558525, false, "/realtime"),
    REMOTE_CALIBRATION_H5(MainBridgeActivity.class, 2131755746, 1,2131558580, 2131558581, true, "/remoteCalibration"),
    BUMP_TEST_H5(MainBridgeActivity.class, 2131755173, 1,2131558540, 2131558541, true, "/bumpTest"),

    REMOTE_CAL(RemoteCalNavigationActivity.class, 2131755746, 1,2131558580, 2131558581, true, "/remoteCalibration"),
    MEASUREMENT(MeasurementActivity.class, 2131755720,1,2131558524, 2131558525, true, "/measurement"),


    BLETOOL     (BleToolActivity.class,      2131755144, 1, 2131558426, 2131558427,         true,"/bleTool"),


    FIRMWARE(UpgradeActivity.class, 2131755744,2,2131558545, 2131558546, true, "/firmware"),
    HISTORY(HistoryActivity.class, 2131755745, 2, 2131558547, 2131558548, true, "/history"),
    DEVICE_LIST(DeviceListActivity.class, 2131755741, 2, 2131558538, 2131558539, true, "/deviceList"),


    APP_SETTING(AppSettingActivity.class, 2131755738,3,2131558536, 2131558537,true, "/appSetting"),
    USER_MANUAL(UserManualActivity.class, 2131755735,3,2131558649, 2131558650,true, "/userManual"),
    ABOUT(AboutActivity.class, 2131755736,3,2131558528, 2131558529,true, "/about"),

    /**
     * The separator uses the no-arg constructor: activity class and tag are null, the ints are 0
     * and the flag is false.
     */
    LINE;



    /**
     * Returns the first match in declaration order, or null if none matches. With an empty tag,
     * only the class is compared, so MainBridgeActivity yields DATALOG_H5. A non-empty tag must
     * match as well. A null tagName throws NullPointerException, and LINE never matches.
     */
    public static MenuEntry getEnumByClassAndTagName(Class<? extends Activity> cls,String tagName) {
        for (MenuEntry item : MenuEntry.values()) {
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
