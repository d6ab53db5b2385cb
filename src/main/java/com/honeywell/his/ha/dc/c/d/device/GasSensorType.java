/*
 * Enumerates sensor kinds and resolves incoming identifiers back to a constant. Each constant
 * carries a name, a second name (the same string in every constant), a byte pair and an int code.
 * fromValue, fromPRGValue and fromPRGName scan values() in declaration order and return the first
 * match, so a duplicated code or name always resolves to the earliest constant.
 * getLAMSensorBySensorName searches only a fixed subset of nine constants. Every lookup falls back
 * to UNKNOWN, and the threshold and physical-sensor queries give the same answer for every
 * constant.
 */
package com.honeywell.his.ha.dc.c.d.device;

import com.honeywell.his.ha.dc.core.device.Sensor;
import com.honeywell.his.ha.dc.protocol.command.Threshold;
import java.util.ArrayList;
import java.util.List;

/**
 * Gas sensor type
 */

public enum GasSensorType implements Sensor {

    /**
     * Arguments are name, second name, byte pair and int code. Where the pair is present, the int
     * is the same two bytes with the second byte as the high byte, e.g. {0x80, 0x01} gives 0x0180.
     */
    CO("CO", "CO", new byte[]{(byte)0x80, 0x01}, 0x0180),
    H2S("H2S", "H2S", new byte[]{(byte)0x80, 0x02}, 0x0280),
    SO2("SO2", "SO2", new byte[]{(byte)0x80, 0x03}, 0x0380),
    NO("NO", "NO", new byte[]{(byte)0x80, 0x04}, 0x0480),
    NO2("NO2", "NO2", new byte[]{(byte)0x80, 0x05}, 0x0580),
    Cl2("Cl2", "Cl2", new byte[]{(byte)0x80, 0x06}, 0x0680),
    O2("O2", "O2", new byte[]{(byte)0x80, 0x07}, 0x0780),
    N2("N2", "N2", new byte[]{(byte)0x80, 0x08}, 0x0880),
    NH3("NH3", "NH3", new byte[]{(byte)0x80, 0x0A}, 0x0A80),
    PH3("PH3", "PH3", new byte[]{(byte)0x80, 0x0B}, 0x0B80),
    HCN("HCN", "HCN", new byte[]{(byte)0x80, 0x0C}, 0x0c80),
    ETO("ETO", "ETO", new byte[]{(byte)0x80, 0x0D}, 0x0D80),
    /**
     * Suffixed constants reuse an earlier name with different codes, so fromPRGName("O2") returns
     * O2 and never O2_2 or O2_3.
     */
    O2_2("O2", "O2", new byte[]{(byte)0x80, 0x0F}, 0x0F80),
    ClO2("ClO2", "ClO2", new byte[]{(byte)0x80, 0x10}, 0x1080),
    NH3_2("NH3", "NH3", new byte[]{(byte)0x80, 0x1A}, 0x1A80),
    HCl("HCl", "HCl", new byte[]{(byte)0x80, 0x1D}, 0x1D80),
    HCl_2("HCl", "HCl", new byte[]{(byte)0x80, 0x1E}, 0x1E80),
    HF("HF", "HF", new byte[]{(byte)0x80, 0x31}, 0x3180),
    CO_2("CO", "CO", new byte[]{(byte)0x80, 0x32}, 0x3280),
    H2("H2", "H2", new byte[]{(byte)0x80, 0x33}, 0x3380),
    H2S_2("H2S", "H2S", new byte[]{(byte)0x80, 0x36}, 0x3680),
    CO_3("CO", "CO", new byte[]{(byte)0x80, 0x38}, 0x3880),
    ETO_2("ETO", "ETO", new byte[]{(byte)0x80, 0x42}, 0x4280),
    ETO_3("ETO", "ETO", new byte[]{(byte)0x80, 0x43}, 0x4380),
    CO_4("CO", "CO", new byte[]{(byte)0x80, 0x44}, 0x4480),
    COCl2("COCl2", "COCl2", new byte[]{(byte)0x80, 0x45}, 0x4580),
    NH3_3("NH3", "NH3", new byte[]{(byte)0x80, 0x46}, 0x4680),
    CO_5("CO", "CO", new byte[]{(byte)0x80, 0x47}, 0x4780),
    H2S_3("H2S", "H2S", new byte[]{(byte)0x80, 0x48}, 0x4880),
    Cl2_2("Cl2", "Cl2", new byte[]{(byte)0x80, 0x49}, 0x4980),
    ClO2_2("ClO2", "ClO2", new byte[]{(byte)0x80, 0x4A}, 0x4A80),
    H2_2("H2", "H2", new byte[]{(byte)0x80, 0x4B}, 0x4b80),
    NO_2("NO", "NO", new byte[]{(byte)0x80, 0x4C}, 0x4c80),
    PH3_2("PH3", "PH3", new byte[]{(byte)0x80, 0x4D}, 0x4D80),
    SO2_2("SO2", "SO2", new byte[]{(byte)0x80, 0x4E}, 0x4E80),
    CH3SH("CH3SH", "CH3SH", new byte[]{(byte)0x80, 0x4F}, 0x4F80),
    O2_3("O2", "O2", new byte[]{(byte)0x80, 0x50}, 0x5080),
    HCHO("HCHO", "HCHO", new byte[]{(byte)0x80, 0x51}, 0x5180),
    /**
     * With a zero second byte the int keeps only the first byte, e.g. {0x88, 0x00} gives 0x0088.
     */
    VOC("VOC", "VOC", new byte[]{(byte)0x88, 0x00}, 0x0088),
    VOC_1("VOC", "VOC", new byte[]{(byte)0x88, 0x01}, 0x0188),
    VOC_2("VOC", "VOC", new byte[]{(byte)0x88, 0x02}, 0x0288),
    VOC_3("VOC", "VOC", new byte[]{(byte)0x88, 0x03}, 0x0388),
    VOC_4("VOC", "VOC", new byte[]{(byte)0x88, 0x04}, 0x0488),
    VOC_5("VOC", "VOC", new byte[]{(byte)0x88, 0x05}, 0x0588),
    VOC_6("VOC", "VOC", new byte[]{(byte)0x88, 0x06}, 0x0688),
    VOC_7("VOC", "VOC", new byte[]{(byte)0x88, 0x07}, 0x0788),
    VOC_8("VOC", "VOC", new byte[]{(byte)0x88, 0x08}, 0x0888),
    VOC_9("VOC", "VOC", new byte[]{(byte)0x88, 0x09}, 0x0988),
    VOC_10("VOC", "VOC", new byte[]{(byte)0x88, 0x0A}, 0x0A88),
    VOC_11("VOC", "VOC", new byte[]{(byte)0x88, 0x0B}, 0x0B88),
    VOC_12("VOC", "VOC", new byte[]{(byte)0x88, 0x0C}, 0x0c88),
    VOC_13("VOC", "VOC", new byte[]{(byte)0x88, 0x0D}, 0x0D88),
    VOC_14("VOC", "VOC", new byte[]{(byte)0x88, 0x0E}, 0x0E88),
    VOC_15("VOC", "VOC", new byte[]{(byte)0x88, 0x0F}, 0x0F88),
    LEL_2("LEL", "LEL", new byte[]{(byte)0x90, 0x09}, 0x0990),
    LEL_3("LEL", "LEL", new byte[]{(byte)0x90, 0x0A}, 0x0A90),
    LEL_4("LEL", "LEL", new byte[]{(byte)0x90, 0x0B}, 0x0B90),
    VOL("VOL", "VOL", new byte[]{(byte)0x90, 0x0E}, 0x0E90),
    MOS("MOS", "MOS", new byte[]{(byte)0x90, 0x34}, 0x3490),
    CO_6("CO", "CO", new byte[]{(byte)0x98, 0x01}, 0x0198),
    C2H3Cl("C2H3Cl", "C2H3Cl", new byte[]{(byte)0x98, 0x02}, 0x0298),
    CH3Cl("CH3Cl", "CH3Cl", new byte[]{(byte)0x98, 0x03}, 0x0398),
    i_C4H10("i_C4H10", "i_C4H10", new byte[]{(byte)0x98, 0x04}, 0x0498),
    CO2("CO2", "CO2", new byte[]{(byte)0x98, 0x11}, 0x1198),
    CH4("CH4", "CH4", new byte[]{(byte)0x98, 0x1E}, 0x1e98),
    C3H8("C3H8", "C3H8", new byte[]{(byte)0x98, 0x40}, 0x4098),
    CH3SH_2("CH3SH", "CH3SH", new byte[]{(byte)0x98, 0x41}, 0x4198),
    C2H2("C2H2", "C2H2", new byte[]{(byte)0x98, 0x42}, 0x4298),
    CO2_2("CO2", "CO2", new byte[]{(byte)0x99, 0x01}, 0x0199),
    CH4_2("CH4", "CH4", new byte[]{(byte)0x99, 0x02}, 0x0299),
    C3H8_2("C3H8", "C3H8", new byte[]{(byte)0x99, 0x03}, 0x0399),
    ETO_4("ETO", "ETO", new byte[]{(byte)0x99, 0x04}, 0x0499),
    C2H4("C2H4", "C2H4", new byte[]{(byte)0x99, 0x05}, 0x0599),
    C2H6("C2H6", "C2H6", new byte[]{(byte)0x99, 0x06}, 0x0699),
    C2H5OH("C2H5OH", "C2H5OH", new byte[]{(byte)0x99, 0x07}, 0x0799),
    C3H6("C3H6", "C3H6", new byte[]{(byte)0x99, 0x08}, 0x0899),
    C4H10("C4H10", "C4H10", new byte[]{(byte)0x99, 0x09}, 0x0999),
    C5H12("C5H12", "C5H12", new byte[]{(byte)0x99, 0x0A}, 0x0A99),
    C6H14("C6H14", "C6H14", new byte[]{(byte)0x99, 0x0B}, 0x0B99),
    CH3Br("CH3Br", "CH3Br", new byte[]{(byte)0x99, 0x0C}, 0x0c99),
    CH4_3("CH4", "CH4", new byte[]{(byte)0x99, 0x0D}, 0x0D99),
    CH4_4("CH4", "CH4", new byte[]{(byte)0x99, 0x0E}, 0x0E99),
    CH4_5("CH4", "CH4", new byte[]{(byte)0x99, 0x0F}, 0x0F99),
    CO2_3("CO2", "CO2", new byte[]{(byte)0x9a, 0x01}, 0x019a),
    CH4_6("CH4", "CH4", new byte[]{(byte)0x9a, 0x02}, 0x029a),
    C3H8_3("C3H8", "C3H8", new byte[]{(byte)0x9a, 0x03}, 0x039a),
    CH4_7("CH4", "CH4", new byte[]{(byte)0x9a, 0x0D}, 0x0d9a),
    GAMMA("GAMMA", "GAMMA", new byte[]{(byte)0xA0, 0x1B}, 0x1BA0),
    NEUTRON("NEUTRON", "NEUTRON", new byte[]{(byte)0xA0, 0x1C}, 0x1CA0),
    GAMMA_2("GAMMA", "GAMMA", new byte[]{(byte)0xA0, 0x1D}, 0x1DA0),
    GAMMA_3("GAMMA", "GAMMA", new byte[]{(byte)0xA0, 0x1E}, 0x1EA0),
    CO_7("CO", "CO", new byte[]{(byte)0xC0, 0x01}, 0x01C0),
    H2S_4("H2S", "H2S", new byte[]{(byte)0xC0, 0x02}, 0x02C0),
    LEL_5("LEL", "LEL", new byte[]{(byte)0xC0, 0x09}, 0x09C0),
    LEL_6("LEL", "LEL", new byte[]{(byte)0xC0, 0x0A}, 0x0AC0),
    TC("TC", "TC", new byte[]{(byte)0xC0, 0x0E}, 0x0EC0),
    RH("RH", "RH", new byte[]{(byte)0xC0, 0x12}, 0x12C0),
    TEMP("TEMP", "TEMP", new byte[]{(byte)0xC0, 0x13}, 0x13C0),
    H2_3("H2", "H2", new byte[]{(byte)0xC0, 0x33}, 0x33C0),
    /**
     * Constants with an empty byte array are skipped by fromValue, so they can only be found
     * through fromPRGValue.
     */
    CO2_4("CO2", "CO2", new byte[]{}, 0x81C0),
    CO2_5("CO2", "CO2", new byte[]{}, 0x82C0),
    CH4_8("CH4", "CH4", new byte[]{}, 0x83C0),
    CH4_9("CH4", "CH4", new byte[]{}, 0x84C0),
    C3H8_4("C3H8", "C3H8", new byte[]{}, 0x85C0),
    C3H8_5("C3H8", "C3H8", new byte[]{}, 0x86C0),

