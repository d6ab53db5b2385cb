/*
 * Serves AreaRAE screens from DefaultMultiRAEGasManager: every lookup goes to that shared library,
 * and each gas it returns is copied into an AreaRAEGasInfo with the same library index, name,
 * formula and correction factor. getGases and getGasNames walk the same library list, so their
 * orders match. getGasChoice turns a library index back into a table position.
 */
package com.honeywell.his.ha.dc.app.setup.manager.arearae;

import com.honeywell.his.ha.dc.app.setup.manager.multirae.DefaultMultiRAEGasManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The AreaRAE view of the built-in gas library (see DefaultMultiRAEGasManager), by GasInfoType
 * index. The instrument keeps a gas as its position in the table, while the gas records of
 * MyGas and LastTenGas keep the 0-based library index.
 */
public class DefaultAreaRAEGasManager {
    /**
     * Created on the first getInstance call; synchronized so concurrent first calls get one
     * object.
     */
    private static DefaultAreaRAEGasManager instance;

    /**
     * Fetched once, when this manager is constructed.
     */
    private final DefaultMultiRAEGasManager library = DefaultMultiRAEGasManager.getInstance();

    public static class AreaRAEGasInfo extends DefaultMultiRAEGasManager.MultiRAEGasInfo {
        AreaRAEGasInfo(DefaultMultiRAEGasManager.MultiRAEGasInfo gas) {
            super(gas.getLibIndex(), gas.getName(), gas.getFormula(), gas.getCf());
        }
    }

    public static synchronized DefaultAreaRAEGasManager getInstance() {
        if (instance == null) {
            instance = new DefaultAreaRAEGasManager();
        }
        return instance;
    }

    /**
     * Builds a new list on every call, so changing it leaves the library untouched.
     */
    public List<AreaRAEGasInfo> getGases(int type) {
        List<AreaRAEGasInfo> gases = new ArrayList<>();
        for (DefaultMultiRAEGasManager.MultiRAEGasInfo gas : library.getGases(type)) {
            gases.add(new AreaRAEGasInfo(gas));
        }
        return gases;
    }

    public List<String> getGasNames(int type) {
        List<String> names = new ArrayList<>();
        for (DefaultMultiRAEGasManager.MultiRAEGasInfo gas : library.getGases(type)) {
            names.add(gas.getName());
        }
        return names;
    }

    public int getGasCount(int type) {
        return library.getGasCount(type);
    }

    /**
     * Returns null for a position outside the table.
     */
    public AreaRAEGasInfo getGas(int type, int position) {
        DefaultMultiRAEGasManager.MultiRAEGasInfo gas = library.getGas(type, position);
        // A null from the library passes straight through.
        return gas == null ? null : new AreaRAEGasInfo(gas);
    }

    /**
     * Returns null when the table does not hold that library gas.
     */
    public AreaRAEGasInfo getGasInfo(int type, int libIndex) {
        DefaultMultiRAEGasManager.MultiRAEGasInfo gas = library.getGasInfoByLibIndex(type, libIndex);
        return gas == null ? null : new AreaRAEGasInfo(gas);
    }

    /**
     * The table position of a library gas, 0 when the table does not hold it.
     */
    public int getGasChoice(int type, int libIndex) {
        // Scans the index table in order: indexes {12, 5, 40} with libIndex 40 give position 2,
        // while 99 gives 0, the same as the first entry.
        int[] indexes = library.getGasIndexes(type);
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] == libIndex) {
                return i;
            }
        }
        return 0;
    }

    /**
     * True when the sensor of table type is calibrated with isobutylene of its own table, so the
     * measured gas (the limit) is chosen apart from the calibration gas (the target).
     */
    public boolean isSecondaryRequired(int type, int calType, int calIndex) {
        // Forwards all three arguments unchanged to the library.
        return library.isIsobutyleneCalGas(type, calType, calIndex);
    }
}
