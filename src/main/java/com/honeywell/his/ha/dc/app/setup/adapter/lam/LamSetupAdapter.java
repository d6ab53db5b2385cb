/*
 * Builds, for one connected device, the callback objects that the setup screens use to read and
 * change device settings. Each callback is an anonymous implementation of a view interface. It
 * wraps one or more command items fetched from the device's ConfigTaskBase by command index, so a
 * getter returns the item's current value and a setter changes that item in place. The constructor
 * stores the controller, takes its BLE device as the command source, and then runs initViews,
 * which fills the public fields. Most callbacks capture their items once, when initViews runs; the
 * Wi-Fi, runtime, unit, calibration, sensor-enable and physical-sensor callbacks look items up on
 * each call instead. The BLE, GPS, mesh and Wi-Fi callbacks exist only when the device reports the
 * matching named setting.
 */
package com.honeywell.his.ha.dc.app.setup.adapter.lam;

import com.honeywell.his.device.command.BitmaskSetting;
import com.honeywell.his.device.command.ConfigTaskBase;
import com.honeywell.his.device.command.WifiSecurityConfig;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.arearae.AreaGPSView;
import com.honeywell.his.ha.dc.app.setup.view.arearae.MeshView;
import com.honeywell.his.ha.dc.app.setup.view.arearae.RelayConfigurationView;
import com.honeywell.his.ha.dc.app.setup.view.lam.BackColorView;
import com.honeywell.his.ha.dc.app.setup.view.lam.DateAndTimeFormatView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LAMBackLightView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LAMConfidenceLEDView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LAMLogIntervalView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LAMMeshView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LAMPasswordAccessView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LAMRelayConfigurationView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LamManualPowerView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LamPhysicalSensorTableView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LamPolicyEnforcementView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LamReqPowerView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LamSensorUnitView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LanguageView;
import com.honeywell.his.ha.dc.app.setup.view.lam.OxygenModeView;
import com.honeywell.his.ha.dc.app.setup.view.lam.PumpStallTableView;
import com.honeywell.his.ha.dc.app.setup.view.lam.WelcomeMSGView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.AlarmInformationView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.AverageTypeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.BLEView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.CheckableItem;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ClockInformationView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ComfortBeepView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.DataSelectionView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.DcSecurityView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.GasLibraryInfoView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.LastRuntimeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.LogIntervalView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.LogModeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.PasswordAccessView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SensorDataLogView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SensorEnableView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SiteAndUserIDView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.WifiView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ZeroAtStartView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.MultiCalibrationView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.PumpOptionView;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.MeasurementType;
import com.honeywell.his.ha.dc.c.device.settings.AlarmSettingItem;
import com.honeywell.his.ha.dc.c.device.settings.AltOnOffSetting;
import com.honeywell.his.ha.dc.c.device.settings.AverageTypeParam;
import com.honeywell.his.ha.dc.c.device.settings.BackColorParam;
import com.honeywell.his.ha.dc.c.device.settings.BackLightCommand;
import com.honeywell.his.ha.dc.c.device.settings.BleMacParam;
import com.honeywell.his.ha.dc.c.device.settings.ClockInfoCommand;
import com.honeywell.his.ha.dc.c.device.settings.ConfidenceLedCommand;
import com.honeywell.his.ha.dc.c.device.settings.DateFormatSetting;
import com.honeywell.his.ha.dc.c.device.settings.FourFlagsSetting;
import com.honeywell.his.ha.dc.c.device.settings.GasTableInfoCommand;
import com.honeywell.his.ha.dc.c.device.settings.InertModeCommand;
import com.honeywell.his.ha.dc.c.device.settings.LanguageIndexSetting;
import com.honeywell.his.ha.dc.c.device.settings.LanguageListSetting;
import com.honeywell.his.ha.dc.c.device.settings.LastRuntimeSetting;
import com.honeywell.his.ha.dc.c.device.settings.LogTypeItem;
import com.honeywell.his.ha.dc.c.device.settings.ManualPowerParam;
import com.honeywell.his.ha.dc.c.device.settings.MeshPresharedKeyParam;
import com.honeywell.his.ha.dc.c.device.settings.MeshUserKeyParam;
import com.honeywell.his.ha.dc.c.device.settings.NetworkModeCommand;
import com.honeywell.his.ha.dc.c.device.settings.OnOffParam;
import com.honeywell.his.ha.dc.c.device.settings.OnOffSetting;
import com.honeywell.his.ha.dc.c.device.settings.PanIdCommand;
import com.honeywell.his.ha.dc.c.device.settings.PinParam;
import com.honeywell.his.ha.dc.c.device.settings.PolicyCommand;
import com.honeywell.his.ha.dc.c.device.settings.PowerZeroCommand;
import com.honeywell.his.ha.dc.c.device.settings.PumpSpeedCommand;
import com.honeywell.his.ha.dc.c.device.settings.RelayOptionSetting;
import com.honeywell.his.ha.dc.c.device.settings.RequestPowerSetting;
import com.honeywell.his.ha.dc.c.device.settings.SafetyNexWifiCfgCommand;
import com.honeywell.his.ha.dc.c.device.settings.SecureBeepCommand;
import com.honeywell.his.ha.dc.c.device.settings.SecureLevelCommand;
import com.honeywell.his.ha.dc.c.device.settings.SecurityFlagCommand;
import com.honeywell.his.ha.dc.c.device.settings.SensorLogIntervalItem;
import com.honeywell.his.ha.dc.c.device.settings.SensorLogMapParam;
import com.honeywell.his.ha.dc.c.device.settings.SensorMultiCalibrationParam;
import com.honeywell.his.ha.dc.c.device.settings.SensorParamsParam;
import com.honeywell.his.ha.dc.c.device.settings.SensorSummaryCommand;
import com.honeywell.his.ha.dc.c.device.settings.SensorUnitCommand;
import com.honeywell.his.ha.dc.c.device.settings.SiteUserCommand;
import com.honeywell.his.ha.dc.c.device.settings.TimeFormatCommand;
import com.honeywell.his.ha.dc.c.device.settings.WelcomeMsgCommand;
import com.honeywell.his.ha.dc.c.device.settings.WifiConfigItem;
import com.honeywell.his.ha.dc.c.device.settings.WifiMacItem;
import com.honeywell.his.ha.dc.c.device.settings.WirelessChannelCommand;
import com.honeywell.his.ha.dc.c.device.settings.WirelessIntervalSetting;
import com.honeywell.his.ha.dc.c.device.settings.WirelessOffAlarmCommand;
import com.honeywell.his.ha.dc.c.device.settings.WirelessRegionParam;
import com.honeywell.his.ha.dc.c.device.settings.PumpStallCommand;
import com.honeywell.his.ha.dc.c.p.model.ValueEntry;
import com.honeywell.his.ha.dc.c.profile.config.sensor.SensorUnitType;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.protocol.command.SensorType;
import com.honeywell.his.ha.dc.protocol.command.Unit2;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Exposes every callback as a public field rather than through getters, so callers read a field
 * such as wifiViewListener directly and must check the conditionally built ones for null.
 */
public class LamSetupAdapter
{
	/**
	 * Optional observer that enableSource notifies about sensor enable changes; it may be null,
	 * and onItemChecked checks for that before calling it.
	 */
	private SensorChangeListener changeListener;
	/**
	 * Source of command items, the root summary item and the sensor-readings map. The constructor
	 * sets it from device.getBleDevice() before initViews runs, because the listeners' field
	 * initializers dereference it at once.
	 */
	private ConfigTaskBase commandManager;
	/**
	 * Controller whose BLE device many listeners query again through device.getBleDevice() instead
	 * of through commandManager.
	 */
	private DeviceConfigController device;

