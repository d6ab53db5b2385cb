/*
 * Maps each sensor type to a display name, a PRG name, a two-byte code and an integer code, and
 * turns any of these back into a constant. Each lookup scans values() in declaration order and
 * returns the first match, or UNKNOWN if nothing matches. Where names repeat (CO, CO_2 … CO_8),
 * the earliest declared constant therefore wins. The classifiers build on fromPRGValue and on the
 * Sensor overrides at the bottom: isGasSensor accepts everything except GPS, MOTION and UNKNOWN.
 */
package com.honeywell.his.ha.dc.instrument.command;

import com.honeywell.his.ha.dc.core.device.Sensor;
import com.honeywell.his.ha.dc.protocol.command.Threshold;
import java.util.ArrayList;
import java.util.List;

/**
 * Constants are grouped by the first byte of their two-byte code. For the entries that have such a
 * code, the integer code equals the two bytes read low byte first: CO {0x80, 0x01} gives 0x01 *
 * 256 + 0x80 = 384.
 */
public enum GasSensorType implements Sensor {
    // length of mValue should be 2 bytes
    CO("CO", "CO", new byte[]{(byte) 0x80, 0x01}, 384),
    H2S("H2S", "H2S", new byte[]{(byte) 0x80, 0x02}, 640),
    SO2("SO2", "SO2", new byte[]{(byte) 0x80, 0x03}, 896),
    NO("NO", "NO", new byte[]{(byte) 0x80, 0x04}, 1152),
    NO2("NO2", "NO2", new byte[]{(byte) 0x80, 0x05}, 1408),
    Cl2("Cl2", "Cl2", new byte[]{(byte) 0x80, 0x06}, 1664),
    O2("O2", "O2", new byte[]{(byte) 0x80, 0x07}, 1920),
    N2("N2", "N2", new byte[]{(byte) 0x80, 0x08}, 2176),
    NH3("NH3", "NH3", new byte[]{(byte) 0x80, 0x0A}, 2688),
    PH3("PH3", "PH3", new byte[]{(byte) 0x80, 0x0B}, 2944),
    HCN("HCN", "HCN", new byte[]{(byte) 0x80, 0x0C}, 3200),
    ETO("ETO", "ETO", new byte[]{(byte) 0x80, 0x0D}, 3456),
    O2_2("O2", "O2", new byte[]{(byte) 0x80, 0x0F}, 3968),
    ClO2("ClO2", "ClO2", new byte[]{(byte) 0x80, 0x10}, 4224),
    NH3_2("NH3", "NH3", new byte[]{(byte) 0x80, 0x1A}, 6784),
    HCl("HCl", "HCl", new byte[]{(byte) 0x80, 0x1D}, 7552),
    HCl_2("HCl", "HCl", new byte[]{(byte) 0x80, 0x1E}, 7808),
    HF("HF", "HF", new byte[]{(byte) 0x80, 0x31}, 12672),
    CO_2("CO", "CO", new byte[]{(byte) 0x80, 0x32}, 12928),
    H2("H2", "H2", new byte[]{(byte) 0x80, 0x33}, 13184),
    H2S_2("H2S", "H2S", new byte[]{(byte) 0x80, 0x36}, 13952),
    CO_3("CO", "CO", new byte[]{(byte) 0x80, 0x38}, 14464),
    ETO_2("ETO", "ETO", new byte[]{(byte) 0x80, 0x42}, 17024),
    ETO_3("ETO", "ETO", new byte[]{(byte) 0x80, 0x43}, 17280),
    CO_4("CO", "CO", new byte[]{(byte) 0x80, 0x44}, 17536),
    COCl2("COCl2", "COCl2", new byte[]{(byte) 0x80, 0x45}, 17792),
    NH3_3("NH3", "NH3", new byte[]{(byte) 0x80, 0x46}, 18048),
    CO_5("CO", "CO", new byte[]{(byte) 0x80, 0x47}, 18304),
    H2S_3("H2S", "H2S", new byte[]{(byte) 0x80, 0x48}, 18560),
    Cl2_2("Cl2", "Cl2", new byte[]{(byte) 0x80, 0x49}, 18816),
    ClO2_2("ClO2", "ClO2", new byte[]{(byte) 0x80, 0x4A}, 19072),
    H2_2("H2", "H2", new byte[]{(byte) 0x80, 0x4B}, 19328),
    NO_2("NO", "NO", new byte[]{(byte) 0x80, 0x4C}, 19584),
    PH3_2("PH3", "PH3", new byte[]{(byte) 0x80, 0x4D}, 19840),
    SO2_2("SO2", "SO2", new byte[]{(byte) 0x80, 0x4E}, 20096),
    CH3SH("CH3SH", "CH3SH", new byte[]{(byte) 0x80, 0x4F}, 20352),
    O2_3("O2", "O2", new byte[]{(byte) 0x80, 0x50}, 20608),
    HCHO("HCHO", "HCHO", new byte[]{(byte) 0x80, 0x51}, 20864),

