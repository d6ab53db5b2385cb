package com.honeywell.his.ha.dc.c.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;

public class IndexHolder {

    private int index;

    /**
     * Instantiates a new Index holder.
     *
     * @param device       the device
     * @param currentIndex the current index
     * @param label        the label
     * @param position     the position
     * @param offset       the offset
     */
    public IndexHolder(BaseDevice device, int currentIndex, String label,
                       int position, String offset) {
        // The index comes from position, not currentIndex; for currentIndex 2 and position 5,
        // getIndex returns 5.
        index = position;
    }

    /**
     * Gets index.
     *
     * @return the index
     */
    public int getIndex() {
        return index;
    }

}
