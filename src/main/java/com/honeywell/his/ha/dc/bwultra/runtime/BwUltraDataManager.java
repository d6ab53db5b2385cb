/*
 * Singleton metric source that keeps per-sensor alarm thresholds, turns gas readings into chart
 * samples, and derives alarm levels, text colors, icons and rolling averages from them. Thresholds
 * enter through fromJson, which writes them into the current device's value and info maps and into
 * the name-keyed threshold maps; collectSensorValues and refreshSensors later copy device values
 * into those maps. update pushes each reading to ChartManager along with its thresholds,
 * getAverage turns every 60 chart points into one history entry, and getStableAverage averages the
 * newest 15 entries. clear must run before startMeasure or the retry runnable, because it sets the
 * current device that the connector lookup needs. It also starts a once-a-second thread that
 * passes the enabled flag to the connector until release.
 */
package com.honeywell.his.ha.dc.bwultra.runtime;

import android.os.Handler;
import android.widget.TextView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.measurement.view.chart.ChartManager;
import com.honeywell.his.ha.dc.app.measurement.view.chart.LineChartView;
import com.honeywell.his.ha.dc.util.FormatUtil;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.SensorDevice;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceReadyEvent;
import com.honeywell.his.ha.dc.c.d.n.model.SensorBasicInformationItem;
import com.honeywell.his.ha.dc.c.d.n.model.SensorData;
import com.honeywell.his.ha.dc.core.device.bwultra.BwUltraConnector;
import com.honeywell.his.ha.dc.core.device.bwultra.BwUltraDevice;
import com.honeywell.his.ha.dc.core.device.bwultra.GasSensor;
import com.honeywell.his.ha.dc.core.device.bwultra.GasSensorType;
import com.honeywell.his.ha.dc.core.device.bwultra.SensorReading;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists (see getInstance). The four threshold maps it reads and writes
 * (firstValues, secondValues, fifthValues, sixthValues) are inherited from AbstractMetricSource
 * and keyed by sensor name.
 */
public class BwUltraDataManager extends AbstractMetricSource {
   /**
    * The polling thread reads this each second and passes it to the connector's applyConfig; only
    * setEnabled changes it.
    */
   private boolean enabled = false;
   /**
    * Loop condition of the polling thread. clear sets it true and release sets it false, so the
    * loop ends at its next check after release.
    */
   private boolean running = false;
   /**
    * Created when the class loads, so it binds to the Looper of that thread; the retry runnable is
    * posted here.
    */
   private static Handler handler = new Handler();
   /**
    * volatile so the double-checked locking in getInstance never hands out a partly built
    * instance.
    */
   private static volatile BwUltraDataManager instance = null;
   private BaseDevice currentDevice;
   private BwUltraConnector connector;
   // Per-line caches used for the chart averages
   private Map<String, List<Float>> pointHistory = new HashMap<>();
   /**
    * Size of the current line's history just before getAverage may append to it. getStableAverage
    * recomputes only when the history size differs from this.
    */
   private int lastHistorySize = 0;
   /**
    * Last stable average per line type. getStableAverage returns it while the history has not
    * grown, and refresh clears it.
    */
   private Map<String, Float> lastAverages = new HashMap<>();
   /**
    * Counts runs of the retry runnable. Nothing in this class resets it, so after three runs the
    * runnable stops reposting itself.
    */
   private int retryCount = 0;
   private Runnable retryRunnable;

   private BwUltraDataManager() {
      new ArrayList<>();
      // Requests data from the connector up to three times, five seconds apart
      this.retryRunnable = new Runnable() {
         @Override
         public void run() {
            // The count is checked before it is increased. Runs with counts 0, 1 and 2 look up the
            // connector and repost; the run at count 3 only increments.
            if (BwUltraDataManager.this.retryCount < 3) {
               BwUltraDataManager.this.updateConnector();
               // The connector is looked up again first, and that lookup needs currentDevice,
               // which clear sets.
               BwUltraDataManager.this.connector.requestDisconnect();
               // Reposts itself, so one post starts a chain of up to three attempts five seconds
               // apart.
               BwUltraDataManager.handler.postDelayed(BwUltraDataManager.this.retryRunnable, 5000L);
            }
            BwUltraDataManager.this.retryCount++;
         }
      };
   }

