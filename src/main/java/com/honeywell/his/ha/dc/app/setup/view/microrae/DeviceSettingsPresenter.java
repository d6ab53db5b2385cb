/*
 * Connects the setup views for a connected instrument to that instrument's configuration items,
 * one callback object per view. The constructor keeps the controller's device object and then
 * builds every callback at once. Most callbacks look up their command item a single time by
 * command index, then pass each getter and setter straight through to that item. Edits therefore
 * land in item objects held by the device, not in this presenter. The worker-down callback is the
 * exception: it fetches its item again on every call and copes when the item is absent. The
 * wireless callbacks are built only when the device reports the matching radio setting, and sensor
 * enable changes are also passed on to an optional listener.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.instrument.command.GasSensorType;
import com.honeywell.his.ha.dc.instrument.command.MeasureUnit;
import com.honeywell.his.device.command.ConfigTaskBase;
import com.honeywell.his.device.command.WifiSecurityConfig;
import com.honeywell.his.ha.dc.c.p.a.settings2.AlarmAcknowledgeSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.AlarmInfoSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.AlarmSettings;
import com.honeywell.his.ha.dc.c.p.a.settings2.AverageTypeSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.BitFlagsCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.BleMacAddress;
import com.honeywell.his.ha.dc.c.p.a.settings2.BlePinSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.ClockInformationSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.EnableSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.GasTableInfoCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.GlanceMode;
import com.honeywell.his.ha.dc.c.p.a.settings2.GlanceSequence;
import com.honeywell.his.ha.dc.c.p.a.settings2.LastRuntimeCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.LcdContrastCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.LogTypeCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.MsgCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.NbiotBasicInfo;
import com.honeywell.his.ha.dc.c.p.a.settings2.NbiotConfigSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.OnOffOption;
import com.honeywell.his.ha.dc.c.p.a.settings2.OnOffSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.OnOffStatus;
import com.honeywell.his.ha.dc.c.p.a.settings2.PasswordSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.PolicyFlags;
import com.honeywell.his.ha.dc.c.p.a.settings2.SafetyWifiConfig;
import com.honeywell.his.ha.dc.c.p.a.settings2.SecureBeepSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.SensorLogIntervalCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.SensorLogMask;
import com.honeywell.his.ha.dc.c.p.a.settings2.SensorSummaryCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.SiteUserCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.StartModeSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.TimeoutSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.UserRightSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.WifiConfigCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.WifiMacCommand;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.c.p.model.ValueEntry;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no setting values of its own. Every public callback field reads and writes items owned by
 * the device object, so two views bound to the same item see each other's edits.
 */
public class DeviceSettingsPresenter {

    /**
     * Called after a sensor's enabled flag has been written into the root summary item, with the
     * same index and flag the view passed in.
     */
    public interface SensorEnableListener {
        void onSensorEnabled(int index, boolean enabled);
    }

    /**
     * Every callback field is assigned by initViews. bleSetup, wifiSetup, messageSetup and
     * nbIoTSetup stay null unless the device reports the matching radio setting, so a view must
     * check them before use.
     */
    public WifiView.WifiViewListener wifiSetup;
    public MessageView.ValueListener messageSetup;
    public NBIoTView.NBIoTCallback nbIoTSetup;
    public ClockInformationView.DateListener clockInfo;
    public LCDContrastView.ContrastCallback lcdContrast;
    public AlarmInformationView.AlarmInformationCallback alarmInfo;
    public ManDownView.ManDownListener manDown;
    public ComfortBeepView.BeepListener comfortBeep;
    public AlarmAcknowledgementView.AcknowledgementCallback alarmAcknowledgement;
    public TimeOutSettingView.TimeOutListener timeOutSetting;
    public StartUpModeView.ModeListener startUpMode;
    public SensorEnableView.EnableSource sensorEnable;
    public UserModeView.ModeListener userMode;
    public SiteAndUserIDView.SiteAndUserIdListener siteAndUserId;
    public PasswordAccessView.PasswordCallback passwordAccess;
    public PolicyEnforcementView.PolicyCallback policyEnforcement;
    public LastRuntimeView.RuntimeProvider lastRuntime;
    public ZeroAtStartView.StateListener zeroAtStart;
    public AverageTypeView.AverageTypeListener averageType;
    public GlanceModeView.GlanceModeCallback glanceMode;
    public DataSelectionView.SelectionOptions dataSelection;
    public LogModeView.LogModeListener logMode;
    public LogIntervalView.IntervalCallback logInterval;
    public SensorDataLogView.DataSource sensorDataLog;
    public GasLibraryInfoView.GasInfo gasLibraryInfo;
    public BLEView.BLECallback bleSetup;
    /**
     * Many callbacks call getBleDevice on this controller again when they look up their items,
     * instead of going through commands.
     */
    private DeviceConfigController device;
    /**
     * The clock, contrast, alarm, beep, acknowledgement, timeout and start-mode callbacks, and
     * both sensor lists, look items up through this reference.
     */
    private ConfigTaskBase commands;
    /**
     * May be null. onItemChecked checks it before notifying, so passing null only turns off
     * notification.
     */
    private SensorEnableListener listener;

