/*
 * Builds the AreaRAE setup screen as five sections (date and language, module, data, gas library,
 * sensor), each a collapsible group of row views bound to fields of an AreaRAESetupAdapter. The
 * constructor lets the base class add the titles, creates the settings adapter, then calls
 * buildViews, which has settings create its views and then builds each section in title order.
 * Each section adds a header, fills a group_content layout with rows whose backgrounds alternate
 * through resetColor and toggleColor, and starts collapsed. Some rows appear only when the device
 * reports a matching setting or sensor.
 */
package com.honeywell.his.ha.dc.app.setup.adapter.arearae;

import android.app.Activity;
import android.widget.LinearLayout;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.adapter.SetupListViewAdapter;
import com.honeywell.his.ha.dc.app.setup.view.CalReferenceView;
import com.honeywell.his.ha.dc.app.setup.view.SensorDisplayView;
import com.honeywell.his.ha.dc.app.setup.view.arearae.AreaRAECustomGasView;
import com.honeywell.his.ha.dc.app.setup.view.arearae.AreaRAEGasSensorTableView;
import com.honeywell.his.ha.dc.app.setup.view.arearae.AreaRAELoraView;
import com.honeywell.his.ha.dc.app.setup.view.arearae.DateLanguageView;
import com.honeywell.his.ha.dc.app.setup.view.arearae.DisplayView;
import com.honeywell.his.ha.dc.app.setup.view.arearae.LastTenGasListView;
import com.honeywell.his.ha.dc.app.setup.view.arearae.MyGasListView;
import com.honeywell.his.ha.dc.app.setup.view.arearae.OperationView;
import com.honeywell.his.ha.dc.app.setup.view.arearae.OtherModuleView;
import com.honeywell.his.ha.dc.app.setup.view.arearae.PrimaryModemView;
import com.honeywell.his.ha.dc.app.setup.view.arearae.RemoteMessageView;
import com.honeywell.his.ha.dc.app.setup.view.arearae.SecondaryModemView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.DataSelectionView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.GasLibraryInfoView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.GlanceModeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.LogIntervalView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.LogModeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SensorDataLogView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SensorEnableView;
import com.honeywell.his.ha.dc.app.setup.view.multirae.MultiCalibrationView;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.command2.GasSensor;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;

import java.util.HashMap;

public class AreaRAESetupListViewAdapter  extends SetupListViewAdapter {
    
    /**
     * Host handed to AreaRAESetupAdapter; this implementation overrides no methods.
     */
    private AreaRAESetupAdapter.SetupHost setupHost = new AreaRAESetupAdapter.SetupHost() {
        
    };
    
    /**
     * Listener given to the custom gas row; value changes are ignored here.
     */
    private AreaRAECustomGasView.ValueListener customGasListener = new AreaRAECustomGasView.ValueListener() {
        @Override
        public void onValueChanged(String value) {

        }
    };
    
    protected AreaRAESetupAdapter       settings;
    
    /**
     * The next three fields refer to rows created by buildViews and are replaced with new views on
     * every rebuild.
     */
    protected AreaRAEGasSensorTableView gasSensorTable;
    
    protected MyGasListView             gasList;
    protected SensorDataLogView         sensorDataLog;

    public AreaRAESetupListViewAdapter(Activity context, DeviceConfigController info) {
        super(context, info);
        // settings must exist before buildViews, which reads its fields; it cannot be made in
        // initItems, because that runs inside the super constructor before this class's fields are
        // set.
        this.settings = new AreaRAESetupAdapter(info, this.setupHost);
        this.buildViews();
    }

    /**
     * The order here is the on-screen order of sections, and buildViews recognises each section
     * only by comparing its title with these same string resources.
     */
    @Override
    protected void initItems() {
        items.add(context.getResources().getString(R.string.setup_date_and_language_title));
        items.add(context.getResources().getString(R.string.setup_module_title));
        items.add(context.getResources().getString(R.string.setup_data_title));
        items.add(context.getResources().getString(R.string.setup_gas_library_title));
        items.add(context.getResources().getString(R.string.setup_sensor_title));
    }

