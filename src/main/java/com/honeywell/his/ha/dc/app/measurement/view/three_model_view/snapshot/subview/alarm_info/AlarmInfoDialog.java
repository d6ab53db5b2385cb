/*
 * Builds and shows a dialog that lists, for each sensor of the connected device, its alarm limits
 * as label, value and unit rows. showAlarmDialog walks the device's sensor map. For each sensor it
 * asks the MetricSource for a label, a unit text and an ordered label-to-value map, then adds one
 * OneSensorAlarmItemView. buildAlarmItems turns each value into display text, showing N/A for a
 * value equal to Float.MIN_VALUE. One shared instance is returned by getInstance, and it keeps no
 * per-dialog state.
 */
package com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.subview.alarm_info;

import com.honeywell.his.ha.dc.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.model.AlarmItem;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.ble.command.SensorDevice;
import com.honeywell.his.ha.dc.sensor.gas.BWSoloDevice;
import com.honeywell.his.ha.dc.core.device.bwultra.BwUltraDevice;
import com.honeywell.his.ha.dc.device.raccoon.RaccoonDevice;
import com.honeywell.his.ha.dc.c.l.metric.MetricSource;
import com.honeywell.his.ha.dc.bwultra.runtime.BwUltraDataManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlarmInfoDialog {
    private static AlarmInfoDialog INSTANCE = new AlarmInfoDialog();

    private AlarmInfoDialog(){

    }

    public static synchronized AlarmInfoDialog getInstance(){
        return INSTANCE;
    }

    public AlertDialog showAlarmDialog(Activity activity, SensorDevice connectedDevice, MetricSource metricSource) {
        AlertDialog dlg = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.MeasurementDialog)).create();

        // The content view is set after show(), and the container lookup below searches that
        // layout, so the order of these calls matters.
        dlg.show();
        dlg.getWindow().setContentView(R.layout.dialog_alarm_info);

        LinearLayout alarmsContainer = (LinearLayout)dlg.findViewById(R.id.alarm_items_container);

        Map<Integer, SensorInfo> sensorInfoMap = connectedDevice.getSensorParaInfoMap();

        int sensorIndex = 0;
        // One section per sensor entry, in the map's iteration order. The label is looked up by
        // position (sensorIndex), while the unit and values are looked up by map key.
        for(Map.Entry<Integer, SensorInfo> entry : sensorInfoMap.entrySet()) {
            int key = entry.getKey();

            String sensorName = metricSource.getLabel(connectedDevice, sensorIndex);
            String unit = metricSource.getUnitText(connectedDevice, key);
            OneSensorAlarmItemView itemView = new OneSensorAlarmItemView(activity);

            itemView.bindItems(sensorName, buildAlarmItems(sensorName, unit, key, connectedDevice, metricSource));

            alarmsContainer.addView(itemView);

            sensorIndex++;
        }

        return dlg;

    }

    /**
     * vid4 is the sensor map key. Rows follow the LinkedHashMap's insertion order, so they appear
     * in the order the MetricSource built them.
     */
    private List<AlarmItem> buildAlarmItems(String gasName, String unitStr, int vid4, SensorDevice device, MetricSource metricSource){
        LinkedHashMap<String, Float> linkedHashMap = metricSource.buildLabeledValues(gasName, device, vid4);

        List<AlarmItem> alarmItems = new ArrayList<>();

        for(Map.Entry<String, Float> entry : linkedHashMap.entrySet()) {
            AlarmItem alarmItem = new AlarmItem();
            alarmItem.setLabel(entry.getKey());
            Float alarmValue = entry.getValue();
            // If the current controller is one of the three classes checked here, values are shown
            // unscaled. Any other controller divides each value by a unit-dependent rate.
            if(DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentController() instanceof BwUltraDevice || DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentController() instanceof BWSoloDevice|| DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentController() instanceof RaccoonDevice){
                // For an oxygen sensor or a gas named exactly LEL, rows labelled "TWA alarm" or
                // "STEL Alarm" show N/A whatever their value.
                if( BwUltraDataManager.getInstance().isOxygenSensor(gasName) || gasName.equals("LEL")){
                    if (alarmItem.getLabel().equals("TWA alarm") || alarmItem.getLabel().equals("STEL Alarm")){
                        alarmItem.setValue("N/A");
                    }else {
                        alarmItem.setValue(alarmValue.floatValue()==Float.MIN_VALUE?"N/A":String.valueOf(alarmValue));
                    }
                }else {
                    alarmItem.setValue(alarmValue.floatValue()==Float.MIN_VALUE?"N/A":String.valueOf(alarmValue));
                }
            } else {
                // Units containing "ppm" are divided by 1000, so a stored 50000 shows as "50.0".
                // Other units keep a rate of 1.
                int rate = 1;
                if(unitStr.contains("ppm")) {
                    rate = 1000;
                }


                // The Float.MIN_VALUE check uses the unscaled value, so the N/A marker is tested
                // before any division.
                alarmItem.setValue(alarmValue.floatValue()==Float.MIN_VALUE?"N/A":String.valueOf(alarmValue/rate));
            }

            // Every row of one sensor carries the same unit text.
            alarmItem.setUnit(unitStr);

            alarmItems.add(alarmItem);
        }

        return alarmItems;
    }

}
