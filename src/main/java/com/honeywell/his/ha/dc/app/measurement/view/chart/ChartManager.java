/*
 * Single process-wide manager that holds, per line type string, the registered chart views and the
 * list of samples collected so far. addSample builds a reading, appends it to that type's list and
 * pushes it to each view registered for the type, raising the view's maximum and showing alarm
 * lines when the value crosses them. addView and addViewWithData accept a view only while its
 * continue-draw flag is set; bindData instead fills a view with a given history. setPaused stops
 * new samples from being recorded, and reset drops all views and data and unpauses.
 */
package com.honeywell.his.ha.dc.app.measurement.view.chart;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.widget.LinearLayout;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.c.l.adapter.SpecificModeAdapter;
import com.honeywell.his.ha.dc.sensor.reading.SensorReading;
import com.honeywell.his.ha.dc.c.d.device.SensorDevice;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理各类型的折线图View及其采样数据，并向折线图设置实时数值
 */

public class ChartManager {

    /**
     * 单例
     */
    private static ChartManager INSTANCE = new ChartManager();

    /**
     * 当前折线的最大值
     */
    private int currentMax;

    /**
     * Private, so the instance created eagerly for getInstance is the only one.
     */
    private ChartManager() {
    }

    /**
     * 折线图View和对应指标名称
     */
    private Map<String, List<LineChartView>> lineChartViews = new HashMap<>();
    /**
     * 折线图的数据聚合
     */
    private Map<String, List<SensorReading>> chartDataMap = new HashMap<>();

    /**
     * 是否暂停采样
     */
    private boolean paused = false;

    private void clearViews() {
        lineChartViews.clear();
    }

    private void clearData() {
        chartDataMap.clear();
    }

    /**
     * 通过获取的sensorReading数据列表得到最高报警级别 (是根据报警转台设置的值，即0：无报警，1：低报；2：高报)
     */
    private int getMaxAlarmLevel(List<SensorReading> holdValues) {
        // The level only rises: a 2 stays once seen, and a 1 counts only while the level is still
        // 0. So statuses 1, 2, 1 give 2, and an empty list gives 0.
        int currentAlarmLevel = 0;
        for (SensorReading holdValue : holdValues) {
            if (holdValue.getAlarmStatus() == 2) {
                currentAlarmLevel = 2;
            }

            if (holdValue.getAlarmStatus() == 1 && currentAlarmLevel == 0) {
                currentAlarmLevel = 1;
            }
        }
        return currentAlarmLevel;
    }

    public static ChartManager getInstance() {
        return INSTANCE;
    }

    /**
     * 首先从LineChartViews中得到LineChartView的List,如果这个List为空，就新建一个View的List，并将新建的List添加到类型list中
     * List<LineChartView> list是折线图View的列表
     */
    private List<LineChartView> getOrCreateViews(String type) {
        // On first use an empty list is created and stored, so even a lookup for an unknown type
        // adds a map entry.
        List<LineChartView> list = lineChartViews.get(type);
        if (list == null) {
            list = new ArrayList<>();
            lineChartViews.put(type, list);
        }
        return list;
    }

    /**
     * 如果每种类型对应的list为空，就新建一个该类型的data list。用于存放这个类型的数据。
     */
    private List<SensorReading> getOrCreateData(String type) {
        List<SensorReading> list = chartDataMap.get(type);
        if (list == null) {
            list = new ArrayList<>();
            chartDataMap.put(type, list);
        }
        return list;
    }

    /**
     * 注册需要持续绘制的折线图View
     */
    public void addView(LineChartView lineChartView) {
        // A view whose continue-draw flag is off is ignored and not registered.
        if (lineChartView.isNeedContinueDraw()) {
            List<LineChartView> list = getOrCreateViews(lineChartView.getLineType());
            list.add(lineChartView);
            lineChartViews.put(lineChartView.getLineType(), list);
        }

    }

    public void addViewWithData(LineChartView lineChartView) {

        if (lineChartView.isNeedContinueDraw()) {
            // The view gets the same list object that addSample appends to, with its current size
            // as the start; e.g. 50 earlier samples give a start of 50.
            List<SensorReading> list = getOrCreateData(lineChartView.getLineType());
            lineChartView.setDataWithStart(list, list.size());
            List<LineChartView> views = getOrCreateViews(lineChartView.getLineType());
            views.add(lineChartView);
            lineChartViews.put(lineChartView.getLineType(), views);
        }

    }

