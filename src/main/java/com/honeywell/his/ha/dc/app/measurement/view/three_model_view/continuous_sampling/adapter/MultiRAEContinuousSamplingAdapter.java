/*
 * Drives a four-row continuous-sampling screen for one multi-sensor device: a header, a
 * collapsible strip of line charts, a toggle row and one shared reading table. Each refresh()
 * reads every sensor by its index in the device's sensor array, takes smoothed and average values
 * from its chart through GasDisplayManager, keeps them in readingsByName and adds the checked
 * sensors to the table as one timestamped row. The sensor dialog edits SnapshotItem checks and
 * order; on confirm that list becomes both snapshotItems and savedSnapshot, and then chart
 * visibility, chart order and the table filters are reapplied. chartContainer and settingsButton
 * are assigned by the view holders, so chart building and icon changes take effect only after
 * those rows exist.
 */
package com.honeywell.his.ha.dc.app.measurement.view.three_model_view.continuous_sampling.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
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
import com.honeywell.his.ha.dc.app.measurement.view.subview.SensorReadingTableView;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.adapter.SensorSortAdapter;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.model.SnapshotItem;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.subview.alarm_info.AlarmInfoDialog;
import com.honeywell.his.ha.dc.util.DensityUtil;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.multirae.sensor.DeviceInfo;
import com.honeywell.his.ha.dc.multirae.sensor.RelativeFactorSensor;
import com.honeywell.his.ha.dc.multirae.sensor.SensorReading;
import com.honeywell.his.ha.dc.c.device.model.Unit2;
import com.honeywell.his.ha.dc.c.history.view.DividerItemDecoration;
import com.honeywell.his.ha.dc.gasdisplay.GasDisplayManager;
import com.honeywell.his.model.report.ReportEntry;
import com.honeywell.his.model.report.ReportGroup;
import com.honeywell.his.ha.dc.framework.view.MyCheckBox;
import com.honeywell.his.ha.dc.framework.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView adapter with four fixed rows: device header, chart area, a toggle row and the
 * reading table. It also owns one LineChartView per sensor and the dialog where sensors are
 * checked and reordered.
 */
public class MultiRAEContinuousSamplingAdapter extends RecyclerView.Adapter {
    /**
     * Used for resources and inflation, and cast to Activity when the alarm button is clicked, so
     * it must be an Activity for that click to work.
     */
    private Context context;
    private DeviceInfo device;
    /**
     * The only table instance. It is built with a height of 250 dp converted to pixels and is
     * moved into whichever table row is inflated last.
     */
    private SensorReadingTableView readingTable;

    /**
     * Created on the first dialog open and kept, so the confirm listener installed then serves
     * every later open.
     */
    private CustomDialog dialogHelper;
    /**
     * Assigned in createPanel, so it is null until the dialog has opened once. The drag callback
     * and the confirm listener both read it.
     */
    private SensorSortAdapter snapshotAdapter;
    private MyCheckBox selectAllBox;
    private LinearLayout panelView;
    /**
     * Built from dragCallback in initItemTouch and passed to the sensor list, which uses it to
     * start drags.
     */
    private ItemTouchHelper touchHelper;
    private LongClickMoveRecyclerView sensorList;
    private ItemTouchHelper.Callback dragCallback;

    /**
     * Keyed by sensor name in first-seen order. It is filled by updateReadings and emptied by
     * clearCharts.
     */
    private LinkedHashMap<String, ReadingItem> readingsByName = new LinkedHashMap<>();
    private boolean expanded = false;

    /**
     * Keyed by the getLabel value from createCharts. updateReadings looks charts up by show name,
     * so a sensor finds its chart only when the two strings are equal.
     */
    private LinkedHashMap<String, LineChartView> chartViews = new LinkedHashMap<>();
    private ImageView settingsButton;
    /**
     * Set by hideSettingsIcon and cleared by showSettingsIcon and resetData; a header bind hides
     * the icon while it is true.
     */
    private boolean settingsHidden = false;
    private LinearLayout chartContainer;

    /**
     * Groups handed to the table by applySensorFilters. They are rebuilt by refreshSensorEntries.
     */
    private List<ReportGroup> sensorEntries = new ArrayList<>();
    /**
     * The working selection and order. It stays empty until the dialog first opens, and while it
     * is empty every sensor counts as visible.
     */
    private List<SnapshotItem> snapshotItems = new ArrayList<>();
    /**
     * Clones of the last confirmed selection, used to reset the working list on the next open.
     */
    private List<SnapshotItem> savedSnapshot = new ArrayList<>();

