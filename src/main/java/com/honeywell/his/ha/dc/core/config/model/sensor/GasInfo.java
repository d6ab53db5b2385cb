/*
 * Holds a gas selection as a plain mutable bean: the CF table name, the gas name, its index in
 * that table, a library index, a type index and a label. copyOf and copyFrom duplicate the same
 * six fields. differsFrom decides whether a selection changed by comparing table, library index
 * and gas name. addMenuItem turns an old/new pair into a read-only CalParamItem for display.
 */
package com.honeywell.his.ha.dc.core.config.model.sensor;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;

import java.util.List;
import com.honeywell.his.device.command.CalParamItem;

public class GasInfo {
    private String label;
    /**
     * 气体名称
     */
    private String gasName;
    /**
     * CF表名
     */
    private String gasTable;
    /**
     * 气体名称在 CF表中 的索引值
     */
    private int indexInTable;

    /**
     * Part of the identity checked by differsFrom, and shown between the table and gas name in
     * addMenuItem.
     */
    private int libIndex;

    private int extraIndex;

    private byte typeIndex;

    /**
     * Builds a new instance field by field; the String references are shared. A null original
     * throws NullPointerException.
     */
    public static GasInfo copyOf(GasInfo original) {
        GasInfo dup = new GasInfo();
        dup.setIndexInTable(original.getIndexInTable());
        dup.setTypeIndex(original.getTypeIndex());
        dup.setGasName(original.getGasName());
        dup.setLabel(original.getLabel());
        dup.setGasTable(original.getGasTable());
        dup.setLibIndex(original.getLibIndex());
        return dup;
    }

    /**
     * Disabled so the item is display-only; its label text comes from the application's string
     * resources through resId.
     */
    private CalParamItem createItem(String unit, String value, int resId) {
        final CalParamItem changeItem = new CalParamItem();
        changeItem.setValue(value);
        changeItem.setUnit(unit);
        changeItem.setText(MCSApplication.getInstance().getString(resId));
        changeItem.setEnabled(false);
        return changeItem;
    }

    /**
     * Overwrites in place the same six fields that copyOf sets; other must be non-null.
     */
    public void copyFrom(GasInfo other) {
        setIndexInTable(other.getIndexInTable());
        setTypeIndex(other.getTypeIndex());
        setGasName(other.getGasName());
        setLabel(other.getLabel());
        setGasTable(other.getGasTable());
        setLibIndex(other.getLibIndex());
    }


    /**
     * Appends one item whose value is this object's table/libIndex/gasName triple, while its unit
     * slot carries the same triple from oldConfig. For example, table "T1", libIndex 3 and gas
     * "Benzene" give the value "T1/3/Benzene".
     */
    public void addMenuItem(List<CalParamItem> originMenuItems, GasInfo oldConfig) {
        originMenuItems.add(createItem(oldConfig.getGasTable() + "/" + oldConfig.getLibIndex() + "/" + oldConfig.getGasName()
                , gasTable + "/" + libIndex + "/" + gasName, R.string.gas));
    }

    public String getLabel() {
        return label;
    }

    public String getGasName() {
        return gasName;
    }

    public String getGasTable() {
        return gasTable;
    }

    public int getIndexInTable() {
        return indexInTable;
    }

    public byte getTypeIndex() {
        return typeIndex;
    }

    public int getLibIndex() {
        return libIndex;
    }

    /**
     * True when the table name, library index or gas name differ; label, typeIndex and
     * indexInTable are ignored. This object's gasTable and gasName must be non-null, while a null
     * in other only makes the result true.
     */
    public boolean differsFrom(GasInfo other) {
        return !gasTable.equals(other.getGasTable()) || libIndex != other.getLibIndex() || !gasName.equals(other.getGasName());
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setGasName(String gasName) {
        this.gasName = gasName;
    }

    public void setGasTable(String gasTable) {
        this.gasTable = gasTable;
    }

    public void setIndexInTable(int indexInIndividualTable) {
        this.indexInTable = indexInIndividualTable;
    }

    public void setTypeIndex(byte typeIndex) {
        this.typeIndex = typeIndex;
    }

    public void setLibIndex(int libIndex) {
        this.libIndex = libIndex;
    }

    @Override
    public String toString() {
        return "MyGasInfo{" +
                "mGasTable='" + gasTable + '\'' +
                ", mIndexInIndividualTable=" + indexInTable +
                ", mGasName='" + gasName + '\'' +
                ", mLibIndex=" + extraIndex +
                '}';
    }

    public void setTypeNoop(byte typeIndex) {
    }
}
