/*
 * Shows a live snapshot panel for a BwUltraDevice: one item row per sensor plus one line chart per
 * sensor under a shared time header, a sort dialog that reorders and hides sensors, and a button
 * that turns the current values into a MeasureTable for the callback. updateResult drives the
 * build: when the sensor count differs from the number of charts it tears down and rebuilds every
 * row and chart, otherwise it only rebinds the rows. Selecting a point on any chart records that
 * chart's value in readingMap, moves every other chart to the same index and switches the snapshot
 * to those selected values. Touching the scroll view outside the charts drops the selection.
 * Sensor rows and charts are matched to sort items by sensor type name, and the chart container
 * keeps the time header at index 0 with charts after it.
 */
package com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.honeywell.his.ha.dc.core.device.bwultra.BwUltraDevice;
import com.honeywell.his.ha.dc.core.device.bwultra.SensorReading;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;
import com.honeywell.his.ha.dc.c.d.n.model.SensorData;
import com.honeywell.his.ha.dc.c.l.metric.MetricSourceFactory;
import com.honeywell.his.ha.dc.bwultra.runtime.BwUltraDataManager;
import com.honeywell.his.ha.dc.c.history.view.DividerItemDecoration;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.view.MyCheckBox;
import com.honeywell.his.ha.dc.framework.view.MyScrollView;
import com.honeywell.his.ha.dc.framework.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BW-ULTRA表格<br/>
 */
public class BWUltraSnapShotView extends BaseSnapShotView {
    /**
     * Chart points picked by the user, keyed by the sensor type name passed from the chart; read
     * by buildSensorData only while hasMeasuredValue is true.
     */
    private Map<String, com.honeywell.his.ha.dc.sensor.reading.SensorReading> readingMap = new HashMap<>();
    private BaseSnapShotView.SnapShotCallback snapShotCallback;
    private BwUltraDevice device;
    private LineChartView.ValueChangeListener valueChangeListener;
    /**
     * True while a chart point is selected; decides whether a snapshot uses chart values or live
     * device values and whether the button stays enabled after stopMeasure.
     */
    private boolean hasMeasuredValue;
    private TopLineTimeView topTimeView;
    private LinearLayout chartContainer;
    private TextView snapshotButton;
    private LinearLayout sensorContainer;

    private CustomDialog sortDialog;
    private ImageView alarmButton;
    private ImageView sortButton;
    /**
     * Sort dialog items in display order with their checked state; filled from the device's sensor
     * map the first time the dialog opens and replaced by the adapter's list on OK.
     */
    private List<SnapshotItem> sensorItems = new ArrayList<SnapshotItem>();
    private MyCheckBox selectAllCheckBox;
    private SensorSortAdapter sortAdapter;
    private LongClickMoveRecyclerView sortRecyclerView;
    private ItemTouchHelper.Callback dragCallback;
    private ItemTouchHelper itemTouchHelper;
    private View.OnClickListener snapshotClickListener;
    private View.OnClickListener sortClickListener;
    // 1: items were moved in the sort dialog, 2: the new order has been applied
    private int sortState = -1;
    /**
     * Set when a checkbox changes in the sort dialog and cleared each time the dialog opens, so
     * visibility is applied on OK only if the selection changed during that showing.
     */
    private boolean needsVisibilityUpdate = false;
    /**
     * Built once and reused, so the sort list and its adapter survive across dialog showings.
     */
    private LinearLayout dialogContent;

    public BWUltraSnapShotView(Context context, BaseSnapShotView.SnapShotCallback callback, BaseDevice device) {
        super(context);
        this.context = context;
        this.snapShotCallback = callback;
        this.device = ((BwUltraDevice) device);
        // Listeners must exist before initViews, which attaches snapshotClickListener and
        // sortClickListener to their buttons; the other order would attach null listeners.
        initClickListeners();
        initViews();
    }