    /**
     * Set to false whenever the dialog opens and to true only by the select-all callback. On
     * confirm it decides whether chart visibility and the table filters are reapplied.
     */
    private boolean pendingChange = true;
    /**
     * A copy of pendingChange taken when confirm is pressed. It decides whether visibility and
     * filters are reapplied.
     */
    private boolean applyChanges = true;
    // -1: nothing pending, 1: items were dragged, 2: new order applied to the charts
    private int pendingAction = -1;

    /**
     * Only the table is created here. Charts, the settings icon and the dialog appear later as
     * rows bind and the dialog opens.
     */
    public MultiRAEContinuousSamplingAdapter(Context context, DeviceInfo device) {
        this.context = context;
        this.device = device;
        readingTable = new SensorReadingTableView(this.context, DensityUtil.dpToPx(this.context, 250));
    }

    /**
     * Walks the sensor array by index. The same index is passed to GasDisplayManager, so sensor i
     * must line up with parameter i there.
     */
    private void updateReadings() {
        // One timestamp is shared by the row and by every entry in it, so all values from one
        // refresh carry the same time.
        long currentTimeMillis = System.currentTimeMillis();
        SensorReadingTableAdapter.SampleRow row = new SensorReadingTableAdapter.SampleRow();
        row.setTimestamp(currentTimeMillis);

        List<ReportEntry> values = new ArrayList<>();
        // index counts positions in this array. It is the only link between a reading and its
        // parameter, format name and oxygen flag.
        SensorReading[] sensors = (SensorReading[]) device.getSensorMap();
        int index = 0;
        for (SensorReading sensor : sensors) {
            RelativeFactorSensor sensorInfo = GasDisplayManager.getInstance().getSensorParaAt(index, device);
            String sensorName = sensorInfo.getName();
            String label = GasDisplayManager.getInstance().getFormatNameAt(device, index);
            // Null when no chart was stored under this show name; it is passed on to the value
            // calculations as it is.
            LineChartView chartView = chartViews.get(sensorInfo.getShowName());

            // The average comes from the chart's line, scaled by the sensor's unit name and
            // precision. The next line takes the smoothed value from the same chart.
            float average = GasDisplayManager.getInstance().sampleLineAverage(sensor.getSensorUnit().getName(), sensor.getPrecision(), chartView);
            float smoothed = GasDisplayManager.getInstance().getSmoothedValue(sensor.getPrecision(), chartView);
            // Empty unless the format enables the parameter, in which case it is "CF=" followed by
            // the CF value. createCharts builds the same text for the chart labels.
            String cf = sensorInfo.getFormat().isParamEnabled() ? "CF=" + sensorInfo.getCFValue() : "";
            String unit = Unit2.fromValue(sensorInfo.getUnitID()).getName();
            // Stored for every sensor, checked or not; only the table update and the report row
            // below are limited to visible sensors.
            putReading(sensorName, sensorInfo.getShowName(), unit, smoothed, average, label, cf);

            if (isSensorVisible(sensorName)) {
                if (readingTable != null) {
                    readingTable.updateReadingValue(sensorName, smoothed, average);
                }
                ReportEntry entry = new ReportEntry(currentTimeMillis, sensor.getLabel(), 0, sensorName);
                boolean isOxygen = GasDisplayManager.getInstance().isOxygenAt(device, index);
                // A result is set only for readings that report not valid. Otherwise the entry
                // keeps result 0, which the row filter in installReadingFilter treats as nothing to
                // show.
                if (!sensor.isInvalid()) {
                    entry.setResult(GasDisplayManager.getInstance().getThresholdLevel(sensor.getValue(), sensor.getSensorUnit().getName(), sensorInfo.getShowName(), isOxygen));
                }
                values.add(entry);
            }
            index++;
        }

        // When no sensor is visible the list is empty, and such a row passes the reading filter
        // because it has no values.
        row.setValues(values);
        if (readingTable != null) {
            // Called before the row is added, so an empty table first gets its sensor list and
            // filters.
            refreshIfReady();
            readingTable.addFilter(row);
        }
    }

    /**
     * Reuses the existing item for the name so the map keeps its first insertion order. Note the
     * argument order: the smoothed value goes to lowLimit and the average to highLimit.
     */
    private void putReading(String sensorName, String showName, String unit, float low, float high, String value, String cf) {
        ReadingItem item = readingsByName.get(sensorName);
        if (item == null) {
            item = new ReadingItem();
        }
        // Every field is overwritten on each call, so an item always holds the values from the
        // latest refresh.
        item.unit = unit;
        item.highLimit = high;
        item.lowLimit = low;
        item.value = value;
        item.cfText = cf;
        item.showName = showName;
        readingsByName.put(sensorName, item);
    }