    // LAM sensors
    CO_8("CO", "CO", new byte[]{(byte)0x01, 0x01}, 0x0101),
    H2S_5("H2S", "H2S", new byte[]{}, 0x0102),
    SO2_3("SO2", "SO2", new byte[]{}, 0x0103),
    NO_3("NO", "NO", new byte[]{}, 0x0105),
    Cl2_3("Cl2", "Cl2", new byte[]{}, 0x0106),
    O2_4("O2", "O2", new byte[]{}, 0x0107),
    LEL_7("LEL", "LEL", new byte[]{}, 0x0109),
    NH3_4("NH3", "NH3", new byte[]{}, 0x010A),
    HCN_2("HCN", "HCN", new byte[]{}, 0x010C),
    CH4_0("CH4", "CH4", new byte[]{}, 0x0025),
    CH4_1("CH4", "CH4", new byte[]{}, 0x0125),
    GPS_1("GPS", "GPS", new byte[]{}, 0x0023),
    GPS_2("GPS", "GPS", new byte[]{}, 0x0123),
    LEL_9("LEL", "LEL", new byte[]{}, 0x0009),
    LEL_8("LEL", "LEL", new byte[]{}, 0x0209),
    CO2_7("CO2", "CO2", new byte[]{}, 0x0118),
    CO2_8("CO2", "CO2", new byte[]{}, 0x0018),
    CO2_6("CO2", "CO2", new byte[]{}, 0x0218),
    /**
     * These entries repeat the byte pairs and int codes of earlier constants, e.g. CO_10 copies
     * CO, so every lookup by code returns the earlier constant. Only CL2_10 has a name of its own,
     * because "CL2" differs in case from "Cl2".
     */
    CO_10("CO", "CO", new byte[]{(byte)0x80, 0x01}, 0x0180),
    H2S_10("H2S", "H2S", new byte[]{(byte)0x80, 0x02}, 0x0280),
    SO2_10("SO2", "SO2", new byte[]{(byte)0x80, 0x03}, 0x0380),
    NO_10("NO", "NO", new byte[]{(byte)0x80, 0x04}, 0x0480),
    NO2_10("NO2", "NO2", new byte[]{(byte)0x80, 0x05}, 0x0580),
    HCN_10("HCN", "HCN", new byte[]{(byte)0x80, 0x0C}, 0x0C80),
    CL2_10("CL2", "CL2", new byte[]{(byte)0x80, 0x06}, 0x0680),
    
