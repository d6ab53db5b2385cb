/*
 * Tracks one gas sensor for the "3gpid" chart. A SensorDevice connection event calls clear(),
 * which starts a background loop that keeps sending the next command to the sensor's controller.
 * update() pushes each reading into ChartManager, with ppm values multiplied by 1000. saveData()
 * loads the two alarm limits that getAlarmLevel() and setValueColor() compare against. The two
 * average methods read the chart series back from startIndex, so refresh() must set startIndex to
 * 0 before either average moves off -1.
 */
package com.honeywell.his.ha.dc.sensor.calibration.view;

import android.widget.TextView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.measurement.view.chart.ChartManager;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceHolder;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceReadyEvent;
import com.honeywell.his.ha.dc.c.d.n.model.SensorBasicInformationItem;
import com.honeywell.his.ha.dc.c.d.n.model.SensorData;
import com.honeywell.his.ha.dc.c.d.device.SensorDevice;
import com.honeywell.his.ha.dc.c.d.device.SensorReading;
import com.honeywell.his.ha.dc.c.d.device.SensorSessionHandler;
import com.honeywell.his.ha.dc.c.d.device.SensorUnit;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.c.l.metric.AbstractMetricSource;
import com.honeywell.his.ha.dc.c.l.metric.MetricSourceFactory;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class SensorStatusTracker extends AbstractMetricSource {
    /**
     * Controller for the current sensor's model, looked up from DeviceManager by the polling
     * thread; it keeps its last value while no connected sensor is found, so the sleep interval
     * still follows that controller's state.
     */
    private SensorSessionHandler device;
    /**
     * Last device read from DeviceManager, written by clear() and again by the polling thread on
     * every pass; release() cancels the thread registered under this device's address.
     */
    private BaseDevice currentSensor;
    /**
     * Alarm limits set by saveData(), already multiplied by 1000 for ppm units; a limit below
     * zero, such as this initial -1, disables that threshold.
     */
    private float lowLimit = -1;
    private float highLimit = -1;
    /**
     * Set through setEnabled() and passed to sendNextCommand() on each polling pass.
     */
    private boolean ready = false;

    private static Object instanceLock = new Object();
    private static SensorStatusTracker instance;

    /**
     * Creates the instance lazily under instanceLock and registers it with AppManager only at that
     * creation; every later call returns the same object.
     */
    public static SensorStatusTracker getInstance() {
        synchronized (instanceLock) {
            if (null == instance) {
                synchronized (instanceLock) {
                    if (null == instance) {
                        instance = new SensorStatusTracker();
                        AppManager.getInstance(MCSApplication.getInstance()).registerQuietly(instance);
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Averages start at -1 and startIndex at -1, and both compute methods return the cached -1
     * until refresh() sets startIndex to 0.
     */
    private SensorStatusTracker() {
        new ArrayList<>();
        longAverage = DEFAULT_VALUE;
        shortAverage = DEFAULT_VALUE;
        startIndex = -1;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.ready = enabled;
    }

    /**
     * round up scale group
     */
    public int roundUpScale(float scale, String unit) {
        if (scale < 100) {
            return (((int)scale / 10) * 10) + 10;
        }
        if (scale < 10000 && !unit.contains("ppm")) {
            return (((int)scale / 100) * 100) + 100;
        }
        if (scale < 100000) {
            return (((int)scale / 10000) * 10000) + 10000;
        }
        if (scale < 1000000) {
            return (((int)scale / 100000) * 100000) + 100000;
        }
        return (((int)scale / 1000000) * 1000000) + 1000000;
    }

    /**
     * Uses the same thresholds as setValueColor(): with low 50 and high 100, a scaled current of
     * 75 gives 1, and 100 or more gives 2. A negative low limit rules out level 1, and a negative
     * high limit rules out level 2.
     */
    public int getAlarmLevel(float current, String unit, String sensorName, boolean onDisconnect) {
        current = MetricSourceFactory.scaleValue(unit, current);
        if (getFirstStoredValue("3gpid") >= 0 && current >= getFirstStoredValue("3gpid") && current < getSecondStoredValue("3gpid")) {
            return 1;
        }
        if (getSecondStoredValue("3gpid") >= 0 && current >= getSecondStoredValue("3gpid")) {
            return 2;
        }
        return 0;
    }

    /**
     * Cached results returned between recomputations; startIndex is the first chart index included
     * in either average.
     */
    private float longAverage;
    private float shortAverage;
    private int startIndex;

    /**
     * Averages the last 15 complete 60-sample blocks after startIndex. It recomputes only once at
     * least 15 such blocks exist, and otherwise returns the cached value.
     */
    public float computeShortAverage(String unit, int decimalFormat, String type) {
        List<?> datas = ChartManager.getInstance().getData(type);
        // Counts samples after startIndex; with startIndex 0 and 1000 samples this is 999, so
        // times is 16.
        int diffFormStop = datas.size() - (startIndex + 1);
        int unitScale = unit.contains("ppm") ? 1000 : 1;
        int times = diffFormStop / SHORT_AVERAGE_SAMPLE_SIZE;
        if (times >= 15) {
            if (startIndex == -1) {
                return shortAverage;
            }
            // Continuing that example, the window runs from 60 up to 960, which is 900 samples.
            // endNum never exceeds size - 1 because times * 60 is at most diffFormStop.
            int beginNum = startIndex + (times - 15) * SHORT_AVERAGE_SAMPLE_SIZE;
            int endNum = startIndex + times * SHORT_AVERAGE_SAMPLE_SIZE;
            float shortAverageScale = 0.0f;
            for (int j = beginNum; j < endNum; j++) {
                com.honeywell.his.ha.dc.sensor.reading.SensorReading dataReading = ChartManager.getInstance().getData(type).get(j);
                shortAverageScale += dataReading.getY();
            }
            // Divides by 900, and by a further 1000 for ppm, which undoes the ×1000 that update()
            // applied before charting.
            shortAverage = shortAverageScale / (unitScale * 15 * SHORT_AVERAGE_SAMPLE_SIZE);
            // For decimalFormat 2 the pattern is "%.02f", meaning two decimals. Locale.ENGLISH
            // keeps '.' as the separator so Float.valueOf can parse the text back.
            String hint = "%.0" + decimalFormat + "f";
            shortAverage = Float.valueOf(String.format(Locale.ENGLISH, hint, shortAverage));
        }
        return shortAverage;
    }

    /**
     * Sums every sample from startIndex to the end of the series and divides by a fixed 60 × 480 =
     * 28800, times 1000 for ppm, rather than by the count summed.
     */
    public float computeLongAverage(String unit, int decimalFormat, String type) {
        List<?> datas = ChartManager.getInstance().getData(type);
        int size = datas.size();
        int diffFormStop = size - (startIndex + 1);
        int unitScale = unit.contains("ppm") ? 1000 : 1;
        // Recomputes only when the count after startIndex is a multiple of 60, including 0. With
        // startIndex 0 that happens at 1, 61, 121… samples.
        if (diffFormStop % 60 == 0) {
            if (startIndex == -1) {
                return longAverage;
            }
            float longAverageScale = 0.0f;
            for (int j = startIndex; j < size; j++) {
                com.honeywell.his.ha.dc.sensor.reading.SensorReading dataReading = ChartManager.getInstance().getData(type).get(j);
                longAverageScale += dataReading.getY();
            }
            longAverage = longAverageScale / (unitScale * 60 * LONG_AVERAGE_SAMPLE_SIZE);
            String hint = "%.0" + decimalFormat + "f";
            longAverage = Float.valueOf(String.format(Locale.ENGLISH, hint, longAverage));
        }
        return longAverage;
    }

    @Override
    public float getFirstStoredValue(String type) {
        return lowLimit;
    }

    @Override
    public float getSecondStoredValue(String type) {
        return highLimit;
    }

    public boolean isReady() {
        return ready;
    }

    public void onReadyChanged(boolean ready) {

    }

    public void setValueColor(String unit, float current, TextView tv2) {
        current = MetricSourceFactory.scaleValue(unit, current);
        // A limit below zero, such as the initial -1, turns off its colour, as in getAlarmLevel.
        if (getFirstStoredValue("3gpid") >= 0 && current >= getFirstStoredValue("3gpid") && current < getSecondStoredValue("3gpid")) {
            tv2.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.mcs_alert_orange));
        } else if (getSecondStoredValue("3gpid") >= 0 && current >= getSecondStoredValue("3gpid")) {
            tv2.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.selection_red));
        } else {
            tv2.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.mcs_elevation_text_color));
        }
    }

    /**
     * Starts, or restarts, the polling loop for the current device. Any earlier thread under the
     * same address is cancelled first, so each address has at most one loop started here; with no
     * current device, nothing starts.
     */
    @Override
    public void clear() {
        currentSensor = DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentDevice();
        if (null == currentSensor) {
            return;
        }
        cancelThread(currentSensor.getAddress());
        CancellableThread thread = new CancellableThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The device is re-read on every pass, so a different current device is picked
                    // up without restarting. A command is sent only when the device is a connected
                    // SensorDevice with a controller registered for its model name.
                    while (!Thread.currentThread().isInterrupted() && !((CancellableThread) Thread.currentThread()).isCancelled()) {
                        currentSensor = DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentDevice();
                        if (currentSensor != null && currentSensor instanceof SensorDevice && DeviceManager.getInstance(MCSApplication.getInstance()).isAddressConnected(currentSensor.getAddress())) {
                            device = (SensorSessionHandler) DeviceManager.getInstance(MCSApplication.getInstance()).getControllers().get(currentSensor.getModelName());
                            if (null != device) {
                                device.sendNextCommand(isReady());
                            }
                        }
                        // Polls every second while the controller reports state 6, and every two
                        // seconds otherwise.
                        if (device != null && device.getState() == 6) {
                            Thread.sleep(1000);
                        } else {
                            Thread.sleep(2000);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        thread.start();
        registerThread(currentSensor.getAddress(), thread);
    }

    /**
     * Stops the loop started by clear() for the last recorded device; before any device was seen,
     * it does nothing.
     */
    @Override
    public void release() {
        if (null == currentSensor) {
            return;
        }
        cancelThread(currentSensor.getAddress());
    }

    @Override
    public LinkedHashMap<String, Float> buildLabeledValues(String address, com.honeywell.his.ha.dc.ble.command.SensorDevice sensor, int sensorIndex) {
        LinkedHashMap<String, Float> result = new LinkedHashMap<>();

        return result;
    }

    /**
     * Returns "" unless the sensor, its parameter info and its format are all present; otherwise
     * it returns the name of the SensorUnit matching the display unit code.
     */
    @Override
    public String getUnitText(com.honeywell.his.ha.dc.ble.command.SensorDevice deviceInfo, int sensorIndex){
        String unitText = "";
        SensorDevice sensor = (SensorDevice) deviceInfo;
        if(sensor != null && sensor.getSensorParaInfo() != null && sensor.getSensorParaInfo().getFormat() != null) {
            unitText = SensorUnit.fromValue(sensor.getSensorParaInfo().getFormat().getDispUnitCode()).getName();
        }
        return unitText;
    }

    /**
     * Prefers the initial decimals of the first sensor reading when runtime data exists. It falls
     * back to the format's decimal point, and gives 0 when neither is available.
     */
    @Override
    public int getStatus(com.honeywell.his.ha.dc.ble.command.SensorDevice deviceInfo, int sensorIndex){
        int decimals = 0;
        SensorDevice sensor = (SensorDevice) deviceInfo;
        if(sensor != null && sensor.getDeviceRuntimeData() != null && sensor.getSensorMap()[0] != null){
            decimals = ((SensorReading) sensor.getSensorMap()[0]).getInitialDecimals();
        }else if(sensor != null && sensor.getSensorParaInfo() != null && sensor.getSensorParaInfo().getFormat() != null){
            decimals = sensor.getSensorParaInfo().getFormat().getDecimalPoint();
        }
        return  decimals;

    }

    /**
     * Reads keys 1, 2, 5 and 6 of the parameter map at sensorIndex into four labelled entries, in
     * insertion order. An empty parameter map yields an empty result.
     */
    @Override
    public LinkedHashMap<String, Float> getValues(com.honeywell.his.ha.dc.ble.command.SensorDevice sensor, int sensorIndex) {
        LinkedHashMap<String, Float> result = new LinkedHashMap<>();
        if(sensor != null && sensor.getParaValueMap().size() > 0){

            Float bumpDaysRemaining = (Float) ((Map) sensor.getParaValueMap().get(sensorIndex)).get(1);
            result.put(MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.cal_status_left_bump), bumpDaysRemaining);

            Float calDaysRemaining = (Float) ((Map) sensor.getParaValueMap().get(sensorIndex)).get(2);
            result.put(MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.cal_status_left_cal), calDaysRemaining);


            Float CFValue = (Float) ((Map) sensor.getParaValueMap().get(sensorIndex)).get(5);
            result.put(MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.cal_status_cf_value), CFValue);

            Float InsGas = (Float) ((Map) sensor.getParaValueMap().get(sensorIndex)).get(6);
            result.put(MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.cal_status_ins_gas), InsGas);
        }
        return result;
    }


    @Override
    public int getCount(com.honeywell.his.ha.dc.ble.command.SensorDevice sensor) {
        return 0;
    }

    /**
     * Decimal places and unit always come from sensor slot 0.
     */
    public int getDecimalPlacesFor(com.honeywell.his.ha.dc.ble.command.SensorDevice sensor) {
        return getStatus(sensor,0);
    }

    @Override
    public String getLabel(com.honeywell.his.ha.dc.ble.command.SensorDevice sensor, int sensorIndex) {
        return "";
    }

    public String getUnit(com.honeywell.his.ha.dc.ble.command.SensorDevice sensor) {
        return getUnitText(sensor,0);
    }

    /**
     * Charts only the first reading: 2.5 ppm is stored as 2500 with an axis ceiling of
     * roundUpScale(2500, "ppm") = 10000, together with both current limits.
     */
    @Override
    public void update(com.honeywell.his.ha.dc.ble.command.SensorDevice sensor) {
        float current = ((SensorReading) sensor.getSensorMap()[0]).getDisplayValue();
        String unit = ((SensorReading) sensor.getSensorMap()[0]).getSensorUnit().getName();
        int unitScale = unit.contains("ppm") ? 1000 : 1;
        ChartManager.getInstance().addSample("3gpid", current * unitScale, unit, unitScale, roundUpScale(current * unitScale, unit), ((SensorReading) sensor.getSensorMap()[0]).getDecimals(), getFirstStoredValue("3gpid"), getSecondStoredValue("3gpid"), false);
    }

    /**
     * Block sizes used by the two averages, plus the -1 that marks an average as not yet computed.
     */
    private static final int SHORT_AVERAGE_SAMPLE_SIZE = 60;
    private static final int LONG_AVERAGE_SAMPLE_SIZE = 60 * 8;
    private static final int DEFAULT_VALUE = -1;

    /**
     * Averaging then starts at the first chart sample, and both averages read -1 until their
     * recompute conditions are met.
     */
    @Override
    public void refresh() {
        setStartIndex(0);
        setShortAverage(DEFAULT_VALUE);
        setLongAverage(DEFAULT_VALUE);
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setShortAverage(float shortAverage) {
        this.shortAverage = shortAverage;
    }

    public void setLongAverage(float longAverage) {
        this.longAverage = longAverage;
    }

    /**
     * Copies model, serial and gas name into the session's basic information, then appends one
     * item with CF value, unit, and bump and calibration dates and results. A null sensor adds
     * nothing.
     */
    @Override
    public void startMeasure(int sensorIndex, SensorData sensorData, com.honeywell.his.ha.dc.ble.command.SensorDevice deviceInfo){
        SensorDevice sensor = (SensorDevice) deviceInfo;
        if (null != sensor){
            sensorData.getBasicInformation().setModelName(sensor.getModelName());
            sensorData.getBasicInformation().setSerialNumber(sensor.getSerialNumber());
            if(sensor.getSensorSummaryInfo() != null) {
                sensorData.getBasicInformation().setMeasureGas(sensor.getSensorSummaryInfo().getName());
            }

            SensorBasicInformationItem sensorBasicInformationItem = new SensorBasicInformationItem();
            if (sensor.getSensorSummaryInfo() != null) {
                sensorBasicInformationItem.setMeasureGas(sensor.getSensorSummaryInfo().getName());
            }
            sensorBasicInformationItem.setCFValue(sensor.getLampValue());
            sensorBasicInformationItem.setUnit(getUnit(sensor));
            sensorBasicInformationItem.setBumpTestDate(sensor.getBumpDateStr());
            sensorBasicInformationItem.setCalibrationDate(sensor.getCalDateStr());
            sensorBasicInformationItem.setCalibrationDateSuccess(sensor.isCalResult());
            sensorBasicInformationItem.setBumpTestDateSuccess(sensor.isBumpResult());
            sensorData.getBasicInformation().addBasicInformationItemToList(sensorBasicInformationItem);
        }
    }

    @Override
    public void fromJson(JSONObject jo) {

    }

    /**
     * Sets lowLimit from the bump entry and highLimit from the calibration entry, each times 1000
     * for ppm; bump 25 in ppm gives 25000. An empty value map leaves both limits unchanged.
     */
    @Override
    public void saveData(com.honeywell.his.ha.dc.ble.command.SensorDevice deviceInfo) {
        SensorDevice sensor = (SensorDevice) deviceInfo;
        int i = 0;
        LinkedHashMap<String, Float> map = getValues(sensor, 0);
        String unit =  getUnit(sensor);
        getDecimalPlacesFor(sensor);
        int unitScale = unit.contains("ppm") ? 1000 : 1;
        // Entries are looked up by label, so only the iteration count matters. With four entries,
        // passes 0 and 1 set the limits and passes 2 and 3 do nothing.
        for (int j = 0; j < map.size(); j++) {
            switch (i) {
                case 0:
                    lowLimit = map.get(MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.cal_status_left_bump)) * unitScale;
                    break;
                case 1:
                    highLimit = map.get(MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.cal_status_left_cal)) * unitScale;
                    break;
            }
            i++;
        }

    }


    /**
     * A SensorDevice connection restarts the polling loop through clear(); other device types are
     * ignored.
     */
    @Subscribe
    public void onDeviceConnected(DeviceHolder deviceHolder) {
        if (deviceHolder.getBaseDevice() instanceof SensorDevice) {
            onReadyChanged(true);
            clear();
        }
    }

    @Subscribe
    public void onDeviceDisconnected(ReadyStateHolder readyStateHolder) {
        if (readyStateHolder.getDevice() instanceof SensorDevice) {
            onReadyChanged(false);
        }
    }

    /**
     * Reacts only when a SensorDevice is reported as not ready; a ready event is ignored here.
     */
    @Subscribe
    public void onDevicePairedStatusChangeEvent(DeviceReadyEvent deviceReadyEvent) {
        if (deviceReadyEvent.getBaseDevice() instanceof SensorDevice && !deviceReadyEvent.isReady()) {
            onReadyChanged(false);
        }
    }
}
