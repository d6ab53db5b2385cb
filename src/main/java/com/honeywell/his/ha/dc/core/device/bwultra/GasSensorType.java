/*
 * Maps sensor type codes, in several encodings, to enum entries that each carry a display name, a
 * program name, a raw two-byte value and an integer program value. Every entry with a non-empty
 * raw value stores its program value as those two bytes read low byte first, so {0x80, 0x01} pairs
 * with 0x0180. Entries with an empty raw value can be reached only by name or by program value.
 * Each lookup scans values() in declaration order, returns the first match and falls back to
 * UNKNOWN, so when entries share a name the earliest one wins. The is* helpers classify a code or
 * name either by resolving it to an entry or by comparing it against a fixed set of entries.
 */
package com.honeywell.his.ha.dc.core.device.bwultra;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.core.device.Sensor;
import com.honeywell.his.ha.dc.protocol.command.Threshold;

public enum GasSensorType implements Sensor {
    /**
     * From CO through HCHO the raw first byte is 0x80, and the second raw byte becomes the high
     * byte of the program value.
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
    HCN("HCN", "HCN", new byte[]{(byte)0x80, 0x0C}, 0x0C80),
    ETO("ETO", "ETO", new byte[]{(byte)0x80, 0x0D}, 0x0D80),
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
    H2_2("H2", "H2", new byte[]{(byte)0x80, 0x4B}, 0x4B80),
    NO_2("NO", "NO", new byte[]{(byte)0x80, 0x4C}, 0x4C80),
    PH3_2("PH3", "PH3", new byte[]{(byte)0x80, 0x4D}, 0x4D80),
    SO2_2("SO2", "SO2", new byte[]{(byte)0x80, 0x4E}, 0x4E80),
    CH3SH("CH3SH", "CH3SH", new byte[]{(byte)0x80, 0x4F}, 0x4F80),
    O2_3("O2", "O2", new byte[]{(byte)0x80, 0x50}, 0x5080),
    HCHO("HCHO", "HCHO", new byte[]{(byte)0x80, 0x51}, 0x5180),

    /**
     * VOC through VOC_15 use raw first byte 0x88; these sixteen entries, together with VOC_16 and
     * VOC_17, are the codes isTubeSensor accepts.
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
    VOC_12("VOC", "VOC", new byte[]{(byte)0x88, 0x0C}, 0x0C88),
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
    CH4("CH4", "CH4", new byte[]{(byte)0x98, 0x1E}, 0x1E98),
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
    CH3Br("CH3Br", "CH3Br", new byte[]{(byte)0x99, 0x0C}, 0x0C99),
    CH4_3("CH4", "CH4", new byte[]{(byte)0x99, 0x0D}, 0x0D99),
    CH4_4("CH4", "CH4", new byte[]{(byte)0x99, 0x0E}, 0x0E99),
    CH4_5("CH4", "CH4", new byte[]{(byte)0x99, 0x0F}, 0x0F99),

    CO2_3("CO2", "CO2", new byte[]{(byte)0x9A, 0x01}, 0x019A),
    CH4_6("CH4", "CH4", new byte[]{(byte)0x9A, 0x02}, 0x029A),
    C3H8_3("C3H8", "C3H8", new byte[]{(byte)0x9A, 0x03}, 0x039A),

    CH4_7("CH4", "CH4", new byte[]{(byte)0x9A, 0x0D}, 0x0D9A),
    /**
     * fromValue never returns an entry with an empty raw value, and a name lookup for "CH4" stops
     * at the earlier CH4 entry, so only fromPRGValue returns these entries.
     */
    CH4_10("CH4", "CH4", new byte[]{}, 0x119),
    CH4_11("CH4", "CH4", new byte[]{}, 0x219),
    CH4_12("CH4", "CH4", new byte[]{}, 0x319),
    CH4_13("CH4", "CH4", new byte[]{}, 0x419),
    CH4_14("CH4", "CH4", new byte[]{}, 0x519),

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
    CO2_4("CO2", "CO2", new byte[]{}, 0x81C0),
    CO2_5("CO2", "CO2", new byte[]{}, 0x82C0),
    CH4_8("CH4", "CH4", new byte[]{}, 0x83C0),
    CH4_9("CH4", "CH4", new byte[]{}, 0x84C0),
    C3H8_4("C3H8", "C3H8", new byte[]{}, 0x85C0),
    C3H8_5("C3H8", "C3H8", new byte[]{}, 0x86C0),

    CO_8("CO", "CO", new byte[]{(byte)0x01, (byte)0x01}, 0x0101),
    H2S_5("H2S", "H2S", new byte[]{}, 0x0102),
    SO2_3("SO2", "SO2", new byte[]{}, 0x0103),
    NO_3("NO", "NO", new byte[]{}, 0x0105),
    Cl2_3("Cl2", "Cl2", new byte[]{}, 0x0106),
    O2_4("O2", "O2", new byte[]{}, 0x0107),
    LEL_7("LEL", "LEL", new byte[]{}, 0x0109),
    NH3_4("NH3", "NH3", new byte[]{}, 0x010A),
    HCN_2("HCN", "HCN", new byte[]{}, 0x010C),
    GPS("GPS", "GPS", new byte[]{}, 0x123),
    MOTION("MOTION", "MOTION", new byte[]{}, 0x0222),

