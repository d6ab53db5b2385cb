/*
 * Pairs a MeasureTable with selected and enabled flags. A toggle starts enabled, and while it is
 * disabled setSelected is ignored, so the selection stays at its last value.
 */
package com.honeywell.his.model.wrapper;

import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;

public class FileToggle {
    private MeasureTable file;
    private boolean enabled = true;
    private boolean selected = false;

    public FileToggle(MeasureTable measureTable, boolean selected) {
        this.file = measureTable;
        // Set directly, which matches setSelected here because enabled is still true.
        this.selected = selected;
    }

    public MeasureTable getFile() {
        return this.file;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Disabling does not clear selected, so a toggle selected before it was disabled stays
     * selected.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // Selection can only change while the toggle is enabled
    public void setSelected(boolean selected) {
        if (this.enabled) {
            this.selected = selected;
        }
    }
}