    /**
     * initViews must run last, because its callbacks resolve items through commands and device as
     * soon as they are built. commands is fixed here, so a later change to what the controller
     * returns is not seen through it.
     */
    public DeviceSettingsPresenter(DeviceConfigController controller, SensorEnableListener l) {
        device = controller;
        commands = controller.getBleDevice();
        listener = l;
        initViews();
    }

    /**
     * Builds every callback in turn. A callback with a field initializer resolves its item right
     * here, so the device must already hold that item when this runs; if the item is replaced
     * later, the callback keeps the old one. Each lookup is cast to the item type the callback
     * expects, so a mismatched item throws ClassCastException during this method. Calling it again
     * replaces all callback fields with new objects.
     */
    public void initViews() {

        clockInfo = new ClockInformationView.DateListener() {
            // Resolved once, with no null check, so the clock item must be present. The view's
            // disabled flag and the item's useCurrentTime flag are one value: onDisableChanged
            // writes it and isDisabled reads it back.
            ClockInformationSetting setting = (ClockInformationSetting) commands.findItemByCmd(CommandCode.CLOCK_INFORMATION_GET.getCmdIndex());

            @Override
            public void onDisableChanged(boolean isDisabled) {
                setting.setUseCurrentTime(isDisabled);
            }

            @Override
            public void onDateChanged(Date date) {
                setting.setDate(date);
            }

            @Override
            public boolean isDisabled() {
                return setting.isUseCurrentTime();
            }

            @Override
            public Date getDate() {
                return setting.getDate();
            }
        };

        lcdContrast = new LCDContrastView.ContrastCallback() {
            // Contrast passes through as a raw byte in both directions; no range check is made
            // here.
            LcdContrastCommand setting = (LcdContrastCommand) commands.findItemByCmd(CommandCode.LCD_CONTRAST_GET.getCmdIndex());

            @Override
            public byte getContrast() {
                return setting.getContrast();
            }

            @Override
            public void onContrastChanged(byte contrast) {
                setting.setContrast(contrast);
            }
        };

        alarmInfo = new AlarmInformationView.AlarmInformationCallback() {
            // Level and kind are stored in separate item fields. setAlarmLevel writes the level
            // field, and setAlarmKind writes the item's type field.
            AlarmInfoSetting setting = (AlarmInfoSetting) commands.findItemByCmd(CommandCode.ALARM_INFO_GET.getCmdIndex());

            @Override
            public void setAlarmLevel(byte level) {
                setting.setAlarmLevel(level);
            }

            @Override
            public void setAlarmKind(byte kind) {
                setting.setAlarmType(kind);
            }

            @Override
            public byte getAlarmKind() {
                return setting.getAlarmLevel();
            }

            @Override
            public byte getAlarmType() {
                return setting.getAlarmType();
            }
        };

        // Unlike most callbacks, every method here fetches the worker-down item again and allows
        // it to be missing: setters then do nothing and getters return 0 or false. The view's
        // terms map onto AlarmSettings fields as follows: fall delay to highAlarm, secondary
        // sensitivity to alarmType1, secondary custom value to alarmValue1, sensitivity to
        // lowAlarm, custom sensitivity to stelAlarm, warning timer to twaAlarm, and warning
        // duration to range.
        manDown = new ManDownView.ManDownListener() {
            @Override
            public void setFallDelay(int value) {
                AlarmSettings setting = (AlarmSettings) device.getBleDevice().findItemByCmd(CommandCode.WORKER_DOWN_GET.getCmdIndex());
                if (setting != null) {
                    setting.setHighAlarm(value);
                }
            }

            @Override
            public void setSecondaryEnabled(boolean isEnabled) {
                AlarmSettings setting = (AlarmSettings) device.getBleDevice().findItemByCmd(CommandCode.WORKER_DOWN_GET.getCmdIndex());
                if (setting != null) {
                    // Enabling writes the fixed value 3 into alarmType1, the field
                    // getSecondarySensitivity reads. Disabling hands off to restoreAlarmValue1 and
                    // writes no value here.
                    if (isEnabled) {
                        setting.setAlarmType1(3);
                    } else {
                        setting.restoreAlarmValue1();
                    }
                }
            }

            @Override
            public int getFallDelay() {
                AlarmSettings setting = (AlarmSettings) device.getBleDevice().findItemByCmd(CommandCode.WORKER_DOWN_GET.getCmdIndex());
                // Returns 0 both when the item is missing and when the stored delay is 0, so a
                // caller cannot tell these two cases apart.
                return setting == null ? 0 : setting.getHighAlarm();
            }

            @Override
            public int getSecondarySensitivity() {
                AlarmSettings setting = (AlarmSettings) device.getBleDevice().findItemByCmd(CommandCode.WORKER_DOWN_GET.getCmdIndex());
                return setting == null ? 0 : setting.getAlarmType1();
            }

            @Override
            public void setSecondaryCustomValue(int value) {
                AlarmSettings setting = (AlarmSettings) device.getBleDevice().findItemByCmd(CommandCode.WORKER_DOWN_GET.getCmdIndex());
                if (setting != null) {
                    setting.setAlarmValue1(value);
                }
            }

            @Override
            public List<String> getSecondaryOptions() {
                // Builds a new list on each call with three entries at positions 0, 1 and 2, in
                // low, normal, high order. getSensitivityOptions builds an identical list.
                List<String> options = new ArrayList<>();
                options.add(MCSApplication.getInstance().getString(R.string.sensitivity_low));
                options.add(MCSApplication.getInstance().getString(R.string.sensitivity_normal));
                options.add(MCSApplication.getInstance().getString(R.string.sensitivity_high));
                return options;
            }

            @Override
            public void setFallDetectionEnabled(boolean isEnabled) {
                AlarmSettings setting = (AlarmSettings) device.getBleDevice().findItemByCmd(CommandCode.WORKER_DOWN_GET.getCmdIndex());
                if (setting != null) {
                    setting.setEnabled(isEnabled);
                }
            }

            @Override
            public int getWorkerDownSensitivity() {
                AlarmSettings setting = (AlarmSettings) device.getBleDevice().findItemByCmd(CommandCode.WORKER_DOWN_GET.getCmdIndex());
                return setting == null ? 0 : setting.getLowAlarm();
            }

            @Override
            public int getWorkerDownWarningTimer() {
                AlarmSettings setting = (AlarmSettings) device.getBleDevice().findItemByCmd(CommandCode.WORKER_DOWN_GET.getCmdIndex());
                // The warning timer lives in twaAlarm, which setTimerValue writes.
                return setting == null ? 0 : setting.getTwaAlarm();
            }

            @Override
            public List<String> getSensitivityOptions() {
                List<String> options = new ArrayList<>();
                options.add(MCSApplication.getInstance().getString(R.string.sensitivity_low));
                options.add(MCSApplication.getInstance().getString(R.string.sensitivity_normal));
                options.add(MCSApplication.getInstance().getString(R.string.sensitivity_high));
                return options;
            }

            @Override
            public void setCustomSensitivity(int value) {
                AlarmSettings setting = (AlarmSettings) device.getBleDevice().findItemByCmd(CommandCode.WORKER_DOWN_GET.getCmdIndex());
                if (setting != null) {
                    setting.setStelAlarm(value);
                }
            }

            @Override
            public void setWarningDuration(int value) {
                AlarmSettings setting = (AlarmSettings) device.getBleDevice().findItemByCmd(CommandCode.WORKER_DOWN_GET.getCmdIndex());
                if (setting != null) {
                    // The warning duration is stored in range, the same field isSecondaryEnabled
                    // compares with -1.
                    setting.setRange(value);
                }
            }

            @Override
            public void setCustomSensitivityEnabled(boolean isEnabled) {
                AlarmSettings setting = (AlarmSettings) device.getBleDevice().findItemByCmd(CommandCode.WORKER_DOWN_GET.getCmdIndex());
                if (setting != null) {
                    // Enabling writes the fixed value 3 into lowAlarm, the field that
                    // getWorkerDownSensitivity and setSensitivity also use. Disabling defers to
                    // restoreStelAlarm.
                    if (isEnabled) {
                        setting.setLowAlarm(3);
                    } else {
                        setting.restoreStelAlarm();
                    }
                }
            }

            @Override
            public boolean isFallDetectionEnabled() {
                AlarmSettings setting = (AlarmSettings) device.getBleDevice().findItemByCmd(CommandCode.WORKER_DOWN_GET.getCmdIndex());
                // Short-circuits, so a missing item reads as disabled without calling isEnabled.
                return setting != null && setting.isEnabled();
            }

            @Override
            public int getCustomSensitivity() {
                AlarmSettings setting = (AlarmSettings) device.getBleDevice().findItemByCmd(CommandCode.WORKER_DOWN_GET.getCmdIndex());
                return setting == null ? 0 : setting.getStelAlarm();
            }

            @Override
            public int getSecondaryCustomValue() {
                AlarmSettings setting = (AlarmSettings) device.getBleDevice().findItemByCmd(CommandCode.WORKER_DOWN_GET.getCmdIndex());
                return setting == null ? 0 : setting.getAlarmValue1();
            }

            @Override
            public int getWarningDuration() {
                AlarmSettings setting = (AlarmSettings) device.getBleDevice().findItemByCmd(CommandCode.WORKER_DOWN_GET.getCmdIndex());
                return setting == null ? 0 : setting.getRange();
            }

            @Override
            public void setSecondarySensitivity(int value) {
                AlarmSettings setting = (AlarmSettings) device.getBleDevice().findItemByCmd(CommandCode.WORKER_DOWN_GET.getCmdIndex());
                if (setting != null) {
                    setting.setAlarmType1(value);
                }
            }

            @Override
            public boolean isSecondaryEnabled() {
                AlarmSettings setting = (AlarmSettings) device.getBleDevice().findItemByCmd(CommandCode.WORKER_DOWN_GET.getCmdIndex());
                // Uses -1 in range to mean there is no secondary alarm. Any other range value,
                // including 0, counts as enabled.
                return setting != null && setting.getRange() != -1;
            }

            @Override
            public boolean isSecondaryAvailable() {
                AlarmSettings setting = (AlarmSettings) device.getBleDevice().findItemByCmd(CommandCode.WORKER_DOWN_GET.getCmdIndex());
                // Both alarmType1 and alarmValue1 must differ from -1. For example, type 2 with
                // value -1 reports unavailable, and type 2 with value 5 reports available.
                return setting != null && setting.getAlarmType1() != -1 && setting.getAlarmValue1() != -1;
            }

            @Override
            public void setTimerValue(int value) {
                AlarmSettings setting = (AlarmSettings) device.getBleDevice().findItemByCmd(CommandCode.WORKER_DOWN_GET.getCmdIndex());
                if (setting != null) {
                    setting.setTwaAlarm(value);
                }
            }

            @Override
            public void setSensitivity(int value) {
                AlarmSettings setting = (AlarmSettings) device.getBleDevice().findItemByCmd(CommandCode.WORKER_DOWN_GET.getCmdIndex());
                if (setting != null) {
                    setting.setLowAlarm(value);
                }
            }
        };

        comfortBeep = new ComfortBeepView.BeepListener() {
            // The beep state is a single boolean mirrored to the item's secure-beep flag in both
            // directions.
            SecureBeepSetting setting = (SecureBeepSetting) commands.findItemByCmd(CommandCode.SECURE_BEEP_GET.getCmdIndex());

            @Override
            public boolean isBeepOn() {
                return setting.isSecureBeep();
            }

            @Override
            public void onBeepChanged(boolean beep) {
                setting.setSecureBeep(beep);
            }
        };

        alarmAcknowledgement = new AlarmAcknowledgementView.AcknowledgementCallback() {
            // Acknowledgement is one boolean field on the item, read and written in place.
            AlarmAcknowledgeSetting setting = (AlarmAcknowledgeSetting) commands.findItemByCmd(CommandCode.Alarm_Acknowledge_GET.getCmdIndex());

            @Override
            public boolean isAcknowledged() {
                return setting.getAcknowledged();
            }

            @Override
            public void setAcknowledged(boolean value) {
                setting.setAcknowledged(value);
            }
        };

        timeOutSetting = new TimeOutSettingView.TimeOutListener() {
            // The view's second option is the item's enabled flag; onSecondOptionChanged and
            // isSecondOptionChecked share it.
            TimeoutSetting setting = (TimeoutSetting) commands.findItemByCmd(CommandCode.Time_OutSetting_GET.getCmdIndex());

            @Override
            public boolean isSecondOptionChecked() {
                return setting.getEnabled();
            }

            @Override
            public void onSecondOptionChanged(boolean value) {
                setting.setEnabled(value);
            }
        };

        startUpMode = new StartUpModeView.ModeListener() {
            // The mode is stored exactly as given, with no range check, and getMode returns it
            // unchanged.
            StartModeSetting setting = (StartModeSetting) commands.findItemByCmd(CommandCode.START_MODE_GET.getCmdIndex());

            @Override
            public void onModeChanged(int mode) {
                setting.setMode(mode);
            }

            @Override
            public int getMode() {
                return setting.getMode();
            }
        };

        userMode = new UserModeView.ModeListener() {
            // The user right is stored as the int the view reports, and getMode reads the same
            // field.
            UserRightSetting setting = (UserRightSetting) device.getBleDevice().findItemByCmd(CommandCode.USER_RIGHT_GET.getCmdIndex());

            @Override
            public void onModeSelected(int value) {
                setting.setUserRight(value);
            }

            @Override
            public int getMode() {
                return setting.getUserRight();
            }
        };

        siteAndUserId = new SiteAndUserIDView.SiteAndUserIdListener() {
            // The site ID is kept in the item's userName field and the user ID in its userAlias
            // field, and the getters read the same fields back.
            SiteUserCommand setting = (SiteUserCommand) device.getBleDevice().findItemByCmd(CommandCode.SITE_USER_GET.getCmdIndex());

            @Override
            public void onSiteIdChanged(String siteId) {
                setting.setUserName(siteId);
            }

            @Override
            public void onUserIdChanged(String userId) {
                setting.setUserAlias(userId);
            }

            @Override
            public String getSiteID() {
                return setting.getUserName();
            }

            @Override
            public String getUserID() {
                return setting.getUserAlias();
            }
        };

        passwordAccess = new PasswordAccessView.PasswordCallback() {
            // The password string is stored and returned as is; there is no validation or masking
            // here.
            PasswordSetting setting = (PasswordSetting) device.getBleDevice().findItemByCmd(CommandCode.PASSWORD_GET.getCmdIndex());

            @Override
            public void onPasswordChanged(String pwd) {
                setting.setPassword(pwd);
            }

            @Override
            public String getPassword() {
                return setting.getPassword();
            }
        };

        policyEnforcement = new PolicyEnforcementView.PolicyCallback() {
            // Maps the view's four checkboxes onto the item's four flags: first checked to
            // optionOne, first option to optionTwo, second checked to optionThree, and second
            // option to optionFour.
            PolicyFlags setting = (PolicyFlags) device.getBleDevice().findItemByCmd(CommandCode.POLICY_GET.getCmdIndex());

            @Override
            public void setFirstChecked(boolean value) { setting.setOptionOne(value); }

            @Override
            public boolean isSecondChecked() {
                return setting.getOptionThree();
            }

            @Override
            public void setSecondChecked(boolean value) {
                setting.setOptionThree(value);
            }

            @Override
            public boolean isFirstChecked() {
                return setting.getOptionOne();
            }

            @Override
            public void setSecondOption(boolean value) { setting.setOptionFour(value); }

            @Override
            public boolean isFirstOption() { return setting.getOptionTwo(); }

            @Override
            public void setFirstOption(boolean value) { setting.setOptionTwo(value); }

            @Override
            public boolean isSecondOption() {
                return setting.getOptionFour();
            }
        };

        lastRuntime = new LastRuntimeView.RuntimeProvider() {
            @Override
            public short getLastRuntime() {
                // Looked up on each call, and a missing item yields 0. The literal 0 fits in a
                // short, so the conditional stays of type short without a cast.
                LastRuntimeCommand command = (LastRuntimeCommand) device.getBleDevice().findItemByCmd(CommandCode.LAST_RUNTIME_GET.getCmdIndex());
                return (command == null ? 0 : command.getRuntime());
            }
        };

        zeroAtStart = new ZeroAtStartView.StateListener() {
            // The zero-at-start state is the enabled flag of the power-zero item.
            EnableSetting setting = (EnableSetting) device.getBleDevice().findItemByCmd(CommandCode.POWER_ZERO_GET.getCmdIndex());

            @Override
            public void onStateChanged(boolean isEnable) {
                setting.setEnabled(isEnable);
            }

            @Override
            public boolean isEnabled() {
                return setting.getEnabled();
            }
        };

        averageType = new AverageTypeView.AverageTypeListener() {
            // The average type passes through as an int in both directions, with no check against
            // a set of allowed values.
            AverageTypeSetting setting = (AverageTypeSetting) device.getBleDevice().findItemByCmd(CommandCode.AVERAGE_TYPE_GET.getCmdIndex());

            @Override
            public void setAverageType(int type) {
                setting.setAverageType(type);
            }

            @Override
            public int getType() {
                return setting.getAverageType();
            }
        };

        glanceMode = new GlanceModeView.GlanceModeCallback() {
            // Two separate items back this view. The enable flag lives in the glance mode item and
            // the ordered byte list in the glance sequence item, so changing one does not touch
            // the other.
            GlanceMode glanceMode = (GlanceMode) device.getBleDevice().findItemByCmd(CommandCode.GLANCE_MODE_GET.getCmdIndex());
            GlanceSequence glanceSequence = (GlanceSequence) device.getBleDevice().findItemByCmd(CommandCode.GLANCE_SEQ_GET.getCmdIndex());

            @Override
            public List<Byte> getSelectedBytes() {
                return glanceSequence.getSequence();
            }

            @Override
            public boolean isGlanceEnabled() {
                return glanceMode.isEnabled();
            }

            @Override
            public void onEnabledChanged(boolean enabled) {
                glanceMode.setEnabled(enabled);
            }

            @Override
            public void onSelectionChanged(List<Byte> bytes) {
                glanceSequence.setSequence(bytes);
            }
        };

        dataSelection = new DataSelectionView.SelectionOptions() {
            // Options count from 1 and flags from 0: option1 maps to flag0, option2 to flag1,
            // option3 to flag2, and option4 to flag3.
            private BitFlagsCommand command = (BitFlagsCommand) device.getBleDevice().findItemByCmd(CommandCode.DATA_TYPE_GET.getCmdIndex());

            @Override
            public void setOption2(boolean isOption2) {
                command.setFlag1(isOption2);
            }

            @Override
            public boolean getOption4() {
                return command.getFlag3();
            }

            @Override
            public boolean getOption3() {
                return command.getFlag2();
            }

            @Override
            public boolean getOption2() {
                return command.getFlag1();
            }

            @Override
            public void setOption4(boolean isOption4) {
                command.setFlag3(isOption4);
            }

            @Override
            public void setOption3(boolean isOption3) {
                command.setFlag2(isOption3);
            }

            @Override
            public boolean getOption1() {
                return command.getFlag0();
            }

            @Override
            public void setOption1(boolean isOption1) {
                command.setFlag0(isOption1);
            }
        };

        logMode = new LogModeView.LogModeListener() {
            // The start type is stored in the item's primary code and the log level in its
            // secondary code.
            private LogTypeCommand setting = (LogTypeCommand) device.getBleDevice().findItemByCmd(CommandCode.LOG_TYPE_GET.getCmdIndex());

            @Override
            public void onStartTypeChanged(byte selection) {
                setting.setPrimaryCode(selection);
            }

            @Override
            public List<ValueEntry> getRadioInfos() {
                List<ValueEntry> infos = new ArrayList<>();
                // Offers two entries on each call, auto with value 0 and manual with value 1, each
                // passed true as the third argument.
                infos.add(new ValueEntry(MCSApplication.getInstance().getString(R.string.datalog_mode_auto), 0, true));
                infos.add(new ValueEntry(MCSApplication.getInstance().getString(R.string.datalog_mode_manual), 1, true));

                return infos;
            }

            @Override
            public int getStartType() {
                return setting.getPrimaryCode();
            }

            @Override
            public int getLogLevel() {
                return setting.getSecondaryCode();
            }

            @Override
            public void onLogLevelChanged(byte level) {
                setting.setSecondaryCode(level);
            }
        };

        logInterval = new LogIntervalView.IntervalCallback() {
            // The interval is a short, stored without scaling or clamping here.
            private SensorLogIntervalCommand setting = (SensorLogIntervalCommand) device.getBleDevice().findItemByCmd(CommandCode.SENSOR_LOG_INTERVAL_GET.getCmdIndex());

            @Override
            public void onIntervalChanged(short interval) {
                setting.setInterval(interval);
            }

            @Override
            public short getInterval() {
                return setting.getInterval();
            }
        };

        sensorDataLog = new SensorDataLogView.DataSource() {
            // Both items are resolved once. The log mask holds one bit per index, and the summary
            // is the device's root item, which supplies the check states.
            private SensorLogMask logMask = (SensorLogMask) device.getBleDevice().findItemByCmd(CommandCode.SENSOR_LOGMAP_GET.getCmdIndex());
            private SensorSummaryCommand summary = (SensorSummaryCommand) device.getBleDevice().getRootItem();

            private String formatName(SensorInfo sensor) {
                StringBuilder sb = new StringBuilder();
                sb.append(sensor.getName());
                // Refers to the enclosing presenter's sensorDataLog field, which holds this very
                // object once initViews has assigned it. The null check covers only a call made
                // before that assignment. The unit comes from getLabel, so an unknown unit code
                // gives an empty string.
                String unit = (sensorDataLog != null) ? sensorDataLog.getLabel(sensor.getFormat().getDispUnitCode()) : "";
                // For example, a sensor named A whose unit label is B becomes "A(B)"; an empty
                // label leaves just "A", with no parentheses.
                if (!StringUtil.isEmpty(unit)) {
                    sb.append("(").append(unit).append(")");
                }

                return sb.toString();
            }

            @Override
            public String getLabel(int index) {
                // Turns the index into a measurement unit. MeasureUnit.UNKNOWN maps to an empty
                // label instead of its name, which lets formatName drop the parentheses.
                MeasureUnit unit = MeasureUnit.fromValue(index);
                return (unit == MeasureUnit.UNKNOWN) ? "" : unit.getName();
            }

            @Override
            public Map<Integer, Boolean> getCheckStates() {
                // The check states come from the summary item's enabled map, which sensorEnable
                // also reads by sensor index.
                return summary.getEnabledMap();
            }

            @Override
            public List<Object> getIndexes() {
                List<Object> indexes = new ArrayList<>();
                // Only gas sensors are included. getNames walks the same map with the same filter,
                // so while the map is unchanged between the two calls, the nth name there belongs
                // to the nth index here.
                HashMap<Integer, SensorInfo> map = commands.getSensorReadings();
                for (Integer key : map.keySet()) {
                    SensorInfo sensor = map.get(key);
                    if (GasSensorType.isGasSensor((short) sensor.getId())) {
                        indexes.add(sensor.getIndex());
                    }
                }
                return indexes;
            }

            @Override
            public void onCheckChanged(int index, boolean checked) {
                // Sets or clears the mask bit at the given index, and isChecked reads the same bit
                // back.
                logMask.setBit(index, checked);
            }

            @Override
            public boolean isChecked(int index) {
                return logMask.isBitSet(index);
            }

            @Override
            public List<String> getNames() {
                List<String> names = new ArrayList<>();
                HashMap<Integer, SensorInfo> map = commands.getSensorReadings();
                for (Integer key : map.keySet()) {
                    SensorInfo sensor = map.get(key);
                    if (GasSensorType.isGasSensor((short) sensor.getId())) {
                        names.add(formatName(sensor));
                    }
                }
                return names;
            }
        };

        gasLibraryInfo = new GasLibraryInfoView.GasInfo() {
            // A read-only view of the gas table item: the gas id, the gas name, and two further
            // item strings that this view returns as date and time.
            private GasTableInfoCommand setting = (GasTableInfoCommand) device.getBleDevice().findItemByCmd(CommandCode.GAS_TABLE_INFO_GET.getCmdIndex());

            @Override
            public int getValue() {
                return setting.getGasId();
            }

            @Override
            public String getName() {
                return setting.getGasName();
            }

            @Override
            public String getDate() {
                return setting.getFirstName();
            }

            @Override
            public String getTime() {
                return setting.getSecondName();
            }
        };

        sensorEnable = new SensorEnableView.EnableSource() {
            // Orders items by ascending id. For example, items with ids 3, 1 and 2 end up as 1, 2,
            // 3.
            Comparator<CheckableItem> comparator = new Comparator<CheckableItem>() {
                @Override
                public int compare(CheckableItem lhs, CheckableItem rhs) {
                    return lhs.getId() - rhs.getId();
                }
            };
            @Override
            public List<CheckableItem> getItems() {
                List<CheckableItem> results = new ArrayList<>();
                // Fetched on each call, so the list reflects the current root item and sensor map.
                // Unlike getIndexes, every sensor is listed, not only gas sensors.
                SensorSummaryCommand summary = (SensorSummaryCommand) commands.getRootItem();
                HashMap<Integer, SensorInfo> map = commands.getSensorReadings();
                for (Integer key : map.keySet()) {
                    SensorInfo info = map.get(key);
                    // The label is the sensor name followed by the unit name in parentheses, with
                    // no special case for an unknown unit. The checked state is the summary map's
                    // entry for this sensor's index.
                    CheckableItem item = new CheckableItem(info.getIndex(), info.getName() + "(" + MeasureUnit.fromValue(info.getFormat().getDispUnitCode()).getName() + ")", summary.getEnabledMap().get(info.getIndex()));

                    results.add(item);
                }

                // Sorting is needed because HashMap iteration order does not follow the ids.
                Collections.sort(results, comparator);

                return results;
            }

            @Override
            public void onItemChecked(int index, boolean checked) {
                ((SensorSummaryCommand) commands.getRootItem()).setEnabled(index, checked);
                // The root summary is updated before the listener is told, so a listener that
                // reads the summary already sees the new state.
                if (listener != null) {
                    listener.onSensorEnabled(index, checked);
                }
            }
        };

         // The BLE callback exists only when the device reports a "ble" setting; otherwise
         // bleSetup stays null.
         if (device.getBleDevice().getSetting("ble") != null) {
            bleSetup = new BLEView.BLECallback() {
                // The radio power item is built with createItem from the "ble" setting rather than
                // found by command index, and it is cast to OnOffStatus. The Wi-Fi and NB-IoT
                // branches cast the same command index to OnOffOption and OnOffSetting, so each
                // cast only succeeds when the item has that type.
                OnOffStatus setting = (OnOffStatus) device.getBleDevice().createItem(CommandCode.RADIO_POWER_GET.getCmdIndex(), device.getBleDevice().getSetting("ble"));
                BleMacAddress macAddress = (BleMacAddress) device.getBleDevice().findItemByCmd(CommandCode.BLE_MAC_GET.getCmdIndex());
                BlePinSetting pinSetting = (BlePinSetting) device.getBleDevice().findItemByCmd(CommandCode.BLE_PIN_GET.getCmdIndex());

                @Override
                public boolean isEnabledValue() {
                    return setting.getRadioPower();
                }

                @Override
                public void setEnabledValue(boolean enabledValue) {
                    setting.setRadioPower(enabledValue);
                }

                @Override
                public String getMacAddress() {
                    return macAddress.getMacAddress();
                }

                @Override
                public void setPinValue(int pinValue) {
                    // The PIN is an int written straight to the item; no length or range check
                    // happens here.
                    pinSetting.setBlePin(pinValue);
                }

                @Override
                public int getPinValue() {
                    return pinSetting.getBlePin();
                }
            };
         }

         // Both wifiSetup and messageSetup are created only when a "Wi-Fi" setting exists;
         // otherwise both fields stay null.
         if (device.getBleDevice().getSetting("Wi-Fi") != null) {
             wifiSetup = new WifiView.WifiViewListener() {
                 // Four items are resolved once: radio power, the MAC text, a config item whose
                 // gas type field holds the scan interval, and the main Wi-Fi config. The main
                 // config carries SSID, key, security mode, addressing, port and channel mask.
                 OnOffOption radioPower = (OnOffOption) device.getBleDevice().findItemByCmd(CommandCode.RADIO_POWER_GET.getCmdIndex());
                 WifiMacCommand wifiMac = (WifiMacCommand) device.getBleDevice().findItemByCmd(CommandCode.WIFI_MAC_GET.getCmdIndex());
                 SafetyWifiConfig wifiConfig = (SafetyWifiConfig) device.getBleDevice().findItemByCmd(CommandCode.SAFETY_NEX_WIFI_CFG_GET.getCmdIndex());
                 WifiConfigCommand wifiConfig2 = (WifiConfigCommand) device.getBleDevice().findItemByCmd(CommandCode.WIFI_CFG_GET.getCmdIndex());
                 // The mode names are read once. getSsidList returns this list and
                 // setSelectedSsidIndex indexes into it, so both use the same order.
                 List<String> securityModes = WifiSecurityConfig.SecurityMode.getModeNames();

                 @Override
                 public void setScanInterval(int index) {
                     wifiConfig.setGasType(index);
                 }

                 @Override
                 public int getScanInterval() {
                     return wifiConfig.getGasType();
                 }

                 @Override
                 public boolean isAutoMode() {
                     return false;
                 }

                 @Override
                 public void setAutoMode(boolean autoMode) {

                 }

                 @Override
                 public boolean isNetworkEnabled() {
                     return radioPower.getRadioPower();
                 }

                 @Override
                 public String getMacAddress() {
                     return wifiMac.getText();
                 }

                 @Override
                 public String getSsid() {
                     return wifiConfig2.getSsid();
                 }

                 @Override
                 public void setSelectedSsid(String ssid) {
                     wifiConfig2.setSecurityModeByName(ssid);
                 }

                 @Override
                 public void setIpAddress(byte[] address) {
                     // Addresses travel as byte arrays in both directions, and their length is not
                     // checked here; the subnet, gateway and DNS setters follow the same pattern.
                     wifiConfig2.setIpAddress(address);
                 }

                 @Override
                 public String getSecurityKey() {
                     return wifiConfig2.getKey();
                 }

                 @Override
                 public byte[] getDnsAddress() {
                     return wifiConfig2.getDnsServer();
                 }

                 @Override
                 public void setSubnetMask(byte[] maskAddress) {
                     wifiConfig2.setSubnetMask(maskAddress);
                 }

                 @Override
                 public void setPort(int port) {
                     wifiConfig2.setPort(port);
                 }

                 @Override
                 public void setSecurityKey(String key) {
                     wifiConfig2.setKey(key);
                 }

                 @Override
                 public boolean isStaticMode() {
                     // Static addressing is the config's enabled flag, the same flag setIpMode
                     // writes.
                     return wifiConfig2.isEnabled();
                 }

                 @Override
                 public byte[] getSubnetMask() {
                     return wifiConfig2.getSubnetMask();
                 }

                 @Override
                 public int getPort() {
                     return wifiConfig2.getPort();
                 }

                 @Override
                 public byte[] getIpAddress() {
                     return wifiConfig2.getIpAddress();
                 }

                 @Override
                 public void setDnsAddress(byte[] dnsAddress) {
                     wifiConfig2.setDnsServer(dnsAddress);
                 }

                 @Override
                 public void setSsid(String ssid) {
                     wifiConfig2.setSsid(ssid);
                 }

                 @Override
                 public void setGateway(byte[] gatewayAddress) {
                     wifiConfig2.setGateway(gatewayAddress);
                 }

                 @Override
                 public String getSelectedSsid() {
                     return wifiConfig2.getModeName();
                 }

                 @Override
                 public byte[] getGateway() {
                     return wifiConfig2.getGateway();
                 }

                 @Override
                 public List<String> getSsidList() {
                     return securityModes;
                 }

                 @Override
                 public void setNetworkEnabled(boolean isNetworkEnabled) {
                     radioPower.setRadioPower(isNetworkEnabled);
                 }

                 @Override
                 public void setChannels(int channels) {
                     // The channel mask is an int bit mask passed through as given, and
                     // getChannelMask returns the stored mask.
                     wifiConfig2.setChannelMask(channels);
                 }

                 @Override
                 public int getChannelMask() {
                     return wifiConfig2.getChannelMask();
                 }

                 @Override
                 public void setSelectedSsidIndex(int index) {
                     // Looks up the mode by the name at that position and writes the mode's device
                     // value; for example, index 0 picks the first name in securityModes. An
                     // out-of-range index throws before setSecurityMode is called, and the catch
                     // swallows it, so the stored mode stays as it was.
                     try {
                         WifiSecurityConfig.SecurityMode mode = WifiSecurityConfig.SecurityMode.getMode(getSsidList().get(index));
                         wifiConfig2.setSecurityMode(mode.getDeviceValue());
                     } catch (Exception ignore) { }
                 }

                 @Override
                 public void setIpMode(int addressIndex, int portIndex) {
                     // Only portIndex decides the mode. A value of 1 turns static addressing on,
                     // and any other value, such as 0 or 2, turns it off.
                     wifiConfig2.setEnabled(portIndex == 1);
                 }
             };

             messageSetup = new MessageView.ValueListener() {
                 @Override
                 public void onValueChanged(int portIndex, String value) {
                     // Each call asks the device for the message item of that slot through
                     // createItem, with the index cast to a byte. Indexes above 127 therefore
                     // wrap; for example, 200 becomes -56.
                     MsgCommand setting = (MsgCommand) device.getBleDevice().createItem(CommandCode.MSG_COMMAND_GET.getCmdIndex(), (byte) portIndex);
                     setting.setText(value);
                 }

                 @Override
                 public String getValue(int portIndex) {
                     MsgCommand setting = (MsgCommand) device.getBleDevice().createItem(CommandCode.MSG_COMMAND_GET.getCmdIndex(), (byte) portIndex);
                     return setting.getText();
                 }
             };
         }

         // The NB-IoT callback exists only when an "nbIoT" setting exists; otherwise nbIoTSetup
         // stays null.
         if (device.getBleDevice().getSetting("nbIoT") != null) {
             nbIoTSetup = new NBIoTView.NBIoTCallback() {
                 // Three items are resolved once: radio power, the read-only module identity, and
                 // the editable config that holds the address, port and level.
                 OnOffSetting onOff = (OnOffSetting) device.getBleDevice().findItemByCmd(CommandCode.RADIO_POWER_GET.getCmdIndex());
                 NbiotBasicInfo basicInfo = (NbiotBasicInfo) device.getBleDevice().findItemByCmd(CommandCode.NBIOT_BASIC_INFO_GET.getCmdIndex());
                 NbiotConfigSetting configInfo = (NbiotConfigSetting) device.getBleDevice().findItemByCmd(CommandCode.NBIOT_CONFIG_INFO_GET.getCmdIndex());

                 @Override
                 public boolean isEnabled() {
                     return onOff.getRadioPower();
                 }

                 @Override
                 public void setEnabled(boolean value) {
                     onOff.setRadioPower(value);
                 }

                 @Override
                 public String getSimCard() {
                     // The view's SIM card field shows the IMSI, and its serial number field shows
                     // the ICCID.
                     return basicInfo.getImsi();
                 }

                 @Override
                 public int getTimeout() {
                     // The timeout is the config item's level field, and setTimeout writes that
                     // same field.
                     return configInfo.getLevel();
                 }

                 @Override
                 public void setTimeout(int timeout) {
                     configInfo.setLevel(timeout);
                 }

                 @Override
                 public void setIpAddress(byte[] address) {
                     configInfo.setAddress(address);
                 }

                 @Override
                 public String getModuleType() {
                     return basicInfo.getNetworkType();
                 }

                 @Override
                 public String getSn() {
                     return basicInfo.getIccid();
                 }

                 @Override
                 public byte[] getIpAddress() {
                     return configInfo.getAddress();
                 }

                 @Override
                 public void setPort(int port) {
                     configInfo.setPort(port);
                 }

                 @Override
                 public int getPort() {
                     return configInfo.getPort();
                 }

                 @Override
                 public String getImei() {
                     // The IMEI, like the other module identity values, is read-only here; no
                     // setter in this callback writes to the basic info item.
                     return basicInfo.getImei();
                 }
             };
         }
    }
}
