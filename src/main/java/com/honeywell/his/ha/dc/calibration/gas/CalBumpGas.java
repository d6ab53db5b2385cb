/*
 * Serializable holder for one gas entry, filled through setters after the no-argument constructor.
 * It holds a concentration kept as text, a name, an integer unit code and a balance-gas flag, and
 * toString prints all four.
 */
package com.honeywell.his.ha.dc.calibration.gas;

import java.io.Serializable;

public class CalBumpGas implements Serializable {
    /**
     * Concentration is kept as a string, so no numeric parsing or range check happens here.
     */
    private String mGasConc;
    private String mGasName;
    /**
     * Stays 0 until setGasUnit is called, since no default is assigned.
     */
    private int mGasUnit;
    private boolean mIsBalanceGas;

    public CalBumpGas() {
    }

    public String getGasConc() {
        return this.mGasConc;
    }

    public String getGasName() {
        return this.mGasName;
    }

    public int getGasUnit() {
        return this.mGasUnit;
    }

    public boolean isBalanceGas() {
        return this.mIsBalanceGas;
    }

    public void setGasConc(String gasConc) {
        this.mGasConc = gasConc;
    }

    public void setGasName(String gasName) {
        this.mGasName = gasName;
    }

    public void setGasUnit(int gasUnit) {
        this.mGasUnit = gasUnit;
    }

    public void setIsBalanceGas(boolean isBalanceGas) {
        this.mIsBalanceGas = isBalanceGas;
    }

    public String toString() {
        return "CalBumpGas{mGasName='" + this.mGasName + '\'' + ", mGasConc=" + this.mGasConc + ", mGasUnit=" + this.mGasUnit + ", mIsBalanceGas=" + this.mIsBalanceGas + '}';
    }
}
