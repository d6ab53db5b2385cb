/*
 * Draws a time axis for a chart: a line along the bottom edge, the start date and time at the
 * left, the end date and time at the right, and a movable date and time centred on a chosen x
 * position. Callers pass millisecond timestamps to setStartTimeStr, setEndTimeStr and
 * setCenterTime, and clear the centre with clearTimes. Each of these formats the strings and calls
 * invalidate so onDraw repaints. onLayout caches the measured size that onDraw uses. Each date is
 * drawn padding_medium above the bottom and each time top_line_time_text_bottom above it.
 */
package com.honeywell.his.ha.dc.app.measurement.view.subview;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.honeywell.his.ha.dc.util.DateUtils;

import java.text.SimpleDateFormat;

public class TopLineTimeView extends View {
    /**
     * Starts at -1 and clearTimes sets it to 0. While the centre strings are empty, nothing
     * visible is drawn at this x either way.
     */
    private float centerX = -1.0f;
    private Context context;
    private String endDateStr = "";
    private String endTimeStr = "";
    private Paint leftTextPaint;

    /**
     * The formatters use the JVM default time zone and locale. "M" gives the month as 1 to 12 with
     * no leading zero, which formatDate parses back to an int.
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("M");
    private Paint rightTextPaint;
    private String startDateStr = "";
    private String startTimeStr = "";
    private Paint centerTextPaint;
    private SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private String centerTimeStr = "";
    private String centerDateStr = "";
    private int viewHeight;
    private int viewWidth;
    private Paint linePaint;

    public TopLineTimeView(Context context) {
        super(context);

        this.init(context);
    }

    public TopLineTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init(context);
    }

    public TopLineTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    /**
     * Builds "<formatted month>/<two-digit day>". For a timestamp on 5 March, monthFormat gives
     * "3", which is parsed to 3 and passed to DateUtils.formatMonth, and dayFormat gives "05".
     */
    private String formatDate(long timestamp) {
        return DateUtils.formatMonth(Integer.valueOf(this.monthFormat.format(timestamp))) + "/" + this.dayFormat.format(timestamp);
    }

    private void init(Context context) {
        this.context = context;
        // Both text paints and the line paint share one color resource.
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The axis line uses a 2 px stroke, and the three text paints use the same colour
        // resource.
        this.configureLine(this.linePaint, context.getResources().getColor(R.color.chart_time_axis), Paint.Style.STROKE, 2);

        this.leftTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The three text paints differ only in alignment, which decides whether the x passed to
        // drawText is the left edge, right edge or centre of the text. setTextSize takes pixels,
        // so 25 is not scaled by density.
        this.configureText(this.leftTextPaint, 25, context.getResources().getColor(R.color.chart_time_axis), Paint.Align.LEFT);

        this.rightTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.configureText(this.rightTextPaint, 25, context.getResources().getColor(R.color.chart_time_axis), Paint.Align.RIGHT);

        this.centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.configureText(this.centerTextPaint, 25, context.getResources().getColor(R.color.chart_time_axis), Paint.Align.CENTER);
    }

    private void configureText(Paint paint, int textSize, int color, Paint.Align align) {
        paint.setTextSize((float) textSize);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1.0f);
        paint.setColor(color);
        paint.setTextAlign(align);
    }

    private void configureLine(Paint paint, int color, Paint.Style style, int strokeWidth) {
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(style);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Clears only the centre label; the start and end labels stay as they were.
     */
    public void clearTimes() {
        this.centerDateStr = "";
        this.centerTimeStr = "";
        this.centerX = 0.0f;
        this.invalidate();
    }

    /**
     * centerX is in this view's pixel coordinates. centerTextPaint centres both the date and the
     * time on it.
     */
    public void setCenterTime(long timestamp, float centerX, int pointCount) {
        this.centerTimeStr = this.timeFormat.format(timestamp);
        this.centerDateStr = this.formatDate(timestamp);
        this.centerX = centerX;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The line sits on the bottom edge. Because a stroke is centred on its path, only the
        // upper half of the 2 px stroke falls inside the view.
        float y = (float) this.viewHeight;
        canvas.drawLine(0.0f, y, (float) this.viewWidth, y, this.linePaint);
        // Left labels start padding_medium in from the left edge, and their baselines are measured
        // up from the bottom.
        canvas.drawText(this.startDateStr,
                this.context.getResources().getDimension(R.dimen.padding_medium),
                (float) this.viewHeight - this.context.getResources().getDimension(R.dimen.padding_medium),
                this.leftTextPaint);
        canvas.drawText(this.startTimeStr,
                this.context.getResources().getDimension(R.dimen.padding_medium),
                (float) this.viewHeight - this.context.getResources().getDimension(R.dimen.top_line_time_text_bottom),
                this.leftTextPaint);
        // Right-aligned, so the end labels finish padding_medium in from the right edge.
        canvas.drawText(this.endDateStr,
                (float) this.viewWidth - this.context.getResources().getDimension(R.dimen.padding_medium),
                (float) this.viewHeight - this.context.getResources().getDimension(R.dimen.padding_medium),
                this.rightTextPaint);
        canvas.drawText(this.endTimeStr,
                (float) this.viewWidth - this.context.getResources().getDimension(R.dimen.padding_medium),
                (float) this.viewHeight - this.context.getResources().getDimension(R.dimen.top_line_time_text_bottom),
                this.rightTextPaint);
        canvas.drawText(this.centerDateStr,
                this.centerX,
                (float) this.viewHeight - this.context.getResources().getDimension(R.dimen.padding_medium),
                this.centerTextPaint);
        canvas.drawText(this.centerTimeStr,
                this.centerX,
                (float) this.viewHeight - this.context.getResources().getDimension(R.dimen.top_line_time_text_bottom),
                this.centerTextPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Cached here for onDraw. Before the first layout both are 0, so the line is drawn with
        // zero length at y 0.
        this.viewWidth = this.getMeasuredWidth();
        this.viewHeight = this.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only when the height mode is AT_MOST does this replace super's result, setting both
        // dimensions to the full spec sizes. With wrap_content, the view therefore takes all the
        // width and height it is offered; other modes keep super's measurement.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            this.setMeasuredDimension(width, height);
        }
    }

    /**
     * The argument is a millisecond timestamp, not a string. The start setter below works the same
     * way.
     */
    public void setEndTimeStr(long endTimeStr) {
        this.endTimeStr = this.timeFormat.format(endTimeStr);
        this.endDateStr = this.formatDate(endTimeStr);
        this.invalidate();
    }

    public void setStartTimeStr(long startTimeStr) {
        this.startTimeStr = this.timeFormat.format(startTimeStr);
        this.startDateStr = this.formatDate(startTimeStr);
        this.invalidate();
    }
}
