/*
 * Drives a RecyclerView with three fixed header rows (device info, a live line chart, and a
 * current and peak summary), followed by one row per recorded sample, newest first. addSample
 * sorts each sample against two stored values read through MetricSourceFactory for the device.
 * Every sample goes into allSamples, and abnormal ones also go into abnormalSamples. shownSamples
 * points at one of the two lists, as chosen by the toggle in the summary row. One LineChartView is
 * created when the first chart holder is built and reused after that; callers drive it through
 * startChart, resumeChart, pauseChart, stopChart and detachChart, which pass it to ChartManager.
 * The summary row reads values written by setSummary or resetSummary, and one of them must run
 * before the getters.
 */
package com.honeywell.his.ha.dc.app.measurement.view.three_model_view.continuous_sampling.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.measurement.view.chart.ChartManager;
import com.honeywell.his.ha.dc.app.measurement.view.chart.LineChartView;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.FormatUtil;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.c.l.metric.MetricSourceFactory;
import com.honeywell.his.ha.dc.sensor.calibration.view.SensorStatusTracker;
import com.honeywell.his.ha.dc.c.d.device.SensorDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The adapter is the raw RecyclerView.Adapter type, so onBindViewHolder casts each holder to its
 * concrete class according to the view type of its position.
 */
public class ThreeGPIDContinuousSamplingAdapter extends RecyclerView.Adapter {
    /**
     * Used to inflate layouts, read resources and colours, and create the chart, and it is cast to
     * Activity when the detail dialog opens.
     */
    private Context context;


    /**
     * Reassigned each time a summary holder is created, and the click listener updates the icon
     * through this field rather than through its own view.
     */
    private ImageView filterToggle;
    /**
     * The device row binds only when this is non-null, while threshold lookups in colorForValue
     * and addSample pass it to MetricSourceFactory.createSource directly.
     */
    private SensorDevice device;
    /**
     * Null until setSummary or resetSummary runs, and the three getters read it without a check.
     */
    private SummaryData summary;
    /**
     * Created in refreshChart and then shared; startChart, resumeChart, pauseChart, stopChart and
     * detachChart each check it for null before use.
     */
    private LineChartView chart;
    /**
     * Container of the most recently built chart holder, which refreshChart fills with the shared
     * chart.
     */
    private LinearLayout chartContainer;

    /**
     * Holds only level 1 and level 2 samples in arrival order, and these are the same objects that
     * sit in allSamples.
     */
    private List<SamplePoint> abnormalSamples = new ArrayList<>();
    /**
     * Every sample in arrival order, with the oldest at index 0, which is why the sample rows read
     * it from the end.
     */
    private List<SamplePoint> allSamples = new ArrayList<>();
    /**
     * This field always points at one of the two lists and is never a copy. Samples added to the
     * backing list appear here without reassignment.
     */
    private List<SamplePoint> shownSamples = allSamples;// 默认展示所有
    /**
     * Flipped only by the summary row's toggle; the toggle listener and addSample both choose
     * shownSamples from it.
     */
    private boolean showAbnormalOnly = false; // false:显示全部, true:仅显示异常


    /**
     * 构造函数
     *
     * @param context 上下文
     * @param device 传感器设备
     */
    public ThreeGPIDContinuousSamplingAdapter(Context context, SensorDevice device) {

        // No views or chart are made here; the chart exists only after onCreateViewHolder has
        // built a chart row.
        this.context = context;
        this.device = device;
    }


