/*
 * Maps each supported gas to a fixed numeric index, a display name and a factor from the CF
 * (calibration factor) table, with UNKNOWN as the catch-all. Callers resolve an entry from a
 * stored index with fromValue or from a display name with fromGasName, then read the factor
 * through getCF. getTables supplies the names a user can pick from, in declaration order.
 */
package com.honeywell.his.ha.dc.core.config.model.gas;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public enum GasType implements Serializable {
    /* Set CF Table (Set Calibration Factor Table)*/
    ACETALDEHYDE(0, "Acetaldehyde", 4.1),
    ACETIC_ACID(1, "Acetic Acid", 6.9),
    ACETIC_ANHYDRIDE(2, "Acetic Anhydride", 6.6),
    ACETONE(3, "Acetone", 4.6),
    ACETYLENE(4, "Acetylene", 1.6),
    ALLYL_ALCOHOL(5, "Allyl alcohol", 4.1),
    ANILINE(6, "Aniline", 9.6),
    BENZENE(7, "Benzene", 5.0),
    BUTADIENE(8, "Butadiene", 3.3),
    BUTANE_N(9, "Butane, n-", 2.0),
    BUTANE_T(10, "Butanol, t-", 3.6), // typo
    CARBON_MONOXIDE(11, "Carbon monoxide", 1.3),
    CHLOROBENZENE(12, "Chlorobenzene", 8.1),
    CYCLOHEXANE(13, "Cyclohexane", 3.2),
    DICHLOROETHANE_1_2(14, "Dichloroethane, 1, 2-", 2.3),
    DICHLOROMETHANE(15, "Dichloromethane", 2.2),
    ETHANE(16, "Ethane", 1.4),
    ETHANOL(17, "Ethanol", 3.1),
    ETHENE(18, "Ethene", 1.3),
    ETHYL_ACETAT(19, "Ethyl acetat", 5.2), // typo
    ETHYLBENZENE(20, "Ethylbenzene", 6.6),
    ETHYL_ETHER(21, "Ethyl ether", 2.4),
    ETHYL_MERCAPTAN(22, "Ethyl mercaptan", 2.8),
    GASOLINE(23, "Gasoline", 4.9),
    HEPTANE_N(24, "Heptane,n-", 3.7),
    HEXANE_N(25, "Hexane,n-", 3.4),
    HYDROGEN(26, "Hydrogen", 2.2),
    ISOBUTYLENE(27, "Isobutylene", 1.9),
    ISOPROPANOL(28, "Isopropanol", 4.3),
    METHANE(29, "Methane", 1.0),
    METHANOL(30, "Methanol", 4.0),
    METHYL_ACETATE(31, "Methyl acetate", 4.7),
    METHYL_BROMIDE(32, "Methyl bromide", 2.2),
    METHYL_CHLORIDE(33, "Methyl chloride", 1.6),
    METHYL_EITHER(34, "Methyl either", 4.3), //typo
    METHYL_ETHYL_KETONE(35, "Methyl ethyl ketone", 5.8),
    METHYL_MERCAPTAN(36, "Methyl mercaptan", 2.4),
    NAPHTHALENE(37, "Naphthalene", 9.8),
    OCTANE_N(38, "Octane,n-", 4.9),
    PENTANE(39, "Pentane", 2.3),
    PROPANE(40, "Propane", 1.7),
    PROPENE(41, "Propene", 1.6),
    TOLUENE(42, "Toluene", 6.2),
    TURPENTINE(43, "Turpentine", 4.3),
    VINYL_CHLORIDE(44, "Vinyl chloride", 2.0),
    XYLENE_M(45, "Xylene,m-", 6.7),
    XYLENE_O(46, "Xylene,o-", 6.8),
    XYLENE_P(47, "Xylene,p-", 6.7),
    /**
     * Both lookups return this when nothing matches; its factor is 0 and getTables leaves it out.
     */
    UNKNOWN(48, "UNKNOWN", 0.);


    /**
     * Narrowed to short. The indices run 0 to 48 in declaration order, so for any n in that range
     * fromValue(n) lands on values()[n].
     */
    private short mIndex;
    private String mGasName;
    /**
     * Factor read through getCF; 0 only for UNKNOWN.
     */
    private double mCF;

    GasType(int index, String gasName, double factor) {
        mIndex = (short)index;
        mGasName = gasName;
        mCF = factor;
    }

    /**
     * Linear scan using exact, case-sensitive equals on the display name. So "benzene" or a null
     * name both give UNKNOWN rather than BENZENE or an exception, and the string "UNKNOWN" also
     * resolves to UNKNOWN.
     */
    public static GasType fromGasName(String name) {
        for (GasType type : GasType.values()) {
            if (type.mGasName.equals(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Matches on the stored index, not the ordinal. Any value outside 0..47, such as -1 or 49,
     * gives UNKNOWN, as does 48 itself.
     */
    public static GasType fromValue(short index) {
        for (GasType type : GasType.values()) {
            if (type.mIndex == index) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Builds a new list on each call holding the 48 display names of every entry except UNKNOWN,
     * in declaration order, so a name's list position equals its gas index.
     */
    public static List<String> getTables() {
        List<String> tables = new ArrayList<>();
        for (GasType gasType : GasType.values()) {
            if (gasType != GasType.UNKNOWN) {
                tables.add(gasType.getGasName());
            }
        }
        return tables;
    }

    public double getCF() {
        return mCF;
    }

    public String getGasName() {
        return mGasName;
    }

    public short getIndex() {
        return mIndex;
    }


}
