/*
 * Draws the fixed left-hand axis column of a chart: a shaded background up to startX, a centered
 * title and subtitle, one label per entry in values at its height on the value scale, and a dashed
 * guide line from startX to endX at each label. An optional threshold label and an optional icon
 * are drawn after them. The constructor stores the header data and then calls the subclass's init,
 * which has to fill labelColors, because onDraw reads a color for every key in values. Heights use
 * the same mapping as RuntimeReadingView: maxY at leftMargin and minY at height - rightMargin.
 */
package com.honeywell.his.ha.dc.framework.view.chartView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.honeywell.his.ha.dc.util.DensityUtil;
import com.honeywell.his.ha.dc.core.device.Sensor;

import java.util.HashMap;

/**
 * 图表中的表头 *
 */
public abstract class AlarmView extends ChartView {
    /**
     * Shared colors; valueColor is used for the threshold label. Because they are static, every
     * instance uses the same values.
     */
    protected static int warnColor = Color.parseColor("#C69A1F");
    protected static int valueColor = Color.BLACK;
    protected static int alarmColor = Color.parseColor("#B9261C");
    protected static int customColor = Color.parseColor("#6A3D9A");

    protected static int titleColor = Color.BLACK;
    protected static int labelColor = Color.GRAY;
    protected static int defaultColor = 0;
    protected static int backgroundColor = Color.parseColor("#F0F0F0");
    /**
     * Label color for each key of values, filled by the subclass in init().
     */
    protected HashMap<String, Integer> labelColors;
    private String title;
    private String subtitle;
    private Integer iconRes;
    /**
     * Drawn only when it is non-null and at least 0.
     */
    private Float threshold;

    /**
     * Lengths below are in dp and text sizes in sp, both converted while drawing.
     */
    private int lineWidth = 1;
    private int titleSize = 17;
    private int labelSize = 13;
    private int yTextSize = 10;
    private int lineGap = 5;
    private int lineLength = 5;
    private int iconOffsetX = 10;
    private int iconY = 5;
    private int titleY = 0;
    private int subtitleGap = 0;

    public AlarmView(Context context, String title, String subtitle, int startX, int endX, int height, HashMap<String, Float> values, Float threshold, Sensor sensor, int leftMargin, int rightMargin, Integer iconRes) {
        super(context, startX, endX, height, sensor, values, leftMargin, rightMargin);
        this.title = title;
        this.subtitle = subtitle;
        this.threshold = threshold;
        this.iconRes = iconRes;
        // init() runs inside this constructor, before any subclass field initializers, so it
        // cannot rely on values those initializers set.
        init();
    }

    public abstract void init();

