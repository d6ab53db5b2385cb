/*
 * Catalogues sensor kinds, each with a reported name, a program name (identical in every entry
 * here), a two-byte protocol code and an int program value. Lookups by name, program name, program
 * value or two-byte code scan the constants in declaration order and return the first match or
 * UNKNOWN, so where several constants share a name only the earliest is found. Family predicates
 * group constants by chemical or sensing family. The Sensor methods report no threshold and no
 * physical sensor for every constant.
 */
package com.honeywell.his.ha.dc.c.d.sensor;

import com.honeywell.his.ha.dc.core.device.Sensor;
import com.honeywell.his.ha.dc.protocol.command.Threshold;
import java.util.ArrayList;
import java.util.List;

/**
 * One enum name of SensorType responds to
 * a name mName, a program name mPRGName, a 2 byte value mValue
 * and an int value mPRGValue.
 * SensorType type = SensorType.fromName(name);
 * String name = type.getName();
 */
public enum SensorType implements Sensor {
    /**
     * For entries with two bytes, the program value is those bytes read with the first as low and
     * the second as high: 0x80, 0x01 gives 0x0180.
     */
    CO("CO", "CO", new byte[]{(byte) 0x80, 0x01}, 0x0180),
    H2S("H2S", "H2S", new byte[]{(byte) 0x80, 0x02}, 0x0280),
    SO2("SO2", "SO2", new byte[]{(byte) 0x80, 0x03}, 0x0380),
    NO("NO", "NO", new byte[]{(byte) 0x80, 0x04}, 0x0480),
    NO2("NO2", "NO2", new byte[]{(byte) 0x80, 0x05}, 0x0580),
    Cl2("Cl2", "Cl2", new byte[]{(byte) 0x80, 0x06}, 0x0680),
    O2("O2", "O2", new byte[]{(byte) 0x80, 0x07}, 0x0780),
    N2("N2", "N2", new byte[]{(byte) 0x80, 0x08}, 0x0880),
    NH3("NH3", "NH3", new byte[]{(byte) 0x80, 0x0A}, 0x0A80),
    PH3("PH3", "PH3", new byte[]{(byte) 0x80, 0x0B}, 0x0B80),
    HCN("HCN", "HCN", new byte[]{(byte) 0x80, 0x0C}, 0x0C80),
    ETO("ETO", "ETO", new byte[]{(byte) 0x80, 0x0D}, 0x0D80),
    /**
     * O2_2 shares the name O2 with the earlier O2, so fromName and fromPRGName never return it;
     * only its code or program value reaches it.
     */
    O2_2("O2", "O2", new byte[]{(byte) 0x80, 0x0F}, 0x0F80),
    ClO2("ClO2", "ClO2", new byte[]{(byte) 0x80, 0x10}, 0x1080),
    NH3_2("NH3", "NH3", new byte[]{(byte) 0x80, 0x1A}, 0x1A80),
    HCl("HCl", "HCl", new byte[]{(byte) 0x80, 0x1D}, 0x1D80),
    HCl_2("HCl", "HCl", new byte[]{(byte) 0x80, 0x1E}, 0x1E80),
    HF("HF", "HF", new byte[]{(byte) 0x80, 0x31}, 0x3180),
    CO_2("CO", "CO", new byte[]{(byte) 0x80, 0x32}, 0x3280),
    H2("H2", "H2", new byte[]{(byte) 0x80, 0x33}, 0x3380),
    H2S_2("H2S", "H2S", new byte[]{(byte) 0x80, 0x36}, 0x3680),
    CO_3("CO", "CO", new byte[]{(byte) 0x80, 0x38}, 0x3880),
    ETO_2("ETO", "ETO", new byte[]{(byte) 0x80, 0x42}, 0x4280),
    ETO_3("ETO", "ETO", new byte[]{(byte) 0x80, 0x43}, 0x4380),
    CO_4("CO", "CO", new byte[]{(byte) 0x80, 0x44}, 0x4480),
    COCl2("COCl2", "COCl2", new byte[]{(byte) 0x80, 0x45}, 0x4580),
    NH3_3("NH3", "NH3", new byte[]{(byte) 0x80, 0x46}, 0x4680),
    CO_5("CO", "CO", new byte[]{(byte) 0x80, 0x47}, 0x4780),
    H2S_3("H2S", "H2S", new byte[]{(byte) 0x80, 0x48}, 0x4880),
    Cl2_2("Cl2", "Cl2", new byte[]{(byte) 0x80, 0x49}, 0x4980),
    ClO2_2("ClO2", "ClO2", new byte[]{(byte) 0x80, 0x4A}, 0x4A80),
    H2_2("H2", "H2", new byte[]{(byte) 0x80, 0x4B}, 0x4B80),
    NO_2("NO", "NO", new byte[]{(byte) 0x80, 0x4C}, 0x4C80),
    PH3_2("PH3", "PH3", new byte[]{(byte) 0x80, 0x4D}, 0x4D80),
    SO2_2("SO2", "SO2", new byte[]{(byte) 0x80, 0x4E}, 0x4E80),
    CH3SH("CH3SH", "CH3SH", new byte[]{(byte) 0x80, 0x4F}, 0x4F80),
    O2_3("O2", "O2", new byte[]{(byte) 0x80, 0x50}, 0x5080),
    HCHO("HCHO", "HCHO", new byte[]{(byte) 0x80, 0x51}, 0x5180),

