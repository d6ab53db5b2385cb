/*
 * Maps each sensor kind a device reports to a display name, a PRG name, a two-byte wire value and
 * a 16-bit PRG code, plus an optional gas threshold or a physical-sensor flag. Every static lookup
 * scans values() in declaration order and returns the first match, or UNKNOWN when nothing
 * matches. Where two constants share a code or a name, the earlier one wins. The is/can helpers
 * first resolve a PRG code through fromPRGValue and then compare the result against fixed
 * constants, so they share its masking and first-match behaviour.
 */
package com.honeywell.his.ha.dc.protocol.command;

import com.honeywell.his.ha.dc.core.device.Sensor;
import java.util.ArrayList;
import java.util.List;

public enum SensorType implements Sensor {

    /**
     * For each entry with a two-byte value, the PRG code holds the same bytes with the second byte
     * as the high byte. For example, {0x80, 0x01} becomes 0x0180, and {0x08, 0x15} on BATTERY_1
     * becomes 0x1508.
     */
    CO("CO", "CO", new byte[]{(byte) 0x80, 0x01}, 0x0180, GasSensorType.CO_8001),
    H2S("H2S", "H2S", new byte[]{(byte) 0x80, 0x02}, 0x0280, GasSensorType.H2S_8002),
    SO2("SO2", "SO2", new byte[]{(byte) 0x80, 0x03}, 0x0380, GasSensorType.SO2_8003),
    NO("NO", "NO", new byte[]{(byte) 0x80, 0x04}, 0x0480, GasSensorType.NO_8004),
    NO2("NO2", "NO2", new byte[]{(byte) 0x80, 0x05}, 0x0580, GasSensorType.NO2_8005),
    Cl2("Cl2", "Cl2", new byte[]{(byte) 0x80, 0x06}, 0x0680, GasSensorType.CL2_8006),
    O2("O2", "O2", new byte[]{(byte) 0x80, 0x07}, 0x0780),
    N2("N2", "N2", new byte[]{(byte) 0x80, 0x08}, 0x0880),
    NH3("NH3", "NH3", new byte[]{(byte) 0x80, 0x0A}, 0x0A80),
    PH3("PH3", "PH3", new byte[]{(byte) 0x80, 0x0B}, 0x0B80),
    HCN("HCN", "HCN", new byte[]{(byte) 0x80, 0x0C}, 0x0C80, GasSensorType.HCN_800C),
    ETO("ETO", "ETO", new byte[]{(byte) 0x80, 0x0D}, 0x0D80),
    O2_2("O2", "O2", new byte[]{(byte) 0x80, 0x0F}, 0x0F80),
    ClO2("ClO2", "ClO2", new byte[]{(byte) 0x80, 0x10}, 0x1080),
    NH3_2("NH3", "NH3", new byte[]{(byte) 0x80, 0x1A}, 0x1A80, GasSensorType.NH3_801A),
    HCl("HCl", "HCl", new byte[]{(byte) 0x80, 0x1D}, 0x1D80),
    HCl_2("HCl", "HCl", new byte[]{(byte) 0x80, 0x1E}, 0x1E80),
    HF("HF", "HF", new byte[]{(byte) 0x80, 0x31}, 0x3180),
    CO_2("CO", "CO", new byte[]{(byte) 0x80, 0x32}, 0x3280, GasSensorType.CO_8032),
    H2("H2", "H2", new byte[]{(byte) 0x80, 0x33}, 0x3380),
    H2S_2("H2S", "H2S", new byte[]{(byte) 0x80, 0x36}, 0x3680, GasSensorType.H2S_8036),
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
    O2_3("O2", "O2", new byte[]{(byte) 0x80, 0x50}, 0x5080, GasSensorType.LIQ_O2_8050),
    HCHO("HCHO", "HCHO", new byte[]{(byte) 0x80, 0x51}, 0x5180),
    VOC("VOC", "VOC", new byte[]{(byte) 0x88, 0x00}, 0x0088),
    VOC_1("VOC", "VOC", new byte[]{(byte) 0x88, 0x01}, 0x0188),
    VOC_2("VOC", "VOC", new byte[]{(byte) 0x88, 0x02}, 0x0288),
    VOC_3("VOC", "VOC", new byte[]{(byte) 0x88, 0x03}, 0x0388, GasSensorType._9_POINT_8EV_8803),
    VOC_4("VOC", "VOC", new byte[]{(byte) 0x88, 0x04}, 0x0488),
    VOC_5("VOC", "VOC", new byte[]{(byte) 0x88, 0x05}, 0x0588),
    VOC_6("VOC", "VOC", new byte[]{(byte) 0x88, 0x06}, 0x0688, GasSensorType._10_POINT_6EV_8806),
    VOC_7("VOC", "VOC", new byte[]{(byte) 0x88, 0x07}, 0x0788),
    VOC_8("VOC", "VOC", new byte[]{(byte) 0x88, 0x08}, 0x0888),
    VOC_9("VOC", "VOC", new byte[]{(byte) 0x88, 0x09}, 0x0988),
    VOC_10("VOC", "VOC", new byte[]{(byte) 0x88, 0x0A}, 0x0A88),
    VOC_11("VOC", "VOC", new byte[]{(byte) 0x88, 0x0B}, 0x0B88),
    VOC_12("VOC", "VOC", new byte[]{(byte) 0x88, 0x0C}, 0x0C88),
    VOC_13("VOC", "VOC", new byte[]{(byte) 0x88, 0x0D}, 0x0D88),
    VOC_14("VOC", "VOC", new byte[]{(byte) 0x88, 0x0E}, 0x0E88),
    VOC_15("VOC", "VOC", new byte[]{(byte) 0x88, 0x0F}, 0x0F88),
    LEL_2("LEL", "LEL", new byte[]{(byte) 0x90, 0x09}, 0x0990),
    LEL_3("LEL", "LEL", new byte[]{(byte) 0x90, 0x0A}, 0x0A90),
    LEL_4("LEL", "LEL", new byte[]{(byte) 0x90, 0x0B}, 0x0B90),
    VOL("VOL", "VOL", new byte[]{(byte) 0x90, 0x0E}, 0x0E90),
    MOS("MOS", "MOS", new byte[]{(byte) 0x90, 0x34}, 0x3490),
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
    TEMP("Temp", "Temp", new byte[]{(byte) 0xC0, 0x13}, 0x13C0),
    H2_3("H2", "H2", new byte[]{(byte) 0xC0, 0x33}, 0x33C0),
    /**
     * These entries have no bytes, so fromValue skips them. An earlier constant with the same name
     * exists for each of them (CO2, CH4, C3H8), so fromName and fromPRGName return that one
     * instead, and fromPRGValue is their only lookup.
     */
    CO2_4("CO2", "CO2", new byte[]{}, 0x81C0),
    CO2_5("CO2", "CO2", new byte[]{}, 0x82C0),
    CH4_8("CH4", "CH4", new byte[]{}, 0x83C0),
    CH4_9("CH4", "CH4", new byte[]{}, 0x84C0),
    C3H8_4("C3H8", "C3H8", new byte[]{}, 0x85C0),
    C3H8_5("C3H8", "C3H8", new byte[]{}, 0x86C0),
    CO_8("CO", "CO", new byte[]{0x01, 0x01}, 0x0101),
    H2S_5("H2S", "H2S", new byte[]{}, 0x0102),
    SO2_3("SO2", "SO2", new byte[]{}, 0x0103),
    NO_3("NO", "NO", new byte[]{}, 0x0105),
    Cl2_3("Cl2", "Cl2", new byte[]{}, 0x0106),
    O2_4("O2", "O2", new byte[]{}, 0x0107),
    LEL_7("LEL", "LEL", new byte[]{}, 0x0109),
    NH3_4("NH3", "NH3", new byte[]{}, 0x010A),
    HCN_2("HCN", "HCN", new byte[]{}, 0x010C),
    /**
     * CH4_0, LEL_9 and CO2_8 use one-byte codes (0x25, 0x09, 0x18), so fromPRGValue matches them
     * only when the masked input equals exactly that small value.
     */
    CH4_0("CH4", "CH4", new byte[]{}, 0x25),
    LEL_9("LEL", "LEL", new byte[]{}, 0x09), LEL_8("LEL", "LEL", new byte[]{}, 0x0209, GasSensorType.CH4_0902),
    CO2_7("CO2", "CO2", new byte[]{}, 0x0118, GasSensorType.CO2_1801), CO2_8("CO2", "CO2", new byte[]{}, 0x18),
    CO2_6("CO2", "CO2", new byte[]{}, 0x0218, GasSensorType.CO2_1802),
    /**
     * CO_10 through CL2_10 repeat the bytes and PRG codes of earlier entries; CO_10 matches CO at
     * 0x0180 and CO_11 matches CO_4 at 0x4480. So fromValue and fromPRGValue return the earlier
     * entry. Only CL2_10 has a name of its own, "CL2", which differs in case from "Cl2".
     */
    CO_10("CO", "CO", new byte[]{(byte) 0x80, 0x01}, 0x0180),
    CO_11("CO", "CO", new byte[]{(byte) 0x80, 0x44}, 0x4480, GasSensorType.CO_8044),
    H2S_10("H2S", "H2S", new byte[]{(byte) 0x80, 0x02}, 0x0280),
    SO2_10("SO2", "SO2", new byte[]{(byte) 0x80, 0x03}, 0x0380),
    NO_10("NO", "NO", new byte[]{(byte) 0x80, 0x04}, 0x0480),
    NO2_10("NO2", "NO2", new byte[]{(byte) 0x80, 0x05}, 0x0580),
    HCN_10("HCN", "HCN", new byte[]{(byte) 0x80, 0x0C}, 0x0C80),
    CL2_10("CL2", "CL2", new byte[]{(byte) 0x80, 0x06}, 0x0680),
    LEL_IR_1("LEL_IR", "LEL_IR", new byte[]{}, 0x0119, GasSensorType.CH4_1901),
    CH4_11("CH4", "CH4", new byte[]{}, 0x0219, GasSensorType.CH4_1902),
    CH4_12("CH4", "CH4", new byte[]{}, 0x0319, GasSensorType.CH4_1903),
    CH4_13("CH4", "CH4", new byte[]{}, 0x0419, GasSensorType.CH4_1904),
    /**
     * Entries built with true are physical sensors, which isGasSensor excludes.
     */
    MOTION_3("MOTION", "MOTION", new byte[]{}, 0x0222, true),
    GPS_2("GPS", "GPS", new byte[]{}, 0x0123, true), _4_20MA("", "", new byte[]{}, 0x011C, true),
    DI("", "Digital Input", new byte[]{}, 0x011E, true), NOISE("Noise", "Noise", new byte[]{}, 0x0125, true),
    SPEED("Speed", "Wind Speed", new byte[]{}, 0x011F, true),
    DIR("Dir", "Wind Direction", new byte[]{}, 0x0120, true),
    TEMPERATURE("Temperature", "Temperature", new byte[]{}, 0x011A, true),
    HUMIDITY("Humidity", "Humidity", new byte[]{}, 0x011B, true),
    /**
     * These three are the only entries isBattery accepts.
     */
    BATTERY_1("Battery", "Battery", new byte[]{0x08, 0x15}, 0x1508, true),
    BATTERY_3("Battery", "Battery", new byte[]{(byte) 0xA8, 0x15}, 0x15A8, true),
    BATTERY_2("Battery", "Battery", new byte[]{(byte) 0xFE, (byte) 0xFE}, 0xFEFE, true),
    /**
     * Fallback returned by every lookup that finds no match; isGasSensor treats it as not a gas
     * sensor.
     */
    UNKNOWN("Unknown", "Unknown", new byte[]{0x00, 0x00}, 0x0000);

