/*
 * Maps measurement units to a display symbol and an integer code. fromValue turns a code back into
 * a unit by scanning the constants in declaration order, and falls back to UNKNOWN when no code
 * matches.
 */
package com.honeywell.his.ha.dc.c.c.d.j.measure;

import java.io.Serializable;

public enum Unit2 implements Serializable {
    PPM("ppm", 0),
    PER("%", 1),
    PPB("ppb", 2),
    DEG_C("°C", 3),
    MG("mg", 4),
    UG("ug", 5),
    MA("mA", 6),
    V("V", 7),
    DEG_F("°F", 8),
    USV_H("uSv/h", 9),
    UR_H("uR/h", 10),
    CPS("cps", 11),
    M_SEC("m/sec", 12),
    DEG("°", 13),
    UG_M3("ug/m³", 14),
    MG_M3("mg/m³", 15),
    MBAR("mBar", 16),
    W_M2("W/m²", 17),
    SPACE("", 18),
    BTS_M("Bts/m", 19),
    BTH_M("Bth/m", 20),
    MSV_H("mSv/h", 21),
    MR_H("mR/h", 22),
    KCPS("mg/kcps", 23),
    SV_H("Sv/h", 24),
    R_H("R/h", 25),
    MCPS("mcps", 26),
    USV("uSv", 27),
    UR("uR", 28),
    MSV("mSv", 29),
    MR("mR", 30),
    SV("Sv", 31),
    R("R", 32),
    UREM("urem", 33),
    MREM("mrem", 34),
    REM("rem", 35),
    UMREM_H("urem/h", 36),
    MREM_H("mrem/h", 37),
    REM_H("rem/h", 38),
    PER_LEL("%LEL", 39),
    PER_VOL("%VOL", 40),
    UGY("uGy", 41),
    MGY("mGy", 42),
    GY("Gy", 43),
    UGY_H("uGy/h", 44),
    MGY_h("mGy/h", 45),
    GY_H("Gy/h", 46),
    CH4("%CH4", 47),
    U("µ", 48),
    UMOL_MOL("µmol/mol", 49),
    POW_10_E_6("x10^-6", 50),
    G("g", 51),
    BPM("bpm", 52),
    MPH("MPH", 53),
    N("n", 54),
    NMOL_MOL("nmol/mol", 55),
    DBA("dBA", 56),
    /**
     * UNKNOWN reuses code 0, which PPM already has. Because the scan finds PPM first, fromValue(0)
     * gives PPM, and UNKNOWN comes back only for codes outside 0..56.
     */
    UNKNOWN("Unknown", 0)
    ;

    private int mValue;
    private String mName;

    Unit2(String mName, int mValue) {
        this.mName = mName;
        this.mValue = mValue;
    }

    /**
     * Walks values() linearly and returns the first constant whose code is equal, so the cost
     * grows with the number of constants. For example, fromValue(3) gives DEG_C and fromValue(99)
     * gives UNKNOWN.
     */
    public static Unit2 fromValue(int value) {
        for (Unit2 result : Unit2.values()) {
            if (value == result.getValue()) {
                return result;
            }
        }
        return UNKNOWN;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Returns the display symbol passed to the constructor, not the constant identifier that
     * Enum.name() gives; for example, DEG_C gives "°C".
     */
    public String getName() {
        return mName;
    }
}
