/*
 * Shows a single-sensor continuous-sampling screen: a list whose
 * ThreeGPIDContinuousSamplingAdapter holds the value, peak, chart and averages, plus one toggle
 * button. Confirming a start makes SensorStatusTracker's start index the last point of the "3gpid"
 * chart series, clears its averages and sets running. Each packet is read from the device's first
 * sensor. While running, the packet is appended to the adapter together with long and short
 * averages from SensorStatusTracker. A second press calls saveAndFinish, which builds a
 * MeasureTable from the adapter summary and the tracker's stored values and passes it to the
 * SamplingListener.
 */
package com.honeywell.his.ha.dc.app.measurement.view.three_model_view.continuous_sampling;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getcapacitor.android.R;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.app.measurement.view.chart.ChartManager;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.continuous_sampling.adapter.ThreeGPIDContinuousSamplingAdapter;
import com.honeywell.his.ha.dc.ble.command.SensorDevice;
import com.honeywell.his.ha.dc.c.d.n.model.LineChartData;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;
import com.honeywell.his.ha.dc.c.d.n.model.SensorData;
import com.honeywell.his.ha.dc.c.d.device.SensorReading;
import com.honeywell.his.ha.dc.sensor.calibration.view.SensorStatusTracker;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;

import java.util.LinkedHashMap;

/**
 * 持续采样模块，展示数据表
 */
public class ThreeGPIDContinuousSamplingView extends BaseContinuousSamplingView {
    private RecyclerView recyclerView;
    private ThreeGPIDContinuousSamplingAdapter adapter;

    private com.honeywell.his.ha.dc.c.d.device.SensorDevice device;

    private SamplingListener callback;


    public ThreeGPIDContinuousSamplingView(Context context, SamplingListener callback, com.honeywell.his.ha.dc.c.d.device.SensorDevice device) {
        super(context);
        this.callback = callback;
        this.device = device;
        initClickListener();
        initViews();
    }

    // 封装数据
    private SensorData buildMeasureData() {
        SensorData sensorData = new SensorData();
        // 取得PID的数据
        sensorData.getMeasureDataInfo().setTwaStelPeakVlue(adapter.getValue(), adapter.getPeakValue(), 0, adapter.getUnit());
        // Stored values come from the tracker for sensor index 0 of this device.
        LinkedHashMap<String, Float> storedValues = SensorStatusTracker.getInstance().getValues(device, 0);
        String unit = SensorStatusTracker.getInstance().getUnit(device);

        // An empty map skips the chart, so the table then holds only the summary. Otherwise both
        // the gpid_first and gpid_second keys must be present, since floatValue on a missing entry
        // throws NullPointerException. get(0) below also needs at least one reading item.
        if (storedValues.size() > 0) {
            LineChartData data = new LineChartData(
                    ChartManager.getInstance().getMaxValue(adapter.getChart()),
                    adapter.getChart().getLineOriginalPoints(),
                    String.valueOf(storedValues.get(MCSApplication.getInstance().getString(R.string.gpid_first)).floatValue()),
                    unit,
                    String.valueOf(storedValues.get(MCSApplication.getInstance().getString(R.string.gpid_second)).floatValue()),
                    unit
            );
            sensorData.getMeasureDataInfo().getSensorReadingItemDbModels().get(0).setLineChartData(data);
        }

        return sensorData;
    }

    private void initViews() {
        View.inflate(context, R.layout.view_continuous_sampling, this);
        recyclerView = findViewById(R.id.listContent);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // 设置adapter
        adapter = new ThreeGPIDContinuousSamplingAdapter(context, device); // adapter中包含了值和图表
        recyclerView.setAdapter(adapter);
        // The summary is reset as soon as the adapter exists, before any packet arrives.
        adapter.resetSummary();
        actionButton = findViewById(R.id.btnToggle);
        actionButton.setOnClickListener(clickListener);
        // The button starts unclickable and disabled.
        actionButton.setClickable(false);
        actionButton.setEnabled(false);
    }

