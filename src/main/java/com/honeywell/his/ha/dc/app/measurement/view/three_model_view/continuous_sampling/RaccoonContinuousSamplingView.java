/*
 * Shows a continuous-sampling screen for one RaccoonDevice: a list whose RaccoonSensorPanelAdapter
 * holds per-sensor values and line charts, plus one toggle button. Pressing the button while idle
 * asks for confirmation, then sets running and rebuilds the adapter's readings and charts. While
 * running, onDataReceived refreshes the adapter, and a second press calls saveAndFinish.
 * saveAndFinish turns every adapter entry into a MeasureTable for the SamplingListener. The other
 * lifecycle overrides are called from outside and mostly forward to chart operations on the
 * adapter, while touches go through MyRecyclerView's interceptor.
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
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.continuous_sampling.adapter.RaccoonSensorPanelAdapter;
import com.honeywell.his.ha.dc.ble.command.SensorDevice;
import com.honeywell.his.ha.dc.c.d.n.model.LineChartData;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;
import com.honeywell.his.ha.dc.c.d.n.model.SensorData;
import com.honeywell.his.ha.dc.c.d.n.model.SensorReading;
import com.honeywell.his.ha.dc.device.raccoon.RaccoonDevice;
import com.honeywell.his.ha.dc.c.d.sensor.SensorType;
import com.honeywell.his.ha.dc.raccoon.runtime.RaccoonDataProcessor;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;

import java.util.ArrayList;
import java.util.Map;

public class RaccoonContinuousSamplingView extends BaseContinuousSamplingView {
    private MyRecyclerView recyclerView; // 图表部分用recyclerView实现
    private RaccoonSensorPanelAdapter adapter;

    /**
     * The device whose sensors are listed; it is handed to the adapter and used by position for
     * the unit lookup in buildMeasureData.
     */
    private RaccoonDevice samplingDevice;

    private SamplingListener callback;


    /**
     * initClickListener must run before initViews, because initViews attaches clickListener to the
     * button; in the other order the button would get a null listener.
     */
    public RaccoonContinuousSamplingView(Context context, SamplingListener callback, RaccoonDevice samplingDevice) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.samplingDevice = samplingDevice;
        initClickListener();
        initViews();
    }

    /**
     * Walks the view tree from parent. The parent and any ViewGroup that is not a RecyclerView are
     * searched child by child, a nested RecyclerView is tested against the raw screen position,
     * and other leaves return false. So the result is true only for touches inside a RecyclerView
     * nested in the list.
     */
    private boolean isTouchInRecycler(View parent, View v, MotionEvent event) {
        if (v == null) {
            return false;
        } else {
            if (v == parent || v instanceof ViewGroup && !(v instanceof RecyclerView)) {
                ViewGroup group = (ViewGroup) v;
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (isTouchInRecycler(parent, group.getChildAt(i), event)) {
                        return true;
                    }
                }
            } else if (v instanceof RecyclerView) {
                return isPointInRecycler((RecyclerView) v, event.getRawX(), event.getRawY());
            }
            return false;
        }
    }

    /**
     * Inclusive bounds test in screen coordinates using the measured size. Example: a view at (0,
     * 200) measuring 1080 by 600 accepts y from 200 to 800, so 800 is a hit and 801 is not.
     */
    private boolean isPointInRecycler(RecyclerView recyclerView, float x, float y) {
        int[] location = new int[2];
        boolean hit = false;
        if (recyclerView != null) {
            recyclerView.getLocationOnScreen(location);
            if (x >= location[0] && x <= location[0] + recyclerView.getMeasuredWidth()) {
                if (y >= location[1] && y <= location[1] + recyclerView.getMeasuredHeight()) {
                    hit = true;
                }
            }
        }
        return hit;
    }

    /**
     * Builds one SensorReading per adapter entry in the map's iteration order; index is the
     * entry's position and picks the unit from RaccoonDataProcessor, so the iteration order
     * decides each row's unit.
     */
    private SensorData buildMeasureData() {
        SensorData sensorData = new SensorData();
        // 每一行传感器的数据
        // 从adapter中封装数据
        int index = 0;
        for (Map.Entry<String, RaccoonSensorPanelAdapter.SensorData> entry : adapter.getSensorDataMap().entrySet()) {
            String unit = RaccoonDataProcessor.getInstance().getUnitNameAt(samplingDevice, index);
            RaccoonSensorPanelAdapter.SensorData sensorEntry = entry.getValue();

            SensorReading item = new SensorReading();
            // Every 2, 3 and 4 anywhere in the name becomes its subscript character, for example
            // "H2S" becomes "H₂S" and "NH3" becomes "NH₃". The converted name is used for the
            // display text, the stored-value lookups and the chart lookup, while setSensorName
            // keeps the raw map key.
            String name = sensorEntry.getSensorName().replace("2", "₂")
                    .replace("3", "₃").replace("4", "₄");
            item.setOtherData(name, sensorEntry.getStatus(), sensorEntry.getNote());
            item.setStelValue(sensorEntry.getValue());
            // The recent average fills the STEL field and the overall average the TWA field, and
            // both use the unit above.
            item.setTwaValue(sensorEntry.getLimit());
            item.setTwaAndStelUnit(unit);
            item.setSensorName(entry.getKey());
            // The oxygen flag comes from the raw map key, not from the position used for the unit.
            item.setOxy(SensorType.isO2Sensor(entry.getKey()));

            float firstValue = RaccoonDataProcessor.getInstance()
                    .getFirstStoredValue(name);
            float secondValue = RaccoonDataProcessor.getInstance()
                    .getSecondStoredValue(name);

            // Chart data is always attached: a missing chart view gives an empty point list, and
            // stored values are stringified unchecked, so -1 becomes "-1.0".
            LineChartView view = adapter.getCharts().get(name);
            item.setLineChartData(new LineChartData(
                    ChartManager.getInstance().getMaxValue(view),
                    view == null ? new ArrayList<>() : view.getLineOriginalPoints(),
                    String.valueOf(firstValue),
                    unit,
                    String.valueOf(secondValue),
                    unit
            ));

            sensorData.getMeasureDataInfo().getSensorReadingItemDbModels().add(item);
            // index advances for every entry so the next unit lookup matches the next position.
            index += 1;
        }

        return sensorData;
    }

    private void initViews() {
        // Inflates the shared layout into this view, so the findViewById calls below search this
        // view's own children.
        View.inflate(context, R.layout.view_continuous_sampling, this);
        recyclerView = findViewById(R.id.listContent);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // 设置adapter
        adapter = new RaccoonSensorPanelAdapter(context, samplingDevice); // adapter中包含了值和图表
        recyclerView.setAdapter(adapter);
        // Returns 1 when the touch lands on a nested RecyclerView and 2 otherwise; MyRecyclerView
        // decides what each code does.
        recyclerView.setMyRecyclerViewCallback(new MyRecyclerView.TouchInterceptor() {
            @Override
            public int intercept(MotionEvent event) {
                return isTouchInRecycler(recyclerView, recyclerView, event) ? 1 : 2;
            }
        });
        actionButton = findViewById(R.id.btnToggle);
        actionButton.setOnClickListener(clickListener);
        actionButton.setClickable(false);
        // The button starts unclickable and disabled, and startSampling disables it again.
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
                DialogUtils.showConfirmDialog((Activity) context,context.getResources().getString(R.string.measure_dialog_title),
                        context.getResources().getString(R.string.measure_dialog_message),context.getResources().getString(R.string.cancel_button),
                        null,context.getString(R.string.ok), new DialogUtils.DialogClickListener() {
                            @Override
                            public void onClick(View dialog) {
                                // This path is reached only when running was false at the press,
                                // so the toggle normally sets it true and the label becomes stop.
                                running = !running;
                                actionButton.setText(context.getResources().getString(
                                        running ? R.string.stop : R.string.start));
                                // Readings are cleared and charts rebuilt before
                                // callback.onToggled, so the listener is told only after the
                                // adapter is reset.
                                if (adapter != null) {
                                    adapter.clearReadingValues();
                                    adapter.hideSettingsButton();
                                    adapter.rebuildCharts();
                                    adapter.notifyDataSetChanged();
                                }
                                callback.onToggled();
                            }
                        });
            }
        };
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void stopSampling() {
        if (adapter != null) {
            adapter.resetCharts();
        }
    }

    @Override
    public void startSampling() {
        actionButton.setClickable(false);
        actionButton.setEnabled(false);
        // resetSampling below calls showSettingsButton after this hide and sets running false, so
        // the view ends idle with the button shown and the start label; resetData runs last.
        adapter.clearReadingValues();
        adapter.hideSettingsButton();
        resetSampling();
        adapter.resetData();
    }

    @Override
    public void finishSampling() {
        // Charts are created before refreshTableIfNeeded, then RaccoonDataProcessor checks this
        // device's sensor values.
        adapter.createCharts();
        adapter.refreshTableIfNeeded();
        RaccoonDataProcessor.getInstance().checkSensorValues(samplingDevice);
    }

    @Override
    public void pauseSampling() {
        if (adapter != null) {
            adapter.pauseCharts();
        }
    }

    @Override
    public MeasureTable getCurrentMeasureTableDbModel() {
        MeasureTable measureTable = new MeasureTable();
        measureTable.setType(1);
        // Each call builds a new table from the adapter's state at that moment.
        measureTable.setData(buildMeasureData());
        return measureTable;
    }


    @Override
    public void resumeSampling() {
        if (adapter != null) {
            adapter.startCharts();
        }
    }

    @Override
    public void onItemUpdated(SensorDevice device) {
        if (adapter != null) {
            // Only row 0 is rebound; other rows keep their binding until another notify.
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onDataReceived(SensorDevice device) {
        // Packets are ignored while idle and when the device is not a RaccoonDevice.
        if (running) {
            if (adapter != null && device instanceof RaccoonDevice) {
                adapter.refresh();
            }
        }
    }

    /**
     * 清空采样，相当于重新加载
     */
    @Override
    public void resetSampling() {
        adapter.clearCharts();
        // The recycled view pool is cleared so notifyDataSetChanged binds fresh holders instead of
        // reusing ones that held the old charts.
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();  // 刷新列表，之后图表view会加载
        if (adapter != null) {
            adapter.stopCharts();
            adapter.showSettingsButton();
        }
        // running is reset here, so every caller of resetSampling, including startSampling, leaves
        // the view idle.
        running = false;
        actionButton.setText(context.getResources().getString(R.string.start));
    }

    // 清空数据
    @Override
    public void clearData() {
        adapter.clearReadingValues();
    }

    @Override
    public void saveAndFinish() {
        if (adapter != null) {
            // Charts are stopped before the snapshot is taken; running is not changed by this
            // method.
            adapter.stopCharts();
        }
        if (callback != null) {
            callback.onFinished(getCurrentMeasureTableDbModel());
        }
    }
}