    VOC("VOC", "VOC", new byte[]{(byte) 0x88, 0x00}, 136),
    VOC_1("VOC", "VOC", new byte[]{(byte) 0x88, 0x01}, 392),
    VOC_2("VOC", "VOC", new byte[]{(byte) 0x88, 0x02}, 648),
    VOC_3("VOC", "VOC", new byte[]{(byte) 0x88, 0x03}, 904),
    VOC_4("VOC", "VOC", new byte[]{(byte) 0x88, 0x04}, 1160),
    VOC_5("VOC", "VOC", new byte[]{(byte) 0x88, 0x05}, 1416),
    VOC_6("VOC", "VOC", new byte[]{(byte) 0x88, 0x06}, 1672),
    VOC_7("VOC", "VOC", new byte[]{(byte) 0x88, 0x07}, 1928),
    VOC_8("VOC", "VOC", new byte[]{(byte) 0x88, 0x08}, 2184),
    VOC_9("VOC", "VOC", new byte[]{(byte) 0x88, 0x09}, 2440),
    VOC_10("VOC", "VOC", new byte[]{(byte) 0x88, 0x0A}, 2696),
    VOC_11("VOC", "VOC", new byte[]{(byte) 0x88, 0x0B}, 2952),
    VOC_12("VOC", "VOC", new byte[]{(byte) 0x88, 0x0C}, 3208),
    VOC_13("VOC", "VOC", new byte[]{(byte) 0x88, 0x0D}, 3464),
    VOC_14("VOC", "VOC", new byte[]{(byte) 0x88, 0x0E}, 3720),
    VOC_15("VOC", "VOC", new byte[]{(byte) 0x88, 0x0F}, 3976),

    LEL_2("LEL", "LEL", new byte[]{(byte) 0x90, 0x09}, 2448),
    LEL_3("LEL", "LEL", new byte[]{(byte) 0x90, 0x0A}, 2704),
    LEL_4("LEL", "LEL", new byte[]{(byte) 0x90, 0x0B}, 2960),
    VOL("VOL", "VOL", new byte[]{(byte) 0x90, 0x0E}, 3728),
    MOS("MOS", "MOS", new byte[]{(byte) 0x90, 0x34}, 13456),

    CO_6("CO", "CO", new byte[]{(byte) 0x98, 0x01}, 408),
    C2H3Cl("C2H3Cl", "C2H3Cl", new byte[]{(byte) 0x98, 0x02}, 664),
    CH3Cl("CH3Cl", "CH3Cl", new byte[]{(byte) 0x98, 0x03}, 920),
    i_C4H10("i_C4H10", "i_C4H10", new byte[]{(byte) 0x98, 0x04}, 1176),
    CO2("CO2", "CO2", new byte[]{(byte) 0x98, 0x11}, 4504),
    CH4("CH4", "CH4", new byte[]{(byte) 0x98, 0x1E}, 7832),
    C3H8("C3H8", "C3H8", new byte[]{(byte) 0x98, 0x40}, 16536),
    CH3SH_2("CH3SH", "CH3SH", new byte[]{(byte) 0x98, 0x41}, 16792),
    C2H2("C2H2", "C2H2", new byte[]{(byte) 0x98, 0x42}, 17048),

