package com.honeywell.his.ha.dc.calibration.model;

import java.io.Serializable;

/**
 * Serializable gas entry of a bottle. All fields start as "" and are kept as text, so getters
 * return "" until set.
 */
public class GasConcentration implements Serializable {

    private String mGasName = "";
    private String mConcentration = "";
    private String mUnit = "";

    /**
     * @return the concentration
     */
    public String getConcentration() {
        return mConcentration;
    }

    /**
     * @return the gas name
     */
    public String getGasName() {
        return mGasName;
    }

    /**
     * @return the unit
     */
    public String getUnit() {
        return mUnit;
    }

    /**
     * @param mConcentration the concentration to set
     */
    public void setConcentration(String mConcentration) {
        this.mConcentration = mConcentration;
    }

    /**
     * @param mGasName the gas name to set
     */
    public void setGasName(String mGasName) {
        this.mGasName = mGasName;
    }

    /**
     * @param mUnit the unit to set
     */
    public void setUnit(String mUnit) {
        this.mUnit = mUnit;
    }

}