    /**
     * Most raw pairs in this block repeat one byte, e.g. SO2_4 {0x03, 0x03} gives 0x0303, though
     * VOC_16 {0x08, 0x09} gives 0x0908; the paired entry without raw bytes holds the single-byte
     * code, such as 0x0003.
     */
    H2S_6("H2S", "H2S", new byte[]{0x02, 0x02}, 0x0202),
    CO_9("CO", "CO", new byte[]{}, 0x0001),
    H2S_7("H2S", "H2S", new byte[]{}, 0x0002),
    SO2_4("SO2", "SO2", new byte[]{0x03, 0x03}, 0x0303),
    SO2_5("SO2", "SO2", new byte[]{}, 0x0003),
    NO_5("NO", "NO", new byte[]{0x04, 0x04}, 0x0404),
    NO_4("NO", "NO", new byte[]{}, 0x0004),
    NO2_4("NO2", "NO2", new byte[]{0x05, 0x05}, 0x0505),
    NO2_5("NO2", "NO2", new byte[]{}, 0x0005),
    Cl2_4("Cl2", "Cl2", new byte[]{0x06, 0x06}, 0x0606),
    Cl2_5("Cl2", "Cl2", new byte[]{}, 0x0006),
    O2_5("O2", "O2", new byte[]{0x07, 0x07}, 0x0707),
    O2_6("O2", "O2", new byte[]{}, 0x0007),
    VOC_16("VOC", "VOC", new byte[]{0x08, 0x09}, 0x0908),
    VOC_17("VOC", "VOC", new byte[]{}, 0x0008),
    LEL_8("LEL", "LEL", new byte[]{0x09, 0x09}, 0x0909),
    LEL_9("LEL", "LEL", new byte[]{}, 0x0009),
    NH3_5("NH3", "NH3", new byte[]{0x0A, 0x0A}, 0x0A0A),
    NH3_6("NH3", "NH3", new byte[]{}, 0x000A),
    HCN_3("HCN", "HCN", new byte[]{0x0C, 0x0C}, 0x0C0C),
    HCN_4("HCN", "HCN", new byte[]{}, 0x000C),
    H2_4("H2", "H2", new byte[]{0x13, 0x13}, 0x1313),
    H2_5("H2", "H2", new byte[]{}, 0x0013),
    CO2_6("CO2", "CO2", new byte[]{0x18, 0x18}, 0x1818),
    CO2_7("CO2", "CO2", new byte[]{}, 0x0018),
    COH_1("COH", "COH", new byte[]{0x33, 0x33}, 0x3333),
    COH_2("COH", "COH", new byte[]{}, 0x0033),
    LEL_IR_1("LEL_IR", "LEL_IR", new byte[]{0x34, 0x34}, 0x3434),
    LEL_IR_2("LEL_IR", "LEL_IR", new byte[]{}, 0x0034),

    /**
     * UNKNOWN is the fallback of every lookup. Its raw {0x00, 0x00} also matches directly in
     * fromValue, and fromPRGValue(0) returns it because no other entry has program value 0.
     */
    UNKNOWN("", "", new byte[]{0x00, 0x00}, 0x0000);

    /**
     * mName and mPRGName hold the same string in every entry, so fromName and fromPRGName return
     * the same entry for any input.
     */
    private String mName;
    private String mPRGName;
    /**
     * Raw two-byte code as it appears in a sensor record, or empty when the type has no raw form;
     * fromValue compares only its first two bytes.
     */
    private byte[] mValue;
    /**
     * For a non-empty mValue this equals (mValue[1] << 8) | mValue[0]; for example, VOC_3 {0x88,
     * 0x03} gives 0x0388.
     */
    private int mPRGValue;

    private GasSensorType(String name, String prgName, final byte[] value, final int prgValue) {
        mName = name;
        mPRGName = prgName;
        mValue = value;
        mPRGValue = prgValue;
    }

