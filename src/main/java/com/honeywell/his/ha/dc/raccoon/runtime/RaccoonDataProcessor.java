/*
 * Collects sensor readings and per-sensor thresholds for the current RaccoonDevice, feeds the
 * readings to line charts, and derives windowed averages and alarm levels from them. Thresholds
 * arrive through fromJson, which fills the device's parameter maps and the first and second value
 * maps; collectParaValues then copies each sensor's parameters into the first, second, fifth and
 * sixth maps that the alarm and average methods read. update pushes every reading into the chart,
 * computeAverage appends one 60-point average per line whenever the point count reaches a multiple
 * of 60, and getRangeAverage averages the latest 15 of those entries. clear starts a background
 * loop that keeps the session and its lock state current until release stops it, and getInstance
 * hands out one shared instance.
 */
package com.honeywell.his.ha.dc.raccoon.runtime;

import android.os.Handler;
import android.widget.TextView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.measurement.view.chart.ChartManager;
import com.honeywell.his.ha.dc.app.measurement.view.chart.LineChartView;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.ble.command.SensorDevice;
import com.honeywell.his.ha.dc.c.d.n.model.SensorBasicInformationItem;
import com.honeywell.his.ha.dc.c.d.n.model.SensorData;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceReadyEvent;
import com.honeywell.his.ha.dc.device.raccoon.DeviceSession;
import com.honeywell.his.ha.dc.device.raccoon.RaccoonDevice;
import com.honeywell.his.ha.dc.c.d.sensor.SensorInfo;
import com.honeywell.his.ha.dc.c.d.sensor.SensorReading;
import com.honeywell.his.ha.dc.bwultra.runtime.SensorRuntimeData;
import com.honeywell.his.ha.dc.c.d.sensor.SensorType;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.c.l.metric.AbstractMetricSource;
import com.honeywell.his.ha.dc.c.l.metric.MetricSourceFactory;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaccoonDataProcessor extends AbstractMetricSource {

    /**
     * The single shared instance, created lazily under lock by getInstance.
     */
    private static RaccoonDataProcessor instance;
    private static Object lock = new Object();

    /**
     * Device this processor works on; clear and its polling thread overwrite it with the manager's
     * current device, and refreshSession looks up its controller by this device's model name.
     */
    private BaseDevice deviceInfo;

    /**
     * Controller found by refreshSession; later calls that use it see whatever the most recent
     * lookup returned, which may be null.
     */
    private DeviceSession session;

    /**
     * Value pushed to the session as its lock state by the polling thread that clear starts.
     */
    private boolean enabled = false;

    /**
     * Created when the class loads; the no-argument Android Handler binds to that thread's Looper.
     */
    private static Handler handler = new Handler();

    private Runnable refreshTask;

    /**
     * Keeps the polling loop from clear alive; release sets it to false to end the loop.
     */
    private boolean running = false;

    /**
     * Maps a chart line type to its list of 60-point averages, where -1 marks a window with no
     * valid points.
     */
    private Map<String,List<Float>> lineValuesMap = new HashMap<>();

    /**
     * List size recorded by the latest computeAverage call before it appends; it is one value
     * shared by all line types, and getRangeAverage compares against it.
     */
    private int lastPointCount = 0;

    /**
     * Last range average per line type, returned again while no new entry has been appended.
     */
    private Map<String,Float> lastAverageMap = new HashMap<>();

    /**
     * Counts runs of refreshTask; once it reaches 3 the task stops reposting itself.
     */
    private int refreshCount = 0;

    /**
     * Builds one basic-information item for sensor i and adds it to sensorData; when sensorInfo is
     * null, only the unit and the runtime name are filled.
     */
    private void fillSensorInfo(SensorInfo sensorInfo, SensorRuntimeData runtimeData,
                                RaccoonDevice deviceInfo, int i, SensorData sensorData){

        SensorBasicInformationItem basicInfo = new SensorBasicInformationItem();
        if (sensorInfo != null) {
            basicInfo.setCFValue(sensorInfo.getCFValue());
            basicInfo.setBumpTestDate(sensorInfo.getBumpDateStr());
            basicInfo.setCalibrationDate(sensorInfo.getCalDateStr());
            // A date string of exactly "N/A" marks that date as failed; any other text counts as
            // success, so getBumpDateStr and getCalDateStr must not return null here.
            if (sensorInfo.getBumpDateStr().equals("N/A")){
                basicInfo.setBumpTestDateSuccess(false);
            } else{
                basicInfo.setBumpTestDateSuccess(true);
            }
            if (sensorInfo.getCalDateStr().equals("N/A")){
                basicInfo.setCalibrationDateSuccess(false);
            } else{
                basicInfo.setCalibrationDateSuccess(true);
            }
            basicInfo.setSensorName(sensorInfo.getName());
            basicInfo.setMeasureGas(sensorInfo.getMeaGasName());
        }
        // The unit comes from position i of the device's sensor map, so i must index the same
        // sensor in both the map and runtimeData.
        basicInfo.setUnit(((SensorReading) deviceInfo.getSensorMap()[i]).getSensorUnit().getName());
        // Set after the block above, so the runtime name replaces any name taken from sensorInfo.
        basicInfo.setSensorName(runtimeData.getName());
        sensorData.getBasicInformation().addBasicInformationItemToList(basicInfo);

    }

    private RaccoonDataProcessor() {
        // retries the controller lookup every five seconds, at most three times
        refreshTask = new Runnable() {

            @Override
            public void run() {
                // Refreshes and disconnects on runs 0, 1 and 2 only; refreshCount still grows on
                // later runs.
                if (refreshCount < 3) {
                    refreshSession();
                    // Uses the session that refreshSession just stored, so a missing controller
                    // makes this call throw.
                    session.disconnectLink();
                    handler.postDelayed(refreshTask,5 * 1000);
                }
                refreshCount++;
            }
        };
    }

    private DeviceSession refreshSession(){
        MCSApplication mcsapp = MCSApplication.getInstance();
        DeviceManager deviceManager = DeviceManager.getInstance(mcsapp);
        session = (DeviceSession) deviceManager.getControllers().get(deviceInfo.getModelName());
        return session;
    }

    /**
     * Returns Float.MIN_VALUE for empty text, "N/A" or unparseable text, a sentinel that
     * hasLowAverage and hasTwaValue treat as no value; "12.5" gives 12.5.
     */
    private float parseFloatSafe(String s) {
        if (StringUtil.isEmpty(s) || s.equals("N/A")) {
            return Float.MIN_VALUE;
        }
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return Float.MIN_VALUE;
        }
    }

    public static RaccoonDataProcessor getInstance() {
        synchronized (lock) {
            // Creation and registration happen once, inside the lock, so the @Subscribe handlers below
            // belong to the single instance.
            if (instance == null) {
                synchronized (lock) {
                    if (instance == null){
                        instance = new RaccoonDataProcessor();
                        AppManager.getInstance(MCSApplication.getInstance()).registerQuietly(instance);
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Returns -1 for a null or empty list, or when every entry is -1; otherwise adds the entries
     * that are not -1, divides the sum by 480 and rounds to the given number of decimals.
     */
    private float averageOfList(List<Float> valueList, int precision) {
        if (valueList == null || valueList.size() == 0) {
            return -1;
        }
        float sum = 0;
        boolean allInvalid = true;
        for (Float value : valueList) {
            if (value == -1) {
                continue;
            }
            allInvalid = false;
            sum += value;
        }
        if (allInvalid) {
            return -1;
        }

        // For example, entries 960 and -1 with precision 1 give 960 / 480 = 2 and the format
        // "%.01f" yields "2.0", so 2.0 is returned.
        String result = String.format(Locale.ENGLISH,"%.0" + precision + "f", sum / 480);
        return Float.valueOf(result);
    }

    /**
     * Empties the four threshold maps, so every later threshold lookup reads -1 or false until
     * fromJson or collectParaValues fills them again.
     */
    public void clearAllMaps(){
        firstValues.clear();
        secondValues.clear();
        fifthValues.clear();
        sixthValues.clear();
    }

    /**
     * For each runtime sensor, finds the parameter entries whose name equals that sensor's name
     * and copies their values into the threshold maps through collectParaValues.
     */
    public void checkSensorValues(RaccoonDevice raccoonDevice) {
        List<SensorRuntimeData> raccoonSensorRuntimeDatas =  ((RaccoonRuntimeData) raccoonDevice.getDeviceRuntimeData())
                .getRaccoonSensorRuntimeDatas();
        for (int i = 0; i < raccoonSensorRuntimeDatas.size(); i ++) {
            String sensorName = getInstance().getRaccoonSensorName(raccoonDevice,i);
            for(Map.Entry<Integer, com.honeywell.his.ha.dc.sensor.model.SensorInfo> sensorParaEntry : raccoonDevice.getSensorParaInfoMap().entrySet()){
                int index = sensorParaEntry.getKey();
                // Names must match exactly, including any subscript digits that fromJson wrote.
                if (sensorParaEntry.getValue().getName().equals(sensorName)) {
                    collectParaValues(sensorName,raccoonDevice,index);
                }
            }
        }
    }

    /**
     * Returns -1 when the chart is null or its line type has no sixth value; otherwise it may
     * append one windowed average to that line's list and returns averageOfList of the list.
     */
    public float computeAverage(String unit, int precision, LineChartView lineChartView) {
        if(lineChartView == null || !hasTwaValue(lineChartView.getLineType())){
            return -1;
        }
        List<Float> valueList = lineValuesMap.get(lineChartView.getLineType());
        if (valueList == null){
            valueList = new ArrayList<>();
            lineValuesMap.put(lineChartView.getLineType(), valueList);
        }
        // Recorded before any append, so getRangeAverage can tell whether this call added an
        // entry.
        lastPointCount = valueList.size();
        int sampleCount = lineChartView.getLineOriginalPoints().size();
        // Chart points for ppm units were multiplied by 1000 in update, so the average is divided
        // by 1000 here to return to the reading's scale.
        int unitAdjustValue = unit.contains("ppm") ? 1000 : 1;
        // A new entry is appended only when the point count is a positive multiple of 60, for
        // example at 60, 120 or 180 points.
        if (sampleCount % 60 != 0) {
            return averageOfList(valueList,precision);
        }
        // Only a count of 0 reaches this branch, because 0 passes the modulo test above.
        if (sampleCount < 60) {
            return averageOfList(valueList,precision);
        }
        int step = 0;
        float value;
        float sum = 0;
        float average = 0;
        // averages the last 60 non-negative points
        for (int i = sampleCount - 1; i >= sampleCount - 60; i--) {
            value = lineChartView.getLineOriginalPoints().get(i).getY();
            if (value < 0) {
                continue;
            }
            step++;
            sum += value;
            // For example, with the non-ppm points 2 and 4: step 1 gives 2/1 = 2, and step 2 gives
            // 6/2 = 3, so average = 3.
            average = sum / (step * unitAdjustValue);
        }
        // A window whose 60 points are all negative adds -1, which averageOfList and
        // getRangeAverage skip.
        if (step == 0) {
            valueList.add(-1f);
        } else {
            valueList.add(average);
        }

        return averageOfList(valueList,precision);
    }

    /**
     * Counts entries in the parameter map's iteration order and returns the unit of the entry at
     * position, or "" when position is past the end.
     */
    public String getUnitNameAt(RaccoonDevice raccoonDevice, int position) {
        int index = 0;
        for(Map.Entry<Integer, com.honeywell.his.ha.dc.sensor.model.SensorInfo> sensorParaEntry : raccoonDevice.getSensorParaInfoMap().entrySet()) {
            int key = sensorParaEntry.getKey();
            if (index == position) {
                return getUnitText(raccoonDevice, key);
            }
            index++;
        }
        return "";
    }

    /**
     * Reads slots 1, 2, 5 and 6 of the parameter values stored under key, returns them labelled in
     * that order, and copies them by sensor name into the first, second, fifth and sixth maps.
     */
    public LinkedHashMap<String, Float> collectParaValues(String runtimeDataSensorName, RaccoonDevice deviceInfo, int key){
        LinkedHashMap<String, Float> paraValues = new LinkedHashMap<>();
        // When the value map has entries but none for key, get(key) returns null and the next
        // calls throw, so callers pass keys present in both maps, as fromJson fills them.
        if (deviceInfo != null && deviceInfo.getParaValueMap().size() > 0) {
            int bitMapValue;
            this.getUnitText(deviceInfo, key);
            // The factor stays 1.0, so values are stored unchanged.
            float unitAdjustValue = 1.0f;
            // fromJson stores low in slot 1, high in slot 2, stel in slot 5 and twa in slot 6; an
            // absent slot leaves its map entry for this sensor unchanged.
            if(deviceInfo.getParaValueMap().get(key).get(1) != null) {
                bitMapValue = 1;
                paraValues.put(MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.STEL),
                        deviceInfo.getParaValueMap().get(key).get(bitMapValue) * unitAdjustValue);
                firstValues.put(runtimeDataSensorName, deviceInfo.getParaValueMap().get(key).get(bitMapValue) * unitAdjustValue);
            }
            if(deviceInfo.getParaValueMap().get(key).get(2) != null) {
                bitMapValue = 2;
                paraValues.put(MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.tws),
                        deviceInfo.getParaValueMap().get(key).get(bitMapValue) * unitAdjustValue);
                secondValues.put(runtimeDataSensorName, deviceInfo.getParaValueMap().get(key).get(bitMapValue) * unitAdjustValue);
            }
            if(deviceInfo.getParaValueMap().get(key).get(5) != null) {
                bitMapValue = 5;
                paraValues.put(MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.twa),
                        deviceInfo.getParaValueMap().get(key).get(bitMapValue) * unitAdjustValue);
                fifthValues.put(runtimeDataSensorName, deviceInfo.getParaValueMap().get(key).get(bitMapValue) * unitAdjustValue);
            }
            if(deviceInfo.getParaValueMap().get(key).get(6) != null) {
                bitMapValue = 6;
                paraValues.put(MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.twa_r),
                        deviceInfo.getParaValueMap().get(key).get(bitMapValue) * unitAdjustValue);
                sixthValues.put(runtimeDataSensorName, deviceInfo.getParaValueMap().get(key).get(bitMapValue) * unitAdjustValue);
            }
        }
        return paraValues;
    }

    /**
     * Returns the next step strictly above limit; the cast applies to limit before each integer
     * division, so fractions are dropped first.
     */
    public int roundUpLimit(float limit, String unit) {
        int result;
        if (limit < 100) {
            // For example, 45 gives 4 * 10 + 10 = 50, and an exact 50 gives 60.
            result = (int) limit / 10 * 10 + 10;
        } else if (limit >= 10000 || unit.contains("ppm")) {
            if (limit < 100000) {
                // 150000 gives 200000, and 2500000 gives 3000000 through the last branch.
                result = 10000 * ((int) limit / 10000) + 10000;
            } else if (limit < 1000000) {
                result = (((int) limit / 100000) * 100000) + 100000;
            } else {
                result = (((int) limit / 1000000) * 1000000) + 1000000;
            }
        } else {
            // Non-ppm values from 100 up to 10000 round up to the next hundred; for example, 250
            // gives 300.
            result = (int) limit / 100 * 100 + 100;
        }
        return result;
    }

    /**
     * Walks the parameter map in iteration order and returns the entry at position cast to
     * SensorInfo, or null when position is past the end.
     */
    public SensorInfo getSensorParaAt(int position, RaccoonDevice deviceInfo) {
        int index = 0;
        for(Map.Entry<Integer, com.honeywell.his.ha.dc.sensor.model.SensorInfo> sensorParaEntry : deviceInfo.getSensorParaInfoMap().entrySet()) {
            if (index == position) {
                return (SensorInfo) sensorParaEntry.getValue();
            }
            index++;
        }
        return null;
    }

    /**
     * -1 for any level other than 1 or 2, and callers must handle it.
     */
    public int getIconResId(int alarmLevel, boolean isAlarmPage) {
        // Level 1 chooses between two icons by isAlarmPage; level 2 uses one icon for both pages.
        switch (alarmLevel) {
            case 1:
                return isAlarmPage ? R.mipmap.xh_warn_under_stel : R.mipmap.xh_warn_stel;
            case 2:
                return R.mipmap.xh_warn_lowerexplo;
            default:
                return -1;
        }
    }

    /**
     * Returns 0 unless both the first and second value exist for sensorName; levels are 1 and 2,
     * with 2 tied to the second threshold.
     */
    public int getAlarmLevel(float average, String unit, String sensorName,boolean isUp) {
        if (secondValues != null && firstValues != null && secondValues.get(sensorName) != null
            && firstValues.get(sensorName) != null) {
            // Converts the average with the unit's scale before comparing it with the stored
            // thresholds.
            float scaledValue = MetricSourceFactory.scaleValue(unit, average);
            if(isUp){
                // Flex firmware from 1.020 combines both threshold checks and returns the higher
                // level.
                if (isFlexFirmwareSupported()) {
                    return Math.max(getLowAlarmLevel(average, unit, sensorName), getHighAlarmLevel(average, unit, sensorName));
                } else {
                    // Upward case: at or below the first value gives 1, at or above the second
                    // gives 2. For example, with first 10 and second 20, 8 gives 1, 25 gives 2 and
                    // 15 gives 0.
                    if (getFirstStoredValue(sensorName) != -1 && scaledValue <= getFirstStoredValue(sensorName)) {
                        return 1;
                    } else if (getSecondStoredValue(sensorName) != -1 && scaledValue >= getSecondStoredValue(sensorName)) {
                        return 2;
                    }
                }
            }else{
                // Downward case: values in [first, second) give 1 and values at or above second
                // give 2. With first 10 and second 20, 15 gives 1 and 25 gives 2.
                if (getFirstStoredValue(sensorName) != -1 && scaledValue >= getFirstStoredValue(sensorName) && scaledValue < getSecondStoredValue(sensorName)) {
                    return 1;
                } else if (getSecondStoredValue(sensorName) != -1 && scaledValue >= getSecondStoredValue(sensorName)) {
                    return 2;
                }
            }
        }
        return 0;
    }

    /**
     * Returns -1 unless the line has a fifth value and at least 15 stored averages; it recomputes
     * only when the list size differs from lastPointCount and otherwise returns the cached result.
     */
    public float getRangeAverage(int precision, LineChartView lineChartView) {
        float twa = -1;
        if (lineChartView==null || !hasLowAverage(lineChartView.getLineType())){
            return twa;
        }
        List<Float> valueList = lineValuesMap.get(lineChartView.getLineType());
        if (valueList == null) {
            return twa;
        }
        // computeAverage must run first for the same line, because lastPointCount holds the size
        // from the latest call of any line.
        if (valueList.size() != lastPointCount) {
            if (valueList.size()<15){
                return twa;
            }
            int size = 0;
            float sum = 0;
            // sum is a float, so sum / size keeps the fraction. For example, 2.7 and 3.6 give
            // 6.3 / 2 = 3.15.
            for (int i = valueList.size() - 1; i >= valueList.size() - 15; i--) {
                if (valueList.get(i) != -1) {
                    size++;
                    sum += valueList.get(i);
                }
            }
            // All 15 entries were -1, so -1 is cached and returned.
            if(size == 0){
                lastAverageMap.put(lineChartView.getLineType(),-1f);
                return -1;
            }
            // Rounds with the same "%.0<precision>f" pattern as averageOfList, then caches the
            // result for this line type.
            String result = String.format(Locale.ENGLISH,"%.0" + precision + "f", sum / size);
            twa = Float.valueOf(result);
            lastAverageMap.put(lineChartView.getLineType(),twa);
        }else {
            // No new entry since the last call, so the cached value is reused, or -1 if none was
            // cached yet.
            Float twaValue = lastAverageMap.get(lineChartView.getLineType());
            if (twaValue != null){
                twa = twaValue;
            }
        }

        return twa;
    }

    /**
     * Returns the runtime sensor name at index i, or "" when the list is null or too short; the
     * cast requires RaccoonRuntimeData.
     */
    public String getRaccoonSensorName(RaccoonDevice deviceInfo, int i){
        List<SensorRuntimeData> raccoonSensorRuntimeDatas =  ((RaccoonRuntimeData) deviceInfo
            .getDeviceRuntimeData()).getRaccoonSensorRuntimeDatas();

        if (raccoonSensorRuntimeDatas == null || raccoonSensorRuntimeDatas.size() <= i){
            return "";
        }

        return raccoonSensorRuntimeDatas.get(i).getName();
    }

    /**
     * Always returns null, so the resId 2 path of startMeasure fills only the unit and name in
     * fillSensorInfo.
     */
    private SensorInfo getSensorInfo(SensorDevice deviceInfo){
        return null;
    }

    /**
     * True only when the fifth value for the name exists and is not the parseFloatSafe sentinel.
     */
    public boolean hasLowAverage(String sensorName){
        return fifthValues != null && fifthValues.get(sensorName)!=null
                && fifthValues.get(sensorName) != Float.MIN_VALUE;

    }

    /**
     * Same test as hasLowAverage, on the sixth map; computeAverage relies on it.
     */
    public boolean hasTwaValue(String sensorName){
        return sixthValues != null
                && sixthValues.get(sensorName)!=null && sixthValues.get(sensorName) != Float.MIN_VALUE;
    }

    /**
     * Returns 2 or 0 from the second stored value: 0 when it is missing; otherwise the direction
     * of the check depends on whether that threshold is below 20.9.
     */
    public int getLowAlarmLevel(float value, String unit, String sensorName) {
        float convertValue = MetricSourceFactory.scaleValue(unit,value);
        float twa = getSecondStoredValue(sensorName);
        float stel = getFirstStoredValue(sensorName);
        if (twa==-1){
            return 0;
        }
        // For example, first 5, second 7 and a value of 9 give 2 here.
        if (stel <= 6.0 && twa <= 8.0 && convertValue > twa){
            return 2;
        }
        // Below 20.9 a value under the threshold gives 2; otherwise a value above it does. With
        // second 10 and value 8, the result is 2, and value 12 gives 0.
        if (twa != 0){
            if (twa < 20.9f){
                if (convertValue < twa){
                    return 2;
                }
            } else if (convertValue > twa){
                return 2;
            }
        }
        return 0;
    }

    /**
     * Mirrors getLowAlarmLevel on the first stored value and returns 1 or 0.
     */
    public int getHighAlarmLevel(float value, String unit, String sensorName) {
        float convertValue = MetricSourceFactory.scaleValue(unit,value);
        float twa = getSecondStoredValue(sensorName);
        float stel = getFirstStoredValue(sensorName);
        if (stel == -1) {
            return 0;
        }
        // Both thresholds at or under 6 and 8 with a value above the first value give 1. For
        // example, with first 5, second 7 and value 6, the result is 1.
        if (stel <= 6.0 && twa <= 8.0 && convertValue > stel){
            return 1;
        }
        // With first 30 and value 35 the result is 1; with first 15 and value 12 it is also 1,
        // because thresholds under 20.9 alarm on lower values.
        if (stel != 0){
            if (stel < 20.9f){
                if (convertValue < stel){
                    return 1;
                }
            } else if (convertValue > stel){
                return 1;
            }
        }
        return 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Starts a polling thread for the current device rather than clearing data; a previous thread
     * for the same address is cancelled first, so at most one is kept per address.
     */
    @Override
    public void clear() {
        deviceInfo = DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentDevice();
        running = true;
        if (deviceInfo == null) {
            return;
        }
        // A null device returns before this point, so no thread is started.
        cancelThread(deviceInfo.getAddress());

        CancellableThread thread = new CancellableThread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        // An exception in the loop interrupts the thread, and this check then ends
                        // it on the next pass.
                        if (Thread.currentThread().isInterrupted() || ((CancellableThread) Thread.currentThread()).isCancelled()) {
                            return;
                        }
                        // Re-read each second, so a change of current device is picked up, and the
                        // shared field is overwritten from this thread.
                        deviceInfo = DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentDevice();
                        if (deviceInfo != null && deviceInfo instanceof RaccoonDevice &&
                                DeviceManager.getInstance(MCSApplication.getInstance()).isAddressConnected(deviceInfo.getAddress())) {
                            refreshSession();
                            if (session != null) {
                                session.setLockState(isEnabled());
                            }
                        }
                    } catch (Exception e) {
                        // Interrupting here together with continue makes the next pass return.
                        Thread.currentThread().interrupt();
                        continue;
                    }
                    try {
                        // An interrupt during sleep is swallowed and clears the flag, so in that
                        // case only running or cancellation stops the loop.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                }
            }
        });

        thread.start();
        registerThread(deviceInfo.getAddress(), thread);

    }

    /**
     * Sends every reading to the chart under its runtime sensor name; sensor map position i is
     * paired with runtime entry i.
     */
    @Override
    public void update(SensorDevice device) {
        SensorReading[] v = (SensorReading[]) device.getSensorMap();
        int index = 0;
        for (SensorReading r : v) {
            // Invalid readings and readings whose value fails to parse are charted as -1.
            float sensorValue = -1;
            if (!r.isInvalid()) {
                try {
                    sensorValue = r.getRoundedValue();
                } catch (NumberFormatException nfe) {

                }
            }
            String unit = r.getSensorUnit().getName();
            int unitAdjustValue;
            // ppm values are charted multiplied by 1000; computeAverage divides by the same
            // factor.
            if (unit.contains("ppm")) {
                unitAdjustValue = 1000;
            } else {
                unitAdjustValue = 1;
            }
            String sensorName = getRaccoonSensorName((RaccoonDevice) device,index);
            // The chart limit is the reading rounded up by roundUpLimit, and the first and second
            // stored values are passed as -1 when absent.
            ChartManager.getInstance().addSample(sensorName, sensorValue * unitAdjustValue, unit, unitAdjustValue,
                roundUpLimit(sensorValue * unitAdjustValue,unit),r.getDecimals(),getFirstStoredValue(sensorName),
                getSecondStoredValue(sensorName), isOxygenSensor(sensorName));
            index++;
        }
    }

    /**
     * Drops every line's averages; size is not used.
     */
    public void clearLineValues(int size) {
        lineValuesMap.clear();
    }

    /**
     * Stops the polling loop, cancels the thread for the current device's address, and cancels any
     * pending session operation.
     */
    @Override
    public void release() {
        running = false;
        if (deviceInfo != null) {
            cancelThread(deviceInfo.getAddress());
        }
        if (session != null) {
            session.cancelOperation();
        }
    }

    @Override
    public void setEnabled(boolean b) {
        enabled = b;
    }

    public void setDeviceConnected(boolean b){
    }

    /**
     * Stored as the second value; a stored 0 later reads back as -1.
     */
    public void putTwaValue(String sensorName, float twaValue) {
        secondValues.put(sensorName, twaValue);
    }

    /**
     * Returns the unit name of the parameter entry under key, or "" when the device is null or the
     * entry is not a SensorInfo.
     */
    @Override
    public String getUnitText(SensorDevice deviceInfo, int key) {
        if (deviceInfo != null) {
            Object object = (((RaccoonDevice) deviceInfo).getSensorParaInfoMap().get(key));
            if (object instanceof SensorInfo) {
                return ((SensorInfo) object).getSensorUnitName();
            }
        }
        return "";
    }

    /**
     * Stored as the first value; fromJson passes the low threshold here.
     */
    public void putStelValue(String sensorName, float stelValue) {
        firstValues.put(sensorName, stelValue);
    }

    /**
     * Returns a new, empty map on each call.
     */
    @Override
    public LinkedHashMap<String, Float> getValues(SensorDevice deviceInfo, int key) {
        return new LinkedHashMap<>();
    }

    /**
     * Returns the key of the first entry in iteration order that supports specific mode, or -1
     * when none does.
     */
    @Override
    public int getCount(SensorDevice deviceInfo) {
        for (Map.Entry<Integer, com.honeywell.his.ha.dc.sensor.model.SensorInfo> sensorParaEntry : deviceInfo.getSensorParaInfoMap().entrySet()) {
            if (((SensorInfo) sensorParaEntry.getValue()).supportSpecificMode()) {
                return sensorParaEntry.getKey();
            }
        }
        return -1;
    }

    /**
     * False without a device; otherwise true only for a flex model whose cleaned firmware text
     * compares at or above "1.020".
     */
    public boolean isFlexFirmwareSupported(){
        if (deviceInfo == null){
            return false;
        }
        // For example, "V 1.030" becomes "1.030", which compares above "1.020"; the comparison is
        // by characters, so "1.1" also passes.
        String firmwareVersion = deviceInfo.getFirmwareVersion().toLowerCase().replace(" ","").replace("v","");
        if (DeviceType.isRaccoonFlex(deviceInfo.getModelName()) && firmwareVersion.compareTo(
                "1.020") >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Sends the result to the chart in update so that it can treat such sensors differently.
     */
    public boolean isOxygenSensor(String sensorName){
        return SensorType.isO2Sensor(sensorName);
    }

    /**
     * Colours valueView from the scaled value and the stored thresholds; for example, with first
     * 10 and second 20, 15 gets warnHigh, 25 gets warnLow and 5 gets black_shade.
     */
    public void applyAlarmColor(String displayName,String sensorUnit,float valueText,TextView valueView) {
        float average;
        average = MetricSourceFactory.scaleValue(sensorUnit, valueText);
        // When either threshold is missing, the text stays black_shade.
        if (getFirstStoredValue(displayName) != -1 && getSecondStoredValue(displayName) != -1) {
            if (average >= getFirstStoredValue(displayName) && average < getSecondStoredValue(displayName)) {
                valueView.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.warnHigh));
            } else if (average >= getSecondStoredValue(displayName)) {
                valueView.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.warnLow));
            }else{
                valueView.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.black_shade));
            }
        } else {
            valueView.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.black_shade));
        }
    }

    /**
     * A missing or zero first value is reported as -1, the value every threshold check treats as
     * absent.
     */
    @Override
    public float getFirstStoredValue(String runtimeDataSensorName) {
        Float first = firstValues.get(runtimeDataSensorName);
        if(first != null && first != 0){
            return first;
        }else {
            return -1;
        }
    }

    /**
     * Resets the line averages, shared point count and cached range averages, so the next
     * computeAverage starts from an empty list.
     */
    @Override
    public void refresh() {
        clearLineValues(0);
        lineValuesMap.clear();
        lastPointCount = 0;
        lastAverageMap.clear();
    }

    /**
     * Returns the decimal count of the first sensor reading when runtime data exists, else the
     * decimal point of the parameter format under key, else 0.
     */
    @Override
    public int getStatus(SensorDevice deviceInfo, int key) {
        if (deviceInfo != null) {
            if (((RaccoonDevice) deviceInfo).getDeviceRuntimeData() != null
                && ((RaccoonDevice) deviceInfo).getSensorMap()[0] != null) {
                return ((SensorReading)((RaccoonDevice) deviceInfo).getSensorMap()[0]).getDecimals();
            }else if (deviceInfo instanceof RaccoonDevice &&
                    ((RaccoonDevice) deviceInfo).getSensorParaInfoMap() != null &&
                    ((RaccoonDevice) deviceInfo).getSensorParaInfoMap().get(key) != null&&
                    ((RaccoonDevice) deviceInfo).getSensorParaInfoMap().get(key).getFormat() != null) {
                return ((RaccoonDevice) deviceInfo).getSensorParaInfoMap().get(key).getFormat().getDecimalPoint();
            }
        }
        return 0;
    }

    /**
     * A missing or zero second value is reported as -1.
     */
    @Override
    public float getSecondStoredValue(String runtimeDataSensorName) {
        Float second = secondValues.get(runtimeDataSensorName);
        if(second != null && second != 0){
            return second;
        }else {
            return -1;
        }
    }

    /**
     * Copies model, serial number and gas name into measurement, then adds one basic-information
     * item per matching sensor.
     */
    @Override
    public void startMeasure(int resId, SensorData measurement, SensorDevice deviceInfo) {
        RaccoonDevice raccoonInfo = (RaccoonDevice) deviceInfo;
        if (raccoonInfo == null) {
            return;
        }
        measurement.getBasicInformation().setModelName(raccoonInfo.getModelName());
        measurement.getBasicInformation().setSerialNumber(raccoonInfo.getSerialNumber());
        if(raccoonInfo.getSensorSummaryInfo()!=null){
            measurement.getBasicInformation().setMeasureGas(raccoonInfo.getSensorSummaryInfo().getName());
        }
        // The session is looked up by the processor's own device, not by the argument, and it must
        // exist or this call throws.
        RaccoonRuntimeData runtimeData = refreshSession().getRuntimeData();
        if(runtimeData == null){
            return;
        }
        List<SensorRuntimeData> raccoonSensorRuntimeDatas = runtimeData.getRaccoonSensorRuntimeDatas();

        if (resId == 2) {
            // Sensor IDs are bit flags: key 3 gives 2^3 = 8; when getCount returns -1, 2^-1 = 0.5
            // casts to 0, which matches ID 0.
            int checkValue = (int) Math.pow(2, getCount(deviceInfo));
            for (int i = 0; i < raccoonInfo.getSensorMap().length; i++) {
                if (raccoonInfo.getSensorMap()[i].getSensorID() == checkValue) {
                    fillSensorInfo(getSensorInfo(deviceInfo), raccoonSensorRuntimeDatas.get(i), raccoonInfo, i,
                        measurement);
                }
            }
        } else {
            // Every parameter key is checked against every sensor, so each sensor whose ID equals
            // 2^key gets one item with that entry's info.
            for (Map.Entry<Integer, com.honeywell.his.ha.dc.sensor.model.SensorInfo> entry : raccoonInfo.getSensorParaInfoMap().entrySet()) {
                int checkValue = (int) Math.pow(2, entry.getKey());
                if (raccoonInfo.getSensorMap() != null) {
                    for (int i = 0; i < raccoonInfo.getSensorMap().length; i++) {
                        if (raccoonInfo.getSensorMap()[i].getSensorID() == checkValue) {
                            fillSensorInfo((SensorInfo) entry.getValue(), raccoonSensorRuntimeDatas.get(i), raccoonInfo, i,
                                measurement);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void saveData(SensorDevice device) {

    }

    /**
     * Counts entries in iteration order and returns the display name at position key, or "" when
     * key is past the end.
     */
    @Override
    public String getLabel(SensorDevice deviceInfo, int key) {
        int index = 0;
        for(Map.Entry<Integer, com.honeywell.his.ha.dc.sensor.model.SensorInfo> sensorParaEntry : deviceInfo.getSensorParaInfoMap().entrySet()) {
            if (index == key) {
                return ((SensorInfo) sensorParaEntry.getValue()).getShowName();
            }
            index++;
        }
        return "";
    }

    /**
     * Bus event handler; for a disconnected RaccoonDevice, any transfer on the current session is
     * aborted.
     */
    @Subscribe
    public void onDeviceDisconnected(ReadyStateHolder holder){
        if (holder.getDevice() instanceof RaccoonDevice){
            setDeviceConnected(false);
            if (session != null){
                session.abortTransfer();
            }
        }
    }

    @Subscribe
    public void onDevicePairedStatusChangeEvent(DeviceReadyEvent event) {
        if (event.getBaseDevice() instanceof RaccoonDevice) {
            if (!event.isReady()) {
                setDeviceConnected(false);
            }
        }
    }

    /**
     * Loads thresholds for the current device from a "data" array, then calls clear to start
     * polling; a missing field throws JSONException.
     */
    @Override
    public void fromJson(JSONObject json) throws JSONException {
        DeviceManager manager = DeviceManager.getInstance(MCSApplication.getInstance());
        // The processor's device field is not read here; the current controller's device receives
        // the parsed values.
        RaccoonDevice deviceInfo = (RaccoonDevice) manager.getController(manager.getCurrentDevice()).getDevice();

        JSONArray sensorJsonArray = json.getJSONArray("data");
        if (sensorJsonArray != null) {
            for (int i = 0; i < sensorJsonArray.length(); i++) {
                JSONObject sensorObject = sensorJsonArray.getJSONObject(i);
                String sensorName = sensorObject.getString("sensorName");
                String sensorUnit = sensorObject.getString("sensorUnit");
                String sensorIndex = sensorObject.getString("sensorIndex");
                String sensorLow = sensorObject.getString("sensorLow");
                String sensorHigh = sensorObject.getString("sensorHigh");
                String sensorTwa = sensorObject.getString("sensorTwa");
                String sensorStel = sensorObject.getString("sensorStel");
                String calibrationInterval = sensorObject.getString("calibrationInterval");
                String bumpTestInterval = sensorObject.getString("bumpTestInterval");

                // Every digit 2, 3 or 4 in the name becomes its Unicode subscript, for example
                // "CO2" to "CO₂", so checkSensorValues must see names in the same form.
                String resultName = sensorName.replace("2", "\u2082").replace("3", "\u2083").replace("4", "\u2084");
                // A non-integer index throws NumberFormatException.
                Integer index = Integer.parseInt(sensorIndex);
                float low = parseFloatSafe(sensorLow);
                float high = parseFloatSafe(sensorHigh);
                float twa = parseFloatSafe(sensorTwa);
                float stel = parseFloatSafe(sensorStel);

                // Slots 1, 2, 5 and 6 are the ones collectParaValues reads back.
                Map<Integer, Float> sensorParameter = new HashMap<>();
                sensorParameter.put(1, low);
                sensorParameter.put(2, high);
                sensorParameter.put(6, twa);
                sensorParameter.put(5, stel);
                // The low threshold becomes the first value and the high threshold the second
                // value used by the alarm checks.
                putStelValue(resultName, low);
                putTwaValue(resultName, high);
                // An entry with an index already present replaces the earlier one in both maps.
                deviceInfo.getParaValueMap().put(index, sensorParameter);
                SensorInfo sensorInfo = new SensorInfo();
                sensorInfo.setName(resultName);
                sensorInfo.setCalDateStr(calibrationInterval);
                sensorInfo.setBumpDateStr(bumpTestInterval);
                sensorInfo.setSensorUnitName(sensorUnit);
                sensorInfo.setIndex(index);
                deviceInfo.getSensorParaInfoMap().put(index, sensorInfo);
            }
        }

        // Starts or restarts polling once every sensor has been stored.
        clear();
    }
}
