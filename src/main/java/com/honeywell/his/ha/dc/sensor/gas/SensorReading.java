/*
 * Decodes one nine-byte reading record: bytes 0-1 give the sensor id and GasSensorType, bytes 2-5
 * a float read after reversing their order, byte 6 the decimal count for the label, byte 7 a
 * status and byte 8 the unit. A null array, or an array of any other length, is not parsed, which
 * leaves value and precision at -1, decimals at 0, invalid false and the type, status, unit and
 * label null.
 */
package com.honeywell.his.ha.dc.sensor.gas;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.c.l.metric.FloatUtils;
import com.honeywell.his.ha.dc.core.device.ModelType;
import java.util.Locale;

public class SensorReading implements com.honeywell.his.ha.dc.ble.devices.command.sensor.SensorReading {

    private int sensorId;
    private GasSensorType sensorType;
    private float value = -1;
    private int decimals;
    private int precision = -1;
    private SensorErrorCode status;
    private ModelType unit;
    private String displayText;
    private boolean invalid = false;

    public SensorReading(byte[] readings) {
        if (readings != null && readings.length == 9) {
            parse(readings);
        }
    }

    private void parse(byte[] readings) {
        int byte1 = readings[0] & 0xFF;
        int byte2 = readings[1] & 0xFF;
        // Big-endian, unlike the enum's int code: {0x80,0x01} gives 0x8001 here, while CO's code
        // is 0x0180.
        sensorId = (byte1 << 8) | (byte2);
        sensorType = GasSensorType.fromValue(new byte[]{readings[0], readings[1]});
        byte[] valueBytes = new byte[4];
        byte[] reversedBytes = new byte[4];
        System.arraycopy(readings, 2, valueBytes, 0, 4);
        //reverse the four value bytes before conversion
        for (int i=0;i<4;i++) {
            reversedBytes[i] = valueBytes[3 - i];
        }
        value = ByteUtils.toFloat(reversedBytes);

        // Signed byte: 0xFF gives -1, which leaves displayText null and makes getDisplayValue pass
        // an empty string to Float.valueOf, which throws NumberFormatException.
        decimals = readings[6];
        byte precision8 = (byte) decimals;
        // During construction precision is still -1 here, so after a parse it equals decimals.
        if (this.precision == -1) this.precision = precision8;
        if (FloatUtils.isInvalidSentinel(value)) {
            displayText = "---";
            invalid = true;
        }
        else {
            if (0==decimals) {
                // The cast truncates toward zero, so 12.7 shows as "12".
                displayText = String.format(Locale.ENGLISH, "%d", (int) value);
            }
            else if (decimals > 0){
                // The comma flag groups thousands, so 1234.5 with 2 decimals shows as "1,234.50".
                displayText = String.format(Locale.ENGLISH, "%,." + decimals + "f", value);
            }
            invalid = false;
        }

        status = SensorErrorCode.fromValue(readings[7]);
        unit = Unit2.fromValue(readings[8]);
    }

    @Override
    public boolean isInvalid() {
        return invalid;
    }

    @Override
    public String getLabel() {
        return displayText;
    }

    @Override
    public float getValue() {
        return value;
    }

    public int getPrecision() {
        return precision;
    }

    public int getDecimals() {
        return decimals;
    }

    public SensorErrorCode getStatus() {
        return status;
    }

    @Override
    public int getSensorID() {
        return sensorId;
    }

    @Override
    public ModelType getSensorUnit() {
        return unit;
    }

    public GasSensorType getSensorType() {
        return sensorType;
    }

    public String getSensorName() {
        // Throws NullPointerException when the record was never parsed, because sensorType is then
        // null.
        return sensorType.getName();
    }

    public float getDisplayValue() {
        String formattedString;
        if (0==decimals) {
            formattedString = String.valueOf((int)value);
        }
        else if (decimals > 0){
            // No grouping flag here, so Float.valueOf can parse the result: 1234.567 with 2
            // decimals becomes "1234.57" and then 1234.57f.
            formattedString = String.format(Locale.ENGLISH, "%." + decimals + "f", value);
        }
        else {
            formattedString = "";
        }
        return Float.valueOf(formattedString);
    }

    public void setPrecision(int precision) {

    }

    public void setSensorType(GasSensorType sensorType) {
        this.sensorType = sensorType;
    }
}