    /**
     * Because the scan runs in declaration order, duplicated names resolve to the first entry,
     * e.g. "CO" gives CO and never CO_2. A null name matches nothing, because String.equals(null)
     * is false, and so yields UNKNOWN.
     */
    public static GasSensorType fromName(String name) {
        for (GasSensorType type: values()) {
            if (type.mName.equals(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Runs the same scan over mPRGName; program names equal display names in every entry, so the
     * results match fromName.
     */
    public static GasSensorType fromPRGName(String prgName) {
        for (GasSensorType type: values()) {
            if (type.mPRGName.equals(prgName)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Compares the whole int against each program value; every stored program value is
     * non-negative, so a negative argument returns UNKNOWN.
     */
    public static GasSensorType fromPRGValue(int prgValue) {
        for (GasSensorType type: values()) {
            if (prgValue == type.mPRGValue) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * value must hold at least two bytes. After the input is logged at verbose level, value[0] and
     * value[1] are compared against each entry's raw bytes in the same order.
     */
    public static GasSensorType fromValue(byte[] value) {

        Log.log(Log.LogLevel.VERBOSE, "", ByteUtils.bytesToString(value));

        for (GasSensorType type: GasSensorType.values()) {
            // Types without a raw two-byte value cannot match
            if (type.mValue.length >= 2 && value[0] == type.mValue[0] && value[1] == type.mValue[1]) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Masking with 0xFFFF undoes sign extension: (short) 0x81C0 widens to -32320, but once masked
     * it is 0x81C0 again, resolves to CO2_4 and gives true. Any code that resolves to a known
     * entry counts as a gas sensor.
     */
    public static boolean isGasSensor(short sensorType) {
        return isGasSensor(fromPRGValue(sensorType & 0xFFFF));
    }

    /**
     * Six O2 entries across the encodings count; every other type, including UNKNOWN and null,
     * gives false.
     */
    public static boolean isO2Sensor(GasSensorType type) {
        return type == GasSensorType.O2
                || type == GasSensorType.O2_2
                || type == GasSensorType.O2_3
                || type == GasSensorType.O2_4
                || type == GasSensorType.O2_5
                || type == GasSensorType.O2_6;
    }

    /**
     * The short is widened without a mask. Every O2 program value is below 0x8000, so no negative
     * short can match one, and such inputs give false.
     */
    public static boolean isO2Sensor(short sensorType) {
        return isO2Sensor(fromPRGValue(sensorType));
    }

    /**
     * typeLow is masked so its sign bit does not spread into the high byte. For example, typeLow
     * (byte) 0x88 and typeHigh 0x03 combine to 0x0388, which is VOC_3 and gives true. A negative
     * typeHigh makes the combined value negative, and no VOC value matches it.
     */
    public static boolean isTubeSensor(byte typeLow, byte typeHigh) {
        return isTubeSensor((typeHigh << 8) | ((int)typeLow & 0x00FF));
    }

    /**
     * True only for the program values of the eighteen VOC entries, VOC through VOC_17.
     */
    public static boolean isTubeSensor(int sensorType) {
        return  (sensorType == GasSensorType.VOC.getPRGValue()
                || sensorType == GasSensorType.VOC_1.getPRGValue()
                || sensorType == GasSensorType.VOC_2.getPRGValue()
                || sensorType == GasSensorType.VOC_3.getPRGValue()
                || sensorType == GasSensorType.VOC_4.getPRGValue()
                || sensorType == GasSensorType.VOC_5.getPRGValue()
                || sensorType == GasSensorType.VOC_6.getPRGValue()
                || sensorType == GasSensorType.VOC_7.getPRGValue()
                || sensorType == GasSensorType.VOC_8.getPRGValue()
                || sensorType == GasSensorType.VOC_9.getPRGValue()
                || sensorType == GasSensorType.VOC_10.getPRGValue()
                || sensorType == GasSensorType.VOC_11.getPRGValue()
                || sensorType == GasSensorType.VOC_12.getPRGValue()
                || sensorType == GasSensorType.VOC_13.getPRGValue()
                || sensorType == GasSensorType.VOC_14.getPRGValue()
                || sensorType == GasSensorType.VOC_15.getPRGValue()
                || sensorType == GasSensorType.VOC_16.getPRGValue()
                || sensorType == GasSensorType.VOC_17.getPRGValue());
    }

    /**
     * GasSensorType.isPhysicalSensor always returns false, so for entries of this enum the result
     * depends only on the entry not being UNKNOWN; any other Sensor implementation decides through
     * its own isPhysicalSensor.
     */
    public static boolean isGasSensor(Sensor sensor) {
        return !sensor.isPhysicalSensor() && sensor != UNKNOWN;
    }

    /**
     * Checks both name lookups; an unrecognised string resolves to UNKNOWN in both and gives
     * false.
     */
    public static boolean isO2Sensor(String sensor) {
        GasSensorType type = GasSensorType.fromName(sensor);
        GasSensorType prgType = GasSensorType.fromPRGName(sensor);
        return isO2Sensor(type) || isO2Sensor(prgType);
    }

    @Override
    public boolean isPhysicalSensor() {
        return false;
    }

    @Override
    public boolean isShowIntegerValue() {
        // Only these two entries, both in the 0x01xx program value block, ask for integer display.
        return this == CO_8 || this == LEL_7;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getPRGNameOrSensorType() {
        return mPRGName;
    }

    /**
     * This enum never supplies a threshold: getThreshold returns null here and hasThreshold
     * returns false.
     */
    @Override
    public Threshold getThreshold() {
        return null;
    }

    @Override
    public boolean hasThreshold() {
        return false;
    }

    public int getPRGValue() {
        return mPRGValue;
    }

    /**
     * Returns the stored array itself, not a copy, so changing it would change what fromValue
     * matches for this entry.
     */
    public byte[] getValue() {
        return mValue;
    }
}
