/*
 * Builds and caches the gas tables for each sensor type from two gas enums. Type 3 is built from
 * the core-model GasType, leaving out UNKNOWN. Types 0 to 2 and 5 to 7 are built from the profile
 * GasType, keeping only gases that have a nonzero factor for the lamp chosen by type % 5. getGases
 * builds a table on first request under the instance lock and caches it as an unmodifiable list.
 * Every other lookup goes through getGases, so each table is built at most once per process: by
 * position, by library index, the index array and the isobutylene check. Type 4, negative types
 * and types of 8 or more give empty tables, which are cached like any other.
 */
package com.honeywell.his.ha.dc.app.setup.manager.multirae;

import com.honeywell.his.ha.dc.c.profile.config.gasinfo.GasType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The built-in gas library, one table per sensor type index (SensorType / GasInfoType): the PID
 * tables hold the library gases that have a correction factor for the table's lamp (98, 106 or
 * 117 eV), the LEL table holds the LEL correction factor table, and CUSTOM gases live in the
 * instrument, so that table is empty. A gas is addressed either by its position in a table or by
 * its 0-based library index.
 */
public class DefaultMultiRAEGasManager {
    private static final int TYPE_LEL = 3;
    private static final int TYPE_CUSTOM = 4;
    /**
     * Compared with a gas name exactly and case-sensitively, so only a table entry spelled this
     * way counts as the calibration gas.
     */
    private static final String CAL_GAS = "Isobutylene";

    /**
     * Created lazily by getInstance, which holds the class lock so only one instance is ever made.
     */
    private static DefaultMultiRAEGasManager instance;

    /** Each table as built once from the library (the library does not change). */
    private final Map<Integer, List<MultiRAEGasInfo>> tables = new HashMap<>();

    /**
     * One immutable row of a table. For PID tables libIndex is the enum's gas index minus one. For
     * the LEL table it is the enum's own index, unchanged.
     */
    public static class MultiRAEGasInfo {
        private final int libIndex;
        private final String name;
        private final String formula;
        private final double cf;

        public MultiRAEGasInfo(int libIndex, String name, String formula, double cf) {
            this.libIndex = libIndex;
            this.name = name;
            this.formula = formula;
            this.cf = cf;
        }

        public int getLibIndex() {
            return libIndex;
        }

        public String getName() {
            return name;
        }

        public String getFormula() {
            return formula;
        }

        public double getCf() {
            return cf;
        }
    }

    public static synchronized DefaultMultiRAEGasManager getInstance() {
        if (instance == null) {
            instance = new DefaultMultiRAEGasManager();
        }
        return instance;
    }

    /**
     * Types 0 and 5 use the 106 eV factors, 1 and 6 the 98 eV ones, 2 and 7 the 117 eV ones.
     */
    public synchronized List<MultiRAEGasInfo> getGases(int type) {
        // The method is synchronized, so two threads asking for the same type cannot both build
        // and store a table.
        List<MultiRAEGasInfo> gases = tables.get(type);
        if (gases == null) {
            // Wrapped as unmodifiable because the same list instance is handed to every caller.
            // The list is stored only after buildTable returns, so a failed build caches nothing
            // and the next call tries again.
            gases = Collections.unmodifiableList(buildTable(type));
            tables.put(type, gases);
        }
        return gases;
    }

    private List<MultiRAEGasInfo> buildTable(int type) {
        List<MultiRAEGasInfo> gases = new ArrayList<>();
        // The LEL table carries no chemical formula, so the formula field is the empty string.
        if (type == TYPE_LEL) {
            for (com.honeywell.his.ha.dc.core.config.model.gas.GasType gas
                    : com.honeywell.his.ha.dc.core.config.model.gas.GasType.values()) {
                if (gas != com.honeywell.his.ha.dc.core.config.model.gas.GasType.UNKNOWN) {
                    gases.add(new MultiRAEGasInfo(gas.getIndex(), gas.getGasName(), "", gas.getCF()));
                }
            }
        } else if (type >= 0 && type != TYPE_CUSTOM && type < 8) {
            // The remainder folds 5 to 7 onto 0 to 2. For example, type 7 gives 7 % 5 = 2, which
            // is neither 0 nor 1, so the 117 eV column is used.
            int lamp = type % 5 == 0 ? 106 : (type % 5 == 1 ? 98 : 117);
            for (GasType gas : GasType.values()) {
                // A factor string that is not a number makes parseDouble throw. This aborts the
                // whole build for that type.
                double cf = Double.parseDouble(lamp == 98 ? gas.getmCf98()
                        : (lamp == 106 ? gas.getmCf106() : gas.getmCf117()));
                // A factor of 0 leaves the gas out. Table positions therefore differ from library
                // indexes, which is why both kinds of lookup exist.
                if (cf != 0) {
                    // The enum's gas index is shifted to 0-based. For example, gas index 1 is
                    // stored as library index 0.
                    gases.add(new MultiRAEGasInfo(gas.getGasIndex() - 1, gas.getmGasName(), gas.getmFormula(), cf));
                }
            }
        }
        return gases;
    }

    /**
     * Calling this builds the table if it was not built yet.
     */
    public int getGasCount(int type) {
        return getGases(type).size();
    }

    /**
     * Returns null for a position outside the table.
     */
    public MultiRAEGasInfo getGas(int type, int position) {
        List<MultiRAEGasInfo> gases = getGases(type);
        return position >= 0 && position < gases.size() ? gases.get(position) : null;
    }

    /**
     * Parallel to the table: indexes[i] is the library index of the gas at position i.
     */
    public int[] getGasIndexes(int type) {
        List<MultiRAEGasInfo> gases = getGases(type);
        int[] indexes = new int[gases.size()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = gases.get(i).getLibIndex();
        }
        return indexes;
    }

    /**
     * Returns null when the table does not hold that library gas.
     */
    public MultiRAEGasInfo getGasInfoByLibIndex(int type, int libIndex) {
        // Linear scan in table order. If two entries share a library index, the first one wins.
        for (MultiRAEGasInfo gas : getGases(type)) {
            if (gas.getLibIndex() == libIndex) {
                return gas;
            }
        }
        return null;
    }

    public int getLibIndex(int type, int position) {
        // getGas returns null for a position outside the table, so this call throws
        // NullPointerException for such positions. Callers must pass a valid position.
        return getGas(type, position).getLibIndex();
    }

    /**
     * True when a PID sensor of that type is calibrated with isobutylene from its own table: the
     * measured gas is then chosen apart and read through the ratio of the two factors.
     */
    public boolean isIsobutyleneCalGas(int type, int calType, int calIndex) {
        // The LEL table never qualifies. The calibration gas must come from the same table as the
        // sensor, so any other calType gives false.
        if (type == TYPE_LEL || type != calType) {
            return false;
        }
        // calIndex is a position in the calType table, not a library index.
        MultiRAEGasInfo gas = getGas(calType, calIndex);
        return gas != null && CAL_GAS.equals(gas.getName());
    }
}
