/*
 * Chooses the colors the shared AlarmView chart uses for each alarm-level label; the constructor
 * passes every argument unchanged to AlarmView. init rebuilds labelColors keyed by level name. For
 * a sensor that GasSensor.isO2Sensor accepts, LowLow gets the alarm color and both Low and High
 * get the warning color. For other sensors, LowLow gets the plain value color, Low the warning
 * color and High the alarm color.
 */
package com.honeywell.his.ha.dc.app.eventlog.view.arearae;

import android.content.Context;

import com.honeywell.his.ha.dc.command2.GasSensor;
import com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo;
import com.honeywell.his.ha.dc.framework.view.chartView.AlarmView;

import java.util.HashMap;

public class AreaRAEAlarmView extends AlarmView {

    public AreaRAEAlarmView(Context context, String xTitle,
                            String unit, int warnColor,
                            int alarmColor, int valueColor, HashMap<String, Float> alarmSetting,
                            Float maxXAxis, GasSensor gasSensor,  int xTextSize, int yTextSize, Integer titleMargin) {
        super(context, xTitle, unit, warnColor, alarmColor, valueColor, alarmSetting, maxXAxis, gasSensor, xTextSize, yTextSize, titleMargin);
    }

    @Override
    public void init() {
        labelColors = new HashMap<>();
        if (GasSensor.isO2Sensor(chartData)) {
            labelColors.put(SensorInfo.LowLow.getName(), alarmColor);
            labelColors.put(SensorInfo.Low.getName(), warnColor);
            labelColors.put(SensorInfo.High.getName(), warnColor);
            // The custom low and high labels take customColor in both branches.
            labelColors.put("customLow", customColor);
            labelColors.put("customHigh", customColor);
        } else {
            labelColors.put(SensorInfo.LowLow.getName(), valueColor);
            labelColors.put(SensorInfo.Low.getName(), warnColor);
            labelColors.put(SensorInfo.High.getName(), alarmColor);
            labelColors.put("customLow", customColor);
            labelColors.put("customHigh", customColor);
        }
    }
}
