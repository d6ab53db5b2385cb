/*
 * Collects, from every gas in every stored bottle, the distinct units given for one gas name, so a
 * caller can offer only units already in use.
 */
package com.honeywell.his.ha.dc.calibration.callback;

import com.honeywell.his.ha.dc.calibration.model.GasBottle;
import com.honeywell.his.ha.dc.calibration.model.GasConcentration;
import com.honeywell.his.ha.dc.model.gas.GasRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Units already recorded for a gas in the stored gas bottles.
 */
public class SensorListProvider {

    /**
     * Returns the units, first use first and each once, that the stored bottles give the named
     * gas, or null when no bottle holds it.
     */
    public static List<String> getUnitsForGas(String gasName) {
        List<String> units = new ArrayList<>();
        for (GasBottle bottle : GasRepository.getInstance().getGasList()) {
            for (GasConcentration gas : bottle.getGasList()) {
                // A gas with no name or no unit is skipped, and a null gasName matches nothing
                // because equals is called on the stored name.
                if (gas.getGasName() != null && gas.getGasName().equals(gasName)
                        && gas.getUnit() != null && !units.contains(gas.getUnit())) {
                    units.add(gas.getUnit());
                }
            }
        }
        // Callers get null, not an empty list, when nothing matched; two bottles that both give
        // "ppm" yield the one-item list ["ppm"].
        return units.size() == 0 ? null : units;
    }
}
