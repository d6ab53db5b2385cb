/*
 * Fills a table with each sensor's recorded samples for a stored measurement. Construction swaps
 * any children for a single SensorReadingTableView. Once bindData in the base class has stored
 * sensorData, refreshData builds one ReportGroup per reading item with TWA as min, STEL as max,
 * the unit as code, and the item's samples converted to ReportEntry rows in reverse order, and
 * passes the groups to the table.
 */
package com.honeywell.his.ha.dc.app.measurement.view.subview;

import android.content.Context;
import android.util.AttributeSet;

import com.honeywell.his.ha.dc.sensor.reading.SensorReading;
import com.honeywell.his.ha.dc.c.d.n.model.LineChartData;
import com.honeywell.his.ha.dc.c.d.n.model.SensorData;
import com.honeywell.his.model.report.ReportGroup;
import com.honeywell.his.model.report.ReportEntry;
import com.honeywell.his.ha.dc.util.FormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 展示测量数据时，各个传感器的列表
 */

public class BWUltraSamplingViewInDetailLayout extends BaseSamplingViewInDetailLayout {
    private SensorReadingTableView sensorTableView;

    public BWUltraSamplingViewInDetailLayout(Context context) {
        this(context, null);
    }

    public BWUltraSamplingViewInDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        // Leaves the table as the only child; the context field it uses was already set by the
        // base constructor.
        this.removeAllViews();
        sensorTableView = new SensorReadingTableView(context);
        addView(sensorTableView);

    }

    // 氧气传感器只区分正常(0)与告警(2)
    private int resolveAlarmStatus(boolean isOxy,int origin){
        // Example: oxygen status 0 stays 0 and oxygen status 1 becomes 2, but a non-oxygen status
        // 1 is returned unchanged.
        if(isOxy){
            if(origin==0){
                return  0;
            }else{
                return  2;
            }
        }else {
            return  origin;
        }
    }
    @Override
    public void refreshData() {
        List<ReportGroup> datas = new ArrayList<>();
        SensorData sensorData = this.sensorData;
        // sensorData must have been set through bindData before this runs; groups follow the order
        // of the reading items.
        for(com.honeywell.his.ha.dc.c.d.n.model.SensorReading readingItemDbModel:sensorData.getMeasureDataInfo().getSensorReadingItemDbModels()){
            ReportGroup item = new ReportGroup(readingItemDbModel.getSensorName(),readingItemDbModel.getTwaAndStelUnit());
            item.setOxy(readingItemDbModel.isOxy());
            item.setMinValue(readingItemDbModel.getTwaValue());
            item.setMaxValue(readingItemDbModel.getStelValue());
            item.setCode(readingItemDbModel.getTwaAndStelUnit());

            LineChartData lineChartDbModel = readingItemDbModel.getLineChartData();
            List<ReportEntry> samplings = new ArrayList<>();
            for(SensorReading samplingDbModel:lineChartDbModel.getSamplings()){
                // Values below zero display as "---", the rest use the sample's own decimal count;
                // the alarm status passes through resolveAlarmStatus.
                ReportEntry sampling = new ReportEntry(samplingDbModel.getCurrrentMilSecond(), samplingDbModel.getY()<0? "---":FormatUtil.formatWithPrecision(samplingDbModel.getY() / 1, samplingDbModel.getDecimalNumber()),resolveAlarmStatus(readingItemDbModel.isOxy(),samplingDbModel.getAlarmStatus()), "");
                samplings.add(sampling);
            }
            // The entry list is reversed, so rows appear in the opposite order to the source
            // samples.
            Collections.reverse(samplings);
            item.setEntries(samplings);
            datas.add(item);
        }
        sensorTableView.showSensorList(datas);
    }
}