    /**
     * Runs from the ChartViewHolder constructor, once for each new chart holder.
     */
    private void refreshChart() {
        if (chart == null) {
            // One chart view is created per adapter and reused by every chart holder. Touch is
            // disabled once, at creation.
            chart = ChartManager.getInstance().createView(context, "3gpid", 1);
            ChartManager.getInstance().setTouchEnabled(chart, false);
        }
        // resetView runs on every call, so building another chart holder also clears what the
        // chart was showing.
        ChartManager.getInstance().resetView(chart);
        // A View can have only one parent, and adding the reused chart to a new container while it
        // is still attached elsewhere throws IllegalStateException.
        if (chart.getParent() != null) {
            ((ViewGroup) chart.getParent()).removeView(chart);
        }
        // Empties the container first so the chart is its only child.
        chartContainer.removeAllViews();
        chartContainer.addView(chart);
    }

    /**
     * Returns the text colour for a summary value from the same two stored values, under the
     * "3gpid" key, that addSample uses. For example, with stored values 50 and 100, a scaled 20 is
     * grey, 75 is the warning colour and 100 is the alarm colour.
     */
    private int colorForValue(float value, String unit) {


        // A negative value marks missing or invalid data. resetSummary uses -1 for this, and it is
        // shown grey rather than compared with the thresholds.
        if (value < 0) {
            // 错误/无效数据
            return context.getResources().getColor(R.color.main_color_text_grey);
        }
        // The bands are compared against the scaled value from scaleValue, not the raw value, so
        // the unit affects which band a number falls in.
        float scaleValue = MetricSourceFactory.scaleValue(unit, value);
        // The bounds give the same split as addSample: at least the first and below the second is
        // WARN, at least the second is ALARM.
        if (scaleValue >= MetricSourceFactory.createSource(device).getFirstStoredValue("3gpid") &&
            scaleValue < MetricSourceFactory.createSource(device).getSecondStoredValue("3gpid")) {

            // WARN 区间
            return context.getResources().getColor(R.color.overAlarm);
        } else if (scaleValue >= MetricSourceFactory.createSource(device).getSecondStoredValue("3gpid")) {

            // ALARM 区间
            return context.getResources().getColor(R.color.level2alarm);
        } else {
            // SAFE 区间
            return context.getResources().getColor(R.color.main_color_text_grey);
        }
    }

    /**
     * The summary holder is created lazily on the first call. Later calls overwrite all three
     * fields.
     */
    public void setSummary(float value, float peak, String unit) {
        if (summary == null) {
            summary = new SummaryData();
        }

        // No change is notified here; the summary row shows the new values only after the list is
        // rebound.
        summary.unit = unit;
        summary.peak = peak;
        summary.value = value;
    }

    /**
     * The count follows shownSamples, so it changes both when samples are added and when the
     * filter flips.
     */
    @Override
    public int getItemCount() {
        // Three fixed rows (device, chart, summary) come before the sample rows, so an empty
        // sample list still gives 3 items.
        return shownSamples.size() + 3;
    }

    /**
     * 内部类：当前值、峰值及单位
     */
    private class SummaryData {
        /**
         * A negative value means no data, and onBindViewHolder then shows "---" in grey, as it
         * also does for peak.
         */
        private float value;
        private float peak;
        private String unit;
    }

