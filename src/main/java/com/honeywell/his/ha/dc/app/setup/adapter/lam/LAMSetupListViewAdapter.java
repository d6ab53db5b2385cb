/*
 * Builds the scrollable setup screen for a LAM-type device. The constructor wraps the controller
 * in a LamSetupAdapter and then calls buildViews, which walks the five section titles from
 * initItems and builds one vertical group per title. Each add*Section method adds a header and a
 * content layout with id group_content, then fills that layout with setting rows bound to
 * listeners and data sources held on settingsData. Rows share the inherited currentColor and
 * enabled state. Some rows appear only when the connected device supports them, judged by firmware
 * version, pump support or the presence of named module settings.
 */
package com.honeywell.his.ha.dc.app.setup.adapter.lam;

import android.app.Activity;
import android.widget.LinearLayout;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.adapter.SetupListViewAdapter;
import com.honeywell.his.ha.dc.app.setup.view.arearae.AreaGPSView;
import com.honeywell.his.ha.dc.app.setup.view.lam.BackColorView;
import com.honeywell.his.ha.dc.app.setup.view.lam.DateAndFormatView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LAMBackLightView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LAMConfidenceLEDView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LAMLogIntervalView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LAMMeshView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LAMPasswordAccessView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LAMRelayConfigurationView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LamAlarmInformationView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LamCustomGasView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LamGasSensorTableView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LamManualPowerView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LamPhysicalSensorTableView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LamPolicyEnforcementView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LamReqPowerView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LamSensorUnitView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LanguageView;
import com.honeywell.his.ha.dc.app.setup.view.lam.OxygenModeView;
import com.honeywell.his.ha.dc.app.setup.view.lam.WelcomeMSGView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.AverageTypeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.BLEView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ComfortBeepView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.DataSelectionView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.DcSecurityView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.GasLibraryInfoView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.LastRuntimeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.LogModeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SensorDataLogView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SensorEnableView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SiteAndUserIDView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.WifiView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ZeroAtStartView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.MultiCalibrationView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.PumpOptionView;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.protocol.command.ProductType;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.util.Log;

public class LAMSetupListViewAdapter extends SetupListViewAdapter
{
    /**
     * Supplies every listener, callback and data source the rows bind to; it is created in the
     * constructor with settingsListener before buildViews runs.
     */
    protected LamSetupAdapter settingsData;
    /**
     * Held in a field rather than a local so the data log row stays reachable after its section is
     * built.
     */
    protected SensorDataLogView sensorDataLogView;
    private LamGasSensorTableView gasSensorTableView;
    private MultiCalibrationView multiCalibrationView;

    private LamCustomGasView.OnValueChangedListener customGasListener = new LamCustomGasView.OnValueChangedListener()
    {
        @Override
        public void onValueChanged(String text)
        {
        }
    };

    private LamSetupAdapter.SensorChangeListener settingsListener =
            new LamSetupAdapter.SensorChangeListener()
            {
                @Override
                public void onSensorChanged(int index, boolean enable) {
                }
            };

    public LAMSetupListViewAdapter(Activity activity, DeviceConfigController config)
    {
        super(activity, config);
        // settingsData must be assigned before buildViews, because every section method
        // dereferences its fields. Field initializers run after super() and before this line, so
        // settingsListener is already non-null when it is passed in.
        settingsData = new LamSetupAdapter(config, settingsListener);

        buildViews();
    }

    @Override
    protected void initItems()
    {
        // The order here fixes the order of sections on screen: general, connectivity, data
        // logging, gas library, sensor info. buildViews matches these same resource strings to
        // pick a builder, so a title added here without a matching branch gets only an empty
        // group.
        items.add(context.getResources().getString(R.string.general));
        items.add(context.getResources().getString(R.string.multi_connectivity));
        items.add(context.getResources().getString(R.string.multi_data_logging));
        items.add(context.getResources().getString(R.string.multi_gas_library_info));
        items.add(context.getResources().getString(R.string.multi_sensor_info));
    }

