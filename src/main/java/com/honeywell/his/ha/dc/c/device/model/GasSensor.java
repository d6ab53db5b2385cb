/*
 * Maps gas and other sensor types to a byte-pair code and an integer code, and offers reverse
 * lookups and family checks over those codes. Each lookup walks values() in declaration order,
 * returns the first constant whose field matches, and falls back to UNKNOWN, so the order of the
 * constants decides which one wins. The short-based is* helpers resolve their argument through
 * fromPRGValue and then compare the result against a fixed set of constants, while isTubeSensor
 * compares the integer code directly.
 */
package com.honeywell.his.ha.dc.c.device.model;

import com.honeywell.his.ha.dc.core.device.Sensor;
import com.honeywell.his.ha.dc.protocol.command.Threshold;
import java.util.ArrayList;
import java.util.List;

/**
 * Every constant reports itself as non-physical with no threshold, so the Sensor-based isGasSensor
 * treats all constants except UNKNOWN as gas sensors.
 */
public enum GasSensor implements Sensor {
    /**
     * Constants with an empty byte array carry only an integer code: fromValue skips them, so they
     * can only be found through fromPRGValue or by name.
     */
    CO("", "", new byte[]{-128, 1}, 384), H2S("", "", new byte[]{-128, 2}, 640), SO2("", "",
            new byte[]{-128, 3}, 896), NO("", "", new byte[]{-128, 4}, 1152), NO2("", "",
            new byte[]{-128, 5}, 1408), Cl2("", "", new byte[]{-128, 6}, 1664), O2("", "",
            new byte[]{-128, 7}, 1920), N2("", "", new byte[]{-128, 8}, 2176), NH3("", "",
            new byte[]{-128, 10}, 2688), PH3("", "", new byte[]{-128, 11}, 2944), HCN("", "",
            new byte[]{-128, 12}, 3200), ETO("", "", new byte[]{-128, 13}, 3456), O2_2("", "",
            new byte[]{-128, 15}, 3968), ClO2("", "", new byte[]{-128, 16}, 4224), NH3_2("", "",
            new byte[]{-128, 26}, 6784), HCl("", "", new byte[]{-128, 29}, 7552), HCl_2("", "",
            new byte[]{-128, 30}, 7808), HF("", "", new byte[]{-128, 49}, 12672), CO_2("", "",
            new byte[]{-128, 50}, 12928), H2("", "", new byte[]{-128, 51}, 13184), H2S_2("", "",
            new byte[]{-128, 54}, 13952), CO_3("", "", new byte[]{-128, 56}, 14464), ETO_2("", "",
            new byte[]{-128, 66}, 17024), ETO_3("", "", new byte[]{-128, 67}, 17280), CO_4("", "",
            new byte[]{-128, 68}, 17536), COCl2("", "", new byte[]{-128, 69}, 17792), NH3_3("", "",
            new byte[]{-128, 70}, 18048), CO_5("", "", new byte[]{-128, 71}, 18304), H2S_3("", "",
            new byte[]{-128, 72}, 18560), Cl2_2("", "", new byte[]{-128, 73}, 18816), ClO2_2("", "",
            new byte[]{-128, 74}, 19072), H2_2("", "", new byte[]{-128, 75}, 19328), NO_2("", "",
            new byte[]{-128, 76}, 19584), PH3_2("", "", new byte[]{-128, 77}, 19840), SO2_2("", "",
            new byte[]{-128, 78}, 20096), CH3SH("", "", new byte[]{-128, 79}, 20352), O2_3("", "",
            new byte[]{-128, 80}, 20608), HCHO("", "", new byte[]{-128, 81}, 20864), VOC("", "",
            new byte[]{-120, 0}, 136), VOC_1("", "", new byte[]{-120, 1}, 392), VOC_2("", "",
            new byte[]{-120, 2}, 648), VOC_3("", "", new byte[]{-120, 3}, 904), VOC_4("", "",
            new byte[]{-120, 4}, 1160), VOC_5("", "", new byte[]{-120, 5}, 1416), VOC_6("", "",
            new byte[]{-120, 6}, 1672), VOC_7("", "", new byte[]{-120, 7}, 1928), VOC_8("", "",
            new byte[]{-120, 8}, 2184), VOC_9("", "", new byte[]{-120, 9}, 2440), VOC_10("", "",
            new byte[]{-120, 10}, 2696), VOC_11("", "", new byte[]{-120, 11}, 2952), VOC_12("", "",
            new byte[]{-120, 12}, 3208), VOC_13("", "", new byte[]{-120, 13}, 3464), VOC_14("", "",
            new byte[]{-120, 14}, 3720), VOC_15("", "", new byte[]{-120, 15}, 3976),
    /**
     * LEL_2 through LEL_7 make up the set isLelSensor accepts, and together with the VOC group
     * they form the set hasCalReference accepts.
     */
    LEL_2("", "", new byte[]{-112, 9}, 2448), LEL_3("", "", new byte[]{-112, 10}, 2704),
    LEL_4("", "", new byte[]{-112, 11}, 2960), VOL("", "", new byte[]{-112, 14}, 3728), MOS("", "",
            new byte[]{-112, 52}, 13456), CO_6("", "", new byte[]{-104, 1}, 408), C2H3Cl("", "",
            new byte[]{-104, 2}, 664), CH3Cl("", "", new byte[]{-104, 3}, 920), i_C4H10("", "",
            new byte[]{-104, 4}, 1176), CO2("", "", new byte[]{-104, 17}, 4504), CH4("", "",
            new byte[]{-104, 30}, 7832), C3H8("", "", new byte[]{-104, 64}, 16536), CH3SH_2("", "",
            new byte[]{-104, 65}, 16792), C2H2("", "", new byte[]{-104, 66}, 17048), CO2_2("", "",
            new byte[]{-103, 1}, 409), CH4_2("", "", new byte[]{-103, 2}, 665), C3H8_2("", "",
            new byte[]{-103, 3}, 921), ETO_4("", "", new byte[]{-103, 4}, 1177), C2H4("", "",
            new byte[]{-103, 5}, 1433), C2H6("", "", new byte[]{-103, 6}, 1689), C2H5OH("", "",
            new byte[]{-103, 7}, 1945), C3H6("", "", new byte[]{-103, 8}, 2201), C4H10("", "",
            new byte[]{-103, 9}, 2457), C5H12("", "", new byte[]{-103, 10}, 2713), C6H14("", "",
            new byte[]{-103, 11}, 2969), CH3Br("", "", new byte[]{-103, 12}, 3225), CH4_3("", "",
            new byte[]{-103, 13}, 3481), CH4_4("", "", new byte[]{-103, 14}, 3737), CH4_5("", "",
            new byte[]{-103, 15}, 3993), CO2_3("", "", new byte[]{-102, 1}, 410), CH4_6("", "",
            new byte[]{-102, 2}, 666), C3H8_3("", "", new byte[]{-102, 3}, 922), CH4_7("", "",
            new byte[]{-102, 13}, 3482), GAMMA("", "", new byte[]{-96, 27}, 7072), NEUTRON("", "",
            new byte[]{-96, 28}, 7328), GAMMA_2("", "", new byte[]{-96, 29}, 7584), GAMMA_3("", "",
            new byte[]{-96, 30}, 7840), CO_7("", "", new byte[]{-64, 1}, 448), H2S_4("", "",
            new byte[]{-64, 2}, 704), LEL_5("", "", new byte[]{-64, 9}, 2496), LEL_6("", "",
            new byte[]{-64, 10}, 2752), TC("", "", new byte[]{-64, 14}, 3776), RH("", "",
            new byte[]{-64, 18}, 4800), TEMP("", "", new byte[]{-64, 19}, 5056), H2_3("", "",
            new byte[]{-64, 51}, 13248), CO2_4("", "", new byte[]{}, 33216), CO2_5("", "",
            new byte[]{}, 33472), CH4_8("", "", new byte[]{}, 33728), CH4_9("", "", new byte[]{},
            33984), C3H8_4("", "", new byte[]{}, 34240), C3H8_5("", "", new byte[]{}, 34496),
    /**
     * CO_8 through HCN_2 are the nine constants getMultiRAESensorBySensorName searches; CO_8 is
     * the only one of them with a non-empty byte array.
     */
    CO_8("", "", new byte[]{1, 1}, 257), H2S_5("", "", new byte[]{}, 258), SO2_3("", "",
            new byte[]{}, 259), NO_3("", "", new byte[]{}, 261), Cl2_3("", "", new byte[]{}, 262),
    O2_4("", "", new byte[]{}, 263), LEL_7("", "", new byte[]{}, 265), NH3_4("", "", new byte[]{},
            266), HCN_2("", "", new byte[]{}, 268), GPS("GPS", "GPS", new byte[]{}, 291), MOTION(
            "", "", new byte[]{}, 546), UNKNOWN("", "", new byte[]{0, 0}, 0);

