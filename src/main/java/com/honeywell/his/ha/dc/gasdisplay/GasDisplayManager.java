/*
 * Polls the current device's sensors on a background thread and turns their readings into chart
 * samples, threshold levels, text colours and averaged values for display. clear() starts a
 * CancellableThread running Runner, which calls pollDevice on the device's controller about once a
 * second until release() clears the running flag. update() labels each reading by its position in
 * the sensor parameter map and passes it to ChartManager with its thresholds. sampleLineAverage
 * and getSmoothedValue share lineHistory and lastNum: the first appends 60-point averages to a
 * per-line history and the second averages its last 15 entries, so the first must run before the
 * second for the same line. Limits come from the inherited firstValues and secondValues maps,
 * keyed by label, and -1 means that no limit is set.
 */
package com.honeywell.his.ha.dc.gasdisplay;

import android.os.Handler;
import android.widget.TextView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.measurement.view.chart.ChartManager;
import com.honeywell.his.ha.dc.app.measurement.view.chart.LineChartView;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.SensorDevice;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceReadyEvent;
import com.honeywell.his.ha.dc.c.d.n.model.SensorBasicInformationItem;
import com.honeywell.his.ha.dc.c.d.n.model.SensorData;
import com.honeywell.his.ha.dc.multirae.sensor.DeviceInfo;
import com.honeywell.his.ha.dc.multirae.sensor.MultiRaeDataManager;
import com.honeywell.his.ha.dc.multirae.sensor.RelativeFactorSensor;
import com.honeywell.his.ha.dc.multirae.sensor.SensorReading;
import com.honeywell.his.ha.dc.c.device.model.Unit2;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.c.l.metric.AbstractMetricSource;
import com.honeywell.his.ha.dc.c.l.metric.MetricSourceFactory;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;
import com.squareup.otto.Subscribe;

public class GasDisplayManager extends AbstractMetricSource {

    private static GasDisplayManager instance;

    private static Object instanceLock = new Object();

    /**
     * Created when the class loads, so it binds to the Looper of the thread that first loads this
     * class.
     */
    private static Handler handler = new Handler();

    // Number of times the retry task has run.
    private int retryCount;

    /**
     * Controller of the current device, found by model name; release() and the disconnect handler
     * use whatever the last lookup stored here.
     */
    private MultiRaeDataManager deviceHandler;

    /**
     * Reassigned by clear() and by every Runner pass, so it follows whichever device the
     * DeviceManager reports as current.
     */
    private BaseDevice device;