    /**
     * 创建线组数组
     *
     * @param yplot y轴位置
     * @return 线组
     */
    private float[] buildLinePoints(int yplot) {
        int groupCount = 0;
        // Each group is a dash of lineLength dp followed by a gap of lineGap dp. At density 2 that
        // is 10 px + 10 px = 20 px, so startX 100 and endX 400 give 300 / 20 + 1 = 16 dashes, the
        // last one from 400 clipped to 400.
        int groupLength = DensityUtil.dip2px(context, lineGap) + DensityUtil.dip2px(context, lineLength);
        groupCount = (endX - startX) / groupLength + 1;
        // Four floats per dash (x0, y0, x1, y1), as Canvas.drawLines expects.
        float[] lines = new float[groupCount * 4];
        for (int i = 0; i < groupCount; i++) {
            lines[i * 4] = startX + (groupLength * i);
            lines[i * 4 + 1] = yplot;
            lines[i * 4 + 2] = lines[i * 4] + DensityUtil.dip2px(context, lineLength);
            if (i == groupCount - 1 && endX < lines[i * 4 + 2]) {
                lines[i * 4 + 2] = endX;
            }
            lines[i * 4 + 3] = yplot;
        }
        return lines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        //设置背景
        paint.setColor(backgroundColor);
        // Shades only the axis column left of startX.
        canvas.drawRect(0, 0, startX, height, paint);
        //设置标题
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(titleColor);
        paint.setTextSize(titleSize * displayMetrics.scaledDensity);
        int titleX = (int) (this.getWidth() / 2 - paint.measureText(title) / 2);
        // Places the baseline one full text height below the titleY offset, so the top of the
        // title sits at that offset.
        int titleY = (int) (DensityUtil.dip2px(context, this.titleY) + (paint.descent() - paint.ascent()));
        canvas.drawText(title, titleX, titleY, paint);
        float titleBottom = paint.descent() - paint.ascent();
        //设置副标题
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(labelColor);
        paint.setTextSize(labelSize * displayMetrics.scaledDensity);
        int subtitleX = (int) (this.getWidth() / 2 - paint.measureText(subtitle) / 2);
        // The subtitle baseline sits one subtitle height, plus the title's height and subtitleGap,
        // below the same offset.
        int subtitleY = (int) (DensityUtil.dip2px(context, this.titleY) + (paint.descent() - paint.ascent()) + titleBottom + DensityUtil.dip2px(context, subtitleGap));
        canvas.drawText(subtitle, subtitleX, subtitleY, paint);
        // leftMargin acts as the top inset and rightMargin as the bottom inset of the plot area.
        int validHeight = (height - rightMargin - leftMargin);
        //设置坐标值， 并且绘制y轴上标记
        for (String key : values.keySet()) {
            Float value = values.get(key);
            int yPos;
            if (maxY != null && minY != null && maxY - minY != 0) {
                // Maps each value to y linearly. Example: height 300, leftMargin 50 and
                // rightMargin 20 give validHeight 230; with minY 0 and maxY 100, a value of 25
                // lands at 50 + 230 * 0.75 = 222. A zero range puts every label at the bottom.
                yPos = (((int) (leftMargin + validHeight * ((maxY - values.get(key)) / (maxY - minY)))));
            } else {
                yPos = leftMargin + validHeight;
            }
            // readingType 1 prints the value truncated to an integer.
            String strValue = readingType == 1 ? String.valueOf((int) (float) value) : String.valueOf(value);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(labelColors.get(key));
            paint.setTextSize(yTextSize * displayMetrics.scaledDensity);
            //设置y轴上标记显示位置
            int offsetX = (int) (startX - paint.measureText(strValue)) / 2;
            offsetX = topMargin < offsetX ? topMargin : offsetX;
            int valueX = (int) (startX - offsetX - paint.measureText(strValue));
            // Shifts the baseline so the text is vertically centered on yPos.
            int valueY = (int) (yPos + (Math.abs(paint.ascent()) - paint.descent()) / 2);
            canvas.drawText(strValue, valueX, valueY, paint);
            //画y轴上标记右侧线
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(DensityUtil.dip2px(context, lineWidth));
            canvas.drawLines(buildLinePoints(yPos), paint);
        }
        //绘制报警值
        if (threshold != null && threshold >= 0) {
            //画报警值
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(valueColor);
            paint.setTextSize(yTextSize * displayMetrics.scaledDensity);
            String strValue = readingType == 1 ? String.valueOf((int) (float) threshold) : String.valueOf(threshold);
            int offsetX = (int) (startX - paint.measureText(strValue)) / 2;
            offsetX = topMargin < offsetX ? topMargin : offsetX;
            int valueX = (int) (startX - offsetX - paint.measureText(strValue));
            int valueY = (int) ((maxY != null && minY != null && maxY - minY != 0) ? (((int) (leftMargin + validHeight * ((maxY - threshold) / (maxY - minY)))) + (Math.abs(paint
                    .ascent()) - paint.descent()) / 2) : validHeight + leftMargin + (Math.abs(paint.ascent()) - paint.descent()) / 2);
            canvas.drawText(strValue, valueX, valueY, paint);
        }
        //绘制icon
        if (iconRes != null) {
            int iconX = startX + DensityUtil.dip2px(context, iconOffsetX);
            int iconY = DensityUtil.dip2px(context, this.iconY);
            // The icon is decoded from resources on every draw.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconRes);
            canvas.drawBitmap(bitmap, iconX, iconY, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setYTextSize(int YTextSize) {
        this.yTextSize = YTextSize;
    }


}
