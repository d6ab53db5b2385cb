package com.honeywell.his.ha.dc.bwultra.runtime;

/**
 * Holds one sensor's name, taken from its sensor info entry, and its latest value and unit.
 */
public class SensorRuntimeData {
    private String name;
    private String value;
    private String unit;

    public void setStatus(String status) {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String s) {
        value = s;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