    private void initClickListener() {
        clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While running, a press saves at once; only a press while idle shows the
                // confirmation dialog.
                if (running) {
                    saveAndFinish();
                    return;
                }
                // The cast requires an Activity context; any other Context throws
                // ClassCastException here.
                DialogUtils.showConfirmDialog((Activity) context,context.getResources().getString(
                        R.string.measure_dialog_title), context.getResources().getString(
                        R.string.measure_dialog_message),context.getResources().getString(
                                R.string.cancel_button),
                        null,context.getString(R.string.ok), new DialogUtils.DialogClickListener() {
                            @Override
                            public void onClick(View dialog) {
                                // The start index is the last index of the "3gpid" series at
                                // confirmation, so 120 stored points give 119 and an empty series
                                // gives -1. Both averages are set to -1 before running changes.
                                SensorStatusTracker.getInstance().setStartIndex(ChartManager.getInstance().getData("3gpid").size() - 1);
                                SensorStatusTracker.getInstance().setShortAverage(-1);
                                SensorStatusTracker.getInstance().setLongAverage(-1);
                                running = !running;
                                actionButton.setText(context.getResources().getString(
                                        running ? R.string.stop : R.string.start));
                                if (adapter != null) {
                                    adapter.resetSummary();
                                    adapter.startChart();
                                    // The pool is cleared before notifyDataSetChanged so the chart
                                    // row is bound fresh after startChart.
                                    recyclerView.getRecycledViewPool().clear();
                                    adapter.notifyDataSetChanged();
                                }
                                callback.onToggled();
                            }
                        });
            }
        };
    }

    @Override
    public void stopSampling() {
        if (adapter != null) {
            adapter.pauseChart();
        }
    }

    @Override
    public void finishSampling() {
    }

    @Override
    public void pauseSampling() {
        if (adapter != null) {
            adapter.resumeChart();
        }
    }

    @Override
    public MeasureTable getCurrentMeasureTableDbModel() {
        MeasureTable measureTable = new MeasureTable();
        measureTable.setType(1);
        measureTable.setData(buildMeasureData());
        return measureTable;
    }


    @Override
    public void resumeSampling() {
        if (adapter != null) {
            adapter.stopChart();
        }
    }

    @Override
    public void onItemUpdated(SensorDevice device) {
        // Any non-null device triggers a full rebind, whether or not sampling is running.
        if (device != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDataReceived(SensorDevice device) {
        // This runs on every packet, even when not running. The first sensor must be a SensorReading,
        // or the cast throws ClassCastException.
        float value = ((SensorReading)device.getSensorMap()[0]).getDisplayValue();
        String unit = ((SensorReading)device.getSensorMap()[0]).getSensorUnit().getName();
        int decimals = ((SensorReading)device.getSensorMap()[0]).getDecimals();
        if (running) {
            // Each sample is stamped with System.currentTimeMillis at arrival, not with a time
            // from the device.
            adapter.addSample(System.currentTimeMillis(), value, unit);
            // setSummary takes the long average first and the short average second, both computed
            // over the "3gpid" series with the packet's unit and decimals.
            adapter.setSummary(SensorStatusTracker.getInstance().computeLongAverage(unit, decimals, "3gpid"),
                    SensorStatusTracker.getInstance().computeShortAverage(unit, decimals, "3gpid"),
                    unit);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 清空采样，相当于重新加载
     */
    @Override
    public void resetSampling() {
        adapter.clearSamples();
        // The recycled view pool is cleared so notifyDataSetChanged binds fresh holders instead of
        // reusing ones with old samples.
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();  // 刷新列表，之后图表view会加载
        if (adapter != null) {
            adapter.detachChart();
        }
        // running is reset here, so every caller of resetSampling leaves the view idle with the
        // start label.
        running = false;
        actionButton.setText(context.getResources().getString(R.string.start));
    }

    // 清空数据
    @Override
    public void clearData() {
        adapter.resetSummary();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void saveAndFinish() {
        if (adapter != null) {
            // The chart is detached before the snapshot is taken; running is not changed by this
            // method.
            adapter.detachChart();
        }
        if (callback != null) {
            callback.onFinished(getCurrentMeasureTableDbModel());
        }
    }
}
