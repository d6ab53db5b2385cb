/*
 * Provides the continuous-sampling panel for a BwUltraDevice: a list bound to SensorPanelAdapter
 * and an action button inflated into this FrameLayout. The button starts disabled until the base
 * class's enableControls enables it and calls finishSampling. While sampling is not running, a
 * click asks for confirmation, then sets running, resets the table values and charts, and calls
 * listener.onToggled. While it is running, a click builds a MeasureTable from the adapter's chart
 * data and chart points and passes it to listener.onFinished. The host's lifecycle calls map onto
 * the adapter's chart methods, and readings refresh only while running.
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
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.continuous_sampling.adapter.SensorPanelAdapter;
import com.honeywell.his.ha.dc.ble.command.SensorDevice;
import com.honeywell.his.ha.dc.core.device.bwultra.BwUltraDevice;
import com.honeywell.his.ha.dc.core.device.bwultra.GasSensorType;
import com.honeywell.his.ha.dc.c.d.n.model.LineChartData;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;
import com.honeywell.his.ha.dc.c.d.n.model.SensorData;
import com.honeywell.his.ha.dc.c.d.n.model.SensorReading;
import com.honeywell.his.ha.dc.bwultra.runtime.BwUltraDataManager;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class BWUltraContinuousSamplingView extends BaseContinuousSamplingView {

    private BwUltraDevice samplingDevice;
    private MyRecyclerView recyclerView;
    private SensorPanelAdapter adapter;
    /**
     * Receives onToggled after each confirmed start and onFinished with the built measurement
     * table.
     */
    private SamplingListener listener;


    public BWUltraContinuousSamplingView(Context context, SamplingListener listener, BwUltraDevice samplingDevice) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.samplingDevice = samplingDevice;
        // initClickListener must run before initViews, which attaches clickListener to the button;
        // the other order would attach null.
        initClickListener();
        initViews();
    }

    // Walks the view tree and reports whether the touch lies inside a RecyclerView found in it
    private boolean isTouchOnRecycler(View touchView, View view, MotionEvent event) {
        boolean result = false;
        if (view != null) {
            // touchView and any non-RecyclerView ViewGroup are only walked. A true result
            // therefore means the touch falls inside a RecyclerView nested below touchView, not
            // inside touchView itself.
            if (view == touchView || (view instanceof ViewGroup && !(view instanceof RecyclerView))) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    result = isTouchOnRecycler(touchView, viewGroup.getChildAt(i), event);
                    if (result) {
                        break;
                    }
                }
            } else if (view instanceof RecyclerView) {
                // Raw coordinates are screen-relative, the same space that getLocationOnScreen
                // reports.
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
            // The bounds are inclusive. A list at screen x 40 that is 1000 px wide accepts raw x
            // from 40 to 1040.
            if (x >= location[0] && x <= location[0] + recyclerView.getMeasuredWidth() &&
                    y >= location[1] && y <= location[1] + recyclerView.getMeasuredHeight()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Builds one SensorReading per ChartData entry, in map iteration order. The STEL slot takes
     * getValue, the TWA slot takes getReading, and both share one unit. The map key gives the
     * sensor name and the O2 flag, while the ChartData key is used for the other data, the stored
     * min and max values from BwUltraDataManager and the chart lookup.
     */
    private SensorData buildMeasureData() {
        SensorData upSensorData = new SensorData();
        Map<String, SensorPanelAdapter.ChartData> chartDataMap = adapter.getChartDataMap();
        Iterator<Map.Entry<String, SensorPanelAdapter.ChartData>> it = chartDataMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, SensorPanelAdapter.ChartData> entry = it.next();
            SensorPanelAdapter.ChartData model = entry.getValue();
            SensorReading readingModel = new SensorReading();
            String key = model.getKey();
            String unit = model.getUnit();
            readingModel.setOtherData(key, model.getStatus(), model.getNote());
            readingModel.setStelValue(model.getValue());
            readingModel.setTwaValue(model.getReading());
            readingModel.setTwaAndStelUnit(unit);
            readingModel.setSensorName(entry.getKey());
            readingModel.setOxy(GasSensorType.isO2Sensor(entry.getKey()));

            float minData = BwUltraDataManager.getInstance().getFirstStoredValue(key);
            float maxData = BwUltraDataManager.getInstance().getSecondStoredValue(key);
            // A key without a chart view gets an empty point list.
            LineChartView chartView = adapter.getChartViews().get(key);
            // The stored floats become text through String.valueOf, for example 12.0f becomes
            // "12.0", and each is paired with the same unit.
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
        // Inflates into this view, so the lookups below find the list and the button.
        View.inflate(context, R.layout.view_continuous_sampling, this);
        recyclerView = findViewById(R.id.continuous_sampling_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SensorPanelAdapter(context, samplingDevice);
        recyclerView.setAdapter(adapter);
        // MyRecyclerView receives the returned code; it depends only on the nested-RecyclerView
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
        actionButton.setClickable(false);
        // The button stays disabled until enableControls enables it.
        actionButton.setEnabled(false);
    }

    private void initClickListener() {
        clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running session saves at once; only starting asks for confirmation.
                if (running) {
                    saveAndFinish();
                } else {
                    DialogUtils.showConfirmDialog((Activity) context,
                            context.getResources().getString(R.string.start_sampling_title),
                            BWUltraContinuousSamplingView.this.context.getResources().getString(R.string.start_sampling_message),
                            BWUltraContinuousSamplingView.this.context.getResources().getString(R.string.cancel_button), null,
                            BWUltraContinuousSamplingView.this.context.getString(R.string.ok), new DialogUtils.DialogClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only the not-running branch reaches this, so confirming
                                    // normally sets running to true and the label to stop.
                                    running = !running;
                                    actionButton.setText(context.getResources().getString(running ? R.string.stop : R.string.start));
                                    if (adapter != null) {
                                        adapter.resetTableValues();
                                        adapter.hideSettingsButton();
                                        // The table and charts are reset and the settings button
                                        // is hidden before notifyDataSetChanged rebinds every row.
                                        adapter.resetCharts();
                                        adapter.notifyDataSetChanged();
                                    }
                                    // The listener is notified after the adapter has been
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
            // The host's stop maps to the adapter's detachCharts.
            adapter.detachCharts();
        }
    }

    @Override
    public void startSampling() {
        // The button stays disabled until enableControls. resetSampling re-shows the settings
        // button just hidden and sets running to false, and then the readings are cleared.
        actionButton.setClickable(false);
        actionButton.setEnabled(false);
        adapter.resetTableValues();
        adapter.hideSettingsButton();
        resetSampling();
        adapter.clearReadings();
    }

    @Override
    public void finishSampling() {
        // Called from enableControls each time the button changes from disabled to enabled; it
        // also asks BwUltraDataManager to refresh its sensors for this device.
        adapter.createChartViews();
        adapter.reloadSensors();
        BwUltraDataManager.getInstance().refreshSensors(samplingDevice);
    }

    @Override
    public void pauseSampling() {
        if (adapter != null) {
            // The host's pause maps to the adapter's resumeCharts.
            adapter.resumeCharts();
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
            // The host's resume maps to the adapter's pauseCharts.
            adapter.pauseCharts();
        }
    }

    @Override
    public void onItemUpdated(SensorDevice device) {
        if (adapter != null) {
            // Only the first row is rebound.
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onDataReceived(SensorDevice device) {
        // Readings are refreshed only while running and only for data from a BwUltraDevice.
        if (running && adapter != null && device instanceof BwUltraDevice) {
            adapter.refreshReadings();
        }
    }

    @Override
    public void resetSampling() {
        adapter.clearCharts();
        // Emptying the recycled pool forces fresh row views on the next bind instead of reusing
        // cached ones.
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
        if (adapter != null) {
            adapter.stopCharts();
            adapter.showSettingsButton();
        }
        // Returns the panel to idle with the start label.
        running = false;
        actionButton.setText(context.getResources().getString(R.string.start));
    }

    @Override
    public void clearData() {
        adapter.resetTableValues();
    }

    @Override
    public void saveAndFinish() {
        if (adapter != null) {
            // Charts are stopped before the table is built and handed to the listener. running is
            // left unchanged.
            adapter.stopCharts();
        }
        if (listener != null) {
            listener.onFinished(getCurrentMeasureTableDbModel());
        }
    }
}
