/*
 * Bridges a React Native view named HWMyChartView to RNChartView. Both the eventInfo prop and any
 * command parse the same payload into ChartData. Sensor headers are parsed first and sorted by
 * sensorIndex. Each record's readings are then filed into the header at position sensorId, keyed
 * by their parsed Date, with "NaN" and "--" stored as Float.MAX_VALUE. The filled ChartData goes
 * to RNChartView.setSensor, which measures the layout and builds one chart row per header.
 */
package com.honeywell.his.ha.dc.framework.rn_module;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class RNChartViewManager extends SimpleViewManager {


  public static final String TAG = "RNChartViewManager";


  @Override
  protected View createViewInstance(ThemedReactContext reactContext) {
    // Each React Native instance gets its own RNChartView. Its constructor only inflates the
    // layout and attaches the touch listener, so nothing is charted until setSensor runs.
    return new RNChartView(reactContext);
  }

  @Override
  public String getName() {
    // React Native uses this string as the component name that the JavaScript side refers to.
    return "HWMyChartView";
  }

  /**
   * Runs when the eventInfo prop is set; eventInfo must hold a sensorInfo map and a recordList
   * array.
   */
  @ReactProp(name = "eventInfo")
  public void setData(RNChartView view, ReadableMap eventInfo) {

    ReadableMap sensorInfo = eventInfo.getMap("sensorInfo"); //map

    ReadableArray recordList = eventInfo.getArray("recordList"); // array

    RNChartView.ChartData sensorData = new RNChartView.ChartData();

    // process sensor info
    String startTime = sensorInfo.getString("startTime");   // 该事件中传感器数据最早时间点
    String stopTime = sensorInfo.getString("stopTime");    // 该事件中传感器数据最晚时间点
    String recordNumStr = sensorInfo.getString("recordNum");
    // recordNum arrives as a string, and a non-integer throws NumberFormatException. RNChartView
    // adds reading curves only when recordNum is above zero.
    int recordNum = Integer.parseInt(recordNumStr);

    sensorData.recordNum = recordNum;

    ReadableArray sensorHeaderList = sensorInfo.getArray("sensorHeaderList"); // array

    // 处理传感器数据
    for (int i = 0; i < sensorHeaderList.size(); i++) {

      RNChartView.SensorHeader sensor = new RNChartView.SensorHeader();

      ReadableMap sensorHeaderMap = sensorHeaderList.getMap(i);

      // Header values go through checkValid, so a missing "NaN" or "--" bound becomes 0 here
      // rather than the Float.MAX_VALUE used for missing readings.
      float maxValue = checkValid(sensorHeaderMap.getString("maxValue"));  // 传感器数据中的最大值
      float minValue = checkValid(sensorHeaderMap.getString("minValue"));  // 传感器数据中的最小值
      float lowAlarmThreshold = checkValid(sensorHeaderMap.getString("lowAlarmThreshold"));
      float highAlarmThreshold = checkValid(sensorHeaderMap.getString("highAlarmThreshold"));
      String unitName = sensorHeaderMap.getString("unitName");
      int sensorIndex = Integer.parseInt(sensorHeaderMap.getString("sensorIndex"));
      String sensorName = sensorHeaderMap.getString("sensorName");

      sensor.maxValue = maxValue;
      sensor.minValue = minValue;
      sensor.highAlarmThreshold = highAlarmThreshold;
      sensor.lowAlarmThreshold = lowAlarmThreshold;
      sensor.unitName = unitName;
      sensor.sensorIndex = sensorIndex;
      sensor.sensorName = sensorName;

      sensorData.sensorHeaders.add(sensor);
    }

    // Sorting fixes the row order, and sensorId in the records below is read as a position in this
    // sorted list. For example, headers with sensorIndex 3 and 1 leave the index-1 header at
    // position 0.
    Collections.sort(sensorData.sensorHeaders, new Comparator<RNChartView.SensorHeader>() {
      @Override
      public int compare(RNChartView.SensorHeader left, RNChartView.SensorHeader right) {
        return left.sensorIndex - right.sensorIndex;
      }
    });


    // 处理传感器数据数据point
    // 设置所有传感器数据
    for (int i = 0; i < recordList.size(); i++) {

      // 每个recordMap对应一个时间点
      ReadableMap recordMap = recordList.getMap(i);

      // 获取该时间点的中所有传感器的数据
      ReadableArray sensorDataList = recordMap.getArray("sensorDataList");  // array

      // 遍历该时间点所有传感器的数据
      for (int j = 0; j < sensorDataList.size(); j++) {
        // 获取(该时间点, 第j个传感器)的数据
        ReadableMap sensorDataMap = sensorDataList.getMap(j);

        // 获取传感器数值、时间和sensor Id
        String sensorValue = sensorDataMap.getString("sensorValue");
        String dateTime = sensorDataMap.getString("dateTime");
        // sensorId must lie in 0..size-1 of the sorted header list; otherwise get throws
        // IndexOutOfBoundsException.
        int sensorId = sensorDataMap.getInt("sensorId");

        // Float.MAX_VALUE marks a missing reading; RNChartView skips it when taking the first
        // valid value and hides the value label for it. valuesByTime is a TreeMap keyed by Date,
        // so readings stay in time order and a repeated dateTime for one sensor overwrites the
        // earlier value.
        if (sensorValue.equals("NaN") || sensorValue.equals("--")) {
          sensorData.sensorHeaders.get(sensorId).valuesByTime.put(new Date(dateTime), Float.MAX_VALUE);

        } else {
          sensorData.sensorHeaders.get(sensorId).valuesByTime.put(new Date(dateTime), Float.parseFloat(sensorValue));

        }

      }

    }
    // setSensor takes its timestamps from the first header's dates, so sensorHeaderList must not
    // be empty.
    view.setSensor(sensorData);

  }

  /**
   * check any data is valid
   */
  private float checkValid(String val) {
    // Returns 0 for "NaN" or "--" and otherwise the parsed float, e.g. "12.5" gives 12.5f. Any
    // other non-numeric text throws NumberFormatException.
    float validValue = 0;
    if (!(val.equals("NaN") || val.equals("--"))) {
      validValue = Float.parseFloat(val);
    }
    return validValue;
  }

  @Override
  public void receiveCommand(View root, int commandId, ReadableArray args) {
    super.receiveCommand(root, commandId, args);

    ReadableMap sensorInfo = args.getMap(0);

    ReadableArray recordList = args.getArray(1);


    RNChartView.ChartData sensorData = new RNChartView.ChartData();

    String startTime = sensorInfo.getString("startTime");
    String stopTime = sensorInfo.getString("stopTime");
    String recordNumStr = sensorInfo.getString("recordNum");
    int recordNum = Integer.parseInt(recordNumStr);

    sensorData.recordNum = recordNum;

    ReadableArray sensorHeaderList = sensorInfo.getArray("sensorHeaderList");

    for (int i = 0; i < sensorHeaderList.size(); i++) {

      RNChartView.SensorHeader sensor = new RNChartView.SensorHeader();

      ReadableMap sensorHeaderMap = sensorHeaderList.getMap(i);

      // checkValid turns "NaN" and "--" into 0, as on the prop path.
      float maxValue = checkValid(sensorHeaderMap.getString("maxValue"));
      float minValue = checkValid(sensorHeaderMap.getString("minValue"));
      float lowAlarmThreshold = checkValid(sensorHeaderMap.getString("lowAlarmThreshold"));
      float highAlarmThreshold = checkValid(sensorHeaderMap.getString("highAlarmThreshold"));
      String unitName = sensorHeaderMap.getString("unitName");
      int sensorIndex = Integer.parseInt(sensorHeaderMap.getString("sensorIndex"));
      String sensorName = sensorHeaderMap.getString("sensorName");

      sensor.maxValue = maxValue;
      sensor.minValue = minValue;
      sensor.highAlarmThreshold = highAlarmThreshold;
      sensor.lowAlarmThreshold = lowAlarmThreshold;
      sensor.unitName = unitName;
      sensor.sensorIndex = sensorIndex;
      sensor.sensorName = sensorName;

      sensorData.sensorHeaders.add(sensor);
    }

    Collections.sort(sensorData.sensorHeaders, new Comparator<RNChartView.SensorHeader>() {
      @Override
      public int compare(RNChartView.SensorHeader left, RNChartView.SensorHeader right) {
        return left.sensorIndex - right.sensorIndex;
      }
    });

    // Each record carries readings for several sensors, and each reading is filed by its sensorId,
    // not by its position j in sensorDataList.
    for (int i = 0; i < recordList.size(); i++) {
      ReadableMap recordMap = recordList.getMap(i);
      ReadableArray sensorDataList = recordMap.getArray("sensorDataList");

      for (int j = 0; j < sensorDataList.size(); j++) {
        ReadableMap sensorDataMap = sensorDataList.getMap(j);
        String sensorValue = sensorDataMap.getString("sensorValue");

        // 特殊情况处理
        if (sensorValue.equals("NaN") || sensorValue.equals("--")) {
          String dateTime = sensorDataMap.getString("dateTime");
          // sensorId is the sensor's position in the sorted list, as on the prop path. It must lie
          // in 0..size-1; otherwise get throws IndexOutOfBoundsException.
          sensorData.sensorHeaders.get(sensorDataMap.getInt("sensorId")).valuesByTime.put(new Date(dateTime), Float.MAX_VALUE);
        } else {
          String dateTime = sensorDataMap.getString("dateTime");
          sensorData.sensorHeaders.get(sensorDataMap.getInt("sensorId")).valuesByTime.put(new Date(dateTime), Float.parseFloat(sensorValue));
        }

      }

    }
    ((RNChartView) root).setSensor(sensorData);

  }
}
