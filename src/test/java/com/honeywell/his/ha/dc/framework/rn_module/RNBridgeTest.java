/*
 * Calls RNBridge and the HWMyChartView component through the ReactInstanceManager held by
 * RNManager, the way the React page reaches them. The first test reads the auto-purge cutoff
 * through a callback and checks the event RNBridge emits to the page. The second builds the
 * chart's props from writable maps and checks the rows and end time drawn. It then sends the same
 * data as a command to a chart that captures what setSensor receives.
 */
package com.honeywell.his.ha.dc.framework.rn_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.data.store.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The React page's calls into RNBridge and its chart component, through the app's React instance. */
@RunWith(RobolectricTestRunner.class)
public class RNBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The single manager from RNManager, used both to call native methods and to create views.
     */
    private final ReactInstanceManager react = RNManager.getInstance().getReactInstanceManager();

    @Test
    public void pageCallsAreAnsweredAndEventsReachThePage() {
        // A purge timeout of 2 days, committed synchronously so the call below sees it.
        AppPreferences.getInstance(app).getPrefs().edit().putInt("auto_purge_timeout", 2).commit();
        // A one-element array lets the callback lambda write the answer back.
        String[] cutoff = new String[1];
        react.callNativeMethod("RNBridge", "getAutoPurgeDeleteUnusedData", (com.facebook.react.bridge.Callback) args -> cutoff[0] = (String) args[0]);
        // Worked value: 2 × 24 × 3600 × 1000 = 172,800,000 ms, so the cutoff is now minus two
        // days; the answer, a millisecond string, must be within 10 seconds of it.
        long expected = System.currentTimeMillis() - 2 * 24L * 3600L * 1000L;
        assertTrue(Math.abs(Long.parseLong(cutoff[0]) - expected) < 10000);

        RNBridge.sendDeviceStateEvent("DeviceBump");
        // The context records each call made into JS; the newest is the emit just made.
        List<Object[]> calls = react.getCurrentReactContext().getJSCalls();
        Object[] emitted = calls.get(calls.size() - 1);
        // Index 1 holds the event name and index 2 its payload map.
        assertEquals("DeviceStateChange", emitted[1]);
        // A DeviceBump state is emitted with connectStatus "NO".
        assertEquals("NO", ((ReadableMap) emitted[2]).getString("connectStatus"));
    }

    /**
     * Builds one sensor header; every field, numbers included, is put as a string.
     */
    private static WritableNativeMap sensor(String index, String name) {
        WritableNativeMap map = new WritableNativeMap();
        map.putString("sensorIndex", index);
        map.putString("sensorName", name);
        map.putString("unitName", "ppm");
        map.putString("maxValue", "12");
        map.putString("minValue", "0");
        map.putString("lowAlarmThreshold", "35");
        map.putString("highAlarmThreshold", "200");
        return map;
    }

    /**
     * Builds one reading: sensorId is an int, while the value and time are strings.
     */
    private static WritableNativeMap reading(int sensorId, String value, String time) {
        WritableNativeMap map = new WritableNativeMap();
        map.putInt("sensorId", sensorId);
        map.putString("sensorValue", value);
        map.putString("dateTime", time);
        return map;
    }

    @Test
    public void chartComponentDrawsOneRowPerSensor() {
        WritableNativeArray headers = new WritableNativeArray();
        // Sensor "1" is listed before sensor "0", so a header's position differs from its index.
        headers.pushMap(sensor("1", "H2S"));
        headers.pushMap(sensor("0", "CO"));
        WritableNativeMap sensorInfo = new WritableNativeMap();
        sensorInfo.putString("startTime", "2024/01/05 10:00:00");
        sensorInfo.putString("stopTime", "2024/01/05 10:01:00");
        sensorInfo.putString("recordNum", "2");
        sensorInfo.putArray("sensorHeaderList", headers);
        WritableNativeArray records = new WritableNativeArray();
        for (String time : new String[]{"2024/01/05 10:00:00", "2024/01/05 10:01:00"}) {
            WritableNativeArray values = new WritableNativeArray();
            // In each record sensor 1 has no number ("--") and sensor 0 reads 3.
            values.pushMap(reading(1, "--", time));
            values.pushMap(reading(0, "3", time));
            WritableNativeMap record = new WritableNativeMap();
            record.putArray("sensorDataList", values);
            records.pushMap(record);
        }
        WritableNativeMap eventInfo = new WritableNativeMap();
        eventInfo.putMap("sensorInfo", sensorInfo);
        eventInfo.putArray("recordList", records);
        WritableNativeMap props = new WritableNativeMap();
        props.putMap("eventInfo", eventInfo);

        View chart = react.createView(app, "HWMyChartView", props);

        // Two headers give two rows in the reading container.
        assertEquals(2, ((LinearLayout) chart.findViewById(R.id.gas_reading_container)).getChildCount());
        // The end label shows only the time part of stopTime.
        assertEquals("10:01:00", ((TextView) chart.findViewById(R.id.btm_selected_time_text_end)).getText().toString());

        // the same data sent as a command ([sensorInfo, recordList]): each reading goes to its
        // sensorId's sensor, whatever its place in the record
        RNChartView.ChartData[] shown = new RNChartView.ChartData[1];
        // Overrides setSensor to capture the ChartData that the manager hands over.
        new RNChartViewManager().receiveCommand(new RNChartView(app) {
            @Override
            public void setSensor(ChartData sensorData) {
                shown[0] = sensorData;
            }
        }, 0, new ReadableArray() {
            public int size() { return 2; }
            public String getString(int index) { return null; }
            public ReadableArray getArray(int index) { return records; }
            public ReadableMap getMap(int index) { return sensorInfo; }
        });
        // Position 0 carries 3, the value from sensorId 0, though sensor "1" comes first in the
        // headers and in each record.
        assertEquals(3f, shown[0].sensorHeaders.get(0).valuesByTime.firstEntry().getValue(), 0f);
    }
}