   /**
    * Builds one basic-information item for the sensor at position index of the device's sensor map
    * and appends it to data. device is declared as BwUltraDevice, so the instanceof test holds for
    * any non-null device. The CF value then comes from the LEL or VOC factor chosen by show name,
    * and any other show name gets "N/A". The unit comes from the reading at index, and the name is
    * set from the runtime entry, which also happens when sensor is null.
    */
   private void addBasicInformation(GasSensor sensor, SensorRuntimeData sensorRuntimeData, BwUltraDevice device, int index, SensorData data) {
      SensorBasicInformationItem info = new SensorBasicInformationItem();
      if (sensor != null) {
         if (device instanceof BwUltraDevice) {
            if (sensor.getShowName().equals("LEL")) {
               info.setCFValue(sensor.getLELCFValue());
            } else if (sensor.getShowName().equals("VOC")) {
               info.setCFValue(sensor.getVOCCFValue());
            } else {
               info.setCFValue("N/A");
            }
         } else {
            info.setCFValue(sensor.getCFValue());
            info.setBumpTestDate(sensor.getBumpDateStr());
            info.setCalibrationDate(sensor.getCalDateStr());
            info.setSensorName(sensor.getName());
            info.setMeasureGas(sensor.getMeaGasName());
         }
      }

      info.setUnit(((SensorReading)device.getSensorMap()[index]).getSensorUnit().getName());
      info.setSensorName(sensorRuntimeData.getName());
      data.getBasicInformation().addBasicInformationItemToList(info);
   }

   /**
    * Looks up the controller registered under the current device's model name and caches it in
    * connector. currentDevice must be non-null; clear and the polling thread set it.
    */
   private BwUltraConnector updateConnector() {
      this.connector = (BwUltraConnector)DeviceManager.getInstance(MCSApplication.getInstance()).getControllers().get(this.currentDevice.getModelName());
      return this.connector;
   }

   /**
    * Lazily creates the single instance with double-checked locking on the class. The new instance
    * is registered with AppManager once, inside the lock, so later calls only read the field.
    */
   public static BwUltraDataManager getInstance() {
      if (instance == null) {
         synchronized(BwUltraDataManager.class) {
            if (instance == null) {
               instance = new BwUltraDataManager();
               AppManager.getInstance(MCSApplication.getInstance()).registerQuietly(instance);
            }
         }
      }

      return instance;
   }

   /**
    * Returns -1 for a null or empty list, or when every entry is -1 (the placeholder getAverage
    * adds for a window with no valid points). Otherwise it sums the other entries and divides by
    * the fixed 480, not by their count. For example, entries 2.0, -1 and 4.0 give 6.0 / 480 =
    * 0.0125, which is then rounded to decimalPoints places.
    */
   private float calculateAverage(List<Float> dataPoints, int decimalPoints) {
      if (dataPoints != null && dataPoints.size() != 0) {
         float sum = 0.0F;
         boolean allNegOne = true;

         for(Float value : dataPoints) {
            if (value != -1.0F) {
               sum += value;
               allNegOne = false;
            }
         }

         if (allNegOne) {
            return -1.0F;
         } else {
            float mean = sum / 480.0F;
            // The format is "%.0" plus the digit count, so 2 gives "%.02f", which the formatter
            // reads as two decimals. Locale.ENGLISH keeps the decimal separator a dot, so
            // Float.valueOf can parse the text back.
            String format = "%.0" + decimalPoints + "f";
            return Float.valueOf(String.format(Locale.ENGLISH, format, mean));
         }
      } else {
         return -1.0F;
      }
   }

   /**
    * Empties the four inherited threshold maps. Afterwards the stored-value getters return -1, and
    * isFifthValueSet and isSixthValueSet are false, until collectSensorValues or the setters fill
    * the maps again.
    */
   public void clearCaches() {
      this.firstValues.clear();
      this.secondValues.clear();
      this.fifthValues.clear();
      this.sixthValues.clear();
   }

   /**
    * For each runtime sensor position, finds every parameter-info entry whose name equals that
    * position's runtime name. It copies that entry's stored values into the name-keyed maps
    * through collectSensorValues, using the entry's key as the value index. The returned maps are
    * discarded; only their effect on the threshold maps matters. A runtime name with no matching
    * info entry is skipped.
    */
   public void refreshSensors(BwUltraDevice currentDevice) {
      Object runtimeData = currentDevice.getDeviceRuntimeData();
      List<SensorRuntimeData> sensorRuntimeDataList = ((BWUltraRuntimeData)runtimeData).getBWUltraSensorRuntimeDatas();

      for(int i = 0; i < sensorRuntimeDataList.size(); ++i) {
         String sensorName = getInstance().getSensorNameAt(currentDevice, i);

         for(Map.Entry<Integer, SensorInfo> entry : currentDevice.getSensorParaInfoMap().entrySet()) {
            int key = entry.getKey();
            SensorInfo sensor = entry.getValue();
            if (sensor.getName().equals(sensorName)) {
               this.collectSensorValues(sensorName, currentDevice, key);
            }
         }
      }

   }

