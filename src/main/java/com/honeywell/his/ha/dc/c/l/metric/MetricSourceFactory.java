/*
 * Chooses the metric source for a connected device and holds the unit scaling rule for readings.
 * createSource tests the device type in a fixed order and returns a shared singleton. Any other
 * type, including null, gets RaccoonDataProcessor.
 */
package com.honeywell.his.ha.dc.c.l.metric;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.sensor.runtime.SensorChartHelper;
import com.honeywell.his.ha.dc.bwultra.runtime.BwUltraDataManager;
import com.honeywell.his.ha.dc.sensor.calibration.view.SensorStatusTracker;
import com.honeywell.his.ha.dc.gasdisplay.GasDisplayManager;
import com.honeywell.his.ha.dc.raccoon.runtime.RaccoonDataProcessor;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.sensor.gas.BWSoloDevice;
import com.honeywell.his.ha.dc.core.device.bwultra.BwUltraDevice;
import com.honeywell.his.ha.dc.c.d.device.SensorDevice;
import com.honeywell.his.ha.dc.multirae.sensor.DeviceInfo;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;

public class MetricSourceFactory {

    /**
     * The SensorDevice tested here is the one from the c.d.device package, not the ble.command
     * class of the same name.
     */
    public static MetricSource createSource(BaseDevice device) {
        if (device instanceof SensorDevice) {
            return SensorStatusTracker.getInstance();
        } else if (device instanceof DeviceInfo) {
            return GasDisplayManager.getInstance();
        } else if (device instanceof BwUltraDevice) {
            return BwUltraDataManager.getInstance();
        } else if (device instanceof BWSoloDevice) {
            return SensorChartHelper.getInstance();
        } else {
            return RaccoonDataProcessor.getInstance();
        }
    }

    public static float scaleValue(String unitText, float value) {
        return value*getUnitScale(unitText);
    }

    /**
     * Same rule as AbstractMetricSource.buildLabeledValues: 1000 only when the current controller
     * is that SensorDevice and the unit text contains "ppm", so scaleValue("ppm", 0.25f) gives 250
     * then and 0.25 otherwise.
     */
    public static int getUnitScale(String unitText) {
        int unitFactor = 1;

        if(DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentController() instanceof SensorDevice && unitText.contains("ppm")) {
            unitFactor = 1000;
        }

        return unitFactor;
    }

    /**
     * Same instance that createSource returns for a SensorDevice.
     */
    public static MetricSource defaultSource() {
        return SensorStatusTracker.getInstance();
    }
}
