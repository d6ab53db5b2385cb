package com.honeywell.his.ha.dc.framework.rn_module;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.libraries.maps.R;
import com.honeywell.his.ha.dc.app.eventlog.view.multirae.MultiRAEAlarmView;
import com.honeywell.his.ha.dc.c.device.model.GasSensor;
import com.honeywell.his.ha.dc.framework.view.chartView.RuntimeReadingView;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.DensityUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Hosts one chart row per sensor and a draggable selector. Dragging shows the selected timestamp
 * and each sensor's value at that point.
 */
public class RNChartView extends FrameLayout {
  private float lastTouchX = 0;
  private float totalMoveX = 0;
  private int timeBarWidth;
  private int timeBarMinMargin;
  private int timeBarMaxMargin;
  private int chartLeft = 200;
  /**
   * Placeholder until measureLayout sets it to the right marker's centre. Touch X, chartLeft and
   * chartRight are all in screen coordinates.
   */
  private int chartRight = getContext().getResources().getDisplayMetrics().widthPixels;
  private int contentHeight;
  private ChartData sensorData;

  private List<Date> timestamps = new ArrayList<>();

  private TreeMap<Integer, ImageView> indicatorIcons = new TreeMap<>();
  private TreeMap<Integer, TextView> valueLabels = new TreeMap<>();

  private HashMap<Integer, RuntimeReadingView> runtimeViews = new HashMap<>();

  private int labelOffsetY = 10;
  private int labelOffsetX = 10;
  private int maxLabelWidth;

  private int readingWidth = 40;
  private int readingPadding = 10;


  private final LinearLayout chartContainer;
  private TextView selectorLabel;
  private LinearLayout timeSelector;
  private final LinearLayout leftLabelBox;
  private final LinearLayout rightLabelBox;

  private final TextView startDateText;
  private final TextView startTimeText;
  private final TextView endDateText;
  private final TextView endTimeText;

  private final ImageView leftMarker;
  private final ImageView rightMarker;

  private TextView selectedDateText;
  private TextView selectedTimeText;

