/*
 * Backs a four-row RecyclerView for a BW Ultra device: a device card, a collapsible card of
 * per-sensor line charts, a toggle card and a card holding one shared reading table.
 * refreshReadings reads every sensor, updates chartDataMap and pushes a timestamped row of alarm
 * entries for the selected sensors into the table, which keeps only rows with a non-zero alarm.
 * The settings button opens a dialog where sensors can be checked or dragged into a new order.
 * Confirming copies that choice into selectedSensors and backupSensors, then applies chart
 * visibility, chart order and the table sensor list. The chart and device cards set chartContainer
 * and settingsButton when their holders are built, so methods using those fields depend on those
 * cards having been created.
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
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.continuous_sampling.adapter.SensorReadingTableAdapter.NameFilter;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.continuous_sampling.adapter.SensorReadingTableAdapter.SampleRow;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.continuous_sampling.adapter.SensorReadingTableAdapter.SnapshotFilter;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.adapter.SensorSortAdapter;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.model.SnapshotItem;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.subview.alarm_info.AlarmInfoDialog;
import com.honeywell.his.model.report.ReportEntry;
import com.honeywell.his.model.report.ReportGroup;
import com.honeywell.his.ha.dc.bwultra.runtime.BWUltraRuntimeData;
import com.honeywell.his.ha.dc.bwultra.runtime.BwUltraDataManager;
import com.honeywell.his.ha.dc.bwultra.runtime.SensorRuntimeData;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.calibration.runtime.DeviceRuntimeBase;
import com.honeywell.his.ha.dc.core.device.bwultra.BwUltraDevice;
import com.honeywell.his.ha.dc.core.device.bwultra.GasSensor;
import com.honeywell.his.ha.dc.core.device.bwultra.GasSensorType;
import com.honeywell.his.ha.dc.core.device.bwultra.SensorReading;
import com.honeywell.his.ha.dc.c.history.view.DividerItemDecoration;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.framework.view.MyCheckBox;
import com.honeywell.his.ha.dc.framework.view.dialog.CustomDialog;
import com.honeywell.his.ha.dc.util.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/*
 * BW ULTRA device view
 */

public class SensorPanelAdapter extends RecyclerView.Adapter {

    /**
     * Supplies the sensor array, runtime data and the parameter maps; several methods return early
     * when it is null.
     */
    private BwUltraDevice device;
    /**
     * Assigned only in the DeviceViewHolder constructor, so it stays null until the device card
     * has been created.
     */
    private ImageView settingsButton;
    /**
     * Keyed by sensor type name and filled by createChartViews; a later chart with the same name
     * replaces the earlier entry.
     */
    private LinkedHashMap<String, LineChartView> chartViews;
    /**
     * Keyed by sensor type name and written for every sensor on each refresh, whether selected or
     * not; emptied by clearCharts.
     */
    private LinkedHashMap<String, ChartData> chartDataMap = new LinkedHashMap<>();  // real time data of chart
    /**
     * One instance for the adapter's lifetime, moved into whichever table card onCreateViewHolder
     * builds.
     */
    private SensorReadingTableView readingTable;
    /**
     * Created on the first showSettingsDialog call and reused after that, so its confirm listener
     * is registered only once.
     */
    private CustomDialog dialog;
    /**
     * Set by ChartToggleViewHolder; createChartViews returns early while it is null, while
     * reorderChartViews, applyChartVisibility and clearReadings use it without a check.
     */
    private LinearLayout chartContainer;
    private boolean lineVisible = false;
    /**
     * Built once by createPanelView; every later call returns this same view.
     */
    private LinearLayout panelView;
    /**
     * The select-all box from the panel; it is handed to the sort adapter and checked when the
     * list is first built.
     */
    private MyCheckBox checkBox;
    /**
     * While true, onBindViewHolder hides the settings button even when parameter values exist.
     */
    private boolean settingsHidden = false;
    /**
     * Groups shown by the reading table. loadSensorItems only appends, so each caller clears this
     * list first.
     */
    private List<ReportGroup> sensorItems = new ArrayList<>();
    /**
     * Sensor order and checked state as last confirmed. An empty list means every sensor counts as
     * selected.
     */
    private List<SnapshotItem> selectedSensors = new ArrayList<>();
    /**
     * Cloned copy of the confirmed list, used to discard unconfirmed dialog edits when the dialog
     * is reopened.
     */
    private List<SnapshotItem> backupSensors = new ArrayList<>();
    private LongClickMoveRecyclerView recyclerView;
    private ItemTouchHelper.Callback touchCallback;
    private ItemTouchHelper itemTouchHelper;
    private SensorSortAdapter snapshotAdapter;
    /**
     * Set to false when the dialog opens and to true by any checkbox change; confirm copies it
     * into needsRefresh.
     */
    private boolean dataChanged = true;
    private boolean needsRefresh = true;