    CO2_2("CO2", "CO2", new byte[]{(byte) 0x99, 0x01}, 409),
    CH4_2("CH4", "CH4", new byte[]{(byte) 0x99, 0x02}, 665),
    C3H8_2("C3H8", "C3H8", new byte[]{(byte) 0x99, 0x03}, 921),
    ETO_4("ETO", "ETO", new byte[]{(byte) 0x99, 0x04}, 1177),
    C2H4("C2H4", "C2H4", new byte[]{(byte) 0x99, 0x05}, 1433),
    C2H6("C2H6", "C2H6", new byte[]{(byte) 0x99, 0x06}, 1689),
    C2H5OH("C2H5OH", "C2H5OH", new byte[]{(byte) 0x99, 0x07}, 1945),
    C3H6("C3H6", "C3H6", new byte[]{(byte) 0x99, 0x08}, 2201),
    C4H10("C4H10", "C4H10", new byte[]{(byte) 0x99, 0x09}, 2457),
    C5H12("C5H12", "C5H12", new byte[]{(byte) 0x99, 0x0A}, 2713),
    C6H14("C6H14", "C6H14", new byte[]{(byte) 0x99, 0x0B}, 2969),
    CH3Br("CH3Br", "CH3Br", new byte[]{(byte) 0x99, 0x0C}, 3225),
    CH4_3("CH4", "CH4", new byte[]{(byte) 0x99, 0x0D}, 3481),
    CH4_4("CH4", "CH4", new byte[]{(byte) 0x99, 0x0E}, 3737),
    CH4_5("CH4", "CH4", new byte[]{(byte) 0x99, 0x0F}, 3993),

    CO2_3("CO2", "CO2", new byte[]{(byte) 0x9A, 0x01}, 410),
    CH4_6("CH4", "CH4", new byte[]{(byte) 0x9A, 0x02}, 666),
    C3H8_3("C3H8", "C3H8", new byte[]{(byte) 0x9A, 0x03}, 922),
    CH4_7("CH4", "CH4", new byte[]{(byte) 0x9A, 0x0D}, 3482),

    GAMMA("GAMMA", "GAMMA", new byte[]{(byte) 0xa0, (byte) 0x1B}, 7072),
    NEUTRON("NEUTRON", "NEUTRON", new byte[]{(byte) 0xa0, (byte) 0x1C}, 7328),
    GAMMA_2("GAMMA", "GAMMA", new byte[]{(byte) 0xa0, (byte) 0x1D}, 7584),
    GAMMA_3("GAMMA", "GAMMA", new byte[]{(byte) 0xa0, (byte) 0x1E}, 7840),

    CO_7("CO", "CO", new byte[]{(byte) 0xC0, 0x01}, 448),
    H2S_4("H2S", "H2S", new byte[]{(byte) 0xC0, 0x02}, 704),
    LEL_5("LEL", "LEL", new byte[]{(byte) 0xC0, 0x09}, 2496),
    LEL_6("LEL", "LEL", new byte[]{(byte) 0xC0, 0x0A}, 2752),
    TC("TC", "TC", new byte[]{(byte) 0xC0, 0x0E}, 3776),
    RH("RH", "RH", new byte[]{(byte) 0xC0, 0x12}, 4800),
    TEMP("TEMP", "TEMP", new byte[]{(byte) 0xC0, 0x13}, 5056),
    H2_3("H2", "H2", new byte[]{(byte) 0xC0, 0x33}, 13248),

