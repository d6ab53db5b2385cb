/*
 * Builds the setup screen for a MicroRAE-type device. The constructor wraps the controller in a
 * DeviceSettingsPresenter and then calls buildViews, which builds one vertical group per title
 * from initItems: sensor info, configuration, data logging, gas library, general. Each add*Section
 * method puts a header and a group_content layout of setting rows into its group, binding rows
 * either to presenter fields or to the shared device info. The sensor table, data log and
 * calibration rows are stored in fields, so settingsListener can refresh them when the presenter
 * reports a sensor being enabled or disabled. Several configuration rows appear only on newer
 * firmware or when named modules are present.
 */
package com.honeywell.his.ha.dc.app.setup.adapter.mircrorae;

import android.app.Activity;
import android.widget.LinearLayout;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.adapter.SetupListViewAdapter;
import com.honeywell.his.ha.dc.app.setup.view.microrae.AlarmAcknowledgementView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.AlarmInformationView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.AverageTypeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.BLEView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.BackLightView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ClockInformationView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ComfortBeepView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ConfidenceLEDView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.DataSelectionView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.DeviceSettingsPresenter;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ECSensorUnitView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.GPSView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.GasLibraryInfoView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.GlanceModeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.LCDContrastView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.LastRuntimeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.LogIntervalView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.LogModeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ManDownView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.MessageView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.MicroRAECustomGasView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.MicroRAEMultiCalibrationView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.NBIoTView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.PasswordAccessView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.PolicyEnforcementView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SensorDataLogView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SensorEnableView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SensorMaintenanceView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SensorTableView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SiteAndUserIDView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.StartUpModeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.TimeOutSettingView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.UserModeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.WifiView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.WirelessView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ZeroAtStartView;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.util.Log;

public class MicroRAESetupListViewAdapter extends SetupListViewAdapter
{
    /**
     * Source of the data and callbacks for most rows; it is created before buildViews because
     * every section reads its fields.
     */
    protected DeviceSettingsPresenter settingsData;
    protected SensorTableView sensorTableView;
    protected SensorDataLogView sensorDataLogView;
    protected MicroRAEMultiCalibrationView multiCalibrationView;

    private MicroRAECustomGasView.GasNameListener customGasListener =
            new MicroRAECustomGasView.GasNameListener()
            {
                @Override
                public void onGasNameChanged(String text)
                {
                }
            };
    /**
     * Invoked by the presenter when a sensor's enabled state changes, so rows that list per-sensor
     * data stay in step with the change.
     */
    private DeviceSettingsPresenter.SensorEnableListener settingsListener =
            new DeviceSettingsPresenter.SensorEnableListener()
            {
                @Override
                public void onSensorEnabled(int index, boolean enable)
                {
                    // The null checks cover calls made before a section exists. The sensor info
                    // section creates the calibration view and comes before data logging in items,
                    // so for a while the calibration view exists and the data log view does not.
                    if (multiCalibrationView != null)
                    {
                        multiCalibrationView.refresh();
                    }
                    if (sensorDataLogView != null)
                    {
                        sensorDataLogView.refresh();
                    }
                }
            };

    public MicroRAESetupListViewAdapter(Activity activity, DeviceConfigController config)
    {
        super(activity, config);
        // Field initializers, including settingsListener, have run by now, so the presenter
        // receives a non-null listener. buildViews comes after because it dereferences
        // settingsData.
        settingsData = new DeviceSettingsPresenter(config, settingsListener);
        buildViews();
    }

    @Override
    protected void initItems()
    {
        // The order here sets the order of sections on screen; buildViews maps each title back to
        // a builder by comparing it with the same resource strings.
        items.add(getResources().getString(R.string.multi_sensor_info));
        items.add(getResources().getString(R.string.general_config));
        items.add(getResources().getString(R.string.multi_data_logging));
        items.add(getResources().getString(R.string.multi_gas_library_info));
        items.add(getResources().getString(R.string.general));
    }

