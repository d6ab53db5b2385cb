/*
 * Shows a continuous-sampling screen for one DeviceInfo: a list whose
 * MultiRAEContinuousSamplingAdapter holds per-sensor values and line charts, plus one toggle
 * button. Pressing the button while idle asks for confirmation, then sets running and resets the
 * adapter's table and charts. While running, onDataReceived refreshes the adapter, and a second
 * press calls saveAndFinish. saveAndFinish turns every adapter row into a MeasureTable and hands
 * it to the SamplingListener. The other lifecycle overrides are called from outside and mostly
 * forward to chart operations on the adapter, while touches go through MyRecyclerView's
 * interceptor.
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
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.continuous_sampling.adapter.MultiRAEContinuousSamplingAdapter;
import com.honeywell.his.ha.dc.ble.command.SensorDevice;
import com.honeywell.his.ha.dc.c.d.n.model.LineChartData;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;
import com.honeywell.his.ha.dc.c.d.n.model.SensorData;
import com.honeywell.his.ha.dc.c.d.n.model.SensorReading;
import com.honeywell.his.ha.dc.multirae.sensor.DeviceInfo;
import com.honeywell.his.ha.dc.gasdisplay.GasDisplayManager;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;

import java.util.Map;

public class MultiRAEContinuousSamplingView extends BaseContinuousSamplingView {
    private MyRecyclerView recyclerView; // 图表部分用recyclerView实现
    private MultiRAEContinuousSamplingAdapter adapter;

    /**
     * The device whose sensors are listed; it is handed to the adapter and used by position for
     * the unit and oxygen lookups in buildMeasureData.
     */
    private DeviceInfo samplingDevice;

    private SamplingListener callback;



    /**
     * initClickListener must run before initViews, because initViews attaches clickListener to the
     * button; in the other order the button would get a null listener.
     */
    public MultiRAEContinuousSamplingView(Context context, SamplingListener callback, DeviceInfo samplingDevice) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.samplingDevice = samplingDevice;
        initClickListener();
        initViews();
    }

    /**
     * Walks the view tree from parent. The parent itself and any ViewGroup that is not a
     * RecyclerView are searched child by child, a nested RecyclerView is tested against the
     * touch's raw screen position, and any other leaf returns false. Because the root is only
     * descended into, the result is true only when the touch falls inside a RecyclerView nested in
     * the list, not merely inside the list.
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
     * Inclusive bounds test in screen coordinates using the measured size. Example: a view at
     * screen (0, 200) measuring 1080 by 600 accepts y from 200 to 800, so y = 800 is a hit and y =
     * 801 is not.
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
     * entry's position in that order, so the iteration order decides which unit and oxygen flag
     * from GasDisplayManager each row gets.
     */
    private SensorData buildMeasureData() {
        SensorData sensorData = new SensorData();
        // 每一行传感器的数据
        // 从adapter中封装数据
        int index = 0;
        for (Map.Entry<String, MultiRAEContinuousSamplingAdapter.ReadingItem> entry : adapter.getReadings().entrySet()) {
            String unit = GasDisplayManager.getInstance().getFormatNameAt(samplingDevice, index);
            MultiRAEContinuousSamplingAdapter.ReadingItem readingEntry = entry.getValue();

            SensorReading item = new SensorReading();
            item.setOtherData(readingEntry.getShowName(), readingEntry.getValue(), readingEntry.getCfText());
            // The low limit is stored as the STEL value and the high limit as the TWA value, both
            // with the unit looked up at this index.
            item.setStelValue(readingEntry.getLowLimit());
            item.setTwaValue(readingEntry.getHighLimit());
            item.setTwaAndStelUnit(unit);
            item.setSensorName(entry.getKey());
            item.setOxy(GasDisplayManager.getInstance()
                    .isOxygenAt(samplingDevice, index));

            // Stored values and the chart view are looked up by display name, while setSensorName
            // above takes the map key.
            float firstValue = GasDisplayManager.getInstance()
                    .getFirstStoredValue(readingEntry.getShowName());
            float secondValue = GasDisplayManager.getInstance()
                    .getSecondStoredValue(readingEntry.getShowName());

            // A value of -1 from either lookup skips the chart, so a row with one missing stored
            // value is saved without LineChartData.
            if (firstValue != -1 && secondValue != -1) {
                item.setLineChartData(new LineChartData(
                        ChartManager.getInstance()
                                .getMaxValue(adapter.getChartViews()
                                        .get(readingEntry.getShowName())),
                        adapter.getChartViews().get(readingEntry.getShowName()).getLineOriginalPoints(),
                        String.valueOf(firstValue),
                        unit,
                        String.valueOf(secondValue),
                        unit
                ));
            }

            sensorData.getMeasureDataInfo().getSensorReadingItemDbModels().add(item);
            // index advances for every entry, including those without chart data, so positions
            // stay aligned with the iteration order.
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
        adapter = new MultiRAEContinuousSamplingAdapter(context, samplingDevice); // adapter中包含了值和图表
        recyclerView.setAdapter(adapter);
        // The interceptor returns 1 when isTouchInRecycler finds the touch on a nested
        // RecyclerView and 2 otherwise; MyRecyclerView decides what each code does.
        recyclerView.setMyRecyclerViewCallback(new MyRecyclerView.TouchInterceptor() {
            @Override
            public int intercept(MotionEvent event) {
                return isTouchInRecycler(recyclerView, recyclerView, event) ? 1 : 2;
            }
        });
        actionButton = findViewById(R.id.btnToggle);
        actionButton.setOnClickListener(clickListener);
        // The button starts unclickable and disabled, and startSampling disables it again.
        actionButton.setClickable(false);
        actionButton.setEnabled(false);
    }

    private void initClickListener() {
        clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While running, a press saves at once with no dialog; only a press while idle
                // asks for confirmation.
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
                                // The table is cleared and the charts restored before
                                // callback.onToggled, so the listener is told only after the
                                // adapter is reset.
                                if (adapter != null) {
                                    adapter.clearTableValues();
                                    adapter.hideSettingsIcon();
                                    adapter.restoreCharts();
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
            adapter.recycleCharts();
        }
    }

    @Override
    public void startSampling() {
        actionButton.setClickable(false);
        actionButton.setEnabled(false);
        // resetSampling below calls showSettingsIcon after this hide and sets running false. The
        // method therefore leaves the view idle, with the icon visible and the start label.
        // resetData runs last, after the charts are cleared.
        adapter.clearTableValues();
        adapter.hideSettingsIcon();
        resetSampling();
        adapter.resetData();
    }

    @Override
    public void finishSampling() {
        // Charts are created before refreshIfReady, then GasDisplayManager refreshes this device's
        // sensors.
        adapter.createCharts();
        adapter.refreshIfReady();
        GasDisplayManager.getInstance().refreshSensors(samplingDevice);
    }

    @Override
    public void pauseSampling() {
        if (adapter != null) {
            adapter.reattachCharts();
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
            adapter.stopCharts();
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
        // Packets are ignored while idle and when the device is not a DeviceInfo.
        if (running) {
            if (adapter != null && device instanceof DeviceInfo) {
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
            adapter.resumeCharts();
            adapter.showSettingsIcon();
        }
        // running is reset here, so every caller of resetSampling, including startSampling, leaves
        // the view idle.
        running = false;
        actionButton.setText(context.getResources().getString(R.string.start));
    }

    // 清空数据
    @Override
    public void clearData() {
        adapter.clearTableValues();
    }

    @Override
    public void saveAndFinish() {
        if (adapter != null) {
            // Charts are restored before the snapshot is taken; running is not changed by this
            // method.
            adapter.resumeCharts();
        }
        if (callback != null) {
            callback.onFinished(getCurrentMeasureTableDbModel());
        }
    }
}
