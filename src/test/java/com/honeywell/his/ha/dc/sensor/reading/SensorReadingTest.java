/*
 * Checks sensor readings' alarm levels, unit scaling, display rounding and sensor-code lookup.
 * Several SensorReading and sensor-type classes in separate packages parse the same bytes. Each
 * parsing test builds one byte array and feeds it to each of those classes, so they must all
 * agree.
 */
package com.honeywell.his.ha.dc.sensor.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.honeywell.his.ha.dc.MCSApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A chart point's alarm state against its two limits (0 none, 1 low, 2 high).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MCSApplication.class)
public class SensorReadingTest {

    /**
     * Builds a point, sets its value with both limits and the buzzer flag, and returns the
     * resulting alarm status.
     */
    private static int status(float y, float low, float high, boolean buzzer) {
        SensorReading point = new SensorReading();
        point.setY(y, low, high, buzzer);
        return point.getAlarmStatus();
    }

    @Test
    public void readingCrossingItsLimitsRaisesTheAlarmLevel() {
        // The limits are inclusive: 9.9 is below low and gives 0, a value equal to low gives 1,
        // and a value equal to high gives 2.
        assertEquals(0, status(9.9f, 10, 20, false));
        assertEquals(1, status(10, 10, 20, false));
        assertEquals(2, status(20, 10, 20, false));
        // No limits set (-1) means no alarm, however high the reading.
        assertEquals(0, status(500, -1, -1, false));
    }

    @Test
    public void buzzerSensorAlarmsBelowItsLowLimit() {
        // Oxygen-like sensors: at or below the low limit is low alarm, at or above the high one high.
        assertEquals(1, status(19.5f, 19.5f, 23.5f, true));
        // Between the limits there is no alarm.
        assertEquals(0, status(20.9f, 19.5f, 23.5f, true));
        assertEquals(2, status(23.5f, 19.5f, 23.5f, true));
        // A reading of zero gives no alarm, though it lies below the low limit.
        assertEquals(0, status(0, 19.5f, 23.5f, true));
    }

    @Test
    public void ppmPointsAreStoredInThousandths() {
        // The stored 12 comes back scaled only for ppm: 12 / 1000 = 0.012.
        SensorReading point = new SensorReading(0, 12);
        point.setUnit("ppm");
        assertEquals(0.012f, point.getFormatedPointValue(), 1e-6);
        point.setUnit("%LEL");
        assertEquals(12f, point.getFormatedPointValue(), 0);
    }

    /** Nine reading bytes: sensor code, the value's float bits highest byte first, decimals, status, unit. */
    private static byte[] reading(int code0, int code1, float value, int decimals) {
        // The float's raw bits are split into four bytes, highest first, at positions 2 to 5.
        int bits = Float.floatToIntBits(value);
        // The status and unit bytes are left at zero.
        return new byte[]{(byte) code0, (byte) code1, (byte) (bits >> 24), (byte) (bits >> 16),
                (byte) (bits >> 8), (byte) bits, (byte) decimals, 0, 0};
    }

    @Test
    public void readingsOfAThousandOrMoreRoundToANumber() {
        // With one decimal, 1234.56 rounds to 1234.6.
        byte[] co = reading(0x80, 0x01, 1234.56f, 1);
        assertEquals(1234.6f, new com.honeywell.his.ha.dc.c.d.device.SensorReading(co).getDisplayValue(), 0);
        assertEquals(1234.6f, new com.honeywell.his.ha.dc.sensor.gas.SensorReading(co).getDisplayValue(), 0);
        assertEquals(1234.6f, new com.honeywell.his.ha.dc.c.d.sensor.SensorReading(co).getRoundedValue(), 0);
        assertEquals(1234.6f, new com.honeywell.his.ha.dc.core.device.bwultra.SensorReading(co).getRoundedValue(), 0);
    }

    @Test
    public void methaneCode990FFindsItsOwnType() {
        // Read low byte first: 0x99 + (0x0F << 8) = 0x0F99, the value each lookup must report.
        byte[] code = {(byte) 0x99, 0x0F};
        assertEquals(0x0F99, com.honeywell.his.ha.dc.c.d.device.GasSensorType.fromValue(code).getPRGValue());
        assertEquals(0x0F99, com.honeywell.his.ha.dc.sensor.gas.GasSensorType.fromValue(code).getPRGValue());
        assertEquals(0x0F99, com.honeywell.his.ha.dc.protocol.command.SensorType.fromValue(code).getPRGValue());
        assertEquals(0x0F99, com.honeywell.his.ha.dc.c.d.sensor.SensorType.fromValue(code).getPRGValue());
        assertEquals(0x0F99, com.honeywell.his.ha.dc.core.device.bwultra.GasSensorType.fromValue(code).getPRGValue());
        assertEquals(0x0F99, com.honeywell.his.ha.dc.c.device.model.GasSensor.fromValue(code).getPRGValue());
        assertEquals(0x0F99, com.honeywell.his.ha.dc.command2.GasSensor.fromValue(code).getPRGValue());
    }

    @Test
    public void oxygenCode0707IsAnOxygenSensor() {
        // The code bytes 0x07, 0x07 with a value of 20.9 and one decimal.
        byte[] o2 = reading(0x07, 0x07, 20.9f, 1);
        assertTrue(com.honeywell.his.ha.dc.sensor.gas.GasSensorType.isO2Sensor(new com.honeywell.his.ha.dc.sensor.gas.SensorReading(o2).getSensorType()));
        assertTrue(com.honeywell.his.ha.dc.core.device.bwultra.GasSensorType.isO2Sensor(new com.honeywell.his.ha.dc.core.device.bwultra.SensorReading(o2).getSensorType()));
    }
}