    @Override
    public void buildViews()
    {
        // Called once before the loop, so it has run before any row reads presenter fields.
        settingsData.initViews();

        for (int i = 0; i < items.size(); ++i)
        {
            LinearLayout group = new LinearLayout(context);
            group.setOrientation(LinearLayout.VERTICAL);
            if(items.get(i).equals(context.getResources().getString(R.string.general)))
            {
                addGeneralSection(group,items.get(i));
            }
            else if(items.get(i).equals(context.getResources().getString(R.string.multi_sensor_info)))
            {
                addSensorSection(group,items.get(i));
            }
            else if(items.get(i).equals(context.getResources().getString(R.string.multi_data_logging)))
            {
                addDataLogSection(group,items.get(i));
            }
            else if(items.get(i).equals(context.getResources().getString(R.string.multi_gas_library_info)))
            {
                addGasLibrarySection(group,items.get(i));
            }
            else if(items.get(i).equals(context.getResources().getString(R.string.general_config)))
            {
                addConfigSection(group,items.get(i));
            }
            // A title with no matching branch still gets an empty group registered and shown.
            // groups is keyed by title, so duplicate titles would leave one map entry but two
            // groups on screen.
            groups.put(items.get(i), group);
            setEnableOrDisable(group);
            addView(group);
        }
    }

    private void addDataLogSection( LinearLayout group,String sectionName)
    {
        group.addView(createHeader(sectionName));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(R.id.group_content);
        resetColor();

        // The data log row leads this section and is kept in a field so settingsListener can
        // refresh it.
        sensorDataLogView = new SensorDataLogView(context,info,settingsData.sensorDataLog,currentColor,enabled);
        layout.addView(sensorDataLogView);
        toggleColor();

        layout.addView(new DataSelectionView(context,settingsData.dataSelection,currentColor,enabled));
        toggleColor();

        layout.addView(new LogModeView(context, settingsData.logMode,currentColor,enabled));
        toggleColor();

        // Last row of the section, so no toggleColor follows.
        layout.addView(new LogIntervalView(context,settingsData.logInterval,currentColor,enabled));

        group.addView(layout);
        setGroupCollapsed(group,false,false,false);
    }

    private void addGasLibrarySection( LinearLayout group,String sectionName)
    {
        group.addView(createHeader(sectionName));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(R.id.group_content);
        resetColor();

        layout.addView(new GasLibraryInfoView(context,settingsData.gasLibraryInfo, currentColor, enabled));

        toggleColor();
        layout.addView(new MicroRAECustomGasView(context,info,currentColor, customGasListener, enabled));

        group.addView(layout);
        setGroupCollapsed(group,false,false,false);
    }

    private LinearLayout addGeneralSection( LinearLayout group,String sectionName)
    {
        group.addView(createHeader(sectionName));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(R.id.group_content);
        resetColor();

        layout.addView(new PasswordAccessView(context,settingsData.passwordAccess, currentColor, enabled));
        toggleColor();

        layout.addView(new LCDContrastView(context,settingsData.lcdContrast, currentColor, enabled));
        toggleColor();

        // The confidence LED and backlight rows are built from the device info directly, not from
        // presenter fields.
        layout.addView(new ConfidenceLEDView(context,info,currentColor, enabled));
        toggleColor();

        layout.addView(new BackLightView(context,info, currentColor, enabled));
        toggleColor();

        layout.addView(new ComfortBeepView(context,settingsData.comfortBeep, currentColor, enabled));
        toggleColor();

        layout.addView(new ClockInformationView(context, settingsData.clockInfo, currentColor, enabled));

        group.addView(layout);
        setGroupCollapsed(group,false,false,false);

        return group;
    }

