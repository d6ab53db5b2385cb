/*
 * Builds the callback objects that the setup screens of an area monitor use to read and edit
 * device configuration. Each public field holds an anonymous implementation of one view's listener
 * interface. Its methods get and set values on setting items held by the device session, which the
 * constructor takes from the config controller. createViews fills the fields. The radio-related
 * ones (ISM, LoRa, Wi-Fi, mesh, GPS, BLE) are built only when the session reports a setting under
 * the matching name, and otherwise stay null. Most listeners look up their item once, when
 * created, and keep working on that same object; a few look it up again on every call.
 */
package com.honeywell.his.ha.dc.app.setup.adapter.arearae;

import android.app.Application;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.manager.arearae.DefaultAreaRAEGasManager;
import com.honeywell.his.ha.dc.app.setup.view.CalReading;
import com.honeywell.his.ha.dc.app.setup.view.CalReferenceView;
import com.honeywell.his.ha.dc.app.setup.view.SensorDisplayView;
import com.honeywell.his.ha.dc.app.setup.view.arearae.AreaBLEView;
import com.honeywell.his.ha.dc.app.setup.view.arearae.AreaGPSView;
import com.honeywell.his.ha.dc.app.setup.view.arearae.AreaRAELoraView;
import com.honeywell.his.ha.dc.app.setup.view.arearae.AreaWiFiView;
import com.honeywell.his.ha.dc.app.setup.view.arearae.ISMView;
import com.honeywell.his.ha.dc.app.setup.view.arearae.MeshView;
import com.honeywell.his.ha.dc.app.setup.view.arearae.PrimaryModemView;
import com.honeywell.his.ha.dc.app.setup.view.arearae.RelayConfigurationView;
import com.honeywell.his.ha.dc.app.setup.view.arearae.SecureInPlaceView;
import com.honeywell.his.ha.dc.app.setup.view.lam.DateAndTimeFormatView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LanguageView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.AlarmInformationView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.AverageTypeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.CheckableItem;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ClockInformationView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ComfortBeepView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.DataSelectionView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.GasLibraryInfoView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.GlanceModeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.LCDContrastView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.LogIntervalView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.LogModeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.PasswordAccessView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.PolicyEnforcementView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SensorDataLogView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SensorEnableView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SiteAndUserIDView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.StartUpModeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.UserModeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ZeroAtStartView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.MultiCalibrationView;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.c.c.d.j.measure.Unit2;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.ha.dc.command2.GasSensor;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.ConfigTaskBase;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.c.p.model.ValueEntry;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaRAESetupAdapter {

    /**
     * One listener per setup view. All are assigned by createViews, so a view reads and writes
     * device values only through the object placed here at construction time or on a later
     * createViews call.
     */
    public ClockInformationView.DateListener clockInformation;
    public DateAndTimeFormatView.FormatListener dateAndTimeFormat;
    public LanguageView.LanguageProvider language;
    public LCDContrastView.ContrastCallback lcdContrast;
    public AlarmInformationView.AlarmInformationCallback alarmInformation;
    public ComfortBeepView.BeepListener comfortBeep;
    public StartUpModeView.ModeListener startUpMode;
    public UserModeView.ModeListener userMode;
    public SiteAndUserIDView.SiteAndUserIdListener siteAndUserId;
    public PasswordAccessView.PasswordCallback passwordAccess;
    public PolicyEnforcementView.PolicyCallback policyEnforcement;
    public SensorEnableView.EnableSource sensorEnable;
    public DataSelectionView.SelectionOptions dataSelection;
    public LogModeView.LogModeListener logMode;
    public LogIntervalView.IntervalCallback logInterval;
    public SensorDataLogView.DataSource sensorDataLog;
    public GasLibraryInfoView.GasInfo gasLibraryInfo;
    public CalReferenceView.ReadingDataSource calReference;
    public MultiCalibrationView.CalibrationSource multiCalibration;
    public SensorDisplayView.SensorDataSource sensorDisplay;
    public ZeroAtStartView.StateListener zeroAtStart;
    public AverageTypeView.AverageTypeListener averageType;
    public RelayConfigurationView.RelaySelectionListener relayConfiguration;
    public GlanceModeView.GlanceModeCallback glanceMode;
    public PrimaryModemView.ModemSelectionListener primaryModem;
    public AreaGPSView.GpsListener areaGPS;
    public MeshView.MeshCallback mesh;
    public AreaWiFiView.WiFiSettings areaWiFi;
    public ISMView.IsmCallback ism;
    public AreaRAELoraView.LoraListener areaRAELora;
    public AreaBLEView.BleListener areaBLE;

    /**
     * Assigned in createViews like the others, bound to the item found for the secure-in-place
     * command.
     */
    public SecureInPlaceView.Listener secureInPlace;

    /**
     * Controller that supplies the device session; many listeners call getBleDevice on it directly
     * instead of using deviceSession.
     */
    private DeviceConfigController commandSource;
    /**
     * Session captured from the controller in the constructor; listeners query it for setting
     * items by command index, for sensor readings and for the root sensor summary item.
     */
    private ConfigTaskBase deviceSession;

    /**
     * Empty type accepted by the constructor.
     */
    public interface SetupHost {
    }

    /**
     * The session is stored before createViews runs because the listeners' field initializers
     * dereference deviceSession and commandSource while they are being constructed; if
     * getBleDevice returned null, those lookups would fail here.
     */
    public AreaRAESetupAdapter(DeviceConfigController commandSource, SetupHost setupHost) {
        this.commandSource = commandSource;
        this.deviceSession = commandSource.getBleDevice();
        createViews();
    }

    /**
     * Can be called again to replace the listeners. Each new listener repeats its findItemByCmd or
     * createItem lookups and binds to whatever items the session holds at that moment. A radio
     * listener whose setting is now absent is not reassigned, so an earlier instance stays in its
     * field.
     */
    public void createViews(){
        clockInformation = new ClockInformationView.DateListener() {
            // The clock item is fetched once, when the listener is built; the flag and date
            // setters and isDisabled all work on this instance.
            DeviceSettings.ClockInfoCommand setting = (DeviceSettings.ClockInfoCommand)
                    deviceSession.findItemByCmd(CommandType.CLOCK_INFORMATION_GET.getCmdIndex());

            @Override
            public void onDisableChanged(boolean checked) {
                // When checked, the device clock follows the current time, and isDisabled reports
                // the same flag back to the view.
                setting.setUseCurrentTime(checked);
            }

            @Override
            public void onDateChanged(Date newDate) {
                setting.setDate(newDate);
            }

            @Override
            public boolean isDisabled() {
                return setting.isUseCurrentTime();
            }

            @Override
            public Date getDate() {
                // Unlike the other methods, the date is read through a fresh lookup on each call
                // rather than through the cached setting field.
                return ((DeviceSettings.ClockInfoCommand)deviceSession.findItemByCmd(CommandType.CLOCK_INFORMATION_GET.getCmdIndex())).getDate();
            }
        };

        // Date and time formats are two separate device items; each getter and setter touches only
        // its own item and passes the byte format code through unchanged.
        dateAndTimeFormat = new DateAndTimeFormatView.FormatListener() {
            DeviceSettings.DateFormatSetting dateSetting = (DeviceSettings.DateFormatSetting)
                    deviceSession.findItemByCmd(CommandType.DATE_FORMAT_GET.getCmdIndex());
            DeviceSettings.TimeFormatSetting timeSetting = (DeviceSettings.TimeFormatSetting)
                    deviceSession.findItemByCmd(CommandType.TIME_FORMAT_GET.getCmdIndex());

            @Override
            public void setTimeFormat(byte format) {
                timeSetting.setValue(format);
            }

            @Override
            public byte getTimeFormat() {
                return timeSetting.getValue();
            }

            @Override
            public byte getDateFormat() {
                return dateSetting.getValue();
            }

            @Override
            public void setDateFormat(byte format) {
                dateSetting.setValue(format);
            }
        };
        // The list item gives the available language codes and the index item the current choice;
        // selectLanguage stores the byte as given, with no comparison against the length of the
        // list.
        language = new LanguageView.LanguageProvider() {
            DeviceSettings.LanguageListSetting listSetting = (DeviceSettings.LanguageListSetting)
                    deviceSession.findItemByCmd(CommandType.LANGUAGE_LIST_GET.getCmdIndex());
            DeviceSettings.LanguageIndexSetting indexSetting = (DeviceSettings.LanguageIndexSetting)
                    deviceSession.findItemByCmd(CommandType.LANGUAGE_INDEX_GET.getCmdIndex());

            @Override
            public void selectLanguage(byte index) {
                indexSetting.setValue(index);
            }

            @Override
            public byte getLanguageIndex() {
                return indexSetting.getValue();
            }

            @Override
            public byte[] getLanguageList() {
                return listSetting.getLanguageList();
            }
        };

        // Contrast is passed through as a raw byte in both directions.
        lcdContrast = new LCDContrastView.ContrastCallback() {
            DeviceSettings.LcdContrastSetting setting = (DeviceSettings.LcdContrastSetting)
                    deviceSession.findItemByCmd(CommandType.LCD_CONTRAST_GET.getCmdIndex());

            @Override
            public byte getContrast() {
                return setting.getValue();
            }

            @Override
            public void onContrastChanged(byte newValue) {
                setting.setValue(newValue);
            }
        };

        // Both alarm values are bytes stored on one action setting item; the alarm level goes to
        // the item's alert mode.
        alarmInformation = new AlarmInformationView.AlarmInformationCallback() {
            DeviceSettings.ActionSetting setting = (DeviceSettings.ActionSetting)
                    deviceSession.findItemByCmd(CommandType.ALARM_INFO_GET.getCmdIndex());

            @Override
            public void setAlarmLevel(byte level) {
                setting.setAlertMode(level);
            }

            @Override
            public void setAlarmKind(byte kind) {
                setting.setDateFormat(kind);
            }

            @Override
            public byte getAlarmKind() {
                return setting.getAlertMode();
            }

            @Override
            public byte getAlarmType() {
                return setting.getDateFormat();
            }
        };

        // Wraps the comfort-beep item's enabled flag.
        comfortBeep = new ComfortBeepView.BeepListener() {
            DeviceSettings.ComfortBeepSetting setting = (DeviceSettings.ComfortBeepSetting)
                    deviceSession.findItemByCmd(CommandType.COMFORT_BEEP_GET.getCmdIndex());

            @Override
            public boolean isBeepOn() {
                return setting.isEnabled();
            }

            @Override
            public void onBeepChanged(boolean checked) {
                setting.setEnabled(checked);
            }
        };

        // Stores the view's selected start-up index directly as the device mode and reads it back
        // the same way.
        startUpMode = new StartUpModeView.ModeListener() {
            DeviceSettings.StartModeSetting setting = (DeviceSettings.StartModeSetting)
                    deviceSession.findItemByCmd(CommandType.START_MODE_GET.getCmdIndex());

            @Override
            public void onModeChanged(int index) {
                setting.setMode(index);
            }

            @Override
            public int getMode() {
                return setting.getMode();
            }
        };

        // Looks the item up through commandSource rather than the cached session field; most
        // listeners from here on do the same.
        userMode = new UserModeView.ModeListener() {
            DeviceSettings.UserModeSetting setting = (DeviceSettings.UserModeSetting)
                    commandSource.getBleDevice().findItemByCmd(CommandType.USER_MODE_GET.getCmdIndex());

            @Override
            public void onModeSelected(int index) {
                setting.setMode(index);
            }

            @Override
            public int getMode() {
                return setting.getMode();
            }
        };

        // Site and user identifiers are separate strings on one item; each edit updates only its
        // own string.
        siteAndUserId = new SiteAndUserIDView.SiteAndUserIdListener() {
            DeviceSettings.SiteUserSetting setting = (DeviceSettings.SiteUserSetting)
                    commandSource.getBleDevice().findItemByCmd(CommandType.SITE_USER_GET.getCmdIndex());

            @Override
            public void onSiteIdChanged(String newID) {
                setting.setSite(newID);
            }

            @Override
            public void onUserIdChanged(String newUser) {
                setting.setUser(newUser);
            }

            @Override
            public String getSiteID() {
                return setting.getSite();
            }

            @Override
            public String getUserID() {
                return setting.getUser();
            }
        };

        // Reads and writes the password text on the password item without transforming it.
        passwordAccess = new PasswordAccessView.PasswordCallback() {
            DeviceSettings.PasswordSetting setting = (DeviceSettings.PasswordSetting)
                    commandSource.getBleDevice().findItemByCmd(CommandType.PASSWORD_GET.getCmdIndex());

            @Override
            public void onPasswordChanged(String newPwd) {
                setting.setPassword(newPwd);
            }

            @Override
            public String getPassword() {
                return setting.getPassword();
            }
        };

        // The view's two checkboxes map to the item's first and second flags, and its two options
        // map to the third and fourth flags. So setFirstOption and isFirstOption both use the
        // third flag, and the second option both uses the fourth.
        policyEnforcement = new PolicyEnforcementView.PolicyCallback() {
            DeviceSettings.PolicyCommand setting = (DeviceSettings.PolicyCommand)
                    commandSource.getBleDevice().findItemByCmd(CommandType.POLICY_GET.getCmdIndex());
            @Override
            public void setFirstChecked(boolean checked) {
                setting.setFirstFlag(checked);
            }

            @Override
            public boolean isSecondChecked() {
                return setting.getSecondFlag();
            }

            @Override
            public void setSecondChecked(boolean checked) {
                setting.setSecondFlag(checked);
            }

            @Override
            public boolean isFirstChecked() {
                return setting.getFirstFlag();
            }

            @Override
            public void setSecondOption(boolean checked) {
                setting.setFourthFlag(checked);
            }

            @Override
            public boolean isFirstOption() {
                return setting.getThirdFlag();
            }

            @Override
            public void setFirstOption(boolean checked) {
                setting.setThirdFlag(checked);
            }

            @Override
            public boolean isSecondOption() {
                return setting.getFourthFlag();
            }
        };

        // The integer mode is handed to and read from the secure-in-place item as is.
        secureInPlace = new SecureInPlaceView.Listener() {
            DeviceSettings.SecureInPlaceCommand setting = (DeviceSettings.SecureInPlaceCommand)
                    commandSource.getBleDevice().findItemByCmd(CommandType.SECURE_IN_PLACE_GET.getCmdIndex());
            @Override
            public void setMode(int value) {
                setting.setMode(value);
            }

            @Override
            public int getMode() {
                return setting.getMode();
            }
        };

        // Wraps the power-on zero item's enabled flag.
        zeroAtStart = new ZeroAtStartView.StateListener() {
            DeviceSettings.PowerZeroCommand setting = (DeviceSettings.PowerZeroCommand)
                    commandSource.getBleDevice().findItemByCmd(CommandType.POWER_ZERO_GET.getCmdIndex());
            @Override
            public void onStateChanged(boolean enabled) {
                setting.setEnabled(enabled);
            }

            @Override
            public boolean isEnabled() {
                return setting.isEnabled();
            }
        };
        // The average type is an integer code passed through unchanged.
        averageType = new AverageTypeView.AverageTypeListener() {
            DeviceSettings.AverageTypeCommand setting = (DeviceSettings.AverageTypeCommand)
                    commandSource.getBleDevice().findItemByCmd(CommandType.AVERAGE_TYPE_GET.getCmdIndex());
            @Override
            public void setAverageType(int value) {
                setting.setAverageType(value);
            }

            @Override
            public int getType() {
                return setting.getAverageType();
            }
        };
        // The relay option is a single byte; the selected view value is stored as the option and
        // read back the same way.
        relayConfiguration = new RelayConfigurationView.RelaySelectionListener() {
            DeviceSettings.RelayOptionCommand setting = (DeviceSettings.RelayOptionCommand)
                    commandSource.getBleDevice().findItemByCmd(CommandType.RELAY_OPT_GET.getCmdIndex());
            @Override
            public void onSelected(byte value) {
                setting.setOption(value);
            }

            @Override
            public byte getSelected() {
                return setting.getOption();
            }
        };
        // Two items back this view. One holds the on/off flag, and the other holds the ordered
        // list of sensor bytes shown in glance mode, which onSelectionChanged replaces as a whole.
        glanceMode = new GlanceModeView.GlanceModeCallback() {
            DeviceSettings.GasSettingCommand setting = (DeviceSettings.GasSettingCommand)
                    commandSource.getBleDevice().findItemByCmd(CommandType.GLANCE_MODE_GET.getCmdIndex());
            DeviceSettings.GlanceSequenceCommand sequence = (DeviceSettings.GlanceSequenceCommand)
                    commandSource.getBleDevice().findItemByCmd(CommandType.GLANCE_SEQ_GET.getCmdIndex());
            @Override
            public List<Byte> getSelectedBytes() {
                return sequence.getSequence();
            }

            @Override
            public boolean isGlanceEnabled() {
                return setting.isOn();
            }

            @Override
            public void onEnabledChanged(boolean enabled) {
                setting.setOn(enabled);
            }

            @Override
            public void onSelectionChanged(List<Byte> sensors) {
                sequence.setSequence(sensors);
            }
        };
        // Stores the chosen modem as a byte value on the primary-modem item.
        primaryModem = new PrimaryModemView.ModemSelectionListener() {
            DeviceSettings.ModemSelectCommand setting =
                    (DeviceSettings.ModemSelectCommand)commandSource.getBleDevice().findItemByCmd(CommandType.PRIMARY_MODEM_GET.getCmdIndex());
            @Override
            public void onSelected(byte value) {
                setting.setValue(value);
            }

            @Override
            public byte getSelected() {
                return setting.getValue();
            }
        };

        // The ISM listener exists only when the session reports a setting named "ISM"; when it
        // does not, ism stays null.
        if(commandSource.getBleDevice().getSetting("ISM") != null) {
            ism = new ISMView.IsmCallback() {
                // The power toggle is created from the ISM setting object with the radio-power
                // command index; each other radio listener does the same with its own setting.
                DeviceSettings.ChimeSetting radioPowerSetting =
                        (DeviceSettings.ChimeSetting) commandSource.getBleDevice().createItem(CommandType.RADIO_POWER_GET.getCmdIndex(),commandSource.getBleDevice().getSetting("ISM"));
                DeviceSettings.GasCalibrationCommand networkSetting =
                        (DeviceSettings.GasCalibrationCommand) commandSource.getBleDevice().findItemByCmd(CommandType.ISM_NETWORK_GET.getCmdIndex());
                DeviceSettings.GasTableSetCommand workingTypeSetting =
                        (DeviceSettings.GasTableSetCommand) commandSource.getBleDevice().findItemByCmd(CommandType.ISM_WORKING_TYPE_GET.getCmdIndex());
                DeviceSettings.CalibrationGetCommand unitSetting =
                        (DeviceSettings.CalibrationGetCommand) commandSource.getBleDevice().findItemByCmd(CommandType.ISM_UNIT_GET.getCmdIndex());
                @Override
                public boolean isChecked() {
                    return radioPowerSetting.isOn();
                }

                @Override
                public void onCheckedChanged(boolean checked) {
                    radioPowerSetting.setOn(checked);
                }

                @Override
                public void onRadioSelected(int index) {
                    // The radio index is narrowed to a byte and stored as the working type; index
                    // 0 matches the first label of getRadioOptions and 1 the second.
                    workingTypeSetting.setWorkingType((byte)index);
                }

                @Override
                public String getSecondContent() {
                    // The unit value is turned into text for the field; edits come back as a
                    // string through onSecondValueChanged.
                    return String.valueOf(unitSetting.getValue());
                }

                @Override
                public void onSecondValueChanged(String newValue) {
                    unitSetting.setValue(newValue);
                }

                @Override
                public int getRadioSelectIndex() {
                    return workingTypeSetting.getWorkingType();
                }

                @Override
                public List<String> getRadioOptions() {
                    // The position of each label is the working-type value onRadioSelected stores,
                    // so the order of these two entries decides which type each label selects.
                    List<String> list = new ArrayList<>();
                    Application app = MCSApplication.getInstance();
                    list.add(app.getString(R.string.central));
                    list.add(app.getString(R.string.isa_mode));
                    return list;
                }

                @Override
                public String getFirstContent() {
                    return networkSetting.getNetwork();
                }

                @Override
                public void onFirstValueChanged(String newValue) {
                    networkSetting.setNetwork(newValue);
                }
            };
        }

        // Built only when a "lora" setting is present; otherwise areaRAELora stays null.
        if(commandSource.getBleDevice().getSetting("lora") != null) {
            areaRAELora = new AreaRAELoraView.LoraListener() {
                DeviceSettings.SoundToggleItem radioSetting =
                        (DeviceSettings.SoundToggleItem) commandSource.getBleDevice().createItem(CommandType.RADIO_POWER_GET.getCmdIndex(),commandSource.getBleDevice().getSetting("lora"));
                // Region, PAN id and channel come from the same command indexes the mesh listener
                // uses.
                DeviceSettings.MeshRegionCommand setting =
                        (DeviceSettings.MeshRegionCommand) commandSource.getBleDevice().findItemByCmd(CommandType.MESH_REGION.getCmdIndex());
                DeviceSettings.MeshPanIdCommand meshPanId =
                        (DeviceSettings.MeshPanIdCommand)commandSource.getBleDevice().findItemByCmd(CommandType.MESH_PAN_ID_GET.getCmdIndex());
                DeviceSettings.MeshChannelCommand meshChannel =
                        (DeviceSettings.MeshChannelCommand)commandSource.getBleDevice().findItemByCmd(CommandType.MESH_CHANNEL_GET.getCmdIndex());
                DeviceSettings.WirelessIntervalCommand interval =
                        (DeviceSettings.WirelessIntervalCommand)commandSource.getBleDevice().findItemByCmd(CommandType.WIRELESS_INTERVAL_GET.getCmdIndex());
                DeviceSettings.WirelessRadioAlarmCommand radioAlarm =
                        (DeviceSettings.WirelessRadioAlarmCommand)commandSource.getBleDevice().findItemByCmd(CommandType.WIRELESS_RADIO_ALARM_GET.getCmdIndex());
                DeviceSettings.WirelessDeviceTypeCommand deviceType =
                        (DeviceSettings.WirelessDeviceTypeCommand)commandSource.getBleDevice().findItemByCmd(CommandType.WIRELESS_DEVICE_TYPE_GET.getCmdIndex());

                @Override
                public int getInterval() {
                    return interval.getInterval();
                }

                @Override
                public void setInterval(int value) {
                    interval.setInterval(value);
                }

                @Override
                public void setPanId(int value) {
                    meshPanId.setPanId(value);
                }

                // The selectable device types come straight from the device-type item;
                // getSensorSelection and setSensorSelection exchange the type as an int.
                @Override
                public List<AreaRAELoraView.SensorItem> getSensors() {
                    return deviceType.getSelectableTypes();
                }

                @Override
                public void setChannel(int index) {
                    meshChannel.setChannel(index);
                }

                @Override
                public int getSensorSelection() {
                    return deviceType.getDeviceType();
                }

                @Override
                public String getBand() {
                    return setting.getRegion();
                }

                @Override
                public void setSensorSelection(int selection) {
                    deviceType.setDeviceType(selection);
                }

                @Override
                public void setMode(int index) {
                    // Mode 0 turns the radio alarm on and any other index turns it off. getMode
                    // maps back, so setting index 2 reads back as 1.
                    radioAlarm.setAlarmOn(0 == index);
                }

                @Override
                public int getMode() {
                    return (radioAlarm.getAlarmOn() ? 0 : 1 );
                }
            };
        }

        // Built only with a "Wi-Fi" setting; otherwise areaWiFi stays null.
        if(commandSource.getBleDevice().getSetting("Wi-Fi") != null) {
            areaWiFi = new AreaWiFiView.WiFiSettings() {

                // The power toggle is created from the Wi-Fi setting, while the MAC and
                // configuration items are looked up by command index.
                DeviceSettings.PowerToggleItem radioPower =  (DeviceSettings.PowerToggleItem) commandSource.getBleDevice().createItem(CommandType.RADIO_POWER_GET.getCmdIndex(),commandSource.getBleDevice().getSetting("Wi-Fi"));
                DeviceSettings.WifiMac macSetting = (DeviceSettings.WifiMac) commandSource.getBleDevice().findItemByCmd(CommandType.WIFI_MAC_GET.getCmdIndex());
                DeviceSettings.WifiConfig wifiConfig = (DeviceSettings.WifiConfig) commandSource.getBleDevice().findItemByCmd(CommandType.WIFI_CFG_GET.getCmdIndex());

                @Override
                public boolean isEnabled() {
                    return radioPower.isOn();
                }

                @Override
                public void setEnabled(boolean enabled) {
                    radioPower.setOn(enabled);
                }

                @Override
                public String getMacAddress() {
                    return macSetting.getMacAddress();
                }


                @Override
                public String getSsid() {
                    return wifiConfig.getSsid();
                }

                // The security mode can be set by name here or by numeric code through
                // setEncryptionValue; getSecurityMode returns the name held by the configuration
                // item.
                @Override
                public void setSecurityMode(String value) {
                    wifiConfig.setSecurityModeByName(value);
                }

                // Addresses move as raw byte arrays in both directions, with no parsing or length
                // check in this listener.
                @Override
                public void setIpAddress(byte[] value) {
                    wifiConfig.setIpAddress(value);
                }

                @Override
                public String getSecurityKey() { return wifiConfig.getKey(); }

                @Override
                public byte[] getSubnetMask() { return wifiConfig.getNetmask(); }

                @Override
                public void setGateway(byte[] value) {
                    wifiConfig.setGateway(value);
                }

                // The port is stored in the configuration's channel field, and getPort reads it
                // back from there.
                @Override
                public void setPort(int value) { wifiConfig.setChannel(value);}

                @Override
                public void setSecurityKey(String value) {
                    wifiConfig.setKey(value);
                }

                // The static-IP choice is the configuration item's enabled flag, read here and
                // written by setStaticIp.
                @Override
                public boolean isStaticIp() { return wifiConfig.isEnabled();}

                @Override
                public byte[] getGateway() { return wifiConfig.getGateway(); }

                @Override
                public int getPort() { return wifiConfig.getChannel();}

                @Override
                public byte[] getIpAddress() { return wifiConfig.getIpAddress(); }

                @Override
                public void setSubnetMask(byte[] value) { wifiConfig.setNetmask(value); }

                @Override
                public void setSsid(String value) { wifiConfig.setSsid(value); }

                @Override
                public void setDnsServer(byte[] value) { wifiConfig.setDnsServer(value); }

                @Override
                public String getSecurityMode() { return wifiConfig.getLocalSecurityModeName(); }

                @Override
                public byte[] getDnsServer() { return wifiConfig.getDnsServer(); }

                @Override
                public void setEncryptionValue(int value) { wifiConfig.setSecurityMode(value); }

                @Override
                public void setStaticIp(boolean staticIp) { wifiConfig.setEnabled(staticIp); }
            };
        }

        // Built only with a "mesh" setting; otherwise mesh stays null.
        if(commandSource.getBleDevice().getSetting("mesh") != null) {
            mesh = new MeshView.MeshCallback() {

                DeviceSettings.OptionToggleItem radioSetting =
                        (DeviceSettings.OptionToggleItem) commandSource.getBleDevice().createItem(CommandType.RADIO_POWER_GET.getCmdIndex(),commandSource.getBleDevice().getSetting("mesh"));
                DeviceSettings.MeshRegionCommand region =
                        (DeviceSettings.MeshRegionCommand) commandSource.getBleDevice().findItemByCmd(CommandType.MESH_REGION.getCmdIndex());
                DeviceSettings.MeshPanIdCommand panId =
                        (DeviceSettings.MeshPanIdCommand)commandSource.getBleDevice().findItemByCmd(CommandType.MESH_PAN_ID_GET.getCmdIndex());
                DeviceSettings.MeshChannelCommand channel =
                        (DeviceSettings.MeshChannelCommand)commandSource.getBleDevice().findItemByCmd(CommandType.MESH_CHANNEL_GET.getCmdIndex());

                @Override
                public boolean isChecked() {
                    return radioSetting.isOn();
                }

                @Override
                public void onCheckedChanged(boolean checked) {
                    radioSetting.setOn(checked);
                }

                @Override
                public String getRegion() {
                    return region.getRegion();
                }

                @Override
                public int getChannel() {
                    return channel.getChannel();
                }

                // The view's size value is the PAN id item's value: getSize reads it and
                // onSizeChanged writes it.
                @Override
                public int getSize() {
                    return panId.getPanId();
                }


                @Override
                public void onChannelChanged(int channel) {
                    // The parameter shadows the field, so the this qualifier is needed to reach
                    // the channel item.
                    this.channel.setChannel(channel);
                }

                @Override
                public void onSizeChanged(int size) {
                    this.panId.setPanId(size);
                }
            };
        }

        // Built only with a "gps" setting; its single item is the power toggle created from that
        // setting.
        if(commandSource.getBleDevice().getSetting("gps") != null) {
            areaGPS = new AreaGPSView.GpsListener() {
                DeviceSettings.AlertToggleItem gpsSetting = (DeviceSettings.AlertToggleItem) commandSource.getBleDevice().createItem(CommandType.RADIO_POWER_GET.getCmdIndex(),commandSource.getBleDevice().getSetting("gps"));
                @Override
                public boolean isGpsEnabled() {
                    return gpsSetting.isOn();
                }

                @Override
                public void setGpsEnabled(boolean enabled) {
                    gpsSetting.setOn(enabled);
                }
            };
        }

        // Built only with a "ble" setting. The MAC is only read here, and the PIN is an int read
        // and written on its own item.
        if(commandSource.getBleDevice().getSetting("ble") != null) {
            areaBLE = new AreaBLEView.BleListener() {
                DeviceSettings.DisplayToggleItem radioPower = (DeviceSettings.DisplayToggleItem) commandSource.getBleDevice().createItem(CommandType.RADIO_POWER_GET.getCmdIndex(),commandSource.getBleDevice().getSetting("ble"));
                DeviceSettings.BleMacCommand macSetting =  (DeviceSettings.BleMacCommand)commandSource.getBleDevice().findItemByCmd(CommandType.BLE_MAC_GET.getCmdIndex());
                DeviceSettings.BlePinCommand pinSetting =  (DeviceSettings.BlePinCommand)commandSource.getBleDevice().findItemByCmd(CommandType.BLE_PIN_GET.getCmdIndex());
                @Override
                public void setPin(int value) {
                    pinSetting.setPin(value);
                }

                @Override
                public String getMacAddress() {
                    return macSetting.getMac();
                }

                @Override
                public int getPin() {
                    return pinSetting.getPin();
                }
            };
        }


        // Each option maps to one bit of the data-type item, from option 1 on bit 0 through option
        // 4 on bit 3; setting option 3 changes only bit 2.
        dataSelection = new DataSelectionView.SelectionOptions() {
            private DeviceSettings.DataTypeSetting dataType = (DeviceSettings.DataTypeSetting)
                    commandSource.getBleDevice().findItemByCmd(CommandType.DATA_TYPE_GET.getCmdIndex());

            @Override
            public void setOption2(boolean checked) {
                dataType.setBit1Set(checked);
            }

            @Override
            public boolean getOption4() {
                return dataType.getBit3Set();
            }

            @Override
            public boolean getOption3() {
                return dataType.getBit2Set();
            }

            @Override
            public boolean getOption2() {
                return dataType.getBit1Set();
            }

            @Override
            public void setOption4(boolean checked) {
                dataType.setBit3Set(checked);
            }

            @Override
            public void setOption3(boolean checked) {
                dataType.setBit2Set(checked);
            }

            @Override
            public boolean getOption1() {
                return dataType.getBit0Set();
            }

            @Override
            public void setOption1(boolean checked) {
                dataType.setBit0Set(checked);
            }
        };

        // The item's first type holds the start-up choice and its second type the log level; both
        // setters take bytes from the view.
        logMode = new LogModeView.LogModeListener() {
            private DeviceSettings.LogTypeSetting logType = (DeviceSettings.LogTypeSetting)
                    commandSource.getBleDevice().findItemByCmd(CommandType.LOG_TYPE_GET.getCmdIndex());

            @Override
            public void onStartTypeChanged(byte selection) { logType.setFirstType(selection); }

            @Override
            public List<ValueEntry> getRadioInfos() {
                // Each label is paired with the value 0 or 1; these are the two start types the
                // view offers for onStartTypeChanged.
                List<ValueEntry> list = new ArrayList<>();

                list.add(new ValueEntry(MCSApplication.getInstance().getString(R.string.immeadiate_startup), 0, true));
                list.add(new ValueEntry(MCSApplication.getInstance().getString(R.string.cyclic_startup), 1, true));

                return list;
            }

            @Override
            public int getStartType() {
                return logType.getFirstType();
            }

            @Override
            public int getLogLevel() {
                return logType.getSecondType();
            }

            @Override
            public void onLogLevelChanged(byte position) {
                logType.setSecondType(position);
            }
        };

        // The interval is a short passed through unchanged in both directions.
        logInterval = new LogIntervalView.IntervalCallback() {
            private DeviceSettings.SensorLogIntervalSetting setting = (DeviceSettings.SensorLogIntervalSetting)
                    commandSource.getBleDevice().findItemByCmd(CommandType.SENSOR_LOG_INTERVAL_GET.getCmdIndex());

            @Override
            public void onIntervalChanged(short interval) {
                setting.setInterval(interval);
            }

            @Override
            public short getInterval() {
                return setting.getInterval();
            }
        };

        // Names and indexes come from the session's current sensor readings. Per-index checks use
        // the log-map bits, while getCheckStates returns the root sensor summary's map.
        sensorDataLog = new SensorDataLogView.DataSource() {
            private DeviceSettings.SensorLogMapSetting sensorLogMap = (DeviceSettings.SensorLogMapSetting)
                    commandSource.getBleDevice().findItemByCmd(CommandType.SENSOR_LOGMAP_GET.getCmdIndex());
            // The root item is cast to the sensor summary and taken once, when this listener is
            // built.
            private DeviceSettings.SensorSummaryCommand sensorSummary = (DeviceSettings.SensorSummaryCommand)
                    commandSource.getBleDevice().getRootItem();

            // The label is fetched through the adapter's sensorDataLog field, and a null field
            // gives an empty label. For a sensor named X whose display unit maps to a known Unit2,
            // the result is X, then the unit name in parentheses; an unknown unit gives just X.
            private String formatSensorName(SensorInfo readings){
                SensorDataLogView.DataSource source = AreaRAESetupAdapter.this.sensorDataLog;
                StringBuilder builder = new StringBuilder();

                builder.append(readings.getName());
                String label = source != null ? source.getLabel(readings.getFormat().getDispUnitCode()) : "";
                if(!StringUtil.isEmpty(label)) {
                    builder.append("(");
                    builder.append(label);
                    builder.append(")");
                }

                return builder.toString();
            }

            @Override
            public List<String> getNames() {
                List<String> list = new ArrayList<>();

                // Only entries whose id passes the gas-sensor test are listed, in the map's
                // iteration order.
                HashMap<Integer, SensorInfo> sensorMap = deviceSession.getSensorReadings();

                for(Integer id: sensorMap.keySet()) {
                    SensorInfo gasSensor = sensorMap.get(id);
                    if(GasSensor.isGasSensor((short)gasSensor.getId())) {
                        list.add(formatSensorName(gasSensor));
                    }
                }


                return list;
            }

            @Override
            public void onCheckChanged(int index, boolean checked) {
                sensorLogMap.setBit(index,checked);
            }

            @Override
            public List<Object> getIndexes() {
                List<Object> list = new ArrayList<>();

                // Uses the same map walk and filter as getNames, so for the same unchanged
                // readings map each index sits at the same position as its name.
                HashMap<Integer, SensorInfo> sensorMap = deviceSession.getSensorReadings();

                for(Integer id: sensorMap.keySet()) {
                    SensorInfo gasSensor = sensorMap.get(id);
                    if(GasSensor.isGasSensor((short)gasSensor.getId())) {
                        list.add(gasSensor.getIndex());
                    }
                }


                return list;
            }

            @Override
            public boolean isChecked(int index) {
                return sensorLogMap.isBitSet(index);
            }

            @Override
            public String getLabel(int format) {
                // Unknown unit codes give an empty string, which formatSensorName treats as no
                // label.
                Unit2 value = Unit2.fromValue(format);
                return value!= Unit2.UNKNOWN ? value.getName() : "";
            }

            @Override
            public Map<Integer, Boolean> getCheckStates() {
                return sensorSummary.getSensorMap();
            }
        };

        // The four view fields map to the gas table item: value to capacity, name to gas type,
        // date to table name and time to table version.
        gasLibraryInfo = new GasLibraryInfoView.GasInfo() {
            private DeviceSettings.GasTableInfoCommand gasTable = (DeviceSettings.GasTableInfoCommand)
                    commandSource.getBleDevice().findItemByCmd(CommandType.GAS_TABLE_INFO_GET.getCmdIndex());

            @Override
            public int getValue() {
                return gasTable.getCapacity();
            }

            @Override
            public String getName() {
                return gasTable.getGasType();
            }

            @Override
            public String getDate() {
                return gasTable.getTableName();
            }

            @Override
            public String getTime() {
                return gasTable.getTableVersion();
            }
        };

        sensorEnable = new SensorEnableView.EnableSource() {
            // This orders items by id, ascending. The difference is returned as the comparison
            // result.
            Comparator<CheckableItem> comparator = new Comparator<CheckableItem>() {
                @Override
                public int compare(CheckableItem item1, CheckableItem item2) {
                    return item1.getId() - item2.getId();
                }
            };

            // Non-physical sensors become individual items labelled with name and unit, sorted by
            // index. Physical sensors are folded into one group item appended after the sort, so
            // it is always last.
            @Override
            public List<CheckableItem> getItems() {
                List<CheckableItem> list = new ArrayList<>();
                DeviceSettings.SensorSummaryCommand sensorSummary = (DeviceSettings.SensorSummaryCommand)deviceSession.getRootItem();
                HashMap<Integer, SensorInfo> map = deviceSession.getSensorReadings();
                // Starts true and becomes false once any physical sensor is off in the summary, so
                // the group item is checked only when all built-in sensors are on; three built-in
                // sensors with one off give an unchecked group item.
                boolean comSensorSelect = true;
                boolean addGroupBtn = false;
                for(Integer integer : map.keySet()) {
                    SensorInfo sensorInfo = map.get(integer);
                    GasSensor sensor = GasSensor.fromPRGValue(sensorInfo.getId());
                    // The summary map is keyed by sensor index, the same value used as item id, so
                    // onItemChecked can pass ids straight back to setSensorState.
                    Boolean bool = sensorSummary.getSensorMap().get(sensorInfo.getIndex());

                    if(!sensor.isPhysicalSensor()) {
                        // Here the unit name is always wrapped in parentheses, with no empty-label
                        // check as in formatSensorName.
                        list.add(new CheckableItem(sensorInfo.getIndex(), sensorInfo.getName() + "(" + Unit2.fromValue((int)sensorInfo.getFormat().getDispUnitCode()).getName() + ")", bool));
                    }
                    else {
                        addGroupBtn = true;
                        if(!bool) { comSensorSelect = false; }
                    }
                }

                Collections.sort(list, comparator);
                // Id 0x10 is the group item that switches all built-in sensors at once
                if(addGroupBtn) {
                    list.add(new CheckableItem(0x10, MCSApplication.getInstance().getString(R.string.all_builtin_sensors), comSensorSelect));
                }

                return list;
            }

            @Override
            public void onItemChecked(int id, boolean checked) {
                // The group id fans out to every physical sensor in the current readings; any
                // other id is taken as a single sensor index.
                if(id == 0x10) {
                    DeviceSettings.SensorSummaryCommand sensorSummary = (DeviceSettings.SensorSummaryCommand)deviceSession.getRootItem();
                    HashMap<Integer, SensorInfo> map = deviceSession.getSensorReadings();

                    for(Integer integer : map.keySet()) {
                        SensorInfo sensorInfo = map.get(integer);
                        GasSensor sensor = GasSensor.fromPRGValue(sensorInfo.getId());
                        if(sensor.isPhysicalSensor()) {
                            sensorSummary.setSensorState(sensorInfo.getIndex(), checked);
                        }
                    }
                }
                else {
                    ((DeviceSettings.SensorSummaryCommand)(deviceSession.getRootItem())).setSensorState(id, checked);
                }
            }
        };

        // Each method looks its items up on every call by the sensor index passed in, so no item
        // is cached across sensors.
        calReference = new CalReferenceView.ReadingDataSource() {
            @Override
            public List<String> getItemLabels() {
                // These fourteen labels are the calibration choices offered by the view, in this
                // fixed order.
                List<String> list = new ArrayList<>();
                Application app = MCSApplication.getInstance();

                list.add(app.getString(R.string.zero_only));
                list.add(app.getString(R.string.span_only));
                list.add(app.getString(R.string.zero_and_span));
                list.add(app.getString(R.string.gas1_gas2));
                list.add(app.getString(R.string.linear_multi_point));
                list.add(app.getString(R.string.change_span_gas));
                list.add(app.getString(R.string.oxygen_calibration));
                list.add(app.getString(R.string.sensitivity));
                list.add(app.getString(R.string.high_tvoc_calibration));
                list.add(app.getString(R.string.low_tvoc_calibration));
                list.add(app.getString(R.string.pid_10_6_lamp));
                list.add(app.getString(R.string.freon_lamp));
                list.add(app.getString(R.string.change_sensor));
                list.add(app.getString(R.string.change_sensor_2));

                return list;
            }

            @Override
            public String getTitle(int sensorIndex) {
                // Reads the readings map by the given sensor index; a missing entry gives null,
                // and getName then throws.
                SensorInfo sensor= deviceSession.getSensorReadings().get(sensorIndex);

                return sensor.getName();
            }

            @Override
            public String getValueText(int sensorIndex, int gasTypeIndex, int index) {
                DeviceSettings.CalMeasGasCommand measGas = (DeviceSettings.CalMeasGasCommand)
                        deviceSession.createItem(CommandType.CAL_MEAS_GAS_GET.getCmdIndex(), (byte)sensorIndex);

                DefaultAreaRAEGasManager mgr = DefaultAreaRAEGasManager.getInstance();

                // Gas type 4 is read from the device's custom gas entries
                if(4 != gasTypeIndex){
                    // Gas types other than 4 come from the shared gas manager, which gives the
                    // name of the entry at index within that type.
                    return mgr.getGas(gasTypeIndex, index).getName();
                }

                else{
                    // For custom gases, index selects which custom gas entry is created, narrowed
                    // to a byte.
                    DeviceSettings.CustomGasCommand  customGas = (DeviceSettings.CustomGasCommand)deviceSession.createItem(CommandType.CUSTOM_GAS_GET.getCmdIndex(), (byte)index);
                    return customGas.getGasCalibration().getGasName();
                }
            }

            @Override
            public List<? extends CalReading> getReadings(int sensorId) {
                // Each calibration reference item for the sensor is turned into its setup view; a
                // null result gives an empty list.
                List<AbstractCalCommand> tempList = deviceSession.findItems(CommandType.CAL_REFERENCE_GET.getCmdIndex(), sensorId);
                List<CalReading> list = new ArrayList<>();

                if(tempList != null) {
                    for (int i = 0; i < tempList.size(); i++) {
                        list.add(((DeviceSettings.CalReference) tempList.get(i)).getSetupView());
                    }
                }

                return list;

            }

            @Override
            public void selectItem(int sensorIndex, int index) {
                DeviceSettings.CalReferenceIndex calRef = (DeviceSettings.CalReferenceIndex)
                        deviceSession.createItem(CommandType.CAL_REFERENCE_INDEX_GET.getCmdIndex(), (byte)sensorIndex);

                // The view position is one-based relative to the stored index. Choosing 3 stores
                // 2, and getSelectedIndex adds the 1 back, so a stored 0 reads as 1.
                calRef.setIndex((byte)(index - 1));
            }

            @Override
            public String getUnitText(int sensorIndex, int gasTypeIndex, int index) {
                DefaultAreaRAEGasManager mgr = DefaultAreaRAEGasManager.getInstance();

                if(4 != gasTypeIndex){
                    // Same gas-type split as getValueText, returning the formula instead of the
                    // name.
                    return mgr.getGas(gasTypeIndex, index).getFormula();
                }

                else{
                    DeviceSettings.CustomGasCommand  customGas = (DeviceSettings.CustomGasCommand)deviceSession.createItem(CommandType.CUSTOM_GAS_GET.getCmdIndex(), (byte)index);
                    return customGas.getGasCalibration().getFormula();
                }
            }

            @Override
            public int getSelectedIndex(int sensorIndex) {
                DeviceSettings.CalReferenceIndex refIndex = (DeviceSettings.CalReferenceIndex)
                        deviceSession.createItem(CommandType.CAL_REFERENCE_INDEX_GET.getCmdIndex(), (byte)sensorIndex);

                return refIndex.getIndex() + 1;
            }
        };


        // Each method looks up its item on every call and handles a missing item: setSelected does
        // nothing, and the getters return null.
        multiCalibration = new MultiCalibrationView.CalibrationSource() {
            @Override
            public String formatValue(int value) {
                Unit2 unit = Unit2.fromValue(value);

                return unit != Unit2.UNKNOWN ? unit.getName() : "";
            }

            @Override
            public void setSelected(int index, boolean checked) {
                DeviceSettings.SensorMultiCalibrationCommand value =
                        (DeviceSettings.SensorMultiCalibrationCommand)commandSource.getBleDevice().findItemByCmd(CommandType.SENSOR_MULTI_CALIBRATION_GET.getCmdIndex());

                if(null != value) {
                    value.setBit(index, checked);
                }
            }

            @Override
            public Map<Integer, Boolean> getDisabledMap() {
                DeviceSettings.SensorSummaryCommand value = (DeviceSettings.SensorSummaryCommand)commandSource.getBleDevice().getRootItem();

                return (null == value) ? null : value.getSensorMap();
            }

            @Override
            public List<Integer> getSelectedIndexes() {
                DeviceSettings.SensorMultiCalibrationCommand value =
                        (DeviceSettings.SensorMultiCalibrationCommand)commandSource.getBleDevice().findItemByCmd(CommandType.SENSOR_MULTI_CALIBRATION_GET.getCmdIndex());

                return value == null ? null : value.getSelectedBits();
            }

            @Override
            public List<SensorInfo> getItems() {
                // Lists only non-physical sensors, matching the individual items of the sensor
                // enable view and leaving built-in sensors out.
                HashMap<Integer, SensorInfo> sensorMap = commandSource.getBleDevice().getSensorReadings();
                List<SensorInfo> list = new ArrayList<>();

                for(Map.Entry<Integer, SensorInfo> entry : sensorMap.entrySet()) {
                    SensorInfo value = entry.getValue();
                    GasSensor sensor = GasSensor.fromPRGValue(value.getId());

                    if(!sensor.isPhysicalSensor()) {
                        list.add(value);
                    }
                }

                return list;
            }
        };

        // Each call fetches the display item afresh. The selection is replaced as a list of sensor
        // names, and the available list holds the names not currently selected.
        sensorDisplay = new SensorDisplayView.SensorDataSource() {
            @Override
            public void onSelectionChanged(List<String> sensors) {
                ((DeviceSettings.SensorDisplayCommand)
                    deviceSession.findItemByCmd(CommandType.SENSOR_DISPLAY_GET.getCmdIndex())).setSelectedNames(sensors);
            }

            @Override
            public List<String> getAvailableSensors() {
                return ((DeviceSettings.SensorDisplayCommand)
                        deviceSession.findItemByCmd(CommandType.SENSOR_DISPLAY_GET.getCmdIndex())).getUnselectedNames();
            }

            @Override
            public List<String> getSelectedSensors() {
                return ((DeviceSettings.SensorDisplayCommand)
                        deviceSession.findItemByCmd(CommandType.SENSOR_DISPLAY_GET.getCmdIndex())).getCurrentNames();
            }
        };
    }
}
