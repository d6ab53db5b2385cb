/*
 * Thins a list of readings for charting. It keeps the first reading, then from each following run
 * of intervalPointCount readings keeps the one with the largest Y.
 */
package com.honeywell.his.ha.dc.app.measurement.view.chart;

import com.honeywell.his.ha.dc.sensor.reading.SensorReading;

import java.util.ArrayList;
import java.util.List;

public class ChartDownsampler {

    /**
     * 保留首个点，之后每个区间取Y值最大的点
     */
    public static List<SensorReading> downsample(List<SensorReading> readings, int intervalPointCount) {
        List<SensorReading> downReadings = new ArrayList<>();
        if (readings.size() > 0) {
            downReadings.add(readings.get(0));
        }
        int lastIndex = 1;
        for (int i = 1; i < readings.size() && lastIndex < readings.size(); i++) {
            if (readings.get(i).getY() >= readings.get(lastIndex).getY()) {
                lastIndex = i;
            }
            // For example, seven readings with interval 3 give reading 0, the max of 1 to 3 and
            // the max of 4 to 6. A partial final run is dropped, and equal Y values favour the
            // later reading.
            if (i % intervalPointCount == 0) {
                downReadings.add(readings.get(lastIndex));
                lastIndex = i + 1;
            }
        }
        return downReadings;
    }
}
