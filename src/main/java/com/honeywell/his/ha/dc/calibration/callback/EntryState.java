/*
 * Pairs a GasBottle with a flag that starts false, both read and replaced through plain accessors.
 * The item is null until setItem is called.
 */
package com.honeywell.his.ha.dc.calibration.callback;

import com.honeywell.his.ha.dc.calibration.model.GasBottle;

public class EntryState {

    private GasBottle item;

    private boolean flagged = false;

    public GasBottle getItem() {
        return this.item;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public void setItem(GasBottle item) {
        this.item = item;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }
}
