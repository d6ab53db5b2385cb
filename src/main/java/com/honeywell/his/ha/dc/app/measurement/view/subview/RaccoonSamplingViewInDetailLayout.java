/*
 * Presents a stored measurement's samples per sensor in a table. The constructor removes any
 * children and adds one SensorReadingTableView. Once bindData in the base class has set
 * sensorData, refreshData creates a ReportGroup for every reading item with its TWA, STEL, unit
 * and reversed ReportEntry samples, then passes the groups to the table.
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

public class RaccoonSamplingViewInDetailLayout extends BaseSamplingViewInDetailLayout {
    private SensorReadingTableView sensorTableView;

    public RaccoonSamplingViewInDetailLayout(Context context) {
        this(context, null);
    }

    public RaccoonSamplingViewInDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        // Keeps the table as the single child; the context it needs comes from the base
        // constructor, which runs first.
        removeAllViews();
        sensorTableView = new SensorReadingTableView(context);
        addView(sensorTableView);
    }

    // 氧气传感器只区分正常(0)与告警(2)
    private int resolveAlarmStatus(boolean isOxy,int origin){
        // Example: oxygen status 0 gives 0 and oxygen status 1 gives 2; a non-oxygen status 1 is
        // returned as 1.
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
        // Depends on bindData having stored sensorData; groups are added in the order of the
        // reading items.
        for(com.honeywell.his.ha.dc.c.d.n.model.SensorReading readingItemDbModel:sensorData.getMeasureDataInfo().getSensorReadingItemDbModels()){
            ReportGroup item = new ReportGroup(readingItemDbModel.getSensorName(),readingItemDbModel.getTwaAndStelUnit());
            item.setOxy(readingItemDbModel.isOxy());
            item.setMinValue(readingItemDbModel.getTwaValue());
            item.setMaxValue(readingItemDbModel.getStelValue());
            item.setCode(readingItemDbModel.getTwaAndStelUnit());

            LineChartData lineChartDbModel = readingItemDbModel.getLineChartData();
            List<ReportEntry> samplings = new ArrayList<>();
            for(SensorReading samplingDbModel:lineChartDbModel.getSamplings()){
                // Negative values show "---"; others keep the sample's decimal count, and the last
                // constructor argument is always an empty string.
                ReportEntry sampling = new ReportEntry(samplingDbModel.getCurrrentMilSecond(), samplingDbModel.getY()<0? "---":FormatUtil.formatWithPrecision(samplingDbModel.getY() / 1, samplingDbModel.getDecimalNumber()),resolveAlarmStatus(readingItemDbModel.isOxy(),samplingDbModel.getAlarmStatus()), "");
                samplings.add(sampling);
            }
            // Rows are reversed relative to the order getSamplings() returns.
            Collections.reverse(samplings);
            item.setEntries(samplings);
            datas.add(item);
        }
        sensorTableView.showSensorList(datas);
    }
}
