/*
 * Shows 3GPID measurement results in one of two result lists, chosen by the tube gas that is read
 * from the device's runtime data. It also drives a measurement cycle. addMeasureItem adds a
 * placeholder row (sequence 1), startCapture turns it into a sensor reading (sequence 2), release
 * adds or updates a tube row (sequence 3) from TubeModeData, and stopMeasure clears the cycle.
 * sensorItem, tubeItem, measureState and the tubeGas/lastTubeGas pair are shared across these
 * calls and the adapter callbacks. The send button wraps the selected row in a MeasureTable for
 * the result callback, and a bottom dialog deletes checked rows.
 */
package com.honeywell.his.ha.dc.app.measurement.view.three_model_view.specific_mode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.maps.R;
import com.honeywell.his.ha.dc.app.measurement.view.MyRecyclerView;
import com.honeywell.his.ha.dc.app.measurement.view.chart.ChartManager;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.c.d.device.SensorReading;
import com.honeywell.his.ha.dc.c.d.device.SensorDevice;
import com.honeywell.his.ha.dc.calibration.runtime.ThreeGpidRuntimeData;
import com.honeywell.his.ha.dc.calibration.runtime.TubeModeData;
import com.honeywell.his.ha.dc.c.d.n.model.LineChartData;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;
import com.honeywell.his.ha.dc.c.d.n.model.SensorData;
import com.honeywell.his.ha.dc.c.l.adapter.MeasureSelectAdapter;
import com.honeywell.his.ha.dc.c.l.adapter.SpecificModeAdapter;
import com.honeywell.his.model.ResultItem;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;
import com.honeywell.his.ha.dc.framework.view.MyCheckBox;
import com.honeywell.his.ha.dc.framework.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 3GPID Tube measurement view
 **/
public class ThreegpidSpecificModView extends BaseSpecificModeView {
    private Context mContext;
    private MyRecyclerView mRecyclerView;
    private SpecificModeAdapter mAdapter;
    private BaseSpecificModeView.ResultCallback mListener;
    private AlertDialog timeoutDialog;
    private List<ResultItem> primaryItems = new ArrayList<>();
    private List<ResultItem> secondaryItems = new ArrayList<>();
    private TextView btnSend;
    private SpecificModeAdapter.ModeChangeListener modeChangeListener;
    private View.OnClickListener listener;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    private MyRecyclerView.TouchInterceptor touchInterceptor;
    private MyCheckBox selectAllBox;
    private MeasureSelectAdapter bottomListAdapter;
    private CustomDialog selectCustomDialog;
    private LinearLayout bottomListLayout;
    private RecyclerView bottomListContent;
    private List<MeasureSelectAdapter.SelectableItem> selectableItems = new ArrayList<>();
    private ResultItem sensorItem;
    /**
     * Device whose runtime data is cast to ThreeGpidRuntimeData wherever it is read, so it must
     * carry that type.
     */
    private SensorDevice device;
    private ResultItem tubeItem;
    /**     Counter assigned to each newly added tube item   **/
    private int tubeItemIndex;
    /**
     * Index of the list on display; 0 picks primaryItems and any other value picks secondaryItems.
     */
    private int tubeGas = 0;
    //last selected tube gas
    private int lastTubeGas = 0;
    /**
     * List index used by removeTempItems and onRetry; onModeSelected updates it only when isReady
     * is false, so it can lag behind tubeGas.
     */
    private int currentIndex = 0;
    /**
     * Cycle state read by showPendingDialog: -1 idle, 1 placeholder added, 2 sensor reading
     * captured, 3 tube result written.
     */
    private int measureState = -1;

    /**
     * Set through setNeedShowDialog and cleared after each showTimeoutDialog call, so the timeout
     * prompt appears at most once per request.
     */
    private boolean needShowDialog = false;


    public ThreegpidSpecificModView(Context context, BaseSpecificModeView.ResultCallback callback, SensorDevice device) {
        super(context);
        mContext = context;
        this.mListener = callback;
        this.device = device;
        // initListeners must run before initView, because initView hands the listener fields to
        // the list, adapter and button; in the other order they would receive null.
        readCurrentTubeGas();
        initListeners();
        initView();
    }

