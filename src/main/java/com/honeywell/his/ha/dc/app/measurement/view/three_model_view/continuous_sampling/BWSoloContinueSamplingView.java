/*
 * Provides the continuous-sampling panel for a BWSoloDevice: a list bound to
 * ContinuousSamplingAdapter and an action button inflated into this FrameLayout. The button starts
 * disabled until the base class's enableControls enables it and calls finishSampling. While
 * sampling is not running, a click asks for confirmation, then sets running, resets the adapter's
 * values and charts, and calls listener.onToggled. While it is running, a click builds a
 * MeasureTable from the adapter's readings and chart points and hands it to listener.onFinished.
 * The host's lifecycle calls map onto the adapter's chart methods, and incoming data refreshes the
 * list only while running.
 */
package com.honeywell.his.ha.dc.app.measurement.view.three_model_view.continuous_sampling;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getcapacitor.android.R;
import com.honeywell.his.ha.dc.app.measurement.view.MyRecyclerView;
import com.honeywell.his.ha.dc.app.measurement.view.chart.ChartManager;
import com.honeywell.his.ha.dc.app.measurement.view.chart.LineChartView;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.continuous_sampling.adapter.ContinuousSamplingAdapter;
import com.honeywell.his.ha.dc.ble.command.SensorDevice;
import com.honeywell.his.ha.dc.sensor.gas.BWSoloDevice;
import com.honeywell.his.ha.dc.sensor.gas.GasSensorType;
import com.honeywell.his.ha.dc.c.d.n.model.LineChartData;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;
import com.honeywell.his.ha.dc.c.d.n.model.SensorData;
import com.honeywell.his.ha.dc.c.d.n.model.SensorReading;
import com.honeywell.his.ha.dc.sensor.runtime.SensorChartHelper;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class BWSoloContinueSamplingView extends BaseContinuousSamplingView {

    private BWSoloDevice samplingDevice;
    private MyRecyclerView recyclerView;
    private ContinuousSamplingAdapter adapter;
    /**
     * Receives onToggled after each confirmed start and onFinished with the built measurement
     * table.
     */
    private SamplingListener listener;


    public BWSoloContinueSamplingView(Context context, SamplingListener listener, BWSoloDevice samplingDevice) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.samplingDevice = samplingDevice;
        // initClickListener must run first, because initViews attaches clickListener to the
        // button; with the order reversed the button would get a null listener.
        initClickListener();
        initViews();
    }

    // Walks the view tree and reports whether the touch lies inside a RecyclerView found in it
    private boolean isTouchOnRecycler(View touchView, View view, MotionEvent event) {
        boolean result = false;
        if (view != null) {
            // touchView itself and any ViewGroup that is not a RecyclerView are only descended,
            // never hit-tested. So the result is true only when the touch lies inside a
            // RecyclerView nested somewhere below touchView, such as one inside a list item, and
            // false for plain views.
            if (view == touchView || (view instanceof ViewGroup && !(view instanceof RecyclerView))) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    result = isTouchOnRecycler(touchView, viewGroup.getChildAt(i), event);
                    if (result) {
                        break;
                    }
                }
            } else if (view instanceof RecyclerView) {
                // Raw coordinates are screen-relative, matching getLocationOnScreen in
                // isPointInside.
                result = isPointInside((RecyclerView) view, event.getRawX(), event.getRawY());
            }
        }
        return result;
    }

    private boolean isPointInside(RecyclerView recyclerView, float x, float y) {
        boolean result = false;
        int[] location = new int[2];
        if (recyclerView != null) {
            recyclerView.getLocationOnScreen(location);
            // Both edges count as inside. A list at screen (0, 200) measuring 1080 x 600 accepts y
            // from 200 to 800 inclusive.
            if (x >= location[0] && x <= location[0] + recyclerView.getMeasuredWidth() &&
                    y >= location[1] && y <= location[1] + recyclerView.getMeasuredHeight()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Builds one SensorReading per adapter entry, in the map's iteration order. The STEL slot
     * takes the raw value, the TWA slot takes the display value, and both share the entry's unit.
     * The map key sets the sensor name and the O2 flag, while the SensorValue's own name is used
     * for the other data, the stored min and max values and the chart lookup.
     */
    private SensorData buildMeasureData() {
        SensorData upSensorData = new SensorData();
        Map<String, ContinuousSamplingAdapter.SensorValue> sensorValues = adapter.getSensorReadings();
        Iterator<Map.Entry<String, ContinuousSamplingAdapter.SensorValue>> it = sensorValues.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ContinuousSamplingAdapter.SensorValue> entry = it.next();
            ContinuousSamplingAdapter.SensorValue model = entry.getValue();
            SensorReading readingModel = new SensorReading();
            String key = model.getSensorName();
            String unit = model.getUnitName();
            readingModel.setOtherData(key, model.getStatus(), model.getNote());
            readingModel.setStelValue(model.getRawValue());
            readingModel.setTwaValue(model.getDisplayValue());
            readingModel.setTwaAndStelUnit(unit);
            readingModel.setSensorName(entry.getKey());
            readingModel.setOxy(GasSensorType.isO2Sensor(entry.getKey()));

            float minData = SensorChartHelper.getInstance().getFirstStoredValue(key);
            float maxData = SensorChartHelper.getInstance().getSecondStoredValue(key);
            // There may be no chart for this name; in that case an empty point list is stored.
            LineChartView chartView = adapter.getChartViews().get(key);
            // The stored values are turned into text with String.valueOf, so 0.5f becomes "0.5",
            // and the same unit is paired with each.
            readingModel.setLineChartData(new LineChartData(
                    ChartManager.getInstance().getMaxValue(chartView),
                    chartView == null ? new ArrayList<>() : chartView.getLineOriginalPoints(),
                    String.valueOf(minData), unit,
                    String.valueOf(maxData), unit));
            upSensorData.getMeasureDataInfo().getSensorReadingItemDbModels().add(readingModel);
        }
        return upSensorData;
    }

    private void initViews() {
        // Inflates into this view, so the findViewById calls below search the inflated layout.
        View.inflate(context, R.layout.view_continuous_sampling, this);
        recyclerView = findViewById(R.id.continuous_sampling_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ContinuousSamplingAdapter(context, samplingDevice);
        recyclerView.setAdapter(adapter);
        // MyRecyclerView consumes the returned code; the code is chosen by the nested-RecyclerView
        // hit test.
        recyclerView.setMyRecyclerViewCallback(new MyRecyclerView.TouchInterceptor() {
            @Override
            public int intercept(MotionEvent ev) {
                // 1 when the touch is on the list, 2 otherwise
                if (isTouchOnRecycler(recyclerView, recyclerView, ev)) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        actionButton = findViewById(R.id.continuous_sampling_action);
        actionButton.setOnClickListener(clickListener);
        // The button stays disabled until enableControls turns it on.
        actionButton.setClickable(false);
        actionButton.setEnabled(false);
    }

    private void initClickListener() {
        clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running session is saved at once, without a confirmation dialog.
                if (running) {
                    saveAndFinish();
                } else {
                    DialogUtils.showConfirmDialog((Activity) context,
                            context.getResources().getString(R.string.start_sampling_title),
                            BWSoloContinueSamplingView.this.context.getResources().getString(R.string.start_sampling_message),
                            BWSoloContinueSamplingView.this.context.getResources().getString(R.string.cancel_button), null,
                            BWSoloContinueSamplingView.this.context.getString(R.string.ok), new DialogUtils.DialogClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reached only from the not-running branch, so confirming
                                    // normally turns running on and sets the label to stop.
                                    running = !running;
                                    actionButton.setText(context.getResources().getString(running ? R.string.stop : R.string.start));
                                    if (adapter != null) {
                                        adapter.clearReadingValues();
                                        adapter.hideEditButton();
                                        // Values are cleared, the edit button is hidden and the
                                        // charts are started before notifyDataSetChanged rebinds
                                        // the rows with that state.
                                        adapter.startCharts();
                                        adapter.notifyDataSetChanged();
                                    }
                                    // The listener is told only after the adapter has been
                                    // prepared.
                                    listener.onToggled();
                                }
                            });
                }
            }
        };
    }


    @Override
    public void stopSampling() {
        if (adapter != null) {
            // The host's stop maps to the adapter's pauseCharts.
            adapter.pauseCharts();
        }
    }

    @Override
    public void startSampling() {
        // The button is disabled again until enableControls. resetSampling then shows the edit
        // button that was just hidden, sets running to false and restarts the label, and only
        // after that is the adapter's device state reset.
        actionButton.setClickable(false);
        actionButton.setEnabled(false);
        adapter.clearReadingValues();
        adapter.hideEditButton();
        resetSampling();
        adapter.resetDevice();
    }

    @Override
    public void finishSampling() {
        // Runs from enableControls, once each time the button goes from disabled to enabled.
        adapter.createChartViews();
        adapter.refreshFilteredTable();
        SensorChartHelper.getInstance().loadSensorLines(samplingDevice);
    }

    @Override
    public void pauseSampling() {
        if (adapter != null) {
            // The host's pause maps to the adapter's restoreCharts.
            adapter.restoreCharts();
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public MeasureTable getCurrentMeasureTableDbModel() {
        MeasureTable model = new MeasureTable();
        model.setType(1);
        model.setData(buildMeasureData());
        return model;
    }

    @Override
    public void resumeSampling() {
        if (adapter != null) {
            // The host's resume maps to the adapter's stopCharts.
            adapter.stopCharts();
        }
    }

    @Override
    public void onItemUpdated(SensorDevice device) {
        if (adapter != null) {
            // Only row 0 is rebound when the device item changes.
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onDataReceived(SensorDevice device) {
        // Data is ignored unless a session is running and it comes from a BWSoloDevice.
        if (running && adapter != null && device instanceof BWSoloDevice) {
            adapter.refreshReadings();
        }
    }

    @Override
    public void resetSampling() {
        adapter.resetCharts();
        // Clearing the recycled pool makes the next bind create new row views instead of reusing
        // cached ones.
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
        if (adapter != null) {
            adapter.resumeCharts();
            adapter.showEditButton();
        }
        // Leaves the panel idle with the start label, ready for a new confirmed start.
        running = false;
        actionButton.setText(context.getResources().getString(R.string.start));
    }

    @Override
    public void clearData() {
        adapter.clearReadingValues();
    }

    @Override
    public void saveAndFinish() {
        if (adapter != null) {
            // The charts are resumed before the table is built. running is not reset here.
            adapter.resumeCharts();
        }
        if (listener != null) {
            listener.onFinished(getCurrentMeasureTableDbModel());
        }
    }
}