    private String mName;
    private String mPRGName;
    /**
     * Byte code; fromValue compares only its first two bytes and skips constants that hold fewer.
     */
    private byte[] mValue;
    /**
     * Integer code matched by fromPRGValue and by isTubeSensor(int).
     */
    private int mPRGValue;

    /**
     * A null name matches nothing, because String.equals returns false for null, and yields
     * UNKNOWN; if several constants share a name, the one declared first is returned.
     */
    public static GasSensor fromName(String name) {
        for (GasSensor it : values()) {
            if (it.mName.equals(name))
                return it;
        }
        return UNKNOWN;
    }

    public static GasSensor fromPRGName(String name) {
        for (GasSensor it : values()) {
            if (it.mPRGName.equals(name))
                return it;
        }
        return UNKNOWN;
    }

    /**
     * UNKNOWN's own code 0 is among those compared, so an input of 0 returns UNKNOWN either by
     * match or by fallback.
     */
    public static GasSensor fromPRGValue(int prgValue) {
        for (GasSensor it : values()) {
            if (prgValue == it.mPRGValue)
                return it;
        }
        return UNKNOWN;
    }

    /**
     * The argument must be non-null and hold at least two bytes, since CO, declared first, already
     * has a two-byte code and its comparison reads value[0] and value[1]; bytes past the second
     * are ignored. UNKNOWN's code {0, 0} also takes part, so {0, 0} returns UNKNOWN.
     */
    public static GasSensor fromValue(byte[] value) {
        for (GasSensor it : values()) {
            // entries without a two-byte code cannot match
            if (it.mValue.length < 2)
                continue;
            if (value[0] == it.mValue[0] && value[1] == it.mValue[1])
                return it;
        }
        return UNKNOWN;
    }