	public ClockInformationView.DateListener dateListener;
	public DateAndTimeFormatView.FormatListener formatListener;
	public LanguageView.LanguageProvider languageProvider;
	public AlarmInformationView.AlarmInformationCallback alarmInformationCallback;
	public ComfortBeepView.BeepListener beepListener;
	public SiteAndUserIDView.SiteAndUserIdListener siteUserIdListener;
	public LAMBackLightView.BackLightListener backLightListener;
	public LAMConfidenceLEDView.LedCallback ledCallback;
	public BackColorView.ColorListener colorListener;
	public WelcomeMSGView.WelcomeMessageData welcomeMessageData;
	public PasswordAccessView.PasswordCallback passwordCallback;
	public LAMPasswordAccessView.AccessCallback accessCallback;
	public OxygenModeView.OxygenModeListener oxygenModeListener;
	public PumpOptionView.PumpOptionCallbacks pumpOptionCallbacks;
	public PumpStallTableView.PumpStallData pumpStallData;
	public LastRuntimeView.RuntimeProvider runtimeProvider;
	public LamPolicyEnforcementView.PolicyListener policyListener;
	public ZeroAtStartView.StateListener pzCallback;
	public AverageTypeView.AverageTypeListener averageTypeListener;
	public LamManualPowerView.PowerModeCallback manualPowerCallback;
	public LamReqPowerView.PowerListener reqPowerListCallback;
	public DcSecurityView.SecurityCallback securityCallback;
	public BLEView.BLECallback bleCallback;
	public AreaGPSView.GpsListener gpsListener;
	public MeshView.MeshCallback meshCallback;
	public LAMMeshView.MeshCallback lamMeshCallback;
	public WifiView.WifiViewListener wifiViewListener;
	public DataSelectionView.SelectionOptions selectionOptions;
	public LogModeView.LogModeListener logModeListener;
	public LogIntervalView.IntervalCallback intervalCallback;
	public LAMLogIntervalView.LoggingCallback loggingCallback;
	public SensorDataLogView.DataSource dataLogSource;
	public RelayConfigurationView.RelaySelectionListener relaySelectionListener;
	public LAMRelayConfigurationView.RelayCallback lamRelayCallback;
	public GasLibraryInfoView.GasInfo gasInfo;
	public SensorEnableView.EnableSource enableSource;
	public LamSensorUnitView.UnitListener unitListener;
	public MultiCalibrationView.CalibrationSource calibrationSource;
	public LamPhysicalSensorTableView.SensorListener sensorListener;

	/**
	 * Order matters here: device and commandManager must be assigned before initViews, because
	 * initViews evaluates item lookups immediately in anonymous-class field initializers, and a
	 * null commandManager would fail at the first lookup.
	 */
	public LamSetupAdapter(DeviceConfigController device, SensorChangeListener changeListener) {
		this.device = device;
		this.commandManager = device.getBleDevice();
		this.changeListener = changeListener;

		initViews();
	}