    @Override
    public void buildViews()
    {
        // Runs before the loop, so it comes before the construction of every row that reads
        // settingsData.
        settingsData.initViews();

        for (int i = 0; i < items.size(); ++i)
        {
            LinearLayout group = new LinearLayout(context);
            group.setOrientation(LinearLayout.VERTICAL);
            // Each title is matched against the localized resource string, so matching works in
            // any language as long as initItems uses the same resource ids.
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
                addGasLibrarySection(group, items.get(i));
            }
            else if(items.get(i).equals(context.getResources().getString(R.string.multi_connectivity)))
            {
                addConnectivitySection(group, items.get(i));
            }
            // Every group, whether built or not, is stored in groups under its title, passed to
            // setEnableOrDisable and added to this view in items order. A duplicate title would
            // replace the earlier map entry while both groups stay on screen.
            groups.put(items.get(i), group);
            setEnableOrDisable(group);
            addView(group);
        }
    }

    /**
     * Like every section here, the header goes directly into group and the rows go into an inner
     * layout with id group_content, which is then appended under the header.
     */
    private LinearLayout addDataLogSection( LinearLayout group,String sectionName)
    {
        group.addView(createHeader(sectionName));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(R.id.group_content);
        // Resets the row color so each section starts from the same color; each toggleColor after
        // a row changes the color passed to the next row.
        resetColor();

        layout.addView(new DataSelectionView(context,settingsData.selectionOptions,currentColor,enabled));
        toggleColor();

        LogModeView logModeView = new LogModeView(context, settingsData.logModeListener,currentColor,enabled);
        // Called before addView, so the row is already attached with the data start type locked
        // against change.
        logModeView.setDataStartTypeChangable(false);
        layout.addView(logModeView);
        toggleColor();

        layout.addView(new LAMLogIntervalView(context,settingsData.intervalCallback,settingsData.loggingCallback,currentColor,enabled));
        toggleColor();

        sensorDataLogView = new SensorDataLogView(context,info,settingsData.dataLogSource,currentColor,enabled);
        layout.addView(sensorDataLogView);
        toggleColor();

        group.addView(layout);
        setGroupCollapsed(group,false,false,false);
        return group;
    }

    private LinearLayout addGasLibrarySection( LinearLayout group,String sectionName)
    {
        group.addView(createHeader(sectionName));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(R.id.group_content);
        resetColor();

        // Library details come from settingsData.gasInfo; the custom gas row that follows reads
        // the device info and reports name edits to customGasListener.
        layout.addView(new GasLibraryInfoView(context,settingsData.gasInfo, currentColor, enabled));

        toggleColor();
        layout.addView(new LamCustomGasView(context,info,currentColor, customGasListener, enabled));

        group.addView(layout);
        setGroupCollapsed(group,false,false,false);
        return group;
    }

    /**
     * This is the longest section. Most rows are always present, while the pump option row and the
     * manual and required power rows depend on the connected device.
     */
    private LinearLayout addGeneralSection( LinearLayout group,String sectionName)
    {
        group.addView(createHeader(sectionName));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(R.id.group_content);
        resetColor();

        layout.addView(new DateAndFormatView(context,settingsData.dateListener, settingsData.formatListener, currentColor, enabled));
        toggleColor();

        layout.addView(new LanguageView(context,settingsData.languageProvider, currentColor, enabled));

        toggleColor();
        layout.addView(new LamAlarmInformationView(context,settingsData.alarmInformationCallback, currentColor, enabled));

        toggleColor();
        layout.addView(new LastRuntimeView(context, currentColor,enabled, settingsData.runtimeProvider));

        toggleColor();
        ComfortBeepView comfortBeepView = new ComfortBeepView(context, settingsData.beepListener,currentColor,enabled);
        // Gives the comfort beep row the measure-mode subtitle before it is attached.
        comfortBeepView.setSubTitleText(R.string.measure_mode);
        layout.addView(comfortBeepView);

        toggleColor();
        layout.addView(new SiteAndUserIDView(context,settingsData.siteUserIdListener, currentColor, enabled));

        toggleColor();
        layout.addView(new LAMBackLightView(context,settingsData.backLightListener, currentColor, enabled));

        toggleColor();
        layout.addView(new BackColorView(context,settingsData.colorListener, currentColor, enabled));

        toggleColor();
        layout.addView(new LAMConfidenceLEDView(context,settingsData.ledCallback, currentColor, enabled));

        toggleColor();
        layout.addView(new WelcomeMSGView(context,settingsData.welcomeMessageData, currentColor, enabled));

        toggleColor();
        layout.addView(new LAMPasswordAccessView(context,settingsData.passwordCallback, settingsData.accessCallback, currentColor, enabled));

        toggleColor();
        layout.addView(new OxygenModeView(context,settingsData.oxygenModeListener, currentColor, enabled));

        toggleColor();
        // Pump support is judged from the instrument ID of the controller for the DeviceManager's
        // current device, not from info. When pumps are unsupported, the pump row and its color
        // change are both skipped.
        DeviceManager deviceManager = DeviceManager.getInstance(context);
        if (ProductType.supportPump(deviceManager.getController(deviceManager.getCurrentDevice()).getDevice().getInstrumentID())) {
            layout.addView(new PumpOptionView(context, settingsData.pumpOptionCallbacks, currentColor, enabled));
            toggleColor();
        }

        layout.addView(new LamPolicyEnforcementView(context,settingsData.policyListener, currentColor, enabled));
        toggleColor();

        layout.addView(new ZeroAtStartView(context,settingsData.pzCallback, currentColor, enabled));
        toggleColor();

        layout.addView(new AverageTypeView(context,settingsData.averageTypeListener, currentColor, enabled));

        toggleColor();
        layout.addView(new LAMRelayConfigurationView(context,settingsData.relaySelectionListener, settingsData.lamRelayCallback, currentColor, enabled));

        toggleColor();
        layout.addView(new DcSecurityView(context,settingsData.securityCallback,currentColor,enabled));
        // The manual power and required power rows are added only when isFirmwareAtLeast106
        // returns true.
        if (isFirmwareAtLeast106()) {
            layout.addView(new LamManualPowerView(context,settingsData.manualPowerCallback, currentColor, enabled));

            toggleColor();
            layout.addView(new LamReqPowerView(context,settingsData.reqPowerListCallback, currentColor, enabled));

            toggleColor();
        }


        group.addView(layout);
        setGroupCollapsed(group,false,false,false);
        return group;
    }

    /**
     * Lowercases the current device's firmware string, removes every 'v' and space, then compares
     * the result to "1.06" as text, character by character. Example: "V1.07" becomes "1.07"; it
     * first differs from "1.06" at the last character, where 7 is greater than 6, so the result is
     * true. "v1.05" gives false. The device is read through the application-wide instance, not
     * through the adapter's context.
     */
    private Boolean isFirmwareAtLeast106() {
        String firmwareVersionString = DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentDevice().getFirmwareVersion().toLowerCase().replace("v", "").replace(" ", "");
        if(firmwareVersionString.compareTo("1.06")>=0) {
            return true;
        }
        return false;
    }


    /**
     * Builds the sensor enable, gas sensor table, unit, calibration and physical sensor rows in
     * that order; the table and calibration views are also kept in fields.
     */
    private LinearLayout addSensorSection( LinearLayout group,String sectionName)
    {
        group.addView(createHeader(sectionName));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(R.id.group_content);
        resetColor();

        layout.addView(new SensorEnableView(context,info,currentColor,settingsData.enableSource,enabled));
        toggleColor();

        gasSensorTableView = new LamGasSensorTableView(context,info,currentColor,enabled);
        layout.addView(gasSensorTableView);
        toggleColor();

        layout.addView(new LamSensorUnitView(context,settingsData.unitListener,currentColor,enabled));
        toggleColor();

        multiCalibrationView = new MultiCalibrationView(context,settingsData.calibrationSource,currentColor,enabled);
        layout.addView(multiCalibrationView);
        toggleColor();

        layout.addView(new LamPhysicalSensorTableView(context, currentColor, settingsData.sensorListener, enabled));
        toggleColor();


        group.addView(layout);
        setGroupCollapsed(group,false,false,false);
        return group;
    }

    /**
     * Each module row is added only when info.getBleDevice() reports a setting under its exact
     * key: "ble", "wireless", "Wi-Fi" or "gps". A missing key only writes a debug log line, so
     * this section can end up with nothing but its header.
     */
    private LinearLayout addConnectivitySection( LinearLayout group,String sectionName)
    {
        group.addView(createHeader(sectionName));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(R.id.group_content);
        resetColor();

        //other modules
        if (info.getBleDevice().getSetting("ble") != null)
        {
            // The two false arguments and enabled are passed positionally to BLEView; only the
            // callback source comes from settingsData.
            layout.addView(new BLEView(context, settingsData.bleCallback,currentColor,false, false,enabled));
            toggleColor();
        }
        else
        {
            Log.log(Log.LogLevel.DEBUG,"OtherModuleView","BLE does not exist!");
        }

        // Computed before the mesh row because LAMMeshView receives !hasWifi, telling it whether
        // the device lacks a Wi-Fi setting. The Wi-Fi key is checked again below for its own row.
        boolean hasWifi = (info.getBleDevice().getSetting("Wi-Fi") != null);
        //mesh
        if (info.getBleDevice().getSetting("wireless") != null)
        {
            layout.addView(new LAMMeshView(context, settingsData.meshCallback,settingsData.lamMeshCallback, currentColor,enabled, !hasWifi));
            toggleColor();

        }
        else
        {
            Log.log(Log.LogLevel.DEBUG,"LAMSetupListViewAdapter","Mesh did not exist!");
        }

        //wifi
        if (info.getBleDevice().getSetting("Wi-Fi") != null)
        {
            layout.addView(new WifiView(context, settingsData.wifiViewListener,currentColor, enabled, true));
            toggleColor();
        }
        else
        {
            Log.log(Log.LogLevel.DEBUG,"SetupListViewAdapter","WiFi did not exist!");
        }

        //gps
        if (info.getBleDevice().getSetting("gps") != null)
        {
            // GPS is the last possible row, so no color change follows it.
            layout.addView(new AreaGPSView(context,settingsData.gpsListener,currentColor,enabled));
        }
        else
        {
            Log.log(Log.LogLevel.DEBUG,"OtherModuleView","GPS does not exist!");
        }

        group.addView(layout);
        setGroupCollapsed(group,false,false,false);
        return group;
    }
}