    /**
     * Searches only a fixed list of nine constants by getName rather than all of values(),
     * returning the first in list order whose name equals the argument; a null argument falls
     * through to UNKNOWN.
     */
    public static GasSensor getMultiRAESensorBySensorName(String name) {
        List arrayList = new ArrayList();
        arrayList.add(CO_8);
        arrayList.add(H2S_5);
        arrayList.add(SO2_3);
        arrayList.add(NO_3);
        arrayList.add(Cl2_3);
        arrayList.add(O2_4);
        arrayList.add(LEL_7);
        arrayList.add(NH3_4);
        arrayList.add(HCN_2);
        for (int i = 0; i < arrayList.size(); i++) {
            if (((GasSensor) arrayList.get(i)).getName().equals(name))
                return (GasSensor) arrayList.get(i);
        }
        return UNKNOWN;
    }

    /**
     * The short is widened with its sign before fromPRGValue, so a negative short matches no code
     * and returns false; the CO family here runs from CO to CO_8.
     */
    public static boolean isCOSensor(short prgValue) {
        GasSensor sensor = fromPRGValue(prgValue);
        if (sensor == CO || sensor == CO_2 || sensor == CO_3
                || sensor == CO_4 || sensor == CO_5 || sensor == CO_6
                || sensor == CO_7 || sensor == CO_8)
            return true;
        return false;
    }

    public static boolean isGasSensor(short prgValue) {
        // Masking with 0xFFFF reads the short as unsigned, so codes above 32767 can still match:
        // the short -32320 becomes 33216, resolves to CO2_4 and counts as a gas sensor. Zero or an
        // unmatched code gives UNKNOWN and therefore false.
        return isGasSensor(fromPRGValue(prgValue & 0xFFFF));
    }

    public static boolean isH2SSensor(short prgValue) {
        GasSensor sensor = fromPRGValue(prgValue);
        if (sensor == H2S || sensor == H2S_2 || sensor == H2S_3
                || sensor == H2S_4 || sensor == H2S_5)
            return true;
        return false;
    }