    /**
     * Checks whether the touch event falls inside a nested RecyclerView
     **/
    private boolean hitTestRecyclerView(View parent, View candidate, MotionEvent ev) {
        // Recurses through plain ViewGroups but does not descend into nested RecyclerViews; those
        // are tested as whole rectangles against the raw screen point.
        if (candidate == null) {
            return false;
        }

        // The root is entered as a group even though it is itself a list, so only the lists nested
        // inside it are hit-tested.
        if (candidate == parent || (candidate instanceof ViewGroup && !(candidate instanceof RecyclerView))) {

            ViewGroup group = (ViewGroup) candidate;
            for (int i = 0; i < group.getChildCount(); i++) {
                View view = group.getChildAt(i);
                if (hitTestRecyclerView(parent, view, ev)) {
                    return true;
                }
            }
            return false;
        }

        if (candidate instanceof RecyclerView) {
            // Raw coordinates are used because getLocationOnScreen gives screen positions, which
            // keeps the test independent of each child's local offset.
            return isPointInView((RecyclerView) candidate, ev.getRawX(), ev.getRawY());

        }

        return false;
    }

    /**
     * Determine whether the touch point is in the view
     **/
    private boolean isPointInView(RecyclerView view, float x, float y) {
        boolean isPointInView = false;
        int[] viewLocation = new int[2];
        if (view != null) {
            view.getLocationOnScreen(viewLocation);
            // Bounds are inclusive on both edges: at screen location (100, 200) with a measured
            // width of 300, x from 100 through 400 counts as inside.
            if (x >= viewLocation[0] && x <= viewLocation[0] + view.getMeasuredWidth() &&
                    y >= viewLocation[1] && y <= viewLocation[1] + view.getMeasuredHeight()) {
                isPointInView = true;
            }
        }

        return isPointInView;
    }


    /**
     * remove the temporary data from existed list
     **/
    private void removeTempItems() {
        // Works on the currentIndex list, which may differ from the displayed tubeGas list if the
        // two indexes have diverged.
        List<ResultItem> data = getItemList(currentIndex);

        if (data.size() > 0) {
            Iterator<ResultItem> iterator = data.iterator();
            while (iterator.hasNext()) {
                // Sequence 1 marks the placeholder row added by addMeasureItem before any reading
                // exists.
                if (iterator.next().getSequence() == 1) {
                    iterator.remove();
                }
            }
        }
        mAdapter.refresh(0);
    }

    /**
     * Generate sensor data
     **/
    private SensorData buildMeasureData(ResultItem data) {
        SensorData sensorData = new SensorData();
        int sequence = data.getSequence();
        // Sequence 3 is a tube row: lowerLimit, upperLimit and target hold the TWA, STEL and peak
        // values set in release, and the confirmed, valid and flagged flags carry their
        // special-reading marks.
        if (sequence == 3) {
            sensorData.getMeasureDataInfo().setTwaStelPeakVlue(data.getLowerLimit(), data.getUpperLimit(), data.getTarget(), data.getStatus());
            sensorData.getMeasureDataInfo().getSensorReadingItemDbModels().get(0).setTwaSpecialReading(data.isConfirmed());
            sensorData.getMeasureDataInfo().getSensorReadingItemDbModels().get(0).setStelSpecialReading(data.isValid());
            sensorData.getMeasureDataInfo().getSensorReadingItemDbModels().get(0).setPeakSpecialReading(data.isFlagged());
            // The chart range comes from the row's repeat count and position under the "3gpid"
            // chart key, so the saved record shows the points captured up to this tube result.
            LineChartData chartData = new LineChartData(data.getMaxValue(), ChartManager.getInstance().getDataRange(data.getRepeatCount(), data.getPosition(), "3gpid"), "0", data.getStatus(), "0", data.getStatus());
            sensorData.getMeasureDataInfo().getSensorReadingItemDbModels().get(0).setLineChartData(chartData);
        } else if (sequence == 2) {
            // "---" is stored as -1.0; any other title must parse as a float, or Float.valueOf
            // throws NumberFormatException.
            float value = !"---".equals(data.getTitle()) ? Float.valueOf(data.getTitle()) : -1.0f;
            sensorData.getMeasureDataInfo().setTwaStelPeakVlue(0f, 0f, 0f, "");
            sensorData.getMeasureDataInfo().getSensorReadingItemDbModels().get(0).setReadingUnit(data.getDescription());
            sensorData.getMeasureDataInfo().getSensorReadingItemDbModels().get(0).setReadingValue(value);
        }
        return sensorData;
    }

