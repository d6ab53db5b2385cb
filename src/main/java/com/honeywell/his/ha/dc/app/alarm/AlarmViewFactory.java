/*
 * Picks the alarm chart view for a sensor by testing its runtime type against four sensor classes
 * in a fixed order. It passes the same drawing parameters unchanged to the matching view's
 * constructor and casts the sensor to that view's type. It returns null when none match.
 */
package com.honeywell.his.ha.dc.app.alarm;

import android.content.Context;

import com.honeywell.his.ha.dc.app.eventlog.view.arearae.AreaRAEAlarmView;
import com.honeywell.his.ha.dc.app.eventlog.view.lam.LamAlarmView;
import com.honeywell.his.ha.dc.app.eventlog.view.microrae.MicroRaeAlarmView;
import com.honeywell.his.ha.dc.app.eventlog.view.multirae.MultiRAEAlarmView;
import com.honeywell.his.ha.dc.core.device.Sensor;
import com.honeywell.his.ha.dc.protocol.command.SensorType;
import com.honeywell.his.ha.dc.instrument.command.GasSensorType;
import com.honeywell.his.ha.dc.c.device.model.GasSensor;
import com.honeywell.his.ha.dc.framework.view.chartView.AlarmView;

import java.util.HashMap;

public class AlarmViewFactory {
	
	public static AlarmView createAlarmView(Context context, String name,
			String unit, int chartLeft, int chartRight, int chartHeight,
			HashMap<String, Float> alarmReadings, Float topReadingValue,
			Sensor sensorClass, int leftPadding, int topPadding,
			Integer alarmStatus) {
		
		// The first matching instanceof wins, so if an object is an instance of more than one of
		// these types, the earlier branch decides which view is built.
		if(sensorClass instanceof GasSensorType){
			return new MicroRaeAlarmView(context, name, unit, chartLeft, 
					chartRight, chartHeight, alarmReadings, 
					topReadingValue, (GasSensorType)sensorClass, 
					leftPadding, topPadding, alarmStatus);
		}
			
		if(sensorClass instanceof SensorType){
			return new LamAlarmView(context, name, unit, chartLeft, 
					chartRight, chartHeight, alarmReadings, 
					topReadingValue, (SensorType) sensorClass, 
					leftPadding, topPadding, alarmStatus);
		}
		
		if(sensorClass instanceof GasSensor){
			return new MultiRAEAlarmView(context, name, unit, chartLeft, 
					chartRight, chartHeight, alarmReadings, 
					topReadingValue, (GasSensor)sensorClass, 
					leftPadding, topPadding, alarmStatus);
		}
		
		if(sensorClass instanceof com.honeywell.his.ha.dc.command2.GasSensor){
			return new AreaRAEAlarmView(context, name, unit, chartLeft, 
					chartRight, chartHeight, alarmReadings, 
					topReadingValue, (com.honeywell.his.ha.dc.command2.GasSensor)sensorClass, 
					leftPadding, topPadding, alarmStatus);
		}
		
		// ChartFragment.buildCharts stops adding chart items when it gets null here, so callers
		// must check for null.
		return null;
	}

}
