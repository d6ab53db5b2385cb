package com.honeywell.his.ha.dc.c.event;

import java.util.List;

import com.honeywell.his.ha.dc.c.history.model.DeviceInfo;

/**
 * The type Sensor list result.
 */
public class SensorListResult {
    private final List<DeviceInfo> items;
    private final String label;

    /**
     * Instantiates a new Sensor list result.
     *
     * @param items the items
     * @param label the label
     */
    public SensorListResult(List<DeviceInfo> items, String label) {
        // Both references are kept without copying; final fixes only the reference, so later
        // changes to the list are visible through getItems.
        this.items = items;
        this.label = label;
    }

    /**
     * Gets items.
     *
     * @return the items
     */
    public List<DeviceInfo> getItems() {
        return items;
    }

    /**
     * Gets label.
     *
     * @return the label
     */
    public String getLabel() {
        return label;
    }
}