    CH4_10("CH4", "CH4", new byte[]{}, 0x0119),
    CH4_11("CH4", "CH4", new byte[]{}, 0x0219),
    CH4_12("CH4", "CH4", new byte[]{}, 0x0319),
    CH4_13("CH4", "CH4", new byte[]{}, 0x0419),

    /**
     * Shares 0x0123 with GPS_2, which is declared earlier, so fromPRGValue(0x0123) yields GPS_2;
     * fromPRGName("GPS") yields GPS_1.
     */
    GPS("GPS", "GPS", new byte[]{}, 0x0123),

    MOTION("MOTION", "MOTION", new byte[]{}, 0x0222),
    /**
     * Fallback for every lookup. Its own {0x00, 0x00} pair and 0x0000 code also resolve to it, as
     * no other constant uses them.
     */
    UNKNOWN("", "", new byte[]{0x00, 0x00}, 0x0000);

    private String mName;
    /**
     * Byte pair matched by fromValue; it is empty for constants that can only be found by int
     * code.
     */
    private byte[] mValue;
    // A parameter to indicate which kind of sensor the sensor belongs to
    private String mPRGName;
    /**
     * Int code matched by fromPRGValue.
     */
    private int mPRGValue;


    GasSensorType(String name, String PRGName, byte[] value, int PRGValue) {
        mName = name;
        mPRGName = PRGName;
        mValue = value;
        mPRGValue = PRGValue;
    }