    private Context context;
    /**
     * Reset to -1 on each dialog open, set to 1 by a drag and to 2 by a confirm that reorders the
     * charts.
     */
    private int moveState = -1;  // -1: not moved, 1: moving, 2: moved

    /**
     * The table height is 250 dp converted to pixels for this context's density.
     */
    public SensorPanelAdapter(Context context, BwUltraDevice device) {
        chartViews = new LinkedHashMap<>();

        this.context = context;
        this.device = device;

        readingTable = new SensorReadingTableView(this.context, DensityUtil.dpToPx(this.context, 250));
        readingTable.setTwaStelVisiblity(true);
    }

    /**
     * get sensor reading and update table view and combined chart area
     * do not depend on the RecyclerView ViewHolder
     */
    private void updateReadings() {
        // One timestamp is shared by the row and by every entry in it, so all entries of a refresh
        // line up.
        long timestamp = System.currentTimeMillis();
        String name;
        float reading;
        String status;

        SampleRow data = new SampleRow();
        data.setTimestamp(timestamp);

        List<ReportEntry> items = new ArrayList<>();
        ReportEntry entry;

        // Counts every sensor, selected or not, so it always matches the element's position in the
        // sensor array passed to getUnitTextAt.
        int index = 0;

        for (SensorReading sensor : (SensorReading[]) device.getSensorMap()) {
            name = sensor.getSensorTypeName();
            status = BwUltraDataManager.getInstance().getUnitTextAt(device, index);  // get sensor status at index
            // Before createChartViews has run this lookup yields null, and that value is passed
            // straight to the averaging calls.
            LineChartView chartView = chartViews.get(name);
            reading = BwUltraDataManager.getInstance().getAverage(sensor.getSensorUnit().getName(), sensor.getDecimals(), chartView);
            float displayValue = BwUltraDataManager.getInstance().getStableAverage(sensor.getDecimals(), chartView);
            // Runs for every sensor, so chartDataMap also covers sensors the user has unchecked.
            putChartData(name, name, sensor.getSensorUnit().getName(), displayValue, reading, status, "");

            // Only checked sensors update the table or add an entry to the row.
            if (isSensorSelected(name)) {
                if (readingTable != null && !name.equals("LEL") && !name.equals("O\u2082")) {
                    readingTable.updateReadingValue(name, displayValue, reading);
                }

                // get current sensor alarm
                int alarmValue = getAlarmLevel(sensor);

                // create report entry
                entry = new ReportEntry(timestamp, sensor.getLabel(), alarmValue, name);

                // check if oxygen sensor
                boolean isOxygen = BwUltraDataManager.getInstance().isOxygenSensor(name);
                // An invalid sensor gets result 0, so on its own it can never make the alarm
                // filter accept a row.
                if (!sensor.isInvalid()) {
                    entry.setResult(BwUltraDataManager.getInstance().getAlarmLevel(sensor.getRoundedValue(), sensor.getSensorUnit().getName(), name, isOxygen));
                } else {
                    entry.setResult(0);
                }

                items.add(entry);
            }

            index++;
        }

        // Holds entries only for selected sensors; if none is checked the list is empty, and the
        // filter accepts such a row as a blank record.
        data.setValues(items);

        // update reading table
        if (readingTable != null) {

            // reloadSensors does work only while the table has no items. The row given to
            // addFilter is then judged by the SnapshotFilter set in applyReadingFilter.
            this.reloadSensors(); // also clear sensorItems, then re-add it from selectedSensors
            readingTable.addFilter(data);
        }

    }

    private void putChartData(String key, String chartKey, String unit, float displayValue, float reading, String status, String substate) {
        // An existing ChartData is updated in place, so a reference taken from getChartDataMap
        // sees the new values. key is the map key and chartKey is what getKey reports; both are
        // the sensor type name here.
        ChartData data = chartDataMap.get(key);
        if (data == null) {
            data = new ChartData();
        }

        data.unit = unit;
        data.value = displayValue;
        data.reading = reading;
        data.status = status;
        data.note = substate;
        data.key = chartKey;

        // Re-putting an existing key in a LinkedHashMap keeps its original position, so the map
        // stays in the order in which sensors first appeared.
        chartDataMap.put(key, data);
    }

    /**
     * Latest per-sensor chart figures. value holds the stable display average and reading the
     * plain average. The fields are written only by putChartData, which as the enclosing class can
     * reach them directly.
     */
    public class ChartData {
        private float value;
        private String unit;
        private float reading;
        private String status; // sensor status
        private String note;
        private String key; // chart key

