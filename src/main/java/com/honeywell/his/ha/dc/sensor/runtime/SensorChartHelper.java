/*
 * Turns BWSoloDevice data into chart samples, alarm colors and averaged readings through one
 * shared instance from getInstance. fromJson, or buildAlarmLimitMap reading the device's parameter
 * map, fills the inherited low, high, STEL and TWA maps keyed by sensor name. update passes each
 * reading with its low and high limits to ChartManager, and the color and level methods compare
 * scaled values with the same maps. recordMinuteAverage turns each 60 chart points into a
 * one-minute entry and averages over 480 minutes. computeRecentAverage averages the newest 15
 * entries and depends on the twaListCount that recordMinuteAverage leaves. clear starts a polling
 * thread and release stops it.
 */
package com.honeywell.his.ha.dc.sensor.runtime;

import android.os.Handler;
import android.widget.TextView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.measurement.view.chart.ChartManager;
import com.honeywell.his.ha.dc.app.measurement.view.chart.LineChartView;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.SensorDevice;
import com.honeywell.his.ha.dc.sensor.gas.BWSoloController;
import com.honeywell.his.ha.dc.sensor.gas.BWSoloDevice;
import com.honeywell.his.ha.dc.sensor.gas.BWSoloRuntimeData;
import com.honeywell.his.ha.dc.sensor.gas.GasSensorType;
import com.honeywell.his.ha.dc.c.d.sensor.SensorInfo;
import com.honeywell.his.ha.dc.sensor.gas.SensorReading;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceReadyEvent;
import com.honeywell.his.ha.dc.c.d.n.model.SensorBasicInformationItem;
import com.honeywell.his.ha.dc.c.d.n.model.SensorData;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.c.l.metric.AbstractMetricSource;
import com.honeywell.his.ha.dc.c.l.metric.MetricSourceFactory;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Limits sit in inherited maps keyed by sensor name: firstValues for parameter key 1 (low),
 * secondValues for key 2 (high), fifthValues for key 5 (STEL) and sixthValues for key 6 (TWA),
 * matching the keys fromJson writes.
 */
public class SensorChartHelper extends AbstractMetricSource {
    private static SensorChartHelper instance = null;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that first
     * initialises this class.
     */
    private static Handler handler = new Handler();
    /**
     * Read through isAlarmEnabled by the polling thread, which pushes it to the controller with
     * setSyncEnabled on each pass.
     */
    private boolean isEnabled = false;
    /**
     * Loop condition of the polling thread: clear sets it true before starting the thread, and
     * release sets it false so the loop ends after its current pass.
     */
    private boolean isRunning = false;

    /**
     * Per chart line type, one entry per recorded minute: the mean of that minute's non-negative
     * points, or -1 when it had none.
     */
    private Map<String, List<Float>> oneMinAvgValueMap = new HashMap<>();
    /**
     * One counter shared by all line types: the size of a line's minute list just before
     * recordMinuteAverage's latest possible append. computeRecentAverage recomputes only when the
     * list size differs from it.
     */
    private int twaListCount = 0;
    /**
     * Last result of computeRecentAverage per line type, returned while no new minute has been
     * added.
     */
    private Map<String, Float> twaValueMap = new HashMap<>();

    /**
     * Counts every run of runnable, including the run that stops the chain.
     */
    private int refreshRuns = 0;
    private Runnable runnable;
    private BaseDevice device;
    /**
     * Shared by the polling thread, startMeasure, release and the disconnect handler;
     * loadDeviceController replaces it from DeviceManager on each call.
     */
    private BWSoloController controller;

    public SensorChartHelper() {
        new ArrayList<>();
        // Reloads the controller and refreshes it every five seconds, at most three times
        runnable = new Runnable() {
            @Override
            public void run() {
                // Each run that finds refreshRuns below 3 reposts itself after five seconds; the
                // run that finds it at 3 only increments it, which ends the chain.
                if (SensorChartHelper.this.refreshRuns < 3) {
                    SensorChartHelper.this.loadDeviceController();
                    SensorChartHelper.this.controller.requestDisconnect();
                    handler.postDelayed(SensorChartHelper.this.runnable, 5000L);
                }
                SensorChartHelper.this.refreshRuns++;
            }
        };
    }