    @Override
    public void buildViews() {
        // settings.createViews runs first, before any row view reads a settings field.
        this.settings.createViews();
        for (int i = 0; i < items.size(); i++) {
            LinearLayout group = new LinearLayout(context);
            group.setOrientation(LinearLayout.VERTICAL);
            if (items.get(i).equals(context.getResources().getString(R.string.setup_date_and_language_title))) {
                buildDateSection(group, items.get(i));
            } else if (items.get(i).equals(context.getResources().getString(R.string.setup_sensor_title))) {
                buildSensorSection(group, items.get(i));
            } else if (items.get(i).equals(context.getResources().getString(R.string.setup_data_title))) {
                buildDataSection(group, items.get(i));
            } else if (items.get(i).equals(context.getResources().getString(R.string.setup_gas_library_title))) {
                buildGasLibrarySection(group, items.get(i));
            } else if (items.get(i).equals(context.getResources().getString(R.string.setup_module_title))) {
                buildModuleSection(group, items.get(i));
            }
            // Groups are keyed by title, so a rebuild replaces the previous entry for each
            // section.
            groups.put(items.get(i), group);
            // Applies the current enabled flag to the new rows, so a rebuild keeps the state set
            // through toggleEnabled.
            setEnableOrDisable(group);
            addView(group);
        }
    }

    /**
     * Rows alternate starting from defaultColor: library info default, custom gas highlight, gas
     * list default, last ten gases highlight.
     */
    private LinearLayout buildGasLibrarySection(LinearLayout group, String title) {
        group.addView(createHeader(title));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setId(R.id.group_content);
        resetColor();
        content.addView(new GasLibraryInfoView(context, settings.gasLibraryInfo, currentColor, enabled));
        toggleColor();
        content.addView(new AreaRAECustomGasView(context, info, currentColor, customGasListener, enabled));
        toggleColor();
        gasList = new MyGasListView(context, info, currentColor, enabled);
        content.addView(gasList);
        toggleColor();
        content.addView(new LastTenGasListView(context, info, currentColor, enabled));
        group.addView(content);
        // Starts collapsed without touching the expanded flag; refresh recomputes that flag once
        // all groups exist.
        this.setGroupCollapsed(group, false, false, false);
        return group;
    }

    /**
     * Color trace: sensor enable default, gas table highlight, calibration reference rows default,
     * then multi-calibration highlight and sensor display default; with no reference rows the
     * extra toggle is skipped, so multi-calibration gets default and display gets highlight.
     */
    private LinearLayout buildSensorSection(LinearLayout group, String title) {
        group.addView(createHeader(title));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setId(R.id.group_content);
        resetColor();
        content.addView(new SensorEnableView(context, info, currentColor, settings.sensorEnable, enabled));
        toggleColor();
        gasSensorTable = new AreaRAEGasSensorTableView(context, info, currentColor, enabled);
        content.addView(gasSensorTable);
        toggleColor();

        // One calibration reference row is added for each sensor reading whose GasSensor type has
        // a calibration reference, passing the map key and the sensor's own index.
        HashMap<Integer, SensorInfo> sensorMap = info.getBleDevice().getSensorReadings();
        boolean added = false;
        for (Integer key : sensorMap.keySet()) {
            SensorInfo sensorInfo = sensorMap.get(key);
            GasSensor sensorEnum = GasSensor.fromPRGName(sensorInfo.getName());
            if (sensorEnum.hasCalReference()) {
                CalReferenceView calReferView = new CalReferenceView(context, settings.calReference, key, currentColor, enabled, sensorInfo.getIndex());
                content.addView(calReferView);
                added = true;
            }
        }

        // all calibration reference rows share one background color
        if (added) {
            toggleColor();
        }

        content.addView(new MultiCalibrationView(context, settings.multiCalibration, currentColor, enabled));
        toggleColor();
        content.addView(new SensorDisplayView(context, settings.sensorDisplay, currentColor, enabled));
        toggleColor();
        group.addView(content);
        this.setGroupCollapsed(group, false, false, false);
        return group;
    }

