/*
 * Shows logged sensor readings as a vertical stack of time charts, one item per shown sensor, with
 * a draggable cursor that reports each sensor's value at the chosen sample. setData loads the log
 * into per-sensor date-ordered maps and a list of sample times. bindViews registers the touch and
 * layout listeners only if that data is already present, so setData must run before onCreateView.
 * After the first layout pass, a one-shot listener measures the marker positions, builds the chart
 * items, starts the animation and fills the start and end labels. Float.MAX_VALUE marks an invalid
 * or missing reading throughout, and such values are hidden. saveScreenshot crops the window to
 * the chart area, writes a PNG and passes it to the email sender.
 */
package com.honeywell.his.ha.dc.app.alarm.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.DensityUtil;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.c.datalog.EventData;
import com.honeywell.his.ha.dc.c.c.datalog.LogData;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.c.c.datalog.SensorData;
import com.honeywell.his.ha.dc.c.c.datalog.SensorInfo;
import com.honeywell.his.ha.dc.files.EmailSender;
import com.honeywell.his.ha.dc.app.alarm.AlarmViewFactory;
import com.honeywell.his.ha.dc.c.l.metric.FloatUtils;
import com.honeywell.his.ha.dc.c.l.metric.StoragePaths;
import com.honeywell.his.ha.dc.framework.app.BaseFragment;
import com.honeywell.his.ha.dc.framework.view.chartView.ChartView;
import com.honeywell.his.ha.dc.framework.view.chartView.RuntimeReadingView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class ChartFragment extends BaseFragment {

  /**
   * Display width in pixels, read in onCreateView and used as the width of each divider line.
   */
  private int screenWidth;

  // Reference to different views in the layout
  private LinearLayout chartsLayout;
  private LinearLayout tooltipLayout;
  private LinearLayout leftLegendLayout;
  private LinearLayout rightLegendLayout;
  private TextView startDateView;
  private TextView startTimeView;
  private TextView endDateView;
  private TextView endTimeView;
  private TextView cursorDateView;
  private TextView cursorTimeView;
  private TextView cursorView;
  private ImageView leftMarker;
  private ImageView rightMarker;
  private RelativeLayout chartContainer;

  private float lastTouchY;
  /**
   * Total horizontal travel in pixels since the last touch reset; above 30 the gesture is treated
   * as a drag.
   */
  private float dragDistance;

  // Coordinates of the time chart area
  private int chartLeft;
  /**
   * Set in measureLayout to the screen x of the right marker's centre; chartLeft is the left
   * marker's centre, and the span between them is mapped onto timeStamps.
   */
  private int chartRight;
  // Bounds of the cursor tooltip position
  private int leftBound;
  /**
   * Clamp limits for the tooltip's left margin, so the tooltip stays between the two legends.
   */
  private int rightBound;

  // Padding for each chart item
  private int leftPadding = 40;
  private int topPadding = 10;

  /**
   * Measured in measureLayout; used to centre the tooltip on the touch point.
   */
  private int tooltipWidth;
  /**
   * Set in buildCharts from the container height; also used for the cursor length.
   */
  private int chartItemHeight;
  /**
   * Cached from the first value view measured in updateCursor; 0 means not yet measured.
   */
  private int valueWidth;
  /**
   * Pixel gaps between the cursor and a value label, horizontally and vertically.
   */
  private int labelOffsetX = 10;
  private int labelOffsetY = 10;

  // Last X position where cursor is touched
  private float lastTouchX = 0;

  // Info from sensor and device
  private LogHeader recordSet;
  private LogData eventDataSet;
  private BaseDevice deviceInfo;

  // Maps from sensor ID to sensor data
  private SparseArray<TreeMap<Date, Float>> sensorReadings;

  // This list represents the sample times. When user move cursor, we need to
  // figure out the real position of the reading value according to the list.
  private List<Date> timeStamps;

  // Maps that store the views so that we can update them when user moves cursor
  private TreeMap<Integer, TextView> valueViews = new TreeMap<Integer, TextView>();
  /**
   * Same keys as valueViews; only sensors that pass hasMultipleReadings get an entry.
   */
  private TreeMap<Integer, ImageView> markerViews = new TreeMap<Integer, ImageView>();
  /**
   * Filled only when the header reports at least one record; updateCursor reads the pixel position
   * of a value from here.
   */
  private HashMap<Integer, RuntimeReadingView> readingViews = new HashMap<Integer, RuntimeReadingView>();

  // Range information returned together with the alarm status
  private SparseArray<Float[]> rangeArrays = new SparseArray<Float[]>();

  // Key is sensor id, value is the alarm map of that sensor.
  private SparseArray<HashMap<String, Float>> alarmMaps = new SparseArray<HashMap<String, Float>>();

  // Make sure the layout initiation process only happen once.
  private boolean layoutDone = false;

  // Indicated whether it is the first time to draw
  private boolean firstDraw = true;

  /**
   * Runs once the views have real sizes and screen positions, which measureLayout needs.
   */
  ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

    @Override
    public void onGlobalLayout() {
      onLayoutReady();
      // Removing itself keeps later layout passes from calling onLayoutReady again.
      chartsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_chart, container, false);

    bindViews(view);

    WindowManager wm = (WindowManager)getActivity().getSystemService(
        Context.WINDOW_SERVICE);
    screenWidth = wm.getDefaultDisplay().getWidth();

    return view;
  }

  @Override
  public void onPause() {
    super.onPause();

    // Clearing the flag lets onLayoutReady build again when a newly registered listener fires; the
    // listener is also removed so no callback arrives while paused.
    layoutDone = false;
    chartsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
        globalLayoutListener);
  }

  @SuppressWarnings("deprecation") 
  private void loadSensorData() {

    // With no data, sensorReadings stays null, and buildCharts then returns without adding items.
    if (recordSet == null || eventDataSet == null) {
      return;
    }

    // One map per sensor in the header that is not discarded; readings of discarded sensors get no
    // map.
    sensorReadings = new SparseArray<TreeMap<Date, Float>>();
    // Create the maps in sensorReadings
    for (SensorInfo sensorInfo : recordSet.getSensorInfos()) {
      short sensorId = sensorInfo.getSensorID();
      if (!sensorInfo.isNeedDiscard(sensorId)) {
        TreeMap<Date, Float> readingMap = new TreeMap<Date, Float>();
        sensorReadings.put(sensorId, readingMap);
      }
    }

    ArrayList<? extends EventData> eventDataList = eventDataSet.getEventDataList();
    // Extract sensor data from record set, we will use them to build charts
    timeStamps = new ArrayList<Date>();
    for (EventData eventData : eventDataList) {
      Date eventTimestamp = eventData.getDateTime();
      // Every event adds a time, even one with no valid reading, so index i in timeStamps is the
      // i-th event.
      timeStamps.add(eventTimestamp);

      for (SensorData sensorData : eventData.getSensorDataMap().values()) {
        short sensorId = sensorData.getID();
        SensorInfo sensorInfo = findSensorInfo(sensorId);

        // Filter out those sensors that don't want to show
        if (sensorInfo.isNeedDiscard(sensorId)) {
          continue;
        }

        // Get real readings from sensor data
        Float reading = sensorData.getRealReading(recordSet);
        // A null reading adds no entry, so updateCursor finds nothing for that time and treats it
        // as invalid.
        if (reading == null) {
          continue;
        }

        TreeMap<Date, Float> readingMap = sensorReadings
            .get((int)sensorId);

        // Sentinel readings are stored as Float.MAX_VALUE, the marker computeRange,
        // hasMultipleReadings and the cursor code skip.
        if (FloatUtils.isInvalidSentinel(reading.floatValue())) {
          // Invalid reading
          readingMap.put(eventTimestamp, Float.MAX_VALUE);
        } else {
          readingMap.put(eventTimestamp, reading);
        }
      }
    }
  }

  /**
   * Maps the cursor's x position to the nearest sample and shows each sensor's value there,
   * placing its label and marker at the value's height.
   */
  private void updateCursor(int cursorX) {
    // cursorX is non-central point, so we need to compute central point.
    cursorX += cursorView.getMeasuredWidth() / 2;

    if (timeStamps == null || timeStamps.size() <= 0) {
      return;
    }

    // Linear map onto sample indices, e.g. chartLeft 100, chartRight 500, 5 samples, centre 300:
    // 200/400*4 = 2, so index 2; rounding picks the nearest sample.
    int pointIndex = Math
        .round((float)(cursorX - chartLeft) / (chartRight - chartLeft)
            * (timeStamps.size() - 1));

    Date curTime = timeStamps.get(pointIndex);
    cursorDateView.setText(DateUtils.formatDate("MMM dd", curTime));
    cursorTimeView.setText(DateUtils.formatDate("HH:mm:ss", curTime));
    // Only sensors with value views are updated, i.e. those that passed hasMultipleReadings.
    for (Integer sensorId : valueViews.keySet()) {
      TreeMap<Date, Float> sensorData = sensorReadings.get(sensorId);
      if (sensorData.size() > 1) {
        Float sensorValue = sensorData.get(curTime);
        // No reading at this exact time counts as invalid, so the label and marker are hidden
        // below.
        if (sensorValue == null) {
          sensorValue = Float.MAX_VALUE;
        }

        TextView valueView = valueViews.get(sensorId);
        if (valueWidth == 0) {
          valueWidth = valueView.getMeasuredWidth();
        }

        ImageView markerView = markerViews.get(sensorId);
        SensorInfo sensorInfo = findSensorInfo(sensorId);
        // The int cast truncates, e.g. 12.7 shows as "12"; invalid values keep their float text so
        // setValuesVisible can recognise them.
        if (sensorInfo != null && sensorInfo.getSensorClass().isShowIntegerValue()
            && sensorValue.floatValue() != Float.MAX_VALUE) {
          valueView.setText(String.valueOf((int)sensorValue.floatValue()));
        } else {
          valueView.setText(String.valueOf(sensorValue));
        }
        // A position of -1 from the reading view, or an invalid value, hides this sensor's label
        // and marker.
        float valuePos = readingViews.get(sensorId).getValueAt(cursorX);
        if (valuePos == -1 || sensorValue.floatValue() == Float.MAX_VALUE) {
          markerView.setVisibility(View.GONE);
          valueView.setVisibility(View.GONE);

        } else {
          markerView.setVisibility(View.VISIBLE);
          valueView.setVisibility(View.VISIBLE);

          // The label's bottom sits labelOffsetY pixels above the point's y position.
          int valueMarginTop = (int)(valuePos - valueView.getMeasuredHeight() - labelOffsetY);

          RelativeLayout.LayoutParams valueParams = (RelativeLayout.LayoutParams)valueView
              .getLayoutParams();
          // Put the label on the left of the cursor if it would pass the chart's right edge
          int lableX = cursorX + labelOffsetX;
          int valueRight = lableX + this.valueWidth;
          // E.g. cursor 480, offset 10, cached width 40, chartRight 500: 490 + 40 = 530 > 500, so
          // the label moves to 480 - 10 - width.
          if(valueRight > chartRight) {
            lableX = cursorX - labelOffsetX - valueView.getMeasuredWidth();
          }
          valueParams.setMargins(lableX, valueMarginTop, 0, 0);
          valueView.requestLayout();

          // The marker is centred on the point both vertically and horizontally.
          int markerMarginTop = (int)(valuePos - markerView.getMeasuredHeight() / 2);

          RelativeLayout.LayoutParams markerParmas = (RelativeLayout.LayoutParams)markerView
              .getLayoutParams();
          markerParmas.setMargins(cursorX - markerView.getMeasuredWidth() / 2, markerMarginTop,
              0, 0);
          markerView.requestLayout();
        }
      }
    }
  }

  /**
   * Labels the chart ends with the first and last sample times; timeStamps is in event order.
   */
  private void updateDateLabels() {
    if (timeStamps == null || timeStamps.size() <= 0) {
      return;
    }

    Date startTime = timeStamps.get(0);
    Date endTime = timeStamps.get(timeStamps.size() - 1);

    int[] leftPos = new int[2];
    leftMarker.getLocationOnScreen(leftPos);

    startDateView.setText(DateUtils.formatDate("MMM dd", startTime));
    startTimeView.setText(DateUtils.formatDate("HH:mm:ss", startTime));
    endDateView.setText(DateUtils.formatDate("MMM dd", endTime));
    endTimeView.setText(DateUtils.formatDate("HH:mm:ss", endTime));
  }

  /**
   * Shows or hides the tooltip, cursor and every value label and marker together; a label is never
   * shown while its text is the one written for Float.MAX_VALUE.
   */
  private void setValuesVisible(Boolean toVisible) {
    tooltipLayout.setVisibility(toVisible ? View.VISIBLE : View.GONE);
    // INVISIBLE rather than GONE keeps the cursor's layout space, so its stored margin stays
    // meaningful.
    cursorView.setVisibility(toVisible ? View.VISIBLE : View.INVISIBLE);
    // Only make the value views and markers visible if reading is valid
    for (Integer sensorId : valueViews.keySet()) {
      TextView valueView = valueViews.get(sensorId);
      boolean valueVisible = toVisible
          && !String.valueOf(Float.MAX_VALUE).equals(valueView.getText());
      valueView.setVisibility(valueVisible ? View.VISIBLE : View.INVISIBLE);
      markerViews.get(sensorId).setVisibility(
          valueVisible ? View.VISIBLE : View.INVISIBLE);
    }
  }

  /**
   * Uses raw screen coordinates. Moves add up horizontal travel, and once the total passes 30 px
   * each further move drags the cursor, e.g. three moves of 12 px reach 36 and the third one moves
   * it.
   */
  private View.OnTouchListener touchListener = new View.OnTouchListener() {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          lastTouchX = event.getRawX();
          lastTouchY = event.getRawY();
          break;

        case MotionEvent.ACTION_MOVE:
          float curX = event.getRawX();
          float curY = event.getRawY();
          float moveDistance = Math.abs(curX - lastTouchX);
          lastTouchX = curX;
          lastTouchY = curY;
          dragDistance += moveDistance;

          if (dragDistance > 30) {
            moveCursor(curX);
            setValuesVisible(true);
          }

          break;
        case MotionEvent.ACTION_UP:
          float upX = event.getRawX();
          event.getRawY();
          dragDistance += Math.abs(upX - lastTouchX);
          // A tap (total travel at most 30 px) at least 60 px from the cursor's left margin hides
          // the values; a tap near the cursor leaves them.
          if (Math.abs(upX
              - ((RelativeLayout.LayoutParams)cursorView.getLayoutParams()).leftMargin) >= 60
              && dragDistance <= 30) {
            // A tap away from the cursor, not a drag, hides the values
            setValuesVisible(false);
          }

          resetTouch();
          break;
      }
      // Consuming every event keeps the MOVE and UP events of the gesture coming to this listener.
      return true;
    }

  };

  /**
   * measureLayout must run before buildCharts because the chart views are built with chartLeft and
   * chartRight.
   */
  private void onLayoutReady() {
    if (!layoutDone) {
      layoutDone = true;
      measureLayout();

      buildCharts();
      startAnimation();

      // One record or fewer has no time span, so the legends are hidden instead of labelled.
      if (recordSet.getRecordNum() > 1) {
        updateDateLabels();
      } else {
        // graph is empty, no data
        leftLegendLayout.setVisibility(View.INVISIBLE);
        rightLegendLayout.setVisibility(View.INVISIBLE);
      }
    }
  }

  private void resetTouch() {
    lastTouchX = 0.0f;
    dragDistance = 0.0f;
  }

  private ImageView createMarker() {
    // Marker view initiation
    ImageView markerView = new ImageView(ChartFragment.this.getActivity());
    markerView.setImageResource(R.drawable.chart_marker);
    // Created hidden; only cursor updates and setValuesVisible show it.
    markerView.setVisibility(View.INVISIBLE);

    return markerView;
  }

  private TextView createValueView() {
    // Value view initiation
    TextView valueView = new TextView(ChartFragment.this.getActivity());
    valueView.setTextSize(12.0f);
    valueView.setTextColor(getResources().getColor(R.color.dark_blue));
    valueView.setText("00.0");
    valueView.setVisibility(View.INVISIBLE);

    return valueView;
  }

  /**
   * Builds one chart item, with its alarm view, runtime reading view, value
   * view, marker and divider, for each sensor that is shown on the UI.
   */
  private void buildCharts() {

    if (recordSet == null || sensorReadings == null) {
      return;
    }

    // Valid only after layout, which is why this runs from onLayoutReady.
    final int containerHeight = chartContainer.getHeight();
    List<? extends SensorInfo> sensors = filterSensorInfos();
    // add some space between items
    int dividerPadding = DensityUtil.dip2px(MCSApplication.getInstance(), 5.0f);
    // E.g. container 800 px, divider padding 10 px: 2 sensors give 390 px each, 6 sensors give 190
    // px each, a total of 1140 px, more than the container height.
    if (sensors.size() > 0) {
      // At most four items share the container height; with fewer sensors
      // the height is divided by the sensor count.
      chartItemHeight = (containerHeight / (sensors.size() <= 4 ? sensors.size() : 4))
          - dividerPadding;
    }

    // Make the cursor as long as the total height
    cursorView.setHeight(chartItemHeight * countShownSensors(sensors));

    for (SensorInfo sensorInfo : sensors) {
      RelativeLayout itemLayout = new RelativeLayout(ChartFragment.this
          .getActivity());
      short sensorId = sensorInfo.getSensorID();

      TreeMap<Date, Float> readingMap = sensorReadings
          .get(sensorId);

      String name = sensorInfo.getSensorName();
      String unit = "";
      // "CO(ppm)" gives name "CO" and unit "ppm": the unit is everything after "(" minus the last
      // character. An index of 0 or no "(" keeps the full name.
      int unitPos = name.indexOf("(");
      if (unitPos > 0) {
        name = name.substring(0, unitPos);
        unit = sensorInfo.getSensorName().substring(unitPos + 1,
            sensorInfo.getSensorName().length() - 1);
      }

      SensorInfo headerInfo = findSensorInfo(sensorId);
      // Skip sensors that are not shown on the UI
      if(!headerInfo.shouldBeShowingOnUI()){
    	  continue;
      }

      HashMap<String, Float> alarmReadingMap = getAlarmReadingMap(sensorInfo);

      // Find out the top reading and low reading among all the valid readings
      Float[] range = computeRange(readingMap);
      Float lowReading = range[1];
      Float topReading = range[0];
      Float topReadingValue = range[2];

      // The result holds the alarm map at 0, a possibly null alarm status at 1, the rangeArrays
      // key at 2 and the range values at 3.
      Object[] rangMapAndeventType = eventDataSet.getRangeMapAndAlarmStatus(
          alarmReadingMap, lowReading, topReading, headerInfo.getSensorClass());
      rangeArrays.put((Integer)rangMapAndeventType[2],
          (Float[])rangMapAndeventType[3]);
      HashMap<String, Float> alarmMap = (HashMap<String, Float>)rangMapAndeventType[0];
      Integer alarmStatus = null;
      if(rangMapAndeventType[1] != null) {
        alarmStatus = (Integer)rangMapAndeventType[1];
      }
      alarmMaps.put(sensorId, alarmMap);

      ChartView alarmView = AlarmViewFactory.createAlarmView(
    		  ChartFragment.this.getActivity(), name, unit, chartLeft,
          chartRight, chartItemHeight, alarmMap, topReadingValue,
          headerInfo.getSensorClass(), leftPadding, topPadding, alarmStatus);
      // A null view ends the whole build; items already added stay in chartsLayout.
      if(alarmView == null){
    	  return;
      }

      if(headerInfo.getSensorClass().isShowIntegerValue()){
    	  alarmView.setReadingType(1);
      }else{
    	  alarmView.setReadingType(0);
      }

      itemLayout.setLayoutParams(new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, chartItemHeight));

      itemLayout.addView(alarmView);

      if (recordSet.getRecordNum() > 0) {
        // Draw runtime reading chart
        RuntimeReadingView runtimeReadingView = new RuntimeReadingView(
        		ChartFragment.this.getActivity(), chartLeft, chartRight, chartItemHeight,
            headerInfo.getSensorClass(), readingMap, alarmMap, leftPadding,
            topPadding);
        readingViews.put((int)sensorId, runtimeReadingView);
        itemLayout.addView(runtimeReadingView);
      }

      // If have multiple readings, then add value view and
      // marker view.
      if (hasMultipleReadings(readingMap)) {
        TextView valueView = createValueView();
        valueViews.put((int)sensorId, valueView);

        ImageView markerView = createMarker();
        markerViews.put((int)sensorId, markerView);

        itemLayout.addView(valueView);
        itemLayout.addView(markerView);
      }

      // Divider line
      TextView divider = new TextView(ChartFragment.this.getActivity());
      divider.setBackgroundColor(getResources().getColor(R.color.EEEEEE_gray));
      divider.setWidth(screenWidth);
      divider.setHeight(DensityUtil.dpToPx(ChartFragment.this.getActivity(), 1));
      itemLayout.addView(divider);

      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)divider
          .getLayoutParams();
      // reserver padding for divider
      params.setMargins(0, chartItemHeight
          - DensityUtil.dpToPx(ChartFragment.this.getActivity(), 2), 0, 0);
      divider.requestLayout();

      chartsLayout.addView(itemLayout);
    }
  }

  /**
   * Only the first call after creation animates; later builds draw at once.
   */
  private void startAnimation() {
    // Start animation for all sensor runtime reading views

    for (RuntimeReadingView readingView : readingViews.values()) {
      readingView.setAnimate(firstDraw);
    }
    firstDraw = false;
  }

  private HashMap<String, Float> getAlarmReadingMap(SensorInfo sensorInfo) {

    return sensorInfo.getAlarmReadingMap();
  }

  /**
   * Creates the folder under the storage root if it is missing; the returned path ends with a
   * slash.
   */
  private String getConfigDir(){
    String root = StoragePaths.getStorageRoot().getPath();
    String configPath = root + "/DeviceConfigurator/";
    File configDir = new File(configPath);
    if(!configDir.exists()){
      configDir.mkdirs();
    }
    return configPath;
  }

  /**
   * Skips Float.MAX_VALUE entries. E.g. {MAX, 5, 2, 9} in date order gives top 9, low 2, first 5;
   * an empty or all-invalid map gives three nulls.
   */
  private Float[] computeRange(TreeMap<Date, Float> readingMap) {

    Float topReading = null;
    Float lowReading = null;
    Float topReadingValue = null;

    for(Date ts: readingMap.keySet()){
      if(readingMap.get(ts) == Float.MAX_VALUE) {
        continue;
      }
      if(topReading == null || topReading < readingMap.get(ts)){
        topReading = readingMap.get(ts);
      }
      if(lowReading == null || lowReading > readingMap.get(ts)){
        lowReading = readingMap.get(ts);
      }
      if(topReadingValue == null) {
        topReadingValue = readingMap.get(ts);
      }
    }

    Float[] range = new Float[3];
    range[0] = topReading;
    range[1] = lowReading;
    range[2] = topReadingValue;
    return range;
  }

  /**
   * Linear search of the header's sensor list; returns null when the ID is not found.
   */
  private SensorInfo findSensorInfo(int sensorId) {
    List<? extends SensorInfo> sensors = recordSet.getSensorInfos();
    for (SensorInfo sensorInfo : sensors) {
      if (sensorInfo.getSensorID() == sensorId) {
        return sensorInfo;
      }
    }
    return null;
  }

  /**
   * Removes discarded sensors in place from the list getSensorInfos returned, through its
   * iterator, and returns that same list.
   */
  private List<? extends SensorInfo> filterSensorInfos() {

    List<? extends SensorInfo> sensorInfos = recordSet.getSensorInfos();
    if (sensorInfos.size() <= 0) {
      return sensorInfos;
    }

    Iterator<? extends SensorInfo> itr = sensorInfos.iterator();
    SensorInfo curInfo = null;
    while (itr.hasNext()) {
      curInfo = itr.next();

      if (curInfo.isNeedDiscard(curInfo.getSensorID())) {
        itr.remove();
      }
    }
    return sensorInfos;
  }

  /**
   * Counts sensors that shouldBeShowingOnUI, looking each one up again in the header by its ID.
   */
  private int countShownSensors(List<? extends SensorInfo> sensors){
    int num = 0;
    for(SensorInfo info: sensors){
      SensorInfo headerInfo = findSensorInfo(info.getSensorID());
      if(headerInfo.shouldBeShowingOnUI()){
    	  num ++;
      }
    }
    return num;
  }

  private void bindViews(View baseView) {

    RelativeLayout chartFullLayout = (RelativeLayout)baseView
        .findViewById(R.id.chart_full_layout);

    chartsLayout = (LinearLayout)baseView
        .findViewById(R.id.chart_item_layout_group);

    tooltipLayout = (LinearLayout)baseView
        .findViewById(R.id.cursor_tooltip_layout);
    leftLegendLayout = (LinearLayout)baseView
        .findViewById(R.id.left_legend_layout);
    rightLegendLayout = (LinearLayout)baseView
        .findViewById(R.id.right_legend_layout);
    startDateView = (TextView)baseView.findViewById(R.id.start_date);
    startTimeView = (TextView)baseView.findViewById(R.id.start_time);
    endDateView = (TextView)baseView.findViewById(R.id.end_date);
    endTimeView = (TextView)baseView.findViewById(R.id.end_time);

    cursorDateView = (TextView)baseView.findViewById(R.id.cursor_date);
    cursorTimeView = (TextView)baseView.findViewById(R.id.cursor_time);

    cursorView = (TextView)baseView
        .findViewById(R.id.runtime_reading_RelativeLayout);

    leftMarker = (ImageView)baseView.findViewById(R.id.left_marker);
    rightMarker = (ImageView)baseView.findViewById(R.id.right_marker);

    // With more than one record, the touch and layout listeners are registered here; otherwise no
    // chart is ever built for this view.
    if (recordSet != null && recordSet.getRecordNum() > 1) {
      chartsLayout.setOnTouchListener(touchListener);
      chartsLayout.getViewTreeObserver().addOnGlobalLayoutListener(
          globalLayoutListener);
    } else {
      // graph is empty, no data
      leftLegendLayout.setVisibility(View.INVISIBLE);
      rightLegendLayout.setVisibility(View.INVISIBLE);
    }

    chartContainer = (RelativeLayout)baseView
        .findViewById(R.id.chart_view_layout_group);
  }

  /**
   * Counts adjacent pairs of valid readings and needs two of them. E.g. [3,4,5] and [3,4,MAX,5,6]
   * return true, while [3,4] has one pair and returns false. The first value never counts, because
   * lastReading starts at Float.MAX_VALUE.
   */
  private boolean hasMultipleReadings(TreeMap<Date, Float> readingMap) {
    if (readingMap.size() <= 1) {
      return false;
    }

    Float lastReading = Float.MAX_VALUE;
    int readingCount = 0;
    for (Float curReading : readingMap.values()) {
      if (curReading != Float.MAX_VALUE && lastReading != Float.MAX_VALUE) {
        // count pairs of consecutive valid readings
        readingCount++;
      }
      if (readingCount > 1) {
        // have enough readings, do not need to loop again
        return true;
      }
      lastReading = curReading;
    }

    return false;
  }

  private void measureLayout() {
    // All feature value is according to the left marker and right marker,
    // including chart view, runtime view, marker view, value view and
    // tooltip layout. If left marker or right marker moved, all these
    // views need to change.

    tooltipWidth = tooltipLayout.getMeasuredWidth();

    int[] leftPos = new int[2];
    leftMarker.getLocationOnScreen(leftPos);
    // Chart ends are the horizontal centres of the two markers on screen.
    chartLeft = leftPos[0] + leftMarker.getMeasuredWidth() / 2;

    int[] rightPos = new int[2];
    rightMarker.getLocationOnScreen(rightPos);
    chartRight = rightPos[0] + rightMarker.getMeasuredWidth() / 2;

    // The tooltip's left edge stays 5 dp right of the left legend, and its right edge 5 dp left of
    // the right legend.
    leftBound = (int)(leftLegendLayout.getX() + leftLegendLayout.getMeasuredWidth() + DensityUtil
        .dpToPx(ChartFragment.this.getActivity(), 5));
    rightBound = (int)(rightLegendLayout.getX() - tooltipWidth - DensityUtil
        .dpToPx(ChartFragment.this.getActivity(), 5));

    // Hidden until the first drag calls setValuesVisible(true).
    tooltipLayout.setVisibility(View.GONE);
  }

  /**
   * The touch x becomes the cursor's left margin, clamped so the cursor's centre stays within
   * chartLeft..chartRight, e.g. width 20, chartLeft 100, touch 50: margin 90, centre 100.
   */
  private void moveCursor(float curX) {
    int markerMarginLeft = (int)curX;

    // Update cursor position
    RelativeLayout.LayoutParams cursorParams = (RelativeLayout.LayoutParams)cursorView
        .getLayoutParams();
    if (markerMarginLeft <= (chartLeft - cursorView.getMeasuredWidth() / 2)) {
      // Out of left bound
      markerMarginLeft = chartLeft - cursorView.getMeasuredWidth() / 2;
    } else if (markerMarginLeft >= (chartRight - cursorView.getMeasuredWidth() / 2)) {
      // Out of right bound
      markerMarginLeft = chartRight - cursorView.getMeasuredWidth() / 2;
    }
    cursorParams.setMargins(markerMarginLeft, 0, 0, 0);
    cursorView.requestLayout();

    // Receives the clamped margin; updateCursor adds half the width itself.
    updateCursor(markerMarginLeft);

    // Update tooltip position
    RelativeLayout.LayoutParams tooltipParams = (RelativeLayout.LayoutParams)tooltipLayout
        .getLayoutParams();
    // The tooltip is centred on the raw touch x, not the clamped cursor, then clamped to the
    // bounds from measureLayout.
    int toolTipLeft = (int)curX - tooltipWidth / 2;
    if (toolTipLeft <= leftBound) {
      // Out of left bound
      toolTipLeft = leftBound;
    } else if (toolTipLeft >= rightBound) {
      // Out of right bound
      toolTipLeft = rightBound;
    }
    tooltipParams.setMargins(toolTipLeft, 0, 0, 0);
    tooltipLayout.requestLayout();
  }

  /**
   * The file is named from the serial number and the record start time, and saved as PNG in the
   * config folder. The window's drawing cache is cropped to the chart container's vertical span at
   * full width.
   */
  public void saveScreenshot() {
    String fileName = deviceInfo.getSerialNumber() + "-"
        + DateUtils.formatDate(DateUtils.getFileDatePattern(), recordSet.getStartTime());
    String path = getConfigDir() + "/" + fileName + ".png";

    View rootView = getActivity().getWindow().getDecorView();
    rootView.setDrawingCacheEnabled(true);
    Bitmap fullBitmap = rootView.getDrawingCache();
    
    int[] location = new int[2];
    chartContainer.getLocationInWindow(location);
    int top = location[1];
    int height = chartContainer.getHeight();
    Bitmap bitmap = Bitmap.createBitmap(fullBitmap, 0, top, fullBitmap.getWidth(), height);

    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(path);
      // PNG is lossless, so the quality argument 100 does not change the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
      fos.close();
    } catch(IOException e1){
    }
    // The cache is turned off only after the crop has been taken from it.
    rootView.setDrawingCacheEnabled(false);
    
    EmailSender.sendFileWithTitle(getActivity(), path, fileName);
  }

  /**
   * Loads the readings immediately; call this before onCreateView so bindViews sees the record
   * count.
   */
  public void setData(BaseDevice device, LogHeader logHeader, LogData logData){
    deviceInfo = device;
    recordSet = logHeader;
    eventDataSet = logData;
    loadSensorData();
  }
}
