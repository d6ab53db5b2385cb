/*
 * Holds one entry of a gas table as plain data: the table name, index, name, label, type code and
 * library index, with getters and setters and no checks on the values. Nothing here links an entry
 * to GasInfoType or to the byte layout of a custom gas.
 */
package com.honeywell.his.ha.dc.c.profile.config.gasinfo;

public class GasInfoEntry {
    
    private String gasTable;
    private int gasIndex;
    private String gasName;
    private String gasLabel;
    private byte gasTypeCode;
    private int libIndex;

    public String getGasTable() {
        return gasTable;
    }
    public int getGasIndex() {
        return gasIndex;
    }

    public String getGasName() {
        return gasName;
    }

    public String getGasLabel() {
        return gasLabel;
    }

    public byte getGasTypeCode() {
        return gasTypeCode;
    }

    public int getLibIndex() {
        return libIndex;
    }


    public void setGasTable(String gasTable) {
        this.gasTable = gasTable;

    }


    public void setGasIndex(int gasIndex) {
        this.gasIndex = gasIndex;
    }

    public void setGasName(String gasName) {
        this.gasName = gasName;
    }

    public void setGasLabel(String gasLabel) {
        this.gasLabel = gasLabel;
    }

    public void setGasTypeCode(byte gasTypeCode) {
        this.gasTypeCode = gasTypeCode;
    }

    public void setLibIndex(int libIndex) {
        this.libIndex = libIndex;
    }

    /**
     * The label and type code are left out of this text, so two entries that differ only in those
     * fields print the same.
     */
    @Override
    public String toString() {
        return "MyGasInfo{" +
                "mGasTable='" + gasTable + '\'' +
                ", mGasIndex=" + gasIndex +
                ", mGasName='" + gasName + '\'' +
                ", mLibIndex=" + libIndex +
                '}';
    }
}
