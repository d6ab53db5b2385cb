/*
 * Drives a four-row panel for one RaccoonDevice: a header with device details and two icons, a
 * container with one line chart per sensor, a toggle row, and one shared reading table. Each
 * refresh reads the device's sensor map, stores per-sensor averages in sensorDataMap, and appends
 * a timestamped row of visible sensors to the table. The settings icon opens a reusable dialog
 * where sensors are checked and dragged into order. snapshotItems holds the confirmed choice,
 * backupItems holds cloned copies used to undo edits that were never confirmed, and
 * isSensorVisible reads snapshotItems to filter table rows, alarm groups and charts.
 * chartContainer and settingsButton are assigned only by their holders' constructors, so chart and
 * button methods depend on those rows having been created first.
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
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.device.raccoon.RaccoonDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.calibration.runtime.DeviceRuntimeBase;
import com.honeywell.his.ha.dc.c.d.sensor.SensorReading;
import com.honeywell.his.ha.dc.c.d.sensor.SensorType;
import com.honeywell.his.ha.dc.c.history.view.DividerItemDecoration;
import com.honeywell.his.ha.dc.raccoon.runtime.RaccoonDataProcessor;
import com.honeywell.his.ha.dc.raccoon.runtime.RaccoonRuntimeData;
import com.honeywell.his.ha.dc.bwultra.runtime.SensorRuntimeData;
import com.honeywell.his.model.report.ReportEntry;
import com.honeywell.his.model.report.ReportGroup;
import com.honeywell.his.ha.dc.framework.view.MyCheckBox;
import com.honeywell.his.ha.dc.framework.view.dialog.CustomDialog;
import com.honeywell.his.ha.dc.util.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chart views and the reading table are single instances owned by this adapter, and the
 * holders attach them to their rows rather than building per-position content.
 */
