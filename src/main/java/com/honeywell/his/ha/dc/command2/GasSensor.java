package com.honeywell.his.ha.dc.command2;

import com.honeywell.his.ha.dc.core.device.Sensor;
import com.honeywell.his.ha.dc.protocol.command.Threshold;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstraction of gas sensor
 */
public enum GasSensor implements Sensor {

    CO("CO", "CO", new byte[]{ (byte) 0x80, (byte) 0x01 }, 0x180),
    H2S("H2S", "H2S", new byte[]{ (byte) 0x80, (byte) 0x02 }, 0x280),
    SO2("SO2", "SO2", new byte[]{ (byte) 0x80, (byte) 0x03 }, 0x380),
    NO("NO", "NO", new byte[]{ (byte) 0x80, (byte) 0x04 }, 0x480),
    NO2("NO2", "NO2", new byte[]{ (byte) 0x80, (byte) 0x05 }, 0x580),
    Cl2("Cl2", "Cl2", new byte[]{ (byte) 0x80, (byte) 0x06 }, 0x680),
    O2("O2", "O2", new byte[]{ (byte) 0x80, (byte) 0x07 }, 0x780),
    N2("N2", "N2", new byte[]{ (byte) 0x80, (byte) 0x08 }, 0x880),
    NH3("NH3", "NH3", new byte[]{ (byte) 0x80, (byte) 0x0A }, 0xA80),
    PH3("PH3", "PH3", new byte[]{ (byte) 0x80, (byte) 0x0B }, 0xB80),
    HCN("HCN", "HCN", new byte[]{ (byte) 0x80, (byte) 0x0C }, 0xC80),
    ETO("ETO", "ETO", new byte[]{ (byte) 0x80, (byte) 0x0D }, 0xD80),
    O2_2("O2", "O2", new byte[]{ (byte) 0x80, (byte) 0x0F }, 0xF80),
    ClO2("ClO2", "ClO2", new byte[]{ (byte) 0x80, (byte) 0x10 }, 0x1080),//Chlorine Dioxide
    NH3_2("NH3", "NH3", new byte[]{ (byte) 0x80, (byte) 0x1A }, 0x1A80),
    HCl("HCl", "HCl", new byte[]{ (byte) 0x80, (byte) 0x1D }, 0x1D80),//Hydrogen Chloride
    HCl_2("HCl", "HCl", new byte[]{ (byte) 0x80, (byte) 0x1E }, 0x1E80),//Hydrogen Chloride
    HF("HF", "HF", new byte[]{ (byte) 0x80, (byte) 0x31 }, 0x3180),
    CO_2("CO", "CO", new byte[]{ (byte) 0x80, (byte) 0x32 }, 0x3280),
    H2("H2", "H2", new byte[]{ (byte) 0x80, (byte) 0x33 }, 0x3380),
    H2S_2("H2S", "H2S", new byte[]{ (byte) 0x80, (byte) 0x36 }, 0x3680),
    CO_3("CO", "CO", new byte[]{ (byte) 0x80, (byte) 0x38 }, 0x3880),
    ETO_2("ETO", "ETO", new byte[]{ (byte) 0x80, (byte) 0x42 }, 0x4280),
    ETO_3("ETO", "ETO", new byte[]{ (byte) 0x80, (byte) 0x43 }, 0x4380),
    CO_4("CO", "CO", new byte[]{ (byte) 0x80, (byte) 0x44 }, 0x4480),
    COCl2("COCl2", "COCl2", new byte[]{ (byte) 0x80, (byte) 0x45 }, 0x4580),
    NH3_3("NH3", "NH3", new byte[]{ (byte) 0x80, (byte) 0x46 }, 0x4680),
    CO_5("CO", "CO", new byte[]{ (byte) 0x80, (byte) 0x47 }, 0x4780),
    H2S_3("H2S", "H2S", new byte[]{ (byte) 0x80, (byte) 0x48 }, 0x4880),
    Cl2_2("Cl2", "Cl2", new byte[]{ (byte) 0x80, (byte) 0x49 }, 0x4980),
    ClO2_2("ClO2", "ClO2", new byte[]{ (byte) 0x80, (byte) 0x4A }, 0x4A80),
    H2_2("H2", "H2", new byte[]{ (byte) 0x80, (byte) 0x4B }, 0x4B80),
    NO_2("NO", "NO", new byte[]{ (byte) 0x80, (byte) 0x4C }, 0x4C80),
    PH3_2("PH3", "PH3", new byte[]{ (byte) 0x80, (byte) 0x4D }, 0x4D80),
    SO2_2("SO2", "SO2", new byte[]{ (byte) 0x80, (byte) 0x4E }, 0x4E80),
    CH3SH("CH3SH", "CH3SH", new byte[]{ (byte) 0x80, (byte) 0x4F }, 0x4F80),
    O2_3("O2", "O2", new byte[]{ (byte) 0x80, (byte) 0x50 }, 0x5080),
    HCHO("HCHO", "HCHO", new byte[]{ (byte) 0x80, (byte) 0x51 }, 0x5180),

