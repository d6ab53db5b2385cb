/*
 * A name and code pair with a selected flag, used as one choosable value. When no flag is passed,
 * selected defaults to false.
 */
package com.honeywell.his.ha.dc.c.p.model;

public class ValueEntry {

    private String name;

    private int code;

    private boolean selected;

    /**
     * Leaves name null, code 0 and selected false, for callers that fill the entry through the
     * setters.
     */
    public ValueEntry() {

    }


    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Maps title to name and value to code; selected stays false.
     */
    public ValueEntry(String title, int value) {
        this.name = title;
        this.code = value;

    }

    public ValueEntry(String title, int value, boolean selected) {
        this.name = title;
        this.code = value;
        this.selected = selected;
    }
}
