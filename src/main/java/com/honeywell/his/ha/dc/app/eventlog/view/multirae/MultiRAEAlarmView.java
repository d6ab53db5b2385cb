/*
 * Supplies an alarm chart view for a gas sensor: the constructor hands every argument unchanged to
 * AlarmView, and init() fills the label-to-color map for the Low, High and two custom threshold
 * labels, where only the High color depends on the sensor.
 */
package com.honeywell.his.ha.dc.app.eventlog.view.multirae;

import android.content.Context;

import com.honeywell.his.ha.dc.c.alarm.threshold.SensorReadingType;
import com.honeywell.his.ha.dc.c.device.model.GasSensor;
import com.honeywell.his.ha.dc.framework.view.chartView.AlarmView;

import java.util.HashMap;

public class MultiRAEAlarmView extends AlarmView{
    public MultiRAEAlarmView(Context ctx, String label, String sub ,
                int lo, int infoColor, int
                maxColor, HashMap<String, Float> labelColors, Float max, GasSensor sensor,int labelAlign,
                                  int subAlign, Integer barAlign) {
        super(ctx,label, sub,lo, infoColor,maxColor,labelColors,max,sensor, labelAlign,
                subAlign, barAlign);
    }

    @Override
    public void init() {
        // Each call builds a new map, so any entries set earlier are dropped rather than merged.
        labelColors = new HashMap<String, Integer>();
        // When the chart's name equals the O2_4 sensor's name, High gets the warning color like
        // Low; any other sensor gets the alarm color for High.
        if(this.chartData.getName().equals(GasSensor.O2_4.getName())){
            labelColors.put(SensorReadingType.Low.getName(), AlarmView.warnColor);
            labelColors.put(SensorReadingType.High.getName(), AlarmView.warnColor);
            labelColors.put("customLow", AlarmView.customColor);
            labelColors.put("customHigh", AlarmView.customColor);
        }else {
            labelColors.put(SensorReadingType.Low.getName(), AlarmView.warnColor);
            labelColors.put(SensorReadingType.High.getName(), AlarmView.alarmColor);
            labelColors.put("customLow", AlarmView.customColor);
            labelColors.put("customHigh", AlarmView.customColor);
        }
    }
}