    //VOC Sensors
    VOC("VOC", "VOC", new byte[]{ (byte) 0x88, (byte) 0x00 }, 0x88),
    VOC_1("VOC", "VOC", new byte[]{ (byte) 0x88, (byte) 0x01 }, 0x188),
    VOC_2("VOC", "VOC", new byte[]{ (byte) 0x88, (byte) 0x02 }, 0x288),
    VOC_3("VOC", "VOC", new byte[]{ (byte) 0x88, (byte) 0x03 }, 0x388),
    VOC_4("VOC", "VOC", new byte[]{ (byte) 0x88, (byte) 0x04 }, 0x488),
    VOC_5("VOC", "VOC", new byte[]{ (byte) 0x88, (byte) 0x05 }, 0x588),
    VOC_6("VOC", "VOC", new byte[]{ (byte) 0x88, (byte) 0x06 }, 0x688),
    VOC_7("VOC", "VOC", new byte[]{ (byte) 0x88, (byte) 0x07 }, 0x788),
    VOC_8("VOC", "VOC", new byte[]{ (byte) 0x88, (byte) 0x08 }, 0x888),
    VOC_9("VOC", "VOC", new byte[]{ (byte) 0x88, (byte) 0x09 }, 0x988),
    VOC_10("VOC", "VOC", new byte[]{ (byte) 0x88, (byte) 0x0A }, 0xA88),
    VOC_11("VOC", "VOC", new byte[]{ (byte) 0x88, (byte) 0x0B }, 0xB88),
    VOC_12("VOC", "VOC", new byte[]{ (byte) 0x88, (byte) 0x0C }, 0xC88),
    VOC_13("VOC", "VOC", new byte[]{ (byte) 0x88, (byte) 0x0D }, 0xD88),
    VOC_14("VOC", "VOC", new byte[]{ (byte) 0x88, (byte) 0x0E }, 0xE88),
    VOC_15("VOC", "VOC", new byte[]{ (byte) 0x88, (byte) 0x0F }, 0xF88),

    // LEL sensors
    LEL_2("LEL", "LEL", new byte[]{ (byte) 0x90, (byte) 0x09 }, 0x990),
    LEL_3("LEL", "LEL", new byte[]{ (byte) 0x90, (byte) 0x0A }, 0xA90),
    LEL_4("LEL", "LEL", new byte[]{ (byte) 0x90, (byte) 0x0B }, 0xB90),

    VOL("VOL", "VOL", new byte[]{ (byte) 0x90, (byte) 0x0E }, 0xE90),
    MOS("MOS", "MOS", new byte[]{ (byte) 0x90, (byte) 0x34 }, 0x3490),
    CO_6("CO", "CO", new byte[]{(byte) 0x98,(byte) 0x01}, 0x198),
    C2H3Cl("C2H3Cl", "C2H3Cl", new byte[]{ (byte) 0x98,  (byte) 0x02 }, 0x298), // vinyl chloride
    CH3Cl("CH3Cl", "CH3Cl", new byte[]{ (byte) 0x98,  (byte) 0x03 }, 0x398), // methyl chloride
    i_C4H10("i_C4H10", "i_C4H10", new byte[]{(byte) 0x98, (byte) 0x04}, 0x498),