    /**
     * Compares with equals, so a duplicated name resolves to the first constant, e.g. "CO" returns
     * CO rather than CO_2 to CO_10. A null name matches nothing and gives UNKNOWN.
     */
    public static GasSensorType fromPRGName(String name) {
        for (GasSensorType sensor : GasSensorType.values()) {
            if (sensor.getPRGNameOrSensorType().equals(name)) {
                return sensor;
            }
        }

        return GasSensorType.UNKNOWN;
    }

    /**
     * Scans in declaration order, so 0x0180 returns CO and never CO_10.
     */
    public static GasSensorType fromPRGValue(int value) {
        for (GasSensorType sensor : GasSensorType.values()) {
            if (value == sensor.getPRGValue()) {
                return sensor;
            }
        }

        return GasSensorType.UNKNOWN;
    }

    /**
     * Only b[0] and b[1] are compared, so a longer array matches on its first two bytes. An array
     * shorter than two bytes throws ArrayIndexOutOfBoundsException at the first constant, because
     * CO already has a two-byte value.
     */
    public static GasSensorType fromValue(byte[] b) {
        for (GasSensorType sensor : GasSensorType.values()) {
            // Types without a two-byte value cannot match
            if (sensor.getValue().length < 2) {
                continue;
            }
            if ((b[0] == sensor.getValue()[0]) && (b[1] == sensor.getValue()[1])) {
                return sensor;
            }
        }
        return GasSensorType.UNKNOWN;
    }

