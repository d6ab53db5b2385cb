/*
 * Builds the MultiRAE setup screen as four collapsible sections: general, data log, gas and
 * sensor. The constructor wraps the device controller in a MultiRAESetupAdapter, whose fields each
 * setting row binds to. buildViews then creates one vertical LinearLayout per title in items,
 * fills it with setting rows, registers it in groups by title and adds it to this view. A sensor
 * toggle reported by MultiRAESetupAdapter refreshes the calibration and sensor data log rows that
 * the sensor section keeps in fields.
 */
package com.honeywell.his.ha.dc.app.setup.adapter.multirae;

import android.app.Activity;
import android.widget.LinearLayout;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.adapter.SetupListViewAdapter;
import com.honeywell.his.ha.dc.app.setup.view.CalReferenceView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LanguageView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.AlarmInformationView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ComfortBeepView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.DataSelectionView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.GasLibraryInfoView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.GlanceModeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.LCDContrastView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.LastRuntimeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.LogIntervalView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.LogModeView;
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
import com.honeywell.his.ha.dc.app.setup.view.multirae.MultiRAEBackLightView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.MultiRAECustomGasView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.MultiRAEDateAndFormatView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.MultiRAEManDownView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.MultiRAESensorTableView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.MultiRAETubeModeView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.MultiRAETutorialStatusView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.OperationModeView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.PasswordView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.PumpOptionView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.TemperatureUnitView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.ToggleDisplayView;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.c.device.model.GasSensor;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;

import java.util.HashMap;
import java.util.Set;

public class MultiRAESetupListViewAdapter extends SetupListViewAdapter {
    /**
     * Holds the per-setting state each row view is given; it is created in the constructor before
     * buildViews, which reads its fields.
     */
    protected MultiRAESetupAdapter settings;

    /**
     * Kept so sensorToggleListener can refresh it; it stays null until buildSensorSection runs.
     */
    protected MultiCalibrationView calibrationView;

    /**
     * Like calibrationView, this is set only in buildSensorSection and is refreshed on sensor
     * toggles.
     */
    protected SensorDataLogView sensorDataLogView;

    private MultiRAESensorTableView sensorTableView;
    /**
     * Field initializers run after super() returns and before the constructor body, so this
     * listener already exists when the constructor passes it to MultiRAESetupAdapter. The null
     * checks cover a toggle reported before buildSensorSection has created the two views.
     */
    private MultiRAESetupAdapter.SensorToggleListener sensorToggleListener = new MultiRAESetupAdapter.SensorToggleListener(){

        @Override
        public void onSensorToggled(int sensorIndex, boolean isOpened) {
            if(calibrationView!=null){
                calibrationView.refresh();
            }
            if(sensorDataLogView!=null){
                sensorDataLogView.refresh();
            }
        }
    };

    /**
     * @param context Activity
     */
    public MultiRAESetupListViewAdapter(Activity context, DeviceConfigController info) {
        super(context, info);
        // Must come before buildViews, since every build method reads settings fields. Handing
        // over the listener here lets toggles made through settings reach the sensor section rows.
        settings = new MultiRAESetupAdapter(info,sensorToggleListener);
        buildViews();
    }
    //initialize the group items in the list

    @Override
    protected void initItems() {
        // The order of these titles is the order of the sections on screen. buildViews matches
        // each title against these same resource strings to pick the builder.
        items.add(context.getResources().getString(R.string.txt_setup_general));
        items.add(context.getResources().getString(R.string.txt_selected_data_log));
        items.add(context.getResources().getString(R.string.txt_setup_gas));
        items.add(context.getResources().getString(R.string.txt_setup_sensor));
    }

