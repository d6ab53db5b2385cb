package com.honeywell.his.ha.dc.framework.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.honeywell.his.ha.dc.c.d.n.model.LegacyMeasureTable;
import com.honeywell.his.ha.dc.c.d.n.model.LineChartData;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTableList;
import com.honeywell.his.ha.dc.c.d.n.model.SensorData;
import com.honeywell.his.ha.dc.c.d.n.model.SensorReading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeasurementReportDaoTest {

    @Test
    public void savedMeasurementAndReportAreReadBackWhole() {
        MeasurementReportDao dao = new MeasurementReportDao(RuntimeEnvironment.getApplication());

        com.honeywell.his.ha.dc.sensor.reading.SensorReading point = new com.honeywell.his.ha.dc.sensor.reading.SensorReading(1, 0);
        point.setY(12.5f, 10, 20, false);
        point.setUnit("ppm");
        SensorReading reading = new SensorReading();
        reading.setSensorName("CO");
        reading.setReadingValue(12.5f);
        reading.setReadingUnit("ppm");
        reading.setLineChartData(new LineChartData(50, Collections.singletonList(point), "10", "ppm", "20", "ppm"));
        SensorData data = new SensorData();
        data.getBasicInformation().setModelName("BW Icon");
        data.getMeasureDataInfo().setInspectorName("Inspector A");
        data.getMeasureDataInfo().setSiteId("Site 7");
        data.getMeasureDataInfo().setLatitude(31.2);
        data.getMeasureDataInfo().addSensorReadingItem(reading);

        MeasureTable measurement = new MeasureTable();
        measurement.setName("Snapshot 1");
        measurement.setType(1);
        measurement.setTime(1700000000000L);
        measurement.setUpdateTime(1700000000000L);
        measurement.setData(data);
        measurement.setDefaultNameIndex(3);
        dao.insertMeasurement(measurement);

        List<MeasureTable> saved = dao.queryMeasurements(null, null);
        assertEquals(1, saved.size());
        MeasureTable back = saved.get(0);
        assertEquals("Snapshot 1", back.getName());
        assertEquals(1700000000000L, back.getTime());
        assertEquals("Site 7", back.getData().getMeasureDataInfo().getSiteId());
        assertEquals("Inspector A", back.getData().getMeasureDataInfo().getInspectorName());
        SensorReading readBack = back.getData().getMeasureDataInfo().getSensorReadingItemDbModels().get(0);
        assertEquals(12.5f, readBack.getReadingValue(), 0);
        // The chart point keeps its alarm state (low alarm between the two limits).
        assertEquals(1, readBack.getLineChartData().getSamplings().get(0).getAlarmStatus());
        // The next default name index follows the highest one stored for that type.
        assertEquals(3, dao.queryMaxMeasurementIndex("type=? ", new String[]{"1"}));

        LegacyMeasureTable report = new LegacyMeasureTable();
        report.setName("Report 1");
        report.setTime(1700000100000L);
        MeasureTableList list = new MeasureTableList();
        list.setMeasureTableData(Arrays.asList(back));
        report.setData(list);
        dao.insertReport(report);
        LegacyMeasureTable reportBack = dao.queryReports(null, null).get(0);
        assertEquals("Report 1", reportBack.getName());
        assertEquals("Snapshot 1", reportBack.getData().getMeasureTableData().get(0).getName());
    }
}