    /**
     * VOC codes all start with 0x88 and run from 0x00 to 0x0F in the second byte; isTubeSensor and
     * hasCalReference list all sixteen.
     */
    VOC("VOC", "VOC", new byte[]{(byte) 0x88, 0x00}, 0x0088),
    VOC_1("VOC", "VOC", new byte[]{(byte) 0x88, 0x01}, 0x0188),
    VOC_2("VOC", "VOC", new byte[]{(byte) 0x88, 0x02}, 0x0288),
    VOC_3("VOC", "VOC", new byte[]{(byte) 0x88, 0x03}, 0x0388),
    VOC_4("VOC", "VOC", new byte[]{(byte) 0x88, 0x04}, 0x0488),
    VOC_5("VOC", "VOC", new byte[]{(byte) 0x88, 0x05}, 0x0588),
    VOC_6("VOC", "VOC", new byte[]{(byte) 0x88, 0x06}, 0x0688),
    VOC_7("VOC", "VOC", new byte[]{(byte) 0x88, 0x07}, 0x0788),
    VOC_8("VOC", "VOC", new byte[]{(byte) 0x88, 0x08}, 0x0888),
    VOC_9("VOC", "VOC", new byte[]{(byte) 0x88, 0x09}, 0x0988),
    VOC_10("VOC", "VOC", new byte[]{(byte) 0x88, 0x0A}, 0x0A88),
    VOC_11("VOC", "VOC", new byte[]{(byte) 0x88, 0x0B}, 0x0B88),
    VOC_12("VOC", "VOC", new byte[]{(byte) 0x88, 0x0C}, 0x0C88),
    VOC_13("VOC", "VOC", new byte[]{(byte) 0x88, 0x0D}, 0x0D88),
    VOC_14("VOC", "VOC", new byte[]{(byte) 0x88, 0x0E}, 0x0E88),
    VOC_15("VOC", "VOC", new byte[]{(byte) 0x88, 0x0F}, 0x0F88),

    /**
     * LEL_2 to LEL_7 form the LEL family used by isLelSensor and hasCalReference; VOL and MOS
     * share the 0x90 prefix but belong to neither.
     */
    LEL_2("LEL", "LEL", new byte[]{(byte) 0x90, 0x09}, 0x0990),
    LEL_3("LEL", "LEL", new byte[]{(byte) 0x90, 0x0A}, 0x0A90),
    LEL_4("LEL", "LEL", new byte[]{(byte) 0x90, 0x0B}, 0x0B90),
    VOL("VOL", "VOL", new byte[]{(byte) 0x90, 0x0E}, 0x0E90),
    MOS("MOS", "MOS", new byte[]{(byte) 0x90, 0x34}, 0x3490),