public class RaccoonSensorPanelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Its children are the chart views in display order; reorderCharts and applyChartVisibility
     * match them by line type against snapshot item names.
     */
    private LinearLayout chartContainer;
    /**
     * Clicking it opens the sensor selection dialog; bind, showSettingsButton and
     * hideSettingsButton set its visibility.
     */
    private ImageView settingsButton;
    /**
     * Built once by createDialogView and reused on every later opening of the dialog.
     */
    private LinearLayout dialogView;
    /**
     * Created once with itemTouchHelper, so long-press dragging in the dialog goes through
     * dragCallback.
     */
    private LongClickMoveRecyclerView sensorList;
    /**
     * Created on the first showDialog and shown again afterward instead of being rebuilt.
     */
    private CustomDialog dialog;
    private MyCheckBox selectAllCheckBox;
    /**
     * Holds the list being edited in the dialog; on OK, its items become the contents of
     * snapshotItems.
     */
    private SensorSortAdapter snapshotAdapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Built once in initItemTouchHelper; its onMove is the only code that sets dragState to 1.
     */
    private ItemTouchHelper.Callback dragCallback;
    private Context context;
    private RaccoonDevice device;
    /**
     * Keyed by sensor type name in first-insertion order; refreshTable rewrites every entry on
     * each sample and clearCharts empties it.
     */
    private LinkedHashMap<String, SensorData> sensorDataMap;
    /**
     * Flipped by the toggle row, which uses it to pick the arrow icon.
     */
    private boolean expanded;
    private SensorReadingTableView readingTable;
    /**
     * Keyed by the name getRaccoonSensorName returns for each sensor index; those same names
     * become snapshot item names and chart line types.
     */
    private LinkedHashMap<String, LineChartView> chartViews;
    /**
     * Set by hideSettingsButton and cleared by showSettingsButton and resetData; while set,
     * binding the header keeps the settings button gone.
     */
    private boolean hidden;
    /**
     * The groups handed to the reading table by updateTable; refreshAlarmItems rebuilds it only
     * when runtime data is present.
     */
    private List<ReportGroup> sensorAlarmList;
    /**
     * Confirmed selection and order. It stays empty until the dialog first opens, and while empty
     * every sensor counts as visible.
     */
    private List<SnapshotItem> snapshotItems;
    /**
     * Clones of the last confirmed snapshot. The next opening restores snapshotItems from them,
     * dropping edits that were never confirmed.
     */
    private List<SnapshotItem> backupItems;
    /**
     * Set false when the dialog opens and true by any checkbox change in it; the OK handler reads
     * it.
     */
    private boolean selectionChanged;
    /**
     * Copied from selectionChanged when OK is pressed, and decides whether chart visibility is
     * reapplied.
     */
    private boolean keepChanges;
    /**
     * -1 means no drag since the dialog opened, 1 means a drag that is not yet confirmed, and 2
     * means a drag that OK confirmed; showDialog resets it to -1.
     */
    private int dragState;

    /**
     * The reading table is 250 dp tall, converted to pixels. selectionChanged and keepChanges
     * start true. dragState -1 means no drag in this session.
     */
    public RaccoonSensorPanelAdapter(Context context, RaccoonDevice device) {
        this.sensorDataMap = new LinkedHashMap<String, SensorData>();
        this.expanded = false;
        this.chartViews = new LinkedHashMap<String, LineChartView>();
        this.hidden = false;
        this.sensorAlarmList = new ArrayList<ReportGroup>();
        this.snapshotItems = new ArrayList<SnapshotItem>();
        this.backupItems = new ArrayList<SnapshotItem>();
        this.selectionChanged = true;
        this.keepChanges = true;
        this.dragState = -1;
        this.context = context;
        this.device = device;
        (this.readingTable = new SensorReadingTableView(this.context, DensityUtil.dpToPx(this.context, 250))).setTwaStelVisiblity(true);
    }

    /**
     * Produces one sample per call: every sensor updates sensorDataMap, while only visible sensors
     * add an entry to the row, in sensor-map order.
     */
    private void refreshTable() {
        // One timestamp is shared by the row and by all of its entries, so every entry in a sample
        // carries the same time.
        final long currentTimeMillis = System.currentTimeMillis();
        final SensorReadingTableAdapter.SampleRow sampleRow = new SensorReadingTableAdapter.SampleRow();
        sampleRow.setTimestamp(currentTimeMillis);
        final ArrayList<ReportEntry> values = new ArrayList<ReportEntry>();
        int index = 0;
        // index follows the position in the sensor map, so getUnitNameAt reads the entry for the
        // same sensor.
        for (final SensorReading sensorReading : (SensorReading[]) this.device.getSensorMap()) {
            final String name = sensorReading.getSensorType().getName();
            final RaccoonDataProcessor processor = RaccoonDataProcessor.getInstance();
            final String unitName = processor.getUnitNameAt(this.device, index);
            final LineChartView lineChartView = this.chartViews.get(name);
            // Both averages come from the processor and use the chart stored under this sensor's
            // type name together with the reading's decimals.
            final float average = processor.computeAverage(sensorReading.getSensorUnit().getName(), sensorReading.getDecimals(), lineChartView);
            final float recentAverage = processor.getRangeAverage(sensorReading.getDecimals(), lineChartView);
            // Stored for every sensor, hidden or not. The recent average goes to value, the
            // overall average to limit, and the unit name at this index to status. Only visible
            // sensors reach the table and the sample row.
            this.updateSensorData(name, name, sensorReading.getSensorUnit().getName(), recentAverage, average, unitName, "");
            if (this.isSensorVisible(name)) {
                if (this.readingTable != null) {
                    this.readingTable.updateReadingValue(name, recentAverage, average);
                }
                // The status compares the raw value with the processor's stored limits for this
                // type and is kept in the entry separately from the result set below.
                final int sensorStatus = this.getSensorStatus(sensorReading);
                final ReportEntry reportEntry = new ReportEntry(currentTimeMillis, sensorReading.getLabel(), sensorStatus, name);
                final boolean o2Sensor = processor.isOxygenSensor(name);
                // Only invalid readings get an alarm level from the processor. Valid ones record
                // 0, which alone never lets a row through the reading filter.
                if (!sensorReading.isInvalid()) {
                    reportEntry.setResult(processor.getAlarmLevel(sensorReading.getValue(), sensorReading.getSensorUnit().getName(), sensorReading.getSensorType().getName(), o2Sensor));
                } else {
                    reportEntry.setResult(0);
                }
                values.add(reportEntry);
            }
            ++index;
        }
        // values is empty when every sensor is hidden; the reading filter lets such a row through.
        sampleRow.setValues(values);
        if (this.readingTable != null) {
            // An empty table gets its alarm groups and filters before the new row is added.
            this.refreshTableIfNeeded();
            this.readingTable.addFilter(sampleRow);
        }
    }

    /**
     * Reuses any existing entry for key, so the LinkedHashMap keeps the position of its first
     * insertion; all six fields are overwritten on every call.
     */
    private void updateSensorData(final String key, final String sensorName, final String unit, final float value, final float limit, final String status, final String note) {
        SensorData sensorData;
        if ((sensorData = this.sensorDataMap.get(key)) == null) {
            sensorData = new SensorData();
        }
        sensorData.unit = unit;
        sensorData.limit = limit;
        sensorData.value = value;
        sensorData.status = status;
        sensorData.note = note;
        sensorData.sensorName = sensorName;
        this.sensorDataMap.put(key, sensorData);
    }

    /**
     * Creates the callback and the helper only once, so the list built in createDialogView keeps
     * using the same helper on every opening.
     */
    private void initItemTouchHelper() {
        if (this.dragCallback == null) {
            this.dragCallback = new ItemTouchHelper.Callback() {
                @Override
                public void onSelectedChanged(final RecyclerView.ViewHolder viewHolder, final int actionState) {
                    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                        // Any non-idle action state highlights the dragged row. clearView restores
                        // a transparent background and redraws the whole list.
                        viewHolder.itemView.setBackgroundColor(RaccoonSensorPanelAdapter.this.context.getResources().getColor(R.color.light_grey_bg));
                    }
                    super.onSelectedChanged(viewHolder, actionState);
                }

                @Override
                public void clearView(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
                    // The default clearView runs first, and then the highlight from
                    // onSelectedChanged is removed.
                    super.clearView(recyclerView, viewHolder);
                    viewHolder.itemView.setBackgroundColor(0);
                    // A full refresh after the drop lets every row rebind from the reordered list.
                    RaccoonSensorPanelAdapter.this.snapshotAdapter.notifyDataSetChanged();
                }

                @Override
                public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
                    // 15 is UP|DOWN|LEFT|RIGHT as drag flags. Swipe flags are 0, so onSwiped is
                    // never reached.
                    return ItemTouchHelper.Callback.makeMovementFlags(15, 0);
                }

                @Override
                public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final RecyclerView.ViewHolder target) {
                    // Marks that the order changed while the dialog is open. The OK handler turns
                    // 1 into 2 and then reorders the charts.
                    RaccoonSensorPanelAdapter.this.dragState = 1;
                    final int fromPosition = viewHolder.getAdapterPosition();
                    final int targetPosition = target.getAdapterPosition();
                    // Moves the dragged item one slot at a time so every item between the two
                    // positions shifts by one. Dragging 1 to 3 swaps (1,2) then (2,3), so the old
                    // items 2 and 3 end at 1 and 2. notifyItemMoved below must use the same two
                    // positions.
                    if (fromPosition < targetPosition) {
                        for (int i = fromPosition; i < targetPosition; ++i) {
                            Collections.swap(RaccoonSensorPanelAdapter.this.snapshotAdapter.getItems(), i, i + 1);
                        }
                    } else {
                        for (int j = fromPosition; j > targetPosition; --j) {
                            Collections.swap(RaccoonSensorPanelAdapter.this.snapshotAdapter.getItems(), j, j - 1);
                        }
                    }
                    // A single notifyItemMoved matches the net effect of the step-by-step swaps
                    // above, so the list animates one move.
                    RaccoonSensorPanelAdapter.this.snapshotAdapter.notifyItemMoved(fromPosition, targetPosition);
                    // Returning true reports the move as done, so the helper keeps tracking the
                    // dragged row from its new position.
                    return true;
                }

                @Override
                public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
                }
            };
            this.itemTouchHelper = new ItemTouchHelper(this.dragCallback);
        }
    }

    /**
     * Clears target and refills it with clones of source's items, so the two lists do not share
     * item objects. Passing the same list twice would empty it.
     */
    private void copySnapshot(final List<SnapshotItem> source, final List<SnapshotItem> target) {
        target.clear();
        for (final SnapshotItem snapshotItem : source) {
            target.add(snapshotItem.clone());
        }
    }

    /**
     * Appends without clearing, so the caller clears first. Oxygen groups start expanded.
     */
    private void loadAlarmItems() {
        // Only refreshAlarmItems calls this, and only while snapshotItems is empty, so the
        // visibility check below passes for every sensor and the groups follow sensor-map order.
        final SensorReading[] sensorMap = (SensorReading[]) this.device.getSensorMap();
        if (sensorMap != null) {
            for (final SensorReading sensorReading : sensorMap) {
                // The group uses the reading's sensor name and its unit name, unlike the snapshot
                // path, which uses parameter names.
                final String unitName = sensorReading.getSensorUnit().getName();
                final String sensorTypeName = sensorReading.getSensorName();
                if (this.isSensorVisible(sensorTypeName)) {
                    final ReportGroup reportGroup = new ReportGroup(sensorTypeName, unitName);
                    reportGroup.setExpanded(RaccoonDataProcessor.getInstance().isOxygenSensor(sensorTypeName));
                    this.sensorAlarmList.add(reportGroup);
                }
            }
        }
    }

    /**
     * Returns before clearing when runtime data is missing or empty, so the previous alarm list
     * stays. With no snapshot, groups come from the sensor map. Otherwise they follow the snapshot
     * order, matched by show name, and a name matching several parameters yields several groups.
     */
    private void refreshAlarmItems() {
        if (this.device == null) {
            return;
        }
        final DeviceRuntimeBase deviceRuntimeData = this.device.getDeviceRuntimeData();
        if (!(deviceRuntimeData instanceof RaccoonRuntimeData)) {
            return;
        }
        final List<SensorRuntimeData> raccoonSensorRuntimeDatas = ((RaccoonRuntimeData)deviceRuntimeData).getRaccoonSensorRuntimeDatas();
        if (raccoonSensorRuntimeDatas == null || raccoonSensorRuntimeDatas.size() == 0) {
            return;
        }
        // The list is cleared only after every early return above, so missing runtime data never
        // leaves the table with no groups.
        this.sensorAlarmList.clear();
        if (this.snapshotItems.size() == 0) {
            this.loadAlarmItems();
        }
        else {
            for (final SnapshotItem snapshotItem : this.snapshotItems) {
                // The whole parameter map is scanned for each snapshot item, so the cost is items
                // times parameters.
                for (final Map.Entry<Integer, SensorInfo> entry : this.device.getSensorParaInfoMap().entrySet()) {
                    final com.honeywell.his.ha.dc.c.d.sensor.SensorInfo sensorParaInfo = (com.honeywell.his.ha.dc.c.d.sensor.SensorInfo) entry.getValue();
                    final String showName = sensorParaInfo.getShowName();
                    if (showName.equals(snapshotItem.getName()) && this.isSensorVisible(showName)) {
                        // The unit text is looked up by the parameter's integer key, not by its
                        // position in the map.
                        final String paraUnitName = RaccoonDataProcessor.getInstance().getUnitText(this.device, (int)entry.getKey());
                        // The match above uses the show name, but the group is labelled with the
                        // parameter's own name.
                        final ReportGroup reportGroup = new ReportGroup(sensorParaInfo.getName(), paraUnitName);
                        reportGroup.setExpanded(((com.honeywell.his.ha.dc.c.d.sensor.SensorInfo) entry.getValue()).isOXY());
                        this.sensorAlarmList.add(reportGroup);
                    }
                }
            }
        }
    }

    /**
     * Replaces snapshotAdapter on every call; createDialogView calls it only while building the
     * view for the first time.
     */
    private SensorSortAdapter createSnapshotAdapter() {
        this.snapshotAdapter = new SensorSortAdapter(this.context, new SensorSortAdapter.AdapterCallback() {
            @Override
            public void onSelectionChanged(final boolean enabled) {
                // Any selection change marks the session as changed. OK is enabled only when
                // enabled is true.
                RaccoonSensorPanelAdapter.this.selectionChanged = true;
                CustomDialog.setConfirmEnabled(enabled);
            }
        });
        return this.snapshotAdapter;
    }

    /**
     * Returns true when snapshotItems was filled or restored and should be given to the dialog
     * adapter, and false when the device has no sensor map.
     */
    private boolean initSnapshot() {
        // On the first opening, one item is made per sensor and named by its index. The select-all
        // box is ticked and a backup copy is made.
        if (this.snapshotItems.size() == 0) {
            final SensorReading[] sensorMap = (SensorReading[]) this.device.getSensorMap();
            if (sensorMap == null) {
                return false;
            }
            final SensorReading[] array = sensorMap;
            final int length = array.length;
            int i = 0;
            int sensorIndex = 0;
            while (i < length) {
                final SensorReading sensorReading = array[i];
                // The reading itself is not used here. Item names come from the processor by
                // index, the same names createCharts gives the charts, so visibility and order can
                // be matched by name.
                final SnapshotItem item = new SnapshotItem(RaccoonDataProcessor.getInstance().getRaccoonSensorName(this.device, sensorIndex));
                this.snapshotItems.add(item);
                ++i;
                ++sensorIndex;
            }
            // The backup is taken right after the list is built, so the first restore returns to
            // this initial state.
            this.copySnapshot(this.snapshotItems, this.backupItems);
            if (this.selectAllCheckBox != null) {
                this.selectAllCheckBox.setChecked(true);
            }
            return true;
        }
        // An existing snapshot is restored from the backup. This discards checkbox or drag edits
        // from an earlier opening that closed without OK. showDialog resets dragState to -1 before
        // calling this.
        if (this.dragState != 2) {
            // The restored entries are clones, so edits made to them in the dialog do not reach
            // backupItems until OK copies them back.
            this.copySnapshot(this.backupItems, this.snapshotItems);
            return true;
        }
        return false;
    }

    /**
     * For O2, status 0 needs low <= value < high, and anything else, including NaN, gives 2. For
     * other sensors, 2 is at or above high, 1 is in [low, high), and 0 is below low or NaN. With
     * low 10 and high 20, 25 gives 2, 15 gives 1 and 5 gives 0.
     */
    private int getSensorStatus(final SensorReading sensorReading) {
        final RaccoonDataProcessor processor = RaccoonDataProcessor.getInstance();
        final SensorType sensorType = sensorReading.getSensorType();
        final String name = sensorType.getName();
        // The first stored value acts as the low limit and the second as the high limit in the
        // comparisons below.
        final float lowLimit = processor.getFirstStoredValue(name);
        final float highLimit = processor.getSecondStoredValue(name);
        int status;
        if (SensorType.isO2Sensor(sensorType)) {
            if (!(sensorReading.getValue() >= highLimit) && sensorReading.getValue() < highLimit && sensorReading.getValue() >= lowLimit) {
                status = 0;
            }
            else {
                status = 2;
            }
        }
        else if (sensorReading.getValue() >= highLimit) {
            status = 2;
        }
        else if (sensorReading.getValue() < highLimit && sensorReading.getValue() >= lowLimit) {
            status = 1;
        }
        else {
            status = 0;
        }
        return status;
    }

    private View createDialogView() {
        // The dialog content is built once and reused. The snapshot adapter is created and
        // attached only on this first build.
        if (this.dialogView == null) {
            (this.dialogView = new LinearLayout(this.context)).setBackgroundColor(this.context.getResources().getColor(R.color.white));
            this.dialogView.setOrientation(LinearLayout.VERTICAL);
            // The inflated header supplies the title text, the header confirm button and the
            // select-all checkbox used below.
            View.inflate(this.context, R.layout.my_dialog_header, this.dialogView);
            ((TextView)this.dialogView.findViewById(R.id.title_text)).setText(this.context.getString(R.string.snapshot));
            final TextView headerButton = (TextView)this.dialogView.findViewById(R.id.dialog_confirm);
            this.selectAllCheckBox = (MyCheckBox)this.dialogView.findViewById(R.id.select_all);
            // The header button only dismisses. Selection and order are applied only by the
            // dialog's OK button.
            headerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    RaccoonSensorPanelAdapter.this.dialog.dismiss();
                }
            });
            // The list is created only if it is missing, with the divider and a vertical layout
            // manager attached once.
            if (this.sensorList == null) {
                this.initItemTouchHelper();
                (this.sensorList = new LongClickMoveRecyclerView(this.context, this.itemTouchHelper)).setEnabled(true);
                this.sensorList.addItemDecoration(new DividerItemDecoration(this.context, LinearLayoutManager.VERTICAL, this.context.getResources().getDimension(R.dimen.x1), this.context.getResources().getColor(R.color.light_gray)));
                final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                this.sensorList.setLayoutManager(linearLayoutManager);
            }
            // Likewise, the shared sensor list is detached before it is added to the dialog.
            if (this.sensorList.getParent() != null) {
                ((ViewGroup)this.sensorList.getParent()).removeView(this.sensorList);
            }
            // The fresh snapshot adapter is attached, and its callback controls whether the
            // dialog's OK button is enabled.
            this.sensorList.setAdapter(this.createSnapshotAdapter());
            // The select-all box is passed to the adapter together with the item list it edits.
            this.snapshotAdapter.setCheckBox(this.selectAllCheckBox);
            this.dialogView.addView(this.sensorList);
        }
        return this.dialogView;
    }

    private void applyReadingFilter() {
        this.readingTable.setReadingFilter(new SensorReadingTableAdapter.SnapshotFilter() {
            @Override
            public boolean accepts(final SensorReadingTableAdapter.SampleRow sampleRow) {
                // Rows with no entries pass. Otherwise a row passes only if at least one entry has
                // a non-zero result.
                if (sampleRow == null || sampleRow.getValues().size() == 0) {
                    return true;
                }
                final List<ReportEntry> values = sampleRow.getValues();
                for (int i = 0; i < values.size(); ++i) {
                    if (values.get(i).getResult() != 0) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * An empty snapshot means every sensor shows. A name not in the snapshot also shows. The first
     * matching item decides.
     */
    private boolean isSensorVisible(final String sensorName) {
        if (this.snapshotItems.size() == 0) {
            return true;
        }
        for (final SnapshotItem snapshotItem : this.snapshotItems) {
            if (snapshotItem.getName().equals(sensorName)) {
                return snapshotItem.isChecked();
            }
        }
        return true;
    }

    /**
     * Matching charts are removed and re-added in snapshot order. Charts with no matching item
     * stay ahead of them. chartContainer must already be set, which happens only when the chart
     * row's holder is created.
     */
    private void reorderCharts() {
        // Charts are collected in snapshot order before any are added back, so adding them never
        // disturbs the scan.
        final ArrayList<LineChartView> reordered = new ArrayList<LineChartView>();
        for (final SnapshotItem snapshotItem : this.snapshotItems) {
            for (int i = 0; i < this.chartContainer.getChildCount(); ++i) {
                final LineChartView lineChartView = (LineChartView)this.chartContainer.getChildAt(i);
                if (lineChartView.getLineType().equals(snapshotItem.getName())) {
                    if (lineChartView.getParent() != null) {
                        ((ViewGroup)lineChartView.getParent()).removeView(lineChartView);
                    }
                    reordered.add(lineChartView);
                }
            }
        }
        for (final LineChartView view : reordered) {
            this.chartContainer.addView(view);
        }
    }

    /**
     * Redraws every chart in chartViews, including any that resetData removed from the container.
     */
    public void startCharts() {
        for (final Map.Entry<String, LineChartView> entry : this.chartViews.entrySet()) {
            ChartManager.getInstance().redraw(entry.getValue());
        }
    }

    /**
     * Installs the row filter and the sensor-name filter before showSensorList, so the groups are
     * shown through the current filters.
     */
    private void updateTable() {
        if (this.readingTable != null) {
            this.applyReadingFilter();
            this.readingTable.setISensorFilter(new SensorReadingTableAdapter.NameFilter() {
                @Override
                public boolean accepts(final String sensorName) {
                    // Evaluated on each call, so later snapshot changes take effect without
                    // installing the filter again.
                    return RaccoonSensorPanelAdapter.this.isSensorVisible(sensorName);
                }
            });
            this.readingTable.showSensorList(this.sensorAlarmList);
        }
    }

    /**
     * Clears the device's parameter and value maps as well as local state. chartViews keeps its
     * entries. createCharts rebuilds the views on its next call because the container is then
     * empty.
     */
    public void resetData() {
        // The parameter maps are emptied first, so a later clearReadingValues loops zero times
        // until the device fills them again.
        this.device.getSensorParaInfoMap().clear();
        this.device.getParaValueMap().clear();
        this.readingTable.resetAndRefresh();
        this.readingTable.clearItems();
        this.sensorAlarmList.clear();
        // With sensorAlarmList now empty, the table receives no groups until refreshAlarmItems
        // runs again.
        this.updateTable();
        this.hidden = false;
        // chartContainer must already be set, because removeAllViews is called without a null
        // check.
        this.chartContainer.removeAllViews();
    }

    /**
     * Unregisters every chart from ChartManager; chartViews keeps them, so pauseCharts can
     * register them again.
     */
    public void stopCharts() {
        for (final Map.Entry<String, LineChartView> entry : this.chartViews.entrySet()) {
            ChartManager.getInstance().removeView(entry.getValue());
        }
    }

    /**
     * Writes -1 as both readings for each parameter at indices 0 to size-1.
     */
    public void clearReadingValues() {
        if (this.device != null) {
            for (int i = 0; i < this.device.getSensorParaInfoMap().size(); ++i) {
                // Parameters are looked up by position through the processor rather than by map
                // key.
                final String name = RaccoonDataProcessor.getInstance().getSensorParaAt(i, this.device).getName();
                if (this.readingTable != null) {
                    this.readingTable.updateReadingValue(name, -1.0f, -1.0f);
                }
            }
        }
    }

    /**
     * chartContainer must already be set here too.
     */
    private void applyChartVisibility() {
        for (final SnapshotItem snapshotItem : this.snapshotItems) {
            for (int i = 0; i < this.chartContainer.getChildCount(); ++i) {
                final LineChartView lineChartView = (LineChartView)this.chartContainer.getChildAt(i);
                if (lineChartView.getLineType().equals(snapshotItem.getName())) {
                    int visibility;
                    if (snapshotItem.isChecked()) {
                        visibility = View.VISIBLE;
                    }
                    else {
                        visibility = View.GONE;
                    }
                    // Unchecked charts become GONE, so they take no space in the container.
                    lineChartView.setLineChartVisible(visibility);
                }
            }
        }
    }

    /**
     * Order matters: the flags are reset first so the callbacks fired while building the view and
     * the snapshot count as this session's changes.
     */
    private void showDialog() {
        this.selectionChanged = false;
        this.dragState = -1;
        final View dialogView = this.createDialogView();
        // When initSnapshot returns false, the adapter keeps the items it already holds.
        if (this.initSnapshot()) {
            this.snapshotAdapter.setItems(this.snapshotItems);
        }
        if (this.dialog == null) {
            // The dialog and its OK listener are created once; later openings reuse both.
            this.dialog = CustomDialog.showTitledDialog(this.context, dialogView, this.context.getResources().getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Visibility is reapplied only when a checkbox changed since the dialog
                    // opened. Charts are reordered only when a drag happened. Alarm groups and the
                    // table are rebuilt if either happened. The backup is copied first, so the
                    // next opening starts from the confirmed state.
                    RaccoonSensorPanelAdapter.this.keepChanges = RaccoonSensorPanelAdapter.this.selectionChanged;
                    // snapshotItems takes the adapter's item objects themselves, and only
                    // backupItems receives clones.
                    RaccoonSensorPanelAdapter.this.snapshotItems.clear();
                    RaccoonSensorPanelAdapter.this.snapshotItems.addAll(RaccoonSensorPanelAdapter.this.snapshotAdapter.getItems());
                    RaccoonSensorPanelAdapter.this.copySnapshot(RaccoonSensorPanelAdapter.this.snapshotItems, RaccoonSensorPanelAdapter.this.backupItems);
                    if (RaccoonSensorPanelAdapter.this.keepChanges) {
                        RaccoonSensorPanelAdapter.this.applyChartVisibility();
                    }
                    if (RaccoonSensorPanelAdapter.this.dragState == 1) {
                        RaccoonSensorPanelAdapter.this.dragState = 2;
                        RaccoonSensorPanelAdapter.this.reorderCharts();
                    }
                    if (RaccoonSensorPanelAdapter.this.dragState == 2 || RaccoonSensorPanelAdapter.this.keepChanges) {
                        RaccoonSensorPanelAdapter.this.refreshAlarmItems();
                        if (RaccoonSensorPanelAdapter.this.readingTable != null) {
                            RaccoonSensorPanelAdapter.this.updateTable();
                        }
                    }
                    RaccoonSensorPanelAdapter.this.dialog.dismiss();
                }
            });
            // The confirm state is set here only when the dialog is first created. After that the
            // adapter callback updates it.
            CustomDialog.setConfirmEnabled(this.snapshotAdapter.hasChecked());
        }
        else if (!this.dialog.isShowing()) {
            this.dialog.show();
        }
    }

    /**
     * The button is shown only when the device has parameter values. hidden is cleared either way.
     */
    public void showSettingsButton() {
        if (this.settingsButton != null && this.device != null && this.device.getParaValueMap() != null && this.device.getParaValueMap().size() > 0) {
            this.settingsButton.setVisibility(View.VISIBLE);
        }
        this.hidden = false;
    }

    /**
     * Registers charts ChartManager is not tracking, marking their layout changed before adding
     * them.
     */
    public void pauseCharts() {
        for (final Map.Entry<String, LineChartView> entry : this.chartViews.entrySet()) {
            if (!ChartManager.getInstance().isRegistered(entry.getValue())) {
                ChartManager.getInstance().markLayoutChanged(entry.getValue());
                ChartManager.getInstance().addView(entry.getValue());
            }
        }
    }

    /**
     * Each call appends one timestamped sample to the reading table.
     */
    public void refresh() {
        this.refreshTable();
    }

    /**
     * Resets every chart, empties sensorDataMap and resets the table, while chartViews keeps its
     * entries.
     */
    public void clearCharts() {
        for (final Map.Entry<String, LineChartView> entry : this.chartViews.entrySet()) {
            ChartManager.getInstance().resetView(entry.getValue());
        }
        this.sensorDataMap.clear();
        if (this.readingTable != null) {
            this.readingTable.resetAndRefresh();
        }
    }

    /**
     * Resets only the chart views; sensorDataMap and the reading table are left as they are.
     */
    public void resetCharts() {
        for (final Map.Entry<String, LineChartView> entry : this.chartViews.entrySet()) {
            ChartManager.getInstance().resetView(entry.getValue());
        }
    }

    public void createCharts() {
        // Rebuilds only when there is not exactly one chart per sensor. A matching count keeps the
        // existing charts and their data. chartViews is not cleared, so entries with the same name
        // are replaced and any others remain.
        if (this.device != null && this.device.getSensorMap() != null && this.chartContainer != null && (this.chartContainer.getChildCount() == 0 || this.chartContainer.getChildCount() != this.device.getSensorMap().length)) {
            this.chartContainer.removeAllViews();
            final SensorReading[] sensorMap = (SensorReading[]) this.device.getSensorMap();
            final int length = sensorMap.length;
            int i = 0;
            int sensorIndex = 0;
            while (i < length) {
                final SensorReading sensorReading = sensorMap[i];
                final String raccoonSensorName = RaccoonDataProcessor.getInstance().getRaccoonSensorName(this.device, sensorIndex);
                final LineChartView lineChartView = new LineChartView(this.context);
                lineChartView.setLineType(raccoonSensorName, 3);
                // Both side margins use the same y10 dimension.
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.context.getResources().getDimensionPixelSize(R.dimen.x107));
                layoutParams.leftMargin = this.context.getResources().getDimensionPixelSize(R.dimen.y10);
                layoutParams.rightMargin = layoutParams.leftMargin;
                lineChartView.setLayoutParams(layoutParams);
                lineChartView.setLabels(sensorReading.getSensorUnit().getName(), "");
                if (RaccoonDataProcessor.getInstance().isOxygenSensor(raccoonSensorName)) {
                    lineChartView.setLowAlarmLineChartColor(this.context.getResources().getColor(R.color.light_red_color3));
                }
                // Touch is disabled on each new chart before it is reset and added to the
                // container.
                ChartManager.getInstance().setTouchEnabled(lineChartView, false);
                ChartManager.getInstance().resetView(lineChartView);
                this.chartContainer.addView(lineChartView);
                // The key is the processor name, which reorderCharts and applyChartVisibility
                // compare against line types and snapshot item names.
                this.chartViews.put(raccoonSensorName, lineChartView);
                ++i;
                ++sensorIndex;
            }
        }
    }

    /**
     * Clears data and the table first. It then re-registers, with their data, the charts
     * ChartManager no longer tracks. The index passed is the last one in that chart's data, or -1
     * when the data is empty.
     */
    public void rebuildCharts() {
        this.clearCharts();
        for (final Map.Entry<String, LineChartView> entry : this.chartViews.entrySet()) {
            if (!ChartManager.getInstance().isRegistered(entry.getValue())) {
                // Continuous drawing is switched on before the chart is registered again with its
                // data.
                ChartManager.getInstance().setContinueDraw(entry.getValue(), true);
                ChartManager.getInstance().addViewWithData(entry.getValue());
                // The chart's data is looked up by its map key; an empty list gives size 0, so -1
                // is passed.
                RaccoonDataProcessor.getInstance().clearLineValues(ChartManager.getInstance().getData(entry.getKey()).size() - 1);
            }
        }
    }

    /**
     * Returns the field itself, so callers see and share later changes to the chart map.
     */
    public LinkedHashMap<String, LineChartView> getCharts() {
        return this.chartViews;
    }

    /**
     * Returns the live map, whose entries refreshTable updates on every sample.
     */
    public LinkedHashMap<String, SensorData> getSensorDataMap() {
        return this.sensorDataMap;
    }

    /**
     * hidden also stops onBindViewHolder from showing the button again.
     */
    public void hideSettingsButton() {
        if (this.settingsButton != null) {
            this.settingsButton.setVisibility(View.GONE);
        }
        this.hidden = true;
    }

    /**
     * Runs only when the table is empty. A populated table keeps its groups and filters.
     */
    public void refreshTableIfNeeded() {
        if (this.readingTable.hasNoItems()) {
            this.refreshAlarmItems();
            this.updateTable();
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only the header is bound here. The other rows set themselves up in their holders'
        // constructors.
        if (this.getItemViewType(position) == 0) {
            final DeviceInfoViewHolder deviceInfoViewHolder = (DeviceInfoViewHolder)holder;
            if (this.device != null) {
                // The displayed name is derived by DeviceType from the device's show model name.
                deviceInfoViewHolder.nameText.setText(DeviceType.getShowInfoDeviceName(this.device.getShowModelName()));
                deviceInfoViewHolder.serialText.setText(this.device.getSerialNumber());
                if (this.device.getParaValueMap().size() > 0) {
                    deviceInfoViewHolder.alarmIcon.setVisibility(View.VISIBLE);
                    // settingsButton is assigned by DeviceInfoViewHolder's constructor, which has
                    // run before this bind.
                    this.settingsButton.setVisibility(View.VISIBLE);
                }
                else {
                    deviceInfoViewHolder.alarmIcon.setVisibility(View.GONE);
                    this.settingsButton.setVisibility(View.GONE);
                }
                // The hidden flag overrides the parameter check above.
                if (this.hidden) {
                    this.settingsButton.setVisibility(View.GONE);
                }
                // The device icon comes from the DeviceType matching the model name.
                deviceInfoViewHolder.deviceIcon.setImageResource(DeviceType.fromValue(this.device.getModelName()).getIconID());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // Type 0 is the header, 1 the chart row, 2 the toggle row, and anything else the reading
        // table row.
        switch (viewType) {
            default: {
                // Handles type 3, the reading table row. The one table view is detached from any
                // earlier parent first, because a view that has a parent cannot be added again.
                final View inflate = LayoutInflater.from(this.context).inflate(R.layout.chart_view_layout, viewGroup, false);
                ((ViewGroup)inflate.findViewById(R.id.reading_value_container)).removeAllViews();
                if (this.readingTable.getParent() != null) {
                    ((ViewGroup)this.readingTable.getParent()).removeView(this.readingTable);
                }
                ((ViewGroup)inflate.findViewById(R.id.reading_value_container)).addView(this.readingTable);
                // Fills alarm groups and filters only when the table is still empty, such as the
                // first time the row is created.
                this.refreshTableIfNeeded();
                return new EmptyViewHolder(inflate);
            }
            case 0: {
                // The header holder's constructor assigns settingsButton and its click handler.
                return new DeviceInfoViewHolder(LayoutInflater.from(this.context).inflate(R.layout.layout_device_info_header, viewGroup, false));
            }
            case 2: {
                return new ToggleViewHolder(LayoutInflater.from(this.context).inflate(R.layout.snapshot_toggle_item, viewGroup, false));
            }
            case 1: {
                // Creating this holder assigns chartContainer and builds the charts.
                return new CollapseViewHolder(LayoutInflater.from(this.context).inflate(R.layout.snapshot_chart_item, viewGroup, false));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Always four rows: header, charts, toggle and reading table.
        return 4;
    }

    /**
     * Positions 0 to 2 map to types 0 to 2, and every later position maps to 3.
     */
    @Override
    public int getItemViewType(final int position) {
        int viewType = 0;
        switch (position) {
            case 0: {
                break;
            }
            case 1: {
                viewType = 1;
                break;
            }
            case 2: {
                viewType = 2;
                break;
            }
            default: {
                viewType = 3;
                break;
            }
        }
        return viewType;
    }

    /**
     * Filled only by updateSensorData. unit has no getter.
     */
    public class SensorData
    {
        private String unit;
        private float value;
        private float limit;
        private String status;
        private String note;
        private String sensorName;

        /**
         * The strings start empty, and value and limit are 0 until updateSensorData fills them.
         */
        public SensorData() {
            this.status = "";
            this.note = "";
            this.sensorName = "";
        }

        public String getStatus() {
            return this.status;
        }

        public String getNote() {
            return this.note;
        }

        public String getSensorName() {
            return this.sensorName;
        }

        public float getValue() {
            return this.value;
        }

        public float getLimit() {
            return this.limit;
        }
    }

    /**
     * Used for the table row, whose content is attached in onCreateViewHolder, so no binding is
     * needed.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder
    {
        public EmptyViewHolder(final View view) {
            super(view);
        }
    }

    /**
     * Holds the arrow that switches the table's expanded flag.
     */
    class ToggleViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView toggleIcon;

        public ToggleViewHolder(final View view) {
            super(view);
            (this.toggleIcon = (ImageView)view.findViewById(R.id.toggle_icon)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Flips expanded, swaps the arrow icon and redraws the table items.
                    RaccoonSensorPanelAdapter.this.expanded = !RaccoonSensorPanelAdapter.this.expanded;
                    ToggleViewHolder.this.toggleIcon.setImageResource(RaccoonSensorPanelAdapter.this.expanded ? R.drawable.arrows_big : R.drawable.arrows_small);
                    RaccoonSensorPanelAdapter.this.readingTable.refreshItems();
                }
            });
        }
    }

    /**
     * Holds the chart container row and its collapse icon.
     */
    class CollapseViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView collapseIcon;

        public CollapseViewHolder(final View view) {
            super(view);
            // chartContainer is assigned only here, so createCharts does nothing until this row
            // exists.
            RaccoonSensorPanelAdapter.this.chartContainer = (LinearLayout)view.findViewById(R.id.snapshot_chart_container);
            this.collapseIcon = (ImageView)view.findViewById(R.id.collapse_icon);
            // Called right after chartContainer is set. An empty container makes createCharts
            // build one chart per sensor.
            RaccoonSensorPanelAdapter.this.createCharts();
            this.collapseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Switches the container between VISIBLE and GONE. The expand_view icon is
                    // shown while the container is hidden.
                    final boolean visible = RaccoonSensorPanelAdapter.this.chartContainer.getVisibility() == View.VISIBLE;
                    CollapseViewHolder.this.collapseIcon.setImageResource(visible ? R.drawable.expand_view : R.drawable.collapse_view);
                    RaccoonSensorPanelAdapter.this.chartContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
                }
            });
        }
    }

    /**
     * Header holder showing the name, serial number, device icon, alarm icon and settings button.
     */
    class DeviceInfoViewHolder extends RecyclerView.ViewHolder
    {
        private TextView nameText;
        private TextView serialText;
        private TextView secondaryText;
        private TextView tertiaryText;
        private ImageView alarmIcon;
        private ImageView deviceIcon;

        public DeviceInfoViewHolder(final View view) {
            super(view);
            this.nameText = (TextView)view.findViewById(R.id.device_name);
            this.serialText = (TextView)view.findViewById(R.id.serial_number);
            (this.secondaryText = (TextView)view.findViewById(R.id.secondary_info)).setVisibility(View.GONE);
            (this.tertiaryText = (TextView)view.findViewById(R.id.tertiary_info)).setVisibility(View.GONE);
            this.alarmIcon = (ImageView)view.findViewById(R.id.alarm_info_icon);
            this.deviceIcon = (ImageView)view.findViewById(R.id.device_type_image);
            this.alarmIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // context must be an Activity, otherwise the cast fails.
                    DeviceInfoViewHolder.this.showAlarmInfo((Activity)RaccoonSensorPanelAdapter.this.context);
                }
            });
            // Every new header holder replaces the adapter's settingsButton reference with its own
            // icon.
            RaccoonSensorPanelAdapter.this.settingsButton = (ImageView)view.findViewById(R.id.cal_settings_icon);
            RaccoonSensorPanelAdapter.this.settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    RaccoonSensorPanelAdapter.this.showDialog();
                }
            });
        }

        /**
         * Does nothing without a device. Otherwise it shows the alarm dialog with this device and
         * the processor singleton.
         */
        private void showAlarmInfo(final Activity activity) {
            if (RaccoonSensorPanelAdapter.this.device != null) {
                AlarmInfoDialog.getInstance().showAlarmDialog(activity, device, RaccoonDataProcessor.getInstance());
            }
        }
    }
}
