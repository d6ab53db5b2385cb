/*
 * Decodes one nine-byte sensor reading record into an ID, a float value, a decimal count, a status
 * and a unit, and builds a display label from them. The constructor parses only arrays of exactly
 * nine bytes. For any other input every field keeps its default, such as value -1.0 and a null
 * label, type, status and unit.
 */
package com.honeywell.his.ha.dc.core.device.bwultra;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.core.device.ModelType;
import com.honeywell.his.ha.dc.c.l.metric.FloatUtils;
import java.util.Locale;

public class SensorReading implements com.honeywell.his.ha.dc.ble.devices.command.sensor.SensorReading {
    private float value = -1.0f;
    private int sensorId;
    private int decimals;
    private String displayValue;
    private ModelType unit;
    private SensorStatus status;

    private int initialDecimals = -1;
    private GasSensorType sensorType;
    private boolean invalid = false;

    public SensorReading(byte[] value) {
        if (value != null && value.length == 9) {
            parse(value);
        }
    }

    private void parse(byte[] rawGsr) {

        //Bytes 0 & 1: sensor ID
        //bytes 2-5: IEEE sensor reading, reversed byte order
        //Byte 6: number of decimals sensor reading is to be rounded to
        //byte 7: sensor status
        //byte 8: measure unit

        sensorId = ((rawGsr[0] & 0xFF) << 8 | ((int)rawGsr[1] & 0x00FF));
        sensorType = GasSensorType.fromValue(new byte[]{rawGsr[0], rawGsr[1]});

        byte[] floatValue = new byte[4];
        byte[] floatValueRev = new byte[4];
        System.arraycopy(rawGsr, 2, floatValue, 0, 4);

        // The reversal puts rawGsr[5] first and rawGsr[2] last before the conversion.
        for(int i = 0; i < floatValue.length; i++) {
            floatValueRev[i] = floatValue[floatValue.length - i - 1];
        }

        value = ByteUtils.bytesToFloat(floatValueRev);
        decimals = (int) rawGsr[6];
        // parse runs only from the constructor, so after parsing this equals decimals.
        if (initialDecimals == -1)
            initialDecimals = (int) rawGsr[6];

        if (FloatUtils.isInvalidSentinel(value)) {
            invalid = true;
            displayValue = "---";
        } else {
            invalid = false;
            // Zero decimals truncates, e.g. 12.7 shows as "12"; a positive count rounds with
            // grouping, e.g. 1234.5 with 2 decimals shows as "1,234.50"; a negative count leaves
            // the label null.
            if (decimals == 0) {
                displayValue = String.format(Locale.ENGLISH, "%d", (int) value);
            } else if (decimals > 0) {
                displayValue = String.format(Locale.ENGLISH, "%,." + decimals + "f", value);
            }
        }
        status = SensorStatus.fromValue(rawGsr[7]);
        unit = MeasureUnit.fromValue(rawGsr[8]);
    }

    @Override
    public int getSensorID() {
        return sensorId;
    }

    @Override
    public boolean isInvalid() {
        return invalid;
    }

    @Override
    public ModelType getSensorUnit() {
        return unit;
    }

    public int getInitialDecimals() { return  initialDecimals; }

    @Override
    public String getLabel() {
        return displayValue;
    }

    @Override
    public float getValue() {
        return value;
    }

    public GasSensorType getSensorType() {
        return sensorType;
    }

    public String getSensorTypeName() {
        return sensorType.getName();
    }

    public void setDecimals(int d) { }

    public int getDecimals() { return  decimals; }

    public SensorStatus getStatus() {return  status; }

    /**
     * The format uses no grouping flag and an English locale so that Float.valueOf can parse the
     * string; for example, 3.14159 with 2 decimals gives 3.14. A negative count passes an empty
     * string, which makes Float.valueOf throw NumberFormatException.
     */
    public float getRoundedValue() {
        return Float.valueOf(decimals == 0 ? String.valueOf((int)value) :
                        decimals > 0 ? String.format(Locale.ENGLISH, "%." + decimals + "f", value) : "");
    }

    public void setSensorType(GasSensorType sensorType) {
        this.sensorType = sensorType;
    }
}