    /**
     * Matched by fromName and getLAMSensorBySensorName.
     */
    private String mName;
    /**
     * Matched by fromPRGName; it differs from mName only for DI, SPEED and DIR.
     */
    private String mPRGNameOrSensorType;
    /**
     * Empty for entries that have only a PRG code; fromValue compares just the first two bytes.
     */
    private byte[] mValue;
    /**
     * Compared by fromPRGValue against the input after masking it to 16 bits.
     */
    private int mPRGValue;
    /**
     * Null unless the entry was built with the Threshold constructor; hasThreshold tests exactly
     * this.
     */
    private Threshold mSensorThreshold;

    /**
     * Set only by the boolean constructor, so every other entry stays non-physical.
     */
    private boolean mIsPhysicalSensor = false;

    /**
     * Leaves the threshold null and the physical flag false.
     */
    SensorType(String sensorName, String prgName, byte[] value, int prgValue) {
        mName = sensorName;
        mPRGNameOrSensorType = prgName;
        mValue = value;
        mPRGValue = prgValue;
    }

    /**
     * Gas entries pass a GasSensorType here as their Threshold.
     */
    SensorType(String sensorName, String prgName, byte[] value, int prgValue, Threshold threshold) {
        mName = sensorName;
        mPRGNameOrSensorType = prgName;
        mValue = value;
        mPRGValue = prgValue;
        mSensorThreshold = threshold;
    }

