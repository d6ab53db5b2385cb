/*
 * Sets the label colors for the shared AlarmView chart, keyed by reading-level name; the
 * constructor passes every argument, including the sensor type, unchanged to AlarmView. For the
 * O2_4 sensor, LowLow gets the alarm color and both Low and High get the warning color. For all
 * other sensors, LowLow gets the plain value color, Low the warning color and High the alarm
 * color, while the custom low and high labels get customColor in both cases.
 */
package com.honeywell.his.ha.dc.app.eventlog.view.lam;

import android.content.Context;

import com.honeywell.his.ha.dc.protocol.command.SensorType;
import com.honeywell.his.ha.dc.instrument.command.GasSensorType;
import com.honeywell.his.ha.dc.datalog.model.SensorReadingType;
import com.honeywell.his.ha.dc.framework.view.chartView.AlarmView;

import java.util.HashMap;

public class LamAlarmView extends AlarmView {

    public LamAlarmView(Context context, String xTitle,
                        String unit, int warnColor,
                        int alarmColor, int valueColor, HashMap<String, Float> alarmSetting,
                        Float maxXAxis, SensorType sensorType,  int xTextSize, int yTextSize, Integer titleMargin) {
        super(context, xTitle, unit, warnColor, alarmColor, valueColor, alarmSetting, maxXAxis, sensorType, xTextSize, yTextSize, titleMargin);
    }

    @Override
    public void init() {
        labelColors = new HashMap<>();
        // The match is an exact name comparison, so only a chart whose name equals the O2_4 type's
        // name gets the first mapping.
        if (chartData.getName().equals(GasSensorType.O2_4.getName())) {
            labelColors.put(SensorReadingType.LowLow.getName(), alarmColor);
            labelColors.put(SensorReadingType.Low.getName(), warnColor);
            labelColors.put(SensorReadingType.High.getName(), warnColor);
            labelColors.put("customLow", customColor);
            labelColors.put("customHigh", customColor);
        } else {
            labelColors.put(SensorReadingType.LowLow.getName(), valueColor);
            labelColors.put(SensorReadingType.Low.getName(), warnColor);
            labelColors.put(SensorReadingType.High.getName(), alarmColor);
            labelColors.put("customLow", customColor);
            labelColors.put("customHigh", customColor);
        }
    }
}
