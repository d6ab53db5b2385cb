/*
 * Lists the eight gas table types, each with a byte index from 0 to 7 and a display name. Lookups
 * by index or by name scan every constant and return null when nothing matches. getGasNamesOfTable
 * asks the DefaultAreaRAEGasManager singleton for the gas names under a type's index.
 */
package com.honeywell.his.ha.dc.c.profile.config.gasinfo;

import com.honeywell.his.ha.dc.app.setup.manager.arearae.DefaultAreaRAEGasManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public enum GasInfoType implements Serializable{
    PID106_7R(0, "PID106 7R"),
    PID98_7R(1, "PID98 7R"),
    PID117_7R(2, "PID117 7R"),
    LEL(3, "LEL"),
    CUSTOM(4, "CUSTOM"),
    PID106_4R(5, "PID106 4R"),
    PID98_4R(6, "PID98 4R"),
    PID117_4R(7, "PID117 4R");

    private byte mIndex;
    private String mTypeName;

    /**
     * The int index is narrowed to a byte; the declared values 0 to 7 fit without change.
     */
    GasInfoType(int gasIndex, String gasTypeName) {
        this.mIndex = (byte) gasIndex;
        this.mTypeName = gasTypeName;
    }



    /**
     * The byte index widens to int for the comparison, so getMode(3) returns LEL and getMode(8) or
     * getMode(-1) returns null.
     */
    public static GasInfoType getMode(int index) {
        GasInfoType[] values = GasInfoType.values();
        for (GasInfoType value : values) {
            if (value.mIndex == index) {
                return value;
            }
        }
        return null;
    }

    /**
     * Returns a new list in declaration order, which is also index order, so position 3 holds
     * "LEL".
     */
    public static List<String> getTypeNames() {
        List<String> typeNames = new ArrayList<>();

        GasInfoType[] values = GasInfoType.values();
        for (GasInfoType value : values) {
            typeNames.add(value.mTypeName);
        }
        return typeNames;
    }

    /**
     * Uses the index of the argument, not of the constant the method is called on.
     */
    public List<String> getGasNamesOfTable(GasInfoType type) {
        return DefaultAreaRAEGasManager.getInstance().getGasNames(type.getIndex());
    }


    public byte getIndex() {
        return mIndex;
    }

    public String getTypeName() {
        return mTypeName;
    }

    /**
     * The match is exact and case-sensitive, so "PID106 7R" finds PID106_7R but "pid106 7r"
     * returns null, as does a null name.
     */
    public static GasInfoType getMode(String typeName) {
        GasInfoType[] values = GasInfoType.values();
        for (GasInfoType value : values) {
            if (value.mTypeName.equals(typeName)) {
                return value;
            }
        }
        return null;
    }
}
