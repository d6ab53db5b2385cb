/*
 * Drives a fixed four-row list for live sampling of one gas detector: a header with device name,
 * serial and icons, a stack of per-sensor line charts, a toggle row, and one shared reading table.
 * Charts are built from the device's sensor array and kept by sensor name in chartViews.
 * refreshReadingTable reads each chart's averages, caches them in sensorReadings and adds one
 * timestamped row of alarm entries to the table. A selection dialog lets the user tick and drag
 * sensors; confirming stores that list, shows or hides and reorders the charts, and rebuilds the
 * groups and filters the table uses. The chart row's holder assigns chartContainer, which
 * reorderChartViews, applyChartVisibility and resetDevice use without a null check.
 */
package com.honeywell.his.ha.dc.app.measurement.view.three_model_view.continuous_sampling.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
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
import com.honeywell.his.ha.dc.app.measurement.view.subview.SensorReadingTableView;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.adapter.SensorSortAdapter;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.model.SnapshotItem;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.subview.alarm_info.AlarmInfoDialog;
import com.honeywell.his.ha.dc.sensor.gas.BWSoloDevice;
import com.honeywell.his.ha.dc.sensor.gas.BWSoloRuntimeData;
import com.honeywell.his.ha.dc.sensor.gas.GasSensorType;
import com.honeywell.his.ha.dc.c.d.sensor.SensorInfo;
import com.honeywell.his.ha.dc.sensor.gas.SensorReading;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.calibration.runtime.DeviceRuntimeBase;
import com.honeywell.his.model.report.ReportEntry;
import com.honeywell.his.model.report.ReportGroup;
import com.honeywell.his.ha.dc.sensor.runtime.SensorChartHelper;
import com.honeywell.his.ha.dc.c.history.view.DividerItemDecoration;
import com.honeywell.his.ha.dc.framework.view.MyCheckBox;
import com.honeywell.his.ha.dc.framework.view.dialog.CustomDialog;
import com.honeywell.his.ha.dc.util.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContinuousSamplingAdapter extends RecyclerView.Adapter {
    /**
     * Latest averages per sensor, keyed by sensor name and kept in first-insertion order. Written
     * only by storeReading, emptied by resetCharts and handed out live by getSensorReadings.
     */
    private LinkedHashMap<String, SensorValue> sensorReadings = new LinkedHashMap<>();
    // -1: idle, 1: items were moved in the dialog, 2: the new order was applied to the charts
    private int moveState;
    private Context context;
    private CustomDialog dialog;
    private SensorSortAdapter snapshotAdapter;
    private SensorReadingTableView readingTable;
    /**
     * Flipped by the toggle row only to pick its icon before the table refreshes; nothing else
     * here reads it.
     */
    private boolean showAll = false;
    private ImageView editButton;
    private ItemTouchHelper touchHelper;
    private ItemTouchHelper.Callback touchCallback;
    private LongClickMoveRecyclerView snapshotList;
    /**
     * Filled by createChartViews, with put replacing a chart of the same name on rebuild. Removing
     * views from chartContainer leaves entries here, so the lifecycle loops below still reach
     * those charts.
     */
    private LinkedHashMap<String, LineChartView> chartViews;
    private BWSoloDevice device;
    /**
     * When true, binding the header forces the edit button to GONE even if the device has
     * parameters.
     */
    private boolean hideEdit;
    private LinearLayout chartContainer;
    private LinearLayout dialogView;
    /**
     * Report groups handed to the table's sensor list, one per visible sensor; builders append, so
     * callers clear it first.
     */
    private List<ReportGroup> sensorItems;
    /**
     * Confirmed order and check state from the selection dialog. While empty, isSensorVisible
     * treats every sensor as visible and refreshAlarmItems falls back to device order.
     */
    private List<SnapshotItem> snapshotItems;
    /**
     * Cloned copy of the last confirmed list, written on first fill and on confirm, and copied
     * back into snapshotItems when the dialog is reopened.
     */
    private List<SnapshotItem> backupItems;
    private MyCheckBox selectAllBox;
    /**
     * Reset to false when the dialog opens and set true by any selection callback; wasChanged
     * holds its value at the moment of confirm. Both start true.
     */
    private boolean changed;
    private boolean wasChanged;

    public ContinuousSamplingAdapter(Context context, BWSoloDevice device) {
        chartViews = new LinkedHashMap<>();
        hideEdit = false;
        sensorItems = new ArrayList<>();
        snapshotItems = new ArrayList<>();
        backupItems = new ArrayList<>();
        changed = true;
        wasChanged = true;
        moveState = -1;

        this.context = context;
        this.device = device;
        // The table is built once, 250 dp converted to pixels, and reused by every table row the
        // list creates.
        readingTable = new SensorReadingTableView(context, DensityUtil.dpToPx(context, 250));
        readingTable.setTwaStelVisiblity(true);
    }

    /**
     * Builds one table row stamped with the current time: for each sensor in device order it takes
     * two averages from that sensor's chart, caches them, and for visible sensors updates the
     * table and adds a report entry. The row is added only after refreshFilteredTable has had a
     * chance to rebuild the groups for an empty table.
     */
    private void refreshReadingTable() {
        long timestamp = System.currentTimeMillis();
        SensorReadingTableAdapter.SampleRow snapshot = new SensorReadingTableAdapter.SampleRow();
        snapshot.setTimestamp(timestamp);
        List<ReportEntry> entries = new ArrayList<>();
        int index = 0;
        SensorReading[] sensors = (SensorReading[]) device.getSensorMap();
        for (SensorReading sensor : sensors) {
            String sensorName = sensor.getSensorName();
            SensorChartHelper helper = SensorChartHelper.getInstance();
            String unitText = helper.getUnitTextAt(device, index);
            // Null for a sensor whose chart has not been created yet; the helper receives it as
            // is.
            LineChartView chartView = chartViews.get(sensorName);
            float avgValue = helper.recordMinuteAverage(sensor.getSensorUnit().getName(), sensor.getDecimals(), chartView);
            float recentValue = helper.computeRecentAverage(sensor.getDecimals(), chartView);
            // This is stored for every sensor, visible or not. rawValue gets the recent average,
            // displayValue the minute average, and status the helper's unit text for this position.
            storeReading(sensorName, sensorName, sensor.getSensorUnit().getName(), recentValue, avgValue, unitText, "");
            if (isSensorVisible(sensorName)) {
                // LEL and O₂ get no value update in the table, though they still get report
                // entries below.
                if (readingTable != null && !sensorName.equals("LEL") && !sensorName.equals("O\u2082")) {
                    readingTable.updateReadingValue(sensorName, recentValue, avgValue);
                }
                // The entry carries two levels: computeAlarmLevel's threshold level at
                // construction and the helper's result. An invalid reading always gets result 0,
                // which the row filter treats as no alarm.
                int alarmLevel = computeAlarmLevel(sensor);
                ReportEntry entry = new ReportEntry(timestamp, sensor.getLabel(), alarmLevel, sensorName);
                boolean isOxygen = helper.isOxygenSensor(sensorName);
                if (!sensor.isInvalid()) {
                    int alarmResult = helper.getAlarmLevel(sensor.getValue(), sensor.getSensorUnit().getName(), sensorName, isOxygen);
                    entry.setResult(alarmResult);
                } else {
                    entry.setResult(0);
                }
                entries.add(entry);
            }
            // index counts hidden sensors too, so it stays aligned with the sensor array used by
            // getUnitTextAt.
            index++;
        }
        snapshot.setValues(entries);
        if (readingTable != null) {
            refreshFilteredTable();
            readingTable.addFilter(snapshot);
        }
    }

    /**
     * Reuses an existing SensorValue for the key, so re-putting it keeps the map's original order.
     * The only caller passes the sensor name as both key and sensorName.
     */
    private void storeReading(String key, String sensorName, String unit, float rawValue,
                              float displayValue, String status, String note) {
        SensorValue value = sensorReadings.get(key);
        if (value == null) {
            value = new SensorValue();
        }
        value.unitName = unit;
        value.displayValue = displayValue;
        value.rawValue = rawValue;
        value.status = status;
        value.note = note;
        value.sensorName = sensorName;
        sensorReadings.put(key, value);
    }

    /**
     * Creates the drag callback and helper once; later calls leave them as they are. The helper is
     * handed to snapshotList when that list is first built.
     */
    private void initTouchHelper() {
        if (touchCallback == null) {
            touchCallback = new ItemTouchHelper.Callback() {
                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // 15 is UP|DOWN|LEFT|RIGHT, so rows drag in any direction; swipe flags of 0
                    // disable swiping, which leaves onSwiped empty.
                    return ItemTouchHelper.Callback.makeMovementFlags(15, 0);
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                    // Marks a reorder so the confirm handler reorders the charts. Adjacent swaps
                    // shift the dragged row into place: moving from 1 to 3 in [A,B,C,D] swaps 1↔2
                    // then 2↔3, giving [A,C,D,B].
                    moveState = 1;
                    int fromPos = from.getAdapterPosition();
                    int toPos = to.getAdapterPosition();
                    if (fromPos < toPos) {
                        for (int i = fromPos; i < toPos; i++) {
                            Collections.swap(snapshotAdapter.getItems(), i, i + 1);
                        }
                    } else {
                        for (int j = fromPos; j > toPos; j--) {
                            Collections.swap(snapshotAdapter.getItems(), j, j - 1);
                        }
                    }
                    snapshotAdapter.notifyItemMoved(fromPos, toPos);
                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                }

                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                    // Greys the row while it is dragged; clearView restores a transparent
                    // background and rebinds the whole list once the drag ends.
                    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                        viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.text_gray));
                    }
                    super.onSelectedChanged(viewHolder, actionState);
                }

                @Override
                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    super.clearView(recyclerView, viewHolder);
                    viewHolder.itemView.setBackgroundColor(0);
                    snapshotAdapter.notifyDataSetChanged();
                }
            };
            touchHelper = new ItemTouchHelper(touchCallback);
        }
    }

    /**
     * Clears target, then fills it with clones, so later edits to one list do not reach the other.
     * Passing the same list as both would leave it empty.
     */
    private void copyItems(List<SnapshotItem> source, List<SnapshotItem> target) {
        target.clear();
        for (SnapshotItem item : source) {
            target.add(item.clone());
        }
    }

    /**
     * Appends one group per visible sensor in device array order, expanding the oxygen ones; a
     * null sensor array adds nothing.
     */
    private void buildAlarmItems() {
        SensorReading[] sensors = (SensorReading[]) device.getSensorMap();
        if (sensors == null) {
            return;
        }
        for (SensorReading sensor : sensors) {
            String unit = sensor.getSensorUnit().getName();
            String name = sensor.getSensorName();
            if (isSensorVisible(name)) {
                ReportGroup group = new ReportGroup(name, unit);
                group.setExpanded(SensorChartHelper.getInstance().isOxygenSensor(name));
                sensorItems.add(group);
            }
        }
    }

    /**
     * Acts only for a BW Solo runtime with a non-empty sensor list, otherwise leaving sensorItems
     * untouched. Without a confirmed selection it uses device order; with one it follows
     * snapshotItems order, adding a group for each parameter entry whose show name matches a
     * visible item and taking the unit text by that entry's key.
     */
    private void refreshAlarmItems() {
        if (device == null) {
            return;
        }
        DeviceRuntimeBase runtimeData = device.getDeviceRuntimeData();
        if (!(runtimeData instanceof BWSoloRuntimeData)) {
            return;
        }
        List<com.honeywell.his.ha.dc.sensor.runtime.SensorValue> sensorList = ((BWSoloRuntimeData) runtimeData).getBWSoloSensorRuntimeDatas();
        if (sensorList != null && sensorList.size() != 0) {
            sensorItems.clear();
            if (snapshotItems.size() == 0) {
                buildAlarmItems();
                return;
            }
            for (SnapshotItem item : snapshotItems) {
                for (Map.Entry<Integer, com.honeywell.his.ha.dc.sensor.model.SensorInfo> entry : device.getSensorParaInfoMap().entrySet()) {
                    SensorInfo info = (SensorInfo) entry.getValue();
                    String name = info.getShowName();
                    if (name.equals(item.getName()) && isSensorVisible(name)) {
                        String unit = SensorChartHelper.getInstance().getUnitText(device, entry.getKey().intValue());
                        ReportGroup group = new ReportGroup(info.getName(), unit);
                        group.setExpanded(((SensorInfo) entry.getValue()).isOXY());
                        sensorItems.add(group);
                    }
                }
            }
        }
    }

    /**
     * Selection callbacks mark the dialog as changed and enable or disable the confirm button
     * according to the flag the sort adapter passes.
     */
    private SensorSortAdapter createSnapshotAdapter() {
        snapshotAdapter = new SensorSortAdapter(context, new SensorSortAdapter.AdapterCallback() {
            @Override
            public void onSelectionChanged(boolean selected) {
                changed = true;
                CustomDialog.setConfirmEnabled(selected);
            }
        });
        return snapshotAdapter;
    }

    /**
     * Returns whether snapshotItems should be pushed into the sort adapter. The first call lists
     * every sensor in device order, saves a backup and ticks select-all; a null sensor array
     * returns false. The only caller sets moveState to -1 first, so on that path a non-empty list
     * is always restored from backupItems.
     */
    private boolean initSnapshotItems() {
        if (snapshotItems.size() == 0) {
            SensorReading[] sensors = (SensorReading[]) device.getSensorMap();
            if (sensors != null) {
                int length = sensors.length;
                int i = 0;
                while (i < length) {
                    SensorReading sensor = sensors[i];
                    String name = sensor.getSensorName();
                    SnapshotItem item = new SnapshotItem(name);
                    snapshotItems.add(item);
                    i++;
                }
                copyItems(snapshotItems, backupItems);
                if (selectAllBox != null) {
                    selectAllBox.setChecked(true);
                }
                return true;
            }
            return false;
        }
        if (moveState != 2) {
            copyItems(backupItems, snapshotItems);
            return true;
        }
        return false;
    }

    // Alarm level of the current value against the sensor's two stored thresholds
    private int computeAlarmLevel(SensorReading sensor) {
        // Thresholds come from two helper values stored under the sensor type's name, used here as
        // low then high. With low 10 and high 20, a non-oxygen value of 25 gives 2, 15 gives 1 and
        // 5 gives 0. For oxygen, 15 gives 0, while 5 and 25 both give 2.
        SensorChartHelper helper = SensorChartHelper.getInstance();
        GasSensorType sensorType = sensor.getSensorType();
        String key = sensorType.getName();
        float low = helper.getFirstStoredValue(key);
        float high = helper.getSecondStoredValue(key);
        boolean isO2 = GasSensorType.isO2Sensor(sensorType);
        if (isO2) {
            if (sensor.getValue() >= high) {
                return 2;
            }
            if (sensor.getValue() < high && sensor.getValue() >= low) {
                return 0;
            }
            return 2;
        } else if (sensor.getValue() >= high) {
            return 2;
        } else {
            if (sensor.getValue() < high && sensor.getValue() >= low) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Built once; later calls return the same view, its sort adapter and its select-all box. The
     * close button only dismisses, so nothing is copied back from the dialog on that path.
     */
    private View buildDialogView() {
        if (dialogView == null) {
            dialogView = new LinearLayout(context);
            dialogView.setBackgroundColor(context.getResources().getColor(R.color.panel_background));
            dialogView.setOrientation(LinearLayout.VERTICAL);
            View.inflate(context, R.layout.dialog_sensor_select_panel, dialogView);
            ((TextView) dialogView.findViewById(R.id.panel_title_text)).setText(context.getString(R.string.select_sensors));
            TextView closeButton = dialogView.findViewById(R.id.panel_close_button);
            selectAllBox = dialogView.findViewById(R.id.select_all_box);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            if (snapshotList == null) {
                initTouchHelper();
                snapshotList = new LongClickMoveRecyclerView(context, touchHelper);
                snapshotList.setEnabled(true);
                snapshotList.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL,
                        context.getResources().getDimension(R.dimen.list_divider_height),
                        context.getResources().getColor(R.color.disabled_gray)));
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                snapshotList.setLayoutManager(layoutManager);
            }
            // A view can have only one parent, so the list is detached before being added to this
            // panel.
            if (snapshotList.getParent() != null) {
                ((ViewGroup) snapshotList.getParent()).removeView(snapshotList);
            }
            snapshotList.setAdapter(createSnapshotAdapter());
            snapshotAdapter.setCheckBox(selectAllBox);
            dialogView.addView(snapshotList);
        }
        return dialogView;
    }

    /**
     * Keeps rows that are null, have no entries, or have at least one entry with a non-zero
     * result. Results [0,0] drop the row; [0,2] keep it.
     */
    private void installReadingFilter() {
        readingTable.setReadingFilter(new SensorReadingTableAdapter.SnapshotFilter() {
            @Override
            public boolean accepts(SensorReadingTableAdapter.SampleRow row) {
                if (row == null || row.getValues().size() == 0) {
                    return true;
                }
                for (ReportEntry entry : row.getValues()) {
                    if (entry.getResult() != 0) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * An empty selection, or a name absent from it, counts as visible; otherwise the first item
     * with that name decides.
     */
    private boolean isSensorVisible(String sensorName) {
        if (snapshotItems.size() == 0) {
            return true;
        }
        for (SnapshotItem item : snapshotItems) {
            if (item.getName().equals(sensorName)) {
                return item.isChecked();
            }
        }
        return true;
    }

    /**
     * Detaches every chart that matches a selection item, in selection order, then appends them
     * again in that order. Charts that match no item are never detached and end up ahead of the
     * reordered ones. Every child is cast to LineChartView.
     */
    private void reorderChartViews() {
        List<LineChartView> reordered = new ArrayList<>();
        for (SnapshotItem item : snapshotItems) {
            for (int i = 0; i < chartContainer.getChildCount(); i++) {
                LineChartView chart = (LineChartView) chartContainer.getChildAt(i);
                if (chart.getLineType().equals(item.getName())) {
                    ViewParent parent = chart.getParent();
                    if (parent != null) {
                        ((ViewGroup) chart.getParent()).removeView(chart);
                    }
                    reordered.add(chart);
                }
            }
        }
        for (LineChartView view : reordered) {
            chartContainer.addView(view);
        }
    }

    /**
     * The name filter calls isSensorVisible at filter time, so it follows later changes to
     * snapshotItems without being reinstalled.
     */
    private void updateSensorFilter() {
        if (readingTable != null) {
            installReadingFilter();
            readingTable.setISensorFilter(new SensorReadingTableAdapter.NameFilter() {
                @Override
                public boolean accepts(String name) {
                    return isSensorVisible(name);
                }
            });
            readingTable.showSensorList(sensorItems);
        }
    }

    /**
     * Charts with no matching item keep their current visibility.
     */
    private void applyChartVisibility() {
        for (SnapshotItem item : snapshotItems) {
            for (int i = 0; i < chartContainer.getChildCount(); i++) {
                LineChartView chart = (LineChartView) chartContainer.getChildAt(i);
                if (chart.getLineType().equals(item.getName())) {
                    // Hidden charts take no space in the container.
                    chart.setLineChartVisible(item.isChecked() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Starts each opening with changed false and no move, so only edits made in this opening
     * count. The dialog is created once; later openings show it again only if it is not already
     * showing.
     */
    private void showSnapshotDialog() {
        changed = false;
        moveState = -1;
        View content = buildDialogView();
        if (initSnapshotItems()) {
            snapshotAdapter.setItems(snapshotItems);
        }
        if (dialog == null) {
            dialog = CustomDialog.showTitledDialog(context, content, context.getResources().getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirm order matters: the list is stored and backed up first, then
                            // visibility and order are applied to the charts, and the table's
                            // groups and filters are rebuilt only when something was ticked or
                            // moved.
                            wasChanged = changed;
                            snapshotItems.clear();
                            snapshotItems.addAll(snapshotAdapter.getItems());
                            copyItems(snapshotItems, backupItems);
                            if (wasChanged) {
                                applyChartVisibility();
                            }
                            if (moveState == 1) {
                                moveState = 2;
                                reorderChartViews();
                            }
                            if (moveState == 2 || wasChanged) {
                                sensorItems.clear();
                                buildAlarmItems();
                                if (readingTable != null) {
                                    updateSensorFilter();
                                }
                            }
                            dialog.dismiss();
                        }
                    });
            // Set only when the dialog is first created; later changes come through the sort
            // adapter's selection callback.
            CustomDialog.setConfirmEnabled(snapshotAdapter.hasChecked());
        } else if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Registers with ChartManager each chart it does not yet hold, marking its layout changed
     * before adding it.
     */
    public void restoreCharts() {
        for (Map.Entry<String, LineChartView> entry : chartViews.entrySet()) {
            if (!ChartManager.getInstance().isRegistered(entry.getValue())) {
                ChartManager.getInstance().markLayoutChanged(entry.getValue());
                ChartManager.getInstance().addView(entry.getValue());
            }
        }
    }

    public void refreshReadings() {
        refreshReadingTable();
    }

    /**
     * Besides resetting each chart, drops cached averages and resets the table, so the next
     * refresh starts fresh.
     */
    public void resetCharts() {
        for (Map.Entry<String, LineChartView> entry : chartViews.entrySet()) {
            ChartManager.getInstance().resetView(entry.getValue());
        }
        sensorReadings.clear();
        if (readingTable != null) {
            readingTable.resetAndRefresh();
        }
    }

    public void pauseCharts() {
        for (Map.Entry<String, LineChartView> entry : chartViews.entrySet()) {
            ChartManager.getInstance().resetView(entry.getValue());
        }
    }

    /**
     * Rebuilds only when chartContainer exists and its child count differs from the sensor count:
     * 4 sensors and 4 charts leave it alone, 3 charts trigger a full rebuild. With no sensors and
     * no charts, it clears and adds nothing.
     */
    public void createChartViews() {
        if (device == null || device.getSensorMap() == null) {
            return;
        }
        if (chartContainer != null && (chartContainer.getChildCount() == 0 || chartContainer.getChildCount() != device.getSensorMap().length)) {
            chartContainer.removeAllViews();
            SensorReading[] sensors = (SensorReading[]) device.getSensorMap();
            for (SensorReading sensor : sensors) {
                String name = sensor.getSensorName();
                LineChartView chart = new LineChartView(context);
                chart.setLineType(name, 3);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        context.getResources().getDimensionPixelSize(R.dimen.chart_item_height));
                params.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.chart_horizontal_margin);
                params.leftMargin = params.rightMargin;
                chart.setLayoutParams(params);
                chart.setLabels(sensor.getSensorUnit().getName(), "");
                // Oxygen charts get a red low-alarm line colour.
                if (SensorChartHelper.getInstance().isOxygenSensor(name)) {
                    chart.setLowAlarmLineChartColor(context.getResources().getColor(R.color.alarm_red));
                }
                ChartManager.getInstance().setTouchEnabled(chart, false);
                ChartManager.getInstance().resetView(chart);
                chartContainer.addView(chart);
                chartViews.put(name, chart);
            }
        }
    }

    /**
     * Resets first, then, for each chart ChartManager does not hold, turns on continuous drawing
     * and registers it with data. The helper receives one less than the data point count kept
     * under that sensor name, so -1 when there is none.
     */
    public void startCharts() {
        resetCharts();
        for (Map.Entry<String, LineChartView> entry : chartViews.entrySet()) {
            if (!ChartManager.getInstance().isRegistered(entry.getValue())) {
                ChartManager.getInstance().setContinueDraw(entry.getValue(), true);
                ChartManager.getInstance().addViewWithData(entry.getValue());
                int dataSize = ChartManager.getInstance().getData(entry.getKey()).size() - 1;
                SensorChartHelper.getInstance().clearLineData(dataSize);
            }
        }
    }

    public LinkedHashMap<String, LineChartView> getChartViews() {
        return chartViews;
    }

    public LinkedHashMap<String, SensorValue> getSensorReadings() {
        return sensorReadings;
    }

    public void hideEditButton() {
        if (editButton != null) {
            editButton.setVisibility(View.GONE);
        }
        hideEdit = true;
    }

    /**
     * Rebuilds groups and filters only while the table has no items; readingTable is used without
     * a null check here.
     */
    public void refreshFilteredTable() {
        if (readingTable.hasNoItems()) {
            refreshAlarmItems();
            updateSensorFilter();
        }
    }

    public void stopCharts() {
        for (Map.Entry<String, LineChartView> entry : chartViews.entrySet()) {
            ChartManager.getInstance().redraw(entry.getValue());
        }
    }

    /**
     * Clears the device's parameter maps and the table, then installs filters over an emptied
     * group list and removes every chart view. chartViews keeps its entries, and the edit button
     * is allowed again.
     */
    public void resetDevice() {
        device.getSensorParaInfoMap().clear();
        device.getParaValueMap().clear();
        readingTable.resetAndRefresh();
        readingTable.clearItems();
        sensorItems.clear();
        updateSensorFilter();
        hideEdit = false;
        chartContainer.removeAllViews();
    }

    public void resumeCharts() {
        for (Map.Entry<String, LineChartView> entry : chartViews.entrySet()) {
            ChartManager.getInstance().removeView(entry.getValue());
        }
    }

    /**
     * Writes -1 as both values for each parameter index, looking up each sensor's name through the
     * helper.
     */
    public void clearReadingValues() {
        if (device != null) {
            for (int i = 0; i < device.getSensorParaInfoMap().size(); i++) {
                String name = SensorChartHelper.getInstance().getSensorInfoAt(i, device).getName();
                if (readingTable != null) {
                    readingTable.updateReadingValue(name, -1.0f, -1.0f);
                }
            }
        }
    }

    /**
     * Shows the button only when the device has parameters, but clears hideEdit regardless.
     */
    public void showEditButton() {
        if (editButton != null && device != null && device.getParaValueMap() != null &&
                device.getParaValueMap().size() > 0) {
            editButton.setVisibility(View.VISIBLE);
        }
        hideEdit = false;
    }

    @Override
    public int getItemCount() {
        // Always four rows: header, charts, toggle and table.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past 2 all map to the table row type.
        switch (position) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * Only the header is bound; the other rows are set up once when their holder is created.
     * editButton is the field set by the latest header holder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            InfoHolder infoHolder = (InfoHolder) holder;
            if (device != null) {
                infoHolder.nameText.setText(DeviceType.getShowInfoDeviceName(device.getShowModelName()));
                infoHolder.serialText.setText(device.getSerialNumber());
                if (device.getParaValueMap().size() > 0) {
                    infoHolder.infoIcon.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.VISIBLE);
                } else {
                    infoHolder.infoIcon.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);
                }
                if (hideEdit) {
                    editButton.setVisibility(View.GONE);
                }
                int icon = DeviceType.fromValue(device.getModelName()).getIconID();
                infoHolder.deviceIcon.setImageResource(icon);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_continuous_header, parent, false);
            return new InfoHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_continuous_chart, parent, false);
            return new ChartListHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_continuous_toggle, parent, false);
            return new ToggleHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_continuous_reading_table, parent, false);
            ((ViewGroup) view.findViewById(R.id.reading_table_container)).removeAllViews();
            if (readingTable.getParent() != null) {
                ((ViewGroup) readingTable.getParent()).removeView(readingTable);
            }
            ((ViewGroup) view.findViewById(R.id.reading_table_container)).addView(readingTable);
            refreshFilteredTable();
            return new TableHolder(view);
        }
    }

    /**
     * Header row. Creating it replaces the adapter's editButton field; the info icon casts context
     * to Activity to open the alarm dialog.
     */
    class InfoHolder extends RecyclerView.ViewHolder {
        private ImageView deviceIcon;
        private TextView footerText;
        private ImageView infoIcon;
        private TextView nameText;
        private TextView serialText;
        private TextView subtitleText;

        public InfoHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_name_text);
            serialText = itemView.findViewById(R.id.item_serial_text);
            subtitleText = itemView.findViewById(R.id.item_subtitle_text);
            subtitleText.setVisibility(View.GONE);
            footerText = itemView.findViewById(R.id.item_footer_text);
            footerText.setVisibility(View.GONE);
            infoIcon = itemView.findViewById(R.id.item_info_icon);
            deviceIcon = itemView.findViewById(R.id.item_device_icon);
            infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlarmInfo((Activity) context);
                }
            });
            editButton = itemView.findViewById(R.id.item_edit_button);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSnapshotDialog();
                }
            });
        }

        private void showAlarmInfo(Activity activity) {
            if (device != null) {
                AlarmInfoDialog.getInstance().showAlarmDialog(activity, device, SensorChartHelper.getInstance());
            }
        }
    }

    /**
     * Flips the shared flag, swaps the icon and asks the table to refresh its items.
     */
    class ToggleHolder extends RecyclerView.ViewHolder {
        private ImageView toggleIcon;

        public ToggleHolder(View itemView) {
            super(itemView);
            toggleIcon = itemView.findViewById(R.id.item_toggle_icon);
            toggleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAll = !showAll;
                    toggleIcon.setImageResource(showAll ? R.mipmap.filter_alarm : R.mipmap.filter_blank);
                    readingTable.refreshItems();
                }
            });
        }
    }

    /**
     * Creating this holder sets the adapter's chartContainer and builds the charts into it; the
     * arrow collapses the container to GONE or shows it again.
     */
    class ChartListHolder extends RecyclerView.ViewHolder {
        private ImageView arrowIcon;

        public ChartListHolder(View itemView) {
            super(itemView);
            chartContainer = itemView.findViewById(R.id.chart_container);
            arrowIcon = itemView.findViewById(R.id.item_expand_icon);
            createChartViews();
            arrowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean collapse = chartContainer.getVisibility() == View.VISIBLE;
                    arrowIcon.setImageResource(collapse ? R.mipmap.arrow_down_gray : R.mipmap.arrow_up_gray);
                    chartContainer.setVisibility(collapse ? View.GONE : View.VISIBLE);
                }
            });
        }
    }

    /**
     * Holds the table row; the table is moved in by onCreateViewHolder, not here.
     */
    class TableHolder extends RecyclerView.ViewHolder {
        public TableHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Cached values for one sensor. Its fields are written only by storeReading in the outer class
     * and exposed read-only through these getters.
     */
    public class SensorValue {
        private float displayValue;
        private String note = "";
        private float rawValue;
        private String sensorName = "";
        private String status = "";
        private String unitName;

        public SensorValue() {
        }

        public String getStatus() { return status; }
        public String getNote() { return note; }
        public String getSensorName() { return sensorName; }
        public float getRawValue() { return rawValue; }
        public float getDisplayValue() { return displayValue; }
        public String getUnitName() { return unitName; }
    }
}