    /**
     * 添加一个采样数据
     *
     * @param type                 分指标类型
     * @param y                    当前Y轴的值
     * @param unit                 单位
     * @param scale                单位ppm的时候，一般折线图应该是乘1000的值，这里区分一下
     * @param currentMaxLineValue  从调用者那里得到的最大的Y轴的值
     * @param isInvertedLineValues 是否是反向的图标，值越小报警越高
     */
    public void addSample(String type, float y, String unit, int scale, int currentMaxLineValue, int decimalNumber,
                          float lowAlarmValue, float highAlarmValue, boolean isInvertedLineValues) {
        // Samples that arrive while paused are discarded, not queued.
        if (paused) {
            return;
        }

        //得到当前分指标的Y轴值的sensor列表
        List<SensorReading> list = getData(type);
        SensorReading holdValue = new SensorReading();
        // Formatted once per sample and then applied to every view of this type.
        String loggedUnit = MCSApplication.getInstance().getResources().getString(R.string.unit_logged, unit);

        //为sensorReading赋值
        holdValue.setY(y, lowAlarmValue, highAlarmValue, isInvertedLineValues);
        holdValue.setDecimalNumber(decimalNumber);
        holdValue.setCurrrentMilSecond(System.currentTimeMillis());
        holdValue.setUnit(unit);
        list.add(holdValue);
        List<LineChartView> views = getOrCreateViews(type);
        for (LineChartView view : views) {
            if (view.isNeedContinueDraw()) {
                // Each live sample clears the reset flag that resetView sets.
                view.setNeedResetLineCharView(false);
                //这个是view最大值相对最大值
                currentMax = view.getCurrentMaxLineValue();
                boolean reDraw = false;
                // The view's maximum only grows here. A view at 100 with a caller value of 200
                // becomes 200 and the max mark is redrawn; a view at 200 with a caller value of
                // 100 stays at 200 and is not redrawn.
                if (currentMaxLineValue != currentMax && currentMax < currentMaxLineValue) {
                    reDraw = true;   //需要重新绘制最大值的标记
                }
                if (currentMaxLineValue > currentMax) {
                    currentMax = currentMaxLineValue;
                }
                //设置单位和最大值
                view.setUnit(loggedUnit, scale);
                view.setMaxLineValue(currentMax, reDraw);

                //在view中添加这个sensorReading数据
                view.setCurrentPoint(holdValue);

                // For inverted types lower values are worse, so the low alarm line appears once Y
                // drops to lowAlarmValue or below; otherwise it appears once Y reaches
                // lowAlarmValue.
                if (isInvertedLineValues){
                    if (holdValue.getY() <= lowAlarmValue){
                        view.setLowAlarmValue(lowAlarmValue);
                    }
                } else {
                    if (holdValue.getY() >= lowAlarmValue){
                        view.setLowAlarmValue(lowAlarmValue);
                    }
                }
                // The high line test is the same in both directions: Y at or above highAlarmValue.
                if (holdValue.getY() >= highAlarmValue) {
                    view.setHighAlarmValue(highAlarmValue);
                }
                view.invalidate();
            }
        }
    }

    public void resetView(LineChartView lineChartView) {
        // The reset flag is set before reset runs; the next addSample clears it again.
        lineChartView.setNeedResetLineCharView(true);
        lineChartView.reset();
        lineChartView.invalidate();
    }

    /**
     * 更新所有视图
     */
    public void redrawAll() {
        // Only marks the layouts as changed; no invalidate is requested here.
        for (Map.Entry<String, List<LineChartView>> lineChartViewEntry : lineChartViews.entrySet()) {
            List<LineChartView> lineChartViewList = lineChartViewEntry.getValue();
            for (LineChartView view : lineChartViewList) {
                view.markLayoutChanged();
            }
        }
    }