    /**
     * Builds one row for the reading and appends it, so rows appear in the order the sensor map is
     * walked.
     */
    private void addSensorItem(SensorReading sensor, int position) {
        String sensorTypeName = sensor.getSensorTypeName();
        boolean isO2 = BwUltraDataManager.getInstance().isOxygenSensor(sensorTypeName);
        OneSensorItemView itemView = new OneSensorItemView(context, sensor, sensorTypeName, isO2);
        sensorContainer.addView(itemView);
    }

    /**
     * Adds one row and one chart per sensor in sensor map order; the time header is created with
     * the first sensor, so the chart container ends up as header followed by N charts, the layout
     * that the index-1 loops and updateResult's count check depend on.
     */
    private void buildSensorViews() {
        updateActionIcons();
        if (device != null && device.getSensorMap() != null) {
            SensorReading[] sensorMap = (SensorReading[]) device.getSensorMap();
            int i = 0;
            for (SensorReading hswSensorReading : sensorMap) {
                addSensorItem(hswSensorReading, i++);
                if (topTimeView == null) {
                    topTimeView = new TopLineTimeView(context);
                    int height = getResources().getDimensionPixelSize(R.dimen.action_text_x);
                    LinearLayout.LayoutParams topLineTimeViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                    topTimeView.setLayoutParams(topLineTimeViewParams);
                    chartContainer.addView(topTimeView);
                }

                String sensorTypeName = hswSensorReading.getSensorTypeName();
                // Each chart is created from the sensor type name, and that name is later read
                // back through getLineType to match charts to sort items.
                LineChartView lineChartView = ChartManager.getInstance().createView(context, sensorTypeName, 3);
                lineChartView.setValueChangeCallback(valueChangeListener);
                // Oxygen charts get their own low-alarm line colour.
                if (BwUltraDataManager.getInstance().isOxygenSensor(sensorTypeName)) {
                    lineChartView.setLowAlarmLineChartColor(context.getResources().getColor(R.color.alarm_low_color));
                }
                lineChartView.setLabels(hswSensorReading.getSensorUnit().getName(), "");

                // Kept so the listener can tell syncSelectPoint which chart the user touched and
                // skip it.
                final LineChartView finalLineChartView = lineChartView;

                lineChartView.setChartLineStatusChange(new LineChartView.ChartStatusListener() {
                    @Override
                    public void onPointSelected(long time, float x, int plotLeft, int index) {
                        // The header is read from the field when the event fires, so it points to
                        // the header that exists at that time.
                        topTimeView.setCenterTime(time, x, plotLeft);
                        syncSelectPoint(finalLineChartView, index);
                    }

                    @Override
                    public void onEndTimeChanged(long endTime) {
                        topTimeView.setEndTimeStr(endTime);
                    }

                    @Override
                    public void onStartTimeChanged(long startTime) {
                        topTimeView.setStartTimeStr(startTime);
                    }
                });

                // Registers the chart with ChartManager; removeAllCharts and startMeasure undo
                // this with removeView.
                ChartManager.getInstance().addViewWithData(lineChartView);
                chartContainer.addView(lineChartView);
            }
        }
    }

    /**
     * Builds the drag callback and helper once; later calls keep the same helper, which the sort
     * list is created with.
     */
    private void initItemTouchHelper() {
        if (dragCallback == null) {
            dragCallback = new ItemTouchHelper.Callback() {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    // Marks that the order changed so the OK handler reorders rows and charts.
                    sortState = 1;
                    int fromPosition = viewHolder.getAdapterPosition();
                    int toPosition = target.getAdapterPosition();
                    // Moves the dragged item by adjacent swaps: moving from 0 to 2 swaps (0,1)
                    // then (1,2), so the item lands at 2 and the two items it passed shift up by
                    // one; moving back runs the mirror loop.
                    if (fromPosition < toPosition) {
                        for (int i = fromPosition; i < toPosition; i++) {
                            Collections.swap(sortAdapter.getItems(), i, i + 1);
                        }
                    } else {
                        for (int i = fromPosition; i > toPosition; i--) {
                            Collections.swap(sortAdapter.getItems(), i, i - 1);
                        }
                    }
                    sortAdapter.notifyItemMoved(fromPosition, toPosition);
                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                }

                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // Dragging is allowed in all four directions and the swipe flags are 0, so
                    // items can be moved but not swiped away.
                    return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP |
                            ItemTouchHelper.DOWN, 0);
                }

