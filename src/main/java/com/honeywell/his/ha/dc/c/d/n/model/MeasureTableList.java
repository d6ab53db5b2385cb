/*
 * Wraps a mutable list of MeasureTable objects that callers fill, read, prune or replace.
 */
package com.honeywell.his.ha.dc.c.d.n.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MeasureTableList implements Serializable {

    private static final long serialVersionUID = 1L;
    List<MeasureTable> mMeasureTableData = new ArrayList<MeasureTable>();

    public void addMeasureTableData(List<MeasureTable> tables) {
        this.mMeasureTableData.addAll(tables);
    }

    public List<MeasureTable> getMeasureTableData() {
        return mMeasureTableData;
    }

    public void removeMeasureTableData(MeasureTable item) {
        // Removes the first element equal to item. MeasureTable does not override equals, so the
        // match is by identity.
        mMeasureTableData.remove(item);
    }

    public void setMeasureTableData(List<MeasureTable> tables) {
        // Copying first keeps the data when tables is this same list, as returned by
        // getMeasureTableData; clearing directly would empty the source before addAll runs.
        List<MeasureTable> copy = new ArrayList<MeasureTable>(tables);
        mMeasureTableData.clear();
        mMeasureTableData.addAll(copy);
    }
}