    /**
     * These entries carry an empty byte array, so fromValue never returns them and they are
     * reachable only by name or integer code. Codes above 32767, such as 33216, arrive as negative
     * shorts and are found only through the masked isGasSensor(short).
     */
    CO2_4("CO2", "CO2", new byte[]{}, 33216),
    CO2_5("CO2", "CO2", new byte[]{}, 33472),
    CH4_8("CH4", "CH4", new byte[]{}, 33728),
    CH4_9("CH4", "CH4", new byte[]{}, 33984),
    CH4_10("CH4", "CH4", new byte[]{}, 281),
    CH4_11("CH4", "CH4", new byte[]{}, 537),
    CH4_12("CH4", "CH4", new byte[]{}, 793),
    CH4_13("CH4", "CH4", new byte[]{}, 1049),
    CH4_14("CH4", "CH4", new byte[]{}, 1305),
    C3H8_4("C3H8", "C3H8", new byte[]{}, 34240),
    C3H8_5("C3H8", "C3H8", new byte[]{}, 34496),

    /**
     * Only CO_8 in this group has a two-byte code; the rest are matched by name or integer code.
     * These nine constants are the whole set searched by getMicroRAESensorBySensorName.
     */
    CO_8("CO", "CO", new byte[]{0x01, 0x01}, 257),
    H2S_5("H2S", "H2S", new byte[]{}, 258),
    SO2_3("SO2", "SO2", new byte[]{}, 259),
    NO_3("NO", "NO", new byte[]{}, 261),
    Cl2_3("Cl2", "Cl2", new byte[]{}, 262),
    O2_4("O2", "O2", new byte[]{}, 263),
    LEL_7("LEL", "LEL", new byte[]{}, 265),
    NH3_4("NH3", "NH3", new byte[]{}, 266),
    HCN_2("HCN", "HCN", new byte[]{}, 268),

    GPS("GPS", "GPS", new byte[]{}, 291),
    //MOTION sensor
    MOTION("MOTION", "MOTION", new byte[]{}, 546),
    /**
     * Fallback returned by every lookup when nothing matches; isGasSensor rejects it explicitly.
     */
    UNKNOWN("", "", new byte[]{0x00, 0x00}, 0);

    /**
     * Display name compared by fromName and getMicroRAESensorBySensorName. Every constant here
     * passes the same string for this and mPRGName, so fromName and fromPRGName resolve the same
     * constant.
     */
    private String mName;
    private String mPRGName;
    /**
     * Two-byte code read by fromValue. getValue hands out this array itself, so callers must not
     * write to it or later matches change.
     */
    private byte[] mValue;
    /**
     * Integer code compared by fromPRGValue and, through it, by the short-based classifiers.
     */
    private int mPRGValue;

    GasSensorType(String name, String prgName, byte[] value, int prgValue) {
        mName = name;
        mPRGName = prgName;
        mValue = value;
        mPRGValue = prgValue;
    }

    /**
     * Case-sensitive exact match on the display name. A repeated name such as "NH3" resolves to
     * NH3, never to NH3_2 or NH3_3, because the scan stops at the first declared hit. A null name
     * equals no stored name, so it yields UNKNOWN.
     */
    public static GasSensorType fromName(String name) {
        for (GasSensorType sensor : GasSensorType.values()) {
            if (sensor.mName.equals(name)) {
                return sensor;
            }
        }
        return UNKNOWN;
    }

    /**
     * Same first-hit scan as fromName, but against the PRG name.
     */
    public static GasSensorType fromPRGName(String name) {
        for (GasSensorType sensor : GasSensorType.values()) {
            if (sensor.mPRGName.equals(name)) {
                return sensor;
            }
        }
        return UNKNOWN;
    }

