/*
 * Shows a live snapshot for a multi-sensor gas device: one sensor item and one line chart per
 * entry of the device's sensor array, with a shared time line kept as child 0 of chartContainer
 * above the charts. updateResult builds or refreshes these views from device updates, and sliding
 * on any chart stores that point and moves the same point index on every other chart. The report
 * button turns the current values, or the slid points, into a MeasureTable for the callback. A
 * bottom dialog lets the user check and drag-reorder sensors; on confirm, visibility and order are
 * applied to items and charts, matched by label.
 */
package com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getcapacitor.android.R;
import com.honeywell.his.ha.dc.app.common.view.LongClickMoveRecyclerView;
import com.honeywell.his.ha.dc.app.measurement.view.chart.ChartManager;
import com.honeywell.his.ha.dc.app.measurement.view.chart.LineChartView;
import com.honeywell.his.ha.dc.app.measurement.view.subview.TopLineTimeView;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.adapter.SensorSortAdapter;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.model.SnapshotItem;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.subview.OneSensorItemView;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.subview.alarm_info.AlarmInfoDialog;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.sensor.reading.SensorReading;
import com.honeywell.his.ha.dc.multirae.sensor.DeviceInfo;
import com.honeywell.his.ha.dc.multirae.sensor.RelativeFactorSensor;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;
import com.honeywell.his.ha.dc.c.d.n.model.SensorData;
import com.honeywell.his.ha.dc.c.history.view.DividerItemDecoration;
import com.honeywell.his.ha.dc.c.l.metric.MetricSourceFactory;
import com.honeywell.his.ha.dc.gasdisplay.GasDisplayManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.view.MyCheckBox;
import com.honeywell.his.ha.dc.framework.view.MyScrollView;
import com.honeywell.his.ha.dc.framework.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiRAESnapShotView extends BaseSnapShotView {
    private TextView reportButton;
    private LinearLayout sensorItemContainer;
    private LinearLayout chartContainer;
    private TopLineTimeView timeLine;
    private LinearLayout bottomDialogContent;
    private LongClickMoveRecyclerView sortRecyclerView;
    private SensorSortAdapter sensorSortAdapter;
    private ItemTouchHelper itemTouchHelper;
    private ItemTouchHelper.Callback touchCallback;
    private ImageView alarmButton;
    private ImageView sensorSettingsButton;
    private CustomDialog bottomDialog;
    private MyCheckBox selectAllCheckBox;
    /**
     * Order and checked state of the sensors as last confirmed in the sort dialog; empty until the
     * dialog is first opened, when it is filled with every sensor's label.
     */
    private List<SnapshotItem> selectedSensors = new ArrayList<>();
    private SnapShotCallback callback;
    /**
     * -1 before any drag, 1 after a drag in the dialog not yet confirmed, 2 once a drag has been
     * confirmed and applied to the containers.
     */
    private int sortState = -1;// 判断是否进行了排序
    /**
     * Set only when a checkbox in the sort dialog changes, not by dragging; it decides whether
     * confirm reapplies visibility.
     */
    private boolean sortChanged = false;
    /**
     * True while a slid chart point exists; it switches buildMeasureData from live sensor values
     * to the stored points.
     */
    private boolean hasReading;
    /**
     * Slid chart points keyed by the key the chart reports; buildMeasureData looks them up by
     * sensor label.
     */
    private Map<String, SensorReading> readingsByKey = new HashMap<>();
    private DeviceInfo deviceData;
    private View.OnClickListener reportClickListener;
    private View.OnClickListener sensorDialogListener;
    private LineChartView.ValueChangeListener valueChangeCallback;
    /**
     * Listeners must exist before initLayout attaches them, hence the call order. The device must
     * be a DeviceInfo or the cast throws. No charts are built here: the empty chart container
     * makes the first updateResult see a count mismatch and build them.
     */
    public MultiRAESnapShotView(Context context, SnapShotCallback callback, BaseDevice deviceInfo) {
        super(context);
        this.context = context;
        this.callback = callback;
        deviceData = (DeviceInfo) deviceInfo;
        initListeners();
        initLayout();
    }

    /**
     * Label and oxygen flag are looked up by the sensor's position in the device's sensor array,
     * so index must match that order.
     */
    private void addSensorItem(com.honeywell.his.ha.dc.multirae.sensor.SensorReading sensor, int index) {
        String label = GasDisplayManager.getInstance().getLabel(deviceData, index);
        boolean isOxygen = GasDisplayManager.getInstance().isOxygenAt(deviceData, index);
        OneSensorItemView sensorItem = new OneSensorItemView(this.context, sensor, label, isOxygen);
        sensorItemContainer.addView(sensorItem);
    }

    /**
     * Walks the sensor array in order and adds an item and a chart per sensor, so chart n sits at
     * child n+1 behind the time line. The icons are updated even when there is nothing to build.
     */
    private void buildCharts() {
        updateIconVisibility();
        if (deviceData == null || deviceData.getSensorMap() == null) {
            return;
        }
        com.honeywell.his.ha.dc.multirae.sensor.SensorReading[] abstractSensorList = (com.honeywell.his.ha.dc.multirae.sensor.SensorReading[]) deviceData.getSensorMap();
        int index = 0;
        for (com.honeywell.his.ha.dc.multirae.sensor.SensorReading sensor : abstractSensorList) {
            addSensorItem(sensor, index);
            // The time line is created once, before the first chart, so it always lands at index
            // 0; with an empty sensor array the container stays empty.
            if (timeLine == null) {
                timeLine = new TopLineTimeView(context);
                LinearLayout.LayoutParams timeLineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.line_full_width));
                timeLine.setLayoutParams(timeLineParam);
                chartContainer.addView(timeLine);
            }

            String label = GasDisplayManager.getInstance().getLabel(deviceData, index);
            // The chart's line type comes from this label, which reorderCharts and
            // updateChartVisibility later match against SnapshotItem names.
            final LineChartView chart = ChartManager.getInstance().createView(context, label, 2);
            chart.setValueChangeCallback(valueChangeCallback);
            // Oxygen sensors get a white low-alarm line.
            if (GasDisplayManager.getInstance().isOxygenAt(deviceData, index)) {
                chart.setLowAlarmLineChartColor(context.getResources().getColor(R.color.white));
            }
            RelativeFactorSensor param = GasDisplayManager.getInstance().getSensorParaAt(index, deviceData);

            // The correction-factor text is shown only when the sensor's parameter format enables
            // it, e.g. "CF=" followed by the value; otherwise the label is empty.
            String cfStr = "";
            if (param.getFormat().isParamEnabled()) {
                cfStr = "CF=" + param.getCFValue();
            }
            chart.setLabels(sensor.getSensorUnit().getName(), cfStr);
            chart.setChartLineStatusChange(new LineChartView.ChartStatusListener() {
                @Override
                public void onPointSelected(long centerTimestamp, float x, int plotLeft, int selectPoint) {
                    // Moves the time line to the selected point and makes every other chart select
                    // the same point index.
                    timeLine.setCenterTime(centerTimestamp, x, plotLeft);
                    syncSelectedPoint(chart, selectPoint);
                }

                @Override
                public void onEndTimeChanged(long endTimestamp) {
                    timeLine.setEndTimeStr(endTimestamp);
                }

                @Override
                public void onStartTimeChanged(long startTimestamp) {
                    timeLine.setStartTimeStr(startTimestamp);
                }
            });
            // The chart is registered with ChartManager before it is added, so later reset, redraw
            // and remove calls reach it.
            ChartManager.getInstance().addViewWithData(chart);
            chartContainer.addView(chart);
            index++;
        }
    }

    /**
     * Built at most once; later calls keep the same callback and ItemTouchHelper.
     */
    private void initItemTouchHelper() {
        if (touchCallback != null) {
            return;
        }
        touchCallback = new ItemTouchHelper.Callback() {

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Highlights the row only while it is being dragged or swiped; the idle state
                // keeps its background.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Drops the highlight and redraws the whole list once a drag ends.
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                sensorSortAdapter.notifyDataSetChanged();
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                //如果你想设置方向只向上或者向下，则只在makeMovementFlags()中添加up 或者down
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                // Rows can be dragged in any direction; swipe flags are 0, so swiping is off.
                return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0);
            }

            //这个方法是移动回调，你可以在这里拿到底下viewHolder（即正在滑动的那个ViewHolder），和被覆盖的那个ViewHolder（也即你要跟他交换位置的viewHolder），
            //获取到你头部的position fromPosition和底部的position toPosition,然后再根据要求处理数据
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Marks a pending reorder; the dialog's confirm turns it into 2 and reorders the
                // containers.
                sortState = 1;
                int sortStart = viewHolder.getAdapterPosition();
                int sortEnd = target.getAdapterPosition();
                // Adjacent swaps move one item and shift the others by one. Example: dragging from
                // 0 to 3 swaps (0,1), (1,2), (2,3), so the first item ends at 3 and items 1 to 3
                // move up to 0 to 2.
                if (sortStart < sortEnd) {
                    //向下拖动，逐个交换位置
                    for (int i = sortStart; i < sortEnd; i++) {
                        Collections.swap(sensorSortAdapter.getItems(), i, i + 1);
                    }
                }
                //向上拖动，逐个交换位置
                else {
                    for (int i = sortStart; i > sortEnd; i--) {
                        Collections.swap(sensorSortAdapter.getItems(), i, i - 1);
                    }
                }
                //将位置交换显示在适配器上
                sensorSortAdapter.notifyItemMoved(sortStart, sortEnd);
                return true;
            }

            //不支持侧滑
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }
        };
        itemTouchHelper = new ItemTouchHelper(touchCallback);
    }

    /**
     * Starts at 1 to skip the time line at index 0 and unregisters every chart from ChartManager;
     * the views stay in the container.
     */
    private void releaseCharts() {
        //释放所有图表控件
        for (int i = 1; i < chartContainer.getChildCount(); i++) {
            ChartManager.getInstance().removeView((LineChartView) chartContainer.getChildAt(i));
        }
    }

    private AlertDialog showAlarmInfo(Activity activity) {
        return AlarmInfoDialog.getInstance().showAlarmDialog(activity, deviceData, GasDisplayManager.getInstance());
    }

    /**
     * A new adapter whose selection callback marks a change and enables the dialog's confirm
     * button only while at least one sensor is checked.
     */
    private SensorSortAdapter createSortAdapter() {
        sensorSortAdapter = new SensorSortAdapter(context, new SensorSortAdapter.AdapterCallback() {
            @Override
            public void onSelectionChanged(boolean existOneToSelect) {
                sortChanged = true;
                CustomDialog.setConfirmEnabled(existOneToSelect);
            }
        });
        return sensorSortAdapter;
    }

    /**
     * On first use, fills selectedSensors with every sensor's label in array order, checks
     * select-all and asks for a reload. Afterwards it asks for a reload unless a drag has been
     * confirmed (sortState 2). With a null sensor array it returns false and leaves the list
     * empty.
     */
    private boolean shouldReloadSensors() {
        if (selectedSensors.size() == 0) {
            com.honeywell.his.ha.dc.multirae.sensor.SensorReading[] abstractSensorList = (com.honeywell.his.ha.dc.multirae.sensor.SensorReading[]) deviceData.getSensorMap();
            if (abstractSensorList == null) {
                return false;
            }
            int index = 0;
            for (com.honeywell.his.ha.dc.multirae.sensor.SensorReading sensor : abstractSensorList) {
                String label = GasDisplayManager.getInstance().getLabel(deviceData, index);
                SnapshotItem snapshotItem = new SnapshotItem(label);
                selectedSensors.add(snapshotItem);
                index++;
            }
            selectAllCheckBox.setChecked(true);
            return true;
        }
        return sortState != 2;
    }

    /**
     * Sets both enabled and clickable so the button neither looks nor acts active when off.
     */
    private void setReportEnabled(boolean enable) {
        reportButton.setEnabled(enable);
        reportButton.setClickable(enable);
    }

    /**
     * 构建测量数据，用来上报
     *
     * @return 上报的信息
     */
    private SensorData buildMeasureData() {
        // Builds one reading per sensor in array order; with a null sensor array the result has no
        // readings.
        SensorData sensorData = new SensorData();
        com.honeywell.his.ha.dc.multirae.sensor.SensorReading[] abstractSensorList = (com.honeywell.his.ha.dc.multirae.sensor.SensorReading[]) deviceData.getSensorMap();
        int i = 0;
        if (abstractSensorList != null) {
            for (com.honeywell.his.ha.dc.multirae.sensor.SensorReading sensor : abstractSensorList) {
                com.honeywell.his.ha.dc.c.d.n.model.SensorReading measureDataBean = new com.honeywell.his.ha.dc.c.d.n.model.SensorReading();
                String label = GasDisplayManager.getInstance().getLabel(deviceData, i);
                // The live value, kept unless the sensor is invalid or a slid point replaces it.
                float v = sensor.getValue();
                String unit;
                // With a slid chart point, a sensor whose isInvalid() is false reports the point
                // stored under its label, with y divided by the unit scale of the point's unit.
                // When isInvalid() is true the value is always -1 in the sensor's own unit.
                SensorReading chartPoint = hasReading ? readingsByKey.get(label) : null;
                if (chartPoint != null) {
                    if (sensor.isInvalid()) {
                        v = -1;
                        unit = sensor.getSensorUnit().getName();
                        measureDataBean.setReadingValue(v);
                        measureDataBean.setReadingUnit(unit);
                    } else {
                        unit = chartPoint.getUnit();
                        measureDataBean.setReadingValue(chartPoint.getY() / MetricSourceFactory.getUnitScale(chartPoint.getUnit()));
                        measureDataBean.setReadingUnit(unit);
                    }
                } else {
                    if (sensor.isInvalid()) {
                        v = -1;
                    }
                    unit = sensor.getSensorUnit().getName();

                    measureDataBean.setReadingValue(v);
                    measureDataBean.setReadingUnit(unit);
                }
                // Names the reading by its label; the two other fields are left empty.
                measureDataBean.setOtherData(label, "", "");
                boolean isOxy = GasDisplayManager.getInstance().isOxygenAt(deviceData, i);
                // The threshold level is computed only when isInvalid() is false; otherwise it is 0.
                int level = sensor.isInvalid() ? 0 : GasDisplayManager.getInstance().getThresholdLevel(measureDataBean.getReadingValue(), measureDataBean.getReadingUnit(), measureDataBean.getLineType(), isOxy);
                measureDataBean.setReadingLevel(level);
                measureDataBean.setOxy(GasDisplayManager.getInstance().isOxygenAt(deviceData, i));

                sensorData.getMeasureDataInfo().addSensorReadingItem(measureDataBean);
                i++;
            }
        }
        return sensorData;

    }

    /**
     * Hides the history and rebind controls, fills in the device name, serial number and icon, and
     * wires the buttons. The report button starts disabled until a slide, a reconnect or
     * stopMeasure enables it.
     */
    private void initLayout() {
        inflate(context, R.layout.view_ra_3_model, this);
        findViewById(R.id.tv_history).setVisibility(GONE);
        findViewById(R.id.ib_rebind).setVisibility(GONE);
        reportButton = findViewById(R.id.tv_update);
        reportButton.setOnClickListener(reportClickListener);

        // sn
        if (deviceData != null) {
            TextView modelTv = findViewById(R.id.tv_device_name);
            String name = deviceData.getShowModelName();
            String showName = DeviceType.getShowInfoDeviceName(name);
            modelTv.setText(showName);
            TextView snTv = findViewById(R.id.tv_serial_number);
            snTv.setText(deviceData.getSerialNumber());

        }
        // Created here, before any chart exists, because buildCharts hands this same listener to
        // every chart.
        valueChangeCallback = new LineChartView.ValueChangeListener() {
            @Override
            public void onValueChanged(SensorReading slidePoint, String key) {
                // Stores the slid point, relabels the button for an update, and enables reporting,
                // since hasReading is now set.
                readingsByKey.put(key, slidePoint);
                hasReading = true;
                reportButton.setText(context.getResources().getString(R.string.his_app_update));
                setReportEnabled(hasReading || DeviceManager.getInstance(context).isAddressConnected(deviceData.getAddress()));
            }
        };

        alarmButton = findViewById(R.id.iv_alarm);
        sensorSettingsButton = findViewById(R.id.iv_gas_settings);
        sensorSettingsButton.setOnClickListener(sensorDialogListener);
        // Runs after both icons are looked up; with a null device or no sensor parameters both
        // icons stay hidden.
        updateIconVisibility();

        alarmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlarmInfo((Activity) context);
            }
        });


        if (deviceData != null) {
            ImageView deviceIconIv = findViewById(R.id.iv_device_icon);
            int iconId = DeviceType.fromValue(deviceData.getModelName()).getIconID();
            deviceIconIv.setImageResource(iconId);
        }
        sensorItemContainer = findViewById(R.id.ll_sensor_container);
        chartContainer = findViewById(R.id.chart_group);
        setReportEnabled(false);
        MyScrollView myScrollView = findViewById(R.id.scrollview);
        // Any touch in the scroll view is checked, so a touch outside the charts clears the
        // current slide.
        myScrollView.setTouchEventListener(new MyScrollView.OnTouchEventListener() {
            @Override
            public void onTouch(MotionEvent ev) {
                resetChartsOnTouchOutside(ev);
            }
        });
    }

    /**
     * Only the vertical span is checked, in screen coordinates; a y exactly on the top or bottom
     * edge counts as inside.
     */
    private boolean isTouchInside(float y, View view) {
        // Example: a view at screen y 200 with height 600 counts y values from 200 through 800 as
        // inside.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return y >= location[1] && y <= location[1] + view.getHeight();
    }

    /**
     * Acts only when at least one chart exists beside the time line and a device is set. A touch
     * above or below the chart area clears every chart's selection and the times, drops the slid
     * points and relabels the button to snapshot. Reporting then stays enabled only if the
     * device's address is still connected.
     */
    private void resetChartsOnTouchOutside(MotionEvent ev) {
        if (chartContainer != null && chartContainer.getChildCount() > 1) {
            if (deviceData != null) {
                if (!isTouchInside(ev.getRawY(), chartContainer)) {
                    for (int i = 0; i < chartContainer.getChildCount(); i++) {
                        if (!(chartContainer.getChildAt(i) instanceof LineChartView)) {
                            continue;
                        }
                        ((LineChartView) chartContainer.getChildAt(i)).clearSelection();
                        ((LineChartView) chartContainer.getChildAt(i)).invalidate();
                    }
                    if (timeLine != null) {
                        timeLine.clearTimes();
                    }
                    hasReading = false;
                    readingsByKey.clear();
                    reportButton.setText(context.getResources().getString(R.string.his_app_snapshot));
                    setReportEnabled(hasReading || DeviceManager.getInstance(context).isAddressConnected(deviceData.getAddress()));
                }
            }
        }
    }

    /**
     * For each selected sensor in dialog order, detaches the charts whose line type matches its
     * name and then appends them in that order. Index 0 is never touched, so the time line stays
     * first; charts matching no selected name keep their place ahead of the moved ones.
     */
    private void reorderCharts() {
        List<View> charts = new ArrayList<>();
        for (SnapshotItem selectedItem : selectedSensors) {
            for (int i = 1; i < chartContainer.getChildCount(); i++) {
                LineChartView child = (LineChartView) chartContainer.getChildAt(i);
                if (child.getLineType().equals(selectedItem.getName())) {
                    if (child.getParent() != null) {
                        ((ViewGroup) child.getParent()).removeView(child);
                    }
                    charts.add(child);
                }
            }
        }
        for (View v : charts) {
            chartContainer.addView(v);
        }
    }

    /**
     * Same reordering as reorderCharts for the sensor items, matched by shown name and starting at
     * index 0 because this container holds only items.
     */
    private void reorderSensorItems() {
        List<View> items = new ArrayList<>();
        for (SnapshotItem selectedItem : selectedSensors) {
            for (int i = 0; i < sensorItemContainer.getChildCount(); i++) {
                OneSensorItemView child = (OneSensorItemView) sensorItemContainer.getChildAt(i);
                if (child.getShowName().equals(selectedItem.getName())) {
                    if (child.getParent() != null) {
                        ((ViewGroup) child.getParent()).removeView(child);
                    }
                    items.add(child);
                }
            }

        }
        for (View v : items) {
            sensorItemContainer.addView(v);
        }
    }

    /**
     * Drops slid points and time labels and relabels the button to snapshot; the button's enabled
     * state is left as it was.
     */
    private void resetState() {
        hasReading = false;
        readingsByKey.clear();
        if (timeLine != null) {
            timeLine.clearTimes();
        }
        reportButton.setText(context.getResources().getString(R.string.his_app_snapshot));
    }

    /**
     * Blanks every sensor item's value and resets every chart's data, skipping the time line by
     * type.
     */
    private void recycleViews() {
        for (int i = 0; i < sensorItemContainer.getChildCount(); i++) {
            ((OneSensorItemView) sensorItemContainer.getChildAt(i)).showEmptyValue();
        }

        for (int i = 0; i < chartContainer.getChildCount(); i++) {
            if (chartContainer.getChildAt(i) instanceof LineChartView) {
                ChartManager.getInstance().resetView((LineChartView) chartContainer.getChildAt(i));
            }
        }
    }

    /**
     * Shows checked sensors' charts and hides unchecked ones; a chart whose type matches no
     * selected name keeps its current visibility.
     */
    private void updateChartVisibility() {
        for (SnapshotItem selectSensor : selectedSensors) {
            for (int i = 1; i < chartContainer.getChildCount(); i++) {
                LineChartView v = (LineChartView) chartContainer.getChildAt(i);
                if (v.getLineType().equals(selectSensor.getName())) {
                    v.setLineChartVisible(selectSensor.isChecked() ? VISIBLE : GONE);
                }
            }
        }
    }

    /**
     * Both icons appear only for a device with at least one sensor parameter entry; deviceData is
     * checked for null first.
     */
    private void updateIconVisibility() {
        if (deviceData != null && deviceData.getSensorParaInfoMap().size() > 0) {
            alarmButton.setVisibility(VISIBLE);
            sensorSettingsButton.setVisibility(VISIBLE);
        } else {
            alarmButton.setVisibility(GONE);
            sensorSettingsButton.setVisibility(GONE);
        }
    }

    /**
     * Must run before initLayout, which attaches these listeners to the report and sensor-settings
     * buttons.
     */
    private void initListeners() {
        reportClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                reportMeasurement();
            }
        };
        sensorDialogListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                showSensorDialog();
            }
        };

    }

    /**
     * Sensor-item counterpart of updateChartVisibility, matched by shown name.
     */
    private void updateSensorItemVisibility() {
        for (SnapshotItem selectSensor : selectedSensors) {
            for (int i = 0; i < sensorItemContainer.getChildCount(); i++) {
                OneSensorItemView v = (OneSensorItemView) sensorItemContainer.getChildAt(i);
                if (v.getShowName().equals(selectSensor.getName())) {
                    v.setVisibility(selectSensor.isChecked() ? VISIBLE : GONE);
                }
            }
        }
    }

    /**
     * The dialog content and the dialog itself are created once and reused. Confirm is enabled
     * only if the adapter has a checked item, since CustomDialog.setConfirmEnabled sets that state
     * for the dialog.
     */
    private void showSensorDialog() {
        sortChanged = false;
        View v = getAndInitBottomDialogContentView();
        if (shouldReloadSensors()) {
            sensorSortAdapter.setItems(selectedSensors);
        }
        CustomDialog.setConfirmEnabled(sensorSortAdapter.hasChecked());
        if (bottomDialog == null) {
            bottomDialog = CustomDialog.showTitledDialog(context, v, context.getResources().getString(R.string.ok), new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Takes the adapter's order and checks as the new selection before applying
                    // them.
                    selectedSensors.clear();
                    selectedSensors.addAll(sensorSortAdapter.getItems());
                    // A checkbox change since opening reapplies visibility to charts and items and
                    // clears the time line.
                    if (sortChanged) {
                        updateChartVisibility();
                        updateSensorItemVisibility();
                        if (timeLine != null) {
                            timeLine.clearTimes();
                        }
                    }
                    // A drag since the last confirm reorders both containers and moves sortState
                    // to 2, so the next open keeps the adapter's current items.
                    if (sortState == 1) {
                        sortState = 2;
                        reorderSensorItems();
                        reorderCharts();
                    }
                    bottomDialog.dismiss();
                }
            });


        } else if (!bottomDialog.isShowing()) {
            bottomDialog.show();
        }
    }

    /**
     * For each item view, finds the sensor whose label matches its shown name and rebinds it with
     * the new reading; item views keep their order, and an item with no match keeps its old value.
     */
    private void refreshSensorItems(DeviceInfo deviceData) {
        if (deviceData == null || deviceData.getSensorMap() == null) {
            return;
        }
        com.honeywell.his.ha.dc.multirae.sensor.SensorReading[] sensorMap = (com.honeywell.his.ha.dc.multirae.sensor.SensorReading[]) deviceData.getSensorMap();
        for (int i = 0; i < sensorItemContainer.getChildCount(); i++) {
            // 找到要替换的值
            OneSensorItemView child = ((OneSensorItemView) sensorItemContainer.getChildAt(i));

            String showName = child.getShowName();
            int index = 0;
            for (com.honeywell.his.ha.dc.multirae.sensor.SensorReading sensor : sensorMap) {
                String label = GasDisplayManager.getInstance().getLabel(deviceData, index);

                if (label.equals(showName)) {
                    boolean isOxy = GasDisplayManager.getInstance().isOxygenAt(deviceData, index);
                    child.bindSensorItemTypeD(sensor, label, isOxy);
                    break;
                }
                index++;
            }
        }
    }

    /**
     * Pushes the selected point index to every chart except the one that reported it; the time
     * line is skipped by type.
     */
    private void syncSelectedPoint(LineChartView curChart, int curPointIndex) {
        for (int j = 0; j < chartContainer.getChildCount(); j++) {
            if (!(chartContainer.getChildAt(j) instanceof LineChartView) || chartContainer.getChildAt(j) == curChart) {
                continue;
            }
            ((LineChartView) chartContainer.getChildAt(j)).setSelectPoint(curPointIndex);
        }
    }

    /**
     * Built on the first call only; later calls return the same content, so the adapter and its
     * select-all checkbox are set up once.
     */
    private View getAndInitBottomDialogContentView() {
        if (bottomDialogContent == null) {
            bottomDialogContent = new LinearLayout(context);
            bottomDialogContent.setBackgroundColor(context.getResources().getColor(R.color.ui_theme));
            bottomDialogContent.setOrientation(LinearLayout.VERTICAL);
            inflate(context, R.layout.view_snapshot_header_sort, bottomDialogContent);
            TextView dialogTitle = bottomDialogContent.findViewById(R.id.tv_header);
            dialogTitle.setText(context.getString(R.string.snapshot_reorder_sensor));
            TextView cancel = bottomDialogContent.findViewById(R.id.tv_cancel);
            selectAllCheckBox = bottomDialogContent.findViewById(R.id.cb_selectAll);
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Refers to the bottomDialog field, which showSensorDialog sets after this
                    // content is returned and before the user can click.
                    bottomDialog.dismiss();
                }
            });

            if(sortRecyclerView == null) {
                initItemTouchHelper();
                sortRecyclerView = new LongClickMoveRecyclerView(context, itemTouchHelper);
                sortRecyclerView.setEnabled(true);
                sortRecyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayout.VERTICAL, getResources().getDimension(R.dimen.margin_bottom_minimal ), getResources().getColor(R.color.ctg_border)));

                //设置线性布局
                final LinearLayoutManager manager = new LinearLayoutManager(context);
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                sortRecyclerView.setLayoutManager(manager);
            }
            // Detaches the recycler from any earlier parent before adding it here, since a view
            // can have only one parent.
            if(sortRecyclerView.getParent() != null) {
                ((ViewGroup)sortRecyclerView.getParent()).removeView(sortRecyclerView);
            }
            sortRecyclerView.setAdapter(createSortAdapter());
            sensorSortAdapter.setCheckBox(selectAllCheckBox);
            bottomDialogContent.addView(sortRecyclerView);
        }
        return bottomDialogContent;
    }

    @Override
    public void clearData () {
        // Resets the data of every chart; views stay in place and the time line is skipped by
        // type.
        for (int i = 0; i < chartContainer.getChildCount(); i++) {
            if (chartContainer.getChildAt(i) instanceof LineChartView) {
                ChartManager.getInstance().resetView((LineChartView) chartContainer.getChildAt(i));
            }
        }
    }

    @Override
    public void initView() {
    }

    /**
     * Empties both containers and drops the time line reference, so the next updateResult finds a
     * count mismatch and rebuilds everything.
     */
    @Override
    public void onHide() {
        reset();
        setReportEnabled(false);
        chartContainer.removeAllViews();
        sensorItemContainer.removeAllViews();
        timeLine = null;
        alarmButton.setVisibility(GONE);
        sensorSettingsButton.setVisibility(GONE);
    }

    @Override
    public void startMeasure() {
        // Unregisters each chart from ChartManager while leaving the views in the container.
        for (int i = 0; i < chartContainer.getChildCount(); i++) {
            if(chartContainer.getChildAt(i) instanceof LineChartView) {
                ChartManager.getInstance().removeView((LineChartView)chartContainer.getChildAt(i));
            }
        }
    }
    /**
     *  report click event
     */
    public void reportMeasurement() {
        // Type 0 table holding one reading per sensor; nothing is built when no callback is set.
        if (callback != null) {
            MeasureTable measureTable = new MeasureTable();
            measureTable.setType(0);

            measureTable.setData(buildMeasureData());

            callback.onSnapShot(measureTable);
        }
    }

    @Override
    public void stopMeasure() {
        // 测量结束后，显示上传等按钮
        setReportEnabled(hasReading);

        showDialog();
    }

    @Override
    public void showResult (BaseDevice config) {

    }

    @Override
    public void resumeDialog(){
        super.resumeDialog();
        // Slid points and time labels are cleared each time the dialog resumes.
        resetState();
    }

    @Override
    public void refresh() {
        // Asks ChartManager to redraw each chart; the time line is skipped by type.
        for (int i = 0; i < chartContainer.getChildCount(); i++) {
            if(chartContainer.getChildAt(i) instanceof LineChartView) {
                ChartManager.getInstance().redraw((LineChartView)chartContainer.getChildAt(i));
            }
        }
    }

    @Override
    public void updateResult(BaseDevice result, boolean reconnect) {
        // Results other than DeviceInfo are ignored before any state changes.
        if (result == null || !(result instanceof DeviceInfo)) {
            return;
        }
        if (reconnect) {
            // 如果重连成功，更新状态
            setReportEnabled(true);
        }
        DeviceInfo deviceInfo = (DeviceInfo) result;

        if (deviceInfo.getSensorMap() == null) {
            return;
        }

        // Compares the sensor count with the chart count, which excludes the time line at index 0.
        // Example: 4 sensors and 5 children match, so values refresh in place; an empty container
        // gives -1 and forces a full rebuild. The rebuild reads the view's own deviceData field,
        // while the in-place refresh uses the incoming result.
        if (deviceInfo.getSensorMap().length != chartContainer.getChildCount() - 1) {
            sensorItemContainer.removeAllViews();
            releaseCharts();// release all chart views

            chartContainer.removeAllViews();
            timeLine = null;

            buildCharts();
            GasDisplayManager.getInstance().refreshSensors(deviceData);
        } else {
            refreshSensorItems(deviceInfo);
        }
    }

    @Override
    public void reset() {
        // Clears slid points and time labels, then blanks item values and chart data while keeping
        // every view.
        resetState();
        recycleViews();
    }

}
