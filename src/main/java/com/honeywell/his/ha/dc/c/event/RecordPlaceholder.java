package com.honeywell.his.ha.dc.c.event;

/**
 * The type Record placeholder.
 */
public class RecordPlaceholder {
    /**
     * Instantiates a new Record placeholder.
     */
    public RecordPlaceholder() {
        // Holds no state; only Object's constructor runs here.
        super();
    }
}
