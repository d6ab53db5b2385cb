/*
 * Draws a time series as connected line segments across the plot, with readings spaced evenly by
 * their order in the sorted map rather than by time. buildLinePoints turns the readings into the
 * x0, y0, x1, y1 array that Canvas.drawLines takes, scaled with the minY and maxY that ChartView
 * computed from values. setAnimate(true) schedules frames on the view's handler that widen
 * animOffset, and while animate is on, onDraw draws only that width. getValueAt reads y values off
 * a full-width copy built in the constructor.
 */
package com.honeywell.his.ha.dc.framework.view.chartView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;

import com.honeywell.his.ha.dc.util.DensityUtil;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.core.device.Sensor;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * 读数折线图 *
 */
public class RuntimeReadingView extends ChartView {

    /**
     * Sorted by date; the order fixes each point's x position.
     */
    private TreeMap<Date, Float> readings;
    private int plotWidth;
    private int lineColor = Color.parseColor("#1D4E8F");
    private int lineWidthDp = 2;
    /**
     * Starts true, so onDraw draws only animOffset pixels, which start at 0. Nothing shows until
     * setAnimate(true) advances the offset or setAnimate(false) switches to the full width.
     */
    private boolean animate = true;
    /**
     * Pixels of the plot revealed so far. It is never reset, so a second setAnimate(true)
     * continues from the current width.
     */
    private int animOffset;
    /**
     * Full-width points used by getValueAt.
     */
    private float[] cachedLines;