    /**
     * Every entry declared above that uses this constructor passes true.
     */
    SensorType(String sensorName, String prgName, byte[] value, int prgValue, boolean physical) {
        mName = sensorName;
        mPRGNameOrSensorType = prgName;
        mValue = value;
        mPRGValue = prgValue;
        mIsPhysicalSensor = physical;
    }

    /**
     * Returns false only for SPEED, DIR, TEMPERATURE and HUMIDITY. Any other code returns true,
     * including one that resolves to UNKNOWN; for example, 0x011F resolves to SPEED and gives
     * false.
     */
    public static boolean canSensorEnableOrDisable(int prgValue) {
        SensorType s = SensorType.fromPRGValue(prgValue);
        SensorType[] nonePrgSensors = {SensorType.SPEED, SensorType.DIR, SensorType.TEMPERATURE, SensorType.HUMIDITY};
        return !(s == nonePrgSensors[0] || s == nonePrgSensors[1] || s == nonePrgSensors[2] || s == nonePrgSensors[3]);
    }

    /**
     * The match is exact and case-sensitive, and the first declared entry wins, so "CO" gives CO
     * and never CO_8. A null name equals no entry's name and yields UNKNOWN.
     */
    public static SensorType fromName(String name) {
        for (SensorType type : SensorType.values()) {
            if (type.mName.equals(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Uses the same first-match rule on the PRG name, so "Wind Speed" gives SPEED; a null argument
     * yields UNKNOWN.
     */
    public static SensorType fromPRGName(String sensorType) {
        for (SensorType type : SensorType.values()) {
            if (type.mPRGNameOrSensorType.equals(sensorType)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public static SensorType fromPRGValue(int prgValue) {
        // only the low 16 bits identify the sensor
        for (SensorType type : SensorType.values()) {
            // The mask lets a sign-extended short match. (short) 0xFEFE is -258, which widens to
            // the int 0xFFFFFEFE; masking restores 0xFEFE, which matches BATTERY_2.
            if ((prgValue & 0xFFFF) == type.mPRGValue) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * The value array must hold at least two bytes, because the very first entry, CO, has two
     * bytes and indexes value[0] and value[1] at once. With duplicate bytes the earlier entry
     * wins: {0x80, 0x44} gives CO_4, not CO_11.
     */
    public static SensorType fromValue(byte[] value) {
        for (SensorType type : SensorType.values()) {
            // some sensors have no byte value and cannot be matched here
            if (type.mValue.length >= 2 && value[0] == type.mValue[0] && value[1] == type.mValue[1]) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Searches only the nine entries with 0x01xx codes listed below. So "CO" gives CO_8 here,
     * where fromName gives CO, and a name outside this set, such as "CO2", gives UNKNOWN. The list
     * is rebuilt on every call.
     */
    public static SensorType getLAMSensorBySensorName(String sensorName) {
        List<SensorType> list = new ArrayList<SensorType>();
        list.add(SensorType.CO_8);
        list.add(SensorType.H2S_5);
        list.add(SensorType.SO2_3);
        list.add(SensorType.NO_3);
        list.add(SensorType.Cl2_3);
        list.add(SensorType.O2_4);
        list.add(SensorType.LEL_7);
        list.add(SensorType.NH3_4);
        list.add(SensorType.HCN_2);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equals(sensorName)) {
                return list.get(i);
            }
        }
        return UNKNOWN;
    }

    /**
     * Because the lookup goes through fromPRGValue, 0x1508, 0x15A8 and 0xFEFE all count as
     * batteries, whether they arrive as positive ints or as sign-extended shorts.
     */
    public static boolean isBattery(int prgValue) {
        SensorType s = SensorType.fromPRGValue(prgValue);
        return s == SensorType.BATTERY_1
                || s == SensorType.BATTERY_2
                || s == SensorType.BATTERY_3;
    }

    /**
     * The short widens to int with sign extension before the masked lookup; 0x011E resolves to DI
     * and gives true.
     */
    public static boolean isDISensor(short prgValue) {
        return isDISensor(fromPRGValue(prgValue));
    }

    public static boolean isDISensor(SensorType type) {
        return type == DI;
    }

    /**
     * Physical entries and UNKNOWN are excluded and everything else counts, including RH and TEMP.
     * Calling it with null throws NullPointerException at isPhysicalSensor.
     */
    public static boolean isGasSensor(Sensor s) {
        return !s.isPhysicalSensor() && s != UNKNOWN;
    }

    /**
     * An unmatched code resolves to UNKNOWN and therefore returns false.
     */
    public static boolean isGasSensor(short prgValue) {
        return isGasSensor(SensorType.fromPRGValue(prgValue));
    }

    /**
     * Covers four O2 entries, whose codes are 0x0780, 0x0F80, 0x5080 and 0x0107.
     */
    public static boolean isO2Sensor(short prgValue) {
        SensorType sensor = SensorType.fromPRGValue(prgValue);
        return sensor == O2 || sensor == O2_2 || sensor == O2_3 || sensor == O2_4 ;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getPRGNameOrSensorType() {
        return mPRGNameOrSensorType;
    }

    public int getPRGValue() {
        return mPRGValue;
    }

    /**
     * Returns null whenever hasThreshold is false.
     */
    @Override
    public Threshold getThreshold() {
        return mSensorThreshold;
    }

    public byte[] getValue() {
        return mValue;
    }

    @Override
    public boolean hasThreshold() {
        return mSensorThreshold != null;
    }

    @Override
    public boolean isPhysicalSensor() {
        return mIsPhysicalSensor;
    }

    /**
     * Only CO_8 and LEL_7 return true; every other entry returns false, including CO.
     */
    @Override
    public boolean isShowIntegerValue() {
        return this == CO_8 || this == LEL_7;
    }

}
