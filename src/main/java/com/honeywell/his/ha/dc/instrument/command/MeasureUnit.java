package com.honeywell.his.ha.dc.instrument.command;

import java.io.Serializable;

public enum MeasureUnit implements Serializable {
    PPM("", 0),
    PER("%", 1),
    PPB("", 2),
    DEG_C("", 3),
    MG("", 4),
    UG("", 5),
    MA("", 6),
    V("", 7),
    DEG_F("", 8),
    USV_H("", 9),
    UR_H("", 10),
    CPS("", 11),
    M_SEC("m/sec", 12),
    DEG("", 13),
    UG_M3("", 14),
    MG_M3("", 15),
    MBAR("mBar", 16),
    W_M2("", 17),
    SPACE("", 18),
    BTS_M("", 19),
    BTH_M("", 20),
    MSV_H("", 21),
    MR_H("", 22),
    KCPS("", 23),
    SV_H("",24),
    R_H("",25),
    MCPS("", 26),
    USV("", 27),
    UR("", 28),
    MSV("", 29),
    MR("", 30),
    SV("", 31),
    R("", 32),
    UREM("urem", 33),
    MREM("mrem", 34),
    REM("rem", 35),
    UMREM_H("urem/h", 36),
    MREM_H("mrem/h", 37),
    REM_H("rem/h", 38),
    PER_LEL("", 39),
    PER_VOL("", 40),
    UGY("", 41),
    MGY("", 42),
    GY("", 43),
    UGY_H("", 44),
    MGY_h("", 45),
    GY_H("", 46),
    CH4("", 47),
    U("", 48),
    UMOL_MOL("", 49),
    POW_10_E_6("", 50),
    G("", 51),
    BPM("", 52),
    MPH("", 53),
    N("", 54),
    NMOL_MOL("", 55),
    DBA("", 56),

    //Default when no unit matches a value.
    UNKNOWN("Unknown", 0);


    private String mName;
    private int mValue;

    private MeasureUnit(String name, int value) {
        mName = name;
        mValue = value;
    }

    public static MeasureUnit fromValue(int value) {
        for (MeasureUnit unit : MeasureUnit.values()) {
            if (value == unit.mValue) {
                return unit;
            }
        }
        return UNKNOWN;
    }

    public String getName() {
        return mName;
    }

    public int getValue() {
        return mValue;
    }
}
