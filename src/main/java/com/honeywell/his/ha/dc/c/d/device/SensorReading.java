/*
 * Decodes a fixed 9-byte reading frame into an id, a float value, a decimal count, a status and a
 * unit, and builds a formatted label from the value and decimals. Parsing happens once, in the
 * constructor. A null or wrongly sized frame leaves every field at its default: id 0, value 0, a
 * null label, null status and unit, and initialDecimals -1.
 */
package com.honeywell.his.ha.dc.c.d.device;

import com.honeywell.his.ha.dc.util.ByteUtils;
import java.util.Locale;

/**
 * The real-time sensor reading includes:
 * 1. Sensor type/ID (gas type etc.).
 * 2. Current sensor value.
 * 3. Sensor status.
 * 4. Sensor unit.
 *
 */
public class SensorReading implements com.honeywell.his.ha.dc.ble.devices.command.sensor.SensorReading {
    private String text;
    private int sensorId;
    private float value;
    private int decimals;
    private SensorStatus status;
    private SensorUnit unit;
    private int initialDecimals = -1;

    public SensorReading(byte[] data) {
        if (data == null || data.length != 9) {
            return;
        }

        parseBytes(data);
    }

    private void parseBytes(byte[] data) {
        // Bytes 0-1 form the id with byte 0 as the high byte, e.g. {0x80, 0x01} gives 0x8001, the
        // reverse of the order used by the GasSensorType int codes.
        sensorId = (((data[0] & 0xff) << 8) | (data[1] & 0xff));
        GasSensorType.fromValue(new byte[]{data[0], data[1]});
        byte[] valueByte = new byte[4];
        byte[] valueByteReversed = new byte[4];
        System.arraycopy(data, 2, valueByte, 0, valueByte.length);
        // reverse the array
        for (int i = 0; i < valueByteReversed.length; i++) {
            valueByteReversed[i] = valueByte[valueByteReversed.length - 1 - i];
        }
        value = ByteUtils.bytesToFloat(valueByteReversed);
        // Byte 6 is signed, so a value of 0x80 or above gives negative decimals and no label is
        // set.
        decimals = data[6];
        // Only the first parse sets this value; because the constructor parses once, it equals
        // decimals, or stays -1 when the frame was rejected.
        if (initialDecimals == -1) {
            initialDecimals = decimals;
        }
        // Zero decimals truncates, e.g. 12.7 gives "12"; positive decimals round with grouping,
        // e.g. 1234.5 with 2 decimals gives "1,234.50".
        if (decimals == 0) {
            text = String.format(Locale.ENGLISH, "%d", (int) value);
        } else if (decimals > 0) {
            text = String.format(Locale.ENGLISH, "%,." + decimals + "f", value);
        }
        // Codes matching no constant map to UNKNOWN; code 0 maps to NO_ERROR and PPM, the first
        // constants that hold 0.
        status = SensorStatus.fromValue(data[7]);
        unit = SensorUnit.fromValue(data[8]);
    }

    @Override
    public String getLabel() {
        return text;
    }

    @Override
    public float getValue() {
        return value;
    }



    public int getInitialDecimals() {
        return initialDecimals;
    }

    public int getDecimals() {
        return decimals;
    }

    public SensorStatus getStatus() {
        return status;
    }

    @Override
    public boolean isInvalid() {
        return false;
    }

    @Override
    public int getSensorID() {
        return sensorId;
    }

    @Override
    public SensorUnit getSensorUnit() {
        return unit;
    }

    /**
     * Formats without grouping so Float.valueOf can parse the string, e.g. 1234.567 with 2
     * decimals gives "1234.57" and then 1234.57f. Negative decimals leave the string empty, and
     * Float.valueOf then throws NumberFormatException.
     */
    public float getDisplayValue() {
        String displayValue = "";
        if (decimals == 0) {
            displayValue = String.valueOf((int)value);
        } else if (decimals > 0) {
            displayValue = String.format(Locale.ENGLISH, "%." + decimals + "f", value);
        }
        return Float.valueOf(displayValue);
    }
}
