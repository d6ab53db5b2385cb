/*
 * Draws a time series of SensorReading values as a line between a top and bottom axis, with
 * optional low and high alarm lines, a marker and value on the newest reading, and a
 * touch-selected reading shown with a vertical line. Callers hand in the reading list with setData
 * or setDataWithStart, grow the visible window with setCurrentPoint, and set the Y range with
 * setMaxLineValue, which fixes yScale. onLayout sets the plot bounds, and onDraw then rebuilds,
 * reuses or downsamples the line before drawing the newest point, the selection and the alarms.
 * drawnPoints keeps every reading placed on screen with its x, and touch selection indexes into
 * it. Listeners hear about start and end times, selected points, value changes and new maxima.
 */
package com.honeywell.his.ha.dc.app.measurement.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.DensityUtil;
import com.honeywell.his.ha.dc.util.FormatUtil;
import com.honeywell.his.ha.dc.sensor.reading.SensorReading;
import com.honeywell.his.ha.dc.c.l.metric.MetricSourceFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 波形折线图控件，多参数共用
 *
 */
public class LineChartView extends View {
    /**
     * The slice dataPoints[startIndex, endIndex) being plotted; it is re-sliced in onDraw,
     * setCurrentPoint, setDataWithStart and getLineOriginalPoints, and setData makes it the same
     * list as dataPoints.
     */
    private List<SensorReading> visiblePoints = new ArrayList<>();
    private List<SensorReading> dataPoints;//当前视图下的所有数据
    /**
     * Readings in the order they were added to the path, each with its x already set by
     * addPointToPath; touch and setSelectPoint look up indexes here.
     */
    private List<SensorReading> drawnPoints = new ArrayList<>();//绘制过的数据；
    private Paint outerDotPaint;//圆点外层
    private Paint innerDotPaint;//圆点内层
    private Paint centerTextPaint;//文本
    private Paint yLabelPaint;//Y坐标轴点的文字画笔
    private Paint leftLabelPaint;//左对齐文字画笔
    private Paint rightLabelPaint;//右对齐文字画笔
    private Paint axisPaint;//坐标轴画笔
    private Paint linePaint;//线画笔
    private Paint lowAlarmLinePaint;//低报警线画笔
    private Paint highAlarmLinePaint;//高报警线画笔
    private Paint valueLabelPaint;//数据文字画笔
    private Paint lowAlarmTextPaint;//低报警文字画笔
    private Paint highAlarmTextPaint;//高报警文字画笔
    /**
     * Taken from a dimension resource in initPaints; plotRight is set in onLayout to the view
     * width minus 10dp.
     */
    private int plotLeft;//坐标轴左边
    private int plotRight;//坐标轴右边
    private int viewWidth;
    private int viewHeight;
    /**
     * Reading waiting to be appended on the next draw; onDraw sets it back to null after drawing
     * data, so getCurrentPoint returns null between updates.
     */
    private SensorReading currentPoint;//当前画图的点
    /**
     * Index into drawnPoints of the committed selection; findNearestIndex clamps it when
     * drawnPoints has shrunk.
     */
    private int currentIndex = 0;//当前选中点索引
    /**
     * Pixels per raw value unit; -1 means not computed (after reset or while maxLineValue is 0),
     * and onDraw draws no data while it is negative.
     */
    private float yScale;
    private long startTime;//开始时间
    /**
     * Plot width in dp, used as the number of seconds the plot spans, so one second maps to one
     * dp.
     */
    private int visibleSeconds = 0;//可视区域显示的秒数
    private String startTimeText = "";
    private String endTimeText = "";
    /**
     * x at which time-placed readings start; drawSampledLine moves it to the last compressed point
     * so newer readings follow the squeezed history.
     */
    private int originX = 0;//绘制折线图的原点X
    private float touchDownX = 0f;
    private boolean isDragging = false;//判断是否连续触发ACTION_MOVE事件
    private boolean isContinuous = false;//数据是否连续显示
    /**
     * Candidate index while dragging, copied to currentIndex on ACTION_UP.
     */
    private int pressedIndex;
    private Context context;
    /**
     * Raw values are divided by this for the axis and latest-point labels.
     */
    private int unitScale = 1;//单位换算倍数
    private String unitLabel = "";//单位
    /**
     * A selectedX of 0 means nothing is selected, both here and in hasSelection.
     */
    private float selectedX = 0, selectedY = 0;//选中点
    /**
     * Raw value drawn at plotTop; 0 leaves yScale at -1.
     */
    private int maxLineValue;//Y轴最大值
    private Path linePath = null;//曲线路径
    /**
     * previousPoint decides in addPointToPath whether the next reading joins the line or starts a
     * new segment.
     */
    private SensorReading selectedPoint, previousPoint;
    private PointMaxListener pointMaxListener;
    private float lowAlarmValue = 0;//设置低阀值
    private float highAlarmValue = 0;//设置高阀值
    /**
     * When true, the next onDraw rebuilds the whole path from visiblePoints instead of reusing
     * stored x values.
     */
    private boolean needRelayout = false;//是否需要重新布局
    /**
     * startIndex is inclusive and endIndex exclusive, as passed to subList.
     */
    private int startIndex = 0;//布局图开始点
    private int endIndex = 0;//布局图结束点
    private ValueChangeListener valueChangeListener;
    private int plotBottom;//Y坐标轴底部
    private int plotTop;//Y坐标轴顶部
    private ChartStatusListener statusListener;
    private boolean touchEnabled = true;//可以触摸
    /**
     * When true, setCurrentPoint moves endIndex to the end of dataPoints; when false the window
     * stays where it is.
     */
    private boolean needContinueDraw = true;//可以连续绘制
    /**
     * While true, onDraw draws only the axes.
     */
    private boolean needResetView = false;//重置绘图
    /**
     * Set by reset(); the next setCurrentPoint starts a fresh, empty window at the current end of
     * dataPoints.
     */
    private boolean resetPending = false;//待重置
    private boolean hasDrawed;//是否绘制过
    /**
     * Reading with the largest Y seen since the first setCurrentPoint after a reset.
     */
    private SensorReading maxPoint = null;//最大的数值点
    private SimpleDateFormat timeFormat;//时间格式
    private String lineType = "";//波形类型
    private String upperLabel = "";//波形上参数
    private String lowerLabel = "";//波形下参数
    private int lineTypeCode = 1;//绘制模式：1 单曲线  2、3 带波形名称和参数

