/*
 * Shows each sensor of the bound device as an item view in one container and as a line chart in
 * another, with a shared time strip always kept as child 0 of the chart container. updateResult
 * builds the items and charts on its first call or when the sensor count changes, and otherwise
 * only rebinds the item views. Selecting a point on one chart stores its reading per sensor,
 * selects the same position on the other charts and switches the report button to snapshot mode. A
 * touch outside the charts clears those readings. sendReport builds a MeasureTable from the stored
 * readings, or from each sensor's label, and passes it to the callback. A sort dialog lets the
 * user hide sensors and drag them into a new order, which is applied to both containers when
 * confirmed.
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

import androidx.annotation.NonNull;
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
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;
import com.honeywell.his.ha.dc.c.d.n.model.SensorData;
import com.honeywell.his.ha.dc.c.d.n.model.SensorReading;
import com.honeywell.his.ha.dc.sensor.gas.BWSoloDevice;
import com.honeywell.his.ha.dc.c.l.metric.MetricSourceFactory;
import com.honeywell.his.ha.dc.sensor.runtime.SensorChartHelper;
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

public class BWSoloSnapShotView extends BaseSnapShotView {
    private BWSoloDevice device;

    private BaseSnapShotView.SnapShotCallback dataListener;

    /**
     * chartContainer holds the time strip at index 0 and then one LineChartView per sensor, so
     * loops that cast every child to a chart start at 1. sensorItemContainer holds only
     * OneSensorItemView children, in the same sensor order until a sort is applied.
     */
    private LinearLayout chartContainer, sensorItemContainer, dialogContent;

    private ImageView alarmIcon;
    private ImageView settingsIcon;

    private SensorSortAdapter sortAdapter;
    private LongClickMoveRecyclerView sortRecyclerView;
    private MyCheckBox selectAllCheckBox;
    private CustomDialog sortDialog;

    private LineChartView.ValueChangeListener valueCallback;

    private OnClickListener sendClickListener;
    private OnClickListener settingsClickListener;

    private TextView actionButton;
    private TopLineTimeView topTimeView;

    /**
     * True once any chart has reported a selected value since the last clear; sendReport then uses
     * the stored values instead of the label values.
     */
    private boolean hasReadings;
    private ItemTouchHelper itemTouchHelper;

    private ItemTouchHelper.Callback touchCallback;

    /**
     * One entry per sensor name, in the order confirmed in the sort dialog, with each entry's
     * checked flag deciding visibility. It stays empty until the dialog is first opened.
     */
    private List<SnapshotItem> checkItems = new ArrayList<>();

    /**
     * -1 默认初始化
     * 1  用户设置了排序，显示UI不发生变化
     * 2  显示UI按照已设定过的顺序进行
     */
    private int sortState = -1;

    /**
     * 标识弹窗中是否发送过change
     */
    private boolean sortChanged = false;

    /**
     * Latest selected reading per chart, keyed by the title the chart passes back; buildReportData
     * looks it up by sensor name, so the two must match.
     */
    private Map<String, com.honeywell.his.ha.dc.sensor.reading.SensorReading> measureValues = new HashMap<>();

    /**
     * The device is cast to BWSoloDevice here, so any other BaseDevice subtype fails with
     * ClassCastException; a null device is allowed, and the header, icons and charts then stay
     * empty.
     */
    public BWSoloSnapShotView(Context context, BaseSnapShotView.SnapShotCallback dataListener, BaseDevice device) {
        super(context);
        this.context = context;
        this.dataListener = dataListener;
        this.device = (BWSoloDevice) device;

        // Listeners are created before bindViews because bindViews attaches them to the views it
        // finds.
        initListeners();
        bindViews();
    }

    private void initListeners() {
        sendClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport();
            }
        };
        settingsClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        };
    }

    private void bindViews() {
        inflate(context, R.layout.snap_shot_view_solo, this);

        findViewById(R.id.btn_home).setVisibility(GONE);
        findViewById(R.id.btn_menu).setVisibility(GONE);

        actionButton = findViewById(R.id.btn_send_report);
        actionButton.setOnClickListener(sendClickListener);

        if (device != null) {
            ((TextView) findViewById(R.id.sensor_name)).setText(DeviceType.getShowInfoDeviceName(device.getShowModelName()));
            ((TextView) findViewById(R.id.sn_number)).setText(device.getSerialNumber());
        }

        // Called when the user selects a point on a chart; it keeps that reading for the report
        // and enables the button even when the device is no longer connected.
        this.valueCallback = new LineChartView.ValueChangeListener() {
            @Override
            public void onValueChanged(com.honeywell.his.ha.dc.sensor.reading.SensorReading sensorReading, String title) {
                measureValues.put(title, sensorReading);
                hasReadings = true;

                actionButton.setText(context.getResources().getString(R.string.snap_shot));
                setActionEnabled(hasReadings || DeviceManager.getInstance(context).isAddressConnected(device.getAddress()));
            }
        };

        alarmIcon = findViewById(R.id.alarm_info);
        settingsIcon = findViewById(R.id.easy_set_info);

        settingsIcon.setOnClickListener(settingsClickListener);
        updateIconVisibility();
        alarmIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlarmInfo((Activity) context);
            }
        });

        if (device != null) {
            ((ImageView) findViewById(R.id.device_icon)).setImageResource(DeviceType.fromValue(device.getModelName()).getIconID());
        }
        this.sensorItemContainer = findViewById(R.id.sensor_container);
        this.chartContainer = findViewById(R.id.chart_container);

        // The button stays disabled until a value is selected, updateResult is called with enable
        // true, or stopMeasure finds readings.
        setActionEnabled(false);

        ((MyScrollView) findViewById(R.id.scrollView)).setTouchEventListener(new MyScrollView.OnTouchEventListener() {
            @Override
            public void onTouch(MotionEvent event) {
                handleTouch(event);
            }
        });
    }

    private void updateIconVisibility() {
        // Both icons depend on the device having sensor parameter info; with none, neither the
        // alarm dialog nor the sort dialog can be opened.
        if (device != null && device.getSensorParaInfoMap().size() > 0) {
            alarmIcon.setVisibility(VISIBLE);
            settingsIcon.setVisibility(VISIBLE);
        } else {
            alarmIcon.setVisibility(GONE);
            settingsIcon.setVisibility(GONE);
        }
    }

    /**
     * Compares a raw screen y coordinate with the view's on-screen vertical span, ends included;
     * for a view at screen y 300 with height 200, y values 300 through 500 count as inside.
     */
    private boolean isTouchInside(float y, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return y >= location[1] && y <= location[1] + view.getHeight();
    }

    private void handleTouch(MotionEvent event) {
        // More than one child means at least one chart exists next to the time strip; with only
        // the strip, or none, there is nothing to clear.
        if (null != chartContainer && chartContainer.getChildCount() > 1 && null != device) {
            if (!isTouchInside(event.getRawY(), chartContainer)) {
                for (int i = 0; i < chartContainer.getChildCount(); i++) {
                    if (chartContainer.getChildAt(i) instanceof LineChartView) {
                        ((LineChartView) chartContainer.getChildAt(i)).clearSelection();
                        ((LineChartView) chartContainer.getChildAt(i)).invalidate();
                    }
                }

                if (null != topTimeView) {
                    topTimeView.clearTimes();
                }

                hasReadings = false;
                measureValues.clear();

                actionButton.setText(context.getResources().getString(R.string.snap_shot_empty));
                // After clearing, the button stays usable only while the device address is still
                // connected, since hasReadings is now false.
                setActionEnabled(hasReadings || DeviceManager.getInstance(context).isAddressConnected(device.getAddress()));
            }
        }
    }

    @Override
    public void initView() {

    }

    /**
     * Enabled and clickable are set together, so a disabled button ignores taps as well as looking
     * disabled.
     */
    private void setActionEnabled(boolean enabled) {
        actionButton.setEnabled(enabled);
        actionButton.setClickable(enabled);
    }

    /**
     * Builds one report reading per sensor in device order. If a chart value was selected for that
     * sensor, its y is divided by the unit scale for its unit; if that scale were 10, a y of 205
     * would be reported as 20.5 in the selected unit. Without a selection, the sensor's label is
     * parsed as a float and reported in the sensor's own unit. An invalid sensor reports -1 and
     * keeps alarm level 0. A null sensor map gives a report with no readings.
     */
    private SensorData buildReportData() {
        SensorData data = new SensorData();

        com.honeywell.his.ha.dc.sensor.gas.SensorReading[] readings = (com.honeywell.his.ha.dc.sensor.gas.SensorReading[]) device.getSensorMap();
        if (readings != null) {
            for (com.honeywell.his.ha.dc.sensor.gas.SensorReading reading : readings) {
                SensorReading sensorReading = new SensorReading();

                String title = reading.getSensorName();

                float labelValue = Float.valueOf((reading.getLabel()));
                // Stored values are ignored once hasReadings is false, even if the map still holds
                // entries.
                com.honeywell.his.ha.dc.sensor.reading.SensorReading sensorValue = hasReadings ? measureValues.get(title) : null;
                if (sensorValue != null) {
                    // When isInvalid() returns true, -1 is reported and no alarm level is computed
                    // for this sensor.
                    if (reading.isInvalid()) {
                        sensorReading.setReadingValue(-1f);
                        sensorReading.setReadingUnit(reading.getSensorUnit().getName());
                    } else {
                        sensorReading.setReadingValue(sensorValue.getY() / MetricSourceFactory.getUnitScale(sensorValue.getUnit()));
                        sensorReading.setReadingUnit(sensorValue.getUnit());
                    }
                } else {
                    if (reading.isInvalid()) {
                        sensorReading.setReadingValue(-1f);
                    } else {
                        sensorReading.setReadingValue(labelValue);
                    }
                    sensorReading.setReadingUnit(reading.getSensorUnit().getName());
                }

                sensorReading.setOtherData(title, "", "");
                int level = 0;
                boolean isOxy = SensorChartHelper.getInstance().isOxygenSensor(title);
                // Alarm level stays 0 unless isInvalid() is false. It is computed from the value and
                // unit just set above.
                if (!reading.isInvalid()) {
                    level = SensorChartHelper.getInstance().getAlarmLevel(sensorReading.getReadingValue(),
                            sensorReading.getReadingUnit(), sensorReading.getLineType(), isOxy);
                }
                sensorReading.setDecimalNumber(reading.getDecimals());
                sensorReading.setReadingLevel(level);
                // The oxygen flag is queried again here, with the same title as isOxy above.
                sensorReading.setOxy(SensorChartHelper.getInstance().isOxygenSensor(title));
                data.getMeasureDataInfo().addSensorReadingItem(sensorReading);
            }
        }

        return data;
    }

    @Override
    public void showResult(BaseDevice d) {
    }

    @Override
    public void updateResult(BaseDevice d, boolean enable) {
        // Updates from any other device type, or a null device, are ignored.
        if (d == null || !(d instanceof BWSoloDevice)) {
            return;
        }

        if (enable) {
            setActionEnabled(true);
        }

        BWSoloDevice showDevice = (BWSoloDevice) d;

        if (showDevice.getSensorMap() != null) {
            // The chart count is the child count minus the time strip. With an empty container
            // this is -1, so the first call always rebuilds; afterwards a rebuild happens only
            // when the number of sensors differs.
            if (showDevice.getSensorMap().length != (chartContainer.getChildCount() - 1)) {
                sensorItemContainer.removeAllViews();
                releaseCharts();
                chartContainer.removeAllViews();
                // Cleared so that createCharts adds a new time strip as child 0 instead of reusing
                // the detached one.
                topTimeView = null;

                createCharts();

                // Sensor lines are loaded for the device passed to the constructor, not for the
                // device passed to this call.
                SensorChartHelper.getInstance().loadSensorLines(device);
            } else {
                refreshSensorItems(showDevice);
            }
        }
    }

    @Override
    public void clearData() {
        // Unlike the other chart loops this one starts at 0 and skips the time strip by type
        // check.
        for (int i = 0; i < chartContainer.getChildCount(); i++) {
            if (chartContainer.getChildAt(i) instanceof LineChartView) {
                ChartManager.getInstance().resetView((LineChartView) chartContainer.getChildAt(i));
            }
        }
    }

    @Override
    public void reset() {
        resetMeasureState();

        // The state reset comes first so the button text and time strip are cleared before the
        // charts and item values are emptied.
        stopCharts();
    }

    @Override
    public void onHide() {
        // Besides resetting, all item and chart views are dropped and unregistered, so the next
        // updateResult rebuilds them from scratch.
        reset();

        setActionEnabled(false);

        releaseCharts();
        chartContainer.removeAllViews();
        sensorItemContainer.removeAllViews();
        topTimeView = null;
        alarmIcon.setVisibility(GONE);
        settingsIcon.setVisibility(GONE);
    }

    @Override
    public void startMeasure() {
        // The charts are unregistered from ChartManager but stay in the container, so a later
        // clearData or refresh still finds them.
        for (int i = 0; i < chartContainer.getChildCount(); i++) {
            if (chartContainer.getChildAt(i) instanceof LineChartView) {
                ChartManager.getInstance().removeView((LineChartView) chartContainer.getChildAt(i));
            }
        }
    }

    public void sendReport() {
        if (this.dataListener != null) {
            MeasureTable measureTable = new MeasureTable();
            // Every snapshot is sent with type 0, and nothing is sent when no callback was given.
            measureTable.setType(0);
            measureTable.setData(buildReportData());

            this.dataListener.onSnapShot(measureTable);
        }
    }

    @Override
    public void stopMeasure() {
        // After a measurement stops, the button is usable only if a chart value was selected;
        // connection state is not checked here.
        setActionEnabled(hasReadings);

        showDialog();
    }

    @Override
    public void resumeDialog() {
        // Selection state is cleared after the base dialog logic runs, so the report button
        // returns to its empty text.
        super.resumeDialog();

        resetMeasureState();
    }

    @Override
    public void refresh() {
        for (int i = 0; i < chartContainer.getChildCount(); i++) {
            if (chartContainer.getChildAt(i) instanceof LineChartView) {
                ChartManager.getInstance().redraw((LineChartView) chartContainer.getChildAt(i));
            }
        }
    }

    /**
     * The dialog and its content are built once and reused. Each opening resets sortChanged so
     * that only selection changes made in this session trigger a visibility update on confirm.
     */
    private void showSortDialog() {
        this.sortChanged = false;
        View contentView = getAndInitBottomDialogContentView();

        // The adapter is given checkItems when they were just loaded, or when no confirmed reorder
        // has happened yet; after a confirmed reorder the adapter keeps its own list.
        if (loadCheckItems()) {
            sortAdapter.setItems(checkItems);
        }

        if (null == sortDialog) {
            sortDialog = CustomDialog.showTitledDialog(context, contentView, context.getResources().getString(R.string.ok), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter's current order and checks become the confirmed state before
                    // anything is applied.
                    checkItems.clear();
                    checkItems.addAll(sortAdapter.getItems());
                    if (sortChanged) {
                        updateChartVisibility();
                        updateSensorItemVisibility();

                        if (null != topTimeView) {
                            topTimeView.clearTimes();
                        }
                    }

                    // A value of 1 means a drag happened since the last confirm; the views are
                    // then rebuilt in checkItems order and the state moves to 2 so later openings
                    // keep the adapter's list.
                    if (1 == sortState) {
                        sortState = 2;

                        reorderSensorItems();
                        reorderCharts();
                    }
                    sortDialog.dismiss();
                }
            });
            // The confirm button starts disabled unless at least one sensor is checked.
            CustomDialog.setConfirmEnabled(sortAdapter.hasChecked());
        } else {
            // Opening again while the dialog is already on screen does nothing.
            if (!sortDialog.isShowing()) {
                CustomDialog.setConfirmEnabled(sortAdapter.hasChecked());
                sortDialog.show();
            }
        }
    }

    /**
     * Fills checkItems from the device's sensors on first use, with the select-all box checked. It
     * returns whether the adapter should be given checkItems: true after filling, false when the
     * device has no sensor map, and otherwise true unless a reorder was confirmed.
     */
    private boolean loadCheckItems() {
        if (0 == checkItems.size()) {
            com.honeywell.his.ha.dc.sensor.gas.SensorReading[] sensorMap = (com.honeywell.his.ha.dc.sensor.gas.SensorReading[]) device.getSensorMap();
            if (null != sensorMap) {
                for (com.honeywell.his.ha.dc.sensor.gas.SensorReading item : sensorMap) {
                    String name = item.getSensorName();

                    SnapshotItem snapshotItem = new SnapshotItem(name);
                    checkItems.add(snapshotItem);
                }

                selectAllCheckBox.setChecked(true);
                return true;
            } else {
                return false;
            }
        }

        return sortState != 2;
    }

    private SensorSortAdapter createSortAdapter() {
        // Any check change marks the session as changed and enables the confirm button only when
        // the adapter reports at least one checked item.
        sortAdapter = new SensorSortAdapter(context, new SensorSortAdapter.AdapterCallback() {
            @Override
            public void onSelectionChanged(boolean enable) {
                sortChanged = true;

                CustomDialog.setConfirmEnabled(enable);
            }
        });
        return sortAdapter;
    }

    private View getAndInitBottomDialogContentView() {
        // The content is built only once, so selectAllCheckBox and sortAdapter exist before
        // loadCheckItems and the confirm listener use them.
        if (null == dialogContent) {
            dialogContent = new LinearLayout(context);
            dialogContent.setBackgroundColor(context.getResources().getColor(R.color.white));
            dialogContent.setOrientation(LinearLayout.VERTICAL);
            inflate(context, R.layout.snapshot_sort_title, dialogContent);

            ((TextView) dialogContent.findViewById(R.id.title)).setText(context.getString(R.string.snap_shot_sort_title));

            TextView cancelBtn = dialogContent.findViewById(R.id.btn_cancel);
            selectAllCheckBox = dialogContent.findViewById(R.id.check_all);

            cancelBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortDialog.dismiss();
                }
            });
            if (null == sortRecyclerView) {
                initItemTouchHelper();

                sortRecyclerView = new LongClickMoveRecyclerView(context, itemTouchHelper);
                sortRecyclerView.setEnabled(true);
                sortRecyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, getResources().getDimension(R.dimen.setting_item_height), getResources().getColor(R.color.lineColor)));

                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayout.VERTICAL);
                sortRecyclerView.setLayoutManager(layoutManager);
            }

            // The list is detached from any earlier parent first, because a view can have only one
            // parent when it is added here.
            if (null != sortRecyclerView.getParent()) {
                ((ViewGroup) sortRecyclerView.getParent()).removeView(sortRecyclerView);
            }
            sortRecyclerView.setAdapter(createSortAdapter());
            sortAdapter.setCheckBox(selectAllCheckBox);
            dialogContent.addView(sortRecyclerView);
        }

        return dialogContent;
    }

    private void initItemTouchHelper() {
        if (null == touchCallback) {
            touchCallback = new ItemTouchHelper.Callback() {
                @Override
                public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                    // Rows can be dragged in any direction, and swiping is turned off, so onSwiped
                    // is never needed.
                    int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    int swipeFlag = 0;

                    return makeMovementFlags(dragFlag, swipeFlag);
                }

                @Override
                public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                    // Any move marks the order as changed but not yet applied; the confirm button
                    // applies it.
                    sortState = 1;
                    int fromPosition = viewHolder.getAdapterPosition();
                    int toPosition = target.getAdapterPosition();

                    // The dragged item is moved one step at a time by swapping neighbours. Moving
                    // from 0 to 2 in A, B, C swaps 0 with 1 to give B, A, C, then 1 with 2 to give
                    // B, C, A.
                    if (fromPosition < toPosition) {
                        for (int i = fromPosition; i < toPosition; i++) {
                            // 像下移动，下面元素依次上移
                            Collections.swap(sortAdapter.getItems(), i, i + 1);
                        }
                    } else {
                        for (int i = fromPosition; i > toPosition; i--) {
                            // 向上移动，上面元素依次下移
                            Collections.swap(sortAdapter.getItems(), i, i - 1);
                        }
                    }

                    sortAdapter.notifyItemMoved(fromPosition, toPosition);

                    return true;
                }

                @Override
                public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                }

                // When a drag or selection ends, the highlight is removed and all rows are rebound
                // so their content matches the new order.
                @Override
                public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                    super.clearView(recyclerView, viewHolder);
                    viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);

                    sortAdapter.notifyDataSetChanged();
                }

                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                    // Highlights the row while it is being dragged; the idle state is left to
                    // clearView.
                    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                        viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.toast_security));
                    }
                    super.onSelectedChanged(viewHolder, actionState);
                }
            };
            itemTouchHelper = new ItemTouchHelper(touchCallback);
        }
    }

    /**
     * Shows or hides each item view whose name matches a sensor entry; views with no matching
     * entry keep their visibility.
     */
    private void updateSensorItemVisibility() {
        for (SnapshotItem item : checkItems) {
            for (int i = 0; i < sensorItemContainer.getChildCount(); i++) {
                OneSensorItemView childView = (OneSensorItemView) sensorItemContainer.getChildAt(i);
                if (childView.getShowName().equals(item.getName())) {
                    childView.setVisibility(item.isChecked() ? VISIBLE : GONE);
                }
            }
        }
    }

    private void updateChartVisibility() {
        for (SnapshotItem item : checkItems) {
            // Starts at 1 to skip the time strip, and hides a chart through setLineChartVisible
            // rather than setVisibility.
            for (int i = 1; i < chartContainer.getChildCount(); i++) {
                LineChartView view = (LineChartView) chartContainer.getChildAt(i);
                if (view.getLineType().equals(item.getName())) {
                    view.setLineChartVisible(item.isChecked()?VISIBLE:GONE);
                }
            }
        }
    }

    /**
     * Each chart matching an entry is detached in checkItems order and then appended again, so the
     * time strip stays first and the charts follow the confirmed order. A chart with no matching
     * entry stays in place ahead of the reordered ones.
     */
    private void reorderCharts() {
        List<LineChartView> items = new ArrayList<>();
        for (SnapshotItem item : checkItems) {
            for (int i = 1; i < chartContainer.getChildCount(); i++) {
                LineChartView view = (LineChartView) chartContainer.getChildAt(i);
                if (view.getLineType().equals(item.getName())) {
                    if (null != view.getParent()) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }

                    items.add(view);
                }

            }
        }

        for (LineChartView view : items) {
            chartContainer.addView(view);
        }
    }

    /**
     * Same detach-and-append approach as reorderCharts, applied to the item views, which have no
     * fixed first child.
     */
    private void reorderSensorItems() {
        List<OneSensorItemView> items = new ArrayList<>();
        for (SnapshotItem item : checkItems) {
            for (int i = 0; i < sensorItemContainer.getChildCount(); i++) {
                OneSensorItemView childView = (OneSensorItemView) sensorItemContainer.getChildAt(i);

                if(childView.getShowName().equals(item.getName())) {
                    if (null != childView.getParent()) {
                        ((ViewGroup) childView.getParent()).removeView(childView);
                    }

                    items.add(childView);
                }
            }
        }

        for (OneSensorItemView view : items) {
            sensorItemContainer.addView(view);
        }
    }

    private void createCharts() {
        // Icons are refreshed here because a rebuild may follow a change in the device's sensor
        // data.
        updateIconVisibility();

        if (device != null && device.getSensorMap() != null) {
            com.honeywell.his.ha.dc.sensor.gas.SensorReading[] readings = (com.honeywell.his.ha.dc.sensor.gas.SensorReading[]) device.getSensorMap();

            int index = 0;
            for (com.honeywell.his.ha.dc.sensor.gas.SensorReading reading : readings) {
                addSensorItem(reading, index);

                // The time strip is created before the first chart, which keeps it at index 0 of
                // chartContainer, the position the other chart loops skip.
                if (null == topTimeView) {
                    topTimeView = new TopLineTimeView(context);
                    LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.top_line_time_height));
                    topTimeView.setLayoutParams(timeParams);

                    chartContainer.addView(topTimeView);
                }

                final String title = reading.getSensorName();
                final LineChartView chart = ChartManager.getInstance().createView(context, title, 3);
                chart.setValueChangeCallback(valueCallback);
                // Oxygen sensors get a different color for the low alarm line.
                if(SensorChartHelper.getInstance().isOxygenSensor(title)) {
                    chart.setLowAlarmLineChartColor(context.getResources().getColor(R.color.graph_alarm_line2));
                }

                chart.setLabels(reading.getSensorUnit().getName(), "");
                chart.setChartLineStatusChange(new LineChartView.ChartStatusListener() {
                    @Override
                    public void onPointSelected(long time, float x, int plotLeft, int position) {
                        // Shows the time of the selected point at its x, then selects the same
                        // position on every other chart.
                        topTimeView.setCenterTime(time, x, plotLeft);

                        syncSelectPoint(chart, position);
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
                // Each chart is registered with ChartManager before it is added to the container;
                // releaseCharts unregisters them again.
                ChartManager.getInstance().addViewWithData(chart);

                chartContainer.addView(chart);
                index++;
            }
        }
    }

    private void releaseCharts() {
        // Starts at 1 so the time strip is never cast to LineChartView.
        for (int i = 1; i < chartContainer.getChildCount(); i++) {
            ChartManager.getInstance().removeView((LineChartView) chartContainer.getChildAt(i));
        }
    }

    private AlertDialog showAlarmInfo(Activity activity) {
        return AlarmInfoDialog.getInstance().showAlarmDialog(activity, device, SensorChartHelper.getInstance());
    }

    /**
     * The index is passed in but not used; items are appended in call order.
     */
    private OneSensorItemView addSensorItem(com.honeywell.his.ha.dc.sensor.gas.SensorReading reading, int index) {
        String sensorTitle = reading.getSensorName();
        boolean oxyFlag = SensorChartHelper.getInstance().isOxygenSensor(sensorTitle);
        OneSensorItemView itemView = new OneSensorItemView(context, reading, sensorTitle, oxyFlag);
        sensorItemContainer.addView(itemView);

        return itemView;
    }

    /**
     * Clears selected values and the time strip and sets the empty-snapshot text, but leaves the
     * button's enabled state to the caller.
     */
    private void resetMeasureState() {
        hasReadings = false;
        measureValues.clear();

        if (null != topTimeView) {
            topTimeView.clearTimes();
        }

        actionButton.setText(context.getResources().getString(R.string.snap_shot_empty));
    }

    /**
     * Blanks every item value and resets every chart, leaving the views and their order in place.
     */
    private void stopCharts() {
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
     * Each item view is rebound from the reading with the same sensor name; views with no matching
     * reading keep their old values.
     */
    private void refreshSensorItems(BWSoloDevice showDevice) {
        if (showDevice == null || null == showDevice.getSensorMap()) {
            return;
        }

        com.honeywell.his.ha.dc.sensor.gas.SensorReading[] mySensorMap = (com.honeywell.his.ha.dc.sensor.gas.SensorReading[]) showDevice.getSensorMap();

        for (int i = 0; i < sensorItemContainer.getChildCount(); i++) {
            OneSensorItemView itemView = (OneSensorItemView) sensorItemContainer.getChildAt(i);
            String viewTitle = itemView.getShowName();

            for (com.honeywell.his.ha.dc.sensor.gas.SensorReading reading : mySensorMap) {
                String readingTitle = reading.getSensorName();
                if (readingTitle.equals(viewTitle)) {
                    boolean oxygen = SensorChartHelper.getInstance().isOxygenSensor(readingTitle);
                    ((OneSensorItemView) sensorItemContainer.getChildAt(i)).bindSensorItemTypeB(reading, readingTitle, oxygen);
                    break;
                }
            }
        }
    }

    /**
     * The source chart is skipped, and so is the time strip, which is not a LineChartView.
     */
    private void syncSelectPoint(LineChartView sourceChart, int position) {
        for (int i = 0; i < chartContainer.getChildCount(); i++) {
            if (chartContainer.getChildAt(i) instanceof LineChartView && chartContainer.getChildAt(i) != sourceChart) {
                ((LineChartView) chartContainer.getChildAt(i)).setSelectPoint(position);
            }
        }
    }
}