    CO2("CO2", "CO2", new byte[]{ (byte) 0x98, (byte) 0x11 }, 0x1198),
    CH4("CH4", "CH4", new byte[]{ (byte) 0x98, (byte) 0x1E }, 0x1E98),
    C3H8("C3H8", "C3H8", new byte[]{ (byte) 0x98, (byte) 0x40 }, 0x4098),
    CH3SH_2("CH3SH", "CH3SH", new byte[]{ (byte) 0x98, (byte) 0x41 }, 0x4198),
    C2H2("C2H2", "C2H2", new byte[]{ (byte) 0x98,(byte) 0x42 }, 0x4298),
    CO2_2("CO2", "CO2", new byte[]{ (byte) 0x99,(byte) 1}, 0x199),
    CH4_2("CH4", "CH4", new byte[]{ (byte) 0x99,(byte) 2}, 0x299),
    C3H8_2("C3H8", "C3H8", new byte[]{ (byte) 0x99,(byte) 3}, 0x399),
    ETO_4("ETO", "ETO", new byte[]{ (byte) 0x99,(byte) 4}, 0x499),
    C2H4("C2H4", "C2H4", new byte[]{ (byte) 0x99,(byte) 5}, 0x599),
    C2H6("C2H6", "C2H6", new byte[]{ (byte) 0x99,(byte) 6}, 0x699),
    C2H5OH("C2H5OH", "C2H5OH", new byte[]{ (byte) 0x99,(byte) 7}, 0x799),
    C3H6("C3H6", "C3H6", new byte[]{ (byte) 0x99,(byte) 8}, 0x899),
    C4H10("C4H10", "C4H10", new byte[]{ (byte) 0x99,(byte) 9}, 0x999),
    C5H12("C5H12", "C5H12", new byte[]{ (byte) 0x99,(byte) 10}, 0xA99),
    C6H14("C6H14", "C6H14", new byte[]{ (byte) 0x99,(byte) 11}, 0xB99),
    CH3Br("CH3Br", "CH3Br", new byte[]{ (byte) 0x99,(byte) 12}, 0xC99),
    CH4_3("CH4", "CH4", new byte[]{ (byte) 0x99,(byte) 13}, 0xD99),
    CH4_4("CH4", "CH4", new byte[]{ (byte) 0x99,(byte) 14}, 0xE99),
    CH4_5("CH4", "CH4", new byte[]{ (byte) 0x99,(byte) 15}, 0xF99),
    CO2_3 ("", "", new byte[]{ (byte) 0x9A,(byte) 1}, 0x19A),
    CH4_6 ("", "", new byte[]{ (byte) 0x9A,(byte) 2}, 0x29A),
    C3H8_3 ("", "", new byte[]{ (byte) 0x9A,(byte) 3}, 0x39A),
    CH4_7 ("", "", new byte[]{ (byte) 0x9A,(byte) 13}, 0xD9A),
    GAMMA("GAMMA", "GAMMA", new byte[]{ (byte) 0xA0,(byte) 27}, 0x1BA0),
    NEUTRON("NEUTRON", "NEUTRON", new byte[]{ (byte) 0xA0,(byte) 28}, 0x1CA0),
    GAMMA_2("GAMMA", "GAMMA", new byte[]{ (byte) 0xA0,(byte) 29}, 0x1DA0),
    GAMMA_3("GAMMA", "GAMMA", new byte[]{ (byte) 0xA0,(byte) 30}, 0x1EA0),

    CO_7("CO", "CO", new byte[]{ (byte) 0xC0, (byte) 0x01 }, 0x01C0),
    H2S_4("H2S", "H2S", new byte[]{ (byte) 0xC0, (byte) 0x02 }, 0x02C0),//Hydrogen Sulfide
    LEL_5("LEL", "LEL", new byte[]{ (byte) 0xC0, (byte) 0x09 }, 0x09C0),
    LEL_6("LEL", "LEL", new byte[]{ (byte) 0xC0, (byte) 0x0A }, 0x0AC0),
    TC("TC", "TC", new byte[]{ (byte) 0xC0, (byte) 0x0E }, 0x0EC0),

    RH("RH", "RH", new byte[]{ (byte) 0xC0, (byte) 0x12 }, 0x12C0),
    TEMP("Temp", "Temp", new byte[]{ (byte) 0xC0, (byte) 0x13 }, 0x13C0),

    H2_3("H2", "H2", new byte[]{ (byte) 0xC0, (byte) 0x33 }, 0x33C0), // Hydrogen

