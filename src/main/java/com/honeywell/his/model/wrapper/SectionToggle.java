/*
 * Pairs a LegacyMeasureTable with a selected flag that, unlike FileToggle's, can be changed at any
 * time.
 */
package com.honeywell.his.model.wrapper;

import com.honeywell.his.ha.dc.c.d.n.model.LegacyMeasureTable;

public class SectionToggle {
    private LegacyMeasureTable section;
    private boolean selected = false;

    public SectionToggle(LegacyMeasureTable legacyMeasureTable, boolean selected) {
        this.section = legacyMeasureTable;
        this.selected = selected;
    }

    public LegacyMeasureTable getSection() {
        return this.section;
    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * No enabled state exists here, so every call takes effect.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
