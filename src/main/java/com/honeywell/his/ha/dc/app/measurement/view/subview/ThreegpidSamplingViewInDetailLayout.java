/*
 * Shows the sampling panel for a 3GPID sensor: a collapsible list of past samples plus TWA, STEL
 * and peak rows, each value colored against warning and alarm thresholds. The base class's
 * bindData stores the data and mode and then calls refreshData. refreshData refills the sample
 * list from the first reading item, writes the three summary values and units, and finally sets
 * panel and peak visibility for the display mode. A toggle icon shows or hides the sample list and
 * resizes the enclosing containers by the list's cached height.
 */
package com.honeywell.his.ha.dc.app.measurement.view.subview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.sensor.reading.SensorReading;
import com.honeywell.his.ha.dc.c.d.n.model.LineChartData;
import com.honeywell.his.ha.dc.c.l.adapter.ReadingHistoryAdapter;
import com.honeywell.his.ha.dc.c.l.metric.MetricSourceFactory;
import com.honeywell.his.ha.dc.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

public class ThreegpidSamplingViewInDetailLayout extends BaseSamplingViewInDetailLayout {
    private RecyclerView samplingView;
    private RelativeLayout peakLayout;
    private TextView twaUnitText,
            stelUnitText,
            peakUnitText;
    private ImageView toggleIcon;
    private TextView twaValueText,
            stelValueText,
            peakValueText;
    /**
     * The adapter is given this list; refreshData clears and refills this same object before
     * notifying, rather than replacing the field.
     */
    private List<SensorReading> samplings = new ArrayList<>();
    private ReadingHistoryAdapter samplingAdapter;
    private View chartContainer;
    /**
     * Height of the sample list, captured on the first toggle click that measures a nonzero
     * height; 0 means not yet captured.
     */
    private int expandedHeight;



    public ThreegpidSamplingViewInDetailLayout(Context context) {
        this(context, null);
    }

    public ThreegpidSamplingViewInDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(this.context, R.layout.ppid_sampling_panel, this);

