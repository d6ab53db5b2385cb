/*
 * Keeps two lists of result rows, one for tube gas 0 and one for every other value, and shows the
 * current list in a RecyclerView through SpecificModeAdapter. The list shown switches when the
 * adapter reports a mode or when the device's tube mode data changes. addMeasureItem adds a
 * pending row (sequence 1). startCapture turns that row into a captured row (sequence 2), or adds
 * a new one, labelled from a device sensor. stopMeasure marks the last row dirty and drops the
 * pending rows. The state field links these calls and decides which dialog showPendingDialog
 * raises. The action button builds a MeasureTable from the selected row for the ResultCallback,
 * and a bottom dialog deletes rows that are not pending.
 */
package com.honeywell.his.ha.dc.app.measurement.view.three_model_view.specific_mode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.maps.R;
import com.honeywell.his.ha.dc.app.measurement.view.chart.ChartManager;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.multirae.sensor.DeviceInfo;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;
import com.honeywell.his.ha.dc.c.d.n.model.SensorData;
import com.honeywell.his.ha.dc.c.l.adapter.MeasureSelectAdapter;
import com.honeywell.his.ha.dc.c.l.adapter.SpecificModeAdapter;
import com.honeywell.his.model.ResultItem;
import com.honeywell.his.ha.dc.gasdisplay.GasDisplayManager;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;
import com.honeywell.his.ha.dc.framework.view.MyCheckBox;
import com.honeywell.his.ha.dc.framework.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultiRAESpecificModView extends BaseSpecificModeView {
    /**
     * Holds the rows for tube gas 0; secondaryRecords holds the rows for any other value.
     */
    private List<ResultItem> primaryRecords = new ArrayList<>();
    private List<ResultItem> secondaryRecords = new ArrayList<>();
    private ResultCallback callback;
    private View.OnClickListener confirmListener;
    /**
     * Set to 1 by addMeasureItem and to 2 by a capture, and reset to -1 by stopMeasure and by
     * showPendingDialog.
     */
    private int state = -1;
    /**
     * The row being built by addMeasureItem and startCapture. stopMeasure clears it, and so does
     * addMeasureItem after a capture.
     */
    private ResultItem currentRecord;
    private RecyclerView recyclerView;
    private SpecificModeAdapter.ModeChangeListener selectionListener;
    private List<MeasureSelectAdapter.SelectableItem> selectionItems = new ArrayList<>();
    private SpecificModeAdapter adapter;
    private CustomDialog bottomDialog;
    private MeasureSelectAdapter selectionAdapter;
    private LinearLayout bottomContent;
    private MyCheckBox selectAllBox;
    private RecyclerView selectionRecycler;
    /**
     * tubeGas is the mode currently shown. lastTubeGas is the mode the adapter was last switched
     * to by onModeSelected. savedTubeGas is the mode of the last non-user selection, and
     * removeTransientItems and onRetry act on its list.
     */
    private int tubeGas = 0;
    private int lastTubeGas = 0;
    private int savedTubeGas = 0;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private AlertDialog timeoutDialog;
    /**
     * A one-shot flag: showTimeoutDialog consumes it and clears it.
     */
    private boolean needShowDialog = false;

    public MultiRAESpecificModView(Context context, ResultCallback callback, DeviceInfo deviceInfo) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.deviceInfo = deviceInfo;
        // The tube gas is read first so that the adapter starts with the device's list.
        // initListeners must run before initRecyclerView, which installs the listeners it creates;
        // otherwise they would be null.
        readCurrentTubeGas();
        initListeners();
        initRecyclerView();
    }

    /**
     * Drops pending rows from the list of savedTubeGas, which may differ from the list on screen.
     */
    private void removeTransientItems() {
        List<ResultItem> currentList = getListFor(savedTubeGas);
        if (currentList.size() > 0) {
            Iterator<ResultItem> iterator = currentList.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getSequence() == 1) {
                    iterator.remove();
                }
            }
        }
        adapter.refresh(0);
    }

    private SensorData buildMeasureData(ResultItem item) {
        SensorData sensorData = new SensorData();
        // Only a captured row carries a reading; any other row gives an empty SensorData. A title
        // of "---" gives -1. Any other title is parsed as a float, so "12.5" gives 12.5f, and a
        // title that is not numeric throws NumberFormatException.
        if (item.getSequence() == 2) {
            float value = -1;
            if (!"---".equals(item.getTitle())) {
                value = Float.valueOf(item.getTitle()).floatValue();
            }
            // Zeroes the three values and blanks the string set by setTwaStelPeakVlue, then stores
            // the unit and value in the first reading entry.
            sensorData.getMeasureDataInfo().setTwaStelPeakVlue(0, 0, 0, "");
            sensorData.getMeasureDataInfo().getSensorReadingItemDbModels().get(0).setReadingUnit(item.getDescription());
            sensorData.getMeasureDataInfo().getSensorReadingItemDbModels().get(0).setReadingValue(value);
        }
        return sensorData;
    }

    /**
     * Mode 0 maps to primaryRecords; any other value, for example 1 or 3, maps to
     * secondaryRecords.
     */
    private List<ResultItem> getListFor(int mode) {
        if (mode == 0) {
            return primaryRecords;
        }
        return secondaryRecords;
    }

    /**
     * Rereads the tube gas from the device and hands the list to the adapter when it differs from
     * lastTubeGas. lastTubeGas is not updated here, only in onModeSelected.
     */
    private List<ResultItem> getCurrentList() {
        readCurrentTubeGas();
        List<ResultItem> list = getListFor(tubeGas);
        if (lastTubeGas != tubeGas) {
            adapter.setMeasurements(list);
        }
        return list;
    }

    private void initRecyclerView() {
        inflate(context, R.layout.measurement2_layout, this);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Lets the adapter learn the list height after the first layout.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        adapter = new SpecificModeAdapter(context, deviceInfo, getListFor(tubeGas), this, selectionListener);
        recyclerView.setAdapter(adapter);
        adapter.refresh(0);
        actionView = findViewById(R.id.button_clear_selection);
        actionView.setOnClickListener(confirmListener);
        // The button starts disabled until setActionEnabled(true) is called.
        setActionEnabled(false);
    }

    private void initListeners() {
        confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type is derived from the selected row's level and sequence. It defaults to
                // 2, which level 0 with a captured row keeps. Level 0 with any other sequence
                // gives 4. Level 1 gives 3 when captured and 5 otherwise, so a level 1 row with
                // sequence 2 gives 3. Any other level stays 2.
                ResultItem selectedItem = adapter.findSelectableItem();
                if (selectedItem == null) {
                    return;
                }
                int type = 2;
                if (selectedItem.getLevel() == 0) {
                    if (adapter.findSelectableItem().getSequence() != 2) {
                        type = 4;
                    }
                } else if (selectedItem.getLevel() == 1) {
                    if (adapter.findSelectableItem().getSequence() == 2) {
                        type = 3;
                    } else {
                        type = 5;
                    }
                }
                MeasureTable measureTable = new MeasureTable();
                measureTable.setType(type);
                measureTable.setData(buildMeasureData(adapter.findSelectableItem()));
                callback.onResult(measureTable);
            }
        };
        selectionListener = new SpecificModeAdapter.ModeChangeListener() {
            @Override
            public void onModeSelected(int tubeGas, boolean isUser) {
                // Only programmatic selections record savedTubeGas, so retries and cleanup keep
                // using that list even after the user switches views.
                if (!isUser) {
                    savedTubeGas = tubeGas;
                }
                MultiRAESpecificModView.this.tubeGas = tubeGas;
                if (lastTubeGas != MultiRAESpecificModView.this.tubeGas) {
                    // The swap is posted, so the adapter's data changes after this callback has
                    // returned.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            List<ResultItem> currentList = getListFor(MultiRAESpecificModView.this.tubeGas);
                            adapter.setMeasurements(currentList);
                        }
                    });
                }
                lastTubeGas = MultiRAESpecificModView.this.tubeGas;
            }

            @Override
            public void onListChanged(List<ResultItem> currentList) {
                // Any list change opens the delete dialog; the list argument is not used.
                showBottomDialog();
            }
        };

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int h = recyclerView.getHeight();
                adapter.setListHeight(h);
                // The listener removes itself, so the height is passed to the adapter only once.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
    }

    private void showTimeoutDialog() {
        // The flag is cleared even when a dialog is already showing, so each true value gives at
        // most one attempt.
        if (needShowDialog) {
            if (timeoutDialog == null || !timeoutDialog.isShowing()) {
                String message = context.getString(R.string.no_measurement_data_timeout_message, deviceInfo.getShowModelName());
                timeoutDialog = DialogUtils.showSimpleMessage((Activity) context, message);
                // The dialog dismisses itself after 8000 ms unless the activity is finishing. The
                // field is then nulled so that the next call creates a new dialog.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!((Activity) context).isFinishing()) {
                            if (timeoutDialog != null && timeoutDialog.isShowing()) {
                                timeoutDialog.dismiss();
                                timeoutDialog = null;
                            }
                        }
                    }
                }, 8 * 1000);
            }
            needShowDialog = false;
        }
    }

    private void refreshSelectionList() {
        List<ResultItem> currentList = getCurrentList();
        // Rebuilds the choices from the current list, skipping pending rows, with every choice
        // unchecked.
        selectionItems.clear();
        for (ResultItem result : currentList) {
            if (result.getSequence() != 1) {
                selectionItems.add(new MeasureSelectAdapter.SelectableItem(result, false));
            }
        }
        selectionAdapter.setItems(selectionItems);
    }

    private View getAndInitBottomDialogContentView() {
        // The content is built once and reused; later calls only reset the select-all box and
        // refresh the rows.
        if (bottomContent == null) {
            bottomContent = new LinearLayout(context);
            bottomContent.setBackgroundColor(context.getResources().getColor(R.color.white));
            bottomContent.setOrientation(LinearLayout.VERTICAL);
            inflate(context, R.layout.bottom_select_title_layout, bottomContent);
            TextView deleteView = bottomContent.findViewById(R.id.text_delete);
            selectAllBox = bottomContent.findViewById(R.id.select_all);
            // text_delete only closes the dialog; the deletion itself happens in the confirm
            // listener of showBottomDialog.
            deleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomDialog.dismiss();
                }
            });
            if (selectionRecycler == null) {
                selectionRecycler = new RecyclerView((Activity) context);
                selectionRecycler.setLayoutManager(new LinearLayoutManager(context));
            }
            // The recycler is detached from any earlier parent, because a view can have only one
            // parent.
            if (selectionRecycler.getParent() != null) {
                ((ViewGroup) selectionRecycler.getParent()).removeView(selectionRecycler);
            }

            selectionAdapter = new MeasureSelectAdapter(context, selectAllBox,
                    new MeasureSelectAdapter.SelectionListener() {
                        @Override
                        public void onSelectionChanged(boolean hasSelection) {
                            if (bottomDialog != null) {
                                // Confirm is enabled only while at least one row is checked.
                                CustomDialog.setConfirmEnabled(hasSelection);
                            }
                        }
                    });
            selectionRecycler.setAdapter(selectionAdapter);
            bottomContent.addView(selectionRecycler);
        }
        selectAllBox.setChecked(false);
        refreshSelectionList();
        return bottomContent;
    }

    private void readCurrentTubeGas() {
        // tubeGas keeps its old value when any link in this chain is null.
        if (deviceInfo != null && deviceInfo.getDeviceRuntimeData() != null && deviceInfo.getDeviceRuntimeData().getTubeModeData() != null) {
            tubeGas = deviceInfo.getDeviceRuntimeData().getTubeModeData().getTubeGas();
        }
    }

    public void showBottomDialog() {
        View view = getAndInitBottomDialogContentView();
        // The dialog is created once; later calls show it again if it is hidden.
        if (bottomDialog == null) {
            bottomDialog = CustomDialog.showTitledDialog(context, view, context.getResources().getString(R.string.action_delete), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm removes the checked rows from the current list by equality and
                    // refreshes both the list and the choices. The dialog stays open, and confirm
                    // is re-enabled only if some rows remain checked.
                    List<ResultItem> currentList = getCurrentList();
                    List<ResultItem> selectedItems = selectionAdapter.getCheckedItems();
                    int selectedCount = selectedItems.size();
                    if (selectedCount > 0) {
                        currentList.removeAll(selectedItems);
                        adapter.refresh(0);
                        refreshSelectionList();
                    }
                    CustomDialog.setConfirmEnabled(selectionAdapter.getCheckedCount() != 0);
                }
            });
            CustomDialog.setConfirmEnabled(selectionAdapter.getCheckedCount() != 0);
        } else if (!bottomDialog.isShowing()) {
            bottomDialog.show();
        }
    }

    @Override
    public void addMeasureItem() {
        // After a capture the finished row is let go so that a fresh pending row starts. Otherwise
        // an existing currentRecord is kept, so repeated calls add only one pending row.
        if (state == 2) {
            currentRecord = null;
            state = -1;
        }
        state = 1;
        List<ResultItem> currentList = getCurrentList();
        if (currentRecord == null) {
            currentRecord = new ResultItem();
            currentRecord.setSequence(1);
            currentRecord.setTimestamp(System.currentTimeMillis());
            currentList.add(currentRecord);
        }
        adapter.refresh(0);
    }

    @Override
    public void startCapture(boolean isPost) {
        // getCurrentList runs before the guard, so the displayed list may switch even when the
        // method returns early.
        List<ResultItem> currentList = getCurrentList();
        if (deviceInfo == null || deviceInfo.getDeviceRuntimeData() == null || deviceInfo.getSensorMap()[0] == null) {
            return;
        }
        // A row is captured only when there is none or its title is empty, so a second call after
        // a capture does nothing.
        if (currentRecord == null || StringUtil.isEmpty(currentRecord.getTitle())) {
            state = 2;
            if (currentRecord == null) {
                currentRecord = new ResultItem();
                currentRecord.setSequence(2);
                currentRecord.setTimestamp(System.currentTimeMillis());
                currentList.add(currentRecord);
            } else {
                // Turns the pending row into a captured one tagged with the current tube gas.
                currentRecord.setLevel(tubeGas);
                currentRecord.setSequence(2);
            }
            // The wanted sensor ID is 2 raised to the display count, so a count of 3 gives 8. If
            // no sensor matches, the title stays empty.
            int sensorId = (int) Math.pow(2, GasDisplayManager.getInstance().getCount(deviceInfo));
            for (int i = 0; i < deviceInfo.getSensorMap().length; i++) {
                if (deviceInfo.getSensorMap()[i].getSensorID() == sensorId) {
                    com.honeywell.his.ha.dc.multirae.sensor.SensorReading sensor = (com.honeywell.his.ha.dc.multirae.sensor.SensorReading) deviceInfo.getSensorMap()[i];
                    currentRecord.setTitle(sensor.getLabel());
                    currentRecord.setDescription(sensor.getSensorUnit().getName());
                }
            }
            adapter.refresh(0);
        }
    }

    @Override
    public void stopMeasure() {
        state = -1;
        List<ResultItem> list = getCurrentList();
        adapter.refreshCharts();
        if (list.size() > 0) {
            // The last row is marked dirty before the pending rows are removed, so a pending last
            // row is flagged and then dropped.
            ResultItem item = list.get(list.size() - 1);
            item.setDirty(true);
        }
        currentRecord = null;
        if (list.size() > 0) {
            Iterator<ResultItem> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getSequence() == 1) {
                    iterator.remove();
                }
            }
        }
        adapter.refresh(0);
        ChartManager.getInstance().setPaused(false);
    }

    @Override
    public void showPendingDialog() {
        // State 1 shows the pending dialog, whose button removes the pending rows. Any state other
        // than 1 and -1 shows the retry dialog, and -1 shows nothing. The state is reset to -1 in
        // every case.
        if (state == 1) {
            if (dialog == null || !dialog.isShowing()) {
                dialog = DialogUtils.showSingleButtonDialog((Activity) context, null,
                        context.getString(R.string.user_do_not_click_keypad_result_pending),
                        null,
                        new DialogUtils.DialogClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeTransientItems();
                            }
                        });
            }
        } else if (state != -1) {
            showRetryDialog();
        }
        state = -1;
    }

    @Override
    public void onRetry() {
        List<ResultItem> currentList = getListFor(savedTubeGas);
        // Removes the last row of the savedTubeGas list; an empty list throws
        // IndexOutOfBoundsException.
        currentList.remove(currentList.size() - 1);
        adapter.refresh(0);
    }

    @Override
    public void clearSelection() {
        // Clears the ready flag on every row of the device's current mode, then tries the timeout
        // dialog.
        readCurrentTubeGas();
        List<ResultItem> currentList = getListFor(tubeGas);
        if (currentList.size() > 0) {
            for (ResultItem result : currentList) {
                result.setReady(false);
            }
            if (adapter != null) {
                adapter.refresh(0);
            }
        }
        showTimeoutDialog();
    }

    @Override
    public void setNeedShowDialog(boolean b) {
        // Setting true shows the timeout dialog at once; setting false only suppresses it.
        needShowDialog = b;
        showTimeoutDialog();
    }

    @Override
    public void release() {
    }

}