    public RuntimeReadingView(Context context, int startX, int endX, int height, Sensor chartData, TreeMap<Date, Float> readings, HashMap<String, Float> values, int leftMargin, int rightMargin) {
        super(context, startX, endX, height, chartData, values, leftMargin, rightMargin);
        this.readings = readings;
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dip2px(context, lineWidthDp));
        plotWidth = this.endX - this.startX;
        cachedLines = buildLinePoints(false);
    }

    private void advanceAnimation() {
        // Adds 1% of the plot width per frame, truncated to int and at least 1 px.
        // Example: a 400 px plot grows 4 px per 10 ms frame and finishes after 100 frames.
        animOffset += Math.max(1, (int) ((endX - startX) * 0.01f));
    }

    /// >创建线组数组 @param showAnimate *
    private float[] buildLinePoints(boolean showAnimate) {
        // 至少有一个点时生成线段
        if (readings.size() > 0) {
            // One segment per adjacent pair. A single reading gives an empty array, and the loop
            // exits before any division by size - 1.
            float[] lines = new float[(readings.size() - 1) * 4];
            int curPlotWidth;
            if (showAnimate) {
                // Drawing stops at startX + animOffset.
                curPlotWidth = animOffset;
            } else {
                curPlotWidth = (endX - startX);
            }
            // >获取xy轴绘制范围 *
            int xMin = startX;
            int curxPlot = xMin;
            int yPlot = 0;
            float valueLength = maxY - minY;
            int validHeight = (height - rightMargin - leftMargin);
            Date date = null;
            readings.firstKey().getTime();
            readings.lastKey().getTime();
            Iterator<Date> keyIterator = readings.keySet().iterator();
            int count = 0;
            // Each iteration pairs the previous key with the next one; the first iteration only
            // records the date.
            while (curxPlot < xMin + curPlotWidth && keyIterator.hasNext()) {
                Date nextDate = keyIterator.next();
                if (date != null) {
                    // 任一端为无效值时画一条竖直的零长度线段
                    if (readings.get(date).floatValue() == Float.MAX_VALUE || readings.get(nextDate).floatValue() == Float.MAX_VALUE) {
                        // The x of point count + 1 is startX + (count + 1) / (size - 1) *
                        // plotWidth. Example: startX 100, plotWidth 300 and 4 readings put the
                        // segment ends at 200, 300 and 400.
                        curxPlot = (int) (startX + ((float) (count + 1) / (readings.size() - 1)) * plotWidth);
                        lines[count * 4] = curxPlot;
                        lines[count * 4 + 2] = curxPlot;
                        // Float.MAX_VALUE marks a missing reading. The point sits at the next
                        // value's height, or at the bottom when that value is missing too.
                        if (readings.get(nextDate).floatValue() != Float.MAX_VALUE) {
                            if(valueLength != 0)
                            {
                                lines[count * 4 + 1] = (int) (leftMargin + validHeight * ((maxY - readings.get(nextDate).floatValue()) / (valueLength)));
                                lines[count * 4 + 3] = lines[count * 4 + 1];
                            }
                            else
                            {
                                lines[count * 4 + 1] = leftMargin + validHeight;
                                lines[count * 4 + 3] = leftMargin + validHeight;
                            }
                        } else {
                            lines[count * 4 + 1] = leftMargin + validHeight;
                            lines[count * 4 + 3] = leftMargin + validHeight;
                        }
                    } else {
                        if (count == 0) {
                            lines[count * 4] = curxPlot;
                            if(valueLength != 0){
                                yPlot = (int) (leftMargin + validHeight * ((maxY - readings.get(date).floatValue()) / (valueLength)));
                                lines[count * 4 + 1] = yPlot;
                            }
                            else
                                lines[count * 4 + 1] = leftMargin + validHeight;
                        } else {
                            // Later segments start where the previous one ended, so the line stays
                            // connected.
                            lines[count * 4] = lines[(count - 1) * 4 + 2];
                            lines[count * 4 + 1] = lines[(count - 1) * 4 + 3];
                        }
                        curxPlot = (int) (startX + ((float) (count + 1) / (readings.size() - 1)) * plotWidth);
                        // Uses the same value-to-y mapping as the axis labels: maxY at leftMargin
                        // and minY at the bottom; a zero range puts the point at the bottom.
                        if (valueLength != 0) {
                            yPlot = (int) (leftMargin + validHeight * ((maxY - readings.get(nextDate).floatValue()) / (valueLength)));
                        } else {
                            yPlot = leftMargin + validHeight;
                        }
                        // 超出当前绘制宽度时按比例截断最后一段线段
                        if (curxPlot > (xMin + curPlotWidth)) {
                            // Example: animOffset 150 with startX 100 cuts at 250, so a segment
                            // from 200 to 300 keeps half its rise. The loop then stops, and the
                            // remaining slots stay at 0.
                            lines[count * 4 + 2] = (xMin + curPlotWidth);
                            float fraction = ((lines[count * 4 + 2] - lines[count * 4]) / (curxPlot - lines[count * 4]));
                            lines[count * 4 + 3] = lines[count * 4 + 1] + ((yPlot - lines[count * 4 + 1]) * fraction);
                            break;
                        }
                        lines[count * 4 + 2] = curxPlot;
                        lines[count * 4 + 3] = yPlot;
                    }
                    count++;
                }
                date = nextDate;
            }
            return lines;
        } else {
            // No readings gives null; onDraw does not call this when readings is empty.
            Log.d(Log.LogLevel.DEBUG, "getHorizontalLineArrays", "Array = null");
            return null;
        }
    }

    /**
     * Returns the line's y at pixel x, or -1 when x lies outside every segment.
     */
    public float getValueAt(int x) {
        if (cachedLines == null) {
            cachedLines = buildLinePoints(false);
        }
        if (cachedLines != null) {
            for (int i = 0; i < (cachedLines.length / 4); i++) {
                if (x == cachedLines[i * 4]) { // x点的位置和当前线段起点相等（startX） *
                    return cachedLines[i * 4 + 1];
                } else if (x == cachedLines[i * 4 + 2]) { // x点的位置和当前线段终点相等（endX） *
                    return cachedLines[i * 4 + 3];
                } else if (x > cachedLines[i * 4] && x < cachedLines[i * 4 + 2]) {
                    // Segments are evenly spaced, so plotWidth divided by their count is the width
                    // of each one. Example: 300 px and 3 segments give 100, and x 250 in the
                    // segment from 200 to 300 returns the y halfway between its ends.
                    int segmentWidth = plotWidth / (cachedLines.length / 4);
                    float fraction = ((x - cachedLines[i * 4]) / segmentWidth);
                    return cachedLines[i * 4 + 1] + (fraction * (cachedLines[i * 4 + 3] - cachedLines[i * 4 + 1]));
                }
            }
        }
        return -1;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
        // 开启动画时每10ms延时重绘一次，逐步增加显示宽度
        final Handler handler = this.getHandler();
        if (this.animate) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    invalidate();
                    // The chain ends once animOffset reaches the plot width, after a final redraw.
                    // The last step may pass the width, which only lets the drawing loop run to
                    // the end.
                    if (animOffset < (endX - startX)) {
                        advanceAnimation();
                        handler.postDelayed(this, 10); // 10ms后继续绘制下一帧
                    }
                }
            }, 10);
        } else {
            // Without animation, a single redraw draws the full width.
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (readings != null && readings.size() >= 1) {
            // Points are rebuilt on every draw, so the current animOffset applies.
            canvas.drawLines(buildLinePoints(animate), paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