        /**
         * Strings start empty so the getters return "" rather than null; unit and the numbers keep
         * Java defaults until putChartData fills them.
         */
        public ChartData() {
            this.status = "";
            this.note = "";
            this.key = "";
        }

        public String getStatus() {
            return status;
        }

        public String getNote() {
            return note;
        }

        public String getKey() {
            return key;
        }

        public float getValue() {
            return value;
        }

        public float getReading() {
            return reading;
        }

        public String getUnit() {
            return unit;
        }
    }

    /**
     * Builds the drag callback and its ItemTouchHelper only once; createPanelView calls this
     * before passing itemTouchHelper to the list view, so the helper exists by then.
     */
    private void setupItemTouch() {
        if (touchCallback == null) {
            touchCallback = new ItemTouchHelper.Callback() {
                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // Dragging is allowed in all four directions; with swipe flags of 0 no swipe
                    // gesture is recognised, so onSwiped has no work.
                    int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT
                            | ItemTouchHelper.RIGHT;

                    int swipeFlags = 0;

                    return makeMovementFlags(dragFlags, swipeFlags);
                }

                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                        // Highlights the row while it is dragged; clearView resets the colour to
                        // 0, which is transparent.
                        viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.LightBlue));
                    }
                    super.onSelectedChanged(viewHolder, actionState);
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder,
                                      RecyclerView.ViewHolder targetHolder) {
                    // Records that a drag happened so that the confirm handler knows to reorder
                    // the charts.
                    moveState = 1;  // moving

                    int srcPos = srcHolder.getAdapterPosition();
                    int targetPos = targetHolder.getAdapterPosition();

                    // Adjacent swaps shift the items in between. For example, moving from 1 to 3
                    // swaps (1,2) and then (2,3): the dragged item lands at 3 and the old items 2
                    // and 3 move up to 1 and 2.
                    if (srcPos < targetPos) {
                        for (int i = srcPos; i < targetPos; i++) {
                            Collections.swap(snapshotAdapter.getItems(), i, i + 1);
                        }
                    } else {
                        for (int i = srcPos; i > targetPos; i--) {
                            Collections.swap(snapshotAdapter.getItems(), i, i - 1);
                        }
                    }

                    // Animates only the moved row; the full rebind happens in clearView once the
                    // drag ends.
                    snapshotAdapter.notifyItemMoved(srcPos, targetPos);
                    return true;

                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                }

                @Override
                public void clearView(RecyclerView recyclerView,
                                      RecyclerView.ViewHolder viewHolder) {
                    super.clearView(recyclerView, viewHolder);
                    viewHolder.itemView.setBackgroundColor(0);
                    // Rebinds every row after the drop so that positions and check states shown
                    // match the reordered list.
                    snapshotAdapter.notifyDataSetChanged();
                }
            };

            itemTouchHelper = new ItemTouchHelper(touchCallback);
        }
    }

    /**
     * Clears destList, then adds a clone of each source item, so later edits to one list's items
     * leave the other list unchanged. srcList and destList must be different lists, because
     * clearing a shared list would empty the source before it is copied.
     */
    private void copySnapshots(List<SnapshotItem> srcList, List<SnapshotItem> destList) {
        SnapshotItem item;

        destList.clear();
        for (SnapshotItem src : srcList) {
            item = src.clone();
            destList.add(item);
        }
    }

    /**
     * Appends one group per selected sensor in sensor-array order; oxygen groups start expanded.
     * Nothing is added when the sensor array is null.
     */
    private void loadSensorItems() {
        ReportGroup item;

        String name;
        String unit;

        SensorReading[] sensorMap = (SensorReading[]) device.getSensorMap();
        if (sensorMap != null) {
            // add show sensors on screen
            for (SensorReading sensor : sensorMap) {
                unit = sensor.getSensorUnit().getName();
                name = sensor.getSensorTypeName();

                if (isSensorSelected(name)) {
                    item = new ReportGroup(name, unit);
                    item.setExpanded(BwUltraDataManager.getInstance().isOxygenSensor(name));
                    sensorItems.add(item);
                }
            }
        }
    }

    /*
     * rebuild sensor items from the device runtime data
     */
    private void refreshSensorItems() {
        // Each early return below leaves sensorItems as it was, so the table keeps its previous
        // groups when no runtime sensor data is available.
        if (device == null) {
            return;
        }

        DeviceRuntimeBase runData = device.getDeviceRuntimeData();
        if (!(runData instanceof BWUltraRuntimeData)) {
            return;
        }

        BWUltraRuntimeData bwUltraData = (BWUltraRuntimeData) runData;
        List<SensorRuntimeData> sensorDatas = bwUltraData.getBWUltraSensorRuntimeDatas();
        if (sensorDatas == null || sensorDatas.size() == 0) {
            return;
        }

        sensorItems.clear();

        // With no selection yet, every sensor is taken in device order.
        if (selectedSensors.size() == 0) {

            loadSensorItems();
        } else {
            /**
             * protect the case to call this method when selectedSensors is not empty
             */
            ReportGroup item;
            // For each selected sensor in list order, the parameter map is scanned for a sensor
            // whose show name matches. The groups therefore follow the order chosen in the dialog,
            // while each group is labelled with the sensor's getName value.
            for (SnapshotItem snapshot : selectedSensors) {
                Map<Integer, SensorInfo> map = device.getSensorParaInfoMap();

                for (Entry<Integer, SensorInfo> entry : map.entrySet()) {
                    GasSensor sensor = (GasSensor) entry.getValue();
                    String sensorName = sensor.getShowName();
                    if (sensorName.equals(snapshot.getName())) {
                        if (this.isSensorSelected(sensorName)) {

                            // The unit text is looked up by the parameter map key of the matching
                            // sensor.
                            String unitText = BwUltraDataManager.getInstance().getUnitText(device, entry.getKey());

                            item = new ReportGroup(sensor.getName(), unitText);
                            item.setExpanded(((GasSensor) entry.getValue()).isOXY());
                            sensorItems.add(item);
                        }
                    }
                }
            }
        }

    }

    /**
     * Each call replaces snapshotAdapter with a new adapter. The callback marks the data as
     * changed and enables confirm only while something is checked; it uses dialog, which exists by
     * the time a user can change a checkbox.
     */
    private SensorSortAdapter createSnapshotAdapter() {
        snapshotAdapter = new SensorSortAdapter(context, new SensorSortAdapter.AdapterCallback() {

            @Override
            public void onSelectionChanged(boolean selected) {
                dataChanged = true;
                dialog.setConfirmEnabled(selected);
            }
        });

        return snapshotAdapter;
    }

    /*
     * get current sensor selection info into selectedSensors
     */
    private boolean initSnapshotList() {

        // First open: one item per sensor in device order, plus a backup copy. The select-all box
        // is checked, and true is returned so that the caller hands the list to the sort adapter.
        // The result is false when the sensor array is null.
        if (selectedSensors.size() == 0) {

            SensorReading[] map = (SensorReading[]) device.getSensorMap();
            if (map != null) {
                for (SensorReading sensor : map) {
                    String name = sensor.getSensorTypeName();

                    SnapshotItem item = new SnapshotItem(name);
                    selectedSensors.add(item);
                }

                copySnapshots(selectedSensors, backupSensors);

                if (this.checkBox != null) {

                    this.checkBox.setChecked(true);
                }

                return true;
            }

            return false;
        }

        // Reached with a non-empty list. From showSettingsDialog moveState has just been reset to
        // -1, so the confirmed backup is restored there and edits that were never confirmed are
        // dropped.
        if (moveState != 2) {
            // recover snapshotlist to original setting
            copySnapshots(backupSensors, selectedSensors);
            return true;
        }

        return false;
    }

    // O2 sensors alarm outside the range [low, high)
    private int getAlarmLevel(SensorReading sensor) {
        // Limits come from the stored values for the sensor type name. Non-O2 example with low 10
        // and high 20: 5 gives 0, 15 gives 1, 25 gives 2. O2 example with low 19 and high 23: 18
        // gives 2, 20 gives 0, 24 gives 2.
        BwUltraDataManager manager = BwUltraDataManager.getInstance();

        GasSensorType type = sensor.getSensorType();
        String typeName = type.getName();

        float lowLimit = manager.getFirstStoredValue(typeName);
        float highLimit = manager.getSecondStoredValue(typeName);

        if (!GasSensorType.isO2Sensor(type)) {
            if (sensor.getRoundedValue() >= highLimit) {
                return 2;
            } else if (sensor.getRoundedValue() >= lowLimit) {
                return 1;
            } else {
                return 0;
            }
        } else {
            if (sensor.getRoundedValue() >= highLimit) {
                return 2;
            } else if (sensor.getRoundedValue() >= lowLimit) {
                return 0;
            } else {
                return 2;
            }
        }
    }

    /**
     * create dialog panel
     */
    private View createPanelView() {
        // The whole panel, including its list view and sort adapter, is built only on the first
        // call.
        if (panelView == null) {
            panelView = new LinearLayout(this.context);
            panelView.setBackgroundColor(context.getResources().getColor(R.color.White));
            panelView.setOrientation(LinearLayout.VERTICAL);
            // Inflates the dialog layout and attaches it to panelView; the list view is added
            // below it afterwards.
            View.inflate(this.context, R.layout.dialog_continuous_sampling_snapshot, panelView);

            TextView textTitle = panelView.findViewById(R.id.text_title);
            textTitle.setText(context.getString(R.string.app_Snapshot_GetReadings));

            TextView buttonOK = panelView.findViewById(R.id.button_ok);
            checkBox = panelView.findViewById(R.id.checkbox_select);
            buttonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the dialog without running the confirm handler, so selectedSensors,
                    // the backup and moveState are not updated.
                    dialog.dismiss();

                }
            });

            if (recyclerView == null) {
                setupItemTouch();

                recyclerView = new LongClickMoveRecyclerView(this.context, itemTouchHelper);
                recyclerView.setEnabled(true);
                recyclerView.addItemDecoration(
                        new DividerItemDecoration(context, LinearLayoutManager.VERTICAL,
                                context.getResources().getDimension(R.dimen.snapshot_margin),
                                context.getResources().getColor(R.color.DarkGray)));
                LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);

            }

            // A view can have only one parent and addView throws if it already has one, so the
            // list view is detached first.
            if (recyclerView.getParent() != null) {
                ((ViewGroup) recyclerView.getParent()).removeView(recyclerView);
            }
            SensorSortAdapter adapter = createSnapshotAdapter();

            recyclerView.setAdapter(adapter);

            adapter.setCheckBox(this.checkBox);

            panelView.addView(recyclerView);
        }
        return panelView;
    }

    /**
     * Sets the row filter on the table. A null or empty row is accepted so that the table can be
     * cleared; otherwise a row is accepted only if at least one entry has a non-zero alarm result.
     */
    private void applyReadingFilter() {
        readingTable.setReadingFilter(new SnapshotFilter() {
            @Override
            public boolean accepts(SampleRow item) {
                if (item == null || item.getValues().size() == 0) {
                    // accept blank record for clearing table
                    return true;
                }

                // accept record only when there is an alarm
                int alarmValue = 0;
                // Stops at the first alarm. For example, results [0, 2, 1] are accepted at the
                // second entry, while [0, 0] is rejected.
                for (ReportEntry entry : item.getValues()) {
                    alarmValue = entry.getResult();
                    if (alarmValue != 0) {
                        return true;
                    }
                }

                return false;
            }
        });
    }

    /*
     * in order of selectedSensors and is visible
     */
    private boolean isSensorSelected(String key) {
        // Returns the checked state of the first item whose name matches. Names not in a non-empty
        // list, such as a sensor added later, also count as selected.
        if (selectedSensors.size() == 0) {  // show all if nothing has been selected
            return true;
        }

        for (SnapshotItem item : selectedSensors) {
            if (!item.getName().equals(key)) {
                continue;
            }

            return item.isChecked();
        }

        return true;
    }

    /**
     * Detaches each chart whose line type matches a selected sensor, collecting them in selection
     * order, then appends them in that order. Charts matching no selected name are never removed,
     * so they end up ahead of the reordered ones.
     */
    private void reorderChartViews() {
        List<LineChartView> viewOrder = new ArrayList<>();
        LineChartView view;

        for (SnapshotItem item : selectedSensors) {
            String key = item.getName();
            for (int i = 0; i < chartContainer.getChildCount(); i++) {
                view = (LineChartView) chartContainer.getChildAt(i);
                String type = view.getLineType();
                if (type.equals(key)) {
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }

                    viewOrder.add(view);
                }
            }
        }

        // add view to group in order
        for (LineChartView chart : viewOrder) {
            chartContainer.addView(chart);
        }
    }

    /**
     * Installs both table filters, then shows sensorItems, so sensorItems must be rebuilt before
     * this is called.
     */
    private void refreshReadingTable() {
        if (readingTable == null) {
            return;
        }

        // check if accept this item
        applyReadingFilter();

        // The filter calls isSensorSelected each time it is used, so later changes to
        // selectedSensors take effect without installing it again.
        readingTable.setISensorFilter(new NameFilter() {
            @Override
            public boolean accepts(String key) {
                return isSensorSelected(key);
            }
        });

        readingTable.showSensorList(sensorItems);
    }

    /**
     * Shows charts of checked sensors and hides those of unchecked ones by matching line type to
     * item name; charts whose type is not in the list keep their visibility.
     */
    private void applyChartVisibility() {
        String key;
        for (SnapshotItem item : selectedSensors) {
            key = item.getName();

            // reset visibility
            for (int i = 0; i < chartContainer.getChildCount(); i++) {
                LineChartView view = (LineChartView) chartContainer.getChildAt(i);
                String type = view.getLineType();
                if (type.equals(key)) {
                    view.setLineChartVisible(item.isChecked() ? View.VISIBLE : View.GONE);
                }
            }
        }

    }

    /**
     * Flags are reset before the panel is built so that only edits made in this session count at
     * confirm.
     */
    private void showSettingsDialog() {
        dataChanged = false;
        moveState = -1;

        View view = createPanelView();

        if (initSnapshotList()) {
            // show snapshot list when first open view

            snapshotAdapter.setItems(selectedSensors);
        }

        // Confirm starts enabled only if at least one sensor is checked in the adapter.
        CustomDialog.setConfirmEnabled(snapshotAdapter.hasChecked());

        if (dialog == null) {
            dialog = CustomDialog.showTitledDialog(this.context, view,
                    this.context.getResources().getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // update chart visibility
                            needsRefresh = dataChanged;

                            selectedSensors.clear();
                            selectedSensors.addAll(snapshotAdapter.getItems());  // copy from source

                            copySnapshots(selectedSensors, backupSensors);

                            // refresh display
                            if (needsRefresh) {  // visibility changed

                                applyChartVisibility();
                            }

                            // A drag in this session: the state moves from 1 to 2 and the charts
                            // are reordered to match.
                            if (moveState == 1) {  // moved

                                moveState = 2;  // moved but not settled

                                reorderChartViews();
                            }

                            // update table view items
                            if (moveState == 2 || needsRefresh) {
                                // Cleared first because loadSensorItems only appends; the rebuilt
                                // list then feeds refreshReadingTable.
                                sensorItems.clear();
                                loadSensorItems();
                                if (readingTable != null) {
                                    refreshReadingTable();
                                }
                            }

                            dialog.dismiss();

                        }

                    });
        } else {
            // Later opens reuse the existing dialog and show it only if it is hidden.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * Charts that ChartManager no longer has registered, for example after stopCharts, are marked
     * as laid out again and added back.
     */
    public void resumeCharts() {
        for (Entry<String, LineChartView> entry : chartViews.entrySet()) {
            if (!ChartManager.getInstance().isRegistered(entry.getValue())) {
                ChartManager.getInstance().markLayoutChanged(entry.getValue());
                ChartManager.getInstance().addView(entry.getValue());
            }
        }
    }

    /**
     * get sensor reading and update table view and combined chart area
     */
    public void refreshReadings() {
        // Public entry point for a refresh cycle; each call reads the device once and adds one row
        // to the table.
        updateReadings();
    }

    /**
     * clear reading table and chart
     */
    public void clearCharts() {
        // Resets every chart view, drops all cached chart data and clears the table, so the next
        // refresh starts from empty values.
        for (Entry<String, LineChartView> entry : chartViews.entrySet()) {
            ChartManager.getInstance().resetView(entry.getValue());
        }

        chartDataMap.clear();

        if (readingTable != null) {
            readingTable.resetAndRefresh();
        }
    }

    /**
     * reset all chart views
     */
    public void detachCharts() {
        // Unlike clearCharts, this resets only the chart views and leaves chartDataMap and the
        // table as they are.
        for (Entry<String, LineChartView> entry : chartViews.entrySet()) {
            ChartManager.getInstance().resetView(entry.getValue());
        }
    }

    /**
     * Needs the device, its sensor array and chartContainer. Charts are rebuilt only when the
     * child count differs from the sensor count: 4 sensors with 4 charts are kept, while 5 sensors
     * with 4 charts removes all and creates 5. chartViews is not cleared; same-named entries are
     * replaced.
     */
    public void createChartViews() {
        if (device == null || device.getSensorMap() == null) {
            return;
        }

        if (chartContainer == null) {
            return;
        }

        /*
         *  create chart views when the sensor count changed
         */
        if (chartContainer.getChildCount() == 0 ||
                chartContainer.getChildCount() != device.getSensorMap().length) {
            // populate chart data
            chartContainer.removeAllViews();
            for (SensorReading sensor : (SensorReading[]) device.getSensorMap()) {
                String name = sensor.getSensorTypeName();

                // create LineChart
                LineChartView view = new LineChartView(context);

                // The line type is the sensor type name, which reorderChartViews and
                // applyChartVisibility later match through getLineType.
                view.setLineType(name, 3);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        context.getResources().getDimensionPixelSize(R.dimen.chart_height));
                // The right margin copies the left one so that each chart is inset evenly.
                layoutParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.chart_horizon_margin);
                layoutParams.rightMargin = layoutParams.leftMargin;

                view.setLayoutParams(layoutParams);
                view.setLabels(sensor.getSensorUnit().getName(), "");
                BwUltraDataManager manager = BwUltraDataManager.getInstance();
                // Oxygen charts draw their low alarm line in orange.
                if (manager.isOxygenSensor(name)) {
                    view.setLowAlarmLineChartColor(context.getResources().getColor(R.color.Orange));
                }

                ChartManager.getInstance().setTouchEnabled(view, false);

                // Touch is turned off and the view reset before it is added to the container and
                // recorded in chartViews.
                ChartManager.getInstance().resetView(view);
                chartContainer.addView(view);
                chartViews.put(name, view);
            }
        }
    }

    /**
     * Clears everything, then re-registers each unregistered chart with continuous drawing enabled
     * and its data. clearHistory gets the index of that chart's last sample: 60 samples give 59,
     * and an empty list gives -1.
     */
    public void resetCharts() {
        clearCharts();
        for (Entry<String, LineChartView> entry : chartViews.entrySet()) {
            if (!ChartManager.getInstance().isRegistered(entry.getValue())) {
                ChartManager.getInstance().setContinueDraw(entry.getValue(), true);
                ChartManager.getInstance().addViewWithData(entry.getValue());
                BwUltraDataManager manager = BwUltraDataManager.getInstance();
                manager.clearHistory(ChartManager.getInstance().getData(entry.getKey()).size() - 1);  // index to last sample
            }
        }
    }

    /**
     * Returns the live map rather than a copy, so callers see charts that createChartViews adds
     * later.
     */
    public LinkedHashMap<String, LineChartView> getChartViews() {
        return chartViews;
    }

    /**
     * Returns the live map whose ChartData objects putChartData updates in place on each refresh.
     */
    public LinkedHashMap<String, ChartData> getChartDataMap() {
        return chartDataMap;
    }

    /**
     * The flag persists, so a later bind keeps the button hidden until showSettingsButton or
     * clearReadings resets it.
     */
    public void hideSettingsButton() {
        if (settingsButton != null) {
            settingsButton.setVisibility(View.GONE);
        }

        settingsHidden = true;
    }

    // reload sensor items into the reading table
    public void reloadSensors() {
        // Only an empty table is reloaded; otherwise sensorItems and the filters are left as they
        // are.
        if (!readingTable.hasNoItems()) {
            return;
        }

        refreshSensorItems();

        refreshReadingTable();
    }

    /**
     * Asks ChartManager to redraw each chart view once.
     */
    public void pauseCharts() {

        for (Entry<String, LineChartView> entry : chartViews.entrySet()) {
            ChartManager.getInstance().redraw(entry.getValue());
        }
    }

    /**
     * Empties the device's parameter maps in place, clears the table and its groups, and removes
     * every chart view from the container. chartViews still holds the removed views.
     */
    public void clearReadings() {
        device.getSensorParaInfoMap().clear();
        device.getParaValueMap().clear();

        readingTable.resetAndRefresh();  // clear items
        readingTable.clearItems();

        sensorItems.clear();
        refreshReadingTable();
        settingsHidden = false;

        chartContainer.removeAllViews();

    }

    /**
     * Unregisters every chart view from ChartManager; resumeCharts or resetCharts can register
     * them again.
     */
    public void stopCharts() {
        for (Entry<String, LineChartView> entry : chartViews.entrySet()) {
            ChartManager.getInstance().removeView(entry.getValue());
        }
    }

    /*
     * set sensor reading value to -1 to clear
     */
    public void resetTableValues() {
        // Writes -1 as both value and reading for each sensor index up to the parameter map size,
        // taking names from getSensorInfoAt.
        if (device == null) {
            return;
        }

        int index = 0;
        int size = device.getSensorParaInfoMap().size();
        String name;

        while (index < size) {
            name = BwUltraDataManager.getInstance().getSensorInfoAt(index, device).getName();
            if (readingTable != null) {
                readingTable.updateReadingValue(name, -1, -1);
            }

            index++;
        }
    }

    /**
     * The button is shown only when the device has parameter values, but the hidden flag is
     * cleared in every case.
     */
    public void showSettingsButton() {
        if (settingsButton != null && device != null && device.getParaValueMap() != null
                && device.getParaValueMap().size() > 0) {
            // do not show when there is no config
            settingsButton.setVisibility(View.VISIBLE);
        }

        settingsHidden = false;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the device card is bound here; the other cards are set up once in their holder
        // constructors.
        int viewType = getItemViewType(position);

        switch (viewType) {

            case 0:
                DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;

                if (device != null) {

                    // bind data
                    String deviceName = DeviceType.getShowInfoDeviceName(device.getShowModelName());
                    deviceHolder.nameText.setText(deviceName);

                    deviceHolder.serialText.setText(device.getSerialNumber());

                    // The alarm and settings buttons appear only when the device has parameter
                    // values; settingsButton comes from this holder's constructor.
                    if (device.getParaValueMap().size() > 0) {
                        deviceHolder.alarmButton.setVisibility(View.VISIBLE);
                        settingsButton.setVisibility(View.VISIBLE);
                    } else {

                        deviceHolder.alarmButton.setVisibility(View.GONE);
                        settingsButton.setVisibility(View.GONE);
                    }

                    // Applied last so that an explicit hide overrides the visibility chosen above.
                    if (settingsHidden) {
                        settingsButton.setVisibility(View.GONE);
                    }

                    // The icon is resolved from the model name, while the title uses the show
                    // model name.
                    int id = DeviceType.fromValue(device.getModelName()).getIconID();
                    deviceHolder.iconView.setImageResource(id);
                }

                break;

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 2 map to their own type and anything higher maps to 3; with four items
        // only position 3 reaches that case.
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

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        switch (viewType) {
            case 0:  // device view
                view = LayoutInflater.from(context).inflate(R.layout.card_device, parent, false);
                return new DeviceViewHolder(view);

            case 1:  // combined chart view
                view = LayoutInflater.from(context).inflate(R.layout.card_sensor_chart, parent, false);
                return new ChartToggleViewHolder(view);

            case 2:  // reading view toggle button
                view = LayoutInflater.from(context).inflate(R.layout.card_sensor_toggle, parent, false);
                return new ToggleViewHolder(view);

            default:  // reading table
                view = LayoutInflater.from(context).inflate(R.layout.card_sensor_table, parent, false);
                ViewGroup tableLayout = view.findViewById(R.id.layout_readings);
                tableLayout.removeAllViews();  // clear previous view

                // The single table view is moved out of any earlier card, since it can have only
                // one parent.
                if (readingTable.getParent() != null) {
                    ((ViewGroup) readingTable.getParent()).removeView(readingTable);
                }
                tableLayout.addView(readingTable);  // add to table view content

                // Called after the table is attached, so an empty table receives its groups and
                // filters right away.
                reloadSensors();
                return new TableViewHolder(view);


        }

    }

    @Override
    public int getItemCount() {
        // The adapter always has exactly four rows: device, charts, toggle and table.
        return 4;
    }

    /**
     * Its constructor also sets the adapter's settingsButton and hides the unit and divider texts.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameText;
        private TextView serialText;
        private TextView unitText;
        private TextView divideColorText;
        private ImageView alarmButton;

        public DeviceViewHolder(View view) {
            super(view);

            nameText = view.findViewById(R.id.text_device_name);
            serialText = view.findViewById(R.id.text_serial_no);
            unitText = view.findViewById(R.id.text_unit);
            unitText.setVisibility(View.GONE);
            divideColorText = view.findViewById(R.id.text_divide_color);
            divideColorText.setVisibility(View.GONE);
            alarmButton = view.findViewById(R.id.button_alarm);
            iconView = view.findViewById(R.id.device_icon);

            alarmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast requires the adapter's context to be an Activity; any other Context
                    // throws ClassCastException here.
                    showAlarmInfo((Activity) context);
                }
            });

            settingsButton = view.findViewById(R.id.button_settings);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSettingsDialog();

                }
            });
        }

        // show alarm info dialog
        private void showAlarmInfo(Activity sourcePage) {
            if (device == null) {
                return;
            }

            AlarmInfoDialog.getInstance().showAlarmDialog(sourcePage, device, BwUltraDataManager.getInstance());
        }

    }

    /**
     * Constructing this holder sets the adapter's chartContainer and builds the charts, so charts
     * exist only once this card has been created.
     */
    class ChartToggleViewHolder extends RecyclerView.ViewHolder {
        private ImageView expandIcon;

        public ChartToggleViewHolder(View view) {
            super(view);

            chartContainer = (LinearLayout) view.findViewById(R.id.layout_sensor_chart);
            expandIcon = view.findViewById(R.id.button_expand);

            createChartViews();

            expandIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flips the container's visibility and swaps the icon to match the new state.
                    boolean visible = chartContainer.getVisibility() == View.VISIBLE;
                    expandIcon.setImageResource(visible ? R.drawable.up_icon : R.drawable.move_down_icon);
                    chartContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
                }
            });

        }

    }

    /**
     * Each tap flips lineVisible, swaps the icon and asks the table to refresh its items.
     */
    class ToggleViewHolder extends RecyclerView.ViewHolder {
        private ImageView toggleIcon;

        public ToggleViewHolder(View view) {
            super(view);

            toggleIcon = (ImageView) view.findViewById(R.id.toggle_icon);

            toggleIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    lineVisible = !lineVisible;
                    toggleIcon.setImageResource(lineVisible ? R.drawable.show_icon : R.drawable.hide_icon);

                    readingTable.refreshItems();
                }
            });

        }

    }

    /**
     * Holds no fields; the table view is attached to its layout in onCreateViewHolder.
     */
    class TableViewHolder extends RecyclerView.ViewHolder {
        public TableViewHolder(View view) {
            super(view);
        }

    }

}