   /**
    * Works only when a TWA value (key 6, kept in sixthValues) exists for the chart's line type;
    * otherwise it returns -1. Whenever the chart holds a positive multiple of 60 original points,
    * it averages the newest 60, skipping negative Y values. It appends that mean, or -1 if no
    * value was valid, to the line's history, then returns calculateAverage over the whole history.
    */
   public float getAverage(String sensorName, int decimalPoints, LineChartView chartView) {
      if (chartView != null && this.isSixthValueSet(chartView.getLineType())) {
         List<Float> history = this.pointHistory.get(chartView.getLineType());
         if (history == null) {
            history = new ArrayList();
            this.pointHistory.put(chartView.getLineType(), history);
         }

         // Recorded before any append. When this call appends, lastHistorySize no longer matches
         // the new size, so the next getStableAverage recomputes.
         this.lastHistorySize = history.size();
         int totalPoint = chartView.getLineOriginalPoints().size();
         // With 120 points the window covers indices 60 to 119; with 119 points nothing is
         // appended. Only the count is checked, so each further call while the count is still 120
         // appends another entry.
         if (totalPoint % 60 == 0 && totalPoint >= 60) {
            int validCount = 0;
            float currentSum = 0.0F;
            int start = totalPoint - 60;

            for(int i = totalPoint - 1; i >= start; --i) {
               float value = chartView.getLineOriginalPoints().get(i).getY();
               // Negative values, such as the -1 that update sends for invalid readings, are left
               // out of both the sum and the count. For example, 58 valid points summing 116 give
               // a mean of 2.0.
               if (!(value < 0.0F)) {
                  ++validCount;
                  currentSum += value;
               }
            }

            if (validCount == 0) {
               history.add(-1.0F);
            } else {
               history.add(currentSum / (float)validCount);
            }
         }


         return this.calculateAverage(history, decimalPoints);
      } else {
         return -1.0F;
      }
   }

   /**
    * Converts a position into a key by walking the parameter-info map in its iteration order, then
    * asks getUnitText for the key of the entry at that position. Returns "" when the position is
    * past the last entry.
    */
   public String getUnitTextAt(BwUltraDevice currentDevice, int index) {
      int inter = 0;

      for(Map.Entry<Integer, SensorInfo> entry : currentDevice.getSensorParaInfoMap().entrySet()) {
         int key = entry.getKey();
         if (inter == index) {
            return this.getUnitText(currentDevice, key);
         }

         ++inter;
      }

      return "";
   }

   /**
    * Reads the device's stored values for one sensor key. Inner keys 1, 2, 5 and 6 hold the first
    * alarm, second alarm, STEL and TWA values, the same keys fromJson writes. Each value present
    * goes into the returned map under its localized label, in that order because the map keeps
    * insertion order. It also goes into the matching inherited map under sensorName. Absent keys
    * are skipped and leave any earlier stored value in place; a null device or an empty value map
    * gives an empty result.
    */
   public LinkedHashMap<String, Float> collectSensorValues(String sensorName, BwUltraDevice currentDevice, int valueIndex) {
      LinkedHashMap<String, Float> sensorValuesMap = new LinkedHashMap();
      if (currentDevice != null && currentDevice.getParaValueMap().size() > 0) {
         getUnitText(currentDevice, valueIndex);
         Float firstStored = (Float)((Map)currentDevice.getParaValueMap().get(valueIndex)).get(1);
         if (firstStored != null) {
            String firstAlarmLabel = MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.setting_m_first_alarm_rb);
            sensorValuesMap.put(firstAlarmLabel, firstStored * 1);
            this.firstValues.put(sensorName, firstStored * 1);
         }

         Float secondStored = (Float)((Map)currentDevice.getParaValueMap().get(valueIndex)).get(2);
         if (secondStored != null) {
            String secondAlarmLabel = MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.setting_m_second_alarm_rb);
            sensorValuesMap.put(secondAlarmLabel, secondStored * 1);
            this.secondValues.put(sensorName, secondStored * 1);
         }

