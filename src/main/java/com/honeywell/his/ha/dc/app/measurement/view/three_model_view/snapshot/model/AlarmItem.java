/*
 * Holds the label, value and unit of one alarm-limit row as plain strings, each with its own
 * getter and setter; nothing is parsed or checked, so any field stays null until its setter is
 * called.
 */
package com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.model;

/**
 * One row of the alarm info dialog: an alarm limit's label, its value as shown, and its unit.
 */
public class AlarmItem {
    private String label;
    private String value;
    private String unit;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
