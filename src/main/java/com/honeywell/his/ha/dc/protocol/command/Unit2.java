/*
 * Lists measurement units, each with the text shown for it and an int code, and converts between
 * the two with linear scans that return UNKNOWN on no match. Codes run from 0 to 56 in declaration
 * order, so getUnits().get(code) gives the same text as fromValue(code).getName() for those codes.
 */
package com.honeywell.his.ha.dc.protocol.command;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public enum Unit2 implements Serializable {

    PPM("ppm", 0), PER("%", 1), PPB("ppb", 2), DEG_C("°C", 3), MG("mg", 4), UG("ug", 5), MA("mA", 6), V("V", 7), DEG_F("°F", 8), USV_H("uSv/h", 9),  // 09
    /**
     * The text for SPACE is three characters, a space wrapped in single quotes, so fromName needs
     * the quotes to find it.
     */
    UR_H("uR/h", 10), CPS("cps", 11), M_SEC("m/sec", 12), DEG("°", 13), UG_M3("ug/m³", 14), MG_M3("mg/m³", 15), MBAR("mBar", 16), W_M2("W/m²", 17), SPACE("' '", 18), BTS_M("Bts/m", 19),  // 19
    BTH_M("Bth/m", 20), MSV_H("mSv/h", 21), MR_H("mR/h", 22), KCPS("mg/kcps", 23), SV_H("Sv/h", 24), R_H("R/h", 25), MCPS("mcps", 26), USV("uSv", 27), UR("uR", 28), MSV("mSv", 29),  // 29
    MR("mR", 30), SV("Sv", 31), R("R", 32), UREM("urem", 33), MREM("mrem", 34), REM("rem", 35), UMREM_H("urem/h", 36), MREM_H("mrem/h", 37), REM_H("rem/h", 38), PER_LEL("%LEL", 39),  // 39
    PER_VOL("%VOL", 40), UGY("uGy", 41), MGY("mGy", 42), GY("Gy", 43), UGY_H("uGy/h", 44), MGY_h("", 45), GY_H("Gy/h", 46), CH4("", 47), U("", 48), UMOL_MOL("\u00b5mol/mol", 49), // 49
    /**
     * UNKNOWN also carries code 0, but fromValue(0) returns PPM because PPM is declared first.
     */
    POW_10_E_6("", 50), G("", 51), BPM("", 52), MPH("", 53), N("", 54), NMOL_MOL("", 55), DBA("", 56), UNKNOWN("Unknown", 0);

    private String mName;
    private int mValue;

    Unit2(String name, int value) {
        mName = name;
        mValue = value;
    }

    /**
     * Calls equals on the argument, so a null name throws NullPointerException.
     */
    public static Unit2 fromName(String name) {
        for (Unit2 u : Unit2.values()) {
            if (name.equals(u.getName())) {
                return u;
            }
        }
        return UNKNOWN;
    }

    public static Unit2 fromValue(int value) {
        for (Unit2 u : Unit2.values()) {
            if (value == u.getValue()) {
                return u;
            }
        }
        return UNKNOWN;
    }

    /**
     * Returns 58 entries, one per constant in declaration order, with UNKNOWN's text last.
     */
    public static List<String> getUnits() {
        List<String> list = new ArrayList<String>();
        for (Unit2 u : Unit2.values()) {
            list.add(u.getName());
        }

        return list;
    }

    public String getName() {
        return mName;
    }

    public int getValue() {
        return mValue;
    }

}