         Float stelStored = (Float)((Map)currentDevice.getParaValueMap().get(valueIndex)).get(5);
         if (stelStored != null) {
            String stelLabel = MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.run_m_stel);
            sensorValuesMap.put(stelLabel, stelStored * 1);
            this.fifthValues.put(sensorName, stelStored * 1);
         }

         Float twaStored = (Float)((Map)currentDevice.getParaValueMap().get(valueIndex)).get(6);
         if (twaStored != null) {
            String twaLabel = MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.run_m_twa);
            sensorValuesMap.put(twaLabel, twaStored * 1);
            this.sixthValues.put(sensorName, twaStored * 1);
         }
      }

      return sensorValuesMap;
   }

   /**
    * Rounds the value up to the next axis step; the cast applies to latestY before the division,
    * so the fraction is dropped first. Below 100 the step is 10, so 57 gives 60 and 60 gives 70.
    * From 100 the step is 100, so 250 gives 300. When the unit contains "ppm" or the value reaches
    * 10000, the step is 10000 below 100000, 100000 below 1000000, and 1000000 above that. So 250
    * ppm gives 10000 and 150000 gives 200000.
    */
   public int getAxisMax(float latestY, String unit) {
      int result = 0;
      if (latestY < 100.0F) {
         result = (int)latestY / 10 * 10 + 10;
      } else if (latestY >= 10000.0F || unit.contains("ppm")) {
         if (latestY < 100000.0F) {
            result = (int)latestY / 10000 * 10000 + 10000;
         } else if (latestY < 1000000.0F) {
            result = (int)latestY / 100000 * 100000 + 100000;
         } else {
            result = (int)latestY / 1000000 * 1000000 + 1000000;
         }
      } else {
         result = (int)latestY / 100 * 100 + 100;
      }

      return result;
   }

   /**
    * Returns 0 for no alarm, and 1 or 2 for the two alarm levels, comparing the scaled value
    * against the name-keyed thresholds. In the runtime branch, level 1 means at or below the first
    * threshold: with first 19.5 and second 23.5, a value of 18 gives 1, 24 gives 2 and 20.9 gives
    * 0. The other branch grades upward: with first 10 and second 20, 15 gives 1, 25 gives 2 and 5
    * gives 0. Both branches return 0 whenever the second threshold is unset.
    */
   public int getAlarmLevel(float realtimeValue, String unit, String sensorName, boolean isRuntimeMetrics) {
      float scaledValue = MetricSourceFactory.scaleValue(unit, realtimeValue);
      // The runtime branch reads a missing stored threshold as -1. A threshold of 0 counts as
      // unset.
      if (isRuntimeMetrics) {
         float secondValue = this.getSecondStoredValue(sensorName);
         float firstValue = this.getFirstStoredValue(sensorName);
         if (secondValue == 0.0F) {
            secondValue = -1.0F;
         }

         if (firstValue == 0.0F) {
            firstValue = -1.0F;
         }

         if (secondValue != -1.0F && scaledValue <= firstValue) {
            return 1;
         }

         if (secondValue != -1.0F && scaledValue >= secondValue) {
            return 2;
         }
      } else {
         if (this.getSecondStoredValue(sensorName) != -1.0F && scaledValue >= this.getFirstStoredValue(sensorName) && scaledValue < this.getSecondStoredValue(sensorName)) {
            return 1;
         }

         if (this.getSecondStoredValue(sensorName) != -1.0F && scaledValue >= this.getSecondStoredValue(sensorName)) {
            return 2;
         }
      }

      return 0;
   }

   /**
    * Maps the alarm level to a drawable id, with -1 meaning no icon. Level 1 switches between two
    * images as the caller toggles flicker; level 2 always uses one image.
    */
   public int getIconResource(int alarmLevel, boolean flicker) {
    switch(alarmLevel) {
    case 0:
        return -1;
    case 1:
        return flicker ? R.mipmap.lo_oxy : R.mipmap.icon_lo_alarm;
    case 2:
        return R.mipmap.icon_hi_alarm;
    default:
        return -1;
    }
   }

   /**
    * Recomputes only when getAverage changed the history size since its last call; otherwise it
    * returns the cached value. With no history list for this line type yet (getAverage creates
    * it) it gives -1. Fewer than 15 entries gives -1 and leaves the cache as it was.
    */
   public float getStableAverage(int decimalPoints, LineChartView chartView) {
      if (chartView != null && this.isFifthValueSet(chartView.getLineType())) {
         List<Float> history = this.pointHistory.get(chartView.getLineType());
         if (history == null) {
            return -1.0F;
         }
         if (this.lastHistorySize != history.size()) {
            if (history.size() >= 15) {
               int validCount = 0;
               // totalSum is a float, so fractions are kept and the division at rawAvg is float
               // division. Entries 2.6 and 3.7 give 6.3 / 2, so rawAvg is 3.15.
               float totalSum = 0.0F;
               int start = history.size() - 1;
               int stop = history.size() - 15;

               for(int i = start; i >= stop; --i) {
                  if (history.get(i) != -1.0F) {
                     ++validCount;
                     totalSum += history.get(i);
                  }
               }

               if (validCount == 0) {
                  this.lastAverages.put(chartView.getLineType(), -1.0F);
                  return -1.0F;
               } else {
                  float rawAvg = totalSum / validCount;
                  String format = "%.0" + decimalPoints + "f";
                  float finalAvg = Float.valueOf(String.format(Locale.ENGLISH, format, rawAvg));
                  this.lastAverages.put(chartView.getLineType(), finalAvg);
                  return finalAvg;
               }
            } else {
               return -1.0F;
            }
         } else {
            Float cached = this.lastAverages.get(chartView.getLineType());
            return cached != null ? cached : -1.0F;
         }
      } else {
         return -1.0F;
      }
   }

   /**
    * With flag set, levels 1 and 2 show red and everything else black. Without it,
    * setLevelTextColor grades the color (orange for 1, red for 2).
    */
   public void setTextColorForLevel(TextView tv, int level, boolean flag) {
      if (flag) {
         if (level != 2 && level != 1) {
            tv.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.black));
         } else {
            tv.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.red));
         }
      } else {
         this.setLevelTextColor(tv, level);
      }
   }

   /**
    * Red when the scaled value lies on or outside the band between the two thresholds. With 19.5
    * and 23.5, readings of 19.5 and 24 are red and 20.9 is black. Black also when either threshold
    * is unset (-1).
    */
   public void setThresholdTextColor(String sensorName, String unit, float realtimeValue, TextView tv) {
      float scaledValue = MetricSourceFactory.scaleValue(unit, realtimeValue);
      if (this.getFirstStoredValue(sensorName) != -1.0F && this.getSecondStoredValue(sensorName) != -1.0F) {
         if (scaledValue <= this.getFirstStoredValue(sensorName) || scaledValue >= this.getSecondStoredValue(sensorName)) {
            tv.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.red));
         } else {
            tv.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.black));
         }
      } else {
         tv.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.black));
      }

   }

   /**
    * Graded color: with thresholds 10 and 20, a value of 15 is orange, 20 and above is red, and
    * below 10 is black. Black also when either threshold is unset.
    */
   public void setGradedTextColor(String sensorName, String unit, float realtimeValue, TextView tv) {
      float scaledValue = MetricSourceFactory.scaleValue(unit, realtimeValue);
      if (this.getFirstStoredValue(sensorName) != -1.0F && this.getSecondStoredValue(sensorName) != -1.0F) {
         if (scaledValue >= this.getFirstStoredValue(sensorName) && scaledValue < this.getSecondStoredValue(sensorName)) {
            tv.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.orange));
         } else if (scaledValue >= this.getSecondStoredValue(sensorName)) {
            tv.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.red));
         } else {
            tv.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.black));
         }
      } else {
         tv.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.black));
      }

   }

   /**
    * Positions follow the device's runtime-data list, so position i here matches reading i in
    * update. A null list or a position past its end gives "".
    */
   public String getSensorNameAt(BwUltraDevice currentDevice, int position) {
      BWUltraRuntimeData runtimeData = (BWUltraRuntimeData)currentDevice.getDeviceRuntimeData();
      List<SensorRuntimeData> list = runtimeData.getBWUltraSensorRuntimeDatas();
      return list != null && list.size() > position ? list.get(position).getName() : "";
   }

   /**
    * Returns the info entry at the given position in the map's iteration order, cast to GasSensor,
    * or null past the end.
    */
   public GasSensor getSensorInfoAt(int position, BwUltraDevice currentDevice) {
      int count = 0;

      for(Map.Entry<Integer, SensorInfo> entry : currentDevice.getSensorParaInfoMap().entrySet()) {
         SensorInfo info = entry.getValue();
         if (count == position) {
            return (GasSensor)info;
         }

         ++count;
      }

      return null;
   }

   /**
    * A value equal to Float.MIN_VALUE is treated as not set, like a missing entry. The Float is
    * unboxed, so the test compares values.
    */
   public boolean isFifthValueSet(String sensorName) {
      return this.fifthValues != null && this.fifthValues.get(sensorName) != null && this.fifthValues.get(sensorName) != Float.MIN_VALUE;
   }

   /**
    * Same test for the TWA map. getAverage passes the chart's line type here, so line types and
    * sensor names must match for averaging to run.
    */
   public boolean isSixthValueSet(String sensorName) {
      return this.sixthValues != null && this.sixthValues.get(sensorName) != null && this.sixthValues.get(sensorName) != Float.MIN_VALUE;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public boolean isOxygenSensor(String sensorName) {
      return GasSensorType.isO2Sensor(sensorName);
   }

   /**
    * The argument is not used; the history for every line type is cleared.
    */
   public void clearHistory(int i) {
      this.pointHistory.clear();
   }

   public void setSecondValue(String sensorName, float secondValue) {
      this.secondValues.put(sensorName, secondValue);
   }

   public void setFirstValue(String sensorName, float firstValue) {
      this.firstValues.put(sensorName, firstValue);
   }

   /**
    * Takes the current device and sets running. It then cancels any thread registered under the
    * device's address and starts and registers a new polling thread there, so a repeated call
    * cancels the previous thread for that address before starting another. With no current device
    * nothing starts, but running stays true.
    */
   @Override
   public void clear() {
      this.currentDevice = DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentDevice();
      this.running = true;
      if (this.currentDevice != null) {
         this.cancelThread(this.currentDevice.getAddress());
        // Polls the connected device once a second and passes the enabled state to its connector
        AbstractMetricSource.CancellableThread thread = new AbstractMetricSource.CancellableThread(new Runnable() {
           @Override
           public void run() {
              // The loop ends when release clears running, or when the thread is interrupted or
              // cancelled. The cast works because this Runnable runs on the CancellableThread
              // built here.
              while(BwUltraDataManager.this.running) {
                 try {
                    if (Thread.currentThread().isInterrupted() || ((CancellableThread)Thread.currentThread()).isCancelled()) {
                       return;
                    }

                    BwUltraDataManager.this.currentDevice = DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentDevice();
                    // Only a connected BwUltraDevice is configured. Another device type or an
                    // unconnected address skips this tick but keeps polling.
                    if (BwUltraDataManager.this.currentDevice != null && BwUltraDataManager.this.currentDevice instanceof BwUltraDevice && DeviceManager.getInstance(MCSApplication.getInstance()).isAddressConnected(BwUltraDataManager.this.currentDevice.getAddress())) {
                       BwUltraDataManager.this.updateConnector();
                       if (BwUltraDataManager.this.connector != null) {
                          BwUltraDataManager.this.connector.applyConfig(BwUltraDataManager.this.isEnabled());
                       }
                    }
                 } catch (Exception e) {
                    // Any failure sets the interrupt flag and skips the sleep, so the next pass
                    // sees isInterrupted and the thread ends.
                    Thread.currentThread().interrupt();
                    continue;
                 }

                 try {
                    // An interrupt during this sleep throws InterruptedException, which clears the
                    // interrupt flag and is ignored here, so that interrupt alone does not end the
                    // loop.
                    Thread.sleep(1000L);
                 } catch (Exception e) {
                 }
              }

           }
        });
         thread.start();
         this.registerThread(this.currentDevice.getAddress(), thread);
      }
   }

   @Override
   public void release() {
      // Stops polling by clearing running and cancelling the current device's thread, then stops
      // the runtime session on whichever connector updateConnector last cached.
      this.running = false;
      if (this.currentDevice != null) {
         this.cancelThread(this.currentDevice.getAddress());
      }

      if (this.connector != null) {
         this.connector.stopRuntimeSession();
      }
   }

   /**
    * Orange for level 1, red for level 2, black otherwise.
    */
   public void setLevelTextColor(TextView tv, int level) {
      if (level == 1) {
         tv.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.orange));
      } else if (level == 2) {
         tv.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.red));
      } else {
         tv.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.black));
      }

   }

   /**
    * Returns the show name of the entry at the given position in the parameter-info map's
    * iteration order, or "" past the end. The entry is cast to GasSensor.
    */
   @Override
   public String getLabel(SensorDevice device, int index) {
      int counter = 0;

      for(Map.Entry<Integer, SensorInfo> entry : device.getSensorParaInfoMap().entrySet()) {
         SensorInfo info = entry.getValue();
         if (counter == index) {
            GasSensor sgs = (GasSensor)info;
            return sgs.getShowName();
         }

         ++counter;
      }

      return "";
   }

   /**
    * Here index is a map key, not a position; getUnitTextAt converts a position to a key first. A
    * missing entry, or one that is not a GasSensor, gives "".
    */
   @Override
   public String getUnitText(SensorDevice device, int index) {
      if (device != null) {
         BwUltraDevice bd = (BwUltraDevice)device;
         SensorInfo sensorInfo = bd.getSensorParaInfoMap().get(index);
         if (sensorInfo instanceof GasSensor) {
            GasSensor gs = (GasSensor)sensorInfo;
            return gs.getSensorUnitName();
         }
      }

      return "";
   }

   /**
    * Returns a new empty map on every call, whatever the device or index.
    */
   @Override
   public LinkedHashMap<String, Float> getValues(SensorDevice device, int valueIndex) {
      return new LinkedHashMap();
   }

   /**
    * -1 means no threshold is stored for this name; getAlarmLevel and the color setters test for
    * it.
    */
   @Override
   public float getFirstStoredValue(String sensorName) {
      Float value = this.firstValues.get(sensorName);
      return value == null ? -1.0F : value;
   }

   @Override
   public float getSecondStoredValue(String sensorName) {
      Float value = this.secondValues.get(sensorName);
      return value == null ? -1.0F : value;
   }

   /**
    * Resets all averaging state. Afterwards getStableAverage returns -1, since no history list
    * exists, until getAverage creates and fills one from an empty start.
    */
   @Override
   public void refresh() {
      this.clearHistory(0);
      this.pointHistory.clear();
      this.lastHistorySize = 0;
      this.lastAverages.clear();
   }

   /**
    * Returns a decimal count. When runtime data and a first reading exist, every index gets the
    * initial decimals of reading 0. Otherwise it uses the format decimal point of the info entry
    * under key index, or 0 when any link in that chain is missing.
    */
   @Override
   public int getStatus(SensorDevice device, int index) {
      if (device != null) {
         BwUltraDevice bd = (BwUltraDevice)device;
         if (bd.getDeviceRuntimeData() != null && bd.getSensorMap()[0] != null) {
            return ((SensorReading)bd.getSensorMap()[0]).getInitialDecimals();
         } else {
            return bd != null && bd.getSensorParaInfoMap() != null && bd.getSensorParaInfoMap().get(index) != null && bd.getSensorParaInfoMap().get(index).getFormat() != null ? bd.getSensorParaInfoMap().get(index).getFormat().getDecimalPoint() : 0;
         }
      } else {
         return 0;
      }
   }

   /**
    * Sends one chart sample per reading, in sensor-map order, named by the runtime-data entry at
    * the same position. Invalid or unparsable readings become -1. Units containing "ppm" are
    * multiplied by 1000, and cfValue 1000 is passed along: 0.5 ppm becomes 500, whose axis max is
    * 10000. Each sample also carries the name's stored thresholds and whether it is an oxygen
    * sensor.
    */
   @Override
   public void update(SensorDevice deviceController) {
      SensorReading[] readings = (SensorReading[])deviceController.getSensorMap();
      int index = 0;

      for(SensorReading reading : readings) {
         float value;
         if (reading.isInvalid()) {
            value = -1.0F;
         } else {
            try {
               value = reading.getRoundedValue();
            } catch (NumberFormatException e) {
               value = -1.0F;
            }
         }

         String unit = reading.getSensorUnit().getName();
         int cfValue;
         if (unit.contains("ppm")) {
            cfValue = 1000;
         } else {
            cfValue = 1;
         }

         String sensorName = this.getSensorNameAt((BwUltraDevice)deviceController, index);
         ChartManager.getInstance().addSample(sensorName, value * (float)cfValue, unit, cfValue, this.getAxisMax(value * (float)cfValue, unit), reading.getDecimals(), this.getFirstStoredValue(sensorName), this.getSecondStoredValue(sensorName), this.isOxygenSensor(sensorName));
         ++index;
      }

   }

   /**
    * Returns the key of the first entry, in iteration order, whose GasSensor supports the specific
    * mode, or -1 if none does. startMeasure turns that key into a sensor ID.
    */
   @Override
   public int getCount(SensorDevice device) {
      for(Map.Entry<Integer, SensorInfo> entry : device.getSensorParaInfoMap().entrySet()) {
         SensorInfo info = entry.getValue();
         GasSensor gasSensor = (GasSensor)info;
         if (gasSensor.supportSpecificMode()) {
            return entry.getKey();
         }
      }

      return -1;
   }

   @Override
   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   /**
    * Fills in the measurement record's model, serial number and measured gas, then adds one
    * basic-information item per matched sensor. A reading matches key k when its sensor ID equals
    * 2 to the power k: key 0 matches ID 1 and key 3 matches ID 8. The connector lookup needs
    * currentDevice, which clear sets. When the connector has no runtime data, the method returns
    * after the header fields.
    */
   @Override
   public void startMeasure(int measureMode, SensorData sd, SensorDevice device) {
      BwUltraDevice bsDevice = (BwUltraDevice)device;
      if (bsDevice != null) {
         sd.getBasicInformation().setModelName(bsDevice.getModelName());
         sd.getBasicInformation().setSerialNumber(bsDevice.getSerialNumber());
         if (bsDevice.getSensorSummaryInfo() != null) {
            sd.getBasicInformation().setMeasureGas(bsDevice.getSensorSummaryInfo().getName());
         }

         BWUltraRuntimeData runtimeData = this.updateConnector().getRuntimeData();
         if (runtimeData == null) {
            return;
         }

         List<SensorRuntimeData> bwUltraSensorRuntimeDatas = runtimeData.getBWUltraSensorRuntimeDatas();
         // Mode 2 adds only the sensor under the key from getCount. findSensorInfo gives null, so
         // that item gets just its unit and name. Runtime entry i is taken to line up with reading
         // i.
         if (measureMode == 2) {
            int sensorId = (int)Math.pow(2.0D, (double)this.getCount(device));

            for(int i = 0; i < bsDevice.getSensorMap().length; ++i) {
               if (bsDevice.getSensorMap()[i].getSensorID() == sensorId) {
                  this.addBasicInformation(this.findSensorInfo(device), bwUltraSensorRuntimeDatas.get(i), bsDevice, i, sd);
               }
            }
         } else {
            // Every other mode walks all info entries and adds an item for each reading whose ID
            // matches the entry's key.
            for(Map.Entry<Integer, SensorInfo> entry : bsDevice.getSensorParaInfoMap().entrySet()) {
               int sensorId = (int)Math.pow(2.0D, (double)entry.getKey().intValue());
               if (bsDevice.getSensorMap() != null) {
                  for(int i = 0; i < bsDevice.getSensorMap().length; ++i) {
                     if (bsDevice.getSensorMap()[i].getSensorID() == sensorId) {
                        this.addBasicInformation((GasSensor)entry.getValue(), bwUltraSensorRuntimeDatas.get(i), bsDevice, i, sd);
                     }
                  }
               }
            }
         }
      }

   }

   @Override
   public void saveData(SensorDevice device) {
   }

   public void updateConnectionState(boolean isConnected) {
   }

   @com.squareup.otto.Subscribe
   public void onDeviceDisconnected(ReadyStateHolder holder) {
      // For a device of this type, releases the cached connector if one was looked up.
      if (holder.getDevice() instanceof BwUltraDevice) {
         this.updateConnectionState(false);
         if (this.connector != null) {
            this.connector.release();
         }
      }

   }

   @com.squareup.otto.Subscribe
   public void onDevicePairedStatusChangeEvent(DeviceReadyEvent event) {
      // Only a not-ready event for this device type reaches updateConnectionState.
      if (event.getBaseDevice() instanceof BwUltraDevice && !event.isReady()) {
         this.updateConnectionState(false);
      }

   }

   private GasSensor findSensorInfo(SensorDevice device) {
      return null;
   }

   /**
    * For each element of the "data" array, stores the thresholds, unit, due intervals and
    * conversion factors in the current device's maps under sensorIndex. JSONObject.get throws
    * JSONException when a key is missing, which ends the whole load. An index that does not parse
    * falls back to 0.
    */
   @Override
   public void fromJson(JSONObject jsonObject) throws JSONException {
      for(int i = 0; i < jsonObject.getJSONArray("data").length(); ++i) {
         Object sensorNameValue = jsonObject.getJSONArray("data").getJSONObject(i).get("sensorName");
         Object lowAlarm = jsonObject.getJSONArray("data").getJSONObject(i).get("lowAlarmThreshold");
         Object highAlarm = jsonObject.getJSONArray("data").getJSONObject(i).get("highAlarmThreshold");
         Object stelAlarm = jsonObject.getJSONArray("data").getJSONObject(i).get("stelAlarmThreshold");
         Object twaAlarm = jsonObject.getJSONArray("data").getJSONObject(i).get("twaAlarmThreshold");
         Object sensorIndex = jsonObject.getJSONArray("data").getJSONObject(i).get("sensorIndex");
         Object unitName = jsonObject.getJSONArray("data").getJSONObject(i).get("unitName");
         Object caldate = jsonObject.getJSONArray("data").getJSONObject(i).get("calibrationDueInterval");
         Object bumpdate = jsonObject.getJSONArray("data").getJSONObject(i).get("bumpDueInterval");
         Object vocCF = jsonObject.getJSONArray("data").getJSONObject(i).get("vocConversionFactor");
         Object lelCF = jsonObject.getJSONArray("data").getJSONObject(i).get("lelConversionFactor");
         Boolean is_wz_flag = Boolean.TRUE;
         Log.log(Log.LogLevel.INFO, "keyNvalue", sensorNameValue + "+" + sensorIndex + "+" + lowAlarm.toString() + "+" + highAlarm.toString() + "+" + stelAlarm.toString() + "+" + twaAlarm.toString() + "+" + is_wz_flag);
         DeviceManager deviceManager = DeviceManager.getInstance(MCSApplication.getInstance());
         BwUltraDevice device = (BwUltraDevice)deviceManager.getController(deviceManager.getCurrentDevice()).getDevice();
         int index = 0;

         try {
            index = Integer.parseInt(sensorIndex.toString());
         } catch (Exception e) {
         }

         // Digits 2, 3 and 4 become subscript characters, so "CO2" is stored as "CO₂" and "H2S" as
         // "H₂S". The threshold maps and the info entry use this form, so lookups by name must use
         // it too.
         String gasName = sensorNameValue.toString().replace("2", "₂").replace("3", "₃").replace("4", "₄");
         Log.log(Log.LogLevel.INFO, "lowAlarm", lowAlarm.toString() + gasName + sensorIndex);
         Map<Integer, Float> map = new HashMap();
         map.put(1, FormatUtil.parseFloatSafe(lowAlarm.toString()));
         map.put(2, FormatUtil.parseFloatSafe(highAlarm.toString()));
         // Key 6 holds TWA and key 5 holds STEL, matching the keys collectSensorValues reads.
         map.put(6, FormatUtil.parseFloatSafe(twaAlarm.toString()));
         map.put(5, FormatUtil.parseFloatSafe(stelAlarm.toString()));
         this.setFirstValue(gasName, FormatUtil.parseFloatSafe(lowAlarm.toString()));
         this.setSecondValue(gasName, FormatUtil.parseFloatSafe(highAlarm.toString()));
         device.getParaValueMap().put(index, map);
         GasSensor gasSensor = new GasSensor();
         gasSensor.setName(gasName);
         gasSensor.setCalDateStr(caldate.toString());
         gasSensor.setBumpDateStr(bumpdate.toString());
         gasSensor.setSensorUnitName(unitName.toString());
         gasSensor.setIndex(index);
         gasSensor.setLELCFValue(lelCF.toString());
         gasSensor.setVOCCFValue(vocCF.toString());
         device.getSensorParaInfoMap().put(index, gasSensor);

         try {
            // Runs once per element: each entry blocks the caller for five seconds and then
            // restarts the polling thread. An interrupt skips the restart for that entry only.
            Thread.sleep(5000L);
            this.clear();
         } catch (InterruptedException e) {
         }
      }

   }
}