        bindViews();
    }

    /**
     * Returns the text color for a value. Both thresholds are read for the "3gpid" key, and the
     * value is scaled for its unit before comparing. Example: with warn 50 and alarm 100, a scaled
     * 75 gives the warning color, 100 the alarm color and 20 white. A "---" value fails to parse,
     * and any exception falls back to white.
     */
    private int colorFor(String unit, String value) {
        Resources resources = context.getResources();
        try {
            float parsedValue = Float.parseFloat(value);

            float alarm = MetricSourceFactory.defaultSource().getSecondStoredValue("3gpid");
            float warn = MetricSourceFactory.defaultSource().getFirstStoredValue("3gpid");
            float converted = MetricSourceFactory.scaleValue(unit ,parsedValue);

            if (converted >= alarm) {
                return resources.getColor(R.color.specified_alarm);
            }
            if (converted >= warn) {
                return resources.getColor(R.color.specified_warn);
            }
            return resources.getColor(R.color.white);
        } catch (Exception e) {
            e.printStackTrace();
            return resources.getColor(R.color.white);
        }
    }

    private void bindViews() {
        samplingView = (RecyclerView) findViewById(R.id.rv_samplings);
        samplingView.setVisibility(VISIBLE);
        samplingView.setLayoutManager(new LinearLayoutManager(context));
        samplingAdapter = new ReadingHistoryAdapter(context, samplings);
        samplingView.setAdapter(samplingAdapter);
        // The TWA, STEL and peak rows reuse the same child ids, so each lookup is scoped to its
        // own row layout.
        RelativeLayout twaLayout = (RelativeLayout) findViewById(R.id.layout_twa);
        TextView twaLabel = (TextView)twaLayout.findViewById(R.id.tv_item_label);
        twaLabel.setText(R.string.NormalTWA);
        twaValueText = (TextView) twaLayout.findViewById(R.id.tv_item_value);
        twaUnitText = (TextView) twaLayout.findViewById(R.id.tv_item_unit);

        RelativeLayout stelLayout = (RelativeLayout) findViewById(R.id.layout_stel);
        TextView stelLabel = (TextView)stelLayout.findViewById(R.id.tv_item_label);
        stelLabel.setText(R.string.NormalSTEL);
        stelValueText = (TextView) stelLayout.findViewById(R.id.tv_item_value);
        stelUnitText = (TextView) stelLayout.findViewById(R.id.tv_item_unit);

        peakLayout = (RelativeLayout) findViewById(R.id.layout_peak);
        TextView peakLabel = (TextView)peakLayout.findViewById(R.id.tv_item_label);
        peakLabel.setText(R.string.PEAK);
        peakValueText = (TextView) peakLayout.findViewById(R.id.tv_item_value);
        peakUnitText = (TextView) peakLayout.findViewById(R.id.tv_item_unit);

        chartContainer = findViewById(R.id.chart_container);
        toggleIcon = (ImageView) findViewById(R.id.iv_toggle_samplings);
        toggleIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured while the list is still visible, since bindViews makes it VISIBLE; if
                // it measures 0, it is captured again on a later click.
                if (expandedHeight == 0)
                    expandedHeight = samplingView.getMeasuredHeight();

                ViewGroup parent = (ViewGroup) chartContainer.getParent();
                ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
                ViewGroup.LayoutParams grandparentParams = ((ViewGroup) parent.getParent()).getLayoutParams();
                // Both the parent and grandparent heights are set from the chart container's
                // current height. Example: a container measured at 600 with a cached list height
                // of 400 gives 1000 when expanding and 200 when collapsing.
                if (samplingView.getVisibility() == GONE) {
                    samplingView.setVisibility(VISIBLE);
                    toggleIcon.setImageResource(R.drawable.arrow_h_expand);
                    parentParams.height = chartContainer.getMeasuredHeight() + expandedHeight;
                    grandparentParams.height = chartContainer.getMeasuredHeight() + expandedHeight;
                } else {
                    samplingView.setVisibility(GONE);
                    toggleIcon.setImageResource(R.drawable.arrow_h_fold);
                    parentParams.height = chartContainer.getMeasuredHeight() - expandedHeight;
                    grandparentParams.height = chartContainer.getMeasuredHeight() - expandedHeight;
                }
                // The changed layout params take effect only after this layout request.
                parent.requestLayout();
            }
        });
    }

    /**
     * Modes other than 1, 4 and 5 leave visibility as it is, so modes 0, 2 and 3 stay hidden by
     * the base class's updateVisibility.
     */
    private void updatePanelVisibility() {
        // 模式1不显示峰值，模式4、5显示峰值
        switch (displayMode) {
            case 1:
                setVisibility(VISIBLE);
                peakLayout.setVisibility(GONE);
                break;

            case 4:
            case 5:
                setVisibility(VISIBLE);
                peakLayout.setVisibility(VISIBLE);
                break;
        }
    }

    @Override
    public void refreshData() {
        samplings.clear();
        // Only the first reading item is shown; an empty item list throws
        // IndexOutOfBoundsException. A null line chart leaves the sample list empty.
        com.honeywell.his.ha.dc.c.d.n.model.SensorReading readingItemDbModel = sensorData.getMeasureDataInfo().getSensorReadingItemDbModels().get(0);
        LineChartData lineChartDbModel = readingItemDbModel.getLineChartData();
        if (lineChartDbModel != null) {
            samplings.addAll(lineChartDbModel.getSamplings());

        }
        samplingAdapter.notifyDataSetChanged();

        String unit = readingItemDbModel.getTwaAndStelUnit();
        float twaValue = readingItemDbModel.getTwaValue();
        // TWA shows "---" when flagged special or still at its initial value; otherwise it uses
        // the grouped format.
        String showTwaValue = readingItemDbModel.isTwaSpecialReading() || com.honeywell.his.ha.dc.c.d.n.model.SensorReading.isInitReading(twaValue) ? "---" : FormatUtil.formatWithGrouping(twaValue);
        twaValueText.setText(showTwaValue);
        // The color is computed from the raw float string rather than the grouped text, which
        // Float.parseFloat would reject if it holds separators; "---" yields white.
        twaValueText.setTextColor(colorFor(unit, "---".equals(showTwaValue) ? showTwaValue : String.valueOf(twaValue)));
        twaUnitText.setText(unit);

        float stelValue = readingItemDbModel.getStelValue();
        String showStelValue = readingItemDbModel.isStelSpecialReading() || com.honeywell.his.ha.dc.c.d.n.model.SensorReading.isInitReading(stelValue) ? "---" : FormatUtil.formatWithGrouping(readingItemDbModel.getStelValue());
        stelValueText.setText(showStelValue);
        stelValueText.setTextColor(colorFor(unit, "---".equals(showStelValue) ? showStelValue : String.valueOf(stelValue)));
        stelUnitText.setText(unit);

        // Unlike TWA and STEL, peak checks only its special-reading flag, not the initial-value
        // test.
        String showPeakValue = readingItemDbModel.isPeakSpecialReading() ? "---" : FormatUtil.formatWithGrouping(readingItemDbModel.getPeakValue());
        peakValueText.setText(showPeakValue);
        peakValueText.setTextColor(colorFor(unit, "---".equals(showPeakValue) ? showPeakValue : String.valueOf(readingItemDbModel.getPeakValue())));
        peakUnitText.setText(unit);

        // Runs last, after the base class's updateVisibility, so modes 1, 4 and 5 end up visible.
        updatePanelVisibility();
    }
}
