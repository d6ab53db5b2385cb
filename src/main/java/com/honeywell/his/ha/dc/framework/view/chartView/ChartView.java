/*
 * Base view for the chart pieces. It holds the plot bounds startX to endX and height, the values
 * map with its min and max, the margins, a shared Paint and the reading type. The constructor
 * computes minY and maxY from values and then converts the margins with DensityUtil.dp2px, so
 * subclasses draw with pixel margins and a fixed value range.
 */
package com.honeywell.his.ha.dc.framework.view.chartView;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

import com.honeywell.his.ha.dc.util.DensityUtil;
import com.honeywell.his.ha.dc.core.device.Sensor;

import java.util.HashMap;

/**
 * 图表基类 *
 */
public class ChartView extends View {
    protected DisplayMetrics displayMetrics;
    protected Sensor chartData;
    protected HashMap<String, Float> values;
    protected Paint paint;
    protected int startX;
    protected int endX;
    protected int height;
    /**
     * 1 makes subclasses print values as integers; any other value prints them as floats.
     */
    protected int readingType = 0;

    protected Float minY;
    protected Float maxY;
    /**
     * Margins are given in dp and converted once in the constructor; subclasses use leftMargin as
     * the top inset and rightMargin as the bottom inset.
     */
    protected int topMargin = 5;
    protected int leftMargin = 50;
    protected int rightMargin = 20;

    protected Context context;

    public ChartView(Context context, int startX, int endX, int height, Sensor chartData, HashMap<String, Float> values, int leftMargin, int rightMargin) {
        super(context);
        this.context = context;
        paint = new Paint();
        this.startX = startX;
        this.endX = endX;
        this.height = height;
        this.displayMetrics = getResources().getDisplayMetrics();
        this.chartData = chartData;
        this.values = values;
        getMinMaxY();
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
        scaleDimens();
    }

    /**
     * Runs once from the constructor; calling it again would convert values that are already
     * converted.
     */
    private void scaleDimens() {
        leftMargin = DensityUtil.dp2px(context, leftMargin);
        rightMargin = DensityUtil.dp2px(context, rightMargin);
        topMargin = DensityUtil.dp2px(context, topMargin);
    }

    // 单个值时最小值取0，多个值时取实际的最小/最大值
    private void getMinMaxY() {
        if (values.size() == 0) {
            minY = maxY = 0f;
        } else if (values.size() == 1) {
            minY = 0f;
            maxY = values.values().iterator().next();
        } else {
            // Example: {a: 3, b: 8} gives minY 3 and maxY 8, a single value 8 gives 0 and 8, and
            // an empty map gives 0 and 0.
            for (String key : values.keySet()) {
                Float value = values.get(key);
                if (minY == null || minY > value) {
                    minY = value;
                }
                if (maxY == null || maxY < value) {
                    maxY = value;
                }
            }
        }
    }

    /**
     * 设置读数类型 *
     */
    public void setReadingType(int unitType) {
        this.readingType = unitType;
    }
}
