/*
 * Connects the setup screens to device settings held in the command store of a
 * DeviceConfigController. The constructor captures that store and an optional sensor-toggle
 * listener, then initViews builds one anonymous callback per screen and assigns it to a public
 * field. Each view reads and writes through its callback, which forwards to a setting command
 * object located by its command code. Nothing in this class sends anything to the device, so edits
 * stay in those command objects until other code acts on them. Many callbacks resolve their
 * setting once, when initViews runs; the man-down, last-runtime, calibration-reference,
 * sensor-enable and multi-calibration callbacks look their data up again on every call.
 */
package com.honeywell.his.ha.dc.app.setup.adapter.multirae;

import com.honeywell.his.ha.dc.R;
import android.app.Application;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.app.setup.manager.multirae.DefaultMultiRAEGasManager;
import com.honeywell.his.ha.dc.app.setup.view.CalReferenceView;
import com.honeywell.his.ha.dc.app.setup.view.CalReading;
import com.honeywell.his.ha.dc.app.setup.view.lam.LanguageView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.AlarmInformationView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.CheckableItem;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ClockInformationView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ComfortBeepView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.DataSelectionView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.GasLibraryInfoView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.GlanceModeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.LCDContrastView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.LastRuntimeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.LogIntervalView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.LogModeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ManDownView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.PasswordAccessView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.PolicyEnforcementView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SensorDataLogView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SensorEnableView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SiteAndUserIDView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.StartUpModeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.UserModeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ZeroAtStartView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.GasListView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.LCDFlipView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.MultiCalibrationView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.MultiRAECustomGasView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.MultiRAEDateAndTimeFormatView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.MultiRAETubeModeView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.MultiRAETutorialStatusView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.OperationModeView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.PumpOptionView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.TemperatureUnitView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.ToggleDisplayView;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.ConfigTaskBase;
import com.honeywell.his.ha.dc.settings.AlarmInfoSetting;
import com.honeywell.his.ha.dc.settings.BitFlagsSetting;
import com.honeywell.his.ha.dc.settings.CalMeasGasSetting;
import com.honeywell.his.ha.dc.settings.CalReferenceGasSetting;
import com.honeywell.his.ha.dc.settings.CalReferenceIndexSetting;
import com.honeywell.his.ha.dc.settings.ClockInformation;
import com.honeywell.his.ha.dc.settings.DateFormatSetting;
import com.honeywell.his.ha.dc.settings.GasConfig;
import com.honeywell.his.ha.dc.settings.GasConfigCommand;
import com.honeywell.his.ha.dc.settings.GasSetting;
import com.honeywell.his.ha.dc.settings.GasTableInfoCommand;
import com.honeywell.his.ha.dc.settings.GlanceModeSetting;
import com.honeywell.his.ha.dc.settings.GlanceSeqSetting;
import com.honeywell.his.ha.dc.settings.LanguageIndexCommand;
import com.honeywell.his.ha.dc.settings.LanguageListCommand;
import com.honeywell.his.ha.dc.settings.LastTenGasCommand;
import com.honeywell.his.ha.dc.settings.LcdContrastSetting;
import com.honeywell.his.ha.dc.settings.LcdFlipCommand;
import com.honeywell.his.ha.dc.settings.LogTypeCommand;
import com.honeywell.his.ha.dc.settings.MultiCalibrationSetting;
import com.honeywell.his.ha.dc.settings.PasswordSetting;
import com.honeywell.his.ha.dc.settings.PolicySetting;
import com.honeywell.his.ha.dc.settings.PowerZeroSetting;
import com.honeywell.his.ha.dc.settings.PumpOptionSetting;
import com.honeywell.his.ha.dc.settings.RunningMode;
import com.honeywell.his.ha.dc.settings.RuntimeCommand;
import com.honeywell.his.ha.dc.settings.SecureBeep;
import com.honeywell.his.ha.dc.settings.SensorLogIntervalCommand;
import com.honeywell.his.ha.dc.settings.SensorLogMapSetting;
import com.honeywell.his.ha.dc.settings.SensorSummaryCommand;
import com.honeywell.his.ha.dc.settings.SiteUserCommand;
import com.honeywell.his.ha.dc.settings.StartModeCommand;
import com.honeywell.his.ha.dc.settings.TemperatureUnitCommand;
import com.honeywell.his.ha.dc.settings.TimeFormatSetting;
import com.honeywell.his.ha.dc.settings.ToggleDisplaySetting;
import com.honeywell.his.ha.dc.settings.TubeModeSetting;
import com.honeywell.his.ha.dc.settings.TutorialStatusSetting;
import com.honeywell.his.ha.dc.settings.UserRightSetting;
import com.honeywell.his.ha.dc.settings.WorkerDownSetting;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.c.p.model.ValueEntry;
import com.honeywell.his.ha.dc.core.config.model.sensor.GasInfo;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.c.device.model.GasSensor;
import com.honeywell.his.ha.dc.c.device.model.Unit2;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one callback per setup view in public fields that the views consume. The private fields
 * give every callback access to the shared command store. A callback is only valid after initViews
 * has assigned it, which the constructor does before returning.
 */
public class MultiRAESetupAdapter {
    /**
     * Read-only callback for the recent-gas list; it is built from the LAST_TEN_GAS_GET items
     * present when initViews runs.
     */
    public GasListView.GasListener lastTenGasList;
    /**
     * Editable callback for the user's gas list; it edits the GasSetting objects found under
     * MY_GAS_GET when initViews ran, addressed by position.
     */
    public GasListView.GasListener myGasList;
    public LCDContrastView.ContrastCallback lcdContrast;
    public LCDFlipView.FlipState lcdFlip;
    public LanguageView.LanguageProvider language;
    public MultiCalibrationView.CalibrationSource multiCalibration;
    public ZeroAtStartView.StateListener zeroAtStart;
    public StartUpModeView.ModeListener startUpMode;
    public DataSelectionView.SelectionOptions dataSelection;
    public AlarmInformationView.AlarmInformationCallback alarmInformation;
    public SiteAndUserIDView.SiteAndUserIdListener siteAndUserId;
    public ClockInformationView.DateListener clockInformation;
    public LastRuntimeView.RuntimeProvider lastRuntime;
    public ToggleDisplayView.ToggleDisplayCallbacks toggleDisplay;
    public PolicyEnforcementView.PolicyCallback policyEnforcement;
    public GasLibraryInfoView.GasInfo gasLibraryInfo;
    public CalReferenceView.ReadingDataSource calReference;
    public GlanceModeView.GlanceModeCallback glanceMode;
    public SensorEnableView.EnableSource sensorEnable;

    /**
     * Source of the BLE command store. Several callbacks call getBleDevice on it each time, so
     * they see whatever object it returns at that moment.
     */
    private DeviceConfigController device;
    public LogModeView.LogModeListener logMode;
    public LogIntervalView.IntervalCallback logInterval;
    public TemperatureUnitView.TemperatureUnitCallbacks temperatureUnit;
    /**
     * Custom gas callback; myGasList and lastTenGasList call its getGases, so it must be assigned
     * before those two run.
     */
    public MultiRAECustomGasView.GasDataListener customGas;
    public MultiRAEDateAndTimeFormatView.DateFormatListener dateTimeFormat;
    public MultiRAETubeModeView.TubeModeCallbacks tubeMode;
    public PasswordAccessView.PasswordCallback passwordAccess;
    public PumpOptionView.PumpOptionCallbacks pumpOption;
    public MultiRAETutorialStatusView.TutorialStatusCallbacks tutorialStatus;

