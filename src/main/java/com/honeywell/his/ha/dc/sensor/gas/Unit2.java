/*
 * Lists measurement units, each pairing a display label with a numeric code, and looks them up in
 * either direction. fromName and fromValue scan values() in declaration order, return the first
 * match and fall back to UNKNOWN. getUnits returns every label as a list.
 */
package com.honeywell.his.ha.dc.sensor.gas;

import com.honeywell.his.ha.dc.core.device.ModelType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public enum Unit2 implements ModelType, Serializable {
    PPM("ppm", 0), PER("%", 1), PPB("ppb", 2), DEG_C("°C", 3), MG("mg", 4), UG("ug", 5), MA("mA", 6), V("V", 7),
    DEG_F("°F", 8),
    USV_H("uSv/h", 9), UR_H("uR/h", 10), CPS("cps", 11), M_SEC("m/sec", 12), DEG("°", 13), UG_M3("ug/m³", 14),
    MG_M3("mg/m³", 15), MBAR("mBar", 16), W_M2("W/m²", 17), SPACE("", 18), BTS_M("Bts/m", 19), BTH_M("Bth/m", 20),
    MSV_H("mSv/h", 21), MR_H("mR/h", 22), KCPS("mg/kcps", 23), SV_H("Sv/h", 24), R_H("R/h", 25), MCPS("mcps", 26),
    USV("uSv", 27), UR("uR", 28), MSV("mSv", 29), MR("mR", 30), SV("Sv", 31), R("R", 32),
    UREM("urem", 33), MREM("mrem", 34), REM("rem", 35), UMREM_H("urem/h", 36), MREM_H("mrem/h", 37), REM_H("rem/h", 38),
    PER_LEL("%LEL", 39), PER_VOL("%VOL", 40),
    UGY("uGy", 41), MGY("mGy", 42),GY("Gy", 43), UGY_H("uGy/h", 44), MGY_h("mGy/h", 45),GY_H("Gy/h", 46),
    /**
     * UNKNOWN reuses code 0, the same as PPM. Codes 47 and 48 belong to no constant, and UMOL_MOL
     * takes 49.
     */
    UMOL_MOL("\u00b5mol/mol",49),UNKNOWN("Unknown", 0);
    private String mName;
    private int mValue;

    private Unit2(String name, int value) {
        this.mName = name;
        this.mValue = value;
    }

    /**
     * Labels are compared case-sensitively with equals, so "PPM" yields UNKNOWN. A null name
     * throws NullPointerException.
     */
    public static Unit2 fromName(String name) {
        Unit2[] arrayOfUnit = values();
        int j = arrayOfUnit.length;
        // The loop has no condition and ends only by returning, either the match or UNKNOWN once i
        // reaches the array length.
        for (int i = 0; ; i++) {
            if (i >= j) {
                return UNKNOWN;
            }
            Unit2 unit = arrayOfUnit[i];
            if (name.equals(unit.getName())) {
                return unit;
            }
        }
    }

    /**
     * Because PPM is declared before UNKNOWN, fromValue(0) returns PPM. An unassigned code such as
     * 47 returns UNKNOWN, whose getValue then reports 0.
     */
    public static Unit2 fromValue(int value) {
        Unit2[] arrayOfUnit = values();
        int j = arrayOfUnit.length;
        for (int i = 0; ; i++) {
            if (i >= j) {
                return UNKNOWN;
            }
            Unit2 unit = arrayOfUnit[i];
            if (value == unit.getValue()) {
                return unit;
            }
        }
    }

    /**
     * Builds a new list of all labels in declaration order, including "Unknown".
     */
    public static List<String> getUnits() {
        ArrayList<String> list = new ArrayList<>();
        Unit2[] arrayOfUnit = values();
        int j = arrayOfUnit.length;
        for (int i = 0; ; i++) {
            if (i >= j) {
                return list;
            }
            list.add(arrayOfUnit[i].getName());
        }
    }

    @Override
    public String getName() {
        return this.mName;
    }

    public int getValue() {
        return this.mValue;
    }
}