    /**
     * Builds one basic-information row: calibration and bump fields only when sensorInfo is
     * non-null, then the unit of sensor-map entry i and the runtime value's text, and appends the
     * row to sensorData's list. i must index the sensor map, and its entries must be
     * SensorReading.
     */
    private void addSensorInfoItem(SensorInfo sensorInfo, SensorValue sensorValue, BWSoloDevice currentDevice, int i, SensorData sensorData) {
        SensorBasicInformationItem sensorBasicInformationItem = new SensorBasicInformationItem();
        if (sensorInfo != null) {
            if (sensorInfo.getShowName().equals("LEL")) {
                sensorBasicInformationItem.setCFValue(sensorInfo.getLELCFValue());
            } else if (sensorInfo.getShowName().equals("VOC")) {
                sensorBasicInformationItem.setCFValue(sensorInfo.getVOCCFValue());
            } else {
                sensorBasicInformationItem.setCFValue("N/A");
            }

            sensorBasicInformationItem.setCFValue(sensorInfo.getCFValue());

            sensorBasicInformationItem.setBumpTestDate(sensorInfo.getBumpDateStr());
            sensorBasicInformationItem.setCalibrationDate(sensorInfo.getCalDateStr());
            sensorBasicInformationItem.setSensorName(sensorInfo.getName());
            sensorBasicInformationItem.setMeasureGas(sensorInfo.getMeaGasName());
            // Each success flag is set only when its date string is non-null; otherwise it keeps
            // the item's default.
            if (sensorInfo.getBumpDateStr() != null) {
                sensorBasicInformationItem.setBumpTestDateSuccess(true);
            }
            if (sensorInfo.getCalDateStr() != null) {
                sensorBasicInformationItem.setCalibrationDateSuccess(true);
            }
        }
        sensorBasicInformationItem.setUnit(((SensorReading) currentDevice.getSensorMap()[i]).getSensorUnit().getName());
        // Replaces the name set from sensorInfo above with the runtime value's text.
        sensorBasicInformationItem.setSensorName(sensorValue.getValue());
        sensorData.getBasicInformation().addBasicInformationItemToList(sensorBasicInformationItem);
    }

    private BWSoloController loadDeviceController() {
        // Looks up the controller by the model name of device, so device must already be set by
        // clear, the polling thread or an earlier caller; the result is kept in controller for the
        // other methods.
        this.controller = (BWSoloController) DeviceManager.getInstance(MCSApplication.getInstance()).getControllers().get(this.device.getModelName());
        return this.controller;
    }