    /**
     * Codes with first byte 0x98, 0x99 and 0x9A form further families, and several reuse names
     * such as CO, CH4 and CO2 already held by earlier constants, so name lookups skip those.
     */
    CO_6("CO", "CO", new byte[]{(byte) 0x98, 0x01}, 0x0198),
    C2H3Cl("C2H3Cl", "C2H3Cl", new byte[]{(byte) 0x98, 0x02}, 0x0298),
    CH3Cl("CH3Cl", "CH3Cl", new byte[]{(byte) 0x98, 0x03}, 0x0398),
    i_C4H10("i_C4H10", "i_C4H10", new byte[]{(byte) 0x98, 0x04}, 0x0498),
    CO2("CO2", "CO2", new byte[]{(byte) 0x98, 0x11}, 0x1198),
    CH4("CH4", "CH4", new byte[]{(byte) 0x98, 0x1E}, 0x1E98),
    C3H8("C3H8", "C3H8", new byte[]{(byte) 0x98, 0x40}, 0x4098),
    CH3SH_2("CH3SH", "CH3SH", new byte[]{(byte) 0x98, 0x41}, 0x4198),
    C2H2("C2H2", "C2H2", new byte[]{(byte) 0x98, 0x42}, 0x4298),

    CO2_2("CO2", "CO2", new byte[]{(byte) 0x99, 0x01}, 0x0199),
    CH4_2("CH4", "CH4", new byte[]{(byte) 0x99, 0x02}, 0x0299),
    C3H8_2("C3H8", "C3H8", new byte[]{(byte) 0x99, 0x03}, 0x0399),
    ETO_4("ETO", "ETO", new byte[]{(byte) 0x99, 0x04}, 0x0499),
    C2H4("C2H4", "C2H4", new byte[]{(byte) 0x99, 0x05}, 0x0599),
    C2H6("C2H6", "C2H6", new byte[]{(byte) 0x99, 0x06}, 0x0699),
    C2H5OH("C2H5OH", "C2H5OH", new byte[]{(byte) 0x99, 0x07}, 0x0799),
    C3H6("C3H6", "C3H6", new byte[]{(byte) 0x99, 0x08}, 0x0899),
    C4H10("C4H10", "C4H10", new byte[]{(byte) 0x99, 0x09}, 0x0999),
    C5H12("C5H12", "C5H12", new byte[]{(byte) 0x99, 0x0A}, 0x0A99),
    C6H14("C6H14", "C6H14", new byte[]{(byte) 0x99, 0x0B}, 0x0B99),
    CH3Br("CH3Br", "CH3Br", new byte[]{(byte) 0x99, 0x0C}, 0x0C99),
    CH4_3("CH4", "CH4", new byte[]{(byte) 0x99, 0x0D}, 0x0D99),
    CH4_4("CH4", "CH4", new byte[]{(byte) 0x99, 0x0E}, 0x0E99),
    CH4_5("CH4", "CH4", new byte[]{(byte) 0x99, 0x0F}, 0x0F99),

    CO2_3("CO2", "CO2", new byte[]{(byte) 0x9A, 0x01}, 0x019A),
    CH4_6("CH4", "CH4", new byte[]{(byte) 0x9A, 0x02}, 0x029A),
    C3H8_3("C3H8", "C3H8", new byte[]{(byte) 0x9A, 0x03}, 0x039A),
    CH4_7("CH4", "CH4", new byte[]{(byte) 0x9A, 0x0D}, 0x0D9A),

    /**
     * With empty byte arrays, fromValue skips these entries, and the earlier CH4 shadows their
     * names, so only fromPRGValue or a direct reference reaches them.
     */
    CH4_10("CH4", "CH4", new byte[] {}, 0x0119),
    CH4_11("CH4", "CH4", new byte[] {}, 0x0219),
    CH4_12("CH4", "CH4", new byte[] {}, 0x0319),
    CH4_13("CH4", "CH4", new byte[] {}, 0x0419),
    CH4_14("CH4", "CH4", new byte[] {}, 0x0519),


    GAMMA("GAMMA", "GAMMA", new byte[]{(byte) 0xA0, 0x1B}, 0x1BA0),
    NEUTRON("NEUTRON", "NEUTRON", new byte[]{(byte) 0xA0, 0x1C}, 0x1CA0),
    GAMMA_2("GAMMA", "GAMMA", new byte[]{(byte) 0xA0, 0x1D}, 0x1DA0),
    GAMMA_3("GAMMA", "GAMMA", new byte[]{(byte) 0xA0, 0x1E}, 0x1EA0),