    /**
     * Builds a fresh nine-entry list on every call and matches on getName. Here "CO" gives CO_8,
     * while fromPRGName("CO") gives CO. Names outside the subset, such as "CO2", give UNKNOWN.
     */
    public static GasSensorType getLAMSensorBySensorName(String sensorName) {
        List<GasSensorType> LAMGasSensors = new ArrayList<>();
        LAMGasSensors.add(CO_8);
        LAMGasSensors.add(H2S_5);
        LAMGasSensors.add(SO2_3);
        LAMGasSensors.add(NO_3);
        LAMGasSensors.add(Cl2_3);
        LAMGasSensors.add(O2_4);
        LAMGasSensors.add(LEL_7);
        LAMGasSensors.add(NH3_4);
        LAMGasSensors.add(HCN_2);

        for (int i = 0; i < LAMGasSensors.size(); i++) {
            if (LAMGasSensors.get(i).getName().equals(sensorName)) {
                return LAMGasSensors.get(i);
            }
        }
        return UNKNOWN;
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * These three queries give the same answer for every constant: no threshold, a null threshold
     * and not a physical sensor.
     */
    @Override
    public boolean hasThreshold() {
        return false;
    }

    @Override
    public Threshold getThreshold() {
        return null;
    }

    @Override
    public boolean isPhysicalSensor() {
        return false;
    }

    @Override
    public String getPRGNameOrSensorType() {
        return mPRGName;
    }

    public int getPRGValue() {
        return mPRGValue;
    }

    /**
     * Returns the stored array itself rather than a copy; fromValue reads that same array on each
     * lookup.
     */
    public byte[] getValue() {
        return mValue;
    }

    /**
     * True only for CO_8 and LEL_7; every other constant reports false, including CO and the other
     * LEL entries.
     */
    @Override
    public boolean isShowIntegerValue() {
        if (this == GasSensorType.CO_8 || this == GasSensorType.LEL_7) {
            return true;
        } else {
            return false;
        }
    }
}