    CO2_4("CO2", "CO2",new byte[]{ },0x81C0),
    CO2_5("CO2", "CO2",new byte[]{ },0x82C0),
    CH4_8("CH4", "CH4",new byte[]{ },0x83C0),
    CH4_9("CH4", "CH4",new byte[]{ },0x84C0),
    C3H8_4("C3H8", "C3H8",new byte[]{ },0x85C0),
    C3H8_5("C3H8", "C3H8",new byte[]{ },0x86C0),
    /*
     * other sensors
     */
    CO_8("CO", "CO", new byte[]{  (byte)0x01,    (byte)0x01 },     0x0101),
    H2S_5("H2S", "H2S", new byte[]{ },     0x0102),
    SO2_3("SO2", "SO2", new byte[]{ },     0x0103),
    NO_3("NO", "NO", new byte[]{ },     0x0105),
    Cl2_3("Cl2", "Cl2", new byte[]{ },     0x0106),
    O2_4("O2", "O2", new byte[]{ },     0x0107),
    LEL_7("LEL", "LEL", new byte[]{ },     0x0109),
    NH3_4("NH3", "NH3", new byte[]{ },     0x010A),
    HCN_2("HCN", "HCN", new byte[]{ },     0x010C),
    GPS("GPS", "GPS", new byte[]{ },     0x0123),
    MOTION("Motion", "Motion", new byte[]{ }, 0x0222),
    SPEED("Speed", "Wind Speed", new byte[]{ }, 0x011f, true),
    DIRECTION_2("DIR", "DIR",new byte[]{ }, 0x0120, true),//Direction
    TEMPERATURE_2("Temp", "Temp",new byte[]{ },  0x011A, true),
    HUMIDITY("HUMIDITY", "HUMIDITY",new byte[]{ }, 0x011B, true),
    UNKNOWN("Unknown", "Unknown", new byte[] { 0x00, 0x00 }, 0x00);

    private String mName;
    private String mPRGName;
    private int mPRGValue;
    private byte[] mValue;
    private boolean mIsPhysicalSensor = false;

    GasSensor(final String name, String prgNameOrSensorType, final byte[] value,
                     int prgValue) {
        mName = name;
        mPRGName = prgNameOrSensorType;
        mValue = value;
        mPRGValue = prgValue;
    }

    GasSensor(final String name, String prgNameOrSensorType, final byte[] value,
                     int prgValue, boolean isPhysicalSensor) {
        mName = name;
        mPRGName = prgNameOrSensorType;
        mValue = value;
        mPRGValue = prgValue;
        mIsPhysicalSensor = isPhysicalSensor;
    }

    /**
     * Get sensor by its name
     *
     * @param name Sensor name
     *
     * @return Sensor or {@link #UNKNOWN} if not found
     */
    public static GasSensor fromName(final String name) {
        for (GasSensor sensor : GasSensor.values()) {
            if (sensor.mName.equals(name)) {
                return sensor;
            }
        }

        return UNKNOWN;
    }

    /**
     * Get sensor by its PRG name
     *
     * @param prgName PRG name
     *
     * @return Sensor or {@link #UNKNOWN} if not found
     */
    public static GasSensor fromPRGName(final String prgName) {
        for (GasSensor sensor : GasSensor.values()) {
            if (sensor.mPRGName.equals(prgName)) {
                return sensor;
            }
        }

        return UNKNOWN;
    }

    /**
     * Get sensor by PRG values
     *
     * @param value PRG sensor value
     *
     * @return Sensor or {@link #UNKNOWN} if not found
     */
    public static GasSensor fromPRGValue(final int value) {
        for (GasSensor sensor : GasSensor.values()) {
            if (value == sensor.mPRGValue) {
                return sensor;
            }
        }

        return UNKNOWN;
    }

    /**
     * Get sensor by its dedicated value
     *
     * @param value Sensor value
     *
     * @return Sensor or {@link #UNKNOWN} if not found
     */
    public static GasSensor fromValue(final byte[] value) {
        for (GasSensor sensor : GasSensor.values()) {
            // sensors without a two-byte code cannot match
            if (sensor.mValue.length < 2) {
                continue;
            }
            if ((value[0] == sensor.mValue[0]) && (value[1] == sensor.mValue[1])) {
                return sensor;
            }
        }

        return UNKNOWN;
    }

    /**
     * Look up one of the area sensors by its name
     *
     * @param sensorName Sensor name
     */
    public static GasSensor getAreaRAESensorBySensorName(String sensorName) {

        List<GasSensor> sensors = new ArrayList<GasSensor>();
        sensors.add(GasSensor.CO_8);
        sensors.add(GasSensor.H2S_5);
        sensors.add(GasSensor.SO2_3);
        sensors.add(GasSensor.NO_3);
        sensors.add(GasSensor.Cl2_3);
        sensors.add(GasSensor.O2_4);
        sensors.add(GasSensor.LEL_7);
        sensors.add(GasSensor.NH3_4);
        sensors.add(GasSensor.HCN_2);

        for(int i=0; i<sensors.size();i++)
        {
            String libraryName = sensors.get(i).getName();

            if(libraryName.equals(sensorName)){
                return sensors.get(i);
            }
        }

        return UNKNOWN;
    }


