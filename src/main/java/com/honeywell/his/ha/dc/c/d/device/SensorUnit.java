/*
 * Maps unit codes 0x00 to 0x37, one code per constant, to display strings. Lookups work by code or
 * by string, and getUnits lists all strings for display. Both lookups scan declaration order,
 * return the first match and fall back to UNKNOWN.
 */
package com.honeywell.his.ha.dc.c.d.device;

import com.honeywell.his.ha.dc.core.device.ModelType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Define sensor unit.
 */
public enum SensorUnit implements ModelType, Serializable {
    /**
     * PPM holds 0x00, the same code as UNKNOWN, so fromValue(0) returns PPM. UNKNOWN is reached
     * only as the fallback or through fromName("Unknown").
     */
    PPM("ppm", 0x00),
    PER("%", 0x01),
    PPB("ppb", 0x02),
    DEG_C("°C", 0x03),
    MG("mg", 0x04),
    UG("ug", 0x05),
    MA("mA", 0x06),
    V("V", 0x07),
    DEG_F("°F", 0x08),
    USV_H("uSv/h", 0x09),
    UR_H("uR/h", 0x0A),
    CPS("cps", 0x0B),
    M_SEC("m/sec", 0x0C),
    DEG("°", 0x0D),
    UG_M3("ug/m³", 0x0E),
    MG_M3("mg/m³", 0x0F),
    MBAR("mBar", 0x10),
    W_M2("W/m²", 0x11),
    /**
     * SPACE is the first constant with an empty string, so fromName("") returns SPACE rather than
     * any later empty-named constant.
     */
    SPACE("", 0x12),
    BTS_M("Bts/m", 0x13),
    BTH_M("Bth/m", 0x14),
    MSV_H("mSv/h", 0x15),
    MR_H("mR/h", 0x16),
    KCPS("mg/kcps", 0x17),
    SV_H("Sv/h", 0x18),
    R_H("R/h", 0x19),
    MCPS("mcps", 0x1A),
    USV("uSv", 0x1B),
    UR("uR", 0x1C),
    MSV("mSv", 0x1D),
    MR("mR", 0x1E),
    SV("Sv", 0x1F),
    R("R", 0x20),
    UREM("urem", 0x21),
    MREM("mrem", 0x22),
    REM("rem", 0x23),
    UMREM_H("urem/h", 0x24),
    MREM_H("mrem/h", 0x25),
    REM_H("rem/h", 0x26),
    PER_LEL("%LEL", 0x27),
    PER_VOL("%VOL", 0x28),
    UGY("uGy", 0x29),
    MGY("mGy", 0x2A),
    GY("Gy", 0x2B),
    UGY_H("uGy/h", 0x2C),
    MGY_h("", 0x2D),
    GY_H("Gy/h", 0x2E),
    CH4("", 0x2F),
    U("", 0x30),
    UMOL_MOL("\u00b5mol/mol", 0x31),
    POW_10_E_6("", 0x32),
    G("", 0x33),
    BPM("", 0x34),
    MPH("", 0x35),
    N("", 0x36),
    NMOL_MOL("", 0x37),
    UNKNOWN("Unknown", 0x00);

    private String mName;
    private int mValue;

    SensorUnit(String name, int value) {
        mName = name;
        mValue = value;
    }

    /**
     * Calls equals on the argument, so a null unitName throws NullPointerException. Matching is
     * case-sensitive, e.g. "ppm" gives PPM while "PPM" gives UNKNOWN.
     */
    public static SensorUnit fromName(String unitName) {
        for (SensorUnit sensorUnit : SensorUnit.values()) {
            if (unitName.equals(sensorUnit.getName()))
                return sensorUnit;
        }
        return SensorUnit.UNKNOWN;
    }

    public static SensorUnit fromValue(int value) {
        for (SensorUnit sensorUnit : SensorUnit.values()) {
            if (value == sensorUnit.getValue())
                return sensorUnit;
        }
        return SensorUnit.UNKNOWN;
    }

    /**
     * @return Names of all sensor units.
     */
    public static List<String> getUnits() {
        // Builds a new list in declaration order on each call. It repeats the empty string for
        // each empty-named constant and ends with "Unknown".
        List<String> units = new ArrayList<>();
        SensorUnit[] sensorUnits = SensorUnit.values();
        for (SensorUnit unit : sensorUnits) {
            units.add(unit.getName());
        }
        return units;
    }

    @Override
    public String getName() {
        return mName;
    }

    public int getValue() {
        return mValue;
    }
}