    /**
     * Linear scan over the integer codes: 640 returns H2S, and a code not listed returns UNKNOWN.
     */
    public static GasSensorType fromPRGValue(int value) {
        for (GasSensorType sensor : GasSensorType.values()) {
            if (value == sensor.mPRGValue) {
                return sensor;
            }
        }
        return UNKNOWN;
    }

    /**
     * Compares only the first two bytes of the input and ignores any after them. The input must
     * hold at least two bytes, because the first constant already has a two-byte code and the
     * check indexes value[0] and value[1]. Example: {0x88, 0x05, …} returns VOC_5.
     */
    public static GasSensorType fromValue(byte[] value) {
        for (GasSensorType sensor : GasSensorType.values()) {
            // sensors without a two-byte value cannot be matched by value
            if (sensor.mValue.length >= 2 && value[0] == sensor.mValue[0] && value[1] == sensor.mValue[1]) {
                return sensor;
            }
        }
        return UNKNOWN;
    }

    /**
     * Restricts the name search to the nine constants CO_8 through HCN_2. So "CO" yields CO_8
     * here, where fromName would give CO, and a name outside that set, such as "H2", yields
     * UNKNOWN.
     */
    public static GasSensorType getMicroRAESensorBySensorName(String sensorName){
        List<GasSensorType> list = new ArrayList<>();
        list.add(GasSensorType.CO_8);
        list.add(GasSensorType.H2S_5);
        list.add(GasSensorType.SO2_3);
        list.add(GasSensorType.NO_3);
        list.add(GasSensorType.Cl2_3);
        list.add(GasSensorType.O2_4);
        list.add(GasSensorType.LEL_7);
        list.add(GasSensorType.NH3_4);
        list.add(GasSensorType.HCN_2);
        for (int i = 0; i < list.size(); i++){
            if (list.get(i).getName().equals(sensorName)){
                return list.get(i);
            }
        }
        return GasSensorType.UNKNOWN;
    }

    public static boolean isGasSensor(short prgValue) {
        // Masking undoes sign extension so that codes above 32767 still match: the short -32320
        // becomes 33216 and resolves to CO2_4.
        GasSensorType gasSensor = GasSensorType.fromPRGValue(prgValue & 0xFFFF);
        return isGasSensor(gasSensor);
    }

    /**
     * Any Sensor counts unless it reports itself as physical or is UNKNOWN. For this enum, that
     * excludes exactly GPS, MOTION and UNKNOWN.
     */
    public static boolean isGasSensor(Sensor gasSensor) {
        return !gasSensor.isPhysicalSensor() && gasSensor != GasSensorType.UNKNOWN;
    }

    public static boolean isO2Sensor(short prgValue) {
        // The short is widened here with its sign kept. All four O2 codes are below 32768, so they
        // are found from positive shorts.
        GasSensorType gasSensor = GasSensorType.fromPRGValue(prgValue);
        return isO2Sensor(gasSensor);
    }

    public static boolean isO2Sensor(Sensor gasSensor) {
        // Identity check against the four O2 constants, so any of them counts whichever code found
        // it, and a Sensor that is not one of these constants gives false.
        return gasSensor == O2 || gasSensor == O2_2 || gasSensor == O2_3 || gasSensor == O2_4;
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

    public byte[] getValue() {
        return mValue;
    }

    @Override
    public boolean isPhysicalSensor() {
        // Only GPS and MOTION are physical; isGasSensor relies on this to exclude them.
        return this == GPS || this == MOTION;
    }

    /**
     * @return true if need only to display the integer part of the measurement number, otherwise
     * return false.
     */
    @Override
    public boolean isShowIntegerValue() {
        // Only CO_8 and LEL_7 show integers; the other CO and LEL constants keep their decimals.
        return this == CO_8 || this == LEL_7;
    }

    @Override
    public boolean hasThreshold() {
        // No constant carries a threshold, which matches getThreshold returning null. Callers
        // should check this before asking for the threshold.
        return false;
    }

    @Override
    public Threshold getThreshold() {
        return null;
    }
}