    /**
     * Builds the configuration section. Runtime, zero at start, policy, alarm information, man
     * down and BLE rows always appear, along with the mode, averaging and site rows at the end;
     * the rows between depend on firmware or modules.
     */
    private void addConfigSection( LinearLayout group,String sectionName)
    {
        group.addView(createHeader(sectionName));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(R.id.group_content);
        resetColor();

        layout.addView(new LastRuntimeView(context, currentColor,enabled, settingsData.lastRuntime));
        toggleColor();

        layout.addView(new ZeroAtStartView(context,settingsData.zeroAtStart,currentColor, enabled));
        toggleColor();

        layout.addView(new PolicyEnforcementView(context,settingsData.policyEnforcement, currentColor, enabled));
        toggleColor();

        // Compares the firmware string, unchanged, with "1.16" as text; the timeout and alarm
        // acknowledgement rows appear when the version sorts at or after it. Example: "1.20" first
        // differs at the third character, where 2 is greater than 1, so both rows show; "1.15"
        // hides them.
        if("1.16".compareTo(info.getDeviceInfo().getFirmwareVersion()) <= 0) {
            layout.addView(new TimeOutSettingView(context,settingsData.timeOutSetting, currentColor, enabled));
            toggleColor();

            layout.addView(new AlarmAcknowledgementView(context,settingsData.alarmAcknowledgement, currentColor, enabled));
            toggleColor();
        }

        layout.addView(new AlarmInformationView(context,settingsData.alarmInfo, currentColor, enabled));
        toggleColor();

        layout.addView(new ManDownView(context,settingsData.manDown,currentColor, enabled, true, true));
        toggleColor();

        // Unlike the module rows below, the BLE row is added without checking for a setting key.
        layout.addView(new BLEView(context,settingsData.bleSetup,currentColor, true, enabled));
        toggleColor();

        // Optional modules are keyed by exact setting names: "nbIoT", "wireless", "gps" and
        // "Wi-Fi". A missing module adds no row; every missing module except NB-IoT also writes a
        // debug log line.
        if (info.getBleDevice().getSetting("nbIoT") != null){
            layout.addView(new NBIoTView(context,settingsData.nbIoTSetup,currentColor, true, enabled));
            toggleColor();
        }

        //other modules
        if (info.getBleDevice().getSetting("wireless") != null)
        {
            layout.addView(new WirelessView(context, info, currentColor, enabled));
            toggleColor();
        }
        else
        {
            Log.log(Log.LogLevel.DEBUG,"SetupListViewAdapter","Wireless did not exist!");
        }

        if (info.getBleDevice().getSetting("gps") != null)
        {
            layout.addView(new GPSView(context, info, currentColor, enabled));
            toggleColor();
        }
        else
        {
            Log.log(Log.LogLevel.DEBUG,"SetupListViewAdapter","GPS did not exist!");
        }

        // Wi-Fi presence controls two rows together: the Wi-Fi setup row and the message row.
        if (info.getBleDevice().getSetting("Wi-Fi") != null)
        {
            layout.addView(new WifiView(context,settingsData.wifiSetup,currentColor, enabled, false));
            toggleColor();

            layout.addView(new MessageView(context, settingsData.messageSetup, currentColor, enabled));
            toggleColor();
        }
        else
        {
            Log.log(Log.LogLevel.DEBUG,"SetupListViewAdapter","WiFi did not exist!");
        }

        if (info.getBleDevice().getSetting("Wi-Fi") == null)
        {
            Log.log(Log.LogLevel.DEBUG,"SetupListViewAdapter","Wifi did not exist!");
        }

        // The remaining rows are added whatever modules the device reports.
        layout.addView(new UserModeView(context, settingsData.userMode, currentColor, enabled));
        toggleColor();

        layout.addView(new StartUpModeView(context, settingsData.startUpMode, currentColor, enabled));
        toggleColor();

        layout.addView(new GlanceModeView(context, info, settingsData.glanceMode, currentColor, enabled));
        toggleColor();

        layout.addView(new AverageTypeView(context, settingsData.averageType, currentColor, enabled));

        toggleColor();
        layout.addView(new SiteAndUserIDView(context,settingsData.siteAndUserId, currentColor, enabled));

        group.addView(layout);
        setGroupCollapsed(group,false,false,false);
    }

    private void addSensorSection( LinearLayout group,String sectionName)
    {
        group.addView(createHeader(sectionName));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(R.id.group_content);
        resetColor();

        layout.addView(new SensorEnableView(context,info,currentColor,settingsData.sensorEnable,enabled));
        toggleColor();

        sensorTableView = new SensorTableView(context,info,currentColor,enabled);
        layout.addView(sensorTableView);
        toggleColor();

        // The unit view is always built, but it is attached, along with its color change, only
        // when isUnitEmpty is false; a device with no units gets no unit row.
        final ECSensorUnitView sensorUnit = new ECSensorUnitView(context, info, currentColor, enabled);
        if (!sensorUnit.isUnitEmpty())
        {
            layout.addView(sensorUnit);
            toggleColor();
        }

        // Stored so settingsListener can refresh calibration when sensors are enabled or disabled.
        multiCalibrationView = new MicroRAEMultiCalibrationView(context,info,currentColor,enabled);
        layout.addView(multiCalibrationView);
        toggleColor();

        // Final row of the section; no color change follows it.
        layout.addView(new SensorMaintenanceView(context,info,currentColor,enabled));

        group.addView(layout);
        setGroupCollapsed(group,false,false,false);
    }
}