    /**
     * 创建一个折线图View
     *
     * @param context      context
     * @param lineType     线的类型
     */
    public LineChartView createView(Context context, String lineType, int lowAlarmType) {

        // Full-width view whose height and equal left and right margins come from dimension
        // resources.
        LineChartView lineChartView = new LineChartView(context);
        lineChartView.setLineType(lineType, lowAlarmType);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.chart_item_height));
        layoutParams.leftMargin = layoutParams.rightMargin =
                context.getResources().getDimensionPixelSize(R.dimen.chart_horizontal_margin);
        lineChartView.setLayoutParams(layoutParams);
        return lineChartView;
    }

    public int getMaxValue(LineChartView lineChartView) {
        // -1 stands for a missing view.
        return lineChartView == null ? -1 : lineChartView.getCurrentMaxLineValue();
    }

    public List<SensorReading> getData(String type) {
        // Never returns null; an unknown type gets a new empty list, which is stored.
        return getOrCreateData(type);
    }

    /**
     * 从指定的type 的list中截取from和to之间的数据
     */
    public List<SensorReading> getDataRange(int from, int to, String type) {
        List<SensorReading> list = getOrCreateData(type);
        List<SensorReading> subList = new ArrayList<>();
        // subList throws IndexOutOfBoundsException unless 0 <= from <= to <= size. Copying into a
        // new list keeps the result separate from later appends.
        subList.addAll(list.subList(from, to));
        return subList;
    }

    /**
     * 为折线图View绑定数据、单位、最大值和报警值
     */
    public void bindData(LineChartView view, List<SensorReading> data, float maxZoom, String unit,
                         float highAlarmValue, float lowAlarmValue) {
        String loggedUnit = MCSApplication.getInstance().getResources().getString(R.string.unit_logged, unit);
        int scale = 1;
        //当前设备为SensorDevice且单位包含ppm时乘1000
        if (DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentController() instanceof SensorDevice && loggedUnit.contains("ppm")) {
            scale = 1000;
        }
        view.setData(data);
        view.setUnit(loggedUnit, scale);
        view.markLayoutChanged();
        // maxZoom is truncated, e.g. 99.9 becomes 99, and the max mark is always redrawn.
        view.setMaxLineValue((int) maxZoom, true);
        int currentAlarmLevel = getMaxAlarmLevel(data);
        // Level 2 shows both alarm lines, level 1 only the low line, and level 0 neither.
        if (currentAlarmLevel == 2) {
            view.setHighAlarmValue(highAlarmValue);
            view.setLowAlarmValue(lowAlarmValue);

        } else if (currentAlarmLevel == 1) {
            view.setLowAlarmValue(lowAlarmValue);
        }
        view.invalidate();

    }

    /**
     * 判断折线图是否存在
     *
     * @param lineChartView 要判断的折线图View
     */
    public boolean isRegistered(LineChartView lineChartView) {
        // As a side effect, an empty entry is created for a type not seen before.
        return getOrCreateViews(lineChartView.getLineType()).contains(lineChartView);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public void redraw(LineChartView lineChartView) {
        lineChartView.markLayoutChanged();
    }

    public void removeView(LineChartView lineChartView) {
        // Removing a view that was never added changes nothing, apart from possibly creating an
        // empty entry.
        getOrCreateViews(lineChartView.getLineType()).remove(lineChartView);
    }

    public void reset() {
        // The lists are removed from the map, so a view that got a list from addViewWithData keeps
        // the old object, which receives no further samples.
        clearData();
        clearViews();
        paused = false;
        // The lists in SpecificModeAdapter.chartViews are cleared as well, so a reset also affects that
        // class.
        SpecificModeAdapter.chartViews.clear();
    }

    public void setContinueDraw(LineChartView lineChartView, boolean continueDraw) {
        if (lineChartView != null) {
            // A null view is ignored here and in setTouchEnabled, while redraw and
            // markLayoutChanged need a non-null view.
            lineChartView.setNeedContinueDraw(continueDraw);
        }
    }

    public void markLayoutChanged(LineChartView lineChartView) {
        lineChartView.setLayoutChange(true);
    }

    public void setTouchEnabled(LineChartView lineChartView, boolean touchEnabled) {
        if (lineChartView != null) {
            lineChartView.setNeedTouchEvent(touchEnabled);
        }
    }

}