    CO_7("CO", "CO", new byte[]{(byte) 0xC0, 0x01}, 0x01C0),
    H2S_4("H2S", "H2S", new byte[]{(byte) 0xC0, 0x02}, 0x02C0),

    LEL_5("LEL", "LEL", new byte[]{(byte) 0xC0, 0x09}, 0x09C0),
    LEL_6("LEL", "LEL", new byte[]{(byte) 0xC0, 0x0A}, 0x0AC0),

    TC("TC", "TC", new byte[]{(byte) 0xC0, 0x0E}, 0x0EC0),
    RH("RH", "RH", new byte[]{(byte) 0xC0, 0x12}, 0x12C0),
    TEMP("TEMP", "TEMP", new byte[]{(byte) 0xC0, 0x13}, 0x13C0),

    H2_3("H2", "H2", new byte[]{(byte) 0xC0, 0x33}, 0x33C0),

    /**
     * Program values from 0x81C0 up exceed the short range, so a short holding one is negative
     * unless it is masked, as isGasSensor(short) does.
     */
    CO2_4("CO2", "CO2", new byte[] {}, 0x81C0),
    CO2_5("CO2", "CO2", new byte[] {}, 0x82C0),
    CH4_8("CH4", "CH4", new byte[] {}, 0x83C0),
    CH4_9("CH4", "CH4", new byte[] {}, 0x84C0),
    C3H8_4("C3H8", "C3H8", new byte[] {}, 0x85C0),
    C3H8_5("C3H8", "C3H8", new byte[] {}, 0x86C0),

    /**
     * These ten constants form the list searched by getRaccoonSensorBySensorName; CO_8 is the only
     * one of them with a two-byte code.
     */
    CO_8("CO", "CO", new byte[] {0x01, 0x01}, 0x0101),
    H2S_5("H2S", "H2S", new byte[] {}, 0x0102),
    SO2_3("SO2", "SO2", new byte[] {}, 0x0103),
    NO_3("NO", "NO", new byte[] {}, 0x0105),
    Cl2_3("Cl2", "Cl2", new byte[] {}, 0x0106),
    O2_4("O2", "O2", new byte[] {}, 0x0107),
    LEL_7("LEL", "LEL", new byte[] {}, 0x0109),
    NH3_4("NH3", "NH3", new byte[] {}, 0x010A),
    HCN_2("HCN", "HCN", new byte[] {}, 0x010C),
    CO2_6("CO2", "CO2", new byte[] {}, 0x0318),

    /**
     * GPS and MOTION still report isPhysicalSensor false, so isGasSensor counts them as gas
     * sensors.
     */
    GPS("GPS", "GPS", new byte[]{}, 0x0123),

    MOTION("MOTION", "MOTION", new byte[] {}, 0x0222),

    /**
     * Fallback for every lookup; code 0x00 0x00, program value 0 and the empty name also match it
     * directly.
     */
    UNKNOWN("", "", new byte[]{0x00, 0x00}, 0x0000);

    private String mName;   // Name reported from sensor
    private String mPRGName; // Name used in SW
    private byte[] mValue;   // 2 byte value used within protocol
    private int mPRGValue;   // int value used in SW

    SensorType(String name, String prgname, byte[] bvalue, int pvalue) {
        this.mName = name;
        this.mPRGName = prgname;
        // The array is stored as passed, and getValue returns that same array, so writing into a
        // returned array changes this constant's code for every caller.
        this.mValue = bvalue;
        this.mPRGValue = pvalue;
    }

    // Find by sensor name
    public static SensorType fromName(String name) {
        // A null name never equals a stored name, so it yields UNKNOWN.
        for (SensorType type : SensorType.values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }

        return UNKNOWN;
    }

    // Find by PRG name
    public static SensorType fromPRGName(String prgname) {
        for (SensorType type : SensorType.values()) {
            // Compares against getPRGNameOrSensorType, which returns the program name; a null
            // argument gives UNKNOWN.
            if (type.getPRGNameOrSensorType().equals(prgname)) {
                return type;
            }
        }

        return UNKNOWN;
    }