    @Override
    public void buildViews() {
        // Lets settings prepare its values before any row view is built from them.
        settings.initViews();
        //Set the entire group information
        LinearLayout view = null;
        for (int i = 0; i < items.size(); i++) {
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);

            // Titles are matched by string equality with the resources, so a title that matches
            // none of the branches still gets an empty section added to groups and to the view.
            if (items.get(i).equals(context.getResources().getString(R.string.txt_setup_general))) {
                buildGeneralSection(view, items.get(i));
            } else if (items.get(i).equals(context.getResources().getString(R.string.txt_selected_data_log))) {
                buildLogSection(view, items.get(i));
            } else if(items.get(i).equals(context.getResources().getString(R.string.txt_setup_gas))) {
                buildGasSection(view, items.get(i));
            }else if(items.get(i).equals(context.getResources().getString(R.string.txt_setup_sensor))){
                buildSensorSection(view,items.get(i));
            }

            // groups is keyed by title, so a repeated title would replace the earlier map entry
            // while both layouts are still added.
            groups.put(items.get(i), view);
            setEnableOrDisable(view);
            addView(view);
        }
    }

    private LinearLayout buildLogSection(LinearLayout view, String title){
        view.addView(createHeader(title));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // Each section's body carries the same id, R.id.group_content, so an id lookup must start
        // from the section's own view to reach its body rather than another section's.
        content.setId(R.id.group_content);

        // The color restarts for each section, and the toggleColor call after each row moves
        // currentColor on for the next row.
        resetColor();
        content.addView(new DataSelectionView(context, settings.dataSelection, currentColor, enabled));
        toggleColor();
        LogModeView logModeView = new LogModeView(context, settings.logMode, currentColor, enabled);
        // The log mode row is shown with its data start type fixed, not changeable.
        logModeView.setDataStartTypeChangable(false);
        content.addView(logModeView);
        toggleColor();
        content.addView(new LogIntervalView(context, settings.logInterval, currentColor, enabled));
        toggleColor();

        view.addView(content);
        setGroupCollapsed(view, false, false, false);
        return view;
    }

    private LinearLayout buildGasSection(LinearLayout view, String title) {
        view.addView(createHeader(title));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setId(R.id.group_content);

        resetColor();
        content.addView(new GasLibraryInfoView(context, settings.gasLibraryInfo, currentColor, enabled));
        toggleColor();
        content.addView(new MultiRAECustomGasView(context, settings.customGas, currentColor, enabled));
        toggleColor();
        // The two gas lists share GasListView and differ in source list, title and the final flag,
        // which is true for myGasList and false for lastTenGasList.
        content.addView(new GasListView(context, settings.myGasList, currentColor, enabled, context.getString(R.string.txt_setup_gas_my_gas), true));
        toggleColor();
        content.addView(new GasListView(context, settings.lastTenGasList, currentColor, enabled, context.getString(R.string.txt_setup_gas_last_gas), false));
        toggleColor();

        view.addView(content);
        setGroupCollapsed(view, false, false, false);
        return view;
    }

    private LinearLayout buildSensorSection(LinearLayout view,String title){
        view.addView(createHeader(title));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setId(R.id.group_content);

        resetColor();
        content.addView(new SensorEnableView(context, info,currentColor,settings.sensorEnable,enabled));
        toggleColor();
        sensorTableView = new MultiRAESensorTableView(context, info, currentColor, enabled);
        content.addView(sensorTableView);
        // One CalReferenceView is added for each reported sensor whose GasSensor, looked up by PRG
        // name, has a calibration reference; the others are skipped. HashMap defines no key order,
        // so these rows follow the map's iteration order, not a sorted slot order.
        HashMap<Integer, SensorInfo> sensors = info.getBleDevice().getSensorReadings();
        Set<Integer> slots = sensors.keySet();
        for (Integer slotId : slots) {
            SensorInfo s = sensors.get(slotId);
            GasSensor gs = GasSensor.fromPRGName(s.getName());
            if(!gs.hasCalReference())continue;
            // Both the map key slotId and the sensor's own index are passed. No toggleColor runs
            // inside this loop, so the sensor table and every reference row share one color.
            content.addView(new CalReferenceView(context, settings.calReference, slotId, currentColor, enabled, s.getIndex()));
        }
        toggleColor();
        // Stored in the field that sensorToggleListener refreshes.
        calibrationView = new MultiCalibrationView(context,settings.multiCalibration,currentColor,enabled);
        content.addView(calibrationView);
        toggleColor();
        sensorDataLogView = new SensorDataLogView(context,info,settings.sensorDataLog,currentColor,enabled);
        content.addView(sensorDataLogView);
        toggleColor();

        view.addView(content);
        setGroupCollapsed(view,false,false,false);
        return view;
    }

    /**
     * build the general view
     */
    private LinearLayout buildGeneralSection(LinearLayout view, String title) {
        // header
        view.addView(createHeader(title));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setId(R.id.group_content);

        resetColor();
        content.addView(new AlarmInformationView(context, settings.alarmInformation, currentColor, enabled));
        toggleColor();
        content.addView(new MultiRAEDateAndFormatView(context, settings.clockInformation, settings.dateTimeFormat, currentColor, enabled));
        toggleColor();
        content.addView(new LastRuntimeView(context, currentColor, enabled, settings.lastRuntime));
        toggleColor();
        content.addView(new LCDContrastView(context, settings.lcdContrast, currentColor, enabled));
        toggleColor();
        content.addView(new LCDFlipView(context, settings.lcdFlip, currentColor, enabled));
        toggleColor();
        content.addView(new TemperatureUnitView(context, settings.temperatureUnit, currentColor, enabled));
        toggleColor();
        content.addView(new StartUpModeView(context, settings.startUpMode, currentColor, enabled));
        toggleColor();
        content.addView(new PumpOptionView(context, settings.pumpOption, currentColor, enabled));
        toggleColor();
        content.addView(new SiteAndUserIDView(context, settings.siteAndUserId, currentColor, enabled));
        toggleColor();
        content.addView(new UserModeView(context, settings.userMode, currentColor, enabled));
        toggleColor();
        content.addView(new LanguageView(context, settings.language, currentColor, enabled));
        toggleColor();
        content.addView(new PasswordView(context, settings.passwordAccess, currentColor, enabled));
        toggleColor();
        content.addView(new ZeroAtStartView(context, settings.zeroAtStart, currentColor, enabled));
        toggleColor();
        content.addView(new MultiRAEBackLightView(context, info, currentColor, enabled));
        toggleColor();
        content.addView(new MultiRAEManDownView(context, settings.manDown, currentColor, enabled, true, true));
        toggleColor();
        content.addView(new ComfortBeepView(context, settings.comfortBeep, currentColor, enabled));
        toggleColor();
        content.addView(new OperationModeView(context, settings.operationMode, currentColor, enabled));
        toggleColor();
        content.addView(new PolicyEnforcementView(context, settings.policyEnforcement, currentColor, enabled));
        toggleColor();
        content.addView(new GlanceModeView(context,info,settings.glanceMode,currentColor,enabled));
        toggleColor();
        content.addView(new ToggleDisplayView(context,settings.toggleDisplay,currentColor,enabled));
        toggleColor();
        // This local BaseDevice shadows the DeviceConfigController field info from here down. The
        // rows above it, such as GlanceModeView and MultiRAEBackLightView, received the field.
        BaseDevice info = DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentDevice();
        if(info != null && !(DeviceType.isMultiRAELite(info.getModelName()))) {//tutorial status is not shown for a MultiRAE Lite
            content.addView(new MultiRAETutorialStatusView(context, settings.tutorialStatus, currentColor, enabled));
            toggleColor();
        }
        // Both optional rows are left out when no current device is known. toggleColor runs only
        // when a row is added, so the color sequence has no gaps.
        if(info != null && DeviceType.isMultiRAEWhichNeedGetTubeEnableStatus(info.getModelName())){
            content.addView(new MultiRAETubeModeView(context, settings.tubeMode, currentColor, enabled));
            toggleColor();
        }


        view.addView(content);
        setGroupCollapsed(view, false, false, false);
        return view;
    }


}