    @Override
    public int getItemViewType(int position) {
        // View types equal the positions of the three header rows. Every later position is a
        // sample row.
        if (position == 0) return 0;
        if (position == 1) return 1;
        if (position == 2) return 2;
        // 其余均为样本行
        return 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type gets its own layout and holder class, and the casts in onBindViewHolder
        // depend on this pairing.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_sensor_grd_title, parent, false);
            return new DeviceViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_sampling_chart, parent, false);
            return new ChartViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_item_sampling_summary_unit, parent, false);
            // 绑定切换按钮
            filterToggle = view.findViewById(R.id.btn_toggle_filter);
            // The listener is attached once when the summary holder is created. filterToggle keeps
            // whichever summary holder was created last.
            filterToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag, the icon and shownSamples are updated together so the row count,
                    // the sample rows and the icon all agree on the filter.
                    showAbnormalOnly = !showAbnormalOnly;
                    filterToggle.setImageResource(showAbnormalOnly
                        ? R.drawable.icon_sampling_filter_on
                        : R.drawable.icon_sampling_filter_off);
                    // 更新数据源
                    shownSamples = showAbnormalOnly ? abnormalSamples : allSamples;
                    // The row count changes with the filter, so the whole list is rebound rather
                    // than a single item.
                    notifyDataSetChanged();
                }
            });
            return new SummaryViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.view_item_sampling_sample_unit, parent, false);
            return new SampleViewHolder(view);
        }
    }


    // ViewHolder实现

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        /**
         * These views are looked up once here and filled in onBindViewHolder from the device.
         */
        private TextView nameText;
        private TextView serialText;
        private TextView summaryText;
        private TextView lampText;
        private ImageView settingsButton;
        private ImageView deviceIcon;

        public DeviceViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_sensor_name);
            serialText = view.findViewById(R.id.tv_sensor_GRDSN);
            summaryText = view.findViewById(R.id.tv_sensor_alert_summary);
            lampText = view.findViewById(R.id.tv_lamp_value);
            settingsButton = view.findViewById(R.id.iv_sensor_parameter_show_detail);
            deviceIcon = view.findViewById(R.id.iv_sensor_grd_device_type);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The adapter's context is cast to Activity here, so the adapter must be built
                    // with an Activity.
                    showDetailDialog((Activity) context);

                }
            });

        }

        /**
         * Reads the device's parameter map, unit and decimal places from SensorStatusTracker, then
         * fills the dialog's fields, using the same unit and precision for every value.
         */
        private AlertDialog showDetailDialog(Activity activity) {
            // The returned map is keyed by localized parameter names, as the lookups in the switch
            // below show.
            LinkedHashMap<String, Float> values = SensorStatusTracker.getInstance()
                .getValues(device, 0);
            String unit = SensorStatusTracker.getInstance().getUnit(device);
            int decimal = SensorStatusTracker.getInstance().getDecimalPlacesFor(device);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, R.style.CustomAlertDialog));
            // create() only builds the dialog, and show() follows it before the content view is
            // set.
            AlertDialog detailDialog = builder.create();
            // The custom layout is set on the window after show(), and the findViewById calls
            // below look up views in that layout.
            detailDialog.show();
            detailDialog.getWindow().setContentView(R.layout.view_sensor_grd_detail);
            // Each loop index fills one fixed field, and only the first values.size() fields, up
            // to four, are filled. Values are looked up by localized parameter name. A missing
            // entry shows the invalid-value text.
            for (int i = 0; i < values.size(); i++) {
                switch (i) {
                    case 0:
                        TextView pellitSize = (TextView) detailDialog.findViewById(R.id.tv_pellitSize);
                        Float size = values.get(MCSApplication.getInstance()
                            .getString(R.string.param_name_PM2_5));
                        if (size != null) {
                            pellitSize.setText(
                                FormatUtil.formatWithPrecision(size,
                                    decimal));
                        } else {
                            pellitSize.setText(R.string.common_invalid_value);
                        }
                        TextView pellitSizeUnit = (TextView) detailDialog.findViewById(
                            R.id.tv_pellitSize_unit);
                        // The unit text is set even when the value above shows the invalid-value
                        // text.
                        pellitSizeUnit.setText(unit);
                        break;
                    case 1:
                        TextView temp = (TextView) detailDialog.findViewById(R.id.tv_temp);
                        Float temperature = values.get(MCSApplication.getInstance()
                            .getString(R.string.param_name_temp));
                        if (temperature != null) {
                            temp.setText(
                                FormatUtil.formatWithPrecision(temperature,
                                    decimal));
                        } else {
                            temp.setText(R.string.common_invalid_value);
                        }
                        TextView tempUnit = (TextView) detailDialog.findViewById(R.id.tv_humi_unit);
                        tempUnit.setText(unit);
                        break;
                    case 2:
                        TextView co2 = (TextView) detailDialog.findViewById(R.id.tv_co2);
                        Float co2Value = values.get(MCSApplication.getInstance()
                            .getString(R.string.param_name_CO2));
                        if (co2Value != null) {
                            co2.setText(
                                FormatUtil.formatWithPrecision(co2Value,
                                    decimal));
                        } else {
                            co2.setText(R.string.common_invalid_value);
                        }
                        TextView co2Unit = (TextView) detailDialog.findViewById(R.id.tv_co2_unit);
                        co2Unit.setText(unit);
                        break;
                    case 3:
                        TextView humi = (TextView) detailDialog.findViewById(R.id.tv_humi);
                        Float humidity = values.get(MCSApplication.getInstance()
                            .getString(R.string.param_name_humidity));
                        if (humidity != null) {
                            humi.setText(
                                FormatUtil.formatWithPrecision(humidity,
                                    decimal));
                        } else {
                            humi.setText(R.string.common_invalid_value);
                        }
                        TextView humiUnit = (TextView) detailDialog.findViewById(R.id.tv_pressure_unit);
                        humiUnit.setText(unit);
                        break;
                }
            }
            // The returned dialog is already showing, and the click listener ignores the return
            // value.
            return detailDialog;
        }
    }


    /**
     * Because each new holder pulls the shared chart into its own container, only the most
     * recently built chart row shows the chart.
     */
    class ChartViewHolder extends RecyclerView.ViewHolder {
        public ChartViewHolder(View view) {
            super(view);
            // refreshChart adds the chart to chartContainer, so the container must be assigned
            // before the call.
            chartContainer = view.findViewById(R.id.chart_container);
            refreshChart();
        }
    }

    /**
     * Holds the four summary text views; onBindViewHolder sets all their text and colours.
     */
    class SummaryViewHolder extends RecyclerView.ViewHolder {
        private TextView valueText, unitText, peakText, peakUnitText;

        public SummaryViewHolder(View view) {
            super(view);
            valueText = view.findViewById(R.id.value_text);
            unitText = view.findViewById(R.id.unit_text);
            peakText = view.findViewById(R.id.peak_text);
            peakUnitText = view.findViewById(R.id.peak_unit_text);
        }
    }

    /**
     * A sample row shows the value, its own unit and the formatted time, and its colour comes from
     * the level stored when the sample was added.
     */
    class SampleViewHolder extends RecyclerView.ViewHolder {
        private TextView valueText, gasText, timeText;

        public SampleViewHolder(View view) {
            super(view);
            timeText = view.findViewById(R.id.time_text);
            valueText = view.findViewById(R.id.sample_value_text);
            gasText = view.findViewById(R.id.gas_text);
        }
    }

    /**
     * Like setSummary, this only writes fields and does not notify the adapter.
     */
    public void resetSummary() {
        if (summary == null) {
            summary = new SummaryData();
        }
        // The unit is fixed to "ppb" here, whatever unit later samples carry.
        summary.unit = "ppb";
        // -1 is the no-data marker, so both value and peak display "---" in grey.
        summary.peak = -1f;
        summary.value = -1f;
    }

    // 提供给外部控制绘图、动态刷新
    public void resumeChart() {
        // Registration is skipped when the chart is already registered, so it is never added
        // twice.
        if (chart != null && !ChartManager.getInstance().isRegistered(chart)) {
            // Unlike startChart, resuming keeps the existing samples and registers with addView
            // instead of addViewWithData.
            ChartManager.getInstance().markLayoutChanged(chart);
            ChartManager.getInstance().addView(chart);
        }
    }

    /**
     * 添加样本点
     *
     * @param time 时间
     * @param value 数值
     * @param unit 单位
     */
    public void addSample(long time, float value, String unit) {
        // Builds the point, gives it a level, appends it and re-points shownSamples, but notifies
        // nothing, so the caller must refresh the list.
        SamplePoint sample = new SamplePoint();
        sample.value = value;
        sample.timestamp = time;
        sample.unit = unit;
        float scaleValue = MetricSourceFactory.scaleValue(sample.unit, sample.value);
        // A sample between the first and second stored values is level 1, and one at or above the
        // second is level 2. Both levels also go into abnormalSamples, so an abnormal sample sits
        // in both lists. A sample below the first value goes only into allSamples.
        if (scaleValue >= MetricSourceFactory.createSource(device)
            .getFirstStoredValue("3gpid") &&
            scaleValue < MetricSourceFactory.createSource(device)
                .getSecondStoredValue("3gpid")) {
            // With stored values 50 and 100, a scaled 60 gets level 1, a scaled 120 gets level 2,
            // and a scaled 30 keeps level 0 and goes only into allSamples.
            sample.level = 1;
            abnormalSamples.add(sample);
        } else if (scaleValue >= MetricSourceFactory.createSource(device)
            .getSecondStoredValue("3gpid")) {
            sample.level = 2;
            abnormalSamples.add(sample);
        }
        // Appended after any abnormal add, so both lists keep arrival order.
        allSamples.add(sample);
        // Re-point after every add so the shown list follows the current filter state.
        shownSamples = showAbnormalOnly ? abnormalSamples : allSamples;

    }

    /**
     * level: 0 below the first stored value, 1 in the warning band, 2 at or above the second
     * stored value.
     */
    public class SamplePoint {
        private long timestamp;
        private float value;
        private String unit;

        /**
         * Stays 0 for samples below the first stored value, which are shown grey.
         */
        private int level = 0;
    }

    /**
     * Notifies nothing, so the list drops back to the three header rows only at the next rebind.
     */
    public void clearSamples() {
        ChartManager.getInstance().resetView(chart);
        // shownSamples aliases one of these lists, so it is emptied as well.
        allSamples.clear();
        abnormalSamples.clear();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is computed from the position, so each cast below matches the holder
        // onCreateViewHolder built for that type.
        int type = getItemViewType(position);
        if (type == 0) {
            DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
            if (device != null) {
                deviceViewHolder.nameText.setText(
                    DeviceType.getShowInfoDeviceName(device.getModelName()));
                deviceViewHolder.serialText.setText(device.getSerialNumber());
                // When the device has no summary info, the summary text keeps whatever it showed
                // before.
                if (device.getSensorSummaryInfo() != null) {
                    deviceViewHolder.summaryText.setText(
                        device.getSensorSummaryInfo().getName());
                }

                String lamp = device.getLampValue();
                // An empty lamp value leaves the text as it was.
                if (!StringUtil.isEmpty(lamp)) {
                    deviceViewHolder.lampText.setText(
                        context.getResources().getString(R.string.format_ppb, lamp));
                }
                // The settings button is shown only when the device has parameter values for the
                // detail dialog.
                if (device.getParaValueMap().size() > 0) {
                    deviceViewHolder.settingsButton.setVisibility(View.VISIBLE);
                } else {
                    deviceViewHolder.settingsButton.setVisibility(View.GONE);
                }
                // The icon comes from the model name looked up through DeviceType.
                deviceViewHolder.deviceIcon.setImageResource(
                    DeviceType.fromValue(device.getModelName()).getIconID());
            }
        } else if (type == 1) {
            // The chart row binds no data. Drawing is driven through startChart, resumeChart,
            // pauseChart and stopChart.
            ChartViewHolder chartVH = (ChartViewHolder) holder;
            // 图表数据和渲染由外部驱动
        } else if (type == 2) {
            // summary stays null until setSummary or resetSummary is called. Until then the
            // summary row binds nothing.
            SummaryData summary = this.summary;
            if (summary != null) {
                SummaryViewHolder summaryVH = (SummaryViewHolder) holder;
                // The value is formatted with grouping, and a negative value becomes "---";
                // colorForValue also turns it grey, so missing value and missing peak look the
                // same.
                String value = summary.value < 0 ? "---"
                    : FormatUtil.formatWithGrouping(this.summary.value);
                summaryVH.valueText.setText(value);
                summaryVH.unitText.setText(this.summary.unit);
                summaryVH.valueText.setTextColor(
                    colorForValue(this.summary.value, this.summary.unit));
                String peak = this.summary.peak < 0 ? "---"
                    : FormatUtil.formatWithGrouping(this.summary.peak);
                summaryVH.peakText.setText(peak);
                summaryVH.peakUnitText.setText(this.summary.unit);
                summaryVH.peakText.setTextColor(
                    colorForValue(this.summary.peak, this.summary.unit));
            }
        } else {
            SampleViewHolder sampleVH = (SampleViewHolder) holder;
            // Rows after the three header rows list samples newest first. With 5 samples, position
            // 3 maps to index 4 and position 7 maps to index 0.
            SamplePoint sample = shownSamples.get(
                shownSamples.size() - position + 2);
            // 颜色分级
            if (sample.level == 1) {
                // The colour follows the level set when the sample was added, so a later change to
                // the stored values does not recolour existing rows.
                sampleVH.valueText.setTextColor(
                    context.getResources().getColor(R.color.overAlarm));
            } else if (sample.level == 2) {
                sampleVH.valueText.setTextColor(
                    context.getResources().getColor(R.color.level2alarm));
            } else {
                sampleVH.valueText.setTextColor(
                    context.getResources().getColor(R.color.main_color_text_grey));
            }

            // The raw value is shown with grouping rather than the scaled value used for the
            // level.
            sampleVH.valueText.setText(FormatUtil.formatWithGrouping(sample.value));
            // The timestamp is formatted with the pattern DateUtils returns at bind time.
            sampleVH.timeText.setText(
                DateUtils.formatDate(DateUtils.getDatePattern(), sample.timestamp));
            sampleVH.gasText.setText(sample.unit);
        }

    }

    // 提供给外部控制绘图、动态刷新

    /**
     * 暂停图表
     */
    public void pauseChart() {
        // Resets the chart view without clearing the sample lists.
        if (chart != null) {
            ChartManager.getInstance().resetView(chart);
        }
    }

    /**
     * Samples are cleared first, and then the chart is registered only when ChartManager does not
     * already hold it.
     */
    public void startChart() {
        if (chart != null) {
            // Old samples are dropped before drawing restarts, so the list and the new chart run
            // start together.
            clearSamples();
            if (!ChartManager.getInstance().isRegistered(chart)) {
                // Continuous drawing is switched on only at first registration, so a chart that is
                // already registered keeps its current mode.
                ChartManager.getInstance().setContinueDraw(chart, true);
                ChartManager.getInstance().addViewWithData(chart);
            }
        }
    }

    /**
     * Returns null until a chart row has been built.
     */
    public LineChartView getChart() {
        return chart;
    }

    /**
     * 获取峰值
     */
    public float getPeakValue() {
        // summary must be set by setSummary or resetSummary first. Before that it is null.
        return summary.peak;
    }

    /**
     * Has the same precondition as getPeakValue: setSummary or resetSummary must have run.
     */
    public float getValue() {
        return summary.value;
    }

    public String getUnit() {
        return summary.unit;
    }

    /**
     * Only redraws the chart; it stays registered with ChartManager until detachChart removes it.
     */
    public void stopChart() {
        if (chart != null) {
            ChartManager.getInstance().redraw(chart);
        }
    }

    /**
     * 释放资源
     */
    public void detachChart() {
        // Called with a null chart, this does nothing.
        if (chart != null) {
            // Removes from ChartManager the chart that startChart or resumeChart added; both check
            // isRegistered before adding it again.
            ChartManager.getInstance().removeView(chart);
        }
    }


}