    /**
     * All three constructors run initPaints, so paints, context and plotLeft exist before the
     * first layout or draw.
     */
    public LineChartView(Context context) {
        super(context);
        initPaints(context);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * 添加坐标点到路径
     */
    private void addPointToPath(Canvas canvas, Paint linePaint, SensorReading point, float x) {

        // Stores x on the reading and extends linePath. Y values of -1 or below are gaps: a
        // segment is drawn only when both the previous and the current reading are non-negative,
        // and the first non-negative reading after a gap opens a new subpath with moveTo. Example:
        // Y values 3, -1, 5 give a start at 3, nothing for -1, and a moveTo at 5, so no line
        // crosses the gap.
        if (point == null) return;

        // On the first call the reading acts as its own predecessor, so a non-negative first
        // reading opens the path.
        if (previousPoint == null) previousPoint = point;

        // x is written onto the reading itself; touch lookup and selection read it back later.
        point.setX(x);

        // Value 0 sits on plotBottom and each unit rises yScale pixels. Example: plotBottom 400,
        // yScale 2, Y 50 gives 300.
        float viewY = plotBottom - (point.getY() * yScale);

        // Values above maxLineValue are pinned to the top axis rather than drawn above it.
        if (viewY <= plotTop) viewY = plotTop;

        if (previousPoint.getY() >= 0 && point.getY() >= 0) {

            // An empty path, new or just reset, gets a moveTo so it does not draw a line from the
            // canvas origin.
            if (linePath != null && !linePath.isEmpty()) {
                linePath.lineTo(x, viewY);
            } else {
                linePath = new Path();
                linePath.moveTo(x, viewY);
            }
        } else if (previousPoint.getY() <= -1 && point.getY() >= 0) {

            if (linePath == null || linePath.isEmpty()) {
                linePath = new Path();
            }
            linePath.moveTo(x, viewY);
        }

        previousPoint = point;
    }

    /**
     * 绘画选中点
     */
    private void drawSelection(Canvas canvas) {

        // Draws only when both selectedX and selectedPoint are set, the same test hasSelection
        // uses.
        if (selectedX != 0 && selectedPoint != null) {

            // Mode 1 draws the vertical marker between the two axes; modes 2 and 3 draw it across
            // the full view height.
            int startY = lineTypeCode == 1 ? plotTop : 0;//Y坐标起始点
            int selectionStartY = lineTypeCode == 1 ? plotBottom : viewHeight;//选择线起点
            canvas.drawLine(selectedX, selectionStartY, selectedX, startY, axisPaint);

            // A selected gap reading (negative Y) gets only the vertical line, with no dot or
            // value label.
            if (selectedPoint.getY() >= 0) {
                // In continuous mode Y is recomputed from the selected reading with the
                // current yScale, so the marker follows scale changes.
                if(isContinuous){
                    selectedY = plotBottom - selectedPoint.getY() * yScale;
                }
                drawPointMarker(selectedX, selectedY, canvas);//绘制选中位置的节点
            } else return;

            // This label divides by the unit scale that MetricSourceFactory gives for the
            // reading's own unit, not by the unitScale field.
            String valueText = FormatUtil.formatWithGrouping(selectedPoint.getY() / MetricSourceFactory.getUnitScale(selectedPoint.getUnit()));
            // The value sits 5dp above the marker.
            float textY = selectedY - DensityUtil.dpToPx(context, 5.0F);
            float textX = selectedPoint.getX() + valueLabelPaint.getTextSize() + DensityUtil.dpToPx(context, 4.0F);
            // If the label would pass the right plot edge, it moves to the left of the point by
            // the same offset.
            if (textX > plotRight) {
                textX = selectedPoint.getX() - valueLabelPaint.getTextSize() - DensityUtil.dpToPx(context, 4.0F);
            }
            canvas.drawText(valueText, textX, textY, valueLabelPaint);
        }
    }

    /**
     * 处理高报警阀值、低报警阀值的绘画
     */
    private void drawAlarmLines(Canvas canvas) {

        // A threshold of 0 or below hides that alarm line and its labels.
        if (lowAlarmValue > 0) {

            // Uses the same value-to-y mapping as the data but is not pinned to plotTop.
            float yPos = plotBottom - lowAlarmValue * yScale;

            // 标注文本
            Paint lowTextPaint = null;
            // For an oxygen wave the low alarm is drawn in the high-alarm colors.
            if (isOxygenType()) {
                lowTextPaint = highAlarmTextPaint;
            } else {
                lowTextPaint = lowAlarmTextPaint;
            }
            float zeroTextY = yPos;
            float halfTextHeight = (lowTextPaint.getTextSize() / 2.0f);
            // The text paints are right-aligned, so the value ends 2dp left of the axis, about
            // centred on the line, with "LO" a line lower.
            canvas.drawText(FormatUtil.formatWithGrouping(lowAlarmValue / unitScale), plotLeft - DensityUtil.dpToPx(context, 2.0F), zeroTextY + halfTextHeight, lowTextPaint);
            canvas.drawText("LO", plotLeft - DensityUtil.dpToPx(context, 2.0F), zeroTextY + (lowTextPaint.getTextSize() * 1.5f), lowTextPaint);

            // 绘制横线
            canvas.drawLine(plotLeft, yPos, plotRight, yPos, isOxygenType() ? highAlarmLinePaint : lowAlarmLinePaint);
        }

        // The high line is drawn after the low one, so it is on top where the two overlap.
        if (highAlarmValue > 0) {
            float yPos = plotBottom - highAlarmValue * yScale;

            // 标注文本
            float zeroTextY = yPos;
            float halfTextHeight = (lowAlarmTextPaint.getTextSize() / 2.0f);
            canvas.drawText(FormatUtil.formatWithGrouping(highAlarmValue / unitScale), plotLeft - DensityUtil.dpToPx(context, 2.0F), zeroTextY + halfTextHeight, highAlarmTextPaint);
            canvas.drawText("HI", plotLeft - DensityUtil.dpToPx(context, 2.0F), zeroTextY + (highAlarmTextPaint.getTextSize() * 1.5f), highAlarmTextPaint);

            // 绘制横线
            canvas.drawLine(plotLeft, yPos, plotRight, yPos, highAlarmLinePaint);
        }
    }

    /**
     * 绘制当前曲线的最后一个点
     */
    private void drawLatestPoint(Canvas canvas, Paint linePaint) {

        // Without a pending reading, the last drawn reading is reused and only its marker is drawn
        // again; with one, the reading is placed by its time, added to the path and recorded in
        // drawnPoints.
        if (currentPoint == null) {
            if (drawnPoints.size() <= 0) return;

            currentPoint = drawnPoints.get(drawnPoints.size() - 1);
        } else {

            // The x comes from the reading's timestamp relative to startTime and originX.
            float x = timeToX(currentPoint.getCurrrentMilSecond());

            addPointToPath(canvas, linePaint, currentPoint, x);

            if (linePath != null) canvas.drawPath(linePath, linePaint);

            drawnPoints.add(currentPoint);
        }

        if (linePath != null) canvas.drawPath(linePath, linePaint);
        // Gap readings get no marker or label.
        if (currentPoint.getY() <= -1) return;
        float viewY = plotBottom - (currentPoint.getY() * yScale);

        if (viewY <= plotTop) viewY = plotTop;

        // While a selection is shown, the newest marker and value are hidden so that only the
        // selection label appears.
        if (selectedX != 0 && selectedPoint != null) return;

        drawPointMarker(currentPoint.getX(), viewY, canvas);

        // The label is rounded to the reading's own decimal count after dividing by unitScale.
        canvas.drawText(FormatUtil.formatWithPrecision(currentPoint.getY() / unitScale, currentPoint.getDecimalNumber()), currentPoint.getX() + 10, viewY - 10, valueLabelPaint);
    }

    /**
     * 计算X值
     */
    private float timeToX(long currentTime) {
        // Maps startTime to startTime + visibleSeconds seconds linearly onto originX to plotRight,
        // using long integer division, so results are truncated to whole pixels. Example: originX
        // 100, plotRight 500, visibleSeconds 400, a reading 100 s after start gives 100 +
        // 100000*400/400000 = 200.
        return originX + (currentTime - startTime) * (plotRight - originX) / (visibleSeconds * 1000);
    }

    /**
     * 绘制圆点
     */
    private void drawPointMarker(float x, float y, Canvas canvas) {
        // A white disc of radius 6 under a red one of radius 5 leaves a 1px white ring.
        canvas.drawCircle(x, y, 6, outerDotPaint);
        canvas.drawCircle(x, y, 5, innerDotPaint);
    }

    /**
     * 多参数通用框架，绘制曲线时的坐标轴
     */
    private void drawAxes(Canvas canvas) {

        // Mode 1 writes start and end times under the bottom axis and the unit above the top;
        // modes 2 and 3 write the wave name and two parameter strings above the top; other codes
        // draw only the axis lines and Y labels.
        if (lineTypeCode == 1) {
            //下方时间
            canvas.drawText(startTimeText, plotLeft, plotBottom + context.getResources().getDimension(R.dimen.common_time_text_offset),
                    leftLabelPaint);
            canvas.drawText(endTimeText, plotRight, plotBottom + context.getResources().getDimension(R.dimen.common_time_text_offset),
                    rightLabelPaint);
            //上方单位名称
            canvas.drawText(unitLabel, DensityUtil.dpToPx(context, 10), plotTop - leftLabelPaint.getTextSize(),
                    leftLabelPaint);

        } else if (lineTypeCode == 2 || lineTypeCode == 3) {
            //波形名称  参数   参数
            canvas.drawText(lineType, (int) context.getResources().getDimension(R.dimen.common_line_data_left),
                    plotTop - context.getResources().getDimension(R.dimen.common_data_half),
                    leftLabelPaint);
            canvas.drawText(upperLabel, (int) context.getResources().getDimension(R.dimen.common_line_data_left),
                    plotTop - context.getResources().getDimension(R.dimen.common_line_data_left),
                    leftLabelPaint);
            canvas.drawText(lowerLabel, plotRight - context.getResources().getDimension(R.dimen.common_line_data_right),
                    plotTop - context.getResources().getDimension(R.dimen.common_data_half),
                    leftLabelPaint);
        }

        canvas.drawLine(plotLeft, plotTop, plotRight, plotTop, axisPaint);

        canvas.drawLine(plotLeft, plotBottom, plotRight, plotBottom, axisPaint);

        // "0" marks the bottom axis, since value 0 maps to plotBottom.
        canvas.drawText("0", plotLeft - leftLabelPaint.getTextSize() / 2, plotBottom + leftLabelPaint.getTextSize() / 2, yLabelPaint);

        // The top label divides as float so fractions survive, e.g. 1500 with unitScale 1000 gives
        // 1.5 before formatting; with no maximum the label is empty.
        canvas.drawText((maxLineValue > 0 ? FormatUtil.formatWithGrouping(maxLineValue / (unitScale + 0f)) : ""), plotLeft - DensityUtil.dpToPx(context, 2.0F), plotTop + (leftLabelPaint.getTextSize() / 2), yLabelPaint);
    }

    /**
     * 通过X的位置确定数据集合索引
     */
    private int indexForX(int currentX) {

        // Scans for the first drawn reading whose truncated x is at or right of the touch.
        // Example: xs 100, 110, 120 and touch 105 give index 1. A touch right of every reading
        // keeps the current selection.
        int totalSize = drawnPoints.size();
        int index = 0;

        for (; index < totalSize; index++) {
            if ((int) (drawnPoints.get(index).getX()) >= currentX) {
                break;
            }
        }

        return index < totalSize ? index : currentIndex;
    }

    /**
     * 查找最近的点的索引
     */
    private int findNearestIndex(float pressedMoveX, int pressedType) {

        // Clamps currentIndex to the last drawn index, because a resample can shrink drawnPoints;
        // callers make sure the list is not empty.
        currentIndex = currentIndex < drawnPoints.size() ? currentIndex : drawnPoints.size() - 1;

        int currentPointX = (int) (drawnPoints.get(currentIndex).getX());

        // Type 1 is a leftward drag: the scan from index 0 stops at the first reading less than
        // the drag distance left of the current one, which is the farthest reading still in reach.
        // Example: current x 200, drag 25, xs 150, 170, 180, 190 stop at 180, index 2.
        if (pressedType == 1) {

            int i = 0;

            for (; i < currentIndex; i++) {
                if (currentPointX - drawnPoints.get(i).getX() < pressedMoveX) {
                    break;
                }
            }

            return i;
        } else if (pressedType == 2) {

            // Type 2 mirrors this to the right, scanning down from the last index; if no reading
            // is in reach the loop ends at currentIndex.
            int i = drawnPoints.size() - 1;

            while (i > currentIndex) {
                if (drawnPoints.get(i).getX() - currentPointX < pressedMoveX) {
                    break;
                }
                i--;
            }

            return i;
        }
        // Any other type leaves the selection unchanged.
        return currentIndex;
    }

    /**
     * 初始化各种画笔
     */
    private void initPaints(Context context) {

        // The context is kept because every draw step looks up resources and converts dp to px
        // with it.
        this.context = context;
        //数据小圆点外层
        outerDotPaint = new Paint();
        configureStrokePaint(outerDotPaint, this.context.getResources().getColor(R.color.common_white), Paint.Style.FILL, 1);
        //数据小圆点内层
        innerDotPaint = new Paint();
        configureStrokePaint(innerDotPaint, this.context.getResources().getColor(R.color.colorfulWave_draw_point_red), Paint.Style.FILL, 5);
        //坐标轴画笔
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        configureStrokePaint(axisPaint, this.context.getResources().getColor(R.color.common_color_2e), Paint.Style.STROKE, 1);
        //曲线画笔
        linePaint = new Paint();
        configureStrokePaint(linePaint, this.context.getResources().getColor(R.color.bar_wave_color), Paint.Style.STROKE, 2);
        //低报警线画笔
        lowAlarmLinePaint = new Paint();
        configureStrokePaint(lowAlarmLinePaint, this.context.getResources().getColor(R.color.common_yellow_line), Paint.Style.STROKE, 2);
        //高报警线画笔
        highAlarmLinePaint = new Paint();
        configureStrokePaint(highAlarmLinePaint, this.context.getResources().getColor(R.color.common_color_83), Paint.Style.STROKE, 2);
        //Y轴刻度值
        yLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text sizes are given in pixels, so labels do not scale with screen density.
        configureTextPaint(yLabelPaint, 25, this.context.getResources().getColor(R.color.common_color_2e), Paint.Align.RIGHT);
        //居中文字画笔
        centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        configureTextPaint(centerTextPaint, 25, this.context.getResources().getColor(R.color.common_color_2e), Paint.Align.CENTER);
        //左右对齐文字画笔
        leftLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        configureTextPaint(leftLabelPaint, 25, this.context.getResources().getColor(R.color.common_color_2e), Paint.Align.LEFT);
        rightLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        configureTextPaint(rightLabelPaint, 25, this.context.getResources().getColor(R.color.common_color_2e), Paint.Align.RIGHT);
        //圆点文字画笔
        valueLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        configureTextPaint(valueLabelPaint, 25, this.context.getResources().getColor(R.color.colorful_light_red), Paint.Align.CENTER);
        //低报警值画笔
        lowAlarmTextPaint = new Paint();
        configureTextPaint(lowAlarmTextPaint, 25, this.context.getResources().getColor(R.color.common_yellow_line), Paint.Align.RIGHT);
        //高报警值画笔
        highAlarmTextPaint = new Paint();
        configureTextPaint(highAlarmTextPaint, 25, this.context.getResources().getColor(R.color.common_color_83), Paint.Align.RIGHT);

        //坐标轴起点
        plotLeft = (int) this.context.getResources().getDimension(R.dimen.common_left);
        //绘制曲线起点
        originX = plotLeft;
    }

    /**
     * 画笔配置：文字画笔
     */
    private void configureTextPaint(Paint paint, int textSize, int color, Paint.Align align) {
        // Anti-aliasing is also requested by the constructor flag on most text paints; setting it
        // here covers the alarm text paints made without it.
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setColor(color);
        paint.setTextAlign(align);
    }

    /**
     * 画笔配置：线画笔
     */
    private void configureStrokePaint(Paint paint, int color, Paint.Style style, int width) {
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(style);
        paint.setStrokeWidth(width);
    }

    /**
     * 判断是否为氧气量
     */
    private boolean isOxygenType() {
        // Matches "oxy" or "o2" in any case, or the exact subscript form; a null lineType is not
        // oxygen.
        return lineType != null && ("oxy".equals(lineType.toLowerCase()) || "o2".equals(lineType.toLowerCase()) || "O\u2082".equals(lineType));
    }

    /**
     * 按可视宽度抽样后绘制曲线
     */
    private void drawSampledLine(Canvas canvas, Paint linePaint) {

        // Packs visiblePoints into the left three quarters of the plot and leaves the last quarter
        // for new readings placed by time from originX.
        int maxX = (int) ((plotRight - plotLeft) * 0.75f);

        // Truncated readings per pixel of that width. Example: width 400 gives 300 px, so 1200
        // readings give 4 and go through ChartDownsampler with factor 4.
        int readingsPerPixel = (int) (visiblePoints.size() / ((plotRight - plotLeft) * 0.75f));

        List<SensorReading> sampledList = visiblePoints;

        int pointSpacing = 1;

        if (readingsPerPixel >= 1) {
            sampledList = ChartDownsampler.downsample(visiblePoints, readingsPerPixel);
        } else {
            // With fewer readings than pixels they are spread evenly; adding 0.9 rounds most
            // fractions up. Example: 100 readings over 300 px give (int)(3 + 0.9) = 3 px apart.
            pointSpacing = (int) ((plotRight - plotLeft) * 0.75f / sampledList.size() + 0.9f);
        }

        // Every x is reassigned here, so the selection, drawn list, path and pending reading are
        // all dropped first.
        selectedX = 0;
        drawnPoints.clear();

        if (linePath != null) {
            linePath.reset();
            linePath = null;
        }

        currentPoint = null;

        for (int i = 0; i < sampledList.size(); i++) {

            int x = i * pointSpacing;

            // Readings that would pass the three-quarter mark are left off.
            if (x > maxX) break;

            addPointToPath(canvas, linePaint, sampledList.get(i), plotLeft + x);

            drawnPoints.add(sampledList.get(i));
            // originX ends at the last placed x, where time-placed readings continue.
            originX = plotLeft + x;
        }

        if (linePath != null) canvas.drawPath(linePath, linePaint);
        if (sampledList.size() > 0) {
            // startTime becomes the last sampled reading's time, so timeToX puts the next reading
            // just right of originX.
            startTime = sampledList.get(sampledList.size() - 1).getCurrrentMilSecond();
            setStartTimeChange(startTime);
        }
        // The end label is the wall-clock time now plus visibleSeconds, not startTime plus the
        // span.
        endTimeText = timeFormat.format(System.currentTimeMillis() + (long) (visibleSeconds * 1000));
        setEndTimeChange((System.currentTimeMillis() + (long) (visibleSeconds * 1000)));
    }

    private void setEndTimeChange(long endTime){
        // Each listener call is skipped when no ChartStatusListener is set.
        if(statusListener != null){
            statusListener.onEndTimeChanged(endTime);
        }
    }

    private void setStartTimeChange(long startTime){
        if(statusListener != null){
            statusListener.onStartTimeChanged(startTime);
        }
    }

    /**
     * 重新计算坐标轴底部、显示秒数和Y轴比例
     */
    private void recalcLayout() {

        // Uses the same formulas as onLayout, so it needs viewHeight and plotRight from a finished
        // layout.
        plotBottom = viewHeight - (int) context.getResources().getDimension(R.dimen.common_data);
        visibleSeconds = DensityUtil.pxToDp(context, plotRight - plotLeft);
        refreshTimeLabels();

        // yScale then becomes (plotBottom - plotTop) / maxLineValue. Example: bottom 400, top 40,
        // max 180 give 2 px per unit; a max of 0 gives -1, which keeps data from being drawn.
        selectedY = plotBottom;

        // Configure the Y axis.
        yScale = (maxLineValue == 0) ? -1 : (plotBottom - plotTop) / (maxLineValue + 0f);
    }

    /**
     * 刷新时间值
     */
    private void refreshTimeLabels(){

        // The "HH:mm" formatter is made lazily; setData's resetTimeWindow replaces it each time.
        if(timeFormat == null){
            timeFormat = new SimpleDateFormat("HH:mm");
        }

        if(dataPoints != null && dataPoints.size() > 0){
            // When the window does not begin at 0, the start time comes from the reading just
            // before startIndex.
            int i = startIndex > 0 ? startIndex-1 : 0;
            startTime = dataPoints.get(i).getCurrrentMilSecond();
            setStartTimeChange(startTime);
            startTimeText = timeFormat.format(startTime);
            // The end label is start plus visibleSeconds seconds, the same span timeToX maps
            // across the plot.
            endTimeText = timeFormat.format(startTime + (long) (visibleSeconds * 1000));
            setEndTimeChange(startTime + (long) (visibleSeconds * 1000));
        }
    }

    /**
     * 设置单位名称及换算倍数
     */
    public void setUnit(String unit, int scale) {
        // Takes effect on the next draw; nothing is invalidated here.
        this.unitLabel = unit;
        this.unitScale = scale;
    }

    /**
     * 外面设置数据集
     */
    public void setData(List<SensorReading> pointsList) {

        // Keeps the caller's list itself, so readings the caller adds later are seen when
        // setCurrentPoint reads its size.
        dataPoints = pointsList;
        visiblePoints = dataPoints;
        startIndex = 0;

        if (dataPoints.size() > 0) {
            startTime = dataPoints.get(startIndex).getCurrrentMilSecond();
            setStartTimeChange(startTime);
            endIndex = pointsList.size() - 1;
            // The pending reading is the second-to-last element, or the only one when the list has
            // a single reading.
            currentPoint = dataPoints.get(endIndex > 0 ? endIndex - 1 : 0);
        } else {
            endIndex = 0;
            currentPoint = null;
        }

        resetTimeWindow();
    }

    public void setCurrentPoint(SensorReading currentPoint) {

        // After reset() the window restarts empty at the list's current end; otherwise, in
        // continuous-draw mode, it grows to the end. dataPoints must have been set and not be
        // empty, because the newest reading is read from endIndex - 1.
        if (resetPending) {
            startIndex = dataPoints.size();
            endIndex = startIndex;
            resetPending = false;
            refreshTimeLabels();
        } else {
            if (needContinueDraw) {
                endIndex = dataPoints.size();
            }
        }

        // leftIndex is the reading just before the window, the same one refreshTimeLabels uses as
        // the start.
        int leftIndex = startIndex > 0 ? startIndex - 1 : 0;

        // The first call after a reset seeds maxPoint from that left-edge reading and tells the
        // max listener.
        if (dataPoints.size() > 0 && maxPoint == null) {
            maxPoint = dataPoints.get(leftIndex);
            if (pointMaxListener != null) pointMaxListener.onMaxValueChanged();
        }

        visiblePoints = dataPoints.subList(startIndex, endIndex);
        this.currentPoint = dataPoints.get(endIndex - 1);

        // Only a strictly greater Y replaces the maximum, so equal later values keep the earlier
        // reading.
        if (maxPoint != null && this.currentPoint != null && this.currentPoint.getY() > maxPoint.getY()) {
            maxPoint = this.currentPoint;
            if (pointMaxListener != null) pointMaxListener.onMaxValueChanged();
        }

        // Labels are refreshed when there is no start time yet or the two labels match, as after
        // reset when both are empty.
        if (startTime == 0 || startTimeText.equals(endTimeText)) {
            refreshTimeLabels();
        }
    }

    /**
     * 设置高阀值
     *
     * @param highAlarmValue 警报阈值
     */
    public void setHighAlarmValue(float highAlarmValue) {
        // A value of 0 or below hides the high alarm line.
        this.highAlarmValue = highAlarmValue;
    }

    /**
     * 是否要重新布局
     *
     * @param needDraw 是否重新布局
     */
    public void setLayoutChange(boolean needDraw) {
        // True makes the next onDraw rebuild the path from visiblePoints.
        this.needRelayout = needDraw;
    }

    /**
     * 标记需要重新布局
     */
    public void markLayoutChanged() {
        needRelayout = true;
    }

    /**
     * 设置显示和隐藏
     *
     * @param visibleStatus 可视状态
     */
    public void setLineChartVisible(int visibleStatus) {
        // Showing the view again forces a rebuild, because stored x values may no longer match the
        // layout.
        setVisibility(visibleStatus);
        needRelayout = true;
    }

    /**
     * 设置低报警线画笔颜色
     *
     * @param lowAlarmLineChartColor 颜色
     */
    public void setLowAlarmLineChartColor(int lowAlarmLineChartColor) {
        // Affects both the low line and its labels, except for oxygen waves, which draw the low
        // alarm with the high-alarm paints.
        lowAlarmTextPaint.setColor(lowAlarmLineChartColor);
        lowAlarmLinePaint.setColor(lowAlarmLineChartColor);
    }

    /**
     * 设置低报警阀值
     *
     * @param lowAlarmValue 警报阈值
     */
    public void setLowAlarmValue(float lowAlarmValue) {
        // A value of 0 or below hides the low alarm line.
        this.lowAlarmValue = lowAlarmValue;
    }

    /**
     * 设置曲线图是否需要连续的绘制
     *
     * @param needContinueDraw 是否连续绘制
     */
    public void setNeedContinueDraw(boolean needContinueDraw) {
        // When false, setCurrentPoint stops moving endIndex, which freezes the window.
        this.needContinueDraw = needContinueDraw;
    }

    /**
     * 重置波形图
     *
     * @param needResetView 重新开始绘制
     */
    public void setNeedResetLineCharView(boolean needResetView) {
        // While set, onDraw skips all data and only draws axes.
        this.needResetView = needResetView;
    }

    /**
     * view是否可以触摸事件
     */
    public void setNeedTouchEvent(boolean needTouchEvent) {
        // When false, onTouchEvent returns false at once and selection can only change through
        // setSelectPoint.
        touchEnabled = needTouchEvent;
    }

    /**
     * 设置最大值监听回送
     */
    public void setPointMaxValueChangeCallback(PointMaxListener pointMaxListener) {
        this.pointMaxListener = pointMaxListener;
    }

    public void setSelectPoint(int currentIndex) {

        // Indexes at or past the end of drawnPoints are ignored; the value listener is told but
        // onPointSelected is not.
        if (currentIndex < drawnPoints.size()) {

            this.currentIndex = currentIndex;

            selectedX = drawnPoints.get(this.currentIndex).getX();
            selectedPoint = drawnPoints.get(this.currentIndex);
            selectedY = plotBottom - drawnPoints.get(this.currentIndex).getY() * yScale;

            // postInvalidate lets this be called off the UI thread.
            this.postInvalidate();

            notifyValueChanged(drawnPoints.get(this.currentIndex));
        }
    }

    /**
     * 设置值改变回调
     */
    public void setValueChangeCallback(ValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    /**
     * 重置曲线状态
     */
    public void reset() {

        // yScale -1 stops data drawing until setMaxLineValue gives a scale again; resetPending
        // makes the next setCurrentPoint open a new window; listeners are sent 0 for both times.
        yScale = -1;
        originX = plotLeft;
        pressedIndex = 0;
        startTime = 0;
        currentIndex = 0;
        endTimeText = "";
        startTimeText = "";
        maxLineValue = 0;
        selectedPoint = null;
        startIndex = 0;
        lowAlarmValue = 0;
        highAlarmValue = 0;
        maxPoint = null;
        endIndex = 0;
        currentPoint = null;
        unitLabel = "";
        needContinueDraw = true;
        resetPending = true;
        needRelayout = true;

        drawnPoints.clear();
        setStartTimeChange(0);
        setEndTimeChange(0);
    }

    /**
     * 设置Y轴最大值及是否连续绘制
     *
     * @param yValue    Y轴最大值
     * @param continuous 是否连续绘制
     */
    public void setMaxLineValue(int yValue, boolean continuous) {
        // recalcLayout reads viewHeight and plotRight, so the scale is only meaningful once the
        // view has been laid out.
        maxLineValue = yValue;
        this.isContinuous = continuous;
        // The scale is recomputed only in continuous mode or while it is not yet positive. Otherwise
        // a new maximum changes the axis label, but points keep the previous scale.
        if (isContinuous || yScale <= 0) {
            recalcLayout();
        }
    }

    /**
     * 设置波形参数文字
     *
     * @param upperLabel 参数上方
     * @param lowerLabel 参数下方
     */
    public void setLabels(String upperLabel, String lowerLabel) {
        this.upperLabel = upperLabel;
        this.lowerLabel = lowerLabel;
    }

    /**
     * 类型
     *
     * @param lineTypeStr  波型类型
     * @param lineTypeCode 绘制模式  1：单曲线  2、3：带波形名称和参数
     */
    public void setLineType(String lineTypeStr, int lineTypeCode) {
        // lineTypeCode also chooses the plotTop dimension in onLayout, so a change moves the top
        // axis only after the next layout.
        this.lineType = lineTypeStr;
        this.lineTypeCode = lineTypeCode;
    }

    /**
     * 设置原始数据和开始索引
     */
    public void setDataWithStart(List<SensorReading> pointsList, int startIndex) {
        // The window runs from startIndex to the end of the list; unlike refreshTimeLabels,
        // startTime is taken from the reading at startIndex itself, and labels are not refreshed
        // here.
        this.dataPoints = pointsList;
        this.startIndex = startIndex;
        this.endIndex = pointsList.size();
        visiblePoints = dataPoints.subList(this.startIndex, endIndex);
        if(startIndex < dataPoints.size()){
            startTime = dataPoints.get(this.startIndex).getCurrrentMilSecond();
            setStartTimeChange(startTime);
        }
    }

    /**
     * 重新绘制、布局
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Axes are drawn first so that the line, markers and alarm lines appear on top.
        super.onDraw(canvas);

        // Draw axes and labels.
        drawAxes(canvas);

        SensorReading point;

        // Computes the scale lazily once data exists; it stays -1 while maxLineValue is 0.
        if (yScale < 0 && dataPoints != null && dataPoints.size() > 0) {
            recalcLayout();
        }

        // Data is drawn only when there is at least one reading, no reset is requested and the
        // scale is valid.
        if (dataPoints != null && dataPoints.size() != 0 && !needResetView && !(yScale < 0)) {

            // Re-sliced every frame because the caller's list may have grown since the last draw.
            visiblePoints = dataPoints.subList(startIndex, endIndex);

            // Draw previously recorded points.
            if (needRelayout) {

                this.selectedX = 0;

                if (linePath != null) linePath.reset();

                // With at least visibleSeconds readings (one per dp of width) they cannot be
                // placed by time, so the window is compressed; otherwise each reading is placed by
                // its timestamp.
                if (visiblePoints.size() >= visibleSeconds) {
                    drawSampledLine(canvas, linePaint);
                } else {
                    drawnPoints.clear();
                    for (SensorReading reading : visiblePoints) {
                        addPointToPath(canvas, linePaint, reading, timeToX(reading.getCurrrentMilSecond()));
                        drawnPoints.add(reading);
                    }
                }

                needRelayout = false;
            } else {

                // Sampling is needed when the pending reading would land at or past the right
                // edge.
                boolean needSampling = currentPoint != null && timeToX(currentPoint.getCurrrentMilSecond()) >= plotRight;

                // In continuous mode the path is rebuilt from stored x values so a changed yScale
                // applies to old points; otherwise the existing path is kept and drawLatestPoint
                // extends it.
                if (!needSampling && isContinuous) {

                    if (linePath != null) {
                        linePath.reset();
                        linePath = null;
                    }

                    for (int i = 0; i < drawnPoints.size(); i++) {
                        point = drawnPoints.get(i);
                        addPointToPath(canvas, linePaint, point, drawnPoints.get(i).getX());
                    }

                    if (linePath != null) canvas.drawPath(linePath, linePaint);

                } else if (needSampling) {
                    drawSampledLine(canvas, linePaint);
                }
            }

            // Newest point, then selection, then alarm lines, so the alarms are drawn over the
            // data.
            drawLatestPoint(canvas, linePaint);
            drawSelection(canvas);
            drawAlarmLines(canvas);

            // The pending reading is used up, so a redraw without new data does not append it
            // again.
            currentPoint = null;
            hasDrawed = true;
        } else {
            // With nothing drawable, the next frame that has data rebuilds the whole path.
            needRelayout = true;
            if (linePath != null) linePath.reset();
        }
    }

    /**
     * 布局
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Mode 1 and the other modes use different top margins.
        plotTop = (int) context.getResources().getDimension(lineTypeCode == 1 ? R.dimen.common_data : R.dimen.common_line_data_right);

        // A width change after the first layout makes stored x values stale, so a rebuild is
        // forced.
        if (viewWidth != getMeasuredWidth() && viewWidth != 0) {
            needRelayout = true;
        }

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        //曲线显示区域右侧
        plotRight = viewWidth - DensityUtil.dpToPx(context, 10);

        //曲线显示区域底部
        plotBottom = viewHeight - (int) context.getResources().getDimension(R.dimen.common_data);
        //动态修改配置信息
        visibleSeconds = DensityUtil.pxToDp(context, plotRight - plotLeft);
        // selectedY starts on the bottom axis until a point is selected.
        selectedY = plotBottom;
    }

    /**
     * 测量
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // With an AT_MOST height (wrap_content) the view takes the full offered width and height;
        // otherwise the default measurement stands.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, heightSize);
        }
    }

    /**
     * 处理触摸事件，通过计算触摸位置与现有坐标位置，比较调整选中点
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before anything is drawn, or while touch is off, lets the event go to
        // other views.
        if (drawnPoints.size() == 0 || !touchEnabled) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down position anchors the whole gesture, and the drag starts from the
                // committed index.
                touchDownX = event.getX();
                pressedIndex = currentIndex;
                break;
            case MotionEvent.ACTION_MOVE:
                // If the down was missed (touchDownX is reset to 0 on up), the first move becomes
                // the anchor.
                if (touchDownX == 0) {
                    touchDownX = event.getX();
                }
                // Moves of 10px or less from the anchor count as a tap, not a drag.
                int startMoveX = 10;
                if (Math.abs(touchDownX - event.getX()) > startMoveX) {
                    isDragging = true;

                    // Finger moved right, so the search goes right of the current index; distance
                    // is measured from the anchor, not from the last move.
                    if (touchDownX - event.getX() < 0) {

                        int moveX = (int) Math.abs(event.getX() - touchDownX);

                        int nextIndex = findNearestIndex(moveX, 2);

                        if (nextIndex < drawnPoints.size()) {

                            pressedIndex = nextIndex;
                            selectedX = drawnPoints.get(pressedIndex).getX();
                            selectedPoint = drawnPoints.get(pressedIndex);
                            selectedY = plotBottom - drawnPoints.get(pressedIndex).getY() * yScale;

                            postInvalidate();
                            notifyValueChanged(drawnPoints.get(pressedIndex));
                            notifyTouchPoint(selectedPoint.getCurrrentMilSecond(),selectedPoint.getX(), pressedIndex);
                        }

                        // Redraw requested even when no new index was found.
                        postInvalidate();
                    } else if (touchDownX - event.getX() > 0) {

                        int movedX = (int) Math.abs(event.getX() - touchDownX);

                        int nextIndex = findNearestIndex(movedX, 1);

                        // Leftward drags search up to currentIndex, so the result is never
                        // negative.
                        if (nextIndex >= 0) {
                            pressedIndex = nextIndex;
                            selectedX = drawnPoints.get(pressedIndex).getX();
                            selectedPoint = drawnPoints.get(pressedIndex);
                            selectedY = plotBottom - drawnPoints.get(pressedIndex).getY() * yScale;
                            postInvalidate();
                            notifyValueChanged(drawnPoints.get(pressedIndex));
                            notifyTouchPoint(selectedPoint.getCurrrentMilSecond(),selectedPoint.getX(), pressedIndex);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The drag candidate becomes the committed selection.
                currentIndex = pressedIndex;
                if (isDragging) {
                    selectedX = drawnPoints.get(currentIndex).getX();
                    selectedPoint = drawnPoints.get(currentIndex);
                    selectedY = plotBottom - drawnPoints.get(currentIndex).getY() * yScale;
                    postInvalidate();
                    notifyValueChanged(drawnPoints.get(currentIndex));
                    notifyTouchPoint(selectedPoint.getCurrrentMilSecond(),selectedPoint.getX(), currentIndex);
                } else {
                    // A tap selects the first reading at or right of the tap; a tap past every
                    // reading keeps the current one.
                    currentIndex = indexForX((int) touchDownX);
                    selectedX = drawnPoints.get(currentIndex).getX();
                    selectedPoint = drawnPoints.get(currentIndex);
                    selectedY = plotBottom - drawnPoints.get(currentIndex).getY() * yScale;
                    postInvalidate();
                    notifyValueChanged(drawnPoints.get(currentIndex));
                    notifyTouchPoint(selectedPoint.getCurrrentMilSecond(),selectedPoint.getX(), currentIndex);
                }
                // Cleared so that a move without a down re-anchors.
                touchDownX = 0;
                isDragging = false;
                break;
            default:
                break;
        }
        // Consuming the gesture makes later move and up events come to this view.
        return true;
    }

    /**
     * 是否有选中点
     */
    public boolean hasSelection() {
        // Needs both selectedX and selectedPoint, the same test drawSelection uses.
        return selectedX != 0 && selectedPoint != null;
    }

    /**
     * 获取当前的最大值
     */
    public int getCurrentMaxLineValue() {
        return maxLineValue;
    }

    /**
     * 获取当前最大的值坐标
     */
    public SensorReading getCurrentMaxPoint() {
        return maxPoint;
    }

    /**
     * 获取当前最后一个坐标点
     */
    public SensorReading getCurrentPoint() {
        // Null after any draw that used the pending reading.
        return currentPoint;
    }

    public boolean isNeedContinueDraw() {
        return needContinueDraw;
    }

    /**
     * 获取数据集
     */
    public List<SensorReading> getLineOriginalPoints() {
        // Re-slices so the result matches the current window bounds.
        visiblePoints = dataPoints.subList(startIndex, endIndex);
        return visiblePoints;
    }

    public String getLineType() {
        return lineType;
    }

    /**
     * 清除选择
     */
    public void clearSelection() {
        // Only selectedX is cleared, which is enough to stop the selection being drawn and to make
        // hasSelection false.
        selectedX = 0;
    }

    public boolean isDrawed() {
        return hasDrawed;
    }

    /**
     * 设置曲线状态回调
     */
    public void setChartLineStatusChange(ChartStatusListener statusChange) {
        this.statusListener = statusChange;
    }

    /**
     * 设置绘图重置标志
     *
     * @param hasDrawed 是否已绘制
     */
    public void setHasDrawed(boolean hasDrawed) {
        this.hasDrawed = hasDrawed;
    }

    /**
     * 重置时间范围
     */
    private void resetTimeWindow(){
        // A fresh formatter is made, the start label comes from the reading before startIndex, and
        // refreshTimeLabels then sets both labels for the same window.
        timeFormat = new SimpleDateFormat("HH:mm");
        int i = startIndex > 0 ? startIndex-1 : 0;
        if(dataPoints.size() > 0){
            startTime =  dataPoints.get(i).getCurrrentMilSecond();
            setStartTimeChange(startTime);
            startTimeText = timeFormat.format(startTime);
        }
        refreshTimeLabels();
    }

    public interface ValueChangeListener {

        void onValueChanged(SensorReading point, String lineType);
    }

    private void notifyValueChanged(SensorReading point) {
        // The current lineType goes with each reading, so one listener can serve several charts.
        if (valueChangeListener != null) valueChangeListener.onValueChanged(point, lineType);
    }

    public interface ChartStatusListener {
        void onStartTimeChanged(long startTime);
        void onEndTimeChanged(long endTime);
        /**
         * onPointSelected gets plotLeft along with the reading's x and its index in drawnPoints.
         */
        void onPointSelected(long time, float x, int plotLeft, int index);
    }

    private void notifyTouchPoint(long time, float x, int index){
        if(statusListener != null){
            // Sent for drag moves and taps, but not for setSelectPoint.
            statusListener.onPointSelected(time, x, plotLeft, index);
        }
    }

    public interface PointMaxListener {
        void onMaxValueChanged();
    }
}
