/*
 * Presents the shared DefaultMultiRAEGasManager tables as LamGasInfo objects. getGasList and
 * getGasInfo copy each library entry into a new LamGasInfo. The count and the isobutylene check go
 * straight to the library. Tables are still built once and cached by the library, but each
 * getGasList call returns a new list that the caller may change.
 */
package com.honeywell.his.ha.dc.app.setup.manager.review;

import com.honeywell.his.ha.dc.app.setup.manager.multirae.DefaultMultiRAEGasManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The LAM view of the built-in gas library (see DefaultMultiRAEGasManager): a gas is its position
 * in the table of its type.
 */
public class DefaultLamGasManager {
    /**
     * Created lazily in the synchronized getInstance, so there is only one instance.
     */
    private static DefaultLamGasManager instance;

    /**
     * Taken once at construction. It is the library singleton, so this class sees the same cached
     * tables as every other user.
     */
    private final DefaultMultiRAEGasManager library = DefaultMultiRAEGasManager.getInstance();

    /**
     * Adds no behaviour of its own. It copies the four fields, and its package-private constructor
     * means only this package creates instances.
     */
    public static class LamGasInfo extends DefaultMultiRAEGasManager.MultiRAEGasInfo {
        LamGasInfo(DefaultMultiRAEGasManager.MultiRAEGasInfo gas) {
            super(gas.getLibIndex(), gas.getName(), gas.getFormula(), gas.getCf());
        }
    }

    public static synchronized DefaultLamGasManager getInstance() {
        if (instance == null) {
            instance = new DefaultLamGasManager();
        }
        return instance;
    }

    public List<LamGasInfo> getGasList(int type) {
        // A new ArrayList each call. Adding to it or removing from it does not change the
        // library's unmodifiable table.
        List<LamGasInfo> gases = new ArrayList<>();
        for (DefaultMultiRAEGasManager.MultiRAEGasInfo gas : library.getGases(type)) {
            gases.add(new LamGasInfo(gas));
        }
        return gases;
    }

    public int getGasCount(int type) {
        return library.getGasCount(type);
    }

    /**
     * Returns null for a position outside the table.
     */
    public LamGasInfo getGasInfo(int type, int position) {
        DefaultMultiRAEGasManager.MultiRAEGasInfo gas = library.getGas(type, position);
        // A position outside the table stays null instead of being wrapped.
        return gas == null ? null : new LamGasInfo(gas);
    }

    /**
     * True when the sensor of table type is calibrated with isobutylene of its own table, so the
     * measured gas is chosen apart from the calibration gas.
     */
    public boolean checkGas(int type, int calType, int calIndex) {
        return library.isIsobutyleneCalGas(type, calType, calIndex);
    }
}