                @Override
                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // Removes the drag highlight and redraws the whole list once the drag ends.
                    super.clearView(recyclerView, viewHolder);
                    viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                    sortAdapter.notifyDataSetChanged();
                }

                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                    // Highlights the row only while it is being dragged; the idle state is handled
                    // by clearView.
                    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                        viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.text_gray));
                    }
                    super.onSelectedChanged(viewHolder, actionState);
                }
            };
            itemTouchHelper = new ItemTouchHelper(dragCallback);
        }
    }

    /**
     * Starts at 1 to skip the time header; every later child is cast to LineChartView and
     * unregistered from ChartManager, but the views stay in the container.
     */
    private void removeAllCharts() {
        for (int i = 1; i < chartContainer.getChildCount(); i++) {
            LineChartView lineChartView = (LineChartView) chartContainer.getChildAt(i);
            ChartManager.getInstance().removeView(lineChartView);
        }
    }

    /**
     * The dialog is given the device and data manager so it can show the device's alarm settings.
     */
    private AlertDialog showAlarmInfo(Activity activity) {
        return AlarmInfoDialog.getInstance().showAlarmDialog(activity, device,
                BwUltraDataManager.getInstance());
    }

    private SensorSortAdapter createSortAdapter() {
        // A new adapter is made each time the dialog content is built, and the field is replaced
        // with it.
        sortAdapter = new SensorSortAdapter(context, new SensorSortAdapter.AdapterCallback() {
            @Override
            public void onSelectionChanged(boolean hasChecked) {
                // 标记需要刷新可见性，但不立即执行
                needsVisibilityUpdate = true;
                // The dialog's confirm button follows the adapter's checked state, as it does when
                // the dialog opens.
                CustomDialog.setConfirmEnabled(sortAdapter.hasChecked());
            }
        });
        return sortAdapter;
    }

    /**
     * Returns whether the adapter should be given sensorItems. On the first call it builds one
     * checked item per sensor in device order, ticks the select-all box and returns true, or
     * returns false when the device has no sensor map. Later calls return true unless the last OK
     * applied a reorder (sortState 2), in which case the adapter keeps its own list.
     */
    private boolean prepareSortItems() {
        if (sensorItems.size() == 0) {
            SensorReading[] sensorMap = (SensorReading[]) device.getSensorMap();
            if (sensorMap != null) {
                for (SensorReading sensorReading : sensorMap) {
                    String sensorTypeName = sensorReading.getSensorTypeName();
                    SnapshotItem snapshotItem = new SnapshotItem(sensorTypeName);
                    sensorItems.add(snapshotItem);
                }
                selectAllCheckBox.setChecked(true);
                return true;
            }
            return false;
        }
        boolean orderApplied = sortState == 2;
        return orderApplied ? false : true;
    }

    private void setSnapshotEnabled(boolean enabled) {
        snapshotButton.setEnabled(enabled);
        snapshotButton.setClickable(enabled);
    }

    /**
     * Builds one reading per sensor in device order. With a selected chart point, a valid sensor
     * takes the chart's y divided by the unit scale, with the chart's unit: y 50 with a scale of
     * 10 gives 5. Without one, it takes the live value. An invalid sensor is stored as -1 in
     * either case.
     */
    private SensorData buildSensorData() {
        SensorData data = new SensorData();
        SensorReading[] sensorMap = (SensorReading[]) device.getSensorMap();
        if (sensorMap != null) {
            for (SensorReading hswSensorReading : sensorMap) {
                com.honeywell.his.ha.dc.c.d.n.model.SensorReading sensorItem = new com.honeywell.his.ha.dc.c.d.n.model.SensorReading();
                String sensorName = hswSensorReading.getSensorTypeName();
                float val = Float.valueOf(hswSensorReading.getValue());
                // Stale entries in readingMap are ignored unless a point is currently selected.
                com.honeywell.his.ha.dc.sensor.reading.SensorReading chartPoint = hasMeasuredValue ? readingMap.get(sensorName) : null;
                if (chartPoint != null) {
                    if (hswSensorReading.isInvalid()) {
                        sensorItem.setReadingValue(-1);
                        sensorItem.setReadingUnit(hswSensorReading.getSensorUnit().getName());
                    } else {
                        float chartValue = chartPoint.getY();
                        String unit = chartPoint.getUnit();
                        float unitScale = MetricSourceFactory.getUnitScale(unit);
                        chartValue /= unitScale;
                        sensorItem.setReadingValue(chartValue);
                        sensorItem.setReadingUnit(unit);
                    }
                } else {
                    if (hswSensorReading.isInvalid()) {
                        sensorItem.setReadingValue(-1);
                    } else {
                        sensorItem.setReadingValue(val);
                    }
                    sensorItem.setReadingUnit(hswSensorReading.getSensorUnit().getName());
                }
                sensorItem.setOtherData(sensorName, "", "");
                boolean is_o2 = BwUltraDataManager.getInstance().isOxygenSensor(sensorName);
                // Invalid readings keep level 0; valid ones are graded from the value and unit
                // just stored, so a chart-derived value is graded in the chart's unit.
                int readingLevel = 0;
                if (!hswSensorReading.isInvalid()) {
                    readingLevel = BwUltraDataManager.getInstance().getAlarmLevel(sensorItem.getReadingValue(), sensorItem.getReadingUnit(), sensorItem.getLineType(), is_o2);
                }
                sensorItem.setDecimalNumber(hswSensorReading.getDecimals());
                sensorItem.setReadingLevel(readingLevel);
                sensorItem.setOxy(BwUltraDataManager.getInstance().isOxygenSensor(sensorName));
                data.getMeasureDataInfo().addSensorReadingItem(sensorItem);
            }
        }
        return data;
    }

    @Override
    public void initView() {

    }

    private void initViews() {
        // Builds the panel from the shared snapshot layout and hides its record list and bottom
        // area.
        FrameLayout.inflate(context, R.layout.layout_bw_ultra_weak_snapshot, this);
        findViewById(R.id.record_recyclerView_xie).setVisibility(View.GONE);
        findViewById(R.id.bottomRL).setVisibility(View.GONE);
        snapshotButton = findViewById(R.id.snapShotTV);
        snapshotButton.setOnClickListener(snapshotClickListener);
        if (device != null) {
            TextView deviceNameTV = findViewById(R.id.deviceTypeTV);
            deviceNameTV.setText(DeviceType.getShowInfoDeviceName(device.getShowModelName()));
            TextView numberTV = findViewById(R.id.numberTV);
            numberTV.setText(device.getSerialNumber());
        }
        // Fired when a chart point is selected: stores the point by sensor name and turns the
        // button into an update-snapshot action. Since hasMeasuredValue has just been set, the
        // button always ends up enabled here.
        valueChangeListener = new LineChartView.ValueChangeListener() {
            @Override
            public void onValueChanged(com.honeywell.his.ha.dc.sensor.reading.SensorReading chartPoint, String name) {
                readingMap.put(name, chartPoint);
                hasMeasuredValue = true;
                snapshotButton.setText(context.getResources().getString(R.string.action_update_snapshot));
                setSnapshotEnabled(hasMeasuredValue ? true : DeviceManager.getInstance(context)
                        .isAddressConnected(device.getAddress()));
            }
        };
        alarmButton = findViewById(R.id.alarmButton);
        sortButton = findViewById(R.id.sortButton);
        sortButton.setOnClickListener(sortClickListener);
        // Runs after both icon fields are assigned because updateActionIcons sets their
        // visibility.
        updateActionIcons();
        alarmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the view was created with an Activity as its context.
                showAlarmInfo((Activity) context);
            }
        });

        if (device != null) {
            ImageView deviceImageView = findViewById(R.id.deviceIV);
            DeviceType deviceType = DeviceType.fromValue(device.getModelName());
            deviceImageView.setImageResource(deviceType.getIconID());
        }

        sensorContainer = findViewById(R.id.sensor_item_content);
        chartContainer = findViewById(R.id.value_chart_content);
        // The snapshot button starts disabled until data arrives or a point is selected.
        setSnapshotEnabled(false);

        MyScrollView myScrollView = findViewById(R.id.snapshot_scroll_view);
        // Every touch on the scroll view is checked so a tap outside the charts clears the chart
        // selection.
        myScrollView.setTouchEventListener(new MyScrollView.OnTouchEventListener() {
            @Override
            public void onTouch(MotionEvent event) {
                clearChartSelectionOutside(event);
            }
        });
    }

    /**
     * Compares y with the view's screen coordinates. Both the top and bottom edges count as
     * inside.
     */
    private boolean isYInView(float y, View view) {
        int[] location = new int[2];
        // Uses on-screen coordinates so the result can be compared with MotionEvent.getRawY.
        view.getLocationOnScreen(location);
        int top = location[1];
        int bottom = top + view.getHeight();
        return y >= top && y <= bottom;
    }

    /**
     * Does nothing when the container holds at most the time header, meaning no chart has been
     * built, or when there is no device. A touch whose raw Y falls outside the chart container
     * clears every chart's selection and the header times and drops the recorded points. The
     * button then returns to new-snapshot and is enabled only if the device address is connected.
     */
    private void clearChartSelectionOutside(MotionEvent event) {
        if (chartContainer == null || chartContainer.getChildCount() <= 1
                || device == null) {
            return;
        }

        float y = event.getRawY();
        if (!isYInView(y, chartContainer)) {
            for (int i = 0; i < chartContainer.getChildCount(); i++) {
                if (chartContainer.getChildAt(i) instanceof LineChartView) {
                    ((LineChartView) chartContainer.getChildAt(i)).clearSelection();
                    ((LineChartView) chartContainer.getChildAt(i)).invalidate();
                }
            }

            if (topTimeView != null) {
                topTimeView.clearTimes();
            }

            hasMeasuredValue = false;
            readingMap.clear();
            snapshotButton.setText(context.getResources().getString(R.string.action_new_snapshot));
            setSnapshotEnabled(hasMeasuredValue ? true : DeviceManager.getInstance(context)
                    .isAddressConnected(device.getAddress()));
        }
    }

    /**
     * Collects charts in sensorItems order, detaching each from the container, then appends them
     * back in that order; the time header at index 0 is never touched, so it stays first. A chart
     * whose name matches no item is left where it was, before the reordered ones.
     */
    private void reorderCharts() {
        List<LineChartView> chartViews = new ArrayList<LineChartView>();
        for (SnapshotItem item : sensorItems) {
            for (int i = 1; i < chartContainer.getChildCount(); i++) {
                LineChartView chartView = (LineChartView) chartContainer.getChildAt(i);
                String name = chartView.getLineType();
                if (name.equals(item.getName())) {
                    ViewGroup parent = (ViewGroup) chartView.getParent();
                    if (parent != null) {
                        // View has parent, remove it
                        parent.removeView(chartView); // Remove the view from its parent
                    }

                    chartViews.add(chartView);
                }
            }
        }
        for (LineChartView chartView : chartViews) {
            chartContainer.addView(chartView);
        }
    }

    /**
     * Same approach as reorderCharts for the sensor rows, starting at index 0 because this
     * container holds only OneSensorItemView children.
     */
    private void reorderSensorViews() {
        List<OneSensorItemView> itemViews = new ArrayList<OneSensorItemView>();
        for (SnapshotItem item : sensorItems) {
            for (int i = 0; i < sensorContainer.getChildCount(); i++) {
                OneSensorItemView view = (OneSensorItemView) sensorContainer.getChildAt(i);
                String name = view.getShowName();
                if (name.equals(item.getName())) {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent != null) {
                        // View has parent, remove it
                        parent.removeView(view); // Remove the view from its parent
                    }
                    itemViews.add(view);
                }
            }
        }
        for (OneSensorItemView itemView : itemViews) {
            sensorContainer.addView(itemView);
        }
    }

    /**
     * Drops the chart selection state and header times and resets the button label; charts and
     * rows are left unchanged, and resetItemViews handles those.
     */
    private void clearMeasurement() {
        hasMeasuredValue = false;
        readingMap.clear();

        if (topTimeView != null) {
            topTimeView.clearTimes();
        }
        snapshotButton.setText(context.getResources().getString(R.string.action_new_snapshot));
    }

    /**
     * Blanks every row's value and resets each chart through ChartManager; the header is skipped
     * by the instanceof check.
     */
    private void resetItemViews() {
        int count = sensorContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            OneSensorItemView view = (OneSensorItemView) sensorContainer.getChildAt(i);
            view.showEmptyValue();
        }
        count = chartContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            if (chartContainer.getChildAt(i) instanceof LineChartView) {
                LineChartView chartView = (LineChartView) chartContainer.getChildAt(i);
                ChartManager.getInstance().resetView(chartView);
            }
        }
    }

    /**
     * Shows or hides each chart from its item's checked state, matched by line type name.
     */
    private void updateChartVisibility() {
        for (SnapshotItem item : sensorItems) {
            for (int i = 1; i < chartContainer.getChildCount(); i++) {
                LineChartView chartView = (LineChartView) chartContainer.getChildAt(i);
                String name = chartView.getLineType();
                if (name.equals(item.getName())) {
                    chartView.setLineChartVisible(item.isChecked() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    private void updateActionIcons() {
        // Alarm and sort actions only make sense once the device has reported parameter info, so
        // both are hidden until the map has an entry.
        if (device != null && device.getSensorParaInfoMap().size() > 0) {
            alarmButton.setVisibility(View.VISIBLE);
            sortButton.setVisibility(View.VISIBLE);
        } else {
            alarmButton.setVisibility(View.GONE);
            sortButton.setVisibility(View.GONE);
        }
    }

    private void initClickListeners() {
        snapshotClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSnapShot();
            }
        };

        sortClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        };
    }

    /**
     * Shows or hides each sensor row from its item's checked state, matched by the row's display
     * name.
     */
    private void updateSensorVisibility() {
        for (SnapshotItem item : sensorItems) {
            for (int i = 0; i < sensorContainer.getChildCount(); i++) {
                OneSensorItemView view = (OneSensorItemView) sensorContainer.getChildAt(i);
                String name = view.getShowName();
                if (name.equals(item.getName())) {
                    view.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    private void showSortDialog() {
        // The content view is built before prepareSortItems because it creates sortAdapter and
        // selectAllCheckBox, which prepareSortItems and the next lines use.
        needsVisibilityUpdate = false; // 每次打开新的排序对话框时重置标志
        View contentView = getAndInitBottomDialogContentView();
        boolean addData = prepareSortItems();
        if (addData) {
            sortAdapter.setItems(sensorItems);
        }
        // Sets the confirm state from the adapter's checked items before the dialog appears, so it
        // starts in step with the current selection.
        CustomDialog.setConfirmEnabled(sortAdapter.hasChecked());
        // The dialog and its OK handler are created once; later calls only show it again if it is
        // hidden.
        if (sortDialog == null) {
            sortDialog = CustomDialog.showTitledDialog(context, contentView,
                    context.getResources().getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copies the adapter's order and checked state back into sensorItems,
                            // which the visibility and reorder methods read.
                            sensorItems.clear();
                            sensorItems.addAll(sortAdapter.getItems());

                            // 只有在排序对话框确认时才更新图表和传感器可见性
                            if (needsVisibilityUpdate) {
                                updateChartVisibility();
                                updateSensorVisibility();
                                if(topTimeView!=null){
                                    topTimeView.clearTimes();
                                }
                            }
                            // Reorders only when a drag happened since the last apply; state 2
                            // then makes prepareSortItems stop pushing sensorItems into the
                            // adapter until another drag sets 1.
                            if (sortState == 1) {
                                sortState = 2;
                                reorderSensorViews();
                                reorderCharts();
                            }

                            sortDialog.dismiss();
                        }
                    });
        } else {
            if (!sortDialog.isShowing()) {
                sortDialog.show();
            }
        }
    }

    /**
     * Rebinds each existing row to the reading with the same sensor type name without rebuilding
     * views; only the first matching reading is used, and rows with no match keep their old data.
     */
    private void refreshSensorItems(BwUltraDevice device) {
        if (device == null || null == device.getSensorMap()) {
            return;
        }
        SensorReading[] sensorMap = (SensorReading[]) device.getSensorMap();
        int count = sensorContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            OneSensorItemView view = (OneSensorItemView) sensorContainer.getChildAt(i);
            String name = view.getShowName();
            for (SensorReading hswSensorReading : sensorMap) {
                String sensorName = hswSensorReading.getSensorTypeName();
                if (sensorName.equals(name)) {
                    boolean is_o2 = BwUltraDataManager.getInstance().isOxygenSensor(sensorName);
                    ((OneSensorItemView) sensorContainer.getChildAt(i))
                            .bindSensorItemTypeC(hswSensorReading, sensorName, is_o2);
                    break;
                }
            }
        }
    }

    /**
     * Moves every other chart's selection to the same index, so all charts mark the same sample as
     * the touched one.
     */
    private void syncSelectPoint(LineChartView selectChartView, int neededIndex) {
        for (int i = 0; i < chartContainer.getChildCount(); i++) {
            View childView = chartContainer.getChildAt(i);
            if (childView instanceof LineChartView && childView != selectChartView) {
                ((LineChartView) childView).setSelectPoint(neededIndex);
            }
        }
    }

    /**
     * Builds the dialog body once: title, select-all box, a confirm text that only closes the
     * dialog without applying, and the draggable sort list.
     */
    private View getAndInitBottomDialogContentView() {
        if (dialogContent == null) {
            dialogContent = new LinearLayout(context);
            dialogContent.setBackgroundColor(context.getResources().getColor(R.color.white));
            dialogContent.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.inflate(context, R.layout.layout_bottom_sensor_sort_dialog, dialogContent);
            TextView titleTV = dialogContent.findViewById(R.id.title);
            titleTV.setText(context.getString(R.string.instrument_select_sensor));
            TextView confirmTV = dialogContent.findViewById(R.id.confirmTV);
            selectAllCheckBox = dialogContent.findViewById(R.id.square_checkbox);
            confirmTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortDialog.dismiss();
                }
            });
            // The list and its drag helper are created once and reused even if the content is
            // rebuilt.
            if (sortRecyclerView == null) {
                initItemTouchHelper();
                sortRecyclerView = new LongClickMoveRecyclerView(context, itemTouchHelper);
                sortRecyclerView.setEnabled(true);
                RecyclerView.ItemDecoration decoration = new DividerItemDecoration(
                        context,
                        LinearLayoutManager.VERTICAL,
                        getResources().getDimension(R.dimen.left_1_margin),
                        getResources().getColor(R.color.align_edge_line_color));
                sortRecyclerView.addItemDecoration(decoration);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                sortRecyclerView.setLayoutManager(layoutManager);
            }
            // Detaches the list from any earlier parent before adding it here, since a view can
            // have only one parent.
            if (sortRecyclerView.getParent() != null) {
                ((ViewGroup) sortRecyclerView.getParent()).removeView(sortRecyclerView);
            }
            // The adapter is tied to the select-all box so that box and item checks follow each
            // other.
            sortRecyclerView.setAdapter(createSortAdapter());
            sortAdapter.setCheckBox(selectAllCheckBox);

            dialogContent.addView(sortRecyclerView);
        }
        return dialogContent;
    }

    @Override
    public void clearData() {
        // Resets every chart's data through ChartManager and leaves the rows and selection state
        // alone.
        int count = chartContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            if (chartContainer.getChildAt(i) instanceof LineChartView) {
                LineChartView chartView = (LineChartView) chartContainer.getChildAt(i);
                ChartManager.getInstance().resetView(chartView);
            }
        }
    }

    @Override
    public void onHide() {
        // reset runs first so the rows and charts are blanked while they still exist.
        reset();
        setSnapshotEnabled(false);
        // Charts must be unregistered from ChartManager before removeAllViews, because
        // removeAllCharts finds them through the container's children.
        removeAllCharts();
        chartContainer.removeAllViews();
        sensorContainer.removeAllViews();
        // Dropped so the next buildSensorViews creates a new time header as the container's first
        // child.
        topTimeView = null;
        alarmButton.setVisibility(View.GONE);
        sortButton.setVisibility(View.GONE);
    }

    @Override
    public void startMeasure() {
        // Unregisters every chart from ChartManager while leaving the views in the layout.
        int count = chartContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            if (chartContainer.getChildAt(i) instanceof LineChartView) {
                LineChartView theChartView = (LineChartView) chartContainer.getChildAt(i);
                ChartManager.getInstance().removeView(theChartView);
            }
        }
    }

    /**
     * Packs the current readings, from the selected chart point or the live values, into a type-0
     * MeasureTable; without a callback nothing is built.
     */
    public void requestSnapShot() {
        if (snapShotCallback != null) {
            MeasureTable measureTable = new MeasureTable();
            measureTable.setType(0);
            measureTable.setData(buildSensorData());
            snapShotCallback.onSnapShot(measureTable);
        }
    }

    @Override
    public void stopMeasure() {
        // After measuring stops, a snapshot stays possible only if a chart point is selected.
        setSnapshotEnabled(hasMeasuredValue);
        showDialog();
    }

    @Override
    public void showResult(BaseDevice device) {

    }

    @Override
    public void resumeDialog() {
        // Each time the dialog is resumed, the chart selection is cleared.
        super.resumeDialog();
        clearMeasurement();
    }

    @Override
    public void refresh() {
        // Asks ChartManager to redraw each chart; the header is skipped by the instanceof check.
        int count = chartContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            if (chartContainer.getChildAt(i) instanceof LineChartView) {
                LineChartView chartView = (LineChartView) chartContainer.getChildAt(i);
                ChartManager.getInstance().redraw(chartView);
            }
        }
    }

    @Override
    public void updateResult(BaseDevice target, boolean addDataNeeded) {
        if (target!=null&&target instanceof BwUltraDevice) {
            if (addDataNeeded) {
                setSnapshotEnabled(true);
            }
            BwUltraDevice theDevice = (BwUltraDevice) target;
            if (theDevice.getSensorMap() != null) {
                // The container holds the header plus one chart per sensor, so 3 sensors match 4
                // children; an empty container gives -1, which never matches, so the first update
                // always builds the views.
                int sensorMapCount = theDevice.getSensorMap().length;
                if (sensorMapCount != chartContainer.getChildCount() - 1) {
                    sensorContainer.removeAllViews();
                    removeAllCharts();
                    chartContainer.removeAllViews();
                    buildSensorViews();
                    // Called after the rebuild, with the field device rather than the target.
                    BwUltraDataManager.getInstance().refreshSensors(device);
                } else {
                    // 不重新构建视图，只更新数据
                    refreshSensorItems(theDevice);
                }
            }
        }
    }

    @Override
    public void reset() {
        // Clears the selection state, then blanks the rows and resets the charts.
        clearMeasurement();
        resetItemViews();
    }
}