    /**
     * Return true if the sensor is a gas sensor, i.e. neither a physical sensor nor {@link #UNKNOWN}
     */

    public static boolean isGasSensor(final Sensor sensor) {

        if(sensor.isPhysicalSensor())
            return false;
        if(sensor == UNKNOWN)
            return false;
        else
            return true;
    }

    /**
     * Return true if the sensor by the PRG value is a gas sensor
     */
    public static boolean isGasSensor(final short prgValue) {
        return isGasSensor(fromPRGValue(prgValue & 0xFFFF));
    }

    /**
     * Return true if the sensor is the CO sensor
     */
    public static boolean isCOSensor(Sensor sensor) {
        return sensor == CO;
    }

    /**
     * Return true if the sensor is one of the LEL sensors
     */

    public static boolean isLELSensor(Sensor sensor) {
        return (sensor == LEL_2) || (sensor == LEL_3) || (sensor == LEL_4) || (sensor == LEL_5)
                || (sensor == LEL_6) || (sensor == LEL_7);
    }

    /**
     * Return true if the sensor is one of the O2 sensors
     */

    public static boolean isO2Sensor(Sensor sensor) {
        return (sensor == O2)|| (sensor == O2_2) || (sensor == O2_3) || (sensor == O2_4);
    }

    /**
     * Return true if the sensor by the PRG value is one of the O2 sensors
     */
    public static boolean isO2Sensor(final short prgValue) {
        return isO2Sensor(fromPRGValue(prgValue));
    }

    /**
     * Return true if the sensor is one of the HCL sensors
     */

    public boolean isHCl() {
        return (this == HCl) || (this == HCl_2);
    }

    /**
     * Return true if the sensor is HF sensor
     */

    public boolean isHf() {
        return this == HF;
    }

    /**
     * Return true if the sensor is one of the VOC/PID detector sensor
     */
    public static boolean isVocSensor(Sensor sensor) {
        return (sensor == VOC) || (sensor == VOC_1) || (sensor == VOC_2) || (sensor == VOC_3) || (sensor == VOC_4)
                || (sensor == VOC_5) || (sensor == VOC_6) || (sensor == VOC_7) || (sensor == VOC_8)
                || (sensor == VOC_9) || (sensor == VOC_10) || (sensor == VOC_11) || (sensor == VOC_12)
                || (sensor == VOC_13) || (sensor == VOC_14) || (sensor == VOC_15);
    }

    /**
     * Return true if the sensor by the PRG value is one of the VOC/PID detector sensor
     */
    public static boolean isVocSensor(final short prgValue) {
        return isVocSensor(fromPRGValue(prgValue));
    }

    /**
     * Return true if the sensor by the PRG value is one of the O2 sensors
     */

    public static boolean isO2Value(final short prgValue) {
        return isO2Value(fromPRGValue(prgValue));
    }

    public static boolean isO2Value(Sensor sensor) {
        return (sensor == O2) || (sensor == O2_2) || (sensor == O2_3) || (sensor == O2_4);
    }

    /**
     * PID sensors are the VOC sensors
     */
    public static boolean isPidSensor(Sensor sensor) {

        return isVocSensor(sensor);

    }

    /**
     * PID sensors are the VOC sensors
     */
    public static boolean isPidSensor(final short prgValue) {

        return isVocSensor(prgValue);

    }

    /**
     * Return the sensor name
     */
    @Override
    public String getName() {
        return mName;
    }

    /**
     * Return the sensor PRG name
     */
    @Override
    public String getPRGNameOrSensorType() {
        return mPRGName;
    }

    /**
     * Return the sensor PRG value
     */
    public int getPRGValue() {
        return mPRGValue;
    }

    /**
     * Return the sensor's byte code
     */
    public byte[] getValue() {
        return mValue;
    }

    /**
     * Return true if sensor has a calibration reference; always false
     */
    public boolean hasCalReference() {
        return false;
    }

    /**
     * Return true if sensor has threshold; always false
     */
    @Override
    public boolean hasThreshold() {
        return false;
    }

    /**
     * Return true if the sensor is a physical sensor on the detector, e.g. wind speed or humidity
     */
    @Override
    public boolean isPhysicalSensor() {
        return mIsPhysicalSensor;
    }

    /**
     * Return true if the sensor shows its value as an integer
     */
    @Override
    public boolean isShowIntegerValue() {
        return this == GasSensor.CO_8 || this == GasSensor.LEL_7;
    }

    @Override
    public Threshold getThreshold() {
        return null;
    }
}