    /**
     * Get results list
     **/
    private List<ResultItem> getItemList(int index) {
        if (index == 0) {
            return primaryItems;
        } else {
            return secondaryItems;
        }
    }

    /**
     * Returns the measurement list of tube type
     **/
    private List<ResultItem> getCurrentList() {
        // Rereads the gas from the device first, so the returned list follows the device even if
        // no mode-change callback arrived.
        readCurrentTubeGas();
        List<ResultItem> data = getItemList(tubeGas);
        // Pushes the list to the adapter when the gas differs from the last seen one, but
        // lastTubeGas is left unchanged here.
        if (lastTubeGas != tubeGas) {
            mAdapter.setMeasurements(data);
        }
        return data;
    }

    private void initView() {
        inflate(mContext, R.layout.data_specific_view2, this);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setMyRecyclerViewCallback(touchInterceptor);
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        // The adapter starts on the list for the gas read in the constructor.
        mAdapter = new SpecificModeAdapter(mContext, device, getItemList(tubeGas), this, modeChangeListener);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.refresh(0);

        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(listener);
        // Sending is disabled at first.
        setActionEnabled(false);
    }

    private void initListeners() {
        this.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent when no row is selectable.
                ResultItem item = mAdapter.findSelectableItem();
                if (item == null) {
                    return;
                }

                // The record type encodes gas level and row kind: level 0 gives 2 for a sensor
                // reading and 4 for a tube row, and level 1 gives 3 and 5; any other level keeps
                // 2.
                final int level = item.getLevel();
                int dataType = 2;
                if (level == 0) {
                    if (mAdapter.findSelectableItem().getSequence() == 2) {
                        dataType = 2;
                    } else {
                        dataType = 4;
                    }
                } else if (item.getLevel() == 1) {
                    if (mAdapter.findSelectableItem().getSequence() == 2) {
                        dataType = 3;
                    } else {
                        dataType = 5;
                    }
                }
                MeasureTable dbModel = new MeasureTable();
                dbModel.setType(dataType);
                dbModel.setData(buildMeasureData(mAdapter.findSelectableItem()));
                mListener.onResult(dbModel);
            }
        };

        modeChangeListener = new SpecificModeAdapter.ModeChangeListener() {
            @Override
            public void onModeSelected(int index, boolean isReady) {
                // A ready selection only switches which list is shown and leaves currentIndex for
                // removeTempItems and onRetry unchanged.
                if (!isReady) {
                    currentIndex = index;
                }
                tubeGas = index;
                if (lastTubeGas != tubeGas) {
                    // The list swap is posted to the list's message queue so the adapter is not
                    // changed inside its own callback.
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            List<ResultItem> currentList = getItemList(tubeGas);
                            mAdapter.setMeasurements(currentList);
                        }
                    });
                }
                lastTubeGas = tubeGas;
            }

            @Override
            public void onListChanged(List<ResultItem> data) {
                // The changed list passed in is ignored; the dialog rebuilds its rows from
                // getCurrentList.
                showBottomDialog();
            }
        };

        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int listHeight = mRecyclerView.getHeight();
                mAdapter.setListHeight(listHeight);
                // Runs once: the listener removes itself after passing the first laid-out height,
                // so later layouts do not resize the adapter.
                mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };

        touchInterceptor = new MyRecyclerView.TouchInterceptor() {

            @Override
            public int intercept(MotionEvent ev) {
                // The root list is passed as both parent and start, so 1 is returned only for
                // touches on a list nested in its rows and 2 for all others.
                if (hitTestRecyclerView(mRecyclerView, mRecyclerView, ev)) {
                    return 1;
                } else {
                    return 2;
                }
            }
        };
    }

    /**
     * Prompt timeout dialog
     **/
    private void showTimeoutDialog() {
        if (needShowDialog) {
            // An open timeout dialog is not stacked; a new one is shown only when none exists or
            // the last one was closed.
            if (timeoutDialog == null || !timeoutDialog.isShowing()) {
                String timeoutMsg = mContext.getString(R.string.sampling_no_sensor, device.getShowModelName());
                // mContext must be an Activity here, as it is cast for the dialog.
                timeoutDialog = DialogUtils.showSimpleMessage((Activity) mContext, timeoutMsg);
                // Closes the message after 8000 ms, unless the activity is finishing or the user
                // already dismissed it.
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!((Activity) mContext).isFinishing()) {
                            if (timeoutDialog != null && timeoutDialog.isShowing()) {
                                timeoutDialog.dismiss();
                                timeoutDialog = null;
                            }
                        }
                    }
                }, 8000);
            }
            // The flag is cleared even when an open dialog meant no new one was shown.
            needShowDialog = false;
        }
    }

    /**
     * Refresh results list
     **/
    private void refreshCheckedItems() {
        List<ResultItem> data = getCurrentList();
        selectableItems.clear();
        for (ResultItem item : data) {
            // Placeholder rows are left out, so only real readings and tube results can be picked
            // for deletion; every row starts unchecked.
            if (item.getSequence() == 1) {
                continue;
            } else {
                selectableItems.add(new MeasureSelectAdapter.SelectableItem(item, false));
            }
        }
        bottomListAdapter.setItems(selectableItems);
    }

    /**
     * Initialize the bottom window view
     **/
    private View getAndInitBottomDialogContentView() {
        // The layout, list and adapter are built once and reused; later calls only reset the
        // select-all box and rebuild the rows.
        if (bottomListLayout == null) {
            bottomListLayout = new LinearLayout(mContext);
            bottomListLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white_dash));
            bottomListLayout.setOrientation(LinearLayout.VERTICAL);
            inflate(mContext, R.layout.dialog_select_dl_dc2s, bottomListLayout);
            TextView btnCancel = bottomListLayout.findViewById(R.id.btn_cancel);
            selectAllBox = bottomListLayout.findViewById(R.id.select_box);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCustomDialog.dismiss();
                }
            });

            if (bottomListContent == null) {
                bottomListContent = new RecyclerView((Activity) mContext);
                bottomListContent.setLayoutManager(new LinearLayoutManager(mContext));
            } else {
                // Detaches a reused list from its old parent, since a view can be added to only
                // one parent.
                if (bottomListContent.getParent() != null) {
                    ((ViewGroup) bottomListContent.getParent()).removeView(bottomListContent);
                }
            }
            bottomListAdapter = new MeasureSelectAdapter(mContext, selectAllBox, new MeasureSelectAdapter.SelectionListener() {
                @Override
                public void onSelectionChanged(boolean isChecked) {
                    if (selectCustomDialog != null) {
                        // Enables confirm only while a row is checked.
                        CustomDialog.setConfirmEnabled(isChecked);
                    }
                }

            });
            bottomListContent.setAdapter(bottomListAdapter);

            bottomListLayout.addView(bottomListContent);
        }
        selectAllBox.setChecked(false);
        refreshCheckedItems();
        return bottomListLayout;
    }

    private void readCurrentTubeGas() {
        if (device != null && device.getDeviceRuntimeData() != null) {
            if (((ThreeGpidRuntimeData) device.getDeviceRuntimeData()).getTubeModeData() != null) {
                tubeGas = ((ThreeGpidRuntimeData) device.getDeviceRuntimeData()).getTubeModeData().getTubeGas();
            }
        }
    }

    /**
     * Display bottom windows
     **/
    public void showBottomDialog() {
        // Builds or refreshes the content first, so a reshown dialog lists the current rows with
        // nothing checked.
        View dialogContentView = getAndInitBottomDialogContentView();
        if (selectCustomDialog == null) {
            selectCustomDialog = CustomDialog.showTitledDialog(mContext, dialogContentView, mContext.getResources().getString(R.string.delete_selected), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<ResultItem> currentList = getCurrentList();
                    List<ResultItem> selectedItems = bottomListAdapter.getCheckedItems();
                    int selectedCount = selectedItems.size();
                    if (selectedCount > 0) {
                        // removeAll matches the checked rows by equals and takes them out of the
                        // displayed gas list, then both lists are refreshed.
                        currentList.removeAll(selectedItems);
                        mAdapter.refresh(0);
                        refreshCheckedItems();
                    }
                    // After a delete nothing remains checked, so confirm turns off until a new row
                    // is checked.
                    CustomDialog.setConfirmEnabled(bottomListAdapter.getCheckedCount() != 0);
                }
            });

            // Sets the first state of the new dialog's confirm button from the freshly reset
            // checks.
            CustomDialog.setConfirmEnabled(bottomListAdapter.getCheckedCount() != 0);
        } else {
            if (!selectCustomDialog.isShowing()) {
                selectCustomDialog.show();
            }
        }

    }


    @Override
    public void release() {
        // Fetched before the device checks so the displayed list is kept in step with the device
        // gas even if no tube data exists.
        List<ResultItem> currentList = getCurrentList();
        if (device != null && device.getDeviceRuntimeData() != null) {
            if (((ThreeGpidRuntimeData) device.getDeviceRuntimeData()).getTubeModeData() != null) {
                measureState = 3;
                TubeModeData tubeModeData = ((ThreeGpidRuntimeData) device.getDeviceRuntimeData()).getTubeModeData();
                // The tube row is created once per cycle and only updated by later calls until
                // stopMeasure clears it.
                if (tubeItem == null) {
                    tubeItem = new ResultItem();
                    tubeItem.setTimestamp(System.currentTimeMillis());
                    int count = ChartManager.getInstance().getData("3gpid").size();
                    // Repeat count is the index of the last chart point: with 5 points it is 4,
                    // and with none it stays 0.
                    tubeItem.setRepeatCount(count == 0 ? 0 : count - 1);
                    tubeItem.setSequence(3);
                }

                tubeItem.setLevel(tubeModeData.getTubeGas());
                // Position is the chart size, so position minus one is the newest point, which is
                // handed to the adapter when at least one exists.
                tubeItem.setPosition(ChartManager.getInstance().getData("3gpid").size());
                if (tubeItem.getPosition() > 0) {
                    mAdapter.addItem(ChartManager.getInstance().getData("3gpid").get(tubeItem.getPosition() - 1));
                }

                tubeItem.setRemark(tubeModeData.getSTELUnit().getName());
                tubeItem.setUpperLimit(tubeModeData.getSenSTELValue());
                tubeItem.setResultText(tubeModeData.getSTELDataShowInView());
                tubeItem.setValid(tubeModeData.isStelReadingSpecialReading());
                tubeItem.setStatus(tubeModeData.getSTELUnit().getName());

                tubeItem.setNotes(tubeModeData.getTwaUnit().getName());
                tubeItem.setLowerLimit(tubeModeData.getSenTwaValue());
                tubeItem.setLabel(tubeModeData.getTwaDataShowInView());
                tubeItem.setConfirmed(tubeModeData.isTwaReadingSpecialReading());

                tubeItem.setComment(tubeModeData.getPeakUnit().getName());
                tubeItem.setTarget(tubeModeData.getSenPeakValue());
                tubeItem.setUnit(tubeModeData.getPeakDataShowInView());
                tubeItem.setFlagged(tubeModeData.isPeakReadingSpecialReading());
                // Adds the row only once per cycle, numbering it with the running tube counter,
                // which then advances.
                if (!currentList.contains(tubeItem)) {
                    tubeItem.setAttempts(tubeItemIndex);
                    currentList.add(tubeItem);
                    tubeItemIndex++;
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void addMeasureItem() {
        measureState = 1;
        List<ResultItem> currentList = getCurrentList();
        // A placeholder is added only when no sensor row exists yet in this cycle.
        if (sensorItem == null) {
            sensorItem = new ResultItem();
            sensorItem.setSequence(1);
            sensorItem.setTimestamp(System.currentTimeMillis());
            currentList.add(sensorItem);
        }
        mAdapter.refresh(0);
    }


    @Override
    public void startCapture(boolean isvalidReading) {
        List<ResultItem> currentList = getCurrentList();
        // Needs runtime data and a reading in the first sensor slot; otherwise nothing is
        // captured.
        if (device != null && device.getDeviceRuntimeData() != null && device.getSensorMap()[0] != null) {
            // Capture happens only while the row is missing or still has no title, so the first
            // reading of a cycle is kept and later calls do nothing.
            if (sensorItem == null || StringUtil.isEmpty(sensorItem.getTitle())) {
                measureState = 2;
                if (sensorItem == null) {
                    sensorItem = new ResultItem();
                    sensorItem.setSequence(2);
                    sensorItem.setTimestamp(System.currentTimeMillis());
                    ChartManager.getInstance().getData("3gpid").size();
                    currentList.add(sensorItem);

                } else {
                    // Reuses the placeholder from addMeasureItem, tagging it with the current gas
                    // and turning it into a sensor row; a newly made row keeps its default level.
                    sensorItem.setLevel(((ThreeGpidRuntimeData) device.getDeviceRuntimeData()).getTubeModeData().getTubeGas());
                    sensorItem.setSequence(2);
                }
                // The first sensor slot is cast to SensorReading; its label becomes the value text
                // that buildMeasureData later parses.
                sensorItem.setTitle(((SensorReading) device.getSensorMap()[0]).getLabel());
                sensorItem.setDescription(((SensorReading) device.getSensorMap()[0]).getSensorUnit().getName());
                mAdapter.refresh(0);


            }
        }

    }

    @Override
    public void stopMeasure() {
        measureState = -1;

        List<ResultItem> currentList = getCurrentList();
        mAdapter.refreshCharts();
        if (currentList.size() > 0) {
            // The newest row is marked dirty before the placeholders are removed.
            currentList.get(currentList.size() - 1).setDirty(true);
        }
        // Clearing both rows makes the next cycle create new ones instead of updating these.
        sensorItem = null;
        tubeItem = null;

        if (currentList.size() > 0) {
            Iterator<ResultItem> iterator = currentList.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getSequence() == 1) {
                    iterator.remove();
                }
            }
        }

        mAdapter.refresh(0);
        // Chart updates resume after the cycle ends.
        ChartManager.getInstance().setPaused(false);

    }

    @Override
    public void showPendingDialog() {
        // State 1 means only a placeholder exists, so the confirm dialog's button removes it;
        // states 2 and 3 go to the retry prompt.
        if (measureState == 1) {
            if (dialog == null || !dialog.isShowing()) {
                dialog = DialogUtils.showConfirmDialog((Activity) mContext, null, mContext.getString(R.string.msg_taking_data), null, new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeTempItems();
                    }
                }, null, null);
            }
        } else if (measureState != -1) {
            showRetryDialog();
        }
        // Reset in every case, so the pending prompt is not shown twice for one cycle.
        measureState = -1;
    }

    @Override
    public void onRetry() {
        // Removes the last row of the currentIndex list, which is the row added most recently in
        // the cycle.
        List<ResultItem> data = getItemList(currentIndex);
        data.remove(data.size() - 1);
        mAdapter.refresh(0);
    }

    @Override
    public void clearSelection() {
        // Rereads the gas so the ready flags are cleared on the list that matches the device.
        readCurrentTubeGas();
        List<ResultItem> data = getItemList(tubeGas);
        if (data.size() > 0) {
            for (ResultItem item : data) {
                item.setReady(false);
            }
            if (mAdapter != null) {
                mAdapter.refresh(0);
            }
        }
        // Runs even when the list is empty; it shows a prompt only if one was requested.
        showTimeoutDialog();
    }

    @Override
    public void setNeedShowDialog(boolean showDialog) {
        needShowDialog = showDialog;
        // Setting the flag tries to show the prompt right away; setting false just cancels a
        // pending request.
        showTimeoutDialog();

    }
}