	/**
	 * Assigns a fresh instance to each callback field, so most lookups happen again when it is
	 * called a second time. The BLE, GPS, mesh and Wi-Fi fields are only assigned when their
	 * setting is found, so on a repeat run where a setting is absent the earlier instance is left
	 * in place.
	 */
	public void initViews() {
		//Time & date
		dateListener = new ClockInformationView.DateListener() {
			// Looked up once, when the anonymous instance is created, so all four methods below
			// share this one ClockInfoCommand for the life of the listener.
			ClockInfoCommand clockInfo = (ClockInfoCommand) commandManager.findItemByCmd(DeviceCommand.CLOCK_INFORMATION_GET.getCmdIndex());

			@Override
			public void onDisableChanged(boolean disabled) {
				// A true disabled flag tells the item to use the current time rather than the
				// picked date, so the view's disable toggle maps onto useCurrentTime, and
				// isDisabled reads the same flag back.
				clockInfo.setUseCurrentTime(disabled);
			}

			@Override
			public void onDateChanged(Date date) {
				clockInfo.setDate(date);
			}

			@Override
			public boolean isDisabled() {
				return clockInfo.isUseCurrentTime();
			}

			@Override
			public Date getDate() {
				// Returns null when the device had no clock item, which gives the view no date to
				// show.
				return clockInfo != null ? clockInfo.getDate() : null;
			}
		};

		formatListener = new DateAndTimeFormatView.FormatListener() {
			// Date format and time format live in two separate command items, each holding one
			// format byte chosen by the view; the getters return the same byte the setters stored.
			DateFormatSetting dateFormat = (DateFormatSetting) commandManager.findItemByCmd(DeviceCommand.DATE_FORMAT_GET.getCmdIndex());
			TimeFormatCommand timeFormat = (TimeFormatCommand) commandManager.findItemByCmd(DeviceCommand.TIME_FORMAT_GET.getCmdIndex());

			@Override
			public void setTimeFormat(byte select) {
				timeFormat.setFormat(select);
			}

			@Override
			public byte getTimeFormat() {
				return timeFormat.getFormat();
			}

			@Override
			public byte getDateFormat() {
				return dateFormat.getFormat();
			}

			@Override
			public void setDateFormat(byte select) {
				dateFormat.setFormat(select);
			}
		};

		//Language
		languageProvider = new LanguageView.LanguageProvider() {
			// The list item supplies the raw byte array of available languages, and the index item
			// holds the selected entry; selectLanguage stores the byte it receives without
			// checking it against the list length.
			LanguageListSetting languageList = (LanguageListSetting) commandManager.findItemByCmd(DeviceCommand.LANGUAGE_LIST_GET.getCmdIndex());
			LanguageIndexSetting languageIndex = (LanguageIndexSetting) commandManager.findItemByCmd(DeviceCommand.LANGUAGE_INDEX_GET.getCmdIndex());

			@Override
			public void selectLanguage(byte select) {
				languageIndex.setValue(select);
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

		// Alarm Information
		alarmInformationCallback = new AlarmInformationView.AlarmInformationCallback() {
			// Alarm level and alarm type are stored as separate bytes on this one
			// AlarmSettingItem, which is fetched once and shared by all four methods.
			AlarmSettingItem alarmSetting = (AlarmSettingItem) commandManager.findItemByCmd(DeviceCommand.ALARM_INFO_GET.getCmdIndex());

			@Override
			public void setAlarmLevel(byte alarmLevel) {
				alarmSetting.setAlarmLevel(alarmLevel);
			}

			@Override
			public void setAlarmKind(byte alarmKind) {
				alarmSetting.setAlarmType(alarmKind);
			}

			@Override
			public byte getAlarmKind() {
				return alarmSetting.getAlarmLevel();
			}

			@Override
			public byte getAlarmType() {
				return alarmSetting.getAlarmType();
			}
		};

		//Beep
		beepListener = new ComfortBeepView.BeepListener() {
			// Fetched through device.getBleDevice(), the same call whose result the constructor
			// stored in commandManager; the view's beep switch maps straight onto the enabled
			// flag.
			SecureBeepCommand beepCommand = (SecureBeepCommand) device.getBleDevice().findItemByCmd(DeviceCommand.SECURE_BEEP_GET.getCmdIndex());

			@Override
			public boolean isBeepOn() {
				return beepCommand.isBeepEnabled();
			}

			@Override
			public void onBeepChanged(boolean checked) {
				beepCommand.setBeepEnabled(checked);
			}
		};

		//Site ID and User ID
		siteUserIdListener = new SiteAndUserIDView.SiteAndUserIdListener() {
			// Site ID is kept in the command's user-name field and user ID in its user-id field,
			// so each view value goes out and comes back through its own setter and getter pair.
			SiteUserCommand siteUser = (SiteUserCommand) device.getBleDevice().findItemByCmd(DeviceCommand.SITE_USER_GET.getCmdIndex());

			@Override
			public void onSiteIdChanged(String siteId) {
				siteUser.setUserName(siteId);
			}

			@Override
			public void onUserIdChanged(String userId) {
				siteUser.setUserId(userId);
			}

			@Override
			public String getSiteID() {
				return siteUser.getUserName();
			}

			@Override
			public String getUserID() {
				return siteUser.getUserId();
			}
		};

		//lam back light
		backLightListener = new LAMBackLightView.BackLightListener() {
			// The view's three backlight values map onto three generic levels: A holds the mode, B
			// the brightness level and C the timeout, and each getter reads the same level that
			// its setter writes.
			BackLightCommand backLight = (BackLightCommand) device.getBleDevice().findItemByCmd(DeviceCommand.BACK_LIGHT_GET.getCmdIndex());

			@Override
			public byte getLevel() {
				return backLight.getLevelB();
			}

			@Override
			public void setMode(byte levelA) {
				backLight.setLevelA(levelA);
			}

			@Override
			public byte getTimeout() {
				return backLight.getLevelC();
			}

			@Override
			public byte getMode() {
				return backLight.getLevelA();
			}

			@Override
			public void setLevel(byte levelB) {
				backLight.setLevelB(levelB);
			}

			@Override
			public void setTimeout(byte levelC) {
				backLight.setLevelC(levelC);
			}
		};

		//Confidence Led
		ledCallback = new LAMConfidenceLEDView.LedCallback() {
			// The view's generic first and second pairs map as follows: first enabled is the LED
			// on flag, first interval the blink rate, second enabled the blink flag, and second
			// interval the brightness.
			ConfidenceLedCommand led = (ConfidenceLedCommand) device.getBleDevice().findItemByCmd(DeviceCommand.CONFIDENCE_LED_GET.getCmdIndex());

			@Override
			public boolean isFirstEnabled() {
				return led.getOn();
			}

			@Override
			public byte getFirstInterval() {
				return led.getBlinkRate();
			}

			@Override
			public void setFirstInterval(byte blinkRate) {
				led.setBlinkRate(blinkRate);
			}

			@Override
			public byte getSecondInterval() {
				return led.getBrightness();
			}

			@Override
			public void setSecondEnabled(boolean blink) {
				led.setBlink(blink);
			}

			@Override
			public void setFirstEnabled(boolean ledOn) {
				led.setOn(ledOn);
			}

			@Override
			public void setSecondInterval(byte brightness) {
				led.setBrightness(brightness);
			}

			@Override
			public boolean isSecondEnabled() {
				return led.getBlink();
			}
		};

		//Back Colour
		colorListener = new BackColorView.ColorListener() {
			// The selected colour is an int index into the names list that this same item
			// supplies, so the value passed to onColorChanged must be a position in getNames.
			BackColorParam backColor = (BackColorParam) commandManager.findItemByCmd(DeviceCommand.BACK_COLOR_GET.getCmdIndex());

			@Override
			public int getSelected() {
				return backColor.getValue();
			}

			@Override
			public List<String> getNames() {
				return backColor.getNames();
			}

			@Override
			public void onColorChanged(int colorValue) {
				backColor.setValue(colorValue);
			}
		};

		//Welcome Message
		welcomeMessageData = new WelcomeMSGView.WelcomeMessageData() {
			// The view's byte limit comes from the item's maximum length, and the message text is
			// stored on the item unchanged.
			WelcomeMsgCommand welcomeMsg = (WelcomeMsgCommand) device.getBleDevice().findItemByCmd(DeviceCommand.WELCOME_MSG_GET.getCmdIndex());

			@Override
			public String getMessage() {
				return welcomeMsg.getWelcomeMessage();
			}

			@Override
			public int getMaxBytes() {
				return welcomeMsg.getMaxLength();
			}

			@Override
			public void onMessageChanged(String message) {
				welcomeMsg.setWelcomeMessage(message);
			}
		};

		//Last Run Time
		runtimeProvider = new LastRuntimeView.RuntimeProvider() {
			@Override
			public short getLastRuntime() {
				// Looked up on every call rather than once, so a device without this item yields a
				// runtime of 0 instead of an exception.
				LastRuntimeSetting runtime = (LastRuntimeSetting) device.getBleDevice().findItemByCmd(DeviceCommand.LAST_RUNTIME_GET.getCmdIndex());
				return runtime == null ? 0 : runtime.getRuntime();
			}
		};

		//password Access
		passwordCallback = new PasswordAccessView.PasswordCallback() {
			// passwordCallback and accessCallback each fetch the SECURE_LEVEL item separately;
			// this one edits the item's code string and the other edits its level.
			SecureLevelCommand secureLevel = (SecureLevelCommand) device.getBleDevice().findItemByCmd(DeviceCommand.SECURE_LEVEL_GET.getCmdIndex());

			@Override
			public void onPasswordChanged(String password) {
				secureLevel.setCode(password);
			}

			@Override
			public String getPassword() {
				return secureLevel.getCode();
			}
		};

		accessCallback = new LAMPasswordAccessView.AccessCallback() {
			SecureLevelCommand secureLevel = (SecureLevelCommand) device.getBleDevice().findItemByCmd(DeviceCommand.SECURE_LEVEL_GET.getCmdIndex());
			@Override
			public byte getAccessLevel() {
				// Device levels start at 1 while view positions start at 0. A device level of 1
				// shows as position 0, the first option, and a level of 2 as position 1, the
				// second option.
				return (byte) (secureLevel.getLevel() - 1);
			}

			@Override
			public List<String> getOptions() {
				// Builds a new two-entry list from string resources on each call, in the order
				// that getAccessLevel's positions index into.
				List<String> modeNames = new ArrayList<>();
				modeNames.add(MCSApplication.getInstance().getString(R.string.password_none));
				modeNames.add(MCSApplication.getInstance().getString(R.string.password_required));
				return modeNames;
			}

			@Override
			public void setAccessLevel(byte accessLevel) {
				// Inverse of getAccessLevel: position 0 is stored as device level 1 and position 1
				// as level 2.
				secureLevel.setLevel((byte) (accessLevel + 1));
			}
		};

		//oxygen mode
		oxygenModeListener = new OxygenModeView.OxygenModeListener() {
			// Inert mode holds a mode byte and two thresholds stored as strings. Threshold A backs
			// the view's first value and threshold B its second.
			InertModeCommand inertMode = (InertModeCommand) device.getBleDevice().findItemByCmd(DeviceCommand.INERT_MODE_GET.getCmdIndex());

			@Override
			public void setFirstValue(String firstValue) {
				inertMode.setThresholdA(firstValue);
			}

			@Override
			public String getSecondValue() {
				return inertMode.getThresholdB();
			}

			@Override
			public String getFirstValue() {
				return inertMode.getThresholdA();
			}

			@Override
			public void setSecondValue(String secondValue) {
				inertMode.setThresholdB(secondValue);
			}

			@Override
			public void setMode(byte mode) {
				inertMode.setMode(mode);
			}

			@Override
			public byte getMode() {
				return inertMode.getMode();
			}
		};

		//pump speed
		pumpOptionCallbacks = new PumpOptionView.PumpOptionCallbacks() {
			// The pump speed level byte passes unchanged to and from the view's selected type, so
			// the view's option order must match the device's speed numbering.
			PumpSpeedCommand pumpSpeed = (PumpSpeedCommand) device.getBleDevice().findItemByCmd(DeviceCommand.PUMP_SPEED_GET.getCmdIndex());

			@Override
			public byte getSelectedType() {
				return pumpSpeed.getSpeedLevel();
			}

			@Override
			public void onTypeSelected(byte type) {
				pumpSpeed.setSpeedLevel(type);
			}
		};

		//Pump Stall
		pumpStallData = new PumpStallTableView.PumpStallData() {
			// The stall table receives three read-only values from one stall command fetched at
			// creation; nothing in this callback writes them back.
			PumpStallCommand stallCommand = (PumpStallCommand) device.getBleDevice().findItemByCmd(DeviceCommand.PUMP_STALL_GET.getCmdIndex());

			@Override
			public int getTime() {
				return stallCommand.getStallLowSpeed();
			}

			@Override
			public int getPressure() {
				return stallCommand.getStallHighSpeed();
			}

			@Override
			public short getTemperature() {
				return stallCommand.getTemperature();
			}
		};

		//policy enforcement
		policyListener = new LamPolicyEnforcementView.PolicyListener() {
			// Only flags A and C of the policy command are exposed, as the view's first and second
			// switches; each getter reads the flag its matching setter writes.
			PolicyCommand policyCommand = (PolicyCommand) device.getBleDevice().findItemByCmd(DeviceCommand.POLICY_GET.getCmdIndex());

			@Override
			public void setFirstEnabled(boolean firstEnabled) {
				policyCommand.setEnabledA(firstEnabled);
			}

			@Override
			public boolean isSecondEnabled() {
				return policyCommand.isEnabledC();
			}

			@Override
			public void setSecondEnabled(boolean secondEnabled) {
				policyCommand.setEnabledC(secondEnabled);
			}

			@Override
			public boolean isFirstEnabled() {
				return policyCommand.isEnabledA();
			}
		};

		//require power zero
		pzCallback = new ZeroAtStartView.StateListener() {
			// The start-up zero switch maps directly onto the command's zero-enabled flag.
			PowerZeroCommand powerZeroCommand = (PowerZeroCommand) device.getBleDevice().findItemByCmd(DeviceCommand.POWER_ZERO_GET.getCmdIndex());

			@Override
			public void onStateChanged(boolean checked) {
				powerZeroCommand.setZeroEnabled(checked);
			}

			@Override
			public boolean isEnabled() {
				return powerZeroCommand.getZeroEnabled();
			}
		};

		//average type
		averageTypeListener = new AverageTypeView.AverageTypeListener() {
			// Average type is an int kept on the param's value and passed through unchanged in
			// both directions.
			AverageTypeParam averageType = (AverageTypeParam) device.getBleDevice().findItemByCmd(DeviceCommand.AVERAGE_TYPE_GET.getCmdIndex());

			@Override
			public void setAverageType(int type) {
				averageType.setValue(type);
			}

			@Override
			public int getType() {
				return averageType.getValue();
			}
		};

		//manual power
		manualPowerCallback = new LamManualPowerView.PowerModeCallback() {
			// Manual power mode is stored as the param's int value, and getType returns that same
			// value as the view's selection.
			ManualPowerParam manualPower = (ManualPowerParam) device.getBleDevice().findItemByCmd(DeviceCommand.MANUALLY_POWER_GET.getCmdIndex());

			@Override
			public void onPowerModeSelected(int powerMode) {
				manualPower.setValue(powerMode);
			}

			@Override
			public int getType() {
				return manualPower.getValue();
			}
		};

		//require power
		reqPowerListCallback = new LamReqPowerView.PowerListener() {
			// Power request is a single boolean on RequestPowerSetting that the view's switch
			// reads and writes.
			RequestPowerSetting reqPower = (RequestPowerSetting) device.getBleDevice().findItemByCmd(DeviceCommand.REQ_POWER_GET.getCmdIndex());

			@Override
			public void setPowerRequired(boolean enablePowerRequired) {
				reqPower.setEnabled(enablePowerRequired);
			}

			@Override
			public boolean isPowerRequired() {
				return reqPower.getEnabled();
			}
		};

		//DC Security
		securityCallback = new DcSecurityView.SecurityCallback() {
			// Three items back this screen: one flag command carrying both on/off switches, and
			// two mesh key params holding the preshared key and the user key as strings.
			SecurityFlagCommand securityFlag = (SecurityFlagCommand) device.getBleDevice().findItemByCmd(DeviceCommand.CS_GET_SEC_FLAG.getCmdIndex());
			MeshPresharedKeyParam presharedKeyParam = (MeshPresharedKeyParam) device.getBleDevice().findItemByCmd(DeviceCommand.MESH_PRESHARED_KEY_GET.getCmdIndex());
			MeshUserKeyParam userKeyParam = (MeshUserKeyParam) device.getBleDevice().findItemByCmd(DeviceCommand.MESH_USER_KEY_GET.getCmdIndex());

			@Override
			public String getUserKey() {
				return userKeyParam.getKey();
			}

			@Override
			public void setUserKey(String key) {
				userKeyParam.setKey(key);
			}

			@Override
			public void setMeshSecurity(int value) {
				// The view's int switch values become booleans by equality with 1: a value of 1
				// turns the lock on, and any other value, such as 0 or 2, turns it off.
				// getMeshSecurity maps the flag back to 1 or 0.
				securityFlag.setLockOn(value == 1);
			}

			@Override
			public String getPresharedKey() {
				return presharedKeyParam.getPresharedKey();
			}

			@Override
			public void setPresharedKey(String presharedKey) {
				presharedKeyParam.setPresharedKey(presharedKey);
			}

			@Override
			public void setAppSecurity(int value) {
				// Same rule as mesh security, applied to the security-on flag: 1 sets it, anything
				// else clears it, and getAppSecurity returns 1 or 0.
				securityFlag.setSecurityOn(value == 1);
			}

			@Override
			public int getAppSecurity() {
				return securityFlag.getSecurityOn() ? 1 : 0;
			}

			@Override
			public int getMeshSecurity() {
				return securityFlag.getLockOn() ? 1 : 0;
			}
		};

		// The BLE, GPS, wireless and Wi-Fi callbacks are built only when getSetting finds the
		// named setting. Otherwise the field keeps its previous value, which is null on the first
		// run, so screens must check for null before use.
		if (device.getBleDevice().getSetting("ble") != null) {
			bleCallback = new BLEView.BLECallback() {
				// The MAC address shown by the view comes from the BLE MAC item found once at
				// creation.
				BleMacParam bleMac = (BleMacParam) device.getBleDevice().findItemByCmd(DeviceCommand.BLE_MAC_GET.getCmdIndex());
				PinParam blePin = (PinParam) device.getBleDevice().findItemByCmd(DeviceCommand.BLE_PIN_GET.getCmdIndex());

				@Override
				public String getMacAddress() {
					return bleMac.getMacAddress();
				}

				@Override
				public boolean isEnabledValue() {
					return false;
				}

				@Override
				public void setEnabledValue(boolean enabledValue) {

				}

				@Override
				public void setPinValue(int pinValue) {

				}

				@Override
				public int getPinValue() {
					return -1;
				}
			};
		}
		if (device.getBleDevice().getSetting("gps") != null) {
			gpsListener = new AreaGPSView.GpsListener() {
				// One radio power command index serves several radios. Passing the gps setting to
				// createItem yields the power item for that radio, read here as an OnOffSetting.
				OnOffSetting gpsPower = (OnOffSetting) device.getBleDevice().createItem(DeviceCommand.RADIO_POWER_GET.getCmdIndex(), device.getBleDevice().getSetting("gps"));

				@Override
				public boolean isGpsEnabled() {
					return gpsPower.getPowerOn();
				}

				@Override
				public void setGpsEnabled(boolean enabled) {
					gpsPower.setPowerOn(enabled);
				}
			};
		}
		if (device.getBleDevice().getSetting("wireless") != null) {
			meshCallback = new MeshView.MeshCallback() {
				// The same radio power command, created this time for the wireless setting and
				// read as an OnOffParam, drives the mesh enable switch.
				OnOffParam radioPower = (OnOffParam) device.getBleDevice().createItem(DeviceCommand.RADIO_POWER_GET.getCmdIndex(), device.getBleDevice().getSetting("wireless"));
				WirelessRegionParam region = (WirelessRegionParam) device.getBleDevice().findItemByCmd(DeviceCommand.WIRELESS_REGION.getCmdIndex());
				PanIdCommand panId = (PanIdCommand) device.getBleDevice().findItemByCmd(DeviceCommand.WIRELESS_PAN_ID_GET.getCmdIndex());
				WirelessChannelCommand channel = (WirelessChannelCommand) device.getBleDevice().findItemByCmd(DeviceCommand.WIRELESS_CHANNEL_GET.getCmdIndex());

				@Override
				public boolean isChecked() {
					return radioPower.getPowerOn();
				}

				@Override
				public void onCheckedChanged(boolean enabledValue) {
					radioPower.setPowerOn(enabledValue);
				}

				@Override
				public int getChannel() {
					return channel.getChannel();
				}

				// The view's size value is stored as the PAN id, so getSize and onSizeChanged read
				// and write that item.
				@Override
				public int getSize() {
					return panId.getPanId();
				}

				@Override
				public void onSizeChanged(int size) {
					panId.setPanId(size);
				}

				@Override
				public void onChannelChanged(int channelValue) {
					channel.setChannel(channelValue);
				}

				// Region has no setter in this callback, so the view can only display the value
				// the device reports.
				@Override
				public String getRegion() {
					return region.getRegion();
				}
			};
		}
		// Guarded by the same wireless setting as meshCallback, so on the first run both mesh
		// callbacks exist together or neither does.
		if (device.getBleDevice().getSetting("wireless") != null) {
			lamMeshCallback = new LAMMeshView.MeshCallback() {
				WirelessIntervalSetting interval = (WirelessIntervalSetting) device.getBleDevice().findItemByCmd(DeviceCommand.WIRELESS_INTERVAL_GET.getCmdIndex());
				// This off-alarm item is also the one wifiViewListener reads as its auto mode,
				// looked up by the same command index.
				WirelessOffAlarmCommand offAlarm = (WirelessOffAlarmCommand) device.getBleDevice().findItemByCmd(DeviceCommand.WIRELESS_OFF_ALARM_GET.getCmdIndex());
				NetworkModeCommand network = (NetworkModeCommand) device.getBleDevice().findItemByCmd(DeviceCommand.NETWORK_MODE_GET.getCmdIndex());

				@Override
				public boolean isFirstOption() {
					return offAlarm.isAlarmOff();
				}

				@Override
				public void setFirstOption(boolean firstOption) {
					offAlarm.setAlarmOff(firstOption);
				}

				@Override
				public int getInterval() {
					return interval.getInterval();
				}

				@Override
				public void setInterval(int intervalValue) {
					interval.setInterval(intervalValue);
				}

				// getSelectedItem and setSelectedItem treat the network mode value as a position
				// in this list, so list order must follow the mode numbering: mode 2 is the third
				// item.
				@Override
				public List<LAMMeshView.MeshItem> getMeshItems() {
					return network.getModeItems();
				}

				@Override
				public int getSelectedItem() {
					return network.getMode();
				}

				@Override
				public void setSelectedItem(int position) {
					network.setMode(position);
				}
			};
		}
		// Unlike most callbacks here, this one looks up its Wi-Fi config items on every call, so
		// each getter and setter works on whatever item the device holds at that moment.
		if (device.getBleDevice().getSetting("Wi-Fi") != null) {
			wifiViewListener = new WifiView.WifiViewListener() {
				// Security mode names fixed when the instance is created. getSsidList returns this
				// list and setSelectedSsidIndex indexes into it, so position 0 means the first
				// mode name.
				List<String> ssList = WifiSecurityConfig.SecurityMode.getModeNames();
				WirelessOffAlarmCommand offAlarm = (WirelessOffAlarmCommand) device.getBleDevice().findItemByCmd(DeviceCommand.WIRELESS_OFF_ALARM_GET.getCmdIndex());

				// The scan interval is kept in the gas-type field of a separate Wi-Fi config
				// command, and getScanInterval reads that same field back.
				@Override
				public void setScanInterval(int interval) {
					((SafetyNexWifiCfgCommand) device.getBleDevice().findItemByCmd(DeviceCommand.SAFETY_NEX_WIFI_CFG_GET.getCmdIndex())).setGasType(interval);
				}

				@Override
				public int getScanInterval() {
					return ((SafetyNexWifiCfgCommand) device.getBleDevice().findItemByCmd(DeviceCommand.SAFETY_NEX_WIFI_CFG_GET.getCmdIndex())).getGasType();
				}

				// Network power is the radio power item created for the Wi-Fi setting and cast to
				// AltOnOffSetting; setNetworkEnabled writes through the same createItem path.
				@Override
				public boolean isNetworkEnabled() {
					return ((AltOnOffSetting) device.getBleDevice().createItem(DeviceCommand.RADIO_POWER_GET.getCmdIndex(), device.getBleDevice().getSetting("Wi-Fi"))).getPowerOn();
				}

				@Override
				public boolean isAutoMode() {
					return offAlarm.isAlarmOff();
				}

				@Override
				public void setAutoMode(boolean autoMode) {
					offAlarm.setAlarmOff(autoMode);
				}

				@Override
				public String getMacAddress() {
					return ((WifiMacItem) device.getBleDevice().findItemByCmd(DeviceCommand.WIFI_MAC_GET.getCmdIndex())).getText();
				}

				// getSsid and getSelectedSsid read the same ssid field, and setSsid and
				// setSelectedSsid both write it, so whichever setter runs last decides the stored
				// name.
				@Override
				public String getSsid() {
					return ((WifiConfigItem) device.getBleDevice().findItemByCmd(DeviceCommand.WIFI_CFG_GET.getCmdIndex())).getSsid();
				}

				@Override
				public void setSelectedSsid(String selectedSsid) {
					((WifiConfigItem) device.getBleDevice().findItemByCmd(DeviceCommand.WIFI_CFG_GET.getCmdIndex())).setSsid(selectedSsid);
				}

				// Addresses move as raw byte arrays, passed unchanged between the view and the
				// config item; subnet mask, DNS server and gateway follow the same pattern.
				@Override
				public void setIpAddress(byte[] ipAddress) {
					((WifiConfigItem) device.getBleDevice().findItemByCmd(DeviceCommand.WIFI_CFG_GET.getCmdIndex())).setIpAddress(ipAddress);
				}

				@Override
				public String getSecurityKey() {
					return ((WifiConfigItem) device.getBleDevice().findItemByCmd(DeviceCommand.WIFI_CFG_GET.getCmdIndex())).getKey();
				}

				@Override
				public byte[] getDnsAddress() {
					return ((WifiConfigItem) device.getBleDevice().findItemByCmd(DeviceCommand.WIFI_CFG_GET.getCmdIndex())).getDnsServer();
				}

				@Override
				public void setSubnetMask(byte[] subnetMask) {
					((WifiConfigItem) device.getBleDevice().findItemByCmd(DeviceCommand.WIFI_CFG_GET.getCmdIndex())).setSubnetMask(subnetMask);
				}

				@Override
				public void setPort(int port) {
					((WifiConfigItem) device.getBleDevice().findItemByCmd(DeviceCommand.WIFI_CFG_GET.getCmdIndex())).setPort(port);
				}

				@Override
				public void setSecurityKey(String securityKey) {
					((WifiConfigItem) device.getBleDevice().findItemByCmd(DeviceCommand.WIFI_CFG_GET.getCmdIndex())).setKey(securityKey);
				}

				// Static mode is the item's enabled flag. setIpMode sets it when modeSelection is
				// 1 and clears it for any other value.
				@Override
				public boolean isStaticMode() {
					return ((WifiConfigItem) device.getBleDevice().findItemByCmd(DeviceCommand.WIFI_CFG_GET.getCmdIndex())).isEnabled();
				}

				@Override
				public byte[] getSubnetMask() {
					return ((WifiConfigItem) device.getBleDevice().findItemByCmd(DeviceCommand.WIFI_CFG_GET.getCmdIndex())).getSubnetMask();
				}

				@Override
				public int getPort() {
					return ((WifiConfigItem) device.getBleDevice().findItemByCmd(DeviceCommand.WIFI_CFG_GET.getCmdIndex())).getPort();
				}

				@Override
				public byte[] getIpAddress() {
					return ((WifiConfigItem) device.getBleDevice().findItemByCmd(DeviceCommand.WIFI_CFG_GET.getCmdIndex())).getIpAddress();
				}

				@Override
				public void setDnsAddress(byte[] dnsAddress) {
					((WifiConfigItem) device.getBleDevice().findItemByCmd(DeviceCommand.WIFI_CFG_GET.getCmdIndex())).setDnsServer(dnsAddress);
				}

				@Override
				public void setSsid(String ssid) {
					((WifiConfigItem) device.getBleDevice().findItemByCmd(DeviceCommand.WIFI_CFG_GET.getCmdIndex())).setSsid(ssid);
				}

				@Override
				public void setGateway(byte[] gateway) {
					((WifiConfigItem) device.getBleDevice().findItemByCmd(DeviceCommand.WIFI_CFG_GET.getCmdIndex())).setGateway(gateway);
				}

				@Override
				public String getSelectedSsid() {
					return ((WifiConfigItem) device.getBleDevice().findItemByCmd(DeviceCommand.WIFI_CFG_GET.getCmdIndex())).getSsid();
				}

				@Override
				public byte[] getGateway() {
					return ((WifiConfigItem) device.getBleDevice().findItemByCmd(DeviceCommand.WIFI_CFG_GET.getCmdIndex())).getGateway();
				}

				@Override
				public List<String> getSsidList() {
					return ssList;
				}

				@Override
				public void setNetworkEnabled(boolean networkEnabled) {
					((AltOnOffSetting) device.getBleDevice().createItem(DeviceCommand.RADIO_POWER_GET.getCmdIndex(), device.getBleDevice().getSetting("Wi-Fi"))).setPowerOn(networkEnabled);
				}

				@Override
				public void setChannels(int channels) {
					((WifiConfigItem) device.getBleDevice().findItemByCmd(DeviceCommand.WIFI_CFG_GET.getCmdIndex())).setChannelMask(channels);
				}

				@Override
				public int getChannelMask() {
					return ((WifiConfigItem) device.getBleDevice().findItemByCmd(DeviceCommand.WIFI_CFG_GET.getCmdIndex())).getChannelMask();
				}

				// Maps the chosen position to its mode name, then to a SecurityMode and its device
				// value. Any exception, such as one from an index outside the list or from a
				// failed lookup, is caught, and the stored mode stays unchanged.
				@Override
				public void setSelectedSsidIndex(int selectedSsidIndex) {
					try {
						((WifiConfigItem) device.getBleDevice().findItemByCmd(DeviceCommand.WIFI_CFG_GET.getCmdIndex())).setSecurityMode(WifiSecurityConfig.SecurityMode.getMode(getSsidList().get(selectedSsidIndex)).getDeviceValue());
					} catch (Exception e) {
					}
				}

				@Override
				public void setIpMode(int ipMode, int modeSelection) {
					((WifiConfigItem) device.getBleDevice().findItemByCmd(DeviceCommand.WIFI_CFG_GET.getCmdIndex())).setEnabled(modeSelection == 1);
				}
			};
		}

		//Data Selection
		selectionOptions = new DataSelectionView.SelectionOptions() {
			// The four view options map onto flags 0 to 3 in order, so option1 is flag0 and
			// option4 is flag3; the parameter names of the setters do not change this mapping.
			FourFlagsSetting dataType = (FourFlagsSetting) device.getBleDevice().findItemByCmd(DeviceCommand.DATA_TYPE_GET.getCmdIndex());

			@Override
			public void setOption2(boolean clock) {
				dataType.setFlag1(clock);
			}

			@Override
			public boolean getOption4() {
				return dataType.getFlag3();
			}


			@Override
			public boolean getOption3() {
				return dataType.getFlag2();
			}

			@Override
			public boolean getOption2() {
				return dataType.getFlag1();
			}

			@Override
			public void setOption4(boolean location) {
				dataType.setFlag3(location);
			}

			@Override
			public void setOption3(boolean temperature) {
				dataType.setFlag2(temperature);
			}

			@Override
			public boolean getOption1() {
				return dataType.getFlag0();
			}

			@Override
			public void setOption1(boolean dataSelection) {
				dataType.setFlag0(dataSelection);
			}
		};

		logModeListener = new LogModeView.LogModeListener() {
			// Log type and log level are two bytes on one item. The view's start type is the log
			// type, and its level is the log level.
			LogTypeItem logType = (LogTypeItem) device.getBleDevice().findItemByCmd(DeviceCommand.LOG_TYPE_GET.getCmdIndex());

			@Override
			public void onStartTypeChanged(byte selectedStartType) {
				logType.setLogType(selectedStartType);
			}

			@Override
			public List<ValueEntry> getRadioInfos() {
				// Returns a new one-entry list on each call: the SN string resource with value 0,
				// flagged true.
				List<ValueEntry> infos = new ArrayList<>();
				infos.add(new ValueEntry(MCSApplication.getInstance().getString(R.string.SN), 0, true));
				return infos;
			}

			@Override
			public int getStartType() {
				return logType.getLogType();
			}

			@Override
			public int getLogLevel() {
				return logType.getLogLevel();
			}

			@Override
			public void onLogLevelChanged(byte level) {
				logType.setLogLevel(level);
			}
		};

		intervalCallback = new LogIntervalView.IntervalCallback() {
			// intervalCallback and loggingCallback each fetch the sensor log interval item. This
			// one edits the interval in seconds as a short; the other edits the logging on/off
			// flag.
			SensorLogIntervalItem logInterval = (SensorLogIntervalItem) device.getBleDevice().findItemByCmd(DeviceCommand.SENSOR_LOG_INTERVAL_GET.getCmdIndex());

			@Override
			public void onIntervalChanged(short second) {
				logInterval.setSensorInterval(second);
			}

			@Override
			public short getInterval() {
				return logInterval.getSensorInterval();
			}
		};

		loggingCallback = new LAMLogIntervalView.LoggingCallback() {
			// Same command index as intervalCallback; only the item's log-enabled flag is used
			// here.
			SensorLogIntervalItem logInterval = (SensorLogIntervalItem) device.getBleDevice().findItemByCmd(DeviceCommand.SENSOR_LOG_INTERVAL_GET.getCmdIndex());

			@Override
			public void setLoggingEnabled(boolean loggingEnabled) {
				logInterval.setLogEnabled(loggingEnabled);
			}

			@Override
			public boolean isLoggingEnabled() {
				return logInterval.isLogEnabled();
			}
		};

		dataLogSource = new SensorDataLogView.DataSource() {
			// logMap holds the per-sensor logging bits that isChecked and onCheckChanged address
			// by sensor index, while summary is the root item whose sensor map feeds
			// getCheckStates.
			SensorLogMapParam logMap = (SensorLogMapParam) device.getBleDevice().findItemByCmd(DeviceCommand.SENSOR_LOGMAP_GET.getCmdIndex());
			SensorSummaryCommand summary = (SensorSummaryCommand) device.getBleDevice().getRootItem();

			// Appends the unit name in parentheses, so a sensor named N with a known unit U
			// becomes N(U), and an unknown unit leaves just N. It reaches getLabel through the
			// dataLogSource field, which is assigned by the time getNames calls this; the null
			// check falls back to no unit.
			private String buildLabel(SensorInfo sensor) {
				StringBuilder sb = new StringBuilder();
				sb.append(sensor.getName());
				String unit = dataLogSource != null ? dataLogSource.getLabel(sensor.getFormat().getDispUnitCode()) : "";
				if (!StringUtil.isEmpty(unit)) {
					sb.append("(").append(unit).append(")");
				}
				return sb.toString();
			}

			@Override
			public String getLabel(int dispUnitCode) {
				// Unknown unit codes become an empty string, which buildLabel treats as having no
				// unit to show.
				Unit2 unit = Unit2.fromValue(dispUnitCode);
				return unit != Unit2.UNKNOWN ? unit.getName() : "";
			}

			@Override
			public Map<Integer, Boolean> getCheckStates() {
				return summary.getSensorMap();
			}

			// Walks the readings map and keeps only gas sensors, collecting their device indexes.
			// getNames walks the same map with the same filter, so the two lists line up position
			// by position as long as the map does not change between the two calls.
			@Override
			public List<Object> getIndexes() {
				List<Object> indexes = new ArrayList<>();
				HashMap<Integer, SensorInfo> map = commandManager.getSensorReadings();
				for (Integer key : map.keySet()) {
					SensorInfo value = map.get(key);
					// The sensor id is narrowed to a short before the gas-sensor test, so only its
					// low 16 bits take part.
					if (SensorType.isGasSensor((short) value.getId())) {
						indexes.add(value.getIndex());
					}
				}
				return indexes;
			}

			@Override
			public void onCheckChanged(int index, boolean checked) {
				// The index here is a sensor's device index as returned by getIndexes, not its
				// position in the list.
				logMap.setBit(index, checked);
			}

			@Override
			public boolean isChecked(int index) {
				return logMap.isBitSet(index);
			}

			@Override
			public List<String> getNames() {
				List<String> names = new ArrayList<>();
				HashMap<Integer, SensorInfo> map = commandManager.getSensorReadings();
				for (Integer key : map.keySet()) {
					SensorInfo value = map.get(key);
					if (SensorType.isGasSensor((short) value.getId())) {
						names.add(buildLabel(value));
					}
				}
				return names;
			}
		};

		relaySelectionListener = new RelayConfigurationView.RelaySelectionListener() {
			// relaySelectionListener and lamRelayCallback each fetch the relay option item. This
			// one edits its overall mode byte; the other edits one event byte per relay index.
			RelayOptionSetting relayOption = (RelayOptionSetting) device.getBleDevice().findItemByCmd(DeviceCommand.RELAY_OPT_GET.getCmdIndex());


			@Override
			public void onSelected(byte relayMode) {
				relayOption.setMode(relayMode);
			}

			@Override
			public byte getSelected() {
				return relayOption.getMode();
			}
		};

		lamRelayCallback = new LAMRelayConfigurationView.RelayCallback() {
			RelayOptionSetting relayOption = (RelayOptionSetting) device.getBleDevice().findItemByCmd(DeviceCommand.RELAY_OPT_GET.getCmdIndex());

			@Override
			public byte getRelayState(int index) {
				return relayOption.getRelayEvent(index);
			}

			@Override
			public void setRelayState(int index, byte state) {
				relayOption.setRelayEvent(index, state);
			}
		};

		// Read-only: all four getters draw on one gas table info item fetched at creation, and
		// nothing here writes to it.
		gasInfo = new GasLibraryInfoView.GasInfo() {
			private GasTableInfoCommand gasTableInfoCommand = (GasTableInfoCommand) device.getBleDevice().findItemByCmd(DeviceCommand.GAS_TABLE_INFO_GET.getCmdIndex());

			@Override
			public int getValue() {
				return gasTableInfoCommand.getThreshold();
			}

			@Override
			public String getName() {
				return gasTableInfoCommand.getUnit();
			}

			@Override
			public String getDate() {
				return gasTableInfoCommand.getGasName();
			}

			@Override
			public String getTime() {
				return gasTableInfoCommand.getGasSymbol();
			}
		};


		enableSource = new SensorEnableView.EnableSource() {
			// Orders items by ascending id; the int difference gives the negative, zero or
			// positive result that compare needs.
			Comparator<CheckableItem> comparator = new Comparator<CheckableItem>() {
				@Override
				public int compare(CheckableItem lhs, CheckableItem rhs) {
					return lhs.getId() - rhs.getId();
				}
			};

			// Rebuilt on each call from the readings map, keeping only sensor types that can be
			// switched. Each item is labelled with its name plus the unit in parentheses and takes
			// its check state from the root summary's sensor map by device index. The sort removes
			// any dependence on HashMap iteration order.
			@Override
			public List<CheckableItem> getItems() {
				List<CheckableItem> list = new ArrayList<>();
				SensorSummaryCommand summary = (SensorSummaryCommand) commandManager.getRootItem();

				HashMap<Integer, SensorInfo> map = commandManager.getSensorReadings();
				for (Integer key : map.keySet()) {
					SensorInfo value = map.get(key);
					if (SensorType.canSensorEnableOrDisable(value.getId())) {
						Unit2 unit = Unit2.fromValue(value.getFormat().getDispUnitCode());
						String sb = value.getName() +
								(unit != Unit2.UNKNOWN ? "(" + unit.getName() + ")" : "");

						list.add(new CheckableItem(value.getIndex(), sb, summary.getSensorMap().get(value.getIndex())));
					}
				}
				Collections.sort(list, comparator);
				return list;
			}

			// The change listener is told first and the root summary is updated after, so a
			// listener that reads the summary during the call still sees the old state.
			@Override
			public void onItemChecked(int index, boolean checked) {
				if (changeListener != null) {
					changeListener.onSensorChanged(index, checked);
				}
				((SensorSummaryCommand) commandManager.getRootItem()).setSensorEnabled(index, checked);
			}
		};

		// Both methods turn a view position into a SensorUnitType and use its type byte to obtain,
		// through createItem, the unit item for that sensor type; the unit index is read from or
		// written to that item.
		unitListener = new LamSensorUnitView.UnitListener() {
			@Override
			public void setUnitAt(int position, int index) {
				int itemIndex = SensorUnitType.fromSensorPosition(position).getType();
				SensorUnitCommand item = (SensorUnitCommand) commandManager.createItem(DeviceCommand.SENSOR_UNIT_GET.getCmdIndex(), (byte) itemIndex);
				item.setUnitIndex(index);
			}

			@Override
			public int getUnitAt(int position) {
				int itemIndex = SensorUnitType.fromSensorPosition(position).getType();
				SensorUnitCommand item = (SensorUnitCommand) commandManager.createItem(DeviceCommand.SENSOR_UNIT_GET.getCmdIndex(), (byte) itemIndex);
				return item.getUnitIndex();
			}
		};

		// Maps a unit code to its name, or to an empty string for an unknown code, the same rule
		// the data log and sensor rows use.
		calibrationSource = new MultiCalibrationView.CalibrationSource() {
			@Override
			public String formatValue(int value) {
				Unit2 unit = Unit2.fromValue(value);
				return unit != Unit2.UNKNOWN ? unit.getName() : "";
			}

			// A device without a multi-calibration item makes this a no-op, and getSelectedIndexes
			// then returns null.
			@Override
			public void setSelected(int position, boolean checked) {
				BitmaskSetting item = (SensorMultiCalibrationParam) device.getBleDevice().findItemByCmd(DeviceCommand.SENSOR_MULTI_CALIBRATION_GET.getCmdIndex());
				if (item != null) {
					item.setItemSelected(position, checked);
				}
			}

			// Returns the root summary's sensor map, or null when the device has no root item.
			@Override
			public Map<Integer, Boolean> getDisabledMap() {
				SensorSummaryCommand summary = (SensorSummaryCommand) device.getBleDevice().getRootItem();
				return summary == null ? null : summary.getSensorMap();
			}

			@Override
			public List<Integer> getSelectedIndexes() {
				BitmaskSetting param = (SensorMultiCalibrationParam) device.getBleDevice().findItemByCmd(DeviceCommand.SENSOR_MULTI_CALIBRATION_GET.getCmdIndex());
				return param == null ? null : param.getSelected();
			}

			@Override
			public List<SensorInfo> getItems() {
				// Each call copies the matching entries into a new list, in the iteration order of
				// the readings map.
				HashMap<Integer, SensorInfo> result = device.getBleDevice().getSensorReadings();
				// Only non-physical sensors are offered here. The physical ones are listed by
				// sensorListener instead.
				ArrayList<SensorInfo> items = new ArrayList<SensorInfo>();
				for (Map.Entry<Integer, SensorInfo> entry : result.entrySet()) {
					SensorInfo info = entry.getValue();
					SensorType st = SensorType.fromPRGValue(info.getId());
					if (!st.isPhysicalSensor()) {
						items.add(info);
					}
				}
				return items;
			}
		};

		sensorListener = new LamPhysicalSensorTableView.SensorListener() {
			// Shows -extra decimals when extra is negative and none otherwise: an extra of -2
			// turns 3.14159 into 3.14, and an extra of 1 gives 3. Locale.ENGLISH keeps a dot as
			// the decimal mark whatever the device locale.
			private String formatFloat(float value, int extra) {
				int size = extra < 0 ? -extra : 0;
				return String.format(Locale.ENGLISH, "%." + size + "f", value);
			}

			// Rounds the value to the nearest multiple of the step at the given decimal position
			private String roundValue(float value, int extra, int size) {
				float newValue;
				// For a step at or after the decimal point, the value is scaled to one digit
				// beyond the shown decimals and truncated. With size -1, step 3 and value 2.5, the
				// factor is 100, v is 250 and the residue is 1. Twice the residue is below 3, so v
				// rounds down to 249, and dividing by 100 gives 2.49, shown as 2.5. A residue of 2
				// would instead add a full step.
				if (size <= 0) {
					int factor = (int) Math.pow(10, -size + 1);
					int v = (int) (value * factor);
					int residue = v % extra;
					// diff is a float, so the division by factor below stays in floating point;
					// with ints only, 249 / 100 would truncate to 2.
					float diff = residue * 2 < extra ? 0 : extra;
					newValue = (v + diff - residue) / factor;
				} else {
					int e = (int) (extra * Math.pow(10, size));
					int v = (int) value;
					int residue = v % e;
					newValue = v + (residue * 2 > e ? e : 0) - residue;
				}
				return formatFloat(newValue, size);
			}

			// Each of the three setters obtains the parameter item for the sensor at index through
			// createItem and stores one float under a MeasurementType bit key, the same keys that
			// getSensorItems reads back.
			@Override
			public void setLowLimit(float lowLimit, int index) {
				SensorParamsParam item = (SensorParamsParam) commandManager.
						createItem(DeviceCommand.SENSOR_PARA_GET.getCmdIndex(), (byte) index);
				item.setValue(MeasurementType.High.getBit(), lowLimit);
			}

			@Override
			public void setReading(float reading, int index) {
				SensorParamsParam item = (SensorParamsParam) commandManager.
						createItem(DeviceCommand.SENSOR_PARA_GET.getCmdIndex(), (byte) index);
				item.setValue(MeasurementType.OverRange.getBit(), reading);
			}

			@Override
			public void setHighLimit(float highLimit, int index) {
				SensorParamsParam item = (SensorParamsParam) commandManager.
						createItem(DeviceCommand.SENSOR_PARA_GET.getCmdIndex(), (byte) index);
				item.setValue(MeasurementType.Low.getBit(), highLimit);
			}

			// Returns true only when the readings hold a sensor at itemIndex and its type is DI;
			// an index with no reading counts as editable.
			@Override
			public boolean isReadOnly(int itemIndex) {
				HashMap<Integer, SensorInfo> map = commandManager.getSensorReadings();
				return map.get(itemIndex) != null && SensorType.fromPRGValue(map.get(itemIndex).getId()) == SensorType.DI;
			}

			// For each physical sensor in the readings, builds a row from its name, its type
			// label, its unit name and three parameter values. Each value is formatted with the
			// sensor's extraB as the decimal setting, and a parameter missing from the map shows
			// as an empty string.
			@Override
			public List<LamPhysicalSensorTableView.SensorItem> getSensorItems() {
				List<LamPhysicalSensorTableView.SensorItem> list = new ArrayList<>();
				HashMap<Integer, SensorInfo> map = commandManager.getSensorReadings();
				for (Map.Entry<Integer, SensorInfo> entry : map.entrySet()) {
					int sensorIndex = entry.getKey();
					SensorInfo si = entry.getValue();
					SensorInfo.DataFormat fmt = si.getFormat();
					int sensorId = si.getId();
					int decimal = fmt.getExtraB();
					SensorType type = SensorType.fromPRGValue(sensorId);
					if (type.isPhysicalSensor()) {
						LamPhysicalSensorTableView.SensorItem item = new LamPhysicalSensorTableView.SensorItem();
						item.setIndex(sensorIndex);
						item.setPrgValue(String.valueOf(sensorId));
						item.setName(si.getName());
						item.setLabel(type.getPRGNameOrSensorType());
						Unit2 unit = Unit2.fromValue(fmt.getDispUnitCode());
						item.setModel(unit != Unit2.UNKNOWN ? unit.getName() : "");
						Map<Integer, Float> paramMap = ((SensorParamsParam) commandManager.
								createItem(DeviceCommand.SENSOR_PARA_GET.getCmdIndex(), (byte) sensorIndex)).getValues();
						Float max = paramMap.get(MeasurementType.OverRange.getBit());
						item.setMaxValue(max != null ? formatFloat(max, decimal) : "");
						Float low = paramMap.get(MeasurementType.Low.getBit());
						item.setValue(low != null ? formatFloat(low, decimal) : "");
						Float high = paramMap.get(MeasurementType.High.getBit());
						item.setUnit(high != null ? formatFloat(high, decimal) : "");
						list.add(item);
					}
				}
				return list;
			}

			// Parses the typed text and rounds it with the sensor's extraA as the step and extraB
			// as the decimal position. Text that is not a number is logged and yields null.
			@Override
			public String formatValue(String s, int index) {
				try {
					float value = Float.parseFloat(s);
					SensorInfo.DataFormat fmt = commandManager.getSensorReadings().get(index).getFormat();
					fmt.getDecimalPoint();
					fmt.getDevideFactor();
					return roundValue(value, fmt.getExtraA(), fmt.getExtraB());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				return null;
			}
		};
	}

	/**
	 * Callback for enableSource, invoked with the sensor's device index and new state before the
	 * root summary records that state.
	 */
	public interface SensorChangeListener
	{
		void onSensorChanged(int index, boolean enabled);
	}
}
