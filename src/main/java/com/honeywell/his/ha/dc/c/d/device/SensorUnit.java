package com.honeywell.his.ha.dc.c.d.device;

import com.honeywell.his.ha.dc.core.device.ModelType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Define sensor unit.
 */
public enum SensorUnit implements ModelType, Serializable {
    PPM("", 0x00),
    PER("%", 0x01),
    PPB("", 0x02),
    DEG_C("", 0x03),
    MG("", 0x04),
    UG("", 0x05),
    MA("", 0x06),
    V("", 0x07),
    DEG_F("", 0x08),
    USV_H("", 0x09),
    UR_H("", 0x0A),
    CPS("", 0x0B),
    M_SEC("m/sec", 0x0C),
    DEG("", 0x0D),
    UG_M3("", 0x0E),
    MG_M3("", 0x0F),
    MBAR("mBar", 0x10),
    W_M2("", 0x11),
    SPACE("", 0x12),
    BTS_M("", 0x13),
    BTH_M("", 0x14),
    MSV_H("", 0x15),
    MR_H("", 0x16),
    KCPS("", 0x17),
    SV_H("", 0x18),
    R_H("", 0x19),
    MCPS("", 0x1A),
    USV("", 0x1B),
    UR("", 0x1C),
    MSV("", 0x1D),
    MR("", 0x1E),
    SV("", 0x1F),
    R("", 0x20),
    UREM("urem", 0x21),
    MREM("mrem", 0x22),
    REM("rem", 0x23),
    UMREM_H("urem/h", 0x24),
    MREM_H("mrem/h", 0x25),
    REM_H("rem/h", 0x26),
    PER_LEL("", 0x27),
    PER_VOL("", 0x28),
    UGY("", 0x29),
    MGY("", 0x2A),
    GY("", 0x2B),
    UGY_H("", 0x2C),
    MGY_h("", 0x2D),
    GY_H("", 0x2E),
    CH4("", 0x2F),
    U("", 0x30),
    UMOL_MOL("", 0x31),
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