    /**
     * Counts runs, not retries: with retryCount at 0, 1 and 2 the task disconnects and reposts
     * itself 5000 ms later; on the fourth run retryCount is 3, so it only increments and the chain
     * stops after three disconnects.
     */
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            if (retryCount < 3) {
                deviceHandler = (MultiRaeDataManager) DeviceManager.getInstance(MCSApplication.getInstance())
                        .getControllers().get(device.getModelName());
                deviceHandler.disconnectDevice();
                handler.postDelayed(GasDisplayManager.this.retryTask, 5000);
            }
            retryCount++;
        }
    };

    /**
     * Per-line lists of 60-point averages, keyed by the chart's line type, where -1 marks a window
     * with no valid reading.
     */
    private Map<String, List<Float>> lineHistory = new HashMap<String, List<Float>>();

    private boolean mEnabled = false;

    /**
     * The Runner loop checks this on each pass. clear() sets it and release() resets it.
     */
    private boolean running = false;

    /**
     * A single value shared by all lines: it records the history size before sampleLineAverage's
     * last append, and getSmoothedValue recomputes only when the size differs.
     */
    private int lastNum = 0;
    /**
     * Last smoothed value for each line type, returned again while no new history entry has
     * arrived.
     */
    private Map<String, Float> averageValues = new HashMap<String, Float>();

    private GasDisplayManager() {
    }

    /**
     * Fills one basic-information item from the sensor's calibration and bump-test data. If info
     * is null, only the unit is set, and that unit is always taken from the reading at index i of
     * the device's sensor map.
     */
    private void addSensorInfo(RelativeFactorSensor info, DeviceInfo deviceInfo, int i, SensorData data) {
        SensorBasicInformationItem item = new SensorBasicInformationItem();

        if (info != null) {
            item.setCFValue(info.getCFValue());
            item.setBumpTestDate(info.getBumpDateStr());
            item.setCalibrationDate(info.getCalDateStr());
            item.setCalibrationDateSuccess(info.isCalResult());
            item.setBumpTestDateSuccess(info.isBumpResult());
            item.setSensorName(info.getName());
            item.setMeasureGas(info.getMeaGasName());
        }

        item.setUnit(((SensorReading) deviceInfo.getSensorMap()[i]).getSensorUnit().getName());
        data.getBasicInformation().addBasicInformationItemToList(item);
    }

    public static GasDisplayManager getInstance() {

        synchronized (instanceLock) {
            if (instance == null) {
                synchronized (instanceLock) {
                    if (instance == null) {
                        instance = new GasDisplayManager();
                        AppManager.getInstance(MCSApplication.getInstance()).registerQuietly(instance);
                    }
                }
            }
            return instance;
        }
    }

    @Override
    public void fromJson(JSONObject object) {

    }

    /**
     * Casts every SensorInfo to RelativeFactorSensor and returns the first, in map order, that
     * supports specific mode, or null if none does.
     */
    private RelativeFactorSensor findSpecificModeSensor(SensorDevice value) {

        for (Entry<Integer, SensorInfo> entry : value.getSensorParaInfoMap().entrySet()) {
            RelativeFactorSensor info = (RelativeFactorSensor) entry.getValue();
            if (info.supportSpecificMode()) {
                return info;
            }
        }

        return null;
    }

    /**
     * Expects to run on a CancellableThread. If the cast fails, the ClassCastException is caught,
     * the thread interrupts itself, and the next pass returns at the interrupt check.
     */
    private class Runner implements Runnable {

        @Override
        public void run() {

            while (true && running) {
                try {
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }

                    if (((CancellableThread) Thread.currentThread()).isCancelled()) {
                        return;
                    }

                    // The device is looked up again on each pass, so the loop moves to a new
                    // current device without a restart. It polls only while that device is a
                    // DeviceInfo and its address is connected.
                    device = DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentDevice();

                    if (device != null && device instanceof DeviceInfo && DeviceManager.getInstance(MCSApplication.getInstance())
                            .isAddressConnected(device.getAddress())) {
                        deviceHandler = (MultiRaeDataManager) DeviceManager.getInstance(MCSApplication.getInstance())
                                .getControllers().get(device.getModelName());
                        if (deviceHandler != null) {
                            deviceHandler.pollDevice(isSpecificMode());
                        }
                    }
                    try {
                        // Sets the poll interval to about one second. An interrupt during sleep is
                        // swallowed here, so the loop ends only through the running flag, a later
                        // interrupt or cancellation.
                        Thread.sleep(1000);
                    } catch (Exception e1) {

                    }
                } catch (Exception e) {
                    // Any other failure interrupts the thread, which makes the check at the top of
                    // the next pass return.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Sums the entries that are not -1 and divides by a fixed 480, not by the entry count. For
     * example, entries 2.0, -1 and 4.0 give 6.0 / 480 = 0.0125, which is 0.01 at 2 decimals. An
     * empty or null list, or one with only -1, gives -1.
     */
    private float roundedAverage(List<Float> list, int sensorDecimal) {
        float res;

        if (list == null || list.size() == 0) {
            return -1;
        } else {
            float sum = 0;
            boolean allNeg1 = true;

            for (float a : list) {
                // ignore -1 entries

                if (a != -1) {
                    allNeg1 = false;
                    sum += a;
                }
            }

            if (allNeg1) {
                return -1;
            }

            res = sum / 480;

            // Rounds by formatting with sensorDecimal digits and parsing back. Locale.ENGLISH
            // keeps '.' as the decimal separator so Float.valueOf can parse the text. A
            // sensorDecimal of 2 gives the pattern "%.02f".
            return Float.valueOf(String.format(Locale.ENGLISH, "%.0" + sensorDecimal + "f", res));

        }
    }

    /**
     * Drops every stored limit, so later lookups return -1 and the hasLimitsFor/hasSixthValues
     * checks see no entry for any label.
     */
    public void clearAllValues() {
        firstValues.clear();
        secondValues.clear();
        fifthValues.clear();
        sixthValues.clear();
    }

    /**
     * Walks the sensor parameter map in iteration order and rebuilds the labeled values for each
     * sensor ID under the label found at the same position.
     */
    public void refreshSensors(DeviceInfo value) {
        int i = 0;
        Iterator<Entry<Integer, SensorInfo>> iterator = value.getSensorParaInfoMap().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, SensorInfo> entry = iterator.next();

            int sensorID = entry.getKey();

            final String label = getInstance().getLabel(value, i);
            buildLabeledValues(label, value, sensorID);

            i++;
        }

    }

    /**
     * Adds a history entry only when the chart's point count is a positive multiple of 60, such as
     * 60 or 120, and otherwise only recomputes the average. It returns -1 if the line has no
     * sixth-value entry.
     */
    public float sampleLineAverage(String label, int precision, LineChartView lineChartView) {

        if (lineChartView != null && hasSixthValues(lineChartView.getLineType())) {

            List<Float> list = lineHistory.get(lineChartView.getLineType());
            if (list == null) {
                list = new ArrayList<Float>();
                lineHistory.put(lineChartView.getLineType(), list);
            }

            // Stored before any append, so getSmoothedValue can tell from a size change that a new
            // entry arrived.
            lastNum = list.size();
            int len = lineChartView.getLineOriginalPoints().size();

            // Labels containing "ppm" are divided by 1000 again. For example, 50 valid points
            // summing 5000 give 5000 / (1000 × 50) = 0.1.
            int decimal = (label.contains("ppm") ? 1000 : 1);
            if ((len % 60) == 0 && len >= 60) {
                float sum = 0;
                float average = 0;
                int num = 0;
                for (int i = len - 1; i >= len - 60; i--) {

                    float a = lineChartView.getLineOriginalPoints().get(i).getY();
                    // Negative points, such as -1 for invalid readings, are excluded from both the
                    // sum and the count.
                    if (a < 0) {
                        continue;
                    }
                    num++;
                    sum += a;
                    // This is recomputed on each valid point, so after the loop it holds the
                    // average over all valid points in the window.
                    average = sum / (decimal * num);
                }

                // if no valid reading was found, put -1 into the list
                if (num == 0) {
                    list.add(-1f);
                } else {
                    list.add(average);
                }
            }
            return roundedAverage(list, precision);
        }
        return -1;
    }

    /**
     * Returns the display unit of the sensor at the given map position, or "" if position is past
     * the end.
     */
    public String getFormatNameAt(DeviceInfo value, int position) {

        int index = 0;
        Iterator<Entry<Integer, SensorInfo>> iterator = value.getSensorParaInfoMap().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, SensorInfo> entry = iterator.next();

            int sensorID = entry.getKey();

            if (index == position) {
                return getInstance().getUnitText(value, sensorID);
            }

            index++;
        }

        return "";
    }

    /**
     * Rounds up to the next step above the value, even when the value is already a multiple of the
     * step. The cast binds before the division, so the division is integer. For example, 47 gives
     * 50, 50 gives 60 and 250 gives 300. A ppm value of 250 skips the hundreds step and gives
     * 10000.
     */
    public int roundUpRange(float yValue, String format) {
        int round;
        if (yValue < 100) {
            round = (int) yValue / 10 * 10 + 10;
        } else if (yValue < 10000 && !format.contains("ppm")) {
            round = (int) yValue / 100 * 100 + 100;
        } else if (yValue < 100000) {
            round = (int) yValue / 10000 * 10000 + 10000;
        } else if (yValue < 1000000) {
            round = (int) yValue / 100000 * 100000 + 100000;
        } else {
            round = (int) yValue / 1000000 * 1000000 + 1000000;
        }
        return round;
    }

    public RelativeFactorSensor getSensorParaAt(int position, DeviceInfo value) {
        int index = 0;
        Iterator<Entry<Integer, SensorInfo>> iterator = value.getSensorParaInfoMap().entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<Integer, SensorInfo> entry = iterator.next();
            if (index == position) {
                return (RelativeFactorSensor) entry.getValue();
            }
            index++;
        }
        return null;
    }

    /**
     * Offline devices show level 1 or 2 in the caution colour. Online devices show level 1 in the
     * warning colour and level 2 in caution. All other levels use the description colour.
     */
    public int getStateColor(int dangerState, boolean offlined) {
        int color = R.color.measurement_description;

        if (offlined) {
            if (dangerState == 2 || dangerState == 1) {
                color = R.color.caution;
            } else {
                color = R.color.measurement_description;
            }
        } else {
            if (dangerState == 1) {
                color = R.color.unconnected_warning;
            } else if (dangerState == 2) {
                color = R.color.caution;
            } else {
                color = R.color.measurement_description;
            }
        }
        color = MCSApplication.getInstance().getResources().getColor(color);

        return color;
    }

    /**
     * Returns 0, 1 or 2 and always returns 0 when the second limit is -1. For oxygen, a value at
     * or below the first limit, or at or above the second, is level 2. For other gases, values
     * from the first limit up to but not including the second are level 1, and values at or above
     * the second are level 2.
     */
    public int getThresholdLevel(float realValue, String format, String label, boolean oxygen) {
        float yValue = MetricSourceFactory.scaleValue(format, realValue);

        if (oxygen) {
            if (getSecondStoredValue(label) != -1 && yValue <= getFirstStoredValue(label)) {
                return 2;
            } else if (getSecondStoredValue(label) != -1 && yValue >= getSecondStoredValue(label)) {
                return 2;
            }
        } else {
            if (getSecondStoredValue(label) != -1 && yValue >= getFirstStoredValue(label) && yValue < getSecondStoredValue(
                    label)) {
                return 1;
            } else if (getSecondStoredValue(label) != -1 && yValue >= getSecondStoredValue(label)) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Averages the last 15 history entries that are not -1, rounds to sensorDecimal places and
     * caches the result per line. It returns -1 for fewer than 15 entries, for no valid entry, or
     * when the line has no fifth-value entry.
     */
    public float getSmoothedValue(int sensorDecimal, LineChartView drawer) {

        float smoothValue = -1;
        if (drawer != null && hasLimitsFor(drawer.getLineType())) {

            List<Float> list = lineHistory.get(drawer.getLineType());
            if (list == null) {
                return -1;
            }

            // Equal sizes mean no new entry since sampleLineAverage last ran, so the cached value
            // is reused instead of recomputing.
            if (lastNum != list.size()) {

                // add smoothing
                if (list.size() >= 15) {
                    int i = list.size() - 1;
                    float sum = 0;
                    int num = 0;
                    // Visits exactly the newest 15 indices. For example, with 20 entries it reads
                    // indices 19 down to 5.
                    while (i >= list.size() - 15) {

                        if (list.get(i) != -1) {
                            num++;
                            sum += list.get(i);
                        }
                        i--;
                    }

                    if (num == 0) {
                        // Caches -1 so later calls without a new entry also return -1.
                        averageValues.put(drawer.getLineType(), -1f);
                        return -1;
                    }
                    smoothValue = sum / num;

                    smoothValue = Float.valueOf(String.format(Locale.ENGLISH, "%.0" + sensorDecimal + "f", smoothValue));
                    averageValues.put(drawer.getLineType(), smoothValue);
                } else {
                    smoothValue = -1;
                }
            } else {
                Float storedValue = averageValues.get(drawer.getLineType());
                if (storedValue != null) {
                    smoothValue = storedValue;
                }
            }
        }
        return smoothValue;
    }

    public boolean hasLimitsFor(String label) {
        return fifthValues != null && fifthValues.get(label) != null;
    }

    public boolean hasSixthValues(String label) {
        return sixthValues != null && sixthValues.get(label) != null;
    }

    public boolean isSpecificMode() {
        return mEnabled;
    }

    /**
     * Uses the same positional walk as getLabel, so position must follow the parameter map's
     * iteration order. Positions past the end give false.
     */
    public boolean isOxygenAt(DeviceInfo deviceInfo, int position) {
        int index = 0;
        Iterator<Entry<Integer, SensorInfo>> iterator = deviceInfo.getSensorParaInfoMap().entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<Integer, SensorInfo> entry = iterator.next();
            if (index == position) {
                return ((RelativeFactorSensor) entry.getValue()).isOXY();
            }
            index++;
        }
        return false;
    }

    /**
     * Matches "OXY" or "O2" anywhere in the label, or the exact subscript form "O₂". Null or empty
     * labels are not oxygen.
     */
    public boolean isOxygenName(String label) {
        if (StringUtil.isEmpty(label)) {
            return false;
        }
        return label.contains("OXY") || label.contains("O2") || label.equals("O₂");
    }

    public void clearHistory(int dataCount) {
        lineHistory.clear();
    }

    /**
     * Uses the band rule from the oxygen case: a value at or below the first limit, or at or above
     * the second, is shown in the caution colour. If either limit is -1, the default colour is
     * used.
     */
    public void colorTextByLimits(String label, String format, float value, TextView view) {

        float realValue = MetricSourceFactory.scaleValue(format, value);

        if (getFirstStoredValue(label) == -1 || getSecondStoredValue(label) == -1) {
            view.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.measurement_description));
        } else {

            if (realValue <= getFirstStoredValue(label) || realValue >= getSecondStoredValue(label)) {
                view.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.caution));
            } else {
                view.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.measurement_description));
            }

        }

    }

    /**
     * Expects a level from getThresholdLevel, with 1 and 2 as alert levels. Any other value gets
     * the default colour.
     */
    public void colorTextByLevel(TextView view, int alertLevel) {
        if (alertLevel == 1) {
            view.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.unconnected_warning));
        } else if (alertLevel == 2) {
            view.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.caution));
        } else {
            view.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.measurement_description));
        }
    }

    /**
     * Same rule as the non-oxygen case of getThresholdLevel: the warning colour from the first
     * limit up to the second, and caution at or above the second.
     */
    public void colorTextByRange(String label, String format, float value, TextView view) {

        float realValue = MetricSourceFactory.scaleValue(format, value);

        if (getFirstStoredValue(label) == -1 || getSecondStoredValue(label) == -1) {
            view.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.measurement_description));
        } else {
            if (realValue >= getFirstStoredValue(label) && realValue < getSecondStoredValue(label)) {
                view.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.unconnected_warning));
            } else if (realValue >= getSecondStoredValue(label)) {
                view.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.caution));
            } else {
                view.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.measurement_description));
            }
        }

    }

    /**
     * Starts monitoring rather than clearing data. It sets running before the null check, so a
     * later clear() with a device still finds the flag set. Cancelling first keeps one registered
     * thread per device address.
     */
    @Override
    public void clear() {
        device = DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentDevice();
        running = true;
        if (device == null) {

            return;
        }

        cancelThread(device.getAddress());
        CancellableThread monitorThread = new CancellableThread(new Runner());
        monitorThread.start();
        registerThread(device.getAddress(), monitorThread);
    }

    /**
     * Clearing the flag ends the Runner loop on its next pass, after at most one sleep.
     * Cancellation and stopSensorSync act on the last device and controller stored in the fields.
     */
    @Override
    public void release() {
        running = false;
        if (device != null) {
            cancelThread(device.getAddress());
        }
        if (deviceHandler != null) {
            deviceHandler.stopSensorSync();
        }
    }

    /**
     * Maps the sensor format's display unit code to a unit name. It returns "" for a null device,
     * an unknown sensor ID or a missing format.
     */
    @Override
    public String getUnitText(SensorDevice value, int sensorID) {
        if (value != null && ((DeviceInfo) value).getSensorParaInfoMap().get(sensorID) != null && ((DeviceInfo) value)
                .getSensorParaInfoMap().get(sensorID).getFormat() != null) {
            return Unit2.fromValue(((DeviceInfo) value).getSensorParaInfoMap().get(
                    sensorID).getFormat().getDispUnitCode()).getName();
        }
        return "";
    }

    /**
     * Reads slots 1, 2, 5 and 6 of the sensor's parameter values and stores each under a resource
     * string. Slot 5 is stored under alert2 and slot 6 under alert1. The LinkedHashMap keeps that
     * insertion order for display. Absent slots are left out, and an empty parameter map gives an
     * empty result.
     */
    @Override
    public LinkedHashMap<String, Float> getValues(SensorDevice value, int i) {
        LinkedHashMap<String, Float> values = new LinkedHashMap<String, Float>();

        if (value != null && value.getParaValueMap().size() > 0) {
            Float liveValue = value.getParaValueMap().get(i).get(1);
            if (liveValue != null) {
                values.put(MCSApplication.getInstance().getApplicationContext().getResources()
                        .getString(R.string.live_result), liveValue);
            }

            Float realBelow10 = value.getParaValueMap().get(i).get(2);
            if (realBelow10 != null) {
                values.put(MCSApplication.getInstance().getApplicationContext().getResources()
                        .getString(R.string.actual_MEL), realBelow10);
            }

            Float firstAlert1Value = value.getParaValueMap().get(i).get(5);
            if (firstAlert1Value != null) {
                values.put(MCSApplication.getInstance().getApplicationContext().getResources()
                        .getString(R.string.alert2), firstAlert1Value);
            }

            Float firstAlert2Value = value.getParaValueMap().get(i).get(6);
            if (firstAlert2Value != null) {
                values.put(MCSApplication.getInstance().getApplicationContext().getResources()
                        .getString(R.string.alert1), firstAlert2Value);
            }

        }

        return values;
    }

    /**
     * Returns the map key of the first sensor that supports specific mode, or -1 if none does.
     * startMeasure uses it as a bit position.
     */
    @Override
    public int getCount(SensorDevice value) {

        for (Entry<Integer, SensorInfo> entry : value.getSensorParaInfoMap().entrySet()) {
            RelativeFactorSensor info = (RelativeFactorSensor) entry.getValue();
            if (info.supportSpecificMode()) {
                return entry.getKey();
            }
        }

        return -1;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;

    }

    /**
     * Returns -1 when no limit is stored, so a stored limit of exactly -1 cannot be told apart
     * from a missing one.
     */
    @Override
    public float getFirstStoredValue(String label) {
        if (firstValues.get(label) == null) {
            return -1;
        } else {

            return firstValues.get(label);
        }
    }

    /**
     * Resets all averaging state, so every line needs 15 new 60-point windows before
     * getSmoothedValue again returns a value.
     */
    @Override
    public void refresh() {
        clearHistory(0);

        lineHistory.clear();

        lastNum = 0;
        averageValues.clear();
    }

    /**
     * When runtime data exists and the first sensor reading is present, it returns that reading's
     * precision whatever sensorID is. Otherwise it returns the format's decimal point for
     * sensorID, or 0.
     */
    @Override
    public int getStatus(SensorDevice value, int sensorID) {
        if(value == null){
            return 0;
        }
        if (((DeviceInfo) value).getDeviceRuntimeData() != null && ((DeviceInfo) value)
                .getSensorMap()[0] != null) {
            return ((SensorReading) ((DeviceInfo) value)
                    .getSensorMap()[0]).getPrecision();
        } else if (value != null && ((DeviceInfo) value).getSensorParaInfoMap() != null && ((DeviceInfo) value)
                .getSensorParaInfoMap()
                .get(sensorID) != null && ((DeviceInfo) value).getSensorParaInfoMap()
                .get(sensorID).getFormat() != null) {
            return ((DeviceInfo) value).getSensorParaInfoMap()
                    .get(sensorID).getFormat().getDecimalPoint();
        }
        return 0;
    }

    /**
     * Assumes the sensor map's order matches the parameter map's iteration order, because the
     * label and oxygen flag are looked up by the same index i.
     */
    @Override
    public void update(SensorDevice value) {
        SensorReading[] sensorArray = (SensorReading[]) value.getSensorMap();
        int i = 0;
        for (SensorReading info : sensorArray) {
            boolean invalid = info.isInvalid();
            float yValue = -1;
            if (!invalid) {
                try {
                    // An invalid reading, or one whose rounded value cannot be parsed, is charted
                    // as -1.
                    yValue = info.getRoundedValue();
                } catch (NumberFormatException nfe) {

                }
            }

            String format = info.getSensorUnit().getName();
            // ppm values are multiplied by 1000 before charting and the ratio is passed along. For
            // example, a reading of 0.5 becomes 500 and gets a range of 10000.
            int ratio = format.contains("ppm") ? 1000 : 1;
            String label = getLabel(value, i);
            ChartManager.getInstance().addSample(label, ratio * yValue, format, ratio,
                    roundUpRange(ratio * yValue, format), info.getPrecision(), getFirstStoredValue(label),
                    getSecondStoredValue(label), isOxygenAt((DeviceInfo) value, i));
            i++;
        }

    }

    @Override
    public void saveData(SensorDevice value) {

    }

    @Override
    public float getSecondStoredValue(String label) {
        if (secondValues.get(label) == null) {
            return -1;
        } else {

            return secondValues.get(label);
        }
    }

    /**
     * Fills basic information for a measurement. Type 2 records only the specific-mode sensor, and
     * other types record every sensor in the parameter map.
     */
    @Override
    public void startMeasure(int measureType, SensorData data, SensorDevice value) {
        if (value != null) {
            data.getBasicInformation().setModelName(((DeviceInfo) value).getModelName());
            data.getBasicInformation().setSerialNumber(((DeviceInfo) value).getSerialNumber());
            if (((DeviceInfo) value).getSensorSummaryInfo() != null) {
                data.getBasicInformation().setMeasureGas(((DeviceInfo) value).getSensorSummaryInfo().getName());
            }

            if (measureType == 2) {
                // Sensor IDs in the sensor map are bit values, so key k matches ID 2^k. For
                // example, key 3 gives ID 8. When getCount returns -1, Math.pow gives 0.5, which
                // casts to 0.
                int id = ((int) Math.pow(2, getCount(value)));
                for (int i = 0; i < ((DeviceInfo) value).getSensorMap().length; i++) {

                    if (((DeviceInfo) value).getSensorMap()[i].getSensorID() == id) {
                        addSensorInfo(findSpecificModeSensor(value), (DeviceInfo) value, i, data);
                    }

                }
            } else {

                Iterator<Entry<Integer, SensorInfo>> iterator = ((DeviceInfo) value).getSensorParaInfoMap()
                        .entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<Integer, SensorInfo> entry = iterator.next();

                    int id = ((int) Math.pow(2, entry.getKey()));
                    if (((DeviceInfo) value).getSensorMap() != null) {
                        for (int i = 0; i < ((DeviceInfo) value).getSensorMap().length; i++) {

                            if (((DeviceInfo) value).getSensorMap()[i].getSensorID() == id) {
                                addSensorInfo((RelativeFactorSensor) entry.getValue(), (DeviceInfo) value, i, data);
                            }

                        }
                    }
                }

            }
        }
    }

    /**
     * Returns the show name of the sensor at the given iteration position, or "" past the end. The
     * chart labels and the limit maps all use this name as their key.
     */
    @Override
    public String getLabel(SensorDevice value, int position) {
        int i = 0;
        Set<Entry<Integer, SensorInfo>> set = value.getSensorParaInfoMap().entrySet();
        Iterator<Entry<Integer, SensorInfo>> iterator = set.iterator();
        while (iterator.hasNext()) {

            Entry<Integer, SensorInfo> entry = iterator.next();

            if (i == position) {
                return ((RelativeFactorSensor) entry.getValue()).getShowName();
            }
            i++;
        }
        return "";
    }

    /**
     * An Otto bus event. Only DeviceInfo devices are handled, and the stored controller, if any,
     * resets its reconnect state.
     */
    @Subscribe
    public void onDeviceDisconnected(ReadyStateHolder readyStateHolder) {
        if (readyStateHolder.getDevice() instanceof DeviceInfo) {
            setDeviceOnline(false);
            if (deviceHandler != null) {
                deviceHandler.resetOnReconnect();
            }
        }
    }

    /**
     * Only an event that is not ready marks the device offline. A ready event is ignored here.
     */
    @Subscribe
    public void onDevicePairedStatusChangeEvent(DeviceReadyEvent event) {
        if (event.getBaseDevice() instanceof DeviceInfo) {
            if (!event.isReady()) {
                setDeviceOnline(false);
            }
        }
    }

    /**
     * State 2 gives the empty-battery icon whether or not the device is online. State 1 picks the
     * low icon by online state. Any other state returns -1, which callers must treat as no icon.
     */
    public int getIconResId(int batteryState, boolean deviceOnline) {
        switch (batteryState) {
            case 2:
                return R.drawable.battery_out;
            case 1:
                return deviceOnline ? R.drawable.battery_low : R.drawable.battery_low_d;
        }
        return -1;
    }

    public void setDeviceOnline(boolean online) {
    }
}