    /**
     * Rows depend on the device's settings: the primary modem row when ISM or Wi-Fi exists, the
     * secondary modem row for mesh, the LoRa row for lora, and remote messages again for Wi-Fi;
     * the other-module row is always shown.
     */
    private LinearLayout buildModuleSection(LinearLayout group, String title) {
        group.addView(createHeader(title));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setId(R.id.group_content);
        resetColor();
        // Only rows that are actually added toggle the color, so the alternation holds whichever
        // optional rows are present.
        if(info.getBleDevice().getSetting("ISM")!=null
                ||info.getBleDevice().getSetting("Wi-Fi")!=null) {
            content.addView(new PrimaryModemView(context, info,settings.primaryModem,settings.ism,settings.areaWiFi, currentColor, enabled));
            toggleColor();
        }

        if (info.getBleDevice().getSetting("mesh") != null) {
            content.addView(new SecondaryModemView(context,settings.mesh, currentColor, enabled));
            toggleColor();
        }else {
            // A missing mesh setting is logged at debug level and its row is left out.
            Log.log(Log.LogLevel.DEBUG,"AreaRAESetupListViewAdapter", "Mesh did not exist!");
        }

        if(info.getBleDevice().getSetting("lora")!=null) {
            content.addView(new AreaRAELoraView(context,settings.areaRAELora, currentColor, enabled));
            toggleColor();
        }

        content.addView(new OtherModuleView(context, info,settings.areaGPS,settings.areaBLE, currentColor, enabled));
        toggleColor();

        // Remote messages come last, so no toggle follows.
        if(info.getBleDevice().getSetting("Wi-Fi")!=null) {
            content.addView(new RemoteMessageView(context, info, currentColor, enabled));
        }
        group.addView(content);
        this.setGroupCollapsed(group, false, false, false);
        return group;
    }

    /**
     * Colors: data selection default, log mode highlight, log interval default, sensor data log
     * highlight.
     */
    private LinearLayout buildDataSection(LinearLayout group, String title) {
        group.addView(createHeader(title));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setId(R.id.group_content);
        resetColor();
        content.addView(new DataSelectionView(context, settings.dataSelection, currentColor, enabled));
        toggleColor();
        content.addView(new LogModeView(context, settings.logMode, currentColor, enabled));
        toggleColor();
        content.addView(new LogIntervalView(context, settings.logInterval, currentColor, enabled));
        toggleColor();
        sensorDataLog = new SensorDataLogView(context, info, settings.sensorDataLog, currentColor, enabled);
        content.addView(sensorDataLog);
        group.addView(content);
        this.setGroupCollapsed(group, false, false, false);
        return group;
    }

    /**
     * Colors: date and language default, display highlight, operation default, glance mode
     * highlight; the operation row receives all of its setting fields in a single constructor
     * call.
     */
    private LinearLayout buildDateSection(LinearLayout group, String title) {
        group.addView(createHeader(title));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setId(R.id.group_content);
        resetColor();
        content.addView(new DateLanguageView(context, settings.clockInformation, settings.dateAndTimeFormat, settings.language, currentColor, enabled));
        toggleColor();
        content.addView(new DisplayView(context, settings.lcdContrast, settings.alarmInformation, settings.comfortBeep, currentColor, enabled));
        toggleColor();
        content.addView(new OperationView(context, settings.startUpMode, settings.userMode, settings.siteAndUserId, settings.passwordAccess, settings.policyEnforcement, settings.secureInPlace, settings.zeroAtStart, settings.averageType, settings.relayConfiguration, currentColor, enabled));
        toggleColor();
        
        content.addView(new GlanceModeView(context, info, settings.glanceMode, currentColor, enabled));
        group.addView(content);
        this.setGroupCollapsed(group, false, false, false);
        return group;
    }
}
