package com.honeywell.his.ha.dc.bwultra.runtime;

/**
 * Holds one sensor's name, taken from its sensor info entry.
 */
public class SensorRuntimeData {
    private String name;

    public void setStatus(String status) {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String s) {

    }
}