    public SensorDataLogView.DataSource sensorDataLog;
    public OperationModeView.OperationModeCallbacks operationMode;
    public UserModeView.ModeListener userMode;
    public ComfortBeepView.BeepListener comfortBeep;
    public ManDownView.ManDownListener manDown;
    /**
     * Store captured once in the constructor from manager.getBleDevice(); callbacks that use this
     * field keep working on that same object even if the controller later returns another one.
     */
    private ConfigTaskBase commandStore;

    /**
     * Order matters here: device and commandStore must be set before initViews, because the
     * callback field initializers inside initViews query them immediately.
     */
    public MultiRAESetupAdapter(DeviceConfigController manager, SensorToggleListener listener) {
        this.device = manager;
        commandStore = manager.getBleDevice();
        // May be null; onItemChecked in the sensor-enable callback checks for that before
        // notifying.
        sensorToggleListener = listener;
        initViews();
    }

    /**
     * Read at call time by the sensor-enable callback, not when the callback is built.
     */
    private SensorToggleListener sensorToggleListener;

    /**
     * Rebuilds every callback field from the current store contents; calling it again replaces all
     * callbacks and re-snapshots the gas lists. Each anonymous class resolves its cached setting
     * in a field initializer, so the store must already hold those items when this runs.
     */
    public void initViews() {
        // Snapshot of the custom gas commands. Each item is cast to GasConfigCommand, so the store
        // must only return that type under CUSTOM_GAS_GET. The list positions become the index
        // argument of every customGas setter.
        List<AbstractCalCommand> customGasListitems = device.getBleDevice().getItemsByIndex(CommandCode.CUSTOM_GAS_GET.getCmdIndex());
        List<GasConfigCommand> customGasListItemsTmp = new ArrayList<>();
        for (AbstractCalCommand item : customGasListitems) {
            customGasListItemsTmp.add((GasConfigCommand) item);
        }
        // Copied into a final local so the anonymous customGas callback can capture it; later
        // additions to the store are not seen.
        final List<GasConfigCommand> customgases = customGasListItemsTmp;

        // "Disabled" on the view means the device uses its current time instead of the stored
        // date: onDisableChanged and isDisabled both go to the useCurrentTime flag.
        clockInformation = new ClockInformationView.DateListener() {
            ClockInformation clockInformation = (ClockInformation) commandStore.findItemByCmd(CommandCode.CLOCK_INFORMATION_GET
                    .getCmdIndex());

            @Override
            public void onDisableChanged(boolean disable) {
                clockInformation.setUseCurrentTime(disable);
            }

            @Override
            public void onDateChanged(Date date) {
                clockInformation.setDate(date);
            }

            @Override
            public boolean isDisabled() {
                return clockInformation.isUseCurrentTime();
            }

            @Override
            public Date getDate() {
                // Only this getter checks for a missing ClockInformation; the other methods assume
                // the item was found when initViews ran.
                return clockInformation == null ? null : clockInformation.getDate();
            }
        };

        // Date and time formats live in two separate setting commands; each format is carried as a
        // single raw byte in both directions.
        dateTimeFormat = new MultiRAEDateAndTimeFormatView.DateFormatListener() {
            DateFormatSetting dateFormatSetting = (DateFormatSetting) commandStore.findItemByCmd(CommandCode.DATE_FORMAT_GET
                    .getCmdIndex());
            TimeFormatSetting timeFormatSetting = (TimeFormatSetting) commandStore.findItemByCmd(CommandCode.TIME_FORMAT_GET
                    .getCmdIndex());

            @Override
            public void setTimeFormat(byte timeformat) {
                timeFormatSetting.setFormat(timeformat);
            }

            @Override
            public byte getTimeFormat() {

                return timeFormatSetting.getFormat();
            }

            @Override
            public byte getDateFormat() {
                return dateFormatSetting.getValue();
            }

            @Override
            public void setDateFormat(byte dateFormat) {
                dateFormatSetting.setValue(dateFormat);
            }
        };

        // Looks the runtime command up on each call rather than caching it, so a value loaded
        // after initViews is still returned.
        lastRuntime = new LastRuntimeView.RuntimeProvider() {
            @Override
            public short getLastRuntime() {
                RuntimeCommand runtime = (RuntimeCommand) device.getBleDevice().findItemByCmd(CommandCode.LAST_RUNTIME_GET
                        .getCmdIndex());
                // A missing runtime command reads as zero, so the view cannot tell "no data" apart
                // from a zero runtime.
                return runtime == null ? 0 : runtime.getValue();
            }
        };

        // Maps a checkbox onto a byte flag. Only the value 1 counts as checked; any other stored
        // byte reads as unchecked. Writes are normalized to 1 or 0.
        lcdFlip = new LCDFlipView.FlipState() {
            LcdFlipCommand lcdFlip = (LcdFlipCommand) device.getBleDevice().findItemByCmd(CommandCode.LCD_LCDFLIP_GET
                    .getCmdIndex());

            @Override
            public boolean isChecked() {
                return lcdFlip.getFlip() == 1;
            }

            @Override
            public void setChecked(boolean isChecked) {
                lcdFlip.setFlip(isChecked ? (byte) 1 : (byte) 0);
            }
        };

        // Passes the contrast byte straight through in both directions with no range checking
        // here.
        lcdContrast = new LCDContrastView.ContrastCallback() {
            LcdContrastSetting contrast = (LcdContrastSetting) commandStore.findItemByCmd(CommandCode.LCD_CONTRAST_GET
                    .getCmdIndex());

            @Override
            public byte getContrast() {
                return contrast.getContrast();
            }

            @Override
            public void onContrastChanged(byte value) {
                contrast.setContrast(value);
            }
        };

        // The selected index is stored as the device unit value without translation. Position 0 in
        // getUnits (ppm) therefore writes 0, and position 1 (mg/m3) writes 1, so the list order
        // must match the device encoding.
        temperatureUnit = new TemperatureUnitView.TemperatureUnitCallbacks() {
            TemperatureUnitCommand unit = (TemperatureUnitCommand) commandStore.findItemByCmd(CommandCode.TEMPERATURE_UNIT_GET
                    .getCmdIndex());

            @Override
            public List<String> getUnits() {
                List<String> result = new ArrayList<String>();
                result.add(MCSApplication.getInstance().getString(R.string.unit_ppm));
                result.add(MCSApplication.getInstance().getString(R.string.unit_mg_m3));
                return result;
            }

            @Override
            public void onUnitSelected(int unitIndex) {
                unit.setUnit(unitIndex);
            }

            @Override
            public int getSelectedIndex() {
                return unit.getUnit();
            }
        };
        // Start-up mode is stored as the plain int the view reports.
        startUpMode = new StartUpModeView.ModeListener() {
            StartModeCommand startup = (StartModeCommand) commandStore.findItemByCmd(CommandCode.START_MODE_GET
                    .getCmdIndex());

            @Override
            public void onModeChanged(int mode) {
                startup.setMode(mode);
            }

            @Override
            public int getMode() {
                return startup.getMode();
            }
        };

        // The user mode value the view selects is written directly as the right value of
        // UserRightSetting.
        userMode = new UserModeView.ModeListener() {
            UserRightSetting user = (UserRightSetting) device.getBleDevice().findItemByCmd(CommandCode.USER_RIGHT_GET
                    .getCmdIndex());

            @Override
            public void onModeSelected(int selected) {
                user.setRight(selected);
            }

            @Override
            public int getMode() {
                return user.getRight();
            }
        };
        // The language list comes back as the raw byte payload of the list command; interpreting
        // it is left to LanguageView. The selected language is a single byte index held in a
        // separate command.
        language = new LanguageView.LanguageProvider() {
            LanguageListCommand languageList = (LanguageListCommand) commandStore.findItemByCmd(CommandCode.LANGUAGE_LIST_GET
                    .getCmdIndex());
            LanguageIndexCommand languageIndex = (LanguageIndexCommand) commandStore.findItemByCmd(CommandCode.LANGUAGE_INDEX_GET
                    .getCmdIndex());

            @Override
            public void selectLanguage(byte index) {
                languageIndex.setValue(index);
            }

            @Override
            public byte getLanguageIndex() {
                return languageIndex.getValue();
            }

            @Override
            public byte[] getLanguageList() {
                return languageList.getData();
            }
        };
        // Alarm level and kind are stored in the type and sound fields of a single
        // AlarmInfoSetting; the two getters read those same two fields.
        alarmInformation = new AlarmInformationView.AlarmInformationCallback() {
            AlarmInfoSetting alarm = (AlarmInfoSetting) commandStore.findItemByCmd(CommandCode.ALARM_INFO_GET.getCmdIndex
                    ());

            @Override
            public void setAlarmLevel(byte alarmlevel) {
                alarm.setAlarmType(alarmlevel);
            }

            @Override
            public void setAlarmKind(byte alarmkind) {
                alarm.setSound(alarmkind);
            }

            @Override
            public byte getAlarmKind() {
                return alarm.getAlarmType();
            }

            @Override
            public byte getAlarmType() {
                return alarm.getSound();
            }
        };
        // The comfort beep is a single boolean on the SecureBeep setting.
        comfortBeep = new ComfortBeepView.BeepListener() {
            SecureBeep secureBeep = (SecureBeep) commandStore.findItemByCmd(CommandCode.SECURE_BEEP_GET.getCmdIndex());

            @Override
            public boolean isBeepOn() {
                return secureBeep.getBeep();
            }

            @Override
            public void onBeepChanged(boolean beepon) {
                secureBeep.setBeep(beepon);
            }
        };

        // The site ID is kept in the user-name field of SiteUserCommand and the user ID in its
        // password field; the getters read back from the same fields.
        siteAndUserId = new SiteAndUserIDView.SiteAndUserIdListener() {
            SiteUserCommand site = (SiteUserCommand) device.getBleDevice().findItemByCmd(CommandCode.SITE_USER_GET.getCmdIndex
                    ());

            @Override
            public void onSiteIdChanged(String siteid) {
                site.setUserName(siteid);
            }

            @Override
            public void onUserIdChanged(String userid) {
                site.setPassword(userid);
            }

            @Override
            public String getSiteID() {
                return site.getUserName();
            }

            @Override
            public String getUserID() {
                return site.getPassword();
            }
        };

        // Every method fetches the WorkerDownSetting anew. When it is absent, getters return 0 or
        // false and setters do nothing. The fields map as follows: fall delay to timeout,
        // secondary sensitivity to first mode, secondary custom value to first value, worker-down
        // sensitivity to second mode, custom sensitivity to second value, warning timer to delay,
        // and warning duration to threshold.
        manDown = new ManDownView.ManDownListener() {
            @Override
            public void setFallDelay(int delay) {
                WorkerDownSetting workerDownSetting = (WorkerDownSetting) device.getBleDevice().findItemByCmd(CommandCode
                        .WORKER_DOWN_GET.getCmdIndex());
                if (null != workerDownSetting) {
                    workerDownSetting.setTimeout(delay);
                }
            }

            // Enabling writes first mode 3. The secondary options list has three entries (indexes
            // 0 to 2), so 3 lies outside that range. Disabling calls resetFirstValue instead of
            // writing a mode.
            @Override
            public void setSecondaryEnabled(boolean enabled) {
                WorkerDownSetting workerDownSetting = (WorkerDownSetting) device.getBleDevice().findItemByCmd(CommandCode
                        .WORKER_DOWN_GET.getCmdIndex());
                if (null != workerDownSetting) {
                    if (enabled) {
                        workerDownSetting.setFirstMode(3);
                    } else {
                        workerDownSetting.resetFirstValue();
                    }
                }
            }

            // The zero fallback is indistinguishable from a real zero-second delay.
            @Override
            public int getFallDelay() {
                WorkerDownSetting workerDownSetting = (WorkerDownSetting) device.getBleDevice().findItemByCmd(CommandCode
                        .WORKER_DOWN_GET.getCmdIndex());
                return null == workerDownSetting ? 0 : workerDownSetting.getTimeout();
            }

            @Override
            public int getSecondarySensitivity() {
                WorkerDownSetting workerDownSetting = (WorkerDownSetting) device.getBleDevice().findItemByCmd(CommandCode
                        .WORKER_DOWN_GET.getCmdIndex());
                return null == workerDownSetting ? 0 : workerDownSetting.getFirstMode();
            }

            @Override
            public void setSecondaryCustomValue(int value) {
                WorkerDownSetting workerDownSetting = (WorkerDownSetting) device.getBleDevice().findItemByCmd(CommandCode
                        .WORKER_DOWN_GET.getCmdIndex());
                if (null != workerDownSetting) {
                    workerDownSetting.setFirstValue(value);
                }
            }

            // Three labels for the first-mode sensitivities. The position order (low, medium,
            // high) is what the view pairs with the stored mode.
            @Override
            public List<String> getSecondaryOptions() {
                List<String> list = new ArrayList<>();
                list.add(MCSApplication.getInstance().getString(R.string.sensitivity_low_secondary));
                list.add(MCSApplication.getInstance().getString(R.string.sensitivity_medium_secondary));
                list.add(MCSApplication.getInstance().getString(R.string.sensitivity_high_secondary));
                return list;
            }

            @Override
            public void setFallDetectionEnabled(boolean enabled) {
                WorkerDownSetting workerDownSetting = (WorkerDownSetting) device.getBleDevice().findItemByCmd(CommandCode
                        .WORKER_DOWN_GET.getCmdIndex());
                if (null != workerDownSetting) {
                    workerDownSetting.setEnabled(enabled);
                }
            }

            @Override
            public int getWorkerDownSensitivity() {
                WorkerDownSetting workerDownSetting = (WorkerDownSetting) device.getBleDevice().findItemByCmd(CommandCode
                        .WORKER_DOWN_GET.getCmdIndex());
                return null == workerDownSetting ? 0 : workerDownSetting.getSecondMode();
            }

            @Override
            public int getWorkerDownWarningTimer() {
                WorkerDownSetting workerDownSetting = (WorkerDownSetting) device.getBleDevice().findItemByCmd(CommandCode
                        .WORKER_DOWN_GET.getCmdIndex());
                return null == workerDownSetting ? 0 : workerDownSetting.getDelay();
            }

            // Three labels for the second-mode sensitivities, ordered low, medium, high; they are
            // paired with secondMode the same way the secondary options are paired with firstMode.
            @Override
            public List<String> getSensitivityOptions() {
                List<String> list = new ArrayList<>();
                list.add(MCSApplication.getInstance().getString(R.string.relay_event_low));
                list.add(MCSApplication.getInstance().getString(R.string.sensitivity_medium));
                list.add(MCSApplication.getInstance().getString(R.string.relay_event_high));
                return list;
            }

            @Override
            public void setCustomSensitivity(int value) {
                WorkerDownSetting workerDownSetting = (WorkerDownSetting) device.getBleDevice().findItemByCmd(CommandCode
                        .WORKER_DOWN_GET.getCmdIndex());
                if (null != workerDownSetting) {
                    workerDownSetting.setSecondValue(value);
                }
            }

            @Override
            public void setWarningDuration(int value) {
                WorkerDownSetting workerDownSetting = (WorkerDownSetting) device.getBleDevice().findItemByCmd(CommandCode
                        .WORKER_DOWN_GET.getCmdIndex());
                if (null != workerDownSetting) {
                    workerDownSetting.setThreshold(value);
                }
            }

            // Mirrors setSecondaryEnabled for the second mode pair: enabling writes mode 3, one
            // past the three listed options, and disabling calls resetSecondValue.
            @Override
            public void setCustomSensitivityEnabled(boolean enabled) {
                WorkerDownSetting workerDownSetting = (WorkerDownSetting) device.getBleDevice().findItemByCmd(CommandCode
                        .WORKER_DOWN_GET.getCmdIndex());
                if (null != workerDownSetting) {
                    if (enabled) {
                        workerDownSetting.setSecondMode(3);
                    } else {
                        workerDownSetting.resetSecondValue();
                    }
                }
            }

            // Returns false both when the setting is missing and when detection is off.
            @Override
            public boolean isFallDetectionEnabled() {
                WorkerDownSetting workerDownSetting = (WorkerDownSetting) device.getBleDevice().findItemByCmd(CommandCode
                        .WORKER_DOWN_GET.getCmdIndex());
                return null != workerDownSetting && workerDownSetting.isEnabled();
            }

            @Override
            public int getCustomSensitivity() {
                WorkerDownSetting workerDownSetting = (WorkerDownSetting) device.getBleDevice().findItemByCmd(CommandCode
                        .WORKER_DOWN_GET.getCmdIndex());
                return null == workerDownSetting ? 0 : workerDownSetting.getSecondValue();
            }

            @Override
            public int getSecondaryCustomValue() {
                WorkerDownSetting workerDownSetting = (WorkerDownSetting) device.getBleDevice().findItemByCmd(CommandCode
                        .WORKER_DOWN_GET.getCmdIndex());
                return null == workerDownSetting ? 0 : workerDownSetting.getFirstValue();
            }

            @Override
            public int getWarningDuration() {
                WorkerDownSetting workerDownSetting = (WorkerDownSetting) device.getBleDevice().findItemByCmd(CommandCode
                        .WORKER_DOWN_GET.getCmdIndex());
                return null == workerDownSetting ? 0 : workerDownSetting.getThreshold();
            }

            @Override
            public void setSecondarySensitivity(int value) {
                WorkerDownSetting workerDownSetting = (WorkerDownSetting) device.getBleDevice().findItemByCmd(CommandCode
                        .WORKER_DOWN_GET.getCmdIndex());
                if (null != workerDownSetting) {
                    workerDownSetting.setFirstMode(value);
                }
            }

            // Uses -1 in the threshold as the marker for "not enabled", so a threshold of -1 reads
            // as disabled even when the other secondary fields are set.
            @Override
            public boolean isSecondaryEnabled() {
                WorkerDownSetting workerDownSetting = (WorkerDownSetting) device.getBleDevice().findItemByCmd(CommandCode
                        .WORKER_DOWN_GET.getCmdIndex());
                return null != workerDownSetting && workerDownSetting.getThreshold() != -1;
            }

            // The secondary feature counts as available only when both first mode and first value
            // are set, -1 in either one meaning absent. For example, mode 2 with value -1 gives
            // false.
            @Override
            public boolean isSecondaryAvailable() {
                WorkerDownSetting workerDownSetting = (WorkerDownSetting) device.getBleDevice().findItemByCmd(CommandCode
                        .WORKER_DOWN_GET.getCmdIndex());

                return null != workerDownSetting && workerDownSetting.getFirstMode() != -1 && workerDownSetting.getFirstValue()
                        != -1;
            }

            // Writes the warning timer into the delay field; getWorkerDownWarningTimer reads the
            // same field back.
            @Override
            public void setTimerValue(int value) {
                WorkerDownSetting workerDownSetting = (WorkerDownSetting) device.getBleDevice().findItemByCmd(CommandCode
                        .WORKER_DOWN_GET.getCmdIndex());
                if (null != workerDownSetting) {
                    workerDownSetting.setDelay(value);
                }
            }

            @Override
            public void setSensitivity(int value) {
                WorkerDownSetting workerDownSetting = (WorkerDownSetting) device.getBleDevice().findItemByCmd(CommandCode
                        .WORKER_DOWN_GET.getCmdIndex());
                if (null != workerDownSetting) {
                    workerDownSetting.setSecondMode(value);
                }
            }
        };

        // The operation mode checkbox maps straight onto the running flag of RunningMode.
        operationMode = new OperationModeView.OperationModeCallbacks() {
            RunningMode runningMode = (RunningMode) commandStore.findItemByCmd(CommandCode.RUNNING_MODEL_GET
                    .getCmdIndex());

            @Override
            public boolean isChecked() {
                return runningMode.getRunning();
            }

            @Override
            public void setChecked(boolean checked) {
                runningMode.setRunning(checked);
            }
        };

        // Glance mode uses two settings, an on/off flag in GlanceModeSetting and the ordered byte
        // sequence of selected items in GlanceSeqSetting. The list passed to onSelectionChanged
        // goes to setValues as-is.
        glanceMode = new GlanceModeView.GlanceModeCallback() {
            GlanceModeSetting glanceModeSetting = (GlanceModeSetting) device.getBleDevice().findItemByCmd(CommandCode
                    .GLANCE_MODE_GET.getCmdIndex());
            GlanceSeqSetting glanceSeqSetting = (GlanceSeqSetting) device.getBleDevice().findItemByCmd(CommandCode
                    .GLANCE_SEQ_GET.getCmdIndex());

            @Override
            public List<Byte> getSelectedBytes() {
                return glanceSeqSetting.getValues();
            }

            @Override
            public boolean isGlanceEnabled() {
                return glanceModeSetting.getEnabled();
            }

            @Override
            public void onEnabledChanged(boolean checked) {
                glanceModeSetting.setEnabled(checked);
            }

            @Override
            public void onSelectionChanged(List<Byte> selectedByte) {
                glanceSeqSetting.setValues(selectedByte);
            }
        };

        // A single on/off flag in ToggleDisplaySetting.
        toggleDisplay = new ToggleDisplayView.ToggleDisplayCallbacks() {
            ToggleDisplaySetting toggleDisplaySetting = (ToggleDisplaySetting) device.getBleDevice().findItemByCmd
                    (CommandCode.TOGGLE_DISPLAY_GET.getCmdIndex());

            @Override
            public void onToggled(boolean enabled) {
                toggleDisplaySetting.setEnabled(enabled);
            }

            @Override
            public boolean isToggled() {
                return toggleDisplaySetting.isEnabled();
            }
        };

        // Exposes a boolean as a two-entry list. Position 0 is disable and position 1 is enable,
        // matching the entry values 0 and 1.
        tutorialStatus = new MultiRAETutorialStatusView.TutorialStatusCallbacks() {
            TutorialStatusSetting tutorialStatusSetting = (TutorialStatusSetting) device.getBleDevice().findItemByCmd
                    (CommandCode.TUTORIAL_STATUS_GET.getCmdIndex());

            @Override
            public void onItemSelected(int index) {
                // Any nonzero index counts as done, so a stray index such as 2 also sets the
                // tutorial as done.
                tutorialStatusSetting.setTutorialDone(index != 0);
            }

            @Override
            public int getSelectedIndex() {
                return tutorialStatusSetting.isTutorialDone() ? 1 : 0;
            }

            @Override
            public List<ValueEntry> getItems() {
                List<ValueEntry> items = new ArrayList<>();
                Application application = MCSApplication.getInstance();
                items.add(new ValueEntry(application.getString(R.string.option_disable), 0, true));
                items.add(new ValueEntry(application.getString(R.string.option_enable), 1, true));
                return items;
            }
        };

        // The entry values (0xAA for disable, 0 for the benzene mode) differ from the list
        // positions. The int the view passes to onItemSelected is stored unchanged, and
        // getSelectedIndex returns the stored value unchanged.
        tubeMode = new MultiRAETubeModeView.TubeModeCallbacks() {
            TubeModeSetting tubeModeSetting = (TubeModeSetting) device.getBleDevice().findItemByCmd(CommandCode.TUBE_MODE_GET
                    .getCmdIndex());

            @Override
            public void onItemSelected(int index) {
                tubeModeSetting.setTubeMode(index);
            }

            @Override
            public int getSelectedIndex() {
                return tubeModeSetting.getTubeMode();
            }

            @Override
            public List<ValueEntry> getItems() {
                List<ValueEntry> items = new ArrayList<>();
                Application application = MCSApplication.getInstance();
                items.add(new ValueEntry(application.getString(R.string.option_disable), 0xAA, true));
                items.add(new ValueEntry(application.getString(R.string.tube_mode_benzene), 0, true));
                return items;
            }
        };

        // Passes the password string through to PasswordSetting with no validation here.
        passwordAccess = new PasswordAccessView.PasswordCallback() {
            PasswordSetting passwordSetting = (PasswordSetting) device.getBleDevice().findItemByCmd(CommandCode.PASSWORD_GET
                    .getCmdIndex());

            @Override
            public void onPasswordChanged(String password) {
                passwordSetting.setPassword(password);
            }

            @Override
            public String getPassword() {
                return passwordSetting.getPassword();
            }
        };

        // Pump option is a single byte type code, passed through in both directions.
        pumpOption = new PumpOptionView.PumpOptionCallbacks() {
            PumpOptionSetting pumpOptionSetting = (PumpOptionSetting) device.getBleDevice().findItemByCmd(CommandCode
                    .PUMP_OPTION_GET.getCmdIndex());

            @Override
            public byte getSelectedType() {
                return pumpOptionSetting.getOptionValue();
            }

            @Override
            public void onTypeSelected(byte type) {
                pumpOptionSetting.setOptionValue(type);
            }
        };

        // Two policies, each with an enabled flag and an allowed flag. "Checked" maps to enabled
        // and "option" maps to allowed, for both the first and the second policy.
        policyEnforcement = new PolicyEnforcementView.PolicyCallback() {
            PolicySetting policySetting = (PolicySetting) device.getBleDevice().findItemByCmd(CommandCode.POLICY_GET
                    .getCmdIndex());

            @Override
            public void setFirstChecked(boolean isChecked) {
                policySetting.setFirstEnabled(isChecked);
            }

            @Override
            public boolean isSecondChecked() {
                return policySetting.isSecondEnabled();
            }

            @Override
            public void setSecondChecked(boolean isChecked) {
                policySetting.setSecondEnabled(isChecked);
            }

            @Override
            public boolean isFirstChecked() {
                return policySetting.isFirstEnabled();
            }

            @Override
            public void setSecondOption(boolean isChecked) {
                policySetting.setSecondAllowed(isChecked);
            }

            @Override
            public boolean isFirstOption() {
                return policySetting.isFirstAllowed();
            }

            @Override
            public void setFirstOption(boolean isChecked) {
                policySetting.setFirstAllowed(isChecked);
            }

            @Override
            public boolean isSecondOption() {
                return policySetting.isSecondAllowed();
            }
        };

        // The zero-at-start switch maps onto the enabled flag of PowerZeroSetting.
        zeroAtStart = new ZeroAtStartView.StateListener() {
            PowerZeroSetting powerZeroSetting = (PowerZeroSetting) device.getBleDevice().findItemByCmd(CommandCode
                    .POWER_ZERO_GET.getCmdIndex());

            @Override
            public void onStateChanged(boolean enabled) {
                powerZeroSetting.setEnabled(enabled);
            }

            @Override
            public boolean isEnabled() {
                return powerZeroSetting.isEnabled();
            }
        };

        // Four independent bits of the DATA_TYPE_GET setting. OptionN maps one-to-one onto FlagN
        // for N from 1 to 4.
        dataSelection = new DataSelectionView.SelectionOptions() {
            BitFlagsSetting bitFlagsSetting = (BitFlagsSetting) device.getBleDevice().findItemByCmd(CommandCode
                    .DATA_TYPE_GET.getCmdIndex());

            @Override
            public void setOption2(boolean isChecked) {
                bitFlagsSetting.setFlagTwo(isChecked);
            }

            @Override
            public boolean getOption4() {
                return bitFlagsSetting.getFlagFour();
            }

            @Override
            public boolean getOption3() {
                return bitFlagsSetting.getFlagThree();
            }

            @Override
            public boolean getOption2() {
                return bitFlagsSetting.getFlagTwo();
            }

            @Override
            public void setOption4(boolean isChecked) {
                bitFlagsSetting.setFlagFour(isChecked);
            }

            @Override
            public void setOption3(boolean isChecked) {
                bitFlagsSetting.setFlagThree(isChecked);
            }

            @Override
            public boolean getOption1() {
                return bitFlagsSetting.getFlagOne();
            }

            @Override
            public void setOption1(boolean isChecked) {
                bitFlagsSetting.setFlagOne(isChecked);
            }
        };
        // Two values share one LogTypeCommand: the start type is the type value and the log level
        // is the mode value. Both are written as bytes and read back as ints.
        logMode = new LogModeView.LogModeListener() {
            LogTypeCommand logTypeCommand = (LogTypeCommand) device.getBleDevice().findItemByCmd(CommandCode.LOG_TYPE_GET
                    .getCmdIndex());

            @Override
            public void onStartTypeChanged(byte selectedType) {
                logTypeCommand.setTypeValue(selectedType);
            }

            @Override
            public List<ValueEntry> getRadioInfos() {
                List<ValueEntry> list = new ArrayList<>();
                // Radio entries carry values 0, 1 and 2 for auto, manual and snapshot;
                // onStartTypeChanged stores the value the view reports.
                list.add(new ValueEntry(MCSApplication.getInstance().getString(R.string.datalog_mode_auto), 0, true));
                list.add(new ValueEntry(MCSApplication.getInstance().getString(R.string.datalog_mode_manual), 1, true));
                list.add(new ValueEntry(MCSApplication.getInstance().getString(R.string.datalog_mode_snapshot), 2, true));
                return list;
            }

            @Override
            public int getStartType() {
                return logTypeCommand.getTypeValue();
            }

            @Override
            public int getLogLevel() {
                return logTypeCommand.getModeValue();
            }

            @Override
            public void onLogLevelChanged(byte selectedLevel) {
                logTypeCommand.setModeValue(selectedLevel);
            }
        };

        // The logging interval is a short passed through to SensorLogIntervalCommand with no range
        // checking here.
        logInterval = new LogIntervalView.IntervalCallback() {
            SensorLogIntervalCommand logInterval = (SensorLogIntervalCommand) device.getBleDevice().findItemByCmd
                    (CommandCode.SENSOR_LOG_INTERVAL_GET.getCmdIndex());

            @Override
            public void onIntervalChanged(short interval) {
                logInterval.setInterval(interval);
            }

            @Override
            public short getInterval() {
                return logInterval.getInterval();
            }
        };

        // Lists only gas sensors, for selecting which ones are logged. Per-sensor logging is a bit
        // in SensorLogMapSetting, and the enabled states come from the root SensorSummaryCommand;
        // both are resolved once when initViews runs.
        sensorDataLog = new SensorDataLogView.DataSource() {

            private SensorLogMapSetting logMap = (SensorLogMapSetting) device.getBleDevice().findItemByCmd(CommandCode
                    .SENSOR_LOGMAP_GET.getCmdIndex());
            // The root item of the store is assumed to be the SensorSummaryCommand; the cast fails
            // if it is some other type.
            private SensorSummaryCommand summary = (SensorSummaryCommand) device.getBleDevice().getRootItem();

            // Builds "name(unit)". For example, a sensor named X whose display unit resolves to
            // ppm gives "X(ppm)", while an unknown unit gives just "X". It goes through the outer
            // sensorDataLog field, which is already assigned by the time the view calls getNames.
            private String formatLabel(SensorInfo sensorInfo) {
                StringBuilder sb = new StringBuilder();
                sb.append(sensorInfo.getName());
                SensorDataLogView.DataSource dataSource = sensorDataLog;
                String unitLabel = dataSource != null ? dataSource.getLabel(sensorInfo.getFormat().getDispUnitCode()) : "";

                if (!StringUtil.isEmpty(unitLabel)) {
                    sb.append("(");
                    sb.append(unitLabel);
                    sb.append(")");
                }

                return sb.toString();
            }

            // Turns a unit code into its display name, or an empty string for codes that Unit2
            // reports as UNKNOWN.
            @Override
            public String getLabel(int type) {
                Unit2 unit = Unit2.fromValue(type);
                return unit != Unit2.UNKNOWN ? unit.getName() : "";
            }

            @Override
            public Map<Integer, Boolean> getCheckStates() {
                return summary.getEnabledMap();
            }

            // Filters the readings by GasSensor.isGasSensor on the sensor id, truncated to short,
            // and returns their indexes. getNames applies the same filter over the same map, so
            // both lists line up by position as long as the map does not change between the two
            // calls.
            @Override
            public List<Object> getIndexes() {
                List<Object> indexes = new ArrayList<>();
                HashMap<Integer, SensorInfo> sensors = commandStore.getSensorReadings();
                for (Integer key : sensors.keySet()) {
                    SensorInfo sensorInfo = sensors.get(key);
                    if (GasSensor.isGasSensor((short) sensorInfo.getId())) {
                        indexes.add(Integer.valueOf(sensorInfo.getIndex()));
                    }
                }
                return indexes;
            }

            // The index here is whatever the view passes as the sensor position, and it becomes a
            // bit position in the log map.
            @Override
            public void onCheckChanged(int selected, boolean isChecked) {
                logMap.setBit(selected, isChecked);
            }

            @Override
            public boolean isChecked(int index) {
                return logMap.isBitSet(index);
            }

            // Produces labels in the same key order and with the same gas-sensor filter as
            // getIndexes, so entry k of each list describes the same sensor.
            @Override
            public List<String> getNames() {
                List<String> names = new ArrayList<>();
                HashMap<Integer, SensorInfo> sensors = commandStore.getSensorReadings();
                for (Integer key : sensors.keySet()) {
                    SensorInfo sensorInfo = sensors.get(key);
                    if (GasSensor.isGasSensor((short) sensorInfo.getId())) {
                        names.add(formatLabel(sensorInfo));
                    }
                }
                return names;
            }
        };
        // Exposes table size, table version, part number and serial number through the view's
        // value, name, date and time getters respectively.
        gasLibraryInfo = new GasLibraryInfoView.GasInfo() {
            private GasTableInfoCommand gasTableInfoCommand = (GasTableInfoCommand) device.getBleDevice().findItemByCmd
                    (CommandCode.GAS_TABLE_INFO_GET.getCmdIndex());

            @Override
            public int getValue() {
                return gasTableInfoCommand.getTableSize();
            }

            @Override
            public String getName() {
                return gasTableInfoCommand.getTableVersion();
            }

            @Override
            public String getDate() {
                return gasTableInfoCommand.getPartNumber();
            }

            @Override
            public String getTime() {
                return gasTableInfoCommand.getSerialNumber();
            }
        };
        // Edits the custom gas commands snapshotted at the start of initViews. Each setter indexes
        // that list by position, so an index outside 0 to size-1 throws IndexOutOfBoundsException.
        customGas = new MultiRAECustomGasView.GasDataListener() {
            @Override
            public List<String> getGasNames() {
                // Thirteen column labels. Their order fixes the field order the custom gas view
                // shows for each gas.
                List<String> names = new ArrayList<>();
                names.add(MCSApplication.getInstance().getString(R.string.gas_name));
                names.add(MCSApplication.getInstance().getString(R.string.formula));
                names.add(MCSApplication.getInstance().getString(R.string.gas_number));
                names.add(MCSApplication.getInstance().getString(R.string.mw));
                names.add(MCSApplication.getInstance().getString(R.string.cf_9_8));
                names.add(MCSApplication.getInstance().getString(R.string.cf_10_6));
                names.add(MCSApplication.getInstance().getString(R.string.cf_11_7));
                names.add(MCSApplication.getInstance().getString(R.string.cf_lel));
                names.add(MCSApplication.getInstance().getString(R.string.high_alarm));
                names.add(MCSApplication.getInstance().getString(R.string.low_alarm));
                names.add(MCSApplication.getInstance().getString(R.string.twa_alarm));
                names.add(MCSApplication.getInstance().getString(R.string.stel_alarm));
                names.add(MCSApplication.getInstance().getString(R.string.span));
                return names;
            }

            // Builds a fresh list on every call, taking one GasConfig from each snapshotted
            // command, in the same order as the setter indexes.
            @Override
            public List<GasConfig> getGases() {
                List<GasConfig> gases = new ArrayList<>();
                for (GasConfigCommand gasConfigCommand : customgases) {
                    gases.add(gasConfigCommand.getGasConfig());
                }
                return gases;
            }

            @Override
            public void setCfLel(int index, float value) {
                customgases.get(index).setCFLel(value);
            }

            @Override
            public void setLowAlarm(int index, int value) {
                customgases.get(index).setLowAlarm(value);

            }

            @Override
            public void setSpan(int index, int value) {
                customgases.get(index).setSpan(value);
            }

            @Override
            public void setCf117(int index, float value) {
                customgases.get(index).setCF117(value);
            }

            @Override
            public void setGasName(int index, String value) {
                customgases.get(index).setGasName(value);
            }

            @Override
            public void setTwaAlarm(int index, int value) {
                customgases.get(index).setTWAAlarm(value);
            }

            @Override
            public void setCf106(int index, float value) {
                customgases.get(index).setCF106(value);
            }

            @Override
            public void setHighAlarm(int index, int value) {
                customgases.get(index).setHighAlarm(value);

            }

            @Override
            public void setGasNumber(int index, String value) {
                customgases.get(index).setGasNumber(value);
            }

            @Override
            public void setCf98(int index, float value) {
                customgases.get(index).setCF98(value);
            }

            @Override
            public void setMw(int index, float value) {
                customgases.get(index).setMW(value);
            }

            @Override
            public void setFormula(int index, String value) {
                customgases.get(index).setFomula(value);
            }

            @Override
            public void setStelAlarm(int index, int value) {
                customgases.get(index).setSTELAlarm(value);
            }
        };
        // Serves per-reading calibration reference data. Every method fetches or creates command
        // items by reading index on each call, and readingIndex is cast to byte, so values above
        // 127 wrap to negative.
        calReference = new CalReferenceView.ReadingDataSource() {
            @Override
            public List<String> getItemLabels() {
                // Fourteen labels; their order is the row order of the reference table.
                List<String> list = new ArrayList<>();
                list.add(MCSApplication.getInstance().getString(R.string.index_prefix));
                list.add(MCSApplication.getInstance().getString(R.string.cal_gas));
                list.add(MCSApplication.getInstance().getString(R.string.cal_reference_measure_unit));
                list.add(MCSApplication.getInstance().getString(R.string.cal_reference_lamp));
                list.add(MCSApplication.getInstance().getString(R.string.cal_reference_response));
                list.add(MCSApplication.getInstance().getString(R.string.cf_label));
                list.add(MCSApplication.getInstance().getString(R.string.high_alarm));
                list.add(MCSApplication.getInstance().getString(R.string.low_alarm));
                list.add(MCSApplication.getInstance().getString(R.string.cal_reference_div));
                list.add(MCSApplication.getInstance().getString(R.string.cal_reference_offset));
                list.add(MCSApplication.getInstance().getString(R.string.twa_alarm));
                list.add(MCSApplication.getInstance().getString(R.string.stel_alarm));
                list.add(MCSApplication.getInstance().getString(R.string.span));
                list.add(MCSApplication.getInstance().getString(R.string.span_2));
                return list;
            }

            // The stored index is zero-based while the view position is one-based: a stored 0 is
            // shown as position 1.
            @Override
            public int getSelectedIndex(int readingIndex) {
                CalReferenceIndexSetting setting = (CalReferenceIndexSetting) commandStore.createItem(CommandCode
                        .CAL_REFERENCE_INDEX_GET.getCmdIndex(), (byte) readingIndex);
                return setting.getIndex() + 1;
            }

            // Looks the reading up by key in the sensor-readings map; a reading index that is not
            // present makes get return null before getName is called.
            @Override
            public String getTitle(int readingIndex) {
                return commandStore.getSensorReadings().get(readingIndex).getName();
            }


            // Type 4 means a custom gas, whose formula comes from the custom gas command at
            // gasItemIndex. Any other type is resolved through the shared
            // DefaultMultiRAEGasManager. The CalMeasGasSetting fetched first does not feed into
            // the result.
            @Override
            public String getUnitText(int readingIndex, int type, int gasItemIndex) {
                CalMeasGasSetting setting = (CalMeasGasSetting) commandStore.createItem(CommandCode.CAL_MEAS_GAS_GET
                        .getCmdIndex(), (byte) readingIndex);

                DefaultMultiRAEGasManager gasManager = DefaultMultiRAEGasManager.getInstance();
                return 4 != type ? gasManager.getGas(type, gasItemIndex).getFormula() :
                        ((GasConfigCommand) commandStore.createItem(CommandCode.CUSTOM_GAS_GET.getCmdIndex(), (byte)
                                gasItemIndex)).getGasConfig().getFomula();
            }

            @Override
            public void selectItem(int readingIndex, int position) {
                CalReferenceIndexSetting setting = (CalReferenceIndexSetting) commandStore.createItem(CommandCode
                        .CAL_REFERENCE_INDEX_GET.getCmdIndex(), (byte) readingIndex);

                // Inverse of getSelectedIndex: position 3 stores 2. Position 0 would store -1.
                setting.setIndex((byte) (position - 1));
            }

            // Gathers every CAL_REFERENCE_GET item for reading i and converts each to its view
            // model; a null result from the store yields an empty list.
            @Override
            public List<? extends CalReading> getReadings(int i) {
                List<AbstractCalCommand> cmds = commandStore.findItems(CommandCode.CAL_REFERENCE_GET.getCmdIndex(), i);
                List<CalReading> refs = new ArrayList<>();
                if (null != cmds) {
                    for (int j = 0; j < cmds.size(); j++) {
                        refs.add(((CalReferenceGasSetting) cmds.get(j)).getSetupView());
                    }
                }
                return refs;
            }

            // Same type-4 split as getUnitText, but returns the gas name instead of the formula.
            @Override
            public String getValueText(int readingIndex, int type, int gasItemIndex) {
                CalMeasGasSetting setting = (CalMeasGasSetting) commandStore.createItem(CommandCode.CAL_MEAS_GAS_GET
                        .getCmdIndex(), (byte) readingIndex);

                DefaultMultiRAEGasManager gasManager = DefaultMultiRAEGasManager.getInstance();
                return 4 != type ? gasManager.getGas(type, gasItemIndex).getName() :
                        ((GasConfigCommand) commandStore.createItem(CommandCode.CUSTOM_GAS_GET.getCmdIndex(), (byte)
                                gasItemIndex)).getGasConfig().getGasName();
            }
        };

        // Snapshot of the user's gas settings. Every item is cast to GasSetting, and the list
        // positions become the index argument of the myGasList setters.
        List<AbstractCalCommand> myGasListitems = device.getBleDevice().getItemsByIndex(CommandCode.MY_GAS_GET
                .getCmdIndex());
        List<GasSetting> myGasListItemsTmp = new ArrayList<>();
        for (AbstractCalCommand item : myGasListitems) {
            myGasListItemsTmp.add((GasSetting) item);
        }
        final List<GasSetting> items = myGasListItemsTmp;
        // Changes go straight into the snapshotted GasSetting objects. setMode writes the gas type
        // and setGasIndex writes the gas level of the item at that position.
        myGasList = new GasListView.GasListener() {
            @Override
            public List<GasInfo> getItems() {
                List<GasInfo> infos = new ArrayList<>();
                for (GasSetting gasSetting : items) {
                    infos.add(gasSetting.getGasInfo());
                }
                return infos;
            }

            @Override
            public void setMode(int index, int mode) {
                items.get(index).setGasType(mode);
            }

            @Override
            public void setGasIndex(int index, int value) {
                items.get(index).setGasLevel(value);
            }

            // Shares the customGas view of custom gases, so both lists offer the same custom
            // entries; customGas is already assigned at this point.
            @Override
            public List<GasConfig> getCustomGases() {
                return (List<GasConfig>) customGas.getGases();
            }

            @Override
            public void updateItem(int index, GasInfo info) {
                items.get(index).setGasInfo(info);
            }
        };
        // Snapshot of the recent-gas commands, each cast to LastTenGasCommand.
        List<AbstractCalCommand> lastTenGasListitems = device.getBleDevice().getItemsByIndex(CommandCode.LAST_TEN_GAS_GET
                .getCmdIndex());

        List<LastTenGasCommand> lastTenGasListItemsTmp = new ArrayList<>();
        for (AbstractCalCommand item : lastTenGasListitems) {
            lastTenGasListItemsTmp.add((LastTenGasCommand) item);
        }
        final List<LastTenGasCommand> lastTenGases = lastTenGasListItemsTmp;
        // The recent-gas list is read-only: the three mutators are empty, so edits made in the
        // view are dropped.
        lastTenGasList = new GasListView.GasListener() {
            @Override
            public List<GasInfo> getItems() {
                List<GasInfo> infos = new ArrayList<>();
                for (LastTenGasCommand gasSetting : lastTenGases) {
                    infos.add(gasSetting.getGasInfo());
                }
                return infos;
            }

            @Override
            public void setMode(int index, int mode) {
            }

            @Override
            public void setGasIndex(int index, int value) {
            }

            @Override
            public void updateItem(int index, GasInfo info) {
            }

            @Override
            public List<GasConfig> getCustomGases() {
                return (List<GasConfig>) customGas.getGases();
            }
        };
        // Lists every sensor reading, not only gas sensors, as a checkable item sorted by id.
        // Unlike the data-log labels, an unknown unit still appears, as UNKNOWN's name in
        // parentheses.
        sensorEnable = new SensorEnableView.EnableSource() {
            Comparator<CheckableItem> comparator = new Comparator<CheckableItem>() {
                @Override
                public int compare(CheckableItem lhs, CheckableItem rhs) {
                    // Ascending order by id, the sensor index. For example, ids 3, 0, 1 come out
                    // as 0, 1, 3.
                    return lhs.getId() - rhs.getId();
                }
            };


            // The root summary and the readings are fetched on every call, so the list reflects
            // the current store. Each item's checked state is looked up in the enabled map by
            // sensor index.
            @Override
            public List<CheckableItem> getItems() {
                List<CheckableItem> items = new ArrayList<>();
                SensorSummaryCommand summary = (SensorSummaryCommand) commandStore.getRootItem();
                HashMap<Integer, SensorInfo> sensorInfoHashMap = commandStore.getSensorReadings();
                for (Integer key : sensorInfoHashMap.keySet()) {
                    SensorInfo sensorInfo = sensorInfoHashMap.get(key);
                    items.add(new CheckableItem(sensorInfo.getIndex(), sensorInfo.getName() + "(" + Unit2.fromValue
                            (sensorInfo.getFormat().getDispUnitCode()).getName() + ")", summary.getEnabledMap().get(sensorInfo.getIndex
                            ())));
                }
                // Sorting is needed because HashMap key iteration does not follow sensor index
                // order.
                Collections.sort(items, comparator);
                return items;
            }

            // Writes the new enabled state into the root summary first, then tells the optional
            // listener, so a listener that reads the summary sees the updated value.
            @Override
            public void onItemChecked(int id, boolean isChecked) {
                ((SensorSummaryCommand) commandStore.getRootItem()).setEnabled(id, isChecked);
                if (null != sensorToggleListener) {
                    sensorToggleListener.onSensorToggled(id, isChecked);
                }
            }
        };

        // Every method re-reads from the current BLE device. A missing setting or summary yields
        // null from the map and index getters and a no-op from setSelected.
        multiCalibration = new MultiCalibrationView.CalibrationSource() {
            @Override
            public String formatValue(int value) {
                Unit2 unit = Unit2.fromValue(value);
                return unit != Unit2.UNKNOWN ? unit.getName() : "";
            }

            @Override
            public void setSelected(int index, boolean isSelected) {
                MultiCalibrationSetting setting = (MultiCalibrationSetting) device.getBleDevice().findItemByCmd(CommandCode
                        .SENSOR_MULTI_CALIBRATION_GET.getCmdIndex());
                if (null != setting) {

                    setting.setItemSelected(index, isSelected);
                }
            }

            // Returns the summary's enabled map itself, the same map the sensor-enable callback
            // reads; null only when there is no root item.
            @Override
            public Map<Integer, Boolean> getDisabledMap() {
                SensorSummaryCommand summary = (SensorSummaryCommand) device.getBleDevice().getRootItem();
                return null == summary ? null : summary.getEnabledMap();
            }

            @Override
            public List<Integer> getSelectedIndexes() {
                MultiCalibrationSetting setting = (MultiCalibrationSetting) device.getBleDevice().findItemByCmd(CommandCode
                        .SENSOR_MULTI_CALIBRATION_GET.getCmdIndex());
                return null == setting ? null : setting.getSelected();
            }

            // Copies the reading values into a new list, so callers may modify it without touching
            // the map. The order follows HashMap iteration, and a null map gives an empty list.
            @Override
            public List<SensorInfo> getItems() {
                HashMap<Integer, SensorInfo> sensorInfoHashMap = device.getBleDevice().getSensorReadings();
                return null == sensorInfoHashMap ? new ArrayList<SensorInfo>() : new ArrayList<>(sensorInfoHashMap.values());
            }
        };
    }

    /**
     * Optional hook told about each sensor enable change made through the sensor-enable callback,
     * after the summary has been updated.
     */
    public interface SensorToggleListener {
        void onSensorToggled(int id, boolean enabled);
    }
}
