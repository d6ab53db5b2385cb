/*
 * Shows a snapshot screen for one multi-sensor device: a row of per-sensor value items, a time
 * line, and one line chart per sensor, plus alarm, filter and export controls. Device updates come
 * in through updateResult, which rebuilds the items and charts when the sensor count differs from
 * the chart count and otherwise only rebinds the item values. Point selections on any chart are
 * mirrored to the other charts and stored in readingMap. exportData turns those stored readings,
 * or the current device readings, into a MeasureTable. A bottom dialog lets the user hide sensors
 * and drag them into a new order, and confirming applies that order to both containers.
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
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.device.raccoon.RaccoonDevice;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;
import com.honeywell.his.ha.dc.c.d.n.model.SensorData;
import com.honeywell.his.ha.dc.c.d.sensor.SensorReading;
import com.honeywell.his.ha.dc.c.history.view.DividerItemDecoration;
import com.honeywell.his.ha.dc.c.l.metric.MetricSourceFactory;
import com.honeywell.his.ha.dc.raccoon.runtime.RaccoonDataProcessor;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.view.MyCheckBox;
import com.honeywell.his.ha.dc.framework.view.MyScrollView;
import com.honeywell.his.ha.dc.framework.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RaccoonSnapShotView extends BaseSnapShotView {
    /**
     * Cast from the BaseDevice given to the constructor; many methods guard against it being null,
     * but prepareSensorList and buildMeasureReport read its sensor map without a check.
     */
    private RaccoonDevice device;
    private ImageView alarmIcon, filterIcon;
    /**
     * Created lazily in buildChartViews as the first child of chartContainer, so every chart sits
     * at index 1 or later; set back to null whenever the container is emptied, so the next build
     * adds a fresh one.
     */
    private TopLineTimeView timeLine;
    private LinearLayout sensorItemContainer, chartContainer, bottomDialogContent;
    private TextView actionText;
    /**
     * True once any chart reports a selected point; it decides whether buildMeasureReport uses
     * readingMap and whether export stays enabled after stopMeasure.
     */
    private boolean hasReadings;
    private LineChartView.ValueChangeListener valueChangeCallback;//图控件上选中点的数值变化，导出测量报告时使用
    private BaseSnapShotView.SnapShotCallback dataListener;//导出用
    private View.OnClickListener sensorDialogClickListener, exportClickListener;
    private CustomDialog bottomDialog;
    private MyCheckBox selectAllCheckBox;
    private LongClickMoveRecyclerView sensorListView;
    private ItemTouchHelper touchHelper;
    private ItemTouchHelper.Callback dragCallback;
    private SensorSortAdapter sensorListAdapter;
    /**
     * Dialog list of sensor names in their chosen order, with check flags; it starts empty and is
     * filled with every sensor on the first dialog open.
     */
    private List<SnapshotItem> selectedSensors = new ArrayList<>();
    /**
     * Drag progress for the sort dialog: -1 before any drag, 1 after any move in the list, 2 once
     * a confirmed reorder has been applied to the containers.
     */
    private int dragState = -1;
    /**
     * Reset on each dialog open and set by the adapter callback, so confirm only reapplies
     * visibility when a check box changed while the dialog was open.
     */
    private boolean selectionChanged = false;
    /**
     * Latest selected reading per chart, keyed by the type string the chart passes back, which
     * buildMeasureReport looks up by sensor short name.
     */
    private Map<String, com.honeywell.his.ha.dc.sensor.reading.SensorReading> readingMap = new HashMap<>();

    /**
     * The device is cast to RaccoonDevice without a type check, so another BaseDevice subclass
     * makes this constructor throw ClassCastException.
     */
    public RaccoonSnapShotView(Context context, BaseSnapShotView.SnapShotCallback callback, BaseDevice device) {
        super(context);
        this.context = context;
        dataListener = callback;
        this.device = (RaccoonDevice) device;

        // Must run before setupViews, which attaches exportClickListener and
        // sensorDialogClickListener to views; in the reverse order both listeners would still be
        // null when attached.
        bindClickListeners();
        setupViews();
    }

    private void setupViews() {
        // Inflates into this view itself; the generic line layout and footer are hidden because
        // this device shows its own chart container.
        inflate(context, R.layout.view_snapshot_raccoon, this);
        findViewById(R.id.lineLayout).setVisibility(GONE);
        findViewById(R.id.item_footer_text).setVisibility(GONE);
        actionText = findViewById(R.id.deviceActionText);
        actionText.setOnClickListener(exportClickListener);
        if (this.device != null) {
            ((TextView) findViewById(R.id.deviceName)).setText(DeviceType.getShowInfoDeviceName(this.device.getShowModelName()));
            ((TextView) findViewById(R.id.deviceSerial)).setText(this.device.getSerialNumber());
        }
        // Shared by every chart built in buildChartViews; each selection stores the reading under
        // its type, switches the label to the export text and enables export.
        valueChangeCallback = new LineChartView.ValueChangeListener() {
            @Override
            public void onValueChanged(com.honeywell.his.ha.dc.sensor.reading.SensorReading reading, String type) {
                readingMap.put(type, reading);
                hasReadings = true;
                actionText.setText(context.getResources().getString(R.string.export_data));
                // Since hasReadings was just set, this always enables export here; the connection
                // check only matters when hasReadings is false.
                setExportEnabled(hasReadings || DeviceManager.getInstance(context).isAddressConnected(device.getAddress()));
            }
        };
        alarmIcon = findViewById(R.id.alarmIcon);
        filterIcon = findViewById(R.id.filterIcon);
        filterIcon.setOnClickListener(sensorDialogClickListener);
        // Must come after both icons are looked up, because updateAlarmButtons sets their
        // visibility directly.
        updateAlarmButtons();
        alarmIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlarmInfo((Activity) context);
            }
        });
        if (device != null) {
            ImageView pic = findViewById(R.id.typeImg);
            pic.setImageResource(DeviceType.fromValue(device.getModelName()).getIconID());
        }
        sensorItemContainer = findViewById(R.id.singleInfoItemContainer);
        chartContainer = findViewById(R.id.chartContainer);
        // Export starts disabled and is enabled only by a chart selection, a start in
        // updateResult, or a connected device after an outside touch.
        setExportEnabled(false);

        //触摸到数字显示区域外
        MyScrollView scrollView = findViewById(R.id.rightScroll);
        // Every touch on the right scroll view is passed to handleOutsideTouch, which clears chart
        // selections when the touch is vertically outside the chart area.
        scrollView.setTouchEventListener(new MyScrollView.OnTouchEventListener() {
            @Override
            public void onTouch(MotionEvent event) {
                handleOutsideTouch(event);
            }
        });
    }

    /**
     * Tests only the vertical axis, using screen coordinates, and both edges count as inside: with
     * the view's top at 200 and height 300, raw Y from 200 to 500 returns true.
     */
    private boolean isPointInView(float y, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        if (y >= location[1] && y <= location[1] + view.getHeight()) {
            return true;
        } else {
            return false;
        }
    }

    private void bindClickListeners() {
        exportClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                exportData();
            }
        };
        sensorDialogClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                showSensorSelectDialog();
            }
        };
    }

    /**
     * Sets both enabled and clickable so that a disabled label neither looks active nor reacts to
     * taps.
     */
    private void setExportEnabled(boolean enable) {
        actionText.setEnabled(enable);
        actionText.setClickable(enable);
    }

    /**
     * 按传感器数量初始化传感器列表和图表
     */
    private void buildChartViews() {
        // Refreshes the icons first, because the device may have sensor parameter info by the time
        // the views are rebuilt.
        updateAlarmButtons();
        if (device != null && device.getSensorMap() != null) {
            // The sensor map is cast to an array; its order sets the index used for each sensor
            // name and for the order of items and charts.
            SensorReading[] readings = (SensorReading[]) device.getSensorMap();
            int index = 0;
            for (SensorReading reading : readings) {
                addSensorItem(reading, index);
                // The time line is added once, before the first chart, so chartContainer holds the
                // time line and then one chart per sensor: 3 sensors give 4 children.
                if (timeLine == null) {
                    timeLine = new TopLineTimeView(context);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.chart_time_height));
                    timeLine.setLayoutParams(lp);
                    chartContainer.addView(timeLine);
                }
                // Each chart's type comes from this short name, which later ties the chart to
                // readingMap keys, dialog items and sensor item views.
                String shortName = RaccoonDataProcessor.getInstance().getRaccoonSensorName(device, index);
                LineChartView lineChart = ChartManager.getInstance()
                        .createView(context, shortName, 3);
                lineChart.setValueChangeCallback(valueChangeCallback);

                // Only oxygen sensors get a red low-alarm line color.
                if (RaccoonDataProcessor.getInstance().isOxygenSensor(shortName)) {
                    lineChart.setLowAlarmLineChartColor(context.getResources().getColor(R.color.red1));
                }
                lineChart.setLabels(reading.getSensorUnit().getName(), "");
                lineChart.setChartLineStatusChange(new LineChartView.ChartStatusListener() {
                    @Override
                    public void onPointSelected(long selectTime, float x, int leftTouchPaddingInScrollView, int indexSelected) {
                        // A point chosen on one chart moves the time line center and is copied to
                        // all other charts by index.
                        timeLine.setCenterTime(selectTime, x, leftTouchPaddingInScrollView);
                        syncChartSelection(lineChart, indexSelected);
                    }

                    @Override
                    public void onEndTimeChanged(long time) {
                        timeLine.setEndTimeStr(time);
                    }

                    @Override
                    public void onStartTimeChanged(long time) {
                        timeLine.setStartTimeStr(time);
                    }
                });
                // Registers the chart with the shared ChartManager before it is shown;
                // startMeasure and releaseCharts remove it again.
                ChartManager.getInstance().addViewWithData(lineChart);
                index++;
                chartContainer.addView(lineChart);
            }
        }
    }

    /**
     * Skips the source chart so the selection is set only on the others; the time line is skipped
     * by the instanceof check.
     */
    private void syncChartSelection(LineChartView eventSource, int index) {
        for (int i = 0; i < chartContainer.getChildCount(); i++) {
            if (chartContainer.getChildAt(i) instanceof LineChartView && chartContainer.getChildAt(i) != eventSource) {
                ((LineChartView) chartContainer.getChildAt(i)).setSelectPoint(index);
            }
        }
    }

    private AlertDialog showAlarmInfo(final Activity activity) {
        return AlarmInfoDialog.getInstance().showAlarmDialog(activity, device, RaccoonDataProcessor.getInstance());
    }

    /**
     * The name and oxygen flag come from the sensor's index, matching the chart built in the same
     * loop pass.
     */
    private void addSensorItem(SensorReading sensorReading, int index) {
        String name = RaccoonDataProcessor.getInstance().getRaccoonSensorName(device, index);
        boolean isOxygen = RaccoonDataProcessor.getInstance().isOxygenSensor(name);
        OneSensorItemView oneSensorItemView = new OneSensorItemView(context, sensorReading, name, isOxygen);
        sensorItemContainer.addView(oneSensorItemView);
    }

    /**
     * Rebinds each existing item to the reading whose index-derived name equals the item's shown
     * name, so rebinding follows names and still works after items are reordered or hidden.
     */
    private void refreshSensorItems(RaccoonDevice device) {
        if (device == null || device.getSensorMap() == null) {
            return;
        }
        SensorReading[] readings = (SensorReading[]) device.getSensorMap();
        for (int i = 0; i < sensorItemContainer.getChildCount(); i++) {
            String typeName = ((OneSensorItemView) sensorItemContainer.getChildAt(i)).getShowName();
            // index is reset per item so the name lookup restarts from the first reading; items
            // whose name matches no reading keep their old values.
            int index = 0;
            for (SensorReading oneReading : readings) {
                String sensorName = RaccoonDataProcessor.getInstance().getRaccoonSensorName(device, index);
                if (!sensorName.equals(typeName)) {
                    index++;
                    continue;
                }
                boolean isOxygen = RaccoonDataProcessor.getInstance().isOxygenSensor(sensorName);
                ((OneSensorItemView) sensorItemContainer.getChildAt(i)).bindSensorItem(oneReading, sensorName, isOxygen);
                break;
            }
        }
    }

    /**
     * Builds the drag callback and its ItemTouchHelper only once; the helper is handed to the list
     * view when the dialog content is first built.
     */
    private void initItemTouchHelper() {
        if (dragCallback == null) {
            dragCallback = new ItemTouchHelper.Callback() {
                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // Allows dragging in all four directions and passes 0 for swipe flags, so rows
                    // can only be reordered, not swiped away.
                    return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    dragState = 1;
                    int fromPosition = viewHolder.getAdapterPosition();//得到拖动ViewHolder的position
                    int toPosition = target.getAdapterPosition();//得到目标ViewHolder的position
                    // Moves the dragged item one step at a time so the rows in between shift by
                    // one: moving from 0 to 2 swaps (0,1) then (1,2), so the first item ends at 2
                    // and the next two move up.
                    if (fromPosition < toPosition) {
                        //逐个交换中间所有item的位置
                        for (int i = fromPosition; i < toPosition; i++) {
                            Collections.swap(sensorListAdapter.getItems(), i, i + 1);
                        }
                    } else {
                        for (int i = fromPosition; i > toPosition; i--) {
                            Collections.swap(sensorListAdapter.getItems(), i, i - 1);
                        }
                    }
                    sensorListAdapter.notifyItemMoved(fromPosition, toPosition);
                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    //不处理侧滑
                }

                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                    //拖动开始时改变背景色
                    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                        // Any non-idle state (drag start) highlights the row; clearView removes
                        // the highlight.
                        viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white1));
                    }
                    super.onSelectedChanged(viewHolder, actionState);
                }

                @Override
                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    //手指松开的时候调用
                    super.clearView(recyclerView, viewHolder);
                    // A fully transparent color removes the drag highlight.
                    viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                    // Rebinds every row once the finger lifts so each row shows its final position
                    // after the notifyItemMoved calls.
                    sensorListAdapter.notifyDataSetChanged();//完成拖动后刷新视图
                }
            };
            touchHelper = new ItemTouchHelper(dragCallback);
        }
    }

    @Override
    public void startMeasure() {
        // Unregisters every chart from ChartManager but leaves them in the container; the time
        // line is skipped by the instanceof check.
        for (int i = 0; i < chartContainer.getChildCount(); i++) {
            if (chartContainer.getChildAt(i) instanceof LineChartView) {
                ChartManager.getInstance().removeView((LineChartView) chartContainer.getChildAt(i));
            }
        }
    }

    @Override
    public void stopMeasure() {
        // After a measurement stops, export stays enabled only if a chart point was selected.
        setExportEnabled(hasReadings);
        showDialog();
    }

    @Override
    public void resumeDialog() {
        super.resumeDialog();
        // Runs after the base class has resumed its dialog, dropping any stored selections and the
        // export label.
        clearReadings();
    }

    /**
     * Resets the snapshot state to nothing selected; the time line may not exist yet, hence the
     * null check.
     */
    private void clearReadings() {
        hasReadings = false;
        readingMap.clear();//清掉已选的item
        if (timeLine != null) {
            timeLine.clearTimes();
        }
        actionText.setText(context.getString(R.string.no_export_data));
    }

    /**
     * Clears shown values on items and resets chart data through ChartManager without removing any
     * views.
     */
    private void releaseViews() {
        for (int i = 0; i < sensorItemContainer.getChildCount(); i++) {
            ((OneSensorItemView) sensorItemContainer.getChildAt(i)).showEmptyValue();
        }
        for (int i = 0; i < chartContainer.getChildCount(); i++) {
            if (chartContainer.getChildAt(i) instanceof LineChartView) {
                ChartManager.getInstance().resetView((LineChartView) chartContainer.getChildAt(i));
            }
        }
    }

    private void updateAlarmButtons() {
        // Both icons appear only when the device reports at least one sensor parameter entry.
        if (device != null && device.getSensorParaInfoMap().size() > 0) {
            alarmIcon.setVisibility(VISIBLE);
            filterIcon.setVisibility(VISIBLE);
        } else {
            alarmIcon.setVisibility(GONE);
            filterIcon.setVisibility(GONE);
        }
    }

    /**
     * The content view must be built before prepareSensorList, which checks the select-all box
     * that the content view creates.
     */
    private void showSensorSelectDialog() {
        selectionChanged = false;
        View bottomContentView = getAndInitBottomDialogContentView();
        // Items are reloaded into the adapter on the first open, and on later opens unless a
        // confirmed reorder has set dragState to 2.
        if (prepareSensorList()) {
            sensorListAdapter.setItems(selectedSensors);
        }
        // The dialog is built once; later calls only reshow it if hidden and refresh the confirm
        // button from the current check states.
        if (bottomDialog == null) {
            bottomDialog = CustomDialog.showTitledDialog(context, bottomContentView, context.getResources().getString(R.string.ok), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter's order and check flags become the stored selection, which the
                    // visibility and reorder steps below read.
                    selectedSensors.clear();
                    selectedSensors.addAll(sensorListAdapter.getItems());
                    // selectionChanged is set only by the adapter's check callback, so this branch
                    // runs when check states changed, not when order changed.
                    if (selectionChanged) {
                        // 勾选状态变了，设置图/列表是否可见
                        applyChartVisibility();
                        // Items and charts are matched to dialog entries by name, so both
                        // containers follow the same check flags.
                        applySensorItemVisibility();
                        if (timeLine != null) {
                            timeLine.clearTimes();
                        }
                    }
                    // A move in this dialog session sets dragState to 1; confirming sets it to 2
                    // and reorders the sensor items and charts to match the list.
                    if (dragState == 1) {
                        dragState = 2;
                        reorderSensorItems();
                        reorderCharts();
                    }
                    bottomDialog.dismiss();
                }
            });
            // Runs after creation so the confirm button reflects the check flags the adapter was
            // just given.
            CustomDialog.setConfirmEnabled(sensorListAdapter.hasChecked());
        } else {
            if (!bottomDialog.isShowing()) {
                CustomDialog.setConfirmEnabled(sensorListAdapter.hasChecked());
                bottomDialog.show();
            }
        }
    }

    /**
     * 底部弹窗内容页初始化
     * 默认全选
     */
    private boolean prepareSensorList() {
        // The list is filled only once, with one item per sensor in device order; after that it
        // keeps the user's order and flags.
        if (selectedSensors.size() == 0) {
            SensorReading[] readings = (SensorReading[]) device.getSensorMap();
            if (readings != null) {
                int i = 0;
                for (SensorReading reading : readings) {
                    String sensorName = RaccoonDataProcessor.getInstance().getRaccoonSensorName(device, i);
                    SnapshotItem item = new SnapshotItem(sensorName);
                    selectedSensors.add(item);
                    i++;
                }
                // All sensors start selected, so the select-all box is checked to match.
                selectAllCheckBox.setChecked(true);
                return true;
            }
        } else {
            // Returns false after a confirmed reorder so the adapter's own list is not replaced on
            // the next open.
            return dragState != 2;
        }
        // Reached when the device has no sensor array; the adapter is then left with whatever
        // items it had.
        return false;
    }

    private View getAndInitBottomDialogContentView() {
        // Built once and reused by every later dialog open.
        if (bottomDialogContent == null) {
            bottomDialogContent = new LinearLayout(context);
            bottomDialogContent.setBackgroundColor(context.getResources().getColor(R.color.white2));
            bottomDialogContent.setOrientation(LinearLayout.VERTICAL);
            inflate(context, R.layout.dialog_single_sensor_select, bottomDialogContent);
            TextView titleTextView = bottomDialogContent.findViewById(R.id.bottomDialogTitleText);
            titleTextView.setText(context.getString(R.string.snapshot_graph_sort_select));
            TextView closeBtn = bottomDialogContent.findViewById(R.id.bottomDialogCloseBtn);
            selectAllCheckBox = bottomDialogContent.findViewById(R.id.selectAllCheckBox);
            closeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomDialog.dismiss();
                }
            });
            // The list view and its touch helper are created together, so drag reordering is
            // attached only once.
            if (sensorListView == null) {
                initItemTouchHelper();
                sensorListView = new LongClickMoveRecyclerView(context, touchHelper);
                sensorListView.setEnabled(true);
                DividerItemDecoration decor = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL,
                        getResources().getDimension(R.dimen.chart_line_width), getResources().getColor(R.color.gray1));
                sensorListView.addItemDecoration(decor);
                LinearLayoutManager manager = new LinearLayoutManager(context);
                manager.setOrientation(RecyclerView.VERTICAL);
                sensorListView.setLayoutManager(manager);
            }
            // Detaches the list view from any earlier parent, since a view can have only one
            // parent before addView.
            if (sensorListView.getParent() != null) {
                ((ViewGroup) sensorListView.getParent()).removeView(sensorListView);
            }
            // A new adapter is created here and bound to the select-all box. Its callback sets
            // selectionChanged and the confirm state.
            sensorListView.setAdapter(createSensorAdapter());
            sensorListAdapter.setCheckBox(selectAllCheckBox);
            bottomDialogContent.addView(sensorListView);
        }
        return bottomDialogContent;
    }

    /**
     * Stores the adapter in sensorListAdapter as a side effect, which the drag callback and
     * confirm handler both use.
     */
    private SensorSortAdapter createSensorAdapter() {
        sensorListAdapter = new SensorSortAdapter(context, new SensorSortAdapter.AdapterCallback() {
            @Override
            public void onSelectionChanged(boolean hasChecked) {
                // Any check change marks the selection as changed and enables confirm only while
                // at least one sensor is checked.
                selectionChanged = true;
                CustomDialog.setConfirmEnabled(hasChecked);
            }
        });
        return sensorListAdapter;
    }

    private void applyChartVisibility() {
        for (SnapshotItem item : selectedSensors) {
            // Starts at 1 to skip the time line, and casts every later child to LineChartView.
            for (int i = 1; i < chartContainer.getChildCount(); i++) {
                LineChartView chart = (LineChartView) chartContainer.getChildAt(i);
                if (chart.getLineType().equals(item.getName())) {
                    chart.setLineChartVisible(item.isChecked() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Shows or hides each item view whose shown name equals a dialog entry, following that entry's
     * check flag.
     */
    private void applySensorItemVisibility() {
        for (SnapshotItem item : selectedSensors) {
            for (int i = 0; i < sensorItemContainer.getChildCount(); i++) {
                OneSensorItemView itemView = (OneSensorItemView) sensorItemContainer.getChildAt(i);
                if (itemView.getShowName().equals(item.getName())) {
                    itemView.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Pulls matching views out in the dialog's order and appends them again: with the container
     * [A,B,C] and dialog order [C,A,B] all three are removed and re-added as C,A,B; views with no
     * matching entry stay at the front.
     */
    private void reorderSensorItems() {
        List<OneSensorItemView> tmpViewList = new ArrayList<>();
        for (SnapshotItem item : selectedSensors) {
            for (int i = 0; i < sensorItemContainer.getChildCount(); i++) {
                OneSensorItemView itemView = (OneSensorItemView) sensorItemContainer.getChildAt(i);
                if (itemView.getShowName().equals(item.getName())) {
                    if (itemView.getParent() != null) {
                        ((ViewGroup) itemView.getParent()).removeView(itemView);
                    }
                    tmpViewList.add(itemView);
                }
            }
        }
        for (OneSensorItemView view : tmpViewList) {
            sensorItemContainer.addView(view);
        }
    }

    /**
     * Same reordering as for the sensor items, but the loop starts at 1 so the time line stays
     * first and the charts are re-added after it in dialog order.
     */
    private void reorderCharts() {
        List<LineChartView> tmpViewList = new ArrayList<>();
        for (SnapshotItem item : selectedSensors) {
            for (int i = 1; i < chartContainer.getChildCount(); i++) {
                LineChartView chartView = (LineChartView) chartContainer.getChildAt(i);
                if (chartView.getLineType().equals(item.getName())) {
                    if (chartView.getParent() != null) {
                        ((ViewGroup) chartView.getParent()).removeView(chartView);
                    }
                    tmpViewList.add(chartView);
                }
            }
        }
        for (LineChartView view : tmpViewList) {
            chartContainer.addView(view);
        }
    }

    /**
     * 触摸点不在图表区域内时，清除图表上已选中的点
     */
    private void handleOutsideTouch(MotionEvent motionEvent) {
        // More than one child means at least one chart exists next to the time line.
        if (chartContainer != null && chartContainer.getChildCount() > 1) {
            // A touch outside the chart container's vertical range clears every chart selection
            // and stored reading.
            if (device != null && !isPointInView(motionEvent.getRawY(), chartContainer)) {
                for (int i = 0; i < chartContainer.getChildCount(); i++) {
                    if (chartContainer.getChildAt(i) instanceof LineChartView) {
                        ((LineChartView) chartContainer.getChildAt(i)).clearSelection();
                        ((LineChartView) chartContainer.getChildAt(i)).invalidate();
                    }
                }
                if (timeLine != null) {
                    timeLine.clearTimes();
                }
                hasReadings = false;
                readingMap.clear();
                actionText.setText(context.getResources().getString(R.string.no_export_data));
                // With hasReadings just cleared, export stays enabled only while the device
                // address is connected.
                setExportEnabled(hasReadings || DeviceManager.getInstance(context).isAddressConnected(device.getAddress()));
            }
        }
    }

    /**
     * 导出测量报告
     */
    public void exportData() {
        // Without a listener nothing is built or sent; otherwise the report is wrapped in a type-0
        // MeasureTable and handed to the callback.
        if (dataListener != null) {
            MeasureTable table = new MeasureTable();
            table.setType(0);
            table.setData(buildMeasureReport());
            dataListener.onSnapShot(table);
        }
    }

    /**
     * Builds one export row per device sensor in device order, preferring the selected snapshot
     * reading over the current value.
     */
    private SensorData buildMeasureReport() {
        SensorData sensorData = new SensorData();
        SensorReading[] readings = (SensorReading[]) device.getSensorMap();
        if (readings != null) {
            int i = 0;
            for (SensorReading reading : readings) {
                //sensor reading -> export data model
                com.honeywell.his.ha.dc.c.d.n.model.SensorReading sensorTableData = new com.honeywell.his.ha.dc.c.d.n.model.SensorReading();
                String shortName = RaccoonDataProcessor.getInstance().getRaccoonSensorName(device, i);

                // The snapshot is used only when hasReadings is set and this sensor's chart
                // reported a selection.
                com.honeywell.his.ha.dc.sensor.reading.SensorReading readingSnapShot = hasReadings ? readingMap.get(shortName) : null;
                if (readingSnapShot != null) {//有快照数据，导出快照数据
                    // An invalid current reading exports -1 with the current unit even when a
                    // snapshot exists.
                    if (reading.isInvalid()) {
                        sensorTableData.setReadingValue(-1);
                        sensorTableData.setReadingUnit(reading.getSensorUnit().getName());
                    } else {
                        // Divides the snapshot Y by the unit scale, then rounds through a
                        // formatted string: Y 12.345, scale 1 and 1 decimal give "12.3", then
                        // 12.3. Locale.ENGLISH keeps a dot as decimal separator so Float.valueOf
                        // can parse it.
                        double floatReading = Float.valueOf(
                                String.format(Locale.ENGLISH, "%." + readingSnapShot.getDecimalNumber() + "f", readingSnapShot.getY() / MetricSourceFactory.getUnitScale(readingSnapShot.getUnit())));
                        sensorTableData.setDecimalNumber(readingSnapShot.getDecimalNumber());
                        sensorTableData.setReadingValue((float) floatReading);
                        sensorTableData.setReadingUnit(readingSnapShot.getUnit());
                    }
                } else {//无快照数据，导出当前数据
                    if (reading.isInvalid()) {
                        sensorTableData.setReadingValue(-1);
                    } else {
                        // The current value path uses the rounded value and the reading's own
                        // decimal count and unit.
                        sensorTableData.setReadingValue(reading.getRoundedValue());
                    }
                    sensorTableData.setDecimalNumber(reading.getDecimals());
                    sensorTableData.setReadingUnit(reading.getSensorUnit().getName());
                }
                sensorTableData.setOtherData(shortName, "", "");
                boolean isOxygen = RaccoonDataProcessor.getInstance().isOxygenSensor(shortName);
                // The alarm level is computed from the exported value and unit, not the raw
                // reading; invalid readings get level 0.
                sensorTableData.setReadingLevel(
                        reading.isInvalid() ? 0 : RaccoonDataProcessor.getInstance().getAlarmLevel(sensorTableData.getReadingValue(), sensorTableData.getReadingUnit(),
                                sensorTableData.getLineType(), isOxygen));
                sensorTableData.setOxy(RaccoonDataProcessor.getInstance().isOxygenSensor(shortName));
                sensorData.getMeasureDataInfo().addSensorReadingItem(sensorTableData);
                i++;
            }
        }
        return sensorData;
    }

    @Override
    public void clearData() {
        // Resets every chart's data through ChartManager, leaving views and selections' stored
        // readings as they are.
        for (int i = 0; i < chartContainer.getChildCount(); i++) {
            if (chartContainer.getChildAt(i) instanceof LineChartView) {
                ChartManager.getInstance().resetView((LineChartView) chartContainer.getChildAt(i));
            }
        }
    }

    @Override
    public void refresh() {
        // Asks ChartManager to redraw each chart; the time line is skipped by the instanceof
        // check.
        for (int i = 0; i < chartContainer.getChildCount(); i++) {
            if (chartContainer.getChildAt(i) instanceof LineChartView) {
                ChartManager.getInstance().redraw(((LineChartView) chartContainer.getChildAt(i)));
            }
        }
    }

    /**
     * 关闭快照界面，重新初始化界面
     */
    @Override
    public void onHide() {
        // Clears selections and values first, then removes all views so the next updateResult sees
        // a count mismatch and rebuilds.
        reset();
        setExportEnabled(false);
        chartContainer.removeAllViews();
        sensorItemContainer.removeAllViews();

        // Cleared so buildChartViews creates and adds a new time line to the emptied container.
        timeLine = null;

        alarmIcon.setVisibility(GONE);
        filterIcon.setVisibility(GONE);
    }

    @Override
    public void showResult(BaseDevice device) {
    }

    @Override
    public void updateResult(BaseDevice device, boolean isStart) {
        // Only RaccoonDevice updates are handled; others are ignored.
        if (device != null && device instanceof RaccoonDevice) {
            if (isStart) {
                // A started measurement enables export even with no chart selection.
                setExportEnabled(true);
            }
            RaccoonDevice raccoonDevice = (RaccoonDevice) device;
            if (raccoonDevice.getSensorMap() != null) {
                // The container holds the time line plus one chart per sensor, so 3 sensors match
                // 4 children; any other count rebuilds items, charts and time line from scratch.
                if (raccoonDevice.getSensorMap().length != chartContainer.getChildCount() - 1) {//传感器数量改变了
                    sensorItemContainer.removeAllViews();
                    // Charts are unregistered from ChartManager before removal so the manager
                    // drops them along with the views.
                    releaseCharts();
                    chartContainer.removeAllViews();
                    timeLine = null;
                    buildChartViews();
                    // Called with the field device rather than the updated parameter, after the
                    // views are rebuilt.
                    RaccoonDataProcessor.getInstance().checkSensorValues(this.device);
                } else {
                    // Same sensor count: only the item values are rebound; charts are left as they
                    // are.
                    refreshSensorItems(raccoonDevice);
                }
            }
        }
    }

    private void releaseCharts() {
        // Starts at 1 to skip the time line and casts each later child to LineChartView.
        for (int i = 1; i < chartContainer.getChildCount(); i++) {
            ChartManager.getInstance().removeView((LineChartView) chartContainer.getChildAt(i));
        }
    }

    @Override
    public void initView() {
    }

    @Override
    public void reset() {
        // Drops stored readings and the export label, then empties item values and resets chart
        // data.
        clearReadings();
        releaseViews();
    }
}