    // Find by PRG value
    public static SensorType fromPRGValue(int pvalue) {
        // The first declared match wins, and the int is compared as is, with no masking.
        for (SensorType type : SensorType.values()) {
            if (pvalue == type.mPRGValue) {
                return type;
            }
        }

        return UNKNOWN;
    }

    // Find by 2 byte sensorID
    public static SensorType fromValue(byte[] coreValue) {
        // coreValue needs at least two elements; for example, 0x80, 0x07 matches O2 and 0x80, 0x0F
        // matches O2_2.
        for (SensorType type : SensorType.values()) {
            // types without a 2 byte value cannot match
            if (type.getValue().length < 2) {
                continue;
            }
            if ((coreValue[0] == type.getValue()[0])
                    && (coreValue[1] == type.getValue()[1])) {
                return type;
            }
        }

        return UNKNOWN;
    }

    // Find among the Raccoon sensors by sensor name
    public static SensorType getRaccoonSensorBySensorName(String sensorName) {
        // All ten names in this list differ, so its order does not change the result; unlike
        // fromName, CO returns CO_8 and LEL returns LEL_7 here.
        List<SensorType> list = new ArrayList<>();
        list.add(CO_8);
        list.add(CO2_6);
        list.add(H2S_5);
        list.add(SO2_3);
        list.add(NO_3);
        list.add(Cl2_3);
        list.add(O2_4);
        list.add(LEL_7);
        list.add(NH3_4);
        list.add(HCN_2);


        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equals(sensorName)) {
                return list.get(i);
            }
        }
        return UNKNOWN;
    }

    public static boolean isCOSensor(short pvalue) {
        // The short is sign-extended into fromPRGValue, which works here because every CO program
        // value is below 0x8000.
        SensorType SensorParsed = SensorType.fromPRGValue(pvalue);

        if (SensorParsed == SensorType.CO ||
            SensorParsed == SensorType.CO_2 ||
            SensorParsed == SensorType.CO_3 ||
            SensorParsed == SensorType.CO_4 ||
            SensorParsed == SensorType.CO_5 ||
            SensorParsed == SensorType.CO_6 ||
            SensorParsed == SensorType.CO_7 ||
            SensorParsed == SensorType.CO_8) {
            return true;
        }

        return false;
    }

    public static boolean isGasSensor(short pvalue) {
        // Masking recovers the unsigned value: (short) 0x81C0 is -32320, and & 0xFFFF gives 0x81C0
        // again, so CO2_4 is found and counts as gas.
        return SensorType.isGasSensor(SensorType.fromPRGValue(pvalue & 0xFFFF));
    }

    public static boolean isH2SSensor(short pvalue) {
        SensorType SensorParsed = SensorType.fromPRGValue(pvalue);

        if (SensorParsed == SensorType.H2S ||
            SensorParsed == SensorType.H2S_2 ||
            SensorParsed == SensorType.H2S_3 ||
            SensorParsed == SensorType.H2S_4 ||
            SensorParsed == SensorType.H2S_5) {
            return true;
        }

        return false;
    }

    public static boolean isHCNSensor(short pvalue) {
        // Covers HCN and HCN_2; the short is widened as in isCOSensor.
        SensorType SensorParsed = SensorType.fromPRGValue(pvalue);

        if (SensorParsed == SensorType.HCN || SensorParsed == SensorType.HCN_2) {
            return true;
        }

        return false;
    }

    public static boolean isLelSensor(short pvalue) {
        SensorType SensorParsed = SensorType.fromPRGValue(pvalue);

        if (SensorParsed == SensorType.LEL_2 ||
            SensorParsed == SensorType.LEL_3 ||
            SensorParsed == SensorType.LEL_4 ||
            SensorParsed == SensorType.LEL_5 ||
            SensorParsed == SensorType.LEL_6 ||
            SensorParsed == SensorType.LEL_7) {
            return true;
        }

        return false;
    }

    /**
     * Matches the four constants named O2.
     */
    public static boolean isO2Sensor(SensorType s) {
        if (s == SensorType.O2 ||
            s == SensorType.O2_2 ||
            s == SensorType.O2_3 ||
            s == SensorType.O2_4) {
            return true;
        }

        return false;
    }

    public static boolean isO2Sensor(String sensorType) {
        // Every constant has the same name and program name, so s1 and s2 are always the same
        // constant here.
        SensorType s1 = fromName(sensorType);
        SensorType s2 = fromPRGName(sensorType);

        return SensorType.isO2Sensor(s1) || SensorType.isO2Sensor(s2);
    }

    public static boolean isO2Sensor(short pvalue) {
        return SensorType.isO2Sensor(SensorType.fromPRGValue(pvalue));
    }

    public static boolean isGasSensor(Sensor sensor) {
        // isPhysicalSensor is false for every constant in this enum, so for a SensorType this is
        // true for everything but UNKNOWN, including TEMP, GPS and MOTION.
        return (!sensor.isPhysicalSensor() && sensor != SensorType.UNKNOWN);
    }

    // low byte first, high byte second
    public static boolean isTubeSensor(byte coreValue1, byte coreValue2) {
        // Rebuilds the program value from the bytes in protocol order: 0x88, 0x05 gives 0x0588,
        // which is VOC_5. A second byte of 0x80 or more is sign-extended by the shift, which makes
        // the int negative so it matches nothing.
        return (isTubeSensor((coreValue1 & 0xFF) | (coreValue2 << 8)));
    }

    public static boolean isTubeSensor(int pvalue) {
        // True only for the sixteen VOC program values, 0x0088 through 0x0F88 in steps of 0x0100.
        if (pvalue == SensorType.VOC.getPRGValue() ||
            pvalue == SensorType.VOC_1.getPRGValue() ||
            pvalue == SensorType.VOC_2.getPRGValue() ||
            pvalue == SensorType.VOC_3.getPRGValue() ||
            pvalue == SensorType.VOC_4.getPRGValue() ||
            pvalue == SensorType.VOC_5.getPRGValue() ||
            pvalue == SensorType.VOC_6.getPRGValue() ||
            pvalue == SensorType.VOC_7.getPRGValue() ||
            pvalue == SensorType.VOC_8.getPRGValue() ||
            pvalue == SensorType.VOC_9.getPRGValue() ||
            pvalue == SensorType.VOC_10.getPRGValue() ||
            pvalue == SensorType.VOC_11.getPRGValue() ||
            pvalue == SensorType.VOC_12.getPRGValue() ||
            pvalue == SensorType.VOC_13.getPRGValue() ||
            pvalue == SensorType.VOC_14.getPRGValue() ||
            pvalue == SensorType.VOC_15.getPRGValue()) {
            return true;
        }

        return false;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getPRGNameOrSensorType() {
        return mPRGName;
    }

    public int getPRGValue() {
        return mPRGValue;
    }

    /**
     * Entries without a protocol code return an empty array.
     */
    public byte[] getValue() {
        return mValue;
    }

    public boolean hasCalReference() {
        // True for the sixteen VOC constants and all six LEL constants; VOL, MOS and every other
        // family return false.
        if (this == SensorType.VOC || 
            this == SensorType.VOC_1 || 
            this == SensorType.VOC_2 || 
            this == SensorType.VOC_3 || 
            this == SensorType.VOC_4 || 
            this == SensorType.VOC_5 || 
            this == SensorType.VOC_6 || 
            this == SensorType.VOC_7 || 
            this == SensorType.VOC_8 || 
            this == SensorType.VOC_9 || 
            this == SensorType.VOC_10|| 
            this == SensorType.VOC_11|| 
            this == SensorType.VOC_12|| 
            this == SensorType.VOC_13|| 
            this == SensorType.VOC_14|| 
            this == SensorType.VOC_15|| 
            this == SensorType.LEL_2 || 
            this == SensorType.LEL_3 || 
            this == SensorType.LEL_4 ||
            this == SensorType.LEL_5 ||
            this == SensorType.LEL_6 ||
            this == SensorType.LEL_7) {
            return true;
        }

        return false;
    }

    @Override
    public boolean hasThreshold() {
        // No constant has a threshold, and getThreshold returns null to match.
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
    public boolean isShowIntegerValue() {
        // Only CO_8 and LEL_7 ask for integer display.
        if (this == SensorType.CO_8 || this == SensorType.LEL_7) {
            return true;
        }
        return false;
    }
}