  /**
   * Consumes every event on the chart container. Once the finger has travelled more than 30px in
   * total, the selector follows it. A tap that travels at most 30px and lands 60px or more from
   * the selector's left margin hides it.
   */
  private OnTouchListener touchListener = new OnTouchListener() {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      int action = event.getAction();

      switch (action) {
        // touch down tag
        case MotionEvent.ACTION_DOWN:
          // record x value when touch
          lastTouchX = event.getRawX();
          break;

        // move tag
        case MotionEvent.ACTION_MOVE:
          float currentTouchX = event.getRawX();

          // The absolute value means back-and-forth motion adds up. Moving +20 then -15 counts as
          // 35px, not 5px.
          float shiftX = Math.abs(currentTouchX - lastTouchX);

          // reset old value
          lastTouchX = currentTouchX;
          totalMoveX += shiftX;

          // recording the relative moving distance
          String difText = "mTotalDifX:" + totalMoveX;

          // if the moving distance is too large, I consider it is moving
          if (totalMoveX > 30) {

            // update selector position
            updateSelectorPosition(currentTouchX);

            // make the selector label is visible
            setSelectorVisible(true);
          }
          break;
        case MotionEvent.ACTION_UP:
          // got the final up position
          float upTouchX = event.getRawX();
          float upTouchY = event.getRawY();

          // update distance again
          totalMoveX += Math.abs(upTouchX - lastTouchX);

          // the left margin of time selector
          RelativeLayout.LayoutParams selectorParams = (RelativeLayout.LayoutParams) selectorLabel.getLayoutParams();
          int leftMargin = selectorParams.leftMargin;

          // condition: a tap away from the selector hides the time selector
          if (

              Math.abs(upTouchX - leftMargin) >= 60 &&

              totalMoveX <= 30) {
            // hidden the time selector and just keep the page
            setSelectorVisible(false);
          }

          // reset the touch tracking
          resetTouchDeltas();
          break;
      }

      return true;
    }
  };

  private void resetTouchDeltas() {
    lastTouchX = 0;
    totalMoveX = 0;
  }

  private ImageView createIndicatorIcon() {
    ImageView indicatorIcon = new ImageView(getContext());
    indicatorIcon.setImageResource(R.mipmap.no_device_pair);
    indicatorIcon.setVisibility(INVISIBLE);
    return indicatorIcon;
  }

  private TextView createValueLabel() {
    TextView valueLabel = new TextView(getContext());
    valueLabel.setTextSize(12);
    valueLabel.setTextColor(getResources().getColor(R.color.dark_blue));
    valueLabel.setText("");
    valueLabel.setVisibility(INVISIBLE);
    return valueLabel;
  }

  private void disableReadingAnimations() {
    for (RuntimeReadingView view : runtimeViews.values()) {
      view.setAnimate(false);
    }
  }

  /**
   * True only when at least two values each follow a valid value, with Float.MAX_VALUE counting as
   * missing. [1,2,3] and [1,2,MAX,3,4] give true; [1,2] and [1,MAX,2] give false.
   */
  private boolean hasMultipleValues(TreeMap<Date, Float> valuesByTime) {
    if (valuesByTime.size() <= 1) {
      return false;
    }
    float lastValue = Float.MAX_VALUE;
    int validCount = 0;
    for (float value : valuesByTime.values()) {
      if (value != Float.MAX_VALUE && lastValue != Float.MAX_VALUE) {
        validCount++;
      }
      if (validCount > 1) {
        return true;
      }
      lastValue = value;
    }
    return false;
  }

  /**
   * calculate management bar size and something
   */
  private void measureLayout() {

    // width of the top time bar
    timeBarWidth = timeSelector.getMeasuredWidth();

    // caculate the left bar position
    int[] leftLocation = new int[2];
    leftMarker.getLocationOnScreen(leftLocation);

    // chartLeft is the horizontal centre of the left marker.
    chartLeft = leftLocation[0] + leftMarker.getMeasuredWidth() / 2;

    // caculate the content height
    // the space below the time bar is split into four rows
    contentHeight = (getHeight() - timeSelector.getHeight()) / 4 - 30;

    // the selector spans four rows
    selectorLabel.setHeight(contentHeight * 4);

    // caculate the right bar position
    int[] rightLocation = new int[2];
    rightMarker.getLocationOnScreen(rightLocation);

    chartRight = rightLocation[0] + rightMarker.getMeasuredWidth() / 2;

    // caculate the time bar min margin
    timeBarMinMargin = (int) (leftLabelBox.getX() + leftLabelBox.getMeasuredWidth() + DensityUtil.dp2px(getContext(), 5));

    // caculate the time bar max margin
    timeBarMaxMargin = (int) (rightLabelBox.getX() - timeBarWidth - DensityUtil.dp2px(getContext(), 5));

    // hidden the time label in top, just show them in moving tag
    timeSelector.setVisibility(GONE);

  }

  /**
   * update the up selector position, means the frame that coverd two gas reading views
   * the selector position may be overflow out of the content size, so should to set it to the max or min
   * in its boundary
   */
  private void updateSelectorPosition(float currentTouchX) {

    // Clamps the selector so its centre stays between chartLeft and chartRight. Within that range
    // the left margin is the raw touch X. Example: width 20 and chartLeft 200, a touch at 150
    // gives margin 190.
    int currentX = (int) currentTouchX;

    // update time selector position

    // selector layout params
    RelativeLayout.LayoutParams selectorParams = (RelativeLayout.LayoutParams) selectorLabel.getLayoutParams();



    // the left side, set to left line
    if (currentX <= chartLeft - selectorLabel.getMeasuredWidth() / 2) {
      selectorParams.setMargins(chartLeft - selectorLabel.getMeasuredWidth() / 2, 0, 0, 0);

      // the middle
    } else if (currentX < chartRight - selectorLabel.getMeasuredWidth() / 2) {
      selectorParams.setMargins(currentX, 0, 0, 0);

      // the right side, set to right line
    } else {
      selectorParams.setMargins(chartRight - selectorLabel.getMeasuredWidth() / 2, 0, 0, 0);
    }

    // need update layout
    selectorLabel.requestLayout();

    // update time label
    setCurrentSelectData(selectorParams.leftMargin);

    // update top management bar position

    // get the layout params
    RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) timeSelector.getLayoutParams();

    // from min to max
    int topMinMargin = timeBarMinMargin;
    int topMaxMargin = timeBarMaxMargin;

    // Centres the time bar on the finger, clamped to [timeBarMinMargin, timeBarMaxMargin].
    // Example: bar width 100, limits 50..500, a touch at 300 gives margin 250.
    if (currentX - timeBarWidth / 2 > topMinMargin) {

      if (currentX - timeBarWidth / 2 < topMaxMargin) {
        topMinMargin = currentX - timeBarWidth / 2;
      } else {
        topMinMargin = topMaxMargin;
      }

    }

    topParams.setMargins(topMinMargin, 0, 0, 0);

    // need update layout
    timeSelector.requestLayout();
  }

  /**
   * update the labels of the most left and right position of the content
   */
  private void updateTimeLabels() {

    // With no timestamps, the edge labels keep whatever text they had.
    if (timestamps == null || timestamps.size() <= 0) {
      return;
    }

    // get the start and end date
    Date s = timestamps.get(0);
    Date e = timestamps.get(timestamps.size() - 1);

    // get the left position of the content
    int[] leftMarkerLocation = new int[2];
    leftMarker.getLocationOnScreen(leftMarkerLocation);




    // update left date label
    startDateText.setText(DateUtils.format("MMM dd", s));

    // update left time label
    startTimeText.setText(DateUtils.format("HH:mm:ss", s));

    // update right date label
    endDateText.setText(DateUtils.format("MMM dd", e));

    // update right time label
    endTimeText.setText(DateUtils.format("HH:mm:ss", e));

  }

  /**
   * show or hide the selector, the time bar and the value labels
   */
  private void setSelectorVisible(Boolean visible) {


    timeSelector.setVisibility(visible ? VISIBLE : GONE);
    // The selector becomes INVISIBLE rather than GONE, so it keeps its layout space.
    selectorLabel.setVisibility(visible ? VISIBLE : INVISIBLE);

    // show the value
    for (Integer index : valueLabels.keySet()) {
      TextView valueLabel = valueLabels.get(index);

      // A label whose text is the string form of Float.MAX_VALUE holds a missing reading and stays
      // hidden, as does one left GONE because the curve has no reading at the selector.
      boolean isVisible = visible
        && !String.valueOf(Float.MAX_VALUE).equals(valueLabel.getText())
        && valueLabel.getVisibility() != GONE;

      valueLabel.setVisibility(isVisible ? VISIBLE : INVISIBLE);

      // indicatorIcons and valueLabels are filled together in buildRows, so they share the same
      // keys.
      ImageView indicatorIcon = indicatorIcons.get(index);

      indicatorIcon.setVisibility(isVisible ? VISIBLE : INVISIBLE);

    }


  }

  private void setCurrentSelectData(int selectorMargin) {

    // move 1/2 selector width left, so calculate the selector middle X
    int currentX = selectorMargin + selectorLabel.getMeasuredWidth() / 2;

    if (timestamps == null || timestamps.size() <= 0) {
      return;
    }

    // caculate the current date and time according current position
    int index = Math.round((float) (currentX - chartLeft) / (chartRight - chartLeft)
      * (timestamps.size() - 1));

    Date d = timestamps.get(index);

    // update date label
    selectedDateText.setText(DateUtils.format("MMM dd", d));

    // update time label
    selectedTimeText.setText(DateUtils.format("HH:mm:ss", d));

    for (Integer row : valueLabels.keySet()) {
      TreeMap<Date, Float> valuesByTime = sensorData.sensorHeaders.get(row).valuesByTime;


      // A sensor with one sample or none has no position to track.
      if (valuesByTime.size() <= 1) {
        continue;
      }

      // show the current data
      Float data = valuesByTime.get(d);

      // get value label
      TextView valueLabel = valueLabels.get(row);

      // get max label width
      if (maxLabelWidth == 0) {
        maxLabelWidth = valueLabel.getMeasuredWidth();
      }

      // get line circle icon
      ImageView indicatorIcon = indicatorIcons.get(row);

      // set label data
      valueLabel.setText(String.valueOf(data));

      // update data label and the indicator icon
      float readingY = runtimeViews.get(row).getValueAt(currentX);

      // hide both when there is no reading at this position
      if (readingY == -1 || data == Float.MAX_VALUE) {
        indicatorIcon.setVisibility(GONE);
        valueLabel.setVisibility(GONE);
        continue;
      } else {
        indicatorIcon.setVisibility(VISIBLE);
        valueLabel.setVisibility(VISIBLE);
      }

      // caculate the margin top the label to show in top
      int marginTop = (int) (readingY - valueLabel.getMeasuredHeight() - labelOffsetY);

      RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) valueLabel.getLayoutParams();

      int startOffsetX = labelOffsetX;

      // if the current label is over the right size, set it to the lefet side
      if (currentX + startOffsetX + maxLabelWidth > chartRight) {
        startOffsetX = currentX - labelOffsetX - valueLabel.getMeasuredWidth();
      } else {
        startOffsetX = currentX + startOffsetX;
      }

      labelParams.setMargins(startOffsetX, marginTop, 0, 0);

      // important, need local layout
      valueLabel.requestLayout();

      // update data indicator icon
      int circleMarginTop = (int) (readingY - indicatorIcon.getMeasuredHeight() / 2);

      RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) indicatorIcon.getLayoutParams();

      iconParams.setMargins(currentX - indicatorIcon.getMeasuredWidth() / 2, circleMarginTop, 0, 0);

      // important, need local layout
      indicatorIcon.requestLayout();
    }

  }

  /**
   * sensorHeaders is kept in sensorIndex order. Its list position is the key for the row,
   * runtimeViews, valueLabels and indicatorIcons.
   */
  public static class ChartData {
    int recordNum;

    List<SensorHeader> sensorHeaders = new ArrayList<>();
  }

  /**
   * valuesByTime is ordered by time. Float.MAX_VALUE marks a missing reading.
   */
  public static class SensorHeader {
    float maxValue;
    float minValue;
    float highAlarmThreshold;
    float lowAlarmThreshold;
    String unitName;
    int sensorIndex;
    String sensorName;

    /**
     * key: date time
     * value: float value
     */
    TreeMap<Date, Float> valuesByTime = new TreeMap<>();
  }

  public RNChartView(Context context) {
    super(context);


    setLayoutParams(new FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT));
    setBackgroundColor(Color.WHITE);

    // The layout is inflated straight into this view, so root is this FrameLayout.
    View root = LayoutInflater.from(context).inflate(R.layout.view_rn_chart, this);


    // 图表容器
    chartContainer = root.findViewById(R.id.gas_reading_container);

    selectorLabel = root.findViewById(R.id.selector_label);

    timeSelector = root.findViewById(R.id.selector_time_container);

    selectedDateText = root.findViewById(R.id.selected_date_text_start);

    selectedTimeText = root.findViewById(R.id.selected_time_text_start);

    leftLabelBox = root.findViewById(R.id.time_selector_left_start);
    rightLabelBox = root.findViewById(R.id.time_selector_right_start);

    startDateText  = root.findViewById(R.id.btm_selected_date_text_start);
    startTimeText  = root.findViewById(R.id.btm_selected_time_text_start);

    endDateText = root.findViewById(R.id.btm_selected_date_text_end);

    endTimeText = root.findViewById(R.id.btm_selected_time_text_end);

    selectedDateText = root.findViewById(R.id.selected_date_text_start);

    selectedTimeText = root.findViewById(R.id.selected_time_text_start);

    leftMarker = root.findViewById(R.id.stub_frame_icon_start);

    rightMarker = root.findViewById(R.id.stub_frame_icon_end);


    // 设置触摸监听
    chartContainer.setOnTouchListener(touchListener);

  }

  /**
   * Each request also posts a full measure and layout at the current bounds. This makes children
   * added or moved after the first pass actually get sized and placed.
   */
  @Override
  public void requestLayout() {
    super.requestLayout();
    post(new Runnable() {
      @Override
      public void run() {
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));

        layout(getLeft(), getTop(), getRight(), getBottom());
      }
    });
  }

  /**
   * Adds one row of height contentHeight per sensor, in list order, beneath any existing rows.
   */
  private void buildRows(ChartData sensorData) {

    // 1. 添加内容行到容器中
    for (int i = 0; i < sensorData.sensorHeaders.size(); i++) {


      // 创建fram，每一个气体视图占用一个frame
      RelativeLayout gasReadingLayout = new RelativeLayout(getContext());

      RelativeLayout.LayoutParams gasReadingLayoutParams =
        new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          contentHeight);

      gasReadingLayout.setLayoutParams(gasReadingLayoutParams);

      SensorHeader sensor = sensorData.sensorHeaders.get(i);


      // 计算alarm view的key和value
      float maxReading = sensor.maxValue < 0 ? 0 : sensor.maxValue;
      float minReading = sensor.minValue < 0 ? 0 : sensor.minValue;
      float maxAlarm;
      float minAlarm = minReading;
      HashMap<String, Float> alarmMap = new HashMap<>();

      int validSensorStatus = 0;
      // O2/OXY sensors take both thresholds into account for the scale and the status. Other
      // sensors only alarm upward.
      if (!sensor.sensorName.equals("O2") && !sensor.sensorName.equals("OXY")) {
        // the first max value
        if (maxReading <= sensor.lowAlarmThreshold && sensor.lowAlarmThreshold > 0) {
          maxAlarm = Math.max(maxReading, sensor.lowAlarmThreshold);
        } else {
          maxAlarm = Math.max(maxReading, sensor.highAlarmThreshold);
        }
        if (maxAlarm == 0) {
          maxAlarm = 10;
        }


        // Status 2 is the high alarm and 1 is the low alarm. It picks the row's background colour;
        // 0 leaves it null.
        if (maxReading >= sensor.highAlarmThreshold && sensor.highAlarmThreshold > 0) {
          validSensorStatus = 2;

        } else if (maxReading >= sensor.lowAlarmThreshold && sensor.lowAlarmThreshold > 0) {
          validSensorStatus = 1;

        }

        // minAlarm cancels out, so this is maxAlarm >= highAlarmThreshold.
        if (maxAlarm - minAlarm - (sensor.highAlarmThreshold - minAlarm) >= 0) {
          if (sensor.highAlarmThreshold > 0) {
            alarmMap.put("High", sensor.highAlarmThreshold);
          }
          if (sensor.highAlarmThreshold < maxAlarm) {
            alarmMap.put("customHigh", maxAlarm);
          }
        }
        // minAlarm cancels out, so this is maxAlarm >= lowAlarmThreshold.
        if (maxAlarm - minAlarm - (sensor.lowAlarmThreshold - minAlarm) >= 0) {
          if (sensor.lowAlarmThreshold > 0) {
            alarmMap.put("Low", sensor.lowAlarmThreshold);
          }
          if (sensor.lowAlarmThreshold >= minAlarm) {
            alarmMap.put("customLow", minAlarm);
          }
        }
      } else {
        if (maxReading <= sensor.lowAlarmThreshold) {
          maxAlarm = Math.max(maxReading, sensor.lowAlarmThreshold);
        } else {
          maxAlarm = Math.max(maxReading, sensor.highAlarmThreshold);
        }
        minAlarm = Math.min(minReading, sensor.lowAlarmThreshold);


        if (maxReading >= sensor.highAlarmThreshold && sensor.highAlarmThreshold > 0) {
          validSensorStatus = 2;
        } else if (minReading <= sensor.lowAlarmThreshold && sensor.lowAlarmThreshold > 0 && sensor.minValue > 0) {
          validSensorStatus = 2;
        }

        if (sensor.minValue < sensor.highAlarmThreshold && sensor.maxValue > sensor.highAlarmThreshold
            || sensor.minValue >= sensor.lowAlarmThreshold && sensor.maxValue <= sensor.highAlarmThreshold
            || sensor.minValue <= sensor.lowAlarmThreshold && sensor.maxValue <= sensor.highAlarmThreshold
            || sensor.minValue <= sensor.lowAlarmThreshold && sensor.maxValue >= sensor.highAlarmThreshold) {
          if (sensor.lowAlarmThreshold > 0) {
            alarmMap.put("Low", sensor.lowAlarmThreshold);
          }
          if (sensor.highAlarmThreshold > 0) {
            alarmMap.put("High", sensor.highAlarmThreshold);
          }
          if (sensor.maxValue >= sensor.highAlarmThreshold) {
            alarmMap.put("customHigh", maxAlarm);
          } else if (sensor.minValue <= sensor.lowAlarmThreshold) {
            alarmMap.put("customLow", minAlarm);
          }
        } else if (sensor.minValue >= sensor.highAlarmThreshold) {
          if (sensor.highAlarmThreshold > 0) {
            alarmMap.put("High", sensor.highAlarmThreshold);
          }
          alarmMap.put("customHigh", maxAlarm);
        } else {
          alarmMap.put("customLow", minAlarm);
          if (sensor.lowAlarmThreshold > 0) {
            alarmMap.put("Low", sensor.lowAlarmThreshold);
          }
        }
      }


      // 添加alarm view

      Integer alarmBackgroundColor = null;
      if (validSensorStatus == 2) {
        alarmBackgroundColor = R.mipmap.alarm_status;
      } else if (validSensorStatus == 1){
        alarmBackgroundColor = R.mipmap.warning;
      }

      // Stays -1 when every reading for the sensor is missing.
      float firstValidValue = -1;

      TreeMap<Date, Float> valuesByTime = sensorData.sensorHeaders.get(i).valuesByTime;


      // 按时间顺序取第一个有效值
      for (float value : valuesByTime.values()) {
        if (value != Float.MAX_VALUE) {
          firstValidValue = value;
          break;
        }
      }

      // 报警view
      MultiRAEAlarmView alarmView = new MultiRAEAlarmView(
        getContext(),
        sensor.sensorName,
        sensor.unitName,
        chartLeft,
        chartRight,
        contentHeight,
        alarmMap,
        firstValidValue,
        GasSensor.CO_8,
        32 * 1 + 8,
        10,
        alarmBackgroundColor
      );
      gasReadingLayout.addView(alarmView);

      // 添加曲线
      if (sensorData.recordNum > 0) {
        RuntimeReadingView runtimeView = new RuntimeReadingView(
          getContext(),
          chartLeft,
          chartRight,
          contentHeight,
          GasSensor.CO,
          valuesByTime,
          alarmMap,
          readingWidth,
          readingPadding
        );

        runtimeViews.put(i, runtimeView);
        gasReadingLayout.addView(runtimeView);
      }

      // 添加 指示器label和小圆点 都先隐藏掉
      if (hasMultipleValues(valuesByTime)) {
        TextView valueLabel = createValueLabel();
        valueLabels.put(i, valueLabel);

        ImageView indicatorIcon = createIndicatorIcon();
        indicatorIcons.put(i, indicatorIcon);

        // 将两数据元素加入到每一行中
        gasReadingLayout.addView(valueLabel);
        gasReadingLayout.addView(indicatorIcon);
      }

      // 分隔线
      TextView v = new TextView(getContext());

      // A 1dp divider as wide as the screen, pinned to the bottom of the row.
      v.setBackgroundColor(getResources().getColor(R.color.chart_divider));


      int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;

      v.setWidth(screenWidth);
      v.setHeight(DensityUtil.dp2px(getContext(), 1));

      gasReadingLayout.addView(v);

      // 底部对齐
      RelativeLayout.LayoutParams lineLayoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

      lineLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      v.setLayoutParams(lineLayoutParams);

      v.requestLayout();

      chartContainer.addView(gasReadingLayout);

    }

    disableReadingAnimations();
  }

  /*
    given a sensor data.
     */
  public void setSensor(ChartData sensorData) {
    this.sensorData = sensorData;

    // 所有时间都是相同的。
    for (Date d : sensorData.sensorHeaders.get(0).valuesByTime.keySet()) {
      timestamps.add(d);
    }


    // Must run before buildRows, which sizes and positions rows from the values measured here.
    this.measureLayout();

    buildRows(this.sensorData);

    // update the start and end time labels
    this.updateTimeLabels();
  }
}