    private void initItemTouch() {
        // Guarded so that the callback and the helper are created once, and the single sensor list
        // keeps the same helper.
        if (dragCallback == null) {
            dragCallback = new ItemTouchHelper.Callback() {
                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                    // The highlight is applied only while an item is picked up. clearView resets it
                    // to transparent (0).
                    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                        viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.text_gray));
                    }
                    super.onSelectedChanged(viewHolder, actionState);
                }

                @Override
                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    super.clearView(recyclerView, viewHolder);
                    viewHolder.itemView.setBackgroundColor(0);
                    // A full refresh after the drop redraws every row, not only the moved ones.
                    MultiRAEContinuousSamplingAdapter.this.snapshotAdapter.notifyDataSetChanged();
                }

                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // 15 is UP|DOWN|LEFT|RIGHT (1|2|4|8) as drag flags. Swipe flags are 0, so
                    // swiping never starts and onSwiped stays empty.
                    return ItemTouchHelper.Callback.makeMovementFlags(15, 0);
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                    // Marks the order as changed so that confirming the dialog reorders the
                    // charts.
                    pendingAction = 1;
                    int from = source.getAdapterPosition();
                    int to = target.getAdapterPosition();
                    // Adjacent swaps carry the item to its target and shift everything between by
                    // one. Example: [A,B,C,D] with from=1, to=3 gives [A,C,B,D], then [A,C,D,B].
                    // This matches what notifyItemMoved(from, to) tells the list.
                    if (from < to) {
                        int i = from;
                        while (i < to) {
                            Collections.swap(snapshotAdapter.getItems(), i, i + 1);
                            i++;
                        }
                    } else {
                        for (int i = from; i > to; i--) {
                            Collections.swap(snapshotAdapter.getItems(), i, i - 1);
                        }
                    }
                    snapshotAdapter.notifyItemMoved(from, to);
                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                }
            };
            touchHelper = new ItemTouchHelper(dragCallback);
        }
    }

    /**
     * The target is cleared first. It ends up with exactly the source's items, in source order,
     * each passed through clone().
     */
    private void copySnapshot(List<SnapshotItem> source, List<SnapshotItem> target) {
        // Clearing first means that repeated copies never accumulate items.
        target.clear();
        for (SnapshotItem item : source) {
            target.add(item.clone());
        }
    }

    /**
     * Appends to sensorEntries without clearing it. The caller clears it first. Only checked
     * sensors get a group, and oxygen sensors start expanded.
     */
    private void buildSensorEntries() {
        SensorReading[] sensors = (SensorReading[]) device.getSensorMap();
        if (sensors != null) {
            int index = 0;
            for (SensorReading sensor : sensors) {
                // Labels on this path come from getFormatNameAt, while the snapshot path in
                // refreshSensorEntries uses getUnitText.
                RelativeFactorSensor sensorInfo = GasDisplayManager.getInstance().getSensorParaAt(index, device);
                String label = GasDisplayManager.getInstance().getFormatNameAt(device, index);
                String name = sensorInfo.getName();
                // This method runs only while snapshotItems is empty, so the check always passes
                // here and every sensor gets a group.
                if (isSensorVisible(name)) {
                    ReportGroup group = new ReportGroup(name, label);
                    group.setExpanded(GasDisplayManager.getInstance().isOxygenAt(device, index));
                    sensorEntries.add(group);
                }
                index++;
            }
        }
    }

    /**
     * Does nothing without a device or with no sensor parameters. With no snapshot the groups
     * follow device order. Otherwise they follow the snapshot order, and a parameter is added once
     * for each snapshot item whose name matches its show name.
     */
    private void refreshSensorEntries() {
        if (device != null && device.getSensorParaInfoMap().size() != 0) {
            sensorEntries.clear();
            if (snapshotItems.size() == 0) {
                buildSensorEntries();
            } else {
                // The outer loop over snapshot items fixes the group order; the inner scan finds
                // the matching parameters. The cost is the number of items times the number of
                // parameters.
                for (SnapshotItem item : snapshotItems) {
                    for (Map.Entry<Integer, com.honeywell.his.ha.dc.sensor.model.SensorInfo> entry : device.getSensorParaInfoMap().entrySet()) {
                        RelativeFactorSensor sensorInfo = (RelativeFactorSensor) entry.getValue();
                        String showName = sensorInfo.getShowName();
                        // Item names come from getLabel, so a parameter matches only when its show
                        // name equals that label and the item is checked.
                        if (showName.equals(item.getName()) && isSensorVisible(showName)) {
                            // The map's integer key is passed to getUnitText as the sensor
                            // position.
                            String label = GasDisplayManager.getInstance().getUnitText(device, entry.getKey());
                            ReportGroup group = new ReportGroup(sensorInfo.getName(), label);
                            group.setExpanded(((RelativeFactorSensor) entry.getValue()).isOXY());
                            sensorEntries.add(group);
                        }
                    }
                }
            }
        }
    }

    private SensorSortAdapter createSnapshotAdapter() {
        // The callback flips pendingChange and enables or disables confirm from the flag it
        // receives.
        snapshotAdapter = new SensorSortAdapter(context, new SensorSortAdapter.AdapterCallback() {
            @Override
            public void onSelectionChanged(boolean isChecked) {
                pendingChange = true;
                CustomDialog.setConfirmEnabled(isChecked);
            }
        });
        return snapshotAdapter;
    }

    /**
     * Returns true when the adapter should be given snapshotItems. On the first call the list is
     * built with one item per sensor, mirrored into savedSnapshot, and select-all is checked. It
     * returns false if the device has no sensor array. Later calls restore the last confirmed
     * state unless pendingAction is 2.
     */
    private boolean prepareSnapshot() {
        if (snapshotItems.size() == 0) {
            SensorReading[] sensors = (SensorReading[]) device.getSensorMap();
            if (sensors != null) {
                int index = 0;
                for (SensorReading sensor : sensors) {
                    // Each item is named with the same getLabel value that createCharts passes to
                    // setLineType. That is how applyChartVisibility and reorderChartViews find the
                    // charts.
                    String label = GasDisplayManager.getInstance().getLabel(device, index);
                    SnapshotItem item = new SnapshotItem(label);
                    snapshotItems.add(item);
                    index++;
                }
                // savedSnapshot receives clones of the new items. A dialog that is closed without
                // confirming falls back to these clones.
                copySnapshot(snapshotItems, savedSnapshot);
                if (selectAllBox != null) {
                    selectAllBox.setChecked(true);
                }
                return true;
            }
            return false;
        }
        // showSnapshotDialog sets pendingAction to -1 just before calling this method, so on later
        // opens this branch always runs.
        if (pendingAction != 2) {
            // The working list is reset to the last confirmed state before the adapter gets it.
            // Checks or drags from a dialog closed without confirming are therefore not shown
            // again.
            copySnapshot(savedSnapshot, snapshotItems);
            return true;
        }
        return false;
    }

    private View createPanel() {
        // Built once and reused for every later dialog. The confirm listener and the adapter are
        // attached only on this first pass.
        if (panelView == null) {
            panelView = new LinearLayout(context);
            panelView.setBackgroundColor(context.getResources().getColor(R.color.panel_background));
            panelView.setOrientation(LinearLayout.VERTICAL);
            // The layout is inflated into panelView itself, so the title, close button and
            // select-all box below are looked up in it.
            View.inflate(context, R.layout.dialog_sensor_select_panel, panelView);
            ((TextView) panelView.findViewById(R.id.panel_title_text)).setText(context.getString(R.string.select_sensors));
            TextView closeButton = panelView.findViewById(R.id.panel_close_button);
            selectAllBox = panelView.findViewById(R.id.select_all_box);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing does not touch snapshotItems or savedSnapshot; the next open
                    // restores from savedSnapshot.
                    dialogHelper.dismiss();
                }
            });
            // This block runs only on the single pass that builds the panel, and sensorList is
            // assigned only here. initItemTouch must come first because the list needs
            // touchHelper.
            if (sensorList == null) {
                initItemTouch();
                sensorList = new LongClickMoveRecyclerView(context, touchHelper);
                sensorList.setEnabled(true);
                sensorList.addItemDecoration(new DividerItemDecoration(context,
                    LinearLayoutManager.VERTICAL,
                    context.getResources().getDimension(R.dimen.list_divider_height),
                    context.getResources().getColor(R.color.disabled_gray)));
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                sensorList.setLayoutManager(layoutManager);
            }
            // A View can have only one parent, so the list is detached before it is added to this
            // panel.
            if (sensorList.getParent() != null) {
                ((ViewGroup) sensorList.getParent()).removeView(sensorList);
            }
            sensorList.setAdapter(createSnapshotAdapter());
            // Links the panel's select-all box to the adapter.
            snapshotAdapter.setCheckBox(selectAllBox);
            panelView.addView(sensorList);
        }
        return panelView;
    }

    private void installReadingFilter() {
        // A row passes when it is null, has no values, or has at least one entry with a non-zero
        // result. Rows where every result is 0 are filtered out.
        readingTable.setReadingFilter(new SensorReadingTableAdapter.SnapshotFilter() {
            @Override
            public boolean accepts(SensorReadingTableAdapter.SampleRow row) {
                if (row != null && row.getValues().size() != 0) {
                    for (ReportEntry entry : row.getValues()) {
                        if (entry.getResult() != 0) {
                            return true;
                        }
                    }
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * With no snapshot yet every sensor counts as visible. A name that matches no item also counts
     * as visible, and a matching item decides by its checked flag.
     */
    private boolean isSensorVisible(String name) {
        if (snapshotItems.size() == 0) {
            return true;
        }
        for (SnapshotItem item : snapshotItems) {
            // Matching uses exact String.equals, and the first matching item decides.
            if (item.getName().equals(name)) {
                return item.isChecked();
            }
        }
        return true;
    }

    /**
     * For each snapshot item in order, the matching charts are detached and collected, then
     * appended in that order. Charts that match no item are never removed, so they end up ahead of
     * the reordered ones.
     */
    private void reorderChartViews() {
        List<LineChartView> reordered = new ArrayList<>();
        for (SnapshotItem item : snapshotItems) {
            for (int i = 0; i < chartContainer.getChildCount(); i++) {
                // Every child is cast to LineChartView, so the container must hold only charts, as
                // createCharts ensures.
                LineChartView view = (LineChartView) chartContainer.getChildAt(i);
                if (view.getLineType().equals(item.getName())) {
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    reordered.add(view);
                }
            }
        }
        // Example: a container [A,B,C] with items [C,A,B]. C, then A, then B are detached and
        // collected, and appending them leaves [C,A,B].
        for (LineChartView view : reordered) {
            chartContainer.addView(view);
        }
    }

    /**
     * Installs both filters before showSensorList, so the list is shown under the current
     * selection.
     */
    private void applySensorFilters() {
        if (readingTable != null) {
            installReadingFilter();
            // The filter calls isSensorVisible when the table uses it, so it reads snapshotItems
            // as they are at that moment.
            readingTable.setISensorFilter(new SensorReadingTableAdapter.NameFilter() {
                @Override
                public boolean accepts(String name) {
                    return isSensorVisible(name);
                }
            });
            readingTable.showSensorList(sensorEntries);
        }
    }

    private void applyChartVisibility() {
        for (SnapshotItem item : snapshotItems) {
            for (int i = 0; i < chartContainer.getChildCount(); i++) {
                LineChartView view = (LineChartView) chartContainer.getChildAt(i);
                if (view.getLineType().equals(item.getName())) {
                    // Only charts that match an item change. Hidden charts stay in the container
                    // and in chartViews, so they keep their position.
                    view.setLineChartVisible(item.isChecked() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Resets both change markers before the dialog's own callbacks can set them again.
     */
    private void showSnapshotDialog() {
        pendingChange = false;
        pendingAction = -1;
        // The panel must be built first because it creates snapshotAdapter, which the next lines
        // use.
        View panel = createPanel();
        if (prepareSnapshot()) {
            snapshotAdapter.setItems(snapshotItems);
        }
        // Confirm stays disabled until at least one sensor is checked.
        CustomDialog.setConfirmEnabled(snapshotAdapter.hasChecked());
        if (dialogHelper == null) {
            // The dialog and its confirm listener are created once. Later calls only show it
            // again, reusing the same panel.
            dialogHelper = CustomDialog.showTitledDialog(context, panel, context.getResources().getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyChanges = pendingChange;
                    snapshotItems.clear();
                    // The adapter's list, including drag order and check states, becomes the
                    // working list and the saved copy before anything is applied.
                    snapshotItems.addAll(snapshotAdapter.getItems());
                    copySnapshot(snapshotItems, savedSnapshot);
                    // Without a selection change the charts keep their visibility, although the
                    // new list is still saved.
                    if (applyChanges) {
                        applyChartVisibility();
                    }
                    // Moves the state from 1 to 2 so the order is applied here, and so the entry
                    // rebuild below also runs for a reorder without a selection change.
                    if (pendingAction == 1) {
                        pendingAction = 2;
                        reorderChartViews();
                    }
                    if (pendingAction == 2 || applyChanges) {
                        refreshSensorEntries();
                        if (readingTable != null) {
                            applySensorFilters();
                        }
                    }
                    dialogHelper.dismiss();
                }
            });
        } else if (!dialogHelper.isShowing()) {
            // If the dialog is already showing, nothing else happens.
            dialogHelper.show();
        }
    }

    /**
     * Registers again with ChartManager only those charts it no longer tracks, marking each one's
     * layout as changed first.
     */
    public void reattachCharts() {
        for (Map.Entry<String, LineChartView> entry : chartViews.entrySet()) {
            if (!ChartManager.getInstance().isRegistered(entry.getValue())) {
                ChartManager.getInstance().markLayoutChanged(entry.getValue());
                ChartManager.getInstance().addView(entry.getValue());
            }
        }
    }

    /**
     * One sampling tick; all the work is done by updateReadings.
     */
    public void refresh() {
        updateReadings();
    }

    public void clearCharts() {
        for (Map.Entry<String, LineChartView> entry : chartViews.entrySet()) {
            ChartManager.getInstance().resetView(entry.getValue());
        }
        // getReadings() stays empty until the next refresh fills it again.
        readingsByName.clear();
        if (readingTable != null) {
            readingTable.resetAndRefresh();
        }
    }

    /**
     * Resets the charts as clearCharts does, but leaves the stored readings and the table
     * untouched.
     */
    public void recycleCharts() {
        for (Map.Entry<String, LineChartView> entry : chartViews.entrySet()) {
            ChartManager.getInstance().resetView(entry.getValue());
        }
    }

    /**
     * Rebuilds only when the container is empty or its child count differs from the sensor count,
     * so repeated binds keep the existing charts. chartViews is not cleared here: put replaces
     * entries that share a label, and the others remain.
     */
    public void createCharts() {
        if (device != null && device.getSensorMap() != null) {
            // Example: with 4 sensors and 4 charts nothing is rebuilt, while with 3 charts all 4
            // are built again.
            if (chartContainer != null && (chartContainer.getChildCount() == 0 || chartContainer.getChildCount() != device.getSensorMap().length)) {
                // Every child is removed, so all charts are recreated. Old chart objects remain in
                // chartViews only under labels that the new loop does not reuse.
                chartContainer.removeAllViews();
                SensorReading[] sensors = (SensorReading[]) device.getSensorMap();
                int index = 0;
                for (SensorReading sensor : sensors) {
                    String label = GasDisplayManager.getInstance().getLabel(device, index);
                    LineChartView chartView = new LineChartView(context);
                    chartView.setLineType(label, 2);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.chart_item_height));
                    params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.chart_horizontal_margin);
                    params.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.chart_horizontal_margin);
                    chartView.setLayoutParams(params);
                    RelativeFactorSensor sensorInfo = GasDisplayManager.getInstance().getSensorParaAt(index, device);
                    String cf = sensorInfo.getFormat().isParamEnabled() ? "CF=" + sensorInfo.getCFValue() : "";
                    chartView.setLabels(sensor.getSensorUnit().getName(), cf);
                    if (GasDisplayManager.getInstance().isOxygenAt(device, index)) {
                        // Only oxygen sensors get the alarm colour for the low-alarm line.
                        chartView.setLowAlarmLineChartColor(context.getResources().getColor(R.color.alarm_red));
                    }
                    // Each new chart has touch disabled and is reset in ChartManager before it is
                    // added to the container.
                    ChartManager.getInstance().setTouchEnabled(chartView, false);
                    ChartManager.getInstance().resetView(chartView);
                    chartContainer.addView(chartView);
                    // A duplicate label replaces the earlier map entry, yet both charts stay in
                    // the container.
                    chartViews.put(label, chartView);
                    index++;
                }
            }
        }
    }

    /**
     * Clears the current chart data and the table first, then re-registers the untracked charts
     * with their stored data. When the data list for a key is empty, size() - 1 passes -1 to
     * clearHistory.
     */
    public void restoreCharts() {
        clearCharts();
        for (Map.Entry<String, LineChartView> entry : chartViews.entrySet()) {
            if (!ChartManager.getInstance().isRegistered(entry.getValue())) {
                ChartManager.getInstance().setContinueDraw(entry.getValue(), true);
                ChartManager.getInstance().addViewWithData(entry.getValue());
                GasDisplayManager.getInstance().clearHistory(ChartManager.getInstance().getData(entry.getKey()).size() - 1);
            }
        }
    }

    /**
     * The live map is returned rather than a copy, so callers see later changes to the charts.
     */
    public LinkedHashMap<String, LineChartView> getChartViews() {
        return chartViews;
    }

    /**
     * The live map is returned; clearCharts empties it and the next refresh fills it again.
     */
    public LinkedHashMap<String, ReadingItem> getReadings() {
        return readingsByName;
    }

    /**
     * The flag persists, so a later header bind keeps the icon hidden even when the device has
     * parameter values.
     */
    public void hideSettingsIcon() {
        if (settingsButton != null) {
            settingsButton.setVisibility(View.GONE);
        }
        settingsHidden = true;
    }

    /**
     * The sensor list and filters are rebuilt only while the table holds no items, so repeated
     * refreshes do not redo this work.
     */
    public void refreshIfReady() {
        if (readingTable.hasNoItems()) {
            refreshSensorEntries();
            applySensorFilters();
        }
    }

    /**
     * Calls ChartManager.redraw for each stored chart; chartViews itself is not changed.
     */
    public void stopCharts() {
        for (Map.Entry<String, LineChartView> entry : chartViews.entrySet()) {
            ChartManager.getInstance().redraw(entry.getValue());
        }
    }

    /**
     * Empties the device's parameter maps before rebuilding the entries, so applySensorFilters
     * shows an empty sensor list.
     */
    public void resetData() {
        // The maps are emptied before the entries are rebuilt, so a later refreshSensorEntries
        // does nothing until they are filled again.
        device.getSensorParaInfoMap().clear();
        device.getParaValueMap().clear();
        readingTable.resetAndRefresh();
        readingTable.clearItems();
        sensorEntries.clear();
        applySensorFilters();
        // Clearing the flag lets the next header bind show the icon again if parameter values
        // return.
        settingsHidden = false;
        // chartContainer is used without a null check, so a chart row must have been created
        // before this call.
        chartContainer.removeAllViews();
    }

    /**
     * Calls ChartManager.removeView for every stored chart; the charts remain in chartViews and in
     * the container.
     */
    public void resumeCharts() {
        for (Map.Entry<String, LineChartView> entry : chartViews.entrySet()) {
            ChartManager.getInstance().removeView(entry.getValue());
        }
    }

    /**
     * -1 is written as the value for every sensor parameter index in the table.
     */
    public void clearTableValues() {
        if (device != null) {
            // The index runs to the parameter map's size and matches getSensorParaAt by position.
            for (int index = 0; index < device.getSensorParaInfoMap().size(); index++) {
                String name = GasDisplayManager.getInstance().getSensorParaAt(index, device).getName();
                if (readingTable != null) {
                    readingTable.updateReadingValue(name, -1.0f, -1.0f);
                }
            }
        }
    }

    public void showSettingsIcon() {
        // Shown only for a device with parameter values. The settingsHidden flag is cleared in
        // every case.
        if (settingsButton != null && device != null && device.getParaValueMap() != null && device.getParaValueMap().size() > 0) {
            settingsButton.setVisibility(View.VISIBLE);
        }
        settingsHidden = false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the header row needs binding. The other rows set themselves up when their holders
        // are created.
        if (getItemViewType(position) == 0) {
            HeaderHolder header = (HeaderHolder) holder;
            if (device != null) {
                // The header shows the display name derived from the model name and the serial
                // number; the icon below comes from the model name.
                header.nameText.setText(DeviceType.getShowInfoDeviceName(device.getShowModelName()));
                header.serialText.setText(device.getSerialNumber());
                if (device.getParaValueMap().size() > 0) {
                    header.alarmButton.setVisibility(View.VISIBLE);
                    // settingsButton is assigned in the HeaderHolder constructor, so it is set by
                    // the time a header is bound.
                    settingsButton.setVisibility(View.VISIBLE);
                } else {
                    header.alarmButton.setVisibility(View.GONE);
                    settingsButton.setVisibility(View.GONE);
                }
                // An explicit hide takes priority over the parameter check above.
                if (settingsHidden) {
                    settingsButton.setVisibility(View.GONE);
                }
                header.modelIcon.setImageResource(DeviceType.fromValue(device.getModelName()).getIconID());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view types come from getItemViewType. Each holder's constructor wires the adapter
        // fields that its row owns.
        switch (viewType) {
            case 0:
                View headerView = LayoutInflater.from(context).inflate(R.layout.item_continuous_header, parent, false);
                return new HeaderHolder(headerView);
            case 1:
                View chartView = LayoutInflater.from(context).inflate(R.layout.item_continuous_chart, parent, false);
                return new ChartToggleHolder(chartView);
            case 2:
                View toggleView = LayoutInflater.from(context).inflate(R.layout.item_continuous_toggle, parent, false);
                return new ToggleHolder(toggleView);
            case 3:
                View tableView = LayoutInflater.from(context).inflate(R.layout.item_continuous_reading_table, parent, false);
                // The single readingTable instance is moved into each newly inflated table row. It
                // must first be detached from any earlier parent.
                ViewGroup container = tableView.findViewById(R.id.reading_table_container);
                container.removeAllViews();
                if (readingTable.getParent() != null) {
                    ((ViewGroup) readingTable.getParent()).removeView(readingTable);
                }
                container.addView(readingTable);
                // Called here too, so if the table is empty when it moves into a new row, it gets
                // its sensor list right away.
                refreshIfReady();
                return new TableHolder(tableView);
            default:
                // getItemViewType returns only 0 to 3, so this branch is not reached.
                return null;
        }
    }

    @Override
    public int getItemCount() {
        // The row count is fixed. Positions 0 to 2 map to their own view types, and every later
        // position maps to the table type 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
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
     * The holder for the header row. Its constructor also sets the adapter's settingsButton and
     * the click actions for the alarm info and the sensor dialog.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView serialText;
        private TextView modelText;
        private TextView hiddenText;
        private ImageView alarmButton;
        private ImageView modelIcon;

        public HeaderHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_name_text);
            serialText = itemView.findViewById(R.id.item_serial_text);
            modelText = itemView.findViewById(R.id.item_subtitle_text);
            // The subtitle and footer are hidden once at creation and never shown by the adapter.
            modelText.setVisibility(View.GONE);
            hiddenText = itemView.findViewById(R.id.item_footer_text);
            hiddenText.setVisibility(View.GONE);
            alarmButton = itemView.findViewById(R.id.item_info_icon);
            modelIcon = itemView.findViewById(R.id.item_device_icon);
            alarmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlarmInfo((Activity) getOuter().context);
                }
            });
            // This writes the adapter's own field, so settingsButton stays null until a header row
            // has been created. The outer methods check for null before using it.
            settingsButton = itemView.findViewById(R.id.item_edit_button);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the sensor selection dialog; the choices take effect only on confirm.
                    showSnapshotDialog();
                }
            });
        }

        private void showAlarmInfo(Activity activity) {
            if (device != null) {
                AlarmInfoDialog.getInstance().showAlarmDialog(activity, device, GasDisplayManager.getInstance());
            }
        }

        final MultiRAEContinuousSamplingAdapter getOuter() {
            return MultiRAEContinuousSamplingAdapter.this;
        }
    }

    class ChartToggleHolder extends RecyclerView.ViewHolder {
        private ImageView expandIcon;

        public ChartToggleHolder(View itemView) {
            super(itemView);
            // Sets the adapter's chartContainer, which reorderChartViews, applyChartVisibility and
            // resetData use. createCharts does nothing until this is set.
            chartContainer = itemView.findViewById(R.id.chart_container);
            expandIcon = itemView.findViewById(R.id.item_expand_icon);
            // Runs right after the container is found. A newly created holder has an empty
            // container, so the charts are rebuilt into it.
            createCharts();
            expandIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click switches between visible and gone.
                    boolean visible = chartContainer.getVisibility() == View.VISIBLE;
                    // A visible strip collapses and shows the down arrow; a hidden one expands and
                    // shows the up arrow.
                    expandIcon.setImageResource(visible ? R.mipmap.arrow_down_gray : R.mipmap.arrow_up_gray);
                    chartContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
                }
            });
        }
    }

    class ToggleHolder extends RecyclerView.ViewHolder {
        private ImageView toggleIcon;

        public ToggleHolder(View itemView) {
            super(itemView);
            toggleIcon = itemView.findViewById(R.id.item_toggle_icon);
            toggleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // expanded is read only here, to choose the icon. The rows change through the
                    // table's refreshItems.
                    expanded = !expanded;
                    toggleIcon.setImageResource(expanded ? R.mipmap.filter_alarm : R.mipmap.filter_blank);
                    readingTable.refreshItems();
                }
            });
        }
    }

    /**
     * Keeps no references, because onCreateViewHolder has already placed the table into the row.
     */
    class TableHolder extends RecyclerView.ViewHolder {
        public TableHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Per-sensor values from updateReadings, keyed by sensor name in getReadings(). lowLimit holds
     * the smoothed value and highLimit the average.
     */
    public class ReadingItem {
        private String unit;
        private float lowLimit;
        private float highLimit;
        /**
         * value holds the formatted name from getFormatNameAt, not a reading, and the empty
         * defaults stand until putReading runs.
         */
        private String value = "";
        private String cfText = "";
        private String showName = "";

        public String getValue() {
            return value;
        }

        public String getCfText() {
            return cfText;
        }

        public String getShowName() {
            return showName;
        }

        public float getLowLimit() {
            return lowLimit;
        }

        public float getHighLimit() {
            return highLimit;
        }
    }
}
