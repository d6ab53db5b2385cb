/*
 * Decodes one 9-byte sensor record into a reading with a display label: bytes 0-1 give the sensor
 * ID and type, bytes 2-5 a float in reversed order, byte 6 the decimal count, byte 7 the status
 * and byte 8 the unit. All parsing happens once in the constructor, and the getters only return
 * the stored fields.
 */
package com.honeywell.his.ha.dc.c.d.sensor;

import com.honeywell.his.ha.dc.c.l.metric.FloatUtils;
import com.honeywell.his.ha.dc.core.device.ModelType;
import com.honeywell.his.ha.dc.c.device.model.Unit2;
import com.honeywell.his.ha.dc.util.ByteUtils;
import java.util.Locale;

public class SensorReading implements com.honeywell.his.ha.dc.ble.devices.command.sensor.SensorReading {

    private int      sensorId;

    private float value = -1.0f;

    private SensorType sensorType;

    private ModelType unit;

    private SensorStatus status; 

    private int initialDecimals = -1;

    private int decimals;

    private String text;

    private boolean invalid = false;

    public SensorReading (byte[] sensorInfo) {
        // Null or any other length skips parsing, so value stays -1.0, invalid stays false, and
        // the label and type stay null.
        if (null != sensorInfo && sensorInfo.length ==9) {
            parseBytes(sensorInfo);
        }
    }

    private void parseBytes(byte[] sensorInfo) {
        // Big-endian: bytes 0x80 0x01 give ID 0x8001, while the type lookup matches the same two
        // bytes directly.
        sensorId = ((sensorInfo[0] & 0xFF) << 8) | (sensorInfo[1] & 0xFF);
        sensorType = SensorType.fromValue(new byte[]{sensorInfo[0], sensorInfo[1]});

        // value bytes arrive in reverse order
        byte[] rawValueBytes = new byte[4];
        byte[] valueBytes = new byte[4];
        System.arraycopy(sensorInfo, 2, rawValueBytes, 0, 4);
        for (int i = 0; i < 4; i++) {
            // Bytes a b c d at offsets 2-5 become d c b a before conversion.
            valueBytes[i] = rawValueBytes[3 - i];
        }

        value = ByteUtils.bytesToFloat(valueBytes);

        // The byte is signed, so a count above 127 becomes negative; then neither format branch
        // runs and the label stays null.
        decimals = sensorInfo[6];


        if (initialDecimals == -1) {
            initialDecimals = decimals;
        }
        setDecimals(decimals);

        if (FloatUtils.isOverflow(value, decimals)) {
            text = "---";
            invalid = true;
        } else {
            // format according to the number of decimals
            if (decimals == 0) {
                // The cast truncates, so 12.7 with 0 decimals shows as 12; 1234.5 with 2 decimals
                // shows as 1,234.50 with a grouping comma.
                text = String.format(Locale.ENGLISH, "%d",
                                     (int) value);
            } else if (decimals > 0) {
                text = String.format(Locale.ENGLISH, "%,." + decimals + "f",
                                     value);
            }
            invalid = false;
        }

        status = SensorStatus.fromValue(sensorInfo[7]);
        unit = Unit2.fromValue(sensorInfo[8]);
    }

    @Override
    public boolean isInvalid() {
        return invalid;
    }
    @Override
    public String getLabel() {
        return text;
    }
    public void setDisplayDecimals(int decimals) {

    }
    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }
    @Override
    public float getValue() {
        return value;
    }
    public int getDecimals() {
        return decimals;
    }
    public SensorStatus getStatus() {
        return status;
    }
    public SensorType getSensorType() {
        return sensorType;
    }
    public void setSensorType(SensorType type) {
        sensorType = type;
    }
    public String getSensorName() {
        return sensorType.getName();
    }
    @Override
    public int getSensorID() {
        return sensorId;
    }
    public float getRoundedValue() {
        // Formats without grouping and parses the text back, so 3.14159 with 2 decimals gives
        // 3.14; a negative count passes an empty string to Float.valueOf, which throws
        // NumberFormatException.
        return Float.valueOf(decimals == 0 ? String.valueOf((int) value) :
                                             decimals > 0 ? String.format(Locale.ENGLISH,
                                                                          "%." + decimals + "f",
                                                                          value) :
                                                            "");
    }
    @Override
    public ModelType getSensorUnit() {
        return unit;
    }


}
