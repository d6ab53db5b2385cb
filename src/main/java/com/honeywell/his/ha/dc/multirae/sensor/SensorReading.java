/*
 * Decodes one 9-byte MultiRAE sensor reading into an ID, a float value, a display precision, an
 * alarm level and a unit, and builds the text label from value and precision. Input that is null
 * or not exactly 9 bytes keeps the defaults: value -1, with a null label, alarm level and unit.
 */
package com.honeywell.his.ha.dc.multirae.sensor;

import com.honeywell.his.ha.dc.c.device.model.AlarmStatus;
import com.honeywell.his.ha.dc.c.device.model.GasSensor;
import com.honeywell.his.ha.dc.c.device.model.Unit2;
import com.honeywell.his.ha.dc.c.l.metric.FloatUtils;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.Locale;

public class SensorReading implements com.honeywell.his.ha.dc.ble.devices.command.sensor.SensorReading {
    private int sensorId;
    private float value = -1;
    private int precision;
    private int sensorType = -1;
    private String displayValue;
    private AlarmStatus alarmLevel;
    private boolean invalid = false;
    private Unit2 sensorUnit;

    public SensorReading(byte[] gasValue) {
        super();
        if (gasValue == null || gasValue.length != 9) {
            return;
        }
        parse(gasValue);
    }

    private void parse(byte[] sensorReading) {
        // Bytes 0 and 1 form a big-endian ID, so 0x01, 0x02 gives 258.
        sensorId = (sensorReading[0] & 0xff) << 8 | (sensorReading[1] & 0xff);
        GasSensor.fromValue(new byte[]{sensorReading[0],
                sensorReading[1]});
        byte[] fourByteNotRevert = new byte[4];
        byte[] fourByteRevert = new byte[4];
        System.arraycopy(sensorReading, 2, fourByteNotRevert, 0, 4);
        // Bytes 2 to 5 are reversed before conversion, so byte 5 goes first into bytesToFloat.
        for (int i = 0; i < 4; i++) {
            fourByteRevert[i] = fourByteNotRevert[3 - i];
        }
        value = ByteUtils.bytesToFloat(fourByteRevert);
        precision = sensorReading[6];
        if (sensorType == -1) {
            sensorType = (byte) precision;
        }
        // A sentinel value shows "---" and marks the reading invalid, while getValue still returns
        // the raw float.
        if (FloatUtils.isInvalidSentinel(value)) {
            displayValue = "---";
            invalid = true;
        } else {
            // Precision 0 truncates and groups thousands, so 1234.7 shows "1,234"; precision 2
            // shows "1,234.70". A negative precision byte leaves the label null.
            if (precision == 0) {
                displayValue = String.format(Locale.ENGLISH, "%,d", (int) value);
            } else if (precision > 0) {
                displayValue = String.format(Locale.ENGLISH, "%,." + precision + "f", value);
            }
            invalid = false;
        }
        alarmLevel = AlarmStatus.fromValue(sensorReading[7]);
        sensorUnit = Unit2.fromValue(sensorReading[8]);
    }

    @Override
    public boolean isInvalid() {
        return invalid;
    }

    @Override
    public String getLabel() {
        return displayValue;
    }

    @Override
    public float getValue() {
        return value;
    }

    public int getPrecision() {
        return precision;
    }

    public AlarmStatus getAlarmLevel() {
        return alarmLevel;
    }

    @Override
    public Unit2 getSensorUnit() {
        return sensorUnit;
    }

    public void setSensorClass(GasSensor sensorClass) {
    }

    @Override
    public int getSensorID() {
        return sensorId;
    }

    public void setMapId(int mapId) {
    }

    /**
     * Unlike the label, this uses no thousands separator, so the string parses back: precision 0
     * truncates 12.9 to 12.0, and precision 1 rounds 12.96 to 13.0.
     */
    public float getRoundedValue() {
        return Float.valueOf(precision == 0 ? String.valueOf((int) value)
                : (precision > 0) ? String.format(
                Locale.ENGLISH,
                "%." + precision + "f",
                value) : "");
    }
}