    public static boolean isHCNSensor(short prgValue) {
        GasSensor sensor = fromPRGValue(prgValue);
        if (sensor == HCN || sensor == HCN_2)
            return true;
        return false;
    }

    /**
     * Like the other unmasked short checks, only codes up to 32767 can match here; every listed
     * LEL code lies below that.
     */
    public static boolean isLelSensor(short prgValue) {
        GasSensor sensor = fromPRGValue(prgValue);
        if (sensor == LEL_2 || sensor == LEL_3 || sensor == LEL_4
                || sensor == LEL_5 || sensor == LEL_6 || sensor == LEL_7)
            return true;
        return false;
    }

    public static boolean isO2Sensor(short prgValue) {
        GasSensor sensor = fromPRGValue(prgValue);
        if (sensor == O2 || sensor == O2_2 || sensor == O2_3
                || sensor == O2_4)
            return true;
        return false;
    }

    public static boolean isTubeSensor(byte lowByte, byte highByte) {
        // Builds a 16-bit code: lowByte is masked to 0..255 and highByte is shifted into the upper
        // byte with its sign. For lowByte -120 and highByte 1 the result is 256 | 136 = 392, which
        // equals VOC_1's code. A negative highByte yields a negative int that no tube code equals.
        return isTubeSensor((((short) highByte) << 8) | (lowByte & 255));
    }

    @Override
    public String getName() {
        return this.mName;
    }

    @Override
    public String getPRGNameOrSensorType() {
        return this.mPRGName;
    }

    public int getPRGValue() {
        return this.mPRGValue;
    }

    /**
     * Returns the constant's own stored array, not a copy.
     */
    public byte[] getValue() {
        return this.mValue;
    }

    /**
     * Identity checks against the sixteen VOC constants and LEL_2 through LEL_7; VOL and MOS,
     * declared beside the LEL group, are not included.
     */
    public boolean hasCalReference() {
        return this == VOC || this == VOC_1 || this == VOC_2 || this == VOC_3 || this == VOC_4
                || this == VOC_5 || this == VOC_6 || this == VOC_7 || this == VOC_8 || this == VOC_9
                || this == VOC_10 || this == VOC_11 || this == VOC_12 || this == VOC_13
                || this == VOC_14 || this == VOC_15 || this == LEL_2 || this == LEL_3
                || this == LEL_4 || this == LEL_5 || this == LEL_6 || this == LEL_7;
    }

    @Override
    public boolean isShowIntegerValue() {
        // Only CO_8 and LEL_7 answer true.
        return this == CO_8 || this == LEL_7;
    }

    @Override
    public boolean isPhysicalSensor() {
        return false;
    }

    @Override
    public boolean hasThreshold() {
        return false;
    }

    @Override
    public Threshold getThreshold() {
        return null;
    }

    /**
     * Compares directly against the sixteen VOC codes, which run from 136 to 3976 in steps of 256,
     * without going through fromPRGValue.
     */
    public static boolean isTubeSensor(int prgValue) {
        return prgValue == VOC.mPRGValue || prgValue == VOC_1.mPRGValue
                || prgValue == VOC_2.mPRGValue || prgValue == VOC_3.mPRGValue
                || prgValue == VOC_4.mPRGValue || prgValue == VOC_5.mPRGValue
                || prgValue == VOC_6.mPRGValue || prgValue == VOC_7.mPRGValue
                || prgValue == VOC_8.mPRGValue || prgValue == VOC_9.mPRGValue
                || prgValue == VOC_10.mPRGValue || prgValue == VOC_11.mPRGValue
                || prgValue == VOC_12.mPRGValue || prgValue == VOC_13.mPRGValue
                || prgValue == VOC_14.mPRGValue || prgValue == VOC_15.mPRGValue;
    }

    /**
     * A null sensor throws NullPointerException at the isPhysicalSensor call. Other Sensor
     * implementations are judged by their own isPhysicalSensor.
     */
    public static boolean isGasSensor(Sensor sensor) {
        if (sensor.isPhysicalSensor() || sensor == UNKNOWN) {
            return false;
        }
        return true;
    }

    /**
     * Stores the arguments as given; the byte array is kept by reference.
     */
    private GasSensor(String name, String prgName, byte[] value, int prgValue) {
        this.mName = name;
        this.mPRGName = prgName;
        this.mValue = value;
        this.mPRGValue = prgValue;
    }
}