    /**
     * Empty, "N/A" or unparsable text yields Float.MIN_VALUE, the marker hasStelValue and
     * hasTwaValue treat as absent. It is the smallest positive float, so it stays distinct from
     * the -1 marker used elsewhere.
     */
    private float parseSensorValue(String value) {
        if (!StringUtil.isEmpty(value) && !value.equals("N/A")) {
            try {
                return Float.parseFloat(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return Float.MIN_VALUE;
    }

    /**
     * paraType 1 picks between two icons by isReachAlarm, 2 always gives one icon, and any other
     * value gives -1 for no icon.
     */
    public int getIconResId(int paraType, boolean isReachAlarm) {
        switch (paraType) {
            case 1:
                return isReachAlarm ? R.mipmap.xh_warn_under_stel : R.mipmap.xh_warn_stel;
            case 2:
                return R.mipmap.xh_warn_lowerexplo;
            default:
                return -1;
        }
    }

    /**
     * Creates the shared instance on first use; the second null check inside the lock stops a
     * thread that waited on the lock from creating another one.
     */
    public static SensorChartHelper getInstance() {
        if (instance == null) {
            synchronized (SensorChartHelper.class) {
                if (instance == null) {
                    instance = new SensorChartHelper();
                }
            }
        }
        return instance;
    }

    // Sums the valid one-minute values and spreads them over 480 minutes
    private float computeAverage(List<Float> twaList, int decimals) {
        // No list or no entries yields the -1 no-value result.
        if (twaList == null || twaList.size() == 0) {
            return -1.0f;
        }
        float sum = 0.0f;
        boolean isAllInvalid = true;
        for (Float floatValue : twaList) {
            float valueItem = floatValue.floatValue();
            // -1 marks a minute without valid points; it adds nothing, but the divisor below stays
            // 480, so missing minutes pull the average down.
            if (valueItem == -1.0f) {
                continue;
            } else {
                sum += valueItem;
                isAllInvalid = false;
            }
        }
        if (isAllInvalid) {
            return -1.0f;
        }
        // Locale.ENGLISH keeps '.' as the decimal separator so Float.valueOf can parse the
        // formatted text. Example: decimals 2 with entries 100, -1 and 140 gives sum 240, 240 /
        // 480 = 0.5, text 0.50, result 0.5.
        return Float.valueOf(String.format(Locale.ENGLISH, "%.0" + decimals + "f", Float.valueOf(sum / 480.0f))).floatValue();
    }

    public void clearCaches() {
        // Empties every stored limit, so getAlarmLevel returns 0, hasStelValue and hasTwaValue
        // return false and the getters return -1 until limits are loaded again.
        this.firstValues.clear();
        this.secondValues.clear();
        this.fifthValues.clear();
        this.sixthValues.clear();
    }

    public void setConnectionState(boolean isConnected) {
    }

    public void loadSensorLines(BWSoloDevice dataSource) {
        // Runtime data must be BWSoloRuntimeData. For each runtime sensor, every parameter entry
        // whose name matches that sensor's runtime name has its limits copied into the four maps;
        // the returned label maps are not kept.
        List<SensorValue> runtimes = ((BWSoloRuntimeData) dataSource.getDeviceRuntimeData()).getBWSoloSensorRuntimeDatas();
        for (int i = 0; i < runtimes.size(); i++) {
            String sensorName = getInstance().getRuntimeSensorName(dataSource, i);
            for (Map.Entry<Integer, com.honeywell.his.ha.dc.sensor.model.SensorInfo> entry : dataSource.getSensorParaInfoMap().entrySet()) {
                int sensorID = entry.getKey();
                if (entry.getValue().getName().equals(sensorName)) {
                    buildAlarmLimitMap(sensorName, dataSource, sensorID);
                }
            }
        }
    }

    /**
     * Appends at most one minute entry per call and returns the 480-minute average rounded to
     * the given decimals; returns -1 with no chart or when sixthValues holds no non-marker value for the
     * line.
     */
    public float recordMinuteAverage(String sensorName, int decimals, LineChartView lineChartView) {
        float average = -1.0f;
        if (lineChartView != null) {
            // Only lines with a TWA limit other than the Float.MIN_VALUE marker collect minute
            // entries; the line type serves as the sensor-name key.
            if (hasTwaValue(lineChartView.getLineType())) {
                List<Float> minuteAverages = this.oneMinAvgValueMap.get(lineChartView.getLineType());
                if (minuteAverages == null) {
                    minuteAverages = new ArrayList<>();
                    this.oneMinAvgValueMap.put(lineChartView.getLineType(), minuteAverages);
                }
                // Set before any append, so right after a new minute the list is one longer than
                // this count; computeRecentAverage must run before the next call here, for this or
                // any other line, to see that difference.
                this.twaListCount = minuteAverages.size();
                int listSize = lineChartView.getLineOriginalPoints().size();
                // Once per full minute of points, record the average of the last 60 points
                if (listSize % 60 == 0 && listSize >= 60) {
                    int summedItems = 0;
                    float immediateSum = 0.0f;
                    float summedTwa = 0.0f;
                    // Walks from the newest point back over exactly 60 points. Example: 120 points
                    // cover indices 119 down to 60; at 121 points nothing is recorded.
                    int pointIndex = listSize - 1;
                    while (pointIndex >= listSize - 60) {
                        float valueItem = lineChartView.getLineOriginalPoints().get(pointIndex).getY();
                        // Negative values are skipped and do not count toward the divisor.
                        if (valueItem < 0.0f) {
                            pointIndex--;
                        } else {
                            summedItems++;
                            immediateSum += valueItem;
                            // The mean of the valid points so far. Example: newest values 2
                            // then 4 give means 2 and 3, so 3.
                            summedTwa = immediateSum / ((float) (1 * summedItems));
                            pointIndex--;
                        }
                    }
                    // A minute with no valid point still adds an entry, -1, so the list keeps one
                    // entry per recorded minute.
                    if (summedItems == 0) {
                        minuteAverages.add(Float.valueOf(-1.0f));
                    } else {
                        minuteAverages.add(Float.valueOf(summedTwa));
                    }
                }
                // Recomputed on every call, whether or not an entry was added.
                average = computeAverage(minuteAverages, decimals);
            }
        }
        return average;
    }

    /**
     * Returns the unit text of the i-th entry in the map's iteration order; "" when
     * i is past the end.
     */
    public String getUnitTextAt(BWSoloDevice dataSource, int i) {
        int position = 0;
        for (Map.Entry<Integer, com.honeywell.his.ha.dc.sensor.model.SensorInfo> entry : dataSource.getSensorParaInfoMap().entrySet()) {
            int sensorID = entry.getKey();
            if (position == i) {
                // The position is mapped to the entry's key, which getUnitText then uses as a map
                // key.
                return getUnitText(dataSource, sensorID);
            }
            position++;
        }
        return "";
    }

    /**
     * Returns the localized label of each limit present for sensorID, in the order low, high,
     * STEL, TWA, and stores the same values under sensorName in the matching inherited map. factor
     * is 1, so values pass through unchanged.
     */
    public LinkedHashMap<String, Float> buildAlarmLimitMap(String sensorName, BWSoloDevice currentSensorDevice, int sensorID) {
        LinkedHashMap<String, Float> collection = new LinkedHashMap<>();
        Float factor = Float.valueOf(1.0f);
        // A null device or an empty parameter map returns an empty map and stores nothing.
        if (currentSensorDevice == null || currentSensorDevice.getParaValueMap().size() <= 0) {
            return collection;
        }
        getUnitText(currentSensorDevice, sensorID);
        // sensorID must be a key of the parameter map: a missing key makes this cast yield null
        // and the inner get throw NullPointerException.
        Float lowLimit = (Float) ((Map) currentSensorDevice.getParaValueMap().get(sensorID)).get(Integer.valueOf(1));
        if (lowLimit != null) {
            collection.put(MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.txt_threshold_low_stel), Float.valueOf(lowLimit.floatValue() * factor.floatValue()));
            this.firstValues.put(sensorName, Float.valueOf(lowLimit.floatValue() * factor.floatValue()));
        }
        Float highLimit = (Float) ((Map) currentSensorDevice.getParaValueMap().get(sensorID)).get(Integer.valueOf(2));
        if (highLimit != null) {
            collection.put(MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.txt_threshold_high), Float.valueOf(highLimit.floatValue() * factor.floatValue()));
            this.secondValues.put(sensorName, Float.valueOf(highLimit.floatValue() * factor.floatValue()));
        }
        // Keys 5 and 6 hold STEL and TWA as fromJson stores them; parse failures arrive as
        // Float.MIN_VALUE and are stored too, which hasStelValue and hasTwaValue then treat as
        // absent.
        Float stelLimit = (Float) ((Map) currentSensorDevice.getParaValueMap().get(sensorID)).get(Integer.valueOf(5));
        if (stelLimit != null) {
            collection.put(MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.txt_stel), Float.valueOf(stelLimit.floatValue() * factor.floatValue()));
            this.fifthValues.put(sensorName, Float.valueOf(stelLimit.floatValue() * factor.floatValue()));
        }
        Float twaLimit = (Float) ((Map) currentSensorDevice.getParaValueMap().get(sensorID)).get(Integer.valueOf(6));
        if (twaLimit != null) {
            collection.put(MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.txt_twa), Float.valueOf(twaLimit.floatValue() * factor.floatValue()));
            this.sixthValues.put(sensorName, Float.valueOf(twaLimit.floatValue() * factor.floatValue()));
        }
        return collection;
    }

    /**
     * Rounds up to the next step above value: 10 below 100, 100 below 10000 for units without ppm,
     * 10000 below 100000, larger steps beyond. An exact multiple still moves up a step. Examples:
     * 37 gives 40, 40 gives 50, 2500 without ppm gives 2600. savedUnit must be non-null from 100
     * up.
     */
    public int computeAxisMax(float value, String savedUnit) {
        if (value < 100.0f) {
            return ((((int) value) / 10) * 10) + 10;
        } else if (value < 10000.0f && !savedUnit.contains("ppm")) {
            return ((((int) value) / 100) * 100) + 100;
        } else if (value < 100000.0f) {
            // Also reached by ppm values from 100 to 9999. Example: 250 ppm gives 10000.
            return ((((int) value) / 10000) * 10000) + 10000;
        } else {
            // Example: 150000 gives 200000; from 1000000 up the step is 1000000.
            if (value < 1000000.0f) {
                return ((((int) value) / 100000) * 100000) + 100000;
            }
            return ((((int) value) / 1000000) * 1000000) + 1000000;
        }
    }

    /**
     * Returns 0, 1 or 2, and 0 unless both low and high limits are stored for name. With
     * isTwaApplied, zero limits count as unset; the level is 1 at or below low and 2 at or above
     * high. Otherwise it is 1 from low up to but not including high, and 2 from high up. Both
     * modes need a high limit other than -1. Example, low 10, high 20, after scaling: 5 gives 1
     * with TWA and 0 without, 15 gives 0 and 1, 25 gives 2 in both.
     */
    public int getAlarmLevel(float value, String savedUnit, String name, boolean isTwaApplied) {
        if (this.secondValues == null || this.firstValues == null) {
            return 0;
        }
        if (this.secondValues.get(name) == null || this.firstValues.get(name) == null) {
            return 0;
        }
        float scaledValue = MetricSourceFactory.scaleValue(savedUnit, value);
        if (isTwaApplied) {
            Float secondValueItem = this.secondValues.get(name);
            Float firstValueItem = this.firstValues.get(name);
            if (secondValueItem.floatValue() == 0.0f) {
                secondValueItem = Float.valueOf(-1.0f);
            }
            if (firstValueItem.floatValue() == 0.0f) {
                firstValueItem = Float.valueOf(-1.0f);
            }
            if (secondValueItem.floatValue() != -1.0f && scaledValue <= firstValueItem.floatValue()) {
                return 1;
            }
            if (secondValueItem.floatValue() != -1.0f && scaledValue >= secondValueItem.floatValue()) {
                return 2;
            }
        } else {
            if (getSecondStoredValue(name) != -1.0f && scaledValue >= getFirstStoredValue(name) && scaledValue < getSecondStoredValue(name)) {
                return 1;
            }
            if (getSecondStoredValue(name) != -1.0f && scaledValue >= getSecondStoredValue(name)) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Averages the newest 15 one-minute entries of the line, skipping -1 ones, rounded to
     * decimals; returns -1 without a chart, without a STEL limit on the line, without a minute
     * list, or with fewer than 15 entries.
     */
    public float computeRecentAverage(int decimals, LineChartView lineChartView) {
        if (lineChartView == null) {
            return -1.0f;
        }
        if (!hasStelValue(lineChartView.getLineType())) {
            return -1.0f;
        }
        List<Float> twaList = this.oneMinAvgValueMap.get(lineChartView.getLineType());
        if (twaList == null) {
            return -1.0f;
        }
        // Recompute only when a new one-minute value was added since the last call
        if (this.twaListCount != twaList.size()) {
            // Returns -1 without touching the cache, so a value cached earlier stays for later
            // unchanged calls.
            if (twaList.size() < 15) {
                return -1.0f;
            }
            int actualTwaCount = 0;
            // Kept as a float, so fractions are kept. Example: 2.7 and 3.9 give sum 6.6 and
            // average 3.3.
            float sum = 0;
            // Counts down over indices size-1 to size-15, the 15 newest entries.
            for (int i = twaList.size() - 1; i >= twaList.size() - 15; i--) {
                if (twaList.get(i).floatValue() != -1.0f) {
                    actualTwaCount++;
                    sum += twaList.get(i).floatValue();
                }
            }
            // All 15 entries invalid: caches and returns -1.
            if (actualTwaCount == 0) {
                this.twaValueMap.put(lineChartView.getLineType(), Float.valueOf(-1.0f));
                return -1.0f;
            }
            // Example: decimals 1 with 13 valid entries summing 39 gives 3.0; the two -1 entries
            // reduce the divisor, unlike the 480-minute average.
            float twa = sum / actualTwaCount;
            twa = Float.valueOf(String.format(Locale.ENGLISH, "%.0" + decimals + "f", Float.valueOf(twa))).floatValue();
            this.twaValueMap.put(lineChartView.getLineType(), Float.valueOf(twa));
            return twa;
        }
        // No new minute since recordMinuteAverage last ran: returns the cached value, or -1 if
        // none was cached.
        Float item = this.twaValueMap.get(lineChartView.getLineType());
        if (item == null) {
            item = Float.valueOf(-1.0f);
        }
        return item.floatValue();
    }

    /**
     * Runtime data must be BWSoloRuntimeData; a null list or an index past its end gives an empty
     * string.
     */
    public String getRuntimeSensorName(BWSoloDevice bwSoloDevice, int runtimeIndex) {
        List<SensorValue> runtimes = ((BWSoloRuntimeData) bwSoloDevice.getDeviceRuntimeData()).getBWSoloSensorRuntimeDatas();
        if (runtimes == null || runtimes.size() <= runtimeIndex) {
            return "";
        }
        return runtimes.get(runtimeIndex).getValue();
    }

    /**
     * Returns the value at position index in the map's iteration order, or null past the end; that
     * value must be the imported SensorInfo type or the cast throws ClassCastException.
     */
    public SensorInfo getSensorInfoAt(int index, BWSoloDevice dataSource) {
        int position = 0;
        for (Map.Entry<Integer, com.honeywell.his.ha.dc.sensor.model.SensorInfo> entry : dataSource.getSensorParaInfoMap().entrySet()) {
            if (position == index) {
                return (SensorInfo) entry.getValue();
            }
            position++;
        }
        return null;
    }

    /**
     * True only when a STEL limit is stored and is not the Float.MIN_VALUE marker; chart code
     * passes a line type here, so line types must equal the sensor names used as keys.
     */
    public boolean hasStelValue(String sensorName) {
        return this.fifthValues != null && this.fifthValues.get(sensorName) != null && this.fifthValues.get(sensorName).floatValue() != Float.MIN_VALUE;
    }

    /**
     * Same test on the TWA map; recordMinuteAverage uses it to decide whether a line collects
     * minute entries.
     */
    public boolean hasTwaValue(String sensorName) {
        return this.sixthValues != null && this.sixthValues.get(sensorName) != null && this.sixthValues.get(sensorName).floatValue() != Float.MIN_VALUE;
    }

    public boolean isAlarmEnabled() {
        return this.isEnabled;
    }

    public boolean isOxygenSensor(String sensorName) {
        return GasSensorType.isO2Sensor(sensorName);
    }

    public void clearLineData(int mode) {
        // Drops every line's minute history, so recordMinuteAverage starts a fresh list on its
        // next call.
        this.oneMinAvgValueMap.clear();
    }

    public void putHighLimit(String sensorName, float limit) {
        // Overwrites any high limit that buildAlarmLimitMap or fromJson stored for that name.
        this.secondValues.put(sensorName, Float.valueOf(limit));
    }

    public void putLowLimit(String sensorName, float limit) {
        // Overwrites any low limit that buildAlarmLimitMap or fromJson stored for that name.
        this.firstValues.put(sensorName, Float.valueOf(limit));
    }

    /**
     * Starts the polling thread: takes the current device, cancels any thread registered under its
     * address, then loops about every two seconds, reloading the controller and pushing
     * isAlarmEnabled to it while the current device is a connected BWSoloDevice. With no current
     * device only isRunning is set.
     */
    @Override
    public void clear() {
        this.device = DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentDevice();
        this.isRunning = true;
        if (this.device != null) {
            cancelThread(this.device.getAddress());
            AbstractMetricSource.CancellableThread thread = new AbstractMetricSource.CancellableThread(new Runnable() {
                @Override
                public void run() {
                    while (SensorChartHelper.this.isRunning) {
                        try {
                            if (Thread.currentThread().isInterrupted() || ((AbstractMetricSource.CancellableThread) Thread.currentThread()).isCancelled()) {
                                return;
                            }
                            // Re-read on each pass so a switched device is followed, though the
                            // thread stays registered under the first address.
                            SensorChartHelper.this.device = DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentDevice();
                            if (SensorChartHelper.this.device != null && (SensorChartHelper.this.device instanceof BWSoloDevice) && DeviceManager.getInstance(MCSApplication.getInstance()).isAddressConnected(SensorChartHelper.this.device.getAddress())) {
                                SensorChartHelper.this.loadDeviceController();
                                if (SensorChartHelper.this.controller != null) {
                                    SensorChartHelper.this.controller.setSyncEnabled(SensorChartHelper.this.isAlarmEnabled());
                                }
                            }
                        } catch (Exception e) {
                            // Sets the interrupt flag and skips the sleep, so the check at the top
                            // of the next pass returns and the thread ends.
                            Thread.currentThread().interrupt();
                            continue;
                        }
                        try {
                            // An interrupt during this sleep throws and clears the interrupt flag;
                            // the loop then goes on until isRunning is false or isCancelled
                            // reports true.
                            Thread.sleep(2000L);
                        } catch (Exception ex2) {
                        }
                    }
                }
            });
            thread.start();
            // Registered under the address so the next clear or release can cancel it.
            registerThread(this.device.getAddress(), thread);
        }
    }

    /**
     * Stops polling: isRunning false ends the loop after its current pass, the thread for device
     * is cancelled and the controller's runtime data is stopped. device may have been replaced by
     * the polling thread, so the address used is the last one it saw.
     */
    @Override
    public void release() {
        this.isRunning = false;
        if (this.device != null) {
            cancelThread(this.device.getAddress());
        }
        if (this.controller != null) {
            this.controller.stopRuntimeData();
        }
    }

    /**
     * -1 is the not-set value that getAlarmLevel's non-TWA mode and both color methods test for.
     */
    @Override
    public float getFirstStoredValue(String sensorName) {
        Float item = this.firstValues.get(sensorName);
        return item == null ? -1.0f : item.floatValue();
    }

    @Override
    public float getSecondStoredValue(String sensorName) {
        Float item = this.secondValues.get(sensorName);
        return item == null ? -1.0f : item.floatValue();
    }

    /**
     * Alarm applying sensor item.<br />
     *
     * @param title  sensor title
     * @param unit   sensor unit value
     * @param value  value of the sensor
     * @param sensor value show text view
     */
    public void applyAlarmColor(String title, String unit, float value, TextView sensor) {
        value = MetricSourceFactory.scaleValue(unit, value);
        if (getFirstStoredValue(title) == -1.0f || getSecondStoredValue(title) == -1.0f) {
            int inactiveColor = MCSApplication.getInstance().getResources().getColor(R.color.textColor_level_inActive);
            sensor.setTextColor(inactiveColor);
            return;
        }
        // Example, low 10, high 20: 10 and 20 are highlighted, 15 stays inactive.
        if (value <= getFirstStoredValue(title) || value >= getSecondStoredValue(title)) {
            /**
             * means the sensor is in ALARM state
             */
            int highlightColor = MCSApplication.getInstance().getResources().getColor(R.color.text_color_highlight);
            sensor.setTextColor(highlightColor);
        } else {
            /**
             * means the sensor is in normal state
             */
            int inactiveColor = MCSApplication.getInstance().getResources().getColor(R.color.textColor_level_inActive);
            sensor.setTextColor(inactiveColor);
        }
    }

    /**
     * sensorIndex is a map key here, unlike the position taken by getUnitTextAt. Returns an empty
     * string for a null device or when the entry is missing or not the imported SensorInfo type,
     * since instanceof is false for null; a non-null device must be a BWSoloDevice.
     */
    @Override
    public String getUnitText(SensorDevice deviceSource, int sensorIndex) {
        com.honeywell.his.ha.dc.sensor.model.SensorInfo info;
        if (deviceSource == null) {
            return "";
        } else if ((info = ((BWSoloDevice) deviceSource).getSensorParaInfoMap().get(sensorIndex)) instanceof SensorInfo) {
            return ((SensorInfo) info).getSensorUnitName();
        }
        return "";
    }

    /**
     * Three levels against the stored limits: a missing limit or a value below low is inactive,
     * low up to but not including high gets the STEL color, and high or above is highlighted.
     * Example, low 10, high 20: 5 inactive, 10 and 19.9 STEL color, 20 highlighted. Unlike
     * applyAlarmColor, values at or below low are not highlighted.
     */
    public void applyLevelColor(String sensorName, String sensorUnit, float value, TextView sensorValue) {
        value = MetricSourceFactory.scaleValue(sensorUnit, value);
        if (getFirstStoredValue(sensorName) == -1.0f || getSecondStoredValue(sensorName) == -1.0f) {
            int inactiveColor = MCSApplication.getInstance().getResources().getColor(R.color.textColor_level_inActive);
            sensorValue.setTextColor(inactiveColor);
        } else if (value >= getFirstStoredValue(sensorName) && value < getSecondStoredValue(sensorName)) {
            int stelColor = MCSApplication.getInstance().getResources().getColor(R.color.textColor_level_stel);
            sensorValue.setTextColor(stelColor);
        } else if (value >= getSecondStoredValue(sensorName)) {
            int highlightColor = MCSApplication.getInstance().getResources().getColor(R.color.text_color_highlight);
            sensorValue.setTextColor(highlightColor);
        } else {
            int inactiveColor = MCSApplication.getInstance().getResources().getColor(R.color.textColor_level_inActive);
            sensorValue.setTextColor(inactiveColor);
        }
    }

    @Override
    public LinkedHashMap<String, Float> getValues(SensorDevice sensorSource, int sensorIndex) {
        return new LinkedHashMap<>();
    }

    /**
     * Returns the key of the first entry in iteration order whose info supports specific mode, or
     * -1 when none does; startMeasure raises 2 to it to get a sensor ID.
     */
    @Override
    public int getCount(SensorDevice sensorSource) {
        for (Map.Entry<Integer, com.honeywell.his.ha.dc.sensor.model.SensorInfo> entry : sensorSource.getSensorParaInfoMap().entrySet()) {
            if (((SensorInfo) entry.getValue()).supportSpecificMode()) {
                return entry.getKey().intValue();
            }
        }
        return -1;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    /**
     * Resets all averaging state, so recordMinuteAverage starts fresh lists and
     * computeRecentAverage returns -1 until 15 new minutes are recorded.
     */
    @Override
    public void refresh() {
        clearLineData(0);
        this.oneMinAvgValueMap.clear();
        this.twaListCount = 0;
        this.twaValueMap.clear();
    }

    /**
     * Returns a decimal count: the precision of sensor-map entry 0 whenever runtime data exists
     * and that entry is set, for every sensorIndex; else the decimal point of the format under key
     * sensorIndex; else 0. With runtime data the sensor map must be non-null and non-empty, or
     * indexing entry 0 throws.
     */
    @Override
    public int getStatus(SensorDevice sensorSource, int sensorIndex) {
        if (sensorSource != null) {
            BWSoloDevice bwSoloDevice = (BWSoloDevice) sensorSource;
            if (bwSoloDevice.getDeviceRuntimeData() != null && bwSoloDevice.getSensorMap()[0] != null) {
                return ((SensorReading) bwSoloDevice.getSensorMap()[0]).getPrecision();
            }
            if (bwSoloDevice != null && bwSoloDevice.getSensorParaInfoMap() != null && bwSoloDevice.getSensorParaInfoMap().get(sensorIndex) != null
                    && bwSoloDevice.getSensorParaInfoMap().get(sensorIndex).getFormat() != null) {
                return bwSoloDevice.getSensorParaInfoMap().get(sensorIndex).getFormat().getDecimalPoint();
            }
        }
        return 0;
    }

    /**
     * Sends one chart sample per reading, pairing the i-th reading with the i-th runtime sensor
     * name and that name's low and high limits. The sensor map's array type must be
     * SensorReading[] for the cast to succeed.
     */
    @Override
    public void update(SensorDevice dataSource) {
        int i = 0;
        SensorReading[] sensorReadings = (SensorReading[]) dataSource.getSensorMap();
        for (SensorReading aSensor : sensorReadings) {
            // -1 stands for an invalid or unreadable reading.
            float value = -1.0f;
            if (!aSensor.isInvalid()) {
                try {
                    value = aSensor.getDisplayValue();
                } catch (NumberFormatException e) {
                }
            }
            String savedUnit = aSensor.getSensorUnit().getName();
            // ppm values are multiplied by 1000 before charting and the ratio is passed along.
            // Example: 0.25 ppm gives 250, and computeAxisMax(250, ppm) gives 10000.
            int ratio = savedUnit.contains("ppm") ? 1000 : 1;
            String sensorName = getRuntimeSensorName((BWSoloDevice) dataSource, i);
            ChartManager.getInstance().addSample(sensorName, value * ((float) ratio), savedUnit, ratio, computeAxisMax(value * ((float) ratio), savedUnit), aSensor.getDecimals(), getFirstStoredValue(sensorName), getSecondStoredValue(sensorName), isOxygenSensor(sensorName));
            i++;
        }
    }

    @Override
    public void startMeasure(int mode, SensorData data, SensorDevice sensorSource) {
        BWSoloDevice bwSoloDevice = (BWSoloDevice) sensorSource;
        if (bwSoloDevice != null) {
            data.getBasicInformation().setModelName(bwSoloDevice.getModelName());
            data.getBasicInformation().setSerialNumber(bwSoloDevice.getSerialNumber());

            if (bwSoloDevice.getSensorSummaryInfo() != null) {
                data.getBasicInformation().setMeasureGas(bwSoloDevice.getSensorSummaryInfo().getName());
            }
            BWSoloRuntimeData bwSoloRuntimeData = loadDeviceController().getRuntimeData();
            if (bwSoloRuntimeData == null) {
                return;
            }

            List<SensorValue> sensorValueList = bwSoloRuntimeData.getBWSoloSensorRuntimeDatas();
            int sensorId, i;
            // Mode 2: the specific-mode sensor's key k becomes ID 2^k (key 3 gives 8), and each
            // sensor-map entry with that ID gets a row, paired with the runtime value at the same
            // index.
            if (mode == 2) {
                sensorId = (int) Math.pow(2.0d, (double) getCount(sensorSource));
                for (i = 0; i < bwSoloDevice.getSensorMap().length; i++) {
                    if (bwSoloDevice.getSensorMap()[i].getSensorID() == sensorId) {
                        addSensorInfoItem(findSpecificSensorInfo(sensorSource), sensorValueList.get(i), bwSoloDevice, i, data);
                    }
                }
            } else {
                // Other modes: each parameter key k gives ID 2^k (key 2 gives 4), compared only
                // with the first sensor-map entry, so only the first reading is described, once
                // per matching key.
                for (Map.Entry<Integer, com.honeywell.his.ha.dc.sensor.model.SensorInfo> entry : bwSoloDevice.getSensorParaInfoMap().entrySet()) {
                    sensorId = (int) Math.pow(2.0d, (double) entry.getKey().intValue());
                    if (bwSoloDevice.getSensorMap() != null && bwSoloDevice.getSensorMap()[0].getSensorID() == sensorId) {
                        addSensorInfoItem((SensorInfo) entry.getValue(), sensorValueList.get(0), bwSoloDevice, 0, data);
                    }
                }
            }
        }
    }

    @Override
    public String getLabel(SensorDevice sensorSource, int sensorIndex) {
        int currentSensorIndex = 0;
        for (Map.Entry<Integer, com.honeywell.his.ha.dc.sensor.model.SensorInfo> entry : sensorSource.getSensorParaInfoMap().entrySet()) {
            if (currentSensorIndex == sensorIndex) {
                return ((SensorInfo) entry.getValue()).getShowName();
            }
            currentSensorIndex++;
        }
        return "";
    }

    @Override
    public void saveData(SensorDevice sensorSource) {
    }

    /**
     * Reacts only to BWSoloDevice events, telling the current controller it was disconnected.
     */
    @com.squareup.otto.Subscribe
    public void onDeviceDisconnected(ReadyStateHolder event) {
        if (event.getDevice() instanceof BWSoloDevice) {
            setConnectionState(false);
            if (this.controller != null) {
                this.controller.notifyDisconnected();
            }
        }
    }

    /**
     * Reacts only when a BWSoloDevice reports not ready.
     */
    @com.squareup.otto.Subscribe
    public void onDevicePairedStatusChangeEvent(DeviceReadyEvent event) {
        if (event.getBaseDevice() instanceof BWSoloDevice && !event.isReady()) {
            setConnectionState(false);
        }
    }

    /**
     * Loads thresholds from the data array: per sensor it parses low, high, TWA and STEL, records
     * low and high at once, stores all four under keys 1, 2, 6 and 5 of the device's parameter map
     * and a new SensorInfo under the same index, then calls clear to restart polling. Each object
     * needs every key read below plus an otherInfo object, or getString and getJSONObject throw
     * JSONException.
     */
    @Override
    public void fromJson(JSONObject thresholdJson) throws JSONException {
        DeviceManager deviceManager = DeviceManager.getInstance(MCSApplication.getInstance());
        BaseDevice currentDevice = deviceManager.getCurrentDevice();
        // The current device's controller must exist and its device must be a BWSoloDevice; the
        // parsed values go into that device's maps.
        BWSoloDevice bwSoloDevice = (BWSoloDevice) deviceManager.getController(currentDevice).getDevice();
        JSONArray jsonArray = thresholdJson.getJSONArray("data");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject sensorJson = jsonArray.getJSONObject(i);
                String sensorName = sensorJson.getString("sensorName");
                String sensorUnit = sensorJson.getString("sensorUnit");
                String sensorIndex = sensorJson.getString("sensorIndex");

                String sensorLow = sensorJson.getString("sensorLow");
                String sensorHigh = sensorJson.getString("sensorHigh");

                String sensorTwa = sensorJson.getString("sensorTwa");
                String sensorStel = sensorJson.getString("sensorStel");

                // Digits in gas names become subscript digits
                sensorName = sensorName.replace("2", "\u2082").replace("3", "\u2083").replace("4", "\u2084");

                // A non-numeric index throws NumberFormatException.
                Integer index = Integer.parseInt(sensorIndex);
                float lowLimit = parseSensorValue(sensorLow);
                float highLimit = parseSensorValue(sensorHigh);

                float twaLimit = parseSensorValue(sensorTwa);
                float stelLimit = parseSensorValue(sensorStel);
                Map<Integer, Float> parameterMap = new HashMap<>();
                parameterMap.put(1, lowLimit);
                parameterMap.put(2, highLimit);
                parameterMap.put(6, twaLimit);
                parameterMap.put(5, stelLimit);
                // Low and high enter firstValues and secondValues directly; the STEL and TWA maps
                // fill only when buildAlarmLimitMap later reads this parameter map, for example
                // through loadSensorLines.
                putLowLimit(sensorName, lowLimit);
                putHighLimit(sensorName, highLimit);
                // Replaces any earlier entry for the same index, as does the info-map put below.
                bwSoloDevice.getParaValueMap().put(index, parameterMap);

                JSONObject calibrationObj = sensorJson.getJSONObject("otherInfo");
                SensorInfo sensorInfo = new SensorInfo();
                sensorInfo.setName(sensorName);
                sensorInfo.setCalDateStr(calibrationObj.getString("lastCalDate"));
                sensorInfo.setBumpDateStr(calibrationObj.getString("lastBumpDate"));
                sensorInfo.setSensorUnitName(sensorUnit);
                sensorInfo.setIndex(index);
                bwSoloDevice.getSensorParaInfoMap().put(index, sensorInfo);
            }
        }

        // Restarts the polling thread for the current device once the limits are in place.
        clear();
    }

    private SensorInfo findSpecificSensorInfo(SensorDevice sensorSource) {
        return null;
    }
}
